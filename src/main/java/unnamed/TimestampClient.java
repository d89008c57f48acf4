package unnamed;

import com.lowagie.text.pdf.TSAClientBouncyCastle;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Base64;

/**
 * Timestamp client: the request is built and the answer checked by the PDF library's
 * BouncyCastle client; this class posts it through the proxy with the custom header.
 */
public final class TimestampClient extends TSAClientBouncyCastle {

    private Proxy proxy;

    private String customHeader;

    public TimestampClient(String url, String user, String password) {
        super(url, user, password);
    }

    public final void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    /**
     * A header sent with each request, as "Name: value".
     */
    public final void setCustomHeader(String header) {
        this.customHeader = header;
    }

    @Override
    protected final byte[] getTSAResponse(byte[] request) throws Exception {
        // tsaURL, tsaUsername and tsaPassword are the values given to the constructor and kept by
        // the superclass.
        URL url = new URL(tsaURL);
        // Without a proxy, the connection uses the default proxy selection.
        HttpURLConnection connection = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/timestamp-query");
        // Basic auth is sent only when a user name is given. A null password becomes empty: user
        // "a" sends "a:".
        if (!StringUtils.isEmpty(tsaUsername)) {
            String credentials = tsaUsername + ":" + (tsaPassword == null ? "" : tsaPassword);
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes()));
        }
        if (customHeader != null) {
            // Split at the first colon, so the value may contain colons: "X-Key: a:b" gives name
            // "X-Key" and value "a:b". The header must contain a colon, or substring throws.
            int colon = customHeader.indexOf(':');
            connection.setRequestProperty(customHeader.substring(0, colon).trim(), customHeader.substring(colon + 1).trim());
        }
        // Asking for the output stream makes the request a POST.
        OutputStream out = connection.getOutputStream();
        out.write(request);
        out.close();
        // The whole body is returned. An HTTP error status makes getInputStream throw instead.
        return connection.getInputStream().readAllBytes();
    }
}
