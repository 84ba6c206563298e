/*
 * Parses SignedAndEnvelopedData by position, reusing the EnvelopedData and SignedData helpers.
 * Recipients come from component 1, encrypted content from component 3, certificates from
 * components 4 onward, and signer infos from the last component. The digestAlgorithms set is
 * skipped.
 */
package zenvetia.crypto.pkcs7;

import java.security.cert.CertificateException;
import java.util.Set;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.asn1.SetOf;

/**
 * SignedAndEnvelopedData ::= SEQUENCE { version, recipientInfos SET, digestAlgorithms SET,
 * encryptedContentInfo, certificates [0] OPTIONAL, crls [1] OPTIONAL, signerInfos SET }. The
 * signatures are over the decrypted content.
 */
public class SignedAndEnvelopedData extends Sequence {

	private final Set recipientInfos;
	private final EncryptedContentInfo encryptedContentInfo;
	private final Set certificates;
	private final Set signerInfos;

	public SignedAndEnvelopedData(byte[] der) throws Asn1Exception {
		decode(der);
		try {
			recipientInfos = EnvelopedData.recipientInfos((SetOf) components.get(1));
			encryptedContentInfo = new EncryptedContentInfo((Asn1) components.get(3));
			// Only components that are [0] wrappers are read, so crls [1] are passed over.
			certificates = SignedData.certificates(components, 4);
			signerInfos = SignedData.signerInfos((SetOf) components.lastElement());
		} catch (RuntimeException | CertificateException e) {
			throw new Asn1Exception("Bad SignedAndEnvelopedData: " + e);
		}
	}

	public Set getRecipientInfos() {
		return recipientInfos;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	public Set getCertificates() {
		return certificates;
	}

	public Set getSignerInfos() {
		return signerInfos;
	}
}
