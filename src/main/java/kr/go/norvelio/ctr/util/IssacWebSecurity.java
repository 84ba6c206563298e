package kr.go.norvelio.ctr.util;

import com.briberex.sdk.bs.GpkiBASE64;
import com.briberex.sdk.bs.GpkiPRIVATEKEY;
import com.briberex.sdk.sg.GpkiSG;
import com.penta.issacweb.IssacWebJNIServer;

/**
 * Receiving side of GpkiEncryptor: verify the signature first, then decrypt what it wrapped.
 */
public class IssacWebSecurity {
	/**
	 * <p><PRE>
	 * 전자서명된 메시지를 검증한다.
	 * </PRE></p>
	 * @param signedMessage		전자서명된 메시지
 	 * @return					전자서명원문, 전자서명 검증에 실패하는 경우 null을 리턴한다.
	 */
	public static byte[] checkSign(byte[] signedMessage) {

		GpkiSG sg = new GpkiSG();

        // 1. 전자서명된 메시지를 설정한다.
        sg.setSignature(signedMessage);

        // 2. 전자서명된 메시지를 검증한다.
        int result = sg.VerifySignature();
        // Any non-zero code from VerifySignature counts as failure and gives null, not an
        // exception.
        if ( result != 0 ) return null;

        // 3. 검증된 메시지의 원문을 획득한다.
        return sg.GetOriginalMessage();
	}

	/**
	 * <p><PRE>
	 * 암호화된 메시지를 복호화한다.
	 * </PRE></p>
	 * @param encrypted			암호화된 메시지
	 * @param certKey			복호화에 사용할 개인키
 	 * @param passPhrase		개인키 암호
	 * @return					복호화된 메시지
	 */
	public static byte[] decrypt(byte[] encrypted, byte[] certKey, String passPhrase) {

        GpkiPRIVATEKEY   privateKey  = null;

    	try{
	        // 1. 개인키를 가져온다.
	        privateKey = new GpkiPRIVATEKEY();
	        privateKey.Read_Memory(certKey, passPhrase);
	        byte[] privateByte = privateKey.Write_Memory_As_RSAPrivateKey();

	        // 2. 2진데이터를 BASE64 인코딩한다.
	        GpkiBASE64 base64 = new GpkiBASE64();
	        String privateStr = base64.Encode(privateByte);

	        // 3. 하이브리드 방식으로 복호화를 수행한다.
	        IssacWebJNIServer issac = new IssacWebJNIServer();
	        // The key is set on this IssacWebJNIServer instance and used by the decrypt call that
	        // follows.
	        issac.issacweb_set_private_key(privateStr);
	        // Byte/String conversions use the default charset, matching the encrypting side.
	        String message = issac.issacweb_hybrid_decrypt_s(new String(encrypted));
	        return message.getBytes();
    	} finally {
    		// The private key object is released even when reading it or decrypting fails.
    		if (privateKey != null) privateKey.Delete();
    	}
	}
}
