package com.torrobex.sdk;

/**
 * An ad object the app holds: it knows its placement, and can be stopped and destroyed.
 */
public interface Ad {
    boolean matches(String placement, int width, int height);
    void stop();
    void destroy();
}
