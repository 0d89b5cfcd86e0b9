/*
 * Runs a loop thread that steps the Game screen and then the GameMain screen according to
 * modeState: -1 before any start, 0 after Game raises its start flag, and 1 once the switch to
 * GameMain is done. startApp triggers the start and launches the thread; quit stops the loop and
 * resets GameMain.
 */
package braratia.mobi;

/**
 * This class runs the game loop thread and switches from the game
 * to the main game screen.
 * 
 */
public class GameMIDlet implements Runnable {
	private boolean isAppLaunched;
	public boolean isDraw;
	private int modeState;
	public GameMain gameMain;
	private Game game;
	GMIDlet gmidlet;
	GameController gameController;
	private boolean statusFlag;
	private Thread thread;
	/**
	 * Volatile so that quit, called from another thread, ends the run loop.
	 */
	public volatile boolean gameLoopFlag;

	public int getScore() {
		return 0;
	}

	public void quit() {
		this.gameLoopFlag = true;
		this.thread = null;
		this.gameMain.initVer();
	}

	public GameMIDlet(GMIDlet gmidlet, GameController gameController) {

		this.gmidlet = gmidlet;
		this.gameController = gameController;
		this.isAppLaunched = true;
		this.modeState = -1;
		this.gameLoopFlag = false;
		this.game = new Game();
		this.game.gameMIDlet = this;
		this.gameMain = new GameMain();
		this.gameMain.gameMIDlet = this;
		this.gameMain.initScreenLayout();

	}

	public void startApp() {
		this.game.stGame();
		if (this.thread == null) {
			this.thread = new Thread(this);
		}
		// A Thread can start only once; quit clears the field so the next startApp creates a new
		// one.
		this.thread.start();
	}

	public void setStatusFlag(boolean flag) {

		this.statusFlag = flag;
		this.modeState = 0;
	}

	private void doEndGame() {
		switch (this.modeState) {
		case 0:
			handleModeChange();
			break;
		}
	}

	private void handleModeChange() {
		if (this.modeState != 1) {
			this.modeState = 1;
			if (this.statusFlag) {

				// On the first switch after launch the screen is not changed. Later switches show
				// GameMain only if it reports that it is not finished.
				if ((!this.gameMain.isFinished()) && (!this.isAppLaunched)) {
					GMIDlet.instance.setScreen(this.gameMain);
				}

				this.gameMain.initVer();

			} else if (this.gameMain.isFinished()) {
				this.gameMain.initVer();
			}

			this.isAppLaunched = false;
		}
	}

	public void run() {
		System.out
				.println("==============================first====================================");

		boolean running = this.gameMain.isGameRunning();
		while (!this.gameLoopFlag) {
			boolean changeDue = false;
			if (this.modeState == 0) {
				this.game.doGameOperation();
				changeDue = true;
			} else if (this.modeState == 1) {

				this.gameMain.doGameOperation();
				// In mode 1, doEndGame is reached only when GameMain reports finished, and it does
				// nothing unless modeState has been set back to 0.
				changeDue = this.gameMain.isFinished();

			}
			if (changeDue) {
				doEndGame();
			} else if (running != this.gameMain.isGameRunning()) {
				running = this.gameMain.isGameRunning();
			}
		}
	}
}
