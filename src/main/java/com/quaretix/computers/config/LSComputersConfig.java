package com.quaretix.computers.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.quaretix.computers.QuareTixComputers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Server admin configuration - loaded from {@code config/quaretix-computers.json}.
 *
 * <p><b>Internet whitelist:</b> computers may only touch hostnames in
 * {@link #allowedDomains}, and subdomains are allowed ({@code github.com} covers
 * {@code api.github.com}). The defaults include placeholders.
 */
public class LSComputersConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "quaretix-computers.json";
    private static LSComputersConfig instance = new LSComputersConfig();

    /** Master switch for the {@code fetch} command. */
    public boolean enableInternet = true;

    /** Hostnames computers are permitted to contact. Admin-editable. */
    public List<String> allowedDomains = new ArrayList<>(List.of(
            "example.com",              // placeholder - replace with relevant domains
            "api.github.com",
            "raw.githubusercontent.com",
            "wttr.in",
            "quaretix.example"       // placeholder
    ));

    /** Maximum number of output lines returned to a computer per fetch. */
    public int maxResponseLines = 16;

    /** Maximum bytes read from a response before truncation. */
    public int maxResponseBytes = 8192;

    /** Per-request timeout in seconds. */
    public int requestTimeoutSeconds = 5;

    /** Message of the day shown on boot. */
    public String motd = "Welcome to LaughOS(TM) - official terminal of the "
            + "Laugh School(TM) Minecraft Server";

    /** Easter eggs on/off. */
    public boolean easterEggs = true;

    /**
     * Disables domain whitelisting entirely - computers may contact ANY host name.
     * IP literals and localhost stay blocked regardless.
     * Flip this in the in-game settings screen or the config file.
     */
    public boolean allowAllDomains = false;

    public static LSComputersConfig get() {
        return instance;
    }

    public static void load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        try {
            if (Files.exists(path)) {
                instance = GSON.fromJson(Files.readString(path), LSComputersConfig.class);
                if (instance == null) {
                    instance = new LSComputersConfig();
                }
            } else {
                instance = new LSComputersConfig();
            }
            // Always rewrite so newly introduced fields appear in the file.
            Files.writeString(path, GSON.toJson(instance));
            QuareTixComputers.LOGGER.info("Loaded config from {}", path);
        } catch (IOException | JsonSyntaxException e) {
            QuareTixComputers.LOGGER.error("Failed to load {} - using defaults", FILE_NAME, e);
            instance = new LSComputersConfig();
        }
    }

    /**
     * Persists the current in-memory config to {@code config/quaretix-computers.json},
     * overwriting whatever is there. Used by the in-game settings screen so that in-game
     * edits become the saved source of truth.
     */
    public static void save() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        try {
            Files.writeString(path, GSON.toJson(instance));
            QuareTixComputers.LOGGER.info("Saved config to {}", path);
        } catch (IOException e) {
            QuareTixComputers.LOGGER.error("Failed to save {}", FILE_NAME, e);
        }
    }

    /** True if {@code host} equals or is a subdomain of an allowed domain - or whitelisting is off. */
    public boolean isDomainAllowed(String host) {
        if (host == null) {
            return false;
        }
        if (allowAllDomains) {
            return true;
        }
        String h = host.toLowerCase();
        for (String allowed : allowedDomains) {
            String a = allowed.toLowerCase().trim();
            if (h.equals(a) || h.endsWith("." + a)) {
                return true;
            }
        }
        return false;
    }
}
