package kotlin.jvm.internal;

/**
 * Implementers return their delegate as a kotlin.Function.
 */
public interface g_2 {
    kotlin.Function<?> getFunctionDelegate();
}
