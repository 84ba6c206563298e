/*
 * Triple DES block cipher on 8-byte blocks built from three DES instances. initKey splits a 24- or
 * 21-byte key into three equal slices, one per DES instance, and cryptBlock passes each block
 * through all three in sequence, so initKey must run before any block is processed.
 */
package zenvetia.core.provider.cipher;

import java.security.InvalidKeyException;
import java.security.Key;

public final class TripleDES extends BlockCipher {
	

	private DES sk1 = new DES();
	private DES sk2 = new DES();
	private DES sk3 = new DES();

	private static final int blockSize = 8;
	private static final int tripleDesKeyLength = 24;
	private static final int tripleDesCompactKeyLength = 21;
	private static final int desKeyLength = 8;


	//======================================================================
	public TripleDES() {
		super(blockSize);
	}


	//======================================================================
	protected void initKey(Key key, boolean message2block)
		throws InvalidKeyException {


		byte[] data = key.getEncoded();
		if (data == null)
			throw new InvalidKeyException("Null user key");

		int purgeLen;
		// A 24-byte key gives three 8-byte slices at offsets 0, 8 and 16; a 21-byte key gives
		// three 7-byte slices at offsets 0, 7 and 14.
		if (data.length == tripleDesKeyLength)
			purgeLen = desKeyLength;
		else if (data.length == tripleDesCompactKeyLength)
			purgeLen = desKeyLength-1;
		else
			throw new InvalidKeyException("Invalid user key length");
		
		byte[] key8bytes = new byte[purgeLen];


		// First DES key
		System.arraycopy(data, 0, key8bytes, 0, purgeLen);
		RawSecretKey k1 = new RawSecretKey("DES", key8bytes);
		sk1.initKey(k1, message2block);


		// Second DES key
		System.arraycopy(data, purgeLen, key8bytes, 0, purgeLen);
		RawSecretKey k2 = new RawSecretKey("DES", key8bytes);
		// The middle cipher gets the opposite flag from the two outer ones.
		sk2.initKey(k2, !message2block);


		// Third DES key
		System.arraycopy(data, purgeLen*2, key8bytes, 0, purgeLen);
		RawSecretKey k3 = new RawSecretKey("DES", key8bytes);
		sk3.initKey(k3, message2block);


		// The outer keys swap places so the chain runs in reverse order
		if (message2block) {
			DES temp = sk1;
			sk1 = sk3;
			sk3 = temp;
		}

	}


	//======================================================================
	protected void cryptBlock(byte[] in, int in_off, byte[] out, int out_off) {

		sk1.cryptBlock(in, in_off, out, out_off);
		// The second and third stages work in place on out, each taking the previous stage's
		// output as its input.
		sk2.cryptBlock(out, out_off, out, out_off);
		sk3.cryptBlock(out, out_off, out, out_off);
	}


}
