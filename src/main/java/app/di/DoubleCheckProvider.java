package app.di;

import providers.DependencyProvider;

/**
 * Calls the delegate at most once and returns that value on every later get().
 */
public final class DoubleCheckProvider implements DependencyProvider {

  /**
   * A private sentinel, so a null result from the delegate still counts as cached.
   */
  private static final Object UNINITIALIZED = new Object();

  /**
   * Both fields are volatile so the unlocked read in get() sees a fully published value.
   */
  private volatile DependencyProvider delegate;
  private volatile Object value = UNINITIALIZED;


  private DoubleCheckProvider(DependencyProvider delegate) {
    this.delegate = delegate;
  }

  /**
   * Returns {@link DependencyProvider} that caches the value from the given delegate. If {@code
   * delegate} is already a {@link DoubleCheckProvider}, it is returned.
   */

  public static DependencyProvider of(DependencyProvider delegate) {
    Preconditions.checkNotNull(delegate);
    return (delegate instanceof DoubleCheckProvider)
        ? delegate
        : new DoubleCheckProvider(delegate);
  }

  /**
   * Passes newValue through unless a different value, compared by identity, was already stored.
   */
  public static Object checkReentrant(Object oldValue, Object newValue) {
    if (oldValue != UNINITIALIZED && oldValue != newValue) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + oldValue
              + " & "
              + newValue
              + ". This is likely due to a "
              + "circular dependency.");
    }
    return newValue;
  }

  @Override
  @SuppressWarnings("GuardedBy") // a local variable
  public Object get() {
    // After the first call this read is the only work done; no lock is taken.
    Object result = value;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        // Re-read under the lock, since another thread may have stored the value after the first
        // check.
        result = value;
        if (result == UNINITIALIZED) {
          // The lock is reentrant, so the delegate can call back into get() on this thread.
          result = delegate.get();
          /* Fails if a reentrant call already stored a different value. */
          value = checkReentrant(value, result);

          /* Null out the reference to the provider. We are never going to need it again, so we
           * can make it eligible for GC. */
          delegate = null;
        }
      }
    }
    return result;
  }

}
