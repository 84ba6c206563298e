/*
 * Checks and unwraps PKCS#7 messages: signature verification, opening an ARIA envelope through
 * GPKI, and a two-layer path where the outer layer is verified first and its recovered payload is
 * then opened. Each method except checkCRL first rejects input whose reported PKCS#7 type is not
 * 1, 2 or 3. Each call uses its own PKCS7Util, and GpkiApi.init runs with the config path before
 * every GpkiCmsUtil is created. Failures surface as DecryptionException carrying the library's
 * error message.
 */
package kr.go.norvelio.ctr.util;

import com.briberex.gpkiapi.GpkiApi;
import com.briberex.gpkiapi.exception.GpkiApiException;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Set;

import kr.go.norvelio.ctr.util.excption.DecryptionException;

import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.GpkiCmsUtil;
import zenvetia.crypto.util.PKCS7Util;

public class SecuKit {
	/**
	 * Created lazily by getInstance; the class holds no other state, so every caller shares one
	 * instance.
	 */
	private static SecuKit instance = null;

	private SecuKit() { // singleton
	}

	public static SecuKit getInstance() {
		if (instance == null) {
			instance = new SecuKit();
		}
		return instance;
	}

	/**
	 * Returns true or throws; a failed verification never yields false. verify gets null key and
	 * password, so no private key is used here.
	 */
	public boolean checkSign(byte[] signedMessage) throws Exception {
		boolean bverify = false;

		PKCS7Util p7VrfUtil = new PKCS7Util();

		int p7Type = 0;

		p7Type = p7VrfUtil.getPKCS7Type(signedMessage);

		if (p7Type != 1 && p7Type != 2 && p7Type != 3) {
			throw new DecryptionException("PKCS#7 Msg Type이 아닙니다. Msg Type : " + p7Type);
		}

		bverify = p7VrfUtil.verify(signedMessage, null, null);
		if (bverify) {
			return bverify;
		} else {
			throw new Exception(p7VrfUtil.getErrorMsg());
		}
	}

	/**
	 * Runs the same type check and verification as checkSign, then returns whatever getRecvData
	 * yields after a successful verify.
	 */
	public byte[] decryptSigned(byte[] signedMessage) throws DecryptionException {
		boolean bVerify = false;
		byte[] recvData = null;
		int p7Type = 0;
		PKCS7Util p7VrfUtil = new PKCS7Util();

		p7Type = p7VrfUtil.getPKCS7Type(signedMessage);

		if (p7Type != 1 && p7Type != 2 && p7Type != 3) {
			throw new DecryptionException("PKCS#7 Msg Type이 아닙니다. Msg Type : " + p7Type);
		}

		bVerify = p7VrfUtil.verify(signedMessage, null, null);
		if (bVerify) {// Verify OK
			recvData = p7VrfUtil.getRecvData();
		} else {
			throw new DecryptionException(p7VrfUtil.getErrorMsg());
		}
		return recvData;
	}

	/**
	 * Opens an envelope with the KM certificate, key and password. Both a false result from
	 * verifyEnveloped and a null from getOrgBytes raise DecryptionException.
	 */
	public byte[] decryptEnveloped(byte[] envelopedMessage, byte[] byteGPKIKmCert, byte[] byteGPKIKmKey, String strGPKIPasswd, String gpkiConfPath)
			throws DecryptionException, GpkiApiException {
		boolean bverify = false;
		byte[] byteRecData = null;
		int p7Type = 0;
		PKCS7Util p7VrfUtil = new PKCS7Util();
		p7Type = p7VrfUtil.getPKCS7Type(envelopedMessage);

		if (p7Type != 1 && p7Type != 2 && p7Type != 3) {
			throw new DecryptionException("PKCS#7 Msg Type이 아닙니다. Msg Type : " + p7Type);
		}

		// Must run before GpkiCmsUtil is constructed and used.
		GpkiApi.init(gpkiConfPath);
		GpkiCmsUtil gpkicmsutildec = new GpkiCmsUtil();
		bverify = gpkicmsutildec.verifyEnveloped("ARIA", envelopedMessage, byteGPKIKmCert, byteGPKIKmKey, strGPKIPasswd);
		if (!bverify) {
			throw new DecryptionException("Enveloped 복호화 실패 : " + gpkicmsutildec.getErrorMsg());
		}
		byteRecData = gpkicmsutildec.getOrgBytes();

		if (byteRecData == null) {
			throw new DecryptionException(gpkicmsutildec.getErrorMsg());
		}

		return byteRecData;
	}

	/**
	 * Two layers: the outer message is verified with the KM key and password, its recovered bytes
	 * must themselves be a type 1–3 message, and those bytes are then opened as an ARIA envelope.
	 */
	public byte[] decrypt(byte[] encrypted, byte[] byteGPKIKmCert, byte[] byteGPKIKmKey, String strGPKIPasswd, String gpkiConfPath) throws DecryptionException, GpkiApiException {

		boolean bverify = false;

		byte[] byteRecData = null;

		int p7Type = 0;

		PKCS7Util p7VrfUtil = new PKCS7Util();

		/* msg Type Check */

		p7Type = p7VrfUtil.getPKCS7Type(encrypted);

		if (p7Type != 1 && p7Type != 2 && p7Type != 3) {
			throw new DecryptionException("PKCS#7 Msg Type이 아닙니다. Msg Type : " + p7Type);
		}
		System.out.println("------------------------------복호화----------------------------------");
		System.out.println("\n encrypted = " + new String(encrypted));
		System.out.println("------------------------------복호화----------------------------------");
		/* decrypt */
		bverify = p7VrfUtil.verify(encrypted, byteGPKIKmKey, strGPKIPasswd);

		if (!bverify) {
			throw new DecryptionException("SignedData 검증 실패" + p7VrfUtil.getErrorMsg());
		}

		byteRecData = p7VrfUtil.getRecvData();

		if (byteRecData == null) {
			throw new DecryptionException(p7VrfUtil.getErrorMsg());
		}

		byte[] byteDecP7Data = null;

		/* msg Type Check */
		p7Type = p7VrfUtil.getPKCS7Type(byteRecData);
		// The recovered inner payload gets the same type check as the outer message.
		if (p7Type != 1 && p7Type != 2 && p7Type != 3) {
			throw new DecryptionException("PKCS#7 Msg Type이 아닙니다. Msg Type : " + p7Type);
		}

		// Initialized again here because this path uses GpkiCmsUtil only for the inner layer.
		GpkiApi.init(gpkiConfPath);
		GpkiCmsUtil gpkicmsutil = new GpkiCmsUtil();
		bverify = gpkicmsutil.verifyEnveloped("ARIA", byteRecData, byteGPKIKmCert, byteGPKIKmKey, strGPKIPasswd);
		if (!bverify) {
			throw new DecryptionException("Enveloped 복호화 실패 : " + gpkicmsutil.getErrorMsg());
		}

		byteDecP7Data = gpkicmsutil.getOrgBytes();

		if (byteDecP7Data == null) {
			throw new DecryptionException(gpkicmsutil.getErrorMsg());
		}

		return byteDecP7Data;
	}

	/**
	 * Verifies the outer layer without a key, then verifies the inner layer with the key and
	 * password through a second PKCS7Util instead of GpkiCmsUtil. Its type errors omit the type
	 * value.
	 */
	public byte[] decrypt_old(byte[] encrypted, byte[] byteGPKIKmKey, String strGPKIPasswd) throws DecryptionException {

		boolean bverify = false;

		byte[] byteRecData = null;

		int p7Type = 0;

		PKCS7Util p7VrfUtil = new PKCS7Util();

		/* msg Type Check */

		p7Type = p7VrfUtil.getPKCS7Type(encrypted);

		if (p7Type != 1 && p7Type != 2 && p7Type != 3) {
			throw new DecryptionException("PKCS#7 Msg Type이 아닙니다.");
		}

		/* decrypt */
		bverify = p7VrfUtil.verify(encrypted, null, null);

		if (!bverify) {
			throw new DecryptionException(p7VrfUtil.getErrorMsg());
		}

		byteRecData = p7VrfUtil.getRecvData();

		if (byteRecData == null) {
			throw new DecryptionException(p7VrfUtil.getErrorMsg());
		}

		byte[] strDecP7Data = null;
		PKCS7Util p7VrfDec = new PKCS7Util();

		/* msg Type Check */
		p7Type = p7VrfUtil.getPKCS7Type(byteRecData);
		if (p7Type != 1 && p7Type != 2 && p7Type != 3) {
			throw new DecryptionException("PKCS#7 Msg Type이 아닙니다.");
		}

		bverify = p7VrfDec.verify(byteRecData, byteGPKIKmKey, strGPKIPasswd);

		if (!bverify) {
			throw new DecryptionException("PKCS#7 Msg 복호화에 실패하였습니다. : " + p7VrfDec.getErrorMsg());
		}
		strDecP7Data = p7VrfDec.getRecvData();

		if (strDecP7Data == null) {
			throw new DecryptionException(p7VrfUtil.getErrorMsg());
		}
		return strDecP7Data;
	}
	
	
	/**
	 * Verifies the signature, then checks each embedded certificate against the configured CA
	 * directory. Returns true only when at least one certificate exists and all pass; an empty set
	 * returns false. This method declares no checked exceptions, so DecryptionException must be
	 * unchecked. The catch wraps every failure, including the DecryptionExceptions thrown inside
	 * the try.
	 */
	public boolean checkCRL(byte[] signedMsg) {
		boolean bverify = false;
		boolean result = false;
		
		try {
			// Read before verification, so a configuration failure is also wrapped by the catch.
			String NPKI_CA_FilePath = FIUConfigure.getProperty(FIUConfigure.CF.CA_CERTIFICATE_DIR);
			
			PKCS7Util p7VrfGetCert = new PKCS7Util();		
			bverify = p7VrfGetCert.verify(signedMsg, null, null);		
			if( bverify == false ) {
				System.out.println("[ERROR] : "+p7VrfGetCert.getErrorMsg());
				throw new DecryptionException("[ERROR] : "+p7VrfGetCert.getErrorMsg()) ;
			} else {
				Set certSet = p7VrfGetCert.getCertificateSet();
				Iterator it = certSet.iterator();
				
				byte[] signCert = null;
				
				while(it.hasNext()) { 
					X509Certificate cert = (X509Certificate)it.next(); 
					signCert = cert.getEncoded();
					
					CertUtil cu = new CertUtil(signCert);
					System.out.println("서명용 인증서 DN : " + cu.getSubjectDN());
					// One failing certificate ends the loop by throwing, so result stays true only
					// if every certificate passed.
					if( cu.isValid(true,NPKI_CA_FilePath)) { // 인증서 유효성 검증 
						result = true;
					} else {
						System.out.println("[ERROR] 인증서 유효성 검증 실패 : " + cu.getErrorMsg());
						throw new DecryptionException("[ERROR] 인증서 유효성 검증 실패 : " + cu.getErrorMsg()) ;
					}
				}
			}
		} catch(Exception e) {
			throw new DecryptionException(e) ;
		}
		return result;
	}
}
