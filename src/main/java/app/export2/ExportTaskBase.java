package app.export2;

import app.ui.base2.BasePresenter;

/**
 * Abstract base for export tasks; adds nothing to its presenter parent.
 */
public abstract class ExportTaskBase extends BasePresenter<Object>
{
}
