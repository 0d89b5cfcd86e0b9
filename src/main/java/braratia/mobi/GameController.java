/*
 * Runs every screen outside the race itself as a frame-driven state machine. frameInt picks which
 * branch of draw paints the current view, and the touch handlers move it between the logo, intro,
 * main menu, level select, loading, score, instructions, about, global score, results and
 * next-stage views. handsetNo (0 to 3 in the switches) selects a layout preset for positions,
 * fonts and images, and loadingImage lazily loads only the images that preset uses. Timed views
 * count draws in the shared duration and nextCount fields and switch frames when a threshold is
 * reached. The race is handed off by creating a GameMIDlet in the loading frame and switching the
 * screen to its gameMain, and gameOverFun brings control back here for results or the next stage.
 */
package braratia.mobi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import org.obvorio.framework.android.game.core.LSystem;
import org.obvorio.framework.android.game.core.graphics.LColor;
import org.obvorio.framework.android.game.core.graphics.LFont;
import org.obvorio.framework.android.game.core.graphics.LImage;
import org.obvorio.framework.android.game.core.graphics.Screen;
import org.obvorio.framework.android.game.core.graphics.device.LGraphics;

public class GameController extends Screen {
	/**
	 * Three level preview images, indexed by difficulty (0 to 2) in the option frame; all handsets
	 * load them.
	 */
	private LImage[] select;
	/**
	 * Loaded only when handsetNo is not 0. Indices 0 to 6 are the menu rows drawn normally, and 7
	 * to 13 are the same rows drawn while touched.
	 */
	private LImage[] menubtn;
	/**
	 * Two-image arrays for handsets other than 0; back, left and right are indexed by back_No,
	 * touch_l and touch_r, which are 1 while the finger is down on that element and 0 otherwise.
	 */
	private LImage[] back;
	private LImage[] left;
	private LImage[] right;
	public LImage bg;
	public LImage TREE0_L1;
	public LImage TREE0_L2;
	public LImage TREE0_L3;
	public LImage BG0_L1;
	public LImage BG0_L2;
	public LImage BG0_L3;
	public LImage TREE1_L1;
	public LImage TREE1_L2;
	public LImage TREE1_L3;
	public LImage BG1_L1;
	public LImage BG1_L2;
	public LImage BG1_L3;
	public LImage btn0;
	public LImage btn1;
	public LImage lock;
	private LImage bottom;
	public LImage arrImg_right;
	public LImage arrImg_left;
	public LImage button;
	public LImage logo;
	private LImage IMG_NEXT;
	/**
	 * Index into submit: 1 while the submit button is held, 0 after release.
	 */
	private int submit_No;
	int btn_x = 0;
	int submit_y = 0;
	int back_y = 0;
	private int back_No;
	/**
	 * Menu row under the finger between touch down and touch up, or -1 for none; draw highlights
	 * this row.
	 */
	int touchNo = -1;
	/**
	 * Current view. Values 0 to 6 all mean the main menu, and the other states are Constants
	 * values. The constructor replaces this initial value with LOGOFRAME.
	 */
	public int frameInt = Constants.GAMEFRAME;
	private int gamecount = 0;
	/**
	 * Draw counter shared by the logo, loading, global score and next-stage logic. Each owner
	 * resets it to 0 when it hands off, so it must be 0 when one of those frames is entered to get
	 * its full count.
	 */
	public int duration = 0;
	/**
	 * Selected level. The arrow handlers keep it in 0..2 by wrapping, and the next-stage step
	 * never raises it above 2.
	 */
	public int difficulty = 0;
	/**
	 * inGame false is what lets GAMEFRAME hand the screen to the race. KillGame and newGameStart
	 * clear both flags.
	 */
	public boolean inGame = false;
	public boolean resumeStatus = false;
	String strTemp = null;
	int sclip_x = 0;
	int sclip_y = 0;
	int s_w = 0;
	int s_y = 0;
	int s_dx1 = 0;
	int select_dx = 0;
	/**
	 * Shown on the results view until gameOverFun replaces them with the finished race's values.
	 */
	String timeStr = "12.2";
	String scoreStr = "323";
	/**
	 * Parsed from the score text in gameOverFun and zeroed on every loading draw.
	 */
	public int totalScore;
	GMIDlet midlet;
	Paint paint;
	private int canvasH;
	private int canvasW;
	private int canvasH_2;
	private int canvasW_2;
	/**
	 * currentVol starts at the music stream's volume at construction. The seek bar in getView
	 * rewrites it, and draw applies it.
	 */
	AudioManager am;
	int maxVol;
	int currentVol;
	private int select_x;
	private int select_y;
	private int arrl_x;
	private int arrr_x;
	private int arr_y;
	private int menubtn_x;
	private int menubtn_y;
	private int touch_l;
	private int touch_r;
	public ProgressBar myProgressBar;
	public int menuSpace;
	public int btnDy;
	public int strDy;
	public int titleDy;
	public int topSpace;
	public int topTitle_Line_Dy;
	public int topStr_Dy;
	public int insSpace;
	public int insDy;
	public int gloShowStrDy;
	public int showGloSpace;
	/**
	 * Read only by SHOWGLOBALFRAME, so it must hold data before that frame is drawn.
	 */
	String[] gloScore;
	private SeekBar seek;
	/**
	 * Draws spent in CHANGESCREEN, counting 0 to 10.
	 */
	int nextCount;
	/**
	 * Lets CHANGESCREEN raise difficulty at most once per pass; it is cleared when that frame
	 * resets the game state.
	 */
	private boolean isAdd;
	/**
	 * Read by gameOverFun to choose between the next-stage view and results.
	 */
	public boolean isNext;
	public LImage gameOverImg;
	/**
	 * While true, GLOBALFRAME shows the connection message instead of Loading.
	 */
	public boolean isConnect;
	public int showStr_Dy;
	public GameMIDlet gameMIDlet;
	public LImage person;
	public LImage[] submit;
	/**
	 * Sky state for paintSky. skyTick counts 0 to 2700, skyShade is the darkening offset kept in
	 * 0..450, and skyShadeStep is its direction. skyShadeStep starts at 0, so the first qualifying
	 * tick adds nothing and then flips it to +1.
	 */
	int skyTick;
	int skyShade;
	int skyShadeStep;
	boolean isTouch;
	LFont font;
	String rank;

	public GameController(GMIDlet obj) {
		// midlet must be set before loadingImage runs, since that method reads midlet.handsetNo.
		midlet = obj;
		GMIDlet.instance.gamedate.restartGame();
		this.loadingImage();
        paint = new Paint();
		// Start-up begins at the logo view, overriding the field's initial GAMEFRAME.
		frameInt = Constants.LOGOFRAME;
		canvasH = GMIDlet.screenHeight;
		canvasW = GMIDlet.screenWidth;
		// A shift right by one halves the size; for example, a 480 pixel wide screen gives
		// canvasW_2 = 240.
		canvasH_2 = canvasH>>1;
		canvasW_2 = canvasW>>1;
		
		// The music stream's maximum and current volume are read once here, and currentVol is
		// reapplied on every draw.
		am = (AudioManager)GMIDlet.instance.getSystemService(Context.AUDIO_SERVICE);
	    maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    currentVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Loads only images that are still null, so it can run on every menu draw without reloading.
	 * Handset 0 gets the text-button images and the small arrows. Every other handset gets the
	 * image menu, back button, bottom panel and arrow pairs. All handsets get bg, the select
	 * previews and lock.
	 */
	public void loadingImage() {
		if (bg == null) {
			bg = GMIDlet.createImage("/menu.png");
		}
		
		if(midlet.handsetNo == 0){
			if(btn0 == null){
				btn0 = GMIDlet.createImage("/menu_btn0.png");
			}
			if (btn1 == null) {
				btn1 = GMIDlet.createImage("/menu_btn1.png");
			}
			if(arrImg_right ==null){
				arrImg_right = GMIDlet.createImage("/arrr.png");
			}
			if(arrImg_left == null){
				arrImg_left = GMIDlet.createImage("/arrl.png");
			}
		}
		
		if(select == null){
			select = new LImage[3];
			select[0] = GMIDlet.createImage("/bg_1.png");
			select[1] = GMIDlet.createImage("/bg_2.png");
			select[2] = GMIDlet.createImage("/bg_3.png");
		}
		
		if(midlet.handsetNo != 0){
			if(button == null){
				button = GMIDlet.createImage("/btm_btn.png");
			}
			if(menubtn == null){
				menubtn = new LImage[14];
				menubtn[0] = GMIDlet.createImage("/menubtn1a.png");
				menubtn[1] = GMIDlet.createImage("/menubtn2a.png");
				menubtn[2] = GMIDlet.createImage("/menubtn3a.png");
				menubtn[3] = GMIDlet.createImage("/menubtn4a.png");
				menubtn[4] = GMIDlet.createImage("/menubtn5a.png");
				menubtn[5] = GMIDlet.createImage("/menubtn6a.png");
				menubtn[6] = GMIDlet.createImage("/menubtn7a.png");
				menubtn[7] = GMIDlet.createImage("/menubtn1b.png");
				menubtn[8] = GMIDlet.createImage("/menubtn2b.png");
				menubtn[9] = GMIDlet.createImage("/menubtn3b.png");
				menubtn[10] = GMIDlet.createImage("/menubtn4b.png");
				menubtn[11] = GMIDlet.createImage("/menubtn5b.png");
				menubtn[12] = GMIDlet.createImage("/menubtn6b.png");
				menubtn[13] = GMIDlet.createImage("/menubtn7b.png");
				
			}
			if(back == null){
				back = new LImage[2];
				back[0] = GMIDlet.createImage("/btn_back0.png");
				back[1] = GMIDlet.createImage("/btn_back1.png");
			}
			if(bottom == null){
				bottom = GMIDlet.createImage("/btmpanel.png");
			}
			if(left == null){
				left = new LImage[2];
				left[0] = GMIDlet.createImage("/arr_l1.png");
				left[1] = GMIDlet.createImage("/arr_l0.png");
			}
			if(right == null){
				right = new LImage[2];
				right[0] = GMIDlet.createImage("/arr_r1.png");
				right[1] = GMIDlet.createImage("/arr_r0.png");
			}
		}
		if (lock == null) {
			lock = GMIDlet.createImage("/lock.png");
		}
	}
	
	@Override
	public void draw(LGraphics g) {
		// Reapplies currentVol to the music stream at the start of each frame, so a seek bar
		// change takes effect on the next draw.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);
		// Default font per handset; several frames below replace it with their own.
		switch(midlet.handsetNo){
		case 0:
			g.setFont(midlet.font3);
			break;
		case 1:
			g.setFont(midlet.font2);
			break;
		case 2:
		case 3:
			g.setFont(midlet.font);
			break;
		}
		// the frame counter is held at zero below 2000 and left unchanged above it
		if(gamecount < 2000){
			gamecount = 0;
		}
		// skyTick cycles from 0 to 2700 and then restarts. paintSky uses it to time the sky
		// colour drift.
		if(skyTick < 2700){
			// gamecount is held at 0 above, so this test passes on every draw and skyTick rises by
			// one per frame.
			if(gamecount%2==0){
				skyTick++;
			}
		}else{
			skyTick = 0;
		}
		switch (frameInt) {
		case Constants.INTROFRAME:
			clearScreen(g);
			// LOGOFRAME sets logo to null when it leaves, so this loads intro.png instead of
			// reusing loading.png.
			if(logo == null){
				logo = GMIDlet.createImage("/intro.png");
			}
			g.drawImage(logo,0,0,20);
			break;
		// Menu frames 0 to 6 first release the intro logo and the results submit images, then
		// reload any menu images that are missing.
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			if(logo!=null){
				if(!logo.isClose()){
					logo.dispose();
				}
			}
			// submit is loaded only by the results frame. Disposing and nulling it here lets that
			// frame reload it next time.
			if(submit!=null){
				submit[0].dispose();
				submit[1].dispose();
				submit = null;
			}
			loadingImage();
			clearScreen(g);
			// Handset 0 lays out centred text buttons with menuSpace, btnDy and strDy. The others
			// place the image strip at menubtn_x, menubtn_y.
			switch(midlet.handsetNo){
			case 0:
				g.setFont(midlet.font3);
				menuSpace = 35;
				btnDy = 95;
				strDy = 83;
				break;
			case 1:
				menuSpace = 53;
				btnDy = 90;
				strDy = 68;
				menubtn_x = 12;
				menubtn_y = 175;
				break;
			case 2:
				menuSpace = 80;
				btnDy = 110;
				strDy = 70;
				menubtn_x = 13;
				menubtn_y = 360;
				break;
			case 3:
				menuSpace = 80;
				btnDy = 110;
				strDy = 70;
				menubtn_x = 13;
				menubtn_y = 320;
				break;
			}
			if(bg == null){
				bg = GMIDlet.createImage("/menu.png");
			}
			g.drawImage(bg,canvasW_2,canvasH_2,3);
			
			if(midlet.handsetNo == 0){
				// Row i sits menuSpace*i below the first row. The button is offset up by btnDy and
				// its label by strDy, and the touched row swaps to btn1 with a white label.
				for(int i = 0; i < Constants.menu_str.length; i ++){
					if(touchNo == i){
						g.setColor(LColor.white);
						g.drawImage(btn1,canvasW_2,canvasH_2+menuSpace*i - btnDy,17);
						g.drawString(Constants.menu_str[i], canvasW_2, canvasH_2+menuSpace*i - strDy,17);
					}else{
						g.drawImage(btn0,canvasW_2,canvasH_2+menuSpace*i - btnDy,17);
						g.setColor(LColor.yellow);
						g.drawString(Constants.menu_str[i], canvasW_2, canvasH_2+menuSpace*i  - strDy,17);
					}
				}
				// The shared label for row 2 is rewritten after the rows are drawn, so a sound
				// toggle shows from the next frame on.
				if(GMIDlet.isPlaySound){
					GMIDlet.isPlaySound = true;
					Constants.menu_str[2] = "Sound On";
				}else{
					GMIDlet.isPlaySound = false;
					Constants.menu_str[2] = "Sound Off";
				}
			}else{
				// menubtn.length/2 gives 7 rows. Rows stack at the height of menubtn[0], and the
				// touched row uses its image at i+7.
				for(int i = 0; i < menubtn.length/2; i ++){
					if(touchNo == i){
						g.drawImage(menubtn[i+7],menubtn_x,menubtn_y+menubtn[0].getHeight()*i,20);
					}else{
						g.drawImage(menubtn[i],menubtn_x,menubtn_y+menubtn[0].getHeight()*i,20);
					}
				}
			}
			break;
			
		// Once the game object exists and inGame is false, this hands the display to the race
		// screen at 60 fps; until then it shows Loading.
		case Constants.GAMEFRAME:
			g.setColor(0x0FFFFFFF);
			g.drawString("Loading...", canvasW_2, canvasH_2, 3);
			if (gameMIDlet != null) {
				if (inGame == false) {
					GMIDlet.instance.setScreen(gameMIDlet.gameMain);
					GMIDlet.instance.setFPS(60);
				}
			}
			break;
		case Constants.LOADINGFRAME:
			g.setColor(0x0FFFFFFF);
			// The score is zeroed on every loading draw, so each race starts from 0.
			totalScore = 0;
			g.drawString("Loading...", canvasW_2, canvasH_2, 3);
			System.out.println("duration==" + duration);
			// duration rises once per frame. At exactly 5 the game object is created and started,
			// so startApp runs once per pass. At 11 the state moves to 10 and duration is reset
			// for the next user.
			if (duration < 11) {
				if (gamecount % 8 == 0) {
					duration += 1;
				}
				if (duration == 5) {
					if (gameMIDlet == null) {
						gameMIDlet = new GameMIDlet(midlet,this);
					}
					if (gameMIDlet != null) {
						gameMIDlet.startApp();
					}
				}
			} else {

				frameInt = Constants.GAMEFRAME;
				duration = 0;
			}
			break;
		case Constants.SCOREFRAME://TOP SCORE
			clearScreen(g);
			// Extra lift of the back button above the screen bottom, chosen per handset below.
			int sco_dy = 10;
			
			switch(midlet.handsetNo){
			case 0:
				titleDy = 40;
				topSpace = 15;
				topTitle_Line_Dy = 30;
				topStr_Dy = 17;
				break;
			case 1:
				g.setFont(midlet.font3);
				titleDy = -10;
				topSpace = 20;
				topTitle_Line_Dy = 20;
				topStr_Dy = 15;
				sco_dy = 5;
				break;
			case 2:
			case 3:
				g.setFont(midlet.font1);
				titleDy = 0;
				topSpace = 45;
				topTitle_Line_Dy = 20;
				topStr_Dy = 30;
				sco_dy = 10;
				break;
			}
			g.drawImage(bg,canvasW_2,canvasH_2,3);
			g.setColor(LColor.yellow);
			g.drawString("TOP SCORE", canvasW/2, canvasH_2-titleDy,3);
			String temp;
			// Five bands of height (topTitle_Line_Dy+topSpace*6)/5 alternate dark and light grey;
			// for handset 0 that is (30+90)/5 = 24 pixels. The table starts at canvasW_2/2/2 and
			// is canvasW - canvasW_2/2 wide, so a 480 wide screen gives x from 60 to 420.
			for(int i = 0; i < 5; i ++){
				if(i%2 ==0){
					g.setColor(0xFF444444);
					g.fillRect((canvasW_2/2)/2, canvasH_2-titleDy+topTitle_Line_Dy + (topTitle_Line_Dy+topSpace*6)/5*i , canvasW-canvasW_2/2, (topTitle_Line_Dy+topSpace*6)/5);
				}else{
					g.setColor(0xFF888888);
					g.fillRect((canvasW_2/2)/2, canvasH_2-titleDy+topTitle_Line_Dy + (topTitle_Line_Dy+topSpace*6)/5*i, canvasW-canvasW_2/2, (topTitle_Line_Dy+topSpace*6)/5);
				}
			}
			
			g.setColor(LColor.yellow);
			g.drawRect((canvasW_2/2)/2, canvasH_2-titleDy+topTitle_Line_Dy, canvasW-canvasW_2/2, topTitle_Line_Dy+topSpace*6);
			// The vertical line at the screen centre splits the rank column from the score column.
			g.drawLine(canvasW_2, canvasH_2-titleDy+topTitle_Line_Dy, canvasW_2, canvasH_2-titleDy+topTitle_Line_Dy+topTitle_Line_Dy+topSpace*6);
			for(int i = 0; i < 5; i ++){
				g.drawLine(canvasW_2/2/2, canvasH_2-titleDy+topTitle_Line_Dy+(topTitle_Line_Dy+topSpace*6)/5*i, canvasW-canvasW_2/2/2, canvasH_2-titleDy+topTitle_Line_Dy+(topTitle_Line_Dy+topSpace*6)/5*i);
				// A stored score of 0 is shown as five dashes instead of a number.
				if(midlet.gamedate.GScore[i] == 0){
					temp = "-----";
				}else{
					temp = String.valueOf(midlet.gamedate.GScore[i]);
				}
				// Rank goes in the left column and score in the right, each offset from the centre
				// by a quarter of the table width (360/4 = 90 on a 480 wide screen). The text sits
				// topStr_Dy above the bottom of its band.
				g.drawString(String.valueOf(i+1), canvasW_2-(canvasW-canvasW_2/2)/4, canvasH_2-titleDy+topTitle_Line_Dy+((topTitle_Line_Dy+topSpace*6)/5*(i+1))-topStr_Dy,17);
				g.drawString(temp, canvasW_2+(canvasW-canvasW_2/2)/4, canvasH_2-titleDy+topTitle_Line_Dy+((topTitle_Line_Dy+topSpace*6)/5*(i+1))-topStr_Dy,17);
			}
			
			// Handset 0 draws a text Back label in the bottom-right corner, matched by the 100
			// pixel corner region in onTouchUp. Other handsets draw the bottom panel and the back
			// image chosen by back_No.
			if(midlet.handsetNo == 0){
				g.drawString("Back",canvasW-15,canvasH-15,40);
			}else{
				g.drawImage(bottom,0,canvasH-bottom.getHeight(),20);
				g.drawImage(back[back_No],canvasW_2,canvasH-back[0].getHeight()-sco_dy,17);
			}
			
			break;
		// Lines of HELP_STRING are spaced insSpace apart, starting insDy above the centre; ins_dy
		// lifts the back button.
		case Constants.INSTRUCTIONFRAME: //Instructions
			int ins_dy = 0;
			switch(midlet.handsetNo){
			case 0:
				g.setFont(midlet.font3);
				titleDy = 40;
				insSpace = 15;
				insDy = 55;
				break;
			case 1:
				g.setFont(midlet.font3);
				titleDy = 10;
				insSpace = 16;
				insDy = 0;
				ins_dy = 5;
				break;
			case 2:
			case 3:
				g.setFont(midlet.font1);
				titleDy = 60;
				insSpace = 34;
				insDy = 40;
				ins_dy = 10;
				break;
			}
			clearScreen(g);
			g.drawImage(bg,canvasW_2,canvasH_2,3);
			g.setColor(LColor.yellow);
			g.drawString("Instructions", canvasW/2, canvasH_2-titleDy,3);
			for (int i = 0; i < Constants.HELP_STRING.length; i ++) {
				g.drawString(Constants.HELP_STRING[i], canvasW_2, canvasH_2+insSpace*i-insDy,17);
			}
			
			if(midlet.handsetNo == 0){
				g.drawString("Back",canvasW-15,canvasH-15,40);
			}else{
				g.drawImage(bottom,0,canvasH-bottom.getHeight(),20);
				g.drawImage(back[back_No],canvasW_2,canvasH-back[0].getHeight()-ins_dy,17);
			}
			
			break;
		case Constants.GAMEDATA: // about gameover---Submit Score
		{
			int dy = 0;
			int dyspace = 0;
			int titleDy = 0;
			int dx = 0;
			switch(midlet.handsetNo){
			case 0:
				g.setFont(midlet.font3);
				dx = 60;
				dy = 10;
				dyspace = 30;
				titleDy = 40;
				break;
			case 1:
				g.setFont(midlet.font4);
				dx = 60;
				dy = -90;
				dyspace = 40;
				titleDy = -30;
				btn_x = 38;
				submit_y = 388;
				back_y = 432;
				break;
			case 2:
			case 3:
				g.setFont(midlet.font1);
				dx = 105;
				dy = -100;
				dyspace = 50;
				titleDy = -20;
				btn_x = 82;
				submit_y = 662;
				back_y = 724;
				break;
			}
			if(bg == null){
				bg = GMIDlet.createImage("/menu.png");
			}
			// The menu frames dispose submit, so both button sets are reloaded here if null before
			// drawing.
			if(midlet.handsetNo > 0){
				if(back == null){
					back = new LImage[2];
					back[0] = GMIDlet.createImage("/btn_back0.png");
					back[1] = GMIDlet.createImage("/btn_back1.png");
				}
				if(submit == null){
					submit = new LImage[2];
					submit[0] = GMIDlet.createImage("/btn_submit0.png");
					submit[1] = GMIDlet.createImage("/btn_submit1.png");
				}
			}
			g.setColor(LColor.yellow);
			g.drawImage(bg,canvasW_2,canvasH_2,3);
			g.drawString(Constants.SCORECARD, canvasW_2, canvasH_2-titleDy,3);
			// Labels sit dx left of centre and values dx right, with the score row dyspace below
			// the time row.
			g.drawString(Constants.RACETIME, canvasW_2-dx, canvasH_2-dy,3);
			g.drawString(timeStr, canvasW_2+dx, canvasH_2-dy,3);
			g.drawString(Constants.RACESCORE, canvasW_2-dx, canvasH_2-dy+dyspace*1,3);
			g.drawString(scoreStr, canvasW_2+dx, canvasH_2-dy+dyspace*1,3);
			
			// Handset 0 uses text labels in the bottom corners. onTouchUp matches them with 80
			// pixel squares in the same corners.
			if(midlet.handsetNo == 0){
				g.drawString("Back",canvasW-15,canvasH-15,40);
			}else{
				g.drawImage(back[back_No],btn_x,back_y, 20);
			}
			
			if(midlet.handsetNo == 0){
				g.drawString("submit",8,canvasH-15,36);
			}else{
				g.drawImage(submit[submit_No], btn_x, submit_y,20);
			}
			
			break;
		}
			
		// Level select: per-handset positions for the arrows, the preview image, the title and the
		// label button.
		case Constants.OPTIONFRAME: //select--menu
			int button_dy = 0;
			int button_y = 0;
			int title_y = 0;
			int lock_dy = 0;
			switch(midlet.handsetNo){
			case 0:
				g.setFont(midlet.font3);
				arrl_x = 19;
				arrr_x = 199;
				arr_y = 167;			
				select_x = 50;
				select_y = 103;
				title_y = 76;
				lock_dy = -2;
				button_dy = 13;
				button_y = 266;
				break;
			case 1:
				g.setFont(midlet.font4);
				select_x = 77;
				select_y = 253;
				arrl_x = 20;
				arrr_x = 257;
				arr_y = 323;
				button_dy = 16;
				button_y = 439;
				title_y = 235;
				lock_dy = 4;
				break;
			case 2:
				g.setFont(midlet.font1);
				select_x = 118;
				select_y = 424;
				arrl_x = 17;
				arrr_x = 392;
				arr_y = 516;
				button_dy = 21;
				button_y = 791;
				title_y = 372;
				lock_dy = 4;
				break;
			case 3:
				g.setFont(midlet.font1);
				select_x = 118;
				select_y = 384;
				arrl_x = 17;
				arrr_x = 392;
				arr_y = 476;
				button_dy = 21;
				button_y = 751;
				title_y = 332;
				lock_dy = 4;
				break;
			}
			if(bg == null){
				bg = GMIDlet.createImage("/menu.png");
			}
			
			// Unlike the other views, the background is drawn from the top-left corner instead of
			// centred.
			g.drawImage(bg,0,0,20);
			g.setColor(0xFFFFFF00);
			// select[difficulty] and DIFFICULT_STR[difficulty] rely on difficulty staying in 0..2.
			g.drawImage(select[difficulty], select_x, select_y, 20);
			g.drawString(Constants.DIFFICULTY, canvasW_2, title_y, 17); 
			
			if(midlet.handsetNo == 0){
				
				g.setColor(0xFFFFFF00);
				g.drawImage(arrImg_left, arrl_x, arr_y, 20);
				g.drawImage(arrImg_right, arrr_x, arr_y, 20);
				g.drawImage(btn1,canvasW_2,button_y,17);
				g.drawString(Constants.DIFFICULT_STR[difficulty], canvasW_2, button_y+button_dy, 17);
			}else{
				g.setColor(0xFF000000);
				g.drawImage(left[touch_l], arrl_x, arr_y, 20);
				g.drawImage(right[touch_r], arrr_x, arr_y, 20);
				
				g.drawImage(button,canvasW_2,button_y,17);
				g.drawString(Constants.DIFFICULT_STR[difficulty], canvasW_2, button_y+button_dy, 17);
			}
			// A locked level gets the lock icon at the right end of the label button, at x =
			// canvasW_2 + buttonWidth/2 - lockWidth. For example, a 100 wide button and a 20 wide
			// lock on a 480 wide screen give 240 + 50 - 20 = 270.
			if (GMIDlet.instance.gamedate.lock1 == 0
					&& GMIDlet.gameController.difficulty == 1) {
				if(midlet.handsetNo == 0){
					g.drawImage(lock, canvasW_2 + btn1.getWidth() / 2
							- lock.getWidth(), button_y + lock_dy, 20);
				}else{
					g.drawImage(lock, canvasW_2 + button.getWidth() / 2
							- lock.getWidth(), button_y + lock_dy, 20);
				}
			}
			// Same placement for level 2 while lock2 is 0.
			if (GMIDlet.instance.gamedate.lock2 == 0
					&& GMIDlet.gameController.difficulty == 2) {
				if(midlet.handsetNo == 0){
					g.drawImage(lock, canvasW_2 + btn1.getWidth() / 2
							- lock.getWidth(), button_y + lock_dy, 20);
				}else{
					g.drawImage(lock, canvasW_2 + button.getWidth() / 2
							- lock.getWidth(), button_y + lock_dy, 20);
				}
			}
			break;
		// Next-stage view: a black fill plus the next-stage image for 10 draws, then difficulty
		// advances and the controller returns to loading.
		case Constants.CHANGESCREEN:
			g.setColor(0x000000);
			g.fillRect(0, 0, canvasW, canvasH);
			if (IMG_NEXT == null) {
				// If loading throws, the exception is dropped and IMG_NEXT stays null, so the load
				// is tried again on the next draw.
				try {
					IMG_NEXT = GMIDlet.createImage("/nextstage.png");
				} catch (Exception e) {

				}
			}
			g.setColor(0x000000);
			g.drawImage(IMG_NEXT, canvasW_2, canvasH_2, 3);
			if (nextCount < 10) {
				if (gamecount % 2 == 0) {
					nextCount += 1;
					// Only the first draw finds gameMIDlet set. It resets the race counters,
					// clears isAdd and isNext, and KillGame then nulls gameMIDlet, so later draws
					// skip this block and the loading frame builds a fresh game.
					if (gameMIDlet != null) {
						gameMIDlet.gameMain.checkpointCount = 0;
						gameMIDlet.gameMain.timeCount = 0;
						gameMIDlet.gameMain.tempTime = 0;
						gameMIDlet.gameMain.initVer();
						duration = 0;
						isAdd = false;
						gameMIDlet.gameMain.carMove = 0;
						gameMIDlet.gameMain.startLightCount = 0;
						gameMIDlet.gameMain.scoreCount = 0;
						gameMIDlet.gameMain.drawingStart = true;
						gameMIDlet.gameMain.isOver = false;
						GMIDlet.gameController.isNext = false;
						KillGame();

					}
				}
			} else {
				// isAdd limits this to one step per pass. For example, finishing level 0 gives
				// difficulty 1 and sets lock1 to 1 before the data is saved.
				if (difficulty < 2 && !isAdd) {
					difficulty += 1;
					isAdd = true;
				}
				if (difficulty == 1) {
					GMIDlet.instance.gamedate.lock1 = 1;
				}
				if (difficulty == 2) {
					GMIDlet.instance.gamedate.lock2 = 1;
				}
				GMIDlet.instance.gamedate.SaveGameData();
				// Loading then counts from 0, since duration was zeroed when the game state was
				// reset above.
				frameInt = Constants.LOADINGFRAME;
				nextCount = 0;

			}
			break;
		case Constants.GLOBALFRAME:
			int glo_dy = 0;
			switch(midlet.handsetNo){
			case 0:
				g.setFont(midlet.font3);
				titleDy = 40;
				showGloSpace = 15;
				gloShowStrDy = 50;
				break;
			case 1:
				g.setFont(midlet.font3);
				showGloSpace = 20;
				gloShowStrDy = 100;
				titleDy = -10;
				topStr_Dy = 15;
				glo_dy = 5;
				break;
			case 2:
			case 3:
				g.setFont(midlet.font1);
				titleDy = 0;
				showGloSpace = 40;
				gloShowStrDy = 100;
				glo_dy = 10;
				break;
			}
			
			clearScreen(g);
			g.drawImage(bg,canvasW_2,canvasH_2,3);
			g.setColor(LColor.yellow);
			g.drawString("Global ScoreCard", canvasW/2, canvasH_2-titleDy,3);
			
			// While isConnect is set, the message stays for 30 draws, then the view returns to
			// menu frame 0 and the flag is cleared. Otherwise Loading shows until another frame is
			// chosen.
			if(isConnect){
				if(duration < 30){
					if(gamecount % 8 == 0){
						duration += 1;
					}
					g.setColor(0x0FFFFFFF);
					g.drawString("Connecting is ", canvasW_2, canvasH_2+gloShowStrDy,3);
					g.drawString("Incorrct!", canvasW_2, canvasH_2+gloShowStrDy+30,3);
				}else{
					frameInt = 0;
					duration = 0;
					isConnect = false;
				}
			}else{
				g.setColor(0x0FFFFFFF);
				g.drawString("Loading...", canvasW_2, canvasH_2+gloShowStrDy, 3);
			}
			
			if(midlet.handsetNo == 0){
				g.drawString("Back",canvasW-15,canvasH-15,40);
			}else{
				g.drawImage(bottom,0,canvasH-bottom.getHeight(),20);
				g.drawImage(back[back_No],canvasW_2,canvasH-back[0].getHeight()-glo_dy,17);
			}
			break;
		// About uses its own title offset but reuses the insSpace and insDy fields shared with the
		// instructions view.
		case Constants.ABOUTFRAME://About
			int abo_dy = 0;
			int aboutTitleDy = 0;
			switch(midlet.handsetNo){
			case 0:
				g.setFont(midlet.font3);
				aboutTitleDy = 40;
				insSpace = 15;
				insDy = 55;
				break;
			case 1:
				g.setFont(midlet.font3);
				aboutTitleDy = -10;
				insSpace = 17;
				insDy = -20;
				abo_dy = 5;
				break;
			case 2:
			case 3:
				g.setFont(midlet.font1);
				aboutTitleDy = 50;
				insSpace = 34;
				insDy = 0;
				abo_dy = 10;
				break;
			}
			clearScreen(g);
			g.drawImage(bg,canvasW_2,canvasH_2,3);
			g.setColor(LColor.yellow);
			g.drawString("About Brightwave", canvasW/2, canvasH_2-aboutTitleDy ,3);
			for (int i = 0; i < Constants.ABOUT_text.length; i ++) {
				g.drawString(Constants.ABOUT_text[i], canvasW_2, canvasH_2+insSpace*i-insDy,17);
			}
			
			if(midlet.handsetNo == 0){
				g.drawString("Back",canvasW-15,canvasH-15,40);
			}else{
				g.drawImage(bottom,0,canvasH-bottom.getHeight(),20);
				g.drawImage(back[back_No],canvasW_2,canvasH-back[0].getHeight()-abo_dy,17);
			}
			break;
		// Global table: this layout starts at canvasW_2/2/2 and is canvasW - canvasW_2/2/2 wide,
		// so a 480 wide screen gives x from 30 to 450.
		case Constants.SHOWGLOBALFRAME: //Global ScoreCard
			int sho_dy = 0;
			switch(midlet.handsetNo){
			case 0:
				titleDy = 40;
				topSpace = 15;
				topTitle_Line_Dy = 30;
				topStr_Dy = 17;
				break;
			case 1:
				g.setFont(midlet.font3);
				titleDy = -10;
				topSpace = 20;
				topTitle_Line_Dy = 20;
				topStr_Dy = 12;
				sho_dy = 5;
				break;
			case 2:
			case 3:
				g.setFont(midlet.font1);
				titleDy = 0;
				topSpace = 45;
				topTitle_Line_Dy = 20;
				topStr_Dy = 21;
				sho_dy = 10;
				break;
			}
			
			g.drawImage(bg,canvasW_2,canvasH_2,3);
			g.setColor(LColor.yellow);
			g.drawString("Global ScoreCard", canvasW/2, canvasH_2-titleDy,3);
			
			for(int i = 0; i < 5; i ++){
				if(i%2 ==0){
					g.setColor(0xFF444444);
					g.fillRect((canvasW_2/2)/2/2, canvasH_2-titleDy+topTitle_Line_Dy + (topTitle_Line_Dy+topSpace*6)/5*i , canvasW-canvasW_2/2/2, (topTitle_Line_Dy+topSpace*6)/5);
				}else{
					g.setColor(0xFF888888);
					g.fillRect((canvasW_2/2)/2/2, canvasH_2-titleDy+topTitle_Line_Dy + (topTitle_Line_Dy+topSpace*6)/5*i, canvasW-canvasW_2/2/2, (topTitle_Line_Dy+topSpace*6)/5);
				}
			}
			
			g.setColor(LColor.yellow);
			g.drawRect((canvasW_2/2)/2/2, canvasH_2-titleDy+topTitle_Line_Dy, canvasW-canvasW_2/2/2, topTitle_Line_Dy+topSpace*6);
			g.drawLine(canvasW_2, canvasH_2-titleDy+topTitle_Line_Dy, canvasW_2, canvasH_2-titleDy+topTitle_Line_Dy+topTitle_Line_Dy+topSpace*6);
			// Two layouts of gloScore are read. If entry 0 holds no comma, rows come from entries
			// 2 to 6; otherwise they come from entries 0 to 4. At most five rows are drawn, and
			// the first layout needs two entries past each drawn row.
			for (int i = 0; i < gloScore.length; i++) {
				if(i < 5){
				if(gloScore[0].indexOf(",")==-1){
					// The left column takes the text before the first comma, or before the first
					// '-' when there is no comma. The right column takes everything after the
					// first '-'; for example, P1-950 gives P1 and 950. An entry with no comma must
					// contain '-', since substring with an end of -1 throws.
					if(gloScore[i+2].indexOf(",")!=-1){
							g.drawString(gloScore[(i + 2)].substring(0,gloScore[(i + 2)].indexOf(",")), canvasW_2
							- (canvasW - canvasW_2 / 2 / 2) / 4, canvasH_2 - titleDy
							+ topTitle_Line_Dy + ((topTitle_Line_Dy+topSpace * 6) / 5 * (i + 1))
							- topStr_Dy, 3);

					}else{
							g.drawString(gloScore[(i + 2)].substring(0,gloScore[(i + 2)].indexOf("-")), canvasW_2
							- (canvasW - canvasW_2 / 2 / 2) / 4, canvasH_2 - titleDy
							+ topTitle_Line_Dy + ((topTitle_Line_Dy+topSpace * 6) / 5 * (i + 1))
							- topStr_Dy, 3);

					}
					
					g.drawString(gloScore[(i + 2)].substring(gloScore[(i + 2)]
							.indexOf("-") + 1), canvasW_2
							+ (canvasW - canvasW_2 / 2 / 2) / 4, canvasH_2 - titleDy
							+ topTitle_Line_Dy + ((topTitle_Line_Dy+topSpace * 6) / 5 * (i + 1))
							- topStr_Dy, 3);
				}else{
					
					// Here rows come straight from entries 0 to 4, split the same way.
					if(gloScore[i].indexOf(",")!=-1){
						g.drawString(gloScore[i].substring(0,gloScore[i].indexOf(",")), canvasW_2
								- (canvasW - canvasW_2 / 2 / 2) / 4, canvasH_2 - titleDy
								+ topTitle_Line_Dy + ((topTitle_Line_Dy+topSpace * 6) / 5 * (i + 1))
								- topStr_Dy, 3);
						
					}else{
						g.drawString(gloScore[i].substring(0,gloScore[i].indexOf("-")), canvasW_2
								- (canvasW - canvasW_2 / 2 / 2) / 4, canvasH_2 - titleDy
								+ topTitle_Line_Dy + ((topTitle_Line_Dy+topSpace * 6) / 5 * (i + 1))
								- topStr_Dy, 3);
					}

					g.drawString(gloScore[i].substring(gloScore[i]
							.indexOf("-") + 1), canvasW_2
							+ (canvasW - canvasW_2 / 2 / 2) / 4, canvasH_2 - titleDy
							+ topTitle_Line_Dy + ((topTitle_Line_Dy+topSpace * 6) / 5 * (i + 1))
							- topStr_Dy, 3);
				}
				}
			}
			
			// Back is drawn the same way as on the other info views, lifted by sho_dy.
			if(midlet.handsetNo == 0){
				g.drawString("Back",canvasW-15,canvasH-15,40);
			}else{
				g.drawImage(bottom,0,canvasH-bottom.getHeight(),20);
				g.drawImage(back[back_No],canvasW_2,canvasH-back[0].getHeight()-sho_dy,17);
			}
			
			break;
		// White fill with loading.png centred. Because gamecount is 0, duration rises on every
		// draw, so on the 21st draw the view moves to the intro, turns sound on and starts
		// playback. It then zeroes duration and nulls logo.
		case Constants.LOGOFRAME:
			g.setColor(255,255,255);
			g.fillRect(0,0,super.getWidth(),super.getHeight());
			if(logo == null){
				logo = GMIDlet.createImage("/loading.png");
			}
			g.drawImage(logo,canvasW_2,canvasH_2,3);
			
			if(gamecount % 8 == 0){
				duration += 1;
			}
			if(duration > 20){
				frameInt = Constants.INTROFRAME;
				GMIDlet.isPlaySound = true;
				if(!GMIDlet.isPlaySound){
					GMIDlet.stopSound();
				}else{
					GMIDlet.playSound();
				}
				duration = 0;
				logo = null;
			}
			break;
		}
	}

	/**
	 * Quits and drops any game object and clears both race flags, so the next loading pass creates
	 * a new GameMIDlet.
	 */
	public void newGameStart() {
		resumeStatus = false;
		inGame = false;
		if (gameMIDlet != null) {
			gameMIDlet.quit();
			gameMIDlet = null;
		}
	}

	/**
	 * The clip is reset to the full screen first, so a clip left by earlier drawing cannot limit
	 * the black fill.
	 */
	public void clearScreen(LGraphics g) {
		g.setClip(0, 0, super.getWidth(), super.getHeight());
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, super.getWidth(), super.getHeight());
	}

	/**
	 * Ensures bg is loaded and stops music if the sound flag is on, leaving the flag itself set.
	 * It then marks the race as resumable and not running.
	 */
	public void resumeGame() {

		createBGmidlet();
		if(GMIDlet.isPlaySound){
			GMIDlet.stopSound();
		}
		inGame = false;
		resumeStatus = true;
	}

	/**
	 * If the score text is not an integer, totalScore keeps its previous value. Every branch below
	 * reads gameMIDlet, so it must be non-null when this is called.
	 */
	public void gameOverFun(String _timeStr, String _scoreStr) {
		System.out.println("==================gameover=========================");
		if(GMIDlet.mediaPlayer !=null){
			GMIDlet.stopSound();
		}
		timeStr = _timeStr;
		scoreStr = _scoreStr;
		try {
			totalScore = Integer.parseInt(scoreStr);
		} catch (Exception e) {

		}
		// With isNext set and difficulty below 2, the controller goes to the next-stage view and
		// keeps the game object alive so that view can reset it. With difficulty 2 it shows
		// results and kills the game. Without isNext it shows results after killing the game.
		if (isNext) {
			if (difficulty != 2) {
				midlet.setScreen(this);
				frameInt = Constants.CHANGESCREEN;
				duration = 0;
				gameMIDlet.gameMain.routeCount = 0;
				gameMIDlet.gameMain.moveCount = 0;
				inGame = false;
			} else {
				midlet.setScreen(this);
				frameInt = Constants.GAMEDATA;
				duration = 0;
				gameMIDlet.gameMain.routeCount = 0;
				inGame = false;
				resumeStatus = false;
				gameMIDlet.gameMain.checkpointCount = 0;
				gameMIDlet.gameMain.moveCount = 0;
				isNext = false;
				KillGame();
			}
		} else {
			// gameLoopFlag is set on the game object before KillGame quits it and drops the
			// reference.
			gameMIDlet.gameLoopFlag = true;
			KillGame();
			createBGmidlet();
			midlet.setScreen(this);
			frameInt = Constants.GAMEDATA;
			duration = 0;
			inGame = false;
		}
	}

	/**
	 * Nulls gameMIDlet even when it was already null. The next-stage view relies on this so its
	 * later draws skip the reset block.
	 */
	public void KillGame() {
		resumeStatus = false;
		inGame = false;
		if (gameMIDlet != null) {
			gameMIDlet.quit(); 
		}
		gameMIDlet = null;
	}

	/**
	 * Only ensures bg is loaded; it returns true in every case.
	 */
	public boolean createBGmidlet() {
		if (bg == null) {
			bg = GMIDlet.createImage("/menu.png");
		}

		return true;
	}

	/**
	 * Key input is not handled; all navigation in these views is by touch.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent e) {
		return true;
	}

	/**
	 * Touch down records pressed state for drawing: the touched menu row, the pressed back or
	 * submit image and, for handsets other than 0, the arrow state. The menu actions run in
	 * onTouchUp. For handsets other than 0, the level arrows also change difficulty here.
	 */
	@Override
	public boolean onTouchDown(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();
		if(midlet.handsetNo == 0){
			switch (frameInt) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				// Row i is hit when y lies strictly between canvasH_2 + menuSpace*i - btnDy and
				// that value plus menuSpace. With canvasH_2 160, menuSpace 35 and btnDy 95, row 0
				// covers 66..99 and row 1 covers 101..134, and a y of exactly 100 hits no row.
				if(x > canvasW_2 - btn0.getWidth()/2 && x < canvasW_2 + btn0.getWidth()/2){
					if(y > canvasH_2+menuSpace*0 - btnDy && y < canvasH_2+menuSpace*0 - btnDy + menuSpace){
						touchNo = 0;
					}else if(y > canvasH_2+menuSpace*1 - btnDy && y < canvasH_2+menuSpace*1 - btnDy + menuSpace){
						touchNo = 1;
					}else if(y > canvasH_2+menuSpace*2 - btnDy && y < canvasH_2+menuSpace*2 - btnDy + menuSpace){
						touchNo = 2;
					}else if(y > canvasH_2+menuSpace*3 - btnDy && y < canvasH_2+menuSpace*3 - btnDy + menuSpace){
						touchNo = 3;
					}else if(y > canvasH_2+menuSpace*4 - btnDy && y < canvasH_2+menuSpace*4 - btnDy + menuSpace){
						touchNo = 4;
					}else if(y > canvasH_2+menuSpace*5 - btnDy && y < canvasH_2+menuSpace*5 - btnDy + menuSpace){
						touchNo = 5;
					}else if(y > canvasH_2+menuSpace*6 - btnDy && y < canvasH_2+menuSpace*6 - btnDy + menuSpace){
						touchNo = 6;
					}
				}
				break;
			}
		}else{
			switch(frameInt){
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				// Rows are bands of menubtn[0]'s height stacked from menubtn_y, with strict
				// bounds, so a touch exactly on a row edge selects nothing.
				if(x > menubtn_x && x < menubtn_x+menubtn[0].getWidth()
						&& y > menubtn_y && y < menubtn_y+menubtn[0].getHeight()){
					touchNo = 0;
				}else if(x > menubtn_x && x < menubtn_x+menubtn[0].getWidth()
						&& y > menubtn_y+menubtn[0].getHeight() && y < menubtn_y+menubtn[0].getHeight()*2){
					touchNo = 1;
				}else if(x > menubtn_x && x < menubtn_x+menubtn[0].getWidth()
						&& y > menubtn_y+menubtn[0].getHeight()*2 && y < menubtn_y+menubtn[0].getHeight()*3){
					touchNo = 2;
				}else if(x > menubtn_x && x < menubtn_x+menubtn[0].getWidth()
						&& y > menubtn_y+menubtn[0].getHeight()*3 && y < menubtn_y+menubtn[0].getHeight()*4){
					touchNo = 3;
				}else if(x > menubtn_x && x < menubtn_x+menubtn[0].getWidth()
						&& y > menubtn_y+menubtn[0].getHeight()*4 && y < menubtn_y+menubtn[0].getHeight()*5){
					touchNo = 4;
				}else if(x > menubtn_x && x < menubtn_x+menubtn[0].getWidth()
						&& y > menubtn_y+menubtn[0].getHeight()*5 && y < menubtn_y+menubtn[0].getHeight()*6){
					touchNo = 5;
				}else if(x > menubtn_x && x < menubtn_x+menubtn[0].getWidth()
						&& y > menubtn_y+menubtn[0].getHeight()*6 && y < menubtn_y+menubtn[0].getHeight()*7){
					touchNo = 6;
				}
				break;
			case Constants.SCOREFRAME://Top
			case Constants.INSTRUCTIONFRAME: //Instructions
			case Constants.GLOBALFRAME://Global ScoreCard
			case Constants.ABOUTFRAME://About
			case Constants.SHOWGLOBALFRAME:
				
				if(midlet.handsetNo != 0){
					// The back hit box is the back image's width centred on screen, vertically
					// from screenHeight - backHeight - 4 to screenHeight.
					if(x > canvasW_2 - back[0].getWidth()/2
							&& x < canvasW_2 + back[0].getWidth()/2
							&& y > GMIDlet.screenHeight - back[0].getHeight() - 4
							&& y < GMIDlet.screenHeight){
						back_No = 1;
					}
				}
				break;
			case Constants.GAMEDATA: // about gameover---Submit Score
				
				if(midlet.handsetNo != 0){
					// Submit and back share btn_x and the submit image's size, stacked at submit_y
					// and back_y.
					if (x > btn_x && x < btn_x + submit[0].getWidth()
							&& y > submit_y
							&& y < submit_y + submit[0].getHeight()) {

						submit_No = 1;
					} else if (x > btn_x
							&& x < btn_x + submit[0].getWidth()
							&& y > back_y
							&& y < back_y + submit[0].getHeight()) {
						back_No = 1;
					}
				}
				break;
			case Constants.OPTIONFRAME: //选择关卡
				// The arrows wrap difficulty: left turns 0 into 2 and right turns 2 into 0. The
				// right arrow's box uses left[0]'s size.
				if (x > arrl_x
						&& x < arrl_x + left[0].getWidth()
						&& y > arr_y
						&& y < arr_y + left[0].getHeight()) {
					touch_l = 1;
					if (difficulty > 0) {
						difficulty -= 1;
					} else {
						difficulty = 2;
					}
				} else if (x > arrr_x
						&& x < arrr_x + left[0].getWidth()
						&& y > arr_y
						&& y < arr_y + left[0].getHeight()) {
					touch_r = 1;
					if (difficulty < 2) {
						difficulty += 1;
					} else {
						difficulty = 0;
					}
				}else if(x > select_x && x < select_x + select[0].getWidth()
						&& y > select_y && y < select_y + select[0].getHeight()){
					
				}
				break;
			}
		}
		return true;
	}

	@Override
	public boolean onTouchMove(MotionEvent e) {
		return false;
	}

	/**
	 * Performs the action of the element under the finger when it is lifted, using the same
	 * regions as onTouchDown, and clears the pressed state.
	 */
	@Override
	public boolean onTouchUp(MotionEvent e) {

		int x = (int) e.getX();
		int y = (int) e.getY();
		if(midlet.handsetNo == 0){
			switch (frameInt) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				if(x > canvasW_2 - btn0.getWidth()/2
						&& x < canvasW_2 + btn0.getWidth()/2){
					// Rows map to: 0 level select, 1 instructions, 2 sound toggle, 3 top scores, 4
					// global scores, 5 about, 6 exit.
					if(y > canvasH_2+menuSpace*0 - btnDy
							&& y < canvasH_2+menuSpace*0 - btnDy + menuSpace){
						touchNo = -1;
						frameInt = Constants.OPTIONFRAME;
					}else if(y > canvasH_2+menuSpace*1 - btnDy && y < canvasH_2+menuSpace*1 - btnDy + menuSpace){
						touchNo = -1;
						frameInt = Constants.INSTRUCTIONFRAME;
					}else if(y > canvasH_2+menuSpace*2 - btnDy && y < canvasH_2+menuSpace*2 - btnDy + menuSpace){
						touchNo = -1;
						if (GMIDlet.isPlaySound) {
							GMIDlet.isPlaySound=false;
							GMIDlet.stopSound();
							
						}else {
							GMIDlet.isPlaySound=true;
							GMIDlet.playSound();
						}
					}else if(y > canvasH_2+menuSpace*3 - btnDy && y < canvasH_2+menuSpace*3 - btnDy + menuSpace){
						touchNo = -1;
						frameInt = Constants.SCOREFRAME;
					}else if(y > canvasH_2+menuSpace*4 - btnDy && y < canvasH_2+menuSpace*4 - btnDy + menuSpace){
						touchNo = -1;
						frameInt = Constants.GLOBALFRAME;
						// MyThread is started with the controller's midlet as the view switches to
						// GLOBALFRAME.
						MyThread thread = new MyThread(midlet);
						thread.start();
					}else if(y > canvasH_2+menuSpace*5 - btnDy && y < canvasH_2+menuSpace*5 - btnDy + menuSpace){
						touchNo = -1;
						frameInt = Constants.ABOUTFRAME;
					}
					else if(y > canvasH_2+menuSpace*6 - btnDy && y < canvasH_2+menuSpace*6 - btnDy + menuSpace){
						// On handset 0, exit stops sound and finishes the activity at once, with
						// no confirm dialog.
						touchNo = -1;
						GMIDlet.stopSound();
						GMIDlet.instance.activityMgr.restartPackage(GMIDlet.instance.getPackageName());
						GMIDlet.instance.close();
						GMIDlet.instance.finish();
					}
				}
				break;
			case Constants.SCOREFRAME:
			case Constants.INSTRUCTIONFRAME:
			case Constants.GLOBALFRAME:
			case Constants.ABOUTFRAME:
			case Constants.SHOWGLOBALFRAME:
				// Back is any lift in the 100 by 100 pixel square at the bottom-right corner,
				// where the text label is drawn.
				if(x > canvasW - 100 && y > canvasH - 100){
					frameInt = 0;
					touchNo = -1;
				}
				break;
			// Any lift on the intro goes to the menu.
			case Constants.INTROFRAME:
				frameInt = 0;
			break;
			case Constants.GAMEDATA:
				// Submit is the 80 pixel square at the bottom-left. It opens the activity's dialog
				// with id 1 and stores the sum of the three lap scores in gamedate.gameScore
				// before saving.
				if (x > 0 && x < 80 && y > canvasH - 80 && y < canvasH) {//submit score  submit button
		        	LSystem.getActivity().showDialog(1);
					GMIDlet.instance.gamedate.gameScore = GMIDlet.instance.lapScore1
							+ GMIDlet.instance.lapScore2
							+ GMIDlet.instance.lapScore3;
					GMIDlet.instance.gamedate.SaveGameData();
				} else if (x > canvasW - 80 && x < canvasW && y > canvasH - 80
						&& y < canvasH) {

					GMIDlet.instance.gamedate.gameScore = GMIDlet.instance.lapScore1
							+ GMIDlet.instance.lapScore2
							+ GMIDlet.instance.lapScore3;
					GMIDlet.instance.gamedate.SaveGameData();
					GMIDlet.instance.lapScore1 = 0;
					GMIDlet.instance.lapScore2 = 0;
					GMIDlet.instance.lapScore3 = 0;
					GMIDlet.instance.time1 = 0;
					GMIDlet.instance.time2 = 0;
					GMIDlet.instance.time3 = 0;
					frameInt = 0;
				}
				break;
			case Constants.OPTIONFRAME:
				// On handset 0 the difficulty changes on lift, using arrImg_left's size for both
				// arrows. Tapping the preview image starts loading.
				if (x > arrl_x
						&& x < arrl_x + arrImg_left.getWidth()
						&& y > arr_y
						&& y < arr_y + arrImg_left.getHeight()) {
					if (difficulty > 0) {
						difficulty -= 1;
					} else {
						difficulty = 2;
					}
				} else if (x > arrr_x
						&& x < arrr_x + arrImg_left.getWidth()
						&& y > arr_y
						&& y < arr_y + arrImg_left.getHeight()) {
					if (difficulty < 2) {
						difficulty += 1;
					} else {
						difficulty = 0;
					}
				}else if(x > select_x && x < select_x + select[0].getWidth()
						&& y > select_y && y < select_y + select[0].getHeight()){
					frameInt = Constants.LOADINGFRAME;
				}
				break;
			}
		}else if(midlet.handsetNo != 0){
			switch(frameInt){
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				// Same row order as handset 0, but row 2 opens a sound dialog and row 6 asks for
				// confirmation before exiting.
				if(x > menubtn_x && x < menubtn_x+menubtn[0].getWidth()
						&& y > menubtn_y && y < menubtn_y+menubtn[0].getHeight()){
					touchNo = -1;
					frameInt = Constants.OPTIONFRAME;
				}else if(x > menubtn_x && x < menubtn_x+menubtn[0].getWidth()
						&& y > menubtn_y+menubtn[0].getHeight() && y < menubtn_y+menubtn[0].getHeight()*2){
					touchNo = -1;
					frameInt = Constants.INSTRUCTIONFRAME;
				}else if(x > menubtn_x && x < menubtn_x+menubtn[0].getWidth()
						&& y > menubtn_y+menubtn[0].getHeight()*2 && y < menubtn_y+menubtn[0].getHeight()*3){
					touchNo = -1;
							// The dialog buttons add no action, because the seek bar from getView
							// applies its changes itself.
							new AlertDialog.Builder(midlet)
							.setTitle("Sound")
							.setView(getView(midlet))
									.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									} )
						  			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									} )
						  	        .show();
											
				}else if(x > menubtn_x && x < menubtn_x+menubtn[0].getWidth()
						&& y > menubtn_y+menubtn[0].getHeight()*3 && y < menubtn_y+menubtn[0].getHeight()*4){
					touchNo = -1;
					frameInt = Constants.SCOREFRAME;
					
				}else if(x > menubtn_x && x < menubtn_x+menubtn[0].getWidth()
						&& y > menubtn_y+menubtn[0].getHeight()*4 && y < menubtn_y+menubtn[0].getHeight()*5){
					touchNo = -1;
					frameInt = Constants.GLOBALFRAME;
					MyThread thread = new MyThread(midlet);
					thread.start();
				}
				else if(x > menubtn_x && x < menubtn_x+menubtn[0].getWidth()
						&& y > menubtn_y+menubtn[0].getHeight()*5 && y < menubtn_y+menubtn[0].getHeight()*6){
					touchNo = -1;
					frameInt = Constants.ABOUTFRAME;
				}
				else if(x > menubtn_x && x < menubtn_x+menubtn[0].getWidth()
						&& y > menubtn_y+menubtn[0].getHeight()*6 && y < menubtn_y+menubtn[0].getHeight()*7){
					touchNo = -1;
						new AlertDialog.Builder(midlet)
						.setTitle("Exit")
						.setMessage("Do you want to exit EnduroChamp?")
									.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

										}}
										)
						  			
				  					      	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
										      		
															public void onClick(DialogInterface dialog, int which) {
																GMIDlet.stopSound();
																GMIDlet.instance.activityMgr.restartPackage(GMIDlet.instance.getPackageName());
																GMIDlet.instance.finish();
															}
				  					      	    } )
						  	        .show();
					
				}
				break;
				
			case Constants.SCOREFRAME://Top
			case Constants.INSTRUCTIONFRAME: //Instructions
			case Constants.GLOBALFRAME://Global ScoreCard
			case Constants.ABOUTFRAME://About
			case Constants.SHOWGLOBALFRAME:
				// Back returns to menu frame 0 only when lifted inside the same box used on touch
				// down, and it resets back_No.
				if(midlet.handsetNo != 0){
					if(x > canvasW_2 - back[0].getWidth()/2
							&& x < canvasW_2 + back[0].getWidth()/2
							&& y > GMIDlet.screenHeight - back[0].getHeight() - 4
							&& y < GMIDlet.screenHeight){
						frameInt = 0;
						back_No = 0;
					}
				}
				break;
			case Constants.INTROFRAME:
				frameInt = 0;
			break;
			case Constants.GAMEDATA:
				if(midlet.handsetNo != 0){
					if (x > btn_x && x < btn_x + submit[0].getWidth()
							&& y > submit_y
							&& y < submit_y + submit[0].getHeight()) {//submit button

						// Same as the handset 0 submit, except submit_No is reset so the normal
						// image is shown again.
						LSystem.getActivity().showDialog(1);
						
						GMIDlet.instance.gamedate.gameScore = GMIDlet.instance.lapScore1
								+ GMIDlet.instance.lapScore2
								+ GMIDlet.instance.lapScore3;
						GMIDlet.instance.gamedate.SaveGameData();
						submit_No = 0;
					} else if (x > btn_x
							&& x < btn_x + submit[0].getWidth()
							&& y > back_y
							&& y < back_y + submit[0].getHeight()) {
						GMIDlet.instance.gamedate.gameScore = GMIDlet.instance.lapScore1
								+ GMIDlet.instance.lapScore2
								+ GMIDlet.instance.lapScore3;
						GMIDlet.instance.gamedate.SaveGameData();
						GMIDlet.instance.lapScore1 = 0;
						GMIDlet.instance.lapScore2 = 0;
						GMIDlet.instance.lapScore3 = 0;
						GMIDlet.instance.time1 = 0;
						GMIDlet.instance.time2 = 0;
						GMIDlet.instance.time3 = 0;
						frameInt = 0;
						back_No = 0;
					}
				}
				
				break;
				
			case Constants.OPTIONFRAME:
				// Lifting on an arrow only clears its pressed image, because difficulty already
				// changed on touch down.
				if (x > arrl_x
						&& x < arrl_x + left[0].getWidth()
						&& y > arr_y
						&& y < arr_y + left[0].getHeight()) {
					touch_l = 0;
				} else if (x > arrr_x
						&& x < arrr_x + left[0].getWidth()
						&& y > arr_y
						&& y < arr_y + left[0].getHeight()) {
					touch_r = 0;
				}else if(x > select_x && x < select_x + select[0].getWidth()
						&& y > select_y && y < select_y + select[0].getHeight()){
					frameInt = Constants.LOADINGFRAME;
				}
				break;
			}
		}
		return true;
	}

	/**
	 * Fills the screen, then draws one horizontal line per row down to 35 pixels above the bottom.
	 * Lower rows get lighter, and skyShade darkens the whole gradient.
	 */
	public void paintSky(LGraphics g){
		g.fillRect(0, 0, canvasW, canvasH);
		// skyShade moves only on even skyTick values whose remainder mod 1200 is above 900. It
		// bounces between 0 and 450, with skyShadeStep as its step of +1 or -1.
		if(skyTick%2 == 0&&skyTick%1200>900){
			skyShade += skyShadeStep;
			if(skyShade >= 450){
				skyShadeStep = -1;
			}else if(skyShade <= 0){
				skyShadeStep = 1;
			}
			}
			for(int i = 0; i < canvasH-35; i ++){
			// For example, row 0 with skyShade 0 gives RGB (100, 170, 225). If any channel falls
			// outside 1..254, the colour of the previous line is reused.
			int sky_Color_r = 100 + i -skyShade/6;
			int sky_Color_g = 170 + i/3 - skyShade/3;
			int sky_Color_b = 225 + i/5 - skyShade/2;
			if(sky_Color_r > 0 && sky_Color_r < 255
				&& sky_Color_g > 0 && sky_Color_g < 255
				&& sky_Color_b > 0 && sky_Color_b < 255){
			g.setColor(sky_Color_r,sky_Color_g,sky_Color_b);
			}
			g.drawLine(0,i, canvasW, i);
			}
	}

	 /**
	  * Builds the sound dialog content. The seek bar from the soundset layout starts at 0 when
	  * sound is off and at 150 when it is on.
	  */
	 public View getView(final Context context){
		 
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View view =inflater.inflate(R.layout.soundset, null);
		    myProgressBar = view.findViewById(R.id.progressbar_updown);
		    seek = view.findViewById(R.id.progressbar_updown);
		    if(!GMIDlet.isPlaySound){
			    seek.setProgress(0);
			}else{
			    seek.setProgress(150);
			}
			
			// Starting a drag turns sound on if it is off, and ending a drag at 0 turns it off.
			// Each change sets currentVol to progress/10 (for example, 150 gives 15), which draw
			// applies to the music stream.
			seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				 
				 public void onStopTrackingTouch(SeekBar seekBar) {
				  if(seek.getProgress() == 0){
				  GMIDlet.isPlaySound = false;
				  GMIDlet.stopSound();
				  }
				 
				 }
				 
				 public void onStartTrackingTouch(SeekBar seekBar) {
				  if(!GMIDlet.isPlaySound){
						GMIDlet.isPlaySound = true;
					  GMIDlet.playSound();
					}
				 }
				 
				 public void onProgressChanged(SeekBar seekBar, int progress,
				   boolean fromUser) {
					currentVol = progress/10;
				   }
				});
			return view;
	}
	
	 }
