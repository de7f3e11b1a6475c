/*
 * Abstract presenter base whose view type is plain Object.
 */
package app.media4;

import mvp.BasePresenter;

public abstract class BaseTaskHost extends BasePresenter<Object> {
}
