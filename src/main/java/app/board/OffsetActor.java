/*
 * Actor that stores an x and y offset and copies it into each drawable given to applyTo. applyTo
 * casts to Offsettable, so any drawable a subclass creates must implement it or a
 * ClassCastException follows.
 */
package app.board;

import app.game.Drawable;
import app.game.GameActor;

public abstract class OffsetActor extends GameActor {

    private float offsetX;
    private float offsetY;


    @Override
    public void applyTo(Drawable drawable) {
        applyOffset((Offsettable) drawable);
    }


    public void applyOffset(Offsettable offsettable) {
        offsettable.setOffsetX(getOffsetX());
        offsettable.setOffsetY(getOffsetY());
    }



    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetX(float value) {
        offsetX = value;
    }

    public void setOffsetY(float value) {
        offsetY = value;
    }
}
