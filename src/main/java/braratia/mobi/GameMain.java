/*
 * Runs one pseudo-3D road race. The constructor fills fixed track, roadside and steering tables,
 * initScreenLayout turns them into per-row perspective tables, initImage loads sprites and paints
 * two road textures, and initVer resets the per-race state. gameOperation advances a race state
 * machine in steps at least frameIntervalMs apart, updates speed, steering and rivals from
 * held-input flags, and renders each step into frameBuffer through paintGameThing. paintGame
 * copies that buffer to the screen and draws the arrow buttons whose positions the touch handlers
 * hit-test. The race is over when raceState reaches 8, which isFinished reports.
 */
package braratia.mobi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import java.util.Random;

import org.obvorio.framework.android.game.core.graphics.LImage;
import org.obvorio.framework.android.game.core.graphics.device.LGraphics;

public class GameMain extends GameCanvas {

    /**
     * Rows in each perspective table. roadSegs holds 4 ints per row and roadData holds 3, and
     * makeRoadSide and drawCarThing index them up to row 199.
     */
    private static final int SEGMENT_COUNT = 200;
    /**
     * Fixed-point shift used to project world X onto the screen as (x << shiftScale) / depth. It
     * is static, and the constructor rewrites it by handsetNo (8 for handset 0, 9 for 1 to 3)
     * before deriving projScale from it, so the last constructed instance sets it for all.
     */
    private static int shiftScale = 9;
    /**
     * Car sprites; only indices 0-11 and 72-81 are loaded. The player uses carFrameBase 0..6, and
     * rivals use a base of 7, 72 or 77 plus a size step 0..4, so texLarge 77 with step 4 reaches
     * 81.
     */
    public static LImage[] trackImgArray;
    public static LImage[] statusBarImgArray;
    /**
     * Two parallax strips behind the road, chosen by difficulty in initImage. The field is static,
     * so an existing array is reused by later instances.
     */
    public static LImage[] horiImgArray = null;

    /**
     * Read by gameOperation both as an accelerate input and as a steer-right input.
     */
    private boolean accelHeld;
    /**
     * Counts drawCarThing calls in the racing states; every fourth call raises carFrame by one, up
     * to 8.
     */
    private int animTick;
    private int idleTick;
    /**
     * Amount added to countdownValue each time a checkpoint key is passed; it is set to 235 when
     * the grid is placed.
     */
    private int checkpointBonus;
    /**
     * Start-light stage: 0 while waiting, 1..5 for lit lamps, 6 once racing. A value of 6 also
     * starts the seconds timer in checkTime and the launch animation in drawCarThing.
     */
    public int startLightCount;
    private int carFrame;

    /**
     * Negated carLateral. It is added to every road row and rival X, so the scene slides opposite
     * to the player's sideways movement.
     */
    private int camOffset;
    private int carImgOffset;

    /**
     * Distance covered inside the current segmentData key span, at four times that table's scale.
     * makeRoadSide compares distanceAccum >> 2 with the span length and subtracts the span once it
     * is crossed.
     */
    private int distanceAccum;

    /**
     * Total distance. distanceTraveled >> 2 is the player's track position, compared with carPos;
     * dividing that by 10 gives the road unit used for the roadside ring buffer.
     */
    private int distanceTraveled;

    /**
     * Set to 0 at race start. It chooses between speed/5 and speed/4 scoring and selects the
     * rivals' step values on curves.
     */
    private int gearType;
    /**
     * Warm-up counter of steps: 0, 1, 2, then 3 for the rest of the race. startTime is captured at
     * the step that makes it 3.
     */
    private int gameFrameInt;

    /**
     * Set by loadGameMainImage and cleared by initVer. gameOperation reads it as a slowing input
     * together with the two key-steer flags.
     */
    private boolean gameReady;
    private int startTime;
    private boolean brakeHeld;

    /**
     * Race place from 1 to 9: 9 minus the number of the eight rivals whose carPos the player's
     * position has reached.
     */
    private int positionRank;
    /**
     * Race phase: 1 places the grid, 0 computes the first rank, 2 runs the start lights, 3 is
     * racing, 4 and 5 brake to a stop, 6 waits rankDelay before scoring, 7 waits finishDelay after
     * a first place, and 8 is finished.
     */
    private int raceState;
    /**
     * Counts passes over segmentData key 0 while racing; reaching 2 moves the race to state 5.
     */
    public int checkpointCount;
    private int screenCenterX;

    private int screenH;
    private int screenW;
    /**
     * Set to 1 in a step when a strong curve push meets steering that works against it, otherwise
     * 0.
     */
    private int skidFlag;
    /**
     * Forward speed in table steps. It stays within 0..35 while racing so that it can index
     * steerTable.
     */
    private int speed;
    /**
     * Paces acceleration above speed 30. Because the test is a post-increment compared against 2,
     * speed rises once every fourth step.
     */
    private int speedTick;
    private int score;

    private boolean anyTouchHeld; // flag when any touch is held
    private int steerAngle;
    /**
     * Paces coasting. Because the test is a post-increment compared against 6, speed drops by one
     * every eighth step when no input is held.
     */
    private int steerTick;
    /**
     * Player's sideways position in world units, clamped to plus or minus screenW << 3 in
     * gameOperation.
     */
    private int carLateral;
    /**
     * Running sum of roadCurve * speed / 25. paintGameThing divides it to scroll the two
     * background layers at different rates.
     */
    private int roadOffset;
    /**
     * Divisors that turn a row's depth offset t into the roadSegs texture frame (curveStepA), the
     * roadSegs sprite size (curveStepB) and the roadData size step (trackStep).
     */
    private int curveStepA;
    private int trackStep;
    private int curveStepB;
    /**
     * Current road curvature, linearly interpolated between the two segmentData keys around the
     * player. Positive and negative values bend the road opposite ways.
     */
    private int roadCurve;
    /**
     * Nearest and farthest depth of the perspective tables. Their difference, 14000, is split into
     * SEGMENT_COUNT rows.
     */
    private int roadNear;
    private int roadFar;
    /**
     * Starts at checkpointBonus + 130, falls by one each racing step and gains checkpointBonus at
     * each checkpoint key. drawRank and the second lap set it to zero.
     */
    private int countdownValue;
    /**
     * Player sprite index 0..6, computed as steerAngle / 2 + 3, with 3 as the straight-ahead
     * frame.
     */
    private int carFrameBase;
    /**
     * Checkpoint keys are the segmentData distances divisible by 10000 / checkpointDivisor: 0,
     * 2000, 4000, 6000 and 8000.
     */
    private int checkpointDivisor;
    /**
     * Numerator of the row height formula rowY = projScale / depth + 250; it is set to 500 <<
     * shiftScale.
     */
    private int projScale;
    public int carMove = 0;
    /**
     * Half the road width in world units, projected to the left and right edges of each row.
     */
    private int roadHalfWidth;
    /**
     * Last road unit whose ring-buffer slot was filled, so each unit is filled once. gameOperation
     * also calls drawRank when it equals 8 in the late race states.
     */
    private int lastRouteSeg;
    private boolean checkpointFlag;
    // pairs of track distance and road curve
    private int[] segmentData;
    /**
     * Screen Y reference for the player's car, combined with a per-handset dy in drawCarThing.
     */
    private int playerYPos;
    /**
     * Position in routeData, advancing by 3 per consumed triple and reset to 0 when the array is
     * exhausted.
     */
    private int routeIndex;
    /**
     * Even index of the segmentData key the player has passed; 0 restarts the lap.
     */
    private int roadSegIndex;
    /**
     * Lateral limit for rivals. A rival that reaches it is clamped, and its sideways speed is
     * turned back inward.
     */
    private int maxSteer;
    /**
     * Divisor for the quadratic bend factor t * t / lateralDivisor stored in both perspective
     * tables.
     */
    private int lateralDivisor;
    // triples of segment number, roadside object type and lateral offset
    private int[] routeData;
    // lateral movement per speed step
    private int[] steerTable;
    /**
     * raceTime of the latest checkpoint; passedMark and checkpointFlag are cleared noPassTime
     * after it.
     */
    private int lastCheckpointTick;
    private boolean passedMark;
    /**
     * Set by the left and right touch areas. Both feed steering and the exhaust condition in
     * drawCarThing.
     */
    private boolean rightHeld;
    private boolean leftHeld;
    /**
     * Read as steering and slowing inputs in gameOperation; initVer clears them.
     */
    private boolean keyRightHeld;
    private boolean keyLeftHeld;

    public LImage checkpoint;

    /**
     * Perspective rows built farthest first (row 0 at depth 14930, row 199 at depth 1000), 4 ints
     * each: depth, bend factor, texture frame and sprite size.
     */
    private int roadSegs[];
    /**
     * Rival rows built nearest first, 3 ints each: depth, bend factor and size step 0..4. The row
     * index is the rival's distance ahead of the player.
     */
    private int roadData[];

    public LImage speed_bg;

    /**
     * Track position of each of the eight rivals, in the same units as distanceTraveled >> 2.
     */
    private int carPos[];

    /**
     * Sideways speed per rival; its sign flips when the rival reaches plus or minus maxSteer.
     */
    private int carSpeedX[];

    /**
     * Sideways position per rival. carTexIndex holds each rival's base sprite index: texSmall,
     * texMid or texLarge.
     */
    private int carLateralPos[];
    private int carTexIndex[];

    /**
     * Time of the last accepted step. phaseStartTime is the raceTime at which the current light,
     * rank or finish wait began.
     */
    private int lastStepTime;
    private int phaseStartTime;

    /**
     * Minimum milliseconds between steps; calls that arrive sooner do nothing.
     */
    private int frameIntervalMs;

    /**
     * Base sprite indices for the three rival kinds. Adding a size step 0..4 gives 7..11, 72..76
     * or 77..81.
     */
    private int texSmall, texMid, texLarge;
    /**
     * Millisecond delays: how long the checkpoint marker lasts, the wait before scoring the rank,
     * and the extra wait after a first place.
     */
    private int noPassTime;
    private int rankDelay;
    private int finishDelay;

    /**
     * Cleared when the race ends in state 8; reported by isGameRunning.
     */
    private boolean gameRunning;

    /**
     * Millisecond thresholds after the light phase starts. Passing lightTime1..lightTime5 lights 1
     * to 5 lamps, and passing lightTime6 starts racing.
     */
    private int lightTime1, lightTime2, lightTime3, lightTime4, lightTime5, lightTime6;

    /**
     * True only after a gameOperation call that ran a full step, so paintGame copies frameBuffer
     * only once it has been drawn for that step.
     */
    private boolean frameReady;

    /**
     * Ring buffer of 32 slots, 4 ints each (object type, lateral offset, curve flag, curve),
     * indexed by (unit & 31) * 4. Only the first 128 of the 200 ints are reachable through that
     * index.
     */
    private int trackBuffer[];

    /**
     * Released and pressed images of the left, right and up arrows. The ...0 image is drawn when
     * the matching is-flag is false.
     */
    public LImage btnL0 = null;

    public LImage btnL1 = null;
    public LImage btnR0 = null;
    public LImage btnR1 = null;
    public LImage btnU0 = null;
    public LImage btnU1 = null;
    /**
     * Pressed state of the arrows, used for drawing only. Steering and acceleration read leftHeld,
     * rightHeld and anyTouchHeld.
     */
    public boolean isL = false;
    public boolean isR = false;
    public boolean isUp = false;
    /**
     * Arrow positions, assigned per handsetNo in paintGame and read by the touch handlers. They
     * stay 0 until the first frame is painted.
     */
    public int lx = 0, ly = 0, rx = 0, ry = 0, ux = 0, uy = 0;

    /**
     * moveCount is the launch-animation counter, raised after the lights show green. scoreCount
     * records how many lap scores have been stored: 0, 1 or 2.
     */
    public int moveCount;
    public int scoreCount;

    /**
     * Sum of the three per-difficulty elapsed times in milliseconds, formatted into timeTakenStr.
     */
    int allTime;

    /**
     * Digit images 0..9, shared by the speed display and the seconds timer.
     */
    private LImage img_speed_number[];
    private LImage img_rank_time;

    private LImage[] treeImg;

    private LImage[] img_L1_tree;

    /**
     * Exhaust frames: 5 for difficulty 0 and 3 otherwise. smokeCount cycles through them.
     */
    private LImage[] smoke;

    private int smokeCount = 0;

    /**
     * Positions of the sound, pause and menu buttons, set by handsetNo in gameOperation and
     * hit-tested by onTouchDown and onTouchUp.
     */
    private int sound_x;
    private int pause_x;
    private int menu_x;

    private int button_y;

    /**
     * tempTime latches the start value of second once per timer phase. timeCount is the phase (0
     * starts at 80, 1 starts at 75, 2 ends). gamecount is the paint counter that paces the
     * seconds.
     */
    int tempTime = 0;
    int timeCount = 0;
    int gamecount = 0;

    /**
     * Elapsed time as mm:ss, frozen once isGameOver is set; drawRank passes its last five
     * characters on.
     */
    private String timeTakenStr = "00:00";
    public String scoreStr = "00";

    /**
     * Vertical shift applied to the layers, road strips and sprites. The constructor sets it by
     * handsetNo and keeps 270 for other values.
     */
    int all_y = 270;

    /**
     * Sum of the three lap scores for each difficulty; the three sums are added together for the
     * final score string.
     */
    int levelScore0, levelScore1, levelScore2;

    private LImage[] checkImg;

    /**
     * Set by drawRank unless isNext is set. It stops timeTakenStr and the speed display from
     * updating.
     */
    private boolean isGameOver = false;

    private LImage skyBGImg;

    LImage IMG_CAR_START0;
    LImage IMG_CAR_START1;

    /**
     * When true, the timer digits are hidden and lap scores are stored as 0.
     */
    boolean isOver;

    private LImage[] menu_bg;
    private LImage[] pause;
    private LImage[] play;
    private LImage[] soundOff;
    private LImage[] soundOn;

    private LImage horizonImg;
    private LImage frameBuffer;

    /**
     * 0 or 1, selecting the released or pressed image of each top button. A touch down over the
     * button sets it to 1 and a touch up sets it to 0.
     */
    private int touchNo_pause;
    private int touchNo_menu;
    private int touchNo_sound;
    boolean drawingStart = true;

    /**
     * Seconds remaining in the current timer phase, shown by checkTime.
     */
    int second = 80;
    LImage[] roadImg = null;
    /**
     * intForRoad flips on each road strip drawn. routeCount counts full passes over routeData, and
     * each pass moves every segment threshold 500 units further.
     */
    int intForRoad = 0;
    int routeCount = 0;

    private LImage startingIndicatorImg[];

    /**
     * Fills segmentData as 51 pairs: even index k holds distance k * 100 (0, 200, ..., 10000), and
     * the next odd index holds the curve at that key, 0 unless set. makeRoadSide interpolates
     * between consecutive pairs; for example, keys 2800 (curve 0) and 3000 (curve 90) ramp the
     * bend from 0 to 90 over that span.
     */
    public GameMain() {
        int[] array = new int[102];
        array[2] = 200;

        array[4] = 400;
        array[6] = 600;
        array[8] = 800;
        array[10] = 1000;
        array[12] = 1200;
        array[13] = 60;
        array[14] = 1400;
        array[15] = -60;
        array[16] = 1600;
        array[18] = 1800;
        array[20] = 2000;
        array[21] = 70;
        array[22] = 2200;
        array[23] = 70;
        array[24] = 2400;
        array[26] = 2600;
        array[28] = 2800;
        array[30] = 3000;
        array[31] = 90;
        array[32] = 3200;
        array[33] = 90;
        array[34] = 3400;
        array[35] = 40;
        array[36] = 3600;
        array[38] = 3800;
        array[40] = 4000;
        array[41] = 110;
        array[42] = 4200;
        array[43] = 110;
        array[44] = 4400;
        array[46] = 4600;
        array[48] = 4800;
        array[49] = 70;
        array[50] = 5000;
        array[51] = 70;
        array[52] = 5200;
        array[54] = 5400;
        array[56] = 5600;
        array[57] = -40;
        array[58] = 5800;
        array[59] = -40;
        array[60] = 6000;
        array[62] = 6200;
        array[64] = 6400;
        array[66] = 6600;
        array[68] = 6800;
        array[70] = 7000;
        array[72] = 7200;
        array[73] = -60;
        array[74] = 7400;
        array[75] = 60;
        array[76] = 7600;
        array[78] = 7800;
        array[80] = 8000;
        array[82] = 8200;
        array[84] = 8400;
        array[86] = 8600;
        array[88] = 8800;
        array[90] = 9000;
        array[91] = 90;
        array[92] = 9200;
        array[93] = 80;
        array[94] = 9400;
        array[95] = 70;
        array[96] = 9600;
        array[97] = 60;
        array[98] = 9800;
        array[100] = 10000;

        // The last pair (10000, 0) only ever ends a span, because makeRoadSide wraps roadSegIndex
        // to 0 when it reaches index 100.
        segmentData = array;
        // makeRoadSide consumes these three values at a time, when the current road unit passes
        // the first value plus routeCount * 500. The second value picks the sprite set (types 1 to
        // 4 are drawn), and the third is added to the row X before projection.
        routeData = new int[] { 1, 1, 1500, 1, 2, 2000, 1, 2, -2000,
                2, 6, -1500, 4, 1, 1500, 4, 2, 2000, 4, 6, -1500, 5, 2, -2000,
                10, 2, 2000, 9, 6, -1500, 11, 2, -2000, 14, 1, 1500, 15, 2,
                2000, 15, 2, -2000, 16, 3, -1500, 25, 1, 1500, 26, 2, 2000,
                26, 4, -1500, 28, 2, -2000, 35, 2, 2000, 36, 3, -1500, 38, 2,
                -2000, 45, 2, 2000, 46, 1, 1500, 50, 2, -2000, 51, 2, 2000, 54,
                2, -2000, 54, 2, 2000, 60, 3, -1500, 63, 4, -1500, 64, 2, 2000,
                67, 3, -1500, 70, 2, -2000, 75, 2, 2000, 77, 2, -2000, 80, 2,
                -2000, 80, 2, 2000, 84, 2, -2000, 88, 2, 2000, 88, 2, -2000,
                95, 2, -2000, 95, 2, 2000, 99, 2, -2000, 100, 2, 2000, 110, 2,
                2000, 110, 3, -1500, 115, 3, -1500, 120, 3, -1500, 125, 3,
                -1500, 130, 3, -1500, 135, 4, -1500, 135, 2, 2000, 136, 2,
                -2000, 140, 2, -2000, 140, 2, 2000, 150, 2, 2000, 152, 2, 2000,
                155, 3, -1500, 157, 3, -1500, 160, 4, 1500, 162, 4, -1500, 165,
                2, 2000, 167, 2, -2000, 170, 3, -1500, 175, 1, 1500, 178, 2,
                2000, 185, 2, -2000, 190, 2, 2000, 193, 4, -1500, 193, 1, 1500,
                196, 6, -1500, 197, 2, 2000, 200, 2, 2000, 200, 2, -2000, 206,
                6, -1500, 210, 2, -2000, 210, 2, 2000, 215, 2, -2000, 215, 2,
                2000, 220, 2, -2000, 220, 2, 2000, 225, 3, -1500, 225, 1, 1500,
                230, 2, -2000, 230, 2, 2000, 236, 3, -1500, 240, 2, -2000, 240,
                2, 2000, 245, 2, -2000, 250, 2, 2000, 250, 2, -2000, 255, 2,
                2000, 255, 2, 2000, 260, 2, -2000, 270, 2, -2000, 270, 2, 2000,
                275, 2, -2000, 275, 2, 2000, 280, 2, -2000, 285, 2, -2000, 285,
                2, 2000, 290, 2, -2000, 290, 2, 2000, 295, 2, 2000, 295, 2,
                -2000, 300, 2, -2000, 300, 2, 2000, 305, 2, -2000, 305, 2, 2000,
                310, 2, -2000, 310, 2, 2000, 315, 2, -2000, 315, 2, 2000, 320,
                3, -1500, 320, 1, 1500, 325, 2, -2000, 325, 2, 2000, 330, 4,
                -1500, 330, 1, 1500, 335, 2, -2000, 335, 2, 2000, 340, 3, -1500,
                340, 1, 1500, 345, 2, -2000, 345, 2, 2000, 350, 3, -1500, 350,
                1, 1500, 355, 2, -2000, 355, 2, 2000, 360, 4, -1500, 360, 1,
                1500, 365, 2, -2000, 365, 2, 2000, 380, 3, -1500, 380, 1, 1500,
                385, 2, -2000, 385, 2, 2000, 390, 3, -1500, 390, 1, 1500, 395,
                2, -2000, 395, 2, 2000, 400, 4, -1500, 400, 1, 1500, 405, 2,
                -2000, 405, 2, 2000, 410, 3, -1500, 410, 1, 1500, 415, 6, -1500,
                415, 2, 2000, 420, 6, -1500, 420, 1, 1500, 425, 6, -1500, 425,
                2, 2000, 430, 4, -1500, 430, 1, 1500, 435, 4, -1500, 435, 2,
                2000, 440, 3, -1500, 440, 1, 1500, 445, 4, -1500, 445, 2, 2000,
                450, 3, -1500, 450, 1, 1500, 455, 4, -1500, 455, 2, 2000, 460,
                4, -1500, 460, 1, 1500, 465, 4, -1500, 465, 2, 2000, 470, 3,
                -1500, 470, 1, 1500, 475, 2, -2000, 475, 2, 2000, 480, 2, -2000,
                480, 2, 2000, 485, 2, 2000, 485, 2, -2000, 490, 2, -2000, 490,
                2, 2000, 495, 2, -2000, 495, 2, 2000, 500, 2, -2000, 500, 2,
                2000 };

        // Steering authority by speed, indexed 0..35. It rises in steps of 4 to 32 at speed 8,
        // peaks at 46 for speeds 20 and 21, and falls to 24 at 35, so turning is strongest at
        // middle speed. At speed 20 and full lock 6 the push per step is 46 * 6 / 4 = 69.
        int[] array2 = new int[36];
        array2[1] = 4;
        array2[2] = 8;
        array2[3] = 12;
        array2[4] = 16;
        array2[5] = 20;
        array2[6] = 24;
        array2[7] = 28;
        array2[8] = 32;
        array2[9] = 32;
        array2[10] = 34;
        array2[11] = 36;
        array2[12] = 38;
        array2[13] = 38;
        array2[14] = 40;
        array2[15] = 40;
        array2[16] = 42;
        array2[17] = 42;
        array2[18] = 44;
        array2[19] = 44;
        array2[20] = 46;
        array2[21] = 46;

        array2[22] = 44;
        array2[23] = 44;
        array2[24] = 42;
        array2[25] = 40;
        array2[26] = 40;
        array2[27] = 40;
        array2[28] = 38;
        array2[29] = 36;
        array2[30] = 34;
        array2[31] = 32;
        array2[32] = 30;
        array2[33] = 28;
        array2[34] = 26;
        array2[35] = 24;
        steerTable = array2;

        // initImage fills smoke and may replace this array with one of length 3.
        if (smoke == null)
            smoke = new LImage[5];

        // Handsets 0 to 3 pick the vertical offset and the projection shift. Any other handsetNo
        // keeps all_y at 270 and the current static shiftScale.
        switch (GMIDlet.instance.handsetNo) {
            case 0:
                all_y = 35;
                shiftScale = 8;
                break;
            case 1:
                all_y = 130;
                shiftScale = 9;
                break;

            case 2:
            case 3:
                all_y = 370;
                shiftScale = 9;
                break;
        }

        checkpointBonus = 230;
        roadNear = 1000;
        roadFar = 15000;
        curveStepA = 600;
        curveStepB = 2000;
        trackStep = 2000;
        checkpointDivisor = 5;
        roadHalfWidth = 1300;
        maxSteer = 900;
        // Must follow the handset switch so that it uses the chosen shift. With shiftScale 9 it is
        // 256000, giving rowY = 256000 / 1000 + 250 = 506 for the nearest row and 256000 / 14930 +
        // 250 = 267 for the farthest.
        projScale = 500 << shiftScale;
        lateralDivisor = 10000;
        frameIntervalMs = 40;
        noPassTime = 2000;
        rankDelay = 2000;
        finishDelay = 5000;

        lightTime1 = 500;
        lightTime2 = 1000;
        lightTime3 = 1500;
        lightTime4 = 2000;
        lightTime5 = 2500;
        lightTime6 = 3500;

        // Sized for the 8 rivals and the 32-slot ring buffer; initVer fills them for each race.
        trackBuffer = new int[200];
        carPos = new int[8];
        carSpeedX = new int[8];
        carLateralPos = new int[8];
        carTexIndex = new int[8];

        carImgOffset = 0;

        texSmall = 7;
        texMid = 72;
        texLarge = 77;

    }


    /**
     * Sets gameReady, which gameOperation treats as a slowing input until initVer clears it, then
     * loads all images.
     */
    public void loadGameMainImage() {

        gameReady = true;
        initImage();
    }

    /**
     * Reads the screen size from GMIDlet and builds the perspective tables. makeRoadSide and
     * drawCarThing index those tables, so this must run before the first rendered step.
     */
    public void initScreenLayout() {
        screenW = GMIDlet.screenWidth;
        screenH = GMIDlet.screenHeight;
        screenCenterX = GMIDlet.screenWidth / 2;
        playerYPos = 600;

        buildRoadTables();
    }

    public int getScore() {
        return score;
    }

    /**
     * Builds roadSegs far-to-near and roadData near-to-far over the same depth range. Each row
     * stores its depth, clamped image indices, and a bend factor t * t / lateralDivisor that the
     * drawing code multiplies by a curve and shifts right by 8.
     */
    private void buildRoadTables() {
        int depthRange = roadFar - roadNear;
        roadSegs = new int[SEGMENT_COUNT * 4];
        int idx = 0;
        for (int i = 0; i < SEGMENT_COUNT; i++) {
            // For i = 0, t = 199 * 14000 / 200 = 13930, so the depth is 14930; for i = 199, t = 0
            // and the depth is 1000.
            int t = (SEGMENT_COUNT - 1 - i) * depthRange / SEGMENT_COUNT;
            int depth = t + roadNear;

            int curve = t / curveStepA;
            int curve2 = t / curveStepB;
            if (curve < 0)
                curve = 0;
            if (curve > 12)
                curve = 12;
            if (curve2 < 0)
                curve2 = 0;
            if (curve2 > 4)
                curve2 = 4;

            int perspScale = depth;
            // Grows with the square of distance, so far rows bend more. t = 7000 gives 4900, and
            // with curve 90 the row shifts 4900 * 90 >> 8 = 1722 world units.
            int roadHalf = (t * t) / lateralDivisor;

            roadSegs[idx++] = perspScale;

            roadSegs[idx++] = roadHalf;

            // Texture frame index in 0..12, larger for nearer rows. Only parity (texFrame % 2) is
            // used to pick between the two road images.
            roadSegs[idx++] = 12 - curve;

            // Sprite size index 0..4, where 4 is for the nearest rows. t = 13930 gives t / 2000 =
            // 6, clamped to 4 and stored as 0.
            roadSegs[idx++] = 4 - curve2;
        }

        roadData = new int[SEGMENT_COUNT * 3];
        int rIdx = 0;
        for (int i = 0; i < SEGMENT_COUNT; i++) {
            // Same spacing as the first loop but counting up, so index i is i * 70 depth units
            // ahead, and row 0 at depth 1000 matches a rival directly ahead.
            int t = (i * depthRange) / SEGMENT_COUNT;
            int depth = t + roadNear;

            int frame = t / trackStep;
            if (frame < 0)
                frame = 0;
            if (frame > 4)
                frame = 4;

            int horiOffset = (t * t) / lateralDivisor;

            roadData[rIdx++] = depth;

            roadData[rIdx++] = horiOffset;

            // Added to a rival's base sprite index. t below 2000 gives 4, the largest sprite.
            roadData[rIdx++] = 4 - frame;
        }
    }

    /**
     * Resets all per-race counters and flags, and places the rivals in fixed lanes with fixed
     * sideways speeds and sprite kinds. raceState is set to 1 so that the first full step puts the
     * grid in place, and the superclass initVer runs last.
     */
    @Override
    public void initVer() {

        gameFrameInt = 0;
        skidFlag = 0;

        distanceTraveled = 0;
        distanceAccum = 0;
        gearType = 0;
        roadSegIndex = 0;
        speed = 0;

        brakeHeld = false;
        anyTouchHeld = false;
        accelHeld = false;
        leftHeld = false;
        rightHeld = false;
        keyLeftHeld = false;
        gameReady = false;
        keyRightHeld = false;

        carFrame = 0;
        lastRouteSeg = 0;
        animTick = 0;
        routeIndex = 0;
        idleTick = 0;
        steerTick = 0;
        score = 0;
        carFrameBase = 3;
        steerAngle = 0;

        // Lateral lane per rival in world units, within the maxSteer limit of 900.
        carLateralPos[0] = -700;
        carLateralPos[1] = 500;
        carLateralPos[2] = 300;
        carLateralPos[3] = -200;
        carLateralPos[4] = -900;
        carLateralPos[5] = -700;
        carLateralPos[6] = 500;
        carLateralPos[7] = 300;

        carSpeedX[0] = -20;
        carSpeedX[1] = -24;
        carSpeedX[2] = 25;
        carSpeedX[3] = -23;
        carSpeedX[4] = -26;
        carSpeedX[5] = 24;
        carSpeedX[6] = -20;
        carSpeedX[7] = 25;

        carTexIndex[0] = texSmall;
        carTexIndex[1] = texLarge;
        carTexIndex[2] = texMid;
        carTexIndex[3] = texMid;
        carTexIndex[4] = texLarge;
        carTexIndex[5] = texMid;
        carTexIndex[6] = texSmall;
        carTexIndex[7] = texMid;

        raceState = 1;
        lastStepTime = 0;
        phaseStartTime = 0;
        lastCheckpointTick = 0;
        passedMark = false;
        checkpointFlag = false;
        checkpointCount = 0;
        carLateral = 0;
        camOffset = 0;
        speedTick = 0;
        // Clears the ring buffer, then seeds slot 14 (ints 56 and 57) with type 5 and offset 500.
        for (int i = 0; i < trackBuffer.length; i++) {

            trackBuffer[i] = 0;
        }

        trackBuffer[56] = 5;
        trackBuffer[57] = 500;
        gameRunning = true;
        super.initVer();
    }

    /**
     * Creates the random source used by Rand, a screen-sized frameBuffer, all sprites for the
     * current difficulty and the two road textures. The difficulty-dependent image sets load
     * inside try blocks that print a message and continue on failure, leaving later entries null.
     */
    public void initImage() {
        rand = new Random();

        frameBuffer = LImage.createImage(GMIDlet.screenWidth, GMIDlet.screenHeight);
        if (GMIDlet.instance.handsetNo != 0) {
            checkpoint = GMIDlet.createImage("/txt_checkpoint.png");
        }

        // Sized 82 so that rival bases 72 and 77 plus size step 4 fit.
        trackImgArray = new LImage[82];
        for (int i = 0; i < 12; i++)
        {
            trackImgArray[i] = GMIDlet.createImage("/fft" + i + ".png");
        }

        for (int i = 72; i < 82; i++)
        {
            trackImgArray[i] = GMIDlet.createImage("/fft" + i + ".png");
        }

        startingIndicatorImg = new LImage[2];
        startingIndicatorImg[0] = GMIDlet.createImage("/light.png");
        startingIndicatorImg[1] = GMIDlet.createImage("/light1.png");

        // Once loaded, the two launch images are kept across calls.
        if (IMG_CAR_START0 == null)
        {
            IMG_CAR_START0 = GMIDlet.createImage("/r_start_1.png");
        }
        if (IMG_CAR_START1 == null)
        {
            IMG_CAR_START1 = GMIDlet.createImage("/r_start_2.png");
        }
        try {
            if (horiImgArray == null) {
                horiImgArray = new LImage[2];
            }
            if (gameController.difficulty == 0) {
                for (int i = 0; i < 2; i++) {

                    horiImgArray[i] = GMIDlet.createImage("/ff" + (i + 1) + ".png");
                }
            } else if (gameController.difficulty == 1) {
                horiImgArray[0] = GMIDlet.createImage("/day_bg1.png");
                horiImgArray[1] = GMIDlet.createImage("/day_bg2.png");
            } else if (gameController.difficulty == 2) {
                horiImgArray[0] = GMIDlet.createImage("/night_bldg.png");
                horiImgArray[1] = GMIDlet.createImage("/l_3tree.png");
            }
        } catch (Exception e) {
            System.out.println("=================initImage Eroor=========444============");
        }

        skyBGImg = GMIDlet.createImage("/day_sky.png");

        img_speed_number = new LImage[10];
        for (int i = 0; i < img_speed_number.length; i++) {
            img_speed_number[i] = GMIDlet.createImage("/sp" + i + ".png");
        }
        img_rank_time = GMIDlet.createImage("/panel.png");

        speed_bg = GMIDlet.createImage("/speed_bg.png");

        try {

            if (treeImg == null) {
                treeImg = new LImage[5];
            }
            if (img_L1_tree == null)
                img_L1_tree = new LImage[5];
            // Tree, alternate tree and exhaust frames come from difficulty-specific resources.
            // Difficulty 0 loads 5 exhaust frames and difficulties 1 and 2 load 3, resizing smoke
            // to match.
            if (gameController.difficulty == 0) {
                if (smoke.length != 5) {
                    smoke = new LImage[5];
                }
                for (int aa = 0; aa < 5; aa++) {

                    treeImg[aa] = GMIDlet.createImage("/l1tree" + (aa + 1) + ".png");
                    img_L1_tree[aa] = GMIDlet.createImage("/l1atree" + (aa + 1) + ".png");
                    smoke[aa] = GMIDlet.createImage("/l1smoke_" + aa + ".png");
                }
            } else if (gameController.difficulty == 1) {
                for (int aa = 0; aa < 5; aa++) {
                    img_L1_tree[aa] = GMIDlet.createImage("/l1atree" + (aa + 1) + ".png");
                    treeImg[aa] = GMIDlet.createImage("/l2tree" + (aa + 1) + ".png");
                }
                if (smoke.length != 3) {
                    smoke = new LImage[3];
                }
                for (int i = 0; i < 3; i++) {
                    smoke[i] = GMIDlet.createImage("/l2smoke" + (i + 1) + ".png");
                }
            } else if (gameController.difficulty == 2) {
                if (smoke.length != 3) {

                    smoke = new LImage[3];
                }
                for (int i = 0; i < 3; i++)
                    smoke[i] = GMIDlet.createImage("/l3smoke" + (i + 1) + ".png");
                for (int i = 0; i < 5; i++) {
                    treeImg[i] = GMIDlet.createImage("/l3tree" + (i + 1) + ".png");
                }
            }
        } catch (Exception e) {
            System.out.println("=================initImage Eroor=========333============");
        }
        // MakeRoadB fills roadImg[1] and MakeRoadA fills roadImg[0]; makeRoadSide switches between
        // them by the parity of each row's texture frame.
        roadImg = new LImage[2];
        MakeRoadB();
        MakeRoadA();

        btnL0 = GMIDlet.createImage("/arr_l1.png");

        btnL1 = GMIDlet.createImage("/arr_l0.png");

        btnR0 = GMIDlet.createImage("/arr_r1.png");

        btnR1 = GMIDlet.createImage("/arr_r0.png");
        btnU0 = GMIDlet.createImage("/arr_u1.png");

        btnU1 = GMIDlet.createImage("/arr_u0.png");

        // The menu, pause and sound buttons exist only for a handsetNo other than 0, and each use
        // of them is guarded by the same test.
        if (GMIDlet.instance.handsetNo != 0) {
            menu_bg = new LImage[2];
            menu_bg[0] = GMIDlet.createImage("/btn_menu0.png");
            menu_bg[1] = GMIDlet.createImage("/btn_menu1.png");

            pause = new LImage[2];
            pause[0] = GMIDlet.createImage("/btn_pause0.png");
            pause[1] = GMIDlet.createImage("/btn_pause1.png");

            play = new LImage[2];
            play[0] = GMIDlet.createImage("/btn_play0.png");
            play[1] = GMIDlet.createImage("/btn_play1.png");

            soundOff = new LImage[2];
            soundOff[0] = GMIDlet.createImage("/btn_mute0.png");
            soundOff[1] = GMIDlet.createImage("/btn_mute1.png");

            soundOn = new LImage[2];
            soundOn[0] = GMIDlet.createImage("/btn_sound0.png");
            soundOn[1] = GMIDlet.createImage("/btn_sound1.png");
        }
    }

    /**
     * One game step. After the interval check it advances either the warm-up counter or the race
     * state machine, moves the player, and in states 2 to 6 renders the scene into frameBuffer.
     * raceTime is measured from the step that ended the warm-up.
     */
    @Override
    public void gameOperation(int frameTime, int currentTimeMs) {

        if (isGameOver)
            System.out.println("=====gameOperation==XX====" + raceState);

        frameReady = false;
        // Example: with lastStepTime 960, a call at 990 is ignored (30 < 40) and a call at 1000
        // steps. frameReady stays false for ignored calls.
        if (currentTimeMs - lastStepTime >= frameIntervalMs) {
            lastStepTime = currentTimeMs;
            // The first three steps only count up, and on the third startTime is captured. All
            // race timing (raceTime) is relative to that moment.
            if (gameFrameInt == 0) {
                gameFrameInt = 1;
            } else if (gameFrameInt == 1) {
                gameFrameInt = 2;
            } else if (gameFrameInt == 2) {
                startTime = currentTimeMs;
                gameFrameInt = 3;
            } else {

                int raceTime = currentTimeMs - startTime;
                // Places the rivals ahead of the start at fixed track positions, then falls
                // through to state 0 in the same step.
                if (raceState == 1) {

                    gearType = 0;
                    raceState = 0;
                    carPos[0] = 2800;
                    carPos[1] = 2300;
                    carPos[2] = 2250;
                    carPos[3] = 1760;
                    carPos[4] = 1650;
                    carPos[5] = 850;
                    carPos[6] = 750;
                    carPos[7] = 0;

                    checkpointBonus = 235;
                    countdownValue = checkpointBonus + 130;
                    GMIDlet.gameController.inGame = true;
                }
                if (raceState == 0) {

                    // Counts rivals at or behind the player. At the start the player's position is
                    // (0 >> 2) + 20 = 20, which passes only carPos[7] = 0, so the rank is 8.
                    int pos = 9;
                    int playerPosition = (distanceTraveled >> 2) + 20;
                    int carCount = carPos.length;
                    for (int car = 0; car < carCount; car++)
                    {
                        if (playerPosition >= carPos[car]) {
                            pos--;
                        }
                    }
                    positionRank = pos;
                    startLightCount = 0;
                    raceState = 2;

                    phaseStartTime = raceTime;
                }

                if (raceState == 2) {

                    // Lamp count from elapsed light time. At 1700 ms after the phase start the
                    // time exceeds lightTime3 (1500) but not lightTime4, so 3 lamps are lit. Past
                    // 3500 ms racing begins and the phase timer restarts.
                    if (raceTime - phaseStartTime > lightTime6) {

                        startLightCount = 0;
                        raceState = 3;

                        phaseStartTime = raceTime;
                    } else if (raceTime - phaseStartTime > lightTime5) {
                        startLightCount = 5;
                    } else if (raceTime - phaseStartTime > lightTime4) {
                        startLightCount = 4;
                    } else if (raceTime - phaseStartTime > lightTime3) {
                        startLightCount = 3;
                    } else if (raceTime - phaseStartTime > lightTime2) {
                        startLightCount = 2;
                    } else if (raceTime - phaseStartTime > lightTime1) {
                        startLightCount = 1;
                    }
                } else if (raceState != 3 && raceState != 4 && raceState != 5) {
                    // Handles states 6, 7 and 8. States 0 and 1 never reach here, because they
                    // change to 2 earlier in the same step.
                    if (raceState == 6) {
                        if (raceTime - phaseStartTime > rankDelay) {
                            phaseStartTime = raceTime;
                            LGraphics g = frameBuffer.getLGraphics();
                            g.setClip(0, 0, screenW, screenH);
                            g.setColor(0, 0, 0);
                            // Rank bonus: first place adds (9 - 1) * 100 = 800. drawRank sets
                            // raceState to 5, which is why the state is set to 7 or 8 after it.
                            score += (9 - positionRank) * 100;
                            if (positionRank == 1) {
                                drawRank(g);
                                raceState = 7;
                            } else {
                                drawRank(g);
                                raceState = 8;
                                gameRunning = false;
                            }
                        }
                    } else if (raceState == 7 && raceTime - phaseStartTime > finishDelay) {
                        raceState = 8;
                        gameRunning = false;
                    } else if (lastRouteSeg == 8) {
                        // Reached in state 7 before finishDelay has run out, and in state 8.
                        LGraphics g = frameBuffer.getLGraphics();
                        drawRank(g);
                    }
                } else {

                    // States 3, 4 and 5 add truncated speed to the score each step, so speed 35
                    // adds 7 in gear 0.
                    if (gearType == 0) {
                        score += speed / 5;
                    } else {
                        score += speed / 4;
                    }

                    if (raceState == 3) {

                        if (raceTime - phaseStartTime > lightTime1) {
                            startLightCount = 6;
                        }
                        // The test uses the value before the decrement, so a count that is already
                        // negative is set back to 0.
                        if (countdownValue-- < 0) {
                            countdownValue = 0;
                        }
                        int pos = 9;
                        int playerPosition = (distanceTraveled >> 2) + 20;
                        int carCount = carPos.length;
                        for (int car = 0; car < carCount; car++) {
                            if (playerPosition >= carPos[car]) {
                                pos--;
                            }
                        }
                        positionRank = pos;
                        int topSpeed = 35;
                        // steerTable has 36 entries, so speed must stay in 0..topSpeed to index it
                        // safely.
                        if (speed > topSpeed) {
                            speed--;
                        }

                        // Held inputs combine by bitwise OR. Acceleration takes priority over
                        // slowing, and with neither held the car slowly coasts down.
                        boolean accelerating = brakeHeld | anyTouchHeld | accelHeld;
                        boolean slowing = keyLeftHeld | gameReady | keyRightHeld;
                        // Below 30, speed rises by one per step: from 0 it reaches 30 after 30
                        // steps, and 35 after about 20 more.
                        if (accelerating) {
                            if (speed < 30) {
                                speed++;
                            } else if (speed < topSpeed && speedTick++ > 2) {
                                speedTick = 0;
                                speed++;
                            }
                        } else if (slowing) {
                            if (speed > 0) {
                                speed--;
                            }
                        } else if (steerTick++ > 6) {
                            steerTick = 0;
                            if (speed > 0) {
                                speed--;
                            }
                        }
                    } else if (speed > 0) {
                        // In states 4 and 5 the car loses one speed per step; at 0 it moves to
                        // state 6 and the rank timer starts.
                        speed--;
                    } else {
                        phaseStartTime = raceTime;
                        raceState = 6;
                    }
                    // Steering moves steerAngle one step per frame toward plus or minus 6, and
                    // moves it one step per frame back toward 0 when released.
                    boolean steeringLeft = brakeHeld | leftHeld | keyLeftHeld;
                    boolean steeringRight = accelHeld | rightHeld | keyRightHeld;
                    if (steeringLeft) {
                        if (steerAngle > -6) {
                            steerAngle--;
                        }
                    } else if (steeringRight) {
                        if (steerAngle < 6) {
                            steerAngle++;
                        }
                    } else if (steerAngle > 0) {

                        steerAngle--;
                    } else if (steerAngle < 0) {

                        steerAngle++;
                    }
                    if (raceTime - lastCheckpointTick > noPassTime) {

                        passedMark = false;
                        checkpointFlag = false;
                    }

                    // Integer division truncates toward zero: steerAngle -6 gives frame 0, -1
                    // gives 3, and 6 gives 6.
                    carFrameBase = steerAngle / 2 + 3;
                    // The road curve pushes the car outward in proportion to speed, and steering
                    // counters it. A skid is flagged when the curve is strong (|curvePush| > 40)
                    // and steering fights it.
                    int curvePush = (roadCurve * speed) / 60;
                    int steerPush = (steerTable[speed] * steerAngle) / 4;

                    // Example at speed 30 on curve 90 with full right lock: curvePush = 90 * 30 /
                    // 60 = 45 and steerPush = 34 * 6 / 4 = 51. carLateral grows by 6, and no skid
                    // is flagged because the steering exceeds the push.
                    carLateral += steerPush - curvePush;
                    if (curvePush < -40 && steerPush > curvePush) {
                        skidFlag = 1;
                    } else if (curvePush > 40 && steerPush < curvePush) {
                        skidFlag = 1;
                    } else {
                        skidFlag = 0;
                    }
                    // On a 480-pixel-wide screen the limit is 3840. Reaching it clamps the car and
                    // costs 2 speed when speed is above 5.
                    int lateralLimit = screenW << 3;
                    if (carLateral < -lateralLimit) {
                        if (speed > 5) {
                            speed -= 2;
                        }
                        carLateral = -lateralLimit;
                    } else if (carLateral > lateralLimit) {
                        if (speed > 5) {
                            speed -= 2;
                        }
                        carLateral = lateralLimit;
                    }

                    camOffset = -carLateral;
                }
                // Both counters grow by speed. makeRoadSide reduces distanceAccum span by span;
                // distanceTraveled is never reduced.
                distanceTraveled += speed;
                distanceAccum += speed;

                // Background scroll rate: curve 90 at speed 30 adds 108 per step.
                roadOffset += (roadCurve * speed) / 25;
                // Only states 2 to 6 render, and while isNext is set nothing is drawn into
                // frameBuffer.
                if (raceState > 1 && raceState < 7)
                {
                    if (GMIDlet.gameController.isNext == false)
                    {
                        paintGameThing(frameBuffer.getLGraphics(), raceTime);

                        // Button positions are rewritten on every rendered step, and the touch
                        // handlers depend on them.
                        if (GMIDlet.instance.handsetNo > 0) {
                            switch (GMIDlet.instance.handsetNo) {
                                case 1:
                                    pause_x = 273;
                                    menu_x = 0;
                                    sound_x = 227;
                                    button_y = 27;
                                    break;
                                case 2:
                                case 3:
                                    pause_x = 418;
                                    menu_x = 0;
                                    sound_x = 355;
                                    button_y = 61;
                                    break;
                            }
                            frameBuffer.getLGraphics().drawImage(menu_bg[touchNo_menu], menu_x, button_y, 20);
                            if (!GMIDlet.isPlaySound)
                                frameBuffer.getLGraphics().drawImage(soundOff[touchNo_sound], sound_x, button_y, 20);
                            else
                                frameBuffer.getLGraphics().drawImage(soundOn[touchNo_sound], sound_x, button_y, 20);

                            // isPause comes from the superclass; while paused, the pause slot
                            // shows the play image.
                            if (!isPause)
                                frameBuffer.getLGraphics().drawImage(pause[touchNo_pause], pause_x, button_y, 20);
                            else
                            {
                                frameBuffer.getLGraphics().drawImage(play[touchNo_pause], pause_x, button_y, 20);
                            }
                        }
                    }
                }
                // Set even when nothing was rendered this step, so paintGame then shows the
                // previous contents of frameBuffer.
                frameReady = true;
            }
        }
    }

    /**
     * Ends the race display. It marks the game over unless another stage follows, forces raceState
     * 5 and a zero countdown, and stores the sum of the three lap scores under the current
     * difficulty. It then passes the time and the total of all three difficulty scores to
     * gameOverFun. gameOperation, checkTime and makeRoadSide call it.
     */
    private void drawRank(LGraphics g) {

        System.out.println("----------------drawRank--------------------");
        if (GMIDlet.gameController.isNext == false) {
            isGameOver = true;
        }
        raceState = 5;

        countdownValue = 0;
        String timeAll = timeTakenStr;

        // Any difficulty other than 0 or 1 stores its sum in levelScore2.
        if (GMIDlet.gameController.difficulty == 0)
            levelScore0 = GMIDlet.instance.lapScore1 + GMIDlet.instance.lapScore2 + GMIDlet.instance.lapScore3;
        else if (GMIDlet.gameController.difficulty == 1)
            levelScore1 = GMIDlet.instance.lapScore1 + GMIDlet.instance.lapScore2 + GMIDlet.instance.lapScore3;
        else
            levelScore2 = GMIDlet.instance.lapScore1 + GMIDlet.instance.lapScore2 + GMIDlet.instance.lapScore3;

        // timeTakenStr is built as mm:ss, which is five characters, so this keeps the whole
        // string.
        timeAll = timeAll.substring((timeAll.length() - 5), timeAll.length());

        // Example: level scores 40, 0 and 0 give "40".
        String scoreAll = String.valueOf(levelScore0 + levelScore1 + levelScore2);

        GMIDlet.gameController.gameOverFun(timeAll, scoreAll);

    }

    /**
     * Draws one frame back to front: sky, two scrolling horizon layers, road and roadside objects,
     * cars, then the HUD panel, checkpoint label, timer and speed. Per-handset values set the
     * parallax divisors (x1..x3), each layer's repeat spacing OFS, and small vertical adjustments.
     */
    private void paintGameThing(LGraphics g, int raceTime) {

        int OFS = 256;
        int x1 = 120;
        int x2 = 50;
        int x3 = 30;
        int dy = 0;
        int dy1 = 0;
        switch (GMIDlet.instance.handsetNo) {
            case 0:
                x1 = 120;
                x2 = 50;
                x3 = 30;
                OFS = 256;
                if (GMIDlet.gameController.difficulty == 0) {
                    dy = 10;
                    dy1 = 15;
                } else if (GMIDlet.gameController.difficulty == 1) {
                    dy = 15;
                    dy1 = 15;
                } else {
                    dy = 15;
                    dy1 = 5;
                }
                break;
            case 1:
                x1 = 120;
                x2 = 50;
                x3 = 30;
                if (GMIDlet.gameController.difficulty == 0) {
                    dy = 30;
                    dy1 = 15;
                    OFS = 670;
                } else if (GMIDlet.gameController.difficulty == 1) {
                    dy = 15;
                    dy1 = 30;
                    OFS = 670;
                } else {
                    dy = 15;
                    dy1 = 15;
                    OFS = 450;
                }
                break;
            case 2:
                x1 = 240;
                x2 = 100;
                x3 = 60;
                if (GMIDlet.gameController.difficulty == 0) {
                    dy = 15;
                    dy1 = 15;
                    OFS = 992;
                } else if (GMIDlet.gameController.difficulty == 1) {
                    dy = 15;
                    dy1 = 30;
                    OFS = 644;
                } else {
                    dy = 15;
                    dy1 = 15;
                    OFS = 644;
                }
                break;
            case 3:
                x1 = 240;
                x2 = 100;
                x3 = 60;
                if (GMIDlet.gameController.difficulty == 0) {
                    dy = 15;
                    dy1 = 15;
                    OFS = 992;
                } else if (GMIDlet.gameController.difficulty == 1) {
                    dy = 15;
                    dy1 = 30;
                    OFS = 644;
                } else {
                    dy = 15;
                    dy1 = 15;
                    OFS = 644;
                }
                break;
        }
        int skyX = -(roadOffset / x1 & 0xff);
        g.drawImage(skyBGImg, 0, 0, 20);

        // Division binds before the mask, so the offset is (roadOffset / x2) & 0xff negated, which
        // lies in -255..0. roadOffset 6000 with x2 50 gives -120; a negative roadOffset such as
        // -100 gives -2 & 0xff = 254, so -254. A second copy drawn OFS to the right covers the
        // rest of the width.
        int layerX = -(roadOffset / x2 & 0xff);
        // 256 - 65 = 191, so each layer's bottom edge sits at all_y + 191 plus its dy, the same
        // line where horizonImg is drawn.
        g.drawImage(horiImgArray[0], layerX, 256 - horiImgArray[0].getHeight() - 65 + all_y + dy, 20);
        g.drawImage(horiImgArray[0], layerX + OFS, 256 - horiImgArray[0].getHeight() - 65 + all_y + dy, 20);
        layerX = -(roadOffset / x3 & 0xff);
        g.drawImage(horiImgArray[1], layerX, 256 - horiImgArray[1].getHeight() - 65 + all_y + dy1, 20);
        g.drawImage(horiImgArray[1], layerX + OFS, 256 - horiImgArray[1].getHeight() - 65 + all_y + dy1, 20);
        g.drawImage(horizonImg, 0, all_y + 191, 20);

        // Drawing order matters: the road covers the layers, cars cover the road, and the HUD is
        // drawn last.
        makeRoadSide(g, raceTime);

        drawCarThing(g);

        // Refreshes the elapsed time string from the clock.
        gameStatusPaint(g, 75, 7, countdownValue / 10);
        g.drawImage(img_rank_time, 0, 0, 20);

        int check_x = 0;
        int check_y = 0;
        switch (GMIDlet.instance.handsetNo) {
            case 1:
                check_x = 61;
                check_y = 9;
                break;
            case 2:
            case 3:
                check_x = 34;
                check_y = 23;
                break;
        }

        // The checkpoint image is loaded only for a handsetNo other than 0.
        if (GMIDlet.instance.handsetNo > 0)
            g.drawImage(checkpoint, check_x, check_y, 20);

        checkTime(g);
        if (raceState != 6 && raceState != 5 && passedMark)
        {
        }
        gameStatusPaint3(g, speed);

    }

    /**
     * Runs and draws the seconds timer once the start lights show 6, and records lap scores. The
     * first phase counts down from 80. If it reaches 0 with no checkpoint, drawRank ends the race;
     * otherwise a second phase starts from 75. Passing another checkpoint in that phase moves to a
     * final phase, which sets isNext and calls drawRank.
     */
    public void checkTime(LGraphics g) {

        // Loaded on first use; a failed load leaves that entry null.
        if (checkImg == null) {
            checkImg = new LImage[5];
            for (int i = 0; i < 5; i++) {
                try {

                    checkImg[i] = GMIDlet.createImage("/checkpoints_" + (i + 1) + ".png");
                } catch (Exception e) {
                }
            }
        }
        if (startLightCount >= 6) {
            if (timeCount == 0) {
                if (tempTime == 0) {
                    second = 80;
                    tempTime = 1;
                }

                // gamecount is advanced by paintGame, so second drops by one on each call made
                // when gamecount is a multiple of 16. The real pace depends on how often both
                // methods run.
                if (gamecount % 16 == 0) {

                    second--;
                }
                if (second == 0 && checkpointCount == 0) {

                    drawRank(g);
                } else if (second == 0 && checkpointCount != 0) {
                    timeCount = 1;
                    tempTime = 0;
                }

            } else if (timeCount == 1) {
                if (tempTime == 0) {
                    second = 75;
                    tempTime = 1;
                }
                if (gamecount % 16 == 0)
                    second--;
                // Unlike the first phase, this one moves on as soon as a second checkpoint is
                // counted, without waiting for zero.
                if (second == 0 && checkpointCount == 1) {

                    drawRank(g);
                } else if (second >= 0 && checkpointCount > 1) {
                    timeCount = 2;
                    tempTime = 0;

                }

            } else if (timeCount == 2) {

                GMIDlet.gameController.isNext = true;
                drawRank(g);

            }
        }
        // Stores the seconds left at the first and second lap key, once each, guarded by
        // scoreCount. Passing the first with 23 seconds left sets lapScore1 to 23.
        if (checkpointCount == 1) {

            if (scoreCount == 0) {

                if (isOver) {
                    GMIDlet.instance.lapScore1 = 0;
                } else {
                    GMIDlet.instance.lapScore1 = second;
                }
                scoreCount++;
            }

        } else if (checkpointCount == 2) {
            if (scoreCount == 1) {
                if (isOver) {
                    GMIDlet.instance.lapScore2 = 0;
                } else {
                    GMIDlet.instance.lapScore2 = second;
                }
                scoreCount++;

            }

        }
        int dx = 0;
        int y = 0;
        int check_y = 0;
        int sec_dx = 0;
        int sec_dy = 0;
        // Font size, timer position and the offset of the "sec" label, chosen by handsetNo.
        switch (GMIDlet.instance.handsetNo) {
            case 0:

                y = 10;
                check_y = 48;
                g.setFont(16);
                dx = 45;
                sec_dx = img_speed_number[0].getWidth() + 5;
                sec_dy = 0;
                break;
            case 1:
                g.setFont(20);
                dx = 100;
                y = 5;
                check_y = 61;
                sec_dx = img_speed_number[0].getWidth() + 10;
                sec_dy = 4;
                break;
            case 2:
            case 3:
                g.setFont(28);

                dx = 140;
                y = 20;
                check_y = 114;
                sec_dx = img_speed_number[0].getWidth() + 10;
                sec_dy = 10;
                break;
        }

        if (isOver == false) {

            // Drawn as two digit images: 47 draws 4 and 7, and 7 draws 0 and 7.
            if (second < 10) {

                g.drawImage(img_speed_number[0], GMIDlet.screenWidth - dx, y, 20);
                g.drawImage(img_speed_number[second], img_speed_number[0].getWidth() + GMIDlet.screenWidth - dx + 1, y,
                        20);
            } else {
                g.drawImage(img_speed_number[second / 10], GMIDlet.screenWidth - dx, y, 20);
                g.drawImage(img_speed_number[second - second / 10 * 10],
                        img_speed_number[0].getWidth() + GMIDlet.screenWidth - dx + 1, y, 20);
            }
            // During the last five seconds the matching countdown image is centred on screen;
            // second 3 shows checkImg[2].
            if (second > 0 && second <= 5)
            {
                g.drawImage(checkImg[second - 1], getWidth() / 2, check_y, 3);
            }

        }
        // The "sec" label is drawn right of the two digits, only when handsetNo is above 0.
        if (GMIDlet.instance.handsetNo > 0)
        {
            g.setColor(0xffffff00);
            g.drawString("sec", img_speed_number[0].getWidth() + GMIDlet.screenWidth - dx + 1 + sec_dx, y + sec_dy,
                    20);
        }
    }

    /**
     * Measures time since GMIDlet.instance.currTime, which makeRoadSide resets every frame until
     * the lights show 6, so the measurement starts at green. The value is stored for the current
     * difficulty, and the three values are summed and formatted.
     */
    private void gameStatusPaint(LGraphics g, int i, int j, int i1) {

        int diff = (int) (System.currentTimeMillis() - GMIDlet.instance.currTime);

        if (GMIDlet.gameController.difficulty == 0) {
            GMIDlet.instance.time1 = diff;
        } else if (GMIDlet.gameController.difficulty == 1) {
            GMIDlet.instance.time2 = diff;
        } else if (GMIDlet.gameController.difficulty == 2) {
            GMIDlet.instance.time3 = diff;
        }

        allTime = GMIDlet.instance.time1 + GMIDlet.instance.time2 + GMIDlet.instance.time3;
        String tmpStr = "";

        // Minutes and seconds of the sum, modulo one hour: 125300 ms gives mm 2 and ss 5, so
        // "02:05".
        int restT = allTime % (60 * 60 * 1000);
        int mm = restT / (60 * 1000);
        restT = restT % (60 * 1000);
        if ((mm) < 10) {
            tmpStr += "0" + (mm);
        } else {
            tmpStr += (mm);
        }
        tmpStr += ":";
        int ss = restT / (1000);
        restT = restT % (1000);
        if (ss < 10) {
            tmpStr += "0" + (ss);
        } else {
            tmpStr += (ss);
        }

        if (isGameOver == false)
        {
            timeTakenStr = tmpStr;
        }
    }

    /**
     * Converts speed to a display value and draws it as three digits over speed_bg. Speed 35
     * becomes 35 * 30 / 35 = 30, then 300, then 150 after halving, drawn as 1, 5, 0. Speed 20
     * becomes 17, then 170, then 85, drawn as 0, 8, 5.
     */
    private void gameStatusPaint3(LGraphics g, int i) {

        int shownSpeed = ((speed * 30) / 35);

        if (!isGameOver) {
            int spX = 147;
            int spY = GMIDlet.screenHeight - 18;
            int spW = 20;
            int dy = 0;
            switch (GMIDlet.instance.handsetNo) {
                case 0:
                    spX = 43;
                    spY = 306;
                    spW = 17;
                    dy = 20;
                    break;
                case 1:
                    spX = 29;
                    spY = 442;
                    spW = 24;
                    dy = 0;
                    break;
                case 2:
                    spX = 31;
                    spY = 808;
                    spW = 35;
                    dy = 0;
                    break;
                case 3:
                    spX = 31;
                    spY = 753;
                    spW = 35;
                    dy = 0;
                    break;
            }
            int d1 = 0;
            int d2 = 0;
            // Caps the scaled value at 999 before halving, so three digits always suffice.
            if ((shownSpeed * 10) < 1000) {
                shownSpeed = (shownSpeed * 10);
            } else {

                shownSpeed = 999;
            }
            shownSpeed = shownSpeed / 2;
            d1 = shownSpeed / 100;
            d2 = shownSpeed % 100;

            g.drawImage(speed_bg, 0, GMIDlet.screenHeight - speed_bg.getHeight() + dy, 20);

            g.drawImage(img_speed_number[d1], spX, spY, 20);
            d1 = d2 / 10;
            d2 = d2 % (10);
            g.drawImage(img_speed_number[d1], spX + 1 * spW, spY, 20);
            g.drawImage(img_speed_number[d2], spX + 2 * spW, spY, 20);

        }
    }

    /**
     * Draws an image with the same vertical mapping as the road sprites (y - 65 + all_y) and
     * ignores drawing exceptions.
     */
    void PutBarImage(LGraphics g, LImage image, int x, int y, int anchor) {

        int spriteY = y - 65;

        try {

            g.drawImage(image, x, spriteY + all_y, anchor);
        } catch (Exception e) {

        }
    }

    /**
     * Paints roadImg[1] with the colours for the current difficulty; any other difficulty value
     * leaves the slot null. In MakeRoad the second colour triple shades the road surface and the
     * third colours the edge lines.
     */
    void MakeRoadB() {

        if (gameController.difficulty == 0)
        {
            MakeRoad(1, 110, 121, 93, 107, 89, 56, 111, 83, 50, 116, 54, 9);
        } else
            if (gameController.difficulty == 1)
            {
                MakeRoad(1, 110, 121, 93, 124, 164, 6, 171, 176, 34, 134, 145, 14);

            } else if (gameController.difficulty == 2)
            {
                MakeRoad(1, 110, 121, 93, 231, 246, 250, 179, 205, 232, 218, 233, 249);
            }
    }

    /**
     * Does the same for roadImg[0] with different colours, so alternating strips differ.
     */
    void MakeRoadA() {

        if (gameController.difficulty == 0)
        {
            MakeRoad(0, 152, 121, 77, 105, 77, 45, 111, 83, 50, 116, 54, 9);
        } else if (gameController.difficulty == 1)
        {
            MakeRoad(0, 124, 164, 6, 107, 149, 5, 171, 176, 34, 134, 145, 14);
        } else if (gameController.difficulty == 2)
        {
            MakeRoad(0, 231, 246, 250, 204, 218, 227, 179, 205, 232, 218, 233, 249);
        }

    }

    /**
     * Outputs of GetRGB.
     */
    int rr, rg, rb;

    /**
     * Splits a colour packed as r * 65536 + g * 256 + b, which is correct while each part is
     * 0..255. RGB(105, 77, 45) = 6901037 splits back into 105, 77 and 45.
     */
    void GetRGB(int col) {
        rr = col >> 8 >> 8;
        int i = col - ((rr << 8) << 8);
        rg = i >> 8;
        rb = i - (rg << 8);

    }

    /**
     * Absolute value, used for the brightness falloff in MakeRoad.
     */
    int Abs(int myx) {
        if (myx > 0)
            return myx;
        return -myx;
    }

    Random rand;

    /**
     * Scales the absolute value of a random int into 0..Bound - 1 by multiplying before dividing,
     * in long so 32 * 2147483647 does not overflow. A draw of Integer.MIN_VALUE yields Bound.
     * Rand(32) with a draw of 1073741823 gives 15. If rand is null or the call throws, the result
     * is 0.
     */
    int Rand(int Bound) {
        long MaxIntValue = 2147483647;
        try {
            long PreRand = rand.nextInt();
            if (PreRand < 0) {
                PreRand = -PreRand;
            }
            long AuxVal = (Bound * PreRand) / MaxIntValue;
            return (int) AuxVal;
        } catch (Exception ex) {
            System.out.println("~~~~~~~~~Rand(int Bound)~~~~~~~~~" + ex);
        }
        return 0;
    }

    /**
     * Packs the components: RGB(1, 2, 3) = 3 + 512 + 65536 = 66051.
     */
    int RGB(int r, int g, int b) {
        return b + (g << 8) + ((r << 8) << 8);
    }

    /**
     * Renders a road texture into a new image sized by handsetNo. It fills the background, adds
     * 1-pixel stripes a few rows apart, then draws a fan of lines forming a trapezoid that is 1/16
     * as wide at the top as at the bottom and brighter in the middle, then darker edge lines.
     * Exceptions are swallowed, leaving roadImg[frame] null or partly drawn.
     */
    private void MakeRoad(int frame, int r1, int g1, int b1, int r2, int g2, int b2, int r3, int g3, int b3, int r4,
            int g4, int b4) {

        int w = 0;
        int h = 0;
        int light = 0;

        switch (GMIDlet.instance.handsetNo) {
            case 0:
                w = 500;
                h = 100;
                light = 50;
                break;
            case 1:
                w = 800;
                h = 170;
                if (GMIDlet.gameController.difficulty == 0)
                {
                    light = 90;
                } else if (GMIDlet.gameController.difficulty == 1)
                {
                    light = 70;
                } else
                {
                    light = 40;
                }
                break;
            case 2:
            case 3:
                w = 1400;
                h = 300;
                if (GMIDlet.gameController.difficulty == 0)
                {
                    light = 150;
                } else if (GMIDlet.gameController.difficulty == 1)
                {
                    light = 100;
                } else
                {
                    light = 50;
                }

                break;
        }
        try {
            roadImg[frame] = null;
            roadImg[frame] = LImage.createImage(w, h);
            LGraphics roadGraphics = roadImg[frame].getLGraphics();
            System.out.println("~~~~~~~~ MakeRoad ~~~~~~~~~~~~1");
            // Half the road's bottom width: w / 4 + w / 16 + w / 32, so 800 gives 200 + 50 + 25 =
            // 275.
            int xSide = (roadImg[frame].getWidth() >> 2) + (roadImg[frame].getWidth() >> 4)
                    + (roadImg[frame].getWidth() >> 5);
            int TopSideC = RGB(r1, g1, b1);
            int color2 = RGB(r1 + 10, g1 + 10, b1 + 10);
            int color3 = RGB(r2, g2, b2);
            int color4 = RGB(r2 + 5, g2 + 5, b2 + 5);
            int color5 = RGB(r3, g3, b3);
            int color6 = RGB(r4, g4, b4);
            int YSize = roadImg[frame].getHeight();
            int XSize = roadImg[frame].getWidth();
            int LocMinX = XSize >> 1;
            int LocMaxX = XSize >> 1;
            if (gameController.difficulty == 0) {
                roadGraphics.setColor(86, 58, 28);
            } else if (gameController.difficulty == 1) {
                roadGraphics.setColor(113, 152, 35);
            } else if (gameController.difficulty == 2) {
                roadGraphics.setColor(235, 240, 244);

            }
            roadGraphics.fillRect(0, 0, XSize, YSize);
            int cr, cg, cb;
            GetRGB(color2);
            cr = rr;
            cg = rg;
            cb = rb;

            int cY = 0;
            // Stripe rows advance by Rand(3) + 2, usually 2 to 4 pixels.
            for (cY = 0; cY <= YSize; cY += Rand(3) + 2) {
                int r = cr + (Rand(32) - 16);
                int g = cg + (Rand(32) - 16);
                int b = cb + (Rand(32) - 16);
                if (r > 255) {
                    r = 255;
                }
                if (g > 255) {
                    g = 255;
                }
                if (b > 255) {
                    b = 255;
                }
                if (gameController.difficulty == 0) {
                    roadGraphics.setColor(111, 85, 50);
                } else if (gameController.difficulty == 1) {
                    roadGraphics.setColor(156, 183, 28);
                } else if (gameController.difficulty == 2) {
                    roadGraphics.setColor(203, 212, 219);

                }
                roadGraphics.fillRect(0, cY, XSize, 1);
                LocMinX -= 2;
                LocMaxX += 2;

            }
            LocMinX = -xSide;
            LocMaxX = xSide;
            int cX;
            GetRGB(color3);
            cr = rr;
            cg = rg;
            cb = rb;
            for (cX = LocMinX; cX <= LocMaxX; cX++) {
                // Brightness falls off from the centre. With light 90, cX 0 adds 90 and cX 275
                // adds 90 - 137 = -47; the results are clamped to 0..255 below.
                int AuxCol = (light - (Abs(cX) >> 1));
                int r = Rand(16) - 8 + cr + AuxCol;
                int g = Rand(16) - 8 + cg + AuxCol;
                int b = Rand(16) - 8 + cb + AuxCol;
                if (r > 255) {
                    r = 255;
                }
                if (g > 255) {
                    g = 255;
                }
                if (b > 255) {
                    b = 255;
                }
                if (r < 0) {
                    r = 0;
                }
                if (g < 0) {
                    g = 0;
                }
                if (b < 0) {
                    b = 0;
                }

                roadGraphics.setColor(r, g, b);
                // Each line runs from centre + cX / 16 at the top to centre + cX at the bottom, so
                // the fan converges toward the top.
                roadGraphics.drawLine((cX >> 4) + (roadImg[frame].getWidth() >> 1), 0, (roadImg[frame].getWidth() >> 1) + cX, YSize);

            }

            roadGraphics.setColor(color5);

            // road edge lines
            for (int x = 0; x < 9; x++) {
                // Nine lines per side run from the road's top corners to points spread up to eight
                // pixels outside its bottom corners.
                roadGraphics.drawLine((XSize >> 1) - (xSide >> 4), 0, (XSize >> 1) - xSide - x, YSize);
                roadGraphics.drawLine((XSize >> 1) + (xSide >> 4), 0, (XSize >> 1) + xSide + x, YSize);
            }

        } catch (Exception ex) {
        }

    }

    /**
     * Advances along the track and draws the road and roadside objects. It interpolates roadCurve
     * between segmentData keys, carries distance into the next key, handles checkpoints, and fills
     * the ring-buffer slot ahead from routeData. It then draws 20 strips from far to near with
     * their objects, and finally the start lights. Exceptions are caught and printed with the
     * progress marker in str.
     */
    private void makeRoadSide(LGraphics g, int raceTime) {
        String str = "";
        try {
            // Position in tenths of a road unit: distanceTraveled 1000 gives 250, so rowPhase 0
            // and roadUnit 25.
            int rowPhase = (distanceTraveled >> 2) % (10);
            int roadUnit = (distanceTraveled >> 2) / (10);
            int keyIndex = roadSegIndex;
            int keyDistance = segmentData[keyIndex++];
            int keyCurve = segmentData[keyIndex++];
            int nextDistance = segmentData[keyIndex++];
            int nextCurve = segmentData[keyIndex++];
            int segmentLength = nextDistance - keyDistance;
            int curveChange = nextCurve - keyCurve;
            int segmentProgress = distanceAccum >> 2;
            // Example: keys 2800 (curve 0) and 3000 (curve 90), with segmentLength 200 and
            // segmentProgress 50, give 0 + 90 * 50 / 200 = 22.
            roadCurve = keyCurve + (curveChange * segmentProgress) / segmentLength;
            // segmentLength is in quarter units, which is why the carry subtracts
            // segmentLength << 2 from distanceAccum. The overshoot is kept so no distance is lost
            // at the boundary.
            if (segmentProgress >= segmentLength) {

                roadSegIndex += 2;
                distanceAccum -= segmentLength << 2;
                // Index 100 holds the final key 10000, so crossing into it restarts at key 0,
                // which counts as the lap line below.
                if (roadSegIndex == (segmentData.length - 2)) {

                    roadSegIndex = 0;
                }
                int nextKey = segmentData[roadSegIndex];
                // Applies only while racing (states 3 or 4). Each checkpoint key adds time and
                // restarts the marker timer, key 0 counts a lap, and the second lap switches to
                // state 5 so the car brakes to a stop.
                if (nextKey % (10000 / checkpointDivisor) == 0 && (raceState == 3 || raceState == 4))
                {

                    countdownValue += checkpointBonus;
                    lastCheckpointTick = raceTime;
                    passedMark = true;
                    raceState = 3;
                    if (nextKey == 0) {
                        checkpointFlag = true;
                        checkpointCount++;
                        if (checkpointCount == 2) {
                            raceState = 5;
                            countdownValue = 0;
                        }
                    }
                }
            }
            int prevRowY = 0;
            int prevLeftX = 0;
            int prevRightX = 0;
            boolean oddRow = false;
            if ((roadUnit & 1) == 1) {
                oddRow = true;
            }

            // Together with the three increments per row, each drawn row moves 40 ints, which is
            // 10 table rows nearer. rowPhase 0..9 shifts the start, and the last index read is 9 *
            // 4 + 19 * 40 + 3 = 799, the end of roadSegs.
            int segmentStride = 37;
            int rowCursor = rowPhase * 4;
            int unit = roadUnit;
            int placedType = 0;

            str = "0";
            // Runs once per new road unit and writes the slot for unit + 1, which is the far end
            // of the drawn range on the next unit. Example: unit 40 writes slot (41 & 31) * 4 =
            // 36.
            if (unit != lastRouteSeg) {
                str = "1";
                str = "2";
                int aheadSlot = ((unit + 1) & 31) * 4;
                // Once every triple has been used, the list restarts and routeCount shifts all
                // thresholds by 500 units.
                if (routeIndex > 0 && routeIndex % routeData.length == 0) {

                    routeCount++;
                    routeIndex = 0;
                }

                // At most one triple is consumed per unit, so several thresholds already passed
                // are placed on successive units. Without a match the slot's type is 0 and nothing
                // is drawn there.
                if (unit > routeData[routeIndex] + routeCount * 500) {
                    str = "3";
                    trackBuffer[aheadSlot + 1] = routeData[routeIndex + 2];
                    str = "4";
                    placedType = routeData[routeIndex + 1];
                    str = "5";
                    routeIndex += 3;
                }
                trackBuffer[aheadSlot] = placedType;
                if (roadCurve <= 20 && roadCurve >= -20) {
                    trackBuffer[aheadSlot + 2] = 0;
                } else {
                    trackBuffer[aheadSlot + 2] = 666;
                }
                // The curve stored with the slot bends that row when it is drawn, so each row
                // keeps the curvature seen when its unit was filled.
                trackBuffer[aheadSlot + 3] = roadCurve;
                lastRouteSeg = unit;
            }

            int row = 0;
            // Row 0 uses the farthest table rows with the current unit, and each next row is 10
            // table rows nearer and one unit back. Masking with 31 keeps slots within 0..31 even
            // for negative units early in the race, since -1 & 31 = 31.
            while (row < 20) {
                int prevUnit = unit - 1;
                int slot = (unit & 31) << 2;

                int objectType = trackBuffer[slot++];
                int objectOffset = trackBuffer[slot++];
                int curveFlag = trackBuffer[slot++];
                int slotCurve = trackBuffer[slot++];

                int depth = roadSegs[rowCursor++];

                // Bend offset plus the camera shift, in world units at this row's depth.
                int rowX = (roadSegs[rowCursor++] * slotCurve >> 8) + camOffset;

                int texFrame = roadSegs[rowCursor++];
                int spriteSize = roadSegs[rowCursor];
                rowCursor += segmentStride;

                // Screen Y grows as depth shrinks, so nearer rows lie lower on screen.
                int rowY = projScale / depth + 250;

                // With shiftScale 9, rowX 0 and depth 1000, the road edges land 1300 * 512 / 1000
                // = 665 pixels either side of the centre.
                int leftX = (((rowX - roadHalfWidth) << shiftScale) / depth) + screenCenterX;
                int rightX = (((roadHalfWidth + rowX) << shiftScale) / depth) + screenCenterX;

                // A strip is drawn only between two consecutive rows and only when the new row
                // lies below the previous one (rowY > prevRowY). The first row only seeds
                // prevRowY, prevLeftX and prevRightX.
                if (row > 0 && rowY > prevRowY) {
                    g.setColor(50, 50, 50);
                    // The strip uses the texture picked by the row's texture frame parity, centred
                    // between the previous row's edges.
                    drawClipImage(g, roadImg[texFrame % 2], prevLeftX + (prevRightX - prevLeftX) / 2, prevRowY,
                            roadImg[0].getWidth(), rowY - prevRowY, 0, prevRowY - 248, 17);
                    // Resets the clip that drawClipImage narrowed, so sprites and later strips are
                    // not cut off.
                    g.setClip(0, 0, GMIDlet.screenWidth, GMIDlet.screenHeight);

                }
                prevRowY = rowY;
                prevLeftX = leftX;
                prevRightX = rightX;
                // Only difficulty 0 lowers roadside sprites by 10 pixels.
                int tree_dy = 0;
                switch (GMIDlet.gameController.difficulty) {
                    case 0:
                        tree_dy = 10;
                        break;
                }
                if (oddRow) {
                    oddRow = false;
                } else {
                    oddRow = true;
                }
                // Object types 1 to 4 share one placement: the slot's offset is added to the row
                // X, projected like the road edges, and drawn at the previous row's Y. The image
                // set and Y adjustment depend on difficulty and handsetNo, and spriteSize picks
                // one of five sizes, larger for nearer rows.
                if (objectType == 1) {
                    rowX += objectOffset;
                    int spriteX = ((rowX << shiftScale) / depth) + screenCenterX;
                    if (GMIDlet.gameController.difficulty == 0) {

                        g.drawImage(treeImg[spriteSize], spriteX, prevRowY - 65 + all_y + tree_dy, 33);
                    } else if (GMIDlet.gameController.difficulty == 1) {
                        switch (GMIDlet.instance.handsetNo) {
                            case 0:
                                g.drawImage(img_L1_tree[spriteSize], spriteX, prevRowY - 55 + all_y, 33);
                                break;
                            case 1:
                                g.drawImage(img_L1_tree[spriteSize], spriteX, prevRowY - 55 + all_y, 33);
                                break;
                            case 2:
                            case 3:
                                g.drawImage(img_L1_tree[spriteSize], spriteX, prevRowY - 55 + all_y, 33);
                                break;
                        }
                    } else {

                        g.drawImage(treeImg[spriteSize], spriteX, prevRowY - 65 + all_y, 33);
                    }
                }
                // Type 2 uses treeImg in every difficulty.
                if (objectType == 2) {
                    rowX += objectOffset;
                    int spriteX = ((rowX << shiftScale) / depth) + screenCenterX;
                    if (GMIDlet.gameController.difficulty == 0) {
                        g.drawImage(treeImg[spriteSize], spriteX, prevRowY - 65 + all_y + tree_dy, 33);
                    } else if (GMIDlet.gameController.difficulty == 1) {
                        switch (GMIDlet.instance.handsetNo) {
                            case 0:
                                g.drawImage(treeImg[spriteSize], spriteX, prevRowY - 65 + all_y, 33);
                                break;
                            case 1:
                                g.drawImage(treeImg[spriteSize], spriteX, prevRowY - 65 + all_y, 33);
                                break;
                            case 2:
                            case 3:
                                g.drawImage(treeImg[spriteSize], spriteX, prevRowY - 55 + all_y, 33);
                                break;
                        }

                    } else {

                        g.drawImage(treeImg[spriteSize], spriteX, prevRowY - 65 + all_y, 33);
                    }
                }
                // Type 3 uses the alternate tree set in difficulties 0 and 1, and treeImg
                // otherwise.
                if (objectType == 3) {
                    rowX += objectOffset;
                    int spriteX = ((rowX << shiftScale) / depth) + screenCenterX;

                    if (GMIDlet.gameController.difficulty == 0) {
                        g.drawImage(img_L1_tree[spriteSize], spriteX, prevRowY - 65 + all_y + tree_dy, 33);
                    } else if (GMIDlet.gameController.difficulty == 1) {
                        switch (GMIDlet.instance.handsetNo) {
                            case 0:
                                g.drawImage(img_L1_tree[spriteSize], spriteX, prevRowY - 65 + all_y, 33);
                                break;
                            case 1:
                                g.drawImage(img_L1_tree[spriteSize], spriteX, prevRowY - 65 + all_y, 33);
                                break;
                            case 2:
                            case 3:
                                g.drawImage(img_L1_tree[spriteSize], spriteX, prevRowY - 55 + all_y, 33);
                                break;
                        }
                    } else {

                        g.drawImage(treeImg[spriteSize], spriteX, prevRowY - 65 + all_y, 33);
                    }
                }

                // Type 4 uses treeImg in difficulties 0 and 2, and the alternate set in difficulty
                // 1.
                if (objectType == 4) {

                    rowX += objectOffset;
                    int spriteX = ((rowX << shiftScale) / depth) + screenCenterX;

                    if (GMIDlet.gameController.difficulty == 0) {
                        g.drawImage(treeImg[spriteSize], spriteX, prevRowY - 65 + all_y + tree_dy, 33);
                    } else if (GMIDlet.gameController.difficulty == 1) {
                        switch (GMIDlet.instance.handsetNo) {
                            case 0:
                                g.drawImage(img_L1_tree[spriteSize], spriteX, prevRowY - 65 + all_y, 33);
                                break;
                            case 1:
                                g.drawImage(img_L1_tree[spriteSize], spriteX, prevRowY - 65 + all_y, 33);
                                break;
                            case 2:
                            case 3:
                                g.drawImage(img_L1_tree[spriteSize], spriteX, prevRowY - 55 + all_y, 33);
                                break;
                        }
                    } else {

                        g.drawImage(treeImg[spriteSize], spriteX, prevRowY - 65 + all_y, 33);
                    }
                }

                row++;
                unit = prevUnit;
            }
            // After the second lap, the race ends here once routeData has been restarted more than
            // five times.
            if (checkpointCount == 2) {

                if (routeCount > 5) {
                    System.out.println("-----------------------------bc============" + checkpointCount);
                    GMIDlet.gameController.isNext = true;
                    drawRank(g);
                }
            }

            // starting lights
            if (startLightCount < 6) {
                int panelX = 20;
                int panelY = 272;
                int lampX = 48;
                int lampY = 290;
                int dy = 0;
                int dx = 0;
                switch (GMIDlet.instance.handsetNo) {
                    case 0:
                        panelX = 23;
                        panelY = 122;
                        lampX = 35;
                        lampY = 130;
                        dy = 0;
                        dx = 36;
                        break;
                    case 1:
                        panelX = 36;
                        panelY = 137;
                        lampX = 53;
                        lampY = 147;
                        dy = 0;
                        dx = 47;
                        break;
                    case 2:
                    case 3:
                        panelX = 20;
                        panelY = 272;
                        lampX = 48;
                        lampY = 290;
                        dy = 0;
                        dx = 80;
                        break;
                }
                // Draws the panel image, then one lit-lamp image per light, each dx pixels right
                // of the last; startLightCount 3 lights lamps 0, 1 and 2.
                g.drawImage(startingIndicatorImg[0], panelX, panelY - dy, 20);

                for (int lamp = 0; lamp < 5; lamp++) {
                    if (lamp < startLightCount) {
                        g.drawImage(startingIndicatorImg[1], lampX, lampY - dy, 20);
                    }

                    lampX += dx;
                }
                // Keeps restarting the race clock until green, so gameStatusPaint measures from
                // the start.
                GMIDlet.instance.currTime = System.currentTimeMillis();

            }
        } catch (Exception ex) {
            System.out.println(str + "!!!!!makeRoadSide Exception !!!!!!" + ex);
        }
    }

    /**
     * x is the band centre for the given anchor, minus offsetX, and offsetY lifts the texture.
     * makeRoadSide resets the clip right after each call, so the narrowed clip does not reach
     * later drawing.
     */
    public void drawClipImage(LGraphics g, LImage image, int x, int y, int width, int height, int offsetX, int offsetY,
            int anchor) {
        // The clip starts at the strip's top row, so only the strip's band of the prerendered road
        // shows. The texture is offset up by offsetY so the matching perspective slice lines up.
        g.setClip(0, y - 62 + all_y, width + 1500 + 1000, height + 1500);
        if (intForRoad == 0)
            intForRoad = 1;
        else
            intForRoad = 0;
        g.drawImage(image, x - offsetX, y - offsetY - 62 + all_y, anchor);

    }

    /**
     * Moves and draws the eight rivals during the racing states, slowing the player and pushing
     * them aside on close contact. It then draws the player car with its launch animation, bobbing
     * and exhaust.
     */
    private void drawCarThing(LGraphics g) {
        int carCount = carPos.length;
        int playerPosition = distanceTraveled >> 2;

        int viewRange = 200;

        int nearRange = 20;
        int bumpRange = 30;

        // Per-step advance for rivals close to the player: at least 1, otherwise speed/6*2.
        // Farther rivals all advance by farStep, the player's car frame or a curve's fixed value.
        int closeStep = (speed / 6) * 2;
        if (closeStep == 0) {

            closeStep++;
        }
        int dy;
        // Rivals move and are drawn only in states 3 and 4; in other states only the player car is
        // drawn.
        if (raceState == 3 || raceState == 4) {
            if (animTick++ > 2) {
                animTick = 0;
                if (carFrame < 8) {
                    carFrame++;
                }
            }
            int farStep = carFrame;
            // Rival step by gear and curve. For |roadCurve| up to 50 it is carFrame, for 51 to 90
            // it is 7, 9 or 10, and above 90 it is 6, 8 or 9, for gear 0, 1 or 2. In gear 0 on
            // curve 70, every distant rival advances 7 units.
            if (gearType == 0)
            {
                if (roadCurve <= 90 && roadCurve >= -90)
                {
                    if (roadCurve > 50 || roadCurve < -50) {
                        farStep = 7;
                    }
                } else {
                    farStep = 6;
                }
            } else if (gearType == 1) {
                if (roadCurve <= 90 && roadCurve >= -90)
                {
                    if (roadCurve > 50 || roadCurve < -50) {
                        farStep = 9;
                    }
                } else {
                    farStep = 8;
                }
            } else if (gearType == 2) {
                if (roadCurve <= 90 && roadCurve >= -90)
                {
                    if (roadCurve > 50 || roadCurve < -50) {
                        farStep = 10;
                    }
                } else {
                    farStep = 9;
                }
            }
            for (int car = 0; car < carCount; car++) {
                // Track units from the player to the rival; a negative value means the rival is
                // behind.
                int ahead = carPos[car] - playerPosition;

                int step = farStep;

                // Only cars 0..199 units ahead are handled, which keeps ahead*3 inside roadData (200
                // rows).
                if (ahead >= 0 && ahead < viewRange) {

                    int rivalX = carLateralPos[car];

                    int gap = rivalX - carLateral;

                    // Less than 20 units ahead, a rival in the player's lane band moves at
                    // closeStep. One 200..400 units to the side also steps 70 further away from
                    // the player.
                    if (ahead < nearRange) {
                        if (gap > -200 && gap < 200) {

                            step = closeStep;
                        } else if (gap > -400 && gap <= -200) {

                            rivalX -= 70;
                            step = closeStep;
                        } else if (gap >= 200 && gap < 400) {
                            rivalX += 70;

                            step = closeStep;
                        }
                    } else if (ahead >= nearRange && ahead < bumpRange) {
                        // From 20 to 29 units ahead, a rival in the player's lane band costs the
                        // player 4 speed above 32, or 2 above 24. A rival 200..400 to one side
                        // also pushes the player 70 units the other way.
                        if (gap > -200 && gap < 200) {
                            if (speed > 32) {
                                speed -= 4;
                            } else if (speed > 24) {
                                speed -= 2;
                            }

                        } else if (gap > -400 && gap <= -200) {

                            carLateral += 70;
                            if (speed > 32) {
                                speed -= 4;
                            } else if (speed > 24) {
                                speed -= 2;
                            }
                        } else if (gap >= 200 && gap < 400) {

                            carLateral -= 70;
                            if (speed > 32) {
                                speed -= 4;
                            } else if (speed > 24) {
                                speed -= 2;
                            }
                        }
                    }

                    int rivalSpeedX = carSpeedX[car];

                    // Bounces at the lateral limit: the rival is clamped and its sideways speed is
                    // made to point back inward.
                    if (rivalX < -maxSteer) {

                        rivalX = -maxSteer;
                        if (rivalSpeedX < 0) {
                            rivalSpeedX = -rivalSpeedX;
                        }
                        carSpeedX[car] = rivalSpeedX;
                    }
                    if (rivalX > maxSteer) {

                        rivalX = maxSteer;
                        if (rivalSpeedX > 0) {

                            rivalSpeedX = -rivalSpeedX;
                        }
                        carSpeedX[car] = rivalSpeedX;
                    }
                    rivalX += rivalSpeedX;

                    carLateralPos[car] = rivalX;

                    // Projects like a road row: ahead 0 uses depth 1000, bend factor 0 and size
                    // step 4, so a texSmall rival shows sprite 11.
                    int rowIndex = ahead * 3;
                    int depth = roadData[rowIndex++];

                    // The 20-unit shift left is applied before projection.
                    int worldX = (((roadData[rowIndex++]) * roadCurve) >> 8) + camOffset + rivalX - 20;
                    int sizeStep = roadData[rowIndex++];
                    int screenY = (projScale / depth) + 250;

                    int screenX = ((worldX << shiftScale) / depth) + screenCenterX;

                    int baseTex = carTexIndex[car];

                    dy = 0;
                    switch (GMIDlet.instance.handsetNo) {
                        case 0:
                            dy = 5;
                            break;
                        case 1:
                            dy = -10;
                            break;
                        case 2:
                        case 3:

                            dy = -20;
                            break;
                    }
                    g.drawImage(trackImgArray[baseTex + sizeStep], screenX, screenY - 65 + all_y + dy, 3);

                }

                // Each rival advances on every call in the racing states, including rivals off
                // screen or behind.
                carPos[car] += step;
            }
        }
        // Per-handset vertical offsets for the player car and exhaust.
        dy = 140;
        int smoke_y = 0;
        switch (GMIDlet.instance.handsetNo) {
            case 0:
                dy = -250;
                break;
            case 1:
                dy = -80;

                break;

            case 2:
            case 3:

                dy = 190;
                smoke_y = 20;
                break;
        }
        // carMove cycles through 0..10. Values 0 to 4 count up in the lower branch, 5 to 10 run
        // this branch once the lights are green, and 10 wraps to 0. Before green, carMove stays at
        // 5 in the lower branch.
        if (carMove >= 5 && carMove <= 10 && startLightCount >= 6) {
            if (carMove == 10) {
                carMove = 0;
            } else {

                carMove++;
            }
            // Launch frames by moveCount: 0 is the normal car, 1-4 the first start image, 5-9 the
            // second, 10-14 the first again, and after that the normal car.
            if (moveCount < 15) {

                if (moveCount < 1) {

                    g.drawImage(trackImgArray[carImgOffset + carFrameBase], screenCenterX, playerYPos - 60 + dy, 33);
                } else if (moveCount < 5 && moveCount >= 1) {

                    g.drawImage(IMG_CAR_START0, screenCenterX, playerYPos - 60 + dy, 33);
                } else if (moveCount < 10 && moveCount >= 5) {

                    g.drawImage(IMG_CAR_START1, screenCenterX, playerYPos - 60 + dy, 33);
                } else if (moveCount < 15 && moveCount >= 10) {

                    g.drawImage(IMG_CAR_START0, screenCenterX, playerYPos - 60 + dy, 33);
                } else {
                    g.drawImage(trackImgArray[carImgOffset + carFrameBase], screenCenterX, playerYPos - 60 + dy, 33);
                }
            } else {
                // After the launch, this branch draws the car one pixel lower than the other
                // branch, so the car bobs as carMove cycles.
                g.drawImage(trackImgArray[carImgOffset + carFrameBase], screenCenterX, playerYPos + 1 - 60 + dy, 33);
            }

            // Advances the exhaust frame, wrapping after the last entry.
            if (smokeCount < smoke.length - 1) {
                smokeCount++;
            } else {
                smokeCount = 0;

            }
            // Difficulty 0 shows exhaust only while a control is held or during the launch; the
            // other difficulties show it in every frame of this branch.
            if (gameController.difficulty == 0) {
                int dy1 = 30;
                if (rightHeld || leftHeld || brakeHeld || accelHeld || (moveCount < 20 && moveCount > 0)) {
                    g.drawImage(smoke[smokeCount], screenCenterX, playerYPos - dy1 + dy - smoke_y, 33);
                }
            } else if (gameController.difficulty == 1) {
                int dy1 = 40;

                g.drawImage(smoke[smokeCount], screenCenterX, playerYPos - dy1 + dy - smoke_y, 33);
            } else if (gameController.difficulty == 2) {
                int dy1 = 27;

                g.drawImage(smoke[smokeCount], screenCenterX, playerYPos - dy1 + dy - smoke_y, 33);

            }
        } else if (carMove >= 0 && carMove <= 5) {
            if (carMove < 5) {

                carMove++;
            } else {
                carMove = 5;
            }
            if (startLightCount < 4 && startLightCount > 0) {
                g.drawImage(trackImgArray[carImgOffset + carFrameBase], screenCenterX, playerYPos - 60 + dy, 33);
            } else if (startLightCount >= 4 && startLightCount < 6) {
                g.drawImage(trackImgArray[carImgOffset + carFrameBase], screenCenterX, playerYPos - 60 + dy, 33);
            } else {

                // moveCount rises only here, in the lower-branch frames of each carMove cycle.
                if (startLightCount == 6) {
                    moveCount++;
                }

                if (moveCount < 1) {

                    g.drawImage(trackImgArray[carImgOffset + carFrameBase], screenCenterX, playerYPos - 60 + dy, 33);
                } else if (moveCount < 5 && moveCount >= 1) {

                    g.drawImage(IMG_CAR_START0, screenCenterX, playerYPos - 60 + dy, 33);
                } else if (moveCount < 10 && moveCount >= 5) {

                    g.drawImage(IMG_CAR_START1, screenCenterX, playerYPos - 60 + dy, 33);
                } else if (moveCount < 15 && moveCount >= 10) {

                    g.drawImage(IMG_CAR_START0, screenCenterX, playerYPos - 60 + dy, 33);
                } else {
                    g.drawImage(trackImgArray[carImgOffset + carFrameBase], screenCenterX, playerYPos - 60 + dy, 33);

                }

            }
        }

    }

    /**
     * Copies the last frame rendered by gameOperation and draws the three arrow buttons on top.
     * gamecount, which paces checkTime's seconds, advances here from 0 to 2000 and then wraps to
     * 0.
     */
    @Override
    public void paintGame(LGraphics g) {
        if (gamecount < 2000)
            gamecount++;
        else
            gamecount = 0;

        // Nothing is drawn before the warm-up ends or when the latest gameOperation call did not
        // step.
        if (gameFrameInt >= 3 && frameReady) {
            g.setColor(50, 150, 255);
            g.fillRect(0, 0, GMIDlet.screenWidth, GMIDlet.screenHeight);
            // Centres frameBuffer horizontally and aligns it to the bottom; because it is
            // screen-sized, both offsets are normally 0.
            int bufferX = (GMIDlet.screenWidth - frameBuffer.getWidth()) / 2;
            int bufferY = GMIDlet.screenHeight - frameBuffer.getHeight();
            g.drawImage(frameBuffer, bufferX, bufferY, 20);
            // Arrow positions are stored in fields so that onTouchDown and onTouchUp can hit-test
            // them.
            switch (GMIDlet.instance.handsetNo) {
                case 0:
                    lx = 140;
                    ly = 278;
                    rx = 212;
                    ry = 278;
                    ux = 170;
                    uy = 251;
                    break;
                case 1:
                    lx = 175;
                    ly = 421;
                    rx = 279;
                    ry = 419;
                    ux = 218;
                    uy = 377;
                    break;
                case 2:
                    lx = 231;
                    ly = 696;
                    rx = 402;
                    ry = 696;
                    ux = 274;
                    uy = 630;

                    break;
                case 3:
                    lx = 231;
                    ly = 636;
                    rx = 402;
                    ry = 636;
                    ux = 274;
                    uy = 570;

                    break;
            }
            if (isL) {
                g.drawImage(btnL1, lx, ly, 20);

            } else {
                g.drawImage(btnL0, lx, ly, 20);

            }
            if (isR) {
                g.drawImage(btnR1, rx, ry, 20);

            } else {
                g.drawImage(btnR0, rx, ry, 20);

            }
            if (isUp) {
                g.drawImage(btnU1, ux, uy, 20);

            } else {
                g.drawImage(btnU0, ux, uy, 20);

            }
        }
    }

    /**
     * Cleared once raceState reaches 8.
     */
    public boolean isGameRunning() {
        return gameRunning;
    }

    @Override
    public boolean isFinished() {
        return raceState == 8;
    }

    /**
     * Finger movement is ignored, so a held arrow stays held until a touch up over that arrow.
     */
    @Override
    public boolean onTouchMove(MotionEvent e) {
        return false;
    }

    /**
     * Hit-tests the touch against the up, left and right arrows in that order, then, for a
     * handsetNo other than 0, the menu, pause and sound buttons; only the first match acts. Any
     * arrow sets anyTouchHeld, which gameOperation treats as accelerating.
     */
    @Override
    public boolean onTouchDown(MotionEvent e) {

        int y = (int) e.getY();
        int x = (int) e.getX();
        int dx = 0;
        int dy = 0;
        // Handsets 2 and 3 enlarge the areas: the up area 40 pixels upward, the left area 80
        // leftward and 40 rightward, and the right area 40 leftward.
        switch (GMIDlet.instance.handsetNo) {

            case 2:
            case 3:
                dx = 40;
                dy = 40;
                break;

        }
        // The left and right areas reach the bottom of the screen, and the right area also reaches
        // its right edge. On handset 2 the right area is x > 362 and y > 696.
        if (y > uy - dy && y < uy + btnU0.getHeight() && x > ux && x < ux + btnU0.getWidth()) {
            isUp = true;
            anyTouchHeld = true;

        } else if (y > ly && y < GMIDlet.screenHeight && x > lx - dx * 2 && x < lx + btnL0.getWidth() + dx) {
            isL = true;
            leftHeld = true;

            anyTouchHeld = true;

        } else if (y > ry && y < GMIDlet.screenHeight && x > rx - dx && x < GMIDlet.screenWidth) {
            isR = true;

            rightHeld = true;

            anyTouchHeld = true;

        } else if (GMIDlet.instance.handsetNo == 0) {
            // handset 0 has no Menu, Pause or Sound button
        } else if (x > menu_x && x < menu_x + menu_bg[0].getWidth() && y > button_y && y < button_y + menu_bg[0].getHeight()) {
            // All three top buttons use the size of menu_bg[0] as their hit box. Only the pressed
            // image is selected here; the action runs on touch up.
            touchNo_menu = 1;

        } else if (x > pause_x && x < pause_x + menu_bg[0].getWidth() && y > button_y && y < button_y + menu_bg[0].getHeight()) {
            touchNo_pause = 1;
        } else if (x > sound_x && x < sound_x + menu_bg[0].getWidth() && y > button_y && y < button_y + menu_bg[0].getHeight()) {
            touchNo_sound = 1;
        }
        return true;
    }

    /**
     * Mirrors onTouchDown: lifting over an arrow clears that arrow and anyTouchHeld, and lifting
     * over a top button runs its action. A lift outside every area clears nothing.
     */
    @Override
    public boolean onTouchUp(MotionEvent e) {
        int y = (int) e.getY();
        int x = (int) e.getX();
        int dx = 0;
        int dy = 0;
        switch (GMIDlet.instance.handsetNo) {

            case 2:
            case 3:
                dx = 40;
                dy = 40;
                break;

        }

        if (y > uy - dy && y < uy + btnU0.getHeight() && x > ux && x < ux + btnU0.getWidth()) {
            isUp = false;
            anyTouchHeld = false;

        } else if (y > ly && y < GMIDlet.screenHeight && x > lx - dx * 2 && x < lx + btnL0.getWidth() + dx) {
            isL = false;
            leftHeld = false;

            anyTouchHeld = false;

        } else if (y > ry && y < GMIDlet.screenHeight && x > rx - dx && x < GMIDlet.screenWidth) {
            isR = false;
            rightHeld = false;

            anyTouchHeld = false;

        } else if (GMIDlet.instance.handsetNo == 0) {
            // handset 0 has no Menu, Pause or Sound button
        } else if (x > menu_x && x < menu_x + menu_bg[0].getWidth() && y > button_y && y < button_y + menu_bg[0].getHeight()) {
            // Pauses and asks for confirmation. Cancel unpauses; OK ends the game and returns to
            // the controller's screen.
            isPause = true;

            new AlertDialog.Builder(GMIDlet.instance)
                    .setTitle("Exit")
                    .setMessage("Do you want to exit to menu?")
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GameMain.this.isPause = false;
                        }
                    })
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GMIDlet.gameController.duration = 0;
                            GMIDlet.gameController.KillGame();
                            GMIDlet.instance.setScreen(GMIDlet.gameController);
                            GMIDlet.gameController.frameInt = 0;
                        }
                    })
                    .show();


            touchNo_menu = 0;

        } else if (x > pause_x && x < pause_x + menu_bg[0].getWidth() && y > button_y && y < button_y + menu_bg[0].getHeight()) {
            // Toggles the superclass pause flag.
            if (isPause) {
                isPause = false;
            } else {
                isPause = true;
            }
            touchNo_pause = 0;

        } else if (x > sound_x && x < sound_x + menu_bg[0].getWidth() && y > button_y && y < button_y + menu_bg[0].getHeight()) {
            // Toggles sound globally and starts or stops playback to match.
            if (GMIDlet.isPlaySound) {
                GMIDlet.isPlaySound = false;
                GMIDlet.stopSound();
            } else {
                GMIDlet.isPlaySound = true;
                GMIDlet.playSound();
            }
            touchNo_sound = 0;

        }
        return true;
    }

}
