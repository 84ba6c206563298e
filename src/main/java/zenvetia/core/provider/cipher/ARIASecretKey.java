/*
 * Passes the name "ARIA" and the bytes to RawSecretKey.
 */
package zenvetia.core.provider.cipher;

/** A ARIA key. */
public final class ARIASecretKey extends RawSecretKey {

    public ARIASecretKey(byte[] key) {
        super("ARIA", key);
    }
}
