/*
 * Tests the mixins as woven into the client's classes. The first test checks that showing a
 * class_442 opens DetectorScreen and starts a scan only on the first show. The other two check
 * texture samplers: font textures and selected texture ids get LINEAR samplers, and other textures
 * keep their own.
 */
package com.example.client.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.client.gui.DetectorScreen;
import com.example.scanner.SystemScanner;
import com.mojang.blaze3d.textures.FilterMode;
import java.io.File;
import java.util.function.Supplier;
import net.minecraft.class_1044;
import net.minecraft.class_11405;
import net.minecraft.class_12134;
import net.minecraft.class_12137;
import net.minecraft.class_12247;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_442;
import org.junit.jupiter.api.Test;

/** The three mixins, woven into the host's classes by the stand-in loader as the start does. */
class MixinsTest {

    @Test
    void titleScreenOpensTheReportWithANewScanOnlyOnItsFirstInit() throws Exception {
        // The wait ensures the "earlier" detection is added after any running scan, so only the
        // scan started by method_1507 can remove it.
        while (SystemScanner.isScanning()) {
            Thread.sleep(50);
        }
        // A scan clears earlier detections as it starts, so this one is gone once a scan has begun.
        SystemScanner.addDetectionExternal("earlier", "l", "p", "path", "CONFIG FILE", "r");
        class_310 client = new class_310(new File("."), 854, 480, 2);
        class_442 title = new class_442();

        client.method_1507(title);

        assertInstanceOf(DetectorScreen.class, client.field_1755);
        assertTrue(SystemScanner.getDetections().stream().noneMatch(d -> d.name.equals("earlier")));
        // Showing the same class_442 again leaves it in place, so the redirect and the new scan
        // happen only on its first init.
        client.method_1507(title);
        assertSame(title, client.field_1755);
    }

    @Test
    void fontTexturesSampleLinearWhileOtherTexturesKeepTheirSampler() {
        // An anonymous class_1044 keeps the default NEAREST sampler, which the font texture's
        // LINEAR min and mag filters are compared against.
        class_1044 plain = new class_1044() {
        };
        class_12137 plainSampler = plain.method_75484();
        class_12134 font = (class_12134) new class_11405().method_75484();

        assertEquals(FilterMode.NEAREST, plainSampler.magFilter());
        assertEquals(FilterMode.LINEAR, font.minFilter());
        assertEquals(FilterMode.LINEAR, font.magFilter());
        assertEquals(class_1044.CLAMP_TO_EDGE, font.method_75286());
    }

    @Test
    void textureBindingsOfTheModAndOfFontsHandOutLinearSamplers() {
        class_12137 nearest = new class_1044() {
        }.method_75484();
        // The supplier stands for the sampler the binding had before. Mod textures, font files and
        // glyphs are handed LINEAR samplers, while the stone texture gets back this same NEAREST
        // instance.
        Supplier<class_12137> original = () -> nearest;

        for (String id : new String[] {"modid:textures/gui/panel.png", "minecraft:font/ascii.png", "minecraft:glyphs/0"}) {
            String[] parts = id.split(":");
            class_12137 sampler = new class_12247.class_12338(class_2960.method_60655(parts[0], parts[1]), original)
                    .comp_5229().get();
            assertEquals(FilterMode.LINEAR, sampler.magFilter(), id);
        }
        assertSame(nearest, new class_12247.class_12338(class_2960.method_60655("minecraft", "textures/block/stone.png"),
                original).comp_5229().get());
    }
}
