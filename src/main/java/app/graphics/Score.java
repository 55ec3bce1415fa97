package app.graphics;

import java.util.Locale;

/**
 * A value drawn at a float position with a colour and a text size.
 */
public class Score {
    private FloatPoint position;
    private int value;
    private int color;
    private String text;

    private int textSize;

    public Score(float x, float y, int value, int color) {
        this(new FloatPoint(x, y), value, color);
    }

    public int getColor() {
        return color;
    }

    public int getTextSize() {
        // A text size of 0 means unset and falls back to 30; a set size cannot be 0.
        return textSize != 0 ? textSize : 30;
    }

    public int getValue() {
        return value;
    }

    public FloatPoint getPosition() {
        return position;
    }

    /**
     * The value as text: through the given format, for example "+%ds" gives "+10s", or the plain
     * number when no format was given.
     */
    public String getText() {
        return text != null ? String.format(Locale.ENGLISH, text, value) : String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || o.getClass() != Score.class) {
            return false;
        }

        Score obj = (Score) o;
        // Text size is left out here and in hashCode, so scores differing only in text size are
        // equal.
        return !(!position.equals(obj.position) || value != obj.value || color != obj.color);
    }

    @Override
    public int hashCode() {
        return position.hashCode() * 31 + value * 17 + color * 11;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "Score{x = %f, y = %f, value = %d, color = %d}", position.getX(), position.getY(), value, color);
    }

    /**
     * Passes text size 0, so getTextSize reports 30.
     */
    public Score(FloatPoint position, int value, int color) {
        this(position, value, color, null, 0);
    }

    public Score(FloatPoint position, int value, int color, String text, int textSize) {
        this.position = position;
        this.value = value;
        this.color = color;
        this.text = text;
        this.textSize = textSize;
    }
}
