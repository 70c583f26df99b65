/*
 * Holds a level's tutorial step ids and saves them as a versioned list of ints.
 */
package app.game2;

import app.game.Saveable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A level's tutorial: the rule ids of its steps, in order (the "tut[i]" keys of a level file).
 * MoveFinder shows the rule of the first step.
 */
public class Tutorial implements Saveable {
    private int[] ids;

    public Tutorial(int[] ids) {
        // A null array becomes empty, so getRule and the counts work without a null check.
        this.ids = ids != null ? ids : new int[0];
    }

    /** The rule of the first step, or 0 when there is none. */
    public int getRule() {
        return ids.length > 0 ? ids[0] : 0;
    }

    public int getTargetCount() {
        return ids.length;
    }

    public int getStepCount() {
        return ids.length;
    }

    public int getId(int step) {
        // There is no bounds check: step must be 0 to getStepCount() - 1, or the array access
        // throws.
        return ids[step];
    }

    @Override
    public void save(DataOutputStream out) throws IOException {
        out.writeInt(0); // version
        out.writeInt(ids.length);
        for (int id : ids) {
            out.writeInt(id);
        }
    }

    @Override
    public void load(DataInputStream in) throws IOException {
        // The version is read and ignored; the layout must match save, which writes the version,
        // the length, then the ids.
        in.readInt(); // version
        ids = new int[in.readInt()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = in.readInt();
        }
    }
}
