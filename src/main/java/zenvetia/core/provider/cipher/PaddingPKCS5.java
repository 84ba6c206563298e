package zenvetia.core.provider.cipher;

import zenvetia.core.javax.crypto.IllegalBlockSizeException;

final class PaddingPKCS5 extends Padding {

	/**
	 * Constructor de la clase.
	 * @param mode El modo de uso.
	 */
	PaddingPKCS5(Mode mode) {
		super(mode);
	}

	/**
	 * Rellena el bloque.
	 * @param input Los datos a rellenar.
	 * @param inputLen La longitud de los datos.
	 * @return El bloque rellenado.
	 * @throws IllegalBlockSizeException
	 */
	final byte[] pad(byte[] input, int inputLen)
			throws IllegalBlockSizeException {
		// A null input is treated as empty, so inputLen must then be 0.
		if (input == null) {
			input = new byte[0];
		}
		int padLength = paddingLength(inputLen);
		byte[] out = new byte[inputLen + padLength];
		System.arraycopy(input, 0, out, 0, inputLen);
		for (int i = 0; i < padLength; i++) {
			out[inputLen + i] = (byte) padLength;
		}
		return out;
	}

	/**
	 * Calcula la longitud de los datos sin el relleno.
	 * @param padded El bloque relleno.
	 * @param length La longitud del bloque relleno.
	 * @return La longitud de los datos sin relleno.
	 */
	final int getPadLength(byte[] padded, int length) {
		if (padded == null || length < 1 || length > padded.length) {
			throw new IllegalArgumentException("Invalid padded block");
		}
		int padLength = padded[length - 1] & 0xff;
		// The last byte gives the pad count, which must be 1 to the block size and no more than
		// length.
		if (padLength < 1 || padLength > getBlockSize() || padLength > length) {
			throw new IllegalArgumentException("Invalid padding");
		}
		// Every pad byte is checked with no early exit, and any mismatch leaves diff nonzero.
		int diff = 0;
		for (int i = length - padLength; i < length; i++) {
			diff |= (padded[i] & 0xff) ^ padLength;
		}
		if (diff != 0) {
			throw new IllegalArgumentException("Invalid padding");
		}
		return length - padLength;
	}

	/**
	 * Calcula la longitud del relleno.
	 * @param length La longitud de los datos.
	 * @return La longitud del relleno.
	 */
	final int paddingLength(int length) {
		int b = getBlockSize();
		int r = getBufferedCount();
		// Buffered bytes count toward alignment, so the result is always 1 to b. For example, b=8,
		// r=3, length=2 gives 3, and an aligned total adds a full block of 8.
		return b - ((length + r) % b);
	}

}
