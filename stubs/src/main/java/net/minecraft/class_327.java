// Stand-in for Minecraft (the host): the text renderer. A font is read from "assets/NAMESPACE/font/PATH.json"
// on the class path; its "reference" provider names the font it uses, and "minecraft:default" is the built-in
// font (an AWT sans-serif font, 8 GUI pixels high). Widths are measured in GUI pixels with the same metrics that
// drawing uses. Each font draws through its own font texture: where the sampler that its texture binding hands
// out filters LINEAR, text is drawn smoothed.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.textures.FilterMode;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class class_327 {
    static final class_2960 DEFAULT_FONT = class_2960.method_60655("minecraft", "default");
    private static final Font BUILT_IN = new Font(Font.SANS_SERIF, Font.PLAIN, 8);
    private static final FontRenderContext MEASURE = new FontRenderContext(null, true, true);

    private final Map<class_2960, Font> fonts = new HashMap<>();
    private final Map<class_2960, class_11405> textures = new HashMap<>();

    public int method_27525(class_2561 text) {
        return (int) Math.ceil(font(fontId(text)).getStringBounds(text.getString(), MEASURE).getWidth());
    }

    class_2960 fontId(class_2561 text) {
        return text.style().font() instanceof class_11719.class_11721 resource ? resource.id() : DEFAULT_FONT;
    }

    /**
     * A font is read the first time its id is asked for and kept for the renderer's life;
     * Minecraft's text renderer uses fonts loaded when resources are reloaded.
     */
    Font font(class_2960 id) {
        Font font = fonts.get(id);
        if (font == null) {
            font = load(id);
            fonts.put(id, font);
        }
        return font;
    }

    /** Binds the font's texture as a draw does and tells whether its sampler smooths the glyphs. */
    boolean drawsSmooth(class_2960 id) {
        class_11405 texture = textures.computeIfAbsent(id, key -> new class_11405());
        class_12137 sampler = new class_12247.class_12338(id, texture::method_75484).comp_5229().get();
        return sampler != null && sampler.magFilter() == FilterMode.LINEAR;
    }

    /** Follows the font's reference provider; a font without a readable definition uses the built-in one. */
    private Font load(class_2960 id) {
        if (id.equals(DEFAULT_FONT)) {
            return BUILT_IN;
        }
        String resource = "assets/" + id.method_12836() + "/font/" + id.method_12832() + ".json";
        try (InputStream in = class_327.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return BUILT_IN;
            }
            JsonObject definition = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Only the first reference provider counts and every other provider is skipped;
            // Minecraft's font combines all its providers, looking each glyph up in them in order.
            for (JsonElement provider : definition.getAsJsonArray("providers")) {
                JsonObject p = provider.getAsJsonObject();
                if ("reference".equals(p.get("type").getAsString())) {
                    String[] target = p.get("id").getAsString().split(":", 2);
                    class_2960 targetId = target.length == 2 ? class_2960.method_60655(target[0], target[1])
                            : class_2960.method_60655("minecraft", target[0]);
                    return targetId.equals(id) ? BUILT_IN : font(targetId);
                }
            }
        } catch (Exception e) {
            System.err.println("[Font] Could not read " + resource + ": " + e);
        }
        return BUILT_IN;
    }
}
