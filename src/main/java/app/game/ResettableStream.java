/*
 * Exposes the inherited buffer and byte count directly. Only the first getCount bytes are valid,
 * and reset keeps the buffer for reuse.
 */
package app.game;

import java.io.ByteArrayOutputStream;

public class ResettableStream extends ByteArrayOutputStream {
    public byte[] getBuffer() {
        return this.buf;
    }

    public int getCount() {
        return this.count;
    }

    public void reset() {
        this.count = 0;
    }
}
