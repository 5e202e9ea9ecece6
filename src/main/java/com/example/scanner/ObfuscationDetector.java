/*
 * Finds mod JAR files in launcher folders under APPDATA, LOCALAPPDATA and the user home, and
 * reports suspect ones through SystemScanner.addDetectionExternal. scan gets candidate folders
 * from collectModDirectories, which expands instance roots through addInstanceModDirs, and passes
 * each *.jar to analyzeJar. analyzeJar first looks for cheat-related words in class entry paths.
 * If there are none, it skips JARs whose fabric.mod.json id is allow-listed, then counts
 * one-character, all-digit and non-Latin class names and scans early classes for known tool
 * watermarks. A JAR gets at most one report, labelled with a launcher and profile taken from its
 * path, and failures are logged or swallowed per folder or per JAR.
 */
package com.example.scanner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ObfuscationDetector scans launcher directories for JAR mod files
 * and analyzes them for obfuscation signals using class-name analysis.
 *
 * Two detection strategies:
 *   1. Class-name ratio: If > 40% of .class file names match obfuscation
 *      patterns, the JAR is flagged.
 *   2. Obfuscator watermarks: Known string signatures like "Allatori",
 *      "ZKM", or "Zelix" found in the JAR indicate a specific obfuscator.
 *
 * Whitelisted mods (e.g., sodium, iris, fabric API) are exempt from the
 * obfuscation checks.
 */
public class ObfuscationDetector {

    /**
     * The ratio is compared with a strict greater-than, so a JAR at exactly 40% suspicious names
     * is not reported by the ratio rule.
     */
    private static final double SUSPICIOUS_RATIO_THRESHOLD = 0.40;
    /**
     * This is also a strict bound: the ratio rule needs at least 21 counted classes. A JAR with 20
     * or fewer can only be reported through a watermark or the cheat-word pass.
     */
    private static final int MIN_CLASS_COUNT = 20; // Ignore tiny JARs

    /**
     * These are matched against the lower-cased id read from fabric.mod.json. Ids starting with
     * "fabric-" are allowed separately in isWhitelistedMod.
     */
    private static final Set<String> WHITELISTED_MOD_IDS = new HashSet<>(Arrays.asList(
            "sodium", "lithium", "phosphor", "iris", "indium", "fabric-api",
            "modmenu", "cloth-config", "architectury", "rei", "jei", "emi"
    ));

    /**
     * These are plain ASCII strings looked for in the leading bytes of a class entry. The first
     * entry in list order that occurs is the one reported.
     */
    private static final List<String> OBFUSCATOR_WATERMARKS = Arrays.asList(
            "Allatori", "allatori", "# Allatori", "Allatori Obfuscator",
            "ZKM", "Zelix", "ZelixKlassMaster",
            "This class is protected by Allatori",
            "Obfuscated by Allatori",
            "Encrypted by ZKM"
    );

    public static void scan() {
        SystemScanner.setScanPhase("Scanning for obfuscated mods...");

        // Listed paths need not exist; the check below skips them so that newDirectoryStream is
        // not called on a missing folder.
        List<Path> modDirectories = collectModDirectories();

        for (Path modDir : modDirectories) {
            if (!Files.exists(modDir) || !Files.isDirectory(modDir)) {
                continue;
            }

            SystemScanner.setScanPhase("Scanning mods in: " + modDir.getFileName());

            // The glob lists only direct children whose names end in .jar, so subfolders of a mods
            // folder are not searched.
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(modDir, "*.jar")) {
                for (Path jarPath : stream) {
                    // Errors are caught per JAR, so one failing archive does not stop the rest of
                    // the folder from being scanned.
                    try {
                        analyzeJar(jarPath);
                    } catch (Exception e) {
                        System.err.println("[ObfuscationDetector] Warning: Failed to analyze "
                                + jarPath.getFileName() + ": " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                // A folder that cannot be listed is logged, and the loop still goes on to the next
                // folder.
                System.err.println("[ObfuscationDetector] Warning: Failed to list directory "
                        + modDir + ": " + e.getMessage());
            }
        }

        SystemScanner.setScanPhase("Obfuscation scan complete.");
    }

    /**
     * Fixed paths are added whether or not they exist, while instance roots add only the
     * subfolders actually present on disk. A missing environment variable skips its whole group,
     * so on a system without APPDATA and LOCALAPPDATA only the user-home paths remain.
     */
    private static List<Path> collectModDirectories() {
        List<Path> dirs = new ArrayList<>();

        String appData = System.getenv("APPDATA");
        String localAppData = System.getenv("LOCALAPPDATA");
        String userHome = System.getProperty("user.home");

        if (appData != null) {
            dirs.add(Paths.get(appData, ".minecraft", "mods"));

            addInstanceModDirs(dirs, Paths.get(appData, "PrismLauncher", "instances"));
            addInstanceModDirs(dirs, Paths.get(appData, "ModrinthApp", "profiles"));
            addInstanceModDirs(dirs, Paths.get(appData, "AstralRinthApp", "profiles"));

            dirs.add(Paths.get(appData, "Badlion Client", "mods"));
            dirs.add(Paths.get(appData, ".feather", "mods"));

            addInstanceModDirs(dirs, Paths.get(appData, ".minecraft", "instances"));
        }

        if (localAppData != null) {
            addInstanceModDirs(dirs, Paths.get(localAppData, "PrismLauncher", "instances"));
            addInstanceModDirs(dirs, Paths.get(localAppData, "ModrinthApp", "profiles"));
            addInstanceModDirs(dirs, Paths.get(localAppData, "CurseForge", "Instances"));
        }

        if (userHome != null) {
            addInstanceModDirs(dirs, Paths.get(userHome, "curseforge", "minecraft", "Instances"));
            dirs.add(Paths.get(userHome, ".lunarclient", "mods"));
        }

        return dirs;
    }

    /**
     * For each direct subfolder of instancesRoot, both <instance>/mods and
     * <instance>/.minecraft/mods are added when they exist, so one instance can contribute two
     * folders. Listing errors are swallowed, and anything added before the error stays in dirs.
     */
    private static void addInstanceModDirs(List<Path> dirs, Path instancesRoot) {
        if (!Files.exists(instancesRoot) || !Files.isDirectory(instancesRoot)) {
            return;
        }

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(instancesRoot)) {
            for (Path instance : stream) {
                if (Files.isDirectory(instance)) {
                    Path modsDir = instance.resolve("mods");
                    if (Files.exists(modsDir)) {
                        dirs.add(modsDir);
                    }
                    Path nestedMods = instance.resolve(".minecraft").resolve("mods");
                    if (Files.exists(nestedMods)) {
                        dirs.add(nestedMods);
                    }
                }
            }
        } catch (Exception e) {
            // silent
        }
    }

    private static void analyzeJar(Path jarPath) {
        // The archive is opened once and its entries are walked twice: first for cheat words, then
        // for name statistics and watermarks.
        try (ZipFile zipFile = new ZipFile(jarPath.toFile())) {
            
            // Check for class names referencing known cheat clients or features
            Enumeration<? extends ZipEntry> injectionEntries = zipFile.entries();
            while (injectionEntries.hasMoreElements()) {
                ZipEntry entry = injectionEntries.nextElement();
                String name = entry.getName();
                if (name.endsWith(".class")) {
                    // The match runs on the lower-cased full entry path, so a package folder such
                    // as .../killaura/Util.class matches just as a class name would.
                    String nameLower = name.toLowerCase();
                    if (nameLower.contains("liquidbounce") || nameLower.contains("wurstclient") || 
                        nameLower.contains("meteorclient") || nameLower.contains("aristois") ||
                        nameLower.contains("bleachhack") || nameLower.contains("rusherhack") ||
                        nameLower.contains("futureclient") || nameLower.contains("impactclient") ||
                        nameLower.contains("killaura") || nameLower.contains("aimbot") ||
                        nameLower.contains("yawspammer") || nameLower.contains("triggerbot") ||
                        nameLower.contains("ghostclient") || nameLower.contains("autoclicker")) {
                        String jarName = jarPath.getFileName().toString();
                        String reason = "Suspicious cheat class/package reference inside JAR: '" + name + "'";
                        SystemScanner.addDetectionExternal(
                            jarName, 
                            deduceLauncher(jarPath), 
                            deduceProfile(jarPath), 
                            jarPath.toAbsolutePath().toString(), 
                            "ACTIVE CHEAT", 
                            reason
                        );
                        return; // Skip the obfuscation checks once a cheat reference is reported
                    }
                }
            }

            // The allow-list check runs after the cheat-word pass, so an allow-listed id exempts a
            // JAR only from the name and watermark checks, not from that pass.
            if (isWhitelistedMod(zipFile)) {
                return;
            }

            int totalClasses = 0;
            int singleCharClasses = 0;
            int numericClasses = 0;
            int unicodeCjkClasses = 0;
            boolean foundWatermark = false;
            String watermarkFound = null;

            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();

                if (!name.endsWith(".class")) {
                    continue;
                }

                totalClasses++;

                // The entry path is reduced to its last segment; for example, a/b/c.class becomes
                // c. replace removes every ".class" occurrence, not only the suffix.
                String simpleName = name;
                int lastSlash = name.lastIndexOf('/');
                if (lastSlash >= 0) {
                    simpleName = name.substring(lastSlash + 1);
                }
                simpleName = simpleName.replace(".class", "");

                // These descriptor files are counted and then uncounted. That keeps them out of
                // both the ratio and the 50-class watermark window.
                if (simpleName.equals("module-info") || simpleName.equals("package-info")) {
                    totalClasses--;
                    continue;
                }

                // Each class counts in one category only, so a one-digit or one-CJK name is not
                // counted twice in the ratio.
                if (simpleName.length() == 1) {
                    singleCharClasses++;
                } else if (isNumeric(simpleName)) {
                    numericClasses++;
                } else if (containsCjkOrUnicode(simpleName)) {
                    unicodeCjkClasses++;
                }

                // Watermarks are read only while the count is at most 50 and no watermark has been
                // found yet. This bounds the bytes read per JAR to about 50 × 2048.
                if (!foundWatermark && totalClasses <= 50) {
                    String wm = checkForWatermark(zipFile, entry);
                    if (wm != null) {
                        foundWatermark = true;
                        watermarkFound = wm;
                    }
                }
            }

            // Example: 100 classes with 30 one-character and 15 all-digit names give 45 / 100 =
            // 0.45. That is above 0.40, and since 100 > 20 the JAR is reported. The zero guard
            // covers a JAR with no class entries.
            int suspiciousCount = singleCharClasses + numericClasses + unicodeCjkClasses;
            double ratio = totalClasses > 0 ? (double) suspiciousCount / totalClasses : 0.0;

            // This report already carries any watermark in its reason. The return stops the
            // watermark branch below from adding a second report for the same JAR.
            if (totalClasses > MIN_CLASS_COUNT && ratio > SUSPICIOUS_RATIO_THRESHOLD) {
                String jarName = jarPath.getFileName().toString();
                String reason = buildReason(totalClasses, singleCharClasses, numericClasses,
                        unicodeCjkClasses, ratio, watermarkFound);

                SystemScanner.addDetectionExternal(
                        jarName,
                        deduceLauncher(jarPath),
                        deduceProfile(jarPath),
                        jarPath.toAbsolutePath().toString(),
                        "OBFUSCATED MOD",
                        reason
                );
                return;
            }

            // This branch is reached only when the ratio rule failed. A watermark alone is
            // therefore enough, even for a small JAR or one with ordinary names.
            if (foundWatermark) {
                String jarName = jarPath.getFileName().toString();
                String reason = "Obfuscator watermark detected: '" + watermarkFound
                        + "'. Total classes: " + totalClasses
                        + ", suspicious names: " + suspiciousCount
                        + " (" + String.format("%.1f", ratio * 100.0) + "%).";

                SystemScanner.addDetectionExternal(
                        jarName,
                        deduceLauncher(jarPath),
                        deduceProfile(jarPath),
                        jarPath.toAbsolutePath().toString(),
                        "OBFUSCATED MOD",
                        reason
                );
            }

        } catch (Exception e) {
            // Unreadable archive — skip silently
        }
    }

    /**
     * Returns true only when fabric.mod.json sits at the archive root and its lower-cased id is in
     * the allow set or starts with "fabric-". A JAR without that file, or with a file that cannot
     * be read, is never exempt.
     */
    private static boolean isWhitelistedMod(ZipFile zipFile) {
        ZipEntry fabricModJson = zipFile.getEntry("fabric.mod.json");
        if (fabricModJson == null) {
            return false;
        }

        try (InputStream is = zipFile.getInputStream(fabricModJson)) {
            String content = new String(is.readAllBytes(), StandardCharsets.UTF_8);

            String modId = extractJsonStringField(content, "id");
            if (modId != null && WHITELISTED_MOD_IDS.contains(modId.toLowerCase())) {
                return true;
            }

            if (modId != null && modId.toLowerCase().startsWith("fabric-")) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Finds the first quoted key, then the next colon, then the next pair of double quotes, and
     * returns the text between them. For {"id": "mymod"} it returns mymod. A missing key, colon or
     * quote gives null.
     */
    private static String extractJsonStringField(String json, String key) {
        String pattern = "\"" + key + "\"";
        int idx = json.indexOf(pattern);
        if (idx < 0) return null;

        int colonIdx = json.indexOf(':', idx + pattern.length());
        if (colonIdx < 0) return null;

        int openQuote = json.indexOf('"', colonIdx + 1);
        if (openQuote < 0) return null;

        int closeQuote = json.indexOf('"', openQuote + 1);
        if (closeQuote < 0) return null;

        return json.substring(openQuote + 1, closeQuote);
    }

    /**
     * Returns the first watermark found in the entry's first 2048 bytes. It returns null when none
     * occurs or the entry cannot be read.
     */
    private static String checkForWatermark(ZipFile zipFile, ZipEntry entry) {
        try (InputStream is = zipFile.getInputStream(entry)) {
            byte[] buffer = new byte[2048];
            int totalRead = 0;
            int bytesRead;
            // read may return fewer bytes than asked for, so the loop keeps filling the buffer
            // until it is full or the stream ends.
            while (totalRead < buffer.length &&
                    (bytesRead = is.read(buffer, totalRead, buffer.length - totalRead)) != -1) {
                totalRead += bytesRead;
            }

            // ISO-8859-1 maps each byte to exactly one char, so ASCII watermarks match byte for
            // byte even though class bytes are not valid text.
            String content = new String(buffer, 0, totalRead, StandardCharsets.ISO_8859_1);

            for (String watermark : OBFUSCATOR_WATERMARKS) {
                if (content.contains(watermark)) {
                    return watermark;
                }
            }
        } catch (Exception e) {
            // silent
        }
        return null;
    }

    /**
     * Only ASCII 0 to 9 count, so "123" is numeric and "1a" is not. An empty or null name is never
     * numeric.
     */
    private static boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) return false;
        for (char c : s.toCharArray()) {
            if (c < '0' || c > '9') return false;
        }
        return true;
    }

    /**
     * Returns true as soon as any single char falls in one of the listed blocks. Latin letters,
     * digits, $ and _ never match, so a name like Foo$1 is not counted here.
     */
    private static boolean containsCjkOrUnicode(String s) {
        if (s == null || s.isEmpty()) return false;
        for (char c : s.toCharArray()) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                    || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || block == Character.UnicodeBlock.HIRAGANA
                    || block == Character.UnicodeBlock.KATAKANA
                    || block == Character.UnicodeBlock.HANGUL_SYLLABLES
                    || block == Character.UnicodeBlock.ARABIC
                    || block == Character.UnicodeBlock.CYRILLIC
                    || block == Character.UnicodeBlock.THAI
                    || block == Character.UnicodeBlock.DEVANAGARI
                    || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts of zero are left out of the parentheses. With 100 classes, 30 one-character and 15
     * numeric names, the figures read "45.0% suspicious class names (100 total classes, 30
     * single-char, 15 numeric)". A watermark, if any, is appended after that.
     */
    private static String buildReason(int totalClasses, int singleChar, int numeric,
                                       int unicodeCjk, double ratio, String watermark) {
        StringBuilder sb = new StringBuilder();
        sb.append("Obfuscation detected: ");
        sb.append(String.format("%.1f", ratio * 100.0)).append("% suspicious class names");
        sb.append(" (").append(totalClasses).append(" total classes");
        if (singleChar > 0) sb.append(", ").append(singleChar).append(" single-char");
        if (numeric > 0) sb.append(", ").append(numeric).append(" numeric");
        if (unicodeCjk > 0) sb.append(", ").append(unicodeCjk).append(" Unicode/CJK");
        sb.append(")");

        if (watermark != null) {
            sb.append(". Obfuscator watermark: '").append(watermark).append("'");
        }

        return sb.toString();
    }

    /**
     * Path substrings are checked in a fixed order, and the first match wins. The bare .minecraft
     * test comes last because addInstanceModDirs also collects <instance>/.minecraft/mods folders
     * under other roots, and those paths would otherwise get the official-launcher label.
     */
    private static String deduceLauncher(Path jarPath) {
        String pathLower = jarPath.toAbsolutePath().toString().toLowerCase();
        if (pathLower.contains("astralrinth")) return "AstralRinth";
        if (pathLower.contains("prismlauncher")) return "Prism Launcher";
        if (pathLower.contains("modrinth")) return "Modrinth";
        if (pathLower.contains("curseforge")) return "CurseForge";
        if (pathLower.contains("badlion")) return "Badlion Client";
        if (pathLower.contains("feather")) return "Feather Client";
        if (pathLower.contains("lunar")) return "Lunar Client";
        if (pathLower.contains("sklauncher")) return "SK Launcher";
        if (pathLower.contains(".minecraft")) return "Official Launcher";
        return "Unknown Launcher";
    }

    private static String deduceProfile(Path jarPath) {
        String path = jarPath.toAbsolutePath().toString();
        String[] parts = path.split("[/\\\\]");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equalsIgnoreCase("instances") || parts[i].equalsIgnoreCase("profiles")) {
                if (i + 1 < parts.length) {
                    return parts[i + 1];
                }
            }
        }
        if (path.toLowerCase().contains(".minecraft")) {
            return ".minecraft (Global)";
        }
        return "Default";
    }
}
