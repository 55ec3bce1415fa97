package app.callback;

/**
 * Callback to simple call something without any data
 */
@FunctionalInterface
public interface Action {

    /**
     * Perform some action
     */
    void perform();

}
