/*
 * Feeds a RecyclerView with picture-play style entries and always reserves row 0 for a synthetic
 * "none" entry, which setData inserts ahead of the supplied list. Selection is tracked by local
 * path. During binding, selectedPath is compared with each entry's local path, which is refreshed
 * from the presenter, or with defaultPath for the none entry. Drawing a match writes
 * selectedPosition. Tapping an unselected entry reports it to selectListener, tapping the edit
 * icon of the selected entry reports to clickListener, and the none entry reports a null item.
 * selectByPath and refreshSelection move the highlight from code by invalidating the old and new
 * rows.
 */
package app.alvara.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.soldaza.R;
import com.soldaza.phone.business.api.gxcloud.bean.GXAlvaRaListDetailBean;
import com.soldaza.phone.ui.edit.alvara.presenter.AlvaRaPresenter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.sticker3.ResourceUtils;
import util.ScreenUtils;

import app.filter.RoundedCornersTransformation;

import app.util2.ValueCallback;

import glide.GlideHelper;

import app.user.ResourceStateManager2;

import java.util.ArrayList;

/**
 * Adapter for picture play style list with selection and click callbacks.
 */
public final class AlvaRaAdapter extends RecyclerView.Adapter<AlvaRaAdapter.PictureViewHolder> {
    public Context context;
    /**
     * After setData, index 0 always holds the empty placeholder, so real entries start at index 1
     * and getItemCount includes the placeholder.
     */
    public final ArrayList<GXAlvaRaListDetailBean> items = new ArrayList();
    public String defaultPath;
    /**
     * Stays -1 until a row matching selectedPath is bound or a selection method sets it. Click
     * handling reads it to ignore taps on the row that is already selected.
     */
    public int selectedPosition = -1;
    /**
     * A value equal to defaultPath means the none entry is the current choice.
     */
    public String selectedPath;
    public AlvaRaPresenter presenter;
    public ValueCallback<GXAlvaRaListDetailBean> selectListener;
    public OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(GXAlvaRaListDetailBean item);
    }

    public AlvaRaAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 设置默认picture_play样式LocalPath
     */
    public final void setDefaultPath(String defaultPath) {
        this.defaultPath = defaultPath;
    }

    public final void setSelectedPath(String selectedAlvaRaPath) {
        this.selectedPath = selectedAlvaRaPath;
    }

    public final void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
    }

    /**
     * 更新picture_play列表
     */
    public final void setData(ArrayList<GXAlvaRaListDetailBean> list) {
        // Clearing first stops placeholders from piling up across calls. For example, a 3-entry
        // list gives 4 rows, with the placeholder at 0.
        this.items.clear();
        // 第0项为"无"选项占位
        this.items.add(0, new GXAlvaRaListDetailBean("", "", "", "", "", false, ""));
        this.items.addAll(list);
        // A full rebind recomputes selectedPosition from selectedPath as rows are drawn.
        notifyDataSetChanged();
    }

    /**
     * 设置用户选择回调
     */
    public final void setSelectListener(ValueCallback<GXAlvaRaListDetailBean> listener) {
        this.selectListener = listener;
    }

    /**
     * 设置用户点击回调(二次编辑或其他操作)
     */
    public final void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public final void setPresenter(AlvaRaPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 清空Presenter和监听器
     */
    public final void clearListeners() {
        // The click handlers read these fields when a click happens rather than capturing them, so
        // clearing them here silences rows that are already bound.
        this.presenter = null;
        this.selectListener = null;
        this.clickListener = null;
    }

    @Override
    public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_picture_play, parent, false);
        return new PictureViewHolder(view);
    }

    /**
     * 更新图片选框(激活选中状态)
     */
    public final void refreshSelection(int position) {
        // Invalidates both the new row and the previously selected row so the highlight moves. It
        // does not update selectedPosition itself, so callers assign it afterwards, as
        // selectByPath does.
        if (position != this.selectedPosition) {
            notifyItemChanged(position);
            notifyItemChanged(this.selectedPosition);
        }
    }

    @Override
    public void onBindViewHolder(PictureViewHolder holder, @SuppressLint({"RecyclerView"}) final int position) {
        if (position == 0) {
            bindNoneItem(holder, position);
            return;
        }
        Object obj = this.items.get(position);
        final GXAlvaRaListDetailBean resource = (GXAlvaRaListDetailBean) obj;
        // Holders are recycled, so both icons are hidden first and the edit icon is shown again
        // only for the selected row below.
        holder.getDownloadView().setVisibility(View.GONE);
        holder.getEditView().setVisibility(View.GONE);
        // The badge flag is the inverse of getCharge, drawn at 18 dp.
        ResourceStateManager2.getInstance().applySingleBadge(holder.getProView(), !resource.getCharge(), false, ScreenUtils.dp(this.context, 18));
        int radius = ScreenUtils.dp(this.context, 6);
        // The preview is center-cropped and then rounded with the 6 dp radius computed above.
        GlideHelper.withContext(this.context).load(resource.getPreviewUrl()).transform(new CenterCrop(), new RoundedCornersTransformation(radius)).into(holder.getIconView());
        holder.getTextView().setSingleLine();
        holder.getTextView().setText(resource.getShortStyle());
        // A null local path from the presenter keeps whatever locPath the entry already had.
        if (this.presenter != null) {
            String local = this.presenter.getLocalPath(resource);
            if (local != null) {
                resource.setLocPath(local);
            }
        }
        // An empty local path never matches, so an entry without a local copy cannot look
        // selected, even while selectedPath is empty.
        if (!TextUtils.isEmpty(resource.getLocPath()) && TextUtils.equals(resource.getLocPath(), this.selectedPath)) {
            holder.getIconView().setBackground(ContextCompat.getDrawable(this.context, R.drawable.shape_check_filter_bg));
            // This write is how selectedPosition follows selectedPath after a rebind.
            this.selectedPosition = position;
            // A marquee only scrolls while the TextView is selected, hence setSelected(true)
            // below.
            holder.getTextView().setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.getTextView().setMarqueeRepeatLimit(Integer.MAX_VALUE);
            holder.getTextView().setSelected(true);
            holder.getEditView().setVisibility(View.VISIBLE);
            holder.getEditView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AlvaRaAdapter.onEditViewClick(AlvaRaAdapter.this, resource, view);
                }
            });
        } else {
            // Resets all selection styling, because the holder may have shown a selected row
            // before.
            holder.getIconView().setBackground(null);
            holder.getTextView().setEllipsize(TextUtils.TruncateAt.END);
            holder.getTextView().setSelected(false);
        }
        // The handler captures the position at bind time together with the bound entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AlvaRaAdapter.onItemViewClick(AlvaRaAdapter.this, position, resource, view);
            }
        });
    }

    @SensorsDataInstrumented
    public static final void onEditViewClick(AlvaRaAdapter alvaRaAdapter, GXAlvaRaListDetailBean alvaRaListDetailBean, View view) {
        OnItemClickListener onItemClickListener = alvaRaAdapter.clickListener;
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(alvaRaListDetailBean);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    public static final void onItemViewClick(AlvaRaAdapter alvaRaAdapter, int i, GXAlvaRaListDetailBean alvaRaListDetailBean, View view) {
        // Tapping the row that is already selected only records the analytics click and does not
        // report the choice again.
        if (alvaRaAdapter.selectedPosition == i) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        ValueCallback<GXAlvaRaListDetailBean> valueCallback = alvaRaAdapter.selectListener;
        if (valueCallback != null) {
            // The adapter position is passed with the item, so the first real entry arrives as
            // index 1.
            valueCallback.onValue(i, alvaRaListDetailBean);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public final void bindNoneItem(PictureViewHolder holder, final int position) {
        GlideHelper.withContext(this.context).asBitmap().load(Integer.valueOf(R.drawable.selector_toolbar_none)).centerCrop().skipMemoryCache(true).into(holder.getIconView());
        holder.getDownloadView().setVisibility(View.GONE);
        holder.getEditView().setVisibility(View.GONE);
        // TextUtils.equals treats two nulls as equal, so the none row is highlighted before either
        // path has been set.
        if (!TextUtils.equals(this.selectedPath, this.defaultPath)) {
            holder.getIconView().setBackground(null);
        } else {
            this.selectedPosition = 0;
            holder.getIconView().setBackground(ContextCompat.getDrawable(this.context, R.drawable.shape_check_filter_bg));
        }
        holder.getTextView().setText(ResourceUtils.getString(R.string.none));
        // The placeholder never shows the badge.
        holder.getProView().setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AlvaRaAdapter.onNoneItemClick(AlvaRaAdapter.this, position, view);
            }
        });
    }

    @SensorsDataInstrumented
    public static final void onNoneItemClick(AlvaRaAdapter alvaRaAdapter, int i, View view) {
        // Unlike real rows, the none entry reports even when it is already selected, and it passes
        // null in place of an item.
        ValueCallback<GXAlvaRaListDetailBean> valueCallback = alvaRaAdapter.selectListener;
        if (valueCallback == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        } else {
            if (valueCallback != null) {
                valueCallback.onValue(i, null);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * 获取picture_play列表item
     *
     * @return GXAlvaRaListDetailBean
     */
    public final GXAlvaRaListDetailBean getItem(int position) {
        // Position 0 and positions out of range return null, so only real entries come back. For
        // example, with 4 rows only positions 1 to 3 return entries.
        if (this.items == null || this.items.isEmpty() || position >= this.items.size() || position <= 0) {
            return null;
        }
        return this.items.get(position);
    }

    /**
     * 是否是最后一项
     */
    public final boolean isLastPosition(int position) {
        // The count includes the placeholder, so with 4 rows the last position is 3.
        return position == this.items.size() - 1;
    }

    /**
     * 按picture-play-path(localpath)定位选中项
     *
     * @return 找到时返回其位置;没有找到时返回当前选中位置
     */
    public final int selectByPath(String path) {
        // The default path selects the none row directly, with no scan.
        if (TextUtils.equals(path, this.defaultPath)) {
            this.selectedPath = this.defaultPath;
            refreshSelection(0);
            this.selectedPosition = 0;
            return 0;
        }
        // Last valid index. The loop below walks indexes 0 through this value and returns the
        // first entry whose locPath equals path.
        int size = this.items.size() - 1;
        if (size >= 0) {
            int position = 0;
            while (true) {
                int nextPosition = position + 1;
                Object item = this.items.get(position);
                if (TextUtils.equals(path, ((GXAlvaRaListDetailBean) item).getLocPath())) {
                    this.selectedPath = path;
                    refreshSelection(position);
                    // Assigned after refreshSelection so that the old row is still known when it
                    // is invalidated.
                    this.selectedPosition = position;
                    return position;
                }
                if (nextPosition > size) {
                    break;
                }
                position = nextPosition;
            }
        }
        // No match leaves the selection unchanged and returns the current position, which may be
        // -1.
        return this.selectedPosition;
    }

    /**
     * Looks up the child views of item_picture_play once per holder, so binding does not search
     * for them again.
     */
    public static final class PictureViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView textView;
        public ImageView proView;
        public ImageView downloadView;
        public AppCompatImageView editView;

        /**
         * Constructor
         * Parameters:
         * itemView - the view for the item
         */
        public PictureViewHolder(View itemView) {
            super(itemView);
            View icon = itemView.findViewById(R.id.iv_icon);
            this.iconView = (ImageView) icon;
            View text = itemView.findViewById(R.id.tv_text);
            this.textView = (TextView) text;
            View pro = itemView.findViewById(R.id.iv_pro);
            this.proView = (ImageView) pro;
            View download = itemView.findViewById(R.id.iv_download);
            this.downloadView = (ImageView) download;
            View edit = itemView.findViewById(R.id.iv_edit);
            this.editView = (AppCompatImageView) edit;
        }

        /**
         * Getters ----------------------------------------------------------------------------------------------
         */
        public final ImageView getIconView() {
            return this.iconView;
        }

        public final TextView getTextView() {
            return this.textView;
        }

        public final ImageView getProView() {
            return this.proView;
        }

        public final ImageView getDownloadView() {
            return this.downloadView;
        }

        public final AppCompatImageView getEditView() {
            return this.editView;
        }
    }
}
