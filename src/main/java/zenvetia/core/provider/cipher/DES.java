package zenvetia.core.provider.cipher;

import java.security.InvalidKeyException;
import java.security.Key;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * DES. The key is 8 bytes, or 7 bytes of key bits without parity (spread over 8 bytes, as
 * TripleDES passes the parts of a 21-byte key). The block transform is BouncyCastle's.
 */
public final class DES extends BlockCipher {

	private final DESEngine engine = new DESEngine();

	public DES() {
		super(8);
	}

	protected void initKey(Key key, boolean decrypt) throws InvalidKeyException {
		byte[] data = key.getEncoded();
		if (data == null)
			throw new InvalidKeyException("Null user key");
		if (data.length == 7) {
			long bits = 0;
			for (int i = 0; i < 7; i++)
				bits = bits << 8 | (data[i] & 0xff);
			data = new byte[8];
			for (int i = 0; i < 8; i++)
				data[i] = (byte) (((bits >>> (49 - 7 * i)) & 0x7f) << 1);
		} else if (data.length != 8) {
			throw new InvalidKeyException("Invalid DES key length: " + data.length);
		}
		engine.init(!decrypt, new KeyParameter(data));
	}

	protected void cryptBlock(byte[] in, int in_off, byte[] out, int out_off) {
		engine.processBlock(in, in_off, out, out_off);
	}
}
