/*
 * Drives the game through Phone: each test starts a fresh phone with in-memory record stores,
 * presses keys, waits on Sumo2_N40.state or the midlet's phase, and checks the menus, the board,
 * the rice cakes, the timer and the level. The cursor starts at column 0, row 0, and a new game
 * starts with 15 rice cakes; each feed costs one. The @After method quits whatever phone the test
 * left running.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest {

	/**
	 * Values of the static Sumo2_N40.state for each menu screen, as the tests compare them.
	 */
	static final int MENU_MAIN = 1, MENU_HELP = 11, MENU_TOPSCORE = 13, MENU_ABOUT = 15, MENU_PAUSE = 99;
	/**
	 * Values of the midlet's phase during a game.
	 */
	static final int MAN_INTRO = -1, SUMOS_FIRE = 0, LEVEL_UP = 1, GAME_OVER = 2;

	Phone phone;

	@After
	public void stop() {
		// A test that fails before building its phone leaves this null.
		if (phone != null)
			phone.stop();
	}

	void toMainMenu() throws InterruptedException {
		phone.press(Phone.SOFT_LEFT);
		phone.waitFor("the main menu", () -> Sumo2_N40.state == MENU_MAIN);
	}

	@Test
	public void loadingAndIntroLeadToTheMainMenu() throws Exception {
		phone = new Phone("--rms", "memory");
		toMainMenu();
		assertSame(phone.midlet.menuCanvas, phone.midlet.display.getCurrent());
		// the back key from the intro loads the menu as well
		phone.stop();
		phone = new Phone("--rms", "memory");
		phone.press(Phone.POUND);
		phone.waitFor("the main menu", () -> Sumo2_N40.state == MENU_MAIN);
		// Painting the menu directly lets any exception from paint fail the test.
		phone.paint();
	}

	@Test
	public void mainMenuSelectionWrapsAtBothEnds() throws Exception {
		phone = new Phone("--rms", "memory");
		toMainMenu();
		// From entry 0 the up key wraps to the last entry, 6, and down from 6 wraps back to 0.
		phone.press('2');
		assertEquals(6, phone.midlet.selection);
		phone.press(Phone.DOWN);
		assertEquals(0, phone.midlet.selection);
		phone.press('8', Phone.UP);
		assertEquals(0, phone.midlet.selection);
	}

	@Test
	public void instructionsAboutAndTopScoreOpenAndBackReturns() throws Exception {
		phone = new Phone("--rms", "memory");
		toMainMenu();
		int[][] entries = {{1, MENU_HELP}, {3, MENU_TOPSCORE}, {5, MENU_ABOUT}};
		for (int[] entry : entries) {
			// The entry is chosen by setting selection directly; SELECT opens it and the right
			// soft key goes back.
			phone.midlet.selection = entry[0];
			phone.press(Phone.SELECT);
			assertEquals(entry[1], Sumo2_N40.state);
			phone.press(Phone.SOFT_RIGHT);
			assertEquals(MENU_MAIN, Sumo2_N40.state);
		}
	}

	@Test
	public void soundEntryTogglesItsLabelAndTheFlag() throws Exception {
		phone = new Phone("--rms", "memory");
		toMainMenu();
		// The canvas's own array, so the asserts below see the labels the presses change.
		String[] items = menuItems();
		// Two downs reach entry 2, the sound entry, and each 5 toggles it.
		phone.press('8', '8', '5');
		assertEquals("Sound Off", items[2]);
		assertEquals(0, phone.midlet.soundOn);
		phone.press('5');
		assertEquals("Sound On", items[2]);
		assertEquals(1, phone.midlet.soundOn);
	}

	String[] menuItems() throws Exception {
		java.lang.reflect.Field field = phone.midlet.menuCanvas.getClass().getDeclaredField("menuItems");
		field.setAccessible(true);
		return (String[]) field.get(phone.midlet.menuCanvas);
	}

	@Test
	public void feedingGrowsAWrestlerAndSizeFourBurstsIntoFourFireballs() throws Exception {
		phone = new Phone("--rms", "memory");
		phone.play();
		phone.setBoard(
				"00100",
				"00000",
				"10301",
				"00000",
				"00100");
		// the cursor wraps from the first column and row to the last
		phone.press('4', Phone.LEFT, '4', '2', Phone.UP, '2');
		assertEquals(2, phone.midlet.gameCanvas.cursorX);
		assertEquals(2, phone.midlet.gameCanvas.cursorY);
		// The first feed grows it from 3 to 4 for one cake; the second bursts it, and each of the
		// four fireballs lands on a size-1 sumo two cells away, growing it to 2.
		phone.press('5');
		assertEquals(4, phone.midlet.board[2][2]);
		assertEquals(14, phone.midlet.gameCanvas.riceCakes);
		phone.press('5');
		assertEquals(0, phone.midlet.board[2][2]);
		assertEquals(13, phone.midlet.gameCanvas.riceCakes);
		phone.waitForFlyers();
		assertArrayEquals(new int[] {0, 0, 2, 0, 0}, phone.midlet.board[0]);
		assertArrayEquals(new int[] {2, 0, 0, 0, 2}, phone.midlet.board[2]);
		assertArrayEquals(new int[] {0, 0, 2, 0, 0}, phone.midlet.board[4]);
	}

	@Test
	public void fireballsSetOffChainBurstsAndTheFourthBurstGivesACake() throws Exception {
		phone = new Phone("--rms", "memory");
		phone.play();
		phone.setBoard(
				"00400",
				"00000",
				"40404",
				"00000",
				"00100");
		// From column 0, row 0 the cursor goes to column 2, row 2; the burst there sets off the
		// three size-4 sumos and grows the size-1 one.
		phone.press('6', '6', '8', '8', '5');
		phone.waitForFlyers();
		assertArrayEquals(new int[] {0, 0, 0, 0, 0}, phone.midlet.board[0]);
		assertArrayEquals(new int[] {0, 0, 0, 0, 0}, phone.midlet.board[2]);
		// one shot and four bursts: the cake spent comes back
		assertEquals(15, phone.midlet.gameCanvas.riceCakes);
		assertEquals(0, Sumo2_N40.state);
	}

	@Test
	public void timerCountsFramesAndStopsWhilePaused() throws Exception {
		phone = new Phone("--rms", "memory");
		phone.play();
		int before = phone.midlet.timeLeft;
		Thread.sleep(1000);
		int spent = before - phone.midlet.timeLeft;
		// Between 5 and 25 frames in a second leaves room for the emulator's timing.
		assertTrue("frames in a second: " + spent, spent > 5 && spent <= 25);
		phone.press('#');
		int paused = phone.midlet.timeLeft;
		Thread.sleep(300);
		assertEquals(paused, phone.midlet.timeLeft);
		phone.press(Phone.SOFT_RIGHT);
		phone.waitFor("the timer to run again", () -> phone.midlet.timeLeft < paused);
		// the phone pausing and resuming the MIDlet leaves the game running
		MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
		MIDletBridge.getMIDletAccess(phone.midlet).startApp();
		int resumed = phone.midlet.timeLeft;
		phone.waitFor("the timer to run after the resume", () -> phone.midlet.timeLeft < resumed);
		// With no time left the game ends on the next tick.
		phone.midlet.timeLeft = 0;
		phone.waitFor("game over", () -> phone.midlet.phase == GAME_OVER);
	}

	/**
	 * A single size-4 sumo at the cursor bursts on one feed; its fireballs find nothing to hit,
	 * and the empty board brings the level-up screen.
	 */
	void clearBoard() throws InterruptedException {
		phone.setBoard("40000", "00000", "00000", "00000", "00000");
		phone.midlet.gameCanvas.cursorX = 0;
		phone.midlet.gameCanvas.cursorY = 0;
		phone.press('5');
		phone.waitFor("the level-up screen", () -> phone.midlet.phase == LEVEL_UP);
	}

	@Test
	public void clearedBoardLevelsUpAndPoundStartsTheNextLevel() throws Exception {
		phone = new Phone("--rms", "memory");
		phone.play();
		clearBoard();
		phone.press('#');
		assertEquals(2, phone.midlet.gameCanvas.level);
		// Level two adds five cakes to the 14 left after the feed in clearBoard.
		assertEquals(14 + 5, phone.midlet.gameCanvas.riceCakes);
		assertEquals(MAN_INTRO, phone.midlet.phase);
	}

	@Test
	public void bothNewGameResetsShowTheFirstLevelStatementAfterLevelTwo() throws Exception {
		phone = new Phone("--rms", "memory");
		phone.play();
		clearBoard();
		// The # key starts level two and 5 ends its intro.
		phone.press('#', '5');
		// in-game menu, Main Menu, Start Game
		phone.press('*');
		phone.waitFor("the in-game menu", () -> Sumo2_N40.state == MENU_PAUSE);
		// Three downs reach Main Menu, then 5 on the main menu's entry 0 starts the game.
		phone.press('8', '8', '8', '5', '5');
		phone.waitFor("the game's intro", () -> phone.midlet.display.getCurrent() == phone.midlet.gameCanvas);
		assertEquals(1, phone.midlet.gameCanvas.level);
		// The first level's statement is shown again after the reset.
		assertEquals("Read instructions ", phone.midlet.lines[1]);
		phone.press('5');
		clearBoard();
		phone.press('#', '5');
		clearBoard();
		// the level-up screen's in-game menu, New Game
		phone.press(Phone.SOFT_LEFT);
		phone.waitFor("the in-game menu", () -> Sumo2_N40.state == MENU_PAUSE);
		phone.press('8', '8', '5');
		phone.waitFor("the game's intro", () -> phone.midlet.display.getCurrent() == phone.midlet.gameCanvas);
		assertEquals(1, phone.midlet.gameCanvas.level);
		assertEquals("Read instructions ", phone.midlet.lines[1]);
	}

	@Test
	public void outOfCakesEndsTheGameAndFiveReturnsToTheMenu() throws Exception {
		phone = new Phone("--rms", "memory");
		phone.play();
		// A full board of size-1 sumos with one cake left: that feed spends the last cake.
		phone.setBoard("11111", "11111", "11111", "11111", "11111");
		phone.midlet.gameCanvas.riceCakes = 1;
		phone.press('5');
		phone.waitFor("game over", () -> phone.midlet.phase == GAME_OVER);
		phone.press('5');
		phone.waitFor("the main menu", () -> Sumo2_N40.state == MENU_MAIN
				&& phone.midlet.display.getCurrent() == phone.midlet.menuCanvas);
	}

	@Test
	public void inGameMenuContinuesStartsANewGameAndGoesToTheMainMenu() throws Exception {
		phone = new Phone("--rms", "memory");
		phone.play();
		// Feeding the cell at column 0, row 0 spends a cake, so Continue keeps 14 and New Game
		// restores 15.
		phone.press('5');
		phone.press(Phone.SOFT_LEFT);
		phone.waitFor("the in-game menu", () -> Sumo2_N40.state == MENU_PAUSE);
		// Continue
		phone.press('8', '5');
		phone.waitFor("play", () -> phone.midlet.display.getCurrent() == phone.midlet.gameCanvas);
		assertEquals(SUMOS_FIRE, phone.midlet.phase);
		assertEquals(14, phone.midlet.gameCanvas.riceCakes);
		// New Game
		phone.press('*');
		phone.waitFor("the in-game menu", () -> Sumo2_N40.state == MENU_PAUSE);
		phone.press('8', '8', '5');
		phone.waitFor("the game's intro", () -> phone.midlet.display.getCurrent() == phone.midlet.gameCanvas);
		assertEquals(MAN_INTRO, phone.midlet.phase);
		assertEquals(15, phone.midlet.gameCanvas.riceCakes);
		// Main Menu
		phone.press('5', '*');
		phone.waitFor("the in-game menu", () -> Sumo2_N40.state == MENU_PAUSE);
		phone.press('8', '8', '8', '5');
		assertEquals(MENU_MAIN, Sumo2_N40.state);
	}

	@Test
	public void exitFromEitherMenuEndsTheMidletAndItsRepaintLoop() throws Exception {
		phone = new Phone("--rms", "memory");
		toMainMenu();
		// The repaint thread is kept before exit so the test can check that it ends.
		Thread loop = phone.midlet.thread;
		// Up from entry 0 wraps to the last entry, Exit.
		phone.press('2', '5');
		assertTrue(phone.ended());
		loop.join(1000);
		assertFalse(loop.isAlive());

		phone = new Phone("--rms", "memory");
		phone.play();
		phone.press('*');
		phone.waitFor("the in-game menu", () -> Sumo2_N40.state == MENU_PAUSE);
		// In the in-game menu too, up from the first entry reaches Exit.
		phone.press('2', '5');
		assertTrue(phone.ended());
	}
}
