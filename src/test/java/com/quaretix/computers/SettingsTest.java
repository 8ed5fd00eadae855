/*
 * Checks the LaughOS Settings screen, reached from the terminal and from Mod Menu, and its Get Mod
 * Menu button that downloads a jar into the mods folder. The terminal test clicks through the
 * fields, then checks the rewritten config file and that the changes take effect at once. The
 * download test first expects a failure, then serves a fake jar over HTTPS from a local server
 * with a freshly made self-signed key, reached through a small in-test CONNECT proxy. It swaps the
 * JVM-wide default ProxySelector and SSLContext so the download reaches that server, and restores
 * both in a finally block.
 */
package com.quaretix.computers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tests the LaughOS Settings screen from the terminal and Mod Menu, and its Get Mod Menu download. */
class SettingsTest {
    @TempDir
    Path d;

    @Test
    void settingsFromTerminal() throws Exception {
        TestHost h = new TestHost(d);
        h.boot();
        String s = h.terminal("settings");
        assertTrue(s.contains("[screen] ConfigScreen: LaughOS Settings") && s.contains("| Internet: ON\n| Easter eggs: ON\n"
                + "| Domain whitelist: ON\n| Save & Apply\n| Done\n"), s);
        // Scripted edits: append "!" to the motd, add two domains, replace the line limit with 3,
        // type x into another field, flip the three switches and save.
        s = h.run("click 213 49", "type !", "click 213 83", "type  a.test,b.test", "click 124 117", "key backspace",
                "key backspace", "type 3", "click 212 117", "type x", "click 146 152", "click 280 152", "click 213 176",
                "click 146 204", "screen");
        assertTrue(s.contains("| Internet: OFF\n| Easter eggs: OFF\n| Domain whitelist: OFF (open internet)\n")
                && s.contains("| Saved. Changes are live for this world."), s);
        String f = Files.readString(d.resolve("config/quaretix-computers.json"));
        // The domains are appended after the existing entry, the limit is 3, and maxResponseBytes
        // stays 8192 after the typed x.
        for (String p : List.of("Server!\"", "\"quaretix.example\",\n    \"a.test\",\n    \"b.test\"\n", "\"maxResponseLines\": 3,",
                "\"maxResponseBytes\": 8192,", "\"enableInternet\": false", "\"easterEggs\": false", "\"allowAllDomains\": true")) {
            assertTrue(f.contains(p), f);
        }
        // Done returns to the computer screen, and the following commands show the saved settings
        // already in force.
        assertTrue(h.run("click 280 204").contains("[screen] ComputerScreen: laughtop"));
        assertTrue(h.terminal("motd").contains("| > motd\n| Welcome to LaughOS(TM) - official terminal of the Laugh School(TM) "
                + "Minecraft Server!\n"));
        assertTrue(h.terminal("laugh").contains("| unknown command: laugh (type 'help')"));
        assertTrue(h.terminal("fetch a.test").contains("| net: internet access is disabled in the server config."));
    }

    @Test
    void settingsFromModMenu() throws Exception {
        // With the second constructor argument set to true, the settings open through the modmenu
        // step and the Get Mod Menu button is absent.
        TestHost h = new TestHost(d, true);
        h.boot();
        String s = h.run("modmenu", "screen", "key escape", "screen");
        // (?s) lets .* span lines, so the match checks the order: the settings screen first, then
        // escape back to the computer screen.
        assertTrue(s.matches("(?s)\\[screen] ConfigScreen: LaughOS Settings\n.*\\| LaughOS Settings\n.*"
                + "\\[screen] ComputerScreen: laughtop\n.*\\| type 'help' for commands.*") && !s.contains("Get Mod Menu"), s);
    }

    @Test
    void getModMenu() throws Exception {
        TestHost h = new TestHost(d);
        h.boot();
        Path jar = d.resolve("mods/modmenu-17.0.0.jar");
        assertTrue(h.terminal("settings").contains("| Get Mod Menu (optional)\n"));
        // Before any server is set up the download fails and leaves no jar behind.
        assertTrue(download(h).contains("| download failed: ") && !Files.exists(jar));
        InetAddress lo = InetAddress.getLoopbackAddress();
        char[] pw = "secret".toCharArray();
        Path ks = d.resolve("k.p12");
        // keytool makes a self-signed RSA key for cdn.modrinth.com; waitFor keeps the keystore
        // load below from running before the file is written.
        new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keyalg",
                "RSA", "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", "secret", "-dname",
                "CN=cdn.modrinth.com", "-ext", "SAN=dns:cdn.modrinth.com").start().waitFor();
        KeyStore k = KeyStore.getInstance(ks.toFile(), pw);
        KeyManagerFactory km = KeyManagerFactory.getInstance("PKIX");
        km.init(k, pw);
        TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX");
        // The trust manager is built from the same keystore, so a context using it accepts the
        // local server's self-signed certificate.
        tm.init(k);
        // The prior default context is saved here so the finally block can put it back.
        SSLContext ctx = SSLContext.getInstance("TLS"), ssl0 = SSLContext.getDefault();
        ctx.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        HttpsServer hs = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
        hs.setHttpsConfigurator(new HttpsConfigurator(ctx));
        // Status and declared body length, in one array so the test can change them between
        // downloads; 3 matches the three bytes of "JAR".
        int[] code = {200, 3};
        hs.createContext("/", x -> {
            x.sendResponseHeaders(code[0], code[1]);
            x.getResponseBody().write("JAR".getBytes());
            x.close();
        });
        hs.start();
        // The proxy answers on a loopback port picked by the system, and its accept loop runs on a
        // virtual thread.
        ServerSocket px = new ServerSocket(0, 9, lo);
        Thread.ofVirtual().start(() -> proxy(px, hs.getAddress().getPort()));
        ProxySelector ps0 = ProxySelector.getDefault();
        try {
            ProxySelector.setDefault(new ProxySelector() {
                public List<Proxy> select(URI u) {
                    // Only cdn.modrinth.com is sent through the local proxy; every other host
                    // connects directly.
                    return List.of(u.getHost().equals("cdn.modrinth.com")
                            ? new Proxy(Proxy.Type.HTTP, px.getLocalSocketAddress()) : Proxy.NO_PROXY);
                }

                public void connectFailed(URI u, SocketAddress a, IOException e) {
                }
            });
            SSLContext.setDefault(ctx);
            assertTrue(download(h).contains("| Mod Menu downloaded - restart Minecraft to enable it.\n"));
            assertEquals("JAR", Files.readString(jar));
            code[0] = 404;
            // A 404 reports the HTTP code and leaves no jar file.
            assertTrue(download(h).contains("| download failed (HTTP 404)\n") && !Files.exists(jar));
            code[0] = 200;
            // Declaring 9 bytes while sending only 3 cuts the body short, and the download must
            // fail without a jar.
            code[1] = 9;
            assertTrue(download(h).contains("| download failed: ") && !Files.exists(jar));
        } finally {
            // The defaults are JVM-wide, so they are restored even when an assertion fails, and
            // both servers are stopped.
            ProxySelector.setDefault(ps0);
            SSLContext.setDefault(ssl0);
            hs.stop(0);
            px.close();
        }
    }

    /** Reopens the settings from the terminal, presses Get Mod Menu and waits for the download's answer. */
    static String download(TestHost h) throws Exception {
        // Escape leaves the settings, the typed settings command opens them fresh, and the click
        // presses Get Mod Menu.
        h.run("key escape", "type settings", "key enter", "click 213 232");
        // Polls the screen every 50 ms up to 200 times, about 10 seconds, before failing.
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            String s = h.run("screen");
            if (s.contains("failed") || s.contains("restart")) {
                return s;
            }
        }
        return fail("no download answer");
    }

    /**
     * Minimal CONNECT proxy: it discards the request, answers 200, then links the client to the
     * HTTPS server in both directions.
     */
    static void proxy(ServerSocket px, int port) {
        try {
            while (true) {
                // Each client gets its own connection to the HTTPS server on the proxy's loopback
                // address.
                Socket c = px.accept(), s = new Socket(px.getInetAddress(), port);
                // Each byte is shifted into n, which keeps only the last four bytes; the loop ends
                // when they equal CR LF CR LF, the end of the request headers, or when the stream
                // ends.
                for (int n = 0, b; n != 0x0d0a0d0a && (b = c.getInputStream().read()) >= 0; ) {
                    n = n << 8 | b;
                }
                c.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes());
                // Two pipes copy each direction at once; when either stream ends, that pipe closes
                // both sockets.
                Thread.ofVirtual().start(() -> pipe(c, s));
                Thread.ofVirtual().start(() -> pipe(s, c));
            }
        } catch (IOException e) {
            // closed at the end of the test
        }
    }

    static void pipe(Socket from, Socket to) {
        // try-with-resources closes both sockets when the copy ends or fails, which ends the pipe
        // going the other way.
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // either side closed
        }
    }
}
