/*
 * Runs a side-scrolling shooting game on a 176x208 full-screen canvas. Key callbacks set
 * held-input flags, and run() calls updateGame once per tick, then queues itself again through the
 * display's callSerially. updateGame moves the hero by moving the camera, then advances lifts,
 * projectiles and enemies, and refreshScreen makes paint draw the frame from those same fields.
 * keyPressed, keyReleased and run() all lock this object, so input does not change partway through
 * a tick. Fields such as menuScreen, splashState, paused, waitingForKey and levelCompleteShowing
 * decide which screen paint draws and where keys go. loadMap reads one level from the maps.bin
 * resource into parallel arrays, saveGame and loadGame keep scores and options in a one-record
 * RecordStore, and startGame must run first because it loads the sprites, sounds and four
 * off-screen layers the drawing code uses.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

//##########################################################################
//## Main game screen
/**
 * Full-screen canvas that draws one frame of play: a 2x2 grid of 176x208 off-screen tiles scrolled
 * under the camera, then objects, shots, player, items and HUD on top.
 * It holds one level's state. Most per-level arrays are rebuilt by loadMap,
 * and menuScreen holds the id of the current menu screen.
 */
public final class GameScreen extends FullCanvas implements Runnable {

    /**
     * scrollCamera stores gameTicks here and returns early when it is asked to move a second time
     * in the same tick, so the camera moves at most once per tick whatever calls it.
     */
    long lastFrameMark = 0;

    /**
     * Pixel steps handed to scrollCamera on each tick that a walking key is held. At 6 pixels and
     * at least 50 ms per tick, walking covers at most 120 pixels a second.
     */
    int moveLeftStep = -6;
    int moveRightStep = 6;
    /**
     * Movement and collision code append short markers to this text during a tick. run() resets it
     * to "-" before each updateGame, and paint draws it with the other diagnostic lines.
     */
    String debugLog = "=";
    /**
     * Four sampled clips built by loadSoundClips from sound0.wav to sound3.wav, indexed directly
     * by playSound. A slot whose file failed to load stays null, so playing it ends in playSound's
     * catch.
     */
    private static final Sound [] sounds = new Sound[ 4];

    /**
     * One clip per toneFiles entry, filled by loadToneSounds and indexed by playClip and
     * stopMusic. Index 3 serves as the music for playMusic, stopMusic, initLevel and resetGame.
     */
    private  Sound[] toneClips;

     int groundLevel = 115;
    /**
     * Resource names in the same order as toneSizes. The index into this array is the clip number
     * that callers pass to playClip.
     */
    private String[] toneFiles = new String[] {"tone1.ott", "tone5.ott", "tone4.ott", "tone2.ott", "tone3.ott", "tone0.ott"};
    /**
     * Byte counts of the buffers that loadToneSounds allocates, one per toneFiles entry by
     * position. The two arrays must keep the same length and order.
     */
    private final int[] toneSizes = new int[] {1 + 33 + 1, 1 + 16 + 3 + 1, 1 + 16 + 3 + 1, 1 + 91 + 2 + 1, 1 + 25 + 2 + 1, 1 + 18 + 2 + 1};

   /**
    * Index of the last sample started, or -1 when there is none. playSound stops that sample
    * before starting the next, so one sample plays at a time. currentTone does the same for
    * toneClips through playClip.
    */
   public static int currentSound = -1;
   public static int currentTone = -1;
   /**
    * Cooldowns in milliseconds added to the shared nextSoundTime. After a sample, neither
    * playSound nor playClip starts anything for 1000 ms. After a tone, both stay silent for 2000
    * ms.
    */
   private static int soundCooldown = 1000;
   private static int toneCooldown = 2000;
   /**
    * Buffer length that loadSoundClips allocates for each of sound0.wav to sound3.wav, by index.
    */
   private final int[] wavSizes = new int[] {1096, 1596, 1084, 3044};
   private final int[] hitboxWidths = new int[] {553, 325, 439, 374};

    /**
     * Graphics of the two off-screen layers that paint redraws when the layer grid shifts. They
     * are reassigned on every shift and are only meaningful inside that branch.
     */
    Graphics bufferA;

    Graphics bufferB;

   // top-left corner of the 2x2 grid of off-screen layers
    int scrollX = 0;

   int scrollY = 0;

   // first error caught, later ones are dropped
    static String firstError = null;

   /**
    * Each of these four holds the index into tileImages of the layer shown at that corner of the
    * 2x2 grid. paint swaps them as the camera crosses a layer edge, so the same four images are
    * reused rather than allocated again.
    */
   private int tileTopLeft = 0;

   private int tileTopRight = 1;

   private int tileBottomLeft = 2;
   private int tileBottomRight = 3;

   /**
    * Map pixel origin each layer was drawn from when prepareLayers built the grid. paint's later
    * shifts work from scrollX and scrollY and leave these as they were set.
    */
   private int[] layerX = new int[4];
   private int[] layerY = new int[4];

   /**
    * Guards prepareLayers so the four layers are drawn once per level. initLevel clears it before
    * loadMap calls prepareLayers for the new map.
    */
   boolean layersReady = false;

   // menu background
    private Image [] tileImages;

    /**
     * Graphics handles for the four tileImages, created in startGame and fetched again by
     * prepareLayers.
     */
    Graphics[] layerGraphics;

    /**
     * Wall-clock time before which playSound and playClip return at once. -1 means no cooldown is
     * pending, and initLevel sets it back to that.
     */
    private long nextSoundTime = -1L;
    /**
     * Set when the last level is finished. submitScore then resets progress before saving, so the
     * stored game starts again from level 0, and clears the flag.
     */
    private boolean pendingAdd = false;
    /**
     * Position in GameData.levelTexts[levelIndex] while the between-level text shows. Each counted
     * key press adds one, and updateGame starts the level once it passes the last text or reaches
     * one beginning with '%'.
     */
    private int cursor = 0;
    /**
     * Tick of the last damageEnemy call on kinds 7, 12, 13 or 14. drawBar paints the health bar
     * red only on the tick equal to this value.
     */
    private long bossHitTime = 0L;
    /**
     * Set by setupLevelMessage. While it is set, damagePlayer ignores hits, and updateGame calls
     * completeLevel once the message has been up for 30 ticks.
     */
    private boolean levelCleared = false;
    /**
     * dying makes paint draw the death sprite and blocks play keys. deathFrame counts ticks of
     * that sequence until it reaches GameData.endingFrames.length.
     */
    private boolean dying = false;
    private int deathFrame = 0;
    /**
     * Homing shot launched by enemy kind 7: its map position, the y it steers toward, the tick of
     * the last launch (launches are at least 60 ticks apart), and a 0/1 sprite frame toggled each
     * tick.
     */
    private boolean rocketActive = false;
    private int rocketX = 0;
    private int rocketY = 0;
    private int rocketTargetY = 0;
    private long rocketLaunchTick = 0L;
    private int rocketBlink = 0;
    /**
     * Distance band for enemy kind 7. Nearer than 72 pixels to the hero it backs away to the
     * right, farther than 96 it closes in to the left, and in between it stands.
     */
    private int closeRange = 72;
    private int farRange = 96;
    /** Breite des Ladebalkens. */
    private int barWidth = 0;
    /**
     * Index into GameData.cursorFrames. It advances on every draw of the menu or pause cursor, so
     * the badge animates at the paint rate.
     */
    private int cursorFrame = 0;
    int frameCount = 0;
    /**
     * Selected pause-menu row: 0 continue, 1 sound, 2 exit. It wraps between 0 and maxSubMenu.
     */
    private int subMenu = 0;
    /**
     * While set, paint draws the exit confirmation and keyPressed routes every later key there. -7
     * dismisses it, -6 ends the game through resetGame, and anything else is swallowed.
     */
    private boolean showConfirm = false;
    int maxSubMenu = 2;
    /**
     * Set by completeLevel. paint then draws the level-complete screen instead of play, updateGame
     * only repaints, and any key press clears it.
     */
    private boolean levelCompleteShowing = false;
    // key codes of the cheat sequence
    private final int[] CODE_CHEAT = {35, 48, 48, 55};
    /**
     * Makes drawLevelComplete fill the screen only on its first call in a level. initLevel clears
     * it.
     */
    private boolean scoreShown = false;
    // indices of the objects near the camera, ended by -1
    private int[] nearbyEnemies = new int[20];
    /**
     * Set when a key-0 press starts a lift, and cleared when any lift stops at an end. While set,
     * the hero cannot jump, and paint draws sparks at his feet if he is on ground.
     */
    private boolean liftInMotion = false;
    private boolean enemyTurned = false;
    /**
     * Set by every keyPressed call. waitForFrame clears it first and stops waiting as soon as it
     * is set again.
     */
    private boolean keyWasPressed = false;
    /**
     * While set, no lift moves: updateGame skips updatePlatforms and updatePlatforms also tests
     * it.
     */
    private boolean platformsFrozen = false;
    /**
     * Boss state on level 7. bossX is the left of the 60-pixel arm pair and bossBaseY the arm top,
     * bossPhase the arm frame, bossAttacking means it tracks the hero, and bossDiving means the
     * dropped object falls from bossAttackX, bossAttackY.
     */
    private int bossX = 0;
    private int bossBaseY = 0;
    private int bossPhase = 0;
    private boolean bossAttacking = false;
    private boolean bossDiving = false;
    private int bossAttackX = 0;
    private int bossAttackY = 0;
    /**
     * Even index into GameData.hintTexts for the next level-0 hint. Each hint uses two entries,
     * and showing one moves this on by 2.
     */
    private int hintIndex;
    private boolean walkHintShown;
    private Image splashImage;
    private Image publisherImage;
    /**
     * The last four key codes in press order. During play they shift left on each press and are
     * compared with CODE_CHEAT.
     */
    private int[] keyHistory = new int[4];
    /**
     * Hit flash on the hero. It is drawn while showFlash is set and flashUntil is still later than
     * the current tick, shifted by a random offset of -4..4 picked in damagePlayer.
     */
    private boolean showFlash = false;
    private int flashOffsetX = 0;
    private int flashOffsetY = 0;
    /**
     * Vertical bob of the lift arrow in pixels, and its change per tick. updateGame flips the
     * step's sign once the offset passes ±3, so the offset stays within -6..6.
     */
    private int bobOffset = 0;
    private int bobStep = 3;
    /**
     * Up to three centred lines drawn at y 40, 52 and 64 over the play view. messageTime records
     * the tick they were set, and updateGame clears them 30 ticks later.
     */
    private String messageLine1 = null;
    private String messageLine2 = null;
    private String messageLine3 = null;
    private long messageTime = 0L;
    /**
     * Hostages freed in this level. checkRescues completes the level when this reaches the level's
     * count in GameData.hostagesPerLevel.
     */
    private int hostagesRescued = 0;
    /**
     * DirectGraphics wrapping the Graphics of the current paint. paint reassigns it first, so the
     * helpers that draw through this field only work on that paint's Graphics.
     */
    DirectGraphics directGraphics;
    private int[] glyphOffsets;
    private final int headerHeight;
    /**
     * Six explosion slots: an active flag, a top-left map position, and a step into
     * GameData.explosionFrames. spawnExplosion fills the first free slot, and updateGame retires a
     * slot one step before the end of that table.
     */
    private boolean[] explosionActive;
    private int[] explosionX;
    private int[] explosionY;
    private int[] explosionFrame;
    Image logoImage;
    /**
     * -1 means no fade. Any other value gives, through its low byte, the alpha of the black cover
     * that fillScreenPolygon draws.
     */
    private int fadeAlpha;
    private boolean levelTransition;
    /**
     * Carries this tick's onGround into the next tick, so a walking step still counts as grounded
     * on the tick after support is lost.
     */
    private boolean wasOnGround;
    /**
     * Number of map objects read by loadMap, and the length of every object array below.
     */
    private int activeCount;
    /**
     * Map objects: top-left position and kind, which indexes the GameData item tables.
     * objectVisible is cleared once an object is destroyed, itemActive is true only while it is
     * visible and on screen, and itemTimers holds the hits left, where 999 means it cannot be
     * destroyed.
     */
    private int[] itemXs;
    private int[] itemYs;
    private int[] itemKinds;
    private boolean[] objectVisible;
    private boolean[] itemActive;
    private int[] itemTimers;
    byte[] levelEvents;
    /**
     * Index of the lift the hero stands on, taken from findPlatformUnderPlayer(false) each tick,
     * or -1 when he is on none.
     */
    private int activeButton;
    private boolean initialized;
    private int[] buttonX;
    /**
     * Hero height in pixels. It places his feet for ground and lift tests, sizes his hit box, and
     * sets his start height in loadMap.
     */
    private int playerHeight;
    int liftCount;
    /**
     * Lift sprites: [0] is the 72x24 platform drawn on most maps, and [1] is a 24x24 piece drawn
     * three times across on map 2.
     */
    private short[][] liftSprites;
    /**
     * Per-lift arrays sized by loadMap from liftCount. itemToggled picks the direction: when set
     * the lift moves down 5 pixels a tick toward platformMax, when clear up toward platformMin.
     * liftMoving is set while it travels.
     */
    private int[] liftX;
    private int[] liftY;
    private int[] platformMin;
    private int[] platformMax;
    private boolean[] liftMoving;
    private boolean[] itemToggled;
    /**
     * Sprite pixel arrays in 16-bit 4444 ARGB, loaded by loadImages and drawn through drawFrame or
     * drawSprite.
     */
    private short[] clarenceBullets;
    private short[] emilBullets;
    private short[] ed209Bullets;
    private short[] rocketSprite;
    private short[] deathSprite;
    private short[] armSprites;
    private short[] badgeSprites;
    /**
     * Number of enemies read by loadMap. Every enemy array is this long, and collectVisible and
     * checkLevelClear scan all of them.
     */
    private int enemyCount;
    /**
     * When set, initLevel skips loadMap and setLevel. initLevel clears it afterwards in either
     * case.
     */
    private boolean inTitle;
    /**
     * Scroll of the text panel in 12-pixel lines, 0 or below. drawPanel moves every line up 12
     * pixels for each step below 0.
     */
    private int pathIndex;
    /**
     * Set while the closing text shows after the last level. paint checks it before any other
     * screen except the fade.
     */
    private boolean finishing;
    /**
     * Name entry state. letterIndex points into the alphabet string, nameLetters holds the three
     * characters, letterSlot is the one being edited, insertSlot the high-score row being filled,
     * and blinkPhase a six-step blink counter.
     */
    private int letterIndex;
    private String[] nameLetters;
    private int letterSlot;
    private int insertSlot;
    private int blinkPhase;
    /** Hochscore-Werte. */
    public final int[] highScoreValues;
    /** Hochscore-Namen. */
    public final String[] highScoreNames;
    /**
     * levelScore grows during a level and is added to totalScore when the level is left.
     * currentScore is saved and loaded with the other fields.
     */
    public int currentScore;
    public int totalScore;
    public int levelScore;
    /**
     * Continues left, set from GameData.startingContinues by difficulty and shown on the play
     * menu. Each continue spends one.
     */
    public int continuesLeft;
    int difficulty;
    /**
     * Option flags kept by saveGame. soundEnabled gates samples and tone cues, musicEnabled gates
     * playMusic, and hintsEnabled gates the level-0 hints and the arrest hint.
     */
    boolean soundEnabled;
    boolean musicEnabled;
    boolean hintsEnabled;
    /**
     * setMenuText fills these: textLines holds the wrapped lines that drawPanel and drawMenuItems
     * draw, and menuLineXs and menuLineYs hold x 12 and y 12 + 11 per line.
     */
    int[] menuLineXs;
    int[] menuLineYs;
    String[] textLines;
    GameMIDlet midlet;
    /**
     * While set, updateGame skips the play update and paint draws the pause menu, taking one tick
     * back from gameTicks on each paint.
     */
    public boolean paused;
    Image menuFontImage;
    Image logoScreenImage;
    short[] digitSprite;
    short[] jetFlameSprite;
    /**
     * True while a level is being played. The cheat check only runs with it set, and updateGame
     * only runs play logic when it is set and paused is clear.
     */
    private boolean gameRunning;
    /**
     * True while the between-level text shows. keyPressed then counts presses in cursor instead of
     * acting on them, and updateGame starts the level when the texts run out.
     */
    private boolean waitingForKey;
   /**
    * 2 shows the centred logo screen, 3 the splash picture with the loading bar, and 0 neither.
    * While it is above 0, paint draws only that overlay and hideNotify does nothing.
    */
   public int splashState;
   /**
    * Current menu screen, 0 during play: 1 main, 3 options, 4 help list, 5 high scores, 6 name
    * entry, 7 to 10 and 12 help pages, 11 a text panel, 14 the about text, 15 exit confirmation,
    * 16 play choice, 17 new-game confirmation.
    */
   public int menuScreen;
   /**
    * Menu row and its inclusive range. handleMenuKey wraps menuSelection between menuStart and
    * menuSize, so menuSize is the last row index, not a count, and drawCursor places the badge
    * from menuSelection.
    */
   public int menuSelection;
   public int menuSize;
   public int menuStart;
   /**
    * Set when a level is completed or the cheat sequence matches. The next key press in play then
    * banks the level score and moves on.
    */
   private boolean canAdvance;
    /**
     * Per-enemy arrays sized by loadMap. enemyLoops says whether the current animation restarts at
     * its end, enemyX and enemyY are the top-left in map pixels, and enemyKind indexes the
     * GameData enemy tables.
     */
    private boolean[] enemyLoops;
    private boolean[] enemyActive;
    private int[] enemyX;
    private int[] enemyY;
    private int[] enemyKind;
    /**
     * Each entry is the tick at which that enemy may next fire. updateGame pushes it forward by
     * the kind's fire delay each time it comes due.
     */
    private long[] stateStartTimes;
    /**
     * Facing 0..7 around the compass, with 2 left and 6 right, and values above 4 drawn mirrored.
     * enemyState is the animation row, 2 meaning dying, and enemyFrame the step within it, -1
     * until first advanced.
     */
    private int[] enemyFacing;
    private int[] enemyState;
    private int[] enemyFrame;
    /**
     * Health from GameData.enemyMaxHealth. enemyHitUntil is the tick until which the hit marker
     * shows, two ticks after each hit.
     */
    private int[] enemyHealth;
    private long[] enemyHitUntil;
    /**
     * Scratch value per kind: for kind 6 the distance kept from the hero, 0 until triggered; for
     * kind 9 the vertical direction, 1 down and otherwise up; for kind 12 the patrol direction, +1
     * or -1.
     */
    private int[] enemyAux;
    /**
     * Set when an arrestable enemy surrenders. A surrendered enemy stops firing and draws its
     * surrender frame; walking into it arrests it, and another hit removes it.
     */
    private boolean[] criminalStunned;
    /**
     * Velocity added to the enemy's position at the end of its update each tick. Only kind 8 gets
     * non-zero values, set in loadMap and updateGame.
     */
    private byte[] enemyVelX;
    private byte[] enemyVelY;
    /**
     * Tick until which the hero hit flash is drawn, three ticks after damage.
     */
    private long flashUntil;
    /**
     * Set when the death sequence ends. paint then shows the game-over text, and updateGame
     * returns to the menu and submits the score.
     */
    private boolean heroLocked;
    /**
     * Pool of 20 pickups: position, kind 0..6 as handled by collectItems, a landed flag, and an
     * expiry tick where -1 never expires. A pickup falls until it lands and can only be collected
     * after that.
     */
    private int[] pickupXs;
    private int[] pickupYs;
    private boolean[] pickupActive;
    private int[] pickupKinds;
    private boolean[] pickupLanded;
    private long[] pickupExpiry;
    /**
     * Hero energy and its cap. The HUD bar is 20 + energy / 3 pixels wide, and energy at or below
     * 0 starts the death sequence.
     */
    private int maxEnergy;
    private int energy;
    /**
     * 1 is the default gun, 2 fires three bullets at once, 3 can fire every 4 ticks, and 4 fires a
     * laser every tick. A pickup weapon reverts to 1 once ammoCount goes below zero.
     */
    private int weaponType;
    /**
     * Tick of the last fire request that was accepted. handleFireKey compares it with the weapon's
     * cooldown.
     */
    private long lastShotTick;
    // projectile positions and speeds are kept in hundredths of a pixel
    private int[] effectX;
    private int[] effectY;
    /**
     * Pool of 20 projectiles. The kind picks sprite and behaviour, with 1 the bouncing grenade.
     * effectFrame holds the aim direction 0..7 or the grenade's spin frame, and effectOwner is -1
     * for the hero or the index of the enemy that fired.
     */
    private int[] effectKinds;
    private int[] effectSpeedX;
    private int[] effectSpeedY;
    private int[] effectFrame;
    private int[] effectOwner;
    private boolean[] effectActive;
    /**
     * Rounds left for the current weapon. Every hero bullet spawned takes one, including those of
     * the default gun, which updateGame then holds at 0.
     */
    private int ammoCount;
    /**
     * Ticks since lastJumpTime, worked out again each tick. A jump rises while this is below 6,
     * hangs from 6 to 8, and falls from 9. Landing sets lastJumpTime 99 ticks back, so airTime
     * stays large.
     */
    private long airTime;
    private long lastJumpTime;
    private boolean crouching;
    /**
     * Snapshot of input and support taken early in each play tick; paint draws it as diagnostic
     * text.
     */
    private boolean previousCrouching;
    private boolean previousRightHeld;
    private boolean previousLeftPressed;
    private boolean previousWasOnGround;
    private int previousActiveButton;
    /**
     * Free-memory readings taken on every updateGame call.
     */
    long peakFreeMemory;
    long lastMemory;
    long currentMemory;
    String lastMessage;
    /**
     * Direction of the last left or right press. keyPressed uses it to decide whether a new press
     * lifts the hero out of a crouch.
     */
    boolean lastMoveLeft;
    /**
     * Tile coordinates last probed by canMoveRight or canMoveLeft.
     */
    int probeTileY;
    int probeTileX;
    int probeTileYAbove;
    /**
     * Map size in 24-pixel tiles, and the map height in pixels.
     */
    int mapColumns;
    int mapRows;
    int levelHeightPx;
    /**
     * Tiles as [column][row]. loadMap stores each file byte minus one, so a stored 0 becomes -1,
     * which drawTiles skips; isSolid decides which values block.
     */
    private byte[][] tileMap;
    /**
     * Held-key flags set by keyPressed and cleared by keyReleased or releaseKeys. updateGame reads
     * them every tick to aim and fire.
     */
    private boolean fireKeyHeld;
    private boolean aimUpLeftHeld;
    private boolean aimUpRightHeld;
    private boolean aimUpHeld;
    /**
     * Level number 0..9, with 9 the last. loadMap, initLevel and many per-level rules test it.
     */
    public int levelIndex;
    /**
     * Tileset index from GameData.levelMapIds. It picks tilesetImages, the isSolid limit and the
     * lift sprite, and backgroundIndex is the matching background picture.
     */
    private int mapIndex;
    private int backgroundIndex;
    private boolean onGround;
    /**
     * fpsTicks holds the ticks counted over about the last second. The two marks keep the tick and
     * the time of the last sample.
     */
    long fpsTicks;
    long fpsTickMark;
    long fpsTimeMark;
    private static  Random random = new Random();
    /**
     * Tick counter shared by every timer. updateGame adds one at the end of each call, and
     * initLevel and resetGame set it back to 0.
     */
    private static long gameTicks = 0L;
    /**
     * Hero facing. It mirrors the sprite and decides the direction of forward and diagonal shots.
     */
    boolean facingLeft;
    /**
     * Hero animation. animSet selects a row of GameData.playerAnimations and animStep walks it;
     * animFrame is the current entry and indexes GameData.playerPartLayouts, and animLoops says
     * whether the row restarts at its end.
     */
    private boolean animLoops;
    private int animStep;
    private int animSet;
    private int animFrame;

    /**
     * Size of the per-kind sprite tables. The enemy kinds used here run from 0 to 14.
     */
    private static final int ENEMY_COUNT = 15;

    /**
     * Sprite data shared by all instances, loaded once by loadSprites or loadImages.
     */
    private static short[] upperBodySprite;
    private static short[] legSprite;
    private static short[] powerupSprite;
    private static short[] ammoSprites;
    private static short[] laserSprite;
    private static short[] grenadeSprite;
    private static short[] arrowSprites;
    private static short[] wheelSprite;

    private static Image[] bgImages;
    private static Image[] tilesetImages;
    private static short[] ammoLabelSprite;

    private static short[] weaponIconSprite;
    private static short[] explosionSprites;
    private static short[] plasmaSprites;
    private static short[] backgroundPixels;
    private static short[] bloodSprites;
    private static short[] sparkSprite;
    /**
     * Per-kind sprite sets indexed by enemyKind: death frames, surrender frames, main or upper
     * frames, and lower-part frames for two-part kinds. itemImages holds the object pictures, of
     * which loadImages fills the first three.
     */
    private static short [][] bodySprites = new short [ENEMY_COUNT] [];
    private static short[][] extraFrameSets = new short [ENEMY_COUNT][];
    private static short[][] enemyFrames = new short [ENEMY_COUNT] [];
    private static short[][] enemyAnimFrames = new short [ENEMY_COUNT] [];
    private static Image[] itemImages = new Image [ENEMY_COUNT];

    /**
     * Anchor for drawImage and drawString calls: 0x14 is Graphics.TOP (16) plus Graphics.LEFT (4).
     */
    int anchorFlags;

    /**
     * Hero position on screen. His map position is cameraX + cameraBaseX by cameraY + cameraBaseY,
     * so moving the camera moves the hero.
     */
    private static int cameraBaseX;
    private static int cameraBaseY;
    /**
     * Hero map position, rebuilt from camera and screen offset at the start of each play tick and
     * used by every collision test.
     */
    private int playerX;
    private int playerY;
    private int cameraX;
    private int cameraY;
    /**
     * The two walking flags. keyPressed sets at most one of them at a time.
     */
    private boolean leftPressed;
    private boolean rightHeld;

   /**
    * Width of each font glyph. buildGlyphOffsets turns these into running offsets in glyphOffsets.
    */
   private final byte[] glyphWidths;

    /**
     * Horizontal braking for grenades, in hundredths of a pixel per tick. A grenade at 100 slows
     * to 84, 68, 52, 36, 20 and 4, then stops because 4 is below 16.
     */
    private static final int GRENADE_SLOWDOWN = 0x10;

   /**
    * Sets defaults only. The level arrays stay null until initLevel and loadMap run, and the
    * sprites and layers until startGame does.
    */
   public GameScreen() {
      headerHeight = 29;
      explosionActive = new boolean[6];
      explosionX = new int[6];
      explosionY = new int[6];
      explosionFrame = new int[6];
      fadeAlpha = -1;
      levelTransition = false;
      wasOnGround = false;
      activeButton = -1;
      initialized = false;
      playerHeight = 65;
      liftSprites = new short[3][];
      inTitle = false;
      pathIndex = 0;
      finishing = false;
      letterIndex = 1;
      nameLetters = new String[3];
      letterSlot = 0;
      blinkPhase = 0;
      // Default high-score table, kept until loadGame reads a saved one.
      highScoreValues = new int[] {5000, 4000, 3000, 2000, 1000};
      highScoreNames = new String[] {"AAA", "AAA", "AAA", "AAA", "AAA"};
      difficulty = 0;
      soundEnabled = true;
      musicEnabled = true;
      hintsEnabled = true;
      paused = false;
      gameRunning = false;
      waitingForKey = false;
      splashState = 1;
      menuSelection = 0;
      menuSize = 5;
      menuStart = 0;
      canAdvance = false;
      maxEnergy = 100;
      lastShotTick = 0L;
      ammoCount = 0;
      lastJumpTime = -20L;
      crouching = false;
      peakFreeMemory = 0L;
      lastMemory = 0L;
      currentMemory = 0L;
      lastMessage = null;
      lastMoveLeft = false;
      probeTileY = 0;
      probeTileX = 0;
      probeTileYAbove = 0;
      fireKeyHeld = false;
      aimUpLeftHeld = false;
      aimUpRightHeld = false;
      aimUpHeld = false;
      onGround = true;
      fpsTicks = 0L;
      fpsTickMark = 0L;
      fpsTimeMark = 0L;
      facingLeft = false;
      animLoops = false;
      animFrame = 0;
      anchorFlags = 0x14;
      leftPressed = false;
      rightHeld = false;
      glyphWidths = new byte[] {
0x08, 0x06, 0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 
0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 
0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x05, 0x08, 0x08, 
0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x07, 0x07, 0x08, 
0x08, 0x05, 0x06, 0x05, 0x08, 0x08, 0x04, 0x05, 0x08, 0x08, 
0x08, 0x08, 0x08, 0x05, 0x04, 0x04, 0x08, 0x08, 0x08, 0x06, 
0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 
0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 0x08, 
0x08, 0x08, 0x08, 0x08, 0x08, 0x05, 0x08, 0x08, 0x08, 0x08, 
0x08, 0x08, 0x08, 0x08, 0x08, 0x07, 0x07, 0x08, 0x08, 0x05, 
0x06, 0x05, 0x08, 0x08, 0x04, 0x05, 0x08, 0x08, 0x08, 0x08, 
0x08, 0x05, 0x04, 0x04, 0x08, 0x08, 
};
   }

   /**
    * Clears every held-input flag so walking, aiming and firing stop at once. It runs on death, at
    * level start and from hideNotify.
    */
   protected final void releaseKeys() {
      leftPressed = false;
      rightHeld = false;
      fireKeyHeld = false;
      aimUpLeftHeld = false;
      aimUpRightHeld = false;
      aimUpHeld = false;
   }


    /**
     * Runs under the same lock as keyPressed and run(), so a flag does not change partway through
     * a tick. The negative codes are the handset's directional and select keys, treated like 4, 6
     * and 5.
     */
    protected final void keyReleased(int keyCode) {
        synchronized(this) {

            if (keyCode == KEY_NUM4 || keyCode == -3) {
                leftPressed = false;
            } else if (keyCode == KEY_NUM6 || keyCode == -4) {
                rightHeld  = false;
            } else if (keyCode == KEY_NUM5 || keyCode == -5) {
                fireKeyHeld  = false;
            } else if (keyCode == KEY_NUM1) {
                aimUpLeftHeld  = false;
            } else if (keyCode == KEY_NUM3) {
                aimUpRightHeld  = false;
            } else if (keyCode == KEY_NUM2) {
                aimUpHeld  = false;
            }
        }

    }

    /**
     * Left empty so auto-repeat does not repeat keyPressed actions; held keys act through the
     * flags instead.
     */
    protected final void keyRepeated(int keyCode) {
    }


   // '_' enters a blank, '-' deletes the previous letter
   private final void handleNameEntryKey(int keyCode) {


        // In the alphabet string, index 0 is '_' (blank), 1 to 26 are the letters, and the last
        // index is '-' (delete). Left and right cycle letterIndex, and select acts on the
        // character shown.
        if (keyCode == KEY_NUM4 || keyCode == -3) {
            letterIndex--;
            if (letterIndex < 0) {
                // Stepping left from '_' wraps to the last index, the delete mark.
                letterIndex =  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".length() - 1 ;
            }
             nameLetters[letterSlot] =  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".substring(letterIndex, letterIndex + 1);
        } else if (keyCode == KEY_NUM6 || keyCode == -4) {
            letterIndex++;
            if (letterIndex >=  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".length()) {
                // Stepping right past the delete mark wraps to 1, so scrolling right never lands
                // on '_'. The blank is only reached by stepping left from 'A'.
                letterIndex = 1;
            }
            nameLetters[letterSlot] =  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".substring(letterIndex, letterIndex + 1);
        } else if ((((keyCode == -5)) || ((keyCode == KEY_NUM5)))) {
            // Blank: the slot is stored as "_" and editing moves to the next slot, which starts at
            // 'A'.
            if (letterIndex == 0) {
                nameLetters[letterSlot] = "_";
                letterSlot++;
                if (letterSlot < 3) {
                    letterIndex = 1;
                    nameLetters[letterSlot] =  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".substring(letterIndex, letterIndex + 1);
                }
            } else if (letterIndex ==  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".length() - 1) {
                // Delete: the current slot is emptied and editing steps back one slot, which then
                // shows '-'. In the first slot it does nothing. letterIndex stays on '-', so
                // pressing select again deletes once more.
                if (letterSlot > 0) {
                    nameLetters[letterSlot] = "";
                    letterSlot--;
                    nameLetters[letterSlot] =  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".substring(letterIndex, letterIndex + 1);
                }
            } else {
                // A letter is kept and editing moves on. After the third slot, letterSlot reaches
                // 3 and the name is stored.
                nameLetters[letterSlot] =  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".substring(letterIndex, letterIndex + 1);
                letterSlot++;
                if (letterSlot < 3) {
                    letterIndex = 1;
                    nameLetters[letterSlot] =  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".substring(letterIndex, letterIndex + 1);
                }
            }
        }

        // check if user has finished inserting
        if (letterSlot >= 3) {
            // copy letters to the high score table
            highScoreNames[insertSlot] = nameLetters[0] + nameLetters[1] + nameLetters[2];
            saveGame();

            // Screen 5 shows the high-score table; updateMenu returns from it to the main menu.
            menuScreen = 5;
        }

   }

   private final void handlePauseMenuKey(int key) {


        // Down and up wrap between row 0 and maxSubMenu, which is 2.
        if ((key == -2) || (key == KEY_NUM8)) {
            // navigate down
            if (subMenu >= maxSubMenu) {
                subMenu = 0;
            } else {
                subMenu++;
            }
        } else if ((key == -1) || (key == KEY_NUM2)) {
            // navigate up
            if (subMenu <= 0) {
                subMenu = maxSubMenu;
            } else {
                subMenu--;
            }
        } else if ((key == -6) || (key == KEY_NUM5) || (key == -5)) {
            if (subMenu == 0) {
                // Resuming clears initialized too. Otherwise updateGame would pause again on its
                // next tick while the flag set by hideNotify was still set.
                paused = false;
                initialized = false;
            }else if(subMenu == 1){
             toggleSound();
            }else if(subMenu == 2){

             // The exit row only raises the confirmation; keyPressed handles the answer.
             showConfirm = true;
            }
        }
}

    private final void handleMenuKey(int key) {

        try{

        // On the about screen (14), up and down scroll the text instead of moving a row.
        if ((key == -1) || (key == KEY_NUM2)) {
            // navigate up
            if(menuScreen == 14){
               // pathIndex never goes above 0, so scrolling up stops at the first line.
               pathIndex ++;
            if(pathIndex > 0){
                   pathIndex = 0;
            }
            }
            else{
                // Rows wrap: up from menuStart goes to menuSize, and down from menuSize goes to
                // menuStart. With the main menu's menuSize of 5 there are six rows, 0..5.
                menuSelection--;
                if (menuSelection < menuStart) {
                    menuSelection = menuSize;
                }

              }

            }

        else if ((key == -2) || (key == KEY_NUM8)) {
            // navigate down
            if(menuScreen == 14) {
                pathIndex --;

                // scroll no further than the last ten lines
                if(pathIndex < -(textLines.length-10)){
                    // With 25 lines the limit is -15, which puts the last line at y 4 + (24 - 15)
                    // * 12 = 112 in drawPanel.
                    pathIndex = -((textLines.length-10));
                }
        }
            else{
            menuSelection++;
            if (menuSelection > menuSize) {
                menuSelection = menuStart;
            }
           }
        }

       else if (key == -5 || key == KEY_NUM5) {

          // Select hands the current screen and row to updateMenu, which changes screens or
          // settings.
          updateMenu();

           } 

        } catch(Throwable e){
            // Any error here is logged through logError, and the key has no effect.
            logError("235432:"+e);

           }
}

    private final void submitScore() {
        
        // rankOf gives the first row this total beats, or -1 when it beats none.
        insertSlot = rankOf(totalScore);
        // Last index of the table. The loop copies rows down starting from the second-to-last, so
        // the old last entry is dropped.
        final int MAX_ENTRIES = highScoreNames.length - 1;
        if (insertSlot != -1) {
            // shift old records down
            for (int i = MAX_ENTRIES - 1; i >= insertSlot; i--) {
                // Example: with 5000, 4000, 3000, 2000, 1000 and a total of 3500, insertSlot is 2.
                // Rows 3 and 2 move to 4 and 3, and row 2 takes 3500, giving 5000, 4000, 3500,
                // 3000, 2000. Row 2 keeps its old name until name entry writes the new one.
                highScoreNames[i + 1] = highScoreNames[i];
                highScoreValues[i + 1] = highScoreValues[i];
            }
            // insert new score
            highScoreValues[insertSlot] = totalScore;

            // Name entry starts with 'A' in the first slot and the other two slots empty.
            letterIndex = 1;
            nameLetters[0] = "A";
            nameLetters[1] = "";
            nameLetters[2] = "";
            letterSlot = 0;
            blinkPhase = 0;
            // menuScreen 6 switches to name entry; 5 skips it when the score did not rank.
            menuScreen = 6;
        } else {
            // score did not make the table
            menuScreen = 5;
        }

        // After the last level, progress is reset before saving. continuesLeft is then forced to
        // 0, after resetProgress set it from the difficulty.
        if (pendingAdd) {
            resetProgress();
            
            saveGame();
            continuesLeft = 0;
            pendingAdd = false;
        } else {
            // Saving here stores the shifted table before the name is entered; handleNameEntryKey
            // saves again once the name is complete.
            saveGame();
        }
    }

    private final void checkButtonPress() {
        // Ignores the key on the tick a jump starts, when lastJumpTime equals gameTicks.
        if (lastJumpTime>= gameTicks ) {
            return; 
        }
        // The lift only starts when the hero stands still on it, inside its 72-pixel span: playerX
        // + 5 past its left end and playerX + 46 before its right end. For a lift at x 100 that
        // means playerX from 96 to 125.
        if (!rightHeld && !leftPressed) {
            final int dropIndex = activeButton;
            if (dropIndex != -1 &&
                playerX + 5 > liftX[dropIndex] &&
                playerX + 36 + 10 < liftX[dropIndex] + 72) {
                // Starting flips itemToggled, so each press sends the lift the other way.
                // lastJumpTime is set far back so airTime stays large while riding.
                liftMoving[dropIndex] = true;
                liftInMotion = true;
                lastJumpTime = -20;
                if(itemToggled [dropIndex]){
                   itemToggled [dropIndex] = false;
                }else{
                   itemToggled  [dropIndex] =  true;
                }
            }
        }
    }

   private final int findPlatformUnderPlayer(boolean ducking) {
      // During the first 6 ticks of a jump (animSet 5) no lift counts as support, so the hero can
      // rise off one.
      if (animSet == 0x05 && airTime < 6) return -1;

      // Crouched, the hero's span starts 19 pixels in instead of 35, so a crouching hero still
      // counts as on the lift 16 pixels further to the right.
      final int hitboxOffset = ducking ? 0x13 : 0x23;

      final int checkX2 = playerX + 36;
      for (int checkIdx = 0; checkIdx < liftCount; checkIdx++) {

         if (checkX2 > liftX[checkIdx] &&
             playerX + hitboxOffset < liftX[checkIdx] + 72) {
            final int footBase = playerY + playerHeight;

            // The feet must lie just above the lift top: snapDiff 1..4 normally, or 1..10 once
            // airTime reaches 6. updateGame pins the feet at liftY + 4, which gives snapDiff 9, a
            // value only the wider window accepts. The first matching lift in index order is
            // returned.
            final int snapTolerance = airTime >= 6
                ? 5 + 6
                : 5;

            final int snapDiff = footBase - liftY[checkIdx] + 5;
            if (snapDiff > 0 && snapDiff < snapTolerance) return checkIdx;
         }
      }
      return -1;
   }



   private final void damageEnemy(int idx, int dmg) {


            // On level 4, kind 14 cannot be damaged at all; the hit only shows a message.
            if (levelIndex == 0x04 &&
                enemyKind[idx] == 0x0E) {
               showMessage("Directive 4 - cannot","arrest OCP managers","");
                return;
            }

            final int thisEnemyKind = enemyKind[idx];
            // These kinds show health bars, and drawBar paints the bar red on the tick stored
            // here.
            if (thisEnemyKind == 0x0E ||
                thisEnemyKind == 0x0C ||
                thisEnemyKind == 0x07 ||
                thisEnemyKind == 0x0D) {
                // These four kinds record the hit time in bossHitTime.
                bossHitTime = gameTicks;
            }

            enemyHealth[idx] -= dmg;
            // The hit marker shows for two ticks after the hit.
            enemyHitUntil[idx] = gameTicks + 2;

            // Math.abs of a remainder by 5 gives 0..4, so for arrestable kinds the surrender check
            // passes on 1 roll in 5.
            int randVal = Math.abs(random.nextInt() % 0x05);


            // The surrender roll is checked before health, so a hit that takes health to zero can
            // still leave the enemy surrendered instead of removed.
            final boolean canStun = GameData.arrestable[enemyKind[idx]] && randVal == 1;
            final boolean isAlreadyStunned = criminalStunned[idx];

            if (canStun && !isAlreadyStunned) {

               criminalStunned[idx] = true ;
               if (levelIndex == 0 && !walkHintShown && hintsEnabled) {
                  showMessage("Walk over an enemy ", "to arrest them");
                  walkHintShown = true;
                }
            } else if (isAlreadyStunned) {

               // A surrendered enemy that is hit again loses its surrender and is removed. The
               // penalty for its kind comes off the level score, and removeEnemy then adds the
               // kind's score.
               criminalStunned[idx] = false;

               levelScore -= GameData.arrestPenalty[enemyKind[idx]];

               removeEnemy(idx,false );

            } else if (enemyHealth[idx] <= 0) {

               // A kill without a surrender removes the enemy with its normal death handling.
               criminalStunned[idx] = false;

               removeEnemy(idx, true );

            }

   }



   private final void updateProjectiles() {

    // stage goes into the log message if anything in the loop throws, to show which step failed.
    int stage = -1;
    try{
        // Each of the 20 slots runs, in order: range and tile checks, enemy hits, hits on the
        // hero, hits on map objects, then movement. A shot turned off by an earlier check skips
        // the later ones.
        for (int effectIndex = 0; effectIndex< 20; effectIndex++) {

            stage = 999999;


             final int effectPixelX = effectX[effectIndex] / 100;
             final int effectPixelY = effectY[effectIndex] / 100;

             final int effectKind = effectKinds[effectIndex];

           stage = 101;
             if (effectActive[effectIndex]) {
                final int effectCol = effectPixelX / 24;
                final int effectRow = effectPixelY / 24;


                if (effectPixelX < cameraX - 5 ||
                    effectPixelX > cameraX + 176 + 5 ||
                    effectPixelY < -208 || effectPixelY > cameraY + 208) {
                   effectActive[effectIndex] = false;
                } else if (effectCol >= 0 &&
                           effectCol < mapColumns &&
                           effectRow >= 0 &&
                           effectRow < mapRows &&
                           isSolid(tileMap[effectCol][effectRow])) {
                   if (effectKind == 1) {
                       effectActive[effectIndex] = false;

                       spawnExplosion(effectPixelX, effectPixelY - 18, false);
                   }

                stage = 102;
                   // a shot inside a wall stops when the tile above or below is solid too
                   final int upRow = effectRow - 1;
                   final int downRow = effectRow + 1;
                   if (effectActive[effectIndex] &&
                       upRow >= 0 &&
                       upRow < mapRows &&
                       downRow >= 0 &&
                       downRow < mapRows &&
                       effectCol >= 0 &&
                       effectCol < mapColumns) {


                    stage = 103;
                       if (isSolid(tileMap[effectCol][upRow]) ||
                           isSolid(tileMap[effectCol][downRow])) {
                            stage = 104;
                           effectActive[effectIndex] = false;
                            if (effectKind == 1) {
                       effectActive[effectIndex] = false;
                        stage = 105;
                               spawnExplosion(effectPixelX, effectPixelY - 18, false);
                        stage=106;
                           }
                          }
                         }
                      }
                   }

              // nearbyEnemies lists active enemy indices; the first -1 ends the list.
              for (int slot = 0; slot < 20; slot++) {
                        stage = 104;
                       final int ei = nearbyEnemies[slot];
                        if (ei == -1) break;



                        stage = 111;
                      // Only player shots (effectOwner -1) can hit enemies. Kind 3, and enemies in
                      // state 2, are never hit.
                      if (enemyActive[ei] &&
                          effectActive[effectIndex] &&
                          effectOwner[effectIndex] == -1 && enemyKind[ei] != 0x03
                          && enemyState[ei] != 2) {
                         stage = 112;
                      int baseFrame = 0;
                         if (enemyFrame[ei] != -1 ) {
                            baseFrame = GameData.enemyAnimations[enemyKind[ei]][enemyState[ei]][enemyFrame[ei]];

                         }

                         stage = 2;
                     int topOffset = 0;
                        if (GameData.bottomAligned[enemyKind[ei]] == 1) {
                         stage = 1969;
                        if (baseFrame == 0x63) {
                                 int dir = enemyFacing[ei];
                                 if (dir == 0x05) {
                                    dir = 0x03;
                                 } else if (dir == 0x06) {
                                    dir = 0x02;
                                 } else if (dir == 0x07) {
                                    dir = 0x01;
                                 }
                              baseFrame = dir;
                         } else if (baseFrame == 0x64) {
                                    int dir = enemyFacing[ei];
                                    if (dir == 0x05) {
                                       dir = 0x03;
                                    } else if (dir == 0x06) {
                                       dir = 0x02;
                                    } else if (dir == 0x07) {
                                       dir = 0x01;
                                    }
                                 baseFrame = dir;
                              }
                        topOffset = GameData.enemyHeights[enemyKind[ei]] - GameData.enemyFrameHeights[enemyKind[ei]][baseFrame];
                        }



                       int enemyPixelYPlus = enemyY[ei] + topOffset;
                       int enemyPixelX = enemyX[ei];



                         final int targetKind = enemyKind[ei];
                         if (targetKind == 0x04) {
                            enemyPixelX += GameData.enemyPartLayouts[targetKind][enemyFacing[ei]][0];

                         }
                         if (enemyKind[ei] == 0x01 && criminalStunned[ei]) {
                            enemyPixelYPlus = enemyY[ei];
                         }

                        if (effectPixelX > enemyPixelX + 2 && effectPixelX < enemyPixelX + GameData.enemyWidths[enemyKind[ei]]  &&
                            effectPixelY + 4 > enemyPixelYPlus && effectPixelY < enemyY[ei] + GameData.enemyHeights[enemyKind[ei]]) {
                        stage = 32;
                            if (enemyAux[ei] == 0) {
                          stage = 33;
                               if (enemyKind[ei] == 0x06) {
                                  final int startLife = Math.abs(random.nextInt() % 50) + 45;
                                  enemyAux[ei] = startLife;

                                  stateStartTimes[ei] = gameTicks;

                                  enemyState[ei] = 1;
                           }
                            }

                            if (enemyKind[ei] == 0x07) {
                              if (effectPixelY < enemyY[ei] + 15 && effectPixelX > enemyX[ei]+ 20) {
                                 damageEnemy(ei, 1);

                                 effectActive[effectIndex] = false;
                              }
                           } else if (enemyKind[ei] == 0x0C) {
                              if (effectPixelY < enemyY[ei] + 20 &&
                                  effectPixelX > enemyX[ei]+ 15) {
                                 damageEnemy(ei, 1);

                                 effectActive[effectIndex] = false;
                              }
                           } else {
                              damageEnemy(ei, 1);

                              effectActive[effectIndex] = false;
                           }

                         }
                      }
                }

                stage = 139324;
               // enemy shots hitting the player
               if (effectActive[effectIndex] && effectOwner[effectIndex] != -1) {
                  int hitTop = 0;
                if (crouching) {
                      hitTop = 0x17;
                   }

                  if (effectPixelX > playerX &&
                      effectPixelX < playerX + 36 &&
                      effectPixelY > playerY + hitTop &&
                      effectPixelY < playerY + playerHeight - 4) {
                     // effectOwner holds the index of the enemy that fired, which sets the damage.
                     final int enemyIdx = effectOwner[effectIndex];

                     damagePlayer(GameData.enemyDamage[enemyKind[enemyIdx]] ,  true, true);

                     effectActive[effectIndex] = false;

                     if (effectKind == 1) {

                          spawnExplosion(effectPixelX, effectPixelY, false);

                         }
                  }
              }

            if (effectActive[effectIndex] && effectOwner[effectIndex] == -1) {
                  for (int ii = 0; ii < activeCount && effectActive[effectIndex]; ii++) {
                     if (itemActive[ii] &&
                         effectPixelX > itemXs[ii] &&
                         effectPixelX < itemXs[ii] + GameData.itemWidths[itemKinds[ii]] &&
                         effectPixelY + 4 > itemYs[ii] &&
                         effectPixelY < itemYs[ii] + GameData.itemHeights[itemKinds[ii]]) {

                     effectActive[effectIndex] = false;

                         // 999 marks an object that cannot be destroyed
                         if(itemTimers[ii] != 999){
                             itemTimers[ii]--;

                            if(itemTimers[ii] <= 0){
                         objectVisible[ii] = false;

                                if(itemKinds[ii] == 2){

                              spawnExplosion(itemXs[ii], itemYs[ii] + 10, true);
                               }
                            }

                         }

                     }
                  }
              }


            stage = 133259;
            if (effectActive[effectIndex] ) {
               stage = -1;
               if (effectKind == 1) {
                 stage = -2;
                  if (Math.abs(effectSpeedX[effectIndex]) < GRENADE_SLOWDOWN) {
                     stage=-3;
                     effectSpeedX[effectIndex] = 0;
                  } else if (effectSpeedX[effectIndex] > 1) {
                    stage = -4;
                     effectSpeedX[effectIndex] -= GRENADE_SLOWDOWN;

                  } else if (effectSpeedX[effectIndex] < -1) {
                    stage = -5;
                     effectSpeedX[effectIndex] += GRENADE_SLOWDOWN;
                  }
                  effectFrame[effectIndex]++;

                  stage = -6;
                  if (effectFrame[effectIndex] >= GameData.frameCounts[effectKinds[effectIndex]] ) {
                      stage = -7;
                     effectFrame[effectIndex] = 0;
                     }
                  final int maxFallSpeed = 0x0834;
                  if (effectSpeedY[effectIndex] < maxFallSpeed ) {
                      stage = -8;
                     effectSpeedY[effectIndex] += 200;

                 }
                    stage=-9;
               }
               stage = -10;
               effectX[effectIndex] += effectSpeedX[effectIndex];
               stage = -11;
              effectY[effectIndex] += effectSpeedY[effectIndex];
                     stage = -12;
            }

        }
     }
    catch(Throwable e ){
    logError("gs32:"+stage+":"+e);

    }
  }



    /**
     * The cheat sequence marks the level complete; the key press that finished the sequence then
     * takes keyPressed's next-level path.
     */
    private final void activateCheat() {
        canAdvance = true;
    }

    private final void updatePlatforms() {
        for (int i = 0; i < liftCount; i++) {
            if (liftMoving[i] && !platformsFrozen && (levelIndex != 7 || enemyState[0] != 1)) {
                if (itemToggled[i]) {
                    liftY[i] += 5;
                    if (levelIndex != 7) {
                        // cameraY adds up the distance the platforms travel, except on level
                        // 7. It is trimmed by the overshoot at the upper end, so it matches the
                        // clamped position.
                        cameraY += 5;
                    }
                    if (liftY[i] > platformMax[i]) {
                        int overshoot = Math.abs(liftY[i] - platformMax[i]);
                        cameraY -= overshoot;
                        liftY[i] = platformMax[i];
                        liftMoving[i] = false;
                        // Reaching either end stops the platform and clears liftInMotion, which
                        // lets the hero jump again.
                        liftInMotion = false;
                        // on level 7 platforms keep going back and forth
                        if (levelIndex == 7) {
                            liftMoving[i] = true;
                            itemToggled[i] = false;
                        }
                    }
                } else {
                    liftY[i] -= 5;
                    if (levelIndex != 7) {
                        cameraY -= 5;
                    }
                    // Unlike the upper end, the overshoot here is not taken back out of
                    // cameraY.
                    if (liftY[i] < platformMin[i]) {
                        liftY[i] = platformMin[i];
                        liftMoving[i] = false;
                        liftInMotion = false;
                        if (levelIndex == 7) {
                            liftMoving[i] = true;
                            itemToggled[i] = true;
                        }
                    }
                }
            }
        }
    }

    public final void keyPressed(int keyCode) {
        synchronized (this) {
            if (keyCode == -5) {
                firstError = null;
            }
            keyWasPressed = true;
            levelCompleteShowing = false;
            if (dying && !paused && gameRunning) {
                return;
            }
            try {
                if (gameRunning) {
                    // keep the last keys to detect the cheat sequence
                    for (int k = 1; k < keyHistory.length; k++) {
                        keyHistory[k - 1] = keyHistory[k];
                    }
                    keyHistory[keyHistory.length - 1] = keyCode;
                    int matches = 1;
                    for (int k = 0; k < keyHistory.length; k++) {
                        if (keyHistory[k] != CODE_CHEAT[k]) {
                            matches = 0;
                        }
                    }
                    if (matches != 0) {
                        activateCheat();
                    }
                }
                if (keyCode == 48) {
                    checkButtonPress();
                }
                if (keyCode == 49) {
                    leftPressed = false;
                    rightHeld = false;
                }
                if ((keyCode == 52 || keyCode == -3 || keyCode == -4 || keyCode == 54) && aimUpLeftHeld) {
                    return;
                }
                // While waiting for a key, every press is only counted in cursor and does
                // nothing else.
                if (waitingForKey) {
                    cursor++;
                    return;
                }
                if (showConfirm) {
                    if (keyCode == -7) {
                        showConfirm = false;
                        return;
                    }
                    if (keyCode == -6) {
                        resetGame();
                    }
                    return;
                }
                if (paused) {
                    handlePauseMenuKey(keyCode);
                    return;
                }
                if (menuScreen == 6) {
                    handleNameEntryKey(keyCode);
                    return;
                }
                if (menuScreen > 0) {
                    handleMenuKey(keyCode);
                    return;
                }
                if (canAdvance && !levelTransition) {
                    totalScore += levelScore;
                    if (levelIndex >= 9) {
                        gameRunning = false;
                        levelTransition = true;
                        refreshScreen();
                        finishing = true;
                        pendingAdd = true;
                        continuesLeft = 0;
                        saveGame();
                        refreshScreen();
                        waitForFrame(5000);
                        finishing = false;
                        levelTransition = false;
                        resetGame();
                        continuesLeft = 0;
                        submitScore();
                        return;
                    }
                    setLevel(levelIndex + 1);
                    gameRunning = false;
                    saveGame();
                    refreshScreen();
                    startLevel();
                    return;
                }
                if (!heroLocked || levelTransition) {
                    if (keyCode != 57 && keyCode != 55 && keyCode != -1) {
                        if (keyCode != 56 && keyCode != 56 && keyCode != -2) {
                            if (keyCode != 52 && keyCode != -3) {
                                if (keyCode != -4 && keyCode != 54) {
                                    if (keyCode != 53 && keyCode != -5) {
                                        if (keyCode == 50) {
                                            crouching = false;
                                            aimUpHeld = true;
                                            aimUpLeftHeld = false;
                                            aimUpRightHeld = false;
                                            fireKeyHeld = false;
                                            leftPressed = false;
                                            rightHeld = false;
                                            return;
                                        }
                                        if (keyCode == 51) {
                                            crouching = false;
                                            aimUpRightHeld = true;
                                            leftPressed = false;
                                            rightHeld = false;
                                            return;
                                        }
                                        if (keyCode == 49) {
                                            crouching = false;
                                            aimUpLeftHeld = true;
                                            leftPressed = false;
                                            rightHeld = false;
                                            return;
                                        }
                                        if (keyCode == -6) {
                                            if (!paused) {
                                                paused = true;
                                                subMenu = 0;
                                                return;
                                            }
                                            paused = false;
                                            initialized = false;
                                            return;
                                        }
                                        if (keyCode == 42 && gameRunning) {
                                            toggleSound();
                                        }
                                        return;
                                    }
                                    fireKeyHeld = true;
                                    leftPressed = false;
                                    aimUpLeftHeld = false;
                                    rightHeld = false;
                                    aimUpRightHeld = false;
                                    return;
                                }
                                if (crouching && !lastMoveLeft) {
                                    crouching = false;
                                }
                                rightHeld = true;
                                lastMoveLeft = false;
                                aimUpHeld = false;
                                aimUpLeftHeld = false;
                                aimUpRightHeld = false;
                                fireKeyHeld = false;
                                return;
                            }
                            if (gameTicks > 3L) {
                                if (crouching && lastMoveLeft) {
                                    crouching = false;
                                }
                                leftPressed = true;
                                lastMoveLeft = true;
                                aimUpHeld = false;
                                aimUpLeftHeld = false;
                                aimUpRightHeld = false;
                                fireKeyHeld = false;
                            }
                            return;
                        }
                        if (onGround) {
                            if (crouching) {
                                setAnimSet(1, true);
                                crouching = false;
                                return;
                            }
                            setAnimSet(3, true);
                            crouching = true;
                        }
                        return;
                    }
                    if (crouching) {
                        crouching = false;
                        setAnimSet(1, true);
                        return;
                    }
                    if (!liftInMotion && onGround && animSet == 1) {
                        int platformIndex = findPlatformUnderPlayer(false);
                        // no jumping off a platform that is still moving
                        if (platformIndex != -1 && (platformIndex == -1 || liftMoving[platformIndex])) {
                            return;
                        }
                        onGround = false;
                        // The jump timing starts from the current game tick and counts up from
                        // zero in airTime.
                        lastJumpTime = gameTicks;
                        airTime = 0L;
                        setAnimSet(5, true);
                    }
                    return;
                }
                return;
            } catch (Throwable e) {
                logError(new StringBuffer().append("23sdf2:").append(e).toString());
                return;
            }
        }
    }

    private final void handleFireKey(int keyCode) {
        try {
            // ticks between two shots depend on the weapon
            int cooldown = 8;
            if (weaponType == 2) {
                cooldown = 11;
            } else if (weaponType == 3) {
                cooldown = 4;
            } else if (weaponType == 4) {
                cooldown = 0;
            }
            if (gameTicks - lastShotTick < cooldown) {
                return;
            }
            lastShotTick = gameTicks;
            if (keyCode == 49) {
                facingLeft = true;
                setAnimSet(7, false);
            } else if (keyCode == 51) {
                facingLeft = false;
                setAnimSet(7, false);
            } else if (keyCode == 50) {
                setAnimSet(6, false);
            } else if (keyCode == 53 || keyCode == -5) {
                if (!onGround) {
                    setAnimSet(8, false);
                } else if (crouching) {
                    setAnimSet(4, false);
                } else {
                    setAnimSet(2, false);
                }
            }
        } catch (Throwable e) {
            logError(new StringBuffer().append("232332:").append(e).toString());
        }
    }

    private final void enemyShoot(int index) {
        if (enemyState[index] != 2 && !criminalStunned[index]) {
            int leftSide = 0;
            int x = enemyX[index];
            int y = enemyY[index];
            int dir = enemyFacing[index];
            int type = enemyKind[index];
            byte shotKind = GameData.shotKinds[type];
            if (dir < 5) {
                leftSide = 1;
            }
            if (type == 1 && enemyState[index] == 1 && enemyFrame[index] == 8) {
                if (leftSide == 1) {
                    dir = 6;
                    x -= 57;
                    y += 21;
                    spawnBullet(x + GameData.enemyWidths[type], y, -1050, 0, shotKind, index, dir);
                } else {
                    x += 57;
                    y += 21;
                    dir = 2;
                    spawnBullet(x, y, 1050, 0, shotKind, index, dir);
                }
            }
            if (type == 9) {
                if (enemyState[index] == 1 && enemyFrame[index] == 1) {
                    int by = y + GameData.enemyFrameHeights[type][0] / 2;
                    if (leftSide == 1) {
                        spawnBullet(x - GameData.enemyWidths[type], by, -1050, 0, shotKind, index, 2);
                    } else {
                        spawnBullet(x + GameData.enemyWidths[type], by, 1050, 0, shotKind, index, 6);
                    }
                }
            } else if (type == 11) {
                if (enemyState[index] == 1 && (enemyFrame[index] == 1 || enemyFrame[index] == 3 || enemyFrame[index] == 5)) {
                    int bx = x + GameData.enemyWidths[type] / 2;
                    int by = y + GameData.enemyFrameHeights[type][0] / 2;
                    if (leftSide == 1) {
                        spawnBullet(bx, by, -1050, 1050, shotKind, index, 3);
                    } else {
                        spawnBullet(bx, by, 1050, 1050, shotKind, index, 5);
                    }
                }
            } else if (type == 10) {
                if (enemyState[index] == 1) {
                    spawnBullet(x + GameData.enemyWidths[type] / 2, y + GameData.enemyFrameHeights[type][0] / 2, 0, 1050, shotKind, index, 4);
                }
            } else if (type == 13) {
                if (enemyState[index] == 1 && (enemyFrame[index] == 6 || enemyFrame[index] == 9)) {
                    int bx = enemyX[index];
                    int by = enemyY[index] + GameData.enemyFrameHeights[type][0] / 3 * 2 + 15;
                    spawnBullet(bx, by, -600, 500, shotKind, index, 3);
                } else if (enemyState[index] == 5 && enemyFrame[index] == 6) {
                    if (random.nextInt() % 100 < 30) {
                        spawnBullet(x, y, -1000, -500, 1, index, dir);
                    } else {
                        spawnBullet(x, y, -1200, -600, 1, index, dir);
                    }
                }
            } else if (type == 7) {
                if (enemyState[index] == 1 && (enemyFrame[index] == 2 || enemyFrame[index] == 8 || enemyFrame[index] == 14)) {
                    spawnBullet(enemyX[index] - 11, enemyY[index] + GameData.enemyHeights[7] / 2 - 2, -600, 300, shotKind, index, 2);
                }
            } else if (type == 12) {
                if (enemyFrame[index] == 4 || enemyFrame[index] == 6 || enemyFrame[index] == 8 || enemyFrame[index] == 10) {
                    spawnBullet(x - 2, y + 17, -500, 260, shotKind, index, 3);
                }
                if (enemyFrame[index] == 1) {
                    enemyAux[index] = random.nextInt() % 2;
                    if (enemyAux[index] != 1) {
                        enemyAux[index] = -1;
                    }
                    // turn around at the edges of the map
                    if (enemyX[index] + GameData.enemyWidths[12] > mapColumns * 24 - 30) {
                        enemyAux[index] = -1;
                    } else if (enemyX[index] < 30) {
                        enemyAux[index] = 1;
                    }
                }
            } else if (type == 6) {
                if (levelIndex == 9 && enemyState[index] == 1 && (enemyFrame[index] == 4 || enemyFrame[index] == 6) || enemyState[index] == 1 && (enemyFrame[index] == 2 || enemyFrame[index] == 8)) {
                    if (leftSide == 1) {
                        spawnBullet(x, y + 3, -1050, 0, shotKind, index, 6);
                    } else {
                        spawnBullet(x + GameData.enemyWidths[type], y + 3, 1050, 0, shotKind, index, 2);
                    }
                } else if (levelIndex == 9 && enemyState[index] == 5 && (enemyFrame[index] == 4 || enemyFrame[index] == 6)
                        || enemyState[index] == 5 && (enemyFrame[index] == 2 || enemyFrame[index] == 8)) {
                    y += 15;
                    if (leftSide == 1) {
                        spawnBullet(x, y + 3, -1050, 0, shotKind, index, 6);
                    } else {
                        spawnBullet(x + GameData.enemyWidths[type], y + 3, 1050, 0, shotKind, index, 2);
                    }
                }
            } else if (type == 14) {
                if (levelIndex == 9 && enemyState[index] == 1 && enemyFrame[index] == 4) {
                    if (enemyFacing[index] == 2) {
                        spawnBullet(x - 12, y + 12, -1050, 0, shotKind, index, dir);
                    } else {
                        spawnBullet(x + 12, y + 12, 1050, 0, shotKind, index, dir);
                    }
                }
            } else if (type == 13) {
                if (enemyState[index] == 1) {
                    platformsFrozen = true;
                } else {
                    platformsFrozen = false;
                }
            } else if (type != 0 && type != 4) {
                if (type == 2) {
                    if (enemyState[index] == 1 && enemyFrame[index] == 10) {
                        x -= 15;
                        y -= 5;
                        if (leftSide != 0) {
                            spawnBullet(x, y, -900, -900, shotKind, index, dir);
                        } else {
                            spawnBullet(x + GameData.enemyWidths[type], y + 3, 900, -900, shotKind, index, dir);
                        }
                    }
                } else if (type == 8 && enemyState[index] == 1 && enemyFrame[index] == 3) {
                    x -= 15;
                    y -= 5;
                    spawnBullet(x, y, 0, -900, shotKind, index, dir);
                }
            } else if (enemyState[index] == 1 && (type == 4 && enemyFrame[index] == 1 || type == 0 && (enemyFrame[index] == 1 || enemyFrame[index] == 3 || enemyFrame[index] == 5))) {
                // aim in one of eight directions
                int bx = enemyX[index] - 20;
                int by = enemyY[index] + 38;
                int dx = 0;
                int dy = 0;
                int speed = 1050;
                int diagonalSpeed = 750;
                if (dir == 0) {
                    dx = 0;
                    dy = -speed;
                    bx += 32;
                    by += 0;
                } else if (dir == 1) {
                    dx = -diagonalSpeed;
                    dy = -diagonalSpeed;
                    bx += 5;
                    by += 0;
                } else if (dir == 2) {
                    dx = -speed;
                    dy = 0;
                    bx += 0;
                    by += 18;
                } else if (dir == 3) {
                    dx = -diagonalSpeed;
                    dy = diagonalSpeed;
                    bx += 10;
                    by += 47;
                } else if (dir == 4) {
                    dx = 0;
                    dy = speed;
                    bx += 38;
                    by += 55;
                } else if (dir == 5) {
                    dx = diagonalSpeed;
                    dy = diagonalSpeed;
                    bx += 54;
                    by += 47;
                } else if (dir == 6) {
                    dx = speed;
                    dy = 0;
                    bx += 54;
                    by += 18;
                } else if (dir == 7) {
                    dx = diagonalSpeed;
                    dy = -diagonalSpeed;
                    bx += 49;
                    by += 0;
                }
                if (type == 4) {
                    if (dir != 3 && dir != 4) {
                        bx += 12;
                    } else {
                        bx -= 10;
                    }
                }
                if (type == 0) {
                    if (dir == 3) {
                        bx -= 9;
                    } else if (dir == 4) {
                        bx -= 14;
                    } else if (dir == 5) {
                        bx += 9;
                    }
                }
                spawnBullet(bx, by, dx, dy, shotKind, index, dir);
            }
            return;
        }
    }

    private final void heroShoot() {
        int heroState = this.animSet;
        if (animStep == 0 && heroState != 1 && heroState != 1 && heroState != 0 && heroState != 3 && heroState != 5) {
            try {
                int kind;
                if (weaponType == 4) {
                    kind = 2;
                } else {
                    kind = 0;
                }
                if (heroState != 2 && heroState != 4 && heroState != 8) {
                    if (heroState == 6) {
                        // shooting up
                        int dir = 0;
                        int bx;
                        int by;
                        int dx;
                        int dy;
                        if (!facingLeft) {
                            bx = playerX + 25;
                            by = playerY - 4;
                            dx = 0;
                            dy = -1200;
                        } else {
                            bx = playerX + 16;
                            by = playerY - 3;
                            dx = 0;
                            dy = -1200;
                        }
                        spawnBullet(bx, by, dx, dy, kind, -1, dir);
                        if (weaponType == 2) {
                            ammoCount += 2;
                            spawnBullet(bx + 1, by, dx + 300, dy, kind, -1, dir);
                            spawnBullet(bx - 1, by, dx - 300, dy, kind, -1, dir);
                        }
                    } else if (heroState == 7) {
                        // shooting diagonally
                        if (!facingLeft) {
                            int dir = 7;
                            int bx = playerX + 59 - 23;
                            int by = playerY + 9;
                            int dx = 857;
                            int dy = -857;
                            spawnBullet(bx, by, dx, dy, kind, -1, dir);
                            if (weaponType == 2) {
                                ammoCount += 2;
                                spawnBullet(bx + 1, by + 1, dx + 100, dy + 100, kind, -1, dir);
                                spawnBullet(bx - 1, by - 1, dx - 100, dy - 100, kind, -1, dir);
                            }
                        } else {
                            int dir = 1;
                            int bx = playerX - 1;
                            int by = playerY + 8;
                            int dx = -857;
                            int dy = -857;
                            spawnBullet(bx, by, dx, dy, kind, -1, dir);
                            if (weaponType == 2) {
                                ammoCount += 2;
                                spawnBullet(bx, by + 1, dx + 200, dy - 200, kind, -1, dir);
                                spawnBullet(bx, by - 1, dx - 200, dy + 200, kind, -1, dir);
                            }
                        }
                    }
                } else {
                    // shooting straight ahead
                    int by = playerY + 24;
                    if (heroState == 4) {
                        by += 14;
                    }
                    int bx;
                    int dir;
                    if (!facingLeft) {
                        bx = playerX + 59 - 12;
                        dir = 6;
                    } else {
                        dir = 2;
                        bx = playerX - 5;
                    }
                    if (animStep == 0) {
                        int dx;
                        int dy;
                        if (!facingLeft) {
                            dx = 1200;
                            dy = 0;
                        } else {
                            dx = -1200;
                            dy = 0;
                        }
                        spawnBullet(bx, by, dx, dy, kind, -1, dir);
                        if (weaponType == 2) {
                            ammoCount += 2;
                            spawnBullet(bx, by + 1, dx, dy + 300, kind, -1, dir);
                            spawnBullet(bx, by - 1, dx, dy - 300, kind, -1, dir);
                        }
                    }
                }
            } catch (Throwable e) {
                logError(new StringBuffer().append("23s:").append(e).toString());
            }
            return;
        }
    }

    // owner -1 marks a bullet of the hero; positions are kept multiplied by 100
    private final void spawnBullet(int x, int y, int dx, int dy, int kind, int owner, int dir) {
        if (owner == -1) {
            if (weaponType == 4) {
                playSound(1);
            } else if (weaponType == 3) {
                playSound(2);
            } else if (weaponType == 2) {
                playSound(2);
            } else {
                playSound(2);
            }
        }
        for (int slot = 0; slot < 20; slot++) {
            if (!effectActive[slot]) {
                if (owner == -1) {
                    ammoCount--;
                }
                effectActive[slot] = true;
                effectX[slot] = x * 100;
                effectY[slot] = y * 100;
                effectSpeedX[slot] = dx;
                effectSpeedY[slot] = dy;
                effectKinds[slot] = kind;
                effectOwner[slot] = owner;
                effectFrame[slot] = dir;
                slot = 20;
            }
        }
    }

    private void drawRotatedFrame(Graphics graphics, short[] pixels, int x, int y, int frame, int width, int height, int rotation, int row) {
        try {
            int degrees = 0;
            if (rotation != 0) {
                if (rotation == 1) {
                    degrees = 90;
                } else if (rotation == 2) {
                    degrees = 180;
                } else {
                    degrees = 270;
                }
            }
            directGraphics.drawPixels(pixels, true, width * row, width, x, y, width, height, degrees, 4444);
        } catch (Throwable e) {
            logError(new StringBuffer().append("drawFlipFrame:").append(e).toString());
        }
    }

    private void drawFrame(Graphics graphics, short[] pixels, int x, int y, int frame, int width, int height, boolean flip) {
        try {
            int manipulation = 0;
            if (flip) {
                manipulation = 8192;
            }
            directGraphics.drawPixels(pixels, true, width * frame * height, width, x, y, width, height, manipulation, 4444);
        } catch (Throwable e) {
            logError(new StringBuffer().append("drawFrameShort").append(e).toString());
        }
    }

    private final void drawSprite(Graphics graphics, short pixels[], int xx,
            int yy, int frameCount, int frameWidth, int frameHeight,
            boolean mirrored, int frameIndex) {
        try {
            DirectGraphics directGraphics = DirectUtils
                    .getDirectGraphics(graphics);
            int transform = 0;
            if (mirrored) {
                transform = DirectGraphics.FLIP_HORIZONTAL;
            }
            directGraphics.drawPixels(pixels, true, frameWidth * frameIndex,
                    frameWidth, xx, yy, frameWidth, frameHeight, transform,
                    DirectGraphics.TYPE_USHORT_4444_ARGB);
        } catch (Throwable exception) {
            logError("drawOffsetFrame:" + exception);
        }
    }

    private void drawImageFrame(Graphics graphics, Image image, int x, int y, int frameIndex, int frameWidth, int FRAME_H, boolean mirrored, String debugName) {
        try {
            int flipTransform = 0;
            if (mirrored) {
                flipTransform = DirectGraphics.FLIP_HORIZONTAL;
            }
            int srcX = 0;
            int srcY = frameIndex * FRAME_H;
            setClipRect(graphics, x, y, frameWidth, FRAME_H);
            directGraphics.drawImage(image, x - srcX, y - srcY, anchorFlags, flipTransform);
            setClipRect(graphics, 0, 0, 176, 208);
        } catch (Exception exception) {
            logError("drawFramePng " + debugName + ":" + exception);
        }
    }

    private void drawImageNoFlip(Graphics graphics, Image image, int x, int y, int frameIndex, int frameWidth, int FRAME_H) {
        try {
            int originX = 0;
            int originY = frameIndex * FRAME_H;
            setClipRect(graphics, x, y, frameWidth, FRAME_H);
            graphics.drawImage(image, x - originX, y - originY, anchorFlags);
            setClipRect(graphics, 0, 0, 176, 208);
        } catch (Exception exception) {
            logError("drawFrameNoFlip:" + exception);
        }
    }

    /** Setzt den Clipping-Rect via setClip und clipRect. */
    private void setClipRect(Graphics graphics, int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
        graphics.clipRect(x, y, w, h);
    }

    private void drawOverlay(Graphics graphics) {
        try {
            if (splashState == 2) {
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, 176, 208);
                int xx = (176 - logoScreenImage.getWidth()) / 2;
                int yy = (208 - logoScreenImage.getHeight()) / 2;
                graphics.drawImage(logoScreenImage, xx, yy, anchorFlags);
            } else if (splashState == 3) {
                loadSplash(graphics, true);
                graphics.setColor(0, 255, 0);
                graphics.fillRect(1, 173, barWidth, 5);
            }
        } catch (Throwable exception) {
            logError("rr:" + exception);
        }
    }

    private final void drawMenu(Graphics graphics) {
        if (menuScreen == 1) {
            drawSplash(graphics);
            drawCursor(graphics);
            drawTextBox(graphics, "PLAY", 30, 80);
            drawTextBox(graphics, "HIGH SCORE", 30, 96);
            drawTextBox(graphics, "HELP", 30, 112);
            drawTextBox(graphics, "OPTIONS", 30, 128);
            drawTextBox(graphics, "ABOUT", 30, 144);
            drawTextBox(graphics, "EXIT", 30, 160);
        } else if (menuScreen == 4) {
            drawSplash(graphics);
            drawCursor(graphics);
            drawTextBox(graphics, "Overview", 30, 80);
            drawTextBox(graphics, "Moving", 30, 96);
            drawTextBox(graphics, "Actions", 30, 112);
            drawTextBox(graphics, "Shooting", 30, 128);
            drawTextBox(graphics, "General", 30, 144);
            drawTextBox(graphics, "Back", 30, 160);
        } else if (menuScreen == 17) {
            drawSplash(graphics);
            drawCursor(graphics);
            drawTextBox(graphics, "Are you sure?", 30, 40);
            drawTextBox(graphics, "Yes", 30, 80);
            drawTextBox(graphics, "No", 30, 96);
        } else if (menuScreen == 15) {
            drawSplash(graphics);
            drawCursor(graphics);
            drawTextBox(graphics, "Are you sure?", 30, 40);
            drawTextBox(graphics, "Yes", 30, 80);
            drawTextBox(graphics, "No", 30, 96);
        } else if (menuScreen == 16) {
            if (continuesLeft > 0) {
                drawSplash(graphics);
                drawCursor(graphics);
                drawTextBox(graphics, "CONTINUES: " + continuesLeft, 30, 50);
                drawTextBox(graphics, "New Game", 30, 80);
                drawTextBox(graphics, "Continue Game", 30, 96);
                drawTextBox(graphics, "Back", 30, 112);
            } else {
                drawSplash(graphics);
                drawCursor(graphics);
                drawTextBox(graphics, "New Game", 30, 80);
                drawTextBox(graphics, "Back", 30, 96);
            }
        } else if (menuScreen == 10 || menuScreen == 12 || menuScreen == 8
                || menuScreen == 9 || menuScreen == 7 || menuScreen == 14) {
            drawSplash(graphics);
            drawPanel(graphics);
        } else if (menuScreen == 5) {
            int nameX = 10;
            int rowY = 65;
            drawSplash(graphics);
            graphics.setColor(255, 255, 0);
            for (int i = 0; i < highScoreValues.length; i++, rowY += 22) {
                if (highScoreNames[i] == null) {
                    highScoreNames[i] = "AAA";
                }
                drawTextBox(graphics, highScoreNames[i] + "", nameX, rowY);
                drawTextBox(graphics, Integer.toString(highScoreValues[i]), 161 - measureText("" + highScoreValues[i]), rowY);
            }
            return;
        } else if (menuScreen == 11) {
            drawPanel(graphics);
        } else if (menuScreen == 6) {
            int nameX = 10;
            int rowY = 65;
            drawSplash(graphics);
            graphics.setColor(255, 255, 0);
            for (int i = 0; i < highScoreValues.length; i++, rowY += 22) {
                if (i == insertSlot) {
                    continue;
                }
                if (highScoreNames[i] == null) {
                    highScoreNames[i] = "AAA";
                }
                drawTextBox(graphics, highScoreNames[i] + "", nameX, rowY);
                drawTextBox(graphics, Integer.toString(highScoreValues[i]), 161 - measureText("" + highScoreValues[i]), rowY);
            }
            int entryY = 65 + insertSlot * 22;
            int letterX = nameX;
            for (int i = 0; i < 3; i++) {
                if (i == letterSlot) {
                    // Der gerade bearbeitete Buchstabe blinkt: 3 Ticks sichtbar, 3 Ticks unsichtbar.
                    if (blinkPhase < 3) {
                        blinkPhase++;
                        drawTextBox(graphics, nameLetters[i], letterX, entryY);
                    } else {
                        blinkPhase++;
                        if (blinkPhase >= 6) {
                            blinkPhase = 0;
                        }
                    }
                } else {
                    drawTextBox(graphics, nameLetters[i], letterX, entryY);
                }
                letterX += 10;
            }
            drawTextBox(graphics, Integer.toString(highScoreValues[insertSlot]), 161 - measureText("" + highScoreValues[insertSlot]), entryY);
        } else if (menuScreen == 3) {
            drawSplash(graphics);
            drawCursor(graphics);
            if (soundEnabled) {
                drawTextBox(graphics, "ON", 176 - (measureText("ON") + 5), 80);
            } else {
                drawTextBox(graphics, "OFF", 176 - (measureText("OFF") + 5), 80);
            }
            if (musicEnabled) {
                drawTextBox(graphics, "ON", 176 - (measureText("ON") + 5), 96);
            } else {
                drawTextBox(graphics, "OFF", 176 - (measureText("OFF") + 5), 96);
            }
            if (hintsEnabled) {
                drawTextBox(graphics, "ON", 176 - (measureText("ON") + 5), 112);
            } else {
                drawTextBox(graphics, "OFF", 176 - (measureText("OFF") + 5), 112);
            }
            drawTextBox(graphics, "SOUND:", 17, 80);
            drawTextBox(graphics, "Music:", 17, 96);
            drawTextBox(graphics, "Training Text:", 17, 112);
            drawTextBox(graphics, "Back", 17, 128);
        }
    }

    private final void drawGameOver(Graphics graphics) {
        drawMessage(graphics, "Bad News! Robocop has been destroyed by Clarence's gang. ");
    }

    private final void drawLevelComplete(Graphics graphics) {
        if (scoreShown) {
            return;
        }
        // Nur einmal zeichnen
        scoreShown = true;

        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 176, 208);
        drawTextCentered(graphics, "Level Complete", 25);
        int scoreLx = 176 - (measureText(Integer.toString(totalScore)) + 10);
        drawText(graphics, "Level Score:", 10, 70);
        drawText(graphics, "" + levelScore, 10, 90);
        drawText(graphics, "Score:", 10, 120);
        drawText(graphics, "" + (totalScore + levelScore), 10, 140);
    }

    private final void drawStageName(Graphics graphics) {
        try {
            drawMessage(graphics, GameData.levelTexts[levelIndex][cursor]);
        } catch (Exception exception) {
            logError("ee32:" + exception);
        }
    }

    private final void drawMessage(Graphics graphics, String text) {
        try {
            if (backgroundPixels != null) {
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, 176, 208);
                drawFrame(graphics, backgroundPixels, 0, 5, 0, 176, 104, false);
            } else {
                graphics.setColor(0x000000);
                graphics.fillRect(0, 73, 176, 208);
                graphics.fillRect(0, 0, 176, 10);
            }
            setMenuText(text);
            drawMenuItems(graphics, 109);
        } catch (Throwable exception) {
            logError("2dso:" + exception);
        }
    }

    /** Überdeckt den ganzen Bildschirm mit Schwarz; der Alphawert kommt aus fadeAlpha. */
    private final void fillScreenPolygon() {
        int xs[]= { 0, 176, 176, 0 };
        int ys[]= { 0, 0, 208, 208 };
        int argb= (fadeAlpha & 0xff) << 24;
        directGraphics.fillPolygon(xs, 0, ys, 0, 4, argb);
    }

        public final void paint( Graphics g )
    { 
        int paintStep = 0;
        directGraphics=DirectUtils.getDirectGraphics(g);
        
        try
        { 
            paintStep = 9990;
            if(!gameRunning && fadeAlpha!=-1) 
            {
                paintStep = 1;
                fillScreenPolygon();
                return;
            }
                  
            if(finishing)
            {
                paintStep = 2;
                drawMessage(g,"Breaking News! Robocop has won his battle against crime. Order has been restored in the city."); 
                return;
            }     
            if(splashState>0) 
            {
                paintStep = 3;
                drawOverlay(g);
                return;
            }
            
            if(heroLocked)
            {
                paintStep = 4;
                drawGameOver(g);
                return;
            }
            if(levelCompleteShowing)
            {
                     paintStep = 5;
                drawLevelComplete(g);
                return;
            }
            if(menuScreen > 0)
            {
                paintStep = 6;
                drawMenu(g);
                return;
            }
            if(waitingForKey)
            {
                paintStep = 7;
               drawStageName(g);
               return;
            }
           
            paintStep = 9991;
            if(gameTicks<3) return;
            if(!gameRunning) return;
            paintStep = 9992;
        
            
            try
            {
            if(scrollX - cameraX < -176) //moving right
            {

                 scrollX+= 176;
                 
                 if(tileTopLeft == 0)
                 {
                    tileTopLeft = 1;
                    tileTopRight = 0;
                    tileBottomLeft = 3;
                    tileBottomRight = 2;
                 }
                 else
                 if(tileTopLeft == 1)
                 {
                    tileTopLeft = 0;
                    tileTopRight = 1;
                    tileBottomLeft = 2;
                    tileBottomRight = 3;
                 }
                 else
                 if(tileTopLeft == 2)
                 {
                    tileTopLeft = 3;
                    tileTopRight = 2;
                    tileBottomLeft = 1;
                    tileBottomRight = 0;
                 }
                 else
                 if(tileTopLeft == 3)
                 {
                    tileTopLeft = 2;
                    tileTopRight = 3;
                    tileBottomLeft = 0;
                    tileBottomRight = 1;
                 }
                 
                 bufferA = tileImages[tileTopRight].getGraphics();
                 bufferB = tileImages[tileBottomRight].getGraphics();
                 int bottomHeight = levelHeightPx - cameraY;
                 if(mapIndex == 0)
                 {
                     if(bottomHeight <= 308)
                     {
                          fillBackground(bufferA);
                          bufferB.drawImage(bgImages[backgroundIndex],0,0, anchorFlags);
                     }
                     else
                     {
                          fillBackground(bufferA);
                          fillBackground(bufferB);
                     }
                 }
                 else
                 {
                    bufferA.drawImage(bgImages[backgroundIndex],0,0, anchorFlags);
                    bufferB.drawImage(bgImages[backgroundIndex],0,0, anchorFlags);
                 } 
                 int x1 = scrollX + 176;
                 int y1 = scrollY;
                 int x2 = scrollX + 176;
                 int y2 = scrollY + 208;
                 drawTiles( bufferA,x1, y1);
                 drawTiles( bufferB,x2, y2);
            }
            else
            if(scrollX - cameraX > 0) //moving left
            {

                 scrollX-= 176;
                 
                 if(tileTopLeft == 0)
                 {
                    tileTopLeft = 1;
                    tileTopRight = 0;
                    tileBottomLeft = 3;
                    tileBottomRight = 2;
                 }
                 else
                 if(tileTopLeft == 1)
                 {
                    tileTopLeft = 0;
                    tileTopRight = 1;
                    tileBottomLeft = 2;
                    tileBottomRight = 3;
                 }
                 else
                 if(tileTopLeft == 2)
                 {
                    tileTopLeft = 3;
                    tileTopRight = 2;
                    tileBottomLeft = 1;
                    tileBottomRight = 0;
                 }
                 else
                 if(tileTopLeft == 3)
                 {
                    tileTopLeft = 2;
                    tileTopRight = 3;
                    tileBottomLeft = 0;
                    tileBottomRight = 1;
                 }
                 
                 bufferA = tileImages[tileTopLeft].getGraphics();
                 bufferB = tileImages[tileBottomLeft].getGraphics(); 
                 int bottomHeight = levelHeightPx - cameraY;
                 if(mapIndex == 0)
                 {
                     if(bottomHeight <= 308)
                     {
                          fillBackground(bufferA);
                          bufferB.drawImage(bgImages[backgroundIndex],0,0, anchorFlags);
                     }
                     else
                     {
                          fillBackground(bufferA);
                          fillBackground(bufferB);
                     }
                 }
                 else
                 {
                    bufferA.drawImage(bgImages[backgroundIndex],0,0, anchorFlags);
                    bufferB.drawImage(bgImages[backgroundIndex],0,0, anchorFlags);
                 } 
                 int x1 = scrollX;
                 int y1 = scrollY;
                 int x2 = scrollX;
                 int y2 = scrollY + 208;
                 drawTiles( bufferA,x1, y1);
                 drawTiles( bufferB,x2, y2);
            }
            else 
            if(scrollY - cameraY > 0) //moving up
            {
                 scrollY-= 208;
                 
                 if(tileTopLeft == 0)
                 {
                    tileTopLeft = 2;
                    tileTopRight = 3;
                    tileBottomLeft = 0;
                    tileBottomRight = 1;
                 }
                 else
                 if(tileTopLeft == 1)
                 {
                    tileTopLeft = 3;
                    tileTopRight = 2;
                    tileBottomLeft = 1;
                    tileBottomRight = 0;
                 }
                 else
                 if(tileTopLeft == 2)
                 {
                    tileTopLeft = 0;
                    tileTopRight = 1;
                    tileBottomLeft = 2;
                    tileBottomRight = 3;
                 }
                 else
                 if(tileTopLeft == 3)
                 {
                    tileTopLeft = 1;
                    tileTopRight = 0;
                    tileBottomLeft = 3;
                    tileBottomRight = 2;
                 }
                 
                 bufferA = tileImages[tileTopLeft].getGraphics();
                 bufferB = tileImages[tileTopRight].getGraphics();
                 int x1 = scrollX;
                 int y1 = scrollY;
                 int x2 = scrollX + 176;
                 int y2 = scrollY;
                 int bottomHeight = levelHeightPx - cameraY;
                 if(mapIndex == 0)
                 {
                    fillBackground(bufferA);
                    fillBackground(bufferB);
                 }
                 else
                 {
                    bufferA.drawImage(bgImages[backgroundIndex],0,0, anchorFlags);
                    bufferB.drawImage(bgImages[backgroundIndex],0,0, anchorFlags);
                 }
                 drawTiles( bufferA,x1, y1);
                 drawTiles( bufferB,x2, y2);
            }
            else
            if(scrollY - cameraY < -208) // moving down
            {
                 scrollY+= 208;
                 
                 if(tileTopLeft == 0)
                 {
                    tileTopLeft = 2;
                    tileTopRight = 3;
                    tileBottomLeft = 0;
                    tileBottomRight = 1;
                 }
                 else
                 if(tileTopLeft == 1)
                 {
                    tileTopLeft = 3;
                    tileTopRight = 2;
                    tileBottomLeft = 1;
                    tileBottomRight = 0;
                 }
                 else
                 if(tileTopLeft == 2)
                 {
                    tileTopLeft = 0;
                    tileTopRight = 1;
                    tileBottomLeft = 2;
                    tileBottomRight = 3;
                 }
                 else
                 if(tileTopLeft == 3)
                 {
                    tileTopLeft = 1;
                    tileTopRight = 0;
                    tileBottomLeft = 3;
                    tileBottomRight = 2;
                 }
                 
                 bufferA = tileImages[tileBottomLeft].getGraphics();
                 bufferB = tileImages[tileBottomRight].getGraphics();
                 int x1 = scrollX;
                 int y1 = scrollY + 208;
                 int x2 = scrollX + 176;
                 int y2 = scrollY + 208;
                 int bottomHeight = levelHeightPx - cameraY;
                 if(mapIndex == 0)
                 {
                     if(bottomHeight <= 308)
                     {
                          bufferA.drawImage(bgImages[backgroundIndex],0,0, anchorFlags);
                          bufferB.drawImage(bgImages[backgroundIndex],0,0, anchorFlags);
                     }
                     else
                     {
                          fillBackground(bufferA);
                          fillBackground(bufferB);
                     }
                 }
                 else
                 {
                    bufferA.drawImage(bgImages[backgroundIndex],0,0, anchorFlags);
                    bufferB.drawImage(bgImages[backgroundIndex],0,0, anchorFlags);
                 }  
                 drawTiles(bufferA,x1, y1 );
                 drawTiles(bufferB,x2, y2);
                 
            }

            int diffX = scrollX - cameraX;
            int diffY = scrollY - cameraY;
            g.drawImage(tileImages[tileTopLeft],diffX,diffY, anchorFlags);
            g.drawImage(tileImages[tileTopRight],diffX+176,diffY, anchorFlags);
            g.drawImage(tileImages[tileBottomLeft],diffX,diffY + 208, anchorFlags);
            g.drawImage(tileImages[tileBottomRight],diffX + 176,diffY + 208, anchorFlags);
            paintStep = 99910;
            }//scroll tiles
            catch(Throwable ex)
            {
                logError("ddm2:"+ex);
            }
            
            if(levelIndex == 7)
            {
                    int row = 0;
                    int row2 = GameData.itemHeights[row];
                    
                if(bossAttackY < (mapRows-3)*24)
                    drawImageFrame(g,itemImages[row], bossAttackX - cameraX,bossAttackY - cameraY, 0,GameData.itemWidths[row],row2,false,"WCA1");
                else
                    drawImageFrame(g,itemImages[row], bossAttackX - cameraX,bossAttackY - cameraY, 1,GameData.itemWidths[row],row2,false,"WCA2");
                 
                  int startx = bossX - cameraX;
                 g.setColor(240,224,64);
                 g.drawLine(26 + startx,0,26 + startx,bossBaseY - cameraY);
                 g.drawLine(33 + startx,0,33 + startx,bossBaseY - cameraY);
                 
                 g.setColor(224,112,0);
                 g.drawLine(27 + startx,0,27 + startx,bossBaseY - cameraY);
                 g.drawLine(32 + startx,0,32 + startx,bossBaseY - cameraY);
                 
                 g.setColor(80,23,23);
                 g.drawLine(28 + startx,0,28 + startx,bossBaseY - cameraY);
                 g.drawLine(31 + startx,0,31 + startx,bossBaseY - cameraY);
                 
                 drawSprite(g,armSprites,bossX - cameraX,bossBaseY - cameraY,bossPhase,30,GameData.armHeights[bossPhase],false,bossPhase*GameData.armHeights[0]);
                 drawSprite(g,armSprites,(bossX - cameraX)+30,bossBaseY - cameraY,bossPhase,30,GameData.armHeights[bossPhase],true,bossPhase*GameData.armHeights[0]);
                 
            }

            if(rocketActive)
                drawFrame(g,rocketSprite,rocketX - cameraX,rocketY - cameraY,rocketBlink,35,9,false);
            
             //Paint objects
             for(int i=0;i<20;i++)
             {
                int j = nearbyEnemies[i];
                if(j==-1) break;
                int objType = enemyKind[j];
                int dx = enemyX[j] - cameraX;
                boolean flip = false;
                if(enemyFacing[j]>4) 
                    flip = true;
             
                    int dy;
                    
                    paintStep = 90;
                if(criminalStunned[j])//if criminal
                {        
                    dy = enemyY[j] - cameraY;
                    drawSprite(g,extraFrameSets[objType],dx,dy,0,GameData.criminalWidths[objType],GameData.criminalHeights[objType],flip,0);
                    continue;
                }

                    
                    paintStep = 901;
                if(enemyFrame[j]==-1) continue;
                int p = 0;
                    paintStep = 902;
                try
                {
                    p = GameData.enemyAnimations[objType][enemyState[j]][enemyFrame[j]];
                }catch(Throwable ex){logError("lll:"+ex);}
                    paintStep = 90210;
                
                if(p == -99) continue;
                
                    paintStep = 903;
                if(p == 99)
                {
                    int r = enemyFacing[j];
                    if(r==5) r = 3;
                    else if(r==6) r = 2;
                    else if(r==7) r = 1;
                    
                    p = r*2+1;
                }
                else if(p == 100)
                {
                    int r = enemyFacing[j];
                    if(r==5) r = 3;
                    else if(r==6) r = 2;
                    else if(r==7) r = 1;
                    
                    p = r*2;
                    
                }
                    paintStep = 906;
                int srcWidth = GameData.enemyWidths[objType];
                int srcHeight = GameData.enemyFrameHeights[objType][p];
                int srcHeight2 = GameData.enemyFrameHeights[objType][p];
                dy = enemyY[j] - cameraY + (GameData.enemyHeights[objType] - srcHeight);//lower the object with its height difference from specied sprite height
                                                                             //to keep all object at same horizontal line
                   paintStep = 907;                             
                //variables for sprite enemy
                int x1 = 0;int y1 = 0;
                int row1 = 0;int row2 = 0;
                int x2 = 0;int y2 = 0;
                int srcWidth1 = 0;int srcHeight1 = 0;
                int srcWidth2 = 0;int srcHeight2a = 0;
                
                
                
                if(GameData.enemyPartCounts[objType]==2)
                {
                    row1 = GameData.enemyPartLayouts[objType][p][0];
                    row2 = GameData.enemyPartLayouts[objType][p][1]; //use this also as composite frame number
                    x1 = GameData.enemyPartLayouts[objType][p][2];y1 = GameData.enemyPartLayouts[objType][p][3];
                    x2 = GameData.enemyPartLayouts[objType][p][4];y2 = GameData.enemyPartLayouts[objType][p][5];
                    
                    srcWidth1 = GameData.enemyWidths[objType];
                    srcHeight1 = GameData.enemyFrameHeights[objType][row1];
                    
                     srcWidth2 = GameData.enemyLowerWidths[objType];
                    srcHeight2a = GameData.enemyLowerHeights[objType][row2];
                    
                     dy = enemyY[j] - cameraY + (GameData.enemyHeights[objType] - (srcHeight1+srcHeight2a));
                }
                
                
                    if(enemyActive[j] && (dx > -srcWidth) && (dx < 176) 
                    && (dy > -GameData.enemyHeights[objType]) && (dy < 208))
                    {
                        if( enemyState[j] == 2)//if object is in dead state
                        {
                                paintStep = 92;
                                 dy =  enemyY[j] - cameraY + (GameData.enemyHeights[objType] - GameData.deathFrameHeights[objType][p]) ;
                                 paintStep = 93;
                                if(enemyKind[j]==4)
                                    dy+=21;
                                
                                drawSprite(g,bodySprites[objType],dx,dy,p,GameData.deathWidths[objType],GameData.deathFrameHeights[objType][p],flip,GameData.deathFrameOffsets[objType][p]);
                                 if(p==0)
                                 {
                                    paintStep = 94;
                                int pdx = dx;
                                int pdy = dy;

                                if(flip) 
                                {
                                    pdx-=10;
                                    enemyX[j]-= GameData.deathPushDistances[enemyKind[j]];
                                }
                                else 
                                {
                                    enemyX[j]+= GameData.deathPushDistances[enemyKind[j]];
                                    pdx+=31;
                                }

                                if((enemyKind[j]!=4) && ( ( midlet.bloodType == 1 )  || ( midlet.bloodType == 2 ) ) )       
                                    drawFrame(g,bloodSprites,pdx,pdy,0,21,27,flip);
                                 }
                        }
                        else if(GameData.enemyPartCounts[objType] == 1)
                        { 
                                   paintStep = 95; 
                                if(objType==4)
                                {
                                   dx += GameData.enemyPartLayouts[objType][p][0];//x1
                                   if(flip) dx+=22;
                                   dy += GameData.enemyPartLayouts[objType][p][1];//y1
                                  
                                   drawSprite(g,enemyFrames[0],dx,dy,p,srcWidth,srcHeight2,flip,GameData.enemyFrameOffsets[objType][p]);
                                }
                                else
                                {
                                   paintStep = 96;
                                   try
                                   {
                                    drawSprite(g,enemyFrames[objType],dx,dy,p,srcWidth,srcHeight2,flip,GameData.enemyFrameOffsets[objType][p]);
                                   }catch(Throwable ex){logError("2dc:"+ex);}
                                }
                        }
                        else if(GameData.enemyPartCounts[objType] == 2)
                        {     
                                  paintStep = 97;
                                if(flip)
                                {
                                    x1 = -x1;
                                    x2 = -x2;
                                    x1-=27;
                                }
                                drawSprite(g,enemyAnimFrames[objType],dx + x2,dy + y2,row2,srcWidth2,srcHeight2a,flip,GameData.enemyLowerOffsets[objType][row2]);     
                                drawSprite(g,enemyFrames[objType],dx + x1,dy + y1,row1,srcWidth1,srcHeight1,flip,GameData.enemyFrameOffsets[objType][row1]);
                        }
                            
                               
                            paintStep = 98;
                               if(objType == 12)
                               {
                                    // Type 12 draws two floor spikes whose frame cycles with
                                    // enemyX mod 4, so they animate as the object moves.
                                    drawRotatedFrame(g,wheelSprite,dx + 15,dy + 54,0,24,24,enemyX[j] % 4,0);
                                    drawRotatedFrame(g,wheelSprite,dx + 98,dy + 54,0,24,24,enemyX[j] % 4,0);
                               }
                               paintStep = 99;
                               if((enemyHitUntil[j] > gameTicks) && (enemyState[j]!=2) && (enemyKind[j]!=4))
                               {

                                    int bdx = dx + 5;
                                    int bdy = dy + 10;
                                    if(objType == 12)
                                    {
                                       bdx += 25;
                                       bdy -= 5;
                                    }
                                    if((objType == 11)|| (objType == 9) || (objType == 10))
                                        drawFrame(g,sparkSprite,bdx,bdy,0,14,15,false);
                                    else
                                    if(objType == 7)
                                        drawFrame(g,sparkSprite,bdx+10,bdy,0,14,15,false);
                                    else if( ( midlet.bloodType == 1 )  || ( midlet.bloodType == 2 ) )
                                       drawFrame(g,bloodSprites,bdx,bdy,0,10,10,flip);

                               }
                                    
                                g.setColor(0xFFFFFF);
                                int tPosx = enemyX[j] - cameraX;
                                int tPosy = enemyY[j] - cameraY;
                                tPosy-=6;
                                
                                if(enemyKind[j] == 12)
                                {
                                    tPosy-=18;
                                    drawText(g,"EMIL",tPosx,tPosy);
                                    drawBar(g,tPosx,tPosy + 18,enemyHealth[j],GameData.enemyMaxHealth[enemyKind[j]]);
                                
                                }
                                else if(enemyKind[j] == 13)
                                {
                                    tPosy-=18;
                                    drawText(g,"CLARENCE",tPosx,tPosy);
                                    drawBar(g,tPosx,tPosy + 18,enemyHealth[j],GameData.enemyMaxHealth[enemyKind[j]]);
                                    
                                }
                                else if(enemyKind[j] == 14)
                                {
                                    tPosy-=18;
                                    drawText(g,"JONES",tPosx,tPosy);
                                    drawBar(g,tPosx,tPosy + 18,enemyHealth[j],GameData.enemyMaxHealth[enemyKind[j]]);
                                    
                                }
                                else if(enemyKind[j] == 7)
                                {
                                    tPosy-=18;
                                    drawText(g,"ED209",tPosx,tPosy);
                                    drawBar(g,tPosx,tPosy + 18,enemyHealth[j],GameData.enemyMaxHealth[enemyKind[j]]);
                                }
                    }//end paint object
            }        //End loop
           paintStep=10; 
             for(int i=0;i<20;i++)
             {
                if(pickupActive[i])
                {
                    if(pickupExpiry[i] != -1)
                    {
                        // blink during the last 15 ticks
                        if(((gameTicks > (pickupExpiry[i]-15)) && (gameTicks % 2 == 1)) || (gameTicks < (pickupExpiry[i]-15)))
                            drawFrame(g,powerupSprite,pickupXs[i] - cameraX,pickupYs[i] - cameraY,pickupKinds[i],18,18,false);
                   
                    }else
                        drawFrame(g,powerupSprite,pickupXs[i] - cameraX,pickupYs[i] - cameraY,pickupKinds[i],18,18,false);
                    
                    
                }
            }

             int row = -1;int row1a = -1;
             int row1b = 0;
             int i = animSet;
               try
               {
                    
                   // The alternate sprite replaces the two-part player body and clears both pose
                   // flags. It is placed so its foot sits at playerHeight.
                   if(dying)
                   {
                        leftPressed = false;
                        rightHeld = false;
                        int deathOffsetY = playerHeight - GameData.playerDeathHeights[GameData.playerDeathFrames[deathFrame]];
                        drawSprite(g,deathSprite,cameraBaseX,cameraBaseY+deathOffsetY,GameData.playerDeathFrames[deathFrame],38,GameData.playerDeathHeights[GameData.playerDeathFrames[deathFrame]],facingLeft,GameData.playerDeathOffsets[GameData.playerDeathFrames[deathFrame] ]);
                   }
                   else
                   {
                        if(i == -1)
                            i = 0;

                        row = GameData.playerPartLayouts[i][animFrame][0];
                        row1b = GameData.playerPartLayouts[i][animFrame][1];
                        int dx = GameData.playerPartLayouts[i][animFrame][2];
                        int dy = GameData.playerPartLayouts[i][animFrame][3];
                        int x2 = GameData.playerPartLayouts[i][animFrame][4];
                        int y2 = GameData.playerPartLayouts[i][animFrame][5];
                        
                        if( facingLeft )
                        {
                            dx =  -dx;
                            x2 =  -x2;
                            dx -= 14;
                        }
                        int totalHeight = GameData.upperBodyFrames[row][0] + GameData.lowerBodyFrames[row1b][0];
                        x2 += 5;

                        drawSprite(g,upperBodySprite,cameraBaseX + dx, cameraBaseY + dy,row ,59,GameData.upperBodyFrames[row][0],facingLeft,GameData.upperBodyFrames[row][1]);
                        drawSprite(g,legSprite,cameraBaseX + x2,cameraBaseY + y2 ,row1b ,36,GameData.lowerBodyFrames[row1b][0],facingLeft,GameData.lowerBodyFrames[row1b][1]);
                   }
                   if(showFlash && flashUntil > gameTicks)
                   {
                        int fx = cameraBaseX + 10 + flashOffsetX;
                        int fy = cameraBaseY + 15 + flashOffsetY;
                        drawFrame(g,sparkSprite,fx,fy,0,14,15,false);
                   }
                   if(liftInMotion && onGround)
                   {
                        int fx = cameraBaseX + 5;
                        int fy = cameraBaseY + playerHeight - 8;
                        drawFrame(g,sparkSprite,fx,fy,0,14,15,false);
                        drawFrame(g,sparkSprite,fx + 13,fy,0,14,15,false);
                   }
               }catch(Throwable e){logError("2err32:"+e);}

         paintStep = 11;
            for(i=0;i<liftCount;i++)
            {
                int bx = liftX[i];
                int by = liftY[i] - 6;
                if((bx+72> cameraX) && (bx < cameraX + 176) )
                    {
                            if(mapIndex == 2){
                                for(int k=0;k<3;k++)
                                    drawFrame(g,liftSprites[1],bx - cameraX +(k*24),by - cameraY,0,24,24,false);
                            }
                            else{
                                drawFrame(g,liftSprites[0],bx - cameraX,by - cameraY,0,72,24,false);
                                if(levelIndex == 0)
                                {
                                    g.setColor(240,224,64);
                                    int startx = bx - cameraX+5;
                                    int tx = startx+(72-11);
                                    int ty = by - cameraY;
                                    by = 168-cameraY;

                                    g.drawLine(startx,ty,startx,by-12);
                                    g.drawLine(tx,ty,tx,by-12);

                                }
                            }

                    }

            } 

            for(i=0;i<20;i++)
            {   
                if(effectActive[i])
                {
                    if(effectKinds[i]==1)
                        drawRotatedFrame(g, grenadeSprite,effectX[i]/100 - cameraX,effectY[i]/100 - cameraY,0,9,9,effectFrame[i],0);
                    else if(effectKinds[i]==5)
                        drawFrame(g,emilBullets,effectX[i]/100 - cameraX,effectY[i]/100 - cameraY,0,5,4,false);
                    else if(effectKinds[i]==3)
                       drawFrame(g,clarenceBullets,effectX[i]/100 - cameraX,effectY[i]/100 - cameraY,0,6,7,false);
                    else if(effectKinds[i]==4)    
                        drawFrame(g,ed209Bullets,effectX[i]/100 - cameraX,effectY[i]/100 - cameraY,0,11,5,false);
                    else if(effectKinds[i]==2)
                        {
                            int laserRow;int laserFrame;
                            int direction = effectFrame[i];
                            if(direction == 0 || direction == 4)
                            {
                                laserRow = 1;laserFrame = 1;
                            }
                            else if(direction == 1 || direction == 5)
                            {
                                laserRow = 0;laserFrame = 0;
                            }
                            else if(direction == 2 || direction == 6)
                            {
                                laserRow = 1;laserFrame = 0;
                            }
                            else
                            {
                                laserRow = 0;laserFrame = 1;
                            }
                            drawRotatedFrame(g,laserSprite,effectX[i]/100 - cameraX,effectY[i]/100 - cameraY,laserRow,12,GameData.laserHeights[laserRow],laserFrame,GameData.laserOffsets[laserRow]);
                        }
                    else
                        {
                            drawSprite(g,ammoSprites,effectX[i]/100 - cameraX,effectY[i]/100 - cameraY,effectFrame[i],5,GameData.bulletHeights[effectFrame[i]],false,GameData.bulletOffsets[effectFrame[i]]);
                        }
                }
                    
            }
            if(activeButton!=-1)
            {
                 if(!liftMoving[activeButton])
                 {
                      if((playerX+5 > liftX[activeButton]) && (playerX+36+10 < liftX[activeButton]+72))
                      {
                          int buttonState = 0;
                          if(!itemToggled[activeButton])
                              buttonState = 2;
                            drawRotatedFrame(g,arrowSprites,cameraBaseX + 59,cameraBaseY+25+bobOffset,0,11,21,buttonState,0);
                      }
                }
            }
          paintStep = 12;  
                for(i=0;i<activeCount;i++)//draw items
                {
                    try
                    {                               
                    
                    int AMMO_ROW = 1;
                    int ox = itemXs[i] - cameraX;
                    int oy = itemYs[i] - cameraY;
                    int frame = 2;
                    int objType = itemKinds[i];
                    int srcWidth = GameData.itemWidths[objType];
                    int srcHeight = GameData.itemHeights[objType];
                       frame = 3;
                    if(itemActive[i])
                    {
                         frame = 4;
                         if(( objType == 0) && (itemTimers[i] <GameData.itemBlinkTimes[objType]))
                             drawImageFrame(g,itemImages[objType], ox,oy, 1,srcWidth,srcHeight,false,"OWC"+objType);
                         else
                             drawImageFrame(g,itemImages[objType], ox,oy, 0,srcWidth,srcHeight,false,"OI"+objType);
                         frame =5;
                    }

                    }catch(Throwable e){logError("zzz:"+e);}
                }
            paintStep = 13;  
            for(i=0;i<6;i++)
            {
                if(explosionActive[i])
                {
                    byte boomFrame = GameData.explosionFrames[explosionFrame[i]];
                    int xLeft = explosionX[i] - cameraX;
                    int yTop = explosionY[i] - cameraY;
                    int centerX = GameData.explosionOffsets[boomFrame];
                    drawSprite(g,explosionSprites,xLeft,yTop,boomFrame,48,GameData.explosionHeights[boomFrame],false,centerX);
                }
            }
             for(i=0;i<20;i++)
            {
                int j = nearbyEnemies[i];
                if(j==-1) break;
            
                if(enemyKind[j]== 5)
                {
                    paintStep = 1000;
                    byte p = 0;
                    try
                    {
                        p = GameData.enemyAnimations[enemyKind[j]][enemyState[j]][enemyFrame[j]];
                    }catch(Throwable ex){logError("2;;:"+ex);}
                    paintStep = 10001;
                    int dx = enemyX[j] - cameraX-18;  
                    paintStep = 10002;
                    int dy = enemyY[j] - cameraY + GameData.plasmaOffsetsY[p];
                    paintStep = 10003;
                    boolean flip = false; 
                    
                    if(enemyFacing[j] == 6)
                    {   
                         flip = true;
                         dx+=75;
                    }
                    paintStep = 1004;
                    int frame = 0;
                    if(gameTicks%3 < 1) frame = 1;
                    else if(gameTicks%3 < 2) frame = 2;
                    int plasmaOffset = GameData.plasmaOffsets[frame];
                    drawSprite(g,plasmaSprites,dx,dy,frame,29,GameData.plasmaHeights[frame],flip,plasmaOffset);
                }
                if(enemyKind[j]== 8)
                {
                    boolean flip = false;
                    int frame1 = 40;
                    int dx = (enemyX[j] - cameraX)-18;
                    int dy = (enemyY[j] - cameraY)+16;
                    if(enemyFacing[j] == 6)
                    {   
                        flip = true;
                            frame1 -= 33;
                    }
                    int row1 = 0;
                    if(gameTicks%6 < 3) row1 = 1;
                    int rowWidth = 13;
                    drawSprite(g,jetFlameSprite, dx+frame1,dy, row1, rowWidth, GameData.jetFlameHeights[row1], flip, GameData.jetFlameOffsets[row1]);
                }

            } 
            
            paintStep = 14;
            boolean specialWeapon = false;
            if(weaponType!=1) specialWeapon = true;
            if(weaponType==4) g.setColor(255,0,0);
            else if(weaponType==3) g.setColor(255,255,0);
            else if(weaponType==2) g.setColor(0,0,255);
            else if(weaponType==1) g.setColor(120,120,120);
            g.fillRect(2,1,36,20);
            drawFrame(g, weaponIconSprite,2,1,specialWeapon?1:0,36,20,false);
            if(weaponType==1)
                drawFrame(g,ammoLabelSprite, 5,25,0,24,9,false);
            else
                drawDigits(g,Integer.toString(ammoCount),5,25);
                
                String score = Integer.toString(levelScore + totalScore);
                drawDigits(g,score,176 - 6*score.length() - 6,3);
                int startX = 48;
                int width = 20 + (energy/3);
                int startY = 1;
                int barHeight = 13;
                int alpha = 155;
                int r = 0;
                int green = 0;
                int b = 0;
                // flash the bar red while it is low
                if(  ( energy < 50) && ( gameTicks % 8 < 4 ) )
                {
                    r = 255;
                    b = 0;green = 0;
                    
                }
                
                directGraphics.setARGBColor((alpha&0xff)<<24 | (r &0xff) << 16  | ( green &0xff) <<8 | (b &0xff) );
                g.fillRect( startX, startY, width, barHeight );
                
        
                drawDigits(g,Integer.toString(energy)+"%",startX+1,3);
                
            if(showConfirm)
            {
                int[] cornersX = {0,176,176,0};
                int[] cornersY = {0,0,208,208};
                int transparent = (byte) ((fadeAlpha&100)) <<24;
                     directGraphics.fillPolygon(cornersX,0,cornersY,0,4, transparent);
                        
                    g.setColor(0xFFFFFF);
                    drawText(g,"Are you sure?",30,40);
                    drawText(g,"Yes",1,195);
                    drawText(g,"No",176-("No".length()*10) ,195);
             }
             else if(paused)
             {
                 //pause menu
                    gameTicks-=1;
                        int[] cornersX = {0,176,176,0};
                        int[] cornersY = {0,0,208,208};
                        int transparent = (byte) ((fadeAlpha&100)) <<24;
                        directGraphics.fillPolygon(cornersX,0,cornersY,0,4, transparent);

                    
                        g.setColor(0xFFFFFF);
                        int menuX = 37;
                        int fx = 80+(subMenu*16);
                        drawFrame(g,badgeSprites,4,fx,GameData.cursorFrames[cursorFrame],12,12,false);
                        cursorFrame+=1;
                        if(cursorFrame >= GameData.cursorFrames.length)
                          cursorFrame = 0;
                     drawText(g,"CONTINUE",menuX,80);
                    String sfx="SOUND ON";
                    if(!soundEnabled)
                        sfx = "SOUND OFF";
                   
                        drawText(g,sfx, menuX, 96);
                    drawText(g,"EXIT",menuX, 112);
                    drawText(g,"OK",1,194);
             }

             paintStep = 17;
             if(messageLine1!=null && !paused)
             {
                  int borderHeight = 12;
                  int lineX = 88-(g.getFont().stringWidth(messageLine1)/2);
                  int endX = messageLine1.length()*10;
                  int[] itemX1 = {lineX,endX,endX,lineX};
                  int[] itemY1 = {39,39,39+borderHeight,39+borderHeight};
                  int transparent = (fadeAlpha&0x96) <<24;
                  drawTextCentered(g,messageLine1,40);
                  if(messageLine2!=null)
                  {
                    lineX = 88-(g.getFont().stringWidth(messageLine2)/2);
                    endX = messageLine2.length()*10;
                    itemX1 = new int[]{lineX,endX,endX,lineX};
                    itemY1 = new int[]{39+borderHeight,39+borderHeight,39+borderHeight+borderHeight,39+borderHeight+borderHeight};
                    transparent = (fadeAlpha&0x96) <<24;
                    drawTextCentered(g,messageLine2,52);
                  }
                  if(messageLine3!=null)
                  {
                    lineX = 88-(g.getFont().stringWidth(messageLine3)/2);
                    endX = messageLine3.length()*10;
                    itemX1 = new int[]{lineX,endX,endX,lineX};
                    itemY1 = new int[]{39+borderHeight,39+borderHeight,39+borderHeight+borderHeight,39+borderHeight+borderHeight};
                    transparent = (fadeAlpha&0x96) <<24;
                    drawTextCentered(g,messageLine3,64);
                  }
             }
            paintStep = 18;
            g.setColor(255,255,0);
            g.setClip(0,0,this.getWidth(),this.getHeight());
            g.drawString("debug:"+debugLog,getWidth(),40,anchorFlags);
            g.drawString("lp "+previousLeftPressed+" rp "+previousRightHeld+" C "+previousCrouching,getWidth(),55,anchorFlags);
            g.drawString("on "+previousActiveButton+" lp "+previousWasOnGround,getWidth(),70,anchorFlags);
            
             if(-1 != previousActiveButton)
                g.drawString("e "+liftMoving[previousActiveButton],getWidth(),85,anchorFlags);   
                    
            g.drawString("dpxl: "+GameData.levelStartX[levelIndex], getWidth(),100,anchorFlags);
              
            paintStep = 19;
            if(gameRunning && fadeAlpha!=-1)
            {
                fillScreenPolygon();
                return;
            }

            paintStep = 20;
            }catch(Throwable ex1){ 
            logError("paint"+paintStep+":"+ex1);}
        }

    // One game tick; the stage number is reported in the log if anything throws.
    public final void updateGame() {
        frameCount++;
        int stage = 301;
        if (this.levelCompleteShowing) {
            refreshScreen();
            return;
        }

        // freeMemory is sampled each tick. peakFreeMemory keeps the latest reading that was higher
        // than the one before, which happens after a collection frees memory.
        currentMemory = Runtime.getRuntime().freeMemory();

        if (currentMemory > lastMemory) {
            peakFreeMemory = currentMemory;
        }

        lastMemory = currentMemory;

        long enterTime = System.currentTimeMillis();

        try {
            stage = 302;
            if (!(isShown()) && gameRunning)
            {
                this.paused = true;
            }
            stage = 3303;
            if (this.finishing)
            {
                refreshScreen();
            }
            stage = 3304;
            if ((this.waitingForKey) && ((this.cursor >= GameData.levelTexts[this.levelIndex].length) || (GameData.levelTexts[this.levelIndex][this.cursor].charAt(0) == '%')))
            {
                this.waitingForKey = false;
                textLines = null;
                initLevel();
                this.fadeAlpha = -1;
                prepareLayers();
                this.gameRunning = true;
                return;
            }
            if ((this.waitingForKey) && (this.cursor < GameData.levelTexts[this.levelIndex].length))
            {
                refreshScreen();
                return;
            }
            if (this.heroLocked) {
                this.gameRunning = false;
                this.totalScore += this.levelScore;
                resetGame();
                if (rankOf(this.totalScore) != -1) {
                    submitScore();
                }
            }
            else if (this.heroLocked) {
                stage = 3308;
                this.gameRunning = false;
                this.totalScore += this.levelScore;
                resetGame();
                if (rankOf(this.totalScore) != -1)
                {
                    submitScore();
                }
            }
            else if ((this.gameRunning) && (!(this.paused)))
            {
                stage = 303;
                if ((this.initialized) && (gameTicks > 3))
                {
                    this.initialized = false;
                    this.paused = true;
                }
                stage = 3309;
                this.playerX = (this.cameraX + cameraBaseX);
                this.playerY = (this.cameraY + cameraBaseY);
                if (this.dying) {
                    stage = 3310;
                    this.deathFrame += 1;
                    // When deathFrame reaches the length of endingFrames, the ending is over:
                    // heroLocked is set so the next tick takes the finish-level branch.
                    // waitForFrame(5000) then holds this thread.
                    if (this.deathFrame >= GameData.endingFrames.length) {
                        this.heroLocked = true;
                        this.gameRunning = false;
                        this.dying = false;
                        refreshScreen();
                        waitForFrame(5000);
                    }
                }
                stage = 3311;
                if (this.animSet == 0) {
                    if (!this.onGround) {
                        resetAnimation();
                    } else if ((!(this.leftPressed)) && (!(this.rightHeld))) {
                        resetAnimation();
                    }
                }
                stage = 3312;
                // animStep indexes the current animation. Past its end, a looping animation
                // (animLoops) restarts at 0 and any other falls back to idle; this tick's
                // animFrame is left unchanged.
                if (this.animStep >= GameData.playerAnimations[this.animSet].length)
                {
                    stage = 3313;
                    if (this.animLoops)
                    {
                        this.animStep = 0;
                    }
                    else
                    {
                        resetAnimation();
                    }
                }
                else
                {
                    stage = 3314;
                    this.animFrame = GameData.playerAnimations[this.animSet][this.animStep];
                    this.animStep += 1;
                    stage = 304;
                }
                if (this.fireKeyHeld) {
                    handleFireKey(53);
                } else if (this.aimUpHeld) {
                    handleFireKey(50);
                } else if (this.aimUpLeftHeld) {
                    handleFireKey(49);
                } else if (this.aimUpRightHeld) {
                    handleFireKey(51);
                }
                heroShoot();
                int n = 0;
                // Each active effect slot advances one frame and turns off on reaching the last
                // index of effectFrames. The loop is fixed at 6 slots, so active and explosionFrame
                // need at least 6 entries.
                while (true) {
                    if (n >= 6) {
                        break;
                    }
                    if (this.explosionActive[n]) {
                        this.explosionFrame[n] += 1;
                        if (this.explosionFrame[n] >= GameData.explosionFrames.length - 1) {
                            this.explosionActive[n] = false;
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
                        logError((new StringBuffer()).append("qq3:")
                                             .append(e).toString());
                    }
                }
                stage = 101;
                this.onGround = false;

                // onGround is set again here each tick: it is true when either findPlatformUnderPlayer call
                // returns a platform. The false-argument result is kept as activeButton for
                // standing and bobbing.
                this.activeButton = findPlatformUnderPlayer(false);
                if (findPlatformUnderPlayer(true) != -1) {
                    this.onGround = true;
                }
                airTime = gameTicks - lastJumpTime;

                if (this.activeButton != -1) {
                    // On a platform with liftMoving set, the bob resets. On other platforms
                    // bobOffset swings by bobStep and reverses past ±3, for example 0, 3, 6,
                    // then 3 after the flip.
                    if (this.liftMoving[this.activeButton]) {
                        this.bobOffset = 0;
                        this.bobStep = 3;
                    } else {
                        if (this.bobOffset > 3) {
                            this.bobStep = -3;
                        } else if (this.bobOffset < -3) {
                            this.bobStep = 3;
                        }
                        this.bobOffset += this.bobStep;
                    }
                    this.onGround = true;
                    // The player is pinned onto the platform top: its y plus 4 minus playerHeight,
                    // the player's height used for collision.
                    this.playerY = (this.liftY[this.activeButton] + 4 - this.playerHeight);
                    if ((this.animSet == 5) || (this.animSet == 8)) {
                        resetAnimation();
                        this.lastJumpTime = (gameTicks - 99);
                    }
                }
                else if (!(this.onGround)) {
                    if (this.airTime < 6) {
                        this.cameraY -= 6;
                    } else if (this.airTime >= 9) {
                        this.cameraY += 6;
                    }
                }
                // After 6 ticks of air, the two tiles under the player's feet are tested. The
                // columns are chosen from the facing side, with 24-pixel tiles. Bounds are checked
                // first, and indexes 0 are excluded, before tileMap is read.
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
                    int footRow = (cameraBaseY + this.cameraY + this.playerHeight) / 24;
                    if ((leftX > 0) && (rightX < this.mapColumns) && (footRow > 0) && (footRow < this.mapRows)) {
                        byte leftTile = this.tileMap[leftX][footRow];
                        byte rightTile = this.tileMap[rightX][footRow];
                        if ((isSolid(leftTile)) || (isSolid(rightTile))) {
                            this.onGround = true;
                            this.debugLog = (this.debugLog + "onSolid");
                            if (this.animSet == 5) {
                                resetAnimation();
                            }
                            int overlap = (this.cameraY + cameraBaseY + this.playerHeight) % 24;
                            if (overlap > 0) {
                                this.cameraY -= (overlap - 1);
                            }
                        }
                    }

                    // The value 999 from findPlatformOffset means "not on an object". Any other
                    // value is how far to lift the camera so the player stands on the object.
                    int objectOffset = findPlatformOffset();
                    if (objectOffset != 999) {
                        this.onGround = true;
                        this.debugLog = (this.debugLog + "onObj ");
                        if (this.animSet == 5) {
                            resetAnimation();
                            this.lastJumpTime = (gameTicks - (99));
                        }
                        this.cameraY -= objectOffset;
                    }
                }
                stage = 130;

                // The previous tick's input, crouching, platform and support state are saved
                // here before movement changes them. This must stay ahead of the move code.
                this.previousLeftPressed = this.leftPressed;
                this.previousRightHeld = this.rightHeld;
                this.previousCrouching = this.crouching;
                this.previousActiveButton = this.activeButton;
                this.previousWasOnGround = this.wasOnGround;

                if (this.leftPressed) {
                    checkScreenEvents();
                    if (canMoveLeft()) {
                        this.facingLeft = true;
                        // Horizontal movement is blocked while crouching is set, or while
                        // standing on a platform whose liftMoving flag is set. Animation 0 starts
                        // only when supported (onGround or wasOnGround); in the air, the player moves
                        // without changing animation.
                        if ((!(this.crouching)) && ((this.activeButton == -1) || (!(this.liftMoving[this.activeButton]))))
                        {
                            if ((this.onGround) || (this.wasOnGround))
                            {
                                scrollCamera(this.moveLeftStep);
                                if ((!(this.crouching)) && (this.animSet != 0))
                                {
                                    setAnimSet(0, true);
                                }
                            }
                            else
                            {
                                scrollCamera(this.moveLeftStep);
                            }
                        }
                    } else {
                        this.debugLog = (this.debugLog + " leftObj");
                    }
                } else if (this.rightHeld) {
                    stage = 131;
                    checkScreenEvents();
                    if (canMoveRight()) {
                        stage = 133;
                        checkHints();
                        stage = 13301;
                        this.facingLeft = false;
                        if ((!(this.crouching)) && ((this.activeButton == -1) || (!(this.liftMoving[this.activeButton]))))
                        {
                            stage = 13302;
                            if ((this.onGround) || (this.wasOnGround))
                            {
                                stage = 133021;
                                scrollCamera(this.moveRightStep);
                                stage = 133022;
                                if (this.animSet != 0) {
                                    stage = 13306;
                                    setAnimSet(0, true);
                                }
                            }
                            else
                            {
                                stage = 13304;
                                scrollCamera(this.moveRightStep);
                            }
                        }
                    } else {
                        this.debugLog = (this.debugLog + " rightObj");
                    }
                }
                stage = 13309;
                // wasOnGround carries this tick's support state into the next tick, where it lets a
                // player who just left a ledge still take a grounded step.
                this.wasOnGround = this.onGround;
                stage = 137;
                // The camera is clamped so the view never goes below the map's bottom row
                // (mapRows * 24 - 208). cameraBaseY must be at least 120 and cameraY at least
                // 0. Moving one moves the other the opposite way, so playerY = cameraY +
                // cameraBaseY stays the same.
                int maxCameraY = (mapRows * 24) - 208;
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
                if (!(this.platformsFrozen)) {
                    updatePlatforms();
                }
                updateProjectiles();
                // Messages clear 30 ticks after messageTime. A pending level reset also runs
                // only then, so the message stays on screen until the reset.
                if (gameTicks > this.messageTime + 30) {
                    this.messageLine1 = null;
                    this.messageLine2 = null;
                    this.messageLine3 = null;
                    if (this.levelCleared) {
                        this.levelCleared = false;
                        completeLevel();
                    }
                }
                stage = 1392;
                // A negative ammoCount is clamped to 0, and weaponType is set to 1 at the same
                // time.
                if (this.ammoCount < 0) {
                    this.weaponType = 1;
                    this.ammoCount = 0;
                }
                stage = 13921;
                // The HUD rebuilds only on every fifth tick (gameTicks % 5 == 1) to save work.
                // Enemy deaths still call collectVisible at once.
                if (gameTicks % 5 == 1) {
                    collectVisible();
                }
                stage = 13922;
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

                    if( this.bossDiving && (this.bossAttackY > (mapRows-2)*24) )
                    {
                        spawnExplosion(this.bossAttackX, bossAttackY, false);
                        this.bossDiving = false;
                        this.bossAttackX = -50;
                    }
                    if (this.bossX + 90 < this.cameraX) {
                        this.bossAttacking = true;
                    }
                    if (this.bossDiving) {
                        bossAttackY += 8;
                        if (this.bossAttackY >= this.mapRows * 24) {
                            this.bossDiving = false;
                        }
                    }
                }
                // nearbyEnemies lists enemy indexes and ends at the first -1. With 20 entries and
                // no -1, all 20 are processed.
                for (int aix1 = 0; aix1 < 20; aix1++)
                {
                    int aix = this.nearbyEnemies[aix1];
                    if (aix == -1)
                    {
                        break;
                    }

                    int stage2 = 1393999;
                    stage = 1393011;
                    int enemyType = this.enemyKind[aix];
                    stage = 1393012;
                    int curx = this.enemyX[aix];
                    stage = 1393013;
                    int cury = this.enemyY[aix];
                    stage = 1393100;
                    int kindWidth = GameData.enemyWidths[enemyType];
                    int kindHeight = GameData.enemyHeights[enemyType];
                    stage = 1393200;
                    if (this.criminalStunned[aix])
                    {
                        kindHeight = GameData.criminalHeights[enemyType];
                    }
                    stage = 1393300;
                    int animState = this.enemyState[aix];
                    boolean loops = this.enemyLoops[aix];
                    stage = 1394000;
                    long nextShotTime = this.stateStartTimes[aix];
                    stage = 13940001;
                    int fireDelay = GameData.enemyFireDelays[enemyType];

                    stage = 13931111;
                    // Gravity and ground snapping for enemies that walk on tiles
                    if ((enemyType != 4) && (enemyType != 7) && (enemyType != 8) && (enemyType != 10) && (enemyType != 11) && (enemyType != 9) && (enemyType != 12) && (this.levelIndex != 7)) {
                        boolean onSolid = false;
                        int tx1 = (curx + kindWidth / 3) / 24;
                        int tx2 = tx1 + 1;

                        int ty = (this.enemyY[aix] + kindHeight) / 24;
                        if ((tx1 > 0) && (tx2 > 0) && (tx1 < this.mapColumns) && (tx2 < this.mapColumns) && (ty > 0) && (ty < this.mapRows)) {
                            byte tile1 = this.tileMap[tx1][ty];
                            byte tile2 = this.tileMap[tx2][ty];
                            if ((isSolid(tile1)) || (isSolid(tile2)))
                            {
                                onSolid = true;
                                int overlap = (cury + kindHeight) % 24;
                                if (overlap > 0) {
                                    this.enemyY[aix] -= overlap;
                                }
                            }
                        }

                        stage = 13932222;
                        if (!(onSolid)) {
                            this.enemyY[aix] += 6;
                        }
                    }

                    if ((this.levelIndex == 7) && (enemyType == 0))
                    {
                        this.enemyY[aix] = (this.liftY[0] - GameData.enemyHeights[0] - (24));
                    }
                    if (enemyType == 9) {
                        if (this.enemyAux[aix] == 1) {
                            this.enemyY[aix] += 3;
                            cury += 3;
                            if (cury > this.playerY + 37) {
                                this.enemyAux[aix] = 0;
                            }
                        } else {
                            this.enemyY[aix] -= 3;
                            cury -= 3;
                            if (cury < this.playerY + 5) {
                                this.enemyAux[aix] = 1;
                            }
                        }
                    }
                    if (enemyType == 7) {
                        int distance = Math.abs(this.enemyX[aix] - this.playerX);
                        if ((distance < closeRange) && (this.enemyState[aix] != 1)) {
                            this.enemyX[aix] += 4;
                            if ((this.enemyState[aix] != 1) && (this.enemyState[aix] != 9)) {
                                setEnemyState(aix, 9, true);
                            }
                        } else if ((distance > farRange) && (this.enemyState[aix] != 1)) {
                            this.enemyX[aix] -= 4;
                            if ((this.enemyState[aix] != 1) && (this.enemyState[aix] != 8)) {
                                setEnemyState(aix, 8, true);
                            }
                        } else if (this.enemyState[aix] != 1) {
                            setEnemyState(aix, 0, true);
                        }
                    }
                    int dy = cury + GameData.enemyHeights[enemyType] - (this.playerY + this.playerHeight);
                    int canShoot = 1;
                    if ((fireDelay != -1) && (gameTicks >= nextShotTime)) {
                        this.stateStartTimes[aix] = (gameTicks + fireDelay + (random.nextInt() % 20));
                        if ((enemyType == 1) && (Math.abs(dy) > 40)) {
                            canShoot = 0;
                        }
                        if ((enemyType == 6) && (this.enemyAux[aix] == 0)) {
                            canShoot = 0;
                        }
                        if ((canShoot != 0) && (this.enemyState[aix] != 2) && (!(this.criminalStunned[aix]))) {
                            if ((enemyType == 6) && (Math.abs(random.nextInt() % 100) < 50)) {
                                setEnemyState(aix, 5, false);
                            } else if ((levelIndex != 4) || (enemyKind[aix] != 14)) {
                                if (this.levelIndex != 7) {
                                    setEnemyState(aix, 1, false);
                                } else if (this.enemyKind[aix] == 13) {
                                    int roll = random.nextInt() % 10;
                                    if ((this.enemyY[aix] < 255) && (roll > 4)) {
                                        setEnemyState(aix, 5, false);
                                    } else if (this.enemyY[aix] < 240) {
                                        setEnemyState(aix, 1, false);
                                    }
                                }
                            }
                            if (enemyType == 8) {
                                this.enemyVelY[aix] = (byte) (random.nextInt() % 3);
                            }
                        }
                    }
                    if ((this.enemyKind[aix] == 7) && (!(this.rocketActive)) && (gameTicks - this.rocketLaunchTick >= 60) && (Math.abs(this.playerX - this.enemyX[aix]) > 50)) {
                        this.rocketActive = true;
                        this.rocketLaunchTick = gameTicks;
                        this.rocketX = (this.enemyX[aix] + GameData.enemyWidths[7] / 3);
                        this.rocketY = (this.enemyY[aix] + GameData.enemyHeights[7] / 3);
                        if (random.nextInt() % 100 > 0) {
                            this.rocketTargetY = (this.playerY + 5);
                        } else {
                            this.rocketTargetY = (this.playerY + this.playerHeight - 18);
                        }
                    }
                    // Direction 0..7 around the player; 2 is left and 6 is right
                    int direction = 0;
                    if ((this.enemyKind[aix] == 7) || (this.enemyKind[aix] == 12) || (this.enemyKind[aix] == 13))
                    {
                        this.enemyFacing[aix] = 2;
                        direction = 2;
                    }
                    if ((this.enemyKind[aix] == 5) && (Math.abs(this.enemyX[aix] - this.playerX) > 30)) {
                        direction = 2;
                        int facing = this.enemyFacing[aix];
                        if (facing == 2) {
                            if (this.enemyX[aix] - this.playerX < -64) {
                                direction = 6;
                            } else {
                                direction = 2;
                            }
                        } else if (facing == 6) {
                            if (this.enemyX[aix] - this.playerX > 64) {
                                direction = 2;
                            } else {
                                direction = 6;
                            }
                        }
                    } else if (this.enemyKind[aix] == 6)
                    {
                        int distanceToPlayer = Math.abs(this.enemyX[aix] + GameData.enemyWidths[6] / 2 - (this.playerX + 29));
                        if ((this.enemyAux[aix] == 0) && (distanceToPlayer < 75)) {
                            int keepDistance = Math.abs(random.nextInt() % 50) + 15;
                            this.enemyAux[aix] = keepDistance;
                            this.stateStartTimes[aix] = gameTicks;
                        }
                        if (this.enemyX[aix] < this.playerX) {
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
                        if (this.enemyX[aix] < cameraX) {
                            this.enemyVelX[aix] = (byte) (3 + random.nextInt() % 3 / 2);
                        } else if (this.enemyX[aix] + GameData.enemyWidths[0] > cameraX + 176) {
                            this.enemyVelX[aix] = (byte) (-3 + random.nextInt() % 3 / 2);
                        }
                        if (this.enemyY[aix] < cameraY) {
                            this.enemyVelY[aix] = (byte) (3 + random.nextInt() % 3 / 2);
                        } else if (this.enemyY[aix] + GameData.enemyFrameOffsets[8][0] > this.playerY) {
                            this.enemyVelY[aix] = (byte) (-3 + random.nextInt() % 3 / 2);
                        }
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
                    if (this.enemyState[aix] != 2) {
                        this.enemyFacing[aix] = direction;
                    }

                    stage = 139333;
                    this.enemyFrame[aix] += 1;

                    // The liftMoving flag on platform 0 is cleared while kind 13 is in state 1.
                    // Otherwise it is set, which stops the player walking on that platform.
                    if (this.enemyKind[aix] == 13)
                    {
                        if (this.enemyState[aix] == 1)
                        {
                            this.liftMoving[0] = false;
                        }
                        else
                        {
                            this.liftMoving[0] = true;
                        }
                    }

                    // At the end of an animation, a looping enemy (enemyLoops) restarts. A dying one
                    // (state 2) is removed, and the HUD updates. Any other returns to state 0.
                    if ((this.enemyFrame[aix] >= GameData.enemyAnimations[enemyType][animState].length))
                    {
                        if (loops)
                        {
                            this.enemyFrame[aix] = 0;
                        }
                        else if (this.enemyState[aix] == 2)
                        {
                            this.enemyActive[aix] = false;
                            checkLevelClear();
                            collectVisible();
                        }
                        else
                        {
                            this.enemyState[aix] = 0;
                            this.enemyFrame[aix] = 0;
                        }
                    }
                    if ((enemyType == 6) && (this.enemyState[aix] == 0) && (this.enemyAux[aix] == 0))
                    {
                        this.enemyState[aix] = 6;
                        this.enemyFrame[aix] = 0;
                    }

                    if (this.enemyKind[aix] == 5)
                    {
                        // Kind 5 damages the player whenever it is within 59 pixels horizontally
                        // and within playerHeight vertically. This can happen every tick.
                        if ((Math.abs(this.enemyX[aix] - this.playerX) < 59) && (Math.abs(this.enemyY[aix] - this.playerY) < this.playerHeight))
                        {
                            damagePlayer(GameData.enemyDamage[this.enemyKind[aix]], false, true);
                        }
                        if (Math.abs(this.enemyX[aix] - this.playerX) > 30)
                        {
                            if (this.enemyFacing[aix] == 2)
                            {
                                this.enemyX[aix] -= 3;
                            }
                            else if (this.enemyFacing[aix] == 6)
                            {
                                this.enemyX[aix] += 3;
                            }
                        }
                        else
                        {
                            this.enemyState[aix] = 1;
                            this.enemyFrame[aix] = 1;
                            this.enemyLoops[aix] = false;
                        }
                    }

                    if ((this.enemyKind[aix] == 6) && (this.enemyState[aix] != 1) && (this.enemyState[aix] != 5) && (this.enemyState[aix] != 2) && (this.enemyAux[aix] != 0))
                    {
                        int halfWidth = GameData.enemyWidths[this.enemyKind[aix]] / 2;
                        int offsetX = this.enemyX[aix] + halfWidth - (this.playerX + 29);

                        if ((Math.abs(offsetX) < this.enemyAux[aix] - 3) || (Math.abs(offsetX) > this.enemyAux[aix] + 3))
                        {
                            if (this.enemyFacing[aix] == 2)
                            {
                                if (canStepLeft(aix))
                                {
                                    this.enemyX[aix] -= 5;
                                }
                                else
                                {
                                    this.enemyState[aix] = 6;
                                    this.enemyFrame[aix] = 0;
                                }
                            }
                            else if (this.enemyFacing[aix] == 6)
                            {
                                if (canStepRight(aix))
                                {
                                    this.enemyX[aix] += 5;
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
                        if (this.enemyX[aix] < this.playerX)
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
                            && ((this.enemyX[aix] + GameData.enemyWidths[12] < (this.mapColumns * 24) - 50) || (this.enemyAux[aix] != 1))
                            && ((this.enemyX[aix] > 50) || (this.enemyAux[aix] != -1))) {
                        this.enemyX[aix] += this.enemyAux[aix] * 7;
                        if ((this.enemyAux[aix] < 0) && (hitsEnemy(true))) {
                            this.enemyTurned = true;
                            this.enemyAux[aix] = (-this.enemyAux[aix]);
                        }
                    }
                    if ((GameData.enemyDirectional[enemyType]) && ((this.enemyState[aix] == 0) || (this.enemyState[aix] == 3))) {
                        this.enemyState[aix] = 3;
                        this.enemyFrame[aix] = this.enemyFacing[aix];
                    }
                    this.enemyX[aix] += this.enemyVelX[aix];
                    this.enemyY[aix] += this.enemyVelY[aix];
                    if (this.enemyKind[aix] == 13)
                    {
                        this.enemyY[aix] = (this.liftY[0] - GameData.enemyHeights[13] - 5);
                    }
                    enemyShoot(aix);
                }
                // The enemy shot moves left 6 per tick and closes in on rocketTargetY by 2 per tick.
                // It ends 100 pixels behind the camera or on hitting the player. bossOffset
                // shrinks the hit box by 23 from the top while crouching is set.
                if (this.rocketActive) {
                    this.rocketX -= 6;

                    if (this.rocketX < this.cameraX - 100) {
                        this.rocketActive = false;
                    }
                    if (this.rocketY < this.rocketTargetY) {
                        this.rocketY += 2;
                    } else if (this.rocketY > this.rocketTargetY + 1) {
                        this.rocketY -= 2;
                    }
                    if (this.rocketBlink == 0) {
                        this.rocketBlink = 1;
                    } else {
                        this.rocketBlink = 0;
                    }
                    int bossOffset = 0;
                    if (this.crouching) {
                        bossOffset = 23;
                    }
                    int sx = this.rocketX + 11;
                    int sy = this.rocketY + 4;
                    if ((sx > this.playerX) && (sx < this.playerX + 59) && (sy > this.playerY + bossOffset) && (sy < this.playerY + this.playerHeight)) {
                        this.rocketActive = false;
                        spawnExplosion(sx, sy, false);
                    }
                }
                // Falling bullets drop 6 per tick until the tile under them is solid. The tile
                // index is not bounds-checked, so positions must stay inside tileMap.
                for (int b = 0; b < 20; b++) {
                    if ((this.pickupActive[b] == true) && (this.pickupLanded[b] == false)) {
                        int tx = this.pickupXs[b] / 24;
                        int ty = (this.pickupYs[b] + 18 + 2) / 24;
                        if (isSolid(this.tileMap[tx][ty])) {
                            this.pickupLanded[b] = true;
                        } else {
                            this.pickupYs[b] += 6;
                        }
                    }
                }

            }
            refreshScreen();
            gameTicks += 1;
            long testTime = System.currentTimeMillis();

            // Hold each frame to at least 50 ms
            while (testTime - enterTime < 50)
            {
                testTime = System.currentTimeMillis();
                Thread.yield();
            }

            // Roughly once a second, fpsTicks receives the number of ticks counted since the last
            // sample. For example, 20 ticks of 50 ms each give 20, so despite its name it holds a
            // ticks-per-second figure.
            if (System.currentTimeMillis() - fpsTimeMark > 1000)
            {
                fpsTimeMark = System.currentTimeMillis();
                fpsTicks = gameTicks - fpsTickMark;
                fpsTickMark = gameTicks;
            }
        }
        catch (Throwable e)
        {
            logError((new StringBuffer()).append("GL").append(stage).append(":").append(e).toString());
        }
    }
    private final void setEnemyState(int index, int state, boolean open) {
        this.enemyState[index] = state;
        this.enemyLoops[index] = open;
        this.enemyFrame[index] = -1;
    }
    private final void damagePlayer(int amount, boolean start, boolean flag) {
        if(this.levelCleared) {
           return;
        } else {
            this.flashUntil = gameTicks + 3L;
            if(start) {
                this.showFlash = true;
                this.flashOffsetX = random.nextInt() % 5;
                this.flashOffsetY = random.nextInt() % 5;
            } else {
                this.showFlash = false;
            }

            this.energy -= amount;
            // Once energy runs out, dying is set, and every later call while the energy stays at or
            // below zero calls releaseKeys and plays a tone again.
            if(this.energy <= 0) {
                this.dying = true;
                this.releaseKeys();
                if(this.soundEnabled) {
                    this.playClip(1);
                }

            }
        }
    }
    private final void collectItems() {
        if(!this.onGround) {
           return;
        } else {
           for(int bx1 = 0; bx1 < 20; ++bx1) {
              if(this.pickupActive[bx1] && this.pickupLanded[bx1]) {
                 int bx = this.pickupXs[bx1];
                 int by = this.pickupYs[bx1];
                 int kind = this.pickupKinds[bx1];
                 // Pickup hit test. The player box is 36 wide and playerHeight tall, and the pickup
                 // box is 18 by 18. Only slots with pickupLanded set are collected: spawnPickup
                 // clears that flag, and updateGame sets it once the pickup has landed.
                 if(this.playerX + 36 > bx && this.playerX < bx + 18 && this.playerY <= by + 18 && this.playerY + this.playerHeight >= by) {
                    if(kind == 2) {
                       this.levelScore += 200;
                    } else if(kind == 3) {
                       this.levelScore += 500;
                    } else if(kind == 1) {
                       this.addHealth(100);
                    } else if(kind == 0) {
                       this.addHealth(20);
                    } else if(kind == 4) {
                       // Weapon pickups 4, 5 and 6 both set weaponType and replace ammoCount
                       // outright rather than adding to it.
                       this.weaponType= 4;
                       this.ammoCount = 50;
                    } else if(kind == 5) {
                       this.weaponType = 3;
                       this.ammoCount = 60;
                    } else if(kind == 6) {
                       this.weaponType = 2;
                       this.ammoCount = 20;
                    }

                    if(this.soundEnabled) {
                       this.playClip(2);
                    }

                    this.showMessage(GameData.pickupNames[kind]);
                    this.pickupActive[bx1] = false;
                 }
              }
           }

        }
     }
    private final void removeEnemy(int index, boolean flag) {
        this.levelScore += GameData.enemyScores[this.enemyKind[index]]; 
        String placeholder = "-1";
        int kind = this.enemyKind[index];

        try {
           if(kind != 11 && kind != 10 && kind != 9 && kind != 7 && kind != 12 && kind != 13 && kind != 14 && Math.abs(random.nextInt() % 100) < 25) {
              int pickupKind;
              if(random.nextInt() < 0) {
                 pickupKind = 2;
              }else { 
            	  pickupKind= 3; }
              this.spawnPickup(pickupKind, this.enemyX[index] + 10, this.enemyY[index] - 5);
           }

           String stepName = "1";
           if(this.enemyKind[index] != 5 && this.enemyKind[index] != 8 && this.enemyKind[index] != 11 && this.enemyKind[index] != 10 && this.enemyKind[index] != 9) {
              if(this.enemyKind[index] == 7) {
                 this.enemyActive[index] = false;
                  spawnExplosion(enemyX[index], enemyY[index], false);
                  spawnExplosion(enemyX[index] + 6, enemyY[index] + 15, false);
                  spawnExplosion(enemyX[index] + 20, enemyY[index] + 20, false);
                  spawnExplosion(enemyX[index] + 20, enemyY[index] + 8, false);
                 if(this.levelIndex == 4) {
                    this.completeLevel();
                 }
              } else if(this.enemyKind[index] == 12) {
                 this.enemyActive[index] = false;
                  spawnExplosion(enemyX[index], enemyY[index], false);
                  spawnExplosion(enemyX[index] + 6, enemyY[index] + 15, false);
                  spawnExplosion(enemyX[index] + 20, enemyY[index] + 25, false);
                  spawnExplosion(enemyX[index] + 30, enemyY[index] + 8, false);
                 this.enemyTurned = false;
                 this.completeLevel();
              } else if(this.enemyKind[index] == 14) {
                 this.setEnemyState(index, 2, false);
                 this.completeLevel();
              } else if(this.enemyKind[index] == 13) {
                 this.setEnemyState(index, 2, false);
                 this.completeLevel();
              } else if(this.enemyKind[index] != 3 && this.enemyState[index] != 2) {
                 String step2 = "2";
                 this.setEnemyState(index, 2, false);
                 String step3 = "3";
                 String step4 = "4";
              }
           } else {
              this.enemyActive[index] = false;
               spawnExplosion(enemyX[index] + 4, enemyY[index] + 4, false);
           }

            checkLevelClear();


           if(this.enemyKind[index] != 5 && this.enemyKind[index] != 8 && this.enemyKind[index] != 11 && this.enemyKind[index] != 10 && this.enemyKind[index] != 9) {
              this.playSound(0);
           } else {
              this.playSound(3);
           }

        } catch (Throwable e) {
            logError("re:" + e);
        }

     }    
    private final void spawnPickup(int kind, int x, int y) {
        for(int i = 0; i < 20; ++i) {
           if(!this.pickupActive[i]) {
              this.pickupActive[i] = true;
              this.pickupXs[i] = x;
              this.pickupYs[i] = y;
              this.pickupKinds[i] = kind;
              this.pickupLanded[i] = false;
              this.pickupExpiry[i] = -1L;
              break;
           }
        }
     }	
	private final void initArrays() {
    byte slotCount = 20;


    pickupXs = new int[slotCount];
    pickupYs = new int[slotCount];
    pickupActive = new boolean[slotCount];
    pickupKinds = new int[slotCount];
    pickupLanded = new boolean[slotCount];
    pickupExpiry = new long[slotCount];

    for (int i = 0; i < slotCount; i++) {
    	pickupActive[i] = false;
    	pickupLanded[i] = false;
    }

    effectX = new int[slotCount];
    effectY = new int[slotCount];
    effectKinds= new int[slotCount];
    effectSpeedX = new int[slotCount];
    effectSpeedY=new int[slotCount];
    effectFrame = new int[slotCount];
    effectActive = new boolean[slotCount];
    effectOwner = new int[slotCount];
	}	 
	private final void initLevel() {
	int[] dmgBuffer = new int[6];
	int[] weaponDurability = new int[6];
	int[] recordBuffer = new int[6];
    gameTicks = 0L;
    cameraX=-1;
    cameraY=-1;
    tileTopLeft=0;
    tileTopRight=1;
    tileBottomLeft=2;
    tileBottomRight=3;
    currentSound=-1;
    currentTone=-1;
    layersReady=false;
    nextSoundTime=-1;
    pendingAdd=false;
    levelCleared=false;
    dying=false;
    deathFrame=0;
    liftInMotion=false;
    rocketLaunchTick=0;
    messageLine1=null;
    messageLine2=null;
    messageLine3=null;
    enemyTurned=false;
    menuSelection=0;
    menuSize=5;
    menuStart=0;
    rocketActive=false;
    bossAttackX=-100;
    bossHitTime=0;
    int stepMarker = -1;
    try {
       stepMarker = 100;
       // Level index maps to map index, and map index maps to backgroundIndex. Both GameData tables
       // must cover every levelIndex.
       this.mapIndex = GameData.levelMapIds[this.levelIndex];
       this.backgroundIndex = GameData.styleBackgrounds[this.mapIndex];
       stepMarker = 200;
       this.textLines = null;
       this.menuLineYs = null;
       this.menuLineXs = null;
       stepMarker = 300;
       this.initArrays();
       stepMarker = 400;
       if(!this.inTitle) {
          this.tileMap = null;
          this.loadMap(this.levelIndex);
          stepMarker = 500;
          this.setLevel(this.levelIndex);
       }

       stepMarker = 600;
       this.platformsFrozen = false;
       this.inTitle = false;
       this.maxEnergy = 100;
       this.levelScore = 0;
       this.animFrame = 0;
       this.bossX = 100;
       this.bossBaseY = 216;
       this.bossPhase = 0;
       this.bossAttacking = false;
       this.bossDiving = false;
       this.nearbyEnemies[0] = -1;
       this.activeButton = -1;
       this.weaponType = 1;
       this.ammoCount = 0;
       this.crouching = false;
       this.flashUntil = -1L;
       this.hostagesRescued = 0;
       this.energy = this.maxEnergy;
       this.lastJumpTime = -20L;
       if(this.levelIndex == 5) {
          this.facingLeft = true;
       } else {
          this.facingLeft = false;
       }

       this.heroLocked = false;
       this.lastShotTick = 0L;
       this.scoreShown = false;
       this.canAdvance = false;
       this.cameraBaseX = GameData.levelStartX[this.levelIndex];
       stepMarker = 700;
       this.cameraBaseY = 50;
       this.animLoops = false;
       int objectKind = 3;
       stepMarker = 4;
       this.hintIndex = 0;
       this.walkHintShown = false;
       stepMarker = 5;

       for(int index1 = 0; index1 < 20; ++index1) {
          this.effectActive[index1] = false;
       }

       stepMarker = 800;

       for(int index2 = 0; index2 < 6; ++index2) {
          explosionActive[index2] = false;
       }

       stepMarker = 900;
        setAnimSet(1, true);
        stopMusic(3);
        releaseKeys();

    } catch (Throwable e) {
       logError(new StringBuffer().append("initLevel").append(stepMarker).append(":").append(e).toString());
    }
 }		
	private final void loadSounds() {
		loadSoundClips();
		loadToneSounds();
	}	
	private final void loadSoundClips() { 
	for(int i=0; i<4; i++) { 
	try {
		InputStream initSound=getClass().getResourceAsStream("/sound"+i+".wav"); 	byte[] wavData=new byte[wavSizes[i]]; 
		initSound.read( wavData, 0, wavData.length ); 
		initSound.close(); 
		sounds[i] = new Sound(wavData, 5); 
		sounds[i].init(wavData, 5); 
	} catch (Exception e) {		
		logError("2ee2:"+e);
	} 
	}
}	
	private void loadToneSounds() {
		int i=0;
		try {
			toneClips = new Sound[toneFiles.length];
			for (i=0; i<toneFiles.length; i++) { try {	
		// Each tone is loaded in its own try block, so one missing .ott file does not stop the
		// rest from loading. Its entry in toneClips stays null, and playClip and stopMusic then
		// end up in their catch blocks.
		byte[] toneData=new byte[toneSizes[i]]; 	InputStream tone=getClass().getResourceAsStream("/"+toneFiles[i]); tone.read(toneData); tone.close(); 	toneClips[i] = new Sound( toneData, 1 ); } catch (Throwable e) {		logError("1#:"+e);
			}
		} } catch (Throwable e) {
					logError("ccc:"+e);
		}
	} 
	public final void playSound(int soundIndex) {  
		if (nextSoundTime != -1 && System.currentTimeMillis() < nextSoundTime) { return;} try { if (soundEnabled) { if (currentSound != -1) { sounds[currentSound].stop(); } currentSound = soundIndex;  nextSoundTime = System.currentTimeMillis() + soundCooldown; 	sounds[soundIndex].play(1);   }   } catch (Throwable e) {  
		logError("0mu:"+e);  }  }

	
	public final void playMusic(int index) {
		if (musicEnabled) { playClip( index );  }
	}
	public final void stopMusic(int i)
	   {
	      try
	      {
	         toneClips[ i ].stop();
	      }
	      catch(Throwable e)
	      {
	          logError("bss/:"+e);
	      }
	   }
		private void playClip(int clipIndex) {
			if (nextSoundTime != -1 && System.currentTimeMillis() < nextSoundTime) { return; }
			try { if (currentTone != -1) { toneClips[currentTone].stop(); }   currentTone = clipIndex;   nextSoundTime = System.currentTimeMillis() + toneCooldown;
				if (clipIndex >= 0 && clipIndex < toneClips.length) {
					toneClips[clipIndex].play(1); } } catch (Throwable e) { logError("xxx:"+e); }  }
	private final void loadImages() { int i=0;
	try { 
	if(midlet.bloodType==1) { 
		bloodSprites = loadShortArray("/bloodreds60.bin"); 
	} else if(midlet.bloodType==2) {
		bloodSprites = loadShortArray("/bloodwhites60.bin");
		} else {  bloodSprites = null; }

	setProgress(5);
	armSprites = loadShortArray("/arms60.bin");
	
badgeSprites = loadShortArray("/badge.bin");
setProgress(10);

setProgress(15);
menuFontImage = Image.createImage("/menufont.png");
setProgress(20);
backgroundPixels = loadShortArray("/mediabreaks60.bin");
setProgress(25);

wheelSprite = loadShortArray("/wheels60.bin");
clarenceBullets = loadShortArray("/clarencebullet.bin");
emilBullets = loadShortArray("/emilbullet.bin");
ed209Bullets = loadShortArray("/ed209bullet.bin");
rocketSprite = loadShortArray("/rockets60.bin");
setProgress(30);


deathSprite = loadShortArray("/robodeaths60.bin");
tilesetImages = new Image[3];
setProgress(35);
for(int i1 = 0; i1 < 3; ++i1) {
     this.tilesetImages[i1] = this.loadImage("/tilesetstyle" + i1 + "s60" + ".png");
     setProgress(35 + (i1 * 5));
  }
  this.bgImages = new Image[2];
  this.bgImages[0] = this.loadImage("/style0bgs60.png");
  setProgress(55);
  this.bgImages[1] = this.loadImage("/style1bgs60.png");
  setProgress(60);


this.legSprite = this.loadShortArray("/robobottoms60.bin");
this.upperBodySprite = this.loadShortArray("/robotops60.bin");
i=3;
 setProgress(65);
for(int type = 0; type < this.enemyFrames.length; ++type) {
    byte j = GameData.enemyLoadOrder[type];i=601;
    setProgress(65 + (type * 8)); 
    if(j != 4) {
       this.enemyFrames[j] = this.loadShortArray(GameData.enemySpriteFiles[j] + ".bin");
    }



	    if(j == 5) {
	       this.plasmaSprites = this.loadShortArray("/flames60.bin");
	    }

    if(GameData.enemyPartCounts[j] > 1) {
       this.enemyAnimFrames[j] = this.loadShortArray(GameData.enemyAnimFiles[j] + ".bin");
    }

    if(GameData.enemyBodyFiles[j] != null) {
       this.bodySprites[j] = this.loadShortArray(GameData.enemyBodyFiles[j] + ".bin");
    }

    if(GameData.enemyHasExtraFrames[j]) {
       this.extraFrameSets[j] = this.loadShortArray(GameData.enemyExtraFiles[j] + ".bin");
    }
 }

 // liftSprites is not allocated anywhere here. These stores need it to already hold at least two
 // rows, or the catch below logs lgi601.
 this.liftSprites[1] = this.loadShortArray("/liftocps60.bin");
this.liftSprites[0] = this.loadShortArray("/lifts60.bin");
this.digitSprite = this.loadShortArray("/numericfont.bin");



for(int  i1= 0; i1< 3; ++i1) {
     this.itemImages[i1] = Image.createImage("/" + GameData.itemImageFiles[i1] + ".png");
  }



}catch (Throwable e) {
       logError("lgi"+i+":"+e);
    } 
 }  
	public final void loadSprites() {
	try {
		powerupSprite = loadShortArray( "/powerupss60.bin" );
		jetFlameSprite = loadShortArray( "/jetflamess60.bin"  );
		weaponIconSprite = loadShortArray( "/weaponsicons60.bin"  );
		ammoLabelSprite = loadShortArray( "/infinitys60.bin"  );
	      explosionSprites = loadShortArray( "/explosions60.bin"  );
	      grenadeSprite = loadShortArray( "/grenades60.bin"  );
	      ammoSprites = loadShortArray( "/ammo.bin"  );
	      laserSprite = loadShortArray( "/laser.bin"  );
	      arrowSprites = loadShortArray( "/arrows60.bin"  );
	      sparkSprite = loadShortArray( "/spark.bin"  );
	} catch ( Throwable e ) {  System.out.println( "lgr1:" + e );  } }
	private void setProgress(int progressValue)
	{
		if ( progressValue > 174) { progressValue = 174; } barWidth=progressValue;		repaint();
		serviceRepaints();
	}
	    private final short[] loadShortArray(String name) {
	        short[] result = null;
	        try {
	            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(name));
	            // the file starts with two dimensions whose product is the number of values that follow
	            result = new short[(short)stream.readUnsignedShort() * (short)stream.readUnsignedShort()];	            
	            for (int i = 0; i < result.length; i++) { result[i] = (short) stream.readUnsignedShort(); }
	            stream.close(); stream = null;
	        } catch (Throwable e) {
	            logError(name+","+e);
	        }  return result; }
	    private final Image loadImage(String name) {
	        Image image = null;
	        try { image = Image.createImage(name);
	        } catch (Throwable e) { logError(name+","+e);} return image; }
	    /**
	     * Scans the first activeCount items for one under the player's feet. The player's
	     * horizontal span is narrowed to playerX+12 .. playerX+34, and the probe point is 3 pixels
	     * below the player's bottom edge. On a hit it returns how deep that point lies inside the
	     * platform, plus 3. For example, with playerY=40, playerHeight=20 and itemY=60, the probe
	     * is at 63 and the result is 6. If no item is hit it returns 999.
	     */
	    private int findPlatformOffset() { for (int i = 0; i < this.activeCount; i++) {  if (this.itemActive[i])   {int k = this.playerX + 12;int j3 = k + 36 - 2 - 12;int kind = this.itemKinds[i]; if (j3 > this.itemXs[i] && k < this.itemXs[i] + GameData.itemWidths[kind]) { int j5 = (this.playerY + this.playerHeight + 3);
	        if ((j5 >= this.itemYs[i]) && (j5 <= this.itemYs[i] + GameData.itemHeights[kind])) { return j5 - this.itemYs[i] + 3;          }        }}} return 999;}    
   private final void checkRescues()
   {
      if(!this.onGround)
      {
         return;
      }
      try
      {
         for(int i = 0; i < 20; i++)
         {
            // nearbyEnemies is a list ended by -1. It is scanned up to 20 entries, and the scan
            // stops at the first -1.
            int index = this.nearbyEnemies[i];
            if(index == -1)
            {
               return;
            }
            if((this.enemyActive[index] && this.enemyKind[index] == 3 || this.criminalStunned[index]) && this.playerX + 59 > this.enemyX[index] && this.playerX < this.enemyX[index] + GameData.enemyWidths[this.enemyKind[index]] && this.playerY < this.enemyY[index] + GameData.enemyHeights[this.enemyKind[index]] && this.playerY + this.playerHeight > this.enemyY[index])
            {
               this.enemyActive[index] = false;
               if(this.enemyKind[index] == 3)
               {
                  this.levelScore += 1000;
                  this.hostagesRescued++;
                  // -1 in hostagesPerLevel means the level has no hostage target. Otherwise the
                  // level ends once hostagesRescued reaches that count.
                  int code = GameData.hostagesPerLevel[this.levelIndex];
                              if(code != -1 && this.hostagesRescued >= code) 
                              { completeLevel();  }
              			else {

                  if(GameData.hostagesPerLevel[this.levelIndex] != -1) {
                        int remaining = GameData.hostagesPerLevel[this.levelIndex] - this.hostagesRescued;
                         showMessage( "HOSTAGES", "LEFT: " + remaining);
                     }

                  this.spawnPickup(1, this.enemyX[index], this.enemyY[index]);
                  if(this.soundEnabled) {
                     this.playClip(4);
                  }
            	  } 
               }
               else if(this.criminalStunned[index])
               {
                  this.levelScore += 500;
                   showMessage( "Criminal arrested!");
                   this.criminalStunned[index] = false;
                   checkLevelClear();
                  if(this.soundEnabled)
                  {
                     this.playClip(5);
                  }
               }
            }
         }
      }
      catch(Throwable e)
      {
           logError(",d,:"+e);
      }
   }

    /**
     * Returns false when an active item, a blocking enemy or a wall stands just right of the
     * player. It also runs checkRescues and collectItems first, so every move check advances them.
     */
    private final boolean canMoveRight() {
        this.checkRescues();
        this.collectItems();
        for (int i = 0; i < this.activeCount; i++) {
            if (this.itemActive[i]) {
                int frontX = this.playerX + 36 + 5;
                int kind = this.itemKinds[i];
                if (frontX > this.itemXs[i] && frontX < this.itemXs[i] + GameData.itemWidths[kind]) {
                    int top = this.playerY + 10;
                    int bottom = this.playerY + this.playerHeight - 5;
                    int itemTop = this.itemYs[i];
                    int itemBottom = itemTop + GameData.itemHeights[kind];
                    if (bottom >= itemTop && top < itemBottom) {
                        return false;
                    }
                }
            }
        }
        if (this.hitsEnemy(true)) {
            return false;
        }
        int tileX = (cameraBaseX + this.cameraX + 1 + 36) / 24;
        int tileY = (cameraBaseY + this.cameraY + this.playerHeight - 8) / 24;
        if (tileX > 0 && tileX < this.mapColumns && tileY > 0 && tileY < this.mapRows) {
            this.probeTileX = tileX;
            this.probeTileY = tileY;
            this.probeTileYAbove = tileY - 1;
            if (this.isSolid(this.tileMap[this.probeTileX][this.probeTileY])) {
                if (this.isSolid(this.tileMap[this.probeTileX][this.probeTileY + 1])) {
                    return false;
                }
            } else if (this.isSolid(this.tileMap[tileX][this.probeTileYAbove]) && this.isSolid(this.tileMap[tileX][this.probeTileYAbove + 1])) {
                return false;
            }
        }
        return true;
    }

    private final boolean canMoveLeft() {
        this.checkRescues();
        this.collectItems();
        for (int i = 0; i < this.activeCount; i++) {
            if (this.itemActive[i]) {
                int frontX = this.playerX - 4;
                if (frontX > this.itemXs[i] && frontX < this.itemXs[i] + GameData.itemWidths[this.itemKinds[i]]) {
                    int kind = this.itemKinds[i];
                    int top = this.playerY + 10;
                    int bottom = this.playerY + this.playerHeight - 5;
                    int itemTop = this.itemYs[i];
                    int itemBottom = itemTop + GameData.itemHeights[kind];
                    if (bottom >= itemTop && top < itemBottom) {
                        return false;
                    }
                }
            }
        }
        if (this.hitsEnemy(false)) {
            return false;
        }
        int tileX = (cameraBaseX + this.cameraX - 1) / 24;
        int tileY = (cameraBaseY + this.cameraY + this.playerHeight - 8) / 24;
        if (tileX > 0 && tileX < this.mapColumns && tileY > 0 && tileY < this.mapRows) {
            this.probeTileX = tileX;
            this.probeTileY = tileY;
            this.probeTileYAbove = tileY - 1;
            if (this.isSolid(this.tileMap[this.probeTileX][this.probeTileY])) {
                if (this.isSolid(this.tileMap[this.probeTileX][this.probeTileY + 1])) {
                    return false;
                }
            } else if (this.isSolid(this.tileMap[tileX][this.probeTileYAbove]) && this.isSolid(this.tileMap[tileX][this.probeTileYAbove + 1])) {
                return false;
            }
        }
        return true;
    }

    // Only enemy kinds 7 and 12 block the player's way.
    private final boolean hitsEnemy(boolean movingRight) {
        for (int i = 0; i < 20; i++) {
            int enemy = this.nearbyEnemies[i];
            if (enemy == -1) {
                break;
            }
            int edgeX;
            if (movingRight) {
                edgeX = this.playerX + 59 - 10;
            } else {
                edgeX = this.playerX - 10;
            }
            if (this.enemyKind[enemy] == 7) {
                if (edgeX > this.enemyX[enemy] && this.playerY + this.playerHeight > this.enemyY[enemy] && this.playerY < this.enemyY[enemy] + GameData.enemyHeights[this.enemyKind[enemy]]) {
                    return true;
                }
            } else if (this.enemyKind[enemy] == 12 && edgeX > this.enemyX[enemy] - 5 && this.playerY + this.playerHeight > this.enemyY[enemy] && this.playerY < this.enemyY[enemy] + GameData.enemyHeights[this.enemyKind[enemy]]) {
                return true;
            }
        }
        return false;
    }

    private final boolean canStepRight(int i) {
        if (this.mapIndex == 2) {
            int tileX = (this.enemyX[i] + GameData.enemyWidths[this.enemyKind[i]]) / 24 + 1;
            int tileY = (this.enemyY[i] + GameData.enemyHeights[this.enemyKind[i]]) / 24 + 1;
            if (tileX > -1 && tileY > -1 && tileX < this.mapColumns && tileY < this.mapRows && this.tileMap[tileX][tileY] == 20) {
                return false;
            }
        }
        int tileX = (this.enemyX[i] + GameData.enemyWidths[this.enemyKind[i]]) / 24 + 1;
        int tileY = (this.enemyY[i] + GameData.enemyHeights[this.enemyKind[i]]) / 24 - 1;
        return tileX <= -1 || tileY <= -1 || tileX >= this.mapColumns || tileY >= this.mapRows || !this.isSolid(this.tileMap[tileX][tileY]);
    }

    /**
     * This is the left-hand twin of canStepRight, probing the column before enemyX / 24.
     */
    private final boolean canStepLeft(int i) {
        if (this.mapIndex == 2) {
            int tileX = this.enemyX[i] / 24 - 1;
            int tileY = (this.enemyY[i] + GameData.enemyHeights[this.enemyKind[i]]) / 24 + 1;
            if (tileX > -1 && tileY > -1 && tileX < this.mapColumns && tileY < this.mapRows && this.tileMap[tileX][tileY] == 20) {
                return false;
            }
        }
        int tileX = this.enemyX[i] / 24 - 1;
        int tileY = (this.enemyY[i] + GameData.enemyHeights[this.enemyKind[i]]) / 24 - 1;
        return tileX <= -1 || tileY <= -1 || tileX >= this.mapColumns || tileY >= this.mapRows || !this.isSolid(this.tileMap[tileX][tileY]);
    }

    private final void loadMap(int i) {
        try {
            this.tileMap = null;
            DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/maps.bin"));
            int stage = 100;
            short mapCount = dataInputStream.readShort();
            stage = 101;
            int index = 0;
            while (index < mapCount) {
                stage = 102;
                int length = dataInputStream.readInt();
                if (index != i) {
                    dataInputStream.skipBytes(length);
                    ++index;
                    continue;
                }
                stage = 103;
                this.mapColumns = dataInputStream.readByte();
                this.mapRows = dataInputStream.readByte();
                this.levelHeightPx = this.mapRows * 24;
                this.tileMap = new byte[this.mapColumns][this.mapRows];
                for (int row = 0; row < this.mapRows; ++row) {
                    for (int col = 0; col < this.mapColumns; ++col) {
                        this.tileMap[col][row] = (byte) (dataInputStream.readByte() - 1);
                    }
                }
                stage = 104;
                this.cameraX = dataInputStream.readByte() * 24 - 59 + 5;
                if (this.levelIndex == 0) {
                    this.cameraX += 10;
                } else if (this.levelIndex == 1) {
                    this.cameraX += 60;
                }
                this.cameraY = dataInputStream.readByte() * 24 - (50 + this.playerHeight) + 32;
                stage = 105;
                short objectCount = dataInputStream.readShort();
                for (int l = 0; l < objectCount; ++l) {
                    this.spawnPickup(dataInputStream.readByte(), dataInputStream.readByte() * 24, (dataInputStream.readByte() - 1) * 24);
                }
                stage = 106;
                // enemyCount sizes every enemy array below.
                this.enemyCount = dataInputStream.readShort();
                stage = 1;
                this.enemyActive = new boolean[this.enemyCount];
                this.enemyX = new int[this.enemyCount];
                this.enemyY = new int[this.enemyCount];
                this.enemyKind = new int[this.enemyCount];
                this.enemyLoops = new boolean[this.enemyCount];
                this.enemyFacing = new int[this.enemyCount];
                this.enemyState = new int[this.enemyCount];
                this.enemyFrame = new int[this.enemyCount];
                this.enemyHealth = new int[this.enemyCount];
                this.enemyHitUntil = new long[this.enemyCount];
                this.stateStartTimes = new long[this.enemyCount];
                this.enemyAux = new int[this.enemyCount];
                this.criminalStunned = new boolean[this.enemyCount];
                this.enemyVelX = new byte[this.enemyCount];
                this.enemyVelY = new byte[this.enemyCount];
                stage = 2;
                for (int j = 0; j < this.enemyCount; ++j) {
                    this.enemyKind[j] = dataInputStream.readByte();
                    this.enemyX[j] = (short) (dataInputStream.readByte() * 24) + 5;
                    this.enemyY[j] = (short) (dataInputStream.readByte() * 24 - GameData.enemyHeights[this.enemyKind[j]]);
                    if (this.enemyKind[j] == 4) {
                        this.enemyX[j] -= 15;
                        this.enemyY[j] += 35;
                    } else if (this.enemyKind[j] == 8) {
                        this.enemyVelX[j] = (byte) (random.nextInt() % 3 / 2 + 3);
                    } else if (this.enemyKind[j] == 12) {
                        this.enemyY[j] += 16;
                    } else if (this.enemyKind[j] == 7) {
                        this.enemyY[j] += 29;
                    }
                    this.stateStartTimes[j] = gameTicks + GameData.enemyFireDelays[this.enemyKind[j]] + random.nextInt() % 10;
                    this.enemyActive[j] = true;
                    this.criminalStunned[j] = false;
                    // setEnemyState sees the stored kind, because the per-level swaps below happen
                    // after it. Health, however, is taken from the swapped kind.
                    this.setEnemyState(j, 0, true);
                    // Some levels swap enemy kinds for their own variants.
                    if (this.levelIndex == 1 && this.enemyKind[j] == 2) {
                        this.enemyKind[j] = 12;
                    } else if (this.levelIndex == 7 && this.enemyKind[j] == 0) {
                        this.enemyKind[j] = 13;
                    } else if ((this.levelIndex == 4 || this.levelIndex == 9) && this.enemyKind[j] == 6) {
                        this.enemyKind[j] = 14;
                    } else if (this.levelIndex == 4 && j == 19) {
                        this.enemyKind[j] = 14;
                    }
                    this.enemyHealth[j] = GameData.enemyMaxHealth[this.enemyKind[j]];
                }
                stage = 3;
                this.buttonX = new int[dataInputStream.readByte()];
                for (int j = 0; j < this.buttonX.length; ++j) {
                    this.buttonX[j] = dataInputStream.readByte();
                }
                this.liftCount = dataInputStream.readInt();
                this.liftX = new int[this.liftCount];
                this.liftY = new int[this.liftCount];
                this.platformMin = new int[this.liftCount];
                this.platformMax = new int[this.liftCount];
                this.liftMoving = new boolean[this.liftCount];
                this.itemToggled = new boolean[this.liftCount];
                int liftOffset = -16;
                int liftBase = 4;
                for (int l = 0; l < this.liftCount; ++l) {
                    this.liftX[l] = dataInputStream.readInt() * 3 / 2;
                    this.platformMin[l] = dataInputStream.readInt() * 3 / 2 + liftBase;
                    this.platformMax[l] = dataInputStream.readInt() * 3 / 2 + liftBase;
                    if (dataInputStream.readInt() == 0) {
                        this.itemToggled[l] = false;
                        this.liftY[l] = this.platformMin[l];
                    } else {
                        this.itemToggled[l] = true;
                        this.liftY[l] = this.platformMax[l];
                    }
                    this.liftMoving[l] = false;
                    this.liftInMotion = false;
                    if (this.levelIndex == 7) {
                        this.itemToggled[l] = false;
                        this.liftMoving[l] = true;
                    }
                    this.liftX[l] += liftOffset - 7;
                }
                stage = 4;
                byte eventCount = dataInputStream.readByte();
                this.levelEvents = new byte[eventCount];
                for (int l = 0; l < eventCount; ++l) {
                    this.levelEvents[l] = dataInputStream.readByte();
                }
                this.activeCount = dataInputStream.readShort();
                this.itemXs = new int[this.activeCount];
                this.itemYs = new int[this.activeCount];
                this.itemKinds = new int[this.activeCount];
                this.objectVisible = new boolean[this.activeCount];
                this.itemActive = new boolean[this.activeCount];
                this.itemTimers = new int[this.activeCount];
                for (int l = 0; l < this.activeCount; ++l) {
                    this.itemXs[l] = dataInputStream.readByte() * 24;
                    this.itemYs[l] = (dataInputStream.readByte() + 1) * 24;
                    this.itemKinds[l] = dataInputStream.readByte();
                    this.itemYs[l] -= GameData.itemHeights[this.itemKinds[l]];
                    this.itemXs[l] -= GameData.itemWidths[this.itemKinds[l]] - 24;
                    this.objectVisible[l] = true;
                    this.itemActive[l] = false;
                    this.itemTimers[l] = GameData.itemDefaultTimers[this.itemKinds[l]];
                }
                stage = 5;
                break;
            }
            dataInputStream.close();
            DataInputStream released = null;
            this.prepareLayers();
        } catch (Throwable e) {
            logError(";s;s:" + e);
        }
    }

    public final void setSplashState(int n) {
        // The logo screen image must be loaded before refreshScreen uses splashState.
        this.loadLogoScreen(n);
        this.splashState = n;
        this.refreshScreen();
    }

    public final void setMenuScreen(int k) {
        this.menuScreen = k;
    }

    private final void updateMenu() {
        if (this.menuScreen == 16) {
            if (this.menuSelection == 0) {
                if (this.continuesLeft > 0) {
                    this.menuSelection = 0;
                    this.menuSize = 1;
                    this.menuStart = 0;
                    this.menuScreen = 17;
                } else {
                    this.resetProgress();
                    this.saveGame();
                    this.startLevel();
                }
            } else if (this.continuesLeft <= 0 || this.menuSelection != 1) {
                this.menuScreen = 1;
                this.menuSelection = 0;
                this.menuSize = 5;
                this.menuStart = 0;
            } else {
                this.totalScore = 0;
                if (this.continuesLeft <= 0) {
                    this.resetProgress();
                } else {
                    --this.continuesLeft;
                }
                this.saveGame();
                this.startLevel();
            }
        } else if (this.menuScreen == 1) {
            if (this.menuSelection == 0) {
                this.menuScreen = 16;
                this.menuSelection = 0;
                if (this.continuesLeft > 0 && this.levelIndex > 0) {
                    this.menuSize = 2;
                    this.menuSelection = 1;
                } else {
                    this.menuSize = 1;
                }
                this.menuStart = 0;
            } else if (this.menuSelection == 1) {
                this.menuScreen = 5;
                this.menuSelection = 0;
            } else if (this.menuSelection == 3) {
                this.menuSelection = 0;
                this.menuSize = 3;
                this.menuStart = 0;
                this.menuScreen = 3;
            } else if (this.menuSelection == 4) {
                // about.
                this.setMenuText("Robocop v0.2.2 ROBOCOP(TM) & (C) 2004 Sample Film Studio. All Rights Reserved. Published by Acme Mobile, a division of Example Holdings Inc. (C) 2004. Support contact: support@publisher.example. CREDITS: Code - Alex Sample. Design - Sam Example. Production - Jordan Demo. Art - Casey Placeholder, Robin Test.");
                this.menuScreen = 14;
            } else if (this.menuSelection == 2) {
                // help.
                this.menuSelection = 0;
                this.menuSize = 5;
                this.menuStart = 0;
                this.menuScreen = 4;
            } else if (this.menuSelection == 5) {
                // Quit
                this.menuSelection = 0;
                this.menuSize = 1;
                this.menuStart = 0;
                this.barWidth = 0;
                this.menuScreen = 15;
            }
        } else if (this.menuScreen == 17) {
            if (this.menuSelection == 0) {
                this.resetProgress();
                this.saveGame();
                this.startLevel();
            } else if (this.menuSelection == 1) {
                this.menuScreen = 16;
                this.menuSelection = 0;
                if (this.continuesLeft > 0 && this.levelIndex > 0) {
                    this.menuSize = 2;
                    this.menuSelection = 1;
                } else {
                    this.menuSize = 1;
                }
                this.menuStart = 0;
            }
        } else if (this.menuScreen == 15) {
            // QUIT??
            if (this.menuSelection == 0) {
                try {
                    this.setSplashState(3);
                    this.stopMusic(3);
                    this.waitForFrame(2000);
                } catch (Throwable e) {
                    logError("2..s:" + e);
                }
                this.midlet.destroyApp(true);
            } else if (this.menuSelection == 1) {
                this.menuSelection = 0;
                this.menuSize = 5;
                this.menuStart = 0;
                this.menuScreen = 1;
            }
        } else if (this.menuScreen == 5) {
            this.menuScreen = 1;
        } else if (this.menuScreen == 4) {
            // "Help"
            if (this.menuSelection == 0) {
                this.setMenuText("Your life as agent Murphy ended  when criminals shot you dead - OCP, a powerful corporation, used your undamaged brain to create a super cop, half man, half machine. the most powerful cop in town - ROBOCOP!");
                this.menuScreen = 7;
            } else if (this.menuSelection == 5) {
                this.menuSelection = 0;
                this.menuSize = 5;
                this.menuStart = 0;
                this.menuScreen = 1;
            } else if (this.menuSelection == 1) {
                this.setMenuText("Move Left - 4 or D-pad left. Move Right - 6 or D-pad right. Jump - 7, 9 or D-pad up. Crouch - 8 or D-pad down.");
                this.menuScreen = 8;
            } else if (this.menuSelection == 2) {
                this.setMenuText("Use the lift - 0. Set hostages free or arrest criminals - walk to them. Bad guys may surrender allowing you to arrest them.");
                this.menuScreen = 9;
            } else if (this.menuSelection == 3) {
                this.setMenuText("Shoot Up Left - 1. Shoot Up - 2. Shoot Up Right - 3. Shoot Forward - 5 or press D-pad.");
                this.menuScreen = 10;
            } else if (this.menuSelection == 4) {
                this.setMenuText("Toggle sound On or Off - Star Key. Pause - Left Soft Key. Menu Navigation: Move up - 2 or D-pad up. Move down - 8 or D-pad down. Select - 5 or press D-pad.");
                this.menuScreen = 12;
            }
        } else if (this.menuScreen == 8 || this.menuScreen == 10 || this.menuScreen == 9 || this.menuScreen == 7 || this.menuScreen == 12) {
            this.menuScreen = 4;
        } else if (this.menuScreen == 14) {
            this.menuScreen = 1;
        } else if (this.menuScreen == 11) {
            this.menuScreen = 3;
        } else if (this.menuScreen == 3) {
            if (this.menuSelection == 0) {
                this.toggleSound();
            } else if (this.menuSelection == 1) {
                if (this.musicEnabled) {
                    this.musicEnabled = false;
                    this.stopMusic(3);
                } else {
                    this.musicEnabled = true;
                    this.playMusic(3);
                }
                this.saveGame();
            } else if (this.menuSelection == 3) {
                // Back to the Menu
                this.menuSize = 5;
                this.menuStart = 0;
                this.menuScreen = 1;
                this.menuSelection = 0;
            } else if (this.menuSelection == 2) {
                if (this.hintsEnabled) {
                    this.hintsEnabled = false;
                } else {
                    this.hintsEnabled = true;
                }
                this.saveGame();
            }
        }
    }

    private final void loadLogoScreen(int n) {
        try {
            if (n == 2) {
                this.logoScreenImage = Image.createImage("/mgms60.png");
            }
        } catch (Throwable e) {
            logError("dsn#:" + e);
        }
    }

    public final void releaseLogoScreen() {
        this.logoScreenImage = null;
    }

    private final void resetGame() {
        try {
            this.showConfirm = false;
            this.paused = false;
            this.gameRunning = false;
            this.canAdvance = false;
            this.heroLocked = false;
            if (this.levelIndex == 0) {
                this.continuesLeft = 0;
            }
            this.menuScreen = 1;
            this.frameCount = 0;
            gameTicks = 0L;
            this.playMusic(3);
        } catch (Throwable e) {
            logError("-d-:" + e);
        }
    }

    private final void startLevel() {
        this.menuScreen = 0;
        this.canAdvance = false;
        this.paused = false;
        this.waitingForKey = true;
        this.cursor = 0;
    }

    final Vector splitText(String string, char c) {
        String string2;
        short start = 0;
        short end;
        Vector vector = new Vector();
        if (string == null || string.length() == 0) {
            return vector;
        }
        string2 = string.trim();
        if (!string2.endsWith(String.valueOf(c))) {
            string2 = string2 + c;
        }
        start = 0;
        for (end = (short) string2.indexOf(c, start); end >= 0; end = (short) string2.indexOf(c, start)) {
            vector.addElement(string2.substring(start, end));
            start = (short) (end + 1);
        }
        return vector;
    }

    final Vector wrapText(int maxWidth, String string) {
        try {
            if (string == null) {
                return null;
            }
            Vector vector = new Vector();
            if (string.trim().length() == 0) {
                vector.addElement("");
                return vector;
            }
            Vector split = this.splitText(string, ' ');
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append((String) split.elementAt(0));
            String lastWord = "";
            for (short idx = 1; idx < split.size(); ++idx) {
                String word = (String) split.elementAt(idx);
                String lastLastWord = "";
                if (lastWord.length() > 1) {
                    lastLastWord = lastWord.substring(lastWord.length() - 2, lastWord.length());
                }
                if (this.measureText(stringBuffer.toString() + " " + word) > maxWidth || lastLastWord.equals("\\n")) {
                    vector.addElement(stringBuffer.toString());
                    stringBuffer.setLength(0);
                } else {
                    stringBuffer.append(" ");
                }
                stringBuffer.append(word);
                lastWord = word;
            }
            vector.addElement(stringBuffer.toString());
            vector.trimToSize();
            return vector;
        } catch (Throwable e) {
            logError("]]:" + e);
            return null;
        }
    }

    private final void setMenuText(String string) {
        this.pathIndex = 0;
        Vector lines = this.wrapText(172, string);
        int top = 12;
        int offset = 0;
        int count = lines.size();
        this.textLines = new String[count];
        this.menuLineYs = new int[count];
        this.menuLineXs = new int[count];
        for (int i = 0; i < count; i++) {
            this.textLines[i] = this.fixSeparators((String) lines.elementAt(i));
            this.menuLineYs[i] = top + offset;
            this.menuLineXs[i] = 12;
            offset += 11;
        }
    }

    private final String fixSeparators(String string) {
        return string.replace('_', '.');
    }

    private final void drawSplash(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(this.splashImage, 0, this.logoImage.getHeight(), this.anchorFlags);
        graphics.drawImage(this.logoImage, 0, 0, this.anchorFlags);
        graphics.drawImage(this.publisherImage, (176 - this.publisherImage.getWidth()) / 2, 208 - this.publisherImage.getHeight(), this.anchorFlags);
    }

    private final void loadSplash(Graphics graphics, boolean bl) {
        try {
            if (this.splashImage == null) {
                this.splashImage = Image.createImage("/robosplashs60.png");
            }
            if (this.logoImage == null) {
                this.logoImage = Image.createImage("/logo.png");
            }
            if (this.publisherImage == null) {
                this.publisherImage = Image.createImage("/dbis60.png");
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 208);
            graphics.drawImage(this.splashImage, 0, this.logoImage.getHeight(), this.anchorFlags);
            graphics.drawImage(this.logoImage, 0, 0, this.anchorFlags);
            graphics.drawImage(this.publisherImage, (176 - this.publisherImage.getWidth()) / 2, 208 - this.publisherImage.getHeight(), this.anchorFlags);
        } catch (Throwable e) {
            logError("-]-:" + e);
        }
    }

    private final void drawCursor(Graphics g) {
        int y = 80 + menuSelection * 16 + 1;
        drawFrame(g, badgeSprites, 4, y, GameData.cursorFrames[cursorFrame], 12, 12, false);
        ++cursorFrame;
        if (cursorFrame >= GameData.cursorFrames.length) {
            cursorFrame = 0;
        }
    }

    /**
     * Sets the continues from the difficulty. It also sets both maxEnergy and energy
     * to 100, so addHealth starts at its upper clamp.
     */
    private final void resetProgress() {
        totalScore = 0;
        levelScore = 0;
        levelIndex = 0;
        continuesLeft = GameData.startingContinues[difficulty];
        maxEnergy = 100;
        energy = maxEnergy;
        finishing = false;
    }

    private final void setLevel(int level) {
        levelIndex = level;
    }

    private final int rankOf(int score) {
        for (int i = 0; i < highScoreValues.length; i++) {
            if (score > highScoreValues[i]) {
                return i;
            }
        }
        return -1;
    }

    private final void toggleSound() {
        if (soundEnabled) {
            soundEnabled = false;
        } else {
            soundEnabled = true;
            playClip(2);
        }
        saveGame();
    }

    private final void drawTextCentered(Graphics g, String s, int y) {
        drawText(g, s, 88 - measureText(s) / 2, y);
    }

    public final void saveGame() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bos);
            data.writeInt(totalScore);
            data.writeInt(currentScore);
            data.writeInt(levelIndex);
            data.writeInt(continuesLeft);
            for (int i = 0; i < highScoreValues.length; ++i) {
                data.writeInt(highScoreValues[i]);
                data.writeUTF(highScoreNames[i]);
            }
            data.writeBoolean(musicEnabled);
            data.writeBoolean(soundEnabled);
            data.writeBoolean(hintsEnabled);
            data.writeInt(difficulty);
            GameScreen.writeStore(bos.toByteArray(), "store");
            bos.close();
            data.close();
            return;
        } catch (Throwable ex) {
            GameScreen.logError("zw4:" + ex);
            return;
        }
    }

    // replaces the whole record store with a single record
    protected static final void writeStore(byte[] data, String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (store != null) {
                store.closeRecordStore();
                RecordStore.deleteRecordStore(name);
                store = RecordStore.openRecordStore(name, true);
                store.addRecord(data, 0, data.length);
                store.closeRecordStore();
                store = null;
            }
        } catch (Throwable ex) {
            GameScreen.logError("1ff:" + ex);
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex2) {
                    GameScreen.logError("E2:" + ex2);
                }
                store = null;
                System.gc();
            }
        }
    }

    public final byte[] readStore(String name) {
        RecordStore store = null;
        try {
            if (RecordStore.listRecordStores() == null) {
                return null;
            }
            store = RecordStore.openRecordStore(name, false);
            byte[] recordData = store.getRecord(1);
            store.closeRecordStore();
            return recordData;
        } catch (Throwable ex) {
            GameScreen.logError("BS:" + ex);
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex2) {
                    GameScreen.logError("E3:" + ex2);
                }
            }
            return null;
        }
    }

    public final void loadGame() {
        try {
            byte[] store = readStore("store");
            if (store == null) {
                return;
            }
            ByteArrayInputStream bis =
                    new ByteArrayInputStream(store);
            DataInputStream data = new DataInputStream(bis);
            totalScore = data.readInt();
            currentScore = data.readInt();
            levelIndex = data.readInt();
            continuesLeft = data.readInt();
            for (int i = 0; i < highScoreValues.length; ++i) {
                highScoreValues[i] = data.readInt();
                highScoreNames[i] = data.readUTF();
            }
            musicEnabled = data.readBoolean();
            soundEnabled = data.readBoolean();
            hintsEnabled = data.readBoolean();
            difficulty = data.readInt();
            bis.close();
            data.close();
            return;
        } catch (Throwable t) {
        }
    }

    private final void drawPanel(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(-1);
        for (int i = 0; i < textLines.length; ++i) {
            drawText(g, textLines[i], 3, 4 + i * 12 + pathIndex * 12);
        }
    }

    private final void drawMenuItems(Graphics g, int offsetY) {
        for (int i = 0; i < textLines.length; ++i) {
            drawText(g, textLines[i], 3, offsetY + (4 + i * 12));
        }
    }

    public final void startGame() {
        // progress marker while loading
        int step = 0;
        try {
            setSplashState(2);
            step = 1;
            releaseLogoScreen();
            step = 2;
            setSplashState(3);
            loadSprites();
            step = 3;
            loadImages();
            step = 4;
            loadSounds();
            step = 5;
            buildGlyphOffsets();
            splashState = 0;
            setMenuScreen(1);
            step = 6;
            loadGame();
            step = 7;
            tileImages = new Image[4];
            layerGraphics = new Graphics[4];
            for (int i = 0; i < 4; ++i) {
                tileImages[i] = Image.createImage(176, 208);
                layerGraphics[i] = tileImages[i].getGraphics();
            }
            step = 8;
            playMusic(3);
            step = 9;
            GameMIDlet.display.callSerially(this);
            return;
        } catch (Throwable ex) {
            GameScreen.logError("IOUE:" + ex);
            return;
        }
    }

    // busy-waits until the frame is ready or the time runs out
    private final void waitForFrame(int millis) {
        keyWasPressed = false;
        long curTime = System.currentTimeMillis();
        while ((!keyWasPressed) && (System.currentTimeMillis()
                < curTime + millis)) {
            Thread.yield();
        }
    }

    /**
     * Does nothing while splashState is above 0. Otherwise it pauses, marks the game as
     * interrupted if a round was running or won, and repaints at once.
     */
    protected final void hideNotify() {
        if (splashState > 0) {
            return;
        }
        releaseKeys();
        stopMusic(3);
        if (gameRunning || waitingForKey) {
            initialized = true;
        }
        refreshScreen();
    }

    private final boolean isSolid(int dy) {
        if ((dy >= 0) && (dy < GameData.tileLimits[mapIndex])) {
            return true;
        }
        return false;
    }

    private final void resetAnimation() {
        try {
            animStep = 0;
            animFrame = 0;
            if (onGround) {
                if (animSet == 4) {
                    setAnimSet(3, true);
                } else if ((leftPressed)
                        || (rightHeld)) {
                    setAnimSet(0, true);
                } else {
                    setAnimSet(1, true);
                }
            } else {
                setAnimSet(5, true);
            }
            return;
        } catch (Throwable ex2) {
            logError(";s;S:" + ex2);
            return;
        }
    }

    // digits 0-9, '%' is glyph 10
    private final void drawDigits(Graphics g, String text, int x0, int y0) {
        try {
            int dx;
            int x = x0;
            int y = y0;
            int w = 6;
            int h = 9;
            for (int i = 0; i < text.length(); ++i) {
                if (text.charAt(i) == 37) {
                    dx = 10;
                } else {
                    dx = Integer.parseInt(text.substring(i, i + 1));
                }
                drawFrame(g, digitSprite, x, y, dx, w, h, false);
                x += w + 1;
            }
            return;
        } catch (Throwable ex3) {
        }
    }

    private final void drawText(Graphics g, String text, int x, int y) {
        int xPos;
        char cChar;
        int charDef = -1;
        try {
            xPos = x;
            int yPos = y;
            int w = 10;
            int h = 12;
            for (int i = 0; i < text.length(); ++i) {
                cChar = text.charAt(i);
                if (cChar == 32) {
                    xPos += 4;
                } else {
                    charDef = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ'#ÏÂÇÔÈÑ()?@.-ÌÀÙ:,¿ÉÚÓÁÍ!¡ÄÜÖÒßÊÛÎ&".indexOf(text.charAt(i));
                    if (charDef != -1) {
                        drawImageFrame(g, menuFontImage, xPos, yPos, charDef, w, h, false, "cv-1");
                        xPos += w - 2;
                    } else {
                        charDef = "0123456789abcdefghijklmnopqrstuvwxyz'#ïâçôèñ()?@.-ìàù:,¿éúóáí!¡äüöòßêûî&".indexOf(text.charAt(i));
                        if (charDef != -1) {
                            drawImageFrame(g, menuFontImage, xPos, yPos, charDef, w, h, false, "mf");
                            xPos += w - 2;
                        }
                    }
                }
            }
            return;
        } catch (Throwable ex4) {
            logError("PPW:" + ex4);
        }
    }

    // text on a dark grey box
    private final void drawTextBox(Graphics g, String text, int x0, int y0) {
        int w = 10;
        int h = 12;
        g.setColor(70, 70, 70);
        g.fillRect(x0, y0, measureText(text) + 4, h + 3);
        int charDef = -1;
        try {
            int x = x0;
            int y = y0;
            for (int i = 0; i < text.length(); ++i) {
                if (text.charAt(i) == 32) {
                    x += 4;
                } else {
                    charDef = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ'#ÏÂÇÔÈÑ()?@.-ÌÀÙ:,¿ÉÚÓÁÍ!¡ÄÜÖÒßÊÛÎ&".indexOf(text.charAt(i));
                    if (charDef != -1) {
                        drawImageFrame(g, menuFontImage, x, y, charDef, w, h, false, "cv-1");
                        x += w - 2;
                    } else {
                        charDef = "0123456789abcdefghijklmnopqrstuvwxyz'#ïâçôèñ()?@.-ìàù:,¿éúóáí!¡äüöòßêûî&".indexOf(text.charAt(i));
                        if (charDef != -1) {
                            drawImageFrame(g, menuFontImage, x, y, charDef, w, h, false, "mf");
                            x += w - 2;
                        }
                    }
                }
            }
            return;
        } catch (Throwable ex5) {
            logError("LKE:" + ex5);
        }
    }

    private final int measureText(String text) {
        text = text.toUpperCase();
        try {
            int w = 0;
            for (int i = 0; i < text.length(); ++i) {
                w += charWidth(text.charAt(i));
            }
            return w;
        } catch (Throwable ex6) {
            GameScreen.logError("NDN:" + ex6);
            return 0;
        }
    }

    private final int charWidth(char c) {
        if (c == 32) {
            return 4;
        }
        return 8;
    }

    // running sums of glyphWidths, restarted after entry 29
    private final void buildGlyphOffsets() {
        int glyphCount = glyphWidths.length;
        glyphOffsets = new int[glyphCount];
        int offset = 0;
        for (int i = 0; i < glyphCount; ++i) {
            offset += glyphWidths[i];
            if (i == 29) {
                offset = 0;
            }
            glyphOffsets[i] = offset;
        }
    }

    private final void showMessage(String line1) {
        messageLine1 = line1;
        messageLine2 = null;
        messageLine3 = null;
        messageTime = gameTicks;
    }

    private final void showMessage(String line1, String line2) {
        messageLine1 = line1;
        messageLine2 = line2;
        messageLine3 = null;
        messageTime = gameTicks;
    }

    private final void showMessage(String line1, String line2, String line3) {
        messageLine1 = line1;
        messageLine2 = line2;
        messageLine3 = line3;
        messageTime = gameTicks;
    }

    private final void collectVisible() {
        int wallID = -1;
        try {
            int visibleCount = 0;
            int tile = 2;
            for (int enemyIndex = 0; enemyIndex < enemyCount; ++enemyIndex) {
                tile = 2;
                int localX = enemyX[enemyIndex] - cameraX;
                int localY = enemyY[enemyIndex] - cameraY;
                tile = 3;
                if ((enemyActive[enemyIndex]) && (localX > -100)
                        && (localX < 246) && (localY > -120)
                        && (localY < 278)) {
                    tile = 5;
                    nearbyEnemies[visibleCount] = enemyIndex;
                    tile = 6;
                    ++visibleCount;
                }
            }
            tile = 7;
            if (visibleCount < nearbyEnemies.length) {
                nearbyEnemies[visibleCount] = -1;
            }
            tile = 8;
            return;
        } catch (Throwable ex7) {
            GameScreen.logError("^^:" + ex7);
        }
    }

    /**
     * Adds amount and clamps the result to no more than maxEnergy. There is no lower clamp.
     */
    private final void addHealth(int amount) {
        energy += amount;
        if (energy > maxEnergy) {
            energy = maxEnergy;
        }
    }

    private final void refreshScreen() {
        repaint();
        serviceRepaints();
    }

    private final void checkLevelClear() {
        if (!GameData.clearRequired[levelIndex]) {
            return;
        }
        for (int i = 0; i < enemyCount; ++i) {
            if (enemyActive[i]) {
                int type = enemyKind[i];
                if ((type != 9) && (type != 11) && (type != 10)) {
                    if (type != 3) {
                        return;
                    }
                }
            }
        }
        setupLevelMessage();
    }

    private final void setupLevelMessage() {
        showMessage(GameData.levelMessages[levelIndex], GameData.levelSubMessages[levelIndex]);
        levelCleared = true;
    }

    private final void completeLevel() {
        if (soundEnabled) {
            playClip(0);
        }
        canAdvance = true;
        gameRunning = false;
        levelCompleteShowing = true;
        refreshScreen();
    }

    private final void checkHints() {
        if ((hintsEnabled) && (levelIndex == 0)
                && (hintIndex >= 0) && (hintIndex <= 14)
                && (playerX > GameData.hintPositions[hintIndex / 2] * 24)) {
            if ((hintIndex != 14)
                    || ((hintIndex == 14)
                    && (cameraY < 120))) {
                showMessage(GameData.hintTexts[hintIndex], GameData.hintTexts[hintIndex + 1]);
            }
            hintIndex += 2;
        }
    }

    // bar of value out of max, red while marked this tick
    private final void drawBar(Graphics g, int x0, int y0, int value, int max) {
        try {
            int x = x0;
            int y = y0 - 5;
            int w;
            int h = 5;
            if (value > 0) {
                if (bossHitTime == gameTicks) {
                    g.setColor(255, 0, 0);
                } else {
                    g.setColor(0, 255, 0);
                }
                w = value * 2;
                g.fillRect(x, y, w, h);
            }
            g.setColor(0);
            w = max * 2;
            g.drawRect(x, y, w, h);
        } catch (Throwable ex8) {
            GameScreen.logError("" + ex8);
        }
    }

    /**
     * Updates one frame and queues itself again on the display thread, so the game loop keeps
     * running. The lock keeps updateGame from overlapping other synchronized work on this screen.
     */
    public final void run() {
        synchronized (this) {
            debugLog = "-";
            updateGame();
            GameMIDlet.display.callSerially(this);
        }
        return;
    }

    private final void checkScreenEvents() {
        if ((levelIndex == 3) && (playerX < 1152)
                && (playerX > 1104) && (playerY < 168)) {
            setupLevelMessage();
        } else if ((levelIndex == 5) && (playerX < 192)) {
            setupLevelMessage();
        } else if ((levelIndex == 8) && (playerX > 1608)
                && (playerY < 144)) {
            setupLevelMessage();
        }
    }

    // draws the 24x24 tiles covering one screen from the given map pixel position
    private final void drawTiles(Graphics g, int mapX, int mapY) {
        try {
            int tileX = mapX / 24;
            int tileY = mapY / 24;
            for (int x = 0; x < 9; ++x) {
                for (int y = 0; y < 10; ++y) {
                    int qx = tileX + x;
                    int qy = tileY + y;
                    int x0 = -(mapX % 24) + x * 24;
                    int y0 = -(mapY % 24) + y * 24;
                    if ((qx < 0) || (qx >= mapColumns)
                            || (qy < 0) || (qy >= mapRows)) {
                        continue;
                    }
                    byte tile = tileMap[qx][qy];
                    if (tile < 0) {
                        continue;
                    }
                    drawImageNoFlip(g, tilesetImages[mapIndex], x0, y0, tile, 24, 24);
                }
            }
            return;
        } catch (Throwable ex0) {
            logError("9087)" + ex0);
        }
    }

    private static final void logError(String message) {
        if (firstError == null) {
            firstError = message;
        }
    }

    private final void prepareLayers() {
        if (!layersReady) {
            layersReady = true;
            tileTopLeft = 0;
            tileTopRight = 1;
            tileBottomLeft = 2;
            tileBottomRight = 3;
            scrollX = cameraX;
            scrollY = cameraY - 60;
            layerX[tileTopLeft] = scrollX;
            layerY[tileTopLeft] = scrollY;
            layerX[tileTopRight] = scrollX + 176;
            layerY[tileTopRight] = scrollY;
            layerX[tileBottomLeft] = scrollX;
            layerY[tileBottomLeft] = scrollY + 208;
            layerX[tileBottomRight] = scrollX + 176;
            layerY[tileBottomRight] = scrollY + 208;
            for (int i = 0; i < 4; ++i) {
                layerGraphics[i] = tileImages[i].getGraphics();
                if (((mapIndex != 0) && (mapIndex != 2))
                        || ((i != 2) && (i != 3))) {
                    layerGraphics[i].drawImage(bgImages[backgroundIndex], 0, 0, anchorFlags);
                } else {
                    fillBackground(layerGraphics[i]);
                }
                drawTiles(layerGraphics[i], layerX[i], layerY[i]);
            }
            return;
        }
    }

    private final void fillBackground(Graphics g) {
        g.setColor(136, 170, 204);
        g.fillRect(0, 0, 176, 208);
    }
	    
	    
	    
	    // Spawns a blast in the first free slot, hurting the player and (optionally) nearby objects.
	    // "step" records progress for the debug message written on failure.
	    private final void spawnExplosion(int x, int y, boolean hitObjects) {
		        int step = 10001;
		        int slot = -1;
		        int objectIndex = 0;
				try {
			        for(slot = 0; slot < 6; slot++)
			        {
			            step = 1;
			            if(explosionActive[slot])
			            {
			           				step = 236553245;
			                continue;
			            }
			            step = 90;
			            explosionX[slot] = x - 7;
			            step = 91;
			            explosionY[slot] = y - 7;
			            step = 92;
			            explosionActive[slot] = true;
			            step = 93;
			            explosionFrame[slot] = 0;
			            step = 2;
			            playSound(3);
			            step = 3;
			            if(playerX < (explosionX[slot] + 48) + 5 && playerX + 59 > explosionX[slot] - 5 && playerY < (explosionY[slot] + GameData.enemyHeights[1]) + 5 && (playerY + playerHeight) > explosionY[slot] - 5)
			            {
			            	
			                step = 4;
			                damagePlayer(5, true, false);
			            }
			            if(hitObjects)
			            {
			                step = 5;
			                // nearbyEnemies is read until the first -1, so the list must be packed
			                // from index 0.
			                for(int n = 0; n < 20; n++)
			                {
			                    objectIndex = nearbyEnemies[n];
			                    step = 6;
			                    if(objectIndex == -1)
			                        break;
			                    step = 7;
			                    int objX = enemyX[objectIndex];
			                    int objY = enemyY[objectIndex];
			                    int kind = enemyKind[objectIndex];
			                    int objWidth = GameData.enemyWidths[kind];
			                    int objHeight = GameData.enemyHeights[kind];
			                    step = 8;
			                    if(enemyActive[objectIndex])
			                    {
			                        if(objX < (explosionX[slot] + 48) + 10 && objX + objWidth > explosionX[slot] - 10 && objY < (explosionY[slot] + GameData.enemyHeights[1]) + 10 && objY + objHeight > explosionY[slot] - 10)
			                        {
			                            step = 9;
			                            damageEnemy(objectIndex, 5);
			                            step = 10;
			                        }
			                        step = 11;
			                    }
			                    step = 12;
			                }

			                step = 13;
			            }
			            step = 14;
			            break;
			        }

			        step = 23453200;
					
				} catch (Throwable e) {
					

					logError("debugC:"+step+":"+explosionActive[slot]+","+e);
				}
		    }
    

    private void setAnimSet(int set, boolean transitioning) {
    	    animSet = set;
    	    animStep = 0;
    	    animLoops = transitioning;
    	}
  

    // Moves the camera by camDx, pushing the map base offset once the camera reaches an edge.
    private final void scrollCamera(int camDx) {
		if (lastFrameMark==gameTicks) {
			logError("framesame");

			debugLog = debugLog+" EXF";

			return;
		}
		lastFrameMark =gameTicks ;
		debugLog = debugLog+" MPX";
		int targetBaseX =
				GameData.levelStartX[levelIndex];
		// The right camera limit is in 24-pixel columns, leaving nine columns on screen: with
		// mapColumns 20 it is (20 - 9) * 24 = 264.
		int rightCamMax = (mapColumns - 9) * 24;

	int minBaseX = 10;
	int maxBaseX = 122;
	// No single call moves cameraBaseX by more than maxStep (6) pixels.
	int maxStep = 6;
	try {
		cameraX += camDx;
		int leftLimitSet=10;
		// At the left edge the camera is pinned to 10 and the overshoot, capped at 6, moves the
		// base left instead, never below minBaseX.
		if(cameraX < leftLimitSet&&camDx<0)
		   		{
		   			  int cameraXLoss = (leftLimitSet - cameraX);
		   			  if (Math.abs(cameraXLoss)>maxStep) {
		   				  
		   				  cameraXLoss = maxStep;
		   				  
					}
		   			 
		   			 cameraX=leftLimitSet;
						cameraBaseX-= cameraXLoss ;
		   			 

		   			 if(cameraBaseX < minBaseX)
		   			     {
		   			         cameraBaseX = minBaseX;
		   			     }
		   			debugLog = debugLog+" LmX";
		         }		         
		         else  
		        	if(cameraX > rightCamMax&&camDx>0) 
		               {
		   			  int cameraXLoss = (cameraX- rightCamMax);
		   			  if (Math.abs(cameraXLoss)>maxStep) {
		   				  cameraXLoss = maxStep;
					}	 
		   			 cameraX=rightCamMax;
		   			 cameraBaseX+= cameraXLoss ;
		   			 if(cameraBaseX > maxBaseX)
		   			     {
		   			         cameraBaseX = maxBaseX;
		   			     }
		   			 debugLog = debugLog+" RmX";
		               	
		            } else  if(cameraBaseX < targetBaseX&&camDx>0)
		            {
		            	
		            	// Between the edges the base is drawn toward the level map width. If the
		            	// base is 100 and the width 104, the gap 4 fits in maxStep, so the base
		            	// becomes 104 and cameraX drops by the same 4, keeping the step whole.
		            	int leftRightMax = (targetBaseX - cameraBaseX);
						if (leftRightMax <= maxStep) {
							cameraBaseX+= leftRightMax;
							cameraX-= leftRightMax;
							debugLog = debugLog+" LMP";
						}else{
							cameraBaseX+= maxStep;
							cameraX-= maxStep;
							debugLog = debugLog+" LMPC";
						}

		            }else 
		            if(cameraBaseX > targetBaseX&&camDx<0)
		            {

		   			 int leftRightMax = (cameraBaseX-targetBaseX );
		   			 if (leftRightMax <= maxStep) {
				   			 debugLog = debugLog+" RMP";
		   				cameraBaseX-= leftRightMax  ;
		   				cameraX+= leftRightMax;
		   			}else{
		   				cameraBaseX-= maxStep;
		   				cameraX+= maxStep;
		   				debugLog = debugLog+" RMPC";
					}

		            }

		        debugLog = debugLog+"rightMap";
		        debugLog = debugLog+"Lmx";
		        debugLog = debugLog+"Rmx" ;
				
		} catch (Throwable  e) {

			logError("2bs:"+e);
		}

	}}
