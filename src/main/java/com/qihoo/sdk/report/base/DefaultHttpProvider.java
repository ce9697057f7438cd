/*
 * Performs GET and POST requests over HttpURLConnection and returns the status code and body as an
 * HttpBufferedResponse. When the connection is HTTPS and QHConfig supplies certificate
 * fingerprints, it installs a TLS context with a custom trust manager and a hostname verifier.
 * Both accept a server only if a certificate it presents hashes, via certificateHash, to one of
 * those fingerprints. Request bodies are written in fixed-length streaming mode, and the
 * connection is disconnected once the response is read or a failure occurs.
 */
package com.qihoo.sdk.report.base;

import android.os.Build;

import com.qihoo.sdk.report.HttpBufferedProvider;
import com.qihoo.sdk.report.HttpBufferedResponse;
import com.qihoo.sdk.report.QHConfig;

import java.io.Closeable;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class DefaultHttpProvider implements HttpBufferedProvider {

    public HttpBufferedResponse doGet(String url, Map headers) throws Exception {
        return sendRequest(url, "GET", headers, null);
    }

    public HttpBufferedResponse doPost(String url, Map headers, byte[] data) throws Exception {
        return sendRequest(url, "POST", headers, data);
    }

    /**
     * Shared by doGet and doPost. data is null for GET, and a null headers map sends only the
     * defaults set below.
     */
    private HttpBufferedResponse sendRequest(String request, String method, Map headers, byte[] data) throws Exception {
        final URL url = new URL(request);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        if (headers != null) {
            Iterator iterator = headers.keySet().iterator();

            while (iterator.hasNext()) {
                // Keys and values are cast to String, so a map holding other types fails here with
                // ClassCastException.
                String key = (String) iterator.next();
                String value = (String) headers.get(key);
                conn.setRequestProperty(key, value);
            }
        }

        if (Build.VERSION.SDK_INT < 19) {
            // Below API 19, connections are not kept alive between requests.
            conn.setRequestProperty("Connection", "close");
        }

        conn.setConnectTimeout(45 * 1000);
        conn.setReadTimeout(60 * 1000);
        conn.setAllowUserInteraction(false);
        // Redirect responses are returned with their own status code instead of being followed.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod(method);
        conn.setUseCaches(false);
        conn.setDoInput(true);

        // SHA-256 fingerprints of the certificates to pin
        final Set pins = new HashSet(QHConfig.getSSLAuthCerts());

        // With no pins configured, or for plain HTTP, the platform's default trust checks apply
        // unchanged.
        if (conn instanceof HttpsURLConnection && !pins.isEmpty()) {
            HttpsURLConnection cvs = (HttpsURLConnection) conn;

            try {
                TrustManager[] tms = new TrustManager[]{new X509TrustManager() {

                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    // Accepts the chain only if it links validly from the leaf to a certificate that matches a pinned fingerprint.
                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                        try {
                            if (chain == null || chain.length == 0) {
                                throw new CertificateException("X509Certificate is null or empty");
                            }

                            try {
                                boolean found = false;

                                // Worked case: take the chain [leaf, intermediate, root] with the
                                // intermediate pinned. The loop checks the leaf's dates, then the
                                // intermediate's dates, that the intermediate issued the leaf and
                                // that its key verifies the leaf's signature. It then matches the
                                // pin and stops, so the root is never examined. If the leaf itself
                                // is pinned, only its dates are checked.
                                for (int i = 0; i < chain.length; i++) {
                                    X509Certificate certificate = chain[i];
                                    certificate.checkValidity();
                                    if (i > 0) {
                                        if (!chain[i - 1].getIssuerX500Principal().equals(certificate.getSubjectX500Principal())) {
                                            throw new CertificateException("Certificate chain is broken");
                                        }
                                        // Confirms that the previous certificate was signed with
                                        // this certificate's key, not just that the names line up.
                                        chain[i - 1].verify(certificate.getPublicKey());
                                    }
                                    String chash = DefaultHttpProvider.certificateHash(certificate);
                                    if (pins.contains(chash)) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    throw new CertificateException("Trust  certification not found");
                                }

                                return;
                            } catch (Exception e) {
                                CommonUtils.logError("DefaultBufferedHttpProvider", "", e);
                                // Every failure, including the checks above, reaches TLS as a
                                // CertificateException, which aborts the handshake.
                                throw new CertificateException(e);
                            }
                        } catch (Throwable throwable) {
                            throw sneakyRethrow(throwable);
                        }
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }

                }};

                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, tms, new SecureRandom());
                cvs.setSSLSocketFactory(sslContext.getSocketFactory());
                // The verifier runs after the handshake and repeats the pin match against the
                // session's peer certificates.
                cvs.setHostnameVerifier(new DefaultHttpProvider.PinnedHostnameVerifier(pins));
            } catch (Exception e) {
                CommonUtils.logError("DefaultBufferedHttpProvider", "", e);
            }
        }

        if (data != null) {
            final long length = data.length;

            if (Build.VERSION.SDK_INT >= 19) {
                // The long overload exists only from API 19; older versions take an int cast from
                // the length.
                conn.setFixedLengthStreamingMode(length);
            } else {
                conn.setFixedLengthStreamingMode((int) length);
            }

            conn.setRequestProperty("Content-Length", String.valueOf(length));
            conn.setDoOutput(true);
            OutputStream output = null;
            try {
                output = conn.getOutputStream();
                output.write(data);
                output.flush();
                output.close();
            } catch (Exception e) {
                conn.disconnect();
                throw e;
            } finally {
                CommonUtils.closeQuietly((Closeable) output);
            }
        }

        int responseCode;
        String responseBody;

        try {
            responseCode = conn.getResponseCode();
            // getInputStream throws for error status codes such as 404, so those responses surface
            // as the wrapped Exception below rather than as a response object.
            responseBody = CommonUtils.readStream(conn.getInputStream(), "UTF-8");
        } catch (Throwable e) {
            throw new Exception(e);
        } finally {
            CommonUtils.closeQuietly((Closeable) null);

            if (conn != null) {
                conn.disconnect();
            }
        }

        return new HttpBufferedResponse() {

            public int getResponseCode() {
                return responseCode;
            }

            public byte[] getOutput() {
                // The body was decoded as UTF-8 but is re-encoded here with the platform default
                // charset.
                return responseBody == null ? null : responseBody.getBytes();
            }

            public byte[] getError() {
                return null;
            }
        };
    }

    /**
     * Digests the certificate's full encoded form, not only its public key, so a pin matches one
     * exact certificate. The result is lowercase hex, which is the form the pin set must use.
     */
    public static String certificateHash(Certificate certificate) throws NoSuchAlgorithmException, CertificateEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] publicKey = md.digest(certificate.getEncoded());
        String hash = CommonUtils.toHex(publicKey);
        return hash.toLowerCase();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Decides only from the peer certificates: it returns true as soon as one hashes to a pin. It
     * returns false when none do, or when reading the session or hashing throws.
     */
    static final class PinnedHostnameVerifier implements HostnameVerifier {

        public final Set pins;

        public PinnedHostnameVerifier(Set certificates) {
            this.pins = certificates;
        }

        public final boolean verify(String hostname, SSLSession session) {
            try {
                Certificate[] certs = session.getPeerCertificates();

                for (Certificate cert : certs) {
                    String chash = DefaultHttpProvider.certificateHash(cert);
                    if (this.pins.contains(chash)) {
                        return true;
                    }
                }

                return false;
            } catch (Throwable e) {
                return false;
            }
        }

    }
}
