// Stand-in for Minecraft (the host): the title screen, the first screen the client shows. It draws its title
// centred near the top.
package net.minecraft;

/**
 * Draws only a flat fill and title; Minecraft's title screen adds buttons.
 */
public class class_442 extends class_437 {
    private int titleX;

    public class_442() {
        super(class_2561.method_43470("Minecraft"));
    }

    @Override
    protected void method_25426() {
        titleX = (field_22789 - field_22793.method_27525(field_22785)) / 2;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        graphics.method_25294(0, 0, field_22789, field_22790, 0xFF1E1E1E);
        graphics.method_51439(field_22793, field_22785, titleX, field_22790 / 4, 0xFFFFFFFF, true);
        super.method_25394(graphics, mouseX, mouseY, delta);
    }
}
