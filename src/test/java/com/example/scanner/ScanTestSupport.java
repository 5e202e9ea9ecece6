/*
 * Gives the scanner tests one set of helpers. env, folder, write and jar put content where the
 * scanner looks, and record in the static created list the topmost path each call newly made. scan
 * drives SystemScanner's static start, busy and finished calls, polling through await, and find,
 * count and assertFound read the returned detections. created is static and only emptied by
 * deleteCreated, so every test class calls it after each test.
 */
package com.example.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.scanner.SystemScanner.Detection;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Runs whole scans over files the tests make in the shared sandbox, and deletes exactly what was
 * made. Paths are resolved against the working directory, where the fixed C:\ paths also land.
 */
public final class ScanTestSupport {
    /** The topmost file or folder each write created, deleted again by deleteCreated. */
    private static final List<Path> created = new ArrayList<>();

    /**
     * Paths.get fails on an unset variable, so these tests need APPDATA, LOCALAPPDATA and
     * ProgramFiles set.
     */
    public static Path env(String name) {
        return Paths.get(System.getenv(name));
    }

    /**
     * Climbs to the highest ancestor that does not exist yet. For a/b/c where only a exists, b is
     * recorded, and deleting b later removes c too. A folder that already existed is never
     * recorded, so it survives cleanup.
     */
    public static Path folder(Path folder) throws IOException {
        Path top = folder.toAbsolutePath();
        while (!Files.exists(top.getParent())) {
            top = top.getParent();
        }
        if (!Files.exists(top)) {
            created.add(top);
        }
        return Files.createDirectories(folder.toAbsolutePath());
    }

    /**
     * A new parent chain is recorded through folder, and the file is recorded again. When the
     * folder is deleted first, the later entry is skipped as already gone. A file that already
     * existed is overwritten but not recorded, so it stays after cleanup with the new content.
     */
    public static Path write(Path file, byte[] content) throws IOException {
        Path absolute = file.toAbsolutePath();
        folder(absolute.getParent());
        if (!Files.exists(absolute)) {
            created.add(absolute);
        }
        return Files.write(absolute, content);
    }

    /** Writes a jar whose entries are given as name, text, name, text... */
    public static Path jar(Path file, String... namesAndTexts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // An odd number of arguments throws ArrayIndexOutOfBoundsException at the last name.
            // The jar is built in memory and handed to write, so recording and cleanup work as for
            // any other file.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return write(file, bytes.toByteArray());
    }

    public static void deleteCreated() throws IOException {
        for (Path root : created) {
            if (Files.exists(root)) {
                try (Stream<Path> tree = Files.walk(root)) {
                    // In reverse order a child path such as a/b comes before a. Files.delete
                    // therefore only ever meets empty folders.
                    for (Path path : tree.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                        Files.delete(path);
                    }
                }
            }
        }
        // Clearing the list lets the next test start with nothing recorded.
        created.clear();
    }

    /** Waits for any scan still running, then runs a whole scan and returns its detections. */
    public static List<Detection> scan() throws InterruptedException {
        // startScan is only called once no scan is busy. getDetections is read only after
        // isFinished holds.
        await(() -> !SystemScanner.isScanning());
        SystemScanner.startScan();
        await(SystemScanner::isFinished);
        return SystemScanner.getDetections();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms up to 600 times, about 60 s, then checks once more. A condition that
        // never holds fails the test with the message instead of hanging.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), "scan still running after 60 s");
    }

    static Detection find(List<Detection> detections, String name) {
        // Returns the first detection with that name, or null, which the tests use to show a file
        // was not reported.
        return detections.stream().filter(d -> d.name.equals(name)).findFirst().orElse(null);
    }

    static long count(List<Detection> detections, String type) {
        return detections.stream().filter(d -> d.type.equals(type)).count();
    }

    /** Asserts that a detection with this name exists with these labels, and returns it. */
    static Detection assertFound(List<Detection> detections, String name, String type, String launcher,
                                 String profile) {
        // The three labels are joined into one string, so a mismatch shows all of them in a single
        // failure message.
        Detection detection = find(detections, name);
        assertNotNull(detection, name + " was not reported");
        assertEquals(type + " | " + launcher + " | " + profile,
                detection.type + " | " + detection.launcher + " | " + detection.profile);
        return detection;
    }
}
