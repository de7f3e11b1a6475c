/*
 * Abstract presenter base for music tabs, with an untyped view.
 */
package app.music;

import mvp.BasePresenter;

public abstract class MusicTabBasePresenter extends BasePresenter<Object> {
}
