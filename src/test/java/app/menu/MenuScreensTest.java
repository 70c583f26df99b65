/*
 * Drives the main menu and the level map through GameHarness. Each test starts on a freshly shown
 * menu and taps widgets found by child index or by reflective field reads. It then advances frames
 * so loading and dialog tweens can finish, and checks the current screen, the open dialog's label
 * texts, the settings, bonus and progress singletons, or the stored preferences. All tests share
 * one harness, one TestPlatform and the state reset once in boot, so earlier tests' changes
 * (toggled settings, claimed coins) carry into later ones.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.GameHarness;
import app.game.state.Headless;
import app.game.state.GameBonuses;
import app.game.state.GameProgress;
import app.game.state.GameSettings;
import app.game2.LevelIds;
import app.ui.ActorGroup;
import app.ui.DialogPanel;
import app.ui.DragWidget;
import app.ui.ImageActor;
import app.ui.LabelButton;
import app.ui.ScrollList;
import desktop.DesktopPlatform;

import java.util.ArrayList;
import java.util.List;

/**
 * The main menu and the level map as a player uses them: taps go through GameApp.render, the
 * screens and their widgets, on the desktop stand-in for the phone (offline, no ads, no store).
 * Runs in name order: the last test unlocks 60 levels.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest {
    /**
     * Records the URL it is given instead of opening it, so a test can assert which link a menu
     * entry asked for.
     */
    static class TestPlatform extends DesktopPlatform {
        String openedUrl;

        @Override
        public void openUrl(String url) {
            openedUrl = url;
        }
    }

    static TestPlatform platform;
    static GameHarness h;

    @BeforeClass
    public static void boot() throws Exception {
        // State is reset before the harness is built, so the first gift is ready and only level
        // one is unlocked when the first test runs.
        Headless.freshState();
        platform = new TestPlatform();
        h = new GameHarness(platform);
    }

    @Before
    public void toMenu() {
        // Every test begins on a newly shown menu, which also clears any dialog the previous test
        // left open.
        show("menu");
    }

    /** Goes to the screen through the other one, which also drops the dialogs left open. */
    private static BaseScreen show(String name) {
        // Passing through the other screen first makes goTo(name) a real switch even when that
        // screen is already current: "map" detours through "menu", anything else through "map".
        h.app.goTo(name.equals("map") ? "menu" : "map");
        h.frames(2);
        h.app.goTo(name);
        // Loading runs one step a frame; the dialogs' slide-in takes under a second.
        h.frames(80);
        return h.screen();
    }

    /**
     * Reads the group's private children array and casts the entry at the index; a wrong index or
     * a non-DragWidget entry fails the test with an exception.
     */
    private static DragWidget child(ActorGroup group, int index) {
        Array<?> children = GameHarness.field(group, "children");
        return (DragWidget) children.get(index);
    }

    private static ActorGroup menu() {
        return GameHarness.field(h.screen(), "menuGroup");
    }

    /**
     * Sixty frames give a just-tapped entry time to open and slide in its dialog before the screen
     * is asked for it.
     */
    private static DialogPanel openDialog() {
        h.frames(60);
        return h.screen().getOpenDialog();
    }

    /** Every label text in a widget tree. */
    private static List<String> texts(DragWidget widget) {
        List<String> out = new ArrayList<>();
        if (widget instanceof LabelButton) {
            out.add(GameHarness.field(widget, "text"));
        }
        if (widget instanceof ActorGroup) {
            for (Object c : (Array<?>) GameHarness.field(widget, "children")) {
                out.addAll(texts((DragWidget) c));
            }
        }
        return out;
    }

    /**
     * Looks the tag up in whichever dialog is open at the time of the call, so a dialog must
     * already be showing.
     */
    private static void tapInDialog(int tag) {
        DialogPanel dialog = h.screen().getOpenDialog();
        h.tap(dialog, dialog.findActorByTag(tag));
    }

    @Test
    public void playOpensTheLevelMap() {
        // The play button is the first child of the menu's first group.
        h.tap(menu(), child((ActorGroup) child(menu(), 0), 0));
        h.frames(20);
        assertTrue(h.screen() instanceof LevelMapScreen);
    }

    @Test
    public void backgroundSoundAndMusicButtonsSwitchAndKeepTheirSetting() {
        GameSettings settings = GameSettings.getInstance();
        // State persists across tests, so the current values are captured and the checks are made
        // relative to them.
        int bg = settings.getBg();
        boolean sound = settings.isSound();
        boolean music = settings.isMusic();
        ActorGroup icons = (ActorGroup) child(menu(), 1);
        h.tap(menu(), child((ActorGroup) child(menu(), 0), 1));
        h.tap(menu(), child(icons, 1));
        h.tap(menu(), child(icons, 2));
        // The background index cycles through seven values, e.g. 6 wraps to (6 + 1) % 7 = 0.
        assertEquals((bg + 1) % 7, settings.getBg());
        assertEquals(!sound, settings.isSound());
        assertEquals(!music, settings.isMusic());
        // What the next start reads back.
        assertEquals((bg + 1) % 7, Gdx.app.getPreferences("mainpref").getInteger("bg"));
        assertEquals(!sound, Gdx.app.getPreferences("mainpref").getBoolean("sound"));
        assertEquals(!music, Gdx.app.getPreferences("mainpref").getBoolean("music"));
    }

    @Test
    public void settingsEntriesEachDoTheirPart() {
        MainMenuScreen screen = (MainMenuScreen) h.screen();
        // The settings entry is the first child of the icon group, the menu's second child.
        h.tap(menu(), child((ActorGroup) child(menu(), 1), 0));
        DialogPanel settings = openDialog();
        assertNotNull(settings);

        tapInDialog(64);
        DialogPanel about = openDialog();
        // A different object shows that tag 64 brought up a second dialog rather than leaving the
        // settings one open.
        assertNotSame(settings, about);
        assertTrue(texts(about).contains(screen.getString(62)));

        // Returning to the menu drops the open dialog, so settings can be opened again for the
        // next entry.
        show("menu");
        h.tap(menu(), child((ActorGroup) child(menu(), 1), 0));
        openDialog();
        tapInDialog(73);
        h.frames(60);
        // openedUrl is set only by TestPlatform.openUrl, so this proves the entry reached the
        // platform.
        assertEquals("https://www.iubenda.com/privacy-policy/POLICY_ID", platform.openedUrl);

        // Offline, remove ads and restore purchases both answer "no network".
        for (int entry : new int[] {61, 25}) {
            // Each entry starts from a fresh menu because the previous answer dialog is still
            // open.
            show("menu");
            h.tap(menu(), child((ActorGroup) child(menu(), 1), 0));
            openDialog();
            tapInDialog(entry);
            assertTrue(texts(openDialog()).contains(screen.getString(63)));
        }
    }

    @Test
    public void levelMapOpensUnlockedLevelsOnly() {
        LevelMapScreen map = (LevelMapScreen) show("map");
        ActorGroup root = GameHarness.field(map, "root");
        ScrollList list = GameHarness.field(map, "levelList");
        ActorGroup pages = (ActorGroup) child(list, 0);
        // The exact page count is fixed by the map's level data.
        assertEquals(416, ((Array<?>) GameHarness.field(pages, "children")).size);
        ActorGroup first = (ActorGroup) child(pages, 0);
        DragWidget level1 = null;
        DragWidget locked = null;
        // level1 is the first clickable image on the first page; locked is the last other image
        // tagged 1, since later matches overwrite it.
        for (Object c : (Array<?>) GameHarness.field(first, "children")) {
            DragWidget w = (DragWidget) c;
            if (w instanceof ImageActor && w.getClickListener() != null && level1 == null) {
                level1 = w;
            } else if (w instanceof ImageActor && w.getTag() == 1) {
                locked = w;
            }
        }
        // Holds only while the last test, which unlocks 60 levels, has not yet run.
        assertTrue(LevelIds.unlockedFlags[0] && !LevelIds.unlockedFlags[1]);
        // Tapping the locked level must leave the map on screen.
        h.tap(root, locked);
        h.frames(10);
        assertTrue(h.screen() instanceof LevelMapScreen);
        h.tap(root, level1);
        h.frames(10);
        assertTrue(h.screen() instanceof GameScreen);
    }

    @Test
    public void coinShopListsPacksAndBuyingAnswersBillingUnavailable() {
        LevelMapScreen map = (LevelMapScreen) show("map");
        // Tapping the coin row opens the coin shop.
        h.tap(GameHarness.field(map, "root"), GameHarness.field(map, "coinRow"));
        DialogPanel shop = openDialog();
        assertTrue(texts(shop).contains(map.getString(77)));
        assertTrue(texts(shop).contains("$ 0.99"));
        DragWidget price = null;
        // The last top-level group whose labels include the price becomes the row; price stays
        // null if none carries it.
        for (Object c : (Array<?>) GameHarness.field(shop, "children")) {
            if (c instanceof ActorGroup && texts((DragWidget) c).contains("$ 0.99")) {
                price = (DragWidget) c;
            }
        }
        ActorGroup row = (ActorGroup) price;
        // Every child of that row showing the price is tapped, not just the first.
        for (Object c : (Array<?>) GameHarness.field(row, "children")) {
            if (texts((DragWidget) c).contains("$ 0.99")) {
                h.tap(shop, (DragWidget) c);
            }
        }
        // With no store on the desktop platform, the buy answers with a message dialog instead of
        // a purchase.
        assertTrue(texts(openDialog()).contains(map.getString(27)));
    }

    @Test
    public void freeGiftGivesHundredCoinsThenWaitsFourHours() {
        LevelMapScreen map = (LevelMapScreen) show("map");
        GameBonuses bonuses = GameBonuses.getInstance();
        // The first gift is ready at once (fresh preferences).
        assertTrue(bonuses.getBonusSeconds() <= 0);
        int coins = bonuses.getCoins();
        h.tap(GameHarness.field(map, "root"), GameHarness.field(map, "giftButton"));
        DialogPanel gift = openDialog();
        DragWidget take = null;
        for (Object c : (Array<?>) GameHarness.field(gift, "children")) {
            // The take button is the last top-level child whose labels include "100".
            if (texts((DragWidget) c).contains("100")) {
                take = (DragWidget) c;
            }
        }
        h.tap(gift, take);
        h.frames(5);
        assertEquals(coins + 100, bonuses.getCoins());
        // 3 × 3600 = 10800 s is a lower bound well under the full wait, so seconds spent running
        // the test cannot fail it.
        assertTrue(bonuses.getBonusSeconds() > 3 * 3600);
    }

    @Test
    public void withFiftyLevelsJumpToLevelScrollsToItsPage() {
        LevelIds.unlockLevels(60);
        assertTrue(GameProgress.getInstance().getMaxUnlocked() > 49);
        LevelMapScreen map = (LevelMapScreen) show("map");
        // Past 9 unlocked levels the map first offers 2024 coins, once.
        int coins = GameBonuses.getInstance().getCoins();
        // No tap opens this dialog: showing the map opens it by itself, and its second child
        // claims the coins.
        DialogPanel promo = openDialog();
        h.tap(promo, child(promo, 1));
        h.frames(60);
        assertEquals(coins + 2024, GameBonuses.getInstance().getCoins());
        ActorGroup root = GameHarness.field(map, "root");
        DragWidget selector = null;
        for (Object c : (Array<?>) GameHarness.field(root, "children")) {
            // The selector is the clickable image directly in root with an origin Y of 10; the
            // last such match wins.
            if (c instanceof ImageActor && ((DragWidget) c).getClickListener() != null && ((DragWidget) c).getOriginY() == 10.0f) {
                selector = (DragWidget) c;
            }
        }
        h.tap(root, selector);
        openDialog();
        // Each tag is looked up in the currently open dialog, so that dialog must stay open across
        // all three taps.
        for (int key : new int[] {4, 1, 12}) {
            tapInDialog(key);
        }
        h.frames(30);
        assertEquals(2, ((ScrollList) GameHarness.field(map, "levelList")).getScrollPosition());
    }

    @Test
    public void backKeyClosesTheDialogThenLeavesTheMap() {
        LevelMapScreen map = (LevelMapScreen) show("map");
        h.tap(GameHarness.field(map, "root"), GameHarness.field(map, "coinRow"));
        assertNotNull(openDialog());
        // The first BACK only closes the open dialog; sixty frames let its slide-out finish.
        map.keyDown(Input.Keys.BACK);
        h.frames(60);
        assertEquals(null, map.getOpenDialog());
        // With no dialog open, BACK leaves the map for the main menu.
        map.keyDown(Input.Keys.BACK);
        h.frames(2);
        assertTrue(h.screen() instanceof MainMenuScreen);
    }

    @Test
    public void codeDialogAcceptsTheRatingCode() {
        LevelMapScreen map = (LevelMapScreen) show("map");
        ActorGroup root = GameHarness.field(map, "root");
        DragWidget strip = GameHarness.field(map, "keyStrip");
        // Three taps on the key strip are needed to bring up the code dialog.
        for (int i = 0; i < 3; i++) {
            h.tap(root, strip);
        }
        DialogPanel codes = openDialog();
        // The first label found depth-first is the dialog's key line.
        assertTrue(texts(codes).get(0).startsWith("KEY: "));
        for (int digit : new int[] {5, 5, 3, 3}) {
            tapInDialog(digit);
        }
        assertTrue(GameBonuses.getInstance().getRating() >= 100000.0f);
    }
}
