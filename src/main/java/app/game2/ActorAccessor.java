/*
 * Lets the Universal Tween Engine read and write animatable properties of a Target, choosing the
 * property by an integer tween type: 1 position, 2 center, 3 scale, 4 rotation, 5 alpha, 6 frame,
 * 7 color, 8 origin. The engine calls getValues to learn the start values and how many there are,
 * then calls setValues on each step with interpolated values in the same slot order. The two
 * switches must agree on which array slot holds which component.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;

import aurelienribon.tweenengine.TweenAccessor;

public class ActorAccessor implements TweenAccessor<Target>
{

    @Override
    public int getValues(Target target, int tweenType, float[] returnValues) {
        switch (tweenType)
        {
             case 1: // position
                 returnValues[0] = target.getX();
                 returnValues[1] = target.getY();
                 return 2;

             case 3: // scale
                 returnValues[0] = target.getScaleX();
                 returnValues[1] = target.getScaleY();
                 return 2;
                 
             case 5: // alpha
                 returnValues[0] = target.getColor().a;
                 return 1;

             case 4: // rotation
                 returnValues[0] = target.getRotation();
                 return 1;

             case 2: // center
                 // The center is the midpoint of the bounds: x=10 and width=40 give 30. setValues
                 // subtracts the half size again, so a center tween moves the target and leaves
                 // its size alone.
                 returnValues[0] = target.getX() + (target.getWidth() / 2);
                 returnValues[1] = target.getY() + (target.getHeight() / 2);
                 return 2;

             case 6: // frame
                 returnValues[0] = target.getFrame();
                 return 1;
                 
             case 7: // color
                 returnValues[0] = target.getColor().r;
                 returnValues[1] = target.getColor().g;
                 returnValues[2] = target.getColor().b;
                 returnValues[3] = target.getColor().a;
                 return 3;

             case 8: // origin
                returnValues[0] = target.getOriginX();
                returnValues[1] = target.getOriginY();
                return 2;

             // An unknown tween type writes nothing and returns -1. setValues ignores the same
             // unknown types.
             default: 
                return -1;
        }
    }
    
    @Override
    public void setValues(Target target, int tweenType, float[] newValues) {
        switch (tweenType)
        {
            case 1: // position
                target.setPosition(newValues[0], newValues[1]);
                break;
                
            case 3: // scale
                 target.setScale(newValues[0], newValues[1]);
                 break;
            
            case 4: // rotation
                target.setRotation(newValues[0]);
                break;
            
            case 2: // center
                // Width and height are read again on every step, so the given point stays the
                // center even if the size changes during the tween.
                float w = target.getWidth();
                float h = target.getHeight();
                target.setPosition(newValues[0] - (w / 2), newValues[1] - (h / 2));
                break;

            case 8: // origin
                target.setOriginX(newValues[0]);
                target.setOriginY(newValues[1]);
                break;

            case 5: // alpha
                 // The alpha is written into the Color object that getColor returns, and r, g and
                 // b are kept. Unlike the color case, no setColor call follows.
                 Color ac = target.getColor();
                 ac.set(ac.r, ac.g, ac.b, newValues[0]);
                break;

            case 6: // frame
                 // The frame is tweened as a float and truncated toward zero, so 2.9 shows frame
                 // 2.
                 target.setFrame((int) newValues[0]);
                 break;

            case 7: // color
                Color ac2 = target.getColor();
                // Red, green and blue come from the tween while the current alpha is kept, so a
                // color tween does not undo an alpha tween on the same target.
                ac2.set(newValues[0], newValues[1],newValues[2], ac2.a);
                target.setColor(ac2);
                break;

            default: 
            	break;
        }
    }
}
