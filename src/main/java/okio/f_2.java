package okio;

import java.nio.channels.WritableByteChannel;

/**
 * Every write method returns an f_2, so calls can be chained.
 */
public interface f_2 extends Sink, WritableByteChannel {
    f_2 f(ByteString byteString);

    @Override
    void flush();

    Buffer getBuffer();

    f_2 write(byte[] source);

    f_2 write(byte[] source, int offset, int byteCount);

    f_2 writeByte(int b);

    f_2 writeHexadecimalUnsignedLong(long v);

    f_2 writeInt(int i);

    f_2 writeShort(int s);

    f_2 writeUtf8(String string);
}
