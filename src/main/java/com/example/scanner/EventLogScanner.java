/*
 * Searches every .evtx file in the event log folder for cheat keywords. The raw bytes are scanned
 * as UTF-16LE text rather than parsed as records. scan lists the files, processLogFile derives the
 * log name and hands the file to reportKeywords. reportKeywords reads the whole file once,
 * findKeywords tests each keyword with containsUtf16Le, and each hit becomes its own detection.
 * reportKeywords is package-visible so ForensicTracesScanner can reuse the same search with its
 * own label, launcher, profile and type.
 */
package com.example.scanner;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * EventLogScanner searches the Windows event logs
 * (C:\Windows\System32\winevt\Logs\*.evtx) for the names of known
 * cheat clients.
 *
 * Windows stores event text as UTF-16LE, so each keyword is searched
 * for in that encoding, ignoring ASCII case. The same search and report
 * (reportKeywords) serve ForensicTracesScanner for jump lists.
 *
 * Reading the event logs may require administrative privileges.
 */
public class EventLogScanner {

    /**
     * This is a fixed path. Where it does not exist, scan logs that and returns before reading
     * anything.
     */
    private static final Path EVENT_LOG_DIR = Paths.get("C:\\Windows\\System32\\winevt\\Logs");

    /**
     * Entry point. Scans every .evtx file in the event log directory.
     */
    public static void scan() {
        SystemScanner.setScanPhase("Scanning Windows Event Logs");

        // When the folder is missing, the early return leaves the phase at "Scanning Windows Event
        // Logs" and the complete phase is never set.
        if (!Files.exists(EVENT_LOG_DIR) || !Files.isDirectory(EVENT_LOG_DIR)) {
            System.out.println("[EventLogScanner] Event log directory not found: " + EVENT_LOG_DIR);
            return;
        }

        // The glob limits the listing to .evtx files, and each one is processed on its own, so one
        // unreadable log does not stop the rest.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(EVENT_LOG_DIR, "*.evtx")) {
            for (Path logFile : stream) {
                processLogFile(logFile);
            }
        } catch (AccessDeniedException e) {
            System.out.println("[EventLogScanner] WARNING: Access denied to event log directory. "
                    + "Admin rights may be required.");
        } catch (IOException e) {
            System.out.println("[EventLogScanner] WARNING: Could not read event log directory: "
                    + e.getMessage());
        }

        SystemScanner.setScanPhase("Event log scan complete");
    }

    /**
     * The profile is the log's name without its ".evtx" extension, for example "Security".
     */
    private static void processLogFile(Path logFile) {
        try {
            // The file is counted before it is read, so logs that later fail to read are still
            // included in the total.
            SystemScanner.incrementScannedFiles();

            String fileName = logFile.getFileName().toString();
            // The name is taken to end in ".evtx", which the glob ensures. For example,
            // "System.evtx" has 11 characters; cutting the 5-character extension leaves "System".
            String logName = fileName.substring(0, fileName.length() - ".evtx".length());
            reportKeywords(logFile, "Event Log", "Windows Event Log", logName, "EVENT LOG TRACE");
        } catch (Exception e) {
            System.out.println("[EventLogScanner] WARNING: Error processing file "
                    + logFile.getFileName() + ": " + e.getMessage());
        }
    }

    /**
     * Reports one detection per keyword found in the file, with the file's path and last-modified
     * time. The label names the kind of file: with "Event Log", "vape" is reported as
     * "Vape (Event Log)".
     */
    static void reportKeywords(Path file, String label, String launcher, String profile, String type)
            throws IOException {
        // The whole file is held in memory for the search, so memory use grows with the size of
        // the largest log.
        byte[] content = Files.readAllBytes(file);
        long modifiedMs = Files.getLastModifiedTime(file).toMillis();
        // The timestamp is formatted once per file and shared by every detection from that file.
        String lastModified = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(modifiedMs));

        for (String keyword : findKeywords(content)) {
            // Only the first character is upper-cased. With the label "Jump List", the keyword
            // "sigma" becomes "Sigma (Jump List)".
            String displayName = keyword.substring(0, 1).toUpperCase() + keyword.substring(1) + " (" + label + ")";
            String reason = label + " '" + file.getFileName() + "' contains cheat keyword '" + keyword + "'";

            SystemScanner.addDetectionExternal(
                    displayName,
                    launcher,
                    profile,
                    file.toAbsolutePath().toString(),
                    type,
                    reason,
                    lastModified,
                    modifiedMs
            );
        }
    }

    /**
     * Returns the cheat keywords, in list order, that occur in the bytes as UTF-16LE text. Upper-
     * and lower-case ASCII letters both match, and a match may start at any byte offset, even or
     * odd.
     */
    private static List<String> findKeywords(byte[] content) {
        List<String> found = new ArrayList<>();
        // Each keyword scans the full byte array, so the work is roughly the number of keywords
        // times the file size. The order of the result follows CHEAT_KEYWORDS.
        for (String keyword : SystemScanner.CHEAT_KEYWORDS) {
            if (containsUtf16Le(content, keyword)) {
                found.add(keyword);
            }
        }
        return found;
    }

    /**
     * The keyword must be lower-case ASCII. Each of its characters is one low byte, compared after
     * lower-casing, followed by a zero high byte.
     */
    private static boolean containsUtf16Le(byte[] content, String keyword) {
        int length = keyword.length();
        // A keyword of n characters needs 2n bytes, and the bound keeps the last high byte (start
        // + 2n - 1) inside the array. For example, "xray" needs 8 bytes, so a 10-byte array is
        // tried at starts 0, 1 and 2.
        for (int start = 0; start + 2 * length <= content.length; start++) {
            int matched = 0;
            // The zero high-byte test comes first, and && stops there on a non-zero byte. Each low
            // byte is widened to 0..255 before lower-casing, so 'X' (0x58) compares equal to 'x'.
            // In "run xray.exe" the 'x' is character 4, at byte offset 8; bytes 8 to 15 then read
            // x,0,r,0,a,0,y,0 and match.
            while (matched < length
                    && content[start + 2 * matched + 1] == 0
                    && Character.toLowerCase((char) (content[start + 2 * matched] & 0xFF)) == keyword.charAt(matched)) {
                matched++;
            }
            // matched reaches length only when no character failed. A partial match falls through,
            // and the search moves on one byte, not one character.
            if (matched == length) {
                return true;
            }
        }
        return false;
    }
}
