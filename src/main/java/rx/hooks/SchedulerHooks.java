/*
 * Lets optional hooks replace how RxJava schedulers are created and wrap them once made.
 * createScheduler passes the factory callable to the init hook, or calls it directly when no hook
 * is set, and rejects a null result. decorateScheduler passes a scheduler through the schedule
 * hook or returns it unchanged. Throwables from hooks or callables go through
 * Exceptions.propagate, which rethrows errors and runtime exceptions as they are and wraps checked
 * ones.
 */
package rx.hooks;

import app.rx.function.ThrowingFunction;
import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

/**
 * 调度器钩子 - 用于拦截和修改 Scheduler 行为
 */
public final class SchedulerHooks {

    private static volatile ThrowingFunction<Callable<Scheduler>, Scheduler> initHook;
    private static volatile ThrowingFunction<Scheduler, Scheduler> scheduleHook;

    static <T, R> R applyHook(ThrowingFunction<T, R> hook, T value) {
        try {
            return hook.apply(value);
        } catch (Throwable e) {
            throw io.reactivex.exceptions.Exceptions.propagate(e);
        }
    }

    static Scheduler applyInitHook(ThrowingFunction<Callable<Scheduler>, Scheduler> hook, Callable<Scheduler> callable) {
        Scheduler result = applyHook(hook, callable);
        if (result == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return result;
    }

    static Scheduler callInitDefault(Callable<Scheduler> callable) {
        try {
            Scheduler result = callable.call();
            if (result == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return result;
        } catch (Throwable e) {
            throw io.reactivex.exceptions.Exceptions.propagate(e);
        }
    }

    public static Scheduler createScheduler(Callable<Scheduler> callable) {
        if (callable == null) {
            throw new NullPointerException("scheduler == null");
        }

        // Each volatile hook is read once into a local so a concurrent change cannot swap it
        // between the null check and the call.
        ThrowingFunction<Callable<Scheduler>, Scheduler> hook = initHook;
        if (hook == null) {
            return callInitDefault(callable);
        }
        return applyInitHook(hook, callable);
    }

    public static Scheduler decorateScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }

        ThrowingFunction<Scheduler, Scheduler> hook = scheduleHook;
        if (hook == null) {
            return scheduler;
        }
        return applyHook(hook, scheduler);
    }
}
