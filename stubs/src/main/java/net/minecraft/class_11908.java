// Stand-in for Minecraft (the host): a key press, as a GLFW key code (256 Escape, 257 Enter, 259 Backspace).
package net.minecraft;

public record class_11908(int comp_4795) {
}
