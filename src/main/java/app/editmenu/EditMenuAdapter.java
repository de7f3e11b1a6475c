/*
 * Binds the bottom first-level menu of an edit screen through BaseQuickAdapter, one BottomMenu per
 * row. convert works out each row's look from the item's menuState combined with adapter-wide
 * state: mode, selectedType, filterTypes and splitLineTypes. Selection is tracked by menu type,
 * not by position. A row is highlighted when its type equals selectedType or is in filterTypes,
 * and the setters that change these rebind the affected rows. updateMenuStates recomputes menu
 * states from the current Clip and mode, writing and rebinding only rows whose value changes;
 * updateMenuState and updateAudioExtractMenu patch a single type. Rows can also carry a New, Try
 * or Pro badge decided from remote flags, VIP state and a stored preference.
 */
package app.editmenu;

import android.util.ArraySet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.bean.BottomMenu;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.CollectionUtils;

import app.sticker3.ResourceUtils;
import util.ScreenUtils;
import utils.PreferenceUtils;

import app.profeature.RemoteFlags;
import app.user.ResourceStateManager2;

import java.util.HashSet;
import java.util.List;

/**
 * 编辑页底部菜单适配器。
 * <p>
 * 该适配器负责：
 * </p>
 * <p>1. 渲染底部一级菜单项</p>
 * <p>2. 维护当前模式和当前选中项</p>
 * <p>3. 根据 Clip 状态动态启用或禁用菜单项</p>
 * <p>4. 展示菜单上的特殊标签，例如 Pro、New 和 Try</p>
 */
public class EditMenuAdapter extends BaseQuickAdapter<BottomMenu, BaseViewHolder> {
    /** 当前底部菜单所处的编辑模式。 */
    public int mode;

    /** 当前选中的菜单项类型。 */
    public int selectedType;

    /** 额外标记为选中状态的菜单类型集合。 */
    public ArraySet<Integer> filterTypes;

    /** 需要展示额外分割线的菜单类型集合。 */
    public HashSet<Integer> splitLineTypes = new HashSet<>();

    /**
     * 创建底部菜单适配器。
     *
     * @param mode 当前编辑模式
     * @param data 初始底部菜单数据
     */
    public EditMenuAdapter(int mode, List<BottomMenu> data) {
        // Every row uses this one layout, so each view id looked up in convert exists in every
        // holder.
        super(R.layout.item_first_menu_bottom, data);
        this.mode = mode;

        // Lists the types after which a divider is shown; convert tests each row's type against
        // this set.
        splitLineTypes.add(22011);
        splitLineTypes.add(22020);
        splitLineTypes.add(2501);
        splitLineTypes.add(6001);
        splitLineTypes.add(2701);
        splitLineTypes.add(10131);
    }

    /**
     * 设置当前编辑模式。
     *
     * @param mode 新的编辑模式
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 获取当前编辑模式。
     *
     * @return 当前编辑模式
     */
    public int getMode() {
        return mode;
    }

    /**
     * 同时设置编辑模式和底部菜单数据源。
     *
     * @param mode 新的编辑模式
     * @param list 新的底部菜单数据
     */
    public void setModeAndMenus(int mode, List<BottomMenu> list) {
        this.mode = mode;
        setList(list);
        clearFilterTypes();
    }

    /**
     * 获取当前选中的菜单类型。
     *
     * @return 当前选中的菜单类型
     */
    public int getSelectedType() {
        return selectedType;
    }

    /**
     * 设置当前选中的菜单类型。
     *
     * @param selectedType 新的菜单类型
     */
    public void setSelectedType(int selectedType) {
        // Setting the same type again neither redraws nor scrolls.
        if (selectedType == this.selectedType) {
            return;
        }
        this.selectedType = selectedType;
        // Rebinds every row because both the old and the new selected rows must change and their
        // positions are not tracked.
        notifyDataSetChanged();

        if (CollectionUtils.isEmpty(getData())) {
            return;
        }
        // Scrolls only to the first row of that type; a type absent from the list leaves the
        // scroll position as it was.
        for (int i = 0; i < getData().size(); i++) {
            BottomMenu bottomMenu = getData().get(i);
            if (bottomMenu.getType() == selectedType) {
                getRecyclerView().scrollToPosition(i);
                break;
            }
        }
    }

    /**
     * 追加一个需要标记为选中状态的菜单类型。
     *
     * @param type 需要追加的菜单类型
     */
    public void addFilterType(int type) {
        // The set is created on first use, so filterTypes can be null and each reader checks for
        // that.
        if (filterTypes == null) {
            filterTypes = new ArraySet<>();
        }
        filterTypes.add(type);

        if (CollectionUtils.isEmpty(getData())) {
            return;
        }
        // Rebinds every row with this type, not only the first.
        for (int i = 0; i < getData().size(); i++) {
            BottomMenu bottomMenu = getData().get(i);
            if (bottomMenu.getType() == type) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * 移除一个已标记的菜单类型。
     *
     * @param type 需要移除的菜单类型
     */
    public void removeFilterType(int type) {
        // Nothing has been added yet, so there is nothing to remove or redraw.
        if (filterTypes == null) {
            return;
        }
        filterTypes.remove(type);

        if (CollectionUtils.isEmpty(getData())) {
            return;
        }
        for (int i = 0; i < getData().size(); i++) {
            BottomMenu bottomMenu = getData().get(i);
            if (bottomMenu.getType() == type) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * 清空当前标记的菜单集合。
     */
    public void clearFilterTypes() {
        // Sends no change notice, so rows keep the mark until they are next bound; in
        // setModeAndMenus the setList call before this one already refreshes the list.
        if (filterTypes != null) {
            filterTypes.clear();
        }
    }

    @Override
    public void convert(BaseViewHolder helper, BottomMenu item) {
        AppCompatImageView ivIcon = helper.getView(R.id.iv_first_menu_icon);
        TextView tvText = helper.getView(R.id.iv_first_menu_text);
        // A colour state list is used, so the text colour follows the enabled and selected states
        // set further down.
        tvText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_market_text_color));

        // An icon id of 0 means no resource, so the item's drawable is used; the label below falls
        // back to the item's text in the same way.
        if (item.getIconId() != 0) {
            ivIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), item.getIconId()));
        } else {
            ivIcon.setImageDrawable(item.getIconDrawable());
        }

        if (item.getIconTextId() != 0) {
            tvText.setText(getContext().getText(item.getIconTextId()));
        } else {
            tvText.setText(item.getIconText());
        }

        boolean isFilterMode = false;
        int menuState = item.getMenuState();
        int itemType = item.getType();
        // More than one row can look selected at once: the selectedType row plus every type in
        // filterTypes.
        if (itemType == selectedType || (filterTypes != null && filterTypes.contains(itemType))) {
            isFilterMode = true;
        }

        // Draws the check background only in modes 1005 and 2505; in other modes selection shows
        // only through setSelected.
        if (isFilterMode && (mode == 1005 || mode == 2505)) {
            ivIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_check_filter_menu_bg));
        } else {
            ivIcon.setBackground(null);
        }

        ImageView ivProIcon = helper.getView(R.id.iv_pro_icon);
        // Try badge: type 1013 for a non-VIP user while the mosaic pro flag is on.
        boolean isShowTry = itemType == 1013 &&
                !ResourceStateManager2.getInstance().isVip() &&
                RemoteFlags.isMosaicProEnabled();
        boolean isNewItem = itemType == 1018 &&
                PreferenceUtils.getBoolean("new_progress_tips", true);
        // Badge priority: New wins over Try, and the Pro badge is considered only when neither is
        // shown.
        if (isNewItem) {
            ivProIcon.setVisibility(View.VISIBLE);
            ivProIcon.setImageResource(R.drawable.ic_new);
        } else if (isShowTry) {
            ivProIcon.setVisibility(View.VISIBLE);
            ivProIcon.setImageResource(R.mipmap.ic_try);
        } else {
            // Every type 1013 row that reaches this branch gets true, because reaching it means
            // the user is VIP or the flag is off.
            boolean isMosaicPro = itemType == 1013 &&
                    (!RemoteFlags.isMosaicProEnabled() || ResourceStateManager2.getInstance().isVip());
            // Counts type 2505 in any mode and every type except 3101 in mode 2505, but only while
            // the join-function flag is on.
            boolean isNeedPro = (itemType == 2505 ||
                    (mode == 2505 && itemType != 3101)) &&
                    RemoteFlags.isJoinFunctionNeedPro();
            boolean showPro = isMosaicPro || isNeedPro;
            // showPro is passed negated, together with 18dp converted to pixels; how the badge is
            // drawn is up to applySingleBadge.
            ResourceStateManager2.getInstance().applySingleBadge(ivProIcon, !showPro, false,
                    ScreenUtils.dpToPx(getContext(), 18));
        }

        View viewLine = helper.getView(R.id.view_first_split_line);
        if (splitLineTypes.contains(item.getType())) {
            viewLine.setVisibility(View.VISIBLE);
        } else {
            viewLine.setVisibility(View.GONE);
        }

        // States 1 and -1 hide the label (1 enabled, -1 disabled), -2 shows it disabled, and 0, 2
        // and 3 show it enabled. Any other value sets none of this, so a recycled row keeps the
        // look of its previous item.
        switch (menuState) {
            case 1:
                tvText.setVisibility(View.GONE);
                helper.itemView.setEnabled(true);
                helper.itemView.setSelected(isFilterMode);
                // Badge alpha changes only while the badge is visible: 1 for enabled rows, 0.5 for
                // disabled ones.
                if (ivProIcon.getVisibility() == View.VISIBLE) {
                    ivProIcon.setAlpha(1f);
                }
                break;
            case -1:
                tvText.setVisibility(View.GONE);
                helper.itemView.setEnabled(false);
                helper.itemView.setSelected(isFilterMode);
                if (ivProIcon.getVisibility() == View.VISIBLE) {
                    ivProIcon.setAlpha(0.5f);
                }
                break;
            case -2:
                tvText.setVisibility(View.VISIBLE);
                tvText.setEnabled(false);
                helper.itemView.setEnabled(false);
                helper.itemView.setSelected(isFilterMode);
                if (ivProIcon.getVisibility() == View.VISIBLE) {
                    ivProIcon.setAlpha(0.5f);
                }
                break;
            case 0:
            case 2:
            case 3:
                tvText.setVisibility(View.VISIBLE);
                tvText.setEnabled(true);
                helper.itemView.setEnabled(true);
                helper.itemView.setSelected(isFilterMode);
                if (ivProIcon.getVisibility() == View.VISIBLE) {
                    ivProIcon.setAlpha(1f);
                }
                // State 3 forces the selected look even when the row is neither selectedType nor
                // in filterTypes.
                if (menuState == 3) {
                    helper.itemView.setSelected(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据指定类型更新菜单显示状态。
     *
     * @param type 要更新的菜单类型
     * @param menuState 目标状态
     */
    public void updateMenuState(int type, int menuState) {
        // Only the first row with this type is changed, and an equal state causes no redraw.
        List<BottomMenu> data = getData();
        if (CollectionUtils.isEmpty(data)) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            BottomMenu bottomMenu = data.get(i);
            if (bottomMenu.getType() == type) {
                if (bottomMenu.getMenuState() == menuState) {
                    break;
                }
                bottomMenu.setMenuState(menuState);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * 根据当前 Clip 和选中状态批量刷新所有菜单项状态。
     *
     * @param clip 当前 Clip
     * @param isClipSelected 当前 Clip 是否处于选中状态
     */
    public void updateMenuStates(Clip clip, boolean isClipSelected) {
        for (int i = 0; i < getData().size(); i++) {
            BottomMenu bottomMenu = getItem(i);
            int type = bottomMenu.getType();
            // -10 表示保持当前状态不变
            int state = -2;
            switch (mode) {
                case 1003:
                    if (type == 22011 || type == 2203) {
                        state = -10;
                    } else if (isClipSelected) {
                        state = 0;
                    }
                    break;
                case 1004:
                    if (type == 6001 || type == 6002) {
                        state = -10;
                    } else if (isClipSelected) {
                        state = 0;
                    }
                    break;
                case 1006:
                    if (type == 2503 || type == 2504 || type == 2507 || type == 2505 || type == 2508
                            || type == 2511 || type == 2513 || type == 2514 || type == 2517 || type == 2515) {
                        if (isClipSelected) {
                            state = 0;
                        }
                    } else if (type == 2506 || type == 2509 || type == 2510 || type == 2512) {
                        if (isClipSelected && (clip instanceof MediaClip) && !((MediaClip) clip).getIsImage()) {
                            state = 0;
                        }
                    } else {
                        state = -10;
                    }
                    break;
                case 1007:
                    if (type == 2702 || type == 2704 || type == 2705) {
                        if (isClipSelected) {
                            state = 0;
                        }
                    } else {
                        state = -10;
                    }
                    break;
                case 1013:
                    if (type == 10132 || type == 10134 || type == 10135) {
                        if (isClipSelected) {
                            state = 0;
                        }
                    } else {
                        state = -10;
                    }
                    break;
                case 2110:
                    if (type == 2111) {
                        state = -10;
                    } else if (isClipSelected) {
                        state = 0;
                    }
                    break;
                case 10010:
                    // With no clip selected, only type 2001 keeps its state and every other type
                    // becomes -2.
                    if (!isClipSelected) {
                        if (type == 2001) {
                            state = -10;
                        }
                    } else if (type == 2004 || type == 2007 || type == 2006 || type == 2009
                            || type == 2008 || type == 2024) {
                        // Enabled only for a clip whose getType() is 1; a null clip or any other
                        // type leaves -2.
                        if (clip != null && clip.getType() == 1) {
                            state = 0;
                        }
                    } else if (type == 2002 || type == 2003 || type == 2005 || type == 2010
                            || type == 2011 || type == 2012 || type == 2514
                            || type == 2013 || type == 2014 || type == 2022
                            || type == 2019) {
                        // These types are enabled whenever a clip is selected, whatever kind of
                        // clip it is.
                        state = 0;
                    } else if (type == 2021) {
                        // The label follows the clip's separate flag. If the row is already at
                        // state 0 it is redrawn here, since the state check below would skip it.
                        if (clip instanceof MediaClip && ((MediaClip) clip).getSeparate()) {
                            bottomMenu.setIconTextId(R.string.bottom_clip_audio_restoration);
                        } else {
                            bottomMenu.setIconTextId(R.string.bottom_clip_audio_extract);
                        }
                        if (bottomMenu.getMenuState() == 0) {
                            notifyItemChanged(i);
                        }
                        state = 0;
                    } else {
                        state = -10;
                    }
                    break;
                case 10011:
                    // Selecting a clip enables every row; with no clip selected, all states stay
                    // as they were.
                    state = isClipSelected ? 0 : -10;
                    break;
                default:
                    // In modes not listed above, no menu state is changed.
                    state = -10;
                    break;
            }

            // Writes and rebinds only on a real change, so repeating a call with the same clip
            // redraws nothing apart from the 2021 case above.
            if (state != -10 && state != bottomMenu.getMenuState()) {
                bottomMenu.setMenuState(state);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * 按当前音轨状态刷新音频提取菜单文案。
     *
     * @param isSeparate 当前音轨是否已经分离提取音频
     */
    public void updateAudioExtractMenu(boolean isSeparate) {
        if (CollectionUtils.isEmpty(getData())) {
            return;
        }
        for (int i = 0; i < getData().size(); i++) {
            BottomMenu bottomMenu = getData().get(i);
            // Only the first row of type 2021 is updated, and it is always rebound because the
            // label may change even when menuState does not.
            if (bottomMenu.getType() == 2021) {
                BottomMenu audioExtract = getData().get(i);
                if (isSeparate) {
                    audioExtract.setIconId(R.drawable.shape_toolbar_audio_extract);
                    audioExtract.setIconTextId(R.string.bottom_clip_audio_restoration);
                } else {
                    audioExtract.setIconId(R.drawable.shape_toolbar_audio_extract);
                    audioExtract.setIconTextId(R.string.bottom_clip_audio_extract);
                }
                notifyItemChanged(i);
                break;
            }
        }
    }
}
