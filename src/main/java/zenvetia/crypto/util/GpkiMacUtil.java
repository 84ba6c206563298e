package zenvetia.crypto.util;

import com.briberex.gpkiapi.crypto.Mac;
import com.briberex.gpkiapi.exception.GpkiApiException;

/**
 * <p>Title: GPKI API를 이용한 인증코드 생성/검증</p>
 */
public class GpkiMacUtil{
    Mac mac = null;
    protected String errorMsg;
    protected String stackTraceMsg;
    protected Debug debug = new Debug();

    public GpkiMacUtil()
    {
        try
        {
            mac = Mac.getInstance( "sha1Hmac");
        }
        catch( GpkiApiException gpkiex)
        {
            errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);
        }
        catch (Exception e)
        {
            errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
        }
    }

    public GpkiMacUtil( String alg)
    {
        try
        {
            mac = Mac.getInstance( alg);
        }
        catch( GpkiApiException gpkiex)
        {
            errorMsg = gpkiex.toString();
            stackTraceMsg = Debug.logException(gpkiex);
        }
        catch (Exception e)
        {
            errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);
        }
    }

    /**
     * MAC 값의 연산을 할 때, 연산과정의 초기화 메소드입니다.
     * @param key  MAC 값을 생성하기 위해서 필요한 비밀키입니다.
     */
    public void init(  String key){

		try {
			mac.init(key);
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
     * 인증코드를 생성하는 메서드입니다.<BR>
     * @param    plainText 연산을 수행할 입력데이터
     * @return   byte[] 연산의 결과값인 인증코드
     */
    public byte[] authCode( String plainText)
    {
        byte[] authcode = null ;

        try
        {
            authcode = mac.generate( plainText.getBytes());

            return authcode;
        } catch (GpkiApiException gpkiex) {
			errorMsg = gpkiex.toString();
			stackTraceMsg = Debug.logException(gpkiex);

			return null;
		}
        catch (Exception e)
        {
            errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);

            return null;
        }
    }

    /**
     * 수신된 인증코드를 검증하는 메서드입니다.<BR>
     * @param    plainText 연산을 수행할 입력데이터
     * @param    authCode 수신된 인증코드
     * @return   boolean 검증의 결과값
     */
    public boolean verify( String plainText,byte[] authCode)
    {

        try
        {
            mac.verify( plainText.getBytes(),authCode);

            return true;
        }
        catch (GpkiApiException gpkiex) {
			errorMsg = gpkiex.toString();
			stackTraceMsg = Debug.logException(gpkiex);

			return false;
		}
        catch (Exception e)
        {
            errorMsg = e.toString();
            stackTraceMsg = Debug.logException(e);

            return false;
        }
    }
}
