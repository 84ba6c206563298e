package zenvetia.core.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A DER-encoded ASN.1 value: a Primitive or a Constructed. decode reads one value; the universal
 * types this library knows get their own classes, any constructed context-specific value is an
 * Explicit, and other values are a plain Primitive or Constructed.
 */
public interface Asn1 {

	byte UNIVERSAL = 0x00;
	byte CONTEXT = (byte) 0x80;

	/** The tag number, without class and constructed bits: 16 for SEQUENCE, 0 for [0]. */
	int getTag();

	byte[] encode();

	default byte[] getEncoded() {
		return encode();
	}

	/** The DER encoding of identifier octet, length and body. */
	static byte[] encode(int identifier, byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(body.length + 6);
		out.write(identifier);
		if (body.length < 0x80) {
			out.write(body.length);
		} else {
			int n = 0;
			for (int len = body.length; len > 0; len >>>= 8)
				n++;
			out.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--)
				out.write(body.length >>> (8 * i));
		}
		out.write(body, 0, body.length);
		return out.toByteArray();
	}

	/** Decodes the value at the start of der; bytes after it are ignored. */
	static Asn1 decode(byte[] der) throws Asn1Exception {
		if (der == null)
			throw new Asn1Exception("No data");
		return decode(der, new int[] { 0 }, der.length);
	}

	private static Asn1 decode(byte[] b, int[] pos, int end) throws Asn1Exception {
		if (pos[0] + 2 > end)
			throw new Asn1Exception("Truncated ASN.1 value");
		int id = b[pos[0]++] & 0xff;
		if ((id & 0x1f) == 0x1f)
			throw new Asn1Exception("High tag numbers are not supported");
		int len = b[pos[0]++] & 0xff;
		if (len == 0x80)
			throw new Asn1Exception("Indefinite length is not DER");
		if (len > 0x80) {
			int n = len & 0x7f;
			if (n > 3 || pos[0] + n > end)
				throw new Asn1Exception("Bad length");
			len = 0;
			for (int i = 0; i < n; i++)
				len = len << 8 | (b[pos[0]++] & 0xff);
		}
		int start = pos[0];
		if (start + len > end)
			throw new Asn1Exception("Length " + len + " runs past the data");
		pos[0] = start + len;
		byte cls = (byte) (id & 0xc0);
		int tag = id & 0x1f;

		if ((id & 0x20) != 0) {
			Constructed c;
			if (cls == UNIVERSAL && tag == 16)
				c = new Sequence();
			else if (cls == UNIVERSAL && tag == 17)
				c = new SetOf();
			else if (cls == CONTEXT)
				c = new Explicit(cls, tag);
			else
				c = new Constructed(cls, tag);
			int[] in = { start };
			while (in[0] < start + len)
				c.add(decode(b, in, start + len));
			return c;
		}

		byte[] v = Arrays.copyOfRange(b, start, start + len);
		if (cls != UNIVERSAL)
			return new Primitive(cls, tag, v);
		switch (tag) {
		case 2:
			return new Integer(v);
		case 3:
			return new BitString(v, true);
		case 4:
			return new OctetString(v);
		case 6:
			return new Oid(v);
		case 12:
			return new UTF8String(v);
		case 19:
			return new PrintableString(v);
		case 20:
			return new T61String(v);
		case 22:
			return new IA5String(v);
		case 23:
			return new UTCTime(v);
		case 30:
			return new BMPString(v);
		default:
			return new Primitive(cls, tag, v);
		}
	}
}
