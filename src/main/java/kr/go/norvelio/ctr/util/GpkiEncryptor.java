package kr.go.norvelio.ctr.util;

import com.briberex.sdk.bs.GpkiBASE64;
import com.briberex.sdk.bs.GpkiCERTIFICATE;
import com.briberex.sdk.bs.GpkiPRIVATEKEY;
import com.briberex.sdk.bs.GpkiPUBLICKEY;
import com.briberex.sdk.sg.GpkiSG;
import com.penta.issacweb.IssacWebJNIServer;

import java.security.SecureRandom;
import java.util.Date;

/**
 * <p><PRE>
 * GPKI module을 사용한 암복호화
 * 국가 PKI 개인키를 사용한 전자서명, 국가 PKI 공개키와 대칭키를 이용하여 하이브리드 암호화
 * 기능을 제공한다.
 *
 * </PRE></p>
 */
public class GpkiEncryptor {

	private byte[] publicCertificate;
	private byte[] signCert;
	private byte[] signKey;
	private String passPhrase;
	private byte[] message;


	/**
	 * Encrypt-only form: without a sign certificate, no signature is made.
	 */
	public GpkiEncryptor(byte[] publicCertificate, byte[] message) {
		this(publicCertificate, message, null, null, null);
	}

	/**
	 * Sign-only form: without a public certificate, the message is signed as plain data.
	 */
	public GpkiEncryptor(byte[] message, String passPhrase, byte[] signCert, byte[] signKey) {
		this(null, message, passPhrase, signCert, signKey);
	}

	public GpkiEncryptor(byte[] publicCertificate, byte[] message, String passPhrase, byte[] signCert, byte[] signKey) {
		this.publicCertificate = publicCertificate;
		this.message = message;
		this.passPhrase = passPhrase;
		this.signCert = signCert;
		this.signKey = signKey;
	}

	/**
	 * 암호화 처리
	 * @return		암호화된 텍스트
	 */
	public byte[] process() {
		// If neither step applies, the input array itself is returned unchanged.
		byte[] result = message;

		//
		// 메시지를 암호화 한다.
		//
		if ( publicCertificate != null ) {
			GpkiCERTIFICATE certificate = null;
			GpkiPUBLICKEY pk = null;
			try {
			    // 1. 국가 PKI 공개키 인증서의 Binary Data을 이용하여 인증서 객체를 반환받는다.
		        certificate = new GpkiCERTIFICATE();
		        certificate.Read_Memory(this.publicCertificate);

		        // 2. 인증서 객체를 이용하여 Public Key 객체를 반환받는다.
		        pk = new GpkiPUBLICKEY();
		        pk.ReadFromCertificate(certificate);

		        // 3. Public Key 객체에서 Binary Data을 얻을 수 있다.
		        byte[] pkbyte = pk.Write_Memory_As_RSAPublicKey();

		        // 4. Public Key Binary Data을 위한 BASE64 인코딩을 수행한다.
		        GpkiBASE64 base64 = new GpkiBASE64();
		        String pkStr = base64.Encode(pkbyte);

		        // 5. Public Key String 객체를 이용한 하이브리드 암호화
		        IssacWebJNIServer issac = new IssacWebJNIServer();

		        // 16byte 난수값을 전달한다.
		        byte[] random = new byte[16];
		        new SecureRandom().nextBytes(random);
		        // The message goes through new String and comes back through getBytes, both in the
		        // platform default charset. Sender and receiver must share that charset.
		        String encrypted = issac.issacweb_hybrid_encrypt_s(new String(this.message), random, pkStr);

				result = encrypted.getBytes();

			} finally {
				// Delete releases what the GPKI objects hold. The finally block makes this happen
				// even when a read or the encryption throws.
				if (certificate != null) certificate.Delete();
				if (pk != null) pk.Delete();
			}
		}

		//
		// 전자서명을 수행한다.
		//
		if ( this.signCert != null ) {
			// Signing comes after encryption, so the signature covers the ciphertext, and a
			// receiver must verify before decrypting.
			result = makeSignature(result);
		}
		return result;
	}

	/**
	 * 전자서명을 수행한다.
	 * @param msg				전자서명을 수행할 메시지
	 * @return 					전자서명된 메시지
	 */
	private byte[] makeSignature(byte[] msg) {
		GpkiPRIVATEKEY   key        = null;
		GpkiCERTIFICATE  certificate= null;
	    try {

	        key = new GpkiPRIVATEKEY();
	        certificate = new GpkiCERTIFICATE();

	        GpkiSG sg = new GpkiSG();

	        // 1. 전자서명 시각을 얻는다. 이때는 현재시간을 사용한다.
	        Date now = new Date();

	        // 2. 전자서명 사용자의 인증서를 가져온다.
	        certificate.Read_Memory(this.signCert);

	        // 3. 전자서명 사용자의 개인키를 가져와 메모리에 올린다.
	        key.Read_Memory(this.signKey, this.passPhrase);

	        // 4. 전자서명을 수행한다.
	        sg.MakeSignature(msg, key, certificate, now);

	        // 5. 전자서명된 메시지를 반환한다.
	        return sg.getSignature();

	    } finally {
	        // Runs on success and on failure alike, releasing both GPKI objects.
	        if (key != null) key.Delete();
	        if (certificate != null) certificate.Delete();
	    }
	}
}
