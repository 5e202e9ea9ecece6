// Stand-in for Minecraft (the host): a scrolling list of rows of one height. Rows are laid out from the list's
// top, moved up by the scroll amount, at method_25342() with method_25322() width; the list draws them inside its
// own area, with a scrollbar at its right edge when they do not fit, and passes a click to the row under the pointer.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_4280<E extends class_4280.class_4281<E>> extends class_339 {
    private static final int SCROLLBAR_WIDTH = 6;

    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private double scrollAmount;
    private E selected;
    private E focused;

    public class_4280(class_310 client, int width, int height, int top, int itemHeight) {
        super(0, top, width, height, class_2561.method_43470(""));
        this.itemHeight = itemHeight;
    }

    protected void method_25339() {
        entries.clear();
        selected = null;
        focused = null;
    }

    protected int method_25321(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    /** Sets the scroll amount, kept between 0 and method_44390(). */
    public void method_44382(double amount) {
        scrollAmount = Math.max(0.0, Math.min(method_44390(), amount));
    }

    public double method_44387() {
        return scrollAmount;
    }

    public int method_44390() {
        return Math.max(0, entries.size() * itemHeight - field_22759);
    }

    protected boolean method_44392() {
        return method_44390() > 0;
    }

    protected boolean method_74038(double mouseX, double mouseY) {
        int scrollbarX = method_46426() + field_22758 - SCROLLBAR_WIDTH;
        return method_44392() && mouseX >= scrollbarX && mouseX < scrollbarX + SCROLLBAR_WIDTH
                && mouseY >= method_46427() && mouseY < method_46427() + field_22759;
    }

    /** The thumb's height: the visible share of the rows, at least 32 px and at most the list's height. */
    protected int method_44394() {
        int contentHeight = Math.max(1, entries.size() * itemHeight);
        return Math.min(field_22759, Math.max(32, field_22759 * field_22759 / contentHeight));
    }

    public void method_25313(E entry) {
        selected = entry;
    }

    /** The row last clicked. */
    public E method_25336() {
        return focused;
    }

    public int method_25342() {
        return method_46426() + field_22758 / 2 - method_25322() / 2 + 2;
    }

    public int method_25322() {
        return 220;
    }

    /** Draws the list's background. */
    protected void method_57715(class_332 graphics) {
        graphics.method_25294(method_46426(), method_46427(), method_46426() + field_22758,
                method_46427() + field_22759, 0x80000000);
    }

    /** Draws the lines above and below the list. */
    protected void method_57713(class_332 graphics) {
        graphics.method_25294(method_46426(), method_46427() - 1, method_46426() + field_22758, method_46427(), 0x33FFFFFF);
        graphics.method_25294(method_46426(), method_46427() + field_22759, method_46426() + field_22758,
                method_46427() + field_22759 + 1, 0x33FFFFFF);
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
        method_57715(graphics);
        graphics.enableScissor(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759);
        for (int i = 0; i < entries.size(); i++) {
            E entry = entries.get(i);
            entry.place(method_25342(), rowTop(i), method_25322(), itemHeight);
            if (entry.method_46427() + itemHeight > method_46427() && entry.method_46427() < method_46427() + field_22759) {
                boolean hovered = method_25405(mouseX, mouseY) && entry.method_25405(mouseX, mouseY);
                entry.method_25343(graphics, mouseX, mouseY, hovered || entry == selected, delta);
            }
        }
        graphics.disableScissor();
        method_57713(graphics);
        if (method_44392()) {
            int scrollbarX = method_46426() + field_22758 - SCROLLBAR_WIDTH;
            int thumbHeight = method_44394();
            int thumbY = method_46427() + (int) (scrollAmount * (field_22759 - thumbHeight) / method_44390());
            graphics.method_25294(scrollbarX, method_46427(), scrollbarX + SCROLLBAR_WIDTH, method_46427() + field_22759, 0xFF000000);
            graphics.method_25294(scrollbarX, thumbY, scrollbarX + SCROLLBAR_WIDTH, thumbY + thumbHeight, 0xFF808080);
        }
    }

    /**
     * Only clicks reach the rows; the wheel and drags fall to class_364's defaults and return
     * false, so input never scrolls this list, unlike Minecraft's list, which scrolls on the wheel
     * and when its scrollbar is dragged.
     */
    @Override
    public boolean method_25402(class_11909 click, boolean inside) {
        if (!method_25405(click.comp_4798(), click.comp_4799())) {
            return false;
        }
        for (int i = 0; i < entries.size(); i++) {
            E entry = entries.get(i);
            entry.place(method_25342(), rowTop(i), method_25322(), itemHeight);
            if (entry.method_25405(click.comp_4798(), click.comp_4799())) {
                focused = entry;
                return entry.method_25402(click, inside);
            }
        }
        return false;
    }

    private int rowTop(int index) {
        return method_46427() + index * itemHeight - (int) scrollAmount;
    }

    /** One row of the list; the list sets its place before drawing it or passing it a click. */
    public abstract static class class_4281<E extends class_4281<E>> implements class_364 {
        private int x;
        private int y;
        private int width;
        private int height;

        void place(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public int method_46427() {
            return y;
        }

        @Override
        public boolean method_25405(double mouseX, double mouseY) {
            return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        }

        public abstract void method_25343(class_332 graphics, int mouseX, int mouseY, boolean hovered, float delta);
    }
}
