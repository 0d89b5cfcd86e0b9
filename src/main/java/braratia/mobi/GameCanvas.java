/*
 * Base screen for the game states: draw paints through paintGame and, unless paused, passes the
 * averaged frame time and total elapsed time to gameOperation, both hooks that subclasses
 * override. A separate loop thread calls doGameOperation to measure the time since its previous
 * call, which recordFrameDelta folds into a five-frame running average. initVer must run first,
 * since until then doGameOperation measures nothing and lastFrameTime has no starting point.
 */
package braratia.mobi;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.obvorio.framework.android.game.core.graphics.Screen;
import org.obvorio.framework.android.game.core.graphics.device.LGraphics;

/**
 * 
 * Base screen of the game. doGameOperation measures the time between updates,
 * and draw paints the screen through paintGame and then calls gameOperation
 * with the average frame time and the total elapsed time.
 * 
 */

public class GameCanvas extends Screen {
	public GameController gameController;
	public GameMIDlet gameMIDlet;
	static boolean fieldFlag = false;
	private boolean initPending;
	public boolean isPause;
	public int gameCount;
	private long lastFrameTime;
	private int[] frameDeltas;
	private int averageFrameTime;
	private int totalDelta;
	private int frameIndex;
	GMIDlet gmidlet;
	byte pendingFlags;
	static byte[] levelSteps = new byte[] {1, 1, 1 };

	/**
	 * Starts with a 20 ms average so gameOperation has a usable value before any deltas are
	 * recorded.
	 */
	public GameCanvas() {
		this.gameController = GMIDlet.gameController;
		this.frameDeltas = new int[5];
		this.averageFrameTime = 20;
		this.initPending = true;
	}

	public void setGameMIDlet(GameMIDlet gameMIDlet) {
		this.gameMIDlet = gameMIDlet;
	}

	public void paintGame(LGraphics g) {
	}

	public void initVer() {
		this.initPending = false;
		this.lastFrameTime = System.currentTimeMillis();
	}

	// keeps running sums over the last five deltas; the oldest sum gives the average
	private void recordFrameDelta(int frameDelta) {
		if (frameDelta > 500)
			frameDelta = 500;
		this.totalDelta += frameDelta;
		for (int i = 0; i < 5; i++) {
			this.frameDeltas[i] += frameDelta;
		}
		int frameTime = this.frameDeltas[this.frameIndex] / 5;
		this.frameDeltas[this.frameIndex] = 0;
		this.frameIndex = ((this.frameIndex + 1) % 5);
		this.averageFrameTime = frameTime;
	}

	public void gameOperation(int frameTime, int totalTime) {
	}

	public boolean isInitPending() {
		return this.initPending;
	}

	public boolean isFinished() {
		return true;
	}

	@Override
	public void draw(LGraphics g) {

		if (gameCount < 2000) {
			gameCount++;
		} else {
			gameCount = 0;
		}
		paintGame(g);
		if (!isPause) {
			gameOperation(averageFrameTime, totalDelta);
		}
	}

	public void doGameOperation() {
		try {
			if (!isInitPending()) {
				long currFrameTime = System.currentTimeMillis();

				int frameDelta = (int) (currFrameTime - this.lastFrameTime);
				recordFrameDelta(frameDelta);
				this.lastFrameTime = currFrameTime;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return true;
	}

	@Override
	public boolean onTouchDown(MotionEvent event) {

		return true;
	}

	@Override
	public boolean onTouchUp(MotionEvent event) {

		return true;
	}

	@Override
	public boolean onTouchMove(MotionEvent event) {

		return true;
	}

}
