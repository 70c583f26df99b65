package app.game2;

import app.game.Saveable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A level's tutorial: the rule ids of its steps, in order (the "tut[i]" keys of a level file), and
 * the step now shown. MoveFinder reads the current step's rule.
 */
public class Tutorial implements Saveable {
    private int[] ids;
    private int step;

    public Tutorial(int[] ids) {
        this.ids = ids != null ? ids : new int[0];
    }

    /** The rule of the current step, or 0 when every step is done. */
    public int getRule() {
        return step < ids.length ? ids[step] : 0;
    }

    /** Steps not yet done, the current one included. */
    public int getTargetCount() {
        return ids.length - step;
    }

    public int getStepCount() {
        return ids.length;
    }

    @Override
    public void save(DataOutputStream out) throws IOException {
        out.writeInt(0); // version
        out.writeInt(step);
        out.writeInt(ids.length);
        for (int id : ids) {
            out.writeInt(id);
        }
    }

    @Override
    public void load(DataInputStream in) throws IOException {
        in.readInt(); // version
        step = in.readInt();
        ids = new int[in.readInt()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = in.readInt();
        }
    }
}
