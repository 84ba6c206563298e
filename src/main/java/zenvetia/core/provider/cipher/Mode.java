package zenvetia.core.provider.cipher;

/**
 * CBC chaining over a BlockCipher. Input that does not fill a block waits in the buffer; Padding
 * reads its count. A key-only init has no IV and chains from an all-zero block, so the same key
 * alone decrypts what it encrypted.
 */
final class Mode {

	private final BlockCipher cipher;
	private final int blockSize;
	private final byte[] buffer;
	private byte[] iv;
	private byte[] chain;
	private int count;
	private boolean decrypt;

	Mode(BlockCipher cipher, int blockSize) {
		this.cipher = cipher;
		this.blockSize = blockSize;
		this.buffer = new byte[blockSize];
		this.iv = new byte[blockSize];
	}

	int getBlockSize() {
		return blockSize;
	}

	int getBufferedCount() {
		return count;
	}

	byte[] getIV() {
		return iv.clone();
	}

	void init(boolean decrypt, byte[] iv) {
		this.decrypt = decrypt;
		this.iv = iv == null ? new byte[blockSize] : iv.clone();
		reset();
	}

	/** Back to the state right after init. */
	void reset() {
		chain = iv.clone();
		count = 0;
	}

	/**
	 * Runs every whole block of the buffered bytes and the input. With holdLast a total that ends
	 * on a block boundary keeps its last block buffered, for the padding check of doFinal.
	 */
	byte[] update(byte[] in, int off, int len, boolean holdLast) {
		int blocks = (count + len) / blockSize;
		if (holdLast && blocks > 0 && (count + len) % blockSize == 0) {
			blocks--;
		}
		byte[] out = new byte[blocks * blockSize];
		for (int b = 0; b < blocks; b++) {
			int take = blockSize - count;
			System.arraycopy(in, off, buffer, count, take);
			off += take;
			len -= take;
			count = 0;
			crypt(out, b * blockSize);
		}
		System.arraycopy(in, off, buffer, count, len);
		count += len;
		return out;
	}

	private void crypt(byte[] out, int outOff) {
		if (decrypt) {
			cipher.cryptBlock(buffer, 0, out, outOff);
			for (int i = 0; i < blockSize; i++) {
				out[outOff + i] ^= chain[i];
			}
			System.arraycopy(buffer, 0, chain, 0, blockSize);
		} else {
			for (int i = 0; i < blockSize; i++) {
				buffer[i] ^= chain[i];
			}
			cipher.cryptBlock(buffer, 0, out, outOff);
			System.arraycopy(out, outOff, chain, 0, blockSize);
		}
	}
}
