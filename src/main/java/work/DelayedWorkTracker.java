/*
 * When a posted runnable fires, it logs and passes its WorkSpec to the scheduler's c method. Its
 * map entry stays until the same id is scheduled or cancelled again, so pendingRunnables is the
 * only state shared between schedule and cancel.
 */
package work;

import androidx.work.Logger;
import androidx.work.RunnableScheduler;

import java.util.HashMap;
import java.util.Map;

import model.WorkSpec;

/**
 * Schedules work with a delay on a {@link RunnableScheduler} and keeps the pending
 * runnable of each {@link WorkSpec} so that it can be replaced or cancelled.
 */
public class DelayedWorkTracker {
    static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");

    final GreedyScheduler scheduler;
    private final RunnableScheduler runner;
    private final Map<String, Runnable> pendingRunnables;

    public DelayedWorkTracker(GreedyScheduler scheduler, RunnableScheduler runner) {
        this.scheduler = scheduler;
        this.runner = runner;
        this.pendingRunnables = new HashMap<>();
    }

    public void schedule(final WorkSpec workSpec) {
        // Removing and cancelling first keeps a single pending runnable per id, so scheduling the
        // same id twice does not fire it twice.
        Runnable runnable = pendingRunnables.remove(workSpec.id);
        if (runnable != null) {
            runner.cancel(runnable);
        }
        Runnable newRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.get().a(TAG,
                        String.format("Scheduling work %s", workSpec.id));
                scheduler.c(workSpec);
            }
        };
        pendingRunnables.put(workSpec.id, newRunnable);
        long now = System.currentTimeMillis();
        // The delay is workSpec.a() minus the current wall-clock millis. For example, an a() 5000
        // ms after now gives 5000, while a value already in the past gives a negative delay.
        long timeDelta = workSpec.a() - now;
        runner.scheduleWithDelay(timeDelta, newRunnable);
    }

    public void cancel(String workSpecId) {
        // An unknown id, or one already cancelled, finds nothing, and the call does nothing.
        Runnable runnable = pendingRunnables.remove(workSpecId);
        if (runnable != null) {
            runner.cancel(runnable);
        }
    }
}
