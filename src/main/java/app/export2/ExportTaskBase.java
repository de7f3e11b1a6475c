package app.export2;

import app.profeature.BasePresenter;

/**
 * Abstract base for export tasks; adds nothing to its presenter parent.
 */
public abstract class ExportTaskBase extends BasePresenter<Object>
{
}
