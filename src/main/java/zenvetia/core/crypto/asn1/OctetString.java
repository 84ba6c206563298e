/*
 * The octets are copied in and out, so callers never share the stored array.
 */
package zenvetia.core.crypto.asn1;

/** OCTET STRING. */
public class OctetString extends Primitive {

	public OctetString(byte[] octets) {
		super(UNIVERSAL, 4, octets.clone());
	}

	public byte[] getOctets() {
		return getValue();
	}
}
