/*
 * Unchecked exception that carries only a message.
 */
package ir.tapsell.tracker;

public class InitializationException extends RuntimeException {
    public InitializationException(String message) {
        super(message);
    }
}
