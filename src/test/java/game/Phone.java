package game;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;

import unnamed.MapScene;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Sets up MicroEmulator's phone as org.microemu.app.Headless does, so lcdui images, resources and RMS work in tests;
 * startGame() also runs the MIDlet on it (loaded by the system class loader, so tests see its classes) and drives its keys.
 */
public final class Phone {
    /**
     * Arrow, fire and soft-key codes as the phone sends them. Digit keys are passed as their
     * characters, such as '5'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static Common emulator;

    private Phone() {
    }

    public static synchronized Common start() throws Exception {
        return start(null);
    }

    private static Common start(String midlet) throws Exception {
        // The phone is set up once per JVM. After start() has run, a later startGame() reuses it
        // and does not launch the MIDlet.
        if (emulator == null) {
            // Set before Headless touches AWT, so no window is opened.
            System.setProperty("java.awt.headless", "true");
            Headless headless = new Headless();
            // Headless keeps its Common private. Reflection takes it so the parameters below can
            // be given.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            emulator = (Common) field.get(headless);
            List params = new ArrayList();
            // Record stores live in memory, so no save survives between test runs.
            params.add("--rms");
            params.add("memory");
            if (midlet != null) {
                // The system class loader lets the tests and the MIDlet share the same game
                // classes and statics.
                params.add("--appclassloader");
                params.add("system");
                // A 320x240 screen, which the tests' screen-width arithmetic relies on.
                params.add("--resizableDevice");
                params.add("320");
                params.add("240");
                params.add(midlet);
            }
            emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            if (midlet != null) {
                emulator.initMIDlet(true);
            }
        }
        return emulator;
    }

    /** Starts the game and waits for the main menu. */
    public static synchronized void startGame() throws Exception {
        start("game.CMIDlet");
        waitForScreen(2);
    }

    public static void waitForScreen(int id) throws InterruptedException {
        // Polls for up to 400 × 50 ms = 20 s, then fails naming the screen actually shown. Three
        // extra frames let the new screen settle.
        for (int i = 0; i < 400 && GameCanvas.screenId != id; i++) {
            Thread.sleep(50);
        }
        if (GameCanvas.screenId != id) {
            throw new AssertionError("screen " + GameCanvas.screenId + " instead of " + id);
        }
        frames(3);
    }

    /**
     * Sends the hero to a stage as a stage script's "stage" command does, between two paints as the game's own thread would,
     * and waits until play goes on there (on the world map, stage 2, once its scene is up).
     */
    public static void travel(final int stage, final int x, final int y, final int direction) throws InterruptedException {
        // callSerially runs the change on the display thread between paints, not in the middle of
        // one.
        Display.getDisplay(CMIDlet.instance).callSerially(new Runnable() {
            public void run() {
                GameCanvas.setPendingTarget(stage, x, y, direction);
            }
        });
        // Waits up to 200 × 50 ms = 10 s without failing. On stage 2 it also waits for the map
        // scene to exist.
        for (int i = 0; i < 200 && (GameCanvas.stageIndex != stage || GameCanvas.screenId != 4 || stage == 2 && MapScene.getInstance() == null); i++) {
            Thread.sleep(50);
        }
    }

    /** Waits about n frames of the game loop (70 ms each). */
    public static void frames(int n) throws InterruptedException {
        // Sleep-based, so the count is approximate and not tied to the game loop.
        Thread.sleep(70L * n);
    }

    /** Reads a static field the game keeps private. */
    public static Object get(Class owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // null as the target: only static fields can be read.
        return field.get(null);
    }

    /** Presses and releases a key as the phone does, leaving the game a few frames to see it. */
    public static void press(int keyCode) throws InterruptedException {
        // The key stays down for three frames so the game loop sees it pressed.
        CMIDlet.canvas.keyPressed(keyCode);
        frames(3);
        CMIDlet.canvas.keyReleased(keyCode);
        frames(3);
    }

    /** Presses the key until the screen changes (again if the game loop missed the press), then waits for {@code screen}. */
    public static void pressUntil(int key, int screen) throws Exception {
        int from = GameCanvas.screenId;
        // Up to three presses, each followed by up to 10 frames for the screen to change.
        for (int i = 0; i < 3 && GameCanvas.screenId == from; i++) {
            press(key);
            for (int k = 0; k < 10 && GameCanvas.screenId == from; k++) {
                frames(1);
            }
        }
        waitForScreen(screen);
    }

    /** Starts a new game in slot 1 and waits for play. */
    public static void newGame() throws Exception {
        startGame();
        pressUntil(FIRE, 16);
        pressUntil(FIRE, 4);
    }

    /** Leaves play for the main menu through the options page's 返回主菜单. */
    public static void quitToMainMenu() throws Exception {
        press(LEFT_SOFT);
        waitForScreen(7);
        press(LEFT);
        // Six steps down reach 返回主菜单. The two FIREs select it and confirm.
        for (int i = 0; i < 6; i++) {
            press(DOWN);
        }
        press(FIRE);
        press(FIRE);
        waitForScreen(2);
    }

    /** Steps a test runs while what the game prints is caught. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Everything printed to standard out and error while the steps run. */
    public static String printedDuring(Steps steps) throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Both streams write, auto-flushed, into the same buffer.
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(printed, true));
        try {
            steps.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString();
    }

    /** Starts a new game in slot 1, waits for play and lets the play-time achievement pay (and its exp level the hero up) before gold or exp is counted. */
    public static boolean newGameInPlay() throws Exception {
        newGame();
        GameCanvas.hero.stats[14] = 1;
        // Blocks until the play-time achievement has paid out.
        boolean paid = AchievementsTest.rewarded(AchievementManager.timerType);
        frames(5);
        return paid;
    }
}
