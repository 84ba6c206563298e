package zenvetia.core.provider.cipher;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import zenvetia.core.javax.crypto.SecretKey;
import zenvetia.core.javax.crypto.SecretKeyFactorySpi;
import zenvetia.core.javax.crypto.spec.ARIAKeySpec;
import zenvetia.core.javax.crypto.spec.SecretKeySpec;

/**
 * This class implements a secret key factory for key specifications of type
 * raw.
 */
public class ARIASecretKeyFactory extends SecretKeyFactorySpi {

    /**
     * Generates a SecretKey object from the provided key specification.
     */
    protected SecretKey engineGenerateSecret(KeySpec keySpec)
            throws InvalidKeySpecException {
        // Accepts an ARIAKeySpec as is, or a SecretKeySpec only when its algorithm name is exactly
        // "ARIA". Any other spec, null included, ends in InvalidKeySpecException.
        if (keySpec instanceof ARIAKeySpec) {
            return new ARIASecretKey(((ARIAKeySpec) keySpec).getKey());
        } else if (keySpec instanceof SecretKeySpec) {
            if (((SecretKeySpec) keySpec).getAlgorithm().equals("ARIA"))
                return new ARIASecretKey(((SecretKeySpec) keySpec).getEncoded());
            else
                throw new InvalidKeySpecException("Not a ARIA key spec");
        } else {
            throw new InvalidKeySpecException("Not a ARIA key spec");
        }

    }

    /**
     * Returns a specification (key material) of the given key object. This
     * method can only be used to return the key specification as an instance
     * of ARIAKeySpec.
     */
    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpecCls)
            throws InvalidKeySpecException {
        // Checks run in this order: algorithm, then format, then spec class. The class is compared
        // by name, so a subclass of ARIAKeySpec is refused.
        if (!key.getAlgorithm().equals("ARIA"))
            throw new InvalidKeySpecException("Not a ARIA key");
        if (!key.getFormat().equals("RAW"))
            throw new InvalidKeySpecException("Key in unrecognized format");
        if (!keySpecCls.getName().equals(ARIAKeySpec.class.getName()))
            throw new InvalidKeySpecException("Not a ARIA key spec");

        // If ARIAKeySpec rejects the encoded bytes, its InvalidKeyException is rethrown as
        // InvalidKeySpecException with the same message.
        try {
            return new ARIAKeySpec(key.getEncoded());
        } catch (InvalidKeyException ike) {
            throw new InvalidKeySpecException("Bad key " + ike.getMessage());
        }

    }

    /**
     * Translates a SecretKey object, whose provider may be unknown or
     * potentially untrusted, into a corresponding SecretKey object of this
     * factory.
     */
    protected SecretKey engineTranslateKey(SecretKey key)
            throws InvalidKeyException {
        // The key is rebuilt from its RAW encoding, so the result is always this provider's
        // ARIASecretKey.
        if (!key.getAlgorithm().equals("ARIA"))
            throw new InvalidKeyException("Not a ARIA key");
        if (!key.getFormat().equals("RAW"))
            throw new InvalidKeyException("Key in unrecognized format");

        return new ARIASecretKey(key.getEncoded());

    }

}
