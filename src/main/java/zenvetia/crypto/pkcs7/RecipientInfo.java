package zenvetia.crypto.pkcs7;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.OctetString;
import zenvetia.core.crypto.asn1.Sequence;

/**
 * RecipientInfo ::= SEQUENCE { version, issuerAndSerialNumber, keyEncryptionAlgorithm,
 * encryptedKey OCTET STRING }
 */
public class RecipientInfo {

	private final byte[] encryptedKey;

	public RecipientInfo(Asn1 recipientInfo) throws Asn1Exception {
		try {
			encryptedKey = ((OctetString) ((Sequence) recipientInfo).getComponents().get(3)).getOctets();
		} catch (RuntimeException e) {
			throw new Asn1Exception("Bad RecipientInfo: " + e);
		}
	}

	/** The content-encryption key, encrypted under the recipient's public key. */
	public byte[] getEncryptedKey() {
		return encryptedKey;
	}
}
