/*
 * Paged help screen built from four widgets that init creates and dispose releases and nulls, so
 * init must run before render or dispose. Update returns to the previous screen on key 8192 and,
 * after each page turn, rewrites the indicator. Render paints the widgets and centres the title
 * from TextTable.helpEntries[0] at the top.
 */
package unnamed;

import game.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen implements Screen {
	private static Button header;
	private static TextBox helpText;
	private static Button footer;
	private static TextBox pageIndicator;

	public final void update() {
		if (KeyState.isPressed(8192)) {
			GameCanvas.setScreen(GameCanvas.prevScreenId);
			if (GameCanvas.screenId == 2) {
				MainMenuScreen.reset();
			}
		}

		// The null check keeps update from failing once dispose has cleared the box. The indicator
		// is one-based: pageIndex 0 of pageCount 3 reads "1/3".
		if (helpText != null && helpText.turnPage()) {
			pageIndicator.setText("" + (helpText.pageIndex + 1) + "/" + helpText.pageCount);
		}
	}

	public final void dispose() {
		header.release();
		header = null;
		helpText.release();
		helpText = null;
		footer.release();
		footer = null;
		pageIndicator.release();
		pageIndicator = null;
	}

	public final void init() {
		header = new Button(8, 1);
		helpText = new TextBox(8, 2);
		helpText.init();
		String help = "菜单操作：|左软键(5键或中间键):确 定|右软键:返回|方向键:移动选项|"
				+ "游戏操作:|方向键上下左右(2、4、6、8 键)控制主角移动|中间键(5键)攻击|双击同一方向键跑动,跑动中 按5键跑动攻击,倒地后按5键 起身反击|1、3、7、9键对应主角技能|左"
				+ "软键调出系统菜单，右软键 调出任务菜单|0键在副本中打开小地图";
		helpText.setText(help);
		footer = new Button(8, 3);
		pageIndicator = new TextBox(8, 4);
		// Set after setText so the page count reflects the loaded help text.
		pageIndicator.setText("" + (helpText.pageIndex + 1) + "/" + helpText.pageCount);
	}

	public final void render(Graphics g) {
		GameCanvas.paintBackground(g);
		header.paint(g);
		helpText.paint(g);
		footer.paint(g);
		pageIndicator.paint(g);
		GameCanvas.textRenderer.drawText(g, TextTable.helpEntries[0], 160, 25, Graphics.TOP | Graphics.HCENTER,
				0xFFA200, 0x960014, (byte) 1);
	}
}
