package com.example.client.mixin;

import com.example.client.gui.DetectorScreen;
import com.example.scanner.SystemScanner;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 标题界面Mixin - 注入到标题界面显示时
 */
@Environment(EnvType.CLIENT)
@Mixin(class_442.class)
public class TitleScreenMixin {

    /**
     * Per instance: re-initializing the same title screen does not redirect again, but a new
     * instance will.
     */
    @Unique
    private boolean redirectedToScanner = false;

    @Inject(at = @At("HEAD"), method = "method_25426")
    private void onInit(CallbackInfo info) {
        // 在标题界面显示时，如果还没重定向过，则跳转到扫描器界面
        if (!redirectedToScanner) {
            // The flag is set before switching screens so re-entry into this instance's init
            // cannot loop.
            redirectedToScanner = true;
            class_310 client = class_310.method_1551();
            SystemScanner.startScan();
            client.method_1507(new DetectorScreen((class_442) (Object) this));
        }
    }
}
