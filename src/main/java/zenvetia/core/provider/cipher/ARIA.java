/*
 * ARIA block transform on 16-byte blocks, for use by BlockCipher's CBC chaining. initKey checks
 * the key and sets up BouncyCastle's ARIAEngine for the chosen direction. cryptBlock then runs one
 * block through that engine.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidKeyException;
import java.security.Key;

import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/** ARIA, 16-byte blocks, keys of 16, 24 or 32 bytes. The block transform is BouncyCastle's. */
public final class ARIA extends BlockCipher {

	private final ARIAEngine engine = new ARIAEngine();

	public ARIA() {
		super(16);
	}

	/**
	 * A key of another length, or with null encoding, throws before the engine is touched, so any
	 * earlier key stays set.
	 */
	protected void initKey(Key key, boolean decrypt) throws InvalidKeyException {
		byte[] data = key.getEncoded();
		if (data == null || (data.length != 16 && data.length != 24 && data.length != 32))
			throw new InvalidKeyException("ARIA key must be 16, 24 or 32 bytes");
		// The first argument is true for encryption, hence the negation.
		engine.init(!decrypt, new KeyParameter(data));
	}

	protected void cryptBlock(byte[] in, int in_off, byte[] out, int out_off) {
		engine.processBlock(in, in_off, out, out_off);
	}
}
