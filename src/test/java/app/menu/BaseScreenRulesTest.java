/*
 * Boots a game harness on a desktop platform whose remote config and code list are plain maps. It
 * then checks three BaseScreen rules against them: code redemption, the level-data status line and
 * language-matched banner flags. The platform and screen are shared by every test, so values put
 * into the maps stay for tests that run later.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.game.GameHarness;
import app.game.Preferences2;
import app.game.state.GameBonuses;
import app.game.state.GameProgress;
import app.game.state.Headless;
import desktop.DesktopPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * The rules the screens rest on: redeeming a code against the remote code list, the level-data
 * status line, and the remote flags matched against the language.
 */
public class BaseScreenRulesTest {
    /** Remote settings a test fills: translate() is the remote config, getPreferences() the codes. */
    static class RemotePlatform extends DesktopPlatform {
        /**
         * Answers translate(), so a key never put here reads as null.
         */
        final Map<String, String> config = new HashMap<>();
        /**
         * Answers the preferences' getValue. redeemCode looks its joined keys up here.
         */
        final Map<String, String> codes = new HashMap<>();

        @Override
        public String translate(String key) {
            return config.get(key);
        }

        @Override
        public Preferences2 getPreferences() {
            // A new preferences object on each call, always enabled. Its setValue ignores its
            // argument, so nothing is stored back.
            return new Preferences2() {
                public boolean isEnabled() {
                    return true;
                }

                public String getValue(String key) {
                    return codes.get(key);
                }

                public void setValue(String url) {
                }
            };
        }
    }

    static RemotePlatform platform;
    static BaseScreen menu;

    @BeforeClass
    public static void boot() throws Exception {
        Headless.freshState();
        platform = new RemotePlatform();
        GameHarness h = new GameHarness(platform);
        // Ten frames let the harness reach its first screen, which becomes the BaseScreen under
        // test.
        h.frames(10);
        menu = h.screen();
    }

    @Test
    public void redeemCodeAddsOrTopsUpCoinsAndUnlocksLevels() {
        GameBonuses bonuses = GameBonuses.getInstance();
        // Each value is start_amount. The key joins the prefix with the code's last four
        // characters, so "xy1234" finds ABCD1234, and "0_500" adds 500 coins to the balance.
        platform.codes.put("ABCD1234", "0_500");
        platform.codes.put("ABCD5678", "40_3000");
        int coins = bonuses.getCoins();
        assertTrue(menu.redeemCode("ABCD", "xy1234"));
        assertEquals(coins + 500, bonuses.getCoins());
        // A start above 0 tops the balance up to the amount and unlocks that many levels.
        assertTrue(menu.redeemCode("ABCD", "5678"));
        assertEquals(3000, bonuses.getCoins());
        assertTrue(GameProgress.getInstance().getMaxUnlocked() >= 39);
        // Redeeming the same code again leaves 3000, since a top-up only raises the balance to the
        // amount.
        assertTrue(menu.redeemCode("ABCD", "5678"));
        assertEquals(3000, bonuses.getCoins());
        // Unknown keys, short codes and amounts out of range are refused.
        assertFalse(menu.redeemCode("ABCD", "9999"));
        assertFalse(menu.redeemCode("ABC", "1234"));
        platform.codes.put("ABCD0000", "0_3000000");
        assertFalse(menu.redeemCode("ABCD", "0000"));
    }

    @Test
    public void updateStatusNeedsBothValuesAndANewEnoughVersion() {
        // With neither key set there is no status.
        assertNull(menu.getUpdateStatus());
        platform.config.put("levelsVer", "8321");
        platform.config.put("levelsData", "15/3/2021");
        // At 8321 the status is "update". At 8320 the day and year follow string 89, with the
        // month dropped. A 2031 date or a month written as a word comes back as given, and 8319
        // gives null.
        assertEquals("update", menu.getUpdateStatus());
        platform.config.put("levelsVer", "8320");
        assertEquals(menu.getString(89) + " 15 2021", menu.getUpdateStatus());
        platform.config.put("levelsData", "15/3/2031");
        assertEquals("15/3/2031", menu.getUpdateStatus());
        platform.config.put("levelsData", "15/March/2021");
        assertEquals("15/March/2021", menu.getUpdateStatus());
        platform.config.put("levelsVer", "8319");
        assertNull(menu.getUpdateStatus());
    }

    @Test
    public void remoteFlagsMatchAllOrTheLanguage() {
        String language = menu.getLanguage();
        // A value matches when it is "all" or ends with the current language after an underscore.
        // Whatever levelsVer holds, it matches neither form.
        platform.config.put("banner_gems_fever", "all");
        platform.config.put("banner_match_candy", "xx_" + language);
        platform.config.put("banner_new_game", "xx_yy");
        assertTrue(menu.hasFlag("banner_gems_fever"));
        assertTrue(menu.hasFlag("banner_match_candy"));
        assertFalse(menu.hasFlag("banner_new_game"));
        assertFalse(menu.hasFlag("levelsVer"));
        // Gems fever wins when both banners match.
        assertEquals(165, menu.getBannerId());
    }
}
