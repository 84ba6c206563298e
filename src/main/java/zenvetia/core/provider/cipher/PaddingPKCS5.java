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
	 * @param _input Los datos a rellenar.
	 * @param _inputoff La longitud de los datos.
	 * @return El bloque rellenado.
	 * @throws IllegalBlockSizeException
	 */
	final byte[] pad(byte[] _input, int _inputoff)
			throws IllegalBlockSizeException {
		// A null input is treated as empty, so _inputoff must then be 0.
		if (_input == null) {
			_input = new byte[0];
		}
		int _nPad = paddingLength(_inputoff);
		byte[] _out = new byte[_inputoff + _nPad];
		System.arraycopy(_input, 0, _out, 0, _inputoff);
		for (int i = 0; i < _nPad; i++) {
			_out[_inputoff + i] = (byte) _nPad;
		}
		return _out;
	}

	/**
	 * Calcula la longitud de los datos sin el relleno.
	 * @param _p El bloque relleno.
	 * @param _s La longitud del bloque relleno.
	 * @return La longitud de los datos sin relleno.
	 */
	final int getPadLength(byte[] _p, int _s) {
		if (_p == null || _s < 1 || _s > _p.length) {
			throw new IllegalArgumentException("Invalid padded block");
		}
		int _nPad = _p[_s - 1] & 0xff;
		// The last byte gives the pad count, which must be 1 to the block size and no more than
		// _s.
		if (_nPad < 1 || _nPad > getBlockSize() || _nPad > _s) {
			throw new IllegalArgumentException("Invalid padding");
		}
		// Every pad byte is checked with no early exit, and any mismatch leaves diff nonzero.
		int diff = 0;
		for (int i = _s - _nPad; i < _s; i++) {
			diff |= (_p[i] & 0xff) ^ _nPad;
		}
		if (diff != 0) {
			throw new IllegalArgumentException("Invalid padding");
		}
		return _s - _nPad;
	}

	/**
	 * Calcula la longitud del relleno.
	 * @param _s La longitud de los datos.
	 * @return La longitud del relleno.
	 */
	final int paddingLength(int _s) {
		int b = getBlockSize();
		int r = getBufferedCount();
		// Buffered bytes count toward alignment, so the result is always 1 to b. For example, b=8,
		// r=3, _s=2 gives 3, and an aligned total adds a full block of 8.
		return b - ((_s + r) % b);
	}

}
