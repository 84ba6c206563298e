/*
 * A java.security.Provider whose table maps "Type.Algorithm" keys to class names. Support reads
 * the table through getService and creates the classes reflectively. addProvider installs one
 * instance in Security. The static status string is written by the engines through setStatus.
 */
package zenvetia.core.provider;

import java.security.Provider;
import java.security.Security;

/**
 * The ZenveTia provider, registered as "ZenveTia_advance". It maps algorithm names to this
 * provider's classes; the engines of zenvetia.core.javax.crypto create them.
 */
public final class ZenveTia extends Provider {

    private static final long serialVersionUID = 1L;

    public static final String NAME = "ZenveTia_advance";

    /** The last status an engine reported. */
    private static String status = "";

    /**
     * Alg.Alias entries let getService resolve a second name to the entry they point to. For
     * example, "RSA-OAEPv2_1" resolves to Cipher.RSA. Names with '$' refer to nested classes,
     * which Class.forName loads by that binary name.
     */
    public ZenveTia() {
        super(NAME, "1.0", "ZenveTia crypto provider");
        put("Cipher.ARIA", "zenvetia.core.provider.cipher.ARIA");
        put("Cipher.SEED", "zenvetia.core.provider.cipher.SEED");
        put("Cipher.DES", "zenvetia.core.provider.cipher.DES");
        put("Cipher.DESede", "zenvetia.core.provider.cipher.TripleDES");
        put("Cipher.RSA", "zenvetia.core.provider.rsa.RSACipher");
        put("Alg.Alias.Cipher.RSA-OAEPv2_1", "RSA");
        put("Cipher.PBEWithSHA1AndSEED", "zenvetia.core.provider.pbe.PBEWithSHA1AndSEED");
        put("Alg.Alias.Cipher.1.2.410.200004.1.15", "PBEWithSHA1AndSEED");
        put("KeyGenerator.ARIA", "zenvetia.core.provider.cipher.ARIAKeyGenerator");
        put("KeyGenerator.SEED", "zenvetia.core.provider.cipher.SEEDKeyGenerator");
        put("SecretKeyFactory.ARIA", "zenvetia.core.provider.cipher.ARIASecretKeyFactory");
        put("SecretKeyFactory.SEED", "zenvetia.core.provider.cipher.SEEDSecretKeyFactory");
        put("SecretKeyFactory.DES", "zenvetia.core.provider.cipher.DESSecretKeyFactory");
        put("MessageDigest.MD5", "zenvetia.core.provider.md.MD5");
        put("MessageDigest.SHA1", "zenvetia.core.provider.md.SHA1");
        put("Alg.Alias.MessageDigest.SHA-1", "SHA1");
        put("MessageDigest.SHA224", "zenvetia.core.provider.md.SHA224");
        put("Alg.Alias.MessageDigest.SHA-224", "SHA224");
        put("MessageDigest.SHA256", "zenvetia.core.provider.md.SHA256");
        put("Alg.Alias.MessageDigest.SHA-256", "SHA256");
        put("Mac.HMACwithSHA1", "zenvetia.core.provider.mac.HMACwithSHA1");
        put("Signature.SHA1withRSA", "zenvetia.core.provider.rsa.RSASignature$SHA1");
        put("Signature.SHA256withRSA", "zenvetia.core.provider.rsa.RSASignature$SHA256");
    }

    /** Registers the provider, once. */
    public static synchronized void addProvider() {
        // synchronized, so two threads cannot both see null and each add an instance.
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new ZenveTia());
        }
    }

    /**
     * Mac calls this in a catch block and then again in finally. So after a failure the value left
     * is the one set in finally.
     */
    public static void setStatus(String newStatus) {
        status = newStatus;
    }
}
