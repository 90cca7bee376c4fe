package app.ui;

/**
 * Thrown when the store can't be read or written.
 */
public class StorageException extends Exception {

    public StorageException(String message, Exception cause) {
        super(message, cause);
    }

    /**
     * Gives only the message, without the class name, wherever the exception is joined to a
     * string.
     */
    public String toString() {
        return getMessage();
    }
}
