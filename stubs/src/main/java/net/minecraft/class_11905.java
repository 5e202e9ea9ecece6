// Stand-in for Minecraft (the host): a typed character, as a Unicode code point.
package net.minecraft;

public record class_11905(int comp_4793) {
}
