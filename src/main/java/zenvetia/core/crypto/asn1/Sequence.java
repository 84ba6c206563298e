/*
 * Universal tag 16; Constructed.encode writes its identifier octet as 0x30 (0x20 | 16).
 */
package zenvetia.core.crypto.asn1;

/** SEQUENCE. */
public class Sequence extends Constructed {

	public Sequence() {
		super(UNIVERSAL, 16);
	}
}
