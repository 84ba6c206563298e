/*
 * Asn1.decode creates it for universal tag 12, and getString decodes the octets as UTF-8.
 */
package zenvetia.core.crypto.asn1;

import java.nio.charset.StandardCharsets;

/** UTF8String. */
public class UTF8String extends Primitive {

	UTF8String(byte[] value) {
		super(UNIVERSAL, 12, value);
	}

	public String getString() {
		return new String(value, StandardCharsets.UTF_8);
	}
}
