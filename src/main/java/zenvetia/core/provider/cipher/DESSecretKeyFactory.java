/*
 * Converts between DES keys and their specifications. engineGenerateSecret accepts a DESKeySpec,
 * or a SecretKeySpec whose algorithm is "DES", and wraps the bytes in a DESSecretKey.
 * engineGetKeySpec turns a RAW-format DES key back into a DESKeySpec. engineTranslateKey rewraps a
 * RAW DES key from any provider as a DESSecretKey.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import zenvetia.core.javax.crypto.SecretKey;
import zenvetia.core.javax.crypto.SecretKeyFactorySpi;
import zenvetia.core.javax.crypto.spec.DESKeySpec;
import zenvetia.core.javax.crypto.spec.SecretKeySpec;

public final class DESSecretKeyFactory extends SecretKeyFactorySpi {

    public DESSecretKeyFactory() {
    }

    protected SecretKey engineGenerateSecret(KeySpec keySpec)
            throws InvalidKeySpecException {
        if (keySpec instanceof DESKeySpec) {
            return new DESSecretKey(((DESKeySpec) keySpec).getKey());
        } else if (keySpec instanceof SecretKeySpec) {
            // The name comparison is case-sensitive, so a spec labelled "des" is rejected like an
            // unsupported spec type.
            if (((SecretKeySpec) keySpec).getAlgorithm().equals("DES"))
                return new DESSecretKey(((SecretKeySpec) keySpec).getEncoded());
            else
                throw new InvalidKeySpecException("Not a DES key spec");
        } else {
            throw new InvalidKeySpecException("Not a DES key spec");
        }
    }

    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpecCls)
            throws InvalidKeySpecException {
        if (!key.getAlgorithm().equals("DES"))
            throw new InvalidKeySpecException("Not a DES key");
        if (!key.getFormat().equals("RAW"))
            throw new InvalidKeySpecException("Key in unrecognized format");
        // Comparing class names accepts DESKeySpec itself and refuses its subclasses.
        if (!keySpecCls.getName().equals(DESKeySpec.class.getName()))
            throw new InvalidKeySpecException("Not a DES key spec");

        try {
            return new DESKeySpec(key.getEncoded());
        } catch (InvalidKeyException ike) {
            // Rewrapping keeps the declared exception type and carries the original message along.
            throw new InvalidKeySpecException("Bad key " + ike.getMessage());
        }

    }

    protected SecretKey engineTranslateKey(SecretKey key)
            throws InvalidKeyException {
        if (!key.getAlgorithm().equals("DES"))
            throw new InvalidKeyException("Not a DES key");
        if (!key.getFormat().equals("RAW"))
            throw new InvalidKeyException("Key in unrecognized format");

        return new DESSecretKey(key.getEncoded());

    }

}
