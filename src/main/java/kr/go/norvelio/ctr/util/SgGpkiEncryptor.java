/*
 * Builds an outgoing message: optionally seals it in an ARIA envelope for the recipient's public
 * certificate, then optionally signs the result, so the signature covers the envelope. The
 * constructor used decides the steps: two arguments give encryption only, four give signing only,
 * five give both. With neither certificate set, processs returns the original message array
 * unchanged. Failures are reported as IOException.
 */
package kr.go.norvelio.ctr.util;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.exception.GpkiApiException;

import java.io.IOException;
import java.security.cert.CertificateException;

import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.GpkiCmsUtil;
import zenvetia.crypto.util.PKCS7Util;

public class SgGpkiEncryptor {
	
	private byte[] publicCertificate = null;
	private byte[] signCert = null;
	private byte[] signKey = null;
	private String passPhrase = null;
	private byte[] message = null;
	
	public SgGpkiEncryptor(byte[] publicCertificate, byte[] message) {
		this(publicCertificate, message, null, null, null);
	}

	public SgGpkiEncryptor(byte[] message, String passPhrase, byte[] signCert, byte[] signKey) {
		this(null, message, passPhrase, signCert, signKey);
	}
	
	public SgGpkiEncryptor(byte[] publicCertificate, byte[] message, String passPhrase, byte[] signCert, byte[] signKey) {
		this.publicCertificate = publicCertificate;
		this.message = message;
		this.passPhrase = passPhrase;
		this.signCert = signCert;
		this.signKey = signKey;
	}
	
	/**
	 * Encryption runs before signing, and GpkiApi.init runs before GpkiCmsUtil is created. An init
	 * failure is rethrown as IOException keeping only its message.
	 */
	public byte[] processs(String GpkiConfPath) throws IOException {
		
		byte[] result = message;
			
		if ( publicCertificate != null ) { // GPKI 암호화
		    try {
		    	GpkiApi.init(GpkiConfPath);
		    } catch (GpkiApiException e) {
		        throw new IOException(e.getMessage());
		    }
		    System.out.println("-------------암호화진행세부(result = gpkicmsutil.genEnvelopedData(ARIA, byteGPKIKmCert, originalMag))------------");
			GpkiCmsUtil gpkicmsutil = new GpkiCmsUtil();
		    System.out.println("byteGPKIKmCert(암호화를 위한 공개키) = " + new String(publicCertificate));
		    result = gpkicmsutil.genEnvelopedData("ARIA", publicCertificate, message);
		    // A null envelope signals failure; the library's error text becomes the exception
		    // message.
		    if (  result == null ) {
		    	throw new IOException(gpkicmsutil.getErrorMsg()) ;
		    }
		}
	    
		// Only signCert triggers signing. signKey and passPhrase are passed on as given, and the
		// input is the envelope when encryption ran, otherwise the raw message.
		if ( signCert != null ) { // 전자서명
			result = makeSignature(result);
			System.out.println("--------------전자 서명 완료---------------");
			System.out.println("result(전자 서명 후 메시지) = " + new String(result) );
		}
	    return result ;
	}
	
	/**
	 * Parses signCert with CertUtil first, so an unparseable certificate fails before any signing.
	 * genSignedData returns a String.
	 */
	private byte[] makeSignature(byte[] msg) throws IOException {
	
		CertUtil certutil = null;
		String signedMsg = null;
		
		try {
			certutil = new CertUtil(signCert);
			System.out.println("---------전자서명 시작-----------");
			System.out.println("signCert(서명을 위한 공개키(xml)) = " + new String(signCert));
			System.out.println("\n서명 알고리즘 : " + certutil.getSigAlgName());
		} catch (CertificateException e) {
			// certutil stays null when the certificate itself cannot be parsed
			throw new IOException("[ERROR] : " + (certutil != null ? certutil.getErrorMsg() : e.getMessage()));
		}
		
		PKCS7Util p7SignUtil = new PKCS7Util();
		try {
			System.out.println("\n signCert(서명을 위한 공개키) = " + new String(signCert));
			signedMsg = p7SignUtil.genSignedData(signKey, passPhrase, signCert, msg);
			System.out.println("\n서명 완료");
		} catch (Exception e) {
			throw new IOException("[ERROR] : "+p7SignUtil.getErrorMsg()) ;
		}
		
		// getBytes() encodes the signed text with the platform default charset.
		return signedMsg.getBytes();
	}
	
}
