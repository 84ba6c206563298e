package com.sg.elrolix.km.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import com.sg.common.configuration.ConfigUtils;

import zenvetia.crypto.util.CipherUtil;

/**
 * The KM store. It keeps the master key named by the settings (km.masterkey.file; a new random
 * key is written there when the file does not exist yet), unwraps document keys with it through
 * InnerCipher, and reads per alias and mode the certificate and the encrypted private key
 * (km.alias.ALIAS.SIGN_CERT|KM_CERT.cert / .key / .password), the default alias being
 * km.default.alias.
 */
public class CertStore implements KMConstants {

	private static final CertStore instance = new CertStore();
	private static final String[] MODES = { "SIGN_CERT", "KM_CERT" };

	private ConfigUtils config;
	private byte[] masterKey;
	private final Map<String, KMPrivateKey> handles = new HashMap<>();
	private final Map<KMPrivateKey, PrivateKey> privateKeys = new IdentityHashMap<>();

	private CertStore() {
	}

	public static CertStore getInstance() {
		return instance;
	}

	public static void initStore(ConfigUtils settings) throws IOException, KMCryptoException {
		instance.init(settings);
	}

	private synchronized void init(ConfigUtils settings) throws IOException, KMCryptoException {
		File file = settings.getFile("km.masterkey.file");
		if (file == null)
			throw new KMCryptoException("km.masterkey.file is not set");
		if (!file.exists()) {
			byte[] key = new byte[16];
			new SecureRandom().nextBytes(key);
			Files.write(file.toPath(), key);
		}
		masterKey = Files.readAllBytes(file.toPath());
		config = settings;
		handles.clear();
		privateKeys.clear();
	}

	private byte[] master(int mode, byte[] data) throws KMCryptoException {
		if (masterKey == null)
			throw new KMCryptoException("KMInit.init has not run");
		InnerCipher cipher = new InnerCipher();
		cipher.init(mode, new CipherParameter(masterKey, null));
		return cipher.doFinal(data);
	}

	/** A raw document key wrapped under the master key. */
	byte[] wrap(byte[] key) throws KMCryptoException {
		return master(ENCRYPT_MODE, key);
	}

	public CipherParameter transform(KMSecretKey key) throws KMCryptoException {
		return new CipherParameter(master(DECRYPT_MODE, key.getEncoded()), key.getIv());
	}

	/** The private key behind a handle of getPrivateKey; null for another handle. */
	public synchronized PrivateKey transform(KMPrivateKey key) {
		return privateKeys.get(key);
	}

	private String setting(String alias, int mode, String item) {
		if (config == null || alias == null || mode < 0 || mode >= MODES.length)
			return null;
		return "km.alias." + alias + "." + MODES[mode] + "." + item;
	}

	/** A handle of the alias's private key for the mode; null when the alias has none or it cannot be read. */
	public synchronized KMPrivateKey getPrivateKey(String alias, int mode) {
		String name = setting(alias, mode, "key");
		if (name == null || config.getFile(name) == null)
			return null;
		KMPrivateKey handle = handles.get(name);
		if (handle == null) {
			try {
				byte[] file = Files.readAllBytes(config.getFile(name).toPath());
				PrivateKey key = CipherUtil.decryptPrivateKey(file, config.getString(setting(alias, mode, "password"), ""));
				handle = new KMPrivateKey(alias);
				handles.put(name, handle);
				privateKeys.put(handle, key);
			} catch (Exception e) {
				return null;
			}
		}
		return handle;
	}

	public KMPrivateKey getPrivateKey(int mode) {
		return getPrivateKey(defaultAlias(), mode);
	}

	/** The alias's certificate for the mode, as in its file; null when the alias has none. */
	public byte[] getCertificate(String alias, int mode) {
		String name = setting(alias, mode, "cert");
		if (name == null || config.getFile(name) == null)
			return null;
		try {
			return Files.readAllBytes(config.getFile(name).toPath());
		} catch (IOException e) {
			return null;
		}
	}

	public byte[] getCertificate(int mode) {
		return getCertificate(defaultAlias(), mode);
	}

	private String defaultAlias() {
		return config == null ? null : config.getString("km.default.alias");
	}
}
