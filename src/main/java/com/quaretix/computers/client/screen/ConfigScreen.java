/*
 * Builds a settings form that copies the shared LSComputersConfig into text fields and three
 * toggle flags, writes them back on save, and can download an optional mod jar in the background.
 * The layout method reads the config and places widgets with a running y offset, and the draw
 * method recomputes the same column geometry to put captions above the fields. save copies every
 * widget value into the shared instance, writes the file and then reloads it. The download runs on
 * a daemon thread and reports only through downloadStatus, which the draw method reads on every
 * call.
 */
package com.quaretix.computers.client.screen;

import com.quaretix.computers.config.LSComputersConfig;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * In-game settings screen.
 *
 * <p>Edits the {@link LSComputersConfig} and persists it. Inside a single-player world the
 * change takes effect immediately. On a <em>dedicated</em> server the screen can only save
 * the local config file - the status line says so and points at {@code /lscomputers reload}.
 */
@Environment(EnvType.CLIENT)
public class ConfigScreen extends class_437 {
    private static final String MODMENU_URL =
            "https://cdn.modrinth.com/data/mOgUt4GM/versions/Tyk71iSw/modmenu-17.0.0.jar";
    /**
     * Name of the jar written into the game's mods directory; a failed download deletes this same
     * path.
     */
    private static final String MODMENU_FILE = "modmenu-17.0.0.jar";

    private final class_437 parent;
    private class_342 motdBox;
    private class_342 domainsBox;
    private class_342 linesBox;
    private class_342 bytesBox;
    private class_342 timeoutBox;
    /**
     * Working copies of the toggles, changed only by their buttons and copied into the config only
     * by save, so leaving with Done discards them.
     */
    private boolean enableInternet;
    private boolean easterEggs;
    private boolean allowAllDomains;
    /**
     * Result of the last save; while empty, the draw method shows nothing for it.
     */
    private String statusMessage = "";
    /**
     * Written by the download thread and read by the draw method on another thread; volatile makes
     * each new string visible to the reader.
     */
    private volatile String downloadStatus = "";

    public ConfigScreen(class_437 parent) {
        super(class_2561.method_43470("LaughOS Settings"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The toggle copies are reset from the config each time this runs, so unsaved toggles are
        // lost if it runs again.
        LSComputersConfig cfg = LSComputersConfig.get();
        enableInternet = cfg.enableInternet;
        easterEggs = cfg.easterEggs;
        allowAllDomains = cfg.allowAllDomains;

        // Fields are centred, at most 260 wide, with at least 20 spare on each side: a width of
        // 200 gives cx 100, fieldW 160 and left 20.
        int cx = this.field_22789 / 2;
        int fieldW = Math.min(260, this.field_22789 - 40);
        int left = cx - fieldW / 2;
        // The 34 step puts each field 10 below the captions the draw method places at 30, 64 and
        // 98; changing one side alone misaligns them.
        int y = 40;

        this.motdBox = textField(left, y, fieldW, cfg.motd, 200);
        y += 34;
        // Joined with ", " so that save's split on commas and whitespace rebuilds the same list.
        this.domainsBox = textField(left, y, fieldW, String.join(", ", cfg.allowedDomains), 500);
        y += 34;
        // Three columns with 6-wide gaps: fieldW 260 gives third 82 and x offsets left, left+88
        // and left+176, ending at left+258.
        int third = fieldW / 3 - 4;
        this.linesBox = textField(left, y, third, Integer.toString(cfg.maxResponseLines), 6);
        this.bytesBox = textField(left + third + 6, y, third, Integer.toString(cfg.maxResponseBytes), 8);
        this.timeoutBox = textField(left + 2 * (third + 6), y, third, Integer.toString(cfg.requestTimeoutSeconds), 4);
        y += 34;

        // Each toggle flips its flag before building the label, because the label helpers read the
        // flag; the new label is passed to method_25355 on the pressed button.
        method_37063(class_4185.method_46430(internetLabel(), b -> {
                    enableInternet = !enableInternet;
                    b.method_25355(internetLabel());
                }).method_46434(left, y, fieldW / 2 - 4, 20).method_46431());
        method_37063(class_4185.method_46430(eggLabel(), b -> {
                    easterEggs = !easterEggs;
                    b.method_25355(eggLabel());
                }).method_46434(left + fieldW / 2 + 4, y, fieldW / 2 - 4, 20).method_46431());
        y += 24;
        method_37063(class_4185.method_46430(whitelistLabel(), b -> {
                    allowAllDomains = !allowAllDomains;
                    b.method_25355(whitelistLabel());
                }).method_46434(left, y, fieldW, 20).method_46431());
        y += 28;
        // Only this button writes the config; Done at the next call returns to parent without
        // saving.
        method_37063(class_4185.method_46430(class_2561.method_43470("Save & Apply"), b -> save())
                .method_46434(left, y, fieldW / 2 - 4, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46434(left + fieldW / 2 + 4, y, fieldW / 2 - 4, 20).method_46431());
        y += 28;

        // The download button is offered only when the loader does not report that mod id as
        // loaded.
        if (!FabricLoader.getInstance().isModLoaded("modmenu")) {
            method_37063(class_4185.method_46430(class_2561.method_43470("Get Mod Menu (optional)"),
                            b -> downloadModMenu(b))
                    .method_46434(left, y, fieldW, 20).method_46431());
        }
    }

    /**
     * Creates an 18-high field with an empty caption, applies maxLen and then the starting value,
     * and returns the result of method_37063.
     */
    private class_342 textField(int x, int y, int w, String value, int maxLen) {
        class_342 box = new class_342(this.field_22793, x, y, w, 18, class_2561.method_43470(""));
        box.method_1880(maxLen);
        box.method_1852(value);
        return method_37063(box);
    }

    private class_2561 internetLabel() {
        return class_2561.method_43470("Internet: " + (enableInternet ? "ON" : "OFF"));
    }

    private class_2561 eggLabel() {
        return class_2561.method_43470("Easter eggs: " + (easterEggs ? "ON" : "OFF"));
    }

    private class_2561 whitelistLabel() {
        return class_2561.method_43470(allowAllDomains ? "Domain whitelist: OFF (open internet)"
                : "Domain whitelist: ON");
    }

    /**
     * Every field is copied into the shared instance before anything is written, so the file gets
     * all edits at once.
     */
    private void save() {
        LSComputersConfig cfg = LSComputersConfig.get();
        cfg.enableInternet = enableInternet;
        cfg.easterEggs = easterEggs;
        cfg.allowAllDomains = allowAllDomains;
        cfg.motd = motdBox.method_1882();
        // Unparseable text keeps the current value, and negative numbers become 0 through
        // parseInt.
        cfg.maxResponseLines = parseInt(linesBox.method_1882(), cfg.maxResponseLines);
        cfg.maxResponseBytes = parseInt(bytesBox.method_1882(), cfg.maxResponseBytes);
        cfg.requestTimeoutSeconds = parseInt(timeoutBox.method_1882(), cfg.requestTimeoutSeconds);

        List<String> domains = new ArrayList<>();
        // Splitting on runs of commas and whitespace turns "a.com, b.com c.com" into three
        // entries; the empty check drops the empty first piece that the split yields when the text
        // starts with a separator.
        for (String d : domainsBox.method_1882().split("[,\\s]+")) {
            String t = d.strip();
            if (!t.isEmpty()) {
                domains.add(t);
            }
        }
        cfg.allowedDomains = domains;

        // Writes the edited instance and then reads it back; load replaces the shared instance, so
        // later get() calls see the parsed copy, or defaults if the read fails.
        LSComputersConfig.save();
        LSComputersConfig.load();
        // A null client counts as not single-player, which selects the second message.
        boolean sp = this.field_22787 != null && this.field_22787.method_1496();
        this.statusMessage = sp ? "Saved. Changes are live for this world."
                : "Saved locally. On a dedicated server, edit config there + /lscomputers reload.";
    }

    private void downloadModMenu(class_4185 button) {
        button.field_22763 = false;
        downloadStatus = "downloading Mod Menu...";
        // The HTTP call runs on its own thread so the caller does not wait on the network; its
        // outcome reaches the form only through downloadStatus.
        Thread thread = new Thread(() -> {
            Path mods = FabricLoader.getInstance().getGameDir().resolve("mods");
            Path target = mods.resolve(MODMENU_FILE);
            try {
                // Created first because the body handler writes straight to target inside this
                // directory.
                Files.createDirectories(mods);
                HttpClient client = HttpClient.newHttpClient();
                HttpRequest request = HttpRequest.newBuilder(URI.create(MODMENU_URL)).GET().build();
                HttpResponse<Path> response =
                        client.send(request, HttpResponse.BodyHandlers.ofFile(target));
                if (response.statusCode() != 200) {
                    // Don't leave an error page behind as a jar in the mods folder.
                    Files.deleteIfExists(target);
                }
                downloadStatus = response.statusCode() == 200
                        ? "Mod Menu downloaded - restart Minecraft to enable it."
                        : "download failed (HTTP " + response.statusCode() + ")";
            } catch (Exception e) {
                // A jar cut off midway goes too: the loader would fail on it at the next start.
                target.toFile().delete();
                // Only the exception's simple class name is shown.
                downloadStatus = "download failed: " + e.getClass().getSimpleName();
            }
        }, "LSComputers-ModMenu-Download");
        // As a daemon, an unfinished download does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Strips whitespace and clamps at 0: " 42 " gives 42, "-5" gives 0, while "abc", "" or a
     * number too large for an int gives fallback.
     */
    private static int parseInt(String s, int fallback) {
        try {
            return Math.max(0, Integer.parseInt(s.strip()));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The superclass draws first so the captions and status lines appear on top.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 14, 0xFF55FF55);

        int cx = this.field_22789 / 2;
        // Same geometry as the layout method; the two must stay in step or the captions drift from
        // their fields.
        int fieldW = Math.min(260, this.field_22789 - 40);
        int left = cx - fieldW / 2;
        graphics.method_51433(this.field_22793, "Message of the day", left, 30, 0xFFAAAAAA, false);
        graphics.method_51433(this.field_22793, "Allowed domains (comma-separated)", left, 64, 0xFFAAAAAA, false);
        graphics.method_51433(this.field_22793, "max lines / max bytes / timeout(s)", left, 98, 0xFFAAAAAA, false);

        // The save message sits 40 up from the bottom edge and the download message 26 up, so both
        // can show at once.
        if (!statusMessage.isEmpty()) {
            graphics.method_27534(this.field_22793,
                    class_2561.method_43470(statusMessage).method_27692(class_124.field_1060),
                    cx, this.field_22790 - 40, 0xFF55FF55);
        }
        if (!downloadStatus.isEmpty()) {
            graphics.method_27534(this.field_22793,
                    class_2561.method_43470(downloadStatus).method_27692(class_124.field_1054),
                    cx, this.field_22790 - 26, 0xFFFFAA00);
        }
    }

    @Override
    public void method_25419() {
        // Passes parent to method_1507 to go back to whatever opened this form.
        this.field_22787.method_1507(parent);
    }
}
