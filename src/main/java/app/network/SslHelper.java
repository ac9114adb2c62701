/*
 * Builds TLS parts for an HTTP client: a socket factory and a trust manager that first runs the
 * platform's default certificate check and then requires the leaf certificate's subject name to
 * contain one of the strings in trustedHosts. A hostname verifier also consults that set.
 * trustedHosts is shared static state read on every handshake, and while it is null the whitelist
 * steps are skipped. setTrustedHosts must therefore run before connections are made if the
 * whitelist is to apply.
 */
package app.network;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL证书和HostName验证帮助类
 */
public class SslHelper {

    /**
     * Shared by the trust manager and HostVerifier, and replaced rather than copied by
     * setTrustedHosts.
     */
    public static Set<String> trustedHosts;

    /**
     * 创建HTTPS的SSL连接Socket工厂
     */
    public static SSLSocketFactory createSocketFactory() {
        // Stays null when the context cannot be created or initialized, so callers must check the
        // result before installing it.
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLSv1");
            sc.init(null, new TrustManager[]{createTrustManager()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }

        return ssfFactory;
    }


    /**
     * 创建证书信任管理器
     */
    public static X509TrustManager createTrustManager() {
        X509TrustManager trustManager = null;
        try {
            // A failure to get the platform trust manager leaves trustManager null, and null is
            // returned.
            final X509TrustManager systemTrustManager = getSystemTrustManager();
            trustManager = new X509TrustManager() {
                public void checkClientTrusted(
                        java.security.cert.X509Certificate[] x509Certificates, String s)
                        throws java.security.cert.CertificateException {
                }

                public void checkServerTrusted(
                        java.security.cert.X509Certificate[] x509Certificates, String s)
                        throws java.security.cert.CertificateException {

                    // 先用系统信任库校验证书链
                    systemTrustManager.checkServerTrusted(x509Certificates, s);

                    //如果域名不在白名单直接抛异常

                    String subjectDN = x509Certificates[0].getSubjectDN().getName();
                    // Matching is a substring test on the whole subject name, e.g. a subject
                    // CN=api.shop.test,O=X passes for the entry shop.test; with no set, the
                    // platform check alone decides.
                    if (trustedHosts == null) {
                        return;
                    }
                    for (String domain : trustedHosts) {
                        if (subjectDN.contains(domain)) {
                            return;
                        }
                    }

                    // Reached when no entry matched, so the chain is rejected even though the
                    // platform check passed.
                    throw new CertificateException();

                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

            };
        } catch (Exception e) {
        }
        return trustManager;
    }

    private static X509TrustManager getSystemTrustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initializing with a null KeyStore loads the platform's default trusted certificates.
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new IllegalStateException("No system X509TrustManager");
    }

    public static class HostVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            //允许本应用域名通过验证
            boolean res = (HttpsURLConnection.getDefaultHostnameVerifier().verify("*.streamhub.example", session) ||
                    HttpsURLConnection.getDefaultHostnameVerifier().verify("*.tunesite.example", session));
            // The hostname must first pass the platform verifier. It then passes if it contains
            // any set entry, and otherwise only if the session also verified against one of the
            // two fixed wildcard patterns stored in res.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) return false;
            // With no set configured, the platform result alone decides.
            if (trustedHosts == null) return true;
            for (String domain : trustedHosts) {
                if (hostname.contains(domain)) {
                    return true;
                }
            }
            return res;
        }

    }

    public static void setTrustedHosts(Set<String> domains) {
        // The caller's set is kept and five fixed domains are added to it, so it must be non-null
        // and mutable; an unmodifiable set makes add throw UnsupportedOperationException.
        trustedHosts = domains;
        trustedHosts.add("streamhub.example");
        trustedHosts.add("tunesite.example");
        trustedHosts.add("adnetwork.example");
        trustedHosts.add("partnerone.example");
        trustedHosts.add("browserapp.example");
    }

}
