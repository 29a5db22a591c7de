package com.torrobex.sdk;

/**
 * An entry a list placement inserts into the app's list.
 */
public class StreamAdBase {
}
