/*
 * Builds the rows of a booster list in which at most one row is shown expanded, each row pairing a
 * background drawable loaded from assets with a description string. The field expandedPosition,
 * changed by toggleExpanded, decides for each position which layout getView inflates and which
 * background, text and sizes populateView applies. The row count follows the number of collapsed
 * backgrounds, so both description arrays and the expanded backgrounds need at least that many
 * entries, in the same order.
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

public class BoosterListAdapter extends BaseAdapter {
    /**
     * Indexed by row position, in the same order as the background images; collapsed rows read
     * from this array and the expanded row reads from expandedDescriptionIds.
     */
    private static final int[] descriptionIds = {R.string.bomb_monster_description, R.string.hl_monster_description, R.string.vl_monster_description, R.string.count_down_bomb_description};

    private static final int[] expandedDescriptionIds = {
            R.string.bomb_monster_description_expanded,
            R.string.hl_monster_description_expanded,
            R.string.vl_monster_description_expanded,
            R.string.count_down_bomb_description_expanded
    };

    private Activity activity;
    private Drawable[] backgrounds;
    private Drawable[] expandedBackgrounds;
    /**
     * Position of the single expanded row, or -1 when every row is collapsed.
     */
    private int expandedPosition;

    public BoosterListAdapter(Activity context) {
        this.activity = context;
        this.expandedPosition = -1;
        loadBackgrounds();
    }

    private void loadBackgrounds() {
        String imageResourcesPath = "graphics/adapters/boosters_list_view";
        backgrounds = AssetsReader.loadDrawables(activity, imageResourcesPath + "/backgrounds");
        expandedBackgrounds = AssetsReader.loadDrawables(activity, imageResourcesPath + "/expanded_backgrounds");
    }

    @Override
    public int getCount() {
        return backgrounds.length;
    }

    @Override
    public Object getItem(int position) {
        // The expanded row reports its expanded drawable and every other row its normal one.
        if (position == expandedPosition)
            return expandedBackgrounds[position];
        return backgrounds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // convertView is not reused; each call inflates a new view from the layout that matches
        // this position's expanded state.
        if (position == expandedPosition)
            view = View.inflate(activity, R.layout.list_view_item_boosters_expanded, null);
        else
            view = View.inflate(activity, R.layout.list_view_item_boosters, null);
        populateView(position, view);
        return view;
    }

    public void toggleExpanded(int position) {
        // Toggling the expanded row collapses it back to -1, and toggling any other position moves
        // the expansion there; with row 1 expanded, toggleExpanded(1) gives -1 and
        // toggleExpanded(2) gives 2.
        expandedPosition = position == expandedPosition ? -1 : position;
    }

    private void populateView(int position, View view) {
        if (activity == null)
            return;

        if (view == null)
            return;

        // Every size below is a multiple of this unit. With a unit of 20 px, a collapsed row gets
        // a 600 x 130 box and a 400 x 128 text area, and an expanded row gets 600 x 340 and 400 x
        // 200.
        int PADDING = ScreenUtils.percentOfWidth(2.427f);
        final float titleFontSize = ScreenUtils.getScaledTextSize(activity.getWindowManager(), 18);

        boolean isExpanded = position == expandedPosition;
        RelativeLayout descriptionLayout = view.findViewById(R.id.boosterDescriptionLayout);
        TextView descriptionTextView = view.findViewById(R.id.boosterDescriptionTextView);
        ViewGroup.LayoutParams layoutParams = descriptionTextView.getLayoutParams();

        int dHeight = isExpanded ? 17 * PADDING : (int) (6.5f * PADDING);
        int dWidth = 30 * PADDING;
        int tvHeight = isExpanded ? 10 * PADDING : (int) (6.4f * PADDING);

        descriptionLayout.setLayoutParams(new ViewGroup.LayoutParams(dWidth, dHeight));

        layoutParams.width = 20 * PADDING;
        layoutParams.height = tvHeight;

        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleFontSize);
        descriptionTextView.setPadding(PADDING, 0, PADDING, (int) (PADDING * 0.2f));
        descriptionLayout.setBackground(isExpanded ? expandedBackgrounds[position] : backgrounds[position]);
        descriptionTextView.setText(activity.getString(isExpanded ? expandedDescriptionIds[position] : descriptionIds[position]));

        // The expand button is sized only for collapsed rows, relative to the box. With a 600 x
        // 130 box it becomes 48 px square, with an 18 px right margin and a 13 px bottom margin.
        if (!isExpanded) {
            RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.expandButton).getLayoutParams();
            buttonLayoutParams.width = buttonLayoutParams.height = (int) (dWidth * 0.08);
            buttonLayoutParams.rightMargin = (int) (dWidth * 0.03);
            buttonLayoutParams.bottomMargin = (int) (dHeight * 0.1);
        }
    }
}
