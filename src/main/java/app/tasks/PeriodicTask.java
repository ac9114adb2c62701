package app.tasks;

import com.obrerel.storage.cache.ItemCache;

import app.core.AppInitializer;
import app.task.TimedTask;

/**
 * Task 2 of TaskRegistry: refreshes the app settings from the server when the home screen shows,
 * at most once per poll interval of the last settings.
 */
public class PeriodicTask extends TimedTask {

    @Override
    protected long getInterval() {
        return ItemCache.getInstance().getPollInterval();
    }

    @Override
    protected void onRun() {
        lastRunTime = System.currentTimeMillis();
        AppInitializer.getInstance().refreshSettings();
    }
}
