package app.lib.core.util;

public final class Preconditions {

    /**
     * Returns the argument, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }
}
