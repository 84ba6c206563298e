/*
 * Verifies one PKCS#7 signer. verify finds the signer's certificate, maps the digest OID to a name
 * through the OID table, and checks the messageDigest attribute when attributes are present. It
 * then checks the RSA signature with the certificate's public key. It returns normally on success
 * and throws SignatureException for each failed check.
 */
package zenvetia.crypto.pkcs7;

import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Explicit;
import zenvetia.core.crypto.asn1.Oid;
import zenvetia.core.crypto.asn1.OctetString;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.asn1.SetOf;
import zenvetia.core.javax.crypto.MessageDigest;
import zenvetia.core.javax.crypto.Signature;
import zenvetia.core.provider.ZenveTia;
import zenvetia.core.provider.oid.OID;

/**
 * Checks one SignerInfo against the content: the signer's certificate is the one of the set with
 * the SignerInfo's issuer and serial number; with authenticated attributes their messageDigest
 * must be the content's digest and the signature covers the attributes, otherwise the content.
 */
public class Signer {

	private static final String MESSAGE_DIGEST = "1.2.840.113549.1.9.4";

	private final SignerInfo signerInfo;
	private final Set certificates;

	public Signer(SignerInfo signerInfo, Set certificates) {
		this.signerInfo = signerInfo;
		this.certificates = certificates;
	}

	public void verify(byte[] content) throws Exception {
		if (content == null)
			throw new SignatureException("서명 검증할 원문이 없습니다.");
		X509Certificate cert = null;
		for (Iterator it = certificates.iterator(); it.hasNext();) {
			X509Certificate c = (X509Certificate) it.next();
			// Both the serial number and the issuer must match, and the encoded issuer bytes are
			// compared exactly. If several certificates match, the last one wins.
			if (c.getSerialNumber().equals(signerInfo.getSerialNumber())
					&& Arrays.equals(c.getIssuerX500Principal().getEncoded(), signerInfo.getIssuer().encode()))
				cert = c;
		}
		if (cert == null)
			throw new SignatureException("서명자의 인증서를 찾을 수 없습니다.");

		// For example, 2.16.840.1.101.3.4.2.1 maps to SHA256, giving SHA256withRSA below. An
		// unknown OID is passed on as it is.
		String digestName = OID.getAlgName(signerInfo.getDigestAlgorithm().getOid());
		byte[] signed = content;
		Explicit attributes = signerInfo.getAuthenticatedAttributes();
		if (attributes != null) {
			byte[] digest = MessageDigest.getInstance(digestName, ZenveTia.NAME).digest(content);
			if (!Arrays.equals(digest, messageDigest(attributes)))
				throw new SignatureException("원문의 해쉬값이 서명된 해쉬값과 일치하지 않습니다.");
			// The attributes are signed as a DER SET OF, not under their [0] tag, so they are
			// copied into a SetOf before encoding.
			SetOf set = new SetOf();
			for (Object attribute : attributes.getComponents())
				set.add((Asn1) attribute);
			signed = set.encode();
		}
		Signature signature = Signature.getInstance(digestName + "withRSA", ZenveTia.NAME);
		signature.initVerify(cert.getPublicKey());
		signature.update(signed);
		// The value checked is the SignerInfo's encryptedDigest.
		if (!signature.verify(signerInfo.getEncryptedDigest()))
			throw new SignatureException("서명 검증에 실패했습니다.");
	}

	/** The value of the messageDigest attribute: SEQUENCE { type, SET { OCTET STRING } }. */
	private static byte[] messageDigest(Explicit attributes) throws SignatureException {
		// The first attribute of type messageDigest is used, and only the first value in its SET
		// is read.
		for (Object a : attributes.getComponents()) {
			Vector attribute = ((Sequence) a).getComponents();
			if (((Oid) attribute.get(0)).getId().equals(MESSAGE_DIGEST))
				return ((OctetString) ((SetOf) attribute.get(1)).getComponents().get(0)).getOctets();
		}
		throw new SignatureException("messageDigest 속성이 없습니다.");
	}
}
