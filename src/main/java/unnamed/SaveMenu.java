/*
 * Shows a two-slot save screen that runs in one of three modes (save, load, or a new game over a
 * slot) and reads each slot's header to show its level, play time and gold. The constructor builds
 * one cell grid with the two focusable slot buttons as cells and the labels as side cells. It also
 * creates three hidden dialogs and a message box, then calls loadSlotInfo. update handles any open
 * dialog first and returns, so while a dialog is open only its keys act. Otherwise confirm either
 * opens a dialog or acts at once, depending on mode and slotHasData. Most widgets are static
 * fields shared by every instance, and dispose nulls them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import game.Counter;
import game.GameCanvas;
import game.GameUtils;

public final class SaveMenu
extends BaseScreen {

    private int mode; // 0: save, 1: load, 2: new
    private Button actionButton;
    private static Button slotOneFocus;
    private static Button slotTwoFocus;
    private static Button slotOneRow;
    private static Button slotTwoRow;
    private static TextBox levelLabel1;
    private static TextBox levelLabel2;
    private static TextBox timeLabel1;
    private static TextBox timeLabel2;
    private static TextBox goldLabel1;
    private static TextBox goldLabel2;
    private static Button overwriteSaveDialog;
    private static Button loadSaveDialog;
    private static Button noSaveDialog;
    /**
     * Index of the slot the confirm action applies to, 0 or 1. Keys 4 and 8 set it in update, and
     * it is read when saving, loading or deleting. The constructor resets it to 0.
     */
    public static int selectedSlot = 0;
    private Button slotOneInfo;
    private Button slotTwoInfo;
    private TextBox messageBox;
    /**
     * Per-slot flag telling whether the slot holds a save. loadSlotInfo fills it, paint uses it to
     * decide which info buttons to draw, and update uses it to choose between a dialog and a
     * direct action.
     */
    private boolean[] slotHasData = new boolean[2];
    /**
     * Index into TextTable.saveOptions for the hint drawn last in paint: 0 in save and new modes,
     * 1 in load mode.
     */
    private int hintIndex = 0;

    public SaveMenu(byte mode) {
        selectedSlot = 0;
        // Animation data for object type 21 is loaded only when that entry is still null. stageIds
        // is replaced by a one-element array holding 21, so the load covers just that entry.
        if (game.GameData.objectTypes[21] == null) {
            GameCanvas.stageIds = null;
            GameCanvas.stageIds = new int[1];
            GameCanvas.stageIds[0] = 21;
            AnimationData.load("animation.bin", GameCanvas.stageIds, game.GameData.objectTypes, game.GameData.itemTypes);
        }
        this.mode = mode;
        super.init();
        this.menus = new CellGrid[1];
        this.menus[0] = new CellGrid(0, 1, 2, 12);
        // Only the two slot focus buttons are grid cells, so cursor movement steps between them;
        // the action button, row buttons and labels are added as side cells instead.
        slotOneFocus = (Button) this.menus[0].addCell(new Button(7, 4));
        slotTwoFocus = (Button) this.menus[0].addCell(new Button(7, 6));
        actionButton = (Button) this.menus[0].addSideCell(new Button(7, 3));
        slotOneRow = (Button) this.menus[0].addSideCell(new Button(7, 5));
        slotTwoRow = (Button) this.menus[0].addSideCell(new Button(7, 7));
        slotOneRow.setLayer(1);
        slotTwoRow.setLayer(1);
        levelLabel1 = (TextBox) this.menus[0].addSideCell(new TextBox(7, 15));
        levelLabel1.setColor(15770712);
        levelLabel2 = (TextBox) this.menus[0].addSideCell(new TextBox(7, 8));
        levelLabel2.setColor(15770712);
        timeLabel1 = (TextBox) this.menus[0].addSideCell(new TextBox(7, 10));
        timeLabel1.setColor(15770712);
        timeLabel2 = (TextBox) this.menus[0].addSideCell(new TextBox(7, 12));
        timeLabel2.setColor(15770712);
        goldLabel1 = (TextBox) this.menus[0].addSideCell(new TextBox(7, 11));
        goldLabel1.setColor(15770712);
        goldLabel2 = (TextBox) this.menus[0].addSideCell(new TextBox(7, 9));
        goldLabel2.setColor(15770712);
        actionButton.setLayer(1);
        actionButton.setFrame(1);
        switch (this.mode) {
            case 0: 
            case 2: {
                this.hintIndex = 0;
                break;
            }
            case 1: {
                this.hintIndex = 1;
            }
        }
        // The three dialogs start hidden and are not added to the grid. paint draws them itself,
        // and update checks their visibility before any grid input.
        overwriteSaveDialog = new Button(7, 13);
        overwriteSaveDialog.setVisible(false);
        overwriteSaveDialog.refresh();
        loadSaveDialog = new Button(7, 1);
        loadSaveDialog.setVisible(false);
        noSaveDialog = new Button(7, 2);
        noSaveDialog.setVisible(false);
        this.menus[0].buildCellData();
        this.messageBox = new TextBox(7, 14);
        this.messageBox.setVisible(false);
        this.messageBox.setColor(15770712);
        // currentItem decides which slot gets the highlight rectangle in paint and whose info
        // sprite is switched in update.
        currentItem = this.menus[this.currentMenu].cells[this.menus[this.currentMenu].rowCursor][this.menus[this.currentMenu].colCursor];
        // The slot info buttons are kept outside the grid; paint resets each one's bounds to its
        // row's rect before drawing it.
        this.slotOneInfo = new Button(7, 5, 21, 5);
        this.slotOneInfo.anchor = 33;
        this.slotOneInfo.sprite.setDelay(5);
        this.slotTwoInfo = new Button(7, 5, 21, 5);
        this.slotTwoInfo.anchor = 33;
        this.slotTwoInfo.sprite.setDelay(5);
        // Runs last so the labels it writes to already exist.
        this.loadSlotInfo();
    }

    /**
     * Refreshes both slots from SaveManager. loadAllSlots supplies the slot flags. Then, for each
     * slot marked in SaveManager.slotSaved, the first three ints of its buffer become level, gold
     * and play time; they are written into that slot's labels and its row button is made visible.
     * Called from the constructor and after each save, so the labels show the newest data.
     */
    private void loadSlotInfo() {
        for (int i = 0; i < this.slotHasData.length; ++i) {
            this.slotHasData[i] = false;
        }
        // The array returned by loadAllSlots becomes slotHasData; the slotSaved checks below then
        // set entries to true.
        this.slotHasData = SaveManager.loadAllSlots();
        if (SaveManager.slotSaved[0]) {
            this.slotHasData[0] = true;
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveManager.slotBuffers[0]));
            int level = 0;
            int gold = 0;
            int playTime = 0;
            // record header: level, gold, play time in seconds, then five ints not shown here
            try {
                level = dataInputStream.readInt();
                gold = dataInputStream.readInt();
                playTime = dataInputStream.readInt();
                dataInputStream.readInt();
                dataInputStream.readInt();
                dataInputStream.readInt();
                dataInputStream.readInt();
                dataInputStream.readInt();
                dataInputStream.close();
            }
            catch (Exception e) {
                // On a read failure the locals keep any values read before it (0 for the rest),
                // Counter.reset is called, and the labels are still filled below.
                e.toString();
                Counter.reset();
            }
            // Splits seconds into hours, minutes and seconds. For example, playTime 3725 gives
            // hours 1, minutes (3725 - 3600) / 60 = 2, and seconds 3725 - 3600 - 120 = 5.
            int hours = playTime / 3600;
            int minutes = (playTime - hours * 3600) / 60;
            int seconds = playTime - hours * 3600 - minutes * 60;
            this.levelLabel1.setText(new StringBuffer().append("\u4eba\u7269\u7b49\u7ea7:").append(String.valueOf(level)).append("\u7ea7").toString());
            this.timeLabel1.setText(new StringBuffer().append("\u65f6\u95f4:").append(hours).append("\u65f6").append(minutes).append("\u5206").append(seconds).append("\u79d2").toString());
            this.goldLabel1.setText(new StringBuffer().append("\u91d1\u5e01:").append(gold).toString());
            slotOneRow.setVisible(true);
        }
        // Slot two repeats the same parsing. A read failure here is ignored without calling
        // Counter.reset, and unread values stay 0.
        if (SaveManager.slotSaved[1]) {
            this.slotHasData[1] = true;
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(SaveManager.slotBuffers[1]));
            int level = 0;
            int gold = 0;
            int playTime = 0;
            try {
                level = dataInputStream.readInt();
                gold = dataInputStream.readInt();
                playTime = dataInputStream.readInt();
                dataInputStream.readInt();
                dataInputStream.readInt();
                dataInputStream.readInt();
                dataInputStream.readInt();
                dataInputStream.readInt();
                dataInputStream.close();
            }
            catch (Exception e) {
            }
            int hours = playTime / 3600;
            int minutes = (playTime - hours * 3600) / 60;
            int seconds = playTime - hours * 3600 - minutes * 60;
            this.levelLabel2.setText(new StringBuffer().append("\u4eba\u7269\u7b49\u7ea7:").append(String.valueOf(level)).append("\u7ea7").toString());
            this.timeLabel2.setText(new StringBuffer().append("\u65f6\u95f4:").append(hours).append("\u65f6").append(minutes).append("\u5206").append(seconds).append("\u79d2").toString());
            this.goldLabel2.setText(new StringBuffer().append("\u91d1\u5e01:").append(gold).toString());
            slotTwoRow.setVisible(true);
        }
    }

    /**
     * Draws in this order: the base screen, a rectangle around the focused slot button, the info
     * buttons of slots with data, the three dialogs, the message box, the overlays and last the
     * mode hint. Later items appear on top.
     */
    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        if (currentItem == slotOneFocus) {
            g.setColor(16711680);
            g.drawRect(slotOneFocus.bounds.getX(), slotOneFocus.bounds.getY(), slotOneFocus.bounds.getWidth(), slotOneFocus.bounds.getHeight());
        } else if (currentItem == slotTwoFocus) {
            g.setColor(16711680);
            g.drawRect(slotTwoFocus.bounds.getX(), slotTwoFocus.bounds.getY(), slotTwoFocus.bounds.getWidth(), slotTwoFocus.bounds.getHeight());
        }
        if (this.slotHasData[0]) {
            // Bounds come from frame (7, 5), the same id used for slot one's row button, so the
            // info sprite sits on that row; slot two uses (7, 7) to match its row.
            this.slotOneInfo.bounds.setFromArray(Frames.getRect(7, 5));
            this.slotOneInfo.paint(g);
        }
        if (this.slotHasData[1]) {
            this.slotTwoInfo.bounds.setFromArray(Frames.getRect(7, 7));
            this.slotTwoInfo.paint(g);
        }
        // Each dialog's paint is called whether or not the dialog is visible, but the effect
        // backdrop is drawn only when it is. The backdrop extends beyond the dialog: a dialog at x
        // 40 with width 100 gets a backdrop from x 35 with width 112, ending at 147 instead of
        // 140.
        overwriteSaveDialog.paint(g);
        if (loadSaveDialog.visible) {
            GameCanvas.drawEffect(g, 0, loadSaveDialog.bounds.getX() - 5, loadSaveDialog.bounds.getY() - 5, loadSaveDialog.bounds.getWidth() + 12, loadSaveDialog.bounds.getHeight() + 10);
        }
        loadSaveDialog.paint(g);
        if (noSaveDialog.visible) {
            GameCanvas.drawEffect(g, 0, noSaveDialog.bounds.getX() - 5, noSaveDialog.bounds.getY() - 3, noSaveDialog.bounds.getWidth() + 12, noSaveDialog.bounds.getHeight() + 7);
        }
        noSaveDialog.paint(g);
        this.messageBox.paint(g);
        paintOverlays(g);
        // The hint string is picked by hintIndex and drawn in cell (7, 16) after everything else.
        GameUtils.drawInCell(g, TextTable.saveOptions[this.hintIndex], 7, 16, 16753152, 9830420);
    }

    /**
     * Each frame it first matches the action button and the slot info sprites to the focused slot,
     * then routes keys. An open dialog takes the input and ends the frame. Otherwise confirm runs
     * the mode action, 8192 leaves the screen, and 4 and 8 select slot 0 or 1 and move the grid
     * cursor.
     */
    @Override
    public final void update() {
        if (currentItem == slotOneFocus) {
            actionButton.setFrame(1);
            // Flag 1 is set on the unfocused slot's info sprite and flags 15 are cleared on the
            // focused one's; the two swap when focus changes.
            this.slotTwoInfo.sprite.setFlag(1);
            this.slotOneInfo.sprite.clearFlag(15);
        } else if (currentItem == slotTwoFocus) {
            actionButton.setFrame(1);
            this.slotOneInfo.sprite.setFlag(1);
            this.slotTwoInfo.sprite.clearFlag(15);
        }
        // With the no-save dialog open, key 20480 closes it only in load mode, while 8192 closes
        // it in every mode. Either way the frame ends here.
        if (noSaveDialog.isVisible()) {
            if (KeyState.isPressed(20480)) {
                switch (mode) {
                    case 1: {
                        noSaveDialog.setVisible(false);
                        this.messageBox.setVisible(false);
                        ScreenManager.cursor.setVisible(true);
                        break;
                    }
                }
            }
            if (KeyState.isPressed(8192)) {
                noSaveDialog.setVisible(false);
                this.messageBox.setVisible(false);
                ScreenManager.cursor.setVisible(true);
            }
            return;
        }
        // Confirming in save mode writes the slot, shows a fadePanel message, closes the dialog
        // and reloads the labels. In new mode it clears the hero's skill slots, reloads GameData,
        // deletes the slot, resets the stage index and canvas state, and switches to screen 3 with
        // nextScreenCode 0. Load mode has no case here, so only 8192 does anything.
        if (overwriteSaveDialog.isVisible()) {
            if (KeyState.isPressed(16384) || KeyState.isPressed(4096)) {
                switch (mode) {
                    case 0: {
                        SaveManager.saveSlot(selectedSlot);
                        fadePanel.showCentered("\u5b58\u6863\u5b8c\u6bd5");
                        overwriteSaveDialog.setVisible(false);
                        this.messageBox.setVisible(false);
                        this.loadSlotInfo();
                        ScreenManager.cursor.setVisible(true);
                        break;
                    }
                    case 2: {
                        if (GameCanvas.hero != null) {
                            PlayerHero playerHero = GameCanvas.hero;
                            playerHero.clearSkillSlots();
                        }
                        GameData.load();
                        SaveManager.deleteSlot(selectedSlot);
                        GameCanvas.stageIndex = 0;
                        GameCanvas.resetState();
                        GameCanvas.nextScreenCode = 0;
                        ScreenManager.cursor.setVisible(true);
                        GameCanvas.setScreen(3);
                    }
                }
            }
            if (KeyState.isPressed(8192)) {
                overwriteSaveDialog.setVisible(false);
                this.messageBox.setVisible(false);
                ScreenManager.cursor.setVisible(true);
            }
            return;
        }
        // Confirming a load clears the hero's skill slots when a hero exists, reloads GameData,
        // and calls loadSlot for the chosen slot. It then switches to screen 3 with nextScreenCode
        // 1, where a new game uses 0.
        if (loadSaveDialog.isVisible()) {
            if (KeyState.isPressed(16384) || KeyState.isPressed(4096)) {
                switch (mode) {
                    case 1: {
                        if (GameCanvas.hero != null) {
                            PlayerHero playerHero = GameCanvas.hero;
                            playerHero.clearSkillSlots();
                        }
                        GameData.load();
                        SaveManager.loadSlot(selectedSlot);
                        GameCanvas.nextScreenCode = 1;
                        GameCanvas.setScreen(3);
                        ScreenManager.cursor.setVisible(true);
                    }
                }
            }
            if (KeyState.isPressed(8192)) {
                loadSaveDialog.setVisible(false);
                this.messageBox.setVisible(false);
                ScreenManager.cursor.setVisible(true);
            }
            return;
        }
        // With no dialog open, confirm in save mode asks first only when the slot has data and
        // otherwise saves at once. Load mode asks before loading, or shows the no-save dialog for
        // an empty slot. New mode asks before overwriting a filled slot and starts a new game
        // directly on an empty one.
        if (KeyState.isPressed(16384) || KeyState.isPressed(4096)) {
            switch (mode) {
                case 0: {
                    if (this.slotHasData[selectedSlot]) {
                        overwriteSaveDialog.setVisible(true);
                        this.messageBox.setVisible(true);
                        this.messageBox.setText("\u662f\u5426\u8986\u76d6\u5b58\u6863?");
                        // The shared cursor is hidden while a dialog is open; every path that
                        // closes a dialog shows it again.
                        ScreenManager.cursor.setVisible(false);
                    } else {
                        SaveManager.saveSlot(selectedSlot);
                        fadePanel.showCentered("\u5b58\u6863\u5b8c\u6bd5");
                        this.loadSlotInfo();
                        ScreenManager.cursor.setVisible(true);
                    }
                    return;
                }
                case 1: {
                    if (this.slotHasData[selectedSlot]) {
                        loadSaveDialog.setVisible(true);
                        this.messageBox.setVisible(true);
                        this.messageBox.setText("\u662f\u5426\u8bfb\u53d6\u5b58\u6863?");
                        ScreenManager.cursor.setVisible(false);
                    } else {
                        noSaveDialog.setVisible(true);
                        this.messageBox.setVisible(true);
                        this.messageBox.setText("\u65e0\u5b58\u6863");
                        ScreenManager.cursor.setVisible(false);
                    }
                    break;
                }
                case 2: {
                    // Both slot cases run the same logic, with selectedSlot as the index.
                    switch (selectedSlot) {
                        case 0: {
                            if (this.slotHasData[selectedSlot]) {
                                overwriteSaveDialog.setVisible(true);
                                this.messageBox.setVisible(true);
                                this.messageBox.setText("\u662f\u5426\u8986\u76d6\u5b58\u6863?");
                                ScreenManager.cursor.setVisible(false);
                            } else {
                                GameCanvas.setScreen(3);
                                GameCanvas.stageIndex = 0;
                                GameCanvas.resetState();
                                GameCanvas.nextScreenCode = 0;
                                ScreenManager.cursor.setVisible(true);
                            }
                            break;
                        }
                        case 1: {
                            if (this.slotHasData[selectedSlot]) {
                                overwriteSaveDialog.setVisible(true);
                                this.messageBox.setVisible(true);
                                this.messageBox.setText("\u662f\u5426\u8986\u76d6\u5b58\u6863?");
                                ScreenManager.cursor.setVisible(false);
                                break;
                            }
                            GameCanvas.setScreen(3);
                            GameCanvas.stageIndex = 0;
                            GameCanvas.resetState();
                            GameCanvas.nextScreenCode = 0;
                            ScreenManager.cursor.setVisible(true);
                        }
                    }
                }
            }
            return;
        }
        // Key 8192 leaves the screen. MainMenuScreen.reset runs first only when the current screen
        // id is 2, whatever the mode. Then, if GameCanvas.isReady, load mode goes to screen 31 and
        // other modes go back to prevScreenId; if not ready, it goes to screen 2.
        if (KeyState.isPressed(8192)) {
            if (GameCanvas.screenId == 2) {
                if (this.mode == 2) {
                    MainMenuScreen.reset();
                } else {
                    MainMenuScreen.reset();
                }
            }
            if (GameCanvas.isReady) {
                if (this.mode == 1) {
                    GameCanvas.setScreen(31);
                    return;
                }
                GameCanvas.setScreen(GameCanvas.prevScreenId);
                return;
            }
            GameCanvas.setScreen(2);
            return;
        }
        // Keys 4 and 8 pick slot 0 and 1 directly, matching the two grid rows; the same keys also
        // move the grid cursor below.
        if (KeyState.isPressed(4)) {
            selectedSlot = 0;
        }
        if (KeyState.isPressed(8)) {
            selectedSlot = 1;
        }
        if (KeyState.isPressed(4)) {
            hideMainOverlay();
            // When the grid cannot move further, the code tries another grid. With the single grid
            // here, currentMenu 0 returns early on up, and the length check returns early on down,
            // so the cursor stays put.
            if (!this.menus[this.currentMenu].moveUp()) {
                if (this.currentMenu == 0) return;
                --this.currentMenu;
                this.menus[this.currentMenu].rowCursor = 0;
                this.menus[this.currentMenu].colCursor = 0;
                while (!this.menus[this.currentMenu].cells[this.menus[this.currentMenu].rowCursor][this.menus[this.currentMenu].colCursor].isVisible()) {
                    --this.currentMenu;
                }
                if (this.currentMenu < 0) {
                    this.currentMenu = 0;
                }
            }
            this.syncCurrent();
        }
        if (KeyState.isPressed(8)) {
            hideMainOverlay();
            if (!this.menus[this.currentMenu].moveDown()) {
                if (this.currentMenu + 1 >= this.menus.length || !this.menus[this.currentMenu + 1].scrollable) return;
                ++this.currentMenu;
                this.menus[this.currentMenu].colCursor = 0;
                this.menus[this.currentMenu].rowCursor = 0;
                while (!this.menus[this.currentMenu].cells[this.menus[this.currentMenu].rowCursor][this.menus[this.currentMenu].colCursor].isVisible()) {
                    ++this.currentMenu;
                }
                if (this.currentMenu >= this.menus.length) {
                    this.currentMenu = this.menus.length - 1;
                }
            }
            this.syncCurrent();
        }
    }

    /**
     * Calls the base dispose, nulls the static widget fields, and releases the per-instance slot
     * info buttons before dropping them.
     */
    @Override
    public final void dispose() {
        super.dispose();
        slotOneFocus = null;
        slotTwoFocus = null;
        slotOneRow = null;
        slotTwoRow = null;
        levelLabel1 = null;
        levelLabel2 = null;
        timeLabel1 = null;
        timeLabel2 = null;
        overwriteSaveDialog = null;
        loadSaveDialog = null;
        noSaveDialog = null;
        this.slotOneInfo.release();
        this.slotOneInfo = null;
        this.slotTwoInfo.release();
        this.slotTwoInfo = null;
        this.messageBox = null;
    }
}
