
/*
 * Runs the game screen and its loop. One low-priority thread waits for the splash to finish, then
 * runs frames until exit. Each frame applies a queued state change and at most one queued key,
 * updates the current state's logic, paints synchronously, runs entry work for any newly requested
 * state, and sleeps to hold a frame time that depends on difficulty. The state is a plain int
 * shared through public statics: 1 is the logo wait, 2 to 8 are screens handed to other classes,
 * and 100 to 104 are pop-up pages drawn and keyed here. Loaders release every sprite set they own
 * before loading their own, and UTF-8 text lines are read from resources and passed on to the
 * dialog layout code.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A single instance is kept in the static field instance, and the static helpers tickIfActive and
 * showText go through it, so the constructor must run before either is called.
 */
public class GameCanvas extends Canvas implements Runnable {

    // ─── 启动画面 ────────────────────────────────────────────────────────────
    private Splash splash=null;

    // ─── 字体 ────────────────────────────────────────────────────────────────
    public static Font smallFont  = Font.getFont(Font.FACE_SYSTEM,
                                      Font.STYLE_PLAIN,  Font.SIZE_SMALL);
    /**
     * The fonts are fetched once, when the class loads. Of the three, only smallFont is used in
     * this file, by the pop-up pages.
     */
    public static Font plainFont  = Font.getFont(Font.FACE_SYSTEM,
                                      Font.STYLE_PLAIN,  Font.SIZE_MEDIUM);
    public static Font largeFont  = Font.getFont(Font.FACE_SYSTEM,
                                      Font.STYLE_PLAIN,  Font.SIZE_LARGE);

    // ─── 图片资源 ────────────────────────────────────────────────────────────
    public static Image logoImage=null;

    // ─── 核心成员变量 ─────────────────────────────────────────────────────────
    public static Julta      midlet;
    /**
     * Assigned in the constructor. Static code that needs repaint or loadDialogText reaches the
     * canvas through this field.
     */
    public static GameCanvas instance;

    private static Thread loopThread;
    /**
     * Counts frames while the state is 1, through paint. From state 2 on it is null, and paint
     * checks for that before using it.
     */
    private MissTracker   logoWait;

    /**
     * Read once, in the constructor. The pop-up pages center their text and place the bottom
     * labels against these values.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Taken at the start of each active frame, so that frameDelay can subtract the time the frame
     * has already used from its budget.
     */
    private long frameStartTime;
    private long frameDelay;

    // ─── 输入锁定计时器 ──────────────────────────────────────────────────────
    public static int inputTicks = 0;
    /**
     * Read by paint, updateState and handleKey. In this file it is assigned only in the
     * constructor and at frame start, where it is copied from pendingState.
     */
    public static int state;
    /**
     * -1 means no request. A request made during a frame is handled by changeState at the end of
     * that frame, which runs that state's entry work and loads. It is copied into state at the
     * start of the next frame, so a screen's loads finish before its first update and paint.
     */
    public static int pendingState   = -1;
    /**
     * -9999 means no key. Otherwise it holds one normalized key code until the loop hands it to
     * handleKey.
     */
    public static int pendingKey     = -9999;
    /**
     * 0 means a key may be queued, 1 means pendingKey waits for the loop, and 2 means a key was
     * handled this frame. keyPressed stores a key only when this is 0.
     */
    public static int keyState = 0;

    // ─── 精灵集 ──────────────────────────────────────────────────────────────
    public static SpriteSet coinSprites        = null;
    /**
     * All sets in this block belong to the loaders in this class. releaseSprites nulls each of
     * them except popupSprites, and each loader fills only what its screen uses, so a set another
     * screen loaded is null once a new loader has run.
     */
    public static SpriteSet commonSprites      = null;
    public static SpriteSet miscSprites        = null;
    public static SpriteSet earthRoomSprites   = null;
    public static SpriteSet attackSprites      = null;
    public static SpriteSet avoidSprites       = null;
    public static SpriteSet catSprites         = null;
    public static SpriteSet endingSprites      = null;
    public static SpriteSet fireSprites        = null;
    public static SpriteSet itemSprites        = null;
    public static SpriteSet landSprites        = null;
    public static SpriteSet landSkySprites     = null;
    /**
     * Loaded once, in the constructor, and left out of releaseSprites, so it stays loaded across
     * every screen change.
     */
    public static SpriteSet popupSprites       = null;
    public static SpriteSet repairSprites      = null;
    public static SpriteSet skySprites         = null;
    public static SpriteSet spaceSprites       = null;
    public static SpriteSet spareSprites       = null;
    public static SpriteSet menuEarthSprites   = null;
    public static SpriteSet labTitleSprites    = null;
    /**
     * Filled by loadTitleSprites. It stays null if /title.png fails to load, because that
     * exception is swallowed.
     */
    public static Image     titleImage         = null;
    public static SpriteSet gameCommonSprites  = null;
    public static SpriteSet earthSprites       = null;
    public static SpriteSet playerSprites      = null;
    public static SpriteSet headSprites        = null;
    public static SpriteSet playerEffectSprites = null;
    public static SpriteSet doctorSprites      = null;
    /**
     * The five circle sets, like the three mon sets below, are copies of one file that
     * loadStageSprites loads under different palette key settings.
     */
    public static SpriteSet circleSpritesA     = null;
    public static SpriteSet circleSpritesB     = null;
    public static SpriteSet circleSpritesC     = null;
    public static SpriteSet circleSpritesD     = null;
    public static SpriteSet circleSpritesE     = null;
    public static SpriteSet monSpritesA        = null;
    public static SpriteSet monSpritesB        = null;
    public static SpriteSet monSpritesC        = null;
    public static SpriteSet labSprites         = null;
    public static SpriteSet spareSprites2      = null;
    public static SpriteSet menuTextSprites    = null;
    public static SpriteSet menuTextSprites2   = null;
    public static SpriteSet itemUiSprites      = null;
    public static SpriteSet speedSprites       = null;

    // ─── 精灵动画实例 ────────────────────────────────────────────────────────
    public static SpriteAnim playerAnim        = null;
    public static SpriteAnim doctorAnim    = null;
    public static SpriteAnim headAnim      = null;
    public static SpriteAnim hintAnim      = null;

    /**
     * The constructor fills every slot of these arrays, so no slot is null after construction.
     * gridAnims[0][0] is restarted on the lab title set each time the main menu is entered.
     */
    public static SpriteAnim[][] gridAnims   = new SpriteAnim[3][5];
    public static SpriteAnim[]   effectAnims = new SpriteAnim[6];
    public static SpriteAnim[]   iconAnims   = new SpriteAnim[4];
    /**
     * Handled in paint after the screen is drawn. Page 11 opens the challenge entry and any other
     * page opens the requested entry, then the flag clears, so one request opens one form.
     */
    public static boolean textEntryRequested = false;  // 待打开的文本输入标志
    // Read only by GameFlow's footer (frame 42 is drawn while it is set); nothing sets it.
    public static Object activeCommand = null;

    // ─── 作弊模式（为 1 时构造函数预置关卡状态）──────────────────────────────
    public static byte cheatMode      = 0;
    /**
     * Checked only in the constructor, where it caps MenuScreen.volume at 1 before the music
     * player receives its volume.
     */
    public static boolean limitedSound = false;
    public static boolean skipStartup = false;

    // ─── 活动标志 ────────────────────────────────────────────────────────────
    // volatile: the loop spins on this flag while hidden and showNotify sets it from another thread.
    private volatile boolean active = true;

    // ─── 文本内容系统 ────────────────────────────────────────────────────────
    public static String textFile   = null;
    /**
     * showText sets these fields and loadDialogText consumes them. textIndex is the next line
     * number counted from 0, textCount is how many lines to read, and textWidth is the wrap width.
     * textOffset is the starting text line passed to layout, and textStep is both the limit passed
     * to layout and how far textOffset moves after each line in normal mode.
     */
    public static int    textIndex  = 0;
    public static int    textCount  = 0;
    public static int    textWidth      = 0;
    public static int    textOffset = 0;
    public static int    textStep   = 0;

    // ─── 文本行读取缓冲区 ────────────────────────────────────────────────────
    public static String currentText = null;

    // ─── 构造函数 ────────────────────────────────────────────────────────────
    public GameCanvas(Julta midlet) {
        setFullScreenMode(true);
        GameCanvas.midlet = midlet;
        instance = this;

        // 将音量等级限制为不超过 1
        if (limitedSound && MenuScreen.volume > 1) {
            MenuScreen.volume = 1;
        }

        // Runs after the volume cap, so the music player is started with the capped volume.
        initScreenSize();

        // 初始化动画实例
        playerAnim     = new SpriteAnim();
        doctorAnim = new SpriteAnim();
        headAnim   = new SpriteAnim();
        hintAnim   = new SpriteAnim();
        for (int i = 0; i < 5; i++) {
            gridAnims[0][i] = new SpriteAnim();
            gridAnims[1][i] = new SpriteAnim();
            gridAnims[2][i] = new SpriteAnim();
        }
        for (int i = 0; i < 6; i++) {
            effectAnims[i] = new SpriteAnim();
        }
        for (int i = 0; i < 4; i++) {
            iconAnims[i] = new SpriteAnim();
        }

        // 初始化成就位掩码字段
        MenuScreen.achievementFlags[0] = 3;

        // 加载弹出层精灵
        popupSprites = PzxSpriteLoader.loadSprites("game_popup.pzx");

        // 创建启动等待并进入状态 1
        logoWait = new MissTracker();
        // The loop starts in state 1, which paint draws through the logo wait. The move to
        // state 2 then runs case 2 of changeState, which drops it.
        state = 1;

        // 作弊模式 1：预置各关卡状态
        if (cheatMode == 1) {
            MenuScreen.cardStates[0] = 2;
            MenuScreen.cardStates[1] = 2;
            MenuScreen.cardStates[2] = 2;
            MenuScreen.cardStates[3] = 2;
            MenuScreen.cardStates[4] = 2;
            MenuScreen.labProgress = 4;
        }
    }

    // ─── 屏幕尺寸初始化 ──────────────────────────────────────────────────────
    private void initScreenSize() {
        screenWidth  = getWidth();
        screenHeight = getHeight();
        // The music thread is started here, and the volume is then taken from MenuScreen.volume.
        MusicPlayer.startThread();
        MusicPlayer.setVolume(MenuScreen.volume);
    }

    // ─── 线程启动 ────────────────────────────────────────────────────────────
    public void startThread() {
        loopThread = new Thread(this);
        loopThread.setPriority(Thread.MIN_PRIORITY);
        loopThread.start();
    }

    // ─── 主循环 ──────────────────────────────────────────────────────────────
    public void run() {
        // The splash and the logo are created only on the first run. A failed logo load prints its
        // trace and leaves logoImage null, and the splash is built anyway.
        if (splash == null) {
            try {
                logoImage = Image.createImage("/logo/last.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
            splash = new Splash(midlet, this);
        }
        // Polls every 100 ms until the splash clears Splash.loading, so no frame runs before then.
        while (Splash.loading) {
            sleepMs(100);
        }
        while (true) {
            // While the canvas is hidden, active is false and the whole frame body is skipped,
            // including the exit check and the sleep.
            if (active) {
                // 退出检测
                if (MenuScreen.exitRequested) {
                    // The exit request is checked at the start of each frame. The midlet is
                    // destroyed and notified, and the return ends the loop thread.
                    midlet.destroyApp(false);
                    midlet.notifyDestroyed();
                    return;
                }

                // 帧计时
                frameStartTime = System.currentTimeMillis();

                // A key handled in the previous frame frees the queue only here. Presses that
                // arrive during the frame in which a key was handled are therefore dropped, so at
                // most one key is handled per frame.
                if (keyState == 2) {
                    keyState = 0;
                }

                try {
                    // ── 输入处理 ──────────────────────────────────────────
                	synchronized(this){
                    // The pending state is applied before the key, so a key queued during the
                    // frame that requested a change goes to the new state's handler.
                    if (pendingState != -1) {
                        state        = pendingState;
                        pendingState = -1;
                    }
                    // A key is handled only while keyState is 1. Setting it to 2 afterwards stops
                    // keyPressed from queueing another key until the next frame start.
                    if (pendingKey != -9999 && keyState == 1) {
                        handleKey(pendingKey);
                        pendingKey = -9999;
                        keyState   = 2;
                    }
                	}
                    // ── 游戏逻辑更新 ──────────────────────────────────────
                    updateState();

                    // ── 渲染 ──────────────────────────────────────────────
                    repaint();
                    // serviceRepaints returns only after paint has run. Paint therefore sees the
                    // state just updated, and changeState below never overlaps a paint from this
                    // loop.
                    serviceRepaints();

                    // ── 状态转换 ──────────────────────────────────────────
                    changeState(state);

                    // ── 帧延时计算 ────────────────────────────────────────
                    if (state == 5 && StageController.sceneState != 3) {
                        // Inside a running stage, the base frame time falls to 190 and then 180 ms
                        // as the current mode's progress counter passes 10 and 20. Each base loses
                        // 20 ms per difficulty step and the time already spent. Example: mode 0 at
                        // level 15, difficultyIndex 2 and 35 ms elapsed give 190 - 40 - 35 = 115
                        // ms of sleep. Scene state 3 uses the general rule instead.
                        if ((GameFlow.menuId == 0 && PuzzleLogic.level        > 20) ||
                            (GameFlow.menuId == 1 && ObstacleStage.level     > 20) ||
                            (GameFlow.menuId == 2 && TowerLevel.towerCount        > 20) ||
                            (GameFlow.menuId == 3 && BattleController.wave           > 20) ||
                            (GameFlow.menuId == 4 && StackLogic.round         > 20)) {
                            frameDelay = 180 - MenuScreen.difficultyIndex * 20 -
                                         (System.currentTimeMillis() - frameStartTime);
                        } else if (
                            (GameFlow.menuId == 0 && PuzzleLogic.level         > 10) ||
                            (GameFlow.menuId == 1 && ObstacleStage.level     > 10) ||
                            (GameFlow.menuId == 2 && TowerLevel.towerCount        > 10) ||
                            (GameFlow.menuId == 3 && BattleController.wave           > 10) ||
                            (GameFlow.menuId == 4 && StackLogic.round         > 10)) {
                            frameDelay = 190 - MenuScreen.difficultyIndex * 20 -
                                         (System.currentTimeMillis() - frameStartTime);
                        } else {
                            frameDelay = 200 - MenuScreen.difficultyIndex * 20 -
                                         (System.currentTimeMillis() - frameStartTime);
                        }
                    } else if (MenuScreen.paused) {
                        // A fixed 200 ms while paused, with no adjustment for difficulty or
                        // elapsed time.
                        frameDelay = 200;
                    } else {
                        // Outside a running stage the delay is 200 - 20 × difficultyIndex -
                        // elapsed time. For example, difficultyIndex 1 with 50 ms elapsed gives
                        // 130 ms.
                        frameDelay = 200 - MenuScreen.difficultyIndex * 20 -
                                     (System.currentTimeMillis() - frameStartTime);
                    }

                    // A frame that ran past its budget has a delay of zero or less and only
                    // yields, so slow frames are not slowed further.
                    if (frameDelay > 0) {
                        sleepMs(frameDelay);
                    } else {
                        Thread.yield();
                    }

                } catch (Exception e) {
                    // A frame that throws skips the rest of its body, sleep included, and the loop
                    // goes on with the next frame.
                    e.printStackTrace();
                }
            }
        }
    }

    // ─── 状态切换（核心初始化逻辑）──────────────────────────────────────────
    public void changeState(int newState) {
        // Called at the end of every frame with the current state. It runs the entry work for
        // pendingState, not for its argument, and returns early when the pending value equals the
        // state already active. A value of -1, or any value without a case, falls to default. The
        // state itself changes at the start of the next frame.
        if (newState == pendingState) return;

        switch (pendingState) {

            case 2:
                // 进入标题状态
                logoWait.handler = null;
                // The logo wait is only used in state 1 and is released when state 2 is
                // entered.
                logoWait = null;
                loadTitleSprites();
                // The title's tick counter and intro flag are reset, so the title screen starts
                // from its first frame on every entry.
                MenuScreen.tickCounter     = 0;
                MenuScreen.introDrawn = false;
                break;

            case 3:
                // 进入主菜单
                Julta.saveSettings();
                loadMenuSprites();
                MenuScreen.screenState = 0;
                // Restarts the first grid animation on the lab title set for the menu screen.
                PzxSpriteLoader.startSequence(
                    gridAnims[0][0], labTitleSprites, 1, true, 1);
                MenuScreen.mainIndex = 0;
                MenuScreen.tickCounter   = 0;

                // 从关卡返回时切换到页面 11
                if (StageController.sendOffered || StageController.replyOffered) {
                    // Both offer flags are cleared first, so the score page opens only once. The
                    // page shows the scores of the mode just played (GameFlow.menuId), and that
                    // mode and its score are handed to the challenge entry form.
                    StageController.sendOffered = false;
                    StageController.replyOffered      = false;
                    MenuScreen.mainIndex     = 1;
                    MenuScreen.screenState   = 11;
                    MenuScreen.scoreSelect   = GameFlow.menuId;
                    ReaderHolder.challengeCategory      = (byte) MenuScreen.scoreSelect;
                    ReaderHolder.challengeScore      = MenuScreen.scores[MenuScreen.scoreSelect];
                    midlet.openChallengeEntry();
                }
                break;

            // Settings are saved and the lab sets loaded before the run's score, multiplier,
            // results and GameFlow counters are reset, and then the per-mode flags below.
            // startNextLabStage is called last, after all of these values have been cleared.
            case 4:
                // 进入实验室界面
                StageController.trialMiracleCount = 0;
                MenuScreen.pendingAction  = 0;
                StageController.removeDefeatedChallengers();
                Julta.saveSettings();
                loadLabSprites();
                StageController.flightPaused    = false;
                GameFlow.completedView   = false;
                GameFlow.state         = 1;
                GameFlow.frameCounter  = 0;
                StageController.score         = 0;
                StageController.scoreMultiplier      = 1;
                StageController.landResult   = 0;
                StageController.miracleState       = 0;
                StageController.resetGame();
                StageController.menuIndex         = 0;
                StageController.sceneState           = 0;

                // 进入不同玩法的标志位
                switch (GameFlow.menuId) {
                    // Only the selected mode's reset flag is raised. Modes 1 and 3 also zero their
                    // level or wave counters here, and those counters feed the frame timing in
                    // run.
                    case 0:
                        StageController.puzzleReset   = true;
                        PuzzleLogic.checking       = false;
                        PuzzleLogic.frame    = 0;
                        break;

                    case 1:
                        ObstacleStage.level     = 0;
                        ObstacleStage.layout       = 0;
                        ObstacleStage.obstacleCount   = 0;
                        ObstacleStage.phase          = 0;
                        StageController.obstacleReset = true;
                        break;

                    case 2:
                        StageController.towerReset = true;
                        break;

                    case 3:
                        BattleController.laneCount = 0;
                        BattleController.wave     = 0;
                        StageController.battleReset    = true;
                        BattleController.attacking              = false;
                        break;

                    case 4:
                        StageController.stackReset = true;
                        break;

                    default:
                        break;
                }

                GameFlow.startNextLabStage();
                break;

            // Entering a stage clears the card flags and the tip timer, and loads stage 18's text
            // from the section numbered by the mode. No sprite sets are loaded in this case.
            case 5:
                // 进入关卡
                StageController.skillCardUsed        = false;
                StageController.reliveCardUsed        = false;
                StageController.tipFrames             = 0;
                StageController.resetGame();
                GameFlow.stage       = 18;
                GameFlow.textSection    = GameFlow.menuId;
                StageController.loadTextFile();
                break;

            // The ending set is loaded without calling releaseSprites, so sets from the previous
            // screen stay loaded beside it. frameTick restarts at 0.
            case 6:
                endingSprites = PzxSpriteLoader.loadSprites("game_ending.pzx");
                StageController.frameTick              = 0;
                break;

            case 7:
                loadEarthRoomSprites();
                MainLogic.resetState();
                // The visit count stops at 3. The first visit plays stage 19's text; the second
                // plays it with dialogActive set; the third and later play stage 20's text and
                // start MainLogic at menu state 1.
                if (MenuScreen.roomVisits < 3) {
                    MenuScreen.roomVisits++;
                    // Settings are saved only while the visit count still grows, so later visits
                    // write nothing.
                    Julta.saveSettings();
                }
                if (MenuScreen.roomVisits == 1) {
                    GameFlow.stage    = 19;
                    GameFlow.textSection = 0;
                    StageController.loadTextFile();
                } else if (MenuScreen.roomVisits == 2) {
                    GameFlow.dialogActive    = true;
                    GameFlow.stage    = 19;
                    GameFlow.textSection = 0;
                    StageController.loadTextFile();
                } else if (MenuScreen.roomVisits > 2) {
                    GameFlow.dialogActive    = true;
                    GameFlow.stage    = 20;
                    GameFlow.textSection = 0;
                    StageController.loadTextFile();
                    MainLogic.menuState = 1;
                }
                break;

            case 8:
                loadItemSprites();
                // The item screen opens with its help text: one line starting at line 0, wrapped
                // at width 20 into text line 0, with a limit of 5 lines.
                MainScreen.firstRun      = true;
                MainScreen.screenState = 0;
                MainScreen.dialogVisible   = true;
                showText("spaceship_first_help.txt", 0, 1, 20, 0, 5);
                break;

            default:
                break;
        }
    }

    // ─── 释放所有精灵资源 ─────────────────────────────────────────────────────
    public static void releaseSprites() {
        // Drops every sprite set and the title image except popupSprites, then asks for garbage
        // collection. The caller loads its own sets only after this, so old and new sets are not
        // held at the same time.
        coinSprites       = null;
        commonSprites     = null;
        miscSprites       = null;
        earthRoomSprites  = null;
        attackSprites     = null;
        avoidSprites      = null;
        catSprites        = null;
        endingSprites     = null;
        fireSprites       = null;
        itemSprites       = null;
        landSprites       = null;
        landSkySprites    = null;
        repairSprites     = null;
        skySprites        = null;
        spaceSprites      = null;
        menuEarthSprites  = null;
        labTitleSprites   = null;
        titleImage        = null;
        gameCommonSprites = null;
        spareSprites   = null;
        earthSprites      = null;
        playerSprites     = null;
        headSprites       = null;
        playerEffectSprites = null;
        doctorSprites     = null;
        circleSpritesA    = null;
        circleSpritesB    = null;
        circleSpritesC    = null;
        circleSpritesD    = null;
        circleSpritesE    = null;
        monSpritesA       = null;
        monSpritesB       = null;
        monSpritesC       = null;
        labSprites        = null;
        spareSprites2  = null;
        menuTextSprites   = null;
        menuTextSprites2  = null;
        itemUiSprites     = null;
        speedSprites      = null;
        System.gc();
    }

    // ─── 加载游戏内精灵 ───────────────────────────────────────────────────────
    public static void loadStageSprites() {
        // Sets are chosen by GameFlow.menuId. loadSteps is set per mode for the duration of the
        // load and cleared by resetState at the end. Mode 5 loads its fire set in its own case and
        // skips the player and speed sets. Every other value, including ids with no case, runs the
        // character block below.
        releaseSprites();

        switch (GameFlow.menuId) {
            case 0:
                StageController.loadSteps = 11;
                // The same file is loaded several times, each after a different setPaletteKey call,
                // giving copies of the set loaded under different keys. The order of calls and
                // loads decides which copy gets which key.
                circleSpritesA = PzxSpriteLoader.loadSprites("game_circle.pzx");
                PzxSpriteLoader.setPaletteKey(0);
                circleSpritesB = PzxSpriteLoader.loadSprites("game_circle.pzx");
                PzxSpriteLoader.setPaletteKey(1);
                circleSpritesC = PzxSpriteLoader.loadSprites("game_circle.pzx");
                PzxSpriteLoader.setPaletteKey(2);
                circleSpritesD = PzxSpriteLoader.loadSprites("game_circle.pzx");
                PzxSpriteLoader.setPaletteKey(3);
                circleSpritesE = PzxSpriteLoader.loadSprites("game_circle.pzx");
                repairSprites  = PzxSpriteLoader.loadSprites("game_repair.pzx");
                break;

            case 1:
                StageController.loadSteps = 8;
                catSprites       = PzxSpriteLoader.loadSprites("game_cat.pzx");
                avoidSprites     = PzxSpriteLoader.loadSprites("game_avoid.pzx");
                menuEarthSprites = PzxSpriteLoader.loadSprites("menu_earth.pzx");
                break;

            case 2:
                StageController.loadSteps    = 7;
                skySprites           = PzxSpriteLoader.loadSprites("game_sky.pzx");
                landSkySprites    = PzxSpriteLoader.loadSprites("game_land_sky_bg.pzx");
                break;

            case 3:
                StageController.loadSteps = 10;
                monSpritesA          = PzxSpriteLoader.loadSprites("game_mon.pzx");
                PzxSpriteLoader.setPaletteKey(0);
                monSpritesB          = PzxSpriteLoader.loadSprites("game_mon.pzx");
                PzxSpriteLoader.setPaletteKey(1);
                monSpritesC          = PzxSpriteLoader.loadSprites("game_mon.pzx");
                attackSprites        = PzxSpriteLoader.loadSprites("game_attack.pzx");
                PzxSpriteLoader.setPaletteKey(0);
                landSkySprites   = PzxSpriteLoader.loadSprites("game_land_sky_bg.pzx");
                break;

            case 4:
                StageController.loadSteps   = 7;
                landSprites        = PzxSpriteLoader.loadSprites("game_land.pzx");
                landSkySprites     = PzxSpriteLoader.loadSprites("game_land_sky_bg.pzx");
                break;

            case 5:
                StageController.loadSteps    = 5;
                spaceSprites           = PzxSpriteLoader.loadSprites("game_space.pzx");
                earthSprites           = PzxSpriteLoader.loadSprites("game_earth.pzx");
                fireSprites          = PzxSpriteLoader.loadSprites("game_fire.pzx");
                break;

            default:
                break;
        }

        // 公共精灵（所有关卡通用）
        gameCommonSprites = PzxSpriteLoader.loadSprites("game_common.pzx");

        // 玩法 5 不加载角色精灵
        if (GameFlow.menuId != 5) {
            // 根据选择的角色加载对应精灵
            if (GameFlow.selectedCharacter == 0) {
                // Character 0 always loads, and only character 0 also gets the head and effect
                // sets. Each other character loads its body set only when its achievementFlags
                // entry is 3; otherwise playerSprites stays null from releaseSprites. The
                // constructor sets achievementFlags[0] to 3.
                playerSprites      = PzxSpriteLoader.loadSprites("game_player.pzx");
                loadHeadSprite();
                playerEffectSprites = PzxSpriteLoader.loadSprites("game_player_effect.pzx");
            } else if (GameFlow.selectedCharacter == 1 && MenuScreen.achievementFlags[1] == 3) {
                playerSprites = PzxSpriteLoader.loadSprites("game_doctor.pzx");
            } else if (GameFlow.selectedCharacter == 6 && MenuScreen.achievementFlags[6] == 3) {
                playerSprites = PzxSpriteLoader.loadSprites("game_player_yanggun.pzx");
            } else if (GameFlow.selectedCharacter == 3 && MenuScreen.achievementFlags[3] == 3) {
                playerSprites = PzxSpriteLoader.loadSprites("game_player_shadow.pzx");
            } else if (GameFlow.selectedCharacter == 7 && MenuScreen.achievementFlags[7] == 3) {
                playerSprites = PzxSpriteLoader.loadSprites("game_player_senior.pzx");
            } else if (GameFlow.selectedCharacter == 2 && MenuScreen.achievementFlags[2] == 3) {
                playerSprites = PzxSpriteLoader.loadSprites("game_player_mon_1.pzx");
            } else if (GameFlow.selectedCharacter == 5 && MenuScreen.achievementFlags[5] == 3) {
                playerSprites = PzxSpriteLoader.loadSprites("game_player_mon_2.pzx");
            } else if (GameFlow.selectedCharacter == 4 && MenuScreen.achievementFlags[4] == 3) {
                playerSprites = PzxSpriteLoader.loadSprites("game_player_cat.pzx");
            }

            // Fire and speed sets are loaded for every mode except 5, whichever character was
            // chosen.
            fireSprites          = PzxSpriteLoader.loadSprites("game_fire.pzx");
            speedSprites        = PzxSpriteLoader.loadSprites("game_speed.pzx");
        }

        // 公共金币精灵
        coinSprites = PzxSpriteLoader.loadSprites("coin.pzx");

        // 初始化状态变量
        resetState();
    }

    // ─── 根据外观选择加载头像精灵 ─────────────────────────────────────────────
    public static void loadHeadSprite() {
        // The head file is picked by MenuScreen.headIndex from 0 to 8. Any other value loads
        // nothing and leaves headSprites unchanged, which means null for every caller here, since
        // each calls releaseSprites first.
        switch (MenuScreen.headIndex) {
            case 0:
                headSprites = PzxSpriteLoader.loadSprites("game_player_head_0.pzx");
                break;
            case 1:
                headSprites = PzxSpriteLoader.loadSprites("game_player_head_1.pzx");
                break;
            case 2:
                headSprites = PzxSpriteLoader.loadSprites("game_player_head_2.pzx");
                break;
            case 3:
                headSprites = PzxSpriteLoader.loadSprites("game_player_head_3.pzx");
                break;
            case 4:
                headSprites = PzxSpriteLoader.loadSprites("game_player_head_4.pzx");
                break;
            case 5:
                headSprites = PzxSpriteLoader.loadSprites("game_player_head_5.pzx");
                break;
            case 6:
                headSprites = PzxSpriteLoader.loadSprites("game_player_head_6.pzx");
                break;
            case 7:
                headSprites = PzxSpriteLoader.loadSprites("game_player_head_7.pzx");
                break;
            case 8:
                headSprites = PzxSpriteLoader.loadSprites("game_player_head_8.pzx");
                break;
            default:
                break;
        }
    }

    // ─── 加载地球房间精灵 ────────────────────────────────────────────────────
    public static void loadEarthRoomSprites() {
        // Used on entering state 7. Loads the room, the full player with head and effects, the
        // doctor, items and the lab title set.
        releaseSprites();
        StageController.loadSteps = 10;
        earthRoomSprites    = PzxSpriteLoader.loadSprites("earth_room.pzx");
        playerSprites       = PzxSpriteLoader.loadSprites("game_player.pzx");
        loadHeadSprite();
        playerEffectSprites = PzxSpriteLoader.loadSprites("game_player_effect.pzx");
        doctorSprites       = PzxSpriteLoader.loadSprites("game_doctor.pzx");
        commonSprites       = PzxSpriteLoader.loadSprites("common.pzx");
        coinSprites         = PzxSpriteLoader.loadSprites("coin.pzx");
        itemSprites         = PzxSpriteLoader.loadSprites("game_item.pzx");
        labTitleSprites     = PzxSpriteLoader.loadSprites("ui_lab_title.pzx");
        resetState();
    }

    // ─── 加载实验室界面精灵 ───────────────────────────────────────────────────
    public static void loadLabSprites() {
        // Used on entering state 4. Besides the common and coin sets, it loads the full player,
        // the doctor, the lab UI and the menu text.
        releaseSprites();
        StageController.loadSteps = 10;
        commonSprites       = PzxSpriteLoader.loadSprites("common.pzx");
        coinSprites         = PzxSpriteLoader.loadSprites("coin.pzx");
        playerSprites       = PzxSpriteLoader.loadSprites("game_player.pzx");
        loadHeadSprite();
        playerEffectSprites = PzxSpriteLoader.loadSprites("game_player_effect.pzx");
        doctorSprites       = PzxSpriteLoader.loadSprites("game_doctor.pzx");
        labSprites          = PzxSpriteLoader.loadSprites("ui_lab.pzx");
        menuTextSprites     = PzxSpriteLoader.loadSprites("menu_text.pzx");
        resetState();
    }

    // ─── 加载实验室标题精灵（加载期间显示进度）──────────────────────────────
    public static void loadTitleLabSprites() {
        // loadingShown is set before releasing and loading, so the progress box is what gets
        // painted while the sets are missing.
        StageController.loadingShown = true;
        releaseSprites();
        StageController.loadSteps = 4;
        commonSprites    = PzxSpriteLoader.loadSprites("common.pzx");
        labSprites       = PzxSpriteLoader.loadSprites("ui_lab.pzx");
        labTitleSprites  = PzxSpriteLoader.loadSprites("ui_lab_title.pzx");
        resetState();
    }

    // ─── 加载标题状态精灵 ────────────────────────────────────────────────────
    public static void loadTitleSprites() {
        // A missing /title.png is ignored without any output, leaving titleImage null. The other
        // sets still load.
        releaseSprites();
        StageController.loadSteps = 4;
        labTitleSprites  = PzxSpriteLoader.loadSprites("ui_lab_title.pzx");
        try {
            titleImage = Image.createImage("/title.png");
        } catch (Exception e) {}
        menuEarthSprites = PzxSpriteLoader.loadSprites("menu_earth.pzx");
        spaceSprites     = PzxSpriteLoader.loadSprites("game_space.pzx");
        fireSprites     = PzxSpriteLoader.loadSprites("game_fire.pzx");
        resetState();
    }

    // ─── 加载菜单精灵 ────────────────────────────────────────────────────────
    public static void loadMenuSprites() {
        releaseSprites();
        StageController.loadSteps   = 8;
        labTitleSprites      = PzxSpriteLoader.loadSprites("ui_lab_title.pzx");
        menuEarthSprites     = PzxSpriteLoader.loadSprites("menu_earth.pzx");
        spaceSprites         = PzxSpriteLoader.loadSprites("game_space.pzx");
        commonSprites        = PzxSpriteLoader.loadSprites("common.pzx");
        menuTextSprites      = PzxSpriteLoader.loadSprites("menu_text.pzx");
        // The second copy of menu_text.pzx is loaded after setPaletteKey(0), so the two copies are
        // loaded under different key settings.
        PzxSpriteLoader.setPaletteKey(0);
        menuTextSprites2     = PzxSpriteLoader.loadSprites("menu_text.pzx");
        resetState();
    }

    // ─── 重置状态变量 ────────────────────────────────────────────────────────
    public static void resetState() {
        // Runs at the end of every loader. It drops any key queued during the load and turns the
        // progress box off by clearing loadingShown, progressFrame and loadSteps.
        pendingKey  = -9999;
        keyState = 0;
        StageController.loadingShown    = false;
        StageController.progressFrame    = 0;
        StageController.loadSteps = 0;
    }

    // ─── 进度显示激活时推进帧并立即重绘 ──────────────────────────────────────
    public static void tickIfActive() {
        // Does nothing unless the progress box is on. When it is, it advances the box's frame and
        // paints at once through the shared instance, so the box can be redrawn from the middle of
        // work on the loop thread, which otherwise paints only once per frame.
        if (StageController.loadingShown) {
            StageController.progressFrame++;
            instance.repaint();
            instance.serviceRepaints();
        }
    }

    // ─── 加载道具精灵 ────────────────────────────────────────────────────────
    public static void loadItemSprites() {
        // Used on entering state 8. Like loadMenuSprites, it loads the menu text set twice, the
        // second time after setPaletteKey(0).
        releaseSprites();
        StageController.loadSteps = 10;
        itemSprites    = PzxSpriteLoader.loadSprites("game_item.pzx");
        itemUiSprites  = PzxSpriteLoader.loadSprites("item_ui.pzx");
        commonSprites  = PzxSpriteLoader.loadSprites("common.pzx");
        menuTextSprites    = PzxSpriteLoader.loadSprites("menu_text.pzx");
        PzxSpriteLoader.setPaletteKey(0);
        menuTextSprites2    = PzxSpriteLoader.loadSprites("menu_text.pzx");
        playerSprites  = PzxSpriteLoader.loadSprites("game_player.pzx");
        loadHeadSprite();
        playerEffectSprites    = PzxSpriteLoader.loadSprites("game_player_effect.pzx");
        doctorSprites  = PzxSpriteLoader.loadSprites("game_doctor.pzx");
        resetState();
    }

    // ─── 毫秒级睡眠（自动捕获 InterruptedException）────────────────────────
    public static void sleepMs(long ms) {
        try {
            // An interrupt only ends the sleep early, and the caller is not told.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // 被中断时忽略
        }
    }

    // ─── 按键事件入口 ────────────────────────────────────────────────────────
    public void keyPressed(int keyCode) {
        // 恢复标志置位时吞掉这一次按键
        if (MenuScreen.resumePending) {
            // The first key after a resume is swallowed: it clears resumePending and goes nowhere
            // else.
            MenuScreen.resumePending = false;

        } else if (MenuScreen.paused && keyCode == -8) {
            // Key -8 while paused leads into the resume path instead of being queued. The note
            // closes, resumePending makes the next key be swallowed, and any queued key is
            // dropped.
            MenuScreen.showNote = false;
            MenuScreen.paused  = false;
            MenuScreen.resumePending = true;
            MenuScreen.noteTick     = 0;
            ReaderHolder.reset();
            pendingKey  = -9999;
            keyState = 0;

        } else if ((keyCode >= '0' && keyCode <= '9') ||
                   keyCode == -1  || keyCode == -2  ||
                   keyCode == -3  || keyCode == -4  ||
                   keyCode == -5  || keyCode == -8  ||
                   keyCode == -11 || keyCode == -6  ||
                   keyCode == -7  || keyCode == '*' ||
                   keyCode == '#' || keyCode == 0x10004) {

            // 统一按键码
            if (keyCode == -7) keyCode = -8;
            // Key -7 becomes -8 and 0x10004 becomes -5 before queueing, so the handlers only need
            // to test -8 and -5. Any key code outside the accepted set is ignored.
            if (keyCode == 0x10004) keyCode = -5;

            // A key is queued only when the slot is free; otherwise the press is dropped, not
            // buffered.
            if (keyState == 0) {
                pendingKey  = keyCode;
                keyState = 1;
            }
        }
    }

    // ─── 按键分发 ────────────────────────────────────────────────────────────
    private void handleKey(int key) {
        // Key -11 stops the music in every state, and it is checked before the background flag, so
        // it still works while the game is hidden.
        if (key == -11) {
            // 按键 -11：停止音乐
            MusicPlayer.stopPlayer();

        } else if (Julta.hidden) {
            // 应用处于后台时忽略按键

        } else {
            // States 2 to 8 pass the key to their own classes. Pages 100 to 104 are handled here,
            // and only keys -6 and -8 act on them. State 1 and any other value ignore keys.
            switch (state) {
                case 2:
                    MenuScreen.onTitleKey(key);
                    break;

                case 3:
                    MenuScreen.onKey(key);
                    break;

                case 4:
                    GameFlow.onKeyPressed(key);
                    break;

                case 5:
                    if (GameFlow.menuId == 5) {
                        // Here and in states 6 to 8, a key is taken only when inputTicks is above
                        // 1, and the count then restarts. handleKey runs before updateState, so a
                        // key handled in frame N sets 0 and updateState makes it 1. Frame N+1
                        // still refuses keys, and frame N+2 can take the next one.
                        if (inputTicks > 1) {
                            GameState.keyPressed(key);
                            inputTicks = 0;
                        }
                    } else {
                        StageController.onKeyPressed(key);
                    }
                    break;

                case 6:
                    if (inputTicks > 1) {
                        StageController.skipDialogue(key);
                        inputTicks = 0;
                    }
                    break;

                case 7:
                    if (inputTicks > 1) {
                        MainLogic.handleKey(key);
                        inputTicks = 0;
                    }
                    break;

                case 8:
                    if (inputTicks > 1) {
                        MainScreen.handleKey(key);
                        inputTicks = 0;
                    }
                    break;

                case 100:
                    // On page 100, key -6 queues the main menu and key -8 queues page 101. Other
                    // keys are ignored.
                    if (key == -6) {
                        pendingState = 3;
                    } else if (key == -8) {
                        pendingState = 101;
                    }
                    break;

                case 101:
                    // On page 101, either key ends the app at the next frame start; key -6 first
                    // asks the midlet to open its game site.
                    if (key == -6) {
                        midlet.openGameSite();
                        MenuScreen.exitRequested = true;
                    } else if (key == -8) {
                        MenuScreen.exitRequested = true;
                    }
                    break;

                case 102:
                    // Runs case 4's lab entry work at once, by setting pendingState to 4 and
                    // calling changeState, then queues state 3 with the progress box on. The
                    // end-of-frame changeState then runs case 3 as well, so the state never
                    // becomes 4 on this path.
                    if (key == -6) {
                        pendingState = 4;
                        changeState(state);
                        pendingState = 3;
                        StageController.loadingShown = true;
                    } else if (key == -8) {
                        pendingState = 5;
                    }
                    break;

                case 103:
                    if (key == -6) {
                        pendingState = 5;
                    } else if (key == -8) {
                        pendingState = 101;
                    }
                    break;

                case 104:
                    if (key == -6) {
                        pendingState = 3;
                        StageController.loadingShown = true;
                    } else if (key == -8) {
                        pendingState = 4;
                    }
                    break;
            }
        }
    }

    // ─── 渲染 ────────────────────────────────────────────────────────────────
    protected void paint(Graphics g) {
        // Hands g to DrawUtil first, because most of the renderers called below take no Graphics
        // argument.
        DrawUtil.setGraphics(g);

        // 进度覆盖层优先绘制
        if (StageController.loadingShown) {
            // While the progress box is on, it replaces the whole screen and the text entry check
            // below is skipped, so no screen draws from sets that are still loading.
            StageController.drawLoadingBox();

        } else if (MenuScreen.noteTick < 3) {
            // Screens are drawn only while noteTick is below 3.
            switch (state) {
                // State 1 draws nothing itself; it only counts a frame on the logo wait.
                case 1: if (logoWait != null) logoWait.countFrame(); break;
                case 2: MenuScreen.paintTitle(g);                break;
                case 3: MenuScreen.paintScreen();                       break;
                case 4: GameFlow.render();         break;
                case 5:
                    if (GameFlow.menuId == 5) {
                        GameState.paint();
                    } else {
                        StageController.render();
                    }
                    break;
                case 6: StageController.drawIntroScene();             break;
                case 7: MainLogic.render();                      break;
                case 8: MainScreen.render();                     break;

                // 特殊弹窗状态
                case 100: paintQuitConfirm(g);                        break;
                case 101: paintMoreGames(g);                    break;
                case 102: paintReturnConfirm(g);             break;
                case 103: paintQuitConfirm(g);                        break;
                case 104: paintReturnConfirm(g);             break;
            }

            // 打开待处理的文本输入
            if (textEntryRequested) {
                if (MenuScreen.screenState == 11) {
                    midlet.openChallengeEntry();
                } else {
                    midlet.openRequestedEntry();
                }
                textEntryRequested = false;
            }
        }

        // 特殊层：提示弹窗
        if (MenuScreen.resumePending) {
            // Runs after the screen, so the resume or pause note is drawn on top. A resume also
            // pulls pages 21 and above back to 20, as showNotify does.
            MenuScreen.onResume();
            if (MenuScreen.screenState >= 21) {
                MenuScreen.screenState = 20;
            }
        } else if (MenuScreen.showNote) {
            MenuScreen.onPause();
        }

        // A nonzero loadSteps turns the progress box on after the frame. Loaders set
        // loadSteps before loading and resetState sets it back to 0 once they finish, so the
        // box covers painting during a load.
        if (StageController.loadSteps > 0) {
            StageController.loadingShown = true;
        }
    }

    // ─── 逻辑更新 ────────────────────────────────────────────────────────────
    protected void updateState() {
        // Counts frames for the key spacing checked in handleKey, and only while the app is
        // visible.
        if (!Julta.hidden) {
            inputTicks++;
        }
        switch (state) {
            case 2: MenuScreen.tickTitle();       break;
            case 3: MenuScreen.tickMenu();         break;
            case 4: GameFlow.tick();  break;
            // In mode 5 no update is called here, so only paint and keys reach GameState.
            case 5: if (GameFlow.menuId != 5) StageController.updateGame(); break;
            case 6: StageController.updateIntro();              break;
            case 7: MainLogic.updateEvents();                   break;
            case 8: MainScreen.update();                        break;
            default: break;
        }
        // Ticked on every frame, whatever the state, the logo wait and pop-up pages included.
        ReaderHolder.tick();
    }

    // ─── 隐藏/显示通知 ───────────────────────────────────────────────────────
    public void hideNotify() {
        // Clearing active stops the frame body in run until showNotify sets it again. The queued
        // key is dropped so that it is not handled after the app returns.
        active  = false;
        MusicPlayer.stopPlayer();
        Julta.hidden = true;
        pendingKey  = -9999;
        keyState = 0;

        // A stage in scene state 2 moves to 3, which also takes it out of the stage frame timing
        // in run. In mode 5, flight is paused only when failTimer is 5 and the stage is not
        // starting.
        if (state == 5) {
            if (GameFlow.menuId == 5) {
                if (GameState.failTimer == 5 && !GameState.starting) {
                    StageController.flightPaused = true;
                }
            } else {
                if (StageController.sceneState == 2) {
                    StageController.sceneState = 3;
                }
            }
        }
        // A pause becomes a pending resume, just as pressing -8 while paused does. On return, the
        // resume note is drawn and the first key is swallowed.
        if (MenuScreen.paused) {
            MenuScreen.showNote = false;
            MenuScreen.paused  = false;
            MenuScreen.resumePending = true;
            MenuScreen.noteTick     = 0;
            ReaderHolder.reset();
        }
    }

    public void showNotify() {
        // Title music restarts only on the title screen, and only when no progress box is up.
        active  = true;
        Julta.hidden = false;
        if (state == 2 && !StageController.loadingShown) {
            MusicPlayer.play("title");
        }
        pendingKey  = -9999;
        keyState = 0;

        // Pages 21 and above fall back to 20, and page 13 sets inputOpen.
        if (MenuScreen.screenState >= 21) {
            MenuScreen.screenState = 20;
        } else if (MenuScreen.screenState == 13) {
            MenuScreen.inputOpen = true;
        }
    }

    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            showNotify();
        } else {
            hideNotify();
        }
    }

    // ─── 文本加载 ────────────────────────────────────────────────────────────
    public static void showText(String file, int startLine, int lineCount,
                                  int maxWidth, int firstTextLine, int lineLimit) {
        // Stores the request in the static text fields and reads the lines through the shared
        // instance. Any exception is printed, and the lines after the failure are not read.
        textFile  = file;
        textIndex = startLine;
        textCount  = lineCount;
        textWidth     = maxWidth;
        textOffset = firstTextLine;
        textStep  = lineLimit;
        try {
            instance.loadDialogText();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadDialogText() {
        // The whole resource is read again on each pass of this loop, once per line.
        for (int line = 0; line < textCount; line++) {
            String lineData    = null;
            int     lineEnds    = 0;
            int     startPos    = 0;
            byte[]  buf         = null;
            try {
                // The whole resource is read, however the stream splits it.
                buf = DrawUtil.readResource("text/" + textFile);

                // Lines end in CR LF (13, 10). lineEnds counts line ends seen, so line n (counting
                // from 0) is the text just before the (n+1)-th CR LF. A final line with no
                // trailing CR LF never matches and leaves lineData null.
                for (int i = 0; i < buf.length - 1; i++) {
                    // Example: for textIndex 1 and the bytes "ab" CR LF "cd" CR LF, the first CR
                    // LF, at index 2, moves startPos to 4. The second, at index 6, matches and
                    // decodes the 2 bytes from index 4, giving "cd".
                    if (buf[i] == 13 && buf[i + 1] == 10) {
                        lineEnds++;
                        if (lineEnds == textIndex + 1) {
                            lineData = decodeUtf8(buf, startPos, i - startPos);
                            break;
                        }
                        startPos = i + 2;
                    }
                }

            } catch (Exception ex) {
                // A missing resource or a read error is printed and lineData stays null. The loop
                // still goes on to lay out and count the line.
                System.err.println(ex);
            }

            // ── 格式化显示 ────────────────────────────────────────────────
            if (state == 8 && MainScreen.screenState == 3) {
                // 只显示与当前槽位匹配的行
                if (MainScreen.slotIndexes[MainScreen.cursorOffset + 0] ==
                    textIndex + MainScreen.ZONE_SLOT_OFFSETS[MainScreen.zoneIndex - 1]) {
                    currentText = lineData;
                    textOffset     = 0;
                    applyDialogEffects();

                } else if (MainScreen.slotIndexes[MainScreen.cursorOffset + 1] ==
                           textIndex + MainScreen.ZONE_SLOT_OFFSETS[MainScreen.zoneIndex - 1]) {
                    currentText = lineData;
                    textOffset     = 3;
                    applyDialogEffects();
                    // This break leaves the loop before textIndex++, so textIndex stays on the
                    // line just shown.
                    break;

                } else if (MainScreen.slotIndexes[MainScreen.cursorOffset + 1] == -1) {
                    break;
                }
            } else {
                // 普通模式，直接显示
                currentText = lineData;
                applyDialogEffects();
                // Normal mode stacks lines: each is laid out from textOffset, which then moves on
                // by textStep. With a start of 0 and a step of 5, three lines start at 0, 5 and
                // 10.
                textOffset += textStep;
            }

            textIndex++;
        }

        // currentText is cleared once every line is done, and garbage collection is requested to
        // drop the file buffers read above.
        currentText = null;
        System.gc();
    }

    // ─── UTF-8 解码 ──────────────────────────────────────────────────────────
    public static String decodeUtf8(byte[] data, int offset, int length) {
        // The buffer holds twice length chars. Every char written consumes at least one input
        // byte, so count never exceeds length.
        char[] chars  = new char[length * 2];
        int     idx    = offset;
        int     count  = 0;
        char    cp;

        while (idx < offset + length) {
            try {
                // idx counts from the start of data, not of the line, so only bytes 0 and 1 of the
                // whole file are skipped, and only for a line that starts there. Later lines are
                // decoded in full.
                if (idx < 2) {
                    // 跳过文件开头的前两个字节
                    idx++;
                    continue;
                }

                // The tests run from the longest form down, because a 4-byte lead byte also passes
                // the 3-byte and 2-byte masks, and a 3-byte lead passes the 2-byte one.
                if ((data[idx] & 0x80) == 0) {
                    // 1字节 ASCII
                    cp = (char) data[idx];
                    idx++;
                } else if ((data[idx] & 0xF0) == 0xF0) {
                    // 4字节
                    cp = (char) ((char) ((data[idx]     & 0x07) << 18) +
                               (char) ((data[idx + 1] & 0x3F) << 12) +
                               (char) ((data[idx + 2] & 0x3F) << 6)  +
                               (char) ((data[idx + 3] & 0x3F)));
                    idx += 4;
                } else if ((data[idx] & 0xE0) == 0xE0) {
                    // 3字节
                    cp = (char) ((char) ((data[idx]     & 0x0F) << 12) +
                               (char) ((data[idx + 1] & 0x3F) << 6)  +
                               (char) ((data[idx + 2] & 0x3F)));
                    // Example: E4 B8 AD gives (4 << 12) + (0x38 << 6) + 0x2D = 0x4E2D.
                    idx += 3;
                } else if ((data[idx] & 0xC0) == 0xC0) {
                    // 2字节
                    cp = (char) ((char) ((data[idx]     & 0x1F) << 6) +
                               (char) ((data[idx + 1] & 0x3F)));
                    // Example: C3 A9 gives (3 << 6) + 0x29 = 0xE9.
                    idx += 2;
                } else {
                    // A lone continuation byte, 10xxxxxx, matches no lead pattern and is dropped.
                    idx++;
                    continue;
                }

                chars[count++] = cp;

            } catch (Exception ex) {
                // 跳过损坏字节，继续
            }
        }
        return new String(chars, 0, count);
    }

    // ─── 文本排版后处理 ──────────────────────────────────────────────────────
    public void applyDialogEffects() {
        // textProgress restarts at 0 for every line before it is laid out.
        GameFlow.textProgress = 0;

        // Stages outside 1 to 15 and 19 to 21, such as stage 18, which is set on stage entry, stop
        // after this layout call.
        StageController.fillTextLines(textWidth, textOffset, textStep);

        // Stages 1 to 15 and 19 load text box 0 with a size of 4 or 6, then advance textSection and
        // check hint items. Stage 21 uses size 2 and skips the hint check.
        if (GameFlow.stage >= 1 && GameFlow.stage <= 15) {
            StageController.measureTextBox(0, 4);
            GameFlow.textSection++;
            StageController.checkHintItems();
        } else if (GameFlow.stage == 19) {
            StageController.measureTextBox(0, 6);
            GameFlow.textSection++;
            StageController.checkHintItems();
        } else if (GameFlow.stage == 21) {
            StageController.measureTextBox(0, 2);
            GameFlow.textSection++;
        } else if (GameFlow.stage == 20) {
            StageController.measureTextBox(0, 6);
            GameFlow.textSection++;
            MainLogic.firstOptionLine = 0;
            // textSection has already been advanced, so these are the section numbers after the
            // increment. Sections 2 and 8 set firstOptionLine to 1, sections 3 and 6 set it to 3,
            // and section 5 sets it to 2, all with menuCursor 1. Other sections leave
            // firstOptionLine at 0 and menuCursor unchanged. Example: section 4 becomes 5, which
            // gives 2.
            if (GameFlow.textSection == 2 || GameFlow.textSection == 3  ||
                GameFlow.textSection == 5 || GameFlow.textSection == 6  ||
                GameFlow.textSection == 8) {
                MainLogic.menuCursor = 1;
                if (GameFlow.textSection == 2 || GameFlow.textSection == 8) {
                    MainLogic.firstOptionLine = 1;
                } else if (GameFlow.textSection == 3 || GameFlow.textSection == 6) {
                    MainLogic.firstOptionLine = 3;
                } else if (GameFlow.textSection == 5) {
                    MainLogic.firstOptionLine = 2;
                }
            }
        }
    }

    // ─── 退出确认界面 ────────────────────────────────────────────────────────
    private void paintQuitConfirm(Graphics g) {
        // Shared by pages 100 and 103. It clears to black and centers the prompt at two fifths of
        // the height, with the two answers in the bottom corners 2 pixels above the font height
        // from the bottom.
        g.setFont(smallFont);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);
        g.drawString("确认退出",
            (screenWidth - smallFont.stringWidth("确认退出")) / 2,
            screenHeight * 2 / 5, 0);
        g.drawString("否", 0, screenHeight - smallFont.getHeight() - 2, 0);
        g.drawString("是",
            screenWidth - smallFont.stringWidth("是"),
            screenHeight - smallFont.getHeight() - 2, 0);
    }

    // ─── 推荐其他游戏界面 ────────────────────────────────────────────────────
    private void paintMoreGames(Graphics g) {
        g.setFont(smallFont);
        // Unlike the other pages it does not clear the screen. It draws logoImage at the origin,
        // then text rows at the fixed heights 130, 160 and 190, which do not scale with the
        // screen.
        g.drawImage(logoImage, 0, 0, 0);
        g.setColor(255, 255, 255);
        g.drawString("更多精彩游戏",
            (screenWidth - smallFont.stringWidth("更多精彩游戏")) / 2,
            130, 0);
        g.drawString("尽在游戏频道",
            (screenWidth - smallFont.stringWidth("尽在游戏频道")) / 2,
            160, 0);
        g.drawString("wap.gamesite.example",
            (screenWidth - smallFont.stringWidth("wap.gamesite.example")) / 2,
            190, 0);
        g.drawString("确认", 0, screenHeight - smallFont.getHeight() - 2, 0);
        g.drawString("退出",
            screenWidth - smallFont.stringWidth("退出"),
            screenHeight - smallFont.getHeight() - 2, 0);
        g.setColor(0, 0, 0);
    }

    // ─── 返回主菜单确认界面 ──────────────────────────────────────────────────
    private void paintReturnConfirm(Graphics g) {
        // Shared by pages 102 and 104. It clears to black and places the prompt at the fixed
        // height 160, with the labels in the bottom corners.
        g.setFont(smallFont);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);
        g.drawString("返回主菜单？",
            (screenWidth - smallFont.stringWidth("返回主菜单？")) / 2,
            160, 0);
        g.drawString("确认", 0, screenHeight - smallFont.getHeight() - 2, 0);
        g.drawString("返回",
            screenWidth - smallFont.stringWidth("返回"),
            screenHeight - smallFont.getHeight() - 2, 0);
    }
}
