/*
 * Searches the recent-items jump lists under APPDATA for cheat keywords. scan builds the
 * AutomaticDestinations and CustomDestinations folders and lists each with scanJumpListFolder.
 * processJumpList passes every regular file to EventLogScanner.reportKeywords, which does the
 * UTF-16LE search and adds the detections. A missing or unreadable folder is logged on its own,
 * and the other folder is still scanned.
 */
package com.example.scanner;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * ForensicTracesScanner searches the Windows jump lists
 * (%APPDATA%\Microsoft\Windows\Recent\AutomaticDestinations and
 * CustomDestinations) for the names of known cheat clients.
 *
 * Jump lists record the files and programs a user opened recently, with
 * their paths stored as UTF-16LE text, so they are searched with the same
 * code as the event logs (EventLogScanner.reportKeywords).
 */
public class ForensicTracesScanner {

    /**
     * Entry point. Scans both jump list folders. Without APPDATA there is nothing to scan.
     */
    public static void scan() {
        SystemScanner.setScanPhase("Scanning Windows jump lists");

        String appData = System.getenv("APPDATA");
        // When the variable is unset, the early return also skips the closing phase, so the phase
        // stays at "Scanning Windows jump lists".
        if (appData == null) {
            System.out.println("[ForensicTracesScanner] APPDATA is not set, skipping jump lists");
            return;
        }

        // The two folders are scanned independently, AutomaticDestinations first. A failure in one
        // does not prevent the other.
        scanJumpListFolder(Paths.get(appData, "Microsoft", "Windows", "Recent", "AutomaticDestinations"));
        scanJumpListFolder(Paths.get(appData, "Microsoft", "Windows", "Recent", "CustomDestinations"));

        SystemScanner.setScanPhase("Forensic trace scan complete");
    }

    private static void scanJumpListFolder(Path folder) {
        if (!Files.exists(folder) || !Files.isDirectory(folder)) {
            System.out.println("[ForensicTracesScanner] Jump list folder not found: " + folder);
            return;
        }

        // Only the folder's direct entries are listed.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder)) {
            for (Path jumpList : stream) {
                processJumpList(jumpList);
            }
        } catch (IOException e) {
            System.out.println("[ForensicTracesScanner] WARNING: Could not read folder " + folder
                    + ": " + e.getMessage());
        }
    }

    /**
     * Reports one detection per keyword found in the file. Subfolders are not entered.
     */
    private static void processJumpList(Path jumpList) {
        try {
            // Subfolders and other non-regular entries return before the counter is raised, so
            // only files that are read are counted.
            if (!Files.isRegularFile(jumpList)) {
                return;
            }
            SystemScanner.incrementScannedFiles();

            // The profile is always "System", and every hit is typed "EXECUTION TRACE". A file
            // holding "D:\Sigma\client.exe" in UTF-16LE is reported as "Sigma (Jump List)".
            EventLogScanner.reportKeywords(jumpList, "Jump List", "Windows Jump Lists", "System", "EXECUTION TRACE");
        } catch (Exception e) {
            // The IOException that reportKeywords declares ends up here. The file is logged and
            // skipped, and the folder listing continues.
            System.out.println("[ForensicTracesScanner] WARNING: Error processing file "
                    + jumpList.getFileName() + ": " + e.getMessage());
        }
    }
}
