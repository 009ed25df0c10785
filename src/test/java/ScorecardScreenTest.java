/*
 * Runs the game against ScorecardServer on a free loopback port, which a JAD written to a
 * temporary file names as Scorecard-URL. One test saves two scores in separate starts and checks
 * that only the one answered with 5 reaches the server; the other points the game at a port nobody
 * listens on. globalScorecard() walks from the intro to the scorecard screen and back to the main
 * menu, returning the lines shown.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

public class ScorecardScreenTest {

	Phone phone;

	@After
	public void stop() {
		if (phone != null)
			phone.stop();
	}

	static int freePort() throws Exception {
		// Port 0 lets the system choose a free port; the socket closes on return so the server can
		// bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	// a JAD like the game's, its scorecard on this machine at the port
	static String jad(int port) throws Exception {
		File jad = File.createTempFile("scorecard", ".jad");
		try (FileWriter out = new FileWriter(jad)) {
			out.write("MIDlet-1: Sumo2_N40, , Sumo2_N40\nMIDlet-Name: Sumo2_N40\nMIDlet-Vendor: Pufferplay\n"
					+ "MIDlet-Version: 1.0.0\nScorecard-URL: http://localhost:" + port + "/scorecard\n");
		}
		return jad.getPath();
	}

	Phone start(String jad) {
		return phone = new Phone("--rms", "memory", "--propertiesjad", jad);
	}

	// main menu, Global Scorecard, Continue: the lines the scorecard screen shows
	String[] globalScorecard() throws Exception {
		phone.press('5');
		phone.waitFor("the main menu", () -> Sumo2_N40.state == GameTest.MENU_MAIN);
		// Four downs reach Global Scorecard, 5 opens its notice and the left soft key goes on to
		// the scorecard.
		phone.press('8', '8', '8', '8', '5', Phone.SOFT_LEFT);
		// Waits until the placeholder line has been replaced by the fetch thread.
		phone.waitFor("the scorecard", () -> phone.midlet.display.getCurrent() == phone.midlet.scorecardScreen
				&& phone.midlet.scorecardScreen.lines != null && !"Connecting...".equals(phone.midlet.scorecardScreen.lines[0]));
		String[] lines = phone.midlet.scorecardScreen.lines;
		phone.press(Phone.SOFT_RIGHT);
		phone.waitFor("the notice", () -> phone.midlet.display.getCurrent() == phone.midlet.menuCanvas);
		phone.press('#');
		assertEquals(GameTest.MENU_MAIN, Sumo2_N40.state);
		return lines;
	}

	@Test
	public void scoresSavedWithYesShowInTheGlobalScorecard() throws Exception {
		int port = freePort();
		ScorecardServer.main(new String[] {Integer.toString(port)});
		String jad = jad(port);
		start(jad).play();
		phone.midlet.gameCanvas.riceCakes = 33;
		// Answering 5 submits the score to the server; answering # only saves it.
		phone.saveScore('5', "YES");
		start(jad).play();
		phone.midlet.gameCanvas.riceCakes = 44;
		phone.saveScore(Phone.POUND, "NO");
		// The server keeps its scores between starts, so only the submitted score is listed.
		start(jad);
		assertArrayEquals(new String[] {"YES 33"}, globalScorecard());
	}

	@Test
	public void withNoServerTheScorecardCannotBeRetrieved() throws Exception {
		// Nothing listens on the freed port, so the connection fails and the error lines are
		// shown.
		start(jad(freePort()));
		assertArrayEquals(new String[] {"The scorecard could", "not be retrieved"}, globalScorecard());
	}
}
