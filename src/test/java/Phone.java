import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/*
 * Starts the MIDlet in MicroEmulator's headless phone and presses its keys.
 */
class Phone {

	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3;
	static final int STAR = '*', POUND = '#';

	static {
		// record stores kept in files go to a home of this run's own
		try {
			System.setProperty("user.home", Files.createTempDirectory("phone").toString());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	final Sumo2_N40 midlet;

	// starts the MIDlet with the given options and waits for the intro
	Phone(String... options) {
		String[] args = new String[options.length + 3];
		System.arraycopy(options, 0, args, 0, options.length);
		args[options.length] = "--appclassloader";
		args[options.length + 1] = "system";
		args[options.length + 2] = "Sumo2_N40";
		Headless.main(args);
		midlet = (Sumo2_N40) MIDletBridge.getCurrentMIDlet();
		waitFor("the intro", () -> Sumo2_N40.state == 0 && midlet.repaintTarget == 0);
	}

	DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	// presses the keys one by one, each handled before the next
	void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			display().keyPressed(key);
			CountDownLatch handled = new CountDownLatch(1);
			midlet.display.callSerially(handled::countDown);
			handled.await(5, TimeUnit.SECONDS);
		}
	}

	// paints the current screen as the phone would, letting a failure through
	void paint() throws Exception {
		Method paint = Canvas.class.getDeclaredMethod("paint", Graphics.class);
		paint.setAccessible(true);
		paint.invoke(midlet.display.getCurrent(), Image.createImage(128, 128).getGraphics());
	}

	void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	boolean ended() {
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	// intro to main menu, then startGame()
	void play() throws InterruptedException {
		press('5');
		waitFor("the main menu", () -> Sumo2_N40.state == GameTest.MENU_MAIN);
		startGame();
	}

	// main menu's Start Game, intro skipped: play with the man gone
	void startGame() throws InterruptedException {
		midlet.selection = 0;
		press('5');
		waitFor("the game's intro", () -> midlet.display.getCurrent() == midlet.gameCanvas && midlet.phase == GameTest.MAN_INTRO);
		press('5');
		waitFor("play", () -> midlet.phase == GameTest.SUMOS_FIRE && midlet.animTick <= 0);
	}

	// each string is a row of sumo sizes
	void setBoard(String... rows) {
		for (int j = 0; j < 5; j++)
			for (int i = 0; i < 5; i++)
				midlet.board[j][i] = rows[j].charAt(i) - '0';
	}

	void waitForFlyers() {
		waitFor("the fireballs to land", () -> {
			for (int i = 0; i < 36; i++)
				if (midlet.gameCanvas.flyers[i] != null)
					return false;
			return !midlet.flyersActive;
		});
	}

	// from play: in-game menu, Save Score & Quit, the prompt answered with the key, the name and OK
	void saveScore(int answer, String name) throws Exception {
		press(STAR);
		waitFor("the in-game menu", () -> Sumo2_N40.state == GameTest.MENU_PAUSE);
		press('5');
		press(answer);
		waitFor("the name screen", () -> midlet.display.getCurrent() instanceof TextBox);
		Displayable nameScreen = midlet.display.getCurrent();
		((TextBox) nameScreen).setString(name);
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		display().commandAction((Command) ((Vector) commands.invoke(nameScreen)).elementAt(0), nameScreen);
		waitFor("the game to end", this::ended);
	}

	void stop() {
		if (!ended())
			midlet.quit();
	}
}
