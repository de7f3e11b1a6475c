package inject;

import provider.Provider;

/**
 * Wraps a provider so its get runs at most once and every caller then sees the same object.
 */
public final class DoubleCheck<T> implements Provider<T> {

  public static final Object UNINITIALIZED = new Object();

  public volatile Provider<T> delegate; // 变量委托
  public volatile Object instance = UNINITIALIZED;

  public DoubleCheck(Provider<T> delegate) {
    this.delegate = delegate;
  }

  @SuppressWarnings("unchecked") // cast only happens when result comes from the provider
  @Override
  public T get() {
    Object result = instance;

    // The fast path reads the volatile field once, with no lock, once a value exists.
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          // A recursive get from inside the delegate on this thread can re-enter the lock and set
          // instance first; checkNonRecursive then compares the two results.
          result = delegate.get();// factory提供了对象

          // 被synchronized包裹,数据的变化对所有线程是可见的
          instance = checkNonRecursive(instance, result);// 赋值后的instance是可见的。
          // release reference to delegate factory
          delegate = null;
        }
      }
    }

    return (T) result;
  }

  @SuppressWarnings("ReferenceEquality") // Checking reference inequality only.
  public static Object checkNonRecursive(Object currentInstance, Object provisionedInstance) {
    boolean currentlyInitialized = (currentInstance != UNINITIALIZED);
    if (currentlyInitialized && currentInstance != provisionedInstance) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + currentInstance
              + " & "
              + provisionedInstance
              + ". This is likely due to a "
              + "circular dependency.");
    }
    return provisionedInstance;
  }

  // 支持单例模式的Factory
  public static <P extends Provider<T>, T> Provider<T> ensureSingleton(P delegate) {
    // If invoked on a provider that is already a DoubleCheck, ensureSingleton() returns it.
    Preconditions.checkNotNull(delegate);
    // Avoids wrapping twice, which would add a second lock for no benefit.
    if (delegate instanceof DoubleCheck) {
      return delegate;
    }
    return new DoubleCheck<>(delegate);
  }
}
