package com.example.scanner;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * PrefetchScanner analyzes the Windows Prefetch directory
 * (C:\Windows\Prefetch) for evidence of execution of programs
 * matching known cheat clients, authentication services,
 * loaders, injectors, and cleaners.
 *
 * Prefetch files follow the naming convention: PROGRAMNAME-XXXXXXXX.pf
 *
 * Reading C:\Windows\Prefetch may require administrative privileges.
 */
public class PrefetchScanner {

    /**
     * This is a fixed path. Where it does not exist, scan logs that and returns before reading
     * anything.
     */
    private static final Path PREFETCH_DIR = Paths.get("C:\\Windows\\Prefetch");

    // Cheat client keywords (matched case-insensitively)
    private static final List<String> CHEAT_KEYWORDS = Arrays.asList(
            "wurst", "meteor", "liquidbounce", "aristois",
            "inertia", "futureclient", "vape", "sigma",
            "doomsday", "huzuni", "impactclient", "autoclicker",
            "killaura", "xray", "aimbot", "reach"
    );

    // Authentication services
    private static final List<String> AUTH_KEYWORDS = Arrays.asList(
            "keyauth", "eauth", "authgg"
    );

    // Cheat loaders
    private static final List<String> LOADER_KEYWORDS = Arrays.asList(
            "cheatbreaker", "ghostclient", "phantomclient"
    );

    private static final List<String> INJECTOR_KEYWORDS = Arrays.asList(
            "injector", "dll_injector", "process_hacker"
    );

    // Cleaners / anti-forensics
    static final List<String> CLEANER_KEYWORDS = Arrays.asList(
            "ccleaner", "bleachbit", "privazer"
    );

    // Combined list of all keywords
    private static final List<String> ALL_KEYWORDS;
    static {
        // This order decides which keyword is reported, because a file stops at its first match.
        // Cheat keywords are therefore tried before all other categories.
        List<String> combined = new ArrayList<>();
        combined.addAll(CHEAT_KEYWORDS);
        combined.addAll(AUTH_KEYWORDS);
        combined.addAll(LOADER_KEYWORDS);
        combined.addAll(INJECTOR_KEYWORDS);
        combined.addAll(CLEANER_KEYWORDS);
        ALL_KEYWORDS = Collections.unmodifiableList(combined);
    }

    /**
     * Entry point. Scans the Prefetch directory for suspicious .pf files.
     */
    public static void scan() {
        SystemScanner.setScanPhase("Scanning Windows Prefetch");

        if (!Files.exists(PREFETCH_DIR) || !Files.isDirectory(PREFETCH_DIR)) {
            System.out.println("[PrefetchScanner] Prefetch directory not found: " + PREFETCH_DIR);
            return;
        }

        // Only ".pf" files are listed. Access denial is reported on its own because reading this
        // folder commonly needs admin rights. Per-file errors are caught inside
        // processPrefetchFile, so one bad file does not stop the listing.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(PREFETCH_DIR, "*.pf")) {
            for (Path pfFile : stream) {
                processPrefetchFile(pfFile);
            }
        } catch (AccessDeniedException e) {
            System.out.println("[PrefetchScanner] WARNING: Access denied to Prefetch directory. "
                    + "Admin rights may be required.");
        } catch (IOException e) {
            System.out.println("[PrefetchScanner] WARNING: Could not read Prefetch directory: "
                    + e.getMessage());
        }

        SystemScanner.setScanPhase("Prefetch scan complete");
    }

    /**
     * Processes a single prefetch file. Extracts the program name,
     * checks against keywords, and reports if matched.
     */
    private static void processPrefetchFile(Path pfFile) {
        try {
            // Prefetch files look like: CHEAT.EXE-A3F2B1C0.pf
            // Strip the .pf extension
            String baseName = pfFile.getFileName().toString();
            // The extension check is case-insensitive, so an upper-case ".PF" is stripped too.
            if (baseName.toLowerCase().endsWith(".pf")) {
                baseName = baseName.substring(0, baseName.length() - 3);
            }

            // Find the last dash which separates the program name from the hash
            int lastDash = baseName.lastIndexOf('-');
            // Uses the last dash because program names can contain dashes themselves. For example,
            // "MY-TOOL.EXE-A3F2B1C0" gives "my-tool.exe". A name with no dash, or one that starts
            // with a dash, is skipped.
            if (lastDash <= 0) {
                return; // Malformed prefetch filename
            }

            // The lower-cased name keeps the executable extension, and keywords match as
            // substrings, so "reach" matches any program name containing those letters.
            String programName = baseName.substring(0, lastDash).toLowerCase();

            // Get last modified time as proxy for last execution time
            String lastModified = "unknown";
            // If the attributes cannot be read, the time falls back to the scan time while the
            // text stays "unknown".
            long modifiedMs = System.currentTimeMillis(); // fallback if attributes can't be read
            try {
                BasicFileAttributes attrs = Files.readAttributes(pfFile, BasicFileAttributes.class);
                modifiedMs = attrs.lastModifiedTime().toMillis();
                lastModified = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date(modifiedMs));
            } catch (IOException e) {
                // Non-critical, continue
            }

            // Check against all keywords
            for (String keyword : ALL_KEYWORDS) {
                // Only the first matching keyword is reported, giving at most one detection per
                // prefetch file.
                if (programName.contains(keyword)) {
                    String category = categorizeKeyword(keyword);
                    String reason = "Prefetch entry '" + programName
                            + "' matches " + category + " keyword '" + keyword + "'"
                            + " (last executed: " + lastModified + ")";

                    SystemScanner.addDetectionExternal(
                            programName.toUpperCase(),
                            "Windows Prefetch",
                            "System",
                            pfFile.toAbsolutePath().toString(),
                            "EXECUTION TRACE",
                            reason,
                            lastModified,
                            modifiedMs
                    );
                    return;
                }
            }

        } catch (Exception e) {
            System.out.println("[PrefetchScanner] WARNING: Error processing file "
                    + pfFile.getFileName() + ": " + e.getMessage());
        }
    }

    private static String categorizeKeyword(String keyword) {
        if (CHEAT_KEYWORDS.contains(keyword)) return "cheat client";
        if (AUTH_KEYWORDS.contains(keyword)) return "auth service";
        if (LOADER_KEYWORDS.contains(keyword)) return "cheat loader";
        if (INJECTOR_KEYWORDS.contains(keyword)) return "injector tool";
        if (CLEANER_KEYWORDS.contains(keyword)) return "cleaner/anti-forensic";
        return "suspicious";
    }
}
