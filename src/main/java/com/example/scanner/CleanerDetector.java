/*
 * Reports installed cleaner tools by matching the names of the folders directly inside each
 * install root against PrefetchScanner.CLEANER_KEYWORDS. scan resolves each root from its
 * environment variable, scanInstallRoot lists that root's immediate entries, and checkFolder
 * counts each directory and adds at most one detection per folder through
 * SystemScanner.addDetectionExternal. A root that is unset, missing or unreadable is skipped on
 * its own, and the remaining roots are still scanned.
 */
package com.example.scanner;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * CleanerDetector looks for installed cleaner and anti-forensic tools
 * (CCleaner, BleachBit, PrivaZer) by the names of the folders directly
 * inside the program and application data folders.
 *
 * The folders come from environment variables; a variable that is not
 * set is left out.
 */
public class CleanerDetector {

    /**
     * Roots are scanned in this order. If two variables name the same folder, that folder is
     * listed and checked once per variable.
     */
    private static final List<String> INSTALL_ROOT_VARIABLES = Arrays.asList(
            "ProgramFiles", "ProgramFiles(x86)", "LOCALAPPDATA", "APPDATA"
    );

    /**
     * Entry point. Checks the folders directly inside each install root.
     */
    public static void scan() {
        // The phase is set before any folder is read and changed again only after every root has
        // been handled.
        SystemScanner.setScanPhase("Detecting cleaner tools");

        for (String variable : INSTALL_ROOT_VARIABLES) {
            String root = System.getenv(variable);
            if (root != null) {
                scanInstallRoot(Paths.get(root));
            }
        }

        SystemScanner.setScanPhase("Cleaner scan complete");
    }

    private static void scanInstallRoot(Path root) {
        if (!Files.exists(root) || !Files.isDirectory(root)) {
            System.out.println("[CleanerDetector] Install folder not found: " + root);
            return;
        }

        // Only the root's direct children are visited; nothing below them is entered. An
        // IOException here ends only this root, and scan goes on to the next variable.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(root)) {
            for (Path folder : stream) {
                checkFolder(folder);
            }
        } catch (IOException e) {
            System.out.println("[CleanerDetector] WARNING: Could not read folder " + root
                    + ": " + e.getMessage());
        }
    }

    /**
     * Only folders count. A folder is reported once, under the first cleaner keyword its
     * lower-cased name contains.
     */
    private static void checkFolder(Path folder) {
        try {
            // Plain files return before the counter is raised, so the scanned count covers folders
            // only.
            if (!Files.isDirectory(folder)) {
                return;
            }
            SystemScanner.incrementScannedFiles();

            String folderName = folder.getFileName().toString();
            // The keywords are compared with the lower-cased name, so a keyword can match only if
            // it is lower-case itself.
            String folderNameLower = folderName.toLowerCase();

            for (String keyword : PrefetchScanner.CLEANER_KEYWORDS) {
                if (folderNameLower.contains(keyword)) {
                    // The timestamp is read only after a match, so folders that match nothing cost
                    // no extra file-system call. The time is formatted in the JVM's default time
                    // zone.
                    long modifiedMs = Files.getLastModifiedTime(folder).toMillis();
                    String lastModified = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new Date(modifiedMs));
                    String reason = "Installed folder '" + folderName
                            + "' matches cleaner keyword '" + keyword + "'";

                    SystemScanner.addDetectionExternal(
                            folderName,
                            "Installed Programs",
                            "System",
                            folder.toAbsolutePath().toString(),
                            "ANTI-FORENSIC TOOL",
                            reason,
                            lastModified,
                            modifiedMs
                    );
                    // Returning here means a folder whose name contains two keywords still yields
                    // a single detection, under the earlier keyword in the list.
                    return;
                }
            }
        } catch (Exception e) {
            // This catch covers the IOException from getLastModifiedTime and any runtime error.
            // The folder is logged and skipped, and the loop in scanInstallRoot carries on with
            // the next entry.
            System.out.println("[CleanerDetector] WARNING: Error checking folder "
                    + folder.getFileName() + ": " + e.getMessage());
        }
    }
}
