/*
 * Static pass-throughs to FileIo for reading text and for writing bytes or text. Every argument is
 * handed on unchanged, and any IOException from FileIo reaches the caller.
 */
package fileutil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public abstract class FileUtils extends FileUtilsBase {
    public static String readText(File file, Charset charset, int flags, Object obj) throws IOException {
        return FileIo.readText(file, charset, flags, obj);
    }

    public static void writeBytes(File file, byte[] data) throws IOException {
        FileIo.writeBytes(file, data);
    }

    public static void writeText(File file, String text, Charset charset, int flags, Object obj) throws IOException {
        FileIo.writeText(file, text, charset, flags, obj);
    }
}
