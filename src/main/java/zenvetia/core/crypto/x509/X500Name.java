/*
 * Decodes a Name's DER encoding into its RDN SET OF members, which X500Name also keeps as its own
 * components. Formatting goes through the JDK's X500Principal, while equality and hashing work on
 * the raw encoding.
 */
package zenvetia.core.crypto.x509;

import java.security.Principal;
import java.util.Arrays;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.SetOf;
import zenvetia.core.crypto.asn1.Sequence;

/** Name ::= SEQUENCE OF RelativeDistinguishedName */
public class X500Name extends Sequence implements Principal {

	private final Vector rdns = new Vector();

	public X500Name(byte[] der) throws Asn1Exception {
		decode(der);
		for (Object rdn : components) {
			// Any non-SET member fails the whole Name.
			if (!(rdn instanceof SetOf))
				throw new Asn1Exception("Bad Name");
			rdns.add(new RDN((SetOf) rdn));
		}
	}

	/** The RDNs in their encoded order, from the top. */
	public Vector getRDNs() {
		return rdns;
	}

	/** RFC 2253 form, e.g. "CN=User,O=Org,C=KR". */
	public String getName() {
		return new X500Principal(encode()).getName();
	}

	public String toString() {
		return getName();
	}

	public boolean equals(Object other) {
		// Names are equal only when their DER encodings match byte for byte, and hashCode hashes
		// the same bytes, so the two agree.
		return other instanceof X500Name && Arrays.equals(encode(), ((X500Name) other).encode());
	}

	public int hashCode() {
		return Arrays.hashCode(encode());
	}
}
