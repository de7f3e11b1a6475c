package com.soldaza.phone.ui.edit.alvara;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.soldaza.R;
import com.soldaza.phone.business.api.gxcloud.bean.GXAlvaRaListDetailBean;
import com.soldaza.phone.ui.aiface.NoticeDialog;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.alvara.presenter.AlvaRaPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import app.alvara.ui.AlvaRaAdapter;
import app.dialog.BaseBottomDialog2;
import app.editing.alvara.AlvaRaCloudGateway;
import app.editing.alvara.AlvaRaCloudJob;
import app.editing.alvara.ClipReplacer;
import app.log.LogDispatcher;
import app.media3.EditorManager;
import app.util6.ToastUtils;
import utils.PreferenceUtils;

/**
 * The AI style ("picture play", menu 2023) panel of a picture clip: lists the cloud's styles; a
 * chosen style, once the AI notice was shown and agreed to, sends the clip's picture to the cloud
 * (AlvaRaCloudJob) and puts the styled picture on the timeline in the clip's place.
 */
public class AlvaRaPanel extends BaseBottomDialog2 {
    private static final String TAG = "AlvaRaPanel";
    /** Written once the user agreed to the AI notice (NoticeDialog's own flag only says it was shown). */
    public static final String NOTICE_AGREED_KEY = "alvara_notice_agreed";

    public AlvaRaAdapter adapter;
    public AlvaRaPresenter presenter;
    public AlvaRaCloudGateway gateway;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bottom_picture_play;
    }

    @Override
    public void initViews(View view) {
        presenter = new AlvaRaPresenter();
        if (getCurrentClip() instanceof MediaClip) {
            presenter.source = sourceOf((MediaClip) getCurrentClip());
        }
        gateway = new AlvaRaCloudGateway();
        presenter.setPresenter(gateway);
        adapter = new AlvaRaAdapter(requireContext());
        adapter.setPresenter(presenter);
        adapter.setSelectListener((position, bean) -> onStyleSelected(bean));
        if (getCurrentClip() instanceof MediaClip) {
            // "none" is marked while the clip shows its own picture, else the style whose result it shows.
            MediaClip shown = (MediaClip) getCurrentClip();
            adapter.setDefaultPath(isStyled(shown) ? presenter.source : shown.getPath());
            adapter.setSelectedPath(shown.getPath());
        }
        adapter.setData(new ArrayList<>());
        RecyclerView list = view.findViewById(R.id.rv_picture_play);
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        gateway.queryAlvaRaList(null, new AlvaRaCloudJob.AlvaRaCallbackAdapter() {
            @Override
            public void onListResult(boolean success, ArrayList<GXAlvaRaListDetailBean>[] byEngine) {
                if (!success || byEngine == null || !isAdded()) {
                    return;
                }
                ArrayList<GXAlvaRaListDetailBean> styles = new ArrayList<>();
                for (ArrayList<GXAlvaRaListDetailBean> engine : byEngine) {
                    if (engine != null) {
                        styles.addAll(engine);
                    }
                }
                adapter.setData(styles);
            }
        });
    }

    /** A style was tapped (null: "none", the clip's own picture). */
    public void onStyleSelected(GXAlvaRaListDetailBean bean) {
        if (!(getCurrentClip() instanceof MediaClip)) {
            return;
        }
        if (bean == null) {
            if (getClip() instanceof MediaClip) {
                MediaClip opened = (MediaClip) getClip();
                // A panel opened on a styled clip gives back the picture that clip was styled from.
                int mid = isStyled(opened) && !sourceOf(opened).equals(opened.getPath())
                        ? ClipReplacer.INSTANCE.revertClipToOrigin(opened, (MediaClip) getCurrentClip())
                        : ClipReplacer.INSTANCE.replaceClipMid(opened, (MediaClip) getCurrentClip());
                onReplaced(EditorManager.getEditManager().getClipById(mid));
                adapter.selectByPath(adapter.defaultPath);
            }
            return;
        }
        afterNotice(getChildFragmentManager(), () -> applyStyle(bean));
    }

    /**
     * Runs agreed once the AI notice is agreed to (also for the AI face templates): at once when it
     * was before, else after the notice (NoticeDialog, tag "ai_notice") shown on manager.
     */
    public static void afterNotice(FragmentManager manager, Runnable agreed) {
        if (PreferenceUtils.getBoolean(NOTICE_AGREED_KEY, false)) {
            agreed.run();
            return;
        }
        NoticeDialog notice = NoticeDialog.newInstance();
        notice.setListener(agree -> {
            if (agree) {
                PreferenceUtils.putBoolean(NOTICE_AGREED_KEY, true);
                agreed.run();
            }
        });
        notice.show(manager, "ai_notice");
    }

    /** Closed without applying: the clip the panel opened on goes back in place of the one shown now. */
    @Override
    public void onRestoreClip() {
        if (getClip() instanceof MediaClip && getCurrentClip() instanceof MediaClip && getCurrentClip().getMid() != getClip().getMid()) {
            int mid = ClipReplacer.INSTANCE.replaceClipMid((MediaClip) getClip(), (MediaClip) getCurrentClip());
            onReplaced(EditorManager.getEditManager().getClipById(mid));
        }
    }

    /** The styled picture kept on the device, else the cloud's: upload, style, download. */
    public void applyStyle(GXAlvaRaListDetailBean bean) {
        MediaClip target = (MediaClip) getCurrentClip();
        String source = sourceOf(target);
        presenter.source = source;
        String local = presenter.getLocalPath(bean);
        if (local != null) {
            replaceWith(local, target, bean);
            return;
        }
        File result = presenter.getResultFile(bean);
        gateway.uploadPicture(source, new AlvaRaCloudJob.AlvaRaCallbackAdapter() {
            @Override
            public void onUploadResult(boolean success, String url, Integer errCode) {
                if (!success) {
                    onFailed();
                    return;
                }
                gateway.queryStyleResult(url, bean, new AlvaRaCloudJob.AlvaRaCallbackAdapter() {
                    @Override
                    public void onStyleResult(boolean success, String styleUrl, Integer errCode) {
                        if (!success) {
                            onFailed();
                            return;
                        }
                        download(styleUrl, result, target, bean);
                    }
                });
            }
        });
    }

    /** The clip's own picture (a styled clip keeps it as its original). */
    private static String sourceOf(MediaClip clip) {
        return clip.getOrgPath() != null && new File(clip.getOrgPath()).exists() ? clip.getOrgPath() : clip.getPath();
    }

    /** Whether the clip shows a style's result (kept in the results folder). */
    private static boolean isStyled(MediaClip clip) {
        return clip.getPath() != null && AlvaRaPresenter.getResultDir().equals(new File(clip.getPath()).getParentFile());
    }

    private void download(String url, File file, MediaClip target, GXAlvaRaListDetailBean bean) {
        new Thread(() -> {
            boolean done = false;
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                done = true;
            } catch (Exception e) {
                LogDispatcher.error(TAG, "download(), " + e.getMessage());
            }
            boolean ok = done;
            View view = getView();
            if (view != null) {
                view.post(() -> {
                    if (ok) {
                        replaceWith(file.getAbsolutePath(), target, bean);
                    } else {
                        onFailed();
                    }
                });
            }
        }, "alvara-download").start();
    }

    public void replaceWith(String path, MediaClip target, GXAlvaRaListDetailBean bean) {
        if (!isAdded()) {
            return;
        }
        Clip<?> styled = ClipReplacer.INSTANCE.cloneClipWithPath(path, target);
        if (styled == null) {
            onFailed();
            return;
        }
        // The list finds the style's row by its result, which the row may not know yet.
        bean.setLocPath(path);
        adapter.selectByPath(path);
        setPendingText(getString(R.string.bottom_clip_picture_play));
        onReplaced(styled);
    }

    private void onReplaced(Clip<?> clip) {
        if (clip != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onNewClip(clip);
        }
    }

    private void onFailed() {
        if (isAdded()) {
            ToastUtils.showToast(getContext(), R.string.gx_common_network_error);
        }
    }
}
