// Stand-in for Minecraft (the host): a sampler of the GL back end, built from its address modes, filters,
// anisotropy and level-of-detail limit.
package net.minecraft;

import com.mojang.blaze3d.textures.FilterMode;

public final class class_12134 extends class_12137 {
    private final int addressModeU;
    private final int addressModeV;
    private final FilterMode minFilter;
    private final FilterMode magFilter;
    private final int maxAnisotropy;
    private final double maxLod;

    public class_12134(int addressModeU, int addressModeV, FilterMode minFilter, FilterMode magFilter,
                       int maxAnisotropy, double maxLod) {
        this.addressModeU = addressModeU;
        this.addressModeV = addressModeV;
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        this.maxAnisotropy = maxAnisotropy;
        this.maxLod = maxLod;
    }

    public int method_75286() {
        return addressModeU;
    }

    public int method_75287() {
        return addressModeV;
    }

    public int method_76230() {
        return maxAnisotropy;
    }

    public double method_76519() {
        return maxLod;
    }

    public FilterMode minFilter() {
        return minFilter;
    }

    @Override
    public FilterMode magFilter() {
        return magFilter;
    }
}
