package inject;

/** A scoped provider implementation. Thread safe. */
public final class ScopedProvider<T> implements di.Provider<T> {

    private static final Object UNINITIALIZED = new Object();

    private volatile di.Provider<T> factory;
    /**
     * UNINITIALIZED marks an empty cache, so a factory that returns null is still cached and never
     * called again.
     */
    private volatile Object value = UNINITIALIZED;

    private ScopedProvider(di.Provider<T> factory) {
        this.factory = factory;
    }

    /**
     * Wraps the given factory in a ScopedProvider, unless it already is one.
     *
     * @param factory the factory to cache
     */
    public static <P extends di.Provider<T>, T> di.Provider<T> of(P factory) {
        Checks.checkNotNull(factory);
        // An existing ScopedProvider is returned as is, because wrapping it again would only add a
        // second lock and cache.
        if (factory instanceof ScopedProvider) {
            return factory;
        }
        return new ScopedProvider<>(factory);
    }

    /**
     * Resolves the instance produced in the critical section. A recursive call that
     * returned the same instance is tolerated and that instance is returned; a
     * different instance fails.
     */
    public static Object resolve(Object currentInstance, Object potentialCycleInstance) {
        // A recursive call with the same type, simply return the instance
        if (currentInstance != UNINITIALIZED && currentInstance != potentialCycleInstance) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning "
                            + "different results: "
                            + currentInstance
                            + " & "
                            + potentialCycleInstance
                            + ". This is likely due to a circular dependency.");
        }
        return potentialCycleInstance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        // Double-checked locking: value is volatile, so the unlocked read sees a fully published
        // instance. The second read under the lock stops two threads from both calling the
        // factory.
        Object currentInstance = value;
        if (currentInstance == UNINITIALIZED) {
            synchronized (this) {
                currentInstance = value;
                if (currentInstance == UNINITIALIZED) {
                    currentInstance = factory.get();
                    // factory.get() may call get() again on the same thread, because the lock is
                    // reentrant, and store a value first. resolve then accepts the result only if
                    // it is that same instance.
                    value = resolve(value, currentInstance);
                    // release the reference to the factory to allow its GC
                    factory = null;
                }
            }
        }

        return (T) currentInstance;
    }
}
