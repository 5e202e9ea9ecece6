package com.example.client.mixin;

import com.mojang.blaze3d.textures.FilterMode;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1044;
import net.minecraft.class_12134;
import net.minecraft.class_12137;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1044.class)
public class AbstractTextureMixin {

    @Shadow
    private class_12137 field_63613;

    /**
     * Built once per texture instance; later changes to the shadowed sampler are not picked up.
     */
    @Unique
    private class_12137 smoothSampler = null;

    /**
     * This method intercepts 'method_75484' (getSampler)
     * To redirect Text Renderers to use a LINEAR filtered sampler.
     */
    @Inject(method = "method_75484", at = @At("HEAD"), cancellable = true)
    private void onGetSampler(CallbackInfoReturnable<class_12137> cir) {
        // Any throwable is logged and swallowed; unless a return value was already set, the
        // original getter then runs.
        try {
            class_1044 self = (class_1044)(Object)this;

            if (self == null) return; // Defensive null check

            // Matches any class whose runtime name contains either string; other textures fall
            // through to the original getter.
            String className = self.getClass().getName();

            // Only modify Font Atlas textures (detected by class name)
            if (className.contains("FontTexture") || className.contains("class_11405")) {

                if (field_63613 == null) return; // Ensure original sampler exists

                if (smoothSampler == null) {
                    // Only this sampler type can be rebuilt with new filter modes.
                    if (field_63613 instanceof class_12134) {
                        class_12134 glSampler = (class_12134) field_63613;

                        // Clone the sampler but change filter modes to LINEAR
                        smoothSampler = new class_12134(
                            glSampler.method_75286(),
                            glSampler.method_75287(),
                            FilterMode.LINEAR,
                            FilterMode.LINEAR,
                            glSampler.method_76230(),
                            glSampler.method_76519()
                        );
                    } else {
                        // Other sampler types are cached and returned unchanged, so the override
                        // has no visible effect for them.
                        smoothSampler = field_63613; // Fallback if not GL sampler
                    }
                }

                // Return our custom smooth sampler instead of the default one
                cir.setReturnValue(smoothSampler);
            }
        } catch (Throwable e) {
            System.out.println("[FONT_TEXTURE_MIXIN] ERROR in onGetSampler:");
            e.printStackTrace();
        }
    }
}
