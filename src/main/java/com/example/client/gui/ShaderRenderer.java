package com.example.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * SDF 抗锯齿圆角矩形渲染器
 *
 * 在 CPU 上逐像素计算圆角区域的覆盖率 alpha，按物理像素绘制，
 * 直边部分用整块矩形填充，圆角部分按行合并相同颜色的像素段。
 */
@Environment(EnvType.CLIENT)
public class ShaderRenderer {

    public static void drawRoundedRect(class_332 graphics, float x, float y,
                                        float w, float h, float radius,
                                        int fillColor, int borderColor, float borderWidth) {
        // Non-positive sizes draw nothing.
        if (w <= 0 || h <= 0) return;

        // Alpha is the top byte of each color; a zero alpha drops that part entirely, and with
        // neither part visible nothing is drawn.
        int fA = (fillColor >>> 24) & 0xFF;
        int bA = (borderColor >>> 24) & 0xFF;
        boolean hasFill = fA > 0;
        boolean hasBorder = bA > 0 && borderWidth > 0;
        if (!hasFill && !hasBorder) return;

        // Fill without border takes the simpler path, which never blends two colors.
        if (hasFill && !hasBorder) {
            drawRoundedRectFill(graphics, x, y, w, h, radius, fillColor);
            return;
        }

        class_310 mc = class_310.method_1551();
        float scale = mc.method_22683().method_4495();

        float px = x * scale;
        float py = y * scale;
        float pw = w * scale;
        float ph = h * scale;
        // The radius is clamped to half the shorter side so opposite arcs never cross; e.g. w=10,
        // h=6 at scale 2 gives pw=20, ph=12, and radius 8 becomes pr=6.
        float pr = Math.min(radius * scale, Math.min(pw, ph) * 0.5f);
        float pbw = borderWidth * scale;

        // A radius under half a physical pixel would not show, so square corners are drawn; the
        // border stays at least one physical pixel even when pbw rounds to 0.
        if (pr < 0.5f) {
            int borderPx = Math.max(1, Math.round(pbw));
            graphics.method_51448().pushMatrix();
            // Scaling by 1/scale makes the integer coordinates below physical pixels; every return
            // after this push must pop.
            graphics.method_51448().scale(1 / scale, 1 / scale);

            // Rounding snaps each edge to the nearest physical pixel, since this path has no
            // antialiasing.
            int iL = Math.round(px), iT = Math.round(py);
            int iR = Math.round(px + pw), iB = Math.round(py + ph);

            if (hasFill) {
                graphics.method_25294(iL + borderPx, iT + borderPx, iR - borderPx, iB - borderPx, fillColor);
            }
            // Top and bottom strips span the full width, and the side strips skip those rows, so
            // no pixel is covered twice and translucent borders keep a uniform alpha.
            graphics.method_25294(iL, iT, iR, iT + borderPx, borderColor);
            graphics.method_25294(iL, iB - borderPx, iR, iB, borderColor);
            graphics.method_25294(iL, iT + borderPx, iL + borderPx, iB - borderPx, borderColor);
            graphics.method_25294(iR - borderPx, iT + borderPx, iR, iB - borderPx, borderColor);

            graphics.method_51448().popMatrix();
            return;
        }

        graphics.method_51448().pushMatrix();
        graphics.method_51448().scale(1 / scale, 1 / scale);

        // Floor and ceil take in every partly covered pixel, so the SDF can give edge pixels
        // fractional alpha.
        int iL = (int) Math.floor(px);
        int iT = (int) Math.floor(py);
        int iR = (int) Math.ceil(px + pw);
        int iB = (int) Math.ceil(py + ph);
        int borderPx = Math.max(1, Math.round(pbw));
        // The corner box is one pixel larger than the radius to hold the antialiased fringe; e.g.
        // pr=3.2 gives cornerSize 5. It is never narrower than the border, so the fill pieces and
        // border strips below stay apart.
        int cornerSize = Math.max((int) Math.ceil(pr) + 1, borderPx);

        // Center and half-extents in physical pixels feed the rounded-box distance function.
        float cx = px + pw * 0.5f;
        float cy = py + ph * 0.5f;
        float hx = pw * 0.5f;
        float hy = ph * 0.5f;

        // If two corner boxes would touch or overlap, the whole rectangle goes per pixel so no
        // pixel is drawn twice.
        boolean small = cornerSize * 2 >= (iR - iL) || cornerSize * 2 >= (iB - iT);
        if (small) {
            sdfRegionFillBorder(graphics, iL, iT, iR, iB, cx, cy, hx, hy, pr, pbw,
                fillColor, borderColor, hasFill);
        } else {
            if (hasFill) {
                // Fill is a cross of three non-overlapping pieces inside the border strips, so
                // translucent fill stays even.
                graphics.method_25294(iL + cornerSize, iT + borderPx, iR - cornerSize, iB - borderPx, fillColor);
                graphics.method_25294(iL + borderPx, iT + cornerSize, iL + cornerSize, iB - cornerSize, fillColor);
                graphics.method_25294(iR - cornerSize, iT + cornerSize, iR - borderPx, iB - cornerSize, fillColor);
            }
            // Straight border strips stop at the corner boxes; the corners come from the SDF pass
            // below.
            graphics.method_25294(iL + cornerSize, iT, iR - cornerSize, iT + borderPx, borderColor);
            graphics.method_25294(iL + cornerSize, iB - borderPx, iR - cornerSize, iB, borderColor);
            graphics.method_25294(iL, iT + cornerSize, iL + borderPx, iB - cornerSize, borderColor);
            graphics.method_25294(iR - borderPx, iT + cornerSize, iR, iB - cornerSize, borderColor);

            sdfRegionFillBorder(graphics, iL, iT, iL + cornerSize, iT + cornerSize, cx, cy, hx, hy, pr, pbw,
                fillColor, borderColor, hasFill);
            sdfRegionFillBorder(graphics, iR - cornerSize, iT, iR, iT + cornerSize, cx, cy, hx, hy, pr, pbw,
                fillColor, borderColor, hasFill);
            sdfRegionFillBorder(graphics, iL, iB - cornerSize, iL + cornerSize, iB, cx, cy, hx, hy, pr, pbw,
                fillColor, borderColor, hasFill);
            sdfRegionFillBorder(graphics, iR - cornerSize, iB - cornerSize, iR, iB, cx, cy, hx, hy, pr, pbw,
                fillColor, borderColor, hasFill);
        }

        graphics.method_51448().popMatrix();
    }

    public static void drawRoundedRectFill(class_332 graphics, float x, float y,
                                            float w, float h, float radius, int fillColor) {
        if (w <= 0 || h <= 0) return;

        int fA = (fillColor >>> 24) & 0xFF;
        if (fA == 0) return;

        class_310 mc = class_310.method_1551();
        float scale = mc.method_22683().method_4495();

        float px = x * scale;
        float py = y * scale;
        float pw = w * scale;
        float ph = h * scale;
        float pr = Math.min(radius * scale, Math.min(pw, ph) * 0.5f);

        if (pr < 0.5f) {
            // No matrix change here, so these are GUI coordinates truncated toward zero.
            graphics.method_25294((int) x, (int) y, (int) (x + w), (int) (y + h), fillColor);
            return;
        }

        graphics.method_51448().pushMatrix();
        graphics.method_51448().scale(1 / scale, 1 / scale);

        int iL = (int) Math.floor(px);
        int iT = (int) Math.floor(py);
        int iR = (int) Math.ceil(px + pw);
        int iB = (int) Math.ceil(py + ph);
        int cornerSize = (int) Math.ceil(pr) + 1;

        float cx = px + pw * 0.5f;
        float cy = py + ph * 0.5f;
        float hx = pw * 0.5f;
        float hy = ph * 0.5f;
        // RGB is kept apart so alpha can be scaled by coverage per pixel.
        int fillRGB = fillColor & 0x00FFFFFF;

        boolean small = cornerSize * 2 >= (iR - iL) || cornerSize * 2 >= (iB - iT);
        if (small) {
            sdfRegionFill(graphics, iL, iT, iR, iB, cx, cy, hx, hy, pr, fA, fillRGB);
        } else {
            // Center column full height plus side bands between the corner boxes; the pieces do
            // not overlap.
            graphics.method_25294(iL + cornerSize, iT, iR - cornerSize, iB, fillColor);
            graphics.method_25294(iL, iT + cornerSize, iL + cornerSize, iB - cornerSize, fillColor);
            graphics.method_25294(iR - cornerSize, iT + cornerSize, iR, iB - cornerSize, fillColor);
            sdfRegionFill(graphics, iL, iT, iL + cornerSize, iT + cornerSize, cx, cy, hx, hy, pr, fA, fillRGB);
            sdfRegionFill(graphics, iR - cornerSize, iT, iR, iT + cornerSize, cx, cy, hx, hy, pr, fA, fillRGB);
            sdfRegionFill(graphics, iL, iB - cornerSize, iL + cornerSize, iB, cx, cy, hx, hy, pr, fA, fillRGB);
            sdfRegionFill(graphics, iR - cornerSize, iB - cornerSize, iR, iB, cx, cy, hx, hy, pr, fA, fillRGB);
        }

        graphics.method_51448().popMatrix();
    }

    // ==================== CPU SDF rendering ====================

    private static void sdfRegionFill(class_332 graphics,
                                       int x0, int y0, int x1, int y1,
                                       float cx, float cy, float hx, float hy,
                                       float pr, int fA, int fillRGB) {
        for (int iy = y0; iy < y1; iy++) {
            float pcy = iy + 0.5f;
            // Distance past the straight vertical extent; clamped to 0 so inside that band only x
            // decides.
            float qy = Math.abs(pcy - cy) - (hy - pr);
            float qyc = Math.max(qy, 0f);
            // Rows a full pixel or more beyond the arc have zero coverage for every x.
            if (qyc >= pr + 1.0f) continue;

            int spanStart = -1;

            for (int ix = x0; ix < x1; ix++) {
                float pcx = ix + 0.5f;
                float qx = Math.abs(pcx - cx) - (hx - pr);
                float qxc = Math.max(qx, 0f);
                float dist = length(qxc, qyc) - pr;
                // Coverage ramps linearly across one pixel centered on the edge: dist -0.5 gives
                // 1, 0 gives 0.5, 0.5 gives 0.
                float cov = clamp01(0.5f - dist);

                // Fully covered pixels are merged into one rectangle per run to cut draw calls.
                if (cov >= 1.0f) {
                    if (spanStart < 0) {
                        spanStart = ix;
                    }
                } else {
                    if (spanStart >= 0) {
                        graphics.method_25294(spanStart, iy, ix, iy + 1, fA << 24 | fillRGB);
                        spanStart = -1;
                    }
                    if (cov > 0f) {
                        // Partial alpha truncates; e.g. fA=200 at cov=0.25 gives 50.
                        int a = clampByte((int) (fA * cov));
                        graphics.method_25294(ix, iy, ix + 1, iy + 1, (a << 24) | fillRGB);
                    }
                }
            }
            // Flush a run that reaches the right edge of the region.
            if (spanStart >= 0) {
                graphics.method_25294(spanStart, iy, x1, iy + 1, fA << 24 | fillRGB);
            }
        }
    }

    private static void sdfRegionFillBorder(class_332 graphics,
                                             int x0, int y0, int x1, int y1,
                                             float cx, float cy, float hx, float hy,
                                             float pr, float pbw,
                                             int fillColor, int borderColor,
                                             boolean hasFill) {
        int fA = (fillColor >>> 24) & 0xFF, fR = (fillColor >>> 16) & 0xFF, fG = (fillColor >>> 8) & 0xFF, fB = fillColor & 0xFF;
        int bA = (borderColor >>> 24) & 0xFF, bR = (borderColor >>> 16) & 0xFF, bG = (borderColor >>> 8) & 0xFF, bB = borderColor & 0xFF;

        for (int iy = y0; iy < y1; iy++) {
            float pcy = iy + 0.5f;
            float qy = Math.abs(pcy - cy) - (hy - pr);
            float qyc = Math.max(qy, 0f);
            if (qyc >= pr + 1.0f) continue;

            // Adjacent pixels with the same packed color are merged; runs with zero alpha are
            // never drawn.
            int batchStart = x0;
            int lastColor = 0;
            boolean batchActive = false;

            for (int ix = x0; ix < x1; ix++) {
                float pcx = ix + 0.5f;
                float qx = Math.abs(pcx - cx) - (hx - pr);
                float qxc = Math.max(qx, 0f);
                float dist = length(qxc, qyc) - pr;

                float outerCov = clamp01(0.5f - dist);
                int color = 0;

                if (outerCov > 0f) {
                    // Distance to the inner edge of the border band; 0.5 or more means wholly
                    // inside the border.
                    float innerDist = dist + pbw;
                    if (innerDist >= 0.5f) {
                        int a = clampByte((int) (bA * outerCov));
                        color = (a << 24) | (bR << 16) | (bG << 8) | bB;
                    } else if (innerDist <= -0.5f) {
                        if (hasFill) {
                            int a = clampByte((int) (fA * outerCov));
                            color = (a << 24) | (fR << 16) | (fG << 8) | fB;
                        }
                    } else {
                        // t blends fill (0) to border (1) across the inner edge; innerDist 0 gives
                        // t=0.5.
                        float t = clamp01(0.5f + innerDist);
                        if (hasFill) {
                            int a = clampByte((int) (outerCov * lerp(fA, bA, t)));
                            int r = clampByte((int) lerp(fR, bR, t));
                            int g = clampByte((int) lerp(fG, bG, t));
                            int bb = clampByte((int) lerp(fB, bB, t));
                            color = (a << 24) | (r << 16) | (g << 8) | bb;
                        } else {
                            // Without fill, border alpha fades to zero across the inner edge.
                            int a = clampByte((int) (bA * outerCov * t));
                            color = (a << 24) | (bR << 16) | (bG << 8) | bB;
                        }
                    }
                }

                // A color change flushes the previous run and starts a new one at this pixel.
                if (batchActive && color != lastColor) {
                    if (lastColor >>> 24 > 0) {
                        graphics.method_25294(batchStart, iy, ix, iy + 1, lastColor);
                    }
                    batchStart = ix;
                }
                if (!batchActive) { batchStart = ix; batchActive = true; }
                lastColor = color;
            }
            if (batchActive && lastColor >>> 24 > 0) {
                graphics.method_25294(batchStart, iy, x1, iy + 1, lastColor);
            }
        }
    }

    private static float length(float x, float y) { return (float) Math.sqrt(x * x + y * y); }
    private static float clamp01(float v) { return v < 0f ? 0f : v > 1f ? 1f : v; }
    private static int clampByte(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    public static boolean isAvailable() { return true; }
}
