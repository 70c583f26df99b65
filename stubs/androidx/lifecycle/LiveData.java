// Stand-in for androidx.lifecycle's LiveData (an AAR that Maven cannot put on a class path): a
// value that is handed to each observer when it is set, and to a new observer at once if one was
// already set. Only observers without a lifecycle (observeForever) are used here.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public abstract class LiveData<T> {
    private final List<Observer<? super T>> observers = new ArrayList<>();
    private T value;
    private boolean hasValue;

    public void observeForever(Observer<? super T> observer) {
        observers.add(observer);
        if (hasValue)
            observer.onChanged(value);
    }

    public void removeObserver(Observer<? super T> observer) {
        observers.remove(observer);
    }

    /**
     * Any thread may call this here; androidx LiveData throws unless it is called on the main
     * thread.
     */
    protected void setValue(T value) {
        this.value = value;
        hasValue = true;
        for (Observer<? super T> o : new ArrayList<>(observers))
            o.onChanged(value);
    }
}
