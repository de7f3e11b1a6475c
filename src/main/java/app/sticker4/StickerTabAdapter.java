/*
 * ViewPager2 adapter for the sticker panel's category tabs. It builds an emoji page for the
 * category whose only key is "emoji" and a sticker page for every other category. Pages report
 * back through onResourceUpdated and onEmojiTabSelected, which record the active fragment and
 * refresh the one that was active before. The same refresh runs when the shared
 * StickerClipController clears its clip, through the listener registered in the constructor and
 * dropped in onDestroy.
 */
package app.sticker4;

import editor.sticker.emoji.EmojiFragment;
import emoji.ProgressUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.sticker.ResourceListener;
import app.sticker.StickerFragment;

import com.soldaza.R;
import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean;
import com.cydalin.mid.utils.CollectionUtils;

import pager.BaseFragmentAdapter;
import app.ui.base2.FragmentHolder;

import app.log.LogDispatcher;
import util.EmojiUtils;
import glide.GlideHelper;

import java.util.ArrayList;
import java.util.List;

public class StickerTabAdapter extends BaseFragmentAdapter implements ResourceListener, ProgressUtils {
    public List<MarkCloudCategoryListBean> items = new ArrayList<>();
    /**
     * 0 pairs with an EmojiFragment in currentFragment and 1 with a StickerFragment, and
     * switchFragment's casts depend on this pairing.
     */
    public int tabType = 0;
    public static final String TAG = "k";
    public Fragment currentFragment;

    public StickerTabAdapter(@NonNull Fragment fragmentActivity, ViewPager2 viewPager) {
        super(fragmentActivity, viewPager);
        StickerClipController.getInstance().setListener(this::refreshCurrentFragment);
    }

    /**
     * Does nothing when currentFragment is null or of neither type.
     */
    public final void refreshCurrentFragment() {
        if (currentFragment instanceof EmojiFragment) {
            ((EmojiFragment) currentFragment).refreshEmojis();
        } else if (currentFragment instanceof StickerFragment) {
            ((StickerFragment) currentFragment).refresh();
        }
    }

    /**
     * Runs only when a different fragment becomes active. The outgoing page is refreshed to clear
     * its selection, then the new fragment and its type are stored.
     */
    public final void switchFragment(Fragment activity, int type) {
        if (activity != currentFragment) {
            if (tabType == 0 && currentFragment != null) {
                ((EmojiFragment) currentFragment).refreshEmojis();
            } else if (1 == tabType && currentFragment != null) {
                // 将之前的选中状态清理掉
                ((StickerFragment) currentFragment).refresh();
            }
            tabType = type;
            currentFragment = activity;
        }
    }

    /**
     * Returns null for an empty list, an out-of-range position or a null item. The emoji tab shows
     * the first emoji as text with both icons hidden, id "0" uses the built-in featured icon, and
     * any other tab loads its icon URL over a placeholder.
     */
    public View createTabView(@NonNull Context context, int position) {
        if (CollectionUtils.isEmpty(items)) {
            return null;
        }
        if (position < 0 || position >= items.size()) {
            return null;
        }
        MarkCloudCategoryListBean item = items.get(position);
        if (item == null) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.tab_bottom_sticker, null);
        ImageView ivIcon = view.findViewById(R.id.iv_tab_bottom_sticker_icon);
        ImageView ivPro = view.findViewById(R.id.iv_pro);
        if ("emoji".equals(item.getOnlyKey())) {
            TextView tvEmoji = view.findViewById(R.id.tv_tab_bottom_sticker_emoji);
            ivIcon.setVisibility(View.GONE);
            ivPro.setVisibility(View.GONE);
            // Character.toChars yields a surrogate pair for code points above U+FFFF, so emoji
            // outside the basic plane still render.
            tvEmoji.setText(new String(Character.toChars(EmojiUtils.getEmojiCodePoints()[0])));
        } else {
            if ("0".equals(item.getId())) {
                ivIcon.setImageResource(R.drawable.icon_tab_featured_sticker);
            } else {
                GlideHelper.withContext(context)
                        .load(item.getIconUrl())
                        .placeholder(R.drawable.ic_home_sticker)
                        .into(ivIcon);
            }
        }
        return view;
    }

    /**
     * A null list becomes empty. The selection stays on the same index while that index still
     * exists, and is cleared otherwise.
     */
    public void updateItems(List<MarkCloudCategoryListBean> items) {
        this.items = items == null ? new ArrayList<>() : items;
        int w = getSelectedPosition();
        if (w >= 0 && w < this.items.size()) {
            setSelectedData(this.items.get(w));
        } else {
            setSelectedData(null);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public void onResourceUpdated(StickerFragment fragment) {
        switchFragment(fragment, 1);
    }

    @Override
    public void onEmojiTabSelected(EmojiFragment chromaKeyGuideDialog) {
        switchFragment(chromaKeyGuideDialog, 0);

    }

    @NonNull
    @Override
    public FragmentHolder createPageFragment(int position) {
        // No bounds check: the position must be valid for items.
        MarkCloudCategoryListBean bean = items.get(position);
        if ("emoji".equals(bean.getOnlyKey())){
            EmojiFragment dialog = EmojiFragment.newInstance();
            dialog.setListener(this::onEmojiTabSelected);
            return dialog;
        }
        StickerFragment stickerFragment = StickerFragment
                .newInstance(bean.getId(),bean.getOnlyKey());
        stickerFragment.setListener(this);
        return stickerFragment;
    }

    @Override
    public long getPageId(int position) {
        long itemId;
        try {
            // A numeric id such as "12" becomes 12. A non-numeric id, or any failure, falls back
            // to the position, so "abc" at position 3 becomes 3.
            itemId = Integer.parseInt(items.get(position).getId());
        } catch (Exception e) {
            itemId = position;
        }
        return itemId;
    }

    @Override
    public void onDestroy() {
        LogDispatcher.debug(TAG, "onDestroy()");
        // Unregisters the clear listener so the singleton controller no longer calls into this
        // adapter after it is destroyed.
        StickerClipController.getInstance().setListener(null);
        super.onDestroy();
    }
}
