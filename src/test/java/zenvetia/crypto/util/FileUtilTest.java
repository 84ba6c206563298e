/*
 * Writes bytes through both forms of FileUtil.writeBytesToFile and reads them back as bytes and as
 * a string. It also checks that reading an absent file throws FileNotFoundException.
 */
package zenvetia.crypto.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

    @TempDir Path dir;

    @Test
    void writeIntoNewFolderAndReadBack() throws Exception {
        // The folder a/b does not exist yet, so the three-argument write must create it; the
        // trailing slash lets the test build paths by plain concatenation.
        String folder = dir.resolve("a/b").toString() + "/";
        byte[] data = "line1\nline2\n".getBytes(StandardCharsets.UTF_8);
        FileUtil.writeBytesToFile(data, "f.txt", folder);
        assertArrayEquals(data, FileUtil.readBytesFromFileName(folder + "f.txt"));
        // The string reader drops the line breaks, so "line1\nline2\n" comes back as "line1line2".
        assertEquals("line1line2", FileUtil.readStringFromFileName(folder + "f.txt"));

        FileUtil.writeBytesToFile(new byte[] { 1, 2 }, folder + "g.bin");
        assertArrayEquals(new byte[] { 1, 2 }, FileUtil.readBytesFromFileName(folder + "g.bin"));
    }

    @Test
    void missingFileRaisesFileNotFound() {
        assertThrows(FileNotFoundException.class, () -> FileUtil.readStringFromFileName(dir + "/none"));
        assertThrows(FileNotFoundException.class, () -> FileUtil.readBytesFromFileName(dir + "/none"));
    }
}
