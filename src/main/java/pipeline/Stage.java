/*
 * Names a pipeline step and broadcasts its lifecycle to observers through java.util.Observable:
 * notifyStarted sends 1 and notifyStopped sends -1, which StageListener turns into callbacks. The
 * static checks recognise the MediaCodec decode and encode stage names.
 */
package pipeline;

import android.text.TextUtils;

import component.Component;

import java.lang.ref.WeakReference;
import java.util.Observable;

public class Stage extends Observable {
    public String name = "None";
    /**
     * Held weakly so the stage does not keep its component alive; it stays null until setOwner is
     * called.
     */
    public WeakReference<Component> owner;
    public String tag = "";

    public Stage(String name, String tag) {
        this.name = name;
        this.tag = tag;
    }

    public static Stage create(String name) {
        return new Stage(name, "default");
    }

    public static Stage create(String name, String tag) {
        return new Stage(name, tag);
    }

    public static boolean isDecoder(String name) {
        return TextUtils.equals(name, "Decode-MediaCodec");
    }

    public static boolean isEncoder(String name) {
        return TextUtils.equals(name, "Encode-MediaCodec");
    }

    public static boolean isCodec(String name) {
        return TextUtils.equals(name, "Decode-MediaCodec") || TextUtils.equals(name, "Encode-MediaCodec");
    }

    public String getName() {
        return name;
    }

    public WeakReference<Component> getOwner() {
        return owner;
    }

    public String getTag() {
        return tag;
    }

    public void notifyStarted() {
        // Observable delivers nothing unless the changed flag is set first.
        setChanged();
        notifyObservers(1);
    }

    public void notifyStopped() {
        setChanged();
        notifyObservers(-1);
    }

    public void setOwner(Component owner) {
        this.owner = new WeakReference<>(owner);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
