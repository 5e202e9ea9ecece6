package com.example.scanner;

import static com.example.scanner.ScanTestSupport.assertFound;
import static com.example.scanner.ScanTestSupport.env;
import static com.example.scanner.ScanTestSupport.find;
import static com.example.scanner.ScanTestSupport.jar;
import static com.example.scanner.ScanTestSupport.scan;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.scanner.SystemScanner.Detection;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The check of mods folders for obfuscated jars and cheat classes. */
class ObfuscationDetectorTest {
    private static final String OFFICIAL = "Official Launcher";
    private static final String GLOBAL = ".minecraft (Global)";

    @AfterEach
    void deleteFiles() throws IOException {
        ScanTestSupport.deleteCreated();
    }

    /** 25 classes, 15 of them with one-letter names: a 60% share, over the 40% limit. */
    private static String[] obfuscatedClasses(String... moreEntries) {
        // Extra entries come first, so a fabric.mod.json passed in sits ahead of the class
        // entries. Every name is followed by an empty text to keep the pairs aligned.
        List<String> entries = new ArrayList<>(Arrays.asList(moreEntries));
        for (int i = 0; i < 25; i++) {
            // Here i = 0..14 gives a/a.class through a/o.class, and i = 15..24 gives
            // a/Named15.class through a/Named24.class. That makes 15 of 25 one-letter names.
            entries.add(i < 15 ? "a/" + (char) ('a' + i) + ".class" : "a/Named" + i + ".class");
            entries.add("");
        }
        return entries.toArray(new String[0]);
    }

    @Test
    void obfuscatedWatermarkedAndCheatJarsAreReportedWhitelistedOnesAreNot() throws Exception {
        Path mods = env("APPDATA").resolve(".minecraft/mods");
        jar(mods.resolve("optimizer.jar"), obfuscatedClasses());
        // Neither class name is one letter, so the report must come from the watermark text stored
        // as an entry's content.
        jar(mods.resolve("render.jar"), "render/Main.class", "Obfuscated by Allatori", "render/Util.class", "");
        // This jar has the same 15-of-25 share as optimizer.jar, yet it is expected to be absent,
        // so its mod id alone must exempt it.
        jar(mods.resolve("sodium-fork.jar"), obfuscatedClasses("fabric.mod.json", "{\"id\": \"sodium\"}"));
        // A known mod id here does not stop the class check: a class under a cheat package still
        // gives ACTIVE CHEAT.
        jar(mods.resolve("iris-addon.jar"), "fabric.mod.json", "{\"id\": \"iris\"}", "net/wurstclient/Hack.class", "");

        List<Detection> detections = scan();

        String reason = assertFound(detections, "optimizer.jar", "OBFUSCATED MOD", OFFICIAL, GLOBAL).reason;
        assertTrue(reason.contains("(25 total classes, 15 single-char)"), reason);
        reason = assertFound(detections, "render.jar", "OBFUSCATED MOD", OFFICIAL, GLOBAL).reason;
        assertTrue(reason.startsWith("Obfuscator watermark detected: 'Allatori'"), reason);
        reason = assertFound(detections, "iris-addon.jar", "ACTIVE CHEAT", OFFICIAL, GLOBAL).reason;
        assertTrue(reason.contains("'net/wurstclient/Hack.class'"), reason);
        assertNull(find(detections, "sodium-fork.jar"));
    }
}
