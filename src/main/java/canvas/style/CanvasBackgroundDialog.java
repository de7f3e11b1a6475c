package canvas.style;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;

import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.resourcedata.ResourceDataAdapter;
import com.soldaza.phone.ui.resource.AddResourceActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.ad.dialog.DownloadAdDialog;
import app.data.observable.TrackedLiveData;
import app.dialog.BaseBottomDialog2;
import app.download.item.ResourceItemData;
import app.download.item.SelectParams;
import app.ui.base2.AppContext;
import download.FileDownloader;

/**
 * The canvas background panel (menu "background"): the colour list puts a plain colour behind the
 * video, the blur list a blurred copy of it, the style list the user's own picture (row 0, the album
 * entry) or a downloaded one (from the market cloud), each on the project's canvas.
 */
public class CanvasBackgroundDialog extends BaseBottomDialog2 implements CanvasStyleCloudJob.CloudJobListener {

    public CanvasBackgroundAdapter backgroundAdapter;
    public CanvasBlurAdapter blurAdapter;
    public CanvasStyleAdapter styleAdapter;

    public CanvasBackgroundDialog() {
        super(Arrays.asList(9999), Arrays.asList(-1));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bottom_canvas_background_dialog;
    }

    @Override
    public void initContentView(View view) {
        RecyclerView backgroundList = view.findViewById(R.id.rv_canvas_background);
        backgroundList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        backgroundAdapter = new CanvasBackgroundAdapter();
        backgroundList.setAdapter(backgroundAdapter);

        RecyclerView blurList = view.findViewById(R.id.rv_canvas_blur);
        blurList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        blurAdapter = new CanvasBlurAdapter();
        // A colour picked clears the blur mark, a blur picked clears the colour mark.
        backgroundAdapter.setListener(() -> {
            blurAdapter.selectedIndex = -1;
            blurAdapter.notifyDataSetChanged();
        });
        blurAdapter.setListener(level -> {
            CanvasHelper.setBlurBackground(level.getValue());
            backgroundAdapter.selectedPosition = -1;
            backgroundAdapter.notifyDataSetChanged();
        });
        Integer mode = CanvasHelper.getBackgroundMode();
        if (mode != null && mode == 1 && blurAdapter.getLevelValues().contains((int) CanvasHelper.getBlur())) {
            blurAdapter.selectByValue((int) CanvasHelper.getBlur());
        }
        blurList.setAdapter(blurAdapter);

        RecyclerView styleList = view.findViewById(R.id.rv_canvas_style);
        styleList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        styleAdapter = new CanvasStyleAdapter(new TrackedLiveData<>(), new TrackedLiveData<>(), getViewLifecycleOwner());
        // The album entry opens the picker for one picture (onActivityResult); a style tapped asks
        // the cloud for its picture's download address (onUrlLoaded).
        styleAdapter.setOnItemActionListener(new ResourceDataAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(ResourceItemData item, int position, Object preSelectId) {
            }

            @Override
            public void onItemChildClick(ResourceItemData item, int position, Object preSelectId) {
                if (position == 0) {
                    AddResourceActivity.startForImage(CanvasBackgroundDialog.this);
                    return;
                }
                markStyle(item);
                CanvasStyleCloudJob.Companion.launchDownload(CanvasBackgroundDialog.this, null, item.getResId(), item.getOnlyKey());
            }
        });
        // The album entry's delete takes its picture off the entry, and its mark when it is the marked row.
        styleAdapter.setStyleListener(new CanvasStyleAdapter.StyleListener() {
            @Override
            public void onStyleSelected(ResourceItemData item) {
                styleAdapter.updateFirstPicture("");
                SelectParams<String> marked = styleAdapter.selectItemData.getValue();
                if (marked != null && item.getItemOnlyKey().equals(marked.itemOnlyKey)) {
                    styleAdapter.selectItemData.setValue(null);
                }
            }

            @Override
            public void onProgress(float ratio, DownloadAdDialog.DownloadListenerAdapter listener) {
                if (ratio >= 1 && listener != null) {
                    listener.onDismissed();
                }
            }
        });
        styleList.setAdapter(styleAdapter);
        CanvasStyleCloudJob.Companion.launchList(this);
    }

    @Override
    public void onListLoaded(boolean result, ArrayList<ResourceItemData> list) {
        ResourceItemData album = new ResourceItemData();
        album.setOnlyKey("albumItem");
        album.setMarketCommonBean(new MarketCommonBean());
        ArrayList<ResourceItemData> items = new ArrayList<>();
        items.add(album);
        if (result) {
            items.addAll(list);
        }
        styleAdapter.updateItems(items);
    }

    /** The picture picked for the album entry goes on it and behind the video. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AddResourceActivity.REQUEST_PICK && resultCode == AddResourceActivity.RESULT_PICKED && data != null) {
            String path = data.getStringExtra(AddResourceActivity.RESULT_PATH);
            styleAdapter.updateFirstPicture(path);
            CanvasHelper.setImageBackground(path, false);
            markStyle(styleAdapter.dataList.get(0));
        }
    }

    /** Marks the row of the picked style. */
    private void markStyle(ResourceItemData item) {
        SelectParams<String> params = new SelectParams<>();
        params.itemOnlyKey = item.getItemOnlyKey();
        params.groupOnlyKey = item.getMarketCommonBean().getId();
        styleAdapter.selectItemData.setValue(params);
    }

    /** The picked style's picture is downloaded into the cache, then put behind the video. */
    @Override
    public void onUrlLoaded(String url, String tag) {
        if (url == null) {
            return;
        }
        File file = new File(AppContext.getInstance().getApplicationContext().getCacheDir(), url.substring(url.lastIndexOf('/') + 1));
        AppContext.getInstance().getExecutor().execute(() -> {
            if (FileDownloader.download(url, file, false, null)) {
                new Handler(Looper.getMainLooper()).post(() -> CanvasHelper.setImageBackground(file.getPath(), false));
            }
        });
    }
}
