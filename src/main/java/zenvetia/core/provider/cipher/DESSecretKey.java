/*
 * Passes the name "DES" and the bytes to RawSecretKey.
 */
package zenvetia.core.provider.cipher;

/** A DES key. */
public final class DESSecretKey extends RawSecretKey {

    public DESSecretKey(byte[] key) {
        super("DES", key);
    }
}
