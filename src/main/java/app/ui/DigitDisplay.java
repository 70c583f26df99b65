/*
 * Draws an integer as a row of digit images taken from atlas regions starting at regionOffset.
 * configure and setValue split the value into digits and give each one a width from its region's
 * aspect ratio, so every digit has the same height. drawContent then draws the digits left to
 * right, applying the tint if one is set.
 */
package app.ui;

import asset.AssetLoader;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class DigitDisplay extends DragWidget {
	private int[] digits;
	private float[] digitWidths;
	private int regionOffset;
	private float digitHeight;
	private AssetLoader regions;
	
	public Color tint;

	/**
	 * Holds the last value laid out; setValue returns early when asked for this same value.
	 */
	private int value=-1;

	public void configure(AssetLoader regions,int value,float digitHeight,int regionOffset) {
		this.value = value;
		int len = Integer.toString(value).length();
		this.regionOffset = regionOffset;
		this.digitHeight = digitHeight;
		this.regions = regions;
		digits = new int[len];
		digitWidths = new float[len];

		float totalWidth = 0.0f;

		// Digits are filled from the last index backward using value % 10 and value / 10, so 307
		// becomes [3, 0, 7]. Width is height × regionWidth / regionHeight; for height 30 and a
		// 20×40 region that gives 15.
		for (int i = len - 1; i >= 0; i--) {
			int digit = value % 10;
			digits[i] = digit;

			TextureRegion region = regions.getAtlasRegion(digit + regionOffset);
			digitWidths[i] = digitHeight * (float) region.getRegionWidth() / (float) region.getRegionHeight();
			totalWidth += digitWidths[i];
			value /= 10;
		}

		setBaseSize(totalWidth, digitHeight);
	}

	/**
	 * Unlike configure, this reuses the arrays when the digit count is unchanged. It also keeps
	 * regionOffset and digitHeight from configure, so configure must run first.
	 */
	public void setValue(AssetLoader assets,int value) {
		if(this.value == value) {
			return;
		}
		this.value = value;
		int len = Integer.toString(value).length();
		this.regions = assets;
		if(digits == null || digits.length != len) {
			digits = new int[len];
		}
		if(digitWidths == null || digitWidths.length != len) {
			digitWidths = new float[len];
		}
		float totalWidth = 0.0f;

		for (int i = len - 1; i >= 0; i--) {
			int digit = value % 10;
			digits[i] = digit;

			TextureRegion region = assets.getAtlasRegion(digit + regionOffset);
			digitWidths[i] = digitHeight * (float) region.getRegionWidth() / (float) region.getRegionHeight();
			totalWidth += digitWidths[i];
			value /= 10;
		}

		setBaseSize(totalWidth, digitHeight);
	}

	@Override
	protected void drawContent(Camera camera,SpriteBatch batch, float delta,
							   Rectangle scissor, float screenX, float screenY) {
		super.drawContent(camera,batch, delta, scissor,screenX,screenY);

		if (digits == null || regions == null) {
			return;
		}
		// The previous batch colour is restored afterwards so the tint does not leak into later
		// draws. getColor returns the batch's own object, which setColor overwrites, so the packed
		// value is kept.
		float oldCol =batch.getPackedColor();
		if(tint != null) {
			batch.setColor(tint);
		}
		// Drawing starts at the left margin plus the screen offset, and each digit moves the pen
		// by its own width.
		float drawX = getMarginLeft()+screenX;
		float drawY = getMarginTop()+screenY;

		for (int i = 0; i < digits.length; i++) {
			batch.draw(regions.getAtlasRegion(regionOffset + digits[i]), drawX, drawY, digitWidths[i], digitHeight);
			drawX += digitWidths[i];
		}
		// The colour is restored only when a tint was applied, since only then was it changed.
		if(tint != null) {
			batch.setPackedColor(oldCol);
		}
	}
}
