/*
 * Stand-in for the facebook site, which can't be had here: a small HTTPS server on loopback that
 * serves post pages and their videos, for the tests and the start. It answers one GET a connection. stubs/hosts points the facebook
 * host names at this machine (-Djdk.net.hosts.file), and trust(Context) makes the app's Ion
 * client trust the stand-in's certificate, stubs/facebook.p12.
 *
 * The page of /<kinds>/<name> has the title <name>, unless <kinds> holds "untitled", and, for
 * each of "hd" and "sd" that <kinds> holds, hd_src or sd_src pointing at /<name>-hd.mp4 or
 * /<name>-sd.mp4. A video's bytes are its file name repeated to 100 KiB, written 1 KiB at a time.
 */
package facebook;

import android.content.Context;

import com.koushikdutta.async.http.AsyncSSLSocketMiddleware;
import com.koushikdutta.ion.Ion;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

public class FacebookServer {
    static final char[] PASS = "facebook".toCharArray();
    public final int port;
    /** The "cookie" header of the last page request. */
    public volatile String cookie;
    final SSLServerSocket server;
    final KeyStore keys;

    public FacebookServer() throws Exception {
        keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/facebook.p12")) {
            keys.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        port = server.getLocalPort();
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> answer(s)).start();
                }
            } catch (Exception closed) {
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public String link(String path) {
        return "https://www.facebook.com:" + port + path;
    }

    public static byte[] video(String file) {
        byte[] name = file.getBytes(StandardCharsets.UTF_8), out = new byte[100 * 1024];
        for (int i = 0; i < out.length; i++) out[i] = name[i % name.length];
        return out;
    }

    void answer(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String[] path = in.readLine().split(" ")[1].split("/");
            String cookie = null;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
                if (line.toLowerCase().startsWith("cookie:")) cookie = line.substring(7).trim();
            byte[] body = new byte[0];
            if (path.length == 2 && path[1].endsWith(".mp4")) {
                body = video(path[1]);
            } else if (path.length == 3) {
                this.cookie = cookie;
                String title = path[1].contains("untitled") ? "" : "<title id=\"pageTitle\">" + path[2] + "</title>";
                String page = "<html><head>" + title + "</head><body><script>{";
                for (String kind : new String[]{"hd", "sd"})
                    if (path[1].contains(kind)) page += kind + "_src:\"" + link("/" + path[2] + "-" + kind + ".mp4") + "\",";
                body = (page + "}</script></body></html>").getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + (body.length > 0 ? "200 OK" : "404 Not Found") + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < body.length; i += 1024) {
                out.write(body, i, Math.min(1024, body.length - i));
                out.flush();
                Thread.sleep(1);
            }
        } catch (Exception closedByClient) {
        }
    }

    /** Makes the app's Ion client trust this server's certificate. */
    public void trust(Context c) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        AsyncSSLSocketMiddleware middleware = Ion.getDefault(c).getHttpClient().getSSLSocketMiddleware();
        middleware.setSSLContext(ssl);
        middleware.setTrustManagers(tmf.getTrustManagers());
    }
}
