package zenvetia.core.crypto.x509;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Constructed;
import zenvetia.core.crypto.asn1.Explicit;
import zenvetia.core.crypto.asn1.Sequence;

/**
 * GeneralNames ::= SEQUENCE OF GeneralName. A directoryName [4] stands here as its Name
 * SEQUENCE, so that its RDNs are the components of the component; other names stay as read.
 */
public class GeneralNames extends Sequence {

	public GeneralNames(Constructed names) {
		for (Object name : names.getComponents()) {
			if (name instanceof Explicit && ((Explicit) name).getTag() == 4)
				add(((Explicit) name).getContent());
			else
				add((Asn1) name);
		}
	}
}
