package com.sg.elrolix.km.api;

import com.sg.common.logging.Logger;
import com.sg.elrolix.km.logging.KMLoggerFactory;

/**
 * Thin singleton that delegates every lookup to CertStore unchanged.
 */
public class KMKeyFactory implements KMConstants {

	/**
	 * One of these two values is passed as encryptMode to choose which certificate or key is used.
	 */
	public final static int SIGN_CERT = 0;
	public final static int KM_CERT = 1;

	public static Logger log = KMLoggerFactory.getInstance().getLogger(KMKeyFactory.class);

	private static KMKeyFactory instance = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized KMKeyFactory getInstance() {
        if(instance == null) {
            instance = new KMKeyFactory();
        }
        return instance;
    }

	CertStore store = CertStore.getInstance();

	private KMKeyFactory() {}

	/**
	 * alias 에 해당하는 개인키를 가져온다.
	 *
	 *@param alias 인증서 별칭
	 * @param encryptMode 가져오려는 인증서 모드(SIGN_CERT, KM_CERT)
	 *@return KMPrivateKey 반환.
	 */
	public KMPrivateKey getPrivateKey(String alias, int encryptMode) {
		return store.getPrivateKey(alias, encryptMode);
	}

	/**
	 * config 에 설정된 인증서 정보를 이용하여 개인키를 가져온다.
	 *
	 * @param encryptMode 인증서 모드(SIGN_CERT, KM_CERT)
	 * @return KMPrivateKey 반환
	 */
	public KMPrivateKey getPrivateKey(int encryptMode) {
		return store.getPrivateKey(encryptMode);
	}

	/** 
     * 인증서의 DER 정보를 반환한다.
     *
     */
	public byte[] getCertificate(String alias, int encryptMode) {
		return store.getCertificate(alias, encryptMode);
	}

	/**
     * 인증서의 DER 정보를 반환한다.
     *
     */
	public byte[] getCertificate(int encryptMode) {
		return store.getCertificate(encryptMode);
	}
}
