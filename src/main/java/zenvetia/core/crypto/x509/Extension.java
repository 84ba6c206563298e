package zenvetia.core.crypto.x509;

import java.util.Vector;

import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Oid;
import zenvetia.core.crypto.asn1.OctetString;
import zenvetia.core.crypto.asn1.Primitive;
import zenvetia.core.crypto.asn1.Sequence;

/**
 * Extension ::= SEQUENCE { extnID OBJECT IDENTIFIER, critical BOOLEAN DEFAULT FALSE,
 * extnValue OCTET STRING }. extnValue holds the octets of the value; subclasses decode them.
 */
public class Extension extends Sequence {

	protected byte[] extnValue;
	/** The components of the whole extension, when it was read from its DER encoding. */
	protected Vector extnComponents;

	public Extension() {
	}

	/** From the DER encoding of the whole extension. */
	public Extension(byte[] der) throws Asn1Exception {
		decode(der);
		if (components.size() < 2 || !(components.get(0) instanceof Oid)
				|| !(components.lastElement() instanceof OctetString))
			throw new Asn1Exception("Not an X.509 extension");
		extnComponents = components;
		extnValue = ((OctetString) components.lastElement()).getOctets();
	}

	/** From the extension value, an OctetString. */
	public Extension(Object value) throws Asn1Exception {
		if (!(value instanceof OctetString))
			throw new Asn1Exception("Not an extension value");
		extnValue = ((OctetString) value).getOctets();
	}

	/** The identifier, when read from the whole extension. */
	public String getOid() {
		return ((Oid) extnComponents.get(0)).getId();
	}

	/** True when the critical flag is present and set. */
	public boolean isCritical() {
		return extnComponents.size() == 3
				&& ((Primitive) extnComponents.get(1)).getValue()[0] != 0;
	}
}
