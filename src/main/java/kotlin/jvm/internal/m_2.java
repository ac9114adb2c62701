/*
 * Static facade that forwards every call to a single n_2 instance chosen once, when the class is
 * initialized. If kotlin.reflect.jvm.internal.ReflectionFactoryImpl can be loaded and cast, that
 * instance is used; otherwise the base n_2 is used.
 */
package kotlin.jvm.internal;

public class m_2 {
    /**
     * Delegate shared by all static methods; assigned once in the static block.
     */
    private static final n_2 a;
    private static final kotlin.reflect.KClass[] b;

    public static kotlin.reflect.KClass b(Class jClass) {
        return a.b(jClass);
    }

    public static kotlin.reflect.KDeclarationContainer c(Class jClass) {
        // The module name is always passed as an empty string.
        return a.c(jClass, "");
    }

    public static kotlin.reflect.KMutableProperty0 d(MutablePropertyReference0 p) {
        return a.d(p);
    }

    public static kotlin.reflect.KProperty0 e(PropertyReference0 p) {
        return a.e(p);
    }

    public static kotlin.reflect.KProperty1 f(PropertyReference1 p) {
        return a.f(p);
    }

    public static kotlin.reflect.KProperty2 g(PropertyReference2 p) {
        return a.g(p);
    }

    public static kotlin.reflect.KFunction a(FunctionReference f) {
        return a.a(f);
    }

    public static String i(Lambda lambda) {
        return a.i(lambda);
    }

    public static String h(FunctionBase lambda) {
        return a.h(lambda);
    }

    static {
        n_2 impl = null;

        // Any of the four caught exceptions leaves impl null, so the base n_2 is used instead;
        // other exceptions are not caught here.
        try {
            impl = (n_2)Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException e) {
        } catch (ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }

        a = impl != null ? impl : new n_2();
        b = new kotlin.reflect.KClass[0];
    }
}
