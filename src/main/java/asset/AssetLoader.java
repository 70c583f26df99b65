/*
 * Declares the lazy load and indexed lookup operations for fonts, sounds, music, atlases,
 * textures, regions and nine-patches. In AssetCache, load calls fill a slot only when it is empty,
 * and range loads cover start inclusive to end exclusive.
 */
package asset;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

import app.game.FontHolder;

public interface AssetLoader
{
  /**
   * Each patch reads from an atlas that must be loaded before this call.
   */
  public void loadPatches(int aStartIndex, int aEndIndex);
  public void loadRegions(int aStartIndex, int aEndIndex, int aFileIndex);
  public void createTextureRegion(int aIndex, int aTextFileIndex);
  public void loadFont(int aIndex);
  public FontHolder getFont(int aIndex);
  public Sound getSound(int aIndex);
  public Music getMusic(int aIndex);
  public void loadAtlas(int aIndex);
  public void loadTexture(int aIndex, String aFileUri);
  public AtlasRegion getAtlasRegion(int aIndex);
  public void loadSound(int aIndex, String aFileUri);
  public NinePatch getNinePatch(int aIndex);
  public TextureAtlas getAtlas(int aIndex);
  public void reloadTexture(int aIndex);
  public void loadMusic(int aIndex, String aFileUri, boolean aLooping);
}
