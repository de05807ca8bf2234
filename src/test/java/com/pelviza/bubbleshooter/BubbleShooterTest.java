/*
 * Drives BubbleShooter on libGDX's headless backend with mocked input, GL and graphics, checking
 * menus, aiming, matching, timers, lives, buttons, saved progress and ad calls. startBackend
 * builds the shared backend once per class. setUp clears saved preferences and calls start, which
 * builds a fresh game with new audio and ad mocks, so a test that writes prefs calls start again
 * to load them. Helpers turn actors into screen taps, find labels by text and set field cells
 * directly, so each test shapes its own board. The static dt, read by the mocked getDeltaTime,
 * sets how much time each rendered frame advances.
 */
package com.pelviza.bubbleshooter;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.nio.IntBuffer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.stubbing.Answer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Runs the game on libGDX's headless backend with a mocked GL and an 800x480 screen.
 */
public class BubbleShooterTest {
	/**
	 * Static because the backend's getInput returns this one mock, so tests stub getX, isTouched
	 * and key checks on it and reset it in setUp.
	 */
	static Input input = mock(Input.class);
	/**
	 * Read by the getDeltaTime answer on every call, so changing it between frames changes the
	 * time those frames advance.
	 */
	static float dt;
	IActivityRequestHandler ads;
	Preferences prefs;
	BubbleShooter game;

	@BeforeClass
	public static void startBackend() {
		new HeadlessApplication(new ApplicationAdapter() {}) {
			@Override
			public Input getInput() {
				return BubbleShooterTest.input;
			}
		};
		// stubOnly keeps no call history, and the GL mock is only stubbed, never verified.
		GL20 gl = mock(GL20.class, withSettings().stubOnly());
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		// Writes 1 into slot 0 of the IntBuffer passed as the third argument, so compile and link
		// status read as success.
		Answer<Void> ok = i -> { ((IntBuffer) i.getArgument(2)).put(0, 1); return null; };
		doAnswer(ok).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
		doAnswer(ok).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
		Graphics graphics = mock(Graphics.class, withSettings().stubOnly());
		when(graphics.getWidth()).thenReturn(800);
		when(graphics.getHeight()).thenReturn(480);
		when(graphics.getGL20()).thenReturn(gl);
		when(graphics.getDeltaTime()).thenAnswer(i -> dt);
		// Assigned after the application is built, so Gdx holds these mocks rather than what the
		// backend set.
		Gdx.gl = Gdx.gl20 = gl;
		Gdx.graphics = graphics;
	}

	@Before
	public void setUp() {
		reset(input);
		dt = 1 / 60f;
		// Clearing and flushing before start means each game begins with no saved level or scores.
		prefs = Gdx.app.getPreferences("bubbleshooter");
		prefs.clear();
		prefs.flush();
		start();
	}

	void start() {
		// RETURNS_MOCKS makes the music and sounds the game loads into mocks, so tests can verify
		// calls such as game.music.stop(), with counts starting fresh for each game.
		Gdx.audio = mock(Audio.class, RETURNS_MOCKS);
		ads = mock(IActivityRequestHandler.class);
		game = new BubbleShooter(ads);
		game.create();
	}

	void click(Actor actor) {
		// Takes the actor's centre in stage coordinates and flips y for the touch call, since
		// stage y grows upward: a centre at stage y 100 becomes touch y 380.
		Vector2 v = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		game.touchDown((int) v.x, (int) (480 - v.y), 0, 0);
		game.touchUp((int) v.x, (int) (480 - v.y), 0, 0);
	}

	/**
	 * findActor returns null for an unknown name, and click then throws NullPointerException.
	 */
	void click(String name) {
		click(game.stage.getRoot().findActor(name));
	}

	void clickText(String text) {
		click(label(game.stage.getRoot(), text));
	}

	/**
	 * Searches depth-first through nested groups and returns the first label whose text matches
	 * exactly, or null.
	 */
	Label label(Group group, String text) {
		for (Actor a : group.getChildren()) {
			if (a instanceof Label && ((Label) a).getText().toString().equals(text)) return (Label) a;
			Label found = a instanceof Group ? label((Group) a, text) : null;
			if (found != null) return found;
		}
		return null;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) game.render();
	}

	/**
	 * bMenu0 opens level select, and actor "0" starts level 1, because actor names count levels
	 * from zero.
	 */
	void play() {
		click("bMenu0");
		click("0");
	}

	/**
	 * Tests address cells as row * 11 + column, so 3 * 11 + 5 is row 3, column 5.
	 */
	GameObject cell(int i) {
		return game.masField.get(i);
	}

	void clearField() {
		for (GameObject o : game.masField) o.visible = o.move = o.drop = false;
	}

	void set(int type, int... cells) {
		for (int i : cells) {
			cell(i).visible = true;
			cell(i).type = type;
		}
	}

	/**
	 * NewItem runs the landing logic for the ball's cell and type without a flight.
	 */
	void attach(int cell, int type) {
		game.objBall.cell = cell;
		game.objBall.type = type;
		game.NewItem();
	}

	int visible() {
		int n = 0;
		for (GameObject o : game.masField) if (o.visible) n++;
		return n;
	}

	/**
	 * Three frames of 0.5 s let 1.5 s pass so the splash can appear, then per-frame time returns
	 * to 1/60 s.
	 */
	void showSplash() {
		dt = 0.5f;
		frames(3);
		dt = 1 / 60f;
	}

	@Test
	public void startShowsMenuAndPlayOpensLevels() {
		assertEquals("menu", game.status);
		assertNotNull(game.stage.getRoot().findActor("bMenu2"));
		for (String s : new String[] { "PLAY", "SCORES", "INFO" }) assertNotNull(s, label(game.grpGame, s));
		clickText("PLAY");
		assertEquals("levels", game.status);
	}

	@Test
	public void levelSelectOpensOnlyUnlockedLevels() {
		prefs.putInteger("level", 5);
		start();
		click("bMenu0");
		assertNotNull(label(game.grpGame, "5"));
		assertNull(label(game.grpGame, "6"));
		// Actor "5" is the sixth level, beyond saved level 5, so the status stays at levels.
		click("5");
		assertEquals("levels", game.status);
		game.score = 99;
		game.life = 0;
		// Actor "4" starts level 5 and resets the score and life set just before.
		click("4");
		assertEquals("game", game.status);
		assertEquals(5, game.level);
		assertEquals(0, game.score);
		assertEquals(2, game.life);
	}

	@Test
	public void levelShowsFieldGunBallsAndHud() {
		play();
		frames(1);
		assertEquals(3 * 11, visible());
		assertNotNull(game.objGun.img.getStage());
		assertNotNull(game.objBall.img.getStage());
		assertNotNull(game.objBallNext.img.getStage());
		for (String s : new String[] { "Level: 1", "Time: 26", "Score: 0", "Balls: 30", "Life: 2", "MENU" }) {
			assertNotNull(s, label(game.grpGame, s));
		}
	}

	@Test
	public void dragAimsAndReleaseShoots() {
		play();
		clearField();
		set(0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32);
		// Touch at x 400; a 30-pixel drag right turns the gun image -30 degrees.
		when(input.getY()).thenReturn(300);
		when(input.getX()).thenReturn(400);
		when(input.justTouched()).thenReturn(true);
		when(input.isTouched()).thenReturn(true);
		frames(1);
		when(input.justTouched()).thenReturn(false);
		when(input.getX()).thenReturn(430);
		frames(1);
		assertEquals(-30, game.objGun.img.getRotation(), 0.01);
		// A 100-pixel drag leaves gunAngle at 45 rather than 100.
		when(input.getX()).thenReturn(500);
		frames(1);
		assertEquals(45, game.gunAngle, 0.01);
		when(input.getX()).thenReturn(400);
		frames(1);
		game.objBall.type = 1;
		// Releasing the touch fires; after 60 frames the ball rests at row 3, column 5, just below
		// the three filled rows.
		when(input.isTouched()).thenReturn(false);
		frames(1);
		assertTrue(game.objBall.move);
		frames(60);
		assertFalse(game.objBall.move);
		assertTrue(cell(3 * 11 + 5).visible);
		assertEquals(1, cell(3 * 11 + 5).type);
	}

	@Test
	public void shotBouncesOffSideWall() {
		play();
		clearField();
		game.gunAngle = 45;
		game.objGun.img.setRotation(-45);
		game.Shoot();
		float angle = game.objBall.angle;
		// Steps the flight until the direction changes; a side bounce mirrors it, so 45 would
		// become 135.
		for (int i = 0; i < 40 && game.objBall.angle == angle; i++) game.MoveBall();
		assertEquals(180 - angle, game.objBall.angle, 0.01);
	}

	@Test
	public void matchRemovesGroupAndDropsUnsupported() {
		play();
		clearField();
		set(3, 6);
		// Two type-3 balls stay in place and score nothing.
		attach(7, 3);
		assertTrue(cell(6).visible && cell(7).visible);
		assertEquals(0, game.score);
		set(1, 0, 1);
		set(2, 11);
		// Three type-1 balls are cleared and cell 11 loses support and falls, scoring 19.
		attach(2, 1);
		assertFalse(cell(0).visible || cell(1).visible || cell(2).visible);
		assertTrue(cell(11).move);
		assertEquals(1 * 9 + 1 * 10, game.score);
		// Eighty frames finish the fall and hide cell 11.
		frames(80);
		assertFalse(cell(11).visible || cell(11).move);
		// a ball put back into the fallen ball's cell, now held from above, stays
		set(5, 0);
		set(2, 11);
		set(6, 8, 9);
		attach(10, 6);
		assertFalse(cell(10).visible);
		assertFalse(cell(11).move);
		assertEquals(0, game.countBallsDrop);
	}

	@Test
	public void wholeGroupRemovedWithTopBanner() {
		play();
		clearField();
		set(1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21);
		// All 22 type-1 balls go, scoring 22 * 22 = 484 and raising result banner type 2.
		attach(10, 1);
		assertEquals(0, visible());
		assertEquals(22 * 22, game.score);
		assertTrue(game.showResult);
		assertEquals(2, game.typeResult);
	}

	@Test
	public void timerSlidesEveryRowDown() {
		play();
		clearField();
		set(0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 20, 21, 25);
		// Each frame adds just over one second: 25 frames leave the board, and the 26th slides
		// every row down by 11 cells and resets countSec to 26.
		dt = 1.01f;
		frames(25);
		assertTrue(cell(25).visible);
		frames(1);
		assertEquals(26, game.countSec);
		assertEquals(11 + 10 + 1 + 11, visible());
		assertFalse(cell(25).visible);
		assertTrue(cell(36).visible);
	}

	@Test
	public void lostLifeReplaysThenGameOverEntersScore() {
		play();
		game.score = 50;
		clearField();
		set(0, 11 * 11);
		// A ball in row 11 costs a life, taking it from 2 to 1.
		game.SlideBalls();
		assertEquals(1, game.life);
		showSplash();
		assertNotNull(label(game.grpSplash, "LIFE WAS LOST!"));
		// Closing replays the level with the score kept and three fresh rows.
		clickText("CLOSE");
		assertEquals("game", game.status);
		assertEquals(50, game.score);
		assertEquals(33, visible());
		// With no lives left, closing opens the score table with 50 saved as scores1.
		game.life = 0;
		clearField();
		set(0, 11 * 11);
		game.SlideBalls();
		showSplash();
		assertNotNull(label(game.grpSplash, "GAME OVER!"));
		clickText("CLOSE");
		assertEquals("scores", game.status);
		assertEquals(50, game.masScores.get(0).score);
		assertEquals(50, prefs.getInteger("scores1"));
	}

	@Test
	public void winOpensNextLevelAndLastLevelEnds() {
		play();
		// One ball remains and only cells 0 and 1 are filled, so landing in cell 2 clears the
		// field, wins and pauses, scoring 9.
		game.countBalls = 29;
		clearField();
		set(1, 0, 1);
		attach(2, 1);
		assertTrue(game.paused);
		showSplash();
		assertNotNull(label(game.grpSplash, "Score: 9"));
		clickText("CLOSE");
		assertEquals(2, game.level);
		assertEquals(2, prefs.getInteger("level"));
		// Level 60 counts as last, so closing its win ends the game instead of opening level 61.
		game.level = 60;
		game.EndGame("win");
		showSplash();
		clickText("CLOSE");
		assertEquals("end", game.status);
		assertEquals(9, game.masScores.get(0).score);
	}

	@Test
	public void pauseMusicAndSoundButtons() {
		play();
		click(game.btnPause);
		assertTrue(game.paused);
		verify(game.music).pause();
		// Three frames of over a second while paused leave the timer at 26.
		dt = 1.01f;
		frames(3);
		assertEquals(26, game.countSec);
		click(game.btnMusic);
		assertTrue(game.musicPlay);
		click(game.btnPause);
		assertFalse(game.paused);
		click(game.btnMusic);
		assertFalse(game.musicPlay);
		verify(game.music).stop();
		click(game.btnSound);
		assertFalse(game.soundPlay);
		// After being switched off, both buttons show the image region starting at x 64.
		assertEquals(64, ((TextureRegionDrawable) game.btnSound.getDrawable()).getRegion().getRegionX());
		assertEquals(64, ((TextureRegionDrawable) game.btnMusic.getDrawable()).getRegion().getRegionX());
	}

	@Test
	public void menuButtonLeavesGameAndEntersScore() {
		play();
		// Leaving mid-game puts the score into the table and stops music.
		game.score = 77;
		clickText("MENU");
		assertEquals("menu", game.status);
		assertEquals(77, game.masScores.get(0).score);
		verify(game.music).stop();
		// leaving while a lost life's splash is pending starts the next game without it
		play();
		clearField();
		set(0, 11 * 11);
		game.SlideBalls();
		// Leaving while the lost-life splash is pending must not carry it into the next game,
		// where pause still works.
		clickText("MENU");
		play();
		showSplash();
		assertNull(label(game.grpGame, "LIFE WAS LOST!"));
		click(game.btnPause);
		assertTrue(game.paused);
	}

	@Test
	public void scoreTableShowsSavedScores() {
		prefs.putInteger("scores1", 500);
		prefs.putInteger("scores2", 300);
		start();
		clickText("SCORES");
		assertEquals("scores", game.status);
		// Rows are numbered 1. to 10., with unset rows showing Player.
		for (String s : new String[] { "1.", "500", "2.", "300", "10.", "Player" }) assertNotNull(s, label(game.grpGame, s));
	}

	@Test
	public void infoShowsHelpAndCredits() {
		clickText("INFO");
		assertNotNull(label(game.grpGame, "Control the gun and shoot the bubbles."));
		assertNotNull(label(game.grpGame, "John Sample (c) 2014"));
	}

	@Test
	public void keysStepOneLevelPerPressAndBackReturnsToMenu() {
		play();
		// isKeyJustPressed is true only on the first of six frames, so holding MINUS raises the
		// level just once, from 1 to 2.
		when(input.isKeyPressed(Keys.MINUS)).thenReturn(true);
		when(input.isKeyJustPressed(Keys.MINUS)).thenReturn(true);
		frames(1);
		when(input.isKeyJustPressed(Keys.MINUS)).thenReturn(false);
		frames(5);
		assertEquals(2, game.level);
		when(input.isKeyPressed(Keys.MINUS)).thenReturn(false);
		// PLUS steps the level back down to 1.
		when(input.isKeyJustPressed(Keys.PLUS)).thenReturn(true);
		frames(1);
		assertEquals(1, game.level);
		game.keyDown(Keys.BACK);
		assertEquals("menu", game.status);
	}

	@Test
	public void progressAndScoresSurviveRestart() {
		game.level = 7;
		// Saving 7 then 3 still reloads 7, so the highest level is kept.
		game.SaveInfo();
		game.level = 3;
		game.SaveInfo();
		game.score = 40;
		// Scores 40 and 0 load in descending order in a table of 10.
		game.SaveScores();
		game.score = 0;
		game.SaveScores();
		start();
		assertEquals(7, game.levelSaved);
		assertEquals(40, game.masScores.get(0).score);
		assertEquals(0, game.masScores.get(1).score);
		assertEquals(10, game.masScores.size);
		// A saved level of 99 reloads as 1.
		prefs.putInteger("level", 99);
		start();
		assertEquals(1, game.levelSaved);
	}

	@Test
	public void adCallsReachTheHandler() {
		// Entering a game hides the banner, leaving shows it, and losing asks for an interstitial.
		clickText("PLAY");
		verify(ads).ShowAds(false);
		clickText("MENU");
		verify(ads).ShowAds(true);
		game.EndGame("lose");
		verify(ads).showInter();
	}
}
