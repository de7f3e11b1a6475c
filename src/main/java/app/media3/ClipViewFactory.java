/*
 * Maps timeline model objects to the views that draw them, and supplies the track, ruler, header
 * and footer views that TimelineDataProvider requests. A clip view is chosen first by the clip's
 * class and then by its numeric type. Any combination not listed in createClipView yields null, so
 * callers must handle a missing view.
 */
package app.media3;

import android.content.Context;

import com.soldaza.phone.ui.edit.timeline.view.ClipContentRenderer;
import com.soldaza.phone.ui.edit.timeline.view.TimelineFrameView;
import com.soldaza.phone.ui.edit.timeline.view.TimelineOverlayView;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.effect.EffectClip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.progress.ProgressClip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.ui.ClipView;

import app.timeline.ClipActionView;
import app.timeline.TimelineTrack;
import app.timeline.TrimHandle;

import clipview.AudioClipRenderer;
import clipview.EffectClipRenderer;
import clipview.EmptyAudioClipRenderer;
import clipview.MosaicClipView;
import clipview.SegmentView;
import clipview.StickerClipView;
import clipview.TextClipView;

import timeline.ruler.TimelineRuler;

public class ClipViewFactory {



  /**
   * 创建选中片段视图（按片段类型创建）
   */
  public static ClipView createClipView(Clip clip, Context context) {
    ClipView view = null;
    // Among media clips, types 9 and 16 share TimelineFrameView, and any type not listed leaves
    // the view null.
    if (clip instanceof MediaClip) {
      // 媒体片段
      switch (clip.getType()) {
        case 1:
          view = new ClipContentRenderer(context);
          break;
        case 2:
          view = new StickerClipView(context);
          break;
        case 4:
          view = new AudioClipRenderer(context);
          break;
        case 7:
          view = new TimelineOverlayView(context);
          break;
        case 9:
          view = new TimelineFrameView(context);
          break;
        case 13:
          view = new EffectClipRenderer(context);
          break;
        case 16:
          view = new TimelineFrameView(context);
          break;
      }
    } else if (clip instanceof TextClip || clip instanceof TextTemplateClip) {
      // Text and text-template clips of type 14 are drawn as stickers, and all other types are
      // drawn as text.
      if (clip.getType() == 14) {
        view = new StickerClipView(context);
      } else {
        view = new TextClipView(context);
      }
    } else if (clip instanceof EffectClip) {
      // Effect clips of any type other than 3 or 15 get no view.
      switch (clip.getType()) {
        case 3:
          view = new EffectClipRenderer(context);
          break;
        case 15:
          view = new MosaicClipView(context);
          break;
      }
    } else if (clip instanceof ProgressClip) {
      // Progress clips always get a SegmentView, whatever their type.
      view = new SegmentView(context);
    }
    return view;
  }

  /**
   * 创建轨道视图
   */
  public static EmptyAudioClipRenderer createLevelView(Context context, int level) {
    return new EmptyAudioClipRenderer(context, level);
  }

  /**
   * 创建预览视图
   */
  public static TimelineRuler createPanelView(Context context) {
    return new TimelineRuler();
  }

  /**
   * 创建头部视图
   */
  public static TimelineTrack createHeaderView(Context context, int level) {
    // Level 0 gets the ClipActionView variant, and every other level gets a plain TimelineTrack.
    return level == 0 ? new ClipActionView(context) : new TimelineTrack(context);
  }

  /**
   * 创建尾部视图
   */
  public static TrimHandle createFooterView(Context context) {
    return new TrimHandle(context);
  }
}
