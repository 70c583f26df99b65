/*
 * Draws a fill fraction inside the margins and padding, with two marker lines at 0.5 and 0.75.
 * Three knobs sit at 0.5, 0.75 and 1, and each uses the low or high drawable depending on whether
 * the value has reached it. setValueFromSteps maps an integer against threshold levels onto this
 * three-segment scale. Orientation is passed on to the fill drawable.
 */
package app.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import app.drawable.Drawable;
import app.drawable.GaugeDrawable;

public class LevelMeter extends DragWidget{
	private float value;
	private Drawable background2;
	private GaugeDrawable valuePanel;
	private Drawable lowOnRegion, highOnRegion, indicatorRegion;
	private float padding;
	private float knobSize;
	private boolean vertical;

	/**
	 * Level 0 maps to 0.5, level 1 to 0.75 and every other level to 1.
	 */
	public static float scaleFor(int level)  {
		float scale = 1f;
		if(level==0) {
			scale = 0.5f;
		}
		else if(level==1) {
			scale = 0.75f;
		}
		return scale;
	}
	
	public float getValue() {
		return value;
	}


	public float getPadding() {
		return padding;
	}


	public Drawable getMinRegion() {
		return lowOnRegion;
	}

	public boolean isVertical() {
		return vertical;
	}

	public void setMarkerRegion(Drawable indicatorRegion) {
		this.indicatorRegion =indicatorRegion;
	}

	public void setValue(float value) {
		this.value = value;
		if(valuePanel!=null) {
			valuePanel.setFraction(value);
		}
	}
	/**
	 * Take levels [10, 20, 30]. A val of 5 falls in segment 0 and gives 0 + 0.5 × 5/10 = 0.25. A
	 * val of 15 gives 0.5 + 0.25 × 5/10 = 0.625. A val at or above the last level, or an empty
	 * array, gives 1, and so does a zero-width segment.
	 */
	public void setValueFromSteps(int val,int[] levels) {
		float newVal=1f;
		for(int i=0;i< levels.length;i++) {
			
			if(val < levels[i]) {
				int lastLevel =i >0? levels[i-1] : 0;
				int range=levels[i]- lastLevel;
				float valRange = scaleFor(i);
				float start=i> 0 ? scaleFor(i-1) : 0;
				if(range >0) {
					newVal = start + (valRange-start)*((float)(val-lastLevel ))/((float) range);
				}
				else {
					newVal=1f;
				}
				break;
			}
			else {
				newVal = 1f;
			}
		}
		setValue(newVal);
		
	}

	/**
	 * A new fill drawable immediately receives the current value and orientation, so the order of
	 * the setters does not matter.
	 */
	public void setFillDrawable(GaugeDrawable panel) {
		this.valuePanel = panel;
		if(panel!=null) {
			this.valuePanel.setFraction(getValue());
			this.valuePanel.setVertical(isVertical());
		}
	}
	public void setPadding(float padding) {
		this.padding=padding;
	}
	
	/**
	 * The knob size follows the low drawable's minimum width; a later setKnobSize call overrides
	 * it.
	 */
	public void setRegions(Drawable lowOnRegion,Drawable highOnRegion) {
		this.lowOnRegion=lowOnRegion;
		this.highOnRegion=highOnRegion;
		if(lowOnRegion!=null) {
			setKnobSize(lowOnRegion.getMinWidth());
		}
	}

	public void setKnobSize(float size) {
		this.knobSize=size;
	}
	public void setVertical(boolean vertical) {
		this.vertical=vertical;
		if(valuePanel!=null) {
			valuePanel.setVertical(vertical);
		}
	}
	@Override
	protected void drawContent(Camera camera,SpriteBatch batch, float delta,
			Rectangle scissor, float screenX, float screenY) {
		super.drawContent(camera,batch, delta, scissor,screenX,screenY);

		float actualWidth = getWidth()-getMarginLeft()- getMarginRight();
		float actualHeight = getHeight()-getMarginBottom()- getMarginTop();
		if(background2!=null) {
			background2.draw(batch, getMarginLeft(),getMarginTop(), actualWidth, actualHeight);
		}
		float drawX = getMarginLeft() + getPadding() + screenX;
		float drawY = getMarginTop() + getPadding() + screenY;
		float drawWidth = actualWidth - getPadding()*2;
		float drawHeight = actualHeight - getPadding()*2;
		// Draws markers 2 units thick at 0.5 and 0.75. Vertical meters measure from the top, so
		// the offset is (1 - fraction) × height.
		for (int i = 0; i <2; i++) {
			if(isVertical()) {
				if(indicatorRegion != null && i < 2) {
					indicatorRegion.draw(batch, drawX, drawY + ( 1f- scaleFor(i)) * drawHeight + 2,  drawWidth, 2f);

				}
			}
			else {
				if(indicatorRegion != null && i < 2) {
					indicatorRegion.draw(batch, (scaleFor(i)) * drawWidth + drawX - 2, drawY,  2f, drawHeight);

				}
			}
		}
		if(valuePanel!=null) {
			valuePanel.draw(batch,drawX,drawY,drawWidth,drawHeight);
		}
		
		if(getMinRegion()!=null && highOnRegion!=null) {
			for(int i=0;i<3;i++) {
				// A knob uses the high drawable once the value reaches its fraction. For example,
				// 0.625 gives a high first knob and low second and third knobs.
				Drawable region=getValue() < scaleFor(i)  ? lowOnRegion : highOnRegion;
				float x,y;

				// Vertical knobs sit on the right edge and stick out by three quarters of their
				// size. Horizontal knobs are centred on their fraction along the top edge.
				if(isVertical()) {
					x = drawX + drawWidth -  knobSize/4;
					y = drawY + (1f- scaleFor(i) ) * drawHeight - knobSize /2 + 4f;
				}
				else {
					x = scaleFor(i) * drawWidth+ drawX - knobSize/2;
					y = drawY + drawHeight - knobSize /4;
				}
				
				region.draw(batch, x,y, knobSize, knobSize);
			}
		}
		
	}
}
