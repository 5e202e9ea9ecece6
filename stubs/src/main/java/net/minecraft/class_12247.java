// Stand-in for Minecraft (the host): what a draw binds before it runs.
package net.minecraft;

import java.util.function.Supplier;

public final class class_12247 {
    private class_12247() {
    }

    /** A texture bound to a draw, with the sampler it is read through. */
    public record class_12338(class_2960 texture, Supplier<class_12137> comp_5229) {
    }
}
