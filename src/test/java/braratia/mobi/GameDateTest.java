/*
 * Tests that GameDate saves names, scores and locks into its record store, that a new GameDate for
 * the same game reads them back, and that scores are kept as a top five in descending order.
 */
package braratia.mobi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameDateTest extends GameHarness {

	@Test
	public void savedStringReadsBackNamesScoresAndLocks() {
		GameDate saved = launch().gamedate;
		saved.GName[0] = "Ann";
		saved.GName[4] = "Eve";
		saved.lock1 = 1;
		saved.lock2 = 1;
		saved.gameScore = 90;
		// Each save places gameScore into GScore: 90 goes first, and then 40 goes second.
		saved.SaveGameData();
		saved.gameScore = 40;
		saved.SaveGameData();

		GameDate read = new GameDate(game);
		assertArrayEquals(new String[] { "Ann", "B", "C", "D", "Eve" }, read.GName);
		assertArrayEquals(new int[] { 90, 40, 0, 0, 0 }, read.GScore);
		assertEquals(1, read.lock1);
		assertEquals(1, read.lock2);
	}

	@Test
	public void aScoreGoesIntoTheTopFiveInOrder() {
		GameDate date = launch().gamedate;
		for (int score : new int[] { 50, 90, 30, 60, 10, 70, 5 }) {
			date.gameScore = score;
			date.SaveGameData();
		}
		// Of the seven scores only the five highest remain, largest first; 10 and 5 drop out.
		assertArrayEquals(new int[] { 90, 70, 60, 50, 30 }, date.GScore);
	}

	@Test
	public void aStringThatFailsToParseLeavesTheDefaults() throws Exception {
		launch();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF("Zed@many/B*0~");
		// the store that GameDate opened at launch, still empty
		game.gamedate.recordStore.addRecord(bytes.toByteArray(), 0, bytes.size());

		GameDate read = new GameDate(game);
		// Parsing stops partway: the first name already read stays, and the other names, every
		// score and the locks keep their defaults.
		assertArrayEquals(new String[] { "Zed", "B", "C", "D", "E" }, read.GName);
		assertArrayEquals(new int[5], read.GScore);
		assertEquals(0, read.lock1);
	}
}
