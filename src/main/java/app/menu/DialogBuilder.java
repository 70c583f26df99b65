/*
 * Builds the dialogs shown around a level: counter buttons with digit displays, a row of up to
 * three bonus buttons under a wrapped title, a stats section with target-piece and goal icons and
 * their counts, icon-and-label buttons, and the level-end dialog. showLevelDialog stacks the
 * title, an optional description, the stats section and the entry row from top to bottom. Each
 * section helper returns the height it used, so the caller adds that height to its y before
 * placing the next section. Icon ids come from resolveIconIds for goal indices and from
 * getFlagIconId for piece-mask bits; both return -1 when nothing maps. Shared state is read from
 * the GameSettings new-gems switch and the GameBonuses counts.
 */
package app.menu;

import app.game.Palette;
import app.game.GameContext;
import app.game.state.GameBonuses;
import app.game.state.GameSettings;
import app.game2.Board;
import app.game2.HexLevel;
import app.game2.UnitStats;
import app.drawable.DrawableWrap;
import app.drawable.IconArray;
import app.drawable.IconRegion;
import app.drawable.IconSource;
import app.drawable.ResourceSource;
import app.ui.ActorGroup;
import app.ui.CounterBadge;
import app.ui.DialogFactory;
import app.ui.DialogPanel;
import app.ui.DigitDisplay;
import app.ui.DragWidget;
import app.ui.ImageActor;
import app.ui.Label;
import app.ui.LabelButton;
import app.ui.Spawner;
import app.ui.WidgetFactory;
import asset.AssetLoader;

/**
 * Abstract and holds only static methods, so it is used without an instance.
 */
public abstract class DialogBuilder {
	/**
	 * Places an animated icon on atlas region 149, tinted when dimmed, and returns its
	 * DigitDisplay so the caller can set the value. The display's origin is the icon's far corner
	 * minus 30: with x 0, size 100 and padding 25 that is 0 + 100 + 50 - 30 = 120 on each axis.
	 */
	public static DigitDisplay addCounterButton(final ActorGroup actorGroup, final AssetLoader assetLoader, final int iconId, final DragWidget.ClickListener clickListener, float x, float y, float padding, float size, boolean dimmed) {
		ImageActor createAnimated = ImageActor.createAnimated(new IconRegion(assetLoader, iconId), x, y, 9, padding, clickListener);
		createAnimated.setBaseSize(size, size);
		createAnimated.setBackground(new DrawableWrap(new ResourceSource(assetLoader.getAtlasRegion(149))));
		if (dimmed) {
			createAnimated.setColor(Palette.DIMMED);
		}
		final DigitDisplay display = new DigitDisplay();
		display.setOrigin(x + size + padding * 2.0f - 30.0f, y + size + padding * 2.0f - 30.0f);
		display.setOriginFlags(18);
		display.configure(assetLoader, 0, 64.0f, 115);
		// The display is added after the icon, so it comes later in the group's child order.
		actorGroup.addActor(createAnimated);
		actorGroup.addActor(display);
		return display;
	}

	/**
	 * Returns the height used, measured from y. When titleId is negative nothing is added and 0 is
	 * returned. The first button is always added; the second and third are added only when both
	 * their listener is non-null and their icon id is not negative.
	 */
	public static float addEntryRow(final DialogPanel dialogPanel, final BaseScreen baseScreen, float x, final float y, final float spacing, final int titleId, final float textWidth, int firstIcon, final DragWidget.ClickListener firstListener, final int firstValue, final int secondIcon, final DragWidget.ClickListener secondListener, final int secondValue, final int thirdIcon, final DragWidget.ClickListener thirdListener, final int thirdValue, final boolean dimmed) {
		final AssetLoader assets = baseScreen.getResources();
		float bottom = y;
		if(titleId >= 0) {
			final float labelY = y + spacing;
			final LabelButton label = LabelButton.create(assets, "", 0, Palette.SECTION, x, labelY, 9, 1.0f, 1.0f, 0.0f, null);
			label.setWrappedText(baseScreen.getString(titleId), textWidth, false);
			dialogPanel.addActor(label);
			// The buttons sit below the wrapped title, one spacing further down.
			final float rowY = labelY + (label.getScaledHeight() + spacing);
			// Button side is the screen's button size minus 30; a button size of 130 gives 100.
			final float size = GameScreen.getButtonSize() + 20.0f - 50.0f;
			addCounterButton(dialogPanel, assets, firstIcon, firstListener, x, rowY, 25.0f, size, dimmed).setValue(assets, firstValue);
			if(secondListener != null && secondIcon >= 0) {
				// Each step right is size + 50 (two 25 paddings) + 10 gap; with size 100 the
				// second button sits at x + 160 and the third at x + 320.
				addCounterButton(dialogPanel, assets, secondIcon, secondListener, x + size + 50.0f + 10.0f, rowY, 25.0f, size, dimmed).setValue(assets, secondValue);
			}
			if(thirdListener != null && thirdIcon >= 0) {
				addCounterButton(dialogPanel, assets, thirdIcon, thirdListener, x + 2.0f * size + 100.0f + 20.0f, rowY, 25.0f, size, dimmed).setValue(assets, thirdValue);
			}
			// The row's bottom counts the button plus both paddings plus one spacing.
			bottom = rowY + (size + 50.0f + spacing);
		}
		return bottom - y;
	}

	/**
	 * Like addCounterButton but with an array of icons, background region 150 and no counter; the
	 * click listener is attached after creation.
	 */
	public static ImageActor addTypeIcons(final ActorGroup actorGroup, final AssetLoader assetLoader, final int[] array, final DragWidget.ClickListener clickListener, final float x, final float y, final float padding, final float size, final boolean dimmed) {
		final ImageActor fromDrawable = ImageActor.createFromDrawable(new IconArray(assetLoader, array), x, y, 9, padding);
		fromDrawable.setClickListener(clickListener);
		fromDrawable.setBaseSize(size, size);
		fromDrawable.setBackground(new DrawableWrap(new ResourceSource(assetLoader.getAtlasRegion(150))));
		actorGroup.addActor(fromDrawable);
		return fromDrawable;
	}

	/**
	 * Returns the height used, measured from y, or 0 when the board has no stats. A wrapped
	 * heading goes first (string 48 with both targets and goals, 47 with targets only, 46 with
	 * goals only). Below it one outer group holds the targets group and, to its right, the goals
	 * group; the outer height is the taller of the two.
	 */
	public static float addStatsSection(final AssetLoader assetLoader, final BaseScreen baseScreen, final DialogPanel dialogPanel, final Board board, final float y, final float panelWidth, final int[] counts) {
		final UnitStats stats = board.getStats();
		float bottom;
		if(stats != null) {
			final ActorGroup actorGroup = new ActorGroup();
			actorGroup.setOriginFlags(10);
			final float centerX = panelWidth / 2.0f;
			actorGroup.setOrigin(centerX, y);
			final boolean hasTargets = stats.hasTargets();
			final boolean hasGoals = stats.hasGoals();
			float top;
			float height;
			float width;
			if(hasTargets) {
				final LabelButton label = LabelButton.create(assetLoader, "", 1, Palette.labelColor, centerX, y, 10, 1.0f, 1.0f, 0.0f, null);
				label.setWrappedText(baseScreen.getString(hasGoals?48:47), panelWidth, false);
				dialogPanel.addActor(label);
				// The outer group moves below the heading with a 16 gap.
				top = y + (label.getScaledHeight() + 16.0f);
				actorGroup.setOrigin(actorGroup.getOriginX(), top);
				final ActorGroup actorGroup2 = new ActorGroup();
				actorGroup2.setOriginFlags(9);
				actorGroup2.setOrigin(0.0f, 0.0f);
				final int pieceMask = board.getPieceMask();
				final boolean hasFlag2000 = (pieceMask & 0x2000) != 0x0;
				final boolean hasFlag1000000 = (pieceMask & 0x1000000) != 0x0;
				final boolean hasFlag80 = (pieceMask & 0x80) != 0x0;
				final boolean hasPairedFlag = (pieceMask & 0x800000) != 0x0 || (pieceMask & 0x400000) != 0x0;
				// Icons start after a 25 left margin and advance by 96 (80 icon plus 16 gap).
				float x2 = 25.0f;
				float max = 0.0f;
				// A flag gets an icon when its own bit is set in pieceMask. Some bits also
				// bring in related icons: 0x2000 adds flag 8, 0x1000000 adds 2 and 4, and 0x80 or
				// either paired bit adds 16, 1048576 and 33554432.
				for(int i = 0; i < HexLevel.pieceMasks.length; ++i) {
					final int flag = HexLevel.pieceMasks[i];
					int iconId = -1;
					if(hasFlag2000 && flag == 8) {
						iconId = getFlagIconId(8);
					}
					if(hasFlag1000000) {
						if(flag == 2) {
							iconId = getFlagIconId(2);
						}
						else if(hasFlag1000000 && flag == 4) {
							iconId = getFlagIconId(4);
						}
					}
					if(hasPairedFlag || hasFlag80) {
						if(flag == 16) {
							iconId = getFlagIconId(16);
						}
						else if(flag == 1048576) {
							iconId = getFlagIconId(1048576);
						}
						else if(flag == 33554432) {
							iconId = getFlagIconId(33554432);
						}
					}
					// The flag's own bit wins over any related-icon choice made above.
					if((pieceMask & flag) != 0x0) {
						iconId = getFlagIconId(flag);
					}
					// the paired flags share one icon and are not shown here
					final boolean isPaired = flag == 8388608 || flag == 4194304;
					if(iconId >= 0 && !isPaired) {
						final DragWidget image = ImageActor.createImage(assetLoader.getAtlasRegion(iconId), x2 + 80.0f, 25.0f, 12, 0.0f);
						image.setBaseSize(80.0f, 80.0f);
						actorGroup2.addActor(image);
						final CounterBadge counterBadge = new CounterBadge(assetLoader, 100, 143, 48.0f, -1, 115);
						counterBadge.setOrigin(x2 + 80.0f / 2.0f, 105.0f + 16.0f);
						counterBadge.setOriginFlags(10);
						int count;
						if(isPaired) {
							count = counts[HexLevel.sixthTypeIndex] + counts[HexLevel.seventhTypeIndex];
						}
						else {
							// counts is read in step with HexLevel.pieceMasks, so it must be at
							// least that long.
							count = counts[i];
						}
						// The badge gets its second state when the count is zero.
						counterBadge.setState(assetLoader, count, count == 0);
						actorGroup2.addActor(counterBadge);
						max = Math.max(max, counterBadge.getScaledHeight());
						x2 += 96.0f;
					}
				}
				// Height is 25 top margin, 96 for the icon row, the tallest badge and 25 bottom
				// margin; a 48-high badge gives 194.
				height = 25.0f + (96.0f + max + 25.0f);
				// Width keeps the last 96 step: two icons give 25 + 192 = 217.
				actorGroup2.setBaseSize(x2, height);
				actorGroup2.updateBounds();
				actorGroup2.setBackground(WidgetFactory.createDrawablePair(new IconSource(assetLoader.getNinePatch(2)), null));
				actorGroup.addActor(actorGroup2);
				width = x2;
			}
			else {
				top = y;
				height = 0.0f;
				width = 0.0f;
			}
			if(stats.hasGoals()) {
				if(!hasTargets) {
					final LabelButton label2 = LabelButton.create(assetLoader, "", 1, Palette.labelColor, centerX, top, 10, 1.0f, 1.0f, 0.0f, null);
					label2.setWrappedText(baseScreen.getString(46), panelWidth, false);
					dialogPanel.addActor(label2);
					top += label2.getScaledHeight() + 16.0f;
					actorGroup.setOrigin(actorGroup.getOriginX(), top);
				}
				// required and collected are indexed together, so collected must be at least as
				// long as required.
				final int[] required = stats.getTracker().getGoals();
				final int[] collected = stats.getTracker().getPlaced();
				final StringBuffer sb = new StringBuffer();
				final int[] iconIds = new int[2];
				final ActorGroup actorGroup3 = new ActorGroup();
				actorGroup3.setOriginFlags(9);
				// The goals group starts where the targets group ends, or at 0 when there were no
				// targets.
				actorGroup3.setOrigin(width, 0.0f);
				float max2 = 0.0f;
				float x3 = 25.0f;
				for(int j = 0; j < required.length; ++j) {
					if(required[j] > 0) {
						resolveIconIds(j, iconIds);
						final int goalIcon = iconIds[0];
						int slots = 1;
						// resolveIconIds as shown always writes -1 into the second slot, so each
						// goal takes one slot.
						if(iconIds[1] > 0) {
							slots = 2;
						}
						if(goalIcon >= 0) {
							final DragWidget image2 = ImageActor.createImage(assetLoader.getAtlasRegion(goalIcon), x3, 65.0f, 17, 0.0f);
							image2.setBaseSize(80.0f, 80.0f);
							actorGroup3.addActor(image2);
						}
						sb.setLength(0);
						// Remaining amount never drops below zero: required 5 with 7 collected
						// gives 0, with 2 collected gives 3.
						sb.append(required[j] - Math.min(collected[j], required[j]));
						final CounterBadge counterBadge2 = new CounterBadge(assetLoader, 100, 143, 48.0f, -1, 115);
						counterBadge2.setOrigin(x3 + 80.0f / 2.0f, 105.0f + 16.0f);
						counterBadge2.setOriginFlags(10);
						// The badge shows the remaining amount and gets its second state once
						// collected reaches required.
						counterBadge2.setState(assetLoader, required[j] - Math.min(collected[j], required[j]), collected[j] >= required[j]);
						actorGroup3.addActor(counterBadge2);
						max2 = Math.max(max2, counterBadge2.getScaledHeight());
						// Each goal advances by 16 plus 80 per slot, so 96 for one slot.
						x3 = 16.0f + slots * 80.0f + x3;
					}
				}
				final float goalHeight = 25.0f + (96.0f + max2 + 25.0f);
				width += x3;
				// The outer group is as tall as the taller of the targets and goals groups.
				height = Math.max(height, goalHeight);
				actorGroup3.setBaseSize(x3, goalHeight);
				actorGroup3.updateBounds();
				actorGroup3.setBackground(WidgetFactory.createDrawablePair(new IconSource(assetLoader.getNinePatch(2)), null));
				actorGroup.addActor(actorGroup3);
			}
			actorGroup.setBaseSize(width, height);
			actorGroup.updateBounds();
			dialogPanel.addActor(actorGroup);
			// top already includes the heading, so the returned height covers heading and icon
			// groups.
			bottom = top + actorGroup.getBaseHeight();
		}
		else {
			bottom = y;
		}
		return bottom - y;
	}

	/**
	 * Defaults: minimum width 500, label scale 1.3, icon size 72 and no height cap.
	 */
	public static DragWidget createIconButton(AssetLoader assetLoader, int iconId, float x, float y, String text, DragWidget.ClickListener clickListener) {
		return createIconButton(assetLoader, iconId, x, y, text, clickListener, 500.0f, 1.3f, 72.0f, 0.0f);
	}

	/**
	 * Centres the label and the icon after it within the width, which grows to fit when the
	 * content is wider. With a 300-wide label and 72 icon the content is 377, so inside 500 the
	 * label starts at 61.5. A maxHeight of 0 or less means no cap.
	 */
	public static DragWidget createIconButton(final AssetLoader assetLoader, final int iconId, final float x, final float y, final String text, final DragWidget.ClickListener clickListener, float minWidth, final float scale, final float iconSize, final float maxHeight) {
		final LabelButton label = LabelButton.create(assetLoader, text, 0, Palette.labelColor, 0.0f, 0.0f, 17, 1.0f, 1.0f, 40.0f, null);
		label.setTextOffset(-6.0f);
		float height = label.getScaledHeight();
		if(maxHeight > 0.0f && height > maxHeight) {
			height = maxHeight;
		}
		label.setScale(scale, scale);
		label.setRotation(0.0f);
		final float labelWidth = label.getScaledWidth();
		final float contentWidth = iconSize + 5.0f + labelWidth;
		if(minWidth < contentWidth) {
			minWidth = contentWidth;
		}
		final float labelX = (minWidth - contentWidth) / 2.0f;
		final float labelY = height / 2.0f;
		label.setOrigin(labelX, labelY);
		final ActorGroup actorGroup = new ActorGroup();
		actorGroup.setOrigin(x, y);
		actorGroup.setOriginFlags(10);
		actorGroup.setBaseSize(minWidth, height);
		actorGroup.setClickListener(clickListener);
		actorGroup.setBackground(new DrawableWrap(assetLoader, 157));
		actorGroup.addActor(label);
		// The icon sits 5 to the right of the label, on the same vertical centre.
		final DragWidget image = ImageActor.createImage(assetLoader.getAtlasRegion(iconId), labelX + labelWidth + 5.0f, labelY, 17, 0.0f);
		image.setBaseSize(iconSize, iconSize);
		actorGroup.addActor(image);
		return actorGroup;
	}

	/**
	 * Builds and shows the level dialog; the panel's height is set only after all sections are
	 * laid out, since each section's height is known only once added.
	 */
	public static void showLevelDialog(final AssetLoader assetLoader, final BaseScreen baseScreen, final Board board, final float x, final float y, final String title, final String subtitle, final String description, final int entryTitleId, final DragWidget.ClickListener movesListener, final DragWidget.ClickListener hammerListener, final DragWidget.ClickListener colorHammerListener, final int buttonTextId, final DragWidget.ClickListener buttonListener, final boolean highlight, final boolean wide, final int[] counts) {
		// without a button listener the dialog gets no button of its own
		final boolean withoutButton = buttonListener == null;
		// A wide dialog is 1000 across, otherwise 900.
		final float width = (wide?150:50) + 850.0f;
		final DialogPanel dialogPanel = DialogFactory.createBaseDialog(assetLoader, baseScreen.getGame(), x, y, width, 842.39996f, withoutButton, 3, null, withoutButton);
		if(withoutButton) {
			// Only the button-less dialog is docked.
			dialogPanel.scheduleDock(baseScreen.getGame(), true);
		}
		// Wide dialogs use tighter vertical spacing, 10 instead of 30.
		final float spacing = wide?10.0f:30.0f;
		final LabelButton titleLabel = LabelButton.create(assetLoader, title, 0, highlight?Palette.HIGHLIGHT:Palette.labelColor, width / 2.0f, 30.0f, 10, 1.2f, 1.2f, 0.0f, null);
		dialogPanel.addActor(titleLabel);
		float top;
		if(description != null) {
			final float descriptionY = titleLabel.getScaledHeight() + spacing + 30.0f;
			final LabelButton descriptionLabel = LabelButton.create(assetLoader, "", 0, Palette.DESCRIPTION, 30.0f, descriptionY, 9, 1.2f, 1.2f, 0.0f, null);
			descriptionLabel.setWrappedText(description, 708.3333f, false);
			dialogPanel.addActor(descriptionLabel);
			// top is where the title would stand, moved down by the description below it.
			top = 30.0f + (descriptionLabel.getScaledHeight() + spacing);
		}
		else {
			top = 30.0f;
		}
		// The stats section starts below the title's height plus one spacing from top.
		final float statsY = top + (titleLabel.getScaledHeight() + spacing);
		// The entry row starts below the stats height plus one spacing; with no stats this is just
		// one spacing.
		final float entryY = statsY + (addStatsSection(assetLoader, baseScreen, dialogPanel, board, statsY, width, counts) + spacing);
		// Icons 110, 111 and 112 show the bonus counts for slots 0, 1 and 3; the row is dimmed
		// when highlight is set.
		final float entryHeight = addEntryRow(dialogPanel, baseScreen, 30.0f, entryY, spacing + 10.0f, entryTitleId, width - 60.0f, 110, movesListener, GameBonuses.getInstance().getCountFor(0), 111, hammerListener, GameBonuses.getInstance().getCountFor(1), 112, colorHammerListener, GameBonuses.getInstance().getCountFor(3), highlight);
		final float bottom = entryY + entryHeight;
		if(!withoutButton) {
			// The button's y is 60 below the row's bottom, minus half the row's height.
			dialogPanel.addActor(LabelButton.createButton(assetLoader, baseScreen.getString(buttonTextId), width - 30.0f, bottom + 60.0f - entryHeight / 2.0f, 20, 1.0f, 158, buttonListener, 40.0f, 400.0f));
		}
		// A 30 bottom margin is added below the last section.
		dialogPanel.setBaseHeight(bottom + 30.0f);
		dialogPanel.updateBounds();
		baseScreen.showDialog(dialogPanel, true);
	}

	/**
	 * The board must have stats, because they are read without a null check.
	 */
	public static DialogPanel createLevelEndDialog(final GameContext gameContext, final GameScreen gameScreen, final Board board, final String tag, final boolean report, final Spawner spawner, final int bonus, final int extraBonus, final int extra) {
		final UnitStats stats = board.getStats();
		// The result is reported only when asked and when the platform has an action listener.
		if(report) {
			if(gameContext.getPlatform().getActionListener() != null) {
				gameContext.getPlatform().getActionListener().onAction(false, true, tag, stats.getScore().getScore(), stats.getProgress(), gameContext.getGameData().getCurrentLevel().getNumber(), board, extra);
			}
		}
		// The displayed level number is the current level's 0-based number plus 1.
		final int levelNumber = (gameContext.getGameData().getCurrentLevel().getNumber() + 1);
		final DragWidget.ClickListener shareListener = new DragWidget.ClickListener() {
			@Override
			public void onClick(final DragWidget dragWidget) {
				gameContext.getPlatform().share();
			}
		};
		// Retry closes the dialog, and the HUD leaves menu mode only when the restart succeeds.
		final DragWidget.ClickListener retryListener = new DragWidget.ClickListener() {
			@Override
			public void onClick(final DragWidget dragWidget) {
				gameScreen.closeDialog(dragWidget);
				if(gameScreen.restartLevel(false)) {
					gameScreen.getGame().getHud().setMenuMode(false);
				}
			}
		};
		// Next pauses the game first; when no next level can be started it goes to the map screen
		// for the current level.
		final DragWidget.ClickListener nextListener = new DragWidget.ClickListener() {
			@Override
			public void onClick(final DragWidget dragWidget) {
				gameScreen.closeDialog(dragWidget);
				gameContext.setPaused(true);
				if(gameScreen.tryNextLevel()) {
					gameScreen.getGame().getHud().setMenuMode(false);
				}
				else {
					gameContext.goTo(GameScreen.getMapScreen(gameContext.getGameData().getCurrentLevel()));
				}
			}
		};
		final AssetLoader assets = gameScreen.getResources();
		Label bonusLabel = null;
		Label extraBonusLabel = null;
		// The extra bonus label is built only when the main bonus is positive too.
		if(bonus > 0) {
			bonusLabel = new Label(assets, gameScreen.formatString(79, "+" + Integer.toString(bonus)), 136, 72.0f, -10.0f, 20.0f);
			if(extraBonus > 0) {
				extraBonusLabel = new Label(assets, gameScreen.getString(15) + ":  +" + Integer.toString(extraBonus), 136, 72.0f, -10.0f, 20.0f);
			}
		}
		// Next uses background 157 and retry 158, and the stars come from the board's stats.
		return DialogFactory.createFullDialog(assets, gameScreen, false, gameScreen.getNextLevelLabel(gameContext), true, -1, gameScreen.getString(16) + ": " + levelNumber, null, gameScreen.getString(20), nextListener, 157, gameScreen.getString(19), retryListener, 158, null, null, -1, 2, stats.getStars(), spawner, false, shareListener, bonusLabel, extraBonusLabel, -1);
	}

	/**
	 * Writes the goal icon for index into array[0] and always -1 into array[1], so array needs at
	 * least two slots. Indices 0 to 5 map to themselves, plus 49 with new gems (3 gives 52); 6
	 * gives 94; 7, 8 and 9 and 17, 18 and 19 have fixed ids; any other index gives -1.
	 */
	public static void resolveIconIds(final int index, final int[] array) {
		final boolean newGems = GameSettings.getInstance().isNewGems();
		int iconId = -1;
		// A negative index also takes this branch, so -1 stays -1, or becomes 48 with new gems.
		if(index < 6) {
			iconId = index;
			if(newGems) {
				iconId += 49;
			}
		} else if(index < 7) {
			iconId = 94;
		} else if(index < 17) {
			final int offset = index - 7;
			if(offset == 0) {
				iconId = 28;
				if(newGems) {
					iconId = 67;
				}
			} else if(offset == 1) {
				iconId = 29;
				if(newGems) {
					iconId = 68;
				}
			} else if(offset == 2) {
				iconId = 22;
				if(newGems) {
					iconId = 65;
				}
			}
		} else if(index < 27) {
			final int offset2 = index - 17;
			if(offset2 == 0) {
				iconId = 91;
			} else if(offset2 == 1) {
				iconId = 92;
			} else if(offset2 == 2) {
				iconId = 93;
			}
		}
		array[0] = iconId;
		array[1] = -1;
	}

	/**
	 * Maps a single piece-mask bit to its icon id, or -1 for any value not listed.
	 */
	public static int getFlagIconId(final int flag) {
		int iconId = -1;
		switch(flag) {
			case 268435456: {
				iconId = 99;
				break;
			}
			case 128: {
				iconId = 98;
				break;
			}
			case 32: {
				iconId = 107;
				break;
			}
			case 64: {
				iconId = 108;
				break;
			}
			case 8192: {
				iconId = 96;
				break;
			}
			case 67108864: {
				iconId = 109;
				break;
			}
			// This case is bit 31, Integer.MIN_VALUE.
			case -2147483648: {
				iconId = 100;
				break;
			}
			// Both paired bits share icon 95.
			case 4194304:
			case 8388608: {
				iconId = 95;
				break;
			}
			case 16: {
				iconId = 102;
				break;
			}
			case 8: {
				iconId = 101;
				break;
			}
			case 33554432: {
				iconId = 104;
				break;
			}
			case 16777216: {
				iconId = 97;
				break;
			}
			case 4: {
				iconId = 106;
				break;
			}
			case 2: {
				iconId = 105;
				break;
			}
			case 1048576: {
				iconId = 103;
				break;
			}
		}
		return iconId;
	}

}
