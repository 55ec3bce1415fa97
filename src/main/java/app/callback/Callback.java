package app.callback;

/**
 * Callback to simple call something with object
 */
@FunctionalInterface
public interface Callback<T> {

    /**
     * Perform callback for type (T)
     *
     * @param data data passed to the callback
     */
    void accept(T data);

}
