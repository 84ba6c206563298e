/*
 * Labels raw key bytes as SEED; RawSecretKey copies them in and out.
 */
package zenvetia.core.provider.cipher;

/** A SEED key. */
public final class SEEDSecretKey extends RawSecretKey {

    public SEEDSecretKey(byte[] key) {
        super("SEED", key);
    }
}
