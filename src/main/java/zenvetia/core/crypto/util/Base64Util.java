package zenvetia.core.crypto.util;

import java.util.Base64;

/** Base64 (RFC 4648) text of binary data. */
public class Base64Util {

    /** One line, no line breaks. */
    public static String encode(byte[] data) {
        return encode(data, false);
    }

    /** With lineBreak, lines of 64 characters ended by CRLF, as in PEM. */
    public static String encode(byte[] data, boolean lineBreak) {
        return lineBreak ? Base64.getMimeEncoder(64, new byte[] { '\r', '\n' }).encodeToString(data)
                : Base64.getEncoder().encodeToString(data);
    }
}
