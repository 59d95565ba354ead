/*
 * ItemSlot shows an Equipment in a Frames cell as an icon sprite from object type 23, whose action
 * is the item's icon id. The icon is drawn with GameData.itemTypes temporarily set as the active
 * pool. paint draws in layers: a coloured background for kind 10 items, the icon, an "E" marker
 * when intStats[7] is 1, and a bar filled in proportion to intStats[9]. It ends with a lock
 * overlay for kind 2 items and the item level in a shared bitmap font. Only the two constructors
 * that take a Frames cell create that font.
 */
package unnamed;

import game.GameCanvas;
import game.SpriteDrawer;
import javax.microedition.lcdui.Graphics;

public final class ItemSlot extends BaseSprite
{
    /**
     * Null means an empty slot; setItem(null) also drops the sprite, so paint then draws nothing.
     */
    Equipment item;
    private boolean showName;
    /**
     * Shared by all slots and built once from GameCanvas.digitsImage by the first cell-based
     * constructor. A slot made only with the no-argument constructor needs one of those to have
     * run before it paints a level.
     */
    private static BitmapFont nameFont;
    /**
     * Set only by remove and never cleared in this class, not even by reset. It suppresses only
     * the background fill.
     */
    private boolean removed;
    /**
     * Together with the inherited unitId, records which Frames cell supplied the bounds.
     */
    int frameSet;
    
    public final void setShowName(final boolean showName) {
        this.showName = showName;
    }
    
    public final Equipment getItem() {
        return this.item;
    }
    
    public final void remove() {
        this.removed = true;
    }
    
    public final void reset() {
        super.reset();
        this.item = null;
    }
    
    /**
     * Bounds are left unchanged. A null item clears the sprite but leaves visible as it was.
     */
    public final void setItem(final Equipment item) {
        this.item = item;
        if (this.item == null) {
            this.sprite = null;
            return;
        }
        this.visible = true;
        this.sprite = null;
        (this.sprite = new PositionedSprite(game.GameData.objectTypes[23])).setAction(this.actionIndex = this.item.getIconId());
    }
    
    public ItemSlot() {
        this.showName = true;
        this.removed = false;
        this.item = null;
    }
    
    public ItemSlot(final int frameSet, final int unitId, final Equipment item) {
        this.showName = true;
        this.removed = false;
        if (ItemSlot.nameFont == null) {
            ItemSlot.nameFont = new BitmapFont(GameCanvas.digitsImage);
        }
        // With no item no sprite is created, so paint draws nothing until setItem supplies one.
        if (item != null) {
            this.actionIndex = item.getIconId();
            (this.sprite = new PositionedSprite(game.GameData.objectTypes[23])).setAction(this.actionIndex);
        }
        final Bounds bounds = new Bounds(Frames.getRect(frameSet, unitId));
        this.bounds = bounds;
        this.anchor = 3;
        this.item = item;
        this.visible = true;
        this.frameSet = frameSet;
        this.unitId = unitId;
    }
    
    /**
     * Placeholder slot in frame set 12 that shows icon action 109 with no item, so paint draws the
     * icon and skips every item-dependent layer.
     */
    public ItemSlot(final int unitId) {
        this.showName = true;
        this.removed = false;
        if (ItemSlot.nameFont == null) {
            ItemSlot.nameFont = new BitmapFont(GameCanvas.digitsImage);
        }
        this.actionIndex = 109;
        (this.sprite = new PositionedSprite(game.GameData.objectTypes[23])).setAction(this.actionIndex);
        final Bounds bounds = new Bounds(Frames.getRect(12, unitId));
        this.bounds = bounds;
        this.anchor = 3;
        this.item = null;
        this.visible = true;
        this.frameSet = 12;
        this.unitId = unitId;
    }
    
    public final void paint(final Graphics graphics) {
        if (this.visible && this.sprite != null) {
            this.pushState();
            int offsetX = 0;
            int offsetY = 0;
            int color = 0;
            // The background applies only to kind 10 items that are not removed. shortStats[9]
            // from 1 to 999, exactly 1000 and exactly 1001 each pick a colour. Any other value,
            // zero, negative or above 1001, falls through to the base-attack switch.
            if (this.item != null && !this.removed && this.item.getKind() == 10) {
                if (this.item.shortStats[9] > 0 && this.item.shortStats[9] < 1000) {
                    color = 840716;
                }
                else if (this.item.shortStats[9] == 1000) {
                    color = 6710886;
                }
                else if (this.item.shortStats[9] == 1001) {
                    color = 16745472;
                }
                else {
                    switch (this.item.getBaseAttack()) {
                        case 1: {
                            color = 1172968;
                            break;
                        }
                        case 2: {
                            color = 12660479;
                            break;
                        }
                        case 3: {
                            color = 15770712;
                            break;
                        }
                        case 4: {
                            color = 16745472;
                            break;
                        }
                        case 0: {
                            // -1 means no fill, so with shortStats[9] at 0 and base attack 0 the
                            // icon sits on no background.
                            color = -1;
                            break;
                        }
                        default: {
                            color = 16745472;
                            break;
                        }
                    }
                }
                if (color != -1) {
                    // The previous colour is restored so later drawing is unaffected. The
                    // rectangle is one pixel narrower and shorter than the bounds.
                    final int previousColor = graphics.getColor();
                    graphics.setColor(color);
                    graphics.fillRect(this.bounds.x + offsetX, this.bounds.y + offsetY, this.bounds.width - 1, this.bounds.height - 1);
                    graphics.setColor(previousColor);
                }
            }
            this.sprite.clearAction();
            // Same save, switch and restore of the global pool as in Button.paint.
            final ItemGroup[] resources = AnimationData.resources;
            this.sprite.clearAction();
            AnimationData.resources = game.GameData.itemTypes;
            final short[] anchorPoint = this.bounds.getAnchorPoint(this.anchor);
            this.sprite.setPosition(anchorPoint[0], anchorPoint[1]);
            // The actor data is reset to object type 23 on every paint, whatever it was changed to
            // elsewhere.
            this.sprite.m_actorData = game.GameData.objectTypes[23];
            if (this.actionIndex >= 0) {
                this.sprite.update();
                this.sprite.paint(graphics);
            }
            else if (this.altIndex >= 0) {
                this.sprite.paintFrame(graphics, this.altIndex);
            }
            this.sprite.clearAction();
            AnimationData.resources = resources;
            if (this.item != null && this.item.intStats[7] == 1) {
                // The shared OptionBox font's foreground is switched only for this letter and then
                // restored. The letter is placed at the right and bottom edges of the bounds.
                color = OptionBox.font.getForeColor();
                OptionBox.font.setForeColor(16777215);
                OptionBox.font.drawString(graphics, "E", this.bounds.right, this.bounds.bottom, 40);
                OptionBox.font.setForeColor(color);
            }
            if (this.item != null) {
                if (this.item.intStats[9] > 0) {
                    // Multiplying before dividing keeps precision: 30 * 40 / 120 gives 10, so the
                    // bottom 10 rows are drawn starting at y + 30. A cap of zero throws
                    // ArithmeticException, and a value above the cap overflows the cell.
                    final int fillHeight = this.item.intStats[9] * this.bounds.height / GameData.unitStats[this.item.intStats[1]][8];
                    SpriteDrawer.drawRegionTransformed(graphics, Equipment.icon, 0, 0, this.bounds.width, fillHeight, this.bounds.x, this.bounds.y + (this.bounds.height - fillHeight), 0, 0);
                }
                if (this.item.getKind() == 2) {
                    int locked = 0;
                    // Locked when the required level unitStats[subKind][2] is positive and the
                    // hero's stats[19] is below it.
                    if (GameData.unitStats[this.item.getSubKind()][2] > 0 && GameCanvas.hero.stats[19] < GameData.unitStats[this.item.getSubKind()][2]) {
                        locked = 1;
                    }
                    if (this.item.shortStats[11] >= 0) {
                        // For example, shortStats[11] of 5 gives 0x2000000 | 0x500 = 33555712,
                        // which is looked up under the string "33555712". The entry must exist, or
                        // the next line throws NullPointerException.
                        final int key = (0x2000000 | this.item.shortStats[11] << 8);
                        final Equipment equipment = (Equipment) SkillCache.entries.get(String.valueOf(key));
                        if (equipment.getUpgradeCount() < this.item.shortStats[8]) {
                            locked = 1;
                        }
                    }
                    if (locked != 0) {
                        // The MIDP anchor 3 (HCENTER | VCENTER) centres the overlay image on the
                        // cell.
                        graphics.drawImage(GameCanvas.backgroundImage, this.bounds.x + (this.bounds.width >> 1), this.bounds.y + (this.bounds.height >> 1), 3);
                    }
                }
            }
            // The level number is skipped for kinds 10 and 2, which get the background or the lock
            // overlay instead.
            if (this.showName && this.item != null && this.item.getKind() != 10 && this.item.getKind() != 2) {
                ItemSlot.nameFont.drawText(graphics, String.valueOf(this.item.getLevel()), this.bounds.x, this.bounds.y, 2);
            }
            this.popState();
        }
    }
    
    /**
     * Type code 4; Button reports 1.
     */
    public final int getType() {
        return 4;
    }
}
