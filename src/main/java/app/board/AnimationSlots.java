/*
 * Keeps up to fourteen tile animations by slot index, together with a grid cell and an idle timer.
 * Callers advance a slot's animation with update and check it with isSlotIdle. setSlot disposes
 * whatever the slot held before storing the new animation, and dispose releases every slot. The
 * grid cell starts at (-1, -1), so isInGrid is false until setGrid is given non-negative
 * coordinates. tickIdle adds up elapsed time and reports the two-second crossing.
 */
package app.board;

import com.badlogic.gdx.utils.Disposable;

import java.util.Random;

import app.game.GameUtils;
import app.game2.TileAnimation;

public class AnimationSlots implements Disposable {
    /**
     * Seconds added up by tickIdle; setIdleTime sets it directly and logs the new value.
     */
    private float idleTime;
    private int gridX;
    private int gridY;
    /**
     * Fixed length 14, so every slot accessor throws ArrayIndexOutOfBoundsException for an index
     * outside 0..13.
     */
    private TileAnimation[] slots;
    private Random random;

    public AnimationSlots() {
        this.slots = new TileAnimation[14];
        // Seeded from the clock, so randomInt gives different sequences on different runs.
        this.random = new Random(System.currentTimeMillis());
        setGrid(-1, -1);
        setIdleTime(0.0f);
    }

    public TileAnimation getSlot(int index) {
        return this.slots[index];
    }

    public int getGridX() {
        return this.gridX;
    }

    public int getGridY() {
        return this.gridY;
    }

    /**
     * Returns the frame index from the slot's player, or 0 for an empty slot, so an empty slot
     * reads the same as frame 0.
     */
    public int update(int index, float keyFrame, boolean looping) {
        TileAnimation animation = this.slots[index];
        if (animation != null) {
            return animation.getPlayer().nextFrame(keyFrame, looping);
        }
        return 0;
    }

    /**
     * An empty slot counts as idle.
     */
    public boolean isSlotIdle(int index) {
        TileAnimation animation = this.slots[index];
        if (animation != null) {
            return animation.getPlayer().isStopped();
        }
        return true;
    }

    public boolean isInGrid() {
        return this.gridX >= 0 && this.gridY >= 0;
    }

    public int randomInt(int min, int max) {
        // Both ends are inclusive: min 3, max 5 calls nextInt(3) and yields 3, 4 or 5. If max is
        // below min the bound is zero or negative and nextInt throws IllegalArgumentException.
        return min + this.random.nextInt((max - min) + 1);
    }

    /**
     * The slot owns its animation: a replaced animation is disposed here, and a null argument just
     * empties the slot.
     */
    public void setSlot(int index, TileAnimation animation) {
        TileAnimation current = this.slots[index];
        if (current != null) {
            current.dispose();
            this.slots[index] = null;
        }
        this.slots[index] = animation;
    }

    public void setSlotTime(int index, float time) {
        TileAnimation animation = this.slots[index];
        if (animation != null) {
            animation.getPlayer().setTime(time);
        }
    }

    public void setSlotTimeRange(int start, int end, float time) {
        // end is inclusive: start 2, end 4 sets slots 2, 3 and 4. Empty slots in the range are
        // skipped by setSlotTime.
        for (int i = start; i <= end; i++) {
            setSlotTime(i, time);
        }
    }

    public void setGrid(int x, int y) {
        this.gridX = x;
        this.gridY = y;
    }

    public void setIdleTime(float value) {
        this.idleTime = value;
        GameUtils.log("setIdleTime " + this.idleTime);
    }

    // Returns true once when the idle time crosses two seconds; wraps after ten seconds.
    public boolean tickIdle(float elapsed) {
        boolean triggered = false;
        // The test uses the value before elapsed is added: idleTime 1.9 with elapsed 0.2 returns
        // true, and the next call sees 2.1, which is not below 2, so it returns false.
        if (this.idleTime < 2.0f && this.idleTime + elapsed >= 2.0f) {
            triggered = true;
        } else if (this.idleTime > 10.0f) {
            this.idleTime = 0.0f;
        }
        this.idleTime += elapsed;
        return triggered;
    }

    @Override
    public void dispose() {
        // Every slot is nulled after disposal, so a later setSlot on it finds nothing to dispose.
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null) {
                this.slots[i].dispose();
            }
            this.slots[i] = null;
        }
    }
}
