package zenvetia.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The PEM body between a header line and a footer line, Base64-decoded. The whole input is read
 * at once, so available() gives the decoded length.
 */
public class Base64InputStream extends ByteArrayInputStream {

	public Base64InputStream(InputStream in, String header, String footer) throws IOException {
		super(decode(in, header, footer));
	}

	private static byte[] decode(InputStream in, String header, String footer) throws IOException {
		String text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		int start = text.indexOf(header);
		int end = text.indexOf(footer, start + 1);
		if (start < 0 || end < 0)
			throw new IOException("No " + header + " ... " + footer + " block");
		try {
			return Base64.getMimeDecoder().decode(text.substring(start + header.length(), end).trim());
		} catch (IllegalArgumentException e) {
			throw new IOException("Bad Base64: " + e.getMessage());
		}
	}
}
