/*
 * Loads the app's text table once per process. getInstance builds a single instance from the first
 * context, which picks a language from the device language and reads 116 strings from
 * data/texts/lang_ followed by that language code and .dat. getString and formatString return
 * those strings by index, and they return null when nothing is loaded or the key is 116 or more.
 * The language field follows the choice and is set to null if loading fails.
 */
package app.game;

import com.badlogic.gdx.Gdx;

import java.io.DataInputStream;

public class Strings2 implements Strings {
    private static Strings2 instance;
    /**
     * Always null, so resolveLanguage always derives the language from the device.
     */
    private static final String overrideLanguage = null;

    /**
     * Set to true only when the device language starts with ru, and never reset.
     */
    public static boolean isRussian;

    private String language;
    private String[] strings = null;
    private String systemLanguage;

    private Strings2(GameContext gameContext) {
        Platform platform = gameContext.getPlatform();
        this.systemLanguage = platform != null ? platform.getDeviceLanguage() : null;
        loadStrings(resolveLanguage(this.systemLanguage, overrideLanguage));
    }

    /**
     * Matches the device language by its two-letter prefix. For example, pt_BR gives lang_pt.dat,
     * while an unlisted language such as ja, or no device language at all, falls back to en. The
     * language is recorded before the file is read.
     */
    private String resolveLanguage(String deviceLanguage, String forcedLanguage) {
        String detected = "en";
        if (forcedLanguage == null) {
            if (deviceLanguage != null) {
                if (deviceLanguage.startsWith("ru")) {
                    isRussian = true;
                    detected = "ru";
                } else if (deviceLanguage.startsWith("de")) {
                    detected = "de";
                } else if (deviceLanguage.startsWith("pt")) {
                    detected = "pt";
                } else if (deviceLanguage.startsWith("it")) {
                    detected = "it";
                } else if (deviceLanguage.startsWith("fr")) {
                    detected = "fr";
                } else if (deviceLanguage.startsWith("es")) {
                    detected = "es";
                } else if (deviceLanguage.startsWith("cs")) {
                    detected = "cs";
                } else if (deviceLanguage.startsWith("uk")) {
                    detected = "uk";
                } else if (!deviceLanguage.startsWith("pl")) {
                    detected = null;
                } else {
                    detected = "pl";
                }
            }
            if (detected != null) {
                forcedLanguage = detected;
            } else {
                forcedLanguage = "en";
            }
        }
        setLanguage(forcedLanguage);
        return "data/texts/lang_" + forcedLanguage + ".dat";
    }

    /**
     * The first caller's context decides the language, and later contexts are ignored.
     */
    public static synchronized Strings2 getInstance(GameContext gameContext) {
        if (instance == null) {
            instance = new Strings2(gameContext);
        }
        return instance;
    }

    /**
     * If the file cannot be opened, the previous array is kept and the method returns false.
     */
    public boolean loadStrings(String path) {
        try (DataInputStream dataInputStream = new DataInputStream(Gdx.files.internal(path).read())) {
            // The file must hold 116 UTF strings in a row. If reading fails midway, the array
            // stays with nulls after the failure point and the language is set to null. The
            // stream is closed either way.
            this.strings = new String[116];
            for (int i = 0; i < 116; i++) {
                this.strings[i] = dataInputStream.readUTF();
            }
            return true;
        } catch (Exception e) {
            setLanguage(null);
            return false;
        }
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getString(int key) {
        if (this.strings == null || key >= 116) {
            return null;
        }
        return this.strings[key];
    }

    public String formatString(int id, String value) {
        String string = getString(id);
        if (string != null) {
            // Every %1 in the string is replaced by value.
            return string.replace("%1", value);
        }
        return null;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getSystemLanguage() {
        return this.systemLanguage;
    }
}
