/*
 * Shares the provider name and two mode numbers with implementing classes.
 */
package com.sg.elrolix.km.api;

public interface KMConstants {

	public String PROVIDER_NAME = "ZenveTia_advance";
	public int ENCRYPT_MODE = 1;
	public int DECRYPT_MODE = 2;

}
