package zenvetia.crypto.util;

import com.briberex.gpkiapi.cert.X509Certificate;
import com.briberex.gpkiapi.cms.EnvelopedData;
import com.briberex.gpkiapi.cms.SignedAndEnvelopedData;
import com.briberex.gpkiapi.cms.SignedContent;
import com.briberex.gpkiapi.cms.SignedData;
import com.briberex.gpkiapi.cms.WapEnvelopedData;
import com.briberex.gpkiapi.crypto.PrivateKey;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi.pkcs.Pkcs5;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import zenvetia.core.crypto.asn1.Asn1;
import zenvetia.core.crypto.asn1.Explicit;
import zenvetia.core.crypto.asn1.Sequence;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.io.Base64InputStream;

/**
 * <PRE>
 * Pkcs7 SignedData, EnvelopedData, SignedAndEnvelopedData 서명문 생성/검증 유틸리티 클래스
 * - GPKI API를 이용해 PKCS#7 서명문을 생성하고 검증한다.
 * </PRE>
 */
public class GpkiCmsUtil {
	/**
	 * Results of the last call are kept in these fields with no synchronization. Sharing one
	 * instance between threads would mix one call's data, signers and error text into another's.
	 */
	protected static final String P7_HEADER = "-----BEGIN PKCS7-----";
	protected static final String P7_FOOTER = "-----END PKCS7-----";
	/**
	 * Set only by a successful verify call. Failed calls and other verify types leave the earlier
	 * value in place.
	 */
	protected byte[] orgData;
	/**
	 * Set only by verifySigned. verifySignedContent fills signer and date with one entry but
	 * leaves this count unchanged.
	 */
	protected int signercount;
	protected X509Certificate[] signer;
	protected Date[] date;
	/**
	 * Never cleared on success, so it may still describe an earlier failure.
	 */
	protected String errorMsg;
	protected String stackTraceMsg;
	protected Debug debug = new Debug();
	/**
	 * <PRE>
	 * Pkcs7 SignedData 서명문을 생성한다.
	 * </PRE>
	 * @param signPrivKey 서명자의 개인(전자서명)키
	 * @param passwd 서명자의 패스워드
	 * @param signCert 서명자의 전자서명용 인증서
	 * @param plainText 원문 데이터
	 * @return 서명문
	 */
	public byte[] genSignedData(byte[] signPrivKey, String passwd,
	                            byte[] signCert, byte[] plainText) {
		byte[] outData = null;
		try {

			X509Certificate signerCert = new X509Certificate(signCert);
			Pkcs5 pkcs5 = new Pkcs5();
			PrivateKey signerPriKey = pkcs5.decrypt(signPrivKey, passwd);
			SignedData signedData = new SignedData();
			signedData.setMessage(plainText);
			outData = signedData.generate(signerCert, signerPriKey);

			// The cast fails if the library output is not a SEQUENCE. The general catch then turns
			// that into a null return.
			Sequence seq = (Sequence) Asn1.decode(outData);
			Explicit exp = new Explicit((byte) 0x80, 0);
			exp.add(seq);
			// The library output is wrapped in a ContentInfo with the signedData type, so verify()
			// and getPKCS7Type() can recognise it.
			ContentInfo p7s = new ContentInfo("1.2.840.113549.1.7.2", seq);
			return p7s.encode();

		} catch (GpkiApiException gpkiex) {
			errorMsg = gpkiex.toString();
			stackTraceMsg = Debug.logException(gpkiex);
			return null;
		} catch (Exception e) {
			errorMsg = e.toString();
			stackTraceMsg = Debug.logException(e);
			return null;
		}
	}

	/**
	 * <PRE>
	 * Pkcs7 SignerInfo를 추가한다.
	 * </PRE>
	 * @param p7sBytes 기존 서명문
	 * @param signPrivKey 서명자의 개인(전자서명)키
	 * @param passwd 서명자의 패스워드
	 * @param signCert 서명자의 전자서명용 인증서
	 * @return 서명자가 추가된 서명문
	 */
	public byte[] addSign(byte[] p7sBytes, byte[] signPrivKey, String passwd,
	                      byte[] signCert) {
		byte[] outData = null;

		try {
			X509Certificate signerCert = new X509Certificate(signCert);
			Pkcs5 pkcs5 = new Pkcs5();
			PrivateKey signerPriKey = pkcs5.decrypt(signPrivKey, passwd);
			SignedData signedData = new SignedData();
			// The result is returned exactly as the library produced it, without the ContentInfo
			// step used in genSignedData.
			outData = signedData.addSigner(p7sBytes, signerCert, signerPriKey);
			return outData;
		} catch (GpkiApiException gpkiex) {
			errorMsg = gpkiex.toString();
			stackTraceMsg = Debug.logException(gpkiex);
			return null;
		} catch (Exception e) {
			errorMsg = e.toString();
			stackTraceMsg = Debug.logException(e);
			return null;
		}

	}

	/**
	 * <PRE>
	 * Pkcs7 EnvelopedData 서명문을 생성한다.
	 * - 대칭키 알고리즘은 "SEED"를 사용한다.
	 * </PRE>
	 * @param recipCert 수신자의 암호용 인증서
	 * @param data 원문 데이터
	 * @return 서명문
	 */
	public byte[] genEnvelopedData(byte[] recipCert, byte[] data) {
		return genEnvelopedData("SEED", recipCert, data);
	}

	/**
	 * <PRE>
	 * Pkcs7 EnvelopedData 서명문을 생성한다.
	 * </PRE>
	 * @param algorithm 대칭키 알고리즘(예: "SEED")
	 * @param recipCert 수신자의 암호용 인증서
	 * @param plainText 원문 데이터
	 * @return 서명문
	 */
	public byte[] genEnvelopedData(String algorithm, byte[] recipCert,
	                               byte[] plainText) {
		byte[] outData = null;
		try {

			X509Certificate kmCert = new X509Certificate(recipCert);
			EnvelopedData envData = new EnvelopedData(algorithm);
			envData.addRecipient(kmCert);
			outData = envData.generate(plainText);
			Sequence seq = (Sequence) Asn1.decode(outData);
			Explicit exp = new Explicit((byte) 0x80, 0);
			exp.add(seq);
			// The output is wrapped as envelopedData so that verify() sends it to verifyEnveloped.
			ContentInfo p7s = new ContentInfo("1.2.840.113549.1.7.3", seq);
			return p7s.encode();

		} catch (GpkiApiException gpkiex) {
			errorMsg = gpkiex.toString();
			stackTraceMsg = Debug.logException(gpkiex);
			return null;
		} catch (Exception e) {
			errorMsg = e.toString();
			stackTraceMsg = Debug.logException(e);
			return null;
		}
	}

	/**
	 * <PRE>
	 * 다수 수신자용 Pkcs7 EnvelopedData 서명문을 생성한다.
	 * </PRE>
	 * 
	 * @param algorithm
	 *            대칭키 알고리즘(예: "SEED")
	 * @param kmCertlist
	 *            수신자(recipient)들의 키사용 인증서
	 * @param plainText
	 *            원문.
	 * @return 서명문
	 */
	public byte[] genMultiEnvelopedData(String algorithm,
	                                    X509Certificate[] kmCertlist, byte[] plainText) {
		byte[] outData = null;

		try {
			EnvelopedData envData = new EnvelopedData(algorithm);

			// Every certificate is added as a recipient, in array order. A null array throws,
			// which is caught, and null is returned.
			for (int i = 0; i < kmCertlist.length; i++)
				envData.addRecipient(kmCertlist[i]);
			outData = envData.generate(plainText);

			Sequence seq = (Sequence) Asn1.decode(outData);
			Explicit exp = new Explicit((byte) 0x80, 0);
			exp.add(seq);
			ContentInfo p7s = new ContentInfo("1.2.840.113549.1.7.3", seq);
			return p7s.encode();

		} catch (GpkiApiException gpkiex) {
			errorMsg = gpkiex.toString();
			stackTraceMsg = Debug.logException(gpkiex);
			return null;
		} catch (Exception e) {
			errorMsg = e.toString();
			stackTraceMsg = Debug.logException(e);
			return null;
		}
	}

	
	/**
	 * <PRE>
	 * Pkcs7 SignAndEnvelopedData 서명문을 생성한다.
	 * </PRE>
	 * @param algorithm 대칭키 알고리즘(예: "SEED")
	 * @param signCert 서명자의 전자서명용 인증서
	 * @param signPrivKey 서명자의 개인(전자서명)키
	 * @param passwd 서명자의 패스워드
	 * @param recipCert 수신자의 암호용 인증서
	 * @param plainText 원문 데이터
	 * @return 서명문
	 */
	public byte[] genSignedAndEnvelopedData(String algorithm, byte[] signCert,
	                                        byte[] signPrivKey, String passwd, byte[] recipCert,
	                                        byte[] plainText) {
		byte[] outData = null;

		try {
			// sign cert
			X509Certificate signerCert = new X509Certificate(signCert);
			// KM Cert
			X509Certificate kmCert = new X509Certificate(recipCert);
			// key
			Pkcs5 pkcs5 = new Pkcs5();
			PrivateKey signerPriKey = pkcs5.decrypt(signPrivKey, passwd);

			// The decrypted key is trimmed to a length read from its own bytes. Hex characters 4
			// to 7 (bytes 2 and 3) are read as a big-endian count of the bytes after the first
			// four, and everything beyond that is dropped. For example, a key starting 30 82 02 5c
			// gives 0x025c = 604, so 8 + 2 * 604 = 1216 hex characters (608 bytes) are kept.
			String tempstr = KicaUtil.toHexString(signerPriKey.getKey());
			String keylenhex = tempstr.substring(4, 8);
			int keylenlength = Integer.valueOf(keylenhex, 16);
			boolean isexception = false; // 키 데이터 길이만큼 잘라낸다
			try {
				// If the key is shorter than the length it declares, substring throws here and the
				// untrimmed key is used. A key under 4 bytes already fails at the read above, so
				// the method returns null.
				tempstr = tempstr.substring(0, 8 + 2 * keylenlength);
			} catch (Exception e) {
				isexception = true;
			}
			if (isexception == false)
				signerPriKey = new PrivateKey(KicaUtil.fromHexString(tempstr));

			SignedAndEnvelopedData signedAndEnvData = new SignedAndEnvelopedData(
					algorithm);

			signedAndEnvData.setMyCert(signerCert, signerPriKey);
			outData = signedAndEnvData.generate(kmCert, plainText);
			Sequence seq = (Sequence) Asn1.decode(outData);
			Explicit exp = new Explicit((byte) 0x80, 0);
			exp.add(seq);
			// The output is wrapped as signedAndEnvelopedData. verifySignedAndEnveloped expects
			// this wrapper and strips it again.
			ContentInfo p7s = new ContentInfo("1.2.840.113549.1.7.4", seq);
			return p7s.encode();

		} catch (GpkiApiException gpkiex) {
			errorMsg = gpkiex.toString();
			stackTraceMsg = Debug.logException(gpkiex);
			return null;
		} catch (Exception e) {
			errorMsg = e.toString();
			stackTraceMsg = Debug.logException(e);
			return null;
		}
	}

	/**
	 * <PRE>
	 * Pkcs7 SignAndEnvelopedData 서명문을 생성한다.
	 * - ContentInfo로 감싸지 않은 결과를 그대로 반환한다.
	 * </PRE>
	 * 
	 * @param algorithm
	 *            대칭키 알고리즘(예: "SEED")
	 * @param signCert
	 *            서명자의 전자서명용 인증서
	 * @param signPrivKey
	 *            서명자의 개인(전자서명)키
	 * @param passwd
	 *            서명자의 패스워드
	 * @param recipCert
	 *            서명받는 사람(recipient)의 키사용 인증서
	 * @param plainText
	 *            원문.
	 * @return 서명문
	 */
	public byte[] genSignedAndEnvelopedData2(String algorithm, byte[] signCert,
	                                         byte[] signPrivKey, String passwd, byte[] recipCert,
	                                         byte[] plainText) {
		byte[] outData = null;

		try {

			X509Certificate signerCert = new X509Certificate(signCert);

			X509Certificate kmCert = new X509Certificate(recipCert);

			Pkcs5 pkcs5 = new Pkcs5();
			PrivateKey signerPriKey = pkcs5.decrypt(signPrivKey, passwd);

			// Same trimming as in genSignedAndEnvelopedData. Hex characters 4 to 7 give the byte
			// count after the first four bytes, and any bytes after that are cut off.
			String tempstr = KicaUtil.toHexString(signerPriKey.getKey());

			String keylenhex = tempstr.substring(4, 8);
			int keylenlength = Integer.valueOf(keylenhex, 16);
			boolean isexception = false;

			try {

				tempstr = tempstr.substring(0, 8 + 2 * keylenlength);

			} catch (Exception e) {

				isexception = true;

			}
			if (isexception == false)
				signerPriKey = new PrivateKey(KicaUtil.fromHexString(tempstr));

			SignedAndEnvelopedData signedAndEnvData = new SignedAndEnvelopedData(
					algorithm);

			signedAndEnvData.setMyCert(signerCert, signerPriKey);
			outData = signedAndEnvData.generate(kmCert, plainText);

			// Unlike genSignedAndEnvelopedData, the output is not wrapped in a ContentInfo.
			return outData;

		} catch (GpkiApiException gpkiex) {
			errorMsg = gpkiex.toString();
			stackTraceMsg = Debug.logException(gpkiex);
			return null;
		} catch (Exception e) {
			errorMsg = e.toString();
			stackTraceMsg = Debug.logException(e);
			return null;
		}
	}

	/**
	 * <PRE>
	 * Pkcs7 SignedContent 서명문을 생성한다.
	 * </PRE>
	 * @param signPrivKey 서명자의 개인(전자서명)키
	 * @param passwd 서명자의 패스워드
	 * @param signCert 서명자의 전자서명용 인증서
	 * @param plainText 원문 데이터
	 * @return 서명문
	 */
	public byte[] genSignedContent(byte[] signPrivKey, String passwd,
	                               byte[] signCert, byte[] plainText) {
		byte[] outData = null;
		try {
			X509Certificate signerCert = new X509Certificate(signCert);
			Pkcs5 pkcs5 = new Pkcs5();
			PrivateKey signerPriKey = pkcs5.decrypt(signPrivKey, passwd);

			SignedContent signedContent = new SignedContent();
			outData = signedContent.generate(plainText, signerCert,
					signerPriKey);

			return outData;
		} catch (GpkiApiException gpkiex) {
			errorMsg = gpkiex.toString();
			stackTraceMsg = Debug.logException(gpkiex);
			return null;
		} catch (Exception e) {
			errorMsg = e.toString();
			stackTraceMsg = Debug.logException(e);
			return null;
		}
	}

	/**
	 * <PRE>
	 * Pkcs7 Wap EnvelopedData(WPKI) 서명문을 생성한다.
	 * </PRE>
	 * @param algorithm 대칭키 알고리즘(예: "SEED")
	 * @param recipCert 수신자의 암호용 인증서
	 * @param plainText 원문 데이터
	 * @return 서명문
	 */
	public byte[] genWapEnvelopedData(String algorithm, byte[] recipCert,
	                                  byte[] plainText) {
		byte[] outData = null;

		try {
			X509Certificate recCert = new X509Certificate(recipCert);
			WapEnvelopedData wapEnvData = new WapEnvelopedData(algorithm);
			outData = wapEnvData.generate(plainText, recCert);
			return outData;
		} catch (GpkiApiException gpkiex) {
			errorMsg = gpkiex.toString();
			stackTraceMsg = Debug.logException(gpkiex);
			return null;
		} catch (Exception e) {
			errorMsg = e.toString();
			stackTraceMsg = Debug.logException(e);
			return null;
		}
	}

	/**
	 * <PRE>
	 * Pkcs7 서명문을 검증한다.
	 * - SignedData, EnvelopedData, SignedAndEnvelopedData를 검증한다.
	 * - getSignerCnt(), getX509Certificate(), getSignTime() 은 SignedData만 유효하다.
	 * - 대칭키 알고리즘은 "SEED"를 사용한다.
	 * </PRE>
	 * @param p7Data 서명문
	 * @param encCertbyte 수신자의 암호용 인증서
	 * @param encPrivKey 수신자의 개인(암호)키
	 * @param passwd 수신자의 패스워드
	 * @return 검증 결과
	 */
	public boolean verify(byte[] p7Data, byte[] encCertbyte, byte[] encPrivKey,
	                      String passwd) {
		return verify("SEED", p7Data, encCertbyte, encPrivKey, passwd);
	}

	/**
	 * <PRE>
	 * Pkcs7 서명문을 검증한다.
	 * - SignedData, EnvelopedData, SignedAndEnvelopedData를 검증한다.
	 * - getSignerCnt(), getX509Certificate(), getSignTime() 은 SignedData만 유효하다.
	 * </PRE>
	 * @param algorithm 대칭키 알고리즘(예: "SEED")
	 * @param p7Data 서명문
	 * @param encCertbyte 수신자의 암호용 인증서
	 * @param encPrivKey 수신자의 개인(암호)키
	 * @param passwd 수신자의 패스워드
	 * @return 검증 결과
	 */
	public boolean verify(String algorithm, byte[] p7Data, byte[] encCertbyte,
	                      byte[] encPrivKey, String passwd) {
		// PKCS#7 형식 검사
		p7Data = getPKCS7Bytes(p7Data); // DER 형태로 가져옴.

		ContentInfo cInfo = null;
		try {
			cInfo = new ContentInfo(p7Data);
		} catch (Exception e) {
			errorMsg = "정상적인 PKCS#7 메시지가 아닙니다.";
			stackTraceMsg = Debug.logException(e);
			return false;
		}
		// An unknown content type returns false without setting errorMsg, so the message may
		// belong to an earlier call.
		String contentType = cInfo.getContentType();
		// These are the PKCS#7 content type identifiers for signedData, envelopedData and
		// signedAndEnvelopedData. The gen methods stamp the same identifiers into their
		// ContentInfo wrappers.
		if (contentType.equals("1.2.840.113549.1.7.2"))
			return verifySigned(p7Data);
		else if (contentType.equals("1.2.840.113549.1.7.3")) {
			return verifyEnveloped(algorithm, p7Data, encCertbyte, encPrivKey,
					passwd);
		} else if (contentType.equals("1.2.840.113549.1.7.4")) {
			return verifySignedAndEnveloped(algorithm, p7Data, encCertbyte,
					encPrivKey, passwd);
		}
		return false;
	}

	/**
	 * <PRE>
	 * Pkcs7 SignedData 서명문을 검증한다.
	 * - getSignerCnt(), getX509Certificate(), getSignTime() 은 SignedData만 유효하다.
	 * </PRE>
	 * @param p7Data 서명문
	 * @return 검증 결과
	 */
	public boolean verifySigned(byte[] p7Data) {
		// PKCS#7 형식 검사
		p7Data = getPKCS7Bytes(p7Data); // DER 형태로 가져옴.

		try {
			SignedData signedData = new SignedData();
			signedData.verify(p7Data);
			orgData = signedData.getMessage();
			signercount = signedData.getSignerCnt();
			// Both arrays are sized from the signer count, so zero signers gives empty arrays.
			// Entry i of signer and entry i of date belong to the same signer.
			signer = new X509Certificate[signercount];
			date = new Date[signercount];
			for (int i = 0; i < signercount; i++) {
				signer[i] = signedData.getSignerCert(i);
				date[i] = signedData.getSigningTime(i);
			}
			return true;
		} catch (GpkiApiException gpkiex) {
			errorMsg = gpkiex.toString();
			stackTraceMsg = Debug.logException(gpkiex);
			return false;
		} catch (Exception e) {
			errorMsg = e.toString();
			stackTraceMsg = Debug.logException(e);
			return false;
		}
	}
	
	/**
	 * <PRE>
	 * Pkcs7 EnvelopedData 서명문을 검증한다.
	 * </PRE>
	 * @param algorithm 대칭키 알고리즘(예: "SEED")
	 * @param p7Data 서명문
	 * @param encCertbyte 수신자의 암호용 인증서
	 * @param encPrivKey 수신자의 개인(암호)키
	 * @param passwd 수신자의 패스워드
	 * @return 검증 결과
	 */
	public boolean verifyEnveloped(String algorithm, byte[] p7Data,
	                               byte[] encCertbyte, byte[] encPrivKey, String passwd) {
		// PKCS#7 형식 검사
		p7Data = getPKCS7Bytes(p7Data); // DER 형태로 가져옴.
		try {
			X509Certificate encCert = new X509Certificate(encCertbyte);
			Pkcs5 pkcs5 = new Pkcs5();
			PrivateKey encPriKey = pkcs5.decrypt(encPrivKey, passwd);
			EnvelopedData envData = new EnvelopedData(algorithm);
			// orgData is set only when process() returns normally. signer, date and signercount
			// keep their earlier values.
			orgData = envData.process(p7Data, encCert, encPriKey);
			return true;
		} catch (GpkiApiException gpkiex) {
			errorMsg = gpkiex.toString();
			stackTraceMsg = Debug.logException(gpkiex);
			return false;
		} catch (Exception e) {
			errorMsg = e.toString();
			stackTraceMsg = Debug.logException(e);
			return false;
		}
	}

	/**
	 * <PRE>
	 * Pkcs7 SignedAndEnvelopedData 서명문을 검증한다.
	 * </PRE>
	 * @param algorithm 대칭키 알고리즘(예: "SEED")
	 * @param p7Data 서명문
	 * @param encCertbyte 수신자의 암호용 인증서
	 * @param encPrivKey 수신자의 개인(암호)키
	 * @param passwd 수신자의 패스워드
	 * @return 검증 결과
	 */
	public boolean verifySignedAndEnveloped(String algorithm, byte[] p7Data,
	                                        byte[] encCertbyte, byte[] encPrivKey, String passwd) {
		// PKCS#7 형식 검사
		p7Data = getPKCS7Bytes(p7Data); // DER 형태로 가져옴.
		try {

			// KM Cert
			X509Certificate kmCert = new X509Certificate(encCertbyte);

			// key
			Pkcs5 pkcs5 = new Pkcs5();
			PrivateKey kmKey = pkcs5.decrypt(encPrivKey, passwd);

			SignedAndEnvelopedData signedAndEnvData = new SignedAndEnvelopedData(
					algorithm);
			signedAndEnvData.setMyCert(kmCert, kmKey);
			// The input must be a ContentInfo SEQUENCE whose second component is the explicit
			// content. Only that inner part is re-encoded and handed to process(). Output from
			// genSignedAndEnvelopedData2, which lacks this wrapper, makes the cast or elementAt
			// throw, and false is returned.
			Sequence seq = (Sequence) Asn1.decode(p7Data);
			Explicit exp = (Explicit) seq.getComponents()
					.elementAt(1);
			orgData = signedAndEnvData.process(exp.encode());
			return true;
		} catch (GpkiApiException gpkiex) {
			errorMsg = gpkiex.toString();
			stackTraceMsg = Debug.logException(gpkiex);
			return false;
		} catch (Exception e) {
			errorMsg = e.toString();
			stackTraceMsg = Debug.logException(e);
			return false;
		}
	}

	/**
	 * <PRE>
	 * Pkcs7 WapEnvelopedData 서명문을 검증한다.(WPKI)
	 * </PRE>
	 * @param algorithm 대칭키 알고리즘(예: "SEED")
	 * @param p7Data 서명문
	 * @param encCertbyte 수신자의 암호용 인증서
	 * @param encPrivKey 수신자의 개인(암호)키
	 * @param passwd 수신자의 패스워드
	 * @return 검증 결과
	 */
	public boolean verifyWapEnveloped(String algorithm, byte[] p7Data,
	                                  byte[] encCertbyte, byte[] encPrivKey, String passwd) {
		// PKCS#7 형식 검사
		p7Data = getPKCS7Bytes(p7Data); // DER 형태로 가져옴.
		try {
			// KM Cert
			X509Certificate kmCert = new X509Certificate(encCertbyte);

			// KM Key
			Pkcs5 pkcs5 = new Pkcs5();
			PrivateKey kmKey = pkcs5.decrypt(encPrivKey, passwd);

			WapEnvelopedData wapEnvData = new WapEnvelopedData(algorithm);
			wapEnvData.setMyCert(kmCert, kmKey);

			orgData = wapEnvData.process(p7Data);
			return true;
		} catch (GpkiApiException gpkiex) {
			errorMsg = gpkiex.toString();
			stackTraceMsg = Debug.logException(gpkiex);
			return false;
		} catch (Exception e) {
			errorMsg = e.toString();
			stackTraceMsg = Debug.logException(e);
			return false;
		}
	}

	/**
	 * <PRE>
	 * Pkcs7 SignedContent 서명문을 검증한다.
	 * - 서명자 인증서와 서명 시간은 getX509Certificate(), getSignTime() 으로 얻는다.
	 * </PRE>
	 * @param p7Data 서명문
	 * @return 검증 결과
	 */
	public boolean verifySignedContent(byte[] p7Data) {
		// PKCS#7 형식 검사
		p7Data = getPKCS7Bytes(p7Data); // DER 형태로 가져옴.

		try {
			SignedContent signedContent = new SignedContent();
			signedContent.verify(p7Data);
			orgData = signedContent.getMessage();
			// One signer entry is recorded, at index 0.
			signer = new X509Certificate[1];
			date = new Date[1];
			signer[0] = signedContent.getSignerCert();
			date[0] = signedContent.getSigningTime();
			return true;
		} catch (GpkiApiException gpkiex) {
			errorMsg = gpkiex.toString();
			stackTraceMsg = Debug.logException(gpkiex);
			return false;
		} catch (Exception e) {
			errorMsg = e.toString();
			stackTraceMsg = Debug.logException(e);
			return false;
		}
	}

	/**
	 * <PRE>
	 * Pkcs7 Message 타입을 반환한다.
	 * </PRE>
	 * @param p7Data 서명문
	 * @return 0:형식 오류/ 1:SignedData/ 2:EnvelopedData/ 3:SignedAndEnvelopedData/ -1:Unknown
	 */
	public int getPKCS7Type(byte[] p7Data) {
		int value = -1;
		byte[] p7byte = null;
		// When decoding fails this is null. The ContentInfo constructor then throws, and the
		// method reports 0.
		p7byte = getByteData(p7Data);
		ContentInfo cInfo = null;
		try {
			cInfo = new ContentInfo(p7byte);
		} catch (Exception e) {
			// 0 means the bytes could not be parsed. -1 means they parsed but the content type is
			// not one of the three below.
			value = 0;
			return value;
		}
		String contentType = cInfo.getContentType();
		if (contentType.equals("1.2.840.113549.1.7.2"))
			value = 1;
		else if (contentType.equals("1.2.840.113549.1.7.3")) {
			value = 2;
		} else if (contentType.equals("1.2.840.113549.1.7.4")) {
			value = 3;
		}
		return value;
	}

	/**
	 * <PRE>
	 * Pkcs7 Message 파일의 타입을 반환한다.
	 * </PRE>
	 * @param fileName 서명문 파일 경로
	 * @return 0:형식 오류/ 1:SignedData/ 2:EnvelopedData/ 3:SignedAndEnvelopedData/ -1:파일 읽기 오류 또는 Unknown
	 */
	public int getPKCS7TypeFile(String fileName) {
		int value = -1;
		byte[] encoded = null;
		try {
			encoded = FileUtil.readBytesFromFileName(fileName);
		} catch (FileNotFoundException fnfe) {
			errorMsg = "PKCS#7 서명을 검증할 파일을 찾을 수 없습니다.";
			stackTraceMsg = Debug.logException(fnfe);
			// -1 is also the result for an unknown content type. errorMsg is set only on a read
			// failure, and that is how the two cases can be told apart.
			return value;
		} catch (IOException ioe) {
			errorMsg = "PKCS#7 파일을 읽는 도중 에러가 발생했습니다.";
			stackTraceMsg = Debug.logException(ioe);
			return value;
		}
		return getPKCS7Type(encoded);
	}

	/**
	 * <PRE>
	 * Pkcs7 서명문을 DER로 변환한다.
	 * - verify 계열 함수 내부에서 호출된다.
	 * </PRE>
	 * @param p7Data 서명문(PEM 또는 DER)
	 * @return DER 서명문
	 */
	private byte[] getPKCS7Bytes(byte[] p7Data) {
		// null, or shorter than P7_HEADER: no PEM, so the verify methods fail on it as DER.
		byte[] header = new byte[P7_HEADER.length()];
		if (p7Data == null || p7Data.length < header.length) return p7Data;
		System.arraycopy(p7Data, 0, header, 0, header.length);
		boolean withHeader = true;
		if (!KicaUtil.equalsBinData(header, P7_HEADER.getBytes()))
			withHeader = false;
		if (withHeader) {
			byte[] encoded = null;
			InputStream inStream = null;
			Base64InputStream bis = null;
			try {
				inStream = new ByteArrayInputStream(p7Data);
				bis = new Base64InputStream(inStream, P7_HEADER, P7_FOOTER);
				// The buffer is sized from available(), and a single read is expected to fill it.
				encoded = new byte[bis.available()];
				bis.read(encoded);
				bis.close();
				inStream.close();
			} catch (Exception e) {
				// 디코딩 오류는 무시하고 그때까지의 결과를 반환한다.
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						bis = null;
					}
				}
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						inStream = null;
					}
				}
			}
			// If decoding failed before the buffer was allocated this is null. If it failed after,
			// the array may be only partly filled.
			return encoded;
		} else {
			return p7Data;
		}
	}

	/**
	 * <PRE>
	 * Pkcs7 서명검증 후 서명된 원문을 반환한다.(PKCS7) 
	 * </PRE>
	 * @return 원문 바이트
	 */
	public byte[] getOrgBytes() {
		return orgData;
	}

	/**
	 * <PRE>
	 * Pkcs7 서명검증 후 서명된 원문을 반환한다.(PKCS7) 
	 * </PRE>
	 * @return 원문 문자열
	 */
	public String getOrgData() {
		// Uses the platform default charset. Throws NullPointerException if no verify call has
		// succeeded yet.
		return new String(orgData, 0, orgData.length);
	}

	/**
	 * <PRE>
	 * Pkcs7 SignedData 서명 건수를 반환한다.
	 * </PRE>
	 * @return 서명자 수
	 */
	public int getSignerCnt() {
		return signercount;
	}

	/**
	 * <PRE>
	 * Pkcs7 SignedData 서명자의 인증서를 반환한다.
	 * </PRE>
	 * @return 서명자 인증서 목록
	 */
	public X509Certificate[] getX509Certificate() {
		return signer;
	}

	/**
	 * <PRE>
	 * Pkcs7 SignedData 서명 시간을 반환한다.
	 * </PRE>
	 * @return 서명 시간 목록
	 */
	public Date[] getSignTime() {
		return date;
	}

	/**
	 * <PRE>
	 * Pkcs7 Data를 byte배열 형태로 변환한다.
	 * </PRE>
	 * 
	 * @param p7Data 서명문(PEM 또는 DER)
	 * @return DER 서명문
	 */
	protected byte[] getByteData(byte[] p7Data) {
		byte[] p7byte = null;
		// PEM 헤더가 있으면 Base64 디코딩한다.
		byte[] header = new byte[P7_HEADER.length()];
		if (p7Data == null || p7Data.length < header.length) return p7Data;
		System.arraycopy(p7Data, 0, header, 0, header.length);
		boolean withHeader = true;
		if (!KicaUtil.equalsBinData(header, P7_HEADER.getBytes()))
			withHeader = false;
		try {
			if (withHeader) {
				InputStream inStream = new ByteArrayInputStream(p7Data);
				Base64InputStream bis = new Base64InputStream(inStream,
						P7_HEADER, P7_FOOTER);
				// These streams are not closed here. On failure p7byte stays null, and errorMsg
				// records the cause.
				byte[] encoded = new byte[bis.available()];
				bis.read(encoded);
				p7byte = encoded;
			} else {
				p7byte = p7Data;
			}
		} catch (Exception e) {
			errorMsg = e.toString();
			stackTraceMsg = Debug.logException(e);
		}
		return p7byte;
	}

	/**
	 * <PRE>
	 * Pkcs7 서명 생성/검증 오류 메시지 정보를 리턴한다.(PKCS7 Util.)
	 * </PRE>
	 * @param langMode 언어 모드
	 * @return 오류 메시지
	 */
	public String getErrorMsg(String langMode) {
		CommonLog commonLog = new CommonLog();
		return commonLog.convertLogLang(errorMsg,langMode);
	}

	/**
	 * <PRE>
	 * Pkcs7 서명 생성/검증 오류 메시지 정보를 리턴한다.(PKCS7 Util.)
	 * </PRE>
	 * @return 오류 메시지
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * <PRE>
	 * Pkcs7 서명 생성/검증 오류의 스택 트레이스를 리턴한다.(Debug.)
	 * </PRE>
	 * @return 스택 트레이스 메시지
	 */
	public String getStackTraceMsg() {
		return stackTraceMsg;
	}
}
