package unnamed;

import game.Counter;
import game.GameCanvas;
import game.GameUtils;
import game.KindTable;

public final class Monster3 extends Actor {

    private short hpRegen;
    private boolean canSpecial;
    private short skillChance2;
    private boolean canAreaAttack;
    private short skillChance3;
    private boolean canCounter;
    private short chaseChance;
    private short rangedChance;
    private short dashChance;
    private short fleeChance;
    private short critChance;
    private short dodgeChance;
    private short aggroChance;
    private short chaseTime;
    private short idleTime;
    private short moveTime;
    private short retreatTime;
    private short attackRange;
    private short skillRange1;
    private short skillRange2;
    private short skillRange3;
    private short fleeRange;
    private short summonLevel;
    private short targetActorId;
    private short attackType;
    private short bossId;
    private short spawnX;
    private short aiMode;
    private short patrolCount;

    private boolean finished;
    public static Actor currentTarget;
    private int targetX;
    private int targetY;
    private int targetZ;
    private int targetDistance;
    private int attackCooldown = 20;
    private boolean retreatFlag;
    private boolean needsInit = true;

    public final byte[][] getDataTables() {
        return new byte[][]{BUF_SPRITE_IDS, new byte[0]};
    }

    public final void onUpdate() {
        super.onUpdate();
        if (hasOption(8)) {
            resetMotion();
            resetAnimation();
            drawFlags |= 2;
            extraFlags |= 65536;
        }
    }

    public final boolean updateAi() {
        if (!super.updateAi()) {
            return false;
        }
        if (!deathDone && KindTable.entryValues[kind] == 20) {
            tickKindBehavior();
        }
        if (displayHp != stats[1]) {
            displayHp--;
        }
        if (hpBarValue > stats[1] + hpBarStep) {
            hpBarValue -= hpBarStep;
        } else {
            hpBarValue = stats[1];
        }
        switch (KindTable.entryValues[kind]) {
            case 24:
            {
                Monster3 monster = this;
                if (monster.isAnimationDone()) {
                    monster.skillIndex = 0;
                    monster.setState(3, monster.animSet);
                    break;
                } else {
                    monster.moveTowardTarget(GameCanvas.hero);
                    break;
                }
            }
            case 20:
            case 23:
            {
                Monster3 monster = this;
                boolean moving = false;
                if (monster.state != 4 && monster.state != 13 && monster.state < 100) {
                    if (monster.staggered) {
                        monster.finished = true;
                        if (monster.attacker != null) {
                            monster.faceTarget(monster.target);
                        } else {
                            monster.faceTarget(GameCanvas.hero);
                        }
                        monster.setState(13, monster.animSet);
                    } else {
                        if (monster.hasFlag(1074790400)) {
                            monster.finished = true;
                            monster.clearFlag(1074790400);
                            if (monster.attacker != null) {
                                if (monster.attacker.owner == null) {
                                    monster.takeHitFrom(monster.attacker);
                                } else {
                                    monster.takeHitFrom(monster.attacker.owner);
                                }
                            }
                            if (monster.attacker == GameCanvas.hero) {
                                GameCanvas.onHeroAttack();
                            }
                            if (monster.stats[1] <= 0) {
                                monster.onKilled(monster.bossId);
                            } else {
                                if (monster.attacker != null) {
                                    monster.faceTarget(monster.target);
                                } else {
                                    monster.faceTarget(GameCanvas.hero);
                                }
                                monster.setState(5, monster.animSet);
                            }
                        }
                        monster.hurtFlash = false;
                        monster.hurtShake = false;
                    }
                }
                if (GameCanvas.actorSlots[0] >= 0) {
                    monster.target = GameCanvas.actors[GameCanvas.actorSlots[0]];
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
                        monster.sprite.setLoop(15);
                        monster.setAction(lookupAction(1, monster.graphicId));
                        lookupAction(14, monster.graphicId);
                        monster.sprite.advance(8);
                    }
                    if (monster.sprite.isOnFrame(4)) {
                        monster.stats[28] = monster.spawnX;
                        monster.stats[32] = monster.state;
                        monster.setState(0, monster.animSet);
                        monster.finished = true;
                    }
                    moving = true;
                } else if (monster.aiMode == 0) {
                    if (monster.bossId > 0 && GameCanvas.actorSlots[monster.bossId] != -1) {
                        currentTarget = GameCanvas.actors[GameCanvas.actorSlots[monster.bossId]];
                    }
                    if (playerActor != null && playerActor == currentTarget) {
                        monster.finished = true;
                        monster.setFlag(-2147483640);
                        monster.clearFlag(-2147483616);
                        if (monster.stats[27] >= 0) {
                            monster.stats[28] = monster.spawnX;
                            monster.stats[32] = monster.state;
                            BitmapFont.startPath(monster, monster.stats[27]);
                            monster.switchTo(22);
                        }
                        moving = false;
                    } else {
                        moving = true;
                    }
                } else if (monster.aiMode == 3) {
                    if (monster.bossId > 0 && GameCanvas.actorSlots[monster.bossId] != -1) {
                        currentTarget = GameCanvas.actors[GameCanvas.actorSlots[monster.bossId]];
                    }
                    if (playerActor != null && playerActor == currentTarget) {
                        monster.patrolCount--;
                        if (monster.patrolCount < 0) {
                            monster.finished = true;
                            monster.setFlag(-2147483640);
                            monster.clearFlag(-2147483616);
                            if (monster.stats[27] >= 0) {
                                monster.stats[28] = monster.spawnX;
                                monster.stats[32] = monster.state;
                                BitmapFont.startPath(monster, monster.stats[27]);
                                monster.switchTo(22);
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
                    Actor.getBounds(monster.actorId, Actor.hitBoxA);
                    GameCanvas.hero.getBox(1, Actor.hitBoxB);
                    if (GameUtils.rectsOverlap(Actor.hitBoxA, Actor.hitBoxB)) {
                        monster.finished = true;
                        monster.setFlag(-2147483640);
                        monster.clearFlag(-2147483616);
                        if (monster.stats[27] >= 0) {
                            monster.stats[28] = monster.spawnX;
                            monster.stats[32] = monster.state;
                            BitmapFont.startPath(monster, monster.stats[27]);
                            monster.switchTo(22);
                        } else {
                            monster.setState(0, monster.animSet);
                        }
                        moving = false;
                    } else {
                        moving = true;
                    }
                } else if (monster.aiMode == 2) {
                    Actor.getBounds(monster.actorId, Actor.hitBoxA);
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
                            monster.switchTo(22);
                            moving = true;
                        }
                    } else {
                        moving = true;
                    }
                } else if (monster.aiMode == 5) {
                    Actor targetActor = null;
                    if (monster.targetActorId > 0 && GameCanvas.actorSlots[monster.targetActorId] != -1) {
                        targetActor = GameCanvas.actors[GameCanvas.actorSlots[monster.targetActorId]];
                    }
                    if (targetActor == null || !targetActor.hasFlag(1074266112)) {
                        boolean summonCheck = targetActor != null && targetActor.hasOption(1) && (targetActor.stats[1] <= monster.summonLevel || monster.summonLevel == 0 && targetActor.hasFlag(-2147483136));
                        if (summonCheck) {
                            monster.finished = true;
                            monster.setFlag(-2147483640);
                            monster.clearFlag(-2147483616);
                            if (monster.stats[27] >= 0) {
                                monster.stats[28] = monster.spawnX;
                                monster.stats[32] = monster.state;
                                BitmapFont.startPath(monster, monster.stats[27]);
                                monster.switchTo(22);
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
                if (!moving) {
                    switch (monster.state) {
                        case 21:
                            if (monster.action == 8) {
                                if (monster.isAnimationDone()) {
                                    monster.setState(0, monster.animSet);
                                }
                                if (monster.retreatFlag) {
                                    monster.attackTarget(monster.target);
                                } else {
                                    monster.moveTowardTarget(monster.target);
                                }
                            } else {
                                monster.stateTimer = monster.stateTimer + monster.frameStep();
                                if (GameUtils.moveTowardTarget(monster, monster.targetX, monster.targetY, monster.targetZ) || monster.stateTimer > monster.retreatTime * monster.frameStep()) {
                                    if (GameUtils.randomInRange(0, 100) < monster.aggroChance) {
                                        monster.setAction(8);
                                    } else {
                                        monster.setState(0, monster.animSet);
                                    }
                                }
                            }
                            break;
                        case 18:
                        {
                            Monster3 self = monster;
                            if (self.y + self.speedY + self.liftY + self.liftSpeed >= 0) {
                                self.switchTo(11);
                                self.loadAction(11, self.animSet, ACTION_TABLE);
                                self.y = 0;
                                self.liftSpeed = 0;
                                self.liftY = 0;
                                self.speedY = 0;
                            }
                            break;
                        }
                        case 15:
                            if (monster.action == 20) {
                                if (monster.isAnimationDone()) {
                                    monster.setAction(19);
                                }
                            } else if (monster.action == 19) {
                                monster.stateTimer = monster.stateTimer + monster.frameStep();
                                if (monster.isAnimationDone() && monster.stateTimer >= monster.idleTime * monster.frameStep()) {
                                    monster.setAction(21);
                                }
                            } else if (monster.action == 21 && monster.isAnimationDone()) {
                                monster.setState(0, monster.animSet);
                            }
                            break;
                        case 14:
                            monster.moveTowardTarget(monster.target);
                            if (monster.isAnimationDone()) {
                                monster.setState(0, monster.animSet);
                            }
                            break;
                        case 13:
                            monster.invincibleTime = 2;
                            if (monster.isAnimationDone()) {
                                if (GameUtils.randomInRange(0, 100) < monster.critChance) {
                                    monster.setState(14, monster.animSet);
                                    monster.faceTarget(monster.target);
                                } else {
                                    monster.setState(0, monster.animSet);
                                }
                                monster.staggered = false;
                            }
                            break;
                        case 12:
                            monster.invincibleTime = 2;
                            if (monster.isAnimationDone()) {
                                monster.setState(0, monster.animSet);
                            }
                            monster.moveTowardTarget(monster.target);
                            break;
                        case 11:
                            if (monster.isAnimationDone()) {
                                if (monster.stats[1] <= 0) {
                                    monster.onKilled(monster.bossId);
                                } else {
                                    monster.setState(12, monster.animSet);
                                }
                            }
                            break;
                        case 4:
                        {
                            Monster3 self = monster;
                            if (self.dropType != 0) {
                                SmallMap battleMap = GameCanvas.battleScene;
                                battleMap.touchNode(GameCanvas.stageIndex);
                            }
                            if (self.dropType == 2) {
                                ChestPage.chestLevel = self.dataId;
                                if (self.deathTimer == 0) {
                                    self.spawnDrop((byte) 1);
                                } else if (self.deathTimer == 30) {
                                    SpriteAnimator.slowMotion = false;
                                    if (self.stats[38] == 1001) {
                                        GameCanvas.setBossCleared(true);
                                        if (self.extraStats[21] > 0) {
                                            GameCanvas.triggerEvent(self.extraStats[21]);
                                        }
                                    }
                                }
                            } else {
                                self.deathTimer = 30;
                            }
                            self.deathTimer++;
                            if (self.sprite == null || !self.sprite.active) {
                                if (!self.deathDone) {
                                    if (self.isAnimationDone() && self.deathTimer >= 30) {
                                        self.setFlag(1075838976);
                                        self.deathDone = true;
                                        self.clearEffects();
                                        self.clearFlag(-2147483640);
                                        GameCanvas.hero.onEnemyKilled();
                                    }
                                } else if (self.deathTimer >= 30) {
                                    self.fadeOut();
                                }
                            } else {
                                if (self.attackCooldown-- == 20) {
                                    self.sprite.locked = true;
                                    self.clearEffects();
                                }
                                self.sprite.setLoop(15);
                                self.sprite.advance(1);
                                if (self.attackCooldown > 0 || self.deathDone || self.deathTimer < 30) {
                                    if (self.deathTimer >= 30) {
                                        self.fadeOut();
                                    }
                                } else {
                                    self.setFlag(1075838976);
                                    self.deathDone = true;
                                    self.clearFlag(-2147483640);
                                    GameCanvas.hero.onEnemyKilled();
                                }
                            }
                            break;
                        }
                        case 5:
                        {
                            Monster3 self = monster;
                            if (self.isAnimationDone()) {
                                if (self.state == 5 && (self.action == 2 || self.action == 4)) {
                                    self.setState(11, self.animSet);
                                } else if (self.inAir && self.action == 3) {
                                    self.setAction(2);
                                    self.sprite.setFrame(self.resumeAction);
                                } else {
                                    self.setState(0, self.animSet);
                                }
                            }
                            break;
                        }
                        case 3:
                            if (monster.isAnimationDone()) {
                                monster.skillIndex = 0;
                                monster.setState(0, monster.animSet);
                            } else if (monster.retreatFlag) {
                                monster.attackTarget(monster.target);
                            } else {
                                monster.moveTowardTarget(monster.target);
                            }
                            break;
                        case 1:
                            monster.stateTimer = monster.stateTimer + monster.frameStep();
                            if (monster.dashing) {
                                GameUtils.moveTowardTarget(monster, monster.targetX, monster.targetY, monster.targetDistance);
                                if (!monster.isFacing(monster.target)) {
                                    monster.faceTarget(monster.target);
                                }
                                if (monster.stateTimer >= monster.chaseTime * monster.frameStep() && monster.isAnimationDone()) {
                                    monster.setState(0, monster.animSet);
                                    monster.dashing = false;
                                }
                            } else if (monster.isAnimationDone() && monster.stateTimer >= monster.chaseTime * monster.frameStep()) {
                                monster.stateTimer = 0;
                                if (monster.tryRangedAttack()) {
                                    monster.setState(21, monster.animSet);
                                    monster.faceTarget(monster.target);
                                    monster.speedY = 0;
                                    monster.speedX = 0;
                                } else if (monster.shouldFlee()) {
                                    monster.faceTarget(monster.target);
                                    monster.setState(15, monster.animSet);
                                } else if (monster.chooseSkill()) {
                                    monster.setState(3, monster.animSet);
                                    monster.faceTarget(monster.target);
                                } else if (monster.tryChase()) {
                                    monster.setState(1, monster.animSet);
                                } else if (monster.shouldDash()) {
                                    monster.setState(0, monster.animSet);
                                }
                            }
                            break;
                        case 0:
                            monster.stateTimer = monster.stateTimer + monster.frameStep();
                            if (monster.isAnimationDone() && monster.stateTimer >= monster.moveTime * monster.frameStep()) {
                                if (monster.tryRangedAttack()) {
                                    monster.setState(21, monster.animSet);
                                    monster.faceTarget(monster.target);
                                    monster.speedY = 0;
                                    monster.speedX = 0;
                                } else if (monster.shouldFlee()) {
                                    monster.faceTarget(monster.target);
                                    monster.setState(15, monster.animSet);
                                } else if (monster.chooseSkill()) {
                                    monster.setState(3, monster.animSet);
                                    monster.faceTarget(monster.target);
                                } else if (monster.tryChase()) {
                                    monster.setState(1, monster.animSet);
                                } else if (monster.shouldDash()) {
                                    monster.setState(0, monster.animSet);
                                }
                            }
                            break;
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

    public final boolean updateStats() {
        if (super.updateStats()) {
            Monster3 monster = this;
            if (monster.hasFlag(1074266112)) {
                if (KindTable.entryValues[monster.kind] == 24) {
                    monster.stationary = true;
                }
                monster.clearFlag(1074266112);
                if (monster.dataId != -1) {
                    monster.stats[2] = monster.stats[1] = Monster.getHp(monster.dataId);
                    monster.displayHp = monster.stats[1];
                    monster.stats[5] = Monster.getAttack(monster.dataId);
                    monster.stats[6] = Monster.getDefense(monster.dataId);
                    monster.stats[8] = Monster.getHit(monster.dataId);
                    monster.stats[9] = Monster.getDodge(monster.dataId);
                    monster.stats[10] = Monster.getCrit(monster.dataId);
                    monster.stats[7] = Monster.getDropExp(monster.dataId);
                } else {
                    new StringBuffer().append("对应怪物DATAID=-1, m_actorID=").append(monster.actorId).toString();
                    Counter.reset();
                }

                monster.stats[27] = monster.readProperty(16400);

                monster.hpRegen = monster.readProperty(16410);
                monster.canSpecial = monster.readProperty(16408) == 1;
                monster.skillChance2 = monster.readProperty(16412);
                monster.canAreaAttack = monster.readProperty(16411) == 1;
                monster.skillChance3 = monster.readProperty(16416);
                monster.canCounter = monster.readProperty(16414) == 1;
                monster.chaseChance = monster.readProperty(16418);
                monster.rangedChance = monster.readProperty(16419);
                monster.dashChance = monster.readProperty(16420);
                monster.fleeChance = monster.readProperty(16417);

                monster.stats[11] = monster.readProperty(16421);
                monster.critChance = monster.readProperty(16422);
                monster.readProperty(16423);
                monster.readProperty(16426);
                monster.dodgeChance = monster.readProperty(16425);
                monster.readProperty(16424);

                monster.chaseTime = monster.readProperty(16428);
                monster.idleTime = monster.readProperty(16429);
                monster.moveTime = monster.readProperty(16430);
                monster.attackRange = monster.readProperty(16406);
                monster.skillRange1 = monster.readProperty(16409);
                monster.skillRange2 = monster.readProperty(16413);
                monster.skillRange3 = monster.readProperty(16415);
                monster.fleeRange = monster.readProperty(16407);
                monster.summonLevel = monster.readProperty(16405);
                monster.targetActorId = monster.readProperty(16404);
                monster.readProperty(16401);
                monster.attackType = monster.readProperty(16427);
                monster.aggroChance = monster.readProperty(16432);
                monster.retreatTime = monster.readProperty(16433);

                monster.bossId = monster.readProperty(16399);
                monster.aiMode = monster.readProperty(16402);
                monster.patrolCount = monster.readProperty(16403);
                monster.spawnX = monster.readProperty(16401);
                monster.targetZ = monster.readProperty(16431);

                monster.stats[38] = monster.readProperty(16436);
                if (monster.stats[38] == 1001) {
                    GameCanvas.bossStage = true;
                }
                monster.dropType = (byte) monster.readProperty(16435);
                monster.hpBarValue = monster.stats[1];
                if (monster.hasFlag(-2147483647)) {
                    monster.animSet = 3;
                } else {
                    monster.animSet = 2;
                }
                if (KindTable.entryValues[monster.kind] == 24) {
                    monster.setState(3, monster.animSet);
                } else if (KindTable.entryValues[monster.kind] == 23) {
                    monster.setState(0, monster.animSet);
                } else {
                    monster.setState(0, monster.animSet);
                    monster.initPosition();
                }
                monster.extraStats[21] = monster.readProperty(16437);
                monster.extraStats[22] = monster.readProperty(16439);
                monster.extraStats[23] = monster.readProperty(16438);
                // 根据 menuPage 按比例加成属性
                switch (GameCanvas.menuPage) {
                    case 1:
                        monster.hpRegen += monster.hpRegen * DataTables.rects[27][3] / 100;
                        monster.skillChance2 += monster.skillChance2 * DataTables.rects[28][3] / 100;
                        monster.skillChance3 += monster.skillChance3 * DataTables.rects[29][3] / 100;
                        monster.stats[11] += monster.stats[11] * DataTables.rects[30][3] / 100;
                        monster.critChance += monster.critChance * DataTables.rects[31][3] / 100;
                        monster.stats[5] += monster.stats[5] * DataTables.rects[32][3] / 100;
                        monster.stats[6] += monster.stats[6] * DataTables.rects[33][3] / 100;
                        if (monster.dataId != -1) {
                            byte b = (byte) DataTables.itemStats[monster.dataId][4];
                            if (b != -1) {
                                monster.skillParams[b][0] += monster.skillParams[b][0] * DataTables.rects[34][3] / 100;
                            }
                        }
                        monster.stats[2] = (monster.stats[1] += monster.stats[1] * DataTables.rects[35][3] / 100);
                        monster.displayHp = monster.stats[1];
                        monster.stats[8] += monster.stats[8] * DataTables.rects[36][3] / 100;
                        monster.stats[9] += monster.stats[9] * DataTables.rects[37][3] / 100;
                        monster.stats[10] += monster.stats[10] * DataTables.rects[38][3] / 100;
                        monster.stats[7] += monster.stats[7] * DataTables.rects[39][3] / 100;
                        break;
                    case 2:
                        monster.hpRegen += monster.hpRegen * DataTables.rects[27][1] / 100;
                        monster.skillChance2 += monster.skillChance2 * DataTables.rects[28][1] / 100;
                        monster.skillChance3 += monster.skillChance3 * DataTables.rects[29][1] / 100;
                        monster.stats[11] += monster.stats[11] * DataTables.rects[30][1] / 100;
                        monster.critChance += monster.critChance * DataTables.rects[31][1] / 100;
                        monster.stats[5] += monster.stats[5] * DataTables.rects[32][1] / 100;
                        monster.stats[6] += monster.stats[6] * DataTables.rects[33][1] / 100;
                        if (monster.dataId != -1) {
                            byte b = (byte) DataTables.itemStats[monster.dataId][4];
                            if (b != -1) {
                                monster.skillParams[b][0] += monster.skillParams[b][0] * DataTables.rects[34][1] / 100;
                            }
                        }
                        monster.stats[2] = (monster.stats[1] += monster.stats[1] * DataTables.rects[35][1] / 100);
                        monster.displayHp = monster.stats[1];
                        monster.stats[8] += monster.stats[8] * DataTables.rects[36][1] / 100;
                        monster.stats[9] += monster.stats[9] * DataTables.rects[37][1] / 100;
                        monster.stats[10] += monster.stats[10] * DataTables.rects[38][1] / 100;
                        monster.stats[7] += monster.stats[7] * DataTables.rects[39][1] / 100;
                        break;
                    default:
                        break;
                }
            }
            updateAi();
            return true;
        }
        return false;
    }

    private boolean chooseSkill() {
        int hpAmount = GameUtils.randomInRange(0, 100);
        if (isInRange(target, skillRange1) && hpAmount < hpRegen) {
            skillIndex = 0;
            retreatFlag = canSpecial;
            return true;
        }
        int atkType = GameUtils.randomInRange(0, 100);
        if (isInRange(target, skillRange2) && atkType < skillChance2) {
            skillIndex = 1;
            retreatFlag = canAreaAttack;
            return true;
        }
        int attackType = GameUtils.randomInRange(0, 100);
        if (isInRange(target, skillRange3) && attackType < skillChance3) {
            skillIndex = 2;
            retreatFlag = canCounter;
            return true;
        }
        return false;
    }

    private boolean tryChase() {
        if (GameUtils.randomInRange(0, 100) < chaseChance) {
            int attackRange = this.attackRange;
            Actor other = target;
            Actor self = this;
            boolean facing = isFacing(other);
            int dist = Math.abs(self.x - other.x) >> 8;
            // 未朝向目标时只在一半距离内发起
            boolean shouldAttack = facing ? (dist <= attackRange) : (dist <= (attackRange / 2));
            if (shouldAttack) {
                if (GameUtils.randomInRange(0, 100) < rangedChance) {
                    setAction(6);
                    faceTarget(target);
                    targetX = computeTargetX(target);
                    targetY = target.y;
                    targetDistance = (speedX != 0) ? (Math.abs(speedX) >> 8) : (Math.abs(speedY) >> 8);
                    dashing = true;
                } else if (GameUtils.randomInRange(0, 100) < dashChance) {
                    setAction(6);
                    faceTarget(target);
                    Actor dashTarget = target;
                    Actor dashSelf = this;
                    int targetX = dashTarget.x;
                    int dashDist = GameUtils.randomInRange(80, 120);
                    if (dashTarget.x > dashSelf.x) {
                        targetX = dashTarget.x - (dashDist << 8);
                    } else if (dashTarget.x <= dashSelf.x) {
                        targetX = dashTarget.x + (dashDist << 8);
                    }
                    this.targetX = targetX;
                    targetY = target.y;
                    targetDistance = (speedX != 0) ? (Math.abs(speedX) >> 8) : (Math.abs(speedY) >> 8);
                    dashing = true;
                }
            } else {
                setMoveDirection(GameUtils.randomInRange(0, 4));
            }
            return true;
        }
        return false;
    }

    private boolean shouldFlee() {
        int randomValue = GameUtils.randomInRange(0, 100);
        if (isInRange(target, fleeRange) && randomValue < fleeChance) {
            return true;
        }
        return false;
    }

    private boolean tryRangedAttack() {
        if (GameUtils.randomInRange(0, 100) < aggroChance && !target.inAir && GameUtils.approxMagnitude(target.x - x >> 8, target.y - y >> 8) >= 106) {
            targetX = computeTargetX(target);
            targetY = target.y;
            return true;
        }
        return false;
    }

    // 目标旁 40 像素处的 X 坐标（定点数）
    private int computeTargetX(Actor other) {
        int targetX = other.x;
        if (other.x > x) {
            targetX = other.x - 10240;
        } else if (other.x <= x) {
            targetX = other.x + 10240;
        }
        return targetX;
    }

    private boolean shouldDash() {
        if (GameUtils.randomInRange(0, 100) < dodgeChance) {
            return true;
        }
        return false;
    }

    private void moveTowardTarget(Actor other) {
        if (other.state >= 98) {
            return;
        }
        if (other.state != 4 && other.invincibleTime <= 0) {
            if (!canAttack()) {
                return;
            }
            if (overlaps(other)) {
                if (landsHit(other)) {
                    if (other == GameCanvas.hero) {
                        GameCanvas.hero.applyContact(GameCanvas.hero.stats[40]);
                    }
                    other.setFlag(1082130432);
                    other.receiveHit(this);
                    return;
                }
                GameCanvas.hero.onBlocked();
                return;
            }
            return;
        }
    }

    private void attackTarget(Actor other) {
        if (canAttack()) {
            getBox(2, Actor.hitBoxA);
            Actor targetActor = target;
            int atkbase = 0;
            if (Math.abs(y - targetActor.y) <= 6144) {
                atkbase = stats[5];
            }
            SpriteManager.spawn(SpriteData.frames[attackType], Actor.hitBoxA[0], Actor.hitBoxA[1], animSet, (short) atkbase, this);
            other.receiveHit(this);
        }
    }

    public final boolean isInRange(Actor other, int i) {
        int dx = Math.abs(x - other.x) >> 8;
        int dy = Math.abs(y - other.y);
        if (dx <= i && dy <= 6144) {
            return true;
        }
        return false;
    }
}
