/*
 * Asn1.decode creates it for universal tag 19, and getPrintableString reads the octets as
 * US-ASCII.
 */
package zenvetia.core.crypto.asn1;

import java.nio.charset.StandardCharsets;

/** PrintableString. */
public class PrintableString extends Primitive {

	PrintableString(byte[] value) {
		super(UNIVERSAL, 19, value);
	}

	public String getPrintableString() {
		return new String(value, StandardCharsets.US_ASCII);
	}
}
