package zenvetia.core.provider.cipher;

import zenvetia.core.javax.crypto.IllegalBlockSizeException;

/**
 * Padding of a block cipher. It reads the block size and the count of bytes the mode holds back,
 * so that the padded total is a whole number of blocks.
 */
abstract class Padding {

	private final Mode mode;

	Padding(Mode mode) {
		this.mode = mode;
	}

	final int getBlockSize() {
		return mode.getBlockSize();
	}

	final int getBufferedCount() {
		return mode.getBufferedCount();
	}

	/** The first _inputoff bytes of _input followed by the padding. */
	abstract byte[] pad(byte[] _input, int _inputoff) throws IllegalBlockSizeException;

	/** The length of the data in the first _s bytes of _p; IllegalArgumentException when bad. */
	abstract int getPadLength(byte[] _p, int _s);
}
