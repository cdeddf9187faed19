/*
 * Fetches a URL with one blocking GET and returns the whole UTF-8 body as a single string.
 */
package wwb.xuanqu.singleversion.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GET request for the lists the server sends. Must run off the main thread.
 */
public class HttpGet {

    /**
     * Returns the reply with its line breaks removed; connect and read each time out after 8 s.
     */
    public static String get(String url) throws IOException {
        // openConnection does not connect yet, so the method and timeouts set below still apply.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder response = new StringBuilder();
            String line;
            // readLine strips line terminators, so a body "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            return response.toString();
        } finally {
            // Runs both on success and when getInputStream or a read throws, for example on a
            // timeout.
            connection.disconnect();
        }
    }
}
