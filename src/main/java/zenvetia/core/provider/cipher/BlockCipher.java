/*
 * CBC block cipher that subclasses complete with a key setup and a one-block transform. init fixes
 * the direction, sets the key and gives Mode its IV. update streams whole blocks through Mode.
 * doFinal pads or strips PKCS5 padding through Padding, then resets Mode so the same key can start
 * the next message. Mode and Padding are owned by this object and share the one buffer of pending
 * bytes.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import zenvetia.core.javax.crypto.BadPaddingException;
import zenvetia.core.javax.crypto.Cipher;
import zenvetia.core.javax.crypto.CipherSpi;
import zenvetia.core.javax.crypto.IllegalBlockSizeException;
import zenvetia.core.javax.crypto.NoSuchPaddingException;
import zenvetia.core.javax.crypto.spec.IvParameterSpec;

/**
 * A block cipher in CBC mode with PKCS5 padding. Subclasses set the key and transform one block.
 */
public abstract class BlockCipher extends CipherSpi {

	private final int blockSize;
	private final Mode mode;
	private final Padding padding;
	private boolean decrypt;

	/**
	 * Padding is built over the same Mode, whose buffered count it reads.
	 */
	protected BlockCipher(int blockSize) {
		this.blockSize = blockSize;
		this.mode = new Mode(this, blockSize);
		this.padding = new PaddingPKCS5(mode);
	}

	/** Sets the key, for decryption when decrypt is true. */
	protected abstract void initKey(Key key, boolean decrypt) throws InvalidKeyException;

	protected abstract void cryptBlock(byte[] in, int in_off, byte[] out, int out_off);

	/**
	 * Only CBC is accepted, ignoring case, and nothing is stored. A null mode throws
	 * NullPointerException.
	 */
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		if (!mode.equalsIgnoreCase("CBC"))
			throw new NoSuchAlgorithmException("Mode not supported: " + mode);
	}

	/**
	 * Accepts "PKCS5" or "PKCS5Padding" in any case. Anything else is rejected.
	 */
	protected void engineSetPadding(String padding) throws NoSuchPaddingException {
		if (!padding.equalsIgnoreCase("PKCS5") && !padding.equalsIgnoreCase("PKCS5Padding"))
			throw new NoSuchPaddingException("Padding not supported: " + padding);
	}

	protected int engineGetBlockSize() {
		return blockSize;
	}

	/**
	 * For encryption, the total is rounded up to the next full block, with a full extra block when
	 * the total is already aligned. For example, with 16-byte blocks, 5 buffered and 20 new bytes
	 * give 25, and 25 - 9 + 16 = 32. For decryption the total is returned unchanged.
	 */
	protected int getOutputSize(int inputLen) {
		int total = mode.getBufferedCount() + inputLen;
		return decrypt ? total : total - total % blockSize + blockSize;
	}

	protected byte[] getIV() {
		return mode.getIV();
	}

	/**
	 * Without parameters, Mode gets a null IV and chains from a zero block.
	 */
	protected void initWithKey(int opMode, Key key, SecureRandom random)
		throws InvalidKeyException {
		decrypt = opMode == Cipher.DECRYPT_MODE;
		initKey(key, decrypt);
		mode.init(decrypt, null);
	}

	protected void init(int opMode, Key key, AlgorithmParameterSpec spec, SecureRandom random)
		throws InvalidAlgorithmParameterException, InvalidKeyException {
		byte[] iv = null;
		if (spec instanceof IvParameterSpec)
			iv = ((IvParameterSpec) spec).getIV();
		// A non-null spec that is not an IvParameterSpec is rejected, as is an IV whose length
		// differs from the block size. For example, an 8-byte IV for ARIA throws.
		if ((spec != null && iv == null) || (iv != null && iv.length != blockSize))
			throw new InvalidAlgorithmParameterException("IV of " + blockSize + " bytes expected");
		decrypt = opMode == Cipher.DECRYPT_MODE;
		initKey(key, decrypt);
		mode.init(decrypt, iv);
	}

	/**
	 * When decrypting, holdLast keeps an aligned final block buffered. For example, 32 bytes give
	 * 16 out and 16 held, and doFinal then checks the padding on the held block.
	 */
	protected byte[] update(byte[] input, int offset, int len) {
		return mode.update(input, offset, len, decrypt);
	}

	protected byte[] doFinal(byte[] input, int offset, int len)
		throws IllegalBlockSizeException, BadPaddingException {
		try {
			if (!decrypt) {
				// Only this call's input is padded. Bytes still buffered from update are chained
				// in front of it by Mode.
				byte[] padded = padding.pad(Arrays.copyOfRange(input, offset, offset + len), len);
				return mode.update(padded, 0, padded.length, false);
			}
			// holdLast is false, so the held block is decrypted now. Any bytes left over mean the
			// ciphertext was not block-aligned.
			byte[] out = mode.update(input, offset, len, false);
			if (mode.getBufferedCount() != 0)
				throw new IllegalBlockSizeException("Input length not multiple of " + blockSize + " bytes");
			try {
				// The output is cut to the length getPadLength returns. Its
				// IllegalArgumentException is reported as BadPaddingException.
				return Arrays.copyOf(out, padding.getPadLength(out, out.length));
			} catch (IllegalArgumentException e) {
				throw new BadPaddingException(e.getMessage());
			}
		} finally {
			// In finally, so even a failed call returns the chain to the IV and empties the buffer
			// for the next message.
			mode.reset();
		}
	}
}
