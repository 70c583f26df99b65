/*
 * Vertically draggable panel holding one label. Horizontal dragging is turned off before the label
 * is added, so addActor registers it as vertical-only. setText wraps to the panel's current width,
 * so the panel needs its size first.
 */
package app.ui;

import app.game.FontHolder;
import app.game.GameContext;

public class TextPanel extends DragPanel {

	public TextPanel(GameContext context, FontHolder fontHolder) {
		super(context);
		LabelButton label = new LabelButton(fontHolder);
		setCanDragX(false);
		addActor(label);
	}
	
	private LabelButton getLabel() {
		return (LabelButton) children.get(0);
	}

	public void setText(String text,boolean wrap) {
		getLabel().setWrappedText(text, getWidth(), wrap);
	}
}
