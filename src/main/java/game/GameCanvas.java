/*
 * Drives the whole game on one full-screen canvas: a background thread asks for a repaint about
 * every 70 ms, and each paint applies screen shake, runs the current Screen's update and render,
 * then draws the slide-in banner and the transition player. setScreen swaps screens by numeric id;
 * ids with no dedicated Screen class, such as the in-game map (4) and the death menu (23), fall
 * back to this canvas, whose own init, update and render switch on screenId. loadStage brings a
 * stage up for a new game, a loaded save or a stage change, chosen by nextScreenCode, and calls
 * initStage to rebuild the HUD and an 80-slot actor pool. That pool is kept as two doubly linked
 * lists, one active and one free. Each frame, updateViewport spawns or removes map entities by
 * camera overlap and ticks the active actors, while savedTable keeps per-stage actor state across
 * stage changes and save files. Purchase results come back through handle, which grants the
 * matching rewards.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Actor;
import unnamed.BitmapFont;
import unnamed.AnimationData;
import unnamed.BarSprite;
import unnamed.BattleScreen;
import unnamed.Bounds;
import unnamed.Button;
import unnamed.Callback;
import unnamed.Camera;
import unnamed.ConstData;
import unnamed.SpriteAnimator;
import unnamed.EquipPool;
import unnamed.Equipment;
import unnamed.FightScreen;
import unnamed.FontPalette;
import unnamed.Frames;
import unnamed.GameScreen;
import unnamed.HelpScreen;
import unnamed.InfoScreen;
import unnamed.ItemGroup;
import unnamed.ItemSlot;
import unnamed.KeyState;
import unnamed.LoadingScreen;
import unnamed.LogoScreen;
import unnamed.LootDrop;
import unnamed.MainMenuScreen;
import unnamed.MapScene;
import unnamed.MissionMarker;
import unnamed.MissionTrigger;
import unnamed.Monster;
import unnamed.Monster2;
import unnamed.Monster3;
import unnamed.OptionBox;
import unnamed.OptionsMenu;
import unnamed.BlockGrid;
import unnamed.PixelFont;
import unnamed.PlayScreen;
import unnamed.PlayerHero;
import unnamed.PositionedSprite;
import unnamed.QuestManager;
import unnamed.QuestTable;
import unnamed.QuitScreen;
import unnamed.SaveManager;
import unnamed.SaveMenu;
import unnamed.SceneScreen;
import unnamed.Screen;
import unnamed.ScreenFx;
import unnamed.ScreenWipe;
import unnamed.Settings;
import unnamed.ShopScreen;
import unnamed.SkillCache;
import unnamed.SmallMap;
import unnamed.SmsPayCanvas;
import unnamed.SpriteManager;
import unnamed.StageScreen;
import unnamed.StoryScreen;
import unnamed.TargetScreen;
import unnamed.TextBox;
import unnamed.TextTable;
import unnamed.TileMap;
import unnamed.TileMapRenderer;
import unnamed.TransitionPlayer;

public final class GameCanvas extends FullCanvas implements Callback, Screen, Runnable {
    /**
     * Set by the auto-save point in spawnActor and cleared by unloadStage; while true, paintFrame
     * and paintOverlay skip the HUD.
     */
    public static boolean isLoadStage = false;
    /**
     * Also stored in actorPool[0] by initStage, so it is ticked and drawn through the same linked
     * lists as every other actor.
     */
    public static PlayerHero hero;// 主角对象
    /**
     * Read by this canvas's init, update and render to pick the in-game (4) or death (23) branch,
     * so setScreen assigns it before calling init.
     */
    public static int screenId; // 当前屏幕 ID
    public static int prevScreenId; // 上一屏幕 ID
    // 当前绘图对象
    public static Graphics currentGraphics;

    public static QuestManager questManager;
    public static DirectGraphics directGraphics;
    public static TileMapRenderer mapRenderer;
    public static PixelFont textRenderer;

    /**
     * Either a dedicated Screen object or this canvas itself; paint skips all screen work while it
     * is null.
     */
    public static Screen currentScreen;

    public static AnimationData[] animations = new AnimationData[5]; // 动画资源
    public static ItemGroup[] tileSets = new ItemGroup[10]; // 图片资源

    // ===== 菜单状态 =====
    private static int menuMaxA = 0;
    /**
     * menuMaxA/B/C and menuCurA/B/C hold, per difficulty 0, 1 and 2, the stage total and the
     * unlocked count, read from rows 16 to 18 of GameData.rects by initScreens and returned by
     * getStageMax and getStageCount.
     */
    private static int menuCurA = 0;
    private static int menuMaxB = 0;
    private static int menuCurB = 0;
    private static int menuMaxC = 0;
    private static int menuCurC = 0;
    public static boolean potionUsed = false;

    public static int maxCount = 25;
    public static int sceneId;

    public static int difficulty = 0;
    // ===== 消息框 =====
    private static OptionBox messageBox; // 通用弹出框
    /**
     * Counts update frames while the message box rests on screen; at 15 the box starts sliding out
     * to the left.
     */
    private static int messageTimer = 0; // 消息框停留计时

    /**
     * Twenty rows of three bytes; a new game (nextScreenCode 0) zeroes every cell.
     */
    public static byte[][] slotTable = new byte[20][3];
    /**
     * selectedSlot and lastSlot use -1 for no selection.
     */
    public static int selectedSlot = -1;
    public static int lastSlot = -1;
    public static boolean isDialogOpen = false;

    // ===== 帧计数 =====
    public static int tickCount = 0;// 每 30 帧加一
    /**
     * Bumped once per paint while a screen is active; update derives the timing of the scrolling
     * banner from it, and initTime resets it.
     */
    public static int frameCount = 0; // 总帧数

    /**
     * Both reset to -1 when a new game starts in loadStage.
     */
    public static int hoverIndex = -1;
    public static int pressIndex = -1;

    /**
     * Created once by initScreens and reset on stage entry and before leaving the map screen for
     * screens 7 and 12.
     */
    public static OptionBox dialogBox; // 对话框UI
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static boolean isSoundOn = true;
    private static boolean helpEnabled = true;

    /**
     * Only tested against null here; achievement progress goes through static AchievementManager
     * calls, which are skipped while this is null.
     */
    public static AchievementManager achievementLog;

    // ===== 关卡/任务 =====
    private static Button titleButton; // 页面标题按钮
    private static OptionBox titleBox; // 标题信息框
    private static Monster titleSlideA;
    private static Monster titleSlideB;
    private static Button bannerButton;
    private static OptionBox bannerBox;
    private static Monster bannerSlideA;
    private static Monster bannerSlideB;
    public static PositionedSprite captionSprite;
    /**
     * The remaining fields are mostly HUD widgets and images created lazily by initStage and kept
     * across stages, so they are null until the first stage loads.
     */
    public static boolean autoPotion = true;
    public static Image digitsImage;
    /**
     * Static so that constructing a second canvas does not start a second game loop.
     */
    private static Thread gameThread;
    public static GameCanvas instance;
    public static TransitionPlayer transitionPlayer;
    public static boolean isReady = false;
    /**
     * 0 starts a new game, 1 restores a save, 2 enters another stage at the spot set by
     * setPendingTarget; loadStage ignores any other value.
     */
    public static byte nextScreenCode;
    public static Image backgroundImage = null;
    private static boolean isPausedOverlay = false;

    /**
     * comboDisplayTimer counts frames left for the combo bonus text; comboCount is the current
     * chain and is cleared once the timer runs out.
     */
    private static int comboDisplayTimer;
    private static int comboCount;
    // 攻击力加成与暴击加成
    public static int attackBonus = 0;
    public static int critBonus = 0;
    public static Actor focusedActor;

    // ===== 日志系统（战斗记录） =====
    private static Vector logLines = new Vector(8); // 日志文本内容
    /**
     * A ring of five timers indexed by logIndex, which wraps 0 to 4, so the sixth log line reuses
     * the first timer.
     */
    private static int[] logTimers = new int[5]; // 每条日志显示时间
    private static int logIndex;
    private static Button hudButton;
    private static TextBox hudTextBox;
    private static Button toggleButton;
    private static BarSprite hpBar; // 血条
    private static BarSprite mpBar; // 魔法条
    private static BarSprite chargeBar;
    private static boolean hintVisible = false;
    /**
     * Last value of hero.stats[19] shown in hudTextBox; -1 forces a refresh on the next update.
     */
    private static int lastTextValue;
    public static ItemSlot[] buttons;
    private static Image[] hongImages;// 血槽图片
    private static Image[] huangImages; // 蓝槽图片
    private static Image boliImage;
    private static Image jinyanImage;
    private static Button statusButton;
    public static SmallMap smallMap;
    private static String popupName = "";
    /**
     * Four slots: 0 and 1 take stats[1] and stats[2] for targets of tier 0 or -1, 2 and 3 for any
     * other tier.
     */
    private static int[] popupStats = new int[4]; // 生命值和最大生命值

    /**
     * Frames left to show the target popup; setPopup sets it to 10 and paintHud counts it down.
     */
    private static int popupTimer = 0; // 弹出时间
    private static short[] popupPos = new short[4]; // 弹出框位置
    /**
     * Four entries; clearPath and a new game set the third value of each to -1.
     */
    public static int[][] pathPoints = { { 106, 296, -1, 0 }, { 136, 296, -1, 0 },
            { 164, 296, -1, 0 }, { 194, 296, -1, 0 } };
    public static boolean isMapDirty;
    /**
     * Counts paints up to the point where tickCount advances.
     */
    private static int frameAccumulator = 0;
    private int keyCount = 0;
    public static boolean keepRunning = true;
    public int stepCounter;

    public static int[] stageIds;
    public static int stageIndex;

    // ===== 实体链表 =====
    public static int[] nextEntity = new int[80];
    /**
     * Slot links for the actor pool: nextEntity and prevEntity chain either the active list (head
     * firstEntity) or the free list (head freeEntity); every slot is on exactly one of them, and
     * -1 ends a list.
     */
    private static int[] prevEntity = new int[80];
    public static int firstEntity;
    private static int freeEntity;
    /**
     * Links of the depth-sorted draw list built each frame by paintActors.
     */
    private static int[] sortedNext = new int[80];
    /**
     * Reused as a saved next pointer by the tick loops, so an actor can leave the active list
     * while it is being ticked.
     */
    public static int drawHead;
    /**
     * Indexed by map entity id; holds the pool slot of that entity's actor or -1 when it has none.
     * unloadStage sets it to null, so it must be allocated with at least GameData.nodeCount
     * entries before initStage runs.
     */
    public static short[] entityZ;
    /**
     * Per map entity, the bitmask of map cells its bounds cover, filled by initStage through
     * computeCellMask.
     */
    public static long[] entityMask;
    public static Actor[] actorPool = new Actor[80];

    /**
     * Actor type used by spawnActor when it is called with a negative entity index; spawnActor
     * puts it back to -1 once used.
     */
    private static int pendingActorType = -1;
    /**
     * True on the first map update after a stage loads and passed to the map renderer; cleared
     * after that update.
     */
    private static boolean firstMapFrame = true;

    /**
     * currentGroup is the running scripted group (-1 for none), currentIndex its step (-1 before
     * the first step), and groupTick a sub-step counter used by slow playback.
     */
    public static int currentGroup;
    public static int currentIndex;
    public static int groupTick;
    public static int focusIndex;
    public static Actor focusActor;
    /**
     * Position and facing given to the hero when nextScreenCode 2 enters a stage; set by
     * setPendingTarget.
     */
    private static int pendingX;
    private static int pendingY;
    private static int pendingZ;
    /**
     * Saved actor state: keys are decimal strings of a long holding the stage in bits 32 to 39 and
     * the entity id in the low 32 bits; values are int arrays in the order given by the actor's
     * save maps.
     */
    private static Hashtable savedTable = new Hashtable();

    // ===== 死亡界面 =====
    private static Button deathButtonA;
    private static Button deathButtonB;
    private static TextBox deathTextBox;
    private static OptionBox deathDialog;
    public static boolean isTipsEnabled = true;

    // ===== 顶部滚动提示条 =====
    private static boolean tipBannerVisible;
    private static int tipOffset; // 滚动偏移
    private static int tipPhase; // 滚动阶段（进入/停留/退出）
    private static int tipWait; // 停留计时
    /**
     * tipPhase 0 slides the top banner in, 1 holds it for about 17 frames, 2 slides it out and
     * then hides it.
     */
    private static int tipIndex; // 当前提示索引

    /**
     * shakeTime, shakeX and shakeY are set by playEffect; offsetX and offsetY hold the translation
     * applied last frame so paint can undo it.
     */
    private int shakeTime = 0; // 当前震屏剩余时间（单位：帧）
    private int shakeX = 0; // X 方向震动幅度
    private int shakeY = 0; // Y 方向震动幅度
    private int offsetX = 0; // 当前帧应用的 X 方向偏移
    private int offsetY = 0; // 当前帧应用的 Y 方向偏移
    public static int maxCombo = 0;// 最高连击
    public static int hitsTaken = 0;
    public int stageDifficulty = 0;
    /**
     * Counted up by update on the map screen while isTimerOn is set; at 60 the game switches to
     * screen 34.
     */
    public static int comboTimer = 0;// 计时器
    public static boolean isTimerOn = false;// 计时器是否开启
    public static boolean isPaused = false;
    private static OptionBox infoBox; // 任务追踪框
    /**
     * Actor id and countdown for a delayed spawn near the hero; -1 means none is pending.
     */
    private static int hintActor = -1;
    private static int hintTimer = -1;
    public static boolean isHintActive = false;
    /**
     * Percent chance read by scheduleSpawn from GameData.
     */
    private static int spawnChance = 0;
    /**
     * currentHp/lowHpPulse and currentEnergy/energyPulse drive the red low-health ring and the
     * yellow full-energy ring drawn by render; the *On flags mark that the pulse has already
     * started for the current state.
     */
    private int currentHp = 0;
    private int lowHpPulse = 0;
    private boolean lowHpPulseOn = false;
    private int currentEnergy = 0;
    private int energyPulse = 0;
    private boolean energyPulseOn = false;
    public static boolean isAnimEnabled = true;
    private static boolean isBannerActive = false;
    /**
     * State of the scrolling tip bar on the map screen: bannerStep runs 0 to 10 while the backdrop
     * opens, then the text scrolls left by bannerSpeed pixels a frame, and 1000 to 1010 closes the
     * backdrop.
     */
    private static short bannerTextIndex = 0;
    private static short bannerStep = 0;
    private static short bannerX = 0;
    private static short bannerWidth = 0;
    private static Bounds bannerBounds = null;
    private static short bannerSpeed = 3;
    /**
     * Last computed seconds value that started a scroll, so the same value does not start it
     * twice.
     */
    private static short bannerLastSecond = -1;
    private static Image buf1Image = null;
    private static Image buf2Image = null;
    private static Image buf3Image = null;
    /**
     * Cursor over the three death-menu options; wraps from 0 to 2 and back.
     */
    private static int menuCursor = 0;
    public static boolean hasPurchased = false;
    public static boolean hasUnlimited = false;
    public static boolean hasRevived = false;
    // 每档礼包包含的道具编号
    private static short[][] rewardItemIds = new short[][] { { 148, 149, 150, 151 }, { 153, 154, 155, 156 },
            { 158, 159, 160, 161 }, { 163, 164, 165, 166 } };
    public static boolean isSkipped = false;
    public static boolean isPromoShown = false;

    static {
        // Runs once when the class is first loaded, before any canvas exists.
        TileMapRenderer.init();
        (new String[1])[0] = "emulator.Emulator";
    }

    public static void refreshHud() {
        // dialogBox is built by initScreens, which has to run before this.
        dialogBox.reset();
    }

    // 展示消息
    public static void showMessage(String msg) {
        // The box is sized to its text first, so contentWidth and contentHeight are valid for the
        // placement below.
        messageBox.setVisible(true);
        messageBox.showCentered(msg);

        // 定位到屏幕底部居中
        messageBox.bounds.setAll(320 - messageBox.contentWidth >> 1, 240 - messageBox.contentHeight,
                messageBox.contentWidth, messageBox.contentHeight);

        // 从屏幕右侧滑入
        messageBox.slideIn((short) 320, messageBox.bounds.getY(), messageBox.bounds.getWidth(),
                messageBox.bounds.getHeight(), 3);

        // Clearing the timer restarts the 15-frame rest that update counts before sliding the box
        // out.
        messageBox.showBackground = true;
        messageTimer = 0;
    }

    // 展示大标题
    public static void showTitle(String title) {
        // bannerBox is created by initStage, so a title shown before the first stage is dropped
        // silently.
        if (bannerBox != null) {
            bannerBox.showCentered(title);
            bannerSlideA.reset();
            bannerSlideB.reset();
        }
    }

    // 展示副标题
    public static void showSubtitle(String subtitle) {
        // No null check here: initScreens must have built titleBox and both slide objects first.
        titleBox.showCentered(subtitle);
        titleSlideA.reset();
        titleSlideB.reset();
    }

    // 初始化菜单界面
    public static void initScreens() {
        // Column 3 of each row is read as the stage total and column 1 as the unlocked count.
        menuMaxA = unnamed.GameData.rects[16][3];
        menuCurA = unnamed.GameData.rects[16][1];
        menuMaxB = unnamed.GameData.rects[17][3];
        menuCurB = unnamed.GameData.rects[17][1];
        menuMaxC = unnamed.GameData.rects[18][3];
        menuCurC = unnamed.GameData.rects[18][1];
        difficulty = 0;

        // 初始化消息框
        messageBox = new OptionBox(0, 0, 3);
        messageBox.setVisible(false);
        messageTimer = 0;
        // 从上方滑入的页面标题
        titleButton = new Button(18, 1);
        titleButton.refresh();
        // The slide object gets the button, 25, and a start point one button-height above the top
        // edge at the button's x, with y 240 as the end.
        titleSlideA = new Monster(titleButton, 25, titleButton.bounds.getX(),
                -titleButton.bounds.getHeight(), titleButton.bounds.getX(), 240);
        titleButton.setVisible(false);
        titleBox = new OptionBox(18, 2, 3);
        titleBox.separatorColor = 0xC0A482;
        titleSlideB = new Monster(titleBox, 25, titleButton.bounds.getX(),
                -titleButton.bounds.getHeight(), titleButton.bounds.getX(), 240);
        titleBox.setVisible(false);
        // Guarded so a repeated call keeps the existing dialog box and its state.
        if (dialogBox == null) {
            dialogBox = new OptionBox((byte) 0, 6);// 对话框
            dialogBox.reset();
        }
    }

    // 获取当前页已解锁的关卡数
    public static int getStageCount() {
        // Any difficulty outside 0 to 2 yields 0 unlocked stages.
        switch (difficulty) {
        case 0:
            return menuCurA;
        case 1:
            return menuCurB;
        case 2:
            return menuCurC;
        default:
            return 0;
        }
    }

    // 获取当前页的关卡总数
    public static int getStageMax() {
        // Same mapping as getStageCount, giving totals instead.
        switch (difficulty) {
        case 0:
            return menuMaxA;
        case 1:
            return menuMaxB;
        case 2:
            return menuMaxC;
        default:
            return 0;
        }
    }

    /**
     * Builds the single canvas, shows the logo screen and starts the game loop once. instance is
     * set before setScreen(17) because setScreen falls back to instance for ids it has no class
     * for.
     */
    public GameCanvas() {
        setFullScreenMode(true); // 全屏模式

        instance = this;
        transitionPlayer = new TransitionPlayer(); // 初始化转场播放器
        digitsImage = GameUtils.loadImage("number");

        // Screen 17 is the logo screen.
        setScreen(17);

        initTime(); // 初始化时间

        // Guards against starting a second loop thread if another canvas is built.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    public static int getScreenId() {
        return screenId;
    }

    // 根据传入参数设置当前屏幕
    public static void setScreen(int screenType) {
        // Net effect: prevScreenId always ends up holding the id being left, since when the two
        // already match the assignment changes nothing.
        if (screenId != prevScreenId) {
            prevScreenId = screenId;
        }
        // 回收旧界面
        if (currentScreen != null) {
            // The old screen is disposed before the new one is made, so two screens never hold
            // resources at once.
            currentScreen.dispose();
            currentScreen = null;
        }
        // Set before init is called, because this canvas's init and update switch on screenId.
        screenId = screenType;

        // 创建新界面
        byte newScreenId = (byte) screenType;
        Screen newScreen = null;
        switch (newScreenId) {
        case 2:
            newScreen = new MainMenuScreen();
            break;
        case 3:
            newScreen = new LoadingScreen();
            break;
        case 7:
            newScreen = new SceneScreen(0);
            break;
        case 8:
            newScreen = new QuitScreen();
            break;
        case 9:
            newScreen = new HelpScreen();
            break;
        case 10:
            newScreen = new InfoScreen();
            break;
        case 12:
            newScreen = new SceneScreen(100);
            break;
        case 13:
            newScreen = new SceneScreen(101);
            break;
        case 14:
            newScreen = new SceneScreen(104);
            break;
        case 15:
            newScreen = new SceneScreen(103);
            break;
        case 16:
            newScreen = new SceneScreen(102);
            break;
        case 17:
            newScreen = new LogoScreen();
            break;
        case 19:
            newScreen = new GameScreen();
            break;
        case 21:
            newScreen = new OptionsMenu();
            break;
        case 31:
            newScreen = new SceneScreen(105);
            break;
        case 32:
            newScreen = new SceneScreen(14);
            break;
        case 34:
            newScreen = new SceneScreen(107);
            break;
        case 35:
            newScreen = new ShopScreen();
            break;
        case 36:
            newScreen = new StoryScreen();
            break;
        case 101:
            newScreen = new PlayScreen();
            break;
        case 102:
            newScreen = new BattleScreen();
            break;
        case 103:
            newScreen = new FightScreen();
            break;
        case 104:
            newScreen = new TargetScreen();
            break;
        case 105:
            newScreen = new StageScreen();
            break;
        default:
            // 其余编号（游戏界面、死亡界面等）由画布自身处理
            if (instance != null) {
                // Ids with no case here, such as 4 and 23, run on this canvas; dispose on it does
                // nothing, so switching between them keeps its state.
                newScreen = instance;
            }
            break;
        }
        currentScreen = newScreen;

        // Only happens for a fallback id before the constructor has set instance.
        if (newScreen == null) {
            Counter.reset();
        }
        if (currentScreen != null) {
            currentScreen.init();// 初始化
        }
    }

    // 加载关卡所需的界面资源并重建实体池
    private static void initStage() {
        // Loads the stage HUD art, rebuilds the actor pool, places the hero and the camera, and
        // draws the first map viewport. Widgets behind null checks are built once and reused on
        // later stages.
        backgroundImage = GameUtils.loadImage("suo");
        Equipment.icon = GameUtils.loadImage("cd");
        buf1Image = GameUtils.loadImage("buf1");
        buf2Image = GameUtils.loadImage("buf2");
        buf3Image = GameUtils.loadImage("buf3");
        // Paused state is cleared so a stage never starts frozen.
        isReady = true;
        isPaused = false;
        dialogBox.reset();
        SpriteManager.clear();
        tipBannerVisible = false;
        // Rebuilds the quest-tracking text; infoBox is still null on the very first call, so
        // nothing is shown until it exists.
        refreshTipText();
        if (bannerButton == null) {
            bannerButton = new Button(13, 3);
        }
        if (bannerSlideA == null) {
            bannerSlideA = new Monster(bannerButton, 20, -bannerButton.bounds.getWidth(),
                    bannerButton.bounds.getY(), 320, bannerButton.bounds.getY());
        }
        bannerButton.setVisible(false);
        if (bannerBox == null) {
            bannerBox = new OptionBox(13, 5, 3);
        }
        bannerBox.separatorColor = 0xC0A482;
        if (bannerSlideB == null) {
            bannerSlideB = new Monster(bannerBox, 20, -bannerBox.bounds.getWidth(),
                    bannerBox.bounds.getY(), 320, bannerBox.bounds.getY());
        }
        bannerBox.setVisible(false);
        hintVisible = false;
        if (statusButton == null) {
            statusButton = new Button(15, 19);
        }
        if (infoBox == null) {
            infoBox = new OptionBox(15, 16, 20);
            infoBox.setVisible(true);
        }
        if (jinyanImage == null) {
            jinyanImage = GameUtils.loadImage("jinyancao");
        }
        if (chargeBar == null) {
            chargeBar = new BarSprite(15, 17, 1, 1, jinyanImage);
            chargeBar.setDirection(0);
            chargeBar.setVisible(true);
        }
        if (hongImages == null) {
            hongImages = new Image[1];
            hongImages[0] = GameUtils.loadImage("hong_1");
        }
        if (huangImages == null) {
            huangImages = new Image[1];
            huangImages[0] = GameUtils.loadImage("huang_2");
        }
        if (boliImage == null) {
            boliImage = GameUtils.loadImage("boliqiu");
        }
        if (hpBar == null) {
            hpBar = new BarSprite(7, hongImages);
            hpBar.setDirection(1);
        }
        if (mpBar == null) {
            mpBar = new BarSprite(8, huangImages);
            mpBar.setDirection(1);
        }
        if (hudButton == null) {
            hudButton = new Button(15, 1);
        }
        if (hudTextBox == null) {
            hudTextBox = new TextBox(15, 2);
        }
        if (buttons == null) {
            buttons = new ItemSlot[4];
            buttons[0] = new ItemSlot(15, 3, null);
            buttons[1] = new ItemSlot(15, 4, null);
            buttons[2] = new ItemSlot(15, 5, null);
            buttons[3] = new ItemSlot(15, 6, null);
        }
        // 恢复存档中的技能栏
        if (SaveManager.savedSkillIds != null) {
            // Entry 0 empties the slot, -1 leaves it as it is, any other value is a skill id
            // looked up in SkillCache; ids not in the cache leave the slot unchanged. The array
            // must not be longer than buttons, which has four slots.
            for (int i = 0; i < SaveManager.savedSkillIds.length; i++) {
                if (SaveManager.savedSkillIds[i] == 0) {
                    buttons[i].setItem((Equipment) null);
                } else {
                    if (SaveManager.savedSkillIds[i] == -1) {
                        continue;
                    }
                    int skillId = SaveManager.savedSkillIds[i];
                    if (SkillCache.entries.containsKey(String.valueOf(skillId))) {
                        Equipment skill = (Equipment) SkillCache.entries.get(String.valueOf(skillId));
                        buttons[i].setItem(skill);
                    }
                }
                // Marking each entry as applied stops a later initStage from restoring the same
                // skills again.
                SaveManager.savedSkillIds[i] = -1;
            }
        }
        // The small map is built and framed once; only its stage is changed on later stage loads.
        if (smallMap == null) {
            smallMap = new SmallMap();
            smallMap.init();
            smallMap.loadResources();
            smallMap.showLinks = true;
            SmallMap.reset();
            Bounds frame = new Bounds(Frames.getRect(16, 1));
            smallMap.setFrame(frame);
        }
        if (toggleButton == null) {
            toggleButton = new Button(16, 1);
            toggleButton.setVisible(smallMap.isOpen());
            toggleButton.refresh();
        }
        // Blanking the HUD text and setting lastTextValue to -1 makes the next map update redraw
        // the stats[19] value.
        hudTextBox.clear();
        lastTextValue = -1;
        logLines.removeAllElements();
        logIndex = 0;
        updateTipProgress();
        smallMap.setStage((short) stageIndex);
        // The hint text is shown only when the small map reports it is ready.
        if (SmallMap.ready) {
            hintVisible = true;
        } else {
            hintVisible = false;
        }
        // Each slot's sprite is released before the slot gets a fresh Actor, so sprites from the
        // previous stage are not kept.
        for (int i = 0; i < actorPool.length; i++) {
            if (actorPool[i] != null && actorPool[i].sprite != null) {
                actorPool[i].sprite.release();
                actorPool[i].sprite = null;
            }
            actorPool[i] = new Actor();
        }
        if (hero == null) {
            hero = new PlayerHero();
        }
        // hero survives across stages but its sprite is cleared, and it always takes slot 0.
        hero.sprite = null;
        actorPool[0] = hero;
        // 建立空闲链表
        for (int i = 0; i < 80; i++) {
            // Every slot starts on the free list in index order: 0 links to 1, 1 to 2, up to 79,
            // and every status is -1.
            nextEntity[i] = (short) (i + 1);
            prevEntity[i] = (short) (i - 1);
            actorPool[i].status = -1;
        }
        prevEntity[0] = -1;
        nextEntity[79] = -1;
        // No actor is active yet; slot 0 is the first to be handed out.
        firstEntity = -1;
        freeEntity = 0;
        // No map entity has an actor yet, and each entity's cell mask is computed once here
        // because it depends only on its stored bounds.
        for (int i = 0; i < GameData.nodeCount; i++) {
            entityZ[i] = -1;
            copyActorBounds(i, Actor.hitBoxA);
            entityMask[i] = computeCellMask(Actor.hitBoxA);
        }
        // Camera limits span the whole map.
        Camera.bounded = false;
        Camera.limits[0] = 0;
        Camera.limits[1] = 0;
        Camera.limits[2] = (short) mapRenderer.map.width;
        Camera.limits[3] = (short) mapRenderer.map.height;
        ScreenFx.reset();
        // Because freeEntity is 0 here, map entity 0 takes slot 0, where hero was just placed; the
        // default branch of spawnActor leaves the hero object in that slot.
        spawnActor(0, true);
        hero.init();
        hero.centerCamera();
        Camera.moveCamera(false);
        if (hero != null) {
            hero.setPendingLoot((LootDrop) null);
            hero.sprite.setFrameData(hero.animBuffer);
        }
        // Counters kept by Actor and the fade state are zeroed so nothing from the previous stage
        // carries over.
        Actor.pendingCount = 0;
        firstMapFrame = true;
        ScreenFx.fadeAlpha = 0;
        ScreenFx.fadeStep = 0;
        Actor.freezeCount = 0;
        KeyState.reset();
        // firstMapFrame is true at this point, which the renderer receives for the first draw of
        // the new map.
        mapRenderer.updateViewport(Camera.scrollX, Camera.scrollY, firstMapFrame);
        ConstData.scriptRunning = false;
    }

    // 按 nextScreenCode 开始新游戏、读档或切换地图
    public static void loadStage() {
        switch (nextScreenCode) {
        // New game: stats, transformation, pending scene table and all per-run tables are reset
        // after the stage is built.
        case 0:
            initStage();
            setScreen(4);
            hero.resetStats();
            hero.setTransformed(false);
            BitmapFont.startPath(hero, -1);
            updateViewport();
            hero.updateBuffs();
            // pathPoints is left as it is, so only its third column is reset below.
            SaveManager.savedTable = null;
            for (int i = 0; i < pathPoints.length; i++) {
                pathPoints[i][2] = -1;
            }
            for (int i = 0; i < slotTable.length; i++) {
                slotTable[i][0] = 0;
                slotTable[i][1] = 0;
                slotTable[i][2] = 0;
            }
            tickCount = 0;
            hoverIndex = -1;
            pressIndex = -1;
            if (hero.animBuffer != null) {
                for (int i = 0; i < hero.animBuffer.length; i++) {
                    hero.animBuffer[i] = 0;
                }
            }
            if (buttons != null) {
                for (int i = 0; i < buttons.length; i++) {
                    if (buttons[i] != null) {
                        buttons[i].setItem((Equipment) null);
                    }
                }
            }
            break;
        // Load a save: the hero's stored state is copied in, buffs and equipment effects are
        // reapplied, and saved actors are restored before the first viewport update.
        case 1:
            initStage();
            hero.copyFrom(SaveManager.savedState);
            hero.centerCamera();
            Camera.moveCamera(false);
            PlayerHero.resetBuffs();
            hero.applyEquipEffects();
            // stats[35] equal to 1 puts the hero back in the transformed state.
            if (hero.stats[35] == 1) {
                hero.setTransformed(true);
            } else {
                hero.setTransformed(false);
            }
            ConstData.scriptQueue = null;
            ConstData.scriptQueue = null;
            ConstData.varValues = SaveManager.savedVarValues;
            // Restores the entries of savedTable for this stage by spawning each recorded entity
            // and writing back its values.
            restoreEntities(stageIndex);
            updateViewport();
            updateTipProgress();
            hero.updateBuffs();
            if (pathPoints != null) {
                pathPoints = null;
            }
            // pathPoints is replaced by the array SaveManager loaded.
            pathPoints = SaveManager.savedTable;
            // When a loaded script is already running, the map screen is not entered here.
            if (!ConstData.scriptRunning) {
                setScreen(4);
            }
            // Pauses the calling thread for 1.5 seconds before the wipe starts.
            try {
                Thread.sleep(1500L);
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        // Stage change: the hero is placed at the spot and facing recorded by setPendingTarget,
        // and the target stage's saved actors are restored.
        case 2:
            initStage();
            hero.setPos(pendingX, pendingY);
            hero.setMoveDir(pendingZ);
            hero.playSequence(0, pendingZ, Actor.ACTION_TABLE);
            restoreEntities(stageIndex);
            hero.centerCamera();
            Camera.moveCamera(false);
            setScreen(4);
            updateViewport();
            if (hero.stats[35] == 1) {
                hero.setTransformed(true);
                break;
            }
            hero.setTransformed(false);
            break;
        default:
            break;
        }
        // All three cases and any other code end with the same screen wipe, var reset and key
        // reset.
        ScreenWipe.startScreenWipe((short) 2, (byte) 0);
        // 清零类型为 2 的变量
        for (int i = 0; i < ConstData.varValues.length; i++) {
            // Script variables of type 2 are zeroed on every stage load, whatever the load path.
            if (ConstData.varTypes[i] == 2) {
                ConstData.varValues[i] = 0;
            }
        }
        // Clears keys held during the load so they do not act on the first map frame.
        KeyState.reset();
    }

    /**
     * Calls paintFront on every active actor in list order; paintFrame calls it after the HUD and
     * combo text, so those parts appear above the HUD.
     */
    private static void paintEntities(Graphics g) {
        for (int index = firstEntity; index >= 0; index = nextEntity[index]) {
            Actor actor = actorPool[index];
            actor.paintFront(g);
        }
    }

    // 绘制整个游戏画面
    public static final void paintFrame(Graphics g) {
        // 清屏（填充黑色背景）
        paintBackground(g);
        // Drawing order matters: map and actors first, then the HUD, soft keys and combo text,
        // then front layers, effects, blocks, banners, the wipe and the flash last.
        ScreenFx.update();
        // 绘制地图和角色
        paintActors(g);
        SpriteAnimator.updateAll(g);
        SpriteManager.draw(g);

        if (!isLoadStage) {
            // 绘制 HUD（生命槽、按钮等）
            paintHud(g);
        }

        // 绘制软键文字
        GameUtils.drawOutlinedText(g, TextTable.mainMenuItems[0], 0, 240, // 左下角
                36 // 左下对齐
        );

        GameUtils.drawOutlinedText(g, TextTable.mainMenuItems[1], 320, 240, // 右下角
                40 // 右下对齐
        );

        if (isSoundOn) {
            GameUtils.drawOutlinedText(g, TextTable.mainMenuItems[3], 140, 240, 40);
        }

        Graphics savedGraphics = g;
        g.setClip(0, 0, 320, 240);
        // Bonuses grow in steps: attack gains 5 for every 10 hits, capped at 100, and crit gains 5
        // for every 15 hits. With 37 hits attack is 3*5 = 15 and crit is 2*5 = 10.
        if (comboDisplayTimer > 0) {
            short[] frameRect = Frames.getRect(15, 18);
            int startY = frameRect[1];

            attackBonus = comboCount / 10 * 5;
            critBonus = comboCount / 15 * 5;

            if (attackBonus >= 100) {
                attackBonus = 100;
            }

            if (attackBonus > 0) {
                GameUtils.drawText(savedGraphics, "攻击力+" + attackBonus, // 攻击力+N
                        frameRect[0] + frameRect[2], // X 坐标（右侧）
                        startY + 2, // Y 坐标（顶部稍下）
                        24, // 顶部右对齐
                        0xffff00, // 字体颜色（黄色）
                        0x000000 // 描边颜色（黑色）
                );
            }
            if (critBonus > 0) {
                String critText;
                // critBonus is in tenths of a percent: 5 gives "0.5%", and 10 gives 10/10 = 1 and
                // 10%10 = 0, so "1.0%".
                if (critBonus / 10 <= 0) {
                    critText = "0." + critBonus + "%";
                } else {
                    critText = critBonus / 10 + "." + critBonus % 10 + "%";
                }
                GameUtils.drawText(savedGraphics, "暴击:+" + critText, // 暴击:+N%
                        frameRect[0] + frameRect[2], // X 坐标（右侧）
                        startY + 14, // Y 坐标（顶部下方）
                        24, // 顶部右对齐
                        0xff0000, // 字体颜色（红色）
                        0x000000 // 描边颜色（黑色）
                );
            }
        }

        // The timer set by addCombo counts down once per frame; once it reaches 0 the combo and
        // both bonuses are cleared, and this repeats every frame until the next hit.
        if (comboDisplayTimer > 0) {
            comboDisplayTimer--;
        } else if (comboDisplayTimer == 0) {
            comboCount = 0;// 重置连击计数
            attackBonus = 0;// 重置攻击力加成
            critBonus = 0;// 重置暴击加成
        }

        paintEntities(g);

        ScreenFx.draw(g);

        BlockGrid.paintBlocks(g);

        GameUtils.drawStatusBanner(g, KeyState.actionParam);

        // 顶部滚动提示条
        Graphics g2 = g;
        // The tip strip scrolls inside a clip one line tall. Say the font is 12 high: the clip is
        // 15 rows, the text slides in one pixel a frame for 15 frames, holds, then moves three
        // pixels a frame until the offset passes 30.
        if (tipBannerVisible) {
            g2.setColor(0xFFFFFF);
            Font oldFont = null;
            int fontHeight;
            // With no pixel font the system font is used and put back after drawing, since the
            // Graphics object is shared with later drawing.
            if (textRenderer == null) {
                fontHeight = (oldFont = g2.getFont()).getHeight();
                g2.setFont(FontPalette.defaultFont);
            } else {
                fontHeight = textRenderer.getLineHeight();
            }
            g2.setClip(0, 1, 320, fontHeight + 3);
            if (tipPhase == 0) {
                tipOffset++; // 移入
                if (tipOffset >= fontHeight + 3) {
                    tipPhase = 1; // 切换到停留阶段
                }
            } else if (tipPhase == 1) {
                // The check reads tipWait before incrementing, so the hold ends when tipWait was
                // 16, after 17 frames.
                if (tipWait++ > 15) {
                    tipPhase = 2; // 切换到移出阶段
                    tipWait = 0; // 重置等待计数
                }
            } else if (tipPhase == 2) {
                tipOffset += 3; // 移出
                if (tipOffset > 2 * (fontHeight + 3)) {
                    tipBannerVisible = false; // 隐藏提示栏
                }
            }
            g2.setColor(0xF5F7D0);
            g2.drawLine(106, fontHeight + 3, 213, fontHeight + 3); // 下边框线
            g2.drawLine(106, fontHeight + 4, 213, fontHeight + 4);
            g2.setColor(0xA80000);
            // The text's y is fontHeight + 4 - tipOffset, so it starts at the bottom edge of the
            // clip and rises as the offset grows.
            GameUtils.drawText(g2, GameData.stringsB[tipIndex], 160,
                    fontHeight + 1 + 3 - tipOffset, 17, 0xF5F7D0, 0x62272F);

            if (textRenderer == null) {
                g2.setFont(oldFont);
            }
        }

        ScreenWipe.drawScreenWipe(g);
        TileMapRenderer.drawFlash(g);
    }

    // 绘制不带软键和提示的游戏画面（用作背景）
    public static final void paintOverlay(Graphics g) {
        // Same base as paintFrame but without soft keys, combo text, front layers or banners; the
        // death screen draws it as its background.
        paintBackground(g);

        paintActors(g);

        if (!isLoadStage) {
            paintHud(g);
        }

        ScreenFx.draw(g);
    }

    public static void quitApp() {
    }

    // 增加连击数（例如杀死敌人后调用）
    public static void addCombo() {
        // Every kill restarts the 35-frame display window, so the chain continues only while kills
        // come within it.
        comboDisplayTimer = 35; // 显示连击提示 35 帧
        if (++comboCount > maxCombo) {
            if (achievementLog != null) {
                AchievementManager.setProgress((short) AchievementManager.comboType, comboCount);
            }
            maxCombo = comboCount;
        }
    }

    // 添加战斗日志文本，并设置显示时间
    public static void addLogLine(String text) {
        // Only a new best chain is reported as achievement progress.
        logTimers[logIndex] = 5;
        logIndex = (logIndex + 1) % 5;

        logLines.addElement(text);
        // The list keeps the newest five lines by dropping the oldest.
        if (logLines.size() > 5) {
            logLines.removeElementAt(0);
        }
    }

    // 设置当前焦点角色（只允许 Monster3 类型）
    public static void setFocus(Actor actor) {
        // Any other actor type is ignored and the current focus stays.
        if (actor instanceof Monster3) {
            focusedActor = actor;
        }
    }

    // 查找第一个进行中的任务（结果未使用）
    public static void updateTipProgress() {
        if (QuestTable.rewards == null) {
            Counter.reset();
        }
        for (int i = 0; i < QuestTable.rewards.length && (QuestTable.rewards[i] == null
                || QuestTable.rewards[i].type != 0 || QuestTable.rewards[i].status != 1); i++) {
        }
    }

    /**
     * Sets a 10-frame popup with the actor's name looked up by itemId; actors without stats are
     * ignored. Tier 0 or -1 fills the first two popupStats slots, other tiers the last two.
     */
    public static void setPopup(Actor actor) {
        if (actor == null || actor.stats == null)
            return;
        popupTimer = 10;
        popupName = unnamed.GameData.itemInfo[actor.itemId][0];
        if (actor.tier == 0 || actor.tier == -1) {
            popupStats[0] = actor.stats[1];
            popupStats[1] = actor.stats[2];
        } else {
            popupStats[2] = actor.stats[1];
            popupStats[3] = actor.stats[2];
        }
    }

    // 在目标头顶绘制名称和血条
    private static void drawPopup(Graphics g, Actor actor, int width) {
        // Draws the target's name and a red health bar in screen space, offset up and left of the
        // actor's anchor point.
        if (actor == null) {
            return;
        }
        // popupPos gets the actor's bounds; index 0 and 1 are taken as the world point, turned
        // into screen space by subtracting the camera scroll.
        actor.copyBounds(1, popupPos);
        g.setColor(0xffffff);
        g.drawString(popupName,
                popupPos[0] - Camera.scrollX - 10,
                popupPos[1] - Camera.scrollY - 15,
                Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(0xFF0000);
        g.drawRect(popupPos[0] - Camera.scrollX - 10,
                popupPos[1] - Camera.scrollY - 15, width, 7);
        // Fill width is stats[1] * width / stats[2]: 30 of 120 on a 100-pixel bar fills 25 pixels.
        // stats[2] must not be 0.
        g.fillRect(popupPos[0] - Camera.scrollX - 10,
                popupPos[1] - Camera.scrollY - 15, actor.stats[1] * width
                        / actor.stats[2], 7);
    }

    /**
     * Draws the hero HUD each frame: health, energy and charge bars, buff icons, the skill slots
     * with their key labels, the quest box, the target popup and the status button.
     */
    private static void paintHud(Graphics g) {
        // 血条
        hpBar.paint(g);
        mpBar.paint(g);// 蓝条
        chargeBar.bounds.setY(39);
        // The charge bar shows stats[7] out of stats[15].
        chargeBar.setProgress(hero.stats[7], hero.stats[15]);
        chargeBar.paint(g);

        hudButton.paint(g);
        hudTextBox.paint(g);
        Graphics g2 = g;
        // Buff icons start at the frame rectangle's corner and x moves right only after an icon is
        // drawn, so active icons sit side by side with no gaps.
        short[] btnRect = Frames.getRect(15, 22);

        int x = btnRect[0];
        int y = btnRect[1];

        // === 护盾图标 ===
        if (hero.frenzying) {
            g2.drawImage(buf2Image, x, y, 0);
            x += buf2Image.getWidth();
        }

        // === 充能图标 ===
        if (hero.slowTurns > 0) {
            g2.drawImage(buf3Image, x, y, 0);
            // Counts are shown in tens once 90 or less remain: 45 shows "4", 9 shows "0".
            if (hero.slowTurns <= 90) {
                textRenderer.drawText(g2, String.valueOf(hero.slowTurns / 10),
                        x, y, 0,
                        0xE0AE11, 0xE0AE11,
                        (byte) 0);
            }
            x += buf3Image.getWidth();
        }

        // === 药瓶图标 ===
        if (hero.shieldTurns > 0) {
            g2.drawImage(buf1Image, x, y, 0);
            if (hero.shieldTurns <= 90) {
                textRenderer.drawText(g2, String.valueOf(hero.shieldTurns / 10),
                        x, y, 0,
                        0xE0AE11, 0xE0AE11,
                        (byte) 0);
            }
            buf1Image.getWidth();
        }

        if (hintVisible) {
            GameUtils.drawOutlinedText(g, TextTable.mainMenuItems[2], 180, 240, 36);
        }

        // 技能栏
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].paint(g);
        }

        textRenderer.setForeColor(0xFF8400);

        // Fixed labels drawn at fixed positions above the four skill slots.
        textRenderer.drawString(g, "1", 115, 33, 0x28);
        textRenderer.drawString(g, "3", 149, 33, 0x28);
        textRenderer.drawString(g, "7", 185, 33, 0x28);
        textRenderer.drawString(g, "9", 220, 33, 0x28);

        infoBox.paint(g);
        // The orb image is centred on the right end of the health bar.
        g.drawImage(boliImage, hpBar.bounds.getX() + hpBar.bounds.getWidth(), hpBar.bounds.getY()
                + (hpBar.bounds.getHeight() >> 1), 0x3);
        Graphics g2_2 = g;
        // The timer runs down while it is positive; the popup is drawn only while the target has
        // stats and its state is neither 4 nor 124.
        if (popupTimer > 0) {
            popupTimer--;
            if (hero.target != null && hero.target.stats != null
                    && (hero.target.state != 4 && hero.target.state != 124)) {
                // Tiered targets get a 100-pixel bar, tier 0 and -1 targets 50 pixels.
                if (hero.target.tier != 0 && hero.target.tier != -1) {
                    drawPopup(g2_2, hero.target, 100);
                } else {
                    drawPopup(g2_2, hero.target, 50);
                }
            }
        }

        // The status button appears only while stats[34] is positive.
        if (hero.stats[34] > 0) {
            statusButton.paint(g);
        }
    }

    public static void clearPath(int index) {
        // index must be 0 to 3, the rows of pathPoints.
        pathPoints[index][2] = -1;
    }

    public static void noopM() {
    }

    // ===== 地图/角色更新 =====
    public static void updateMap() {
        // Unlike tickMapAll this calls advanceGroup without checking currentGroup, so a scripted
        // group must be active.
        updateViewport();
        advanceGroup();
        mapRenderer.updateViewport(Camera.scrollX, Camera.scrollY, firstMapFrame);
        firstMapFrame = false;
        // 按键跳到当前剧情组的最后一步
        if (KeyState.isPressed(16) && currentIndex >= 0
                && currentIndex != GameData.layerIds[currentGroup] - 1) {
            // Jumps to the last step; the next advance passes the end and finishes the group. With
            // 12 steps the index becomes 11.
            currentIndex = GameData.layerIds[currentGroup] - 1;
        }
    }

    /**
     * Updates and draws the sprite and returns true once it has flag 4 set, so the caller can tell
     * when to drop it; a null sprite returns false.
     */
    public static boolean drawSprite(Graphics g, PositionedSprite anim) {
        if (anim == null) {
            return false;
        }
        anim.update();
        anim.paint(g, null);
        if (anim.hasFlag(4)) {
            return true;
        }
        return false;
    }

    /**
     * 主绘制方法，用于将游戏画面渲染到屏幕
     * @param g 图形上下文
     */
    protected final void paint(Graphics g) {
        // Draws one frame: either the pause overlay, or shake offsets followed by the current
        // screen's update and render, banners and transitions. Game logic runs here too, since
        // update is called from paint.
        ScreenFx.mode = ScreenFx.nextMode();
        currentGraphics = g;
        directGraphics = DirectUtils.getDirectGraphics(g);

        // 如果游戏处于暂停状态，绘制暂停界面
        if (isPausedOverlay) {
            // While paused nothing is updated; only the resume hint is drawn until keyPressed
            // clears the flag.
            paintBackground(g);
            GameUtils.drawText(g, "按中间键(5键)继续", 160, 120, 65,
                    0xF5F7D0, 0x444444 // 描边
            );
            return;
        }

        if (currentScreen == null) {
            System.out.println("CGame.paint():Current Screen is null");
        }

        if (currentScreen != null) {
            Graphics graphics = g;
            GameCanvas gameCanvas = this;

            // 如果震屏时间大于 0
            if (gameCanvas.shakeTime > 0) {
                // Offsets from the previous frame are undone before new ones are applied, so the
                // translation never builds up across frames.
                gameCanvas.shakeTime--;

                // 撤销上一帧的 X 轴偏移
                if (gameCanvas.offsetX != 0) {
                    graphics.translate(-gameCanvas.offsetX, 0);
                    gameCanvas.offsetX = 0;
                }

                // 撤销上一帧的 Y 轴偏移
                if (gameCanvas.offsetY != 0) {
                    graphics.translate(0, -gameCanvas.offsetY);
                    gameCanvas.offsetY = 0;
                }

                // 随机生成新的 X 轴偏移量
                if (gameCanvas.shakeX > 0) {
                    // The new offset is randomInRange(0, 2 * shake) minus shake, so a shakeX of 4
                    // gives randomInRange(0, 8) - 4, centred on zero.
                    gameCanvas.offsetX = GameUtils.randomInRange(0, gameCanvas.shakeX << 1) - gameCanvas.shakeX;
                }

                // 随机生成新的 Y 轴偏移量
                if (gameCanvas.shakeY > 0) {
                    gameCanvas.offsetY = GameUtils.randomInRange(0, gameCanvas.shakeY << 1) - gameCanvas.shakeY;
                }

                graphics.translate(gameCanvas.offsetX, gameCanvas.offsetY);

            } else { // 震屏结束，撤销所有偏移
                // After the shake ends, any offset still applied is undone so the screen settles
                // at its normal position.
                if (gameCanvas.offsetX != 0) {
                    graphics.translate(-gameCanvas.offsetX, 0);
                    gameCanvas.offsetX = 0;
                }

                if (gameCanvas.offsetY != 0) {
                    graphics.translate(0, -gameCanvas.offsetY);
                    gameCanvas.offsetY = 0;
                }
            }

            // Update always runs before render, so each frame draws the state it just computed.
            currentScreen.update();
            currentScreen.render(g);
            // The title banner is drawn after the screen so it sits on top of any screen.
            if (bannerButton != null) {
                bannerSlideA.update();
                bannerSlideB.update();
                bannerButton.refresh();
                bannerButton.paint(g);
            }
            if (bannerBox != null) {
                bannerBox.paint(g);
            }
            // The transition player is drawn last, covering everything else.
            transitionPlayer.updateTransition();
            transitionPlayer.drawTransition(g);

            // 帧计数
            if (++frameAccumulator > 30) {
                // frameAccumulator is pre-incremented and must exceed 30, so tickCount rises once
                // every 31 paints.
                frameAccumulator = 0;
                tickCount++;
            }
            frameCount++;
            // Key state advances only after this frame's update has read it.
            KeyState.update();
        }
    }

    // 按键按下事件
    protected final void keyPressed(int keyCode) {
        // While paused, only the key whose mask is 16384 is acted on: it resumes and restarts the
        // current music if enabled; every other key is dropped.
        int value = KeyState.keyCodeToMask(keyCode);
        if (isPausedOverlay) {
            if (value == 16384) {
                isPausedOverlay = false; // 退出暂停
                if (Settings.enabled) {
                    Settings.play(Settings.getCurrent());
                }
            }
            return;
        }
        keyCount++;
        // Keys are kept as OR-ed bits, so several can be held at once.
        KeyState.keyMask |= value;
    }

    public static void pressKey(int keyCode) {
        // Replaces the whole mask with 16, dropping any held keys; the keyCode argument is not
        // read.
        KeyState.keyMask = 16;
    }

    protected final void keyReleased(int keyCode) {
        // Release clears only that key's bit, even while paused.
        int value = KeyState.keyCodeToMask(keyCode);
        KeyState.keyMask &= ~value;
    }

    // 游戏主循环线程，每帧约 70 毫秒
    public final void run() {
        // Each loop iteration books a 70 ms frame, updates achievements, asks for a repaint and
        // then yields until the slot has passed, giving roughly 14 frames a second when painting
        // keeps up.
        while (keepRunning) {
            long frameEnd = System.currentTimeMillis() + 70L;
            // Pending achievements are granted only once both the log and the banner box exist.
            if (achievementLog != null && bannerBox != null) {
                AchievementManager.grantPending();
            }

            // While hero.stats[14] is nonzero, the timer achievement gets one step each frame.
            if (hero != null && 0 != hero.stats[14] && achievementLog != null) {
                AchievementManager.addProgress((short) AchievementManager.timerType);
            }
            // repaint only requests a paint; the actual paint happens on the UI thread, so game
            // logic runs there and not on this thread.
            repaint();

            // 等待直到本帧时间用完
            while (frameEnd > System.currentTimeMillis()) {
                // Yielding instead of sleeping keeps the frame end close to the target at the cost
                // of spinning.
                Thread.yield();
            }
        }

        // 如果循环结束，退出应用程序
        if (!keepRunning) {
            // Reached once keepRunning turns false; the application then ends.
            quitAppNow();
        }
    }

    public static void quitAppNow() {
        // Tells the platform the MIDlet has ended, then runs its own destroy handling.
        CMIDlet.instance.notifyDestroyed();
        CMIDlet.instance.destroyApp(true);
    }

    // 清除屏幕，填充黑色背景
    public static void paintBackground(Graphics g) {
        // Also resets the clip to the whole 320x240 screen.
        g.setColor(0);// 黑色
        g.setClip(0, 0, 320, 240);
        g.fillRect(0, 0, 320, 240);
    }

    /**
     * Leaves the clip set to the filled rectangle; later full-screen drawing must reset it.
     */
    public static void fillRectColor(Graphics g, int color, int x, int y,
            int width, int height) {
        g.setColor(color);
        g.setClip(x, y, width, height);
        g.fillRect(x, y, width, height);
    }

    // 绘制半透明带边框的面板
    public static void drawEffect(Graphics g, int style, int x, int y, int width, int height) {
        // The fill colour carries an alpha byte of 0xAA; the border uses width-1 and height-1 so
        // it stays inside the area.
        GameUtils.fillQuad(g, x, y, width, height, 0xAA000000);
        g.setColor(0xC0A482);
        g.drawRect(x, y, width - 1, height - 1);
    }

    // 卸载当前关卡数据
    public static void unloadStage(boolean isReset) {
        // Frees stage data and clears the map, script and group state; with isReset true it also
        // clears the hero's items and all sprite animators and drops the focused actor.
        isReady = false;
        isLoadStage = false;
        if (isReset) {
            PlayerHero.clearAllItems();
        }
        BlockGrid.clearBlocks();
        AnimationData.resources = GameData.itemTypes;
        GameData.edgeData = null;
        GameData.nodeOffsets = null;
        // Set to null here; they must be allocated again before the next initStage.
        entityZ = null;
        entityMask = null;
        if (mapRenderer != null) {
            mapRenderer.map.reset();
        }
        // Each type table entry is cleared or released before it is dropped.
        for (int i = 0; i < GameData.objectTypes.length; i++) {
            if (GameData.objectTypes[i] != null) {
                GameData.objectTypes[i].clear();
                GameData.objectTypes[i] = null;
            }
        }
        for (int i = 0; i < GameData.itemTypes.length; i++) {
            if (GameData.itemTypes[i] != null) {
                GameData.itemTypes[i].release();
                GameData.itemTypes[i] = null;
            }
        }
        TileMap.m_markTable = null;
        GameData.layerIds = null;
        GameData.layerFlags = null;
        GameData.layerTiles = null;
        GameData.layerBlocks = null;
        // -1 marks that no scripted group is running.
        currentGroup = -1;
        currentIndex = -1;
        focusIndex = -1;
        ConstData.cacheA = null;
        ConstData.cacheB = null;
        ConstData.cacheC = null;
        if (hero != null) {
            hero.sprite.setFrameData((short[]) null);
        }
        isMapDirty = false;
        ScreenFx.reset();
        if (isReset) {
            for (int i = 0; i < SpriteAnimator.actors.length; i++) {
                SpriteAnimator.actors[i] = null;
            }
            focusedActor = null;
        }
    }

    /**
     * A negative index clears the pending type; otherwise it stores the type of that entity's
     * entry for the next spawnActor call with a negative index.
     */
    public static void setPendingActorType(int idx) {
        if (idx < 0) {
            idx = -1;
        } else {
            idx = GameData.entryValues[GameData.edgeData[0 + GameData.nodeOffsets[idx]]];
        }
        pendingActorType = idx;
    }

    // 从空闲链表取出一个槽位，按类型创建角色并加入活动链表
    public static Actor spawnActor(int idx, boolean force) {
        // Takes the head of the free list; -1 means all 80 slots are in use and the method returns
        // null.
        short slot = (short) freeEntity;
        // A negative index spawns only when forced, and then uses pendingActorType as the type.
        if (slot >= 0 && (idx >= 0 || force)) {
            int actorType = -1;

            // Bit 2 in the third value of the entity record keeps an entity from spawning unless
            // the call is forced.
            if (idx >= 0) {
                // 带隐藏标记的实体只有在强制时才生成
                if ((GameData.edgeData[2 + GameData.nodeOffsets[idx]] & 2) == 0 || force) {
                    short entityIndex = GameData.edgeData[0 + GameData.nodeOffsets[idx]];
                    actorType = GameData.entryValues[entityIndex];
                }
            } else {
                actorType = pendingActorType;
            }

            // When no type was chosen the slot keeps its old Actor object and its spawn call below
            // still decides the outcome.
            if (actorType >= 0) {
                // The type selects the Actor subclass for the slot; 71 is a save point handled in
                // place.
                switch (actorType) {
                case 20:
                case 23:
                case 24:
                    actorPool[slot] = new Monster3();
                    break;
                case 21:
                case 22:
                case 25:
                case 26:
                    actorPool[slot] = new Monster2();
                    break;
                case 30:
                case 51:
                case 72:
                    actorPool[slot] = new MissionMarker();
                    break;
                case 45:
                case 52:
                case 53:
                case 54:
                    actorPool[slot] = new LootDrop();
                    break;
                case 71:
                    // 存档点：自动保存
                    hero.clearFlag(0x80000008);
                    // The hero's flags are changed before saving, so the saved record holds the
                    // updated flags.
                    hero.setFlag(0x80000020);
                    // Setting this hides the HUD from the next frame on.
                    isLoadStage = true;
                    SaveManager.saveSlot(SaveMenu.selectedSlot);
                    showMessage("游戏已保存!");
                    // The stage table is cleared after the save is written, so entries recorded
                    // before it are no longer carried across stages.
                    savedTable.clear();
                    smallMap.markSaved();
                    actorPool[slot] = new MapScene();
                    isDialogOpen = false;
                    break;
                case 73:
                    actorPool[slot] = new MissionTrigger();
                    break;
                default:
                    // Slot 0 keeps the hero object rather than a plain Actor.
                    if (actorPool[slot] != hero) {
                        actorPool[slot] = new Actor();
                    }
                    break;
                }
                // Status -1 is set before spawn; the pending type, once used, is cleared.
                actorPool[slot].status = -1;
                if (pendingActorType >= 0) {
                    pendingActorType = -1;
                }
            }
        }

        if (slot < 0) {
            return null;
        }
        // The slot is linked only if the actor's spawn accepts: it is popped from the free list
        // and pushed on the front of the active list, so the newest actor is visited first.
        if (actorPool[slot].spawn(slot, idx, force)) {
            // Only spawns tied to a map entity are recorded in entityZ.
            if (idx >= 0) {
                entityZ[idx] = slot;
            }
            if ((freeEntity = nextEntity[slot]) >= 0) {
                prevEntity[freeEntity] = -1;
            }
            nextEntity[slot] = firstEntity;
            if (firstEntity >= 0) {
                prevEntity[firstEntity] = slot;
            }
            firstEntity = slot;
            Counter.increment();
            return actorPool[slot];
        }
        return null;
    }

    // 把角色从活动链表移回空闲链表
    public static Actor removeActor(int idx) {
        // Takes the pool slot, not the entity id. The actor leaves the lists only if tryRelease
        // accepts; it is then unlinked from the active list and pushed on the front of the free
        // list.
        int entityIndex = actorPool[idx].objectId;
        // The entity id is read before release, and its entityZ entry is set to -1 so the entity
        // can be spawned again.
        if (actorPool[idx].tryRelease()) {
            if (entityIndex >= 0) {
                entityZ[entityIndex] = -1;
            }
            if (prevEntity[idx] >= 0) {
                nextEntity[prevEntity[idx]] = nextEntity[idx];
            } else {
                firstEntity = nextEntity[idx];
            }
            if (nextEntity[idx] >= 0) {
                prevEntity[nextEntity[idx]] = prevEntity[idx];
            }
            // The freed slot becomes the new free head, so it is the next slot handed out.
            prevEntity[idx] = -1;
            nextEntity[idx] = freeEntity;
            if (freeEntity >= 0) {
                prevEntity[freeEntity] = (short) idx;
            }
            freeEntity = (short) idx;
            Counter.count--;
            return actorPool[idx];
        }
        return null;
    }

    // 获取或生成指定实体的角色
    public static Actor getActor(int entityId) {
        // Spawns the entity on demand with force, which skips the hidden check; this needs a free
        // slot, since a full pool makes spawnActor return null.
        if (entityZ[entityId] < 0) {
            spawnActor(entityId, true).init();
        }
        return actorPool[entityZ[entityId]];
    }

    // 绘制地图，并按 Y 坐标排序后绘制角色
    private static void paintActors(Graphics g) {
        // Draws the map unless ScreenFx hides it, then draws actors in increasing y order so lower
        // ones overlap higher ones.
        if (!ScreenFx.isMapHidden()) {
            mapRenderer.render(g, Camera.scrollX, Camera.scrollY);
            if (ScreenFx.isDimmed()) {
                ScreenFx.drawFade(g, 0, 0, 320, 240);
            }
        }
        Graphics g2 = g;
        // head starts the sorted list for this frame; it is rebuilt from scratch every frame.
        int head = -1;
        for (int entity = firstEntity; entity >= 0; entity = nextEntity[entity]) {
            int depth = actorPool[entity].posY;
            // An attackBase of 1000 forces the deepest value, putting that actor above all others.
            if (actorPool[entity].attackBase == 1000) {
                depth = 0xFFFFFF; // 放到最上层
            }
            // Only actors with flag 0x80000008 and a non-negative depth are drawn.
            if (depth >= 0 && actorPool[entity].hasFlag(0x80000008)) {
                // 插入按深度递增的排序链表
                int current = head;
                int previous = -1;
                // The walk stops at the first entry not shallower, so a new actor goes before
                // equal depths. Visiting A at 100, B at 50, then C at 100 gives the order B, C, A.
                for (; current >= 0 && (actorPool[current].attackBase == 1000 ? 0xFFFFFF : actorPool[current].posY) < depth; current = sortedNext[current]) {
                    previous = current;
                }
                if (previous < 0) {
                    head = entity;
                } else {
                    sortedNext[previous] = entity;
                }
                sortedNext[entity] = current;
            }
        }
        // drawHead is the cursor here so each actor's paint runs with it set.
        drawHead = head;
        while (drawHead >= 0) {
            // Reset before each actor because an actor's paint may switch the animation resources.
            AnimationData.resources = GameData.itemTypes;
            actorPool[drawHead].paint(g2);
            drawHead = sortedNext[drawHead];
        }
    }

    // 完整更新地图逻辑（角色、剧情、镜头）
    public static void tickMapAll() {
        // Like updateMap, but advances the scripted group only when one is running.
        updateViewport();
        if (currentGroup >= 0) {
            advanceGroup();
        }
        mapRenderer.updateViewport(Camera.scrollX, Camera.scrollY, firstMapFrame);
        firstMapFrame = false;
    }

    // 按镜头范围生成或回收实体，并更新所有活动角色
    private static void updateViewport() {
        // Spawns entities that come into view, removes those that leave, then ticks every active
        // actor.
        long visibleMask = computeCellMask(Camera.bounds);

        // Entities are scanned from the last id down to 0.
        for (int entityId = GameData.nodeCount - 1; entityId >= 0; entityId--) {
            // 全局实体始终保持活动
            boolean isGlobalEntry = (GameData.edgeData[2 + GameData.nodeOffsets[entityId]] & 4) == 4;
            // The shared-cell test is a cheap bitmask check; the rectangle test makes the result
            // exact.
            boolean inCell = (entityMask[entityId] & visibleMask) != 0L;
            boolean overlaps = GameUtils.rectsOverlap(Camera.bounds, copyActorBounds(entityId, Actor.hitBoxA));
            // Entities flagged with bit 4 stay active everywhere on the map.
            boolean isActive = isGlobalEntry || (inCell && overlaps);

            short entityIndex = entityZ[entityId];
            if (isActive) {
                if (entityIndex < 0) {
                    // Spawning is not forced here, so hidden entities stay unspawned; a failing
                    // init is printed and the rest of the pass goes on.
                    Actor actor = spawnActor(entityId, false);
                    if (actor != null) {
                        try {
                            actor.init();// 初始化
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (entityIndex >= 0) {
                // removeActor returns null when the actor declines release, in which case it stays
                // active.
                Actor actor = removeActor(entityIndex);
                if (actor != null) {
                    actor.despawn();
                }
            }
        }

        // The next link is saved in drawHead before the tick, so an actor that removes itself does
        // not break the walk.
        for (int actorId = firstEntity; actorId >= 0; actorId = drawHead) {
            drawHead = nextEntity[actorId];
            Actor actor = actorPool[actorId];

            // 剧情中的角色只执行剧情逻辑 (a trigger ticked earlier in this pass may have started another group)
            if (currentIndex >= 0 && currentGroup >= 0 && actor.scriptIndex >= 0) {
                // While a group runs, actors taking part in it only tick and run their script; the
                // camera is left to advanceGroup.
                actor.tick();
                actor.tickScript();
            } else {
                // Free actors tick, move and update their sprite, and the camera is moved after
                // each one, following Camera's target when there is one.
                actor.tick();
                actor.tickMotion();
                actor.updateSprite();

                Actor focus = Camera.getTarget();
                if (focus != null) {
                    focus.centerCamera();
                    Camera.moveCamera(true);
                } else {
                    Camera.moveCamera(false);
                }
            }
        }
    }

    // 计算矩形覆盖的地图格子位掩码（每格 256 像素）
    private static long computeCellMask(short[] box) {
        // Maps a box of [left, top, right, bottom] to one bit per 256-unit cell, bit index row *
        // columns + column. Java masks long shift counts to 64, so maps with more than 64 cells
        // reuse bits.
        long mask = 0L;
        // For a map 1000 wide and 600 high: maxCol is 999 >> 8 = 3 and maxRow is 599 >> 8 = 2, so
        // there are 4 columns and 3 rows.
        int maxCol = mapRenderer.map.width - 1 >> 8;
        int maxRow = mapRenderer.map.height - 1 >> 8;
        int right;
        // Right and bottom are capped to the map and left and top raised to 0; a box lying fully
        // outside gives an empty range and a zero mask.
        if ((right = box[2] >> 8) > maxCol) {
            right = maxCol;
        }
        int bottom;
        if ((bottom = box[3] >> 8) > maxRow) {
            bottom = maxRow;
        }
        int top;
        if ((top = box[1] >> 8) < 0) {
            top = 0;
        }
        int left;
        if ((left = box[0] >> 8) < 0) {
            left = 0;
        }
        maxCol++;
        // Box (300, 100, 700, 300) on that map spans columns 1 to 2 and rows 0 to 1, giving bits
        // 1, 2, 5 and 6.
        long rowBit = 1L << top * maxCol;
        for (; top <= bottom; top++) {
            for (int col = left; col <= right; col++) {
                mask |= rowBit << col;
            }
            // Moving down one row shifts by the column count.
            rowBit <<= maxCol;
        }
        return mask;
    }

    /**
     * Four shorts stored 10 values into the entity's record give its bounds in the order
     * computeCellMask reads.
     */
    private static short[] copyActorBounds(int entityIndex, short[] outArray) {
        System.arraycopy(GameData.edgeData,
                GameData.nodeOffsets[entityIndex] + 10,
                outArray, 0, 4);
        return outArray;
    }

    /**
     * Returns the first group whose participant list holds the id, or -1; only the first
     * layerFlags[i] entries of each list are checked.
     */
    public static int findGroup(int tileId) {
        int i = 0;
        while (i < GameData.layerCount) {
            int j = 0;
            while (j < GameData.layerFlags[i]) {
                if (GameData.layerTiles[i][j] == tileId) {
                    return i;
                }
                ++j;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Stops the running group and despawns the actor of the focus entity; focusIndex must still be
     * a valid entity id when this is called.
     */
    public static void endGroup() {
        currentGroup = -1;
        currentIndex = -1;
        groupTick = -1;

        short slot = entityZ[focusIndex];
        if (slot >= 0) {
            actorPool[slot].despawn();
        }

        focusIndex = -1;
        focusActor = null;
        ScreenFx.setScene(3);

        // If the hero took part in the script, its invincibility ends and its flags are cut back
        // to the bits in 0x300000ff before 0x40400000 is set.
        if (hero.scriptIndex >= 0) {
            hero.setInvincibleTime(0);
            hero.flagBits &= 0x300000ff;
            hero.setFlag(0x40400000);
        }
    }

    // 推进当前剧情组
    private static void advanceGroup() {
        // 剧情组第一次运行：标记参与的角色
        if (currentIndex < 0) {
            // First call for a group: every active actor's script index is cleared, then each
            // participant is spawned if needed, given its index and run once, and step counting
            // starts at 0.
            for (int actorIndex = firstEntity; actorIndex >= 0; actorIndex = nextEntity[actorIndex]) {
                actorPool[actorIndex].scriptIndex = -1;
            }
            currentIndex = 0;
            groupTick = 0;
            for (int i = 0; i < GameData.layerFlags[currentGroup]; i++) {
                Actor actor = getActor(GameData.layerTiles[currentGroup][i]);
                actor.scriptIndex = i;
                actor.scriptStep = 0;
                actor.tickScript();
            }
            return;
        }

        // Slow playback advances one step every third call; otherwise every call advances one step
        // and groupTick rises by 3.
        if (ScreenFx.slowPlayback) {
            if (++groupTick % 3 == 0) {
                currentIndex++;
            }
        } else {
            groupTick += 3;
            currentIndex++;
        }
        // 剧情播放完毕
        if (currentIndex >= GameData.layerIds[currentGroup]) {
            // Passing the last step ends the group and switches to screen 101.
            endGroup();
            setScreen(101);
            return;
        }

        // focusActor must be set by this point. Parameter 16399 picks the camera mode: values
        // other than 1 or 2 follow the focus actor's pixel position, easing only on its first
        // script step; 1 and 2 use the eased move, and 1 then re-centres on the hero.
        if (focusActor.loadParam(16399) != 2 && focusActor.loadParam(16399) != 1) {
            Camera.camX = focusActor.posX >> 8;
            Camera.camY = focusActor.posY >> 8;
            if (focusActor.scriptStep == 0) {
                Camera.moveCamera(true);
                return;
            }
            Camera.moveCamera(false);
        } else {
            Camera.moveCamera(true);
            if (focusActor.loadParam(16399) == 1) {
                hero.centerCamera();
                return;
            }
        }
    }

    /**
     * Records where the hero will appear, stores each flagged actor's flags, pixel position, frame
     * and state, saves the current stage, then starts loading the target stage with code 2.
     */
    public static void setPendingTarget(int nextStage, int x, int y, int direction) {
        // 设置传送后的位置信息
        pendingX = x;
        pendingY = y;
        pendingZ = direction;

        // 保存需要记录的角色状态
        for (int i = firstEntity; i >= 0; i = nextEntity[i]) {
            Actor actor = actorPool[i];
            if (actor != null && actor.hasFlag(0x80000014)) {
                Actor.setStat(actor.objectId, (short) 2, actor.flagBits);
                Actor.setStat(actor.objectId, (short) 8, actor.posX >> 8);
                Actor.setStat(actor.objectId, (short) 9, actor.posY >> 8);
                Actor.setStat(actor.objectId, (short) 7, actor.frameIndex);
                Actor.setStat(actor.objectId, (short) 3, actor.state);
            }
        }

        // 保存当前关卡中角色状态，以便回来时恢复
        recordEntities(stageIndex);
        nextScreenCode = 2;
        changeStage(nextStage);
    }

    /**
     * Screen 3 is the loading screen.
     */
    public static void changeStage(int stageId) {
        stageIndex = stageId;
        setScreen(3);
    }

    /**
     * Format: a short count, then per entry a UTF key followed by its int array; readSavedTable
     * reads the same layout, and Hashtable order does not matter since keys are read back by name.
     */
    public static void writeSavedTable(DataOutputStream out) {
        try {
            Enumeration keys = savedTable.keys();
            out.writeShort(savedTable.size());
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                int[] values = (int[]) savedTable.get(key);
                out.writeUTF(key);
                GameUtils.writeIntArray(values, out);
            }
        } catch (Throwable t) {
            // Stream errors, checked or not, leave as unchecked throws through rethrow.
            throw rethrow(t);
        }
    }

    public static void readSavedTable(DataInputStream in) {
        try {
            // Clearing first makes the loaded table replace the current one rather than merge with
            // it.
            savedTable.clear();
            short count = in.readShort();
            for (int i = 0; i < count; i++) {
                savedTable.put(in.readUTF(), GameUtils.readIntArray(in));
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // 记录指定关卡中角色的状态，键为 (关卡号 << 32) | 实体编号
    public static final void recordEntities(int stageId) {
        // For every active actor with flag 0x80000014 and save maps, stores its parameter values
        // followed by its stats values under its stage and entity key, replacing any earlier
        // entry.
        for (int i = firstEntity; i >= 0; i = nextEntity[i]) {
            Actor actor = actorPool[i];
            byte[][] saveMaps;
            if (actor != null && actor.hasFlag(0x80000014) && (saveMaps = actor.getSaveMaps()) != null) {
                int statCount = saveMaps[0] == null ? 0 : saveMaps[0].length;
                int fieldCount = saveMaps[1] == null ? 0 : saveMaps[1].length;
                int[] values = new int[statCount + fieldCount];
                int pos = 0;
                if (saveMaps[0] != null) {
                    for (int j = 0; j < statCount; j++) {
                        values[pos++] = actor.loadParam(saveMaps[0][j]);
                    }
                }
                if (saveMaps[1] != null) {
                    for (int j = 0; j < fieldCount; j++) {
                        values[pos++] = actor.stats[saveMaps[1][j]];
                    }
                }
                int entityId = actor.objectId;
                // Stage 5 and entity 12 give 5 * 2^32 + 12, stored as the key "21474836492"; only
                // the low 8 bits of the stage are kept.
                savedTable.put(String.valueOf(0L | (stageId & 0xffL) << 32 | entityId), values);
            }
        }
    }

    // 恢复指定关卡中已记录的角色状态
    private static final void restoreEntities(int stageId) {
        // Walks every saved key and applies those of the given stage; values are read back in the
        // same order recordEntities wrote them, so an actor's save maps must not change in
        // between.
        Enumeration keys = savedTable.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            long dataKey = Long.parseLong(key);
            // Bits 32 to 39 hold the stage, bits 40 and 41 a data type, the low 32 bits the entity
            // id; recordEntities leaves the type bits at 0, the only type handled.
            if (stageId == (int) (dataKey >> 32 & 0xffL)) {
                int dataType = (int) (dataKey >> 40 & 3L);
                int entityId = (int) dataKey;
                int[] values = (int[]) savedTable.get(key);
                switch (dataType) {
                case 0: {
                    Actor actor;
                    byte[][] saveMaps;
                    // getActor spawns the entity if it has no actor yet.
                    if ((actor = getActor(entityId)) != null && actor.hasFlag(0x80000014)
                            && (saveMaps = actor.getSaveMaps()) != null) {
                        int pos = 0;
                        if (saveMaps[0] != null) {
                            int length = saveMaps[0].length;
                            for (int l = 0; l < length; l++) {
                                int value = values[pos++];
                                Actor.setStat(actor.objectId, (short) saveMaps[0][l], value);
                                // Parameters 2, 8, 9, 7 and 3 also write back to flagBits,
                                // position in fixed point, frame and state, so the actor matches
                                // what was recorded.
                                if (saveMaps[0][l] == 2) {
                                    actor.flagBits = value;
                                } else if (saveMaps[0][l] == 8) {
                                    actor.posX = value << 8;
                                } else if (saveMaps[0][l] == 9) {
                                    actor.posY = value << 8;
                                } else if (saveMaps[0][l] == 7) {
                                    actor.frameIndex = value;
                                    actor.setFrame(actor.frameIndex);
                                } else if (saveMaps[0][l] == 3) {
                                    actor.state = value;
                                    actor.setAction(actor.state);
                                }
                            }
                        }
                        // Actors restored with flag 0x80000200 lose flag 0x80000008, which
                        // paintActors needs, and skip their stats values; the rest are spawned
                        // again and get their stats back.
                        if (actor.hasFlag(0x80000200)) {
                            actor.setFlag(0x80000020);
                            actor.clearFlag(0x80000008);
                        } else {
                            actor.spawn(actor.status, actor.objectId, true);
                            actor.setFlag(0x40080000);
                            if (saveMaps[1] != null) {
                                int length = saveMaps[1].length;
                                for (int l = 0; l < length; l++) {
                                    actor.stats[saveMaps[1][l]] = values[pos++];
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
                }
            }
        }
    }

    public static void noopR() {
    }

    public static void resetState() {
        // Zeroes every script variable, marks every quest as not started and empties the saved
        // stage table.
        for (int i = 0; i < ConstData.varValues.length; i++) {
            ConstData.varValues[i] = 0;
        }
        if (QuestTable.rewards != null) {
            for (int i = 0; i < QuestTable.rewards.length; i++) {
                if (QuestTable.rewards[i] != null) {
                    QuestTable.rewards[i].status = 0;
                }
            }
        } else {
            Counter.reset();
        }
        savedTable.clear();
    }

    // 当应用进入后台时调用（如来电话、退出到桌面）
    protected final void hideNotify() {
        // Pauses the game and stops the current music when the canvas leaves the screen; paint
        // then shows only the resume prompt.
        isPausedOverlay = true;

        if (Settings.enabled) {
            Settings.stop2(Settings.getCurrent());
        }
    }

    // 当应用重新回到前台时调用
    protected final void showNotify() {
        // Clears key state so no key counts as held after returning.
        KeyState.reset(); // 重置按键状态
    }

    public final void update() {
        // Logic for the screens this canvas runs itself: 4 is the map, 19 a map tick only, 23 the
        // death menu; other ids do nothing.
        switch (screenId) {
        case 4: {
            // 主游戏界面：每隔两分钟滚动一条提示文字
            if (isAnimEnabled) {
                // The scroll starts whenever the derived seconds value is even and nonzero:
                // frameCount 7320 gives 2 minutes and (7320 - 7200) / 60 = 2, so it fires once
                // unless 2 was the last value used or a scroll is running.
                int minutes = frameCount / 3600;
                int seconds = (frameCount - minutes * 3600) / 60;
                if (seconds != 0 && seconds % 2 == 0 && !isBannerActive && bannerLastSecond != seconds) {
                    bannerLastSecond = (short) seconds;

                    if (bannerBounds == null) {
                        bannerBounds = new Bounds(Frames.getRect(15, 21));
                    }
                    isBannerActive = true;
                    bannerStep = 0;
                    // A random tip is chosen and placed at x 320, just past the right edge, with
                    // its width measured for the end test in render.
                    bannerTextIndex = (short) GameUtils.randomInRange(0, GameData.stringsC.length - 1);
                    bannerX = 320; // 从右侧开始滚动

                    bannerWidth = (short) textRenderer.getStringWidth(GameData.stringsC[bannerTextIndex]);
                }
            }

            // 延时在主角附近生成角色
            if (!ConstData.scriptRunning && hintTimer > 0 && isHintActive && --hintTimer == 0 && hintActor != -1) {
                // The countdown runs only while no script is active and isHintActive is set; at 0
                // the actor appears 90 to 120 pixels right of the hero and the spawn is cleared.
                hintTimer = -1;
                Actor actor = Actor.spawnActor(hintActor, hero.posX + (GameUtils.randomInRange(90, 120) << 8),
                        hero.posY, true);
                actor.sprite.setFlag(8);
            }

            // 小地图开关
            if (!smallMap.isOpen() && KeyState.isPressed(16) && SmallMap.ready) {
                // Key 16 opens the small map only when it is ready; while open, key 16 or 8192
                // closes it and ends this update.
                smallMap.setOpen(!smallMap.isOpen());
                toggleButton.setVisible(smallMap.isOpen());
            } else if (smallMap.isOpen() && (KeyState.isPressed(16) || KeyState.isPressed(8192))) {
                smallMap.setOpen(!smallMap.isOpen());
                toggleButton.setVisible(smallMap.isOpen());
                return;
            }
            // While the ready map is open it takes all input and the game world is not updated.
            if (smallMap.isOpen()) {
                if (SmallMap.ready) {
                    smallMap.update();
                    return;
                }
            }

            // With isSoundOn set, key 1024 moves to screen 35 when helpEnabled, and ends this
            // frame's update either way.
            if (isSoundOn && KeyState.isPressed(1024)) {
                if (helpEnabled) {
                    setScreen(35);
                }
                return;
            }
            // Read before tickMapAll, which may finish the group during this tick.
            boolean hasGroup = currentGroup >= 0;
            tickMapAll();
            SpriteManager.update();

            // 跳过当前剧情
            if (focusActor != null && focusActor.loadParam(16399) == 0
                    && hasGroup && KeyState.isPressed(4096)) {
                // Skipping runs the group to its end within this frame by ticking the map until
                // the group clears, with no drawing in between. The same 4096 press also reaches
                // the key check further down in this update.
                while (currentGroup >= 0 && currentIndex >= 0) {
                    tickMapAll();
                }
            }

            SkillCache.tickCooldowns();
            // The HUD text is rebuilt only when stats[19] changes.
            if (lastTextValue != hero.stats[19]) {
                lastTextValue = hero.stats[19];
                hudTextBox.setText(String.valueOf(lastTextValue));
            }
            hpBar.setProgress(hero.stats[1], hero.stats[2]);
            // With ConstData.hasBonus set, energy is held at its maximum.
            if (ConstData.hasBonus) {
                hero.stats[3] = hero.stats[4];
            }
            mpBar.setProgress(hero.stats[3], hero.stats[4]);

            if (messageBox.isVisible()) {
                // A negative slider value means the box has left the screen, so it is hidden; a
                // positive one means it rests, and after 15 frames it is moved to just past the
                // left edge.
                if (messageBox.isTriggered() && messageBox.slider.getValue() < 0) { // 已滑出
                    messageTimer = 0;
                    messageBox.setVisible(false);
                }
                if (messageBox.isTriggered() && messageBox.slider.getValue() > 0 && ++messageTimer == 15) { // 停留 15 帧后滑出
                    messageTimer = 0;
                    messageBox.startMove(messageBox.bounds, 3);
                    messageBox.bounds.setAll(-messageBox.contentWidth, 240 - messageBox.contentHeight,
                            messageBox.contentWidth, messageBox.contentHeight);
                }
            }

            titleSlideA.update();
            titleSlideB.update();

            // Only runs while isTimerOn is set; 60 frames later screen 34 is entered.
            if (isTimerOn && ++comboTimer == 60) {
                setScreen(34);
            }

            // Key 4096 goes to screen 7 and key 8192 to screen 12, both after resetting the dialog
            // box.
            if (KeyState.isPressed(4096)) {
                dialogBox.reset();
                setScreen(7);
            }
            if (KeyState.isPressed(8192)) {
                dialogBox.reset();
                setScreen(12);
            }
            return;
        }
        case 19:
            updateMap();// 更新地图
            break;
        case 23:
            // 死亡界面
            if (deathButtonB.isVisible()) {
                // While the confirm panel is up, 8192 closes it and 20480 confirms the mode chosen
                // when it opened.
                if (KeyState.isPressed(8192)) {
                    deathButtonB.setVisible(false);
                    deathDialog.setVisible(false);
                    deathTextBox.setVisible(false);
                }

                if (KeyState.isPressed(20480)) {
                    switch (deathButtonB.getMode()) {
                    case 0: {
                        // 使用一枚复活硬币
                        short itemIcon = unnamed.GameData.petStats[unnamed.GameData.getRectY(66)][0];
                        // The coin's inventory key puts 0x3000000 above the item id shifted left
                        // by 8, so id 5 gives 0x3000500; the level field is the count.
                        int key = 0x3000000 | unnamed.GameData.getRectY(66) << 8;
                        if (EquipPool.entries.containsKey(String.valueOf(key))) {
                            Equipment info = (Equipment) EquipPool.entries.get(String.valueOf(key));
                            int remaining = info.getLevel();
                            info.setLevel(remaining - 1);
                            // The entry is removed once the count reaches 0.
                            if (remaining - 1 <= 0) {
                                EquipPool.entries.remove(String.valueOf(key));
                            }
                        }
                        // Reviving restores full health and grants 25 invincibility before
                        // returning to the map screen.
                        hero.stats[1] = hero.stats[2];
                        hero.setInvincibleTime(25);
                        setScreen(4);
                        return;
                    }
                    case 2: {
                        // 回到大地图并扣除部分经验
                        hero.stats[1] = hero.stats[2];
                        // Returning to the world map restores health, empties energy and loads the
                        // stage stored in GameData.rects[26][1] with code 2.
                        hero.setAction(0);
                        hero.stats[3] = 0;
                        nextScreenCode = 2;
                        changeStage(unnamed.GameData.rects[26][1]);

                        short expReductionPercentage = unnamed.GameData.getRectY(68);
                        // The loss is a percentage of stats[7]: 1000 with 20 percent gives 1000 -
                        // 200 = 800.
                        hero.stats[7] -= hero.stats[7] * expReductionPercentage / 100;
                        return;
                    }
                    case 4:
                        deathButtonB.setVisible(false);
                        deathDialog.setVisible(false);
                        deathTextBox.setVisible(false);
                        break;
                    default:
                        break;
                    }
                }
                return;
            }

            // Keys 1 and 2 move the cursor up and down, wrapping between 0 and 2.
            if (KeyState.isPressed(1)) {
                menuCursor = --menuCursor < 0 ? 2 : menuCursor;
            }

            if (KeyState.isPressed(2)) {
                menuCursor = ++menuCursor > 2 ? 0 : menuCursor;
            }

            if (KeyState.isPressed(20480)) {
                switch (menuCursor) {
                case 0: {
                    // Option 0 shows the coin count and opens the confirm panel in mode 0 when
                    // coins remain, or mode 4, which only closes, when none do.
                    short itemIcon = unnamed.GameData.petStats[unnamed.GameData.getRectY(66)][0];
                    int key = 0x3000000 | unnamed.GameData.getRectY(66) << 8;
                    int owned = 0;
                    if (EquipPool.entries.containsKey(String.valueOf(key))) {
                        owned = ((Equipment) EquipPool.entries.get(String.valueOf(key))).getLevel();// 剩余数量
                    }
                    deathButtonB.setVisible(true);
                    deathDialog.setVisible(true);
                    if (owned != 0) {
                        deathDialog.showCentered("当前剩余#2,23," + itemIcon + "# " + owned + "个 |确认使用复活硬币?");
                        deathButtonB.setMode(0);
                        return;
                    }
                    deathDialog.showCentered("当前剩余#2,23," + itemIcon + "#" + owned + "个 |请购买复活硬币!");
                    deathButtonB.setMode(4);
                    return;
                }
                case 1:
                    // Option 1 starts purchase code 5.
                    startPurchase((byte) 5, -1);
                    return;
                case 2: {
                    // Option 2 states the experience loss and opens the confirm panel in mode 2.
                    short expReductionPercentage = unnamed.GameData.getRectY(68);
                    deathButtonB.setVisible(true);
                    deathButtonB.setMode(2);
                    deathTextBox.setVisible(true);
                    deathTextBox.setText("返回大地图将损失英雄当前等级经验的"
                            + expReductionPercentage + "%|是否确认返回大地图?");
                    deathTextBox.setColor(16711680);
                    break;
                }
                default:
                    break;
                }
            }
            return;
        default:
            break;
        }
    }

    public final void dispose() {
    }

    /**
     * Called by setScreen after screenId is set; builds the death menu widgets once and hides its
     * panels each time it opens.
     */
    public final void init() {
        switch (screenId) {
        case 4: {
            // Entering the map screen resets the animation resources and restarts the current
            // music when enabled.
            AnimationData.resources = GameData.itemTypes;
            if (Settings.enabled) {
                Settings.play(Settings.getCurrent());
            }
            return;
        }
        case 23:
            if (deathButtonA == null) {
                deathButtonA = new Button(20, 1);
                deathButtonA.refresh();
            }

            if (deathButtonB == null) {
                deathButtonB = new Button(20, 3);
            }
            deathButtonB.setVisible(false);
            deathButtonB.refresh();

            if (deathTextBox == null) {
                deathTextBox = new TextBox(20, 4);
            }
            deathTextBox.setVisible(false);

            if (deathDialog == null) {
                deathDialog = new OptionBox(20, 4, 3);
            }
            deathDialog.separatorColor = 0xC0A482;
            deathDialog.setVisible(false);
            break;
        default:
            break;
        }
    }

    public final void render(Graphics g) {
        // Draws the screens this canvas runs itself: the map with its overlays and pulse rings, or
        // the death menu over a still map.
        switch (screenId) {
        case 4: {
            // ===== 主游戏界面 =====
            paintFrame(g);

            // Drawn after paintFrame, so these boxes sit above the game view and the soft keys.
            if (messageBox != null) {
                messageBox.paint(g);
            }

            if (titleButton != null) {
                titleButton.paint(g);
                if (titleButton.done) {
                    textRenderer.drawText(g, "任务完成",
                            titleButton.bounds.getX() + 50,
                            titleButton.bounds.getY() + 15,
                            17,
                            0xFFA200,
                            0x960014,
                            (byte) 1);
                }
            }

            if (titleBox != null) {
                titleBox.paint(g);
            }

            toggleButton.paint(g);

            smallMap.draw(g);

            if (dialogBox != null) {
                dialogBox.paint(g);
            }

            // 滚动提示条
            Graphics g2 = g;
            // With a width of 320, step 5 draws the backdrop from x 160 with width 160; the left
            // edge is measured from 0, not from the bounds' x.
            if (isAnimEnabled && isBannerActive) {
                if (bannerStep <= 10) {
                    // 背景条从右向左展开
                    GameUtils.fillQuad(g2,
                            bannerBounds.getWidth() - bannerBounds.getWidth() * bannerStep / 10,
                            bannerBounds.getY(),
                            bannerBounds.getWidth() * bannerStep / 10,
                            bannerBounds.getHeight(),
                            0x3f000000);
                } else if (bannerStep > 10 && bannerStep < 1000) {
                    // 滚动文字
                    GameUtils.fillQuad(g2,
                            bannerBounds.getX(),
                            bannerBounds.getY(),
                            bannerBounds.getWidth(),
                            bannerBounds.getHeight(),
                            0x3f000000);

                    textRenderer.drawText(g2,
                            GameData.stringsC[bannerTextIndex],
                            bannerX,
                            bannerBounds.getY() + 1,
                            0,
                            0xFF8400,
                            0x000000,
                            (byte) 0);

                    // Scrolling ends once the text's right end passes x 0; the step then jumps to
                    // 1000 for the closing phase.
                    if ((bannerX -= bannerSpeed) <= -bannerWidth) {
                        // 文字完全移出
                        bannerStep = 1000;
                    }
                } else if (bannerStep >= 1000) {
                    // 背景条逐渐收起
                    GameUtils.fillQuad(g2,
                            bannerBounds.getX(),
                            bannerBounds.getY(),
                            bannerBounds.getWidth() - bannerBounds.getWidth() * (bannerStep - 1000) / 10,
                            bannerBounds.getHeight(),
                            0x3f000000);

                    // At step 1005 the backdrop is half its width; from 1010 the scroll is
                    // finished.
                    if (bannerStep >= 1010) {
                        isBannerActive = false;
                    }
                }

                bannerStep++;
            }

            // 魔法值满时的黄色光环
            Graphics graphicsForGodRing = g;
            // When energy is full a yellow ring pulses from the orb: the first full frame sets the
            // pulse to 8, and each frame draws rings of radius barW * pulse, shrinking until the
            // pulse reaches 0, then stays off until energy drops.
            if (hero != null) {
                if (hero != null)
                    currentEnergy = hero.stats[3];

                if (currentEnergy == hero.stats[4]) {
                    if (hpBar != null) {
                        int centerX = hpBar.bounds.getX() + hpBar.bounds.getWidth();
                        int centerY = hpBar.bounds.getY() + (hpBar.bounds.getHeight() >> 1);
                        short barW = hpBar.bounds.getWidth();
                        energyPulse--;
                        if (!this.energyPulseOn) {
                            this.energyPulseOn = true;
                            energyPulse = 8;
                        }
                        if (energyPulse > 0) {
                            graphicsForGodRing.setColor(0xFFFF00);

                            graphicsForGodRing.drawArc(centerX - barW * energyPulse,
                                    centerY - barW * energyPulse,
                                    (barW << 1) * energyPulse,
                                    (barW << 1) * energyPulse,
                                    0, 360);

                            // Extra arcs, each inset by one pixel, thicken the ring to as many
                            // pixels as the pulse value.
                            for (int i = 0; i < energyPulse; i++) {
                                graphicsForGodRing.drawArc(centerX - barW * energyPulse + i,
                                        centerY - barW * energyPulse + i,
                                        (barW << 1) * energyPulse - (i << 1),
                                        (barW << 1) * energyPulse - (i << 1),
                                        0, 360);
                            }
                        }
                    }
                } else {
                    this.energyPulseOn = false;
                    energyPulse = 0;
                }
            }

            // 血量低于六分之一时的红色光环
            Graphics graphicsForRedRing = g;
            if (hero != null) {
                if (hero != null)
                    currentHp = hero.stats[1];
                // Integer division sets the threshold: a maximum of 100 gives 16, so 16 health or
                // less triggers the ring.
                if (currentHp <= hero.stats[2] / 6) {
                    if (hpBar != null) {
                        int centerX = hpBar.bounds.getX() + hpBar.bounds.getWidth();
                        int centerY = hpBar.bounds.getY() + (hpBar.bounds.getHeight() >> 1);

                        short barW = hpBar.bounds.getWidth();

                        lowHpPulse++;
                        // The red pulse starts at 0 and grows by one a frame, drawn for values 0
                        // to 8, nine frames in all, then stays off until health rises above the
                        // threshold.
                        if (!lowHpPulseOn) {
                            lowHpPulseOn = true;
                            lowHpPulse = 0;
                        }

                        if (lowHpPulse <= 8) {
                            graphicsForRedRing.setColor(0xFF0000);

                            graphicsForRedRing.drawArc(centerX - barW * lowHpPulse,
                                    centerY - barW * lowHpPulse,
                                    (barW << 1) * lowHpPulse,
                                    (barW << 1) * lowHpPulse,
                                    0, 360);

                            for (int i = 0; i < lowHpPulse; i++) {
                                graphicsForRedRing.drawArc(centerX - barW * lowHpPulse + i,
                                        centerY - barW * lowHpPulse + i,
                                        (barW << 1) * lowHpPulse - (i << 1),
                                        (barW << 1) * lowHpPulse - (i << 1),
                                        0, 360);
                            }
                        }
                    }
                } else {
                    this.lowHpPulseOn = false;
                    lowHpPulse = 0;
                }
            }
            return;
        }
        case 23: {
            Graphics g2 = g;
            // The death screen paints the map with the game's animation tables swapped in, then
            // puts the previous tables back for the menu.
            hero.setMoveDir(4);
            ItemGroup[] oldResources = AnimationData.resources;
            AnimationData.resources = GameData.itemTypes;
            // 以游戏画面作为背景
            paintOverlay(g2);
            AnimationData.resources = oldResources;
            deathButtonA.paint(g2);

            GameUtils.drawInCellLeft(g2, "你已战死请选择", 20, 5, 0xFFA200, 0x960014);
            // The selected option uses its own colours; the others share a second pair.
            for (int i = 0; i < TextTable.returnMenus.length; i++) {
                if (i == menuCursor) {
                    GameUtils.drawInCell(g2, TextTable.returnMenus[i], 20, i + 6, 0xFFFF, 0xFFFF);
                } else {
                    GameUtils.drawInCellLeft(g2, TextTable.returnMenus[i], 20, i + 6, 0xC8A46D, 0x3E2103);
                }
            }

            deathButtonB.paint(g2);

            deathTextBox.paint(g2);

            deathDialog.paint(g2);
            break;
        }
        default:
            break;
        }
    }

    // 开始顶部提示条动画
    public static void showTipBanner(int infoIndex) {
        // Restarts the slide-in even when a banner is already on screen.
        tipBannerVisible = true; // 显示提示栏
        tipOffset = 0;
        tipPhase = 0; // 进入阶段
        tipWait = 0; // 重置停留时间
        tipIndex = infoIndex;
    }

    /**
     * Ticks every active actor without movement, sprite or camera work; drawHead keeps the next
     * link so an actor may remove itself.
     */
    public static void updateEntities() {
        for (int entry = firstEntity; entry >= 0; entry = drawHead) {
            drawHead = nextEntity[entry];
            actorPool[entry].tick();
        }
    }

    /**
     * Shake lasts duration paint frames with offsets up to the given sizes in each axis; 0 on an
     * axis leaves it unshaken.
     */
    public final void playEffect(int duration, int intensityX, int intensityY) {
        shakeTime = duration;
        shakeX = intensityX;
        shakeY = intensityY;
    }

    // 初始化时间
    public final void initTime() {
        // Starts a play session: clears the best combo, hits taken, timer and frame count, and
        // keeps the current difficulty in stageDifficulty.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int hour12 = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        maxCombo = 0;
        hitsTaken = 0;
        stageDifficulty = difficulty;
        isTimerOn = false;
        comboTimer = 0;
        frameCount = 0;
    }

    public static void startTimer(boolean flag) {
        // The argument is not read; the timer counts from its current value, which initTime resets
        // to 0.
        isTimerOn = true;
    }

    // 加载 24 号动画
    public static void loadAnimations() {
        // Loads only object type 24 and only when it is not loaded yet.
        if (GameData.objectTypes[24] == null) {
            stageIds = null;
            stageIds = new int[1];
            stageIds[0] = 24;
            AnimationData.load("animation.bin", stageIds, GameData.objectTypes, GameData.itemTypes);
        }
    }

    public static void onMapCounterFull() {
        refreshTipText();
    }

    /**
     * 刷新底部任务追踪文字
     */
    public static void refreshTipText() {
        // Builds the quest-tracking text as lines split by "|", starting at quest 1 and stopping
        // at the first null entry, and shows it in the info box; nothing happens before the box
        // exists.
        if (infoBox != null) {
            OptionBox uiBox = infoBox;
            String tipMessage = "";
            String result;

            if (QuestTable.rewards == null) {
                result = "";
            } else {
                boolean getTip = false; // 是否已加上标题
                // Only quests with status 1 or 99 are listed.
                for (int i = 1; i < QuestTable.rewards.length && QuestTable.rewards[i] != null; i++) {
                    // 只处理进行中的任务
                    if (QuestTable.rewards[i].status == 1 || QuestTable.rewards[i].status == 99) {
                        // === 收集物品类任务 ===
                        if (QuestTable.rewards[i].hint != null && QuestTable.rewards[i].hint.length() > 0) {
                            if (!getTip) {
                                getTip = true;
                                tipMessage = tipMessage + "任务追踪:";
                            }

                            // A hint reads "itemId|needed"; with 3 of item 12 owned, "12|5" adds
                            // "Name:3/5". Entries without exactly two parts are skipped, and a
                            // non-numeric id throws NumberFormatException.
                            String[] parts = GameUtils.splitString(QuestTable.rewards[i].hint, "|");
                            if (parts.length == 2) {
                                int itemId = Integer.parseInt(parts[0]); // 物品编号
                                String needed = parts[1]; // 需要数目

                                String key = String.valueOf(0x3000000 | itemId << 8);
                                if (EquipPool.entries.containsKey(key)) {
                                    Equipment info = (Equipment) EquipPool.entries.get(key);
                                    int owned = info.getLevel();
                                    tipMessage = tipMessage + "|" + info.getDisplayName()
                                            + ":" + owned + "/" + needed;
                                } else {
                                    // An item not held shows 0 owned with its name taken from
                                    // GameData.petInfo.
                                    tipMessage = tipMessage + "|" + unnamed.GameData.petInfo[itemId][0]
                                            + ":0/" + needed;
                                }
                            }
                        }
                        // === 计数类任务：编号|需求数量|计数变量 ===
                        String[] parts;
                        // The extra field reads "targetId|needed|varIndex", with progress taken
                        // from that script variable.
                        if (QuestTable.rewards[i].extra != null && QuestTable.rewards[i].extra.length() > 0
                                && (parts = GameUtils.splitString(QuestTable.rewards[i].extra, "|")).length == 3) {
                            if (!getTip) {
                                getTip = true;
                                tipMessage = tipMessage + "任务追踪:|";
                            }
                            int targetId = Integer.parseInt(parts[0]);
                            String needed = parts[1];
                            short count = ConstData.varValues[Integer.parseInt(parts[2])]; // 已完成数目

                            tipMessage = tipMessage + "|" + unnamed.GameData.itemInfo[targetId][0] + ":"
                                    + count + "/" + needed;
                        }
                    }
                }
                result = tipMessage;
            }
            uiBox.showCentered(result);
        }
    }

    // 按概率在 20 帧后生成指定角色
    public static void scheduleSpawn(int actorId) {
        // The chance is a percent from GameData: 30 schedules a spawn when the roll is below 30,
        // 20 frames later.
        spawnChance = unnamed.GameData.getRectY(67);
        if (GameUtils.randomInRange(0, 100) < spawnChance) {
            hintActor = actorId;
            hintTimer = 20;
        }
    }

    public static void paintSkipPrompt(Graphics g) {
        textRenderer.drawText(g, "按0键跳过", 65, 40, 20, 0xFFA200, 0x960014, (byte) 1);
    }

    public static int getPayFlag() {
        // Returns the stored total paid when the saved record loads, otherwise 0.
        if (SmsPayCanvas.loadState("AnHei_hadPayMoney", 1)) {
            return SmsPayCanvas.totalPaid;
        }
        return 0;
    }

    public static void startPurchase(byte collectCode, int collectParam) {
        // The result returns through handle, this class's Callback method taking the same code and
        // parameter.
        new SmsPayCanvas(CMIDlet.instance, CMIDlet.canvas, CMIDlet.canvas, collectCode, collectParam);
    }

    // 计费结果回调
    public final void handle(boolean success, byte collectCode, int collectParam) {
        // Applies a finished purchase; every success code except 2 also grants the equipment of
        // drop type 1, id 46.
        if (success) {
            switch (collectCode) {
            // Code 0 grants the four items of reward tier collectParam.
            case 0: {
                Equipment equipment = Equipment.createByDropType((byte) 1, (short) 46);
                Actor.applyItem(equipment);
                equipment = Equipment.createByDropType((byte) 0, rewardItemIds[collectParam][0]);
                Actor.applyItem(equipment);
                equipment = Equipment.createByDropType((byte) 0, rewardItemIds[collectParam][1]);
                Actor.applyItem(equipment);
                equipment = Equipment.createByDropType((byte) 0, rewardItemIds[collectParam][2]);
                Actor.applyItem(equipment);
                equipment = Equipment.createByDropType((byte) 0, rewardItemIds[collectParam][3]);
                Actor.applyItem(equipment);
                break;
            }
            case 1: {
                // Code 1 adds 30000 to stats[14].
                hero.stats[14] += 30000;
                Equipment equipment = Equipment.createByDropType((byte) 1, (short) 46);
                Actor.applyItem(equipment);
                break;
            }
            case 2: {
                // Code 2 sets the purchase flag and script variable 49 to 5 and saves a record.
                hasPurchased = true;
                ConstData.varValues[49] = 5;
                SaveManager.saveRecord("anHei_HAVED_BUY");
                break;
            }
            case 3: {
                hero.hasBlessing = true;
                hero.setInvincibleTime(25);
                // Code 3 grants a blessing, 25 invincibility and three levels.
                for (int i = 0; i < 3; i++) {
                    hero.setLevel(hero.getLevelValue() + 1, true);
                }
                Equipment equipment = Equipment.createByDropType((byte) 1, (short) 46);
                Actor.applyItem(equipment);
                break;
            }
            case 4: {
                // Code 4 lifts the level cap to Integer.MAX_VALUE.
                Actor.maxLevel = Integer.MAX_VALUE;
                hasUnlimited = true;
                Equipment equipment = Equipment.createByDropType((byte) 1, (short) 46);
                Actor.applyItem(equipment);
                SaveManager.saveRecord("anHei_HAVED_BUY");
                break;
            }
            case 5: {
                Equipment equipment = Equipment.createByDropType((byte) 1, (short) 46);
                Actor.applyItem(equipment);
                // Code 5 adds four of drop 6.
                for (int i = 0; i < 4; i++) {
                    Equipment bonus = Equipment.createByDropType((byte) 1, (short) 6);
                    Actor.applyItem(bonus);
                }
                break;
            }
            case 6: {
                hasRevived = true;
                Equipment equipment = Equipment.createByDropType((byte) 1, (short) 46);
                Actor.applyItem(equipment);
                SaveManager.saveRecord("anHei_HAVED_BUY");
                break;
            }
            case 7: {
                // Code 7 resets the hero after battle and saves the selected slot before the
                // reward.
                hero.resetAfterBattle();
                SaveManager.saveSlot(SaveMenu.selectedSlot);
                Equipment equipment = Equipment.createByDropType((byte) 1, (short) 46);
                Actor.applyItem(equipment);
                break;
            }
            default:
                break;
            }
            // After any success the shop total is refreshed from the stored payment record.
            ShopScreen.setTotalSpent(getPayFlag());
            return;
        }
        // On failure only code 2 changes state, setting variable 49 back to 0.
        switch (collectCode) {
        case 0:
            return;
        case 1:
            return;
        case 2:
            ConstData.varValues[49] = 0;
            break;
        default:
            break;
        }
    }

    // 不声明地抛出受检异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so any Throwable, checked ones included, is thrown
        // unchanged; callers write throw rethrow(t) so the compiler sees the block end.
        throw (T) thrown;
    }
}
