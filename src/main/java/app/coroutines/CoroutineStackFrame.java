/*
 * Frames link to their caller and expose a stack trace element.
 */
package app.coroutines;

public interface CoroutineStackFrame {
  CoroutineStackFrame getCallerFrame();

  StackTraceElement getStackTraceElement();
}
