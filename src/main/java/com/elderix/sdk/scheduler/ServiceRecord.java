package com.elderix.sdk.scheduler;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs scheduled tasks on a handler once they are due, checking every 200 ms while started.
 */
public class ServiceRecord {
    private static final long PERIOD_MS = 200;

    private final Handler handler;
    private final Map<String, ScheduledTask> tasks = new LinkedHashMap<String, ScheduledTask>();
    private boolean running = false;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            runDue();
            synchronized (ServiceRecord.this) {
                if (running) {
                    handler.postDelayed(this, PERIOD_MS);
                }
            }
        }
    };

    public ServiceRecord(Handler handler) {
        this.handler = handler;
    }

    public synchronized void schedule(ScheduledTask task) {
        this.tasks.put(task.getKey(), task);
    }

    public synchronized void start() {
        if (!this.running) {
            this.running = true;
            this.handler.postDelayed(this.check, PERIOD_MS);
        }
    }

    /**
     * Stops checking; tasks stay and run after the next start if still due.
     */
    public synchronized void stop() {
        this.running = false;
        this.handler.removeCallbacks(this.check);
    }

    private void runDue() {
        long now = System.currentTimeMillis();
        List<ScheduledTask> due = new ArrayList<ScheduledTask>();
        synchronized (this) {
            Iterator<ScheduledTask> it = this.tasks.values().iterator();
            while (it.hasNext()) {
                ScheduledTask task = it.next();
                if (task.isDue(now)) {
                    due.add(task);
                    it.remove();
                }
            }
        }
        for (ScheduledTask task : due) {
            try {
                task.run();
            } catch (Exception e) {
                com.elderix.sdk.device.Logger.error(e);
            }
        }
    }
}
