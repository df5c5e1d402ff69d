package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.audio.Audio;
import com.dorbeno.j2me.lib.display.FrameStrip;
import com.dorbeno.j2me.lib.display.GameScreen;
import com.dorbeno.j2me.lib.display.Renderer3D;
import com.dorbeno.j2me.lib.font.BitmapFont;
import com.dorbeno.j2me.lib.text.Strings;
import com.dorbeno.j2me.lib.ui.layout.SceneManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The match screen: the table in perspective, the ball, the bats and the
 * score. It plays the match that state holds.
 */
public final class GameView extends GameScreen
{
	public static Gameplay			state				= null;

	// ticks that the screen rests after a point, and after a match
	private static final int		POINT_TICKS			= 20;
	private static final int		RESULT_TICKS		= 60;
	private static int				wait				= 0;

	// the table top and the net, each a quad of two triangles
	private static final int		TABLE_X				= 0x79999;
	private static final int		TABLE_Z				= 0xDB333;
	private static final int[][]	TABLE				= { { -TABLE_X, 0, -TABLE_Z }, { TABLE_X, 0, -TABLE_Z },
			{ TABLE_X, 0, TABLE_Z }, { -TABLE_X, 0, TABLE_Z } };
	private static final int[][]	NET					= { { -TABLE_X, 0, 0 }, { TABLE_X, 0, 0 },
			{ TABLE_X, 0x18000, 0 }, { -TABLE_X, 0x18000, 0 } };
	private static final short[]	QUAD				= { 0, 1, 2, 0, 2, 3 };

	// the camera, behind and above the player, looking down the table; its x
	// axis points left since projection mirrors x
	private static final int[]		EYE					= { 0, 12 << 16, -38 << 16 };
	private static final int[]		CAMERA_X			= { -0x10000, 0, 0 };
	private static final int[]		CAMERA_Y			= { 0, 0xF534, 0x4990 };
	private static final int[]		CAMERA_Z			= { 0, -0x4990, 0xF534 };
	// a 60 degree field of view
	private static final int		FOV					= 0x2AAAAB;

	private static int[][]			camera				= new int[4][4];
	private static int[][]			projection			= new int[4][4];
	private static int[]			point				= new int[3];
	private static int[]			projected			= new int[4];

	private static final int[]		SKY					= { 0x6CA6D9, 0xE0A060, 0xC04040 };

	public static void setup()
	{
		Renderer3D.setViewport( 0, 0, screenWidth, screenHeight );
		Renderer3D.setPerspective( projection, 1 << 16, 100 << 16, FOV, ( screenWidth << 16 ) / screenHeight );
		Renderer3D.setBasis( camera, EYE, CAMERA_X, CAMERA_Y, CAMERA_Z );
		Renderer3D.setTransform( camera, projection, EYE );
	}

	// A new match where the stored one is over; else the stored one goes on.
	public void prepare()
	{
		if ( isComplete() )
			state = new Gameplay( state.mode );
	}

	public void enter()
	{
		painted = true;
	}

	public void leave()
	{
		Audio.stop();
	}

	public static void playMusic()
	{
		Audio.play( 0, 5 + state.venue, true );
	}

	public void update()
	{
		if ( suspended )
			return;

		if ( state.phase == 1 )
		{
			state.update();
			wait = ( state.phase == 3 ) ? RESULT_TICKS : POINT_TICKS;
			return;
		}
		if ( --wait > 0 )
			return;

		if ( isComplete() )
		{
			saveGame();
			GameApp.showMainMenu();
			return;
		}
		// the challenge goes on at the next venue
		if ( state.phase == 3 )
			playMusic();
		state.phase = 1;
		Gameplay.reset();
		state.start();
	}

	protected void keyPressed( int keyCode )
	{
		super.keyPressed( keyCode );

		// a soft key opens the in-game menu
		if ( ( keyCode == -6 || keyCode == -7 ) && !suspended )
			GameApp.mainView.openDialog( GameApp.mainView.gameMenu );
	}

	public void render( Graphics g )
	{
		if ( FrameStrip.clipDirty )
		{
			g.setClip( 0, 0, screenWidth << 1, screenHeight << 1 );
			FrameStrip.clipDirty = false;
		}
		g.setColor( SKY[state.venue] );
		g.fillRect( 0, 0, screenWidth, screenHeight );
		g.setColor( 0x1E6B3A );
		Renderer3D.drawMesh( g, TABLE, QUAD );
		g.setColor( 0xEEEEEE );
		Renderer3D.drawMesh( g, NET, QUAD );

		drawBox( g, Gameplay.cpuX, Gameplay.CPU_Z, Gameplay.BAT_HALF, 0x2040C0 );
		point[0] = Gameplay.ballX;
		point[1] = Gameplay.ballY;
		point[2] = Gameplay.ballZ;
		Renderer3D.projectVertex( projected, point );
		int r = toPixels( 0x4000 ) + 1;
		g.setColor( 0xFFA000 );
		g.fillArc( ( projected[0] >> 16 ) - r, ( projected[1] >> 16 ) - r, r << 1, r << 1, 0, 360 );
		drawBox( g, Gameplay.playerX, Gameplay.PLAYER_Z, Gameplay.BAT_HALF, 0xC02020 );

		BitmapFont font = SceneManager.menuFont;
		String text = state.playerScore + " - " + state.cpuScore;
		font.draw( g, text, ( screenWidth - font.measure( text ) ) >> 1, 6, clipRect );
		font.draw( g, Strings.get( 19 + state.venue ), 4, Layout.barY - font.getHeight() - 4, clipRect );
		if ( state.phase == 3 )
		{
			text = Strings.get( state.won ? 17 : 18 );
			font.draw( g, text, ( screenWidth - font.measure( text ) ) >> 1, screenHeight >> 1, clipRect );
		}
	}

	// A bat: a box standing on the table's end line at x.
	private static void drawBox( Graphics g, int x, int z, int halfWidth, int color )
	{
		point[0] = x;
		point[1] = halfWidth;
		point[2] = z;
		Renderer3D.projectVertex( projected, point );
		int w = toPixels( halfWidth );
		g.setColor( color );
		g.fillRect( ( projected[0] >> 16 ) - w, ( projected[1] >> 16 ) - w, w << 1, w << 1 );
	}

	// Pixels on the screen of a length at the depth of the last projected point.
	private static int toPixels( int length )
	{
		long size = ( ( long ) length * projected[3] ) >> 16;
		return ( int ) ( ( ( ( size * projection[0][0] ) >> 16 ) * ( screenWidth >> 1 ) ) >> 16 );
	}

	public static boolean isComplete()
	{
		return state.playerScore >= Gameplay.POINTS_TO_WIN || state.cpuScore >= Gameplay.POINTS_TO_WIN;
	}

	public static boolean hasProgress()
	{
		return state.venue > 0 || state.playerScore + state.cpuScore > 0;
	}

	public void load( DataInputStream in ) throws IOException
	{
		state.mode = in.readByte();
		state.venue = in.readByte();
		state.playerScore = in.readByte();
		state.cpuScore = in.readByte();
		state.phase = in.readByte();
	}

	// Writes the match into the store of its mode, which GameApp.loadGameSave reads.
	public static void saveGame()
	{
		if ( state == null )
			return;
		String name = ( state.mode == 1 ) ? "challenge" : "quickgame";
		GameApp.deleteStore( name );
		RecordStore recordStore = GameApp.openStore( name );
		if ( recordStore == null )
			return;
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream( bos );
			dos.writeByte( state.mode );
			dos.writeByte( state.venue );
			dos.writeByte( state.playerScore );
			dos.writeByte( state.cpuScore );
			dos.writeByte( state.phase );
			recordStore.addRecord( bos.toByteArray(), 0, bos.size() );
			recordStore.closeRecordStore();
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}
}
