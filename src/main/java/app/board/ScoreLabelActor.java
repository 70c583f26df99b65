/*
 * Shows floating score text. showScore takes a label from the actor, colours it and places its
 * text at the centre of a grid cell. It then starts the score transition with the configured scale
 * and hands the label back through free. create builds labels over the shared font holder.
 */
package app.board;

import com.badlogic.gdx.graphics.Color;

import app.game.Drawable;
import app.game.FontHolder;
import app.game.GameUtils;
import app.game2.Transitions;
import aurelienribon.tweenengine.TweenManager;

public class ScoreLabelActor extends OffsetActor {

    private FontHolder fontSource;
    /**
     * Passed unchanged to Transitions.animateScore for every score shown.
     */
    private float scale;


    public ScoreLabelActor(FontHolder fontHolder, float scale) {
        this.fontSource = fontHolder;
        this.scale = scale;
    }


    @Override
    public void reset(Drawable drawable) {
        setLabel((LabelSprite) drawable);
    }

    @Override
    public LabelSprite create() {
        return new LabelSprite(fontSource);
    }

    public void setLabel(LabelSprite labelSprite) {
    }


    public void showScore(TweenManager stage, String amount, float gridX, float gridY, Color color, float cellSize) {
        LabelSprite sprite;

        // Coordinates outside 0..7 are only logged; the label is still shown.
        if (gridX < 0.0f || gridY < 0.0f || gridX > 7.0f || gridY > 7.0f) {
            GameUtils.log("SCORE OUT OF RANGE " + gridX + " " + gridY);
        }

        // The cast holds because create always returns a LabelSprite.
        sprite = (LabelSprite) obtain();

        sprite.setColor(color);
        // gridX 2 with cellSize 64 gives (2 + 0.5) * 64 = 160, the
        // cell centre.
        sprite.setText(amount, (gridX + 0.5f) * cellSize, (gridY + 0.5f) * cellSize, false);
        // Starts the tween before free, on the manager passed in by the caller.
        Transitions.animateScore(stage, sprite, 200.0f, this.scale);
        free(sprite);
    }
}
