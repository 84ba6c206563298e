/*
 * Reads or builds a PKCS#7 ContentInfo as a Sequence. The DER constructor decodes into the
 * inherited components and picks out the type and the optional [0] content. The other constructor
 * stores both and appends them as components for encoding.
 */
package zenvetia.crypto.pkcs7;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Explicit;
import zenvetia.core.crypto.asn1.Oid;
import zenvetia.core.crypto.asn1.Sequence;

/** ContentInfo ::= SEQUENCE { contentType OBJECT IDENTIFIER, content [0] EXPLICIT ANY OPTIONAL } */
public class ContentInfo extends Sequence {

	/**
	 * The PKCS#7 data content type.
	 */
	public static final String DATA = "1.2.840.113549.1.7.1";

	private final String contentType;
	private Asn1 content;

	public ContentInfo(byte[] der) throws Asn1Exception {
		decode(der);
		if (components.isEmpty() || !(components.get(0) instanceof Oid))
			throw new Asn1Exception("Not a PKCS#7 ContentInfo");
		contentType = ((Oid) components.get(0)).getId();
		// Only the first two components are examined.
		if (components.size() > 1) {
			// A second component must be a [0] wrapper; anything else, including another tag
			// number, is rejected.
			if (!(components.get(1) instanceof Explicit) || ((Explicit) components.get(1)).getTag() != 0)
				throw new Asn1Exception("Not a PKCS#7 ContentInfo");
			content = ((Explicit) components.get(1)).getContent();
		}
	}

	/** The content goes under [0]. */
	public ContentInfo(String contentType, Asn1 content) {
		this.contentType = contentType;
		this.content = content;
		add(new Oid(contentType));
		Explicit wrapped = new Explicit(CONTEXT, 0);
		wrapped.add(content);
		add(wrapped);
	}

	public String getContentType() {
		return contentType;
	}

	/** The content, or null when absent. */
	public Asn1 getContent() {
		return content;
	}
}
