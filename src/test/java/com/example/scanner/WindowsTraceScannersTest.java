/*
 * Places files at fixed Windows paths, under environment folders and as running processes, and
 * runs one full scan per test. Each test checks what one trace source adds: type, launcher and
 * profile labels, full path, reason text and last-used time. Where a test checks lastUsedEpoch
 * against a file, MODIFIED is set as that file's modification time. The last test places nothing,
 * then calls each scanner directly and expects no exception and no change to the shared detection
 * list.
 */
package com.example.scanner;

import static com.example.scanner.ScanTestSupport.assertFound;
import static com.example.scanner.ScanTestSupport.count;
import static com.example.scanner.ScanTestSupport.env;
import static com.example.scanner.ScanTestSupport.find;
import static com.example.scanner.ScanTestSupport.folder;
import static com.example.scanner.ScanTestSupport.scan;
import static com.example.scanner.ScanTestSupport.write;
import static java.nio.charset.StandardCharsets.UTF_16LE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.scanner.SystemScanner.Detection;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Prefetch, process, cleaner, event log, USB and jump list scans, each run through a whole scan. */
class WindowsTraceScannersTest {
    /**
     * A fixed time in epoch milliseconds, set on files so that lastUsedEpoch can be compared
     * exactly.
     */
    private static final long MODIFIED = 1_600_000_000_000L;

    @AfterEach
    void deleteFiles() throws IOException {
        ScanTestSupport.deleteCreated();
    }

    @Test
    void prefetchEntriesAreReportedUnderTheirFirstKeyword() throws Exception {
        Path prefetch = folder(Paths.get("C:\\Windows\\Prefetch"));
        // Prefetch names have the form NAME.EXE-HASH.pf, and the detection is expected to be named
        // by the part before the dash. For example, X.EXE-1A2B3C4D.pf gives X.EXE.
        Path vape = write(prefetch.resolve("VAPE.EXE-1A2B3C4D.pf"), new byte[1]);
        Files.setLastModifiedTime(vape, FileTime.fromMillis(MODIFIED));
        // The reason for this name is expected to cite the auth service keyword it starts with.
        write(prefetch.resolve("KEYAUTH_INJECTOR.EXE-00C0FFEE.pf"), new byte[1]);
        // Neither of these is expected to count: one lacks the .EXE-HASH part and the other lacks
        // the .pf extension. That leaves exactly two EXECUTION TRACE detections.
        write(prefetch.resolve("XRAY.pf"), new byte[1]);
        write(prefetch.resolve("AIMBOT.EXE-12345678.txt"), new byte[1]);

        List<Detection> detections = scan();

        Detection detection = assertFound(detections, "VAPE.EXE", "EXECUTION TRACE", "Windows Prefetch", "System");
        assertEquals(vape.toString(), detection.fullPath);
        assertEquals(MODIFIED, detection.lastUsedEpoch);
        assertTrue(detection.reason.contains("cheat client keyword 'vape'"), detection.reason);
        String reason = find(detections, "KEYAUTH_INJECTOR.EXE").reason;
        assertTrue(reason.contains("auth service keyword 'keyauth'"), reason);
        assertEquals(2, count(detections, "EXECUTION TRACE"));
    }

    @Test
    void runningProcessesAreReportedByExecutableName() throws Exception {
        // Copies of /bin/sleep under new names give processes whose executable names hold, or
        // lack, a keyword. The test needs a system that has /bin/sleep.
        byte[] sleep = Files.readAllBytes(Paths.get("/bin/sleep"));
        Path cheat = write(Paths.get("processes", "vape-helper"), sleep);
        Path plain = write(Paths.get("processes", "plain-helper"), sleep);
        cheat.toFile().setExecutable(true);
        plain.toFile().setExecutable(true);
        // The argument 60 keeps each process alive through the scan. The finally block destroys
        // both processes even when an assertion fails.
        Process cheatProcess = new ProcessBuilder(cheat.toString(), "60").start();
        Process plainProcess = new ProcessBuilder(plain.toString(), "60").start();
        try {
            List<Detection> detections = scan();

            Detection detection = assertFound(detections, "vape-helper", "RUNNING PROCESS", "Running Processes", "System");
            // The reported path is expected to be the resolved executable path, not the relative
            // one that was written.
            assertEquals(cheat.toRealPath().toString(), detection.fullPath);
            // lastUsedEpoch is expected to be the process start time, and the reason is expected
            // to name both the PID and the keyword.
            assertEquals(cheatProcess.info().startInstant().get().toEpochMilli(), detection.lastUsedEpoch);
            assertTrue(detection.reason.contains("PID " + cheatProcess.pid()) && detection.reason.contains("'vape'"),
                    detection.reason);
            assertNull(find(detections, "plain-helper"));
        } finally {
            cheatProcess.destroy();
            plainProcess.destroy();
        }
    }

    @Test
    void cleanerFoldersInProgramAndAppDataFoldersAreReported() throws Exception {
        Path ccleaner = folder(env("ProgramFiles").resolve("CCleaner"));
        // The folder's own modification time is expected as lastUsedEpoch.
        Files.setLastModifiedTime(ccleaner, FileTime.fromMillis(MODIFIED));
        // A cleaner folder in LOCALAPPDATA counts even with a suffix after its name. A plain
        // folder and a .txt file whose name holds a cleaner word must not count, so the total is
        // two.
        folder(env("LOCALAPPDATA").resolve("BleachBit Portable"));
        folder(env("ProgramFiles").resolve("Notepad++"));
        write(env("ProgramFiles").resolve("privazer-setup.txt"), new byte[1]);

        List<Detection> detections = scan();

        Detection detection = assertFound(detections, "CCleaner", "ANTI-FORENSIC TOOL", "Installed Programs", "System");
        assertEquals(ccleaner.toString(), detection.fullPath);
        assertEquals(MODIFIED, detection.lastUsedEpoch);
        assertFound(detections, "BleachBit Portable", "ANTI-FORENSIC TOOL", "Installed Programs", "System");
        assertEquals(2, count(detections, "ANTI-FORENSIC TOOL"));
    }

    @Test
    void eventLogsAreSearchedForKeywordsAsUtf16TextInAnyCase() throws Exception {
        Path logs = folder(Paths.get("C:\\Windows\\System32\\winevt\\Logs"));
        // UTF-16LE stores each character as two bytes, low byte first. The keywords appear here in
        // mixed case, so the match must ignore case.
        byte[] text = " Started D:\\vApE\\loader.exe, XRay on".getBytes(UTF_16LE);
        // Dropping the first byte moves the text to odd offsets, as records in a binary log can be.
        Path security = write(logs.resolve("Security.evtx"), Arrays.copyOfRange(text, 1, text.length));
        Files.setLastModifiedTime(security, FileTime.fromMillis(MODIFIED));
        // The same kind of keyword written as UTF-8, and a UTF-16 keyword in a file without the
        // .evtx extension, are both expected to add nothing. Only the two Security hits remain.
        write(logs.resolve("Application.evtx"), "meteor written as UTF-8".getBytes(UTF_8));
        write(logs.resolve("Setup.txt"), "wurst".getBytes(UTF_16LE));

        List<Detection> detections = scan();

        // The profile label is the log's file name without its extension. Each keyword found gives
        // its own detection, named with a capital first letter and " (Event Log)".
        Detection detection = assertFound(detections, "Vape (Event Log)", "EVENT LOG TRACE", "Windows Event Log", "Security");
        assertEquals(security.toString(), detection.fullPath);
        assertEquals(MODIFIED, detection.lastUsedEpoch);
        assertTrue(detection.reason.contains("Security.evtx") && detection.reason.contains("'vape'"), detection.reason);
        assertFound(detections, "Xray (Event Log)", "EVENT LOG TRACE", "Windows Event Log", "Security");
        assertEquals(2, count(detections, "EVENT LOG TRACE"));
    }

    @Test
    void jumpListsInBothFoldersAreSearchedLikeEventLogs() throws Exception {
        Path recent = env("APPDATA").resolve(Paths.get("Microsoft", "Windows", "Recent"));
        Path automatic = write(recent.resolve("AutomaticDestinations").resolve("1b4dd67f.automaticDestinations-ms"),
                "D:\\LiquidBounce\\Launcher.exe".getBytes(UTF_16LE));
        Files.setLastModifiedTime(automatic, FileTime.fromMillis(MODIFIED));
        // Both the AutomaticDestinations and the CustomDestinations folders under Recent are read.
        // The third file holds no keyword, so two detections remain.
        write(recent.resolve("CustomDestinations").resolve("5d696d52.customDestinations-ms"),
                "Meteor Client".getBytes(UTF_16LE));
        write(recent.resolve("CustomDestinations").resolve("9b9cdc69.customDestinations-ms"),
                "notepad.exe".getBytes(UTF_16LE));

        List<Detection> detections = scan();

        Detection detection = assertFound(detections, "Liquidbounce (Jump List)", "EXECUTION TRACE", "Windows Jump Lists", "System");
        assertEquals(automatic.toString(), detection.fullPath);
        assertEquals(MODIFIED, detection.lastUsedEpoch);
        assertFound(detections, "Meteor (Jump List)", "EXECUTION TRACE", "Windows Jump Lists", "System");
        assertEquals(2, count(detections, "EXECUTION TRACE"));
    }

    @Test
    void usbStorageDevicesAreReportedOncePerDeviceWithTheirInstallTime() throws Exception {
        // The device id has the form USBSTOR\Disk&Ven_vendor&Prod_product&Rev_rev\serial. The name
        // is expected to be vendor and product with underscores turned into spaces, so Prod_A_B
        // gives A B.
        String sanDisk = "USBSTOR\\Disk&Ven_SanDisk&Prod_Cruzer_Blade&Rev_1.00\\4C530001&0";
        // Each install time comes from the Section start line after its header. The first device
        // is installed twice and only its first time is expected. The PCI device is not USB
        // storage, so it is left out.
        Path log = write(Paths.get("C:\\Windows\\INF\\setupapi.dev.log"), String.join("\n",
                ">>>  [Device Install (Hardware initiated) - " + sanDisk + "]",
                ">>>  Section start 2024/01/15 10:23:45.123",
                "<<<  Section end 2024/01/15 10:23:47.456",
                ">>>  [Device Install (Hardware initiated) - PCI\\VEN_8086&DEV_A2AF&REV_00\\3&11583659&0&A0]",
                ">>>  Section start 2024/01/16 08:00:00.000",
                ">>>  [Device Install (Hardware initiated) - USBSTOR\\Disk&Ven_Kingston&Prod_DataTraveler_3.0&Rev_PMAP\\60A4&0]",
                ">>>  Section start 2024/02/01 09:00:00.000",
                ">>>  [Device Install (Hardware initiated) - " + sanDisk + "]",
                ">>>  Section start 2024/03/01 12:00:00.000").getBytes(UTF_8));

        List<Detection> detections = scan();

        Detection detection = assertFound(detections, "SanDisk Cruzer Blade", "USB DEVICE TRACE", "USB Storage", "System");
        assertEquals(log.toString(), detection.fullPath);
        assertTrue(detection.reason.contains(sanDisk), detection.reason);
        // lastUsedTime drops the milliseconds, while lastUsedEpoch keeps them and reads the time
        // in the system's default zone.
        assertEquals("2024-01-15 10:23:45", detection.lastUsedTime);
        assertEquals(LocalDateTime.of(2024, 1, 15, 10, 23, 45, 123_000_000).atZone(ZoneId.systemDefault())
                .toInstant().toEpochMilli(), detection.lastUsedEpoch);
        assertFound(detections, "Kingston DataTraveler 3.0", "USB DEVICE TRACE", "USB Storage", "System");
        assertEquals(2, count(detections, "USB DEVICE TRACE"));
    }

    @Test
    void missingFixedFoldersAndFilesReportNothing() throws Exception {
        // The first scan fixes the list size. Calling the scanners directly afterwards must
        // neither throw nor change getDetections.
        int detectionsBefore = scan().size();

        assertDoesNotThrow(() -> {
            PrefetchScanner.scan();
            CleanerDetector.scan();
            EventLogScanner.scan();
            USBTraceScanner.scan();
            ForensicTracesScanner.scan();
        });

        assertEquals(detectionsBefore, SystemScanner.getDetections().size());
    }
}
