package app.executor;

import java.util.concurrent.Executor;

/**
 * Hands out the executor on which trackers deliver their state changes.
 */
public interface ExecutorProvider {

    Executor getExecutor();
}
