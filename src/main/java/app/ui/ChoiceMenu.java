/*
 * Builds a vertical menu panel with a title label followed by one row for each non-null option.
 * The options come from the GameBonuses rewards list or, when that list is null, from its shop
 * items. Each row stacks a background, an icon picked by row position, the option's value and a
 * button labelled with the option's name. Clicking a button sends the option id and the stored
 * listener to the platform ticker. A running height grows as rows are added and becomes the
 * group's base size.
 */
package app.ui;

import app.game.GameContext;
import app.game.Item;
import app.game.Option;
import app.game.Palette;
import app.game.TouchListener;
import app.game.state.GameBonuses;
import asset.AssetLoader;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.drawable.ResourceSource;

import java.util.ArrayList;

public class ChoiceMenu extends ActorGroup {

	private TouchListener handler;

	public ChoiceMenu(GameContext context, String title, float totalWidth, TouchListener inAppHandler) {
		this.handler =inAppHandler;
		ArrayList<Option> items = GameBonuses.getInstance().getRewards();
		if(items ==null) {
			items = GameBonuses.getInstance().getShopItems();
		} 

		LabelButton label = LabelButton.create(context.getAssets(), title,
				0, Palette.labelColor, totalWidth /2, 20, 10, 1, 1,
				0, null);
		// The title's height plus 20, plus another 20 below, sets where the first row starts. For
		// example, a title 60 high puts the first row at y 100.
		float totalHeight = label.getScaledHeight() + 20;
		label.setOffsetY(-20f);
		totalHeight += 20;
		
		addActor(label);
		
		// Counts only the options actually built, so a null entry does not use up an icon choice.
		int ct=0;
		for (Option item : items) {
			if(item==null) {
				continue;
			}
			float rowHeight = buildRow(context, item, totalWidth, totalHeight,ct);
			totalHeight += rowHeight + 20;
			ct++;
		}

		// Adds 20 of bottom padding after the last row's trailing gap.
		setBaseSize(totalWidth, totalHeight+20);
	}

	private float buildRow(GameContext context, Item item, float totalWidth, float y, int ind) {
		AssetLoader assets = context.getAssets();
		float buttonHeight = 200;

		ActorGroup root = new ActorGroup();
		root.setOrigin(0, y);
		root.setBaseSize(totalWidth, buttonHeight);
		root.setBackground(WidgetFactory.createDrawablePair(
				new ResourceSource(assets.getAtlasRegion(154)), null));
		addActor(root);

		// add icon
		TextureRegion iconRegion = assets.getAtlasRegion( ind==0 ?  162
			: (ind==1 ? 163 : 164));
		// The first built row uses region 162, the second 163 and every later row 164.
		ImageActor image = ImageActor.createImage(iconRegion, 
				buttonHeight / 2 + 25, y + buttonHeight - 20, 34, 0);
		addActor(image);

		
		String quant = Integer.toString(item.getValue());
		LabelButton amountLabel = LabelButton.create(assets, quant, 0, Palette.labelColor, 275f,
				y + buttonHeight / 2,  17, 1.3f, 1.3f, 0f, null);
		amountLabel.setOffsetY(-10);
		addActor(amountLabel);
		
		// The id is copied into a final local so the click listener captures the value itself
		// rather than the item.
		final int id=item.getId();

		LabelButton priceButton = LabelButton.createButton(assets, item.getName(), totalWidth-25, y + buttonHeight / 2,
				20, 1, 157,
				new DragWidget.ClickListener() {
					@Override
					public void onClick(DragWidget actor) {
						submitChoice(context,id);
					}
				}, 20f, 150);
		addActor(priceButton);

		return buttonHeight;
	}

	/**
	 * Does nothing unless the context, platform and ticker are all present. Any exception from
	 * notifyListeners is turned into event code -5 with a null payload on the handler, if there is
	 * one.
	 */
	private void submitChoice(GameContext context, int id) {
		if(context!=null && context.getPlatform()!=null && context.getPlatform().getTicker()!=null) {
			try {
				context.getPlatform().getTicker().notifyListeners(id, handler);
			}
			catch(Exception ex) {
				if(handler!=null) {
					handler.onEvent(-5, null);
				}
			}
		}
	}
}
