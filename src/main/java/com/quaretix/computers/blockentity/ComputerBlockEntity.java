package com.quaretix.computers.blockentity;

import com.quaretix.computers.QuareTixComputers;
import com.mojang.serialization.Codec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

/**
 * Per-computer persistent state: name, boot counter, virtual filesystem, game high
 * scores, owner + password. So atmospheric.
 */
public class ComputerBlockEntity extends class_2586 {
    /**
     * Content is capped at 512 characters and names at 32, both after control characters are
     * stripped.
     */
    public static final int MAX_FILES = 32;
    public static final int MAX_FILE_SIZE = 512;

    private String computerName = "laughtop";
    private int bootCount = 0;
    /**
     * Listings follow insertion order, and the save keeps that order through a reload.
     */
    private final Map<String, String> files = new LinkedHashMap<>();
    private final Map<String, Integer> highScores = new LinkedHashMap<>();

    // Owner-gated privileged ops. Null ownerId means the box is unclaimed.
    private String ownerName = "";
    private UUID ownerId = null;
    /** Hex-salted SHA-256 of the password; empty means no lock set. */
    private String passSalt = "";
    private String passHash = "";
    /** Server-session only: players who've typed the password this session. Not persisted. */
    private final Set<UUID> authenticated = new HashSet<>();

    public ComputerBlockEntity(class_2338 pos, class_2680 state) {
        super(QuareTixComputers.COMPUTER_BLOCK_ENTITY, pos, state);
    }

    /** Server-side tick of "the box got turned on". Counts boots, marks the block entity dirty. */
    public void onBoot() {
        // Runs on every server-side right-click, not just the first.
        this.bootCount++;
        this.method_5431();
    }

    public String getComputerName() {
        return computerName;
    }

    public void setComputerName(String name) {
        this.computerName = sanitize(name, 24);
        this.method_5431();
    }

    public int getBootCount() {
        return bootCount;
    }

    /** Stored high score for a leaderboard key, or 0. */
    public int getHighScore(String game) {
        return highScores.getOrDefault(game, 0);
    }

    public Map<String, Integer> getHighScores() {
        return highScores;
    }

    /** Records a score. Returns true if it beat the previous best. */
    public boolean submitScore(String game, int score) {
        // The score is clamped to 0..100000 before comparing. 150000 is kept as 100000, and 0 or
        // less never beats the default of 0, so it is never stored.
        score = Math.max(0, Math.min(score, 100_000));
        if (score > getHighScore(game)) {
            highScores.put(game, score);
            this.method_5431();
            return true;
        }
        return false;
    }

    // -- virtual filesystem --
    public Map<String, String> getFiles() {
        return files;
    }

    public boolean writeFile(String name, String content) {
        // An existing name may be overwritten at the cap. The stored key is stripped and cut to 32
        // characters, and every lookup uses that key.
        name = sanitize(name, 32);
        if (files.size() >= MAX_FILES && !files.containsKey(name)) {
            return false;
        }
        files.put(name, sanitize(content, MAX_FILE_SIZE));
        this.method_5431();
        return true;
    }

    public String readFile(String name) {
        return files.get(sanitize(name, 32));
    }

    public boolean deleteFile(String name) {
        boolean removed = files.remove(sanitize(name, 32)) != null;
        if (removed) this.method_5431();
        return removed;
    }

    // -- owner + password --

    public boolean isLocked() {
        // The lock rests only on passHash being non-empty. A salt by itself means nothing.
        return !passHash.isEmpty();
    }

    public boolean hasOwner() {
        return ownerId != null;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public boolean isOwner(UUID who) {
        return ownerId != null && ownerId.equals(who);
    }

    /** Claims this box for {@code who}. No-op once owned. */
    public void claimOwner(UUID who, String name) {
        // The first claim wins, and later calls change nothing. Only wipe clears ownerId so the
        // box can be claimed again.
        if (ownerId == null) {
            this.ownerId = who;
            this.ownerName = sanitize(name, 32);
            this.method_5431();
        }
    }

    /** True if {@code who} may run gated ops here: box unlocked, or they typed the pwd this session. */
    public boolean isAuthenticated(UUID who) {
        return !isLocked() || authenticated.contains(who);
    }

    public void authenticate(UUID who) {
        authenticated.add(who);
    }

    public void deauthenticate(UUID who) {
        authenticated.remove(who);
    }

    public void deauthenticateAll() {
        authenticated.clear();
    }

    public boolean checkPassword(String raw) {
        // An unlocked box makes this false for any input, the empty string included.
        return isLocked() && hash(passSalt, raw).equals(passHash);
    }

    public void setPassword(String raw) {
        // Each call draws a fresh 8-byte salt (16 hex characters), so the same password hashes
        // differently each time it is set.
        byte[] saltBytes = new byte[8];
        new SecureRandom().nextBytes(saltBytes);
        this.passSalt = toHex(saltBytes);
        this.passHash = hash(this.passSalt, raw);
        deauthenticateAll(); // changing the password re-locks everyone
        this.method_5431();
    }

    public void clearPassword() {
        this.passSalt = "";
        this.passHash = "";
        deauthenticateAll();
        this.method_5431();
    }

    /** Resets everything: files, scores, name, boot count, owner and lock. */
    public void wipe() {
        files.clear();
        highScores.clear();
        computerName = "laughtop";
        bootCount = 0;
        ownerName = "";
        ownerId = null;
        passSalt = "";
        passHash = "";
        deauthenticateAll();
        this.method_5431();
    }

    private static String hash(String salt, String raw) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The hex salt is prepended to the raw text. The 32-byte digest comes out as 64 hex
            // characters.
            return toHex(md.digest((salt + raw).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return "unhashed:" + salt + raw; // every JVM has SHA-256; this line never fires
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first. The & 0xF drops sign extension on negative bytes, so 0x3A gives
            // "3a" and 0xFF gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16))
              .append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private static String sanitize(String s, int max) {
        // Control characters are removed before truncating, so the limit counts only kept
        // characters.
        s = s.replaceAll("[\\p{Cntrl}]", "");
        return s.length() > max ? s.substring(0, max) : s;
    }

    private static final Codec<Map<String, String>> FILES_CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.STRING);
    private static final Codec<Map<String, Integer>> SCORES_CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.INT);

    @Override
    protected void method_11007(class_11372 output) {
        super.method_11007(output);
        output.method_71469("ComputerName", computerName);
        output.method_71465("BootCount", bootCount);
        output.method_71468("Files", FILES_CODEC, new LinkedHashMap<>(files));
        output.method_71468("Scores", SCORES_CODEC, new LinkedHashMap<>(highScores));
        output.method_71469("OwnerName", ownerName);
        // No owner is saved as "". Load turns "" back into null.
        output.method_71469("OwnerId", ownerId == null ? "" : ownerId.toString());
        output.method_71469("PassSalt", passSalt);
        output.method_71469("PassHash", passHash);
    }

    @Override
    protected void method_11014(class_11368 input) {
        super.method_11014(input);
        this.computerName = input.method_71428("ComputerName", "laughtop");
        this.bootCount = input.method_71424("BootCount", 0);
        files.clear();
        input.method_71426("Files", FILES_CODEC).ifPresent(files::putAll);
        highScores.clear();
        input.method_71426("Scores", SCORES_CODEC).ifPresent(highScores::putAll);
        ownerName = input.method_71428("OwnerName", "");
        String idStr = input.method_71428("OwnerId", "");
        // An id that fails to parse also leaves the box unclaimed, while OwnerName stays as it was
        // loaded.
        ownerId = idStr.isEmpty() ? null : tryUuid(idStr);
        passSalt = input.method_71428("PassSalt", "");
        passHash = input.method_71428("PassHash", "");
        authenticated.clear(); // after a load you re-type the password
    }

    private static UUID tryUuid(String s) {
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
