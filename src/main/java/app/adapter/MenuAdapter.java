/*
 * Shows a RecyclerView list whose row 0 is a fixed none entry and whose later rows come from menus
 * at index position-1. Each menu row takes its icon and title from the BottomMenu's resource ids,
 * or from its own drawable or text when an id is 0. Clicks go to listener with the adapter
 * position, and with the menu for menu rows or null for the none row. A click never changes
 * selectedPosition; the highlight moves only through setSelectedPosition, which rebinds the old
 * and new rows. selectedPosition starts at 1, the first menu row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.bean.BottomMenu;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ValueCallback;
import app.sticker3.ResourceUtils;

import java.util.List;

/**
 * 菜单列表适配器。
 * <p>
 * 该适配器负责：
 * </p>
 * <p>1. 展示 none 和菜单项列表</p>
 * <p>2. 维护当前选中下标</p>
 * <p>3. 将点击事件回调给外部监听器</p>
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    /** 菜单数据源。 */
    public final List<BottomMenu> menus;
    /** 当前适配器所在页面上下文。 */
    public final Context context;
    /** 当前选中下标。 */
    public int selectedPosition = 1;
    /** 点击回调监听器。 */
    public ValueCallback<BottomMenu> listener;

    /**
     * 创建菜单适配器。
     *
     * @param context 当前页面上下文
     * @param menus 菜单数据源
     */
    public MenuAdapter(Context context, List<BottomMenu> menus) {
        this.context = context;
        // The list is stored as given, not copied, so changes the caller makes to it show up only
        // after the caller notifies the adapter.
        this.menus = menus;
    }

    /**
     * 处理 none 项点击事件。
     *
     * @param position 当前下标
     * @param v 当前被点击的视图
     */
    @SensorsDataInstrumented
    private void onItemClick(int position, View v) {
        if (listener != null) {
            // The none row reports on every click, even when it is already the selected row.
            listener.onValue(position, null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 绑定 none 项。
     *
     * @param position 当前下标
     * @param holder 当前视图持有者
     */
    public final void bindNoneItem(int position, MenuViewHolder holder) {
        MenuViewHolder.getIcon(holder).setImageResource(R.drawable.ic_none);
        MenuViewHolder.getIcon(holder).setBackgroundResource(R.drawable.bg_none);
        MenuViewHolder.getTitle(holder).setText(ResourceUtils.getString(R.string.none));
        holder.itemView.setSelected(selectedPosition == position);
        holder.itemView.setOnClickListener(v -> onItemClick(position, v));
    }

    @SensorsDataInstrumented
    private void onMenuClick(int position, final BottomMenu menu, View v) {
        // Repeat clicks on the selected row do not reach the listener; the position is the one
        // captured at bind time.
        if (selectedPosition != position) {
            if (listener != null) {
                listener.onValue(position, menu);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 设置点击回调监听器。
     *
     * @param listener 外部监听器
     */
    public void setListener(ValueCallback<BottomMenu> listener) {
        this.listener = listener;
    }

    /**
     * 设置当前选中下标。
     *
     * @param selectedPosition 新的选中下标
     */
    public void setSelectedPosition(int selectedPosition) {
        int preSelectedPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        // A negative value means no selection and is never redrawn: switching from 2 to -1 rebinds
        // only row 2, clearing its highlight.
        if (preSelectedPosition >= 0) {
            notifyItemChanged(preSelectedPosition);
        }
        if (this.selectedPosition >= 0) {
            notifyItemChanged(this.selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        // A null list still yields the none row, so the count is 1; three menus give 4 rows.
        if (menus != null) {
            return menus.size() + 1;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        if (position == 0) {
            bindNoneItem(position, holder);
            return;
        }
        // Reading menus here is only reached when the list is non-null, because a null list gives
        // a count of 1, which makes position 0 the only row.
        BottomMenu menu = menus.get(position - 1);
        // An icon id of 0 means no resource, so the menu's own drawable is used; the title below
        // follows the same rule.
        if(menu.getIconId() != 0) {
            MenuViewHolder.getIcon(holder).setImageDrawable(ContextCompat.getDrawable(context, menu.getIconId()));
        } else {
            MenuViewHolder.getIcon(holder).setImageDrawable(menu.getIconDrawable());
        }
        // Clears the background that bindNoneItem sets, since a holder last used for the none row
        // can be rebound here.
        MenuViewHolder.getIcon(holder).setBackgroundResource(0);
        
        if (menu.getIconTextId() != 0) {
            MenuViewHolder.getTitle(holder).setText(context.getText(menu.getIconTextId()));
        } else {
            MenuViewHolder.getTitle(holder).setText(menu.getIconText());
        }
        // Every row, the none row included, sets this from selectedPosition.
        holder.itemView.setSelected(selectedPosition == position);
        holder.itemView.setOnClickListener(v -> onMenuClick(position, menu, v));
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's, with attachToRoot false.
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_first_menu_bottom, parent, false);
        return new MenuViewHolder(inflate);
    }

    /**
     * 菜单条目的视图持有者。
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        /** 当前条目的图标控件。 */
        public final ImageView icon;
        /** 当前条目的标题控件。 */
        public final TextView title;

        /**
         * 创建菜单条目持有者。
         *
         * @param itemView 条目根视图
         */
        public MenuViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_first_menu_icon);
            title = itemView.findViewById(R.id.iv_first_menu_text);
        }

        public static ImageView getIcon(MenuViewHolder viewHolder) {
            return viewHolder.icon;
        }

        public static TextView getTitle(MenuViewHolder viewHolder) {
            return viewHolder.title;
        }
    }


}
