/*
 * Caches game assets in index-addressed arrays and loads each slot on request, with getters
 * returning null for slots that are not loaded or failed to load. Regions and nine-patches are cut
 * from atlas slots, and texture regions wrap texture slots, so those sources must be loaded first.
 * Load methods skip filled slots, so a replacement needs the slot cleared first, as reloadTexture
 * does for the background. dispose releases the disposable assets and nulls every slot, after
 * which slots can be loaded again.
 */
package asset;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

import app.game.FontHolder;
import app.game.GameUtils;
import app.game.state.GameSettings;
import app.menu.BaseScreen;

public class AssetCache implements AssetLoader, Disposable
{
  private TextureAtlas[] atlases;
  private AtlasRegion[] atlasRegions;
  private NinePatch[] ninePatches;

  private TextureRegion[] textureRegions;
  private Texture[] textures;

  private FontHolder[] fonts;
  private Sound[] sounds;
  private Music[] musics;
  
  public AssetCache()
  {
    // Atlas, region, nine-patch and font capacities follow the AssetNames tables, while the other
    // arrays use fixed sizes; an index outside a size throws ArrayIndexOutOfBoundsException on
    // both load and get.
    atlases       = new TextureAtlas[AssetNames.atlasFileNames.length];
    atlasRegions  = new AtlasRegion[AssetNames.regionNames.length];
    ninePatches   = new NinePatch[AssetNames.ninePatchNames.length];
    
    textureRegions = new TextureRegion[1];
    textures      = new Texture[1];
    fonts         = new FontHolder[AssetNames.fontNames.length];    
    
    sounds        = new Sound[27];
    musics        = new Music[2];
  }
  
  /**
   * Exceptions from one dispose are swallowed so the rest of the array is still released, and each
   * slot is nulled so a later load recreates it.
   */
  private void disposeAll(Disposable[] aArray)
  {
    if (aArray!=null)
      for (int i=0;i<aArray.length;++i)
      {
        if (aArray[i]!=null)
          try { aArray[i].dispose(); } catch (Exception e) { }
        aArray[i] = null;
      }          
  }
 
  /**
   * Only drops references: regions, nine-patches and texture regions are not Disposable, and their
   * textures are released through the atlases and textures arrays.
   */
  private void clearArray(Object[] aArray)
  {
    if (aArray!=null)
      for (int i=0;i<aArray.length;++i)
      {
        if (aArray[i]!=null)
          aArray[i] = null;
        aArray[i] = null;        
      }      
  }
  
  @Override
  public void loadPatches(int aStartIndex, int aEndIndex)
  {
    // Half-open range: loadPatches(0, 5) loads patches 0 to 4, and equal bounds load nothing.
    for (;aStartIndex<aEndIndex;++aStartIndex)
      loadNinePatch(aStartIndex);
  }

  @Override
  public void loadRegions(int aStartIndex, int aEndIndex, int aFileIndex)
  {
    // Same half-open range, with every region taken from atlas aFileIndex, which must already be
    // loaded.
    for (;aStartIndex<aEndIndex;++aStartIndex)
      loadRegion(aStartIndex, aFileIndex);    
  }
    @Override
  public void createTextureRegion(int aIndex, int aTextFileIndex)
  {
    // A filled slot is kept as is, so rebuilding a region needs clearTextureRegion first.
    if (textureRegions[aIndex]==null)
    {
      textureRegions[aIndex] = new TextureRegion(textures[aTextFileIndex]); 
      // Flipped vertically like the atlas regions in loadAtlasRegion, so both are drawn the same
      // way up.
      textureRegions[aIndex].flip(false, true);
    }    
  }

  @Override
  public void dispose()
  {
    clearArray(atlasRegions);    
    clearArray(ninePatches);    
    clearArray(textureRegions);    

    disposeAll(atlases);
    disposeAll(textures);
    disposeAll(fonts);
    disposeAll(sounds);
    disposeAll(musics);    
  }

  @Override
  public void loadFont(int aIndex)
  {
    if (fonts[aIndex]==null)
    {     
      // Index 1, for example, gives data/fonts/awards.png and data/fonts/awards.fnt.
      String pic_path = "data/fonts/" + AssetNames.fontNames[aIndex] + ".png";
      String font_path = "data/fonts/" + AssetNames.fontNames[aIndex] + ".fnt";
      fonts[aIndex] = new FontHolder(pic_path, font_path, null);      
    }    
  }

  @Override
  public FontHolder getFont(int aIndex)
  {
    return fonts[aIndex];
  }

  @Override
  public Sound getSound(int aIndex)
  {
    return sounds[aIndex];
  }
  
    @Override
  public Music getMusic(int aIndex)
  {
    return musics[aIndex]; 
  }

  @Override
  public void loadAtlas(int aIndex)
  {
    if (atlases[aIndex]==null)
    {
      StringBuffer pathBuff = new StringBuffer("data/").append(AssetNames.atlasFileNames[aIndex]).append(".txt");    
      atlases[aIndex] = new TextureAtlas(pathBuff.toString());
    }    
  }
  
  public TextureRegion getTextureRegion(int aIndex)
  {
    return textureRegions[aIndex];
  }

  @Override
  public void loadTexture(int aIndex, String aFileUri)
  {
    // Only the first call for a slot creates the texture; a later call with another URI is
    // ignored.
    if (textures[aIndex]==null)
      textures[aIndex] = new Texture(aFileUri);    
  }

  @Override
  public AtlasRegion getAtlasRegion(int aIndex)
  {
    return atlasRegions[aIndex];
  }
  public void loadRegion(int aIndex, int aFileIndex)
  {
    // Region names are only looked up for atlases 0, 1, 3, 4, 5 and 6
    String nameS = null;
    if (aFileIndex==0||aFileIndex==6||aFileIndex==4||aFileIndex==5||aFileIndex==1||aFileIndex==3) nameS = AssetNames.regionNames[aIndex];
    loadAtlasRegion(aIndex, nameS, aFileIndex );
  }
  @Override
  public void loadSound(int aIndex, String aFileUri)
  {
    if (sounds[aIndex]==null)
    {
      try
      {
        // A failed load is swallowed and leaves the slot null, so getSound returns null; the log
        // line below is written either way.
        sounds[aIndex] = Gdx.audio.newSound(Gdx.files.internal(aFileUri));
      }
      catch (Exception e)
      {
      }
      
      GameUtils.log("loadSound " + aIndex + " name=" + aFileUri );
    }
  }  
  public void loadAtlasRegion(int aIndex, String aName, int aFileIndex)
  {
    if (atlasRegions[aIndex]==null)
    {
      // Throws NullPointerException if atlas aFileIndex is not loaded yet.
      atlasRegions[aIndex] = this.atlases[aFileIndex].findRegion(aName);

      // A name missing from the atlas is logged and its slot stays empty.
      if(atlasRegions[aIndex]==null)
          GameUtils.log("loadAtlasRegion Error for " + aName);
      else
          atlasRegions[aIndex].flip(false, true);
    }    
  }

  public void loadNinePatch(int aIndex)
  {
    if (ninePatches[aIndex]==null)
    {
      String nameS = AssetNames.ninePatchNames[aIndex];
      // Patches 3 and 4 come from atlases 4 and 5, all others from atlas 3
      if (aIndex==3)       
        ninePatches[aIndex] = atlases[4].createPatch(nameS);  
      else if (aIndex==4)       
        ninePatches[aIndex] = atlases[5].createPatch(nameS);  
      else 
        ninePatches[aIndex] = atlases[3].createPatch(nameS);
        
    }    
  }
  
  @Override
  public NinePatch getNinePatch(int aIndex)
  {
    return ninePatches[aIndex];
  }

  @Override
  public TextureAtlas getAtlas(int aIndex)
  {
    return atlases[aIndex];
  }
  
  @Override
  public void reloadTexture(int aIndex)
  {
    // Texture 0 is the background; reloading switches to the next background
    if (aIndex == 0)
    {
      // First call loads the current background only: no texture region is built and the setting
      // is not saved.
      if (textures[aIndex]==null)
      {
        int bgIndex = BaseScreen.getBackgroundIndex();          
          textures[aIndex] = new Texture(BaseScreen.getBackgroundPath(bgIndex));          
      }
      else
      {
        int bgIndex = BaseScreen.getNextBackgroundIndex();       
        // The new texture is stored before the old one is disposed, so the slot never holds a
        // disposed texture.
        Texture newTexture = new Texture(BaseScreen.getBackgroundPath(bgIndex));
            
        Texture oldTexture = textures[aIndex];
        textures[aIndex] = newTexture;
        oldTexture.dispose();
                        
        // The old region still wraps the disposed texture, and createTextureRegion skips filled
        // slots, so it is cleared first.
        clearTextureRegion(0);         
        createTextureRegion(0, 0);
        
        GameSettings.getInstance().setBackground(bgIndex);
      }
    }
  }
  
  public void clearTextureRegion(int aRegIndex)
  {
    textureRegions[aRegIndex] = null;    
  }

  @Override
  public void loadMusic(int aIndex, String aFileUri, boolean aLooping)
  {
    if (musics[aIndex]==null)
      try
      {
        // A failed load is swallowed and leaves the slot null, so getMusic returns null.
        musics[aIndex] = Gdx.audio.newMusic(Gdx.files.internal(aFileUri));
        musics[aIndex].setLooping(aLooping);
        // Half of the 0 to 1 volume scale.
        musics[aIndex].setVolume(0.5f);
      }
      catch (Exception e)
      {
      }
  }
}
