// Stand-in for Minecraft (the host): the texture a font's glyphs are drawn from. The text renderer keeps one per font.
package net.minecraft;

public class class_11405 extends class_1044 {
}
