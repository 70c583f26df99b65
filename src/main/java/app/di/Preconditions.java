/*
 * Null checks that hand back their argument, so a value can be checked and assigned in one
 * expression; a null throws NullPointerException.
 */
package app.di;

final class Preconditions {

  private Preconditions() {}

  static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  static <T> T checkNotNull(T reference, String errorMessage) {
    if (reference == null) {
      throw new NullPointerException(errorMessage);
    }
    return reference;
  }
}
