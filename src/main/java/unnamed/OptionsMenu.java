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
	private boolean vibrateFlag;
	private String[] optionLabels;
	private short[] optionRows;

	public OptionsMenu() {
		this.optionLabels = new String[] { "开", "关", "是", "否" };
		this.optionRows = new short[] { 9, 12, 10, 11 };
	}

	@Override
	public final void handleInput() {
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
			OptionsMenu.toggleWidget.setState(this.selectedIndex);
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
			OptionsMenu.toggleWidget.setState(this.selectedIndex);
		}
		if (KeyState.isPressed(20480)) {
			if (this.selectedIndex == 2) {
				OptionsMenu.onWidget.setState(0);
				OptionsMenu.onWidget.setEnabled(true);
				OptionsMenu.offWidget.setEnabled(false);
				if (!Settings.soundOn) {
					Settings.soundOn = true;
					Settings.applySound(Settings.loadFlags());
				}
				Settings.vibrateOn = true;
				Settings.soundOn = true;
				this.soundFlag = true;
				return;
			}
			if (this.selectedIndex == 3) {
				OptionsMenu.offWidget.setState(0);
				OptionsMenu.offWidget.setEnabled(true);
				OptionsMenu.onWidget.setEnabled(false);
				Settings.vibrateOn = false;
				Settings.soundOn = false;
				this.soundFlag = false;
				Settings.applyVibrate(Settings.loadFlags());
				return;
			}
			if (this.selectedIndex == 0) {
				OptionsMenu.yesWidget.setState(0);
				OptionsMenu.yesWidget.setEnabled(true);
				OptionsMenu.noWidget.setEnabled(false);
				GameCanvas.isRunning = true;
				this.vibrateFlag = true;
				return;
			}
			if (this.selectedIndex == 1) {
				OptionsMenu.noWidget.setState(0);
				OptionsMenu.noWidget.setEnabled(true);
				OptionsMenu.yesWidget.setEnabled(false);
				GameCanvas.isRunning = false;
				this.vibrateFlag = false;
				return;
			}
		} else if (KeyState.isPressed(8192)) {
			GameCanvas.showMessage(GameCanvas.prevScreenId);
			if (GameCanvas.screenId == 2) {
				final Screen screen = GameCanvas.currentScreen;
				MainMenuScreen.reset();
				Settings.applySound(Settings.loadFlags());
			}
		}
	}

	@Override
	public final void dispose() {
		OptionsMenu.toggleWidget.dispose();
		OptionsMenu.toggleWidget = null;
		OptionsMenu.onWidget.dispose();
		OptionsMenu.onWidget = null;
		OptionsMenu.offWidget.dispose();
		OptionsMenu.offWidget = null;
		OptionsMenu.yesWidget.dispose();
		OptionsMenu.yesWidget = null;
		OptionsMenu.noWidget.dispose();
		OptionsMenu.noWidget = null;
	}

	@Override
	public final void init() {
		this.selectedIndex = 0;
		OptionsMenu.headerWidget = new Button(10, 1);
		(OptionsMenu.toggleWidget = new Button(10, 6)).setStyle(1);
		OptionsMenu.toggleWidget.setState(this.selectedIndex);
		OptionsMenu.onWidget = new Button(10, 4);
		OptionsMenu.offWidget = new Button(10, 5);
		OptionsMenu.yesWidget = new Button(10, 2);
		OptionsMenu.noWidget = new Button(10, 3);
		OptionsMenu.onWidget.setEnabled(false);
		OptionsMenu.onWidget.setStyle(8);
		OptionsMenu.offWidget.setEnabled(false);
		OptionsMenu.offWidget.setStyle(8);
		OptionsMenu.yesWidget.setEnabled(false);
		OptionsMenu.yesWidget.setStyle(8);
		OptionsMenu.noWidget.setEnabled(false);
		OptionsMenu.noWidget.setStyle(8);
		this.soundFlag = Settings.soundOn;
		this.vibrateFlag = GameCanvas.isRunning;
		if (this.soundFlag) {
			OptionsMenu.onWidget.setEnabled(true);
		} else {
			OptionsMenu.offWidget.setEnabled(true);
		}
		if (this.vibrateFlag) {
			OptionsMenu.yesWidget.setEnabled(true);
		} else {
			OptionsMenu.noWidget.setEnabled(true);
		}
	}

	@Override
	public final void paint(final Graphics g) {
		GameCanvas.paintHud(g);
		OptionsMenu.headerWidget.paint(g);
		OptionsMenu.toggleWidget.paint(g);
		OptionsMenu.onWidget.paint(g);
		OptionsMenu.offWidget.paint(g);
		OptionsMenu.yesWidget.paint(g);
		OptionsMenu.noWidget.paint(g);
		GameUtils.drawInCell(g, TextTable.menuOptions[8], 10, 7, 13149293, -1);
		GameUtils.drawInCell(g, TextTable.menuOptions[9], 10, 8, 13149293, -1);
		for (int i = 0; i < 4; ++i) {
			if (i == this.selectedIndex) {
				GameUtils.drawInCell(g, this.optionLabels[i], 10, this.optionRows[i], 65535, 3416595);
			} else {
				GameUtils.drawInCell(g, this.optionLabels[i], 10, this.optionRows[i], 13149293, -1);
			}
		}
		if (!OptionsMenu.yesWidget.active) {
			GameUtils.drawInCell(g, ">", 10, 3, 13149293, -1);
		} else {
			GameUtils.drawInCell(g, ">", 10, 2, 13149293, -1);
		}
		if (!OptionsMenu.offWidget.active) {
			GameUtils.drawInCell(g, ">", 10, 4, 13149293, -1);
		} else {
			GameUtils.drawInCell(g, ">", 10, 5, 13149293, -1);
		}
	}
}
