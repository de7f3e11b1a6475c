package com.soldaza.phone.ui.market.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.soldaza.R;

import market.sticker.StickerTabFragment;

/**
 * The resource store of one type (1 filter, 2 sticker, 4 font, 5 transition, 6 effect, 19 effect
 * pack, 23 stock, 1001 templates): hosts the tabbed store page (StickerTabFragment) that loads the
 * type's categories and lists their items; an item opens its detail dialog (MarketFragmentFactory),
 * whose "use" closes the store.
 */
public class MarketListActivity extends AppCompatActivity {
    public static final String EXTRA_TYPE = "key_resource_type";
    public static final String EXTRA_CATEGORY_SLUG = "key_category_slug";

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, MarketListActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Activity activity, int type) {
        start(activity, type);
    }

    private int type;

    public int getType() {
        return type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_list_content);
        type = getIntent().getIntExtra(EXTRA_TYPE, 2);
        if (savedInstanceState == null) {
            StickerTabFragment fragment = StickerTabFragment.newInstanceBySlug(type, true,
                    getIntent().getStringExtra(EXTRA_CATEGORY_SLUG));
            getSupportFragmentManager().beginTransaction().add(R.id.fl_market_list_content, fragment).commitNow();
        }
        // "Use" in a detail opened from here posts market_detail_back after storing the selection
        // (MarketManager), which the editor's open sticker panel shows and selects.
        LiveEventBus.get("market_detail_back").observe(this, selected -> finish());
    }
}
