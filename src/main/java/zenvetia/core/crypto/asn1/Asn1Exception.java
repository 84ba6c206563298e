package zenvetia.core.crypto.asn1;

/** An ASN.1 value that cannot be decoded, or a layout that the reader does not accept. */
public class Asn1Exception extends Exception {

	public Asn1Exception(String message) {
		super(message);
	}
}
