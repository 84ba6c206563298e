package zenvetia.crypto.util;

import com.briberex.gpkiapi.cert.X509Certificate;
import com.briberex.gpkiapi.crypto.Cipher;
import com.briberex.gpkiapi.crypto.KeyGenerator;
import com.briberex.gpkiapi.crypto.PrivateKey;
import com.briberex.gpkiapi.crypto.PublicKey;
import com.briberex.gpkiapi.crypto.SecretKey;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi.pkcs.Pkcs5;

import java.util.StringTokenizer;

/**
 * <p>Title: GPKI API를 이용한 암복호화 기능</p>
 * 대칭키(SEED 등) 및 RSA 알고리즘을 지원합니다.
 */
public class GpkiCryptoUtil {

    protected Cipher cipher;
    protected KeyGenerator keyGen;
    SecretKey seedKey = null;

    byte[] key = null;
    byte[] iv = null;

    protected String algorithm = null;
    protected String errorMsg;
    protected String stackTraceMsg;
    protected Debug debug;

    public GpkiCryptoUtil() {
        init("SEED", "SEED/CBC");
    }

    public GpkiCryptoUtil( String algorithm) {
    	StringTokenizer st = new StringTokenizer(algorithm,"/");
    	String alg = st.nextToken();
    	init(alg,algorithm);
    }

    public GpkiCryptoUtil(byte[] structure) throws Exception {

    	String algorithm = "";

        if(structure.length < 20) {
            algorithm = new String( structure);
        	StringTokenizer st = new StringTokenizer(algorithm,"/");
        	String alg = st.nextToken();
        	init(alg,algorithm);
        } else {
        	StructureKeyUtil structureKeyUtil = new StructureKeyUtil();
        	algorithm = structureKeyUtil.algorithmCode2AlgorithmName(structure);
        	algorithm = algorithm.substring(0,algorithm.lastIndexOf("/PKCS5"));
        	iv = structureKeyUtil.getIv(structure);
        	key = structureKeyUtil.getSymetricKey(structure);
        	StringTokenizer st = new StringTokenizer(algorithm,"/");
        	String alg = st.nextToken();
        	init(alg,algorithm);
        }
    }

    /**
     * 이 메소드는 생성자를 통해 호출됩니다<BR>
     * 객체를 생성할 때, 암호알고리즘과 운영모드를 구성합니다<BR>
     *
     * @param alg  암호알고리즘
     * @param mode 운영모드
     */
    private void init(String alg, String mode) {

        debug = new Debug();

        algorithm = alg;

        try {
            if (alg.equalsIgnoreCase("RSA")) {
                cipher = Cipher.getInstance(alg);
            } else {
                keyGen = KeyGenerator.getInstance(alg);
                seedKey = keyGen.generateKey();
                cipher = Cipher.getInstance(mode);
            }
        }
        catch (GpkiApiException gpkiex) {
            errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);
        }
        catch (Exception e) {
            errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
        }


    }

    /////////////////////////////////////
    ////// Ecryption method sysmmetric//////

    /**
     * 암호 연산 단계 초기화<BR>
     * 대칭키 알고리즘에서 쓰는 메소드입니다.<BR>
     * EncryptInit시 암호의 키값을 셋팅합니다.<BR>
     * Key, Iv의 값이 정해지지 않았을 때 쓰는 함수입니다.<BR>
     * 객체에 저장된 Key와 Iv 값으로 셋팅됩니다.<BR>
     *
     */

    public void encryptInit() {
        encryptInit(key,iv);
    }

    /**
     * 암호 연산 단계 초기화<BR>
     * 대칭키 알고리즘에서 쓰는 메소드입니다.<BR>
     * EncryptInit시 암호의 키값을 셋팅합니다.<BR>
     * Iv의 값이 정해지지 않았을 때 쓰는 함수입니다.<BR>
     * Iv의값은 Defalut Iv값으로 셋팅됩니다.<BR>
     *
     * @param key 대칭키
     */

    public void encryptInit(byte[] key) {

        encryptInit(key,"0123456789012345".getBytes());
    }

    /**
     * 암호 연산 단계 초기화<BR>
     * 대칭키 알고리즘에서 쓰는 메소드입니다.<BR>
     * EncryptInit시 암호의 키값을 셋팅합니다.<BR>
     *
     * @param key 대칭키
     * @param iv  초기화 벡터값
     */

    public void encryptInit(byte[] key, byte[] iv) {

        try {
            seedKey.setKeyAndIv(key, iv);
            this.key = seedKey.getKey();
            this.iv = seedKey.getIv();
            cipher.init(1, seedKey);
        }
        catch (GpkiApiException gpkiex) {
            errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);
        }
        catch (Exception e) {
            errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
        }
    }

    /**
     * 데이터 암호 연산 메소드<BR>
     * 이 메소드의 호출전에 반드시 초기화가 필요합니다.<BR>
     *
     * @param data 암호화할 데이터
     * @return byte[] 암호된 데이터
     *
     */
    public byte[] encryptUpdate(byte[] data) {
        byte[] cipherText = null;

        try {
            cipherText = cipher.doFinal(data);
            return cipherText;
        }
        catch (GpkiApiException gpkiex) {
            errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);
            return null;
        }
        catch (Exception e) {
            errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
            return null;
        }
    }

    /**
     * 마지막 연산으로 부터 나온 결과물 최종 정리<BR>
     * RSA는 없는 메소드입니다<BR>
     */
    public void encryptFinal() {

        doFinal();

    }

    /////////////////////////////////////
    ////// Ecryption method asysmmetric//////

    /**
     * 비대칭키 알고리즘 초기화 메소드입니다.
     *
     * @param cert 수신자의 X.509 인증서
     */
    public void encryptRSAInit(X509Certificate cert) {

        if (!algorithm.equalsIgnoreCase("RSA")) {
            Exception e = new Exception("RSA \uc54c\uace0\ub9ac\uc998 \uba54\uc18c\ub4dc \ucd08\uae30\ud654\uc5d0\ub9cc \uc4f0\uc774\ub294 \uba54\uc18c\ub4dc\uc785\ub2c8\ub2e4.");
            errorMsg = e.getMessage();
            stackTraceMsg = Debug.logException(e);
            return;
        }

        PublicKey pubKey = null;

        try {
            pubKey = cert.getSubjectPublicKeyInfo();
            cipher.init(1, pubKey);
        }
        catch (GpkiApiException gpkiex) {
            errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);
        }
        catch (Exception e) {
            errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
        }
    }

    /**
     * 비대칭키 알고리즘 초기화 메소드입니다.
     *
     * @param certbyte 수신자의 X.509 인증서
     */
    public void encryptRSAInit(byte[] certbyte) {

        if (!algorithm.equalsIgnoreCase("RSA")) {
            Exception e = new Exception("RSA \uc54c\uace0\ub9ac\uc998 \uba54\uc18c\ub4dc \ucd08\uae30\ud654\uc5d0\ub9cc \uc4f0\uc774\ub294 \uba54\uc18c\ub4dc\uc785\ub2c8\ub2e4.");
            errorMsg = e.getMessage();
            stackTraceMsg = Debug.logException(e);
            return;
        }

        PublicKey pubKey = null;

        try {
            X509Certificate cert = new X509Certificate(certbyte);
            pubKey = cert.getSubjectPublicKeyInfo();
            cipher.init(1, pubKey);
        }
        catch (GpkiApiException gpkiex) {
            errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);
        }
        catch (Exception e) {
            errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
        }
    }

    ///////////////////////////////////
    //////Decryption method sysmmetric////////

    /**
     * 암호 연산 단계 초기화<BR>
     * 대칭키 알고리즘에서 쓰는 메소드입니다.<BR>
     * DecryptInit시 암호의 키값을 셋팅합니다.<BR>
     * Key, Iv의 값이 정해지지 않았을 때 쓰는 함수입니다.<BR>
     * 객체에 저장된 Key와 Iv 값으로 셋팅됩니다.<BR>
     *
     */
    public void decryptInit() {
        decryptInit(key,iv);
    }

    /**
     * 암호 연산 단계 초기화<BR>
     * 대칭키 알고리즘에서 쓰는 메소드입니다.<BR>
     * DecryptInit시 암호의 키값을 셋팅합니다. <BR>
     * Iv의 값이 정해지지 않았을 때 쓰는 함수입니다.<BR>
     * Iv의값은 Defalut Iv값으로 셋팅됩니다.<BR>
     *
     * @param key 대칭키
     */
    public void decryptInit(byte[] key) {

        decryptInit(key,"0123456789012345".getBytes());
    }

    /**
     * 암호 연산 단계 초기화<BR>
     * 대칭키 알고리즘에서 쓰는 메소드입니다.<BR>
     * DecryptInit시 암호의 키값을 셋팅합니다.<BR>
     *
     * @param key 대칭키
     * @param iv  초기화 벡터값
     */
    public void decryptInit(byte[] key, byte[] iv) {

        try {
            seedKey.setKeyAndIv(key, iv);
            this.key = seedKey.getKey();
            this.iv = seedKey.getIv();
            cipher.init(2, seedKey);
        }
        catch (GpkiApiException gpkiex) {
            errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);
        }
        catch (Exception e) {
            errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
        }
    }

    /////////////////////////////
    //////Decryption method asysmmetric////////

    /**
     * 복호화를 위한 초기화 메소드입니다.
     *
     * @param encKeyBytes byte 암호화된 개인키
     * @param passwd      string 개인키 암호
     */
    public void decryptRSAInit(byte[] encKeyBytes, String passwd) {

        try {
            Pkcs5 pkcs5 = new Pkcs5();
            PrivateKey priKey = pkcs5.decrypt(encKeyBytes, passwd);
            cipher.init(2, priKey);
        }
        catch (GpkiApiException gpkiex) {
            errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);
        }
        catch (Exception e) {
            errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
        }
    }

    /**
     * @param encData 복호화할 데이터
     * @return byte[] 복호화된 데이터
     */
    public byte[] decryptUpdate(byte[] encData) {
        byte[] plainText = null;
        try {
            plainText = cipher.doFinal(encData);
            return plainText;
        }
        catch (GpkiApiException gpkiex) {
            errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);
            return null;
        }
        catch (Exception e) {
            errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
            return null;
        }
    }

    /**
     * 마지막 연산으로 부터 나온 결과물 최종 정리<BR>
     * RSA는 없는 메소드입니다<BR>
     */
    public void decryptFinal() {

        doFinal();

    }

    private void doFinal() {
        key = null;
        iv = null;
    }

    /**
     * 에러메세지를 전달하는 getter입니다.<BR>
     *
     * @param langMode 언어를 선택한다.("", "en");공백이면 한국어, en이면 English
     * @return String 발생한 에러메세지
     */
    public String getErrorMsg(String langMode) {
        CommonLog commonLog = new CommonLog();
        return commonLog.convertLogLang(errorMsg, langMode);
    }

    /**
     * 에러메세지를 전달하는 getter입니다.<BR>
     *
     * @return String 발생한 에러메세지
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * 에러 스택을  전달하는 getter입니다.<BR>
     *
     * @return String 발생한 에러 스택
     */
    public String getStackTraceMsg() {
        return stackTraceMsg;
    }
}
