package zenvetia.core.crypto.x509;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.OctetString;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.x509.ext.AuthorityKeyIdentifier;
import zenvetia.core.crypto.x509.ext.CRLDistributionPoint;
import zenvetia.core.crypto.x509.ext.PolicyConstraints;
import zenvetia.core.crypto.x509.ext.SubjectAltName;
import zenvetia.core.crypto.x509.ext.SubjectKeyIdentifier;

/** Extensions ::= SEQUENCE OF Extension, by identifier. */
public class Extensions extends Sequence {

	private final Map<String, Extension> byOid = new LinkedHashMap<>();

	public Extensions(byte[] der) throws Asn1Exception {
		this(Asn1.decode(der));
	}

	public Extensions(Asn1 extensions) throws Asn1Exception {
		if (!(extensions instanceof Sequence))
			throw new Asn1Exception("Not a SEQUENCE OF Extension");
		for (Object ext : ((Sequence) extensions).getComponents()) {
			Extension e = new Extension(((Asn1) ext).encode());
			add(e);
			byOid.put(e.getOid(), e);
		}
	}

	public Set getCriticalOIDs() {
		return oids(true);
	}

	public Set getNonCriticalOIDs() {
		return oids(false);
	}

	private Set oids(boolean critical) {
		Set<String> set = new HashSet<>();
		for (Extension e : byOid.values())
			if (e.isCritical() == critical)
				set.add(e.getOid());
		return set;
	}

	/** The DER encoding of the extension's OCTET STRING, or null when absent. */
	public byte[] getValue(String oid) {
		Extension e = byOid.get(oid);
		return e == null ? null : new OctetString(e.extnValue).encode();
	}

	/**
	 * The extension as its own class where this library has one (key identifiers, CRL
	 * distribution point, policy constraints, subject alternative name); null when absent or when
	 * that class refuses its layout.
	 */
	public Extension getExtension(String oid) {
		Extension e = byOid.get(oid);
		if (e == null)
			return null;
		OctetString value = new OctetString(e.extnValue);
		try {
			switch (oid) {
			case "2.5.29.35":
				return new AuthorityKeyIdentifier(value);
			case "2.5.29.14":
				return new SubjectKeyIdentifier(value);
			case "2.5.29.31":
				return new CRLDistributionPoint((Object) value);
			case "2.5.29.36":
				return new PolicyConstraints(value);
			case "2.5.29.17":
				return new SubjectAltName((Object) value);
			default:
				return e;
			}
		} catch (Exception ex) {
			return null;
		}
	}
}
