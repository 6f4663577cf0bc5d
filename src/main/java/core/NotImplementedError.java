/*
 * An Error meaning an operation has no implementation, with a fixed message.
 */
package core;

public final class NotImplementedError extends Error {
    public NotImplementedError() {
        super("An operation is not implemented.");
    }
}
