/*
 * Checks the console output of ConsolePrinter and Debug by capturing System.out. Base64 is printed
 * on one line, and hex is printed as two lowercase digits and a space per byte, 22 bytes per line.
 * Both forms end with an empty line.
 */
package zenvetia.core.crypto.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import zenvetia.crypto.util.Debug;

/** ConsolePrinter and Debug print Base64 on one line and hex in lines of 22 bytes. */
class PrinterTest {

    /**
     * Restores System.out in finally even if r throws, and turns CRLF into LF so the expected text
     * does not depend on the platform's line separator.
     */
    static String printed(Runnable r) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            System.setOut(out);
        }
        return buf.toString().replace("\r\n", "\n");
    }

    @Test
    void base64AndHexAsCallersReadThem() {
        byte[] data = new byte[60];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        String b64 = java.util.Base64.getEncoder().encodeToString(data);
        assertEquals(b64 + "\n\n", printed(() -> ConsolePrinter.printBase64(data)));
        assertEquals(b64 + "\n\n", printed(() -> Debug.logB64(data)));
        assertEquals("t : 60\n" + b64 + "\n\n", printed(() -> Debug.logB64("t", data)));

        byte[] hex = new byte[23];
        hex[0] = 0x0f;
        hex[1] = (byte) 0xa0;
        String line = "0f a0 " + "00 ".repeat(20);
        // Of the 23 bytes, 22 fill the first line and the last byte goes on a line of its own.
        assertEquals(line + "\n00 \n\n", printed(() -> ConsolePrinter.printHex(hex)));
        assertEquals(line + "\n00 \n\n", printed(() -> Debug.logHex(hex)));
        // 100 bytes encode to 136 characters; with the flag set the output is broken with CRLF.
        assertTrue(Base64Util.encode(new byte[100], true).contains("\r\n"));
    }
}
