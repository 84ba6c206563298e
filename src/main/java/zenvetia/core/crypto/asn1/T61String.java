/*
 * Asn1.decode creates it for universal tag 20 and keeps the octets as read.
 */
package zenvetia.core.crypto.asn1;

/** T61String (TeletexString). */
public class T61String extends Primitive {

	T61String(byte[] value) {
		super(UNIVERSAL, 20, value);
	}
}
