package app.reflect;

import app.lib.core.util.Preconditions;
import app.lib.core.util.TypeUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Wraps a generic Type together with its raw class. Equality and the hash both come from the
 * canonicalized type.
 */
public class TypeToken<T> {
    final Type type;
    final Class<? super T> rawType;
    final int cachedHash;

    /**
     * Meant for anonymous subclasses such as new TypeToken<List<String>>() {}; the type argument
     * is read from the subclass's generic superclass.
     */
    protected TypeToken() {
        this.type = captureTypeArgument(this.getClass());
        this.rawType = (Class<? super T>) TypeUtils.getRawType(this.type);
        // The type never changes after construction, so its hash is computed once.
        this.cachedHash = this.type.hashCode();
    }

    static Type captureTypeArgument(Class<?> typeToken) {
        Type superclass = typeToken.getGenericSuperclass();
        // A subclass that names no type argument has a plain Class as its superclass, and nothing
        // can be captured from it.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        } else {
            ParameterizedType parameterized = (ParameterizedType) superclass;
            return TypeUtils.canonicalize(parameterized.getActualTypeArguments()[0]);
        }
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken && TypeUtils.equals(this.type, ((TypeToken) o).type);
    }

    @Override
    public final int hashCode() {
        return this.cachedHash;
    }

    @Override
    public final String toString() {
        return TypeUtils.typeToString(this.type);
    }

    public static TypeToken<?> fromType(Type type) {
        return new TypeToken<>(type);
    }

    public static <T> TypeToken<T> fromClass(Class<T> type) {
        return new TypeToken<>(type);
    }

    TypeToken(Type type) {
        Preconditions.checkNotNull(type);
        this.type = TypeUtils.canonicalize((Type) type);
        this.rawType = (Class<? super T>) TypeUtils.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    public final Type getType() {
        return this.type;
    }

}
