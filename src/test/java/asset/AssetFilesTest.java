/*
 * Checks the asset files under data/ against the name tables in AssetNames. Atlas descriptions are
 * parsed as TextureAtlasData through the headless file system. Regions are looked up by name for
 * each atlas range and nine-patches by their split values, while pages, backgrounds and fonts are
 * checked by decoding them. Only the AssetCache test starts the test host, and it shows that a
 * region missing from its atlas leaves its slot null.
 */
package asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.utils.GdxNativesLoader;

import app.game.GameHarness;

public class AssetFilesTest {

    @BeforeClass
    public static void files() {
        // HeadlessFiles resolves internal paths without a running application, and loading the
        // natives lets Pixmap decode images.
        Gdx.files = new HeadlessFiles();
        GdxNativesLoader.load();
    }

    /**
     * Only the atlas description is parsed, with flipping off; the page images are not loaded
     * here.
     */
    private static TextureAtlasData atlas(int index) {
        return new TextureAtlasData(Gdx.files.internal("data/" + AssetNames.atlasFileNames[index] + ".txt"),
                Gdx.files.internal("data"), false);
    }

    private static Set<String> names(TextureAtlasData data) {
        Set<String> names = new HashSet<>();
        for (TextureAtlasData.Region region : data.getRegions()) {
            names.add(region.name);
            // Each region must fit inside its page, and this is checked while the names are
            // collected.
            assertTrue(region.name, region.left + region.width <= region.page.width);
            assertTrue(region.name, region.top + region.height <= region.page.height);
        }
        return names;
    }

    // The ranges BaseScreen.runStep(4) loads, as {first, end, atlas}.
    private static final int[][] RANGES = { {0, 82, 0}, {199, 253, 6}, {90, 157, 3}, {157, 165, 4}, {165, 199, 5},
            {82, 90, 1} };

    @Test
    public void everyAtlasHoldsTheRegionsAndPatchesAssetCacheLoads() {
        int slots = 0;
        for (int[] range : RANGES) {
            Set<String> names = names(atlas(range[2]));
            for (int i = range[0]; i < range[1]; i++, slots++) {
                assertTrue(AssetNames.regionNames[i] + " in atlas " + range[2], names.contains(AssetNames.regionNames[i]));
            }
        }
        assertEquals(AssetNames.regionNames.length, slots);
        // Gives the atlas for each nine-patch name, by index. A patch passes only if its split
        // holds four values.
        int[] patchAtlas = { 3, 3, 3, 4, 5 };
        for (int i = 0; i < patchAtlas.length; i++) {
            boolean found = false;
            for (TextureAtlasData.Region region : atlas(patchAtlas[i]).getRegions()) {
                if (region.name.equals(AssetNames.ninePatchNames[i])) {
                    // found keeps the result for the last region with this name, so a later
                    // duplicate without a split fails the check.
                    found = region.findValue("split") != null && region.findValue("split").length == 4;
                }
            }
            assertTrue(AssetNames.ninePatchNames[i], found);
        }
        // Atlas 2 is in no range and holds no patch, so it is only checked to be non-empty.
        assertTrue(atlas(2).getRegions().size > 0);
    }

    @Test
    public void aRegionMissingFromItsAtlasLeavesItsSlotEmpty() {
        // AssetCache needs the backend that the test host starts, unlike the tests that only parse
        // files.
        GameHarness.start();
        AssetCache cache = new AssetCache();
        cache.loadAtlas(0);
        // Asking for a name the atlas lacks leaves slot 0 null. loadRegion then fills that slot
        // using the table's name for slot 0.
        cache.loadAtlasRegion(0, "no such region", 0);
        assertNull(cache.getAtlasRegion(0));
        cache.loadRegion(0, 0);
        assertNotNull(cache.getAtlasRegion(0));
        cache.dispose();
    }

    @Test
    public void pagesAndBackgroundsDecode() {
        for (int i = 0; i < AssetNames.atlasFileNames.length; i++) {
            for (TextureAtlasData.Page page : atlas(i).getPages()) {
                Pixmap pixmap = new Pixmap(page.textureFile);
                // Each page image must decode to the width and height that its atlas description
                // states.
                assertEquals(page.textureFile.name(), (int) page.width, pixmap.getWidth());
                assertEquals(page.textureFile.name(), (int) page.height, pixmap.getHeight());
                pixmap.dispose();
            }
        }
        // back6 (slot 87) is the translucent dark layer behind dialogs.
        for (TextureAtlasData.Region region : atlas(1).getRegions()) {
            if (region.name.equals(AssetNames.regionNames[87])) {
                Pixmap pixmap = new Pixmap(region.page.textureFile);
                // getPixel returns RGBA8888, so the low byte is alpha. A value strictly between 0
                // and 255 shows that the region's centre pixel is partly transparent.
                int alpha = pixmap.getPixel(region.left + region.width / 2, region.top + region.height / 2) & 0xff;
                assertTrue(alpha > 0 && alpha < 255);
                pixmap.dispose();
            }
        }
        for (String name : AssetNames.backgroundNames) {
            Pixmap pixmap = new Pixmap(Gdx.files.internal("data/backgrounds/" + name));
            assertTrue(name, pixmap.getWidth() > 0);
            pixmap.dispose();
        }
    }

    @Test
    public void everyFontParses() {
        for (String name : AssetNames.fontNames) {
            // Each font is parsed with flipping on. Its page image must exist, and 'A' and '8'
            // must have glyphs.
            BitmapFontData data = new BitmapFontData(Gdx.files.internal("data/fonts/" + name + ".fnt"), true);
            assertTrue(name, Gdx.files.internal(data.getImagePath(0)).exists());
            assertNotNull(name, data.getGlyph('A'));
            assertNotNull(name, data.getGlyph('8'));
        }
    }
}
