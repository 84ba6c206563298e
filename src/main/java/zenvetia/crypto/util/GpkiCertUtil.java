package zenvetia.crypto.util;

import com.briberex.gpkiapi.cert.CertPathValidator;
import com.briberex.gpkiapi.cert.X509Certificate;
import com.briberex.gpkiapi.crypto.PrivateKey;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi.ivs.IdentifyUser;
import com.briberex.gpkiapi.ivs.VerifyCert;
import com.briberex.gpkiapi.pkcs.Pkcs5;
import com.briberex.gpkiapi.storage.Disk;
import com.briberex.gpkiapi_jni;

import java.math.BigInteger;
import java.util.Date;

/**
 * gpki cert util
 * 
 */
public class GpkiCertUtil {

	protected X509Certificate myCert = null;

	protected X509Certificate x509Cert = null;

	VerifyCert verifyCert = null;

	IdentifyUser identifyuser = null;

	String confpath = null;

	protected com.briberex.gpkiapi.crypto.PublicKey pubKey = null;

	PrivateKey prikey = null;

	protected String errorMsg;

	protected String stackTraceMsg;

	protected Debug debug;

	/*
	 * 파일 경로의 인증서를 읽는다.
	 */
	public GpkiCertUtil(String certpath) throws GpkiApiException, Exception {

		this.x509Cert = Disk.readCert(certpath);
		// The public key is taken once here; getPublicKey, getKeyAlg, getKeyLen and getPubkey all
		// read this stored value.
		this.pubKey = x509Cert.getSubjectPublicKeyInfo();
		debug = new Debug();
	}

	public GpkiCertUtil(byte[] certbyte) throws GpkiApiException, Exception {

		this.x509Cert = new X509Certificate(certbyte);
		this.pubKey = x509Cert.getSubjectPublicKeyInfo();
		debug = new Debug();
	}

	public GpkiCertUtil(String certpath, String mycertpath, String confpath)
			throws GpkiApiException, Exception {
		// Only the two constructors that take confpath set it and myCert; the other constructors
		// leave both null, and isValid, isValidCRL and identify pass those fields on as they are.
		this.confpath = confpath;
		this.myCert = Disk.readCert(mycertpath);
		this.x509Cert = Disk.readCert(certpath);
		this.pubKey = x509Cert.getSubjectPublicKeyInfo();
		debug = new Debug();
	}

	public GpkiCertUtil(byte[] certbyte, byte[] mycertbyte, String confpath)
			throws GpkiApiException, Exception {
		this.confpath = confpath;
		this.myCert = new X509Certificate(mycertbyte);
		this.x509Cert = new X509Certificate(certbyte);
		this.pubKey = x509Cert.getSubjectPublicKeyInfo();
		debug = new Debug();
	}

	 
	/**
	 * <pre>
	 * ldap에서 저장된 dn에 해당하는 인증서 정보를 가져온다. (API 초기화 경로는 ".")
	 * <b>사용예제 </b> GpkiCertUtil cu = new GpkiCertUtil(dn, ldapURL, port, type)
	 * @param dn(필수)         dn 값
	 * @param ldapURL(필수)    ldap server 주소
	 * @param port(필수)       ldap server port 
	 * @param type             1 이면 암호용 인증서, 그 외는 서명용 인증서
	 * @throws Exception
	 * </pre>
	 */
	public GpkiCertUtil(String dn, String ldapURL, int port, int type)
			throws GpkiApiException, Exception {
		// This delegates with "." as the API initialisation path.
		this(dn, ldapURL, port, type, ".");

	}

	
	/**
	 * <pre>
	 * ldap에서 저장된 dn에 해당하는 인증서 정보를 가져온다. 
	 * <b>사용예제 </b> GpkiCertUtil cu = new GpkiCertUtil(dn, ldapURL, port,
	 * 																									type, path);
	 * @param dn(필수)         dn 값
	 * @param ldapURL(필수)    ldap server 주소
	 * @param port(필수)       ldap server port 
	 * @param type             1 이면 암호용 인증서, 그 외는 서명용 인증서
	 * @param path             API 초기화 경로 
	 * @throws Exception
	 * </pre>
	 */
	public GpkiCertUtil(String dn, String ldapURL, int port, int type, String path)
			throws GpkiApiException, Exception {

		gpkiapi_jni gj = new gpkiapi_jni();
		int iResult = gj.API_Init(path);

		String url = "ldap://" + ldapURL + ":" + port + "/" + dn;

		// type 1 이면 암호용 인증서로
		if (type == 1)
			iResult = gj.LDAP_GetDataByURL(gpkiapi_jni.LDAP_DATA_KM_CERT, url);
		else
			iResult = gj.LDAP_GetDataByURL(gpkiapi_jni.LDAP_DATA_SIGN_CERT,
					url);
		String errCode = "";
		// Only a zero result counts as success; any other value throws with the library's detail
		// string, so an object built here always holds a certificate and public key.
		if (iResult == 0) {
			x509Cert = new X509Certificate(gj.baReturnArray);
			pubKey = x509Cert.getSubjectPublicKeyInfo();
			debug = new Debug();

		} else {
			errCode = gj.sDetailErrorString;
			System.out.println("에러코드: " + errCode);
			throw new GpkiApiException(errCode);
		}
	}

	
	/** DER형식을 PEM형식으로 변환한다.  <pre>
	 * @return String pem cert
	 * </pre>
	 */
	public String derToPem() throws GpkiApiException {
		return x509Cert.getPemCert();
	}

	
	/** 인증서를 DER 바이트 형식으로 반환한다. <pre>
	 * @return byte[] der cert
	 * </pre>
	 */
	public byte[] pemToDer() throws GpkiApiException {
		return x509Cert.getCert();
	}

	
	/** 일련번호를 반환한다. <pre>
	 * @return String serial
	 * </pre>
	 */
	public String getSerialNumber() throws GpkiApiException {

		// The serial number is returned as a decimal string; getSerialNumberHex gives the byte
		// form.
		return x509Cert.getSerialNumber().toString();
	}

	
	/**
	 * 일련번호를 BigInteger로 반환한다. <pre>
	 * @return BigInteger serial
	 * </pre>
	 */
	public BigInteger getSerialNumberBigInteger() throws GpkiApiException {

		return x509Cert.getSerialNumber();
	}

	
	/**
	 * 일련번호를 Hex값으로 반환한다. <pre>
	 * @return String serial hex
	 * </pre>
	 */
	public String getSerialNumberHex() throws GpkiApiException {

		// toByteArray gives the two's-complement form, so a serial with its top bit set gains a
		// leading zero byte; for example, 128 becomes the bytes 0x00 0x80.
		return KicaUtil.toHexString(x509Cert.getSerialNumber().toByteArray());
	}

	
	/**
	 * <pre>
	 * 인증서 유효 시작일자를 반환한다. 
	 * @return String notBefore
	 * </pre>
	 */

	public String getNotBefore() throws GpkiApiException {

		return TimeUtil.getTime(x509Cert.getNotBefore());

	}

	
	/**
	 * <pre>
	 * 인증서 유효 만료일자를 반환한다. 
	 * @return String notAfter
	 * </pre>
	 */
	public String getNotAfter() throws GpkiApiException {

		return TimeUtil.getTime(x509Cert.getNotAfter());
	}

	/** 발급자 DN을 반환한다. <pre>
	 * @return String issuerdn
	 * </pre>
	 */
	public String getIssuerDN() throws GpkiApiException {

		return x509Cert.getIssuerDN();
	}


	/** 대상자 DN을 반환한다. <pre>
	 * @return String subjectdn
	 * </pre>
	 */
	public String getSubjectDN() throws GpkiApiException {

		return x509Cert.getSubjectDN();
	}

	
	/**
	 * <pre>
	 * Cert 내의 공개키를 반환한다. 
	 * @return PublicKey pubKey
	 * </pre>
	 */
	public com.briberex.gpkiapi.crypto.PublicKey getPublicKey() {
		return pubKey;
	}

	
	/**
	 * <pre>
	 * Cert 내의 공개키 알고리즘을 반환한다.
	 * @return String keyAlg
	 * </pre>
	 */
	public String getKeyAlg() {
		return pubKey.getKeyAlg();
	}

	
	/**
	 * <pre>
	 * Cert 내 공개키 길이를 반환한다.
	 * @return String keyLen
	 * </pre>
	 */
	public String getKeyLen() {
		return pubKey.getKeyLen();
	}

	
	/**
	 * <pre>
	 * Cert 내의 공개키를 byte형식으로 반환한다. 
	 * @return byte[] pubKey
	 * </pre>
	 */
	public byte[] getPubkey() {
		return pubKey.getKey();
	}

	
	/**
	 * <pre>
	 * Cert 내 기본제약을 반환한다. 
	 * @return String basicConstraints
	 * </pre>
	 */
	public String getBasicConstsraints() throws GpkiApiException {
		return this.x509Cert.getBasicConstsraints();
	}

	
	/**
	 * <pre>
	 * Cert 내 인증서 정책을 반환한다. 
	 * @return String certPolicy
	 * </pre>
	 */
	public String getCertPolicy() throws GpkiApiException {
		return this.x509Cert.getCertPolicy();
	}

	
	/**
	 * <pre>
	 * Cert 내 키사용 용도를 반환한다. 
	 * @return String keyUsage
	 * </pre>
	 */
	public String getKeyUsage() throws GpkiApiException {
		return this.x509Cert.getKeyUsage();
	}

	
	/**
	 * <pre>
	 * 인증서 소유자의 VID존재 여부를 확인한다. 
	 *
	 * @param idn: 본인식별번호
	 * @param keybyte: 암호화된 개인키
	 * @param passwd: 개인키 비밀번호
	 * @return boolean
	 * </pre>
	 */
	public boolean verifyVID(String idn, byte[] keybyte, String passwd) throws GpkiApiException, Exception {

		Pkcs5 obj_pkcs5 = new Pkcs5();
		// The key is decrypted outside the try, so a wrong password or bad key bytes throw to the
		// caller instead of returning false.
		PrivateKey obj_prikey = obj_pkcs5.decrypt(keybyte, passwd);
		try {
			byte[] random = null;
			random = obj_prikey.getRandomForVID();
			x509Cert.verifyVID(idn, random);
			return true;
		} catch (GpkiApiException gpkiex) {
			this.errorMsg = gpkiex.toString();
			this.stackTraceMsg = debug.logException(gpkiex);
			return false;
		} catch (Exception e) {
			this.errorMsg = e.toString();
			this.stackTraceMsg = debug.logException(e);
			return false;
		}
	}
	

	
	/**
	 * <pre>
	 * 인증서 유효성을 확인한다. 
	 *         OCSP검증이 없다.
	 * @return boolean
	 * </pre>
	 */
	public boolean isValid() {
		// A failure stores its message, but a success leaves errorMsg and stackTraceMsg unchanged,
		// so they may still hold the text from an earlier failed call.
		try {
			// A new VerifyCert is built on every call from confpath, and the field keeps only the
			// latest one.
			verifyCert = new VerifyCert(this.confpath);
			verifyCert.setMyCert(myCert);
			verifyCert.verify(this.x509Cert);
			return true;
		} catch (GpkiApiException gpkiex) {
			this.errorMsg = gpkiex.toString();
			this.stackTraceMsg = debug.logException(gpkiex);
			return false;
		} catch (Exception e) {
			this.errorMsg = e.toString();
			this.stackTraceMsg = debug.logException(e);
			return false;
		}
	}

	
	/**
	 * <pre>
	 * 인증서 유효성을 확인한다. 
	 *         CRL 검증이 있다.
	 * @return boolean
	 * </pre>
	 */
	public boolean isValidCRL() {
		// The result stays false unless validate returns without throwing; any exception leaves it
		// false and records the message.
		boolean isValid = false;
		try {
			CertPathValidator certPathValidator = new CertPathValidator(
					this.confpath);
			// 신뢰할만한 인증서 추가 (루트 또는 상위 인증서)
			certPathValidator.addTrustedRootCert(this.myCert);

			// The validation time is read on each call, so the same certificate can pass now and
			// fail after it expires.
			long lTime = System.currentTimeMillis(); // 검증 기준 시간: 시스템 현재 시간
			Date curTime = new Date(lTime);
			certPathValidator.setValidationTime(curTime);
			// Critical 확장 영역 정책 입력
			certPathValidator
					.setUserPolicySet("1.2.410.200004.5.2.1.2;1.2.410.200004.5.1.1.5;1.2.410.200005.1.1.4;1.2.410.200012.5.4.1.31;1.2.410.200004.5.4.1.4;1.2.410.100001.2.2.1;1.2.410.200004.5.3.1.4");
			// 검증할 정책 선택 (path_validation_utils의 정책 참고)
			// 7 := 상호연동 정책
			// 8 := 전자서명법 정책
			// 0 := 전체 정책 선택
			certPathValidator.setVerifyRange(CertPathValidator.CERT_VERIFY_STRICTLY);
			// 2(OCSP_CERT) := OCSP 3(CRL) := CRL
			certPathValidator.setRevokationCheck(3);
			// cert 는 대상자 인증서
			certPathValidator.validate(CertPathValidator.CERT_SIGN, x509Cert);
			isValid = true;
		} catch (Exception e) {
			this.errorMsg = e.toString();
			this.stackTraceMsg = debug.logException(e);

		}

		return isValid;
	}

	
	/**
	 * <pre>
	 * 인증서 소유자의 본인확인을 수행한다. 
	 * 	VID 난수를 이용하지 않는다.
	 *
	 * @param knownNumber: 본인식별번호
	 * @return boolean
	 * </pre>
	 */

	public boolean identify(String knownNumber) {

		try {
			// A null random asks for identification without the VID random, which the two-argument
			// overload supplies.
			byte[] random = null;

			// A new IdentifyUser is built on every call from confpath, and the field keeps only
			// the latest one.
			this.identifyuser = new IdentifyUser(this.confpath);
			this.identifyuser.setMyCert(this.myCert);
			this.identifyuser.identify(knownNumber, random, this.x509Cert);

			return true;
		} catch (GpkiApiException gpkiex) {
			this.errorMsg = gpkiex.toString();
			this.stackTraceMsg = debug.logException(gpkiex);
			return false;
		} catch (Exception e) {
			this.errorMsg = e.toString();
			this.stackTraceMsg = debug.logException(e);
			return false;
		}
	}

	
	/**
	 * <pre>
	 * 인증서 소유자의 본인확인을 수행한다. 
	 *
	 * @param knownNumber: 본인식별번호
	 * @param random  : VID의 RandomNum
	 * @return boolean
	 * </pre>
	 */
	public boolean identify(String knownNumber, byte[] random) {

		try {

			this.identifyuser = new IdentifyUser(this.confpath);
			this.identifyuser.setMyCert(this.myCert);
			this.identifyuser.identify(knownNumber, random, this.x509Cert);

			return true;
		} catch (GpkiApiException gpkiex) {
			this.errorMsg = gpkiex.toString();
			this.stackTraceMsg = debug.logException(gpkiex);
			return false;
		} catch (Exception e) {
			this.errorMsg = e.toString();
			this.stackTraceMsg = debug.logException(e);
			return false;
		}
	}

	
	/**
	 * <pre>
	 * 오류메세지를 지정한 언어로 변환하여 반환한다.
	 * 
	 * @return String
	 * </pre>
	 */
	public String getErrorMsg(String langMode) {
		CommonLog commonLog = new CommonLog();
		// This overwrites errorMsg with the converted text, so a later getErrorMsg() returns the
		// converted form, and calling this twice converts the message again.
		return commonLog.convertLogLang(this.errorMsg, langMode);
	}

	
	/**
	 * <pre>
	 * 오류메세지를 반환한다.
	 * 
	 * @return String
	 * </pre>
	 */
	public String getErrorMsg() {
		return this.errorMsg;
	}

	
	/**
	 * <pre>
	 * stacktrace를 반환한다.
	 * 
	 * @return String
	 * </pre>
	 */
	public String getStackTraceMsg() {
		return this.stackTraceMsg;
	}

}
