/*
 * Options screen with four choices arranged as two pairs: indices 0 and 1 set auto-potion on or
 * off, and indices 2 and 3 set sound on or off. init builds the static widgets from the current
 * settings, update moves the selection and applies the choice, render draws the widgets and
 * labels, and dispose releases them. update and render use the static widgets, so init must run
 * before either and again after dispose.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.GameCanvas;
import game.GameUtils;

public final class OptionsMenu implements Screen {

	private static Button headerWidget;
	private static Button toggleWidget;
	private static Button onWidget;
	private static Button offWidget;
	private static Button yesWidget;
	private static Button noWidget;
	private int selectedIndex;
	private boolean soundFlag;
	private boolean autoPotionFlag;
	private String[] optionLabels;
	/**
	 * Cell rows for each label's position, indexed the same way as optionLabels and selectedIndex.
	 */
	private short[] optionRows;

	public OptionsMenu() {
		this.optionLabels = new String[] { "开", "关", "是", "否" };
		this.optionRows = new short[] { 9, 12, 10, 11 };
	}

	@Override
	public final void update() {
		 // Key masks 4 or 8 flip within a pair (0 and 1, 2 and 3), while masks 1 or 2 jump between
		 // pairs (0 and 2, 1 and 3). The highlight frame follows selectedIndex.
		 if (KeyState.isPressed(4) || KeyState.isPressed(8)) {
			if (this.selectedIndex == 0) {
				this.selectedIndex = 1;
			} else if (this.selectedIndex == 1) {
				this.selectedIndex = 0;
			} else if (this.selectedIndex == 2) {
				this.selectedIndex = 3;
			} else if (this.selectedIndex == 3) {
				this.selectedIndex = 2;
			}
			OptionsMenu.toggleWidget.setFrame(this.selectedIndex);
		} else if (KeyState.isPressed(1) || KeyState.isPressed(2)) {
			if (this.selectedIndex == 0) {
				this.selectedIndex = 2;
			} else if (this.selectedIndex == 2) {
				this.selectedIndex = 0;
			} else if (this.selectedIndex == 1) {
				this.selectedIndex = 3;
			} else if (this.selectedIndex == 3) {
				this.selectedIndex = 1;
			}
			OptionsMenu.toggleWidget.setFrame(this.selectedIndex);
		}
		if (KeyState.isPressed(20480)) {
			if (this.selectedIndex == 2) {
				OptionsMenu.onWidget.setFrame(0);
				OptionsMenu.onWidget.setVisible(true);
				OptionsMenu.offWidget.setVisible(false);
				// Playback restarts only when sound was off, so confirming "on" while it is
				// already on does not replay the current track.
				if (!Settings.enabled) {
					Settings.enabled = true;
					Settings.play(Settings.getCurrent());
				}
				Settings.loopEnabled = true;
				Settings.enabled = true;
				this.soundFlag = true;
				return;
			}
			if (this.selectedIndex == 3) {
				OptionsMenu.offWidget.setFrame(0);
				OptionsMenu.offWidget.setVisible(true);
				OptionsMenu.onWidget.setVisible(false);
				Settings.loopEnabled = false;
				Settings.enabled = false;
				this.soundFlag = false;
				Settings.stop2(Settings.getCurrent());
				return;
			}
			if (this.selectedIndex == 0) {
				OptionsMenu.yesWidget.setFrame(0);
				OptionsMenu.yesWidget.setVisible(true);
				OptionsMenu.noWidget.setVisible(false);
				GameCanvas.autoPotion = true;
				this.autoPotionFlag = true;
				return;
			}
			if (this.selectedIndex == 1) {
				OptionsMenu.noWidget.setFrame(0);
				OptionsMenu.noWidget.setVisible(true);
				OptionsMenu.yesWidget.setVisible(false);
				GameCanvas.autoPotion = false;
				this.autoPotionFlag = false;
				return;
			}
		} else if (KeyState.isPressed(8192)) {
			// Returns to the previous screen; if that turns out to be screen 2, the main menu is
			// reset and Settings.getCurrent() is played again.
			GameCanvas.setScreen(GameCanvas.prevScreenId);
			if (GameCanvas.screenId == 2) {
				final Screen screen = GameCanvas.currentScreen;
				MainMenuScreen.reset();
				Settings.play(Settings.getCurrent());
			}
		}
	}

	@Override
	public final void dispose() {
		OptionsMenu.headerWidget.release();
		OptionsMenu.headerWidget = null;
		OptionsMenu.toggleWidget.release();
		OptionsMenu.toggleWidget = null;
		OptionsMenu.onWidget.release();
		OptionsMenu.onWidget = null;
		OptionsMenu.offWidget.release();
		OptionsMenu.offWidget = null;
		OptionsMenu.yesWidget.release();
		OptionsMenu.yesWidget = null;
		OptionsMenu.noWidget.release();
		OptionsMenu.noWidget = null;
	}

	@Override
	public final void init() {
		this.selectedIndex = 0;
		OptionsMenu.headerWidget = new Button(10, 1);
		(OptionsMenu.toggleWidget = new Button(10, 6)).setLayer(1);
		OptionsMenu.toggleWidget.setFrame(this.selectedIndex);
		OptionsMenu.onWidget = new Button(10, 4);
		OptionsMenu.offWidget = new Button(10, 5);
		OptionsMenu.yesWidget = new Button(10, 2);
		OptionsMenu.noWidget = new Button(10, 3);
		OptionsMenu.onWidget.setVisible(false);
		OptionsMenu.onWidget.setLayer(8);
		OptionsMenu.offWidget.setVisible(false);
		OptionsMenu.offWidget.setLayer(8);
		OptionsMenu.yesWidget.setVisible(false);
		OptionsMenu.yesWidget.setLayer(8);
		OptionsMenu.noWidget.setVisible(false);
		OptionsMenu.noWidget.setLayer(8);
		// Reads the live settings so the visible on/off and yes/no marks match the current state
		// when the screen opens.
		this.soundFlag = Settings.enabled;
		this.autoPotionFlag = GameCanvas.autoPotion;
		if (this.soundFlag) {
			OptionsMenu.onWidget.setVisible(true);
		} else {
			OptionsMenu.offWidget.setVisible(true);
		}
		if (this.autoPotionFlag) {
			OptionsMenu.yesWidget.setVisible(true);
		} else {
			OptionsMenu.noWidget.setVisible(true);
		}
	}

	@Override
	public final void render(final Graphics g) {
		GameCanvas.paintBackground(g);
		OptionsMenu.headerWidget.paint(g);
		OptionsMenu.toggleWidget.paint(g);
		OptionsMenu.onWidget.paint(g);
		OptionsMenu.offWidget.paint(g);
		OptionsMenu.yesWidget.paint(g);
		OptionsMenu.noWidget.paint(g);
		GameUtils.drawInCell(g, TextTable.menuOptions[8], 10, 7, 13149293, -1);
		GameUtils.drawInCell(g, TextTable.menuOptions[9], 10, 8, 13149293, -1);
		for (int i = 0; i < 4; ++i) {
			// Only the selected label uses the alternate foreground and background colours; the
			// others use the normal text colour with -1 as the background.
			if (i == this.selectedIndex) {
				GameUtils.drawInCell(g, this.optionLabels[i], 10, this.optionRows[i], 65535, 3416595);
			} else {
				GameUtils.drawInCell(g, this.optionLabels[i], 10, this.optionRows[i], 13149293, -1);
			}
		}
		// The ">" marker's row is chosen from which widget of each pair is visible, so it follows
		// the applied setting rather than the cursor.
		if (!OptionsMenu.yesWidget.visible) {
			GameUtils.drawInCell(g, ">", 10, 3, 13149293, -1);
		} else {
			GameUtils.drawInCell(g, ">", 10, 2, 13149293, -1);
		}
		if (!OptionsMenu.offWidget.visible) {
			GameUtils.drawInCell(g, ">", 10, 4, 13149293, -1);
		} else {
			GameUtils.drawInCell(g, ">", 10, 5, 13149293, -1);
		}
	}
}
