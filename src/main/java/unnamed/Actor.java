/*
 * Holds the state of one map actor and runs its animation-driven motion, tile collision, cue
 * scripts, combat, status effects and loot. Positions, velocities and accelerations are 8.8 fixed
 * point. spawn binds the actor to a record in GameData.edgeData, which setStat and loadParam then
 * read and write, and init builds the sprite and registers the actor. setAction, setState and
 * setFrame switch animation rows, and setFrame can take its starting motion from the sprite. A hit
 * found by tryHitHero passes through setAttacker and a pending-hit bit until tick turns it into
 * takeDamage; dropLoot then spawns rewards, once per actor.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.AchievementManager;
import game.Counter;
import game.GameCanvas;
import game.GameData;
import game.GameUtils;

/**
 * Instances are also cast to Monster2 in takeDamage and to LootDrop in dropLoot, so those paths
 * expect those subclasses for the matching entry values and drop records.
 */
public class Actor {

  public boolean frozen;
  public short spareId = -1;
  public byte tier = -1;
  /**
   * Rows are indexed by action number and hold animation row numbers for setFrame. setState uses
   * column 0, except action 5 (column combatStats[0]), action 3 (column skillIndex) and action 4
   * after action 11 (column 1), so action 3 with skillIndex 4 selects 27. Empty rows have no
   * column 0, so those actions must not reach setState, playSequence or applyPoseDir.
   */
  public static final int[][] ACTION_TABLE = {{5}, {6}, {7}, {8, 9, 10, 10, 27, 28}, {17, 18}, {0, 1, 2, 3}, new int[0], new int[0], new int[0], new int[0], new int[0], {15}, {16}, {13}, {14}, {20, 19, 20}, {24, 25, 23}, {11}, {0}, {5}, {8, 8, 8, 8, 8, 8}, {7, 8}, new int[0], {26, 27}, {32}, {31}, {35}};
  /**
   * Eight-way step table indexed by the code from Direction.directionTo, clockwise from up: code 0
   * is (0,-4), 2 is (4,0), 4 is (0,4), 6 is (-4,0), and the diagonals use 3 on each axis. updateAi
   * shifts an entry left by 8, so a straight step is 4 pixels per tick.
   */
  private static byte[] STEP_X = {0, 3, 4, 3, 0, -3, -4, -3};
  private static byte[] STEP_Y = {-4, -3, 0, 3, 4, 3, 0, -3};

  public int reserved = 0;

  static Equipment[] equipSlots;
  public int[] bonuses;
  public int extraA;
  /**
   * Bit 2 enables grid movement and collision through enableAction and disableAction; bit 8 blocks
   * moveStep's grid branch. resetStateFlags zeroes it together with the push.
   */
  public int stateFlags;
  /**
   * One-shot displacement in 8.8 units that the next moveStep adds to the velocity and then
   * zeroes. tick fills it from knockback distances for grid walkers.
   */
  private int pushX;
  public int pushY;
  public int lastRound;
  public int animTicks;
  public int prevX;
  public int extraB;
  public boolean showName;
  public int nameIndex;
  public static int pendingCount;
  public boolean spareFlag;
  public Actor target;
  /**
   * clampToMap does nothing while this is null.
   */
  public static Actor currentPlayer;
  /**
   * Shared by all actors; applyActionFlags takes one from it on entering action 4 with flag 0x80,
   * for as long as it is not negative, so it can end at -1.
   */
  public static int freezeCount = 0;
  public PositionedSprite sprite;
  /**
   * Actor table slot while the actor is live, negative while it is free. spawn only accepts a free
   * actor and stores the slot here; tryRelease sets it back to -1.
   */
  public int status;
  public int objectId;  // index into the object data table; negative when none
  public int typeId;
  public int teamId;
  public int slotIndex = -1;
  public int itemId;
  /**
   * Pixel coordinates are posX >> 8 and posY >> 8, so 30720 is pixel 120.
   */
  public int posX, posY;
  /**
   * Per-tick values in the same 8.8 units; scaleMove divides them by three in slow motion.
   */
  public int velX, velY;
  public int accelX, accelY;
  public int attackBase;
  /**
   * Current action number; setAction also writes it to record field 3 and to stats[25].
   */
  public int state;
  public int animKey;
  public int frameIndex;
  /**
   * takeDamage ignores hits while this is positive; decayCooldown counts it down to 0.
   */
  public int hitCooldown;
  /**
   * Set by setAttacker when the incoming hit type is 2 and by action 20. While set, setAttacker
   * forces hit type 3 with no delay, canHitTarget drops its vertical test and takeDamage skips the
   * dodge roll.
   */
  public boolean special;
  public int cachedValue;

  /**
   * Scratch rectangles {left, top, right, bottom} shared by every actor's collision and drawing
   * helpers. Read them before any call that fills them again.
   */
  public static short[] hitBoxA = new short[4];
  public static short[] rectB = new short[4];
  /**
   * Managed by setFlag, clearFlag and hasFlag, which first drop the top two bits of their
   * argument, so 0x80000001 and 1 name the same bit. Value 1 marks facing left, 0x400000 lets
   * setFrame load motion from the sprite, and 0x800000 marks a pending hit. despawn writes bits 0
   * to 7 and 28 to 29 back to record field 2.
   */
  public int flagBits;
  /**
   * Restarted by setAction; the patrol state counts waiting ticks in it.
   */
  public int stateTimer;
  /**
   * Destination that state 122 walks to.
   */
  public int homeX;
  public int homeY;
  public int spareIndex;
  /**
   * Frame applied when state 121 starts.
   */
  public int targetIndex;
  /**
   * 0 while state 121 still has to apply its pose, -1 once it has.
   */
  private int castState;
  /**
   * Finished animation loops that state 121 still waits for.
   */
  public int castTimer;
  /**
   * Decides how state 121 ends: playSequence to idle, or a restart of the current row.
   */
  public boolean fromOwner;
  // 1/2 current and max hp, 3/4 current and max mp, 7 exp, 15 exp for next level, 19 level
  public int[] stats = new int[52];
  public int spareCounter = 0;
  public int[] params = new int[43];
  public int moveFlags;
  /**
   * Direction code: 0 up, 1 down, 2 right, 3 left, matching faceDelta, setFacingCode and the
   * vertical speed that applyPoseDir sets. prevFacing keeps the value from before the last
   * setMoveDir.
   */
  public int animSet;
  public int prevFacing;
  /**
   * trailingHpStep is a tenth of the gap between trailingHp and current hp and is recomputed on
   * every hp change: trailingHp 100 and hp 62 give 3.
   */
  public int trailingHp;
  public int trailingHpStep;
  public boolean ignoreKnockback = false;
  /**
   * Private copy of the sprite's work buffer, made by setBuffer on first use.
   */
  public short[] animBuffer;
  private int previousAction;
  /**
   * Column of ACTION_TABLE row 3 that setState picks for action 3.
   */
  public byte skillIndex;
  /**
   * Block index into GameData.layerBlocks for the current group; -1 means no cue script.
   */
  public int scriptIndex;
  public int scriptStep = 0;
  public byte[][] dataA;
  public byte[][] dataB;
  public short spareShort;
  public short spareShort2 = 0;
  public byte[] spareBytes;
  public boolean hidden;
  /**
   * One-shot camera command shared by all actors and read by centerCamera: byte 0 gives the
   * vertical offset, byte 1 the look-ahead, and bits 25 to 30 the modes.
   */
  public static int cameraCommand;
  public int cameraDefault;
  private int camTargetY;
  /**
   * Results of the last doMoveAndCollide tile scan; clearWallFlags resets all four before each
   * scan.
   */
  public boolean hazardAhead;
  public boolean wallAhead;
  public boolean wallAbove;
  public boolean wallBelow;
  /**
   * Describes the hit being received and is filled by setAttacker: [0] hit type, [1] hit delay,
   * [3] damage and [4] the attacker's direction.
   */
  public int[] combatStats;
  /** actor whose hit is being applied to this one */
  public Actor attacker;
  // percentage added to this actor's attack power when it hits
  public int bonusPercent;
  private int targetX;
  private int targetY;
  /**
   * Patrol state 98 walks toward targetX and targetY until Direction.directionTo returns -1, then
   * sets this.
   */
  private boolean targetReached;
  /**
   * Offset into the patrol route; it moves in steps of five entries.
   */
  private int sequenceOffset;
  public static final byte[] DEFAULT_FRAMES = {2, 3, 8, 9, 7};
  /**
   * Each element is Object[]{text, age, type, x, y, per-character counters}; addFloatingText
   * builds it and paintFront ages and removes it.
   */
  private Vector floatingTexts;
  /**
   * spawnEffect ignores the same key again until drawFloatingSprite resets this to -1.
   */
  private int lastKey;
  /**
   * Static, so while any actor's floating sprite is showing, spawnEffect on every actor does
   * nothing.
   */
  private static boolean gateLocked;
  private PositionedSprite healthBar;
  private PositionedSprite backSprite;
  public boolean dodged;
  public boolean critical;
  public boolean hasBonusAttack;
  private boolean dropDone;
  /**
   * Shared result of rollDrop: [0] is 0 for equipment or 1 for a pet, and [1] is the picked id.
   */
  private static int[] dropResult = new int[2];
  /**
   * Equipment ids already chosen in the current dropLoot pass, which rejects repeats; it has five
   * slots.
   */
  private static int[] dropTaken = new int[5];
  public static int maxLevel = 60;
  public static byte successCode = 1;
  boolean roundPending;
  /**
   * Per-effect rows {chance, duration, amount}. Rows 0 to 4 feed rollStatusEffects; on the hero,
   * rows 5 and 6 add to the drop and gold chances in dropLoot.
   */
  public short[][] buffRates;
  /**
   * Per-effect rows {remaining ticks, amount per tick} that updateAi applies: row 3 adds hp and
   * the other rows subtract it. Row 1 also slows the actor and row 2 holds it in place.
   */
  public short[][] activeEffects;
  /**
   * Per-row resistance subtracted from an attacker's chance in rollStatusEffects.
   */
  public short[] buffThreshold;
  private PositionedSprite[] effectSprites;
  private PositionedSprite alertSprite;
  /**
   * When set, tryHitHero rolls with the partner's stats and records the partner as the attacker.
   */
  public Actor partner;
  public short[][] spareTable;
  public boolean inAir;
  public int stepTimer;
  public boolean initialized;
  public boolean chasing;
  public int frameTick;
  public int loopCount;
  public int speedIndex;

  /**
   * Creates only the lists and the combatStats array; the record binding, stats and sprite come
   * later from spawn and init.
   */
  public Actor() {
    new Vector();
    this.combatStats = new int[5];
    this.bonusPercent = 0;
    this.floatingTexts = new Vector();
    this.lastKey = -1;
    this.hasBonusAttack = false;
    this.alertSprite = null;
    this.partner = null;
  }

  /**
   * Stores the new direction code. When the code is horizontal but the facing flag points the
   * other way, flipHorizontal mirrors the body to match: animSet 3 while facingSign is 1 flips to
   * face left. Vertical codes 0 and 1 never flip.
   */
  public final void setMoveDir(int i) {
    this.prevFacing = this.animSet;
    this.animSet = i;
    if ((this.animSet == 3 || this.animSet == 2) && (this.animSet == 3 && this.facingSign() == 1 || this.animSet == 2 && this.facingSign() == -1)) {
      this.flipHorizontal();
    }
  }

  /**
   * Runs after spawn or spawnActor has set typeId, animKey, position and frameIndex. It zeroes
   * motion, creates the sprite on first use, clears params, applies frameIndex and registers the
   * actor. Bit 0x400000 is set first so that the setFrame call loads the frame's starting
   * velocity. slotIndex is reset to -1 here, so spawnActor assigns its slot only after this call.
   */
  public void init() {
    this.velX = 0;
    this.velY = 0;
    this.accelX = 0;
    this.accelY = 0;
    this.hitCooldown = 0;
    this.stateTimer = 0;
    setFlag(1077936128);
    int startX = posX;
    int startY = posY;
    special = false;
    this.slotIndex = -1;
    // These registry timers are shared statics, so initialising any actor resets them.
    ActorRegistry.spawnTimer = -1;
    ActorRegistry.pendingTimer = -1;
    this.dropDone = false;
    if (this.sprite == null && this.animKey != -1) {
      this.sprite = new PositionedSprite(GameData.objectTypes[this.animKey], posX >> 8, posY >> 8);
    }
    for (int i = 0; i < this.params.length; i++) {
      this.params[i] = 0;
    }
    this.scriptIndex = -1;
    this.floatingTexts.removeAllElements();
    int frame = this.frameIndex;
    setFrame(frameIndex);
    ActorRegistry.register(this);
    setFlag(1074266112);
    this.hazardAhead = false;
    // Entry value 0 keeps existing effect tables and adds the seven-row buffRates whose rows 5 and
    // 6 dropLoot reads from the hero. Entry flag 1, below, always replaces the tables with fresh
    // five-row ones.
    if (GameData.entryValues[typeId] == 0) {
      if (this.buffRates == null) {
        this.buffRates = new short[7][3];
      }
      if (this.activeEffects == null) {
          this.activeEffects = new short[5][2];
      }
      if (this.buffThreshold == null) {
        this.buffThreshold = new short[5];
      }
    }
    if (hasEntryFlag(1)) {
      this.buffRates = new short[5][3];
      this.activeEffects = new short[5][2];
      this.buffThreshold = new short[5];
    }
    Actor uploadTargetActor;
    uploadTargetActor = this;
    // Loads the effect this actor inflicts from its itemId row. itemStats column 4 picks the
    // buffRates row (-1 for none), and itemStats column 3 with monsterStats columns 1 and 9 fill
    // chance, duration and amount. itemStats columns 5 and 6 set one buffThreshold row the same
    // way.
    if (hasEntryFlag(1) && uploadTargetActor.itemId != -1) {
      short s10 = unnamed.GameData.itemStats[uploadTargetActor.itemId][3];
      byte b11 = (byte) unnamed.GameData.itemStats[uploadTargetActor.itemId][4];
      short s12 = unnamed.GameData.monsterStats[uploadTargetActor.itemId][9];
      if (b11 != -1) {
        uploadTargetActor.buffRates[b11][0] = s10;
        uploadTargetActor.buffRates[b11][1] =
            unnamed.GameData.monsterStats[uploadTargetActor.itemId][1];
        uploadTargetActor.buffRates[b11][2] = s12;
      }
      short s13 = unnamed.GameData.itemStats[uploadTargetActor.itemId][5];
      byte b14;
      if ((b14 = (byte) unnamed.GameData.itemStats[uploadTargetActor.itemId][6]) != -1) {
        uploadTargetActor.buffThreshold[b14] = s13;
      }
    }
  }

  /**
   * Frees the actor and returns true, except when it is already free, when it runs a cue script
   * while a group is active, or when it carries bit 0x400, which despawn sets again for actors
   * with bit 0x10.
   */
  public final boolean tryRelease() {
    if (this.status < 0) {
      return false;
    }
    if (GameCanvas.currentGroup >= 0 && this.scriptIndex >= 0) {
      return false;
    }
    if (hasFlag(-2147482624)) {
      return false;
    }
    this.status = -1;
    return true;
  }

  /**
   * Claims a free actor for slot i and binds it to record i2. With a record it reads flags, type,
   * position, attack, team, item, frame and action from fields 2, 0, 8, 9, 4, 5, 14, 7 and 3,
   * shifting the pixel position left 8. A record with bit 2 set is refused unless z is true. A
   * negative i2 keeps the other fields and sets a fixed flag word.
   */
  public final boolean spawn(int i, int i2, boolean z) {
    if (this.status >= 0) {
      return false;
    }
    this.objectId = i2;
    if (this.objectId >= 0) {
      this.flagBits = loadParam(2);
      if (!z && hasFlag(-2147483646)) {
        return false;
      }
      this.typeId = loadParam(0);
      posX = loadParam(8) << 8;
      posY = loadParam(9) << 8;
      this.attackBase = loadParam(4);
      this.teamId = loadParam(5);
      this.itemId = loadParam(14);
      this.animKey = GameData.entryKeys[this.typeId];
      hasFlag(-2147483584);
      hasFlag(-2147483520);
      this.frameIndex = loadParam(7);
      this.state = loadParam(3);
    } else {
      this.flagBits = -2147483636;
    }
    this.status = i;
    return true;
  }

  /**
   * Releases and forgets the sprite; init creates a new one the next time the actor is
   * initialised.
   */
  public void releaseSprite() {
    PlayerHero hero = GameCanvas.hero;
    if (this == null) {
      PlayerHero sameHero = GameCanvas.hero;
    }
    if (this.sprite != null) {
      this.sprite.release();
      this.sprite = null;
    }
  }

  /**
   * Marks the actor removed and writes its flags to record field 2 with bit 2 set, so a later
   * spawn of that record is refused unless forced. The following entity n is read before removal
   * and becomes drawHead when this actor was first in the draw list. status is left unchanged
   * here.
   */
  public final void despawn() {
    if (this.status < 0) {
      return;
    }
    setFlag(-2147483136);
    clearFlag(-2147482624);
    setFlag(-2147483646);
    this.velX = 0;
    if (this.objectId >= 0) {
      setStat((short) 2, this.flagBits & 0x300000ff);
    }
    if (hasFlag(-2147483632)) {
      setFlag(-2147482624);
    }
    int st = this.status;
    int n = GameCanvas.nextEntity[st];
    if (GameCanvas.removeActor(this.status) != null) {
      releaseSprite();
      if (GameCanvas.drawHead == st) {
        GameCanvas.drawHead = n;
      }
    }
    setStat((short) 2, this.flagBits & 0x300000ff);
  }

  /**
   * Writes i as a short into field s of this actor's record in GameData.edgeData, using only the
   * low 8 bits of s. Actors without a record (objectId < 0) write nothing.
   */
  public final void setStat(short s, int i) {
    if (this.objectId < 0) {
      int slotValue = this.slotIndex;
      if (this.slotIndex >= 0 && this.objectId >= 0) {
        GameData.edgeData[(s & 0xff)
            + GameData.nodeOffsets[this.slotIndex]] = (short) slotValue;
      }
      return;
    }
    if (this.objectId >= 0) {
      GameData.edgeData[(s & 0xff)
          + GameData.nodeOffsets[this.objectId]] = (short) i;
    }
  }

  /**
   * Same write for an explicit record index i; negative indexes are ignored.
   */
  public static void setStat(int i, short s, int i2) {
    if (i < 0) {
      return;
    }
    GameData.edgeData[(s & 0xff) + GameData.nodeOffsets[i]] = (short) i2;
  }

  /**
   * True only when every bit of the masked argument is set in flagBits; hasFlag(0x80000001)
   * therefore tests the value 1 alone.
   */
  public final boolean hasFlag(int i) {
    int cmp = i & 0x3fffffff;
    if ((this.flagBits & cmp) == cmp) {
      return true;
    }
    return false;
  }

  /**
   * Faces toward the sign of a horizontal delta: negative sets animSet 3 and the left flag,
   * positive sets 2 and clears it, and zero changes nothing. Unlike flipHorizontal, it leaves the
   * body box and velocity alone.
   */
  public final void faceDelta(int i) {
    if (i < 0) {
      this.animSet = 3;
      setFlag(-2147483647);
      if (this.sprite != null) {
        this.sprite.setFacing(-1);
      }
    } else if (i > 0) {
      this.animSet = 2;
      clearFlag(-2147483647);
      if (this.sprite != null) {
        this.sprite.setFacing(1);
      }
    }
  }

  public final void setTarget(Actor actorVar) {
    if (!this.ignoreKnockback) {
      faceDelta(actorVar.posX - posX);
    }
  }

  public final int facingSign() {
    if (hasFlag(-2147483647)) {
      return -1;
    }
    return 1;
  }

  /**
   * Only 1 maps to 1; every other value, including 0, gives -1.
   */
  public static int toSign(int c) {
    if (c == 1) {
      return 1;
    }
    return -1;
  }

  public final void setPos(int x, int y) {
    posX = x << 8;
    posY = y << 8;
  }

  /**
   * The XOR of two ints is negative exactly when their signs differ, so this is true when o lies
   * on the side being faced. Facing right (1) with o 20 pixels to the right gives -5120 ^ 1, which
   * is negative.
   */
  public final boolean isFacing(Actor o) {
    if ((posX - o.posX ^ facingSign()) < 0) {
      return true;
    }
    return false;
  }

  public final void setFlag(int i) {
    this.flagBits |= (i & 0x3fffffff);
  }

  public final void clearFlag(int i) {
    this.flagBits &= ~(i & 0x3fffffff);
  }

  /**
   * True when any of the bits is set in the type's entry word, unlike hasFlag, which needs all of
   * them.
   */
  public final boolean hasEntryFlag(int i) {
    if ((GameData.entryTypes[this.typeId] & i) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Copies fields 10 to 13 of record i, the rectangle hitsBox tests, into dest and returns dest.
   */
  public static short[] readBounds(int i, short[] dest) {
    System.arraycopy(GameData.edgeData,
        GameData.nodeOffsets[i] + 10, dest, 0, 4);
    return dest;
  }

  /**
   * Reads field i (low 8 bits) of this actor's record. Actors with no record, or an id past
   * nodeOffsets, read the record at slotIndex instead, and a field past the end of edgeData reads
   * 0.
   */
  public final short loadParam(int i) {
    if (this.objectId < 0) {
      return getStatOf(i, this.slotIndex);
    }
    if (this.objectId > GameData.nodeOffsets.length) {
      return getStatOf(i, this.slotIndex);
    }
    if ((i & 0xff) + GameData.nodeOffsets[this.objectId] <= GameData.edgeData.length - 1) {
      return GameData.edgeData[(i & 0xff)
          + GameData.nodeOffsets[this.objectId]];
    }
    return 0;
  }

  /**
   * Record index i2 below 0 reads as 0.
   */
  public static short getStatOf(int i, int i2) {
    if (i2 < 0) {
      return 0;
    }
    return GameData.edgeData[(i & 0xff)
        + GameData.nodeOffsets[i2]];
  }

  /**
   * Copies a sprite-relative box into dest and moves it to the actor's pixel position with
   * GameUtils.moveRect. Mode 1 takes transform[0..3], the box tested as a target, and any other
   * mode takes transform[4..7], the box that canHitTarget and tryHitHero use for attacks.
   */
  public final void copyBounds(int i, short[] dest) {
    int offset = i == 1 ? 0 : 4;
    System.arraycopy(this.sprite.transform, offset, dest, 0, 4);
    GameUtils.moveRect(dest, posX >> 8, posY >> 8);
  }

  private void copyTransform(short[] dest) {
    System.arraycopy(this.sprite.transform, 0, dest, 0, 4);
  }

  /**
   * Stores i2 as 8.8 fixed point in slot i of the private buffer copy. Values of 999 or more are
   * ignored, and so is every call when no buffer could be made.
   */
  public final void setBuffer(int i, int i2) {
    if (this.animBuffer == null && this.animKey != -1) {
      this.animBuffer = this.sprite.getData().copyWorkBuffer();
    }
    if (this.animBuffer == null) {
      return;
    }
    if (i2 >= 999) {
      return;
    }
    this.animBuffer[i] = (short) (i2 << 8);
  }

  /**
   * Switches to action i; -1 is rejected with false. It writes the action to record field 3, keeps
   * the old one in previousAction, mirrors both into stats[25] and stats[26] and restarts
   * stateTimer. It picks no frame; setState and playSequence follow it with one.
   */
  public boolean setAction(int i) {
    if (i == -1) {
      return false;
    }
    setStat((short) 3, i);
    this.previousAction = this.state;
    this.state = i;
    if (this.sprite != null) {
      // Clears the sprite's low four flags, including flag 4 that isElapsed reads, so the new
      // action starts unfinished.
      this.sprite.clearFlag(15);
    }
    short s = (short) this.previousAction;
    short s2 = (short) this.state;
    short s3 = s;
    Actor self;
    self = this;
    self.stats[25] = s2;
    self.stats[26] = s3;
    this.stateTimer = 0;
    return true;
  }

  /**
   * Sets the action and picks its frame for direction dir, given as an animSet code. Codes 2 and 3
   * choose a table column and then flip the body if the facing flag disagrees. Codes 1 and 0 turn
   * horizontal speed into downward or upward speed, so velX 512 becomes velY 512 or -512. Action
   * and move flags are refreshed last.
   */
  public final void setState(int action, int dir) {
    setAction(action);
    switch (dir) {
      case 2:
        switch (action) {
          case 5:
            setFrame(ACTION_TABLE[action][this.combatStats[0]]);
            this.sprite.setFlag(8);
            break;
          case 3:
            setFrame(ACTION_TABLE[action][this.skillIndex]);
            break;
          default:
            setFrame(ACTION_TABLE[action][0]);
            break;
        }
        // Flips only when facing disagrees with dir: dir 2 while facing left, or dir 3 while
        // facing right.
        if ((dir != 2 || this.facingSign() != -1) && (dir != 3 || this.facingSign() != 1)) break;
        flipHorizontal();
        break;
      case 3:
        switch (action) {
          case 4:
            // Action 4 right after action 11 uses column 1 of its row, frame 18.
            if (this.previousAction == 11) {
              setFrame(ACTION_TABLE[action][1]);
              break;
            }
            setFrame(ACTION_TABLE[action][0]);
            break;
          case 5:
            setFrame(ACTION_TABLE[action][this.combatStats[0]]);
            this.sprite.setFlag(8);
            break;
          case 3:
            setFrame(ACTION_TABLE[action][this.skillIndex]);
            break;
          default:
            setFrame(ACTION_TABLE[action][0]);
            break;
        }
        if ((dir != 2 || this.facingSign() != -1) && (dir != 3 || this.facingSign() != 1)) break;
        flipHorizontal();
        break;
      case 1:
        switch (action) {
          case 4:
            if (this.previousAction == 11) {
              setFrame(ACTION_TABLE[action][1]);
            } else {
              setFrame(ACTION_TABLE[action][0]);
            }
            break;
          default:
            setFrame(ACTION_TABLE[action][0]);
            break;
        }
        this.velY = this.velX;
        this.velX = 0;
        break;
      case 0:
        switch (action) {
          case 4:
            if (this.previousAction == 11) {
              setFrame(ACTION_TABLE[action][1]);
            } else {
              setFrame(ACTION_TABLE[action][0]);
            }
            break;
          default:
            setFrame(ACTION_TABLE[action][0]);
            break;
        }
        this.velY = -this.velX;
        this.velX = 0;
        break;
    }
    applyActionFlags();
    updateMoveFlags();
  }

  /**
   * Handles the action being left, then the one entered. Leaving 11 clears special, leaving 23
   * marks the hero's charge ready, and leaving any other action re-enables grid movement. Entering
   * 1 while frozen, or entering 21, zeroes all motion. Entering 20 sets special and disables grid
   * movement, entering 124 sets bit 0x200000, and actions without a case clear special.
   */
  public final void applyActionFlags() {
    switch (previousAction) {
      case 11:
        special = false;
        break;
      case 23:
        PlayerHero.markChargeReady();
        break;
      default:
        enableAction();
        break;
    }
    switch (this.state) {
      case 1:
        if (this.frozen) {
          this.accelY = 0;
          this.accelX = 0;
          this.velY = 0;
          this.velX = 0;
          return;
        }
        break;
      case 4:
        hasFlag(-2147483584);
        if (hasFlag(-2147483520) && freezeCount >= 0) {
          freezeCount--;
          return;
        }
        break;
      case 5:
      case 6:
      case 16:
      case 18:
        return;
      case 20:
        special = true;
        disableAction();
        return;
      case 21:
        this.accelY = 0;
        this.accelX = 0;
        this.velY = 0;
        this.velX = 0;
        return;
      case 98:
        return;
      case 124:
        setFlag(1075838976);
        return;
      default:
        special = false;
        break;
    }
  }

  /**
   * Applies animation row i: saves it to record field 7, syncs the sprite's facing and position
   * and starts the row. With bit 0x400000 set, the row's four motion bytes become velX, velY,
   * accelX and accelY in 8.8, mirrored on x when facing left, so a byte of 2 gives velX -512
   * facing left. The bit is set again afterwards, so later frames load their motion too.
   */
  public final void setFrame(int i) {
    this.frameIndex = i;
    if (this.sprite == null) {
      return;
    }
    setStat((short) 7, i);
    this.sprite.setFacing(facingSign());
    this.sprite.setPosition(posX >> 8, posY >> 8);
    this.sprite.setAction(i);
    if (hasFlag(1077936128)) {
      byte[] motion = this.sprite.getMotion();
      this.velX = motion[0] << 8;
      this.velY = motion[1] << 8;
      this.accelX = motion[2] << 8;
      this.accelY = motion[3] << 8;
      if (hasFlag(-2147483647)) {
        this.velX = -this.velX;
        this.accelX = -this.accelX;
      }
    }
    setFlag(1077936128);
  }

  public final void updateSprite() {
    if (this.animKey < 0 || this.sprite == null) {
      return;
    }
    this.sprite.update();
  }

  /**
   * Makes this actor the focus of a cue group, but only while the hero has hp. Any other focus
   * actor stops its script and despawns, bit 2 is stored in this record, the group is looked up
   * from this record id, and the cue clock restarts at -1.
   */
  public final void focusOn() {
    if (GameCanvas.hero.stats[1] > 0) {
      if (GameCanvas.focusActor != null
          && GameCanvas.focusActor != this) {
        GameCanvas.focusActor.scriptIndex = -1;
        GameCanvas.focusActor.despawn();
      }
      setFlag(-2147483646);
      if (this.objectId >= 0) {
        setStat((short) 2, this.flagBits & 0x300000ff);
      }
      GameCanvas.currentGroup = GameCanvas.findGroup(this.objectId);
      GameCanvas.focusIndex = this.objectId;
      GameCanvas.focusActor = this;
      GameCanvas.currentIndex = -1;
    }
  }

  /**
   * Plays this actor's cue script. The loop moves scriptStep back or forward until the clock
   * equals a cue's time or falls between two cues. On an exact match, and only when groupTick is a
   * multiple of three, the cue's flag byte, frame and position are applied. A stationary actor
   * between cues is moved by linear interpolation; a moving one integrates its own velocity.
   */
  public final void tickScript() {
    byte[] dat = GameData.layerBlocks[GameCanvas.currentGroup][this.scriptIndex];

    // each cue takes 9 bytes; byte 8 holds its flags
    int cueCount = dat.length / 9;
    int cueBase;
    // GameCanvas.currentIndex is the cue clock; groupTick advances three times per cue step.

    while (true) {
      cueBase = this.scriptStep * 9;
      byte flags = dat[cueBase+8];
      if (GameCanvas.currentIndex == GameUtils.bytesToShort(dat[cueBase], dat[cueBase+1])) {
        if (GameCanvas.groupTick % 3 == 0) {
          // Cue flag 0x02 clears actor bit 8 and its absence sets it; 0x01 faces left; 0x08 ends
          // the script; 0x04 ends it and despawns the actor unless this record is the focus.
          if ((flags & 0x02) == 2) {
            clearFlag(-2147483640);
          } else {
            setFlag(-2147483640);
          }
          if ((flags & 0x01) == 1) {
            setFlag(-2147483647);
          } else {
            clearFlag(-2147483647);
          }
          if ((flags & 0x08) == 8) {
            this.scriptIndex = -1;
            return;
          }
          if ((flags & 0x04) == 4
              && this.objectId != GameCanvas.focusIndex) {
            this.scriptIndex = -1;
            clearFlag(-2147483640);
            despawn();
            return;
          }
          int cFrame = dat[cueBase+2] & 0xff;
          posX = GameUtils.bytesToShort(dat[cueBase+4], dat[cueBase+4+1]) << 8;
          posY = GameUtils.bytesToShort(dat[cueBase+6], dat[cueBase+6+1]) << 8;
          // Actors of entry value 51 turn the cue frame into a screen command. 0 and 9 to 11 pick
          // a scene, 1 and 2 toggle slow playback, 3 shakes, 4 and 5 fade, 6 and 7 raise events,
          // 12 and 13 suspend or resume the tile renderer, and 14 ends the group. The frame is
          // still applied afterwards.
          if (GameData.entryValues[typeId] == 51) {
            if (cFrame == 0) {
              ScreenFx.setScene(3);
            } else if (cFrame == 1) {
              ScreenFx.setSlowPlayback(true);
            } else if (cFrame == 2) {
              ScreenFx.setSlowPlayback(false);
            } else if (cFrame == 3) {
              ScreenFx.setShake(2, 500);
            } else if (cFrame == 4) {
              ScreenFx.startFade((byte)1);
              ScreenFx.resetPolygons();
            } else if (cFrame == 5) {
              ScreenFx.startFade((byte)0);
              ScreenFx.resetPolygons();
            } else if (cFrame == 6) {
              ScreenFx.setEvent(1, 5);
            } else if (cFrame == 7) {
              ScreenFx.setEvent(0, 5);
            }
            if (cFrame == 9) {
              ScreenFx.setScene(1);
            } else if (cFrame == 10) {
              ScreenFx.setScene(2);
            } else if (cFrame == 11) {
              ScreenFx.setScene(0);
            } else if (cFrame == 12) {
              TileMapRenderer.suspended = true;
            } else if (cFrame == 13) {
              TileMapRenderer.suspended = false;
            } else if (cFrame == 14) {
              GameCanvas.endGroup();
            }
          }
          setFrame(cFrame);
        }
        break;
      }
      // Stops seeking when the clock is past the last cue's time, read unsigned, or lies strictly
      // between this cue and the next.
      if (GameCanvas.currentIndex > (GameUtils.bytesToShort(dat[dat.length - 9], dat[(dat.length - 9)+1]) & 0xffff)
          || GameCanvas.currentIndex > GameUtils.bytesToShort(dat[cueBase], dat[cueBase+1]) && GameCanvas.currentIndex < GameUtils.bytesToShort(dat[cueBase+9], dat[cueBase+1+9])) {
        break;
      }
      if (GameCanvas.currentIndex < GameUtils.bytesToShort(dat[cueBase], dat[cueBase+1])) {
        // Stepping back past cue 0 means the clock is earlier than the script: bit 8 is cleared
        // and the script waits at cue 0.
        this.scriptStep--;
        if (this.scriptStep < 0) {
          clearFlag(-2147483640);
          this.scriptStep = 0;
          return;
        }
        continue;
      }
      if (GameCanvas.currentIndex >= GameUtils.bytesToShort(dat[cueBase+9], dat[cueBase+1+9])) {
        this.scriptStep++;
      }
    }

    // With cue times 10 and 14 and x moving from 100 to 140, i2 is 12, and at groupTick 33 span is
    // 3, giving x = 100 + 40*3/12 = 110 pixels. The shift comes after the division, so the result
    // is always a whole pixel.
    if (this.velX == 0 && this.velY == 0 && this.accelX == 0
        && this.accelY == 0) {
      if (this.scriptStep < cueCount - 1) {
        short a1 = GameUtils.bytesToShort(dat[cueBase+4],
            dat[cueBase+4+1]);
        short a2 = GameUtils.bytesToShort(dat[cueBase+6],
            dat[cueBase+6+1]);
        short a3 = GameUtils.bytesToShort(dat[cueBase + 4 + 9],
            dat[cueBase + 4 + 9 + 1]);
        short a4 = GameUtils.bytesToShort(dat[cueBase + 6 + 9],
            dat[cueBase + 6 + 9 + 1]);
        int i2 = (GameUtils.bytesToShort(dat[cueBase + 9],
                dat[cueBase + 1 + 9])
                - GameUtils.bytesToShort(dat[cueBase],
                dat[cueBase+1])) * 3;
        int span = GameCanvas.groupTick - GameUtils.bytesToShort(
                dat[cueBase],
                dat[cueBase+1]) * 3;
        posX = a1 + (a3 - a1) * span / i2 << 8;
        posY = a2 + (a4 - a2) * span / i2 << 8;
      }
      return;
    }
    this.velX += scaleMove(this.accelX);
    this.velY += scaleMove(this.accelY);
    posX += scaleMove(this.velX);
    posY += scaleMove(this.velY);
  }

  public final int getTickRate() {
    if (!this.sprite.slow && !SpriteAnimator.slowMotion) {
      return 3;
    }
    return 1;
  }

  /**
   * Returns i unchanged at normal speed and i / 3 when this sprite or all sprites are slowed, so
   * 768 becomes 256; the division truncates toward zero.
   */
  private int scaleMove(int i) {
    if (!this.sprite.slow && !SpriteAnimator.slowMotion) {
      return i;
    }
    return i / 3;
  }

  /**
   * Points the camera at this actor. Bytes 0 and 1 of cameraCommand replace cameraDefault when
   * they are nonzero, the top byte supplies mode bits, and byte 2 is discarded. The y target is
   * the actor's y minus (byte0 - 8) * 15, so 10 gives 30 pixels. The look-ahead is (byte1 - 8) *
   * 20, so 0x0A gives 40; it is subtracted from x and mirrored when facing left, unless the
   * command set byte 1.
   */
  public final void centerCamera() {
    int cmd2 = (cameraCommand & ~0xFFFFFF)
        | ((cameraCommand & 0xFF) != 0 ? cameraCommand
        : this.cameraDefault) & 0xFF
        | ((cameraCommand & 0xFF00) != 0 ? cameraCommand
        : this.cameraDefault) & 0xFF00;

    if ((cmd2 & 0x10000000) == 0 && (cmd2 & 0x20000000) == 0) {
      this.camTargetY =
              (posY >> 8)
              - ((cmd2 & 0xFF) - 8) * 15;
    }
    int lookAhead = ((cmd2 & 0xFF00) - 0x800) >> 8;
    lookAhead *= 0x14;
    if (this.facingSign() == -1
        && (cameraCommand & 0xFF00) == 0) {
      lookAhead = -lookAhead;
    }
    int camX = (posX >> 8) - lookAhead;
    // Mode 0x2000000 pins x to 0 and holds the actor on screen, 0x4000000 pins y to 0, and
    // 0x8000000 does both. 0x40000000 or 0x20000000 keep the current camera position, and
    // 0x10000000 or 0x20000000 also skip the y recomputation above.
    if ((cmd2 & 0x2000000) != 0) {
      camX = 0;
      clampCamera();
    } else if ((cmd2 & 0x4000000) != 0) {
      this.camTargetY = 0;
    } else if ((cmd2 & 0x8000000) != 0) {
      camX = 0;
      this.camTargetY = 0;
      clampCamera();
    }
    if ((cmd2 & 0x40000000) != 0 || (cmd2 & 0x20000000) != 0) {
      camX = Camera.camX;
      this.camTargetY = Camera.camY;
    }

    Camera.setView(camX, this.camTargetY);
    // Without any mode bit the command lasts one call; a mode bit keeps it in force.
    if ((cmd2 & 0x2000000) == 0 && (cmd2 & 0x4000000) == 0
        && (cmd2 & 0x8000000) == 0 && (cmd2 & 0x10000000) == 0
        && (cmd2 & 0x40000000) == 0 && (cmd2 & 0x20000000) == 0) {
      cameraCommand = 0;
    }
  }

  /**
   * Keeps the actor within 160 pixels (0xA0) either side of Camera.camX, narrowed by the body
   * offset on the facing side, and stops horizontal motion at the edge. With camX 200 and offset
   * -12 the left limit is pixel 52. Each edge acts only while the actor stands or moves toward it.
   */
  private void clampCamera() {
    short rightOff = this.facingSign() == 1
        ? this.sprite.transform[0]
        : this.sprite.transform[2];
    if (posX <= (Camera.camX - 0xA0 + Math.abs(rightOff)) << 8 && this.velX <= 0) {
      posX = (Camera.camX - 0xA0 + Math.abs(rightOff)) << 8;
      this.accelX = 0;
      this.velX = 0;
    } else if (posX >= (Camera.camX + 0xA0 - Math.abs(rightOff)) << 8 && this.velX >= 0) {
      posX = (Camera.camX + 0xA0 - Math.abs(rightOff)) << 8;
      this.accelX = 0;
      this.velX = 0;
    }
  }

  /**
   * Keeps the hero's body inside bounds {left, top, right, bottom}. x stays at least the side
   * offset from left and right; y stays one pixel above bottom and one pixel beyond top plus the
   * top offset. Only the hero is clamped, and not in action 22 or while currentPlayer is null.
   * Each edge acts only when velocity points toward it or is zero.
   */
  protected final void clampToMap(short[] bounds) {
    if (currentPlayer == null) {
      return;
    }
    if (GameCanvas.hero != this) {
      return;
    }

    if (this.state == 22) {
      return;
    }
    copyBounds(1, hitBoxA);

    short rightOffset = this.animSet == 3
        ? this.sprite.transform[0]
        : this.sprite.transform[2];
    short topOffset = this.animSet == 0
        ? this.sprite.transform[1]
        : this.sprite.transform[3];

    if (posX <= (bounds[0] + Math.abs(rightOffset)) << 8 && this.velX <= 0) {
      posX = (bounds[0] + Math.abs(rightOffset)) << 8;
    }
    if (posX >= (bounds[2] - Math.abs(rightOffset)) << 8 && this.velX >= 0) {
      posX = (bounds[2] - Math.abs(rightOffset)) << 8;
    }
    if (posY >= bounds[3] << 8 && this.velY >= 0) {
      posY = (bounds[3] - 1) << 8;
    }
    if (posY <= (bounds[1] + Math.abs(topOffset)) << 8 && this.velY <= 0) {
      posY = (bounds[1] + Math.abs(topOffset) + 1) << 8;
    }
  }

  public final void decayCooldown() {
    this.hitCooldown--;
    if (this.hitCooldown <= 0) {
      this.hitCooldown = 0;
    }
  }

  public final void resetStateFlags() {
    this.stateFlags = 0;
    this.pushX = 0;
    this.pushY = 0;
  }

  public final void enableAction() {
    this.stateFlags |= 2;
  }

  private void disableAction() {
    this.stateFlags &= -3;
  }

  private boolean isActionEnabled() {
    if ((this.stateFlags & 2) != 0) {
      return true;
    }
    return false;
  }

  private static boolean isOutOfBounds(int i) {
    if (i >= 0 && i < GameCanvas.mapRenderer.map.collisionLayer.length) {
      return false;
    }
    return true;
  }

  /**
   * Runs only on screen 4 and only for actors with a sprite.
   */
  public final void tickMotion() {
    if (GameCanvas.screenId != 4 || this.sprite == null) {
      return;
    }
    doMoveAndCollide();
    clampToMap(Camera.limits);
  }

  public final boolean isElapsed() {
    return this.sprite.hasFlag(4);
  }

  /**
   * Advances one tick. Grid walkers (entry flag 8 with movement enabled and stateFlags bit 8
   * clear) test each axis separately on the 16-pixel collision grid. x moves only if the new
   * column is inside the map, its cell in the current row is 0, and, when the camera is bounded,
   * the new x lies within Camera.limits. y moves only if the new row's cell in the current column
   * is 0. Other actors move freely. Acceleration is added after the move, and the push is always
   * cleared.
   */
  private void moveStep() {
    if (hasEntryFlag(8) && isActionEnabled()) {
      if ((this.stateFlags & 8) == 0) {
        // Tile coordinates are pixels divided by 16, so posX 10240 (pixel 40) is column 2.
        int col = posX >> 8;
        col /= 16;
        int row = posY >> 8;
        row /= 16;
        int dx = scaleMove(this.velX + this.pushX);
        int dy = scaleMove(this.velY + this.pushY);
        int x2 = posX + dx;
        x2 = x2 >> 8;
        x2 /= 16;
        int y2 = posY + dy;
        y2 = y2 >> 8;
        y2 /= 16;
        if (x2 >= 0 && x2 < TileMap.getInstance().columns && TileMap.getInstance().collisionLayer[row * TileMap.getInstance().columns + x2] == 0
            && (!Camera.bounded || (x2 << 4) + (dx >> 8) >= Camera.limits[0] && (x2 << 4) + (dx >> 8) <= Camera.limits[2])) {
          posX += dx;
        }
        if (y2 >= 0 && y2 < TileMap.getInstance().rows && TileMap.getInstance().collisionLayer[y2 * TileMap.getInstance().columns + col] == 0) {
          posY += dy;
        }
        this.velX += scaleMove(this.accelX);
        this.velY += scaleMove(this.accelY);
      }
    } else {
      posX += scaleMove(this.velX + this.pushX);
      posY += scaleMove(this.velY + this.pushY);
      this.velX += scaleMove(this.accelX);
      this.velY += scaleMove(this.accelY);
    }
    this.pushX = 0;
    this.pushY = 0;
  }

  /**
   * Mirrors the body about its own box so it stays in place: offsets -10 and 14 move posX 4 pixels
   * right and become -14 and 10, covering the same pixels. Boxes 4/6 and entries 8/9 are negated,
   * and facing, velX and accelX flip.
   */
  private void flipHorizontal() {
    short leftOff = this.sprite.transform[0];
    short rightOff = this.sprite.transform[2];
    posX += (leftOff + rightOff) << 8;
    this.sprite.setBox(0, -rightOff);
    this.sprite.setBox(2, -leftOff);
    short t9 = this.sprite.transform[8];
    short t10 = this.sprite.transform[9];
    this.sprite.setBox(8, -t9);
    this.sprite.setBox(9, -t10);
    short t4 = this.sprite.transform[4];
    short t5 = this.sprite.transform[6];
    this.sprite.setBox(4, -t4);
    this.sprite.setBox(6, -t5);
    faceDelta(-this.facingSign());
    this.velX = -this.velX;
    this.accelX = -this.accelX;
  }

  public final void clearWallFlags() {
    this.hazardAhead = false;
    this.wallAhead = false;
    this.wallAbove = false;
    this.wallBelow = false;
  }

  /**
   * Tests this actor's attack box against the target's box. For a target that is not special,
   * their positions must also be under 24 pixels apart vertically (0x1800 in 8.8). A null target
   * gives false.
   */
  public final boolean canHitTarget(Actor target) {
    if (target == null) {
      return false;
    }
    if (target.special) {
      copyBounds(2, hitBoxA);
      target.copyBounds(1, rectB);
      return GameUtils.rectsOverlap(hitBoxA, rectB);
    }
    copyBounds(2, hitBoxA);
    target.copyBounds(1, rectB);
    boolean overlap = GameUtils.rectsOverlap(hitBoxA, rectB);
    boolean nearVertically = Math.abs(target.posY - posY) < 0x1800;
    if (overlap && nearVertically) {
      return true;
    }
    return false;
  }

  /**
   * Records a as the source of the pending hit and rebuilds combatStats. Damage [3] is a's frame
   * event value plus stats[5] plus stats[5]*bonusPercent/100, plus GameCanvas.attackBonus when a
   * is the hero: stats 50, bonus 20 and event 0 give 60. A special receiver gets type 3 and no
   * delay; otherwise type and delay come from a's current frame, and type 2 makes the receiver
   * special.
   */
  public final void setAttacker(Actor a) {
    this.attacker = a;
    for (int i = 0; i < this.combatStats.length; i++) {
      this.combatStats[i] = 0;
    }
    if (a == GameCanvas.hero) {
      this.combatStats[3] = a.frameEvent()
          + a.stats[5]
          + a.stats[5] * a.bonusPercent / 0x64
          + GameCanvas.attackBonus;
    } else {
      this.combatStats[3] = a.frameEvent()
          + a.stats[5]
          + a.stats[5] * a.bonusPercent / 0x64;
    }
    this.combatStats[4] = a.animSet;
    if (this.special) {
      this.combatStats[0] = 3;
      this.combatStats[1] = 0;
      if (this.sprite.m_actionID == 2) {
        this.cachedValue = this.sprite.getSequenceIndex();
      }
    } else {
      this.combatStats[1] = a.frameDelay();
      if (a.frameType() == 2) {
        this.special = true;
      }
      this.combatStats[0] = a.frameType();
    }
  }

  /**
   * Each of these four helpers reads one field of the current sequence entry. Low is used as the
   * hit type, high as the hit delay, third as the knockback distance and top as the frame event
   * code.
   */
  private int frameType() {
    return this.sprite.getSequenceLow(this.frameIndex, this.sprite.getSequenceIndex());
  }

  private int frameDelay() {
    return this.sprite.getSequenceHigh(this.frameIndex, this.sprite.getSequenceIndex());
  }

  private int frameDistance() {
    return this.sprite.getSequenceThird(this.frameIndex, this.sprite.getSequenceIndex());
  }

  private int frameEvent() {
    return this.sprite.getSequenceTop(this.frameIndex, this.sprite.getSequenceIndex());
  }

  public final void applyFrameDelay() {
    int delay = frameDelay();
    this.sprite.setDelay(delay);
  }

  /**
   * True once the sprite is on the last frame of this row with its timer at zero. Attacks, frame
   * events and knockback wait for this moment.
   */
  public final boolean canAct() {
    if (this.sprite == null) {
      return false;
    }
    return this.sprite.isLastFrame(this.frameIndex, this.sprite.getSequenceIndex()) && this.sprite.getTimer() == 0;
  }

  /**
   * Moves the actor and refreshes the collision results. Grid walkers scan the collision layer
   * around their box: the column just ahead sets wallAhead, the row at or below the feet sets
   * wallBelow, and the row at or above the head sets wallAbove. A cell counts when its low seven
   * bits are at least 10, and a low-six-bit value of 6 sets hazardAhead. Other actors are only put
   * back inside the map edges.
   */
  public final void doMoveAndCollide() {
    if (hasEntryFlag(8) && isActionEnabled()) {
      clearWallFlags();
      moveStep();
      copyBounds(1, hitBoxA);
      short[] bounds = hitBoxA;
      int facingNow = this.animSet;
      // hasMoveFlag passes when moveFlags has no bit beyond 65536, which updateMoveFlags gives
      // every action except 6, 16 and 18. A box from y 100 to 150 then keeps 140 to 150.
      if (hasMoveFlag(65536)) {
        // only the lowest fifth of the body collides
        bounds[1] = (short) (bounds[3] - Math.abs(bounds[1] - bounds[3]) / 5);
      }
      int facingDir;
      switch (facingNow) {
        case 3:
          facingDir = -1;
          break;
        default:
          facingDir = 1;
          break;
      }
      // Scans only while the bottom edge is inside the map. The top is clamped to pixel 1, and
      // touching a map side while facing it counts as wallAhead.
      if (bounds[3] < GameCanvas.mapRenderer.map.height - 1 && bounds[3] > 0) {
        if (bounds[1] <= 0) {
          bounds[1] = 1;
        }
        if (bounds[0] <= 1 && facingDir <= 0) {
          this.wallAhead = true;
        }
        if (bounds[2] >= GameCanvas.mapRenderer.map.width - 1 && facingDir >= 0) {
          this.wallAhead = true;
        }
        int backCol = bounds[0] / 16;
        int endCol = bounds[2] / 16;
        int topRow = bounds[1] / 16;
        int bottomRow = bounds[3] / 16;
        int centerCol = (bounds[0] + bounds[2]) / 32;
        int backOuter = (bounds[0] - 1) / 16;
        int outerRight = (bounds[2] + 1) / 16;
        int outerTop = (bounds[1] - 1) / 16;
        int outerBottom = (bounds[3] + 1) / 16;
        int frontCol;
        int frontOuter;
        // For a left-facing actor the front and back columns swap, so every scan below runs from
        // front to back either way.
        if (facingDir > 0) {
          frontCol = endCol;
          frontOuter = outerRight;
        } else {
          frontCol = backCol;
          backCol = endCol;
          frontOuter = backOuter;
          backOuter = outerRight;
        }
        int columns = GameCanvas.mapRenderer.map.columns;
        byte[] layer = GameCanvas.mapRenderer.map.collisionLayer;
        int topRowStart = topRow * columns;
        int bottomRowStart = bottomRow * columns;
        int feetCell = bottomRowStart + centerCol;
        if (!isOutOfBounds(feetCell)) {
          byte feetTile = layer[feetCell];
          // A hazard under the centre of the feet ends the scan at once, leaving the wall flags
          // false.
          if ((feetTile & 0x3f) == 6) {
            this.hazardAhead = true;
            return;
          }
          int frontCell = bottomRowStart + frontCol;
          if (frontCell >= 0 && frontCell < layer.length) {
            // column just ahead of the body, top to bottom
            int cell = topRowStart + frontOuter;
            int row = topRow - 1;
            while (row != bottomRow) {
              row++;
              if (isOutOfBounds(cell)) {
                return;
              }
              byte tile = layer[cell];
              if ((tile & 0x7f) >= 10 && (tile & 0x7f) != 5) {
                this.wallAhead = true;
              }
              cell += columns;
            }
            // row at or below the feet, front to back
            cell = bottomRowStart + frontCol;
            // Uses the row below when the pixel just under the bottom edge falls in the next tile
            // row.
            if (outerBottom > bottomRow) {
              cell += columns;
            }
            int col = frontCol + facingDir;
            while (col != backCol) {
              col -= facingDir;
              if (isOutOfBounds(cell)) {
                return;
              }
              byte tile = layer[cell];
              if ((tile & 0x7f) >= 10 && (tile & 0x7f) != 5) {
                this.wallBelow = true;
                if ((tile & 0x3f) == 6) {
                  this.hazardAhead = true;
                }
              }
              cell -= facingDir;
            }
            // column behind the body
            cell = topRowStart + backOuter;
            row = topRow - 1;
            while (row != bottomRow) {
              row++;
              if (isOutOfBounds(cell)) {
                return;
              }
              cell += columns;
            }
            // row at or above the head, front to back
            cell = topRowStart + frontCol;
            if (outerTop < topRow) {
              cell -= columns;
            }
            col = frontCol + facingDir;
            while (col != backCol) {
              col -= facingDir;
              if (isOutOfBounds(cell)) {
                return;
              }
              byte tile = layer[cell];
              if ((tile & 0x7f) >= 10 && (tile & 0x7f) != 5) {
                this.wallAbove = true;
              }
              cell -= facingDir;
            }
          }
        }
      }
      return;
    }
    moveStep();
    copyBounds(1, hitBoxA);
    short tx = hitBoxA[0];
    short ty = hitBoxA[1];
    short tw = hitBoxA[2];
    short th = hitBoxA[3];
    // Keeps the box one pixel inside the map on each axis. A top at 0 or less returns before the
    // bottom is checked.
    if (tx <= 0) {
      copyTransform(rectB);
      posX = 1 - rectB[0] << 8;
    } else if (tw >= GameCanvas.mapRenderer.map.width - 1) {
      copyTransform(rectB);
      posX = GameCanvas.mapRenderer.map.width - 1 - rectB[2] << 8;
    }
    if (ty <= 0) {
      copyTransform(rectB);
      posY = 1 - rectB[1] << 8;
      return;
    }
    if (th >= GameCanvas.mapRenderer.map.height - 1) {
      copyTransform(rectB);
      posY = GameCanvas.mapRenderer.map.height - 1 - rectB[3] << 8;
    }
  }

  /**
   * Compares the other actor's box with the rectangle stored in this actor's record, or in its
   * slot's record when it has none.
   */
  public final boolean hitsBox(Actor other) {
    other.copyBounds(1, hitBoxA);
    if (this.objectId == -1) {
      readBounds(this.slotIndex, rectB);
    } else {
      readBounds(this.objectId, rectB);
    }
    return GameUtils.rectsOverlap(hitBoxA, rectB);
  }

  /**
   * Per-frame bookkeeping, returning false on screens 2 and 23. A visible team actor is queued in
   * ActorRegistry and its action history in stats[25] and stats[26] is cleared. A pending hit (bit
   * 0x800000, set by tryHitHero) is consumed through takeDamage with combatStats[3]; on success
   * the hit delay and the map clamp apply. When the action has played through, its frame event
   * triggers screen effects and its frame distance pushes the actor.
   */
  public boolean tick() {
  if (GameCanvas.screenId == 2 || GameCanvas.screenId == 23) {
    return false;
  }
  Actor self0 = this;
  if (self0.teamId >= 0 && !self0.hidden && !ActorRegistry.paused) {
    ActorRegistry.enqueue(self0);
    self0.stats[25] = -1;
    self0.stats[26] = -1;
    boolean savedActive = self0.hidden;
  }
  Actor player = this;
  if (player.hasFlag(1082130432)) {
    player.clearFlag(1082130432);
    if (player.takeDamage(player.combatStats[3])) {
      player.sprite.setDelay(player.combatStats[1]);
      player.clampToMap(Camera.limits);
    }
  }
  if (player.canAct()) {
    boolean hasFrameEvent = false;
    if (player.frameEvent() != 0) {
      hasFrameEvent = true;
    }
    if (hasFrameEvent) {
      switch (player.frameEvent()) {
        case 10:
          ScreenFx.setShake(2, 500);
          break;
        case 11:
          TileMapRenderer.suspended = true;
          break;
        case 12:
          TileMapRenderer.suspended = false;
          break;
        case 13:
          TileMapRenderer.flashing = true;
          break;
        case 14:
          ScreenFx.startFade((byte) 1);
          ScreenFx.resetPolygons();
          break;
        case 15:
          ScreenFx.startFade((byte) 0);
          ScreenFx.resetPolygons();
          break;
      }
    }
    boolean hasKnockback = false;
    if (player.frameDistance() != 0) {
      hasKnockback = true;
    }
    // Actions 4, 5 and 13 push away from the facing side and all others toward it: distance 3
    // while facing left in action 5 gives pushX +768. Grid walkers get the one-shot push that
    // moveStep applies, and others move at once. When moveFlags holds nothing beyond 0x1000000,
    // events 8 and 9 push vertically instead.
    if (hasKnockback) {
      Actor knockTarget = player;
      switch (player.state) {
        case 4:
        case 5:
        case 13:
          if (knockTarget.hasMoveFlag(16777216)) {
            int eventCode = knockTarget.frameEvent();
            if (eventCode == 9) {
              if (knockTarget.hasEntryFlag(8)) {
                knockTarget.pushY = -(knockTarget.frameDistance() << 8);
              } else {
                knockTarget.posY = knockTarget.posY + (knockTarget.frameDistance() << 8);
              }
            } else if (eventCode == 8) {
              if (knockTarget.hasEntryFlag(8)) {
                knockTarget.pushY = knockTarget.frameDistance() << 8;
              } else {
                knockTarget.posY = knockTarget.posY + (knockTarget.frameDistance() << 8);
              }
            }
          } else if (knockTarget.hasFlag(-2147483647)) {
            if (knockTarget.hasEntryFlag(8)) {
              knockTarget.pushX = knockTarget.frameDistance() << 8;
            } else {
              knockTarget.posX = knockTarget.posX + (knockTarget.frameDistance() << 8);
            }
          } else {
            if (knockTarget.hasEntryFlag(8)) {
              knockTarget.pushX = -(knockTarget.frameDistance() << 8);
            } else {
              knockTarget.posX = knockTarget.posX - (knockTarget.frameDistance() << 8);
            }
          }
          break;
        default:
          if (knockTarget.hasMoveFlag(16777216)) {
            int eventCode = knockTarget.frameEvent();
            if (eventCode == 9) {
              if (knockTarget.hasEntryFlag(8)) {
                knockTarget.pushY = -(knockTarget.frameDistance() << 8);
              } else {
                knockTarget.posY = knockTarget.posY + (knockTarget.frameDistance() << 8);
              }
            } else if (eventCode == 8) {
              if (knockTarget.hasEntryFlag(8)) {
                knockTarget.pushY = knockTarget.frameDistance() << 8;
              } else {
                knockTarget.posY = knockTarget.posY + (knockTarget.frameDistance() << 8);
              }
            }
          } else if (knockTarget.hasFlag(-2147483647)) {
            if (knockTarget.hasEntryFlag(8)) {
              knockTarget.pushX = -(knockTarget.frameDistance() << 8);
            } else {
              knockTarget.posX = knockTarget.posX - (knockTarget.frameDistance() << 8);
            }
          } else {
            if (knockTarget.hasEntryFlag(8)) {
              knockTarget.pushX = knockTarget.frameDistance() << 8;
            } else {
              knockTarget.posX = knockTarget.posX + (knockTarget.frameDistance() << 8);
            }
          }
          break;
      }
    }
  }
  return true;
}

/**
 * Runs status effects and the scripted states. Returns false when something else controls the
 * actor this tick: a hold effect, states 121 and 122, a paused registry or bit 0x20. Otherwise it
 * returns true, as state 98 always does.
 */
public boolean updateAi() {
  Actor self = this;
  boolean active = false;
  if (self.state != 4 && self.stats[1] > 0) {
  boolean currentHasEntryFlag;
  // Each row with ticks left loses one tick and applies its amount to hp. Row 3 adds it, every
  // other row subtracts it, and rows 0, 3 and 4 also queue floating text. A row found at 0 ticks
  // with an amount has the amount cleared, so it runs out one pass after its last tick; row 1 then
  // also ends the slow effect.
  if (self.activeEffects != null) {
          currentHasEntryFlag = self.hasEntryFlag(1);
          int k = 0;
          while (k < self.activeEffects.length) {
                  if ((self.activeEffects[k][0] <= 0 && self.activeEffects[k][1] != 0)
                          || (self.activeEffects[k][0] <= 0 && k == 1)) {
                          self.activeEffects[k][1] = 0;
                          if (k == 1) {
                                  Actor selfInner = self;
                                  ScreenFx.slowTarget = -1;
                                  selfInner.sprite.slow = false;
                          }
                  }

                  if (self.activeEffects[k][0] > 0) {
                          self.activeEffects[k][0]--;
                          if (currentHasEntryFlag) {
                                  if (k == 3) {
                                          self.adjustHp(self.activeEffects[k][1]);
                                          self.addFloatingText(self.activeEffects[k][1], "吸血回复:" + self.activeEffects[k][1], (byte) 5);
                                  } else {
                                          self.adjustHp(-self.activeEffects[k][1]);
                                          if (k == 0) {
                                                  self.addFloatingText(-self.activeEffects[k][1], "毒性伤害:" + (-self.activeEffects[k][1]), (byte) 3);
                                          } else if (k == 4) {
                                                  self.addFloatingText(-self.activeEffects[k][1], "火焰伤害:" + (-self.activeEffects[k][1]), (byte) 4);
                                          }
                                  }
                          } else {
                                  if (k == 3) {
                                          self.adjustHp(self.activeEffects[k][1]);
                                          self.addFloatingText(self.activeEffects[k][1], "吸血回复:" + self.activeEffects[k][1], (byte) 5);
                                  } else {
                                          self.adjustHp(-self.activeEffects[k][1]);
                                          if (k == 0) {
                                                  self.addFloatingText(-self.activeEffects[k][1], "毒性伤害:" + (-self.activeEffects[k][1]), (byte) 3);
                                          } else if (k == 4) {
                                                  self.addFloatingText(-self.activeEffects[k][1], "火焰伤害:" + (-self.activeEffects[k][1]), (byte) 4);
                                          }
                                  }
                          }

                          // Row 2 keeps the sprite in action 5 and returns to action 0 when its
                          // count runs out. It stops the row loop, so rows 3 and 4 wait a tick,
                          // and makes updateAi return false.
                          if (k == 2) {
                                  self.sprite.setAction(5);
                                  if (self.activeEffects[k][0] == 0) {
                                          self.setAction(0);
                                  }
                                  active = true;
                                  break;
                          } else if (k == 1) {
                                  if (currentHasEntryFlag) {
                                          self.setSlowMode((byte) 2);
                                  } else {
                                          self.setSlowMode((byte) 0);
                                  }
                          }
                  }
                  k++;
          }
  }
}
	if (active) {
		return false;
	}
	switch (this.state) {
		// Patrol: walks one 4-pixel step per tick toward targetX and targetY until directionTo
		// returns -1, then follows the route.
		case 98: {
		Actor self1 = this;
        if (!self1.targetReached) {
            byte dir;
            if ((dir = Direction.directionTo(self1, self1.targetX, self1.targetY)) != -1) {
                self1.setFacingCode(dir);
                self1.disableAction();
                if (self1.animSet != self1.prevFacing) {
                    self1.applyPoseDir(1, self1.animSet, ACTION_TABLE);
                }

                self1.velX = STEP_X[dir] << 8;
                self1.velY = STEP_Y[dir] << 8;
            } else {
                self1.targetReached = true;
            }
        } else {
            // The route is read in groups of five from sequenceOffset: the actor slot to stand on,
            // a pose frame (negative for none), wait ticks, a direction and the next slot. After
            // the wait, -1 ends the patrol, the first slot restarts it from offset 0, and any
            // other slot becomes the next target.
            int[] route = null;
            Actor target = GameCanvas.actorPool[GameCanvas.entityZ[route[self1.sequenceOffset]]];
            Actor self2 = self1;
            short selfX = (short)((self1.posX >> 8) / 16);
            short selfY = (short)((self2.posY >> 8) / 16);
            short targetX = (short)((target.posX >> 8) / 16);
            short targetY = (short)((target.posY >> 8) / 16);
            boolean sameCell = targetX == selfX && targetY == selfY;
            if (sameCell) {
                self1.stateTimer++;
                int triggerFrame = route[self1.sequenceOffset + 1];
                int d2 = route[self1.sequenceOffset + 3];
                int d3 = route[self1.sequenceOffset + 2];
                int nextActor = route[self1.sequenceOffset + 4];
                if (triggerFrame >= 0) {
                    self1.setMoveDir(d2);
                    self1.applyPoseIndex(d2, triggerFrame);
                }

                if (self1.stateTimer >= d3) {
                    self1.stateTimer = 0;
                    self1.sequenceOffset += 5;
                    if (nextActor == -1) {
                        ActorRegistry.eventFlags[3] = 0;
                        self1.playSequence(0, self1.animSet, ACTION_TABLE);
                    } else if (nextActor == route[0]) {
                        self1.sequenceOffset = 0;
                        Actor nextTarget = GameCanvas.actorPool[GameCanvas.entityZ[nextActor]];
                        self1.targetX = nextTarget.posX;
                        self1.targetY = nextTarget.posY;
                    } else {
                        Actor nextTarget = GameCanvas.actorPool[GameCanvas.entityZ[nextActor]];
                        self1.targetX = nextTarget.posX;
                        self1.targetY = nextTarget.posY;
                        self1.animSet = -1;
                    }
                }
            } else {
                byte dir;
                if ((dir = Direction.directionTo(self1, self1.targetX, self1.targetY)) != -1) {
                    self1.setFacingCode(dir);
                    self1.disableAction();
                    if (self1.animSet != self1.prevFacing) {
                        self1.applyPoseDir(1, self1.animSet, ACTION_TABLE);
                    }
                }
            }

            // Entry-flag-1 actors map their direction to a 256-step angle: up 192, down 64, right
            // 0, left 128. When GameUtils.isNearAngle accepts the hero's position, event flag 1 is
            // raised, the actor goes idle and the walk to the target starts again.
            if (self1.hasEntryFlag(1)) {
                Actor alert = self1;
                int angle;
                switch (self1.animSet) {
                    case 0:
                        angle = 192;
                        break;
                    case 1:
                        angle = 64;
                        break;
                    case 2:
                        angle = 0;
                        break;
                    case 3:
                        angle = 128;
                        break;
                    default:
                        angle = 0;
                        break;
                }

                int ax = alert.posX >> 8;
                int ay = alert.posY >> 8;
                int hx = GameCanvas.hero.posX >> 8;
                int hy = GameCanvas.hero.posY >> 8;
                if (GameUtils.isNearAngle(angle, ax, ay, hx, hy)) {
                    ActorRegistry.eventFlags[1] = 1;
                    self1.playSequence(0, self1.animSet, ACTION_TABLE);
                    self1.targetReached = false;
                }
            }
        }
			return true;
		}
		// Cast: the targetIndex pose is applied once on entry. Each time the sprite finishes (flag
		// 4), castTimer drops by one and the sprite restarts while time remains. At 0 the actor
		// returns to idle, the shared spawnTimer counts down, and at 0 or below the screen changes
		// to 101.
		case 121: {
			Actor caster = this;
			if (caster.targetIndex >= 0 && caster.castState == 0) {
				caster.castState = -1;
				caster.sprite.clearFlag(15);
				caster.applyPoseIndex(caster.animSet, caster.targetIndex);
			}

			if (caster.castTimer > 0 && caster.sprite.hasFlag(4)) {
				caster.castTimer--;
				if (caster.castTimer > 0) {
					caster.sprite.clearFlag(4);
				}
			}

			if (caster.castTimer == 0) {
				caster.castState = 0;
				if (caster.fromOwner) {
					caster.playSequence(0, caster.animSet, ACTION_TABLE);
				} else {
					int saveAction = caster.sprite.getFrameCount(caster.frameIndex) - 1;
					caster.setAction(0);
					caster.applyPoseIndex(caster.animSet, caster.frameIndex);
					caster.sprite.start(caster.frameIndex, saveAction);
				}

				if (ActorRegistry.spawnTimer > 0) {
					ActorRegistry.spawnTimer--;
				}

				if (ActorRegistry.spawnTimer <= 0) {
					GameCanvas.setScreen(101);
				}
			}
			return false;
		}
		// Walks home one step per tick; on arrival it resets the keys, goes idle, counts down the
		// shared pendingTimer and changes to screen 101 when that reaches 0.
		case 122: {
			Actor walker = this;
			byte dir;
			if ((dir = Direction.directionTo(this, this.homeX, walker.homeY)) != -1) {
				walker.setFacingCode(dir);
				walker.disableAction();
				if (walker.animSet != walker.prevFacing) {
					walker.applyPoseDir(1, walker.animSet, ACTION_TABLE);
				}

				walker.moveStep();
			} else {
				KeyState.reset();
				walker.enableAction();
				walker.playSequence(0, walker.animSet, ACTION_TABLE);
				if (ActorRegistry.pendingTimer > 0) {
					ActorRegistry.pendingTimer--;
				}

				if (ActorRegistry.pendingTimer <= 0) {
					GameCanvas.setScreen(101);
				}
			}
			return false;
		}
		default:
			if (ActorRegistry.paused) {
				return false;
			}
			if (hasFlag(-2147483616)) {
				return false;
			}
			return true;
	}
}

  /**
   * Tries this actor's attack on the hero once its action has played through; an attack box with
   * no width or height means this frame has no attack. The roll succeeds when randomInRange(0,
   * 100) is below the attacker's stats[8] minus the hero's stats[9], so 80 against 30 needs a roll
   * below 50. A hit applies the frame delay, sets the hero's pending-hit bit and records the
   * attacker; a miss shows the hero's alert sprite.
   */
  public final void tryHitHero() {
    boolean withinX = false;
    copyBounds(2, hitBoxA);
    withinX = hitBoxA[0] != hitBoxA[2] && hitBoxA[1] != hitBoxA[3];
    if (!withinX) {
      return;
    }
    if (!canAct()) {
      return;
    }
    if (!canHitTarget(GameCanvas.hero)) {
      return;
    }
    if (this.partner == null) {
      if (rollHit(GameCanvas.hero)) {
        applyFrameDelay();
        GameCanvas.hero.setFlag(1082130432);
        GameCanvas.hero.setAttacker(this);
        return;
      }
      GameCanvas.hero.showAlert();
      return;
    }
    Actor partnerRef = this.partner;
    Actor heroRef = GameCanvas.hero;
    boolean partnerHits =
        GameUtils.randomInRange(0, 100)
            < partnerRef.stats[8] - heroRef.stats[9];
    if (partnerHits) {
      applyFrameDelay();
      GameCanvas.hero.setFlag(1082130432);
      GameCanvas.hero.setAttacker(this.partner);
      return;
    }
    GameCanvas.hero.showAlert();
  }

  /**
   * Draws the sprite, then the name 10 pixels above the top of the body when enabled, the floating
   * sprite, the status effects (except for entry value 23), a rank label and the alert sprite.
   */
  public void paint(Graphics g) {
    if (this.sprite == null) {
      return;
    }
    short typeValue = GameData.entryValues[typeId];
    this.sprite.setPosition(posX >> 8, posY >> 8);
    this.sprite.paint(g, null);
    int w = this.nameIndex;
    Graphics graphics1 = g;
    Actor self = this;
    if (showName && GameData.entryValues[self.typeId] != 72 && GameCanvas.textRenderer != null) {
      int nameX = (self.posX >> 8) - Camera.scrollX;
      int baseY = self.posY >> 8;
      short[] transform = self.sprite.transform;
      int nameY = baseY + transform[1] - Camera.scrollY;
      if (GameData.stringsA != null && w < GameData.stringsA.length && w >= 0) {
        GameCanvas.textRenderer.drawColored(graphics1, GameData.stringsA[w], nameX, nameY - 10, 16119760, 6432559, 33);
      }
    }
    drawFloatingSprite(g);
    if (typeValue != 23) {
      drawStatusEffects(g);
    }
    copyBounds(1, rectB);
    // Tier 1 and other tiers above -1 and 0 get different rank labels, placed a body height above
    // the position, with the item name appended when the actor has one.
    if (this.tier != 0 && this.tier != -1) {
      String s1;
      if (this.tier == 1) {
        s1 = "精英";
      } else {
        s1 = "头领";
      }
      if (this.itemId != -1) {
        s1 = s1 + "-" + unnamed.GameData.itemInfo[this.itemId][0];
      }
      GameUtils.drawText(g, s1, (posX >> 8) - Camera.scrollX, ((posY >> 8) - Camera.scrollY) - (rectB[3] - rectB[1]), 3, 16745472, 0);
    }
    drawAlert(g);
  }

  public byte[][] getSaveMaps() {
    return new byte[][]{DEFAULT_FRAMES, new byte[0]};
  }

  /**
   * Queues text for paintFront; a null string shows the number i. The screen position is fixed
   * now. Types 2 and up sit on the actor's x and types 0 and 1 get up to 5 pixels of random x.
   * Types 0 and 2 and up start 0 to 5 pixels above the top of the body, type 1 5 to 15. The
   * per-character counters start at -1.
   */
  private void addFloatingText(int i, String str, byte b) {
    if (str == null) {
      str = String.valueOf(i);
    }
    short topOffset = this.sprite.transform[1];
    Integer frame = new Integer(0);
    Byte typeWrapper = new Byte(b);
    Integer xOffset = b >= 2 ? new Integer((posX >> 8) - Camera.scrollX)
            : new Integer((posX >> 8) - Camera.scrollX + GameUtils.randomInRange(-5, 5));
    Integer yOffset = (b == 0 || b >= 2) ? new Integer((posY >> 8) + topOffset - Camera.scrollY + GameUtils.randomInRange(-5, 0))
            : new Integer((posY >> 8) + topOffset - Camera.scrollY + GameUtils.randomInRange(-15, -5));
    int[] offsets = new int[str.length()];
    for (int i5 = 0; i5 < offsets.length; i5++) {
      offsets[i5] = -1;
    }
    this.floatingTexts.addElement(new Object[]{str, frame, typeWrapper, xOffset, yOffset, offsets});
  }

  protected final boolean rollHit(Actor target) {
    return GameUtils.randomInRange(0, 100) < this.stats[8] - target.stats[9];
  }

  /**
   * Draws and ages every queued text, using i-- on removal so the next entry is not skipped. For
   * types 0 and 1, age a raises each of the first a+1 counters, and the text goes when the last
   * counter reaches 5: three characters are drawn eight times. Types 2 and up rise 2 pixels per
   * frame in a colour pair chosen by type, are drawn at ages 1 to 5 and are removed after age 5.
   */
  public final void paintFront(Graphics g) {
    if (this.floatingTexts.size() == 0) {
      return;
    }
    for (int i = 0; i < this.floatingTexts.size(); i++) {
      Object[] entry = (Object[]) this.floatingTexts.elementAt(i);
      Byte typeObj = (Byte) entry[2];
      String msg = (String) entry[0];
      if (typeObj.byteValue() == 0 || typeObj.byteValue() == 1) {
        Actor self = this;
        Integer elapsed = (Integer) entry[1];
        Integer textX = (Integer) entry[3];
        Integer textY = (Integer) entry[4];
        int[] timeByIndex = (int[]) entry[5];
        int startX = textX.intValue();
        int startY = textY.intValue();
        for (int charIndex = 0; charIndex <= elapsed.intValue(); charIndex++) {
          if (charIndex < timeByIndex.length) {
            timeByIndex[charIndex]++;
          }
        }
        g.drawString(msg, startX, startY, 20);
        entry[1] = Integer.valueOf("" + (elapsed.intValue() + 1));
        if (timeByIndex[timeByIndex.length - 1] >= 5) {
          self.floatingTexts.removeElementAt(i--);
        }
      } else if (typeObj.byteValue() >= 2) {
        Integer textCenter = (Integer) entry[1];
        Integer clickX = (Integer) entry[3];
        Integer clickY = (Integer) entry[4];
        if (textCenter.intValue() > 0) {
          int color1;
          int color2;
          switch (typeObj) {
            case 3:
              color1 = 65280;
              color2 = 0;
              break;
            case 4:
              color1 = 16711680;
              color2 = 16777215;
              break;
            case 5:
              color1 = 16711680;
              color2 = 0;
              break;
            default:
              color1 = 15925342;
              color2 = 65450;
              break;
          }
          GameUtils.drawText(g, msg, clickX.intValue(), clickY.intValue() - (textCenter.intValue() << 1), 33, color1, color2);
        }
        if (textCenter.intValue() >= 5) {
          this.floatingTexts.removeElementAt(i--);
          continue;
        }
        int age = textCenter.intValue();
        entry[1] = new Integer(age + 1);
      }
    }
  }

  /**
   * Holds mp within 0..stats[4] and hp within 0..stats[2].
   */
  public final void clampStats() {
    if (this.stats[3] < 0) {
      this.stats[3] = 0;
    } else if (this.stats[3] > this.stats[4]) {
      this.stats[3] = this.stats[4];
    }
    if (this.stats[1] < 0) {
      this.stats[1] = 0;
    } else if (this.stats[1] > this.stats[2]) {
      this.stats[1] = this.stats[2];
    }
  }

  /**
   * Shows a one-off sprite keyed by typeIndex, centred on the body and 20 pixels above its top.
   * Because gateLocked is static only one can exist across all actors, and a repeated key is
   * ignored until drawFloatingSprite finishes it.
   */
  public final void spawnEffect(int typeIndex) {
    if (gateLocked) {
      return;
    }
    if (this.lastKey == typeIndex) {
      return;
    }
    this.lastKey = typeIndex;
    Actor self = this;
    short animIndex = GameData.gridWidth;
    if (self.healthBar == null && animIndex == GameData.gridWidth) {
      int spriteX = (self.posX >> 8) + (self.sprite.transform[0] + self.sprite.transform[2]) / 2;
      int spriteY = (self.posY >> 8) + self.sprite.transform[1] - 20;
      self.healthBar = new PositionedSprite(GameData.objectTypes[animIndex], spriteX, spriteY, self.lastKey);
    } else if (self.backSprite == null && animIndex == GameData.gridHeight) {
      self.backSprite = new PositionedSprite(GameData.objectTypes[animIndex]);
    }
    gateLocked = true;
  }

  public final void drawFloatingSprite(Graphics g) {
    if (this.healthBar == null) {
      return;
    }
    // Once drawSprite reports the sprite done, it is dropped and both the key and the shared gate
    // are freed.
    if (GameCanvas.drawSprite(g, this.healthBar)) {
      this.healthBar = null;
      this.lastKey = -1;
      gateLocked = false;
    }
  }

  /**
   * Maps the four straight codes of the eight-way table (0 up, 2 right, 4 down, 6 left) to animSet
   * codes; diagonal codes leave the direction unchanged.
   */
  public final void setFacingCode(int code) {
    switch (code) {
      case 0:
        this.setMoveDir(0);
        break;
      case 2:
        this.setMoveDir(2);
        break;
      case 4:
        this.setMoveDir(1);
        break;
      case 6:
        this.setMoveDir(3);
    }
  }

  /**
   * Mode 1 also slows every sprite through SpriteAnimator; in every mode ScreenFx.slowTarget
   * records the mode and this sprite is slowed.
   */
  public final void setSlowMode(byte mode) {
    if (mode == 1) {
      SpriteAnimator.slowMotion = true;
    }
    ScreenFx.slowTarget = mode;
    this.sprite.slow = true;
  }

  /**
   * Returns a tick rate of 1 (slowed) or 3. slowTarget 1 slows everyone, 2 slows actors whose
   * typeId is not 0, and 0 slows typeId 0 only; other actors get 1 only under slow playback.
   */
  public final int getAttackMode() {
    if (ScreenFx.slowTarget == 1) {
      return 1;
    }
    if (ScreenFx.slowTarget == 2) {
      if (this.typeId != 0) {
        return 1;
      }
    } else if (ScreenFx.slowTarget == 0 && this.typeId == 0) {
      return 1;
    }
    return ScreenFx.slowPlayback ? 1 : 3;
  }

  /**
   * Creates a copy of the template actor in entity slot slot, taking type, item, team, frame,
   * attack and two flags from it. x and y are given in 8.8, or -1 to use the template's. faceDelta
   * runs before init, so the first frame loads motion mirrored for the chosen facing (true faces
   * left), and slotIndex is set after init because init clears it. With no template the new actor
   * is despawned and null returned.
   */
  public static Actor spawnActor(int slot, int x, int y, boolean setFlag) {
    GameCanvas.setPendingActorType(slot);
    Actor spawned = GameCanvas.spawnActor(-1, true);
    if (spawned == null) {
      return null;
    }
    if (GameCanvas.entityZ[slot] != -1) {
      Actor template = GameCanvas.actorPool[GameCanvas.entityZ[slot]];
      if (x == -1) {
        spawned.posX = template.posX;
      } else {
        spawned.posX = x;
      }
      if (y == -1) {
        spawned.posY = template.posY;
      } else {
        spawned.posY = y;
      }
      spawned.attackBase = template.attackBase;
      spawned.itemId = template.itemId;
      spawned.typeId = template.typeId;
      spawned.frameIndex = template.frameIndex;
      spawned.teamId = template.teamId;
      spawned.animKey = spawned.typeId < 0 ? -1 : (int) GameData.entryKeys[spawned.typeId];
      if (template.hasFlag(-2147483584)) {
        spawned.setFlag(-2147483584);
      }
      if (template.hasFlag(-2147483520)) {
        spawned.setFlag(-2147483520);
      }
      spawned.faceDelta(setFlag ? -1 : 1);
      spawned.init();
      spawned.slotIndex = slot;
      if (spawned.frameIndex != -1) {
        spawned.setFrame(spawned.frameIndex);
      }
      spawned.setFlag(-2147483640);
      spawned.setFlag(-2147483644);
      return spawned;
    } else {
      spawned.despawn();
      return null;
    }
  }

  /**
   * Applies a hit of strength i and returns whether it landed. Hits are ignored during hitCooldown
   * or at 0 hp, and entry-flag-1 actors dodge with chance stats[11] unless the hero is in action
   * 16 or they are special. The hp change is -i + stats[6] + a random value up to stats[5]/10,
   * held to at least 1 damage: i 60, stats[6] 20 and a roll of 2 give -38.
   */
  public boolean takeDamage(int i) {
    if (this.hitCooldown > 0) {
      return false;
    }
    if (this.stats[1] <= 0) {
      return false;
    }
    if (hasEntryFlag(1)) {
      int roll = GameUtils.randomInRange(0, 100);
      if (GameCanvas.hero.state != 16 && roll < this.stats[11]
          && !this.special) {
        this.dodged = true;
        return false;
      }
    }
    int i1 = -i;
    Actor self = this;
    if (i1 < 0 && self.hitCooldown <= 0) {
      int i2 = i1 + self.stats[6] + GameUtils.randomInRange(0, self.stats[5] / 10);
      if (i2 >= 0) {
        i2 = -1;
      }
      if (self != GameCanvas.hero) {
        PlayerHero.isInvulnerable();
        // Against actors other than the hero, action 16 adds the hero's first skill level times
        // its power as a percent, combo 5 adds half and combo 6 doubles.
        if (GameCanvas.hero.state == 16) {
          int a1 = PlayerHero.getFirstSkillLevel((byte) 0);
          i2 += i2
              * (a1
              * PlayerHero.getFirstSkillPower((byte) 0))
              / 0x64;
        }
        if (PlayerHero.comboIndex == 5) {
          i2 += i2 >> 1;
        }
        if (PlayerHero.comboIndex == 6) {
          i2 += i2;
        }
      }
      // The hero takes extra critical damage of hero stats[41] percent, others take half again.
      // The number is queued before the bonus-attack scaling below.
      if (self.critical) {
        if (self == GameCanvas.hero) {
          i2 += i2 * GameCanvas.hero.stats[41] / 0x64;
        } else {
          i2 += i2 >> 1;
        }
        self.addFloatingText(i2, "暴击", (byte) 2);
        if (self != GameCanvas.hero) {
          ScreenFx.triggerPulse();
        }
      } else {
        self.addFloatingText(-i2, null, (byte) 2);
      }
      if (self.hasBonusAttack) {
        GameCanvas instance = GameCanvas.instance;
        i2 = i2 * GameCanvas.hero.stats[47] / 0x64;
      }
      // i2 is negative here, so these Monster2 charges grow by the damage dealt.
      if (GameData.entryValues[self.typeId] == 25
          || GameData.entryValues[self.typeId] == 21
          || GameData.entryValues[self.typeId] == 26) {
        ((Monster2) self).specialCharge -= i2;
        ((Monster2) self).attackCharge -= i2;
      }
      self.stats[1] += i2;
      // Recomputed after every hp change so the trailing bar closes its gap over ten steps.
      self.trailingHpStep = (self.trailingHp - self.stats[1]) / 10;
      if (self.stats[1] <= 0) {
        if (self.critical) {
          if (self != GameCanvas.hero) {
            self.sprite.looping = true;
          }
          self.sprite.shakeStart = true;
        }
        self.setFlag(1074790400);
      }
      self.clampHp();
    }
    setFlag(1074790400);
    return true;
  }

  /**
   * Adds delta to hp, sets the death bit at 0 or below, and clamps to 0..stats[2].
   */
  private boolean adjustHp(int delta) {
    this.stats[1] += delta;
    this.trailingHpStep = (this.trailingHp - this.stats[1]) / 10;
    if (this.stats[1] <= 0) {
      setFlag(1074790400);
    }
    clampHp();
    return true;
  }

  private void clampHp() {
    if (this.stats[1] < 0) {
      this.stats[1] = 0;
    } else if (this.stats[1] > this.stats[2]) {
      this.stats[1] = this.stats[2];
    }
  }

  /**
   * Rewards the kill once, through dropDone, and only for entry flag 128. It counts kill progress
   * for entry flag 1 and tier 1, gives experience to the hero, then rolls gold, a quest item and
   * equipment or pets. Each drop is spawned from hero record field 18 (loadParam uses only the low
   * byte of 16402) and filled through LootDrop.setDrop.
   */
  final void dropLoot() {
    if (!hasEntryFlag(128)) {
      return;
    }
    if (this.dropDone) {
      return;
    }
    if (hasEntryFlag(1)) {
      if (GameCanvas.achievementLog != null) {
        AchievementManager achievementManager = GameCanvas.achievementLog;
        AchievementManager.addProgress((short) AchievementManager.enemyKillId);
      }
      if (this.tier == 1 && GameCanvas.achievementLog != null) {
        AchievementManager achievementManager1 = GameCanvas.achievementLog;
        AchievementManager.addProgress((short) AchievementManager.eliteKillId);
      }
      ConstData.countKill(this.itemId);
    }
    GameCanvas.hero.stats[7] += this.stats[7];
    int itemIdx = this.itemId;
    short s1 = unnamed.GameData.itemStats[itemIdx][7];
    String s2 = "数据ID为" + itemIdx + "的掉落概率为" + s1;
    Counter.reset();
    int goldChance = s1;
    int dropChance = GameUtils.randomInRange(0, 100);
    if (this.tier != 0 && this.tier != -1) {
      goldChance += 100;
    }
    // One chance roll serves every pile, so either all piles drop or none. The chance is itemStats
    // column 7 plus the hero's buffRates[6][0], with 100 more for ranked tiers.
    int totalWeight = GameUtils.randomInRange(1, 8);
    for (int slot = 0; slot < totalWeight; slot++) {
      if (dropChance < goldChance + GameCanvas.hero.buffRates[6][0]) {
        itemIdx = this.itemId;
        short baseLoot =
            unnamed.GameData.itemStats[itemIdx][2];
        String s3 = "数据ID为" + itemIdx + "的掉落金钱为" + baseLoot;
        Counter.reset();
        int baseValue = baseLoot;
        // Each pile amount is the base plus or minus about 30%: base 100 gives a spread of 30 and
        // about 70 to 130. The hero's buffRates[6][0] percent is added, and the result is split
        // over the piles with at least 1 each.
        int randomSpread = baseLoot * 0x1E / 0x64;
        int lootInterval = randomSpread << 1;
        int randomBonus = baseValue
            + (GameUtils.randomInRange(0, lootInterval) - randomSpread);
        int finalLoot =
            randomBonus
            + randomBonus
              * GameCanvas.hero.buffRates[6][0] / 0x64;
        int dropX = posX + (GameUtils.randomInRange(-10, 10) << 8);
        int dropY = posY - (GameUtils.randomInRange(10, 15) << 8);
        Actor dropActor = spawnActor(GameCanvas.hero.loadParam(16402), dropX, dropY, true);
        if (dropActor != null) {
          int share = finalLoot / totalWeight;
          if (share == 0) {
            share = 1;
          }
          ((LootDrop) dropActor).setDrop(5, share);
        }
      }
    }
    Actor self = this;
    // A quest item drops with chance 50 plus the hero's buffRates[5][0] when params 22 and 23 name
    // a quest reward whose status is 1 or 99; params[23] is the dropped id.
    if (GameUtils.randomInRange(0, 100) <= 50 + GameCanvas.hero.buffRates[5][0]
        && self.hasEntryFlag(1)
        && self.params[22] != -1
        && self.params[23] != -1
        && QuestTable.rewards != null
        && QuestTable.rewards[self.params[22]] != null
        && (QuestTable.rewards[self.params[22]].status == 1
        || QuestTable.rewards[self.params[22]].status == 99)) {
      // Clamping to 1..columns-2 and 1..rows-2 keeps the 3x3 block read next inside the map.
      int tileX = self.posX >> 8;
      tileX /= 16;
      int tileY = self.posY >> 8;
      tileY /= 16;
      if (tileX <= 0) {
        tileX = 1;
      } else if (tileX > TileMap.getInstance().columns - 2) {
        tileX = TileMap.getInstance().columns - 2;
      }
      if (tileY <= 0) {
        tileY = 1;
      } else if (tileY > TileMap.getInstance().rows - 2) {
        tileY = TileMap.getInstance().rows - 2;
      }
      int[] cells = new int[9];
      for (int row = -1; row < 2; row++) {
        for (int col = -1; col < 2; col++) {
          cells[(row + 1) * 3 + (col + 1)] =
              TileMap.getInstance().collisionLayer[(tileY + row) * TileMap.getInstance().columns + (tileX + col)];
        }
      }
      int idx;
      // first free cell of the 3x3 block around the actor
      for (idx = 0; cells[idx] != 0; idx++, idx %= 9) {
      }
      // Block cell idx maps to tile (tileX + idx%3 - 1, tileY + idx/3 - 1), converted to 8.8
      // pixels by << 4 << 8, with one extra 8.8 unit on y; idx 5 is the tile to the right.
      int questX = tileX + idx % 3 - 1 << 4 << 8;
      int questY = (tileY + idx / 3 - 1 << 4 << 8) + 1;
      Actor tagActor = spawnActor(GameCanvas.hero.loadParam(16402), questX, questY, true);
      if (tagActor != null) {
        ((LootDrop) tagActor).setDrop(1, self.params[23]);
      }
    }
    // Equipment chance is the stage count plus the hero's buffRates[5][0], with the stage count
    // added again after a revive; ranked tiers always drop.
    int difference = GameCanvas.getStageCount() + GameCanvas.hero.buffRates[5][0];
    if (GameCanvas.hasRevived) {
      difference += GameCanvas.getStageCount();
    }
    int itemRoll = GameUtils.randomInRange(0, 100);
    int willDrop = itemRoll <= difference ? 1 : 0;
    if (this.tier != 0 && this.tier != -1) {
      willDrop = 1;
    }
    if (willDrop != 0) {
      Actor dropper = this;
      for (int a1 = 0; a1 < dropTaken.length; a1++) {
        dropTaken[a1] = -1;
      }
      int curX = dropper.posX >> 8;
      curX /= 16;
      int curY = dropper.posY >> 8;
      curY /= 16;
      if (curX <= 0) {
        curX = 1;
      } else if (curX > TileMap.getInstance().columns - 2) {
        curX = TileMap.getInstance().columns - 2;
      }
      if (curY <= 0) {
        curY = 1;
      } else if (curY > TileMap.getInstance().rows - 2) {
        curY = TileMap.getInstance().rows - 2;
      }
      int[] cells = new int[9];
      for (int row = -1; row < 2; row++) {
        for (int col = -1; col < 2; col++) {
          cells[(row + 1) * 3 + (col + 1)] =
              TileMap.getInstance().collisionLayer[(curY + row) * TileMap.getInstance().columns + (curX + col)];
        }
      }
      // cellIndex carries over between drops, so each drop takes the next free cell of the block.
      int cellIndex = 0;
      int dropCount = GameUtils.randomInRange(1, GameCanvas.getStageMax());
      for (int drop = 0; drop < dropCount; drop++) {
        int row = dropper.itemId;
        int setIndex = 0;
        // The drop set is monsterStats column 8 plus the itemStats column for the difficulty (11,
        // 13 or 15); any other difficulty uses set 0.
        switch (GameCanvas.difficulty) {
          case 0:
            setIndex = unnamed.GameData.monsterStats[row][8] + unnamed.GameData.itemStats[row][11];
            break;
          case 1:
            setIndex = unnamed.GameData.monsterStats[row][8] + unnamed.GameData.itemStats[row][13];
            break;
          case 2:
            setIndex = unnamed.GameData.monsterStats[row][8] + unnamed.GameData.itemStats[row][15];
            break;
          default:
            break;
        }
        int totalPower = unnamed.GameData.setPower[setIndex];
        int roll = GameUtils.randomInRange(0, 10000);
        System.out.println(" 掉落数量:" + dropCount + "掉落随机数:" + roll);
        int lower = 0;
        int upper = 0;
        int kind = -1;
        short picked = -1;
        int eq = 0;
        // Equipment weights (equipPower column 8) are summed into bands scaled to 0..10000 by
        // setPower. Weights 30 and 70 with total 200 give bands 0-1500 and 1500-5000, and higher
        // rolls go on to the pet bands, which continue the running sum. An equipment id already
        // dropped in this pass is discarded and the pets are searched instead.
        while (eq < unnamed.GameData.setEquips[setIndex].length) {
          int high = (upper += unnamed.GameData.equipPower[unnamed.GameData.setEquips[setIndex][eq]][8]) * 10000 / totalPower;
          if (roll < lower * 10000 / totalPower || roll >= high) {
            lower = upper;
            eq++;
            continue;
          }
          kind = 0;
          picked = unnamed.GameData.setEquips[setIndex][eq];
          dropTaken[drop] = picked;
          for (int earlier = 0; earlier < drop; earlier++) {
            if (dropTaken[earlier] == picked) {
              picked = -1;
              kind = -1;
              dropTaken[drop] = -1;
            }
          }
          break;
        }
        if (kind == -1) {
          for (int pet = 0; pet < unnamed.GameData.setPets[setIndex].length; pet++) {
            int high = (upper += unnamed.GameData.petPower[unnamed.GameData.setPets[setIndex][pet]][8]) * 10000 / totalPower;
            if (roll >= lower * 10000 / totalPower && roll < high) {
              kind = 1;
              picked = unnamed.GameData.setPets[setIndex][pet];
              break;
            }
            lower = upper;
          }
        }
        if (kind != -1 && picked != -1) {
          for (; cells[cellIndex] != 0; cellIndex++, cellIndex %= 9) {
          }
          int dropX = curX + cellIndex % 3 - 1 << 4 << 8;
          int dropY = (curY + cellIndex / 3 - 1 << 4 << 8) + 1;
          cellIndex++;
          cellIndex %= 9;
          Actor dropSlot = spawnActor(GameCanvas.hero.loadParam(16402), dropX, dropY, true);
          if (kind == 0) {
            System.out.println("掉落装备坐标:" + (dropX >> 8) + "  " + (dropY >> 8) + "装备名称 ：" + unnamed.GameData.equipInfo[picked][0]);
          } else {
            System.out.println("掉落物品坐标:" + (dropX >> 8) + "  " + (dropY >> 8) + "装备名称 ：" + unnamed.GameData.petInfo[picked][0]);
          }
          if (dropSlot != null) {
            if (kind == 0) {
              ((LootDrop) dropSlot).setDrop(0, picked);
            } else {
              ((LootDrop) dropSlot).setDrop(1, picked);
            }
          }
        }
      }
    }
    this.dropDone = true;
  }

  /**
   * The same weighted pick as dropLoot for one monster row, without the repeat rule. It returns
   * the shared static dropResult, so read or copy it before the next call; when no band matches,
   * the previous result comes back unchanged.
   */
  public static int[] rollDrop(int monsterId) {
    int pick = 0;
    switch (GameCanvas.difficulty) {
      case 0:
        pick = unnamed.GameData.monsterStats[monsterId][8] + unnamed.GameData.itemStats[monsterId][11];
        break;
      case 1:
        pick = unnamed.GameData.monsterStats[monsterId][8] + unnamed.GameData.itemStats[monsterId][13];
        break;
      case 2:
        pick = unnamed.GameData.monsterStats[monsterId][8] + unnamed.GameData.itemStats[monsterId][15];
        break;
    }
    int total = unnamed.GameData.setPower[pick];
    int threshold0 = GameUtils.randomInRange(0, 10000);
    int lower = 0;
    int upper = 0;
    for (int eq = 0; eq < unnamed.GameData.setEquips[pick].length; eq++) {
      upper += unnamed.GameData.equipPower[unnamed.GameData.setEquips[pick][eq]][8];
      int high = upper * 10000 / total;
      int low = lower * 10000 / total;
      if (threshold0 >= low && threshold0 < high) {
        dropResult[0] = 0;
        dropResult[1] = unnamed.GameData.setEquips[pick][eq];
        return dropResult;
      }
      lower = upper;
    }
    for (int pet = 0; pet < unnamed.GameData.setPets[pick].length; pet++) {
      upper += unnamed.GameData.petPower[unnamed.GameData.setPets[pick][pet]][8];
      int high = upper * 10000 / total;
      int low = lower * 10000 / total;
      if (threshold0 >= low && threshold0 < high) {
        dropResult[0] = 1;
        dropResult[1] = unnamed.GameData.setPets[pick][pet];
        return dropResult;
      }
      lower = upper;
    }
    return dropResult;
  }

  /**
   * Rebuilds stats for a level capped at maxLevel: experience resets to 0 and hp refills to the
   * new maximum. Base stats come from the level curves; bonuses, every cached skill and every buff
   * with intStats[7] equal to 1 are added on top. stats[34] gains 1 per call and restarts at level
   * 1, where the 12 shared equipment slots are also reset.
   */
  public final void setLevel(int level, boolean force) {
    this.stats[19] = level;
    if (this.stats[19] >= maxLevel) {
      this.stats[19] = maxLevel;
    }
    this.stats[7] = 0;
    this.stats[2] = computeStat(5, level);
    this.stats[4] = computeStat(6, level);
    this.stats[1] = this.stats[2];
    this.stats[5] = computeStat(2, level);
    this.stats[6] = computeStat(3, level);
    this.stats[15] = computeStat(4, level);
    this.stats[9] = computeStat(9, level);
    this.stats[10] = computeStat(7, level);
    this.stats[8] = computeStat(8, level);
    if (level == 1) {
      this.stats[34] = 0;
      refreshEquipSlots();
    }
    this.stats[34] += computeStat(10, level);
    Actor self = this;
    if (self.bonuses != null) {
      // bonuses order: [0] to stats[5], [1] to stats[6], [2] to stats[9], [3] to stats[10], [4] to
      // stats[8].
      self.stats[5] += self.bonuses[0];
      self.stats[6] += self.bonuses[1];
      self.stats[10] += self.bonuses[3];
      self.stats[8] += self.bonuses[4];
      self.stats[9] += self.bonuses[2];
    }
    Actor skillTarget = this;
    Enumeration skillKeys = SkillCache.entries.keys();
    while (skillKeys.hasMoreElements()) {
      String key = (String) skillKeys.nextElement();
              SkillCache.applySkillBonus(skillTarget, (Equipment) SkillCache.entries.get(key));
    }
    Actor self1 = this;
    if (BuffPool.entries != null) {
      Enumeration buffKeys = BuffPool.entries.keys();
      while (buffKeys.hasMoreElements()) {
        String key = (String) buffKeys.nextElement();
              Equipment buff = (Equipment) BuffPool.entries.get(key);
              // Buff field 1 raises hp and its cap, field 3 mp and its cap, and fields 4, 5, 6, 7
              // and 10 raise stats 5, 6, 9, 10 and 8.
              if (buff.intStats[7] == 1) {
                      for (int field = 0; field < 11; field++) {
                              switch (field) {
                                      case 1:
                                              self1.stats[1] += buff.shortStats[field];
                                              self1.stats[2] += buff.shortStats[field];
                                              break;
                                      case 3:
                                              self1.stats[3] += buff.shortStats[field];
                                              self1.stats[4] += buff.shortStats[field];
                                              break;
                                      case 4:
                                              self1.stats[5] += buff.shortStats[field];
                                              break;
                                      case 5:
                                              self1.stats[6] += buff.shortStats[field];
                                              break;
                                      case 6:
                                              self1.stats[9] += buff.shortStats[field];
                                              break;
                                      case 7:
                                              self1.stats[10] += buff.shortStats[field];
                                              break;
                                      case 10:
                                              self1.stats[8] += buff.shortStats[field];
                              }
                      }
              }
      }
    }
  }

  /**
   * Resets each of the 12 shared slots to level 1, so equipSlots needs at least 12 entries when
   * set.
   */
  public void refreshEquipSlots() {
    if (equipSlots != null) {
      for (int i = 0; i < 12; i++) {
        equipSlots[i].setLevel(1);
      }
    }
  }

  /**
   * Types 2 to 9 read level curves through statFromTable, and type 10 is a constant 1 per level.
   * Types 0 and 1 scale current hp or mp by its cap over a level-based divisor: hp 300 of 300 at
   * level 1 gives 300*300/300 = 300.
   */
  private short computeStat(int type, int level) {
    switch (type) {
      case 0:
        return (short) (this.stats[1] * this.stats[2] / (300 + (level - 1) * 60));
      case 1:
        return (short) (this.stats[3] * this.stats[4] / (110 + (level - 1) * 20));
      case 2:
        return (short) statFromTable(level, 5);
      case 3:
        return (short) statFromTable(level, 6);
      case 4:
        return (short) statFromTable(level, 7);
      case 5:
        return (short) statFromTable(level, 2);
      case 6:
        return (short) statFromTable(level, 4);
      case 7:
        return (short) statFromTable(level, 10);
      case 8:
        return (short) statFromTable(level, 8);
      case 9:
        return (short) statFromTable(level, 9);
      case 10:
        return 1;
      default:
        return 0;
    }
  }

  private static int statFromTable(int level, int type) {
    switch (type) {
      case 2:
        return skillStat(1, level);
      case 4:
        return skillStat(3, level);
      case 5:
        return skillStat(4, level);
      case 6:
        return skillStat(5, level);
      case 7:
        return skillStat(11, level);
      case 8:
        return skillStat(10, level);
      case 9:
        return skillStat(6, level);
      case 10:
        return skillStat(7, level);
      default:
        return 0;
    }
  }

  /**
   * Raises the level by one when positive experience has reached the requirement. setLevel zeroes
   * experience, so any excess is dropped and one call gains at most one level.
   */
  public final boolean tryLevelUp() {
    if (this.stats[7] < this.stats[15] || this.stats[7] <= 0) {
      return false;
    }
    setLevel(this.stats[19] + 1, false);
    return true;
  }

  /**
   * Walks the live-actor list from firstEntity through nextEntity. Returns the entry-flag-1 actor
   * closest to (x, y), given in 8.8, within 200 pixels by GameUtils.approxMagnitude and with a
   * clear line from this actor's own position; null when none qualifies. The strict comparison
   * keeps the earlier actor on ties.
   */
  public final Actor findNearestActor(int x, int y) {
    Actor best = null;
    int bestDist = 0xC8;
    int slot = GameCanvas.firstEntity;
    while (slot >= 0) {
      Actor other = GameCanvas.actorPool[slot];
      if (other.hasEntryFlag(1) && GameUtils.isLineClear(posX, posY, other.posX, other.posY)) {
        int d = GameUtils.approxMagnitude(other.posX - x >> 8,
            other.posY - y >> 8);
        if (d < bestDist) {
          best = other;
          bestDist = d;
        }
      }
      slot = GameCanvas.nextEntity[slot];
    }
    return best;
  }

  /**
   * Uses the larger axis distance in pixels: dx 30 and dy -50 give 50, which is within 60 but not
   * within 50.
   */
  public boolean isWithin(Actor other, int distance) {
    int dx = posX - other.posX >> 8;
    int dy = posY - other.posY >> 8;
    if (dx < 0) {
      dx = -dx;
    }
    if (dy < 0) {
      dy = -dy;
    }
    int delta = dx > dy ? dx : dy;
    if (delta < 0) {
      delta = -delta;
    }
    if (delta < distance) {
      return true;
    }
    return false;
  }

  /**
   * True when moveFlags has no bit outside flag, so a zero moveFlags passes every test.
   */
  private boolean hasMoveFlag(int flag) {
    if ((this.moveFlags & flag) == this.moveFlags) {
      return true;
    }
    return false;
  }

  /**
   * Actions 6, 16 and 18 get 0x1000000 and every other action 65536; doMoveAndCollide and tick
   * read these through hasMoveFlag.
   */
  public final void updateMoveFlags() {
    this.moveFlags = 0;
    switch (this.state) {
      case 5:
        this.moveFlags |= 65536;
        return;
      case 6:
      case 16:
      case 18:
        this.moveFlags |= 0x1000000;
        return;
      default:
        this.moveFlags |= 65536;
    }
  }

  /**
   * 0 becomes 3, 1 becomes 2, 2 becomes 0 and 3 becomes 1; other values pass through.
   */
  public static int mapDirection(int input) {
    int output = input;
    switch (input) {
      case 0:
        output = 3;
        break;
      case 1:
        output = 2;
        break;
      case 2:
        output = 0;
        break;
      case 3:
        output = 1;
        break;
    }
    return output;
  }

  public final boolean playSequence(int seqId, int index, int[][] table) {
        setAction(seqId);
        applyPoseDir(seqId, index, table);
        return true;
}

  /**
   * Sets the first frame of table row poseAction. For codes 0 (up) and 1 (down), the horizontal
   * speed becomes vertical speed of the same size: velX -512 with code 0 gives velY -512 and velX
   * 0. Codes outside 0..3 set nothing.
   */
  public final void applyPoseDir(int poseAction, int poseIndex, int[][] tables) {
    switch (poseIndex) {
      case 0:
        setFrame(tables[poseAction][0]);
        this.velY = -Math.abs(this.velX);
        this.velX = 0;
        break;
      case 1:
        setFrame(tables[poseAction][0]);
        this.velY = Math.abs(this.velX);
        this.velX = 0;
        break;
      case 2:
        setFrame(tables[poseAction][0]);
        break;
      case 3:
        setFrame(tables[poseAction][0]);
    }
  }

  /**
   * Same as applyPoseDir, but with an explicit frame number instead of a table lookup.
   */
  private void applyPoseIndex(int direction, int poseIndex) {
    switch (direction) {
      case 0:
        setFrame(poseIndex);
        this.velY = -Math.abs(this.velX);
        this.velX = 0;
        break;
      case 1:
        setFrame(poseIndex);
        this.velY = Math.abs(this.velX);
        this.velX = 0;
        break;
      case 2:
        setFrame(poseIndex);
        break;
      case 3:
        setFrame(poseIndex);
    }
  }

  public static void applyItem(Equipment eq) {
    applyItem(eq, 1);
  }

  /**
   * Adds quantity of eq to the store for its kind: 1 effects, 2 skills, 3 and 9 equipment (also
   * refreshing the tip text), 4 items, 8 gems and 10 buffs. Kinds 5, 6 and any others change
   * nothing.
   */
  public static void applyItem(Equipment eq, int quantity) {
    switch (eq.getKind()) {
      case 1:
        ItemEffectCache.addEffectCount(eq, quantity);
        break;
      case 2:
        SkillCache.addSkillCount(eq, quantity);
        break;
      case 3:
      case 9:
        EquipPool.apply(eq, quantity);
        GameCanvas.refreshTipText();
        break;
      case 4:
        ItemCache.addItemCount(eq, quantity);
        break;
      case 5:
      case 6:
        break;
      case 8:
        GemPool.apply(eq, quantity);
        break;
      case 10:
        BuffPool.apply(eq, quantity);
        break;
      default:
    }
  }

  /**
   * Stores are keyed by the decimal string of eq.getUid(), and a missing key is skipped.
   */
  public static void removeItem(Equipment eq) {
    switch (eq.getKind()) {
      case 1:
        if (ItemEffectCache.entries.containsKey(String.valueOf(eq.getUid()))) {
          ItemEffectCache.entries.remove(String.valueOf(eq.getUid()));
        }
        break;
      case 3:
      case 9:
        if (EquipPool.entries.containsKey(String.valueOf(eq.getUid()))) {
          EquipPool.entries.remove(String.valueOf(eq.getUid()));
        }
        break;
      case 4:
        if (ItemCache.entries.containsKey(String.valueOf(eq.getUid()))) {
          ItemCache.entries.remove(String.valueOf(eq.getUid()));
        }
        break;
      case 6:
        break;
      case 8:
        if (GemPool.entries.containsKey(String.valueOf(eq.getUid()))) {
          GemPool.entries.remove(String.valueOf(eq.getUid()));
        }
        break;
      case 10:
        if (BuffPool.entries.containsKey(String.valueOf(eq.getUid()))) {
          BuffPool.entries.remove(String.valueOf(eq.getUid()));
        }
    }
  }

  public final int getLevelValue() {
    return this.stats[19];
  }

  /**
   * Evaluates the cubic curve from skillLevelStats row 0 with each term divided by 100 separately.
   * Coefficients {10, 50, 200, 1000} at level 3 give 2 + 4 + 6 + 10 = 22. Column 11 returns the
   * gain over the previous level: 22 - 16 = 6 at level 3. Without a table the result is -1.
   */
  private static int skillStat(int statIndex, int levelParam) {
    if (unnamed.GameData.skillLevelStats == null) {
      return -1;
    }
    short[] coeffs = unnamed.GameData.skillLevelStats[0][statIndex];
    if (statIndex == 11) {
      // per-level gain: value at this level minus value at the previous one
      return GameUtils.powInt(levelParam, 3) * coeffs[0] / 100 + GameUtils.powInt(levelParam, 2) * coeffs[1] / 100 + levelParam * coeffs[2] / 100 + coeffs[3] / 100
          - (GameUtils.powInt(levelParam - 1, 3) * coeffs[0] / 100 + GameUtils.powInt(levelParam - 1, 2) * coeffs[1] / 100
          + (levelParam - 1) * coeffs[2] / 100 + coeffs[3] / 100);
    }
    return GameUtils.powInt(levelParam, 3) * coeffs[0] / 100 + GameUtils.powInt(levelParam, 2) * coeffs[1] / 100 + levelParam * coeffs[2] / 100 + coeffs[3] / 100;
  }

  /**
   * Pays base price times quantity from stats[14], applies the item and returns successCode; three
   * items at 30 need 90. When funds fall short it returns 0 and changes nothing.
   */
  public static byte consumeResource(Actor actor, Equipment item, int quantity) {
    int stat;
    if (actor.stats[14] >= item.getBasePrice() * quantity) {
      stat = actor.stats[14] - item.getBasePrice() * quantity;
      actor.stats[14] = stat;
      applyItem(item, quantity);
      return successCode;
    }
    return 0;
  }

  /**
   * Turns toward the attacker, or toward the hero when none is recorded, and enters action 4 in
   * the current direction with sprite flag 8. A non-negative groupIndex uses up one of the shared
   * pendingCount, which never goes below 0.
   */
  public final void startDying(int groupIndex) {
    this.roundPending = false;
    if (this.attacker != null) {
      setTarget(this.attacker);
    } else {
      setTarget(GameCanvas.hero);
    }
    setState(4, this.animSet);
    this.sprite.setFlag(8);
    if (groupIndex >= 0) {
      if (pendingCount > 0) {
        pendingCount--;
      }
    }
  }

  /**
   * Prepares the icon for effect row index on self, creating the five-slot array and
   * object-type-65 sprites on first use. Rows 0 to 4 use sprite actions 1, 2, 0, 3 and 4. Rows 3
   * and 4 play once (flag 4 cleared, flag 8 set), and row 3 is only created the first time, never
   * restarted.
   */
  private void setEffectSprite(Actor self, int index) {
    if (this.effectSprites == null) {
      self.effectSprites = new PositionedSprite[5];
    }
    switch (index) {
      case 0:
        if (self.effectSprites[index] == null) {
          self.effectSprites[index] = new PositionedSprite(GameData.objectTypes[65]);
        } else {
          self.effectSprites[index].setData(GameData.objectTypes[65]);
        }
        self.effectSprites[index].setAction(1);
        break;
      case 1:
        if (self.effectSprites[index] == null) {
          self.effectSprites[index] = new PositionedSprite(GameData.objectTypes[65]);
        } else {
          self.effectSprites[index].setData(GameData.objectTypes[65]);
        }
        self.effectSprites[index].setAction(2);
        break;
      case 2:
        if (self.effectSprites[index] == null) {
          self.effectSprites[index] = new PositionedSprite(GameData.objectTypes[65]);
        } else {
          self.effectSprites[index].setData(GameData.objectTypes[65]);
        }
        self.effectSprites[index].setAction(0);
        break;
      case 3:
        if (self.effectSprites == null) {
          self.setEffectSprite(self, index);
        }
        if (self.effectSprites != null) {
          if (self.effectSprites[index] == null) {
            self.effectSprites[index] = new PositionedSprite(GameData.objectTypes[65]);
            self.effectSprites[index].setAction(3);
            self.effectSprites[index].clearFlag(4);
            self.effectSprites[index].setFlag(8);
          }
        }
        break;
      case 4:
        if (self.effectSprites[index] == null) {
          self.effectSprites[index] = new PositionedSprite(GameData.objectTypes[65]);
        } else {
          self.effectSprites[index].setData(GameData.objectTypes[65]);
        }
        self.effectSprites[index].setAction(4);
        self.effectSprites[index].setSequenceIndex(0);
        self.effectSprites[index].clearFlag(4);
        self.effectSprites[index].setFlag(8);
    }
  }

  /**
   * Rows 0 to 2 are drawn while their effect has ticks or amount left, row 2 at the top of the
   * body and the others at mid-height. Rows 3 and 4 are drawn at mid-height until their single
   * play sets flag 4.
   */
  public final void drawStatusEffects(Graphics g) {
    if (this.activeEffects != null) {
      for (int i = 0; i < this.activeEffects.length; i++) {
        if (i != 4 && i != 3) {
          if (this.activeEffects[i][1] > 0 || this.activeEffects[i][0] > 0) {
            int x = posX >> 8;
            int y = posY >> 8;
            copyTransform(rectB);
            if (i == 2) {
              y -= rectB[3] - rectB[1];
            } else {
              y -= rectB[3] - rectB[1] >> 1;
            }
            if (this.effectSprites[i] != null) {
              this.effectSprites[i].setPosition(x, y);
              this.effectSprites[i].update();
              this.effectSprites[i].paint(g, null);
            }
          }
        } else if (this.effectSprites != null && this.effectSprites[i] != null && !this.effectSprites[i].hasFlag(4)) {
          int x = posX >> 8;
          int y = posY >> 8;
          copyTransform(rectB);
          if (i == 3) {
            y -= rectB[3] - rectB[1] >> 1;
          } else if (i == 4) {
            y -= rectB[3] - rectB[1] >> 1;
          }
          if (this.effectSprites[i] != null) {
            this.effectSprites[i].setPosition(x, y);
            this.effectSprites[i].update();
            this.effectSprites[i].paint(g, null);
          }
        }
      }
    }
  }

  /**
   * Each of the five rows has a chance of the attacker's rate minus this actor's threshold: 25
   * against 10 succeeds on a roll below 15. Success copies duration and amount into activeEffects,
   * on this actor for rows 0, 1, 2 and 4 and on the attacker for row 3, which heals. Nothing
   * happens for a null attacker or while this actor is in action 4.
   */
  public final void rollStatusEffects(Actor attacker) {
    if (attacker == null) {
      return;
    }
    if (this.state == 4) {
      return;
    }
    if (attacker.buffRates != null) {
      for (int i = 0; i < 5; i++) {
        int rate = attacker.buffRates[i][0] - this.buffThreshold[i];
        if (rate > 0 && GameUtils.randomInRange(0, 100) < rate) {
          if (i == 3) {
            setEffectSprite(attacker, i);
            attacker.activeEffects[i][1] = attacker.buffRates[i][2];
            attacker.activeEffects[i][0] = attacker.buffRates[i][1];
          } else {
            setEffectSprite(this, i);
            this.activeEffects[i][1] = attacker.buffRates[i][2];
            this.activeEffects[i][0] = attacker.buffRates[i][1];
          }
        }
      }
    }
  }

  /**
   * Restarts the single-play alert sprite; sprite action 9 is set only when the sprite is first
   * created.
   */
  public final void showAlert() {
    if (this.alertSprite == null) {
      this.alertSprite = new PositionedSprite(GameData.objectTypes[65]);
      this.alertSprite.setAction(9);
    } else {
      this.alertSprite.setData(GameData.objectTypes[65]);
    }
    this.alertSprite.clearFlag(15);
    this.alertSprite.setFlag(8);
  }

  /**
   * Draws the alert a body height above the position until its play sets flag 4.
   */
  public final void drawAlert(Graphics g) {
    if (this.alertSprite == null) {
      return;
    }
    if (this.alertSprite.hasFlag(4)) {
      return;
    }
    int screenX = posX >> 8;
    int screenY = posY >> 8;
    copyTransform(rectB);
    screenY -= rectB[3] - rectB[1];
    this.alertSprite.setPosition(screenX, screenY);
    this.alertSprite.update();
    this.alertSprite.paint(g, null);
  }
}
