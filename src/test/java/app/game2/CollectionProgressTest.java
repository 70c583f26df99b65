/*
 * Checks how CollectionProgress counts placed cells into its placed array and weighs them against
 * targets set per goal. Each test builds a fresh progress, places cells made by tile(), and reads
 * back getPlaced(), remaining(), isDone() and isAllDone().
 */
package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CollectionProgressTest {
    /**
     * A one-slot holder that the anonymous listener writes the last event code into. Only the last
     * event is kept, so a test resets it to 0 before it checks the next one.
     */
    private final int[] events = new int[1];
    /**
     * Only onEvent records anything; the tile and flag callbacks do nothing.
     */
    private final BoardListener listener = new BoardListener() {
        @Override
        public void onEvent(int event) {
            events[0] = event;
        }

        @Override
        public void onTileEvent(int type, int col, int row, int delay) {
        }

        @Override
        public void onFlagCollected(int flag, int col, int row) {
        }
    };

    private static Cell tile(int type, int kind) {
        Cell cell = new Cell();
        cell.setColor(type);
        cell.setKind(kind);
        return cell;
    }

    @Test
    public void tilesCountTowardTheirColourAndSpecialsTowardTheirKind() {
        CollectionProgress progress = new CollectionProgress();
        progress.setTarget(2, 1);
        progress.setTarget(1, 7);
        // After one plain colour-2 tile, goal 1 still wants one more, slot 7 is untouched, and not
        // every goal is met.
        progress.place(listener, tile(2, 0), false);
        assertEquals(1, progress.remaining(1));
        assertEquals(0, progress.getPlaced()[7]);
        assertFalse(progress.isAllDone());

        // Kinds 1, 6 and 5 land in slots 9, 8 and 7 whatever their colour, and after them every
        // target set above is met.
        progress.place(listener, tile(2, 1), false);
        progress.place(listener, tile(4, 6), false);
        progress.place(listener, tile(3, 5), false);
        assertEquals(1, progress.getPlaced()[9]);
        assertEquals(1, progress.getPlaced()[8]);
        assertEquals(1, progress.getPlaced()[7]);
        assertTrue(progress.isDone(1));
        assertTrue(progress.isAllDone());
    }

    @Test
    public void bonusTilesAndBasketsReportAnEvent() {
        CollectionProgress progress = new CollectionProgress();
        progress.place(listener, tile(7, 0), false);
        assertEquals(1, progress.getPlaced()[6]);
        assertEquals(6, events[0]);

        events[0] = 0;
        // With the boolean set, a plain colour-2 tile counts in slot 18 and fires event 6, like
        // the colour-7 tile does.
        progress.place(listener, tile(2, 0), true);
        assertEquals(1, progress.getPlaced()[18]);
        assertEquals(6, events[0]);
        progress.place(listener, tile(10, 0), false);
        assertEquals(1, progress.getPlaced()[12]);
        // A default Cell placed with the flag still counts, in slot 1.
        progress.place(listener, new Cell(), true);
        assertEquals(1, progress.getPlaced()[1]);
    }
}
