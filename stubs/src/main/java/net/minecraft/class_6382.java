// Stand-in for Minecraft (the host): the narration output a widget may describe itself to. The stand-in
// host narrates nothing, so nothing is ever handed one.
package net.minecraft;

/**
 * Empty here; Minecraft's narration builder declares methods.
 */
public interface class_6382 {
}
