/*
 * Supplies a scheduler for Android's main thread: a HandlerScheduler on the main looper that does
 * not use asynchronous messages. The Holder class creates it only when the Callable is first
 * invoked. It goes through SchedulerHooks once at creation and again on every mainThread call.
 */
package app.rx.android;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

import rx.hooks.SchedulerHooks;

/**
 * A {@link Scheduler} for executing actions on the Android main thread.
 */
public final class MainThreadScheduler {
  private static final Scheduler scheduler =
      SchedulerHooks.createScheduler(
          new Callable<Scheduler>() {
            @Override
            public Scheduler call() throws Exception {
              return Holder.instance;
            }
          });

  public static Scheduler mainThread() {
    return SchedulerHooks.decorateScheduler(scheduler);
  }

  private static final class Holder {
    static final Scheduler instance = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
  }
}
