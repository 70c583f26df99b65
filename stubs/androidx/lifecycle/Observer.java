// Stand-in for androidx.lifecycle's Observer (an AAR that Maven cannot put on a class path).
package androidx.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
