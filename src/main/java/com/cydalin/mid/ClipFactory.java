/*
 * Builds and copies timeline clips, giving each new object a fresh id drawn from the ClipIdHelper
 * passed to the constructor. createClip maps an integer clip type to one private builder, which
 * picks the clip class (media, effect, text, text template or progress), stamps the same type
 * number on it and sets a few per-type defaults. copyClip clones a clip by the interface it
 * implements, recursing into the text clips a template combines, and flags each copy for
 * writeback. createTransition draws its id from the helper's transition counter instead of the
 * clip counter. Ids are only real once the helper's matching generator has been initialised;
 * before that getMid yields -1.
 */
package com.cydalin.mid;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.IEffectClip;
import com.cydalin.mid.base.IMediaClip;
import com.cydalin.mid.base.ITextClip;
import com.cydalin.mid.base.ITextTemplateClip;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.base.SizeF;
import com.cydalin.mid.effect.EffectClip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.progress.ProgressClip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.transition.ClipTransition;

import app.ui.base2.AppContext;

import java.util.ArrayList;

public class ClipFactory {

    public static float DEFAULT_STICKER_SCALE = 0.45f;

    public static float DEFAULT_PIP_SCALE = 0.5f;

    /**
     * Shared id source: clips use its TYPE_CLIP_MID counter and transitions its
     * TYPE_TRANSITION_MID counter.
     */
    private final ClipIdHelper mClipGenerateHelp;

    public ClipFactory(ClipIdHelper clipGenerate) {
        mClipGenerateHelp = clipGenerate;
    }

    private Clip createAdjustClip(String name) {
        EffectClip clip = new EffectClip(getUniqueId(), name);
        clip.setType(17);
        return clip;
    }

    private Clip createAudioClip(String name) {
        MediaClip clip = new MediaClip(getUniqueId(), name);
        clip.setType(4);
        // The frame rate is stored as one over the app-wide rate, e.g. a rate of 30 gives the
        // rational 1/30; audio is the only type given a frame rate here.
        clip.setFrameRate(new Rational(1, AppContext.getInstance().getFrameRate()));
        return clip;
    }

    private Clip createEffectClip(String name) {
        EffectClip clip = new EffectClip(getUniqueId(), name);
        clip.setType(3);
        return clip;
    }

    private Clip createEffectVideoClip(String name) {
        MediaClip clip = new MediaClip(getUniqueId(), name);
        clip.setType(13);
        return clip;
    }

    private Clip createEmojiClip(String name) {
        TextClip clip = new TextClip(getUniqueId(), name);
        clip.setType(14);
        // Emoji clips start with a transform scale of 2 on both axes, set on top of whatever the
        // TextClip constructor gives.
        clip.setTransformScale(new SizeF(2.f, 2.f));
        return clip;
    }

    private Clip createFilterClip(String name) {
        EffectClip clip = new EffectClip(getUniqueId(), name);
        clip.setType(6);
        return clip;
    }

    private Clip createImageClip(String name) {
        MediaClip clip = new MediaClip(getUniqueId(), name);
        clip.setType(7);
        return clip;
    }

    private Clip createMosaicClip(String name) {
        EffectClip clip = new EffectClip(getUniqueId(), name);
        clip.setType(15);
        return clip;
    }

    private Clip createPipImageClip(String name) {
        MediaClip clip = new MediaClip(getUniqueId(), name);
        clip.setType(16);
        return clip;
    }

    private Clip createPipVideoClip(String name) {
        MediaClip clip = new MediaClip(getUniqueId(), name);
        clip.setType(9);
        return clip;
    }


    private Clip createProgressClip(String name) {
        ProgressClip clip = new ProgressClip(getUniqueId(), name);
        clip.setType(18);
        // Progress, sticker and text template clips are the only types this factory gives margin
        // mode 6.
        clip.setMarginMode(6);
        return clip;
    }


    private Clip createStickerClip(String name) {
        MediaClip clip = new MediaClip(getUniqueId(), name);
        clip.setType(2);
        clip.setMarginMode(6);
        return clip;
    }

    private Clip createTextClip(String name) {
        TextClip clip = new TextClip(getUniqueId(), name);
        clip.setType(5);
        return clip;
    }

    private Clip createTextTemplateClip(String name) {
        TextTemplateClip clip = new TextTemplateClip(getUniqueId(), name);
        clip.setType(12);
        clip.setMarginMode(6);
        return clip;
    }

    private Clip createVideoClip(String name) {
        MediaClip clip = new MediaClip(getUniqueId(), name);
        clip.setType(1);
        return clip;
    }

    private Clip createWaterClip(String name) {
        MediaClip clip = new MediaClip(getUniqueId(), name);
        clip.setType(11);
        return clip;
    }

    /**
     * Every new clip, including each copy, consumes one id from the clip counter; if that counter
     * was never initialised the id is -1.
     */
    private int getUniqueId() {
        return mClipGenerateHelp.getMid(ClipIdHelper.TYPE_CLIP_MID);
    }

    /**
     * The interface checks run in order and the first match wins, and each branch casts to the
     * concrete class, so a clip matching an interface must be that class. A clip matching none of
     * the four returns null without the writeback flag.
     */
    public Clip copyClip(Clip clip) {
        Clip result = null;
        if (clip instanceof IMediaClip) {
            result = new MediaClip(getUniqueId(), (MediaClip) clip);
        } else if (clip instanceof IEffectClip) {
            result = new EffectClip(getUniqueId(), (EffectClip) clip);
        } else if (clip instanceof ITextClip) {
            result = new TextClip(getUniqueId(), (TextClip) clip);
        } else if (clip instanceof ITextTemplateClip) {
            TextTemplateClip source = (TextTemplateClip) clip;
            TextTemplateClip dest = new TextTemplateClip(getUniqueId(), source);
            // The copy's combined list is emptied and refilled with recursive copies, so it holds
            // only new clips, each with its own new id.
            ArrayList<Clip> destClipList = dest.getCombineTextClipList();
            destClipList.clear();
            // A null source list leaves the copy's list empty; the copy's own list is used without
            // a null check, so it must exist.
            if (source.getCombineTextClipList() != null) {
                for (Clip textClip : source.getCombineTextClipList()) {
                    // Recursion makes each nested copy go through the same interface checks and
                    // writeback flag as a top-level copy.
                    destClipList.add(copyClip(textClip));
                }
            }
            result = dest;
        }
        if (result != null) {
            result.setWriteback(true);
        }
        return result;
    }

    /**
     * Valid types are 1 to 7, 9 and 11 to 18, and any other value, such as 8, 10 or 0, throws
     * IllegalArgumentException. For example createClip("a", 14) returns a TextClip typed 14 with a
     * 2-by-2 scale.
     */
    public Clip createClip(String name, int clipType) {
        Clip clip = null;
        switch (clipType) {
            case 1:
                clip = createVideoClip(name);
                break;
            case 2:
                clip = createStickerClip(name);
                break;
            case 5:
                clip = createTextClip(name);
                break;
            case 4:
                clip = createAudioClip(name);
                break;
            case 7:
                clip = createImageClip(name);
                break;
            case 3:
                clip = createEffectClip(name);
                break;
            case 6:
                clip = createFilterClip(name);
                break;
            case 9:
                clip = createPipVideoClip(name);
                break;
            case 11:
                clip = createWaterClip(name);
                break;
            case 12:
                clip = createTextTemplateClip(name);
                break;
            case 13:
                clip = createEffectVideoClip(name);
                break;
            case 14:
                clip = createEmojiClip(name);
                break;
            case 15:
                clip = createMosaicClip(name);
                break;
            case 16:
                clip = createPipImageClip(name);
                break;
            case 17:
                clip = createAdjustClip(name);
                break;
            case 18:
                clip = createProgressClip(name);
                break;
            default:
                throw new IllegalArgumentException("error clip type!");
        }
        return clip;
    }

    /**
     * Transitions are numbered from their own counter, so their ids advance independently of clip
     * ids.
     */
    public ClipTransition createTransition() {
        return new ClipTransition(mClipGenerateHelp.getMid(ClipIdHelper.TYPE_TRANSITION_MID));
    }
}
