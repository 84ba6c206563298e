package zenvetia.core.crypto.x509;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Oid;
import zenvetia.core.crypto.asn1.Primitive;
import zenvetia.core.crypto.asn1.Sequence;

/** AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL } */
public class AlgorithmId extends Sequence {

	private String oid;
	private Asn1 params;

	/** Without parameters the value carries NULL, as RSA algorithms do. */
	public AlgorithmId(String oid, Asn1 params) {
		this.oid = oid;
		this.params = params != null ? params : new Primitive(UNIVERSAL, 5, new byte[0]);
		add(new Oid(oid));
		add(this.params);
	}

	public AlgorithmId(byte[] der) throws Asn1Exception {
		decode(der);
		if (components.isEmpty() || !(components.get(0) instanceof Oid))
			throw new Asn1Exception("Not an AlgorithmIdentifier");
		oid = ((Oid) components.get(0)).getId();
		params = components.size() > 1 ? (Asn1) components.get(1) : null;
	}

	public String getOid() {
		return oid;
	}

	/** The parameters, or null when absent. */
	public Asn1 getParams() {
		return params;
	}
}
