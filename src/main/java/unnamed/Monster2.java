/*
 * Drives enemy actors whose behaviour is picked by GameData.entryValues[typeId]. Kinds 21, 25 and
 * 26 share a state machine: a weighted random picker in the idle state chooses a rush, an attack,
 * one of three scripted actions (101, 102, 103) or a walk, and hit, dodge and death handling runs
 * around it. Kind 22 is a falling hazard that waits, drops, hits the hero and despawns. tick runs
 * Actor.tick, loads params, stats and difficulty scaling once when a load flag is raised, then
 * calls updateAi, so updateAi always reads params that tick has already filled. paint draws kind
 * 25 ten pixels higher.
 */
package unnamed;

import game.GameCanvas;
import game.GameData;
import game.GameUtils;
import javax.microedition.lcdui.Graphics;

public final class Monster2 extends Actor {

    /**
     * Denominator of every weighted chance in the idle picker: each option's band width is its
     * weight times 10000 divided by this sum. It is filled only by the load step in tick, after
     * difficulty scaling, so the picker needs that step to have run first.
     */
    private int totalWeight = 0;
    /**
     * Gate for scripted action 102: the picker allows it only while this is at least params[10],
     * and resets it to 0 when that action is chosen.
     */
    public int attackCharge = 0;
    /**
     * Gate for scripted action 103: compared against params[41] by the picker and reset to 0 when
     * that action is chosen.
     */
    public int specialCharge = 0;
    public static Actor lastTarget;
    /**
     * The single random draw for one idle decision. It is tested against every option's band in
     * turn, and the bands do not overlap, so at most one option can match it.
     */
    private int roll = 0;
    /**
     * Running start of the next band during one decision; each option adds its own width so the
     * bands sit end to end from 0 upward. It is reset to 0 before every draw.
     */
    private int cumulativeWeight = 0;
    /**
     * Scratch table shared by all instances and refilled every time state 103 spawns: entry i is 1
     * when summon type params[13 + i] is non-zero and -1 otherwise.
     */
    private static short[] slotTaken = new short[3];
    /**
     * Loaded from the behaviour table in tick and passed to startDying when hit points reach zero;
     * it keeps -1 until that load runs.
     */
    private short pendingSkill = -1;

    /**
     * Aims the actor at the hero from the start. When entry flag 8 is set, state and wall flags
     * are cleared before stateFlags bit 2 and moveFlags bit 0x10000 are raised, so those two bits
     * are the only ones left.
     */
    public final void init() {
        super.init();
        this.target = GameCanvas.hero;
        if (hasEntryFlag(8)) {
            resetStateFlags();
            clearWallFlags();
            stateFlags |= 2;
            moveFlags |= 0x10000;
        }
    }

    /**
     * Returns false, doing nothing, when Actor.updateAi refuses; otherwise runs the per-kind
     * behaviour below and returns true.
     */
    public final boolean updateAi() {
        if (!super.updateAi()) {
            return false;
        }
        // initialized becomes true only in the death state once loot has dropped. After that, each
        // update forces action 4 in place of the cooldown decay.
        if (!initialized) {
            decayCooldown();
        } else {
            setAction(4);
        }
        // Lets the displayed health trail real health downward by trailingHpStep per update.
        // Example: trailingHp 100, stats[1] 70, step 10 gives 90, then 80, then 70, because on the
        // third update 80 is not greater than 80 and it snaps to 70. A value at or below real
        // health snaps straight to it.
        if (trailingHp > stats[1] + trailingHpStep) {
            trailingHp -= trailingHpStep;
        } else {
            trailingHp = stats[1];
        }
        // Kinds 21, 25 and 26 use the melee state machine, with kind-specific checks inside it;
        // kind 22 uses the drop hazard; any other kind only gets the shared steps above.
        switch (GameData.entryValues[typeId]) {
            case 21:
            case 25:
            case 26:
                {
                    Monster2 actor = this;
                    Monster2 thisActor = this;
                    // Hit reactions are skipped while dying (4), dodging (13) and in any scripted
                    // action numbered 100 or above, so those sequences cannot be interrupted here.
                    if (state != 4 && thisActor.state != 13 && thisActor.state < 100) {
                        // A dodge takes priority over a hit: the actor turns to the attacker, or
                        // to the hero when there is none, and enters the dodge state. critical and
                        // hasBonusAttack are not cleared on this path.
                        if (thisActor.dodged) {
                            if (thisActor.attacker != null) {
                                thisActor.setTarget(thisActor.attacker);
                            } else {
                                thisActor.setTarget(GameCanvas.hero);
                            }
                            thisActor.setState(13, thisActor.animSet);
                        } else {
                            // The hit flag is cleared before handling so one hit is processed only
                            // once; status effects and the hero's combo count are applied before
                            // the death check, so a killing blow still counts.
                            if (thisActor.hasFlag(1074790400)) {
                                thisActor.clearFlag(1074790400);
                                thisActor.rollStatusEffects(thisActor.attacker);
                                if (thisActor.attacker == GameCanvas.hero) {
                                    GameCanvas.addCombo();
                                }
                                // At zero or fewer hit points the death sequence starts with
                                // pendingSkill; otherwise the actor faces whoever hit it and
                                // enters stagger state 5, which returns to idle when its animation
                                // ends.
                                if (thisActor.stats[1] <= 0) {
                                    thisActor.startDying(thisActor.pendingSkill);
                                } else {
                                    if (thisActor.attacker != null) {
                                        thisActor.setTarget(thisActor.attacker);
                                    } else {
                                        thisActor.setTarget(GameCanvas.hero);
                                    }
                                    thisActor.setState(5, thisActor.animSet);
                                }
                            }
                            // Both marks are reset on every non-dodge update, whether or not a hit
                            // arrived this update.
                            thisActor.critical = false;
                            thisActor.hasBonusAttack = false;
                        }
                    }
                    // State 0 has no case of its own and reaches the default branch, which holds
                    // the idle decision.
                    switch (actor.state) {
                        case 1:
                            {
                                // Wander or chase state. stateTimer grows by the tick rate each
                                // update and is compared with params[12] times the tick rate, so
                                // at a steady rate the state lasts params[12] updates: params[12]
                                // 3 and rate 4 ends it when the timer reaches 12.
                                Actor self2 = actor;
                                self2.stateTimer += self2.getTickRate();
                                PlayerHero hero = GameCanvas.hero;
                                Actor shared = self2;
                                boolean isBlocked = false;
                                // Which wall flag blocks movement depends on animSet: 0 checks
                                // wallAbove, 1 wallBelow, 2 and 3 wallAhead; any other value never
                                // blocks.
                                switch (self2.animSet) {
                                    case 0:
                                        isBlocked = shared.wallAbove;
                                        break;
                                    case 1:
                                        isBlocked = shared.wallBelow;
                                        break;
                                    case 2:
                                    case 3:
                                        isBlocked = shared.wallAhead;
                                        break;
                                }
                                // A blocked actor returns to idle at once, before any movement,
                                // and a chase stays flagged until its own timeout clears it.
                                if (isBlocked) {
                                    self2.setState(0, self2.animSet);
                                } else if (self2.chasing) {
                                    GameUtils.moveTowardTarget(self2, self2.params[6], self2.params[7], self2.params[16]);
                                    if (!self2.isFacing(hero)) {
                                        self2.setTarget(hero);
                                    }
                                    if (self2.stateTimer >= self2.params[12] * self2.getTickRate()) {
                                        self2.setState(0, self2.animSet);
                                        self2.chasing = false;
                                    }
                                } else if (self2.stateTimer >= self2.params[12] * self2.getTickRate()) {
                                    self2.setState(0, self2.animSet);
                                }
                                break;
                            }
                        // State 2 has no behaviour in this method.
                        case 2:
                            break;
                        case 3:
                            {
                                // Attack state entered from the picker; skillIndex is 0, 1, 4 or 5
                                // and selects params 27, 28, 37 or 38 as the switch for spawning a
                                // projectile.
                                Actor attacker = actor;
                                boolean shouldAttack = false;
                                switch (attacker.skillIndex) {
                                    case 0:
                                        if (attacker.params[27] > 0) {
                                            shouldAttack = true;
                                        }
                                        break;
                                    case 1:
                                        if (attacker.params[28] > 0) {
                                            shouldAttack = true;
                                        }
                                        break;
                                    case 4:
                                        if (attacker.params[37] > 0) {
                                            shouldAttack = true;
                                        }
                                        break;
                                    case 5:
                                        if (attacker.params[38] > 0) {
                                            shouldAttack = true;
                                        }
                                        break;
                                }
                                // The projectile is placed at the actor's box 2, copied into the
                                // shared static hitBoxA just before it is read, and spawned with
                                // effect frames params[17], the actor's facing and its attack stat
                                // stats[5].
                                if (shouldAttack && attacker.canAct()) {
                                    attacker.copyBounds(2, Actor.hitBoxA);
                                    short[][] effect = SpriteData.frames[attacker.params[17]];
                                    SpriteManager.spawn(effect, Actor.hitBoxA[0], Actor.hitBoxA[1], attacker.animSet, (short) attacker.stats[5], attacker);
                                }
                                // tryHitHero runs after the elapsed check, so it still runs on the
                                // update that returns the actor to idle; skills without a
                                // projectile rely on it alone.
                                if (attacker.isElapsed()) {
                                    attacker.setState(0, attacker.animSet);
                                }
                                attacker.tryHitHero();
                                break;
                            }
                        // Death state. stepTimer is compared before it is incremented: for tier 2
                        // the update where it reads 0 enables slow mode, and the one where it
                        // reads 30 ends slow motion.
                        case 4:
                            {
                                Actor dying = actor;
                                // Only tier 2 gets the slowed death; for stats[38] equal to 1001
                                // it restarts the timer paused at load time and may schedule spawn
                                // params[30].
                                if (actor.tier == 2) {
                                    ChestPage.chestLevel = dying.itemId;
                                    if (dying.stepTimer == 0) {
                                        dying.setSlowMode((byte) 1);
                                    } else if (dying.stepTimer == 30) {
                                        SpriteAnimator.slowMotion = false;
                                        if (dying.stats[38] == 1001) {
                                            GameCanvas.startTimer(true);
                                            if (dying.params[30] > 0) {
                                                GameCanvas.scheduleSpawn(dying.params[30]);
                                            }
                                        }
                                    }
                                } else {
                                    // Other tiers jump stepTimer to 30, so the 30-step wait is
                                    // skipped and only the animation has to finish.
                                    dying.stepTimer = 30;
                                }
                                dying.stepTimer++;
                                // The initialized guard makes the loot drop, flag changes and map
                                // update run once; the update that sets it breaks out, so
                                // despawning happens on a later update.
                                if (!dying.initialized) {
                                    if (dying.isElapsed() && dying.stepTimer >= 30) {
                                        dying.setFlag(1075838976);
                                        dying.initialized = true;
                                        dying.dropLoot();
                                        dying.clearFlag(-2147483640);
                                        GameCanvas.hero.updateMap();
                                    }
                                    break;
                                }
                                // Once initialized, stepTimer is already at least 30, so the actor
                                // despawns on the next update that gets this far.
                                if (dying.stepTimer >= 30) {
                                    dying.despawn();
                                }
                                break;
                            }
                        // Stagger: holds until the hurt animation finishes, then returns to idle.
                        case 5:
                            {
                                Actor recoverer = actor;
                                if (actor.isElapsed()) {
                                    recoverer.setState(0, recoverer.animSet);
                                }
                                break;
                            }
                        // Dodge: hitCooldown is held at 2 on every update of this state.
                        case 13:
                            {
                                Actor resumer = actor;
                                actor.hitCooldown = 2;
                                if (resumer.isElapsed()) {
                                    // After the dodge animation a counterattack follows with
                                    // params[29] percent chance: params[29] 30 means a random
                                    // value below 30 in 0..100. dodged is cleared only then, so
                                    // the dodge branch above cannot fire again mid-dodge.
                                    if (GameUtils.randomInRange(0, 100) < resumer.params[29]) {
                                        resumer.setState(14, resumer.animSet);
                                        resumer.setTarget(resumer.target);
                                    } else {
                                        resumer.setState(0, resumer.animSet);
                                    }
                                    resumer.dodged = false;
                                }
                                break;
                            }
                        // Counterattack: tries to hit the hero every update until its animation
                        // ends.
                        case 14:
                            {
                                Actor returner = actor;
                                actor.tryHitHero();
                                if (returner.isElapsed()) {
                                    returner.setState(0, returner.animSet);
                                }
                                break;
                            }
                        // Rush state set up by the picker. Frame 9 is the strike: it hits until
                        // its animation ends and then idles.
                        case 21:
                            {
                                Actor forester = actor;
                                if (actor.frameIndex == 9) {
                                    if (forester.isElapsed()) {
                                        forester.setState(0, forester.animSet);
                                    }
                                    forester.tryHitHero();
                                    break;
                                }
                                // The approach continues while moveTowardTarget returns false and
                                // the timer is within params[2] times the tick rate; arriving or
                                // timing out ends it.
                                forester.stateTimer += forester.getTickRate();
                                if (!GameUtils.moveTowardTarget(forester, forester.params[6], forester.params[7], forester.params[8])
                                        && forester.stateTimer <= forester.params[2] * forester.getTickRate()) {
                                    break;
                                }
                                // At the end of the approach the strike frame starts with
                                // params[9] percent chance; otherwise the actor gives up and
                                // idles.
                                if (GameUtils.randomInRange(0, 100) < forester.params[9]) {
                                    forester.setFrame(9);
                                    break;
                                }
                                forester.setState(0, forester.animSet);
                                break;
                            }
                        // Scripted action 101 runs frames 25, 26 and then 9, each advancing when
                        // its animation ends.
                        case 101:
                            {
                                Monster2 crossThis = actor;
                                Actor player = GameCanvas.hero;
                                if (crossThis.frameIndex == 25) {
                                    if (crossThis.isElapsed()) {
                                        // Relocates the actor 80 pixels from the hero on the side
                                        // it was already on, level with the hero, and stores that
                                        // point in params[42] and params[11].
                                        int holder = crossThis.facingOffset(player);
                                        crossThis.params[42] = holder;
                                        crossThis.posX = holder;
                                        // Chained assignment: params[11] and posY both receive the
                                        // hero's y.
                                        crossThis.posY = crossThis.params[11] = player.posY;
                                        crossThis.setTarget(player);
                                        crossThis.setFrame(26);
                                    }
                                } else if (crossThis.frameIndex == 26) {
                                    if (crossThis.isElapsed()) {
                                        crossThis.setFrame(9);
                                    }
                                } else if (crossThis.frameIndex == 9) {
                                    if (crossThis.isElapsed()) {
                                        crossThis.setState(0, crossThis.animSet);
                                    }
                                    crossThis.tryHitHero();
                                }
                                break;
                            }
                        // Scripted action 102: a reposition (frames 25 and 26) followed by either
                        // a strike (frame 8) or a summon (frame 10), each picked with even odds.
                        case 102:
                            {
                                Monster2 crossThis = actor;
                                PlayerHero player = GameCanvas.hero;
                                // Kind 25 skips the reposition: on frame 25 or 26 it goes straight
                                // to the 50/50 choice, without waiting for the animation to end.
                                if (GameData.entryValues[crossThis.typeId] == 25 && (crossThis.frameIndex == 25 || crossThis.frameIndex == 26)) {
                                    if (GameUtils.randomInRange(0, 100) < 50) {
                                        crossThis.setFrame(8);
                                    } else {
                                        crossThis.setFrame(10);
                                    }
                                } else if (crossThis.frameIndex == 25) {
                                    if (crossThis.isElapsed()) {
                                        crossThis.params[42] = crossThis.facingOffset(player);
                                        crossThis.params[11] = crossThis.posY;
                                        if (GameUtils.randomInRange(0, 100) < 50) {
                                            // Addition binds tighter than the shift, so this is
                                            // (Camera.bounds[0] + 60) << 8: a pixel coordinate
                                            // scaled to position units.
                                            crossThis.posX = Camera.bounds[0] + 60 << 8;
                                        } else {
                                            crossThis.posX = Camera.bounds[2] - 60 << 8;
                                        }
                                        crossThis.setFrame(26);
                                        crossThis.setTarget(player);
                                    }
                                } else if (crossThis.frameIndex == 26) {
                                    // At the end of frame 26 the actor turns to the hero and picks
                                    // strike or summon with equal chance.
                                    if (crossThis.isElapsed()) {
                                        crossThis.setTarget(player);
                                        if (GameUtils.randomInRange(0, 100) < 50) {
                                            crossThis.setFrame(8);
                                        } else {
                                            crossThis.setFrame(10);
                                        }
                                    }
                                } else if (crossThis.frameIndex == 8) {
                                    // Strike frame: kind 26 strikes in melee; others spawn effect
                                    // frames 0 at box 2 with the attack stat. Either way this
                                    // repeats on every update where canAct allows.
                                    if (crossThis.canAct()) {
                                        if (GameData.entryValues[crossThis.typeId] == 26) {
                                            crossThis.tryHitHero();
                                        } else {
                                            crossThis.copyBounds(2, Actor.hitBoxA);
                                            short[][] effect = SpriteData.frames[0];
                                            SpriteManager.spawn(effect, Actor.hitBoxA[0], Actor.hitBoxA[1], crossThis.animSet, (short) crossThis.stats[5], crossThis);
                                        }
                                    }
                                    if (crossThis.isElapsed()) {
                                        crossThis.setState(0, crossThis.animSet);
                                    }
                                } else if (crossThis.frameIndex == 10) {
                                    // Summon frame: one minion of type params[20] appears 2 pixels
                                    // (512 = 2 << 8) above the hero, then two to four more are
                                    // scattered; each minion that spawns is linked back through
                                    // partner.
                                    if (crossThis.canAct()) {
                                        int spawnX = GameCanvas.hero.posX;
                                        int spawnY = GameCanvas.hero.posY - 512;
                                        // spawnActor may return null, for which the partner link
                                        // is skipped and the loop carries on.
                                        Actor mobData = Actor.spawnActor(crossThis.params[20], spawnX, GameCanvas.hero.posY - 512, false);
                                        if (mobData != null) {
                                            mobData.partner = crossThis;
                                        }
                                        // The extra spawns use loop index i as a multiplier, so
                                        // the first lands exactly on the first point and later
                                        // ones spread out by 40 to 60 pixels per step.
                                        int scatter = GameUtils.randomInRange(2, 4);
                                        for (int i = 0; i < scatter; i++) {
                                            // One sign is drawn per spawn and applied to both
                                            // axes, so each offset lies on a diagonal through the
                                            // first point.
                                            int entropy = GameUtils.randomInRange(0, 1) == 1 ? -1 : 1;
                                            int xInitial = spawnX + (GameUtils.randomInRange(40, 60) * i * entropy << 8);
                                            int yInitial = spawnY + (GameUtils.randomInRange(40, 60) * i * entropy << 8);
                                            // The checks compare raw pixel y against 240 and 210
                                            // but write values offset by scrollY. With scrollY 0,
                                            // y 250 becomes 210, and the second check then moves
                                            // it to 225.
                                            if (yInitial >> 8 >= 240) {
                                                yInitial = 210 + Camera.scrollY << 8;
                                            }
                                            if (yInitial >> 8 <= 210) {
                                                yInitial = 225 + Camera.scrollY << 8;
                                            }
                                            mobData = Actor.spawnActor(crossThis.params[20], xInitial, yInitial, false);
                                            if (mobData != null) {
                                                mobData.partner = crossThis;
                                            }
                                        }
                                    }
                                    if (crossThis.isElapsed()) {
                                        crossThis.setState(0, crossThis.animSet);
                                    }
                                }
                                break;
                            }
                        // Scripted action 103 summons one helper, chosen at random among the
                        // non-zero types in params[13] to params[15], near the actor's x.
                        case 103:
                            {
                                Actor jitterer = actor;
                                if (actor.canAct()) {
                                    for (int i = 0; i < slotTaken.length; i++) {
                                        slotTaken[i] = -1;
                                    }
                                    // Horizontal jitter of about 25 pixels either way, shifted
                                    // into position units where it is added below.
                                    int offset = GameUtils.randomInRange(0, 50) - 25;
                                    boolean allEmpty = true;
                                    if (jitterer.params[13] > 0) {
                                        slotTaken[0] = 1;
                                        allEmpty = false;
                                    }
                                    if (jitterer.params[14] > 0) {
                                        slotTaken[1] = 1;
                                        allEmpty = false;
                                    }
                                    if (jitterer.params[15] > 0) {
                                        slotTaken[2] = 1;
                                        allEmpty = false;
                                    }
                                    int slotIndex = GameUtils.randomInRange(0, 2);
                                    // The search only runs when at least one slot is marked, so
                                    // with all three types zero nothing spawns and the loop cannot
                                    // spin forever.
                                    if (!allEmpty) {
                                        // Redraws until a marked slot comes up; with one marked
                                        // slot this takes about three draws on average.
                                        while (slotTaken[slotIndex] == -1) {
                                            slotIndex = GameUtils.randomInRange(0, 2);
                                        }
                                        switch (slotIndex) {
                                            case 0:
                                                Actor.spawnActor(jitterer.params[13], jitterer.posX + (offset << 8), -1, false);
                                                break;
                                            case 1:
                                                Actor.spawnActor(jitterer.params[14], jitterer.posX + (offset << 8), -1, false);
                                                break;
                                            case 2:
                                                Actor.spawnActor(jitterer.params[15], jitterer.posX + (offset << 8), -1, false);
                                                break;
                                        }
                                    }
                                }
                                if (jitterer.isElapsed()) {
                                    jitterer.setState(0, jitterer.animSet);
                                }
                                break;
                            }
                        // Idle, state 0 included: waits params[0] times the tick rate, then makes
                        // one weighted decision.
                        default:
                            {
                                Monster2 self = actor;
                                PlayerHero hero = GameCanvas.hero;
                                self.stateTimer += self.getTickRate();
                                if (self.stateTimer >= self.params[0] * self.getTickRate()) {
                                    // Weighted pick: each option owns a slice of the 0..9999 roll
                                    self.roll = GameUtils.randomInRange(0, 10000);
                                    // Bands are laid in a fixed order: rush, attacks 0, 1, 4 and
                                    // 5, action 101, action 102, action 103, walk. Example: rush
                                    // 20 and attack 0 30 out of 100 give bands 0 to 1999 and 2000
                                    // to 4999. A roll of 3500 picks attack 0 only if the target is
                                    // within params[25]; otherwise no later band contains the
                                    // roll.
                                    self.cumulativeWeight = 0;
                                    Monster2 decider = self;
                                    boolean usedAction = false;
                                    // Kind 25 never rushes; its band is skipped without advancing
                                    // cumulativeWeight, so the next band starts where this one
                                    // would have.
                                    if (GameData.entryValues[decider.typeId] != 25) {
                                        Actor rushTarget = GameCanvas.hero;
                                        // Widths are truncated: three equal weights give 3333
                                        // each, so the bands end at 9998 and a higher roll matches
                                        // none of them.
                                        int rushChance = decider.params[1] * 10000 / decider.totalWeight;
                                        int rushBase = decider.cumulativeWeight;
                                        decider.cumulativeWeight += rushChance;
                                        // Rushing also needs the hero at least 106 pixels away by
                                        // approxMagnitude on pixel distances; the stored target
                                        // point is 80 pixels short of the hero, at its height.
                                        if (decider.roll >= rushBase && decider.roll < rushChance + rushBase
                                                && GameUtils.approxMagnitude(rushTarget.posX - decider.posX >> 8, rushTarget.posY - decider.posY >> 8) >= 106) {
                                            decider.params[6] = decider.facingOffset(GameCanvas.hero);
                                            decider.params[7] = rushTarget.posY;
                                            usedAction = true;
                                        }
                                    }
                                    // The rush starts from rest with velocity zeroed, facing the
                                    // hero.
                                    if (usedAction) {
                                        self.setState(21, self.animSet);
                                        self.setTarget(hero);
                                        self.velX = 0;
                                        self.velY = 0;
                                    } else {
                                        // The attack bands follow; a missing target falls back to
                                        // the hero so the range checks have an actor to measure
                                        // against.
                                        Monster2 attackDecider = self;
                                        if (self.target == null) {
                                            attackDecider.target = GameCanvas.hero;
                                        }
                                        // Each attack needs both the roll in its band and the
                                        // target within that skill's range: params[25], [26], [35]
                                        // or [36].
                                        int chance = attackDecider.params[23] * 10000 / attackDecider.totalWeight;
                                        int base = attackDecider.cumulativeWeight;
                                        attackDecider.cumulativeWeight += chance;
                                        if (attackDecider.roll >= base && attackDecider.roll < chance + base && attackDecider.isWithin(attackDecider.target, attackDecider.params[25])) {
                                            attackDecider.skillIndex = 0;
                                            usedAction = true;
                                        } else {
                                            chance = attackDecider.params[24] * 10000 / attackDecider.totalWeight;
                                            base = attackDecider.cumulativeWeight;
                                            attackDecider.cumulativeWeight += chance;
                                            if (attackDecider.roll >= base && attackDecider.roll < chance + base && attackDecider.isWithin(attackDecider.target, attackDecider.params[26])) {
                                                attackDecider.skillIndex = 1;
                                                usedAction = true;
                                            } else {
                                                chance = attackDecider.params[33] * 10000 / attackDecider.totalWeight;
                                                base = attackDecider.cumulativeWeight;
                                                attackDecider.cumulativeWeight += chance;
                                                if (attackDecider.params[33] != 0 && attackDecider.roll >= base && attackDecider.roll < chance + base
                                                        && attackDecider.isWithin(attackDecider.target, attackDecider.params[35])) {
                                                    attackDecider.skillIndex = 4;
                                                    usedAction = true;
                                                } else {
                                                    chance = attackDecider.params[34] * 10000 / attackDecider.totalWeight;
                                                    base = attackDecider.cumulativeWeight;
                                                    attackDecider.cumulativeWeight += chance;
                                                    if (attackDecider.params[34] != 0 && attackDecider.roll >= base && attackDecider.roll < chance + base
                                                            && attackDecider.isWithin(attackDecider.target, attackDecider.params[36])) {
                                                        attackDecider.skillIndex = 5;
                                                        usedAction = true;
                                                    }
                                                }
                                            }
                                        }
                                        // Any attack enters state 3; kind 25 keeps its current
                                        // target instead of turning to the hero.
                                        if (usedAction) {
                                            self.setState(3, self.animSet);
                                            if (GameData.entryValues[self.typeId] != 25) {
                                                self.setTarget(hero);
                                            }
                                        } else {
                                            // Next band: scripted action 101, which kind 25 never
                                            // gets.
                                            Monster2 defendDecider = self;
                                            usedAction = false;
                                            if (GameData.entryValues[defendDecider.typeId] != 25) {
                                                PlayerHero defendTarget = GameCanvas.hero;
                                                int defendChance = defendDecider.params[3] * 10000 / defendDecider.totalWeight;
                                                int defendBase = defendDecider.cumulativeWeight;
                                                defendDecider.cumulativeWeight += defendChance;
                                                if (defendDecider.roll >= defendBase && defendDecider.roll < defendChance + defendBase) {
                                                    defendDecider.setTarget(defendTarget);
                                                    usedAction = true;
                                                }
                                            }
                                            // Action 101 starts at frame 25, whose end triggers
                                            // the relocation beside the hero.
                                            if (usedAction) {
                                                self.setAction(101);
                                                if (GameData.entryValues[self.typeId] != 25) {
                                                    self.setTarget(hero);
                                                }
                                                self.setFrame(25);
                                            } else {
                                                // Action 102 also needs attackCharge at least
                                                // params[10]; when chosen the charge is spent.
                                                Monster2 rageDecider = self;
                                                PlayerHero rageTarget = GameCanvas.hero;
                                                int rageChance = rageDecider.params[4] * 10000 / rageDecider.totalWeight;
                                                int rageBase = rageDecider.cumulativeWeight;
                                                rageDecider.cumulativeWeight += rageChance;
                                                usedAction = false;
                                                // The band width is added before the charge test, so
                                                // a failed charge test does not shift later bands.
                                                if (rageDecider.attackCharge >= rageDecider.params[10] && rageDecider.roll >= rageBase && rageDecider.roll < rageChance + rageBase) {
                                                    rageDecider.setTarget(rageTarget);
                                                    rageDecider.attackCharge = 0;
                                                    usedAction = true;
                                                }
                                                if (usedAction) {
                                                    self.setAction(102);
                                                    self.setFrame(25);
                                                    if (GameData.entryValues[self.typeId] != 25) {
                                                        self.setTarget(hero);
                                                    }
                                                } else {
                                                    // Action 103 needs specialCharge at least
                                                    // params[41], spent on use, and starts at frame 24.
                                                    Monster2 miscDecider = self;
                                                    int miscChance = self.params[5] * 10000 / miscDecider.totalWeight;
                                                    int miscBase = miscDecider.cumulativeWeight;
                                                    miscDecider.cumulativeWeight += miscChance;
                                                    usedAction = false;
                                                    if (miscDecider.specialCharge >= miscDecider.params[41] && miscDecider.roll >= miscBase && miscDecider.roll < miscChance + miscBase) {
                                                        miscDecider.specialCharge = 0;
                                                        usedAction = true;
                                                    }
                                                    if (usedAction) {
                                                        self.setAction(103);
                                                        self.setFrame(24);
                                                    } else {
                                                        // Last band: a chase walk for all kinds but 25. A
                                                        // roll in no band, or any failed condition above,
                                                        // lands in the else branch and gives a plain wander.
                                                        Monster2 walkDecider = self;
                                                        if (GameData.entryValues[walkDecider.typeId] != 25) {
                                                            Actor walkTarget = GameCanvas.hero;
                                                            // The walk band is the last one placed, so its end
                                                            // is the sum of all widths not skipped for this
                                                            // kind.
                                                            int walkChance = walkDecider.params[22] * 10000 / walkDecider.totalWeight;
                                                            int walkBase = walkDecider.cumulativeWeight;
                                                            walkDecider.cumulativeWeight += walkChance;
                                                            // A chase walk aims at the point 80 pixels short of
                                                            // the hero and sets chasing, which the walk state
                                                            // uses to move and to clear on timeout.
                                                            if (walkDecider.roll >= walkBase && walkDecider.roll < walkChance + walkBase) {
                                                                walkDecider.setAction(1);
                                                                walkDecider.setFrame(6);
                                                                walkDecider.params[6] = walkDecider.facingOffset(GameCanvas.hero);
                                                                walkDecider.params[7] = walkTarget.posY;
                                                                // The chase speed is the current horizontal speed in
                                                                // whole pixels, so an actor at rest keeps speed 0.
                                                                walkDecider.params[16] = walkDecider.velX != 0 ? Math.abs(walkDecider.velX) >> 8
                                                                        : Math.abs(walkDecider.velX) >> 8;
                                                                walkDecider.chasing = true;
                                                                walkDecider.setTarget(walkTarget);
                                                            } else {
                                                                // A plain wander does not set chasing: state 1 only
                                                                // waits for its timeout or a wall.
                                                                walkDecider.setState(1, walkDecider.animSet);
                                                                walkDecider.setTarget(walkTarget);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                    }
                    break;
                }
            // Drop hazard. State 0 waits params[0] times the tick rate, then starts the drop.
            case 22:
                {
                    Actor actor = this;
                    switch (state) {
                        case 0:
                            actor.stateTimer += actor.getTickRate();
                            // The resting y is saved in params[11] as the landing height;
                            // velocities and accelerations come from params 18, 19, 39 and 40,
                            // scaled into position units.
                            if (actor.stateTimer >= actor.params[0] * actor.getTickRate()) {
                                actor.setAction(1);
                                actor.setFrame(1);
                                actor.params[11] = actor.posY;
                                actor.velY = actor.params[18] << 8;
                                actor.accelY = actor.params[19] << 8;
                                actor.velX = actor.params[39] << 8;
                                actor.accelX = actor.params[40] << 8;
                                // Only a drop with both vertical speed and vertical acceleration
                                // starts off screen, at minus the sprite's vertical transform in
                                // pixels; otherwise the actor stays where it is.
                                if (actor.velY != 0 && actor.accelY != 0) {
                                    actor.posY = -Math.abs(actor.sprite.transform[1]) << 8;
                                    int currentY = actor.posY >> 8;
                                    int startY = actor.params[11] >> 8;
                                    int steps = 0;
                                    if (actor.velX != 0 && actor.accelX != 0) {
                                        // Count the frames of the drop, then shift X back by the distance covered in that time
                                        int yVel = actor.velY >> 8;
                                        // Each step adds the acceleration before moving. Example:
                                        // start -20, landing 100, speed 10, acceleration 2 moves
                                        // by 12, 14, ... 24 and stops after 7 steps at 106.
                                        for (; currentY < startY; currentY += yVel) {
                                            steps++;
                                            yVel += actor.accelY >> 8;
                                        }
                                        // Horizontal drift over the same steps: with speed 3 and
                                        // acceleration 1, the 7 steps above cover 3 + 4 + ... + 9
                                        // = 42 pixels, so x starts 42 pixels back.
                                        int xVel = actor.velX >> 8;
                                        int distance = 0;
                                        for (int i = 0; i < steps; i++) {
                                            distance += xVel;
                                            xVel += actor.accelX >> 8;
                                        }
                                        actor.posX -= distance << 8;
                                    }
                                }
                            }
                            break;
                        // Falling state: hits the hero on every update until it turns into the
                        // landing action.
                        case 1:
                            // Without vertical motion the hazard simply plays its animation; with
                            // motion it lands once y reaches the saved height.
                            if (actor.velY == 0 && actor.accelY == 0) {
                                if (actor.isElapsed()) {
                                    actor.setAction(4);
                                    actor.setFrame(2);
                                }
                            } else if (actor.posY >= actor.params[11]) {
                                // Clamped so an overshoot leaves it exactly at the saved landing
                                // height.
                                actor.posY = actor.params[11];
                                actor.setAction(4);
                                actor.setFrame(2);
                            }
                            actor.tryHitHero();
                            break;
                        // After landing it keeps hitting until the landing animation ends, then
                        // despawns.
                        case 4:
                            actor.tryHitHero();
                            if (actor.isElapsed()) {
                                actor.despawn();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            default:
                break;
        }
        return true;
    }

    /**
     * Does nothing and returns false when Actor.tick returns false; otherwise runs the one-time
     * load when its flag is set, then updateAi, and returns true.
     */
    public final boolean tick() {
        if (super.tick()) {
            Monster2 self = this;
            int facing = this.animSet;
            // The kind decides which behaviour table is loaded and how it is laid out in params.
            switch (GameData.entryValues[self.typeId]) {
                case 21:
                case 25:
                case 26:
                    Monster2 self2 = self;
                    // The flag is cleared before loading, so the block runs once each time the
                    // flag is raised.
                    if (self.hasFlag(1074266112)) {
                        self2.clearFlag(1074266112);
                        // With an item id, base combat stats come from the Monster tables;
                        // stats[1] and stats[2] both receive the hit points.
                        if (self2.itemId != -1) {
                            self2.stats[2] = self2.stats[1] = Monster.getHp(self2.itemId);
                            self2.stats[5] = Monster.getAttack(self2.itemId);
                            self2.stats[6] = Monster.getDefense(self2.itemId);
                            self2.stats[8] = Monster.getHit(self2.itemId);
                            self2.stats[9] = Monster.getDodge(self2.itemId);
                            self2.stats[10] = Monster.getCrit(self2.itemId);
                            self2.stats[7] = Monster.getDropExp(self2.itemId);
                        }
                        // Going by updateAi: params[0] is the idle delay, [12] the wander timeout,
                        // [1] the rush weight with [2] its timeout, [8] its speed and [9] its
                        // strike chance, and [10] the charge needed for action 102.
                        self2.params[0] = self2.loadParam(16406);
                        self2.params[12] = self2.loadParam(16418);
                        self2.params[2] = self2.loadParam(16408);
                        self2.params[1] = self2.loadParam(16407);
                        self2.params[8] = self2.loadParam(16409);
                        self2.params[9] = self2.loadParam(16410);
                        self2.params[10] = self2.loadParam(16417);
                        // Weights of actions 101, 102 and 103 follow, then the three summon types
                        // for action 103 and the repeated load of params[10].
                        self2.params[3] = self2.loadParam(16411);
                        self2.params[4] = self2.loadParam(16412);
                        self2.params[5] = self2.loadParam(16413);
                        self2.params[13] = self2.loadParam(16414);
                        self2.params[14] = self2.loadParam(16415);
                        self2.params[15] = self2.loadParam(16416);
                        self2.params[10] = self2.loadParam(16417);
                        // params[20] is the minion type for the summon frame, params[30] the spawn
                        // scheduled at a tier-2 death, params[17] the projectile effect frames and
                        // params[29] the counterattack chance.
                        self2.params[20] = self2.loadParam(16420);
                        self2.params[30] = self2.loadParam(16423);
                        self2.params[17] = self2.loadParam(16419);
                        self2.params[29] = self2.loadParam(16405);
                        self2.params[22] = self2.loadParam(16428);
                        self2.params[21] = self2.loadParam(16427);
                        self2.stats[11] = self2.params[21];
                        // The attack table follows: weights in params 23, 24, 33 and 34, ranges in
                        // 25, 26, 35 and 36, and projectile switches in 27, 28, 37 and 38 for
                        // skills 0, 1, 4 and 5.
                        self2.params[23] = self2.loadParam(16404);
                        self2.params[24] = self2.loadParam(16401);
                        self2.params[25] = self2.loadParam(16402);
                        self2.params[26] = self2.loadParam(16400);
                        self2.params[27] = self2.loadParam(16403);
                        self2.params[28] = self2.loadParam(16399);
                        self2.params[33] = self2.loadParam(16432);
                        self2.params[34] = self2.loadParam(16435);
                        self2.params[35] = self2.loadParam(16431);
                        self2.params[36] = self2.loadParam(16433);
                        self2.params[37] = self2.loadParam(16430);
                        self2.params[38] = self2.loadParam(16434);
                        self2.params[41] = self2.loadParam(16429);
                        self2.params[30] = self2.loadParam(16423);
                        self2.params[31] = self2.loadParam(16425);
                        self2.params[32] = self2.loadParam(16424);
                        self2.pendingSkill = self2.loadParam(16426);
                        // Loading a value of 1001 pauses the game timer; the tier-2 death sequence
                        // restarts it for the same value.
                        self2.stats[38] = self2.loadParam(16422);
                        if (self2.stats[38] == 1001) {
                            GameCanvas.isPaused = true;
                        }
                        // tier 2 selects the slowed death sequence with the chest level and timer
                        // handling.
                        self2.tier = (byte) self2.loadParam(16421);
                        // Entering idle here starts the decision delay from the loaded values.
                        self2.setState(0, self2.animSet);
                        Actor self3 = self2;
                        // Difficulty 1 reads column 3 and difficulty 2 column 1 of rows 42 to 58
                        // in the rects table; any other difficulty keeps the loaded values.
                        switch (GameCanvas.difficulty) {
                            case 1:
                                // Each value grows by a percentage with integer truncation: weight
                                // 40 with 25 becomes 40 + 40 * 25 / 100 = 50.
                                self3.params[3] += self3.params[3] * unnamed.GameData.rects[42][3] / 100;
                                self3.params[4] += self3.params[4] * unnamed.GameData.rects[43][3] / 100;
                                self3.params[5] += self3.params[5] * unnamed.GameData.rects[44][3] / 100;
                                self3.params[23] += self3.params[23] * unnamed.GameData.rects[45][3] / 100;
                                self3.params[24] += self3.params[24] * unnamed.GameData.rects[46][3] / 100;
                                self3.params[33] += self3.params[33] * unnamed.GameData.rects[47][3] / 100;
                                self3.params[34] += self3.params[34] * unnamed.GameData.rects[48][3] / 100;
                                // Hit points are scaled once and copied to both stats[1] and
                                // stats[2].
                                self3.stats[2] = self3.stats[1] += self3.stats[1] * unnamed.GameData.rects[49][3] / 100;
                                self3.stats[5] += self3.stats[5] * unnamed.GameData.rects[50][3] / 100;
                                self3.stats[6] += self3.stats[6] * unnamed.GameData.rects[51][3] / 100;
                                // Unlike the others, params[21] is multiplied rather than
                                // increased: 200 with 50 becomes 100. stats[11] is then refreshed
                                // from it.
                                self3.params[21] = self3.params[21] * unnamed.GameData.rects[52][3] / 100;
                                self3.stats[11] = self3.params[21];
                                self3.params[29] += self3.params[29] * unnamed.GameData.rects[53][3] / 100;
                                self3.stats[8] += self3.stats[8] * unnamed.GameData.rects[54][3] / 100;
                                self3.stats[9] += self3.stats[9] * unnamed.GameData.rects[55][3] / 100;
                                self3.stats[10] += self3.stats[10] * unnamed.GameData.rects[56][3] / 100;
                                self3.stats[7] += self3.stats[7] * unnamed.GameData.rects[57][3] / 100;
                                // Scales the first rate of the buff slot listed in column 4 of the
                                // item's stats row; slot -1 means there is nothing to scale.
                                if (self3.itemId != -1) {
                                    short[][] itemStats = unnamed.GameData.itemStats;
                                    int idx = self3.itemId;
                                    byte slot = (byte) unnamed.GameData.itemStats[self3.itemId][4];
                                    short[][] itemExtras = unnamed.GameData.itemExtras;
                                    int extraIdx = self3.itemId;
                                    if (slot != -1) {
                                        self3.buffRates[slot][0] += self3.buffRates[slot][0] * unnamed.GameData.rects[58][3] / 100;
                                    }
                                }
                                break;
                            // Same scaling as difficulty 1, reading column 1 of the same rows.
                            case 2:
                                self3.params[3] += self3.params[3] * unnamed.GameData.rects[42][1] / 100;
                                self3.params[4] += self3.params[4] * unnamed.GameData.rects[43][1] / 100;
                                self3.params[5] += self3.params[5] * unnamed.GameData.rects[44][1] / 100;
                                self3.params[23] += self3.params[23] * unnamed.GameData.rects[45][1] / 100;
                                self3.params[24] += self3.params[24] * unnamed.GameData.rects[46][1] / 100;
                                self3.params[33] += self3.params[33] * unnamed.GameData.rects[47][1] / 100;
                                self3.params[34] += self3.params[34] * unnamed.GameData.rects[48][1] / 100;
                                self3.stats[2] = self3.stats[1] += self3.stats[1] * unnamed.GameData.rects[49][1] / 100;
                                self3.stats[5] += self3.stats[5] * unnamed.GameData.rects[50][1] / 100;
                                self3.stats[6] += self3.stats[6] * unnamed.GameData.rects[51][1] / 100;
                                self3.params[21] = self3.params[21] * unnamed.GameData.rects[52][1] / 100;
                                self3.stats[11] = self3.params[21];
                                self3.params[29] += self3.params[29] * unnamed.GameData.rects[53][1] / 100;
                                self3.stats[8] += self3.stats[8] * unnamed.GameData.rects[54][1] / 100;
                                self3.stats[9] += self3.stats[9] * unnamed.GameData.rects[55][1] / 100;
                                self3.stats[10] += self3.stats[10] * unnamed.GameData.rects[56][1] / 100;
                                self3.stats[7] += self3.stats[7] * unnamed.GameData.rects[57][1] / 100;
                                if (self3.itemId != -1) {
                                    short[][] itemStats = unnamed.GameData.itemStats;
                                    int idx = self3.itemId;
                                    byte slot = (byte) unnamed.GameData.itemStats[self3.itemId][4];
                                    short[][] itemExtras = unnamed.GameData.itemExtras;
                                    int extraIdx = self3.itemId;
                                    if (slot != -1) {
                                        self3.buffRates[slot][0] += self3.buffRates[slot][0] * unnamed.GameData.rects[58][1] / 100;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        Actor self4 = self2;
                        // Summed after difficulty scaling, so scaled weights shape both each
                        // band's width and the shared denominator: weights 20, 30 and 50 make
                        // bands of 2000, 3000 and 5000.
                        self2.totalWeight = self2.params[1] + self4.params[23] + self4.params[24] + self4.params[33] + self4.params[34] + self4.params[3] + self4.params[4] + self4.params[5] + self4.params[22];
                    }
                    break;
                // Kind 22 loads a much smaller table once when the same load flag is raised.
                case 22:
                    Actor self5 = self;
                    if (self.hasFlag(1074266112)) {
                        self5.clearFlag(1074266112);
                        // Clears two more flags before loading: the first only when it is set, the
                        // second only when slotIndex is not -1.
                        if (self5.hasFlag(-2147483632)) {
                            self5.clearFlag(-2147483632);
                        }
                        if (self5.slotIndex != -1) {
                            self5.clearFlag(-2147483616);
                        }
                        // The same load keys fill different slots here: params[0] the wait before
                        // dropping, 18 and 19 the vertical speed and acceleration, 39 and 40 the
                        // horizontal ones.
                        self5.params[0] = self5.loadParam(16399);
                        self5.params[18] = self5.loadParam(16400);
                        self5.params[19] = self5.loadParam(16401);
                        self5.params[39] = self5.loadParam(16402);
                        self5.params[40] = self5.loadParam(16403);
                        // Restarts the hazard at action 0, frame 0: the waiting step of its
                        // updateAi branch.
                        self5.setAction(0);
                        self5.setFrame(0);
                    }
                    break;
                default:
                    break;
            }
            // Runs after the load block, so even the first update sees the freshly loaded params
            // and totalWeight.
            this.updateAi();
            return true;
        }
        return false;
    }

    /**
     * Returns the x coordinate 80 pixels (20480 = 80 << 8) from the given actor on this actor's
     * side: an actor to the right gives its x minus 80 pixels, and equal x counts as the right
     * side.
     */
    private int facingOffset(Actor actor) {
        int offset = actor.posX;
        if (actor.posX > posX) {
            offset = actor.posX - 20480;
        } else if (actor.posX <= posX) {
            offset = actor.posX + 20480;
        }
        return offset;
    }

    /**
     * Places the sprite at the actor's pixel position, shifted vertically by dy pixels.
     */
    private void applyOffset(int dy) {
        this.sprite.setPosition(this.posX >> 8, (this.posY >> 8) + dy);
    }

    /**
     * Kind 25 is positioned 10 pixels higher before Actor.paint runs; other kinds paint unchanged.
     */
    public final void paint(Graphics g) {
        if (GameData.entryValues[typeId] == 25) {
            applyOffset(-10);
        }
        super.paint(g);
    }
}
