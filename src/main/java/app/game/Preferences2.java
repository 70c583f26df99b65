/*
 * Key-based string lookup with an enabled flag. setValue takes a single path argument.
 */
package app.game;

public interface Preferences2 {
    boolean isEnabled();

    String getValue(String key);

    void setValue(String path);
}
