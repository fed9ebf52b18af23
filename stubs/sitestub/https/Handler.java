/*
 * Stand-in for the site www.ug.dk, which this machine cannot reach. Named through
 * -Djava.protocol.handler.pkgs=sitestub, it replaces https for the test and start JVM: a request to
 * ug.dk or www.ug.dk answers with a small HTML page built from the request's path, and /search/<term>
 * with a results heading naming the decoded term. Any other host fails as it would offline.
 */
package sitestub.https;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * Unlike the JDK https handler, which returns an HttpsURLConnection and resolves hosts only when
 * connecting, this gives a plain URLConnection, refuses unknown hosts in openConnection and opens
 * no socket.
 */
public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        if (!"ug.dk".equals(url.getHost()) && !"www.ug.dk".equals(url.getHost())) {
            throw new UnknownHostException(url.getHost());
        }
        return new URLConnection(url) {
            @Override
            public void connect() {
                connected = true;
            }

            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(page(getURL().getPath()).getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    static String page(String path) {
        String body = "<h1>" + escape(path) + "</h1>";
        if (path.startsWith("/search/")) {
            String term = URLDecoder.decode(path.substring("/search/".length()), StandardCharsets.UTF_8);
            body += "<h2>Resultater for " + escape(term) + "</h2>";
        }
        return "<html><head><title>" + escape(path) + "</title></head><body>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
