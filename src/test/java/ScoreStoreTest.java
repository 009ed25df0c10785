import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class ScoreStoreTest {

	Phone phone;

	@After
	public void stop() {
		if (phone != null)
			phone.stop();
	}

	// a start with the record stores of this run's home, kept between starts
	Phone start() {
		return phone = new Phone("--rms", "file");
	}

	void saveWithoutSubmitting(int score, String name) throws Exception {
		phone.midlet.gameCanvas.riceCakes = score;
		phone.saveScore(Phone.POUND, name);
	}

	@Test
	public void savedScoresTakeTheirRankInTopScoreOnTheNextStart() throws Exception {
		// a first start shows the empty table
		start().press('5');
		phone.waitFor("the main menu", () -> Sumo2_N40.state == GameTest.MENU_MAIN);
		phone.press('8', '8', '8', '5');
		assertEquals(GameTest.MENU_TOPSCORE, Sumo2_N40.state);
		phone.paint();
		assertArrayEquals(new String[] {"", "", "", "", ""}, phone.midlet.names);
		phone.press('#');
		phone.startGame();
		saveWithoutSubmitting(25, "ANN");

		start().play();
		assertArrayEquals(new String[] {"ANN", "", "", "", ""}, phone.midlet.names);
		saveWithoutSubmitting(40, "BOB");

		start().play();
		assertArrayEquals(new String[] {"BOB", "ANN", "", "", ""}, phone.midlet.names);
		assertArrayEquals(new int[] {40, 25, 0, 0, 0}, phone.midlet.scores);
		// a score that beats none of the five leaves the table as it was
		String saved = ScoreStore.savedData;
		saveWithoutSubmitting(0, "LOW");
		assertEquals(saved, ScoreStore.savedData);
		assertArrayEquals(new String[] {"BOB", "ANN", "", "", ""}, phone.midlet.names);

		// a name holding one of the record's delimiters keeps the table
		start().play();
		saveWithoutSubmitting(30, "WOW!");
		start();
		assertArrayEquals(new String[] {"BOB", "WOW ", "ANN", "", ""}, phone.midlet.names);
		assertArrayEquals(new int[] {40, 30, 25, 0, 0}, phone.midlet.scores);
	}
}
