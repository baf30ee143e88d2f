package com.weldaza.fma.config;

/**
 * RSA moduli (hex, or fragments of them) that CertificatePinningTrustManager accepts, from the
 * comma-separated setting fma.security.pinned_keys.
 */
public class PinnedPublicKeys {

    public static final String[] KEYS = readKeys();

    /**
     * No setting gives no keys, so no certificate passes.
     */
    private static String[] readKeys() {
        String keys = com.weldaza.fma.util.AppSettings.getProperty("fma.security.pinned_keys");
        // Without the empty check, split would give one empty key instead of none. Keys are not
        // trimmed, so "a, b" keeps a leading space on the second key.
        return keys.isEmpty() ? new String[0] : keys.split(",");
    }
}
