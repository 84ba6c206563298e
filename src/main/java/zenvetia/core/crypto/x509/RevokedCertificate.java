package zenvetia.core.crypto.x509;

import java.math.BigInteger;
import java.util.Date;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Integer;
import zenvetia.core.crypto.asn1.OctetString;
import zenvetia.core.crypto.asn1.Oid;
import zenvetia.core.crypto.asn1.Primitive;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.asn1.UTCTime;

/**
 * An entry of a CRL: SEQUENCE { userCertificate INTEGER, revocationDate Time,
 * crlEntryExtensions Extensions OPTIONAL }.
 */
public class RevokedCertificate extends Sequence {

	/** RFC 5280 CRLReason names by code; code 7 is not used. */
	private static final String[] REASONS = { "unspecified", "keyCompromise", "cACompromise",
			"affiliationChanged", "superseded", "cessationOfOperation", "certificateHold", null,
			"removeFromCRL", "privilegeWithdrawn", "aACompromise" };

	private BigInteger serialNumber;
	private Date revocationDate;
	private Extensions extensions;
	private String reason;

	/** A new entry whose reasonCode extension carries the given CRLReason code. */
	public RevokedCertificate(BigInteger serialNumber, UTCTime revocationDate, int reasonCode) throws Asn1Exception {
		Sequence reasonExt = new Sequence();
		reasonExt.add(new Oid("2.5.29.21"));
		reasonExt.add(new OctetString(new Primitive(UNIVERSAL, 10, new byte[] { (byte) reasonCode }).encode()));
		Sequence exts = new Sequence();
		exts.add(reasonExt);
		add(new Integer(serialNumber));
		add(revocationDate);
		add(exts);
		this.serialNumber = serialNumber;
		this.revocationDate = revocationDate.toDate();
		this.extensions = new Extensions(exts);
		this.reason = reasonCode >= 0 && reasonCode < REASONS.length ? REASONS[reasonCode] : null;
	}

	public RevokedCertificate(Sequence entry) throws Asn1Exception {
		components = entry.getComponents();
		try {
			serialNumber = ((Integer) components.get(0)).getBigInteger();
			revocationDate = ((UTCTime) components.get(1)).toDate();
			if (components.size() > 2)
				extensions = new Extensions((Asn1) components.get(2));
		} catch (RuntimeException e) {
			throw new Asn1Exception("Bad revoked certificate entry: " + e);
		}
		byte[] code = extensions == null ? null : extensions.getValue("2.5.29.21");
		if (code != null) {
			byte[] octets = ((Primitive) Asn1.decode(code)).getValue();
			int n = ((Primitive) Asn1.decode(octets)).getValue()[0];
			reason = n >= 0 && n < REASONS.length ? REASONS[n] : null;
		}
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public Date getRevocationDate() {
		return revocationDate;
	}

	/** The extensions of the entry, or null. */
	public Extensions getExtensions() {
		return extensions;
	}

	/** The reason by its RFC 5280 name, e.g. "keyCompromise"; null when the entry gives none. */
	public String getRevocationReasonCode() {
		return reason;
	}
}
