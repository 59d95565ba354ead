/*
 * Paged info screen with the same structure as the help screen: four widgets created in init and
 * released and nulled in dispose, key 8192 returns to the previous screen, and page turns refresh
 * a one-based "page/count" indicator. The title comes from TextTable.helpEntries[1].
 */
package unnamed;

import game.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class InfoScreen implements Screen {
	private static Button header;
	private static TextBox infoText;
	private static Button footer;
	private static TextBox pageIndicator;

	public final void update() {
		if (KeyState.isPressed(8192)) {
			GameCanvas.setScreen(GameCanvas.prevScreenId);
			if (GameCanvas.screenId == 2) {
				MainMenuScreen.reset();
			}
		}

		// Skipped when dispose has already nulled the box; pageIndex 1 of 2 pages shows "2/2".
		if (infoText != null && infoText.turnPage()) {
			pageIndicator.setText("" + (infoText.pageIndex + 1) + "/" + infoText.pageCount);
		}
	}

	public final void dispose() {
		header.release();
		header = null;
		infoText.release();
		infoText = null;
		footer.release();
		footer = null;
		pageIndicator.release();
		pageIndicator = null;
	}

	public final void init() {
		header = new Button(9, 1);
		infoText = new TextBox(9, 2);
		infoText.init();
		String info = "游戏名称:暗黑降临|游戏类型:动作类|某某工作室|游戏版本:1.0|免责声明:本游戏的版权归"
				+ "某某工作室所有,游戏中的文字.图片等内容均为游戏版权所有者的个人态度或立场.|客服电话:|000-0000000|客服邮箱:|support@mail.example";
		infoText.setText(info);
		footer = new Button(9, 3);
		pageIndicator = new TextBox(9, 4);
		// Computed after setText so the count matches the loaded text.
		pageIndicator.setText("" + (infoText.pageIndex + 1) + "/" + infoText.pageCount);
	}

	public final void render(Graphics g) {
		GameCanvas.paintBackground(g);
		header.paint(g);
		infoText.paint(g);
		footer.paint(g);
		pageIndicator.paint(g);
		GameCanvas.textRenderer.drawText(g, TextTable.helpEntries[1], 160, 25, Graphics.TOP | Graphics.HCENTER,
				0xFFA200, 0x960014, (byte) 1);
	}
}
