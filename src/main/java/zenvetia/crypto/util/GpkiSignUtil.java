package zenvetia.crypto.util;

import zenvetia.core.crypto.util.Base64Util;
import com.briberex.gpkiapi.cert.X509Certificate;
import com.briberex.gpkiapi.crypto.PrivateKey;
import com.briberex.gpkiapi.crypto.PublicKey;
import com.briberex.gpkiapi.crypto.Signature;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi.pkcs.Pkcs5;
import com.briberex.gpkiapi.storage.Disk;

/**
 * GPKI 전자서명 기능 지원 유틸리티.
 *
 */
public class GpkiSignUtil {
    
    /**
     * 전사서명 알고리즘
     */
    protected String algorithm;
    
    /**
     *  알고리즘1
     */
    protected String alg_1;
    
    /**
     *  알고리즘2
     */
    protected String alg_2;  
    
   /**
    *  서명 검증 성공 여부  
    */
    protected boolean isverify     = false;
    
    /**
     * base64 encoding 여부
     */
    protected boolean b64Encode    = false;
    
    protected Signature sign     = null;
    protected byte[] signaturevalue    = null;
  
    protected String errorMsg;
    protected String stackTraceMsg;
    protected Debug           debug     = new Debug();

    /**
     * 기본생성자
     */
    public GpkiSignUtil() {
        this("SHA1WithRSA");
    }

    /**
     * base64 인코딩과 입력받은 인자를 이용해 기능을 초기화한다.
     * @param b64Encode base64 인코딩 여부
     */
    public GpkiSignUtil(boolean b64Encode) {
        this("SHA1WithRSA", b64Encode);
    }
    
    /**
     * 전자서명 알고리즘을 이용해 기능을 초기화한다.
     * @param algorithm 전자서명 알고리즘
     */
    public GpkiSignUtil(String algorithm) {
        this.algorithm = algorithm;
        if( algorithm.indexOf("With") > -1 ){
            alg_1 = algorithm.substring(0, algorithm.indexOf("With"));
            alg_2 = algorithm.substring(algorithm.indexOf("With") + 4);
        }else{
            System.out.println(algorithm + " 은 지원하지 않는 알고리즘입니다.");
        }        
        
        sign = new Signature(); 
    }

    /**
     * 전자서명 알고리즘, base64 인코딩 을 이용해 기능을 초기화한다.
     * @param algorithm 전자서명 알고리즘
     * @param b64Encode base64 인코딩 여부
     */
    public GpkiSignUtil(String algorithm,boolean b64Encode) {
    	this.algorithm = algorithm;
        if( algorithm.indexOf("With") > -1 ){
            alg_1 = algorithm.substring(0, algorithm.indexOf("With"));
            alg_2 = algorithm.substring(algorithm.indexOf("With") + 4);
        }else{
            System.out.println(algorithm + " 은 지원하지 않는 알고리즘입니다.");
        }
    	
        this.b64Encode = b64Encode;
        sign = new Signature(); 
    }
    
    /**
     * 서명자 인증서와 개인키를 이용해 전자서명 작업을 초기화한다.<br>
     * 
     * @param sigcertBytes 서명용 인증서
     * @param sigKeyBytes  서명용 개인키 
     * @param passwd 개인키 비밀번호 
     */
    public void signInit(byte[] sigcertBytes, byte[] sigKeyBytes, String passwd) {
        try {
            X509Certificate cert   = new X509Certificate(sigcertBytes);
            PublicKey       pubKey = cert.getSubjectPublicKeyInfo();
            Pkcs5 pkcs5 = new Pkcs5();
            PrivateKey priKey = pkcs5.decrypt(sigKeyBytes, passwd);

            
            sign.initSign(priKey,pubKey, alg_1);

        } catch (GpkiApiException gpkiex) {
        	errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);   
        } catch (Exception e) {
        	errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
        }
    }
    
    /**
     * 서명용 개인키를 이용해 전자서명 작업을 초기화한다.<br>
     * 
     * @param sigKeyBytes  서명용 개인키 
     * @param passwd 개인키 비밀번호 
     */
    public void signInit(byte[] sigKeyBytes, String passwd) {
        try {
            Pkcs5 pkcs5 = new Pkcs5();
            PrivateKey priKey = pkcs5.decrypt(sigKeyBytes, passwd);

            
            sign.initSign(priKey, alg_1);

        } catch (GpkiApiException gpkiex) {
        	errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);   
        } catch (Exception e) {
        	errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
        }
    }
    
    /**
     * 서명용 개인키를 이용해 전자서명 작업을 초기화한다.<br>
     * 
     * @param priKey  서명용 개인키 
     */
    public void signInit(PrivateKey priKey) {
        try {
            sign.initSign(priKey, alg_1);

        } catch (GpkiApiException gpkiex) {
        	errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);   
        } catch (Exception e) {
        	errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
        }
    }
    
    /**
     * 서명용 개인키을 이용해 전자서명 작업을 초기화한다.<br>
     * 
     * @param keyFilePath  서명용 개인키 경로
     * @param passwd 개인키 비밀번호 
     */
    public void signInit(String keyFilePath, String passwd) {
        try {
            PrivateKey priKey = Disk.readPriKey(keyFilePath, passwd);

            sign.initSign(priKey, alg_1);

        } catch (GpkiApiException gpkiex) {
        	errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);   
        } catch (Exception e) {
        	errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
        }
    }
    
    /**
     * message에 대한 전자서명을 수행한다.<br>
     * 
     * @param data 전자서명할 데이터
     */
    public void signUpdate(byte[] data) {
        try {
            signaturevalue = sign.sign(data);

        } catch (GpkiApiException gpkiex) {
        	errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);   
        } catch (Exception e) {
        	errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
        }
    }
    
    /**
     * 초기화 옵션으로 지정한 시그니처 알고리즘을 통해서<br>
     * signUpdate()메소드로 계산된 전자서명 값을 반환한다.<br>
     * base64 인코딩 옵션이 true 인 경우 서명값을 base64 인코딩 하여 반환한다.
     * @return byte[] 전자서명된 데이터
     */
    public byte[] signFinal() {
        if(b64Encode){
            return Base64Util.encode(signaturevalue).getBytes();
        }else{
            return signaturevalue;
        }
    }

   /**
    * 검증용 인증서를 이용해 전자서명 검증 작업을 초기화한다.<br>
    * 
    * @param certBytes 검증용 인증서
    */
    public void verifyInit(byte[] certBytes) {
        PublicKey pubKey = null; 
        try {
            // 인증서 Byte 배열에서 인증서 객체를 생성한다.
             X509Certificate cert = new X509Certificate(certBytes);
             pubKey = cert.getSubjectPublicKeyInfo();

             sign.initVerify(pubKey, alg_1);

        } catch (GpkiApiException gpkiex) {
        	errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);   
        } catch (Exception e) {
        	errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
        }
    }

    /**
     * 검증용 인증서를 이용해 전자서명 검증 작업을 초기화한다.<br>
     * 
     * @param certFilePath 검증용 인증서 경로
     */
     public void verifyInit(String certFilePath) {
         PublicKey pubKey = null; 
         try {
              X509Certificate cert = Disk.readCert(certFilePath);
              pubKey = cert.getSubjectPublicKeyInfo();

              sign.initVerify(pubKey, alg_1);
 
         } catch (GpkiApiException gpkiex) {
         	errorMsg = gpkiex.toString();
             stackTraceMsg = Debug.logException(gpkiex);   
         } catch (Exception e) {
         	errorMsg = e.toString();
             stackTraceMsg = Debug.logException(e);
         }
     }

    /**
     * message 부분과 이에 대응되는 서명값 signbyte를 받아서<br>
     * 전자서명 생성자 인증서를 이용해 검증을 수행한다.<br>
     * message를 입력받기 때문에 검증할 원문을 이미 읽은 상태로 간주한다.<br>
     *
     * @param plainbyte 원문 데이터
     * @param signbyte 서명 데이터
     * @return 검증 성공 여부
     */
    public boolean verifyFinal(byte[] plainbyte, byte[] signbyte) {
     try {
          sign.verify(plainbyte, signbyte);
          isverify = true;
         
     } catch (GpkiApiException gpkiex) {
        	errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);
            return false;
        } catch (Exception e) {
        	errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
            return false;
        }
        return isverify;
    }
    

    public String getErrorMsg(String langMode) {
		CommonLog commonLog = new CommonLog();
    	return commonLog.convertLogLang(errorMsg, langMode);
    }
    
    public String getErrorMsg() {
		return errorMsg;
    }
    
    public String getStackTraceMsg() {
        return stackTraceMsg;
    }
}
