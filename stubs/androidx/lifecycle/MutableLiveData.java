// Stand-in for androidx.lifecycle's MutableLiveData (an AAR that Maven cannot put on a class path):
// a LiveData whose value anyone may set.
package androidx.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
