import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {

    long startTime = 0L;

    int moveLeftStep = -6;
    int moveRightStep = 6;

    String statusLog = "=";

    private static final Sound[] sounds = new Sound[4];
    private Sound[] loadedSounds;

    int maxFallY = 115;

    private final int[] tileSizes = { 35, 21, 21, 95, 29, 22 };

    public static int pendingScreen = -1;
    public static int pendingMenuItem = -1;

    private static int timeoutTicks = 1000;
    private static int timeoutTicksLong = 2000;

    Graphics backBuffer;

    int lastLevelEvent = 0;
    int scoreMultiplier = 0;

    private int lives = 3;

    private Image[] spriteImages;
    Graphics[] layerGraphics;

    private long lastActionTick = -1L;

    private boolean isMenuActive = false;

    private int cursor = 0;

    private long stateTime = 0L;

    private boolean pendingReset = false;
    private boolean spawnPending = false;
    private int introTicks = 0;

    private boolean enemyShotActive = false;
    private int shotX = 0;
    private int shotY = 0;
    private int shotTargetY = 0;
    private long lastShotTime = 0L;

    private int blinkPhase = 0;

    private int closeRange = 72;
    private int farRange = 96;

    private int readCounter = 0;
    int frameCount = 0;
    private int errorCount = 0;

    private boolean gameOver = false;

    private int[] activeObjects = new int[20];

    private boolean enemyTurned = false;
    private boolean drawUpdateEnabled = false;
    private boolean redrawNeeded = false;

    private int bossX = 0;
    private int bossBaseY = 0;
    private int bossPhase = 0;
    private boolean bossAttacking = false;
    private boolean bossDiving = false;
    private int bossAttackX = 0;
    private int bossAttackY = 0;

    private int pathIndex;

    private Image backgroundImage;

    private int bobOffset = 0;
    private int difficulty = 3;

    private String messageLine1 = null;
    private String hudText = null;
    private String errorText = null;
    private long lastResetTime = 0L;

    private final int spriteCount;

    private boolean[] active;
    private int[] enemyHealth;

    private int activeIndex;

    private boolean hasKey;

    private int activeCount;
    private int[] itemXs;
    private int[] itemYs;
    private int[] itemKinds;
    private boolean[] objectVisible;
    private boolean[] itemActive;

    private int activeButton;

    private boolean initialized;

    private int[] cooldowns;

    private int boardHeight;

    int objectCount;

    private int[] currentPos;
    private int[] buttonX;

    private boolean[] itemActive2;

    private short[] enemyDataC;
    private short[] clarenceBullets;
    private short[] emilBullets;
    private short[] ed209Bullets;

    private int insertSlot;

    private boolean isFlipped;

    private int hudAlpha;

    public int levelScore;
    public int bonusScore;

    boolean hintsEnabled;

    int[] enemyYs;
    String[] enemyNames;

    public boolean gameActive;

    short[] enemySpeeds;

    private boolean gameRunning;
    private boolean isWon;

    private boolean[] doorOpen;
    private boolean[] criminalActive;
    private int[] objectX;
    private int[] objectY;
    private int[] enemyKind;
    private long[] enemyNextTime;
    private int[] enemyFacing;
    private int[] enemyState;
    private int[] enemyFrame;
    private int[] enemyAux;
    private boolean[] criminalAlive;
    private byte[] enemyVelX;
    private byte[] enemyVelY;

    private boolean debugMode;

    private int[] bulletXs;
    private int[] bulletYs;
    private boolean[] bulletActive;
    private boolean[] bulletHit;

    private int cameraTileY;
    private int ammoCount;

    private long airTime;
    private long lastJumpTime;

    private boolean bossDefeated;
    private boolean isBossStage;
    private boolean previousDownHeld;
    private boolean hasCheckpoint;
    private boolean inCutscene;
    private int checkpointIndex;

    long lastPressTime;
    long lastMemory;
    long currentMemory;

    int levelCount;
    int levelColumns;

    private byte[][] levelMaps;

    private boolean fireKeyHeld;
    private boolean holdingLeft;
    private boolean holdingRight;
    private boolean holdingDown;

    public int levelIndex;

    private boolean canFire;

    long bossTimer;
    long fpsFrames;
    long enemyTimer;

    private static Random random = new Random();
    private static long gameTicks = 0L;

    boolean facingLeft;

    private boolean isTransitioning;
    private int scrollPhase;
    private int animSet;
    private int animFrame;

    private static int cameraBaseX;
    private static int cameraBaseY;

    private int playerX;
    private int playerY;
    private int cameraX;
    private int cameraY;

    private boolean leftPressed;
    private boolean downHeld;

    // One game tick; the stage number is reported in the log if anything throws.
    public final void updateGame() {
        frameCount++;
        // The stage is updated as the tick goes on, so the catch block can report how far the tick
        // got. Keep the numbers distinct if new steps are added.
        int stage = 301;
        if (this.gameOver) {
            repaintScreen();
            return;
        }

        // freeMemory is sampled each tick. lastPressTime keeps the latest reading that was higher
        // than the one before, which happens after a collection frees memory.
        currentMemory = Runtime.getRuntime().freeMemory();

        if (currentMemory > lastMemory) {
            lastPressTime = currentMemory;
        }

        lastMemory = currentMemory;

        long enterTime = System.currentTimeMillis();

        try {
            stage = 302;
            if (!(isShown()) && gameRunning)
            {
                this.gameActive = true;
            }
            stage = 3303;
            if (this.isFlipped)
            {
                repaintScreen();
            }
            stage = 3304;
            // While a level text is showing, cursor walks through GameData.levelTexts[levelIndex].
            // The text ends when the cursor runs past the array or reaches an entry starting with
            // '%'; that check needs the entry to be non-empty, or charAt(0) throws. The game then
            // resumes and returns before any movement runs this tick.
            if ((this.isWon) && ((this.cursor >= GameData.levelTexts[this.levelIndex].length) || (GameData.levelTexts[this.levelIndex][this.cursor].charAt(0) == '%')))
            {
                this.isWon = false;
                enemyNames = null;
                endDialog();
                this.activeIndex = -1;
                resumeGame();
                this.gameRunning = true;
                return;
            }
            // The text is still in progress, so the screen only redraws and all simulation is
            // skipped.
            if ((this.isWon) && (this.cursor < GameData.levelTexts[this.levelIndex].length))
            {
                repaintScreen();
                return;
            }
            if (this.debugMode) {
                this.gameRunning = false;
                this.levelScore += this.bonusScore;
                finishLevel();
                if (findNextLevel(this.levelScore) != -1) {
                    loadNextLevel();
                }
            }
            else if (this.debugMode) {
                stage = 3308;
                this.gameRunning = false;
                this.levelScore += this.bonusScore;
                finishLevel();
                if (findNextLevel(this.levelScore) != -1)
                {
                    loadNextLevel();
                }
            }
            else if ((this.gameRunning) && (!(this.gameActive)))
            {
                stage = 303;
                if ((this.initialized) && (gameTicks > 3))
                {
                    this.initialized = false;
                    this.gameActive = true;
                }
                stage = 3309;
                // Player world position is camera offset plus the static base offset. Every
                // collision test below reads playerX and playerY, so these must be set before
                // them.
                this.playerX = (this.cameraX + cameraBaseX);
                this.playerY = (this.cameraY + cameraBaseY);
                if (this.spawnPending) {
                    stage = 3310;
                    this.introTicks += 1;
                    // When introTicks reaches the length of endingFrames, the ending is over:
                    // debugMode is set so the next tick takes the finish-level branch.
                    // waitFor(5000) then holds this thread.
                    if (this.introTicks >= GameData.endingFrames.length) {
                        this.debugMode = true;
                        this.gameRunning = false;
                        this.spawnPending = false;
                        repaintScreen();
                        waitFor(5000);
                    }
                }
                stage = 3311;
                if (this.animSet == 0) {
                    if (!this.canFire) {
                        setIdleAnimation();
                    } else if ((!(this.leftPressed)) && (!(this.downHeld))) {
                        setIdleAnimation();
                    }
                }
                stage = 3312;
                // scrollPhase indexes the current animation. Past its end, a looping animation
                // (isTransitioning) restarts at 0 and any other falls back to idle; this tick's
                // animFrame is left unchanged.
                if (this.scrollPhase >= GameData.playerAnimations[this.animSet].length)
                {
                    stage = 3313;
                    if (this.isTransitioning)
                    {
                        this.scrollPhase = 0;
                    }
                    else
                    {
                        setIdleAnimation();
                    }
                }
                else
                {
                    stage = 3314;
                    this.animFrame = GameData.playerAnimations[this.animSet][this.scrollPhase];
                    this.scrollPhase += 1;
                    stage = 304;
                }
                // Held keys are replayed as key codes 53, 50, 49 and 51 every tick. Only one is
                // sent, by this priority order.
                if (this.fireKeyHeld) {
                    handleKey(53);
                } else if (this.holdingDown) {
                    handleKey(50);
                } else if (this.holdingLeft) {
                    handleKey(49);
                } else if (this.holdingRight) {
                    handleKey(51);
                }
                updateControls();
                int n = 0;
                // Each active effect slot advances one frame and turns off on reaching the last
                // index of effectFrames. The loop is fixed at 6 slots, so active and enemyHealth
                // need at least 6 entries.
                while (true) {
                    if (n >= 6) {
                        break;
                    }
                    if (this.active[n]) {
                        this.enemyHealth[n] += 1;
                        if (this.enemyHealth[n] >= GameData.effectFrames.length - 1) {
                            this.active[n] = false;
                        }
                    }
                    ++n;
                }
                for(int i=0; i < this.activeCount; i++)
                {
                    try
                    {

                        int ix = this.itemXs[i] - this.cameraX;
                        int iy = this.itemYs[i] - this.cameraY;
                        boolean enabled = this.objectVisible[i];
                        int kind = this.itemKinds[i];
                        int w = GameData.itemWidths[kind];
                        int h = GameData.itemHeights[kind];


                        // Items fully outside the 176 by 208 window around the camera, or not
                        // visible, are marked inactive. For example, an item 20 wide at screen x
                        // -20 is off (ix <= -w), while at -19 it is on. An index error for one
                        // item is logged and does not stop the loop.
                        if ((!(enabled)) || (ix <= -w) || (ix >= 176) || (iy >= 208) || (iy <= -h))
                        {
                            this.itemActive[i] = false;
                        }
                        else
                        {
                            this.itemActive[i] = true;
                        }
                    }
                    catch (Throwable e)
                    {
                        log((new StringBuffer()).append("qq3:")
                                             .append(e).toString());
                    }
                }
                stage = 101;
                this.canFire = false;

                // canFire is set again here each tick: it is true when either findPlatform call
                // returns a platform. The false-argument result is kept as activeButton for
                // standing and bobbing.
                this.activeButton = findPlatform(false);
                if (findPlatform(true) != -1) {
                    this.canFire = true;
                }
                // airTime is the number of ticks since the last jump or landing. Setting
                // lastJumpTime to gameTicks - 99 on landing makes airTime large, so the rise phase
                // below is skipped.
                airTime = gameTicks - lastJumpTime;

                if (this.activeButton != -1) {
                    // On a platform with itemActive2 set, the bob resets. On other platforms
                    // bobOffset swings by difficulty and reverses past ±3, for example 0, 3, 6,
                    // then 3 after the flip.
                    if (this.itemActive2[this.activeButton]) {
                        this.bobOffset = 0;
                        this.difficulty = 3;
                    } else {
                        if (this.bobOffset > 3) {
                            this.difficulty = -3;
                        } else if (this.bobOffset < -3) {
                            this.difficulty = 3;
                        }
                        this.bobOffset += this.difficulty;
                    }
                    this.canFire = true;
                    // The player is pinned onto the platform top: its y plus 4 minus boardHeight,
                    // the player's height used for collision.
                    this.playerY = (this.currentPos[this.activeButton] + 4 - this.boardHeight);
                    if ((this.animSet == 5) || (this.animSet == 8)) {
                        setIdleAnimation();
                        this.lastJumpTime = (gameTicks - 99);
                    }
                }
                else if (!(this.canFire)) {
                    if (this.airTime < 6) {
                        this.cameraY -= 6;
                    } else if (this.airTime >= 9) {
                        this.cameraY += 6;
                    }
                }
                // After 6 ticks of air, the two tiles under the player's feet are tested. The
                // columns are chosen from the facing side, with 24-pixel tiles. Bounds are checked
                // first, and indexes 0 are excluded, before levelMaps is read.
                if (this.airTime > 6) {
                    int leftX;
                    int rightX;
                    if (this.facingLeft) {
                        leftX = (cameraBaseX + this.cameraX + 36 - 6) / 24;
                        rightX = leftX - 1;
                    } else {
                        leftX = (cameraBaseX + this.cameraX + 6) / 24;
                        rightX = leftX + 1;
                    }
                    int loopy = (cameraBaseY + this.cameraY + this.boardHeight) / 24;
                    if ((leftX > 0) && (rightX < this.levelCount) && (loopy > 0) && (loopy < this.levelColumns)) {
                        byte leftTile = this.levelMaps[leftX][loopy];
                        byte rightTile = this.levelMaps[rightX][loopy];
                        if ((isSolid(leftTile)) || (isSolid(rightTile))) {
                            this.canFire = true;
                            this.statusLog = (this.statusLog + "onSolid");
                            if (this.animSet == 5) {
                                setIdleAnimation();
                            }
                            // The player is snapped up so the feet sit one pixel into the tile.
                            // For example, feet at y 250 give 250 % 24 = 10, so the camera moves
                            // up 9.
                            int overlap = (this.cameraY + cameraBaseY + this.boardHeight) % 24;
                            if (overlap > 0) {
                                this.cameraY -= (overlap - 1);
                            }
                        }
                    }

                    // The value 999 from objectStandingOffset means "not on an object". Any other
                    // value is how far to lift the camera so the player stands on the object.
                    int objectOffset = objectStandingOffset();
                    if (objectOffset != 999) {
                        this.canFire = true;
                        this.statusLog = (this.statusLog + "onObj ");
                        if (this.animSet == 5) {
                            setIdleAnimation();
                            this.lastJumpTime = (gameTicks - (99));
                        }
                        this.cameraY -= objectOffset;
                    }
                }
                stage = 130;

                // The previous tick's input, bossDefeated, platform and support state are saved
                // here before movement changes them. This must stay ahead of the move code.
                this.hasCheckpoint = this.leftPressed;
                this.previousDownHeld = this.downHeld;
                this.isBossStage = this.bossDefeated;
                this.checkpointIndex = this.activeButton;
                this.inCutscene = this.hasKey;

                if (this.leftPressed) {
                    prepareMove();
                    if (canMoveLeft()) {
                        this.facingLeft = true;
                        // Horizontal movement is blocked while bossDefeated is set, or while
                        // standing on a platform whose itemActive2 flag is set. Animation 0 starts
                        // only when supported (canFire or hasKey); in the air, the player moves
                        // without changing animation.
                        if ((!(this.bossDefeated)) && ((this.activeButton == -1) || (!(this.itemActive2[this.activeButton]))))
                        {
                            if ((this.canFire) || (this.hasKey))
                            {
                                movePlayer(this.moveLeftStep);
                                if ((!(this.bossDefeated)) && (this.animSet != 0))
                                {
                                    setPlayerAnimation(0, true);
                                }
                            }
                            else
                            {
                                movePlayer(this.moveLeftStep);
                            }
                        }
                    } else {
                        this.statusLog = (this.statusLog + " leftObj");
                    }
                } else if (this.downHeld) {
                    stage = 131;
                    prepareMove();
                    if (canMoveRight()) {
                        stage = 133;
                        turnRight();
                        stage = 13301;
                        this.facingLeft = false;
                        if ((!(this.bossDefeated)) && ((this.activeButton == -1) || (!(this.itemActive2[this.activeButton]))))
                        {
                            stage = 13302;
                            if ((this.canFire) || (this.hasKey))
                            {
                                stage = 133021;
                                movePlayer(this.moveRightStep);
                                stage = 133022;
                                if (this.animSet != 0) {
                                    stage = 13306;
                                    setPlayerAnimation(0, true);
                                }
                            }
                            else
                            {
                                stage = 13304;
                                movePlayer(this.moveRightStep);
                            }
                        }
                    } else {
                        this.statusLog = (this.statusLog + " rightObj");
                    }
                }
                stage = 13309;
                // hasKey carries this tick's support state into the next tick, where it lets a
                // player who just left a ledge still take a grounded step.
                this.hasKey = this.canFire;
                stage = 137;
                // The camera is clamped so the view never goes below the map's bottom row
                // (levelColumns * 24 - 208). cameraBaseY must be at least 120 and cameraY at least
                // 0. Moving one moves the other the opposite way, so playerY = cameraY +
                // cameraBaseY stays the same.
                int maxCameraY = (levelColumns * 24) - 208;
                int excess = this.cameraY - maxCameraY;
                cameraBaseY += excess;
                this.cameraY -= excess;
                while (cameraBaseY < 120) {
                    cameraBaseY += 1;
                    this.cameraY -= 1;
                }
                while (this.cameraY < 0) {
                    this.cameraY += 1;
                    cameraBaseY -= 1;
                }
                stage = 138;
                if (!(this.redrawNeeded)) {
                    updateCamera();
                }
                updatePickups();
                // Messages clear 30 ticks after lastResetTime. A pending level reset also runs
                // only then, so the message stays on screen until the reset.
                if (gameTicks > this.lastResetTime + 30) {
                    this.messageLine1 = null;
                    this.hudText = null;
                    this.errorText = null;
                    if (this.pendingReset) {
                        this.pendingReset = false;
                        resetLevel();
                    }
                }
                stage = 1392;
                // A negative ammoCount is clamped to 0, and cameraTileY is set to 1 at the same
                // time.
                if (this.ammoCount < 0) {
                    this.cameraTileY = 1;
                    this.ammoCount = 0;
                }
                stage = 13921;
                // The HUD rebuilds only on every fifth tick (gameTicks % 5 == 1) to save work.
                // Enemy deaths still call updateHud at once.
                if (gameTicks % 5 == 1) {
                    updateHud();
                }
                stage = 13922;
                // Boss logic runs only on level 7. When attacking, the boss tracks playerX at 3
                // per tick. Once the player is inside its 30-pixel span, it stops tracking and
                // starts a dive that falls 8 per tick.
                if (this.levelIndex == 7) {
                    if (this.bossAttacking) {
                        this.bossPhase = 1;
                        if ((this.playerX >= this.bossX) && (this.playerX + 12 <= this.bossX + 30)) {
                            this.bossAttacking = false;
                            this.bossDiving = true;
                            this.bossPhase = 0;
                        }
                        if (!(this.bossDiving)) {
                            if (this.playerX > this.bossX) {
                                this.bossX += 3;
                            } else {
                                this.bossX -= 3;
                            }
                            this.bossAttackX = (this.bossX + 10);
                            this.bossAttackY = (this.bossBaseY + 20);
                        }
                    } else if (!(this.bossDiving)) {
                        this.bossX -= 3;
                    }

                    // A dive hits the player once it passes two rows above the map bottom.
                    // bossAttackX is then moved to -50, off screen.
                    if( this.bossDiving && (this.bossAttackY > (levelColumns-2)*24) )
                    {
                        hitPlayer(this.bossAttackX, bossAttackY, false);
                        this.bossDiving = false;
                        this.bossAttackX = -50;
                    }
                    // A boss that has drifted 90 pixels behind the camera turns around and attacks
                    // again.
                    if (this.bossX + 90 < this.cameraX) {
                        this.bossAttacking = true;
                    }
                    if (this.bossDiving) {
                        bossAttackY += 8;
                        if (this.bossAttackY >= this.levelColumns * 24) {
                            this.bossDiving = false;
                        }
                    }
                }
                // activeObjects lists enemy indexes and ends at the first -1. With 20 entries and
                // no -1, all 20 are processed.
                for (int aix1 = 0; aix1 < 20; aix1++)
                {
                    int aix = this.activeObjects[aix1];
                    if (aix == -1)
                    {
                        break;
                    }

                    int stage2 = 1393999;
                    stage = 1393011;
                    int object_type = this.enemyKind[aix];
                    stage = 1393012;
                    int curx = this.objectX[aix];
                    stage = 1393013;
                    int cury = this.objectY[aix];
                    stage = 1393100;
                    int kindbaseW = GameData.enemyWidths[object_type];
                    int kindbaseH = GameData.enemyHeights[object_type];
                    stage = 1393200;
                    if (this.criminalAlive[aix])
                    {
                        kindbaseH = GameData.enemyAltHeights[object_type];
                    }
                    stage = 1393300;
                    int statekindsubarr = this.enemyState[aix];
                    boolean kinddoorOpen = this.doorOpen[aix];
                    stage = 1394000;
                    long kindfireSpeed = this.enemyNextTime[aix];
                    stage = 13940001;
                    int sizeFireSpeed = GameData.enemyFireDelays[object_type];

                    stage = 13931111;
                    // Gravity and ground snapping for enemies that walk on tiles
                    if ((object_type != 4) && (object_type != 7) && (object_type != 8) && (object_type != 10) && (object_type != 11) && (object_type != 9) && (object_type != 12) && (this.levelIndex != 7)) {
                        boolean onSolid = false;
                        int tx1 = (curx + kindbaseW / 3) / 24;
                        int tx2 = tx1 + 1;

                        int ty = (this.objectY[aix] + kindbaseH) / 24;
                        if ((tx1 > 0) && (tx2 > 0) && (tx1 < this.levelCount) && (tx2 < this.levelCount) && (ty > 0) && (ty < this.levelColumns)) {
                            byte tile1 = this.levelMaps[tx1][ty];
                            byte tile2 = this.levelMaps[tx2][ty];
                            if ((isSolid(tile1)) || (isSolid(tile2)))
                            {
                                onSolid = true;
                                int overlap = (cury + kindbaseH) % 24;
                                if (overlap > 0) {
                                    this.objectY[aix] -= overlap;
                                }
                            }
                        }

                        stage = 13932222;
                        if (!(onSolid)) {
                            this.objectY[aix] += 6;
                        }
                    }

                    if ((this.levelIndex == 7) && (object_type == 0))
                    {
                        // On level 7, kind 0 is held 24 pixels above platform 0, and kind 13 is
                        // held 5 pixels above it, after all its other movement.
                        this.objectY[aix] = (this.currentPos[0] - GameData.enemyHeights[0] - (24));
                    }
                    if (object_type == 9) {
                        if (this.enemyAux[aix] == 1) {
                            this.objectY[aix] += 3;
                            cury += 3;
                            if (cury > this.playerY + 37) {
                                this.enemyAux[aix] = 0;
                            }
                        } else {
                            this.objectY[aix] -= 3;
                            cury -= 3;
                            if (cury < this.playerY + 5) {
                                this.enemyAux[aix] = 1;
                            }
                        }
                    }
                    if (object_type == 7) {
                        int distance = Math.abs(this.objectX[aix] - this.playerX);
                        if ((distance < closeRange) && (this.enemyState[aix] != 1)) {
                            this.objectX[aix] += 4;
                            if ((this.enemyState[aix] != 1) && (this.enemyState[aix] != 9)) {
                                setEnemyState(aix, 9, true);
                            }
                        } else if ((distance > farRange) && (this.enemyState[aix] != 1)) {
                            this.objectX[aix] -= 4;
                            if ((this.enemyState[aix] != 1) && (this.enemyState[aix] != 8)) {
                                setEnemyState(aix, 8, true);
                            }
                        } else if (this.enemyState[aix] != 1) {
                            setEnemyState(aix, 0, true);
                        }
                    }
                    // dy is the enemy's foot y minus the player's foot y; positive means the
                    // enemy's feet are lower. Facing directions below use ±30 bands on dy.
                    int dy = cury + GameData.enemyHeights[object_type] - (this.playerY + this.boardHeight);
                    int canShoot = 1;
                    // A fire delay of -1 means the kind never fires. Otherwise the next time is
                    // delay plus random.nextInt() % 20, which can be negative, so the jitter is
                    // between -19 and 19 ticks.
                    if ((sizeFireSpeed != -1) && (gameTicks >= kindfireSpeed)) {
                        this.enemyNextTime[aix] = (gameTicks + sizeFireSpeed + (random.nextInt() % 20));
                        // Kind 1 holds fire when more than 40 pixels off vertically. Kind 6 holds
                        // fire until it has picked a distance in enemyAux.
                        if ((object_type == 1) && (Math.abs(dy) > 40)) {
                            canShoot = 0;
                        }
                        if ((object_type == 6) && (this.enemyAux[aix] == 0)) {
                            canShoot = 0;
                        }
                        if ((canShoot != 0) && (this.enemyState[aix] != 2) && (!(this.criminalAlive[aix]))) {
                            if ((object_type == 6) && (Math.abs(random.nextInt() % 100) < 50)) {
                                setEnemyState(aix, 5, false);
                            } else if ((levelIndex != 4) || (enemyKind[aix] != 14)) {
                                if (this.levelIndex != 7) {
                                    setEnemyState(aix, 1, false);
                                } else if (this.enemyKind[aix] == 13) {
                                    int roll = random.nextInt() % 10;
                                    if ((this.objectY[aix] < 255) && (roll > 4)) {
                                        setEnemyState(aix, 5, false);
                                    } else if (this.objectY[aix] < 240) {
                                        setEnemyState(aix, 1, false);
                                    }
                                }
                            }
                            if (object_type == 8) {
                                this.enemyVelY[aix] = (byte) (random.nextInt() % 3);
                            }
                        }
                    }
                    // Only one kind-7 shot exists at a time. It needs at least 60 ticks since the
                    // last shot and more than 50 pixels of horizontal gap.
                    if ((this.enemyKind[aix] == 7) && (!(this.enemyShotActive)) && (gameTicks - this.lastShotTime >= 60) && (Math.abs(this.playerX - this.objectX[aix]) > 50)) {
                        this.enemyShotActive = true;
                        this.lastShotTime = gameTicks;
                        this.shotX = (this.objectX[aix] + GameData.enemyWidths[7] / 3);
                        this.shotY = (this.objectY[aix] + GameData.enemyHeights[7] / 3);
                        // The shot almost always aims at playerY + 5. It aims low only when
                        // nextInt() % 100 is 0 or negative.
                        if (random.nextInt() % 100 > 0) {
                            this.shotTargetY = (this.playerY + 5);
                        } else {
                            this.shotTargetY = (this.playerY + this.boardHeight - 18);
                        }
                    }
                    // Direction 0..7 around the player; 2 is left and 6 is right
                    int direction = 0;
                    if ((this.enemyKind[aix] == 7) || (this.enemyKind[aix] == 12) || (this.enemyKind[aix] == 13))
                    {
                        this.enemyFacing[aix] = 2;
                        direction = 2;
                    }
                    // Kind 5 turns only with hysteresis. It keeps its facing until the player is
                    // more than 64 pixels past it, so it does not flip every tick when near.
                    if ((this.enemyKind[aix] == 5) && (Math.abs(this.objectX[aix] - this.playerX) > 30)) {
                        direction = 2;
                        int facing = this.enemyFacing[aix];
                        if (facing == 2) {
                            if (this.objectX[aix] - this.playerX < -64) {
                                direction = 6;
                            } else {
                                direction = 2;
                            }
                        } else if (facing == 6) {
                            if (this.objectX[aix] - this.playerX > 64) {
                                direction = 2;
                            } else {
                                direction = 6;
                            }
                        }
                    } else if (this.enemyKind[aix] == 6)
                    {
                        // Kind 6 picks a random distance of 15 to 64 once within 75 pixels of the
                        // player's center (playerX + 29). It then moves only when outside that
                        // distance ±3.
                        int distanceToPlayer = Math.abs(this.objectX[aix] + GameData.enemyWidths[6] / 2 - (this.playerX + 29));
                        if ((this.enemyAux[aix] == 0) && (distanceToPlayer < 75)) {
                            int keepDistance = Math.abs(random.nextInt() % 50) + 15;
                            this.enemyAux[aix] = keepDistance;
                            this.enemyNextTime[aix] = gameTicks;
                        }
                        if (this.objectX[aix] < this.playerX) {
                            if ((distanceToPlayer <= this.enemyAux[aix] + 3) && (this.enemyState[aix] != 1) && (this.enemyState[aix] != 5)) {
                                if (distanceToPlayer < this.enemyAux[aix] - 3) {
                                    direction = 2;
                                }
                            } else {
                                direction = 6;
                            }
                        } else if ((distanceToPlayer <= this.enemyAux[aix] + 3) && (this.enemyState[aix] != 1) && (this.enemyState[aix] != 5)) {
                            if (distanceToPlayer < this.enemyAux[aix] - 3) {
                                direction = 6;
                            }
                        } else {
                            direction = 2;
                        }
                    } else if (enemyKind[aix] == 8)
                    {
                        if (this.enemyVelX[aix] < 0) {
                            direction = 2;
                        } else {
                            direction = 6;
                        }
                        if (this.objectX[aix] < cameraX) {
                            // Kind 8 bounces inside the camera view, with horizontal speed near
                            // ±3. Its vertical speed turns up once its offset y passes playerY.
                            this.enemyVelX[aix] = (byte) (3 + random.nextInt() % 3 / 2);
                        } else if (this.objectX[aix] + GameData.enemyWidths[0] > cameraX + 176) {
                            this.enemyVelX[aix] = (byte) (-3 + random.nextInt() % 3 / 2);
                        }
                        if (this.objectY[aix] < cameraY) {
                            this.enemyVelY[aix] = (byte) (3 + random.nextInt() % 3 / 2);
                        } else if (this.objectY[aix] + GameData.enemyOffsets[8][0] > this.playerY) {
                            this.enemyVelY[aix] = (byte) (-3 + random.nextInt() % 3 / 2);
                        }
                        this.objectX[aix] += this.enemyVelX[aix];
                        this.objectY[aix] += this.enemyVelY[aix];
                    } else if ((Math.abs(this.playerX - curx) < 20) && (dy >= 30)) {
                        direction = 0;
                    } else if ((Math.abs(this.playerX - curx) < 20) && (dy <= -30)) {
                        direction = 4;
                    } else if ((this.playerX < curx) && (dy >= 30)) {
                        direction = 1;
                    } else if ((this.playerX < curx) && (Math.abs(dy) < 30)) {
                        direction = 2;
                    } else if ((this.playerX < curx) && (dy <= -30)) {
                        direction = 3;
                    } else if ((this.playerX > curx) && (dy <= -30)) {
                        direction = 5;
                    } else if ((this.playerX > curx) && (Math.abs(dy) < 30)) {
                        direction = 6;
                    } else if ((this.playerX > curx) && (dy >= 30)) {
                        direction = 7;
                    }
                    // Facing is frozen while dying (state 2) so the death animation keeps its
                    // direction.
                    if (this.enemyState[aix] != 2) {
                        this.enemyFacing[aix] = direction;
                    }

                    stage = 139333;
                    this.enemyFrame[aix] += 1;

                    // The itemActive2 flag on platform 0 is cleared while kind 13 is in state 1.
                    // Otherwise it is set, which stops the player walking on that platform.
                    if (this.enemyKind[aix] == 13)
                    {
                        if (this.enemyState[aix] == 1)
                        {
                            this.itemActive2[0] = false;
                        }
                        else
                        {
                            this.itemActive2[0] = true;
                        }
                    }

                    // At the end of an animation, a looping enemy (doorOpen) restarts. A dying one
                    // (state 2) is removed, and the HUD updates. Any other returns to state 0.
                    if ((this.enemyFrame[aix] >= GameData.enemyAnimations[object_type][statekindsubarr].length))
                    {
                        if (kinddoorOpen)
                        {
                            this.enemyFrame[aix] = 0;
                        }
                        else if (this.enemyState[aix] == 2)
                        {
                            this.criminalActive[aix] = false;
                            removeDeadEnemies();
                            updateHud();
                        }
                        else
                        {
                            this.enemyState[aix] = 0;
                            this.enemyFrame[aix] = 0;
                        }
                    }
                    if ((object_type == 6) && (this.enemyState[aix] == 0) && (this.enemyAux[aix] == 0))
                    {
                        this.enemyState[aix] = 6;
                        this.enemyFrame[aix] = 0;
                    }

                    if (this.enemyKind[aix] == 5)
                    {
                        // Kind 5 damages the player whenever it is within 59 pixels horizontally
                        // and within boardHeight vertically. This can happen every tick.
                        if ((Math.abs(this.objectX[aix] - this.playerX) < 59) && (Math.abs(this.objectY[aix] - this.playerY) < this.boardHeight))
                        {
                            damagePlayer(GameData.enemyDamage[this.enemyKind[aix]], false, true);
                        }
                        if (Math.abs(this.objectX[aix] - this.playerX) > 30)
                        {
                            if (this.enemyFacing[aix] == 2)
                            {
                                this.objectX[aix] -= 3;
                            }
                            else if (this.enemyFacing[aix] == 6)
                            {
                                this.objectX[aix] += 3;
                            }
                        }
                        else
                        {
                            this.enemyState[aix] = 1;
                            this.enemyFrame[aix] = 1;
                            this.doorOpen[aix] = false;
                        }
                    }

                    if ((this.enemyKind[aix] == 6) && (this.enemyState[aix] != 1) && (this.enemyState[aix] != 5) && (this.enemyState[aix] != 2) && (this.enemyAux[aix] != 0))
                    {
                        int clp = GameData.enemyWidths[this.enemyKind[aix]] / 2;
                        int rpcX = this.objectX[aix] + clp - (this.playerX + 29);

                        // Kind 6 steps 5 per tick toward its kept distance. If a wall blocks it or
                        // it is already in range, it drops to state 6, which faces the player.
                        if ((Math.abs(rpcX) < this.enemyAux[aix] - 3) || (Math.abs(rpcX) > this.enemyAux[aix] + 3))
                        {
                            if (this.enemyFacing[aix] == 2)
                            {
                                if (canEnemyMoveLeft(aix))
                                {
                                    this.objectX[aix] -= 5;
                                }
                                else
                                {
                                    this.enemyState[aix] = 6;
                                    this.enemyFrame[aix] = 0;
                                }
                            }
                            else if (this.enemyFacing[aix] == 6)
                            {
                                if (canEnemyMoveRight(aix))
                                {
                                    this.objectX[aix] += 5;
                                }
                                else
                                {
                                    this.enemyState[aix] = 6;
                                    this.enemyFrame[aix] = 0;
                                }
                            }
                            else
                            {
                                this.enemyState[aix] = 6;
                                this.enemyFrame[aix] = 0;
                            }
                        }
                        else
                        {
                            this.enemyState[aix] = 6;
                            this.enemyFrame[aix] = 0;
                        }
                    }
                    if ((this.enemyKind[aix] == 6) && (this.enemyState[aix] == 6))
                    {
                        if (this.objectX[aix] < this.playerX)
                        {
                            this.enemyFacing[aix] = 6;
                        }
                        else
                        {
                            this.enemyFacing[aix] = 2;
                        }
                    }
                    this.enemyTurned = false;
                    // Kind 12 patrols horizontally between the level edges
                    if ((this.enemyKind[aix] == 12) && (this.enemyState[aix] != 1)
                            && ((this.objectX[aix] + GameData.enemyWidths[12] < (this.levelCount * 24) - 50) || (this.enemyAux[aix] != 1))
                            && ((this.objectX[aix] > 50) || (this.enemyAux[aix] != -1))) {
                        this.objectX[aix] += this.enemyAux[aix] * 7;
                        if ((this.enemyAux[aix] < 0) && (hitsWall(true))) {
                            this.enemyTurned = true;
                            this.enemyAux[aix] = (-this.enemyAux[aix]);
                        }
                    }
                    // For directional kinds, idle becomes state 3, and the frame is the facing (0
                    // to 7), so each direction has its own frame.
                    if ((GameData.enemyDirectional[object_type]) && ((this.enemyState[aix] == 0) || (this.enemyState[aix] == 3))) {
                        this.enemyState[aix] = 3;
                        this.enemyFrame[aix] = this.enemyFacing[aix];
                    }
                    this.objectX[aix] += this.enemyVelX[aix];
                    this.objectY[aix] += this.enemyVelY[aix];
                    if (this.enemyKind[aix] == 13)
                    {
                        this.objectY[aix] = (this.currentPos[0] - GameData.enemyHeights[13] - 5);
                    }
                    checkEnemyCollision(aix);
                }
                // The enemy shot moves left 6 per tick and closes in on shotTargetY by 2 per tick.
                // It ends 100 pixels behind the camera or on hitting the player. bossOffset
                // shrinks the hit box by 23 from the top while bossDefeated is set.
                if (this.enemyShotActive) {
                    this.shotX -= 6;

                    if (this.shotX < this.cameraX - 100) {
                        this.enemyShotActive = false;
                    }
                    if (this.shotY < this.shotTargetY) {
                        this.shotY += 2;
                    } else if (this.shotY > this.shotTargetY + 1) {
                        this.shotY -= 2;
                    }
                    if (this.blinkPhase == 0) {
                        this.blinkPhase = 1;
                    } else {
                        this.blinkPhase = 0;
                    }
                    int bossOffset = 0;
                    if (this.bossDefeated) {
                        bossOffset = 23;
                    }
                    int sx = this.shotX + 11;
                    int sy = this.shotY + 4;
                    if ((sx > this.playerX) && (sx < this.playerX + 59) && (sy > this.playerY + bossOffset) && (sy < this.playerY + this.boardHeight)) {
                        this.enemyShotActive = false;
                        hitPlayer(sx, sy, false);
                    }
                }
                // Falling bullets drop 6 per tick until the tile under them is solid. The tile
                // index is not bounds-checked, so positions must stay inside levelMaps.
                for (int b = 0; b < 20; b++) {
                    if ((this.bulletActive[b] == true) && (this.bulletHit[b] == false)) {
                        int tx = this.bulletXs[b] / 24;
                        int ty = (this.bulletYs[b] + 18 + 2) / 24;
                        if (isSolid(this.levelMaps[tx][ty])) {
                            this.bulletHit[b] = true;
                        } else {
                            this.bulletYs[b] += 6;
                        }
                    }
                }

            }
            repaintScreen();
            gameTicks += 1;
            long testTime = System.currentTimeMillis();

            // Hold each frame to at least 50 ms
            while (testTime - enterTime < 50)
            {
                testTime = System.currentTimeMillis();
                Thread.yield();
            }

            // Roughly once a second, bossTimer receives the number of ticks counted since the last
            // sample. For example, 20 ticks of 50 ms each give 20, so despite its name it holds a
            // ticks-per-second figure.
            if (System.currentTimeMillis() - fpsFrames > 1000)
            {
                fpsFrames = System.currentTimeMillis();
                bossTimer = gameTicks - enemyTimer;
                enemyTimer = gameTicks;
            }
        }
        catch (Throwable e)
        {
            log((new StringBuffer()).append("GL").append(stage).append(":").append(e).toString());
        }
    }
}
