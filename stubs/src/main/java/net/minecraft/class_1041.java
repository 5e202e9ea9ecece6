// Stand-in for Minecraft (the host): the game window's GUI size and scale (physical pixels per GUI pixel).
package net.minecraft;

public class class_1041 {
    private final int guiWidth;
    private final int guiHeight;
    private final int guiScale;

    public class_1041(int guiWidth, int guiHeight, int guiScale) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.guiScale = guiScale;
    }

    public int method_4495() {
        return guiScale;
    }

    /**
     * Fixed at construction; Minecraft's window recomputes the GUI size from the framebuffer size
     * and scale.
     */
    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }
}
