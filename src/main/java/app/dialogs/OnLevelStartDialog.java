/*
 * Shows a full-screen translucent banner with the current level's goal icons and counts, then
 * dismisses itself. onCreateDialog resolves the activity, loads one drawable for every GoalIcon
 * keyed by ordinal, finds the views, sizes them from the screen width, fills the target slots,
 * picks the background and starts the entry animation. The level comes from setLevel and is read
 * only while the dialog is being created; with no level, no targets are shown and the regular
 * background is used. The clicked flag links the two animation listeners so that only one path
 * dismisses the dialog: the end of the entry animation, or the end of the exit animation started
 * by a tap.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.exception.DialogException;
import game.model.goal.Goal;
import game.model.goal.GoalIcon;
import game.model.goal.GoalType;
import app.util.AssetsReader;
import app.util.ScreenUtils;

import com.dralavia.crazymonsters.R;

import java.util.List;

/**
 * Shows up to three level targets with their counts. The dialog calls dismiss() after the entry
 * animation unless it is tapped first; a tap plays the exit animation and then calls dismiss().
 */
public class OnLevelStartDialog extends DialogFragment implements View.OnClickListener
{
    /**
     * Holds one drawable per GoalIcon constant, keyed by ordinal, the same key populateTargets
     * uses for lookup.
     */
    private SparseArray<Drawable> targetDrawables;
    private Drawable backgroundDrawable;
    private Drawable bigMonsterDrawable;

    private Activity activity;
    /**
     * May be null. populateTargets and updateBackground both handle that case.
     */
    private Goal level;

    private RelativeLayout dialogLayout;
    private RelativeLayout target1Layout, target2Layout, target3Layout;
    private TextView target1Text, target2Text, target3Text;

    /**
     * Set by onClick and read by the entry animation's end listener.
     */
    private boolean clicked;

    /**
     * Not cancelable, so Back and outside touches are ignored. The dialog closes only through the
     * animation listeners.
     */
    public OnLevelStartDialog() {
        setCancelable(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The activity is cleared here and reassigned in onAttach(Context). Methods that need it fetch it
        // again through getActivity().
        activity = null;
    }

    /**
     * Everything is sized from the raw screen width. For width 1080: the dialog is 1080 × (int)
     * 225.0 = 225, each target square is (int) 136.08 = 136, and each count text is (int) 73.44 =
     * 73 wide by (int) 65.25 = 65 high.
     */
    private void resizeViews() {
        if (activity == null)
            activity = getActivity();
        if (activity == null)
            return;

        WindowManager windowManager = activity.getWindowManager();
        AssetManager assets = activity.getAssets();

        // ScreenUtils is initialised before getScreenWidth and getScaledTextSize are read.
        ScreenUtils.init(windowManager);

        int width = ScreenUtils.getScreenWidth();
        float fontSize = ScreenUtils.getScaledTextSize(windowManager, 18);
        Typeface font = Typeface.createFromAsset(assets, "fonts/Hey_Elsie.otf");

        ViewGroup.LayoutParams dialogParams = dialogLayout.getLayoutParams();
        ViewGroup.LayoutParams target1Params = target1Layout.getLayoutParams();
        ViewGroup.LayoutParams target2Params = target2Layout.getLayoutParams();
        ViewGroup.LayoutParams target3Params = target3Layout.getLayoutParams();
        ViewGroup.LayoutParams text1Params = target1Text.getLayoutParams();
        ViewGroup.LayoutParams text2Params = target2Text.getLayoutParams();
        ViewGroup.LayoutParams text3Params = target3Text.getLayoutParams();

        dialogParams.width = width;
        dialogParams.height = (int) (width / 4.8);

        target1Params.width = target2Params.width = target3Params.width =
                target1Params.height = target2Params.height = target3Params.height =
                (int) (0.126 * width);

        // These values come from dialogParams, so they must be computed after its width and height
        // are assigned above.
        text1Params.width = text2Params.width = text3Params.width =
                (int) (0.068 * dialogParams.width);
        text1Params.height = text2Params.height = text3Params.height =
                (int) (0.29 * dialogParams.height);

        target1Text.setTypeface(font);
        target2Text.setTypeface(font);
        target3Text.setTypeface(font);

        target1Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        target2Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        target3Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
    }

    private void loadDrawables() {
        String directory;

        directory = "graphics/dialogs/on_level_start";
        backgroundDrawable = AssetsReader.loadDrawable(activity, directory.concat("/background.png"));
        bigMonsterDrawable = AssetsReader.loadDrawable(activity, directory.concat("/big_monster_bg.png"));

        directory = "graphics/gameplay";
        // Every enum constant is loaded, whether or not the current level uses it.
        GoalIcon[] targetIcons = GoalIcon.values();
        targetDrawables = new SparseArray<>(targetIcons.length);

        for (GoalIcon goalItem : targetIcons) {
            targetDrawables.put(goalItem.ordinal(), AssetsReader.loadDrawable(activity, directory.concat("/targets").concat(goalItem.getPath())));
        }
    }

    private void updateBackground() {
        // GIANT_MONSTER goals get the big-monster background. Any other type, or a null level,
        // gets the regular one.
        if (level != null && level.getType() == GoalType.GIANT_MONSTER) {
            dialogLayout.setBackground(bigMonsterDrawable);
        }
        else {
            dialogLayout.setBackground(backgroundDrawable);
        }
    }

    /**
     * Making the view visible is required because populateTargets hides every slot before filling
     * it.
     */
    private static void setViewBackground(View view, Drawable background) {
        view.setBackground(background);
        view.setVisibility(View.VISIBLE);
    }


    private void setCountText(TextView textView, int count) {
        // A count of zero or less shows empty text while the icon stays visible: 0 gives "", 12
        // gives "12".
        textView.setText((count > 0) ? String.valueOf(count) : "");
    }


    private void populateTargets() {
        // All slots are hidden first so unused ones stay hidden: with two icons, the third slot
        // remains GONE.
        target1Layout.setVisibility(View.GONE);
        target2Layout.setVisibility(View.GONE);
        target3Layout.setVisibility(View.GONE);

        if (level == null)
            return;
        List<GoalIcon> targets = level.getIcons();
        int count = targets.size();

        for (int i = 0; i < count; i++)
        {
            GoalIcon goalIcon = targets.get(i);

            int targetCount = goalIcon.getCount();
            Drawable drawable = targetDrawables.get(goalIcon.ordinal());

            // The loop index picks the slot. A fourth icon reaches the default branch, which
            // returns and ignores that icon and any after it.
            switch (i)
            {
                case 0:
                    setViewBackground(target1Layout, drawable);
                    setCountText(target1Text, targetCount);
                    break;
                case 1:
                    setViewBackground(target2Layout, drawable);
                    setCountText(target2Text, targetCount);
                    break;
                case 2:
                    setViewBackground(target3Layout, drawable);
                    setCountText(target3Text, targetCount);
                    break;
                default:
                    // only three target slots exist
                    return;
            }
        }
    }


    // region ANIMATION

    private void animateOutAndDismiss()
    {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.dialog_fast_leaving_translate);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
                // void method
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // void method
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The exit path always dismisses; clicked is not checked here.
                dismiss();
            }
        });

        // onClick clears the entry animation on this same layout before this animation starts.
        dialogLayout.startAnimation(anim);
    }


    private void animateInAndDismiss()
    {
        // Entry animation. Its end dismisses the dialog unless a tap has already started the exit
        // animation.
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.dialog_translate);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
                // void method
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // void method
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Skipped after a tap, because onClick has already started the exit animation,
                // which calls dismiss() itself.
                if (!clicked)
                    dismiss();
            }
        });

        dialogLayout.startAnimation(anim);
    }

    // endregion ANIMATION


    public void setLevel(Goal level) {
        // Only stored here. It takes effect the next time onCreateDialog runs.
        this.level = level;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity is ignored, which leaves the field null for the retry
        // loop in onCreateDialog.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }


    @Override @SuppressLint("ClickableViewAccessibility")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Calls getActivity() up to five times and stops once it is non-null.
        for (int i = 1; activity == null && i <= 5; i++) {
            activity = getActivity();
        }
        // This dialog throws when no activity is found, whereas NoMoreMovesDialog returns without
        // building a dialog.
        if (activity == null)
            throw new DialogException("Activity is null!");

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_on_level_start);

        // load drawables
        loadDrawables();

        // get views
        dialogLayout = dialog.findViewById(R.id.dialogLayout);
        target1Layout = dialog.findViewById(R.id.target1Layout);
        target2Layout = dialog.findViewById(R.id.target2Layout);
        target3Layout = dialog.findViewById(R.id.target3Layout);
        target1Text = dialog.findViewById(R.id.target1TextView);
        target2Text = dialog.findViewById(R.id.target2TextView);
        target3Text = dialog.findViewById(R.id.target3TextView);

        // set click listener
        dialog.findViewById(R.id.rootLayout).setOnClickListener(this);

        // resize and move views
        resizeViews();
        populateTargets();
        updateBackground();
        animateInAndDismiss();

        return dialog;
    }


    @Override
    public void onClick(View v) {
        // Set before the entry animation is cleared, so that animation's end listener skips
        // dismiss() if it runs, and only the exit animation dismisses.
        clicked = true;
        dialogLayout.clearAnimation();
        animateOutAndDismiss();
    }

}
