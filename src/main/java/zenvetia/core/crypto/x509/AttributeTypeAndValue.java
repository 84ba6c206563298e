package zenvetia.core.crypto.x509;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Oid;
import zenvetia.core.crypto.asn1.Sequence;

/** AttributeTypeAndValue ::= SEQUENCE { type OBJECT IDENTIFIER, value ANY } */
public class AttributeTypeAndValue {

	private final Asn1 value;

	public AttributeTypeAndValue(Sequence atv) throws Asn1Exception {
		if (atv.getComponents().size() != 2 || !(atv.getComponents().get(0) instanceof Oid))
			throw new Asn1Exception("Bad AttributeTypeAndValue");
		value = (Asn1) atv.getComponents().get(1);
	}

	/** The value as decoded: PrintableString, UTF8String, T61String, BMPString, IA5String... */
	public Object getValueObject() {
		return value;
	}
}
