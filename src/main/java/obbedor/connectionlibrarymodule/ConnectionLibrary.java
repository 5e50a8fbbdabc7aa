/*
 * Sends an XML body by POST to a configured URL on a background task and hands the outcome to a
 * callback, either the response text or an error header and body. connect() checks for an active
 * network and then starts the task, which calls downloadSSLUrl or downloadUrl depending on the
 * URL's scheme. Both write the body through assembleConnection, and process_connection_response
 * then reads the status and content and sets has_errors and the error strings. A plain http
 * request that times out or gets a non-2xx status is retried over https with a rewritten URL. The
 * URL, XML and callback must be set before connect(), since each is read without a null check.
 */
package obbedor.connectionlibrarymodule;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Scanner;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ConnectionLibrary {

    /**
     * Set true by every failure path and reset to false only after a 2xx response;
     * handle_post_execute picks the callback from it.
     */
    public Boolean has_errors = false;
    private String our_xml;
    private String our_url;
    /**
     * Last HTTP status read; only its hundreds digit decides success.
     */
    public int our_response_code;

    /**
     * Passed unchanged to the failure callback; hasSSLError also searches the body for the
     * no-server-found text.
     */
    public String our_error_header;
    public String our_error_body;

    /**
     * Only one of these two is used per request: process_connection_response picks it from the
     * scheme of our_url, so the URL and the open connection must agree.
     */
    private HttpURLConnection our_connection;
    private HttpsURLConnection https_connection;
    private Context our_context;
    private AMIConnectionClass amiConnectionClass;
    private ConnectionLibraryInterface our_callback_interface;
    private SSLContext sslContext;
    /**
     * When true, the trust manager and hostname verifier in downloadSSLUrl accept exactly the
     * certificate held in the static untrustedCertificate, so a certificate rejected by one
     * instance is accepted by another with this flag set.
     */
    private Boolean ignoreSSL = false;
    /**
     * Set true only by downloadUrl after a successful https retry, or through the setter; nothing
     * in this class resets it.
     */
    private Boolean changeToUseSSL = false;
    // the server certificate that last failed the trust check: the one the user is asked to accept
    private static X509Certificate untrustedCertificate;

    private String TAG = "ConnectionLibrary";


    public ConnectionLibrary(Context our_context_in) {
        our_context = our_context_in;
    }

//  getters and setters //////////////////////////////////////////////////////////////////////////////

    public void setOur_callback_interface(ConnectionLibraryInterface our_callback_interface_in) {
        our_callback_interface = our_callback_interface_in;
    }

    public void setOur_url(String our_url_in) {
        our_url = our_url_in;
    }

    public String getOur_url() {
        return our_url;
    }

    public void setIgnoreSSL(Boolean ignoreSSL_in) {
        ignoreSSL = ignoreSSL_in;
    }

    public Boolean getChangeToUseSSL() {
        return changeToUseSSL;
    }

    public Boolean isSSL(String url_in) {
        return  url_in.startsWith("https://");
    }

    public void setChangeToUseSSL(Boolean value) {
        changeToUseSSL = value;
    }

    public void setOur_xml(String our_xml_in) {
        our_xml = our_xml_in;
    }

    public String getOur_xml() {
        return our_xml;
    }

    public void setHttp_connection(HttpURLConnection connection_in) {
        our_connection = connection_in;
    }

    public void setHttps_connection(HttpsURLConnection httpsConnection) {
        https_connection = httpsConnection;
    }

    public HttpURLConnection getHttp_connection() {
        return our_connection;
    }

    public HttpsURLConnection getHttps_connection() {
        return https_connection;
    }

    // public methods  ///////////////////////////////////////////////////////////////////////////////
    public void connect() {
        // Without a connected network no task starts, and the failure callback runs at once on the
        // calling thread.
        ConnectivityManager connMgr = (ConnectivityManager) our_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // A new task is made on every call because an AsyncTask can execute only once;
            // cancel() reaches only the most recent one.
            amiConnectionClass = new AMIConnectionClass(); //create a new connection
            //execute asyncron
            amiConnectionClass.execute(our_url);
        } else {
            has_errors = true;
            our_error_header = our_context.getString(R.string.alert_header_connection_error);
            our_error_body = our_context.getString(R.string.generic_error_system_not_connected);
            handleFailedResponse();
        }
    }

    // cancel pending request if user wants
    public void cancel() {
        if (amiConnectionClass != null) {
            // After cancellation no callback fires: onPostExecute checks isCancelled and
            // onCancelled only calls the parent.
            amiConnectionClass.cancel(true);
        }
    }

    public HttpURLConnection getOpenConnection(String url_string) throws IOException, UnknownError {
        URL url = new URL(url_string);
        // The cast assumes an http or https URL; a URL with another scheme gives a
        // ClassCastException here.
        return (HttpURLConnection) url.openConnection();
    }

    public HttpsURLConnection getOpenSSLConnection(String url_string) throws IOException, UnknownError {
        URL url = new URL(url_string);
        // The URL must already be https, or the cast fails.
        return (HttpsURLConnection) url.openConnection();
    }

    // a plain http url whose server could not be reached may need SSL
    public Boolean hasSSLError() {
        return (our_error_body != null &&
                our_error_body.contains(our_context.getString(R.string.generic_error_no_server_found)) &&
                our_url != null &&
                our_url.contains("http://"));
    }

    // check if an https url still points at port 80
    public Boolean hasInvalidURLError(String value_in) {
        // True only for a message starting "Invalid url" while our_url is https but still names
        // port 80.
        return (value_in.startsWith("Invalid url") &&
                our_url != null &&
                our_url.startsWith("https://") &&
                our_url.contains(":80"));
    }

    public  String AddSSLToURL(String url_value) {
        // it will need to be SSL:
        String retValue = url_value;
        retValue = retValue.replace("http://", "https://");
        if (retValue.contains(":80")) {
            retValue = retValue.replace(":80", ":443");
        }
        return retValue;
    }

    public String downloadSSLUrl() throws IOException, UnknownError, Exception {

        // our_url must be https at this point, since the connection is cast to HttpsURLConnection.
        https_connection = getOpenSSLConnection(our_url);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        // A factory initialised with a null KeyStore uses the platform's default CAs, so this
        // manager does the normal system check.
        final X509TrustManager systemTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
        TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }


            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) {}


            // an untrusted certificate is remembered, and ignoring SSL errors lets that one through
            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                // Only when ignoreSSL is on and the leaf certificate is the one stored earlier is
                // the system check skipped; every other certificate goes through it.
                if (ignoreSSL && certs[0].equals(untrustedCertificate)) {
                    return;
                }
                try {
                    systemTrustManager.checkServerTrusted(certs, authType);
                } catch (CertificateException e) {
                    // The rejected leaf is stored so that a later attempt with ignoreSSL true can
                    // accept exactly this certificate; rethrowing still fails this handshake.
                    untrustedCertificate = certs[0];
                    throw e;
                }
            }

        }};

        SSLContext ctx;
        ctx = SSLContext.getInstance("TLS");
        // A fresh TLS context is made on each call, holding only the wrapping trust manager and no
        // key managers, so no client certificate is offered.
        ctx.init(null, trustManagers, null);
        // The socket factory is set on this connection alone; other connections keep the default.
        https_connection.setSSLSocketFactory(ctx.getSocketFactory());
        if (ignoreSSL) {
            // only this connection skips the host check, and only for the certificate the user accepted
            final HostnameVerifier hostnameVerifier = https_connection.getHostnameVerifier();
            // Accepts a host when the default verifier does or when the peer's leaf equals the
            // stored certificate; a session without a verified peer is rejected.
            https_connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    try {
                        return hostnameVerifier.verify(hostname, session)
                                || session.getPeerCertificates()[0].equals(untrustedCertificate);
                    } catch (SSLPeerUnverifiedException e) {
                        return false;
                    }
                }
            });
        }
        try {
            // Opening the body stream in assembleConnection connects the socket, so a rejected
            // certificate shows up here as an SSLHandshakeException.
            assembleConnection(https_connection);
        } catch (SSLHandshakeException ssl_e) {
            has_errors = true;
            our_error_header = our_context.getString(R.string.alert_header_connection_error);
            // Because has_errors is already true, failed() in the task keeps this message instead
            // of overwriting it with the generic one.
            our_error_body = "This server\'s security certificate is not trusted!\nDo you wish to continue?";
            throw ssl_e;
        }
        //start the connection
        https_connection.connect();
        // The status and body are read and the connection is closed inside
        // process_connection_response.
        return process_connection_response();
    }

    public String downloadUrl() throws IOException, UnknownError, Exception {
        // Set when the plain request times out, which is taken as a sign the server may answer
        // only on https.
        Boolean trySSL = false;
        our_connection = getOpenConnection(our_url);
        String retValue = "";
        try {
            // IOExceptions other than a timeout leave this method and become "Invalid url"
            // failures in the task.
            assembleConnection(our_connection);

            //start the connection
            our_connection.connect();
            retValue = process_connection_response();
        } catch (SocketTimeoutException e) {
            trySSL = true;
        }
        // Any of three triggers starts the https retry: a non-2xx reply, an invalid-url message,
        // or a timeout.
        if (hasSSLError() || hasInvalidURLError(retValue) || trySSL) {
            our_url = AddSSLToURL(our_url);
            // If the https attempt throws, the exception leaves this method and changeToUseSSL
            // stays false.
            retValue = downloadSSLUrl();
            if (!has_errors) {
                // Set only when the https retry succeeded; the caller can read it through
                // getChangeToUseSSL.
                changeToUseSSL = true;
            }
        }
        return retValue;
    }

    public void assembleConnection(HttpURLConnection urlConnection) throws Exception {
        // 30 seconds each to connect and to read; a timeout on a plain request triggers the https
        // retry in downloadUrl.
        urlConnection.setReadTimeout(30000 /* milliseconds */);
        urlConnection.setConnectTimeout(30000 /* milliseconds */);
        // Every request is a POST carrying our_xml as its body, which must be non-null when
        // getBytes is called.
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setUseCaches(false);
        urlConnection.setDefaultUseCaches(false);
        urlConnection.setRequestProperty("Content-type", "application/xml; charset=utf-8");
        urlConnection.setRequestProperty("Cache-Control", "no-cache");
        urlConnection.setRequestProperty("Connection", "close");
        urlConnection.setRequestProperty("Accept-Charset", "utf-8");

        //write our xml as the request body
        OutputStream outputStream;
        outputStream = urlConnection.getOutputStream();
        // Encoded as UTF-8 to match the charset in the Content-type header.
        outputStream.write(our_xml.getBytes("UTF-8"));
        outputStream.close();
    }


    //Converts the contents of an InputStream to a String.
    public String parseContent(InputStream stream) {
        // The "\A" delimiter matches only the start of input, so next() returns the whole stream
        // as one token; an empty stream gives "".
        Scanner s = new Scanner(stream, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }


    // Reads the response of the open connection and records any error.
    public String process_connection_response() throws IOException {
        InputStream is = null;
        boolean is_failure = true;
        String contentAsString = "";

        try {
            //get our response code
            if (isSSL(our_url)) {
                // The connection field is picked by the scheme of our_url, so the two must match
                // or the other field, possibly null, is used.
                our_response_code = https_connection.getResponseCode();
            } else {
                our_response_code = our_connection.getResponseCode();
            }
            // Integer division keeps the hundreds digit: 200 and 204 give 2 and succeed, while 301
            // gives 3 and 404 gives 4 and fail.
            if (our_response_code/100 == 2) { //if the response starts with 2 we know its success
                is_failure = false;
            }

            if (is_failure) {
                has_errors = true;
                our_error_header = our_context.getString(R.string.alert_header_connection_error);
                // Every non-2xx status gets the same body, and that body is what hasSSLError looks
                // for to start the https retry.
                our_error_body = our_context.getString(R.string.generic_error_no_server_found);
            } else {
                // Cleared so errors from an earlier attempt, such as the plain http one, don't
                // stay after this success.
                has_errors = false;
                our_error_header = null;
                our_error_body = null;
                // Convert the InputStream into a string
                if (isSSL(our_url)) {
                    contentAsString = parseContent(https_connection.getInputStream());
                } else {
                    contentAsString = parseContent(our_connection.getInputStream());
                }
            }

        // Release the connection when done.
        } finally {
            if (is != null) {
                is.close();
            }
            // Disconnects in finally so the connection is released even when getResponseCode
            // throws; the content has already been read into the string.
            if (isSSL(our_url)) {
                https_connection.disconnect();
            } else {
                our_connection.disconnect();
            }
        }
        // An empty string on failure; the error fields hold the details.
        return contentAsString;
    }

    // our method to handle post execution
    public void handle_post_execute(String response_in) {
        // Runs on the UI thread from onPostExecute; on failure the returned string is dropped and
        // only the header and body are passed on.
        if (has_errors) {
            handleFailedResponse();
        } else {
            handleSuccessfulResponse(response_in);
        }
    }

    public void handleFailedResponse() {
        // our_callback_interface must be set first, since it is dereferenced without a check.
        our_callback_interface.handle_unsuccessful_connection(our_error_header, our_error_body);
    }
    public void handleSuccessfulResponse(String response) {
        our_callback_interface.handle_successful_connection(response);
    }

    public InputStream getCertInputStream(int resourceID) {
        // The caller closes the returned stream.
        return new BufferedInputStream(our_context.getResources().openRawResource(resourceID));
    }
    public KeyStore getKeyStore() throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException {
        // Load CAs from the raw resources
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Both bundled certificates are parsed as X.509, and the finally block closes both streams
        // even when parsing fails.
        InputStream caInputStream = getCertInputStream(R.raw.geotrust_ssl_ca);
        InputStream ca2InputStream = getCertInputStream(R.raw.gdigtwo);
        Certificate ca, ca2;
        try {
            ca = cf.generateCertificate(caInputStream);
            ca2 = cf.generateCertificate(ca2InputStream);

        } finally {
            caInputStream.close();
            ca2InputStream.close();
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore;
        keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) creates an empty keystore before the two CA entries are added under the
        // aliases "ca" and "ca2".
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        keyStore.setCertificateEntry("ca2", ca2);

        return keyStore;
    }

    public SSLContext getSSLContext() throws CertificateException, FileNotFoundException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        BSITrustManager trustManager;

        // The trust manager gets the bundled CAs and the current ignoreSSL value, read when this
        // method runs.
        trustManager = new BSITrustManager(getKeyStore(), ignoreSSL);
        TrustManager[] trustManagers = new TrustManager[] { trustManager };

        // Create an SSLContext that uses our TrustManager
        SSLContext context;
        context = SSLContext.getInstance("TLS");
        // No key managers and the default random source are used, only the one trust manager.
        context.init(null, trustManagers, null);
        return context;
    }


    // private subclass extending AsynkTask to handle background tasks.
    //Params, the type of the parameters sent to the task upon execution, in this case our url
    //Progress, the type of the progress units published during the background computation. This will remain void
    //Result, the type of the result of the background computation, in this case a string
    private class AMIConnectionClass extends AsyncTask<String, Void, String> {
        // Makes the call to our url on the background thread; the passed url is only used in error messages.
        @Override
        protected String doInBackground(String... uris) {
            try {
                // The scheme of our_url, not the passed url, picks the method.
                return isSSL(our_url) ? downloadSSLUrl() : downloadUrl();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return failed("Host Exception: " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                return failed("Invalid url: " + uris[0]);
            } catch (CertificateException e) {
                e.printStackTrace();
                return failed("Connection Error: Unable to connect with secure server..");
            } catch (Exception e) {
                e.printStackTrace();
                return failed("Exception: " + e.getMessage());
            }
        }

        // a request that ends in an exception goes to the failure callback, unless an error was
        // already recorded; the message may hold the url, password included, so it isn't shown
        private String failed(String message) {
            // The returned message goes to onPostExecute, but because has_errors is true only the
            // header and body reach the callback.
            if (!has_errors) {
                has_errors = true;
                our_error_header = our_context.getString(R.string.alert_header_connection_error);
                our_error_body = our_context.getString(R.string.generic_error_no_server_found);
            }
            return message;
        }
        protected void onPostExecute(String result) {
            // A cancelled task never calls either callback.
            if (!isCancelled()) {
                //send the string returned by doInBackground to our handler
                handle_post_execute(result);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

}
