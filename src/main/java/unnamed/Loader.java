/*
 * Runs startup loading one stage per call to step, so a loading screen can call step repeatedly
 * and show getProgress. The stages run in a fixed order, and once all ten are done, further calls
 * do nothing.
 */
package unnamed;

import game.AchievementManager;
import game.GameCanvas;
import java.io.IOException;

public final class Loader {
	private static final int STEPS = 10;
	private static int step = 0;

	public static int getProgress() {
		// Percent done: after four steps, 4*100/10 gives 40.
		return step * 100 / STEPS;
	}

	public static void step() {
		switch (step) {
		case 0:
			game.GameData.loadConfig();
			break;
		case 1:
			game.GameData.loadChoices();
			break;
		case 2:
			game.GameData.loadStyles();
			break;
		case 3:
			GameData.load();
			break;
		case 4:
			try {
				QuestTable.load(ResourceLoader.openStream("quest.bin"));
				ResourceLoader.closeStream();
			} catch (IOException e) {
				// A failed quest load is only printed, and step still advances.
				e.printStackTrace();
			}
			break;
		case 5:
			GameCanvas.textRenderer = new PixelFont("font.bin");
			break;
		case 6:
			Settings.init();
			break;
		case 7:
			GameCanvas.initScreens();
			break;
		case 8:
			GameCanvas.achievementLog = new AchievementManager();
			break;
		case 9:
			AnimationData.resources = game.GameData.itemTypes;
			break;
		default:
			return;
		}
		step++;
	}
}
