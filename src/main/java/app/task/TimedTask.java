/*
 * Base class for tasks that run when their interval has elapsed since lastRunTime, unless they are
 * marked finished.
 */
package app.task;

public abstract class TimedTask {

    protected long lastRunTime = 0L;
    protected boolean finished = false;

    void runIfDue(boolean forceProcess) {

        if (finished) {
            return;
        }

        // runIfDue never sets lastRunTime; it changes only through setLastRunTime or subclasses.
        if (forceProcess || (System.currentTimeMillis() - lastRunTime) >= getInterval()) {
            onRun();
        }
    }

    public void setLastRunTime(long lastRunTime) {
        this.lastRunTime = lastRunTime;
    }


    protected abstract long getInterval();

    protected abstract void onRun();
}
