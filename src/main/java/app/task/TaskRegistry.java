/*
 * Lazily created singleton that maps task type numbers to TimedTask instances and runs them on
 * request.
 */
package app.task;

import app.tasks.PeriodicTask;

import java.util.HashMap;
import java.util.Map;

public class TaskRegistry {

    private final Map<Integer, TimedTask> tasks = new HashMap<>();

    public static TaskRegistry getInstance() {
        return InstanceHolder.instance;
    }

    public void runTask(int type, boolean forceRefresh) {

        TimedTask task = tasks.get(type);

        // Unknown types return silently.
        if (task != null) {
            task.runIfDue(forceRefresh);
        }

    }

    public TimedTask getTask(int type) {
        return tasks.get(type);
    }


    private TaskRegistry() {
        // Only type 2 is registered, so runTask with any other type does nothing.
        tasks.put(2, new PeriodicTask());
    }

    private static final class InstanceHolder {
        private static final TaskRegistry instance = new TaskRegistry();
    }
}
