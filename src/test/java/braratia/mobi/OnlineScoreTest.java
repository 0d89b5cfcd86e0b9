/*
 * Tests the online score flow against a local ScoreServer that is reached by setting the JVM's
 * HTTP proxy. It covers submitting a race score from the score card, fetching the global list, the
 * failure paths once the server is stopped, how MyThread parses one answer, and that HttpSession
 * accepts only status 200. The after-method stops the server and clears the proxy properties.
 */
package braratia.mobi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.ScoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
public class OnlineScoreTest extends GameHarness {

	ScoreServer server;

	@Before
	public void standIn() throws Exception {
		server = new ScoreServer(0);
		// Through the proxy, the game's fixed host names reach this local port.
		proxy(server.port());
	}

	@After
	public void noProxy() {
		server.stop();
		// Clearing the properties keeps the proxy from carrying over into later tests in the same
		// JVM.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	GameController gc() {
		return GMIDlet.gameController;
	}

	String message() {
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	/** On the score card of a race that scored 321, types the name and submits. */
	void submit(String name) throws Exception {
		gc().totalScore = 321;
		// frameInt 200 puts the score card, with a total of 321, on screen; the tap below opens
		// the submit dialog.
		gc().frameInt = 200;
		run(50);
		tap(160, 408);
		run(50);
		assertEquals("Submit your Scores:", shadowOf(dialog()).getTitle().toString());
		AlertDialog entry = dialog();
		EditText typed = entry.findViewById(R.id.username_edit);
		for (char c : name.toCharArray()) {
			typed.append(String.valueOf(c));
		}
		((EditText) dialog().findViewById(R.id.EditText_email)).setText("ann@example.com");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs frames in real time for up to 20 seconds, until the entry dialog is no longer the
		// latest one.
		playUntil(() -> dialog() != entry, 20);
		ProgressDialog waiting = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof ProgressDialog).findFirst().get();
		assertEquals("submitting...", ((TextView) waiting.findViewById(android.R.id.message)).getText().toString());
		// The submit has ended once the latest dialog is no longer the progress dialog, which
		// leaves the result message showing.
		playUntil(() -> !(dialog() instanceof ProgressDialog), 20);
	}

	void globalScoreCard() {
		// Row 5 of the handset 1 menu: 175 + 172 + 20 = 367.
		tap(160, 175 + 4 * 43 + 20);
		assertEquals(201, gc().frameInt);
	}

	Bitmap nameCell(int row) {
		// Name column of the global list, 28 pixels per row from y 273.
		return Bitmap.createBitmap(screen(), 50, 273 + 28 * row, 80, 24);
	}

	@Test
	public void aSubmittedScoreAppearsInTheGlobalScoreCard() throws Exception {
		launchToMenu();
		game.lapScore1 = 300;
		game.time1 = 5000;
		submit("A-n,n! Lee");
		assertEquals("Score submission successful!", message());
		assertEquals(0, gc().frameInt);
		click(DialogInterface.BUTTON_POSITIVE);
		// A successful submit zeroes lapScore1 and time1, which were 300 and 5000.
		assertEquals(0, game.lapScore1 + game.time1);

		globalScoreCard();
		playUntil(() -> gc().frameInt == 203, 20);
		// The typed name loses its '-', ',' and '!' characters and comes back ranked 1 with the
		// score 321.
		assertArrayEquals(new String[] { "Ann Lee,1-321" }, gc().gloScore);
		assertEquals("your rank is 1", gc().rank);
		run(50);
		assertFalse("the name is drawn in the first row only", nameCell(0).sameAs(nameCell(2)));
	}

	@Test
	public void withTheServersDownSubmitFailsAndTheGlobalListReturnsToTheMenu() throws Exception {
		launchToMenu();
		server.stop();
		submit("Ann");
		assertEquals("Connection failed", message());

		gc().frameInt = 0;
		run(50);
		globalScoreCard();
		// With the server down, the fetch sets isConnect; the state stays 201 until the loop
		// returns to the menu and clears isConnect.
		playUntil(() -> gc().isConnect, 20);
		run(25);
		assertEquals(201, gc().frameInt);
		runUntil(0);
		assertFalse(gc().isConnect);
	}

	@Test
	@Config(qualifiers = "w240dp-h320dp")
	public void handsetZeroGlobalRowStartsTheFetch() throws Exception {
		launchToMenu();
		server.stop();
		tap(120, 65 + 4 * 35 + 15);
		assertEquals(201, gc().frameInt);
		playUntil(() -> gc().isConnect, 20);
	}

	/** A server that answers every request with the status and body. */
	static HttpServer answering(int status, String body) throws Exception {
		// Port 0 lets the system pick a free port, which is then read back for the proxy.
		HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fixed.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		fixed.start();
		proxy(fixed.getAddress().getPort());
		return fixed;
	}

	/** MyThread's reading of one answer of the global list. */
	MyThread read(String body) throws Exception {
		// Resets the fields that getScore writes, so each read starts from the same state.
		HttpServer fixed = answering(200, body);
		gc().frameInt = 201;
		gc().gloScore = null;
		gc().isConnect = false;
		MyThread reader = new MyThread(game);
		// getScore runs on the test thread, so its results are in place when it returns.
		reader.getScore();
		fixed.stop(0);
		return reader;
	}

	@Test
	public void myThreadReadsRankEntriesAndCountAndRejectsBadCounts() throws Exception {
		launch();
		// Four parts separated by '~~', with '{4' last: the rank line, two entries and the count
		// part itself.
		MyThread reader = read("your rank is 2~~Bo,1-90~~Ann,2-50~~{4");
		assertTrue(reader.over);
		assertEquals("your rank is 2", gc().rank);
		assertArrayEquals(new String[] { "Bo,1-90", "Ann,2-50" }, gc().gloScore);
		assertEquals(203, gc().frameInt);

		// A missing count or a negative one is refused: isConnect is set, touchNo is -1 and there
		// is no list.
		for (String badCount : new String[] { "Bo,1-90~~", "Bo,1-90~~{-3" }) {
			reader = read(badCount);
			assertTrue(reader.over);
			assertTrue(gc().isConnect);
			assertEquals(-1, gc().touchNo);
			assertNull(gc().gloScore);
		}

		// "{1" is an empty list; the rest fall short of their count: what came is shown
		for (String fewerParts : new String[] { "{1", "Bo,1-90~~{5" }) {
			reader = read(fewerParts);
			assertTrue(reader.over);
			assertEquals(203, gc().frameInt);
		}
		// Checks the last read, which had one entry but a count of 5.
		assertArrayEquals(new String[] { "Bo,1-90" }, gc().gloScore);

		// a list headed by two lines without a comma is drawn from its third entry
		read("Top five~~this week~~Ann,1-90~~Bo-80~~Cy,3-70~~Di-60~~Ed,5-50~~{8");
		// A frame draws the list headed by its two comma-less lines, and the state stays 203.
		run(50);
		assertEquals(203, gc().frameInt);
	}

	@Test
	public void httpSessionTakesOnlyStatus200() throws Exception {
		HttpServer fixed = answering(404, "missing");
		// Both calls go through the proxy to the 404 server, giving null bytes and false.
		assertNull(HttpSession.getByteArray("http://www.highscores.example/x"));
		assertFalse(HttpSession.isRequestOk("http://www.rapidplay.example/x"));
		fixed.stop(0);
		fixed = answering(200, "fine");
		// With status 200 the body comes back unchanged.
		assertEquals("fine", new String(HttpSession.getByteArray("http://www.highscores.example/x")));
		assertTrue(HttpSession.isRequestOk("http://www.rapidplay.example/x"));
		fixed.stop(0);
	}
}
