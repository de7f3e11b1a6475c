/*
 * Callback contract for the deprecated SPSlideViewOld view, with one method per attach, release,
 * prepare, start, pause, stop, seek, finish, render, error and progress event. Each receives the
 * view that raised it. Seek and progress also carry a position, and errors carry a code and
 * message. SlideViewListener has the same shape for SPSlideView.
 */
package zendato.listener;

import com.cydelor.slideplayersdk.view.SPSlideViewOld;

@Deprecated
public interface OldSlideViewListener {
    /**
     * 当SlideView绑定时回调
     */
    void onOldSlideAttached(SPSlideViewOld oldSlideView);

    /**
     * 当SlideView解绑时回调
     */
    void onOldSlideReleased(SPSlideViewOld oldSlideView);

    /**
     * 当SlideView准备完成时回调
     */
    void onOldSlidePrepared(SPSlideViewOld oldSlideView);

    /**
     * 当视频开始时回调
     */
    void onOldSlideStarted(SPSlideViewOld oldSlideView);

    /**
     * 当暂停视频时回调
     */
    void onOldSlidePaused(SPSlideViewOld oldSlideView);

    /**
     * 当停止视频时回调
     */
    void onOldSlideStopped(SPSlideViewOld oldSlideView);

    /**
     * 当视频Seek完成时回调
     */
    void onOldSlideSeeked(SPSlideViewOld oldSlideView, long progress);

    /**
     * 当视频结束时回调
     */
    void onOldSlideFinished(SPSlideViewOld oldSlideView);

    /**
     * 当播放完成时回调
     */
    void onOldSlideRendered(SPSlideViewOld oldSlideView);

    /**
     * 当视频出错时回调
     */
    void onOldSlideError(SPSlideViewOld oldSlideView, int vidError, String errorMsg);

    /**
     * 当视频进度变化时回调
     */
    void onOldSlideProgress(SPSlideViewOld oldSlideView, long progress);
}
