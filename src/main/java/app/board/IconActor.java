/*
 * Gives GameActor IconSprite objects: create builds them, and reset casts a drawable to IconSprite
 * for setIcon.
 */
package app.board;

import app.game.Drawable;

public class IconActor extends OffsetActor {
    @Override
    public void reset(Drawable drawable) {
        setIcon((IconSprite) drawable);
    }

    @Override
    public IconSprite create() {
        return new IconSprite();
    }


    public void setIcon(IconSprite object) {

    }

}
