/*
 * Performs RSA operations through the provider Cipher with two init paths. One takes a
 * KMPrivateKey, resolved to a PrivateKey by CertStore, and refuses ENCRYPT_MODE. The other takes
 * certificate bytes, uses their public key and refuses DECRYPT_MODE. After init, update and
 * doFinal pass data to the cipher. They have no state check, so calling them before init fails
 * with NullPointerException on the null cipher field.
 */
package com.sg.elrolix.km.api;

import com.sg.common.logging.Logger;
import com.sg.elrolix.km.logging.KMLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;

import zenvetia.core.javax.crypto.BadPaddingException;
import zenvetia.core.javax.crypto.Cipher;
import zenvetia.core.javax.crypto.IllegalBlockSizeException;
import zenvetia.core.javax.crypto.NoSuchPaddingException;
import zenvetia.crypto.util.CertUtil;

public class KMRSACipher implements KMConstants {

    public static Logger log = KMLoggerFactory.getInstance().getLogger(KMRSACipher.class);

    Cipher  cipher = null;
    String  algorithm = null;
    boolean encrypting = false;

    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    CertStore store = CertStore.getInstance();

    public KMRSACipher() {
        algorithm = "RSA";
    }
    
    public KMRSACipher(String algorithm) {
        this.algorithm = algorithm;
    }

    public void init(int mode, KMPrivateKey key) throws KMCryptoException {
    	// The key is resolved from the store before the mode check, so the store is consulted even
    	// when the mode is then rejected.
    	PrivateKey privKey = store.transform(key);

    	// This IllegalArgumentException is thrown outside the try and reaches the caller
    	// unwrapped.
    	if (mode == ENCRYPT_MODE)
    		throw new IllegalArgumentException("Encrypting is not supported with PrivateKey");

    	try {
    		cipher = Cipher.getInstance(algorithm, PROVIDER_NAME);

    		// Only the exact name "RSA-OAEPv2_1" gets OAEP padding set explicitly; any other name
    		// keeps whatever padding the provider gives for it.
    		if (algorithm.equals("RSA-OAEPv2_1")) {
    			cipher.engineSetPadding("OAEP");
    		}
    		cipher.init(mode, privKey);
		} catch (NoSuchAlgorithmException e) {
			throw new KMCryptoException(e);
		} catch (NoSuchProviderException e) {
			throw new KMCryptoException(e);
		} catch (NoSuchPaddingException e) {
			throw new KMCryptoException(e);
		} catch (InvalidKeyException e) {
			throw new KMCryptoException(e);
		} catch (Exception e) {
			throw new KMCryptoException(e);
		}
    }

    public void init(int mode, byte[] certBytes) throws KMCryptoException {

        // Rejected before any cipher is created; the IllegalArgumentException is not wrapped.
        if (mode == DECRYPT_MODE)
            throw new IllegalArgumentException("Decrypting is not supported with Certificate");

        try {
            cipher = Cipher.getInstance(algorithm, PROVIDER_NAME);

            if (algorithm.equals("RSA-OAEPv2_1")) {
                cipher.engineSetPadding("OAEP");
            }

            // Any exception from parsing the certificate bytes falls through to the catch-all and
            // becomes KMCryptoException.
            CertUtil cu = new CertUtil(certBytes);
            cipher.init(mode, cu.getPublicKey());
        } catch (NoSuchAlgorithmException e) {
        	throw new KMCryptoException(e);
        } catch (NoSuchProviderException e) {
        	throw new KMCryptoException(e);
        } catch (NoSuchPaddingException e) {
        	throw new KMCryptoException(e);
		} catch (InvalidKeyException e) {
			throw new KMCryptoException(e);
		} catch (Exception e) {
        	throw new KMCryptoException(e);
		}
    }

    public byte[] update(byte[] input, int offset, int length) {
    	return cipher.update(input, offset, length);
    }

    public byte[] update(byte[] input) {
		return update(input, 0, input.length);
    }

    public byte[] doFinal() throws KMCryptoException {
    	try {
    		// An empty input finishes the operation over data given to earlier update calls.
    		return cipher.doFinal(new byte[0]);
		} catch(IllegalStateException e) {
			throw new KMCryptoException(e);
		} catch (IllegalBlockSizeException e) {
			throw new KMCryptoException(e);
		} catch (BadPaddingException e) {
			throw new KMCryptoException(e);
		}
    }

    public byte[] doFinal(byte[] input) throws KMCryptoException {
        return doFinal(input, 0, input.length);
    }

    public byte[] doFinal(byte[] input, int offset, int length) throws KMCryptoException {
    	try {
    		return cipher.doFinal(input, offset, length);
		} catch(IllegalStateException e) {
			throw new KMCryptoException(e);
		}catch (IllegalBlockSizeException e) {
			throw new KMCryptoException(e);
		} catch (BadPaddingException e) {
			throw new KMCryptoException(e);
		}
    }

}
