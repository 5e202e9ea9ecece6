// Stand-in for Minecraft (the host): a screen. The client hands it its size and text renderer before init; it
// draws the widgets added in init, and passes clicks, releases, drags and the wheel to the widget under the pointer.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds widgets added in init and hands input to the first one under the pointer.
 */
public abstract class class_437 implements class_364 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Called by the client when the screen is shown: sets its size and builds it again. */
    final void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        method_25426();
    }

    /** Builds the screen's widgets; a plain screen has none. */
    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        for (class_339 child : children) {
            child.method_25394(graphics, mouseX, mouseY, delta);
        }
    }

    /** Runs 20 times a second; a plain screen has nothing to advance. */
    public void method_25393() {
    }

    @Override
    public boolean method_25402(class_11909 click, boolean inside) {
        class_339 child = childAt(click.comp_4798(), click.comp_4799());
        // Ignores the second argument and passes true; Minecraft passes it on.
        return child != null && child.method_25402(click, true);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        class_339 child = childAt(click.comp_4798(), click.comp_4799());
        return child != null && child.method_25406(click);
    }

    @Override
    public boolean method_25403(class_11909 click, double dragX, double dragY) {
        // Drags go to the widget under the pointer; Minecraft sends them to the focused, dragged
        // element.
        class_339 child = childAt(click.comp_4798(), click.comp_4799());
        return child != null && child.method_25403(click, dragX, dragY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        class_339 child = childAt(mouseX, mouseY);
        return child != null && child.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    private class_339 childAt(double mouseX, double mouseY) {
        for (class_339 child : children) {
            if (child.method_25405(mouseX, mouseY)) {
                return child;
            }
        }
        return null;
    }
}
