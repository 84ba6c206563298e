/*
 * Adapts a DER-encoded CRL entry to the JDK's X509CRLEntry. RevokedCertificate reads the serial,
 * date, extensions and reason once, and every accessor answers from it.
 */
package zenvetia.core.crypto.x509;

import java.math.BigInteger;
import java.security.cert.X509CRLEntry;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Sequence;

/** A CRL entry as the JDK's X509CRLEntry, over RevokedCertificate. */
public class X509CRLEntryImpl extends X509CRLEntry {

	private final RevokedCertificate entry;

	public X509CRLEntryImpl(byte[] der) throws Asn1Exception {
		Asn1 value = Asn1.decode(der);
		// Anything but a SEQUENCE is refused here, before RevokedCertificate casts its components.
		if (!(value instanceof Sequence))
			throw new Asn1Exception("Not a CRL entry");
		entry = new RevokedCertificate((Sequence) value);
	}

	public byte[] getEncoded() {
		// Encodes the components RevokedCertificate took over from the decoded SEQUENCE.
		return entry.encode();
	}

	public BigInteger getSerialNumber() {
		return entry.getSerialNumber();
	}

	public Date getRevocationDate() {
		return entry.getRevocationDate();
	}

	public boolean hasExtensions() {
		// True whenever the entry had a third component, even one holding no extensions.
		return entry.getExtensions() != null;
	}

	public String toString() {
		return "Revoked " + getSerialNumber() + " on " + getRevocationDate() + ", reason "
				+ entry.getRevocationReasonCode();
	}

	public Set getCriticalExtensionOIDs() {
		// With no extensions, both OID sets are empty rather than null.
		return hasExtensions() ? entry.getExtensions().getCriticalOIDs() : Collections.emptySet();
	}

	public Set getNonCriticalExtensionOIDs() {
		return hasExtensions() ? entry.getExtensions().getNonCriticalOIDs() : Collections.emptySet();
	}

	public byte[] getExtensionValue(String oid) {
		// The DER of an OCTET STRING around extnValue, or null when the entry or the OID is
		// absent.
		return hasExtensions() ? entry.getExtensions().getValue(oid) : null;
	}

	public boolean hasUnsupportedCriticalExtension() {
		return false;
	}
}
