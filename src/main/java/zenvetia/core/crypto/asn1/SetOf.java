/*
 * Universal tag 17; Constructed.encode writes its identifier octet as 0x31 (0x20 | 17).
 */
package zenvetia.core.crypto.asn1;

/** SET OF. */
public class SetOf extends Constructed {

	public SetOf() {
		super(UNIVERSAL, 17);
	}
}
