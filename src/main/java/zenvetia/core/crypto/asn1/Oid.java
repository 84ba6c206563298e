/*
 * Keeps the base-128 content octets of an identifier; the String constructor encodes dotted text
 * into them, and getId turns them back into text.
 */
package zenvetia.core.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/** OBJECT IDENTIFIER. */
public class Oid extends Primitive {

	public Oid(String id) {
		super(UNIVERSAL, 6, toBytes(id));
	}

	Oid(byte[] value) {
		super(UNIVERSAL, 6, value);
	}

	private static byte[] toBytes(String id) {
		String[] arcs = id.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first two arcs share one subidentifier, 40 * first + second, so 1.2.840 starts with
		// 42.
		BigInteger first = new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1]));
		for (int i = 1; i < arcs.length; i++) {
			BigInteger arc = i == 1 ? first : new BigInteger(arcs[i]);
			// Each byte carries seven bits, and every byte but the last sets 0x80; 840 has 10
			// bits, so it needs 2 groups, 0x86 0x48, and 0 still writes one byte.
			int groups = Math.max(1, (arc.bitLength() + 6) / 7);
			for (int g = groups - 1; g >= 0; g--)
				out.write(arc.shiftRight(7 * g).intValue() & 0x7f | (g > 0 ? 0x80 : 0));
		}
		return out.toByteArray();
	}

	/** The dotted form, e.g. "2.5.29.17". */
	public String getId() {
		StringBuilder id = new StringBuilder();
		BigInteger arc = BigInteger.ZERO;
		for (int i = 0; i < value.length; i++) {
			// Continuation bytes shift the arc left by seven bits until a byte without 0x80 ends
			// it.
			arc = arc.shiftLeft(7).or(BigInteger.valueOf(value[i] & 0x7f));
			if ((value[i] & 0x80) == 0) {
				if (id.length() == 0) {
					// Any value of 80 or more means first arc 2, so 85 gives 2.5; below 80, 42
					// gives 1.2.
					int x = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
					id.append(x).append('.').append(arc.subtract(BigInteger.valueOf(40L * x)));
				} else {
					id.append('.').append(arc);
				}
				arc = BigInteger.ZERO;
			}
		}
		return id.toString();
	}
}
