/*
 * Passes each client and server certificate check, and the list of accepted issuers, to one trust
 * manager built by the default TrustManagerFactory. It therefore accepts exactly the chains that
 * manager accepts and adds no checks of its own.
 */
package com.ca.arcflash.webservice;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * trusts what the key store trusts
 */
public class EasyX509TrustManager implements X509TrustManager {

	private final X509TrustManager standardTrustManager;

	/**
	 * @param	keystore	the trusted certificates, or null for the JDK's
	 */
	public EasyX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keystore);
		// With a null key store the factory falls back to the store named by
		// javax.net.ssl.trustStore, or else the JDK's cacerts. The cast assumes that the default
		// algorithm's first manager is an X509TrustManager.
		standardTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		standardTrustManager.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		standardTrustManager.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return standardTrustManager.getAcceptedIssuers();
	}
}
