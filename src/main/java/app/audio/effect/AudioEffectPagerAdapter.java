/*
 * Maps a list of ResourceListItem sections to ViewPager2 pages and to custom tab views. Each
 * section picks its page by one rule: a market bean gives a market page, a template resource gives
 * a page keyed by onlyKey with a pro flag equal to not free, and anything else gives a page by
 * onlyKey. setSections replaces the list and applies the same rule to set the arguments of the
 * current page. Page ids are plain positions.
 */
package app.audio.effect;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.soldaza.R;
import com.soldaza.phone.business.market.bean.MarketCommonBean;

import audiobase.BaseAudioPagerAdapter;
import app.ui.base2.FragmentHolder;
import app.user.ResourceStateManager2;
import util.ScreenUtils;

import java.util.ArrayList;

public class AudioEffectPagerAdapter extends BaseAudioPagerAdapter {
    /**
     * Never null after setSections, which swaps null for an empty list.
     */
    public ArrayList<ResourceListItem> sections = new ArrayList<>();

    public AudioEffectPagerAdapter(Fragment fragment, ViewPager2 pager) {
        super(fragment, pager);
    }

    public View getTabView(int position) {
        // Out of range or null sections return null, and configureTab passes that null to
        // setCustomView.
        if (position < 0 || position >= this.sections.size()) {
            return null;
        }
        ResourceListItem section = this.sections.get(position);
        if (section == null) {
            return null;
        }
        View customView =
                LayoutInflater.from(this.context).inflate(R.layout.tab_bottom_sound_effect, null);
        ImageView iconPro = customView.findViewById(R.id.iv_pro);
        TextView textView = customView.findViewById(R.id.tv_tab_bottom_sound_effect_title);
        textView.setText(section.getName());
        // Free sections hide the badge; others get it at 18 dp converted to pixels.
        if (section.isFree()) {
            iconPro.setVisibility(View.GONE);
        } else {
            ResourceStateManager2.getInstance().applySingleBadge(iconPro, false, false,
                    ScreenUtils.dp2px(this.context, 18));
        }
        return customView;
    }

    public void setSections(ArrayList<ResourceListItem> sections) {
        this.sections = sections == null ? new ArrayList<>() : sections;
        int position = this.getCurrentPosition();
        // Example: current position 2 with only two sections clears the current args.
        if (position < 0 || position >= this.sections.size()) {
            this.setCurrentArgs(null);
            return;
        }

        ResourceListItem item = this.sections.get(position);
        if (item.getMarketBean() != null) {
            // Mirrors the three-way choice in createPage.
            this.setCurrentArgs(new AudioEffectFragment.AudioEffectArgs(item.getMarketBean(), null, null, false));
        } else if (item.getTemplateRes() != null) {
            this.setCurrentArgs(new AudioEffectFragment.AudioEffectArgs(null, null,
                    item.getOnlyKey(), !item.isFree()));
        } else {
            this.setCurrentArgs(new AudioEffectFragment.AudioEffectArgs(null, item.getOnlyKey(),
                    null, false));
        }
    }

    @Override
    public int getItemCount() {
        return this.sections.size();
    }

    @Override
    public FragmentHolder createPage(int position) {
        if (position < 0 || position >= this.sections.size()) {
            // Out-of-range positions yield no page.
            return null;
        }

        MarketCommonBean bean = this.sections.get(position).getMarketBean();
        if (bean != null) {
            return AudioEffectFragment.newInstance(bean);
        } else {
            ResourceListItem item = this.sections.get(position);
            if (item.getTemplateRes() != null) {
                return AudioEffectFragment.newInstanceInTemplate(item.getOnlyKey(), !item.isFree());
            } else {
                return AudioEffectFragment.newInstanceByKey(this.sections.get(position).getOnlyKey());
            }
        }
    }

    @Override
    public long getPageId(int position) {
        // Id i always means page index i, whatever section sits there now.
        return position;
    }
}
