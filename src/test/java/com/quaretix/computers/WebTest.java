/*
 * Tests the computer's network commands end to end against a loopback HTTP server on a free port.
 * The server serves a rich home page, a 30-item list and a 302 for /r, and otherwise answers 'page
 * PATH'. The server and its URL are static and shared by every test. Each test gets a fresh
 * TestHost in its own temp game directory, with laughschool.test whitelisted and a computer
 * booted. Rejected URLs answer at once in the terminal's own output, while real requests finish on
 * another thread and are awaited with tickUntil.
 */
package com.quaretix.computers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaretix.computers.config.LSComputersConfig;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tests fetch, InternetService's page rules and the LaughBrowser against a local web server. */
class WebTest {
    static HttpServer srv;
    static String u;
    @TempDir
    Path d;
    TestHost h;

    @BeforeAll
    static void serve() throws Exception {
        // Port 0 lets the OS choose a free port, read back when the URL is built; a backlog of 0
        // means the system default.
        srv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        srv.createContext("/", x -> {
            // Any path not matched below answers '<p>page PATH</p>', so /b gives 'page /b', which
            // the browser tests wait for.
            String p = x.getRequestURI().getPath(), b = "<p>page " + p + "</p>";
            if (p.equals("/")) {
                // The home page packs every cleaning case: tags inside the title, style and script
                // bodies, five entities, a blank line, a 120-character word and seven anchors, of
                // which the browser counts only three.
                b = "<title>Ho<b>me</b></title>\n<style>p{}</style><script>evil()</script><h1>Hi &amp; &lt;all&gt; &quot;q&#39;"
                        + "</h1>\n \n<p>" + "x".repeat(120) + "</p><a href=\"/a\">Page A</a><a href='b?q=1'>B</a><a href=#t>T</a>"
                        + "<a href=\"javascript:go()\">J</a><a href=\"mailto:a@b\">M</a><a href=\"ftp://laughschool.test/f\">F</a>"
                        + "<a href=http://other.test/c></a>";
            } else if (p.equals("/long")) {
                // Thirty items, l1 to l30, overrun both the fetch output cap and one browser page.
                b = "";
                for (int i = 1; i <= 30; i++) {
                    b += "<li>l" + i + "</li>";
                }
            }
            // Every answer carries Location: /a, but only /r gets 302, so the tests can show that
            // the redirect is reported and not followed.
            x.getResponseHeaders().add("Location", "/a");
            byte[] y = b.getBytes();
            x.sendResponseHeaders(p.equals("/r") ? 302 : 200, y.length);
            x.getResponseBody().write(y);
            x.close();
        });
        srv.start();
        // Uses the whitelisted name rather than the loopback address, since IP literals are
        // refused.
        u = "http://laughschool.test:" + srv.getAddress().getPort() + "/";
    }

    @AfterAll
    static void stop() {
        srv.stop(0);
    }

    @BeforeEach
    void start() throws Exception {
        h = new TestHost(d);
        // Without this entry, laughschool.test URLs get the not-on-whitelist answer.
        LSComputersConfig.get().allowedDomains.add("laughschool.test");
        h.boot();
    }

    String fetch(String url, String until) throws Exception {
        h.terminal("fetch " + url);
        // The reply comes from another thread, so it is polled for by ticking rather than read
        // from the terminal call.
        return h.tickUntil(until);
    }

    void has(String s, String... parts) {
        for (String p : parts) {
            assertTrue(s.contains(p), () -> "no '" + p + "' in:\n" + s);
        }
    }

    @Test
    void fetchAnswers() throws Exception {
        has(fetch(u + "a", "HTTP 200"), "| HTTP 200\n| page /a\n");
        has(fetch(u + "r", "redirect"), "| net: HTTP 302 redirect (not followed).");
        // This host gets past the whitelist, and its request then fails with ConnectException.
        has(fetch("http://nowhere.laughschool.test/", "failed"), "| net: request failed (ConnectException)");
        has(h.terminal("fetch example.org"), "| net: 'example.org' is not on the whitelist. Ask an admin");
        has(h.terminal("fetch http://127.0.0.1/"), "> fetch http://127.0.0.1/\n| net: IP literals are not allowed.");
        has(h.terminal("fetch ftp://laughschool.test/"), "| net: only http/https URLs with a hostname are supported.");
        has(h.terminal("fetch http://a^b/"), "| net: malformed URL.");
        // Even with every domain allowed, localhost with a trailing dot, or as an upper-case
        // parent, is still refused as an IP literal.
        LSComputersConfig.get().allowAllDomains = true;
        has(h.terminal("fetch http://localhost./"), "> fetch http://localhost./\n| net: IP literals are not allowed.");
        has(h.terminal("fetch http://a.LOCALHOST/"), "> fetch http://a.LOCALHOST/\n| net: IP literals are not allowed.");
        LSComputersConfig.get().enableInternet = false;
        has(h.terminal("fetch " + u), "| net: internet access is disabled in the server config.");
    }

    @Test
    void fetchCleansTextAndCapsLines() throws Exception {
        // The title loses its tags, style and script text vanish, entities decode and the blank
        // line drops. The 120 x's show as 88, then an indented 22 with '...', so 10 are cut. Link
        // texts run together, and the empty anchor adds nothing.
        has(fetch(u, "Page A"), "| HTTP 200\n| Home\n| Hi & <all> \"q'\n| " + "x".repeat(88) + "\n|   " + "x".repeat(22)
                + "...\n| Page ABTJMF\n");
        String s = fetch(u + "long", "truncated");
        // Of the 30 items only l1 to l16 come before the truncation marker.
        has(s, "| l16\n| [output truncated]\n");
        assertFalse(s.contains("l17"));
    }

    @Test
    void browserJob() throws Exception {
        has(h.terminal("browse " + u), "| url> " + u + "_\n| [loading] LaughBrowser\n| loading " + u + " ...\n");
        // Three links count, Page A, B and other.test/c; the fragment, javascript, mailto and ftp
        // anchors are left out.
        has(h.tickUntil("link 1"), "| url> " + u + "\n| Home\n| HTTP 200  -  " + u + "  -  3 link(s)\n| Home\n| Hi & <all> \"q'\n",
                "| link 1/3: Page A\n|   -> " + u + "a\n");
        h.run("key enter");
        // A page without a title is headed by its host, and the status line is cut with '...'.
        has(h.tickUntil("page /a"), "| laughschool.test\n| HTTP 200  -  " + u + "a  -  0 lin...\n| page /a\n| (no links)");
        h.run("key backspace");
        h.tickUntil("| Home");
        // A digit opens that link directly, here B at b?q=1.
        h.run("key 2");
        h.tickUntil("page /b");
        has(h.run("key r", "screen"), "| [loading] laughschool.test");
        h.tickUntil("| laughschool.test");
        // Tab enters the URL bar, and five backspaces strip 'b?q=1' from the current URL.
        has(h.run("key tab", "key backspace", "key backspace", "key backspace", "key backspace", "key backspace",
                "type long", "screen"), "| url> " + u + "long_\n");
        h.run("key enter");
        has(h.tickUntil("l1\n"), "0 ...\n| l1\n");
        // Page down moves the view six lines, from l1 to l7.
        has(h.run("key pagedown", "screen"), "0 ...\n| l7\n");
        has(h.run("key pageup", "screen"), "0 ...\n| l1\n");
        has(h.run("key q", "screen"), "| [browser closed]\n");
        // A blocked URL opens the browser on a Blocked page, and escape closes it like q.
        has(h.terminal("browse ftp://x/"), "| Blocked\n| blocked or malformed (only whitelisted http/https)\n");
        has(h.run("key escape", "screen"), "supported.\n| [browser closed]\n");
        h.terminal("lock pw");
        h.terminal("lock");
        h.terminal("browse " + u);
        h.tickUntil("| Locked\n| this computer is locked - unlock it first\n");
    }

    @Test
    void browserRules() throws Exception {
        h.terminal("browse " + u);
        h.tickUntil("link 1");
        // Selection does not wrap: up at the first link stays there.
        has(h.run("key up", "screen"), "| link 1/3: Page A\n");
        has(h.run("key down", "screen"), "| link 2/3: B\n|   -> " + u + "b?q=1\n");
        // From link 2, three downs stop at the last link; a textless anchor is labelled by its
        // host and path.
        has(h.run("key down", "key down", "key down", "screen"), "| link 3/3: other.test/c\n|   -> http://other.test/c\n");
        // A digit past the link count loads nothing.
        assertFalse(h.run("key 4", "screen").contains("loading"));
        h.run("key 2");
        h.tickUntil("page /b");
        h.run("key r");
        h.tickUntil("| laughschool.test");
        // Reload adds no history entry, so this backspace goes from /b straight to Home; a second
        // backspace on the first page loads nothing.
        h.run("key backspace");
        h.tickUntil("| Home");
        assertFalse(h.run("key backspace", "screen").contains("loading"));
        // Inside the URL bar, backspace edits text: the typed 'rz' loses its z.
        has(h.run("key tab", "type rz", "key backspace", "screen"), "| url> " + u + "r_\n");
        h.run("key enter");
        h.tickUntil("| Redirect\n| HTTP 302 redirect - not followed (whitelist safety)\n");
        // Escape here leaves the browser open, and the URL shows without the cursor.
        has(h.run("key /", "key escape", "screen"), "| url> " + u + "r\n| Redirect\n");
        h.run("key backspace");
        h.tickUntil("| Home");
        h.run("key q");
        h.terminal("browse http://nowhere.laughschool.test/");
        h.tickUntil("| Error\n| net: request failed (ConnectException)\n");
    }
}
