/*
 * Boots the game and drives its lifecycle. The constructor scales the display, restores the saved
 * locale, loads strings and shows a splash before calling launch(). loadAssets then registers
 * audio, reads stored options and builds the menu and gameplay views. The static currentMode picks
 * which view tick() updates (0 splash, 1 menu, 2 gameplay), and setMode moves between modes by
 * leaving the old view before entering the new one. Pause, resume and restoreState share
 * pausedMusicId to bring music back. Locale, options and saved games each live in their own record
 * store, read back as record 1.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.audio.Audio;
import com.dorbeno.j2me.lib.display.GameScreen;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.MathUtil;
import com.dorbeno.j2me.lib.text.Strings;
import com.dorbeno.j2me.lib.ui.layout.ActiveComponent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Main MIDlet entry point. Takes care of asset loading, scene management and
 * app life-cycle control.
 * 
 */
public class GameApp extends Application
{
	/**
	 * Created at the end of loadAssets and null until then, so setMode(2), restoreState's screen
	 * check and loadGameSave all depend on loadAssets having run.
	 */
	public static GameView		gameScreen		= null;
	public static Layout		mainView		= null;

	/**
	 * 0 while the splash shows, 1 for the menu, 2 for gameplay; tick() and setMode read it to pick
	 * the active view.
	 */
	public static int			currentMode		= 0;

	// variables for backing up sound state
	private static int			pausedMusicId	= -1;

	// when set, restoring switches the music back to track 0
	public static boolean		resetRequested	= false;

	// whether each music track loops when it is played again
	private static boolean[]	musicLoops		= { true, false, true, false, false, true, true, true };

	/**
	 * An index into this array is the music id passed to Audio.play, and restoreState looks up
	 * musicLoops with the same id, so both arrays must keep the same length and order.
	 */
	private static String[]		musicTracks		= { "/menu.mid", "/win.mid", "/charselect.mid", "/lose.mid",
			"/soundconfirm.mid", "/europe.mid", "/america.mid", "/china.mid"	};

	private static String[]		soundTracks		= { "/ball_bounce_01.amr", "/ball_bounce_02.amr",
			"/ball_bounce_03.amr", "/paddle_02.amr", "/paddle_07.amr"			};

	/**
	 * Creates the store if it is absent, and returns null instead of throwing, so every caller
	 * here checks for null before reading or writing.
	 */
	public static synchronized RecordStore openStore( String name )
	{
		try
		{
			return RecordStore.openRecordStore( name, true );
		}
		catch ( RecordStoreException err )
		{
			err.printStackTrace();
			return null;
		}
	}

	/**
	 * Called before each save so the recreated store holds only the freshly written record; a
	 * missing store is just logged.
	 */
	public static synchronized void deleteStore( String name )
	{
		try
		{
			RecordStore.deleteRecordStore( name );
		}
		catch ( RecordStoreNotFoundException err )
		{
			err.printStackTrace();
		}
		catch ( RecordStoreException err )
		{
			err.printStackTrace();
		}
	}

	public GameApp()
	{
		// step 1: set up utilities and the display scale
		MathUtil.init();
		GameScreen.initScale( 240, 320 );

		// step 2: load locale
		try
		{
			// Runs before Strings.load below. A missing record or unreadable data is swallowed, so
			// startup continues with whatever locale Strings already holds.
			RecordStore recordStore = openStore( "locale" );

			if ( recordStore != null )
			{
				ByteArrayInputStream bis = null;
				DataInputStream dis = null;
				try
				{
					byte[] bytes = recordStore.getRecord( 1 );

					bis = new ByteArrayInputStream( bytes );
					dis = new DataInputStream( bis );
					Strings.readLocale( dis );
				}
				catch ( final Exception ex )
				{
					recordStore.closeRecordStore();
				}
				finally
				{
					try
					{
						// If getRecord threw, bis and dis are still null, and the resulting
						// exception ends up in this empty catch.
						bis.close();
						dis.close();
					}
					catch ( final Exception exx )
					{
					}
				}

				recordStore.closeRecordStore();
			}
		}
		catch ( Exception exx )
		{
		}

		// step 3: load strings
		Strings.load( "/ml.bin" );

		// step 4: create and display main menu
		mainView = new Layout();
		mainView.setBackground( 0xffffff );
		GameScreen.setScreen( mainView );

		mainView.loadSplash( "/plr1logo.png" );

		// constructor work is done; launch the application
		launch();
	}

	// Load assets and complete initialization.
	public final void loadAssets()
	{
		// step 1: register audio
		try
		{
			// define all the music tracks
			Audio.defineTracks( 0, musicTracks );

			// define all the sound tracks
			Audio.defineTracks( 1, soundTracks );

			stepProgress();
		}
		catch ( Exception err )
		{
			err.printStackTrace();
			fail( 2 );
		}

		// step 2: load app config
		try
		{
			// Options written by saveOptions are parsed by Layout.readOptions; on any failure
			// Layout keeps its current values and loading goes on.
			RecordStore recordStore = openStore( "options" );

			if ( recordStore != null )
			{
				ByteArrayInputStream bis = null;
				DataInputStream dis = null;
				try
				{
					byte[] bytes = recordStore.getRecord( 1 );

					bis = new ByteArrayInputStream( bytes );
					dis = new DataInputStream( bis );
					Layout.readOptions( dis );
				}
				catch ( final Exception ex )
				{
					recordStore.closeRecordStore();
				}
				finally
				{
					try
					{
						bis.close();
						dis.close();
					}
					catch ( final Exception exx )
					{
					}
				}

				recordStore.closeRecordStore();
			}
		}
		catch ( Exception exx )
		{
		}

		// step 3: load in the main menu
		try
		{
			mainView.loadMenu();
		}
		catch ( Exception err )
		{
			err.printStackTrace();
			fail( 1 );
		}

		// step 4: finish menu setup
		stepProgress();
		// begin() runs only after loadMenu has succeeded or failed, and the GameView is built
		// afterwards, so gameScreen is still null while the menu starts.
		mainView.begin();

		// step 5: load in the gameplay screen
		try
		{
			gameScreen = new GameView();
		}
		catch ( Exception err )
		{
			err.printStackTrace();
			fail( 3 );
		}
	}

	static public void showMainMenu()
	{
		setMode( 1 );
		mainView.showMenu();
	}

	static public void showOverlay( ActiveComponent screen )
	{
		setMode( 1 );
		mainView.openOverlay( screen );
	}

	static public void setMode( int mode )
	{
		holdUpdates();

		// The outgoing view gets leave() before currentMode changes, so the new view is entered
		// only after the old one has been left; mode 0 has nothing to leave.
		switch ( currentMode )
		{
			case 1 :
				mainView.leave();
				break;
			case 2 :
				gameScreen.leave();
				break;
			case 0 :
				break;
		}
		releaseUpdates();

		currentMode = mode;

		switch ( currentMode )
		{
			// Mode 0 only shows mainView. Mode 1 also applies the stored sound setting and calls
			// enter() on the menu.
			case 0 :
				GameScreen.setScreen( mainView );
				break;
			case 1 :
				GameScreen.setScreen( mainView );
				Audio.setEnabled( Layout.soundEnabled );
				mainView.enter();
				break;
			case 2 :
				gameScreen.prepare();
				GameView.state.phase = 1;
				Gameplay.reset();
				gameScreen.enter();
				GameView.setup();
				GameView.state.start();
				GameScreen.setScreen( gameScreen );
				GameView.playMusic();
				break;
		}
	}

	/**
	 * Each call advances only the current mode's view, then updates the canvas.
	 */
	public final void tick()
	{
		switch ( currentMode )
		{
			case 0 :
				Layout.updateSplash();
				break;
			case 1 :
				mainView.update();
				break;
			case 2 :
				gameScreen.update();
				break;
		}
		GameScreen.updateCanvas();
	}

	public void startApp()
	{
		// Only a start that follows a pause does anything here.
		if ( paused )
		{
			resumeGame();
		}
	}

	public void pauseApp()
	{
		pauseGame();
	}

	public final void pauseGame()
	{
		// The music id is saved only on the first pause while the screen is not suspended, so a
		// repeated pause can't overwrite it with the already-stopped state.
		if ( !paused && !GameScreen.suspended )
		{
			try
			{
				// suspend game audio
				pausedMusicId = Audio.currentMusic;
				Audio.stop();
			}
			catch ( final Exception ex )
			{
				ex.printStackTrace();
			}
		}

		paused = true;
	}

	// Handle an un-pause event.
	public final void resumeGame()
	{
		if ( paused )
		{
			paused = false;

			if ( !GameScreen.suspended )
			{
				// resumeGame plays no music itself; restoreState restarts it using pausedMusicId.
				GameScreen.suspend();

				Audio.defineTracks( 0, musicTracks );
				Audio.defineTracks( 1, soundTracks );
			}
		}
	}

	// Restore audio states
	public final void restoreState()
	{
		// A requested reset restarts from track 0 only when sound is on. Otherwise the flag stays
		// set for a later restore.
		if ( resetRequested && Layout.soundEnabled )
		{
			pausedMusicId = 0;
			resetRequested = false;
		}

		// The gameplay screen picks its own music. Other screens replay the id saved by pauseGame,
		// looping per musicLoops; for example, id 1 plays /win.mid once.
		if ( GameScreen.currentScreen == gameScreen )
		{
			GameView.playMusic();
		}
		else
		{
			if ( pausedMusicId != -1 )
			{
				Audio.setEnabled( false );
				Audio.setEnabled( Layout.soundEnabled );

				Audio.play( 0, pausedMusicId, musicLoops[pausedMusicId] );
			}
		}
		// Cleared in every case, so a later restore with no pause in between plays nothing.
		pausedMusicId = -1;
	}

	public void destroyApp( boolean unconditional )
	{
		try
		{
			// Saving happens only once loading has finished, so gameScreen and the options exist.
			if ( loaded )
			{
				Audio.stop();
				GameView.saveGame();

				saveOptions();
			}

			super.destroyApp( unconditional );
		}
		catch ( final Exception ex )
		{
			ex.printStackTrace();
		}
	}

	static public boolean loadGameSave( int id )
	{
		// id 1 reads the challenge save; any other id reads quickgame.
		String gameSaveName = ( id == 1 ) ? "challenge" : "quickgame";
		try
		{
			RecordStore recordStore = openStore( gameSaveName );

			if ( recordStore == null )
				return false;

			ByteArrayInputStream bis = null;
			DataInputStream dis = null;
			try
			{
				byte[] bytes = recordStore.getRecord( 1 );

				bis = new ByteArrayInputStream( bytes );
				dis = new DataInputStream( bis );
				gameScreen.load( dis );
			}
			catch ( final Exception ex )
			{
				ex.printStackTrace();
				recordStore.closeRecordStore();
			}
			finally
			{
				try
				{
					bis.close();
					dis.close();
				}
				catch ( final Exception ex )
				{
					ex.printStackTrace();
				}
			}

			recordStore.closeRecordStore();
			// True when the loaded save is already complete or has no progress at all; false when
			// the store can't be opened.
			return GameView.isComplete() || !GameView.hasProgress();
		}
		catch ( final Exception ex )
		{
			ex.printStackTrace();
		}

		return false;
	}

	static public void saveLocale()
	{
		// Deleting first means the recreated store gets one record, id 1, which the constructor
		// reads back.
		deleteStore( "locale" );

		try
		{
			RecordStore recordStore = openStore( "locale" );

			if ( recordStore != null )
			{
				ByteArrayOutputStream bos = null;
				DataOutputStream dos = null;
				try
				{
					bos = new ByteArrayOutputStream();
					dos = new DataOutputStream( bos );
					Strings.writeLocale( dos );

					recordStore.addRecord( bos.toByteArray(), 0, bos.size() );
				}
				catch ( final Exception ex )
				{
					ex.printStackTrace();
					recordStore.closeRecordStore();
				}
				finally
				{
					try
					{
						bos.close();
						dos.close();
					}
					catch ( final Exception ex )
					{
						ex.printStackTrace();
					}
				}

				recordStore.closeRecordStore();
			}
		}
		catch ( final Exception ex )
		{
			ex.printStackTrace();
		}
	}

	static public void saveOptions()
	{
		// Same delete-then-add pattern as saveLocale, so loadAssets finds the options at record 1.
		deleteStore( "options" );

		try
		{
			RecordStore recordStore = openStore( "options" );

			if ( recordStore != null )
			{
				ByteArrayOutputStream bos = null;
				DataOutputStream dos = null;
				try
				{
					bos = new ByteArrayOutputStream();
					dos = new DataOutputStream( bos );
					Layout.writeOptions( dos );

					recordStore.addRecord( bos.toByteArray(), 0, bos.size() );
				}
				catch ( final Exception ex )
				{
					ex.printStackTrace();
					recordStore.closeRecordStore();
				}
				finally
				{
					try
					{
						bos.close();
						dos.close();
					}
					catch ( final Exception ex )
					{
						ex.printStackTrace();
					}
				}

				recordStore.closeRecordStore();
			}
		}
		catch ( final Exception ex )
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Makes the same two saves as destroyApp, without stopping audio.
	 */
	static public void saveAll()
	{
		GameView.saveGame();
		saveOptions();
	}
}
