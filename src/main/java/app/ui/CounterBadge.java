/*
 * Layers an optional frame, a DigitDisplay and an icon image, all centred on the same point.
 * setState switches between two modes by setting each child's disabled flag: the number with its
 * frame, or the icon alone. dispose releases each child and clears the references.
 */
package app.ui;

import asset.AssetLoader;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class CounterBadge extends ActorGroup {

	private ImageActor countImage, frameImage;
	private DigitDisplay display;

	public CounterBadge(AssetLoader regions, int counterValue, int imageBg, float digitHeight, int frameRegion, int digitRegionOffset) {
		TextureRegion imageRegion = regions.getAtlasRegion(imageBg);
		this.countImage = ImageActor.createImage(imageRegion, 0, 0, 18, 0);
		this.frameImage=null;
		
		// A negative region index means the badge has no frame.
		if(frameRegion >= 0) {
			TextureRegion frameRegion2 = regions.getAtlasRegion(frameRegion);
			this.frameImage = ImageActor.createImage(frameRegion2, 0, 0, 18, 0);
		}
		if(digitHeight > 0) {
			countImage.setBaseSize(digitHeight, digitHeight);
		}
		// The size is the larger of the icon size and digitHeight on each axis. When digitHeight
		// is positive, the icon has just been resized to digitHeight square, so both dimensions
		// come out as digitHeight.
		float totalHeight = Math.max(countImage.getScaledHeight(), digitHeight);
		float totalWidth = Math.max(digitHeight, countImage.getScaledWidth());
		
		if(frameImage!=null) {
			// The frame is 1.5 times digitHeight, for example 60 for 40, so it extends past the
			// badge's own size.
			frameImage.setBaseSize(digitHeight * 3f / 2f, digitHeight * 3f / 2f);
			frameImage.setOrigin(totalWidth/2, totalHeight/2);
		}
		this.display = new DigitDisplay();
		display.setOrigin(totalWidth/2, totalHeight/2);
		display.setOriginFlags(18);
		display.configure(regions, counterValue, digitHeight, digitRegionOffset);
		countImage.setOrigin(totalWidth/2, totalHeight/2);
		
		if(frameImage!=null) {
			addActor(frameImage);
		}
		addActor(display);
		addActor(countImage);

		setBaseSize(totalWidth, totalHeight);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if(this.countImage!=null) {
			this.countImage.dispose();
			this.countImage=null;
		}
		if(this.frameImage!=null) {
			this.frameImage.dispose();
			this.frameImage=null;
		}
		if(this.display!=null) {
			this.display.dispose();
			this.display=null;
		}
	}
	
	/**
	 * When iconOnly is false, the digits take the new value, the digits and frame are enabled and
	 * the icon is disabled. Otherwise the reverse happens and the digits keep their previous
	 * value.
	 */
	public void setState(AssetLoader loader, int counterValue, boolean iconOnly) {
		if(!iconOnly) {
			display.setValue(loader, counterValue);
			display.disabled = false;
			if(frameImage!=null) {
				frameImage.disabled = false;
			}
			countImage.disabled = true;
		}
		else {
			display.disabled = true;
			if(frameImage!=null) {
				frameImage.disabled = true;
			}
			countImage.disabled = false;
		}
	}
}
