package zenvetia.core.crypto.asn1;

/**
 * A constructed tagged value, e.g. [0] with class 0x80. Explicit tagging wraps one value, the
 * content; an implicitly tagged SEQUENCE reads the same way, with several components.
 */
public class Explicit extends Constructed {

	public Explicit(byte tagClass, int tag) {
		super(tagClass, tag);
	}

	/** The first component. */
	public Asn1 getContent() {
		return (Asn1) components.elementAt(0);
	}
}
