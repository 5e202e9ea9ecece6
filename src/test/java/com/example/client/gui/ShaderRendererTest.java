/*
 * Draws a filled and an outlined rounded rectangle at GUI scale 2 into plain images and checks
 * single pixels by their blue channel. Uncovered pixels stay at 0 and fully covered white pixels
 * read 255.
 */
package com.example.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;

/** Rounded rectangles drawn at GUI scale 2: 40 by 20 GUI pixels at 10, 10 cover physical pixels 20 to 99 and 20 to 59. */
class ShaderRendererTest {

    @Test
    void roundedCornersArePartlyCoveredAndBordersLeaveTheMiddleEmpty() {
        new class_310(new File("."), 854, 480, 2);
        BufferedImage filled = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        ShaderRenderer.drawRoundedRectFill(new class_332(filled, 2), 10, 10, 40, 20, 6.0f, 0xFFFFFFFF);

        // The outer corner pixel lies outside the 6-unit radius, which is 12 physical pixels, so
        // it stays uncovered. The middle pixel (60, 40) and the left edge at mid-height (20, 40)
        // are fully covered.
        assertEquals(0, blue(filled, 20, 20));
        assertEquals(255, blue(filled, 60, 40));
        assertEquals(255, blue(filled, 20, 40));
        boolean partlyCovered = false;
        // Row 23 crosses the top-left curve across x 20 to 31, the 12-pixel radius. At least one
        // pixel there must be partly covered, which shows anti-aliased edges.
        for (int x = 20; x < 32; x++) {
            int value = blue(filled, x, 23);
            partlyCovered |= value > 0 && value < 255;
        }
        assertTrue(partlyCovered);

        BufferedImage border = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        // Here the fill colour is 0 and the border is white with width 1. The centre stays black,
        // while the top edge at y 20 and the left edge at x 20 are white.
        ShaderRenderer.drawRoundedRect(new class_332(border, 2), 10, 10, 40, 20, 6.0f, 0, 0xFFFFFFFF, 1.0f);
        assertEquals(0, blue(border, 60, 40));
        assertEquals(255, blue(border, 60, 20));
        assertEquals(255, blue(border, 20, 40));
    }

    private static int blue(BufferedImage image, int x, int y) {
        return image.getRGB(x, y) & 0xFF;
    }
}
