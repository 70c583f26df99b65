/*
 * Places images from the given atlas ids at the same position, each scaled to the given width with
 * its own aspect ratio. setSelected leaves only the image at the chosen index not disabled.
 */
package app.ui;

import asset.AssetLoader;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ImageStrip extends ActorGroup {
	private ImageActor[] images;
	private int selectedIndex;

	public ImageStrip(AssetLoader regions, int[] imageIds, float x, float y, int originFlags, float width) {
		images = new ImageActor[imageIds.length];
		float maxHeight = 0;
		for (int i = 0; i < imageIds.length; i++) {
			TextureRegion region = regions.getAtlasRegion(imageIds[i]);
			
			images[i] = ImageActor.createImage(region, x, y, originFlags, 0);
			// For width 100 and a 50×75 region, the height is 150. The group takes the tallest
			// image's height.
			float theHeight = width * region.getRegionHeight() / region.getRegionWidth();
			images[i].setBaseSize(width, theHeight);
			maxHeight = Math.max(maxHeight, theHeight);
			addActor(images[i]);
		}

		setBaseSize(width, maxHeight);
	}

	@Override
	public void dispose() {
		super.dispose();
		if(images !=null) {
			for(int i = 0; i< images.length; i++) {
				if(images[i]!=null) {
					images[i].dispose();
				}
				images[i]=null;
			}
		}
		images=null;
	}

	/**
	 * An index outside the array disables every image.
	 */
	public void setSelected(int selected) {
		selectedIndex = selected;
		if(images !=null) {
			for (int i = 0; i < images.length; i++) {
				DragWidget actor = images[i];
				if(actor!=null) {
					actor.disabled = i != selected;
				}
			}
		}
	}

}
