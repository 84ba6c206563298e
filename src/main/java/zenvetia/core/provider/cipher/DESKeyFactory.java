/*
 * Builds DES keys only from DESKeySpec input. engineGenerateSecret checks the spec type, keeps the
 * spec in a field and wraps its key bytes in a RawSecretKey labelled "DES". The other two engine
 * methods return null.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import zenvetia.core.javax.crypto.SecretKey;
import zenvetia.core.javax.crypto.SecretKeyFactorySpi;
import zenvetia.core.javax.crypto.spec.DESKeySpec;

public final class DESKeyFactory extends SecretKeyFactorySpi {

    /**
     * Holds the spec from the latest engineGenerateSecret call and is replaced on each call.
     */
    private DESKeySpec keySpec = null;

    public DESKeyFactory() {
    }

    protected SecretKey engineGenerateSecret(KeySpec keySpec)
            throws InvalidKeySpecException {

        // A null spec also fails the instanceof test, so both cases end in the same
        // InvalidKeySpecException.
        if ((keySpec == null) || !(keySpec instanceof DESKeySpec)) {
            throw new InvalidKeySpecException("Cannot generate SecretKey "
                    + "using given KeySpec.");
        }

        this.keySpec = (DESKeySpec) keySpec;
        byte[] keyValue = this.keySpec.getKey();

        return new RawSecretKey("DES", keyValue);
    }

    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpecCls)
            throws InvalidKeySpecException {
        return null;

    }

    protected SecretKey engineTranslateKey(SecretKey key)
            throws InvalidKeyException {
        return null;

    }

}
