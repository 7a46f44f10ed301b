/*
 * Fetches a web page as text and pulls out the Base64 payloads of images embedded in it as data
 * URIs. fetchPage reads the whole body with one GET. When the image.search.origin system property
 * is set, it first sends the request to that origin. Any IOException becomes an empty string.
 * parseImages scans that text with one regex for every embedded image, and extractImageData keeps
 * only the first, so an empty or failed page yields no images.
 */
package com.ixlatra.indonesianurdutranslator.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHelper {

    /**
     * When set (e.g. "http://127.0.0.1:8089"), every request goes to this origin with the same
     * path and query, so runs and tests can use a local image search stand-in.
     */
    private static final String ORIGIN_PROPERTY = "image.search.origin";

    // An image embedded in the results page; group 1 is its Base64 data
    private static final Pattern EMBEDDED_IMAGE = Pattern.compile("data:image/[^;\"']+;base64,([A-Za-z0-9+/]+=*)");

    /**
     * Returns the page's text, or "" when it can't be had. Callers run this off the main thread.
     */
    public static String fetchPage(String url) {
        HttpURLConnection connection = null;
        try {
            URL pageUrl = new URL(url);
            String origin = System.getProperty(ORIGIN_PROPERTY);
            // Only scheme, host and port are replaced: a request for /search?q=kucing keeps that
            // path and query under the property's origin.
            if (origin != null) {
                // getFile() is the path with its query
                pageUrl = new URL(origin + pageUrl.getFile());
            }
            connection = (HttpURLConnection) pageUrl.openConnection();
            connection.setRequestMethod("GET");

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder page = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets '\n' back; \r\n endings come
                // back as \n and a body without a final newline gains one.
                page.append(line).append('\n');
            }
            reader.close();
            return page.toString();
        } catch (IOException e) {
            // A malformed URL, a refused connection or an error status that makes getInputStream
            // throw all end here as an empty page.
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns the Base64 data of each image the page embeds, in page order.
     */
    public static ArrayList<String> parseImages(String html) {
        ArrayList<String> images = new ArrayList<>();
        Matcher matcher = EMBEDDED_IMAGE.matcher(html);
        // group(1) leaves out the data:image/...;base64, prefix, so only the payload with any '='
        // padding is kept, in the order found.
        while (matcher.find()) {
            images.add(matcher.group(1));
        }
        return images;
    }

    /**
     * Returns the Base64 data of the page's first embedded image, or "" when it has none.
     */
    public static String extractImageData(String html) {
        ArrayList<String> images = parseImages(html);
        // An empty page, including the one fetchPage returns on failure, gives "".
        return images.size() > 0 ? images.get(0) : "";
    }
}
