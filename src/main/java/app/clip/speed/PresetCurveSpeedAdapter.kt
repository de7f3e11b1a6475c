package app.clip.speed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.soldaza.R
import com.soldaza.phone.ui.edit.clip.speed.PresetCurveSpeed
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Fixed preset list; row positions match this order, so the selection setter's index lookups and
 * scrolling depend on it staying stable.
 */
class PresetCurveSpeedAdapter(selectedName: String? = PresetCurveSpeed.NONE.name) :
    BaseQuickAdapter<PresetCurveSpeed, BaseViewHolder>(
        R.layout.item_curve_speed_preset,
        listOf(
            PresetCurveSpeed.NONE,
            PresetCurveSpeed.CUSTOMIZE,
            PresetCurveSpeed.HIGH_LIGHT,
            PresetCurveSpeed.MONTAGE,
            PresetCurveSpeed.JUMP,
            PresetCurveSpeed.IN,
            PresetCurveSpeed.OUT,
        )
    ) {

    var selectedName: String? = selectedName
        set(value) {
            if (value == field) return

            val oldSelectedName = field
            // Null falls back to NONE, so some row always holds the selection; the old value is
            // kept first so its row can be redrawn too.
            field = value ?: PresetCurveSpeed.NONE.name

            // Both the previously selected row and the new one are rebound so the edit label
            // moves; rows with neither name stay untouched.
            data.forEachIndexed { index, speed ->
                if (speed.name == oldSelectedName || speed.name == field) {
                    notifyItemChanged(index)
                }
                if (speed.name == field) {
                    val first = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    // Scrolls only when the new selection lies outside the visible range, avoiding
                    // a jump when the row is already on screen.
                    if (first > index || last < index) {
                        recyclerView.scrollToPosition(index)
                    }
                }
            }
        }

    override fun convert(holder: BaseViewHolder, item: PresetCurveSpeed) {
        holder.getView<ImageView>(R.id.iv_speed_preset_icon)
            .setImageResource(item.iconDrawableRes)
        holder.setText(R.id.tv_speed_preset_name, item.showNameStringRes)

        val tvEdit = holder.getView<TextView>(R.id.tv_speed_preset_edit)
        // Show "Edit" button for selected preset
        if (item.name == selectedName) {
            tvEdit.visibility = View.VISIBLE
            // NONE stays visible but with empty text, so it keeps the same row height as other
            // selected presets without offering an edit action.
            if (item != PresetCurveSpeed.NONE) {
                tvEdit.setText(R.string.bottom_text_edit)
            } else {
                tvEdit.text = ""
            }
        } else {
            tvEdit.visibility = View.GONE
        }
    }
}
