/*
 * Callback contract for SPSlideView, with one method per attach, release, prepare, start, pause,
 * stop, seek, finish, completion, error and progress event, each receiving the view that raised
 * it. Seek and progress carry a position, and errors carry a code and message.
 */
package zendato.listener;

import com.cydelor.slideplayersdk.view.SPSlideView;

public interface SlideViewListener {

    /**
     * 当SlideView绑定时回调
     */
    void onSlideAttached(SPSlideView slideView);

    /**
     * 当SlideView解绑时回调
     */
    void onSlideReleased(SPSlideView view);

    /**
     * 当SlideView准备完成时回调
     */
    void onSlidePrepared(SPSlideView slideView);

    /**
     * 当视频开始时回调
     */
    void onSlideStarted(SPSlideView slideView);

    /**
     * 当暂停视频时回调
     */
    void onSlidePaused(SPSlideView slideView);

    /**
     * 当停止视频时回调
     */
    void onSlideStopped(SPSlideView slideView);

    /**
     * 当视频Seek完成时回调
     */
    void onSlideSeeked(SPSlideView slideView, long progress);

    /**
     * 当视频结束时回调
     */
    void onSlideFinished(SPSlideView slideView);

    /**
     * 当播放完成时回调
     */
    void onSlideCompleted(SPSlideView slideView);

    /**
     * 当视频出错时回调
     */
    void onSlideError(SPSlideView slideView, int vidError, String errorMsg);

    /**
     * 当视频进度变化时回调
     */
    void onSlideProgress(SPSlideView slideView, long progress);

}
