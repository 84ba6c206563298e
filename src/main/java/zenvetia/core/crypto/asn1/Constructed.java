/*
 * Holds a value's components in a Vector, filled by add either from Asn1.decode or by callers;
 * encode joins each component's encoding and wraps the result under one identifier octet built
 * from class, the constructed bit 0x20 and tag.
 */
package zenvetia.core.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/** A constructed value: its components in order. */
public class Constructed implements Asn1 {

	protected final byte tagClass;
	protected final int tag;
	protected Vector components = new Vector();

	public Constructed(byte tagClass, int tag) {
		this.tagClass = tagClass;
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}

	public Vector getComponents() {
		return components;
	}

	public void add(Asn1 component) {
		components.add(component);
	}

	/** Replaces the components with those of the constructed value encoded in der. */
	public void decode(byte[] der) throws Asn1Exception {
		Asn1 value = Asn1.decode(der);
		if (!(value instanceof Constructed))
			throw new Asn1Exception("Not a constructed value");
		// Only the components are taken over, and this object keeps its own class and tag.
		components = ((Constructed) value).components;
	}

	public byte[] encode() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < components.size(); i++)
			out.writeBytes(((Asn1) components.get(i)).encode());
		// For class 0x80 tag 0 the identifier is 0xA0, and for a SEQUENCE it is 0x30.
		return Asn1.encode(tagClass | 0x20 | tag, out.toByteArray());
	}
}
