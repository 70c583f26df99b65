/*
 * Text lookup by integer key, formatting of one value into a text, and the current and system
 * languages.
 */
package app.game;

public interface Strings {
    String getString(int key);

    String formatString(int id, String value);

    String getLanguage();

    String getSystemLanguage();
}
