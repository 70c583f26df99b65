package app.di;

public final class InstanceProvider implements Factory {

  /**
   * Holds null, which of() never accepts, so this is the only instance whose get() returns null.
   */
  private static final InstanceProvider NULL_INSTANCE = new InstanceProvider(null);

  private final Object instance;

  private InstanceProvider(Object instance) {
    this.instance = instance;
  }

  /**
   * Returns a factory that always supplies {@code instance}. Its {@code get()} method will
   * return the same object reference that was passed in.
   */
  public static Factory of(Object instance) {
    // Rejects null; the instance is never copied.
    return new InstanceProvider(Preconditions.checkNotNull(instance, "instance cannot be null"));
  }

  @Override
  public Object get() {
    return instance;
  }

}
