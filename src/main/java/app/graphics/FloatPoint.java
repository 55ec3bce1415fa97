/*
 * A mutable pair of floats with value equality. equals and hashCode go by the exact float values,
 * with no tolerance, so points reached by different arithmetic can differ by one rounding step and
 * not match.
 */
package app.graphics;

import java.util.Locale;

/**
 * Holds pair of two floats (x, y). <br>
 * To edit values use methods setX, setY
 */
public class FloatPoint {

    /**
     * Both start at 0 when the no-argument constructor is used.
     */
    private float x;
    private float y;

    /**
     * X axis of pair
     *
     * @return x axis position
     */
    public float getX() {
        return x;
    }

    /**
     * Y axis of pair
     *
     * @return y axis position
     */
    public float getY() {
        return y;
    }

    /**
     * Set x axis
     *
     * @param x axis
     */
    public void setX(float x) {
        // Changing a coordinate changes hashCode, so a point should not be changed while it is a
        // key in a hash-based set or map.
        this.x = x;
    }

    /**
     * Set y axis
     *
     * @param y axis
     */
    public void setY(float y) {
        this.y = y;
    }

    /**
     * Check if this pair with float x and y values equal to another pair with float x and y values
     * @param object another pair
     * @return true if x and y values in both pairs are the same
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // This is an exact class check, so an instance of a subclass is never equal to a FloatPoint.
        if (object == null || object.getClass() != FloatPoint.class) return false;
        FloatPoint other = (FloatPoint) object;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
        // the bit-based hashCode.
        return Float.compare(x, other.x) == 0 && Float.compare(y, other.y) == 0;
    }

    /**
     * Hash code for the pair
     *
     * @return hash code for this pair
     */
    @Override
    public int hashCode() {
        int result;
        // For (0, 0) both bit patterns are 0 and the hash is 0; for (-0f, 0) the x bits differ and
        // so does the hash, as equals also tells the two apart.
        result = Float.floatToIntBits(x);
        // The x bits are multiplied by 31, plus the y bits times 11; int overflow wraps around.
        result = 31 * result + Float.floatToIntBits(y) * 11;
        return result;
    }

    /**
     * Create string representation of the pair
     * @return string representation of the pair
     */
    @Override
    public String toString() {
        // Locale.ENGLISH keeps the decimal point a dot on every device; %f prints six decimals.
        return String.format(Locale.ENGLISH, "FPair{x = %f, y = %f}", x, y);
    }

    /**
     * Create empty pair of coordinates, which can be then edited
     */
    public FloatPoint() {

    }

    /**
     * Create pair of coordinates
     *
     * @param x x axis of pair
     * @param y y axis of pair
     */
    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

}
