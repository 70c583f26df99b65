/*
 * Checks the language text files that Strings2 reads. Each of ten files must load 116 non-empty
 * strings, the device language must select the language code, and an unknown language must fall
 * back to English. Strings2 keeps a singleton, so each test first clears it by reflection. The
 * device language reaches it through proxied Platform and GameContext objects.
 */
package asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;

import app.game.GameContext;
import app.game.Platform;
import app.game.Strings2;

public class TextFilesTest {

    @Before
    public void freshStrings() throws Exception {
        Gdx.files = new HeadlessFiles();
        // Clearing the private static instance makes getInstance build a new one from this test's
        // game. Without this, the language chosen by an earlier test would carry over.
        Field instance = Strings2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    // A game whose device reports the given language; every other call answers null.
    private static GameContext gameWithLanguage(final String language) {
        final Platform platform = (Platform) Proxy.newProxyInstance(Platform.class.getClassLoader(),
                new Class<?>[] { Platform.class },
                (proxy, method, args) -> method.getName().equals("getDeviceLanguage") ? language : null);
        return (GameContext) Proxy.newProxyInstance(GameContext.class.getClassLoader(),
                new Class<?>[] { GameContext.class },
                (proxy, method, args) -> method.getName().equals("getPlatform") ? platform : null);
    }

    @Test
    public void everyLanguageFileGives116Strings() {
        Strings2 strings = Strings2.getInstance(gameWithLanguage("pl_PL"));
        // As the assertion shows, pl_PL gives the language code pl.
        assertEquals("pl", strings.getLanguage());
        for (String language : new String[] { "en", "ru", "de", "pt", "it", "fr", "es", "cs", "uk", "pl" }) {
            // Each file is loaded in turn and must return true, and its 116 strings are checked
            // before the next file loads.
            assertTrue(language, strings.loadStrings("data/texts/lang_" + language + ".dat"));
            for (int i = 0; i < 116; i++) {
                assertNotNull(language + " " + i, strings.getString(i));
                assertFalse(language + " " + i, strings.getString(i).isEmpty());
            }
        }
        assertEquals("Level 12", strings.formatString(42, "12"));
        assertEquals("+50 coins", strings.formatString(110, "+50"));
    }

    @Test
    public void unknownDeviceLanguageFallsBackToEnglish() {
        Strings2 strings = Strings2.getInstance(gameWithLanguage("ja_JP"));
        assertEquals("en", strings.getLanguage());
        assertEquals("Play (8320 levels)", strings.formatString(17, "8320"));
    }
}
