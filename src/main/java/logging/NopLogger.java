/*
 * Stateless LogProvider singleton reached through instance(). Its private constructor prevents any
 * other instance.
 */
package logging;

public class NopLogger implements LogProvider {
    final static NopLogger INSTANCE = new NopLogger();

    private NopLogger(){
    }

    public static LogProvider instance() {
        return INSTANCE;
    }
}
