/*
 * Checks that GameSettings writes sound, music, background, both toggles and the hint count to its
 * preferences, so that a singleton rebuilt by Headless.restart reads all of them back.
 */
package app.game.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;

public class GameSettingsTest {
    @AfterClass
    public static void dropState() throws Exception {
        Headless.drop();
    }


    @Test
    public void soundMusicBackgroundAndHintSettingsSurviveARestart() throws Exception {
        // The fresh state is set up inside the test because this class has no @Before.
        Headless.freshState();
        GameSettings settings = GameSettings.getInstance();
        assertTrue(settings.isSound());
        assertTrue(settings.isMusic());
        settings.setSoundAndSave(false);
        settings.setMusicAndSave(false);
        settings.setBackground(3);
        settings.toggleHintSwitch();
        settings.toggleNewGems();
        // Setting the hint count to 10 makes hint 0 read as unavailable after the restart.
        settings.updateHintCount(10);

        Headless.restart();
        settings = GameSettings.getInstance();
        assertFalse(settings.isSound());
        assertFalse(settings.isMusic());
        assertEquals(3, settings.getBg());
        assertTrue(settings.isHintSwitch());
        assertTrue(settings.isNewGems());
        assertFalse(settings.isHintAvailable(0));
    }
}
