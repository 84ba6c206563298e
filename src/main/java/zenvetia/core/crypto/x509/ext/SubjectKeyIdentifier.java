/*
 * The Subject Key Identifier is an OCTET STRING nested inside extnValue, so the octets are decoded
 * once more and the inner octets become the key identifier.
 */
package zenvetia.core.crypto.x509.ext;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.OctetString;
import zenvetia.core.crypto.x509.Extension;

/** Subject Key Identifier: an OCTET STRING. */
public class SubjectKeyIdentifier extends Extension {

	private final byte[] keyID;

	public SubjectKeyIdentifier(Object value) throws Asn1Exception {
		super(value);
		Asn1 ski = Asn1.decode(extnValue);
		// Any other inner type rejects the value.
		if (!(ski instanceof OctetString))
			throw new Asn1Exception("Bad SubjectKeyIdentifier");
		keyID = ((OctetString) ski).getOctets();
	}

	public byte[] getKeyID() {
		return keyID;
	}
}
