package zenvetia.core.crypto.x509.ext;

import java.math.BigInteger;
import java.util.Vector;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Primitive;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.x509.Extension;

/**
 * This class implements the Policy Constraints X.509 extension.
 * It is able to parse an Extension object looking for a Policy Constraints attribute and process it.
 * The class extends Extension.
 */
public class PolicyConstraints extends Extension {
	private int requireExplicitPolicy;
	private int inhibitPolicyMapping;
	
	/**
	 * Creates a new PolicyConstraints instance from an object containing the extension value.
	 * @param value an object containing the PolicyConstraints asn1 object.
	 * @throws Asn1Exception if the form of the object cannot be handled properly.
	 */
	public PolicyConstraints(Object value) throws Asn1Exception{
		super(value);
		Vector constrains 	= ((Sequence) Asn1.decode(extnValue)).getComponents();
		Asn1 item			= null;
		byte []temp			= null;
		
		// A field absent from the sequence stays 0. A repeated tag overwrites the earlier value.
		for (int i=0; i<constrains.size(); i++){
			item	= (Asn1)constrains.get(i);
			if (item.getTag()==0){//requireExplicitPolicy
				temp	= ((Primitive) item).getValue();
				// intValue keeps only the low 32 bits. An empty value array makes BigInteger throw
				// NumberFormatException.
				requireExplicitPolicy	= new BigInteger(temp).intValue();
			}
			else if (item.getTag()==1){//inhibitPolicyMapping
				temp	= ((Primitive) item).getValue();
				inhibitPolicyMapping	= new BigInteger(temp).intValue();
			}
			else{
				// Any tag other than 0 or 1 rejects the whole extension.
				throw new Asn1Exception("Bad PolicyConstraints info...");
			}
		}
	}
	
	
	/**
	 * Gets the integer representing the SkipCerts field if the extension includes it.
	 * @return integer representing the SkipCerts field if the extension includes it, 0 otherwise.
	 */
	public int getRequireExplicitPolicy(){
		return requireExplicitPolicy;
	}


	/**
	 * Returns 0 when the extension has no inhibitPolicyMapping field.
	 */
	public int getInhibitPolicyMapping() {
		return inhibitPolicyMapping;
	}

}
