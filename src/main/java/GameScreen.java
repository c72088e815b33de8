import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {

    long tickCounter = 0;

    int softLeftKey = -6;
    int softRightKey = 6;
    String separator = "=";
    private static final Sound [] sounds = new Sound[ 4];

    private  Sound[] soundClips;

     int groundLevel = 115;
    private String[] toneFiles = new String[] {"tone1.ott", "tone5.ott", "tone4.ott", "tone2.ott", "tone3.ott", "tone0.ott"};
    /**
     * Each entry is a sum of parts per tone, in the same order as toneFiles.
     */
    private final int[] toneLengths = new int[] {1 + 33 + 1, 1 + 16 + 3 + 1, 1 + 16 + 3 + 1, 1 + 91 + 2 + 1, 1 + 25 + 2 + 1, 1 + 18 + 2 + 1};

   public static int lastFrameIndex = -1;
   public static int lastSpawnIndex = -1;
   private static int maxDelay = 1000;
   private static int spawnDelay = 2000;
   private final int[] frameTicks = new int[] {1096, 1596, 1084, 3044};
   private final int[] hitboxWidths = new int[] {553, 325, 439, 374};

    Graphics pixelGraphics;

    Graphics rectGraphics;

   int stageIndex = 0;

   int nameCursor = 0;

   static String lastError = null;

   private int pauseState = 0;

   private int selectState = 1;

   private int editState = 2;
   private int confirmState = 3;

   private int[] levelColors = new int[4];
   private int[] spriteOffsets = new int[4];

   boolean inMenu = false;

   // menu background
    private Image [] bannerImages;

    Graphics[] bufferGraphics;

    private long lastFrameTime = -1L;
    private boolean pendingAdd = false;
    private int resourceIndex = 0;
    private long lastShotTime = 0L;
    private boolean screenReady = false;
    private boolean loadingDone = false;
    private int loadStep = 0;
    private boolean wasShown = false;
    private int textLength = 0;
    private int storeCount = 0;
    private int randomValue = 0;
    private long loadStartTime = 0L;
    private int outroTimer = 0;
    private int splashX = 72;
    private int splashY = 96;
    private int messageTimer = 0;
    private int readCount = 0;
    int pendingState = 0;
    private int subMenu = 0;
    private boolean showSubMenu = false;
    int maxSubMenu = 2;
    private boolean soundLoaded = false;
    private final int[] iconSizes = {35, 48, 48, 55};
    private boolean needsRepaint = false;
    private int[] eventOrder = new int[20];
    private boolean hasPendingHit = false;
    private boolean alphaSupported = false;
    private boolean clipSet = false;
    private boolean colorSet = false;
    private int scrollLength = 0;
    private int listSize = 0;
    private int skipCount = 0;
    private boolean stopped = false;
    private boolean textMeasured = false;
    private int textOffset = 0;
    private int saveSlot = 0;
    private int displayValue;
    private boolean walkHintShown;
    private Image overlayImage;
    private Image panelImage;
    private int[] digitValues = new int[4];
    private boolean saving = false;
    private int savedScore = 0;
    private int savedLevel = 0;
    private int idleTicks = 0;
    private int livesLeft = 3;
    private String messageLine1 = null;
    private String messageLine2 = null;
    private String messageLine3 = null;
    private long messageTime = 0L;
    private int messageState = 0;
    DirectGraphics directGraphics;
    private int[] pixelBuffer;
    private final int headerHeight;
    private boolean[] toneLoaded;
    private int[] toneVolumes;
    private int[] toneTypes;
    private int[] toneDurations;
    Image screenBuffer;
    private int currentTone;
    private boolean tonePlaying;
    private boolean soundPaused;
    private int activeCount;
    private int[] itemXs;
    private int[] itemYs;
    private int[] itemKinds;
    private boolean[] objectVisible;
    private boolean[] itemActive;
    private int[] itemTimers;
    byte[] saveData;
    private int activeButton;
    private boolean initialized;
    private int[] spawnPoints;
    private int boardHeight;
    int spriteCount;
    private short[][] playerFrames;
    private int[] itemX;
    private int[] currentPos;
    private int[] platformWidths;
    private int[] platformTypes;
    private boolean[] itemActive2;
    private boolean[] itemToggled;
    private short[] hudFrames;
    private short[] iconFrames;
    private short[] doorFrames;
    private short[] switchFrames;
    private short[] pickupFrames;
    private short[] effectFrames;
    private short[] platformFrames;
    private int spawnCursor;
    private boolean paused;
    private int pathIndex;
    private boolean nameEntryDone;
    private int letterIndex;
    private String[] nameLetters;
    private int letterIndex2;
    private int insertSlot;
    private int blinkPhase;
    public final int[] highScoreValues;
    public final String[] highScoreNames;
    public int lastScore;
    public int levelScore;
    public int bonusScore;
    public int continuesLeft;
    int menuTimer;
    boolean soundEnabled;
    boolean vibrationEnabled;
    boolean hintsEnabled;
    int[] galleryKinds;
    int[] galleryCounts;
    String[] enemyNames;
    GameMIDlet midlet;
    public boolean gameActive;
    Image titleImage;
    Image logoImage;
    short[] titleFrames;
    short[] logoFrames;
    private boolean exitRequested;
    private boolean levelLoaded;
   public int currentLevel;
   public int bonusTimer;
   public int menuSelection;
   public int menuSize;
   public int menuStart;
   private boolean canAdvance;
    private boolean[] objectSpawned;
    private boolean[] objectActive;
    private int[] objectX;
    private int[] objectY;
    private int[] enemyKind;
    private long[] stateStartTimes;
    private int[] enemyFacing;
    private int[] enemyState;
    private int[] enemyFrame;
    private int[] objectHealth;
    private long[] objectCooldowns;
    private int[] enemyAux;
    private boolean[] criminalAlive;
    private byte[] objectFlags;
    private byte[] objectTypes;
    private long lastUpdateTime;
    private boolean objectsLoaded;
    private int[] spawnX;
    private int[] spawnY;
    private boolean[] spawnUsed;
    private int[] spawnKinds;
    private boolean[] spawnFacingLeft;
    private long[] spawnTimes;
    private int levelTime;
    private int spawnCount;
    private int enemyTotal;
    private long lastSpawnTick;
    // projectile positions and speeds are kept in hundredths of a pixel
    private int[] effectX;
    private int[] effectY;
    private int[] effectDx;
    private int[] effectDy;
    private int[] effectFrame;
    private int[] effectAlpha;
    private int[] effectType;
    private boolean[] effectActive;
    private int ammoCount;
    private long airTime;
    private long lastJumpTime;
    private boolean crouching;
    private boolean fireHeld;
    private boolean isBossStage;
    private boolean hasCheckpoint;
    private boolean inCutscene;
    private int checkpointIndex;
    long lastPressTime;
    long lastMemory;
    long currentMemory;
    String lastMessage;
    boolean fireToggle;
    int shakeTimer;
    int flashTimer;
    int bobTimer;
    int levelCount;
    int levelColumns;
    int levelHeightPx;
    private byte[][] levelMaps;
    private boolean fireKeyHeld;
    private boolean holdingLeft;
    private boolean holdingRight;
    private boolean holdingDown;
    public int levelIndex;
    private int mapIndex;
    private int comboCount;
    private boolean canFire;
    long bossTimer;
    long enemyTimer;
    long fpsFrames;
    private static  Random random = new Random();
    private static long gameTicks = 0L;
    boolean isTransitioning;
    private boolean scrolling;
    private int scrollPhase;
    private int animSet;
    private int animFrame;

    private static final int ENEMY_COUNT = 15;

    private static short[] handLeftSprite;
    private static short[] handRightSprite;
    private static short[] gunSprite;
    private static short[] ammoSprites;
    private static short[] chainSprite;
    private static short[] wallSprite;
    private static short[] arrowSprites;
    private static short[] gemSprite;

    private static Image[] bgImages;
    private static Image[] imageSetB;
    private static short[] ammoLabelSprite;

    private static short[] projectileData;
    private static short[] explosionSprites;
    private static short[] coinSprite;
    private static short[] backgroundPixels;
    private static short[] bloodSprites;
    private static short[] fontData;
    private static short [][] bodySprites = new short [ENEMY_COUNT] [];
    private static short[][] extraFrameSets = new short [ENEMY_COUNT][];
    private static short[][] enemyFrames = new short [ENEMY_COUNT] [];
    private static short[][] enemyAnimFrames = new short [ENEMY_COUNT] [];
    private static Image[] fontImages = new Image [ENEMY_COUNT];

    int anchorFlags;

    private static int cameraBaseX;
    private static int cameraBaseY;
    private int playerX;
    private int playerY;
    private int cameraX;
    private int cameraY;
    private boolean leftPressed;
    private boolean downHeld;

   private final byte[] bitDepths;

    /**
     * The slowdown applied per tick, in hundredths of a pixel.
     */
    private static final int bRICOCHET_SPEED = 0x10;

   public GameScreen() {
      headerHeight = 29;
      toneLoaded = new boolean[6];
      toneVolumes = new int[6];
      toneTypes = new int[6];
      toneDurations = new int[6];
      currentTone = -1;
      tonePlaying = false;
      soundPaused = false;
      activeButton = -1;
      initialized = false;
      boardHeight = 65;
      playerFrames = new short[3][];
      paused = false;
      pathIndex = 0;
      nameEntryDone = false;
      letterIndex = 1;
      nameLetters = new String[3];
      letterIndex2 = 0;
      blinkPhase = 0;
      highScoreValues = new int[] {5000, 4000, 3000, 2000, 1000};
      highScoreNames = new String[] {"AAA", "AAA", "AAA", "AAA", "AAA"};
      menuTimer = 0;
      soundEnabled = true;
      vibrationEnabled = true;
      hintsEnabled = true;
      gameActive = false;
      exitRequested = false;
      levelLoaded = false;
      currentLevel = 1;
      menuSelection = 0;
      menuSize = 5;
      menuStart = 0;
      canAdvance = false;
      levelTime = 100;
      lastSpawnTick = 0L;
      ammoCount = 0;
      lastJumpTime = -20L;
      crouching = false;
      lastPressTime = 0L;
      lastMemory = 0L;
      currentMemory = 0L;
      lastMessage = null;
      fireToggle = false;
      shakeTimer = 0;
      flashTimer = 0;
      bobTimer = 0;
      fireKeyHeld = false;
      holdingLeft = false;
      holdingRight = false;
      holdingDown = false;
      canFire = true;
      bossTimer = 0L;
      enemyTimer = 0L;
      fpsFrames = 0L;
      isTransitioning = false;
      scrolling = false;
      animFrame = 0;
      anchorFlags = 0x14;
      leftPressed = false;
      downHeld = false;
      bitDepths = new byte[] {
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
    * Clears every held-key flag so no movement continues once input stops arriving.
    */
   protected final void releaseKeys() {
      leftPressed = false;
      downHeld = false;
      fireKeyHeld = false;
      holdingLeft = false;
      holdingRight = false;
      holdingDown = false;
   }


    protected final void keyReleased(int keyCode) {
        synchronized(this) {

            // Each action accepts both a number key and the matching direction or softkey code.
            if (keyCode == KEY_NUM4 || keyCode == -3) {
                leftPressed = false;
            } else if (keyCode == KEY_NUM6 || keyCode == -4) {
                downHeld  = false;
            } else if (keyCode == KEY_NUM5 || keyCode == -5) {
                fireKeyHeld  = false;
            } else if (keyCode == KEY_NUM1) {
                holdingLeft  = false;
            } else if (keyCode == KEY_NUM3) {
                holdingRight  = false;
            } else if (keyCode == KEY_NUM2) {
                holdingDown  = false;
            }
        }

    }

    protected final void keyRepeated(int keyCode) {
    }


   // '_' enters a blank, '-' deletes the previous letter
   private final void handleNameEntryKey(int keyCode) {


        // Left steps back through the letter set and wraps from '_' at index 0 to '-' at the last
        // index, so '_' is reached only by moving left from 'A'.
        if (keyCode == KEY_NUM4 || keyCode == -3) {
            letterIndex--;
            if (letterIndex < 0) {
                letterIndex =  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".length() - 1 ;
            }
             nameLetters[letterIndex2] =  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".substring(letterIndex, letterIndex + 1);
        } else if (keyCode == KEY_NUM6 || keyCode == -4) {
            letterIndex++;
            if (letterIndex >=  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".length()) {
                // Moving right past '-' wraps to index 1 ('A') and skips '_' at index 0.
                letterIndex = 1;
            }
            nameLetters[letterIndex2] =  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".substring(letterIndex, letterIndex + 1);
        } else if ((((keyCode == -5)) || ((keyCode == KEY_NUM5)))) {
            // '_' confirms a blank for the current slot and moves on; once slot 3 is passed, the
            // name is complete.
            if (letterIndex == 0) {
                nameLetters[letterIndex2] = "_";
                letterIndex2++;
                if (letterIndex2 < 3) {
                    letterIndex = 1;
                    nameLetters[letterIndex2] =  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".substring(letterIndex, letterIndex + 1);
                }
            } else if (letterIndex ==  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".length() - 1) {
                // '-' in the first slot does nothing because there is no earlier letter to delete.
                if (letterIndex2 > 0) {
                    // Clears the current slot, steps back one, and shows '-' in the earlier slot
                    // so the next confirm can delete again.
                    nameLetters[letterIndex2] = "";
                    letterIndex2--;
                    nameLetters[letterIndex2] =  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".substring(letterIndex, letterIndex + 1);
                }
            } else {
                // Any real letter is stored and the cursor moves to the next slot, which starts at
                // 'A'.
                nameLetters[letterIndex2] =  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".substring(letterIndex, letterIndex + 1);
                letterIndex2++;
                if (letterIndex2 < 3) {
                    letterIndex = 1;
                    nameLetters[letterIndex2] =  "_ABCDEFGHIJKLMNOPQRSTUVWXYZ-".substring(letterIndex, letterIndex + 1);
                }
            }
        }

        // check if user has finished inserting
        if (letterIndex2 >= 3) {
            // copy letters to the high score table
            highScoreNames[insertSlot] = nameLetters[0] + nameLetters[1] + nameLetters[2];
            // Scores are saved only after all three letters have been written into the name.
            saveScores();

            bonusTimer = 5;
        }

   }

   private final void handlePauseMenuKey(int key) {


        // The pause menu selection wraps between 0 and maxSubMenu in both directions.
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
            // Option 0 leaves the game and forces a fresh initialisation on the next start.
            if (subMenu == 0) {
                gameActive = false;
                initialized = false;
            }else if(subMenu == 1){
             restartGame();
            }else if(subMenu == 2){

             showSubMenu = true;
            }
        }
}

    private final void handleMenuKey(int key) {

        try{

        if ((key == -1) || (key == KEY_NUM2)) {
            // navigate up
            if(bonusTimer == 14){
               pathIndex ++;
            if(pathIndex > 0){
                   pathIndex = 0;
            }
            }
            else{
                menuSelection--;
                if (menuSelection < menuStart) {
                    // The selection wraps between menuStart and menuSize, both inclusive.
                    menuSelection = menuSize;
                }

              }

            }

        else if ((key == -2) || (key == KEY_NUM8)) {
            // navigate down
            if(bonusTimer == 14) {
                pathIndex --;

                // scroll no further than the last ten lines
                if(pathIndex < -(enemyNames.length-10)){
                    pathIndex = -((enemyNames.length-10));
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

          selectMenuItem();

           } 

        } catch(Throwable e){
            logError("235432:"+e);

           }
}

    private final void submitScore() {
        
        insertSlot = findScoreRank(levelScore);
        // MAX_ENTRIES is the last index (4 for a five-entry table). The loop shifts entries from
        // index 3 down to insertSlot one place lower, so the lowest score drops off. For example,
        // with insertSlot 1, entries 1..3 move to 2..4.
        final int MAX_ENTRIES = highScoreNames.length - 1;
        if (insertSlot != -1) {
            // shift old records down
            for (int i = MAX_ENTRIES - 1; i >= insertSlot; i--) {
                highScoreNames[i + 1] = highScoreNames[i];
                highScoreValues[i + 1] = highScoreValues[i];
            }
            // insert new score
            highScoreValues[insertSlot] = levelScore;

            // Name entry starts with 'A' in the first slot and the other two slots empty.
            letterIndex = 1;
            nameLetters[0] = "A";
            nameLetters[1] = "";
            nameLetters[2] = "";
            letterIndex2 = 0;
            blinkPhase = 0;
            // bonusTimer 6 switches to name entry; 5 skips it when the score did not rank.
            bonusTimer = 6;
        } else {
            // score did not make the table
            bonusTimer = 5;
        }

        // With a pending record, it is added before saving and the continues are cleared.
        if (pendingAdd) {
            addScoreRecord();
            
            saveScores();
            continuesLeft = 0;
            pendingAdd = false;
        } else {
            saveScores();
        }
    }

    private final void checkButtonPress() {
        // lastJumpTime works as a cooldown. Pressing is ignored while it is at or ahead of the
        // current tick, and a successful press resets it to -20 so the next press is not blocked.
        if (lastJumpTime>= gameTicks ) {
            return; 
        }
        if (!downHeld && !leftPressed) {
            final int dropIndex = activeButton;
            if (dropIndex != -1 &&
                playerX + 5 > itemX[dropIndex] &&
                playerX + 36 + 10 < itemX[dropIndex] + 72) {
                itemActive2[dropIndex] = true;
                hasPendingHit = true;
                lastJumpTime = -20;
                // Each accepted press flips the button's toggled state.
                if(itemToggled [dropIndex]){
                   itemToggled [dropIndex] = false;
                }else{
                   itemToggled  [dropIndex] =  true;
                }
            }
        }
    }

   private final int findPlatformUnderPlayer(boolean ducking) {
      // In animation set 5, no platform is found during the first 6 ticks of airtime.
      if (animSet == 0x05 && airTime < 6) return -1;

      // A ducking player uses a left hitbox edge 19 px in from playerX instead of 35, so a wider
      // stretch of the 36-pixel body can land on a platform edge.
      final int hitboxOffset = ducking ? 0x13 : 0x23;

      final int checkX2 = playerX + 36;
      for (int checkIdx = 0; checkIdx < spriteCount; checkIdx++) {

         if (checkX2 > itemX[checkIdx] &&
             playerX + hitboxOffset < itemX[checkIdx] + 72) {
            final int footBase = playerY + boardHeight;

            // After 6 or more ticks in the air, the snap window widens from 5 to 11 px so a fast
            // fall does not pass through a platform top.
            final int snapTolerance = airTime >= 6
                ? 5 + 6
                : 5;

            // snapDiff is the foot position below the platform top, plus 5. For example, feet at
            // 120 and a top at 118 give 7: that snaps only when the window is 11.
            final int snapDiff = footBase - currentPos[checkIdx] + 5;
            // Only the first matching platform in index order is returned; -1 means none.
            if (snapDiff > 0 && snapDiff < snapTolerance) return checkIdx;
         }
      }
      return -1;
   }



   private final void damageEnemy(int idx, int dmg) {


            // Enemy kind 14 cannot be damaged on level index 4. Only a message is shown.
            if (levelIndex == 0x04 &&
                enemyKind[idx] == 0x0E) {
               showMessage("Directive 4 - cannot","arrest OCP managers","");
                return;
            }

            final int thisEnemyKind = enemyKind[idx];
            if (thisEnemyKind == 0x0E ||
                thisEnemyKind == 0x0C ||
                thisEnemyKind == 0x07 ||
                thisEnemyKind == 0x0D) {
                // These four kinds record the hit time in lastShotTime.
                lastShotTime = gameTicks;
            }

            objectHealth[idx] -= dmg;
            // The enemy stays marked for 2 ticks after each hit.
            objectCooldowns[idx] = gameTicks + 2;

            // randVal is 0..4, so an arrestable enemy is stunned on about one hit in five.
            int randVal = Math.abs(random.nextInt() % 0x05);


            final boolean canStun = GameData.arrestable[enemyKind[idx]] && randVal == 1;
            final boolean isAlreadyStunned = criminalAlive[idx];

            if (canStun && !isAlreadyStunned) {

               criminalAlive[idx] = true ;
               if (levelIndex == 0 && !walkHintShown && hintsEnabled) {
                  showHint("Walk over an enemy ", "to arrest them");
                  walkHintShown = true;
                }
            } else if (isAlreadyStunned) {

               criminalAlive[idx] = false;

               bonusScore -= GameData.arrestPenalty[enemyKind[idx]];

               removeEnemy(idx,false );

            } else if (objectHealth[idx] <= 0) {

               criminalAlive[idx] = false;

               removeEnemy(idx, true );

            }

   }



   private final void updateProjectiles() {

    int stage = -1;
    try{
        for (int effectIndex = 0; effectIndex< 20; effectIndex++) {

            stage = 999999;


             // Positions are stored in hundredths of a pixel, so 1234 means pixel 12.
             final int effectPixelX = effectX[effectIndex] / 100;
             final int effectPixelY = effectY[effectIndex] / 100;

             final int effectKind = effectDx[effectIndex];

           stage = 101;
             if (effectActive[effectIndex]) {
                // Level tiles are 24 px square. Pixel 50 falls in tile 2.
                final int effectCol = effectPixelX / 24;
                final int effectRow = effectPixelY / 24;


                // Shots are dropped once they leave the 176-pixel-wide view by more than 5 px, or
                // move out of the vertical range.
                if (effectPixelX < cameraX - 5 ||
                    effectPixelX > cameraX + 176 + 5 ||
                    effectPixelY < -208 || effectPixelY > cameraY + 208) {
                   effectActive[effectIndex] = false;
                } else if (effectCol >= 0 &&
                           effectCol < levelCount &&
                           effectRow >= 0 &&
                           effectRow < levelColumns &&
                           isSolidTile(levelMaps[effectCol][effectRow])) {
                   // Only kind 1 explodes on a wall hit, 18 px above the impact point.
                   if (effectKind == 1) {
                       effectActive[effectIndex] = false;

                       spawnExplosion(effectPixelX, effectPixelY - 18, false);
                   }

                stage = 102;
                   // a shot inside a wall stops when the tile above or below is solid too
                   final int upRow = effectRow - 1;
                   final int downRow = effectRow + 1;
                   // Both neighbour rows must be inside the map before either is read.
                   if (upRow >= 0 &&
                       upRow < levelColumns &&
                       downRow >= 0 &&
                       downRow < levelColumns &&
                       effectCol >= 0 &&
                       effectCol < levelCount) {


                    stage = 103;
                       if (isSolidTile(levelMaps[effectCol][upRow]) ||
                           isSolidTile(levelMaps[effectCol][downRow])) {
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

              // eventOrder lists active enemy indices; the first -1 ends the list.
              for (int slot = 0; slot < 20; slot++) {
                        stage = 104;
                       final int ei = eventOrder[slot];
                        if (ei == -1) break;



                        stage = 111;
                      // Only player shots (effectType -1) can hit enemies. Kind 3, and enemies in
                      // state 2, are never hit.
                      if (objectActive[ei] &&
                          effectActive[effectIndex] &&
                          effectType[effectIndex] == -1 && enemyKind[ei] != 0x03
                          && enemyState[ei] != 2) {
                         stage = 112;
                      int baseFrame = 0;
                         // A frame of -1 leaves baseFrame at 0.
                         if (enemyFrame[ei] != -1 ) {
                            baseFrame = GameData.animFrames[enemyKind[ei]][enemyState[ei]][enemyFrame[ei]];

                         }

                         stage = 2;
                     int topOffset = 0;
                        // For bottom-aligned enemies, the top edge is lowered by the difference
                        // between the full height and the current frame height, so short frames
                        // present a lower target.
                        if (GameData.bottomAligned[enemyKind[ei]] == 1) {
                         stage = 1969;
                        // Frame codes 0x63 and 0x64 stand for a direction frame. Directions 5, 6
                        // and 7 map to their mirrors 3, 2 and 1 before the height lookup.
                        if (baseFrame == 0x63) {
                                 int dir = enemyFacing[effectIndex];
                                 if (dir == 0x05) {
                                    dir = 0x03;
                                 } else if (dir == 0x06) {
                                    dir = 0x02;
                                 } else if (dir == 0x07) {
                                    dir = 0x01;
                                 }
                              baseFrame = dir;
                         } else if (baseFrame == 0x64) {
                                    int dir = enemyFacing[effectIndex];
                                    if (dir == 0x05) {
                                       dir = 0x03;
                                    } else if (dir == 0x06) {
                                       dir = 0x02;
                                    } else if (dir == 0x07) {
                                       dir = 0x01;
                                    }
                                 baseFrame = dir;
                              }
                        topOffset = GameData.heights[enemyKind[ei]] - GameData.frameHeights[enemyKind[ei]][baseFrame];
                        }



                       int enemyPixelYPlus = objectY[ei] + topOffset;
                       int enemyPixelX = objectX[ei];



                         final int knifeKind = enemyKind[ei];
                         // Kind 4 shifts its hit box by the frame's x offset for its facing.
                         if (knifeKind == 0x04) {
                            enemyPixelX += GameData.frameOffsetsX[knifeKind][enemyFacing[ei]][0];

                         }
                         // A stunned kind-1 enemy is hit from its full top, ignoring the frame
                         // offset.
                         if (enemyKind[ei] == 0x01 && criminalAlive[ei]) {
                            enemyPixelYPlus = objectY[ei];
                         }

                        if (effectPixelX > enemyPixelX + 2 && effectPixelX < enemyPixelX + GameData.widths[enemyKind[ei]]  &&
                            effectPixelY + 4 > enemyPixelYPlus && effectPixelY < objectY[ei] + GameData.heights[enemyKind[ei]]) {
                        stage = 32;
                            // A kind-6 enemy hit for the first time gets a life of 45..94 and
                            // switches to state 1, timed from this tick.
                            if (enemyAux[ei] == 0) {
                          stage = 33;
                               if (enemyKind[ei] == 0x06) {
                                  final int startLife = Math.abs(random.nextInt() % 50) + 45;
                                  enemyAux[ei] = startLife;

                                  stateStartTimes[ei] = gameTicks;

                                  enemyState[ei] = 1;
                           }
                            }

                            // Kinds 7 and 12 take damage only in an upper, right-hand area.
                            // Elsewhere the shot passes on.
                            if (enemyKind[ei] == 0x07) {
                              if (effectPixelY < objectY[ei] + 15 && effectPixelX > objectX[ei]+ 20) {
                                 damageEnemy(ei, 1);

                                 effectActive[effectIndex] = false;
                              }
                           } else if (enemyKind[ei] == 0x0C) {
                              if (effectPixelY < objectY[ei] + 20 &&
                                  effectPixelX > objectX[ei]+ 15) {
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
               if (effectActive[effectIndex] && effectType[effectIndex] != -1) {
                  int hitTop = 0;
                // Crouching lowers the top of the player's hit area by 23 px, so high shots miss.
                if (crouching) {
                      hitTop = 0x17;
                   }

                  // The player's hit area is 36 px wide and stops 4 px above the feet.
                  if (effectPixelX > playerX &&
                      effectPixelX < playerX + 36 &&
                      effectPixelY > playerY + hitTop &&
                      effectPixelY < playerY + boardHeight - 4) {
                     // effectType holds the index of the enemy that fired, which sets the damage.
                     final int enemyIdx = effectType[effectIndex];

                     damagePlayer(GameData.attackDamage[enemyKind[enemyIdx]] ,  true, true);

                     effectActive[effectIndex] = false;

                     if (effectKind == 1) {

                          spawnExplosion(effectPixelX, effectPixelY, false);

                         }
                  }
              }

            if (effectActive[effectIndex] && effectType[effectIndex] == -1) {
                  // Each player shot is stopped by the first hit object, even an indestructible
                  // one.
                  for (int ii = 0; ii < activeCount; ii++) {
                     if (itemActive[ii] &&
                         effectPixelX > itemXs[ii] &&
                         effectPixelX < itemXs[ii] + GameData.objectWidths[itemKinds[ii]] &&
                         effectPixelY + 4 > itemYs[ii] &&
                         effectPixelY < itemYs[ii] + GameData.objectHeights[itemKinds[ii]]) {

                     effectActive[effectIndex] = false;

                         // 999 marks an object that cannot be destroyed
                         if(itemTimers[ii] != 999){
                             itemTimers[ii]--;

                            // An object disappears when its hit counter reaches 0. Kind 2 also
                            // explodes 10 px below its top.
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
               // Kind 1 shots slow horizontally by 16 hundredths per tick toward zero, and cycle
               // their animation frame within the frame count.
               if (effectKind == 1) {
                 stage = -2;
                  if (Math.abs(effectDy[effectIndex]) < 2) {
                     stage=-3;
                     effectDy[effectIndex] = 0;
                  } else if (effectDy[effectIndex] > 1) {
                    stage = -4;
                     effectDy[effectIndex] -= bRICOCHET_SPEED;

                  } else if (effectDy[effectIndex] < -1) {
                    stage = -5;
                     effectDy[effectIndex] += bRICOCHET_SPEED;
                  }
                  effectAlpha[effectIndex]++;

                  stage = -6;
                  if (effectAlpha[effectIndex] >= GameData.frameCounts[effectDx[effectIndex]] ) {
                      stage = -7;
                     effectAlpha[effectIndex] = 0;
                     }
                  // Fall speed grows by 200 hundredths per tick while below 2100, so from 0 it
                  // stops at 2200 after 11 ticks.
                  final int maxFallSpeed = 0x0834;
                  if (effectFrame[effectIndex] < maxFallSpeed ) {
                      stage = -8;
                     effectFrame[effectIndex] += 200;

                 }
                    stage=-9;
               }
               stage = -10;
               // Movement is applied after all hit tests, so a shot is tested at the position it
               // held at the start of the tick.
               effectX[effectIndex] += effectDy[effectIndex];
               stage = -11;
              effectY[effectIndex] += effectFrame[effectIndex];
                     stage = -12;
            }

        }
     }
    catch(Throwable e ){
    logError("gs32:"+stage+":"+e);

    }
  }

}
