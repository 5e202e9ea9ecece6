// Stand-in for Minecraft (the host): something on screen that input can reach. By default it takes none.
package net.minecraft;

public interface class_364 {
    default boolean method_25402(class_11909 click, boolean inside) {
        return false;
    }

    default boolean method_25406(class_11909 click) {
        return false;
    }

    default boolean method_25403(class_11909 click, double dragX, double dragY) {
        return false;
    }

    default boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    default boolean method_25404(class_11908 key) {
        return false;
    }

    default boolean method_25400(class_11905 character) {
        return false;
    }

    default boolean method_25405(double mouseX, double mouseY) {
        return false;
    }
}
