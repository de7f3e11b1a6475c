package message;

import android.content.Context;

import app.ui2.PushMessageDialog;

/**
 * The push message dialog opened from a message of the message centre (type 1: the link is a web
 * address; source is the message's activity id).
 */
public class MessageDialog extends PushMessageDialog {
    public MessageDialog(Context context, int type, String source) {
        super(context, type, source);
    }
}
