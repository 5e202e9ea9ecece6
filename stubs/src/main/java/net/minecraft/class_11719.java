// Stand-in for Minecraft (the host): which font a text style asks for.
package net.minecraft;

public interface class_11719 {
    /** A font loaded from the resource "assets/NAMESPACE/font/PATH.json". */
    record class_11721(class_2960 id) implements class_11719 {
    }
}
