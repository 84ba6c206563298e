/*
 * Wraps one relative distinguished name. Each SET OF member becomes an AttributeTypeAndValue,
 * which itself checks for a type OID followed by one value.
 */
package zenvetia.core.crypto.x509;

import java.util.Vector;

import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.asn1.SetOf;

/** RelativeDistinguishedName ::= SET OF AttributeTypeAndValue */
public class RDN {

	private final Vector components = new Vector();

	public RDN(SetOf rdn) throws Asn1Exception {
		for (Object atv : rdn.getComponents()) {
			// A single non-SEQUENCE member rejects the whole RDN, so a partly built RDN is never
			// returned.
			if (!(atv instanceof Sequence))
				throw new Asn1Exception("Bad RDN");
			components.add(new AttributeTypeAndValue((Sequence) atv));
		}
	}

	/** The AttributeTypeAndValues of this RDN. */
	public Vector getRDNComponents() {
		// Returns the field itself, so changes by a caller show up in this RDN.
		return components;
	}
}
