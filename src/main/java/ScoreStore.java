import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/*
 * Asks the player's name, puts the score into the saved top five,
 * submits it to the global scorecard when asked to and ends the game.
 */
public class ScoreStore extends TextBox implements CommandListener, Runnable {
	
	// the saved score record, in the layout Sumo2_N40.loadScores reads
	static String savedData;
	
	// record store holding the saved score record as its first record
	private static final String STORE_NAME = "scores";
	
	// delimiters after each name and score of the record, in order
	private static final String DELIMITERS = "@/*~^()!#%";
	
	// whether the score also goes to the global scorecard
	private boolean submit;
	private int score;
	private Sumo2_N40 midlet;
	
	public ScoreStore(boolean submit, int score, Sumo2_N40 midlet) {
		// the name fits the Name column of the Top Score table
		super("Enter your name", "", 6, TextField.ANY);
		this.submit = submit;
		this.score = score;
		this.midlet = midlet;
		addCommand(new Command("OK", Command.OK, 1));
		setCommandListener(this);
	}
	
	/*
	 * Reads the saved score record. The first start stores a record
	 * of five empty names with score 0.
	 */
	static void load() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() == 0) {
				savedData = "@0/*0~^0()0!#0%&$+";
				store.addRecord(savedData.getBytes(), 0, savedData.length());
			} else {
				savedData = new String(store.getRecord(1));
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void commandAction(Command command, Displayable displayable) {
		// the scorecard is reached off the event thread, once
		setCommandListener(null);
		new Thread(this).start();
	}
	
	// saves the score, submits it when asked to and ends the game
	public void run() {
		String name = getString();
		// the record's delimiters in a saved name would shift loadScores' cuts on the next start
		// and lose the table, so the saved name has spaces in their place
		String savedName = name;
		String delimiters = DELIMITERS + "&$+";
		for (int i = 0; i < delimiters.length(); i++)
			savedName = savedName.replace(delimiters.charAt(i), ' ');
		
		// the score takes the place of the first entry it beats, the ones below move down
		for (int i = 0; i < 5; i++) {
			if (score > midlet.scores[i]) {
				for (int j = 4; j > i; j--) {
					midlet.names[j] = midlet.names[j - 1];
					midlet.scores[j] = midlet.scores[j - 1];
				}
				midlet.names[i] = savedName;
				midlet.scores[i] = score;
				break;
			}
		}
		
		// write the record back, with session, token and code as they were loaded
		StringBuffer record = new StringBuffer();
		for (int i = 0; i < 5; i++)
			record.append(midlet.names[i]).append(DELIMITERS.charAt(i * 2))
					.append(midlet.scores[i]).append(DELIMITERS.charAt(i * 2 + 1));
		record.append(midlet.savedSessionId).append('&').append(midlet.savedToken)
				.append('$').append(midlet.savedCode).append('+');
		savedData = record.toString();
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			store.setRecord(1, savedData.getBytes(), 0, savedData.length());
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// a failed submission keeps the local save
		if (submit) {
			try {
				HttpConnection connection = (HttpConnection) Connector.open(midlet.getAppProperty("Scorecard-URL"));
				connection.setRequestMethod(HttpConnection.POST);
				OutputStream out = connection.openOutputStream();
				out.write((name + "\n" + score).getBytes());
				out.close();
				connection.getResponseCode();
				connection.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		midlet.quit();
	}
}
