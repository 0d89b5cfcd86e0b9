/*
 * Turns a start request into a one-shot status flag for the loop, then loads the main screen's
 * images.
 */
package braratia.mobi;

public class Game extends GameCanvas {
	private int startPending;

	public void stGame() {
		this.startPending = 1;
		applyPendingStart();
		gameMIDlet.gameMain.loadGameMainImage();
	}

	private void applyPendingStart() {
		gameMIDlet.setStatusFlag(this.startPending == 1);
		this.startPending = 0;
	}

	public void initVer() {
		this.startPending = 0;
		super.initVer();
	}

}
