package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralavia.crazymonsters.R;

/**
 * deals with displaying customized Toast message.
 * <p>
 * This Toast tells the user that his lives are full.
 * <p>
 * This text will be animated and will be added to the view and after some seconds will be removed.
 */
public class LivesToast {

    /**
     * Each call inflates a fresh layout and builds a new Toast; nothing is cached between calls.
     */
    public static void show(Activity activity, boolean isShortDuration) {

        //inflate the layout
        View layout = activity.getLayoutInflater().inflate(R.layout.toast_layout, activity.findViewById(R.id.toast_layout_root));

        //get views from the layout
        TextView toastTv = layout.findViewById(R.id.text);
        RelativeLayout toastLayout = layout.findViewById(R.id.toast_layout_root);

        Typeface fontType = Typeface.createFromAsset(activity.getAssets(), "fonts/GRO_BOLD.ttf");

        //set the views
        toastTv.setText(activity.getString(R.string.lives_are_full_text));
        toastTv.setTypeface(fontType);
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the text keeps the layout's default size.
        if (windowManager != null)
            toastTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.getScaledTextSize(windowManager, 26));

        RelativeLayout linearLayout = layout.findViewById(R.id.toast_linear_layout);

        toastTv.setBackgroundResource(R.drawable.toast_text_bg);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toastTv.getLayoutParams();

        // Sizes scale with the screen. At 1080x1920 the text is 810 px wide, 108 px high and 1440
        // px from the top.
        layoutParams.width = (int) (0.75f * ScreenUtils.getScreenWidth());
        layoutParams.height = (int) (layoutParams.width / 7.46f);
        layoutParams.topMargin = (int) (ScreenUtils.getScreenHeight() * 0.75f);

        //set animation
        float min = -1 * ScreenUtils.getScreenHeight() * 0.3f;
        // The block rises by 30% of the screen height, for example 576 px on a 1920 px screen, and
        // setFillAfter keeps it at the raised position.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, min);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(true);

        //initialize custom toast object
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER | Gravity.CENTER, 0, ScreenUtils.percentOfWidth(5.0));

        // The animation is shorter than the toast's own display time, so the text stays raised
        // until the toast hides.
        if (isShortDuration) {
            toast.setDuration(Toast.LENGTH_SHORT);
            animation.setDuration(1500);
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
            animation.setDuration(3000);
        }

        //starting animation before showing toast
        linearLayout.startAnimation(animation);

        //set the toast view and show it
        toast.setView(layout);
        toast.show();
    }
}
