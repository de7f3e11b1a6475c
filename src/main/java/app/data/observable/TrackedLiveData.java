/*
 * Extends MutableLiveData so that each observer registered through observe or observeForever, and
 * each lifecycle owner passed to observe, is kept in a set. clearObservers then detaches all of
 * them at once and empties both sets.
 */
package app.data.observable;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public class TrackedLiveData<T> extends MutableLiveData<T> {
  public final ArraySet<Observer<? super T>> observers = new ArraySet<>();
  public final ArraySet<LifecycleOwner> owners = new ArraySet<>();

  /**
   * Tracked observers are removed one by one first; an observeForever observer has no owner, so
   * only the first loop detaches it.
   */
  public void clearObservers() {
    for (Observer<? super T> observer : observers) {
      removeObserver(observer);
    }
    for (LifecycleOwner owner : owners) {
      removeObservers(owner);
    }
    owners.clear();
    observers.clear();
  }

  @Override
  public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
    super.observe(owner, observer);
    this.observers.add(observer);
    this.owners.add(owner);
  }

  @Override
  public void observeForever(@NonNull Observer<? super T> observer) {
    super.observeForever(observer);
    this.observers.add(observer);
  }
}
