/*
 * Adds, restyles and removes mosaic effect clips in the editor timeline by copying and rewriting
 * their labelled properties. createMosaicClip builds a clip, sets its trim range and scale and
 * adds it, and refreshAndSelectClip then writes the type into its properties once the timeline
 * sync calls back. applyIntensity and applyMosaicType each rebuild the whole property list from
 * copies and resync the timeline. Styles D, E and F are the non-basic styles, and only for them
 * does the opacity property follow the chosen intensity. The nested tables hold the style codes
 * and property labels that every method matches against.
 */
package app.mosaic

import android.text.TextUtils
import com.soldaza.R
import com.soldaza.phone.business.abtest.ProFeatureRecord
import com.soldaza.phone.business.event.ToSelectNewClipEvent
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydalin.jni.NativeCore
import com.cydalin.mid.base.Clip
import com.cydalin.mid.base.EffectProp
import com.cydalin.mid.base.SizeF
import com.cydalin.mid.base.TimeRange
import com.cydalin.mid.effect.EffectClip
import com.cydalin.mid.utils.CollectionUtils
import app.sticker3.ResourceUtils
import app.util2.LocalProjectManager
import app.media3.EditorManager
import app.user.ResourceStateManager2
import app.profeature.RemoteFlags
import app.profeature.ProFeatureManager
import app.ui.base2.AppContext

object MosaicEffects {
    private val mosaicResourcePath = NativeCore.getResourcePath() + "mosaic"
    /**
     * Recomputed on each access as three times the current frame rate, so a frame rate of 30 gives
     * a trim range of 0 to 90.
     */
    private val clipDuration get() = AppContext.getInstance().getFrameRate() * 3

    /**
     * Writes mosaicType into a copy of every property and replaces the list, so the clip never holds a
     * mix of old and new property objects.
     */
    private fun refreshAndSelectClip(clip: EffectClip, mosaicType: Int) {
        val properties = clip.getProperties()
        if (!CollectionUtils.isEmpty(properties)) {
            val arrayList = ArrayList<EffectProp>()
            for (prop in properties) {
                if (prop == null) {
                    continue
                }
                val newProp = prop.copy()
                if (TextUtils.equals(prop.mEffectLabel, EffectLabels.labels.typeLabel)) {
                    newProp.mEffectValue = mosaicType
                }
                val styles = MosaicValues.values
                // Only styles D and E start at half opacity, and only when the clip is first set
                // up; later changes go through applyIntensity or applyMosaicType.
                if ((mosaicType == styles.mosaicStyleD || mosaicType == styles.mosaicStyleE) && TextUtils.equals(
                        prop.mEffectLabel,
                        EffectLabels.labels.opacityLabel
                    )
                ) {
                    newProp.mEffectValue = 50
                }
                arrayList.add(newProp)
            }
            clip.setProperties(arrayList)
        }
        // The timeline is synced before the select event is posted, so that listeners selecting
        // the clip find it already in place.
        EditorManager.getEditManager().syncTimeline(false)
        val event = ToSelectNewClipEvent(clip, false)
        event.setSeekToHead(true)
        event.setPlayClip(true)
        LiveEventBus.get(ToSelectNewClipEvent::class.java).post(event)
    }

    /**
     * The argument i is the mosaic style code. It is stored as the clip's description and passed
     * on to be written into the type property. A pro record is attached only for users who are not
     * VIP while the remote mosaic flag is off, yet the trial flag is set on every clip.
     */
    fun createMosaicClip(i: Int): EffectClip {
        val editManager = EditorManager.getEditManager()
        val clip = editManager.getClipFactory().createClip(mosaicResourcePath, 15)
        val clip1 = clip as EffectClip
        if (!ResourceStateManager2.getInstance().isVip() && !RemoteFlags.isMosaicProEnabled()) {
            val ro = ProFeatureRecord()
            ro.setFeatureType(128)
            ro.setGroupName(ResourceUtils.getResourcesString(R.string.bottom_toolbar_mosaic))
            ro.setGroupOnlyKey("")
            ro.setClipId(clip1.getMid())
            clip1.setProTrailData(Gson().toJson(ro))
            ProFeatureManager.getInstance().addProFeature(ro, true)
        }
        clip1.setProTrial(true)
        clip1.setDes(i.toString())
        clip1.setTrimRange(TimeRange(0L, clipDuration.toLong()))
        val project = LocalProjectManager.getInstance().getCurrentProject()
        if (project != null) {
            val originalWidth = project.getOriginalWidth()
            if (originalWidth > 0) {
                (80.0f / originalWidth).toDouble().let { clip1.setTransformScale(SizeF(it, it)) }
            }
        }
        // The type is written only after the add succeeds and the sync callback runs, so the clip
        // returned here may not hold its type yet. If the add fails, the clip is still returned
        // but never refreshed.
        if (editManager.addClipWithoutFit(clip1)) {
            EditorManager.getEditManager().syncTimelineWithCallback(false) {
                    refreshAndSelectClip(clip1, i)
                 }
        }
        return clip1
    }

    /**
     * Looks up the current type first, because the rule for opacity depends on it. If no type
     * property exists, the default type is assumed, and the default counts as basic.
     */
    fun applyIntensity(effectClip: EffectClip, intensity: Int) {
        val properties = effectClip.getProperties()
        if (CollectionUtils.isEmpty(properties)) {
            return
        }
        var mosaicType = MosaicValues.values.mosaicDefault
        for (prop in properties) {
            if (prop == null) {
                continue
            }
            val newProp = prop.copy()
            if (TextUtils.equals(prop.mEffectLabel, EffectLabels.labels.typeLabel)) {
                val mEffectValue = newProp.mEffectValue
                mosaicType = mEffectValue as Int

                break
            }
        }
        val arrayList = ArrayList<EffectProp>()
        for (prop in properties) {
            if (prop == null) {
                continue
            }
            val newProp = prop.copy()
            // For a non-basic type such as style D (4), an intensity of 70 sets both opacity and
            // intensity to 70. For style A (1) only the intensity property becomes 70.
            if (!isBasicType(mosaicType) && TextUtils.equals(prop.mEffectLabel, EffectLabels.labels.opacityLabel)) {
                newProp.mEffectValue = intensity
            }
            if (TextUtils.equals(
                    prop.mEffectLabel,
                    EffectLabels.labels.intensityLabel
                )
            ) {
                newProp.mEffectValue = intensity
            }
            arrayList.add(newProp)
        }
        effectClip.setProperties(arrayList)
        EditorManager.getEditManager().syncTimeline(true)
    }

    /**
     * Reads the current type and intensity, then picks one of three rewrites depending on whether
     * the type moves into or out of the basic group. Intensity defaults to 50 when no intensity
     * property exists. When a label appears more than once, the last value read wins because the
     * loop does not break.
     */
    fun applyMosaicType(effectClip: EffectClip, mosaicType: Int) {
        val properties = effectClip.getProperties()
        if (CollectionUtils.isEmpty(properties)) {
            return
        }
        var currentType = MosaicValues.values.mosaicDefault
        var currentIntensity = 50
        for (prop in properties) {
            if (prop == null) {
                continue
            } else if (prop.mEffectLabel == EffectLabels.labels.typeLabel) {
                val mEffectValue = prop.mEffectValue
                currentType = mEffectValue as Int
            } else if (prop.mEffectLabel == EffectLabels.labels.intensityLabel) {
                val mEffectValue = prop.mEffectValue
                currentIntensity = mEffectValue as Int
            }
        }

        // Switching between basic and non-basic types resets the opacity accordingly.
        val arrayList = ArrayList<EffectProp>()
        if (isBasicType(currentType) && !isBasicType(mosaicType)) {
            for (prop in properties) {
                if (prop == null) {
                    continue
                }
                val newProp = prop.copy()
                if (prop.mEffectLabel == EffectLabels.labels.typeLabel) {
                    newProp.mEffectValue = mosaicType
                } else if (prop.mEffectLabel == EffectLabels.labels.opacityLabel) {
                    // Entering a non-basic style carries the intensity into opacity: going from
                    // type 1 at intensity 30 to type 5 sets opacity to 30.
                    newProp.mEffectValue = currentIntensity
                }
                arrayList.add(newProp)
            }
        } else if (!isBasicType(currentType) && isBasicType(mosaicType)) {
            for (prop in properties) {
                if (prop == null) {
                    continue
                }
                val newProp = prop.copy()
                if (prop.mEffectLabel == EffectLabels.labels.typeLabel) {
                    newProp.mEffectValue = mosaicType
                } else if (prop.mEffectLabel == EffectLabels.labels.opacityLabel) {
                    // Going back to a basic style restores full opacity, because the intensity no
                    // longer drives it.
                    newProp.mEffectValue = 100
                }
                arrayList.add(newProp)
            }
        } else {
            for (prop in properties) {
                if (prop == null) {
                    continue
                }
                val newProp = prop.copy()
                if (prop.mEffectLabel == EffectLabels.labels.typeLabel) {
                    newProp.mEffectValue = mosaicType
                }
                arrayList.add(newProp)
            }
        }
        effectClip.setProperties(arrayList)
        EditorManager.getEditManager().syncTimeline(true)
    }

    /**
     * Any code other than 4, 5 or 6 counts as basic, including the default 0 and out-of-range
     * values such as -1.
     */
    fun isBasicType(mosaicType: Int): Boolean {
        val styles = MosaicValues.values
        return mosaicType != styles.mosaicStyleD && mosaicType != styles.mosaicStyleE && mosaicType != styles.mosaicStyleF
    }

    /**
     * Clips that are not effect clips are ignored, and the timeline is then left unsynced.
     */
    fun removeClip(clip: Clip<*>) {
        if (clip is EffectClip) {
            EditorManager.getEditManager().removeClipInternal(clip, true)
            EditorManager.getEditManager().syncTimeline(true)
        }
    }

    /**
     * Style codes 0 through 6, read through values. The same codes are stored in the type property
     * and used as adapter selections by the panel.
     */
    object MosaicValues {
        object MosaicValueTable {
            val mosaicDefault: Int = 0
            val mosaicStyleA: Int = 1
            val mosaicStyleB: Int = 2
            val mosaicStyleC: Int = 3
            val mosaicStyleD: Int = 4
            val mosaicStyleE: Int = 5
            val mosaicStyleF: Int = 6
        }

        val values = MosaicValueTable
    }

    /**
     * Property labels that the methods above compare against each property's mEffectLabel to find
     * type, intensity and opacity.
     */
    object EffectLabels {
        object EffectLabelTable {
            val typeLabel: String = "Type"
            val intensityLabel: String = "Intensity"
            val opacityLabel: String = "Opacity"
        }

        val labels = EffectLabelTable
    }
}
