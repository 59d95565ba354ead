/*
 * Runs the per-frame behaviour of one enemy actor. tick() runs the base tick, and on the first
 * tick after a setup flag is raised it loads combat numbers from the actor's params, scales them
 * by difficulty and picks a starting state. It then calls updateAi(), which eases the shown HP
 * values down, reacts to dodge and hit flags, and holds the monster dormant until its aiMode
 * trigger fires. After that it runs a state machine keyed on state and frameIndex. The idle and
 * chase states pick the next action with percentage rolls in a fixed order: tryRush, shouldFlee,
 * chooseSkill, tryChase, shouldDash. The static currentTarget is shared by every instance.
 */
package unnamed;

import game.Counter;
import game.GameCanvas;
import game.GameUtils;


public final class Monster3 extends Actor {

    /**
     * Percent chance, rolled against randomInRange(0, 100), to use skill slot 0 when the target is
     * within skillRange1. Difficulty can raise it.
     */
    private short skillChance1;
    /**
     * Copied into retreatFlag when slot 0 is picked. A true value makes state 3 and state 21 spawn
     * a sprite through attackTarget instead of calling tryMeleeHit.
     */
    private boolean canSpecial;
    private short skillChance2;
    private boolean canAreaAttack;
    private short skillChance3;
    private boolean canCounter;
    /**
     * Percent gate for tryChase. rangedChance and dashChance are only rolled after this roll
     * succeeds and the target is in reach.
     */
    private short chaseChance;
    private short rangedChance;
    private short dashChance;
    private short fleeChance;
    /**
     * Percent chance that a finished dodge (state 13) leads into counter state 14 instead of idle.
     */
    private short critChance;
    /**
     * Percent chance used by shouldDash, the last option in the decision chain.
     */
    private short dodgeChance;
    /**
     * Rolled twice: once in tryRush to start a rush, and once on arrival in state 21 to decide
     * between attack frame 8 and returning to idle.
     */
    private short aggroChance;
    /**
     * State durations are measured in units of getTickRate(), because stateTimer grows by
     * getTickRate() each tick and is compared with the duration times getTickRate().
     */
    private short chaseTime;
    private short idleTime;
    private short moveTime;
    private short rushTime;
    /**
     * Horizontal reach in whole pixels for tryChase. It is halved when the monster is not facing
     * its target.
     */
    private short attackRange;
    private short skillRange1;
    private short skillRange2;
    private short skillRange3;
    private short fleeRange;
    /**
     * HP threshold for aiMode 5. A value of 0 switches that mode to a flag test on the watched
     * actor.
     */
    private short summonLevel;
    /**
     * Index into GameCanvas.entityZ for the actor that aiMode 5 watches. Values of 0 or below mean
     * no actor is watched.
     */
    private short targetActorId;
    /**
     * Index into SpriteData.frames for the sprite that attackTarget spawns.
     */
    private short attackType;
    /**
     * Index into GameCanvas.entityZ, used by aiModes 0 and 3 to set the shared currentTarget. It
     * is also passed to startDying.
     */
    private short bossId;
    /**
     * Loaded value copied into stats[28] (with the current state into stats[32]) just before a
     * path starts or the aiMode 7 intro ends.
     */
    private short spawnX;
    private short aiMode;
    /**
     * Countdown for aiMode 3. The trigger fires when it drops below zero, so a value of 2 fires on
     * the third matching tick.
     */
    private short patrolCount;

    /**
     * Once true, the aiMode activation checks are skipped and the state machine runs every tick. A
     * dodge or hit also sets it, which wakes a dormant monster.
     */
    private boolean finished;
    /**
     * Static, so a bossId lookup by any instance changes what every instance compares against
     * currentPlayer in aiModes 0 and 3.
     */
    public static Actor currentTarget;
    /**
     * Destination in position units (256 per pixel), shared by rush (state 21) and dash (state 1)
     * movement.
     */
    private int targetX;
    private int targetY;
    /**
     * Step size passed to moveTowardTarget while rushing in state 21.
     */
    private int rushSpeed;
    /**
     * Per-tick step for a dash. It is taken from the current velocity in pixels: |velX| >> 8, or
     * |velY| >> 8 when velX is zero.
     */
    private int targetDistance;
    /**
     * Used only on the looping-sprite death path. Loot drops on the tick it reads 20, and the
     * death completes once it reaches 0.
     */
    private int deathCountdown = 20;
    /**
     * Chooses the attack form in states 3 and 21: attackTarget when true, tryMeleeHit when false.
     */
    private boolean retreatFlag;
    /**
     * Makes the aiMode 7 intro setup run on one tick only.
     */
    private boolean needsInit = true;
    /**
     * Ticks spent in death state 4. It is compared with 30 to time slow motion, loot and despawn.
     */
    private int deathTimer;
    /**
     * Shown HP. It steps down by one per tick while it differs from stats[1].
     */
    private int displayHp;
    private boolean deathDone;
    private boolean dashing;
    /**
     * liftY and liftSpeed are added to posY + velY in the state 18 landing test and are cleared on
     * landing.
     */
    private int liftY;
    private int liftSpeed;
    /**
     * Sprite action restored when an airborne hit reaction ends on frame 3.
     */
    private int resumeAction;
    /**
     * Set at setup for type value 24.
     */
    private boolean stationary;

    /**
     * Sets the frame from the first column of ACTION_TABLE[action] and returns action unchanged.
     * The key argument does not affect the result.
     */
    private int lookupAction(int action, int key) {
        setFrame(ACTION_TABLE[action][0]);
        return action;
    }

    /**
     * Records the current position as home. Setup calls it only for type values other than 23 and
     * 24.
     */
    private void initPosition() {
        this.homeX = this.posX;
        this.homeY = this.posY;
    }

    /**
     * Builds a new two-element array each call: DEFAULT_FRAMES followed by an empty byte array.
     */
    public final byte[][] getSaveMaps() {
        return new byte[][]{DEFAULT_FRAMES, new byte[0]};
    }

    /**
     * The resets must run before the bit sets, or they would clear the bits just set in stateFlags
     * and moveFlags.
     */
    public final void init() {
        super.init();
        if (hasEntryFlag(8)) {
            resetStateFlags();
            clearWallFlags();
            stateFlags |= 2;
            moveFlags |= 65536;
        }
    }

    /**
     * Returns false without doing anything when the base update refuses. Otherwise it always
     * returns true, whatever branch runs.
     */
    public final boolean updateAi() {
        if (!super.updateAi()) {
            return false;
        }
        // Cooldown decay applies only to type value 20 and stops once the death sequence has
        // completed.
        if (!deathDone && game.GameData.entryValues[typeId] == 20) {
            decayCooldown();
        }
        if (displayHp != stats[1]) {
            displayHp--;
        }
        // Trailing HP drops by trailingHpStep per tick and snaps to stats[1] once it is within one
        // step. For example, with 100, HP 70 and step 20 it goes 80, then snaps to 70. It also
        // snaps up at once if HP rises.
        if (trailingHp > stats[1] + trailingHpStep) {
            trailingHp -= trailingHpStep;
        } else {
            trailingHp = stats[1];
        }
        // Type value 24 loops one skill, values 20 and 23 run the full AI, and any other value
        // does nothing here.
        switch (game.GameData.entryValues[typeId]) {
            // Tries a melee hit on the hero every tick of the animation. When the animation
            // elapses it restarts state 3 with skill 0, so this type repeats the attack forever.
            case 24:
            {
                Monster3 monster = this;
                if (monster.isElapsed()) {
                    monster.skillIndex = 0;
                    monster.setState(3, monster.animSet);
                    break;
                } else {
                    monster.tryMeleeHit(GameCanvas.hero);
                    break;
                }
            }
            case 20:
            case 23:
            {
                Monster3 monster = this;
                boolean moving = false;
                // Dodge and hit reactions are skipped while dead (4), already dodging (13), or in
                // any state of 100 or above.
                if (monster.state != 4 && monster.state != 13 && monster.state < 100) {
                    if (monster.dodged) {
                        monster.finished = true;
                        if (monster.attacker != null) {
                            monster.setTarget(monster.attacker);
                        } else {
                            monster.setTarget(GameCanvas.hero);
                        }
                        monster.setState(13, monster.animSet);
                    } else {
                        // A pending hit is consumed here. Status effects go to the attacker's
                        // partner when it has one, the hero's hits add combo, and the monster
                        // either starts dying or enters hit state 5 turned toward its attacker.
                        if (monster.hasFlag(1074790400)) {
                            monster.finished = true;
                            monster.clearFlag(1074790400);
                            if (monster.attacker != null) {
                                if (monster.attacker.partner == null) {
                                    monster.rollStatusEffects(monster.attacker);
                                } else {
                                    monster.rollStatusEffects(monster.attacker.partner);
                                }
                            }
                            if (monster.attacker == GameCanvas.hero) {
                                GameCanvas.addCombo();
                            }
                            if (monster.stats[1] <= 0) {
                                monster.startDying(monster.bossId);
                            } else {
                                if (monster.attacker != null) {
                                    monster.setTarget(monster.attacker);
                                } else {
                                    monster.setTarget(GameCanvas.hero);
                                }
                                monster.setState(5, monster.animSet);
                            }
                        }
                        // Both flags are cleared every tick this branch runs, whether or not a hit
                        // was handled.
                        monster.critical = false;
                        monster.hasBonusAttack = false;
                    }
                }
                // Picks the target every tick: the actor at entityZ[0] when that slot is valid and
                // filled, otherwise the hero.
                if (GameCanvas.entityZ[0] >= 0) {
                    monster.target = GameCanvas.actorPool[GameCanvas.entityZ[0]];
                    if (monster.target == null) {
                        monster.target = GameCanvas.hero;
                    }
                } else {
                    monster.target = GameCanvas.hero;
                }
                // 按 aiMode 检查触发条件，未触发时 moving 为 true，跳过下面的状态处理
                if (monster.finished) {
                    moving = false;
                } else if (monster.aiMode == 7) {
                    monster.setFlag(-2147483640);
                    monster.clearFlag(-2147483616);
                    if (monster.needsInit) {
                        monster.needsInit = false;
                        monster.sprite.clearFlag(15);
                        monster.setAction(lookupAction(1, monster.animKey));
                        lookupAction(14, monster.animKey);
                        monster.sprite.setFlag(8);
                    }
                    if (monster.sprite.hasFlag(4)) {
                        monster.stats[28] = monster.spawnX;
                        monster.stats[32] = monster.state;
                        monster.setState(0, monster.animSet);
                        monster.finished = true;
                    }
                    moving = true;
                } else if (monster.aiMode == 0) {
                    if (monster.bossId > 0 && GameCanvas.entityZ[monster.bossId] != -1) {
                        currentTarget = GameCanvas.actorPool[GameCanvas.entityZ[monster.bossId]];
                    }
                    if (currentPlayer != null && currentPlayer == currentTarget) {
                        monster.finished = true;
                        monster.setFlag(-2147483640);
                        monster.clearFlag(-2147483616);
                        if (monster.stats[27] >= 0) {
                            monster.stats[28] = monster.spawnX;
                            monster.stats[32] = monster.state;
                            BitmapFont.startPath(monster, monster.stats[27]);
                            monster.setAction(22);
                        }
                        moving = false;
                    } else {
                        moving = true;
                    }
                } else if (monster.aiMode == 3) {
                    if (monster.bossId > 0 && GameCanvas.entityZ[monster.bossId] != -1) {
                        currentTarget = GameCanvas.actorPool[GameCanvas.entityZ[monster.bossId]];
                    }
                    if (currentPlayer != null && currentPlayer == currentTarget) {
                        monster.patrolCount--;
                        if (monster.patrolCount < 0) {
                            monster.finished = true;
                            monster.setFlag(-2147483640);
                            monster.clearFlag(-2147483616);
                            if (monster.stats[27] >= 0) {
                                monster.stats[28] = monster.spawnX;
                                monster.stats[32] = monster.state;
                                BitmapFont.startPath(monster, monster.stats[27]);
                                monster.setAction(22);
                            } else {
                                monster.setState(0, monster.animSet);
                            }
                            moving = false;
                        } else {
                            moving = true;
                        }
                    } else {
                        moving = true;
                    }
                } else if (monster.aiMode == 1) {
                    Actor.readBounds(monster.objectId, Actor.hitBoxA);
                    GameCanvas.hero.copyBounds(1, Actor.rectB);
                    if (GameUtils.rectsOverlap(Actor.hitBoxA, Actor.rectB)) {
                        monster.finished = true;
                        monster.setFlag(-2147483640);
                        monster.clearFlag(-2147483616);
                        if (monster.stats[27] >= 0) {
                            monster.stats[28] = monster.spawnX;
                            monster.stats[32] = monster.state;
                            BitmapFont.startPath(monster, monster.stats[27]);
                            monster.setAction(22);
                        } else {
                            monster.setState(0, monster.animSet);
                        }
                        moving = false;
                    } else {
                        moving = true;
                    }
                } else if (monster.aiMode == 2) {
                    Actor.readBounds(monster.objectId, Actor.hitBoxA);
                    if (GameUtils.rectsOverlap(Actor.hitBoxA, Camera.bounds)) {
                        monster.finished = true;
                        monster.setFlag(-2147483640);
                        monster.clearFlag(-2147483616);
                        if (monster.stats[27] < 0) {
                            monster.setState(0, monster.animSet);
                            moving = false;
                        } else {
                            monster.stats[28] = monster.spawnX;
                            monster.stats[32] = monster.state;
                            BitmapFont.startPath(monster, monster.stats[27]);
                            monster.setAction(22);
                            moving = false;
                        }
                    } else {
                        moving = true;
                    }
                } else if (monster.aiMode == 5) {
                    Actor targetActor = null;
                    if (monster.targetActorId > 0 && GameCanvas.entityZ[monster.targetActorId] != -1) {
                        targetActor = GameCanvas.actorPool[GameCanvas.entityZ[monster.targetActorId]];
                    }
                    if (targetActor == null || !targetActor.hasFlag(1074266112)) {
                        boolean summonCheck = targetActor != null && targetActor.hasEntryFlag(1) && (targetActor.stats[1] <= monster.summonLevel || monster.summonLevel == 0 && targetActor.hasFlag(-2147483136));
                        if (summonCheck) {
                            monster.finished = true;
                            monster.setFlag(-2147483640);
                            monster.clearFlag(-2147483616);
                            if (monster.stats[27] >= 0) {
                                monster.stats[28] = monster.spawnX;
                                monster.stats[32] = monster.state;
                                BitmapFont.startPath(monster, monster.stats[27]);
                                monster.setAction(22);
                            } else {
                                monster.setState(0, monster.animSet);
                            }
                            moving = false;
                        } else {
                            moving = true;
                        }
                    } else {
                        moving = true;
                    }
                } else {
                    monster.finished = true;
                    monster.setState(0, monster.animSet);
                    moving = false;
                }
                // While the monster is dormant the state machine is skipped, so it stays frozen in
                // its current state.
                if (!moving) {
                    switch (monster.state) {
                        // Rush. Until frame 8 it moves toward targetX/targetY at rushSpeed. On
                        // arrival, or after more than rushTime tick units, it rolls aggroChance:
                        // success plays attack frame 8, failure returns to idle. The attack is
                        // still attempted on the tick frame 8 elapses.
                        case 21:
                            if (monster.frameIndex == 8) {
                                if (monster.isElapsed()) {
                                    monster.setState(0, monster.animSet);
                                }
                                if (monster.retreatFlag) {
                                    monster.attackTarget(monster.target);
                                } else {
                                    monster.tryMeleeHit(monster.target);
                                }
                            } else {
                                monster.stateTimer = monster.stateTimer + monster.getTickRate();
                                if (GameUtils.moveTowardTarget(monster, monster.targetX, monster.targetY, monster.rushSpeed) || monster.stateTimer > monster.rushTime * monster.getTickRate()) {
                                    if (GameUtils.randomInRange(0, 100) < monster.aggroChance) {
                                        monster.setFrame(8);
                                    } else {
                                        monster.setState(0, monster.animSet);
                                    }
                                }
                            }
                            break;
                        case 18:
                        {
                            Monster3 self = monster;
                            if (self.posY + self.velY + self.liftY + self.liftSpeed >= 0) {
                                self.setAction(11);
                                self.applyPoseDir(11, self.animSet, ACTION_TABLE);
                                self.posY = 0;
                                self.liftSpeed = 0;
                                self.liftY = 0;
                                self.velY = 0;
                            }
                            break;
                        }
                        // Frames 20, 19 and 21 in sequence. Frame 19 is held until its animation
                        // has elapsed and idleTime tick units have passed.
                        case 15:
                            if (monster.frameIndex == 20) {
                                if (monster.isElapsed()) {
                                    monster.setFrame(19);
                                }
                            } else if (monster.frameIndex == 19) {
                                monster.stateTimer = monster.stateTimer + monster.getTickRate();
                                if (monster.isElapsed() && monster.stateTimer >= monster.idleTime * monster.getTickRate()) {
                                    monster.setFrame(21);
                                }
                            } else if (monster.frameIndex == 21 && monster.isElapsed()) {
                                monster.setState(0, monster.animSet);
                            }
                            break;
                        // Counter attack after a dodge. It strikes every tick and ends when the
                        // animation elapses.
                        case 14:
                            monster.tryMeleeHit(monster.target);
                            if (monster.isElapsed()) {
                                monster.setState(0, monster.animSet);
                            }
                            break;
                        // Holds hitCooldown at 2 for the whole dodge. The critChance roll is made
                        // once, when the animation ends.
                        case 13:
                            monster.hitCooldown = 2;
                            if (monster.isElapsed()) {
                                if (GameUtils.randomInRange(0, 100) < monster.critChance) {
                                    monster.setState(14, monster.animSet);
                                    monster.setTarget(monster.target);
                                } else {
                                    monster.setState(0, monster.animSet);
                                }
                                monster.dodged = false;
                            }
                            break;
                        // hitCooldown is held at 2 here as well. The melee attempt runs after the
                        // state change, so a hit can still land on the last tick.
                        case 12:
                            monster.hitCooldown = 2;
                            if (monster.isElapsed()) {
                                monster.setState(0, monster.animSet);
                            }
                            monster.tryMeleeHit(monster.target);
                            break;
                        // Recovery after a hit: death if HP is gone, otherwise state 12.
                        case 11:
                            if (monster.isElapsed()) {
                                if (monster.stats[1] <= 0) {
                                    monster.startDying(monster.bossId);
                                } else {
                                    monster.setState(12, monster.animSet);
                                }
                            }
                            break;
                        // Death. A nonzero tier touches the current stage node on the small map
                        // every tick of this state.
                        case 4:
                        {
                            Monster3 self = monster;
                            if (self.tier != 0) {
                                SmallMap battleMap = GameCanvas.smallMap;
                                battleMap.touchNode(GameCanvas.stageIndex);
                            }
                            // Tier 2 starts slow motion at deathTimer 0 and ends it at 30. There,
                            // a stats[38] of 1001 starts the timer and schedules params[21] when
                            // that is positive. Other tiers jump deathTimer to 30 so they skip the
                            // wait.
                            if (self.tier == 2) {
                                ChestPage.chestLevel = self.itemId;
                                if (self.deathTimer == 0) {
                                    self.setSlowMode((byte) 1);
                                } else if (self.deathTimer == 30) {
                                    SpriteAnimator.slowMotion = false;
                                    if (self.stats[38] == 1001) {
                                        GameCanvas.startTimer(true);
                                        if (self.params[21] > 0) {
                                            GameCanvas.scheduleSpawn(self.params[21]);
                                        }
                                    }
                                }
                            } else {
                                self.deathTimer = 30;
                            }
                            self.deathTimer++;
                            // Non-looping sprite: once the animation has elapsed and 30 ticks have
                            // passed, it drops loot and marks the death done. A later tick with
                            // deathTimer at 30 or more then despawns it.
                            if (self.sprite == null || !self.sprite.looping) {
                                if (!self.deathDone) {
                                    if (self.isElapsed() && self.deathTimer >= 30) {
                                        self.setFlag(1075838976);
                                        self.deathDone = true;
                                        self.dropLoot();
                                        self.clearFlag(-2147483640);
                                        GameCanvas.hero.updateMap();
                                    }
                                } else if (self.deathTimer >= 30) {
                                    self.despawn();
                                }
                            } else {
                                // Post-decrement compares before subtracting, so shake and loot
                                // happen on the first tick only. After 20 ticks the countdown
                                // reaches 0 and the death completes, then despawn follows as on
                                // the other path.
                                if (self.deathCountdown-- == 20) {
                                    self.sprite.shakeStart = true;
                                    self.dropLoot();
                                }
                                self.sprite.clearFlag(15);
                                self.sprite.setFlag(1);
                                if (self.deathCountdown > 0 || self.deathDone || self.deathTimer < 30) {
                                    if (self.deathDone && self.deathTimer >= 30) {
                                        self.despawn();
                                    }
                                } else {
                                    self.setFlag(1075838976);
                                    self.deathDone = true;
                                    self.clearFlag(-2147483640);
                                    GameCanvas.hero.updateMap();
                                }
                            }
                            break;
                        }
                        // Hit reaction. Frames 2 and 4 lead to recovery state 11, an airborne
                        // frame 3 restores action 2 and resumeAction, and anything else goes idle.
                        case 5:
                        {
                            Monster3 self = monster;
                            if (self.isElapsed()) {
                                if (self.state == 5 && (self.frameIndex == 2 || self.frameIndex == 4)) {
                                    self.setState(11, self.animSet);
                                } else if (self.inAir && self.frameIndex == 3) {
                                    self.setAction(2);
                                    self.sprite.setAction(self.resumeAction);
                                } else {
                                    self.setState(0, self.animSet);
                                }
                            }
                            break;
                        }
                        // Skill. It attacks every tick until the animation elapses, then resets
                        // skillIndex and goes idle.
                        case 3:
                            if (monster.isElapsed()) {
                                monster.skillIndex = 0;
                                monster.setState(0, monster.animSet);
                            } else if (monster.retreatFlag) {
                                monster.attackTarget(monster.target);
                            } else {
                                monster.tryMeleeHit(monster.target);
                            }
                            break;
                        // Chase state. While dashing it steps toward targetX/targetY at
                        // targetDistance per tick and turns to face the target. The dash ends only
                        // when chaseTime has passed and the animation has elapsed.
                        case 1:
                            monster.stateTimer = monster.stateTimer + monster.getTickRate();
                            if (monster.dashing) {
                                GameUtils.moveTowardTarget(monster, monster.targetX, monster.targetY, monster.targetDistance);
                                if (!monster.isFacing(monster.target)) {
                                    monster.setTarget(monster.target);
                                }
                                if (monster.stateTimer >= monster.chaseTime * monster.getTickRate() && monster.isElapsed()) {
                                    monster.setState(0, monster.animSet);
                                    monster.dashing = false;
                                }
                            } else if (monster.isElapsed() && monster.stateTimer >= monster.chaseTime * monster.getTickRate()) {
                                monster.stateTimer = 0;
                                if (monster.tryRush()) {
                                    monster.setState(21, monster.animSet);
                                    monster.setTarget(monster.target);
                                    monster.velY = 0;
                                    monster.velX = 0;
                                } else if (monster.shouldFlee()) {
                                    monster.setTarget(monster.target);
                                    monster.setState(15, monster.animSet);
                                } else if (monster.chooseSkill()) {
                                    monster.setState(3, monster.animSet);
                                    monster.setTarget(monster.target);
                                } else if (monster.tryChase()) {
                                    monster.setState(1, monster.animSet);
                                } else if (monster.shouldDash()) {
                                    monster.setState(0, monster.animSet);
                                }
                            }
                            break;
                        // Idle. After moveTime it tries rush, flee, skill, chase and dash in that
                        // order, and the first success wins. stateTimer is not reset here, so if
                        // every roll fails the chain is rolled again on the next tick.
                        case 0:
                            monster.stateTimer = monster.stateTimer + monster.getTickRate();
                            if (monster.isElapsed() && monster.stateTimer >= monster.moveTime * monster.getTickRate()) {
                                if (monster.tryRush()) {
                                    monster.setState(21, monster.animSet);
                                    monster.setTarget(monster.target);
                                    monster.velY = 0;
                                    monster.velX = 0;
                                } else if (monster.shouldFlee()) {
                                    monster.setTarget(monster.target);
                                    monster.setState(15, monster.animSet);
                                } else if (monster.chooseSkill()) {
                                    monster.setState(3, monster.animSet);
                                    monster.setTarget(monster.target);
                                } else if (monster.tryChase()) {
                                    monster.setState(1, monster.animSet);
                                } else if (monster.shouldDash()) {
                                    monster.setState(0, monster.animSet);
                                }
                            }
                            break;
                        // Follows its path while stats[31] is -1.
                        case 22:
                            if (monster.stats[31] == -1) {
                                BitmapFont.advancePath(monster);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Returns false and skips the AI when the base tick refuses. Otherwise the AI runs and it
     * returns true.
     */
    public final boolean tick() {
        if (super.tick()) {
            Monster3 monster = this;
            // One-time setup. Clearing the flag first means this block does not run again until
            // the flag is raised again.
            if (monster.hasFlag(1074266112)) {
                if (game.GameData.entryValues[monster.typeId] == 24) {
                    monster.stationary = true;
                }
                monster.clearFlag(1074266112);
                // Base stats come from the Monster tables keyed by itemId. Current HP (stats[1])
                // and max HP (stats[2]) start equal.
                if (monster.itemId != -1) {
                    monster.stats[2] = monster.stats[1] = Monster.getHp(monster.itemId);
                    monster.displayHp = monster.stats[1];
                    monster.stats[5] = Monster.getAttack(monster.itemId);
                    monster.stats[6] = Monster.getDefense(monster.itemId);
                    monster.stats[8] = Monster.getHit(monster.itemId);
                    monster.stats[9] = Monster.getDodge(monster.itemId);
                    monster.stats[10] = Monster.getCrit(monster.itemId);
                    monster.stats[7] = Monster.getDropExp(monster.itemId);
                } else {
                    new StringBuffer().append("对应怪物DATAID=-1, m_actorID=").append(monster.objectId).toString();
                    Counter.reset();
                }

                // Path id for the activation triggers. A negative value means go idle instead of
                // starting a path.
                monster.stats[27] = monster.loadParam(16400);

                monster.skillChance1 = monster.loadParam(16410);
                monster.canSpecial = monster.loadParam(16408) == 1;
                monster.skillChance2 = monster.loadParam(16412);
                monster.canAreaAttack = monster.loadParam(16411) == 1;
                monster.skillChance3 = monster.loadParam(16416);
                monster.canCounter = monster.loadParam(16414) == 1;
                monster.chaseChance = monster.loadParam(16418);
                monster.rangedChance = monster.loadParam(16419);
                monster.dashChance = monster.loadParam(16420);
                monster.fleeChance = monster.loadParam(16417);

                monster.stats[11] = monster.loadParam(16421);
                monster.critChance = monster.loadParam(16422);
                monster.loadParam(16423);
                monster.loadParam(16426);
                monster.dodgeChance = monster.loadParam(16425);
                monster.loadParam(16424);

                monster.chaseTime = monster.loadParam(16428);
                monster.idleTime = monster.loadParam(16429);
                monster.moveTime = monster.loadParam(16430);
                monster.attackRange = monster.loadParam(16406);
                monster.skillRange1 = monster.loadParam(16409);
                monster.skillRange2 = monster.loadParam(16413);
                monster.skillRange3 = monster.loadParam(16415);
                monster.fleeRange = monster.loadParam(16407);
                monster.summonLevel = monster.loadParam(16405);
                monster.targetActorId = monster.loadParam(16404);
                monster.loadParam(16401);
                monster.attackType = monster.loadParam(16427);
                monster.aggroChance = monster.loadParam(16432);
                monster.rushTime = monster.loadParam(16433);

                // Activation settings read by the aiMode checks in updateAi.
                monster.bossId = monster.loadParam(16399);
                monster.aiMode = monster.loadParam(16402);
                monster.patrolCount = monster.loadParam(16403);
                monster.spawnX = monster.loadParam(16401);
                monster.rushSpeed = monster.loadParam(16431);

                monster.stats[38] = monster.loadParam(16436);
                // The value 1001 pauses the game now and starts the timer when a tier 2 monster
                // dies.
                if (monster.stats[38] == 1001) {
                    GameCanvas.isPaused = true;
                }
                monster.tier = (byte) monster.loadParam(16435);
                // Trailing and shown HP start at full so the bars do not animate on spawn.
                // Difficulty scaling below resets displayHp again.
                monster.trailingHp = monster.stats[1];
                if (monster.hasFlag(-2147483647)) {
                    monster.animSet = 3;
                } else {
                    monster.animSet = 2;
                }
                // Type 24 starts straight in its looping skill. Type 23 idles without recording a
                // home position.
                if (game.GameData.entryValues[monster.typeId] == 24) {
                    monster.setState(3, monster.animSet);
                } else if (game.GameData.entryValues[monster.typeId] == 23) {
                    monster.setState(0, monster.animSet);
                } else {
                    monster.setState(0, monster.animSet);
                    monster.initPosition();
                }
                // params[21] is later passed to scheduleSpawn when a tier 2 monster with stats[38]
                // 1001 dies.
                monster.params[21] = monster.loadParam(16437);
                monster.params[22] = monster.loadParam(16439);
                monster.params[23] = monster.loadParam(16438);
                // 根据 difficulty 按比例加成属性
                switch (GameCanvas.difficulty) {
                    // Each stat grows by a percentage from column 3 of the difficulty rows, with
                    // integer division. For example, attack 50 with a value of 20 becomes 50 +
                    // 50*20/100 = 60, while a chance of 7 with 15 gains only 1.
                    case 1:
                        monster.skillChance1 += monster.skillChance1 * GameData.rects[27][3] / 100;
                        monster.skillChance2 += monster.skillChance2 * GameData.rects[28][3] / 100;
                        monster.skillChance3 += monster.skillChance3 * GameData.rects[29][3] / 100;
                        monster.stats[11] += monster.stats[11] * GameData.rects[30][3] / 100;
                        monster.critChance += monster.critChance * GameData.rects[31][3] / 100;
                        monster.stats[5] += monster.stats[5] * GameData.rects[32][3] / 100;
                        monster.stats[6] += monster.stats[6] * GameData.rects[33][3] / 100;
                        if (monster.itemId != -1) {
                            // Column 4 of the monster's item row selects a buffRates row. A value
                            // of -1 means no buff row is scaled.
                            byte b = (byte) GameData.itemStats[monster.itemId][4];
                            if (b != -1) {
                                monster.buffRates[b][0] += monster.buffRates[b][0] * GameData.rects[34][3] / 100;
                            }
                        }
                        // HP is scaled first and the result is copied to max HP, so the monster
                        // spawns at full scaled health.
                        monster.stats[2] = (monster.stats[1] += monster.stats[1] * GameData.rects[35][3] / 100);
                        monster.displayHp = monster.stats[1];
                        monster.stats[8] += monster.stats[8] * GameData.rects[36][3] / 100;
                        monster.stats[9] += monster.stats[9] * GameData.rects[37][3] / 100;
                        monster.stats[10] += monster.stats[10] * GameData.rects[38][3] / 100;
                        monster.stats[7] += monster.stats[7] * GameData.rects[39][3] / 100;
                        break;
                    // Same scaling, but percentages come from column 1. Other difficulty values
                    // leave the stats unchanged.
                    case 2:
                        monster.skillChance1 += monster.skillChance1 * GameData.rects[27][1] / 100;
                        monster.skillChance2 += monster.skillChance2 * GameData.rects[28][1] / 100;
                        monster.skillChance3 += monster.skillChance3 * GameData.rects[29][1] / 100;
                        monster.stats[11] += monster.stats[11] * GameData.rects[30][1] / 100;
                        monster.critChance += monster.critChance * GameData.rects[31][1] / 100;
                        monster.stats[5] += monster.stats[5] * GameData.rects[32][1] / 100;
                        monster.stats[6] += monster.stats[6] * GameData.rects[33][1] / 100;
                        if (monster.itemId != -1) {
                            byte b = (byte) GameData.itemStats[monster.itemId][4];
                            if (b != -1) {
                                monster.buffRates[b][0] += monster.buffRates[b][0] * GameData.rects[34][1] / 100;
                            }
                        }
                        monster.stats[2] = (monster.stats[1] += monster.stats[1] * GameData.rects[35][1] / 100);
                        monster.displayHp = monster.stats[1];
                        monster.stats[8] += monster.stats[8] * GameData.rects[36][1] / 100;
                        monster.stats[9] += monster.stats[9] * GameData.rects[37][1] / 100;
                        monster.stats[10] += monster.stats[10] * GameData.rects[38][1] / 100;
                        monster.stats[7] += monster.stats[7] * GameData.rects[39][1] / 100;
                        break;
                    default:
                        break;
                }
            }
            // Runs on the setup tick too, after the starting state has been set.
            updateAi();
            return true;
        }
        return false;
    }

    /**
     * Slots are tried in order 0, 1, 2, and the first success wins. Each roll is drawn even when
     * the target is out of that slot's range. retreatFlag takes the chosen slot's flag.
     */
    private boolean chooseSkill() {
        int skill1Roll = GameUtils.randomInRange(0, 100);
        if (isInRange(target, skillRange1) && skill1Roll < skillChance1) {
            skillIndex = 0;
            retreatFlag = canSpecial;
            return true;
        }
        int skill2Roll = GameUtils.randomInRange(0, 100);
        if (isInRange(target, skillRange2) && skill2Roll < skillChance2) {
            skillIndex = 1;
            retreatFlag = canAreaAttack;
            return true;
        }
        int skill3Roll = GameUtils.randomInRange(0, 100);
        if (isInRange(target, skillRange3) && skill3Roll < skillChance3) {
            skillIndex = 2;
            retreatFlag = canCounter;
            return true;
        }
        return false;
    }

    /**
     * Returns true whenever the chase roll succeeds, even if neither sub-roll starts a dash. The
     * state still changes to 1 in that case.
     */
    private boolean tryChase() {
        if (GameUtils.randomInRange(0, 100) < chaseChance) {
            int attackRange = this.attackRange;
            Actor other = target;
            Actor self = this;
            boolean facing = isFacing(other);
            // Distance is horizontal only, converted to pixels with >> 8.
            int dist = Math.abs(self.posX - other.posX) >> 8;
            // 未朝向目标时只在一半距离内发起
            boolean shouldAttack = facing ? (dist <= attackRange) : (dist <= (attackRange / 2));
            if (shouldAttack) {
                // Ranged dash toward a point 40 pixels on the near side of the target.
                if (GameUtils.randomInRange(0, 100) < rangedChance) {
                    setFrame(6);
                    setTarget(target);
                    targetX = computeTargetX(target);
                    targetY = target.posY;
                    targetDistance = (velX != 0) ? (Math.abs(velX) >> 8) : (Math.abs(velY) >> 8);
                    dashing = true;
                } else if (GameUtils.randomInRange(0, 100) < dashChance) {
                    setFrame(6);
                    setTarget(target);
                    Actor dashTarget = target;
                    Actor dashSelf = this;
                    int targetX = dashTarget.posX;
                    int dashDist = GameUtils.randomInRange(80, 120);
                    if (dashTarget.posX > dashSelf.posX) {
                        targetX = dashTarget.posX - (dashDist << 8);
                    } else if (dashTarget.posX <= dashSelf.posX) {
                        targetX = dashTarget.posX + (dashDist << 8);
                    }
                    this.targetX = targetX;
                    targetY = target.posY;
                    targetDistance = (velX != 0) ? (Math.abs(velX) >> 8) : (Math.abs(velY) >> 8);
                    dashing = true;
                }
            } else {
                // Out of reach: it picks a random move direction from randomInRange(0, 4).
                setMoveDir(GameUtils.randomInRange(0, 4));
            }
            return true;
        }
        return false;
    }

    private boolean shouldFlee() {
        int randomValue = GameUtils.randomInRange(0, 100);
        // Fleeing needs the target within fleeRange horizontally (and the vertical limit of
        // isInRange) plus a successful fleeChance roll.
        if (isInRange(target, fleeRange) && randomValue < fleeChance) {
            return true;
        }
        return false;
    }

    private boolean tryRush() {
        // A rush needs a grounded target at least 106 pixels away by approximate magnitude, so it
        // is never used at close range.
        if (GameUtils.randomInRange(0, 100) < aggroChance && !target.inAir && GameUtils.approxMagnitude(target.posX - posX >> 8, target.posY - posY >> 8) >= 106) {
            targetX = computeTargetX(target);
            targetY = target.posY;
            return true;
        }
        return false;
    }

    // 目标旁 40 像素处的 X 坐标（定点数）
    private int computeTargetX(Actor other) {
        // When the X positions are equal, the point goes 40 pixels to the positive side.
        int targetX = other.posX;
        if (other.posX > posX) {
            targetX = other.posX - 10240;
        } else if (other.posX <= posX) {
            targetX = other.posX + 10240;
        }
        return targetX;
    }

    private boolean shouldDash() {
        if (GameUtils.randomInRange(0, 100) < dodgeChance) {
            return true;
        }
        return false;
    }

    /**
     * Skips targets whose state is 98 or above, dead targets (state 4), and targets still on
     * hitCooldown. It also needs canAct() and canHitTarget().
     */
    private void tryMeleeHit(Actor other) {
        if (other.state >= 98) {
            return;
        }
        if (other.state != 4 && other.hitCooldown <= 0) {
            if (!canAct()) {
                return;
            }
            if (canHitTarget(other)) {
                // On a hit the hero gains stats[40] energy and the target is flagged and told who
                // hit it. A failed roll calls the hero's showAlert, whoever the target was.
                if (rollHit(other)) {
                    if (other == GameCanvas.hero) {
                        GameCanvas.hero.addEnergy(GameCanvas.hero.stats[40]);
                    }
                    other.setFlag(1082130432);
                    other.setAttacker(this);
                    return;
                }
                GameCanvas.hero.showAlert();
                return;
            }
            return;
        }
    }

    /**
     * Spawns the attack sprite at the origin of bounds set 2. It carries stats[5] damage only when
     * the target is within 6144 units (24 pixels) vertically, otherwise 0.
     */
    private void attackTarget(Actor other) {
        if (canAct()) {
            copyBounds(2, Actor.hitBoxA);
            Actor targetActor = target;
            int atkbase = 0;
            if (Math.abs(posY - targetActor.posY) <= 6144) {
                atkbase = stats[5];
            }
            SpriteManager.spawn(SpriteData.frames[attackType], Actor.hitBoxA[0], Actor.hitBoxA[1], animSet, (short) atkbase, this);
            other.setAttacker(this);
        }
    }

    /**
     * i is in pixels because dx is shifted right by 8, but dy stays in raw units, capped at 6144
     * (24 pixels). For example, i 50 with a 3-pixel vertical gap is in range at 50 pixels
     * horizontally and out at 51.
     */
    public final boolean isInRange(Actor other, int i) {
        int dx = Math.abs(posX - other.posX) >> 8;
        int dy = Math.abs(posY - other.posY);
        if (dx <= i && dy <= 6144) {
            return true;
        }
        return false;
    }
}
