package zenvetia.core.crypto.x509.ext;

import java.util.Vector;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.Constructed;
import zenvetia.core.crypto.asn1.Explicit;
import zenvetia.core.crypto.asn1.OctetString;
import zenvetia.core.crypto.asn1.Oid;
import zenvetia.core.crypto.asn1.Primitive;
import zenvetia.core.crypto.asn1.PrintableString;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.asn1.SetOf;
import zenvetia.core.crypto.asn1.UTF8String;
import zenvetia.core.crypto.x509.Extension;
import zenvetia.core.provider.oid.OID;

/**
 * This class implements the Subject Alternative Name X.509 extension.
 * It is able to parse an Extension object looking for a Subject Alternative Name attribute, 
 * and process it to search for certificate names and handles.
 * The class extends Extension.
 */
public class SubjectAltName extends Extension {

	/**
	 * The argument is ignored, and every field stays null.
	 */
	public SubjectAltName(String vid) {
		
	}
	
	private String email;
	private String sn;
	private String rName;
	private String name;
	private String hashAlgo;
	private byte[] vid;
	
	/**
	 * Creates a new SubjectAltName instance from a DER encoded Subject Alternative Name extension.
	 * @param subjAltNameDER a DER encoded Subject Alternative Name extension.
	 * @throws Asn1Exception if the form of extension cannot be parsed.
	 */
	public SubjectAltName(byte[]	subjAltNameDER) throws Asn1Exception{	
		super(subjAltNameDER);
		
		
			
			Sequence subjAltName 	= null;
			Vector sanVec			= null;
			Oid sourceOID			= null;
					
			// Every parse error below is swallowed, so a malformed extension yields null fields
			// rather than an exception.
			try{
				sourceOID		= (Oid) extnComponents.elementAt(0);
				sourceOID.getId();
				
				byte data[] = null;
				
				// the extension value follows the OID, or the critical flag when present
				try{
					// A ClassCastException here means index 1 holds the critical flag, so the
					// octets are read from index 2.
					data = ((OctetString) extnComponents.elementAt(1)).getOctets();					
				}catch(ClassCastException e){
					data = ((OctetString) extnComponents.elementAt(2)).getOctets();							
				}
													
				subjAltName 	= (Sequence) Asn1.decode(data);			
				
				sanVec			= subjAltName.getComponents();
				
				// i is the index of the next unread entry. Each step advances it only when its
				// casts succeed, so a missing entry lets the next step read the same position.
				int i = 0;
				
				try{
					// The first entry is taken as the e-mail only if it is a Primitive.
					Primitive emailEntry	= (Primitive) sanVec.elementAt(i);
					email		= new String(emailEntry.getValue());
					i++;
				}catch(Exception e){}
				
				try{
					Explicit dnName	= (Explicit) sanVec.elementAt(i);
					
					// For tag 4, only the value of the first attribute of the first RDN is kept.
					if(dnName.getTag()==4){

						Vector dnVec	= ((Sequence) Asn1.decode(dnName.getContent().getEncoded())).getComponents();
						Vector dnVecFinal	= ((Sequence)((SetOf) dnVec.elementAt(0)).getComponents().elementAt(0)).getComponents();	
						Oid tmpOID	= (Oid) dnVecFinal.elementAt(0);					
						Asn1 tmpValue	= (Asn1) dnVecFinal.elementAt(1);
		
						// Any non-UTF8 value is cast to PrintableString. Another string type
						// throws, and the step is skipped without advancing i.
						if(tmpValue instanceof UTF8String)
							rName	= ((UTF8String) tmpValue).getString();					
						else
							rName	= ((PrintableString) tmpValue).getPrintableString();					
					}
					else if(dnName.getTag()==0){
						// Both this step and the next may set sn, and the later one wins.
						Vector rnameVec	= dnName.getComponents();
						Oid tmpOID	= (Oid) rnameVec.elementAt(0);
						Explicit value 	= (Explicit) rnameVec.elementAt(1); 
						if (value.getTag()==0)
							sn		= ((PrintableString) value.getComponents().elementAt(0)).getPrintableString();
					}
					i++;
				}catch(Exception e){}
				
				try{
					Explicit crReference	= (Explicit) sanVec.elementAt(i);
					
					if(crReference.getTag()==0){
						Vector crReferenceVec	= crReference.getComponents();
						Oid tmpOID	= (Oid) crReferenceVec.elementAt(0);
						Explicit value 	= (Explicit) crReferenceVec.elementAt(1); 
						if (value.getTag()==0)
							sn		= ((PrintableString) value.getComponents().elementAt(0)).getPrintableString();
					}
					i++;
				}catch(Exception e){}
				
				try{
					Explicit termRef	= (Explicit) sanVec.elementAt(i);
					
					if(termRef.getTag()==0){
						
						Vector seqVec	= termRef.getComponents();
						Oid tmpOID		= (Oid) seqVec.elementAt(0);
						Explicit value 	= (Explicit) seqVec.elementAt(1); 
						
						if (value.getTag()==0){
       
							seqVec	= ((Sequence) Asn1.decode(value.getContent().getEncoded())).getComponents();
							
							Asn1 asn1Attr	= (Asn1) seqVec.elementAt(0);
						        
							if(asn1Attr instanceof UTF8String){
							    // A null from getString leaves the name empty rather than null.
							    try{
							        name		= ((UTF8String) asn1Attr).getString();
								}catch(NullPointerException npe){
							        name		= "";
								}		
							}
						    else						        
								name		= ((PrintableString) asn1Attr).getPrintableString();
							   
							
							{
				
								// The optional second element carries the hash algorithm and vid.
								// If it is absent or malformed, name is kept but hashAlgo and vid
								// stay null.
								seqVec	= ((Sequence) seqVec.elementAt(1)).getComponents();
								seqVec	= ((Sequence) seqVec.elementAt(0)).getComponents();
								tmpOID	= (Oid) seqVec.elementAt(0);
								Constructed vidInfo	= (Sequence) seqVec.elementAt(1);
								Vector vidInfoVec	= vidInfo.getComponents();
								Oid hashOID	= (Oid) ((Sequence) vidInfo.getComponents().elementAt(0)).getComponents().elementAt(0);
								// hashAlgo holds whatever OID.getAlgName maps the algorithm OID
								// to.
								hashAlgo	= OID.getAlgName(hashOID.getId());
								vid	= ((OctetString) ((Explicit) vidInfoVec.elementAt(1)).getComponents().elementAt(0)).getOctets();
							}    
						}
					}
					
					i++;
				}catch(Exception e){}
			}catch(Exception ex){}

	}
	
	/**
	 * Creates a new SubjectAltName instance from an object containing the extension value.
	 * @param value an object containing the SubjectAltName extension asn1 object.
	 * @throws Asn1Exception if the form of the object cannot be handled properly.
	 */
	public SubjectAltName(Object value) throws Asn1Exception{
		super(value);
		Sequence subjAltName 	= (Sequence) Asn1.decode(extnValue);
		Vector sanVec			= subjAltName.getComponents();

		// Accepted layouts are 1 entry, 2 entries (e-mail then entry) or 4 entries (e-mail, two
		// references, entry). Three entries, or more than four, are rejected.
		if (sanVec.size()==1)
			parseEntry(sanVec.elementAt(0));
		else if (sanVec.size()==2)	{	
			Primitive emailEntry	= (Primitive) sanVec.elementAt(0);
			email		= new String(emailEntry.getValue());
			parseEntry(sanVec.elementAt(1));
		}
		else if (sanVec.size()==4){
		    Primitive emailEntry	= (Primitive) sanVec.elementAt(0);
		    email		= new String(emailEntry.getValue());
		    
		    Explicit dnName	= (Explicit) sanVec.elementAt(1);
		    parseEntry(dnName);
		    Explicit crReference	= (Explicit) sanVec.elementAt(2);
		    Vector crReferenceVec	= crReference.getComponents();
		    Oid tmpOID	= (Oid) crReferenceVec.elementAt(0);
		    
		    if (tmpOID.getId().equals("2.5.4.4")) {
			    Explicit snValue 	= (Explicit) crReferenceVec.elementAt(1); 
			    if (snValue.getTag()==0)
			        sn		= ((PrintableString) snValue.getComponents().elementAt(0)).getPrintableString();
		    }
		    parseEntry(sanVec.elementAt(3));
		} else {
			throw new Asn1Exception("Bad SubjectAltName info...");
		}
	}
	
	/**
	 * Tag 0 fills name and optionally hashAlgo and vid, and tag 4 fills rName. An Explicit with
	 * any other tag is ignored; a non-Explicit entry throws.
	 */
	private void parseEntry(Object termRef) throws Asn1Exception{
		if(termRef instanceof Explicit){
			 Explicit dnNameE	= (Explicit)termRef;
			 if(dnNameE.getTag()==0){
			     Oid tmpOID = (Oid)((Explicit)termRef).getComponents().elementAt(0);
			     Sequence seq = (Sequence)((Explicit)((Explicit)termRef).getComponents().elementAt(1)).getComponents().elementAt(0);
			     Object o = seq.getComponents().elementAt(0);
			     // Name values of any other type leave name null.
			     if (o instanceof UTF8String){
			     	try{
				         name = ((UTF8String) o).getString();
					}catch(Exception npe){
			         name		= "";
					}
			     }
			     else if (o instanceof PrintableString)
			         name = ((PrintableString) o).getPrintableString();
			     /*recogemos en caso de existir el algoritmo hash y el VID*/	       
			     if (seq.getComponents().size()>1){
			         seq	= (Sequence) ((Sequence) seq.getComponents().elementAt(1)).getComponents().elementAt(0);
			         tmpOID	= (Oid) seq.getComponents().elementAt(0);
					 {
				         seq	= (Sequence) seq.getComponents().elementAt(1);
				         hashAlgo	= OID.getAlgName(((Oid)((Sequence) seq.getComponents().elementAt(0)).getComponents().elementAt(0)).getId());
				         vid	= ((OctetString) ((Explicit) seq.getComponents().elementAt(1)).getComponents().elementAt(0)).getOctets();
					 }    
			     }
			 }
				else if(dnNameE.getTag()==4){
					// Only the value of the first attribute of the first RDN is used.
					Object o = ((Sequence)((SetOf)((Sequence)((Explicit)termRef).getComponents().elementAt(0)).getComponents().elementAt(0)).getComponents().elementAt(0)).getComponents().elementAt(1);
					if (o instanceof UTF8String)
						rName = ((UTF8String) o).getString();
					else
						rName = ((PrintableString) o).getPrintableString();
				}
		}
		else
			throw new Asn1Exception("Bad SubjectAltName info... parsingRNameAndVid error.");
	}
	
	/**
	 * Gets the Subject E-Mail Address field of the extension.
	 * @return string containing the Subject E-Mail Address field.
	 */
	public String getEmail(){
		if(email!=null) return new String(email);
		return null;
	}
	
	/**
	 * Gets the Serial Number field of the extension.
	 * @return string containing the Serial Number field.
	 */
	public String getSn(){
		if(sn!=null) return new String(sn);
		return null;
	}
	
	/**
	 * Gets the RName field if included in the Alternative Name extension.
	 * @return string containing the RName field if included in the Alternative Name extension, <i>null</i> otherwise.
	 */
	public String getRName(){
		if(rName==null) return null;
		return new String(rName);
	}
	
	/**
	 * Gets the name field if within the SAN.
	 * @return a string containing the name field if within the SAN, <i>null</i> otherwise.
	 */
	public String getName(){
		if(name==null) return null;
		return new String(name);
	}
	
	/**
	 * Gets the hashAlgo field if within the SAN.
	 * @return a string containing the hashAlgo field if within the SAN, <i>null</i> otherwise.
	 */
	public String getHashAlgo(){
		if(hashAlgo==null) return null;
		return new String(hashAlgo);
	}
	
	/**
	 * Gets the vid field if within the SAN.
	 * @return a byte array containing the vid field if within the SAN, <i>null</i> otherwise.
	 */
	public byte[] getVID(){
		// The internal array is returned, so changes made by the caller affect this object.
		return vid;
	}
	
	/**
	 * Returns a string containing many details about the extension
	 * @return a string containing many details about the extension
	 */
	public String toString(){
		StringBuffer output	= new StringBuffer();
        output.append("\n"+"Subject Alternative Name extension:"+"\n");
        // Unset fields print as "null".
        output.append("\t"+email+"\n");
		output.append("\t"+sn+"\n");
		output.append("\t"+rName+"\n");
		output.append("\t"+name+"\n");
		output.append("\t"+hashAlgo+"\n");
		// The byte array prints as its type and hash code, not its contents.
		output.append("\t"+vid+"\n");
        
        return output.toString();
	}
}
