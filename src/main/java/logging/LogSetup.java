/*
 * Describes a named logging setup that exposes its LogTarget and an initialization step.
 */
package logging;

import logapi.LogTarget;

public interface LogSetup {

    LogTarget getLogTarget();

    String getName();

    void initialize();
}
