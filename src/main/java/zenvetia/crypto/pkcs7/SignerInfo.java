/*
 * Reads or builds a PKCS#7 SignerInfo as a Sequence. Parsing takes the issuer, serial number and
 * digest algorithm by position, detects the optional authenticated attributes, and finds
 * encryptedDigest after the encryption algorithm. Building appends the fields for a signer with no
 * attributes.
 */
package zenvetia.crypto.pkcs7;

import java.math.BigInteger;
import java.util.Vector;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Explicit;
import zenvetia.core.crypto.asn1.Integer;
import zenvetia.core.crypto.asn1.OctetString;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.x509.AlgorithmId;
import zenvetia.core.crypto.x509.X500Name;

/**
 * SignerInfo ::= SEQUENCE { version, issuerAndSerialNumber, digestAlgorithm,
 * authenticatedAttributes [0] IMPLICIT SET OF Attribute OPTIONAL, digestEncryptionAlgorithm,
 * encryptedDigest OCTET STRING, unauthenticatedAttributes [1] OPTIONAL }
 */
public class SignerInfo extends Sequence {

	private final X500Name issuer;
	private final BigInteger serialNumber;
	private final AlgorithmId digestAlgorithm;
	private Explicit authenticatedAttributes;
	private final byte[] encryptedDigest;

	public SignerInfo(Asn1 signerInfo) throws Asn1Exception {
		try {
			// The source's component Vector becomes this object's components.
			components = ((Sequence) signerInfo).getComponents();
			Vector issuerAndSerial = ((Sequence) components.get(1)).getComponents();
			issuer = new X500Name(((Asn1) issuerAndSerial.get(0)).encode());
			serialNumber = ((Integer) issuerAndSerial.get(1)).getBigInteger();
			digestAlgorithm = new AlgorithmId(((Asn1) components.get(2)).encode());
			int pos = 3;
			// The optional [0] shifts later fields by one, so encryptedDigest is at index 5 with
			// attributes and at index 4 without. pos + 1 skips digestEncryptionAlgorithm.
			if (components.get(pos) instanceof Explicit)
				authenticatedAttributes = (Explicit) components.get(pos++);
			// Unauthenticated attributes after the digest are ignored.
			encryptedDigest = ((OctetString) components.get(pos + 1)).getOctets();
		} catch (RuntimeException e) {
			// Type or index errors become Asn1Exception.
			throw new Asn1Exception("Bad SignerInfo: " + e);
		}
	}

	/** A signer without authenticated attributes: the signature is over the content. */
	public SignerInfo(X500Name issuer, BigInteger serialNumber, AlgorithmId digestAlgorithm, AlgorithmId encryptionAlgorithm,
			byte[] encryptedDigest) {
		this.issuer = issuer;
		this.serialNumber = serialNumber;
		this.digestAlgorithm = digestAlgorithm;
		this.encryptedDigest = encryptedDigest;
		Sequence issuerAndSerial = new Sequence();
		issuerAndSerial.add(issuer);
		issuerAndSerial.add(new Integer(serialNumber));
		// Order: version 1, issuerAndSerialNumber, digestAlgorithm, digestEncryptionAlgorithm,
		// encryptedDigest. There is no [0], so authenticatedAttributes stays null.
		add(new Integer(1));
		add(issuerAndSerial);
		add(digestAlgorithm);
		add(encryptionAlgorithm);
		add(new OctetString(encryptedDigest));
	}

	public X500Name getIssuer() {
		return issuer;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public AlgorithmId getDigestAlgorithm() {
		return digestAlgorithm;
	}

	/** The [0] authenticated attributes, or null. */
	public Explicit getAuthenticatedAttributes() {
		return authenticatedAttributes;
	}

	public byte[] getEncryptedDigest() {
		return encryptedDigest;
	}
}
