/*
 * Computes the 20-byte SHA-1 digest incrementally as a MessageDigestSpi. The buffering in update
 * and the padding arithmetic in finalizeDigest follow the same pattern as MD5. Here, though, block
 * bytes are read as big-endian words and the bit length is written most significant byte first.
 * processBlock expands each 16-word block to 80 words with expandMessage, runs four groups of
 * twenty steps over the five-word state, and adds the saved input state back. finalizeDigest
 * resets the instance after producing its result.
 */
package zenvetia.core.provider.md;

import zenvetia.core.javax.crypto.MessageDigestSpi;

public final class SHA1 extends MessageDigestSpi implements Cloneable {

	private static int blockSize = 64;

	private byte[] buffer = new byte[blockSize];

	private int bufferOffset = 0;
	private int[] state;
	/**
	 * Bytes fed since the last reset; byteCount & 0x3f always equals bufferOffset, which the
	 * padding computation depends on.
	 */
	private long byteCount = 0;

	public SHA1() {

	    state = new int[5];

	    state[0] = 0x67452301;
	    state[1] = 0xefcdab89;
	    state[2] = 0x98badcfe;
	    state[3] = 0x10325476;
	    state[4] = 0xc3d2e1f0;
	}

	protected byte[] finalizeDigest() {

		int padLength = 56 - (int) (byteCount & 0x3f);

		if (padLength <= 0) {
			padLength += 64;
		}

		buffer[bufferOffset] = (byte) 0x80;

		int padStart = 1;

		// Taken only when 56 to 63 bytes are buffered. The marker and zeros finish this block, the
		// rest of the padding and the length fill the next, and bufferOffset ends at 56 either
		// way.
		if (bufferOffset + padLength > blockSize) {

			padStart = blockSize - bufferOffset;

			for (int i = 1; i < padStart; ++i) {
			    buffer[bufferOffset + i] = 0;
			}

			processBlock(state, bytesToWords(buffer, 0, blockSize));

			// negative offset so that the remaining padding continues at the start of the buffer
			bufferOffset = -padStart;
		}

		for (int i = padStart; i < padLength; ++i) {
		    buffer[bufferOffset + i] = 0;
		}

		bufferOffset += padLength;

		long lBits = byteCount * 8;

		for (int i = 0; i < 8; i++) {
		    // Big-endian bit count: i = 0 writes bits 56 to 63.
		    buffer[bufferOffset + i] = (byte) (lBits >>> (8 * (7 - i)) & 0xff);
		}

		processBlock(state, bytesToWords(buffer, 0, blockSize));

		byte[] digest = stateToBytes(state);

		resetState();

		return digest;
	}

	protected void reset() {
		resetState();
	}

	private final void resetState() {

		bufferOffset = 0;

		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
		state[4] = 0xc3d2e1f0;

		byteCount = 0;
	}

	protected void update(byte in) {

	    byte[] buf = new byte[1];
	    buf[0] = in;

	    update(buf, 0, 1);
	}

	protected void update(byte[] in, int inOff, int len) {

	    int n = len;
	    int i = 0;

	    // Fills and processes whole blocks while the free space fits in what remains, so
	    // bufferOffset is back in 0..63 when the method returns.
	    while ((blockSize - bufferOffset) <= n) {

	    	int d = blockSize - bufferOffset;

	    	System.arraycopy(in, i + inOff, buffer, bufferOffset, d);
	    	processBlock(state, bytesToWords(buffer, 0, blockSize));

	    	n = n - d;
	    	bufferOffset = 0;
	    	i = i + d;
	    }

	    System.arraycopy(in, i + inOff, buffer, bufferOffset, n);
	    bufferOffset = bufferOffset + n;
	    byteCount = byteCount + len;
	}

	public Object clone() throws CloneNotSupportedException {

		// Copies state and buffer into the new instance's own arrays so the two can be updated
		// independently.
		SHA1 clone = new SHA1();

		clone.bufferOffset = this.bufferOffset;
		clone.byteCount = this.byteCount;

		System.arraycopy(this.state, 0, clone.state, 0, 5);
		System.arraycopy(this.buffer, 0, clone.buffer, 0, blockSize);

		return clone;
	}

	private static final byte[] stateToBytes(int[] state) {

		byte[] bytes = new byte[4 * state.length];

		for (int i = 0; i < bytes.length; ++i) {
			// Writes each word most significant byte first. For i from 4 on, (3 - i) % 4 is
			// negative in Java, e.g. -1 for i = 4. A shift by -8 uses only the low five bits of
			// the count, i.e. 24, so each word still starts with its top byte.
			bytes[i] = (byte) (state[i / 4] >>> (8 * ((3 - i) % 4)) & 0xff);
		}

		return bytes;
	 }

	private static final int[] bytesToWords(byte[] bytes, int offset, int length) {

		int[] words = new int[(length + 3) / 4];

		for (int i = 0; i < length; ++i) {
			// Same shift behaviour as stateToBytes, assembling big-endian words. The & 0xff stops
			// sign extension, and += works as OR on the disjoint bits of a zeroed int.
			words[i / 4] += (bytes[i + offset] & 0xff) << (8 * ((3 - i) % 4));
		}

		return words;
	 }

	/**
	 * One step with the choice function. t combines s[a] rotated left 5, the choice of s[c] or
	 * s[d] by s[b], s[e], message word x[i] and the round constant. The five words then shift down
	 * one place, with the old s[b] rotated left 30 into s[c].
	 */
	private static void roundFirst(int[] s, int x[], int a, int b, int c, int d, int e, int i) {

		int t = (s[a] << 5 | s[a] >>> 27) + (s[b] & s[c] | ~s[b] & s[d]) + s[e] + x[i] + 0x5a827999;
		s[e] = s[d];
		s[d] = s[c];
		s[c] = s[b] << 30 | s[b] >>> 2;
		s[b] = s[a];
		s[a] = t;
	}

	/**
	 * Same step shape as roundFirst, with the XOR of s[b], s[c] and s[d].
	 */
	private static void roundSecond(int[] s, int x[], int a, int b, int c, int d, int e, int i) {

	    	int t = (s[a] << 5 | s[a] >>> 27) + (s[b] ^ s[c] ^ s[d]) + s[e] + x[i] + 0x6ed9eba1;
	    	s[e] = s[d];
	    	s[d] = s[c];
	    	s[c] = s[b] << 30 | s[b] >>> 2;
	    	s[b] = s[a];
	    	s[a] = t;
	}

	private static void roundThird(int[] s, int x[], int a, int b, int c, int d, int e, int i) {

		// Uses the bitwise majority of s[b], s[c] and s[d]; subtracting 0x70e44324 equals adding
		// 0x8f1bbcdc modulo 2^32.
		int t = (s[a] << 5 | s[a] >>> 27) + (s[b] & s[c] | s[b] & s[d] | s[c] & s[d]) + s[e] + x[i] - 0x70e44324;
		s[e] = s[d];
		s[d] = s[c];
		s[c] = s[b] << 30 | s[b] >>> 2;
		s[b] = s[a];
		s[a] = t;
	}

	private static void roundFourth(int[] s, int x[], int a, int b, int c, int d, int e, int i) {

	    	// Parity function again; subtracting 0x359d3e2a equals adding 0xca62c1d6 modulo 2^32.
	    	int t = (s[a] << 5 | s[a] >>> 27) + (s[b] ^ s[c] ^ s[d]) + s[e] + x[i] - 0x359d3e2a;
	    	s[e] = s[d];
	    	s[d] = s[c];
	    	s[c] = s[b] << 30 | s[b] >>> 2;
	    	s[b] = s[a];
	    	s[a] = t;
	}

	private static void processBlock(int[] s, int[] array) {

	    	// The word indices never change because each step shifts the words itself; only the
	    	// step function and the index range into the 80-word schedule differ between the four
	    	// loops.
	    	final int roundFirstA = 0;
	    	final int roundFirstB = 1;
	    	final int roundFirstC = 2;
	    	final int roundFirstD = 3;
	    	final int roundFirstE = 4;
	    	final int roundFirstLimit = 20;

	    	final int roundSecondA = 0;
	    	final int roundSecondB = 1;
	    	final int roundSecondC = 2;
	    	final int roundSecondD = 3;
	    	final int roundSecondE = 4;
	    	final int roundSecondLimit = 40;

	    	final int roundThirdA = 0;
	    	final int roundThirdB = 1;
	    	final int roundThirdC = 2;
	    	final int roundThirdD = 3;
	    	final int roundThirdE = 4;
	    	final int roundThirdLimit= 60;

	    	final int roundFourthA = 0;
	    	final int roundFourthB = 1;
	    	final int roundFourthC = 2;
	    	final int roundFourthD = 3;
	    	final int roundFourthE = 4;
	    	final int roundFourthLimit = 80;

	    	// Replaces the local reference with the 80-word expansion; the caller's 16-word array
	    	// is left untouched.
	    	array = expandMessage(array);

	        int[] state = new int[5];
	        System.arraycopy(s, 0, state, 0, 5);

	        for (int i = 0; i < roundFirstLimit; i++) {
	        	roundFirst(s, array, roundFirstA, roundFirstB, roundFirstC, roundFirstD, roundFirstE, i);
	        }

	        for (int i = 20; i < roundSecondLimit; i++) {
	        	roundSecond(s, array, roundSecondA, roundSecondB, roundSecondC, roundSecondD, roundSecondE, i);
	        }

	        for (int i = 40; i < roundThirdLimit; i++) {
	        	roundThird(s, array, roundThirdA, roundThirdB, roundThirdC, roundThirdD, roundThirdE, i);
	        }

	        for (int i = 60; i < roundFourthLimit; i++) {
	        	roundFourth(s, array, roundFourthA, roundFourthB, roundFourthC, roundFourthD, roundFourthE, i);
	        }

	    	for (int i = 0; i < 5; i++) {
	    	    s[i] += state[i];
	    	}
	}

	private static int[] expandMessage(int[] array) {

		final int[] w = new int[80];

		System.arraycopy(array, 0, w, 0, 16);

		for (int i = 16; i < 80; i++) {

		    // Each new word is the XOR of four earlier ones, rotated left by one bit on the next
		    // line, so indices must be filled upward.
		    w[i] = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
		    w[i] = w[i] << 1 | w[i] >>> 31;
		}

		return w;
	 }
}
