// Stand-in for Minecraft (the host): a texture. Every texture starts with a NEAREST sampler that clamps.
package net.minecraft;

import com.mojang.blaze3d.textures.FilterMode;

public abstract class class_1044 {
    /** Address mode that clamps coordinates to the edge. */
    public static final int CLAMP_TO_EDGE = 0;

    protected class_12137 field_63613 = new class_12134(CLAMP_TO_EDGE, CLAMP_TO_EDGE,
            FilterMode.NEAREST, FilterMode.NEAREST, 1, 1000.0);

    public class_12137 method_75484() {
        return field_63613;
    }
}
