// Stand-in for Fabric Loader: the game directory, its config directory and the loaded mods.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("run");
    private Set<String> mods = Set.of();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        Path config = gameDir.resolve("config");
        try {
            Files.createDirectories(config);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    /** Host side: the game directory and the ids of the mods it loaded. */
    public void start(Path gameDir, Set<String> mods) {
        this.gameDir = gameDir;
        this.mods = Set.copyOf(mods);
    }
}
