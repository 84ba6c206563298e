package com.sg.elrolix.km.api;

import java.security.SecureRandom;

/** Makes document keys: a random 16-byte key, wrapped under the KM master key, and a random IV. */
public class KMSecretKeyFactory {

	private static final KMSecretKeyFactory instance = new KMSecretKeyFactory();

	private final SecureRandom random = new SecureRandom();

	private KMSecretKeyFactory() {
	}

	public static KMSecretKeyFactory getInstance() {
		return instance;
	}

	public KMSecretKey generateSecretKey() throws KMCryptoException {
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		random.nextBytes(key);
		random.nextBytes(iv);
		return new KMSecretKey(CertStore.getInstance().wrap(key), iv, key.length);
	}
}
