/*
 * Draws a full-screen report of SystemScanner results and lets the user filter, browse, export and
 * act on them. Each frame, the drawing method polls the scanner's running flag, file count and
 * phase. When any of them changes, updateScanCache copies the detections and recounts them per tab
 * under the search query, then TerminalReportWidget.updateEntries rebuilds the selected tab's rows
 * from that same copy. Tab clicks, search typing and clearing repeat that refresh pair in the same
 * order. TerminalButton and ReportLineEntry read the outer screen's screenFade and tabFade, so
 * every part fades together, and Escape leaves the screen only when canCloseScreen finds none of
 * three detection types.
 */
package com.example.client.gui;

import com.example.scanner.SystemScanner;

import java.awt.Desktop;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11719;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4280;
import net.minecraft.class_437;
import net.minecraft.class_6382;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class DetectorScreen extends class_437 {

    /**
     * Created in method_25426, so it is null before that, and every use checks for null. The
     * drawing method sets its field_22764 flag each frame, and that flag also decides whether
     * clicks, releases and drags are forwarded to it.
     */
    private TerminalReportWidget detectionTable;
    /**
     * Its field_22763 is set each frame to the opposite of the scanner's running flag, and
     * TerminalButton reads that flag to pick the disabled look.
     */
    private class_339 rescanButton;
    /**
     * exportToClipboard switches its label to COPIED, and method_25393 switches it back to EXPORT
     * once exportResetTicks runs out.
     */
    private class_339 exportButton;
    private class_339 exitButton;

    /**
     * Screen handed to method_1507 when Escape closes this one.
     */
    private final class_437 parent;

    // Tracking scanner rendering states for dynamic refreshing
    private int lastScannedCount = -1;
    /**
     * Together with lastScannedCount and lastScanPhase, these hold the values seen at the last
     * refresh. The count starts at -1, so the first frame differs from any count of zero or more
     * and forces a refresh.
     */
    private boolean lastScanningState = false;
    private String lastScanPhase = "";

    // Animation states
    private float screenFade = 0.0f;
    /**
     * Runs from 0 up to just under 2 and wraps. The sidebar track folds it into a 0 to 1 to 0
     * bounce.
     */
    private float scanPulse = 0.0f;
    /**
     * Stays 0 unless the screen opened mid-scan or RE-SCAN was pressed, in which case it holds the
     * wall-clock time of that moment.
     */
    private long scanStartTime = 0L;
    /**
     * -1 means idle. Any positive value is the number of method_25393 calls left before the export
     * label reverts.
     */
    private int exportResetTicks = -1;

    // Tab Indicator animation states
    private float tabIndicatorY = -1.0f;
    /**
     * Reset to 0 on each tab switch and grown back to 1 by the drawing method. It drives the 6 px
     * downward slide of the page and table, and it multiplies the alpha of everything drawn inside
     * the page.
     */
    private float tabFade = 1.0f;

    // Tabs index states
    private static final int TAB_DASHBOARD = 0;
    /**
     * These indexes double as positions in the tabNames and tabCounts arrays and as the sidebar
     * row order. The tab loops run i from 0 to 5, so the values must stay 0 to 5 in this order.
     */
    private static final int TAB_PROCESSES = 1;
    private static final int TAB_FORENSICS = 2;
    private static final int TAB_CLEANERS = 3;
    private static final int TAB_DEVICES = 4;
    private static final int TAB_MODS = 5;

    /**
     * Read by updateEntries to choose which sections to build, and by the drawing method for the
     * page, breadcrumb, indicator and table visibility.
     */
    private int currentTab = TAB_DASHBOARD;

    // Dynamic Search/Filtering
    private String searchQuery = "";
    /**
     * While true, keys edit the search text and Escape only unfocuses. Clicking inside the field
     * sets it, and clicking anywhere else clears it.
     */
    private boolean searchFocused = false;

    // Cached detections snapshot and per-category counts
    private final List<SystemScanner.Detection> cachedAllDetections = new ArrayList<>();
    /**
     * These counts include only detections that match the current search, while
     * cachedAllDetections keeps every detection. Only updateScanCache rewrites either of them.
     */
    private int cacheActiveCheats = 0;
    private int cacheForensicTraces = 0;
    private int cacheCleaners = 0;
    private int cacheUsbTraces = 0;
    private int cacheModsAndFiles = 0;
    /**
     * Sum of the process, trace, cleaner and mod/file counts. USB traces are left out, so a result
     * with only USB rows still shows the SECURE badge.
     */
    private int cacheTotalThreats = 0;
    /**
     * Copied from SystemScanner.isFinished at each refresh. While it is false, the page shows the
     * scanning view, tab badges read "...", and the table stays hidden.
     */
    private boolean cacheScanFinished = false;

    // Formatting date
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Font ids in the modid namespace. The STYLE_ constants below wrap them so a text component
     * can be given the matching font with method_27696.
     */
    private static final class_2960 FONT_LARGE_ID = class_2960.method_60655("modid", "modern_large");
    private static final class_2960 FONT_MEDIUM_ID = class_2960.method_60655("modid", "modern_medium");
    private static final class_2960 FONT_SMALL_ID = class_2960.method_60655("modid", "modern_small");
    public static final class_2583 STYLE_LARGE = class_2583.field_24360.method_27704(new class_11719.class_11721(FONT_LARGE_ID));
    public static final class_2583 STYLE_MEDIUM = class_2583.field_24360.method_27704(new class_11719.class_11721(FONT_MEDIUM_ID));
    public static final class_2583 STYLE_SMALL = class_2583.field_24360.method_27704(new class_11719.class_11721(FONT_SMALL_ID));

    // Color Palette (ARGB)
    private static final int COLOR_ACCENT = 0xFF9E8BFF; // Soft Violet
    /**
     * Each palette value is 0xAARRGGBB with alpha FF. fadeColor scales only that alpha byte, which
     * is how the whole screen fades in from these colors.
     */
    private static final int COLOR_ACCENT_HOVER = 0xFFB3A3FF; // Violet Hover
    private static final int COLOR_CYAN = 0xFF8BE9FD;
    private static final int COLOR_RED = 0xFFFF5555;    // Rose Red
    private static final int COLOR_AMBER = 0xFFFFB86C;
    private static final int COLOR_PINK = 0xFFFF79C6;
    private static final int COLOR_MAGENTA = 0xFFBD93F9;
    private static final int COLOR_WHITE = 0xFFE2E4E9;  // Clean White
    private static final int COLOR_GRAY = 0xFF737A8C;   // Secondary Slate Gray
    private static final int COLOR_BLACK = 0xFF0A0B0D;  // Rich Background
    private static final int COLOR_CARD_BG = 0xFF111316; // Card Background (Opaque)
    private static final int COLOR_SUB_CARD_BG = 0xFF16181C; // Sunken Card (Opaque)
    private static final int COLOR_BORDER = 0xFF22242B; // Light soft border (Opaque)

    /**
     * screenFade starts at 0, so the screen fades in from its first frame. The superclass gets a
     * fixed title component.
     */
    public DetectorScreen(class_437 parent) {
        super(class_2561.method_43470("ScreenShare Scan"));
        this.parent = parent;
        this.screenFade = 0.0f;

        // If scanning is already in progress, tie start time
        if (SystemScanner.isScanning()) {
            // Set only when a scan is already running. Otherwise it stays 0 until RE-SCAN is
            // pressed.
            this.scanStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Takes a fresh copy of SystemScanner.getDetections and recounts it per tab under the search
     * query. A detection counts when the query is empty or appears in its name, full path or
     * non-null reason; e.g. " Dll " becomes "dll" and matches a path ending in "x.dll". Types
     * missing from the switch are copied but counted nowhere. The same test is repeated in
     * TerminalReportWidget.updateEntries, so both must change together or the tab counts will
     * disagree with the rows. This method must run first because updateEntries reads
     * cachedAllDetections.
     */
    private void updateScanCache() {
        // Cleared and refilled in place because the list is final and is also read by the report
        // widget, exportToClipboard and the profile check.
        cachedAllDetections.clear();
        cachedAllDetections.addAll(SystemScanner.getDetections());
        cacheScanFinished = SystemScanner.isFinished();

        cacheActiveCheats = 0;
        cacheForensicTraces = 0;
        cacheCleaners = 0;
        cacheUsbTraces = 0;
        // Three local tallies feed cacheModsAndFiles, because the Mods & Files tab lists three
        // types together.
        int obfuscatedMods = 0;
        int traceLogs = 0;
        int configFiles = 0;

        // Trimmed and lower-cased once, so every comparison below ignores case. A query of only
        // spaces counts as empty and matches everything.
        String query = searchQuery.trim().toLowerCase();

        for (SystemScanner.Detection d : cachedAllDetections) {
            boolean matchesQuery = query.isEmpty() || d.name.toLowerCase().contains(query) ||
                    d.fullPath.toLowerCase().contains(query) ||
                    (d.reason != null && d.reason.toLowerCase().contains(query));

            if (matchesQuery) {
                // The process count and the forensic count each take two types, matching how
                // updateEntries groups those types under one tab.
                switch (d.type) {
                    case "ACTIVE CHEAT":
                    case "RUNNING PROCESS":
                        cacheActiveCheats++;
                        break;
                    case "OBFUSCATED MOD":
                        obfuscatedMods++;
                        break;
                    case "TRACE LOG":
                        traceLogs++;
                        break;
                    case "CONFIG FILE":
                        configFiles++;
                        break;
                    case "EXECUTION TRACE":
                    case "EVENT LOG TRACE":
                        cacheForensicTraces++;
                        break;
                    case "ANTI-FORENSIC TOOL":
                        cacheCleaners++;
                        break;
                    case "USB DEVICE TRACE":
                        cacheUsbTraces++;
                        break;
                }
            }
        }
        this.cacheModsAndFiles = obfuscatedMods + traceLogs + configFiles;
        this.cacheTotalThreats = cacheActiveCheats + cacheForensicTraces + cacheCleaners + cacheModsAndFiles;
    }

    /**
     * Builds the widgets from the screen size. The window is 95% of the width capped at 720 and
     * 92% of the height capped at 400, centred. For an 854x480 screen that gives a 720x400 window
     * at (67, 40), a table at x 263 and y 80 that is 516 wide and 352 tall, and the status badge
     * at x 699 with RE-SCAN at 636 and EXPORT at 577. The drawing and click methods repeat these
     * formulas, so a change here must be made there too.
     */
    @Override
    protected void method_25426() {
        super.method_25426();

        // Main modal layout coordinates
        int winWidth = (int) Math.min(this.field_22789 * 0.95f, 720);
        int winHeight = (int) Math.min(this.field_22790 * 0.92f, 400);
        int winX = (this.field_22789 - winWidth) / 2;
        int winY = (this.field_22790 - winHeight) / 2;

        int sidebarW = 180;
        int sidebarX = winX + 8;
        int sidebarY = winY + 8;
        int sidebarH = winHeight - 16;

        int listX = winX + 8 + sidebarW + 8;
        int listY = winY + 8 + 24 + 8; // Compact header bar + gap
        int listW = winWidth - sidebarW - 24;
        int listH = winHeight - 48; // leave space for footer / status label

        // Inner table list area initialization (48px per report row)
        detectionTable = new TerminalReportWidget(this.field_22787, listW, listH, listY, 48);
        // Positioned after construction because the constructor only takes size, top and row
        // height.
        detectionTable.method_46421(listX);
        this.method_37063(detectionTable);

        // Breadcrumb & Top header buttons (Re-Scan & Export)
        int breadY = winY + 8;
        int badgeW = 64;
        // Same formula as the badge in the drawing method. The two header buttons are laid out
        // leftwards from it with gaps of 8 and 4 px.
        int badgeStartX = listX + listW - badgeW - 16; // Badge on far right

        int headerBtnW = 55;
        int headerBtnH = 16;
        int rescanBtnX = badgeStartX - 8 - headerBtnW;
        int exportBtnX = rescanBtnX - 4 - headerBtnW;
        int headerBtnY = breadY;

        rescanButton = new TerminalButton(
                rescanBtnX,
                headerBtnY,
                headerBtnW,
                headerBtnH,
                class_2561.method_43470("RE-SCAN"),
                TerminalButton.STYLE_PRIMARY,
                (button) -> {
                    // The time is stored before startScan. The cache and rows are refreshed right
                    // away instead of waiting for the next frame to notice the state change.
                    this.scanStartTime = System.currentTimeMillis();
                    SystemScanner.startScan();
                    updateScanCache();
                    if (detectionTable != null) detectionTable.updateEntries();
                }
        );

        exportButton = new TerminalButton(
                exportBtnX,
                headerBtnY,
                headerBtnW,
                headerBtnH,
                class_2561.method_43470("EXPORT"),
                TerminalButton.STYLE_OUTLINE,
                (button) -> {
                    exportToClipboard();
                }
        );

        // Sidebar Footer (Exit Game button at the bottom)
        int footerY = sidebarY + sidebarH - 18;
        int exitBtnY = footerY - 20;
        int exitBtnW = sidebarW - 16;
        int exitBtnH = 16;

        exitButton = new TerminalButton(
                sidebarX + 8,
                exitBtnY,
                exitBtnW,
                exitBtnH,
                class_2561.method_43470("Exit Game"),
                TerminalButton.STYLE_DANGER,
                (button) -> {
                    if (this.field_22787 != null) {
                        this.field_22787.method_1592();
                    }
                }
        );

        this.method_37063(rescanButton);
        this.method_37063(exportButton);
        this.method_37063(exitButton);

        // Initial refresh so counts exist before the first frame. That frame refreshes again
        // anyway, because lastScannedCount starts at -1.
        updateScanCache();
        if (detectionTable != null) {
            detectionTable.updateEntries();
        }
    }

    /**
     * Draws the screen in layers: animation steps, a refresh when the scanner changes, table
     * placement and visibility, then background and window, sidebar, page header and badge, and
     * the tab page shifted by the slide offset. The superclass method is called last. The table's
     * top and visibility are set before any drawing, so that call sees this frame's values.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Animations fade (advanced using delta)
        if (screenFade < 1.0f) {
            // With delta 1.0 per call, screenFade reaches 1 after 9 calls (0.12 x 9 = 1.08,
            // clamped to 1), and tabFade at 0.15 reaches 1 after 7.
            screenFade = Math.min(1.0f, screenFade + delta * 0.12f);
        }
        if (tabFade < 1.0f) {
            tabFade = Math.min(1.0f, tabFade + delta * 0.15f);
        }

        boolean currentScanning = SystemScanner.isScanning();
        int currentScanned = SystemScanner.getScannedFilesCount();
        String currentPhase = SystemScanner.getScanPhase();

        // Re-scan and refresh table if scanning states or statistics change
        if (currentScanning != lastScanningState || currentScanned != lastScannedCount || !currentPhase.equals(lastScanPhase)) {
            lastScanningState = currentScanning;
            lastScannedCount = currentScanned;
            lastScanPhase = currentPhase;
            
            updateScanCache();
            if (detectionTable != null) {
                detectionTable.updateEntries();
            }
        }

        if (currentScanning) {
            // Blinking/pulsing animation for live scanning status
            scanPulse = (scanPulse + delta * 0.08f) % 2.0f;
        }

        // Compute items count for the active tab to determine table and empty visibility
        int tabCount = 0;
        // tabCount only decides whether the table is shown and whether the clean panel appears. It
        // stays 0 on the dashboard and while the scan runs.
        if (!cacheScanFinished || currentTab == TAB_DASHBOARD) {
            // No result counts while scanning or on the dashboard
            tabCount = 0;
        } else {
            switch (currentTab) {
                case TAB_PROCESSES:  tabCount = cacheActiveCheats; break;
                case TAB_FORENSICS:  tabCount = cacheForensicTraces; break;
                case TAB_CLEANERS:   tabCount = cacheCleaners; break;
                case TAB_DEVICES:    tabCount = cacheUsbTraces; break;
                case TAB_MODS:       tabCount = cacheModsAndFiles; break;
            }
        }

        // Apply slide and hide/show state of the table and its scrollbar BEFORE anything else
        if (detectionTable != null) {
            // Recomputes winY the way method_25426 does, because the table's top is reset every
            // frame to add the slide.
            int winY = (this.field_22790 - (int) Math.min(this.field_22790 * 0.92f, 400)) / 2;
            int baseTableY = winY + 8 + 24 + 8;
            
            // Slide table slightly matching animations
            float slideOffset = (1.0f - tabFade) * 6.0f;
            // For example, tabFade 0.5 gives an offset of 3, so the table sits 3 px lower, in step
            // with the page content translated further down.
            detectionTable.method_46419(baseTableY + (int) slideOffset);
            
            // Hide entirely if no items OR if search query results are absent
            detectionTable.field_22764 = cacheScanFinished && currentTab != TAB_DASHBOARD && tabCount > 0;
        }

        // 1. Dark background fill behind modal
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, fadeColor(COLOR_BLACK, screenFade));

        // 2. Main dashboard container metrics
        int winWidth = (int) Math.min(this.field_22789 * 0.95f, 720);
        int winHeight = (int) Math.min(this.field_22790 * 0.92f, 400);
        int winX = (this.field_22789 - winWidth) / 2;
        int winY = (this.field_22790 - winHeight) / 2;

        int sidebarW = 180;
        int sidebarX = winX + 8;
        int sidebarY = winY + 8;
        int sidebarH = winHeight - 16;

        int listX = winX + 8 + sidebarW + 8;
        int listY = winY + 8 + 24 + 8;
        int listW = winWidth - sidebarW - 24;
        int listH = winHeight - 48;

        // Draw container background
        ShaderRenderer.drawRoundedRectFill(graphics, winX, winY, winWidth, winHeight, 5.0f, fadeColor(COLOR_BLACK, screenFade));

        // 3. Sidebar Panel Design (using logo, search field, navigation menu, and status footers)
        // Logo Title
        int logoX = sidebarX + 12;
        int logoY = sidebarY + 8;
        ShaderRenderer.drawRoundedRectFill(graphics, logoX, logoY, 14, 14, 3.0f, fadeColor(COLOR_ACCENT, screenFade));
        graphics.method_51439(this.field_22793, class_2561.method_43470("S").method_27696(STYLE_MEDIUM), logoX + 4, logoY + 3, fadeColor(0xFFFFFFFF, screenFade), false);
        graphics.method_51439(this.field_22793, class_2561.method_43470("ScreenShare Scan").method_27696(STYLE_LARGE), logoX + 20, logoY + 2, fadeColor(COLOR_WHITE, screenFade), false);

        // Search text box (dynamic search field with working of filters)
        int searchX = sidebarX + 8;
        int searchY = sidebarY + 32;
        int searchW = sidebarW - 16;
        int searchH = 16;
        int searchBg = COLOR_SUB_CARD_BG;
        // The border turns accent while the field has focus.
        int searchBorder = searchFocused ? COLOR_ACCENT : COLOR_BORDER;

        ShaderRenderer.drawRoundedRectFill(graphics, searchX, searchY, searchW, searchH, 3.0f, fadeColor(searchBg, screenFade));
        ShaderRenderer.drawRoundedRect(graphics, searchX, searchY, searchW, searchH, 3.0f, 0, fadeColor(searchBorder, screenFade), 1.0f);

        if (searchQuery.isEmpty()) {
            graphics.method_51439(this.field_22793, class_2561.method_43470("Search...").method_27696(STYLE_SMALL), searchX + 8, searchY + 4, fadeColor(COLOR_GRAY, screenFade), false);
        } else {
            // 24 px is reserved for the 8 px left padding and the clear "x" on the right. The
            // cursor is placed after the shortened text, not after the full query.
            String showText = truncateToWidth(searchQuery, searchW - 24);
            graphics.method_51439(this.field_22793, class_2561.method_43470(showText).method_27696(STYLE_SMALL), searchX + 8, searchY + 4, fadeColor(COLOR_WHITE, screenFade), false);
            
            // Draw blinking cursor
            if (searchFocused && (System.currentTimeMillis() % 1000) < 500) {
                int cursorX = searchX + 8 + this.field_22793.method_27525(class_2561.method_43470(showText).method_27696(STYLE_SMALL));
                graphics.method_25294(cursorX, searchY + 4, cursorX + 1, searchY + 12, fadeColor(COLOR_ACCENT, screenFade));
            }

            // Draw clear button X
            int clearX = searchX + searchW - 12;
            int clearY = searchY + 4;
            // The hit box is a 10x10 px area around the "x", the same box method_25402 tests to
            // clear the query.
            boolean clearHovered = mouseX >= clearX - 2 && mouseX <= clearX + 8 && mouseY >= clearY - 2 && mouseY <= clearY + 8;
            int clearColor = clearHovered ? COLOR_WHITE : COLOR_GRAY;
            graphics.method_51439(this.field_22793, class_2561.method_43470("x").method_27696(STYLE_SMALL), clearX, clearY, fadeColor(clearColor, screenFade), false);
        }

        // Sidebar Tab Menu Panes
        int tabStartX = sidebarX + 8;
        int tabStartY = sidebarY + 56;
        int tabW = sidebarW - 16;
        int tabH = 18;
        int tabGap = 3;

        String[] tabNames = {
                "Dashboard",
                "Processes",
                "Traces",
                "Cleaners",
                "USB Storage",
                "Mods & Files"
        };

        // Each entry is "..." while the scan runs and the count once it has finished; the "0"
        // branch gives the same text the count would. Index 0 is null, so the dashboard draws no
        // badge.
        String[] tabCounts = {
                null, // Dashboard has no count
                cacheScanFinished && cacheActiveCheats > 0 ? String.valueOf(cacheActiveCheats) : (cacheScanFinished ? "0" : "..."),
                cacheScanFinished && cacheForensicTraces > 0 ? String.valueOf(cacheForensicTraces) : (cacheScanFinished ? "0" : "..."),
                cacheScanFinished && cacheCleaners > 0 ? String.valueOf(cacheCleaners) : (cacheScanFinished ? "0" : "..."),
                cacheScanFinished && cacheUsbTraces > 0 ? String.valueOf(cacheUsbTraces) : (cacheScanFinished ? "0" : "..."),
                cacheScanFinished && cacheModsAndFiles > 0 ? String.valueOf(cacheModsAndFiles) : (cacheScanFinished ? "0" : "...")
        };

        // Row i starts at tabStartY + i x 21 (an 18 px tab plus a 3 px gap), the same spacing
        // method_25402 uses for hit tests.
        for (int i = 0; i < 6; i++) {
            int ty = tabStartY + i * (tabH + tabGap);
            boolean isSelected = (currentTab == i);
            boolean isHovered = mouseX >= tabStartX && mouseX <= tabStartX + tabW && mouseY >= ty && mouseY <= ty + tabH;

            // Hover and background states
            int tabBgColor = 0x00000000;
            int textColor = COLOR_GRAY;

            if (isSelected) {
                // Accent RGB with a low alpha byte, giving a faint tint rather than a solid fill.
                tabBgColor = 0x159E8BFF; // Subtle accent tint
                textColor = COLOR_WHITE;
            } else if (isHovered) {
                tabBgColor = 0x08FFFFFF;
                textColor = COLOR_WHITE;
            }

            ShaderRenderer.drawRoundedRectFill(graphics, tabStartX, ty, tabW, tabH, 3.0f, fadeColor(tabBgColor, screenFade));

            // Draw tab label
            int labelColor = isSelected ? COLOR_ACCENT : textColor;
            graphics.method_51439(this.field_22793, class_2561.method_43470(tabNames[i]).method_27696(STYLE_MEDIUM), tabStartX + 8, ty + 4, fadeColor(labelColor, screenFade), false);

            // Draw count badge if present
            if (tabCounts[i] != null) {
                // Only the Processes tab turns its count red.
                int badgeColor = (i == TAB_PROCESSES && cacheActiveCheats > 0) ? COLOR_RED : COLOR_GRAY;
                int countW = this.field_22793.method_27525(class_2561.method_43470(tabCounts[i]).method_27696(STYLE_SMALL));
                graphics.method_51439(this.field_22793, class_2561.method_43470(tabCounts[i]).method_27696(STYLE_SMALL), tabStartX + tabW - countW - 8, ty + 4, fadeColor(badgeColor, screenFade), false);
            }
        }

        // Sliding active left line indicator animation
        float targetIndicatorY = tabStartY + currentTab * (tabH + tabGap) + 2;
        // tabIndicatorY starts at -1, so the first frame snaps to the target instead of sliding in
        // from the top.
        if (tabIndicatorY < 0) {
            tabIndicatorY = targetIndicatorY;
        } else {
            // Smoothly move the indicator line toward the target
            tabIndicatorY += (targetIndicatorY - tabIndicatorY) * 0.25f;
        }

        if (tabIndicatorY >= 0) {
            ShaderRenderer.drawRoundedRectFill(graphics, tabStartX, tabIndicatorY, 2.0f, tabH - 4, 1.0f, fadeColor(COLOR_ACCENT, screenFade));
        }

        // Pulsing scanning progress track inside the sidebar if actively scanning
        if (currentScanning) {
            // Placed one tab pitch below the sixth tab, plus 8 px.
            int scanTrackY = tabStartY + 6 * (tabH + tabGap) + 8;
            int scanTrackH = 8;
            
            // Track frame
            ShaderRenderer.drawRoundedRectFill(graphics, tabStartX, scanTrackY, tabW, scanTrackH, 2.0f, fadeColor(COLOR_SUB_CARD_BG, screenFade));
            
            // Map the pulse range [0, 2] to a position that goes 0 -> 1 -> 0
            float pulsePos = scanPulse > 1.0f ? (2.0f - scanPulse) : scanPulse; // Bounces back and forth
            // For example, scanPulse 1.7 folds to 0.3 and puts the 10 px bar 2 + 0.3 x 150 = 47 px
            // into the 164 px track. Subtracting 14 keeps the bar 2 px from both ends.
            int barX = tabStartX + 2 + (int)(pulsePos * (tabW - 14));
            ShaderRenderer.drawRoundedRectFill(graphics, barX, scanTrackY + 2, 10, scanTrackH - 4, 1.5f, fadeColor(COLOR_ACCENT, screenFade));
        }

        // 4. Sidebar Footer Details (Build info)
        int footerX = sidebarX + 8;
        int footerY = sidebarY + sidebarH - 18;
        int footerW = sidebarW - 16;
        int footerH = 14;

        ShaderRenderer.drawRoundedRectFill(graphics, footerX, footerY, footerW, footerH, 3.0f, fadeColor(COLOR_SUB_CARD_BG, screenFade));
        graphics.method_51439(this.field_22793, class_2561.method_43470("System Check").method_27696(STYLE_SMALL), footerX + 6, footerY + 3, fadeColor(COLOR_GRAY, screenFade), false);
        String versionStr = "14.06.26";
        int vW = this.field_22793.method_27525(class_2561.method_43470(versionStr).method_27696(STYLE_SMALL));
        graphics.method_51439(this.field_22793, class_2561.method_43470(versionStr).method_27696(STYLE_SMALL), footerX + footerW - vW - 6, footerY + 3, fadeColor(COLOR_GRAY, screenFade), false);

        // 5. Main Panel
        // List container background
        ShaderRenderer.drawRoundedRectFill(graphics, listX, listY, listW, listH, 6.0f, fadeColor(COLOR_CARD_BG, screenFade));

        // Breadcrumb navigation label
        int breadY = winY + 8;
        // Uses tabNames, so renaming a tab also changes the breadcrumb and the empty-tab message.
        graphics.method_51439(this.field_22793, class_2561.method_43470("Home  >  " + tabNames[currentTab]).method_27696(STYLE_SMALL), listX + 16, breadY + 4, fadeColor(COLOR_GRAY, screenFade), false);

        // Status Badge Pill next to buttons
        int badgeW = 64;
        int badgeH = 16;
        int badgeStartX = listX + listW - badgeW - 16;
        int badgeStartY = breadY;

        int badgeBg;
        int badgeBorder;
        int badgeTextColor;
        String badgeTxt;

        // Scanning takes priority, then a red count of cacheTotalThreats, else a green SECURE.
        // Because the total follows the search filter, a query that matches nothing turns FLAGGED
        // into SECURE.
        if (!cacheScanFinished) {
            badgeBg = 0x15BD93F9;
            badgeBorder = COLOR_MAGENTA;
            badgeTextColor = COLOR_MAGENTA;
            badgeTxt = "SCANNING";
        } else if (cacheTotalThreats > 0) {
            badgeBg = 0x15FF5555;
            badgeBorder = COLOR_RED;
            badgeTextColor = COLOR_RED;
            badgeTxt = cacheTotalThreats + " FLAGGED";
        } else {
            badgeBg = 0x1550FA7B;
            badgeBorder = 0xFF50FA7B;
            badgeTextColor = 0xFF50FA7B;
            badgeTxt = "SECURE";
        }

        ShaderRenderer.drawRoundedRectFill(graphics, badgeStartX, badgeStartY, badgeW, badgeH, 2.0f, fadeColor(badgeBg, screenFade));
        // The text is centred horizontally from its measured width.
        int badgeTextW = this.field_22793.method_27525(class_2561.method_43470(badgeTxt).method_27696(STYLE_SMALL));
        int badgeTextY = badgeStartY + (badgeH - 8) / 2; // center font exactly inside the 16px height
        graphics.method_51439(this.field_22793, class_2561.method_43470(badgeTxt).method_27696(STYLE_SMALL), badgeStartX + (badgeW - badgeTextW) / 2, badgeTextY, fadeColor(badgeTextColor, screenFade), false);

        // Page content slides in with the tab fade animation
        graphics.method_51448().pushMatrix();
        float slideOffset = (1.0f - tabFade) * 6.0f;
        graphics.method_51448().translate(0, slideOffset);

        if (!cacheScanFinished) {
            // Radar animation for scanning
            int radarX = listX + listW / 2;
            int radarY = listY + 65;

            // Animated radar expanding circles
            float pulse1 = ((System.currentTimeMillis() % 2000) / 2000.0f);
            float pulse2 = (((System.currentTimeMillis() + 1000) % 2000) / 2000.0f);
            
            // Draw expanding and fading radar rings
            ShaderRenderer.drawRoundedRect(graphics, radarX - pulse1 * 30, radarY - pulse1 * 30, pulse1 * 60, pulse1 * 60, pulse1 * 30, 0, fadeColor(COLOR_ACCENT, (1.0f - pulse1) * 0.40f * screenFade * tabFade), 1.0f);
            ShaderRenderer.drawRoundedRect(graphics, radarX - pulse2 * 30, radarY - pulse2 * 30, pulse2 * 60, pulse2 * 60, pulse2 * 30, 0, fadeColor(COLOR_ACCENT, (1.0f - pulse2) * 0.40f * screenFade * tabFade), 1.0f);

            // Rotating sweeper arm line
            double sweepAngle = (System.currentTimeMillis() % 2400) / 2400.0 * 2.0 * Math.PI;
            for (int step = 0; step < 18; step++) {
                float factor = step / 18.0f;
                int dotX = radarX + (int)(Math.cos(sweepAngle) * 30.0 * factor);
                int dotY = radarY + (int)(Math.sin(sweepAngle) * 30.0 * factor);
                float dotAlpha = (1.0f - factor * 0.5f) * screenFade * tabFade;
                ShaderRenderer.drawRoundedRectFill(graphics, dotX - 1, dotY - 1, 2, 2, 1.0f, fadeColor(COLOR_ACCENT, dotAlpha));
            }

            // Circular core scanning icon
            ShaderRenderer.drawRoundedRectFill(graphics, radarX - 12, radarY - 12, 24, 24, 12, fadeColor(COLOR_ACCENT, screenFade * tabFade));
            ShaderRenderer.drawRoundedRectFill(graphics, radarX - 2, radarY - 2, 4, 4, 2, fadeColor(COLOR_WHITE, screenFade * tabFade));

            // Scanning Status Headers
            String scanTitle = "SYSTEM INTEGRITY SCAN IN PROGRESS";
            int titleW = this.field_22793.method_27525(class_2561.method_43470(scanTitle).method_27696(STYLE_MEDIUM));
            graphics.method_51439(this.field_22793, class_2561.method_43470(scanTitle).method_27696(STYLE_MEDIUM), radarX - titleW / 2, listY + 115, fadeColor(COLOR_WHITE, screenFade * tabFade), false);

            String subTitle = "Scanner is verifying system processes, memory, and execution logs.";
            int subW = this.field_22793.method_27525(class_2561.method_43470(subTitle).method_27696(STYLE_SMALL));
            graphics.method_51439(this.field_22793, class_2561.method_43470(subTitle).method_27696(STYLE_SMALL), radarX - subW / 2, listY + 128, fadeColor(COLOR_GRAY, screenFade * tabFade), false);

            // Progress Track (Sliding active bar animation)
            int trackW = 260;
            int trackH = 4;
            int trackX = radarX - trackW / 2;
            int trackY = listY + 148;
            ShaderRenderer.drawRoundedRectFill(graphics, trackX, trackY, trackW, trackH, 2.0f, fadeColor(COLOR_SUB_CARD_BG, screenFade * tabFade));

            float progressPos = (float)(Math.sin(System.currentTimeMillis() * 0.003) * 0.5 + 0.5); // Slides smoothly 0.0 -> 1.0 -> 0.0
            int barW = 50;
            // sin(t x 0.003) repeats about every 2094 ms, and the 50 px bar travels the 210 px
            // left over in the 260 px track.
            int barX = trackX + (int)(progressPos * (trackW - barW));
            ShaderRenderer.drawRoundedRectFill(graphics, barX, trackY, barW, trackH, 2.0f, fadeColor(COLOR_ACCENT, screenFade * tabFade));

            // Scanned files count
            String countStr = "Items Checked: " + currentScanned;
            int countW = this.field_22793.method_27525(class_2561.method_43470(countStr).method_27696(STYLE_MEDIUM));
            graphics.method_51439(this.field_22793, class_2561.method_43470(countStr).method_27696(STYLE_MEDIUM), radarX - countW / 2, listY + 162, fadeColor(COLOR_WHITE, screenFade * tabFade), false);

            String phaseStr = currentPhase.toUpperCase();
            // An empty phase gets a fixed placeholder so the line is never blank.
            if (phaseStr.isEmpty()) phaseStr = "INITIALIZING CORE SCANNER...";
            int phaseW = this.field_22793.method_27525(class_2561.method_43470(phaseStr).method_27696(STYLE_SMALL));
            graphics.method_51439(this.field_22793, class_2561.method_43470(phaseStr).method_27696(STYLE_SMALL), radarX - phaseW / 2, listY + 175, fadeColor(COLOR_ACCENT, screenFade * tabFade), false);

            // Scanning console feed card below the progress
            int logCardX = radarX - 160;
            int logCardY = listY + 195;
            int logCardW = 320;
            int logCardH = 48;

            ShaderRenderer.drawRoundedRectFill(graphics, logCardX, logCardY, logCardW, logCardH, 4.0f, fadeColor(COLOR_BLACK, screenFade * tabFade));
            graphics.method_51439(this.field_22793, class_2561.method_43470("LOGSTREAM").method_27696(STYLE_SMALL), logCardX + 8, logCardY + 6, fadeColor(COLOR_GRAY, screenFade * tabFade), false);
            
            String logFile = "checking: " + currentPhase;
            // Caps the line at 38 characters: 35 kept plus "...".
            if (logFile.length() > 38) logFile = logFile.substring(0, 35) + "...";
            graphics.method_51439(this.field_22793, class_2561.method_43470(logFile).method_27696(STYLE_SMALL), logCardX + 8, logCardY + 20, fadeColor(COLOR_CYAN, screenFade * tabFade), false);
            graphics.method_51439(this.field_22793, class_2561.method_43470("System integrity check in progress...").method_27696(STYLE_SMALL), logCardX + 8, logCardY + 32, fadeColor(COLOR_GRAY, screenFade * tabFade), false);

            // Fill readiness overlay for table/tabs if tab is changed but scan isn't finished
            if (currentTab != TAB_DASHBOARD) {
                ShaderRenderer.drawRoundedRectFill(graphics, listX, listY, listW, listH, 6.0f, fadeColor(0xEA13161C, screenFade * tabFade)); // Semi-transparent overlay
                
                int lockX = listX + listW / 2;
                int lockY = listY + listH / 2 - 20;

                // Draw lock icon (padlock)
                ShaderRenderer.drawRoundedRectFill(graphics, lockX - 16, lockY - 16, 32, 32, 16, fadeColor(0x15FFB86C, screenFade * tabFade));
                // Lock body and shackle
                ShaderRenderer.drawRoundedRectFill(graphics, lockX - 6, lockY - 1, 12, 9, 2, fadeColor(COLOR_AMBER, screenFade * tabFade));
                ShaderRenderer.drawRoundedRect(graphics, lockX - 4, lockY - 7, 8, 8, 4, 0, fadeColor(COLOR_AMBER, screenFade * tabFade), 1.5f);

                String lockTitle = "ANALYSIS IN PROGRESS";
                int lockTitleW = this.field_22793.method_27525(class_2561.method_43470(lockTitle).method_27696(STYLE_MEDIUM));
                graphics.method_51439(this.field_22793, class_2561.method_43470(lockTitle).method_27696(STYLE_MEDIUM), lockX - lockTitleW / 2, lockY + 28, fadeColor(COLOR_WHITE, screenFade * tabFade), false);

                String lockDesc = "Results will unlock as soon as the system scan completes.";
                int lockDescW = this.field_22793.method_27525(class_2561.method_43470(lockDesc).method_27696(STYLE_SMALL));
                graphics.method_51439(this.field_22793, class_2561.method_43470(lockDesc).method_27696(STYLE_SMALL), lockX - lockDescW / 2, lockY + 42, fadeColor(COLOR_GRAY, screenFade * tabFade), false);
            }
        } else {
            // Render Content Page based on current Tab selection
            if (currentTab == TAB_DASHBOARD) {
                // Dashboard tab: Threats summary overview
                graphics.method_51439(this.field_22793, class_2561.method_43470("SECURITY OVERVIEW").method_27696(STYLE_LARGE), listX + 16, listY + 16, fadeColor(COLOR_WHITE, screenFade * tabFade), false);
                graphics.method_51439(this.field_22793, class_2561.method_43470("System verification scan summary and hardware history.").method_27696(STYLE_SMALL), listX + 16, listY + 30, fadeColor(COLOR_GRAY, screenFade * tabFade), false);
                graphics.method_25294(listX + 16, listY + 44, listX + listW - 16, listY + 45, fadeColor(COLOR_BORDER, screenFade * tabFade));

                // Grid layout of statistic cards (2x2 grid)
                int gridCardW = (listW - 32 - 12) / 2;
                int gridCardH = 46;
                int gridGapX = 12;
                int gridGapY = 8;
                int gridStartY = listY + 54;
                
                // Card 1: Active Threats
                drawDashboardMetricCard(graphics, mouseX, mouseY, listX + 16, gridStartY, gridCardW, gridCardH, "THREATS DETECTED", String.valueOf(cacheActiveCheats), "Active cheat files or processes.", cacheActiveCheats > 0 ? COLOR_RED : COLOR_CYAN);
                // Card 2: Forensic traces
                drawDashboardMetricCard(graphics, mouseX, mouseY, listX + 16 + gridCardW + gridGapX, gridStartY, gridCardW, gridCardH, "EXECUTION TRACES", String.valueOf(cacheForensicTraces), "Windows Prefetch/event execution logs.", cacheForensicTraces > 0 ? COLOR_PINK : COLOR_CYAN);
                // Card 3: Cleaners / Wipers
                drawDashboardMetricCard(graphics, mouseX, mouseY, listX + 16, gridStartY + gridCardH + gridGapY, gridCardW, gridCardH, "CLEANER TOOLS", String.valueOf(cacheCleaners), "Installed system cleaners or registry wipers.", cacheCleaners > 0 ? COLOR_AMBER : COLOR_CYAN);
                // Card 4: External Storage
                drawDashboardMetricCard(graphics, mouseX, mouseY, listX + 16 + gridCardW + gridGapX, gridStartY + gridCardH + gridGapY, gridCardW, gridCardH, "USB HISTORY TRACES", String.valueOf(cacheUsbTraces), "Connected external USB storage traces.", COLOR_WHITE);

                // General Machine Indicators Dashboard
                int infoX = listX + 16;
                // Starts 4 px below the second card row and fills down to 16 px above the list
                // bottom.
                int infoY = gridStartY + (gridCardH + gridGapY) * 2 + 4;
                int infoW = listW - 32;
                int infoH = listH - (infoY - listY) - 16;

                ShaderRenderer.drawRoundedRectFill(graphics, infoX, infoY, infoW, infoH, 4.0f, fadeColor(COLOR_SUB_CARD_BG, screenFade * tabFade));
                graphics.method_51439(this.field_22793, class_2561.method_43470("ENVIRONMENT & SYSTEM PARAMETERS").method_27696(STYLE_SMALL), infoX + 8, infoY + 6, fadeColor(COLOR_GRAY, screenFade * tabFade), false);

                String osName = System.getProperty("os.name") + " (" + System.getProperty("os.arch") + ")";
                String javaVer = System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")";
                double scanSeconds = SystemScanner.scanDurationMs / 1000.0;
                if (scanSeconds <= 0 && currentScanning) scanSeconds = (System.currentTimeMillis() - scanStartTime) / 1000.0;
                if (scanSeconds <= 0) scanSeconds = 0.0;
                String durationStr = String.format("%.2fs", scanSeconds);
                String totalScanned = currentScanned + " files";

                // "Unknown" when field_1697 of the client instance is null. Otherwise it is that
                // directory's absolute path, shortened below to fit the panel.
                String launcherRoot = class_310.method_1551().field_1697 == null ? "Unknown" : class_310.method_1551().field_1697.getAbsolutePath();

                graphics.method_51439(this.field_22793, class_2561.method_43470("Operating System: " + osName).method_27696(STYLE_SMALL), infoX + 8, infoY + 20, fadeColor(COLOR_WHITE, screenFade * tabFade), false);
                graphics.method_51439(this.field_22793, class_2561.method_43470("Java Runtime: " + javaVer).method_27696(STYLE_SMALL), infoX + 8, infoY + 32, fadeColor(COLOR_WHITE, screenFade * tabFade), false);
                graphics.method_51439(this.field_22793, class_2561.method_43470("Game Directory: " + truncateToWidth(launcherRoot, infoW - 20)).method_27696(STYLE_SMALL), infoX + 8, infoY + 44, fadeColor(COLOR_WHITE, screenFade * tabFade), false);
                graphics.method_51439(this.field_22793, class_2561.method_43470("Total Scanned Items: " + totalScanned).method_27696(STYLE_SMALL), infoX + 8, infoY + 56, fadeColor(COLOR_WHITE, screenFade * tabFade), false);

            } else if (tabCount == 0) {
                // Ready & Safe state for tab
                int cleanX = listX + listW / 2;
                // Reached only after the scan has finished, on a tab whose filtered count is 0.
                // That is also when the table is hidden, so this panel never overlaps rows.
                int cleanY = listY + listH / 2 - 20;

                ShaderRenderer.drawRoundedRectFill(graphics, cleanX - 16, cleanY - 16, 32, 32, 16, fadeColor(0x1550FA7B, screenFade * tabFade));
                ShaderRenderer.drawRoundedRect(graphics, cleanX - 16, cleanY - 16, 32, 32, 16, 0, fadeColor(0xFF50FA7B, screenFade * tabFade), 1.0f);
                
                int safeW = this.field_22793.method_27525(class_2561.method_43470("SAFE").method_27696(STYLE_SMALL));
                graphics.method_51439(this.field_22793, class_2561.method_43470("SAFE").method_27696(STYLE_SMALL), cleanX - safeW / 2, cleanY - 4, fadeColor(0xFF50FA7B, screenFade * tabFade), false);

                String cleanTitle = "COMPONENT CLEAN";
                int cleanTitleW = this.field_22793.method_27525(class_2561.method_43470(cleanTitle).method_27696(STYLE_MEDIUM));
                graphics.method_51439(this.field_22793, class_2561.method_43470(cleanTitle).method_27696(STYLE_MEDIUM), cleanX - cleanTitleW / 2, cleanY + 28, fadeColor(COLOR_WHITE, screenFade * tabFade), false);

                // Names the current tab, so each empty tab shows its own message.
                String cleanDesc = "No suspicious files or traces detected in " + tabNames[currentTab] + ".";
                int cleanDescW = this.field_22793.method_27525(class_2561.method_43470(cleanDesc).method_27696(STYLE_SMALL));
                graphics.method_51439(this.field_22793, class_2561.method_43470(cleanDesc).method_27696(STYLE_SMALL), cleanX - cleanDescW / 2, cleanY + 42, fadeColor(COLOR_GRAY, screenFade * tabFade), false);
            }
        }

        graphics.method_51448().popMatrix();

        // widget action updates and super elements
        if (rescanButton != null) {
            // Disabled for the whole scan, so RE-SCAN cannot start a second scan while one runs.
            rescanButton.field_22763 = !currentScanning;
        }
        // Called after popMatrix, so the widgets it handles are not shifted by the page
        // translation.
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    /**
     * Draws one dashboard card: a background that lightens on hover, a 2 px stripe and the value
     * in valueColor, and the title and description in gray. All alpha is screenFade x tabFade,
     * matching the rest of the page. The value is right-aligned from its measured width.
     */
    private void drawDashboardMetricCard(class_332 graphics, int mouseX, int mouseY, int x, int y, int w, int h, String title, String value, String desc, int valueColor) {
        boolean hovered = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
        int cardBg = hovered ? 0xFF22252B : COLOR_SUB_CARD_BG;
        
        ShaderRenderer.drawRoundedRectFill(graphics, x, y, w, h, 4.0f, fadeColor(cardBg, screenFade * tabFade));
        ShaderRenderer.drawRoundedRectFill(graphics, x + 2, y + 4, 2.0f, h - 8, 1.0f, fadeColor(valueColor, screenFade * tabFade));
        
        // Left text label details
        graphics.method_51439(this.field_22793, class_2561.method_43470(title).method_27696(STYLE_SMALL), x + 10, y + 6, fadeColor(COLOR_GRAY, screenFade * tabFade), false);
        graphics.method_51439(this.field_22793, class_2561.method_43470(desc).method_27696(STYLE_SMALL), x + 10, y + 17, fadeColor(COLOR_GRAY, screenFade * tabFade), false);

        // Count text on the right
        int valW = this.field_22793.method_27525(class_2561.method_43470(value).method_27696(STYLE_MEDIUM));
        graphics.method_51439(this.field_22793, class_2561.method_43470(value).method_27696(STYLE_MEDIUM), x + w - valW - 12, y + 15, fadeColor(valueColor, screenFade * tabFade), false);
    }

    /**
     * Tests targets in order: the search field with its clear "x", the six tabs, the table when
     * visible, and only then the superclass. The layout is recomputed with the same formulas as
     * method_25426 and the drawing method. A click outside the search field also unfocuses it.
     */
    @Override
    public boolean method_25402(class_11909 event, boolean inside) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();

        // Check if search field clicked
        int winWidth = (int) Math.min(this.field_22789 * 0.95f, 720);
        int winX = (this.field_22789 - winWidth) / 2;
        int winY = (this.field_22790 - (int) Math.min(this.field_22790 * 0.92f, 400)) / 2;
        int sidebarX = winX + 8;
        int sidebarY = winY + 8;
        int sidebarW = 180;

        int searchX = sidebarX + 8;
        int searchY = sidebarY + 32;
        int searchW = sidebarW - 16;
        int searchH = 16;

        if (mouseX >= searchX && mouseX <= searchX + searchW && mouseY >= searchY && mouseY <= searchY + searchH) {
            // Check clear X
            if (!searchQuery.isEmpty()) {
                int clearX = searchX + searchW - 12;
                int clearY = searchY + 4;
                // Clearing the query reruns the cache and row refresh, so counts and rows show
                // everything again.
                if (mouseX >= clearX - 2 && mouseX <= clearX + 8 && mouseY >= clearY - 2 && mouseY <= clearY + 8) {
                    searchQuery = "";
                    updateScanCache();
                    if (detectionTable != null) detectionTable.updateEntries();
                    return true;
                }
            }
            searchFocused = true;
            return true;
        } else {
            searchFocused = false;
        }

        // Check tab clicks
        int tabStartX = sidebarX + 8;
        int tabStartY = sidebarY + 56;
        int tabW = sidebarW - 16;
        int tabH = 18;
        int tabGap = 3;

        for (int i = 0; i < 6; i++) {
            int ty = tabStartY + i * (tabH + tabGap);
            if (mouseX >= tabStartX && mouseX <= tabStartX + tabW && mouseY >= ty && mouseY <= ty + tabH) {
                // Clicking the tab that is already selected is consumed without restarting the
                // fade or the scroll.
                if (currentTab != i) {
                    currentTab = i;
                    this.tabFade = 0.0f; // reset fade for smooth switch
                    if (detectionTable != null) {
                        // Rows are rebuilt for the new tab, then the scroll is set to 0. That call
                        // also resets the widget's smooth-scroll target, because it is made
                        // outside the widget's easing step.
                        detectionTable.updateEntries();
                        detectionTable.method_44382(0.0); // Scroll back to top
                    }
                }
                return true;
            }
        }

        // Forward clicks to the detection list
        if (detectionTable != null && detectionTable.field_22764) {
            // The table runs its own hit test. Only a visible table is asked, so clicks on a
            // hidden table fall through to the superclass.
            boolean listInside = detectionTable.method_25405(mouseX, mouseY);
            if (detectionTable.method_25402(event, listInside)) {
                return true;
            }
        }

        return super.method_25402(event, inside);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // A visible table is told first, so a scrollbar drag ends. The superclass still receives
        // the event afterwards.
        if (detectionTable != null && detectionTable.field_22764) {
            detectionTable.method_25406(event);
        }
        return super.method_25406(event);
    }

    @Override
    public boolean method_25403(class_11909 event, double dragX, double dragY) {
        // A drag the visible table consumes stops here, and all others go to the superclass.
        if (detectionTable != null && detectionTable.field_22764) {
            if (detectionTable.method_25403(event, dragX, dragY)) {
                return true;
            }
        }
        return super.method_25403(event, dragX, dragY);
    }

    /**
     * Counts exportResetTicks down once per call. On reaching 0 it restores the EXPORT label and
     * sets the counter to -1, so later calls do nothing. Pressing EXPORT again while COPIED is
     * showing restarts the count at 40.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        if (exportResetTicks > 0) {
            exportResetTicks--;
            if (exportResetTicks == 0) {
                if (exportButton != null) {
                    exportButton.method_25355(class_2561.method_43470("EXPORT"));
                }
                exportResetTicks = -1;
            }
        }
    }

    /**
     * Builds a plain-text report of every cached detection, ignoring the search query, in eight
     * groups written in a fixed order. Each non-empty group lists "name (Path: path)" lines, and
     * an empty group writes its fixed message instead. The trimmed text is passed to method_1455
     * of field_1774 when both the client and that field are set. The button shows COPIED either
     * way.
     */
    private void exportToClipboard() {
        StringBuilder sb = new StringBuilder();
        List<SystemScanner.Detection> activeCheats = new ArrayList<>();
        List<SystemScanner.Detection> executionTraces = new ArrayList<>();
        List<SystemScanner.Detection> cleaners = new ArrayList<>();
        List<SystemScanner.Detection> eventLogTraces = new ArrayList<>();
        List<SystemScanner.Detection> usbTraces = new ArrayList<>();
        List<SystemScanner.Detection> obfuscatedMods = new ArrayList<>();
        List<SystemScanner.Detection> traceLogs = new ArrayList<>();
        List<SystemScanner.Detection> configFiles = new ArrayList<>();

        // Detections whose type is not listed here are left out of the report.
        for (SystemScanner.Detection d : cachedAllDetections) {
            switch (d.type) {
                case "ACTIVE CHEAT":
                case "RUNNING PROCESS":
                    activeCheats.add(d);
                    break;
                case "EXECUTION TRACE":
                    executionTraces.add(d);
                    break;
                case "ANTI-FORENSIC TOOL":
                    cleaners.add(d);
                    break;
                case "EVENT LOG TRACE":
                    eventLogTraces.add(d);
                    break;
                case "USB DEVICE TRACE":
                    usbTraces.add(d);
                    break;
                case "OBFUSCATED MOD":
                    obfuscatedMods.add(d);
                    break;
                case "TRACE LOG":
                    traceLogs.add(d);
                    break;
                case "CONFIG FILE":
                    configFiles.add(d);
                    break;
            }
        }

        sb.append("=== ACTIVE THREATS & RUNNING PROCESSES ===\n");
        if (activeCheats.isEmpty()) {
            sb.append("No active cheat processes or modifications detected.\n");
        } else {
            for (SystemScanner.Detection d : activeCheats) {
                sb.append(d.name).append(" (Path: ").append(d.fullPath).append(")\n");
            }
        }
        sb.append("\n");

        // Only this group appends lastUsedTime, and only when it is non-null and non-empty.
        sb.append("=== FORENSIC EXECUTION TRACES (PREFETCH) ===\n");
        if (executionTraces.isEmpty()) {
            sb.append("No deleted or hidden cheat execution traces found.\n");
        } else {
            for (SystemScanner.Detection d : executionTraces) {
                sb.append(d.name).append(" (Path: ").append(d.fullPath);
                if (d.lastUsedTime != null && !d.lastUsedTime.isEmpty()) {
                    sb.append(" | Last run/mod: ").append(d.lastUsedTime);
                }
                sb.append(")\n");
            }
        }
        sb.append("\n");

        sb.append("=== SYSTEM EVENT LOG TRACES ===\n");
        if (eventLogTraces.isEmpty()) {
            sb.append("No cheat execution traces found in event logs.\n");
        } else {
            for (SystemScanner.Detection d : eventLogTraces) {
                sb.append(d.name).append(" (Path: ").append(d.fullPath).append(")\n");
            }
        }
        sb.append("\n");

        sb.append("=== ANTI-FORENSIC TOOLS (CLEANERS) ===\n");
        if (cleaners.isEmpty()) {
            sb.append("No system cleaners or trace wipers detected.\n");
        } else {
            for (SystemScanner.Detection d : cleaners) {
                sb.append(d.name).append(" (Path: ").append(d.fullPath).append(")\n");
            }
        }
        sb.append("\n");

        sb.append("=== CONNECTED USB STORAGE DEVICES ===\n");
        if (usbTraces.isEmpty()) {
            sb.append("No USB storage devices found.\n");
        } else {
            for (SystemScanner.Detection d : usbTraces) {
                sb.append(d.name).append(" (Path: ").append(d.fullPath).append(")\n");
            }
        }
        sb.append("\n");

        sb.append("=== SUSPICIOUS OBFUSCATED MODS ===\n");
        if (obfuscatedMods.isEmpty()) {
            sb.append("No highly obfuscated jar modifications detected.\n");
        } else {
            for (SystemScanner.Detection d : obfuscatedMods) {
                sb.append(d.name).append(" (Path: ").append(d.fullPath).append(")\n");
            }
        }
        sb.append("\n");

        sb.append("=== SUSPICIOUS LOG ENTRIES ===\n");
        if (traceLogs.isEmpty()) {
            sb.append("No suspicious logs found in local system files.\n");
        } else {
            for (SystemScanner.Detection d : traceLogs) {
                sb.append(d.name).append(" (Path: ").append(d.fullPath).append(")\n");
            }
        }
        sb.append("\n");

        sb.append("=== SUSPICIOUS CONFIGURATION FILES ===\n");
        if (configFiles.isEmpty()) {
            sb.append("No suspicious configuration profiles detected.\n");
        } else {
            for (SystemScanner.Detection d : configFiles) {
                sb.append(d.name).append(" (Path: ").append(d.fullPath).append(")\n");
            }
        }

        if (this.field_22787 != null && this.field_22787.field_1774 != null) {
            this.field_22787.field_1774.method_1455(sb.toString().trim());
        }
        
        if (exportButton != null) {
            exportButton.method_25355(class_2561.method_43470("COPIED"));
            // The label reverts after 40 method_25393 calls.
            exportResetTicks = 40;
        }
    }

    /**
     * While the search field is focused, every key is handled or refused here and none reaches the
     * superclass. Backspace deletes one character, Enter or Escape unfocuses, and any other key
     * returns false. When unfocused, Escape returns to parent unless canCloseScreen refuses, in
     * which case the key is swallowed and the screen stays open.
     */
    @Override
    public boolean method_25404(class_11908 event) {
        if (searchFocused) {
            // Backspace key (259)
            if (event.comp_4795() == 259) {
                if (searchQuery.length() > 0) {
                    // Refreshes only when a character was removed. Backspace on an empty query is
                    // still consumed.
                    searchQuery = searchQuery.substring(0, searchQuery.length() - 1);
                    updateScanCache();
                    if (detectionTable != null) detectionTable.updateEntries();
                }
                return true;
            }
            // Enter key (257) or Escape (256) to unfocus
            if (event.comp_4795() == 256 || event.comp_4795() == 257) {
                searchFocused = false;
                return true;
            }
            return false;
        }

        if (event.comp_4795() == 256) { // Escape key
            if (!this.canCloseScreen()) {
                return true;
            }
            
            if (this.field_22787 != null) {
                this.field_22787.method_1507(this.parent);
            }
            return true;
        }
        return super.method_25404(event);
    }

    /**
     * Only code points 32 to 126 are added, so other characters fall through to the superclass.
     * Each accepted character reruns the full cache and row refresh.
     */
    @Override
    public boolean method_25400(class_11905 event) {
        if (searchFocused) {
            int cp = event.comp_4793();
            if (cp >= 32 && cp < 127) { // Standard ASCII printable characters
                searchQuery += (char) cp;
                updateScanCache();
                if (detectionTable != null) detectionTable.updateEntries();
                return true;
            }
        }
        return super.method_25400(event);
    }

    /**
     * Reads the scanner's live list rather than the cache, and no search filter applies, so typing
     * a query cannot unlock Escape. Types are compared ignoring case here, unlike the exact switch
     * matches elsewhere. A single detection of any of the three listed types keeps the screen
     * open.
     */
    private boolean canCloseScreen() {
        for (SystemScanner.Detection d : SystemScanner.getDetections()) {
            if (d.type.equalsIgnoreCase("ACTIVE CHEAT") || d.type.equalsIgnoreCase("RUNNING PROCESS") || d.type.equalsIgnoreCase("OBFUSCATED MOD")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scales only the alpha byte and keeps the RGB; e.g. 0xFF9E8BFF at 0.5 gives alpha 127, i.e.
     * 0x7F9E8BFF. The unsigned shift keeps alpha positive for colors with the top bit set. Factors
     * outside 0 to 1 are not clamped.
     */
    private int fadeColor(int color, float alphaFactor) {
        int a = (color >>> 24) & 0xFF;
        int rgb = color & 0x00FFFFFF;
        int newA = (int) (a * alphaFactor);
        return (newA << 24) | rgb;
    }

    /**
     * Measures with the small style, which the search text, game directory line and detail lines
     * are drawn in.
     */
    public String truncateToWidth(String text, float maxWidth) {
        return truncateToWidth(text, maxWidth, STYLE_SMALL);
    }

    /**
     * Returns text unchanged when it fits. Otherwise it drops one character at a time from the end
     * until the rest plus "..." fits, measuring the width on each try, so long strings cost one
     * measurement per removed character. If not even one character fits, it returns "...", which
     * may itself be wider than maxWidth.
     */
    public String truncateToWidth(String text, float maxWidth, class_2583 style) {
        int textWidth = this.field_22793.method_27525(class_2561.method_43470(text).method_27696(style));
        if (textWidth <= maxWidth) {
            return text;
        }
        
        String dots = "...";
        float dotsWidth = this.field_22793.method_27525(class_2561.method_43470(dots).method_27696(style));
        String current = text;
        
        while (current.length() > 0) {
            current = current.substring(0, current.length() - 1);
            float currentWidth = this.field_22793.method_27525(class_2561.method_43470(current).method_27696(style));
            if (currentWidth + dotsWidth <= maxWidth) {
                return current + dots;
            }
        }
        return dots;
    }

    /**
     * Flat rounded button with primary, outline, danger and link styles.
     */
    @Environment(EnvType.CLIENT)
    class TerminalButton extends class_339 {
        /**
         * Chosen in the if-chain of method_48579. Any other value draws no frame, and its text
         * color stays 0, which has zero alpha.
         */
        public static final int STYLE_PRIMARY = 0;
        public static final int STYLE_OUTLINE = 1;
        public static final int STYLE_DANGER = 2;
        public static final int STYLE_LINK = 3;

        private final int style;
        /**
         * Run by method_25348 with this button as its argument.
         */
        private final OnPress onPress;
        /**
         * Ranges from 0 to 1. It grows by delta x 0.2 while the button is hovered and enabled and
         * shrinks otherwise, and lerpColor uses it to blend the normal and hover colors.
         */
        private float hoverAlpha = 0.0f;

        public TerminalButton(int x, int y, int width, int height, class_2561 message, int style, OnPress onPress) {
            super(x, y, width, height, message);
            this.style = style;
            this.onPress = onPress;
        }

        /**
         * Runs the callback given at construction. A null callback makes the press do nothing.
         */
        public void method_25348(class_11909 event, boolean inside) {
            if (this.onPress != null) {
                this.onPress.onPress(this);
            }
        }

        public void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
            // A hidden button skips drawing and leaves hoverAlpha where it was.
            if (!field_22764) return;

            boolean hovered = method_25367();
            if (hovered && field_22763) {
                hoverAlpha = Math.min(1.0f, hoverAlpha + delta * 0.2f);
            } else {
                hoverAlpha = Math.max(0.0f, hoverAlpha - delta * 0.2f);
            }

            int bgColor = 0;
            int borderColor = 0;
            int textColor = 0;

            if (style == STYLE_PRIMARY) {
                int normalBg = COLOR_ACCENT;
                int hoverBg = COLOR_ACCENT_HOVER;
                // A primary button shows a dark fill and gray text while field_22763 is false. The
                // RE-SCAN button is set that way during a scan.
                int activeBg = field_22763 ? lerpColor(normalBg, hoverBg, hoverAlpha) : 0xFF1C2229; // Disabled style
                bgColor = fadeColor(activeBg, screenFade);
                borderColor = bgColor; // Matching border
                textColor = fadeColor(field_22763 ? 0xFFFFFFFF : COLOR_GRAY, screenFade);
            } else if (style == STYLE_OUTLINE) {
                int normalBg = 0x00000000;
                int hoverBg = 0x159E8BFF;
                bgColor = fadeColor(lerpColor(normalBg, hoverBg, hoverAlpha), screenFade);
                borderColor = fadeColor(lerpColor(COLOR_ACCENT, COLOR_ACCENT_HOVER, hoverAlpha), screenFade);
                textColor = fadeColor(lerpColor(COLOR_ACCENT, COLOR_ACCENT_HOVER, hoverAlpha), screenFade);
            } else if (style == STYLE_DANGER) {
                int normalBg = 0x15FF5555;
                int hoverBg = 0x30FF5555;
                bgColor = fadeColor(lerpColor(normalBg, hoverBg, hoverAlpha), screenFade);
                borderColor = fadeColor(lerpColor(0x20FF5555, 0x50FF5555, hoverAlpha), screenFade);
                textColor = fadeColor(lerpColor(0xFFFF6E6E, 0xFFFFFFFF, hoverAlpha), screenFade);
            } else if (style == STYLE_LINK) {
                bgColor = 0x00000000;
                borderColor = 0x00000000;
                int linkColor = field_22763 ? COLOR_GRAY : 0xFF3A3D40;
                textColor = fadeColor(lerpColor(linkColor, COLOR_RED, hoverAlpha), screenFade);
            }

            // Render button background frame
            if (style != STYLE_LINK) {
                // Only the outline and danger styles get a 1 px border. Primary passes a width of
                // 0, so its border color has no visible effect.
                float borderWidth = (style == STYLE_OUTLINE || style == STYLE_DANGER) ? 1.0f : 0.0f;
                ShaderRenderer.drawRoundedRect(graphics, method_46426(), method_46427(), field_22758, field_22759, 4.0f, bgColor, borderColor, borderWidth);
            }

            // Draw Button font text
            class_327 font = class_310.method_1551().field_1772;
            // The message is rebuilt in STYLE_SMALL, so labels set later, like COPIED, use the
            // small font too. The text is centred; a 16 px button gets a 3 px top offset.
            class_2561 styledMessage = class_2561.method_43470(method_25369().getString()).method_27696(STYLE_SMALL);
            int textWidth = font.method_27525(styledMessage);
            int textYOffset = (field_22759 - 10) / 2;
            graphics.method_51439(font, styledMessage, method_46426() + (field_22758 - textWidth) / 2, method_46427() + textYOffset, textColor, false);
        }

        /**
         * Blends each ARGB channel separately and truncates; e.g. halfway between COLOR_ACCENT and
         * COLOR_ACCENT_HOVER, red goes from 158 and 179 to 168. hoverAlpha, the only t passed in,
         * is clamped to 0 to 1, so every channel stays within 0 to 255.
         */
        private int lerpColor(int c1, int c2, float t) {
            int a1 = (c1 >>> 24) & 0xFF;
            int r1 = (c1 >>> 16) & 0xFF;
            int g1 = (c1 >>> 8) & 0xFF;
            int b1 = c1 & 0xFF;

            int a2 = (c2 >>> 24) & 0xFF;
            int r2 = (c2 >>> 16) & 0xFF;
            int g2 = (c2 >>> 8) & 0xFF;
            int b2 = c2 & 0xFF;

            int a = (int) (a1 + (a2 - a1) * t);
            int r = (int) (r1 + (r2 - r1) * t);
            int gOut = (int) (g1 + (g2 - g1) * t);
            int bOut = (int) (b1 + (b2 - b1) * t);

            return (a << 24) | (r << 16) | (gOut << 8) | bOut;
        }

        protected void method_47399(class_6382 narrationElementOutput) {
        }

        @Environment(EnvType.CLIENT)
        public interface OnPress {
            void onPress(TerminalButton button);
        }
    }

    /**
     * Scrollable list of report rows with smooth scrolling and a draggable scrollbar.
     */
    @Environment(EnvType.CLIENT)
    class TerminalReportWidget extends class_4280<TerminalReportWidget.ReportLineEntry> {
        /**
         * Drag state. Each drag step is computed from the starting mouse y and scroll amount
         * stored here, not accumulated step by step.
         */
        private boolean isCustomScrolling = false;
        private double initialDragMouseY = 0.0;
        private double initialScrollAmount = 0.0;

        /**
         * The scroll position the list eases toward. The wheel moves it, and direct method_44382
         * calls made outside the easing step overwrite it.
         */
        private double targetScrollAmount = 0.0;
        /**
         * True only around this widget's own easing calls to method_44382, so those steps leave
         * targetScrollAmount unchanged.
         */
        private boolean isInterpolating = false;
        /**
         * Kept so the wheel step can be a fraction of the row height.
         */
        private final int widgetItemHeight;

        public TerminalReportWidget(class_310 minecraft, int width, int height, int top, int itemHeight) {
            super(minecraft, width, height, top, itemHeight);
            this.widgetItemHeight = itemHeight;
            // Fills rows from the outer screen's cache as it stands. method_25426 refreshes that
            // cache and these rows again right after construction.
            this.updateEntries();
            this.targetScrollAmount = this.method_44387();
        }

        /**
         * A call from outside the easing step also becomes the new target, so the list stays where
         * it was put instead of easing back.
         */
        @Override
        public void method_44382(double amount) {
            super.method_44382(amount);
            if (!isInterpolating) {
                targetScrollAmount = amount;
            }
        }

        /**
         * Moves only the target, by 0.75 of a row per wheel unit (36 px for 48 px rows), clamped
         * to 0..method_44390(). A positive scrollY lowers the target. A hidden list refuses the
         * event.
         */
        public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
            if (!this.field_22764) return false;
            double scrollDelta = scrollY * widgetItemHeight * 0.75;
            targetScrollAmount = Math.max(0.0, Math.min(this.method_44390(), targetScrollAmount - scrollDelta));
            return true;
        }

        @Override
        public void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
            // Each draw closes 20% of the gap; e.g. going from 0 toward 100 it steps to 20, 36,
            // 48.8 and so on, then snaps once within 0.1. The flag is set around each call so the
            // overridden method_44382 leaves the target alone.
            double currentScroll = this.method_44387();
            if (Math.abs(currentScroll - targetScrollAmount) > 0.1) {
                isInterpolating = true;
                double step = (targetScrollAmount - currentScroll) * 0.20;
                this.method_44382(currentScroll + step);
                isInterpolating = false;
            } else {
                if (currentScroll != targetScrollAmount) {
                    isInterpolating = true;
                    this.method_44382(targetScrollAmount);
                    isInterpolating = false;
                }
            }
            super.method_48579(graphics, mouseX, mouseY, delta);
        }

        @Override
        public boolean method_25402(class_11909 event, boolean inside) {
            if (!this.field_22764) return false;

            // Left button (index 0) only, when method_44392() is true and method_74038 reports the
            // point. The drag is then handled here instead of by the superclass.
            if (event.method_74245() == 0 && this.method_44392() && this.method_74038(event.comp_4798(), event.comp_4799())) {
                isCustomScrolling = true;
                initialDragMouseY = event.comp_4799();
                initialScrollAmount = this.method_44387();
                return true;
            }
            return super.method_25402(event, inside);
        }

        @Override
        public boolean method_25406(class_11909 event) {
            // Any left release ends a custom drag, wherever it started.
            if (event.method_74245() == 0) {
                isCustomScrolling = false;
            }
            return super.method_25406(event);
        }

        @Override
        public boolean method_25403(class_11909 event, double dragX, double dragY) {
            if (!this.field_22764) return false;

            if (isCustomScrolling) {
                // Maps mouse travel to scroll by maxScroll / trackLength, where trackLength is the
                // height minus method_44394(). For example, max 300, track 200 and 20 px of mouse
                // travel give +30. isInterpolating is false here, so the target moves too and
                // easing does not pull the list back. A track of 0 or less leaves the scroll alone
                // but still consumes the drag.
                double deltaMouseY = event.comp_4799() - initialDragMouseY;
                int maxScroll = this.method_44390();
                int trackLength = this.field_22759 - this.method_44394();
                if (trackLength > 0) {
                    double newScroll = initialScrollAmount + deltaMouseY * ((double) maxScroll / trackLength);
                    this.method_44382(newScroll);
                }
                return true;
            }
            return super.method_25403(event, dragX, dragY);
        }

        @Override
        public void method_25313(ReportLineEntry entry) {
            super.method_25313(null); // Keep row selection cleared
        }

        /**
         * Read by ReportLineEntry as rowWidth, so rows are 16 px narrower than the widget.
         */
        public int method_25322() {
            return this.field_22758 - 16;
        }

        /**
         * Read by ReportLineEntry as left, so rows start 8 px in from the widget's x.
         */
        public int method_25342() {
            return this.method_46426() + 8;
        }

        protected void method_57715(class_332 graphics) {
            // Background is drawn by DetectorScreen
        }

        protected void method_57713(class_332 graphics) {
            // Background is drawn by DetectorScreen
        }

        /**
         * Clears the rows and rebuilds them for currentTab from cachedAllDetections, using the
         * same query test as updateScanCache. Each section gets a header row, then one detection
         * row per match in the tab's color, or a single message row with a null detection when the
         * section is empty. Blank rows separate sections. The dashboard gets no rows, and Mods &
         * Files ends with a profile section.
         */
        public void updateEntries() {
            this.method_25339();

            List<SystemScanner.Detection> activeCheats = new ArrayList<>();
            List<SystemScanner.Detection> executionTraces = new ArrayList<>();
            List<SystemScanner.Detection> cleaners = new ArrayList<>();
            List<SystemScanner.Detection> eventLogTraces = new ArrayList<>();
            List<SystemScanner.Detection> usbTraces = new ArrayList<>();
            List<SystemScanner.Detection> obfuscatedMods = new ArrayList<>();
            List<SystemScanner.Detection> traceLogs = new ArrayList<>();
            List<SystemScanner.Detection> configFiles = new ArrayList<>();

            String query = searchQuery.trim().toLowerCase();

            for (SystemScanner.Detection d : cachedAllDetections) {
                boolean matchesQuery = query.isEmpty() || d.name.toLowerCase().contains(query) ||
                        d.fullPath.toLowerCase().contains(query) ||
                        (d.reason != null && d.reason.toLowerCase().contains(query));

                if (matchesQuery) {
                    switch (d.type) {
                        case "ACTIVE CHEAT":
                        case "RUNNING PROCESS":
                            activeCheats.add(d);
                            break;
                        case "EXECUTION TRACE":
                            executionTraces.add(d);
                            break;
                        case "ANTI-FORENSIC TOOL":
                            cleaners.add(d);
                            break;
                        case "EVENT LOG TRACE":
                            eventLogTraces.add(d);
                            break;
                        case "USB DEVICE TRACE":
                            usbTraces.add(d);
                            break;
                        case "OBFUSCATED MOD":
                            obfuscatedMods.add(d);
                            break;
                        case "TRACE LOG":
                            traceLogs.add(d);
                            break;
                        case "CONFIG FILE":
                            configFiles.add(d);
                            break;
                    }
                }
            }

            // Fill rows for the currently selected tab
            if (currentTab == TAB_DASHBOARD) {
                return;
            } else if (currentTab == TAB_PROCESSES) {
                this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_SECTION_HEADER, "ACTIVE THREATS & RUNNING PROCESSES"));
                if (activeCheats.isEmpty()) {
                    this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_DETECTION, "No active cheat processes or modifications detected.", COLOR_CYAN, null));
                } else {
                    for (SystemScanner.Detection d : activeCheats) {
                        this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_DETECTION, d.name, COLOR_RED, d));
                    }
                }
            } else if (currentTab == TAB_FORENSICS) {
                this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_SECTION_HEADER, "FORENSIC EXECUTION TRACES (PREFETCH)"));
                if (executionTraces.isEmpty()) {
                    this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_DETECTION, "No deleted or hidden cheat execution traces found.", COLOR_CYAN, null));
                } else {
                    for (SystemScanner.Detection d : executionTraces) {
                        this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_DETECTION, d.name, COLOR_PINK, d));
                    }
                }
                this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_BLANK, ""));
                this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_SECTION_HEADER, "SYSTEM EVENT LOG TRACES"));
                if (eventLogTraces.isEmpty()) {
                    this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_DETECTION, "No cheat execution traces found in event logs.", COLOR_CYAN, null));
                } else {
                    for (SystemScanner.Detection d : eventLogTraces) {
                        this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_DETECTION, d.name, COLOR_PINK, d));
                    }
                }
            } else if (currentTab == TAB_CLEANERS) {
                this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_SECTION_HEADER, "ANTI-FORENSIC TOOLS (CLEANERS)"));
                if (cleaners.isEmpty()) {
                    this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_DETECTION, "No system cleaners or trace wipers detected.", COLOR_CYAN, null));
                } else {
                    for (SystemScanner.Detection d : cleaners) {
                        this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_DETECTION, d.name, COLOR_AMBER, d));
                    }
                }
            } else if (currentTab == TAB_DEVICES) {
                this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_SECTION_HEADER, "CONNECTED USB STORAGE DEVICES"));
                if (usbTraces.isEmpty()) {
                    this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_DETECTION, "No USB storage devices found.", COLOR_GRAY, null));
                } else {
                    for (SystemScanner.Detection d : usbTraces) {
                        this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_DETECTION, d.name, COLOR_WHITE, d));
                    }
                }
            } else if (currentTab == TAB_MODS) {
                this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_SECTION_HEADER, "SUSPICIOUS OBFUSCATED MODS"));
                if (obfuscatedMods.isEmpty()) {
                    this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_DETECTION, "No highly obfuscated jar modifications detected.", COLOR_CYAN, null));
                } else {
                    for (SystemScanner.Detection d : obfuscatedMods) {
                        this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_DETECTION, d.name, COLOR_RED, d));
                    }
                }
                this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_BLANK, ""));
                this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_SECTION_HEADER, "SUSPICIOUS LOG ENTRIES"));
                if (traceLogs.isEmpty()) {
                    this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_DETECTION, "No suspicious logs found in local system files.", COLOR_CYAN, null));
                } else {
                    for (SystemScanner.Detection d : traceLogs) {
                        this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_DETECTION, d.name, COLOR_MAGENTA, d));
                    }
                }
                this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_BLANK, ""));
                this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_SECTION_HEADER, "SUSPICIOUS CONFIGURATION FILES"));
                if (configFiles.isEmpty()) {
                    this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_DETECTION, "No suspicious configuration profiles detected.", COLOR_CYAN, null));
                } else {
                    for (SystemScanner.Detection d : configFiles) {
                        this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_DETECTION, d.name, COLOR_AMBER, d));
                    }
                }

                // Launcher Profiles Environments Inventory listing
                this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_BLANK, ""));
                this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_SECTION_HEADER, "LAUNCHER PROFILES INTEGRITY"));
                
                List<String> cleanProfiles = new ArrayList<>();
                List<String> flaggedProfiles = new ArrayList<>();
                // Holds the lock on SystemScanner.scannedProfiles while iterating it. Each profile
                // string is checked against every cached detection, and the search query is not
                // applied.
                synchronized (SystemScanner.scannedProfiles) {
                    for (String pStr : SystemScanner.scannedProfiles) {
                        boolean isClean = true;
                        for (SystemScanner.Detection d : cachedAllDetections) {
                            String dProfileStr = d.launcher + " (Profile: " + d.profile + ")";
                            // A detection whose profile contains "Global" or "Default" flags every
                            // profile string that starts with its launcher; e.g. launcher "L" with
                            // profile "Default" flags both "L (Profile: A)" and "L (Profile: B)".
                            // Otherwise a profile string is flagged only by a case-insensitive
                            // exact match of "launcher (Profile: profile)".
                            if ((d.profile.contains("Global") || d.profile.contains("Default")) && pStr.startsWith(d.launcher)) {
                                isClean = false; break;
                            }
                            if (dProfileStr.equalsIgnoreCase(pStr)) {
                                isClean = false; break;
                            }
                        }
                        if (isClean) cleanProfiles.add(pStr);
                        else flaggedProfiles.add(pStr);
                    }
                }

                // Clean profiles are listed first in cyan, then flagged ones in red.
                // ReportLineEntry reads that color back to pick the dot.
                if (cleanProfiles.isEmpty() && flaggedProfiles.isEmpty()) {
                    this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_PROFILE, "No profile environments scanned.", COLOR_GRAY));
                } else {
                    for (String pStr : cleanProfiles) {
                        this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_PROFILE, pStr, COLOR_CYAN));
                    }
                    for (String pStr : flaggedProfiles) {
                        this.method_25321(new ReportLineEntry(ReportLineEntry.TYPE_PROFILE, pStr, COLOR_RED));
                    }
                }
            }
        }

        public @Nullable class_364 method_25399() {
            return super.method_25336();
        }

        /**
         * One 48 px row. type picks how it is drawn, and detection is the finding it stands for,
         * or null for headers, blanks, messages and profiles.
         */
        @Environment(EnvType.CLIENT)
        class ReportLineEntry extends class_4280.class_4281<ReportLineEntry> {
            /**
             * The values start at 1. A row with any other type value draws nothing.
             */
            public static final int TYPE_SECTION_HEADER = 1;
            public static final int TYPE_DETECTION = 2;
            public static final int TYPE_PROFILE = 3;
            public static final int TYPE_BLANK = 4;

            public final int type;
            public final String text;
            /**
             * Colors the stripe of detection rows and picks the dot of profile rows.
             */
            private final int color;
            public final SystemScanner.Detection detection;

            public ReportLineEntry(int type, String text) {
                this(type, text, COLOR_WHITE, null);
            }

            public ReportLineEntry(int type, String text, int color) {
                this(type, text, color, null);
            }

            public ReportLineEntry(int type, String text, int color, SystemScanner.Detection detection) {
                this.type = type;
                this.text = text;
                this.color = color;
                this.detection = detection;
            }

            /**
             * Only rows with a detection react, and only when the click is inside. They open the
             * location of the detection's fullPath and consume the click.
             */
            @Override
            public boolean method_25402(class_11909 event, boolean inside) {
                if (inside && this.detection != null) {
                    // Open the file location when the entry is clicked
                    this.openFileLocation(this.detection.fullPath);
                    return true;
                }
                return super.method_25402(event, inside);
            }

            /**
             * Does nothing for a path that does not exist. When os.name contains "win", it runs
             * explorer.exe with "/select," and the absolute path as separate arguments; otherwise
             * Desktop opens the file's parent directory. Any exception is printed and swallowed,
             * so a failed open leaves the screen as it was.
             */
            private void openFileLocation(String filePath) {
                try {
                    File file = new File(filePath);
                    if (!file.exists()) return;

                    if (System.getProperty("os.name").toLowerCase().contains("win")) {
                        Runtime.getRuntime().exec(new String[]{"explorer.exe", "/select,", file.getAbsolutePath()});
                    } else {
                        Desktop.getDesktop().open(file.getParentFile());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * left and rowWidth come from the enclosing list, and y is this row's top. Header rows
             * draw an accent title with a 1 px rule at y+23, detection rows a 42 px card, and
             * profile rows a 34 px card. Blank rows draw nothing, which leaves a 48 px gap.
             */
            public void method_25343(class_332 graphics, int mouseX, int mouseY, boolean hovered, float delta) {
                int y = super.method_46427();
                int left = TerminalReportWidget.this.method_25342();
                int rowWidth = TerminalReportWidget.this.method_25322();

                // Render blank line spacing
                if (type == TYPE_BLANK) return;

                if (type == TYPE_SECTION_HEADER) {
                    // Render section headers with accent highlight line
                    graphics.method_25294(left + 8, y + 23, left + rowWidth - 8, y + 24, fadeColor(COLOR_BORDER, screenFade * tabFade));
                    graphics.method_51439(DetectorScreen.this.field_22793, class_2561.method_43470(text).method_27696(STYLE_MEDIUM), left + 8, y + 8, fadeColor(COLOR_ACCENT, screenFade * tabFade), false);
                } 
                else if (type == TYPE_DETECTION) {
                    int cardX = left + 4;
                    int cardY = y + 2;
                    int cardW = rowWidth - 8;
                    int cardH = 42;

                    // The card lightens on hover, and the right-hand tag changes with it.
                    int cardBg = hovered ? 0xFF22252B : COLOR_SUB_CARD_BG;

                    ShaderRenderer.drawRoundedRectFill(graphics, cardX, cardY, cardW, cardH, 4.0f, fadeColor(cardBg, screenFade * tabFade));
                    
                    // A row with no detection is a message row: a cyan dot and gray text,
                    // whatever color it was built with.
                    if (this.detection == null) {
                        // Icon / Message style rendering (empty state fallback)
                        ShaderRenderer.drawRoundedRectFill(graphics, cardX + 12, cardY + 18, 5, 5, 2.5f, fadeColor(COLOR_CYAN, screenFade * tabFade));
                        graphics.method_51439(DetectorScreen.this.field_22793, class_2561.method_43470(text).method_27696(STYLE_SMALL), cardX + 22, cardY + 16, fadeColor(COLOR_GRAY, screenFade * tabFade), false);
                    } else {
                        SystemScanner.Detection d = this.detection;
                        
                        // Left color border tab
                        ShaderRenderer.drawRoundedRectFill(graphics, cardX + 2, cardY + 4, 3.0f, cardH - 8, 1.5f, fadeColor(this.color, screenFade * tabFade));
                        
                        // Top right: Render 'Last Used/Modified' details if present
                        int maxNameWidth;
                        // Name space ends 16 px before the time text, or else before the 92 px
                        // reserved on the right for the tag. A 480 px card with no time leaves 480
                        // - 120 = 360 px for the name.
                        if (d.lastUsedTime != null && !d.lastUsedTime.isEmpty()) {
                            String timeStr = "Last run/mod: " + d.lastUsedTime;
                            int timeW = DetectorScreen.this.field_22793.method_27525(class_2561.method_43470(timeStr).method_27696(STYLE_SMALL));
                            int timeX = cardX + cardW - timeW - 12 - 92; // Left of "LOCATED" tag
                            graphics.method_51439(DetectorScreen.this.field_22793, class_2561.method_43470(timeStr).method_27696(STYLE_SMALL), timeX, cardY + 9, fadeColor(COLOR_GRAY, screenFade * tabFade), false);
                            maxNameWidth = (timeX - (cardX + 12) - 16);
                        } else {
                            maxNameWidth = (cardW - 12 - 92 - 16); // Reserved on right for "LOCATED" tag
                        }

                        // Card Header Name (Simplified file / process name)
                        String displayName = truncateToWidth(d.name, maxNameWidth, STYLE_MEDIUM);
                        graphics.method_51439(DetectorScreen.this.field_22793, class_2561.method_43470(displayName).method_27696(STYLE_MEDIUM), cardX + 12, cardY + 7, fadeColor(COLOR_WHITE, screenFade * tabFade), false);

                        // Path and notes sub-line
                        String details = getSimplifiedPath(d.fullPath);
                        if (d.reason != null && !d.reason.isEmpty()) {
                            // The reason is appended after the shortened path with a bullet
                            // separator, and the whole line is cut to cardW - 140.
                            details += "  •  " + d.reason;
                        }
                        String truncatedDetails = truncateToWidth(details, cardW - 140);
                        graphics.method_51439(DetectorScreen.this.field_22793, class_2561.method_43470(truncatedDetails).method_27696(STYLE_SMALL), cardX + 12, cardY + 23, fadeColor(COLOR_GRAY, screenFade * tabFade), false);

                        // Right side directory action tag
                        int tagBg = 0x12FFFFFF;
                        int tagTextCol = hovered ? COLOR_ACCENT : COLOR_GRAY;
                        // The tag's label and width change on hover, while its right edge stays 12
                        // px in from the card edge.
                        String tagStr = hovered ? "OPEN DIRECTORY" : "LOCATED";
                        int tagW = DetectorScreen.this.field_22793.method_27525(class_2561.method_43470(tagStr).method_27696(STYLE_SMALL)) + 12;
                        int tagX = cardX + cardW - tagW - 12;
                        int tagY = cardY + 14;
                        int tagH = 14;

                        ShaderRenderer.drawRoundedRectFill(graphics, tagX, tagY, tagW, tagH, 3.0f, fadeColor(tagBg, screenFade * tabFade));
                        graphics.method_51439(DetectorScreen.this.field_22793, class_2561.method_43470(tagStr).method_27696(STYLE_SMALL), tagX + 6, tagY + 3, fadeColor(tagTextCol, screenFade * tabFade), false);
                    }
                } else if (type == TYPE_PROFILE) {
                    int cardX = left + 4;
                    int cardY = y + 2;
                    int cardW = rowWidth - 8;
                    int cardH = 34;

                    int cardBg = hovered ? 0xFF22252B : COLOR_SUB_CARD_BG;
                    ShaderRenderer.drawRoundedRectFill(graphics, cardX, cardY, cardW, cardH, 4.0f, fadeColor(cardBg, screenFade * tabFade));

                    // Profile rows have no other state, so the row color is read back to pick the
                    // dot: cyan means clean and anything else is shown red.
                    boolean isClean = (this.color == COLOR_CYAN);
                    int indicatorColor = isClean ? COLOR_CYAN : COLOR_RED;
                    ShaderRenderer.drawRoundedRectFill(graphics, cardX + 12, cardY + 14, 6, 6, 3.0f, fadeColor(indicatorColor, screenFade * tabFade));
                    graphics.method_51439(DetectorScreen.this.field_22793, class_2561.method_43470(text).method_27696(STYLE_MEDIUM), cardX + 24, cardY + 11, fadeColor(COLOR_WHITE, screenFade * tabFade), false);
                }
            }

            /**
             * Turns backslashes into slashes, then returns the path from the first ".minecraft",
             * else from the first "appdata/roaming", else its last three segments. Both searches
             * ignore case, but the original case is kept in the result. For example,
             * "C:\Games\.minecraft\mods\a.jar" gives ".minecraft/mods/a.jar",
             * "D:/tools/bin/app/run.exe" gives "bin/app/run.exe", "a/b" stays "a/b", and null
             * gives "".
             */
            private String getSimplifiedPath(String path) {
                if (path == null) return "";
                String p = path.replace("\\", "/");
                
                // Truncate path to start at .minecraft if present
                int idx = p.toLowerCase().indexOf(".minecraft");
                if (idx != -1) {
                    return p.substring(idx);
                }
                
                // Or start at appdata/roaming if present
                int appdataIdx = p.toLowerCase().indexOf("appdata/roaming");
                if (appdataIdx != -1) {
                    return p.substring(appdataIdx);
                }

                // Simplify by keeping only the last 3 segments
                String[] parts = p.split("/");
                if (parts.length > 2) {
                    return parts[parts.length - 3] + "/" + parts[parts.length - 2] + "/" + parts[parts.length - 1];
                }
                return p;
            }

            /**
             * Returns the row's plain text with no style applied.
             */
            public class_2561 method_37006() {
                return class_2561.method_43470(text);
            }
        }
    }
}
