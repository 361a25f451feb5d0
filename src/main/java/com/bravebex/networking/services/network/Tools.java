/*
 * Sends HTTP(S) requests through HttpURLConnection and converts JSON objects into Bundles.
 * fetchData calls request, which opens the connection, writes headers and any body, and hands the
 * connection back; fetchData then reads the body according to the status class, optionally logs
 * it, wraps it in a QueryResult and disconnects. For https URLs, request first installs a default
 * socket factory and hostname verifier that affect connections opened afterwards. Server trust
 * accepts leaf certificates whose SHA-256 thumbprint from getThumbPrint is in the static
 * trustedThumbprints set, and sends all others to the platform trust manager.
 */
package com.bravebex.networking.services.network;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import com.bravebex.infrastructure.FdLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public class Tools {

    /**
     * Holds lowercase hex thumbprints in the exact format getThumbPrint returns. The static block
     * fills it once and the code only reads it afterwards.
     */
    private static final HashSet<String> trustedThumbprints = new HashSet<>();

    // Platform hostname verifier, captured before this class replaces the default one
    private static final HostnameVerifier systemHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    static {
        // Lookup is a plain string comparison, so each entry must be 64 lowercase hex characters
        // to match toHex output.
        trustedThumbprints.add("de5d638d228e8ab803303ed2466c43d9db4d08d8869d527403188adf327699bc");
        trustedThumbprints.add("677fcb74091f50b67609ff683fd9376f6bcda9c723751f1b1d3ac793d672ca66");
        trustedThumbprints.add("caa34c71e787d3bef7228c4c185019768fd5bdb542df0a889a6884cc69161972");
        trustedThumbprints.add("8555951b66a289bf4702c6f5cd3bf91462f632b82e250ba61cdd68139996d44d");
    }

    /**
     * Passes a null method, so request picks POST when postData is non-empty and otherwise leaves
     * the connection's default method.
     */
    public static QueryResult fetchData(String url, String postData, Bundle headers){
        return fetchData(url, postData, headers, null);
    }

    /**
     * Exclusions apply only to top-level keys, because nested objects are converted with a null
     * exclusion list. A null args gives an empty Bundle.
     */
    public static Bundle fromJson(JSONObject args, String... excludeFields) {
        HashSet<String> fields = new HashSet<>();
        if (excludeFields != null) {
            for (String excludeField : excludeFields) {
                fields.add(excludeField);
            }
        }

        Bundle result = new Bundle();
        if (args == null) return result;

        for (Iterator iterator = args.keys(); iterator.hasNext(); ) {
            String name = (String) iterator.next();
            if (fields.contains(name)) {
                continue;
            }

            // All three lookups are done first. The branches below are checked in order: object,
            // then array, then the boxed numeric and boolean types of opt, then a string fallback.
            JSONArray jsonArray = args.optJSONArray(name);
            JSONObject jsonObject = args.optJSONObject(name);
            Object val = args.opt(name);

            if (jsonObject != null) {
                Bundle bundle = fromJson(jsonObject, null);
                result.putBundle(name, bundle);
            } else
            if (jsonArray != null && jsonArray.length() <= 0) {
                result.putStringArray(name, new String[0]);
            } else
            if (jsonArray != null && jsonArray.optString(0) != null) {
                // Every element is stored through optString, so mixed arrays become strings, e.g.
                // [1, "a"] becomes {"1", "a"}.
                String[] values = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    values[i] = jsonArray.optString(i);
                }
                result.putStringArray(name, values);
            } else
            if (val instanceof Double && !Double.isNaN(args.optDouble(name))){
                result.putDouble(name, args.optDouble(name));
            } else
            if (val instanceof Long) {
                result.putLong(name, args.optLong(name));
            } else
            if (val instanceof Integer) {
                result.putInt(name, args.optInt(name));
            } else
            if (val instanceof Boolean) {
                result.putBoolean(name, args.optBoolean(name));
            } else {
                // Strings and any value not matched above are stored in their string form.
                String optString = args.optString(name);
                if (optString != null) {
                    result.putString(name, optString);
                } else {
                    FdLog.e("Tools", "unable to transform json to bundle " + name);
                }
            }
        }
        return result;
    }

    /**
     * Returns null on any exception. A null thumbprint is never in trustedThumbprints, so the
     * certificate then goes through platform validation.
     */
    public static String getThumbPrint(X509Certificate cert) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Flag 0 is Base64.DEFAULT, which inserts line breaks. The loop strips those breaks
            // and rewraps the text at 64 characters with CRLF separators. For example, a 1000-byte
            // certificate encodes to 1336 characters, which become 20 full lines and one
            // 56-character line joined by 20 CRLFs.
            String publicKey = android.util.Base64.encodeToString(cert.getEncoded(), 0);
            StringBuilder sb = new StringBuilder();
            int counter = 0;
            for (final char c : publicKey.toCharArray()) {
                // Skip whitespace and control characters, then re-wrap at 64 chars per line
                switch (Character.getType(c)) {
                    case Character.CONTROL:
                    case Character.FORMAT:
                    case Character.SURROGATE:
                    case Character.UNASSIGNED:
                    case Character.LINE_SEPARATOR:
                    case Character.PARAGRAPH_SEPARATOR:
                    case Character.SPACE_SEPARATOR:
                        continue;
                }

                // A break goes in only before the 65th character of a line, so the text never ends
                // with CRLF, even when its length is an exact multiple of 64.
                if (counter >= 64){
                    sb.append("\r\n");
                    counter = 0;
                }

                sb.append(c);
                counter++;
            }

            // The digest covers the UTF-8 bytes of the rewrapped text, not the raw DER bytes.
            digest.update(sb.toString().getBytes("UTF-8"));
            byte[] digestBytes = digest.digest();

            return toHex(digestBytes);
        } catch (Exception e) {
            FdLog.e("Tools", e);
        }

        return null;
    }

    /**
     * Reads until EOF in 10000-byte chunks and decodes the whole result as UTF-8. It does not
     * close inp. Any failure, including a null stream, is logged and gives null.
     */
    public static String readString(InputStream inp) {
        String output = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[10000];
            int bytesRead;

            while ((bytesRead = inp.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }

            output =  new String(byteArrayOutputStream.toByteArray(), "UTF-8");

        } catch (Exception e) {
            FdLog.e("Tools", e);
        } finally {
            if (byteArrayOutputStream != null){
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    FdLog.e("Tools", e);
                }
            }
        }

        return output;
    }

    public static HttpURLConnection request(String url, String postData, Bundle headers) throws IOException {
        return request(url, postData, headers, null);
    }

    /**
     * Called only when FdLog.isAvailable(). It dumps the request, the body text and every value of
     * every response header.
     */
    private static void logFetchDetails(
            String url,
            Bundle headers,
            int responseCode,
            @Nullable String method,
            @Nullable String postData,
            @Nullable String result,
            HttpURLConnection connection){
        FdLog.d("fetchData", "url: " + url +
                " responseCode: " + responseCode +
                " method: " + method);
        if (headers != null) {
            FdLog.d("fetchData", "request headers: " + headers.toString());
        }
        FdLog.d("fetchData", "postData: " + postData);
        FdLog.d("fetchData", "result: " + result);
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        for (Map.Entry<String, List<String>> entry: headerFields.entrySet()){
            List<String> values = entry.getValue();
            if (values != null){
                for (String value: values){
                    FdLog.d("fetchData",
                            "header, key: " + entry.getKey() +
                                    ", value: " + value);
                }
            }
        }
    }

    /**
     * Returns null, not a QueryResult, whenever any exception is thrown, so callers must
     * null-check.
     */
    public static QueryResult fetchData(String url, String postData, Bundle headers, String method) {
        HttpURLConnection connection = null;
        QueryResult result = null;

        // The start time feeds the quick-failure throttle in the catch block.
        long start = System.currentTimeMillis();

        try {
            connection = Tools.request(url, postData, headers, method);
            int responseCode = connection.getResponseCode();

            String text = null;

            if (!"HEAD".equalsIgnoreCase(method)) {
                // Integer division gives the status class, e.g. 204/100 = 2 and 404/100 = 4. A 3xx
                // or 5xx code reads no body.
                if (responseCode / 100 == 2) {
                    text = Tools.readString(connection.getInputStream());
                    // A 2xx response whose body cannot be read is treated as a failure and takes
                    // the catch path.
                    if (text == null) {
                        throw new IOException("Failed to read response body");
                    }
                } else if (responseCode / 100 == 4) {
                    text = Tools.readString(connection.getErrorStream());
                }
            }

            if (FdLog.isAvailable()) {
                logFetchDetails(url, headers, responseCode, method, postData, text, connection);
            }

            // A null text becomes "", so HEAD, 3xx and 5xx responses carry an empty body. The URL
            // comes from the connection, not from the argument.
            result = new QueryResult(
                    responseCode,
                    text == null ? "" : text,
                    connection.getHeaderFields(),
                    connection.getURL().toString()
            );
        } catch (Exception e) {
            long end = System.currentTimeMillis();
            FdLog.e("error", e);

            // Throttle quick failures to avoid tight retry loops
            if (end - start < 50){
                try {
                    Thread.sleep(100);
                } catch (Exception e1) {
                    FdLog.e("error", e1);
                }
            }
        } finally {
            // Runs after the body has been fully read into a String, so the QueryResult no longer
            // depends on the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * On https URLs, every call rebuilds the trust managers and replaces the global defaults
     * before openConnection, because the defaults must be in place before the connection is
     * created.
     */
    public static HttpURLConnection request(String url, String postData, Bundle headers, String method) throws IOException {
        URL connectUrl = new URL(url);

        // Replaces a null with an empty Bundle so the header loop needs no null check.
        if (headers == null) {
            headers = new Bundle();
        }

        if (URLUtil.isHttpsUrl(connectUrl.toString())) {
            try {
                // If this throws, the catch below logs it and leaves the defaults unchanged, so
                // the connection uses whatever was installed before.
                final X509TrustManager systemTrustManager = systemTrustManager();
                TrustManager[] trustManagers = new TrustManager[]{
                        new X509TrustManager() {
                            public X509Certificate[] getAcceptedIssuers() {
                                return null;
                            }

                            @Override
                            public void checkClientTrusted(X509Certificate[] certs, String authType)
                                    throws CertificateException {

                                // Requires a non-empty chain and then only logs the leaf
                                // thumbprint.
                                if (certs == null || certs.length <= 0){
                                    throw new CertificateException("checkClientTrusted");
                                }

                                X509Certificate cert = certs[0];
                                String thumbPrint = getThumbPrint(cert);
                                if (FdLog.isAvailable()) {
                                    FdLog.d("Tools",
                                            "checkClientTrusted fingerprint: " + thumbPrint +
                                                    " authType: " + authType
                                    );
                                }
                            }

                            @Override
                            public void checkServerTrusted(X509Certificate[] certs, String authType)
                                    throws CertificateException {
                                if (certs == null || certs.length <= 0){
                                    throw new CertificateException("checkServerTrusted");
                                }

                                // certs[0] is the leaf certificate, the only one whose thumbprint
                                // is compared.
                                X509Certificate cert = certs[0];
                                String thumbPrint = Tools.getThumbPrint(cert);

                                // Pinned certificates are accepted, all others must pass platform validation
                                if (!trustedThumbprints.contains(thumbPrint)) {
                                    // Any exception from the platform check propagates and fails
                                    // the handshake. Pinned leaves skip chain validation entirely.
                                    systemTrustManager.checkServerTrusted(certs, authType);
                                }

                                // The code from here on only logs, and it catches its own
                                // exceptions, so it can never reject a certificate. Logging
                                // happens only for subjects containing either of the two domain
                                // strings. An unpinned certificate reaches the error log only
                                // after it has passed platform validation.
                                try {
                                    String name = cert.getSubjectDN().getName();
                                    if (!name.contains("bravebex.com") && !name.contains("fdvr.co")) {
                                        return;
                                    }

                                    if (FdLog.isAvailable()) {
                                        FdLog.d("Tools",
                                                "checkServerTrusted fingerprint: " + thumbPrint +
                                                        " authType: " + authType + " name: " + cert.getSubjectX500Principal().getName());
                                    }


                                    if (!trustedThumbprints.contains(thumbPrint)) {
                                        if (FdLog.isAvailable()) {
                                            FdLog.e("Tools", String.format("Not trusted certificate on request with host: %s", connectUrl.getHost()));
                                        }
                                    }
                                } catch (Exception e){
                                    FdLog.e("Tools", e);
                                }
                            }
                        }
                };

                // Rejects empty hostnames and sends everything else to the verifier captured at
                // class initialization. Capturing it there keeps later calls from wrapping this
                // wrapper.
                HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return !TextUtils.isEmpty(hostname) && systemHostnameVerifier.verify(hostname, session);
                    }
                });

                // The context uses no key managers and a fresh SecureRandom. Its socket factory
                // becomes the default for HttpsURLConnections opened afterwards.
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, trustManagers, new java.security.SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (Exception e) {
                FdLog.e("Tools", e);
            }
        }

        HttpURLConnection connection = (HttpURLConnection) connectUrl.openConnection();

        // Header values are read with getString, so only String entries in the Bundle are
        // meaningful.
        if (!headers.isEmpty()) {
            for (String key : headers.keySet()) {
                connection.setRequestProperty(key, headers.getString(key));
            }
        }

        // This is set after the caller's headers, so it overrides any Accept-Encoding passed in
        // headers.
        connection.setRequestProperty("Accept-Encoding", "");

        // An explicit method wins. Without one, a non-empty postData switches the request to POST
        // below.
        if(!TextUtils.isEmpty(method)){
            connection.setRequestMethod(method);
        }

        if (!TextUtils.isEmpty(postData)) {
            if(TextUtils.isEmpty(method)){
                connection.setRequestMethod("POST");
            }

            connection.setDoOutput(true);

            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(connection.getOutputStream());

                // The body is sent as UTF-8 and the stream is closed in finally. The caller owns
                // the returned connection and must read the response and disconnect.
                byte[] outputInBytes = postData.getBytes("UTF-8");
                bos.write(outputInBytes);
                bos.flush();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        FdLog.e("Tools", e);
                    }
                }
            }
        }

        return connection;
    }

    /**
     * The default factory initialized with a null KeyStore uses the platform's default trust
     * store. The method returns its first X509TrustManager or throws if there is none.
     */
    private static X509TrustManager systemTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new GeneralSecurityException("No system X509TrustManager");
    }

    /**
     * Masking stops sign extension. For example, byte -1 (0xff) maps to nibbles 15 and 15, giving
     * "ff". A 32-byte SHA-256 digest gives 64 characters.
     */
    private static String toHex(byte[] ba){
        char[] hex = new char[]{'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        StringBuilder sb = new StringBuilder(ba.length * 2);
        for (int i = 0; i < ba.length; i++) {
            sb.append(hex[(ba[i] & 0xf0) >> 4]);
            sb.append(hex[ba[i] & 0x0f]);
        }
        return sb.toString();
    }
}
