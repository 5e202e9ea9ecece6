// Stand-in for Minecraft (the host): a widget with a position, a size and a message. A click on it while it is
// visible and active calls method_25348.
package net.minecraft;

public abstract class class_339 implements class_364 {
    public boolean field_22764 = true;
    public boolean field_22763 = true;
    protected int field_22758;
    protected int field_22759;
    private int x;
    private int y;
    private class_2561 message;
    private boolean hovered;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    /** Whether the pointer was over the widget when it was last drawn. */
    public boolean method_25367() {
        return hovered;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        if (!field_22764) {
            return;
        }
        hovered = method_25405(mouseX, mouseY);
        method_48579(graphics, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 graphics, int mouseX, int mouseY, float delta);

    @Override
    public boolean method_25402(class_11909 click, boolean inside) {
        // Any button clicks here, and no sound plays; Minecraft's widget reacts only to the left
        // button by default and plays a click sound.
        if (field_22763 && method_25405(click.comp_4798(), click.comp_4799())) {
            method_25348(click, inside);
            return true;
        }
        return false;
    }

    /** What a click does; a widget that reacts to clicks overrides it. */
    protected void method_25348(class_11909 click, boolean inside) {
    }
}
