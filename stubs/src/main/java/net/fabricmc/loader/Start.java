// Stand-in for Fabric Loader and Minecraft (the host): the start. With the mod's mixins woven in by MixinAgent, it
// creates the client (a GUI of 854 by 480 at scale 2), shows the title screen, and runs the game loop in a plain
// window: 20 ticks a second, a frame as often as the window can show one, and the window's mouse, wheel, keys and
// typed characters passed to the current screen, until the client is stopped or the window is closed.
package net.fabricmc.loader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;

public final class Start {
    private static final int GUI_WIDTH = 854;
    private static final int GUI_HEIGHT = 480;
    private static final int GUI_SCALE = 2;
    private static final long TICK_NANOS = 50_000_000L;
    private static final long FRAME_NANOS = 16_666_667L;
    /** AWT key codes whose GLFW codes differ; letters, digits and space are the same in both. */
    private static final Map<Integer, Integer> GLFW_KEYS = Map.of(
            KeyEvent.VK_ESCAPE, 256, KeyEvent.VK_ENTER, 257, KeyEvent.VK_TAB, 258, KeyEvent.VK_BACK_SPACE, 259,
            KeyEvent.VK_DELETE, 261, KeyEvent.VK_RIGHT, 262, KeyEvent.VK_LEFT, 263, KeyEvent.VK_DOWN, 264,
            KeyEvent.VK_UP, 265);

    /** Input from the window, run on the game thread before the next frame. */
    private static final Queue<Consumer<class_437>> input = new ConcurrentLinkedQueue<>();
    private static JFrame window;
    private static volatile BufferedImage frame;
    private static volatile boolean windowOpen = true;
    private static volatile double mouseX;
    private static volatile double mouseY;
    private static int heldButton = -1;

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        class_310 client = new class_310(new File("").getAbsoluteFile(), GUI_WIDTH, GUI_HEIGHT, GUI_SCALE);
        client.method_1507(new class_442());
        SwingUtilities.invokeAndWait(Start::openWindow);

        long lastTick = System.nanoTime();
        long lastFrame = lastTick;
        while (client.isRunning() && windowOpen) {
            Consumer<class_437> event;
            while ((event = input.poll()) != null) {
                if (client.field_1755 != null) {
                    event.accept(client.field_1755);
                }
            }
            long now = System.nanoTime();
            // Every tick that is due runs here with no limit, while Minecraft runs at most 10
            // ticks in one frame to catch up.
            while (now - lastTick >= TICK_NANOS) {
                client.tick();
                lastTick += TICK_NANOS;
            }
            float delta = (now - lastFrame) / (float) TICK_NANOS;
            lastFrame = now;
            frame = client.render((int) mouseX, (int) mouseY, delta);
            window.repaint();
            long wait = FRAME_NANOS - (System.nanoTime() - now);
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L);
            }
        }
        System.exit(0);
    }

    private static void openWindow() {
        JPanel canvas = new JPanel() {
            @Override
            protected void paintComponent(Graphics graphics) {
                graphics.drawImage(frame, 0, 0, null);
            }
        };
        canvas.setPreferredSize(new Dimension(GUI_WIDTH * GUI_SCALE, GUI_HEIGHT * GUI_SCALE));
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                move(e);
                heldButton = button(e);
                class_11909 click = new class_11909(mouseX, mouseY, heldButton);
                input.add(screen -> screen.method_25402(click, true));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                move(e);
                class_11909 click = new class_11909(mouseX, mouseY, button(e));
                heldButton = -1;
                input.add(screen -> screen.method_25406(click));
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                double lastX = mouseX;
                double lastY = mouseY;
                move(e);
                class_11909 click = new class_11909(mouseX, mouseY, heldButton);
                double dragX = mouseX - lastX;
                double dragY = mouseY - lastY;
                input.add(screen -> screen.method_25403(click, dragX, dragY));
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                move(e);
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                move(e);
                double x = mouseX;
                double y = mouseY;
                double amount = -e.getPreciseWheelRotation();
                input.add(screen -> screen.method_25401(x, y, 0.0, amount));
            }
        };
        canvas.addMouseListener(mouse);
        canvas.addMouseMotionListener(mouse);
        canvas.addMouseWheelListener(mouse);

        window = new JFrame("Minecraft");
        window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                windowOpen = false;
            }
        });
        // Only key presses and typed characters reach the screen, while Minecraft also passes key
        // releases to the screen.
        window.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                class_11908 key = new class_11908(GLFW_KEYS.getOrDefault(e.getKeyCode(), e.getKeyCode()));
                input.add(screen -> screen.method_25404(key));
            }

            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                if (c >= ' ' && c != 127 && c != KeyEvent.CHAR_UNDEFINED) {
                    class_11905 character = new class_11905(c);
                    input.add(screen -> screen.method_25400(character));
                }
            }
        });
        window.setFocusTraversalKeysEnabled(false);
        window.add(canvas);
        window.pack();
        // The window keeps one fixed size, unlike Minecraft's window, which can be resized and
        // changes the GUI size with it.
        window.setResizable(false);
        window.setVisible(true);
    }

    private static void move(MouseEvent e) {
        mouseX = e.getX() / (double) GUI_SCALE;
        mouseY = e.getY() / (double) GUI_SCALE;
    }

    /** AWT numbers the buttons left, middle, right; GLFW left, right, middle. */
    private static int button(MouseEvent e) {
        return switch (e.getButton()) {
            case MouseEvent.BUTTON3 -> 1;
            case MouseEvent.BUTTON2 -> 2;
            default -> 0;
        };
    }
}
