package zenvetia.crypto.util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.SignedData;
import zenvetia.io.Base64InputStream;

/**
 * DWPKCS7Util 에 메시지 종류 판별, 원문을 담은 서명 메시지의 검증과 서명 메시지 생성을 더한 클래스.
 */
public class PKCS7Util extends DWPKCS7Util {

	/** PEM 이면 본문을, 아니면 그대로 돌려준다. */
	private static byte[] der(byte[] p7) throws Exception {
		if (new String(p7, 0, Math.min(p7.length, 64), "ISO-8859-1").contains(P7_HEADER))
			return new Base64InputStream(new ByteArrayInputStream(p7), P7_HEADER, P7_FOOTER).readAllBytes();
		return p7;
	}

	/** 1: SignedData, 2: EnvelopedData, 3: SignedAndEnvelopedData, -1: 다른 종류, 0: 읽을 수 없음 (PEM, DER). */
	public int getPKCS7Type(byte[] p7) {
		try {
			String type = new ContentInfo(der(p7)).getContentType();
			if (type.equals("1.2.840.113549.1.7.2"))
				return 1;
			if (type.equals("1.2.840.113549.1.7.3"))
				return 2;
			if (type.equals("1.2.840.113549.1.7.4"))
				return 3;
			return -1;
		} catch (Exception e) {
			return 0;
		}
	}

	/** 원문을 담은 메시지를 검증(복호화)한다. SignedData 는 안에 든 원문으로 서명을 검증한다. */
	public boolean verify(byte[] p7, byte[] encPrivKey, String passwd) {
		byte[] content = null;
		try {
			ContentInfo info = new ContentInfo(der(p7));
			if (getPKCS7Type(p7) == 1)
				content = new SignedData(info.getContent().encode()).getContent();
		} catch (Exception e) {
			errorMsg = "정상적인 PKCS#7 메시지가 아닙니다.";
			errorCode = "Error_00111";
			stackTraceMsg = Debug.logException(e);
			return false;
		}
		return verify(p7, content, encPrivKey, passwd);
	}

	/** 암호화된 개인키로 원문에 서명하여 원문을 담은 SignedData 를 PEM 으로 돌려준다. */
	public String genSignedData(byte[] encPrivKey, String passwd, byte[] certBytes, byte[] data) throws Exception {
		try {
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(certBytes));
			SignedData signed = new SignedData(data, cert, CipherUtil.decryptPrivateKey(encPrivKey, passwd));
			byte[] der = new ContentInfo("1.2.840.113549.1.7.2", signed).encode();
			return P7_HEADER + "\n" + Base64.getMimeEncoder().encodeToString(der) + "\n" + P7_FOOTER + "\n";
		} catch (Exception e) {
			errorMsg = "서명 메시지 생성에 실패했습니다. " + e;
			stackTraceMsg = Debug.logException(e);
			throw e;
		}
	}
}
