package zenvetia.crypto.util;

import com.briberex.gpkiapi.cert.X509Certificate;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi.tsa.TimeStamp;
import com.briberex.gpkiapi.tsa.TimeStampToken;

import java.math.BigInteger;

public class GpkiTsaUtil {
    
    private String server = "203.0.113.61";
    private int port = 80;
    
    protected Debug debug = new Debug();

    TimeStamp timeStamp = null;
    TimeStampToken timeStampToken = null;
    X509Certificate tsaCert = null;
    
    protected String errorMsg;
    protected String stackTraceMsg;

    public GpkiTsaUtil() throws GpkiApiException{
        timeStamp = new TimeStamp();
    }

    public GpkiTsaUtil(String serverIP, int port) throws GpkiApiException{
        this.server = serverIP;
        this.port = port;
        timeStamp = new TimeStamp();
    }
    
    /**
     * timestamp 생성에 사용될 원문을 준비한다.
     * @param message
     * @throws GpkiApiException
     */
    public void setMessage(byte[] message) throws GpkiApiException {
        timeStamp.setMessage(message);
    }
    
    /**
     * 설정된 정보를 기반으로 TSA에 타임스탬프토큰(Timestamp Token)을 요청한다.
     * @throws GpkiApiException
     */
    public void reqTimeStampToken() throws GpkiApiException {
        timeStampToken = timeStamp.reqTimeStampToken(server, port);
        setTsaCertificate();
    }
    
    /**
     * 요청한 TimeStampToken을 byte 배열로 반환한다.
     * @return TimeStampToken을 byte 배열로 반환한다.
     */
    public byte[] getTimeStampToken(){
        return timeStampToken.getTimeStampToken();
    }

    /**
     * message에 대한 TimeStampToken을 검증한다.
     * @param message
     * @return 성공하면 true, 실패하면 false를 반환한다.
     */
    public boolean verify(byte[] message){
        try{
            timeStampToken.verify(message);
            return true;
        } catch (GpkiApiException gpkiex) {
        	errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);
            return false;
        } catch (Exception e){
        	errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
            return false;
        }
    }
    
    /**
     * 타임스탬프토큰(Timestamp Token)을 요청한 후 요청한 TimeStampToken 정보를 바탕으로
     * TSA 인증서를 추출한다.
     * @exception GpkiApiException
     */
    private void setTsaCertificate() throws GpkiApiException {
        this.tsaCert = timeStampToken.getTSACert();
    }
    
    /**
     * TSA 인증서의 주체이름을 반환한다.
     * @exception GpkiApiException
     */
    public String getSubjectDN()  throws GpkiApiException {
        return tsaCert.getSubjectDN();
    }
    
    /**
     * 일련번호를 BigInteger 형태로 반환한다.
     * @exception GpkiApiException
     */
    public BigInteger getSerialNumberBigInteger()  throws GpkiApiException {
        return timeStampToken.getSerialNumber();
    }
    
    /**
     * 일련번호를 문자열로 반환한다.
     * @exception GpkiApiException
     */
    public String getSerialNumber()  throws GpkiApiException {
        return timeStampToken.getSerialNumber().toString();
    }
    
    /**
     * 타임스탬프토큰(TimeStamp Token)을 요청한 후 요청한 TimeStampToken에서
     * 생성시간을 추출한다.
     */
    public String getGeneratedTime() {
        return timeStampToken.getGeneratedTime().toString();
    }
    
    /**
     * 타임스탬프토큰(TimeStamp Token)을 요청한 후 요청한 TimeStampToken에서
     * 정책정보를 추출한다.
     */
    public String getPolicy() {
        return timeStampToken.getPolicy();
    }
    
    /**
     * 타임스탬프토큰(TimeStamp Token)을 요청한 후 요청한 TimeStampToken에서
     * 다이제스트 알고리즘을 추출한다.
     */
    public String getHashAlgorithm() {
        return timeStampToken.getHashAlgorithm();
    }
    
    /**
     * 타임스탬프토큰(TimeStamp Token)을 요청한 후 요청한 TimeStampToken에서
     * MessageImprint을 추출한다.
     */
    public byte[] getMessageImprint() {
        return timeStampToken.getMessageImprint();
    }
    
    /**
     * 타임스탬프토큰(TimeStamp Token)을 요청한 후 요청한타임스탬프토큰에서
     * Nonce를 추출한다.
     */
    public byte[] getNonce() {
        return timeStampToken.getNonce();
    }
    
    public String getErrorMsg(){
		return errorMsg;
    }
    
    public String getErrorMsg(String langMode) {
		CommonLog commonLog = new CommonLog();
    	return commonLog.convertLogLang(errorMsg, langMode);
    }
}
