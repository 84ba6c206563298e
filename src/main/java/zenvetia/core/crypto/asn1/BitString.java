package zenvetia.core.crypto.asn1;

import java.util.Arrays;

/** BIT STRING of whole bytes. */
public class BitString extends Primitive {

	public BitString(byte[] bytes) {
		super(UNIVERSAL, 3, withUnusedBits(bytes));
	}

	BitString(byte[] value, boolean encoded) {
		super(UNIVERSAL, 3, value);
	}

	private static byte[] withUnusedBits(byte[] bytes) {
		byte[] v = new byte[bytes.length + 1];
		System.arraycopy(bytes, 0, v, 1, bytes.length);
		return v;
	}

	/** The bits, without the leading count of unused bits. */
	public byte[] getBytes() {
		return Arrays.copyOfRange(value, 1, value.length);
	}
}
