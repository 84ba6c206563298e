/*
 * Holds a password-protected private key, given as bytes or read from a file, and unlocks it with
 * the GPKI PKCS#5 routines. The key comes back as raw bytes, as a GPKI PrivateKey, or as a
 * java.security.PrivateKey parsed as an RSA CRT key. Failures are not thrown but leave null
 * results, with the message and stack trace kept in fields for the getters at the end.
 */
package zenvetia.crypto.util;

import com.briberex.gpkiapi.crypto.PrivateKey;
import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi.pkcs.Pkcs5;

import java.io.IOException;

import zenvetia.core.crypto.pkcs.PrivateKeyInfo;
import zenvetia.core.provider.rsa.RSAPrivateCrtKey;

/**
 * <p>Title: GPKI API를 이용한 개인키 복호화</p>
 *
 */
public class GpkiKeyUtil {
    /**
     * Encrypted key bytes; null means construction failed, and both decrypt and getPrivateKey
     * check this before doing any work.
     */
    byte[] signPrivKey = null;

    String errorMsg = null;
    String stackTraceMsg = null;
    Debug debug = null;

    public GpkiKeyUtil(byte[] signPrivKey) {

        debug = new Debug();

        // A null key is recorded as an error and leaves signPrivKey null, so later calls return
        // null.
        if (signPrivKey == null) {
            errorMsg = "\uac1c\uc778\ud0a4\ub97c \uc785\ub825\ud558\uc5ec \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";
            stackTraceMsg = Debug.logException(new Exception("\uac1c\uc778\ud0a4\ub97c \uc785\ub825\ud558\uc5ec \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4."));
            return;
        }

        this.signPrivKey = signPrivKey;

    }

    /**
     * 개인키를 읽는다.
     *
     * @param keypath 개인키 위치
     */
    public GpkiKeyUtil(String keypath) {
        debug = new Debug();

        try {
            // On a read failure signPrivKey stays null, so every later decrypt or getPrivateKey
            // call returns null with the fixed message.
            signPrivKey = FileUtil.readBytesFromFileName(keypath);
        }
        catch (IOException e) {
        	errorMsg = "\uac1c\uc778\ud0a4 \uc704\uce58\uac00 \ub9de\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
            stackTraceMsg = Debug.logException(new Exception("\uac1c\uc778\ud0a4\ub97c \uc785\ub825\ud558\uc5ec \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4."));
            e.printStackTrace();
        }
    }

    /**
     * 개인키를 Pkcs5 객체를 이용하여 복호화합니다.
     *
     * @param passwd 개인키 비밀번호
     * @return byte[] 복호화된 개인키, 실패하면 null
     */
    public byte[] decrypt(String passwd) {

        if (signPrivKey == null) {
            errorMsg = "\uac1c\uc778\ud0a4\ub97c \uc785\ub825\ud558\uc5ec \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";
            return null;
        }

        Pkcs5 pkcs5 = new Pkcs5();
        PrivateKey signerPriKey = null;

        try {
            // A failed decryption is recorded here and leaves signerPriKey null, which the check
            // below turns into a null return.
            signerPriKey = pkcs5.decrypt(signPrivKey, passwd);
        } catch (GpkiApiException e) {
            errorMsg = e.getMessage();
            stackTraceMsg = Debug.logException(e);
            e.printStackTrace();
        }

        if (signerPriKey == null) {
            return null;
        }

        return signerPriKey.getKey();
    }

    public PrivateKey getPrivateKey(String passwd) {

        if (signPrivKey == null) {
            errorMsg = "\uac1c\uc778\ud0a4\ub97c \uc785\ub825\ud558\uc5ec \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";
            return null;
        }

        Pkcs5 pkcs5 = new Pkcs5();
        PrivateKey signerPriKey = null;

        try {
            signerPriKey = pkcs5.decrypt(signPrivKey, passwd);
        } catch (GpkiApiException e) {
            errorMsg = e.getMessage();
            stackTraceMsg = Debug.logException(e);
            e.printStackTrace();
        }

        // Unlike decrypt, this returns the GPKI key object itself, which is null when decryption
        // failed.
        return signerPriKey;
    }

    /**
     * 개인키를 java 기본 java.security.PrivateKey 형식으로 전환하여줍니다.
     *
     * @param filename 개인키의 경로
     * @param passwd   개인키 비밀번호
     * @return java.security.PrivateKey, 실패하면 null
     */
    public java.security.PrivateKey getGpkiPrivateKey(String filename, String passwd) throws
            Exception {
        byte[] keyTemp = null;
        java.security.PrivateKey result = null;
        // Reads the file through a separate instance, so this object's own signPrivKey is neither
        // used nor changed; only that instance's error message is copied back.
        GpkiKeyUtil gku = new GpkiKeyUtil(filename);

        PrivateKey gpkiKey = gku.getPrivateKey(passwd);
        if (gpkiKey == null) {
            errorMsg = gku.getErrorMsg();
            return null;
        }
        keyTemp = gpkiKey.getKey();
        // A conversion failure in the byte overload returns null without setting errorMsg.
        result = getPrivateKey(keyTemp);

        return result;
    }

    /**
     * 개인키를 java.security.PrivateKey 개인키로 변환 한다.
     *
     * @param bKey 개인키
     * @return java.security.PrivateKey            java 개인키
     */
    public java.security.PrivateKey getPrivateKey(byte[] bKey) {
        try {
            java.security.PrivateKey privatekey = null;
            // The decrypted bytes are parsed as a PrivateKeyInfo, and its inner encoded key is
            // read as an RSA CRT key; bytes that fail either step end in a null return.
            PrivateKeyInfo pki = new PrivateKeyInfo(bKey);
            privatekey = new RSAPrivateCrtKey(pki.getEncodedKey());
            return privatekey;
        }
        catch (Exception e) {
            System.out.println("Exception");
            return null;
        }
    }

    /**
     * 개인키에서 VID 값을위한 Random 값을  생성합니다.
     *
     * @param  keybyte 개인키
     * @param  passwd  개인키 비밀번호
     * @return  byte[]
     */
    public static byte[] getRandom(byte[] keybyte, String passwd) {
       Pkcs5 pkcs5 = new Pkcs5();
       PrivateKey temppriKey = null;
       try {
           // Static, so failures here are only printed and never reach errorMsg or stackTraceMsg;
           // the caller sees just the null.
           temppriKey = pkcs5.decrypt(keybyte, passwd);
           byte[] random = null;
           random = temppriKey.getRandomForVID();

           return random;
       }
       catch (GpkiApiException gpkiex) {
           gpkiex.printStackTrace();
           return null;
       }
       catch (Exception e) {
           e.printStackTrace();
           return null;
       }
   }

    /*********************************************************************************************
     ** 에러메세지를 전달하는 getter입니다.<BR>
     * @param langMode 언어를 선택한다.("", "en");공백이면 한국어, en이면 English
     * @return String 발생한 에러메세지
     *
     **********************************************************************************************/
    public String getErrorMsg(String langMode) {
        // The message is passed to CommonLog to convert it into the language chosen by langMode.
        CommonLog commonLog = new CommonLog();
        return commonLog.convertLogLang(errorMsg, langMode);
    }

    /*********************************************************************************************
     ** 에러메세지를 전달하는 getter입니다.<BR>
     * @return String 발생한 에러메세지
     *
     **********************************************************************************************/
    public String getErrorMsg() {
        return errorMsg;
    }

    /*********************************************************************************************
     ** 에러 스택을  전달하는 getter입니다.<BR>
     * @return String 발생한 에러 스택
     *
     **********************************************************************************************/
    public String getStackTraceMsg() {
        return stackTraceMsg;
    }

}
