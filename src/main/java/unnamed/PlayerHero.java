package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerHero extends Actor {

    // Pending loot drop (consumed when pickup action completes)
    private LootDrop pendingLoot = null;

    // ========== Skill System ==========
    // Assets

    // Buff effect
    private PositionedSprite buffAnim;

    // Cooldown/drain state
    private short cooldownMax;
    private short cooldownTimer;
    private short drainTimer;
    private short drainInterval;
    private short drainAmount;

    // Spell targeting
    private Vector nearbyUnits;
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

    /** Combat target */
    public Actor targetUnit = null;

    // ========== Combat Effects ==========

    /** Effect animations */
    private PositionedSprite frenzyEffect;
    private PositionedSprite shieldEffect;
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

    public static int buffTotal = 0;

    /** Charge state */
    private static int chargeCount;    // Current charge count
    private static int chargeTime = 0;          // Charge countdown
    private static boolean chargeFinished;       // Charge complete flag

    /** Charge UI images */
    private static Image chargeBarImage;
    private static Image chargeBarFullImage;

    public static void clearSkillSlots() {
        Actor.skillHandlers = null;
    }

    public static void clearAllItems() {
        Actor.skillHandlers = null;
        ItemEffectCache.entries.clear();
        ItemCache.entries.clear();
        EquipPool.entries.clear();
        BuffPool.entries.clear();
        SkillCache.entries.clear();
    }

    private static int failedReleaseCount = 0;
    /** Constructor */
    public PlayerHero() {
        if (scratchInts == null) {
            scratchInts = new int[5];
        }
        Actor.skillHandlers = null;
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

    public final void onEnter() {
        super.onEnter();
        Camera.setTarget(this);
        this.defaultAction = this.currentAction = queryAction(16400);
        this.setMoveDir(this.currentAction);
        this.initState();
        this.setActionState(0);
        if (Actor.skillHandlers == null) {
            Actor.skillHandlers = new Equipment[12];
            for (int i = 0; i < 12; i++) {
                Actor.skillHandlers[i] = Equipment.createInstance((byte) 2, (short) i, (short) 0);
                if (!SkillCache.entries.containsKey(String.valueOf(Actor.skillHandlers[i].getUid()))) {
                    SkillCache.incrementCount(Actor.skillHandlers[i]);
                }
            }
        }
        // Initialize combat state on entry
        this.inactive = false;
        this.cooldownMax = 100;
        this.drainTimer = 0;
        this.drainInterval = 1;
        this.cooldownTimer = 0;
        this.drainAmount = 1;
    }

    public final void addEnergy(int amount) {
        if (!frenzying || amount <= 0) this.stats[3] += amount;
        this.recalcStats();
        this.cooldownTimer = this.cooldownMax;
    }

    /** Reset skill slots and shortcut slots */
    public final void resetCooldowns() {
        if (Actor.skillHandlers != null) {
            // Reset every skill slot
            for (int i = 0; i < 12; i++) {
                Actor.skillHandlers[i].setRefineLevel(1);
            }
            // Reset the four shortcut slots
            for (int i = 0; i < 4; i++) {
                game.GameCanvas.resetSlot(i);
            }
        }
    }

    public final void resetStats() {
        // Clear all stats
        for (int i = 0; i < this.stats.length; i++) {
            this.stats[i] = 0;
        }
        this.stats[1] = 10;
        this.setFlag(1, true);
    }

    /** Copy position, stats and skill slots from another hero */
    public final void copyFrom(PlayerHero other) {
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
            Actor.skillHandlers[skill.getSubKind()] = skill;
        }
    }
    public final boolean applyState(int code) {
        super.applyState(code);
        this.animCode = 1545;
        this.refreshStats();
        this.updateSprite();
        return true;
    }

    public final boolean setActionState(int code) {
        this.applyState(code);
        if (code == 16) {
            this.queueAction(Actor.ACTION_TABLE[code][0]);
        } else {
            this.playAction(code, this.currentAction, Actor.ACTION_TABLE);
        }
        this.refreshStats();
        this.updateSprite();
        return true;
    }

    public final boolean takeDamage(int amount) {
        if (this.shieldTurns > 0) {
            amount -= (amount * this.stats[50]) / 100;
        }
        if (!super.takeDamage(amount)) {
            return false;
        }
        return true;
    }

    public final boolean updateLogic() {
        if (!super.updateLogic()) return false;

        // Energy/cooldown decay
        if (this.cooldownTimer > 0) {
            this.cooldownTimer--;
        } else {
            this.cooldownTimer = 0;
            if (this.stats[3] > 0) {
                if (this.drainTimer > 0) {
                    this.drainTimer--;
                } else {
                    this.drainTimer = this.drainInterval;
                    this.stats[3] -= this.drainAmount;
                    this.recalcStats();
                }
            }
        }

        // Step the energy value down toward HP
        if (energy > this.stats[1] + manaRegen) {
            energy -= manaRegen;
        } else {
            energy = this.stats[1];
        }

        // Input handling
        pendingAction = 99;

        if (this.state == 3 || this.state == 20) {
            this.advanceCombo();
        }
        int key;

        switch (this.state) {
            case 0:
            case 1:
                if (KeyState.isPressed(16384)) {
                    if (this.pendingLoot != null) {
                        pendingAction = 7;
                    } else {
                        pendingAction = 2;
                    }
                } else if (KeyState.isHeld(16384)) {
                    if (stats[37] > 0) {
                        if (stats[3] < stats[44] * stats[42]) {
                            if (failedReleaseCount==0)game.GameCanvas.showMessage("怒气不足,无法释放旋风斩!");
                            failedReleaseCount++;
                            if (failedReleaseCount>=8) failedReleaseCount=0;
                        } else {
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
                        if ((KeyState.isPressed(32)) && (game.GameCanvas.buttons != null) && (game.GameCanvas.buttons[0] != null) && (game.GameCanvas.buttons[0].getEquipment() != null)) {
                            short s = (short) game.GameCanvas.buttons[0].getEquipment().getWeaponTypeIndex();
                            useSkill(game.GameCanvas.buttons[0].getEquipment(), s);
                        }
                        if ((KeyState.isPressed(64)) && (game.GameCanvas.buttons != null) && (game.GameCanvas.buttons[1] != null) && (game.GameCanvas.buttons[1].getEquipment() != null)) {
                            short s = (short) game.GameCanvas.buttons[1].getEquipment().getWeaponTypeIndex();
                            useSkill(game.GameCanvas.buttons[1].getEquipment(), s);
                        }
                        if ((KeyState.isPressed(256)) && (game.GameCanvas.buttons != null) && (game.GameCanvas.buttons[2] != null) && (game.GameCanvas.buttons[2].getEquipment() != null)) {
                            short s = (short) game.GameCanvas.buttons[2].getEquipment().getWeaponTypeIndex();
                            useSkill(game.GameCanvas.buttons[2].getEquipment(), s);
                        }
                        if ((KeyState.isPressed(512)) && (game.GameCanvas.buttons != null) && (game.GameCanvas.buttons[3] != null) && (game.GameCanvas.buttons[3].getEquipment() != null)) {
                            short s = (short) game.GameCanvas.buttons[3].getEquipment().getWeaponTypeIndex();
                            useSkill(game.GameCanvas.buttons[3].getEquipment(), s);
                        }
                    }
                }
                break;
            case 2:
                if (!(KeyState.isHeld(4) || KeyState.isPressed(4))) {
                    if (!(KeyState.isHeld(8) || KeyState.isPressed(8))) {
                        if (!(KeyState.isHeld(1) || KeyState.isPressed(1))) {
                            if (!(KeyState.isHeld(2) || KeyState.isPressed(2))) {
                                if (KeyState.isPressed(16384)) {
                                    pendingAction = 4;
                                } else if ((KeyState.isPressed(32)) || (KeyState.isPressed(64)) || (KeyState.isPressed(256)) || (KeyState.isPressed(512))) {
                                    if ((KeyState.isPressed(32)) && (game.GameCanvas.buttons != null) && (game.GameCanvas.buttons[0] != null) && (game.GameCanvas.buttons[0].getEquipment() != null)) {
                                        short s = (short) game.GameCanvas.buttons[0].getEquipment().getWeaponTypeIndex();
                                        useSkill(game.GameCanvas.buttons[0].getEquipment(), s);
                                    }
                                    if ((KeyState.isPressed(64)) && (game.GameCanvas.buttons != null) && (game.GameCanvas.buttons[1] != null) && (game.GameCanvas.buttons[1].getEquipment() != null)) {
                                        short s = (short) game.GameCanvas.buttons[1].getEquipment().getWeaponTypeIndex();
                                        useSkill(game.GameCanvas.buttons[1].getEquipment(), s);
                                    }
                                    if ((KeyState.isPressed(256)) && (game.GameCanvas.buttons != null) && (game.GameCanvas.buttons[2] != null) && (game.GameCanvas.buttons[2].getEquipment() != null)) {
                                        short s = (short) game.GameCanvas.buttons[2].getEquipment().getWeaponTypeIndex();
                                        useSkill(game.GameCanvas.buttons[2].getEquipment(), s);
                                    }
                                    if ((KeyState.isPressed(512)) && (game.GameCanvas.buttons != null) && (game.GameCanvas.buttons[3] != null) && (game.GameCanvas.buttons[3].getEquipment() != null)) {
                                        short s = (short) game.GameCanvas.buttons[3].getEquipment().getWeaponTypeIndex();
                                        useSkill(game.GameCanvas.buttons[3].getEquipment(), s);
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
        this.updatePhysics();

        // Auto potion
        if (game.GameCanvas.isRunning && this.state != 4) {
            boolean lowHp = this.stats[1] <= this.stats[2] * 30 / 100;
            boolean lowRage = this.stats[3] <= this.stats[4] * 30 / 100;
            if (lowHp || lowRage) {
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
            case 0:
                switch (pendingAction) {
                    case 0:
                        this.setActionState(1);
                        break;
                    case 1:
                        this.setActionState(2);
                        break;
                    case 2:
                        this.applyState(3);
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
                        this.applyState(16);
                        if (this.queuedAction != -1) this.queueAction(this.queuedAction);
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
            case 1:
                this.setVelocity(8);
                switch (pendingAction) {
                    case 1:
                        this.setActionState(2);
                        break;
                    case 2:
                        this.applyState(3);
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
                        this.applyState(16);
                        if (this.queuedAction != -1) this.queueAction(this.queuedAction);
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
            case 2:
                this.setVelocity(10);
                switch (pendingAction) {
                    case 3:
                        this.applyState(16);
                        if (this.queuedAction != -1) this.queueAction(this.queuedAction);
                        break;
                    case 4:
                        if (this.subState != 11) {
                            this.setActionState(17);
                        }
                }
                if (this.state == 2 && this.isActionDone()) {
                    if (this.idleTimer++ > 15) {
                        this.setActionState(0);
                    }
                }
                break;
            case 3:
                this.comboLevel = 0;
                if (this.animator.hasFrameFlag(4)) {
                    if (!this.fireComboHit()) this.setActionState(0);
                    this.clearStatus(1073807360);
                }
                this.applyAreaEffect();
                break;
            case 4:
                if (this.isActionDone()) {
                    game.GameCanvas.changeScreen(23);
                    KeyState.reset();
                }
                break;
            case 5:
                if (this.isActionDone()) {
                    if (this.state == 5 && (this.subState == 3 || this.subState == 4 || this.subState == 2)) {
                        this.setActionState(11);
                    } else {
                        this.setActionState(0);
                    }
                }
                break;
            case 11:
                if (this.isActionDone()) {
                    this.setActionState(12);
                } else if (KeyState.isPressed(16384)) {
                    this.setActionState(26);
                }
                break;
            case 12:
                if (this.isActionDone()) this.setAction(0, this.currentAction);
                break;
            case 16:
                if (!(this.subState == 28 || this.subState == 29)) {
                    if (this.isActionDone()) {
                        key = this.subState;
                        this.setActionState(0);
                    }
                }
                if (this.subState == 28) {
                    if (this.isActionDone()) {
                        this.collectNearbyUnits();
                        if ((this.nearbyUnits.size() > 0)) {
                            key = game.GameUtils.randomInRange(0, this.nearbyUnits.size() - 1);
                            Actor target = (Actor) this.nearbyUnits.elementAt(key);
                            this.savedPos[0] = this.posX;
                            this.savedPos[1] = this.posY;
                            this.posX = target.posX;
                            this.posY = target.posY + 256;
                            this.queueAction(29);
                        } else {
                            this.savedPos[0] = this.posX;
                            this.savedPos[1] = this.posY;
                            key = Camera.scrollX + 20;
                            int maxX = Camera.scrollX + 320 - 20;
                            int minY = Camera.scrollY + 225;
                            int maxY = Camera.scrollY + 240 - 20;
                            this.posX = game.GameUtils.randomInRange(key, maxX) << 8;
                            this.posY = game.GameUtils.randomInRange(minY, maxY) << 8;
                            this.queueAction(29);
                        }
                    }
                } else if (this.subState == 29 && this.savedPos[3] == 0) {
                    if (this.isActionDone()) {
                        this.savedPos[2]--;
                        if (this.savedPos[2] < 0) {
                            this.queueAction(29);
                            this.posX = this.savedPos[0];
                            this.posY = this.savedPos[1];
                            this.savedPos[3] = 1;
                            break;
                        } else {
                            if (game.GameCanvas.focusedActor != null && (game.GameCanvas.focusedActor.state == 4))
                                this.nearbyUnits.removeElement(game.GameCanvas.focusedActor);
                            if (this.nearbyUnits.size() > 0) {
                                key = game.GameUtils.randomInRange(0, this.nearbyUnits.size() - 1);
                                Actor target = (Actor) this.nearbyUnits.elementAt(key);
                                this.posX = target.posX;
                                this.posY = target.posY + 256;
                                this.queueAction(29);
                            } else {
                                key = Camera.scrollX + 20;
                                int maxX = Camera.scrollX + 320 - 20;
                                int minY = Camera.scrollY + 225;
                                int maxY = Camera.scrollY + 240 - 20;
                                this.posX = game.GameUtils.randomInRange(key, maxX) << 8;
                                this.posY = game.GameUtils.randomInRange(minY, maxY) << 8;
                                this.queueAction(29);
                            }
                        }
                    }
                } else if ((this.subState == 29) && (this.savedPos[3] == 1)) {
                    if (this.isActionDone()) {
                        this.setActionState(0);
                        this.posX = this.savedPos[0];
                        this.posY = this.savedPos[1];
                        this.savedPos[3] = 0;
                    }
                }
                this.applyAreaEffect();
                break;
            case 17:
                if (this.isActionDone()) this.setActionState(0);
                this.applyAreaEffect();
                break;
            case 22:
                if (this.stats[31] == -1) BitmapFont.advancePath(this);
                break;
            case 23:
                // Charged attack
                if (KeyState.isKeyClear(16384)) {
                    if (chargeTime >= this.stats[43]) {
                        chargeTime = this.stats[43];
                        game.GameCanvas.loadAnimations();
                        this.queueAction(27);
                        chargeFinished = true;
                    } else if (this.subState != 27) {
                        this.setActionState(0);
                        break;
                    }
                }
                switch (pendingAction) {
                    case 5:
                        if (KeyState.isHeld(16384) && !KeyState.isKeyClear(16384) && this.subState != 27) {
                            if (chargeCount < this.stats[42]) this.stats[3] -= this.stats[44];
                            if (++chargeCount >= this.stats[42]) {
                                chargeCount = this.stats[42];
                                chargeTime = this.stats[43];
                            }
                        } else if (chargeCount >= this.stats[42] && this.subState != 27) {
                            this.queueAction(27);
                            chargeFinished = true;
                        }
                        break;
                    case 6:
                        if (chargeTime >= this.stats[43] && this.subState != 27) {
                            this.queueAction(27);
                            chargeFinished = true;
                        }
                        if (this.subState == 27) {
                            this.setVelocity(8);
                            this.applyAreaEffect();
                        }
                        break;
                    case 99:
                        if (chargeCount >= this.stats[42]) {
                            if (this.subState != 27) {
                                this.queueAction(27);
                                chargeFinished = true;
                            }
                        } else if (this.subState == 27 && chargeCount < this.stats[42]) {
                            this.velocityY = 0;
                            this.velocityX = 0;
                        } else if (this.subState == 26 && chargeCount < this.stats[42]) {
                            this.setActionState(0);
                        }
                        break;
                }
                if (this.subState == 27 && chargeTime <= 0) this.setActionState(0);
                break;
            case 24:
                if ((this.animator.hasFrameFlag(4))) {
                    if (this.pendingLoot != null) {
                        Equipment loot = Equipment.createByDropType((byte) this.pendingLoot.dropType, (short) this.pendingLoot.dropId, (short) this.pendingLoot.dropLevel);
                        game.GameCanvas.showMessage("获得:"+loot.getFullName());
                        Actor.addItem(loot, 1);
                        this.pendingLoot.consumeDrop();
                        this.pendingLoot.releaseDrop();
                        this.pendingLoot = null;
                    }
                    this.setActionState(0);
                }
                break;
            case 25:
                if ((this.animator.hasFrameFlag(4))) this.setActionState(0);
                this.applyAreaEffect();
                break;
            case 26:
                if (this.isActionDone()) {
                    this.setAction(0, this.currentAction);
                } else {
                    this.applyAreaEffect();
                }
                break;
        }

        return true;
    }

    private void setVelocity(int speed) {
        if (this.currentAction == 3 || this.currentAction == 2) {
            this.velocityX = this.currentAction == 3 ? -speed << 8 : speed << 8;
            this.velocityY = 0;
        } else {
            if (this.currentAction == 0) {
                this.velocityX = 0;
                this.velocityY = -speed << 8;
            } else {
                if (this.currentAction == 1) {
                    this.velocityY = speed << 8;
                    this.velocityX = 0;
                }
            }
        }
    }


    public static boolean isInvulnerable() {
        return false;
    }
    private void collectNearbyUnits() {
        if (this.nearbyUnits == null) {
            this.nearbyUnits = new Vector(20);
        } else {
            this.nearbyUnits.removeAllElements();
        }
        for (int index = game.GameCanvas.firstEntity; index > 0; index = game.GameCanvas.nextEntity[index]) {
            Actor actor;
            if (!(actor = game.GameCanvas.actorPool[index]).hasTag(1) || !actor.checkStatus(-2147483640) || actor.state == 4 || actor.state == 124) continue;
            boolean visible;
            if (actor.animator == null) {
                visible = false;
            } else {
                System.arraycopy(actor.animator.transform, 0, Actor.hitBoxA, 0, 4);
                game.GameUtils.moveRect(Actor.hitBoxA, actor.posX >> 8, actor.posY >> 8);
                if (game.GameUtils.rectsOverlap(Camera.bounds, Actor.hitBoxA)) visible = true;
                else visible = false;
            }
            if (visible) this.nearbyUnits.addElement(actor);
        }
    }

    private void startCombo(int mask) {
        this.castCountdown = 12;
        comboPending = -1;
        comboMask = 0;
        if (mask == -1) comboMask = -1;
        else comboMask |= mask;
        comboIndex = 0;
    }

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
            this.castCountdown = -1;
            break;
        }
    }

    private boolean fireComboHit() {
        if (comboPending < 0) return false;
        this.queueAction(comboSkillIds[comboPending][comboIndex]);
        this.castCountdown = 12;
        if (++comboIndex >= comboSkillIds[comboPending].length) comboMask &= ~(1 << comboPending);
        comboPending = -1;
        return true;
    }

    private void applyAreaEffect() {
        this.setBox(2, Actor.hitBoxA);
        if (Actor.hitBoxA[0] == Actor.hitBoxA[2] || Actor.hitBoxA[1] == Actor.hitBoxA[3]) return;
        if (!this.canAttack()) return;
        SpriteManager.collideRect(Actor.hitBoxA, (byte)0);

        for (int index = game.GameCanvas.firstEntity; index != -1; index = game.GameCanvas.nextEntity[index]) {
            Actor other = game.GameCanvas.actorPool[index];
            if ((game.GameData.entryTypes[other.typeId] & 1) != 0 && other.cooldown <= 0) {
                if (other.checkStatus(-2147483640) && other.state != 4 && other.state != 124) {

                    if (canTarget(other)) {
                        if (other.state >= 98) continue;
                        if (other.state == 11) {
                            return;
                        } else {
                            if (this.state != 16 && !isLocked(other)) {
                                other.kill();
                            } else {
                                this.setStatus(1073807360);
                                resetTarget();
                                this.targetUnit = other;
                                game.GameCanvas.attachHero(this.targetUnit);
                                other.setStatus(1082130432);
                                addEnergy(this.stats[39]);
                                other.attachTo(this);
                                other.owner = this;
                                game.GameCanvas.addActor(other);
                                Actor attacker = this;
                                int roll = game.GameUtils.randomInRange(0, 1000);
                                byte critical;
                                if (attacker == game.GameCanvas.hero) critical = roll <= attacker.stats[10] + game.GameCanvas.critBonus ? (byte) 1 : 0;
                                else critical = roll <= attacker.stats[10] ? (byte) 1 : 0;

                                if (critical != 0) other.isHit = true;
                                if (this.frenzying) other.frenzyMark = true;
                            }
                        }
                    }
                }
            }
        }
    }

    // ========== Item System ==========

    public static void resetBuffs() {
        Actor hero;
        if ((hero = game.GameCanvas.hero).frameBoxes == null) {
            hero.frameBoxes = new short[7][3];
        } else {
            hero.frameBoxes = null;
            hero.frameBoxes = new short[7][3];
        }

        if (hero.keyBoxes == null) {
            hero.keyBoxes = new short[5][2];
        } else {
            hero.keyBoxes = null;
            hero.keyBoxes = new short[5][2];
        }

        if (hero.boxFlags == null) {
            hero.boxFlags = new short[5];
        } else {
            hero.boxFlags = null;
            hero.boxFlags = new short[5];
        }
    }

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

    public final boolean updateFrame() {
        // Status effect counters
        if (PlayerHero.buffTotal != 0) {
            if (this.slowTurns > 0) {
                this.slowTurns--;
            }

            if (this.shieldTurns > 0) {
                this.shieldTurns--;
            }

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

        if (!super.updateFrame()) return false;
        if ((this.stats[1] <= 0 || this.inactive) && this.state != 4) {
            TileMapRenderer.suspended = false;
            this.applyState(4);
            this.playAction(4, this.actionIds[4], ACTION_TABLE);
            this.clearStatus(1074790400);
        } else if (this.checkStatus(1074790400)) {
            TileMapRenderer.suspended = false;
            if (this.slowTurns <= 0) {
                this.applyState(5);
                this.playAction(5, this.currentAction, ACTION_TABLE);
                this.queueAction(this.actionIds[0]);
            }
            game.GameCanvas.bestScore ++;
            this.applyDamage(this.damageAmount);
            this.clearStatus(1074790400);
        }
        this.updateLogic();
        if (this.isDefeated()) {
            this.setActionState(25);
            this.showLevelUp = true;
        }
        return true;
    }

    public final void render(Graphics graphics) {
        if (this.animator == null) {
            return;
        }
        this.drawSprite(graphics);
        // Update and paint animation
        this.animator.setPosition(this.posX >> 8, this.posY >> 8);
        this.animator.paint(graphics, this.animMode);
        if (this.showLevelUp) {
            this.setBox(1, Actor.hitBoxA);
            game.GameUtils.drawText(graphics, "升级", (Actor.hitBoxA[0] + Actor.hitBoxA[2] >> 1) - Camera.scrollX, Actor.hitBoxA[1] - 10 - Camera.scrollY - levelUpFrames[this.levelUpFrame], 33, 65450, 15925342);
            if (this.levelUpFrame < levelUpFrames.length - 1) {
                this.levelUpFrame++;
            } else {
                this.levelUpFrame = 0;
                this.showLevelUp = false;
            }
        }
        if (chargeTime > 0 && this.subState == 27) {
            if (chargeFinished && --chargeTime <= 0) {
                chargeCount = 0;
                chargeTime = 0;
                chargeFinished = false;
            }
        } else if (chargeCount > 0 && this.subState == 26) {
            // Charge bar above the hero
            this.setBox(1, Actor.hitBoxA);
            int barX = (Actor.hitBoxA[0] + Actor.hitBoxA[2]) / 2 - Camera.scrollX;
            int barY = Actor.hitBoxA[1] - 15 - Camera.scrollY;
            if (chargeCount >= this.stats[42]) {
                graphics.drawImage(chargeBarFullImage, barX - 10, barY, 3);
            } else {
                graphics.drawImage(chargeBarImage, barX - 10, barY, 3);
            }
            int fillWidth = chargeCount * 38 / this.stats[42];
            graphics.setClip(barX - 30, barY - 3, fillWidth, 5);
            graphics.setColor(8782081);
            graphics.drawLine(barX - 28, barY - 2, barX - 28 + fillWidth, barY - 2);
            graphics.setColor(12517890);
            graphics.drawLine(barX - 28, barY - 1, barX - 28 + fillWidth, barY - 1);
            graphics.setColor(16711680);
            graphics.drawLine(barX - 28, barY, barX - 28 + fillWidth, barY);
            graphics.drawLine(barX - 28, barY + 1, barX - 28 + fillWidth, barY + 1);
            graphics.setClip(0, 0, 320, 240);
        } else {
            if (chargeCount > 0 && --chargeCount < 0) chargeCount = 0;
            if (chargeTime > 0 && --chargeTime < 0) chargeTime = 0;
        }
        if (this.frenzying) {
            if (this.frenzyEffect == null) {
                this.frenzyEffect = new PositionedSprite(game.GameData.objectTypes[65]);
                this.frenzyEffect.setFrame(6);
            } else {
                this.frenzyEffect.setFrameData(game.GameData.objectTypes[65]);
            }
            this.frenzyEffect.computeTransform();
            this.frenzyEffect.setPosition(this.posX >> 8, this.posY >> 8);
            this.frenzyEffect.paint(graphics, null);
        }

        if (this.shieldTurns > 0) {
            if (this.shieldEffect == null) {
                this.shieldEffect = new PositionedSprite(game.GameData.objectTypes[65]);
                this.shieldEffect.setFrame(8);
            } else {
                this.shieldEffect.setFrameData(game.GameData.objectTypes[65]);
            }

            this.shieldEffect.setPosition(this.posX >> 8, this.posY >> 8);
            this.shieldEffect.computeTransform();
            this.shieldEffect.paint(graphics, null);
        }

        if (this.slowTurns > 0) {
            if (this.slowEffect == null) {
                this.slowEffect = new PositionedSprite(game.GameData.objectTypes[65]);
                this.slowEffect.setFrame(7);
            } else {
                this.slowEffect.setFrameData(game.GameData.objectTypes[65]);
            }

            this.slowEffect.setPosition(this.posX >> 8, this.posY >> 8);
            this.slowEffect.computeTransform();
            this.slowEffect.paint(graphics, null);
        }

        this.paintBody(graphics);
        this.paintStatus(graphics);
        if (PlayerHero.buffTotal != 0) {
            if (this.stats[20] > 0) {
                int itemIndex = (this.stats[20] & 16776960) >> 8;
                int tier = 0;
                boolean type1000 = EquipTables.equipPower[itemIndex][9] == 1000;
                boolean type1001 = EquipTables.equipPower[itemIndex][9] == 1001;
                if (!type1000 && !type1001) {
                    if (EquipTables.equipPower[itemIndex][2] == 2) tier = 3;
                    if (EquipTables.equipPower[itemIndex][2] == 3) tier = 2;
                    if (EquipTables.equipPower[itemIndex][2] >= 4) tier = 1;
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
                    this.buffAnim.setFrameData(game.GameData.objectTypes[spriteIndex]);
                    if (this.animator.getActionId() <= 7) {
                        this.buffAnim.setFacing(this.animator.getFacing());
                        this.buffAnim.setFrame(this.animator.getActionId());
                        this.buffAnim.setSequence(this.animator.getSequenceIndex());
                        this.buffAnim.setPosition(this.posX >> 8, this.posY >> 8);
                        this.buffAnim.paint(graphics, null);
                    }
                }
            }
        }
    }

    // ========== Map System ==========

    public final void updateMap() {
        if (this.stats[33] < 10) {
            this.stats[33]++;
        }

        if (!game.GameCanvas.isMapDirty && this.stats[33] == 10) {
            game.GameCanvas.isMapDirty = true;
            game.GameCanvas.onMapCounterFull();
        }
    }

    public final byte[][] getSaveBytes() {
        return new byte[][]{Actor.BUF_SPRITE_IDS, new byte[0]};
    }

    public final void onPauseChanged(boolean paused) {
    }

    // ========== Skill System ==========

    private void useSkill(Equipment skill, short skillId) {
        if (frenzying) {
            game.GameCanvas.instance.playEffect(3,2,0);
            game.GameCanvas.showMessage("#Equip_Common#狂化中,无法使用技能");
            return;
        }

        this.comboLevel = 0;
        int power = skill.getPowerValue();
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

        if (skillId != 0x09) {
            if (skill.isBroken()) {
                this.stats[3] -= power;
                skill.resetDurability();
            } else {
                game.GameCanvas.instance.playEffect(3,2,0);
                game.GameCanvas.showMessage("#Equip_Common#技能冷却中,请稍后!");
                return;
            }
        }

        this.comboLevel = skill.rollBonus();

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
            case 0x04:
                pendingAction = 3;
                this.queuedAction = 28;
                this.savedPos[2] = 5;
                game.GameCanvas.loadAnimations();
                break;
            case 0x08:
                pendingAction = 3;
                this.queuedAction = 30;
                this.slowPower = skill.getUpgradeCost();
                this.slowTurns = this.slowPower;
                break;
            case 0x09:
                pendingAction = 3;
                this.queuedAction = 30;
                this.frenzying = true;
                this.frenzyTimer = this.stats[46];
                break;
            case 0x0A:
                pendingAction = 3;
                this.queuedAction = 30;
                int guardBonus = skill.getUpgradeCost();
                this.shieldTurns = guardBonus;
                break;
        }
    }

    public static void onBattleStart() {
    }

    /** Saves active buff items to stream */
    public static void saveActiveItems(DataOutputStream stream) throws IOException {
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
            if ((gemCount = (short) stream.readByte()) == 0) {
                item.gemSlots = new short[0];
            } else {
                item.gemSlots = new short[gemCount];
                for (int j = 0; j < item.gemSlots.length; j++) {
                    item.gemSlots[j] = stream.readShort();
                }
            }
            if (item.intStats[8] == 1) {
                item.setBaseName(item.getName());
            } else {
                // Build the name from three name parts
                String tierName = EquipTables.equipInfo[item.getTierBits()][0];
                String slotName = EquipTables.equipInfo[item.getSlotBits()][0];
                String baseName = EquipTables.equipInfo[item.intStats[1]][0];
                item.setBaseName(tierName + slotName + baseName);
            }
            item.setDescription(item.getDescription());
            item.setTypeName(item.getTypeName());
            if (item.intStats[7] == 1) {
                enchantSum += item.getEnchantLevel();
            }
            BuffPool.entries.put(item.getUid() + "", item);
        }

        PlayerHero hero = game.GameCanvas.hero;
        buffTotal += enchantSum;
    }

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

    public static void saveReserveItems(DataOutputStream stream) throws IOException {
        Hashtable table;
        Enumeration keys = (table = ItemListTwo.entries).keys();
        stream.writeInt(table.size());
        while (keys.hasMoreElements()) {
            Equipment item;
            game.GameUtils.writeIntArray((item = (Equipment) table.get(keys.nextElement())).intStats, stream);
            game.GameUtils.writeShortArray(item.shortStats, stream);
        }
    }

    public static void loadReserveItems(DataInputStream stream) throws IOException {
        int count = stream.readInt();
        ItemListTwo.entries.clear();

        for (int i = 0; i < count; i++) {
            Equipment item;
            (item = new Equipment()).intStats = game.GameUtils.readIntArray(stream);
            item.shortStats = game.GameUtils.readShortArray(stream);
            item.setBaseName(item.getName());
            item.setDescription(item.getDescription());
            item.setTypeName(item.getTypeName());
            ItemListTwo.entries.put(item.getUid() + "", item);
        }
    }

    public static void onSessionStart() {
    }

    public static void onSessionEnd() {
    }

    /** Saves skill inventory to stream */
    public static void saveInventoryItems(DataOutputStream stream) throws IOException {
        Hashtable table;
        Enumeration keys = (table = SkillCache.entries).keys();
        stream.writeInt(table.size());
        while (keys.hasMoreElements()) {
            Equipment item;
            game.GameUtils.writeIntArray((item = (Equipment) table.get(keys.nextElement())).intStats, stream);
            game.GameUtils.writeShortArray(item.shortStats, stream);
        }
    }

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
        return Actor.skillHandlers[0].getLevel();
    }

    public static int getFirstSkillPower(byte type) {
        return Actor.skillHandlers[0].shortStats[4];
    }
    public final void applyEquipEffects() {
        if (this.stats[20] >= 0 || this.stats[21] >= 0 || this.stats[22] >= 0 || this.stats[23] >= 0 || this.stats[24] >= 0) {
            for (int slot = 20; slot <= 24; slot++) {
                if (this.stats[slot] >= 0) {
                    int id = Equipment.getIdFromUid(this.stats[slot]);
                    short effect = EquipTables.equipStats[id][4];
                    short row = EquipTables.equipPower[id][11];
                    game.GameCanvas.hero.addEffectCount(EquipTables.rects[row][1], effect);
                }
            }
        }
    }

    /** Mark charge as complete */
    public static void markChargeReady() {
        if (chargeCount > 0) {
            chargeFinished = true;
        }
    }

    /** Reset skill-related stats */
    public final void resetSkillState() {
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
        if (game.GameCanvas.buttons[0] != null && game.GameCanvas.buttons[0].getEquipment() != null &&
            game.GameCanvas.buttons[0].getEquipment().getKind() == 2) {
            game.GameCanvas.buttons[0].setEquipment((Equipment) null);
        }

        if (game.GameCanvas.buttons[1] != null && game.GameCanvas.buttons[1].getEquipment() != null &&
            game.GameCanvas.buttons[1].getEquipment().getKind() == 2) {
            game.GameCanvas.buttons[1].setEquipment((Equipment) null);
        }

        if (game.GameCanvas.buttons[2] != null && game.GameCanvas.buttons[2].getEquipment() != null &&
            game.GameCanvas.buttons[2].getEquipment().getKind() == 2) {
            game.GameCanvas.buttons[2].setEquipment((Equipment) null);
        }

        if (game.GameCanvas.buttons[3] != null && game.GameCanvas.buttons[3].getEquipment() != null &&
            game.GameCanvas.buttons[3].getEquipment().getKind() == 2) {
            game.GameCanvas.buttons[3].setEquipment((Equipment) null);
        }
    }
}
