/*
 * Computes the 16-byte MD5 digest incrementally as a MessageDigestSpi. Input bytes from either
 * update method are gathered into a 64-byte buffer. Each time the buffer fills, processBlock turns
 * it into sixteen little-endian words and mixes them into the four-word state. finalizeDigest pads
 * the remaining bytes with a 0x80 marker, zeros and the little-endian bit count, then runs the
 * last one or two blocks and serialises the state. It then resets, so one instance can hash
 * several messages in sequence. buffer, bufferOffset, byteCount and state are shared by all these
 * methods and must stay consistent, so clone copies every one of them.
 */
package zenvetia.core.provider.md;

import zenvetia.core.javax.crypto.MessageDigestSpi;

public final class MD5 extends MessageDigestSpi implements Cloneable {

	private static int blockSize = 64;

	private byte[] buffer = new byte[blockSize];
	private int bufferOffset = 0;
	/**
	 * Four chaining words, set to the fixed initial values by the constructor and resetState and
	 * updated after every 64-byte block.
	 */
	private int[] state;
	/**
	 * Total bytes fed since the last reset; finalizeDigest relies on byteCount & 0x3f equalling
	 * bufferOffset.
	 */
	private long byteCount = 0;

	public MD5() {

	    state = new int[4];
	    state[0] = 0x67452301;
	    state[1] = 0xefcdab89;
	    state[2] = 0x98badcfe;
	    state[3] = 0x10325476;
	}

	protected byte[] finalizeDigest() {

		// Pads so the data ends at byte 56 of a block, leaving 8 bytes for the length. With 10
		// bytes buffered padLength is 46. With 56 to 63 buffered the difference is zero or
		// negative, so 64 is added and the padding spills into a second block.
		int padLength = 56 - (int) (byteCount & 0x3f);

		if (padLength <= 0) padLength += 64;

		// bufferOffset is in 0..63 here because update processes the buffer as soon as it fills,
		// so the 0x80 marker always fits.
		buffer[bufferOffset] = (byte) 0x80;
		int padStart = 1;

		// True only when 56 or more bytes are buffered. For example, 60 buffered gives padLength
		// 60 and padStart 4: bytes 61 to 63 are zeroed, the block is processed, and the loop below
		// zeros bytes 0 to 55 of the next block.
		if (bufferOffset + padLength > blockSize) {

			padStart = blockSize - bufferOffset;

			for (int i = 1; i < padStart; ++i) {
			    buffer[bufferOffset + i] = 0;
			}

			processBlock(state, bytesToInts(buffer, 0, blockSize));

			// negative offset so that the remaining padding continues at the start of the buffer
			bufferOffset = -padStart;
		}

		// Starts at padStart because the earlier padding bytes are already written; in the spill
		// case the negative offset makes buffer[bufferOffset + i] land at index 0 onward.
		for (int i = padStart; i < padLength; ++i) {
		    buffer[bufferOffset + i] = 0;
		}

		// Either way bufferOffset ends at 56, e.g. -4 + 60 = 56, which is where the 8-byte length
		// goes.
		bufferOffset += padLength;

		long lBits = byteCount * 8;

		// Writes the message length in bits least significant byte first, matching the
		// little-endian word order of bytesToInts.
		for (int i = 0; i < 8; i++) {
		    buffer[bufferOffset + i] = (byte) (lBits >>> (8 * i) & 0xff);
		}

		processBlock(state, bytesToInts(buffer, 0, blockSize));

		byte[] digest = intsToBytes(state);

		// Resets after the digest is captured so the instance starts a fresh message.
		resetState();

		return digest;
	}

	protected void reset() {
		resetState();
	}

	private final void resetState() {

		bufferOffset = 0;
		byteCount = 0;

		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
	}

	protected void update(byte in) {

		// Wraps the byte in a one-element array so single bytes share the buffering and counting
		// of the array update.
		byte[] buf = new byte[1];
		buf[0] = in;

		update(buf, 0, 1);
	}

	protected void update(byte[] in, int inOff, int len) {

		int n = len;
		int i = 0;

		// Uses <= so a buffer that fills exactly is processed at once and bufferOffset drops to 0,
		// which keeps it in 0..63 between calls. Example: with 50 buffered and len 100, the loop
		// consumes 14, then 64, leaving 22 to store.
		while ((blockSize - bufferOffset) <= n) {

			int d = blockSize - bufferOffset;

			System.arraycopy(in, i + inOff, buffer, bufferOffset, d);
			processBlock(state, bytesToInts(buffer, 0, blockSize));

			n = n - d;
			bufferOffset = 0;
			i = i + d;
		}

		// Copies the leftover bytes, always fewer than the free space, to continue the partial
		// block; len 0 copies nothing.
		System.arraycopy(in, i + inOff, buffer, bufferOffset, n);

		bufferOffset = bufferOffset + n;
		// Counts the original len, not n, because n has been reduced by the bytes already
		// processed.
		byteCount = byteCount + len;
	}

	public Object clone() throws CloneNotSupportedException {

		// Builds a fresh instance rather than calling super.clone, then copies state and buffer
		// element by element, so the copy and the original do not share arrays.
		MD5 clone = new MD5();

		clone.bufferOffset = this.bufferOffset;
		clone.byteCount = this.byteCount;

		System.arraycopy(this.state, 0, clone.state, 0, 4);
		System.arraycopy(this.buffer, 0, clone.buffer, 0, blockSize);

		return clone;
	}

	/**
	 * One step of the first round. It adds to s[a] the bitwise choice between s[c] and s[d]
	 * selected by s[b], the message word x[k] and the step constant z. It then rotates left by w
	 * and adds s[b]. Passing the word indices in rotated order lets each step update a different
	 * word without moving values around.
	 */
	private static void roundF(int[] s, int[] x, int a, int b, int c, int d, int k, int w, int z) {

        s[a] += (s[b] & s[c] | ~s[b] & s[d]) + x[k] + z;
        s[a] = (s[a] << w | s[a] >>> (32 - w)) + s[b];
    }

    /**
     * Like roundF, but s[d] selects between s[b] and s[c].
     */
    private static void roundG(int[] s, int array[], int a, int b, int c, int d, int k, int l, int m) {

        s[a] += (s[b] & s[d] | s[c] & ~s[d]) + array[k] + m;
        s[a] = (s[a] << l | s[a] >>> (32 - l)) + s[b];
    }

    /**
     * Like roundF, with the XOR of the three other words as the mixing function.
     */
    private static void roundH(int[] s, int[] array, int a, int b, int c, int d, int k, int w, int x) {

        s[a] += (s[b] ^ s[c] ^ s[d]) + array[k] + x;
    	s[a] = (s[a] << w | s[a] >>> (32 - w)) + s[b];
    }

    /**
     * Like roundF, with s[c] XOR (s[b] OR NOT s[d]) as the mixing function.
     */
    private static void roundI(int[] s, int[] array, int a, int b, int c, int d, int k, int w, int x) {

        s[a] += (s[c] ^ (s[b] | ~s[d])) + array[k] + x;
        s[a] = (s[a] << w | s[a] >>> (32 - w)) + s[b];
    }

    private static void processBlock(int[] s, int[] array) {

        // Snapshot of the chaining words taken before the 64 steps and added back at the end, so
        // each block's result builds on the previous state.
        int[] state = new int[4];

        System.arraycopy(s, 0, state, 0, 4);

        // The first round reads message words in order 0 to 15; the later rounds read them in
        // other orders, given by the k argument.
        roundF(s, array, 0, 1, 2, 3, 0, 7, 0xd76aa478);
        roundF(s, array, 3, 0, 1, 2, 1, 12, 0xe8c7b756);
        roundF(s, array, 2, 3, 0, 1, 2, 17, 0x242070db);
        roundF(s, array, 1, 2, 3, 0, 3, 22, 0xc1bdceee);
        roundF(s, array, 0, 1, 2, 3, 4, 7, 0xf57c0faf);
        roundF(s, array, 3, 0, 1, 2, 5, 12, 0x4787c62a);
        roundF(s, array, 2, 3, 0, 1, 6, 17, 0xa8304613);
        roundF(s, array, 1, 2, 3, 0, 7, 22, 0xfd469501);
        roundF(s, array, 0, 1, 2, 3, 8, 7, 0x698098d8);
        roundF(s, array, 3, 0, 1, 2, 9, 12, 0x8b44f7af);
        roundF(s, array, 2, 3, 0, 1, 10, 17, 0xffff5bb1);
        roundF(s, array, 1, 2, 3, 0, 11, 22, 0x895cd7be);
        roundF(s, array, 0, 1, 2, 3, 12, 7, 0x6b901122);
        roundF(s, array, 3, 0, 1, 2, 13, 12, 0xfd987193);
        roundF(s, array, 2, 3, 0, 1, 14, 17, 0xa679438e);
        roundF(s, array, 1, 2, 3, 0, 15, 22, 0x49b40821);

        roundG(s, array, 0, 1, 2, 3, 1, 5, 0xf61e2562);
        roundG(s, array, 3, 0, 1, 2, 6, 9, 0xc040b340);
        roundG(s, array, 2, 3, 0, 1, 11, 14, 0x265e5a51);
        roundG(s, array, 1, 2, 3, 0, 0, 20, 0xe9b6c7aa);
        roundG(s, array, 0, 1, 2, 3, 5, 5, 0xd62f105d);
        roundG(s, array, 3, 0, 1, 2, 10, 9, 0x02441453);
        roundG(s, array, 2, 3, 0, 1, 15, 14, 0xd8a1e681);
        roundG(s, array, 1, 2, 3, 0, 4, 20, 0xe7d3fbc8);
        roundG(s, array, 0, 1, 2, 3, 9, 5, 0x21e1cde6);
        roundG(s, array, 3, 0, 1, 2, 14, 9, 0xc33707d6);
        roundG(s, array, 2, 3, 0, 1, 3, 14, 0xf4d50d87);
        roundG(s, array, 1, 2, 3, 0, 8, 20, 0x455a14ed);
        roundG(s, array, 0, 1, 2, 3, 13, 5, 0xa9e3e905);
        roundG(s, array, 3, 0, 1, 2, 2, 9, 0xfcefa3f8);
        roundG(s, array, 2, 3, 0, 1, 7, 14, 0x676f02d9);
        roundG(s, array, 1, 2, 3, 0, 12, 20, 0x8d2a4c8a);

        roundH(s, array, 0, 1, 2, 3, 5, 4, 0xfffa3942);
        roundH(s, array, 3, 0, 1, 2, 8, 11, 0x8771f681);
        roundH(s, array, 2, 3, 0, 1, 11, 16, 0x6d9d6122);
        roundH(s, array, 1, 2, 3, 0, 14, 23, 0xfde5380c);
        roundH(s, array, 0, 1, 2, 3, 1, 4, 0xa4beea44);
        roundH(s, array, 3, 0, 1, 2, 4, 11, 0x4bdecfa9);
        roundH(s, array, 2, 3, 0, 1, 7, 16, 0xf6bb4b60);
        roundH(s, array, 1, 2, 3, 0, 10, 23, 0xbebfbc70);
        roundH(s, array, 0, 1, 2, 3, 13, 4, 0x289b7ec6);
        roundH(s, array, 3, 0, 1, 2, 0, 11, 0xeaa127fa);
        roundH(s, array, 2, 3, 0, 1, 3, 16, 0xd4ef3085);
        roundH(s, array, 1, 2, 3, 0, 6, 23, 0x04881d05);
        roundH(s, array, 0, 1, 2, 3, 9, 4, 0xd9d4d039);
        roundH(s, array, 3, 0, 1, 2, 12, 11, 0xe6db99e5);
        roundH(s, array, 2, 3, 0, 1, 15, 16, 0x1fa27cf8);
        roundH(s, array, 1, 2, 3, 0, 2, 23, 0xc4ac5665);

        roundI(s, array, 0, 1, 2, 3, 0, 6, 0xf4292244);
        roundI(s, array, 3, 0, 1, 2, 7, 10, 0x432aff97);
        roundI(s, array, 2, 3, 0, 1, 14, 15, 0xab9423a7);
        roundI(s, array, 1, 2, 3, 0, 5, 21, 0xfc93a039);
        roundI(s, array, 0, 1, 2, 3, 12, 6, 0x655b59c3);
        roundI(s, array, 3, 0, 1, 2, 3, 10, 0x8f0ccc92);
        roundI(s, array, 2, 3, 0, 1, 10, 15, 0xffeff47d);
        roundI(s, array, 1, 2, 3, 0, 1, 21, 0x85845dd1);
        roundI(s, array, 0, 1, 2, 3, 8, 6, 0x6fa87e4f);
        roundI(s, array, 3, 0, 1, 2, 15, 10, 0xfe2ce6e0);
        roundI(s, array, 2, 3, 0, 1, 6, 15, 0xa3014314);
        roundI(s, array, 1, 2, 3, 0, 13, 21, 0x4e0811a1);
        roundI(s, array, 0, 1, 2, 3, 4, 6, 0xf7537e82);
        roundI(s, array, 3, 0, 1, 2, 11, 10, 0xbd3af235);
        roundI(s, array, 2, 3, 0, 1, 2, 15, 0x2ad7d2bb);
        roundI(s, array, 1, 2, 3, 0, 9, 21, 0xeb86d391);

        for (int i = 0; i < 4; i++) {
            s[i] += state[i];
        }
    }

	/**
	 * Serialises each int least significant byte first; four state words give sixteen bytes, e.g.
	 * 0x04030201 becomes 01 02 03 04.
	 */
	private static final byte[] intsToBytes(int[] ints) {

	    byte[] bytes = new byte[4 * ints.length];

	    for (int i = 0; i < bytes.length; ++i) {
	    	bytes[i] = (byte) (ints[i / 4] >>> (8 * (i % 4)) & 0xff);
	    }

	    return bytes;
	 }

	/**
	 * Packs bytes into little-endian ints, rounding the count up. The += acts as OR because each
	 * byte fills different bits of a zeroed int, and & 0xff stops negative bytes from
	 * sign-extending.
	 */
	private static final int[] bytesToInts(byte[] bytes, int offset, int length) {

		 int[] ints = new int[(length + 3) / 4];

		 for (int i = 0; i < length; ++i) {
			 ints[i / 4] += (bytes[i + offset] & 0xff) << (8 * (i % 4));
		 }

		 return ints;
	 }
}
