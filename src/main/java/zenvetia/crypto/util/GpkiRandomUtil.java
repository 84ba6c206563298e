/*
 * Produces random bytes from the GPKI random generator through the static genRand. Failures return
 * null and leave the message and stack trace in static fields, which the instance getters read
 * back.
 */
package zenvetia.crypto.util;

import com.briberex.gpkiapi.crypto.Random;
import com.briberex.gpkiapi.exception.GpkiApiException;

/**
 * <p>Title: GPKI API를 이용한 난수 생성기</p>
 * <p>Description: GPKI 난수 생성기를 사용하여 난수 생성</p>
 */
public class GpkiRandomUtil {
    /**
     * These fields are static, so every instance and thread shares them and they hold only the
     * latest failure, because a successful call does not clear them.
     */
    protected static String errorMsg;
    protected static String stackTraceMsg;
    protected static Debug debug;

    public GpkiRandomUtil() {
    }

    public static byte[] genRand(int bytesLength){
    	
        debug = new Debug();

        byte[] nonce = null ;

        Random random = new Random();

        try {
            nonce = random.generateRandom(bytesLength);
            return nonce;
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

    public String getErrorMsg(String langMode)
    {
    	CommonLog commonLog = new CommonLog();
    	return commonLog.convertLogLang(errorMsg, langMode);
    }

    public String getErrorMsg()
    {
    	return errorMsg;
    }

    public String getStackTraceMsg()
    {
    	return stackTraceMsg;
    }


}
