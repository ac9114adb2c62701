package kotlin.jvm.internal;

public class n_2 {

    public q7.c_2 b(Class javaClass) {
        return new d_2(javaClass);
    }

    public q7.d_2 c(Class javaClass, String moduleName) {
        return new l_2(javaClass, moduleName);
    }

    /**
     * Property and function references are returned unchanged.
     */
    public q7.g_2 d(MutablePropertyReference0 property) {
        return property;
    }

    public q7.i_2 e(PropertyReference0 property) {
        return property;
    }

    public q7.j_2 f(PropertyReference1 property) {
        return property;
    }

    public q7.k_2 g(PropertyReference2 property) {
        return property;
    }

    public q7.e_2 a(FunctionReference function) {
        return function;
    }

    public String i(Lambda lambda) {
        return this.h(lambda);
    }

    public String h(h_2 lambda) {
        // The lambda's class must implement at least one generic interface, or index 0 throws. The
        // 21 characters removed are the "kotlin.jvm.functions." prefix, so
        // "kotlin.jvm.functions.Function1<A, B>" becomes "Function1<A, B>".
        String signature = lambda.getClass().getGenericInterfaces()[0].toString();
        return signature.startsWith("kotlin.jvm.functions.") ? signature.substring(21) : signature;
    }
}
