package app.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import app.game.AppFlags;
import app.game.GameContext;
import app.game.GameUtils;
import app.game.Palette;
import app.game.ResettableStream;
import app.game.Tuning;

import app.game2.Animated;
import app.game2.Board;
import app.game2.BoardEffects;
import app.game2.BoardListener;
import app.game2.BoardObject;
import app.game2.BoardView;
import app.game2.Coord;
import app.game2.CoordList;
import app.game2.FrameAnimation;
import app.game2.HexLevel;
import app.game2.InputListener;
import app.game2.Level;
import app.game2.LevelIds;
import app.game2.MatchList;
import app.game2.Move;
import app.game2.Piece;
import app.game2.Pulse;
import app.game2.PulseTimer;
import app.game2.ScoreCounter;
import app.game2.Stage;
import app.game2.Tutorial;
import app.game2.TutorialData;
import app.game2.UnitStats;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.board.AnimationSlots;
import app.board.BoardStats;
import app.effects.EffectQueue;
import app.effects.EffectRenderer;
import app.effects.FloatingTexts;
import app.effects.HighlightAnimator;
import app.gfx.Atlas;
import app.particles.ParticleSystem;
import app.game.state.GameBonuses;
import app.progress.LevelRecord;
import app.progress.Progress;
import app.progress.RewardCalculator;
import app.progress.Settings;
import app.progress.Stats;
import app.timing.ProgressTimer;
import app.tween.Animation;
import app.tween.AnimationBase;
import app.tween.AnimationManager;
import app.tween.AnimationSequence;
import app.tween.Easing;

import app.ui.ActorGroup;
import app.ui.Button;
import app.ui.CheckBox;
import app.ui.CounterBadge;
import app.ui.DialogFactory;
import app.ui.DialogPanel;
import app.ui.DigitDisplay;
import app.ui.EffectsWidget;
import app.ui.IconLabel;
import app.ui.LabelButton;
import app.ui.LevelMeter;
import app.ui.TouchTarget;
import app.ui.Widget;
import app.ui.WidgetFactory;

import app.ui.drawable.DrawableHolder;
import app.ui.drawable.IconSource;
import app.ui.drawable.MirroredDrawable;
import app.ui.drawable.PatchDrawable;
import app.ui.drawable.RegionDrawable;
import app.ui.drawable.WrappedDrawable;

/**
 * Основной игровой экран.
 * <p>
 * Отвечает за все состояния игры: инициализацию уровня, игровой ввод,
 * свайп фигурами, подсказки, анимации и логику победы/поражения.
 */
public class GameScreen extends BaseScreen implements BoardListener, InputListener, TouchTarget {

	private static int noMovesRetries;
	public static final Color highlightColor = new Color(0.7F, 1.0F, 0.0F, 1.0F);
	public static final Color dimColor = new Color(1.0F, 1.0F, 1.0F, 0.5F);
	static boolean skipUpdates = false;
	static long idCounter = 1L;

	private DigitDisplay undoButton;
	private DigitDisplay hintButton;
	private DigitDisplay restartButton;
	private LabelButton statusLabel;
	private AnimationSlots effects;
	private HighlightAnimator tutorial;
	private ParticleSystem overlayEffects;
	private int pendingState;
	private boolean finished;
	private boolean restored;
	private int statusMessageId;
	private Array hintList;
	private boolean menuRequested;
	private Button hintToggle;
	private Button tileStyleToggle;
	private boolean swapPending;
	private int levelBonus;
	private PulseTimer hintPulse;
	private boolean noMoreMoves;
	private int pendingBonus;
	private float lastWidth;
	private StringBuffer counterText;
	int hintCursor;
	private ResettableStream stateStream;
	private int state;
	private double timer;
	private boolean replay;
	private String levelName;
	private int score;
	private ActorGroup rootGroup;
	private LabelButton movesLabel;
	private LabelButton scoreLabel;
	private CounterBadge[] stepBadges;
	private CounterBadge[] targetBadges;
	private LevelMeter progressMeter;
	private Widget.ClickListener closeListener = new Widget.ClickListener() {
		@Override
		public void onClick(Widget widget) {
			GameScreen.this.closeDialog(widget);
		}
	};
	private Tutorial tutorialState = null;
	private ActorGroup tutorialPopup = null;
	private ActorGroup statusPopup = null;
	private boolean startFlag = false;
	private boolean animating = false;
	private boolean outOfMoves = false;
	private int replaysLeft = 3;
	private ProgressTimer timerAnim = new ProgressTimer();
	private Pulse pulse;
	private Stage picker;
	private Board board;
	private int[] tilesNeeded;

	/**
	 * Конструктор игрового экрана. Создаёт игровое поле и вспомогательные объекты.
	 * @param app основной контекст игры
	 * @param id идентификатор экрана
	 */
	public GameScreen(GameContext app, String id) {
		super(app, id);
		touchPos = new Vector3();
		pulse = Pulse.create();
		picker = new Stage();
		board = new Board();
		tilesNeeded = new int[HexLevel.TARGET_TYPES.length];
		setReplay(false);
	}

	/**
	 * Вычисляет центр игрового поля по оси X в зависимости от ориентации экрана.
	 * @return координата центра поля по X
	 */
	private float boardCenterX() {
		boolean landscape = game.isLandscape();

		if (game.isLandscape()) {
			// Landscape example: 1920 wide gives 268 + (1920 - 268 - 155) / 2 = 1016.5.
			return panelWidth(landscape) + (getWidth() - panelWidth(landscape) - getBottomBarHeight()) / 2;
		}
		return getWidth() / 2;
	}

	/**
	 * Обновляет флаги рекламы и других платформенных функций в зависимости от текущего уровня.
	 */
	private void updateStatusFlags() {
		if (game.getPlatform() == null)
			return;
		if (GameBonuses.getInstance().isAdsRemoved())
			return;
		Level level = game.getGameData().getCurrentLevel();
		if (level != null) {
			// Interstitials are enabled only below level 5, rewarded ads only below level 3. With
			// no current level, interstitials are on and rewarded ads off.
			game.getPlatform().setInterstitialsEnabled(level.number < 5);
			game.getPlatform().setRewardedEnabled(level.number < 3);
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

		float tileHalf = tileSize(game) / 2;
		Board currentBoard = board;
		// The half-tile header allowance applies only to boards that have a header.
		if (currentBoard != null && !currentBoard.hasHeader()) {
			tileHalf = 0;
		}
		if (landscape) {
			return ((availableBoardHeight(game) - tileHalf) / 2);
		}
		// Portrait example: height 1780 and tile 130 give 219 + (1780 - 155 - 219 - 65) / 2 =
		// 889.5.
		return panelWidth(landscape) + ((availableBoardHeight(game) - getBottomBarHeight() - panelWidth(landscape) - tileHalf) / 2);
	}

	/**
	 * Вычисляет левую границу игрового поля.
	 * @param app текущий контекст игры
	 * @return X-координата левого края поля
	 */
	private float boardLeft(GameContext app) {
		// Example: 8 columns of 125 around 1016.5 start at 516.5.
		return boardCenterX() - board.getColumns() * tileSize(app) / 2;
	}

	/**
	 * Запрашивает переход в указанное состояние.
	 * @param newState целевое состояние
	 */
	private void requestState(int newState) {
		setToggleState(false, 0);
		menuRequested = false;
		setState(newState, true, false);
	}

	/**
	 * Вычисляет нижнюю границу игрового поля.
	 * @param app текущий контекст игры
	 * @return Y-координата края поля
	 */
	private float boardTop(GameContext app) {
		// Returns the lower edge; rows are drawn upward from it.
		return boardCenterY() - board.getRows() * tileSize(app) / 2;
	}

	/**
	 * Устанавливает новое состояние игрового экрана и выполняет логику перехода.
	 *
	 * @param newState   новое внутреннее состояние конечного автомата
	 * @param skipSame   не менять состояние, если оно уже установлено
	 * @param fromRestore переход после восстановления состояния
	 */
	private void setState(int newState, boolean skipSame, boolean fromRestore) {
		if (skipSame && state == newState) {
			GameUtils.log("setSameState !!!! " + newState);
			return;
		}
		state = newState;
		GameUtils.log("setState=" + newState);
		// State map: 1 fall-in (STATE_INIT), 2 wait, 3 select, 4 swap, 5 fake swap, 6 match
		// animation, 7 refill, 8 no moves, 9 debug replay, 10 hammer pick, 11 bonus countdown, 12
		// bonus cell, 13 effect animation. Branches that break go on to refreshHud, while branches
		// that return skip it.
		switch (newState) {
		case 1:
			GameUtils.log("STATE_INIT");
			int maxLevel = board.getMaxFall();
			updateBoardView(game.getTimer(), newState, 0.4f, 0);
			resetStateStream();
			// The timer spans the longest fall. Example: maxFall 5 gives 2.0 s here and 0.5 s in
			// refill state 7.
			timerAnim.start(0, maxLevel * 0.4f);
			break;
		case 7:
			resetStateStream();
			maxLevel = board.getMaxFall();
			updateBoardView(game.getTimer(), newState, 0.1f, 0);
			timerAnim.start(0, maxLevel * 0.1f);
			return;
		case 2:
			animating = false;
			outOfMoves = false;
			if (tutorial != null) {
				tutorial.setTime(0);
				tutorial.resetRange(0, 5, 0);
				tutorial.resetRange(7, 10, 0);
				tutorial.resetRange(12, 13, 0);
			}
			swapPending = false;
			clearHint();
			refreshState();
			setTimer(8);
			GameUtils.log("STATE_WAIT");
			resetStateStream();
			UnitStats context = board.getStats();
			context.setAvailable(board.getAvailableMoves());
			hintList = board.findMoves(-1);
			// The toggle shows as selected only when the first found move has a nonzero value.
			int b = hintList.size > 0 ? ((Move) hintList.get(0)).getValue() : 0;
			setToggleState(b != 0, b);
			hintCursor = 0;
			// A finished level is resolved here, once per entry into the wait state. The auto-hint
			// toggle is cleared first.
			if (context.isGameOver()) {
				setToggleState(false, 0);
				// In a timed level that still has moves, waiting goes on while a playable move
				// exists. With no playable move, control falls to state 8 below.
				if (context.isTimed() && context.getMovesLeft() > 0) {
					if (hintList.size != 0)
						return;
				} else {
					GameScreen.noMovesRetries = 0;
					board.onLevelEnd();
					// Leftover moves are first paid out through state 11. With none left, the
					// picker's bonus cell is played through state 12, and only when there is no
					// such cell does the level end as won.
					if (context.getMovesLeft() > 0) {
						context.startBonusPhase();
						requestState(11);
						return;
					} else {
						Coord coord = picker.nextCoord();
						board.locateBonus(coord);
						if (coord.x >= 0 && coord.y >= 0) {
							// The state is assigned directly, so setState's transition code does
							// not run here. The update loop's state-12 branch then triggers the
							// match at the picked bonus cell on the next frame.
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

				// The board still has moves but the move count is spent. The end dialog offers
				// boosters, unless boosters are locked, in which case the level ends lost right
				// away.
				if (context.isOutOfMoves()) {
					if (!game.getGameData().areBoostersLocked())
						showEndDialog(false);
					else
						endLevel(false, true, false);
				}
				return;
			}
			// Reached only when the board has no playable move at all.
			requestState(8);
			return;
		case 3:
			GameUtils.log("STATE_SELECT_OBJ");
			return;
		case 4:
			// The snapshot is taken before useMove, so undo brings back the board exactly as it
			// was before this swap.
			saveGameState();
			GameScreen.noMovesRetries = 0;
			onSwapStarted();
			stopHint();
			GameUtils.log("STATE_SWAP");
			UnitStats context2 = board.getStats();
			context2.useMove();
			updateBoardView(game.getTimer(), newState, 0.3f, 0);
			timerAnim.restart();
			playSound(1);
			return;
		case 5:
			GameUtils.log("STATE_FAKE_SWAP");
			updateBoardView(game.getTimer(), newState, 0.5f, 0);
			timerAnim.start(0, 0.5);
			playSound(2);
			return;
		case 6:
			float maxDelay = 0.3f;
			BoardStats stats = new BoardStats();
			if (effects.getQueue() != null) {
				effects.getQueue().collectStats(stats);
			}
			updateBoardView(game.getTimer(), newState, maxDelay, stats.effectCount);
			// The view animation always gets 0.3 s, but the state timer grows by 0.05 s per
			// effect. Example: 6 effects give 0.6 s, a medium delay raises that to 0.7 s and a
			// long delay to 1 s.
			maxDelay += stats.effectCount * 0.05f;
			if (stats.longDelay && maxDelay < 1) {
				maxDelay = 1;
			}
			if (stats.mediumDelay && maxDelay < 0.7f) {
				maxDelay = 0.7f;
			}
			timerAnim.start(0, maxDelay);
			break;
		case 8:
			outOfMoves = true;
			GameUtils.log("NO MORE MOVES");
			// The counter is static, so it is shared by every screen instance. Five consecutive
			// no-move shuffles are tried; the sixth entry shows the error instead. The counter is
			// reset whenever a playable move is found or a swap starts.
			if (GameScreen.noMovesRetries > 4) {
				showNoBoardError();
				return;
			}
			pendingState = -1;
			GameScreen.noMovesRetries++;
			finishNoMoves();
			return;
		case 9:
			GameUtils.log("STATE_DEBUG_REPLAY_LAST_MOVE");
			refreshState();
			return;
		case 10:
			showStatusPopup(8);
			resetStateStream();
			break;
		case 11:
			board.convertMoves();
			playSound(16);
			timerAnim.start(0, 0.2);
			return;
		case 13:
			tutorial.resetRange(0, 5, 0);
			tutorial.resetRange(7, 10, 0);
			tutorial.resetRange(12, 13, 0);
			timerAnim.start(0, 1);
			updateBoardView(game.getTimer(), newState, 1, 0);
			return;
		default:
			return;
		}
		refreshHud(true);
	}

	private void showTutorialPopup() {
		Tutorial current = tutorialState;
		if (current != null) {
			int textId = current.getTextId();
			if (textId >= 0) {
				boolean landscape = game.isLandscape();
				float width;
				if (landscape) {
					width = Math.min(boardLeft(game) - 40.0F, 600.0F);
				} else {
					width = 1000.0F;
				}
				tutorialPopup = createTextPopup(getAtlas(), 0.0F, 0.0F, getString(textId), 1, Palette.TEXT, width, 25.0F, 2,
						new Widget.ClickListener() {
							@Override
							public void onClick(Widget widget) {
								GameScreen.this.tutorialState = null;
								GameScreen.this.tutorialPopup = null;
							}
						}, landscape);
				float boardHeight = availableBoardHeight(game);
				if (landscape) {
					// Keeps the popup left of the board and at least 10 px inside the screen.
					tutorialPopup.setPosition(Math.max(10.0F, boardLeft(game) - 20 - tutorialPopup.getBoundsWidth()),
							Math.max(10.0F, (boardHeight - tutorialPopup.getBoundsHeight()) / 2.0F));
				} else {
					tutorialPopup.setPosition(Math.max(10.0F, boardCenterX() - width / 2.0F),
							Math.max(10.0F, boardTop(game) - 20 - tutorialPopup.getBoundsHeight()));
				}
			}
		}
	}

	private Widget.ClickListener boosterListener(final int booster, final boolean locked) {
		return new Widget.ClickListener() {
			@Override
			public void onClick(Widget widget) {
				if (locked) {
					GameScreen.this.showNotice(60);
				} else {
					GameScreen.this.useBooster(booster, widget);
				}
			}
		};
	}

	private static float tileSize(GameContext app) {
		boolean landscape = app.isLandscape();
		float boardHeight = availableBoardHeight(app);
		if (landscape) {
			// The board is sized to fit 8.5 tiles vertically, truncated and capped at 130 px.
			// Example: board height 1080 gives (1070 * 2 / 17) = 125. The size shrinks only when 8
			// tiles plus panel, bar and 40 px exceed the screen width; here 1463 fits within 1920.
			float size = Math.min((int) ((boardHeight - 10.0F) * 2.0F / 17.0F), 130.0F);
			float bar = getBottomBarHeight();
			float panel = panelWidth(landscape);
			return size * 8.0F + panel + bar + 40.0F > app.getScreenWidth()
					? (int) ((app.getScreenWidth() - bar - panel - 20.0F) / 8.0F) : size;
		}
		// Portrait example: board height 1780 gives (1780 - 219 - 155 - 20) * 2 / 17 = 163, capped
		// to 130. 8 x 130 = 1040 fits in 1080 px, but a 720 px screen drops the tile to 90.
		float size = Math.min((int) ((boardHeight - panelWidth(landscape) - getBottomBarHeight() - 20.0F) * 2.0F / 17.0F), 130.0F);
		return size * 8.0F > app.getScreenWidth() ? (int) (app.getScreenWidth() / 8.0F) : size;
	}

	private void showTargets() {
		float banner = game.getBannerHeight();
		board.countTargets(tilesNeeded);
		GameDialogs.showTargets(getAtlas(), this, board, getWidth() / 2.0F, (getHeight() - banner) / 2.0F,
				getLevelTitle(getGame()), getString(44), null, -1, null, null, null, -1, null, false, false, tilesNeeded);
	}

	public static float availableBoardHeight(GameContext app) {
		float banner = app.getBannerHeight();
		int bannerSize;
		// An unknown or non-positive banner size counts as 40, and the size is clamped to 30..120.
		// It is subtracted, together with the banner height, only while a banner is shown.
		// Example: 1920 tall, banner 50, size 150 gives 1920 - 50 - 120 = 1750.
		if (app.getPlatform() == null || (bannerSize = app.getPlatform().getBannerSize()) <= 0) {
			bannerSize = 40;
		}
		if (bannerSize < 30) {
			bannerSize = 30;
		}
		int clamped = bannerSize > 120 ? 120 : bannerSize;
		float height = app.getScreenHeight();
		return banner > 0.0F ? height - banner - clamped : height;
	}

	private void showEndDialog(boolean withShuffle) {
		float banner = game.getBannerHeight();
		board.countTargets(tilesNeeded);
		GameDialogs.showTargets(getAtlas(), this, board, getWidth() / 2.0F, (getHeight() - banner) / 2.0F, getString(45),
				null, null, 52, boosterListener(0, false), boosterListener(1, false),
				withShuffle ? boosterListener(3, false) : null, 23, new Widget.ClickListener() {
					@Override
					public void onClick(Widget widget) {
						GameScreen.this.closeDialog(widget);
						GameScreen.this.board.onLevelEnd();
						GameScreen.this.endLevel(false, true, false);
					}
				}, false, true, tilesNeeded);
	}

	private static float panelWidth(boolean landscape) {
		// Integer math runs before conversion to float: 240 * 141 / 126 = 268 and 196 * 141 / 126
		// = 219.
		return (landscape ? 240 : 196) * 141 / 126;
	}

	private void closeBoosterMode() {
		if (state == 10) {
			showStatusPopup(-1);
			requestState(2);
		}
	}

	public static ActorGroup createTargetsPanel(Atlas atlas, Board board, float padding, float length,
			CounterBadge[] targets, CounterBadge[] goals, boolean vertical) {
		float x = padding + 6.0F;
		ActorGroup panel = new ActorGroup();
		UnitStats stats = board.getStats();
		float y;
		float maxWidth;
		if (stats != null) {
			if (stats.hasTargets()) {
				int flags = board.getGoalFlags();
				boolean hasStones = (flags & 0x2000) != 0;
				boolean hasPairs = (0x1000000 & flags) != 0;
				boolean hasSmall = (flags & 0x80) != 0;
				boolean hasCrates = (flags & 0x800000) != 0 || (flags & 0x400000) != 0;
				maxWidth = 48.0F;
				y = padding;
				// Icons follow the goal flags. Some types get an icon only when a related flag is
				// set, and the two crate types never get a slot. Each slot advances 78 px: a 72 px
				// icon plus 6 px.
				for (int index = 0; index < HexLevel.TARGET_TYPES.length; index++) {
					int type = HexLevel.TARGET_TYPES[index];
					int icon;
					if (hasStones && type == 8) {
						icon = GameDialogs.getTargetIcon(8);
					} else {
						icon = -1;
					}
					if (hasPairs) {
						if (type == 2) {
							icon = GameDialogs.getTargetIcon(2);
						} else if (type == 4) {
							icon = GameDialogs.getTargetIcon(4);
						}
					}
					if (hasCrates || hasSmall) {
						if (type == 16 || type == 1048576 || type == 33554432) {
							icon = GameDialogs.getTargetIcon(type);
						}
					}
					if ((flags & type) != 0) {
						icon = GameDialogs.getTargetIcon(type);
					}
					if (icon >= 0 && type != 8388608 && type != 4194304) {
						TextureAtlas.AtlasRegion region = atlas.getRegion(icon);
						float iconX = x + 36.0F;
						Widget image = Button.createImage(region, iconX, y, 10, 0.0F);
						image.setSize(72.0F, 72.0F);
						panel.addChild(image);
						// A badge is stored only for types that get an icon.
						CounterBadge badge = targets[index] = new CounterBadge(atlas, 999, 143, 48.0F, -1, 115);
						if (vertical) {
							iconX = iconX + 6.0F + 72.0F;
						}
						float badgeY = y + 6.0F;
						if (!vertical) {
							badgeY += 72.0F;
						}
						badge.setPosition(iconX, badgeY);
						targets[index].setAlign(10);
						panel.addChild(targets[index]);
						if (vertical) {
							y += 78.0F;
						} else {
							x += 78.0F;
						}
						maxWidth = Math.max(maxWidth, targets[index].getContentWidth());
					}
				}
			} else {
				y = padding;
				maxWidth = 48.0F;
			}
			if (stats.hasGoals()) {
				int[] required = stats.getGoals().getRequired();
				int[] collected = stats.getGoals().getCollected();
				StringBuffer buffer = new StringBuffer();
				int[] icons = new int[2];
				for (int index = 0; index < required.length; index++) {
					if (required[index] > 0) {
						GameDialogs.getGoalIcon(index, icons);
						int icon = icons[0];
						if (icon >= 0) {
							Widget image = Button.createImage(atlas.getRegion(icon), x + 36.0F, y, 10, 0.0F);
							image.setSize(72.0F, 72.0F);
							panel.addChild(image);
						}
						buffer.setLength(0);
						int needed = required[index];
						// Remaining count shown as needed minus collected, floored at 0.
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
						badge.setPosition(badgeX, badgeY);
						goals[index].setAlign(10);
						panel.addChild(goals[index]);
						if (vertical) {
							y += 78.0F;
						} else {
							x += 78.0F;
						}
						maxWidth = Math.max(maxWidth, goals[index].getContentWidth());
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
			height -= 6.0F;
		} else {
			width -= 6.0F;
		}
		panel.setAlign(9);
		panel.setPosition(0.0F, 0.0F);
		if (vertical) {
			width = height;
		}
		// Example with padding 20 and the minimum 48 px badge: vertical width 40 + 78 + 90 = 208,
		// horizontal height 40 + 72 + 6 + 48 = 166.
		float size = 2.0F * padding + 72.0F + 6.0F + (vertical ? maxWidth + 42.0F : 48.0F);
		panel.setSize(vertical ? size : width, !vertical ? size : width);
		panel.layout();
		panel.setBackground(WidgetFactory.createBackground(new PatchDrawable(atlas.getPatch(2)), null));
		return panel;
	}

	private void playNextLevel() {
		Level level = game.getGameData().getCurrentLevel();
		getGame().getGameData().recordResult(level, 0, -1, false);
		logLevelEvent(6);
		if (tryNextLevel()) {
			getGame().getOverlay().show(false);
		} else {
			GameContext context = game;
			context.showScreen(getMapScreen(context.getGameData().getCurrentLevel()));
		}
	}

	private void toggleTileStyle() {
		Settings.getInstance().toggleAltTiles();
		buildHud();
	}

	private void toggleAutoHints() {
		Settings.getInstance().toggleHintsOff();
		buildHud();
	}

	private void openMenu() {
		if (getDialog() == null) {
			showDialog(createMenuDialog(), false);
			// Opening the menu cancels hammer mode.
			closeBoosterMode();
		}
	}

	public static String getMapScreen(Level level) {
		return "map";
	}

	public static float getButtonSize() {
		return 144.0F;
	}

	private void update(double delta) {
		// The HUD is rebuilt when the layout width changes by more than 1 px, then pieces are laid
		// out again without animation.
		if (Math.abs(lastWidth - game.getLayoutWidth()) > 1.0F && isLoaded()) {
			buildHud();
			updateBoardView(game.getTimer(), state, 0.0F, 0);
		}
		if (effects != null) {
			effects.update();
		}
		boolean touched = Gdx.input.isTouched(0);
		boolean released = !touched;
		boolean justTouched = Gdx.input.justTouched();
		boolean pressed = !released;
		// An open dialog takes the input; the board and the state machine skip this frame.
		if (handleDialogInput((int) touchPos.x, (int) touchPos.y, justTouched, pressed)) {
			refreshHud(false);
			return;
		}
		if (tutorialPopup != null) {
			tutorialPopup.handleTouch((int) touchPos.x, (int) touchPos.y, justTouched, pressed);
		}
		if (rootGroup != null) {
			rootGroup.handleTouch(touchPos.x, touchPos.y, Gdx.input.justTouched(), Gdx.input.isTouched(0));
			rootGroup.update();
			refreshHud(false);
		}
		// Debug replay freezes the state machine.
		if (isDebugReplay()) {
			return;
		}
		int current = state;
		if (current == 8) {
			// Waits for any dialog to close before shuffling.
			if (getDialog() == null) {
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
				// Each tick spends at most one bonus step of moves, and a negative step counts as
				// 1. Example: 7 moves left with step 3 spends 3, then 3, then 1. After that state
				// 2 sees no moves left and goes on to the bonus-cell check.
				for (int i = 0; i < movesLeft; i++) {
					board.getStats().useMove();
					board.getStats().getScore().addStepBonus();
				}
				// Re-enters state 11 with skipSame off. requestState would see the same state and
				// return at once, so the 0.2 s tick timer would never restart and the countdown
				// would stall.
				setState(11, false, false);
				return;
			}
			requestState(2);
			return;
		}
		// The first frame shows the targets unless quick start is on, then starts the fall-in.
		if (current == 0) {
			if (!isQuickStart()) {
				showTargets();
			}
			requestState(1);
			return;
		}
		if (current == 1) {
			timerAnim.update(delta);
			if (timerAnim.isDone()) {
				startTutorial();
				int next = pendingState;
				// A restored state replaces the default only when it is above 1 and not 8.
				// Example: a stored 6 resumes the match animation, while a stored 8 or -1 starts
				// in the wait state.
				setState(next > 1 && next != 8 ? next : 2, false, true);
				board.resetFalls();
				pendingState = -1;
			}
			return;
		}
		if (current == 2) {
			// The animator returns true when a new random highlight is due.
			if (tutorial.update((float) delta)) {
				pickHighlight();
			}
			if (justTouched) {
				if (pickCell((int) touchPos.x, (int) touchPos.y, pulse, false, false)) {
					Coord from = pulse.from;
					if (from.x >= 0 && from.y >= 0) {
						requestState(3);
						Coord selected = pulse.from;
						emitAt(selected.x, selected.y, 7);
					}
				}
			}
			// The hint timer runs only while no finger is down.
			if (!justTouched && released) {
				updateHint(delta);
			}
			return;
		}
		if (current == 12) {
			Coord coord = picker.nextCoord();
			board.locateBonus(coord);
			int column = coord.x;
			int row = coord.y;
			Coord from = pulse.from;
			from.x = column;
			from.y = row;
			Coord to = pulse.to;
			to.x = -1;
			to.y = -1;
			board.startMatch(board.getMatchAt(column, row), pulse, true, true, true, 0, true, false);
			requestState(6);
			return;
		}
		if (current == 10) {
			if (!isReplay() && justTouched) {
				if (pickCell((int) touchPos.x, (int) touchPos.y, pulse, false, true)) {
					Coord from = pulse.from;
					int column = from.x;
					int row = from.y;
					// Only selectable or obstacle cells take the hammer. Any other touch is
					// ignored and hammer mode stays on.
					if (!board.isSelectable(column, row) && !board.isObstacle(column, row)) {
						return;
					}
					playSound(13);
					GameBonuses.getInstance().useHammer();
					setBoosterMode(true, false);
					board.getStats().markBoosterUsed();
					stopHint();
					showStatusPopup(-1);
					clearSavedState();
					// Keeps the cascade after a hammer hit from entering state 13. The flag is
					// cleared on the next entry into state 2.
					animating = true;
					board.startMatch(board.getMatchAt(column, row), pulse, true, true, false, 0, true, true);
					requestState(6);
					return;
				}
			}
			return;
		}
		if (current == 3) {
			// While the finger is held, the drag is tracked; letting go returns to waiting.
			if (!released) {
				if (pickCell((int) touchPos.x, (int) touchPos.y, pulse, true, false)) {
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
			board.swap(pulse);
			board.startMatch(pulse.getMatches(), pulse, true, true, false, 0, false, false);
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
				board.processMatches(swapPending, getEffectiveBonus());
				requestState(7);
			}
			return;
		}
		if (current == 7) {
			timerAnim.update(delta);
			if (!timerAnim.isDone()) {
				return;
			}
			playSound(3);
			board.resetFalls();
			MatchList pending = board.getPendingMatches();
			// Cascade loop: new matches go back to state 6. Otherwise special pieces are resolved,
			// and the effect animation of state 13 runs only outside hammer use and the no-moves
			// path.
			if (pending != null && pending.size > 0) {
				pulse.setMatches(pending);
				board.startMatch(pulse.getMatches(), pulse, false, true, false, 0, false, false);
			} else {
				if (!board.resolveSpecial(this, this)) {
					if (!animating && !outOfMoves && board.hasPendingEffects()) {
						requestState(13);
						refreshHud(true);
						return;
					}
					requestState(2);
					board.onTurnEnd();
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
			board.onTurnEnd();
		}
	}

	private String getUndoText(boolean unused) {
		// The offer text is shown only when undo is unlocked, no popup is open, a snapshot exists
		// and the offer setting allows it.
		return getString(Progress.getInstance().isUndoUnlocked() && tutorialPopup == null && statusPopup == null
				&& hasSavedState() && Settings.getInstance().shouldOffer(10) ? 103 : 15);
	}

	private void updateHint(double delta) {
		Tutorial current = tutorialState;
		// No hints while a tutorial step is pending.
		if (current != null && !current.isDone()) {
			return;
		}
		// With auto hints off, only a press on the hint toggle shows a hint.
		if (Settings.getInstance().isHintsOff() && !menuRequested) {
			return;
		}
		// A press on the hint toggle zeroes the timer so a hint shows this frame. If the toggle
		// was selected, the list restarts from the first move.
		if (menuRequested) {
			menuRequested = false;
			timer = 0.0;
			Button toggle = hintToggle;
			if (toggle != null && toggle.getSelected() > 0) {
				hintCursor = 0;
			}
			setToggleState(false, 0);
		}
		if ((timer -= delta) < 0.0) {
			timer = 0.0;
			Array moves = hintList;
			int size;
			if (moves != null) {
				size = moves.size;
			} else {
				size = 0;
			}
			// Interval by hint count: 0 to 3 moves give 4 s, 4 to 6 give 8 s, 7 or more give 16 s.
			setTimer(size < 4 ? 4.0 : size < 7 ? 8.0 : 16.0);
			if (hintList == null) {
				hintList = board.findMoves(-1);
			}
			Array list = hintList;
			if (list != null) {
				int count = list.size;
				Move move;
				if (count > 0) {
					// The cursor is round-robin, so each timeout shows the next move in the list.
					if (hintCursor >= count) {
						hintCursor = 0;
					}
					move = (Move) list.get(hintCursor);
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
		return 155.0F;
	}

	private void loadLevelBonus() {
		Level level = game.getGameData().getCurrentLevel();
		LevelRecord record = Progress.getInstance().getRecord(LevelIds.keyOf(level));
		setLevelBonus(record != null ? record.getBonus() : 0);
	}

	private float menuButtonX() {
		// Works out to width - 157.5 with a 155 px bar and a 144 px button.
		return getWidth() - getBottomBarHeight() + (getBottomBarHeight() - getButtonSize()) / 2.0F - 8.0F;
	}

	private void refreshState() {
	}

	private float menuButtonY(GameContext app) {
		return (app.isLandscape() ? getHeight() : availableBoardHeight(app)) - (getBottomBarHeight() - getButtonSize()) / 2.0F - 8.0F;
	}

	private void refreshHud(boolean recount) {
		if (counterText == null) {
			counterText = new StringBuffer();
		}
		ScoreCounter scoreCounter = board.getStats().getScore();
		if (recount) {
			board.countTargets(tilesNeeded);
		}
		int points = scoreCounter.getScore();
		Atlas atlas = getAtlas();
		if (movesLabel != null) {
			int movesLeft = board.getStats().getMovesLeft();
			movesLabel.setText(Integer.toString(movesLeft));
			boolean low = movesLeft <= 5;
			// Colour priority: highlight while undo is available and moves remain, warning at 5
			// moves or fewer, plain text otherwise.
			movesLabel.setTextColor(hasSavedState() && movesLeft > 0 ? Palette.HIGHLIGHT : low ? Palette.WARNING : Palette.TEXT);
		}
		if (statusLabel != null) {
			statusLabel.setText(getUndoText(false));
		}
		if (undoButton != null) {
			undoButton.setCount(atlas, GameBonuses.getInstance().getBoosterCount(0));
		}
		if (hintButton != null) {
			hintButton.setCount(atlas, GameBonuses.getInstance().getBoosterCount(1));
		}
		if (restartButton != null) {
			restartButton.setCount(atlas, GameBonuses.getInstance().getBoosterCount(3));
		}
		if (progressMeter != null) {
			progressMeter.update(points, board.getStats().getStarScores());
		}
		if (scoreLabel != null) {
			boolean changed = scoreCounter.getDisplayed() != scoreCounter.getScore();
			// The shown score is the level base plus the score, padded to seven digits. Example:
			// level 4 with 1234 points shows "0051234".
			int total = getLevelScoreBase() + scoreCounter.getScore();
			counterText.setLength(0);
			counterText.append(total);
			// Дополняем счёт нулями до семи знаков
			while (counterText.length() < 7) {
				counterText.insert(0, 0);
			}
			scoreLabel.setText(counterText.toString());
			scoreCounter.setDisplayed(scoreCounter.getScore());
			if (changed) {
				BoardEffects.pop(game.getTimer(), scoreLabel, 1.3F, 1.3F, 0.2F);
			}
		}
		if (stepBadges != null) {
			int[] required = board.getStats().getGoals().getRequired();
			int[] collected = board.getStats().getGoals().getCollected();
			for (int index = 0; index < required.length; index++) {
				int needed = required[index];
				if (needed > 0) {
					CounterBadge badge = stepBadges[index];
					if (badge != null) {
						int done = collected[index];
						boolean complete = done >= needed;
						// Remaining is never negative. Example: 7 needed with 9 collected shows 0,
						// marked complete.
						badge.setCount(atlas, needed - Math.min(done, needed), complete);
					}
				}
			}
		}
		if (targetBadges != null && tilesNeeded != null) {
			for (int index = 0; index < tilesNeeded.length; index++) {
				CounterBadge badge = targetBadges[index];
				if (badge != null) {
					int needed = tilesNeeded[index];
					// The two split slots share one summed count, so both badges show the same
					// number.
					if (index == HexLevel.SPLIT_FIRST || index == HexLevel.SPLIT_SECOND) {
						needed = tilesNeeded[HexLevel.SPLIT_FIRST] + tilesNeeded[HexLevel.SPLIT_SECOND];
					}
					badge.setCount(atlas, needed, needed == 0);
				}
			}
		}
	}

	private void advanceTutorial() {
		Tutorial current = tutorialState;
		if (current != null) {
			current.advance(board);
			if (!tutorialState.hasNext()) {
				tutorialState = null;
			} else {
				showTutorialPopup();
			}
		}
	}

	private void applyPendingBonus() {
		if (pendingBonus > 0) {
			playSound(14);
			board.getStats().setMovesLeft(pendingBonus + board.getStats().getMovesLeft());
			refreshHud(false);
			pendingBonus = 0;
		}
	}

	private boolean pickCell(int x, int y, Pulse move, boolean dragging, boolean boosterMode) {
		int tile = (int) tileSize(getGame());
		int boardWidth = board.getColumns() * tile;
		int boardHeight = board.getRows() * tile;
		int centerX = (int) boardCenterX();
		int centerY = (int) boardCenterY();
		boolean picked = true;
		int column;
		int row;
		if (boosterMode) {
			int halfWidth = boardWidth / 2;
			// Touches on or past the board edge are rejected. Example: x 530 with center 1000,
			// half width 500 and tile 125 maps to column (530 - 500) / 125 = 0.
			if (Math.abs(centerX - x) >= halfWidth) {
				resetStateStream();
				return false;
			}
			int halfHeight = boardHeight / 2;
			if (Math.abs(centerY - y) >= halfHeight) {
				resetStateStream();
				return false;
			}
			column = (x - (centerX - halfWidth)) / tile;
			row = (y - (centerY - halfHeight)) / tile;
			if (!board.isInside(column, row)) {
				return false;
			}
		} else {
			if (dragging) {
				int dx = x - move.getTouchX();
				int dy = y - move.getTouchY();
				// A drag counts once it passes a third of a tile on the longer axis; with tile 120
				// that is more than 40 px. The dominant axis sets the direction: right 2, left 1,
				// dy > 0 gives 4, otherwise 3.
				if (Math.max(Math.abs(dx), Math.abs(dy)) > tile / 3) {
					if (Math.abs(dx) > Math.abs(dy)) {
						if (dx > 0) {
							move.setDirection(2);
						} else {
							move.setDirection(1);
						}
					} else if (dy > 0) {
						move.setDirection(4);
					} else {
						move.setDirection(3);
					}
				} else {
					move.setDirection(0);
				}
				// Returns true whenever a direction was picked, even if the tutorial or isMovable
				// clears it afterwards. trySwap then finds no direction and falls back to state 2.
				if (move.hasDirection()) {
					Coord target = move.to;
					int targetX = target.x;
					int targetY = target.y;
					Tutorial current = tutorialState;
					if (current != null && !current.isDone()) {
						Coord from = move.from;
						if (!tutorialState.allowsSwap(from.x, from.y, targetX, targetY)) {
							move.setDirection(0);
						}
					}
					if (!board.isMovable(targetX, targetY, true)) {
						move.setDirection(0);
					}
					return picked;
				}
				return false;
			}
			int halfWidth = boardWidth / 2;
			if (Math.abs(centerX - x) >= halfWidth) {
				resetStateStream();
				return false;
			}
			int halfHeight = boardHeight / 2;
			if (Math.abs(centerY - y) >= halfHeight) {
				resetStateStream();
				return false;
			}
			if (dragging) {
				return picked;
			}
			column = (x - (centerX - halfWidth)) / tile;
			row = (y - (centerY - halfHeight)) / tile;
			Tutorial current = tutorialState;
			if (current != null && (current == null || !current.isDone() && !tutorialState.allowsSwap(column, row, -1, -1))) {
				resetStateStream();
				return picked;
			}
			if (!board.isMovable(column, row, true)) {
				return picked;
			}
			// When the picker holds a debug kind or type, the touch rewrites that piece and
			// returns false, so no selection or swap follows.
			int debugKind = Stage.kindOf(getDebugValue());
			int debugType = Stage.typeOf(getDebugValue());
			if (debugKind != 0 || debugType != 0) {
				if (debugKind != 0) {
					board.getPiece(column, row).setKindOverride(debugKind);
					return false;
				}
				if (debugType != 0) {
					board.getPiece(column, row).setTypeOverride(debugType);
				}
				return false;
			}
		}
		Coord from = move.from;
		from.x = column;
		from.y = row;
		// The finger-down point is kept so later drag deltas are measured from it.
		move.setTouchX(x);
		move.setTouchY(y);
		return picked;
	}

	private void useExtraMoves() {
		if (GameBonuses.getInstance().useExtraMoves()) {
			playSound(14);
			board.getStats().addMoves();
			refreshHud(false);
		}
	}

	private void confirmQuit(boolean withPrefix) {
		// With no progress, quitting goes straight to the map without asking.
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

	private void loadLevel(EffectQueue queue, boolean next) {
		if (isRestored() && !next) {
			GameUtils.log("Game State is restored");
		} else {
			levelName = next ? game.getGameData().getNextLevelName() : game.getGameData().getLevelName();
			GameUtils.log("LOAD LEVEL " + levelName);
			HexLevel level;
			if (AppFlags.isDebug() || game.getGameData().isCustomLevels()) {
				level = HexLevel.loadDebug(levelName);
			} else {
				level = HexLevel.load(levelName);
			}
			if (level != null) {
				board.setLevel(level);
			} else {
				board.createDefault();
			}
			pendingState = -1;
			finished = false;
		}
		board.init(queue, this);
	}

	private void finishNoMoves() {
		boolean fast = isFastMode();
		if (!fast) {
			// Turns on the shuffle icon drawn during the next fall-in; restartLevel turns it off.
			noMoreMoves = true;
		}
		shuffleBoard(false, fast);
	}

	private void useBooster(int booster, final Widget source) {
		if (isDebugReplay()) {
			return;
		}
		int title;
		int message;
		Widget.ClickListener listener;
		// Booster ids: 0 extra moves, 1 hammer, 3 shuffle, the same indices refreshHud shows; any
		// other id returns. Pressing hammer or shuffle while hammer mode is on cancels it, and an
		// empty stock opens the store.
		if (booster != 0) {
			if (booster == 1) {
				if (state == 10) {
					showStatusPopup(-1);
					requestState(2);
					return;
				}
				if (GameBonuses.getInstance().getHammerCount() > 0) {
					title = 111;
					message = 58;
					listener = new Widget.ClickListener() {
						@Override
						public void onClick(Widget widget) {
							Widget owner = source;
							if (owner != null) {
								GameScreen.this.closeDialog(owner);
							}
							GameScreen.this.closeDialog(widget);
							// Undo is cleared before the booster acts, so undo cannot step back
							// over it.
							GameScreen.this.clearSavedState();
							GameScreen.this.requestState(10);
						}
					};
					showDialog(DialogFactory.showConfirm(this, title, 200, 1, message, 22, listener, 157, -1, null, -1, true, -1), true);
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
				if (GameBonuses.getInstance().getShuffleCount() > 0) {
					title = 112;
					message = 57;
					listener = new Widget.ClickListener() {
						@Override
						public void onClick(Widget widget) {
							Widget owner = source;
							if (owner != null) {
								GameScreen.this.closeDialog(owner);
							}
							GameScreen.this.closeDialog(widget);
							GameScreen.this.clearSavedState();
							GameScreen.this.finishNoMoves();
							GameBonuses.getInstance().useShuffle();
						}
					};
					showDialog(DialogFactory.showConfirm(this, title, 200, 1, message, 22, listener, 157, -1, null, -1, true, -1), true);
					return;
				}
			}
		} else if (GameBonuses.getInstance().getExtraMovesCount() > 0) {
			title = 110;
			message = 56;
			listener = new Widget.ClickListener() {
				@Override
				public void onClick(Widget widget) {
					Widget owner = source;
					if (owner != null) {
						GameScreen.this.closeDialog(owner);
					}
					GameScreen.this.closeDialog(widget);
					GameScreen.this.clearSavedState();
					GameScreen.this.useExtraMoves();
				}
			};
			showDialog(DialogFactory.showConfirm(this, title, 200, 1, message, 22, listener, 157, -1, null, -1, true, -1), true);
			return;
		}
		openStore(getGame(), this);
	}

	private void endLevel(boolean won, boolean animate, boolean toMap) {
		int coins = 0;
		setToggleState(false, 0);
		Level level = game.getGameData().getCurrentLevel();
		// In replay with replays left, the level restarts without recording a result.
		if (isReplay() && replaysLeft > 0) {
			restartLevel(false);
		} else if (won) {
			int total = board.getStats().getScore().getScore() + getLevelScoreBase();
			int stars = board.getStats().getStars();
			getGame().getGameData().recordResult(level, total, stars, true);
			int lastLevel = Progress.getInstance().getLastLevel();
			int starBonus;
			int movesBonus;
			if (level != null && level.number != lastLevel) {
				Progress.getInstance().setLastLevel(level.number, true);
				// Coins are paid only when this level number differs from the last recorded level,
				// and that record is then set, so a second finish pays nothing. Example: limit 25,
				// start 20 and 3 stars give 20 + 5 = 25 coins.
				starBonus = stars == 3 ? 20 : stars == 2 ? 17 : 14;
				movesBonus = board.getStats().getMoveLimit() - board.getStartMoves();
				if (movesBonus < 0) {
					movesBonus = 0;
				}
			} else {
				starBonus = 0;
				movesBonus = 0;
			}
			GameBonuses.getInstance().addCoins(starBonus + movesBonus);
			onLevelWon(level, GameBonuses.getInstance().getCoins(), total);
			EffectsWidget effectsWidget = new EffectsWidget();
			effectsWidget.setParticles(overlayEffects);
			effectsWidget.setLayer(6);
			showDialog(GameDialogs.showResult(game, this, board, levelName, animate, effectsWidget, starBonus, movesBonus, getLevelBonus()), true);
			logLevelEvent(1);
			playSound(8);
		} else {
			playSound(9);
			getGame().getGameData().recordLoss(level, true);
			if (!finished) {
				logLevelEvent(2);
			}
			if (toMap) {
				goToMap();
			} else {
				int lastLevel = Progress.getInstance().getLastLevel();
				// A loss pays 10 coins under the same first-time rule.
				if (level != null && level.number != lastLevel) {
					Progress.getInstance().setLastLevel(level.number, true);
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

	private void showHint(Move move) {
		if (move != null && move.from != null && move.to != null) {
			Board current = board;
			if (current != null) {
				Array matches;
				// The swap is applied, its matches read, and the swap applied again to put the
				// board back. Showing a hint never changes the board.
				if (current.swap(move)) {
					matches = board.getMatchesForMove(move);
					board.swap(move);
				} else {
					matches = null;
				}
				if (matches != null && matches.size > 0) {
					int index = 0;
					// Only the first match group is shaken.
					Array coords = (CoordList) matches.get(0);
					if (coords != null) {
						AnimationManager manager = game.getTimer();
						manager.killAll();
						for (; index < coords.size; index++) {
							int x = ((Coord) coords.get(index)).x;
							int y = ((Coord) coords.get(index)).y;
							Coord from = move.from;
							int fromX = from.x;
							// Клетки обмена показываются на своих будущих местах
							if (x == fromX && y == from.y) {
								Coord to = move.to;
								x = to.x;
								y = to.y;
							} else {
								Coord to = move.to;
								if (x == to.x && y == to.y) {
									y = from.y;
									x = fromX;
								}
							}
							Piece piece = board.getPiece(x, y);
							if (piece != null) {
								BoardEffects.shake(manager, piece);
							}
						}
					}
				}
			}
		}
	}

	private void showBonusGranted(int bonus) {
		Widget.ClickListener listener = new Widget.ClickListener() {
			@Override
			public void onClick(Widget widget) {
				GameScreen.this.closeDialog(widget);
				if (GameScreen.this.game.getPlatform() != null) {
					GameScreen.this.game.getPlatform().openRewardOffer();
				}
			}
		};
		showDialog(DialogFactory.showMessage(this, formatString(114, Integer.toString(bonus)), getString(111), listener, 157, true), true);
	}

	private void showNoBoardError() {
		Widget.ClickListener listener = new Widget.ClickListener() {
			@Override
			public void onClick(Widget widget) {
				GameScreen.this.closeDialog(widget);
				GameScreen.this.endLevel(false, true, false);
			}
		};
		// The state is assigned directly so the no-moves loop stops while the error dialog is
		// open. Closing the dialog ends the level as lost.
		state = 2;
		showDialog(DialogFactory.showError(this, getString(41), listener), true);
		GameUtils.log("canNotGenerateBoard");
	}

	private void goToMap() {
		GameContext context = game;
		context.showScreen(getMapScreen(context.getGameData().getCurrentLevel()));
	}

	private void clearHint() {
		Tutorial current = tutorialState;
		if (current != null) {
			if (!current.isHidden()) {
				return;
			}
			if (tutorialState.hasStep()) {
				advanceTutorial();
				return;
			}
		}
		tutorialState = null;
		tutorialPopup = null;
	}

	private void drawBoosterMask(SpriteBatch batch, BoardView view, float delta) {
		if (state == 10) {
			GameContext context = game;
			if (context != null) {
				int tile = (int) tileSize(context);
				int left = (int) boardLeft(game);
				int bottom = (int) boardTop(game);
				int screenWidth = (int) game.getScreenWidth();
				int screenHeight = (int) game.getScreenHeight();
				int boardWidth = view.getColumns() * tile;
				int boardHeight = view.getRows() * tile;
				// Four bands around the board are dimmed, then every cell that cannot take the
				// hammer.
				if (bottom > 0) {
					batch.draw(getRegion(87), 0.0F, 0.0F, screenWidth, bottom);
				}
				int top = bottom + boardHeight;
				if (top < screenHeight) {
					batch.draw(getRegion(87), 0.0F, top, screenWidth, screenHeight - bottom - boardHeight);
				}
				float stripBottom = Math.max(0.0F, bottom);
				float stripTop = Math.min(screenHeight, top);
				if (left > 0 && stripTop > stripBottom) {
					batch.draw(getRegion(87), 0.0F, stripBottom, left, stripTop - stripBottom);
				}
				int right = left + boardWidth;
				if (right < screenWidth && stripTop > stripBottom) {
					batch.draw(getRegion(87), right, stripBottom, screenWidth - left + boardWidth, stripTop - stripBottom);
				}
				for (int column = 0; column < view.getColumns(); column++) {
					for (int row = 0; row < view.getRows(); row++) {
						if (!view.isCell(column, row) || !view.isSelectable(column, row) && !view.isObstacle(column, row) || state != 10) {
							float x = column * tile + left;
							float y = row * tile + bottom;
							TextureAtlas.AtlasRegion region = getRegion(87);
							float size = tile;
							batch.draw(region, x, y, size, size);
						}
					}
				}
			}
		}
	}

	private void offerPendingBonus() {
		if (pendingBonus > 0 && game.getPlatform() != null && game.getPlatform().getRewardState() == 1) {
			game.getPlatform().markRewardShown();
			int bonus = pendingBonus;
			Widget.ClickListener listener = new Widget.ClickListener() {
				@Override
				public void onClick(Widget widget) {
					GameScreen.this.closeDialog(widget);
					GameScreen.this.applyPendingBonus();
				}
			};
			showDialog(DialogFactory.showMessage(this, formatString(113, Integer.toString(bonus)), getString(115), listener, 157, false), true);
		}
	}

	public static void drawBackground(SpriteBatch batch, TextureRegion region, float width, float height, int align, boolean unused) {
		// Blending is off only for this opaque fill and is turned back on below, so later draws
		// blend normally.
		batch.disableBlending();
		float regionWidth = region.getRegionWidth();
		float regionHeight = region.getRegionHeight();
		float drawHeight = width * regionHeight / regionWidth;
		float drawWidth;
		// Cover fit: the image is scaled to the width, and if that leaves it short of the height,
		// it is scaled to the height instead. Example: a 1024x512 region on 1080x1920 is drawn
		// 3840x1920 at x -1380. Align bits 4/1 mean right/left and 0x20/8 mean top/bottom;
		// anything else is centred.
		if (drawHeight > height || !(drawHeight < height)) {
			drawWidth = width;
		} else {
			drawHeight = height;
			drawWidth = regionWidth * height / regionHeight;
		}
		batch.draw(region, (align & 4) != 0 ? width - drawWidth : (align & 1) != 0 ? 0.0F : (width - drawWidth) / 2.0F,
				(align & 0x20) != 0 ? height - drawHeight : (align & 8) != 0 ? 0.0F : (height - drawHeight) / 2.0F,
				drawWidth, drawHeight);
		batch.enableBlending();
	}

	private void onLevelWon(Level level, int coins, int total) {
	}

	private void drawBoard(SpriteBatch batch, BoardView view, float delta, Color color) {
		if (view != null) {
			int altTiles = Settings.getInstance().isAltTiles() ? 1 : 0;
			// Same inset as drawPiece: 4 px per side, or 6 with alt tiles.
			int inset = altTiles != 0 ? 6 : 4;
			Color previousColor = batch.getColor();
			if (color != null) {
				batch.setColor(color);
			}
			float tile = tileSize(game);
			float left = boardLeft(game);
			float bottom = boardTop(game);
			int columns = view.getColumns();
			int rows = view.getRows();
			int[][] flags = view.getFlags();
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
					int region = 72;
					if ((cellFlags & 4) != 0) {
						// In state 13, a locked cell keeps the plain region while its lock
						// animation runs and switches after it ends. An iced cell is left blank
						// while its animation runs.
						if (state == 13) {
							Animated anim = effects.getQueue().getLockAnim(column, row);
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
							Animated anim = effects.getQueue().getIceAnim(column, row);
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
					int overlayFlags = flags[column][row];
					// Overlay flags replace the background region chosen above, so a cell that has
					// both draws only the overlay.
					if ((overlayFlags & 0x2000000) != 0) {
						if (state == 13) {
							Animated anim = effects.getQueue().getChainAnim(column, row);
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
							Animated anim = effects.getQueue().getGlassAnim(column, row);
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
							Animated anim = effects.getQueue().getWebAnim(column, row);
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
					// Latches true at the first cell with walls. The wall pass below runs only
					// then.
					hasWalls = !hasWalls && view.getWalls(column, row) > 0 ? true : hasWalls;
					if (region >= 0) {
						batch.draw(getRegion(region), cellX, cellY, tile, tile);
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
						int walls = view.getWalls(column, row);
						if (walls > 0) {
							// Wall sprites sit half a tile off the cell: bits 4 and 0x10 shift up
							// and down, bits 2 and 8 shift right and left.
							if ((walls & 4) != 0) {
								batch.draw(getRegion(70), wallX, wallY + tile / 2.0F, tile, tile);
							}
							if ((walls & 0x10) != 0) {
								batch.draw(getRegion(70), wallX, wallY - tile / 2.0F, tile, tile);
							}
							if ((walls & 2) != 0) {
								batch.draw(getRegion(71), wallX + tile / 2.0F, wallY, tile, tile);
							}
							if ((walls & 8) != 0) {
								batch.draw(getRegion(71), wallX - tile / 2.0F, wallY, tile, tile);
							}
						}
						wallY += tile;
					}
					wallX += tile;
				}
			}
			AnimationSlots slots = effects;
			if (slots != null) {
				slots.draw(getAtlas(), batch, boardLeft(game), boardTop(game), delta, 0);
			}
			ParticleSystem particles = overlayEffects;
			if (particles != null) {
				particles.draw(batch, delta, false);
			}
			int[][] fallRows = view.getFallRows();
			// Pieces are drawn in two passes, layer 1 first, so layer-0 pieces end up on top.
			// Glows drawn in the first pass stay under every layer-0 piece.
			for (int layer = 1; layer >= 0; layer--) {
				for (int column = 0; column < columns; column++) {
					for (int row = 0; row < rows; row++) {
						Color tint = color;
						Piece piece = view.getPiece(column, row);
						if (piece != null) {
							float pieceX = column * tile;
							float pieceY = row * tile;
							// Фигура не рисуется ниже клетки, из которой она появляется
							float minY;
							if (fallRows == null) {
								int spawnRow = row;
								while (spawnRow >= 0 && !view.isSpawner(column, spawnRow)) {
									spawnRow--;
								}
								minY = spawnRow < 0 ? bottom : bottom + spawnRow * tile;
							} else {
								minY = bottom + fallRows[column][row] * tile;
							}
							float scaleX = 1.0F;
							float scaleY = 1.0F;
							int pieceLayer;
							// Only the default branch applies piece scale. Fall-in, refill, swap
							// and fake swap draw at scale 1, and debug replay ignores the drawn
							// position.
							if (state == 1 || state == 7) {
								pieceX = piece.getDrawX();
								pieceY = piece.getDrawY();
								pieceLayer = piece.getLayer();
							} else if (state == 4) {
								pieceX = piece.getDrawX();
								pieceY = piece.getDrawY();
								pieceLayer = piece.getLayer();
							} else if (state == 5) {
								pieceX = piece.getDrawX();
								pieceY = piece.getDrawY();
								pieceLayer = piece.getLayer();
							} else if (!isDebugReplay()) {
								pieceX = piece.getDrawX();
								pieceY = piece.getDrawY();
								pieceLayer = piece.getLayer();
								scaleX = piece.getScaleX();
								scaleY = piece.getScaleY();
							} else {
								pieceLayer = 0;
							}
							float drawX = pieceX + left;
							float drawY = pieceY + bottom;
							if (color == null) {
								if (piece.tint == Palette.DEFAULT) {
									tint = null;
								} else {
									tint = piece.getColor();
								}
							}
							if (layer == 1 && piece.isGlowing()) {
								TextureAtlas.AtlasRegion glow = getRegion(48);
								float half = tile / 2.0F;
								float size = tile * 2.0F;
								drawScaled(batch, glow, drawX - half, drawY - half, size, size, scaleX, scaleY, tint, 0.0F);
							}
							if (pieceLayer == layer) {
								TextureAtlas.AtlasRegion region = getPieceRegion(getAtlas(), piece.getType(), piece.getKind(), altTiles != 0);
								if (region != null && !(drawY < minY)) {
									TextureAtlas.AtlasRegion shown = piece.getType() == 7 && state == 2 && tutorial.isActive()
											&& tutorial.getColumn() == column && tutorial.getRow() == row
											? getRegion(tutorial.getFrame(2, delta, false)) : region;
									float offset = inset;
									float size = tile - inset * 2;
									drawScaled(batch, shown, drawX + offset, drawY + offset, size, size, scaleX, scaleY, tint, 0.0F);
								}
								if ((flags[column][row] & 8) != 0) {
									Animated anim;
									if (state == 13) {
										anim = effects.getQueue().getCoverAnim(column, row);
										if (anim != null && anim.isFinished()) {
											anim = null;
										}
									} else {
										anim = null;
									}
									if (anim == null) {
										drawSquare(batch, getRegion(24), drawX, drawY, tile, tint);
									}
								}
							}
						}
					}
				}
			}
			AnimationSlots upperSlots = effects;
			if (upperSlots != null) {
				upperSlots.draw(getAtlas(), batch, boardLeft(game), boardTop(game), delta, 1);
			}
			float markX = left;
			for (int column = 0; column < columns; column++) {
				float markY = bottom;
				for (int row = 0; row < rows; row++) {
					if (view.isCell(column, row) && view.isSpawner(column, row)) {
						batch.draw(getRegion(81), markX, markY - tile / 2.0F, tile, tile);
					}
					int cellFlags = flags[column][row];
					int region;
					boolean marker;
					// Marker flags are checked in a fixed order, and the first set bit wins. A
					// marker is drawn shrunk above its cell: with tile 120 it is 110 x 60 at x +
					// 5, y + 122.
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
						TextureAtlas.AtlasRegion markerRegion = getRegion(region);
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
			BoardObject[] objects = view.getObjects();
			if (objects != null) {
				TextureAtlas.AtlasRegion baseRegion = getRegion(30);
				TextureAtlas.AtlasRegion largeRegion = getRegion(39);
				TextureAtlas.AtlasRegion crateRegion = getRegion(214);
				TextureAtlas.AtlasRegion bonusRegion = getRegion(223);
				TextureAtlas.AtlasRegion smallRegion = getRegion(232);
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
				// In state 13, moving objects use animated frames. In state 2 with an active
				// highlight, the target object uses idle frames. All other cases use the static
				// regions.
				if (state == 13) {
					movingBase = getRegion(tutorial.getFrame(1, delta, true));
					movingLarge = getRegion(tutorial.getFrame(5, delta, true));
					movingCrate = getRegion(tutorial.getFrame(8, delta, true));
					movingBonus = getRegion(tutorial.getFrame(10, delta, true));
					movingSmall = getRegion(tutorial.getFrame(13, delta, true));
					idleLarge = null;
					idleBase = null;
					idleCrate = null;
					idleBonus = null;
					idleSmall = null;
				} else if (state == 2 && tutorial.isActive()) {
					idleLarge = getRegion(tutorial.getFrame(4, delta, false));
					idleBase = getRegion(tutorial.getFrame(0, delta, false));
					idleCrate = getRegion(tutorial.getFrame(7, delta, false));
					idleBonus = getRegion(tutorial.getFrame(9, delta, false));
					idleSmall = getRegion(tutorial.getFrame(12, delta, false));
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
				int targetColumn = tutorial.getColumn();
				int targetRow = tutorial.getRow();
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
						// Two type values count as crates; the second one gets a different back
						// sprite.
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
							// Once the idle animation has finished, the target is cleared so the
							// highlight plays once, and the object goes back to its static region.
							if (isLarge) {
								if (!tutorial.isFinished(4)) {
									region = idleLarge;
								} else {
									tutorial.setTarget(-1, -1);
									region = null;
								}
							} else if (isBonus) {
								if (!tutorial.isFinished(9)) {
									region = idleBonus;
								} else {
									tutorial.setTarget(-1, -1);
									region = null;
								}
							} else {
								HighlightAnimator animator = tutorial;
								if (isSmall) {
									if (!animator.isFinished(12)) {
										region = idleSmall;
									} else {
										tutorial.setTarget(-1, -1);
										region = null;
									}
								} else if (isCrate) {
									if (!animator.isFinished(7)) {
										region = idleCrate;
									} else {
										tutorial.setTarget(-1, -1);
										region = null;
									}
								} else if (!animator.isFinished(0)) {
									region = idleBase;
								} else {
									tutorial.setTarget(-1, -1);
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
						if (isLarge) {
							drawSquare(batch, region, left + objects[index].getColumn() * tile + objects[index].getOffsetX() + largeInset,
									bottom + objects[index].getRow() * tile + objects[index].getOffsetY() + largeInset, largeSize, color);
						} else if (isBonus) {
							drawRect(batch, region, left + objects[index].getColumn() * tile + objects[index].getOffsetX() + bonusInsetX,
									bottom + objects[index].getRow() * tile + objects[index].getOffsetY() + bonusInsetY, bonusWidth, bonusHeight, color);
						} else if (!isSmall) {
							if (isCrate) {
								TextureAtlas.AtlasRegion crateBack = getRegion(isSecondCrate ? 241 : 242);
								drawSquare(batch, crateBack, left + objects[index].getColumn() * tile + objects[index].getOffsetX(),
										bottom + objects[index].getRow() * tile + objects[index].getOffsetY(), tile, color);
							}
							drawSquare(batch, region, left + objects[index].getColumn() * tile + objects[index].getOffsetX(),
									bottom + objects[index].getRow() * tile + objects[index].getOffsetY(), tile, color);
						} else {
							drawRect(batch, region, left + objects[index].getColumn() * tile + objects[index].getOffsetX() + smallInset,
									bottom + objects[index].getRow() * tile + objects[index].getOffsetY() + smallInset, smallSize, smallSize, color);
						}
					}
				}
			}
			// Counter and crate sprites are two tiles square, drawn from the cell's lower-left
			// corner with the number set 10 px in.
			float counterSize = tile * 2.0F;
			float arrowSize = 0.7F * tile;
			TextureAtlas.AtlasRegion counterRegion = getRegion(199);
			getRegion(203);
			for (int column = 0; column < columns; column++) {
				for (int row = 0; row < rows; row++) {
					int counter = view.getCounter(column, row);
					if (counter > 0) {
						if (state == 2 && tutorial.isActive() && tutorial.getColumn() == column && tutorial.getRow() == row) {
							counterRegion = getRegion(tutorial.getFrame(6, delta, false));
						} else if (state == 6) {
							counterRegion = getRegion(199);
							Animated anim = effects.getQueue().getCounterAnim(column, row);
							if (anim != null && anim.isFinished()) {
								anim = null;
							}
							if (anim != null) {
								counterRegion = getRegion(200);
							}
						}
						float x = left + column * tile;
						float y = bottom + row * tile;
						drawSquare(batch, counterRegion, x, y, counterSize, color);
						drawNumber(batch, counter, x + 10.0F, y + 10.0F);
					}
					int crate = view.getCrate(column, row);
					if (crate > 0) {
						TextureAtlas.AtlasRegion crateRegion = getRegion(203);
						int crateColor = view.getCrateColor(column, row);
						if (state == 2 && tutorial.isActive() && tutorial.getColumn() == column && tutorial.getRow() == row) {
							crateRegion = getRegion(tutorial.getFrame(11, delta, false));
						} else if (state == 6) {
							crateRegion = getRegion(203);
							Animated anim = effects.getQueue().getCrateAnim(column, row);
							if (anim != null && anim.isFinished()) {
								anim = null;
							}
							if (anim != null) {
								crateRegion = getRegion(204);
							}
						}
						float x = left + column * tile;
						float y = bottom + row * tile;
						drawSquare(batch, crateRegion, x, y, counterSize, color);
						drawNumber(batch, crate, x + 10.0F, y + 10.0F);
						if (crateColor >= 0 && crateColor < 4) {
							// Colors 0..3 each have two sprite variants. Example: color 2 with alt
							// tiles gives 2 * 2 + 206 + 1 = 211.
							TextureAtlas.AtlasRegion arrow = getRegion(crateColor * 2 + 206 + altTiles);
							float half = arrowSize / 2.0F;
							drawSquare(batch, arrow, x + tile - half, y + 1.5F * tile - half, arrowSize, color);
						}
					}
				}
			}
			AnimationSlots topSlots = effects;
			if (topSlots != null) {
				topSlots.draw(getAtlas(), batch, boardLeft(game), boardTop(game), delta, 3);
			}
			// The tutorial and booster masks are drawn after the batch colour is restored, so a
			// tint passed in does not colour them. The top particles go between the two.
			drawTutorialMask(batch, view, delta);
			batch.setColor(previousColor);
			ParticleSystem topParticles = overlayEffects;
			if (topParticles != null) {
				topParticles.draw(batch, delta, true);
			}
			drawBoosterMask(batch, view, delta);
			// A 400 px icon is centred on the board while the fall-in after a no-moves shuffle is
			// still running.
			if (state == 1 && noMoreMoves) {
				ProgressTimer progress = timerAnim;
				if (progress != null && progress.isRunning()) {
					drawSquare(batch, getRegion(112), left + (columns * tile - 400.0F) / 2.0F,
							bottom + (tile * rows - 400.0F) / 2.0F, 400.0F, dimColor);
				}
			}
		}
	}

	private void trySwap() {
		int next;
		if (pulse.hasDirection()) {
			board.saveSnapshot();
			MatchList matches = board.findSwapMatches(pulse, true);
			if (matches != null && matches.size > 0) {
				pulse.setMatches(matches);
				next = 4;
			} else {
				next = 5;
			}
		} else {
			next = 2;
		}
		requestState(next);
	}

	private void drawBorders(SpriteBatch batch, BoardView view, float left, float bottom, float size, int columns, int rows) {
		float half = size / 2.0F;
		// The border grid has one more corner than cells in each direction and starts half a tile
		// down and left, so each sprite is centred on a cell corner. Rotation is counted in
		// quarter turns.
		int x = (int) (left - half);
		for (int column = 0; column < columns + 1; column++) {
			int y = (int) (bottom - half);
			int variant = 0;
			for (int row = 0; row < rows + 1; row++) {
				int border = view.getBorder(column, row);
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
					batch.draw(getRegion(region), x, y, half, half, size, size, 1.0F, 1.0F, rotation * 90.0F);
				}
				y = (int) (y + size);
			}
			x = (int) (x + size);
		}
	}

	private void startTutorial() {
		TutorialData data = board.getLevel().getTutorial();
		if (data != null && data.getStepCount() != 0) {
			tutorialState = new Tutorial(data);
			advanceTutorial();
		} else {
			tutorialState = null;
			tutorialPopup = null;
		}
	}

	private void drawNumber(SpriteBatch batch, int value, float x, float y) {
		// Handles up to three digits; 1000 or more draws nothing. Example: 47 draws the 4, then
		// the 7 placed after the width of the 4.
		if (value < 10) {
			TextureAtlas.AtlasRegion region = getRegion(value + 243);
			batch.draw(region, x, y, 0.0F, 0.0F, region.originalWidth, region.originalHeight, 1.0F, 1.0F, 0.0F);
		} else if (value < 100) {
			TextureAtlas.AtlasRegion region = getRegion(value / 10 + 243);
			float width = region.originalWidth;
			batch.draw(region, x, y, 0.0F, 0.0F, width, region.originalHeight, 1.0F, 1.0F, 0.0F);
			TextureAtlas.AtlasRegion last = getRegion(value % 10 + 243);
			batch.draw(last, x + width, y, 0.0F, 0.0F, last.originalWidth, last.originalHeight, 1.0F, 1.0F, 0.0F);
		} else if (value < 1000) {
			TextureAtlas.AtlasRegion region = getRegion(value / 100 + 243);
			float width = region.originalWidth;
			batch.draw(region, x, y, 0.0F, 0.0F, width, region.originalHeight, 1.0F, 1.0F, 0.0F);
			float middleX = x + width;
			TextureAtlas.AtlasRegion middle = getRegion(value / 10 % 10 + 243);
			float middleWidth = middle.originalWidth;
			batch.draw(middle, middleX, y, 0.0F, 0.0F, middleWidth, middle.originalHeight, 1.0F, 1.0F, 0.0F);
			TextureAtlas.AtlasRegion last = getRegion(value % 10 + 243);
			batch.draw(last, middleX + middleWidth, y, 0.0F, 0.0F, last.originalWidth, last.originalHeight, 1.0F, 1.0F, 0.0F);
		}
	}

	private void stopHint() {
		Tutorial current = tutorialState;
		if (current != null) {
			current.setPassed(true);
		}
	}

	private void drawTutorialMask(SpriteBatch batch, BoardView view, float delta) {
		if (game != null) {
			Tutorial current = tutorialState;
			if (current != null && !current.isHidden() && !tutorialState.isDone()) {
				float tile = tileSize(game);
				float left = boardLeft(game);
				float bottom = boardTop(game);
				for (int column = 0; column < view.getColumns(); column++) {
					for (int row = 0; row < view.getRows(); row++) {
						if (!tutorialState.isHighlighted(column, row)) {
							float x = left + column * tile;
							float y = bottom + row * tile;
							if (view.isCell(column, row)) {
								batch.draw(getRegion(87), x, y, tile, tile);
							}
						}
					}
				}
			}
		}
	}

	private ActorGroup createButtonPanel(boolean landscape, Atlas atlas, float length, float buttonSize, float padding) {
		ActorGroup panel = new ActorGroup();
		// The first two buttons are spaced by the bar length and later ones by the button size.
		// Landscape steps along y, portrait along x.
		float gap = (length - buttonSize) / 2.0F;
		float doublePadding = padding * 2.0F;
		float innerSize = buttonSize - doublePadding;
		boolean locked = game.getGameData().areBoostersLocked();
		undoButton = GameDialogs.createBoosterButton(panel, atlas, 110, boosterListener(0, locked), gap, gap, padding, innerSize, locked);
		float y = length + gap + gap;
		float x;
		if (landscape) {
			x = gap;
		} else {
			x = y;
			y = gap;
		}
		restartButton = GameDialogs.createBoosterButton(panel, atlas, 112, boosterListener(3, locked), x, y, padding, innerSize, locked);
		float step = length + gap;
		if (landscape) {
			y += step;
		} else {
			x += step;
		}
		hintButton = GameDialogs.createBoosterButton(panel, atlas, 111, boosterListener(1, locked), x, y, padding, innerSize, locked);
		step = length + gap;
		if (landscape) {
			y += step;
		} else {
			x += step;
		}
		hintToggle = GameDialogs.createToggleButton(panel, atlas, new int[]{113, 114}, new Widget.ClickListener() {
			@Override
			public void onClick(Widget widget) {
				GameScreen.this.menuRequested = true;
			}
		}, x, y, padding, innerSize, false);
		step = buttonSize + gap;
		if (landscape) {
			y += step;
		} else {
			x += step;
		}
		Button storeButton = Button.createButton(new IconSource(atlas, 156), x, y, 9, 0.0F, new Widget.ClickListener() {
			@Override
			public void onClick(Widget widget) {
				GameScreen.this.openStore(GameScreen.this.getGame(), GameScreen.this);
			}
		});
		float size = doublePadding + innerSize;
		storeButton.setSize(size, size);
		storeButton.setBackground(new MirroredDrawable(new RegionDrawable(atlas.getRegion(149))));
		if (locked) {
			storeButton.setColor(Palette.DISABLED);
		}
		panel.addChild(storeButton);
		step = buttonSize + gap;
		if (landscape) {
			y += step;
		} else {
			x += step;
		}
		Button styleButton = GameDialogs.createToggleButton(panel, atlas, new int[]{134, 135}, new Widget.ClickListener() {
			@Override
			public void onClick(Widget widget) {
				GameScreen.this.toggleTileStyle();
			}
		}, x, y, padding + 5.0F, innerSize - 10.0F, false);
		tileStyleToggle = styleButton;
		if (styleButton != null) {
			styleButton.setSelected(!Settings.getInstance().isAltTiles() ? 1 : 0);
		}
		step = buttonSize + gap;
		if (landscape) {
			y += step;
		} else {
			x += step;
		}
		// After the last step, the larger coordinate is the panel's length along its axis.
		float extent = Math.max(x, y);
		panel.setAlign(9);
		panel.setPosition(0.0F, 0.0F);
		panel.setWidth(landscape ? length : extent);
		panel.setHeight(!landscape ? length : extent);
		panel.layout();
		return panel;
	}

	private void shuffleBoard(boolean keepPieces, boolean skipInit) {
		if (board.shuffle(keepPieces, true)) {
			// A successful shuffle replays the fall-in, or goes straight to waiting in fast mode.
			requestState(skipInit ? 2 : 1);
		} else {
			showNoBoardError();
		}
	}

	private ActorGroup createTextPopup(Atlas atlas, float x, float y, String message, int font, Color color, float width,
			float padding, int patch, Widget.ClickListener listener, boolean vertical) {
		ActorGroup popup = new ActorGroup();
		popup.setColor(Color.valueOf("ffffffee"));
		float noOffset = 0.0F;
		float buttonWidth;
		float buttonHeight;
		Widget button;
		if (listener != null) {
			LabelButton close = LabelButton.create(atlas, getString(78), font, color, 0.0F, 0.0F, 12, 0.0F, null);
			if (patch >= 0) {
				close.setBackground(WidgetFactory.createBackground(new PatchDrawable(atlas.getPatch(patch)), null));
			}
			close.setTextOffset(-6.0F);
			close.setPadding(70.0F, 50.0F, 70.0F, 50.0F);
			close.setClickListener(listener);
			buttonWidth = close.getBoundsWidth() + 10.0F;
			buttonHeight = close.getBoundsHeight();
			button = close;
		} else {
			button = null;
			buttonHeight = 0.0F;
			buttonWidth = 0.0F;
		}
		LabelButton text = LabelButton.create(atlas, "", font, color, padding, padding, 9, 0.0F, null);
		text.setScale(1.0F, 1.0F);
		// In horizontal mode the text width shrinks by the close button's width. The text area is
		// at least 150 px tall.
		text.setWrappedText(message, (width - 2.0F * padding - (!vertical ? buttonWidth : noOffset)) / 1.0F, false);
		float textHeight = Math.max(150.0F, text.getBoundsHeight() + padding);
		float height = padding + (!vertical ? Math.max(buttonHeight, textHeight) : textHeight);
		popup.addChild(text);
		popup.setAlign(9);
		popup.setPosition(x, y);
		popup.setWidth(vertical ? width : width - buttonWidth);
		popup.setHeight(height);
		popup.layout();
		if (patch >= 0) {
			popup.setBackground(WidgetFactory.createBackground(new PatchDrawable(atlas.getPatch(patch)), null));
		}
		if (listener != null) {
			if (vertical) {
				// In vertical mode the close button sits past the popup's top-right corner.
				button.setPosition(width - 10.0F, height + 20.0F);
			} else {
				button.setPosition(width, height - buttonHeight);
			}
			popup.addChild(button);
		}
		return popup;
	}

	private void resetStateStream() {
		pulse.clear();
	}

	private DialogPanel createMenuDialog() {
		Atlas atlas = getAtlas();
		final DialogPanel menu = DialogFactory.createMenu(this, 30, 30, true);
		menu.setCloseable(true);
		float menuWidth = menu.getContentWidth();
		float buttonSize = (int) getButtonSize() - 0;
		String title = getString(33);
		Color textColor = Palette.TEXT;
		float center = menuWidth / 2.0F;
		LabelButton titleLabel = LabelButton.create(atlas, title, 0, textColor, center, 0.0F, 10, 30,
				WidgetFactory.createBackground(new RegionDrawable(atlas.getRegion(154)), null));
		titleLabel.setMinWidth(500.0F);
		titleLabel.setTextOffset(-6.0F);
		titleLabel.fitToText();
		DialogFactory.addRow(menu, titleLabel, 0, 0, 30);
		ActorGroup toolbar = new ActorGroup();
		toolbar.setPosition(center, 0.0F);
		toolbar.setAlign(10);
		toolbar.setSpacing(10.0F);
		toolbar.setBackground(WidgetFactory.createBackground(new PatchDrawable(atlas.getPatch(2)), null));
		Widget soundToggle = CheckBox.create(atlas, Settings.getInstance().isSoundOn(), 132, 133, 10.0F, 10.0F, 9, 0,
				new Widget.ToggleListener() {
					@Override
					public void onToggle(Widget widget, boolean on) {
						Settings.getInstance().setSoundOn(on);
						GameScreen.this.getGame().getOverlay().refresh(false);
					}
				});
		soundToggle.setSize(buttonSize, buttonSize);
		DialogFactory.addItem(toolbar, soundToggle, 20, 0, 0);
		Widget musicToggle = CheckBox.create(atlas, Settings.getInstance().isMusicOn(), 130, 131, 10.0F, 10.0F, 9, 0,
				new Widget.ToggleListener() {
					@Override
					public void onToggle(Widget widget, boolean on) {
						Settings.getInstance().setMusicOn(on);
						if (on) {
							GameScreen.this.hideMenu();
						}
					}
				});
		musicToggle.setSize(buttonSize, buttonSize);
		DialogFactory.addItem(toolbar, musicToggle, 10, 0, 0);
		IconSource targetsIcon = new IconSource(atlas, 138);
		float noPadding = 0;
		Widget targetsButton = Button.createButton(targetsIcon, 10.0F, 10.0F, 9, noPadding, new Widget.ClickListener() {
			@Override
			public void onClick(Widget widget) {
				GameScreen.this.hideMenu();
				menu.close(GameScreen.this.game, true);
				GameScreen.this.showTargets();
			}
		});
		targetsButton.setSize(buttonSize, buttonSize);
		DialogFactory.addItem(toolbar, targetsButton, 10, 0, 0);
		Widget speedButton = Button.createButton(new IconSource(atlas, 139), 10.0F, 10.0F, 9, noPadding, new Widget.ClickListener() {
			@Override
			public void onClick(Widget widget) {
				menu.close(GameScreen.this.game, true);
				GameScreen.this.hideMenu();
				Tuning.speed = 0.5F;
			}
		});
		speedButton.setSize(buttonSize, buttonSize);
		DialogFactory.addItem(toolbar, speedButton, 10, 0, 0);
		Widget helpButton = Button.createButton(new IconSource(atlas, 129), 10.0F, 10.0F, 9, noPadding, new Widget.ClickListener() {
			@Override
			public void onClick(Widget widget) {
				menu.close(GameScreen.this.game, true);
				GameScreen.this.hideMenu();
				GameScreen.this.showHelp(GameScreen.this.game, null);
			}
		});
		helpButton.setSize(buttonSize, buttonSize);
		DialogFactory.addItem(toolbar, helpButton, 10, 10, 0);
		DialogFactory.addRow(menu, toolbar, 15, 0, 15);
		float rowX = (menuWidth - toolbar.getBoundsWidth()) / 2.0F;
		ActorGroup styleRow = new ActorGroup();
		styleRow.setPosition(rowX, 0.0F);
		styleRow.setAlign(9);
		Widget styleToggle = CheckBox.create(atlas, Settings.getInstance().isAltTiles(), 50, 1, 0.0F, 0.0F, 9, 0,
				new Widget.ToggleListener() {
					@Override
					public void onToggle(Widget widget, boolean on) {
						GameScreen.this.toggleTileStyle();
					}
				});
		styleToggle.setSize(buttonSize, buttonSize);
		DialogFactory.addItem(styleRow, styleToggle, 0, 0, 0);
		String styleText = "-" + getString(34);
		float labelY = buttonSize / 2.0F;
		DialogFactory.addItem(styleRow, LabelButton.create(atlas, styleText, 1, textColor, buttonSize, labelY, 17, 0.0F, null), 0, 0, 0);
		DialogFactory.addRow(menu, styleRow, 15, 0, 15);
		ActorGroup hintRow = new ActorGroup();
		hintRow.setPosition(rowX, 0.0F);
		hintRow.setAlign(9);
		CheckBox hintsToggle = CheckBox.create(atlas, Settings.getInstance().isHintsOff(), 146, 144, 0.0F, 0.0F, 9, 0,
				new Widget.ToggleListener() {
					@Override
					public void onToggle(Widget widget, boolean on) {
						GameScreen.this.toggleAutoHints();
					}
				});
		hintsToggle.setSize(buttonSize, buttonSize);
		DialogFactory.addItem(hintRow, hintsToggle, 0, 0, -20);
		DialogFactory.addItem(hintRow, LabelButton.create(atlas, "- " + getString(86), 1, textColor, buttonSize, labelY, 17, 0.0F, null), 0, 0, -50);
		DialogFactory.addRow(menu, hintRow, 15, 0, 30);
		ActorGroup actionRow = new ActorGroup();
		actionRow.setPosition(rowX, 0.0F);
		actionRow.setAlign(9);
		DialogFactory.addItem(actionRow, LabelButton.createLink(atlas, getString(19), 0.0F, 0.0F, 9, 1.0F, 157, new Widget.ClickListener() {
			@Override
			public void onClick(Widget widget) {
				GameScreen.this.hideMenu();
				menu.close(GameScreen.this.game, true);
				GameScreen.this.confirmRestart();
			}
		}), 0, 0, 0);
		Widget quitButton = Button.createButton(new IconSource(atlas, 127), 0.0F, 0.0F, 9, noPadding, new Widget.ClickListener() {
			@Override
			public void onClick(Widget widget) {
				GameScreen.this.hideMenu();
				GameScreen.this.confirmQuit(false);
				menu.close(GameScreen.this.game, true);
			}
		});
		quitButton.setSize(buttonSize, buttonSize);
		DialogFactory.addItem(actionRow, quitButton, 135, 0, 0);
		DialogFactory.addRow(menu, actionRow, 30, 0, 30);
		GameContext context = this.game;
		if (context != null && context.isLandscape()) {
			float menuHeight = menu.getContentHeight();
			float menuTop = menu.getPosY();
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
				menu.setPosition(menu.getPosX(), y);
			}
		}
		return menu;
	}

	private ActorGroup createMovesBox(Atlas atlas, float width, float height, LabelButton label, int background) {
		ActorGroup box = new ActorGroup();
		label.setPosition(width / 2.0F, height / 2.0F);
		box.addChild(label);
		box.setAlign(9);
		box.setPosition(0.0F, 0.0F);
		box.setWidth(width);
		box.setHeight(height);
		box.layout();
		if (background >= 0) {
			box.setBackground(WidgetFactory.createBackground(new RegionDrawable(atlas.getRegion(background)), null));
		}
		return box;
	}

	private void setTimer(double value) {
		timer = value;
	}

	private void buildHud() {
		Atlas atlas = getAtlas();
		rootGroup = new ActorGroup();
		float width = getWidth();
		float height = getHeight();
		float boardHeight = availableBoardHeight(game);
		boolean landscape = game.isLandscape();
		float panel = panelWidth(landscape);
		setLandscape(landscape);
		lastWidth = game.getLayoutWidth();
		ActorGroup background = new ActorGroup();
		background.setAlign(9);
		background.setPosition(0.0F, 0.0F);
		background.setWidth(landscape ? panel : width);
		background.setHeight(landscape ? height : panel);
		background.layout();
		Widget image;
		if (landscape) {
			image = Button.createImage(new RegionDrawable(atlas.getRegion(153)), panel / 2.0F, height / 2.0F, 18, 0.0F);
			image.setSize(panel, height);
		} else {
			image = Button.createImage(new RegionDrawable(atlas.getRegion(152)), 0.0F, 0.0F, 9, 0.0F);
			image.setSize(width, panel);
		}
		background.addChild(image);
		rootGroup.addChild(background);
		Widget buttons = createButtonPanel(landscape, atlas, getBottomBarHeight(), getButtonSize(), 20.0F);
		buttons.setPosition(landscape ? width - buttons.getOuterWidth() : 0.0F, landscape ? -7.0F : boardHeight - buttons.getOuterHeight());
		rootGroup.addChild(buttons);
		float boxSize = getButtonSize() + 26.0F;
		float boxOffset = (panel - boxSize) / 2.0F;
		float labelOffset = boxOffset + 10.0F;
		Color textColor = Palette.TEXT;
		(movesLabel = LabelButton.create(atlas, "99", 2, textColor, 0.0F, 0.0F, 18, 0.0F, null)).setTextOffset(20.0F);
		Widget movesBox = createMovesBox(atlas, boxSize, boxSize, movesLabel, 151);
		movesBox.setClickListener(new Widget.ClickListener() {
			@Override
			public void onClick(Widget widget) {
				if (GameScreen.this.hasSavedState()) {
					GameScreen.this.confirmUndo(widget);
				}
			}
		});
		float panelLength = (landscape ? 500 : 400) + 40.0F;
		if (stepBadges == null) {
			// 27 goal slots; the goal arrays used by createTargetsPanel must not be longer.
			stepBadges = new CounterBadge[27];
		}
		if (targetBadges == null) {
			targetBadges = new CounterBadge[HexLevel.TARGET_TYPES.length];
		}
		scoreLabel = LabelButton.create(atlas, "0", 1, textColor, 0.0F, 0.0F, 10, 0.0F, null);
		Widget targets = createTargetsPanel(atlas, board, 20.0F, panelLength, targetBadges, stepBadges, landscape);
		targets.setPosition(10.0F, 10.0F);
		rootGroup.addChild(targets);
		float boxX = width - movesBox.getOuterWidth() - 10.0F;
		float boxY = height - movesBox.getOuterHeight() - 10.0F;
		movesBox.setPosition(landscape ? boxOffset - 10.0F : boxX, landscape ? boxY : boxOffset - 10.0F);
		statusLabel = LabelButton.create(atlas, getUndoText(false), 1, Color.WHITE,
				landscape ? panel / 2.0F - 10.0F : boxX + movesBox.getOuterWidth() / 2.0F, landscape ? boxY + 10.0F : labelOffset,
				10, 0.0F, null);
		setToggleState(false, 0);
		float meterLength;
		if (landscape) {
			meterLength = height - movesBox.getOuterHeight() - targets.getOuterHeight() - scoreLabel.getBoundsHeight() - 60.0F;
		} else {
			meterLength = width - movesBox.getOuterWidth() - targets.getOuterWidth() - 60.0F;
		}
		float meterX = targets.getOuterWidth() + 20.0F + 10.0F;
		scoreLabel.setPosition(landscape ? panel / 2.0F : meterX + meterLength / 2.0F, landscape ? targets.getContentHeight() + 10.0F : 10.0F);
		(progressMeter = new LevelMeter()).setSpacing(5.0F);
		progressMeter.setProgress(0.0F);
		progressMeter.setMinWidth(landscape ? 49.0F : meterLength - 4.0F);
		progressMeter.setMinHeight(!landscape ? 49.0F : meterLength);
		progressMeter.setVertical(landscape);
		progressMeter.setBackground(WidgetFactory.createPanel(atlas, 1, -1));
		progressMeter.setAlign(9);
		progressMeter.setPosition(landscape ? (panel - 49.0F) / 2.0F : meterX,
				!landscape ? scoreLabel.getBoundsHeight() + 20.0F : targets.getOuterHeight() + scoreLabel.getBoundsHeight() + 20.0F + 10.0F);
		progressMeter.setFill(new RegionDrawable(atlas.getRegion(155)));
		progressMeter.setStarIcons(new RegionDrawable(atlas.getRegion(126)), new RegionDrawable(atlas.getRegion(125)));
		progressMeter.setStarSize(48.0F);
		DrawableHolder track = WidgetFactory.createPanel(atlas, 0, -1);
		((PatchDrawable) track.getDrawable()).setRegion(atlas.getRegion(90));
		((PatchDrawable) track.getDrawable()).setVertical(landscape);
		progressMeter.setTrack(new WrappedDrawable(track));
		rootGroup.addChild(progressMeter);
		int menuSize = (int) getButtonSize();
		Widget menuButton = Button.createButton(new IconSource(atlas, 128), menuButtonX(), menuButtonY(game), 33, 0.0F,
				new Widget.ClickListener() {
					@Override
					public void onClick(Widget widget) {
						GameScreen.this.hideMenu();
						GameScreen.this.openMenu();
					}
				});
		float size = menuSize - 0;
		menuButton.setSize(size, size);
		rootGroup.addChild(menuButton);
		rootGroup.addChild(movesBox);
		rootGroup.addChild(scoreLabel);
		rootGroup.addChild(statusLabel);
		startFlag = isFlagSet("start");
	}

	private void updateBoardView(AnimationManager manager, int newState, float duration, int delayCount) {
		// In replay, every tween gets zero duration, so pieces snap into place.
		if (isReplay()) {
			duration = 0.0F;
		}
		float tile = tileSize(getGame());
		BoardObject[] objects = board.getObjects();
		if (objects != null) {
			// The loop ends at the first inactive object.
			for (int index = 0; index < objects.length && objects[index].isActive(); index++) {
				if (state == 13) {
					if (objects[index].isMoving()) {
						objects[index].setOffset(0.0F, 0.0F);
						// Moving objects tween their offset from 0 to the distance to the target.
						// Example: column 2 to target column 4 with tile 100 ends at offset 200.
						Animation.animate(objects[index], 1, duration)
								.targetXY(-(objects[index].getColumn() - objects[index].getTargetColumn()) * tile,
										-(objects[index].getRow() - objects[index].getTargetRow()) * tile)
								.ease(Easing.LINEAR).start(manager);
					}
				} else {
					objects[index].setOffset(0.0F, 0.0F);
				}
			}
		}
		for (int column = 0; column < board.getColumns(); column++) {
			for (int row = 0; row < board.getRows(); row++) {
				float x = column * tile + 0.0F;
				float y = row * tile + 0.0F;
				Piece piece = board.getPiece(column, row);
				piece.setPosition(x, y);
				piece.setLayer(0);
				piece.setWidth(tile);
				piece.setHeight(tile);
				piece.getColor().a = 1.0F;
				piece.setRotation(0.0F);
				piece.setScale(1.0F, 1.0F);
				manager.killTarget(piece);
				// Every piece is first reset to its grid cell, layer 0, full alpha, no rotation
				// and scale 1, and its tweens are killed, so an older animation cannot fight the
				// new one. After that, states 1 and 7 animate fall paths (state 7 only for new
				// pieces), and the swap states move only the swapped pair.
				if (newState != 1 && (newState != 7 || !piece.isNew())) {
					if (state == 4) {
						Coord from = pulse.from;
						Animation animation;
						Coord target;
						if (column == from.x && row == from.y) {
							animation = Animation.moveTo(piece, 1, duration);
							target = pulse.to;
						} else {
							Coord to = pulse.to;
							if (column != to.x || row != to.y) {
								continue;
							}
							animation = Animation.moveTo(piece, 1, duration);
							target = pulse.from;
						}
						animation.targetXY(target.x * tile + 0.0F, target.y * tile + 0.0F).ease(Easing.QUAD_OUT).start(manager);
					} else if (state == 5) {
						// Неудачный обмен: фигуры меняются местами и возвращаются обратно
						Coord from = pulse.from;
						if (column == from.x && row == from.y) {
							AnimationSequence sequence = AnimationSequence.create();
							float half = duration / 2.0F;
							Animation there = Animation.moveTo(piece, 1, half);
							Coord to = pulse.to;
							AnimationSequence chain = sequence.push(there.targetXY(to.x * tile + 0.0F, to.y * tile + 0.0F).ease(Easing.QUAD_IN))
									.push(Animation.set(piece, 6).targetValue(1.0F));
							Animation back = Animation.moveTo(piece, 1, half).targetXY(x, y);
							chain.push(back.ease(Easing.QUAD_OUT)).start(manager);
						} else {
							Coord to = pulse.to;
							if (column == to.x && row == to.y) {
								AnimationSequence sequence = AnimationSequence.create().push(Animation.set(piece, 6).targetValue(1.0F));
								float half = duration / 2.0F;
								Animation there = Animation.moveTo(piece, 1, half);
								Coord origin = pulse.from;
								AnimationSequence chain = sequence.push(there.targetXY(origin.x * tile + 0.0F, origin.y * tile + 0.0F).ease(Easing.QUAD_IN))
										.push(Animation.set(piece, 6).targetValue(0.0F));
								Animation back = Animation.moveTo(piece, 1, half).targetXY(x, y);
								chain.push(back.ease(Easing.QUAD_OUT)).start(manager);
							}
						}
					}
				} else {
					Array path = piece.getPath();
					if (path != null && path.size > 1) {
						AnimationSequence sequence = AnimationSequence.create();
						AnimationBase animation;
						// A straight column path is one tween from the first cell to the last,
						// taking (cells - 1) x duration; a 4-cell path at 0.4 s runs 1.2 s. Any
						// other path gets one linear step per cell.
						if (Piece.isColumnPath(path)) {
							piece.setPosition(((Coord) path.get(0)).x * tile + 0.0F, ((Coord) path.get(0)).y * tile + 0.0F);
							AnimationSequence chain = sequence.push(Animation.set(piece, 1)
									.targetXY(((Coord) path.get(0)).x * tile + 0.0F, ((Coord) path.get(0)).y * tile + 0.0F)
									.ease(Easing.LINEAR));
							if (piece.getDelay() > 0) {
								// The per-piece delay scales with duration. Example: delay 2 at
								// 0.1 s waits 0.2 s.
								chain = chain.delay(piece.getDelay() * duration);
							}
							animation = chain.push(Animation.moveTo(piece, 1, (path.size - 1) * duration)
									.targetXY(((Coord) path.get(0)).x * tile + 0.0F, ((Coord) path.get(path.size - 1)).y * tile + 0.0F)
									.ease(Easing.QUAD_OUT));
						} else {
							for (int step = 0; step < path.size; step++) {
								if (step == 0) {
									piece.setPosition(((Coord) path.get(step)).x * tile + 0.0F, ((Coord) path.get(step)).y * tile + 0.0F);
									sequence = sequence.push(Animation.set(piece, 1)
											.targetXY(((Coord) path.get(step)).x * tile + 0.0F, ((Coord) path.get(step)).y * tile + 0.0F)
											.ease(Easing.LINEAR));
									if (piece.getDelay() > 0) {
										sequence = sequence.delay(piece.getDelay() * duration);
									}
								} else {
									sequence = sequence.push(Animation.moveTo(piece, 1, duration)
											.targetXY(((Coord) path.get(step)).x * tile + 0.0F, ((Coord) path.get(step)).y * tile + 0.0F)
											.ease(Easing.LINEAR));
								}
							}
							animation = sequence;
						}
						animation.start(manager);
					} else {
						GameUtils.log("!!!!!!!!!!!!!!!!!!!!!!!!");
					}
				}
				// Effects are spawned for state-6 pieces that have no plain sprite, are special or
				// have a pending piece animation, and for state-13 cells that have an object
				// animation.
				if (state == 6 && (getPieceRegion(game.getAtlas(), piece.getType(), piece.getKind(), true) == null
						|| piece.isSpecial() || effects.getQueue().getPieceAnim(column, row) != null)
						|| state == 13 && effects.getQueue().getObjectAnim(column, row) != null) {
					if (state == 13) {
						GameUtils.log("MOVE ANIM");
					}
					EffectQueue queue = effects.getQueue();
					if (queue != null) {
						queue.reset();
						queue.spawn(manager, board, this, column, row, x, y, tile, duration, delayCount);
					}
				}
			}
		}
	}

	private void undoMove() {
		// Undo goes back one level only: the snapshot is cleared once read. The game returns to
		// state 2 even if the read fails.
		if (hasSavedState()) {
			ByteArrayInputStream bytes = new ByteArrayInputStream(stateStream.getData());
			DataInputStream input = new DataInputStream(bytes);
			try {
				board.read(input);
				clearSavedState();
				refreshHud(true);
				input.close();
			} catch (IOException e) {
				// Ошибка чтения сохранённого хода игнорируется
			}
			setToggleState(false, 0);
			menuRequested = false;
			setState(2, false, false);
		}
	}

	public static void drawPiece(SpriteBatch batch, TextureAtlas.AtlasRegion region, float x, float y, float scaleX, float scaleY,
			Color color, float rotation, GameContext app, boolean altTiles) {
		int inset;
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
		// Inset 4 px per side, or 6 with alt tiles. Example: tile 120 draws a 112 or 108 px
		// sprite.
		drawScaled(batch, region, drawX, drawY, tile - border, tileSize(app) - border, scaleX, scaleY, color, rotation);
	}

	private void setToggleState(boolean selected, int value) {
		Button toggle = hintToggle;
		if (toggle != null) {
			toggle.setSelected(selected ? 1 : 0);
		}
	}

	private void setBoosterMode(boolean active, boolean unused) {
	}

	private void showStatusPopup(int messageId) {
		statusPopup = null;
		// -1 hides the popup. The id is kept so onLayout can rebuild it.
		statusMessageId = messageId;
		if (messageId >= 0) {
			boolean landscape = game.isLandscape();
			float width;
			if (landscape) {
				width = Math.min(boardLeft(game) - 40.0F, 600.0F);
			} else {
				width = 1000.0F;
			}
			ActorGroup popup = createTextPopup(getAtlas(), 0.0F, 0.0F, getString(messageId), 1, Palette.TEXT, width, 25.0F, 2, null, landscape);
			statusPopup = popup;
			if (landscape) {
				popup.setPosition(boardLeft(game) - 20 - statusPopup.getBoundsWidth(), (getHeight() - statusPopup.getBoundsHeight()) / 2.0F);
			} else {
				popup.setPosition(boardCenterX() - width / 2.0F, boardTop(game) - 20 - statusPopup.getBoundsHeight());
			}
		}
	}

	public static TextureAtlas.AtlasRegion getPieceRegion(Atlas atlas, int type, int kind, boolean altTiles) {
		int index = getPieceRegionIndex(type, kind, altTiles);
		return index >= 0 ? atlas.getRegion(index) : null;
	}

	public static int getPieceRegionIndex(int type, int kind, boolean altTiles) {
		int index;
		if (type > 0 && type < 9) {
			// Types 1..8 map to sprites; anything else gives -1. Example for type 3: plain 2, alt
			// 51, kind 1 gives 14 (alt 57), kind 2 gives 20 (alt 63). Kinds 5 and 6 have fixed
			// sprites, and other kinds use the plain index. Alt tiles apply to the plain index
			// only for types up to 6.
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
		// Cleared before writing so the stream holds only this swap's snapshot.
		DataOutputStream output = new DataOutputStream(stateStream);
		try {
			clearSavedState();
			board.write(output);
			output.close();
		} catch (IOException e) {
			// Ход без сохранения для отмены
		}
	}

	@Override
	public boolean isOpaque() {
		return false;
	}

	public void setRestored(boolean value) {
		restored = value;
		GameUtils.log("setRestored=" + value);
	}

	public int getDebugValue() {
		return picker.getDebugValue();
	}

	public void showAds() {
		GameUtils.log("ADS SHOW");
		if (game.getPlatform() != null && !GameBonuses.getInstance().isAdsRemoved()) {
			updateStatusFlags();
			float scale;
			if (getGame() != null) {
				float panel = panelWidth(true);
				float max = Math.max(getGame().getScreenHeight(), getGame().getScreenWidth());
				if (max > 0.0F) {
					// Example: a 1920 px long side with a 268 px panel gives (1920 - 536) / 1920,
					// about 0.72. -1 means no size is known.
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

	public void confirmUndo(final Widget source) {
		Settings.getInstance().markOffered(10);
		showDialog(DialogFactory.showConfirm(this, 137, 200, 1, 102, 22, new Widget.ClickListener() {
			@Override
			public void onClick(Widget widget) {
				Widget owner = source;
				if (owner != null) {
					GameScreen.this.closeDialog(owner);
				}
				GameScreen.this.closeDialog(widget);
				GameScreen.this.undoMove();
			}
		}, 157, -1, null, -1, true, -1), true);
	}

	@Override
	public void unload() {
		super.unload();
		GameUtils.log("GS.unload");
		Board current = board;
		if (current != null) {
			current.getStats().getScore().setListener(null);
		}
		AnimationSlots slots = effects;
		if (slots != null) {
			slots.dispose();
		}
		effects = null;
		HighlightAnimator animator = tutorial;
		if (animator != null) {
			animator.dispose();
		}
		tutorial = null;
		ParticleSystem particles = overlayEffects;
		if (particles != null) {
			particles.dispose();
		}
		overlayEffects = null;
	}

	public FrameAnimation getAnimation(int id) {
		HighlightAnimator animator = tutorial;
		if (animator != null) {
			return animator.getAnimation(id);
		}
		return null;
	}

	public int getLevelScoreBase() {
		Level level = game.getGameData().getCurrentLevel();
		if (level != null) {
			// Example: level number 4 gives a base of 50000.
			return (level.number + 1) * 10000;
		}
		return 0;
	}

	public int getLevelBonus() {
		return levelBonus;
	}

	public int getEffectiveBonus() {
		if (startFlag) {
			Level level = getGame().getGameData().getCurrentLevel();
			if (level != null && level.isValid()) {
				int number = level.number;
				int bonus = levelBonus;
				if (bonus < 0) {
					// A negative bonus is pushed at least to a floor set by the level number.
					// Example: -2 on level 7 becomes -5, while -8 stays -8. Levels from 500 up,
					// positive bonuses and a missing start flag return the stored bonus.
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
		if (game.getPlatform().getAnalytics() != null) {
			Level level = game.getGameData().getCurrentLevel();
			if (level != null) {
				LevelRecord record = Progress.getInstance().getRecord(LevelIds.keyOf(level));
				game.getPlatform().getAnalytics().logLevelEvent(levelName, event, record);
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
		// The next level name is read before advanceLevel moves the current level.
		loadLevel(effects.getQueue(), true);
		game.getGameData().advanceLevel();
		setLevel(game.getGameData().getCurrentLevel());
		buildHud();
		restartLevel(false);
		showTargets();
		requestState(1);
		return true;
	}

	@Override
	public void storeState(DataOutputStream stream) throws IOException {
		// The write order must match restoreState exactly: int 0, state, board, timer, replay
		// flag, level number (-1 when there is none), score.
		stream.writeInt(0);
		int savedState = state;
		// States 3 and 10 are stored as 2, so a restore never resumes in the middle of a selection
		// or inside hammer mode.
		if (savedState == 3 || savedState == 10) {
			savedState = 2;
		}
		GameUtils.log("GS storeState=" + savedState);
		stream.writeInt(savedState);
		board.write(stream);
		stream.writeDouble(timer);
		stream.writeBoolean(isReplay());
		Level level = game.getGameData().getCurrentLevel();
		stream.writeInt(level == null ? -1 : level.number);
		stream.writeInt(score);
	}

	public void onBeforeRestore() {
	}

	@Override
	public void onCellEffect(int type, int column, int row, int delay) {
		if (overlayEffects != null) {
			GameContext context = game;
			if (context != null) {
				float tile = tileSize(context);
				ParticleSystem particles = overlayEffects;
				float x = boardLeft(game) + column * tile;
				float half = 0.5F * tile;
				// Particles start at the cell centre, delayed 0.05 s per delay unit.
				particles.emit(x + half, boardTop(game) + row * tile + half, type, delay * 0.05F);
			}
		}
	}

	public void emitAt(int column, int row, int type) {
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
	public void restoreState(DataInputStream stream) throws IOException {
		onBeforeRestore();
		// The leading int is read and dropped; storeState always writes 0 there.
		stream.readInt();
		pendingState = stream.readInt();
		GameUtils.log("GS restoreState=" + pendingState);
		board.read(stream);
		timer = stream.readDouble();
		setReplay(stream.readBoolean());
		int levelNumber = stream.readInt();
		Level level = new Level(levelNumber);
		// A level that reports itself invalid is stored as no current level.
		Level current = !level.isValid() ? null : level;
		game.getGameData().setCurrentLevel(current);
		levelName = game.getGameData().getLevelName();
		GameUtils.log("StateGame.restore levelName=" + levelName);
		score = stream.readInt();
		setRestored(true);
		// A restored game with no moves left counts as finished, which stops endLevel from logging
		// the loss event.
		finished = board.getStats().getMovesLeft() <= 0;
	}

	public DialogPanel createQuitDialog(UnitStats stats, String message, final boolean restart) {
		Widget.ClickListener confirm = new Widget.ClickListener() {
			@Override
			public void onClick(Widget widget) {
				GameScreen.this.closeDialog(widget);
				if (restart) {
					// Restart records a loss carrying the current won flag. Quit ends the level
					// lost and goes to the map.
					boolean won = GameScreen.this.board.getStats() != null ? GameScreen.this.board.getStats().isWon() : false;
					GameScreen.this.getGame().getGameData().recordLoss(GameScreen.this.getGame().getGameData().getCurrentLevel(), won);
					GameScreen.this.restartLevel(false);
				} else {
					GameScreen.this.endLevel(false, true, true);
				}
			}
		};
		return DialogFactory.create(getAtlas(), this, true, getDialogTitle(game), false, -1, message, null, getString(24), confirm, 158,
				getString(23), closeListener, 157, null, null, -1, 2, 0, null, true, null, null, null, -1);
	}

	public void onSwapStarted() {
	}

	public DialogPanel createLossDialog(UnitStats stats, boolean report, int coins) {
		Level level = getGame().getGameData().getCurrentLevel();
		LevelRecord record = Progress.getInstance().getRecord(LevelIds.keyOf(level));
		// The record bonus counts only after at least one attempt.
		int recordBonus = record != null && record.getAttempts() > 0 ? record.getBonus() : 0;
		Stats progressStats = new Stats();
		Progress.getInstance().fillStats(progressStats);
		// A pending bonus is offered only when the rating lies outside 1..100000 and the platform
		// has a reward ready with a signed-in player. It is zeroed first so an old bonus never
		// carries over.
		boolean unusual = GameBonuses.getInstance().getRating() < 1.0F || GameBonuses.getInstance().getRating() > 100000.0F;
		pendingBonus = 0;
		if (unusual && game.getPlatform() != null && game.getPlatform().isRewardReady() && game.getPlatform().isSignedIn()) {
			RewardCalculator calculator = new RewardCalculator();
			calculator.setHistory(Progress.getInstance().getHistory());
			pendingBonus = calculator.compute(recordBonus);
		}
		game.setBusy(false);
		if (report && game.getPlatform().getAnalytics() != null) {
			game.getPlatform().getAnalytics().logLevelEnd(false, false, levelName, board.getStartMoves(), board.getEndMoves(),
					board.getStats().getScore().getScore(), board, getLevelBonus());
		}
		Widget.ClickListener retryListener = new Widget.ClickListener() {
			@Override
			public void onClick(Widget widget) {
				GameScreen.this.closeDialog(widget);
				GameScreen.this.restartLevel(false);
				GameScreen.this.getGame().getOverlay().show(false);
			}
		};
		Widget.ClickListener nextListener = new Widget.ClickListener() {
			@Override
			public void onClick(Widget widget) {
				GameScreen.this.closeDialog(widget);
				GameScreen.this.playNextLevel();
			}
		};
		Atlas atlas = game.getAtlas();
		IconLabel coinsLabel;
		if (coins > 0) {
			String coinsText = formatString(79, "+" + Integer.toString(coins));
			coinsLabel = new IconLabel(atlas, coinsText, 136, 72.0F, -10.0F, 20.0F);
		} else {
			coinsLabel = null;
		}
		// The headline is cut at its first colon and ends with "!". Example: "ab: c" becomes
		// "ab!". A colon at index 0, or no colon at all, leaves it unchanged.
		String headline = formatString(80, "");
		if (headline != null) {
			int indexOf = headline.indexOf(":");
			if (indexOf > 0) {
				headline = headline.substring(0, indexOf) + "!";
			}
		}
		final int bonus = pendingBonus;
		String firstText;
		Widget.ClickListener firstListener;
		Atlas dialogAtlas;
		String title;
		String message;
		String secondText;
		int secondStyle;
		String thirdText;
		int thirdStyle;
		int extraIcon;
		// With a bonus there are three buttons: bonus (restart, then the grant message), retry and
		// next. Without one, the listener swap below puts next into the second slot.
		if (bonus > 0) {
			firstText = formatString(113, Integer.toString(pendingBonus)) + " ";
			firstListener = new Widget.ClickListener() {
				@Override
				public void onClick(Widget widget) {
					GameScreen.this.closeDialog(widget);
					GameScreen.this.restartLevel(false);
					GameScreen.this.getGame().getOverlay().show(false);
					GameScreen.this.showBonusGranted(bonus);
				}
			};
			dialogAtlas = getAtlas();
			title = getDialogTitle(game);
			message = getString(51);
			secondText = getString(19);
			secondStyle = 157;
			thirdText = getString(20);
			thirdStyle = 158;
			extraIcon = 170;
		} else {
			Widget.ClickListener next = nextListener;
			dialogAtlas = getAtlas();
			title = getDialogTitle(game);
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
		return DialogFactory.create(dialogAtlas, this, false, title, false, -1, message, headline, firstText, firstListener, 157,
				secondText, retryListener, secondStyle, thirdText, nextListener, thirdStyle, 2, 0, null, false, null, coinsLabel, null, extraIcon);
	}

	public void clearSavedState() {
		ResettableStream stream = stateStream;
		if (stream != null) {
			stream.reset();
		}
	}

	@Override
	public void pause() {
		super.pause();
		GameUtils.log("ADS HIDE");
		if (game.getPlatform() != null) {
			game.getPlatform().hideBanner();
		}
	}

	@Override
	public void onShuffle(boolean success) {
		if (success) {
			playSound(21);
			refreshHud(true);
		} else {
			restartScreen(getGame(), getName());
		}
	}

	@Override
	protected void onLayout() {
		if (isLoaded()) {
			buildHud();
			// Popups are rebuilt for the new layout, and pieces are placed again with zero
			// duration.
			if (tutorialPopup != null) {
				showTutorialPopup();
			}
			showStatusPopup(statusMessageId);
			updateBoardView(game.getTimer(), state, 0.0F, 0);
		}
	}

	@Override
	public void onButton(int button, boolean pressed) {
		super.onButton(button, pressed);
	}

	public boolean restartLevel(boolean keepBoard) {
		noMoreMoves = false;
		updateStatusFlags();
		if (!keepBoard) {
			// Setting the last level to -1 makes the next finish count as new for the coin awards
			// in endLevel.
			Progress.getInstance().setLastLevel(-1, true);
			Board.resetIds();
			board.reset();
			board.getStats().reset();
			// A kept board, as after a restore, skips regeneration so the board read from the
			// stream stays.
			if (!board.generate(keepBoard)) {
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
		DialogPanel dialog = getDialog();
		if (dialog == null) {
			confirmQuit(true);
		} else if (dialog.isDismissable()) {
			dialog.close(getGame(), true);
		}
	}

	@Override
	public void loadStep(int step) {
		super.loadStep(step);
		switch (step) {
		case 0:
			statusMessageId = -1;
			statusPopup = null;
			tutorialPopup = null;
			tutorialState = null;
			requestState(0);
			setLoadingSteps(2);
			(effects = new AnimationSlots()).setRenderer(new EffectRenderer(getTexture(0), 1.6F));
			effects.setFloaters(new FloatingTexts());
			effects.setQueue(new EffectQueue(game, 8, 8));
			loadLevel(effects.getQueue(), false);
			break;
		case 1:
			loadAtlas(0);
			loadAtlas(6);
			break;
		case 2:
			loadAtlas(1);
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
			// Region index ranges per atlas. The numbers used in drawing rely on them; for
			// example, counter, crate and digit sprites (243 + digit) lie in 199..252 from atlas
			// 6.
			mapRegions(0, 82, 0);
			mapRegions(199, 253, 6);
			mapRegions(82, 90, 1);
			mapRegions(90, 157, 3);
			mapRegions(157, 165, 4);
			break;
		case 10:
			overlayEffects = new ParticleSystem(game.getAtlas().getTexture(2));
			// The restored flag keeps the restored board here and is cleared at the end of this
			// step.
			restartLevel(isRestored());
			(tutorial = new HighlightAnimator()).register(1, new FrameAnimation(0.1F, 4, 35));
			tutorial.register(0, new FrameAnimation(new int[]{0, 1, 4, 1, 2, 4, 2, 3, 4, 3, 0},
					new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F}, 30));
			tutorial.register(8, new FrameAnimation(0.1F, 4, 219));
			tutorial.register(7, new FrameAnimation(new int[]{0, 1, 4, 1, 2, 4, 2, 3, 4, 3, 0},
					new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F}, 214));
			tutorial.register(10, new FrameAnimation(0.1F, 4, 228));
			tutorial.register(9, new FrameAnimation(new int[]{0, 1, 4, 1, 2, 4, 2, 3, 4, 3, 0},
					new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F}, 223));
			tutorial.register(13, new FrameAnimation(0.1F, 4, 237));
			tutorial.register(12, new FrameAnimation(new int[]{0, 1, 4, 1, 2, 4, 2, 3, 4, 3, 0},
					new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F}, 232));
			tutorial.register(5, new FrameAnimation(0.1F, 4, 42));
			tutorial.register(4, new FrameAnimation(new int[]{0, 1, 2, 1, 0, 2, 0},
					new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F}, 39));
			tutorial.register(3, new FrameAnimation(0.1F, 2, 10));
			tutorial.register(2, new FrameAnimation(new int[]{0, 1, 3, 1, 2, 3, 2, 0},
					new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F}, 6));
			tutorial.register(6, new FrameAnimation(new int[]{0, 2, 0, 2, 0}, new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F}, 199));
			tutorial.register(11, new FrameAnimation(new int[]{0, 2, 0, 2, 0}, new float[]{1.0F, 1.2F, 1.0F, 1.2F, 1.0F}, 203));
			buildHud();
			setReady(true);
			setRestored(false);
			loadLevelBonus();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSpecialTile(int type, int x, int y) {
		// Only this tile type shows the floating "+5".
		if (type == 536870912) {
			AnimationSlots slots = effects;
			if (slots != null && slots.getFloaters() != null) {
				effects.getFloaters().show(getUiLayer(), getString(15) + " +5", x, y, Color.WHITE, tileSize(game));
			}
		}
	}

	public void setReplay(boolean value) {
	}

	@Override
	public void render(float delta) {
		// The static flag stops updating and drawing for every instance.
		if (skipUpdates) {
			return;
		}
		update(delta);
		GameContext context = game;
		if (context != null) {
			SpriteBatch batch = context.getBatch();
			Atlas atlas = game.getAtlas();
			// Nothing is drawn before the first update leaves state 0.
			if (state == 0) {
				return;
			}
			drawBoard(batch, board, delta, null);
			Widget root = rootGroup;
			if (root != null) {
				root.draw(game.getCamera(), batch, delta, null, 0.0F, 0.0F);
			}
			AnimationSlots slots = effects;
			if (slots != null) {
				slots.draw(atlas, batch, boardLeft(game), boardTop(game), delta, 2);
			}
			float tile = tileSize(game);
			int debugKind = Stage.kindOf(getDebugValue());
			int debugType = Stage.typeOf(getDebugValue());
			if (debugKind != 0 || debugType != 0) {
				drawSquare(batch, getPieceRegion(atlas, debugType, debugKind, true), 10.0F, 790.0F, tile, null);
			}
			batch.setColor(Color.WHITE);
			if (tutorialPopup != null) {
				Tutorial current = tutorialState;
				if (current != null && !current.isHidden()) {
					tutorialPopup.draw(game.getCamera(), batch, delta, null, 0.0F, 0.0F);
				}
			}
			Tutorial current = tutorialState;
			if (current != null && state == 2) {
				Array moves = current.getMoves();
				if (moves != null && moves.size > 0) {
					int index = tutorialState.getIndex();
					Move move = (Move) moves.get(index >= moves.size ? 0 : index);
					if (move != null && move.from != null && move.to != null) {
						float left = boardLeft(game);
						float bottom = boardTop(game);
						// The hint arrow moves over a 1.2 s pulse, and each wrap moves the
						// tutorial to its next move. Example: from (1,2) to (2,2) at phase 0.5
						// with tile 100 draws at left + 150, bottom + 250.
						if (hintPulse == null) {
							hintPulse = new PulseTimer(1.2F);
						}
						if (hintPulse.update(delta)) {
							tutorialState.next();
						}
						float phase = hintPulse.getPhase();
						Coord to = move.to;
						int toX = to.x;
						Coord from = move.from;
						int fromX = from.x;
						int toY = to.y;
						int fromY = from.y;
						// Стрелка подсказки движется от клетки к клетке
						drawSquare(batch, atlas.getRegion(69), (toX - fromX) * phase * tile + fromX * tile + left,
								bottom + ((toY - fromY) * phase * tile + fromY * tile) + tile / 2.0F, tile, null);
					}
				}
			}
			Widget popup = statusPopup;
			if (popup != null) {
				popup.draw(game.getCamera(), batch, delta, null, 0.0F, 0.0F);
			}
			// Checked every frame; the reward is marked shown before its dialog opens.
			offerPendingBonus();
			super.drawDialogs(batch, delta, 0.0F, 0.0F);
		}
	}

	public boolean hasSavedState() {
		ResettableStream stream = stateStream;
		return stream != null && stream.getSize() > 0;
	}

	public void pickHighlight() {
		// The target is cleared first, so a board with no candidates shows no highlight.
		tutorial.setTarget(-1, -1);
		BoardObject[] objects = board.getObjects();
		int objectCount;
		if (objects != null) {
			objectCount = 0;
			for (int index = 0; index < objects.length; index++) {
				if (objects[index].isActive()) {
					objectCount++;
				}
			}
			if (objectCount > 0) {
				HighlightAnimator animator = tutorial;
				objectCount--;
				int pick = animator.random(0, objectCount);
				objectCount = 0;
				for (int index = 0; index < objects.length; index++) {
					if (objects[index].isActive()) {
						if (pick == objectCount) {
							tutorial.setTarget(objects[index].getColumn(), objects[index].getRow());
							tutorial.resetRange(0, 13, 0.0F);
							break;
						}
						objectCount++;
					}
				}
			}
		} else {
			objectCount = 0;
		}
		HexLevel level = board.getLevel();
		int counterCount;
		if (level != null && level.hasCounters()) {
			int columns = board.getColumns();
			int rows = board.getRows();
			counterCount = 0;
			for (int column = 0; column < columns; column++) {
				for (int row = 0; row < rows; row++) {
					if (board.getCounter(column, row) > 0) {
						counterCount++;
					}
				}
			}
			// A counter cell replaces the object target half the time when objects exist, and
			// always when there are none. Later categories overwrite earlier picks.
			if (counterCount > 0 && (objectCount == 0 || tutorial.random(0, 100) < 50)) {
				HighlightAnimator animator = tutorial;
				counterCount--;
				int pick = animator.random(0, counterCount);
				counterCount = 0;
				boolean found = false;
				for (int column = 0; column < columns; column++) {
					for (int row = 0; row < rows; row++) {
						if (board.getCounter(column, row) > 0) {
							if (counterCount == pick) {
								tutorial.setTarget(column, row);
								tutorial.resetRange(0, 13, 0.0F);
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
		if (level != null && level.hasCrates()) {
			int columns = board.getColumns();
			int rows = board.getRows();
			crateCount = 0;
			for (int column = 0; column < columns; column++) {
				for (int row = 0; row < rows; row++) {
					if (board.getCrate(column, row) > 0) {
						crateCount++;
					}
				}
			}
			if (crateCount > 0 && (objectCount == 0 || tutorial.random(0, 50) < 100)) {
				HighlightAnimator animator = tutorial;
				crateCount--;
				int pick = animator.random(0, crateCount);
				boolean found = false;
				crateCount = 0;
				for (int column = 0; column < columns; column++) {
					for (int row = 0; row < rows; row++) {
						if (board.getCrate(column, row) > 0) {
							if (crateCount == pick) {
								tutorial.setTarget(column, row);
								tutorial.resetRange(0, 13, 0.0F);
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
		// Shiny pieces are used only when no object, counter or crate was counted.
		if (objectCount == 0 && counterCount == 0 && crateCount == 0 && board != null && level != null && level.hasShinyPieces()) {
			int columns = board.getColumns();
			int rows = board.getRows();
			int shinyCount = 0;
			for (int column = 0; column < columns; column++) {
				for (int row = 0; row < rows; row++) {
					Piece piece = board.getPiece(column, row);
					if (piece != null && piece.canShine()) {
						shinyCount++;
					}
				}
			}
			if (shinyCount > 0) {
				int pick = tutorial.random(0, shinyCount - 1);
				int counted = 0;
				boolean found = false;
				for (int column = 0; column < columns; column++) {
					for (int row = 0; row < rows; row++) {
						Piece piece = board.getPiece(column, row);
						if (piece != null && piece.canShine()) {
							if (counted == pick) {
								tutorial.setTarget(column, row);
								tutorial.resetRange(0, 13, 0.0F);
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

	@Override
	public void onTileEvent(int type, int x, int y) {
	}

	public void setLevelBonus(int value) {
		levelBonus = value;
	}
}
