/*
 * Loading screen: init picks a random line direction and tip, then starts a ProgressThread that
 * calls advanceProgress about every 20 ms. Set progress values trigger stages: unload the old
 * stage, load the tile map, collect the stage's object type ids, load animations, then load script
 * and scene. Update animates the dots of the label and, once progress reaches 100, loads the stage
 * and starts a transition in the chosen mode. Render draws label, tip and a progress line.
 */
package unnamed;

import game.GameCanvas;
import game.GameData;
import game.GameUtils;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements Screen {
	/**
	 * Written by the ProgressThread and read by update and render; it climbs from 0 to 100.
	 */
	int progress;
	private int tickIndex;
	private String[] tips;
	private byte mode = 0;

	public final void update() {
		tickIndex++;
		// Wraps to the label length, the same value init starts from, so the index cycles from
		// there to the last dotCounts entry.
		if (tickIndex > FontPalette.dotCounts.length - 1) {
			tickIndex = "正在加载...".length();
		}

		if (progress >= 100) {
			GameCanvas.loadStage();
			GameCanvas.transitionPlayer.startTransition(mode);
		}
	}

	public final void dispose() {
		tips = null;
	}

	public final void init() {
		// Render draws a line only for modes 0 to 3; the value is also the transition mode passed
		// on completion.
		int rand = GameUtils.randomInRange(0, 3);
		mode = (byte) rand;

		progress = 0;
		tickIndex = "正在加载...".length();

		// Dispose nulls tips, so each fresh entry picks a new random tip wrapped to 290 px.
		if (tips == null) {
			int count = TextTable.helpTexts.length;
			String tip = TextTable.helpTexts[GameUtils.randomInRange(0, count - 1)];
			tips = GameUtils.wrapText(tip, FontPalette.smallFont, 290);
		}
		new ProgressThread(this).start();
	}

	public final void render(Graphics g) {
		GameCanvas.paintBackground(g);
		// Shows the first four characters plus the number of dots given by dotCounts for the
		// current tick.
		GameUtils.drawText(g, "正在加载...".substring(0, 4 + FontPalette.dotCounts[tickIndex]), 160, 100, 17, 0xF5F7D0, 0x62272F);
		GameUtils.drawLines(tips, 160, 140);
		// the progress line grows from the side picked at random in init
		switch (mode) {
		case 0: {
			// Horizontal lines scale to the 320 px width: progress 50 gives 160 px.
			int len = progress * 320 / 100;
			g.setColor(16777215);
			g.drawLine(0, 120, len, 120);
			return;
		}
		case 1: {
			int len = progress * 320 / 100;
			g.setColor(16777215);
			g.drawLine(320, 120, 320 - len, 120);
			return;
		}
		case 2: {
			// Vertical lines scale to the 240 px height: progress 50 gives 120 px.
			int len = progress * 240 / 100;
			g.setColor(16777215);
			g.drawLine(160, 0, 160, len);
			return;
		}
		case 3: {
			int len = progress * 240 / 100;
			g.setColor(16777215);
			g.drawLine(160, 240, 160, 240 - len);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Each call adds one; work happens only at 1, 22, 43, 64 and 85, so stages run in that fixed
	 * order and later ones rely on earlier results.
	 */
	void advanceProgress() {
		progress++;
		if (progress == 1) {
			GameCanvas.unloadStage(false);
		} else if (progress == 22) {
			TileMap map;

			map = TileMap.getInstance();
			map.load(GameCanvas.stageIndex, "map.bin");
			GameCanvas.mapRenderer = new TileMapRenderer(map);
		} else if (progress == 43) {
			int stage = GameCanvas.stageIndex;
			// One bit per object type, 64 per long: id 70 sets bit 6 of word 1. Duplicate ids in
			// sectionData collapse to one bit.
			long[] typeFlags = new long[GameData.objectTypeCount / 64 + 1];
			int i;
			long flag;

			for (i = 0; i < typeFlags.length; i++) {
				typeFlags[i] = 0L;
			}
			int id;
			for (int j = GameData.sectionData[stage].length - 1; j >= 0; j--) {
				id = GameData.sectionData[stage][j];
				flag = 1L << (id % 64);
				typeFlags[id / 64] |= flag;
			}

			// Two passes, one to count set bits and one to fill, give an exact-size array in
			// ascending id order.
			int count = 0;
			for (i = 0; i < GameData.objectTypeCount; i++) {
				flag = 1L << (i % 64);
				if ((typeFlags[i / 64] & flag) != 0) {
					count++;
				}
			}
			int[] ids = new int[count];
			int idx = 0;

			for (i = 0; i < GameData.objectTypeCount; i++) {
				flag = 1L << (i % 64);
				if ((typeFlags[i / 64] & flag) != 0) {
					ids[idx] = i;
					idx++;
				}
			}
			GameCanvas.stageIds = ids;
		} else if (progress == 64) {
			// Uses the stageIds built at 43, so this step must follow it.
			AnimationData.load("animation.bin", GameCanvas.stageIds, GameData.objectTypes, GameData.itemTypes);
			AnimationData.resources = GameData.itemTypes;
		} else if (progress == 85) {
			ConstData.loadScript(GameCanvas.stageIndex);
			GameData.loadScene(GameCanvas.stageIndex);
		} else if (progress == 96) {
			progress = 96;
		}
	}
}
