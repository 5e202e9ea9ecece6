// Stand-in for Minecraft (the host): the draw context of one frame. It draws into an image of physical pixels:
// every fill and text goes through the pose (a 2D matrix stack in GUI units) and then the GUI scale, and is
// alpha-blended over what is there.
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;

public class class_332 {
    private final Graphics2D graphics;
    private final int guiScale;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> drawnText = new ArrayList<>();

    public class_332(BufferedImage image, int guiScale) {
        this.graphics = image.createGraphics();
        this.guiScale = guiScale;
        graphics.setComposite(AlphaComposite.SrcOver);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    public Matrix3x2fStack method_51448() {
        return pose;
    }

    /** Fills the rectangle between two corners, in either order. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) {
            return;
        }
        graphics.setTransform(transform());
        graphics.setColor(new Color(color, true));
        graphics.fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    /** Draws text with its top-left corner at x, y; a shadow is the same text a pixel lower right, darker. */
    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) == 0) {
            return;
        }
        class_2960 fontId = font.fontId(text);
        graphics.setTransform(transform());
        graphics.setFont(font.font(fontId));
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, font.drawsSmooth(fontId)
                ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        float baseline = y + graphics.getFontMetrics().getAscent();
        if (shadow) {
            graphics.setColor(new Color((color & 0xFF000000) | ((color & 0xFCFCFC) >> 2), true));
            graphics.drawString(text.getString(), x + 1, baseline + 1);
        }
        graphics.setColor(new Color(color, true));
        graphics.drawString(text.getString(), x, baseline);
        drawnText.add(text.getString());
    }

    /** Every text drawn so far, in drawing order. */
    public List<String> drawnText() {
        return drawnText;
    }

    /** Limits drawing to a rectangle in GUI units until {@link #disableScissor()}. */
    void enableScissor(int x1, int y1, int x2, int y2) {
        // Each call replaces the clip, and disableScissor drops it entirely; Minecraft's draw
        // context keeps a stack that intersects nested scissor areas and restores the outer one
        // when the inner ends.
        graphics.setTransform(new AffineTransform());
        graphics.setClip(x1 * guiScale, y1 * guiScale, (x2 - x1) * guiScale, (y2 - y1) * guiScale);
    }

    void disableScissor() {
        graphics.setClip(null);
    }

    private AffineTransform transform() {
        AffineTransform transform = AffineTransform.getScaleInstance(guiScale, guiScale);
        transform.concatenate(new AffineTransform(pose.m00, pose.m01, pose.m10, pose.m11, pose.m20, pose.m21));
        return transform;
    }
}
