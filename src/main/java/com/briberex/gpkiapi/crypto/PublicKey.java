/*
 * Holds a public key's algorithm name, length and encoded bytes, and hands out copies of the bytes
 * so callers cannot change them.
 */
package com.briberex.gpkiapi.crypto;

/** A public key: algorithm, length in bits, SubjectPublicKeyInfo bytes. */
public class PublicKey {

    private final String alg;
    private final int len;
    private final byte[] key;

    public PublicKey(String alg, int len, byte[] key) {
        this.alg = alg;
        this.len = len;
        this.key = key;
    }

    public String getKeyAlg() {
        return alg;
    }

    /**
     * The length comes back as decimal text, so 2048 gives "2048".
     */
    public String getKeyLen() {
        return String.valueOf(len);
    }

    public byte[] getKey() {
        return key.clone();
    }
}
