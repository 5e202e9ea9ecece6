/*
 * Reads setupapi.dev.log line by line and reports each USB storage device found in it. A "Device
 * Install" header that names USBSTOR sets pendingDevice. The next "Section start" line then
 * supplies the install time, which reportDevice parses, and reportDevice turns the vendor and
 * product fields into a display name. reportedDevices keeps any device from being reported twice.
 * A device whose time fails to parse is left unmarked, so a later install of the same device can
 * still report it.
 */
package com.example.scanner;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * USBTraceScanner reads the Windows device installation log
 * (C:\Windows\INF\setupapi.dev.log) for USB storage devices that were
 * ever connected to this machine.
 *
 * Each install is logged as a header naming the device, followed by the
 * time its section started:
 *
 *   >>>  [Device Install (Hardware initiated) - USBSTOR\Disk&Ven_X&Prod_Y&Rev_Z\SERIAL&0]
 *   >>>  Section start 2024/01/15 10:23:45.123
 */
public class USBTraceScanner {

    /**
     * This is a fixed path. Where it does not exist, scan logs that and returns before reading
     * anything.
     */
    private static final Path SETUPAPI_LOG = Paths.get("C:\\Windows\\INF\\setupapi.dev.log");

    /**
     * These prefixes must match the log text exactly, including the two spaces after ">>>".
     */
    private static final String DEVICE_INSTALL_HEADER = ">>>  [Device Install";
    private static final String USB_STORAGE_PREFIX = "USBSTOR\\";
    private static final String SECTION_START = ">>>  Section start ";

    /**
     * Entry point. Reports each USB storage device once, at the first install whose time can be
     * read.
     */
    public static void scan() {
        SystemScanner.setScanPhase("Scanning USB device history");

        // Only the file's existence is checked here. A path that exists but cannot be read is
        // handled by the IOException catch below.
        if (!Files.exists(SETUPAPI_LOG)) {
            System.out.println("[USBTraceScanner] Device install log not found: " + SETUPAPI_LOG);
            return;
        }

        Set<String> reportedDevices = new HashSet<>();
        // The device whose header was read last and whose section start is still to come.
        String pendingDevice = null;

        // ISO-8859-1 maps every byte to a char, so no line can fail to decode.
        try (BufferedReader reader = Files.newBufferedReader(SETUPAPI_LOG, StandardCharsets.ISO_8859_1)) {
            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    // Header lines for other device classes match neither branch. They are not
                    // counted and do not clear pendingDevice.
                    if (line.startsWith(DEVICE_INSTALL_HEADER) && line.contains(USB_STORAGE_PREFIX)) {
                        SystemScanner.incrementScannedFiles();
                        // The device id runs from "USBSTOR\" to the closing bracket.
                        String deviceId = line.substring(line.indexOf(USB_STORAGE_PREFIX), line.lastIndexOf(']'));
                        // Setting pendingDevice to null for a device already reported makes its
                        // later section start fall through both branches, so it is ignored.
                        pendingDevice = reportedDevices.contains(deviceId) ? null : deviceId;
                    } else if (pendingDevice != null && line.startsWith(SECTION_START)) {
                        String deviceId = pendingDevice;
                        // pendingDevice is cleared before reportDevice runs, so a parse failure
                        // cannot leave the device waiting for an unrelated section start. The
                        // device is added to reportedDevices only after reportDevice returns
                        // normally.
                        pendingDevice = null;
                        reportDevice(deviceId, line.substring(SECTION_START.length()).trim());
                        reportedDevices.add(deviceId);
                    }
                } catch (Exception e) {
                    // A failure on one line is logged with that line, and reading continues with
                    // the next line.
                    System.out.println("[USBTraceScanner] WARNING: Error reading device entry '"
                            + line + "': " + e.getMessage());
                }
            }
        } catch (IOException e) {
            System.out.println("[USBTraceScanner] WARNING: Could not read device install log: "
                    + e.getMessage());
        }

        SystemScanner.setScanPhase("USB trace scan complete");
    }

    /**
     * Names the device by its vendor and product fields, for example
     * "USBSTOR\Disk&Ven_SanDisk&Prod_Cruzer_Blade&Rev_1.00\4C53&0" gives "SanDisk Cruzer Blade".
     * The start time is written like "2024/01/15 10:23:45.123" in local time.
     */
    private static void reportDevice(String deviceId, String sectionStart) throws Exception {
        // The pattern matches the log's "2024/01/15 10:23:45.123" form. The parse is read in the
        // default time zone and re-formatted in the same zone, so only the separators change and
        // the fraction is dropped.
        Date installed = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").parse(sectionStart);
        String installTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(installed);

        String vendor = "";
        String product = "";
        // The second part of the id holds the fields: Disk, Ven_X, Prod_Y, Rev_Z.
        for (String field : deviceId.split("\\\\")[1].split("&")) {
            if (field.startsWith("Ven_")) {
                vendor = field.substring("Ven_".length());
            } else if (field.startsWith("Prod_")) {
                product = field.substring("Prod_".length());
            }
        }
        // Underscores in the fields become spaces, and trim removes the gap left by a missing
        // field. With neither Ven_ nor Prod_ present, the name is empty.
        String deviceName = (vendor + " " + product).replace('_', ' ').trim();

        // The reported path is always the log file itself, and the time is the parsed install time
        // in milliseconds.
        SystemScanner.addDetectionExternal(
                deviceName,
                "USB Storage",
                "System",
                SETUPAPI_LOG.toAbsolutePath().toString(),
                "USB DEVICE TRACE",
                "USB storage device installed: " + deviceId,
                installTime,
                installed.getTime()
        );
    }
}
