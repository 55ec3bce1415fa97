/*
 * Draws text with an outline. onDraw first paints the normal fill, then, if a stroke colour is
 * set, draws the same text again in stroke style using the stroke settings and restores the fill
 * style and text colour. Stroke settings come from XML attributes through readAttributes, or from
 * setStroke.
 */
package com.dralavia.crazymonsters.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dralavia.crazymonsters.R;

public final class CustomTextView extends TextView {

    private float strokeWidth;
    private float strokeMiter;
    /**
     * Integer rather than int, so that null means no outline is drawn.
     */
    private Integer strokeColor;
    private Paint.Join strokeJoin;

    public CustomTextView(Context context) {
        super(context);
        readAttributes(null);
    }

    /**
     * With null attributes, as passed by the one-argument constructor, the view keeps no stroke.
     */
    public void readAttributes(AttributeSet attrs) {

        if (attrs == null) {
            return;
        }

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomStyleTextView);

        // attribute indexes: 1 stroke color, 2 stroke join, 3 stroke miter, 4 stroke width
        if (typedArray.hasValue(1)) {
            // Read only when a stroke colour is present. The defaults are a width of 1 px, black,
            // a miter limit of 10 px and join value 0 (MITER); a join value outside 0 to 2 leaves
            // the join null.
            float strokeWidth = typedArray.getDimensionPixelSize(4, 1);
            int strokeColor = typedArray.getColor(1, 0xff000000);
            float strokeMiter = typedArray.getDimensionPixelSize(3, 10);
            Paint.Join strokeJoin = null;

            switch (typedArray.getInt(2, 0)) {
                case 0: strokeJoin = Paint.Join.MITER;
                    break;
                case 1: strokeJoin = Paint.Join.BEVEL;
                    break;
                case 2: strokeJoin = Paint.Join.ROUND;
                    break;
            }

            setStroke(strokeWidth, strokeColor, strokeJoin, strokeMiter);
        }
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Saved first because setTextColor below replaces the current text colour.
        int defaultColor = getCurrentTextColor();

        if (strokeColor != null) {
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);          //set stroke
            paint.setStrokeJoin(strokeJoin);    //set the join property
            paint.setStrokeMiter(strokeMiter);  // set miter limit
            setTextColor(strokeColor);         //set stroke color
            paint.setStrokeWidth(strokeWidth);  //set stroke width
            // The second pass draws the outline on top of the fill drawn by the first.
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);        //restore
            setTextColor(defaultColor);
        }
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);

    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs);

    }

    /**
     * Only stores the values; they are used on the next onDraw.
     */
    public void setStroke(float width, int color, Paint.Join join, float miter) {
        this.strokeWidth = width;
        this.strokeColor = color;
        this.strokeJoin = join;
        this.strokeMiter = miter;
    }
}
