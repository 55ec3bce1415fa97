/*
 * Serves a grid of brush images taken from the first count drawables in an assets folder, leaving
 * one brush out so the grid shows count - 1 cells. setSkippedIndex picks the brush to leave out,
 * and getView shifts every later position up by one. Each bound ImageView is kept per position so
 * getImageView can return it.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.AssetsReader;
import app.util.ScreenUtils;

import com.dralavia.crazymonsters.R;

public class BrushGridAdapter extends BaseAdapter {
    private Context context;
    private int skippedIndex;
    private Drawable[] brushes;
    private ImageView[] imageViews;

    public BrushGridAdapter(Context context, int count) {
        this.context = context;
        loadBrushes(count);
    }

    /**
     * count must not exceed the number of drawables loaded, since arraycopy copies exactly count
     * of them.
     */
    private void loadBrushes(int count) {
        String imageResourcesPath = "graphics/adapters/brushes_grid_view";
        Drawable[] allBrushes = AssetsReader.loadDrawables(context, imageResourcesPath + "/brushes");
        brushes = new Drawable[count];
        imageViews = new ImageView[count];
        System.arraycopy(allBrushes, 0, brushes, 0, count);
    }

    public int getSkippedIndex() {
        return skippedIndex;
    }

    public void setSkippedIndex(int skippedIndex) {
        // Takes a 1-based index and stores it 0-based; until this is called it stays 0, so brush 0
        // is left out. Example: count 5 and setSkippedIndex(3) store 2, so positions 0 and 1 show
        // brushes 0 and 1, and positions 2 and 3 show brushes 3 and 4.
        this.skippedIndex = skippedIndex - 1;
    }

    @Override
    public int getCount() {
        return brushes.length - 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = View.inflate(context, R.layout.grid_view_item_brushes, null);
        } else {
            view = convertView;
        }
        // Records the ImageView last bound for this position; getImageView returns null for a
        // position that has not been shown yet.
        imageViews[position] = view.findViewById(R.id.imageView);
        // The brush at the skipped index is left out, so later positions show the next brush
        imageViews[position].setBackground(brushes[position >= skippedIndex ? position + 1 : position]);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.imageViews[position].getLayoutParams();
        params.height = params.width = ScreenUtils.percentOfWidth(6.0);
        params.topMargin = ScreenUtils.percentOfWidth(1.0);
        params.leftMargin = ScreenUtils.percentOfWidth(4.0);

        return view;
    }

    public ImageView getImageView(int position) {
        return imageViews[position];
    }
}
