/*
 * Abstract presenter base over Object that adds no members of its own.
 */
package app.base;

import mvp.BasePresenter;

public abstract class BaseItem extends BasePresenter<Object> {

}
