package com.soldaza.phone.ui.templates.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.business.api.gxcloud.GXCloudHost;
import com.soldaza.phone.ui.resource.AddResourceActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.market6.MarketItemViewHolder;
import app.market6.MarketListFragment;
import gxcloud.GXCloudServer;

/**
 * J17: the home's template carousel loads a template group from the GX cloud; a tap on its template
 * opens the template detail, and "use" opens the media picker for that template.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplatesDetailActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GXCloudServer server;

    @Before
    public void startGxCloud() throws Exception {
        File data = folder.getRoot();
        write(data, "common/v1/country.json", "\"US\"");
        write(data, "template/v1/designers.json", "{\"designerList\":[]}");
        write(data, "template/v1/groups.json", "{\"groupList\":[{\"id\":4711,\"groupName\":\"travel\",\"priority\":1,"
                + "\"resourceList\":[{\"resId\":94711,\"resTypeId\":1,\"resName\":\"trip\",\"resShowName\":\"{\\\"en\\\":\\\"Trip\\\"}\","
                + "\"version\":\"1\",\"packageUrl\":\"{base}files/94711.zip\",\"v1PreviewUrl\":\"{base}files/94711.png\","
                + "\"videoPreviewUrl\":\"{base}files/94711.mp4\",\"chargeLevel\":0}]}]}");
        server = new GXCloudServer(data);
        server.start();
        System.setProperty(GXCloudHost.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void stopGxCloud() {
        System.clearProperty(GXCloudHost.BASE_URL_PROPERTY);
        server.stop();
    }

    private static void write(File dir, String path, String text) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static MarketListFragment findPage(FragmentManager manager, String slug) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof MarketListFragment && f.getArguments() != null
                    && slug.equals(f.getArguments().getString("key_category_slug"))) {
                return (MarketListFragment) f;
            }
            MarketListFragment inner = findPage(f.getChildFragmentManager(), slug);
            if (inner != null) return inner;
        }
        return null;
    }

    private static Button findButton(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void carouselTemplateOpensItsDetailAndUseOpensThePickerForIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        FragmentActivity home = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        MarketListFragment page = null;
        RecyclerView.ViewHolder holder = null;
        for (int i = 0; i < 200 && holder == null; i++) {
            ShadowLooper.idleMainLooper();
            page = findPage(home.getSupportFragmentManager(), "4711");
            if (page != null && page.getView() != null) {
                RecyclerView list = page.getView().findViewById(R.id.rv_sticker_content);
                list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 720, 1280);
                holder = list.findViewHolderForAdapterPosition(0);
            }
            if (holder == null) Thread.sleep(50);
        }
        assertNotNull("the carousel shows the GX group's template", holder);

        ((MarketItemViewHolder) holder).openItem();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplatesDetailActivity.class.getName(), detail.getComponent().getClassName());
        TemplatesDetailActivity activity = Robolectric.buildActivity(TemplatesDetailActivity.class, detail).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("94711", activity.getCurrentTemplate().getId());

        findButton(activity.getWindow().getDecorView()).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddResourceActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("94711", pick.getStringExtra(AddResourceActivity.EXTRA_TEMPLATE_ID));
    }
}
