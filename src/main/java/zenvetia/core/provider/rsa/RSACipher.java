/*
 * Keeps one pending operation: initWithKey stores the mode and key and empties the buffer, update
 * only appends, and doFinal runs a single JDK javax.crypto.Cipher over everything gathered.
 * engineSetPadding chooses the JDK transformation string used at that point. The JDK's exceptions
 * are mapped to this package's BadPaddingException and IllegalBlockSizeException.
 */
package zenvetia.core.provider.rsa;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;

import zenvetia.core.javax.crypto.BadPaddingException;
import zenvetia.core.javax.crypto.Cipher;
import zenvetia.core.javax.crypto.CipherSpi;
import zenvetia.core.javax.crypto.IllegalBlockSizeException;
import zenvetia.core.javax.crypto.NoSuchPaddingException;

/**
 * RSA encryption with PKCS#1 v1.5 padding, or OAEP (SHA-1, MGF1) after engineSetPadding("OAEP").
 * Input is gathered until doFinal; the RSA operation is the JDK's.
 */
public final class RSACipher extends CipherSpi {

    private String transformation = "RSA/ECB/PKCS1Padding";
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private int opMode;
    private Key key;

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        if (!mode.equalsIgnoreCase("ECB") && !mode.equalsIgnoreCase("NONE"))
            throw new NoSuchAlgorithmException("Mode not supported: " + mode);
    }

    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        // Only the prefix is checked, in any case. "oaepPadding" and
        // "OAEPWithSHA-256AndMGF1Padding" both select SHA-1 OAEP, and "pkcs1" selects v1.5.
        if (padding.toUpperCase().startsWith("OAEP"))
            transformation = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
        else if (padding.toUpperCase().startsWith("PKCS1"))
            transformation = "RSA/ECB/PKCS1Padding";
        else
            throw new NoSuchPaddingException("Padding not supported: " + padding);
    }

    protected int engineGetBlockSize() {
        // Zero is the JCE convention for a cipher that is not a block cipher.
        return 0;
    }

    protected int getOutputSize(int inputLen) {
        // Needs the key from initWithKey. The size is the modulus length in whole bytes and does
        // not depend on inputLen: a 2048-bit modulus gives (2048+7)/8 = 256.
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    protected byte[] getIV() {
        return null;
    }

    protected void initWithKey(int opMode, Key key, SecureRandom random) throws InvalidKeyException {
        if (!(key instanceof RSAKey))
            throw new InvalidKeyException("Not an RSA key");
        this.opMode = opMode;
        this.key = key;
        buffer.reset();
    }

    protected void init(int opMode, Key key, AlgorithmParameterSpec spec, SecureRandom random)
        throws InvalidAlgorithmParameterException, InvalidKeyException {
        if (spec != null)
            throw new InvalidAlgorithmParameterException("RSA takes no parameters");
        initWithKey(opMode, key, random);
    }

    protected byte[] update(byte[] input, int offset, int len) {
        buffer.write(input, offset, len);
        return new byte[0];
    }

    protected byte[] doFinal(byte[] input, int offset, int len)
        throws IllegalBlockSizeException, BadPaddingException {
        buffer.write(input, offset, len);
        byte[] data = buffer.toByteArray();
        // The buffer is emptied before the RSA call, so a failed doFinal still leaves no input
        // behind for the next operation.
        buffer.reset();
        try {
            javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance(transformation);
            // Any mode other than ENCRYPT_MODE is run as decryption.
            rsa.init(opMode == Cipher.ENCRYPT_MODE ? javax.crypto.Cipher.ENCRYPT_MODE
                    : javax.crypto.Cipher.DECRYPT_MODE, key);
            return rsa.doFinal(data);
        } catch (javax.crypto.BadPaddingException e) {
            throw new BadPaddingException(e.getMessage());
        } catch (javax.crypto.IllegalBlockSizeException e) {
            throw new IllegalBlockSizeException(e.getMessage());
        } catch (GeneralSecurityException e) {
            // Other failures, such as an unknown transformation or a rejected key, are reported as
            // IllegalBlockSizeException with the exception's text.
            throw new IllegalBlockSizeException(e.toString());
        }
    }
}
