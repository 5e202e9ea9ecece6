/*
 * Builds a fake user tree under APPDATA and the home Downloads folder, then runs one full scan
 * through ScanTestSupport. It checks which files come back as detections, and under which type,
 * launcher and profile labels. Each test writes all its files first, scans once and then only
 * reads the returned list. The AfterEach hook removes everything written, so later scans in other
 * tests find none of it.
 */
package com.example.scanner;

import static com.example.scanner.ScanTestSupport.assertFound;
import static com.example.scanner.ScanTestSupport.env;
import static com.example.scanner.ScanTestSupport.find;
import static com.example.scanner.ScanTestSupport.jar;
import static com.example.scanner.ScanTestSupport.scan;
import static com.example.scanner.ScanTestSupport.write;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.scanner.SystemScanner.Detection;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The walk of user and launcher folders that starts every scan. */
class FileSystemScanTest {
    /**
     * These are the launcher and profile labels that the scan is expected to give to anything
     * under APPDATA/.minecraft.
     */
    private static final String OFFICIAL = "Official Launcher";
    private static final String GLOBAL = ".minecraft (Global)";

    @AfterEach
    void deleteFiles() throws IOException {
        ScanTestSupport.deleteCreated();
    }

    @Test
    void keywordsInNamesJarsAndLogsAreReportedAndSkippedTypesAreNot() throws Exception {
        Path minecraft = env("APPDATA").resolve(".minecraft");
        jar(minecraft.resolve("mods/Wurst-Client.jar"));
        // A single class entry under that package is enough to trigger the report. The reason
        // names the package with dots, where the entry path uses slashes.
        jar(minecraft.resolve("mods/helper.jar"), "dev/krypton/Main.class", "");
        // Neither the file name nor the entry names hold a keyword, so this detection can only
        // come from the description field inside fabric.mod.json.
        jar(minecraft.resolve("mods/tweaks.jar"), "fabric.mod.json", "{\"id\":\"tweaks\",\"description\":\"Meteor addon\"}");
        write(minecraft.resolve("logs/latest.log"), "[12:00] Killaura enabled".getBytes(UTF_8));
        // This keyword sits only inside the gzip stream, so the .log.gz file must be read after
        // decompression to yield its TRACE LOG entry.
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
            gzip.write("[11:00] aimbot on".getBytes(UTF_8));
        }
        write(minecraft.resolve("logs/2024-01-01-1.log.gz"), gzipped.toByteArray());
        // A .txt file in logs is searched like a log, and its keyword is expected to give a TRACE
        // LOG entry.
        write(minecraft.resolve("logs/notes.txt"), "xray ores".getBytes(UTF_8));
        // These characters are given as escapes, and the reason checked below must quote them
        // unchanged.
        String smoothRotations = "\uff53\uff4d\uff4f\uff4f\uff54\uff48 \uff52\uff4f\uff54\uff41\uff54\uff49\uff4f\uff4e\uff53";
        write(minecraft.resolve("logs/modules.txt"), ("enabled " + smoothRotations).getBytes(UTF_8));
        Path downloads = Paths.get(System.getProperty("user.home"), "Downloads");
        // Of the three Downloads files, only the first .exe is expected to be reported. The other
        // .exe and the .png must not be, although their names hold words that do count inside
        // logs.
        write(downloads.resolve("vape.exe"), new byte[1]);
        write(downloads.resolve("aimbot.exe"), new byte[1]);
        write(downloads.resolve("xray.png"), new byte[1]);

        List<Detection> detections = scan();

        // The file name alone gives this detection, since the jar has no entries. The reason
        // quotes the keyword in lower case, though the file name is in mixed case.
        assertEquals("Filename contains keyword 'wurst'",
                assertFound(detections, "Wurst-Client.jar", "ACTIVE CHEAT", OFFICIAL, GLOBAL).reason);
        assertEquals("Contains signature entry: dev.krypton",
                assertFound(detections, "helper.jar", "ACTIVE CHEAT", OFFICIAL, GLOBAL).reason);
        assertEquals("Metadata keyword match: meteor",
                assertFound(detections, "tweaks.jar", "ACTIVE CHEAT", OFFICIAL, GLOBAL).reason);
        // Log detections are named after the keyword with a capital first letter plus " (Log)".
        // There is one each from the plain log, the gzip log and the .txt file.
        assertFound(detections, "Killaura (Log)", "TRACE LOG", OFFICIAL, GLOBAL);
        assertFound(detections, "Aimbot (Log)", "TRACE LOG", OFFICIAL, GLOBAL);
        assertFound(detections, "Xray (Log)", "TRACE LOG", OFFICIAL, GLOBAL);
        assertTrue(detections.stream().anyMatch(d -> d.reason.equals("Log content contains keyword '" + smoothRotations + "'")));
        assertFound(detections, "vape.exe", "ACTIVE CHEAT", "Downloads Folder", "Browser Download");
        assertNull(find(detections, "aimbot.exe"));
        assertNull(find(detections, "xray.png"));
    }

    @Test
    void labelsComeFromThePathAndLauncherProfilesWithOneDetectionEach() throws Exception {
        Path appData = env("APPDATA");
        // The profiles map ids to names. The first profile's gameDir ends in pvp-1, so the
        // instance folder of that name is expected to take its name. The folder under
        // profiles/survival matches the second profile by its id alone.
        write(appData.resolve(".minecraft/launcher_profiles.json"), ("{\"profiles\":{"
                + "\"a1\":{\"name\":\"PvP Practice\",\"gameDir\":\"/games/pvp-1\"},"
                + "\"survival\":{\"name\":\"Main Survival\"}}}").getBytes(UTF_8));
        write(appData.resolve("PrismLauncher/instances/pvp-1/mods/xray-addon.jar"), new byte[1]);
        write(appData.resolve("ModrinthApp/profiles/survival/mods/xray-addon.jar"), new byte[1]);
        write(appData.resolve(".minecraft/mods/xray-addon.jar"), new byte[1]);
        // The same jar name also sits in .minecraft/logs. The expected list still holds one
        // .minecraft entry, so that copy must not add a second detection.
        write(appData.resolve(".minecraft/logs/xray-addon.jar"), new byte[1]);

        // Sorting makes the check independent of scan order; the expected list is written already
        // sorted.
        List<String> labels = scan().stream().filter(d -> d.name.equals("xray-addon.jar"))
                .map(d -> d.launcher + " | " + d.profile).sorted().collect(Collectors.toList());

        assertEquals(List.of("Modrinth | Main Survival", OFFICIAL + " | " + GLOBAL, "Prism Launcher | PvP Practice"),
                labels);
    }
}
