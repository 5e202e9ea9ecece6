// Stand-in for Minecraft (the host): the keyboard handler's clipboard. It is the desktop's clipboard (AWT); a
// client without a desktop (headless) keeps the text itself.
package net.minecraft;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

public class class_309 {
    private String clipboard = "";

    public void method_1455(String text) {
        clipboard = text;
        if (!GraphicsEnvironment.isHeadless()) {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
        }
    }

    public String method_1460() {
        if (GraphicsEnvironment.isHeadless()) {
            return clipboard;
        }
        try {
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return "";
        }
    }
}
