/*
 * An RxJava Scheduler that runs each task by posting it as a message to one Android Handler.
 * Messages can be marked asynchronous so synchronization barriers do not hold them back.
 * scheduleDirect posts a single task, while createWorker returns a HandlerWorker. That worker
 * stamps each message with itself as a token, so disposing the worker removes all its pending
 * tasks at once. Every task is wrapped in a ScheduledRunnable that sends thrown errors to
 * RxJavaPlugins and can be cancelled on its own.
 */
package app.rx.android;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;

final class HandlerScheduler extends Scheduler {
  private final Handler handler;
  private final boolean async;

  HandlerScheduler(Handler handler, boolean async) {
    this.handler = handler;
    this.async = async;
  }

  @Override
  public Scheduler.Worker createWorker() {
    return new HandlerWorker(handler, async);
  }

  @SuppressLint("NewApi")
  @Override
  public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
    if (run == null) throw new NullPointerException("run == null");
    if (unit == null) throw new NullPointerException("unit == null");

    // The plugin hook is applied before wrapping, so any decorated runnable is the one that gets
    // posted.
    run = RxJavaPlugins.onSchedule(run);

    ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
    Message message = Message.obtain(handler, scheduled);
    if (async) {
      message.setAsynchronous(true);
    }

    // Delays are truncated to milliseconds, so for example 500 microseconds becomes 0 and the task
    // runs as soon as the looper reaches it.
    handler.sendMessageDelayed(message, unit.toMillis(delay));
    return scheduled;
  }

  private static final class ScheduledRunnable implements Runnable, Disposable {
    private final Handler handler;
    private final Runnable delegate;

    private volatile boolean disposed;

    ScheduledRunnable(Handler handler, Runnable delegate) {
      this.handler = handler;
      this.delegate = delegate;
    }

    /**
     * This removes the task only if it has not run yet, and it does not interrupt a task that is
     * already running.
     */
    @Override public void dispose() {
      handler.removeCallbacks(this);
      disposed = true;
    }

    @Override public boolean isDisposed() {
      return disposed;
    }

    @Override public void run() {
      try {
        delegate.run();
      } catch (Throwable t) {
        RxJavaPlugins.onError(t);
      }
    }
  }

  private static final class HandlerWorker extends Scheduler.Worker {
    private final Handler handler;
    private final boolean async;

    private volatile boolean disposed;

    HandlerWorker(Handler handler, boolean async) {
      this.handler = handler;
      this.async = async;
    }

    @SuppressLint("NewApi")
    @Override public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
      if (run == null) throw new NullPointerException("run == null");
      if (unit == null) throw new NullPointerException("unit == null");

      // A disposed worker posts nothing and hands back an already disposed Disposable.
      if (disposed) {
        return Disposables.disposed();
      }

      run = RxJavaPlugins.onSchedule(run);

      ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

      Message message = Message.obtain(handler, scheduled);
      message.obj = this; // Used as token for batch disposal of this worker's runnables.
      if (async) {
        message.setAsynchronous(true);
      }

      handler.sendMessageDelayed(message, unit.toMillis(delay));

      // The worker may have been disposed while the message was being posted.
      if (disposed) {
        handler.removeCallbacks(scheduled);
        return Disposables.disposed();
      }

      return scheduled;
    }

    @Override public void dispose() {
      disposed = true;
      handler.removeCallbacksAndMessages(this /* token */);
    }

    @Override public boolean isDisposed() {
      return disposed;
    }
  }
}
