package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.audio.Audio;
import com.dorbeno.j2me.lib.display.GameScreen;

/**
 * The rules of table tennis. An instance is a match, the part that is saved;
 * the statics are the rally: the ball and the two bats, in 16.16 units of
 * 10 cm, with x across the table, y up from its top and z from the player's
 * end (near) to the computer's (far).
 */
public final class Gameplay
{
	public static final int		POINTS_TO_WIN	= 11;

	// where each bat meets the ball
	public static final int		PLAYER_Z		= -15 << 16;
	public static final int		CPU_Z			= 15 << 16;

	// half a bat's width, and how far a bat may go from the table's centre line
	public static final int		BAT_HALF		= 1 << 16;
	private static final int	BAT_RANGE		= 9 << 16;

	private static final int	PLAYER_SPEED	= 0x6666;
	// the computer's bat speed at each venue
	private static final int[]	CPU_SPEED		= { 0x28F5, 0x3333, 0x3D71 };
	// the computer sends the ball away from the player's bat
	private static final int	CPU_AIM			= 0x2666;

	private static final int	BALL_SPEED		= 0x14000;
	private static final int	GRAVITY			= 0x147A;
	private static final int	HIT_Y			= 3 << 16;
	private static final int	HIT_LIFT		= 0x9999;
	// sideways speed for each unit that the ball meets the bat off its centre
	private static final int	ANGLE			= 0x6666;

	public static int			ballX, ballY, ballZ;
	public static int			ballVX, ballVY, ballVZ;
	public static int			playerX, cpuX;
	private static int			bounces			= 0;

	// 0 quick game, 1 challenge
	public int					mode;
	// 0 Europe, 1 America, 2 China
	public int					venue			= 0;
	public int					playerScore		= 0;
	public int					cpuScore		= 0;
	// 1 rally, 2 point over, 3 match over
	public int					phase			= 0;
	// who won the match that just ended
	public boolean				won				= false;

	public Gameplay( int mode )
	{
		this.mode = mode;
	}

	// Bats to the centre line, the ball at rest, for a serve.
	public static void reset()
	{
		playerX = cpuX = 0;
		ballX = ballVX = ballVY = ballVZ = 0;
		ballY = HIT_Y;
		ballZ = PLAYER_Z;
	}

	// Serve: the server changes every two points.
	public void start()
	{
		boolean playerServes = ( ( ( playerScore + cpuScore ) >> 1 ) & 1 ) == 0;
		ballZ = playerServes ? PLAYER_Z : CPU_Z;
		ballX = playerServes ? playerX : cpuX;
		ballY = HIT_Y;
		ballVY = HIT_LIFT;
		ballVZ = playerServes ? BALL_SPEED : -BALL_SPEED;
	}

	// One tick of the rally.
	public void update()
	{
		if ( ( GameScreen.keyState & 0x02 ) != 0 )
			playerX = clamp( playerX - PLAYER_SPEED, BAT_RANGE );
		if ( ( GameScreen.keyState & 0x04 ) != 0 )
			playerX = clamp( playerX + PLAYER_SPEED, BAT_RANGE );
		cpuX += clamp( ballX - cpuX, CPU_SPEED[venue] );
		cpuX = clamp( cpuX, BAT_RANGE );

		ballX += ballVX;
		ballZ += ballVZ;
		ballVY -= GRAVITY;
		ballY += ballVY;
		if ( ballY < 0 )
		{
			ballY = -ballY;
			ballVY = -ballVY;
			Audio.play( 1, bounces++ % 3, false );
		}

		if ( ballVZ < 0 && ballZ <= PLAYER_Z )
		{
			if ( !hit( playerX, 3 ) )
				score( false );
		}
		else if ( ballVZ > 0 && ballZ >= CPU_Z )
		{
			if ( hit( cpuX, 4 ) )
				ballVX += ( playerX > ballX ) ? -CPU_AIM : CPU_AIM;
			else
				score( true );
		}
	}

	// The ball meets the bat at batX, or passes it.
	private static boolean hit( int batX, int sound )
	{
		int offset = ballX - batX;
		if ( offset > BAT_HALF || offset < -BAT_HALF )
			return false;
		ballVZ = -ballVZ;
		ballVX = ( int ) ( ( ( long ) offset * ANGLE ) >> 16 );
		ballY = HIT_Y;
		ballVY = HIT_LIFT;
		Audio.play( 1, sound, false );
		return true;
	}

	private void score( boolean toPlayer )
	{
		if ( toPlayer )
			playerScore++;
		else
			cpuScore++;
		if ( playerScore < POINTS_TO_WIN && cpuScore < POINTS_TO_WIN )
		{
			phase = 2;
			return;
		}

		won = toPlayer;
		Audio.play( 0, won ? 1 : 3, false );
		// a challenge won at a venue goes on at the next one
		if ( mode == 1 && won && venue < 2 )
		{
			venue++;
			playerScore = cpuScore = 0;
		}
		// the phase last: the screen shows the match over only once it is
		phase = 3;
	}

	private static int clamp( int value, int limit )
	{
		return ( value > limit ) ? limit : ( value < -limit ) ? -limit : value;
	}
}
