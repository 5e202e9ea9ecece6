// Stand-in for Minecraft (the host): a texture sampler.
package net.minecraft;

import com.mojang.blaze3d.textures.FilterMode;

public abstract class class_12137 {
    /** The filter used when a texture is drawn larger than it is. */
    public abstract FilterMode magFilter();
}
