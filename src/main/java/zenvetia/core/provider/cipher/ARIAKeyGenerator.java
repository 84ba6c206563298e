/*
 * Generates ARIA secret keys from random bytes. One of the init methods stores the SecureRandom,
 * and initWithSize also sets the bit length. generateKey then fills a byte array from that source
 * and wraps it in an ARIASecretKey. Parameter specs are always rejected.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import zenvetia.core.javax.crypto.KeyGeneratorSpi;
import zenvetia.core.javax.crypto.SecretKey;

/**
 * This class generates ARIA keys.
 */
public class ARIAKeyGenerator extends KeyGeneratorSpi {

    private int keySize = 128; // Key size in bits.
    private SecureRandom random;

    protected void initWithRandom(SecureRandom random) {
        this.random = random;

    }

    protected void initWithSpec(AlgorithmParameterSpec params,
            SecureRandom random) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("Params not supported");
    }

    protected void initWithSize(int size, SecureRandom random) {
        this.keySize = size;
        this.random = random;
    }

    /**
     * Generates a random ARIA key of the configured size.
     */
    protected SecretKey generateKey() {
        // Integer division turns bits into bytes, so the default 128 gives a 16-byte key and 256
        // gives 32 bytes.
        byte[] key = new byte[keySize / 8];

        random.nextBytes(key);
        return new ARIASecretKey(key);

    }
}
