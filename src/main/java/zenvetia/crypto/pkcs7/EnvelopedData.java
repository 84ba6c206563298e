/*
 * Parses EnvelopedData. The DER is decoded into the inherited components; component 1 becomes
 * RecipientInfo objects, and the last component becomes an EncryptedContentInfo. The version is
 * not checked.
 */
package zenvetia.crypto.pkcs7;

import java.util.LinkedHashSet;
import java.util.Set;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.asn1.SetOf;

/** EnvelopedData ::= SEQUENCE { version, recipientInfos SET, encryptedContentInfo } */
public class EnvelopedData extends Sequence {

	private final Set recipientInfos;
	private final EncryptedContentInfo encryptedContentInfo;

	public EnvelopedData(byte[] der) throws Asn1Exception {
		decode(der);
		try {
			recipientInfos = recipientInfos((SetOf) components.get(1));
		} catch (RuntimeException e) {
			throw new Asn1Exception("Bad EnvelopedData: " + e);
		}
		// This sits outside the try because EncryptedContentInfo already reports its own errors as
		// Asn1Exception.
		encryptedContentInfo = new EncryptedContentInfo((Asn1) components.lastElement());
	}

	/**
	 * Shared with SignedAndEnvelopedData. A LinkedHashSet keeps the order in which the SET was
	 * encoded.
	 */
	static Set recipientInfos(SetOf set) throws Asn1Exception {
		Set recipients = new LinkedHashSet();
		for (Object recipient : set.getComponents())
			recipients.add(new RecipientInfo((Asn1) recipient));
		return recipients;
	}

	/** A set of RecipientInfo. */
	public Set getRecipientInfos() {
		return recipientInfos;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}
}
