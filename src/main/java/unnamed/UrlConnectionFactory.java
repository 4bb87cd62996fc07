/*
 * Opens a connection for the URL and casts it to HttpURLConnection, so non-HTTP schemes throw
 * ClassCastException.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlConnectionFactory implements ConnectionOpener {

    @Override
    public HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
