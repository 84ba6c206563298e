package zenvetia.core.crypto.x509.ext;

import java.util.Vector;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Explicit;
import zenvetia.core.crypto.asn1.Primitive;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.x509.Extension;

/**
 * This class implements the CRL Distribution Point X.509 extension.
 * It is able to parse an Extension object looking for a CRL Distribution Point 
 * attribute and process it. The class extends Extension.
 */

public class CRLDistributionPoint extends Extension {
	
	/**
	 * Creates a new CRLDistributionPoint instance.
	 */
	public CRLDistributionPoint() {}
	
	/**
	 * Creates a new CRLDistributionPoint instance from a DER encoded CRLDistributionPoint extension.
	 * @param crlDPDER a DER encoded CRLDistributionPoint extension.
	 * @throws Asn1Exception if the form of extension cannot be parsed.
	 */
	public CRLDistributionPoint(byte[] crlDPDER) throws Asn1Exception{
		super(crlDPDER);
		Sequence crlDP 			= null;
		Vector crlDPVec			= null;
		try{
			// extnValue is the raw extension value left by the superclass constructor, decoded
			// here as the SEQUENCE of distribution points.
			crlDP	= (Sequence) Asn1.decode(extnValue);			
			crlDPVec			= crlDP.getComponents();
			// Only the first field of the first distribution point is examined; a non-Explicit or
			// missing element throws and falls to the outer catch.
			Explicit distPoint		= (Explicit) ((Sequence) crlDPVec.elementAt(0)).getComponents().elementAt(0);
			// extnValue is replaced by the address bytes only when both levels carry tag 0.
			// Otherwise it keeps the undecoded extension value.
			if(distPoint.getTag()==0){
				distPoint	= (Explicit) Asn1.decode(distPoint.getContent().getEncoded());
				if(distPoint.getTag()==0){
					extnValue=((Primitive) Asn1.decode(distPoint.getContent().getEncoded())).getValue();
				}
			}
			// When the first address contains this fixed prefix, the second distribution point is
			// preferred. If reading it fails, the first address is kept.
			if(new String(extnValue).indexOf("http://mca.zenvetia.com:4700")>-1){
				try{
					distPoint	= (Explicit) ((Sequence) crlDPVec.elementAt(1)).getComponents().elementAt(0);
					if(distPoint.getTag()==0){
						distPoint	= (Explicit) Asn1.decode(distPoint.getContent().getEncoded());
						if(distPoint.getTag()==0){
							extnValue=((Primitive) Asn1.decode(distPoint.getContent().getEncoded())).getValue();
						}
					}
				}catch(Exception e){}
			}
		}catch(Exception e){
			// Reached when the first point cannot be read, including when decoding failed and
			// crlDPVec is still null. Any failure here is swallowed and leaves extnValue
			// unchanged.
			try{
				Explicit distPoint	= (Explicit) ((Sequence) crlDPVec.elementAt(1)).getComponents().elementAt(0);
				if(distPoint.getTag()==0){
					distPoint	= (Explicit) Asn1.decode(distPoint.getContent().getEncoded());
					if(distPoint.getTag()==0){
						extnValue=((Primitive) Asn1.decode(distPoint.getContent().getEncoded())).getValue();
					}
				}
			}catch(Exception ee){}
		}
		
	}
	
	/**
	 * Creates a new CRLDistributionPoint instance from an object containing the extension value.
	 * @param value an object containing the CRLDistributionPoint extension asn1 object.
	 * @throws Asn1Exception if the form of the object cannot be handled properly.
	 */
	public CRLDistributionPoint(Object value) throws Asn1Exception{
		super(value);
		Vector crlDPVec 		= ((Sequence) Asn1.decode(extnValue)).getComponents();
		
		// With one point, its address is used. With two, the second point's address is used. Any
		// other count is rejected.
		if (crlDPVec.size()==1){
			Explicit crlDistPoint	= (Explicit) ((Sequence) crlDPVec.elementAt(0)).getComponents().elementAt(0);
			Explicit inCrl			= (Explicit) crlDistPoint.getComponents().elementAt(0);
			Primitive crlAddress =  (Primitive) inCrl.getComponents().elementAt(0);
			extnValue=crlAddress.getValue();
		}
		else if (crlDPVec.size()==2){
			Explicit crlDistPoint	= (Explicit) ((Sequence) crlDPVec.elementAt(1)).getComponents().elementAt(0);
			Explicit inCrl			= (Explicit) crlDistPoint.getComponents().elementAt(0);
			Primitive crlAddress =  (Primitive) inCrl.getComponents().elementAt(0);
			extnValue=crlAddress.getValue();
		}
		else
			throw new Asn1Exception("Bad CRLDistributionPoint info...");
		
	}
	
	/**
	 * Gets the CRL Distribution Point section of the extension
	 * @return a string within the CRL DistributionPoint section.
	 */
	public String getCRLDistributionPoint(){

		// The bytes are decoded with the platform default charset.
		return new String(extnValue);
	}
	
	
	/**
	 * Returns a string containing many details about the extension
	 * @return a string containing many details about the extension
	 */
	 public String toString(){
        
		 StringBuffer output	= new StringBuffer();
        output.append("\n"+"CRL Distribution Point extension:"+"\n");
        // When no address was extracted, this prints the raw extension bytes as text.
        output.append("\t"+new String(extnValue)+"\n");
               
        return output.toString();
	}
}
