/*
 * Plays sounds through MMAPI. init builds one realized, prefetched Player for each file in
 * soundFiles, and play starts a player looping indefinitely. Indices below musicCount are music
 * and are tracked in currentMusic. Higher indices are tracked in pendingMusic and also need
 * loopEnabled. Starting one stops the previous player in the same group. While enabled is false,
 * play only records the index.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Settings {
    private static String[] soundFiles;
    public static boolean enabled;
    public static boolean loopEnabled;
    private static int pendingMusic;
    private static int currentMusic;
    private static byte musicCount;
    private static Player[] players;

    /**
     * The content type is chosen by file extension, and an unknown extension passes an empty
     * string. Any exception is printed and null is returned, which play later reports.
     */
    private static Player createPlayer(final String s) {
        Player player = null;
        final InputStream resourceAsStream = "mig".getClass().getResourceAsStream("/bin/sound/" + s);
        try {
            String contentType = "";
            final String fileName = s;
            if (fileName.endsWith("amr")) {
                contentType = "audio/amr";
            }
            else if (fileName.endsWith("mid")) {
                contentType = "audio/midi";
            }
            else if (fileName.endsWith("wav")) {
                contentType = "audio/x-wav";
            }
            else if (fileName.endsWith("aac")) {
                contentType = "audio/3gp";
            }
            (player = Manager.createPlayer(resourceAsStream, contentType)).realize();
            player.prefetch();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return player;
    }

    public static void init() {
        // Every listed file counts as music, because musicCount equals the length of the list.
        Settings.musicCount = (byte)Settings.soundFiles.length;
        final Player[] players = new Player[Settings.soundFiles.length];
        for (int i = 0; i < Settings.soundFiles.length; ++i) {
            players[i] = createPlayer(Settings.soundFiles[i]);
        }
        Settings.players = players;
    }

    /**
     * With sound disabled the index is only remembered, and nothing is started or stopped.
     */
    public static void play(final int index) {
        if (!Settings.enabled) {
            if (index < Settings.musicCount) {
                Settings.currentMusic = index;
            }
            else {
                Settings.pendingMusic = index;
            }
            return;
        }
        if (Settings.players == null) {
            System.out.println(">>>>>>>  m_sound[" + index + "]" + "不存在 ");
            return;
        }
        if (index < Settings.musicCount) {
            if (!Settings.enabled) {
                Settings.currentMusic = index;
                return;
            }
        }
        else if (!Settings.loopEnabled) {
            Settings.pendingMusic = index;
            return;
        }
        // 400 is Player.STARTED
        if (Settings.players[index] != null && Settings.players[index].getState() != 400) {
            // The previous track in the same group is stopped before the new one becomes current;
            // an index that is already playing is left alone.
            if (index < Settings.musicCount) {
                if (Settings.currentMusic >= 0) {
                    stop2(Settings.currentMusic);
                }
                Settings.currentMusic = index;
            }
            else {
                if (Settings.pendingMusic >= 0) {
                    stop2(Settings.pendingMusic);
                }
                Settings.pendingMusic = index;
            }
            try {
                // In MMAPI a loop count of -1 repeats until stopped.
                Settings.players[index].setLoopCount(-1);
                Settings.players[index].start();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (Settings.players[index] == null) {
            System.out.println(">>>>>>>  m_sound[" + index + "]" + "不存在 ");
        }
    }

    public static int getCurrent() {
        return Settings.currentMusic;
    }

    /**
     * Stops only a started player. Any exception, including an out-of-range index or players not
     * yet created, is swallowed.
     */
    public static void stop2(final int index) {
        try {
            if (Settings.players[index] == null) {
                System.out.println(">>>>>>>  m_sound[" + index + "]" + "不存在 ");
                return;
            }
            if (Settings.players[index].getState() == 400) {
                Settings.players[index].stop();
            }
        }
        catch (Exception ex) {}
    }

    static {
        Settings.soundFiles = new String[] { "d3.mid" };
        // Sound starts disabled, so play calls are only recorded until enabled is set.
        Settings.enabled = false;
        Settings.loopEnabled = false;
    }
}
