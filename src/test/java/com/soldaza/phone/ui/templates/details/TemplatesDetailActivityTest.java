package com.soldaza.phone.ui.templates.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cydalin.mid.project.Project;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.template.TemplateEditActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.soldaza.phone.business.api.gxcloud.GXCloudHost;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.aiface.AiFaceManager;
import com.soldaza.phone.ui.aiface.NoticeDialog;
import com.soldaza.phone.ui.homepage.ShareActivity;
import com.cydelor.ai.galriza.GalriZaTask;
import aiserver.AiServiceStub;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.config.StoragePaths;
import app.market6.MarketItemViewHolder;
import app.media3.EditorManager;
import app.util2.LocalProjectManager;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import app.market6.MarketListFragment;
import gxcloud.GXCloudServer;

/**
 * The home's template carousel loads a template group from the GX cloud; a tap on its template
 * opens the template detail, "use" opens the media picker for that template, which installs the
 * template's package; the picked photo fills its slot in a new project that opens in the template
 * editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplatesDetailActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GXCloudServer server;

    @Before
    public void startGxCloud() throws Exception {
        server = startGxCloud(folder.getRoot(), 4711, 94711);
    }

    @After
    public void stopGxCloud() {
        System.clearProperty(GXCloudHost.BASE_URL_PROPERTY);
        server.stop();
    }

    /**
     * The GX cloud stand-in on this machine, serving one template group with one template (each
     * test its own ids: an installed package and a loaded group stay for the rest of the run).
     */
    public static GXCloudServer startGxCloud(File data, int groupId, int resId) throws Exception {
        write(data, "common/v1/country.json", "\"US\"");
        write(data, "template/v1/designers.json", "{\"designerList\":[]}");
        writeGroup(data, groupId, resId, "");
        GXCloudServer server = new GXCloudServer(data);
        server.start();
        System.setProperty(GXCloudHost.BASE_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    /** The one group served: groupId, of the template resId (with these more fields, e.g. its extra). */
    static void writeGroup(File data, int groupId, int resId, String more) throws Exception {
        write(data, "template/v1/groups.json", "{\"groupList\":[{\"id\":" + groupId + ",\"groupName\":\"travel\",\"priority\":1,"
                + "\"resourceList\":[{\"resId\":" + resId + ",\"resTypeId\":1,\"resName\":\"trip\",\"resShowName\":\"{\\\"en\\\":\\\"Trip\\\"}\","
                + "\"version\":\"1\",\"packageUrl\":\"{base}files/" + resId + ".7z\",\"v1PreviewUrl\":\"{base}files/" + resId + ".png\","
                + "\"videoPreviewUrl\":\"{base}files/" + resId + ".mp4\",\"chargeLevel\":0" + more + "}]}]}");
    }

    public static void write(File dir, String path, String text) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The template package the cloud serves: a project of one photo slot made in the editor (its
     * .project carries the template mode it was made in), packed (7z) as
     * &lt;only key&gt;/&lt;folder&gt;/&lt;folder&gt;.project and .nledata.
     */
    public static void writeTemplatePackage(File data, int resId, int templateMode) throws Exception {
        EditorTestSupport.openOn(EditorTestSupport.photo("tpl-slot", Color.BLUE));
        Project project = LocalProjectManager.getInstance().getCurrentProject();
        project.setTemplateMode(templateMode);
        project.setDataSource(EditorManager.getEditManager().currentDataSource());
        LocalProjectManager.getInstance().saveCurrentProject();
        File saved = new File(StoragePaths.getProjectPath(), project.getProjectId());
        File archive = new File(data, "files/" + resId + ".7z");
        archive.getParentFile().mkdirs();
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            for (File f : saved.listFiles()) {
                String ext = f.getName().substring(f.getName().lastIndexOf('.'));
                if (!ext.equals(".project") && !ext.equals(".nledata")) continue;
                SevenZArchiveEntry entry = out.createArchiveEntry(f, resId + "/trip/trip" + ext);
                out.putArchiveEntry(entry);
                out.write(Files.readAllBytes(f.toPath()));
                out.closeArchiveEntry();
            }
        }
        LocalProjectManager.deleteProject(project);
    }

    /** The next activity started of the given class (other starts queued by this run are passed over). */
    public static Intent nextStarted(Activity from, Class<?> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    public static MarketListFragment findPage(FragmentManager manager, String slug) {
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

    public static Button findButton(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    /**
     * From the launcher: the carousel's template (resId, in group groupId), its detail's "use" button and the picker,
     * where the picked media is imported into the installed template; gives the picker, which
     * then opens the template's editor.
     */
    public static AddResourceActivity useCarouselTemplate(int groupId, int resId, MediaResourceInfo picked) throws Exception {
        TemplatesDetailActivity activity = openCarouselTemplate(groupId, resId);
        findButton(activity.getWindow().getDecorView()).performClick();
        Intent pick = nextStarted(activity, AddResourceActivity.class);
        assertEquals(String.valueOf(resId), pick.getStringExtra(AddResourceActivity.EXTRA_TEMPLATE_ID));

        // The picker downloads and installs the template's package and reads its slot.
        AddResourceActivity picker = Robolectric.buildActivity(AddResourceActivity.class, pick).setup().get();
        for (int i = 0; i < 200 && picker.templateClips == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull("the template's slots are read from its installed package", picker.templateClips);
        picker.mediaList.add(picked);
        picker.onItemClick(picker.mediaList.size() - 1);
        picker.importButton.performClick();
        return picker;
    }

    /** From the launcher: the carousel's template (resId, in group groupId) tapped; gives its detail. */
    @SuppressWarnings("unchecked")
    public static TemplatesDetailActivity openCarouselTemplate(int groupId, int resId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        FragmentActivity home = (FragmentActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        MarketListFragment page = null;
        RecyclerView.ViewHolder holder = null;
        for (int i = 0; i < 200 && holder == null; i++) {
            ShadowLooper.idleMainLooper();
            page = findPage(home.getSupportFragmentManager(), String.valueOf(groupId));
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
        Intent detail = nextStarted(home, TemplatesDetailActivity.class);
        TemplatesDetailActivity activity = Robolectric.buildActivity(TemplatesDetailActivity.class, detail).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(String.valueOf(resId), activity.getCurrentTemplate().getId());
        // The template's cover lies on its card, on screen (it was laid below the 640 dp card).
        ViewPager2 pager = activity.findViewById(R.id.vp_template_detail);
        View shown = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
        assertTrue("the template's cover is on screen", shown.findViewById(R.id.iv_temp_cover).getGlobalVisibleRect(new Rect()));
        return activity;
    }

    @Test
    public void carouselTemplateFilledWithAPickedPhotoOpensInTheTemplateEditor() throws Exception {
        // Made in the plain editor (its mode 13).
        writeTemplatePackage(folder.getRoot(), 94711, 13);
        MediaResourceInfo picked = EditorTestSupport.photo("picked", Color.RED);
        AddResourceActivity picker = useCarouselTemplate(4711, 94711, picked);
        Intent edit = nextStarted(picker, TemplateEditActivity.class);
        TemplateEditActivity editor = Robolectric.buildActivity(TemplateEditActivity.class, edit).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(picked.path, EditorManager.getEditManager().getClipById(editor.slots.get(0).getMid()).getPath());
        LocalProjectManager.deleteProject(LocalProjectManager.getInstance().getCurrentProject());
    }

    /**
     * An AI face template (category 103, template mode 6): "use" asks the AI notice, then a
     * photo; the photo goes with the template's project, model and template ids to the AI face
     * service, whose result opens in the share screen.
     */
    @Test
    public void aiFaceTemplateSendsThePickedPhotoToTheAiServiceAndSharesItsResult() throws Exception {
        writeGroup(folder.getRoot(), 4713, 94713, ",\"extra\":{\"category\":103,\"projectId\":\"p7\",\"modelId\":\"m7\",\"templateId\":\"t7\"}");
        TemplatesDetailActivity detail = openCarouselTemplate(4713, 94713);
        // The AI face service sits on the GX host: from here on that is the AI service stand-in.
        AiServiceStub service = AiServiceStub.start();
        System.setProperty(GXCloudHost.BASE_URL_PROPERTY, service.getUrl());
        try {
            findButton(detail.getWindow().getDecorView()).performClick();
            ShadowLooper.idleMainLooper();
            NoticeDialog notice = (NoticeDialog) detail.getSupportFragmentManager().findFragmentByTag("ai_notice");
            TextView agree = notice.getView().findViewById(R.id.tv_gxaiface_notice_agree);
            assertEquals("Agree", agree.getText().toString());
            agree.performClick();
            ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
            AddResourceActivity picker = Robolectric.buildActivity(AddResourceActivity.class, pick.intent).setup().get();
            picker.mediaList.add(EditorTestSupport.photo("face", Color.rgb(230, 180, 150)));
            picker.onItemClick(picker.mediaList.size() - 1);
            shadowOf(detail).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

            String result = nextStarted(detail, ShareActivity.class).getStringExtra(ShareActivity.EXTRA_EXPORT_PATH);
            assertTrue(result, new File(result).length() > 0);
            assertTrue(service.requests.toString(), service.requests.contains("/style/v1/videoFaceFusion"));
            GalriZaTask task = AiFaceManager.getInstance().fusionTask;
            assertEquals("p7 m7 t7", task.projectId + " " + task.modelId + " " + task.templateId);
        } finally {
            service.stop();
        }
    }
}
