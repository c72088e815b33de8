import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws one frame of play: a 2x2 grid of 176x208 off-screen tiles scrolled
 * under the camera, then objects, shots, player, items and HUD on top.
 */
public final class GameScreen extends FullCanvas implements Runnable
{
    String debugSuffix = "=";
    private String[] toneFiles = {"tone1.ott", "tone5.ott", "tone4.ott", "tone2.ott", "tone3.ott", "tone0.ott"};
    private final int[] presetPositions = {553, 325, 439, 374};
    Graphics bufferA;
    Graphics bufferB;
    int scrollX = 0;
    int scrollY = 0;
    static String statusMessage = null;
    private int tileTopLeft = 0;
    private int tileTopRight = 1;
    private int tileBottomLeft = 2;
    private int tileBottomRight = 3;
    private int[] quadrantValues = new int[4];
    private int[] quadrantStates = new int[4];
    boolean redrawRequested = false;
    private Image[] tileImages;
    private boolean useAltSprite = false;
    private int altSpriteIndex = 0;
    private boolean showOverlay = false;
    private int overlayX = 0;
    private int overlayY = 0;
    private int overlayFrame = 0;
    private int pendingCount = 0;
    private int optionCursor = 0;
    int stateCounter = 0;
    private int menuSelection = 0;
    private boolean showConfirm = false;
    private boolean showPauseMenu = false;
    private int[] objectSlots = new int[20];
    private boolean showDoubleFlash = false;
    private int meterX = 0;
    private int meterY = 0;
    private int meterValue = 0;
    private int statusX = 0;
    private int statusY = 0;
    private boolean showFlash = false;
    private int flashOffsetX = 0;
    private int flashOffsetY = 0;
    private int bossHp = 0;
    private int initialCount = 3;
    private String messageLine1 = null;
    private String hudText = null;
    private String errorText = null;
    DirectGraphics directGraphics;
    private boolean[] explosionActive;
    private int[] enemyX;
    private int[] enemyY;
    private int[] enemyHealth;
    private int activeIndex;
    private int activeCount;
    private int[] itemXs;
    private int[] itemYs;
    private int[] itemKinds;
    private boolean[] itemActive;
    private int[] itemTimers;
    private int activeButton;
    private int[] depthValues;
    private int boardHeight;
    int spriteCount;
    private short[][] levelMap;
    private int[] itemX;
    private int[] currentPos;
    private int[] platformValues;
    private boolean[] active;
    private boolean[] itemToggled;
    private short[] explosionSprites;
    private short[] projectileData;
    private short[] ed209Bullets;
    private short[] mapEvents;
    private short[] altPlayerSprite;
    private short[] armSprites;
    private short[] badgeSprites;
    private boolean isFlipped;
    public int levelScore;
    public int bonusScore;
    boolean soundEnabled;
    GameMIDlet midlet;
    public boolean gameActive;
    short[] enemySpeeds;
    private boolean gameRunning;
    private boolean isWon;
    public int currentLevel;
    public int bonusTimer;
    private boolean[] objectActive;
    private int[] objectX;
    private int[] objectY;
    private int[] enemyKind;
    private int[] enemyFacing;
    private int[] enemyState;
    private int[] enemyFrame;
    private int[] objectHealth;
    private long[] objectCooldowns;
    private boolean[] criminalAlive;
    private long flashUntil;
    private boolean debugMode;
    private int[] bulletXs;
    private int[] bulletYs;
    private boolean[] bulletActive;
    private int[] bulletKinds;
    private long[] bulletTimes;
    private int comboCount;
    private int ammoCount;
    private int[] effectX;
    private int[] effectY;
    private int[] effectDx;
    private int[] effectAlpha;
    private boolean[] effectActive;
    private int ammoLeft;
    private boolean fireHeld;
    private boolean isBossStage;
    private boolean hasCheckpoint;
    private boolean inCutscene;
    private int checkpointIndex;
    int levelColumns;
    int levelHeightPx;
    public int levelIndex;
    private int mapIndex;
    private int backgroundIndex;
    private boolean flashActive;
    private static long gameTicks = 0L;
    boolean facingLeft;
    private int animSet;
    private int animFrame;
    private static short[] handLeftSprite;
    private static short[] handRightSprite;
    private static short[] coinSprite;
    private static short[] ammoSprites;
    private static short[] arrowSprites;
    private static short[] chainSprite;
    private static short[] gemSprite;
    private static short[] floorSpikeSprite;
    private static Image[] bgImages;
    private static short[] ammoLabelSprite;
    private static short[] ammoContainerSprite;
    private static short[] blastSprites;
    private static short[] plasmaSprites;
    private static short[] bloodSprites;
    private static short[] fontData;
    private static short[][] bodySprites = new short[15][];
    private static short[][] extraFrameSets = new short[15][];
    private static short[][] enemyFrames = new short[15][];
    private static short[][] enemyAnimFrames = new short[15][];
    private static Image[] fontImages = new Image[15];
    int GRAPHICS_TOPLEFT;
    private static int cameraBaseX;
    private static int cameraBaseY;
    private int playerX;
    private int cameraX;
    private int cameraY;
    private boolean poseFlagUpper;
    private boolean poseFlagLower;

        public final void paint( Graphics g )
    { 
        // Records which drawing stage was running, so the single catch at the end can log where a
        // paint failed.
        int __tag = 0;
        directGraphics=DirectUtils.getDirectGraphics(g);
        
        try
        { 
            __tag = 9990;
            // The scene overlay takes the whole frame before any other screen when play is stopped
            // and an index is set.
            if(!gameRunning && activeIndex!=-1) 
            {
                __tag = 1;
                renderScene();
                return;
            }
                  
            // The end, intro, debug, pause, summary and stage-name screens each replace the whole
            // frame; checked in this order, the first true flag wins.
            if(isFlipped)
            {
                __tag = 2;
                drawMessage(g,"Breaking News! Robocop has won his battle against crime. Order has been restored in the city."); 
                return;
            }     
            if(currentLevel>0) 
            {
                __tag = 3;
                drawLevelIntro(g);
                return;
            }
            
            if(debugMode)
            {
                __tag = 4;
                drawDebugScreen(g);
                return;
            }
            if(showPauseMenu)
            {
                     __tag = 5;
                drawPauseMenu(g);
                return;
            }
            if(bonusTimer > 0)
            {
                __tag = 6;
                drawLevelSummary(g);
                return;
            }
            if(isWon)
            {
                __tag = 7;
               drawStageName(g);
               return;
            }
           
            __tag = 9991;
            // Nothing is drawn in the first three ticks or while play is stopped, so the tiles are
            // never blitted before they have been filled.
            if(gameTicks<3) return;
            if(!gameRunning) return;
            __tag = 9992;
        
            
            // A failure while rebuilding tiles is logged here so objects and HUD still draw this
            // frame.
            try
            {
            // The camera has passed more than one tile width (176) right of the grid origin; the
            // grid moves one column right and the stale left column is redrawn as the new right
            // column.
            if(scrollX - cameraX < -176) //moving right
            {

                 scrollX+= 176;
                 
                 // Moving one column swaps left and right within each row: 0<->1 and 2<->3, with
                 // top and bottom rows kept. For example, top-left 0 becomes 1 and top-right
                 // becomes 0.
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
                 
                 // After the swap the right-hand column holds the images that left view, so only
                 // those two are redrawn.
                 bufferA = tileImages[tileTopRight].getGraphics();
                 bufferB = tileImages[tileBottomRight].getGraphics();
                 // Pixels from the camera top to the level bottom; at 308 or less the lower tile
                 // gets the plain background image instead of the tile background.
                 int bottomHeight = levelHeightPx - cameraY;
                 if(mapIndex == 0)
                 {
                     if(bottomHeight <= 308)
                     {
                          drawTileBackground(bufferA);
                          bufferB.drawImage(bgImages[backgroundIndex],0,0, GRAPHICS_TOPLEFT);
                     }
                     else
                     {
                          drawTileBackground(bufferA);
                          drawTileBackground(bufferB);
                     }
                 }
                 else
                 {
                    bufferA.drawImage(bgImages[backgroundIndex],0,0, GRAPHICS_TOPLEFT);
                    bufferB.drawImage(bgImages[backgroundIndex],0,0, GRAPHICS_TOPLEFT);
                 } 
                 // The new right column starts one tile width past the updated origin, and the
                 // lower tile is one tile height (208) further down.
                 int x1 = scrollX + 176;
                 int y1 = scrollY;
                 int x2 = scrollX + 176;
                 int y2 = scrollY + 208;
                 drawLevelTiles( bufferA,x1, y1);
                 drawLevelTiles( bufferB,x2, y2);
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
                 
                 // After the swap the stale images sit in the left column, which is now drawn at
                 // the new origin.
                 bufferA = tileImages[tileTopLeft].getGraphics();
                 bufferB = tileImages[tileBottomLeft].getGraphics(); 
                 int bottomHeight = levelHeightPx - cameraY;
                 if(mapIndex == 0)
                 {
                     if(bottomHeight <= 308)
                     {
                          drawTileBackground(bufferA);
                          bufferB.drawImage(bgImages[backgroundIndex],0,0, GRAPHICS_TOPLEFT);
                     }
                     else
                     {
                          drawTileBackground(bufferA);
                          drawTileBackground(bufferB);
                     }
                 }
                 else
                 {
                    bufferA.drawImage(bgImages[backgroundIndex],0,0, GRAPHICS_TOPLEFT);
                    bufferB.drawImage(bgImages[backgroundIndex],0,0, GRAPHICS_TOPLEFT);
                 } 
                 int x1 = scrollX;
                 int y1 = scrollY;
                 int x2 = scrollX;
                 int y2 = scrollY + 208;
                 drawLevelTiles( bufferA,x1, y1);
                 drawLevelTiles( bufferB,x2, y2);
            }
            else 
            if(scrollY - cameraY > 0) //moving up
            {
                 scrollY-= 208;
                 
                 // Moving one row swaps top and bottom within each column: 0<->2 and 1<->3.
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
                    // On the first map a new top row always gets the tile background; the height
                    // test is only used for bottom rows.
                    drawTileBackground(bufferA);
                    drawTileBackground(bufferB);
                 }
                 else
                 {
                    bufferA.drawImage(bgImages[backgroundIndex],0,0, GRAPHICS_TOPLEFT);
                    bufferB.drawImage(bgImages[backgroundIndex],0,0, GRAPHICS_TOPLEFT);
                 }
                 drawLevelTiles( bufferA,x1, y1);
                 drawLevelTiles( bufferB,x2, y2);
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
                          drawTileBackground(bufferA);
                          bufferB.drawImage(bgImages[backgroundIndex],0,0, GRAPHICS_TOPLEFT);
                     }
                     else
                     {
                          drawTileBackground(bufferA);
                          drawTileBackground(bufferB);
                     }
                 }
                 else
                 {
                    bufferA.drawImage(bgImages[backgroundIndex],0,0, GRAPHICS_TOPLEFT);
                    bufferB.drawImage(bgImages[backgroundIndex],0,0, GRAPHICS_TOPLEFT);
                 }  
                 drawLevelTiles(bufferA,x1, y1 );
                 drawLevelTiles(bufferB,x2, y2);
                 
            }

            // Each frame all four tiles are blitted at the grid origin offset by the camera, so
            // the screen always falls inside the 352x416 grid.
            int diffX = scrollX - cameraX;
            int diffY = scrollY - cameraY;
            g.drawImage(tileImages[tileTopLeft],diffX,diffY, GRAPHICS_TOPLEFT);
            g.drawImage(tileImages[tileTopRight],diffX+176,diffY, GRAPHICS_TOPLEFT);
            g.drawImage(tileImages[tileBottomLeft],diffX,diffY + 208, GRAPHICS_TOPLEFT);
            g.drawImage(tileImages[tileBottomRight],diffX + 176,diffY + 208, GRAPHICS_TOPLEFT);
            __tag = 99910;
            }//scroll tiles
            catch(Throwable ex)
            {
                logError("ddm2:"+ex);
            }
            
            // Level 7 draws an extra item at a status position, using its second frame once it is
            // within three rows (24 px each) of the bottom, plus a three-colour vertical cord from
            // the screen top down to the meter and a mirrored pair of arm sprites at its end.
            if(levelIndex == 7)
            {
                    int row = 0;
                    int row2 = GameData.itemHeights[row];
                    
                if(statusY < (levelColumns-3)*24)
                    drawImageFrame(g,fontImages[row], statusX - cameraX,statusY - cameraY, 0,GameData.itemWidths[row],row2,false,"WCA1");
                else
                    drawImageFrame(g,fontImages[row], statusX - cameraX,statusY - cameraY, 1,GameData.itemWidths[row],row2,false,"WCA2");
                 
                  int startx = meterX - cameraX;
                 g.setColor(240,224,64);
                 g.drawLine(26 + startx,0,26 + startx,meterY - cameraY);
                 g.drawLine(33 + startx,0,33 + startx,meterY - cameraY);
                 
                 g.setColor(224,112,0);
                 g.drawLine(27 + startx,0,27 + startx,meterY - cameraY);
                 g.drawLine(32 + startx,0,32 + startx,meterY - cameraY);
                 
                 g.setColor(80,23,23);
                 g.drawLine(28 + startx,0,28 + startx,meterY - cameraY);
                 g.drawLine(31 + startx,0,31 + startx,meterY - cameraY);
                 
                 // The source offset is the frame index times the first arm height, so all arm
                 // frames are assumed to be that height in the strip.
                 drawSpriteRegion(g,armSprites,meterX - cameraX,meterY - cameraY,meterValue,30,GameData.armHeights[meterValue],false,meterValue*GameData.armHeights[0]);
                 drawSpriteRegion(g,armSprites,(meterX - cameraX)+30,meterY - cameraY,meterValue,30,GameData.armHeights[meterValue],true,meterValue*GameData.armHeights[0]);
                 
            }

            if(showOverlay)
                drawFrame(g,mapEvents,overlayX - cameraX,overlayY - cameraY,overlayFrame,35,9,false);
            
             //Paint objects
             for(int i=0;i<20;i++)
             {
                int j = objectSlots[i];
                if(j==-1) break;
                int objType = enemyKind[j];
                int dx = objectX[j] - cameraX;
                boolean flip = false;
                // Facings above 4 point the other way and are drawn mirrored.
                if(enemyFacing[j]>4) 
                    flip = true;
             
                    int dy;
                    
                    __tag = 90;
                // Criminals are drawn as one still frame and skip the animation, death and health
                // drawing below.
                if(criminalAlive[j])//if criminal
                {        
                    dy = objectY[j] - cameraY;
                    drawSpriteRegion(g,extraFrameSets[objType],dx,dy,0,GameData.criminalWidths[objType],GameData.criminalHeights[objType],flip,0);
                    continue;
                }

                    
                    __tag = 901;
                if(enemyFrame[j]==-1) continue;
                int p = 0;
                    __tag = 902;
                try
                {
                    // A bad state or frame index is logged and frame 0 is used instead of stopping
                    // the whole paint.
                    p = GameData.enemyAnimations[objType][enemyState[j]][enemyFrame[j]];
                }catch(Throwable ex){logError("lll:"+ex);}
                    __tag = 90210;
                
                // Animation value -99 means no sprite for this step; 99 and 100 choose a frame
                // from the facing.
                if(p == -99) continue;
                
                    __tag = 903;
                if(p == 99)
                {
                    // Mirrored facings 5, 6 and 7 map to 3, 2 and 1, so each facing pair uses the
                    // same row. Value 99 gives the odd frame r*2+1, e.g. facing 6 -> r 2 -> frame
                    // 5; value 100 gives the even frame r*2.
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
                    __tag = 906;
                int srcWidth = GameData.enemyWidths[objType];
                int srcHeight = GameData.enemyFrameHeights[objType][p];
                int srcHeight2 = GameData.enemyFrameHeights[objType][p];
                dy = objectY[j] - cameraY + (GameData.enemyHeights[objType] - srcHeight);//lower the object with its height difference from specied sprite height
                                                                             //to keep all object at same horizontal line
                   __tag = 907;                             
                //variables for sprite enemy
                int x1 = 0;int y1 = 0;
                int row1 = 0;int row2 = 0;
                int x2 = 0;int y2 = 0;
                int srcWidth1 = 0;int srcHeight1 = 0;
                int srcWidth2 = 0;int srcHeight2a = 0;
                
                
                
                // Two-part enemies keep an upper and a lower sprite with separate rows and
                // offsets; dy is then worked out from their combined height, so the feet stay on
                // the same line as single-part enemies.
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
                    
                     dy = objectY[j] - cameraY + (GameData.enemyHeights[objType] - (srcHeight1+srcHeight2a));
                }
                
                
                    // Only active objects that overlap the 176x208 screen are drawn.
                    if(objectActive[j] && (dx > -srcWidth) && (dx < 176) 
                    && (dy > -GameData.enemyHeights[objType]) && (dy < 208))
                    {
                        // In the dead state the frame is lowered by its own death-frame height;
                        // kind 4 sits a further 21 px lower.
                        if( enemyState[j] == 2)//if object is in dead state
                        {
                                __tag = 92;
                                 dy =  objectY[j] - cameraY + (GameData.enemyHeights[objType] - GameData.deathFrameHeights[objType][p]) ;
                                 __tag = 93;
                                if(enemyKind[j]==4)
                                    dy+=21;
                                
                                drawSpriteRegion(g,bodySprites[objType],dx,dy,p,GameData.deathWidths[objType],GameData.deathFrameHeights[objType][p],flip,GameData.deathFrameOffsets[objType][p]);
                                 // On the first death frame the body is pushed back each paint by
                                 // that kind's distance, and blood is drawn beside it when blood
                                 // type is 1 or 2.
                                 if(p==0)
                                 {
                                    __tag = 94;
                                int pdx = dx;
                                int pdy = dy;

                                if(flip) 
                                {
                                    pdx-=10;
                                    objectX[j]-= GameData.deathPushDistances[enemyKind[j]];
                                }
                                else 
                                {
                                    objectX[j]+= GameData.deathPushDistances[enemyKind[j]];
                                    pdx+=31;
                                }

                                if((enemyKind[j]!=4) && ( ( midlet.bloodType == 1 )  || ( midlet.bloodType == 2 ) ) )       
                                    drawFrame(g,bloodSprites,pdx,pdy,0,21,27,flip);
                                 }
                        }
                        else if(GameData.enemyPartCounts[objType] == 1)
                        { 
                                   __tag = 95; 
                                // Type 4 uses the type-0 strip, shifted by its layout offset and
                                // by 22 px more when mirrored.
                                if(objType==4)
                                {
                                   dx += GameData.enemyPartLayouts[objType][p][0];//x1
                                   if(flip) dx+=22;
                                   dy += GameData.enemyPartLayouts[objType][p][1];//y1
                                  
                                   drawSpriteRegion(g,enemyFrames[0],dx,dy,p,srcWidth,srcHeight2,flip,GameData.enemyFrameOffsets[objType][p]);
                                }
                                else
                                {
                                   __tag = 96;
                                   try
                                   {
                                    drawSpriteRegion(g,enemyFrames[objType],dx,dy,p,srcWidth,srcHeight2,flip,GameData.enemyFrameOffsets[objType][p]);
                                   }catch(Throwable ex){logError("2dc:"+ex);}
                                }
                        }
                        else if(GameData.enemyPartCounts[objType] == 2)
                        {     
                                  __tag = 97;
                                // Mirroring negates both part offsets, and the upper part moves a
                                // further 27 px so it stays over the lower part.
                                if(flip)
                                {
                                    x1 = -x1;
                                    x2 = -x2;
                                    x1-=27;
                                }
                                drawSpriteRegion(g,enemyAnimFrames[objType],dx + x2,dy + y2,row2,srcWidth2,srcHeight2a,flip,GameData.enemyLowerOffsets[objType][row2]);     
                                drawSpriteRegion(g,enemyFrames[objType],dx + x1,dy + y1,row1,srcWidth1,srcHeight1,flip,GameData.enemyFrameOffsets[objType][row1]);
                        }
                            
                               
                            __tag = 98;
                               if(objType == 12)
                               {
                                    // Type 12 draws two floor spikes whose frame cycles with
                                    // objectX mod 4, so they animate as the object moves.
                                    drawSpriteFrame(g,floorSpikeSprite,dx + 15,dy + 54,0,24,24,objectX[j] % 4,0);
                                    drawSpriteFrame(g,floorSpikeSprite,dx + 98,dy + 54,0,24,24,objectX[j] % 4,0);
                               }
                               __tag = 99;
                               // While the hit cooldown is still ahead of the tick count, a hit
                               // mark is drawn: a spark for types 7, 9, 10 and 11, blood for
                               // others when blood type allows, and never on dead objects or kind
                               // 4.
                               if((objectCooldowns[j] > gameTicks) && (enemyState[j]!=2) && (enemyKind[j]!=4))
                               {

                                    int bdx = dx + 5;
                                    int bdy = dy + 10;
                                    if(objType == 12)
                                    {
                                       bdx += 25;
                                       bdy -= 5;
                                    }
                                    if((objType == 11)|| (objType == 9) || (objType == 10))
                                        drawFrame(g,fontData,bdx,bdy,0,14,15,false);
                                    else
                                    if(objType == 7)
                                        drawFrame(g,fontData,bdx+10,bdy,0,14,15,false);
                                    else if( ( midlet.bloodType == 1 )  || ( midlet.bloodType == 2 ) )
                                       drawFrame(g,bloodSprites,bdx,bdy,0,10,10,flip);

                               }
                                    
                                g.setColor(0xFFFFFF);
                                int tPosx = objectX[j] - cameraX;
                                int tPosy = objectY[j] - cameraY;
                                tPosy-=6;
                                
                                // Named bosses (kinds 12, 13, 14 and 7) show a label 24 px above
                                // them and a health bar 18 px below the label.
                                if(enemyKind[j] == 12)
                                {
                                    tPosy-=18;
                                    drawLabel(g,"EMIL",tPosx,tPosy);
                                    drawEnemyHealth(g,tPosx,tPosy + 18,objectHealth[j],GameData.enemyMaxHealth[enemyKind[j]]);
                                
                                }
                                else if(enemyKind[j] == 13)
                                {
                                    tPosy-=18;
                                    drawLabel(g,"CLARENCE",tPosx,tPosy);
                                    drawEnemyHealth(g,tPosx,tPosy + 18,objectHealth[j],GameData.enemyMaxHealth[enemyKind[j]]);
                                    
                                }
                                else if(enemyKind[j] == 14)
                                {
                                    tPosy-=18;
                                    drawLabel(g,"JONES",tPosx,tPosy);
                                    drawEnemyHealth(g,tPosx,tPosy + 18,objectHealth[j],GameData.enemyMaxHealth[enemyKind[j]]);
                                    
                                }
                                else if(enemyKind[j] == 7)
                                {
                                    tPosy-=18;
                                    drawLabel(g,"ED209",tPosx,tPosy);
                                    drawEnemyHealth(g,tPosx,tPosy + 18,objectHealth[j],GameData.enemyMaxHealth[enemyKind[j]]);
                                }
                    }//end paint object
            }        //End loop
           __tag=10; 
             for(int i=0;i<20;i++)
             {
                if(bulletActive[i])
                {
                    // Pickups with an expiry tick blink on odd ticks during their last 15 ticks;
                    // -1 means they never expire.
                    if(bulletTimes[i] != -1)
                    {
                        // blink during the last 15 ticks
                        if(((gameTicks > (bulletTimes[i]-15)) && (gameTicks % 2 == 1)) || (gameTicks < (bulletTimes[i]-15)))
                            drawFrame(g,coinSprite,bulletXs[i] - cameraX,bulletYs[i] - cameraY,bulletKinds[i],18,18,false);
                   
                    }else
                        drawFrame(g,coinSprite,bulletXs[i] - cameraX,bulletYs[i] - cameraY,bulletKinds[i],18,18,false);
                    
                    
                }
            }

             int row = -1;int row1a = -1;
             int row1b = 0;
             int i = animSet;
               try
               {
                    
                   // The alternate sprite replaces the two-part player body and clears both pose
                   // flags. It is placed so its foot sits at boardHeight.
                   if(useAltSprite)
                   {
                        poseFlagUpper = false;
                        poseFlagLower = false;
                        int apy = boardHeight - GameData.altFrameHeights[GameData.altFrames[altSpriteIndex]];
                        drawSpriteRegion(g,altPlayerSprite,cameraBaseX,cameraBaseY+apy,GameData.altFrames[altSpriteIndex],38,GameData.altFrameHeights[GameData.altFrames[altSpriteIndex]],facingLeft,GameData.altFrameOffsets[GameData.altFrames[altSpriteIndex] ]);
                   }
                   else
                   {
                        // An animation set of -1 falls back to set 0 so the table lookup stays in
                        // range.
                        if(i == -1)
                            i = 0;

                        row = GameData.playerAnimations[i][animFrame][0];
                        row1b = GameData.playerAnimations[i][animFrame][1];
                        int dx = GameData.playerAnimations[i][animFrame][2];
                        int dy = GameData.playerAnimations[i][animFrame][3];
                        int x2 = GameData.playerAnimations[i][animFrame][4];
                        int y2 = GameData.playerAnimations[i][animFrame][5];
                        
                        // Facing left mirrors the upper and lower offsets; the upper body moves 14
                        // px more to line up with the legs.
                        if( facingLeft )
                        {
                            dx =  -dx;
                            x2 =  -x2;
                            dx -= 14;
                        }
                        int totalHeight = GameData.upperBodyFrames[row][0] + GameData.lowerBodyFrames[row1b][0];
                        x2 += 5;

                        drawSpriteRegion(g,handLeftSprite,cameraBaseX + dx, cameraBaseY + dy,row ,59,GameData.upperBodyFrames[row][0],facingLeft,GameData.upperBodyFrames[row][1]);
                        drawSpriteRegion(g,handRightSprite,cameraBaseX + x2,cameraBaseY + y2 ,row1b ,36,GameData.lowerBodyFrames[row1b][0],facingLeft,GameData.lowerBodyFrames[row1b][1]);
                   }
                   if(showFlash && flashUntil > gameTicks)
                   {
                        int fx = cameraBaseX + 10 + flashOffsetX;
                        int fy = cameraBaseY + 15 + flashOffsetY;
                        drawFrame(g,fontData,fx,fy,0,14,15,false);
                   }
                   if(showDoubleFlash && flashActive)
                   {
                        int fx = cameraBaseX + 5;
                        int fy = cameraBaseY + boardHeight - 8;
                        drawFrame(g,fontData,fx,fy,0,14,15,false);
                        drawFrame(g,fontData,fx + 13,fy,0,14,15,false);
                   }
               }catch(Throwable e){logError("2err32:"+e);}

         __tag = 11;
            for(i=0;i<spriteCount;i++)
            {
                int bx = itemX[i];
                int by = currentPos[i] - 6;
                // Platforms are 72 px wide and are only drawn when some part is on screen.
                if((bx+72> cameraX) && (bx < cameraX + 176) )
                    {
                            // Map 2 builds each platform from three 24 px tiles; other maps use
                            // one 72 px sprite, and level 0 adds two rails down to y 168.
                            if(mapIndex == 2){
                                for(int k=0;k<3;k++)
                                    drawFrame(g,levelMap[1],bx - cameraX +(k*24),by - cameraY,0,24,24,false);
                            }
                            else{
                                drawFrame(g,levelMap[0],bx - cameraX,by - cameraY,0,72,24,false);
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
                // Effect positions are stored in hundredths of a pixel, so they are divided by 100
                // before the camera offset.
                if(effectActive[i])
                {
                    if(effectDx[i]==1)
                        drawSpriteFrame(g, chainSprite,effectX[i]/100 - cameraX,effectY[i]/100 - cameraY,0,9,9,effectAlpha[i],0);
                    else if(effectDx[i]==5)
                        drawFrame(g,projectileData,effectX[i]/100 - cameraX,effectY[i]/100 - cameraY,0,5,4,false);
                    else if(effectDx[i]==3)
                       drawFrame(g,explosionSprites,effectX[i]/100 - cameraX,effectY[i]/100 - cameraY,0,6,7,false);
                    else if(effectDx[i]==4)    
                        drawFrame(g,ed209Bullets,effectX[i]/100 - cameraX,effectY[i]/100 - cameraY,0,11,5,false);
                    else if(effectDx[i]==2)
                        {
                            int arrowRow;int arrowFrame;
                            int direction = effectAlpha[i];
                            // Arrow directions pair with their opposites (0/4, 1/5, 2/6, 3/7) and
                            // pick one of four row and frame choices.
                            if(direction == 0 || direction == 4)
                            {
                                arrowRow = 1;arrowFrame = 1;
                            }
                            else if(direction == 1 || direction == 5)
                            {
                                arrowRow = 0;arrowFrame = 0;
                            }
                            else if(direction == 2 || direction == 6)
                            {
                                arrowRow = 1;arrowFrame = 0;
                            }
                            else
                            {
                                arrowRow = 0;arrowFrame = 1;
                            }
                            drawSpriteFrame(g,arrowSprites,effectX[i]/100 - cameraX,effectY[i]/100 - cameraY,arrowRow,12,GameData.arrowHeights[arrowRow],arrowFrame,GameData.arrowOffsets[arrowRow]);
                        }
                    else
                        {
                            drawSpriteRegion(g,ammoSprites,effectX[i]/100 - cameraX,effectY[i]/100 - cameraY,effectAlpha[i],5,GameData.pickupHeights[effectAlpha[i]],false,GameData.pickupOffsets[effectAlpha[i]]);
                        }
                }
                    
            }
            if(activeButton!=-1)
            {
                 if(!active[activeButton])
                 {
                      // The button hint shows only when the player lies fully within the 72 px
                      // width of the current platform and it is not already active.
                      if((playerX+5 > itemX[activeButton]) && (playerX+36+10 < itemX[activeButton]+72))
                      {
                          int buttonState = 0;
                          // An untoggled button uses frame 2.
                          if(!itemToggled[activeButton])
                              buttonState = 2;
                            drawSpriteFrame(g,gemSprite,cameraBaseX + 59,cameraBaseY+25+bossHp,0,11,21,buttonState,0);
                      }
                }
            }
          __tag = 12;  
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
                         // Item type 0 draws its second frame while its timer is below the blink
                         // time.
                         if(( objType == 0) && (itemTimers[i] <GameData.itemBlinkTimes[objType]))
                             drawImageFrame(g,fontImages[objType], ox,oy, 1,srcWidth,srcHeight,false,"OWC"+objType);
                         else
                             drawImageFrame(g,fontImages[objType], ox,oy, 0,srcWidth,srcHeight,false,"OI"+objType);
                         frame =5;
                    }

                    }catch(Throwable e){logError("zzz:"+e);}
                }
            __tag = 13;  
            for(i=0;i<6;i++)
            {
                if(explosionActive[i])
                {
                    // An explosion's step value is turned into a blast frame through the table;
                    // the frame picks both its height and its strip offset.
                    byte boomFrame = GameData.explosionFrames[enemyHealth[i]];
                    int xLeft = enemyX[i] - cameraX;
                    int yTop = enemyY[i] - cameraY;
                    int centerX = GameData.explosionOffsets[boomFrame];
                    drawSpriteRegion(g,blastSprites,xLeft,yTop,boomFrame,48,GameData.explosionHeights[boomFrame],false,centerX);
                }
            }
             for(i=0;i<20;i++)
            {
                int j = objectSlots[i];
                if(j==-1) break;
            
                // Kind 5 draws plasma cycling through three frames every three ticks; it is moved
                // 75 px and mirrored when facing 6.
                if(enemyKind[j]== 5)
                {
                    __tag = 1000;
                    byte p = 0;
                    try
                    {
                        p = GameData.enemyAnimations[enemyKind[j]][enemyState[j]][enemyFrame[j]];
                    }catch(Throwable ex){logError("2;;:"+ex);}
                    __tag = 10001;
                    int dx = objectX[j] - cameraX-18;  
                    __tag = 10002;
                    int dy = objectY[j] - cameraY + GameData.plasmaOffsetsY[p];
                    __tag = 10003;
                    boolean flip = false; 
                    
                    if(enemyFacing[j] == 6)
                    {   
                         flip = true;
                         dx+=75;
                    }
                    __tag = 1004;
                    int frame = 0;
                    if(gameTicks%3 < 1) frame = 1;
                    else if(gameTicks%3 < 2) frame = 2;
                    int statePlasma = GameData.plasmaOffsets[frame];
                    drawSpriteRegion(g,plasmaSprites,dx,dy,frame,29,GameData.plasmaHeights[frame],flip,statePlasma);
                }
                // Kind 8 draws a torch that switches rows every three ticks, placed 40 px right,
                // or 7 px when facing 6.
                if(enemyKind[j]== 8)
                {
                    boolean flip = false;
                    int frame1 = 40;
                    int dx = (objectX[j] - cameraX)-18;
                    int dy = (objectY[j] - cameraY)+16;
                    if(enemyFacing[j] == 6)
                    {   
                        flip = true;
                            frame1 -= 33;
                    }
                    int row1 = 0;
                    if(gameTicks%6 < 3) row1 = 1;
                    int rowWidth = 13;
                    drawSpriteRegion(g,enemySpeeds, dx+frame1,dy, row1, rowWidth, GameData.torchHeights[row1], flip, GameData.torchOffsets[row1]);
                }

            } 
            
            __tag = 14;
            boolean meik = false;
            // Ammo type 1 shows a label and the grey empty box; other types show a coloured filled
            // box and the remaining count.
            if(ammoCount!=1) meik = true;
            if(ammoCount==4) g.setColor(255,0,0);
            else if(ammoCount==3) g.setColor(255,255,0);
            else if(ammoCount==2) g.setColor(0,0,255);
            else if(ammoCount==1) g.setColor(120,120,120);
            g.fillRect(2,1,36,20);
            drawFrame(g, ammoContainerSprite,2,1,meik?1:0,36,20,false);
            if(ammoCount==1)
                drawFrame(g,ammoLabelSprite, 5,25,0,24,9,false);
            else
                drawTextAt(g,Integer.toString(ammoLeft),5,25);
                
                String score = Integer.toString(bonusScore + levelScore);
                // The score is right-aligned using 6 px per character: for "1200", x = 176 - 24 -
                // 6 = 146.
                drawTextAt(g,score,176 - 6*score.length() - 6,3);
                int startX = 48;
                // The bar grows by 1 px for every 3 points: combo 90 gives 20 + 30 = 50 px.
                int width = 20 + (comboCount/3);
                int startY = 1;
                int hl = 13;
                int alpha = 155;
                int r = 0;
                int gb = 0;
                int b = 0;
                // flash the bar red while it is low
                if(  ( comboCount < 50) && ( gameTicks % 8 < 4 ) )
                {
                    r = 255;
                    b = 0;gb = 0;
                    
                }
                
                directGraphics.setARGBColor((alpha&0xff)<<24 | (r &0xff) << 16  | ( gb &0xff) <<8 | (b &0xff) );
                g.fillRect( startX, startY, width, hl );
                
        
                drawTextAt(g,Integer.toString(comboCount)+"%",startX+1,3);
                
            if(showConfirm)
            {
                int[] itempX = {0,176,176,0};
                int[] itempY = {0,0,208,208};
                int transparent = (byte) ((activeIndex&100)) <<24;
                     directGraphics.fillPolygon(itempX,0,itempY,0,4, transparent);
                        
                    g.setColor(0xFFFFFF);
                    drawLabel(g,"Are you sure?",30,40);
                    drawLabel(g,"Yes",1,195);
                    drawLabel(g,"No",176-("No".length()*10) ,195);
             }
             else if(gameActive)
             {
                 //pause menu
                    gameTicks-=1;
                        int[] itempX = {0,176,176,0};
                        int[] itempY = {0,0,208,208};
                        int transparent = (byte) ((activeIndex&100)) <<24;
                        directGraphics.fillPolygon(itempX,0,itempY,0,4, transparent);

                    
                        g.setColor(0xFFFFFF);
                        int mlx = 37;
                        // The cursor sits at 80 px plus 16 px for each row, matching the label
                        // lines at 80, 96 and 112; its frame moves on every paint and wraps at the
                        // end of the table.
                        int fx = 80+(menuSelection*16);
                        drawFrame(g,badgeSprites,4,fx,GameData.cursorFrames[optionCursor],12,12,false);
                        optionCursor+=1;
                        if(optionCursor >= GameData.cursorFrames.length)
                          optionCursor = 0;
                     drawLabel(g,"CONTINUE",mlx,80);
                    String sfx="SOUND ON";
                    if(!soundEnabled)
                        sfx = "SOUND OFF";
                   
                        drawLabel(g,sfx, mlx, 96);
                    drawLabel(g,"EXIT",mlx, 112);
                    drawLabel(g,"OK",1,194);
             }

             __tag = 17;
             // Up to three centred message lines at 40, 52 and 64 px, shown only when the menu is
             // closed.
             if(messageLine1!=null && !gameActive)
             {
                  int borderHeight = 12;
                  int lineX = 88-(g.getFont().stringWidth(messageLine1)/2);
                  int endX = messageLine1.length()*10;
                  int[] itemX1 = {lineX,endX,endX,lineX};
                  int[] itemY1 = {39,39,39+borderHeight,39+borderHeight};
                  int transparent = (activeIndex&0x96) <<24;
                  drawCenteredText(g,messageLine1,40);
                  if(hudText!=null)
                  {
                    lineX = 88-(g.getFont().stringWidth(hudText)/2);
                    endX = hudText.length()*10;
                    itemX1 = new int[]{lineX,endX,endX,lineX};
                    itemY1 = new int[]{39+borderHeight,39+borderHeight,39+borderHeight+borderHeight,39+borderHeight+borderHeight};
                    transparent = (activeIndex&0x96) <<24;
                    drawCenteredText(g,hudText,52);
                  }
                  if(errorText!=null)
                  {
                    lineX = 88-(g.getFont().stringWidth(errorText)/2);
                    endX = errorText.length()*10;
                    itemX1 = new int[]{lineX,endX,endX,lineX};
                    itemY1 = new int[]{39+borderHeight,39+borderHeight,39+borderHeight+borderHeight,39+borderHeight+borderHeight};
                    transparent = (activeIndex&0x96) <<24;
                    drawCenteredText(g,errorText,64);
                  }
             }
            __tag = 18;
            g.setColor(255,255,0);
            // The clip is reset to the full canvas because sprite drawing may leave it narrowed.
            g.setClip(0,0,this.getWidth(),this.getHeight());
            g.drawString("debug:"+debugSuffix,getWidth(),40,GRAPHICS_TOPLEFT);
            g.drawString("lp "+hasCheckpoint+" rp "+isBossStage+" C "+fireHeld,getWidth(),55,GRAPHICS_TOPLEFT);
            g.drawString("on "+checkpointIndex+" lp "+inCutscene,getWidth(),70,GRAPHICS_TOPLEFT);
            
             if(-1 != checkpointIndex)
                g.drawString("e "+active[checkpointIndex],getWidth(),85,GRAPHICS_TOPLEFT);   
                    
            g.drawString("dpxl: "+GameData.levelDebugValues[levelIndex], getWidth(),100,GRAPHICS_TOPLEFT);
              
            __tag = 19;
            // When play is running with an index set, the scene overlay draws last, on top of the
            // frame.
            if(gameRunning && activeIndex!=-1)
            {
                renderScene();
                return;
            }

            __tag = 20;
            }catch(Throwable ex1){ 
            logError("paint"+__tag+":"+ex1);}
        }
}
