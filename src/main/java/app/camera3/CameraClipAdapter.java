/*
 * Shows a list of captured media items in a RecyclerView as rounded cover thumbnails, each with a
 * delete icon and a badge driven by the item's status number. The adapter reads and reorders the
 * caller's list in place: onItemMoved moves an entry and notifies the view, while taps, delete
 * taps and long presses go out through two listener interfaces. mSelectedPosition is the shared
 * state: taps and long presses write it, and delete requests report it. The context and list must
 * be supplied by the two-argument constructor before any list method runs.
 */
package app.camera3;

import app.log.LogDispatcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.soldaza.R;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import util.ScreenUtils;

import app.filter.RoundCornerTransform;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import app.media.util.OnItemMoveListener;
import app.media.util.SelectableHolder;

import app.ui.base2.AppContext;

import app.user.ResourceStateManager2;

import glide.GlideHelper;

import java.util.ArrayList;

/**
 * 相机已选片段列表的适配器
 */
public final class CameraClipAdapter extends RecyclerView.Adapter<CameraClipAdapter.ClipViewHolder> implements OnItemMoveListener {

    /**
     * Used to start every Glide load in onBindViewHolder. Only the two-argument constructor sets
     * it, and binding throws if it is missing.
     */
    public Context mContext;//上下文
    /**
     * Index last picked by a tap or a long press, read from the holder's binding position at that
     * moment. It starts at 0, is not updated by onItemMoved, and is passed to delete requests as
     * the current selection.
     */
    public int mSelectedPosition;//当前选中的媒体的索引

    /**
     * Corner radius in pixels for the cover thumbnails, converted from 4 dp at construction. The
     * code uses it only as that radius.
     */
    public int mItemSpacing;//封面圆角半径
    /**
     * Null until setActionListener is called. Each handler checks it before calling, so taps are
     * then only tracked.
     */
    public ClipActionListener mActionListener;//点击与删除事件
    public ClipLongPressListener mLongPressListener;//长按事件

    // 选择的媒体集合数据
    public ArrayList<CapturedMediaInfo> mediaResourceInfoList;

    @Override
    public ClipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches item views itself. The parent is
        // still passed so the layout params of the item root are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_camera_select_clip, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "from(parent.context)\n   …lect_clip, parent, false)");
        return new ClipViewHolder(view);
    }

    /**
     * Leaves the context and the list unset. The two-argument constructor runs this first and then
     * fills both in.
     */
    public CameraClipAdapter() {
    }

    /**
     * 设置点击与删除回调事件
     *
     * @param listener ClipActionListener
     */
    public final void setActionListener(ClipActionListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.mActionListener = listener;
    }


    public final void setLongPressListener(ClipLongPressListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.mLongPressListener = listener;
    }

    /**
     * 构造函数
     *
     * @param context            上下文
     * @param mediaResourceInfo  集合数据源
     */
    public CameraClipAdapter(Context context, ArrayList<CapturedMediaInfo> mediaResourceInfo) {
        this();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(mediaResourceInfo, "mediaResourceInfo");
        mContext = context;
        // Keeps the caller's list object itself rather than a copy. Edits the caller makes later
        // reach the screen only after a matching notify call on this adapter.
        mediaResourceInfoList = mediaResourceInfo;
        mItemSpacing = ScreenUtils.dp2px(mContext, 4);
    }

    @Override
    public int getItemCount() {
        ArrayList<CapturedMediaInfo> multiFileImportResultList = mediaResourceInfoList;
        if (multiFileImportResultList == null) {
            // Throws when the list was never set, so size() below only ever runs on a real list.
            Intrinsics.throwUninitializedPropertyAccessException("mMediaResourceInfoList");
            multiFileImportResultList = null;
        }
        return multiFileImportResultList.size();
    }

    /**
     * Moves one entry by removing it at fromPosition and inserting it at toPosition, then notifies
     * a move so the row animates without rebinding. Example with [A, B, C]: moving 0 to 2 removes
     * A to give [B, C], then inserts at 2 to give [B, C, A]. fromPosition must be a valid index
     * and toPosition must lie between 0 and size minus one, or ArrayList throws.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        ArrayList<CapturedMediaInfo> multiFileImportResultList = mediaResourceInfoList;
        ArrayList<CapturedMediaInfo> multiFileImportResultList1 = null;
        if (multiFileImportResultList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mMediaResourceInfoList");
            multiFileImportResultList = null;
        }
        java.lang.Object item = multiFileImportResultList.get(fromPosition);
        Intrinsics.checkNotNullExpressionValue(item, "mMediaResourceInfoList[fromPosition]");
        CapturedMediaInfo importResult = (CapturedMediaInfo) item;

        ArrayList<CapturedMediaInfo> multiFileImportResultList2 = mediaResourceInfoList;
        if (multiFileImportResultList2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mMediaResourceInfoList");
            multiFileImportResultList2 = null;
        }
        multiFileImportResultList2.remove(fromPosition);
        ArrayList<CapturedMediaInfo> multiFileImportResultList3 = mediaResourceInfoList;
        if (multiFileImportResultList3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mMediaResourceInfoList");
        } else {
            multiFileImportResultList1 = multiFileImportResultList3;
        }
        multiFileImportResultList1.add(toPosition, importResult);
        // Only a move is notified, so moved rows keep their old bindings. This is why the tap
        // handlers read the holder's current position instead of the position captured at bind
        // time.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Out-of-range positions return early and leave the holder untouched, with no cover load and
     * no listeners set.
     */
    @Override
    public void onBindViewHolder(
            @NonNull final ClipViewHolder holder,
            @SuppressLint("RecyclerView") final int position) {

        Intrinsics.checkNotNullParameter(holder, "holder");
        if (position < 0) {
            return;
        }
        java.util.ArrayList<CapturedMediaInfo> arrayList = mediaResourceInfoList;
        if (arrayList == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mMediaResourceInfoList");
            arrayList = null;
        }

        if (position >= arrayList.size()) {
            return;
        }

        holder.getCoverImage().setVisibility(View.GONE);//先隐藏封面
        ArrayList<CapturedMediaInfo> arrayList2 = mediaResourceInfoList;
        if (arrayList2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mMediaResourceInfoList");
            arrayList2 = null;
        }
        java.lang.Object item2 = arrayList2.get(position);
        Intrinsics.checkNotNullExpressionValue(item2, "mMediaResourceInfoList[position]");
        CapturedMediaInfo capturedMediaInfo = (CapturedMediaInfo) item2;

        // The badge gets its first flag for status 0 and its second for status 2. A null status or
        // any other value passes false for both. The last argument is 18 dp in pixels, computed
        // with the application context rather than mContext.
        ResourceStateManager2.getInstance().applySingleBadge(
                holder.getProBadge(),
                capturedMediaInfo.getSelectVipStatus() != null && capturedMediaInfo.getSelectVipStatus() == 0,
                capturedMediaInfo.getSelectVipStatus() != null && capturedMediaInfo.getSelectVipStatus() == 2,
                ScreenUtils.dp2px(AppContext.getInstance().getContext(), 18));


        ArrayList<CapturedMediaInfo> arrayList3 = mediaResourceInfoList;
        if (arrayList3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mMediaResourceInfoList");
            arrayList3 = null;
        }
        MediaResourceInfo mediaResourceInfo = arrayList3.get(position).getMediaResourceInfo();
        LogDispatcher.debug("CameraSelectedAdapter", "onBindViewHolder(), mediaResourceInfo: " + mediaResourceInfo);

        // A cover bitmap already held in memory is preferred. Otherwise Glide loads from the file
        // path, and when there is no media info at all it is given a null model.
        if (mediaResourceInfo == null || mediaResourceInfo.coverBitmap == null) {
            Context context = mContext;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mContext");
                context = null;
            }
            // skipMemoryCache(true) keeps this load out of Glide's memory cache. CenterCrop runs
            // before the rounding, so the corners are cut from the already cropped image.
            GlideHelper.withContext(context).load(mediaResourceInfo == null ? null : mediaResourceInfo.path).skipMemoryCache(true).transform(new CenterCrop(), new RoundCornerTransform(mItemSpacing)).into(holder.getCoverImage());
        } else {
            Context context2 = mContext;
            if (context2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mContext");
                context2 = null;
            }
            GlideHelper.withContext(context2).load(mediaResourceInfo.coverBitmap).skipMemoryCache(true).transform(new CenterCrop(), new RoundCornerTransform(mItemSpacing)).into(holder.getCoverImage());
        }


        holder.getCoverImage().setVisibility(View.VISIBLE);
        holder.getDeleteIcon().setVisibility(View.VISIBLE);

        // Sends the holder's current position, the last selected index and the item captured at
        // bind time. The list itself is not changed here, so removing the entry and notifying the
        // adapter are left to the listener.
        holder.getDeleteIcon().setOnClickListener(v -> {
            if (mActionListener != null) {
                mActionListener.onClipDeleteRequested(holder.getBindingAdapterPosition(), mSelectedPosition, capturedMediaInfo);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        holder.itemView.setOnClickListener(v -> {
            // Read when the tap happens, not at bind time. It can be RecyclerView.NO_POSITION (-1)
            // if the row has been removed but not yet laid out again.
            mSelectedPosition = holder.getBindingAdapterPosition();
            if (mActionListener != null) {
                mActionListener.onClipSelected(mSelectedPosition);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        holder.itemView.setOnLongClickListener(v -> {
            if (mLongPressListener != null) {
                // The selection changes on a long press only when a long-press listener is set.
                mSelectedPosition = holder.getBindingAdapterPosition();
                if (mLongPressListener != null) {
                    mLongPressListener.onClipLongPress(holder);
                }
            }
            // Returning false reports the long press as not consumed.
            return false;
        });
    }

    /**
     * Callbacks for a tap on a row and for a tap on that row's delete icon.
     */
    public interface ClipActionListener {
        void onClipSelected(int selectedPosition);

        void onClipDeleteRequested(
                int removedPosition,
                int currentSelection,
                CapturedMediaInfo capturedMediaInfo);
    }

    /**
     * Long-press callbacks. onLongPressCleared is reached through
     * ClipViewHolder.onLongPressCleared; the adapter's own code only calls onClipLongPress.
     */
    public interface ClipLongPressListener {
        void onClipLongPress(ClipViewHolder holder);

        void onLongPressCleared();
    }

    /**
     * Looks up the three image views once at creation, so binding does not search the layout
     * again.
     */
    public static final class ClipViewHolder
            extends RecyclerView.ViewHolder
            implements SelectableHolder {

        public ImageView deleteIcon;
        public ImageView coverImage;
        public ImageView proBadge;
        /**
         * Receives onLongPressCleared when assigned. While it is null, that callback does nothing.
         */
        public ClipLongPressListener longPressListener;

        public ClipViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            //初始化item的View
            View findViewById = itemView.findViewById(R.id.iv_clip_delete);
            // findViewById returns null when the id is not in the inflated layout. This check
            // turns that case into an immediate exception instead of a later failure during
            // binding.
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.iv_clip_delete)");
            deleteIcon = (ImageView) findViewById;
            View findViewById2 = itemView.findViewById(R.id.iv_clip_cover);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.iv_clip_cover)");
            coverImage = (ImageView) findViewById2;
            View findViewById3 = itemView.findViewById(R.id.iv_camera_select_clip_pro);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "itemView.findViewById(R.…v_camera_select_clip_pro)");
            proBadge = (ImageView) findViewById3;
        }

        @Override
        public void onItemSelected() {
            // 选中时
        }

        @Override
        public void onLongPressCleared() {
            ClipLongPressListener clipLongPressListener = longPressListener;
            if (clipLongPressListener != null) {
                clipLongPressListener.onLongPressCleared();
            }
        }

        public final ImageView getCoverImage() {
            return coverImage;
        }

        public final ImageView getDeleteIcon() {
            return deleteIcon;
        }

        public final ImageView getProBadge() {
            return proBadge;
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Companion(null);
    }
}
