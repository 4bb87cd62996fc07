package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface ConnectionOpener {

  /**
   * Opens a connection to the given URL.
   *
   * @param url url path need to be connected
   * @return url connection
   * @throws IOException if the connection cannot be opened
   */
  HttpURLConnection openConnection(URL url) throws IOException;
}
