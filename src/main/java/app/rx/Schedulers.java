/*
 * Provides process-wide RxJava schedulers for computation, I/O, new-thread and trampoline work,
 * routing most of them through RxJavaPlugins hooks. Each default scheduler sits in its own holder
 * class and is built only when its Callable is invoked during static initialization, so an
 * installed init handler can avoid that construction.
 */
package app.rx;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;

import java.util.concurrent.Callable;

/**
 * Static factories for the shared RxJava schedulers.
 */
public final class Schedulers {

    static final Scheduler computationScheduler;
    static final Scheduler ioScheduler;
    final static Scheduler trampolineScheduler;
    static final Scheduler newThreadScheduler;
    static final Scheduler singleScheduler;

    static {
        // Each initXScheduler call receives a Callable rather than a scheduler, so an installed
        // init handler can supply its own scheduler before the matching holder class is ever
        // loaded.
        singleScheduler = RxJavaPlugins.initSingleScheduler(new SingleCallable());
        computationScheduler = RxJavaPlugins.initComputationScheduler(new ComputationCallable());
        ioScheduler = RxJavaPlugins.initIoScheduler(new IoCallable());
        trampolineScheduler = TrampolineScheduler.instance();
        newThreadScheduler = RxJavaPlugins.initNewThreadScheduler(new NewThreadCallable());
    }

    public static Scheduler computation() {
        // onComputationScheduler runs on every call, so a hook registered after class
        // initialization still takes effect here; io() and newThread() behave the same way.
        return RxJavaPlugins.onComputationScheduler(computationScheduler);
    }

    public static Scheduler io() {
        return RxJavaPlugins.onIoScheduler(ioScheduler);
    }

    public static Scheduler newThread() {
        return RxJavaPlugins.onNewThreadScheduler(newThreadScheduler);
    }

    public static Scheduler trampoline() {
        // Returned as is: unlike the other accessors, no plugin hook is consulted here.
        return trampolineScheduler;
    }

    static final class ComputationCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ComputationHolder.instance;
        }
    }

    static final class SingleCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return SingleHolder.instance;
        }
    }


    static final class IoCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return IoHolder.instance;
        }
    }

    static final class NewThreadCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return NewThreadHolder.instance;
        }
    }

    /**
     * The holder classes rely on JVM class initialization, which builds each instance once, on
     * first access and thread-safely.
     */
    static final class NewThreadHolder {
        static final Scheduler instance = new NewThreadScheduler();
    }

    static final class IoHolder {
        static final Scheduler instance = new IoScheduler();
    }

    static final class ComputationHolder {
        static final Scheduler instance = new ComputationScheduler();
    }

    static final class SingleHolder {
        static final Scheduler instance = new SingleScheduler();
    }

}
