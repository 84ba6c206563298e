/*
 * Produces random SEED secret keys: an init call stores the key size in bits and the random
 * source, and generateKey wraps kBits/8 random bytes in a new SEEDSecretKey. Parameter specs are
 * always refused.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import zenvetia.core.javax.crypto.KeyGeneratorSpi;
import zenvetia.core.javax.crypto.SecretKey;

public final class SEEDKeyGenerator extends KeyGeneratorSpi {
	

	/**
	 * Key size in bits, 128 unless initWithSize sets another; the size is not checked, so 100
	 * yields 12 bytes after integer division.
	 */
	private int kBits = 128;
	private SecureRandom random;


	//======================================================================
	protected void initWithRandom(SecureRandom random) {
		this.random = random;
	}


	//======================================================================
	protected void initWithSpec(AlgorithmParameterSpec spec, SecureRandom random)
		throws InvalidAlgorithmParameterException {

		throw new InvalidAlgorithmParameterException("Params not supported");
	}


	//======================================================================
	protected void initWithSize(int size, SecureRandom random) {

		this.kBits = size;
		this.random = random;
	}


	//======================================================================
	protected SecretKey generateKey() {

		byte[] data = new byte[kBits/8];
		// random stays null until an init method runs, so calling this first throws
		// NullPointerException.
		random.nextBytes(data);
		return new SEEDSecretKey(data);
	}


}
