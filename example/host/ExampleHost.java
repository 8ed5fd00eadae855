// The example host: plays Minecraft's, Fabric's and Mod Menu's part for the mod over the stand-ins, one command a line.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11368;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_1750;
import net.minecraft.class_2168;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_746;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Drives the mod from text lines, standing in for the game, loader and Mod Menu around it. The
 * constructor reads fabric.mod.json from the classpath and starts the loader. It then creates and
 * runs the main and client entrypoints and fires the command and item-group events, so anything
 * registered during initialization is in place. Last it creates the server, a first player "Steve"
 * who has the client mod, and a client bound to that player. After construction, handle takes one
 * line at a time: slash lines go to the Brigadier dispatcher with the acting player as source, and
 * other words act on the world, the open screen or the players. Every handled line ends by
 * delivering what ServerPlayNetworking queued. Across lines the host keeps the acting player, the
 * players by name and the client's open screen.
 */
public final class ExampleHost {
    /**
     * Names accepted by the "key" command, mapped to the integer codes handed to screens; the keys
     * are lower case because command lower-cases the typed name before the lookup.
     */
    private static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("enter", 257), Map.entry("escape", 256), Map.entry("backspace", 259), Map.entry("tab", 258),
            Map.entry("up", 265), Map.entry("down", 264), Map.entry("left", 263), Map.entry("right", 262),
            Map.entry("pageup", 266), Map.entry("pagedown", 267), Map.entry("space", 32));

    private final PrintStream out;
    private final MinecraftServer server;
    private final class_310 client;
    private final ModMenuApi modMenu;
    /**
     * Filled once by CommandRegistrationCallback in the constructor; every slash line is executed
     * against it.
     */
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    /**
     * Players by name in join order; "as" reuses an existing entry, so one name always maps to the
     * same player object.
     */
    private final Map<String, class_3222> players = new LinkedHashMap<>();
    /**
     * Source of slash commands and target of place messages, use, tp and op; only "as" changes it
     * after construction.
     */
    private class_3222 acting;

    /** Mod Menu's entrypoint is created only when Mod Menu is installed beside the mod, as in the game. */
    public ExampleHost(Path gameDir, PrintStream out, boolean withModMenu) throws ReflectiveOperationException, IOException {
        this.out = out;
        // Both calls are static, so their state is shared by every host in the JVM and is reset
        // before this host registers anything.
        Event.clearAll();
        ServerPlayNetworking.clearQueue();
        JsonObject mod;
        try (InputStream in = ExampleHost.class.getResourceAsStream("/fabric.mod.json")) {
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String id = mod.get("id").getAsString();
        // The loaded mod ids are the mod's own id, plus "modmenu" only when withModMenu is set.
        FabricLoader.getInstance().start(gameDir, withModMenu ? Set.of(id, "modmenu") : Set.of(id));
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        ModInitializer main = entrypoint(entrypoints, "main");
        ClientModInitializer clientMain = entrypoint(entrypoints, "client");
        // Left null without Mod Menu; the "modmenu" command checks for that null and prints a
        // message instead.
        modMenu = withModMenu ? entrypoint(entrypoints, "modmenu") : null;
        // Main runs before client, and both run before the events below are invoked, so callbacks
        // they register are already attached when the dispatcher and the tab are filled.
        main.onInitialize();
        clientMain.onInitializeClient();
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        FabricItemGroupEntries functional = new FabricItemGroupEntries();
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40198).invoker().modifyEntries(functional);
        // Prints what the callbacks added to the tab, as a "[tab]" line naming the tab.
        out.println("[tab] " + class_7706.field_40198.value() + ": " + functional.items());

        // The server must exist before join, which reads server.world() to place the player.
        server = new MinecraftServer(out);
        acting = join("Steve", true);
        // The client's player reuses Steve's name and method_5667 value from the server-side
        // player, so both sides describe the same player.
        client = new class_310(new class_746("Steve", acting.method_5667(), acting.method_73189(), out), out);
        ClientPlayNetworking.connect(acting);
    }

    @SuppressWarnings("unchecked")
    private static <T> T entrypoint(JsonObject entrypoints, String name) throws ReflectiveOperationException {
        String className = entrypoints.getAsJsonArray(name).get(0).getAsString();
        return (T) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private class_3222 join(String name, boolean clientMod) {
        // A name-based UUID from "OfflinePlayer:" plus the name, so the same name yields the same
        // UUID on every run and in every host.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // Every player starts at (0.5, 64, 0.5).
        class_3222 player = new class_3222(server.world(), name, uuid, new class_243(0.5, 64, 0.5), 0, clientMod, out);
        // put replaces any player already stored under the name; "as" avoids that by looking the
        // name up first.
        players.put(name, player);
        out.println("[join] " + name + (clientMod ? " (client mod)" : " (no client mod)"));
        return player;
    }

    public void run(BufferedReader in) throws IOException {
        // Reads until end of input; each line is stripped of surrounding whitespace before
        // handling.
        for (String line; (line = in.readLine()) != null; ) {
            handle(line.strip());
        }
    }

    /** Runs one input line, then delivers what it queued on the connection. */
    public void handle(String line) {
        // Blank lines and lines starting with "#" return early, so they also skip the delivery
        // step below.
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        try {
            command(line);
        } catch (CommandSyntaxException e) {
            out.println("[command] " + e.getMessage());
        } catch (RuntimeException | IOException e) {
            out.println("[host] " + line + ": " + e);
        }
        // Runs even after a failed command, so packets queued before the failure still arrive.
        ServerPlayNetworking.deliverQueued();
    }

    private void command(String line) throws CommandSyntaxException, IOException {
        if (line.startsWith("/")) {
            // The slash is cut off before dispatch, and a fresh source wraps whoever is acting
            // now.
            dispatcher.execute(line.substring(1), new class_2168(acting));
            return;
        }
        // Splits on single spaces, so doubled spaces give empty tokens; a missing argument raises
        // an index exception, which handle prints as a "[host]" line.
        String[] a = line.split(" ");
        class_3218 world = server.world();
        // The screen open before the command runs; "modmenu" passes it as the parent, while "tick"
        // re-reads client.field_1755 because ticks may change it.
        class_437 screen = client.field_1755;
        switch (a[0]) {
            case "place" -> {
                class_2338 pos = pos(a, 1);
                class_2350 facing = class_2350.field_11043;
                for (class_2350 d : class_2350.values()) {
                    // The fifth token is compared with each class_2350 value's toString; with no
                    // fifth token or no match the default class_2350.field_11043 stays, e.g.
                    // "place 1 64 0" keeps it.
                    facing = a.length > 4 && d.toString().equals(a[4]) ? d : facing;
                }
                // Place always puts the lscomputers:computer block, taken from the registry by id.
                class_2248 block = class_7923.field_41175.get(class_2960.method_60655("lscomputers", "computer"));
                class_2680 state = block.method_9605(new class_1750(facing));
                // A block entity is created only when the block is a class_2237; otherwise null is
                // stored with the state.
                world.setBlock(pos, state, block instanceof class_2237 b ? b.method_10123(pos, state) : null);
                out.println("[world] " + acting.method_5477().getString() + " placed " + block + " at " + pos
                        + " facing " + state.method_11654(class_2383.field_11177));
            }
            case "use" -> {
                class_2338 pos = pos(a, 1);
                class_2680 state = world.getBlockState(pos);
                // A null state means nothing was ever set at that position.
                if (state == null) {
                    out.println("[world] nothing at " + pos);
                } else {
                    state.use(world, acting, new class_3965(pos));
                }
            }
            case "type" -> {
                // Sends everything after the first five characters ("type ") one character at a
                // time, taken from the whole line so inner spaces survive; e.g. "type a b" sends
                // 'a', ' ', 'b'. Math.min makes a bare "type" send nothing instead of throwing.
                for (char c : line.substring(Math.min(line.length(), 5)).toCharArray()) {
                    open(screen).method_25400(new class_11905(c));
                }
            }
            case "key" -> {
                String name = a[1].toLowerCase();
                // Named keys come from KEYS, a single character becomes its upper-case char code
                // and anything else must be a number; e.g. "key b" gives 66, "key 70" gives 70,
                // and "key 5" gives 53, the code of '5', not 5.
                int code = KEYS.containsKey(name) ? KEYS.get(name)
                        : name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : Integer.parseInt(name);
                open(screen).method_25404(new class_11908(code));
            }
            case "tick" -> {
                // Defaults to one tick; each tick steps the server, delivers queued packets and
                // then ticks whichever screen is open at that moment.
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) {
                    server.tick();
                    ServerPlayNetworking.deliverQueued();
                    if (client.field_1755 != null) {
                        client.field_1755.method_25393();
                    }
                }
            }
            case "screen" -> {
                // Renders the open screen into a canvas of the client's size with mouse (0, 0) and
                // delta 0; each drawn string prints on a line starting with "| ", and a second
                // token names a PNG file to write.
                class_332 g = new class_332(new java.awt.image.BufferedImage(class_310.WIDTH, class_310.HEIGHT,
                        java.awt.image.BufferedImage.TYPE_INT_ARGB));
                open(screen).method_25394(g, 0, 0, 0f);
                g.strings().forEach(s -> out.println("| " + s));
                if (a.length > 1) {
                    ImageIO.write(g.image(), "png", Path.of(a[1]).toFile());
                }
            }
            case "click" -> open(screen).click(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            // An unknown name joins a new player without the client mod; either way that player
            // becomes the acting one.
            case "as" -> acting = players.containsKey(a[1]) ? players.get(a[1]) : join(a[1], false);
            case "tp" -> acting.setPos(new class_243(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])));
            // Level 4 is the value the host always grants with "op".
            case "op" -> acting.setPermissionLevel(4);
            case "modmenu" -> {
                if (modMenu == null) {
                    out.println("[host] Mod Menu is not installed");
                } else {
                    // The factory's screen gets the screen open before this line as its parent,
                    // then becomes the client's screen.
                    client.method_1507(modMenu.getModConfigScreenFactory().create(screen));
                }
            }
            case "reload" -> {
                // Iterates over a copy, since setBlock replaces entries of the live map. Each
                // block entity is rebuilt by its block's factory and loaded from the saved values
                // of the old one, so state survives only if save and load round-trip it.
                for (Map.Entry<class_2338, class_2586> e : Map.copyOf(world.blockEntities()).entrySet()) {
                    class_2680 state = world.getBlockState(e.getKey());
                    class_2586 fresh = ((class_2237) state.getBlock()).method_10123(e.getKey(), state);
                    fresh.load(new class_11368(e.getValue().save().values()));
                    world.setBlock(e.getKey(), state, fresh);
                }
                out.println("[world] reloaded");
            }
            default -> out.println("[host] unknown command: " + a[0]);
        }
    }

    private static class_2338 pos(String[] a, int i) {
        // Three consecutive integer tokens starting at index i, as x, y, z.
        return new class_2338(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static class_437 open(class_437 screen) {
        // Screen commands with no screen open throw here, and handle prints the failure as a
        // "[host]" line.
        if (screen == null) {
            throw new IllegalStateException("no screen is open");
        }
        return screen;
    }

    public static void main(String[] args) throws Exception {
        // Uses "run" as the game directory and enables Mod Menu only when an argument is exactly
        // "modmenu"; lines come from standard input as UTF-8.
        new ExampleHost(Path.of("run"), System.out, java.util.Arrays.asList(args).contains("modmenu"))
                .run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }
}
