/*
 * Loads a root, a CA and a user certificate from files, decodes each with X509CertificateFactory,
 * and checks them as one chain ordered from user to root. verifyChain walks adjacent pairs. For
 * each pair it compares the child's authority key identifier, issuer name and serial against the
 * parent, matches the child's issuer name to the parent's subject name, then verifies the child's
 * signature with the parent's public key. matchAuthorityNames and matchSubjectNames compare names
 * RDN by RDN, using equalsIgnoreSpaces for PrintableString values. Each failure sets the static
 * errorMessage and errorCode, shared by all instances, and returns false.
 */
package zenvetia.core.crypto.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import zenvetia.core.crypto.asn1.Asn1Exception;
import zenvetia.core.crypto.asn1.BMPString;
import zenvetia.core.crypto.asn1.Constructed;
import zenvetia.core.crypto.asn1.IA5String;
import zenvetia.core.crypto.asn1.PrintableString;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.asn1.SetOf;
import zenvetia.core.crypto.asn1.T61String;
import zenvetia.core.crypto.asn1.UTF8String;
import zenvetia.core.crypto.x509.AlgorithmId;
import zenvetia.core.crypto.x509.AttributeTypeAndValue;
import zenvetia.core.crypto.x509.GeneralNames;
import zenvetia.core.crypto.x509.RDN;
import zenvetia.core.crypto.x509.X500Name;
import zenvetia.core.crypto.x509.X509CertImpl;
import zenvetia.core.crypto.x509.X509CertificateFactory;
import zenvetia.core.crypto.x509.ext.AuthorityKeyIdentifier;
import zenvetia.core.crypto.x509.ext.SubjectKeyIdentifier;
import zenvetia.core.provider.ZenveTia;
import zenvetia.core.provider.oid.OID;
import zenvetia.crypto.util.FileUtil;
import zenvetia.crypto.util.KicaUtil;

// 인증서 체인의 정합성을 체크하고, 각 인증서의 서명을 상위 인증서의 공개키로 검증한다.
public class CertChainVerifier {
	/**
	 * Static, so the latest failure from any instance overwrites it, and the shown methods never
	 * reset it; read it only after a false result.
	 */
	static String errorMessage = "";
    static String errorCode = "";
    
	/**
	 * Returns true only if all three files are read and decoded and verifyChain accepts them. The
	 * first failing step sets the error fields and returns false at once.
	 */
	public boolean verifyFiles(String rootFileName, String caFileName, String userFileName)
	{
		// ZenveTia provider 설치
		ZenveTia.addProvider();
    	
        byte[] rootBytes = null;
    	byte[] caBytes = null;
    	byte[] userSigBytes = null;
    	
        X509CertificateFactory cff;
        X509CertImpl rootcert = null;
        X509CertImpl cacert = null;
    	X509CertImpl usersigcert = null;
        
     // rootcert
        try {
        	rootBytes = FileUtil.readBytesFromFileName(rootFileName);	
        } catch (IOException ex) {
            // Error_0025 is used for every file read failure; the file name placed in errorMessage
            // tells the three cases apart.
            errorMessage = "'" + rootFileName + "'" + "와 같은 파일명으로 명시된 인증서 파일을 찾을 수 없습니다.";
            errorCode = "Error_0025";
            return false;
        }

        try {
            InputStream inssig = new ByteArrayInputStream(rootBytes);
            cff = new X509CertificateFactory();              
            // The cast to X509CertImpl is needed because verifyChain and the name matchers reach
            // X500Name and extension accessors only through that type.
            rootcert = (X509CertImpl) cff.engineGenerateCertificate(inssig);
        } catch (CertificateException ex) {
            errorMessage = "root 인증서 디코딩에 실패했습니다. " + ex.toString();
            errorCode = "Error_0026";
            return false;
        }
        
        
      // cacert
        try {
        	caBytes = FileUtil.readBytesFromFileName(caFileName);
        } catch (IOException ex) {
            errorMessage = "'" + caFileName + "'" + "와 같은 파일명으로 명시된 인증서 파일을 찾을 수 없습니다.";
            errorCode = "Error_0025";
            return false;
        }

        InputStream inscasig = new ByteArrayInputStream(caBytes);
        cff = new X509CertificateFactory();              
        try
        {
            cacert = (X509CertImpl) cff.engineGenerateCertificate(inscasig);
        } catch (CertificateException ex) {
            errorMessage = "ca 인증서 디코딩에 실패했습니다. " + ex.toString();
            errorCode = "Error_0026";
            return false;
        }  

        // usercert
        try {
        	userSigBytes = FileUtil.readBytesFromFileName(userFileName);	
        } catch (IOException ex) {
            errorMessage = "'" + userFileName + "'" + "와 같은 파일명으로 명시된 인증서 파일을 찾을 수 없습니다.";
            errorCode = "Error_0025";
            return false;
        }

        try {
            InputStream inssig = new ByteArrayInputStream(userSigBytes);
            cff = new X509CertificateFactory();              
            usersigcert = (X509CertImpl) cff.engineGenerateCertificate(inssig);
        } catch (CertificateException ex) {
            errorMessage = "user 인증서 디코딩에 실패했습니다. " + ex.toString();
            errorCode = "Error_0026";
            return false;
        }
        
        // 루트 인증서의 SubjectX500Name
        X500Name rootdn = rootcert.getSubjectX500Name();
        
        // 루트 인증서에 기재된 알고리즘 (OID 및 Parameters)
        AlgorithmId algId = rootcert.getAlgorithmId();
        String rootsigalgname = OID.getAlgName(algId.getOid());
        
        // 루트 인증서의 공개키 정보
        PublicKey rootpubkey = rootcert.getPublicKey();
        
        // 알고리즘 파라미터 구하기
        algId.getParams();

        // 인증서 체인 생성
        ArrayList certChain = new ArrayList();
        // Order matters: verifyChain treats each element as issued by the next one, so the list
        // must run user, CA, root.
        certChain.add(usersigcert);
        certChain.add(cacert);
        certChain.add(rootcert);
        
        if (!verifyChain(certChain)) return false;
        
        // ZenveTia_advance provider 제거
        if (Security.getProvider(ZenveTia.NAME) != null)
        {
            try
            {
                Security.removeProvider(ZenveTia.NAME);
            }
            catch (SecurityException se)
            {
                // 별 문제 없다.
            }
        }
		
		return true;
	}
	
	/**
	 * Expects certificates ordered leaf first, each one issued by the next. The last element is
	 * never checked against anything, so the root's own signature is not verified here. With three
	 * entries the loop checks pairs (0,1) and (1,2), and an empty or one-element list returns true
	 * at once. Every element must be an X509CertImpl, because the extension and name accessors are
	 * reached through casts.
	 */
	public boolean verifyChain(ArrayList certChain)
	{
		// 정합성 검사
		X509Certificate childCert, parentCert;
		AuthorityKeyIdentifier authkeyid;
		SubjectKeyIdentifier subkeyid;
		GeneralNames authname;
		BigInteger authsn;
		byte[] akiKeyId, skiKeyId;
		BigInteger parentsn;
		X500Name parentissuername;
		
		for (int i = 0; i < certChain.size() - 1; i++)
		{
			childCert = (X509Certificate)certChain.get(i);
			parentCert = (X509Certificate)certChain.get(i + 1);
			// The extension is looked up by its OID string and cast to AuthorityKeyIdentifier; the
			// parent's extension is fetched the same way and cast to SubjectKeyIdentifier.
			authkeyid = (AuthorityKeyIdentifier)((X509CertImpl)childCert).getExtension("2.5.29.35");
			authname = authkeyid.getIssuer();
			authsn = authkeyid.getIssuerSerialNumber();
			akiKeyId = authkeyid.getKeyID();
			subkeyid = (SubjectKeyIdentifier)((X509CertImpl)parentCert).getExtension("2.5.29.14");
			skiKeyId = subkeyid.getKeyID();
			
			parentissuername = ((X509CertImpl)parentCert).getIssuerX500Name();
			
			// The key ID check is unconditional. The issuer-name and serial checks below run only
			// when both sides are non-null, so an identifier without those fields passes on its
			// key ID alone.
			if (Arrays.equals(akiKeyId, skiKeyId) == false) // 대상인증서의 권한키인증서식별자(authName, authSn, akiKeyId)와 상위인증서의 키아이디를 비교해야 한다.
			{
				errorMessage = childCert.getSubjectDN().getName() + "과" + parentCert.getSubjectDN().getName() + "의 AKI 키정보가 일치하지 않습니다.";
				errorCode = "Error_00234";
				return false;
			}
			
			if ((authname != null) && (parentissuername != null))
			{
				if (matchAuthorityNames(authname, parentissuername) == false)
				{
					errorMessage = childCert.getSubjectDN().getName() + "과" + parentCert.getSubjectDN().getName() + "의 AKI Subject와 Issuer가 일치하지 않습니다.";
					errorCode = "Error_00235";
					return false;
				}
			}
			
			parentsn = parentCert.getSerialNumber();
			
			if ((parentsn != null) && (authsn != null))
			{
				if (authsn.equals(parentsn) == false)
				{
					errorMessage = childCert.getSubjectDN().getName() + "과" + parentCert.getSubjectDN().getName() + "의 AKI Subject와 Issuer 일련번호가 일치하지 않습니다.";
					errorCode = "Error_00236";
					return false;
				}
			}
			
			// The parent's subject is passed first and the child's issuer second. RDNs are
			// compared by position, so the same RDNs in a different order count as a mismatch.
			if (matchSubjectNames(((X509CertImpl)parentCert).getSubjectX500Name(), ((X509CertImpl)childCert).getIssuerX500Name()) == false)
			{
				errorMessage = childCert.getSubjectDN().getName() + "의 발급자 명과" + parentCert.getSubjectDN().getName() + "의 소유자 명이 일치하지 않습니다.";
				errorCode = "Error_00246";
				return false;
			}
			
			try
			{
				// The signature is checked last, so identifier or name mismatches fail with their
				// own codes before any signature work. Any exception from verify, not only a bad
				// signature, maps to Error_00247.
				childCert.verify(parentCert.getPublicKey());
			}
			catch (Exception e)
			{
				errorMessage = childCert.getSubjectDN().getName() + "의 서명이" + parentCert.getSubjectDN().getName() + "의 공개키로 검증되지 않습니다. " + e.toString();
				errorCode = "Error_00247";
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Takes the first GeneralName from the authority identifier's issuer, reads it as a Sequence
	 * of SetOf entries, and turns each entry into an RDN. That list is then compared to the
	 * parent's RDNs position by position. Failing to get or convert an entry yields false rather
	 * than an exception.
	 */
	public boolean matchAuthorityNames(GeneralNames ganames, X500Name parentname)
	{
		Vector gnvector;
		Constructed gnseq;
		
		try
		{
			gnseq = (Sequence)ganames.getComponents().elementAt(0); // 첫 번째 GeneralName
		}
		catch (Exception e)
		{
			return false;
		}
		gnvector = gnseq.getComponents();
		
		Vector subjectRDNs = new Vector();
        for(int i = 0; i < gnvector.size(); i++)
        {
        	try
			{
				subjectRDNs.add(new RDN((SetOf)gnvector.elementAt(i)));
			}
			catch (Asn1Exception e)
			{
				return false;
			}
        }
		
		Vector parentRDNs = parentname.getRDNs();
		
		// The counts must match first, because the loop below indexes both lists with the same i.
		if (subjectRDNs.size() != parentRDNs.size())
		{
			return false;
		}
				
        for (int i = 0; i < parentRDNs.size(); i++)
		{
			// Only the first attribute of each RDN is looked at, and only its value, not its type.
			AttributeTypeAndValue subatv = (AttributeTypeAndValue)((RDN)subjectRDNs.elementAt(i)).getRDNComponents().elementAt(0);
			AttributeTypeAndValue paratv = (AttributeTypeAndValue)((RDN)parentRDNs.elementAt(i)).getRDNComponents().elementAt(0);
			
			Object subvalueobj = subatv.getValueObject();
			Object parvalueobj = paratv.getValueObject();
			
			// PrintableString values compare without regard to case or repeated spaces. The other
			// four string types are compared through KicaUtil.equalsBinData on their getValue()
			// results. A value of any other type matches no branch, so that position adds no
			// check.
			if (subvalueobj instanceof PrintableString)
			{
				if ((parvalueobj instanceof PrintableString) == false)
				{
					return false;
				}
				
				if (equalsIgnoreSpaces((PrintableString)subvalueobj, (PrintableString)parvalueobj) == false)
				{
					return false;
				}
			}
			else if (subvalueobj instanceof T61String)
			{
				if ((parvalueobj instanceof T61String) == false)
				{
					return false;
				}
				
				if (KicaUtil.equalsBinData(((T61String)subvalueobj).getValue(), ((T61String)parvalueobj).getValue()) == false)
				{
					return false;
				}
			}
			else if (subvalueobj instanceof BMPString)
			{
				if ((parvalueobj instanceof BMPString) == false)
				{
					return false;
				}
				
				if (KicaUtil.equalsBinData(((BMPString)subvalueobj).getValue(), ((BMPString)parvalueobj).getValue()) == false)
				{
					return false;
				}
			}
			else if (subvalueobj instanceof IA5String)
			{
				if ((parvalueobj instanceof IA5String) == false)
				{
					return false;
				}
				
				if (KicaUtil.equalsBinData(((IA5String)subvalueobj).getValue(), ((IA5String)parvalueobj).getValue()) == false)
				{
					return false;
				}
				
			}
			else if (subvalueobj instanceof UTF8String)
			{
				if ((parvalueobj instanceof UTF8String) == false)
				{
					return false;
				}
				
				if (KicaUtil.equalsBinData(((UTF8String)subvalueobj).getValue(), ((UTF8String)parvalueobj).getValue()) == false)
				{
					return false;
				}
			}
		}
        
        return true;
	}
	
	/**
	 * Uses the same per-RDN rules as matchAuthorityNames, but both inputs are already X500Name
	 * objects, so there is no GeneralNames unpacking and no exception path.
	 */
	public boolean matchSubjectNames(X500Name subjectname, X500Name parentname)
	{
		Vector subjectRDNs = subjectname.getRDNs();
		Vector parentRDNs = parentname.getRDNs();
		
		if (subjectRDNs.size() != parentRDNs.size())
		{
			return false;
		}
		
		for (int i = 0; i < subjectRDNs.size(); i++)
		{
			AttributeTypeAndValue subatv = (AttributeTypeAndValue)((RDN)subjectRDNs.elementAt(i)).getRDNComponents().elementAt(0);
			AttributeTypeAndValue paratv = (AttributeTypeAndValue)((RDN)parentRDNs.elementAt(i)).getRDNComponents().elementAt(0);
			
			Object subvalueobj = subatv.getValueObject();
			Object parvalueobj = paratv.getValueObject();
			
			if (subvalueobj instanceof PrintableString)
			{
				if ((parvalueobj instanceof PrintableString) == false)
				{
					return false;
				}
				
				if (equalsIgnoreSpaces((PrintableString)subvalueobj, (PrintableString)parvalueobj) == false)
				{
					return false;
				}
			}
			else if (subvalueobj instanceof T61String)
			{
				if ((parvalueobj instanceof T61String) == false)
				{
					return false;
				}
				
				if (KicaUtil.equalsBinData(((T61String)subvalueobj).getValue(), ((T61String)parvalueobj).getValue()) == false)
				{
					return false;
				}
			}
			else if (subvalueobj instanceof BMPString)
			{
				if ((parvalueobj instanceof BMPString) == false)
				{
					return false;
				}
				
				if (KicaUtil.equalsBinData(((BMPString)subvalueobj).getValue(), ((BMPString)parvalueobj).getValue()) == false)
				{
					return false;
				}
			}
			else if (subvalueobj instanceof IA5String)
			{
				if ((parvalueobj instanceof IA5String) == false)
				{
					return false;
				}
				
				if (KicaUtil.equalsBinData(((IA5String)subvalueobj).getValue(), ((IA5String)parvalueobj).getValue()) == false)
				{
					return false;
				}
				
			}
			else if (subvalueobj instanceof UTF8String)
			{
				if ((parvalueobj instanceof UTF8String) == false)
				{
					return false;
				}
				
				if (KicaUtil.equalsBinData(((UTF8String)subvalueobj).getValue(), ((UTF8String)parvalueobj).getValue()) == false)
				{
					return false;
				}
			}
		}
				
		return true;
	}
	
	/**
	 * Normalises both values the same way before comparing: trim, collapse each run of spaces to
	 * one, then uppercase. For example "  Root  CA " becomes "Root  CA", then "Root CA", then
	 * "ROOT CA", which equals "root ca". Only the space character is collapsed; tabs and other
	 * whitespace are kept.
	 */
	public boolean equalsIgnoreSpaces(PrintableString val1, PrintableString val2)
	{
		String str1 = val1.getPrintableString();
		String str2 = val2.getPrintableString();
		
		// 양쪽의 빈 공백을 삭제하고, 대문자변환 후에 비교
		// Case1 : 대상 값의 앞뒤 공백과 중간의 연속된 공백을 삭제
		str1 = str1.trim();
		str2 = str2.trim();
		
		String s1 = "";
		String tmp1 = "";
		StringBuffer sb1 = new StringBuffer();
		for(int i=0; i<str1.length(); i++){
			tmp1 = String.valueOf(str1.charAt(i));
			// s1 holds the last character appended, so a space is dropped only when the previous
			// kept character was also a space.
			if(s1.equals(" ") && tmp1.equals(" ")) {
				// 연속된 공백은 넣지 않음.
			}
			else {
				sb1.append(tmp1);
				s1 = tmp1;
			}	
		}
		str1 = sb1.toString();
		
		StringBuffer sb2 = new StringBuffer();
		String s2 = "";
		String tmp2 = "";
		for (int k = 0; k < str2.length(); k++) {
			tmp2 = String.valueOf(str2.charAt(k));
			if (s2.equals(" ") && tmp2.equals(" ")) {
				// 연속된 공백은 넣지 않음.
			} else {
				sb2.append(tmp2);
				s2 = tmp2;
			}
		}
		str2 = sb2.toString();
		
		if(str1.toUpperCase().equals(str2.toUpperCase()))
		{	//양쪽이 같으면 true를 리턴한다.
			return true;
		}
		else
		{	//양쪽이 같지 않으면 false를 리턴한다.
			return false;
		}
	}
	
    /**
     * Returns the message from the most recent failure in any instance, since the field is static.
     */
    public String getErrorMessage()
    {
    	return errorMessage;
    }
}
