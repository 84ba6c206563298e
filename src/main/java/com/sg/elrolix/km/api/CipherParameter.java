package com.sg.elrolix.km.api;

/** A raw symmetric key and its IV (null for a key-only init). */
public class CipherParameter {

	private final byte[] key;
	private final byte[] iv;

	public CipherParameter(byte[] key, byte[] iv) {
		this.key = key;
		this.iv = iv;
	}

	public byte[] getKey() {
		return key;
	}

	public byte[] getIv() {
		return iv;
	}
}
