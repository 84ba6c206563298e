/*
 * Encrypts or decrypts single 16-byte SEED blocks for the BlockCipher base, which gets the block
 * size here and calls initKey before cryptBlock.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidKeyException;
import java.security.Key;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/** SEED (KISA), 16-byte blocks and keys. The block transform is BouncyCastle's. */
public final class SEED extends BlockCipher {

	private final SEEDEngine engine = new SEEDEngine();

	public SEED() {
		super(16);
	}

	protected void initKey(Key key, boolean decrypt) throws InvalidKeyException {
		byte[] data = key.getEncoded();
		if (data == null || data.length != 16)
			throw new InvalidKeyException("SEED key must be 16 bytes");
		// The engine's flag means encryption, so the decrypt argument is inverted.
		engine.init(!decrypt, new KeyParameter(data));
	}

	protected void cryptBlock(byte[] in, int in_off, byte[] out, int out_off) {
		engine.processBlock(in, in_off, out, out_off);
	}
}
