package app.coroutines;

import kotlin.jvm.internal.Intrinsics;

public final class DebugProbesKt {
  /**
   * Apart from the Intrinsics.checkNotNullParameter argument checks, these probes do nothing; creation returns the completion
   * unchanged.
   */
  public static final <T> kotlin.coroutines.Continuation<T> probeCoroutineCreated(kotlin.coroutines.Continuation<? super T> completion) {
    Intrinsics.checkNotNullParameter(completion, "completion");
    return (kotlin.coroutines.Continuation)completion;
  }

  public static final void probeCoroutineResumed(kotlin.coroutines.Continuation<?> frame) {
    Intrinsics.checkNotNullParameter(frame, "frame");
  }

  public static final void probeCoroutineSuspended(kotlin.coroutines.Continuation<?> frame) {
    Intrinsics.checkNotNullParameter(frame, "frame");
  }
}
