/*
 * Converts between SEED key specs and SEEDSecretKey objects. A key or spec is accepted only when
 * its algorithm string is exactly "SEED" (case-sensitive) and, for keys, its format is "RAW";
 * anything else raises InvalidKeySpecException or InvalidKeyException.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import zenvetia.core.javax.crypto.SecretKey;
import zenvetia.core.javax.crypto.SecretKeyFactorySpi;
import zenvetia.core.javax.crypto.spec.SEEDKeySpec;
import zenvetia.core.javax.crypto.spec.SecretKeySpec;

public final class SEEDSecretKeyFactory extends SecretKeyFactorySpi {



	//======================================================================
	public SEEDSecretKeyFactory() {
        }


	//======================================================================
	protected SecretKey engineGenerateSecret(KeySpec keySpec)
		throws InvalidKeySpecException {

		if (keySpec instanceof SEEDKeySpec)
			return new SEEDSecretKey(((SEEDKeySpec)keySpec).getKey());

		// A generic SecretKeySpec is accepted only when its algorithm names SEED, and its encoded
		// bytes become the key.
		if (keySpec instanceof SecretKeySpec) {

			String algo = ((SecretKeySpec)keySpec).getAlgorithm();
			if (!algo.equals("SEED"))
				throw new InvalidKeySpecException("Not a SEED key spec");

			return new SEEDSecretKey(((SecretKeySpec)keySpec).getEncoded());

		}

		throw new InvalidKeySpecException("Not a SEED key spec");

	}


	//======================================================================
	protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
		throws InvalidKeySpecException {

		if (!key.getAlgorithm().equals("SEED"))
			throw new InvalidKeySpecException("Not a SEED key");
		if (!key.getFormat().equals("RAW"))
			throw new InvalidKeySpecException("Key in unrecognized " +
												"format");

		// The requested class is matched by its exact name, so a subclass of SEEDKeySpec is
		// refused.
		if (!keySpec.getName().equals("zenvetia.core.javax.crypto.spec.SEEDKeySpec"))
			throw new InvalidKeySpecException("Not a SEED key spec");

		try {
			return new SEEDKeySpec(key.getEncoded());
		} catch (InvalidKeyException ike) {
			// SEEDKeySpec may reject the bytes with InvalidKeyException, which is rethrown as the
			// spec exception this method declares.
			throw new InvalidKeySpecException("Bad key " + ike.getMessage());
		}

	}
	

	//======================================================================
	protected SecretKey engineTranslateKey (SecretKey key) 
		throws InvalidKeyException {

		if(!key.getAlgorithm().equals("SEED"))
			throw new InvalidKeyException("Not a SEED key");
		
		if(!key.getFormat().equals("RAW"))
			throw new InvalidKeyException("Key in unrecognized format");
			
		// Any RAW SEED key, whatever its class, is rebuilt as this provider's SEEDSecretKey from
		// its encoded bytes.
		return new SEEDSecretKey(key.getEncoded());
	}


}
