/*
 * Builds a market home screen with a five-tab pager and a pro icon that reflects the user's VIP
 * state. initContentView connects the pager to a StickerTabAdapter and links the tab layout. It
 * then gives the adapter five child fragments and gives each tab a custom view with its own label
 * and icon. initData sets the pro icon once, then re-applies it on every "vip_status_changed"
 * event. Tapping the icon opens a subscribe dialog, and closing that dialog refreshes the icon
 * too. updateProIcon dereferences mProIcon, so initContentView has to run before it.
 */
package app.homepage;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.base2.BaseDialogFragment;
import app.market6.MarketListFragment;
import app.subscribe.SubscribeDialog;
import app.util2.ClickUtil;
import app.user.ResourceStateManager2;

import com.soldaza.R;
import com.soldaza.phone.ui.homepage.HomeProView;
import com.soldaza.phone.ui.subscribe.bean.SubJumpBean;
import com.soldaza.phone.ui.view.CustomTabLayout;
import com.soldaza.phone.ui.view.TabChangeViewPager;
import com.google.android.material.tabs.TabLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;

import market.sticker.StickerBaseFragment;
import market.sticker.StickerPlaceholderPresenter;
import market.sticker.StickerTabAdapter;
import market.sticker.StickerTabFragment;

public final class HomeMarketLiteFragment extends StickerBaseFragment implements View.OnClickListener {
    /**
     * Created in initContentView with the child fragment manager, so the tab pages are managed as
     * children of this fragment.
     */
    public StickerTabAdapter mAdapter;
    public HomeProView mProIcon;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_market_lite;
    }

    @Override
    public StickerPlaceholderPresenter initPresenter() {
        return null;
    }

    @Override
    public void initContentView(View rootView) {
        mProIcon = rootView.findViewById(R.id.iv_home_market_lite_title_pro);
        mProIcon.setOnClickListener(this);
        CustomTabLayout tabLayout = rootView.findViewById(R.id.tab_home_market_lite);
        tabLayout.getTabIndicatorAnimationMode();

        TabChangeViewPager viewPager = rootView.findViewById(R.id.vp_home_market_lite);
        viewPager.setScanScroll(false);
        // 设置adapter
        mAdapter = new StickerTabAdapter(getChildFragmentManager(), 1);
        // The capacity of 5 matches the five pages added below. Their order also fixes the tab
        // order that the switch further down relies on.
        ArrayList<Fragment> fragments = new ArrayList<>(5);
        //精选
        fragments.add(MarketListFragment.newInstanceForItems(null));
        //贴纸
        fragments.add(StickerTabFragment.newInstanceByTitle(2, null));
        //滤镜
        fragments.add(MarketListFragment.newInstance(null, null, null, 1, true, false));
        //过渡
        fragments.add(MarketListFragment.newInstance(null, null, null, 5, true, false));
        //特效
        fragments.add(StickerTabFragment.newInstanceByTitle(6, null));

        viewPager.setAdapter(mAdapter);
        // Keeps the pager from saving and restoring its own view state, such as the current page,
        // when the view is recreated.
        viewPager.setSaveEnabled(false);

        tabLayout.setupWithViewPager(viewPager);
        mAdapter.setFragments(fragments);

        // 重写Tab样式
        int tabCount = tabLayout.getTabCount();
        // Tabs are styled by position, with indices 0 to 4 matching the pages in the order they
        // were added. Any other index still gets the custom layout but no text or icon.
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            assert tabAt != null;
            tabAt.setCustomView(R.layout.tab_market_type_lite);
            View customView = tabAt.getCustomView();
            assert customView != null;
            TextView tvText = customView.findViewById(R.id.tv_market_type_text);
            switch (i) {
                case 0:
                    //精选
                    tvText.setText(R.string.market_featured);
                    // The drawable goes in the top slot, so each tab shows its icon above its
                    // label.
                    tvText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shape_toolbar_featured, 0, 0);
                    break;
                case 1:
                    //贴纸
                    tvText.setText(R.string.bottom_toolbar_sticker);
                    tvText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shape_home_toolbar_sticker, 0, 0);
                    break;
                case 2:
                    //滤镜
                    tvText.setText(R.string.bottom_toolbar_filter);
                    tvText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shape_home_toolbar_filter, 0, 0);
                    break;
                case 3:
                    //转场
                    tvText.setText(R.string.edit_operation_transition);
                    tvText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shape_toolbar_transition, 0, 0);
                    break;
                case 4:
                    //特效
                    tvText.setText(R.string.bottom_toolbar_effect);
                    tvText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shape_home_toolbar_effect, 0, 0);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initData() {
        updateProIcon();
        // The icon is set once now, because the observer only reacts to later events.
        observeVipStatus();
    }

    public final void observeVipStatus() {
        // The subscription is bound to this fragment's lifecycle. The event's boolean is ignored,
        // and the state is read again from ResourceStateManager2.
        LiveEventBus.get("vip_status_changed", boolean.class)
                .observe(this, vipStatus -> updateProIcon());
    }

    public final void updateProIcon() {
        boolean vip = ResourceStateManager2.getInstance().isVip();
        // The two branches change both the image and the margins, so the crown and plain icons sit
        // at different offsets taken from dimension resources.
        if (vip) {
            mProIcon.setImageResource(R.drawable.homepage_pro_crown);
            mProIcon.updateMargins(0.0f, 0.0f, getResources().getDimension(R.dimen.lite_home_pro_icon_swipe_margin_1), 0.0f);
        } else {
            mProIcon.setImageResource(R.drawable.homepage_pro);
            mProIcon.updateMargins(0.0f, getResources().getDimension(R.dimen.lite_home_pro_icon_swipe_margin_2), getResources().getDimension(R.dimen.lite_home_pro_icon_swipe_margin_4), 0.0f);
        }
    }

    @Override
    public void onClick(View v) {
        // When ClickUtil.isFastClick reports a rapid repeat tap, the tap is dropped so the dialog
        // does not open twice.
        if (ClickUtil.isFastClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.iv_home_market_lite_title_pro) {
            SubJumpBean subJumpBean = new SubJumpBean();
            // Tags the subscribe dialog with the place it was opened from, for event tracking.
            subJumpBean.setTrackEventType("home_material_pro");
            BaseDialogFragment subscribeDialog = SubscribeDialog.newInstance(subJumpBean);
            // Refreshing when the dialog closes picks up a VIP change made inside it, even without
            // a bus event.
            subscribeDialog.setDismissListener(this::updateProIcon);
            subscribeDialog.show(getChildFragmentManager(), null);
        }
    }
}
