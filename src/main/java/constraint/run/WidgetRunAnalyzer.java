package constraint.run;

import androidx.constraintlayout.solver.widgets.analyzer.WidgetRun;
import androidx.constraintlayout.solver.widgets.analyzer.DependencyNode;

public class WidgetRunAnalyzer extends DependencyNode {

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
