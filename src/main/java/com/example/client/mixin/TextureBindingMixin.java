package com.example.client.mixin;

import com.mojang.blaze3d.textures.FilterMode;

import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12134;
import net.minecraft.class_12137;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(targets = "net/minecraft/class_12247$class_12338")
public class TextureBindingMixin {

    @Shadow
    @Final
    @Mutable
    private Supplier<class_12137> comp_5229;

    /**
     * This constructor is called when a texture binding is created.
     * We wrap the sampler supplier to return our smooth sampler instead.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void onInit(class_2960 texture, Supplier<class_12137> originalSamplerSupplier, CallbackInfo ci) {
        // A null texture keeps the original supplier.
        if (texture == null) return; // Defensive null check

        // The whole "modid" namespace is matched regardless of path; any other namespace matches
        // only by "font" or "glyph" in the path.
        String path = texture.method_12832();
        String namespace = texture.method_12836();

        // Only apply smooth filtering to textures related to text rendering
        if (namespace.equals("modid") || path.contains("font") || path.contains("glyph")) {
            // Replace the sampler supplier with one that returns our smooth version
            this.comp_5229 = new Supplier<>() {
                // Cached per binding: the first non-null original sampler fixes the result, and
                // later ones are ignored.
                private class_12137 smoothSampler = null;

                @Override
                public class_12137 get() {
                    // The original supplier is still called on every get; a null result is
                    // returned uncached, so a later non-null one is still handled.
                    class_12137 originalSampler = originalSamplerSupplier.get();
                    if (originalSampler == null) return null; // Defensive null check

                    if (smoothSampler == null) {
                        if (originalSampler instanceof class_12134) {
                            class_12134 glSampler = (class_12134) originalSampler;
                            smoothSampler = new class_12134(
                                glSampler.method_75286(),
                                glSampler.method_75287(),
                                FilterMode.LINEAR,
                                FilterMode.LINEAR,
                                glSampler.method_76230(),
                                glSampler.method_76519()
                            );
                        } else {
                            // Other sampler types are passed through unchanged and cached.
                            smoothSampler = originalSampler;
                        }
                    }
                    return smoothSampler;
                }
            };
        }
    }
}
