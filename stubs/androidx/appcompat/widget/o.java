// Stand-in for AppCompat's text view (obfuscated androidx.appcompat.widget.o), built on the framework TextView.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class o extends TextView {

    public o(Context context) {
        super(context);
    }

    public o(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public o(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
