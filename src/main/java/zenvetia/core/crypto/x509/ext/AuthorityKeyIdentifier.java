/*
 * Decodes the Authority Key Identifier from the octets the Extension constructor took out of the
 * OctetString. Each SEQUENCE member is sorted by tag and form: [0] primitive gives the key
 * identifier bytes, [1] constructed gives GeneralNames, and [2] primitive gives the serial number.
 * Absent members leave their fields null.
 */
package zenvetia.core.crypto.x509.ext;

import java.math.BigInteger;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Constructed;
import zenvetia.core.crypto.asn1.Primitive;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.x509.Extension;
import zenvetia.core.crypto.x509.GeneralNames;

/**
 * Authority Key Identifier: SEQUENCE { keyIdentifier [0] OPTIONAL, authorityCertIssuer [1]
 * GeneralNames OPTIONAL, authorityCertSerialNumber [2] OPTIONAL }.
 */
public class AuthorityKeyIdentifier extends Extension {

	private byte[] keyID;
	private GeneralNames issuer;
	/**
	 * Built from the content octets as a two's-complement big-endian number, so {0x01, 0x00} gives
	 * 256 and {0xFF} gives -1.
	 */
	private BigInteger issuerSerialNumber;

	public AuthorityKeyIdentifier(Object value) throws Asn1Exception {
		super(value);
		// extnValue is already set by super, so decoding must come after that call.
		Asn1 aki = Asn1.decode(extnValue);
		if (!(aki instanceof Sequence))
			throw new Asn1Exception("Bad AuthorityKeyIdentifier");
		for (Object o : ((Sequence) aki).getComponents()) {
			Asn1 item = (Asn1) o;
			// A repeated tag overwrites the earlier value. Any other tag, or a known tag in the
			// wrong form, rejects the whole value, which Extensions.getExtension turns into null.
			if (item.getTag() == 0 && item instanceof Primitive)
				keyID = ((Primitive) item).getValue();
			else if (item.getTag() == 1 && item instanceof Constructed)
				issuer = new GeneralNames((Constructed) item);
			else if (item.getTag() == 2 && item instanceof Primitive)
				issuerSerialNumber = new BigInteger(((Primitive) item).getValue());
			else
				throw new Asn1Exception("Bad AuthorityKeyIdentifier");
		}
	}

	/** The key identifier, or null. */
	public byte[] getKeyID() {
		return keyID;
	}

	/** The issuer's names, or null. */
	public GeneralNames getIssuer() {
		return issuer;
	}

	/** The issuer certificate's serial number, or null. */
	public BigInteger getIssuerSerialNumber() {
		return issuerSerialNumber;
	}
}
