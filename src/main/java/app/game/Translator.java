/*
 * Maps a key string to translated text. Platform extends it.
 */
package app.game;

public interface Translator {
    String translate(String key);
}
