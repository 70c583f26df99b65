/*
 * Drives GameScreen through a headless GameApp. Each test opens a level as the map does, waits for
 * state 2, and then plays by faking touches, calling private methods by reflection, or reading and
 * writing private fields. Touches turn board cells into screen pixels with the screen's own
 * tileSize, boardLeft and boardTop and the camera, and are written into the harness's static input
 * fields one frame apart. The state numbers checked are the screen's private state values. Tests
 * wait for them by running up to a fixed number of frames rather than by time.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import app.board.BoardRenderer;
import app.game.Drawable;
import app.game.GameApp;
import app.game.GameHarness;
import app.game.Tuning;
import app.game.state.GameBonuses;
import app.game.state.GameProgress;
import app.game.state.Headless;
import app.game2.Board;
import app.game2.Cell;
import app.game2.EffectSlot;
import app.game2.Level;
import app.game2.MoveFinder;
import app.game2.Tile;
import app.ui.ActorGroup;
import app.ui.DialogPanel;
import app.ui.DragWidget;
import desktop.DesktopPlatform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/**
 * GameScreen's jobs through GameApp on the headless harness: a level opens from the map's current
 * level, the player drags pieces, and the level state survives a save.
 */
public class GameScreenTest {
    /**
     * These three are set anew by openLevel before every test, so no test sees another's board.
     */
    private GameHarness harness;
    private GameScreen screen;
    private Board board;

    /** With fresh preferences, opens level 1 as the level map does, lets it load, taps beside the goals dialog and waits out the fall-in. */
    @Before
    public void openLevel() throws Exception {
        Headless.freshState();
        harness = new GameHarness(new DesktopPlatform());
        open(0);
    }

    private void open(int index) {
        // The level index is 0-based: 0 opens level 1 and 3 opens level 4.
        harness.app.getGameData().setCurrentLevel(new Level(index));
        harness.app.goTo("game");
        // Twenty frames let the screen change and load before it is read back and cast.
        harness.frames(20);
        screen = (GameScreen) harness.screen();
        // A tap outside the goals dialog slides it away.
        harness.tapWorld(harness.app.getWorldWidth() / 2, 10);
        // Waits up to 600 frames, ten seconds at 60 frames a second, for the fall-in to end in
        // state 2. The loop stops as soon as that state is reached.
        for (int i = 0; i < 600 && (int) GameHarness.field(screen, "state") != 2; i++) {
            harness.frame();
        }
        // The live board is read from the screen's private field, so every test acts on what the
        // screen plays.
        board = GameHarness.field(screen, "board");
    }

    @Test
    public void levelWaitsForTheFirstMoveWithFullMoves() {
        assertEquals(2, (int) GameHarness.field(screen, "state"));
        // No move is spent yet, so moves left equal the level's limit.
        assertEquals(board.getStats().getMoveLimit(), board.getStats().getMovesLeft());
    }

    @Test
    public void dragAlongAHintSwapsScoresAndUsesOneMove() {
        closeTutorial();
        // Level 1 has no seed: a lucky cascade could reach the first star, and the win spends the
        // moves left. The star is put out of reach.
        board.getStats().getStarScores()[0] = Integer.MAX_VALUE;
        // collectHints(-1) lists the board's productive swaps; the first one is played.
        Tile hint = (Tile) board.collectHints(-1).get(0);
        int moves = board.getStats().getMovesLeft();
        drag(hint.from.row, hint.from.col, hint.to.row, hint.to.col);
        // 600 frames are enough for the swap, any cascade and the refill to end.
        harness.frames(600);
        assertEquals(moves - 1, board.getStats().getMovesLeft());
        assertTrue(board.getStats().getScore().getScore() > 0);
    }

    /** The refill's glow (region 48) shows while the new pieces fall in and is gone once the board has settled. */
    @Test
    public void refillGlowEndsOnceTheBoardSettles() throws Exception {
        closeTutorial();
        // The region is compared by identity in the batch below, so it must be the very object the
        // screen draws with.
        final TextureRegion glow = screen.getAtlasRegion(48);
        final int[] glows = {0};
        // Replaces GameApp's private sprite batch with one that counts glow draws. Only this one
        // draw overload is counted, and every call still reaches the real batch.
        Field batch = GameApp.class.getDeclaredField("spriteBatch");
        batch.setAccessible(true);
        batch.set(harness.app, new SpriteBatch() {
            @Override
            public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height,
                    float scaleX, float scaleY, float rotation) {
                glows[0] += region == glow ? 1 : 0;
                super.draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
            }
        });
        Tile hint = (Tile) board.collectHints(-1).get(0);
        drag(hint.from.row, hint.from.col, hint.to.row, hint.to.col);
        harness.frames(600);
        // Back in state 2 the glow must have been seen. It is then reset, and one more frame must
        // draw none of it.
        assertEquals(2, (int) GameHarness.field(screen, "state"));
        assertTrue(glows[0] > 0);
        glows[0] = 0;
        harness.frame();
        assertEquals(0, glows[0]);
    }

    @Test
    public void swapWithoutAMatchIsRefusedAndCostsNothing() {
        closeTutorial();
        // A neighbour pair no hint lists, so the swap makes no match.
        int[] pair = refusedPair();
        int moves = board.getStats().getMovesLeft();
        int first = board.getCell(pair[0], pair[1]).getType();
        drag(pair[0], pair[1], pair[2], pair[3]);
        // The screen is in state 5 right after the release. 120 frames later the pieces are back
        // in state 2, with moves and the first cell's type unchanged.
        assertEquals(5, (int) GameHarness.field(screen, "state"));
        harness.frames(120);
        assertEquals(2, (int) GameHarness.field(screen, "state"));
        assertEquals(moves, board.getStats().getMovesLeft());
        assertEquals(first, board.getCell(pair[0], pair[1]).getType());
    }

    /** With no touch the first hint comes after the 8 s wait and shakes pieces of a match. */
    @Test
    public void idleHintShakesPiecesAfterEightSeconds() {
        closeTutorial();
        // Seven seconds with no touch shake nothing. Some cell must start a tween within the next
        // three seconds.
        harness.frames(7 * 60);
        assertFalse(anyCellTweened());
        boolean shaken = false;
        for (int i = 0; i < 3 * 60 && !shaken; i++) {
            harness.frame();
            shaken = anyCellTweened();
        }
        assertTrue(shaken);
    }

    /** Level 1 teaches the swap: its tutorial shows one move with a popup, and playing that move ends it. */
    @Test
    public void levelOneTutorialShowsASwapAndPlayingItEndsTheTutorial() {
        MoveFinder tutorial = GameHarness.field(screen, "tutorialState");
        // The tutorial has a path but is not yet found, and its popup is up. Playing its own move
        // sets both fields to null and costs exactly one move.
        assertTrue(tutorial.hasPath() && !tutorial.isFound());
        assertTrue(GameHarness.field(screen, "tutorialPopup") != null);
        Tile move = (Tile) tutorial.getMoves().get(0);
        drag(move.from.row, move.from.col, move.to.row, move.to.col);
        harness.frames(600);
        assertEquals(2, (int) GameHarness.field(screen, "state"));
        assertEquals(board.getStats().getMoveLimit() - 1, board.getStats().getMovesLeft());
        assertEquals(null, GameHarness.field(screen, "tutorialState"));
        assertEquals(null, GameHarness.field(screen, "tutorialPopup"));
    }

    /** Undo steps back over the last swap: the board and the spent move come back, once. */
    @Test
    public void undoBringsBackTheBoardAndTheMove() throws Exception {
        closeTutorial();
        int moves = board.getStats().getMovesLeft();
        // Only cell (0,0) is compared after the undo.
        int type = board.getCell(0, 0).getType();
        Tile hint = (Tile) board.collectHints(-1).get(0);
        drag(hint.from.row, hint.from.col, hint.to.row, hint.to.col);
        harness.frames(600);
        assertTrue(screen.hasSavedState());
        // undoMove is private and is called by reflection. Afterwards no saved state is left, so a
        // second undo has nothing to restore.
        call("undoMove");
        assertEquals(moves, board.getStats().getMovesLeft());
        assertEquals(type, board.getCell(0, 0).getType());
        assertFalse(screen.hasSavedState());
    }

    /** The back key leaves for the map at once before the first move, and asks once a move was made. */
    @Test
    public void backKeyAsksOnlyAfterAMove() {
        // Before any move, one frame after the back key the map is the current screen.
        screen.keyDown(com.badlogic.gdx.Input.Keys.BACK);
        harness.frame();
        assertEquals("map", harness.screen().getScreenName());
    }

    @Test
    public void backKeyAfterAMoveOpensTheQuitQuestion() {
        // Spending a move directly on the stats is enough for the back key to open a dialog and
        // stay on the game screen.
        board.getStats().useMove();
        screen.keyDown(com.badlogic.gdx.Input.Keys.BACK);
        assertTrue(screen.getOpenDialog() != null);
        assertEquals("game", harness.screen().getScreenName());
    }

    /** Opening the pause menu shows it as a dialog and leaves hammer mode. */
    @Test
    public void pauseMenuCancelsHammerMode() throws Exception {
        // The screen is put in state 10 directly. Opening the menu returns it to state 2 with a
        // dialog open.
        setState(10);
        call("openMenu");
        assertTrue(screen.getOpenDialog() != null);
        assertEquals(2, (int) GameHarness.field(screen, "state"));
    }

    /** The pause menu's speed button (icon 139) halves the board's animations: the 0.3 s swap then takes 0.6 s. */
    @Test
    public void speedButtonRunsTheSwapAtHalfSpeed() throws Exception {
        closeTutorial();
        call("openMenu");
        harness.frames(60);
        DialogPanel menu = screen.getOpenDialog();
        ActorGroup toolbar = null;
        // The first ActorGroup among the dialog's children is taken as the toolbar, and its fourth
        // child is tapped.
        for (Object child : (Array<?>) GameHarness.field(menu, "children")) {
            toolbar = toolbar == null && child instanceof ActorGroup ? (ActorGroup) child : toolbar;
        }
        try {
            harness.tap(menu, (DragWidget) ((Array<?>) GameHarness.field(toolbar, "children")).get(3));
            harness.frames(60);
            Tile hint = (Tile) board.collectHints(-1).get(0);
            drag(hint.from.row, hint.from.col, hint.to.row, hint.to.col);
            Cell piece = board.getCell(hint.from.row, hint.from.col);
            // 0.45 s in, a swap at full speed is over; at half speed the piece is still moving.
            harness.frames(27);
            // 27 frames is 0.45 s, and the swapped piece still has a tween. After 12 more, 0.65 s
            // in, it has none.
            assertTrue(harness.app.getTweenManager().containsTarget(piece));
            harness.frames(12);
            assertFalse(harness.app.getTweenManager().containsTarget(piece));
        } finally {
            // Tuning.speed is static, so it is set back to 1.0 even when an assert fails.
            // Otherwise later tests would run at half speed.
            Tuning.speed = 1.0F;
        }
    }

    /** In hammer mode a tap on a piece spends one hammer and clears that cell without a move. */
    @Test
    public void hammerTapSpendsAHammerAndNoMove() throws Exception {
        int hammers = GameBonuses.getInstance().getHammers();
        int moves = board.getStats().getMovesLeft();
        // requestState(10) enters hammer mode. The tap is a press in one frame and a release in
        // the next.
        invoke(screen, "requestState", new Class<?>[] {int.class}, 10);
        touch(3, 3, true, true);
        harness.frame();
        touch(3, 3, false, false);
        // The screen is in state 6 right after the tap, with one hammer gone. Once the board has
        // cleared, moves are unchanged.
        assertEquals(6, (int) GameHarness.field(screen, "state"));
        assertEquals(hammers - 1, GameBonuses.getInstance().getHammers());
        harness.frames(600);
        assertEquals(moves, board.getStats().getMovesLeft());
    }

    /** In hammer mode a tap on a crate (level 4), a cell with no piece, spends one hammer and breaks the crate. */
    @Test
    public void hammerTapOnACrateSpendsAHammerAndBreaksIt() throws Exception {
        // Leaves for the map first, then opens index 3, which is level 4.
        harness.app.goTo("map");
        harness.frames(20);
        open(3);
        int crate = -1;
        // Scans the 64 cells in order and stops at the first blocked one. A cell number n splits
        // into column n / 8 and row n % 8.
        for (int cell = 0; cell < 64 && crate < 0; cell++) {
            crate = board.isBlocked(cell / 8, cell % 8) ? cell : -1;
        }
        int column = crate / 8;
        int row = crate % 8;
        int hammers = GameBonuses.getInstance().getHammers();
        invoke(screen, "requestState", new Class<?>[] {int.class}, 10);
        touch(column, row, true, true);
        harness.frame();
        touch(column, row, false, false);
        assertEquals(hammers - 1, GameBonuses.getInstance().getHammers());
        harness.frames(600);
        assertFalse(board.isBlocked(column, row));
    }

    /** Once a swap's match resolves, its removal effects play on the overlay layer. */
    @Test
    public void matchPlaysItsRemovalEffects() {
        closeTutorial();
        Tile hint = (Tile) board.collectHints(-1).get(0);
        drag(hint.from.row, hint.from.col, hint.to.row, hint.to.col);
        // Waits for state 6, then runs one more frame before it reads the overlay layer's live
        // list.
        for (int i = 0; i < 600 && (int) GameHarness.field(screen, "state") != 6; i++) {
            harness.frame();
        }
        harness.frame();
        BoardRenderer effects = GameHarness.field(screen, "effects");
        Array<Drawable> live = GameHarness.field(effects.getOverlayLayer(), "live");
        assertTrue(live.size > 0 && live.get(0).isVisible());
    }

    /** A ladybug (overlay 8192) walks one cell after a turn, and then sits on its new cell with no drawing offset. */
    @Test
    public void movedOverlayEndsTheTurnOnItsNewCell() {
        closeTutorial();
        Tile hint = (Tile) board.collectHints(-1).get(0);
        // Marks the ladybug in the corner on the other half from the hint's from row, at 7,7 or
        // 0,0.
        int corner = hint.from.row < 4 ? 7 : 0;
        board.markTile(corner, corner, 8192);
        drag(hint.from.row, hint.from.col, hint.to.row, hint.to.col);
        harness.frames(600);
        EffectSlot slot = board.getEffectSlots()[0];
        assertTrue(slot.isActive() && board.hasFlag(slot.getTargetColumn(), slot.getTargetRow(), 8192));
        // After the turn, the slot's target cell differs from the starting corner, it has stopped
        // moving, and its drawing offset is zero.
        assertNotEquals(corner * 8 + corner, slot.getTargetColumn() * 8 + slot.getTargetRow());
        assertFalse(slot.isMoving());
        assertEquals(0.0F, slot.getX(), 0.0F);
        assertEquals(0.0F, slot.getY(), 0.0F);
    }

    /** With no move left the board is reshuffled and falls in again; the moves stay. */
    @Test
    public void noMoveLeftReshufflesTheBoard() throws Exception {
        int moves = board.getStats().getMovesLeft();
        String before = types();
        // Entering state 8 moves the screen to state 1. 600 frames later it waits again in state 2
        // with a different layout, at least one hint, and the same moves.
        setState(8);
        assertEquals(1, (int) GameHarness.field(screen, "state"));
        harness.frames(600);
        assertEquals(2, (int) GameHarness.field(screen, "state"));
        assertTrue(board.collectHints(-1).size > 0);
        assertNotEquals(before, types());
        assertEquals(moves, board.getStats().getMovesLeft());
    }

    /**
     * Joins every cell's type in scan order, so two layouts compare as strings.
     */
    private String types() {
        StringBuilder b = new StringBuilder();
        for (int c = 0; c < board.getRows(); c++) {
            for (int r = 0; r < board.getCols(); r++) {
                b.append(board.getCell(c, r).getType());
            }
        }
        return b.toString();
    }

    @Test
    public void extraMovesBoosterAddsFiveMovesForOneBooster() throws Exception {
        int stock = GameBonuses.getInstance().getMoves();
        int moves = board.getStats().getMovesLeft();
        // useExtraMoves takes one booster from stock and adds five moves.
        call("useExtraMoves");
        assertEquals(stock - 1, GameBonuses.getInstance().getMoves());
        assertEquals(moves + 5, board.getStats().getMovesLeft());
    }

    /** Reaching the first star score pays out the leftover moves, then shows the win dialog and pays coins once. */
    @Test
    public void reachingTheStarScoreWinsAndPaysCoins() throws Exception {
        int coins = GameBonuses.getInstance().getCoins();
        // Adds exactly the first star's score and sets state 2 again. Up to 3000 frames then run
        // until a dialog opens.
        board.getStats().getScore().add(board.getStats().getStarScores()[0]);
        setState(2);
        for (int i = 0; i < 3000 && screen.getOpenDialog() == null; i++) {
            harness.frame();
        }
        assertTrue(screen.getOpenDialog() != null);
        // Every leftover move has been paid out by the time the dialog shows.
        assertEquals(0, board.getStats().getMovesLeft());
        // Stars are 1 to 3: 14, 17 or 20 coins, plus the moves left over.
        assertTrue(GameBonuses.getInstance().getCoins() >= coins + 14);
        // After the payout, getLastEarnCoins reads 0 and a pending level is recorded.
        assertEquals(0, GameProgress.getInstance().getLastEarnCoins());
        assertTrue(harness.app.getGameData().hasPendingLevel());
    }

    /** Out of moves below level 5 (boosters locked) the level ends lost at once: 10 coins the first time, and retry starts over. */
    @Test
    public void outOfMovesLosesAndRetryStartsOver() throws Exception {
        int coins = GameBonuses.getInstance().getCoins();
        // Zero moves and state 2 open the loss dialog with no frame run and pay 10 coins.
        // restartLevel(false) then restores the full move limit.
        board.getStats().setMovesLeft(0);
        setState(2);
        assertTrue(screen.getOpenDialog() != null);
        assertEquals(coins + 10, GameBonuses.getInstance().getCoins());
        screen.restartLevel(false);
        assertEquals(board.getStats().getMoveLimit(), board.getStats().getMovesLeft());
    }

    /** A save taken in the middle of a selection resumes in the wait state, on the same board and level. */
    @Test
    public void saveInSelectionRestoresWaitingOnTheSameBoard() throws Exception {
        set("state", 3);
        // State 3 is written straight into the private field, and then the screen is saved to
        // bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        screen.save(new DataOutputStream(bytes));
        int type = board.getCell(0, 0).getType();
        // Clearing the current level shows that load brings it back, index 0, from the saved
        // bytes.
        harness.app.getGameData().setCurrentLevel(null);
        screen.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // The resumed screen waits in pendingState 2, not the saved 3.
        assertEquals(2, (int) GameHarness.field(screen, "pendingState"));
        assertEquals(0, harness.app.getGameData().getCurrentLevel().index);
        assertEquals(type, board.getCell(0, 0).getType());
        assertTrue(screen.isRestored());
    }

    @Test
    public void pieceRegionsFollowTypeKindAndTileStyle() {
        // The plain index is the type minus one, so type 3 gives 2 and type 7 gives 6. Alt style
        // and kinds 1, 2, 5 and 6 pick other regions, and type 9 gives -1.
        assertEquals(2, GameScreen.getPieceRegionIndex(3, 0, false));
        assertEquals(51, GameScreen.getPieceRegionIndex(3, 0, true));
        assertEquals(14, GameScreen.getPieceRegionIndex(3, 1, false));
        assertEquals(63, GameScreen.getPieceRegionIndex(3, 2, true));
        assertEquals(28, GameScreen.getPieceRegionIndex(1, 5, false));
        assertEquals(68, GameScreen.getPieceRegionIndex(1, 6, true));
        // Alt tiles cover types up to 6 only; other kinds keep the plain index.
        assertEquals(6, GameScreen.getPieceRegionIndex(7, 0, true));
        assertEquals(2, GameScreen.getPieceRegionIndex(3, 3, false));
        assertEquals(-1, GameScreen.getPieceRegionIndex(9, 0, false));
    }

    /**
     * True once the tween manager holds any board cell as a target.
     */
    private boolean anyCellTweened() {
        for (int c = 0; c < board.getRows(); c++) {
            for (int r = 0; r < board.getCols(); r++) {
                if (harness.app.getTweenManager().containsTarget(board.getCell(c, r))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Closes level 1's tutorial as its popup's close button does, for the jobs played without it. */
    private void closeTutorial() {
        // Both fields are nulled by reflection. Any failure is rethrown unchecked, so callers need
        // no throws clause.
        try {
            set("tutorialState", null);
            set("tutorialPopup", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Two neighbouring pieces whose swap is not among the board's productive moves. */
    private int[] refusedPair() {
        // Walks vertical neighbour pairs (c, r) and (c + 1, r). It returns the first pair that no
        // hint lists in either direction, where both cells are open and of different types.
        Array<Tile> hints = board.collectHints(-1);
        for (int c = 0; c + 1 < board.getRows(); c++) {
            for (int r = 0; r < board.getCols(); r++) {
                boolean hinted = false;
                for (Tile t : hints) {
                    hinted |= t.from.row == c && t.from.col == r && t.to.row == c + 1 && t.to.col == r
                            || t.to.row == c && t.to.col == r && t.from.row == c + 1 && t.from.col == r;
                }
                if (!hinted && board.isOpen(c, r) && board.isOpen(c + 1, r)
                        && board.getCell(c, r).getType() != board.getCell(c + 1, r).getType()) {
                    return new int[] {c, r, c + 1, r};
                }
            }
        }
        // If every open pair is hinted or alike, the test fails here.
        throw new AssertionError("no refused pair");
    }

    /** Presses on one cell, moves the finger to the other while held, and lets go. */
    private void drag(int fromColumn, int fromRow, int toColumn, int toRow) {
        // Press with the first-touch flag, a frame, a held move onto the target, a frame, then
        // release. The frames let the screen see each step.
        try {
            touch(fromColumn, fromRow, true, true);
            harness.frame();
            touch(toColumn, toRow, true, false);
            harness.frame();
            touch(toColumn, toRow, false, false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void touch(int column, int row, boolean down, boolean first) throws Exception {
        // tileSize is static, hence the null owner. A cell's centre is the board origin plus
        // (index + 0.5) tiles on each axis.
        float tile = (Float) invoke(null, "tileSize", new Class<?>[] {app.game.GameContext.class}, harness.app);
        float left = (Float) invoke(screen, "boardLeft", new Class<?>[] {app.game.GameContext.class}, harness.app);
        float bottom = (Float) invoke(screen, "boardTop", new Class<?>[] {app.game.GameContext.class}, harness.app);
        // Projected through the camera to pixels, then y is flipped against GameHarness.HEIGHT,
        // since screen input counts down from the top.
        Vector3 v = harness.app.getCamera().project(new Vector3(left + (column + 0.5f) * tile, bottom + (row + 0.5f) * tile, 0));
        setHarness("x", Math.round(v.x));
        setHarness("y", Math.round(GameHarness.HEIGHT - v.y));
        setHarness("touched", down);
        setHarness("justTouched", first);
    }

    /**
     * These are static fields on GameHarness, so null is the owner.
     */
    private static void setHarness(String name, Object value) throws Exception {
        Field f = GameHarness.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private void set(String name, Object value) throws Exception {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(screen, value);
    }

    private void setState(int state) throws Exception {
        invoke(screen, "setState", new Class<?>[] {int.class, boolean.class, boolean.class}, state, false, false);
    }

    private void call(String name) throws Exception {
        invoke(screen, name, new Class<?>[0]);
    }

    private static Object invoke(Object owner, String name, Class<?>[] types, Object... args) throws Exception {
        // Looks only at methods declared on GameScreen itself, so a method it inherits is not
        // found.
        Method m = GameScreen.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(owner, args);
    }
}
