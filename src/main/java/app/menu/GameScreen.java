/*
 * Runs one level of a grid match game as an integer state machine. renderScreen calls update each
 * frame, which reads touches, polls timerAnim and moves between states through setState or
 * requestState. drawBoard then paints cells, pieces, effect slots, counters and masks from the
 * shared board, playerMove and state fields. runStep loads assets in stages, buildHud lays out the
 * side panel, and save and load write and read the state number, board and level so a session can
 * resume. The 13 states all share board, playerMove, timerAnim and slotAnimations, so any change
 * to one state's entry actions in setState must match its polling branch in update.
 */
package app.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import app.game.BuildFlags;
import app.game.GameContext;
import app.game.GameUtils;
import app.game.Palette;
import app.game.ResettableStream;
import app.game.Tuning;

import app.board.TileSprite;
import app.game2.Board;
import app.game2.Transitions;
import app.game2.BoardListener;
import app.game2.EffectSlot;
import app.game2.TouchTarget;
import app.game2.Coord;
import app.game2.CoordGroup;
import app.game2.TileAnimation;
import app.game2.HexLevel;
import app.game2.BonusListener;
import app.game2.Level;
import app.game2.LevelIds;
import app.game2.MatchList;
import app.game2.Tile;
import app.game2.Cell;
import app.game2.Piece;
import app.game2.PulseTimer;
import app.game2.ScoreCounter;
import app.game2.Stage;
import app.game2.MoveFinder;
import app.game2.Tutorial;
import app.game2.UnitStats;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.board.AnimationSlots;
import app.board.BoardStats;
import app.board.TileBoard;
import app.board.IconActor;
import app.board.ScoreLabelActor;
import app.board.BoardRenderer;
import asset.AssetLoader;
import app.particles.ParticleSystem;
import app.game.state.GameBonuses;
import app.game.state.LevelProgress;
import app.game.state.GameProgress;
import app.progress.RewardCalculator;
import app.game.state.GameSettings;
import app.progress.Stats;
import app.timing.ProgressTimer;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.TweenEquations;

import app.ui.ActorGroup;
import app.ui.ImageActor;
import app.ui.ToggleActor;
import app.ui.CounterBadge;
import app.ui.DialogFactory;
import app.ui.DialogPanel;
import app.ui.DigitDisplay;
import app.ui.Spawner;
import app.ui.Label;
import app.ui.LabelButton;
import app.ui.LevelMeter;
import app.ui.BoolListener;
import app.ui.DragWidget;
import app.ui.WidgetFactory;

import app.drawable.DrawablePair;
import app.drawable.IconRegion;
import app.drawable.DrawableWrap;
import app.drawable.IconSource;
import app.drawable.ResourceSource;
import app.drawable.GaugeDrawable;

/**
 * Основной игровой экран.
 * <p>
 * Отвечает за все состояния игры: инициализацию уровня, игровой ввод,
 * свайп фигурами, подсказки, анимации и логику победы/поражения.
 */
public class GameScreen extends BaseScreen implements BoardListener, BonusListener, BoolListener {

	/**
	 * Counts no-move shuffles in a row. It is reset whenever state 2 finds a playable move, when
	 * the game ends, and when a swap starts. State 8 shows the board error once the count passes
	 * 4, so five shuffles run and the sixth entry fails. Being static, the count carries over
	 * between screen instances.
	 */
	private static int noMovesRetries;
	public static final Color highlightColor = new Color(0.7F, 1.0F, 0.0F, 1.0F);
	/**
	 * Half-transparent white used for the no-more-moves overlay that drawBoard paints while the
	 * shuffle fall-in runs.
	 */
	public static final Color dimColor = new Color(1.0F, 1.0F, 1.0F, 0.5F);
	/**
	 * When set, renderScreen returns at once, so neither update nor any drawing runs for that
	 * frame.
	 */
	static boolean skipUpdates = false;
	static long idCounter = 1L;

	private DigitDisplay movesButton;
	private DigitDisplay hammerButton;
	private DigitDisplay colorHammerButton;
	private LabelButton statusLabel;
	/**
	 * Holds the tile, score and overlay layers. It is created in runStep step 0 and disposed in
	 * disposeDialogs. drawBoard draws its layers 0, 1 and 3, and renderScreen draws layer 2.
	 */
	private BoardRenderer effects;
	/**
	 * Animation slots indexed 0 to 13, filled in runStep step 10. pickHighlight sets the grid cell
	 * whose slot frames drawBoard uses during state 2, and state 13 drives the moving frames.
	 */
	private AnimationSlots slotAnimations;
	private ParticleSystem overlayEffects;
	/**
	 * The state read by load. State 1 consumes it after the intro fall, resuming it when it is
	 * above 1 and not 8. -1 means nothing to resume.
	 */
	private int pendingState;
	/**
	 * Cleared when a level loads or a swap runs, and set by load when no moves remain. endLevel
	 * skips the loss event while it is set.
	 */
	private boolean finished;
	private boolean restored;
	/**
	 * Remembered so updateScreen can rebuild the status popup after a layout change. -1 means no
	 * popup.
	 */
	private int statusMessageId;
	/**
	 * Moves from board.collectHints(-1), refreshed on each entry to state 2. updateHint cycles
	 * through it with hintCursor.
	 */
	private Array hintList;
	/**
	 * Set by the hint button. updateHint consumes it to show a hint at once, even when the
	 * auto-hint switch is on.
	 */
	private boolean hintRequested;
	private ImageActor hintToggle;
	private ImageActor tileStyleToggle;
	/**
	 * Set when state 2 sends a leftover special into state 12, and passed to board.settle. Every
	 * return to state 2 clears it.
	 */
	private boolean swapPending;
	private int levelBonus;
	private PulseTimer hintPulse;
	private boolean noMoreMoves;
	/**
	 * Extra moves offered after a loss. createLossDialog computes it, offerPendingBonus shows it
	 * when the platform reports a reward, and applyPendingBonus adds it to the moves left.
	 */
	private int pendingBonus;
	/**
	 * World width when buildHud last ran. update rebuilds the HUD and snaps the board when the
	 * width drifts by more than one unit.
	 */
	private float lastWidth;
	private StringBuffer counterText;
	/**
	 * Index of the next hint in hintList. It wraps modulo the list size in updateHint.
	 */
	int hintCursor;
	/**
	 * Holds at most one undo snapshot of the board. saveGameState writes it just before a swap,
	 * and a count above zero is what hasSavedState and the undo text test.
	 */
	private ResettableStream stateStream;
	/**
	 * Current state number. The code logs 1 as init, 2 as wait, 3 as select, 4 as swap, 5 as fake
	 * swap, 8 as no more moves and 9 as debug replay. By its actions, 6 animates matches, 7 runs
	 * the falls, 10 is hammer mode, 11 turns leftover moves into bonus, 12 fires a leftover
	 * special and 13 moves effect slots.
	 */
	private int state;
	/**
	 * Seconds until the next automatic hint. updateHint counts it down only while nothing is
	 * touched in state 2.
	 */
	private double hintTimer;
	private boolean replay;
	private String levelName;
	private int score;
	private ActorGroup rootGroup;
	private LabelButton movesLabel;
	private LabelButton scoreLabel;
	private CounterBadge[] stepBadges;
	private CounterBadge[] targetBadges;
	private LevelMeter progressMeter;
	/**
	 * Cancel action shared by dialogs, used as the keep-playing button of the quit dialog.
	 */
	private DragWidget.ClickListener closeListener = new DragWidget.ClickListener() {
		@Override
		public void onClick(DragWidget widget) {
			GameScreen.this.closeDialog(widget);
		}
	};
	/**
	 * Tutorial tracker built from the level's tutorial data, or null when the level has none.
	 * While a step is not yet found, it restricts taps and drags in pickCell and darkens other
	 * cells in drawTutorialMask.
	 */
	private MoveFinder tutorialState = null;
	private ActorGroup tutorialPopup = null;
	private ActorGroup statusPopup = null;
	private boolean startFlag = false;
	private boolean animating = false;
	private boolean outOfMoves = false;
	/**
	 * endLevel restarts instead of ending while replay mode is on and this count is above zero.
	 */
	private int replaysLeft = 3;
	/**
	 * Times the animation of the current state. States 1, 4, 5, 6, 7, 11 and 13 poll isDone in
	 * update before moving on, so each state's setState case must start it with the matching
	 * duration.
	 */
	private ProgressTimer timerAnim = new ProgressTimer();
	/**
	 * The player's current move: the from cell, the to cell, the cursor where the touch began, and
	 * the trail of matched groups that applyMoves consumes.
	 */
	private Piece playerMove;
	/**
	 * Supplies getCoord for the leftover-special search and getScore, which getDebugValue reads.
	 */
	private Stage picker;
	private Board board;
	/**
	 * Per piece-mask counts filled by board.applyScores. Its length equals HexLevel.pieceMasks so
	 * refreshHud can index it the same way as targetBadges.
	 */
	private int[] tilesNeeded;

	/**
	 * Конструктор игрового экрана. Создаёт игровое поле и вспомогательные объекты.
	 * @param app основной контекст игры
	 * @param id идентификатор экрана
	 */
	public GameScreen(GameContext app, String id) {
		// The board, move and picker built here live for the whole screen. Levels are loaded into
		// this same board rather than replacing it.
		super(app, id);
		touchPos = new Vector3();
		playerMove = Piece.create();
		picker = new Stage();
		board = new Board();
		// Sized from the piece-mask table so every target badge index has a count.
		tilesNeeded = new int[HexLevel.pieceMasks.length];
		setReplay(false);
	}

	/**
	 * Вычисляет центр игрового поля по оси X в зависимости от ориентации экрана.
	 * @return координата центра поля по X
	 */
	private float boardCenterX() {
		// getRows is the horizontal cell count throughout this class and getCols the vertical one.
		boolean landscape = game.isLandscape();

		if (game.isLandscape()) {
			// In landscape the board centres between the left panel and the 155-wide button bar on
			// the right. For example, width 1920 and panel 268 give 268 + (1920 - 268 - 155) / 2 =
			// 1016.5.
			return panelWidth(landscape) + (getWidth() - panelWidth(landscape) - getBottomBarHeight()) / 2;
		}
		return getWidth() / 2;
	}

	/**
	 * Обновляет флаги рекламы и других платформенных функций в зависимости от текущего уровня.
	 */
	private void updateStatusFlags() {
		// Returns early without a platform or when ads have been removed.
		if (game.getPlatform() == null)
			return;
		if (GameBonuses.getInstance().isAdsRemoved())
			return;
		Level level = game.getGameData().getCurrentLevel();
		if (level != null) {
			// Interstitials are enabled for level indexes below 5 and rewarded ads for indexes
			// below 3. Without a level, interstitials are on and rewarded ads off.
			game.getPlatform().setInterstitialsEnabled(level.index < 5);
			game.getPlatform().setRewardedEnabled(level.index < 3);
		} else {
			game.getPlatform().setInterstitialsEnabled(true);
			game.getPlatform().setRewardedEnabled(false);
		}
	}

	/**
	 * Вычисляет центр игрового поля по оси Y с учётом ориентации и нижней панели.
	 * @return координата центра поля по Y
	 */
	private float boardCenterY() {
		boolean landscape = game.isLandscape();

		// Half a tile is taken off the height only for boards with a header, which moves the
		// centre down by a quarter tile.
		float tileHalf = tileSize(game) / 2;
		Board currentBoard = board;
		if (currentBoard != null && !currentBoard.hasHeader()) {
			tileHalf = 0;
		}
		if (landscape) {
			return ((availableBoardHeight(game) - tileHalf) / 2);
		}
		// In portrait the panel lies along the bottom and the button bar along the top, so the
		// board centres in the height left between them.
		return panelWidth(landscape) + ((availableBoardHeight(game) - getBottomBarHeight() - panelWidth(landscape) - tileHalf) / 2);
	}

	/**
	 * Вычисляет левую границу игрового поля.
	 * @param app текущий контекст игры
	 * @return X-координата левого края поля
	 */
	private float boardLeft(GameContext app) {
		// The left edge is the centre minus half the board width. For example, centre 1016.5, 8
		// columns and tile 125 give 516.5.
		return boardCenterX() - board.getRows() * tileSize(app) / 2;
	}

	/**
	 * Запрашивает переход в указанное состояние.
	 * @param newState целевое состояние
	 */
	private void requestState(int newState) {
		// Every requested transition clears the hint toggle and any pending hint request first.
		// Passing skipSame as true makes a request for the current state a logged no-op.
		setToggleState(false, 0);
		hintRequested = false;
		setState(newState, true, false);
	}

	/**
	 * Вычисляет нижнюю границу игрового поля.
	 * @param app текущий контекст игры
	 * @return Y-координата края поля
	 */
	private float boardTop(GameContext app) {
		// Despite the name, this is the lower edge in y-up world coordinates. drawBoard, pickCell
		// and the masks all measure rows upward from it.
		return boardCenterY() - board.getCols() * tileSize(app) / 2;
	}

	/**
	 * Устанавливает новое состояние игрового экрана и выполняет логику перехода.
	 *
	 * @param newState   новое внутреннее состояние конечного автомата
	 * @param skipSame   не менять состояние, если оно уже установлено
	 * @param fromRestore переход после восстановления состояния
	 */
	private void setState(int newState, boolean skipSame, boolean fromRestore) {
		// With skipSame, a repeat request is only logged. update passes false when it must restart
		// state 11's timer.
		if (skipSame && state == newState) {
			GameUtils.log("setSameState !!!! " + newState);
			return;
		}
		// The field is set before the switch because updateBoardView reads state, not newState, to
		// choose the swap and fake-swap tweens.
		state = newState;
		GameUtils.log("setState=" + newState);
		switch (newState) {
		case 1:
			GameUtils.log("STATE_INIT");
			// The init timer lasts 0.4 s for each step of the longest fall, so a five-step fall
			// waits 2.0 s before update leaves state 1.
			int maxFall = board.maxFallSteps();
			updateBoardView(game.getTweenManager(), newState, 0.4f, 0);
			resetPlayerMove();
			timerAnim.start(0, maxFall * 0.4f);
			break;
		// Same as init, but at 0.1 s per fall step. It returns before refreshHud, leaving the HUD
		// as it was.
		case 7:
			resetPlayerMove();
			maxFall = board.maxFallSteps();
			updateBoardView(game.getTweenManager(), newState, 0.1f, 0);
			timerAnim.start(0, maxFall * 0.1f);
			return;
		case 2:
			animating = false;
			outOfMoves = false;
			if (slotAnimations != null) {
				// Idle slot timers are rewound except for slots 6 and 11, the counter and crate
				// counter animations.
				slotAnimations.setIdleTime(0);
				slotAnimations.setSlotTimeRange(0, 5, 0);
				slotAnimations.setSlotTimeRange(7, 10, 0);
				slotAnimations.setSlotTimeRange(12, 13, 0);
			}
			swapPending = false;
			clearHint();
			refreshState();
			// The first automatic hint comes 8 seconds after the board settles.
			setHintTimer(8);
			GameUtils.log("STATE_WAIT");
			resetPlayerMove();
			UnitStats unitStats = board.getStats();
			// The hint list is collected twice: once for the stats count and once kept for the
			// hint cycle.
			unitStats.setAvailable(board.collectHints(-1).size);
			hintList = board.collectHints(-1);
			int tier = hintList.size > 0 ? ((Tile) hintList.get(0)).scoreTier() : 0;
			// The hint toggle is lit only when the first hint has a nonzero score tier.
			setToggleState(tier != 0, tier);
			hintCursor = 0;
			// On game over, a timed level with moves and hints keeps waiting, and a timed level
			// without hints falls through to state 8. Otherwise leftover moves go to the bonus
			// phase, leftover specials go to state 12, and only then is the level won.
			if (unitStats.isGameOver()) {
				setToggleState(false, 0);
				if (unitStats.isTimed() && unitStats.getMovesLeft() > 0) {
					if (hintList.size != 0)
						return;
				} else {
					GameScreen.noMovesRetries = 0;
					board.updateCounters();
					if (unitStats.getMovesLeft() > 0) {
						unitStats.startBonusPhase();
						requestState(11);
						return;
					} else {
						Coord coord = picker.getCoord();
						board.findSpecial(coord);
						if (coord.row >= 0 && coord.col >= 0) {
							// State 12 has no entry case, so it is set directly. Its work runs in
							// update on the next frame.
							state = 12;
							swapPending = true;
							return;
						}
						endLevel(true, true, false);
						return;
					}
				}
			} else if (hintList.size != 0) {
				GameScreen.noMovesRetries = 0;

				if (unitStats.isOutOfMoves()) {
					if (!game.getGameData().areBoostersLocked())
						showEndDialog(false);
					else
						endLevel(false, true, false);
				}
				return;
			}
			// No playable move on the board leads to the shuffle state.
			requestState(8);
			return;
		case 3:
			GameUtils.log("STATE_SELECT_OBJ");
			return;
		case 4:
			// The snapshot is taken before useMove, so an undo restores both the board and the
			// move count from before the swap.
			saveGameState();
			GameScreen.noMovesRetries = 0;
			onSwapStarted();
			stopHint();
			GameUtils.log("STATE_SWAP");
			board.getStats().useMove();
			updateBoardView(game.getTweenManager(), newState, 0.3f, 0);
			timerAnim.restart();
			game.getHud().playSound(1);
			return;
		// A swap that makes no match plays a 0.5 s out-and-back tween and then returns to waiting.
		case 5:
			GameUtils.log("STATE_FAKE_SWAP");
			updateBoardView(game.getTweenManager(), newState, 0.5f, 0);
			timerAnim.start(0, 0.5);
			game.getHud().playSound(2);
			return;
		case 6:
			// The effect wait starts at 0.3 s and adds 0.05 s per overlay level. Specials raise it
			// to at least 1 s and bonuses to at least 0.7 s. For example, maxLevel 4 gives 0.5 s,
			// or 1 s with a special.
			float maxDelay = 0.3f;
			BoardStats stats = new BoardStats();
			if (effects.getOverlayLayer() != null) {
				effects.getOverlayLayer().computeStats(stats);
			}
			updateBoardView(game.getTweenManager(), newState, maxDelay, stats.maxLevel);
			maxDelay += stats.maxLevel * 0.05f;
			if (stats.hasSpecial && maxDelay < 1) {
				maxDelay = 1;
			}
			if (stats.hasBonus && maxDelay < 0.7f) {
				maxDelay = 0.7f;
			}
			timerAnim.start(0, maxDelay);
			break;
		case 8:
			// Marks the cascade as out of moves, which keeps state 7 from entering the state 13
			// slot move.
			outOfMoves = true;
			GameUtils.log("NO MORE MOVES");
			// Past four retries the board error dialog ends the level instead of another shuffle.
			if (GameScreen.noMovesRetries > 4) {
				showNoBoardError();
				return;
			}
			// Clears any resumable state so the init after the shuffle settles in state 2.
			pendingState = -1;
			GameScreen.noMovesRetries++;
			finishNoMoves();
			return;
		case 9:
			GameUtils.log("STATE_DEBUG_REPLAY_LAST_MOVE");
			refreshState();
			return;
		case 10:
			// Hammer mode shows status message 8 beside the board until a cell is hit or the mode
			// is cancelled.
			showStatusPopup(8);
			resetPlayerMove();
			break;
		case 11:
			// Each tick converts moves. update then takes up to one bonus step of moves every 0.2
			// s.
			board.convertMoves();
			game.getHud().playSound(16);
			timerAnim.start(0, 0.2);
			return;
		case 13:
			// The slot move animation runs 1 s, with idle slot timers rewound so no idle frame is
			// mid-cycle.
			slotAnimations.setSlotTimeRange(0, 5, 0);
			slotAnimations.setSlotTimeRange(7, 10, 0);
			slotAnimations.setSlotTimeRange(12, 13, 0);
			timerAnim.start(0, 1);
			updateBoardView(game.getTweenManager(), newState, 1, 0);
			return;
		default:
			return;
		}
		// Only states 1, 6 and 10 break out of the switch and reach this HUD refresh with a
		// recount.
		refreshHud(true);
	}

	private void showTutorialPopup() {
		// getOrder gives the text id of the current step, and a negative id shows no popup.
		MoveFinder current = tutorialState;
		if (current != null) {
			int textId = current.getOrder();
			if (textId >= 0) {
				boolean landscape = game.isLandscape();
				float width;
				if (landscape) {
					// In landscape the popup sits left of the board, at most 600 wide and 40
					// narrower than the gap. In portrait it is 1000 wide below the board.
					width = Math.min(boardLeft(game) - 40.0F, 600.0F);
				} else {
					width = 1000.0F;
				}
				tutorialPopup = createTextPopup(getResources(), 0.0F, 0.0F, getString(textId), 1, Palette.labelColor, width, 25.0F, 2,
						new DragWidget.ClickListener() {
							@Override
							public void onClick(DragWidget widget) {
								// Closing the popup drops the tutorial entirely, which lifts the
								// cell restrictions and the mask.
								GameScreen.this.tutorialState = null;
								GameScreen.this.tutorialPopup = null;
							}
						}, landscape);
				float boardHeight = availableBoardHeight(game);
				if (landscape) {
					// Both coordinates are clamped to at least 10 so a tall or wide popup stays on
					// screen.
					tutorialPopup.setOrigin(Math.max(10.0F, boardLeft(game) - 20 - tutorialPopup.getScaledWidth()),
							Math.max(10.0F, (boardHeight - tutorialPopup.getScaledHeight()) / 2.0F));
				} else {
					tutorialPopup.setOrigin(Math.max(10.0F, boardCenterX() - width / 2.0F),
							Math.max(10.0F, boardTop(game) - 20 - tutorialPopup.getScaledHeight()));
				}
			}
		}
	}

	private DragWidget.ClickListener boosterListener(final int booster, final boolean locked) {
		// Locked boosters only show message 60. Unlocked ones go through useBooster with the
		// pressed widget, so its dialog can be closed too.
		return new DragWidget.ClickListener() {
			@Override
			public void onClick(DragWidget widget) {
				if (locked) {
					GameScreen.this.showMessage(60);
				} else {
					GameScreen.this.useBooster(booster, widget);
				}
			}
		};
	}

	private static float tileSize(GameContext app) {
		// The tile size assumes an 8-tile-wide board whatever the level size, and truncates to
		// whole units.
		boolean landscape = app.isLandscape();
		float boardHeight = availableBoardHeight(app);
		if (landscape) {
			// Landscape takes 2/17 of the usable height, capped at 130, and shrinks when 8 tiles
			// plus the panel, bar and 40 margin overflow. For example, height 1080 gives (1070 * 2
			// / 17) = 125, and 125 * 8 + 268 + 155 + 40 = 1463 fits in 1920.
			float size = Math.min((int) ((boardHeight - 10.0F) * 2.0F / 17.0F), 130.0F);
			float bar = getBottomBarHeight();
			float panel = panelWidth(landscape);
			return size * 8.0F + panel + bar + 40.0F > app.getWorldWidth()
					? (int) ((app.getWorldWidth() - bar - panel - 20.0F) / 8.0F) : size;
		}
		// Portrait first subtracts the panel, the bar and 20 from the height, then keeps 8 tiles
		// within the world width.
		float size = Math.min((int) ((boardHeight - panelWidth(landscape) - getBottomBarHeight() - 20.0F) * 2.0F / 17.0F), 130.0F);
		return size * 8.0F > app.getWorldWidth() ? (int) (app.getWorldWidth() / 8.0F) : size;
	}

	private void showTargets() {
		float banner = game.getBannerHeight();
		// Counts are refreshed before the goals dialog so it shows what is still needed.
		board.applyScores(tilesNeeded);
		DialogBuilder.showLevelDialog(getResources(), this, board, getWidth() / 2.0F, (getHeight() - banner) / 2.0F,
				getCurrentLevelLabel(getGame()), getString(44), null, -1, null, null, null, -1, null, false, false, tilesNeeded);
	}

	public static float availableBoardHeight(GameContext app) {
		float banner = app.getBannerHeight();
		int bannerSize;
		// The banner allowance defaults to 40 without a platform or a positive size, then clamps
		// to 30..120. It is subtracted only when a banner height is set. For example, world 1920,
		// banner 100 and size 50 give 1770.
		if (app.getPlatform() == null || (bannerSize = app.getPlatform().getBannerSize()) <= 0) {
			bannerSize = 40;
		}
		if (bannerSize < 30) {
			bannerSize = 30;
		}
		int clamped = bannerSize > 120 ? 120 : bannerSize;
		float height = app.getWorldHeight();
		return banner > 0.0F ? height - banner - clamped : height;
	}

	private void showEndDialog(boolean withShuffle) {
		float banner = game.getBannerHeight();
		// The dialog offers the extra-moves and hammer boosters, the shuffle booster only when
		// asked, and a give-up button that ends the level as a loss.
		board.applyScores(tilesNeeded);
		DialogBuilder.showLevelDialog(getResources(), this, board, getWidth() / 2.0F, (getHeight() - banner) / 2.0F, getString(45),
				null, null, 52, boosterListener(0, false), boosterListener(1, false),
				withShuffle ? boosterListener(3, false) : null, 23, new DragWidget.ClickListener() {
					@Override
					public void onClick(DragWidget widget) {
						GameScreen.this.closeDialog(widget);
						GameScreen.this.board.updateCounters();
						GameScreen.this.endLevel(false, true, false);
					}
				}, false, true, tilesNeeded);
	}

	private static float panelWidth(boolean landscape) {
		// Integer arithmetic gives 240 * 141 / 126 = 268 in landscape and 196 * 141 / 126 = 219 in
		// portrait.
		return (landscape ? 240 : 196) * 141 / 126;
	}

	private void closeBoosterMode() {
		// Leaves hammer mode and its status popup. Outside hammer mode it does nothing.
		if (state == 10) {
			showStatusPopup(-1);
			requestState(2);
		}
	}

	public static ActorGroup createTargetsPanel(AssetLoader atlas, Board board, float padding, float length,
			CounterBadge[] targets, CounterBadge[] goals, boolean vertical) {
		// Icons step 78 units: down the column when vertical, across the row when horizontal. The
		// badge goes right of the icon when vertical and above it when horizontal.
		float x = padding + 6.0F;
		ActorGroup panel = new ActorGroup();
		UnitStats stats = board.getStats();
		float y;
		float maxWidth;
		if (stats != null) {
			if (stats.hasTargets()) {
				// Level mask bits add icons for related piece types even when those types are not
				// in the mask themselves.
				int flags = board.getPieceMask();
				boolean hasStones = (flags & 0x2000) != 0;
				boolean hasPairs = (0x1000000 & flags) != 0;
				boolean hasSmall = (flags & 0x80) != 0;
				boolean hasCrates = (flags & 0x800000) != 0 || (flags & 0x400000) != 0;
				maxWidth = 48.0F;
				y = padding;
				for (int index = 0; index < HexLevel.pieceMasks.length; index++) {
					int type = HexLevel.pieceMasks[index];
					int icon;
					if (hasStones && type == 8) {
						icon = DialogBuilder.getFlagIconId(8);
					} else {
						icon = -1;
					}
					if (hasPairs) {
						if (type == 2) {
							icon = DialogBuilder.getFlagIconId(2);
						} else if (type == 4) {
							icon = DialogBuilder.getFlagIconId(4);
						}
					}
					if (hasCrates || hasSmall) {
						if (type == 16 || type == 1048576 || type == 33554432) {
							icon = DialogBuilder.getFlagIconId(type);
						}
					}
					if ((flags & type) != 0) {
						icon = DialogBuilder.getFlagIconId(type);
					}
					// The two crate types never get a target icon here. Types with no icon leave
					// their targets entry untouched, so refreshHud must null-check each badge.
					if (icon >= 0 && type != 8388608 && type != 4194304) {
						TextureAtlas.AtlasRegion region = atlas.getAtlasRegion(icon);
						float iconX = x + 36.0F;
						DragWidget image = ImageActor.createImage(region, iconX, y, 10, 0.0F);
						image.setBaseSize(72.0F, 72.0F);
						panel.addActor(image);
						CounterBadge badge = targets[index] = new CounterBadge(atlas, 999, 143, 48.0F, -1, 115);
						if (vertical) {
							iconX = iconX + 6.0F + 72.0F;
						}
						float badgeY = y + 6.0F;
						if (!vertical) {
							badgeY += 72.0F;
						}
						badge.setOrigin(iconX, badgeY);
						targets[index].setOriginFlags(10);
						panel.addActor(targets[index]);
						if (vertical) {
							y += 78.0F;
						} else {
							x += 78.0F;
						}
						maxWidth = Math.max(maxWidth, targets[index].getBaseWidth());
					}
				}
			} else {
				y = padding;
				maxWidth = 48.0F;
			}
			// Goal icons follow the target icons along the same axis, one per goal with a positive
			// requirement, and fill the goals array by goal index.
			if (stats.hasGoals()) {
				int[] required = stats.getTracker().getGoals();
				int[] collected = stats.getTracker().getPlaced();
				StringBuffer buffer = new StringBuffer();
				int[] icons = new int[2];
				for (int index = 0; index < required.length; index++) {
					if (required[index] > 0) {
						DialogBuilder.resolveIconIds(index, icons);
						int icon = icons[0];
						if (icon >= 0) {
							DragWidget image = ImageActor.createImage(atlas.getAtlasRegion(icon), x + 36.0F, y, 10, 0.0F);
							image.setBaseSize(72.0F, 72.0F);
							panel.addActor(image);
						}
						buffer.setLength(0);
						int needed = required[index];
						buffer.append(needed - Math.min(collected[index], needed));
						CounterBadge badge = goals[index] = new CounterBadge(atlas, 999, 143, 48.0F, -1, 115);
						float badgeX = x + 36.0F;
						if (vertical) {
							badgeX = badgeX + 6.0F + 72.0F;
						}
						float badgeY = y + 6.0F;
						if (!vertical) {
							badgeY += 72.0F;
						}
						badge.setOrigin(badgeX, badgeY);
						goals[index].setOriginFlags(10);
						panel.addActor(goals[index]);
						if (vertical) {
							y += 78.0F;
						} else {
							x += 78.0F;
						}
						maxWidth = Math.max(maxWidth, goals[index].getBaseWidth());
					}
				}
			}
		} else {
			y = padding;
			maxWidth = 48.0F;
		}
		float width = x + padding;
		float height = y + padding;
		if (vertical) {
			// The last 6-unit gap after the final icon is taken back off the running length.
			height -= 6.0F;
		} else {
			width -= 6.0F;
		}
		panel.setOriginFlags(9);
		panel.setOrigin(0.0F, 0.0F);
		if (vertical) {
			width = height;
		}
		// The cross-axis size is padding on both sides plus the 72 icon and 6 gap, plus the badge
		// room. For example, padding 20 gives a horizontal panel height of 40 + 72 + 6 + 48 = 166.
		float size = 2.0F * padding + 72.0F + 6.0F + (vertical ? maxWidth + 42.0F : 48.0F);
		panel.setBaseSize(vertical ? size : width, !vertical ? size : width);
		panel.updateBounds();
		panel.setBackground(WidgetFactory.createDrawablePair(new IconSource(atlas.getNinePatch(2)), null));
		return panel;
	}

	private void playNextLevel() {
		Level level = game.getGameData().getCurrentLevel();
		// Records a zero-score non-win result before leaving, then logs event 6.
		getGame().getGameData().recordResult(level, 0, -1, false);
		logLevelEvent(6);
		// When no further level is pending, it falls back to the map screen.
		if (tryNextLevel()) {
			getGame().getHud().setMenuMode(false);
		} else {
			GameContext context = game;
			context.goTo(getMapScreen(context.getGameData().getCurrentLevel()));
		}
	}

	private void toggleTileStyle() {
		// The HUD is rebuilt so the style button's frame matches the new setting.
		GameSettings.getInstance().toggleNewGems();
		buildHud();
	}

	private void toggleAutoHints() {
		GameSettings.getInstance().toggleHintSwitch();
		buildHud();
	}

	private void openMenu() {
		// Opens the menu only when no dialog is open, and leaves hammer mode behind it.
		if (getOpenDialog() == null) {
			showDialog(createMenuDialog(), false);
			closeBoosterMode();
		}
	}

	public static String getMapScreen(Level level) {
		// Every level maps to the same map screen name.
		return "map";
	}

	public static float getButtonSize() {
		return 144.0F;
	}

	private void update(double delta) {
		// A width change rebuilds the HUD and snaps every piece to its cell with a zero-length
		// view update.
		if (Math.abs(lastWidth - game.getWorldWidth()) > 1.0F && isLoaded()) {
			buildHud();
			updateBoardView(game.getTweenManager(), state, 0.0F, 0);
		}
		if (effects != null) {
			effects.update();
		}
		// touched and pressed are the same value, and released is its opposite. The root group
		// reads input again itself.
		boolean touched = Gdx.input.isTouched(0);
		boolean released = !touched;
		boolean justTouched = Gdx.input.justTouched();
		boolean pressed = !released;
		// An open dialog consumes the touch, and board input and state logic stop for this frame.
		if (forwardTouchToDialog((int) touchPos.x, (int) touchPos.y, justTouched, pressed)) {
			refreshHud(false);
			return;
		}
		if (tutorialPopup != null) {
			tutorialPopup.handleTouch((int) touchPos.x, (int) touchPos.y, justTouched, pressed);
		}
		if (rootGroup != null) {
			rootGroup.handleTouch(touchPos.x, touchPos.y, Gdx.input.justTouched(), Gdx.input.isTouched(0));
			refreshHud(false);
		}
		// Debug replay freezes all state handling after the touch routing.
		if (isDebugReplay()) {
			return;
		}
		int current = state;
		// Shuffling waits until no dialog is open, so a shown error or offer is not hidden by a
		// new board.
		if (current == 8) {
			if (getOpenDialog() == null) {
				shuffleBoard(false, isFastMode());
				GameUtils.log("STATE_NO_MORE_MOVES " + state);
			}
			return;
		}
		if (current == 11) {
			timerAnim.update(delta);
			if (!timerAnim.isDone()) {
				return;
			}
			// Each tick converts up to the bonus step of moves. A negative step converts one, and
			// null stats use a step of 1. For example, 7 moves and step 3 use 3 moves and add 3
			// step bonuses, then state 11 restarts with skipSame false to run the 0.2 s timer
			// again.
			if (board.getStats().getMovesLeft() > 0) {
				int movesLeft = board.getStats().getMovesLeft();
				UnitStats stats = board.getStats();
				int step;
				if (stats != null) {
					step = stats.getBonusStep();
				} else {
					step = 1;
				}
				int limit = 1;
				if (step >= 0) {
					limit = step;
				}
				if (movesLeft >= limit) {
					movesLeft = limit;
				}
				for (int i = 0; i < movesLeft; i++) {
					board.getStats().useMove();
					board.getStats().getScore().addStepBonus();
				}
				setState(11, false, false);
				return;
			}
			// With no moves left, state 2 sees game over and moves on to leftover specials or the
			// win.
			requestState(2);
			return;
		}
		if (current == 0) {
			// The goals dialog is skipped when the developer flag is set, and init starts either
			// way.
			if (!isQuickStart()) {
				showTargets();
			}
			requestState(1);
			return;
		}
		if (current == 1) {
			timerAnim.update(delta);
			// After the intro fall the tutorial starts and any resumable state is restored.
			// fromRestore is passed, but setState does not read it.
			if (timerAnim.isDone()) {
				startTutorial();
				int next = pendingState;
				setState(next > 1 && next != 8 ? next : 2, false, true);
				board.clearFlags();
				pendingState = -1;
			}
			return;
		}
		if (current == 2) {
			// A finished idle period picks a new board object to animate.
			if (slotAnimations.tickIdle((float) delta)) {
				pickHighlight();
			}
			if (justTouched) {
				// A tap on a valid cell enters select and emits particle type 7 at that cell.
				if (pickCell((int) touchPos.x, (int) touchPos.y, playerMove, false, false)) {
					Coord from = playerMove.from;
					if (from.row >= 0 && from.col >= 0) {
						requestState(3);
						Coord selected = playerMove.from;
						onBonusTriggered(selected.row, selected.col, 7);
					}
				}
			}
			// Hints count down only while the screen is untouched.
			if (!justTouched && released) {
				updateHint(delta);
			}
			return;
		}
		if (current == 12) {
			// Fires the leftover special as a one-cell group with no target cell. Note that the
			// special's row goes into the column variable and its col into the row one.
			Coord coord = picker.getCoord();
			board.findSpecial(coord);
			int column = coord.row;
			int row = coord.col;
			Coord from = playerMove.from;
			from.row = column;
			from.col = row;
			Coord to = playerMove.to;
			to.row = -1;
			to.col = -1;
			board.applyMoves(board.findGroupsInColumn(column, row), playerMove, true, true, true, 0, true, false);
			requestState(6);
			return;
		}
		if (current == 10) {
			// Hammer taps are ignored in replay mode. The cell must be open, covered or blocked,
			// the same test drawBoosterMask uses for the cells it leaves bright.
			if (!isReplay() && justTouched) {
				if (pickCell((int) touchPos.x, (int) touchPos.y, playerMove, false, true)) {
					Coord from = playerMove.from;
					int column = from.row;
					int row = from.col;
					if (!board.isOpen(column, row) && !board.isCovered(column, row) && !board.isBlocked(column, row)) {
						return;
					}
					game.getHud().playSound(13);
					// The hammer is spent and the undo snapshot dropped before the hit, so a
					// hammer move cannot be undone.
					GameBonuses.getInstance().useHammer();
					setBoosterMode(true, false);
					board.getStats().markHammerUsed();
					stopHint();
					showStatusPopup(-1);
					clearSavedState();
					animating = true;
					board.applyMoves(board.findGroupsInColumn(column, row), playerMove, true, true, false, 0, true, true);
					requestState(6);
					return;
				}
			}
			return;
		}
		if (current == 3) {
			// While the finger stays down each frame retests the drag. Lifting without a swap
			// returns to waiting.
			if (!released) {
				if (pickCell((int) touchPos.x, (int) touchPos.y, playerMove, true, false)) {
					trySwap();
				}
				return;
			}
			requestState(2);
			return;
		}
		if (current == 4) {
			finished = false;
			timerAnim.update(delta);
			if (!timerAnim.isDone()) {
				return;
			}
			// Once the swap tween ends the board swap is committed and the matched trail from
			// trySwap is applied.
			board.swapEdge(playerMove);
			board.applyMoves(playerMove.getTrail(), playerMove, true, true, false, 0, false, false);
			requestState(6);
			return;
		}
		if (current == 5) {
			timerAnim.update(delta);
			if (!timerAnim.isDone()) {
				return;
			}
			requestState(2);
			return;
		}
		if (current == 6) {
			timerAnim.update(delta);
			if (timerAnim.isDone()) {
				// After the effects the board settles with the pending-special flag and the
				// effective level bonus, then the falls animate in state 7.
				board.settle(swapPending, getEffectiveBonus());
				requestState(7);
			}
			return;
		}
		if (current == 7) {
			timerAnim.update(delta);
			if (!timerAnim.isDone()) {
				return;
			}
			game.getHud().playSound(3);
			board.clearFlags();
			// Groups formed by the falls loop back through state 6 as a cascade. With none,
			// bonuses are tried next.
			MatchList pending = board.findAllGroups();
			if (pending != null && pending.size > 0) {
				playerMove.copyTrail(pending);
				board.applyMoves(playerMove.getTrail(), playerMove, false, true, false, 0, false, false);
			} else {
				if (!board.triggerBonuses(this, this)) {
					// The slot move in state 13 runs only after a normal move, not a hammer hit or
					// a no-move shuffle, and only when the board state reports a change.
					if (!animating && !outOfMoves && board.updateBoardState()) {
						requestState(13);
						refreshHud(true);
						return;
					}
					// The cascade has ended, so the effect slots are rebuilt for their new cells
					// before waiting resumes.
					requestState(2);
					board.rebuildEffectSlots();
					return;
				}
				refreshHud(false);
			}
			requestState(6);
			return;
		}
		if (current == 12) {
			timerAnim.update(delta);
			timerAnim.isDone();
			return;
		}
		if (current == 13) {
			timerAnim.update(delta);
			if (!timerAnim.isDone()) {
				return;
			}
			requestState(2);
			// The move tweens would write the offsets back a frame after the timer; each slot now
			// sits on its new cell.
			for (EffectSlot slot : board.getEffectSlots()) {
				game.getTweenManager().killTarget(slot);
			}
			board.rebuildEffectSlots();
		}
	}

	private String getUndoText(boolean unused) {
		// Shows text 103 (the undo prompt) only when progress is past the unlock, no popup is up,
		// a snapshot exists and hint 10 is still available. Otherwise it shows text 15.
		return getString(GameProgress.getInstance().isUnlockedAbove4() && tutorialPopup == null && statusPopup == null
				&& hasSavedState() && GameSettings.getInstance().isHintAvailable(10) ? 103 : 15);
	}

	private void updateHint(double delta) {
		// While a tutorial step is unsolved, hints stay off so they do not compete with the
		// tutorial arrow.
		if (tutorialState != null && !tutorialState.isFound()) {
			return;
		}
		// With the auto-hint switch on, hints appear only when requested through the button.
		if (GameSettings.getInstance().isHintSwitch() && !hintRequested) {
			return;
		}
		if (hintRequested) {
			hintRequested = false;
			// A request zeroes the timer so the hint below shows this frame, and restarts the
			// cycle when the toggle was lit.
			hintTimer = 0.0;
			if (hintToggle != null && hintToggle.getFrame() > 0) {
				hintCursor = 0;
			}
			setToggleState(false, 0);
		}
		if ((hintTimer -= delta) < 0.0) {
			hintTimer = 0.0;
			Array moves = hintList;
			int size;
			if (moves != null) {
				size = moves.size;
			} else {
				size = 0;
			}
			// The next delay grows with the number of moves: under 4 gives 4 s, under 7 gives 8 s,
			// and otherwise 16 s.
			setHintTimer(size < 4 ? 4.0 : size < 7 ? 8.0 : 16.0);
			if (hintList == null) {
				hintList = board.collectHints(-1);
			}
			Array list = hintList;
			if (list != null) {
				int count = list.size;
				Tile move;
				if (count > 0) {
					if (hintCursor >= count) {
						hintCursor = 0;
					}
					// Shows the move at the cursor and advances the cursor with wrap. For example,
					// 3 hints and cursor 2 show hint 2 and set the cursor to 0.
					move = (Tile) list.get(hintCursor);
					int next = hintCursor + 1;
					int total = hintList.size;
					if ((hintCursor = next % total) >= total) {
						hintCursor = 0;
					}
				} else {
					move = null;
				}
				if (move != null) {
					showHint(move);
				}
			}
		}
	}

	private static float getBottomBarHeight() {
		// Fixed thickness of the button bar, which also sizes the booster buttons and offsets the
		// menu button.
		return 155.0F;
	}

	private void loadLevelBonus() {
		Level level = game.getGameData().getCurrentLevel();
		LevelProgress record = GameProgress.getInstance().getLevel(LevelIds.idOf(level));
		// The bonus is read from the saved record for this level, or 0 when none exists.
		setLevelBonus(record != null ? record.getBonus() : 0);
	}

	private float menuButtonX() {
		// Centres the 144 button in the 155 bar, less an 8 margin. For example, width 1920 gives
		// 1920 - 155 + 5.5 - 8 = 1762.5.
		return getWidth() - getBottomBarHeight() + (getBottomBarHeight() - getButtonSize()) / 2.0F - 8.0F;
	}

	private void refreshState() {
	}

	private float menuButtonY(GameContext app) {
		// In portrait the button is placed against the usable height under the banner instead of
		// the full screen height.
		return (app.isLandscape() ? getHeight() : availableBoardHeight(app)) - (getBottomBarHeight() - getButtonSize()) / 2.0F - 8.0F;
	}

	private void refreshHud(boolean recount) {
		if (counterText == null) {
			counterText = new StringBuffer();
		}
		ScoreCounter scoreCounter = board.getStats().getScore();
		if (recount) {
			// Only recounting refreshes tilesNeeded. Other callers reuse the last counts for the
			// target badges.
			board.applyScores(tilesNeeded);
		}
		int points = scoreCounter.getScore();
		AssetLoader atlas = getResources();
		if (movesLabel != null) {
			int movesLeft = board.getStats().getMovesLeft();
			movesLabel.setText(Integer.toString(movesLeft));
			boolean low = movesLeft <= 5;
			// The moves count turns to the highlight colour when an undo is available and moves
			// remain, to the warning colour at 5 or fewer, and to the label colour otherwise.
			movesLabel.setTextColor(hasSavedState() && movesLeft > 0 ? Palette.HIGHLIGHT : low ? Palette.WARNING : Palette.labelColor);
		}
		if (statusLabel != null) {
			statusLabel.setText(getUndoText(false));
		}
		if (movesButton != null) {
			movesButton.setValue(atlas, GameBonuses.getInstance().getCountFor(0));
		}
		if (hammerButton != null) {
			hammerButton.setValue(atlas, GameBonuses.getInstance().getCountFor(1));
		}
		if (colorHammerButton != null) {
			colorHammerButton.setValue(atlas, GameBonuses.getInstance().getCountFor(3));
		}
		if (progressMeter != null) {
			progressMeter.setValueFromSteps(points, board.getStats().getStarScores());
		}
		if (scoreLabel != null) {
			boolean changed = scoreCounter.getDisplayed() != scoreCounter.getScore();
			// The shown score adds the level base. For example, level index 2 and score 1234 give
			// 30000 + 1234, which appears as 0031234.
			int total = getLevelScoreBase() + scoreCounter.getScore();
			counterText.setLength(0);
			counterText.append(total);
			// Дополняем счёт нулями до семи знаков
			while (counterText.length() < 7) {
				counterText.insert(0, 0);
			}
			scoreLabel.setText(counterText.toString());
			scoreCounter.setDisplayed(scoreCounter.getScore());
			// The label pops only when the score changed since the last refresh, because
			// setDisplayed has just synced the two values.
			if (changed) {
				Transitions.pop(game.getTweenManager(), scoreLabel, 1.3F, 1.3F, 0.2F);
			}
		}
		if (stepBadges != null) {
			int[] required = board.getStats().getTracker().getGoals();
			int[] collected = board.getStats().getTracker().getPlaced();
			for (int index = 0; index < required.length; index++) {
				int needed = required[index];
				if (needed > 0) {
					CounterBadge badge = stepBadges[index];
					if (badge != null) {
						int done = collected[index];
						boolean complete = done >= needed;
						// A badge shows what is still needed, never below zero, and is marked
						// complete once the placed count reaches the goal.
						badge.setState(atlas, needed - Math.min(done, needed), complete);
					}
				}
			}
		}
		if (targetBadges != null && tilesNeeded != null) {
			for (int index = 0; index < tilesNeeded.length; index++) {
				CounterBadge badge = targetBadges[index];
				if (badge != null) {
					int needed = tilesNeeded[index];
					// Two piece types share one combined count, so both badges show their sum.
					if (index == HexLevel.sixthTypeIndex || index == HexLevel.seventhTypeIndex) {
						needed = tilesNeeded[HexLevel.sixthTypeIndex] + tilesNeeded[HexLevel.seventhTypeIndex];
					}
					badge.setState(atlas, needed, needed == 0);
				}
			}
		}
	}

	private void advanceTutorial() {
		MoveFinder current = tutorialState;
		if (current != null) {
			// Each search updates the tutorial's path. When no path remains the tutorial ends,
			// otherwise the popup is rebuilt for the new step.
			current.search(board);
			if (!tutorialState.hasPath()) {
				tutorialState = null;
			} else {
				showTutorialPopup();
			}
		}
	}

	private void applyPendingBonus() {
		if (pendingBonus > 0) {
			game.getHud().playSound(14);
			// The bonus is added to the moves left and then cleared, so it applies once.
			board.getStats().setMovesLeft(pendingBonus + board.getStats().getMovesLeft());
			refreshHud(false);
			pendingBonus = 0;
		}
	}

	private boolean pickCell(int x, int y, Piece move, boolean dragging, boolean boosterMode) {
		// Cells are found by integer division from the board's lower-left corner. The board is
		// centred, so that corner is the centre minus half its size.
		int tile = (int) tileSize(getGame());
		int boardWidth = board.getRows() * tile;
		int boardHeight = board.getCols() * tile;
		int centerX = (int) boardCenterX();
		int centerY = (int) boardCenterY();
		boolean picked = true;
		int column;
		int row;
		if (boosterMode) {
			int halfWidth = boardWidth / 2;
			// In booster mode a touch outside the board clears the move. Inside, the cell must be
			// playable.
			if (Math.abs(centerX - x) >= halfWidth) {
				resetPlayerMove();
				return false;
			}
			int halfHeight = boardHeight / 2;
			if (Math.abs(centerY - y) >= halfHeight) {
				resetPlayerMove();
				return false;
			}
			column = (x - (centerX - halfWidth)) / tile;
			row = (y - (centerY - halfHeight)) / tile;
			if (!board.isPlayable(column, row)) {
				return false;
			}
		} else {
			if (dragging) {
				// Drags are measured from the cursor saved at the first tap. Beyond a third of a
				// tile the larger axis picks the direction: 1 left, 2 right, 3 down, 4 up, and 0
				// means no move. For example, tile 120, dx 50 and dy 10 give 50 > 40 and move
				// right.
				int dx = x - move.getCursorX();
				int dy = y - move.getCursorY();
				if (Math.max(Math.abs(dx), Math.abs(dy)) > tile / 3) {
					if (Math.abs(dx) > Math.abs(dy)) {
						if (dx > 0) {
							move.move(2);
						} else {
							move.move(1);
						}
					} else if (dy > 0) {
						move.move(4);
					} else {
						move.move(3);
					}
				} else {
					move.move(0);
				}
				if (move.isInBounds()) {
					Coord target = move.to;
					int targetX = target.row;
					int targetY = target.col;
					// During an unsolved tutorial step only the step's own pair may be swapped,
					// and any other target is cancelled.
					if (tutorialState != null && !tutorialState.isFound()) {
						Coord from = move.from;
						if (!tutorialState.hasPair(from.row, from.col, targetX, targetY)) {
							move.move(0);
						}
					}
					// A target that cannot take a piece cancels the direction, but the pick still
					// returns true so select keeps waiting.
					if (!board.isAvailable(targetX, targetY, true)) {
						move.move(0);
					}
					return picked;
				}
				return false;
			}
			int halfWidth = boardWidth / 2;
			// The abs test is strict, so a touch exactly on an edge counts as outside. For
			// example, centre 960, half width 480 and x 700 give column (700 - 480) / 120 = 1.
			if (Math.abs(centerX - x) >= halfWidth) {
				resetPlayerMove();
				return false;
			}
			int halfHeight = boardHeight / 2;
			if (Math.abs(centerY - y) >= halfHeight) {
				resetPlayerMove();
				return false;
			}
			if (dragging) {
				return picked;
			}
			column = (x - (centerX - halfWidth)) / tile;
			row = (y - (centerY - halfHeight)) / tile;
			// A tap outside the tutorial step clears the move and returns true. The caller then
			// finds from at -1 and stays waiting.
			if (tutorialState != null && !tutorialState.isFound() && !tutorialState.hasPair(column, row, -1, -1)) {
				resetPlayerMove();
				return picked;
			}
			// An unavailable cell returns true without writing from, so from keeps its earlier
			// value.
			if (!board.isAvailable(column, row, true)) {
				return picked;
			}
			int debugKind = Stage.toRank(getDebugValue());
			int debugType = Stage.toKind(getDebugValue());
			// A nonzero debug value turns taps into edits of the cell's kind, or else its colour,
			// and never selects.
			if (debugKind != 0 || debugType != 0) {
				if (debugKind != 0) {
					board.getCell(column, row).setKind(debugKind);
					return false;
				}
				if (debugType != 0) {
					board.getCell(column, row).setColor(debugType);
				}
				return false;
			}
		}
		Coord from = move.from;
		from.row = column;
		from.col = row;
		// The tap position is stored as the drag origin that the dragging branch measures against.
		move.setCursorX(x);
		move.setCursorY(y);
		return picked;
	}

	private void useExtraMoves() {
		// Only a booster actually consumed adds moves and refreshes the HUD.
		if (GameBonuses.getInstance().useMove()) {
			game.getHud().playSound(14);
			board.getStats().addMoves();
			refreshHud(false);
		}
	}

	private void confirmQuit(boolean withPrefix) {
		// A quit with progress asks first. The back key adds text 55 in front of text 54. With no
		// progress it goes straight to the map.
		if (board.getStats().getProgress() > 0) {
			StringBuffer buffer = new StringBuffer();
			if (withPrefix) {
				buffer.append(getString(55));
				buffer.append(" ");
			}
			StringBuffer message = buffer.append(getString(54));
			showDialog(createQuitDialog(board.getStats(), message.toString(), false), true);
		} else {
			goToMap();
		}
	}

	private boolean isDebugReplay() {
		return state == 9;
	}

	private void confirmRestart() {
		showDialog(createQuitDialog(board.getStats(), getString(53), true), true);
	}

	private void loadLevel(TileBoard queue, boolean next) {
		// A restored session keeps the loaded board unless the next level is being loaded.
		if (isRestored() && !next) {
			GameUtils.log("Game State is restored");
		} else {
			levelName = next ? game.getGameData().getNextLevelName() : game.getGameData().getLevelName();
			GameUtils.log("LOAD LEVEL " + levelName);
			HexLevel level;
			// Debug builds and custom-level mode read levels from external storage. A level that
			// fails to load leaves a reset board.
			if (BuildFlags.isDebug || game.getGameData().isCustomLevels()) {
				level = HexLevel.loadExternalLevel(levelName);
			} else {
				level = HexLevel.loadLevel(levelName);
			}
			if (level != null) {
				board.loadState(level);
			} else {
				board.reset();
			}
			pendingState = -1;
			finished = false;
		}
		// Listeners are attached on every path, including a restored board.
		board.setListeners(queue, this);
	}

	private void finishNoMoves() {
		boolean fast = isFastMode();
		// Outside fast mode the no-moves overlay is flagged for the init fall-in that follows.
		if (!fast) {
			noMoreMoves = true;
		}
		shuffleBoard(false, fast);
	}

	private void useBooster(int booster, final DragWidget source) {
		if (isDebugReplay()) {
			return;
		}
		int title;
		int message;
		DragWidget.ClickListener listener;
		// Booster 0 adds moves, 1 is the hammer and 3 the colour hammer. Any other id is ignored.
		if (booster != 0) {
			if (booster == 1) {
				// Pressing the hammer button again while in hammer mode cancels it.
				if (state == 10) {
					showStatusPopup(-1);
					requestState(2);
					return;
				}
				if (GameBonuses.getInstance().getHammers() > 0) {
					title = 111;
					message = 58;
					listener = new DragWidget.ClickListener() {
						@Override
						public void onClick(DragWidget widget) {
							DragWidget owner = source;
							if (owner != null) {
								GameScreen.this.closeDialog(owner);
							}
							GameScreen.this.closeDialog(widget);
							// Confirming any booster drops the undo snapshot.
							GameScreen.this.clearSavedState();
							GameScreen.this.requestState(10);
						}
					};
					showDialog(DialogFactory.createOptionDialog(this, title, 200, 1, message, 22, listener, 157, -1, null, -1, true, -1), true);
					return;
				}
			} else {
				if (booster != 3) {
					return;
				}
				if (state == 10) {
					showStatusPopup(-1);
					requestState(2);
					return;
				}
				if (GameBonuses.getInstance().getColorHammers() > 0) {
					title = 112;
					message = 57;
					listener = new DragWidget.ClickListener() {
						@Override
						public void onClick(DragWidget widget) {
							DragWidget owner = source;
							if (owner != null) {
								GameScreen.this.closeDialog(owner);
							}
							GameScreen.this.closeDialog(widget);
							GameScreen.this.clearSavedState();
							// The colour hammer reshuffles the board, through the same path as a
							// no-move shuffle, and then spends one charge.
							GameScreen.this.finishNoMoves();
							GameBonuses.getInstance().useColorHammer();
						}
					};
					showDialog(DialogFactory.createOptionDialog(this, title, 200, 1, message, 22, listener, 157, -1, null, -1, true, -1), true);
					return;
				}
			}
		} else if (GameBonuses.getInstance().getMoves() > 0) {
			title = 110;
			message = 56;
			listener = new DragWidget.ClickListener() {
				@Override
				public void onClick(DragWidget widget) {
					DragWidget owner = source;
					if (owner != null) {
						GameScreen.this.closeDialog(owner);
					}
					GameScreen.this.closeDialog(widget);
					GameScreen.this.clearSavedState();
					GameScreen.this.useExtraMoves();
				}
			};
			showDialog(DialogFactory.createOptionDialog(this, title, 200, 1, message, 22, listener, 157, -1, null, -1, true, -1), true);
			return;
		}
		// With none of the chosen booster left, the info dialog opens instead.
		showInfoDialog(getGame(), this);
	}

	private void endLevel(boolean won, boolean animate, boolean toMap) {
		int coins = 0;
		setToggleState(false, 0);
		Level level = game.getGameData().getCurrentLevel();
		// Replay mode restarts the level instead of ending it.
		if (isReplay() && replaysLeft > 0) {
			restartLevel(false);
		} else if (won) {
			int total = board.getStats().getScore().getScore() + getLevelScoreBase();
			int stars = board.getStats().getStars();
			getGame().getGameData().recordResult(level, total, stars, true);
			int lastLevel = GameProgress.getInstance().getLastEarnCoins();
			int starBonus;
			int movesBonus;
			// Coins are paid only the first time this level finishes after lastEarnCoins was
			// cleared. The star bonus is 20, 17 or 14, plus the move limit less the bonus count,
			// at least 0. For example, 3 stars, limit 25 and 18 give 27.
			if (level != null && level.index != lastLevel) {
				GameProgress.getInstance().setLastEarnCoins(level.index, true);
				starBonus = stars == 3 ? 20 : stars == 2 ? 17 : 14;
				movesBonus = board.getStats().getMoveLimit() - board.getBonusCount();
				if (movesBonus < 0) {
					movesBonus = 0;
				}
			} else {
				starBonus = 0;
				movesBonus = 0;
			}
			GameBonuses.getInstance().addCoins(starBonus + movesBonus);
			onLevelWon(level, GameBonuses.getInstance().getCoins(), total);
			Spawner effectsWidget = new Spawner();
			effectsWidget.setSource(overlayEffects);
			effectsWidget.setFrame(6);
			showDialog(DialogBuilder.createLevelEndDialog(game, this, board, levelName, animate, effectsWidget, starBonus, movesBonus, getLevelBonus()), true);
			logLevelEvent(1);
			game.getHud().playSound(8);
		} else {
			game.getHud().playSound(9);
			getGame().getGameData().recordLoss(level, true);
			// The loss event is logged only when the level had not already been flagged as
			// finished.
			if (!finished) {
				logLevelEvent(2);
			}
			if (toMap) {
				goToMap();
			} else {
				int lastLevel = GameProgress.getInstance().getLastEarnCoins();
				// A loss pays 10 coins once under the same lastEarnCoins guard as a win, and toMap
				// skips both the coins and the dialog.
				if (level != null && level.index != lastLevel) {
					GameProgress.getInstance().setLastEarnCoins(level.index, true);
					coins = 10;
				}
				GameBonuses.getInstance().addCoins(coins);
				showDialog(createLossDialog(board.getStats(), animate, coins), true);
				if (game.getPlatform() != null) {
					game.getPlatform().onLevelFailed();
				}
			}
		}
	}

	private void showHint(Tile move) {
		if (move != null && move.from != null && move.to != null) {
			Board current = board;
			if (current != null) {
				Array matches;
				// The swap is applied only to find the group it would make, then swapped back so
				// the board is unchanged.
				if (current.swapEdge(move)) {
					matches = board.findGroupForEdge(move);
					board.swapEdge(move);
				} else {
					matches = null;
				}
				if (matches != null && matches.size > 0) {
					int index = 0;
					Array coords = (CoordGroup) matches.get(0);
					if (coords != null) {
						TweenManager manager = game.getTweenManager();
						// killAll stops every running tween on the shared manager, not only
						// earlier hint shakes.
						manager.killAll();
						for (; index < coords.size; index++) {
							int x = ((Coord) coords.get(index)).row;
							int y = ((Coord) coords.get(index)).col;
							Coord from = move.from;
							int fromX = from.row;
							// Клетки обмена показываются на своих будущих местах
							if (x == fromX && y == from.col) {
								Coord to = move.to;
								x = to.row;
								y = to.col;
							} else {
								Coord to = move.to;
								if (x == to.row && y == to.col) {
									y = from.col;
									x = fromX;
								}
							}
							Cell piece = board.getCell(x, y);
							if (piece != null) {
								Transitions.shake(manager, piece);
							}
						}
					}
				}
			}
		}
	}

	private void showBonusGranted(int bonus) {
		DragWidget.ClickListener listener = new DragWidget.ClickListener() {
			@Override
			public void onClick(DragWidget widget) {
				GameScreen.this.closeDialog(widget);
				if (GameScreen.this.game.getPlatform() != null) {
					// Confirming the granted bonus asks the platform to show the reward.
					GameScreen.this.game.getPlatform().requestReward();
				}
			}
		};
		showDialog(DialogFactory.createMessageWithButtonDialog(this, formatString(114, Integer.toString(bonus)), getString(111), listener, 157, true), true);
	}

	private void showNoBoardError() {
		DragWidget.ClickListener listener = new DragWidget.ClickListener() {
			@Override
			public void onClick(DragWidget widget) {
				GameScreen.this.closeDialog(widget);
				GameScreen.this.endLevel(false, true, false);
			}
		};
		// State 2 is set directly, without entry actions, so the state 8 branch in update stops
		// reshuffling while the dialog is open.
		state = 2;
		showDialog(DialogFactory.createStatusDialog(this, getString(41), listener), true);
		GameUtils.log("canNotGenerateBoard");
	}

	private void goToMap() {
		GameContext context = game;
		context.goTo(getMapScreen(context.getGameData().getCurrentLevel()));
	}

	private void clearHint() {
		MoveFinder current = tutorialState;
		if (current != null) {
			// A step stays until its swap is played; the level data holds no next step to show.
			if (!current.isFound()) {
				return;
			}
		}
		tutorialState = null;
		tutorialPopup = null;
	}

	private void drawBoosterMask(SpriteBatch batch, TouchTarget view, float delta) {
		if (state == 10) {
			GameContext context = game;
			if (context != null) {
				// The darkening region covers everything outside the board with up to four
				// rectangles: below, above, and two side strips clipped to the board's height.
				int tile = (int) tileSize(context);
				int left = (int) boardLeft(game);
				int bottom = (int) boardTop(game);
				int screenWidth = (int) game.getWorldWidth();
				int screenHeight = (int) game.getWorldHeight();
				int boardWidth = view.getRows() * tile;
				int boardHeight = view.getCols() * tile;
				if (bottom > 0) {
					batch.draw(getAtlasRegion(87), 0.0F, 0.0F, screenWidth, bottom);
				}
				int top = bottom + boardHeight;
				if (top < screenHeight) {
					// The upper rectangle fills to the top of the screen. For example, bottom 200,
					// board 960 and screen 1920 give a height of 760.
					batch.draw(getAtlasRegion(87), 0.0F, top, screenWidth, screenHeight - bottom - boardHeight);
				}
				float stripBottom = Math.max(0.0F, bottom);
				float stripTop = Math.min(screenHeight, top);
				if (left > 0 && stripTop > stripBottom) {
					batch.draw(getAtlasRegion(87), 0.0F, stripBottom, left, stripTop - stripBottom);
				}
				int right = left + boardWidth;
				if (right < screenWidth && stripTop > stripBottom) {
					batch.draw(getAtlasRegion(87), right, stripBottom, screenWidth - right, stripTop - stripBottom);
				}
				for (int column = 0; column < view.getRows(); column++) {
					for (int row = 0; row < view.getCols(); row++) {
						// Cells the hammer cannot hit are darkened with the same test update uses
						// to reject a hammer tap.
						if (!view.isPlayable(column, row) || !view.isOpen(column, row) && !view.isCovered(column, row) && !view.isBlocked(column, row) || state != 10) {
							float x = column * tile + left;
							float y = row * tile + bottom;
							TextureAtlas.AtlasRegion region = getAtlasRegion(87);
							float size = tile;
							batch.draw(region, x, y, size, size);
						}
					}
				}
			}
		}
	}

	private void offerPendingBonus() {
		// Polled every frame from renderScreen. The platform status is cleared first, so the offer
		// opens once per reward.
		if (pendingBonus > 0 && game.getPlatform() != null && game.getPlatform().getRewardStatus() == 1) {
			game.getPlatform().clearRewardStatus();
			int bonus = pendingBonus;
			DragWidget.ClickListener listener = new DragWidget.ClickListener() {
				@Override
				public void onClick(DragWidget widget) {
					GameScreen.this.closeDialog(widget);
					GameScreen.this.applyPendingBonus();
				}
			};
			showDialog(DialogFactory.createMessageWithButtonDialog(this, formatString(113, Integer.toString(bonus)), getString(115), listener, 157, false), true);
		}
	}

	public static void drawBackground(SpriteBatch batch, TextureRegion region, float width, float height, int align, boolean unused) {
		// Blending is off while the background draws and back on afterwards for the rest of the
		// batch.
		batch.disableBlending();
		float regionWidth = region.getRegionWidth();
		float regionHeight = region.getRegionHeight();
		// Fits the width first, and fits the height instead only when the width fit comes out
		// shorter. For example, a 1000×500 region on 1080×1920 becomes 3840×1920 at x = -1380.
		float drawHeight = width * regionHeight / regionWidth;
		float drawWidth;
		if (drawHeight > height || !(drawHeight < height)) {
			drawWidth = width;
		} else {
			drawHeight = height;
			drawWidth = regionWidth * height / regionHeight;
		}
		// Align bit 4 pins right, bit 1 pins left, bit 0x20 pins top and bit 8 pins bottom.
		// Otherwise the image is centred on that axis.
		batch.draw(region, (align & 4) != 0 ? width - drawWidth : (align & 1) != 0 ? 0.0F : (width - drawWidth) / 2.0F,
				(align & 0x20) != 0 ? height - drawHeight : (align & 8) != 0 ? 0.0F : (height - drawHeight) / 2.0F,
				drawWidth, drawHeight);
		batch.enableBlending();
	}

	private void onLevelWon(Level level, int coins, int total) {
	}

	private void drawBoard(SpriteBatch batch, TouchTarget view, float delta, Color color) {
		if (view != null) {
			// The alternative tile style uses a 6-unit inset per side instead of 4.
			int altTiles = GameSettings.getInstance().isNewGems() ? 1 : 0;
			int inset = altTiles != 0 ? 6 : 4;
			// The caller's tint is applied to everything and restored before the front particles.
			Color previousColor = batch.getColor();
			if (color != null) {
				batch.setColor(color);
			}
			float tile = tileSize(game);
			float left = boardLeft(game);
			float bottom = boardTop(game);
			int columns = view.getRows();
			int rows = view.getCols();
			int[][] flags = view.getCellFlags();
			// Layers draw in this order: borders, cell backs, walls, renderer layer 0, back
			// particles, pieces, layer 1, markers, effect slots, counters, layer 3, tutorial mask,
			// front particles and booster mask.
			drawBorders(batch, view, left, bottom, tile, columns, rows);
			float markerOffset = tile + 2.0F;
			float markerHeight = tile * 0.5F;
			float markerWidth = tile - 10.0F;
			float cellX = left;
			boolean hasWalls = false;
			for (int column = 0; column < columns; column++) {
				float cellY = bottom;
				for (int row = 0; row < rows; row++) {
					int cellFlags = flags[column][row];
					// During the state 13 slot move, cell backs wait for their overlay animation
					// to finish before switching region.
					int region = 72;
					if ((cellFlags & 4) != 0) {
						if (state == 13) {
							TileSprite anim = effects.getOverlayLayer().findFlag1048576Tile(column, row);
							if (anim != null && anim.isFinished()) {
								anim = null;
							}
							if (anim == null) {
								region = 73;
							}
						} else {
							region = 73;
						}
					} else if ((cellFlags & 2) != 0) {
						if (state == 13) {
							TileSprite anim = effects.getOverlayLayer().findFlag262144Tile(column, row);
							if (anim != null && anim.isFinished()) {
								anim = null;
							}
							if (anim != null) {
								region = -1;
							}
						}
					} else if ((cellFlags & 0x20) != 0) {
						region = 74;
					} else if ((cellFlags & 0x40) != 0) {
						region = 75;
					} else if ((cellFlags & 0x4000000) != 0) {
						region = 76;
					} else {
						region = -1;
					}
					// The second flag group overrides any back chosen by the first.
					int overlayFlags = flags[column][row];
					if ((overlayFlags & 0x2000000) != 0) {
						if (state == 13) {
							TileSprite anim = effects.getOverlayLayer().findFlag33554432Tile(column, row);
							if (anim != null && anim.isFinished()) {
								anim = null;
							}
							if (anim != null) {
								region = 26;
							} else {
								region = 27;
							}
						} else {
							region = 27;
						}
					} else if ((overlayFlags & 0x100000) != 0) {
						if (state != 13) {
							region = 26;
						} else {
							TileSprite anim = effects.getOverlayLayer().findFlag16777216Tile(column, row);
							if (anim != null && anim.isFinished()) {
								anim = null;
							}
							if (anim == null) {
								region = 26;
							} else {
								region = 25;
							}
						}
					} else if ((overlayFlags & 0x10) != 0) {
						if (state == 13) {
							TileSprite anim = effects.getOverlayLayer().findFlag8388608Tile(column, row);
							if (anim != null && anim.isFinished()) {
								anim = null;
							}
							if (anim != null) {
								region = -1;
							} else {
								region = 25;
							}
						} else {
							region = 25;
						}
					}
					// Once any cell has walls this stays true, so the wall pass runs over the
					// whole board.
					hasWalls = !hasWalls && view.getFrogs(column, row) > 0 ? true : hasWalls;
					if (region >= 0) {
						batch.draw(getAtlasRegion(region), cellX, cellY, tile, tile);
					}
					cellY += tile;
				}
				cellX += tile;
			}
			if (hasWalls) {
				float wallX = left;
				for (int column = 0; column < columns; column++) {
					float wallY = bottom;
					for (int row = 0; row < rows; row++) {
						int walls = view.getFrogs(column, row);
						if (walls > 0) {
							// Wall bits 4 and 0x10 draw half a tile above and below, and bits 2
							// and 8 half a tile right and left.
							if ((walls & 4) != 0) {
								batch.draw(getAtlasRegion(70), wallX, wallY + tile / 2.0F, tile, tile);
							}
							if ((walls & 0x10) != 0) {
								batch.draw(getAtlasRegion(70), wallX, wallY - tile / 2.0F, tile, tile);
							}
							if ((walls & 2) != 0) {
								batch.draw(getAtlasRegion(71), wallX + tile / 2.0F, wallY, tile, tile);
							}
							if ((walls & 8) != 0) {
								batch.draw(getAtlasRegion(71), wallX - tile / 2.0F, wallY, tile, tile);
							}
						}
						wallY += tile;
					}
					wallX += tile;
				}
			}
			BoardRenderer slots = effects;
			if (slots != null) {
				slots.render(getResources(), batch, boardLeft(game), boardTop(game), delta, 0);
			}
			ParticleSystem particles = overlayEffects;
			if (particles != null) {
				particles.draw(batch, delta, false);
			}
			int[][] fallRows = view.getSpanLengths();
			// Pieces are drawn in two passes by frame, 1 then 0, so frame-1 pieces sit under
			// frame-0 pieces. The glow of active pieces is drawn in the first pass.
			for (int layer = 1; layer >= 0; layer--) {
				for (int column = 0; column < columns; column++) {
					for (int row = 0; row < rows; row++) {
						Color tint = color;
						Cell piece = view.getCell(column, row);
						if (piece != null) {
							float pieceX = column * tile;
							float pieceY = row * tile;
							// Фигура не рисуется ниже клетки, из которой она появляется
							float minY;
							if (fallRows == null) {
								// Without span data the spawn cell is the nearest edge at or below
								// this row.
								int spawnRow = row;
								while (spawnRow >= 0 && !view.isEdge(column, spawnRow)) {
									spawnRow--;
								}
								minY = spawnRow < 0 ? bottom : bottom + spawnRow * tile;
							} else {
								minY = bottom + fallRows[column][row] * tile;
							}
							float scaleX = 1.0F;
							float scaleY = 1.0F;
							int pieceLayer;
							// Animated states use each piece's tweened position and frame. Other
							// states also apply its scale. Debug replay keeps grid positions on
							// layer 0.
							if (state == 1 || state == 7) {
								pieceX = piece.getX();
								pieceY = piece.getY();
								pieceLayer = piece.getFrame();
							} else if (state == 4) {
								pieceX = piece.getX();
								pieceY = piece.getY();
								pieceLayer = piece.getFrame();
							} else if (state == 5) {
								pieceX = piece.getX();
								pieceY = piece.getY();
								pieceLayer = piece.getFrame();
							} else if (!isDebugReplay()) {
								pieceX = piece.getX();
								pieceY = piece.getY();
								pieceLayer = piece.getFrame();
								scaleX = piece.getScaleX();
								scaleY = piece.getScaleY();
							} else {
								pieceLayer = 0;
							}
							float drawX = pieceX + left;
							float drawY = pieceY + bottom;
							if (color == null) {
								// A piece whose colour equals the no-tint value draws untinted.
								if (piece.getColor().toIntBits() == Palette.NO_TINT) {
									tint = null;
								} else {
									tint = piece.getColor();
								}
							}
							if (layer == 1 && piece.isActive()) {
								TextureAtlas.AtlasRegion glow = getAtlasRegion(48);
								float half = tile / 2.0F;
								float size = tile * 2.0F;
								drawRegion(batch, glow, drawX - half, drawY - half, size, size, scaleX, scaleY, tint, 0.0F);
							}
							if (pieceLayer == layer) {
								TextureAtlas.AtlasRegion region = getPieceRegion(getResources(), piece.getType(), piece.getKind(), altTiles != 0);
								if (region != null && !(drawY < minY)) {
									// In the wait state, a type 7 piece at the highlighted cell
									// shows slot 2's frame instead of its static region.
									TextureAtlas.AtlasRegion shown = piece.getType() == 7 && state == 2 && slotAnimations.isInGrid()
											&& slotAnimations.getGridX() == column && slotAnimations.getGridY() == row
											? getAtlasRegion(slotAnimations.update(2, delta, false)) : region;
									float offset = inset;
									float size = tile - inset * 2;
									drawRegion(batch, shown, drawX + offset, drawY + offset, size, size, scaleX, scaleY, tint, 0.0F);
								}
								// Cell flag 8 draws a square over the piece. During the slot move
								// it waits for that cell's animation to finish.
								if ((flags[column][row] & 8) != 0) {
									TileSprite anim;
									if (state == 13) {
										anim = effects.getOverlayLayer().findFlag4Tile(column, row);
										if (anim != null && anim.isFinished()) {
											anim = null;
										}
									} else {
										anim = null;
									}
									if (anim == null) {
										drawSquare(batch, getAtlasRegion(24), drawX, drawY, tile, tint);
									}
								}
							}
						}
					}
				}
			}
			BoardRenderer upperSlots = effects;
			if (upperSlots != null) {
				upperSlots.render(getResources(), batch, boardLeft(game), boardTop(game), delta, 1);
			}
			float markX = left;
			for (int column = 0; column < columns; column++) {
				float markY = bottom;
				for (int row = 0; row < rows; row++) {
					// Edge cells get a marker half a tile below.
					if (view.isPlayable(column, row) && view.isEdge(column, row)) {
						batch.draw(getAtlasRegion(81), markX, markY - tile / 2.0F, tile, tile);
					}
					int cellFlags = flags[column][row];
					int region;
					boolean marker;
					// Bits 0x100 to 0x800 select one marker in that priority order, drawn in a
					// strip above the cell.
					if ((cellFlags & 0x100) != 0) {
						region = 77;
						marker = true;
					} else if ((cellFlags & 0x200) != 0) {
						region = 78;
						marker = true;
					} else if ((cellFlags & 0x400) != 0) {
						region = 79;
						marker = true;
					} else if ((cellFlags & 0x800) == 0) {
						marker = false;
						region = -1;
					} else {
						region = 80;
						marker = true;
					}
					if (region >= 0) {
						TextureAtlas.AtlasRegion markerRegion = getAtlasRegion(region);
						float x;
						float y;
						float width;
						float height;
						if (!marker) {
							x = markX;
							y = markY;
							width = tile;
							height = tile;
						} else {
							x = markX + 5.0F;
							y = markY + markerOffset;
							width = markerWidth;
							height = markerHeight;
						}
						batch.draw(markerRegion, x, y, width, height);
					}
					markY += tile;
				}
				markX += tile;
			}
			EffectSlot[] objects = view.getEffectSlots();
			if (objects != null) {
				TextureAtlas.AtlasRegion baseRegion = getAtlasRegion(30);
				TextureAtlas.AtlasRegion largeRegion = getAtlasRegion(39);
				TextureAtlas.AtlasRegion crateRegion = getAtlasRegion(214);
				TextureAtlas.AtlasRegion bonusRegion = getAtlasRegion(223);
				TextureAtlas.AtlasRegion smallRegion = getAtlasRegion(232);
				TextureAtlas.AtlasRegion movingBase;
				TextureAtlas.AtlasRegion movingLarge;
				TextureAtlas.AtlasRegion movingCrate;
				TextureAtlas.AtlasRegion movingBonus;
				TextureAtlas.AtlasRegion movingSmall;
				TextureAtlas.AtlasRegion idleLarge;
				TextureAtlas.AtlasRegion idleBase;
				TextureAtlas.AtlasRegion idleCrate;
				TextureAtlas.AtlasRegion idleBonus;
				TextureAtlas.AtlasRegion idleSmall;
				// The slot move uses animated moving frames. A highlighted object in the wait
				// state uses idle frames. Otherwise every slot is static.
				if (state == 13) {
					movingBase = getAtlasRegion(slotAnimations.update(1, delta, true));
					movingLarge = getAtlasRegion(slotAnimations.update(5, delta, true));
					movingCrate = getAtlasRegion(slotAnimations.update(8, delta, true));
					movingBonus = getAtlasRegion(slotAnimations.update(10, delta, true));
					movingSmall = getAtlasRegion(slotAnimations.update(13, delta, true));
					idleLarge = null;
					idleBase = null;
					idleCrate = null;
					idleBonus = null;
					idleSmall = null;
				} else if (state == 2 && slotAnimations.isInGrid()) {
					idleLarge = getAtlasRegion(slotAnimations.update(4, delta, false));
					idleBase = getAtlasRegion(slotAnimations.update(0, delta, false));
					idleCrate = getAtlasRegion(slotAnimations.update(7, delta, false));
					idleBonus = getAtlasRegion(slotAnimations.update(9, delta, false));
					idleSmall = getAtlasRegion(slotAnimations.update(12, delta, false));
					movingBase = baseRegion;
					movingCrate = movingBase;
					movingLarge = largeRegion;
					movingBonus = bonusRegion;
					movingSmall = smallRegion;
				} else {
					movingBase = baseRegion;
					movingCrate = movingBase;
					movingLarge = largeRegion;
					movingBonus = bonusRegion;
					movingSmall = smallRegion;
					idleLarge = null;
					idleBase = null;
					idleCrate = null;
					idleBonus = null;
					idleSmall = null;
				}
				int targetColumn = slotAnimations.getGridX();
				int targetRow = slotAnimations.getGridY();
				float largeSize = tile * 0.7F;
				float largeInset = (tile - largeSize) / 2.0F;
				float bonusWidth = tile * 0.85F;
				float bonusHeight = bonusWidth * 0.75F;
				float bonusInsetX = (tile - bonusWidth) / 2.0F;
				float bonusInsetY = (tile - bonusHeight) / 2.0F;
				float smallSize = tile * 0.8F;
				float smallInset = (tile - smallSize) / 2.0F;
				for (int index = 0; index < objects.length; index++) {
					if (objects[index].isActive()) {
						int type = objects[index].getType();
						boolean isLarge = type == 16777216;
						boolean isCrate = type == 8388608 || type == 4194304;
						boolean isSecondCrate = type == 4194304;
						boolean isBonus = type == 536870912;
						boolean isSmall = type == 128;
						TextureAtlas.AtlasRegion region;
						if (state == 13 && objects[index].isMoving()) {
							if (isLarge) {
								region = movingLarge;
							} else if (isCrate) {
								region = movingCrate;
							} else if (isBonus) {
								region = movingBonus;
							} else if (isSmall) {
								region = movingSmall;
							} else {
								region = movingBase;
							}
						} else if (state == 2 && targetColumn == objects[index].getColumn() && targetRow == objects[index].getRow()) {
							if (isLarge) {
								if (!slotAnimations.isSlotIdle(4)) {
									region = idleLarge;
								} else {
									slotAnimations.setGrid(-1, -1);
									region = null;
								}
							} else if (isBonus) {
								if (!slotAnimations.isSlotIdle(9)) {
									region = idleBonus;
								} else {
									slotAnimations.setGrid(-1, -1);
									region = null;
								}
							} else {
								if (isSmall) {
									if (!slotAnimations.isSlotIdle(12)) {
										region = idleSmall;
									} else {
										slotAnimations.setGrid(-1, -1);
										region = null;
									}
								} else if (isCrate) {
									if (!slotAnimations.isSlotIdle(7)) {
										region = idleCrate;
									} else {
										slotAnimations.setGrid(-1, -1);
										region = null;
									}
								} else if (!slotAnimations.isSlotIdle(0)) {
									region = idleBase;
								} else {
									slotAnimations.setGrid(-1, -1);
									region = null;
								}
							}
						} else {
							region = null;
						}
						if (region == null) {
							if (isLarge) {
								region = largeRegion;
							} else if (isBonus) {
								region = bonusRegion;
							} else if (isSmall) {
								region = smallRegion;
							} else if (isCrate) {
								region = crateRegion;
							} else {
								region = baseRegion;
							}
						}
						// Large objects are 0.7 tile, bonuses 0.85 by 0.64 tile, small ones 0.8
						// tile, and others a full tile. For example, tile 120 gives a large size
						// of 84 with an 18 inset. Crates draw a back region first.
						if (isLarge) {
							drawSquare(batch, region, left + objects[index].getColumn() * tile + objects[index].getX() + largeInset,
									bottom + objects[index].getRow() * tile + objects[index].getY() + largeInset, largeSize, color);
						} else if (isBonus) {
							drawRect(batch, region, left + objects[index].getColumn() * tile + objects[index].getX() + bonusInsetX,
									bottom + objects[index].getRow() * tile + objects[index].getY() + bonusInsetY, bonusWidth, bonusHeight, color);
						} else if (!isSmall) {
							if (isCrate) {
								TextureAtlas.AtlasRegion crateBack = getAtlasRegion(isSecondCrate ? 241 : 242);
								drawSquare(batch, crateBack, left + objects[index].getColumn() * tile + objects[index].getX(),
										bottom + objects[index].getRow() * tile + objects[index].getY(), tile, color);
							}
							drawSquare(batch, region, left + objects[index].getColumn() * tile + objects[index].getX(),
									bottom + objects[index].getRow() * tile + objects[index].getY(), tile, color);
						} else {
							drawRect(batch, region, left + objects[index].getColumn() * tile + objects[index].getX() + smallInset,
									bottom + objects[index].getRow() * tile + objects[index].getY() + smallInset, smallSize, smallSize, color);
						}
					}
				}
			}
			// Counter and crate badges are drawn at twice the tile size, anchored at the cell's
			// lower-left.
			float counterSize = tile * 2.0F;
			float arrowSize = 0.7F * tile;
			TextureAtlas.AtlasRegion counterRegion = getAtlasRegion(199);
			for (int column = 0; column < columns; column++) {
				for (int row = 0; row < rows; row++) {
					int counter = view.getCellCountAt(column, row);
					if (counter > 0) {
						if (state == 2 && slotAnimations.isInGrid() && slotAnimations.getGridX() == column && slotAnimations.getGridY() == row) {
							counterRegion = getAtlasRegion(slotAnimations.update(6, delta, false));
						} else if (state == 6) {
							counterRegion = getAtlasRegion(199);
							TileSprite anim = effects.getOverlayLayer().findFlag4194304Tile(column, row);
							if (anim != null && anim.isFinished()) {
								anim = null;
							}
							if (anim != null) {
								counterRegion = getAtlasRegion(200);
							}
						}
						float x = left + column * tile;
						float y = bottom + row * tile;
						drawSquare(batch, counterRegion, x, y, counterSize, color);
						drawNumber(batch, counter, x + 10.0F, y + 10.0F);
					}
					int crate = view.getSheepCount(column, row);
					if (crate > 0) {
						TextureAtlas.AtlasRegion crateRegion = getAtlasRegion(203);
						int crateColor = view.getCellTypeAt(column, row);
						if (state == 2 && slotAnimations.isInGrid() && slotAnimations.getGridX() == column && slotAnimations.getGridY() == row) {
							crateRegion = getAtlasRegion(slotAnimations.update(11, delta, false));
						} else if (state == 6) {
							crateRegion = getAtlasRegion(203);
							TileSprite anim = effects.getOverlayLayer().findAnimatedTile(column, row);
							if (anim != null && anim.isFinished()) {
								anim = null;
							}
							if (anim != null) {
								crateRegion = getAtlasRegion(204);
							}
						}
						float x = left + column * tile;
						float y = bottom + row * tile;
						drawSquare(batch, crateRegion, x, y, counterSize, color);
						drawNumber(batch, crate, x + 10.0F, y + 10.0F);
						// Crate types 0..3 add a direction arrow, offset by one in the alternative
						// tile style.
						if (crateColor >= 0 && crateColor < 4) {
							TextureAtlas.AtlasRegion arrow = getAtlasRegion(crateColor * 2 + 206 + altTiles);
							float half = arrowSize / 2.0F;
							drawSquare(batch, arrow, x + tile - half, y + 1.5F * tile - half, arrowSize, color);
						}
					}
				}
			}
			BoardRenderer topSlots = effects;
			if (topSlots != null) {
				topSlots.render(getResources(), batch, boardLeft(game), boardTop(game), delta, 3);
			}
			drawTutorialMask(batch, view, delta);
			batch.setColor(previousColor);
			ParticleSystem topParticles = overlayEffects;
			if (topParticles != null) {
				topParticles.draw(batch, delta, true);
			}
			drawBoosterMask(batch, view, delta);
			// The no-moves overlay appears only during the init fall-in that follows a shuffle.
			if (state == 1 && noMoreMoves) {
				ProgressTimer progress = timerAnim;
				if (progress != null && progress.isRunning()) {
					drawSquare(batch, getAtlasRegion(112), left + (columns * tile - 400.0F) / 2.0F,
							bottom + (tile * rows - 400.0F) / 2.0F, 400.0F, dimColor);
				}
			}
		}
	}

	private void trySwap() {
		int next;
		// In-bounds moves with a match go to swap, those without go to the fake swap, and a move
		// off the board returns to waiting.
		if (playerMove.isInBounds()) {
			MatchList matches = board.findPathForEdge(playerMove, true);
			if (matches != null && matches.size > 0) {
				playerMove.copyTrail(matches);
				next = 4;
			} else {
				next = 5;
			}
		} else {
			next = 2;
		}
		requestState(next);
	}

	private void drawBorders(SpriteBatch batch, TouchTarget view, float left, float bottom, float size, int columns, int rows) {
		// Borders are drawn at cell corners: (columns+1)×(rows+1) positions shifted half a tile
		// down-left, each rotated in 90-degree steps around its centre.
		float half = size / 2.0F;
		int x = (int) (left - half);
		for (int column = 0; column < columns + 1; column++) {
			int y = (int) (bottom - half);
			int variant = 0;
			for (int row = 0; row < rows + 1; row++) {
				// The 4-bit neighbour mask chooses one of the border pieces and its rotation. Zero
				// draws nothing.
				int border = view.getNeighborMask(column, row);
				int region;
				int rotation;
				switch (border) {
				case 1:
					region = 82;
					rotation = 1;
					break;
				case 2:
					region = 82;
					rotation = 0;
					break;
				case 3:
					region = 84;
					rotation = 2;
					break;
				case 4:
					region = 82;
					rotation = 3;
					break;
				case 5:
					region = 86;
					rotation = 0;
					break;
				case 6:
					region = 84;
					rotation = 1;
					break;
				case 7:
					region = 83;
					rotation = 0;
					break;
				case 8:
					region = 82;
					rotation = 2;
					break;
				case 9:
					region = 84;
					rotation = 3;
					break;
				case 10:
					region = 86;
					rotation = 1;
					break;
				case 11:
					region = 83;
					rotation = 1;
					break;
				case 12:
					// Чередуем три варианта сплошной стенки
					variant++;
					variant %= 3;
					// The variant restarts at 0 for each column, so mask-12 corners in a column
					// cycle 84, 88, 89.
					if (variant == 1) {
						region = 84;
					} else if (variant == 2) {
						region = 88;
					} else {
						region = 89;
					}
					rotation = 0;
					break;
				case 13:
					region = 83;
					rotation = 2;
					break;
				case 14:
					region = 83;
					rotation = 3;
					break;
				case 15:
					region = 85;
					rotation = 0;
					break;
				default:
					region = -1;
					rotation = 0;
					break;
				}
				if (region >= 0) {
					batch.draw(getAtlasRegion(region), x, y, half, half, size, size, 1.0F, 1.0F, rotation * 90.0F);
				}
				y = (int) (y + size);
			}
			x = (int) (x + size);
		}
	}

	private void startTutorial() {
		Tutorial data = board.getState().getTutorial();
		// A tutorial with steps starts at once. Otherwise both the tracker and its popup are
		// cleared.
		if (data != null && data.getStepCount() != 0) {
			tutorialState = new MoveFinder(data);
			advanceTutorial();
		} else {
			tutorialState = null;
			tutorialPopup = null;
		}
	}

	private void drawNumber(SpriteBatch batch, int value, float x, float y) {
		// Draws up to three digits from the digit regions, left to right, by their original
		// widths. For example, 257 draws 2, 5 and 7. Values of 1000 or more draw nothing.
		if (value < 10) {
			TextureAtlas.AtlasRegion region = getAtlasRegion(value + 243);
			batch.draw(region, x, y, 0.0F, 0.0F, region.originalWidth, region.originalHeight, 1.0F, 1.0F, 0.0F);
		} else if (value < 100) {
			TextureAtlas.AtlasRegion region = getAtlasRegion(value / 10 + 243);
			float width = region.originalWidth;
			batch.draw(region, x, y, 0.0F, 0.0F, width, region.originalHeight, 1.0F, 1.0F, 0.0F);
			TextureAtlas.AtlasRegion last = getAtlasRegion(value % 10 + 243);
			batch.draw(last, x + width, y, 0.0F, 0.0F, last.originalWidth, last.originalHeight, 1.0F, 1.0F, 0.0F);
		} else if (value < 1000) {
			TextureAtlas.AtlasRegion region = getAtlasRegion(value / 100 + 243);
			float width = region.originalWidth;
			batch.draw(region, x, y, 0.0F, 0.0F, width, region.originalHeight, 1.0F, 1.0F, 0.0F);
			float middleX = x + width;
			TextureAtlas.AtlasRegion middle = getAtlasRegion(value / 10 % 10 + 243);
			float middleWidth = middle.originalWidth;
			batch.draw(middle, middleX, y, 0.0F, 0.0F, middleWidth, middle.originalHeight, 1.0F, 1.0F, 0.0F);
			TextureAtlas.AtlasRegion last = getAtlasRegion(value % 10 + 243);
			batch.draw(last, middleX + middleWidth, y, 0.0F, 0.0F, last.originalWidth, last.originalHeight, 1.0F, 1.0F, 0.0F);
		}
	}

	private void stopHint() {
		MoveFinder current = tutorialState;
		if (current != null) {
			// Marks the step solved, which lifts the tutorial mask, tap limits and hint block.
			current.setFound(true);
		}
	}

	private void drawTutorialMask(SpriteBatch batch, TouchTarget view, float delta) {
		if (game != null) {
			// Only playable cells outside the current step are darkened.
			if (tutorialState != null && tutorialState.hasPath() && !tutorialState.isFound()) {
				float tile = tileSize(game);
				float left = boardLeft(game);
				float bottom = boardTop(game);
				for (int column = 0; column < view.getRows(); column++) {
					for (int row = 0; row < view.getCols(); row++) {
						if (!tutorialState.isPlaced(column, row)) {
							float x = left + column * tile;
							float y = bottom + row * tile;
							if (view.isPlayable(column, row)) {
								batch.draw(getAtlasRegion(87), x, y, tile, tile);
							}
						}
					}
				}
			}
		}
	}

	private ActorGroup createButtonPanel(boolean landscape, AssetLoader atlas, float length, float buttonSize, float padding) {
		ActorGroup panel = new ActorGroup();
		// Buttons line up down the panel in landscape and across it in portrait. The three
		// boosters step by length plus gap, and the other buttons by button size plus gap. For
		// example, length 155 and size 144 give a gap of 5.5.
		float gap = (length - buttonSize) / 2.0F;
		float doublePadding = padding * 2.0F;
		float innerSize = buttonSize - doublePadding;
		boolean locked = game.getGameData().areBoostersLocked();
		movesButton = DialogBuilder.addCounterButton(panel, atlas, 110, boosterListener(0, locked), gap, gap, padding, innerSize, locked);
		// The first booster sits at the gap corner, so the second starts one full length plus two
		// gaps along the axis.
		float y = length + gap + gap;
		float x;
		if (landscape) {
			x = gap;
		} else {
			x = y;
			y = gap;
		}
		colorHammerButton = DialogBuilder.addCounterButton(panel, atlas, 112, boosterListener(3, locked), x, y, padding, innerSize, locked);
		float step = length + gap;
		if (landscape) {
			y += step;
		} else {
			x += step;
		}
		hammerButton = DialogBuilder.addCounterButton(panel, atlas, 111, boosterListener(1, locked), x, y, padding, innerSize, locked);
		step = length + gap;
		if (landscape) {
			y += step;
		} else {
			x += step;
		}
		hintToggle = DialogBuilder.addTypeIcons(panel, atlas, new int[]{113, 114}, new DragWidget.ClickListener() {
			@Override
			public void onClick(DragWidget widget) {
				GameScreen.this.hintRequested = true;
			}
		}, x, y, padding, innerSize, false);
		step = buttonSize + gap;
		if (landscape) {
			y += step;
		} else {
			x += step;
		}
		ImageActor storeButton = ImageActor.createAnimated(new IconRegion(atlas, 156), x, y, 9, 0.0F, new DragWidget.ClickListener() {
			@Override
			public void onClick(DragWidget widget) {
				GameScreen.this.showInfoDialog(GameScreen.this.getGame(), GameScreen.this);
			}
		});
		float size = doublePadding + innerSize;
		storeButton.setBaseSize(size, size);
		storeButton.setBackground(new DrawableWrap(new ResourceSource(atlas.getAtlasRegion(149))));
		if (locked) {
			storeButton.setColor(Palette.DISABLED);
		}
		panel.addActor(storeButton);
		step = buttonSize + gap;
		if (landscape) {
			y += step;
		} else {
			x += step;
		}
		ImageActor styleButton = DialogBuilder.addTypeIcons(panel, atlas, new int[]{134, 135}, new DragWidget.ClickListener() {
			@Override
			public void onClick(DragWidget widget) {
				GameScreen.this.toggleTileStyle();
			}
		}, x, y, padding + 5.0F, innerSize - 10.0F, false);
		tileStyleToggle = styleButton;
		if (styleButton != null) {
			// The style toggle shows frame 1 when the old tile style is active.
			styleButton.setFrame(!GameSettings.getInstance().isNewGems() ? 1 : 0);
		}
		step = buttonSize + gap;
		if (landscape) {
			y += step;
		} else {
			x += step;
		}
		// The main-axis size is where the next button would start, and the cross axis is the bar
		// length.
		float extent = Math.max(x, y);
		panel.setOriginFlags(9);
		panel.setOrigin(0.0F, 0.0F);
		panel.setBaseWidth(landscape ? length : extent);
		panel.setBaseHeight(!landscape ? length : extent);
		panel.updateBounds();
		return panel;
	}

	private void shuffleBoard(boolean keepPieces, boolean skipInit) {
		// On success the board falls in through init, or settles directly in fast mode. A failed
		// reinit shows the board error.
		if (board.reinitBoard(keepPieces, true)) {
			requestState(skipInit ? 2 : 1);
		} else {
			showNoBoardError();
		}
	}

	private ActorGroup createTextPopup(AssetLoader atlas, float x, float y, String message, int font, Color color, float width,
			float padding, int patch, DragWidget.ClickListener listener, boolean vertical) {
		ActorGroup popup = new ActorGroup();
		popup.setColor(Color.valueOf("ffffffee"));
		float noOffset = 0.0F;
		float buttonWidth;
		float buttonHeight;
		DragWidget button;
		if (listener != null) {
			// The close button is built first so the text can wrap into the width left beside it.
			LabelButton close = LabelButton.create(atlas, getString(78), font, color, 0.0F, 0.0F, 12, 1.0F, 1.0F, 0.0F, null);
			if (patch >= 0) {
				close.setBackground(WidgetFactory.createDrawablePair(new IconSource(atlas.getNinePatch(patch)), null));
			}
			close.setTextOffset(-6.0F);
			close.setMargins(70.0F, 50.0F, 70.0F, 50.0F);
			close.setClickListener(listener);
			buttonWidth = close.getScaledWidth() + 10.0F;
			buttonHeight = close.getScaledHeight();
			button = close;
		} else {
			button = null;
			buttonHeight = 0.0F;
			buttonWidth = 0.0F;
		}
		LabelButton text = LabelButton.create(atlas, "", font, color, padding, padding, 9, 1.0F, 1.0F, 0.0F, null);
		text.setScale(1.0F, 1.0F);
		// In horizontal layout the text width excludes the button. For example, width 1000 and
		// padding 25 with a 200-wide button give 750.
		text.setWrappedText(message, (width - 2.0F * padding - (!vertical ? buttonWidth : noOffset)) / 1.0F, false);
		// Text blocks are at least 150 tall plus padding.
		float textHeight = Math.max(150.0F, text.getScaledHeight() + padding);
		float height = padding + (!vertical ? Math.max(buttonHeight, textHeight) : textHeight);
		popup.addActor(text);
		popup.setOriginFlags(9);
		popup.setOrigin(x, y);
		popup.setBaseWidth(vertical ? width : width - buttonWidth);
		popup.setBaseHeight(height);
		popup.updateBounds();
		if (patch >= 0) {
			popup.setBackground(WidgetFactory.createDrawablePair(new IconSource(atlas.getNinePatch(patch)), null));
		}
		if (listener != null) {
			if (vertical) {
				// Vertical layout hangs the button above the top right. Horizontal layout places
				// it beside the text at the top.
				button.setOrigin(width - 10.0F, height + 20.0F);
			} else {
				button.setOrigin(width, height - buttonHeight);
			}
			popup.addActor(button);
		}
		return popup;
	}

	private void resetPlayerMove() {
		// Clears the from and to cells and the trail so the next state starts without a stale
		// selection.
		playerMove.reset();
	}

	private DialogPanel createMenuDialog() {
		AssetLoader atlas = getResources();
		final DialogPanel menu = DialogFactory.createSpacerDialog(this, 30, 30, true);
		// Enabled so onBack can dock and close it.
		menu.setEnabled(true);
		float menuWidth = menu.getBaseWidth();
		float buttonSize = (int) getButtonSize() - 0;
		String title = getString(33);
		Color textColor = Palette.labelColor;
		float center = menuWidth / 2.0F;
		LabelButton titleLabel = LabelButton.create(atlas, title, 0, textColor, center, 0.0F, 10, 1.0F, 1.0F, 30, null);
		titleLabel.setBackground(WidgetFactory.createDrawablePair(new ResourceSource(atlas.getAtlasRegion(154)), null));
		titleLabel.setMinWidth(500.0F);
		titleLabel.setTextOffset(-6.0F);
		titleLabel.applyAlignment();
		DialogFactory.placeBelow(menu, titleLabel, 0, 0, 30);
		ActorGroup toolbar = new ActorGroup();
		toolbar.setOrigin(center, 0.0F);
		toolbar.setOriginFlags(10);
		toolbar.setMargin(10.0F);
		toolbar.setBackground(WidgetFactory.createDrawablePair(new IconSource(atlas.getNinePatch(2)), null));
		DragWidget musicToggle = ToggleActor.create(atlas, GameSettings.getInstance().isMusic(), 132, 133, 10.0F, 10.0F, 9, 0,
				new DragWidget.ToggleListener() {
					@Override
					public void onToggle(DragWidget widget, boolean on) {
						GameSettings.getInstance().setMusicAndSave(on);
						GameScreen.this.getGame().getHud().setMenuMode(false);
					}
				});
		musicToggle.setBaseSize(buttonSize, buttonSize);
		DialogFactory.placeBeside(toolbar, musicToggle, 20, 0, 0);
		DragWidget soundToggle = ToggleActor.create(atlas, GameSettings.getInstance().isSound(), 130, 131, 10.0F, 10.0F, 9, 0,
				new DragWidget.ToggleListener() {
					@Override
					public void onToggle(DragWidget widget, boolean on) {
						GameSettings.getInstance().setSoundAndSave(on);
						if (on) {
							GameScreen.this.playClickSound();
						}
					}
				});
		soundToggle.setBaseSize(buttonSize, buttonSize);
		DialogFactory.placeBeside(toolbar, soundToggle, 10, 0, 0);
		IconRegion targetsIcon = new IconRegion(atlas, 138);
		DragWidget targetsButton = ImageActor.createAnimated(targetsIcon, 10.0F, 10.0F, 9, 0.0F, new DragWidget.ClickListener() {
			@Override
			public void onClick(DragWidget widget) {
				GameScreen.this.playClickSound();
				menu.applyDock(GameScreen.this.game, true);
				GameScreen.this.showTargets();
			}
		});
		targetsButton.setBaseSize(buttonSize, buttonSize);
		DialogFactory.placeBeside(toolbar, targetsButton, 10, 0, 0);
		DragWidget speedButton = ImageActor.createAnimated(new IconRegion(atlas, 139), 10.0F, 10.0F, 9, 0.0F, new DragWidget.ClickListener() {
			@Override
			public void onClick(DragWidget widget) {
				menu.applyDock(GameScreen.this.game, true);
				GameScreen.this.playClickSound();
				// Sets the global speed to 0.5. updateBoardView divides durations by it, so
				// animations take twice as long.
				Tuning.speed = 0.5F;
			}
		});
		speedButton.setBaseSize(buttonSize, buttonSize);
		DialogFactory.placeBeside(toolbar, speedButton, 10, 0, 0);
		DragWidget helpButton = ImageActor.createAnimated(new IconRegion(atlas, 129), 10.0F, 10.0F, 9, 0.0F, new DragWidget.ClickListener() {
			@Override
			public void onClick(DragWidget widget) {
				menu.applyDock(GameScreen.this.game, true);
				GameScreen.this.playClickSound();
				GameScreen.this.showOkDialog(GameScreen.this.game, null);
			}
		});
		helpButton.setBaseSize(buttonSize, buttonSize);
		DialogFactory.placeBeside(toolbar, helpButton, 10, 10, 0);
		DialogFactory.placeBelow(menu, toolbar, 15, 0, 15);
		float rowX = (menuWidth - toolbar.getScaledWidth()) / 2.0F;
		ActorGroup styleRow = new ActorGroup();
		styleRow.setOrigin(rowX, 0.0F);
		styleRow.setOriginFlags(9);
		DragWidget styleToggle = ToggleActor.create(atlas, GameSettings.getInstance().isNewGems(), 50, 1, 0.0F, 0.0F, 9, 0,
				new DragWidget.ToggleListener() {
					@Override
					public void onToggle(DragWidget widget, boolean on) {
						GameScreen.this.toggleTileStyle();
					}
				});
		styleToggle.setBaseSize(buttonSize, buttonSize);
		DialogFactory.placeBeside(styleRow, styleToggle, 0, 0, 0);
		String styleText = "-" + getString(34);
		float labelY = buttonSize / 2.0F;
		DialogFactory.placeBeside(styleRow, LabelButton.create(atlas, styleText, 1, textColor, buttonSize, labelY, 17, 1.0F, 1.0F, 0.0F, null), 0, 0, 0);
		DialogFactory.placeBelow(menu, styleRow, 15, 0, 15);
		ActorGroup hintRow = new ActorGroup();
		hintRow.setOrigin(rowX, 0.0F);
		hintRow.setOriginFlags(9);
		ToggleActor hintsToggle = ToggleActor.create(atlas, GameSettings.getInstance().isHintSwitch(), 146, 144, 0.0F, 0.0F, 9, 0,
				new DragWidget.ToggleListener() {
					@Override
					public void onToggle(DragWidget widget, boolean on) {
						GameScreen.this.toggleAutoHints();
					}
				});
		hintsToggle.setBaseSize(buttonSize, buttonSize);
		DialogFactory.placeBeside(hintRow, hintsToggle, 0, 0, -20);
		DialogFactory.placeBeside(hintRow, LabelButton.create(atlas, "- " + getString(86), 1, textColor, buttonSize, labelY, 17, 1.0F, 1.0F, 0.0F, null), 0, 0, -50);
		DialogFactory.placeBelow(menu, hintRow, 15, 0, 30);
		ActorGroup actionRow = new ActorGroup();
		actionRow.setOrigin(rowX, 0.0F);
		actionRow.setOriginFlags(9);
		DialogFactory.placeBeside(actionRow, LabelButton.createTextButton(atlas, getString(19), 0.0F, 0.0F, 9, 1.0F, 157, new DragWidget.ClickListener() {
			@Override
			public void onClick(DragWidget widget) {
				GameScreen.this.playClickSound();
				menu.applyDock(GameScreen.this.game, true);
				GameScreen.this.confirmRestart();
			}
		}), 0, 0, 0);
		DragWidget quitButton = ImageActor.createAnimated(new IconRegion(atlas, 127), 0.0F, 0.0F, 9, 0.0F, new DragWidget.ClickListener() {
			@Override
			public void onClick(DragWidget widget) {
				GameScreen.this.playClickSound();
				GameScreen.this.confirmQuit(false);
				menu.applyDock(GameScreen.this.game, true);
			}
		});
		quitButton.setBaseSize(buttonSize, buttonSize);
		DialogFactory.placeBeside(actionRow, quitButton, 135, 0, 0);
		DialogFactory.placeBelow(menu, actionRow, 30, 0, 30);
		GameContext context = this.game;
		// In landscape the menu is moved down when its top would pass the usable height. For
		// example, available 1000 and height 1200 give 1038 - 600 = 438 after the 38 allowance.
		if (context != null && context.isLandscape()) {
			float menuHeight = menu.getBaseHeight();
			float menuTop = menu.getOriginY();
			float halfHeight = menuHeight / 2.0F;
			float available = availableBoardHeight(this.game);
			// Меню не должно выходить за верхний край экрана
			if (menuTop + halfHeight > available) {
				float y;
				if (available > menuHeight) {
					y = available / 2.0F;
				} else {
					available = available + 40.0F - 2.0F;
					y = available > menuHeight ? available / 2.0F : available - halfHeight;
				}
				menu.setOrigin(menu.getOriginX(), y);
			}
		}
		return menu;
	}

	private ActorGroup createMovesBox(AssetLoader atlas, float width, float height, LabelButton label, int background) {
		ActorGroup box = new ActorGroup();
		// The label is centred in the box, which anchors at its lower-left.
		label.setOrigin(width / 2.0F, height / 2.0F);
		box.addActor(label);
		box.setOriginFlags(9);
		box.setOrigin(0.0F, 0.0F);
		box.setBaseWidth(width);
		box.setBaseHeight(height);
		box.updateBounds();
		if (background >= 0) {
			box.setBackground(WidgetFactory.createDrawablePair(new ResourceSource(atlas.getAtlasRegion(background)), null));
		}
		return box;
	}

	private void setHintTimer(double value) {
		// Seconds until updateHint shows the next hint.
		hintTimer = value;
	}

	private void buildHud() {
		AssetLoader atlas = getResources();
		// Rebuilds the whole HUD tree, called after load, a width change, a setting toggle or a
		// layout update.
		rootGroup = new ActorGroup();
		float width = getWidth();
		float height = getHeight();
		float boardHeight = availableBoardHeight(game);
		boolean landscape = game.isLandscape();
		float panel = panelWidth(landscape);
		setLandscape(landscape);
		// Recorded so update can detect the next width change.
		lastWidth = game.getWorldWidth();
		ActorGroup background = new ActorGroup();
		background.setOriginFlags(9);
		background.setOrigin(0.0F, 0.0F);
		background.setBaseWidth(landscape ? panel : width);
		background.setBaseHeight(landscape ? height : panel);
		background.updateBounds();
		DragWidget image;
		if (landscape) {
			image = ImageActor.createFromDrawable(new ResourceSource(atlas.getAtlasRegion(153)), panel / 2.0F, height / 2.0F, 18, 0.0F);
			image.setBaseSize(panel, height);
		} else {
			image = ImageActor.createFromDrawable(new ResourceSource(atlas.getAtlasRegion(152)), 0.0F, 0.0F, 9, 0.0F);
			image.setBaseSize(width, panel);
		}
		background.addActor(image);
		rootGroup.addActor(background);
		DragWidget buttons = createButtonPanel(landscape, atlas, getBottomBarHeight(), getButtonSize(), 20.0F);
		// In landscape the buttons go along the right edge, and in portrait along the top of the
		// usable height.
		buttons.setOrigin(landscape ? width - buttons.getWidth() : 0.0F, landscape ? -7.0F : boardHeight - buttons.getHeight());
		rootGroup.addActor(buttons);
		float boxSize = getButtonSize() + 26.0F;
		float boxOffset = (panel - boxSize) / 2.0F;
		float labelOffset = boxOffset + 10.0F;
		Color textColor = Palette.labelColor;
		(movesLabel = LabelButton.create(atlas, "99", 2, textColor, 0.0F, 0.0F, 18, 1.0F, 1.0F, 0.0F, null)).setTextOffset(20.0F);
		DragWidget movesBox = createMovesBox(atlas, boxSize, boxSize, movesLabel, 151);
		// Tapping the moves box asks to undo only when a snapshot exists.
		movesBox.setClickListener(new DragWidget.ClickListener() {
			@Override
			public void onClick(DragWidget widget) {
				if (GameScreen.this.hasSavedState()) {
					GameScreen.this.confirmUndo(widget);
				}
			}
		});
		float panelLength = (landscape ? 500 : 400) + 40.0F;
		// Badge arrays are allocated once and reused, so the targets panel overwrites entries in
		// place.
		if (stepBadges == null) {
			stepBadges = new CounterBadge[27];
		}
		if (targetBadges == null) {
			targetBadges = new CounterBadge[HexLevel.pieceMasks.length];
		}
		scoreLabel = LabelButton.create(atlas, "0", 1, textColor, 0.0F, 0.0F, 10, 1.0F, 1.0F, 0.0F, null);
		DragWidget targets = createTargetsPanel(atlas, board, 20.0F, panelLength, targetBadges, stepBadges, landscape);
		targets.setOrigin(10.0F, 10.0F);
		rootGroup.addActor(targets);
		float boxX = width - movesBox.getWidth() - 10.0F;
		float boxY = height - movesBox.getHeight() - 10.0F;
		movesBox.setOrigin(landscape ? boxOffset - 10.0F : boxX, landscape ? boxY : boxOffset - 10.0F);
		statusLabel = LabelButton.create(atlas, getUndoText(false), 1, Color.WHITE,
				landscape ? panel / 2.0F - 10.0F : boxX + movesBox.getWidth() / 2.0F, landscape ? boxY + 10.0F : labelOffset,
				10, 1.0F, 1.0F, 0.0F, null);
		setToggleState(false, 0);
		float meterLength;
		if (landscape) {
			// The meter fills the length the moves box, targets panel and score leave, less 60. It
			// runs vertical in landscape.
			meterLength = height - movesBox.getHeight() - targets.getHeight() - scoreLabel.getScaledHeight() - 60.0F;
		} else {
			meterLength = width - movesBox.getWidth() - targets.getWidth() - 60.0F;
		}
		float meterX = targets.getWidth() + 20.0F + 10.0F;
		scoreLabel.setOrigin(landscape ? panel / 2.0F : meterX + meterLength / 2.0F, landscape ? targets.getBaseHeight() + 10.0F : 10.0F);
		(progressMeter = new LevelMeter()).setPadding(5.0F);
		progressMeter.setValue(0.0F);
		progressMeter.setMinWidth(landscape ? 49.0F : meterLength - 4.0F);
		progressMeter.setMinHeight(!landscape ? 49.0F : meterLength);
		progressMeter.setVertical(landscape);
		progressMeter.setBackground(WidgetFactory.createRegionPair(atlas, 1, -1));
		progressMeter.setOriginFlags(9);
		progressMeter.setOrigin(landscape ? (panel - 49.0F) / 2.0F : meterX,
				!landscape ? scoreLabel.getScaledHeight() + 20.0F : targets.getHeight() + scoreLabel.getScaledHeight() + 20.0F + 10.0F);
		progressMeter.setMarkerRegion(new ResourceSource(atlas.getAtlasRegion(155)));
		progressMeter.setRegions(new ResourceSource(atlas.getAtlasRegion(126)), new ResourceSource(atlas.getAtlasRegion(125)));
		progressMeter.setKnobSize(48.0F);
		DrawablePair track = WidgetFactory.createRegionPair(atlas, 0, -1);
		((IconSource) track.getDrawable()).setRegion(atlas.getAtlasRegion(90));
		((IconSource) track.getDrawable()).setVertical(landscape);
		progressMeter.setFillDrawable(new GaugeDrawable(track));
		rootGroup.addActor(progressMeter);
		int menuSize = (int) getButtonSize();
		DragWidget menuButton = ImageActor.createAnimated(new IconRegion(atlas, 128), menuButtonX(), menuButtonY(game), 33, 0.0F,
				new DragWidget.ClickListener() {
					@Override
					public void onClick(DragWidget widget) {
						GameScreen.this.playClickSound();
						GameScreen.this.openMenu();
					}
				});
		float size = menuSize - 0;
		menuButton.setBaseSize(size, size);
		rootGroup.addActor(menuButton);
		rootGroup.addActor(movesBox);
		rootGroup.addActor(scoreLabel);
		rootGroup.addActor(statusLabel);
		// The start flag makes getEffectiveBonus cap negative bonuses.
		startFlag = hasFlag("start");
	}

	private void updateBoardView(TweenManager manager, int newState, float duration, int delayCount) {
		// Replay mode snaps everything with zero duration, and the speed setting divides every
		// duration.
		if (isReplay()) {
			duration = 0.0F;
		}
		duration /= Tuning.speed;
		float tile = tileSize(getGame());
		EffectSlot[] objects = board.getEffectSlots();
		if (objects != null) {
			// The loop stops at the first inactive slot. In the slot-move state, moving slots
			// tween from their cell toward the target cell's offset.
			for (int index = 0; index < objects.length && objects[index].isActive(); index++) {
				if (state == 13) {
					if (objects[index].isMoving()) {
						objects[index].setPosition(0.0F, 0.0F);
						Tween.to(objects[index], 1, duration)
								.target(-(objects[index].getColumn() - objects[index].getTargetColumn()) * tile,
										-(objects[index].getRow() - objects[index].getTargetRow()) * tile)
								.ease(TweenEquations.easeNone).start(manager);
					}
				} else {
					objects[index].setPosition(0.0F, 0.0F);
				}
			}
		}
		for (int column = 0; column < board.getRows(); column++) {
			for (int row = 0; row < board.getCols(); row++) {
				float x = column * tile + 0.0F;
				float y = row * tile + 0.0F;
				Cell piece = board.getCell(column, row);
				// Every cell is first reset to its grid position, frame, size, alpha, rotation and
				// scale, and its tweens killed, so the tweens below start clean.
				piece.setPosition(x, y);
				piece.setFrame(0);
				piece.setWidth(tile);
				piece.setHeight(tile);
				piece.getColor().a = 1.0F;
				piece.setRotation(0.0F);
				piece.setScale(1.0F, 1.0F);
				manager.killTarget(piece);
				// Init and falling pieces in state 7 follow their paths. The swap states tween
				// only the two swapped cells.
				if (newState != 1 && (newState != 7 || !piece.isFalling())) {
					if (state == 4) {
						Coord from = playerMove.from;
						Tween animation;
						Coord target;
						if (column == from.row && row == from.col) {
							animation = Tween.to(piece, 1, duration);
							target = playerMove.to;
						} else {
							Coord to = playerMove.to;
							if (column != to.row || row != to.col) {
								continue;
							}
							animation = Tween.to(piece, 1, duration);
							target = playerMove.from;
						}
						animation.target(target.row * tile + 0.0F, target.col * tile + 0.0F).ease(TweenEquations.easeOutQuad).start(manager);
					} else if (state == 5) {
						// Неудачный обмен: фигуры меняются местами и возвращаются обратно
						Coord from = playerMove.from;
						if (column == from.row && row == from.col) {
							Timeline sequence = Timeline.createSequence();
							float half = duration / 2.0F;
							Tween there = Tween.to(piece, 1, half);
							Coord to = playerMove.to;
							Timeline chain = sequence.push(there.target(to.row * tile + 0.0F, to.col * tile + 0.0F).ease(TweenEquations.easeInQuad))
									.push(Tween.set(piece, 6).target(1.0F));
							Tween back = Tween.to(piece, 1, half).target(x, y);
							chain.push(back.ease(TweenEquations.easeOutQuad)).start(manager);
						} else {
							Coord to = playerMove.to;
							if (column == to.row && row == to.col) {
								Timeline sequence = Timeline.createSequence().push(Tween.set(piece, 6).target(1.0F));
								float half = duration / 2.0F;
								Tween there = Tween.to(piece, 1, half);
								Coord origin = playerMove.from;
								Timeline chain = sequence.push(there.target(origin.row * tile + 0.0F, origin.col * tile + 0.0F).ease(TweenEquations.easeInQuad))
										.push(Tween.set(piece, 6).target(0.0F));
								Tween back = Tween.to(piece, 1, half).target(x, y);
								chain.push(back.ease(TweenEquations.easeOutQuad)).start(manager);
							}
						}
					}
				} else {
					Array path = piece.getPath();
					if (path != null && path.size > 1) {
						Timeline sequence = Timeline.createSequence();
						BaseTween animation;
						// A straight column path is one tween over all steps. For example, a
						// four-cell path at 0.4 s runs 1.2 s.
						if (Cell.isColumnPath(path)) {
							piece.setPosition(((Coord) path.get(0)).row * tile + 0.0F, ((Coord) path.get(0)).col * tile + 0.0F);
							Timeline chain = sequence.push(Tween.set(piece, 1)
									.target(((Coord) path.get(0)).row * tile + 0.0F, ((Coord) path.get(0)).col * tile + 0.0F)
									.ease(TweenEquations.easeNone));
							if (piece.getDelay() > 0) {
								chain = chain.delay(piece.getDelay() * duration);
							}
							animation = chain.push(Tween.to(piece, 1, (path.size - 1) * duration)
									.target(((Coord) path.get(0)).row * tile + 0.0F, ((Coord) path.get(path.size - 1)).col * tile + 0.0F)
									.ease(TweenEquations.easeOutQuad));
						} else {
							// Other paths tween one cell per duration, and the piece's delay is
							// scaled by the duration.
							for (int step = 0; step < path.size; step++) {
								if (step == 0) {
									piece.setPosition(((Coord) path.get(step)).row * tile + 0.0F, ((Coord) path.get(step)).col * tile + 0.0F);
									sequence = sequence.push(Tween.set(piece, 1)
											.target(((Coord) path.get(step)).row * tile + 0.0F, ((Coord) path.get(step)).col * tile + 0.0F)
											.ease(TweenEquations.easeNone));
									if (piece.getDelay() > 0) {
										sequence = sequence.delay(piece.getDelay() * duration);
									}
								} else {
									sequence = sequence.push(Tween.to(piece, 1, duration)
											.target(((Coord) path.get(step)).row * tile + 0.0F, ((Coord) path.get(step)).col * tile + 0.0F)
											.ease(TweenEquations.easeNone));
								}
							}
							animation = sequence;
						}
						animation.start(manager);
					} else {
						GameUtils.log("!!!!!!!!!!!!!!!!!!!!!!!!");
					}
				}
				// Overlay tiles are queued for cells in the effects state that have no piece
				// region, a special, or a bonus tile, and in the slot-move state for flagged
				// cells.
				if (state == 6 && (getPieceRegion(game.getAssets(), piece.getType(), piece.getKind(), true) == null
						|| piece.isSpecial() || effects.getOverlayLayer().findBonusTile(column, row) != null)
						|| state == 13 && effects.getOverlayLayer().findAnyFlagTile(column, row) != null) {
					if (state == 13) {
						GameUtils.log("MOVE ANIM");
					}
					TileBoard queue = effects.getOverlayLayer();
					if (queue != null) {
						queue.resetMatrix();
						queue.drawTileAt(manager, board, this, column, row, x, y, tile, duration, delayCount);
					}
				}
			}
		}
	}

	private void undoMove() {
		if (hasSavedState()) {
			// Restores the snapshot and then clears it, so only the last move can be undone.
			ByteArrayInputStream bytes = new ByteArrayInputStream(stateStream.getBuffer());
			DataInputStream input = new DataInputStream(bytes);
			try {
				board.load(input);
				clearSavedState();
				refreshHud(true);
				input.close();
			} catch (IOException e) {
				// Ошибка чтения сохранённого хода игнорируется
			}
			// Waiting resumes even when reading fails, with skipSame off so state 2 re-enters and
			// refreshes its hints.
			setToggleState(false, 0);
			hintRequested = false;
			setState(2, false, false);
		}
	}

	public static void drawPiece(SpriteBatch batch, TextureAtlas.AtlasRegion region, float x, float y, float scaleX, float scaleY,
			Color color, float rotation, GameContext app, boolean altTiles) {
		int inset;
		// Static form of the piece drawing in drawBoard, with the same inset per tile style.
		if (altTiles) {
			inset = 6;
		} else {
			inset = 4;
		}
		float offset = inset;
		float drawX = x + offset;
		float drawY = y + offset;
		float tile = tileSize(app);
		float border = inset * 2;
		drawRegion(batch, region, drawX, drawY, tile - border, tileSize(app) - border, scaleX, scaleY, color, rotation);
	}

	private void setToggleState(boolean selected, int value) {
		// The value argument is ignored. Only the hint toggle's frame changes.
		ImageActor toggle = hintToggle;
		if (toggle != null) {
			toggle.setFrame(selected ? 1 : 0);
		}
	}

	private void setBoosterMode(boolean active, boolean unused) {
	}

	private void showStatusPopup(int messageId) {
		// A negative id hides the popup. The id is kept so updateScreen can rebuild it.
		statusPopup = null;
		statusMessageId = messageId;
		if (messageId >= 0) {
			boolean landscape = game.isLandscape();
			float width;
			if (landscape) {
				width = Math.min(boardLeft(game) - 40.0F, 600.0F);
			} else {
				width = 1000.0F;
			}
			ActorGroup popup = createTextPopup(getResources(), 0.0F, 0.0F, getString(messageId), 1, Palette.labelColor, width, 25.0F, 2, null, landscape);
			statusPopup = popup;
			if (landscape) {
				// Placed like the tutorial popup but without its minimum-10 clamp.
				popup.setOrigin(boardLeft(game) - 20 - statusPopup.getScaledWidth(), (getHeight() - statusPopup.getScaledHeight()) / 2.0F);
			} else {
				popup.setOrigin(boardCenterX() - width / 2.0F, boardTop(game) - 20 - statusPopup.getScaledHeight());
			}
		}
	}

	public static TextureAtlas.AtlasRegion getPieceRegion(AssetLoader atlas, int type, int kind, boolean altTiles) {
		int index = getPieceRegionIndex(type, kind, altTiles);
		return index >= 0 ? atlas.getAtlasRegion(index) : null;
	}

	public static int getPieceRegionIndex(int type, int kind, boolean altTiles) {
		int index;
		// Types 1..8 map to regions, others to none. Kinds 1 and 2 use offset ranges, kinds 5 and
		// 6 fixed regions, and other kinds the base index. For example, type 3 in the alternative
		// style gives 51, and kind 1 in the old style gives 14.
		if (type > 0 && type < 9) {
			// Only types up to 6 have alternative-style base regions. Types 7 and 8 keep the old
			// ones.
			index = altTiles && type <= 6 ? type - 1 + 49 : type - 1 + 0;
			if (kind != 0) {
				int base;
				if (kind == 1) {
					base = altTiles ? type + 55 : type + 12;
				} else if (kind == 2) {
					base = altTiles ? type + 61 : type + 18;
				} else if (kind == 5) {
					return altTiles ? 67 : 28;
				} else if (kind == 6) {
					return altTiles ? 68 : 29;
				} else {
					return index;
				}
				index = base - 1;
			}
		} else {
			index = -1;
		}
		return index;
	}

	private void saveGameState() {
		if (stateStream == null) {
			stateStream = new ResettableStream();
		}
		// The stream is cleared before writing so it holds only this move's snapshot.
		DataOutputStream output = new DataOutputStream(stateStream);
		try {
			clearSavedState();
			board.save(output);
			output.close();
		} catch (IOException e) {
			// Ход без сохранения для отмены
		}
	}

	@Override
	public boolean isReady() {
		return false;
	}

	public void setRestored(boolean value) {
		restored = value;
		GameUtils.log("setRestored=" + value);
	}

	public int getDebugValue() {
		// The picker's score feeds Stage.toRank and Stage.toKind. A nonzero value turns taps into
		// cell edits and draws a preview square.
		return picker.getScore();
	}

	public void showAds() {
		GameUtils.log("ADS SHOW");
		// The banner scale is the share of the longer side left after two panel widths. For
		// example, 1920 gives (1920 - 536) / 1920 ≈ 0.72. -1 is passed when no game is set.
		if (game.getPlatform() != null && !GameBonuses.getInstance().isAdsRemoved()) {
			updateStatusFlags();
			float scale;
			if (getGame() != null) {
				float panel = panelWidth(true);
				float max = Math.max(getGame().getWorldHeight(), getGame().getWorldWidth());
				if (max > 0.0F) {
					scale = (max - panel * 2.0F) / max;
				} else {
					scale = -1.0F;
				}
			} else {
				scale = -1.0F;
			}
			game.getPlatform().showBanner(2, scale);
		}
	}

	public void confirmUndo(final DragWidget source) {
		// Counts a use of hint 10, the same id getUndoText checks before offering undo.
		GameSettings.getInstance().updateHintCount(10);
		showDialog(DialogFactory.createOptionDialog(this, 137, 200, 1, 102, 22, new DragWidget.ClickListener() {
			@Override
			public void onClick(DragWidget widget) {
				DragWidget owner = source;
				if (owner != null) {
					GameScreen.this.closeDialog(owner);
				}
				GameScreen.this.closeDialog(widget);
				GameScreen.this.undoMove();
			}
		}, 157, -1, null, -1, true, -1), true);
	}

	@Override
	public void disposeDialogs() {
		super.disposeDialogs();
		GameUtils.log("GS.unload");
		Board current = board;
		if (current != null) {
		}
		BoardRenderer slots = effects;
		if (slots != null) {
			slots.dispose();
		}
		// Fields are nulled after disposal so drawing and events skip them until runStep builds
		// new ones.
		effects = null;
		AnimationSlots animator = slotAnimations;
		if (animator != null) {
			animator.dispose();
		}
		slotAnimations = null;
		ParticleSystem particles = overlayEffects;
		if (particles != null) {
			particles.dispose();
		}
		overlayEffects = null;
	}

	public TileAnimation getAnimation(int id) {
		AnimationSlots animator = slotAnimations;
		if (animator != null) {
			return animator.getSlot(id);
		}
		return null;
	}

	public int getLevelScoreBase() {
		Level level = game.getGameData().getCurrentLevel();
		if (level != null) {
			// Each level adds a base of (index + 1) × 10000 to the shown and recorded score. For
			// example, index 4 gives 50000.
			return (level.index + 1) * 10000;
		}
		return 0;
	}

	public int getLevelBonus() {
		return levelBonus;
	}

	public int getEffectiveBonus() {
		// With the start flag, a negative bonus is pushed down to at most -5 below level 10, -4
		// below 20 and -3 below 500. For example, index 12 with -2 gives -4.
		if (startFlag) {
			Level level = getGame().getGameData().getCurrentLevel();
			if (level != null && level.isValid()) {
				int number = level.index;
				int bonus = levelBonus;
				if (bonus < 0) {
					if (number < 10) {
						return Math.min(bonus, -5);
					}
					if (number < 20) {
						return Math.min(bonus, -4);
					}
					if (number < 500) {
						return Math.min(bonus, -3);
					}
				}
			}
		}
		return levelBonus;
	}

	protected void logLevelEvent(int event) {
		// Reports the event with the level's saved record. Events are 1 for a win, 2 for a loss
		// and 6 for leaving a loss toward the next level.
		if (game.getPlatform().getActionListener() != null) {
			Level level = game.getGameData().getCurrentLevel();
			if (level != null) {
				LevelProgress record = GameProgress.getInstance().getLevel(LevelIds.idOf(level));
				game.getPlatform().getActionListener().onSelect(levelName, event, record);
			}
		}
	}

	public boolean isReplay() {
		return replay;
	}

	public boolean isRestored() {
		return restored;
	}

	public boolean tryNextLevel() {
		if (!game.getGameData().hasPendingLevel()) {
			return false;
		}
		// The next level's name is read before advanceLevel, then the HUD is rebuilt for the new
		// board's targets, and the level restarts into init.
		loadLevel(effects.getOverlayLayer(), true);
		game.getGameData().advanceLevel();
		saveLevel(game.getGameData().getCurrentLevel());
		buildHud();
		restartLevel(false);
		showTargets();
		requestState(1);
		return true;
	}

	@Override
	public void save(DataOutputStream stream) throws IOException {
		// The layout is a leading int, state, board, hint timer, replay flag, level index (or -1)
		// and score. load reads them in the same order.
		stream.writeInt(0);
		int savedState = state;
		// Select and hammer mode are saved as waiting, since they hold a touch or a mode that does
		// not carry over.
		if (savedState == 3 || savedState == 10) {
			savedState = 2;
		}
		GameUtils.log("GS storeState=" + savedState);
		stream.writeInt(savedState);
		board.save(stream);
		stream.writeDouble(hintTimer);
		stream.writeBoolean(isReplay());
		Level level = game.getGameData().getCurrentLevel();
		stream.writeInt(level == null ? -1 : level.index);
		stream.writeInt(score);
	}

	public void onBeforeRestore() {
	}

	@Override
	public void onTileEvent(int type, int column, int row, int delay) {
		if (overlayEffects != null) {
			GameContext context = game;
			if (context != null) {
				// Emits at the cell centre, delayed 0.05 s per step.
				float tile = tileSize(context);
				ParticleSystem particles = overlayEffects;
				float x = boardLeft(game) + column * tile;
				float half = 0.5F * tile;
				particles.emit(x + half, boardTop(game) + row * tile + half, type, delay * 0.05F);
			}
		}
	}

	public void onBonusTriggered(int column, int row, int type) {
		if (overlayEffects != null) {
			GameContext context = game;
			if (context != null) {
				float tile = tileSize(context);
				ParticleSystem particles = overlayEffects;
				float x = boardLeft(game) + column * tile;
				float half = tile / 2.0F;
				particles.emit(x + half, boardTop(game) + row * tile + half, type, 0.0F);
			}
		}
	}

	@Override
	public void load(DataInputStream stream) throws IOException {
		onBeforeRestore();
		stream.readInt();
		// The saved state goes to pendingState, which state 1 resumes after the intro fall.
		pendingState = stream.readInt();
		GameUtils.log("GS restoreState=" + pendingState);
		board.load(stream);
		hintTimer = stream.readDouble();
		setReplay(stream.readBoolean());
		int levelNumber = stream.readInt();
		Level level = new Level(levelNumber);
		// An invalid saved index leaves no current level.
		Level current = !level.isValid() ? null : level;
		game.getGameData().setCurrentLevel(current);
		levelName = game.getGameData().getLevelName();
		GameUtils.log("StateGame.restore levelName=" + levelName);
		score = stream.readInt();
		setRestored(true);
		// A game saved with no moves left counts as finished, so a later loss skips the loss
		// event.
		finished = board.getStats().getMovesLeft() <= 0;
	}

	public DialogPanel createQuitDialog(UnitStats stats, String message, final boolean restart) {
		DragWidget.ClickListener confirm = new DragWidget.ClickListener() {
			@Override
			public void onClick(DragWidget widget) {
				GameScreen.this.closeDialog(widget);
				// Restart records a loss flagged by the game-over state and resets the level.
				// Quitting ends as a loss and goes to the map.
				if (restart) {
					boolean won = GameScreen.this.board.getStats() != null ? GameScreen.this.board.getStats().isGameOver() : false;
					GameScreen.this.getGame().getGameData().recordLoss(GameScreen.this.getGame().getGameData().getCurrentLevel(), won);
					GameScreen.this.restartLevel(false);
				} else {
					GameScreen.this.endLevel(false, true, true);
				}
			}
		};
		return DialogFactory.createFullDialog(getResources(), this, true, getNextLevelLabel(game), false, -1, message, null, getString(24), confirm, 158,
				getString(23), closeListener, 157, null, null, -1, 2, 0, null, true, null, null, null, -1);
	}

	public void onSwapStarted() {
	}

	public DialogPanel createLossDialog(UnitStats stats, boolean report, int coins) {
		Level level = getGame().getGameData().getCurrentLevel();
		LevelProgress record = GameProgress.getInstance().getLevel(LevelIds.idOf(level));
		// The saved bonus counts only after at least one attempt.
		int recordBonus = record != null && record.getAttempts() > 0 ? record.getBonus() : 0;
		Stats progressStats = new Stats();
		GameProgress.getInstance().visitLevels(progressStats);
		boolean unusual = GameBonuses.getInstance().getRating() < 1.0F || GameBonuses.getInstance().getRating() > 100000.0F;
		pendingBonus = 0;
		// A reward bonus is computed only when the rating is below 1 or above 100000 and the
		// platform has a loaded reward and a connection.
		if (unusual && game.getPlatform() != null && game.getPlatform().isRewardLoaded() && game.getPlatform().isConnected()) {
			RewardCalculator calculator = new RewardCalculator();
			calculator.setHistory(GameProgress.getInstance().getMaxUnlocked());
			pendingBonus = calculator.compute(recordBonus);
		}
		game.setPaused(false);
		if (report && game.getPlatform().getActionListener() != null) {
			game.getPlatform().getActionListener().onAction(false, false, levelName, board.getBonusCount(), board.getEffectCount(),
					board.getStats().getScore().getScore(), board, getLevelBonus());
		}
		DragWidget.ClickListener retryListener = new DragWidget.ClickListener() {
			@Override
			public void onClick(DragWidget widget) {
				GameScreen.this.closeDialog(widget);
				GameScreen.this.restartLevel(false);
				GameScreen.this.getGame().getHud().setMenuMode(false);
			}
		};
		DragWidget.ClickListener nextListener = new DragWidget.ClickListener() {
			@Override
			public void onClick(DragWidget widget) {
				GameScreen.this.closeDialog(widget);
				GameScreen.this.playNextLevel();
			}
		};
		AssetLoader atlas = game.getAssets();
		Label coinsLabel;
		if (coins > 0) {
			String coinsText = formatString(79, "+" + Integer.toString(coins));
			coinsLabel = new Label(atlas, coinsText, 136, 72.0F, -10.0F, 20.0F);
		} else {
			coinsLabel = null;
		}
		String headline = formatString(80, "");
		if (headline != null) {
			int indexOf = headline.indexOf(":");
			// The headline keeps the text before the first colon and adds an exclamation mark. For
			// example, "Try again: x" becomes "Try again!".
			if (indexOf > 0) {
				headline = headline.substring(0, indexOf) + "!";
			}
		}
		final int bonus = pendingBonus;
		String firstText;
		DragWidget.ClickListener firstListener;
		AssetLoader dialogAtlas;
		String title;
		String message;
		String secondText;
		int secondStyle;
		String thirdText;
		int thirdStyle;
		int extraIcon;
		// With a bonus the buttons are: take the bonus and restart, retry, and next. Without it
		// the buttons are retry and next, so the listener variables are swapped below.
		if (bonus > 0) {
			firstText = formatString(113, Integer.toString(pendingBonus)) + " ";
			firstListener = new DragWidget.ClickListener() {
				@Override
				public void onClick(DragWidget widget) {
					GameScreen.this.closeDialog(widget);
					GameScreen.this.restartLevel(false);
					GameScreen.this.getGame().getHud().setMenuMode(false);
					GameScreen.this.showBonusGranted(bonus);
				}
			};
			dialogAtlas = getResources();
			title = getNextLevelLabel(game);
			message = getString(51);
			secondText = getString(19);
			secondStyle = 157;
			thirdText = getString(20);
			thirdStyle = 158;
			extraIcon = 170;
		} else {
			DragWidget.ClickListener next = nextListener;
			dialogAtlas = getResources();
			title = getNextLevelLabel(game);
			message = getString(51);
			firstText = getString(19);
			secondText = getString(20);
			secondStyle = 158;
			thirdText = null;
			nextListener = null;
			thirdStyle = -1;
			extraIcon = -1;
			firstListener = retryListener;
			retryListener = next;
		}
		return DialogFactory.createFullDialog(dialogAtlas, this, false, title, false, -1, message, headline, firstText, firstListener, 157,
				secondText, retryListener, secondStyle, thirdText, nextListener, thirdStyle, 2, 0, null, false, null, coinsLabel, null, extraIcon);
	}

	public void clearSavedState() {
		ResettableStream stream = stateStream;
		// Emptying the stream makes hasSavedState false and removes the undo option.
		if (stream != null) {
			stream.reset();
		}
	}

	@Override
	public void pause() {
		super.pause();
		GameUtils.log("ADS HIDE");
		// Hides the banner on pause. resume shows it again through showAds.
		if (game.getPlatform() != null) {
			game.getPlatform().hideBanner();
		}
	}

	@Override
	public void onChanged(boolean success) {
		// A successful change plays sound 21 and recounts the HUD. A failure reloads the data
		// before showing this screen again.
		if (success) {
			game.getHud().playSound(21);
			refreshHud(true);
		} else {
			ensureDataThenShow(getGame(), getScreenState());
		}
	}

	@Override
	protected void updateScreen() {
		// After a layout change the HUD and popups are rebuilt and pieces snapped to their cells.
		if (isLoaded()) {
			buildHud();
			if (tutorialPopup != null) {
				showTutorialPopup();
			}
			showStatusPopup(statusMessageId);
			updateBoardView(game.getTweenManager(), state, 0.0F, 0);
		}
	}

	@Override
	public void onResult(int button, boolean pressed) {
		super.onResult(button, pressed);
	}

	public boolean restartLevel(boolean keepBoard) {
		// keepBoard skips the reset, so a restored board survives the loading step.
		noMoreMoves = false;
		updateStatusFlags();
		if (!keepBoard) {
			// Clearing lastEarnCoins makes the next result eligible for coins again.
			GameProgress.getInstance().setLastEarnCoins(-1, true);
			Board.resetIds();
			board.resetCounters();
			board.getStats().reset();
			// A board that cannot be rebuilt shows the error and reports failure.
			if (!board.restartIfPossible(keepBoard)) {
				showNoBoardError();
				return false;
			}
			refreshHud(true);
			loadLevelBonus();
		}
		setToggleState(false, 0);
		clearSavedState();
		return true;
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
	}

	@Override
	public void resume() {
		super.resume();
		showAds();
	}

	@Override
	protected void onBack() {
		// Back opens the quit prompt with the extra text when no dialog is open, and closes an
		// enabled dialog.
		DialogPanel dialog = getOpenDialog();
		if (dialog == null) {
			confirmQuit(true);
		} else if (dialog.isEnabled()) {
			dialog.applyDock(getGame(), true);
		}
	}

	@Override
	public void runStep(int step) {
		super.runStep(step);
		// Loading runs in numbered steps. Step 0 builds the renderer and loads the level, the
		// middle steps load atlases, sounds and regions, and step 10 builds particles, animation
		// slots and the HUD.
		switch (step) {
		case 0:
			statusMessageId = -1;
			statusPopup = null;
			tutorialPopup = null;
			tutorialState = null;
			requestState(0);
			(effects = new BoardRenderer()).setTileLayer(new IconActor());
			effects.setScoreLayer(new ScoreLabelActor(getFont(0), 1.6F));
			effects.setOverlayLayer(new TileBoard(game, 8, 8));
			loadLevel(effects.getOverlayLayer(), false);
			break;
		case 1:
			loadAtlas(0);
			loadAtlas(6);
			break;
		case 2:
			loadAtlas(1);
			// Font 2 (numbers64) is the moves counter's font; nothing else loads it.
			loadFont(2);
			break;
		case 4:
			loadAtlas(2);
			break;
		case 5:
			loadAtlas(3);
			break;
		case 6:
			loadAtlas(4);
			break;
		case 7:
			loadSounds(0, 5);
			break;
		case 9:
			loadRegions(0, 82, 0);
			loadRegions(199, 253, 6);
			loadRegions(82, 90, 1);
			loadRegions(90, 157, 3);
			loadRegions(157, 165, 4);
			break;
		case 10:
			overlayEffects = new ParticleSystem(game.getAssets().getAtlas(2));
			// A restored session keeps its board, and the restored flag is cleared only after the
			// HUD is built.
			restartLevel(isRestored());
			(slotAnimations = new AnimationSlots()).setSlot(1, new TileAnimation(0.1F, 4, 35));
			slotAnimations.setSlot(0, new TileAnimation(new int[]{0, 1, 4, 1, 2, 4, 2, 3, 4, 3, 0},
					new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F}, 30));
			slotAnimations.setSlot(8, new TileAnimation(0.1F, 4, 219));
			slotAnimations.setSlot(7, new TileAnimation(new int[]{0, 1, 4, 1, 2, 4, 2, 3, 4, 3, 0},
					new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F}, 214));
			slotAnimations.setSlot(10, new TileAnimation(0.1F, 4, 228));
			slotAnimations.setSlot(9, new TileAnimation(new int[]{0, 1, 4, 1, 2, 4, 2, 3, 4, 3, 0},
					new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F}, 223));
			slotAnimations.setSlot(13, new TileAnimation(0.1F, 4, 237));
			slotAnimations.setSlot(12, new TileAnimation(new int[]{0, 1, 4, 1, 2, 4, 2, 3, 4, 3, 0},
					new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F}, 232));
			slotAnimations.setSlot(5, new TileAnimation(0.1F, 4, 42));
			slotAnimations.setSlot(4, new TileAnimation(new int[]{0, 1, 2, 1, 0, 2, 0},
					new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F}, 39));
			slotAnimations.setSlot(3, new TileAnimation(0.1F, 2, 10));
			slotAnimations.setSlot(2, new TileAnimation(new int[]{0, 1, 3, 1, 2, 3, 2, 0},
					new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F}, 6));
			slotAnimations.setSlot(6, new TileAnimation(new int[]{0, 2, 0, 2, 0}, new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F}, 199));
			slotAnimations.setSlot(11, new TileAnimation(new int[]{0, 2, 0, 2, 0}, new float[]{1.0F, 1.2F, 1.0F, 1.2F, 1.0F}, 203));
			buildHud();
			setLoaded(true);
			setRestored(false);
			loadLevelBonus();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFlagCollected(int type, int x, int y) {
		// Objects of this type show text 15 plus "+5" floating at the given point.
		if (type == 536870912) {
			if (effects != null && effects.getScoreLayer() != null) {
				effects.getScoreLayer().showScore(game.getTweenManager(), getString(15) + " +5", x, y, Color.WHITE, tileSize(game));
			}
		}
	}

	public void setReplay(boolean value) {
	}

	@Override
	public void renderScreen(float delta) {
		if (skipUpdates) {
			return;
		}
		// State runs before drawing, so each frame draws the state update just produced.
		update(delta);
		GameContext context = game;
		if (context != null) {
			SpriteBatch batch = context.getBatch();
			AssetLoader atlas = game.getAssets();
			// Nothing is drawn before the level starts.
			if (state == 0) {
				return;
			}
			drawBoard(batch, board, delta, null);
			DragWidget root = rootGroup;
			if (root != null) {
				root.renderWidget(game.getCamera(), batch, delta, null, 0.0F, 0.0F);
			}
			BoardRenderer slots = effects;
			if (slots != null) {
				// Renderer layer 2 is drawn over the HUD.
				slots.render(atlas, batch, boardLeft(game), boardTop(game), delta, 2);
			}
			float tile = tileSize(game);
			int debugKind = Stage.toRank(getDebugValue());
			int debugType = Stage.toKind(getDebugValue());
			if (debugKind != 0 || debugType != 0) {
				drawSquare(batch, getPieceRegion(atlas, debugType, debugKind, true), 10.0F, 790.0F, tile, null);
			}
			batch.setColor(Color.WHITE);
			if (tutorialPopup != null) {
				if (tutorialState != null && tutorialState.hasPath()) {
					tutorialPopup.renderWidget(game.getCamera(), batch, delta, null, 0.0F, 0.0F);
				}
			}
			MoveFinder current = tutorialState;
			if (current != null && state == 2) {
				Array moves = current.getMoves();
				if (moves != null && moves.size > 0) {
					int index = tutorialState.getIndex();
					Tile move = (Tile) moves.get(index >= moves.size ? 0 : index);
					if (move != null && move.from != null && move.to != null) {
						float left = boardLeft(game);
						float bottom = boardTop(game);
						// Every 1.2 s pulse advances the tutorial to its next arrow move.
						if (hintPulse == null) {
							hintPulse = new PulseTimer(1.2F);
						}
						if (hintPulse.update(delta)) {
							tutorialState.nextIndex();
						}
						float phase = hintPulse.getPhase();
						Coord to = move.to;
						int toX = to.row;
						Coord from = move.from;
						int fromX = from.row;
						int toY = to.col;
						int fromY = from.col;
						// Стрелка подсказки движется от клетки к клетке
						drawSquare(batch, atlas.getAtlasRegion(69), (toX - fromX) * phase * tile + fromX * tile + left,
								bottom + ((toY - fromY) * phase * tile + fromY * tile) + tile / 2.0F, tile, null);
					}
				}
			}
			DragWidget popup = statusPopup;
			if (popup != null) {
				popup.renderWidget(game.getCamera(), batch, delta, null, 0.0F, 0.0F);
			}
			offerPendingBonus();
			super.drawDialogs(batch, delta, 0.0F, 0.0F);
		}
	}

	public boolean hasSavedState() {
		ResettableStream stream = stateStream;
		// Undo exists only while the snapshot stream holds bytes.
		return stream != null && stream.getCount() > 0;
	}

	public void pickHighlight() {
		// The highlight is cleared first, then a random active object is picked. A counter cell or
		// crate cell may then override it, and bonus pieces are used only when nothing else
		// exists.
		slotAnimations.setGrid(-1, -1);
		EffectSlot[] objects = board.getEffectSlots();
		int objectCount;
		if (objects != null) {
			objectCount = 0;
			for (int index = 0; index < objects.length; index++) {
				if (objects[index].isActive()) {
					objectCount++;
				}
			}
			if (objectCount > 0) {
				objectCount--;
				int pick = slotAnimations.randomInt(0, objectCount);
				objectCount = 0;
				for (int index = 0; index < objects.length; index++) {
					if (objects[index].isActive()) {
						if (pick == objectCount) {
							slotAnimations.setGrid(objects[index].getColumn(), objects[index].getRow());
							slotAnimations.setSlotTimeRange(0, 13, 0.0F);
							break;
						}
						objectCount++;
					}
				}
			}
		} else {
			objectCount = 0;
		}
		HexLevel level = board.getState();
		int counterCount;
		if (level != null && level.getHasFrogs()) {
			int columns = board.getRows();
			int rows = board.getCols();
			counterCount = 0;
			for (int column = 0; column < columns; column++) {
				for (int row = 0; row < rows; row++) {
					if (board.getCellCountAt(column, row) > 0) {
						counterCount++;
					}
				}
			}
			// A counter replaces the object pick when there are no objects, or on a 50% roll.
			if (counterCount > 0 && (objectCount == 0 || slotAnimations.randomInt(0, 100) < 50)) {
				counterCount--;
				int pick = slotAnimations.randomInt(0, counterCount);
				counterCount = 0;
				boolean found = false;
				for (int column = 0; column < columns; column++) {
					for (int row = 0; row < rows; row++) {
						if (board.getCellCountAt(column, row) > 0) {
							if (counterCount == pick) {
								slotAnimations.setGrid(column, row);
								slotAnimations.setSlotTimeRange(0, 13, 0.0F);
								found = true;
								break;
							}
							counterCount++;
						}
					}
					if (found) {
						break;
					}
				}
			}
		} else {
			counterCount = 0;
		}
		int crateCount;
		if (level != null && level.getHasSheep()) {
			int columns = board.getRows();
			int rows = board.getCols();
			crateCount = 0;
			for (int column = 0; column < columns; column++) {
				for (int row = 0; row < rows; row++) {
					if (board.getSheepCount(column, row) > 0) {
						crateCount++;
					}
				}
			}
			if (crateCount > 0 && (objectCount == 0 || slotAnimations.randomInt(0, 50) < 100)) {
				crateCount--;
				int pick = slotAnimations.randomInt(0, crateCount);
				boolean found = false;
				crateCount = 0;
				for (int column = 0; column < columns; column++) {
					for (int row = 0; row < rows; row++) {
						if (board.getSheepCount(column, row) > 0) {
							if (crateCount == pick) {
								slotAnimations.setGrid(column, row);
								slotAnimations.setSlotTimeRange(0, 13, 0.0F);
								found = true;
								break;
							}
							crateCount++;
						}
					}
					if (found) {
						break;
					}
				}
			}
		} else {
			crateCount = 0;
		}
		if (objectCount == 0 && counterCount == 0 && crateCount == 0 && board != null && level != null && level.getHasBonus()) {
			int columns = board.getRows();
			int rows = board.getCols();
			int shinyCount = 0;
			for (int column = 0; column < columns; column++) {
				for (int row = 0; row < rows; row++) {
					Cell piece = board.getCell(column, row);
					if (piece != null && piece.isBonus()) {
						shinyCount++;
					}
				}
			}
			if (shinyCount > 0) {
				// Bonus pieces are picked only when no object, counter or crate exists.
				int pick = slotAnimations.randomInt(0, shinyCount - 1);
				int counted = 0;
				boolean found = false;
				for (int column = 0; column < columns; column++) {
					for (int row = 0; row < rows; row++) {
						Cell piece = board.getCell(column, row);
						if (piece != null && piece.isBonus()) {
							if (counted == pick) {
								slotAnimations.setGrid(column, row);
								slotAnimations.setSlotTimeRange(0, 13, 0.0F);
								found = true;
								break;
							}
							counted++;
						}
					}
					if (found) {
						return;
					}
				}
			}
		}
	}

	public void onTileEvent(int type, int x, int y) {
	}

	public void setLevelBonus(int value) {
		levelBonus = value;
	}

	/** Board event codes are sound ids (slots 4 to 26); the HUD plays them. */
	@Override
	public void onEvent(int id) {
		game.getHud().playSound(id);
	}

	/** The developer flag (code 5599) skips the fall-in after a shuffle. */
	private boolean isFastMode() {
		// Both this and isQuickStart read flag 2, so fast shuffles and the skipped goals dialog
		// switch on together.
		return GameSettings.getInstance().hasFlag(2);
	}

	/** The developer flag (code 5599) skips the goals dialog at the level start. */
	private boolean isQuickStart() {
		return GameSettings.getInstance().hasFlag(2);
	}
}
