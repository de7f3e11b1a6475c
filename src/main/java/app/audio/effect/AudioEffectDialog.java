/*
 * Shows a bottom dialog with a tab strip over a ViewPager2 of sound-effect sections. Once the view
 * exists, initContentView looks up both widgets and initData wires the pager adapter and a
 * TabLayoutMediator, then requests the section list asynchronously and feeds each result to
 * setSections. The dialog observes the "hide_audio_music_dialog" bus key, which
 * AudioEffectMusicPresenter posts after inserting an effect, to reset the title and report
 * completion to the callback. Stopping releases the shared audio player, and destroying detaches
 * the mediator and nulls it, which also makes any later section result be ignored.
 */
package app.audio.effect;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.soldaza.R;
import com.soldaza.phone.ui.view.CustomTabLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.BaseBottomDialog2;
import app.audio2.AudioPlayerManager;
import app.sticker3.ResourceUtils;

public class AudioEffectDialog extends BaseBottomDialog2 {
    public CustomTabLayout tabLayout;
    public ViewPager2 pager;
    public AudioEffectPagerAdapter pagerAdapter;
    public TabLayoutMediator tabMediator;

    public AudioEffectDialog() {}

    public AudioEffectDialog(List<Integer> heightList, List<Integer> modeList) {
        super(heightList, modeList);
    }

    /**
     * Builds the dialog with one-entry height and mode lists handed to the base dialog
     * constructor.
     */
    public static AudioEffectDialog createDefault() {
        List<Integer> heightList = Arrays.asList(new Integer[]{1});
        List<Integer> modeList = Arrays.asList(new Integer[]{4});
        return new AudioEffectDialog(heightList, modeList);
    }

    @Override
    public void onViewCreated(View containerView) {
        // Must run before initData, which reads pager and tabLayout straight away and would fail
        // on nulls otherwise.
        initContentView(containerView);
        initData();
    }

    public final void initData() {
        this.pagerAdapter = new AudioEffectPagerAdapter(this, this.pager);
        // ViewPager2's default offscreen limit builds pages lazily.
        this.pager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        this.pager.setAdapter(this.pagerAdapter);
        // The adapter is set before attach so the mediator can read the page count; each tab then
        // gets its custom view from configureTab.
        this.tabMediator = new TabLayoutMediator(this.tabLayout, this.pager, (tab, position) -> AudioEffectDialog.this.configureTab(tab, position));
        this.tabMediator.attach();

        // Results can arrive with fromCache true or false, and setSections treats the two
        // differently.
        ResourceLoadJob.requestSoundLists(new ResourceLoadJob.ResourceLoadCallbackAdapter() {
            @Override
            public void onGroupsLoaded(ArrayList<ResourceListItem> sections, boolean fromCache) {
                AudioEffectDialog.this.setSections(sections, fromCache);
            }
        });

        // Observed with the dialog as lifecycle owner, so the observer goes away with the dialog;
        // the posted value itself is ignored.
        LiveEventBus.get("hide_audio_music_dialog", null).observe(this, o -> {
            AudioEffectDialog.this.onDialogFinished(o);
        });
    }

    private void onDialogFinished(Object data) {
        setTitle(ResourceUtils.getString(R.string.bottom_audio_effect));
        if (getCallback() != null) {
            getCallback().onComplete();
        }
    }

    public final void setSections(ArrayList<ResourceListItem> sections, boolean fromCache) {
        // A null mediator means onDestroyDialog already ran (or initData never did), so a late
        // result is dropped.
        if (tabMediator == null) {
            return;
        }
        // An empty network result is dropped and whatever is shown stays; an empty or null cached
        // result passes on and empties the adapter.
        if (CollectionUtils.isEmpty(sections) && !fromCache) {
            return;
        }

        this.pagerAdapter.setSections(sections);
        // Open the second tab when the old built-in sound effects come first
        if (!fromCache && "internal_sound_effect_old".equals(sections.get(0).getOnlyKey())) {
            // Reached only for network results, which are non-empty after the check above, so
            // get(0) has an element; index 1 is the tab after that first section.
            this.pager.setCurrentItem(1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the shared player singleton so a preview started in the dialog does not outlive
        // it.
        AudioPlayerManager.getInstance().release();
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        View customView = this.pagerAdapter.getTabView(position);
        tab.setCustomView(customView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_audio_bottom;
    }

    public final void initContentView(View containerView) {
        this.tabLayout = containerView.findViewById(R.id.ctl_audio_effect_tab_layout);
        this.pager = containerView.findViewById(R.id.ctl_audio_effect_vp2);
    }

    @Override
    public void onDestroyDialog() {
        super.onDestroyDialog();
        // After nulling, setSections returns early for any result that still arrives.
        if (this.tabMediator != null) {
            this.tabMediator.detach();
        }
        this.tabMediator = null;
    }
}
