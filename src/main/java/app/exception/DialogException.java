/*
 * Unchecked exception for dialog failures; toString appends a fixed note on a new line after the
 * usual description.
 */
package app.exception;

public class DialogException extends RuntimeException {

    public DialogException(String message) {
        super(message);
    }

    @Override
    public String toString() {
       return super.toString() + "\nIn dialog was problem.";
    }

}
