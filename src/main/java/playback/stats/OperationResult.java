/*
 * Pairs a success flag with a message describing an operation's outcome.
 */
package playback.stats;

public class OperationResult {
    public boolean success;
    public String message;

    public OperationResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
