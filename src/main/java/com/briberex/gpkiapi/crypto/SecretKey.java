/*
 * Pairs an algorithm name with key and IV bytes for Cipher and KeyGenerator, and maps names to the
 * toolkit's CBC codes. It accepts NEAT and NES, which the cms classes refuse.
 */
package com.briberex.gpkiapi.crypto;

import com.briberex.gpkiapi.exception.GpkiApiException;
import com.briberex.gpkiapi_jni;

/** A symmetric key and IV of one algorithm (SEED, ARIA, DES, 3DES, NEAT, NES). */
public class SecretKey {

    private final String algorithm;
    private byte[] key;
    private byte[] iv;

    /**
     * Package-private, so outside code gets instances only from KeyGenerator.
     */
    SecretKey(String algorithm, byte[] key, byte[] iv) {
        this.algorithm = algorithm;
        this.key = key;
        this.iv = iv;
    }

    /** The toolkit's SYM_ALG_ code of an algorithm name. */
    static int code(String algorithm) throws GpkiApiException {
        switch (algorithm.toUpperCase()) {
        case "DES": return gpkiapi_jni.SYM_ALG_DES_CBC;
        case "3DES":
        case "DESEDE": return gpkiapi_jni.SYM_ALG_3DES_CBC;
        case "SEED": return gpkiapi_jni.SYM_ALG_SEED_CBC;
        case "NEAT": return gpkiapi_jni.SYM_ALG_NEAT_CBC;
        case "ARIA": return gpkiapi_jni.SYM_ALG_ARIA_CBC;
        case "NES": return gpkiapi_jni.SYM_ALG_NES_CBC;
        default: throw new GpkiApiException(algorithm + " is not a supported algorithm.");
        }
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setKeyAndIv(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    /**
     * The stored array itself is returned, not a copy, so changing it changes the key that Cipher
     * will set; the same holds for getIv.
     */
    public byte[] getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv;
    }
}
