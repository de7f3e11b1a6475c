/*
 * Finds a clip by id through the editor manager and, for one clip-menu action per method, sends
 * analytics events whose names depend on the clip's integer type. All five public methods follow
 * the same path: look the clip up, return quietly if there is none, then switch on getType() and
 * fire a fixed set of TrackEventUtils click and data calls. Sticker, text, music and effect clips
 * also get a LiteTrackManager edit-action call. No state is kept between calls and the code here
 * only reads the clip's type, so the methods can be called in any order.
 */
package app.clip.menu;

import app.media3.EditorManager;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.cydalin.mid.base.Clip;

/**
 * Reports analytics events for the clip menu actions, chosen by the clip's type.
 */
public class ClipMenuActions {

    /**
     * Reports a copy from the clip menu. Its trackEditAction calls pass "copy" with the number 1,
     * while the sibling methods pair delete with 5, left_trim with 2, split with 3 and right_trim
     * with 4. Keep these pairings in any new branch so that one action is always reported with the
     * same number.
     */
    public static void copyClip(int clipId) {
        Clip clip = EditorManager.getEditManager().getClipById(clipId);
        // If the lookup gives null, the method returns before any event is sent, so an id with no
        // clip is ignored without an error.
        if (clip == null) return;
        // Text (5 and 12) and picture-in-picture (9 and 16) each cover two type codes with one
        // branch, so both codes report the same events. For example, a type-12 clip takes the text
        // branch and sends text_edit_click/copy, text_data/text_copy and a menu_text edit action.
        switch (clip.getType()) {
            // Video sends its data event before its click event and makes no LiteTrackManager
            // call; every other branch sends the click first.
            case 1: // video
                TrackEventUtils.trackDataEvent("clips_data", "button", "copy");
                TrackEventUtils.trackClickEvent("video_mode_button_click", "function", "copy");
                break;

            case 2: // sticker
                TrackEventUtils.trackClickEvent("sticker_edit_click", "function", "copy");
                TrackEventUtils.trackDataEvent("sticker_data", "button", "copy");
                LiteTrackManager.getInstance().trackEditAction("copy", 1, "menu_sticker", "sticker", false);
                break;

            case 5: // text
            case 12:
                TrackEventUtils.trackClickEvent("text_edit_click", "function", "copy");
                TrackEventUtils.trackDataEvent("text_data", "button", "text_copy");
                LiteTrackManager.getInstance().trackEditAction("copy", 1, "menu_text", "text", false);
                break;
            // Music is logged under "audio_data" and "menu_audio_second" rather than a music-named
            // key, so queries for music edits must use those names.
            case 4: // music
                TrackEventUtils.trackClickEvent("music_edit_click", "function", "copy");
                TrackEventUtils.trackDataEvent("audio_data", "button", "copy");
                LiteTrackManager.getInstance().trackEditAction("copy", 1, "menu_audio_second", "music", false);
                break;
            case 3: // effect
                TrackEventUtils.trackClickEvent("effect_edit_click", "function", "copy");
                TrackEventUtils.trackDataEvent("effect_data", "button", "copy");
                LiteTrackManager.getInstance().trackEditAction("copy", 1, "menu_effect", "effect", false);
                break;
            // The picture-in-picture and photo branches skip LiteTrackManager, so these clips are
            // counted only through TrackEventUtils.
            case 9: // picture-in-picture
            case 16:
                TrackEventUtils.trackClickEvent("pip_edit_click", "function", "copy");
                TrackEventUtils.trackDataEvent("pip_data", "button", "copy");
                break;
            // On copy, a photo sends only the click event, while on delete it also sends a
            // clips_data event.
            case 7: // photo
                TrackEventUtils.trackClickEvent("photo_mode_button_click", "function", "copy");
                break;
            // Any type not listed, such as 14 here, sends nothing.
            default:
                break;
        }
    }


    /**
     * Reports a delete with the same per-type layout as copyClip, using "delete" as the click and
     * data value, "text_delete" for text data, and 5 as the edit-action number.
     */
    public static void deleteClip(int clipId) {
        Clip clip = EditorManager.getEditManager().getClipById(clipId);
        if (clip == null) return;
        switch (clip.getType()) {
            case 1: // video
                TrackEventUtils.trackDataEvent("clips_data", "button", "delete");
                TrackEventUtils.trackClickEvent("video_mode_button_click", "function", "delete");
                break;

            case 2: // sticker
                TrackEventUtils.trackClickEvent("sticker_edit_click", "function", "delete");
                TrackEventUtils.trackDataEvent("sticker_data", "button", "delete");
                LiteTrackManager.getInstance().trackEditAction("delete", 5, "menu_sticker", "sticker", false);
                break;

            case 5: // text
            case 12:
                TrackEventUtils.trackClickEvent("text_edit_click", "function", "delete");
                TrackEventUtils.trackDataEvent("text_data", "button", "text_delete");
                LiteTrackManager.getInstance().trackEditAction("delete", 5, "menu_text", "text", false);
                break;
            case 4: // music
                TrackEventUtils.trackClickEvent("music_edit_click", "function", "delete");
                TrackEventUtils.trackDataEvent("audio_data", "button", "delete");
                LiteTrackManager.getInstance().trackEditAction("delete",5,"menu_audio_second","music",false);
                break;
            case 3: // effect
                TrackEventUtils.trackClickEvent("effect_edit_click", "function", "delete");
                TrackEventUtils.trackDataEvent("effect_data", "button", "delete");
                LiteTrackManager.getInstance().trackEditAction("delete", 5, "menu_effect", "effect", false);
                break;
            case 9: // picture-in-picture
            case 16:
                TrackEventUtils.trackClickEvent("pip_edit_click", "function", "delete");
                TrackEventUtils.trackDataEvent("pip_data", "button", "delete");
                break;
            // This is the only action where the photo branch sends a data event, the same
            // clips_data/delete event that video sends.
            case 7: // photo
                TrackEventUtils.trackDataEvent("clips_data", "button", "delete");
                TrackEventUtils.trackClickEvent("photo_mode_button_click", "function", "delete");
                break;
            default:
                break;
        }
    }


    /**
     * Reports a left cut. The click value is "left_cut", the data value is "leftdelete" and the
     * edit action is "left_trim", so the three trackers see three names for one action. Text uses
     * the plain "leftdelete" here, not the text_ prefix it gets in copy, delete and split.
     */
    public static void cutLeft(int clipId) {
        Clip clip = EditorManager.getEditManager().getClipById(clipId);
        if (clip == null) return;
        switch (clip.getType()) {
            case 1: // video
                TrackEventUtils.trackDataEvent("clips_data", "button", "leftdelete");
                TrackEventUtils.trackClickEvent("video_mode_button_click", "function", "left_cut");
                break;

            case 2: // sticker
                TrackEventUtils.trackClickEvent("sticker_edit_click", "function", "left_cut");
                TrackEventUtils.trackDataEvent("sticker_data", "button", "leftdelete");
                LiteTrackManager.getInstance().trackEditAction("left_trim", 2, "menu_sticker", "sticker", false);
                break;

            case 5: // text
            case 12:
                TrackEventUtils.trackClickEvent("text_edit_click", "function", "left_cut");
                TrackEventUtils.trackDataEvent("text_data", "button", "leftdelete");
                LiteTrackManager.getInstance().trackEditAction("left_trim", 2, "menu_text", "text", false);
                break;
            case 4: // music
                TrackEventUtils.trackClickEvent("music_edit_click", "function", "left_cut");
                TrackEventUtils.trackDataEvent("audio_data", "button", "leftdelete");
                LiteTrackManager.getInstance().trackEditAction("left_trim", 2, "menu_audio_second", "music", false);
                break;
            case 3: // effect
                TrackEventUtils.trackClickEvent("effect_edit_click", "function", "left_cut");
                TrackEventUtils.trackDataEvent("effect_data", "button", "leftdelete");
                LiteTrackManager.getInstance().trackEditAction("left_trim", 2, "menu_effect", "effect", false);
                break;
            case 9: // picture-in-picture
            case 16:
                TrackEventUtils.trackClickEvent("pip_edit_click", "function", "left_cut");
                TrackEventUtils.trackDataEvent("pip_data", "button", "leftdelete");
                break;
            case 7: // photo
                TrackEventUtils.trackClickEvent("photo_mode_button_click", "function", "left_cut");
                break;
            default:
                break;
        }
    }


    /**
     * Mirrors cutLeft for the right side, with "right_cut" clicks, "rightdelete" data values and
     * "right_trim" edit actions numbered 4.
     */
    public static void cutRight(int clipId) {
        Clip clip = EditorManager.getEditManager().getClipById(clipId);
        if (clip == null) return;
        switch (clip.getType()) {
            case 1: // video
                TrackEventUtils.trackDataEvent("clips_data", "button", "rightdelete");
                TrackEventUtils.trackClickEvent("video_mode_button_click", "function", "right_cut");
                break;

            case 2: // sticker
                TrackEventUtils.trackClickEvent("sticker_edit_click", "function", "right_cut");
                TrackEventUtils.trackDataEvent("sticker_data", "button", "rightdelete");
                LiteTrackManager.getInstance().trackEditAction("right_trim", 4, "menu_sticker", "sticker", false);
                break;

            case 5: // text
            case 12:
                TrackEventUtils.trackClickEvent("text_edit_click", "function", "right_cut");
                TrackEventUtils.trackDataEvent("text_data", "button", "rightdelete");
                LiteTrackManager.getInstance().trackEditAction("right_trim", 4, "menu_text", "text", false);
                break;
            case 4: // music
                TrackEventUtils.trackClickEvent("music_edit_click", "function", "right_cut");
                TrackEventUtils.trackDataEvent("audio_data", "button", "rightdelete");
                LiteTrackManager.getInstance().trackEditAction("right_trim", 4, "menu_audio_second", "music", false);
                break;
            case 3: // effect
                TrackEventUtils.trackClickEvent("effect_edit_click", "function", "right_cut");
                TrackEventUtils.trackDataEvent("effect_data", "button", "rightdelete");
                LiteTrackManager.getInstance().trackEditAction("right_trim", 4, "menu_effect", "effect", false);
                break;
            case 9: // picture-in-picture
            case 16:
                TrackEventUtils.trackClickEvent("pip_edit_click", "function", "right_cut");
                TrackEventUtils.trackDataEvent("pip_data", "button", "rightdelete");
                break;
            case 7: // photo
                TrackEventUtils.trackClickEvent("photo_mode_button_click", "function", "right_cut");
                break;
            default:
                break;
        }
    }


    /**
     * Reports a split. This is the only method whose sticker branch also accepts type 14, so a
     * type-14 clip is reported as a sticker on split but sends nothing from the other four
     * methods.
     */
    public static void splitClip(int clipId) {
        Clip clip = EditorManager.getEditManager().getClipById(clipId);
        if (clip == null) return;
        switch (clip.getType()) {
            case 1: // video
                TrackEventUtils.trackDataEvent("clips_data", "button", "split");
                TrackEventUtils.trackClickEvent("video_mode_button_click", "function", "split");
                break;

            case 2: // sticker
            case 14:
                TrackEventUtils.trackClickEvent("sticker_edit_click", "function", "split");
                TrackEventUtils.trackDataEvent("sticker_data", "button", "split");
                LiteTrackManager.getInstance().trackEditAction("split", 3, "menu_sticker", "sticker", false);
                break;

            case 5: // text
            case 12:
                TrackEventUtils.trackClickEvent("text_edit_click", "function", "split");
                TrackEventUtils.trackDataEvent("text_data", "button", "text_split");
                LiteTrackManager.getInstance().trackEditAction("split", 3, "menu_text", "text", false);
                break;
            case 4: // music
                TrackEventUtils.trackClickEvent("music_edit_click", "function", "split");
                TrackEventUtils.trackDataEvent("audio_data", "button", "split");
                LiteTrackManager.getInstance().trackEditAction("split", 3, "menu_audio_second", "music", false);
                break;
            case 3: // effect
                TrackEventUtils.trackClickEvent("effect_edit_click", "function", "split");
                TrackEventUtils.trackDataEvent("effect_data", "button", "split");
                LiteTrackManager.getInstance().trackEditAction("split", 3, "menu_effect", "effect", false);
                break;
            case 9: // picture-in-picture
            case 16:
                TrackEventUtils.trackClickEvent("pip_edit_click", "function", "split");
                TrackEventUtils.trackDataEvent("pip_data", "button", "split");

                break;
            case 7: // photo
                TrackEventUtils.trackClickEvent("photo_mode_button_click", "function", "split");
                break;
            default:
                break;
        }
    }


}
