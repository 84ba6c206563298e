package zenvetia.core.crypto.x509;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.BitString;
import zenvetia.core.crypto.asn1.Constructed;
import zenvetia.core.crypto.asn1.Explicit;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.asn1.UTCTime;
import zenvetia.core.javax.crypto.Signature;
import zenvetia.core.provider.ZenveTia;
import zenvetia.core.provider.oid.OID;

public class X509CRLImpl extends X509CRL{

	private SignedCertList signedCrl;

	private String revokedReason;

	//***************************************************************************
	//									API
	//***************************************************************************

	/**
	* Constructor alternativo (firmara la CRL), hecho a partir de los datos del issuer:
	* @param signature Algoritmo de firma.
	* @param issuer Emisor de la CRL.
	* @param thisUpdate Fecha de creación de la CRL
	* @param nextUpdate Fecha (posible) futura de la siguiente CRL.
	* @param revocadosSet Certificados revocados.
	* @param extensions Extensiones de la CRL.
	* @param key Clave privada con la que se firmara la CRL.
	*/
	public X509CRLImpl(String signature, X500Name issuer, UTCTime thisUpdate, UTCTime nextUpdate, Set revocadosSet, Extensions extensions, PrivateKey key){
		this.signedCrl = new SignedCertList(signature, issuer, thisUpdate, nextUpdate, revocadosSet, extensions, key);
	}

	/**
	* Constructor alternativo (sin firmar), hecho a partir de una cadena de bytes que representa una CRL.
	* @param bRepr Representación codificada de la CRL.
	*/
	public X509CRLImpl(byte[] bRepr) throws Asn1Exception{
		this.signedCrl = new SignedCertList(bRepr);
	}

	public byte[] getEncoded() throws CRLException{
		return this.signedCrl.encode();
	}

	public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException{
		// Uses the same provider name that SignedCertList uses for signing.
		verify(key, ZenveTia.NAME);
	}

	public void verify(PublicKey key, String providerID) throws CRLException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException{
		Signature verifier = Signature.getInstance(this.getSigAlgName(), providerID);
		verifier.initVerify(key);
		// The TBS part is encoded again from its decoded components, so verification only passes
		// if that encoding reproduces the signed bytes exactly.
		verifier.update(this.getTBSCertList());
		if(!verifier.verify(this.getSignature()))
			throw new SignatureException("Signature does not match.");
	}

	public int getVersion(){
		return this.signedCrl.tbsCertList.version;
	}

	public Principal getIssuerDN(){
		return this.signedCrl.tbsCertList.issuer;
	}

	/**
	* Obtiene el nombre del issuer.
	* @return X500Name que representa al issuer de la CRL.
	*/
	public X500Name getIssuerX500Name(){
		return this.signedCrl.tbsCertList.issuer;
	}

	public Date getThisUpdate(){
		return this.signedCrl.tbsCertList.thisUpdate.toDate();
	}

	/**
	 * nextUpdate is optional in a CRL, so null means the field was absent.
	 */
	public Date getNextUpdate(){
		if(this.signedCrl.tbsCertList.nextUpdate != null)
			return this.signedCrl.tbsCertList.nextUpdate.toDate();
		return null;
	}

	/**
	* Busqueda de un certificado por a través del serial.
	* @param serial Número de serie del certificado a buscar.
	* @return X509CRLEntry que represente al cert. revocado.
	*/
	public X509CRLEntry getRevokedCertificate(BigInteger serial){
		try{
			X509CRLEntry rCert;
			for(Iterator iter = getRevokedCertificates().iterator() ; iter.hasNext() ; ){
				// Each entry is re-encoded and parsed again to build the X509CRLEntry, one at a
				// time, until the serial matches.
				rCert = new X509CRLEntryImpl(((RevokedCertificate)iter.next()).encode());
				if(rCert.getSerialNumber().equals(serial))
					return rCert;
			}
		}catch(Exception e){
			// A parse failure is only printed, so the caller gets null, the same as for a serial
			// that is not listed.
			e.printStackTrace();
		}
		return null;
	}

	public Set getRevokedCertificates(){
		return this.signedCrl.tbsCertList.revokedCertificates.revokedSet;
	}

	public HashMap getRevokedCertificatesMap(){
		return this.signedCrl.tbsCertList.revokedCertificates.revokedMap;
	}

	public byte[] getTBSCertList() throws CRLException{
		return this.signedCrl.tbsCertList.encode();
	}

	public byte[] getSignature(){
		return this.signedCrl.signature;
	}

	public String getSigAlgName(){
		return OID.getAlgName(this.signedCrl.signatureAlgorithm.getOid());
	}

	/**
	* Obtiene el OID del algoritmo de firma.
	* @return String que contiene el equivalente a decimal del OID.
	*/
	public String getSigAlgOID(){
		return this.signedCrl.signatureAlgorithm.getOid();
	}

	public byte[] getSigAlgParams(){
		try{
			return this.signedCrl.signatureAlgorithm.getParams().getEncoded();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Returns null both when decoding fails and when there are no encoded parameters.
		return null;
	}

	/**
	* Obtiene la razón de revocación del certificado (sólo debe llamarse después de hacer isRevoked()).
	* @return String que contiene en formato legible la razón de revocación.
	*/
	public String getRevokedReasonCode(){
		return this.revokedReason;
	}

	/**
	* Comprobar si un determinado certificado figura como revocado en la CRL.
	* @param cert A testear.
	* @return true sólo si el cert. es encontrado en la CRL.
	*/
	public boolean isRevoked(Certificate cert){
		// A certificate that is not an X509Certificate throws ClassCastException here.
		BigInteger serialNumber = ((X509Certificate)cert).getSerialNumber();
		boolean retorno = getRevokedCertificatesMap().containsKey(serialNumber);
		// The reason is stored only on a hit; a miss keeps the reason from the last revoked
		// certificate checked.
		if(retorno)
			this.revokedReason = (String)getRevokedCertificatesMap().get(serialNumber);
		return retorno;
	}

	public String toString(){
		// TODO -implementar-
		return("Not yet implemented");
	}

	// Like getExtension, these answer null when the CRL carries no extensions.
	public Set getCriticalExtensionOIDs(){
		return (this.signedCrl.tbsCertList.extensions == null) ? null : this.signedCrl.tbsCertList.extensions.getCriticalOIDs();
	}

	public Set getNonCriticalExtensionOIDs(){
		return (this.signedCrl.tbsCertList.extensions == null) ? null : this.signedCrl.tbsCertList.extensions.getNonCriticalOIDs();
	}

	public byte[] getExtensionValue(String oid){
		return (this.signedCrl.tbsCertList.extensions == null) ? null : this.signedCrl.tbsCertList.extensions.getValue(oid);
	}

	public Extension getExtension(String oid){
		// extensions stays null when the CRL carries none.
		return (this.signedCrl.tbsCertList.getExtensions() == null) ? null : this.signedCrl.tbsCertList.getExtensions().getExtension(oid);
	}

	public boolean hasUnsupportedCriticalExtension(){
		// TODO -implementar-
		return false;
	}

	protected class SignedCertList extends Sequence{

		private TbsCertList	tbsCertList;
		private AlgorithmId signatureAlgorithm;
		private byte[] signature;

		//*******************************************************************************
		//										API
		//*******************************************************************************

		protected SignedCertList(String signature, X500Name issuer, UTCTime thisUpdate, UTCTime nextUpdate, Set revokedSet,
								 Extensions extensions, PrivateKey key){
			try{
				this.tbsCertList = new TbsCertList(signature, issuer, thisUpdate, nextUpdate, revokedSet, extensions);
				add(this.tbsCertList);

				this.signatureAlgorithm = new AlgorithmId(OID.getAlgOid(signature), null);
				add(this.signatureAlgorithm);

				// Firma los datos de la CRL...
				Signature firmador = Signature.getInstance(signature, ZenveTia.NAME);
				firmador.initSign(key);
				firmador.update(this.tbsCertList.encode());
				this.signature = firmador.sign();
				BitString firma = new BitString(this.signature);
				// The order tbsCertList, algorithm, signature BitString must match indexes 0, 1
				// and 2 read back by the byte-array constructor.
				add(firma);
			}catch(Exception e){
				// A CRL that cannot be built or signed is not handed out half made.
				throw new IllegalArgumentException("CRL not signed: " + e, e);
			}
		}

		/**
		 * Decodes an encoded CRL without checking its signature; use verify for that.
		 */
		protected SignedCertList(byte[] bRepr) throws Asn1Exception{
			decode(bRepr);
			this.tbsCertList = new TbsCertList((Sequence)components.elementAt(0));
			this.signatureAlgorithm = new AlgorithmId(((Asn1)components.elementAt(1)).encode());
			this.signature = ((BitString)components.elementAt(2)).getBytes();
		}

		//*****************************************************************************

		protected class TbsCertList extends Sequence{

			private int version = 1;
			private AlgorithmId signatureAlgorithm;
			private X500Name issuer;
			private UTCTime thisUpdate;
			private UTCTime nextUpdate;
			private RevokedCertList revokedCertificates;
			private Extensions extensions;

			//***************************************************************************
			//									API
			//***************************************************************************

			protected TbsCertList(String signature, X500Name issuer, UTCTime thisUpdate, UTCTime nextUpdate, Set revokedSet,
								  Extensions extensions){
				try{
					add(new zenvetia.core.crypto.asn1.Integer(this.version));
					this.signatureAlgorithm = new AlgorithmId(OID.getAlgOid(signature), null);
					add(this.signatureAlgorithm);
					this.issuer = issuer;
					add(issuer);
					this.thisUpdate = thisUpdate;
					add(thisUpdate);
					this.nextUpdate = nextUpdate;
					add(nextUpdate);
					this.revokedCertificates = new RevokedCertList(revokedSet);
					add(this.revokedCertificates);
					if(extensions != null){
						this.extensions = extensions;
						// The extensions go under the explicit context tag [0].
						Constructed extExplicit = new Explicit((byte)0x80, 0);
						extExplicit.add(extensions);
						add(extExplicit);
					}
				}catch(Exception e){
					throw new IllegalArgumentException("CRL not built: " + e, e);
				}
			}

			protected TbsCertList(byte[] bRepr) throws Asn1Exception{
				int pos = 0;
				decode(bRepr);
				try{
					// If the first component is not an Integer, the version was omitted: pos is
					// not moved on and version stays 1.
					this.version = ((zenvetia.core.crypto.asn1.Integer)components.elementAt(pos)).intValue();
					pos++;
				}catch(ClassCastException e){
				}
				this.signatureAlgorithm = new AlgorithmId(((Asn1)components.elementAt(pos++)).encode());
				this.issuer = new X500Name(((Asn1)components.elementAt(pos++)).encode());
				this.thisUpdate = (UTCTime)components.elementAt(pos++);
				// Unlike the Sequence constructor, nextUpdate is required here; a missing one
				// throws ClassCastException.
				this.nextUpdate = (UTCTime)components.elementAt(pos++);

				// Recorremos la secuencia de los certificados revocados hasta el final:
				Object ob = components.elementAt(pos++);
				if(ob instanceof Sequence)
					this.revokedCertificates = new RevokedCertList(((Sequence)ob).encode());
				else if(ob instanceof Explicit){
					// A tagged element in this position means the revoked list was omitted and the
					// element holds the extensions, so nothing follows it.
					this.revokedCertificates = new RevokedCertList((Sequence)null);
					this.extensions = new Extensions(((Explicit)ob).getContent().encode());
					return;
				}
				// Reaching the end here means the CRL has a revoked list but no extensions.
				if(pos == components.size())	return; // no hay extensiones
				this.extensions = new Extensions(((Explicit)components.elementAt(pos)).getContent().encode());
			}

			protected TbsCertList(Sequence bRepr) throws Asn1Exception{
				int pos = 0; this.components = bRepr.getComponents();
				try{
					this.version = ((zenvetia.core.crypto.asn1.Integer)components.elementAt(pos)).intValue();
					pos++;
				}catch(ClassCastException e){}
				this.signatureAlgorithm = new AlgorithmId(((Asn1)components.elementAt(pos++)).encode());
				this.issuer = new X500Name(((Asn1)components.elementAt(pos++)).encode());
				this.thisUpdate = (UTCTime)components.elementAt(pos++);

				try{
					// pos is increased before the cast, so on failure it is stepped back to read
					// the same component as the revoked list; nextUpdate stays null.
					this.nextUpdate = (UTCTime)components.elementAt(pos++);
				}catch(ClassCastException | ArrayIndexOutOfBoundsException e){	pos--; }

				// Neither revoked list nor extensions: the list is empty as when it is omitted.
				if(pos == components.size()){	this.revokedCertificates = new RevokedCertList((Sequence)null); return; }
				// Recorremos la secuencia de los certificados revocados hasta el final:
				Object ob = components.elementAt(pos++);
				if(ob instanceof Sequence)
					this.revokedCertificates = new RevokedCertList((Sequence)ob);
				else if(ob instanceof Explicit){
					// An omitted revoked list becomes a list whose map holds only the key -2.
					this.revokedCertificates = new RevokedCertList((Sequence)null);
					this.extensions = new Extensions(((Explicit)ob).getContent().encode());
					return;
				}

				if(pos == components.size())	return;
				Explicit exp = (Explicit)components.elementAt(pos);
				// Here the Explicit content is passed as decoded, without encoding it first.
				this.extensions = new Extensions(exp.getContent());
			}

			protected Extensions getExtensions(){
				return this.extensions;
			}

			protected X500Name getIssuer(){
				return this.issuer;
			}

		}

		//*****************************************************************************

		protected class RevokedCertList extends Sequence{

			private HashSet revokedSet;
			private HashMap revokedMap;

			//***************************************************************************
			//									API
			//***************************************************************************

			protected RevokedCertList(Set codCert){
				this.revokedSet = new HashSet(); this.revokedMap = new HashMap();
				this.revokedSet = new HashSet(codCert);
				for(Iterator iter = codCert.iterator() ; iter.hasNext() ; ){
					RevokedCertificate rc = (RevokedCertificate)iter.next();
					add(rc);
					this.revokedMap.put(rc.getSerialNumber(), rc.getRevocationReasonCode());
				}
			}

			protected RevokedCertList(byte[] bRepr) throws Asn1Exception{
				this.revokedSet = new HashSet(); this.revokedMap = new HashMap(); decode(bRepr);
				for(int i = 0 ; i < components.size() ; i++){
					RevokedCertificate rc = new RevokedCertificate((Sequence)components.elementAt(i));
					// The map goes from serial number to reason code; a duplicate serial keeps the
					// reason of the last entry.
					this.revokedMap.put(rc.getSerialNumber(), rc.getRevocationReasonCode());
					this.revokedSet.add(rc);
				}
			}

			protected RevokedCertList(Sequence bRepr) throws Asn1Exception{
				this.revokedSet = new HashSet(); this.revokedMap = new HashMap();
				if(bRepr == null){
					// With no revoked list, the map holds the single key -2 mapped to a null
					// reason.
					this.revokedMap.put(new BigInteger("-2"), null);
					return; // la lista de cert. revocados esta vacía.
				}
				this.components = bRepr.getComponents();
				for(int i = 0 ; i < components.size() ; i++){
					RevokedCertificate rc = new RevokedCertificate((Sequence)components.elementAt(i));
					this.revokedMap.put(rc.getSerialNumber(), rc.getRevocationReasonCode());
					this.revokedSet.add(rc);
				}
			}

		}
	}
}
