// Stand-in for Minecraft (the host): a piece of literal text with a style.
package net.minecraft;

public final class class_2561 {
    private final String content;
    private class_2583 style = class_2583.field_24360;

    private class_2561(String content) {
        this.content = content;
    }

    public static class_2561 method_43470(String content) {
        return new class_2561(content);
    }

    /** Sets this text's style and returns the text. */
    public class_2561 method_27696(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_2583 style() {
        return style;
    }

    public String getString() {
        return content;
    }
}
