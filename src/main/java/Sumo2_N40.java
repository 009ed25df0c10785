/*
 * Runs a 5x5 grid game and its menus as a MIDlet on a fixed 128 by 128 screen, using two
 * full-screen canvases: the menu canvas is driven by the static state value and the game canvas by
 * phase. A background thread repaints whichever canvas repaintTarget names about every 50 ms, and
 * the paint methods both draw and advance state or phase, so one-shot states such as START_GAME or
 * LOAD_LEVEL_UP act on the next frame and move on. Each cell holds a sumo size from 0 to 4. A shot
 * grows a cell by one, and size 4 bursts into four fireballs that grow or burst the next sumo they
 * reach, chaining within one shot. Menu and game pictures are swapped in and out around each
 * canvas switch through a shared background field. Saved scores are read once at construction from
 * a delimited string kept by ScoreStore.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Both canvases are inner classes that read and write these fields directly, so the menu, the game
 * and the repaint thread all share one board, one timer and one state value.
 */
public class Sumo2_N40 extends MIDlet implements Runnable {
	
	// application's display manager
	Display display = null;
	
	// index of the currently selected menu item
	int selection;
	
	// screen size
	int width;
	/**
	 * Set to 128 by the constructor instead of being read from a canvas; every layout coordinate
	 * in this class assumes a 128 by 128 screen.
	 */
	int height;
	
	// thread running the repaint loop
	Thread thread;
	
	// time left for each level
	int timeLeft = 900; 
	
	// which canvas the repaint loop refreshes
	int repaintTarget;
	
	// animation frame counter
	int animTick;
	
	// current page and page count of a wrapped list of strings
	int page;
	/**
	 * Recomputed on each drawWrappedText call, and page is clamped against it, so a page value
	 * left over from a longer text is pulled back into range.
	 */
	int pageCount;
	
	// frames left to show the combo bonus
	int bonusTimer;
	
	// size of the sumo on each cell and the animation timer of each cell
	int[][] board;
	/**
	 * Indexed row * 5 + column. Values 20 down to 1 time a sumo's hit blink, values -1 down to -5
	 * time the burst picture on a cell that was just emptied, and 0 means idle.
	 */
	int[] cellTimers;
	
	// for randomness on sumo positions
	Random random;
	
	// MIDlet's state; while playing it also counts the sumos burst by one shot
	public static int state;
	
	// current phase of the game canvas
	int phase;
	
	// sound management
	byte soundOn;
	
	// list of topscore players and their scores
	String[] names; 
	/**
	 * Parallel to names, five entries each; filled from the saved record by loadScores and drawn
	 * by the top-score screen.
	 */
	int[] scores;
	
	// further fields of the saved score record
	String savedSessionId;
    /**
     * Set only by loadScores, from the text between '&' and '$' of the saved record.
     */
    String savedToken;
    /**
     * Set only by loadScores, from the text between '$' and '+' of the saved record.
     */
    String savedCode;
    
    // wrapped text used on help/info screens 
    String[] lines;
    
    // state of the running game
    boolean sumoActive;
    /**
     * Refreshed on every SUMOS_FIRE paint from drawFlyers; the 5 key reads it to refuse a shot
     * while fireballs are still moving.
     */
    boolean flyersActive;
    /**
     * Stops the timer and blocks shots, but flyers, blink timers and the bonus countdown keep
     * running while it is set.
     */
    boolean paused;
    
    // fonts
    Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Set in the constructor; used for screen titles.
     */
    Font largeFont;
    
    // displays the global scorecard
	ScorecardScreen scorecardScreen;
	
	// displays the main UI
	FullCanvas menuCanvas;
	/**
	 * Values of state for the menu canvas. The negative ones and INTRO_ANIMATION are startup
	 * steps, which the back key turns into LOAD_MENU.
	 */
	private static final int LOAD_MENU = -10;
	private static final int LOAD_INTRO_FRAME = -2;
	/**
	 * First state, set by startApp: the loading bar screen.
	 */
	private static final int LOADING = -1;
	/**
	 * Zero, which is also the value START_GAME and each shot give state when it is used as the
	 * burst count.
	 */
	private static final int INTRO_ANIMATION = 0;
	private static final int MENU_MAIN = 1;
	private static final int MENU_HELP = 11;
	private static final int MENU_TOPSCORE = 13;
	private static final int MENU_SCORECARD = 14;
	private static final int MENU_ABOUT = 15;
	
	/**
	 * Shown from the pause menu's first entry; select submits through showScoreStore(true), back
	 * declines with showScoreStore(false).
	 */
	private static final int MENU_SUBMIT_SCORE = 100;
	private static final int MENU_PAUSE = 99;
	/**
	 * One-frame state: the next menu paint swaps the image sets and hands the display to the game
	 * canvas.
	 */
	private static final int START_GAME = 888;
	/**
	 * One-frame state set from the game: the next menu paint swaps back to the menu pictures and
	 * opens the pause menu.
	 */
	private static final int FROM_GAME = 999;
	
	// displays sequences from the game
	GameCanvas gameCanvas;
	/**
	 * Values of phase for the game canvas. Each LOAD_ phase spends one paint loading a picture
	 * into background and then switches to the phase it names.
	 */
	private static final int MAN_INTRO = -1;
	private static final int SUMOS_FIRE = 0;
    private static final int LEVEL_UP = 1;
    private static final int GAME_OVER = 2;
    private static final int SAVESCORE = 3;
    private static final int CONFIRM = 4;
    /**
     * One-paint phase that swaps the image sets and hands the display back to the menu canvas.
     */
    private static final int QUIT = 10;
    private static final int LOAD_LEVEL_UP = 101;
    private static final int LOAD_GAME_OVER = 102;
    
	// images used by the menu
	private Image buttonImage;
	private Image menuTitle;
	private Image background;
	private Image loadingImage;
	/**
	 * Three intro frames: 0 is drawn on every intro frame, 1 and 2 blink beneath it; slot 2 is
	 * loaded only in LOAD_INTRO_FRAME.
	 */
	private Image[] introImages;
	private Image pointerImage;
	private Image introTitle;
	
	// images used by the game
	private Image[] sumoImages;
	/**
	 * Indexed by Flyer.direction, so slot 0 pictures a fireball going left, 1 up, 2 right and 3
	 * down.
	 */
	private Image[] fireImages;
	private Image focusImage;
	private Image manImage;
	private Image textboxImage;
	private Image burstImage;
	private Image comboBonusImage, comboBonusImage2;
	private Image boxImage;
	/**
	 * Ten digit pictures indexed by digit value; two are drawn for the rice cake count, so that
	 * count has to stay within 0 to 99.
	 */
	private Image[] digitImages;
	private Image xImage;
    
    /**
     * Builds both canvases, starts the repaint thread, loads the intro pictures and saved scores
     * and fills the first board; the display itself is fetched later in startApp.
     */
    public Sumo2_N40() {
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        soundOn = 1;
        bonusTimer = 0;
        // board[row][column]; each cell is 0 for empty or a sumo size from 1 to 4.
        board = new int[5][5];
        cellTimers = new int[25];
        random = new Random();
        
    	width = 128;
        height = 128;
        
        scorecardScreen = new ScorecardScreen(this);
        
        // Menu canvas. Its paint both draws and changes state, and its key handler only sets
        // state, selection or shared game fields and then asks for a repaint.
        menuCanvas = new FullCanvas() {
            // Index matches the MENU_MAIN cases in activateSelection; entry 2 is rewritten when
            // the sound setting is toggled.
            String[] menuItems = {
                "Start Game",
                "Instructions",
                "Sound On",
                "Top Score",
                "Global Scorecard",
                "About Pufferplay",
                "Exit",
            };

            // Index matches the MENU_PAUSE cases in activateSelection.
            String[] buttonLabels = {
                "Save Score & Quit",
                "Continue",
                "New Game",
                "Main Menu",
                "Exit",
            };

            public final void paint(Graphics g) {
                switch (state) {
                default:
                	break;
                	
                // The image swap happens inside paint: the menu pictures are released before the
                // game pictures load, so the two sets are not held at once.
                case START_GAME:
                	drawLoading(g);
                    unloadMenuImages();
                    loadGameImages();
                    
                    paused = false;
                    selection = 0;
                    // Resets the burst count, since state counts bursts for the combo while the
                    // game canvas is shown.
                    state = 0;
                    display.setCurrent(gameCanvas);
                    // Moves the repaint thread to the game canvas, so the small values state takes
                    // as a burst count are not painted by this switch.
                    repaintTarget = 2;
                	break;
                // Reached from the game's star or left soft key, which has already set
                // repaintTarget to 1, so after this swap the next paint shows the pause menu.
                case FROM_GAME:
                	drawLoading(g);
                	// swap images for other group
                	unloadGameImages();
                	loadMenuImages();
                	// return to the in-game menu
                	state = MENU_PAUSE;
                	break;
                	
                // Frees the intro pictures, with System.gc asking for the memory back, before the
                // menu button and title are loaded.
                case LOAD_MENU: {
                	// dispose unused images
                	introImages = null;
                	introTitle = null;
                	System.gc();
                	
                	// load remaining images
                	try {
		                buttonImage = Image.createImage("/btn.png");
		                menuTitle = Image.createImage("/menu_title.png");
		                Image.createImage("/arrowd.png");
		                Image.createImage("/arrowu.png");
                	} catch (IOException ex) {
                		ex.printStackTrace();
                	}
	            	
	            	// swap menu
	            	state = MENU_MAIN;
	            	}
                	break;
                // The loading picture is dropped before the third intro frame is loaded, so the
                // two are not held together.
                case LOAD_INTRO_FRAME:
                	loadingImage = null;
                	try {
	                	introImages[2] = Image.createImage("/introsumo3.png");
                	} catch(IOException ex) {}
                	state = INTRO_ANIMATION;
                	break;
                	
                case INTRO_ANIMATION:
                	// draw logo
                	drawFrame(g);
                	// animTick % 15 splits a 15-frame cycle: 0 to 4 shows frame 1, 5 to 9 frame 2
                	// and 10 to 14 neither, so the figure under the fixed picture drawn next
                	// blinks.
                	if ((animTick % 15) < 5)
                		g.drawImage(introImages[1], 0, 0, Graphics.TOP|Graphics.LEFT);
                	else if ((animTick % 15) < 10)
                		g.drawImage(introImages[2], 0, 0, Graphics.TOP|Graphics.LEFT);
                	animTick++;
                    g.drawImage(introImages[0], 7, 19, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(introTitle, 2, 43, Graphics.TOP|Graphics.LEFT);
                    
                    // Fills a black 10 px strip at the bottom, since drawFrame left the color
                    // black, and centers the pointer picture on it.
                    g.fillRect(0, height - 10, width, 10);
                    g.drawImage(pointerImage, width/2, height-10, Graphics.TOP|Graphics.HCENTER);
                	break;
                 
                // animTick grows by 2 per paint and doubles as the bar width in pixels; it passes
                // 98 after 50 paints, and the intro frame is then loaded.
                case LOADING:
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, width, height);
                    g.drawImage(loadingImage, width/2, height/2, Graphics.VCENTER | Graphics.HCENTER);
                    
                    g.setColor(0, 0, 0);
                    g.drawRect(14, 100 + 15, 100, 10 - 1);
                    g.setColor(0xff0000);
                    g.fillRect(15, 101 + 15, animTick, 10 - 2);

                    animTick += 2;
                    if (animTick > 98) {
                    	repaintTarget = 0;
                    	state = LOAD_INTRO_FRAME;
                    	animTick = 0;
                    }
                    break;

                // Seven buttons 14 px apart from y 23, so the last one sits at y 107; the selected
                // entry is filled red and the others white.
                case MENU_MAIN:
                    drawFrame(g);
                                        
                    // draw game's logo
                    g.drawImage(menuTitle, 0, 0, Graphics.TOP|Graphics.LEFT);
                    
                    // menu entries
                    for (int i = 0; i < 7; i++) {
                        if (i == selection) {
                        	// draw a button
                            g.drawImage(buttonImage, width/2, 23+(i*14), Graphics.TOP|Graphics.HCENTER);
                            // and the highlight, drawn above the button
                        	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                            g.setColor(255, 0, 0);
                            drawOutlinedString(g, menuItems[i], width / 2, 24 + (i * 14), 0, 0, 0, 255, 0, 0);
                        } else {
                        	// draw a button
                            g.drawImage(buttonImage, width/2, 23+(i*14), Graphics.TOP|Graphics.HCENTER);
                            // and the entry's text above the button
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                            g.setColor(0, 0, 0);
                            drawOutlinedString(g, menuItems[i], width / 2, 24 + (i * 14), 0, 0, 0, 255, 255, 255);
                        }
                    }
                    g.setColor(0, 0, 0);
                    
                    
                    break;

                case MENU_SCORECARD:
                    drawFrame(g);
                    g.setColor(0, 0, 0);
                    g.setFont(largeFont);
                    drawOutlinedString(g, "Global Scorecard", width/2, 5, 0, 0, 0, 255, 0, 0);
                    g.setColor(0, 0, 0);
                    g.setFont(boldFont);
                    
                    // display information
                    drawOutlinedString(g, "Retrieval of Global", width/2, (height/2)-30, 255, 255, 255, 68, 93, 39);
                    drawOutlinedString(g, "Scorecard will depend ", width/2, (height/2)-15, 255, 255, 255, 68, 93, 39);
                    drawOutlinedString(g, "on carrier networks", width/2, (height/2), 255, 255, 255, 68, 93, 39);
                    drawOutlinedString(g, "and handset", width/2, (height/2)+15, 255, 255, 255, 68, 93, 39);
                    drawOutlinedString(g, "compatibility", width/2, (height/2)+30, 255, 255, 255, 68, 93, 39);
                    
                    // soft keys
                    g.setColor(0, 0, 0);
                    g.setFont(boldFont);
                    // Back sits over the right soft key and Continue over the left, matching the
                    // back and select key groups in keyPressed.
                    drawOutlinedString(g, "Back", width-14, height-12, 255, 255, 255, 0, 0, 0);
                    drawOutlinedString(g, "Continue", 25, height-12, 255, 255, 255, 0, 0, 0);
                    break;

                case MENU_HELP:
                    drawFrame(g);
                    g.setColor(0, 0, 0);
                    g.setFont(largeFont);
                    drawOutlinedString(g, "Instruction", width/2, 3, 0, 0, 0, 255, 0, 0);
                    g.setFont(boldFont);
                    
                    // Rebuilt on every paint; ten lines at ten per page fit on one page, so
                    // drawWrappedText shows them all.
                    lines = new String[10];
                    lines[0] = "U start with 15 rice";
                    lines[1] = "cakes. Feed them to";
                    lines[2] = "the Sumo wrestlers";
                    lines[3] = "till they burst.";
                    lines[4] = "Create combos to earn ";
                    lines[5] = "more rice cakes. Get 5";
                    lines[6] = "bonus rice cakes for";
                    lines[7] = "each level cleared. ";
                    lines[8] = "How many levels can";
                    lines[9] = "u clear?";
                    
                    drawWrappedText(g, lines, width/2, 22, 10, 255, 255, 255, 68, 93, 39);
                    break;
                    
                case MENU_TOPSCORE:
                	drawFrame(g);
                    g.setColor(0xff0000);
                    g.fillRect(24, 20, 80, 15);// title
                    g.setColor(0x4b4437);
                    g.fillRect(24, 35, 80, 15);// titlebar
                    g.setColor(255, 255, 255);
                    g.fillRect(24, 50, 80, 60);// scores
                    g.setColor(0, 0, 0);	   // border
                    g.drawRect(24, 20, 80, 90);
                    g.drawRect(23, 19, 82, 92);
                    // line dividers
                    g.fillRect(24, 35, 80, 2);
                    g.fillRect(24, 50, 80, 2);
                    g.fillRect(64, 35, 2, 75);
                    
                    // draw data
                    g.setColor(0, 0, 0);
                    g.setFont(smallFont);
                    // Scores are right-aligned at x 100 and names left-aligned at x 27, rows 12 px
                    // apart from y 52, so five rows fit in the white area from y 50 to 110. The
                    // constructor fills names with empty strings, so every entry is set before
                    // this loop draws it.
                    for (int i = 0; i < 5; i++)
	                	g.drawString(scores[i] + "", 100, 52 + (i*12), Graphics.TOP|Graphics.RIGHT);
	                for (int i = 0; i < 5; i++)
	                	g.drawString(names[i], 27, 52 + (i*12), Graphics.TOP|Graphics.LEFT);
	                
	                // compose the header
	                g.setColor(255, 255, 255);
	                g.setFont(boldFont);
	                g.drawString("Name", 27, 38, Graphics.TOP|Graphics.LEFT);
	                g.drawString("Score", 100, 38, Graphics.TOP|Graphics.RIGHT);
	                g.drawString("TOP 5", width/2, 25, Graphics.TOP|Graphics.HCENTER);
                	
                    break;
                    
                case MENU_SUBMIT_SCORE:   
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, width, height);
                    g.setColor(0, 0, 0);
                    g.setFont(boldFont);
                    
                    lines = new String[7];
                    lines[0] = "Submit your score to";
                    lines[1] = "compete with gamers";
                    lines[2] = "all round the globe.";
                    lines[3] = "(This feature will";
                    lines[4] = "depend on carrier";
                    lines[5] = "networks and handest";
                    lines[6] = "compatibility. )";
                    drawFrame(g);
                    drawWrappedText(g, lines, width/2, 20, 8, 255, 255, 255, 68, 93, 39);
                    
                    g.setColor(0, 0, 0);
                    // Yes is over the left soft key, which selects and submits; the label on the
                    // right is over the back key, which declines.
                    drawOutlinedString(g, "Yes", 11, height-12, 255, 255, 255, 0, 0, 0);
                    drawOutlinedString(g, "N0", width-8, height - 12, 255, 255, 255, 0, 0, 0);
                    break;

                case MENU_ABOUT:
                    drawFrame(g);
                    g.setColor(255, 0, 0);
                    g.setFont(largeFont);
                    drawOutlinedString(g, "About Pufferplay", width/2, 5, 0, 0, 0, 255, 0, 0);
                    
                    g.setColor(0, 0, 0);
                    g.setFont(largeFont);
                    
                    lines = new String[9];
                    lines[0] = "Did you know that Fugu";
                    lines[1] = "is a fatal delicacy?";
                    lines[2] = "Now experience the ";
                    lines[3] = "same heart pounding";
                    lines[4] = "but yet deliciously";
                    lines[5] = "prepared menu of games";
                    lines[6] = "@www.pufferplay.example.";
                    lines[7] = "What r u waiting for?";
                    lines[8] = "Get Hooked!";
                    g.setFont(boldFont);
                    drawWrappedText(g, lines, width/2, 24, 10, 255, 255, 255, 68, 93, 39);
                    
                    break;
                    
                // Five buttons from y 43, 20 px lower than the main menu, leaving room for the
                // title drawn at y 8.
                case MENU_PAUSE:
                	drawFrame(g);
                	g.drawImage(menuTitle, 10, 8, Graphics.TOP|Graphics.LEFT);
                    // draw menu
                    for (int k = 0; k < buttonLabels.length; k++)
                        if (k == selection) {
                        	g.drawImage(buttonImage, width/2, 43 + (k * 14), Graphics.TOP|Graphics.HCENTER);
                        	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                            g.setColor(255, 0, 0);
                            drawOutlinedString(g, buttonLabels[k], width / 2, 44 + (k * 14), 0, 0, 0, 255, 0, 0);
                        } else {
                        	g.drawImage(buttonImage, width/2, 43 + (k * 14), Graphics.TOP|Graphics.HCENTER);
                            // and the entry's text above the button
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                            g.setColor(255, 255, 255);
                            drawOutlinedString(g, buttonLabels[k], width / 2, 44 + (k * 14), 0, 0, 0, 255, 255, 255);
                        }
                    
                	break;
                }
            }

            // Every press ends with repaint, so a state change shows without waiting for the
            // thread's next frame.
            public final void keyPressed(int keyCode) {
                switch (keyCode) {
                default:
                	break;
                case KEY_POUND: 
                case FullCanvas.KEY_SOFTKEY2:
                    // On the submit prompt the back key declines with showScoreStore(false).
                    // During the loading bar and intro it loads the menu first, as 5 does from the
                    // intro. Elsewhere it returns to the main menu.
                    if (state == MENU_SUBMIT_SCORE)
                    	showScoreStore(false);
                    else
                        state = state <= INTRO_ANIMATION ? LOAD_MENU : MENU_MAIN;
                    break;
                    
                // Star, 5 and soft keys 1 and 3 all act as select.
                case KEY_STAR:
                case FullCanvas.KEY_SOFTKEY1:
                case KEY_NUM5:
                case FullCanvas.KEY_SOFTKEY3:
                    activateSelection();
                    break;

                // Up wraps: from entry 0 it jumps to the last entry, 6 in the seven-item main menu
                // or 4 in the pause menu; both menus share selection.
                case KEY_NUM2:
                case FullCanvas.KEY_UP_ARROW: 
                    switch (state) {
                    case MENU_MAIN:
                        selection = selection <= 0 ? selection + (menuItems.length - 1)
                        		: selection - 1;
                        break;
                        
                    case MENU_PAUSE:
                            selection = selection <= 0 ? selection + (buttonLabels.length - 1)
                            		: selection - 1;
                        break;
                    }
                    break;

                // Down wraps from the last entry back to 0.
                case KEY_NUM8:
                case FullCanvas.KEY_DOWN_ARROW:
                    switch (state) {
                    case MENU_MAIN:
                            selection = selection >= menuItems.length - 1 ? 0 : selection + 1;
                            break;
                    case MENU_PAUSE:
                            selection = selection >= buttonLabels.length - 1 ? 0 : selection + 1;
                            break;
                    }
                        break;
                }
                
                repaint();
            }
            
            // The black fill shows wherever the background picture does not cover the screen.
            private void drawFrame(Graphics g) {
            	// draw background
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, width, height);
                g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
            }

            // triggers a specific action depending on the menu
            private void activateSelection() {
                // Acts on the current state and, in the two menus, on selection; the following
                // repaint does any loading and screen work.
                switch(state) {
				case MENU_PAUSE:
					switch(selection) {
						// Save: opens the submit prompt.
						case 0: // save
							state = MENU_SUBMIT_SCORE;
							break;
							
						// Continue keeps board, cakes and timer; phase is forced to SUMOS_FIRE,
						// and START_GAME reloads the game pictures and clears paused.
						case 1: // continue
							selection = 0;
							phase = SUMOS_FIRE;
							
							state = START_GAME;
							break;
							
						// Same reset as Start Game in the main menu. level has to be 1 before
						// nextConfucius runs, so the first-level text is chosen.
						case 2: // new
							randomizeBoard();
			                phase = MAN_INTRO;
			                for (int i = 0; i < 25; i++)
			                    cellTimers[i] = 0;
			                for (int i = 0; i < 36; i++)
			                    gameCanvas.flyers[i] = null;
			                bonusTimer = 0;
			                gameCanvas.textIndex = 0;
			                gameCanvas.riceCakes = 15;
			                gameCanvas.level = 1;
			                gameCanvas.nextConfucius();
			                timeLeft = 150*6;
			                
			                state = START_GAME;
			                break;
			                
						case 3:
							selection = 0;
							state = MENU_MAIN; // back
							break;
							
						// quit() asks the platform to end the MIDlet; nothing after it in this
						// switch runs any action.
						case 4: quit();
						default: break;
					}
					break;

                case MENU_SUBMIT_SCORE:
                    showScoreStore(true);
                    break;

                case INTRO_ANIMATION:
                	animTick = 0;
                	state = LOAD_MENU;
                	break;
                	
                // Hands the display to the scorecard screen and starts it.
                case MENU_SCORECARD:
	                	// show global scorecard
	                	System.out.println("asdasdasd");
	                    display.setCurrent(scorecardScreen);
	                    scorecardScreen.start();
		                break;
		                
                // On these info screens any select returns to the main menu.
                case MENU_HELP:
                case MENU_TOPSCORE:
                case MENU_ABOUT:
                    state = MENU_MAIN;
                    break;
                    
                case MENU_MAIN:
                    switch (selection) {
                    // Clears the blink and burst timers and all 36 flyer slots, and restores 15
                    // cakes, level 1 and 900 ticks before a fresh board. MAN_INTRO makes the game
                    // open with the sliding man and the level text.
                    case 0: // START A NEW GAME
                    	// erase everything
                    	for (int j = 0; j < 25; j++)
	                        cellTimers[j] = 0;
	                    for (int k = 0; k < 36; k++)
	                        gameCanvas.flyers[k] = null;
	                    bonusTimer = 0;
	                    gameCanvas.textIndex = 0;
	                    gameCanvas.riceCakes = 15;
	                    gameCanvas.level = 1;
	                    gameCanvas.nextConfucius();
	                    timeLeft = 150*6;
	                    phase = MAN_INTRO;
	                    randomizeBoard();
                    	
	                    // force jump to another state
	                    state = START_GAME;
                        break;

                    case 1: // GET HELP
                        state = MENU_HELP;
                        break;

                    // Flips the flag and the menu label together, so the label always names the
                    // current setting.
                    case 2: // SWAP SOUNDS (ON/OFF)
                        if (soundOn == 1) {
                            menuItems[2] = "Sound Off";
                            soundOn = 0;
                        } else if (soundOn == 0) {
                            menuItems[2] = "Sound On";
                            soundOn = 1;
                        }
                        break;

                    case 3: // HIGHSCORES
                        state = MENU_TOPSCORE;
                        break;

                    case 4: // SCORECARD
                        state = MENU_SCORECARD;
                        break;

                    case 5: // CREDITS
                        state = MENU_ABOUT;
                        break;
                        
                    case 6: // QUIT APP
                        quit();
                        break;
                    }
                    break;
                }
            }
        };
        
        // Created after menuCanvas; the menu's anonymous class reads gameCanvas only while
        // handling a key, by which time it is set.
        gameCanvas = new GameCanvas();
        
        // thread for repaint routines
        thread = new Thread(this);
        // In MIDP a repaint on a canvas that is not shown has no effect, so until startApp makes
        // menuCanvas current this loop only sleeps.
        thread.start();
        
        // Names start as empty strings so the top-score screen can draw them even when no saved
        // record is found.
        names = new String[5];
        for (int i = 0; i < 5; i++)
        	names[i] = "";
        scores = new int[5];
        // Slot 2 stays empty until LOAD_INTRO_FRAME fills it.
        introImages = new Image[3];
        
        // load images for intro sequence
        try {
            introImages[0] = Image.createImage("/introsumo1.png");
            introImages[1] = Image.createImage("/introsumo2.png");

            pointerImage = Image.createImage("/p.png");
            loadingImage = Image.createImage("/loading.png");
            background = Image.createImage("/bg.png");
            introTitle = Image.createImage("/intro_title.png");
        } catch(IOException ex) {
            ex.printStackTrace();
        }
        
        // check if there's any saved score
        loadScores();
        
        // initialize board
        randomizeBoard();
    }
    
    /*
     * canvas displaying the game itself
     */
    class GameCanvas extends FullCanvas {
    	
        // cursor selection
    	int cursorX;
    	/**
    	 * Cursor cell, column and row each 0 to 4; moveCursor wraps them at the edges.
    	 */
    	int cursorY;
        /**
         * Remaining shots, which is also the value handed to ScoreStore. Each shot costs one,
         * every fourth burst in one shot adds one and each cleared level adds five.
         */
        int riceCakes; 
        
        // current game's level and corresponding
        // confucius statement
        int level;
        
        // index of the lines being displayed at each page of the
        // confucius statement
        int textIndex;
        /**
         * Three-line window that drawTextPage scrolls; nextConfucius clears it.
         */
        String[] textLines;
        
        // fireballs shot by the bursting sumos
        Flyer[] flyers;
        
    	/**
    	 * Also sets the outer timer, phase and animTick, so building the canvas resets these
    	 * shared game fields.
    	 */
    	GameCanvas() {
    		textIndex = 0;
    		textLines = new String[] {"", "", ""};
    		level = 1;
    		timeLeft = 150 * 6;
    		riceCakes = 15;
    		cursorX = 0;
    		cursorY = 0;
    		flyers = new Flyer[36];
    		phase = MAN_INTRO;
    		animTick = 0;
    	}

        /**
         * Each paint draws one frame of the current phase and may switch phase; a LOAD_ phase
         * draws nothing and only loads a picture for the next frame.
         */
        public final void paint(Graphics g) {
            switch(phase) {
            case MAN_INTRO:
            	// draw bg
            	drawFrame(g);
            	
            	// display rice cakes left
            	g.drawImage(digitImages[riceCakes / 10], 47, 110, Graphics.TOP | Graphics.LEFT);
            	// Tens digit then units digit of riceCakes: for example 15 draws 1 at x 47 and 5
            	// at x 61.
            	g.drawImage(digitImages[riceCakes % 10], 61, 110, Graphics.TOP | Graphics.LEFT);
            	g.drawImage(xImage, 34, 111, Graphics.TOP | Graphics.LEFT);
            	// animTick climbs by 5 from 0, sliding the man in from x 128 to x 83; from 50 on
            	// he rests at x 78 and the level text scrolls, one tick per frame.
            	if (animTick < 50) {
            		g.drawImage(manImage, width - animTick, 48, Graphics.TOP | Graphics.LEFT);
        			animTick += 5;
            	}
            	if (animTick >= 50) {
            		g.drawImage(manImage, width - 50, 48, Graphics.TOP | Graphics.LEFT);
            		drawTextPage(g, lines);
            		animTick++;
            	}
                break;
                
            // Borrows the shared background field for the level-up picture; the LEVEL_UP key
            // handler loads the game background back before play resumes.
            case LOAD_LEVEL_UP:
                try {
                    background = Image.createImage("/introsumo1.png");
                } catch(IOException ex) {
                    ex.printStackTrace();
                }
                phase = LEVEL_UP;
                break;
                
            case SUMOS_FIRE:
            	drawFrame(g);
                
                g.setColor(255, 204, 0);
                g.setFont(boldFont);
                g.drawString("Level: " + level, 78, 107, Graphics.TOP | Graphics.LEFT);
                g.drawString("Time :" + timeLeft, 77, 117, Graphics.TOP | Graphics.LEFT);
                // draw sumos
                sumoActive = drawSumos(g);
                
                // slide the man out, the timer runs afterwards
                if (animTick > 0) {
                	// From the 50 set by the 5 key, animTick drops by 15 a frame: the man is drawn
                	// at x 78, 93, 108 and 123, then animTick is -10 and the timer starts.
                	g.drawImage(manImage, width - animTick, 48, Graphics.TOP | Graphics.LEFT);
                	animTick -= 15;
                }
                else {
                	// One tick per unpaused frame, so at the loop's 50 ms sleep the 900 ticks of a
                	// level last about 45 seconds.
                	if  (!paused)
                		timeLeft--;
                }
                
                // draw the cursor
                g.drawImage(focusImage, (cursorX * 21) + 12, cursorY * 21, Graphics.TOP | Graphics.LEFT);
                
                // draw rice cakes left
                g.drawImage(digitImages[riceCakes / 10], 47, 110, Graphics.TOP | Graphics.LEFT);
            	g.drawImage(digitImages[riceCakes % 10], 61, 110, Graphics.TOP | Graphics.LEFT);
            	g.drawImage(xImage, 34, 111, Graphics.TOP | Graphics.LEFT);
                
                // draw new flyers
                flyersActive = drawFlyers(g);
                
                // draw bonus text
                drawBonus(g);
                
                if (paused) {
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    g.setColor(255, 255, 255);
                    g.fillRect(0, height/2 - 10, width, 20);
                    g.setColor(0, 0, 0);
                    g.drawString("PAUSED", width/2, height/2-5, Graphics.TOP|Graphics.HCENTER);
                }
                
                // evaluate gamestate
                if (!flyersActive && riceCakes <= 0)
                	phase = LOAD_GAME_OVER;
                // This level-up check follows the cake check, so clearing the board with the last
                // cake still levels up; the timer check below overrides both.
                if (!sumoActive && !flyersActive)
                    phase = LOAD_LEVEL_UP;
                
                // evaluate timer
                if (timeLeft < 0)
                	phase = LOAD_GAME_OVER;
                
                break;

            // repaintTarget 1 moves the repaint thread back to the menu canvas, which opens on the
            // main menu with its pictures reloaded.
            case QUIT:
                unloadGameImages();
                loadMenuImages();
                repaintTarget = 1;
                state = MENU_MAIN;
                display.setCurrent(menuCanvas);
                break;
                
            case CONFIRM:
            	drawFrame(g);
            	g.setColor(0, 0, 0);
            	g.drawString("Yes", 5, 190, Graphics.TOP | Graphics.LEFT);
            	g.drawString("No", 174, 190, Graphics.TOP|Graphics.RIGHT);
                break;
                
            case LEVEL_UP:
                g.setColor(0xE8E4C7);
                g.fillRect(0, 0, width, height);
                g.setColor(255, 0, 0);
                g.drawImage(background, 59, 19, Graphics.TOP | Graphics.LEFT);
                g.setFont(boldFont);
                
                
                // display level
                lines = new String[6];
                lines[0] = "Confucius says : ";
                lines[1] = "Your skills";
                lines[2] = "improve";
                lines[3] = "you have moved ";
                lines[4] = "to the next";
                lines[5] = "level";
                drawWrappedText(g, lines, width/3, 10, 5, 255, 255, 255, 68, 93, 39);
                
                
                g.drawImage(boxImage, 0, 60, Graphics.TOP | Graphics.LEFT);
                // display rice cakes left
            	g.drawImage(digitImages[riceCakes / 10], 20, 84, Graphics.TOP | Graphics.LEFT);
            	g.drawImage(digitImages[riceCakes % 10], 32, 84, Graphics.TOP | Graphics.LEFT);
            	g.drawImage(xImage, 10, 84, Graphics.TOP | Graphics.LEFT);
                
                // The left labels match the star and left soft key handler, which opens the pause
                // menu; Level Up matches the pound and right soft key handler.
                drawOutlinedString(g, "Save Score", 34, height - 24, 0, 0, 0, 255, 255, 255);
                drawOutlinedString(g, "&Quit", 30, height - 12, 0, 0, 0, 255, 255, 255);
                drawOutlinedString(g, "Level Up", width - 28, height - 15, 0, 0, 0, 255, 255, 255);
                
                break;
                
            case GAME_OVER:
                g.setColor(0xE8E4C7);
                g.fillRect(0, 0, width, height);
                g.setFont(boldFont);
                drawOutlinedString(g, "Confucius says :", width/3, 10, 255, 255, 255, 68, 93, 39);
                drawOutlinedString(g, "Game Over", width/3+10, 22, 255, 255, 255, 68, 93, 39);
                // Draws the picture that LOAD_GAME_OVER put into background.
                g.drawImage(background, 14, 28, Graphics.TOP | Graphics.LEFT);
                break;
                
            case LOAD_GAME_OVER:
                try {
                    background = Image.createImage("/gameover_LOSE.png");
                } catch(IOException ex) {
                    ex.printStackTrace();
                }
                phase = GAME_OVER;
                break;

            default:
                break;
            }
        }

        /**
         * The status box at y 105 sits just below the grid, whose last row ends at y 104.
         */
        private void drawFrame(Graphics g) {
        	// draw background
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, width, height);
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(boxImage, 0, 105, Graphics.TOP | Graphics.LEFT);
        }
        
        /*
        * Draw combo bonus text on the middle of the screen
        */
        private void drawBonus(Graphics g) {
            // Counts bonusTimer down once per frame. Over the 10 frames set by a combo, the first
            // picture shows at counts 7 and 3 and the second on the other eight.
            if (bonusTimer != 0) {
                if ((bonusTimer % 4) > 2)
                    g.drawImage(comboBonusImage, width / 2, 36, Graphics.TOP | Graphics.HCENTER);
                else
                    g.drawImage(comboBonusImage2, width / 2, 36, Graphics.TOP | Graphics.HCENTER);
                
                bonusTimer--;
            }
        }
        
        /*
         * Draw sumos on their positions
         */
        private boolean drawSumos(Graphics g) {
            // Draws each cell at x 12 + 21 * column and y 21 * row and advances its timer. The
            // result is true if any cell still holds a sumo, which the level-up check uses.
            boolean isSumo = false;
            for (int j = 0; j < 5; j++)
                for (int i = 0; i < 5; i++) {
                    if (board[j][i] != 0) {
                        // Sizes 2 to 4 use picture size - 1 when normal and size + 2 when swollen,
                        // indices 4 to 6; size 1 has only picture 0 and its timer is cleared.
                        if (board[j][i] != 1) {
                        	// alternate between the swollen and normal frame after a hit
                            if (cellTimers[j * 5 + i] > 15) {
                                g.drawImage(sumoImages[(board[j][i] - 1) + 3], 12 + (i * 21), j * 21, Graphics.TOP | Graphics.LEFT);
                            } else if (cellTimers[j * 5 + i] <= 10) {
                                if (cellTimers[j * 5 + i] > 5) {
                                    g.drawImage(sumoImages[(board[j][i] - 1) + 3], 12 + (i * 21), j * 21, Graphics.TOP | Graphics.LEFT);
                                } else if (cellTimers[j * 5 + i] >= 0) {
                                    g.drawImage(sumoImages[board[j][i] - 1], 12 + (i * 21), j * 21, Graphics.TOP | Graphics.LEFT);
                                }
                            } else {
                            	g.drawImage(sumoImages[board[j][i] - 1], 12 + (i * 21), j * 21, Graphics.TOP | Graphics.LEFT);
                            }
                            if (cellTimers[j * 5 + i] != 0) {
                                cellTimers[j * 5 + i]--;
                            }
                        } else {
                            cellTimers[j * 5 + i] = 0;
                            g.drawImage(sumoImages[0], 12 + (i * 21), j * 21, Graphics.TOP | Graphics.LEFT);
                        }
                        isSumo = true;
                    }
                    // A burst leaves the cell empty with timer -1; the burst picture then shows
                    // while the timer is -1 to -5, and it resets to 0 once it passes -5.
                    if (cellTimers[j * 5 + i] < 0) {
                        g.drawImage(burstImage, 12 + (i * 21), j * 21, Graphics.TOP | Graphics.LEFT);
                        cellTimers[j * 5 + i]--;
                        if (cellTimers[j * 5 + i] < -5) {
                            cellTimers[j * 5 + i] = 0;
                        }
                    }
                }
            
            return isSumo;
        }
        
        /*
         * Draw new flyers
         */
        private boolean drawFlyers(Graphics g) {
            // Moves every flyer 10 px per frame and drops it at the grid edge or on its first hit.
            // The result is true if any slot was in use at the start of the frame, so the frame in
            // which the last flyer vanishes still counts as active.
            boolean hasFlyers = false;
            for (int i = 0; i < 36; i++) {
                if (flyers[i] != null) {
                    hasFlyers = true;
                    switch (flyers[i].direction) {
                    // The edge limits keep the later cell index within 0 to 4: a right flyer is
                    // dropped from x 95, and at x 94 its leading edge maps to column (94 - 12 +
                    // 20) / 21 = 4.
                    case 0: flyers[i].x -= 10;
                        if (flyers[i].x <= 13) flyers[i] = null;
                        break;
                    case 1: flyers[i].y -= 10;
                        if (flyers[i].y <= 1) flyers[i] = null;
                        break;
                    case 2: flyers[i].x += 10;
                        if (flyers[i].x >= 95) flyers[i] = null;
                        break;
                    case 3: flyers[i].y += 10;
                        if (flyers[i].y >= 83) flyers[i] = null;
                        break;
                    }
                    if (flyers[i] != null) {
                        // A hit removes the flyer before it is drawn, so it stops at the first
                        // occupied cell. Flyers spawned by that hit into later slots move in this
                        // same frame, and those in earlier slots move in the next.
                        if (flyerHitsCell(i)) flyers[i] = null;
                    }
                    if (flyers[i] != null) g.drawImage(fireImages[flyers[i].direction], flyers[i].x, flyers[i].y, Graphics.TOP | Graphics.LEFT);
                }
            }
            return hasFlyers;
        }
        
        /**
         * Maps the flyer's position to a cell and, if that cell holds a sumo, passes it to
         * hitCell, which may burst it and spawn more flyers at once.
         */
        private boolean flyerHitsCell(int i) {
        	boolean hit = false;
            if(i >= 36 ){
               System.out.println("asdasdasdas::"+i);
            }
            switch (flyers[i].direction) {
                // Left and up test the cell under the flyer's top-left corner, which after one 10
                // px step lies in the next cell: a left flyer from column 2 (x 54) moves to x 44,
                // column (44 - 12) / 21 = 1.
                case 0: // left
                case 1: // up
                    if (board[flyers[i].y / 21][(flyers[i].x - 12) / 21] != 0) {
                        hit = true;
                        hitCell((flyers[i].x - 12) / 21, flyers[i].y / 21);
                    }
                break;
                
                // Right tests the leading edge 20 px further on: from column 2 to x 64 gives (64 -
                // 12 + 20) / 21 = 3.
                case 2: // right
                    if (board[flyers[i].y / 21][(flyers[i].x - 12 + 20) / 21] != 0) {
                        hit = true;
                        hitCell((flyers[i].x - 12 + 20) / 21, flyers[i].y / 21);
                    }
                break;
                
                // Down tests the bottom edge in the same way: from row 2 (y 42) to y 52 gives (52
                // + 20) / 21 = 3.
                case 3: // down
                    if (board[(flyers[i].y + 20) / 21][(flyers[i].x - 12) / 21] != 0) {
                        hit = true;
                        hitCell((flyers[i].x - 12) / 21, (flyers[i].y + 20) / 21);
                    }
                break;
            }
            return hit;
        }
        
        /*
         * On each iteration on the loop, this method
         * displays only 3 lines of text.
         * It is called from the main paint method.
         */
        private void drawTextPage(Graphics g, String[] textToDraw) {
            // The scroll offset is (animTick - 50) % 12, 0 to 11 px. The queue shifts when it is
            // 0, first at animTick 50, so each line rises 12 px before the next one enters.
            g.drawImage(textboxImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setFont(boldFont);
        	
        	// every 12th frame, we push another line of text into the queue
        	if ((animTick-50) % 12 == 0) {
        		textLines[0] = textLines[1];
                textLines[1] = textLines[2];
        		
            	// Past the end of the text blank lines are pushed, so the text scrolls out before
            	// it restarts; with 4 lines textIndex runs 0 to 6 and resets on reaching 7.
            	if (textIndex < textToDraw.length)
            		textLines[2] = textToDraw[textIndex];
            	else 
            		textLines[2] = "";
            	
            	// advance in our line queue
                textIndex++;
                
            	// once the lines have scrolled out, reset index to 0
                if (textIndex == textToDraw.length+3)
                	textIndex = 0;
            }
        	
        	// paint each text line at the correct position
        	// and move them up by 1 pixel on each frame
        	int positionX = 51;
        	g.setColor(0, 0, 0);
    		// As the offset grows the bottom line rises from y 35 to 24, the middle from 23 to 12
    		// and the top from 11 to 0. The white strips below cover y 2 to 11 and 35 to 44, so
    		// lines appear and vanish behind them.
    		g.drawString(textLines[2], positionX, 35 - ((animTick-50) % 12), Graphics.TOP | Graphics.HCENTER);
        	g.drawString(textLines[1], positionX, 35 - ((animTick-50) % 12) - 12, Graphics.TOP | Graphics.HCENTER);
        	g.drawString(textLines[0], positionX, 35 - ((animTick-50) % 12) - 24, Graphics.TOP | Graphics.HCENTER);
        	
        	// clear the first and last lines with white pixels
        	g.setColor(255, 255, 255);
        	g.fillRect(6, 2, 90, 10);
        	g.fillRect(6, 35, 90, 10);
        }
        
        // Act on game events, according to the key pressed
        public final void keyPressed(int keyCode) {
            // No repaint here; a change shows on the repaint thread's next frame. Cursor keys are
            // applied after the phase switch, and only in SUMOS_FIRE.
            switch (keyCode) {
            default:
                break;
            
            case FullCanvas.KEY_SOFTKEY2:
            case KEY_POUND:
            	switch(phase) {
            	case SAVESCORE:
            		showScoreStore(false);
            		break;
            		
            	case SUMOS_FIRE:
            		paused = !paused; break;
            		
            	// Starts the next level. The game background is reloaded because LOAD_LEVEL_UP
            	// replaced it. level rises before nextConfucius, so a random saying replaces the
            	// level-1 text, and five cakes are added to those left.
            	case LEVEL_UP:
            		try {
    	                background = Image.createImage("/game_bg.png");
    	            } catch(IOException ex) {
    	                ex.printStackTrace();
    	            }
            		
            		// inicializa
            		level++;
	                for (int i = 0; i < 25; i++)
	                    cellTimers[i] = 0;
	                for (int i = 0; i < 36; i++)
	                    flyers[i] = null;
	                
	                nextConfucius();
	                bonusTimer = 0;
	                textIndex = 0;
	                timeLeft = 150*6;
	                
	                // add riceCake for every level completed
	                riceCakes += 5;
	                
	                randomizeBoard();
	                phase = MAN_INTRO;
            		break;

            	}
            	break;
            	
            // Leaves for the menu canvas through FROM_GAME. phase is kept, and the pause menu's
            // Continue resumes in SUMOS_FIRE.
            case FullCanvas.KEY_SOFTKEY1:
            case KEY_STAR:
            	switch(phase) {
            		case SUMOS_FIRE: 
            		case LEVEL_UP:
            			repaintTarget = 1;
    	        		state = FROM_GAME;
    	        		display.setCurrent(menuCanvas);
    	        		break;
            		case SAVESCORE:
                    	showScoreStore(true);
                    	break;
            	}
                break;
                
            case FullCanvas.KEY_SOFTKEY3:
            case KEY_NUM5:
                switch(phase) {
                case MAN_INTRO:
                	// 50 is where the slide-in ends, so SUMOS_FIRE slides the man out from x 78.
                	animTick = 50;
                	phase = SUMOS_FIRE;
                	break;
                case SUMOS_FIRE:
                	// A shot needs no flyers in the air and no pause, and the cake is spent
                	// even on an empty cell. Setting state to 0 next starts a fresh combo count
                	// for this shot.
                	if (!flyersActive && !paused) {
                        riceCakes--;
                        // reset the combo counter
                        state = 0;
                        hitCell(cursorX, cursorY);
                    }
                    break;
                // Game over: the next paint, in QUIT, returns to the main menu.
                case GAME_OVER:
                    phase = QUIT;
                    break;
                }
                break;
            }

            // Runs after the switch, so the 5 key that just entered SUMOS_FIRE also reaches
            // moveCursor, which ignores it.
            if (phase == SUMOS_FIRE)
                moveCursor(keyCode);
        }

        /**
         * Size 4 bursts: the cell empties, shows the burst picture, sends four flyers and adds one
         * to the burst count in state. Any other value, 0 included, grows by one and starts the
         * 20-frame blink, so a shot at an empty cell places a size-1 sumo.
         */
        private void hitCell(int x, int y) {
            if (board[y][x] == 4) {
                board[y][x] = 0;
                cellTimers[y * 5 + x] = -1;
                spawnFlyers(x, y);
                // Every fourth burst from one shot gives a cake and 10 frames of the bonus
                // picture, then the count restarts; a chain of 9 bursts gives 2 cakes.
                state++;
                if (state == 4) {
                	riceCakes++;
                    bonusTimer = 10;
                    state = 0;
                }
            } else {
                board[y][x]++;
                cellTimers[y * 5 + x] = 20;
            }
        }
        
        /**
         * Starts at the top-left pixel of the cell it leaves, on the same 21 px grid that
         * drawSumos uses.
         */
        class Flyer {
            int x;
            int y;
            int direction; // 0 left, 1 up, 2 right, 3 down
            Flyer(int col, int row, int direction) {
                x = 12 + col * 21;
                y = row * 21;
                this.direction = direction;
            }
        }

        /**
         * Fills the first four free slots of 36 with directions 0, 1, 2 and 3 in that order, and j
         * = 100 ends the scan once four are placed. With fewer than four free slots the later
         * directions are not launched.
         */
        private void spawnFlyers(int x, int y) {
            int i = 0;
            for (int j = 0; j < 36; j++) {
                if (flyers[j] == null) {
                    flyers[j] = new Flyer(x, y, i);
                    i++;
                }
                if (i == 4) j = 100;
            }
        }
        
        /*
         * Generates a new Confucius statement.
         * Every statement is slowly scrolled upwards, 3 lines at a time.
         * Every line needs to be smaller than the screen's width.
         */
        public final void nextConfucius() {
            // Clears the three-line window and fills the shared lines array that MAN_INTRO
            // scrolls; level 1 gets the fixed prompt and returns early.
            textLines = new String[3];
            textLines[0] = "";
            textLines[1] = "";
            textLines[2] = "";
            if (level == 1) {
                lines = new String[4];
                lines[0] = "Confucius says:";
                lines[1] = "Read instructions ";
                lines[2] = "first to play ";
                lines[3] = "Supersize Sumo";
                return;
            }
            // Picks one of nine sayings. Math.abs leaves Integer.MIN_VALUE negative, which lands
            // in default and keeps the previous lines.
            switch (Math.abs(random.nextInt()) % 9) {
                default:
                    break;

                case 0:
                    lines = new String[4];
                    lines[0] = "Confucius says: ";
                    lines[1] = "Sumo Wrestler so fat";
                    lines[2] = "people jog around";
                    lines[3] = "him for exercise";
                    break;

                case 1:
                    lines = new String[6];
                    lines[0] = "Confucius says: ";
                    lines[1] = "Sumo Wrestler";
                    lines[2] = "so fat";
                    lines[3] = "when he lies on";
                    lines[4] = "beach no one";
                    lines[5] = "else gets sun";
                    break;

                case 2:
                    lines = new String[5];
                    lines[0] = "Confucius says: ";
                    lines[1] = "Sumo Wrestler";
                    lines[2] = "so fat";
                    lines[3] = "he has to buy 2";
                    lines[4] = "airplane tickets";
                    break;

                case 3:
                    lines = new String[6];
                    lines[0] = "Confucius says: ";
                    lines[1] = "Sumo Wrestler";
                    lines[2] = "so fat";
                    lines[3] = "when he farted, ";
                    lines[4] = "he launched";
                    lines[5] = "himself into space";
                    break;

                case 4:
                    lines = new String[7];
                    lines[0] = "Confucius says: ";
                    lines[1] = "Sumo Wrestler";
                    lines[2] = "so fat";
                    lines[3] = "he sat on the";
                    lines[4] = "beach and";
                    lines[5] = "Greenpeace threw";
                    lines[6] = "him in the sea";
                    break;

                case 5:
                    lines = new String[5];
                    lines[0] = "Confucius says: ";
                    lines[1] = "Sumo Wrestler";
                    lines[2] = "so fat";
                    lines[3] = "he shows";
                    lines[4] = "up on radar";
                    break;

                case 6:
                    lines = new String[6];
                    lines[0] = "Confucius says: ";
                    lines[1] = "Sumo Wrestler";
                    lines[2] = "so fat";
                    lines[3] = "the circus uses";
                    lines[4] = "him as a ";
                    lines[5] = "trampoline";
                    break;

                case 7:
                    lines = new String[6];
                    lines[0] = "Confucius says: ";
                    lines[1] = "Sumo Wrestler";
                    lines[2] = "so fat";
                    lines[3] = "when he enters";
                    lines[4] = "elevator, it";
                    lines[5] = "has to go down";
                    break;

                case 8:
                    lines = new String[5];
                    lines[0] = "Confucius says: ";
                    lines[1] = "Sumo Wrestler";
                    lines[2] = "so fat";
                    lines[3] = "he can climb";
                    lines[4] = "Mount Fuji in one";
                    break;
            }
        }
        
        /*
         * Change focus point in the screen
         */
        private void moveCursor(int keyCode) {
            // Wraps on each axis: up from row 0 goes to row 4, and right from column 4 goes to
            // column 0.
            switch (keyCode) {
            case KEY_NUM2:
            case FullCanvas.KEY_UP_ARROW:
                cursorY = cursorY <= 0 ? cursorY + 4 : cursorY - 1;
                break;
            case KEY_NUM6:
            case FullCanvas.KEY_RIGHT_ARROW:
                cursorX = cursorX >= 4 ? 0 : cursorX + 1;
                break;
            case KEY_NUM4:
            case FullCanvas.KEY_LEFT_ARROW:
                cursorX = cursorX <= 0 ? cursorX + 4 : cursorX - 1;
                break;
            case KEY_NUM8:
            case FullCanvas.KEY_DOWN_ARROW:
                cursorY = cursorY >= 4 ? 0 : cursorY + 1;
                break;
            default:
                break;
            }
        }
    }

	public void startApp() {
		// A resume after pauseApp carries on where the MIDlet was.
		if (display != null)
			return;
		// initialize variables
    	animTick = 0;
        // These are set on the first call, when the display is fetched and the menu shown.
        state = LOADING;
        // -1 makes the repaint thread drive menuCanvas for the loading bar.
        repaintTarget = -1;
        phase = MAN_INTRO;

        // start the application
        if (display == null) {
            // Making menuCanvas current is what lets the thread's repaints start painting.
            display = Display.getDisplay(this);
            display.setCurrent(menuCanvas);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean b) {
    }

    /**
     * Clearing thread ends run() after its current sleep. notifyDestroyed then tells the platform
     * the MIDlet has ended, and the platform does not call destroyApp itself after it.
     */
    public final void quit() {
		// kill background thread
        thread = null;
		destroyApp(true);
		// request termination
		notifyDestroyed();
    }
    
    /*
     * Loads the saved score
     */
    private void loadScores() {
    	// Expects the record as
    	// name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%session&token$code+,
    	// for example A@3/B*2~C^1(D)0!E#0%s&t$c+. Each field is cut at the first occurrence of
    	// each sign, so a name holding one of these signs shifts the cuts.
    	ScoreStore.load();
        // Only a non-empty record is parsed; otherwise the names stay empty and the scores zero.
        if(ScoreStore.savedData != null && !ScoreStore.savedData.equals("")) {
        	/*
        	 * extract the five user names and scores and the remaining fields
        	 */
           try {
                names[0] = ScoreStore.savedData.substring(0, ScoreStore.savedData.indexOf('@'));
                scores[0] = Integer.parseInt(ScoreStore.savedData.substring(ScoreStore.savedData.indexOf('@') + 1, ScoreStore.savedData.indexOf('/')));
                names[1] = ScoreStore.savedData.substring(ScoreStore.savedData.indexOf('/') + 1, ScoreStore.savedData.indexOf('*'));
                scores[1] = Integer.parseInt(ScoreStore.savedData.substring(ScoreStore.savedData.indexOf('*') + 1, ScoreStore.savedData.indexOf('~')));
                names[2] = ScoreStore.savedData.substring(ScoreStore.savedData.indexOf('~') + 1, ScoreStore.savedData.indexOf('^'));
                scores[2] = Integer.parseInt(ScoreStore.savedData.substring(ScoreStore.savedData.indexOf('^') + 1, ScoreStore.savedData.indexOf('(')));
                names[3] = ScoreStore.savedData.substring(ScoreStore.savedData.indexOf('(') + 1, ScoreStore.savedData.indexOf(')'));
                scores[3] = Integer.parseInt(ScoreStore.savedData.substring(ScoreStore.savedData.indexOf(')') + 1, ScoreStore.savedData.indexOf('!')));
                names[4] = ScoreStore.savedData.substring(ScoreStore.savedData.indexOf('!') + 1, ScoreStore.savedData.indexOf('#'));
                scores[4] = Integer.parseInt(ScoreStore.savedData.substring(ScoreStore.savedData.indexOf('#') + 1, ScoreStore.savedData.indexOf('%')));
                savedSessionId = ScoreStore.savedData.substring(ScoreStore.savedData.indexOf('%') + 1, ScoreStore.savedData.indexOf('&'));
                savedToken = ScoreStore.savedData.substring(ScoreStore.savedData.indexOf('&') + 1, ScoreStore.savedData.indexOf('$'));
                savedCode = ScoreStore.savedData.substring(ScoreStore.savedData.indexOf('$') + 1, ScoreStore.savedData.indexOf('+'));
            }
            catch(Exception ex) {
                // On a parse failure, fields read before it keep their values and the rest stay as
                // initialised, with empty names and zero scores.
                System.out.println(ex);
                System.out.println("xxxxxxxxxxxx");
                return;
            }
        }
    }
    
    /**
     * Passes the submit flag and the current rice cake count to ScoreStore and shows it.
     */
    private void showScoreStore(boolean submit) {
        // A new ScoreStore is built on each call and replaces the current screen.
        ScoreStore scoreStore = new ScoreStore(submit, gameCanvas.riceCakes, this);
        display.setCurrent(scoreStore);
    }
    
    /**
     * Restores bg.png into the shared background, which the game pictures overwrite, along with
     * the button and title.
     */
    public final void loadMenuImages() {
        try {
            background = Image.createImage("/bg.png");
            buttonImage = Image.createImage("/btn.png");
            menuTitle = Image.createImage("/menu_title.png");
            Image.createImage("/arrowd.png");
            Image.createImage("/arrowu.png");
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * background is kept here; loadGameImages replaces it next.
     */
    public final void unloadMenuImages() {
    	buttonImage = null;
    	menuTitle = null;
        System.gc();
    }
    
    /**
     * The arrays are allocated before loading, so a failed load leaves that entry and all later
     * ones null. Sumo, fire and digit pictures are named by index plus one or, for digits, by the
     * digit itself.
     */
    public final void loadGameImages() {
        // initialize variables
        sumoImages = new Image[7];
        fireImages = new Image[4];
        digitImages = new Image[10];
        
        try {
            xImage = Image.createImage("/x.png");
            background = Image.createImage("/game_bg.png");
            focusImage = Image.createImage("/focuspane.png");
            manImage = Image.createImage("/man.png");
            textboxImage = Image.createImage("/textbox.png");
            burstImage = Image.createImage("/burst.png");
            comboBonusImage = Image.createImage("/combo_bonus.png");
            comboBonusImage2 = Image.createImage("/combo_bonus2.png");
            boxImage = Image.createImage("/box.png");

            for (int i = 0; i < 4; i++)
                fireImages[i] = Image.createImage("/fire" + (i + 1) + ".png");

            for (int i = 0; i < 7; i++)
                sumoImages[i] = Image.createImage("/sumo" + (i + 1) + ".png");
            
            for (int i = 0; i < 10; i++)
                digitImages[i] = Image.createImage("/" + i + ".png");

        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * background is left for the next load, which replaces it.
     */
    public final void unloadGameImages() {
    	boxImage = null;
    	fireImages = null;
    	sumoImages = null;
    	digitImages = null;
    	xImage = null;
    	focusImage = null;
    	manImage = null;
    	textboxImage = null;
    	burstImage = null;
    	comboBonusImage = null;
    	comboBonusImage2 = null;
        System.gc();
    }
    
    /**
     * Paints only the bottom 20 px strip and leaves the rest of the frame as it is.
     */
    public final void drawLoading(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, height - 20, width, 20);
        g.setColor(0, 0, 0);
        drawOutlinedString(g, "LOADING...", width/2, height - 20, 0, 0, 0, 255, 255, 255);
    }
    
    /*
     * Draws the current page of the given lines, linesPerPage lines
     * per page, 10 pixels apart, each with an outline.
     */
    public final void drawWrappedText(Graphics g, String[] textToDraw, int x, int y,
    		int linesPerPage, int outlineRed, int outlineGreen, int outlineBlue,
    		int fillRed, int fillGreen, int fillBlue) {
    	
    	// pageCount is the ceiling of length / linesPerPage, so 6 lines at 5 per page give 2;
    	// linesPerPage must not be 0.
    	pageCount = (textToDraw.length % linesPerPage == 0)
                ? textToDraw.length / linesPerPage
                : (textToDraw.length / linesPerPage) + 1;
        
        // A page of 0, the field's start value, becomes 1.
        page = page < 1 ? 1 : page;
        page = page > pageCount ? pageCount : page;
        
        // Each line goes 10 px below the one before it, starting at y. Setting i to 100 ends the
        // loop after the text's last line when the final page is short.
        for (int i = (page * linesPerPage) - linesPerPage; i < (page * linesPerPage); i++) {
            drawOutlinedString(g, textToDraw[i], x, y + (i - (page * linesPerPage) + linesPerPage) * 10, outlineRed, outlineGreen, outlineBlue, fillRed, fillGreen, fillBlue);
            if (i == textToDraw.length - 1)
                i = 100;
        }
    }
    
    /*
     * Draws a string with a one-pixel outline: four shifted copies
     * in the outline color, then the string itself in the fill color.
     */
    public static void drawOutlinedString(Graphics g, final String string, final int stringX, final int stringY,
    		final int outlineRed, final int outlineGreen, final int outlineBlue, final int fillRed, final int fillGreen,
    		final int fillBlue) {
    	
    	// Leaves the color at the fill color, so a setColor just before a call does not change the
    	// text, and the next drawing starts in the fill color.
    	g.setColor(outlineRed, outlineGreen, outlineBlue);
        g.drawString(string, stringX - 1, stringY, Graphics.TOP | Graphics.HCENTER);
        g.drawString(string, stringX + 1, stringY, Graphics.TOP | Graphics.HCENTER);
        g.drawString(string, stringX, stringY + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(string, stringX, stringY - 1, Graphics.TOP | Graphics.HCENTER);
        g.setColor(fillRed, fillGreen, fillBlue);
        g.drawString(string, stringX, stringY, Graphics.TOP | Graphics.HCENTER);
    }

    // keeps repainting the active canvas
    public void run() {
    	// Repaints once a frame, about 50 ms, until quit() clears thread. Targets 0, 1 and -1
    	// drive the menu canvas, 2 drives the game canvas, and any other value repaints nothing.
    	while(thread != null) {
	    	switch(repaintTarget) {
				case 1:
				case 0:
				case -1:
			    	menuCanvas.repaint();
	            	break;
	            case 2:
			    	gameCanvas.repaint();
	            	break;
	    	}
	    	try {
	    		// The sleep sets the frame rate: the game timer and every animation count advance
	    		// once per repaint.
	    		Thread.sleep(50);
	    	} catch (InterruptedException ex) {}
    	}
    }
    

    // fills the board with random sumo sizes
    public final void randomizeBoard() {
        // Each cell takes a remainder from 0 to 12: three of 13 give empty, three size 1, three
        // size 2, two size 3 and two size 4, so about 15 percent of cells start ready to burst.
        for (int j = 0; j < 5; j++) {
            for (int i = 0; i < 5; i++) {
                switch(Math.abs(random.nextInt()) % 13) {
                // Reached only by a negative remainder, which Math.abs leaves for
                // Integer.MIN_VALUE; the cell then keeps its previous value.
                default:
                    break;

                case 2:
                case 1:
                case 0: 
                    board[j][i] = 0;
                    break;

                case 4:
                case 5:
                case 3: 
                    board[j][i] = 1;
                    break;

                case 7:
                case 8:
                case 6:
                    board[j][i] = 2;
                    break;

                case 10:
                case 9:
                    board[j][i] = 3;
                    break;

                case 11:
                case 12:
                    board[j][i] = 4;
                    break;
                }
            }
        }
    }

}
