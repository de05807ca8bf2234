/*
 * A complete bubble-shooter game in one libGDX class that takes both the application lifecycle
 * callbacks and raw input. The string status picks the screen. InitScreen clears the stage and
 * rebuilds that screen's actors into grpGame, and render runs the per-screen update each frame
 * before the stage acts and draws. In play, masField is a flat fw*fh grid: MoveBall flies the
 * shot, NewItem places it, CheckDelete flood-fills matches through masDelete, CheckDrop marks
 * unsupported balls and DropBalls animates them. A countdown in CountTime shifts rows down through
 * SlideBalls, and CheckEnd or a reached goal calls EndGame, which opens a splash after one second.
 * Many methods reuse shared scratch fields such as obj, objItem, rect, str, lbl, rowEven and cell,
 * so a call can overwrite values its caller set.
 */
package com.pelviza.bubbleshooter;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * It is registered as the input processor in create, and the stage is not, so every touch reaches
 * the stage's buttons only through the touchDown, touchUp and touchDragged forwards below.
 */
public class BubbleShooter implements ApplicationListener, InputProcessor {
	//screen
	int 		W,H;
	
	/**
	 * ss is the screen width divided by WC, and it multiplies every pixel size of buttons, fonts
	 * and sprites; for example a 1280-pixel-wide screen gives ss 1.6, so a 48-unit button is about
	 * 76 pixels.
	 */
	float 		ss; 		//screen scale
	int 		WC = 800; 	//correction width
	int 		HC = 480; 	//correction height
	
	/**
	 * Read and set only by the loader thread in InitLoading; once true, that thread's loop does no
	 * more work.
	 */
	boolean 	load;
	float 		frameLoad;
	
	/**
	 * True from EndGame until CloseSplash; the pause, music and sound buttons ignore clicks while
	 * it is set.
	 */
	boolean 	splash;
	/**
	 * timerEnd starts the delay between EndGame and the splash, and frameEnd accumulates its
	 * seconds in CountTimeEnd.
	 */
	boolean 	timerEnd;
	float 		frameEnd;
	/**
	 * While true, DrawTextResult grows imgResult each unpaused frame and removes it after 30
	 * frames.
	 */
	boolean 	showResult;
	/**
	 * One of "win", "life" or "lose", kept by ShowSplash so CloseSplash knows where to go next.
	 */
	String 		splashResult;
	String 		gameResult;
	
	//sprites //images
	TextureRegion 					rect, rect2;
	TextureRegion[][] 				rects;
	TextureRegion[] 				aniReg;
	TextureRegion[][] 				aniRegs;
	Animation 						aniBomb;
	
	/**
	 * Textures are loaded once in create and released in dispose; screens build Images and
	 * TextureRegions over them on every rebuild.
	 */
	Texture	imgBGGame;
	Texture	imgBGMenu;
	Texture	imgBGOptions;
	Texture	imgBLevelBG;
	Texture	imgBShoot;
	Texture	imgBalls;
	Texture	imgBorder;
	Texture	imgButtonBG;
	Texture	imgButtonMusic;
	Texture	imgButtonPause;
	Texture	imgButtonSound;
	Texture	imgDino;
	Texture	imgCrab;
	Texture	imgCrabSpeech;
	Texture	imgGun;
	Texture	imgGunBase;
	Texture	imgSplash;
	Texture	imgShell;
	Texture	imgTextEnd;
	Texture	imgTextResult;
	Texture	imgTitle;

	/**
	 * Banner shown for a large shot; DeleteBalls creates it and DrawTextResult animates it and
	 * removes it.
	 */
	Image	imgResult;
	
	/**
	 * Side length of the square in-game buttons (pause, music, sound), 48*ss; InitText and
	 * CheckControls also use it to keep the top strip clear.
	 */
	int		bGameWidth,bGameHeight;
	Image 	btn;
	Image 	btnPause;
	Image 	btnMusic;
	Image 	btnSound;
	Image 	btnMenu;
	Image 	btnShoot;
	int		buttonWidth;
	int		buttonHeight;
	
	String StringAuthor;
	String StringBalls;
	String StringClose;
	String StringCredits;
	String StringEnterName;
	String StringExit;
	String StringHelp;
	String StringLevel;
	String StringLevels;
	String StringLife;
	String StringMenu;
	String StringNext;
	String StringOptions;
	String StringPlay;
	String StringPlayer;
	String StringScore;
	String StringScores;
	String StringTime;
	Label.LabelStyle 				lblStyle;
	Label.LabelStyle 				lblStyleBig;
	Label 							lblLevel, lblTime, lblScore, lblBalls, lblLife, lblFPS, lbl;

	Image	img;
	Actor	actor;
	Actor	actBGStats;
	boolean mouseDown;
	int 	mouseX;
	int 	mouseY;
	
	Array<Integer> mas = new Array<Integer>();
	/**
	 * Work queue of same-coloured cells for one landing: entry 0 is the ball just placed by
	 * NewItem, CheckDelete appends matches, and DeleteBalls clears it at the end whether or not
	 * anything was removed.
	 */
	Array<GameObject> masDelete = new Array<GameObject>();
	/**
	 * Field cells in row-major order, index = row*fw + column, so it holds fw*fh = 198 entries;
	 * entries persist for the whole level and visible tells whether a cell holds a ball.
	 */
	Array<GameObject> masField = new Array<GameObject>();
	Array<GameObject> masObject = new Array<GameObject>();
	/**
	 * Ten entries, highest first, read from preference keys scores1 to scores10 and written back
	 * by SaveScores.
	 */
	Array<GameObject> masScores = new Array<GameObject>();
	/**
	 * Floating "+points" labels; DrawTextScore moves each one up and removes it.
	 */
	Array<GameObject> masTextScore = new Array<GameObject>();
	/**
	 * Main-menu labels; a label's index becomes the button name suffix that InitMenu's click
	 * handler maps to a screen.
	 */
	Array<String> masMenu = new Array<String>(6);
	Array<String> masHelp = new Array<String>();
	/**
	 * Scratch objects shared by several methods; their contents are only meaningful inside the
	 * method that last set them.
	 */
	GameObject 	obj;
	GameObject 	obj2;
	GameObject 	objTextScore;
	/**
	 * objBall is the loaded or flying shot and keeps the same object across shots; objBallNext is
	 * the preview drawn at the gun base whose colour is handed over after each landing.
	 */
	GameObject 	objBall 	= new GameObject();
	GameObject 	objBallNext = new GameObject();
	GameObject 	objGun 		= new GameObject();
	GameObject 	objGunBase 	= new GameObject();
	GameObject 	objField 	= new GameObject();
	/**
	 * Holds the grid position of the last touch the stage accepted, filled in touchDown.
	 */
	GameObject 	objMouse 	= new GameObject();
	/**
	 * Scratch slots for field cells and their neighbours; CheckDrop uses objItem2 to objItem9 for
	 * the cells around objItem.
	 */
	GameObject 	objItem 	= new GameObject();
	GameObject 	objItem2 	= new GameObject();
	GameObject 	objItem3 	= new GameObject();
	GameObject 	objItem4 	= new GameObject();
	GameObject 	objItem5 	= new GameObject();
	GameObject 	objItem6 	= new GameObject();
	GameObject 	objItem7 	= new GameObject();
	GameObject 	objItem8 	= new GameObject();
	GameObject 	objItem9 	= new GameObject();
	GameObject 	objItemNew;
	GameObject 	objItemTemp;
	GameObject 	objTextCrab = new GameObject();
	
	//vectors
	Vector2 		gravity = new Vector2(0, -10);
	Vector2 		point = new Vector2();
	Vector2[] 		points;
	/**
	 * Screen position where the current aiming touch began; RotateGun turns the gun by the
	 * horizontal distance from here.
	 */
	Vector2 		posPre  = new Vector2();
	
	//particles
	ParticleEffect 		parEffect;
	ParticleEffect 		parEffect2;
	ParticleEmitter 	parEmitter;
	
	//bitmap font
	BitmapFont 	font; 
	BitmapFont 	fontSmall;
	BitmapFont 	fontTitle;
	
	FPSLogger fps = new FPSLogger();
	
	//main
	SpriteBatch batch;
	Thread 		thread;
	/**
	 * While true, CountTimeLoad counts toward its five-second limit and then switches to the menu.
	 */
	boolean 	timerLoad;
	boolean 	drawDebug;
	boolean 	start; 
	/**
	 * Set when a touch starts below the top button strip; releasing it then fires a shot, so
	 * touches that begin on the buttons never shoot.
	 */
	boolean 	touched;
	/**
	 * Set by CheckCell when the current CheckDelete call queues at least one new match.
	 */
	boolean 	found;
	boolean 	rotate;
	
	/**
	 * Equals colsLevels*rowsLevels (10*6), so every level has one button on the level-select
	 * screen.
	 */
	int maxLevel = 60;
	int levelStartX, levelStartY;
	int levelX, levelY;
	int levelWidth, levelHeight;
	int levelSpaceX, levelSpaceY;
	/**
	 * Highest unlocked level, clamped to 1..maxLevel on load and only ever raised by SaveInfo.
	 */
	int levelNum,levelSaved,levelNumPre;
	int menuX, menuY;
	int menuWidth, menuHeight;
	int menuStartX, menuStartY;
	int menuNum,menuNumPre;
	int menuSpace;
	int num,n;
	int id;
	int c, k;
	
	int colsLevels = 10, rowsLevels = 6;
	int[] masLevel;
	
	int scoreLevel,scoreHigh,scorePerDrop,scorePerShot,scorePerItem;
	int collectCount, collectAll;
	
	/**
	 * Field size in cells: fw columns and fh rows. cellSize is H/(fh+2), which leaves one cell of
	 * margin above and below the 18 rows.
	 */
	int fw = 11,fh = 18;

	int cell, cell2, cellNear;
	int dist, distX, distY;
	
	/**
	 * Number of top rows that start filled, computed per level in InitItems.
	 */
	int limitRows;
	/**
	 * Number of ball colours; a ball's type is 0 to 5 and selects a 64-pixel column of balls.png.
	 */
	int numRows,numCols, numBalls = 6;
	/**
	 * Scratch flag for the parity of the row being handled; odd rows sit half a cell to the right
	 * of even rows, so neighbour and column rules differ by parity.
	 */
	boolean rowEven;
	
	int rnd;
	int shellDir = 1;
	int dirDolpin = 2;
	int dolphinWayLimit;
	int xp,yp;
	/**
	 * sx is the screen x of the field's first column after a one-cell border; sy is the one-cell
	 * top margin. Both are set in create from cellSize.
	 */
	int sx = 0, sy = 0; //screen x,y
	int camShiftX, camShiftY;
	int xPos, yPos;
	/**
	 * Lives left; CheckEnd removes one per overflow while life is above zero, so starting at 2 the
	 * third overflow ends the game.
	 */
	int score, life = 2, level;
	int xGun, xGunPre;
	int xStart, yStart;
	int countShellShiver;
	/**
	 * countBalls counts balls removed by matches this level, countBallsPerLevel is the goal, and
	 * countBallsLeft is the remaining number shown in the HUD, never below zero.
	 */
	int countBalls,countBallsLeft, countBallsPerLevel;
	/**
	 * countTimerSlide is the number of seconds between row shifts; countSec is the countdown shown
	 * as Time.
	 */
	int countSlide, countTimerSlide, countSec;
	int countBallsPerShot,countBallsPerShotTotal;	
	int countgunAngle, countTextResult;
	int countBallsDrop,countBallsNear;
	/**
	 * Row of textResult.png used for the banner: 0, 1 or 2 as the shot size grows.
	 */
	int typeResult;
	int hits;
	int crabDir = 1;
	int numGoals;

	/**
	 * frameTime collects seconds for the slide countdown and goes back to 0 at each tick.
	 */
	float frame, frameTime;
	
	/**
	 * gunAngle is in degrees, clamped to -45..45 with positive meaning right; gunAngleOld is the
	 * angle at the last shot and is the base for the next drag.
	 */
	float gunAngle,gunAngleOld;
	float rotX, rotY;
	
	float dt;
	
	InputProcessor inputProc;
	Input.TextInputListener textListener;
	Preferences prefs;
	Input input;
	
	Stage stage;
	/**
	 * grpGame holds every actor of the current screen and is emptied by InitScreen; grpSplash is
	 * the end-of-round panel added inside it.
	 */
	Group grp, grpGame, grpSplash;
	float cellSize; //size of one field cell

	/**
	 * Stops time, ball motion, drops and floating text in DrawScreenGame; EndGame and ShowSplash
	 * also set it.
	 */
	boolean paused;
	
	GL20 gl;
	
	Music music;
	Sound SoundAttach;
	Sound SoundGunRotate;
	Sound SoundGunShoot;
	Sound SoundMenuEnter;
	Sound SoundMenuSelect;
	Sound SoundSplash;
	
	/**
	 * Player toggles for effects and music; each play call checks them.
	 */
	boolean soundPlay 	= true;
	boolean musicPlay 	= true;
	
	boolean buttonOver;

	/**
	 * Current screen: "load", "menu", "levels", "game", "scores", "info" or "end". render compares
	 * it with ==, which matches because every assignment in this class uses a string literal and
	 * Java interns literals.
	 */
	String status;
	/**
	 * Scratch text; click handlers overwrite it with the clicked actor's name.
	 */
	String str;
	String message;

	String playerName = "PLAYER1";
	String[] masTextCrab;
	String gameFolder = "bubbleshooter";
	/**
	 * When true, menu and splash transitions call the handler's ShowAds, and EndGame calls its
	 * showInter.
	 */
	boolean android = true;
	String Lang;
	
	/**
	 * Handler passed to the constructor; its methods are called only when android is true.
	 */
	private IActivityRequestHandler function;
	
	public BubbleShooter(IActivityRequestHandler handler) {
		function = handler;
	}

	@Override
	public void create () {
		status = "menu";
		
		// All layout is in screen pixels taken from these, because the stage viewport is set to W
		// by H.
		W = Gdx.graphics.getWidth();
		H = Gdx.graphics.getHeight();
		// For example, W 800 gives ss 1 and W 1600 gives ss 2.
		ss = W / (float)WC;
		
		bGameWidth = (int)(48*ss);
		bGameHeight = (int)(48*ss);
		buttonWidth = (int)(128*ss);
		buttonHeight = (int)(48*ss);
		
		menuWidth = (int)(160*ss);
		menuHeight = (int)(64*ss);
		menuSpace = (int)(0*ss);
		
		level = 1;
		// With H 480, cellSize is 480/20 = 24. sx centres an area fw+2 cells wide and then skips
		// one border cell: on an 800-pixel screen, (800 - 13*24)/2 + 24 = 268.
		cellSize = H / (float)(fh + 2);
		sx = (int) (((W - (fw + 2) * cellSize) / 2) + cellSize);
		sy = (int) (cellSize);

		gl = Gdx.graphics.getGL20();
		
		input = Gdx.app.getInput();
		// This class takes input directly; setCatchBackKey lets keyDown receive the Android BACK
		// key.
		input.setInputProcessor(this);
		input.setCatchBackKey(true);  	
		
		prefs = Gdx.app.getPreferences(gameFolder);
		
		//crab messages
		masTextCrab = new String[] { 
				"Hey! What's up?", 
				"Hi! How are you?", 
				"Want to play?", 
				"I am trying to sleep", 
				"Do you like it?"
		};

		//create bitmap font
		font = new BitmapFont(Gdx.files.internal("data/fonts/font.fnt"), false);
		// All three fonts come from the same file and differ only by the scale set below.
		fontSmall = new BitmapFont(Gdx.files.internal("data/fonts/font.fnt"), false);
		fontTitle = new BitmapFont(Gdx.files.internal("data/fonts/font.fnt"), false);
		
		font.getData().setScale(ss*0.35f);
		fontSmall.getData().setScale(ss*0.2f);
		fontTitle.getData().setScale(ss*0.45f);  
		
		//create label styles
		lblStyle = new Label.LabelStyle(font,font.getColor());
		lblStyleBig = new Label.LabelStyle(fontTitle,fontTitle.getColor());
		
		obj = new GameObject();

		//create stage and it's viewport
		stage = new Stage(new StretchViewport(W,H));

		grpGame = new Group();
		grpGame.setX(camShiftX);
		grpGame.setY(camShiftY);
		
		//images
		imgBGGame = new Texture(Gdx.files.internal("data/images/bgGame.jpg")); 
		imgBGMenu = new Texture(Gdx.files.internal("data/images/bgMenu.jpg"));
		imgBGOptions = new Texture(Gdx.files.internal("data/images/bgOptions.jpg"));
		imgBLevelBG = new Texture(Gdx.files.internal("data/images/level.png")); 
		imgBShoot = new Texture(Gdx.files.internal("data/images/BShoot.png")); 
		imgBalls = new Texture(Gdx.files.internal("data/images/balls.png")); 
		imgBorder = new Texture(Gdx.files.internal("data/images/border.png")); 
		imgButtonBG = new Texture(Gdx.files.internal("data/images/buttonBG.png"));
		imgButtonMusic = new Texture(Gdx.files.internal("data/images/ButtonMusic.png"));
		imgButtonPause = new Texture(Gdx.files.internal("data/images/ButtonPause.png"));
		imgButtonSound = new Texture(Gdx.files.internal("data/images/ButtonSound.png"));
		imgCrab = new Texture(Gdx.files.internal("data/images/crab.png"));
		imgCrabSpeech = new Texture(Gdx.files.internal("data/images/crabSpeech.png"));
		imgGun = new Texture(Gdx.files.internal("data/images/gun.png")); 
		imgGunBase = new Texture(Gdx.files.internal("data/images/gunBase.png")); 
		imgDino = new Texture(Gdx.files.internal("data/images/dino.png")); 
		imgShell = new Texture(Gdx.files.internal("data/images/shell.png"));
		imgSplash = new Texture(Gdx.files.internal("data/images/splash.png"));
		imgTextEnd = new Texture(Gdx.files.internal("data/images/textEnd.png"));
		imgTextResult = new Texture(Gdx.files.internal("data/images/textResult.png"));
		imgTitle = new Texture(Gdx.files.internal("data/images/title.png"));

		// Linear filtering for textures that are drawn scaled by ss or cellSize.
		imgBalls.setFilter(TextureFilter.Linear,TextureFilter.Linear);
		imgBorder.setFilter(TextureFilter.Linear,TextureFilter.Linear);

		imgGun.setFilter(TextureFilter.Linear,TextureFilter.Linear);
		imgGunBase.setFilter(TextureFilter.Linear,TextureFilter.Linear);
		imgDino.setFilter(TextureFilter.Linear,TextureFilter.Linear);
		imgTextResult.setFilter(TextureFilter.Linear,TextureFilter.Linear);
		
		//add batch for sprites
		batch = new SpriteBatch();

		InitAudio();
		
		//load saved level and scores
		LoadInfo();
		
		//initialize general info
		Init();
		
		// Runs last because InitMenu reads masMenu and InitButtonMenu reads StringMenu, both
		// filled by Init above, and menu clicks play sounds from InitAudio.
		InitScreen();
	}

	@Override
	public void dispose () {
		// Releases the fonts, textures, audio, batch and stage created in create.
		font.dispose();
		fontSmall.dispose();
		fontTitle.dispose();

		imgBGGame.dispose(); 
		imgBGMenu.dispose();
		imgBGOptions.dispose();
		imgBLevelBG.dispose(); 
		imgBShoot.dispose(); 
		imgBalls.dispose(); 
		imgBorder.dispose(); 
		imgButtonBG.dispose();
		imgButtonMusic.dispose();
		imgButtonPause.dispose();
		imgButtonSound.dispose();
		imgCrab.dispose();
		imgCrabSpeech.dispose();
		imgGunBase.dispose();
		imgGun.dispose(); 
		imgDino.dispose(); 
		imgShell.dispose(); 
		imgSplash.dispose();
		imgTextEnd.dispose();
		imgTextResult.dispose();
		imgTitle.dispose();

		//dispose music & sound
		music.dispose();
		SoundAttach.dispose();
		SoundGunRotate.dispose();
		SoundGunShoot.dispose();
		SoundMenuEnter.dispose();
		SoundMenuSelect.dispose();
		SoundSplash.dispose();

		batch.dispose();
		stage.dispose();
	}

	public void InitLoading() {
		// The thread is created only once; later calls do nothing while thread is non-null.
		if ( thread == null ) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The loop runs for the whole life of the thread; it does work only while load
					// is false and sets load right after, so later passes skip it.
					while (true) {
						if (load == false) {
							imgBGGame = new Texture(Gdx.files.internal("data/images/bgGame.jpg"));
							img = new Image(imgBGGame);
							img.setWidth(W); 
							img.setHeight(H);
							img.setX(0); 
							img.setY(0);
							stage.addActor(img);
							load = true;
							
							log(1);
						}
					}
				}    
			});
			// A daemon thread does not keep the JVM alive when the application exits.
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void Init() {
		// Lang is fixed here, so only the English block below runs.
		Lang = "en";
		
		if (Lang.equals("en")) {
			StringAuthor = "John Sample";
			StringClose = "CLOSE";
			StringCredits = "CREDITS";
			StringEnterName = "enter your name";
			StringExit = "EXIT";
			StringHelp = "HELP";
			StringLevel = "Level";
			StringLevels = "LEVELS";
			StringLife = "Life";
			StringMenu = "MENU";
			StringNext = "NEXT";
			StringOptions = "OPTIONS";
			StringPlay = "PLAY";
			StringPlayer = "Player";
			StringScore = "Score";
			StringScores = "SCORES";
			StringTime = "Time";
			StringBalls = "Balls";
			
			masHelp.add("Control the gun and shoot the bubbles.");
			masHelp.add("Attach 3 and more bubbles of the same color.");
			masHelp.add("Bubbles shift down after certain period of time.");
			masHelp.add("When they reach your gun - you will loose a life. ");
		}
		
		// Reached only when Lang is "ru".
		if (Lang.equals("ru")) {
			StringAuthor = "Джон Сэмпл";
			StringClose = "ЗАКРЫТЬ";
			StringCredits = "АВТОРЫ";
			StringEnterName = "введите ваше имя";
			StringExit = "ВЫХОД";
			StringHelp = "ПОМОЩЬ";
			StringLevel = "Уровень";
			StringLevels = "УРОВНИ";
			StringLife = "Жизни";
			StringMenu = "МЕНЮ";
			StringNext = "ДАЛЬШЕ";
			StringOptions = "ОПЦИИ";
			StringPlay = "СТАРТ";
			StringPlayer = "Игрок";
			StringScore = "Очки";
			StringScores = "ОЧКИ";
			StringTime = "Время";
			StringBalls = "Пузыри";
			
			masHelp.add("Управляйте пушкой и стреляйте пузырями так, чтобы");
			masHelp.add("они образовывали группы по три штуки одного цвета.");
			masHelp.add("Ваша задача - убрать определенное количество пузырей,");
			masHelp.add("чтобы перейти на следующий уровень.");
		}
		
		// Order matters: index 0 PLAY opens levels, 1 opens scores and 2 opens info through the
		// bMenu names. Init appends without clearing, so it runs once, from create.
		masMenu.add(StringPlay);
		masMenu.add(StringScores);
		masMenu.add("INFO");
	}
	
	public void InitScreen() {
		
		// Both the stage and grpGame are emptied, so actors and click listeners from the previous
		// screen, including an open splash, are dropped before the new screen is built.
		stage.clear();
		grpGame.clear();
		
		// Each branch adds its background first, so it is drawn under the other actors, which draw
		// in the order they are added.
		if (status.equals("load")) {
			InitBG(imgBGOptions);
			str = "LOADING ...";
			lbl = new Label(str, lblStyle);
			lbl.setX((W - lbl.getWidth())/2);
			lbl.setY((H - lbl.getHeight())/2);
			grpGame.addActor(lbl);
			timerLoad = true; //timer to remove this screen
		} else if (status.equals("menu")) {
			InitBG(imgBGMenu);
			InitTitle();
			InitMenu();
		} else if (status.equals("levels")) {
			InitBG(imgBGOptions);
			InitLevels();
		} else if (status.equals("game")) {
			InitScreenGame();
		} else if (status.equals("end")) {
			InitBG(imgBGGame);
			InitTextEnd();
		} else {
			// Statuses without their own branch get the options background; only "scores" and
			// "info" add content here.
			InitBG(imgBGOptions);
			if (status.equals("scores")) InitTextScores();
			if (status.equals("info")) InitTextInfo();
		} 
		
		// Every screen except loading and the main menu gets the MENU button in the top-right
		// corner.
		if (!status.equals("load") && !status.equals("menu")) {
			InitButtonMenu();
		}
		
		stage.addActor(grpGame);
	} 
	
	public void InitText() {
		
		lblLevel = new Label("Level: ", lblStyle);
		lblLevel.setX(8*ss);
		// Labels hang below the top button row, one font line apart; y is measured up from the
		// bottom, so subtracting moves each label down.
		lblLevel.setY(H - bGameWidth-lblLevel.getHeight()-8*ss);
		grpGame.addActor(lblLevel);
		
		lblTime = new Label("Time: ", lblStyle);
		lblTime.setX(lblLevel.getX());
		lblTime.setY(lblLevel.getY() - font.getLineHeight());
		grpGame.addActor(lblTime);
		
		lblScore = new Label("Score: ", lblStyle);
		lblScore.setX(lblLevel.getX());
		lblScore.setY(lblLevel.getY() - 2*font.getLineHeight());
		grpGame.addActor(lblScore);
		
		lblBalls = new Label("Balls Left ", lblStyle);
		lblBalls.setX(lblLevel.getX());
		lblBalls.setY(lblLevel.getY() - 3*font.getLineHeight());
		grpGame.addActor(lblBalls);
		
		lblLife = new Label("Life: ", lblStyle);
		lblLife.setX(lblLevel.getX());
		lblLife.setY(lblLevel.getY() - 4*font.getLineHeight());
		grpGame.addActor(lblLife);
		
		lblFPS = new Label("", lblStyle);
		lblFPS.setX(12*ss);
		lblFPS.setY(24*ss);
	}
	
	public void InitMenu() {

		n = 0;
		
		menuStartX = (W - menuWidth) / 2;
		// Centres the stack of buttons vertically. With H 480, ss 1 and three entries: (480 -
		// 3*64)/2 = 144; menuY is then 208, 272 and 336, so on the stage y-up axis the buttons sit
		// at 272, 208 and 144 and PLAY is on top.
		menuStartY = (H - (masMenu.size * (menuHeight + menuSpace)) + menuSpace) / 2;

		for (int i = 0; i < masMenu.size; i++) {
			menuX = menuStartX;
			menuY = menuStartY + n * (menuHeight + menuSpace) + menuHeight;
			// The left half of buttonBG.png is the button face; rect2 takes the right half.
			rect = new TextureRegion(imgButtonBG, 0, 0, imgButtonBG.getWidth() / 2, imgButtonBG.getHeight());
			rect2 = new TextureRegion(imgButtonBG, imgButtonBG.getWidth() / 2, 0, imgButtonBG.getWidth() / 2, imgButtonBG.getHeight());
			btn = new Image(rect);
			// The click handler identifies the button by this name rather than by a captured
			// index.
			btn.setName("bMenu" + i);
			btn.setWidth(menuWidth);
			btn.setHeight(menuHeight);
			btn.setX(menuX);
			btn.setY(H - menuY);
			btn.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent e, float x, float y) {
					str = e.getTarget().getName();
					if (soundPlay) SoundMenuSelect.play();
					
					if (str.equals("bMenu0")) status = "levels"; 
					if (str.equals("bMenu1")) status = "scores";
					if (str.equals("bMenu2")) status = "info";
					
					// Leaving the menu calls ShowAds(false); ExitToMenu calls ShowAds(true) on the
					// way back.
					if (android) function.ShowAds(false);
					InitScreen();
				}
			});
			
			grpGame.addActor(btn);

			lbl = new Label(masMenu.get(i), lblStyle);
			lbl.setX(btn.getX() + (btn.getWidth() - lbl.getWidth()) / 2);
			lbl.setY(btn.getY() + (btn.getHeight() - lbl.getHeight()) / 2 + 2 * ss);
			lbl.setTouchable(Touchable.disabled); //button on top if touch the label
			grpGame.addActor(lbl);
			n++;
		}
	}
	
	public void LoadInfo() {
		if (prefs != null) {
			//levels
			levelSaved = prefs.getInteger("level");
			// Prefs return 0 for a missing key, so a first run, like any stored value outside
			// 1..maxLevel, starts at level 1.
			if (levelSaved <= 0 || levelSaved > maxLevel) levelSaved = 1;
		}
		
		// The current level starts at the highest unlocked one.
		level = levelSaved;

		//scores
		LoadScores();
	}
	
	public void LoadScores() {
		masScores.clear();
		// Keys are 1-based, scores1 to scores10; missing keys read as 0, so a fresh install shows
		// ten zero rows.
		for (int i = 1; i <= 10; i++) {
			obj = new GameObject();
			obj.score = prefs.getInteger("scores" + i);
			obj.textPlace = Integer.toString(i);
			obj.textUser = "Player";
			obj.textScores = Integer.toString(obj.score);
			masScores.add(obj);
		}
	}

	public void SaveInfo() {
		// The saved level only rises, so replaying an earlier level never locks later ones.
		if (level > levelSaved) {
			levelSaved = level; 
			prefs.putInteger("level", levelSaved);
		}
		
		// Flush writes the preferences to storage; put alone only changes them in memory.
		prefs.flush();
	}
	
	public void SaveScores() {
		
		for (int i = 0; i < masScores.size; i++) {
			obj = masScores.get(i);
			// The score goes before the first entry it equals or beats, and pop drops the last
			// entry so the list stays at ten. With [500, 300, 100, 0, ...] a score of 300 lands at
			// index 1 and the last 0 falls off. A score of 0 is never inserted.
			if (score > 0 && score >= obj.score) {
				obj2 = new GameObject();
				obj2.score = score;
				obj2.textPlace = Integer.toString(i + 1);
				obj2.textUser = "Player";
				obj2.textScores = Integer.toString(score);
				masScores.insert(i, obj2);
				masScores.pop();
				break;
			}
		}
		
		// All ten slots are written back after the insert, because each one below the insert point
		// has moved down by one.
		for (int i = 0; i < masScores.size; i++) {
			obj = masScores.get(i);
			prefs.putInteger("scores" + (i + 1), obj.score);
		}
		prefs.flush();
	}
	
	public void InitTextScores() {
		
		for (int i = 0; i < masScores.size; i++) {
			obj = masScores.get(i);
			Label lblNum = new Label(Integer.toString(i + 1) + ".", lblStyleBig);
			lblNum.setX((W - W * 0.4f) /  2);
			// Row i sits i line heights below (H + 9 lines)/2, so the ten rows run from 4.5 lines
			// above the centre to 4.5 lines below it.
			lblNum.setY((H + fontTitle.getLineHeight() * 9) / 2 - fontTitle.getLineHeight() * i);
			lblNum.setTouchable(Touchable.disabled);
			grpGame.addActor(lblNum);
			
			lbl = new Label(obj.textUser, lblStyleBig);
			lbl.setX(lblNum.getX() + 60*ss);
			lbl.setY((H + fontTitle.getLineHeight() * 9) / 2 - fontTitle.getLineHeight() * i);
			lbl.setTouchable(Touchable.disabled); //button on top if touch the label
			grpGame.addActor(lbl);
			
			lbl = new Label(obj.textScores, lblStyleBig);
			lbl.setX(lblNum.getX() + 260*ss);
			lbl.setY((H + fontTitle.getLineHeight() * 9) / 2 - fontTitle.getLineHeight() * i);
			lbl.setTouchable(Touchable.disabled); //button on top if touch the label
			grpGame.addActor(lbl);
		}
	}
	
	public void InitLevels() {
		n = 0;

		levelWidth = (int) (56*ss);
		levelHeight = (int) (56*ss);
		levelSpaceX = (int) (4*ss); //space between levels by x
		levelSpaceY = (int) (4*ss); //space between levels by y

		// Centres ten columns: with W 800 and ss 1, a button is 56 and a gap 4, giving (800 - 600
		// + 4)/2 = 102.
		levelStartX = (W - (colsLevels * (levelWidth + levelSpaceX)) + levelSpaceX) / 2;
		// With H 480 and ss 1: (480 - 4*60 - 4)/2 = 118, so levelY runs 118 to 418 and the rows
		// sit at stage y 362 down to 62.
		levelStartY = (H - (rowsLevels - 2) * (levelHeight + levelSpaceY) - levelSpaceY) / 2; 

		for (int y = 0; y < rowsLevels; y++) {
			for (int x = 0; x < colsLevels; x++) {
				// id is the 1-based level number of this button, and n is always id - 1; n is
				// stored as the name and read back on click.
				id = (colsLevels * y) + x + 1;
				levelX = levelStartX + (levelWidth + levelSpaceX) * x;
				levelY = levelStartY + (levelHeight + levelSpaceY) * y;
				rect2 = new TextureRegion(imgBLevelBG, imgBLevelBG.getWidth() / 2, 0, imgBLevelBG.getWidth() / 2, imgBLevelBG.getHeight());

				// Locked levels (id above levelSaved) use the left half of level.png, ignore
				// touches and show "X"; unlocked ones use the right half.
				if (id > levelSaved) {
					rect = new TextureRegion(imgBLevelBG, 0, 0, imgBLevelBG.getWidth() / 2, imgBLevelBG.getHeight());
				} else {
					rect = rect2;
				}
				
				btn = new Image(rect);
				btn.setName(String.valueOf(n));
				btn.setWidth(levelWidth);
				btn.setHeight(levelHeight);
				btn.setX(levelX);
				btn.setY(H - levelY);

				if (id > levelSaved) btn.setTouchable(Touchable.disabled);
				
				btn.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent e, float x, float y) {
						str = e.getTarget().getName();
						if (soundPlay) SoundMenuSelect.play();
						// The name is n, so adding 1 gives the level. Choosing a level always
						// starts a fresh run with score 0 and two lives.
						level = Integer.parseInt(str) + 1;
						score = 0;
						life = 2;
						
						status = "game";
						InitScreen();
					}
				});
				grpGame.addActor(btn);
				
				if (id <= levelSaved) {
					str = Integer.toString(n + 1);
				} else {
					str = "X";
				}
				
				lbl = new Label(str, lblStyle);
				lbl.setX(btn.getX() + (btn.getWidth() - lbl.getWidth()) / 2);
				lbl.setY(btn.getY() + (btn.getHeight() - lbl.getHeight()) / 2);
				lbl.setTouchable(Touchable.disabled); //button on top if touch the label
				grpGame.addActor(lbl);				
				n++;
			}
		}
	}

	public void InitButtonMenu() {
		rect = new TextureRegion(imgButtonBG, 0, 0, imgButtonBG.getWidth() / 2, imgButtonBG.getHeight());
		rect2 = new TextureRegion(imgButtonBG, imgButtonBG.getWidth() / 2, 0, imgButtonBG.getWidth() / 2, imgButtonBG.getHeight());
		
		btn = new Image(rect);
		btn.setWidth(buttonWidth);
		btn.setHeight(buttonHeight);
		btn.setX(W - btn.getWidth());
		btn.setY(H - btn.getHeight() - 4*ss);
		btn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				if (soundPlay) SoundMenuSelect.play();
				
				// Leaving a game through this button records the current score in the table before
				// returning to the menu.
				if (status.equals("game")) SaveScores();
				
				ExitToMenu();
			}
		});
		
		grpGame.addActor(btn);
		
		str = StringMenu;
		lbl = new Label(str, lblStyle);
		lbl.setX(btn.getX() + (btn.getWidth() - lbl.getWidth()) / 2);
		lbl.setY(btn.getY() + (btn.getHeight() - lbl.getHeight()) / 2);
		lbl.setTouchable(Touchable.disabled); //button on top if touch the label
		grpGame.addActor(lbl);
	}

	public void ExitToMenu() {
		// These resets let the next game start unpaused with no leftover end timer or splash
		// state.
		paused = false;
		splash = false;
		timerEnd = false;
		frameEnd = 0;
		music.stop();
		status = "menu";
		InitScreen();
		if (android) function.ShowAds(true);
	}
	
	public void InitButtonPause() {
		// ButtonPause.png holds two 64-pixel frames: x 0 is drawn while paused, x 64 while
		// running.
		if (paused) {
			rect = new TextureRegion(imgButtonPause, 0, 0, 64, 64);
		} else {
			rect = new TextureRegion(imgButtonPause, 64, 0, 64, 64);
		}
			
		btnPause = new Image(rect);
		btnPause.setWidth(bGameWidth);
		btnPause.setHeight(bGameHeight);
		btnPause.setX(4*ss);
		btnPause.setY(H - bGameHeight - 4*ss);

		grpGame.addActor(btnPause);
		btnPause.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				
				// Ignored while the splash is up, so the pause that EndGame sets cannot be undone
				// before CloseSplash runs.
				if (splash) return; 
				
				if (soundPlay) SoundMenuSelect.play();
				
				paused = !paused;
				
				// Music is paused and resumed only when the music toggle is on.
				if (paused) {
					if (musicPlay) music.pause();
				} else {
					if (musicPlay) music.play();
				}
				
				if (paused) {
					rect = new TextureRegion(imgButtonPause, 0, 0, 64, 64);
				} else {
					rect = new TextureRegion(imgButtonPause, 64, 0, 64, 64);
				}
				
				btnPause.setDrawable(new TextureRegionDrawable(new TextureRegion(rect)));
			}
		});
	}
	
	public void InitButtonMusic() {
		if (musicPlay) {
			rect = new TextureRegion(imgButtonMusic, 0, 0, 64, 64);
		} else {
			rect = new TextureRegion(imgButtonMusic, 64, 0, 64, 64);
		}
		
		btnMusic = new Image(rect);
		btnMusic.setWidth(bGameWidth);
		btnMusic.setHeight(bGameHeight);
		// Placed one button width plus a 4*ss gap to the right of btnPause, so btnPause must exist
		// first.
		btnMusic.setX(btnPause.getX()+(btnPause.getWidth() +4*ss));
		btnMusic.setY(btnPause.getY());

		grpGame.addActor(btnMusic);
		btnMusic.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				
				if (splash || paused) return; 
				
				if (soundPlay) SoundMenuSelect.play();
				
				musicPlay = !musicPlay;
				
				// Turning music off uses stop rather than pause, so turning it back on starts the
				// track from the beginning.
				if (musicPlay == false) music.stop();
				else music.play();
				
				if (musicPlay) {
					rect = new TextureRegion(imgButtonMusic, 0, 0, 64, 64);
				} else {
					rect = new TextureRegion(imgButtonMusic, 64, 0, 64, 64);
				}
				
				btnMusic.setDrawable(new TextureRegionDrawable(new TextureRegion(rect)));
			}
		});
	}
	
	public void InitButtonSound() {
		if (soundPlay) {
			rect = new TextureRegion(imgButtonSound, 0, 0, 64, 64);
		} else {
			rect = new TextureRegion(imgButtonSound, 64, 0, 64, 64);
		}
		
		btnSound = new Image(rect);
		btnSound.setWidth(bGameWidth);
		btnSound.setHeight(bGameHeight);
		// Two button slots to the right of btnPause.
		btnSound.setX(btnPause.getX()+2*(btnPause.getWidth()+4*ss));
		btnSound.setY(btnPause.getY());
		
		grpGame.addActor(btnSound);
		btnSound.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				
				if (splash || paused) return; 
				
				// The click sound plays before the toggle, so switching sound off still clicks and
				// switching it on is silent.
				if (soundPlay) SoundMenuSelect.play();
				
				soundPlay = !soundPlay;
				
				if (soundPlay) {
					rect = new TextureRegion(imgButtonSound, 0, 0, 64, 64);
				} else {
					rect = new TextureRegion(imgButtonSound, 64, 0, 64, 64);
				}

				btnSound.setDrawable(new TextureRegionDrawable(new TextureRegion(rect)));
			}
		});
	}
	
	public void InitParticles() {
		// Loads two particle effects from data/particles and places them 64 pixels either side of
		// the screen centre.
		parEffect = new ParticleEffect();
		parEffect.load(Gdx.files.internal("data/particles/par1"), Gdx.files.internal("data/particles"));
		parEffect.setPosition(W / 2 + 64, H / 2);

		parEffect2 = new ParticleEffect();
		parEffect2.load(Gdx.files.internal("data/particles/par2"), Gdx.files.internal("data/particles"));
		parEffect2.setPosition(W / 2 - 64, H / 2);
	}

	public void InitAudio() {
		// audio
		music = NewMusic("data/music.ogg");
		// The track loops until stopped by ExitToMenu or the music button.
		music.setLooping(true); 
		SoundAttach = NewSound("data/sounds/attach.wav");
		SoundGunRotate = NewSound("data/sounds/gunRotate.wav");
		SoundGunShoot = NewSound("data/sounds/gunShoot.wav");
		SoundMenuEnter = NewSound("data/sounds/menuEnter.wav");
		SoundMenuSelect = NewSound("data/sounds/menuSelect.wav");
		SoundSplash = NewSound("data/sounds/splash.wav");
	}

	public Music NewMusic(String file) {
		// Both helpers load from the internal assets folder.
		return Gdx.audio.newMusic(Gdx.files.getFileHandle(file, Files.FileType.Internal));
	}

	public Sound NewSound(String file) {
		return Gdx.audio.newSound(Gdx.files.getFileHandle(file, Files.FileType.Internal));
	}
	
	public void InitScreenGame() {
		
		masObject.clear();
		masTextScore.clear();
		
		// The background and field balls are added first, so the gun, the loaded ball, the HUD and
		// the buttons draw over them.
		InitBGGame();
		
		InitItems();
		
		// InitGun must run before InitBall and InitBallNext, because SetBallPos and the preview
		// position read objGunBase and objGun.
		InitGun();
		
		InitBall();
		InitBallNext();

		InitShell();
		
		InitBorders();

		InitDino();
		
		InitText();
		
		InitButtonPause();
		InitButtonMusic();
		InitButtonSound();
		
		if (musicPlay) music.play();
		
		// Counters are reset after the actors are built; InitItems has already used level to
		// choose the starting rows.
		StartUp();
	}
	
	public void StartUp() {
		start = false;
		touched = false;
		frameTime = 0;
		
		// Integer division: level 1 gives 25 - 0 = 25 seconds, level 30 gives 20, level 60 gives
		// 15.
		countTimerSlide = 25 - (level * 10 / maxLevel); 
		// One extra second, because CountTime decrements before the zero check.
		countSec = countTimerSlide + 1;
		collectCount = 0;
		countSlide = 0;
		countBalls = 0;
		countBallsPerShot = 0;
		countBallsPerShotTotal = 0;
		countBallsDrop = 0;
		// Balls to remove for the win: level 1 needs 30 and level 60 needs 207.
		countBallsPerLevel = level * 3 + 27;
		countBallsLeft = countBallsPerLevel;
		
		hits = 0;
		gunAngle = 0;
	}
	
	public void InitBG(Texture img) {

		// Takes a 1024x768 region of the texture and stretches it over the whole screen.
		rect = new TextureRegion(img, 0, 0, 1024, 768);
		actor = new Image(rect);
		actor.setWidth(W); 
		actor.setHeight(H);
		grpGame.addActor(actor);
	
	}
	
	public void InitBGGame() {
		
		rect = new TextureRegion(imgBGGame, 0, 0, 1024, 768);
		actor = new Image(rect);
		actor.setWidth(W); 
		actor.setHeight(H);
		grpGame.addActor(actor);

	}
	
	public void InitBorders() {
		// Side walls are fh+1 tiles tall, one cell left of sx and one cell right of the last
		// column, starting at the top margin and going down.
		for (int y = 0; y < fh + 1; y++) {
			img = new Image(imgBorder);
			img.setWidth(cellSize);
			img.setHeight(cellSize);
			img.setX(sx - cellSize);
			img.setY(H - sy - y * cellSize);
			grpGame.addActor(img);
			img = new Image(imgBorder);
			img.setWidth(cellSize);
			img.setHeight(cellSize);
			img.setX(sx + fw * cellSize);
			img.setY(H - sy - y * cellSize);
			grpGame.addActor(img);
		}
		
		// The top wall spans the fw field columns at the top margin.
		for (int x = 0; x < fw; x++) {
			img = new Image(imgBorder);
			img.setWidth(cellSize);
			img.setHeight(cellSize);
			img.setX(sx + x * cellSize);
			img.setY(H - sy);
			grpGame.addActor(img);
		}
	}
	
	public void InitTitle() {
		int row = 0;
		
		// Row 0 of title.png holds the English strip and row 1 the Russian one, each 128 pixels
		// tall.
		if (Lang == "en") row = 0;
		if (Lang == "ru") row = 1;
		
		rect = new TextureRegion(imgTitle, 0, row*128, 1024, 128);
		actor = new Image(rect);
		actor.setWidth(W * 0.9f); 
		// 128*W/1024 is the strip's height at full screen width: W 800 gives 100 pixels, while the
		// width is 0.9*800 = 720.
		actor.setHeight(128 / (1024f / W));
		actor.setX((W - actor.getWidth()) / 2);
		actor.setY(H - actor.getHeight());
		
		grpGame.addActor(actor);
	}

	public void InitTextEnd() {
		
		rect = new TextureRegion(imgTextEnd, 0, 0, imgTextEnd.getWidth(), imgTextEnd.getHeight());
		actor = new Image(rect);
		actor.setWidth(W * 0.9f); 
		// The height uses the ratio for full screen width even though the width is 0.9*W.
		actor.setHeight(imgTextEnd.getHeight() / (imgTextEnd.getWidth() / (float)W));
		actor.setX((W - actor.getWidth()) / 2);
		actor.setY((H - actor.getHeight()) / 2);
		
		grpGame.addActor(actor);
	}
	
	public void InitGun() {
		gunAngle = 0;
		// The base is centred at the bottom of the screen and provides the geometry for SetBallPos
		// and the preview ball; only the barrel image is added to grpGame here.
		objGunBase = new GameObject();
		objGunBase.name = "imgGunBase";
		objGunBase.width = 90 * ss;
		objGunBase.height = 45 * ss;
		objGunBase.x = (W - objGunBase.width) / 2;
		objGunBase.y = 0;
		rect = new TextureRegion(imgGunBase, 0, 0, 256, 128);
		objGunBase.img = new Image(rect);
		objGunBase.img.setWidth(objGunBase.width); 
		objGunBase.img.setHeight(objGunBase.height);
		objGunBase.img.setX(objGunBase.x); 
		objGunBase.img.setY(objGunBase.y);
		objGunBase.img.setOriginX(objGunBase.img.getWidth() / 2);
		objGunBase.img.setOriginY(objGunBase.img.getHeight() / 2);
		
		objGun = new GameObject();
		objGun.name = "imgGun";
		objGun.width = 45 * ss;
		objGun.height = 90 * ss;
		objGun.x = (W - objGun.width) / 2;
		objGun.y = 0;
		rect = new TextureRegion(imgGun, 0, 0, 64, 128);
		objGun.img = new Image(rect);
		objGun.img.setWidth(objGun.width); 
		objGun.img.setHeight(objGun.height);
		objGun.img.setX(objGun.x); 
		objGun.img.setY(objGun.y);
		objGun.img.setOriginX(objGun.img.getWidth() / 2);
		// The barrel rotates about its horizontal centre, one cell above its bottom edge.
		objGun.img.setOriginY(cellSize);
		grpGame.addActor(objGun.img);
	}
	
	public void InitBall() {
		objBall = new GameObject();
		objBall.name = "imgBall";
		objBall.size = cellSize;
		objBall.width = cellSize;
		objBall.height = cellSize;
		// Math.random()*6 truncated gives a colour from 0 to 5.
		objBall.type = (int) (Math.random() * numBalls);
		// Pixels per frame: MoveBall adds this every unpaused frame without scaling by dt, so the
		// flight speed follows the frame rate.
		objBall.speed = 8*ss;
 
		rect = new TextureRegion(imgBalls, objBall.type * 64, 0, 64, 64);
		objBall.img = new Image(rect); 
		objBall.img.setWidth(objBall.width); 
		objBall.img.setHeight(objBall.height);
		objBall.img.setX(objBall.x); 
		objBall.img.setY(objBall.y);
		objBall.img.setOriginX(cellSize);
		objBall.img.setOriginY(cellSize);
		grpGame.addActor(objBall.img);
		
		SetBallPos();
	}

	public void InitBallNext() {
		objBallNext = new GameObject();
		objBallNext.name = "imgBallNext";
		objBallNext.size = cellSize;  
		objBallNext.width = cellSize;
		objBallNext.height = cellSize;
		// Centres the preview ball on the gun base.
		objBallNext.x = objGunBase.x + (objGunBase.width - objBallNext.size) / 2;
		objBallNext.y = objGunBase.y + (objGunBase.height - objBallNext.size) / 2;
		objBallNext.type = (int) (Math.random() * numBalls);
		objBallNext.speed = 8;
 
		rect = new TextureRegion(imgBalls, objBallNext.type * 64, 0, 64, 64);
		objBallNext.img = new Image(rect); 
		objBallNext.img.setWidth(objBallNext.width); 
		objBallNext.img.setHeight(objBallNext.height);
		objBallNext.img.setX(objBallNext.x); 
		objBallNext.img.setY(objBallNext.y);
		objBallNext.img.setOriginX(cellSize);
		objBallNext.img.setOriginY(cellSize);
		grpGame.addActor(objBallNext.img);
	}
	
	public void InitDino() {

		rect = new TextureRegion(imgDino, 0, 0, 128, 128);
		img = new Image(rect);
		img.setWidth(80*ss); 
		img.setHeight(80*ss);
		img.setX(sx+16*ss); 
		img.setY(sy-4*ss);

		grpGame.addActor(img);
	}

	public void InitShell() {

	}
	
	public void InitItems() {
		
		collectAll = 0;
		n = 0;
		numRows = fh;
		// Integer maths: level 1 gives 12/60 + 3 = 3 rows, level 9 gives 60/60 + 3 = 4, and levels
		// 59 and 60 give 6 + 3 = 9.
		limitRows = ((level + 1) * 6) / maxLevel + 3;
		
		masField.clear();
		for (int y = 0; y < numRows; y++) {
			// y/2.0f equals y/2 only when y is even, because integer division drops the half.
			if (y / 2.0f == y / 2) rowEven = true; else rowEven = false;
			if (rowEven) numCols = fw; else numCols = fw - 1;
			// numCols is always fw, so every row has fw cells and the index row*fw + column holds
			// for masField, CheckDelete and SlideBalls.
			numCols = fw;
			
			for (int x = 0; x < numCols; x++) {
				obj = new GameObject();
				obj.name = "imgItem" + n;
				obj.id = n;
				
				obj.width = cellSize;
				obj.height = cellSize;
				obj.visible = false;
				if (y < limitRows) obj.visible = true;	
				
				// Even rows start at sx and odd rows half a cell to the right. In both cases xp
				// equals x: for an odd row (x*cell + cell)/cell - 1 = x.
				if (rowEven) {
					obj.x = sx + x * cellSize;
					obj.xp = (int) (((obj.x - sx + obj.width / 2) / obj.width));
				} else {
					obj.x = sx + x * cellSize + cellSize / 2;
					obj.xp = (int) ((((obj.x - sx + obj.width / 2) / obj.width) - 1));
				}
				
				// Row y sits y cells below the top margin, so yp = (y*cell + cell/2)/cell
				// truncates to y, and cell below equals n.
				obj.y = H - (sy * 2 + y * cellSize);
				obj.yp = (int) (((H - sy * 2 - obj.y+obj.height/2) / obj.height));
				
				obj.cell = obj.yp * fw + obj.xp;  
				// Hidden cells also get a random colour, though only rows below limitRows are
				// visible and added to the stage.
				obj.type = (int) (Math.random() * numBalls);
				
				rect = new TextureRegion(imgBalls, obj.type * 64, 0, 64, 64);
				obj.img = new Image(rect); 
				obj.img.setWidth(obj.width); 
				obj.img.setHeight(obj.height);
				obj.img.setX(obj.x); 
				obj.img.setY(obj.y);
				if (obj.visible) grpGame.addActor(obj.img);
				
				masField.add(obj);
				n++;
			}
		}
	}
	
	public void MoveBall() {
		if (!objBall.move) return;

		// The angle is gunAngle - 90 degrees (see Shoot) and y is subtracted, so gunAngle 0 gives
		// angle -90 and straight up, and gunAngle 45 gives -45: up and right at 0.707*speed on
		// each axis.
		objBall.x += objBall.speed * Math.cos(objBall.angle * Math.PI / 180);
		objBall.y -= objBall.speed * Math.sin(objBall.angle * Math.PI / 180);
		objBall.img.setX(objBall.x);
		objBall.img.setY(objBall.y);
		// Row under the ball, using the same formula as InitItems so it maps onto masField rows.
		objBall.yp = (int) ((H - sy * 2 - objBall.y + objBall.size / 2) / objBall.size);
		
		if (objBall.yp / 2.0f == objBall.yp / 2) rowEven = true; else rowEven = false;
		
		// Even rows round to the nearest column. Odd rows are shifted half a cell, so they
		// truncate instead: with sx 268 and cell 24, x = 352 in an odd row gives 84/24 = 3.5, so
		// column 3.
		objBall.xp = (int) ((objBall.x - sx + objBall.size / 2) / objBall.size);
		if (!rowEven) objBall.xp = (int) ((objBall.x - sx) / objBall.size);
		objBall.cell = objBall.yp * fw + objBall.xp;

		// Side walls clamp x and reflect the angle as 180 - a: a ball at -135 (up and left) turns
		// to 315 (up and right).
		if (objBall.x < sx) {
			objBall.x = sx;
			if (soundPlay) SoundAttach.play();
			objBall.angle = 180 - objBall.angle;
		}
		
		// The right limit is the x of the last column, because x is the ball's left edge.
		if (objBall.x > sx + (fw - 1) * cellSize) {
			if (soundPlay) SoundAttach.play();
			objBall.x = sx + (fw - 1) * cellSize;
			objBall.angle = 180 - objBall.angle;
		}
		
		// Reaching row 0 (the top) always stops the ball; otherwise it stops when it comes within
		// one ball size of any visible field ball.
		if (objBall.yp == 0) {
			objBall.move = false;
			NewItem();
			
		} else {
			for (int i = 0; i < masField.size; i++) {
				objItem = masField.get(i);
				if (!objItem.visible) continue;
				
				// Both positions are bottom-left corners of equal-size squares, so this equals the
				// centre distance; the int cast truncates it.
				dist = (int) Math.sqrt(Math.pow((objBall.x - objItem.x), 2) + Math.pow((objBall.y - objItem.y), 2));
				
				if (dist <= objBall.size) {
					objBall.move = false;
				}
				
				if (!objBall.move) {
					NewItem();
					return;
				}
			}
		}
	}

	public void NewItem() { 
		if (soundPlay) SoundGunShoot.play();
		
		// The stop cell from MoveBall becomes a visible ball of the shot's colour; objBall.cell
		// must lie inside masField.
		objItem2 = masField.get(objBall.cell); 
		objItem2.name = "imgItem" + objBall.cell;
		objItem2.visible = true; 
		objItem2.type = objBall.type; 

		rect = new TextureRegion(imgBalls, objBall.type * 64, 0, 64, 64);
		objItem2.img = new Image(rect);
		objItem2.img.setWidth(objItem2.width); 
		objItem2.img.setHeight(objItem2.height);
		objItem2.img.setX(objItem2.x); 
		objItem2.img.setY(objItem2.y);
		objItem2.img.setOriginX(cellSize);
		objItem2.img.setOriginY(cellSize);
		grpGame.addActor(objItem2.img);

		// The placed ball seeds the flood fill in DeleteBalls.
		masDelete.add(objItem2);
		
		// The loaded ball takes the preview's colour and returns to the muzzle, and the preview
		// then gets a new random colour.
		objBall.type = objBallNext.type;
		
		grpGame.removeActor(objBall.img);
		rect = new TextureRegion(imgBalls, objBall.type * 64, 0, 64, 64);
		objBall.img = new Image(rect); 
		objBall.img.setWidth(objBall.width); 
		objBall.img.setHeight(objBall.height);
		objBall.img.setX(objBall.x); 
		objBall.img.setY(objBall.y);
		objBall.img.setOriginX(cellSize);
		objBall.img.setOriginY(cellSize);
		grpGame.addActor(objBall.img);
		
		SetBallPos();
		
		objBallNext.type = (int) (Math.random() * numBalls);
 
		rect = new TextureRegion(imgBalls, objBallNext.type * 64, 0, 64, 64);
		objBallNext.img = new Image(rect);
		objBallNext.img.setWidth(objBallNext.width); 
		objBallNext.img.setHeight(objBallNext.height);
		objBallNext.img.setX(objBallNext.x); 
		objBallNext.img.setY(objBallNext.y);
		objBallNext.img.setOriginX(cellSize);
		objBallNext.img.setOriginY(cellSize);
		grpGame.addActor(objBallNext.img);
		
		// Matches and drops are resolved before CheckEnd, so a shot that clears the low rows
		// avoids losing a life.
		DeleteBalls();
		
		CheckEnd();
	}

	public void CheckDrop() {
		
		// The loop runs in ascending index, so rows above are marked first; a ball whose upper
		// support is marked in this pass sees move set and falls too, letting a chain drop in one
		// call.
		countBallsDrop = 0;
		for (int i = 0; i < masField.size; i++) {
			objItem = masField.get(i);
			if (!objItem.visible) continue;
			if (objItem.move) continue;
			
			if (objItem.yp / 2.0f == objItem.yp / 2) rowEven = true; else rowEven = false;
			// cell is the index directly above and cell2 directly below.
			cell = i - fw; cell2 = fw + i; 

			// cell >= 0 skips the top row, so top-row balls never drop.
			if (cell >= 0) {
				// Odd rows are shifted right, so for an even row the cells touching from above are
				// cell (same column) and cell - 1; for an odd row they are cell and cell + 1.
				objItem2 = masField.get(cell); //up 
				objItem3 = masField.get(Math.max(cell - 1, 0)); //up
				objItem4 = masField.get(cell + 1);//up 
				objItem5 = masField.get(i - 1); 
				objItem6 = masField.get(i + 1); 
				objItem7 = masField.get(cell2); //down
				objItem8 = masField.get(cell2 - 1); //down
				objItem9 = masField.get(cell2 + 1);//down
				
				//check for odd / even rows
				if (rowEven) {
					// In an even row, column 0 has only one upper neighbour, just as column fw-1
					// does in an odd row; those cells fall when that one neighbour is empty or
					// falling.
					if (objItem.xp == 0) {
						if (!objItem2.visible || objItem2.move) objItem.drop = true;
					}
					if ((objItem.xp > 0 && objItem.xp < fw)) { 
						if ((!objItem2.visible && !objItem3.visible) || objItem2.move || objItem3.move) objItem.drop = true;
					}
				} else {
					if ((objItem.xp >= 0 && objItem.xp < fw - 1)) {  
						if ((!objItem2.visible && !objItem4.visible) || objItem2.move || objItem4.move) objItem.drop = true;
					}
					if (objItem.xp == fw - 1) {  
						if (!objItem2.visible || objItem2.move) objItem.drop = true;
					}
				}
			}
			
			if (objItem.drop) {
				countBallsDrop++;
				// A marked ball keeps its start position so DropBalls can put the cell back where
				// it belongs once the ball leaves the screen.
				objItem.move = true;
				objItem.xStart = objItem.x;
				objItem.yStart = objItem.y;
			} 
		}
	}
	
	public void DropBalls() {
		for (int i = masField.size - 1; i >= 0; i--) {	
			objItem = masField.get(i);
			if (!objItem.visible || !objItem.move) continue;
			
			// Falls a quarter cell per frame, 6 pixels when cellSize is 24.
			objItem.y -= objItem.width / 4;
			objItem.img.setY(objItem.y);

			// Once fully below the screen the cell is emptied and its position restored, so later
			// shots and slides can reuse it.
			if (objItem.y < -objItem.width) {
				objItem.move = false;
				objItem.drop = false;
				objItem.visible = false;
				objItem.x = objItem.xStart;
				objItem.y = objItem.yStart;
				grpGame.removeActor(objItem.img);
			}
		}	
	}
	
	public void DeleteBalls() {
		scorePerShot = 0;
		scorePerDrop = 0;

		countBallsNear = 0;
		countBallsPerShotTotal = 0;
		// countBallsNear is reset first because CheckDelete uses it as its read position in
		// masDelete.
		CheckDelete(masDelete.get(0).cell, masDelete.get(0).type);
	
		// Only groups of three or more, including the landed ball, are removed; smaller groups
		// stay on the field.
		if (masDelete.size > 2) {
		
			countBallsPerShot = masDelete.size;
			countBalls +=  countBallsPerShot;
			countBallsPerShot = 0;
			countBallsLeft = countBallsPerLevel - countBalls;
			
			if (countBallsLeft < 0) countBallsLeft = 0;
		
			// level * n squared: at level 2, a 4-ball group scores 32, and each of its labels
			// shows 32/4 = 8.
			scorePerShot = (int) (level * (Math.pow(masDelete.size, 2)));
			scorePerItem = scorePerShot / masDelete.size;
			
			// Each matched cell is hidden and a floating label starts one cell above it.
			for (int i = masDelete.size - 1; i >= 0; i--) {
				objItem = masDelete.get(i);
				objItem2 = masField.get(objItem.cell);
				objItem2.visible = false;
				grpGame.removeActor(objItem2.img);
				
				objTextScore = new GameObject();
				objTextScore.x = objItem.x;
				objTextScore.y = objItem.y + cellSize;
				objTextScore.count = 0;
				str = Integer.toString(scorePerItem);
				objTextScore.lbl = new Label(str, lblStyle);
				objTextScore.lbl.setX(objTextScore.x);
				objTextScore.lbl.setY(objTextScore.y);
				
				objTextScore.lbl.setTouchable(Touchable.disabled); //button on top if touch the label
				grpGame.addActor(objTextScore.lbl);
				masTextScore.add(objTextScore);
			}	
			
			// Runs after the matched cells are hidden, so support is judged on the field without
			// them.
			CheckDrop();

			countBallsPerShotTotal = masDelete.size + countBallsDrop;
			// level * drops squared * 10: at level 2, 3 dropped balls add 180.
			scorePerDrop = (int) (level * (Math.pow(countBallsDrop, 2) * 10));
			score += scorePerShot + scorePerDrop;
			
			// A result banner appears when more than 5 balls go in one shot. 6-10 picks strip 0,
			// 11-15 strip 1 and 16 or more strip 2.
			if (countBallsPerShotTotal > 5) {
				countTextResult = 0;
				
				if (countBallsPerShotTotal > 5 && countBallsPerShotTotal <= 10) {
					typeResult = 0;
				}
				if (countBallsPerShotTotal > 10 && countBallsPerShotTotal <= 15) {
					typeResult = 1;
				}
				if (countBallsPerShotTotal > 15) {
					typeResult = 2;
				}

				int row = 0;
				
				if (Lang == "en") row = 0;
				if (Lang == "ru") row = 1;
				
				// A 128-pixel strip chosen by typeResult, drawn at 256 by 64 times ss and centred.
				rect = new TextureRegion(imgTextResult, row * 256, typeResult * 128, 512, 128);
				imgResult = new Image(rect);
				imgResult.setWidth(256*ss); 
				imgResult.setHeight(64*ss); 
				imgResult.setX((W - imgResult.getWidth()) / 2); 
				imgResult.setY((H - imgResult.getHeight()) / 2);
				grpGame.addActor(imgResult); 
				
				showResult = true;
			}
			
		} //end if delete count > 2
		
		// Cleared on every landing, so the next shot starts a fresh queue.
		masDelete.clear();
		
		//level goal of removed balls reached
		if (countBalls >= countBallsPerLevel) {
			// Checked after every landing; balls that only dropped do not count toward the goal.
			EndGame("win");
		}
	}

	/**
	 * Flood fill over same-coloured neighbours, using masDelete as the work queue. countBallsNear
	 * is the index of the entry being expanded. Each call checks the six hex neighbours of
	 * masDelete[countBallsNear] and appends matches. It then recurses on the next queued entry,
	 * until every queued entry is expanded.
	 */
	public void CheckDelete(int cell, int type) {
		found = false;
		
		// Turns the flat index back into row and column.
		yp = cell / fw; 
		xp = cell - yp * fw;
		
		if (yp / 2.0f == yp / 2) rowEven = true; else rowEven = false;
		
		// Neighbours in the rows above and below: an even row uses columns xp-1 and xp, an odd row
		// uses xp and xp+1, matching the half-cell shift. The xp checks keep the fill from
		// wrapping into the next row.
		if (rowEven) {
			cellNear = cell - fw - 1;
			if (xp > 0 && cellNear >= 0) CheckCell(cellNear, type);
		}

		cellNear = cell - fw;
		if (cellNear >= 0) CheckCell(cellNear, type);
		
		if (!rowEven) {
			cellNear = cell - fw + 1;
			if (xp < fw - 1 && cellNear >= 0) CheckCell(cellNear, type);
		}
		
		cellNear = cell - 1;
		if (xp > 0 && cellNear >= 0) CheckCell(cellNear, type);
		
		cellNear = cell + 1;
		if (xp < fw - 1 && cellNear < masField.size) CheckCell(cellNear, type);
	
		if (rowEven) {
			cellNear = fw + cell - 1;
			if (xp > 0 && cellNear < masField.size) CheckCell(cellNear, type);
		}
		
		cellNear = fw + cell;
		if (cellNear < masField.size) CheckCell(cellNear, type);
		
		if (!rowEven) {
			cellNear = fw + cell + 1;
			if (xp < fw - 1 && cellNear < masField.size) CheckCell(cellNear, type);
		}
		
		countBallsNear++;
		
		// Recurses once per queued entry, so the depth equals the group size. Example: a landed
		// red ball with two red neighbours queues them (size 3), then entries 1 and 2 are
		// expanded, and the cursor reaches 3 and stops.
		if (found || countBallsNear < masDelete.size) {
			CheckDelete(masDelete.get(countBallsNear).cell, masDelete.get(countBallsNear).type);
		}
	}
	
	public void CheckCell(int cell, int type) {
		objItem = masField.get(cell);
		// Empty cells, other colours and cells already queued are skipped; the duplicate check is
		// what lets the fill finish.
		if (!objItem.visible || objItem.type != type || CheckRepeat(cell)) return;
		
		masDelete.add(objItem);
		found = true;
	}
	
	public boolean CheckRepeat(int cell) {
		boolean result = false;
		
		// Linear search by cell index over the queue.
		for (int i = 0; i < masDelete.size; i++) {
			objItemTemp = masDelete.get(i);
			if (objItemTemp.cell == cell) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	public void DrawTextScore() {

		for (int i = 0; i < masTextScore.size; i++) {
			obj = masTextScore.get(i);
			// Labels rise half a pixel per frame and are removed after cellSize frames: 24 frames
			// and 12 pixels when the cell is 24.
			obj.y += 0.5;
			obj.count++;
			obj.lbl.setY(obj.y);
			
			if (obj.count >= cellSize) {
				grpGame.removeActor(obj.lbl);
				masTextScore.removeIndex(i);
			}
		}
	}
	
	public void DrawTextResult() {
		if (showResult) {
			countTextResult++;
			// Scale grows 5% per frame, and the position is re-centred using the scaled size.
			imgResult.setScaleX(imgResult.getScaleX() * 1.05f);
			imgResult.setScaleY(imgResult.getScaleY() * 1.05f);
			imgResult.setX((W - imgResult.getWidth() * imgResult.getScaleX()) / 2); 
			imgResult.setY((H - imgResult.getHeight() * imgResult.getScaleY()) / 2);
			
			// After 30 frames the scale is about 1.05^30, roughly 4.3, and the banner is removed.
			if (countTextResult == 30) {
				countTextResult = 0;
				showResult = false;
				grpGame.removeActor(imgResult);
			}
		}
	}
	
	public void ShellShiver() {

	}

	public void DrawCrab() {
		
	}

	public void DrawDolphin() {

	}

	public void CountTime() {
		frame += dt; 
		frameTime += dt;
		
		// Each time more than a second has gathered, countSec drops by one and any remainder past
		// the second is dropped.
		if (frameTime > 1) {
			countSec--;
			frameTime = 0;
		}
		
		// At zero the field shifts one row and the countdown starts again.
		if (countSec == 0) {
			SlideBalls();
			countSec = countTimerSlide + 1;
		}
	}	
	
	public void CountTimeLoad() {
		if (!timerLoad) return;
		
		frameLoad += dt;
		// The loading screen stays for five seconds, then the menu is built.
		if (frameLoad >= 5) {
			frameLoad = 0;
			timerLoad = false;
			status = "menu";
			InitScreen();
		}
	}
	
	public void CountTimeEnd() {
		// Called from DrawScreenGame outside the pause check, so the one-second delay still runs
		// after EndGame has paused the game.
		if (timerEnd) {
			frameEnd += dt;
			
			if (frameEnd >= 1) {
				frameEnd = 0;
				timerEnd = false;
				ShowSplash(gameResult);
			}
		}
	}	
	
	/**
	 * Shifts every row one row down, empty cells too. Rows are copied bottom to top, so a row is
	 * moved before the row above overwrites it. The last row has none below it.
	 */
	public void SlideBalls() {
		// Row y is copied into row y+1 from fh-2 up to 0. Going bottom-up means each row moves
		// before the row above overwrites it, and the bottom row is overwritten by the one above
		// it.
		for (int y = fh - 2; y >= 0; y--) {
			if (y / 2.0f == y / 2) rowEven = true; else rowEven = false;
			if (rowEven) numCols = fw; else numCols = fw - 1;
			// Every row keeps fw cells, matching masField's layout.
			numCols = fw;
			for (int x = 0; x < numCols; x++) {
				cell = fw * y + x;
				objItem = masField.get(cell);
				
				objItem2 = masField.get(cell + fw);
				objItem2.type = objItem.type;
				objItem2.visible = objItem.visible;
				
				grpGame.removeActor(objItem2.img);
				rect = new TextureRegion(imgBalls, objItem2.type * 64, 0, 64, 64);
				objItem2.img = new Image(rect);
				objItem2.img.setWidth(objItem2.width); 
				objItem2.img.setHeight(objItem2.height);
				objItem2.img.setX(objItem2.x); 
				objItem2.img.setY(objItem2.y);
				if (objItem2.visible) grpGame.addActor(objItem2.img);
			}
		}
		
		// Row 0 keeps its own visible flags and gets fresh random colours, so the filled top cells
		// stay filled after the shift.
		for (int y = 0; y < 1; y++) {
			for (int x = 0; x < numCols; x++) {
				objItem = masField.get(fw * y + x);
				objItem.type = (int) (Math.random() * numBalls);
				grpGame.removeActor(objItem.img);
				rect = new TextureRegion(imgBalls, objItem.type * 64, 0, 64, 64);
				objItem.img = new Image(rect);
				objItem.img.setWidth(objItem.width); 
				objItem.img.setHeight(objItem.height);
				objItem.img.setX(objItem.x); 
				objItem.img.setY(objItem.y);
				if (objItem.visible) grpGame.addActor(objItem.img);
			}
		}

		CheckEnd();
	}
	
	public void CheckEnd() {
		boolean end = false;
		
		for (int i = 0; i < masField.size; i++) {
			objItem = masField.get(i);
			if (!objItem.visible) continue;
			// Any visible ball in row fh-6 = 12 ends the round. At level 1, rows 0 to 2 are filled
			// and each slide adds one row, so without clearing this happens on the tenth slide.
			if (objItem.yp == fh - 6) end = true;
		}
			
		if (end) {
			
			// With life at 0 the game is lost; otherwise one life is spent and the level restarts
			// after the splash.
			if (life == 0) {
				EndGame("lose");
			} else {
				life--;
				EndGame("life");
			}
			
		} 
	}
	
	public void EndGame(String result) {
		gameResult = result;
		// The game stops at once, but the splash appears one second later through CountTimeEnd.
		paused = true;
		splash = true;
		timerEnd = true;	
		
		// On Android the handler's showInter is called at each round end.
		if (android) function.showInter();
	}
	
	@Override
	public void render () {
		// mouseX and mouseY are read once per frame and used by CheckControls, the aiming code and
		// touchDown.
		dt = Gdx.graphics.getDeltaTime();
		mouseX = input.getX();
		mouseY = input.getY();

		gl = Gdx.graphics.getGL20();
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		batch.begin();
		batch.setColor(Color.WHITE);

		// Only the load and game statuses do work here; the other per-status methods have empty
		// bodies, and their screens are made entirely of stage actors.
		if (status == "load") CountTimeLoad(); 
		else if (status == "menu") DrawScreenMenu();
		else if (status == "levels") DrawScreenLevels();
		else if (status == "game") DrawScreenGame();
		else if (status == "scores") DrawScreenScore();
		else if (status == "options") DrawScreenOptions();
		else if (status == "help") DrawScreenHelp();
		else if (status == "credits") DrawScreenCredits();
		
		batch.end();
		
		// The step passed to stage actions is capped at 1/30 second, so one slow frame does not
		// jump their progress.
		stage.act(Math.min(dt, 1 / 30f));
		stage.draw();
	}

	public void DrawScreenMenu() {

	}
	
	public void DrawScreenLevels() {
		
	}
	
	public void DrawScreenGame() {
		
		// Controls and the end timer run even when paused; CheckControls does not shoot or aim
		// while paused, but the level keys still work.
		CheckControls();
		
		CountTimeEnd();

		// Time, flight, drops and floating text all freeze while paused.
		if (paused == false) {
			CountTime();
			
			MoveBall();
			
			DropBalls();
		
			DrawCrab();
			
			ShellShiver();
			
			DrawDolphin();
			
			DrawTextScore();
		
			DrawTextResult();
		}

		DrawText();
	}
	
	public void DrawText() {
		// The HUD text is rebuilt from state every frame, so the labels never need updating
		// elsewhere.
		lblLevel.setText(StringLevel + ": " + Integer.toString(level));
		lblTime.setText(StringTime + ": " + Integer.toString(countSec));
		lblScore.setText(StringScore + ": " + Integer.toString(score));
		lblBalls.setText(StringBalls + ": " + Integer.toString(countBallsLeft));
		lblLife.setText(StringLife + ": " + Integer.toString(life));
		
		lblFPS.setText(Integer.toString(Gdx.graphics.getFramesPerSecond()));
	}
	
	public void DrawScreenScore() {
		
	}

	public void DrawScreenOptions() {
		
	}
	
	public void DrawScreenHelp() {

	}
	
	public void DrawScreenCredits() {

	}

	public void InitTextInfo() {
		for (int i = 0; i < masHelp.size; i++) {
			str = masHelp.get(i);
			// yStart is half the block height, so the lines, one line height apart, are centred on
			// the screen: with 4 lines of height L the first sits at H/2 + 2L - h/2.
			yStart = (int) (masHelp.size * fontTitle.getLineHeight()/2);
			
			lbl = new Label(str, lblStyleBig);
			lbl.setX((W - lbl.getWidth()) / 2);
			lbl.setY(yStart + (H - lbl.getHeight() - i * 2 * fontTitle.getLineHeight()) / 2);
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);
		}
		
		//authors & copyright
		InitTextCredits();
	}
	
	public void InitTextCredits() {
		Array<String> masCredits = new Array<String>();
		masCredits.add("John Sample (c) 2014");
		masCredits.add("www.studio.example");
		
		for (int i = 0; i < masCredits.size; i++) {
			str = masCredits.get(i);

			lbl = new Label(str, lblStyleBig);
			lbl.setX((W - lbl.getWidth()) / 2);
			// Lines stack up from the bottom edge: with two lines of height h the first sits at 2h
			// and the second at h.
			lbl.setY(masCredits.size * lbl.getHeight() - i * lbl.getHeight());
			lbl.setTouchable(Touchable.disabled);
			grpGame.addActor(lbl);
		}
	}
	
	public void CheckControls() {
		
		// One press moves one level.
		if (input.isKeyJustPressed(Keys.MINUS) && level < maxLevel) {
			// MINUS moves to the next level and PLUS to the previous one; rebuilding the screen
			// restarts play at the new level.
			level++;
			InitScreen();
		}
		
		if (input.isKeyJustPressed(Keys.PLUS) && level > 1) {
			level--;
			InitScreen();
		}

		// input.getY counts from the top, so touches within two button heights of the top edge (96
		// pixels at ss 1) are left to the buttons and never aim.
		if (mouseY > bGameHeight * 2) {
			if (input.justTouched()) {
				posPre.x = mouseX;
				posPre.y = mouseY;
				touched = true;
			}
			
			// While the finger is down the gun follows the drag; releasing fires once and clears
			// touched.
			if (!input.isTouched()) {
				if (touched && !paused) {
					Shoot();
					touched = false;
				}
			} else {
				if (touched && !paused) RotateGun();
			}
		}
	}

	public void RotateGun() {
		
		if (objBall.move) return;

		// One degree per pixel of horizontal drag, added to the angle of the last shot: from
		// gunAngleOld 10, a 50-pixel drag to the right gives 60, which is clamped to 45.
		gunAngle = gunAngleOld + (mouseX - posPre.x);
		
		if (gunAngle < -45) gunAngle = -45;
		if (gunAngle > 45) gunAngle = 45;
		
		// Scene2d rotation is counter-clockwise, so the sign is flipped to turn the barrel right
		// for a positive angle.
		objGun.img.setRotation(-gunAngle);
		
		SetBallPos();
	}
	
	public void SetBallPos() {
		// Places the ball one barrel length from the base along the aim: at gunAngle 0, cos(90°) =
		// 0, so it is centred straight above; at 45, cos(135°) is about -0.707, so it moves 0.707
		// of a length to the right and 0.707 up.
		objBall.x = (float) (objGunBase.x + (objGunBase.width - objBall.size) / 2 - objGun.height * Math.cos((gunAngle + 90) * Math.PI / 180));
		objBall.y = (float) (objGunBase.y + objGun.height * Math.sin((gunAngle + 90) * Math.PI / 180));
		objBall.img.setX(objBall.x);
		objBall.img.setY(objBall.y);
	}

	public void Shoot() {
		if (objBall.move) return;
		
		if (soundPlay) SoundGunShoot.play();
		objBall.visible = true;
		objBall.move = true;
		// The rotation is -gunAngle, so this angle is gunAngle - 90, the direction MoveBall
		// expects.
		objBall.angle = -objGun.img.getRotation() - 90;
		gunAngleOld = gunAngle;
		hits++;
	}
	
	public void ShowSplash(String result) {
		if (soundPlay) SoundSplash.play();
		
		grpSplash = new Group();
		
		// splash and paused are set again here, because CloseSplash clears both.
		splash = true;
		paused = true;
		splashResult = result;
		
		img = new Image(imgSplash);
		img.setWidth(300 * ss); 
		img.setHeight(200 * ss);
		img.setX((W - img.getWidth()) / 2); 
		img.setY((H - img.getHeight()) / 2);
		grpSplash.addActor(img);

		if (result.equals("win")) str = StringScore + ": " + score;
		if (result.equals("life")) str = "LIFE WAS LOST!";
		if (result.equals("lose")) str = "GAME OVER!";

		//add text label
		lbl = new Label(str, lblStyleBig);
		lbl.setX(img.getX() + (img.getWidth() - lbl.getWidth()) / 2);
		lbl.setY(img.getY() + img.getHeight() - lbl.getHeight() * 2);
		lbl.setTouchable(Touchable.disabled); //button on top if touch the label
		grpSplash.addActor(lbl);

		rect = new TextureRegion(imgButtonBG, 0, 0, imgButtonBG.getWidth() / 2, imgButtonBG.getHeight());
		rect2 = new TextureRegion(imgButtonBG, imgButtonBG.getWidth() / 2, 0, imgButtonBG.getWidth() / 2, imgButtonBG.getHeight());
		btn = new Image(rect);
		btn.setWidth(buttonWidth);
		btn.setHeight(buttonHeight);
		btn.setX(img.getX() + (img.getWidth() - btn.getWidth()) / 2);
		btn.setY(img.getY() + (btn.getHeight()) / 2);
		btn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				str = e.getTarget().getName();
				if (soundPlay) SoundMenuSelect.play();
				
				CloseSplash();
			}
		});
		
		grpSplash.addActor(btn);
		
		str = StringClose;
		lbl = new Label(str, lblStyleBig);
		lbl.setX(btn.getX() + (btn.getWidth() - lbl.getWidth()) / 2);
		lbl.setY(btn.getY() + (btn.getHeight() - lbl.getHeight()) / 2);
		lbl.setTouchable(Touchable.disabled); //button on top if touch the label
		grpSplash.addActor(lbl);

		// The panel is added inside grpGame, so an InitScreen from the MENU button or the back key
		// removes it too.
		grpGame.addActor(grpSplash);
		
		if (android) function.ShowAds(true);
	}

	public void CloseSplash() {
		splash = false;
		paused = false;
		
		grpGame.removeActor(grpSplash);
		
		// A win below maxLevel keeps status "game", so InitScreen below builds the next level with
		// the score carried over; the final win moves to the end screen and records the score.
		if (splashResult.equals("win")) {
			if (level < maxLevel) {
				level++;
				SaveInfo();
			} else {
				status = "end";
				SaveScores();
			}
		}
		
		// Game over enters the score and shows the score table.
		if (splashResult.equals("lose")) {
			status = "scores";
			SaveScores();
		}
		
		if (android) function.ShowAds(false);
		
		// After a lost life, status stays "game", so this restarts the same level with the score
		// and the remaining lives kept.
		InitScreen();
	}
	
	public void log(int input) {
		// Logs under an empty tag.
		Gdx.app.log("", Integer.toString(input));
	}
	
	public void log(float input) {
		Gdx.app.log("", Float.toString(input));
	}
	
	public void log(String input) {
		Gdx.app.log("", input);
	}
	
	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {
		// The stage gets the touch and turns screen coordinates into stage coordinates; objMouse
		// is updated only when the stage reports that it handled the touch.
		if (stage.touchDown(x, y, pointer, button)) {
			//get mouse select grid coordinates
			objMouse.x = mouseX;
			objMouse.y = mouseY;
			// Grid column and row of the touch, measured from the field origin with y counted from
			// the screen top.
			objMouse.xp = (int) ((objMouse.x - sx - camShiftX) / cellSize);
			objMouse.yp = (int) ((objMouse.y - sy - camShiftY) / cellSize);
			objMouse.cell = objMouse.yp * fw + objMouse.xp; 
			return false;
		}
		return false;
	}

	@Override
	public boolean touchUp (int x, int y, int pointer, int button) {
		// Without this forward, ClickListener would never see the release and button clicks would
		// not fire.
		stage.touchUp(x, y, pointer, button);
		return false;
	}
	
	@Override
	public boolean touchDragged (int x, int y, int pointer) {
		stage.touchDragged(x, y, pointer);
		return false;
	}

	@Override
	public boolean scrolled (float amountX, float amountY) {
		return false;
	}

	@Override
	public void pause () {
	}

	@Override
	public void resume () {
	}

	/**
	 * Only the batch projection is reset to pixel coordinates on resize; the stage keeps the
	 * viewport it was given in create.
	 */
	@Override
	public void resize (int width, int height) {
		//set coordinates same as screen coordinates
		batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
	}

	@Override
	public boolean keyDown(int key) {
		// BACK returns to the menu from any screen except loading and the menu.
		if (key == Keys.BACK && !status.equals("load")) {
			if (!status.equals("menu")) {
				ExitToMenu();
			} else {
				// On the main menu BACK ends the process at once, without running dispose.
				System.exit(0);
			}
		}
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean mouseMoved(int arg0, int arg1) {
		return false;
	}
}
