/*
 * Holds a certificate in two readings. The JDK's CertificateFactory parses it and answers the
 * X509Certificate methods by delegation. This library decodes the JDK's re-encoding to build the
 * issuer and subject X500Names, the outer AlgorithmId and any Extensions. A failure in either
 * reading fails construction. getExtension is the one query served from the library's reading.
 */
package zenvetia.core.crypto.x509;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;
import java.util.Vector;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Constructed;
import zenvetia.core.crypto.asn1.Explicit;

/**
 * An X.509 certificate. The JDK parses and checks it; this library's reading of the same bytes
 * gives the names, the signature algorithm and the typed extensions.
 */
public class X509CertImpl extends X509Certificate {

	/**
	 * The JDK's parsed certificate, to which every X509Certificate method here delegates.
	 */
	private final X509Certificate cert;
	private final X500Name issuer;
	private final X500Name subject;
	private final AlgorithmId algorithmId;
	/**
	 * Stays null when the TBSCertificate has no [3] element, so getExtension then answers null for
	 * every OID.
	 */
	private Extensions extensions;

	/** From DER or PEM. */
	public X509CertImpl(byte[] encoded) throws CertificateException {
		// A parse failure throws CertificateException from the factory itself, before the
		// library's reading starts.
		cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(encoded));
		try {
			// outer holds TBSCertificate, signatureAlgorithm and signature in that order.
			Vector outer = ((Constructed) Asn1.decode(cert.getEncoded())).getComponents();
			Vector tbs = ((Constructed) outer.get(0)).getComponents();
			// The version [0] is optional, so pos shifts every later index. For a v3 certificate,
			// tbs.get(0) is Explicit and pos is 1, which puts the issuer at 3 and the subject at
			// 5. Without it, they sit at 2 and 4.
			int pos = tbs.get(0) instanceof Explicit ? 1 : 0;
			issuer = new X500Name(((Asn1) tbs.get(pos + 2)).encode());
			subject = new X500Name(((Asn1) tbs.get(pos + 4)).encode());
			algorithmId = new AlgorithmId(((Asn1) outer.get(1)).encode());
			// Scanning starts after subjectPublicKeyInfo at pos+5. Only an Explicit tagged 3 is
			// read, and a later one would replace an earlier one.
			for (int i = pos + 6; i < tbs.size(); i++) {
				Asn1 item = (Asn1) tbs.get(i);
				if (item instanceof Explicit && item.getTag() == 3)
					extensions = new Extensions(((Explicit) item).getContent());
			}
		} catch (Exception e) {
			// Any failure, including a ClassCastException from an unexpected layout, becomes a
			// CertificateException that keeps only the message.
			throw new CertificateException("Bad certificate: " + e.getMessage());
		}
	}

	public X500Name getSubjectX500Name() {
		return subject;
	}

	public X500Name getIssuerX500Name() {
		return issuer;
	}

	public AlgorithmId getAlgorithmId() {
		return algorithmId;
	}

	/** The extension as its own class where this library has one; null when absent. */
	public Extension getExtension(String oid) {
		// Uses Extensions.getExtension, which also answers null when the typed class rejects the
		// value.
		return extensions == null ? null : extensions.getExtension(oid);
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity();
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity(date);
	}

	public int getVersion() {
		return cert.getVersion();
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	public Principal getIssuerDN() {
		return cert.getIssuerDN();
	}

	public Principal getSubjectDN() {
		return cert.getSubjectDN();
	}

	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	public byte[] getTBSCertificate() throws CertificateEncodingException {
		return cert.getTBSCertificate();
	}

	public byte[] getSignature() {
		return cert.getSignature();
	}

	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	public String getSigAlgOID() {
		return cert.getSigAlgOID();
	}

	public byte[] getSigAlgParams() {
		return cert.getSigAlgParams();
	}

	public boolean[] getIssuerUniqueID() {
		return cert.getIssuerUniqueID();
	}

	public boolean[] getSubjectUniqueID() {
		return cert.getSubjectUniqueID();
	}

	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	public int getBasicConstraints() {
		return cert.getBasicConstraints();
	}

	public byte[] getEncoded() throws CertificateEncodingException {
		return cert.getEncoded();
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException,
			NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
		cert.verify(key, sigProvider);
	}

	public String toString() {
		return cert.toString();
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	public boolean hasUnsupportedCriticalExtension() {
		return cert.hasUnsupportedCriticalExtension();
	}

	public Set<String> getCriticalExtensionOIDs() {
		return cert.getCriticalExtensionOIDs();
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return cert.getNonCriticalExtensionOIDs();
	}

	/**
	 * Comes from the JDK's parse, apart from the Extensions reading behind getExtension.
	 */
	public byte[] getExtensionValue(String oid) {
		return cert.getExtensionValue(oid);
	}
}
