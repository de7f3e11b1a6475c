/*
 * Abstract presenter base for media tasks, typed to Object.
 */
package app.media4;

import mvp.BasePresenter;

public abstract class MediaTask extends BasePresenter<Object> {

    public MediaTask() {
    }
}
