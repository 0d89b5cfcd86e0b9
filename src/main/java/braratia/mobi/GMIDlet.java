/*
 * Hosts the game as the Android activity: onCreate loads the custom typeface at five sizes, reads
 * the saved scores through GameDate, picks a handset index from the screen height and hands
 * control to a GameController screen running at 40 frames per second. Static fields (instance,
 * gameController, screen size, the media player) let other classes reach the activity and its
 * state without holding a reference. Score submission runs as a chain of dialogs. The name-entry
 * dialog encodes the input and shows a spinner. A worker thread then sends the HTTP request and
 * posts the result to messageHandler, which opens the failure or success dialog.
 */
package braratia.mobi;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.obvorio.framework.android.game.LGameAndroid2DActivity;
import org.obvorio.framework.android.game.core.LSystem;
import org.obvorio.framework.android.game.core.graphics.LFont;
import org.obvorio.framework.android.game.core.graphics.LImage;

/**
 * Main activity of the game. It extends the LGameAndroid2DActivity class,
 * creates the fonts, the saved score data and the game controller, and shows
 * the score submission and exit dialogs.
 * 
 */
public class GMIDlet extends LGameAndroid2DActivity {

	/**
	 * Filled in onCreate from the default display; static so screens can read them without a
	 * reference to the activity.
	 */
	public static int screenHeight, screenWidth;
	public static Display display;
	/**
	 * GameCanvas copies this static in its constructor, so a canvas built before onCreate assigns
	 * it holds null.
	 */
	public static GameController gameController;
	WindowManager windowManager;
	ActivityManager activityMgr;

	/**
	 * Read by playSound and by the exit dialog's Cancel button to decide whether the music
	 * resumes.
	 */
	public static boolean isPlaySound;

	/**
	 * These values are dialog ids for showDialog and onCreateDialog. CONNECTFAILED and
	 * CONNECTSUCCEED are also the arg1 codes the submission thread sends to messageHandler.
	 */
	public static final int ENTERNAME = 1;
	public static final int SUBMITTING = 2;
	public static final int SUBMITTED = 3;
	public static final int CONNECTFAILED = 4;
	public static final int CONNECTSUCCEED = 5;

	Typeface tf;
	public int No;
	public int handsetNo;
	Intent it;
	Paint paint;
	LFont font, font1, font2, font3, font4;
	public static MediaPlayer mediaPlayer;
	/**
	 * Set in onCreate; playSound and the success dialog reach the activity through it, so
	 * playSound must not run before onCreate.
	 */
	public static GMIDlet instance;
	public long currTime = 0;

	public int time1;
	public int time2;
	public int time3;
	public int lapScore1 = 0;// seconds left at each lap
	public int lapScore2 = 0;
	public int lapScore3 = 0;

	GameDate gamedate;

	String entername;

	String email;
	/**
	 * Characters that the name field's TextWatcher in the ENTERNAME dialog strips from inserted
	 * text.
	 */
	char symbol[] = { '`', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(',
			')', '-', '_', '+', '=', '|', '\\', ';', ':', '\'', '"', '<', ',',
			'>', '.', '?', '/', '[', '{', ']', '}' };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialization(savedInstanceState, false);

		activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		GMIDlet.instance = this;
		windowManager = getWindowManager();
		// Loaded from the app's assets; the five LFont sizes below all share this typeface.
		tf = Typeface.createFromAsset(this.getAssets(), "font/font.ttf");

		font = new LFont(tf, 37);
		font1 = new LFont(tf, 30);
		font2 = new LFont(tf, 25);
		font3 = new LFont(tf, 15);
		font4 = new LFont(tf, 20);

		gamedate = new GameDate(this);

		display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// Maps known screen heights to a handset index: 320 gives 0, 480 gives 1, 854 gives 2 and
		// 800 gives 3. Any other height leaves handsetNo at its default 0, the same as 320.
		if (screenHeight == 800) {
			handsetNo = 3;
		} else if (screenHeight == 854) {
			handsetNo = 2;
		} else if (screenHeight == 480) {
			handsetNo = 1;
		} else if (screenHeight == 320) {
			handsetNo = 0;
		}

		// Built only after the fonts, GameDate and screen size are set, then made the active
		// screen.
		gameController = new GameController(this);
		// start the menu screen
		setScreen(gameController);
		setFPS(40);
		setShowLogo(false);
		setShowFPS(false);
		showScreen();
	}

	/**
	 * Creates the looping background player on first use, or again after stopSound discarded it,
	 * then starts it; does nothing while isPlaySound is false.
	 */
	public static void playSound() {
		if (isPlaySound) {
			if (mediaPlayer == null) {
				mediaPlayer = MediaPlayer.create(instance, R.raw.bg);
				mediaPlayer.setLooping(true);
			}
			mediaPlayer.start();

		}
	}

	/**
	 * The player is dropped after stop so the next playSound builds a fresh one, since a stopped
	 * MediaPlayer would have to be prepared again before it can start.
	 */
	public static void stopSound() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer = null;
		}
	}

	/**
	 * Picks the drawable folder that matches the screen density and appends filename directly, so
	 * filename needs its own leading separator. Returns null for any other density or when loading
	 * throws, so callers must handle null.
	 */
	public static LImage createImage(String filename) {

		LImage img = null;
		if (LSystem.getActivity().getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			try {
				img = LImage.createImage("res/drawable-mdpi" + filename);
			} catch (Exception e) {
				System.out.println("=========mdpi---is error----------------");
			}
		} else if (LSystem.getActivity().getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
			try {
				img = LImage.createImage("res/drawable-ldpi" + filename);
			} catch (Exception e) {
				System.out.println("=========ldpi---is error----------------");
			}
		} else if (LSystem.getActivity().getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH) {
			try {
				img = LImage.createImage("res/drawable-hdpi" + filename);
			} catch (Exception e) {
				System.out.println("=========hdpi---is error----------------");
			}
		}
		return img;
	}

	// Encodes a value for use as a query parameter of the score submission URL
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported in Java, so this fallback of sending the raw value is not
			// expected to run.
			return value;
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		// Android caches the dialog built here per id, so later showDialog(ENTERNAME) calls reuse
		// this view and any text left in it.
		case ENTERNAME:
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					R.layout.alert_dialog_text_entry, null);
			((EditText) textEntryView.findViewById(R.id.username_edit))
					.addTextChangedListener(new TextWatcher() {
						// Range of the just-inserted text to remove, or null when the last change
						// held no symbol.
						private int[] deletionRange;

						// Deleting the range fires onTextChanged again with count 0, which finds
						// no symbol and resets deletionRange to null, so the deletion does not
						// repeat.
						public void afterTextChanged(Editable s) {
							if (deletionRange != null) {
								s.delete(deletionRange[0], deletionRange[1]);
							}
						}

						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							// remember the inserted range if it contains a symbol
							for (char c : symbol) {
								// Only the newly inserted characters are checked, and the whole
								// insertion is removed. For example, pasting "ab!" at position 2
								// gives start 2 and count 3, so characters 2 to 5 are deleted, not
								// just the '!'.
								if (s.toString().substring(start,
										start + count).indexOf(c) != -1) {
									deletionRange = new int[] { start,
											start + count };
									return;
								}
							}
							deletionRange = null;
						}
					});

			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle("Submit your Scores:")
					.setView(textEntryView)
					.setPositiveButton("Submit",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// MyThread sends these with the global list request.
									entername = encodeParam(((EditText) textEntryView
											.findViewById(R.id.username_edit)).getText().toString());
									email = encodeParam(((EditText) textEntryView
											.findViewById(R.id.EditText_email)).getText().toString());
									dismissDialog(ENTERNAME);
									// The spinner is shown before the worker starts, so waitDialog
									// is set by the time messageHandler receives a result.
									showDialog(SUBMITTING);
									// The request runs off the UI thread, and the result goes back
									// through messageHandler because the dialogs must be opened on
									// the UI thread.
									new Thread() {
										private boolean succeeded;

										public void run() {

											succeeded = HttpSession
													.isRequestOk("http://www.rapidplay.example/score/scoresubmission.asp?game=EnduroChampAndroid&name="
															+ entername
															+ "&score="
															+ gameController.totalScore
															+ "&email="
															+ email);
											if (!succeeded) {
												Message msg = new Message();
												msg.arg1 = CONNECTFAILED;
												messageHandler
														.sendMessage(msg);
											} else {
												Message msg = new Message();
												msg.arg1 = CONNECTSUCCEED;
												messageHandler
														.sendMessage(msg);
											}
										};
									}.start();

								}

							}).setNeutralButton("Cancel", null).create();
			break;
		case SUBMITTING:
			ProgressDialog prgdl = new ProgressDialog(this);
			prgdl.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			prgdl.setTitle("Scorecard");
			prgdl.setMessage("submitting...");
			prgdl.setIndeterminate(true);
			// The Cancel button calls cancel(), which reaches the OnCancelListener below.
			prgdl.setButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prgdl.cancel();
				}
			});
			prgdl.setCancelable(true);
			// On cancel the dialog shows itself again with a changed message, cannot be cancelled,
			// and has its button disabled. It stays up until messageHandler dismisses it when the
			// request ends.
			prgdl.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					prgdl.setMessage("Cancel");
					prgdl.setIndeterminate(true);
					prgdl.setCancelable(false);
					prgdl.getButton(DialogInterface.BUTTON_POSITIVE)
							.setEnabled(false);
					prgdl.show();
				}
			});
			// Kept so messageHandler can dismiss the spinner when a result arrives.
			waitDialog = prgdl;
			dialog = waitDialog;
			break;
		case CONNECTFAILED:
			AlertDialog failedDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon).setTitle("Scorecard")
					.setMessage("Connection failed")
					.setPositiveButton("OK", null).create();
			dialog = failedDialog;
			break;
		case CONNECTSUCCEED:
			AlertDialog successDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon).setTitle("Scorecard")
					.setMessage("Score submission successful!")
					.setPositiveButton("OK", new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After a successful submission the three stages' times and lap scores
							// are cleared so the same result is not sent again.
							instance.lapScore1 = 0;
							instance.lapScore2 = 0;
							instance.lapScore3 = 0;
							instance.time1 = 0;
							instance.time2 = 0;
							instance.time3 = 0;
						}
					}).create();
			dialog = successDialog;
			break;
		}
		return dialog;
	}

	private Dialog waitDialog;
	/**
	 * Created as a field while the activity is built on the UI thread, so it is bound to the main
	 * looper and handleMessage runs there. arg1 selects the result dialog, and the value 1 is
	 * accepted and ignored.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				break;
			case CONNECTFAILED:
				showDialog(CONNECTFAILED);
				waitDialog.dismiss();
				break;

			case CONNECTSUCCEED:
				showDialog(CONNECTSUCCEED);
				waitDialog.dismiss();
				GMIDlet.gameController.frameInt = 0;
				break;
			}
		}

	};

	/**
	 * Consumes every key by returning true. Only Back acts: it stops the music and asks whether to
	 * exit.
	 */
	@Override
	public boolean onKeyDown(int kCode, KeyEvent kEvent) {

		switch (kCode) {

		case KeyEvent.KEYCODE_BACK:
			GMIDlet.stopSound();
			new AlertDialog.Builder(this)
					.setTitle("Exit")
					.setMessage("Do you want to exit EnduroChamp?")
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel clears the controller's resumeStatus and brings the
									// music back only if sound is enabled.
									GMIDlet.gameController.resumeStatus = false;
									if (isPlaySound) {
										playSound();
									}else {
										stopSound();
									}
										
								}
							})
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// OK asks the activity manager to restart this package, stops
									// the music and closes the activity through instance.
									activityMgr
											.restartPackage(getPackageName());
									GMIDlet.stopSound();
									instance.close();
								}
							}).show();
			break;
		}
		return true;
	}

}
