/*
 * Loads levels through HexLevel.loadLevel, from asset paths or from JSON written to temp files,
 * and checks the size, move limit, star targets, flags, goals and frog counts that come out.
 * GameHarness.start() runs once before any test. Each test calls recalculate() after loading and
 * before it reads derived values such as piece counts, playability or frozen cells. A missing or
 * incomplete file must give null rather than throw.
 */
package app.game2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game.GameHarness;

import com.badlogic.gdx.utils.Json;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class HexLevelTest {

    @BeforeClass
    public static void start() {
        GameHarness.start();
    }

    @Test
    public void loadsALevelFileFromTheAssets() {
        HexLevel level = HexLevel.loadLevel("data/levels/levelname_2");
        assertNotNull(level);
        // recalculate() runs before any derived query, as in every test here.
        level.recalculate();
        assertEquals(8, level.getColumns());
        assertEquals(8, level.getRows());
        assertEquals(25, level.getMaxMoves());
        assertArrayEquals(new int[] {500, 1000, 1500}, level.getTargets());
        assertTrue(level.hasFlags(3, 4, 2));
        assertFalse(level.hasFlags(0, 4, 2));
        assertTrue(level.isEdge(0, 0));
        // Sixteen slots hold the type index read back. countPieces returns false for this level,
        // which starts with 16 pieces of the first type.
        int[] counts = new int[16];
        assertFalse(level.countPieces(counts));
        assertEquals(16, counts[HexLevel.firstTypeIndex]);
    }

    @Test
    public void everyShippedLevelLoads() {
        // Levels 1 to 4 must all load, each with a positive move limit.
        for (int n = 1; n <= 4; n++) {
            HexLevel level = HexLevel.loadLevel("data/levels/levelname_" + n);
            assertNotNull("level " + n, level);
            assertTrue(level.getMaxMoves() > 0);
        }
        HexLevel collect = HexLevel.loadLevel("data/levels/levelname_3");
        collect.recalculate();
        // Cell (0,0) of level 3 is not playable, and its first goal asks for 15.
        assertFalse(collect.isPlayable(0, 0));
        assertEquals(15, collect.getProgress().getGoals()[0]);
    }

    @Test
    public void aMissingOrCorruptFileGivesNoLevel() throws Exception {
        // A path with no file behind it and a file holding only a column count both give null.
        assertNull(HexLevel.loadLevel("data/levels/levelname_8000"));
        File broken = File.createTempFile("level", ".json");
        broken.deleteOnExit();
        Files.write(broken.toPath(), "{\"boardColumn\": 8}".getBytes("UTF-8"));
        assertNull(HexLevel.loadLevel(broken.getAbsolutePath()));
    }

    @Test
    public void aLevelWrittenToJsonReadsBackWithItsSeedAndTutorial() {
        HexLevel level = HexLevel.loadLevel("data/levels/levelname_2");
        level.setRandomSeed(42L);
        level.setTutorial(new Tutorial(new int[] {3, 5}));
        // A round trip through libGDX Json. The seed survives, and the tutorial built from {3, 5}
        // comes back with rule 3 and two steps.
        HexLevel back = new Json().fromJson(HexLevel.class, new Json().toJson(level));
        assertEquals(42L, back.getRandomSeed());
        assertEquals(3, back.getTutorial().getRule());
        assertEquals(2, back.getTutorial().getStepCount());
    }

    @Test
    public void aFrogAtTheEdgeLosesCountOnlyForItsHitCells() throws Exception {
        // Builds an 8x8 board of type-1 pieces with one "board[i][j]" key per cell. It then adds
        // frogs with count 2 at (7,7) and (2,2).
        StringBuilder json = new StringBuilder("{\"version\":2,\"boardColumn\":8,\"boardRow\":8,\"numCellTypes\":5,\"maxMoves\":9,");
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                json.append("\"board[").append(i).append("][").append(j).append("]\":1,");
            }
        }
        json.append("\"frog[7][7]\":2,\"frog[2][2]\":2}");
        File file = File.createTempFile("frog", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
        HexLevel level = HexLevel.loadLevel(file.getAbsolutePath());
        level.recalculate();
        // A frog cell reads as frozen.
        assertTrue(level.isFrozen(7, 7));

        // The first pass has had no removeFlags call, so nothing is hit and (7,7) keeps its 2.
        level.markFrogBlocks();
        level.applyFrogHits(null, 0);
        assertEquals(2, level.frogsAt(7, 7));

        // A hit on (2,3), beside the frog at (2,2), takes one off that frog.
        level.removeFlags(2, 3, 0x8000000, null);
        level.applyFrogHits(null, 0);
        assertEquals(1, level.frogsAt(2, 2));
        // Hitting both frog cells then drops (2,2) from 1 to 0 and (7,7) from 2 to 1. The edge
        // frog loses only for its own hit.
        level.removeFlags(2, 2, 0x8000000, null);
        level.removeFlags(7, 7, 0x8000000, null);
        level.applyFrogHits(null, 0);
        assertEquals(0, level.frogsAt(2, 2));
        assertEquals(1, level.frogsAt(7, 7));
        // (3,3) never had a frog, so it is not frozen.
        assertFalse(level.isFrozen(3, 3));
    }
}
