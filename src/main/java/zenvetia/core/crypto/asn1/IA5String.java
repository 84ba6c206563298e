/*
 * Asn1.decode creates it for universal tag 22 and keeps the raw octets.
 */
package zenvetia.core.crypto.asn1;

/** IA5String. */
public class IA5String extends Primitive {

	IA5String(byte[] value) {
		super(UNIVERSAL, 22, value);
	}
}
