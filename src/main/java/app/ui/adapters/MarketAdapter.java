/*
 * Lists purchasable market items: pack rows first, then coin rows, each inflated fresh with a
 * background, a price on its buy button and sizes scaled from itemWidth. loadPacks, run from the
 * constructor, reads the stored set of purchased product ids and keeps only the packs not yet
 * bought. It removes their labels as well, so labels and backgrounds stay aligned by index, and it
 * loads the coin backgrounds. A buy click calls listener.buyItem with the row's index in this
 * adapter, so coin indices continue after the remaining packs.
 */
package app.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.shop.BillingManager;
import app.shop.MarketDialog;
import app.util.AssetsReader;
import app.util.ScreenUtils;

import com.dralavia.crazymonsters.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MarketAdapter extends BaseAdapter {
    private final Activity activity;
    private final MarketDialog listener;
    private final float buttonTextSize;
    private final float textSize;
    private final Typeface typeface;
    private final int itemWidth;
    private final List<Drawable> packBackgrounds = new ArrayList<>();
    /**
     * Each entry is a display name and a price joined by a colon; createPackView splits on the
     * colon, so "Starter Pack:$1.99" gives the text "Starter Pack" and the button label "$1.99".
     */
    private final List<String> packLabels = new ArrayList<String>() {{
        add("Starter Pack:$1.99");
        add("Boosters Pack:$2.99");
        add("Super Powers Mini Pack:$2.99");
        add("Boosters Pro Pack:$4.99");
        add("Super Powers Pro Pack:$5.99");
        add("Mega Pack:$8.99");
        add("Superior Pack:$13.99");
    }};
    /**
     * Indexed like coinBackgrounds: the coin row at index i shows coinPrices[i].
     */
    private final String[] coinPrices = {"$0.99", "$1.99", "$3.99", "$4.99", "$9.99", "$19.99"};
    private Drawable[] coinBackgrounds;

    public MarketAdapter(Activity activity, MarketDialog listener, int itemWidth) {
        this.activity = activity;
        this.listener = listener;
        this.itemWidth = itemWidth;
        textSize = ScreenUtils.getScaledTextSize(activity.getWindowManager(), 16);
        buttonTextSize = ScreenUtils.getScaledTextSize(this.activity.getWindowManager(), 18);
        typeface = Typeface.createFromAsset(this.activity.getAssets(), "fonts/GRO_BOLD.ttf");
        loadPacks();
    }

    @SuppressLint("ClickableViewAccessibility")
    private View createPackView(int position, View convertView, ViewGroup parent) {
        View packItemView = View.inflate(activity, R.layout.list_view_item_market_pack, null);
        RelativeLayout backgroundLayout = packItemView.findViewById(R.id.background);
        TextView textView = packItemView.findViewById(R.id.textView);
        Button buyButton = packItemView.findViewById(R.id.buyButton);
        // position is the index among the packs left after filtering, which is the same index in
        // both packLabels and packBackgrounds.
        String[] split = packLabels.get(position).split(":");
        backgroundLayout.setBackground(packBackgrounds.get(position));
        textView.setText(split[0]);
        buyButton.setText(split[1]);
        buyButton.setOnClickListener(view -> listener.buyItem(position));
        // Height is itemWidth / 2.14. For itemWidth 600 the row is 600 x 280, the title is 52 px
        // tall, and the button is 139 x 69 with a 19 px bottom margin and a 40 px end margin.
        backgroundLayout.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, (int) (itemWidth / 2.14)));
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) buyButton.getLayoutParams();
        params.height = (int) (itemWidth * 0.087);
        textView.setTypeface(typeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        params1.width = (int) (itemWidth * 0.233);
        params1.height = (int) (params1.width / 2.0);

        params1.bottomMargin = (int) (itemWidth * 0.033);
        params1.setMarginEnd((int) (itemWidth * 0.0667));
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
        buyButton.setTypeface(typeface);
        return packItemView;
    }

    public void loadPacks() {
        SharedPreferences prefs = activity.getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", Context.MODE_PRIVATE);
        // This is null when no purchases have been stored, and then no pack is filtered out.
        Set<String> purchases = prefs.getStringSet("com.dralavia.crazymonsters.utils.Constants.PURCHASED_PACKS_PREF_KEY", null);

        String path = "graphics/adapters/market_list_view";

        // This local array shadows the packBackgrounds field; only entries for packs not bought
        // are copied into the field list below.
        Drawable[] packBackgrounds = AssetsReader.loadDrawables(activity, path + "/packs_backgrounds");
        coinBackgrounds = AssetsReader.loadDrawables(activity, path + "/coins_backgrounds");

        // Packs that were already purchased are left out of the list
        Iterator<String> packLabels = this.packLabels.iterator();
        for (int index = 0; index < packBackgrounds.length; index++) {
            // The label iterator advances once per background index, so label i and background i
            // describe the same pack and remove() drops exactly that label. The label list
            // therefore needs at least as many entries as there are pack backgrounds.
            packLabels.next();
            System.out.println("PURCHASE_ = " + purchases);
            if (purchases != null && purchases.contains(BillingManager.getProductId(index))) {
                System.out.println("PURCHASE_ = " + purchases.size());
                packLabels.remove();
            } else {
                this.packBackgrounds.add(packBackgrounds[index]);
            }
        }

    }

    @Override
    public int getCount() {
        // Depends on loadPacks having filled both collections.
        return packBackgrounds.size() + coinBackgrounds.length;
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
        int packSize = packBackgrounds.size();
        // Positions past the packs map to coin indices; with 5 packs left, position 6 becomes coin
        // index 1.
        if (position < packSize) {
            return createPackView(position, convertView, parent);
        }
        return createCoinView(position - packSize, convertView, parent);
    }

    @SuppressLint("ClickableViewAccessibility")
    private View createCoinView(int position, View convertView, ViewGroup parent) {
        View coinItemView = View.inflate(activity, R.layout.list_view_item_market_coins, null);
        RelativeLayout backgroundLayout = coinItemView.findViewById(R.id.background);
        Button buyButton = coinItemView.findViewById(R.id.buyButton);

        backgroundLayout.setBackground(coinBackgrounds[position]);
        buyButton.setText(coinPrices[position]);
        // Reports the adapter position again, so coin index 1 with 5 packs left reports 5 + 1 = 6.
        buyButton.setOnClickListener(view -> listener.buyItem(packBackgrounds.size() + position));
        // For itemWidth 600 the coin row is 600 x 121 (600 / 4.95, truncated), and its button is
        // 139 x 69 with a 40 px end margin.
        backgroundLayout.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, (int) (itemWidth / 4.95)));
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) buyButton.getLayoutParams();

        params1.width = (int) (itemWidth * 0.233);
        params1.height = (int) (params1.width / 2.0);
        params1.setMarginEnd((int) (itemWidth * 0.0667));
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
        buyButton.setTypeface(typeface);
        return coinItemView;
    }
}
