/*
 * Flags running processes whose executable file name contains a cheat keyword. scan takes a
 * snapshot of all process handles, counts each one and calls checkProcess inside its own try, so
 * one failing process does not end the loop. checkProcess reads the command path, matches the
 * lower-cased file name, and adds one detection. When a start time is available it is passed with
 * the detection; otherwise the shorter overload of addDetectionExternal is used.
 */
package com.example.scanner;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * ProcessScanner checks the processes running at scan time for
 * executables whose file names match known cheat client keywords.
 *
 * A process whose executable path the JVM cannot read (common for
 * processes owned by other users) has nothing to match and is skipped.
 */
public class ProcessScanner {

    /**
     * Entry point. Checks every running process against the cheat keywords.
     */
    public static void scan() {
        SystemScanner.setScanPhase("Scanning running processes");

        // The list is fixed before any checking. Processes started during the scan are not seen,
        // and those that exit during it may report no command and are then skipped.
        List<ProcessHandle> processes = ProcessHandle.allProcesses().collect(Collectors.toList());
        for (ProcessHandle process : processes) {
            // Every process is counted, including those later skipped for having no readable
            // command.
            SystemScanner.incrementScannedFiles();
            try {
                checkProcess(process);
            } catch (Exception e) {
                System.out.println("[ProcessScanner] WARNING: Error checking process "
                        + process.pid() + ": " + e.getMessage());
            }
        }

        SystemScanner.setScanPhase("Process scan complete");
    }

    /**
     * Reports the process once, under the first keyword its lower-cased executable file name
     * contains.
     */
    private static void checkProcess(ProcessHandle process) {
        // Both the command and the start time come from process.info(), which gives a snapshot
        // that may leave either value empty.
        Optional<String> command = process.info().command();
        if (!command.isPresent()) {
            return;
        }

        // Path parsing or getFileName can throw on an unusual command string. Any such exception
        // reaches the catch in scan, which logs the PID.
        Path executable = Paths.get(command.get());
        String exeName = executable.getFileName().toString();
        String exeNameLower = exeName.toLowerCase();

        // Only the executable's file name is compared, not its folders or arguments. For example,
        // "/tmp/processes/aimbot-daemon" is matched on "aimbot-daemon".
        for (String keyword : SystemScanner.CHEAT_KEYWORDS) {
            if (exeNameLower.contains(keyword)) {
                String reason = "Process '" + exeName + "' (PID " + process.pid()
                        + ") matches cheat keyword '" + keyword + "'";

                // The process's start time is its own time; without one the scan time is recorded.
                Optional<Instant> started = process.info().startInstant();
                if (started.isPresent()) {
                    long startedMs = started.get().toEpochMilli();
                    SystemScanner.addDetectionExternal(exeName, "Running Processes", "System",
                            executable.toString(), "RUNNING PROCESS", reason,
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startedMs)), startedMs);
                } else {
                    SystemScanner.addDetectionExternal(exeName, "Running Processes", "System",
                            executable.toString(), "RUNNING PROCESS", reason);
                }
                // Returning after the first match gives at most one detection per process.
                return;
            }
        }
    }
}
