package com.elderix.sdk.scheduler;

/**
 * A task a ServiceRecord runs once it is due; a task with the key of a waiting one replaces it.
 */
public interface ScheduledTask {
    long getExpiry();
    String getKey();
    void run();
    boolean isDue(long now);
}
