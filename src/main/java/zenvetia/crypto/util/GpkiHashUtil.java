/*
 * Computes a one-way digest of a string with the GPKI MessageDigest, returning either the raw
 * digest or the bytes of its Base64 text. The algorithm (SHA1 unless one is named) and the output
 * form are fixed by the constructor, and hash() reuses that one digest object on every call.
 */
package zenvetia.crypto.util;

import zenvetia.core.crypto.util.Base64Util;
import com.briberex.gpkiapi.crypto.MessageDigest;

/**
 * <p>Title: GPKI API를 이용한 일방향 암호화</p>
 *
 */
public class GpkiHashUtil {

    private boolean isb64Encode = false;

    MessageDigest hash = null;

    public GpkiHashUtil() throws Exception {

        hash = MessageDigest.getInstance("SHA1");
    }

    public GpkiHashUtil(boolean isb64Encode) throws Exception {

        this("SHA1",isb64Encode);

    }

    /**
     * 해쉬알고리즘을 지정합니다.
     * @param alg 해쉬알고리즘
     */
    public GpkiHashUtil(String alg) throws Exception {

        hash = MessageDigest.getInstance(alg);
    }

    public GpkiHashUtil(String alg, boolean isb64Encode) throws Exception {

        hash = MessageDigest.getInstance(alg);
        this.isb64Encode = isb64Encode;

    }

    /**
     * Hash 암호 메소드입니다.<BR>
     * @param    plainText 연산을 수행할 데이터
     * @return   byte[] 연산의 결과값
     */
    public byte[] hash(String plainText){

    	byte[] hashValue = null;

        try
        {
            // Uses the platform default charset, so the same text can hash differently on hosts
            // with different defaults; a null plainText throws here and becomes a null return.
            hashValue = hash.digest( plainText.getBytes());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        if( isb64Encode)
            return Base64Util.encode( hashValue).getBytes();
        else
            return hashValue;
	}
}
