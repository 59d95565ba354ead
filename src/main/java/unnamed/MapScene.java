/*
 * Represents the player on the map screen, driven by direction keys. init restores the hero's
 * stats and places the player at the spawn point, or at a position saved earlier. It also makes
 * the camera target this actor. tick moves the player up to 6 pixels per frame, clamps it to
 * Camera.limits and calls MissionTrigger.checkMissions with the pixel position. Pressing the
 * confirm keys inside an active trigger saves the position in GameCanvas.hoverIndex and pressIndex
 * and switches to screen 32; init reads that position back later.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapScene extends Actor {
    private static MapScene instance;

    public static MapScene getInstance() {
        // Returns the actor whose tick ran last; this is null until some tick runs.
        return instance != null ? instance : null;
    }

    public final void refreshEquipSlots() {
        super.refreshEquipSlots();
    }

    public final void init() {
        game.GameCanvas.isTipsEnabled = true;
        // Zeroes hero stat 3 and copies stat 2 into stat 1 before the base init runs.
        game.GameCanvas.hero.stats[3] = 0;
        game.GameCanvas.hero.stats[1] = game.GameCanvas.hero.stats[2];
        super.init();
        if (ConstData.spawnX != -1 && ConstData.spawnY != -1) {
            this.setPos(ConstData.spawnX, ConstData.spawnY);
        }

        // This is applied after the spawn point, so a saved position wins. It holds pixel values
        // written from posX>>8 in tick.
        if (game.GameCanvas.hoverIndex != -1 && game.GameCanvas.pressIndex != -1) {
            this.setPos(game.GameCanvas.hoverIndex, game.GameCanvas.pressIndex);
        }

        this.flagBits = 2056;
        Camera.setTarget(this);
    }

    public final void paint(Graphics g) {
        if (this.sprite != null) {
            this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
            this.sprite.paint(g, null);
        }

    }

    public final boolean tick() {
        instance = this;
        MapScene scene = this;
        if (super.updateAi()) {
            // only one direction key is handled per frame: left, right, up, down
            if (!KeyState.isHeld(4) && !KeyState.isPressed(4)) {
                if (!KeyState.isHeld(8) && !KeyState.isPressed(8)) {
                    if (!KeyState.isHeld(1) && !KeyState.isPressed(1)) {
                        if (!KeyState.isHeld(2) && !KeyState.isPressed(2)) {
                            // Mask 20480 is acted on only while checkMissions has marked a trigger
                            // active.
                            if (KeyState.isPressed(20480) && MissionTrigger.active) {
                                game.GameCanvas.hoverIndex = scene.posX >> 8;
                                game.GameCanvas.pressIndex = scene.posY >> 8;
                                // activeIndex is read into a local that is not used afterwards.
                                int index = MissionTrigger.activeIndex;
                                game.GameCanvas.setScreen(32);
                                game.GameCanvas.refreshHud();
                            }
                        } else {
                            // 1536 is 6 pixels in 8.8 fixed point. Any movement resets
                            // MissionTrigger.timer, which delays its dialog.
                            scene.velY = 1536;
                            scene.velX = 0;
                            MissionTrigger.timer = 0;
                        }
                    } else {
                        scene.velX = 0;
                        scene.velY = -1536;
                        MissionTrigger.timer = 0;
                    }
                } else {
                    scene.velX = 1536;
                    scene.velY = 0;
                    MissionTrigger.timer = 0;
                }
            } else {
                scene.velX -= 1536;
                scene.velY = 0;
                MissionTrigger.timer = 0;
            }

            scene.doMoveAndCollide();
            scene.clampToMap(Camera.limits);
            // Velocities are cleared after each move, so the player moves only on frames where a
            // key is held.
            scene.velY = 0;
            scene.velX = 0;
        }

        // This runs on every tick, even when updateAi returns false.
        MissionTrigger.checkMissions(this.posX >> 8, this.posY >> 8);
        return true;
    }
}
