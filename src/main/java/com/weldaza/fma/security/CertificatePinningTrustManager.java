/*
 * Checks the server certificate chain in two stages. First it requires an RSA auth type and asks
 * every trust manager built from the platform's default key store to accept the chain. It then
 * requires at least one certificate's RSA modulus, in hex, to contain one of the entries in
 * PinnedPublicKeys.KEYS. A null or empty chain is rejected with IllegalArgumentException.
 */
package com.weldaza.fma.security;

import com.weldaza.fma.config.PinnedPublicKeys;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.galrelor.android.util.log.Logger;

public class CertificatePinningTrustManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] X509Certificates,
			String s) throws CertificateException {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] X509Certificates,
			String authType) throws CertificateException {

		if (X509Certificates != null
				&& X509Certificates.length > 0) {

			// Matches "rsa" anywhere in the auth type, ignoring case, so a value such as
			// "ECDHE_RSA" passes.
			if (authType != null && authType.toLowerCase().contains("rsa")) {
				try {
					final TrustManagerFactory tmf = TrustManagerFactory
							.getInstance("X509");
					// A null KeyStore makes the factory use the platform's default trust anchors.
					tmf.init((KeyStore) null);
					for (TrustManager trustManager : tmf.getTrustManagers()) {
						((X509TrustManager) trustManager).checkServerTrusted(
								X509Certificates, authType);
					}
				} catch (Exception e) {
					// Every failure from the default check, including a rejected chain, is
					// rethrown as a CertificateException.
					throw new CertificateException(e);
				}
			} else {
				throw new CertificateException("checkServerTrusted: AuthType is not RSA");
			}

			// At least one certificate in the chain must carry a pinned RSA modulus
			boolean knownExponentFound = false;
			for (X509Certificate x509Certificate : X509Certificates) {
				RSAPublicKey key = (RSAPublicKey) x509Certificate
						.getPublicKey();
				// The modulus is compared as a hex string without leading zeros, and a match is a
				// case-insensitive substring test.
				String publicKey = key.getModulus().toString(16);
				for (String s0 : PinnedPublicKeys.KEYS) {
					if (publicKey.toLowerCase().contains(s0.toLowerCase())) {
						knownExponentFound = true;
						break;
					}
				}
				if (knownExponentFound)
					break;
			}
			if (!knownExponentFound) {
				throw new CertificateException("Public Key doesn't match");
			}
			Logger.log("Cert Pinned!");
		} else if (X509Certificates == null) {
			throw new IllegalArgumentException(
					"checkServerTrusted: X509Certificate array is null");
		} else {
			throw new IllegalArgumentException(
					"checkServerTrusted: X509Certificate is empty");
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

}
