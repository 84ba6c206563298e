/*
 * Stores two's-complement octets: toByteArray turns 128 into 00 80, and getBigInteger reads them
 * back.
 */
package zenvetia.core.crypto.asn1;

import java.math.BigInteger;

/** INTEGER. */
public class Integer extends Primitive {

	public Integer(int value) {
		this(BigInteger.valueOf(value));
	}

	public Integer(BigInteger value) {
		this(value.toByteArray());
	}

	Integer(byte[] value) {
		super(UNIVERSAL, 2, value);
	}

	public BigInteger getBigInteger() {
		return new BigInteger(value);
	}

	/**
	 * For values outside the int range, only the low 32 bits are kept.
	 */
	public int intValue() {
		return getBigInteger().intValue();
	}
}
