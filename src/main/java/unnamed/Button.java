/*
 * Button is a screen element that draws a sprite at an anchor point of its rectangular bounds.
 * Each constructor picks a mode. Mode 0 takes its sprite and rectangle from a Frames cell, mode 1
 * builds a sprite from an object type and takes its rectangle from Frames, and mode 2 sizes the
 * bounds from the sprite's own transform extents. paint switches the global
 * AnimationData.resources to the pool for that mode: Frames.groups for 0, GameData.itemTypes for 1
 * and 2. It then draws an optional effect and the sprite, and restores the previous pool, all
 * between pushState and popState.
 */
package unnamed;

import game.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class Button extends BaseSprite
{
    /**
     * Selects the paint path: 0 uses the Frames pool and plain paint, 1 and 2 use the item pool
     * and paintWith, and any other value draws nothing between pushState and popState.
     */
    private int mode;
    /**
     * Only stored and returned through setMode and getMode; paint does not read it.
     */
    private int action;
    
    /**
     * Mode 1 button. paint draws only if the inherited actionIndex or altIndex is non-negative,
     * and this constructor assigns neither.
     */
    public Button(final int frameSet, final int unitId, final int objectType, final int spriteAction) {
        this.sprite = new PositionedSprite(game.GameData.objectTypes[objectType]);
        this.sprite.setAction(spriteAction);
        final Bounds bounds = new Bounds(Frames.getRect(frameSet, unitId));
        this.bounds = bounds;
        this.anchor = 3;
        this.mode = 1;
        this.visible = true;
    }

    public final void reset() {
        super.reset();
    }
    
    /**
     * For mode 2 the bounds start at 0,0 and take the sprite's transform extents, so transform
     * {4,6,20,30} gives a 16 by 24 box. For any other mode no sprite is created, so paint skips
     * the button entirely.
     */
    public Button(final int mode, final int index, final int subIndex) {
        if (mode != 2) {
            final Bounds bounds = new Bounds(Frames.getRect(index, subIndex));
            this.bounds = bounds;
        }
        else {
            this.sprite = new PositionedSprite(game.GameData.objectTypes[index]);
            this.sprite.setAction(subIndex);
            final Bounds spriteBounds = new Bounds(0, 0, this.sprite.transform[2] - this.sprite.transform[0], this.sprite.transform[3] - this.sprite.transform[1]);
            this.bounds = spriteBounds;
        }
        this.anchor = 3;
        this.mode = mode;
        this.visible = true;
    }
    
    public Button(final int frameSet, final int unitId) {
        // A negative group means the cell has no sprite, so only the bounds are set and the sprite
        // stays null.
        this.groupIndex = Frames.groupOf(frameSet, unitId);
        if (this.groupIndex >= 0) {
            this.actionIndex = Frames.actionOf(frameSet, unitId);
            this.altIndex = Frames.altOf(frameSet, unitId);
            // Called before Frames.sprites[groupIndex] is read to build the sprite.
            Frames.ensureLoaded(frameSet, unitId);
            this.unitId = unitId;
            this.sprite = new PositionedSprite(Frames.sprites[this.groupIndex]);
        }
        final Bounds bounds = new Bounds(Frames.getRect(frameSet, unitId));
        this.bounds = bounds;
        this.anchor = 3;
        // The action is set only when both a group and an action exist; otherwise paint falls back
        // to altIndex or draws nothing. This assignment of AnimationData.resources is not restored
        // afterwards, unlike the one in paint.
        if (this.groupIndex >= 0 && this.actionIndex >= 0) {
            this.sprite.setAction(this.actionIndex);
            this.sprite.clearAction();
            AnimationData.resources = Frames.groups;
        }
        this.mode = 0;
        this.visible = true;
    }
    
    public final int getMode() {
        return this.action;
    }

    public final void setMode(final int action) {
        this.action = action;
    }

    public final void setFrame(final int frameIndex) {
        if (this.sprite != null) {
            this.sprite.setSequenceIndex(frameIndex);
        }
    }
    
    public final void setLayer(final int layer) {
        if (this.sprite != null) {
            this.sprite.setFlag(layer);
        }
    }
    
    /**
     * Requires a sprite, because unlike the neighbouring setters there is no null guard; paintWith
     * in modes 1 and 2 reads this frame data back.
     */
    public final void setCoords(final short[] array) {
        this.sprite.setFrameData(array);
    }
    
    public final void setSpriteAction(final int spriteAction) {
        if (this.sprite == null) {
            return;
        }
        if (this.sprite != null) {
            this.sprite.setAction(spriteAction);
        }
    }
    
    public final void paint(final Graphics graphics) {
        if (this.sprite != null && this.visible) {
            this.pushState();
            switch (this.mode) {
                case 0: {
                    final Graphics g = graphics;
                    final BaseSprite baseSprite = this;
                    // In mode 0 the sprite is positioned before the pool switch, whereas modes 1
                    // and 2 position it after the effect is drawn.
                    final short[] anchorPoint = baseSprite.bounds.getAnchorPoint(baseSprite.anchor);
                    if (baseSprite.sprite != null) {
                        baseSprite.sprite.setPosition(anchorPoint[0], anchorPoint[1]);
                    }
                    baseSprite.sprite.clearAction();
                    // The caller's pool is saved here and put back at the end, so whatever is
                    // painted afterwards sees the same resources.
                    final ItemGroup[] resources = AnimationData.resources;
                    baseSprite.sprite.clearAction();
                    AnimationData.resources = Frames.groups;
                    if (baseSprite.effectId != -1) {
                        GameCanvas.drawEffect(g, baseSprite.effectId, baseSprite.bounds.x, baseSprite.bounds.y, baseSprite.bounds.width, baseSprite.bounds.height);
                    }
                    // A non-negative actionIndex means an animation that is advanced and drawn
                    // each paint; otherwise altIndex selects one still frame; if both are negative
                    // only the effect appears.
                    if (baseSprite.actionIndex >= 0) {
                        baseSprite.sprite.update();
                        baseSprite.sprite.paint(g);
                    }
                    else if (baseSprite.altIndex >= 0) {
                        baseSprite.sprite.paintFrame(g, baseSprite.altIndex);
                    }
                    baseSprite.sprite.clearAction();
                    AnimationData.resources = resources;
                    break;
                }
                case 1:
                case 2: {
                    final Graphics g = graphics;
                    final BaseSprite baseSprite = this;
                    if (this.sprite != null) {
                        baseSprite.sprite.clearAction();
                        final ItemGroup[] resources = AnimationData.resources;
                        baseSprite.sprite.clearAction();
                        AnimationData.resources = game.GameData.itemTypes;
                        if (baseSprite.effectId != -1) {
                            GameCanvas.drawEffect(g, baseSprite.effectId, baseSprite.bounds.x, baseSprite.bounds.y, baseSprite.bounds.width, baseSprite.bounds.height);
                        }
                        final short[] anchorPoint = baseSprite.bounds.getAnchorPoint(baseSprite.anchor);
                        baseSprite.sprite.setPosition(anchorPoint[0], anchorPoint[1]);
                        if (baseSprite.actionIndex >= 0) {
                            baseSprite.sprite.update();
                            // Draws with the frame data stored on the sprite, for example by
                            // setCoords, rather than the plain paint used in mode 0.
                            baseSprite.sprite.paintWith(g, baseSprite.sprite.getFrameData());
                        }
                        else if (baseSprite.altIndex >= 0) {
                            baseSprite.sprite.paintFrame(g, baseSprite.altIndex);
                        }
                        baseSprite.sprite.clearAction();
                        AnimationData.resources = resources;
                    }
                    break;
                }
            }
            // Pairs with pushState and is reached only when the sprite-and-visible guard passed.
            this.popState();
        }
    }
    
    /**
     * Type code 1; ItemSlot reports 4.
     */
    public final int getType() {
        return 1;
    }
}
