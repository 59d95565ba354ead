/*
 * Runs a fixed pool of 50 moving sprites that deal damage, each kept as a short[29] record in
 * sprites and paired with an owning actor in ownerRef. spawn fills free slots from template rows.
 * update sweeps each live sprite against solid map tiles, moves it by its behaviour type, tests
 * hits against the hero or other actors and drops it once it leaves the camera. draw paints it,
 * counts down its start delay and advances its animation. A hit either frees the slot or turns the
 * sprite into its impact animation, which draw frees when the animation ends. Angles are whole
 * degrees, counterclockwise, with screen y pointing down, and go through fixed-point sine and
 * tangent tables.
 */
package unnamed;

import game.Counter;
import game.GameCanvas;
import game.GameData;
import game.GameUtils;
import javax.microedition.lcdui.Graphics;

public final class SpriteManager {

    /**
     * Shared animation helper used by spawn and draw; each use rebinds it with setData to the
     * sprite's object type first, so its state belongs to whichever sprite was set last.
     */
    private static PositionedSprite mover = new PositionedSprite();

    static {
        new PositionedSprite();
    }

    /**
     * Scratch rectangle [left, top, right, bottom] for a sprite's box; the tile sweep and
     * applyInteraction overwrite it, so read it before the next computeBounds into it.
     */
    private static short[] collideBuf = new short[4];
    /**
     * Second scratch rectangle, written by isOnScreen, collideRect and applyInteraction (for the
     * actor or hero box).
     */
    private static short[] vertSweepBuf = new short[4];
    /**
     * Actor that spawned the sprite in the same slot; applyInteraction passes it to the hero's
     * status-effect roll and clears it after a non-piercing hit.
     */
    private static Actor[] ownerRef = new Actor[50];
    /**
     * Pool of 50 sprite records, where slot i pairs with ownerRef[i]. Fields as the code uses
     * them: 0 behaviour (-1 once only the impact animation remains), 1 object type, 2 action, 3
     * damage, 4 angle, 5 speed, 6 impact action, 7-8 acceleration, 9-10 spawn offset, 11 loop
     * animation, 12 tile collision, 13 start delay, 14-15 position, 16-17 velocity, 18-19 box y
     * and x offset, 20-21 frame and tick, 22 flip, 23 active, 24 side, 25-27 per-behaviour state.
     */
    private static short[][] sprites = new short[50][29];
    /**
     * Reference angles in five groups of three; the group index (entry index / 3) is the direction
     * frame added to the base action: 0 up, 1 diagonal up, 2 horizontal, 3 diagonal down, 4 down.
     * Left and right share frames through the flip flag.
     */
    private static short[] turnAngles = new short[]{90, 90, 90, 45, 135, 135, 0, 180, 360, 225, 315, 315, 270, 270, 270};

    private SpriteManager() {
    }

    /**
     * Places one sprite per template row into free slots, scanning slots in order. It stops when
     * the rows run out or the pool is exhausted, so rows beyond the free slots are dropped. x and
     * y are the origin, damage replaces the template's, and owner is recorded for later hits.
     */
    public static final void spawn(short[][] templates, int x, int y, int dirMode, short damage, Actor owner) {
        Counter.init();
        int filled = 0;
        for (int i = 0; i < sprites.length && filled < templates.length; i++) {
            if (sprites[i][23] == 0) {
                short[] d = sprites[i];
                short[] tmpl = templates[filled];
                Actor proto = GameCanvas.hero;
                // Only fields 0..13 come from the template; the remaining fields are derived below
                // or reset.
                System.arraycopy(tmpl, 0, d, 0, 14);
                // Mode 3 mirrors the template horizontally: an angle of 30 becomes 150, and the x
                // acceleration and x offset change sign. Mode 2 forces the unflipped pose, and
                // other modes leave field 22 as it is.
                if (dirMode == 3) {
                    d[4] = (short) (180 - d[4]);
                    d[7] = (short) (-d[7]);
                    d[9] = (short) (-d[9]);
                    d[22] = 1;
                } else if (dirMode == 2) {
                    d[22] = 0;
                }
                d[14] = (short) (x + d[9]);
                d[15] = (short) (y + d[10]);
                d[3] = damage;

                short initAng;
                // Straight-flying types take their velocity from the template angle and speed.
                if (d[0] == 0 || d[0] == 3 || d[0] == 4 || d[0] == 5 || d[0] == 7 || d[0] == 8 || d[0] == 9) {
                    initAng = d[4];
                    int[] sc = sinCos(d[5], (int) initAng);
                    d[16] = (short) sc[0];
                    d[17] = (short) sc[1];
                } else if (d[0] == 1 || d[0] == 2) {
                    // Types 1 and 2 aim at the hero instead; hero coordinates carry 8 fractional
                    // bits, hence >> 8. Field 26 keeps the base action so update can add a facing
                    // offset.
                    initAng = (short) angleBetween(d[14], d[15], proto.posX >> 8, proto.posY >> 8);
                    int[] sc = sinCos(d[5], (int) initAng);
                    d[16] = (short) sc[0];
                    d[17] = (short) sc[1];
                    d[26] = d[2];
                } else if (d[0] == 6) {
                    initAng = d[4];
                    // Type 6 starts with no target (-1), faces by the sign of its x velocity and
                    // resets its six-update launch counter.
                    d[25] = -1;
                    int[] sc = sinCos(d[5], (int) initAng);
                    d[16] = (short) sc[0];
                    d[17] = (short) sc[1];
                    d[22] = (short) (d[16] < 0 ? 1 : 0);
                    d[27] = 0;
                }
                // Types 4 and 5 keep their starting y velocity as the reference their update tests
                // against. Type 6 keeps its -1 target, and all others start field 25 at zero (type
                // 2 uses it as a tick count, type 3 as a bounce count).
                if (d[0] == 4 || d[0] == 5) {
                    d[25] = d[17];
                } else if (d[0] != 6) {
                    d[25] = 0;
                }
                d[20] = 0;
                d[21] = 0;
                d[23] = 1;
                // Side 0 means applyInteraction tests this sprite against the hero.
                d[24] = 0;
                AnimationData sd = GameData.objectTypes[d[1]];
                mover.setData(sd);
                Counter.init();
                // The box comes from frame 0 of the action; element 0 is stored as the x offset
                // (19) and element 1 as the y offset (18).
                short[] palSlot = mover.getFrameBox((byte) 1, d[2], d[20]);
                d[19] = palSlot[0];
                d[18] = palSlot[1];

                // A sprite spawned outside the camera is freed at once but still uses up its
                // template row.
                if (!isOnScreen(d)) {
                    deactivate(d, false);
                }
                ownerRef[i] = owner;
                // Immediate hit test, so a sprite spawned over the hero damages it before its
                // first update.
                applyInteraction(d, i);
                filled++;
            }
        }
    }

    /**
     * Ends every live, undelayed sprite that touches rectangle arr [left, top, right, bottom]. A
     * sprite without a box is tested as a point. Sprites with an impact action switch to it; the
     * rest are freed.
     */
    public static void collideRect(short[] arr, byte dirIdx) {
        int i = 0;
        while (i < sprites.length) {
            boolean hit;
            if (sprites[i][23] != 0 && sprites[i][13] <= 0) {
                hit = false;
                if (sprites[i][19] == 0 && sprites[i][18] == 0) {
                    if (sprites[i][14] >= arr[0] && sprites[i][14] <= arr[2] && sprites[i][15] >= arr[1] && sprites[i][15] <= arr[3]) {
                        hit = true;
                    }
                } else {
                    computeBounds(sprites[i], vertSweepBuf);
                    if (GameUtils.rectsOverlap(arr, vertSweepBuf)) {
                        hit = true;
                    }
                }
                if (hit) {
                    deactivate(sprites[i], true);
                }
            }
            ++i;
        }
    }

    /**
     * For each live slot whose start delay has run out, a sprite still in flight gets its tile
     * sweep if enabled and, unless that sweep hit, one movement step by its behaviour. Every such
     * sprite, impact ones included, then gets its hit test, and it is freed if it is still active
     * and off the camera.
     */
    public static final void update() {
        int i = 0;
        while (i < sprites.length) {
            boolean hitFlag;
            if (sprites[i][23] != 0 && sprites[i][13] <= 0) {
                short[] s = sprites[i];
                byte idx = (byte) i;
                short[] d = s;
                Actor hero = GameCanvas.hero;
                // Impact sprites (type -1) neither sweep nor move; draw ends them.
                if (d[23] != 0 && d[0] != -1) {
                    hitFlag = false;
                    // Only sprites whose field 12 is 1 collide with tiles.
                    if (d[23] == 1 && d[12] == 1) {
                        boolean colliding = false;
                        if (d[12] != 0) {
                            boolean flipped;
                            int steps;
                            short velX = d[16];
                            short velY = d[17];
                            short mapRow = d[14];
                            short mapCol = d[15];
                            flipped = d[22] == 1;
                            computeBounds(d, collideBuf);
                            // A zero-size box skips the sweep, so sprites without a box pass
                            // through tiles.
                            if (collideBuf[0] != collideBuf[2] || collideBuf[1] != collideBuf[3]) {
                                // sweep the move in steps of at most 16 pixels, testing the leading edges against solid tiles
                                int horizSteps = Math.abs(d[16]) / 16 + 1;
                                int vertSteps = Math.abs(d[17]) / 16 + 1;
                                // The larger axis sets the step count: velocity (40, -10) gives
                                // 40/16+1 = 3 and 10/16+1 = 1, so 3 steps.
                                steps = horizSteps >= vertSteps ? horizSteps : vertSteps;
                                // Per-step increments truncate toward zero: 40/3 = 13 and -10/3 =
                                // -3. The probe starts one increment ahead and gains one more each
                                // pass.
                                short stepH = steps > 1 ? (short) (d[16] / steps) : d[16];
                                short stepV = steps > 1 ? (short) (d[17] / steps) : d[17];
                                int k = 0;
                                while (k < steps) {
                                    // Horizontal probe: the leading x edge (the opposite edge when
                                    // flipped) plus the increment, tested at the box's top and
                                    // bottom y. mapRow carries the probe x and mapCol the probe y.
                                    if (velX != 0) {
                                        if (velX > 0) {
                                            mapRow = (short) (stepH + (flipped ? collideBuf[0] : collideBuf[2]));
                                        } else if (velX < 0) {
                                            mapRow = (short) (stepH + (flipped ? collideBuf[2] : collideBuf[0]));
                                        }
                                        mapCol = collideBuf[1];
                                        // Tile values of 10 and above count as solid; both
                                        // coordinates are divided by 16 to get tile indices.
                                        if (GameCanvas.mapRenderer.map.getTile(mapRow / 16, mapCol / 16) >= 10) {
                                            if (velX > 0) {
                                                // Snaps the sprite origin to the hit tile's
                                                // boundary. A probe at x 70 is in tile 4, so moving
                                                // right gives x 64 and moving left gives (4+1)*16 =
                                                // 80.
                                                d[14] = (short) (mapRow / 16 << 4);
                                            } else if (velX < 0) {
                                                d[14] = (short) (mapRow / 16 + 1 << 4);
                                            }
                                            colliding = true;
                                            break;
                                        }
                                        mapCol = collideBuf[3];
                                        if (GameCanvas.mapRenderer.map.getTile(mapRow / 16, mapCol / 16) >= 10) {
                                            if (velX > 0) {
                                                d[14] = (short) (mapRow / 16 << 4);
                                            } else if (velX < 0) {
                                                d[14] = (short) (mapRow / 16 + 1 << 4);
                                            }
                                            colliding = true;
                                            break;
                                        }
                                    }
                                    // Vertical probe: the leading y edge plus the increment,
                                    // tested at the box's left and right x, snapping field 15 the
                                    // same way.
                                    if (velY != 0) {
                                        if (velY > 0) {
                                            mapCol = (short) (stepV + collideBuf[3]);
                                        } else if (velY < 0) {
                                            mapCol = (short) (stepV + collideBuf[1]);
                                        }
                                        mapRow = collideBuf[0];
                                        if (GameCanvas.mapRenderer.map.getTile(mapRow / 16, mapCol / 16) >= 10) {
                                            if (velY > 0) {
                                                d[15] = (short) (mapCol / 16 << 4);
                                            } else if (velY < 0) {
                                                d[15] = (short) (mapCol / 16 + 1 << 4);
                                            }
                                            colliding = true;
                                            break;
                                        }
                                        mapRow = collideBuf[2];
                                        if (GameCanvas.mapRenderer.map.getTile(mapRow / 16, mapCol / 16) >= 10) {
                                            if (velY > 0) {
                                                d[15] = (short) (mapCol / 16 << 4);
                                            } else if (velY < 0) {
                                                d[15] = (short) (mapCol / 16 + 1 << 4);
                                            }
                                            colliding = true;
                                            break;
                                        }
                                    }
                                    stepH = (short) (stepH + d[16] / steps);
                                    stepV = (short) (stepV + d[17] / steps);
                                    k++;
                                }
                            }
                        }
                        // A tile hit ends the sprite (impact animation or freed) and skips its
                        // movement this update.
                        if (colliding) {
                            deactivate(d, true);
                            hitFlag = true;
                        }
                    }
                    if (!hitFlag) {
                        switch (d[0]) {
                            case 0:
                            case 1:
                            case 7:
                            case 8:
                            case 9: {
                                // Moves by the current velocity first, then adds the acceleration,
                                // so the new velocity shows one update later.
                                d[14] = (short) (d[14] + d[16]);
                                d[15] = (short) (d[15] + d[17]);
                                d[16] = (short) (d[16] + d[7]);
                                d[17] = (short) (d[17] + d[8]);
                                break;
                            }
                            case 2: {
                                int facing;
                                int tri;
                                int sc2;
                                // Type 2 re-aims at the hero every update at the fixed speed in
                                // field 5.
                                tri = angleBetween(d[14], d[15], GameCanvas.hero.posX >> 8, GameCanvas.hero.posY >> 8);
                                sc2 = d[26];
                                // Maps the angle to eight 45-degree sectors: 0 for 69..113 (up), 1
                                // for 23..68, 2 for 0..22 and 339..360, 3 for 294..338, 4 for
                                // 249..293 (down), 5 for 204..248, 6 for 159..203, 7 for 114..158.
                                // An angle of 100 gives 0; the -1 fallback adds nothing.
                                facing = tri >= 0 && tri < 23 ? 2 : (tri >= 23 && tri <= 68 ? 1 : (tri > 68 && tri <= 113 ? 0 : (tri > 113 && tri <= 158 ? 7 : (tri > 158 && tri <= 203 ? 6 : (tri > 203 && tri <= 248 ? 5 : (tri > 248 && tri <= 293 ? 4 : (tri > 293 && tri <= 338 ? 3 : (tri > 338 && tri <= 360 ? 2 : -1))))))));
                                d[2] = (short) (sc2 + (facing != -1 ? facing : 0));
                                int[] sc = sinCos(d[5], tri);
                                d[16] = (short) sc[0];
                                d[17] = (short) sc[1];
                                d[14] = (short) (d[14] + d[16]);
                                d[15] = (short) (d[15] + d[17]);
                                short s0 = d[25];
                                d[25] = (short) (s0 + 1);
                                // The comparison uses the value before the increment, so homing
                                // lasts 16 updates; after that the sprite becomes type 0 and flies
                                // straight with its last velocity.
                                if (s0 >= 15) {
                                    d[0] = 0;
                                }
                                break;
                            }
                            case 3: {
                                d[14] = (short) (d[14] + d[16]);
                                d[15] = (short) (d[15] + d[17]);
                                d[16] = (short) (d[16] + d[7]);
                                d[17] = (short) (d[17] + d[8]);
                                // Reflects off the camera edge only while moving outward. x is
                                // checked first, so at most one axis bounces per update, and the
                                // reversed velocity is applied once to step back inside.
                                if (d[16] < 0 && d[14] <= Camera.bounds[0] || d[16] > 0 && d[14] >= Camera.bounds[2]) {
                                    d[16] = (short) (-d[16]);
                                    d[14] = (short) (d[14] + d[16]);
                                    d[25] = (short) (d[25] + 1);
                                } else if (d[17] < 0 && d[15] <= Camera.bounds[1] || d[17] > 0 && d[15] >= Camera.bounds[3]) {
                                    d[17] = (short) (-d[17]);
                                    d[15] = (short) (d[15] + d[17]);
                                    d[25] = (short) (d[25] + 1);
                                }
                                // The fourth bounce frees the sprite without an impact animation.
                                if (d[25] >= 4) {
                                    deactivate(d, false);
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                d[14] = (short) (d[14] + d[16]);
                                d[15] = (short) (d[15] + d[17]);
                                d[16] = (short) (d[16] + d[7]);
                                d[17] = (short) (d[17] + d[8]);
                                // The XOR is positive only when velocity and acceleration share a
                                // sign and differ. Once the y speed moving with the acceleration
                                // reaches the starting magnitude, the acceleration flips. With a
                                // start of -6 and acceleration +1, y velocity climbs to +6, then
                                // the acceleration becomes -1 and velocity drops to 5.
                                if ((d[17] ^ d[8]) > 0 && Math.abs(d[17]) >= Math.abs(d[25])) {
                                    d[8] = (short) (-d[8]);
                                    d[17] = (short) (d[17] + d[8]);
                                    break;
                                }
                                break;
                            }
                            case 5: {
                                d[14] = (short) (d[14] + d[16]);
                                d[15] = (short) (d[15] + d[17]);
                                d[16] = (short) (d[16] + d[7]);
                                d[17] = (short) (d[17] + d[8]);
                                // When the y velocity's sign departs from the starting one (XOR
                                // negative), vertical motion stops. The sprite then runs
                                // horizontally at speed field 5: right if its x velocity is
                                // positive, otherwise left.
                                if ((d[25] ^ d[17]) < 0) {
                                    d[17] = 0;
                                    d[8] = 0;
                                    d[16] = (short) (d[16] > 0 ? d[5] : -d[5]);
                                }
                                break;
                            }
                            case 6: {
                                // During the first six updates type 6 speeds up along its current
                                // heading by the magnitude in field 7.
                                if (d[27] < 6) {
                                    int[] sc;
                                    d[27] = (short) (d[27] + 1);
                                    int newAng = angleOf(d[16], d[17]);
                                    sc = sinCos(d[7], newAng);
                                    d[16] = (short) (d[16] + sc[0]);
                                    d[17] = (short) (d[17] + sc[1]);
                                } else {
                                    Actor target;
                                    // Picks a new target when it has none, or when the stored
                                    // actor's spareId names another sprite. Writing spareId claims
                                    // the actor; field 25 stores target.status, which is then used
                                    // as the actorPool index.
                                    if (d[25] < 0 || GameCanvas.actorPool[d[25]].spareId != idx) {
                                        target = hero.findNearestActor(d[14] << 8, d[15] << 8);
                                        if (target != null) {
                                            d[25] = (short) target.status;
                                            target.spareId = idx;
                                        } else {
                                            d[25] = -1;
                                        }
                                    } else {
                                        target = GameCanvas.actorPool[d[25]];
                                    }
                                    // Steers only toward a living target, aiming at the centre of
                                    // its box 1; otherwise the sprite keeps its last velocity.
                                    if (target != null && target.stats[1] > 0) {
                                        target.copyBounds(1, Actor.hitBoxA);
                                        int tAng = angleBetween(d[14], d[15], Actor.hitBoxA[0] + Actor.hitBoxA[2] >> 1, Actor.hitBoxA[1] + Actor.hitBoxA[3] >> 1);
                                        int oAng = angleOf(d[16], d[17]);
                                        // turn at most 45 degrees per update towards the target
                                        if (Math.abs(tAng - oAng) > 45 && Math.abs(tAng - oAng) < 315) {
                                            // Turns along the shorter arc. From heading 10 toward
                                            // 300 the gap is 290 (over 180), so the new heading is
                                            // 10 - 45 = -35, which the wrap below turns into 325.
                                            // Gaps of 315 or more cross zero and count as within
                                            // 45.
                                            tAng = Math.abs(tAng - oAng) <= 180 ? oAng + (tAng > oAng ? 45 : -45) : oAng + (tAng > oAng ? -45 : 45);
                                        }
                                        if (tAng < 0) {
                                            tAng += 360;
                                        } else if (tAng > 360) {
                                            tAng -= 360;
                                        }
                                        int[] sc = sinCos(d[5], tAng);
                                        d[16] = (short) sc[0];
                                        d[17] = (short) sc[1];
                                        // Speed keeps rising by field 7 on every homing update.
                                        d[5] = (short) (d[5] + d[7]);
                                        byte dirFrame = 0;
                                        // The first reference angle within 23 degrees wins:
                                        // heading 140 misses 90 and 45 but matches 135 at entry 4,
                                        // giving direction frame 4/3 = 1.
                                        for (byte ai = 0; ai < turnAngles.length; ai++) {
                                            if (Math.abs(tAng - turnAngles[ai]) > 23) continue;
                                            dirFrame = (byte) (ai / 3);
                                            break;
                                        }
                                        d[2] = (short) (d[26] + dirFrame);
                                        d[22] = (short) (d[16] < 0 ? 1 : 0);
                                    }
                                }
                                d[14] = (short) (d[14] + d[16]);
                                d[15] = (short) (d[15] + d[17]);
                                break;
                            }
                        }
                    }
                }
                // Hit test after movement; for freed or impact sprites applyInteraction does
                // nothing.
                applyInteraction(sprites[i], (byte) i);
                // Sprites already freed this update have field 23 at 0 and are skipped.
                if (sprites[i][23] == 1 && !isOnScreen(sprites[i])) {
                    deactivate(sprites[i], false);
                }
            }
            ++i;
        }
    }

    /**
     * With loop set and an impact action (field 6 >= 0), the sprite becomes type -1 playing that
     * action from frame 0, with no damage and no tile collision. Field 6 is then set to -1, so a
     * second call frees it. In every other case the slot is freed.
     */
    private static void deactivate(short[] d, boolean loop) {
        if (loop) {
            if (d[6] >= 0) {
                d[2] = d[6];
                d[20] = 0;
                d[21] = 0;
                d[3] = 0;
                d[6] = -1;
                d[0] = -1;
                d[12] = 0;
            } else {
                d[23] = 0;
            }
        } else {
            d[23] = 0;
        }
    }

    /**
     * Does nothing for freed or impact sprites. Side 1 with nonzero damage walks the entity list,
     * and side 0 with nonzero damage tests the hero.
     */
    private static void applyInteraction(short[] sprite, int spriteIndex) {
        if (sprite[23] != 0 && sprite[0] != -1) {
            if (sprite[24] == 1 && sprite[3] != 0) {
                // Walks the entity chain from GameCanvas.firstEntity through nextEntity until -1.
                for (int entIdx = GameCanvas.firstEntity; entIdx != -1; entIdx = GameCanvas.nextEntity[entIdx]) {
                    int i;
                    Actor actor = GameCanvas.actorPool[entIdx];
                    // Skips actors without entry flag 1, actors already dead or in hit cooldown,
                    // and actors in states 4, 5 or 11.
                    if (!actor.hasEntryFlag(1) || actor.stats[1] <= 0 || actor.hitCooldown > 0 || actor.state == 5 || actor.state == 11 || actor.state == 4) continue;
                    computeBounds(sprite, collideBuf);
                    actor.copyBounds(1, vertSweepBuf);
                    if (!GameUtils.rectsOverlap(collideBuf, vertSweepBuf)) continue;
                    // The damage dealt comes from the hero's stats[5], not from the sprite's field
                    // 3.
                    i = GameCanvas.hero.stats[5];
                    if (actor.hitCooldown <= 0) {
                        sprite[3] = 0;
                    } else {
                        int power = sprite[3];
                        sprite[3] = (short) (power - actor.stats[1]);
                    }
                    actor.combatStats[0] = GameUtils.randomInRange(0, 2);
                    actor.takeDamage(i);
                    GameCanvas.setPopup(actor);
                    // Every path leaves the loop, so one sprite damages at most one actor per
                    // update. It is freed if that actor died; otherwise it switches to its impact
                    // animation.
                    if (sprite[3] > 0) break;
                    if (actor.stats[1] <= 0) {
                        deactivate(sprite, false);
                        break;
                    }
                    deactivate(sprite, true);
                    break;
                }
            } else if (sprite[24] == 0 && sprite[3] != 0) {
                computeBounds(sprite, collideBuf);
                GameCanvas.hero.copyBounds(1, vertSweepBuf);
                // shrink the hero's box vertically by a quarter of its height on each side
                int h = vertSweepBuf[3] - vertSweepBuf[1] >> 2;
                vertSweepBuf[1] = (short) (vertSweepBuf[1] + h);
                vertSweepBuf[3] = (short) (vertSweepBuf[3] - h);
                if (GameUtils.rectsOverlap(collideBuf, vertSweepBuf)) {
                    // The hero takes the sprite's damage, may get status effects rolled from the
                    // owner and gains energy equal to its own stats[40].
                    GameCanvas.hero.takeDamage(sprite[3]);
                    if (ownerRef[spriteIndex] != null) {
                        GameCanvas.hero.rollStatusEffects(ownerRef[spriteIndex]);
                    }
                    GameCanvas.hero.addEnergy(GameCanvas.hero.stats[40]);
                    // Type 8 stays alive after hitting the hero, so it hits again on each update
                    // while overlapping; other types end and drop their owner.
                    if (sprite[0] != 8) {
                        deactivate(sprite, true);
                        ownerRef[spriteIndex] = null;
                    }
                }
            }
        }
    }

    public static final void draw(Graphics g) {
        // Clips to a 320x240 area before drawing.
        g.setClip(0, 0, 320, 240);
        int i = 0;
        while (i < sprites.length) {
            int dy;
            int dx;
            if (sprites[i][23] != 0) {
                // The start delay counts down once per draw call, and the sprite is neither drawn
                // nor updated until it reaches zero.
                if (sprites[i][13] > 0) {
                    sprites[i][13] = (short) (sprites[i][13] - 1);
                } else {
                    short[] s = sprites[i];
                    short[] dd = s;
                    AnimationData sd = GameData.objectTypes[s[1]];
                    mover.setData(sd);
                    Counter.init();
                    // Converts world position to screen position by subtracting the camera scroll.
                    dy = dd[15] - Camera.scrollY;
                    dx = dd[14] - Camera.scrollX;
                    boolean flip = dd[22] == 1;
                    mover.paintPose(g, dd[2], dd[20], dx, dy, flip, null);
                    if (sd != null) {
                        dd[21] = (short) (dd[21] + 1);
                        short seqIdx = sd.partOffsets[dd[2]];
                        // Bits 10..14 of the frame's group entry give its hold time in draws. An
                        // entry of 0x0C00 gives 3, so the frame advances on every third draw,
                        // while a hold of 0 or 1 advances it every draw.
                        int hold = sd.groupData[seqIdx + (dd[20] << 1)] >> 10 & 0x1F;
                        if (dd[21] >= hold) {
                            dd[21] = 0;
                            dd[20] = (short) (dd[20] + 1);
                            // At the end of the sequence, impact sprites and type 7 are freed.
                            // Field 11 at 0 holds the last frame; any other value loops to frame
                            // 0.
                            if (dd[20] >= sd.actionFrameCounts[dd[2]]) {
                                if (dd[0] == -1 || dd[0] == 7) {
                                    deactivate(dd, false);
                                } else if (dd[11] == 0) {
                                    dd[20] = (short) (dd[20] - 1);
                                } else {
                                    dd[20] = 0;
                                }
                            }
                        }
                    }
                }
            }
            ++i;
        }
    }

    /**
     * Resets only the active flag of every slot; other fields and ownerRef keep their old values
     * until a spawn rewrites them.
     */
    public static final void clear() {
        int i = 0;
        while (i < sprites.length) {
            sprites[i][23] = 0;
            ++i;
        }
    }

    /**
     * A sprite without a box is tested as a point inside Camera.bounds; otherwise its box must
     * overlap those bounds.
     */
    private static final boolean isOnScreen(short[] sprite) {
        if (sprite[19] == 0 && sprite[18] == 0) {
            if (sprite[14] >= Camera.bounds[0] && sprite[14] <= Camera.bounds[2] && sprite[15] >= Camera.bounds[1] && sprite[15] <= Camera.bounds[3]) {
                return true;
            }
            return false;
        }
        computeBounds(sprite, vertSweepBuf);
        return GameUtils.rectsOverlap(Camera.bounds, vertSweepBuf);
    }

    /**
     * Writes [x+offX, y+offY, x+|offX|, y+|offY|]. With negative offsets the box is centred on the
     * origin: x 100 and offset -8 give 92..108.
     */
    private static final void computeBounds(short[] sprite, short[] out) {
        out[0] = (short) (sprite[19] + sprite[14]);
        out[1] = (short) (sprite[18] + sprite[15]);
        out[2] = (short) (Math.abs(sprite[19]) + sprite[14]);
        out[3] = (short) (Math.abs(sprite[18]) + sprite[15]);
    }

    /**
     * Angle from the first point to the second, 0..360 degrees counterclockwise with screen y
     * pointing down (up is 90). Equal points give 90. |dy| must stay below 2048, since dy << 20
     * has to fit in an int.
     */
    private static int angleBetween(int x1, int y1, int x2, int y2) {
        int dy = y2 - y1;
        int dx = x2 - x1;
        int ang = 0;
        if (dx != 0 && dy != 0) {
            // |dy|/|dx| in 20-bit fixed point is looked up as a tangent. dx 10 and dy -10 give 1
            // << 20, which matches tan 45, so the result is 45 (up and right).
            ang = findTableIndex(Math.abs((dy << 20) / dx));
            if (dx < 0 && dy < 0) {
                ang = 180 - ang;
            } else if (dx < 0 && dy > 0) {
                ang += 180;
            } else if (dx > 0 && dy > 0) {
                ang = 360 - ang;
            }
        } else if (dx == 0) {
            ang = dy > 0 ? 270 : 90;
        } else if (dy == 0) {
            ang = dx > 0 ? 0 : 180;
        }
        return ang;
    }

    /**
     * Same computation as angleBetween, taking the deltas directly, as for a velocity vector.
     */
    private static int angleOf(int dx, int dy) {
        int ang = 0;
        if (dx != 0 && dy != 0) {
            ang = findTableIndex(Math.abs((dy << 20) / dx));
            if (dx < 0 && dy < 0) {
                ang = 180 - ang;
            } else if (dx < 0 && dy > 0) {
                ang += 180;
            } else if (dx > 0 && dy > 0) {
                ang = 360 - ang;
            }
        } else if (dx == 0) {
            ang = dy > 0 ? 270 : 90;
        } else if (dy == 0) {
            ang = dx > 0 ? 0 : 180;
        }
        return ang;
    }

    /**
     * Splits a magnitude into screen x and y components for an angle from -360 to 360. The angle
     * is reduced to a 0..90 reference, both products are scaled down by 20 bits, and signs are
     * restored by quadrant. Magnitude 8 at 135 uses sin 45 ≈ 0.707 and gives (-5, -5), with y
     * negative because up is negative on screen.
     */
    private static int[] sinCos(int mag, int ang) {
        int ny;
        int nx;
        if (ang < 0) {
            ang += 360;
        }
        int sn = 0;
        int cs = 0;
        if (ang == 180 || ang == 0) {
            sn = sinTable[0];
            cs = cosLookup(0);
        } else if (ang == 270 || ang == 90) {
            sn = sinTable[90];
            cs = cosLookup(90);
        } else if (ang > 0 && ang < 90) {
            sn = sinTable[ang];
            cs = cosLookup(ang);
        } else if (ang > 90 && ang < 180) {
            sn = sinTable[180 - ang];
            cs = cosLookup(180 - ang);
        } else if (ang > 180 && ang < 270) {
            sn = sinTable[ang - 180];
            cs = cosLookup(ang - 180);
        } else {
            sn = sinTable[360 - ang];
            cs = cosLookup(360 - ang);
        }
        nx = mag * cs >> 20;
        ny = mag * sn >> 20;
        if (ang > 0 && ang < 180) {
            ny = -ny;
        }
        if (ang > 90 && ang < 270) {
            nx = -nx;
        }
        return new int[]{nx, ny};
    }

    private static final int cosLookup(int ang) {
        // The sine table has 91 entries, so this reads sin(90 - ang), which equals cos(ang).
        return sinTable[sinTable.length - 1 - ang];
    }

    /**
     * Scans from the top for the first k with tanTable[k] <= val <= tanTable[k+1], returning whole
     * degrees rounded down. The last entry is Integer.MAX_VALUE, so every non-negative ratio
     * matches, and the 90 fallback covers only a negative argument.
     */
    private static final int findTableIndex(int val) {
        for (int k = tanTable.length - 2; k >= 0; --k) {
            if (tanTable[k] > val || val > tanTable[k + 1]) continue;
            return k;
        }
        return 90;
    }

    // sine of 0..90 degrees, fixed point with 20 fractional bits
    private static final int[] sinTable = new int[]{
        0, 18300, 36594, 54878, 73144, 91389, 109606, 127789,
        145933, 164033, 182083, 200077, 218011, 235878, 253673, 271391,
        289026, 306573, 324027, 341382, 358634, 375776, 392803, 409711,
        426494, 443147, 459665, 476043, 492276, 508359, 524287, 540056,
        555660, 571095, 586356, 601438, 616337, 631048, 645567, 659890,
        674011, 687927, 701634, 715127, 728402, 741455, 754282, 766879,
        779243, 791370, 803255, 814896, 826289, 837430, 848315, 858943,
        869308, 879409, 889242, 898805, 908093, 917105, 925837, 934288,
        942453, 950332, 957921, 965219, 972222, 978930, 985339, 991448,
        997255, 1002758, 1007955, 1012846, 1017428, 1021701, 1025662, 1029310,
        1032645, 1035666, 1038371, 1040760, 1042831, 1044585, 1046021, 1047138,
        1047937, 1048416, 1048576
    };
    // tangent of 0..90 degrees, fixed point with 20 fractional bits
    private static final int[] tanTable = new int[]{
        0, 18302, 36617, 54953, 73323, 91738, 110209, 128748,
        147367, 166078, 184892, 203822, 222881, 242082, 261439, 280965,
        300674, 320581, 340702, 361053, 381650, 402510, 423652, 445094,
        466856, 488959, 511424, 534276, 557537, 581235, 605395, 630048,
        655223, 680953, 707273, 734220, 761835, 790158, 819237, 849120,
        879859, 911513, 944142, 977812, 1012598, 1048575, 1085832, 1124460,
        1164561, 1206248, 1249644, 1294883, 1342116, 1391507, 1443241, 1497521,
        1554577, 1614665, 1678072, 1745123, 1816186, 1891681, 1972084, 2057946,
        2149899, 2248678, 2355140, 2470290, 2595316, 2731633, 2880938, 3045285,
        3227185, 3429737, 3656819, 3913338, 4205608, 4541881, 4933162, 5394455,
        5946770, 6620448, 7461005, 8539966, 9976534, 11985278, 14995335, 20008021,
        30027287, 60072878, Integer.MAX_VALUE
    };
}
