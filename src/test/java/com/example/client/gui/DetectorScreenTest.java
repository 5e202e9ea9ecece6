/*
 * Tests the detector report screen end to end. Each test writes the files, folders or processes
 * that one or more scanners look for, using ScanTestSupport. open() then shows a new class_442 on
 * a fresh class_310, which must put a DetectorScreen in client.field_1755, and waits for the scan
 * to finish. The screen is driven with click, type and key events at fixed GUI coordinates, and
 * frame() renders once and returns the text drawn. Created files are removed after each test.
 */
package com.example.client.gui;

import static com.example.scanner.ScanTestSupport.await;
import static com.example.scanner.ScanTestSupport.env;
import static com.example.scanner.ScanTestSupport.folder;
import static com.example.scanner.ScanTestSupport.write;
import static java.nio.charset.StandardCharsets.UTF_16LE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.scanner.ScanTestSupport;
import com.example.scanner.SystemScanner;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The report as the start shows it: the title screen of the stand-in client opens it on a scan of files the test
 * makes. Positions are those of the 854 by 480 GUI: tabs at x 120 from y 113 every 21 px, the search box at y 88,
 * EXPORT at 600, 56, RE-SCAN at 660, 56, Exit Game at 160, 402, the list at x 263 to 779 and y 80 to 432.
 */
class DetectorScreenTest {
    /**
     * Set anew by open() in every test. frame() and the export check read from it.
     */
    private class_310 client;

    @AfterEach
    void deleteFiles() throws IOException {
        ScanTestSupport.deleteCreated();
    }

    @Test
    void eachScannerFillsItsTabTheBadgeAndTheExport() throws Exception {
        // The bytes of /bin/sleep are copied under a keyword-bearing name, so the running
        // process's executable file name is "aimbot-daemon". Its "60" argument keeps it running
        // through the scan.
        Path program = write(Paths.get("processes", "aimbot-daemon"), Files.readAllBytes(Paths.get("/bin/sleep")));
        program.toFile().setExecutable(true);
        // An empty folder is enough, since CleanerDetector looks only at the folder's name.
        folder(env("ProgramFiles").resolve("PrivaZer"));
        // The text is written as UTF-16LE because containsUtf16Le searches that encoding.
        write(folder(Paths.get("C:\\Windows\\System32\\winevt\\Logs")).resolve("System.evtx"), "run xray.exe".getBytes(UTF_16LE));
        write(env("APPDATA").resolve("Microsoft/Windows/Recent/AutomaticDestinations/5f7b5f1e01b83767.automaticDestinations-ms"),
                "D:\\Sigma\\client.exe".getBytes(UTF_16LE));
        // The header and the section start follow each other, so USBTraceScanner reports "SanDisk
        // Cruzer" with that install time.
        write(Paths.get("C:\\Windows\\INF\\setupapi.dev.log"), (">>>  [Device Install (Hardware initiated) - "
                + "USBSTOR\\Disk&Ven_SanDisk&Prod_Cruzer&Rev_1.00\\4C53&0]\n>>>  Section start 2024/01/15 10:23:45.123\n")
                .getBytes(UTF_8));
        Process process = new ProcessBuilder(program.toString(), "60").start();
        try {
            class_437 screen = open();
            List<String> shown = frame();

            assertTrue(shown.contains("4 FLAGGED"), shown.toString());
            String[][] tabs = {{"Processes", "1", "aimbot-daemon"}, {"Traces", "2", "Xray (Event Log)", "Sigma (Jump List)"},
                    {"Cleaners", "1", "PrivaZer"}, {"USB Storage", "1", "SanDisk Cruzer"}, {"Mods & Files", "0"}};
            for (int tab = 1; tab <= tabs.length; tab++) {
                String[] expected = tabs[tab - 1];
                // The tab's count is taken as the text drawn right after its label.
                assertEquals(expected[1], shown.get(shown.indexOf(expected[0]) + 1), expected[0]);
                // The first tab clicked is at y 113 + 21 = 134 and the fifth at 218, all at x 120.
                click(screen, 120, 113 + tab * 21);
                List<String> rows = frame();
                for (int i = 2; i < expected.length; i++) {
                    assertTrue(rows.contains(expected[i]), expected[i] + " in " + rows);
                }
            }

            click(screen, 600, 56);
            String export = client.field_1774.method_1460();
            // Each entry joins the end of a report section heading to the start of its first line,
            // so it checks both the section and the entry under it.
            for (String entry : new String[] {"ACTIVE THREATS & RUNNING PROCESSES ===\naimbot-daemon (Path: ",
                    "(PREFETCH) ===\nSigma (Jump List) (Path: ", "EVENT LOG TRACES ===\nXray (Event Log) (Path: ",
                    "(CLEANERS) ===\nPrivaZer (Path: ", "USB STORAGE DEVICES ===\nSanDisk Cruzer (Path: "}) {
                assertTrue(export.contains(entry), entry + " in " + export);
            }
            // Thirty-nine ticks after the click the button still reads COPIED, and the fortieth
            // brings EXPORT back.
            for (int tick = 0; tick < 39; tick++) {
                client.tick();
            }
            assertTrue(frame().contains("COPIED"));
            client.tick();
            assertTrue(frame().contains("EXPORT"));
        } finally {
            // The sleeping process is destroyed even when an assertion fails, so it cannot outlive
            // the test.
            process.destroy();
        }
    }

    @Test
    void searchFiltersCountsAndRowsUntilUndoneAndKeepsEscapeForItself() throws Exception {
        // Both files sit under APPDATA's .minecraft, where the Mods & Files tab finds a log line
        // and a mod file name.
        Path minecraft = env("APPDATA").resolve(".minecraft");
        write(minecraft.resolve("logs/latest.log"), "[12:00] Freecam enabled".getBytes(UTF_8));
        write(minecraft.resolve("mods/killaura.json"), "{}".getBytes(UTF_8));
        class_437 screen = open();
        click(screen, 120, 113 + 5 * 21);
        assertTrue(frame().containsAll(List.of("2 FLAGGED", "Freecam (Log)", "killaura.json")));

        // Clicking at the search box focuses it so the typed characters reach the filter.
        click(screen, 120, 88);
        type(screen, "freecam");
        List<String> shown = frame();
        assertTrue(shown.contains("1 FLAGGED") && shown.contains("Freecam (Log)") && !shown.contains("killaura.json"),
                shown.toString());
        // One class_11908(259) event per typed character removes the filter again, and the count
        // returns to 2.
        for (int i = 0; i < "freecam".length(); i++) {
            screen.method_25404(new class_11908(259));
        }
        assertTrue(frame().contains("2 FLAGGED"));
        type(screen, "nothing-matches");
        // With a filter that matches nothing, SECURE is shown instead of a count.
        assertTrue(frame().contains("SECURE"));
        // The click at x 238 on the search row restores the unfiltered count.
        click(screen, 238, 88);
        assertTrue(frame().contains("2 FLAGGED"));

        click(screen, 120, 88);
        type(screen, "freecam");
        // After class_11908(257), the typed "x" no longer changes the filter, so the count stays
        // at 1.
        screen.method_25404(new class_11908(257));
        type(screen, "x");
        assertTrue(frame().contains("1 FLAGGED"));
        click(screen, 120, 88);
        // With the box focused, the first class_11908(256) keeps the report open, and only the
        // second leaves it for a class_442.
        screen.method_25404(new class_11908(256));
        assertEquals(screen, client.field_1755);
        screen.method_25404(new class_11908(256));
        assertInstanceOf(class_442.class, client.field_1755);
    }

    @Test
    void escapeWaitsUntilARescanFindsNoCheatAndExitStopsTheClient() throws Exception {
        // A keyword-named file in Downloads keeps a detection present, so class_11908(256) does
        // not leave the report.
        Path cheat = write(Paths.get(System.getProperty("user.home"), "Downloads", "vape.exe"), new byte[1]);
        class_437 screen = open();
        frame();

        screen.method_25404(new class_11908(256));
        assertEquals(screen, client.field_1755);

        Files.delete(cheat);
        // RE-SCAN runs with vape.exe deleted, so the new scan finds nothing. The test waits for it
        // to finish before clicking Exit Game.
        click(screen, 660, 56);
        await(SystemScanner::isFinished);
        frame();
        click(screen, 160, 402);
        assertFalse(client.isRunning());
        screen.method_25404(new class_11908(256));
        assertInstanceOf(class_442.class, client.field_1755);
    }

    @Test
    void wheelAndScrollbarMoveTheList() throws Exception {
        write(env("APPDATA").resolve(".minecraft/logs/latest.log"), "xray".getBytes(UTF_8));
        class_437 screen = open();
        click(screen, 120, 113 + 5 * 21);
        assertTrue(frame().contains("SUSPICIOUS OBFUSCATED MODS"));

        // The wheel event is at a point inside the list. The heading is checked only after 60
        // frames, so the list may move over several frames rather than at once.
        screen.method_25401(500, 200, 0, -3);
        for (int i = 0; i < 60; i++) {
            frame();
        }
        assertFalse(frame().contains("SUSPICIOUS OBFUSCATED MODS"));

        // x 776 is just inside the list's right edge at 779. Pressing there and dragging up by 200
        // brings the list back to its top.
        screen.method_25402(new class_11909(776, 200, 0), true);
        screen.method_25403(new class_11909(776, 0, 0), 0, -200);
        screen.method_25406(new class_11909(776, 0, 0));
        assertTrue(frame().contains("SUSPICIOUS OBFUSCATED MODS"));
    }

    /** Shows the title screen, which opens the report and starts a scan, and waits for the scan to finish. */
    private class_437 open() throws InterruptedException {
        // Waiting first means the scan started by showing the title screen is not mixed with one
        // still running from an earlier test.
        await(() -> !SystemScanner.isScanning());
        client = new class_310(new File("."), 854, 480, 2);
        client.method_1507(new class_442());
        class_437 screen = client.field_1755;
        assertInstanceOf(DetectorScreen.class, screen);
        // isFinished, rather than merely not scanning, ensures the scan begun by this open has
        // completed.
        await(SystemScanner::isFinished);
        return screen;
    }

    private List<String> frame() {
        client.render(0, 0, 1.0f);
        return client.lastFrameText();
    }

    private static void click(class_437 screen, double x, double y) {
        // A click is a press followed by a release at the same point, and both are needed for the
        // screen to react.
        screen.method_25402(new class_11909(x, y, 0), true);
        screen.method_25406(new class_11909(x, y, 0));
    }

    private static void type(class_437 screen, String text) {
        // Each character is sent as its own class_11905 event, in order.
        text.chars().forEach(c -> screen.method_25400(new class_11905(c)));
    }
}
