/*
 * Abstract presenter base whose view type is left as Object.
 */
package app.music;

import mvp.BasePresenter;

public abstract class MusicBasePresenter extends BasePresenter<Object> {
}
