/*
 * Loads a bitmap font, optionally backed by a separately loaded mipmapped texture. It owns that
 * texture, the given shader and the font until dispose is called. Fonts are created flipped for
 * y-down drawing.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

public class FontHolder implements Disposable {
    private ShaderProgram shader;
    private Texture texture;
    private BitmapFont font;

    public FontHolder(String texturePath, String fontPath, ShaderProgram shader) {
        this.shader = shader;
        if (texturePath != null) {
            // true makes the texture generate mipmaps, which the MipMapLinearNearest minification
            // filter needs.
            this.texture = new Texture(Gdx.files.internal(texturePath), true);
            this.texture.setFilter(Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Linear);
        }

        if (this.texture != null) {
            this.font = new BitmapFont(Gdx.files.internal(fontPath), new TextureRegion(this.texture), true);
        } else {
            // Without a texture path, the font loads its own page images as the font file names
            // them.
            this.font = new BitmapFont(Gdx.files.internal(fontPath), true);
        }
    }

    public BitmapFont getFont() {
        return this.font;
    }

    /**
     * Each field is nulled after it is disposed, so a second call does nothing. The shader passed
     * to the constructor is disposed here as well, so its ownership passes to this holder.
     */
    public void dispose() {
        if (this.texture != null) {
            this.texture.dispose();
        }
        this.texture = null;
        if (this.shader != null) {
            this.shader.dispose();
        }
        this.shader = null;
        if (this.font != null) {
            this.font.dispose();
        }
        this.font = null;
    }
}
