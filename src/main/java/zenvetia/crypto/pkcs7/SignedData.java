/*
 * Reads or builds PKCS#7 SignedData. The DER constructor decodes into the inherited components and
 * takes the embedded content, the certificates and the SignerInfos. The other constructor signs
 * the content with SHA256withRSA, makes one SignerInfo and appends the five components in ASN.1
 * order. getSignerInfos and getCertificates supply what Signer needs to check each signer.
 */
package zenvetia.crypto.pkcs7;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Explicit;
import zenvetia.core.crypto.asn1.Integer;
import zenvetia.core.crypto.asn1.OctetString;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.asn1.SetOf;
import zenvetia.core.crypto.x509.AlgorithmId;
import zenvetia.core.crypto.x509.X500Name;
import zenvetia.core.javax.crypto.Signature;
import zenvetia.core.provider.ZenveTia;
import zenvetia.core.provider.oid.OID;

/**
 * SignedData ::= SEQUENCE { version, digestAlgorithms SET, contentInfo ContentInfo,
 * certificates [0] IMPLICIT SET OF Certificate OPTIONAL, crls [1] OPTIONAL, signerInfos SET }
 */
public class SignedData extends Sequence {

	private final Set certificates;
	private final Set signerInfos;
	private byte[] content;

	public SignedData(byte[] der) throws Asn1Exception {
		decode(der);
		try {
			// The ContentInfo at index 2 is re-encoded and parsed. content stays null unless it
			// carries an OCTET STRING, as with a detached signature.
			ContentInfo inner = new ContentInfo(((Asn1) components.get(2)).encode());
			if (inner.getContent() instanceof OctetString)
				content = ((OctetString) inner.getContent()).getOctets();
			certificates = certificates(components, 3);
			signerInfos = signerInfos((SetOf) components.lastElement());
		} catch (RuntimeException | CertificateException e) {
			throw new Asn1Exception("Bad SignedData: " + e);
		}
	}

	/** Signs content with the key, as SHA256withRSA, and carries the content and the certificate. */
	public SignedData(byte[] content, X509Certificate cert, PrivateKey key) throws Exception {
		this.content = content;
		certificates = new LinkedHashSet();
		certificates.add(cert);
		Signature signature = Signature.getInstance("SHA256withRSA", ZenveTia.NAME);
		signature.initSign(key);
		// The signature covers the content itself, since the SignerInfo built below has no
		// authenticated attributes.
		signature.update(content);
		AlgorithmId digest = new AlgorithmId(OID.getAlgOid("SHA256"), null);
		// The issuer and serial number let Signer find this certificate again in the set.
		SignerInfo signer = new SignerInfo(new X500Name(cert.getIssuerX500Principal().getEncoded()), cert.getSerialNumber(),
				digest, new AlgorithmId(OID.getAlgOid("RSA"), null), signature.sign());
		signerInfos = new LinkedHashSet();
		signerInfos.add(signer);

		SetOf digests = new SetOf();
		digests.add(digest);
		// The certificate is decoded and placed in a [0] wrapper, which becomes component 3.
		Explicit certs = new Explicit(CONTEXT, 0);
		certs.add(Asn1.decode(cert.getEncoded()));
		SetOf signers = new SetOf();
		signers.add(signer);
		// Order: version 1, digestAlgorithms, a data ContentInfo holding the content, the [0]
		// certificates, then signerInfos. There are no crls.
		add(new Integer(1));
		add(digests);
		add(new ContentInfo(ContentInfo.DATA, new OctetString(content)));
		add(certs);
		add(signers);
	}

	/** The certificates of the [0] set among the components from index from on. */
	static Set certificates(Vector components, int from) throws CertificateException {
		Set certs = new LinkedHashSet();
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		for (int i = from; i < components.size(); i++) {
			Asn1 item = (Asn1) components.get(i);
			if (item instanceof Explicit && item.getTag() == 0)
				for (Object cert : ((Explicit) item).getComponents())
					certs.add(cf.generateCertificate(new ByteArrayInputStream(((Asn1) cert).encode())));
		}
		return certs;
	}

	/**
	 * Wraps each element of the SET in a SignerInfo, keeping the encoded order.
	 */
	static Set signerInfos(SetOf set) throws Asn1Exception {
		Set signers = new LinkedHashSet();
		for (Object signer : set.getComponents())
			signers.add(new SignerInfo((Asn1) signer));
		return signers;
	}

	/** A set of java.security.cert.X509Certificate. */
	public Set getCertificates() {
		return certificates;
	}

	/** A set of SignerInfo. */
	public Set getSignerInfos() {
		return signerInfos;
	}

	/** The content carried inside, or null for a detached signature. */
	public byte[] getContent() {
		return content;
	}
}
