/*
 * Loading the class registers the ZenveTia provider through the static block. init then loads the
 * SG_KM configuration from a home directory and hands it to the logger factory and CertStore. main
 * shows an encrypt-then-decrypt round trip.
 */
package com.sg.elrolix.km.api;

import com.sg.common.configuration.ConfigureException;
import com.sg.common.configuration.ConfigureLoader;
import com.sg.elrolix.km.logging.KMLoggerFactory;

import java.io.IOException;

import zenvetia.core.crypto.util.Base64Util;
import zenvetia.core.provider.ZenveTia;

public class KMInit {
	private static boolean initialized = false;
    static  {
        ZenveTia.addProvider();
    }

	/**
	 * @param homeDir
	 * @throws IOException
	 * @throws ConfigureException
	 * @throws KMCryptoException
	 */
	public static synchronized void init(String homeDir) throws IOException,
			ConfigureException, KMCryptoException {
		// Later calls return at once, even with a different homeDir.
		if (initialized)
			return;
        ConfigureLoader loader = ConfigureLoader.getInstance("SG_KM");
        loader.setLogEnable(false);
        loader.load(homeDir);
        KMLoggerFactory.getInstance().setConfig(loader.getConfigUtils());
        CertStore.initStore(loader.getConfigUtils());
        // Set only after every step succeeds, so a failed load leaves it false and a later call
        // retries.
        initialized = true;
    }

	public static void main(String[] args) throws Exception{
		KMInit.init(".");
		KMSecretKey key = KMSecretKeyFactory.getInstance().generateSecretKey();
		KMCipher cipher = new KMCipher("ARIA/CBC/PKCS5");
		cipher.init(KMConstants.ENCRYPT_MODE, key);
		byte[] encrypted = cipher.doFinal("123456".getBytes());
		System.out.println(Base64Util.encode(encrypted));
		cipher.init(KMConstants.DECRYPT_MODE, key);
		byte[] decrypted = cipher.doFinal(encrypted);
		System.out.println(new String(decrypted));
	}
}
