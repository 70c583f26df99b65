/*
 * Writes state to a data stream and reads it back in the same order.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Saveable {
    void save(DataOutputStream out) throws IOException;

    void load(DataInputStream in) throws IOException;
}
