package app.coroutines;

import fq.i_2;

public final class DebugProbesKt {
  /**
   * Apart from the i_2.g argument checks, these probes do nothing; creation returns the completion
   * unchanged.
   */
  public static final <T> wp.c_2<T> probeCoroutineCreated(wp.c_2<? super T> completion) {
    i_2.g(completion, "completion");
    return (wp.c_2)completion;
  }

  public static final void probeCoroutineResumed(wp.c_2<?> frame) {
    i_2.g(frame, "frame");
  }

  public static final void probeCoroutineSuspended(wp.c_2<?> frame) {
    i_2.g(frame, "frame");
  }
}
