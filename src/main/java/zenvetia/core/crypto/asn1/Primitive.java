package zenvetia.core.crypto.asn1;

/** A primitive value; its content octets are kept as read. */
public class Primitive implements Asn1 {

	protected final byte tagClass;
	protected final int tag;
	protected byte[] value;

	public Primitive(byte tagClass, int tag, byte[] value) {
		this.tagClass = tagClass;
		this.tag = tag;
		this.value = value;
	}

	public int getTag() {
		return tag;
	}

	public byte[] getValue() {
		return value.clone();
	}

	public byte[] encode() {
		return Asn1.encode(tagClass | tag, value);
	}
}
