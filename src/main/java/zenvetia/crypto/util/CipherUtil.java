/*
 * Wraps a ZenveTia Cipher for whole-buffer encryption and decryption: an init method builds the
 * cipher from a mode, key and optional IV, and each encryptUpdate or decryptUpdate call then runs
 * doFinal over one buffer. The cipher field is the shared state. Every init replaces it, and a
 * failed init sets it to null, so the next update returns null and the init reason stays in
 * errorMsg.
 */
package zenvetia.crypto.util;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.Vector;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Integer;
import zenvetia.core.crypto.asn1.OctetString;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.core.crypto.pkcs.PrivateKeyInfo;
import zenvetia.core.crypto.x509.AlgorithmId;
import zenvetia.core.javax.crypto.Cipher;
import zenvetia.core.javax.crypto.spec.IvParameterSpec;
import zenvetia.core.javax.crypto.spec.PBEParameterSpec;
import zenvetia.core.javax.crypto.spec.SecretKeySpec;
import zenvetia.core.provider.ZenveTia;
import zenvetia.core.provider.rsa.RSAPrivateCrtKey;

/**
 * ZenveTia 프로바이더로 암복호화하는 유틸. 기본은 SEED/CBC/PKCS5, CipherUtil("RSA")는 RSA 이다.
 * encryptUpdate / decryptUpdate 는 호출마다 한 덩어리를 끝까지 처리한다. 키만으로 초기화하면 IV 는 0 이다.
 */
public class CipherUtil {

	/**
	 * Only the decryptInit methods read this; encryptInitBySeed uses SEED whatever the constructor
	 * was given.
	 */
	private final String algorithm;
	private Cipher cipher;
	private String errorMsg = "";

	static {
		ZenveTia.addProvider();
	}

	public CipherUtil() {
		this("SEED");
	}

	public CipherUtil(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * "SEED" gives "SEED/CBC/PKCS5", while "RSA" gives "RSA" with no mode or padding added.
	 */
	private static String transformation(String alg) {
		return alg.equals("RSA") ? "RSA" : alg + "/CBC/PKCS5";
	}

	private boolean init(int mode, String alg, byte[] key, byte[] iv) {
		try {
			cipher = Cipher.getInstance(transformation(alg), ZenveTia.NAME);
			SecretKeySpec spec = new SecretKeySpec(key, alg);
			if (iv == null)
				cipher.init(mode, spec);
			else
				cipher.init(mode, spec, new IvParameterSpec(iv));
			return true;
		} catch (Exception e) {
			cipher = null;
			errorMsg = "암복호화 초기화에 실패했습니다. " + e;
			return false;
		}
	}

	/** SEED 키로 암호화를 준비한다. */
	public boolean encryptInitBySeed(byte[] key) {
		return init(Cipher.ENCRYPT_MODE, "SEED", key, null);
	}

	public boolean decryptInit(byte[] key) {
		return init(Cipher.DECRYPT_MODE, algorithm, key, null);
	}

	public boolean decryptInit(byte[] key, byte[] iv) {
		return init(Cipher.DECRYPT_MODE, algorithm, key, iv);
	}

	/** 암호화된 개인키 파일(EncryptedPrivateKeyInfo, seedCBCWithSHA1, salt와 반복 횟수)과 비밀번호로 RSA 복호화를 준비한다. */
	public boolean decryptInit(byte[] encryptedPrivateKey, String password) {
		try {
			PrivateKey key = decryptPrivateKey(encryptedPrivateKey, password);
			// The transformation comes from the constructor's algorithm, so RSA decryption needs
			// an instance built with CipherUtil("RSA").
			cipher = Cipher.getInstance(transformation(algorithm), ZenveTia.NAME);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return true;
		} catch (Exception e) {
			cipher = null;
			errorMsg = "개인키 복호화에 실패했습니다. 비밀번호를 확인하십시오. " + e;
			return false;
		}
	}

	/**
	 * EncryptedPrivateKeyInfo { { seedCBCWithSHA1, { salt, iterations } }, encryptedData } 를
	 * 비밀번호로 풀어 RSA 개인키로 돌려준다.
	 */
	public static PrivateKey decryptPrivateKey(byte[] encryptedPrivateKey, String password) throws Exception {
		// The outer sequence holds the algorithm identifier and then the encrypted octets, and the
		// identifier's parameters are the salt octets and then the iteration count. The PBE cipher
		// is looked up by the algorithm's OID and keyed with the password's UTF-8 bytes. Its
		// output is a PKCS#8 PrivateKeyInfo whose inner key is read as an RSA CRT key. Any parse
		// or decrypt failure is thrown to the caller.
		Vector file = ((Sequence) Asn1.decode(encryptedPrivateKey)).getComponents();
		AlgorithmId alg = new AlgorithmId(((Asn1) file.get(0)).encode());
		Vector params = ((Sequence) alg.getParams()).getComponents();
		Cipher pbe = Cipher.getInstance(alg.getOid(), ZenveTia.NAME);
		pbe.init(Cipher.DECRYPT_MODE, new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "PBE"),
				new PBEParameterSpec(((OctetString) params.get(0)).getOctets(), ((Integer) params.get(1)).intValue()));
		byte[] pkcs8 = pbe.doFinal(((OctetString) file.get(1)).getOctets());
		return new RSAPrivateCrtKey(new PrivateKeyInfo(pkcs8).getEncodedKey());
	}

	private byte[] doFinal(byte[] data) {
		if (cipher == null) {
			// The earlier init error is appended so the caller can see why no cipher exists.
			errorMsg = "암복호화가 초기화되지 않았습니다. " + errorMsg;
			return null;
		}
		try {
			return cipher.doFinal(data);
		} catch (Exception e) {
			errorMsg = "암복호화에 실패했습니다. " + e;
			return null;
		}
	}

	public byte[] encryptUpdate(byte[] data) {
		return doFinal(data);
	}

	/** 실패하면 null 이고 getErrorMsg 가 이유를 알려준다. */
	public byte[] decryptUpdate(byte[] data) {
		return doFinal(data);
	}

	/** 각 update 가 이미 끝맺으므로 남은 데이터는 없다. */
	public void decryptFinal() {
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
