/*
 * Computes the 28-byte SHA-224 digest as a MessageDigestSpi, using the SHA-256 compression over an
 * eight-word state. The update methods buffer input into 64-byte blocks. processBlock expands each
 * block into the 64-word schedule and runs 64 steps built from ch, maj and the sigma functions.
 * finalizeInto pads the last block, processes it and writes all eight state words as 32 big-endian
 * bytes; the digest methods then keep only the first 28. reset loads the initial state; the
 * constructor calls it, and finalization calls it when requested.
 */
package zenvetia.core.provider.md;

import zenvetia.core.javax.crypto.MessageDigestSpi;

public class SHA224 extends MessageDigestSpi implements Cloneable {

	private static final int OUTPUT_LENGTH = 32;
    private static final int BLOCK_LENGTH = 64;


    private final byte[] buffer;
    private int bufferOffset;
    private long byteCount;

    private static final int roundConstants[] =
    {
        1116352408, 1899447441, -1245643825, -373957723, 961987163,
        1508970993, -1841331548, -1424204075, -670586216, 310598401,
        607225278, 1426881987, 1925078388, -2132889090, -1680079193,
        -1046744716, -459576895, -272742522, 264347078, 604807628,
        770255983, 1249150122, 1555081692, 1996064986, -1740746414,
        -1473132947, -1341970488, -1084653625, -958395405, -710438585,
        113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291,
        1695183700, 1986661051, -2117940946, -1838011259, -1564481375,
        -1474664885, -1035236496, -949202525, -778901479, -694614492,
        -200395387, 275423344, 430227734, 506948616, 659060556, 883997877,
        958139571, 1322822218, 1537002063, 1747873779, 1955562222,
        2024104815, -2067236844, -1933114872, -1866530822, -1538233109,
        -1090935817, -965641998
    };

    private final int state[] = new int[8];
    /**
     * Per-instance scratch for the message schedule, overwritten by every processBlock call.
     */
    private final int schedule[] = new int[64];

    public SHA224() {
    	buffer = new byte[BLOCK_LENGTH];
        reset();
    }

    protected void update(byte b) {

    	byteCount += 1;
    	buffer[bufferOffset++] = b;

    	// Processes a full buffer at once, so bufferOffset stays below 64 between calls and
    	// finalizeInto always has room for the marker byte.
    	if(bufferOffset == BLOCK_LENGTH) {

    		processBlock(buffer, 0);
    		bufferOffset = 0;
    	}
    }

    protected void update(byte[] input, int offset, int lenght) {

    	byteCount += lenght;

    	int chunk;

    	// Assigns chunk, the free space, before comparing. For example, with 10 buffered and
    	// lenght 130, chunks of 54 and 64 are processed and 12 bytes remain buffered.
    	while(lenght >= (chunk = BLOCK_LENGTH - bufferOffset)) {

    		System.arraycopy(input, offset, buffer, bufferOffset, chunk);
    		processBlock(buffer, 0);

    		lenght -= chunk;
    		offset += chunk;

    		bufferOffset = 0;
    	}

    	System.arraycopy(input, offset, buffer, bufferOffset, lenght);
    	bufferOffset += lenght;
    }

    protected byte[] finalizeDigest() {
    	return digest();
    }

    protected void reset() {

    	bufferOffset = 0;
        byteCount = 0;
        state[0] = 0xc1059ed8;
        state[1] = 0x367cd507;
        state[2] = 0x3070dd17;
        state[3] = 0xf70e5939;
        state[4] = 0xffc00b31;
        state[5] = 0x68581511;
        state[6] = 0x64f98fa7;
        state[7] = 0xbefa4fa4;
    }

    protected void writeState(byte[] out, int outOff) {

    	for(int i=0; i<state.length; i++) {

    		for(int j=0; j<4; j++) {

    			// j = 0 takes the lowest byte and stores it last of the four, giving big-endian
    			// order.
    			out[outOff + i*4 + (3-j)] = (byte) (state[i] >>> 8*j);
    		}
    	}
    }

   protected void processBlock(byte[] in, int inOff) {

    	final int schedule[] = this.schedule;

    	for(int i=0; i<16; i++) {

    		// Reads big-endian words; the first byte needs no mask because the shift by 24 drops
    		// its sign-extended bits.
    		schedule[i] =  in[inOff++] << 24 | (in[inOff++] & 255) <<  16 |
    		(in[inOff++] & 255) << 8 | in[inOff++] & 255;
    	}

    	for(int i=16; i<64; i++) {
    		// Expands 16 words to 64; each word depends on four earlier ones, so the index must
    		// run upward.
    		schedule[i] = smallSigma1(schedule[i-2]) + schedule[i-7] + smallSigma0(schedule[i-15]) + schedule[i-16];
    	}

    	int r0 = state[0];
    	int r1 = state[1];
    	int r2 = state[2];
    	int r3 = state[3];
    	int r4 = state[4];
    	int r5 = state[5];
    	int r6 = state[6];
    	int r7 = state[7];

    	for(int i=0; i<64; i++) {

    		int T1 = r7 + bigSigma1(r4) + ch(r4, r5, r6) + roundConstants[i] + schedule[i];
    		int T2 = bigSigma0(r0) + maj(r0, r1, r2);

    		r7 = r6;
    		r6 = r5;
    		r5 = r4;
    		r4 = r3 + T1;
    		r3 = r2;
    		r2 = r1;
    		r1 = r0;
    		r0 = T1 + T2;
    	}

    	// Adds the step results to the chaining state from before the block.
    	state[0] += r0;
    	state[1] += r1;
    	state[2] += r2;
    	state[3] += r3;
    	state[4] += r4;
    	state[5] += r5;
    	state[6] += r6;
    	state[7] += r7;
    }

    private final int ch(int t, int t1, int t2) {

    	// Takes each bit from t1 where t is 1 and from t2 where t is 0.
    	return t & t1 ^ ~ t & t2;
    }

    private final int maj(int t, int t1, int t2) {

    	// Each result bit is the majority of the three input bits.
    	return t & t1 ^ t & t2 ^ t1 & t2;
    }

    private final int bigSigma0(int t) {

    	return rotateRight(2, t) ^ rotateRight(13, t) ^ rotateRight(22, t);
    }

    private final int bigSigma1(int t) {

    	return rotateRight(6, t) ^ rotateRight(11, t) ^ rotateRight(25, t);
    }

    private final int smallSigma0(int t) {

    	return rotateRight(7, t) ^ rotateRight(18, t) ^ shiftRight(3, t);
    }

    private final int smallSigma1(int t) {

    	return rotateRight(17, t) ^ rotateRight(19, t) ^ shiftRight(10, t);
    }

    private final int shiftRight(int n, int x) {

    	return x >>> n;
    }

    private final int rotateRight(int n, int x) {

    	// Rotates right by n; every call here passes n between 2 and 25, so neither shift is by 0
    	// or 32.
    	return x >>> n | x << 32 - n;
    }

    private int finalizeInto(byte[] out, int oOff, int len, boolean reset) {

    	// -128 is the 0x80 marker byte.
    	buffer[bufferOffset++] = -128;

    	int l = BLOCK_LENGTH - 8;

    	// With 56 or more bytes buffered before the marker there is no room for the 8-byte length.
    	// For example, 60 buffered leaves offset 61, so bytes 61 to 63 are zeroed, the block is
    	// processed and padding restarts at 0.
    	if(bufferOffset > l) {

    		while(bufferOffset < BLOCK_LENGTH) {
    			buffer[bufferOffset++] = 0;
    		}

    		processBlock(buffer, 0);
    		bufferOffset = 0;
    	}

    	while(bufferOffset < l) {
    		buffer[bufferOffset++] = 0;
    	}

    	long lb = byteCount << 3;

    	// Writes the bit count most significant byte first into bytes 56 to 63.
    	for(int p=56; p>=0; p-=8) {
    		buffer[bufferOffset++] = (byte) (lb >>> p);
    	}

    	processBlock(buffer, 0);
    	// Writes all 32 state bytes; cutting them to 28 happens in the digest methods.
    	writeState(out, oOff);

    	if(reset) {
    		reset();
    	}

    	return OUTPUT_LENGTH;
    }

    public void extract(int[] h, int offset) {

        // Copies the raw state words without finalizing, so they reflect only the whole blocks
        // processed so far.
        for (int i = 0; i < state.length; i++) {
            h[i + offset] = state[i];
        }
    }

    public byte[] digest() {

    	byte[] out = new byte[OUTPUT_LENGTH];

    	// Always resets, so the instance is ready for a new message.
    	finalizeInto(out, 0, OUTPUT_LENGTH, true);

    	// SHA-224 output is the first 28 bytes of the full state
    	byte[] out2 = new byte[28];

    	for(int i=0; i< out2.length; i++) {
    		out2[i] = out[i];
    	}

    	return out2;
    }

    /**
     * Writes the 28-byte digest to out at offset.
     */
    public void digest(boolean reset, byte[] out, int offset) {

    	byte[] full = new byte[OUTPUT_LENGTH];

    	// When reset is false, the state stays as it was after padding rather than returning to
    	// the initial values.
    	finalizeInto(full, 0, OUTPUT_LENGTH, reset);
    	System.arraycopy(full, 0, out, offset, 28);
    }

    /**
     * In bits, as SHA256 reports 256.
     */
    public final int digestSize() {
    	return 224;
    }
}
