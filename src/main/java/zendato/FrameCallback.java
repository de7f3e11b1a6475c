package zendato;

/**
 * 对 ZendaTo 对象要求进行帧渲染完成后的回调操作的回调
 */
public abstract class FrameCallback implements Runnable {

    /**
     * Set just before queuing, so it holds the time the callback was requested for.
     */
    public float frameTime;
}
