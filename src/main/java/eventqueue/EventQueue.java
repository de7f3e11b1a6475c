/*
 * Runs posted Runnables through a FrameRenderer whose callback executes each message's Runnable
 * when it is delivered. postEvent wraps a task in a Message tagged with a what code, so
 * clearEvents and removeEvents can drop tasks that are still pending. After shutdown, further
 * posts are ignored.
 */
package eventqueue;

import android.os.Message;

import handler.FrameRenderer;

import app.log2.Logger;

public final class EventQueue{
    public FrameRenderer handler;
    /**
     * Volatile so a shutdown on one thread is seen by postEvent calls on other threads; once set
     * to true it is never reset here.
     */
    public volatile boolean finished;
    public boolean paused;

    public EventQueue() {
        createHandler();
    }

    public final void createHandler() {
        handler = new FrameRenderer("SPEventQueue");
        handler.setCallback(new FrameRenderer.MessageCallback() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                Object obj = msg.obj;
                // A message whose obj is not a Runnable, including one with a null obj, is dropped
                // silently.
                if (obj instanceof Runnable) {
                    Runnable runnable = (Runnable) obj;
                    Logger.log("SPQueue", "run event, isPause: " + paused);
                    runnable.run();
                }
            }
        });
    }

    public final void quitHandler() {
        handler.quit();
    }

    public void shutdown() {
        // The guard keeps a second shutdown from quitting the handler again.
        if (!finished) {
            quitHandler();
        }
        finished = true;
    }


    public void postEvent(int what, Runnable runnable) {
        if (finished) {
            return;
        }
        Logger.log("SPQueue", "queueEvent, what: " + what);
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = runnable;
        handler.sendMessage(message);
    }

    public void post(Runnable runnable){
        postEvent(0,runnable);
    }

    /**
     * 清除所有消息
     */
    public void clearEvents(){
        handler.removeAllMessages();
    }

    /**
     * 清除指定的消息
     * @param what 消息的标识
     */
    public void removeEvents(int... what){
        // An empty argument list removes nothing. Tasks queued through post carry what 0.
        for(int flag : what){
            handler.removeMessages(flag);
        }
    }

}
