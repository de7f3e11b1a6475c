package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cydalin.mid.base.Clip
import com.soldaza.R

/**
 * Base of the clip panels shown in the editor's bottom area and of their child pages.
 *
 * A panel works on two clips: the clip on the timeline ([getClip], [getClipId], set by
 * [updateClip] / [setCurrentClip]) and the editing clip ([getEditingClip], set by [setClip]) that
 * collects the changes until they are confirmed. The layout's close button cancels, its complete
 * button applies ([applyChromaKeyChanges]) and confirms ([onConfirmClick]).
 */
abstract class BaseBottomFragment : Fragment() {

    interface CompleteListener {
        fun onClose()
        fun onComplete()
    }

    var completeListener: CompleteListener? = null

    private var mClip: Clip<*>? = null
    private var mEditingClip: Clip<*>? = null
    private var mClipId: Int = -1

    abstract fun getLayoutId(): Int

    /** Called once the view exists; the default hands the view to [bindViews] and [onViewCreated]. */
    open fun initViews(view: View) {
        bindViews(view)
        onViewCreated(view)
    }

    open fun bindViews(rootView: View) {}

    open fun onViewCreated(v: View) {}

    /** The confirm step after the changes were applied; the default tells the listener. */
    open fun onConfirmClick() {
        completeListener?.onComplete()
    }

    /** Moves the editing clip's changes onto the timeline clip; nothing by default. */
    open fun applyChromaKeyChanges() {}

    open fun onCancelClick() {
        completeListener?.onClose()
    }

    fun setOnCompleteListener(listener: CompleteListener?) {
        completeListener = listener
    }

    fun getClip(): Clip<*>? = mClip

    fun getClipId(): Int = mClipId

    fun getClipMid(): Int = mClip?.getMid() ?: -1

    fun getEditingClip(): Clip<*>? = mEditingClip

    /** The clip the panel's work is about: the editing clip when one is set, else the timeline clip. */
    fun getSelectedClip(): Clip<Any>? {
        @Suppress("UNCHECKED_CAST")
        return (mEditingClip ?: mClip) as Clip<Any>?
    }

    fun getSelectedClipId(): Int = getSelectedClip()?.getMid() ?: mClipId

    /** A new selected clip replaces both the editing and the timeline clip. */
    fun setSelectedClip(clip: Clip<*>?) {
        mEditingClip = clip
        setCurrentClip(clip)
    }

    /** The scene of the panel for statistics: the selected clip. */
    fun getScene(): Clip<*>? = getSelectedClip()

    open fun setCurrentClip(clip: Clip<*>?) {
        mClip = clip
        mClipId = clip?.getMid() ?: -1
    }

    open fun setClip(clip: Clip<Any>?) {
        mEditingClip = clip
    }

    open fun updateClip(clip: Clip<*>?) {
        setCurrentClip(clip)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.iv_close)?.setOnClickListener { onCancelClick() }
        view.findViewById<View>(R.id.iv_complete)?.setOnClickListener {
            applyChromaKeyChanges()
            onConfirmClick()
        }
        initViews(view)
    }
}
