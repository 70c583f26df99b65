/*
 * A drawable that takes a screen offset; OffsetActor.applyOffset sets both axes through it.
 */
package app.board;

import app.game.Drawable;

public interface Offsettable extends Drawable {

    void setOffsetY(float f);

    void setOffsetX(float f);
}
