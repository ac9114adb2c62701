package kotlin.jvm.internal;

/**
 * Implementers return their delegate as a b7.c_2.
 */
public interface g_2 {
    b7.c_2<?> getFunctionDelegate();
}
