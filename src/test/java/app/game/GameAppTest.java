/*
 * Drives a whole GameApp on the headless backend through GameHarness, with real desktop platform
 * code. The first test shows that a requested screen change waits for the next frame and that the
 * new screen starts loading from scratch. The second opens level 1 by tapping its button on the
 * level map, pauses the app to write the save, and then starts a second harness. That harness must
 * resume the same level, delete the save, and rebuild a board whose serialised bytes match, apart
 * from the trailing count.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import org.junit.After;
import org.junit.Test;

import app.game2.Board;
import app.menu.GameScreen;
import app.menu.LevelMapScreen;
import app.menu.MainMenuScreen;
import app.ui.ActorGroup;
import app.ui.DragWidget;
import app.ui.ImageActor;
import desktop.DesktopPlatform;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * GameApp as the desktop start drives it: boot, screen changes, and the save written when the app
 * is left and read back when it starts again.
 */
public class GameAppTest {
    @After
    public void dropSave() {
        // Removing the save after each test keeps later harnesses from resuming a level left by
        // this one.
        Gdx.files.local("hexgamesave.dat").delete();
    }

    /**
     * The board is a private field of the current GameScreen, so it is read by reflection and
     * serialised the same way the app saves it.
     */
    private static byte[] boardBytes(GameHarness h) throws IOException {
        Board board = GameHarness.field(h.screen(), "board");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        board.save(new DataOutputStream(bytes));
        // The last int counts random draws; an unseeded level does not replay them on load.
        return java.util.Arrays.copyOf(bytes.toByteArray(), bytes.size() - 4);
    }

    @Test
    public void bootsToTheMainMenuAndSwitchesScreensAfterTheFrame() {
        GameHarness h = new GameHarness(new DesktopPlatform());
        assertNull(h.screen());
        h.frames(80);
        assertTrue(h.screen() instanceof MainMenuScreen);
        assertTrue(h.screen().isLoaded());
        // goTo only records the request, so the main menu stays current until the next frame.
        h.app.goTo("map");
        assertTrue(h.screen() instanceof MainMenuScreen);
        h.frame();
        assertTrue(h.screen() instanceof LevelMapScreen);
        // The new screen loads again from its first step.
        assertFalse(h.screen().isLoaded());
    }

    @Test
    public void leavingMidLevelAndStartingAgainRestoresTheLevel() throws IOException {
        GameHarness h = new GameHarness(new DesktopPlatform());
        h.frames(80);
        h.app.goTo("map");
        h.frames(80);
        LevelMapScreen map = (LevelMapScreen) h.screen();
        // The map's levelList holds a container of pages; its first page's first child is the
        // level 1 button.
        Array<?> pages = GameHarness.field(((Array<?>) GameHarness.field(GameHarness.field(map, "levelList"), "children")).get(0), "children");
        ActorGroup page = (ActorGroup) pages.get(0);
        DragWidget level1 = (DragWidget) ((Array<?>) GameHarness.field(page, "children")).get(0);
        assertTrue(level1 instanceof ImageActor);
        h.tap(GameHarness.field(map, "root"), level1);
        // The 200 frames leave time for the tap to be handled and for the GameScreen to load.
        h.frames(200);
        assertTrue(h.screen() instanceof GameScreen);
        byte[] board = boardBytes(h);

        h.app.pause();
        assertTrue(Gdx.files.local("hexgamesave.dat").exists());

        // The second harness shares the file system of the first, so at start it finds and reads
        // the save.
        GameHarness again = new GameHarness(new DesktopPlatform());
        again.frames(200);
        assertTrue(again.screen() instanceof GameScreen);
        assertFalse(Gdx.files.local("hexgamesave.dat").exists());
        assertArrayEquals(board, boardBytes(again));
    }
}
