import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable{
    long elapsedTicks;
    private static final Sound[] soundClips = new Sound[4];
    private Sound[] toneClips;
    private String[] toneFiles={"tone1.ott","tone5.ott","tone4.ott","tone2.ott","tone3.ott","tone0.ott"};
    private final int[] wavSizes = new int[]{1096, 1596, 1084, 3044};
    private final int[] toneSizes = new int[]{35, 21, 21, 95, 29, 22};
    public static int currentSound = -1;
    public static int currentTone = -1;
    private static int soundCooldown = 1000;
    private static int toneCooldown = 2000;
    private int stateIdle = 0;
    private int statePlay = 1;
    private int statePause = 2;
    private int stateOver = 3;
    private int[] hudTimers = new int[4];
    boolean hasPendingMessage = false;
    private Image[] tileImages;
    Graphics[] layers;
    private long nextSoundTime = -1;
    private boolean isPaused = false;
    private int spawnCount = 0;
    private long lastTick = 0;
    private boolean isDying = false;
    private boolean timeUp = false;
    private int phase = 0;
    private boolean isLoaded = false;
    private int itemCount = 0;
    private int frameCount = 0;
    private int nextSpawn = 0;
    private long roundStart = 0;
    private int stateTick = 0;
    private int groundY =72;
    private int playerTop = 96;
    private int progress = 0;
    private int loadStep = 0;
    int loadStage=0;
    private int errorCount = 0;
    private boolean hasLoaded = false;
    int stageIndex = 2;
    private boolean isFinished = false;
    private final int[] menuOffsets = new int[]{35, 48, 48, 55};
	private boolean needsRedraw = false;	        
	private int[] personSlots=new int[20];        
    private boolean inMenu = false;
    private boolean isBossActive = false;
    private boolean isLevelCleared = false;
    private int levelLength = 0;
    private int levelWidth = 0;
    private int scrollOffset = 0;
    private boolean isPlayerDead = false;
    private boolean isBossTriggered = false;
    private int minScroll = 0;
	private int hostagesRescued;
	private boolean isHostageFree;
	private boolean isShaking = false;
	private int shakeX = 0;
	private int shakeY = 0;	
	private int difficulty = 3;	
	private String messageLine1 = null;
	private String hudText = null;
	private String errorText = null;	     
	private int levelTime;	
	private int coinsCollected = 0; 
	private int activeCount;
	private int[] itemXs;
	private int[] itemYs;
	private int[] itemKinds;
	private boolean[] itemActive;
    private int activeButton;
    private boolean initialized;
    private int boardHeight;
    int spriteCount;
    private short[][] levelMap;
	
	private boolean[] itemActive2;
	
	private short[] clarenceBullets;
	private short[] emilBullets;
	private short[] ed209Bullets;
	private short[] enemyDataC;
	private short[] mapEvents;
	private short[] armSprites;
	private short[] badgeSprites;
	private boolean inTitle;
	public int bonusScore;
	boolean soundEnabled;
	boolean musicEnabled;

    int enemyXs[];
    int enemyYs[];
    String enemyNames[];
    GameMIDlet midlet;
    Image cursorImage;
    short[] enemyFrames2;
	short[] enemySpeeds;
	public int menuSelection;
	public int menuSize;
	public int menuStart;
	private boolean canAdvance;
	private boolean[] doorOpen; 
	private boolean[] objectActive;
	private int[] objectX;
	private int[] objectY;
	private int[] enemyKind;
	private int[] enemyState;
	private int[] enemyFrame;
	private boolean[] criminalAlive;
	private long gameStartTime;
	private boolean debugMode;	
	private int[] bulletXs;
	private int[] bulletYs;
	private boolean[] bulletActive;
	private int[] bulletKinds;
	private boolean[] bulletHit;
	private long [] bulletTimes;
	private int maxLevelTime;
	private int cameraTileY;
    private long lastSpawnTick;
    
    private int[] effectX;
    private int[] effectY;
    
    private int[] effectDx;
    private int[] effectDy;
    private int[] effectFrame;
    private int[] effectAlpha;

    private int[] effectType;
    private boolean[] effectActive;
    private int ammoCount;
    private long lastJumpTime;
    private boolean bossDefeated;
    
    private byte[][] levelMaps;
    public int levelIndex;
	private int mapIndex;

	private int comboCount;
	
	private boolean canFire;
	private static Random random=new Random();
	private static long gameTicks = 0L;	
	
	boolean facingLeft;
	
	
	private boolean isTransitioning;

	private int animFrame;

	private static short[] handLeftSprite;

	private static short[] handRightSprite;
	
	private static short[] bossData;
	
	private static short[] ammoSprites;
	
	private static short[] chainSprite;
	
	private static short[] floorSpikeSprite;
	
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
	private static short[][] bodySprites=new short[15][];
	private static short[][] extraFrameSets=new short[15][];
	private static short[][] enemyFrames=new short[15][];
	private static short[][] enemyAnimFrames=new short[15][];
	
	private static Image[] fontImages=new Image[15];
    private static int cameraBaseX;
    private static int cameraBaseY;

	private int playerX;
	private int playerY;
    private int cameraX;
    private int cameraY;
    private final void setEnemyState(int index, int state, boolean open) {
        this.enemyState[index] = state;
        this.doorOpen[index] = open;
        this.enemyFrame[index] = -1;
    }
    private final void updateTimer(int amount, boolean start, boolean flag) {
        // While dying, time is not deducted and the shake state is left unchanged.
        if(this.isDying) {
           return;
        } else {
            // This records the tick 3 past gameTicks. Shake offsets range from -4 to 4 because %
            // keeps the sign of nextInt.
            this.gameStartTime = gameTicks + 3L;
            if(start) {
                this.isShaking = true;
                this.shakeX = random.nextInt() % 5;
                this.shakeY = random.nextInt() % 5;
            } else {
                this.isShaking = false;
            }

            this.levelTime -= amount;
            // Once time runs out, timeUp is set, and every later call while the time stays at or
            // below zero calls updateStatus and plays a tone again.
            if(this.levelTime <= 0) {
                this.timeUp = true;
                this.updateStatus();
                if(this.soundEnabled) {
                    this.playClip(1);
                }

            }
        }
    }
    private final void collectItems() {
        if(!this.canFire) {
           return;
        } else {
           // The fixed bound of 20 matches slotCount in initArrays.
           for(int bx1 = 0; bx1 < 20; ++bx1) {
              if(this.bulletActive[bx1] && this.bulletHit[bx1]) {
                 int bx = this.bulletXs[bx1];
                 int by = this.bulletYs[bx1];
                 int kind = this.bulletKinds[bx1];
                 // Pickup hit test. The player box is 36 wide and boardHeight tall, and the pickup
                 // box is 18 by 18. Only slots with bulletHit set are collected, and spawnBullet
                 // always clears that flag, so some other code must set it before a pickup can be
                 // taken.
                 if(this.playerX + 36 > bx && this.playerX < bx + 18 && this.playerY <= by + 18 && this.playerY + this.boardHeight >= by) {
                    if(kind == 2) {
                       this.bonusScore += 200;
                    } else if(kind == 3) {
                       this.bonusScore += 500;
                    } else if(kind == 1) {
                       this.addHealth(100);
                    } else if(kind == 0) {
                       this.addHealth(20);
                    } else if(kind == 4) {
                       // Weapon pickups 4, 5 and 6 both set cameraTileY and replace ammoCount
                       // outright rather than adding to it.
                       this.cameraTileY= 4;
                       this.ammoCount = 50;
                    } else if(kind == 5) {
                       this.cameraTileY = 3;
                       this.ammoCount = 60;
                    } else if(kind == 6) {
                       this.cameraTileY = 2;
                       this.ammoCount = 20;
                    }

                    if(this.soundEnabled) {
                       this.playClip(2);
                    }

                    // This indexes pickupNames by kind, so that table needs an entry for every
                    // kind from 0 to 6.
                    this.showMessage(GameData.pickupNames[kind]);
                    this.bulletActive[bx1] = false;
                 }
              }
           }

        }
     }
    private final void updateEnemy(int index, boolean flag) {
        this.bonusScore += GameData.enemyScores[this.enemyKind[index]]; 
        String placeholder = "-1";
        int kind = this.enemyKind[index];

        try {
           // Kinds 7 and 9 to 14 never drop anything. Other kinds have about a 25% chance of
           // dropping pickup 2 or 3, chosen by the sign of a random int.
           if(kind != 11 && kind != 10 && kind != 9 && kind != 7 && kind != 12 && kind != 13 && kind != 14 && Math.abs(random.nextInt() % 100) < 25) {
              int bulletKind;
              if(random.nextInt() < 0) {
                 bulletKind = 2;
              }else { 
            	  bulletKind= 3; }
              this.spawnBullet(bulletKind, this.objectX[index] + 10, this.objectY[index] - 5);
           }

           String stepName = "1";
           // Kinds 5, 8, 9, 10 and 11 are removed at once with a single explosion. Other kinds go
           // to state 2 or end the level.
           if(this.enemyKind[index] != 5 && this.enemyKind[index] != 8 && this.enemyKind[index] != 11 && this.enemyKind[index] != 10 && this.enemyKind[index] != 9) {
              if(this.enemyKind[index] == 7) {
                 this.objectActive[index] = false;
                  spawnExplosion(objectX[index], objectY[index], false);
                  spawnExplosion(objectX[index] + 6, objectY[index] + 15, false);
                  spawnExplosion(objectX[index] + 20, objectY[index] + 20, false);
                  spawnExplosion(objectX[index] + 20, objectY[index] + 8, false);
                 // Kind 7 only ends the level when levelIndex is 4. Kinds 12, 13 and 14 always end
                 // it.
                 if(this.levelIndex == 4) {
                    this.completeLevel();
                 }
              } else if(this.enemyKind[index] == 12) {
                 this.objectActive[index] = false;
                  spawnExplosion(objectX[index], objectY[index], false);
                  spawnExplosion(objectX[index] + 6, objectY[index] + 15, false);
                  spawnExplosion(objectX[index] + 20, objectY[index] + 25, false);
                  spawnExplosion(objectX[index] + 30, objectY[index] + 8, false);
                 this.isBossActive = false;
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
              this.objectActive[index] = false;
               spawnExplosion(objectX[index] + 4, objectY[index] + 4, false);
           }

            onEnemyKilled();


           // This uses the same kind list as above, so enemies removed immediately play clip 3 and
           // the others play clip 0.
           if(this.enemyKind[index] != 5 && this.enemyKind[index] != 8 && this.enemyKind[index] != 11 && this.enemyKind[index] != 10 && this.enemyKind[index] != 9) {
              this.playSound(0);
           } else {
              this.playSound(3);
           }

        } catch (Throwable e) {

        }

     }    
    private final void spawnBullet(int kind, int x, int y) {
        // Takes the first free slot of the 20. If all 20 are in use the spawn is silently dropped.
        for(int i = 0; i < 20; ++i) {
           if(!this.bulletActive[i]) {
              this.bulletActive[i] = true;
              this.bulletXs[i] = x;
              this.bulletYs[i] = y;
              this.bulletKinds[i] = kind;
              this.bulletHit[i] = false;
              // -1 marks a slot with no time recorded yet.
              this.bulletTimes[i] = -1L;
              break;
           }
        }
     }	
	private final void initArrays() {
    byte slotCount = 20;


    bulletXs = new int[slotCount];
    bulletYs = new int[slotCount];
    bulletActive = new boolean[slotCount];
    bulletKinds = new int[slotCount];
    bulletHit = new boolean[slotCount];
    bulletTimes = new long[slotCount];

    for (int i = 0; i < slotCount; i++) {
    	bulletActive[i] = false;
    	bulletHit[i] = false;
    }

    effectX = new int[slotCount];
    effectY = new int[slotCount];
    effectDx= new int[slotCount];
    effectDy = new int[slotCount];
    effectFrame=new int[slotCount];
    effectAlpha = new int[slotCount];
    effectActive = new boolean[slotCount];
    effectType = new int[slotCount];
	}	 
	private final void resetLevel() {
	int[] dmgBuffer = new int[6];
	int[] weaponDurability = new int[6];
	int[] recordBuffer = new int[6];
	boolean[] objectSlots = new boolean [6];
    gameTicks = 0L;
    cameraX=-1;
    cameraY=-1;
    stateIdle=0;
    statePlay=1;
    statePause=2;
    stateOver=3;
    currentSound=-1;
    currentTone=-1;
    hasPendingMessage=false;
    nextSoundTime=-1;
    isPaused=false;
    isDying=false;
    timeUp=false;
    phase=0;
    inMenu=false;
    roundStart=0;
    messageLine1=null;
    hudText=null;
    errorText=null;
    isBossActive=false;
    menuSelection=0;
    menuSize=5;
    menuStart=0;
    isLoaded=false;
    minScroll=-100;
    lastTick=0;
    // stepMarker is only used in the error log to show how far reset got.
    int stepMarker = -1;
    try {
       stepMarker = 100;
       // Level index maps to map index, and map index maps to comboCount. Both GameData tables
       // must cover every levelIndex.
       this.mapIndex = GameData.levelMapIds[this.levelIndex];
       this.comboCount = GameData.mapComboValues[this.mapIndex];
       stepMarker = 200;
       this.enemyNames = null;
       this.enemyYs = null;
       this.enemyXs = null;
       stepMarker = 300;
       // Reallocates every bullet and effect array, which clears all pickups and effects from the
       // previous level.
       this.initArrays();
       int difficulty = 1;
       stepMarker = 400;
       // On the title pass, the level data load and setup are skipped. inTitle is cleared
       // afterwards, so the next reset loads them.
       if(!this.inTitle) {
          this.levelMaps = null;
          this.loadLevel(this.levelIndex);
          stepMarker = 500;
          this.setupLevel(this.levelIndex);
       }

       stepMarker = 600;
       this.isLevelCleared = false;
       this.inTitle = false;
       this.maxLevelTime = 100;
       this.bonusScore = 0;
       this.animFrame = 0;
       this.levelLength = 100;
       this.levelWidth = 216;
       this.scrollOffset = 0;
       this.isPlayerDead = false;
       this.isBossTriggered = false;
       // -1 in the first slot ends the checkRescues scan at once, which means no rescue targets
       // until the level setup fills the list.
       this.personSlots[0] = -1;
       this.activeButton = -1;
       this.cameraTileY = 1;
       this.ammoCount = 0;
       this.bossDefeated = false;
       this.gameStartTime = -1L;
       this.coinsCollected = 0;
       this.levelTime = this.maxLevelTime;
       this.lastJumpTime = -20L;
       // Level 5 starts with the player facing left.
       if(this.levelIndex == 5) {
          this.facingLeft = true;
       } else {
          this.facingLeft = false;
       }

       this.debugMode = false;
       this.lastSpawnTick = 0L;
       this.needsRedraw = false;
       this.canAdvance = false;
       this.cameraBaseX = GameData.levelStartX[this.levelIndex];
       stepMarker = 700;
       this.cameraBaseY = 50;
       this.isTransitioning = false;
       int objectKind = 3;
       stepMarker = 4;
       this.hostagesRescued = 0;
       this.isHostageFree = false;
       stepMarker = 5;

       for(int index1 = 0; index1 < 20; ++index1) {
          this.effectActive[index1] = false;
       }

       stepMarker = 800;

       for(int index2 = 0; index2 < 6; ++index2) {
          objectSlots[index2] = false;
       }

       stepMarker = 900;
        changeState(1, true);
        stopSound(3);
        updateStatus();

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
		// Each WAV is read into a buffer of the fixed size listed in wavSizes, and a single read
		// call is made. A resource of a different length is truncated or left zero-padded. A
		// missing resource causes an exception, which is logged, and that slot stays null.
		InputStream initSound=getClass().getResourceAsStream("/sound"+i+".wav"); 	byte[] abyte=new byte[wavSizes[i]]; 
		initSound.read( abyte, 0, abyte.length ); 
		soundClips[i] = new Sound(abyte, 5); 
		soundClips[i].init(abyte, 5); 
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
		// rest from loading. Its entry in toneClips stays null, and playClip and stopSound then
		// end up in their catch blocks.
		byte[] abyte=new byte[toneSizes[i]]; 	getClass().getResourceAsStream("/"+toneFiles[i]).read(abyte); 	toneClips[i] = new Sound( abyte, 1 ); } catch (Throwable e) {		logError("1#:"+e);
			}
		} } catch (Throwable e) {
					logError("ccc:"+e);
		}
	} 
	public final void playSound(int soundIndex) {  
		// Sound effects share nextSoundTime with playClip. Any play blocks both effects and tones
		// until the cooldown ends, and a blocked call is dropped, not queued. Whatever is playing
		// is stopped first, so only one effect sounds at a time.
		if (nextSoundTime != -1 && System.currentTimeMillis() < nextSoundTime) { return;} try { if (soundEnabled) { if (currentSound != -1) { soundClips[currentSound].stop(); } currentSound = soundIndex;  nextSoundTime = System.currentTimeMillis() + soundCooldown; 	soundClips[soundIndex].play(1);   }   } catch (Throwable e) {  
		logError("0mu:"+e);  }  }

	
	public final void playEffect(int index) {
		if (musicEnabled) { playClip( index );  }
	}
	public final void stopSound(int i)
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
			// currentTone and the cooldown are set before the range check, so an out-of-range
			// index still starts the 2000 ms cooldown even though it plays nothing.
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
cursorImage = Image.createImage("/menufont.png");
setProgress(20);
backgroundPixels = loadShortArray("/mediabreaks60.bin");
setProgress(25);

gemSprite = loadShortArray("/wheels60.bin");
clarenceBullets = loadShortArray("/clarencebullet.bin");
emilBullets = loadShortArray("/emilbullet.bin");
ed209Bullets = loadShortArray("/ed209bullet.bin");
enemyDataC = loadShortArray("/rockets60.bin");
setProgress(30);


mapEvents = loadShortArray("/robodeaths60.bin");
imageSetB = new Image[3];
setProgress(35);
for(int i1 = 0; i1 < 3; ++i1) {
     this.imageSetB[i1] = this.loadImage("/tilesetstyle" + i1 + "s60" + ".png");
     setProgress(35 + (i1 * 5));
  }
  this.bgImages = new Image[2];
  this.bgImages[0] = this.loadImage("/style0bgs60.png");
  setProgress(55);
  this.bgImages[1] = this.loadImage("/style1bgs60.png");
  setProgress(60);


this.handRightSprite = this.loadShortArray("/robobottoms60.bin");
this.handLeftSprite = this.loadShortArray("/robotops60.bin");
i=3;
 setProgress(65);
for(int type = 0; type < this.enemyFrames.length; ++type) {
    // Enemy types are loaded in the order given by enemyLoadOrder, not by index. i is set to 601
    // so that the "lgi" log line shows the failure happened inside this loop.
    byte j = GameData.enemyLoadOrder[type];i=601;
    setProgress(65 + (type * 8)); 
    // Type 4 has no base frame file. Its animation, body and extra sets are still loaded if the
    // tables list them.
    if(j != 4) {
       this.enemyFrames[j] = this.loadShortArray(GameData.enemySpriteFiles[j] + ".bin");
    }



	    if(j == 5) {
	       this.coinSprite = this.loadShortArray("/flames60.bin");
	    }

    if(GameData.enemyFrameCounts[j] > 1) {
       this.enemyAnimFrames[j] = this.loadShortArray(GameData.enemyAnimFiles[j] + ".bin");
    }

    if(GameData.enemyBodyFiles[j] != null) {
       this.bodySprites[j] = this.loadShortArray(GameData.enemyBodyFiles[j] + ".bin");
    }

    if(GameData.enemyHasExtraFrames[j]) {
       this.extraFrameSets[j] = this.loadShortArray(GameData.enemyExtraFiles[j] + ".bin");
    }
 }

 // levelMap is not allocated anywhere here. These stores need it to already hold at least two
 // rows, or the catch below logs lgi601.
 this.levelMap[1] = this.loadShortArray("/liftocps60.bin");
this.levelMap[0] = this.loadShortArray("/lifts60.bin");
this.enemyFrames2 = this.loadShortArray("/numericfont.bin");



for(int  i1= 0; i1< 3; ++i1) {
     this.fontImages[i1] = Image.createImage("/" + GameData.fontImageFiles[i1] + ".png");
  }



}catch (Throwable e) {
       logError("lgi"+i+":"+e);
    } 
 }
	private final void loadLevel(int level) {  loadLevelData(); }  
	public final void loadSprites() {
	try {
		bossData = loadShortArray( "/powerupss60.bin" );
		enemySpeeds = loadShortArray( "/jetflamess60.bin"  );
		projectileData = loadShortArray( "/weaponsicons60.bin"  );
		ammoLabelSprite = loadShortArray( "/infinitys60.bin"  );
	      explosionSprites = loadShortArray( "/explosions60.bin"  );
	      floorSpikeSprite = loadShortArray( "/grenades60.bin"  );
	      ammoSprites = loadShortArray( "/ammo.bin"  );
	      chainSprite = loadShortArray( "/laser.bin"  );
	      arrowSprites = loadShortArray( "/arrows60.bin"  );
	      fontData = loadShortArray( "/spark.bin"  );
	} catch ( Throwable e ) {  System.out.println( "lgr1:" + e );  } }
	private void setProgress(int progressValue)
	{
		// Progress is capped at 174. The loop in loadImages raises it by 8 per enemy type from 65,
		// so it would pass 174 without the cap. repaint followed by serviceRepaints makes the
		// loading screen draw before the next blocking load.
		if ( progressValue > 174) { progressValue = 174; } progress=progressValue;		repaint();
		serviceRepaints();
	}
	    /**
	     * Reads a resource as a count header followed by unsigned 16-bit values stored as shorts.
	     * On any failure it logs the error and returns null, or a partly filled array if reading
	     * stopped midway, so callers must allow for null.
	     */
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
	     * platform, plus 3. For example, with playerY=40, boardHeight=20 and itemY=60, the probe
	     * is at 63 and the result is 6. If no item is hit it returns 999.
	     */
	    private int findPlatformOffset() { for (int i = 0; i < this.activeCount; i++) {  if (this.itemActive[i])   {int k = this.playerX + 12;int j3 = k + 36 - 2 - 12;int kind = this.itemKinds[i]; if (j3 > this.itemXs[i] && k < this.itemXs[i] + GameData.platformWidths[kind]) { int j5 = (this.playerY + this.boardHeight + 3);
	        if ((j5 >= this.itemYs[i]) && (j5 <= this.itemYs[i] + GameData.platformHeights[kind])) { return j5 - this.itemYs[i] + 3;          }        }}} return 999;}    
   private final void checkRescues()
   {
      if(!this.canFire)
      {
         return;
      }
      try
      {
         for(int i = 0; i < 20; i++)
         {
            // personSlots is a list ended by -1. It is scanned up to 20 entries, and the scan
            // stops at the first -1.
            int index = this.personSlots[i];
            if(index == -1)
            {
               return;
            }
            // A target is either an active kind 3 hostage or a criminal that is still alive. The
            // player box used here is 59 wide, wider than the 36 used for pickups.
            if((this.objectActive[index] && this.enemyKind[index] == 3 || this.criminalAlive[index]) && this.playerX + 59 > this.objectX[index] && this.playerX < this.objectX[index] + GameData.enemyWidths[this.enemyKind[index]] && this.playerY < this.objectY[index] + GameData.enemyHeights[this.enemyKind[index]] && this.playerY + this.boardHeight > this.objectY[index])
            {
               this.objectActive[index] = false;
               if(this.enemyKind[index] == 3)
               {
                  this.bonusScore += 1000;
                  this.coinsCollected++;
                  // -1 in hostagesPerLevel means the level has no hostage target. Otherwise the
                  // level ends once coinsCollected reaches that count.
                  int code = GameData.hostagesPerLevel[this.levelIndex];
                              if(code != -1 && this.coinsCollected >= code) 
                              { completeLevel();  }
              			else {

                  if(GameData.hostagesPerLevel[this.levelIndex] != -1) {
                        int remaining = GameData.hostagesPerLevel[this.levelIndex] - this.coinsCollected;
                         showTwoLineMessage( "HOSTAGES", "LEFT: " + remaining);
                     }

                  // Each rescue that does not end the level drops a kind 1 pickup, worth 100
                  // health, where the hostage stood.
                  this.spawnBullet(1, this.objectX[index], this.objectY[index]);
                  if(this.soundEnabled) {
                     this.playClip(4);
                  }
            	  } 
               }
               else if(this.criminalAlive[index])
               {
                  this.bonusScore += 500;
                   showMessage( "Criminal arrested!");
                   this.criminalAlive[index] = false;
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

}
