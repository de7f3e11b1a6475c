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
     * Three seconds' worth of frames at the project frame rate; at 30 fps the new clip lasts 90
     * frames.
     */
    private val clipDuration get() = AppContext.getInstance().getFrameRate() * 3

    /**
     * Writes type i into a copy of every property and replaces the list, so the clip never holds a
     * mix of old and new property objects.
     */
    private fun refreshAndSelectClip(clip: EffectClip, i: Int) {
        val properties = clip.getProperties()
        if (!CollectionUtils.isEmpty(properties)) {
            val arrayList = ArrayList<EffectProp>()
            for (prop in properties) {
                if (prop == null) {
                    continue
                }
                val prop1 = prop.copy()
                if (TextUtils.equals(prop.mEffectLabel, EffectLabels.labels.typeLabel)) {
                    prop1.mEffectValue = i
                }
                val e1 = MosaicValues.values
                // Styles D and E start at opacity 50 when the clip is first created.
                if ((i == e1.mosaicStyleD || i == e1.mosaicStyleE) && TextUtils.equals(
                        prop.mEffectLabel,
                        EffectLabels.labels.opacityLabel
                    )
                ) {
                    prop1.mEffectValue = 50
                }
                arrayList.add(prop1)
            }
            clip.setProperties(arrayList)
        }
        // After the properties are set, the clip is posted for selection, seeking to its head and
        // playing it.
        EditorManager.getEditManager().syncTimeline(false)
        val event = ToSelectNewClipEvent(clip, false)
        event.setSeekToHead(true)
        event.setPlayClip(true)
        LiveEventBus.get(ToSelectNewClipEvent::class.java).post(event)
    }

    fun createMosaicClip(i: Int): EffectClip {
        val editManager = EditorManager.getEditManager()
        val clip = editManager.getClipFactory().createClip(mosaicResourcePath, 15)
        val clip1 = clip as EffectClip
        // The pro-feature record is added only for non-VIP users when the remote mosaic flag is
        // off; the clip is still marked as pro trial in every case.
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
        // Properties are only refreshed after the timeline has synced the newly added clip; if
        // adding fails, the unattached clip is still returned.
        if (editManager.addClipWithoutFit(clip1)) {
            EditorManager.getEditManager().syncTimelineWithCallback(false) {
                    refreshAndSelectClip(clip1, i)
                 }
        }
        return clip1
    }

    fun applyIntensity(effectClip: EffectClip, i: Int) {
        val properties = effectClip.getProperties()
        if (CollectionUtils.isEmpty(properties)) {
            return
        }
        // The first type property found decides whether opacity also follows the slider; without
        // one the default type is assumed.
        var a1 = MosaicValues.values.mosaicDefault
        for (prop in properties) {
            if (prop == null) {
                continue
            }
            val prop1 = prop.copy()
            if (TextUtils.equals(prop.mEffectLabel, EffectLabels.labels.typeLabel)) {
                val mEffectValue = prop1.mEffectValue
                a1 = mEffectValue as Int

                break
            }
        }
        val arrayList = ArrayList<EffectProp>()
        for (prop in properties) {
            if (prop == null) {
                continue
            }
            val prop1 = prop.copy()
            // Non-basic styles tie opacity to the intensity value; basic styles change intensity
            // only.
            if (!isBasicType(a1) && TextUtils.equals(prop.mEffectLabel, EffectLabels.labels.opacityLabel)) {
                prop1.mEffectValue = i
            }
            if (TextUtils.equals(
                    prop.mEffectLabel,
                    EffectLabels.labels.intensityLabel
                )
            ) {
                prop1.mEffectValue = i
            }
            arrayList.add(prop1)
        }
        effectClip.setProperties(arrayList)
        EditorManager.getEditManager().syncTimeline(true)
    }

    fun applyMosaicType(effectClip: EffectClip, i: Int) {
        val properties = effectClip.getProperties()
        if (CollectionUtils.isEmpty(properties)) {
            return
        }
        var a1 = MosaicValues.values.mosaicDefault
        // 50 is used as the opacity when the clip has no intensity property.
        var i1 = 50
        for (prop in properties) {
            if (prop == null) {
                continue
            } else if (prop.mEffectLabel == EffectLabels.labels.typeLabel) {
                val mEffectValue = prop.mEffectValue
                a1 = mEffectValue as Int
            } else if (prop.mEffectLabel == EffectLabels.labels.intensityLabel) {
                val mEffectValue = prop.mEffectValue
                i1 = mEffectValue as Int
            }
        }

        // Switching between basic and non-basic types resets the opacity accordingly.
        val arrayList = ArrayList<EffectProp>()
        // Moving from a basic to a non-basic style takes the current intensity as opacity; moving
        // the other way restores full opacity 100. Otherwise only the type changes.
        if (isBasicType(a1) && !isBasicType(i)) {
            for (prop in properties) {
                if (prop == null) {
                    continue
                }
                val prop1 = prop.copy()
                if (prop.mEffectLabel == EffectLabels.labels.typeLabel) {
                    prop1.mEffectValue = i
                } else if (prop.mEffectLabel == EffectLabels.labels.opacityLabel) {
                    prop1.mEffectValue = i1
                }
                arrayList.add(prop1)
            }
        } else if (!isBasicType(a1) && isBasicType(i)) {
            for (prop in properties) {
                if (prop == null) {
                    continue
                }
                val prop1 = prop.copy()
                if (prop.mEffectLabel == EffectLabels.labels.typeLabel) {
                    prop1.mEffectValue = i
                } else if (prop.mEffectLabel == EffectLabels.labels.opacityLabel) {
                    prop1.mEffectValue = 100
                }
                arrayList.add(prop1)
            }
        } else {
            for (prop in properties) {
                if (prop == null) {
                    continue
                }
                val prop1 = prop.copy()
                if (prop.mEffectLabel == EffectLabels.labels.typeLabel) {
                    prop1.mEffectValue = i
                }
                arrayList.add(prop1)
            }
        }
        effectClip.setProperties(arrayList)
        EditorManager.getEditManager().syncTimeline(true)
    }

    fun isBasicType(i: Int): Boolean {
        val e1 = MosaicValues.values
        // Styles D, E and F are the non-basic ones; every other value, including unknown ones,
        // counts as basic.
        return i != e1.mosaicStyleD && i != e1.mosaicStyleE && i != e1.mosaicStyleF
    }

    fun removeClip(clip: Clip<*>) {
        if (clip is EffectClip) {
            // Clips that are not effect clips are ignored and the timeline is not synced.
            EditorManager.getEditManager().removeClipInternal(clip, true)
            EditorManager.getEditManager().syncTimeline(true)
        }
    }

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

    object EffectLabels {
        object EffectLabelTable {
            val typeLabel: String = "Type"
            val intensityLabel: String = "Intensity"
            val opacityLabel: String = "Opacity"
        }

        val labels = EffectLabelTable
    }
}
