/*
 * Searches a Windows machine for files whose names, jar entries, jar metadata or log lines match
 * fixed lists of keywords, strings and entry signatures, and gathers the hits into one shared list
 * of Detection records. startScan resets the static state, loads profile display names from a
 * launcher profiles JSON file, then runs performScan on a background daemon thread. performScan
 * walks fixed folders and each known launcher's mods, logs, instances and profiles folders, then
 * calls the other scanner classes in turn. Each hit passes through addDetection, which derives a
 * launcher and profile from the path and drops duplicates. Callers poll the status getters and
 * getDetections while the thread runs, and addDetectionExternal feeds other code's results into
 * the same deduplicated list.
 */
package com.example.scanner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * All state is static, so only one scan's results exist at a time, and a new startScan wipes the
 * previous results.
 */
public class SystemScanner {
    /**
     * Matched as plain substrings against lowercased file names, root jar metadata text and
     * lowercased log lines, so every entry must stay lowercase to ever match. In each of those
     * places these keywords are tried before the string list, so they win when both would match.
     */
    public static final List<String> CHEAT_KEYWORDS = Arrays.asList(
            "wurst", "meteor", "liquidbounce", "aristois", "inertia", "futureclient", "vape", "sigma", 
            "doomsday", "huzuni", "impactclient", "autoclicker", "killaura", "xray", "aimbot", "reach"
    );

    private static final Set<String> CHEAT_KEYWORDS_SET = new HashSet<>(CHEAT_KEYWORDS);

    /**
     * Each pattern is lowercased and tested against every lowercased zip entry name twice: once as
     * written and once with dots turned into slashes. For example, "dev.krypton" also matches the
     * entry "dev/krypton/Main.class". Both are substring tests, so a pattern can match anywhere
     * inside a longer entry path.
     */
    public static final List<String> SUSPICIOUS_JAR_ENTRIES = Arrays.asList(
            "imgui.gl3",
            "imgui.glfw",
            "phantom-refmap.json",
            "xyz.greaj",
            "dev.gambleclient",
            "LicenseCheckMixin",
            "ClientPlayerInteractionManagerAccessor",
            "ClientPlayerEntityMixim",
            "dev.krypton",
            "org.chainlibs.module",
            "walsky.optimizer",
            "WalksyCrystalOptimizerMod",
            
            // Single-character Hiragana class names used by obfuscators
            "\u3058.class", // じ
            "\u3075.class", // ふ
            "\u3076.class", // ぶ
            "\u3077.class", // ぷ
            "\u305f.class", // た
            "\u306d.class", // ね
            "\u305d.class", // そ
            "\u306a.class", // な
            "\u3069.class", // ど
            "\u3050.class", // ぐ
            "\u305a.class", // ず
            "\u3067.class", // で
            "\u3064.class", // つ
            "\u3079.class", // べ
            "\u305b.class", // せ
            "\u3068.class", // と
            "mi.class",
            "\u3073.class", // び
            "\u3059.class", // す
            "\u306e.class"  // の
    );

    /**
     * This list is never matched directly; only its filtered copy below is used. Matching is by
     * substring on lowercased text, so any entry containing uppercase ASCII letters could never
     * match.
     */
    public static final List<String> CHEAT_STRINGS = Arrays.asList(
            // Auto Crystal / Crystal PvP Strings
            "autocrystal", "auto crystal", "cw crystal", "dontplacecrystal", "dontbreakcrystal",
            "autohitcrystal", "canplacecrystalserver", "healpotslot", "autoanchor", "auto anchor",
            "doubleanchor", "hasanchor", "anchortweaks", "anchor macro", "safe anchor",
            "safeanchor", "airanchor", "anchormacro",
            
            // Auto Totem / Pot / Swords / Combat Strings
            "autototem", "auto totem", "inventorytotem", "hovertotem", "legittotem",
            "autopot", "auto pot", "speedpotslot", "strengthpotslot", "autoarmor", "auto armor",
            "preventswordblockbreaking", "preventswordblockattack", "shielddisabler", "shieldbreaker",
            "autodoublehand", "autoclicker", "automace", "maceswap", "spearswap", "stunslam",
            "jumpreset", "axespam", "axe spam",
            
            // Mixin Strings
            "endcrystalitemmixin",
            
            // Movement / Exploit / Visuals Strings
            "aimassist", "aim assist", "triggerbot", "trigger bot", "silentrotations", "fakeinv",
            "fakelag", "pingspoof", "ping spoof", "fakepunch", "fake punch", "webmacro",
            "web macro", "antiweb", "autoweb", "selfdestruct", "self destruct",
            
            "walksycrystaloptimizermod", "walksyoptimizer", "walskyoptimizer",
            "autocrystalplaceclock", "autofirework", "elytraswap", "fastxp", "fastexp",
            "nojumpdelay", "packspoof", "antiknockback", "catlean",
            "authbypass", "obfuscatedauth",
            "basefinder", "itemexploit",
            "freeceam", "freecam", "noclip", "no clip", "freezeplayer",
            
            "lwfh crystal",
            
            "keypearl", "lootyeeter", "fastplace", "fast place",
            "autobreach",
            "blockbreakingcooldown",
            "setitemusecooldown",
            "invokedoattack",
            "invokedoitemuse",
            "invokeonmousebutton",
            "onpushoutofblocks",
            "onisglowing",

            // Fullwidth Unicode variants
            "\uff41\uff55\uff54\uff4f\uff43\uff52\uff59\uff53\uff54\uff41\uff4c",
            "\uff41\uff55\uff54\uff4f \uff43\uff52\uff59\uff53\uff54\uff41\uff4c",
            "\uff41\uff55\uff54\uff4f\uff48\uff49\uff54\uff43\uff52\uff59\uff53\uff54\uff41\uff4c",
            "\uff41\uff55\uff54\uff4f\uff41\uff4e\uff43\uff48\uff4f\uff52",
            "\uff41\uff55\uff54\uff4f \uff41\uff4e\uff43\uff48\uff4f\uff52",
            "\uff44\uff4f\uff55\uff42\uff4c\uff45\uff41\uff4e\uff43\uff48\uff4f\uff52",
            "\uff44\uff4f\uff55\uff42\uff4c\uff45 \uff41\uff4e\uff43\uff48\uff4f\uff52",
            "\uff53\uff41\uff46\uff45\uff41\uff4e\uff43\uff48\uff4f\uff52",
            "\uff53\uff41\uff46\uff45 \uff41\uff4e\uff43\uff48\uff4f\uff52",
            "\uff41\uff4e\uff43\uff48\uff4f\uff52 \uff4d\uff41\uff43\uff52\uff4f",
            "\uff41\uff4e\uff43\uff48\uff4f\uff52\uff4d\uff41\uff43\uff52\uff4f",
            "\uff41\uff55\uff54\uff4f\uff54\uff4f\uff54\uff45\uff4d",
            "\uff41\uff55\uff54\uff4f \uff54\uff4f\uff54\uff45\uff4d",
            "\uff48\uff4f\uff56\uff45\uff52\uff54\uff4f\uff54\uff45\uff4d",
            "\uff48\uff4f\uff56\uff45\uff52 \uff54\uff4f\uff54\uff45\uff4d",
            "\uff49\uff4e\uff56\uff45\uff4e\uff54\uff4f\uff52\uff59\uff54\uff4f\uff54\uff45\uff4d",
            "\uff41\uff55\uff54\uff4f \uff49\uff4e\uff56\uff45\uff4e\uff54\uff4f\uff52\uff59 \uff54\uff4f\uff54\uff45\uff4d",
            "\uff41\uff55\uff54\uff4f \uff54\uff4f\uff54\uff45\uff4d \uff48\uff49\uff54",
            "\uff41\uff55\uff54\uff4f\uff50\uff4f\uff54", "\uff41\uff55\uff54\uff4f \uff50\uff4f\uff54",
            "\uff41\uff55\uff54\uff4f \uff50\uff4f\uff54 \uff52\uff45\uff46\uff49\uff4c\uff4c",
            "\uff41\uff55\uff54\uff4f\uff50\uff4f\uff54\uff52\uff45\uff46\uff49\uff4c\uff4c",
            "\uff41\uff55\uff54\uff4f\uff41\uff52\uff4d\uff4f\uff52",
            "\uff41\uff55\uff54\uff4f \uff41\uff52\uff4d\uff4f\uff52",
            "\uff53\uff48\uff49\uff45\uff4c\uff44\uff44\uff49\uff53\uff41\uff42\uff4c\uff45\uff52",
            "\uff53\uff48\uff49\uff45\uff4c\uff44 \uff44\uff49\uff53\uff41\uff42\uff4c\uff45\uff52",
            "\uff41\uff55\uff54\uff4f\uff44\uff4f\uff55\uff42\uff4c\uff45\uff48\uff41\uff4e\uff44",
            "\uff41\uff55\uff54\uff4f \uff44\uff4f\uff55\uff42\uff4c\uff45 \uff48\uff41\uff4e\uff44",
            "\uff41\uff55\uff54\uff4f\uff43\uff4c\uff49\uff43\uff4b\uff45\uff52",
            "\uff41\uff55\uff54\uff4f\uff4d\uff41\uff43\uff45", "\uff41\uff55\uff54\uff4f \uff4d\uff41\uff43\uff45",
            "\uff4d\uff41\uff43\uff45\uff53\uff57\uff41\uff50", "\uff4d\uff41\uff43\uff45 \uff53\uff57\uff41\uff50",
            "\uff53\uff50\uff45\uff41\uff52 \uff53\uff57\uff41\uff50",
            "\uff53\uff54\uff55\uff4e \uff53\uff4c\uff41\uff4d", "\uff53\uff54\uff55\uff4e\uff53\uff4c\uff41\uff4d",
            "\uff41\uff49\uff4d\uff41\uff53\uff53\uff49\uff53\uff54",
            "\uff41\uff49\uff4d \uff41\uff53\uff53\uff49\uff53\uff54",
            "\uff54\uff52\uff49\uff47\uff47\uff45\uff52\uff42\uff4f\uff54",
            "\uff54\uff52\uff49\uff47\uff47\uff45\uff52 \uff42\uff4f\uff54",
            "\uff53\uff49\uff4c\uff45\uff4e\uff54 \uff52\uff4f\uff54\uff41\uff54\uff49\uff4f\uff4e\uff53",
            "\uff53\uff49\uff4c\uff45\uff4e\uff54\uff52\uff4f\uff54\uff41\uff54\uff49\uff4f\uff4e\uff53",
            "\uff46\uff41\uff4b\uff45\uff4c\uff41\uff47", "\uff46\uff41\uff4b\uff45 \uff4c\uff41\uff47",
            "\uff46\uff41\uff4b\uff45 \uff50\uff55\uff4e\uff43\uff48",
            "\uff46\uff41\uff4b\uff45\uff50\uff55\uff4e\uff43\uff48", "\uff41\uff4e\uff54\uff49 \uff57\uff45\uff42",
            "\uff41\uff55\uff54\uff4f\uff57\uff45\uff42",
            "\uff57\uff41\uff4c\uff4b\uff53\uff59 \uff4f\uff50\uff54\uff49\uff4d\uff49\uff5a\uff45\uff52",
            "\uff45\uff4c\uff59\uff54\uff52\uff41\uff53\uff57\uff41\uff50",
            "\uff45\uff4c\uff59\uff54\uff52\uff41 \uff53\uff57\uff41\uff50",
            "\uff46\uff52\uff45\uff45\uff43\uff41\uff4d", "\uff4e\uff4f \uff43\uff4c\uff49\uff50",
            "\uff46\uff52\uff45\uff45\uff5a\uff45 \uff50\uff4c\uff41\uff59\uff45\uff52",
            "\uff4c\uff57\uff46\uff48 \uff43\uff52\uff59\uff53\uff54\uff41\uff4c",
            "\uff4b\uff45\uff59\uff50\uff41\uff52\uff4c", "\uff4b\uff45\uff59 \uff50\uff45\uff41\uff52\uff4c",
            "\uff4c\uff4f\uff4f\uff54 \uff59\uff45\uff45\uff54\uff45\uff52",
            "\uff4c\uff4f\uff4f\uff54\uff59\uff45\uff45\uff54\uff45\uff52",
            "\uff46\uff41\uff53\uff54 \uff50\uff4c\uff41\uff43\uff45",
            "\uff46\uff41\uff53\uff54\uff50\uff4c\uff41\uff43\uff45",
            "\uff41\uff55\uff54\uff4f \uff42\uff52\uff45\uff41\uff43\uff48",
            "\uff41\uff55\uff54\uff4f\uff42\uff52\uff45\uff41\uff43\uff48",
            "\uff41\uff43\uff54\uff49\uff56\uff41\uff54\uff45 \uff4b\uff45\uff59",
            "\uff41\uff43\uff54\uff49\uff56\uff41\uff54\uff45\uff4b\uff45\uff59",
            "\uff43\uff4c\uff49\uff43\uff4b \uff53\uff49\uff4d\uff55\uff4c\uff41\uff54\uff49\uff4f\uff4e",
            "\uff43\uff4c\uff49\uff43\uff4b\uff53\uff49\uff4d\uff55\uff4c\uff41\uff54\uff49\uff4f\uff4e",
            "\uff4f\uff4e \uff52\uff4d\uff42", "\uff4f\uff4e\uff52\uff4d\uff42",
            "\uff4e\uff4f \uff43\uff4f\uff55\uff4e\uff54 \uff47\uff4c\uff49\uff54\uff43\uff48",
            "\uff4e\uff4f \uff42\uff4f\uff55\uff4e\uff43\uff45", "\uff4e\uff4f\uff42\uff4f\uff55\uff4e\uff43\uff45",
            "\uff50\uff4c\uff41\uff43\uff45 \uff44\uff45\uff4c\uff41\uff59",
            "\uff50\uff4c\uff41\uff43\uff45\uff44\uff45\uff4c\uff41\uff59",
            "\uff42\uff52\uff45\uff41\uff4b \uff44\uff45\uff4c\uff41\uff59",
            "\uff42\uff52\uff45\uff41\uff4b\uff44\uff45\uff4c\uff41\uff59",
            "\uff46\uff41\uff53\uff54 \uff4d\uff4f\uff44\uff45", "\uff46\uff41\uff53\uff54\uff4d\uff4f\uff44\uff45",
            "\uff50\uff4c\uff41\uff43\uff45 \uff43\uff48\uff41\uff4e\uff43\uff45",
            "\uff50\uff4c\uff41\uff43\uff45\uff43\uff48\uff41\uff4e\uff43\uff45",
            "\uff42\uff52\uff45\uff41\uff4b \uff43\uff48\uff41\uff4e\uff43\uff45",
            "\uff42\uff52\uff45\uff41\uff4b\uff43\uff48\uff41\uff4e\uff43\uff45",
            "\uff53\uff54\uff4f\uff50 \uff4f\uff4e \uff4b\uff49\uff4c\uff4c",
            "\uff53\uff54\uff4f\uff50\uff4f\uff4e\uff4b\uff49\uff4c\uff4c",
            "\uff44\uff41\uff4d\uff41\uff47\uff45 \uff54\uff49\uff43\uff4b",
            "\uff44\uff41\uff4d\uff41\uff47\uff45\uff54\uff49\uff43\uff4b",
            "\uff41\uff4e\uff54\uff49 \uff57\uff45\uff41\uff4b\uff4e\uff45\uff53\uff53",
            "\uff50\uff41\uff52\uff54\uff49\uff43\uff4c\uff45 \uff43\uff48\uff41\uff4e\uff43\uff45",
            "\uff50\uff41\uff52\uff54\uff49\uff43\uff4c\uff45\uff43\uff48\uff41\uff4e\uff43\uff45",
            "\uff54\uff52\uff49\uff47\uff47\uff45\uff52 \uff4b\uff45\uff59",
            "\uff54\uff52\uff49\uff47\uff47\uff45\uff52\uff4b\uff45\uff59",
            "\uff53\uff57\uff49\uff54\uff43\uff48 \uff44\uff45\uff4c\uff41\uff59",
            "\uff53\uff57\uff49\uff54\uff43\uff48\uff44\uff45\uff4c\uff41\uff59",
            "\uff54\uff4f\uff54\uff45\uff4d \uff53\uff4c\uff4f\uff54",
            "\uff54\uff4f\uff54\uff45\uff4d\uff53\uff4c\uff4f\uff54",
            "\uff53\uff49\uff4c\uff45\uff4e\uff54 \uff52\uff4f\uff54\uff41\uff54\uff49\uff4f\uff4e\uff53",
            "\uff53\uff4d\uff4f\uff4f\uff54\uff48 \uff52\uff4f\uff54\uff41\uff54\uff49\uff4f\uff4e\uff53",
            "\uff52\uff4f\uff54\uff41\uff54\uff49\uff4f\uff4e \uff53\uff50\uff45\uff45\uff44",
            "\uff55\uff53\uff45 \uff45\uff41\uff53\uff49\uff4e\uff47",
            "\uff45\uff41\uff53\uff49\uff4e\uff47 \uff53\uff54\uff52\uff45\uff4e\uff47\uff54\uff48",
            "\uff57\uff48\uff49\uff4c\uff45 \uff55\uff53\uff45",
            "\uff53\uff54\uff4f\uff50 \uff4f\uff4e \uff4b\uff49\uff4c\uff4c",
            "\uff43\uff4c\uff49\uff43\uff4b \uff53\uff49\uff4d\uff55\uff4c\uff41\uff54\uff49\uff4f\uff4e",
            "\uff47\uff4c\uff4f\uff57\uff53\uff54\uff4f\uff4e\uff45 \uff44\uff45\uff4c\uff41\uff59",
            "\uff47\uff4c\uff4f\uff57\uff53\uff54\uff4f\uff4e\uff45 \uff43\uff48\uff41\uff4e\uff43\uff45",
            "\uff45\uff58\uff50\uff4c\uff4f\uff44\uff45 \uff44\uff45\uff4c\uff41\uff59",
            "\uff45\uff58\uff50\uff4c\uff4f\uff44\uff45 \uff43\uff48\uff41\uff4e\uff43\uff45",
            "\uff45\uff58\uff50\uff4c\uff4f\uff44\uff45 \uff53\uff4c\uff4f\uff54",
            "\uff4f\uff4e\uff4c\uff59 \uff43\uff48\uff41\uff52\uff47\uff45",
            "\uff41\uff4e\uff43\uff48\uff4f\uff52 \uff4d\uff41\uff43\uff52\uff4f",
            "\uff52\uff45\uff41\uff43\uff48 \uff44\uff49\uff53\uff54\uff41\uff4e\uff43\uff45",
            "\uff4d\uff49\uff4e \uff48\uff45\uff49\uff47\uff48\uff54",
            "\uff4d\uff49\uff4e \uff46\uff41\uff4c\uff4c \uff53\uff50\uff45\uff45\uff44",
            "\uff41\uff54\uff54\uff41\uff43\uff4b \uff44\uff45\uff4c\uff41\uff59",
            "\uff42\uff52\uff45\uff41\uff43\uff48 \uff44\uff45\uff4c\uff41\uff59",
            "\uff52\uff45\uff51\uff55\uff49\uff52\uff45 \uff45\uff4c\uff59\uff54\uff52\uff41",
            "\uff41\uff55\uff54\uff4f \uff53\uff57\uff49\uff54\uff43\uff48  \uff42\uff41\uff43\uff4b",
            "\uff43\uff48\uff45\uff43\uff4b  \uff4c\uff49\uff4e\uff45  \uff4f\uff46  \uff53\uff49\uff47\uff48\uff54",
            "\uff4f\uff4e\uff4c\uff59 \uff57\uff48\uff45\uff4e  \uff46\uff41\uff4c\uff4c\uff49\uff4e\uff47",
            "\uff52\uff45\uff51\uff55\uff49\uff52\uff45  \uff43\uff52\uff49\uff54",
            "\uff53\uff48\uff4f\uff57  \uff53\uff54\uff41\uff54\uff55\uff53  \uff44\uff49\uff53\uff50\uff4c\uff41\uff59",
            "\uff53\uff54\uff4f\uff50 \uff4f\uff4e  \uff43\uff52\uff59\uff53\uff54\uff41\uff4c",
            "\uff43\uff48\uff45\uff43\uff4b  \uff53\uff48\uff49\uff45\uff4c\uff44"
    );

    /**
     * Built once when the class loads, keeping only entries of five or more characters, because a
     * shorter string would match inside many ordinary names and lines. A four-character entry
     * would be dropped here and never matched. The result is unmodifiable, so later code cannot
     * change the list during a scan.
     */
    private static final List<String> CHEAT_STRINGS_FILTERED;
    static {
        // A temporary list is filled first and then wrapped, so the final field is assigned
        // exactly once.
        List<String> tmp = new ArrayList<>();
        for (String s : CHEAT_STRINGS) {
            if (s.length() >= 5) {
                tmp.add(s);
            }
        }
        CHEAT_STRINGS_FILTERED = Collections.unmodifiableList(tmp);
    }

    /**
     * Immutable record of one finding. The name, launcher and profile fields together act as the
     * duplicate key in both add paths, compared case-insensitively. lastUsedTime is the
     * DATE_FORMAT rendering of lastUsedEpoch, and fullPath is absolute for file-system hits.
     */
    public static class Detection {
        public final String name;
        public final String launcher;
        public final String profile;
        public final String lastUsedTime;
        public final long lastUsedEpoch;
        public final String fullPath;
        public final String type;
        public final String reason;

        public Detection(String name, String launcher, String profile, String lastUsedTime,
                         long lastUsedEpoch, String fullPath, String type, String reason) {
            this.name = name;
            this.launcher = launcher;
            this.profile = profile;
            this.lastUsedTime = lastUsedTime;
            this.lastUsedEpoch = lastUsedEpoch;
            this.fullPath = fullPath;
            this.type = type;
            this.reason = reason;
        }
    }

    /**
     * Written by the scan thread and read by UI callers. Iterating a synchronized list still
     * requires holding its lock, which is why every loop over it sits inside synchronized
     * (detections).
     */
    private static final List<Detection> detections = Collections.synchronizedList(new ArrayList<>());
    /**
     * Maps a lowercased folder name or profile key to the display name from
     * launcher_profiles.json. loadProfileNames fills it on the caller's thread before the scan
     * thread starts; scanLauncherDir and addDetection only read it afterwards.
     */
    private static final Map<String, String> profileNameMap = new HashMap<>();
    /**
     * Holds labels of places that were examined, such as "Temp Files (Profile: Temporary
     * Directory)". Insertion order is kept, and a label registered twice is stored once; this
     * happens when the same launcher folder exists under both APPDATA and LOCALAPPDATA.
     */
    public static final Set<String> scannedProfiles = Collections.synchronizedSet(new LinkedHashSet<>());
    /**
     * The scanning and finished flags are volatile so that the UI thread sees changes made by the
     * scan thread without locking.
     */
    private static volatile boolean scanning = false;
    private static volatile boolean finished = false;
    /**
     * Set only in the scan thread's finally block; it stays at the previous run's value until the
     * current scan ends.
     */
    public static volatile long scanDurationMs = 0L;
    /**
     * Counts every file visited, including files later skipped by extension, so it measures walk
     * progress rather than inspected files.
     */
    private static volatile int scannedFilesCount = 0;
    private static volatile String scanPhase = "";

    /**
     * Formats the label as "launcher (Profile: profile)". For example, ("Temp Files", "Temporary
     * Directory") gives "Temp Files (Profile: Temporary Directory)". A null or empty profile
     * stores the bare launcher name instead, which is how the mods folder registers each launcher.
     */
    public static void registerScannedProfile(String launcher, String profile) {
        if (profile != null && !profile.isEmpty()) {
            scannedProfiles.add(launcher + " (Profile: " + profile + ")");
        } else {
            scannedProfiles.add(launcher);
        }
    }

    /**
     * Returns a copy taken under the list's lock, so a caller can iterate freely while the scan
     * thread keeps appending. Later additions do not appear in a copy already returned.
     */
    public static List<Detection> getDetections() {
        synchronized (detections) {
            return new ArrayList<>(detections);
        }
    }

    public static boolean isScanning() {
        return scanning;
    }

    public static boolean isFinished() {
        return finished;
    }

    public static int getScannedFilesCount() {
        return scannedFilesCount;
    }

    public static String getScanPhase() {
        return scanPhase;
    }

    public static void setScanPhase(String phase) {
        scanPhase = phase;
    }

    /**
     * Uses the current moment as both the display time and the epoch, because external findings
     * here carry no file timestamps.
     */
    public static void addDetectionExternal(String name, String launcher, String profile, String fullPath, String type, String reason) {
        long now = System.currentTimeMillis();
        String timeStr = DATE_FORMAT.format(new Date(now));
        addDetectionExternal(name, launcher, profile, fullPath, type, reason, timeStr, now);
    }

    /**
     * Ignores the new finding when an existing one has the same name, launcher and profile,
     * ignoring case, so the first-added path, type and reason are kept. Stored name, launcher and
     * profile values need to be non-null, because later duplicate checks call equalsIgnoreCase on
     * them.
     */
    public static void addDetectionExternal(String name, String launcher, String profile,
                                            String fullPath, String type, String reason,
                                            String lastUsedTime, long lastUsedEpoch) {
        // The duplicate check and the add happen under one lock, so two threads cannot both add
        // the same key.
        synchronized (detections) {
            for (Detection d : detections) {
                if (d.name.equalsIgnoreCase(name) && d.launcher.equalsIgnoreCase(launcher) && d.profile.equalsIgnoreCase(profile)) {
                    return;
                }
            }
            detections.add(new Detection(
                name, launcher, profile, lastUsedTime, lastUsedEpoch, fullPath, type, reason
            ));
        }
    }

    public static void incrementScannedFiles() {
        scannedFilesCount++;
    }

    /**
     * Always registers the global profile first, even when APPDATA or the JSON file is missing.
     * For each profile entry with a non-empty "name", it registers that name and maps a lowercased
     * folder key to it. Any parse or format error abandons the remaining entries silently, while
     * entries already mapped stay.
     */
    private static void loadProfileNames() {
        // Clearing first stops names from an earlier scan's profile file from surviving into this
        // one.
        profileNameMap.clear();
        registerScannedProfile("Official Launcher", ".minecraft (Global)");
        String appData = System.getenv("APPDATA");
        if (appData == null) return;

        Path lpFile = Paths.get(appData, ".minecraft", "launcher_profiles.json");
        if (!Files.exists(lpFile)) return;

        try (BufferedReader reader = Files.newBufferedReader(lpFile, StandardCharsets.UTF_8)) {
            // Throws if the file's root is not a JSON object; the exception is swallowed by the
            // catch below.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            if (root.has("profiles")) {
                JsonObject profiles = root.getAsJsonObject("profiles");
                for (Map.Entry<String, JsonElement> entry : profiles.entrySet()) {
                    JsonObject prof = entry.getValue().getAsJsonObject();
                    if (prof.has("name")) {
                        String name = prof.get("name").getAsString();
                        if (!name.isEmpty()) {
                            registerScannedProfile("Official Launcher", name);
                            if (prof.has("gameDir")) {
                                String gameDir = prof.get("gameDir").getAsString();
                                Path p = Paths.get(gameDir);
                                // Only the last folder of gameDir becomes the key. For example,
                                // gameDir "C:\Games\PvP" maps "pvp" to the profile's display name,
                                // which later lets a folder called "PvP" be shown by that name. A
                                // root path such as "C:\" has no file name, and the resulting
                                // exception ends the loop.
                                String folderName = p.getFileName().toString().toLowerCase();
                                profileNameMap.put(folderName, name);
                            } else {
                                // Without a gameDir, the profile's JSON key is used as the folder
                                // key instead.
                                profileNameMap.put(entry.getKey().toLowerCase(), name);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Returns at once if a scan is already running. Otherwise it resets all shared state on the
     * caller's thread before starting the worker, so status getters called right after this method
     * return show the fresh, empty state rather than the previous results.
     */
    public static void startScan() {
        if (scanning) return;
        
        scanning = true;
        finished = false;
        detections.clear();
        scannedProfiles.clear();
        scannedFilesCount = 0;
        scanPhase = "Initializing...";

        // The name map must be filled before the thread starts, because addDetection and
        // scanLauncherDir read it during the walk.
        loadProfileNames();

        // The start time is taken here, so the reported duration includes thread creation as well
        // as the scan itself.
        long startTime = System.currentTimeMillis();
        Thread scanThread = new Thread(() -> {
            try {
                performScan();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The duration is written before the volatile flag writes, so a reader that sees
                // finished as true also sees the final duration.
                scanDurationMs = System.currentTimeMillis() - startTime;
                scanning = false;
                finished = true;
            }
        }, "AntiCheatScanner");
        // As a daemon, the thread does not keep the JVM alive if the application exits mid-scan.
        scanThread.setDaemon(true);
        scanThread.start();
    }

    /**
     * Walks fixed Windows locations first, then launcher folders, then runs each other scanner
     * with its phase label set beforehand. The depth passed to scanDirectory limits how many
     * folder levels below the start are visited. Missing environment variables skip only the
     * locations that depend on them.
     */
    private static void performScan() {

        String userHome = System.getProperty("user.home");
        String appData = System.getenv("APPDATA");
        String localAppData = System.getenv("LOCALAPPDATA");
        String temp = System.getenv("TEMP");

        setScanPhase("Scanning file system...");

        registerScannedProfile("Recycle Bin", "Deleted Files");
        // At depth 4, files up to four levels below the start folder are visited; directories
        // sitting exactly at that limit are also handed to visitFile by name.
        scanDirectory(Paths.get("C:\\$Recycle.Bin"), "Recycle Bin", 4);

        if (appData != null) {
            registerScannedProfile("Windows History", "Recent Files");
            // Depth 1 covers only the direct entries of this folder, which holds recent-item
            // shortcut files.
            scanDirectory(Paths.get(appData, "Microsoft\\Windows\\Recent"), "Recent Files", 1);
        }

        if (userHome != null) {
            registerScannedProfile("Downloads Folder", "Browser Downloads");
            scanDirectory(Paths.get(userHome, "Downloads"), "Downloads", 2);
        }

        if (temp != null) {
            registerScannedProfile("Temp Files", "Temporary Directory");
            scanDirectory(Paths.get(temp), "Temp Files", 2);
        }

        registerScannedProfile("System Temp Files", "Windows Temp Directory");
        scanDirectory(Paths.get("C:\\Windows\\Temp"), "System Temp Files", 1);

        // scanLauncherDir returns quietly for folders that do not exist, so listing launchers that
        // are not installed costs only an existence check.
        if (appData != null) {
            scanLauncherDir(Paths.get(appData, ".minecraft"), "Official Launcher");
            scanLauncherDir(Paths.get(appData, "PrismLauncher"), "Prism Launcher");
            scanLauncherDir(Paths.get(appData, "ModrinthApp"), "Modrinth");
            scanLauncherDir(Paths.get(appData, "AstralRinthApp"), "AstralRinth");
            scanLauncherDir(Paths.get(appData, "Badlion Client"), "Badlion Client");
            scanLauncherDir(Paths.get(appData, ".feather"), "Feather Client");
        }

        if (localAppData != null) {
            scanLauncherDir(Paths.get(localAppData, "PrismLauncher"), "Prism Launcher");
            scanLauncherDir(Paths.get(localAppData, "ModrinthApp"), "Modrinth");
            scanLauncherDir(Paths.get(localAppData, "AstralRinthApp"), "AstralRinth");
            scanLauncherDir(Paths.get(localAppData, "CurseForge"), "CurseForge");
        }

        if (userHome != null) {
            scanLauncherDir(Paths.get(userHome, "curseforge\\minecraft\\Instances"), "CurseForge");
            scanLauncherDir(Paths.get(userHome, ".lunarclient"), "Lunar Client");
        }

        if (appData != null) {
            Path skLauncherDir = Paths.get(appData, "sklauncher");
            if (Files.exists(skLauncherDir)) {
                scanLauncherDir(skLauncherDir, "SK Launcher");
            }
            // These instance folders are also walked by the ".minecraft" scanLauncherDir call
            // above, which relabels them the same way, so any repeated hits are dropped by the
            // duplicate check in addDetection.
            Path skInstances = Paths.get(appData, ".minecraft", "instances");
            if (Files.exists(skInstances)) {
                try (DirectoryStream<Path> stream = Files.newDirectoryStream(skInstances)) {
                    for (Path entry : stream) {
                        if (Files.isDirectory(entry)) {
                            String profileName = entry.getFileName().toString();
                            registerScannedProfile("SK Launcher", profileName);
                            scanDirectory(entry, "SK Launcher", 4);
                        }
                    }
                } catch (Exception ignored) {}
            }
        }

        // Run advanced forensic scanners
        setScanPhase("Scanning Prefetch...");
        // Each scanner runs in its own try block, so one throwing does not stop the later phases.
        // The phase text is set first so pollers can see which step is currently running.
        try { PrefetchScanner.scan(); } catch (Exception e) { e.printStackTrace(); }

        setScanPhase("Scanning Processes...");
        try { ProcessScanner.scan(); } catch (Exception e) { e.printStackTrace(); }

        setScanPhase("Detecting Cleaners...");
        try { CleanerDetector.scan(); } catch (Exception e) { e.printStackTrace(); }

        setScanPhase("Scanning Event Logs...");
        try { EventLogScanner.scan(); } catch (Exception e) { e.printStackTrace(); }

        setScanPhase("Scanning USB Traces...");
        try { USBTraceScanner.scan(); } catch (Exception e) { e.printStackTrace(); }

        setScanPhase("Detecting Obfuscated Mods...");
        try { ObfuscationDetector.scan(); } catch (Exception e) { e.printStackTrace(); }

        setScanPhase("Scanning Advanced Forensic Traces...");
        try { ForensicTracesScanner.scan(); } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Looks inside one launcher root: mods to depth 3, logs to depth 2, and each direct subfolder
     * of instances and of profiles to depth 4, registering each as a profile. Folder names are
     * translated through profileNameMap, falling back to the raw name.
     */
    private static void scanLauncherDir(Path launcherDir, String launcherName) {
        if (launcherDir == null || !Files.exists(launcherDir) || !Files.isDirectory(launcherDir)) return;

        Path mods = launcherDir.resolve("mods");
        if (Files.exists(mods)) {
            // Only the mods folder registers the bare launcher label; the logs folder is walked
            // without registering anything.
            registerScannedProfile(launcherName, null);
            scanDirectory(mods, launcherName, 3);
        }

        Path logs = launcherDir.resolve("logs");
        if (Files.exists(logs)) {
            scanDirectory(logs, launcherName, 2);
        }

        Path instances = launcherDir.resolve("instances");
        if (Files.exists(instances)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(instances)) {
                for (Path entry : stream) {
                    if (Files.isDirectory(entry)) {
                        String rawProfileName = entry.getFileName().toString();
                        // For example, a folder "PvP" shows as the launcher profile display name
                        // mapped to "pvp", or as "PvP" when there is no mapping.
                        String profileName = profileNameMap.getOrDefault(rawProfileName.toLowerCase(), rawProfileName);
                        String finalLauncher = launcherName;
                        // Instances found under the official launcher's root, or in any path
                        // containing "sklauncher", are credited to the SK Launcher label instead
                        // of the root's own label.
                        if (launcherName.equals("Official Launcher") || entry.toString().toLowerCase().contains("sklauncher")) {
                            finalLauncher = "SK Launcher";
                        }
                        registerScannedProfile(finalLauncher, profileName);
                        scanDirectory(entry, finalLauncher, 4);
                    }
                }
            } catch (Exception e) {
                // If listing fails partway, the whole instances folder is walked again under the
                // root's label. Any files already reported produce duplicates that addDetection
                // drops.
                scanDirectory(instances, launcherName, 4);
            }
        }

        Path profiles = launcherDir.resolve("profiles");
        if (Files.exists(profiles)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(profiles)) {
                for (Path entry : stream) {
                    if (Files.isDirectory(entry)) {
                        String rawProfileName = entry.getFileName().toString();
                        String profileName = profileNameMap.getOrDefault(rawProfileName.toLowerCase(), rawProfileName);
                        registerScannedProfile(launcherName, profileName);
                        scanDirectory(entry, launcherName, 4);
                    }
                }
            } catch (Exception e) {
                scanDirectory(profiles, launcherName, 4);
            }
        }
    }

    // File extensions we should NEVER read as text/logs (binary/code formats)
    private static final Set<String> SKIP_EXTENSIONS = new HashSet<>(Arrays.asList(
            ".py", ".pyi", ".pyc", ".rs", ".rlib", ".go", ".cpp", ".h", ".hpp", ".c",
            ".o", ".a", ".toml", ".md", ".git", ".cargo", ".lock",
            ".msi", ".dll", ".sys", ".bat", ".cmd", ".ps1",
            ".png", ".jpg", ".jpeg", ".gif", ".bmp", ".svg", ".mp3", ".mp4", ".wav", ".ogg", ".avi", ".mkv", ".webm",
            ".pdf", ".doc", ".docx", ".xls", ".xlsx", ".zip", ".rar", ".7z", ".tar", ".gz",
            ".class", ".nbt", ".dat", ".dat_old", ".lck"
    ));

    /**
     * Expects an already lowercased name from the caller, which makes the "vape" exception
     * case-insensitive: "Vape.exe" becomes "vape.exe", is kept, and then matches by name. The
     * ".log.gz" check must come before the extension lookup, or the ".gz" entry would skip
     * compressed logs. Names without a dot are never skipped.
     */
    private static boolean shouldSkipFile(String fileName) {
        // Skip .exe files UNLESS they contain "vape" (case-insensitive check on caller side)
        if (fileName.endsWith(".exe") && !fileName.contains("vape")) {
            return true;
        }
        // Compressed logs are read by scanLogFile despite the ".gz" extension
        if (fileName.endsWith(".log.gz")) {
            return false;
        }
        // Skip known non-text/non-jar extensions
        int lastDot = fileName.lastIndexOf('.');
        if (lastDot >= 0) {
            String ext = fileName.substring(lastDot);
            return SKIP_EXTENSIONS.contains(ext);
        }
        return false;
    }

    private static void scanDirectory(Path dir, String defaultLauncher, int maxDepth) {
        if (dir == null || !Files.exists(dir) || !Files.isDirectory(dir)) return;

        try {
            // No FileVisitOption is given, so symbolic links are not followed. Directories lying
            // exactly at maxDepth are also passed to visitFile, so their names are checked against
            // the keyword lists like files.
            Files.walkFileTree(dir, EnumSet.noneOf(FileVisitOption.class), maxDepth, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    // Counted before the skip test, so skipped files still advance the progress
                    // count.
                    scannedFilesCount++;
                    String fileName = file.getFileName().toString().toLowerCase();

                    // Skip binary/non-relevant file types
                    if (shouldSkipFile(fileName)) {
                        return FileVisitResult.CONTINUE;
                    }

                    // A name match takes priority: a jar or log whose name matches is reported
                    // from its name alone and is never opened or read.
                    String matchedKeywordStr = matchFileNameKeywords(fileName);
                    if (matchedKeywordStr != null) {
                        String type = classifyFileType(fileName);
                        addDetection(file, attrs, defaultLauncher, file.getFileName().toString(), type, matchedKeywordStr);
                    } else {
                        // Only files without a name match are opened, and only jars and .log,
                        // .log.gz or .txt files have their contents checked.
                        if (fileName.endsWith(".jar")) {
                            String reason = inspectJarFileGetReason(file);
                            if (reason != null) {
                                addDetection(file, attrs, defaultLauncher, file.getFileName().toString(), "ACTIVE CHEAT", reason);
                            }
                        } else if (fileName.endsWith(".log") || fileName.endsWith(".log.gz") || fileName.endsWith(".txt")) {
                            String matchedMod = scanLogFile(file);
                            if (matchedMod != null) {
                                // Capitalizes the first character for display: a match on
                                // "autototem" becomes "Autototem (Log)". Matched terms are never
                                // empty, so substring(0, 1) cannot fail.
                                String modDisplayName = matchedMod.substring(0, 1).toUpperCase() + matchedMod.substring(1) + " (Log)";
                                addDetection(file, attrs, defaultLauncher, modDisplayName, "TRACE LOG", "Log content contains keyword '" + matchedMod + "'");
                            }
                        }
                    }

                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException exc) {
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (Exception ignored) {}
    }

    /**
     * Tries keywords first and then the filtered strings, returning a reason for the first hit.
     * For example, "killaura-config.json" returns "Filename contains keyword 'killaura'". Returns
     * null when nothing matches.
     */
    private static String matchFileNameKeywords(String fileName) {
        for (String keyword : CHEAT_KEYWORDS) {
            if (fileName.contains(keyword)) {
                return "Filename contains keyword '" + keyword + "'";
            }
        }
        for (String str : CHEAT_STRINGS_FILTERED) {
            if (fileName.contains(str)) {
                return "Filename contains string '" + str + "'";
            }
        }
        return null;
    }

    /**
     * Jars and executables count as active; any name containing "log" counts as a trace;
     * everything else is treated as configuration. For example, "autototem.json" becomes CONFIG
     * FILE, while "autototem_log.txt" becomes TRACE LOG.
     */
    private static String classifyFileType(String fileName) {
        if (fileName.endsWith(".jar") || fileName.endsWith(".exe")) return "ACTIVE CHEAT";
        if (fileName.endsWith(".log") || fileName.endsWith(".log.gz") || fileName.contains("log")) return "TRACE LOG";
        return "CONFIG FILE";
    }

    /**
     * Walks the zip entries in order, checking signature patterns first and then, for root
     * metadata files, their text content. Returns the first reason found. A corrupt or non-zip
     * file, or any read error, returns null, so it produces no detection.
     */
    private static String inspectJarFileGetReason(Path path) {
        try (ZipFile zipFile = new ZipFile(path.toFile())) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName().toLowerCase();

                for (String pattern : SUSPICIOUS_JAR_ENTRIES) {
                    // Entry names are lowercased, so patterns must be too
                    String lowerPattern = pattern.toLowerCase();
                    // The slashed form lets a dotted package name match a directory path inside
                    // the jar.
                    String slashedPattern = lowerPattern.replace('.', '/');
                    if (name.contains(lowerPattern) || name.contains(slashedPattern)) {
                        return "Contains signature entry: " + pattern;
                    }
                }

                // Exact equality means only metadata files at the jar's root are read; copies
                // nested in folders are ignored.
                if (name.equals("fabric.mod.json") || name.equals("mcmod.info")) {
                    try (InputStream is = zipFile.getInputStream(entry)) {
                        String content = new String(is.readAllBytes(), StandardCharsets.UTF_8).toLowerCase();
                        for (String keyword : CHEAT_KEYWORDS) {
                            if (content.contains(keyword)) return "Metadata keyword match: " + keyword;
                        }
                        for (String str : CHEAT_STRINGS_FILTERED) {
                            if (content.contains(str)) return "Metadata string match: " + str;
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Returns the first keyword or filtered string found in any lowercased line, or null. Files
     * over 10 MiB (10,485,760 bytes) are skipped; for .gz files this limit applies to the
     * compressed size. Read or decompression errors also give null.
     */
    private static String scanLogFile(Path file) {
        try {
            long size = Files.size(file);
            if (size > 10 * 1024 * 1024) return null;
            
            InputStream is = Files.newInputStream(file);
            if (file.getFileName().toString().endsWith(".gz")) {
                try {
                    is = new GZIPInputStream(is);
                } catch (IOException e) {
                    // The GZIP constructor reads the header, so a bad header fails here. The raw
                    // stream is closed by hand because no try-with-resources owns it yet.
                    is.close();
                    throw e;
                }
            }
            
            // Closing the reader closes the whole chain, including the GZIP stream and the file
            // stream beneath it.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String lower = line.toLowerCase();
                    for (String keyword : CHEAT_KEYWORDS) {
                        if (keyword.equals("cheat") || keyword.equals("hack") || keyword.equals("client") || keyword.equals("future")) continue;
                        if (lower.contains(keyword)) return keyword;
                    }
                    // Searching stops at the first match in the earliest matching line, so later
                    // lines are never read after a hit.
                    for (String str : CHEAT_STRINGS_FILTERED) {
                        if (lower.contains(str)) return str;
                    }
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Builds a Detection from a file-system hit. The launcher and profile are inferred from the
     * absolute path, overriding the defaults, and the profile is then mapped through
     * profileNameMap. The result is added unless the same name, launcher and profile already
     * exist, ignoring case.
     */
    private static void addDetection(Path file, BasicFileAttributes attrs, String defaultLauncher,
                                    String name, String type, String reason) {
        String path = file.toAbsolutePath().toString();

        long modified = attrs.lastModifiedTime().toMillis();
        long accessed = attrs.lastAccessTime().toMillis();
        // Uses the later of the two timestamps: modified 1000 ms and accessed 5000 ms give 5000.
        long lastUsedEpoch = Math.max(modified, accessed);
        String lastUsedTime = DATE_FORMAT.format(new Date(lastUsedEpoch));

        String launcher = defaultLauncher;
        String profile = "Default";

        String pathLower = path.toLowerCase();
        // The first matching substring wins, so order matters: the ".minecraft\instances" test
        // must precede the plain ".minecraft" test. The broad words "recent" and "downloads" are
        // checked last. A path matching none of them keeps defaultLauncher, as Temp files do.
        if (pathLower.contains("astralrinth")) {
            launcher = "AstralRinth";
        } else if (pathLower.contains("prismlauncher")) {
            launcher = "Prism Launcher";
        } else if (pathLower.contains("modrinth")) {
            launcher = "Modrinth";
        } else if (pathLower.contains("curseforge")) {
            launcher = "CurseForge";
        } else if (pathLower.contains("badlion")) {
            launcher = "Badlion Client";
        } else if (pathLower.contains("feather")) {
            launcher = "Feather Client";
        } else if (pathLower.contains("lunar")) {
            launcher = "Lunar Client";
        } else if (pathLower.contains("sklauncher") || pathLower.contains(".minecraft\\instances") || pathLower.contains(".minecraft/instances")) {
            launcher = "SK Launcher";
        } else if (pathLower.contains(".minecraft")) {
            launcher = "Official Launcher";
        } else if (pathLower.contains("recycle.bin")) {
            launcher = "Recycle Bin";
        } else if (pathLower.contains("recent")) {
            launcher = "Windows History";
        } else if (pathLower.contains("downloads")) {
            launcher = "Downloads Folder";
        }

        // Uses substring tests, but extractPathSegment needs an exact folder name. For example,
        // "...\instances\PvP\mods\a.jar" gives "PvP", while "...\myinstances\x.jar" gives "Unknown
        // Profile".
        if (pathLower.contains("instances")) {
            profile = extractPathSegment(path, "instances", 1);
        } else if (pathLower.contains("profiles")) {
            profile = extractPathSegment(path, "profiles", 1);
        } else if (pathLower.contains(".minecraft") && !pathLower.contains("instances") && !pathLower.contains("profiles")) {
            profile = ".minecraft (Global)";
        } else if (pathLower.contains("recycle.bin")) {
            profile = "Deleted File";
        } else if (pathLower.contains("recent")) {
            profile = "Recent Files";
        } else if (pathLower.contains("downloads")) {
            profile = "Browser Download";
        }

        // Translates folder names into profile display names. Fixed labels such as "Default" are
        // looked up too, and stay unchanged unless some launcher profile key happens to match
        // them.
        String resolvedProfile = profileNameMap.get(profile.toLowerCase());
        if (resolvedProfile != null) {
            profile = resolvedProfile;
        }

        // The duplicate check and the add happen under the list lock, matching
        // addDetectionExternal, so hits from both paths share one duplicate rule.
        synchronized (detections) {
            for (Detection d : detections) {
                if (d.name.equalsIgnoreCase(name) && d.launcher.equalsIgnoreCase(launcher) && d.profile.equalsIgnoreCase(profile)) {
                    return;
                }
            }
            detections.add(new Detection(
                    name, launcher, profile, lastUsedTime, lastUsedEpoch, path,
                    type, reason
            ));
        }
    }

    /**
     * Splits on both backslash and slash, then returns the segment offset places after the first
     * exact, case-insensitive match that has enough segments following it. For example,
     * "a\instances\b\c" with offset 1 gives "b". If the key is absent, or only appears last, the
     * result is "Unknown Profile".
     */
    private static String extractPathSegment(String path, String keySegment, int offset) {
        String[] parts = path.split("[\\\\/]");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equalsIgnoreCase(keySegment)) {
                if (i + offset < parts.length) {
                    return parts[i + offset];
                }
            }
        }
        return "Unknown Profile";
    }

    /**
     * Formats times in the JVM's default time zone, for example "2000-01-31 13:05:09". The one
     * shared instance is used by both add paths.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
