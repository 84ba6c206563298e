/*
 * Asn1.decode creates it for universal tag 30 and keeps the raw octets.
 */
package zenvetia.core.crypto.asn1;

/** BMPString, UTF-16 big-endian. */
public class BMPString extends Primitive {

	BMPString(byte[] value) {
		super(UNIVERSAL, 30, value);
	}
}
