/*
 * Fetches up to five lines of text over HTTP from the URL in the Scorecard-URL application
 * property and paints them under a title. start() puts a placeholder in lines, repaints and runs
 * run() on a new thread; run() replaces lines with what was received, or with a two-line error
 * message, and repaints again. paint() draws whatever lines holds at that moment.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

import com.nokia.mid.ui.FullCanvas;

/*
 * Displays the global scorecard, fetched from the game's server.
 */
public class ScorecardScreen extends FullCanvas implements Runnable {
	
	private Sumo2_N40 midlet;
	
	// the lines got from the server, or what is shown instead
	String[] lines;
	
	public ScorecardScreen(Sumo2_N40 midlet) {
		this.midlet = midlet;
	}
	
	// fetches the scorecard on a thread of its own
	public final void start() {
		lines = new String[] {"Connecting..."};
		repaint();
		new Thread(this).start();
	}
	
	public void run() {
		try {
			HttpConnection connection = (HttpConnection) Connector.open(midlet.getAppProperty("Scorecard-URL"));
			// Any status other than 200 goes to the catch block, so the error lines are shown.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				throw new Exception("HTTP " + connection.getResponseCode());
			InputStream in = connection.openInputStream();
			StringBuffer buffer = new StringBuffer();
			// Each byte becomes one char, so only single-byte characters come out as they were
			// sent.
			for (int c = in.read(); c != -1; c = in.read())
				buffer.append((char) c);
			in.close();
			connection.close();
			String text = buffer.toString();
			
			// one "name score" line each, best first
			String[] received = new String[5];
			int count = 0;
			// The loop stops after five lines or at the end of the text, and a trailing newline
			// adds no empty line: "A 3\nB 2\n" gives "A 3" at 0 to 3, "B 2" at 4 to 7, then start
			// is 8, the length, and count stays 2.
			for (int start = 0; start < text.length() && count < 5; count++) {
				int end = text.indexOf('\n', start);
				if (end == -1)
					end = text.length();
				received[count] = text.substring(start, end);
				start = end + 1;
			}
			lines = new String[count];
			System.arraycopy(received, 0, lines, 0, count);
		} catch (Exception ex) {
			lines = new String[] {"The scorecard could", "not be retrieved"};
		}
		repaint();
	}
	
	public final void paint(Graphics g) {
		g.setColor(68, 93, 39);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(midlet.largeFont);
		Sumo2_N40.drawOutlinedString(g, "Global Scorecard", midlet.width/2, 5, 0, 0, 0, 255, 0, 0);
		g.setFont(midlet.boldFont);
		// An empty body leaves lines with no entries, so nothing is drawn under the title.
		if (lines.length > 0)
			midlet.drawWrappedText(g, lines, midlet.width/2, 30, 5, 255, 255, 255, 68, 93, 39);
		Sumo2_N40.drawOutlinedString(g, "Back", midlet.width-14, midlet.height-12, 255, 255, 255, 0, 0, 0);
	}
	
	// Back returns to the Global Scorecard notice
	public final void keyPressed(int keyCode) {
		// The # key or the right soft key; any other key is ignored.
		if (keyCode == KEY_POUND || keyCode == KEY_SOFTKEY2)
			midlet.display.setCurrent(midlet.menuCanvas);
	}
}
