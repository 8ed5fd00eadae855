/*
 * Validates URLs typed on a computer, performs the GET off the tick thread, and turns the response
 * into terminal text for fetch or a page payload for browse. Both commands share one path:
 * validate replies and returns null on rejection, request reads a capped body and calls back on
 * the worker thread, and the callback builds its result there, handing only delivery to
 * server.execute. renderPage adds title and link extraction on top of the regex tag stripping in
 * toTerminalText and stripTags.
 */
package com.quaretix.computers.internet;

import com.quaretix.computers.QuareTixComputers;
import com.quaretix.computers.config.LSComputersConfig;
import com.quaretix.computers.net.ModPayloads;
import com.quaretix.computers.shell.ShellEngine;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The {@code fetch} and {@code browse} commands: outbound HTTP <em>from the computers</em>,
 * executed on the server with {@code java.net.http.HttpClient}.
 *
 * <p><b>Checks before any request is sent:</b>
 * <ol>
 *   <li><b>Scheme</b> - only http/https URLs with a hostname.</li>
 *   <li><b>No IP literals</b> - hosts starting with a digit or {@code [}, and
 *       {@code localhost}, are rejected.</li>
 *   <li><b>Whitelist</b> - host must equal or be a subdomain of an admin-configured
 *       allowed domain ({@link LSComputersConfig#isDomainAllowed}). On by default.</li>
 *   <li><b>Redirects off</b> - an allowed host cannot redirect us elsewhere.</li>
 * </ol>
 *
 * <p>Requests run on virtual threads (off the server tick thread); only the reply/payload
 * send is marshalled back to the server thread.
 */
public final class InternetService {
    private InternetService() {
    }

    /**
     * Each submitted request gets a new virtual thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newVirtualThreadPerTaskExecutor();

    /**
     * The 5-second connect timeout is fixed here; the whole-request timeout comes from the config
     * in request.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NEVER)
            .connectTimeout(Duration.ofSeconds(5))
            .build();

    /** Max text lines in a rendered browser page. */
    private static final int BROWSER_MAX_LINES = 200;
    /** Max links returned to the browser. */
    private static final int BROWSER_MAX_LINKS = 80;
    /**
     * Characters kept per output line before "..." is appended; toTerminalText applies it to both
     * commands.
     */
    private static final int BROWSER_LINE_WIDTH = 110;

    /**
     * Case-insensitive, with dot matching newlines, so a title split over lines still matches; the
     * lazy group ends at the first closing tag.
     */
    private static final Pattern TITLE = Pattern.compile(
            "(?is)<title[^>]*>(.*?)</title>");
    /**
     * The href value lands in group 1 when double-quoted, group 2 when single-quoted and group 3
     * when unquoted; group 4 is the inner markup up to the first closing anchor.
     */
    private static final Pattern LINK = Pattern.compile(
            "(?is)<a\\b[^>]*?href\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))[^>]*>(.*?)</a>");

    private interface ResponseHandler {
        /** Exactly one of {@code body} and {@code error} is non-null. */
        void accept(int status, byte[] body, String error);
    }

    /** {@code fetch <url>} - plain text for the current terminal. */
    public static void fetch(class_3222 player, String rawUrl) {
        URI uri = validate(player, rawUrl);
        if (uri == null) {
            return; // reason already replied
        }
        // Captured now, so the callback keeps using this instance even if a save reloads the
        // config during the request.
        LSComputersConfig cfg = LSComputersConfig.get();
        MinecraftServer server = player.method_51469().method_8503();
        if (server == null) {
            return;
        }
        ShellEngine.reply(player, "net: fetching " + uri.getHost() + " ...");
        request(server, player, uri, (status, body, err) -> {
            String out;
            if (err != null) {
                out = err;
            } else if (status / 100 == 3) {
                out = "net: HTTP " + status + " redirect (not followed).";
            } else {
                // request already read at most max(256, maxResponseBytes) bytes; a cut through a
                // multi-byte UTF-8 sequence decodes to a replacement character.
                int limit = Math.min(body.length, Math.max(256, cfg.maxResponseBytes));
                String text = new String(body, 0, limit, StandardCharsets.UTF_8);
                out = "HTTP " + status + "\n" + toTerminalText(text, cfg.maxResponseLines);
            }
            // The text is built on the worker thread; only the reply is moved to the server
            // thread, and it is skipped when player.method_14239() is true.
            server.execute(() -> {
                if (!player.method_14239()) {
                    ShellEngine.reply(player, out);
                }
            });
        });
    }

    /** {@code browse <url>} - renders into the {@code browser} web-view app. */
    public static void browse(class_3222 player, String rawUrl) {
        URI uri = validate(player, rawUrl);
        // validate has already sent a text reply, and this payload is sent in addition, with the
        // same generic reason for every kind of rejection.
        if (uri == null) {
            // Still open the browser so the player gets a visual reason.
            ServerPlayNetworking.send(player, new ModPayloads.BrowserPagePayload(
                    rawUrl, "Blocked", "blocked or malformed (only whitelisted http/https)", "", ""));
            return;
        }
        MinecraftServer server = player.method_51469().method_8503();
        if (server == null) {
            return;
        }
        request(server, player, uri, (status, body, err) -> {
            ModPayloads.BrowserPagePayload page;
            if (err != null) {
                page = new ModPayloads.BrowserPagePayload(uri.toString(), "Error", err, "", "");
            } else if (status / 100 == 3) {
                page = new ModPayloads.BrowserPagePayload(uri.toString(), "Redirect",
                        "HTTP " + status + " redirect - not followed (whitelist safety)", "", "");
            } else {
                // Decoded whole, since request already capped the byte count.
                String html = new String(body, StandardCharsets.UTF_8);
                page = renderPage(uri, status, html);
            }
            server.execute(() -> {
                if (!player.method_14239()) {
                    ServerPlayNetworking.send(player, page);
                }
            });
        });
    }

    /**
     * Takes the title from the first title element, falling back to the host, collects up to 80
     * links as label, tab, URL lines, and renders the body through toTerminalText with
     * BROWSER_MAX_LINES.
     */
    private static ModPayloads.BrowserPagePayload renderPage(URI base, int status, String html) {
        // Title.
        String title = "";
        Matcher tm = TITLE.matcher(html);
        if (tm.find()) {
            title = stripTags(tm.group(1)).strip();
        }
        if (title.isEmpty()) {
            title = base.getHost();
        }

        // Links: resolve relative refs, keep http(s) only.
        List<String> links = new ArrayList<>();
        Matcher lm = LINK.matcher(html);
        // Skipped matches do not count toward the 80-link cap.
        while (lm.find() && links.size() < BROWSER_MAX_LINKS) {
            String href = lm.group(1) != null ? lm.group(1)
                    : lm.group(2) != null ? lm.group(2) : lm.group(3);
            // startsWith is case-sensitive, but mixed-case script or mail links still fail the
            // scheme check below.
            if (href == null || href.isBlank() || href.startsWith("#")
                    || href.startsWith("javascript:") || href.startsWith("mailto:")) {
                continue;
            }
            URI target;
            try {
                target = base.resolve(href.strip());
            } catch (IllegalArgumentException e) {
                continue;
            }
            String scheme = target.getScheme();
            if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
                continue;
            }
            // An empty label falls back to host plus path, and labels over 60 characters keep 60
            // followed by "...".
            String label = stripTags(lm.group(4)).strip();
            if (label.isEmpty()) {
                label = target.getHost() + target.getPath();
            }
            if (label.length() > 60) {
                label = label.substring(0, 60) + "...";
            }
            // Tabs are replaced inside the label because the tab separates label from URL on each
            // line.
            links.add(label.replace('\t', ' ') + "\t" + target);
        }

        String body = toTerminalText(html, BROWSER_MAX_LINES);
        String statusLine = "HTTP " + status + "  -  " + base + "  -  " + links.size() + " link(s)";
        return new ModPayloads.BrowserPagePayload(base.toString(), title, statusLine, body,
                String.join("\n", links));
    }

    /** Submits a GET on a virtual thread; {@code callback} runs on that thread. */
    private static void request(MinecraftServer server, class_3222 player, URI uri, ResponseHandler callback) {
        LSComputersConfig cfg = LSComputersConfig.get();
        EXECUTOR.submit(() -> {
            try {
                // The request timeout is at least 1 second, so a config value of 0 or less still
                // gives 1.
                HttpRequest request = HttpRequest.newBuilder(uri)
                        .timeout(Duration.ofSeconds(Math.max(1, cfg.requestTimeoutSeconds)))
                        .header("User-Agent", "LaughOS/1.0 (Laugh School Minecraft Server; Fabric 1.21.11)")
                        .GET()
                        .build();
                // Streaming lets readNBytes stop at the cap, so no more bytes than that are read
                // from the body.
                HttpResponse<InputStream> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofInputStream());
                byte[] body;
                // Closing the stream discards any bytes past the cap.
                try (InputStream in = response.body()) {
                    body = in.readNBytes(Math.max(256, cfg.maxResponseBytes));
                }
                callback.accept(response.statusCode(), body, null);
            } catch (InterruptedException e) {
                // Restores the interrupt flag cleared by the catch before reporting.
                Thread.currentThread().interrupt();
                callback.accept(0, null, "net: request interrupted.");
            } catch (Exception e) {
                QuareTixComputers.LOGGER.warn("fetch by {} to {} failed", player.method_5477().getString(), uri.getHost(), e);
                callback.accept(0, null, "net: request failed (" + e.getClass().getSimpleName() + ")");
            }
        });
    }

    /** Returns the parsed URI if it passes all guards, otherwise null (reply sent). */
    private static URI validate(class_3222 player, String rawUrl) {
        // Checks run in order: internet switch, URI syntax, scheme and host, loopback and IP
        // forms, then the whitelist; each failure replies and returns null.
        LSComputersConfig cfg = LSComputersConfig.get();
        if (!cfg.enableInternet) {
            ShellEngine.reply(player, "net: internet access is disabled in the server config.");
            return null;
        }
        String urlString = rawUrl.contains("://") ? rawUrl : "https://" + rawUrl;
        URI uri;
        try {
            uri = URI.create(urlString);
        } catch (IllegalArgumentException e) {
            ShellEngine.reply(player, "net: malformed URL.");
            return null;
        }
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || (!scheme.equals("http") && !scheme.equals("https")) || host == null) {
            ShellEngine.reply(player, "net: only http/https URLs with a hostname are supported.");
            return null;
        }
        // A trailing dot and the subdomains of localhost name the loopback as well.
        String bare = host.toLowerCase(Locale.ROOT).replaceAll("\\.+$", "");
        if (host.matches("^[\\[0-9].*") || bare.equals("localhost") || bare.endsWith(".localhost")) {
            ShellEngine.reply(player, "net: IP literals are not allowed.");
            return null;
        }
        if (!cfg.isDomainAllowed(host)) {
            ShellEngine.reply(player, "net: '" + host + "' is not on the whitelist. "
                    + "Ask an admin to add it to quaretix-computers.json.");
            return null;
        }
        return uri;
    }

    /** Crude HTML -> terminal-friendly plain text (strip tags, decode entities, cap lines). */
    private static String toTerminalText(String raw, int maxLines) {
        // Script and style blocks go whole before the generic tag strip so their contents do not
        // leak; block-closing tags become newlines before the other tags are removed; entities are
        // decoded last so a decoded &lt;b&gt; survives as text.
        String text = raw.replaceAll("(?is)<script.*?</script>", "")
                .replaceAll("(?is)<style.*?</style>", "")
                .replaceAll("(?is)<br\\s*/?>|</p>|</div>|</h[1-6]>|</li>|</tr>", "\n")
                .replaceAll("(?s)<[^>]+>", "")
                .replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&nbsp;", " ");
        StringBuilder out = new StringBuilder();
        int lines = 0;
        // Blank lines are skipped and do not count toward the limit.
        for (String line : text.split("\n")) {
            String trimmed = line.strip();
            if (trimmed.isEmpty()) {
                continue;
            }
            if (trimmed.length() > BROWSER_LINE_WIDTH) {
                trimmed = trimmed.substring(0, BROWSER_LINE_WIDTH) + "...";
            }
            out.append(trimmed).append('\n');
            // The marker is added as soon as the count reaches the limit, even when that was the
            // last non-blank line.
            if (++lines >= Math.max(1, maxLines)) {
                out.append("[output truncated]");
                break;
            }
        }
        // A body of nothing but tags and whitespace yields "(empty response)".
        return out.isEmpty() ? "(empty response)" : out.toString().stripTrailing();
    }

    /**
     * The same tag strip and entity decoding as toTerminalText, without the script and style
     * removal or line handling; used for titles and link labels.
     */
    private static String stripTags(String s) {
        return s.replaceAll("(?s)<[^>]+>", "")
                .replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&nbsp;", " ");
    }
}
