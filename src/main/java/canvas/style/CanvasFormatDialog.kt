/*
 * Bottom sheet that lists canvas formats in a horizontal RecyclerView. Picking one resizes the
 * editor canvas at once through CanvasHelper, syncs the timeline behind a loading indicator, shows
 * the format name and logs it. The caller sets the starting format code with setFormatCode, and
 * must do so before the content view is built, because setupViews reads it to preselect the
 * adapter. On cancel, if the adapter's selection no longer matches that starting code, the
 * starting format is applied again.
 */
package canvas.style

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.BaseBottomDialog2
import app.dialog.SpacingItemDecoration
import app.media3.EditorManager
import com.soldaza.R
import com.soldaza.phone.business.track.TrackEventUtils
import com.soldaza.phone.ui.edit.MainActivity
import app.sticker3.ResourceUtils
import util.ScreenUtils

class CanvasFormatDialog : BaseBottomDialog2(listOf(9999), listOf(-1)) {
    private lateinit var formatAdapter: CanvasFormatAdapter
    private lateinit var rvFormat: RecyclerView
    /**
     * Picker index of the current selection, used in onFormatSelected to ignore taps on the format
     * that is already applied.
     */
    private var selectedPosition = 0
    /**
     * Format code the dialog opened with. It defaults to 5003 (index 0) and is the format applied
     * again on cancel.
     */
    private var formatCode = 5003


    override fun getLayoutId(): Int {
        return R.layout.fragment_bottom_canvas_format_dialog
    }

    override fun initContentView(view: View) {
        setupViews(view)
    }

    private fun restoreMainActivity() {
        val act = activity
        if (act is MainActivity) {
            act.showLoading(false)
        }
    }
    override fun onDialogCancel() {
        super.onDialogCancel()
        // Compares in index space: the stored code is converted, e.g. 5006 -> 3, before it is
        // checked against the adapter's selected index.
        val newFormat = CanvasHelper.formatCodeToIndex(formatCode)
        if (newFormat != formatAdapter.selectedIndex) {
            CanvasHelper.applyFormatIndex(formatCode)
            // The loading indicator is hidden in the sync callback, through restoreMainActivity.
            EditorManager.getEditManager().syncTimelineWithCallback(false) { -> restoreMainActivity()}
        }
    }

    fun setupViews(rootView: View) {
        formatAdapter = CanvasFormatAdapter(context)
        rvFormat = rootView.findViewById(R.id.rv_canvas_format)

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvFormat.setAdapter(formatAdapter)
        rvFormat.setLayoutManager(layoutManager)
        val spacing = ScreenUtils.dpToPx(requireContext(), 4)
        val p = ScreenUtils.dpToPx(requireContext(), 14)
        rvFormat.addItemDecoration(SpacingItemDecoration(spacing, p, p))

        formatAdapter.setListener(object : CanvasFormatAdapter.FormatListener {
            override fun onFormatSelected(format: Int) {
                if (selectedPosition == format) {
                    return
                }
                selectedPosition = format
                (activity as? MainActivity)?.showLoading(true)
                // The picker index goes straight to applyCanvasFormat, which does not sync, so the
                // sync below is what makes the resize take effect.
                CanvasHelper.applyCanvasFormat(format)
                EditorManager.getEditManager().syncTimelineWithCallback(false) { ->
                    (activity as? MainActivity)?.showLoading(false)
                }

                val text = ResourceUtils.getResourcesString(CanvasHelper.getFormatNameRes(format))
                showTip(text)
                val s2 = CanvasHelper.getFormatName2(format)
                TrackEventUtils.logEvent("canvas_data", "button", s2)
                TrackEventUtils.reportEvent("canvas_data", "button", s2)
            }
        })

        selectedPosition = CanvasHelper.formatCodeToIndex(formatCode)
        formatAdapter.setSelectedIndex(selectedPosition)
    }

    fun setFormatCode(format: Int) {
        formatCode = format
    }

}
