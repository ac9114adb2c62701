/*
 * Base reflection behaviour. The class and package lookups wrap the given Class in a new reference
 * object on each call, the property and function methods return their argument unchanged, and h
 * renders a lambda's type as text.
 */
package kotlin.jvm.internal;

public class n_2 {

    public kotlin.reflect.KClass b(Class javaClass) {
        return new ClassReference(javaClass);
    }

    public kotlin.reflect.KDeclarationContainer c(Class javaClass, String moduleName) {
        return new PackageReference(javaClass, moduleName);
    }

    public kotlin.reflect.KMutableProperty0 d(MutablePropertyReference0 property) {
        return property;
    }

    public kotlin.reflect.KProperty0 e(PropertyReference0 property) {
        return property;
    }

    public kotlin.reflect.KProperty1 f(PropertyReference1 property) {
        return property;
    }

    public kotlin.reflect.KProperty2 g(PropertyReference2 property) {
        return property;
    }

    public kotlin.reflect.KFunction a(FunctionReference function) {
        return function;
    }

    public String i(Lambda lambda) {
        // Delegates to h, so a subclass that overrides h also changes this result.
        return this.h(lambda);
    }

    public String h(FunctionBase lambda) {
        // Uses the first generic interface and strips the 21-character "kotlin.jvm.functions."
        // prefix. For example, "kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>"
        // becomes "Function1<java.lang.String, kotlin.Unit>". A class with no interfaces throws
        // ArrayIndexOutOfBoundsException.
        String signature = lambda.getClass().getGenericInterfaces()[0].toString();
        return signature.startsWith("kotlin.jvm.functions.") ? signature.substring(21) : signature;
    }
}
