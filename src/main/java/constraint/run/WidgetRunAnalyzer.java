package constraint.run;

import androidx.constraintlayout.solver.widgets.analyzer.WidgetRun;
import androidx.constraintlayout.solver.widgets.analyzer.a_2;

public class WidgetRunAnalyzer extends a_2 {

  /**
   * Constructor
   *
   * @param widgetInfo the owning widget run
   */
  public WidgetRunAnalyzer(WidgetRun widgetInfo) {
    // Passes the owning widget run unchanged to the base class.
    super(widgetInfo);

  }
}
