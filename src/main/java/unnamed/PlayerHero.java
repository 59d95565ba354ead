/*
 * Drives the player-controlled actor: each frame tick() counts down the slow, shield and frenzy
 * effects, lets Actor.tick run, routes death and hit reactions, and then calls updateAi. updateAi
 * decays energy and the trailing HP, turns the current KeyState into one pendingAction code (99
 * meaning none) chosen by the current state, applies motion and auto-potion use, then feeds
 * pendingAction into a state machine that picks the next action. Combos, the charged spin attack
 * and the multi-jump skill keep their progress in static fields and in savedPos, and paint() both
 * draws the hero with its overlays and advances the charge and level-up timers. init() must run
 * before the first update because it builds the twelve skill slots and the energy drain settings.
 * The static save and load pairs write BuffPool, ItemEffectCache, ItemCache, EquipPool, GemPool
 * and SkillCache as a count followed by per-item records, and each load rebuilds item names.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Positions and velocities are in 8.8 fixed point: posX >> 8 gives the pixel used for drawing and
 * hit boxes, and speeds and offsets are shifted left by 8 before being applied.
 */
public final class PlayerHero extends Actor {

    // Pending loot drop (consumed when pickup action completes)
    private LootDrop pendingLoot = null;

    // ========== Skill System ==========
    // Assets

    // Buff effect
    private PositionedSprite buffAnim;

    // Cooldown/drain state
    private short cooldownMax;
    /**
     * Set to cooldownMax by every addEnergy call; energy only starts draining in updateAi after
     * this counts down to 0, so each gain postpones the drain by cooldownMax ticks.
     */
    private short cooldownTimer;
    /**
     * Ticks left before the next drain step once cooldownTimer is 0; reloaded from drainInterval
     * after each step.
     */
    private short drainTimer;
    /**
     * Reload value for drainTimer, so a drain step happens every drainInterval + 1 ticks.
     */
    private short drainInterval;
    /**
     * Energy (stats[3]) removed per drain step.
     */
    private short drainAmount;

    // Spell targeting
    private Vector nearbyUnits;
    /**
     * Ticks left to read the next combo key: set to 12 by startCombo and fireComboHit, decremented
     * by advanceCombo, and set to -1 once a branch has been picked so no further key is read until
     * the hit fires.
     */
    private int castCountdown;

    /** Key masks: [branch][step] */
    private static int[][] comboKeyMasks = {
        {16384, 16384, 16384, 16384},
        {16384, 16384, 16384, 16384, 16384},
        {16384, 16384, 16384, 16384, 16384, 16384}
    };

    /** Action IDs: [branch][step] */
    private static int[][] comboSkillIds = {
        {0x08, 0x09, 0x0A, 0x15},
        {0x08, 0x09, 0x0A, 0x15, 0x17},
        {0x08, 0x09, 0x0A, 0x15, 0x17, 0x16}
    };

    /** Number of combo branches */
    private static int comboLength = comboKeyMasks.length;

    /** Bitmask of combo branches still open */
    private static int comboMask;

    /** Current combo step */
    static byte comboIndex;

    /** Selected combo branch (-1 = none) */
    private static int comboPending;

    // ========== Combat Effects ==========

    /** Effect animations */
    private PositionedSprite frenzyEffect;
    private PositionedSprite shieldEffect;
    /**
     * The three effect sprites are created on first use in paint and afterwards only have their
     * data refreshed.
     */
    private PositionedSprite slowEffect;

    /** Input decision for the current tick (99 = none) */
    private static int pendingAction;


    /** Effect durations (frames) */
    public int slowTurns = 0;

    /** Slow duration from the last cast */
    private int slowPower = 0;

    /** Shield duration */
    public int shieldTurns = 0;

    /** Frenzy timer */
    private int frenzyTimer = 0;

    /** Frenzy active flag */
    public boolean frenzying = false;

    // ========== Render State ==========

    /** Level-up flash flag */
    public boolean showLevelUp;

    /** Level-up float offsets */
    private static int[] levelUpFrames = {1, 1, 3, 3, 5, 5, 9, 9};

    /** Level-up animation index */
    private int levelUpFrame = 0;

    /**
     * Sum of the enchant levels of loaded buff items whose intStats[7] is 1, computed in
     * loadActiveItems; paint draws the equipment aura only while this is nonzero.
     */
    public static int buffTotal = 0;

    public boolean needsRefresh;

    /**
     * Multi-jump skill state: [0] and [1] hold the position to return to, [2] the jumps still to
     * make, [3] is 0 while jumping and 1 during the final return frame.
     */
    public int[] savedPos = new int[4];
    /**
     * Frame that state 16 plays when a skill fires; useSkill sets it and -1 means none, in which
     * case state 16 keeps its table frame.
     */
    public int queuedAction = -1;
    public int defaultAction;
    /**
     * When true, tick sends the hero into the death action even with HP left.
     */
    public boolean inactive;
    public boolean hasBlessing;

    /** Charge state */
    private static int chargeCount;    // Current charge count
    /**
     * Countdown of the spin phase; set to stats[43] when charging completes and decremented in
     * paint while frame 27 plays.
     */
    private static int chargeTime = 0;          // Charge countdown
    /**
     * Set when the spin phase (frame 27) starts; only then does paint decrement chargeTime and
     * finally clear the charge state.
     */
    private static boolean chargeFinished;       // Charge complete flag

    /** Charge UI images */
    private static Image chargeBarImage;
    /**
     * Both charge bar images are loaded lazily the first time a charge starts, so paint may only
     * use them in frame 26 after that.
     */
    private static Image chargeBarFullImage;

    /**
     * Dropping the slots makes the next init() rebuild all twelve skill slots.
     */
    public static void clearSkillSlots() {
        Actor.equipSlots = null;
    }

    /**
     * Empties the skill slots and five item tables; the next init() rebuilds the slots and
     * registers them again in SkillCache.
     */
    public static void clearAllItems() {
        Actor.equipSlots = null;
        ItemEffectCache.entries.clear();
        ItemCache.entries.clear();
        EquipPool.entries.clear();
        BuffPool.entries.clear();
        SkillCache.entries.clear();
    }

    /**
     * Counts ticks of a held charge key with too little energy; the warning is shown only when
     * this is 0 and it wraps after 8, so it appears once per 8 such ticks.
     */
    private static int failedReleaseCount = 0;
    /** Constructor */
    public PlayerHero() {
        // The bonus array is shared, so it is created only once; the slots are cleared here so
        // init() fills them for this hero, and the aura sprite starts with object type 83 and is
        // retargeted in paint.
        if (bonuses == null) {
            bonuses = new int[5];
        }
        Actor.equipSlots = null;
        if (buffAnim == null) {
            buffAnim = new PositionedSprite(game.GameData.objectTypes[83]);
        }

    }

    public final void setPendingLoot(LootDrop loot) {
        this.pendingLoot = loot;
    }

    public final LootDrop getPendingLoot() {
        return this.pendingLoot;
    }

    /**
     * Prepares the hero for play: the camera follows it, facing and default action come from
     * loadParam(16400), transient action state is cleared and the hero is put in state 0.
     */
    public final void init() {
        super.init();
        Camera.setTarget(this);
        this.defaultAction = this.animSet = loadParam(16400);
        this.setMoveDir(this.animSet);
        this.initState();
        this.setActionState(0);
        // Slots are built only when missing, so a repeated init keeps existing skills; each new
        // slot is added to SkillCache only if its uid is not yet a key there, which avoids
        // counting it twice.
        if (Actor.equipSlots == null) {
            Actor.equipSlots = new Equipment[12];
            for (int i = 0; i < 12; i++) {
                Actor.equipSlots[i] = Equipment.createInstance((byte) 2, (short) i, (short) 0);
                if (!SkillCache.entries.containsKey(String.valueOf(Actor.equipSlots[i].getUid()))) {
                    SkillCache.incrementCount(Actor.equipSlots[i]);
                }
            }
        }
        // Initialize combat state on entry
        this.inactive = false;
        // With these values drain starts 100 ticks after the last energy gain and then removes 1
        // energy every 2 ticks (drainTimer alternates between 1 and 0).
        this.cooldownMax = 100;
        this.drainTimer = 0;
        this.drainInterval = 1;
        this.cooldownTimer = 0;
        this.drainAmount = 1;
    }

    public final void setTransformed(boolean on) {
        // Stored as 1 or 0 in stats[35].
        this.stats[35] = on ? 1 : 0;
    }

    public final void setInvincibleTime(int time) {
        // Sets the hero's hitCooldown directly to the given tick count.
        this.hitCooldown = time;
    }

    /**
     * Clears the queued skill frame, the multi-jump phase flag, the current target and any pending
     * loot so no leftover action fires in the new state.
     */
    private void initState() {
        this.queuedAction = -1;
        this.savedPos[3] = 0;
        this.target = null;
        this.pendingLoot = null;
    }

    /**
     * While frenzying, positive gains are ignored but zero or negative amounts still apply; in
     * every case the value is clamped and the drain delay restarts, so even a rejected gain
     * postpones draining.
     */
    public final void addEnergy(int amount) {
        if (!frenzying || amount <= 0) this.stats[3] += amount;
        this.clampStats();
        this.cooldownTimer = this.cooldownMax;
    }

    /** Reset skill slots and shortcut slots */
    public final void resetCooldowns() {
        // Does nothing before init() has built the slots; otherwise every skill slot returns to
        // level 1 and the four shortcut paths are cleared.
        if (Actor.equipSlots != null) {
            // Reset every skill slot
            for (int i = 0; i < 12; i++) {
                Actor.equipSlots[i].setLevel(1);
            }
            // Reset the four shortcut slots
            for (int i = 0; i < 4; i++) {
                game.GameCanvas.clearPath(i);
            }
        }
    }

    /**
     * HP (stats[1]) restarts at 10 after the wipe, then setLevel(1, true) rebuilds the
     * level-dependent values.
     */
    public final void resetStats() {
        // Clear all stats
        for (int i = 0; i < this.stats.length; i++) {
            this.stats[i] = 0;
        }
        this.stats[1] = 10;
        this.setLevel(1, true);
    }

    /** Copy position, stats and skill slots from another hero */
    public final void copyFrom(PlayerHero other) {
        // A null source is ignored; otherwise position and the whole stats array are taken over,
        // which requires the source stats to be at least as long as this hero's.
        if (other == null) return;
        // Copy position
        this.posX = other.posX;
        this.posY = other.posY;

        // Copy base stats
        System.arraycopy(other.stats, 0, this.stats, 0, this.stats.length);
        // Restore skill slots
        Enumeration keys = SkillCache.entries.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Equipment skill = (Equipment) SkillCache.entries.get(key);
            // Every SkillCache entry is placed in the slot given by its sub-kind, so equipSlots
            // must already exist and a later entry with the same sub-kind replaces an earlier one.
            Actor.equipSlots[skill.getSubKind()] = skill;
        }
    }
    /**
     * Every action change also resets the camera setting to 1545, clamps stats and refreshes the
     * sprite; the result is always true.
     */
    public final boolean setAction(int code) {
        super.setAction(code);
        this.cameraDefault = 1545;
        this.clampStats();
        this.updateSprite();
        return true;
    }

    /**
     * Action 16 starts at the first frame listed for it in ACTION_TABLE, independent of facing,
     * while every other action picks its pose from the current facing (animSet).
     */
    public final boolean setActionState(int code) {
        this.setAction(code);
        if (code == 16) {
            this.setFrame(Actor.ACTION_TABLE[code][0]);
        } else {
            this.applyPoseDir(code, this.animSet, Actor.ACTION_TABLE);
        }
        this.clampStats();
        this.updateSprite();
        return true;
    }

    /**
     * While a shield is active the damage is cut by stats[50] percent with integer division before
     * Actor.takeDamage runs; for example 200 damage with stats[50] = 25 becomes 200 - 50 = 150.
     */
    public final boolean takeDamage(int amount) {
        if (this.shieldTurns > 0) {
            amount -= (amount * this.stats[50]) / 100;
        }
        if (!super.takeDamage(amount)) {
            return false;
        }
        return true;
    }

    /**
     * Runs once per tick from tick(); returns false without doing anything when Actor.updateAi
     * refuses, otherwise always true.
     */
    public final boolean updateAi() {
        if (!super.updateAi()) return false;

        // Energy/cooldown decay
        if (this.cooldownTimer > 0) {
            // The drain waits while this counts down from the last energy gain.
            this.cooldownTimer--;
        } else {
            this.cooldownTimer = 0;
            // Energy at 0 or below is not drained further.
            if (this.stats[3] > 0) {
                if (this.drainTimer > 0) {
                    this.drainTimer--;
                } else {
                    this.drainTimer = this.drainInterval;
                    this.stats[3] -= this.drainAmount;
                    this.clampStats();
                }
            }
        }

        // Step the trailing HP down toward HP
        if (trailingHp > this.stats[1] + trailingHpStep) {
            trailingHp -= trailingHpStep;
        } else {
            trailingHp = this.stats[1];
        }

        // Input handling
        pendingAction = 99;

        // Combo keys are polled every tick while a combo action (3 or 20) is running, before the
        // normal input is read.
        if (this.state == 3 || this.state == 20) {
            this.advanceCombo();
        }
        int key;

        // Input phase: only one pendingAction survives per tick, and the order of tests sets the
        // priority within each state.
        switch (this.state) {
            case 0:
            case 1:
                // A fresh press of key 16384 picks up loot when a drop is pending (7), otherwise
                // starts a melee combo (2).
                if (KeyState.isPressed(16384)) {
                    if (this.pendingLoot != null) {
                        pendingAction = 7;
                    } else {
                        pendingAction = 2;
                    }
                } else if (KeyState.isHeld(16384)) {
                    // Holding the key starts a charge only when stats[37] is positive and energy
                    // covers all charge steps, stats[44] per step times stats[42] steps; for
                    // example 3 steps of 10 need at least 30 energy.
                    if (stats[37] > 0) {
                        if (stats[3] < stats[44] * stats[42]) {
                            // The message shows on the first failing tick and then once every 8
                            // ticks while the key stays held.
                            if (failedReleaseCount==0)game.GameCanvas.showMessage("怒气不足,无法释放旋风斩!");
                            failedReleaseCount++;
                            if (failedReleaseCount>=8) failedReleaseCount=0;
                        } else {
                            // Charging begins in state 23; the bar images are loaded here so paint
                            // can draw them.
                            pendingAction = 5;
                            chargeFinished = false;
                            if (chargeBarImage == null) {
                                chargeBarImage = game.GameUtils.loadImage("bar1");
                            }

                            if (chargeBarFullImage == null) {
                                chargeBarFullImage = game.GameUtils.loadImage("bar2");
                            }
                        }
                    }
                } else if (KeyState.isReleased(4)) {
                    // Releasing a direction key yields action 1 (state 2) and holding one yields
                    // action 0 (state 1); key 4 faces 3, key 8 faces 2, key 1 faces 0 and key 2
                    // faces 1.
                    pendingAction = 1;
                    this.setMoveDir(3);
                } else if (KeyState.isReleased(8)) {
                    pendingAction = 1;
                    this.setMoveDir(2);
                } else if (KeyState.isReleased(1)) {
                    pendingAction = 1;
                    this.setMoveDir(0);
                } else if (KeyState.isReleased(2)) {
                    pendingAction = 1;
                    this.setMoveDir(1);
                } else {
                    if (KeyState.isHeld(4)) {
                        pendingAction = 0;
                        this.setMoveDir(3);
                    } else if (KeyState.isHeld(8)) {
                        pendingAction = 0;
                        this.setMoveDir(2);
                    } else if (KeyState.isHeld(1)) {
                        pendingAction = 0;
                        this.setMoveDir(0);
                    } else if (KeyState.isHeld(2)) {
                        pendingAction = 0;
                        this.setMoveDir(1);
                    } else if ((KeyState.isPressed(32)) || (KeyState.isPressed(64)) || (KeyState.isPressed(256)) || (KeyState.isPressed(512))) {
                        // Keys 32, 64, 256 and 512 use the items on shortcut buttons 0 to 3;
                        // several can fire in one tick, and the last useSkill that sets
                        // pendingAction and queuedAction wins.
                        if ((KeyState.isPressed(32)) && (game.GameCanvas.buttons != null) && (game.GameCanvas.buttons[0] != null) && (game.GameCanvas.buttons[0].getItem() != null)) {
                            short s = (short) game.GameCanvas.buttons[0].getItem().getSubKind();
                            useSkill(game.GameCanvas.buttons[0].getItem(), s);
                        }
                        if ((KeyState.isPressed(64)) && (game.GameCanvas.buttons != null) && (game.GameCanvas.buttons[1] != null) && (game.GameCanvas.buttons[1].getItem() != null)) {
                            short s = (short) game.GameCanvas.buttons[1].getItem().getSubKind();
                            useSkill(game.GameCanvas.buttons[1].getItem(), s);
                        }
                        if ((KeyState.isPressed(256)) && (game.GameCanvas.buttons != null) && (game.GameCanvas.buttons[2] != null) && (game.GameCanvas.buttons[2].getItem() != null)) {
                            short s = (short) game.GameCanvas.buttons[2].getItem().getSubKind();
                            useSkill(game.GameCanvas.buttons[2].getItem(), s);
                        }
                        if ((KeyState.isPressed(512)) && (game.GameCanvas.buttons != null) && (game.GameCanvas.buttons[3] != null) && (game.GameCanvas.buttons[3].getItem() != null)) {
                            short s = (short) game.GameCanvas.buttons[3].getItem().getSubKind();
                            useSkill(game.GameCanvas.buttons[3].getItem(), s);
                        }
                    }
                }
                break;
            // In state 2 any held or pressed direction takes priority, tested in the order 4, 8,
            // 1, 2, then a fresh press of key 16384 gives action 4, then the skill buttons.
            case 2:
                if (!(KeyState.isHeld(4) || KeyState.isPressed(4))) {
                    if (!(KeyState.isHeld(8) || KeyState.isPressed(8))) {
                        if (!(KeyState.isHeld(1) || KeyState.isPressed(1))) {
                            if (!(KeyState.isHeld(2) || KeyState.isPressed(2))) {
                                if (KeyState.isPressed(16384)) {
                                    pendingAction = 4;
                                } else if ((KeyState.isPressed(32)) || (KeyState.isPressed(64)) || (KeyState.isPressed(256)) || (KeyState.isPressed(512))) {
                                    if ((KeyState.isPressed(32)) && (game.GameCanvas.buttons != null) && (game.GameCanvas.buttons[0] != null) && (game.GameCanvas.buttons[0].getItem() != null)) {
                                        short s = (short) game.GameCanvas.buttons[0].getItem().getSubKind();
                                        useSkill(game.GameCanvas.buttons[0].getItem(), s);
                                    }
                                    if ((KeyState.isPressed(64)) && (game.GameCanvas.buttons != null) && (game.GameCanvas.buttons[1] != null) && (game.GameCanvas.buttons[1].getItem() != null)) {
                                        short s = (short) game.GameCanvas.buttons[1].getItem().getSubKind();
                                        useSkill(game.GameCanvas.buttons[1].getItem(), s);
                                    }
                                    if ((KeyState.isPressed(256)) && (game.GameCanvas.buttons != null) && (game.GameCanvas.buttons[2] != null) && (game.GameCanvas.buttons[2].getItem() != null)) {
                                        short s = (short) game.GameCanvas.buttons[2].getItem().getSubKind();
                                        useSkill(game.GameCanvas.buttons[2].getItem(), s);
                                    }
                                    if ((KeyState.isPressed(512)) && (game.GameCanvas.buttons != null) && (game.GameCanvas.buttons[3] != null) && (game.GameCanvas.buttons[3].getItem() != null)) {
                                        short s = (short) game.GameCanvas.buttons[3].getItem().getSubKind();
                                        useSkill(game.GameCanvas.buttons[3].getItem(), s);
                                    }
                                }
                            } else {
                                pendingAction = 1;
                                this.setMoveDir(1);
                            }
                        } else {
                            pendingAction = 1;
                            this.setMoveDir(0);
                        }
                    } else {
                        pendingAction = 1;
                        this.setMoveDir(2);
                    }
                } else {
                    pendingAction = 1;
                    this.setMoveDir(3);
                }
                break;
            // While charging, a held charge key keeps stacking (5) and otherwise a held direction
            // moves the spin (6); with neither, pendingAction stays 99.
            case 23:
                if (KeyState.isHeld(16384)) {
                    pendingAction = 5;
                } else if (KeyState.isHeld(4)) {
                    pendingAction = 6;
                    this.setMoveDir(3);
                } else if (KeyState.isHeld(8)) {
                    pendingAction = 6;
                    this.setMoveDir(2);
                } else if (KeyState.isHeld(1)) {
                    pendingAction = 6;
                    this.setMoveDir(0);
                } else if (KeyState.isHeld(2)) {
                    pendingAction = 6;
                    this.setMoveDir(1);
                }
                break;
        }

        // Physics
        this.tickMotion();

        // Auto potion
        if (game.GameCanvas.autoPotion && this.state != 4) {
            // Thresholds are 30 percent of the maximum, rounded down; with stats[2] = 250 auto use
            // starts at 75 HP.
            boolean lowHp = this.stats[1] <= this.stats[2] * 30 / 100;
            boolean lowRage = this.stats[3] <= this.stats[4] * 30 / 100;
            if (lowHp || lowRage) {
                // Only HP-restoring items (shortStats[0] or [2] positive) are used, and at most
                // one per tick; which one is taken depends on the Hashtable's enumeration order.
                Enumeration keys = ItemEffectCache.entries.keys();
                while (keys.hasMoreElements()) {
                    String itemKey = (String) keys.nextElement();
                    Equipment item = (Equipment) ItemEffectCache.entries.get(itemKey);
                    if (lowHp && (item.shortStats[0] > 0 || item.shortStats[2] > 0)) {
                        ItemEffectCache.applyItemEffects(game.GameCanvas.hero, item);
                        game.GameCanvas.showMessage("自动使用:" + item.getFullName());
                        break;
                    }
                }
            }
        }

        // State machine
        switch (this.state) {
            // State machine phase: each state reacts to the pendingAction chosen above, and codes
            // a state does not list are ignored.
            case 0:
                switch (pendingAction) {
                    case 0:
                        this.setActionState(1);
                        break;
                    case 1:
                        this.setActionState(2);
                        break;
                    // The combo branch comes from stats[36]: 0 opens branch 0 (4 hits), 1 branch 1
                    // (5 hits), 2 branch 2 (6 hits); other values leave the previous combo state
                    // untouched. The key was pressed this tick, so advanceCombo picks the branch
                    // and fireComboHit plays its first frame at once.
                    case 2:
                        this.setAction(3);
                        if (this.stats[36] == 0) {
                            this.startCombo(1);
                        } else if (this.stats[36] == 1) {
                            this.startCombo(2);
                        } else if (this.stats[36] == 2) {
                            this.startCombo(4);
                        }
                        this.advanceCombo();
                        this.fireComboHit();
                        break;
                    case 3:
                        // A skill chosen by useSkill in the input phase plays as action 16
                        // starting at its queued frame.
                        this.setAction(16);
                        if (this.queuedAction != -1) this.setFrame(this.queuedAction);
                        break;
                    case 4:
                        this.setActionState(17);
                        break;
                    case 5:
                        this.setActionState(23);
                        break;
                    case 7:
                        this.setActionState(24);
                        break;
                }
                break;
            // Walking keeps setting velocity every tick; with no input (99) the hero stops and
            // returns to state 0.
            case 1:
                this.setVelocity(8);
                switch (pendingAction) {
                    case 1:
                        this.setActionState(2);
                        break;
                    case 2:
                        this.setAction(3);
                        if (this.stats[36] == 0) {
                            this.startCombo(1);
                        } else if (this.stats[36] == 1) {
                            this.startCombo(2);
                        } else if (this.stats[36] == 2) {
                            this.startCombo(4);
                        }
                        this.advanceCombo();
                        this.fireComboHit();
                        break;
                    case 3:
                        this.setAction(16);
                        if (this.queuedAction != -1) this.setFrame(this.queuedAction);
                        break;
                    case 5:
                        this.setActionState(23);
                        break;
                    case 7:
                        this.setActionState(24);
                        break;
                    case 99:
                        this.setActionState(0);
                        break;
                }
                break;
            // Action 4 is refused while frame 11 plays; otherwise, once the animation has elapsed,
            // the state counter increases per tick and the hero returns to state 0 after it has
            // passed 15.
            case 2:
                this.setVelocity(10);
                switch (pendingAction) {
                    case 3:
                        this.setAction(16);
                        if (this.queuedAction != -1) this.setFrame(this.queuedAction);
                        break;
                    case 4:
                        if (this.frameIndex != 11) {
                            this.setActionState(17);
                        }
                }
                if (this.state == 2 && this.isElapsed()) {
                    if (this.stateTimer++ > 15) {
                        this.setActionState(0);
                    }
                }
                break;
            // Each time the sprite raises flag 4 the next combo hit fires, or the combo ends when
            // no follow-up key was caught inside the input window.
            case 3:
                this.bonusPercent = 0;
                if (this.sprite.hasFlag(4)) {
                    if (!this.fireComboHit()) this.setActionState(0);
                    this.clearFlag(1073807360);
                }
                this.applyAreaEffect();
                break;
            // When the death action finishes the game switches to screen 23 and clears key state
            // so no press carries over.
            case 4:
                if (this.isElapsed()) {
                    game.GameCanvas.setScreen(23);
                    KeyState.reset();
                }
                break;
            // After a hit reaction, frames 2, 3 and 4 lead on to state 11, any other frame back to
            // state 0.
            case 5:
                if (this.isElapsed()) {
                    if (this.state == 5 && (this.frameIndex == 3 || this.frameIndex == 4 || this.frameIndex == 2)) {
                        this.setActionState(11);
                    } else {
                        this.setActionState(0);
                    }
                }
                break;
            // A fresh press of key 16384 during state 11 switches to action 26 before it ends on
            // its own into state 12.
            case 11:
                if (this.isElapsed()) {
                    this.setActionState(12);
                } else if (KeyState.isPressed(16384)) {
                    this.setActionState(26);
                }
                break;
            case 12:
                if (this.isElapsed()) this.setState(0, this.animSet);
                break;
            // Frames other than 28 and 29 simply return to state 0 when finished; frames 28 and 29
            // run the multi-jump skill.
            case 16:
                if (!(this.frameIndex == 28 || this.frameIndex == 29)) {
                    if (this.isElapsed()) {
                        key = this.frameIndex;
                        this.setActionState(0);
                    }
                }
                // At the end of frame 28 the start position is saved and the hero jumps onto a
                // random visible enemy, or to a random pixel inside the view when none is visible.
                if (this.frameIndex == 28) {
                    if (this.isElapsed()) {
                        this.collectNearbyUnits();
                        if ((this.nearbyUnits.size() > 0)) {
                            key = game.GameUtils.randomInRange(0, this.nearbyUnits.size() - 1);
                            Actor target = (Actor) this.nearbyUnits.elementAt(key);
                            this.savedPos[0] = this.posX;
                            this.savedPos[1] = this.posY;
                            this.posX = target.posX;
                            // 256 is one pixel in fixed point, so the hero lands one pixel below
                            // the target's position.
                            this.posY = target.posY + 256;
                            this.setFrame(29);
                        } else {
                            this.savedPos[0] = this.posX;
                            this.savedPos[1] = this.posY;
                            // The fallback area is the camera view inset 20 pixels left, right and
                            // bottom and 25 pixels at the top, assuming a 320 by 240 view,
                            // converted to fixed point.
                            key = Camera.scrollX + 20;
                            int maxX = Camera.scrollX + 320 - 20;
                            int minY = Camera.scrollY + 25;
                            int maxY = Camera.scrollY + 240 - 20;
                            this.posX = game.GameUtils.randomInRange(key, maxX) << 8;
                            this.posY = game.GameUtils.randomInRange(minY, maxY) << 8;
                            this.setFrame(29);
                        }
                    }
                } else if (this.frameIndex == 29 && this.savedPos[3] == 0) {
                    if (this.isElapsed()) {
                        // Each finished frame 29 uses one jump; starting from 5 this gives five
                        // more jumps after the first, and the sixth check (counter -1) returns to
                        // the saved position and flips the phase flag.
                        this.savedPos[2]--;
                        if (this.savedPos[2] < 0) {
                            this.setFrame(29);
                            this.posX = this.savedPos[0];
                            this.posY = this.savedPos[1];
                            this.savedPos[3] = 1;
                            // Leaving here skips applyAreaEffect for this tick.
                            break;
                        } else {
                            // A focused enemy that has died (state 4) is removed so it is not
                            // jumped to again; other dead units stay in the list.
                            if (game.GameCanvas.focusedActor != null && (game.GameCanvas.focusedActor.state == 4))
                                this.nearbyUnits.removeElement(game.GameCanvas.focusedActor);
                            if (this.nearbyUnits.size() > 0) {
                                key = game.GameUtils.randomInRange(0, this.nearbyUnits.size() - 1);
                                Actor target = (Actor) this.nearbyUnits.elementAt(key);
                                this.posX = target.posX;
                                this.posY = target.posY + 256;
                                this.setFrame(29);
                            } else {
                                key = Camera.scrollX + 20;
                                int maxX = Camera.scrollX + 320 - 20;
                                int minY = Camera.scrollY + 25;
                                int maxY = Camera.scrollY + 240 - 20;
                                this.posX = game.GameUtils.randomInRange(key, maxX) << 8;
                                this.posY = game.GameUtils.randomInRange(minY, maxY) << 8;
                                this.setFrame(29);
                            }
                        }
                    }
                } else if ((this.frameIndex == 29) && (this.savedPos[3] == 1)) {
                    // After the final frame the hero is placed back at the saved position and the
                    // phase flag is reset for the next use.
                    if (this.isElapsed()) {
                        this.setActionState(0);
                        this.posX = this.savedPos[0];
                        this.posY = this.savedPos[1];
                        this.savedPos[3] = 0;
                    }
                }
                // Each tick of the skill hits whatever overlaps the attack box; in state 16 hits
                // skip the rollHit check.
                this.applyAreaEffect();
                break;
            case 17:
                if (this.isElapsed()) this.setActionState(0);
                this.applyAreaEffect();
                break;
            case 22:
                // Moves along a path only while stats[31] is -1.
                if (this.stats[31] == -1) BitmapFont.advancePath(this);
                break;
            // Charged attack: stats[42] is the number of charge steps, stats[44] the energy per
            // step and stats[43] the length of the spin phase (frame 27).
            case 23:
                // Charged attack
                if (KeyState.isKeyClear(16384)) {
                    // Releasing the key with chargeTime already full starts the spin; releasing
                    // earlier, before the spin, cancels back to state 0.
                    if (chargeTime >= this.stats[43]) {
                        chargeTime = this.stats[43];
                        game.GameCanvas.loadAnimations();
                        this.setFrame(27);
                        chargeFinished = true;
                    } else if (this.frameIndex != 27) {
                        this.setActionState(0);
                        break;
                    }
                }
                switch (pendingAction) {
                    case 5:
                        if (KeyState.isHeld(16384) && !KeyState.isKeyClear(16384) && this.frameIndex != 27) {
                            // Each held tick before the spin adds one step and pays stats[44]
                            // energy until stats[42] steps are reached; for example with 3 steps
                            // of 10 the first three ticks cost 30 and the third also loads
                            // chargeTime from stats[43].
                            if (chargeCount < this.stats[42]) this.stats[3] -= this.stats[44];
                            if (++chargeCount >= this.stats[42]) {
                                chargeCount = this.stats[42];
                                chargeTime = this.stats[43];
                            }
                        } else if (chargeCount >= this.stats[42] && this.frameIndex != 27) {
                            this.setFrame(27);
                            chargeFinished = true;
                        }
                        break;
                    // Moving while charging can also start the spin once chargeTime is full;
                    // during the spin the hero moves at speed 8 and hits what it touches.
                    case 6:
                        if (chargeTime >= this.stats[43] && this.frameIndex != 27) {
                            this.setFrame(27);
                            chargeFinished = true;
                        }
                        if (this.frameIndex == 27) {
                            this.setVelocity(8);
                            this.applyAreaEffect();
                        }
                        break;
                    // With no input, a full charge starts the spin, a spin without full charge
                    // stops moving, and an unfinished charge in frame 26 is cancelled.
                    case 99:
                        if (chargeCount >= this.stats[42]) {
                            if (this.frameIndex != 27) {
                                this.setFrame(27);
                                chargeFinished = true;
                            }
                        } else if (this.frameIndex == 27 && chargeCount < this.stats[42]) {
                            this.velY = 0;
                            this.velX = 0;
                        } else if (this.frameIndex == 26 && chargeCount < this.stats[42]) {
                            this.setActionState(0);
                        }
                        break;
                }
                // The spin ends once paint has counted chargeTime down to 0.
                if (this.frameIndex == 27 && chargeTime <= 0) this.setActionState(0);
                break;
            // When the pickup animation raises flag 4, the pending drop becomes an item, is
            // applied once, the drop is consumed and released, and the reference is cleared so it
            // cannot be collected twice.
            case 24:
                if ((this.sprite.hasFlag(4))) {
                    if (this.pendingLoot != null) {
                        Equipment loot = Equipment.createByDropType((byte) this.pendingLoot.dropType, (short) this.pendingLoot.dropId, (short) this.pendingLoot.dropLevel);
                        game.GameCanvas.showMessage("获得:"+loot.getFullName());
                        Actor.applyItem(loot, 1);
                        this.pendingLoot.consumeDrop();
                        this.pendingLoot.releaseDrop();
                        this.pendingLoot = null;
                    }
                    this.setActionState(0);
                }
                break;
            case 25:
                // The level-up action ends when the sprite raises flag 4 and damages enemies while
                // it plays.
                if ((this.sprite.hasFlag(4))) this.setActionState(0);
                this.applyAreaEffect();
                break;
            case 26:
                if (this.isElapsed()) {
                    this.setState(0, this.animSet);
                } else {
                    this.applyAreaEffect();
                }
                break;
        }

        return true;
    }

    /**
     * Sets fixed-point velocity along the facing: 3 moves toward negative x, 2 toward positive x,
     * 0 toward negative y, 1 toward positive y; for speed 8 that is 2048 units per tick. Other
     * facings leave velocity unchanged.
     */
    private void setVelocity(int speed) {
        if (this.animSet == 3 || this.animSet == 2) {
            this.velX = this.animSet == 3 ? -speed << 8 : speed << 8;
            this.velY = 0;
        } else {
            if (this.animSet == 0) {
                this.velX = 0;
                this.velY = -speed << 8;
            } else {
                if (this.animSet == 1) {
                    this.velY = speed << 8;
                    this.velX = 0;
                }
            }
        }
    }


    public static boolean isInvulnerable() {
        return false;
    }
    /**
     * Rebuilds the list of living enemies whose sprite box, moved to their pixel position,
     * overlaps the camera bounds; the vector is reused between calls.
     */
    private void collectNearbyUnits() {
        if (this.nearbyUnits == null) {
            this.nearbyUnits = new Vector(20);
        } else {
            this.nearbyUnits.removeAllElements();
        }
        for (int index = game.GameCanvas.firstEntity; index > 0; index = game.GameCanvas.nextEntity[index]) {
            Actor actor;
            // Skips actors without entry flag 1 or flag -2147483640, and actors in state 4 or 124.
            if (!(actor = game.GameCanvas.actorPool[index]).hasEntryFlag(1) || !actor.hasFlag(-2147483640) || actor.state == 4 || actor.state == 124) continue;
            boolean visible;
            if (actor.sprite == null) {
                visible = false;
            } else {
                // The box is copied into the shared hitBoxA before moving, so the sprite's own
                // transform is not changed.
                System.arraycopy(actor.sprite.transform, 0, Actor.hitBoxA, 0, 4);
                game.GameUtils.moveRect(Actor.hitBoxA, actor.posX >> 8, actor.posY >> 8);
                if (game.GameUtils.rectsOverlap(Camera.bounds, Actor.hitBoxA)) visible = true;
                else visible = false;
            }
            if (visible) this.nearbyUnits.addElement(actor);
        }
    }

    /**
     * Opens the combo branches in the bit mask (-1 opens all), restarts at step 0 and gives the
     * player 12 ticks to press the first key; branch b is open while bit b of comboMask is set.
     */
    private void startCombo(int mask) {
        this.castCountdown = 12;
        comboPending = -1;
        comboMask = 0;
        if (mask == -1) comboMask = -1;
        else comboMask |= mask;
        comboIndex = 0;
    }

    /**
     * For the first open branch whose key for the current step is pressed, marks it pending and
     * closes every other open branch that does not also accept the pressed key or is already at
     * its last step.
     */
    private void advanceCombo() {
        if (this.castCountdown <= 0) return;
        this.castCountdown--;
        for (int branch = 0; branch < comboLength; branch++) {
            if ((comboMask & (1 << branch)) == 0 || !KeyState.isPressed(comboKeyMasks[branch][comboIndex])) continue;
            comboPending = branch;
            // Close the other branches that cannot follow this key
            for (int other = 0; other < comboLength; other++) {
                if (branch != other && (comboMask & (1 << other)) != 0) {
                    if (!KeyState.isPressed(comboKeyMasks[other][comboIndex]) || comboIndex >= comboKeyMasks[other].length - 1)
                        comboMask &= ~(1 << other);
                }
            }
            // Stops further key reads until fireComboHit reopens the 12-tick window.
            this.castCountdown = -1;
            break;
        }
    }

    /**
     * Returns false when no branch was picked, which ends the combo; otherwise plays that branch's
     * frame for the current step and reopens the input window.
     */
    private boolean fireComboHit() {
        if (comboPending < 0) return false;
        this.setFrame(comboSkillIds[comboPending][comboIndex]);
        this.castCountdown = 12;
        // After the last step the branch is closed; for branch 0 this happens after its fourth
        // hit, when comboIndex reaches 4.
        if (++comboIndex >= comboSkillIds[comboPending].length) comboMask &= ~(1 << comboPending);
        comboPending = -1;
        return true;
    }

    /**
     * Damages actors touching attack box 2; a box of zero width or height, or a hero that cannot
     * act, hits nothing.
     */
    private void applyAreaEffect() {
        this.copyBounds(2, Actor.hitBoxA);
        if (Actor.hitBoxA[0] == Actor.hitBoxA[2] || Actor.hitBoxA[1] == Actor.hitBoxA[3]) return;
        if (!this.canAct()) return;
        SpriteManager.collideRect(Actor.hitBoxA, (byte)0);

        for (int index = game.GameCanvas.firstEntity; index != -1; index = game.GameCanvas.nextEntity[index]) {
            Actor other = game.GameCanvas.actorPool[index];
            // Only actors with entry type bit 1 that are not in their own hit cooldown can be
            // struck.
            if ((game.GameData.entryTypes[other.typeId] & 1) != 0 && other.hitCooldown <= 0) {
                if (other.hasFlag(-2147483640) && other.state != 4 && other.state != 124) {

                    if (canHitTarget(other)) {
                        if (other.state >= 98) continue;
                        // A target in state 11 ends the whole scan, so actors after it in the list
                        // are not hit this tick.
                        if (other.state == 11) {
                            return;
                        } else {
                            // Outside state 16 a failed rollHit only shows the target's alert; a
                            // hit marks both actors, sets the target and focus, and grants
                            // stats[39] energy.
                            if (this.state != 16 && !rollHit(other)) {
                                other.showAlert();
                            } else {
                                this.setFlag(1073807360);
                                applyFrameDelay();
                                this.target = other;
                                game.GameCanvas.setPopup(this.target);
                                other.setFlag(1082130432);
                                addEnergy(this.stats[39]);
                                other.setAttacker(this);
                                other.partner = this;
                                game.GameCanvas.setFocus(other);
                                Actor attacker = this;
                                // The crit roll is in 0 to 1000 and succeeds at or below
                                // stats[10], plus critBonus when the attacker is the hero; with
                                // stats[10] = 50 and no bonus a roll of 50 crits and 51 does not.
                                int roll = game.GameUtils.randomInRange(0, 1000);
                                byte critical;
                                if (attacker == game.GameCanvas.hero) critical = roll <= attacker.stats[10] + game.GameCanvas.critBonus ? (byte) 1 : 0;
                                else critical = roll <= attacker.stats[10] ? (byte) 1 : 0;

                                if (critical != 0) other.critical = true;
                                if (this.frenzying) other.hasBonusAttack = true;
                            }
                        }
                    }
                }
            }
        }
    }

    // ========== Item System ==========

    public static void resetBuffs() {
        // Always gives the hero new zero-filled buff rate, active effect and threshold arrays,
        // whether or not old ones existed.
        Actor hero;
        if ((hero = game.GameCanvas.hero).buffRates == null) {
            hero.buffRates = new short[7][3];
        } else {
            hero.buffRates = null;
            hero.buffRates = new short[7][3];
        }

        if (hero.activeEffects == null) {
            hero.activeEffects = new short[5][2];
        } else {
            hero.activeEffects = null;
            hero.activeEffects = new short[5][2];
        }

        if (hero.buffThreshold == null) {
            hero.buffThreshold = new short[5];
        } else {
            hero.buffThreshold = null;
            hero.buffThreshold = new short[5];
        }
    }

    /**
     * stats[20] to stats[24] hold the uids of worn items; each positive uid found in BuffPool
     * under its decimal string is applied once.
     */
    public final void updateBuffs() {
        if (this.stats[20] > 0 && BuffPool.entries.containsKey(String.valueOf(this.stats[20]))) {
            BuffPool.applyBuff(this, (Equipment) BuffPool.entries.get(String.valueOf(this.stats[20])));
        }

        if (this.stats[21] > 0 && BuffPool.entries.containsKey(String.valueOf(this.stats[21]))) {
            BuffPool.applyBuff(this, (Equipment) BuffPool.entries.get(String.valueOf(this.stats[21])));
        }

        if (this.stats[22] > 0 && BuffPool.entries.containsKey(String.valueOf(this.stats[22]))) {
            BuffPool.applyBuff(this, (Equipment) BuffPool.entries.get(String.valueOf(this.stats[22])));
        }

        if (this.stats[23] > 0 && BuffPool.entries.containsKey(String.valueOf(this.stats[23]))) {
            BuffPool.applyBuff(this, (Equipment) BuffPool.entries.get(String.valueOf(this.stats[23])));
        }

        if (this.stats[24] > 0 && BuffPool.entries.containsKey(String.valueOf(this.stats[24]))) {
            BuffPool.applyBuff(this, (Equipment) BuffPool.entries.get(String.valueOf(this.stats[24])));
        }
    }

    /**
     * Effect counters run first, even on ticks where Actor.tick returns false.
     */
    public final boolean tick() {
        // Status effect counters
        {
            if (this.slowTurns > 0) {
                this.slowTurns--;
            }

            if (this.shieldTurns > 0) {
                this.shieldTurns--;
            }

            // Frenzy first waits frenzyTimer ticks, then drains stats[48] energy per tick and ends
            // when energy reaches 0 or below.
            if (this.frenzying) {
                if (this.frenzyTimer > 0) {
                    this.frenzyTimer--;
                } else {
                    this.stats[3] -= this.stats[48];
                }
                if (this.stats[3] <= 0) {
                    this.frenzying = false;
                }
            }
        }

        if (!super.tick()) return false;
        // Death is entered once: HP at 0 or below, or the inactive flag, triggers action 4 unless
        // the hero is already in state 4.
        if ((this.stats[1] <= 0 || this.inactive) && this.state != 4) {
            TileMapRenderer.suspended = false;
            this.setAction(4);
            this.applyPoseDir(4, this.combatStats[4], ACTION_TABLE);
            this.clearFlag(1074790400);
        } else if (this.hasFlag(1074790400)) {
            TileMapRenderer.suspended = false;
            // A hit normally plays the hit-reaction action at frame combatStats[0], but while
            // slowTurns is positive that reaction is skipped; status rolls and the hit counter
            // still apply.
            if (this.slowTurns <= 0) {
                this.setAction(5);
                this.applyPoseDir(5, this.animSet, ACTION_TABLE);
                this.setFrame(this.combatStats[0]);
            }
            game.GameCanvas.hitsTaken ++;
            this.rollStatusEffects(this.attacker);
            this.clearFlag(1074790400);
        }
        // Level-up is checked after the AI so the level-up action replaces whatever action the AI
        // chose this tick.
        this.updateAi();
        if (this.tryLevelUp()) {
            this.setActionState(25);
            this.showLevelUp = true;
        }
        return true;
    }

    /**
     * Besides drawing, this advances the level-up float, the charge countdown and the charge decay
     * once per painted frame, so those timers follow the paint rate.
     */
    public final void paint(Graphics graphics) {
        if (this.sprite == null) {
            return;
        }
        this.drawFloatingSprite(graphics);
        // Update and paint animation
        this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
        this.sprite.paint(graphics, this.animBuffer);
        // The level-up text rises by the offsets 1, 1, 3, 3, 5, 5, 9, 9 over eight paints, then
        // the flag clears.
        if (this.showLevelUp) {
            this.copyBounds(1, Actor.hitBoxA);
            game.GameUtils.drawText(graphics, "升级", (Actor.hitBoxA[0] + Actor.hitBoxA[2] >> 1) - Camera.scrollX, Actor.hitBoxA[1] - 10 - Camera.scrollY - levelUpFrames[this.levelUpFrame], 33, 65450, 15925342);
            if (this.levelUpFrame < levelUpFrames.length - 1) {
                this.levelUpFrame++;
            } else {
                this.levelUpFrame = 0;
                this.showLevelUp = false;
            }
        }
        // During the spin, chargeTime drops by one per paint once chargeFinished is set; at 0 the
        // count, time and flag are all cleared for the next charge.
        if (chargeTime > 0 && this.frameIndex == 27) {
            if (chargeFinished && --chargeTime <= 0) {
                chargeCount = 0;
                chargeTime = 0;
                chargeFinished = false;
            }
        } else if (chargeCount > 0 && this.frameIndex == 26) {
            // Charge bar above the hero
            this.copyBounds(1, Actor.hitBoxA);
            // The bar is centred on the top of hit box 1, 15 pixels above it, in screen
            // coordinates.
            int barX = (Actor.hitBoxA[0] + Actor.hitBoxA[2]) / 2 - Camera.scrollX;
            int barY = Actor.hitBoxA[1] - 15 - Camera.scrollY;
            if (chargeCount >= this.stats[42]) {
                graphics.drawImage(chargeBarFullImage, barX - 10, barY, 3);
            } else {
                graphics.drawImage(chargeBarImage, barX - 10, barY, 3);
            }
            // The fill spans up to 38 pixels in proportion to steps done; for 2 of 3 steps it is 2
            // * 38 / 3 = 25 pixels, and the clip cuts the four coloured lines to that width.
            int fillWidth = chargeCount * 38 / this.stats[42];
            graphics.setClip(barX - 30, barY - 3, fillWidth, 5);
            graphics.setColor(8782081);
            graphics.drawLine(barX - 28, barY - 2, barX - 28 + fillWidth, barY - 2);
            graphics.setColor(12517890);
            graphics.drawLine(barX - 28, barY - 1, barX - 28 + fillWidth, barY - 1);
            graphics.setColor(16711680);
            graphics.drawLine(barX - 28, barY, barX - 28 + fillWidth, barY);
            graphics.drawLine(barX - 28, barY + 1, barX - 28 + fillWidth, barY + 1);
            // The clip is restored to the full 320 by 240 screen for later drawing.
            graphics.setClip(0, 0, 320, 240);
        } else {
            // Outside the charge frames any leftover charge count and time decay by one per paint
            // and never go below 0.
            if (chargeCount > 0 && --chargeCount < 0) chargeCount = 0;
            if (chargeTime > 0 && --chargeTime < 0) chargeTime = 0;
        }
        if (this.frenzying) {
            if (this.frenzyEffect == null) {
                this.frenzyEffect = new PositionedSprite(game.GameData.objectTypes[65]);
                this.frenzyEffect.setAction(6);
            } else {
                this.frenzyEffect.setData(game.GameData.objectTypes[65]);
            }
            this.frenzyEffect.update();
            this.frenzyEffect.setPosition(this.posX >> 8, this.posY >> 8);
            this.frenzyEffect.paint(graphics, null);
        }

        if (this.shieldTurns > 0) {
            if (this.shieldEffect == null) {
                this.shieldEffect = new PositionedSprite(game.GameData.objectTypes[65]);
                this.shieldEffect.setAction(8);
            } else {
                this.shieldEffect.setData(game.GameData.objectTypes[65]);
            }

            this.shieldEffect.setPosition(this.posX >> 8, this.posY >> 8);
            this.shieldEffect.update();
            this.shieldEffect.paint(graphics, null);
        }

        if (this.slowTurns > 0) {
            if (this.slowEffect == null) {
                this.slowEffect = new PositionedSprite(game.GameData.objectTypes[65]);
                this.slowEffect.setAction(7);
            } else {
                this.slowEffect.setData(game.GameData.objectTypes[65]);
            }

            this.slowEffect.setPosition(this.posX >> 8, this.posY >> 8);
            this.slowEffect.update();
            this.slowEffect.paint(graphics, null);
        }

        this.drawAlert(graphics);
        this.drawStatusEffects(graphics);
        // The aura is drawn only while buffTotal is nonzero and an item uid is in stats[20].
        if (PlayerHero.buffTotal != 0) {
            if (this.stats[20] > 0) {
                // Bits 8 to 23 of the uid give the row in GameData.equipPower.
                int itemIndex = (this.stats[20] & 16776960) >> 8;
                int tier = 0;
                boolean type1000 = GameData.equipPower[itemIndex][9] == 1000;
                boolean type1001 = GameData.equipPower[itemIndex][9] == 1001;
                // Items with equipPower[9] of 1000 or 1001 always get tier 1; others take tier 3,
                // 2 or 1 for grade 2, 3 or 4 and up, and lower grades draw no aura.
                if (!type1000 && !type1001) {
                    if (GameData.equipPower[itemIndex][2] == 2) tier = 3;
                    if (GameData.equipPower[itemIndex][2] == 3) tier = 2;
                    if (GameData.equipPower[itemIndex][2] >= 4) tier = 1;
                } else {
                    tier = 1;
                }

                if (tier > 0) {
                    // Aura sprite for the equipped item's grade
                    int spriteIndex = 0;
                    switch (tier) {
                        case 1: spriteIndex = 83; break;
                        case 2: spriteIndex = 84; break;
                        case 3: spriteIndex = 85; break;
                    }
                    this.buffAnim.setData(game.GameData.objectTypes[spriteIndex]);
                    // The aura copies facing, action and sequence of the hero sprite, so it is
                    // drawn only for action ids up to 7.
                    if (this.sprite.getActionId() <= 7) {
                        this.buffAnim.setFacing(this.sprite.getFacing());
                        this.buffAnim.setAction(this.sprite.getActionId());
                        this.buffAnim.setSequenceIndex(this.sprite.getSequenceIndex());
                        this.buffAnim.setPosition(this.posX >> 8, this.posY >> 8);
                        this.buffAnim.paint(graphics, null);
                    }
                }
            }
        }
    }

    // ========== Map System ==========

    public final void updateMap() {
        // The counter in stats[33] stops at 10; the first time it is at 10 while the map is clean,
        // the map is marked dirty and the full-counter handler runs once until isMapDirty is
        // cleared elsewhere.
        if (this.stats[33] < 10) {
            this.stats[33]++;
        }

        if (!game.GameCanvas.isMapDirty && this.stats[33] == 10) {
            game.GameCanvas.isMapDirty = true;
            game.GameCanvas.onMapCounterFull();
        }
    }

    public final byte[][] getSaveMaps() {
        // Returns the default frame table and an empty second entry.
        return new byte[][]{Actor.DEFAULT_FRAMES, new byte[0]};
    }

    public final void onPauseChanged(boolean paused) {
    }

    // ========== Skill System ==========

    private void useSkill(Equipment skill, short skillId) {
        // Skill use is refused during frenzy; each refusal plays effect 3 and shows a message
        // without changing any state.
        if (frenzying) {
            game.GameCanvas.instance.playEffect(3,2,0);
            game.GameCanvas.showMessage("#Equip_Common#狂化中,无法使用技能");
            return;
        }

        this.bonusPercent = 0;
        int power = skill.getPowerValue();
        // Skill 0x09 needs full energy (stats[3] at least stats[4]) and neither costs energy nor
        // checks its cooldown; every other skill needs its power value in energy.
        if (skillId != 0x09) {
            if (this.stats[3] < power) {
                game.GameCanvas.instance.playEffect(3, 2, 0);
                game.GameCanvas.showMessage("#Equip_Common#怒气不足!");
                return;
            }
        } else {
            if (this.stats[3] < this.stats[4]) {
                game.GameCanvas.instance.playEffect(3, 2, 0);
                game.GameCanvas.showMessage("#Equip_Common#怒气未满,不能释放狂化技能!");
                return;
            }
        }

        // Energy is taken and the cooldown started only when the cooldown has run out.
        if (skillId != 0x09) {
            if (skill.isCooldownOver()) {
                this.stats[3] -= power;
                skill.startCooldown();
            } else {
                game.GameCanvas.instance.playEffect(3,2,0);
                game.GameCanvas.showMessage("#Equip_Common#技能冷却中,请稍后!");
                return;
            }
        }

        // The bonus roll is kept in bonusPercent for the following hits.
        this.bonusPercent = skill.rollBonus();

        switch (skillId) {
            case 0x01:
                pendingAction = 3;
                this.queuedAction = 24;
                break;
            case 0x02:
                pendingAction = 3;
                this.queuedAction = 25;
                break;
            case 0x03:
                break;
            // Multi-jump skill: frame 28 with five extra jumps.
            case 0x04:
                pendingAction = 3;
                this.queuedAction = 28;
                this.savedPos[2] = 5;
                game.GameCanvas.loadAnimations();
                break;
            case 0x08:
                pendingAction = 3;
                this.queuedAction = 30;
                // The slow counter comes from the skill's upgrade cost and is also kept in
                // slowPower.
                this.slowPower = skill.getUpgradeCost();
                this.slowTurns = this.slowPower;
                break;
            case 0x09:
                pendingAction = 3;
                this.queuedAction = 30;
                this.frenzying = true;
                // Frenzy drain starts after stats[46] ticks; see tick().
                this.frenzyTimer = this.stats[46];
                break;
            case 0x0A:
                pendingAction = 3;
                this.queuedAction = 30;
                int guardBonus = skill.getUpgradeCost();
                // Shield length also comes from the skill's upgrade cost; while it runs takeDamage
                // reduces incoming damage.
                this.shieldTurns = guardBonus;
                break;
        }
    }

    public static void onBattleStart() {
    }

    /** Saves active buff items to stream */
    public static void saveActiveItems(DataOutputStream stream) throws IOException {
        // Record format: item count, then per item its int and short stat arrays, enchant byte,
        // refine byte, gem count byte and one short per gem; loadActiveItems must read the same
        // order.
        Hashtable table;
        Enumeration keys = (table = BuffPool.entries).keys();
        stream.writeInt(table.size());
        while (keys.hasMoreElements()) {
            Equipment item;
            game.GameUtils.writeIntArray((item = (Equipment) table.get(keys.nextElement())).intStats, stream);
            game.GameUtils.writeShortArray(item.shortStats, stream);
            stream.writeByte(item.getEnchantLevel());
            stream.writeByte(item.getRefineLevel());
            if (item.gemSlots != null) {
                stream.writeByte(item.gemSlots.length);
                for (int i = 0; i < item.gemSlots.length; i++) {
                    stream.writeShort(item.gemSlots[i]);
                }
            } else {
                stream.writeByte(0);
            }
        }
    }

    /** Loads active buff items from stream */
    public static void loadActiveItems(DataInputStream stream) throws IOException {
        // Replaces BuffPool with the stored items and recomputes buffTotal from zero.
        int count = stream.readInt();
        BuffPool.entries.clear();
        int enchantSum = 0;
        buffTotal = 0;
        for (int i = 0; i < count; i++) {
            Equipment item;
            (item = new Equipment()).intStats = game.GameUtils.readIntArray(stream);
            item.shortStats = game.GameUtils.readShortArray(stream);
            item.setEnchantLevel(stream.readByte());
            item.setRefineLevel(stream.readByte());
            short gemCount;
            // Gem count 0 gives an empty array rather than null.
            if ((gemCount = (short) stream.readByte()) == 0) {
                item.gemSlots = new short[0];
            } else {
                item.gemSlots = new short[gemCount];
                for (int j = 0; j < item.gemSlots.length; j++) {
                    item.gemSlots[j] = stream.readShort();
                }
            }
            // Items with intStats[8] equal to 1 keep their own name; others join three equipInfo
            // parts selected by tier, weapon type and intStats[1].
            if (item.intStats[8] == 1) {
                item.setBaseName(item.getName());
            } else {
                // Build the name from three name parts
                String tierName = GameData.equipInfo[item.getTierBits()][0];
                String slotName = GameData.equipInfo[item.getWeaponTypeIndex()][0];
                String baseName = GameData.equipInfo[item.intStats[1]][0];
                item.setBaseName(tierName + slotName + baseName);
            }
            item.setDescription(item.getDescription());
            item.setTypeName(item.getTypeName());
            // Only items with intStats[7] equal to 1 add their enchant level to buffTotal.
            if (item.intStats[7] == 1) {
                enchantSum += item.getEnchantLevel();
            }
            BuffPool.entries.put(item.getUid() + "", item);
        }

        PlayerHero hero = game.GameCanvas.hero;
        buffTotal += enchantSum;
    }

    /**
     * Writes the item count, then each item's int and short stat arrays.
     */
    public static void saveBagItems(DataOutputStream stream) throws IOException {
        Hashtable table;
        Enumeration keys = (table = ItemEffectCache.entries).keys();
        stream.writeInt(table.size());
        while (keys.hasMoreElements()) {
            Equipment item;
            game.GameUtils.writeIntArray((item = (Equipment) table.get(keys.nextElement())).intStats, stream);
            game.GameUtils.writeShortArray(item.shortStats, stream);
        }
    }

    /**
     * Clears ItemEffectCache and refills it from the stream, keyed by the item uid as a string,
     * rebuilding name, description and type name.
     */
    public static void loadBagItems(DataInputStream stream) throws IOException {
        int count = stream.readInt();
        ItemEffectCache.entries.clear();

        for (int i = 0; i < count; i++) {
            Equipment item;
            (item = new Equipment()).intStats = game.GameUtils.readIntArray(stream);
            item.shortStats = game.GameUtils.readShortArray(stream);
            item.setBaseName(item.getName());
            item.setDescription(item.getDescription());
            item.setTypeName(item.getTypeName());
            ItemEffectCache.entries.put(item.getUid() + "", item);
        }
    }

    /**
     * Same record layout as saveBagItems, for ItemCache.
     */
    public static void saveStoreItems(DataOutputStream stream) throws IOException {
        Hashtable table;
        Enumeration keys = (table = ItemCache.entries).keys();
        stream.writeInt(table.size());
        while (keys.hasMoreElements()) {
            Equipment item;
            game.GameUtils.writeIntArray((item = (Equipment) table.get(keys.nextElement())).intStats, stream);
            game.GameUtils.writeShortArray(item.shortStats, stream);
        }
    }

    /**
     * Clears ItemCache and refills it from the stream, keyed by uid string.
     */
    public static void loadStoreItems(DataInputStream stream) throws IOException {
        int count = stream.readInt();
        ItemCache.entries.clear();

        for (int i = 0; i < count; i++) {
            Equipment item;
            (item = new Equipment()).intStats = game.GameUtils.readIntArray(stream);
            item.shortStats = game.GameUtils.readShortArray(stream);
            item.setBaseName(item.getName());
            item.setDescription(item.getDescription());
            item.setTypeName(item.getTypeName());
            ItemCache.entries.put(item.getUid() + "", item);
        }
    }

    /**
     * Same record layout as saveBagItems, for EquipPool.
     */
    public static void saveEquipItems(DataOutputStream stream) throws IOException {
        Hashtable table;
        Enumeration keys = (table = EquipPool.entries).keys();
        stream.writeInt(table.size());
        while (keys.hasMoreElements()) {
            Equipment item;
            game.GameUtils.writeIntArray((item = (Equipment) table.get(keys.nextElement())).intStats, stream);
            game.GameUtils.writeShortArray(item.shortStats, stream);
        }
    }

    /**
     * Clears EquipPool and refills it from the stream, keyed by uid string.
     */
    public static void loadEquipItems(DataInputStream stream) throws IOException {
        int count = stream.readInt();
        EquipPool.entries.clear();

        for (int i = 0; i < count; i++) {
            Equipment item;
            (item = new Equipment()).intStats = game.GameUtils.readIntArray(stream);
            item.shortStats = game.GameUtils.readShortArray(stream);
            item.setBaseName(item.getName());
            item.setDescription(item.getDescription());
            item.setTypeName(item.getTypeName());
            EquipPool.entries.put(item.getUid() + "", item);
        }
    }

    /**
     * Same record layout as saveBagItems, for GemPool.
     */
    public static void saveReserveItems(DataOutputStream stream) throws IOException {
        Hashtable table;
        Enumeration keys = (table = GemPool.entries).keys();
        stream.writeInt(table.size());
        while (keys.hasMoreElements()) {
            Equipment item;
            game.GameUtils.writeIntArray((item = (Equipment) table.get(keys.nextElement())).intStats, stream);
            game.GameUtils.writeShortArray(item.shortStats, stream);
        }
    }

    /**
     * Clears GemPool and refills it from the stream, keyed by uid string.
     */
    public static void loadReserveItems(DataInputStream stream) throws IOException {
        int count = stream.readInt();
        GemPool.entries.clear();

        for (int i = 0; i < count; i++) {
            Equipment item;
            (item = new Equipment()).intStats = game.GameUtils.readIntArray(stream);
            item.shortStats = game.GameUtils.readShortArray(stream);
            item.setBaseName(item.getName());
            item.setDescription(item.getDescription());
            item.setTypeName(item.getTypeName());
            GemPool.entries.put(item.getUid() + "", item);
        }
    }

    public static void onSessionStart() {
    }

    public static void onSessionEnd() {
    }

    /** Saves skill inventory to stream */
    public static void saveInventoryItems(DataOutputStream stream) throws IOException {
        // Same record layout as saveBagItems, for SkillCache.
        Hashtable table;
        Enumeration keys = (table = SkillCache.entries).keys();
        stream.writeInt(table.size());
        while (keys.hasMoreElements()) {
            Equipment item;
            game.GameUtils.writeIntArray((item = (Equipment) table.get(keys.nextElement())).intStats, stream);
            game.GameUtils.writeShortArray(item.shortStats, stream);
        }
    }

    /**
     * Unlike the other loaders this does not clear SkillCache; each item is added through
     * addSkillCount with an amount of 0.
     */
    public static void loadInventoryItems(DataInputStream stream) throws IOException {
        int count = stream.readInt();
        for (int i = 0; i < count; i++) {
            Equipment item;
            (item = new Equipment()).intStats = game.GameUtils.readIntArray(stream);
            item.shortStats = game.GameUtils.readShortArray(stream);
            item.setBaseName(item.getName());
            item.setDescription(item.getDescription());
            item.setTypeName(item.getTypeName());
            SkillCache.addSkillCount(item, 0);
        }
    }

    // ========== Misc ==========

    public static int getFirstSkillLevel(byte type) {
        // The type argument is ignored; slot 0 is read, so init() must have built the slots.
        return Actor.equipSlots[0].getLevel();
    }

    public static int getFirstSkillPower(byte type) {
        // Returns shortStats[4] of skill slot 0, ignoring the type argument.
        return Actor.equipSlots[0].shortStats[4];
    }
    /**
     * For each positive uid in stats[20] to stats[24], looks up the item's effect value and rect
     * row and applies them to GameCanvas.hero's buffer, which may be a different actor than this
     * one.
     */
    public final void applyEquipEffects() {
        if (this.stats[20] >= 0 || this.stats[21] >= 0 || this.stats[22] >= 0 || this.stats[23] >= 0 || this.stats[24] >= 0) {
            for (int slot = 20; slot <= 24; slot++) {
                if (this.stats[slot] > 0) {
                    int id = Equipment.getIdFromUid(this.stats[slot]);
                    short effect = GameData.equipStats[id][4];
                    short row = GameData.equipPower[id][11];
                    game.GameCanvas.hero.setBuffer(GameData.rects[row][1], effect);
                }
            }
        }
    }

    /** Mark charge as complete */
    public static void markChargeReady() {
        // Lets paint run the spin countdown only when some charge has been built.
        if (chargeCount > 0) {
            chargeFinished = true;
        }
    }

    /** Reset skill-related stats */
    public final void resetSkillState() {
        // Zeroes the skill-related stats 36, 37, 39 to 48 and 50; 38 and 49 are left as they are.
        this.stats[39] = 0;
        this.stats[40] = 0;
        this.stats[41] = 0;
        this.stats[36] = 0;
        this.stats[36] = 0;
        this.stats[37] = 0;
        this.stats[42] = 0;
        this.stats[43] = 0;
        this.stats[44] = 0;
        this.stats[45] = 0;
        this.stats[46] = 0;
        this.stats[47] = 0;
        this.stats[48] = 0;
        this.stats[50] = 0;
    }

    /** Reset skill stats and unbind skills from the shortcut buttons */
    public final void resetAfterBattle() {

        // Restores stats[34] from stats[19] and clears skill stats, resets intStats[2] to 1 and
        // intStats[9] to 0 on every learned skill, then unbinds kind-2 items from the four
        // shortcut buttons; GameCanvas.buttons must exist since the array itself is not checked.
        this.stats[34] = this.stats[19];
        // Reset level-specific combo stats
        this.resetSkillState();
        // Reset the flags of every learned skill
        Enumeration keys = SkillCache.entries.keys();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Equipment skill;
            (skill = (Equipment) SkillCache.entries.get(key)).intStats[2] = 1;
            skill.intStats[9] = 0;
        }

        // Clear skill-type equipment from shortcut buttons
        if (game.GameCanvas.buttons[0] != null && game.GameCanvas.buttons[0].getItem() != null &&
            game.GameCanvas.buttons[0].getItem().getKind() == 2) {
            game.GameCanvas.buttons[0].setItem((Equipment) null);
        }

        if (game.GameCanvas.buttons[1] != null && game.GameCanvas.buttons[1].getItem() != null &&
            game.GameCanvas.buttons[1].getItem().getKind() == 2) {
            game.GameCanvas.buttons[1].setItem((Equipment) null);
        }

        if (game.GameCanvas.buttons[2] != null && game.GameCanvas.buttons[2].getItem() != null &&
            game.GameCanvas.buttons[2].getItem().getKind() == 2) {
            game.GameCanvas.buttons[2].setItem((Equipment) null);
        }

        if (game.GameCanvas.buttons[3] != null && game.GameCanvas.buttons[3].getItem() != null &&
            game.GameCanvas.buttons[3].getItem().getKind() == 2) {
            game.GameCanvas.buttons[3].setItem((Equipment) null);
        }
    }
}
