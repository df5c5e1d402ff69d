/*
 * Tests the rally and scoring rules by setting Gameplay's static ball and bat fields by hand, then
 * calling update or start on a match one tick at a time. Each test begins from a reset rally with
 * sound off and no keys held.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.audio.Audio;
import com.dorbeno.j2me.lib.display.GameScreen;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** The rules of the match, a tick at a time. */
public class GameplayTest {
	static final int ONE = 0x10000;
	Gameplay match;

	@Before
	public void serve() {
		// With sound off, Audio.play returns at once, so bounces and hits play nothing.
		Audio.setEnabled(false);
		GameScreen.keyState = 0;
		match = new Gameplay(0);
		match.phase = 1;
		Gameplay.reset();
	}

	/** The ball a tick from the player's bat, coming at x. */
	private static void incoming(int x) {
		Gameplay.ballX = x;
		Gameplay.ballZ = Gameplay.PLAYER_Z + ONE;
		Gameplay.ballVZ = -0x14000;
		Gameplay.ballVX = 0;
	}

	@Test
	public void batReturnsTheBallWiderTheFurtherOffItsCentreItIsMet() {
		// Trace: the ball ends the tick at PLAYER_Z - 0x4000, past the bat. The offset 0x8000
		// times ANGLE 0x6666, shifted right 16, gives 0x3333.
		incoming(ONE / 2);
		match.update();
		assertTrue(Gameplay.ballVZ > 0);
		assertEquals(0x3333, Gameplay.ballVX);
		assertEquals(1, match.phase);

		incoming(-ONE / 2);
		match.update();
		assertEquals(-0x3333, Gameplay.ballVX);
	}

	@Test
	public void ballPastABatIsAPointToTheOtherSide() {
		// An offset of 2.0 is past BAT_HALF 1.0, so the player misses and the computer scores,
		// with phase 2.
		incoming(Gameplay.BAT_HALF + ONE);
		match.update();
		assertEquals(1, match.cpuScore);
		assertEquals(2, match.phase);

		Gameplay.reset();
		match.phase = 1;
		// In one tick the computer's bat moves only 0x28F5 towards x 9.0, far too little to reach
		// the ball.
		Gameplay.ballX = 9 * ONE;
		Gameplay.ballZ = Gameplay.CPU_Z - ONE;
		Gameplay.ballVZ = 0x14000;
		match.update();
		assertEquals(1, match.playerScore);
	}

	@Test
	public void serveChangesSidesEveryTwoPoints() {
		// Each row is player score, computer score, and 1 if the player serves. Whether the halved
		// total is odd or even picks the server.
		int[][] scores = { { 0, 0, 1 }, { 1, 0, 1 }, { 1, 1, 0 }, { 0, 3, 0 }, { 2, 2, 1 } };
		for (int[] score : scores) {
			match.playerScore = score[0];
			match.cpuScore = score[1];
			match.start();
			assertEquals(score[2] == 1 ? Gameplay.PLAYER_Z : Gameplay.CPU_Z, Gameplay.ballZ);
			assertEquals(score[2] == 1, Gameplay.ballVZ > 0);
		}
	}

	@Test
	public void batsMoveAtTheirSpeedsWithinTheirRange() {
		Gameplay.ballX = 9 * ONE;
		Gameplay.ballZ = 0;
		GameScreen.keyState = 0x02;
		match.update();
		assertEquals(-0x6666, Gameplay.playerX);
		int step = Gameplay.cpuX;
		// 41 steps of 0x6666 pass 9.0, so the bat stops at the clamp.
		for (int i = 0; i < 40; i++)
			match.update();
		assertEquals(-9 * ONE, Gameplay.playerX);

		// each venue's opponent is quicker
		Gameplay.reset();
		Gameplay.ballX = 9 * ONE;
		match.venue = 2;
		match.update();
		assertTrue(Gameplay.cpuX > step && step > 0);
	}

	@Test
	public void eleventhPointEndsTheMatchAndAChallengeWonGoesOnToTheNextVenue() {
		match.playerScore = 10;
		incoming(9 * ONE);
		match.cpuScore = 10;
		match.update();
		assertEquals(3, match.phase);
		assertFalse(match.won);
		assertEquals(11, match.cpuScore);

		match = new Gameplay(1);
		match.playerScore = 10;
		Gameplay.ballX = 9 * ONE;
		Gameplay.ballZ = Gameplay.CPU_Z - ONE;
		Gameplay.ballVZ = 0x14000;
		match.update();
		assertTrue(match.won);
		assertEquals(3, match.phase);
		assertEquals(1, match.venue);
		assertEquals(0, match.playerScore);

		// the last venue's win ends the challenge with its score
		match.venue = 2;
		match.playerScore = 10;
		Gameplay.ballX = 9 * ONE;
		// ballVZ is still 0x14000 from the last tick, because a miss leaves it unchanged.
		Gameplay.ballZ = Gameplay.CPU_Z - ONE;
		match.update();
		assertEquals(2, match.venue);
		assertEquals(11, match.playerScore);
	}
}
