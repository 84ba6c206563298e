/*
 * Holds an alias that only package code can set, readable publicly.
 */
package com.sg.elrolix.km.api;

public class KMPrivateKey {

	private String alias;

	KMPrivateKey(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}
}
