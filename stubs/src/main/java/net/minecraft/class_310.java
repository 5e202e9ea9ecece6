// Stand-in for Minecraft (the host): the client. It holds the current screen, ticks it and draws it into a
// frame image; the stand-in start (net.fabricmc.loader.Start) shows those frames in a window and feeds it input.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

public class class_310 {
    private static class_310 instance;

    public final File field_1697;
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774 = new class_309();
    /** The screen shown now. */
    public class_437 field_1755;
    private final class_1041 window;
    private volatile boolean running = true;
    private List<String> lastFrameText = List.of();

    public class_310(File runDirectory, int guiWidth, int guiHeight, int guiScale) {
        this.field_1697 = runDirectory;
        this.window = new class_1041(guiWidth, guiHeight, guiScale);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    /** Shows a screen: it becomes current first, then it is built for the window's GUI size. */
    public void method_1507(class_437 screen) {
        // Unlike Minecraft, the screen shown before is not told it is removed, and null stays null
        // rather than becoming the title screen when no world is loaded.
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, window.guiWidth(), window.guiHeight());
        }
    }

    /** Asks the client to stop after the frame it is in. */
    public void method_1592() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void tick() {
        if (field_1755 != null) {
            field_1755.method_25393();
        }
    }

    /** Draws the current screen into a new frame of physical pixels. */
    public BufferedImage render(int mouseX, int mouseY, float delta) {
        int scale = window.method_4495();
        BufferedImage frame = new BufferedImage(window.guiWidth() * scale, window.guiHeight() * scale, BufferedImage.TYPE_INT_RGB);
        class_332 graphics = new class_332(frame, scale);
        if (field_1755 != null) {
            field_1755.method_25394(graphics, mouseX, mouseY, delta);
        }
        lastFrameText = graphics.drawnText();
        return frame;
    }

    /** The texts the last frame showed, in drawing order. */
    public List<String> lastFrameText() {
        return lastFrameText;
    }
}
