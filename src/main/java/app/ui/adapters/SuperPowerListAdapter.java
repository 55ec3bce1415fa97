/*
 * Shows a list of super power rows, each a background image loaded from assets with a description
 * string over it. getView reuses recycled views, and populateView sets each row's size, text
 * style, background and text from its position. The row count follows the number of backgrounds,
 * so descriptionIds needs an entry for each background.
 */
package app.ui.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AssetsReader;
import app.util.ScreenUtils;

import com.dralavia.crazymonsters.R;

public class SuperPowerListAdapter extends BaseAdapter {
    /**
     * Indexed by row position, in the same order as the loaded background images.
     */
    private static final int[] descriptionIds = {R.string.sniper_description, R.string.hummer_description, R.string.paint_description, R.string.death_line_description};

    private Activity activity;
    private Drawable[] backgrounds;

    public SuperPowerListAdapter(Activity context) {
        this.activity = context;
        loadBackgrounds();
    }

    private void loadBackgrounds() {
        String imageResourcesPath = "graphics/adapters/super_powers_list_view";
        backgrounds = AssetsReader.loadDrawables(activity, imageResourcesPath + "/backgrounds");
    }

    @Override
    public int getCount() {
        return backgrounds.length;
    }

    @Override
    public Object getItem(int position) {
        return backgrounds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is filled again, as it still holds the row it was populated for.
        View view;
        if (convertView == null) {
            view = View.inflate(activity, R.layout.list_view_item_super_powers, null);
        } else {
            view = convertView;
        }
        populateView(position, view);
        return view;
    }

    /**
     * Returns without changing anything when either the activity or the view is null.
     */
    private void populateView(int position, View view) {
        if (activity == null)
            return;

        if (view == null)
            return;

        // Every size is a multiple of this unit. With a unit of 20 px, the row box is 600 x 144
        // and the text area is 400 x 140, with 20 px side padding and 4 px bottom padding.
        final int PADDING = ScreenUtils.percentOfWidth(2.427f);
        final float titleFontSize = ScreenUtils.getScaledTextSize(activity.getWindowManager(), 18);

        RelativeLayout descriptionLayout = view.findViewById(R.id.superPowerDescriptionLayout);
        TextView descriptionTextView = view.findViewById(R.id.superPowerDescriptionTextView);
        ViewGroup.LayoutParams layoutParams = descriptionTextView.getLayoutParams();

        descriptionLayout.setLayoutParams(new ViewGroup.LayoutParams(30 * PADDING, (int) (7.2f * PADDING)));

        layoutParams.width = 20 * PADDING;
        layoutParams.height = 7 * PADDING;

        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);
        descriptionTextView.setPadding(PADDING, 0, PADDING, (int) (PADDING * 0.2f));

        // Both the background and the text are looked up by the same position, so backgrounds and
        // descriptionIds must stay in matching order.
        descriptionLayout.setBackground(backgrounds[position]);
        descriptionTextView.setText(activity.getString(descriptionIds[position]));
    }
}
