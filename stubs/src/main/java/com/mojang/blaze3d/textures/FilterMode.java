// Stand-in for Minecraft (the host): how a texture sampler filters texels. Samplers start with NEAREST.
package com.mojang.blaze3d.textures;

public enum FilterMode {
    NEAREST,
    LINEAR
}
