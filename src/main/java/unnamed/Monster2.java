package unnamed;

import game.GameCanvas;
import game.GameData;
import game.GameUtils;
import javax.microedition.lcdui.Graphics;

public final class Monster2 extends Actor {
    private int totalWeight = 0;
    public int attackCharge = 0;
    public int specialCharge = 0;
    public static Actor lastTarget;
    private int roll = 0;
    private int cumulativeWeight = 0;
    private static short[] slotTaken = new short[3];
    private short pendingSkill = -1;

    public final void applyStatus() {
        super.applyStatus();
        if (hasStatus(8)) {
            resetTimers();
            clearPending();
            stateFlags |= 2;
            extraFlags |= 0x10000;
        }
    }

    public final boolean updateAi() {
        if (!super.updateAi()) {
            return false;
        }
        if (!initialized) {
            initEntry();
        } else {
            setAction(4);
        }
        if (energy > statValues[1] + energyRegen) {
            energy -= energyRegen;
        } else {
            energy = statValues[1];
        }
        switch (GameData.entryValues[entryIndex]) {
            case 21:
            case 25:
            case 26:
                {
                    Monster2 actor = this;
                    Monster2 thisActor = this;
                    if (aiState != 4 && thisActor.aiState != 13 && thisActor.aiState < 100) {
                        if (thisActor.waiting) {
                            if (thisActor.currentTarget != null) {
                                thisActor.setTarget(thisActor.homeTarget);
                            } else {
                                thisActor.setTarget(GameCanvas.hero);
                            }
                            thisActor.enterState(13, thisActor.direction);
                        } else {
                            if (thisActor.hasBits(1074790400)) {
                                thisActor.removeFlags(1074790400);
                                thisActor.setFocus(thisActor.currentTarget);
                                if (thisActor.currentTarget == GameCanvas.hero) {
                                    GameCanvas.registerHit();
                                }
                                if (thisActor.statValues[1] <= 0) {
                                    thisActor.startSkill(thisActor.pendingSkill);
                                } else {
                                    if (thisActor.currentTarget != null) {
                                        thisActor.setTarget(thisActor.homeTarget);
                                    } else {
                                        thisActor.setTarget(GameCanvas.hero);
                                    }
                                    thisActor.enterState(5, thisActor.direction);
                                }
                            }
                            thisActor.hitTaken = false;
                            thisActor.hitDealt = false;
                        }
                    }
                    switch (actor.aiState) {
                        case 1:
                            {
                                Actor self2 = actor;
                                self2.elapsedTicks += self2.getTickRate();
                                PlayerHero hero = GameCanvas.hero;
                                Actor shared = self2;
                                boolean isBlocked = false;
                                switch (self2.direction) {
                                    case 0:
                                        isBlocked = shared.blockedNorth;
                                        break;
                                    case 1:
                                        isBlocked = shared.blockedEast;
                                        break;
                                    case 2:
                                    case 3:
                                        isBlocked = shared.blockedWest;
                                        break;
                                }
                                if (isBlocked) {
                                    self2.enterState(0, self2.direction);
                                } else if (self2.chasing) {
                                    GameUtils.moveTowardTarget(self2, self2.params[6], self2.params[7], self2.params[16]);
                                    if (!self2.isInRange(hero)) {
                                        self2.setTarget(hero);
                                    }
                                    if (self2.elapsedTicks >= self2.params[12] * self2.getTickRate()) {
                                        self2.enterState(0, self2.direction);
                                        self2.chasing = false;
                                    }
                                } else if (self2.elapsedTicks >= self2.params[12] * self2.getTickRate()) {
                                    self2.enterState(0, self2.direction);
                                }
                                break;
                            }
                        case 2:
                            break;
                        case 3:
                            {
                                Actor attacker = actor;
                                boolean shouldAttack = false;
                                switch (attacker.attackType) {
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
                                if (shouldAttack && attacker.canAct()) {
                                    attacker.computeHitBox(2, Actor.hitBoxA);
                                    SpriteData effect = SpriteData.frames[attacker.params[17]];
                                    SpriteManager.spawn(effect, Actor.hitBoxA[0], Actor.hitBoxA[1], attacker.direction, (short) attacker.statValues[5], attacker);
                                }
                                if (attacker.isElapsed()) {
                                    attacker.enterState(0, attacker.direction);
                                }
                                attacker.advanceFrame();
                                break;
                            }
                        case 4:
                            {
                                Actor dying = actor;
                                if (actor.tier == 2) {
                                    ChestPage.chestLevel = dying.itemId;
                                    if (dying.stepTimer == 0) {
                                        dying.setPose((byte) 1);
                                    } else if (dying.stepTimer == 30) {
                                        SpriteAnimator.slowMotion = false;
                                        if (dying.statValues[38] == 1001) {
                                            GameCanvas.setHeroLocked(true);
                                            if (dying.params[30] > 0) {
                                                GameCanvas.addScore(dying.params[30]);
                                            }
                                        }
                                    }
                                } else {
                                    dying.stepTimer = 30;
                                }
                                dying.stepTimer++;
                                if (!dying.initialized) {
                                    if (dying.isElapsed() && dying.stepTimer >= 30) {
                                        dying.addFlags(1075838976);
                                        dying.initialized = true;
                                        dying.startCooldown();
                                        dying.removeFlags(-2147483640);
                                        GameCanvas.hero.addKillProgress();
                                    }
                                    break;
                                }
                                if (dying.stepTimer >= 30) {
                                    dying.complete();
                                }
                                break;
                            }
                        case 5:
                            {
                                Actor recoverer = actor;
                                if (actor.isElapsed()) {
                                    recoverer.enterState(0, recoverer.direction);
                                }
                                break;
                            }
                        case 13:
                            {
                                Actor resumer = actor;
                                actor.mode = 2;
                                if (resumer.isElapsed()) {
                                    if (GameUtils.randomInRange(0, 100) < resumer.params[29]) {
                                        resumer.enterState(14, resumer.direction);
                                        resumer.setTarget(resumer.homeTarget);
                                    } else {
                                        resumer.enterState(0, resumer.direction);
                                    }
                                    resumer.waiting = false;
                                }
                                break;
                            }
                        case 14:
                            {
                                Actor returner = actor;
                                actor.advanceFrame();
                                if (returner.isElapsed()) {
                                    returner.enterState(0, returner.direction);
                                }
                                break;
                            }
                        case 21:
                            {
                                Actor forester = actor;
                                if (actor.actionCode == 9) {
                                    if (forester.isElapsed()) {
                                        forester.enterState(0, forester.direction);
                                    }
                                    forester.advanceFrame();
                                    break;
                                }
                                forester.elapsedTicks += forester.getTickRate();
                                if (!GameUtils.moveTowardTarget(forester, forester.params[6], forester.params[7], forester.params[8])
                                        && forester.elapsedTicks <= forester.params[2] * forester.getTickRate()) {
                                    break;
                                }
                                if (GameUtils.randomInRange(0, 100) < forester.params[9]) {
                                    forester.setActionCode(9);
                                    break;
                                }
                                forester.enterState(0, forester.direction);
                                break;
                            }
                        case 101:
                            {
                                Monster2 crossThis = actor;
                                Actor player = GameCanvas.hero;
                                if (crossThis.actionCode == 25) {
                                    if (crossThis.isElapsed()) {
                                        int holder = crossThis.facingOffset(player);
                                        crossThis.params[42] = holder;
                                        crossThis.posX = holder;
                                        crossThis.posY = crossThis.params[11] = player.posY;
                                        crossThis.setTarget(player);
                                        crossThis.setActionCode(26);
                                    }
                                } else if (crossThis.actionCode == 26) {
                                    if (crossThis.isElapsed()) {
                                        crossThis.setActionCode(9);
                                    }
                                } else if (crossThis.actionCode == 9) {
                                    if (crossThis.isElapsed()) {
                                        crossThis.enterState(0, crossThis.direction);
                                    }
                                    crossThis.advanceFrame();
                                }
                                break;
                            }
                        case 102:
                            {
                                Monster2 crossThis = actor;
                                PlayerHero player = GameCanvas.hero;
                                if (GameData.entryValues[crossThis.entryIndex] == 25 && (crossThis.actionCode == 25 || crossThis.actionCode == 26)) {
                                    if (GameUtils.randomInRange(0, 100) < 50) {
                                        crossThis.setActionCode(8);
                                    } else {
                                        crossThis.setActionCode(10);
                                    }
                                } else if (crossThis.actionCode == 25) {
                                    if (crossThis.isElapsed()) {
                                        crossThis.params[42] = crossThis.facingOffset(player);
                                        crossThis.params[11] = crossThis.posY;
                                        if (GameUtils.randomInRange(0, 100) < 50) {
                                            crossThis.posX = Camera.bounds[0] + 60 << 8;
                                        } else {
                                            crossThis.posX = Camera.bounds[2] - 60 << 8;
                                        }
                                        crossThis.setActionCode(26);
                                        crossThis.setTarget(player);
                                    }
                                } else if (crossThis.actionCode == 26) {
                                    if (crossThis.isElapsed()) {
                                        crossThis.setTarget(player);
                                        if (GameUtils.randomInRange(0, 100) < 50) {
                                            crossThis.setActionCode(8);
                                        } else {
                                            crossThis.setActionCode(10);
                                        }
                                    }
                                } else if (crossThis.actionCode == 8) {
                                    if (crossThis.canAct()) {
                                        if (GameData.entryValues[crossThis.entryIndex] == 26) {
                                            crossThis.advanceFrame();
                                        } else {
                                            crossThis.computeHitBox(2, Actor.hitBoxA);
                                            SpriteData effect = SpriteData.frames[0];
                                            SpriteManager.spawn(effect, Actor.hitBoxA[0], Actor.hitBoxA[1], crossThis.direction, (short) crossThis.statValues[5], crossThis);
                                        }
                                    }
                                    if (crossThis.isElapsed()) {
                                        crossThis.enterState(0, crossThis.direction);
                                    }
                                } else if (crossThis.actionCode == 10) {
                                    if (crossThis.canAct()) {
                                        int spawnX = GameCanvas.hero.posX;
                                        int spawnY = GameCanvas.hero.posY - 512;
                                        Actor mobData = Actor.createActor(crossThis.params[20], spawnX, GameCanvas.hero.posY - 512, false);
                                        if (mobData != null) {
                                            mobData.owner = crossThis;
                                        }
                                        int scatter = GameUtils.randomInRange(2, 4);
                                        for (int i = 0; i < scatter; i++) {
                                            int entropy = GameUtils.randomInRange(0, 1) == 1 ? -1 : 1;
                                            int xInitial = spawnX + (GameUtils.randomInRange(40, 60) * i * entropy << 8);
                                            int yInitial = spawnY + (GameUtils.randomInRange(40, 60) * i * entropy << 8);
                                            if (yInitial >> 8 >= 240) {
                                                yInitial = 210 + Camera.scrollY << 8;
                                            }
                                            if (yInitial >> 8 <= 210) {
                                                yInitial = 225 + Camera.scrollY << 8;
                                            }
                                            mobData = Actor.createActor(crossThis.params[20], xInitial, yInitial, false);
                                            if (mobData != null) {
                                                mobData.owner = crossThis;
                                            }
                                        }
                                    }
                                    if (crossThis.isElapsed()) {
                                        crossThis.enterState(0, crossThis.direction);
                                    }
                                }
                                break;
                            }
                        case 103:
                            {
                                Actor jitterer = actor;
                                if (actor.canAct()) {
                                    for (int i = 0; i < slotTaken.length; i++) {
                                        slotTaken[i] = -1;
                                    }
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
                                    if (!allEmpty) {
                                        while (slotTaken[slotIndex] == -1) {
                                            slotIndex = GameUtils.randomInRange(0, 2);
                                        }
                                        switch (slotIndex) {
                                            case 0:
                                                Actor.createActor(jitterer.params[13], jitterer.posX + (offset << 8), -1, false);
                                                break;
                                            case 1:
                                                Actor.createActor(jitterer.params[14], jitterer.posX + (offset << 8), -1, false);
                                                break;
                                            case 2:
                                                Actor.createActor(jitterer.params[15], jitterer.posX + (offset << 8), -1, false);
                                                break;
                                        }
                                    }
                                }
                                if (jitterer.isElapsed()) {
                                    jitterer.enterState(0, jitterer.direction);
                                }
                                break;
                            }
                        default:
                            {
                                Monster2 self = actor;
                                PlayerHero hero = GameCanvas.hero;
                                self.elapsedTicks += self.getTickRate();
                                if (self.elapsedTicks >= self.params[0] * self.getTickRate()) {
                                    // Weighted pick: each option owns a slice of the 0..9999 roll
                                    self.roll = GameUtils.randomInRange(0, 10000);
                                    self.cumulativeWeight = 0;
                                    Monster2 decider = self;
                                    boolean usedAction = false;
                                    if (GameData.entryValues[decider.entryIndex] != 25) {
                                        Actor rushTarget = GameCanvas.hero;
                                        int rushChance = decider.params[1] * 10000 / decider.totalWeight;
                                        int rushBase = decider.cumulativeWeight;
                                        decider.cumulativeWeight += rushChance;
                                        if (decider.roll >= rushBase && decider.roll < rushChance + rushBase
                                                && GameUtils.approxMagnitude(rushTarget.posX - decider.posX >> 8, rushTarget.posY - decider.posY >> 8) >= 106) {
                                            decider.params[6] = decider.facingOffset(GameCanvas.hero);
                                            decider.params[7] = rushTarget.posY;
                                            usedAction = true;
                                        }
                                    }
                                    if (usedAction) {
                                        self.enterState(21, self.direction);
                                        self.setTarget(hero);
                                        self.jumpVelX = 0;
                                        self.fallVelX = 0;
                                    } else {
                                        Monster2 attackDecider = self;
                                        if (self.homeTarget == null) {
                                            attackDecider.homeTarget = GameCanvas.hero;
                                        }
                                        int chance = attackDecider.params[23] * 10000 / attackDecider.totalWeight;
                                        int base = attackDecider.cumulativeWeight;
                                        attackDecider.cumulativeWeight += chance;
                                        if (attackDecider.roll >= base && attackDecider.roll < chance + base && attackDecider.rollChance(attackDecider.homeTarget, attackDecider.params[25])) {
                                            attackDecider.attackType = 0;
                                            usedAction = true;
                                        } else {
                                            chance = attackDecider.params[24] * 10000 / attackDecider.totalWeight;
                                            base = attackDecider.cumulativeWeight;
                                            attackDecider.cumulativeWeight += chance;
                                            if (attackDecider.roll >= base && attackDecider.roll < chance + base && attackDecider.rollChance(attackDecider.homeTarget, attackDecider.params[26])) {
                                                attackDecider.attackType = 1;
                                                usedAction = true;
                                            } else {
                                                chance = attackDecider.params[33] * 10000 / attackDecider.totalWeight;
                                                base = attackDecider.cumulativeWeight;
                                                attackDecider.cumulativeWeight += chance;
                                                if (attackDecider.params[33] != 0 && attackDecider.roll >= base && attackDecider.roll < chance + base
                                                        && attackDecider.rollChance(attackDecider.homeTarget, attackDecider.params[35])) {
                                                    attackDecider.attackType = 4;
                                                    usedAction = true;
                                                } else {
                                                    chance = attackDecider.params[34] * 10000 / attackDecider.totalWeight;
                                                    base = attackDecider.cumulativeWeight;
                                                    attackDecider.cumulativeWeight += chance;
                                                    if (attackDecider.params[34] != 0 && attackDecider.roll >= base && attackDecider.roll < chance + base
                                                            && attackDecider.rollChance(attackDecider.homeTarget, attackDecider.params[36])) {
                                                        attackDecider.attackType = 5;
                                                        usedAction = true;
                                                    }
                                                }
                                            }
                                        }
                                        if (usedAction) {
                                            self.enterState(3, self.direction);
                                            if (GameData.entryValues[self.entryIndex] != 25) {
                                                self.setTarget(hero);
                                            }
                                        } else {
                                            Monster2 defendDecider = self;
                                            usedAction = false;
                                            if (GameData.entryValues[defendDecider.entryIndex] != 25) {
                                                PlayerHero defendTarget = GameCanvas.hero;
                                                int defendChance = defendDecider.params[3] * 10000 / defendDecider.totalWeight;
                                                int defendBase = defendDecider.cumulativeWeight;
                                                defendDecider.cumulativeWeight += defendChance;
                                                if (defendDecider.roll >= defendBase && defendDecider.roll < defendChance + defendBase) {
                                                    defendDecider.setTarget(defendTarget);
                                                    usedAction = true;
                                                }
                                            }
                                            if (usedAction) {
                                                self.setAction(101);
                                                if (GameData.entryValues[self.entryIndex] != 25) {
                                                    self.setTarget(hero);
                                                }
                                                self.setActionCode(25);
                                            } else {
                                                Monster2 rageDecider = self;
                                                PlayerHero rageTarget = GameCanvas.hero;
                                                int rageChance = rageDecider.params[4] * 10000 / rageDecider.totalWeight;
                                                int rageBase = rageDecider.cumulativeWeight;
                                                rageDecider.cumulativeWeight += rageChance;
                                                usedAction = false;
                                                if (rageDecider.attackCharge >= rageDecider.params[10] && rageDecider.roll >= rageBase && rageDecider.roll < rageChance + rageBase) {
                                                    rageDecider.setTarget(rageTarget);
                                                    rageDecider.attackCharge = 0;
                                                    usedAction = true;
                                                }
                                                if (usedAction) {
                                                    self.setAction(102);
                                                    self.setActionCode(25);
                                                    if (GameData.entryValues[self.entryIndex] != 25) {
                                                        self.setTarget(hero);
                                                    }
                                                } else {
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
                                                        self.setActionCode(24);
                                                    } else {
                                                        Monster2 walkDecider = self;
                                                        if (GameData.entryValues[walkDecider.entryIndex] != 25) {
                                                            Actor walkTarget = GameCanvas.hero;
                                                            int walkChance = walkDecider.params[22] * 10000 / walkDecider.totalWeight;
                                                            int walkBase = walkDecider.cumulativeWeight;
                                                            walkDecider.cumulativeWeight += walkChance;
                                                            if (walkDecider.roll >= walkBase && walkDecider.roll < walkChance + walkBase) {
                                                                walkDecider.setAction(1);
                                                                walkDecider.setActionCode(6);
                                                                walkDecider.params[6] = walkDecider.facingOffset(GameCanvas.hero);
                                                                walkDecider.params[7] = walkTarget.posY;
                                                                walkDecider.params[16] = walkDecider.fallVelX != 0 ? Math.abs(walkDecider.fallVelX) >> 8
                                                                        : Math.abs(walkDecider.jumpVelX) >> 8;
                                                                walkDecider.chasing = true;
                                                                walkDecider.setTarget(walkTarget);
                                                            } else {
                                                                walkDecider.enterState(1, walkDecider.direction);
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
            case 22:
                {
                    Actor actor = this;
                    switch (aiState) {
                        case 0:
                            actor.elapsedTicks += actor.getTickRate();
                            if (actor.elapsedTicks >= actor.params[0] * actor.getTickRate()) {
                                actor.setAction(1);
                                actor.setActionCode(1);
                                actor.params[11] = actor.posY;
                                actor.jumpVelX = actor.params[18] << 8;
                                actor.jumpVelY = actor.params[19] << 8;
                                actor.fallVelX = actor.params[39] << 8;
                                actor.fallVelY = actor.params[40] << 8;
                                if (actor.jumpVelX != 0 && actor.jumpVelY != 0) {
                                    actor.posY = -Math.abs(actor.terrain.heights[1]) << 8;
                                    int currentY = actor.posY >> 8;
                                    int startY = actor.params[11] >> 8;
                                    int steps = 0;
                                    if (actor.fallVelX != 0 && actor.fallVelY != 0) {
                                        // Count the frames of the drop, then shift X back by the distance covered in that time
                                        int yVel = actor.jumpVelX >> 8;
                                        for (; currentY < startY; currentY += yVel) {
                                            steps++;
                                            yVel += actor.jumpVelY >> 8;
                                        }
                                        int xVel = actor.fallVelX >> 8;
                                        int distance = 0;
                                        for (int i = 0; i < steps; i++) {
                                            distance += xVel;
                                            xVel += actor.fallVelY >> 8;
                                        }
                                        actor.posX -= distance << 8;
                                    }
                                }
                            }
                            break;
                        case 1:
                            if (actor.jumpVelX == 0 && actor.jumpVelY == 0) {
                                if (actor.isElapsed()) {
                                    actor.setAction(4);
                                    actor.setActionCode(2);
                                }
                            } else if (actor.posY >= actor.params[11]) {
                                actor.posY = actor.params[11];
                                actor.setAction(4);
                                actor.setActionCode(2);
                            }
                            actor.advanceFrame();
                            break;
                        case 4:
                            actor.advanceFrame();
                            if (actor.isElapsed()) {
                                actor.complete();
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

    public final boolean loadStats() {
        if (super.loadStats()) {
            Monster2 self = this;
            int facing = this.direction;
            switch (GameData.entryValues[self.entryIndex]) {
                case 21:
                case 25:
                case 26:
                    Monster2 self2 = self;
                    if (self.hasBits(1074266112)) {
                        self2.removeFlags(1074266112);
                        if (self2.itemId != -1) {
                            self2.statValues[2] = self2.statValues[1] = Monster.getHp(self2.itemId);
                            self2.statValues[5] = Monster.getAttack(self2.itemId);
                            self2.statValues[6] = Monster.getDefense(self2.itemId);
                            self2.statValues[8] = Monster.getHit(self2.itemId);
                            self2.statValues[9] = Monster.getDodge(self2.itemId);
                            self2.statValues[10] = Monster.getCrit(self2.itemId);
                            self2.statValues[7] = Monster.getDropExp(self2.itemId);
                        }
                        self2.params[0] = self2.loadParam(16406);
                        self2.params[12] = self2.loadParam(16418);
                        self2.params[2] = self2.loadParam(16408);
                        self2.params[1] = self2.loadParam(16407);
                        self2.params[8] = self2.loadParam(16409);
                        self2.params[9] = self2.loadParam(16410);
                        self2.params[10] = self2.loadParam(16417);
                        self2.params[3] = self2.loadParam(16411);
                        self2.params[4] = self2.loadParam(16412);
                        self2.params[5] = self2.loadParam(16413);
                        self2.params[13] = self2.loadParam(16414);
                        self2.params[14] = self2.loadParam(16415);
                        self2.params[15] = self2.loadParam(16416);
                        self2.params[10] = self2.loadParam(16417);
                        self2.params[20] = self2.loadParam(16420);
                        self2.params[30] = self2.loadParam(16423);
                        self2.params[17] = self2.loadParam(16419);
                        self2.params[29] = self2.loadParam(16405);
                        self2.params[22] = self2.loadParam(16428);
                        self2.params[21] = self2.loadParam(16427);
                        self2.statValues[11] = self2.params[21];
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
                        self2.statValues[38] = self2.loadParam(16422);
                        if (self2.statValues[38] == 1001) {
                            GameCanvas.isPaused = true;
                        }
                        self2.tier = (byte) self2.loadParam(16421);
                        self2.enterState(0, self2.direction);
                        Actor self3 = self2;
                        switch (GameCanvas.menuPage) {
                            case 1:
                                self3.params[3] += self3.params[3] * StatTables.rects[42][3] / 100;
                                self3.params[4] += self3.params[4] * StatTables.rects[43][3] / 100;
                                self3.params[5] += self3.params[5] * StatTables.rects[44][3] / 100;
                                self3.params[23] += self3.params[23] * StatTables.rects[45][3] / 100;
                                self3.params[24] += self3.params[24] * StatTables.rects[46][3] / 100;
                                self3.params[33] += self3.params[33] * StatTables.rects[47][3] / 100;
                                self3.params[34] += self3.params[34] * StatTables.rects[48][3] / 100;
                                self3.statValues[2] = self3.statValues[1] += self3.statValues[1] * StatTables.rects[49][3] / 100;
                                self3.statValues[5] += self3.statValues[5] * StatTables.rects[50][3] / 100;
                                self3.statValues[6] += self3.statValues[6] * StatTables.rects[51][3] / 100;
                                self3.params[21] = self3.params[21] * StatTables.rects[52][3] / 100;
                                self3.statValues[11] = self3.params[21];
                                self3.params[29] += self3.params[29] * StatTables.rects[53][3] / 100;
                                self3.statValues[8] += self3.statValues[8] * StatTables.rects[54][3] / 100;
                                self3.statValues[9] += self3.statValues[9] * StatTables.rects[55][3] / 100;
                                self3.statValues[10] += self3.statValues[10] * StatTables.rects[56][3] / 100;
                                self3.statValues[7] += self3.statValues[7] * StatTables.rects[57][3] / 100;
                                if (self3.itemId != -1) {
                                    short[][] itemStats = StatTables.itemStats;
                                    int idx = self3.itemId;
                                    byte slot = (byte) StatTables.itemStats[self3.itemId][4];
                                    short[][] itemExtras = StatTables.itemExtras;
                                    int extraIdx = self3.itemId;
                                    if (slot != -1) {
                                        self3.slotStats[slot][0] += self3.slotStats[slot][0] * StatTables.rects[58][3] / 100;
                                    }
                                }
                                break;
                            case 2:
                                self3.params[3] += self3.params[3] * StatTables.rects[42][1] / 100;
                                self3.params[4] += self3.params[4] * StatTables.rects[43][1] / 100;
                                self3.params[5] += self3.params[5] * StatTables.rects[44][1] / 100;
                                self3.params[23] += self3.params[23] * StatTables.rects[45][1] / 100;
                                self3.params[24] += self3.params[24] * StatTables.rects[46][1] / 100;
                                self3.params[33] += self3.params[33] * StatTables.rects[47][1] / 100;
                                self3.params[34] += self3.params[34] * StatTables.rects[48][1] / 100;
                                self3.statValues[2] = self3.statValues[1] += self3.statValues[1] * StatTables.rects[49][1] / 100;
                                self3.statValues[5] += self3.statValues[5] * StatTables.rects[50][1] / 100;
                                self3.statValues[6] += self3.statValues[6] * StatTables.rects[51][1] / 100;
                                self3.params[21] = self3.params[21] * StatTables.rects[52][1] / 100;
                                self3.statValues[11] = self3.params[21];
                                self3.params[29] += self3.params[29] * StatTables.rects[53][1] / 100;
                                self3.statValues[8] += self3.statValues[8] * StatTables.rects[54][1] / 100;
                                self3.statValues[9] += self3.statValues[9] * StatTables.rects[55][1] / 100;
                                self3.statValues[10] += self3.statValues[10] * StatTables.rects[56][1] / 100;
                                self3.statValues[7] += self3.statValues[7] * StatTables.rects[57][1] / 100;
                                if (self3.itemId != -1) {
                                    short[][] itemStats = StatTables.itemStats;
                                    int idx = self3.itemId;
                                    byte slot = (byte) StatTables.itemStats[self3.itemId][4];
                                    short[][] itemExtras = StatTables.itemExtras;
                                    int extraIdx = self3.itemId;
                                    if (slot != -1) {
                                        self3.slotStats[slot][0] += self3.slotStats[slot][0] * StatTables.rects[58][1] / 100;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        Actor self4 = self2;
                        self2.totalWeight = self2.params[1] + self4.params[23] + self4.params[24] + self4.params[33] + self4.params[34] + self4.params[3] + self4.params[4] + self4.params[5] + self4.params[22];
                    }
                    break;
                case 22:
                    Actor self5 = self;
                    if (self.hasBits(1074266112)) {
                        self5.removeFlags(1074266112);
                        if (self5.hasBits(-2147483632)) {
                            self5.removeFlags(-2147483632);
                        }
                        if (self5.equipId != -1) {
                            self5.removeFlags(-2147483616);
                        }
                        self5.params[0] = self5.loadParam(16399);
                        self5.params[18] = self5.loadParam(16400);
                        self5.params[19] = self5.loadParam(16401);
                        self5.params[39] = self5.loadParam(16402);
                        self5.params[40] = self5.loadParam(16403);
                        self5.setAction(0);
                        self5.setActionCode(0);
                    }
                    break;
                default:
                    break;
            }
            this.updateAi();
            return true;
        }
        return false;
    }

    private int facingOffset(Actor actor) {
        int offset = actor.posX;
        if (actor.posX > posX) {
            offset = actor.posX - 20480;
        } else if (actor.posX <= posX) {
            offset = actor.posX + 20480;
        }
        return offset;
    }

    public final void paint(Graphics g) {
        if (GameData.entryValues[entryIndex] == 25) {
            applyOffset(-10);
        }
        super.paint(g);
    }
}
