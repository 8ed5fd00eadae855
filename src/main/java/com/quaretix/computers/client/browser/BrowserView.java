/*
 * Holds the state of a keyboard-only text browser and draws it: an address being edited, the page
 * the server last returned, that page's links and a back stack. key() routes each press to one of
 * two modes: ADDRESS edits the URL, and PAGE scrolls, selects and follows links. A navigation only
 * sends a request and sets loading. Nothing on screen changes until deliverPage() replaces the
 * title, body, links and address and switches to PAGE mode.
 */
package com.quaretix.computers.client.browser;

import com.quaretix.computers.net.ModPayloads;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_327;
import net.minecraft.class_332;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side LaughBrowser UI: an address bar, a scrolling page body and a
 * link list. Keyboard only - navigation feels like a text-mode browser.
 *
 * Every fetch is sent to the server as a
 * {@link ModPayloads.BrowserRequestPayload}; the answer arrives via
 * {@link #deliverPage}.
 */
@Environment(EnvType.CLIENT)
public class BrowserView {
    private final class_2338 pos;

    private final StringBuilder address = new StringBuilder();
    /**
     * Holds earlier URLs; only navigations that ask for history push onto it, and Backspace in
     * PAGE mode pops it.
     */
    private final Deque<String> back = new ArrayDeque<>();
    @Environment(EnvType.CLIENT)
    private enum Mode { ADDRESS, PAGE }
    private Mode mode = Mode.ADDRESS;

    /**
     * Stays empty until the first page is delivered; several checks treat empty as "no page loaded
     * yet".
     */
    private String currentUrl = "";
    private String title = "LaughBrowser";
    private String status = "type a URL and press Enter (whitelisted domains only)";
    private List<String> body = new ArrayList<>();
    private final List<String> linkLabels = new ArrayList<>();
    private final List<String> linkUrls = new ArrayList<>();
    private int selectedLink = 0;
    private int scroll = 0;
    private boolean loading = false;
    private boolean exitRequested = false;
    /**
     * Frame counter for the cursor; key() resets it to 0, so the cursor is visible right after any
     * key press.
     */
    private int blink = 0;

    public BrowserView(class_2338 pos, String initialUrl) {
        this.pos = pos;
        if (initialUrl == null || initialUrl.isBlank()) {
            this.body = new ArrayList<>(List.of(
                    "Welcome to the LaughBrowser(TM).",
                    "",
                    "  * type an address above, hit Enter to load",
                    "  * Up/Down pick a link, Enter follows it",
                    "  * Backspace goes back, Tab edits the address",
                    "  * Q or Esc closes the browser",
                    "",
                    "only admin-whitelisted domains will load."));
        } else {
            address.append(initialUrl.strip());
            // Passes false so that loading the initial page leaves no back entry.
            navigate(initialUrl.strip(), false);
        }
    }

    public boolean exitRequested() {
        return exitRequested;
    }

    private void navigate(String url, boolean pushHistory) {
        if (pushHistory && !currentUrl.isEmpty()) {
            back.push(currentUrl);
        }
        loading = true;
        status = "loading " + url + " ...";
        // Only the request goes out here; currentUrl, body and links keep their old values until
        // deliverPage() runs.
        ClientPlayNetworking.send(new ModPayloads.BrowserRequestPayload(pos, url));
    }

    /** Called when the server answers. */
    public void deliverPage(ModPayloads.BrowserPagePayload page) {
        loading = false;
        currentUrl = page.url();
        title = page.title();
        status  = page.status();
        this.body = new ArrayList<>();
        // A limit of -1 keeps trailing empty strings, so blank lines at the end of the page stay
        // in the body.
        for (String line : page.body().split("\n", -1)) {
            this.body.add(line);
        }
        linkLabels.clear();
        linkUrls.clear();
        if (!page.links().isEmpty()) {
            // Each link line is a label, a tab and a URL, split at the first tab; lines without a
            // tab are skipped, so labels and URLs stay index-aligned.
            for (String l : page.links().split("\n")) {
                int tab = l.indexOf('\t');
                if (tab >= 0) {
                    linkLabels.add(l.substring(0, tab));
                    linkUrls.add(l.substring(tab + 1));
                }
            }
        }
        selectedLink = 0;
        scroll = 0;
        // The address bar is reset to the URL the server reports, which can differ from what was
        // typed.
        address.setLength(0);
        address.append(currentUrl);
        mode = Mode.PAGE;
    }

    public boolean charTyped(char c) {
        // Accepts printable characters only (control codes below space and DEL 127 are rejected),
        // and caps the address at 300 chars.
        if (mode == Mode.ADDRESS && c >= ' ' && c != 127 && address.length() < 300) {
            address.append(c);
            return true;
        }
        return false;
    }

    public boolean key(int keyCode) {
        blink = 0;
        if (mode == Mode.ADDRESS) {
            return keyAddress(keyCode);
        }
        return keyPage(keyCode);
    }

    private boolean keyAddress(int keyCode) {
        switch (keyCode) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                if (!address.toString().isBlank()) {
                    navigate(address.toString().strip(), true);
                }
            }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (address.length() > 0) {
                    address.deleteCharAt(address.length() - 1);
                }
            }
            case GLFW.GLFW_KEY_ESCAPE -> {
                // With the welcome text shown, body is non-empty, so Esc switches to PAGE mode,
                // where Esc exits. With an initial URL still loading, both body and currentUrl are
                // empty, so Esc exits at once.
                if (body.isEmpty() && currentUrl.isEmpty()) {
                    exitRequested = true;
                } else {
                    mode = Mode.PAGE;
                }
            }
            case GLFW.GLFW_KEY_TAB -> mode = Mode.PAGE;
            default -> { }
        }
        // Returns true for every key, so ADDRESS mode consumes unlisted keys too.
        return true;
    }

    private boolean keyPage(int keyCode) {
        switch (keyCode) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { // follow selected link
                if (selectedLink >= 0 && selectedLink < linkUrls.size()) {
                    navigate(linkUrls.get(selectedLink), true);
                }
            }
            case GLFW.GLFW_KEY_UP -> { if (selectedLink > 0) selectedLink--; }
            // On an empty list, size()-1 is -1, so Down leaves selectedLink at 0.
            case GLFW.GLFW_KEY_DOWN -> { if (selectedLink < linkUrls.size() - 1) selectedLink++; }
            case GLFW.GLFW_KEY_BACKSPACE -> { // back
                if (!back.isEmpty()) {
                    // The popped URL loads without pushing, so repeated Backspace walks back
                    // through the history.
                    navigate(back.pop(), false);
                }
            }
            case GLFW.GLFW_KEY_TAB, GLFW.GLFW_KEY_SLASH -> mode = Mode.ADDRESS; // address bar
            case GLFW.GLFW_KEY_PAGE_UP -> scroll = Math.max(0, scroll - 6);
            // No upper bound here; render() clamps scroll once it knows how many lines fit.
            case GLFW.GLFW_KEY_PAGE_DOWN -> scroll = scroll + 6;
            // Reload passes false so the current page is not pushed onto its own back stack.
            case GLFW.GLFW_KEY_R -> { if (!currentUrl.isEmpty()) navigate(currentUrl, false); } // reload
            case GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_Q -> exitRequested = true;
            default  -> {
                // The digit keys 1..9 follow a link; idx is zero-based, so key 3 follows the third
                // link.
                if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_9) {
                    int idx = keyCode - GLFW.GLFW_KEY_1;
                    if (idx < linkUrls.size()) {
                        selectedLink = idx;
                        navigate(linkUrls.get(idx), true);
                    }
                }
            }
        }
        return true;
    }

    public void tick() {
        blink++;
    }

    /** Render the whole browser inside [x,y,w,h] of the program area. */
    public void render(class_332 g, class_327 tr, int x, int y, int w, int h) {
        final int GREEN = 0xFF55FF55, DIM = 0xFF2E8B2E, AMBER = 0xFFFFAA00;
        int lh = tr.field_2000 + 1;

        // --- address bar ---
        boolean editing = (mode == Mode.ADDRESS);
        // The cursor toggles every 6 ticks: blink 0-5 shows "_", and 6-11 hides it.
        String cursor = editing && (blink / 6) % 2 == 0 ? "_" : "";
        String addr = "url> " + (editing ? address + cursor : (currentUrl.isEmpty() ? "(none)" : currentUrl));
        g.method_25294(x, y, x + w, y + lh + 2, editing ? 0xFF14301A : 0xFF0C1A10);
        g.method_51433(tr, clip(tr, addr, w - 4), x + 2, y + 2, editing ? GREEN : DIM, false);

        // --- title + status ---
        int ty = y + lh + 4;
        g.method_51433(tr, clip(tr, (loading ? "[loading] " : "") + title, w - 4), x + 2, ty, GREEN, false);
        g.method_51433(tr, clip(tr, status, w - 4), x + 2, ty + lh, DIM, false);

        // --- body ---
        int bodyTop = ty + lh * 2 + 2;
        // The links panel gets one line when there are no links and three otherwise, never more
        // than a third of the area; with lh 10 and h 60, the 30 for three lines is cut to 20.
        int linksH = Math.min(linkUrls.isEmpty() ? lh : lh * 3, h / 3);
        int bodyBottom = y + h - linksH - 2;
        int visible = Math.max(1, (bodyBottom - bodyTop) / lh);
        // Keeps the last screen full; for example, with 40 body lines and 12 visible, scroll is
        // capped at 28.
        if (scroll > Math.max(0, body.size() - visible)) scroll = Math.max(0, body.size() - visible);
        int yy = bodyTop;
        for (int i = scroll; i < Math.min(body.size(), scroll + visible); i++) {
            g.method_51433(tr, clip(tr, body.get(i), w - 4), x + 2, yy, GREEN, false);
            yy += lh;
        }

        // --- links panel ---
        int linkY = bodyBottom + 2;
        g.method_25294(x, linkY - 1, x + w, y + h, 0xFF0C1A10);
        if (linkUrls.isEmpty()) {
            g.method_51433(tr, "(no links)   Tab: address   Bksp: back   Q: quit", x + 2, linkY + 1, DIM, false);
        } else {
            String head = "link " + (selectedLink + 1) + "/" + linkUrls.size() + ": ";
            g.method_51433(tr, clip(tr, head + linkLabels.get(selectedLink), w - 4), x + 2, linkY + 1, AMBER, false);
            g.method_51433(tr, clip(tr, "  -> " + linkUrls.get(selectedLink), w - 4), x + 2, linkY + 1 + lh, DIM,
                    false);
            g.method_51433(tr, "Up/Dn pick  Enter go  Bksp back  Tab addr  Q quit", x + 2, linkY + 1 + lh * 2, DIM,
                    false);
        }
    }

    /**
     * Drops one char at a time until the text plus "..." fits, keeping at least one char, so a
     * very narrow width can still overflow.
     */
    private static String clip(class_327 tr, String s, int maxWidth) {
        if (tr.method_1727(s) <= maxWidth) return s;
        while (s.length() > 1 && tr.method_1727(s + "...") > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return s + "...";
    }
}
