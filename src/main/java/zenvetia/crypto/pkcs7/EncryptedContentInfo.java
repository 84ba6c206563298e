/*
 * Parses an EncryptedContentInfo from an already decoded Sequence. The algorithm identifier is
 * re-encoded and parsed by AlgorithmId. The encrypted bytes are read whether the [0] field is
 * primitive or constructed.
 */
package zenvetia.crypto.pkcs7;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Constructed;
import zenvetia.core.crypto.asn1.OctetString;
import zenvetia.core.crypto.asn1.Primitive;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.x509.AlgorithmId;

/**
 * EncryptedContentInfo ::= SEQUENCE { contentType, contentEncryptionAlgorithm,
 * encryptedContent [0] IMPLICIT OCTET STRING OPTIONAL }
 */
public class EncryptedContentInfo {

	private final AlgorithmId algorithm;
	/**
	 * Null when the optional field is absent.
	 */
	private byte[] encryptedContent;

	public EncryptedContentInfo(Asn1 info) throws Asn1Exception {
		try {
			Vector c = ((Sequence) info).getComponents();
			algorithm = new AlgorithmId(((Asn1) c.get(1)).encode());
			if (c.size() > 2) {
				Asn1 content = (Asn1) c.get(2);
				// A primitive [0] holds the bytes directly. A constructed one holds OCTET STRING
				// segments, which are joined in order: segments of 1000 and 24 bytes give 1024
				// bytes.
				if (content instanceof Primitive) {
					encryptedContent = ((Primitive) content).getValue();
				} else {
					ByteArrayOutputStream parts = new ByteArrayOutputStream();
					for (Object part : ((Constructed) content).getComponents())
						parts.writeBytes(((OctetString) part).getOctets());
					encryptedContent = parts.toByteArray();
				}
			}
		} catch (RuntimeException e) {
			// Wrong types or missing components surface as casting or index errors and are
			// reported as Asn1Exception.
			throw new Asn1Exception("Bad EncryptedContentInfo: " + e);
		}
	}

	public String getContentEncryptionAlgorithm() {
		return algorithm.getOid();
	}

	/** The IV: the algorithm's OCTET STRING parameter, or null. */
	public byte[] getIV() {
		return algorithm.getParams() instanceof OctetString ? ((OctetString) algorithm.getParams()).getOctets() : null;
	}

	public byte[] getEncryptedContent() {
		return encryptedContent;
	}
}
