package zenvetia.core.provider.cipher;

import zenvetia.core.javax.crypto.SecretKey;

/** A secret key held as its raw bytes, copied in and out. */
public class RawSecretKey implements SecretKey {

    private final String algorithm;
    private final byte[] key;

    public RawSecretKey(String algorithm, byte[] key) {
        this.algorithm = algorithm;
        this.key = key.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return key.clone();
    }
}
