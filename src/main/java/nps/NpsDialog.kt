/*
 * Shows a score survey dialog with ten tappable scores 1 to 10, a free-text feedback box, an
 * optional callback email and a blurred copy of the host screen as its background. The constructor
 * runs initView, which inflates the layout, wires every click into onClick and starts the blur
 * load. A score tap records the score; 9 or 10 ends the dialog, while lower scores swap the score
 * row for the feedback inputs. Closing, submitting and score taps all report through NpsTracker
 * and NpsHelper, tied together by one sessionId.
 */
package nps

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.PixelCopy
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.soldaza.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import app.log.LogDispatcher
import scheduler.MainScheduler
import rating.NpsRecord
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import util.ScreenUtils
import app.util6.ToastUtils
import app.util2.BlurUtils
import app.util2.DeviceUtil
import app.user.ValidationUtils
import java.util.UUID

/**
 * mContext must be an Activity, because loadBlurBackground casts it to read the host window.
 */
class NpsDialog @JvmOverloads constructor(private val mContext: Context, themeResId: Int = R.style.NPSDialogStyle) :
    Dialog(mContext, themeResId), View.OnClickListener {

    private lateinit var mTvScore1: TextView
    private lateinit var mTvScore2: TextView
    private lateinit var mTvScore3: TextView
    private lateinit var mTvScore4: TextView
    private lateinit var mTvScore5: TextView
    private lateinit var mTvScore6: TextView
    private lateinit var mTvScore7: TextView
    private lateinit var mTvScore8: TextView
    private lateinit var mTvScore9: TextView
    private lateinit var mTvScore10: TextView
    private lateinit var btnSubmit: Button

    /**
     * Holds the score view tapped last, so onClick can clear its highlight and the submit path can
     * read the score from its text.
     */
    private var selectedScoreView: TextView? = null
    private lateinit var mEditContent: EditText
    private lateinit var mEditEmail: EditText

    /**
     * Random per dialog instance, so the pop-up, close and submit events of one showing share the
     * same id.
     */
    private val sessionId = UUID.randomUUID().toString()
    private lateinit var mCheckBox: CheckBox

    /**
     * Views are wired during construction, so they exist before the caller shows the dialog.
     */
    init {
        initView()
    }

    /**
     * The close event is reported before super.cancel, and NpsHelper is then told false, unlike
     * the submit and high-score paths, which pass true.
     */
    override fun cancel() {
        NpsTracker.trackWindowClose(sessionId)
        super.cancel()
        NpsTracker.trackCancel()
        LogDispatcher.debug("NpsDialog", "cancel()")
        NpsHelper.onDismiss(false)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSubmit -> {
                if (mCheckBox.isChecked) {
                    // The email is checked only while the checkbox is ticked, which is also the
                    // only time the email field is visible.
                    if (!ValidationUtils.isValidEmail(mEditEmail.text)) {
                        ToastUtils.showToast(context, R.string.nps_feedback_email_hint)
                        // The early return skips the shared click tracking at the end of onClick,
                        // so it is called here as well.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        return
                    }
                }
                NpsTracker.trackOk()
                val rating = Integer.parseInt(selectedScoreView?.text?.toString()!!)
                // The second argument is true here and false on score taps, which tells a final
                // submit apart from a score pick.
                NpsTracker.trackSubmit(
                    rating,
                    true,
                    sessionId,
                    mEditContent.text.toString(),
                    mCheckBox.isChecked
                )
                LogDispatcher.debug("NpsDialog", "onClick(), submit")
                NpsHelper.onDismiss(true)
                dismiss()
            }
            R.id.tv_score_1, R.id.tv_score_2, R.id.tv_score_3, R.id.tv_score_4, R.id.tv_score_5, R.id.tv_score_6, R.id.tv_score_7, R.id.tv_score_8, R.id.tv_score_9, R.id.tv_score_10 -> {
                // Clears the old highlight first, so at most one score looks selected.
                selectedScoreView?.isSelected = false
                selectedScoreView = v as TextView
                v.isSelected = true
                NpsTracker.trackStarClick(v.text.toString())
                NpsTracker.trackButtonClick(v.text.toString())
                val rating = Integer.parseInt(v.text.toString())
                NpsTracker.trackSubmit(
                    rating,
                    false,
                    sessionId,
                    mEditContent.text.toString(),
                    mCheckBox.isChecked
                )
                LogDispatcher.debug("NpsDialog", "onRatingChanged(), rating: " + v.text)
                // Tapping 9 or 10 marks the survey as rated and closes the dialog; tapping 8 or
                // lower keeps it open and shows the feedback inputs.
                if (rating >= 9) {
                    NpsRecord.markRated(mContext)
                    LogDispatcher.debug("NpsDialog", "onRatingChanged(), rating change dismiss")
                    NpsHelper.onDismiss(true)
                    dismiss()
                } else {
                    showFeedbackInput()
                }
            }
            R.id.ivClose -> cancel()
        }
        // Runs after every branch except the invalid-email return.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    public fun initView() {
        // Makes the window resize when the soft keyboard opens, so the feedback fields stay
        // reachable.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setContentView(R.layout.dialog_nps)
        // The blur is skipped where DeviceUtil.isSonyDevice is true; any exception is printed, and
        // the dialog keeps whatever background it has at that point.
        if (!DeviceUtil.isSonyDevice()) {
            try {
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                loadBlurBackground()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        mTvScore1 = findViewById<TextView>(R.id.tv_score_1)
        mTvScore2 = findViewById<TextView>(R.id.tv_score_2)
        mTvScore3 = findViewById<TextView>(R.id.tv_score_3)
        mTvScore4 = findViewById<TextView>(R.id.tv_score_4)
        mTvScore5 = findViewById<TextView>(R.id.tv_score_5)
        mTvScore6 = findViewById<TextView>(R.id.tv_score_6)
        mTvScore7 = findViewById<TextView>(R.id.tv_score_7)
        mTvScore8 = findViewById<TextView>(R.id.tv_score_8)
        mTvScore9 = findViewById<TextView>(R.id.tv_score_9)
        mTvScore10 = findViewById<TextView>(R.id.tv_score_10)
        mEditContent = findViewById<EditText>(R.id.editNPSContent)
        mEditEmail = findViewById<EditText>(R.id.editNPSEmail)
        mCheckBox = findViewById<CheckBox>(R.id.cbNPSCallback)
        btnSubmit = findViewById<Button>(R.id.btnSubmit)
        mTvScore1.setOnClickListener(this)
        mTvScore2.setOnClickListener(this)
        mTvScore3.setOnClickListener(this)
        mTvScore4.setOnClickListener(this)
        mTvScore5.setOnClickListener(this)
        mTvScore6.setOnClickListener(this)
        mTvScore7.setOnClickListener(this)
        mTvScore8.setOnClickListener(this)
        mTvScore9.setOnClickListener(this)
        mTvScore10.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        findViewById<View>(R.id.ivClose).setOnClickListener(this)
        mEditContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Submit is enabled only while the feedback text is non-empty; its state before
                // the first edit comes from the layout.
                btnSubmit.isEnabled = !TextUtils.isEmpty(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mCheckBox.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            mEditEmail.visibility = if (isChecked) View.VISIBLE else View.GONE
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
        }
        // The pop-up is reported at once, and the exposure 1000 ms later through the first score
        // view's message queue.
        mTvScore1.postDelayed({ NpsTracker.trackExpose() }, 1000)
        NpsTracker.trackWindowPopUp(sessionId)
        LogDispatcher.debug("NpsDialog", "initView()")
    }

    // Uses a blurred, darkened, downscaled copy of the activity window as the dialog background
    fun loadBlurBackground() {
        // The emitter body runs on an io thread; a finished drawable is then applied on the main
        // scheduler, and errors such as a non-Activity context are only printed.
        Observable.create<BitmapDrawable> { subscriber: ObservableEmitter<BitmapDrawable> ->
            val size = ScreenUtils.getScreenSize(context)
            val scale = 16

            // Shifting right by 4 divides by 16, so a 1080x1920 screen yields a 67x120 bitmap,
            // small enough to blur cheaply.
            var width: Int = size[0] shr 4
            var height: Int = size[1] shr 4
            var mask_color = "#88000000"
            var color = Color.parseColor(mask_color)
            // Applied as a colour filter, DARKEN keeps the darker of each blurred pixel and the
            // mask colour, which dims the screen copy.
            var mode = PorterDuff.Mode.DARKEN

            // From API 26, PixelCopy fills the small bitmap straight from the window, scaling the
            // content down; its callback runs on a dedicated HandlerThread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//New path if version >=Oreo(8.0)
                val bitmap: Bitmap = Bitmap.createBitmap(
                    width,
                    height,
                    Bitmap.Config.RGB_565
                )
                val handlerThread = HandlerThread("PixelCopier")
                handlerThread.start()
                PixelCopy.request(
                    (mContext as Activity).window,
                    bitmap,
                    PixelCopy.OnPixelCopyFinishedListener { copyResult: Int ->
                        handlerThread.quitSafely()
                        if (copyResult == PixelCopy.SUCCESS) {
                            val blurDrawable = BitmapDrawable(
                                context.resources,
                                BlurUtils.blur(
                                    bitmap,
                                    scale, true
                                )
                            )
                            blurDrawable.setColorFilter(color, mode)
                            subscriber.onNext(blurDrawable)
                        } else {
                            // A failed copy completes without emitting, so no background is set.
                            subscriber.onComplete()
                        }
                    }
                    , Handler(handlerThread.getLooper())
                )
            } else {
                // Before API 26, the decor view's drawing cache is scaled down to the same small
                // size, and the cache is freed after the drawable is emitted.
                val decorView = (mContext as Activity).window.decorView
                decorView.isDrawingCacheEnabled = true
                val bitmap = Bitmap.createScaledBitmap(decorView.drawingCache, width, height, false)
                val blurDrawable = BitmapDrawable(
                    context.resources,
                    BlurUtils.blur(
                        bitmap,
                        scale, true
                    )
                )
                blurDrawable.setColorFilter(color, mode)
                subscriber.onNext(blurDrawable)
                decorView.destroyDrawingCache()
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(MainScheduler.getMainScheduler())
            .doOnNext { t: BitmapDrawable? ->
                if (t != null && window != null) {
                    // The window may be gone if the dialog closed before the blur finished, hence
                    // the null checks.
                    window?.decorView?.background = t
                }
            }
            .doOnError { }
            .subscribe({ }, { t: Throwable -> t.printStackTrace() })
    }

    /**
     * Left-aligns the tips text and shows the feedback title in place of the rating prompt, then
     * hides the rating group and reveals the input group.
     */
    fun showFeedbackInput() {
        (findViewById<View>(R.id.tvRatingTips) as TextView).gravity = Gravity.START
        (findViewById<View>(R.id.tvRatingTips) as TextView).setText(R.string.nps_feedback_title)
        findViewById<View>(R.id.groupRating).visibility = View.GONE
        findViewById<View>(R.id.groupInput).visibility = View.VISIBLE
    }

    companion object
}
