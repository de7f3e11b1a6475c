/*
 * Empty abstract presenter base with its view type fixed to Object.
 */
package app.export2;

import mvp.BasePresenter;

public abstract class ExportTaskBase extends BasePresenter<Object>
{
}
