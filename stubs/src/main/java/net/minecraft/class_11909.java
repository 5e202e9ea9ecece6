// Stand-in for Minecraft (the host): a mouse click at GUI coordinates; button 0 is the left one.
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, int button) {
    public int method_74245() {
        return button;
    }
}
