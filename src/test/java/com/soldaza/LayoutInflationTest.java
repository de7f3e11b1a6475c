/*
 * Inflates twelve layouts from different areas of the app through a ContextThemeWrapper carrying
 * AppTheme, with no parent. One known id is then looked up in each. A theme attribute a layout
 * needs but AppTheme lacks makes inflation throw, and a missing view fails the null check.
 */
package com.soldaza;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;
import androidx.appcompat.view.ContextThemeWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One layout of each area inflates with the app's theme, and its views are found by id. */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    /**
     * A fresh themed inflater for each layout.
     */
    private void assertInflates(int layout, int id) {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // With no parent and attach set to false, the root's own layout_ attributes are not
        // applied; only the view tree is checked.
        View root = inflater.inflate(layout, null, false);
        // findViewById searches the root and all its descendants, so the id may sit at any depth.
        assertNotNull(root.findViewById(id));
    }

    @Test
    public void aLayoutOfEachAreaInflates() {
        assertInflates(R.layout.dialog_sub_cancel_reason, R.id.rb_sub_cancel_reason_reason_5);
        assertInflates(R.layout.dialog_loading_tips, R.id.iv_close);
        assertInflates(R.layout.fragment_market_detail_filter, R.id.v_filter_market_detail_loading);
        assertInflates(R.layout.dialog_download_ad, R.id.retry_tv);
        assertInflates(R.layout.dialog_subscribe, R.id.tv_subscribe_continue);
        assertInflates(R.layout.fragment_play_base, R.id.tv_sky_replace_progress);
        assertInflates(R.layout.fragment_clip_edit, R.id.tv_end_time);
        assertInflates(R.layout.layout_bottom_hsl, R.id.layout_magenta);
        assertInflates(R.layout.dialog_sticker_bottom, R.id.check_apply_all);
        assertInflates(R.layout.layout_camera_bottom_beauty, R.id.tab_layout);
        assertInflates(R.layout.fragment_home_edit_lite, R.id.home_vip);
        assertInflates(R.layout.dialog_export_confirm, R.id.fl_exportsettings_2k);
    }
}
