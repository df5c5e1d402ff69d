package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.audio.Audio;
import com.dorbeno.j2me.lib.display.FrameStrip;
import com.dorbeno.j2me.lib.display.IconStrip;
import com.dorbeno.j2me.lib.font.BitmapFont;
import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.text.Strings;
import com.dorbeno.j2me.lib.ui.layout.ActiveComponent;
import com.dorbeno.j2me.lib.ui.layout.FocusGroup;
import com.dorbeno.j2me.lib.ui.layout.MenuPanel;
import com.dorbeno.j2me.lib.ui.layout.SceneManager;
import com.dorbeno.j2me.lib.ui.widget.FocusItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The menus: the splash, the main menu, options, help, the exit prompt and
 * the in-game menu, as SceneManager's scenes.
 */
public final class Layout extends SceneManager
{
	public static boolean		soundEnabled	= true;

	// top of the soft-key caption bar
	public static short			barY;

	// the characters of the fonts' frames, in order
	private static final String	CHARSET			= "!\"$'()+,-./0123456789:?ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	// milliseconds a scene takes to slide in or out
	private static final int	SLIDE_TIME		= 250;

	// the action of the exit prompt's yes
	private static final int	EXIT_ACTION		= 3;

	public FocusGroup			mainMenu;
	public FocusGroup			options;
	public FocusGroup			gameMenu;
	public MenuPanel			help;

	private FocusItem			quickItem;
	private FocusItem			challengeItem;
	private FocusItem			exitItem;
	private FocusItem			soundItem;
	private FocusItem			languageItem;
	private FocusItem			resumeItem;
	private FocusItem			mainMenuItem;

	public Layout()
	{
		// the font of the loading line, which shows before the menus load
		IconStrip.charset = CHARSET;
		font = new BitmapFont( new IconStrip( new String[] { "font" }, new int[] { CHARSET.length() } ), "font" );
		// Six pixels of padding round the font, so a 10-pixel font gives a 16-pixel bar starting
		// 16 above the bottom.
		barHeight = font.getHeight() + 6;
		barY = ( short ) ( screenHeight - barHeight );
	}

	public void loadMenu()
	{
		// Frame counts pair with names by position: one frame per CHARSET character, one border
		// frame and two icons.
		IconStrip icons = new IconStrip( new String[] { "smallfont", "border", "icons" }, new int[] { CHARSET.length(), 1, 2 } );
		// The font made in the constructor took and cleared charset, so it is set again. It has to
		// come before the BitmapFont call, not before the strip.
		IconStrip.charset = CHARSET;
		smallFont = new BitmapFont( icons, "smallfont" );
		captionFont = new BitmapFont( smallFont );
		menuFont = new BitmapFont( font );
		textFont = new BitmapFont( font );
		borderStrip = icons.getStrip( "border" );
		iconStrip = icons.getStrip( "icons" );

		mainMenu = new FocusGroup();
		options = new FocusGroup();
		gameMenu = new FocusGroup();
		help = new MenuPanel( true );

		quickItem = addItem( mainMenu, 2, null );
		challengeItem = addItem( mainMenu, 3, null );
		addItem( mainMenu, 4, options );
		addItem( mainMenu, 5, help );
		exitItem = addItem( mainMenu, 6, null );
		// Labels are string indices; 8 and 9 must match the toggle in onItemSelected.
		soundItem = addItem( options, soundEnabled ? 8 : 9, null );
		languageItem = addItem( options, 10, null );
		resumeItem = addItem( gameMenu, 15, null );
		mainMenuItem = addItem( gameMenu, 16, null );
	}

	private static FocusItem addItem( FocusGroup group, int label, ActiveComponent nextScene )
	{
		FocusItem item = new FocusItem( label );
		item.nextScene = nextScene;
		group.add( item );
		return item;
	}

	public void begin()
	{
		// every scene fills the screen above the caption bar
		ActiveComponent[] scenes = { mainMenu, options, gameMenu, help, messageBox };
		// Runs after loadMenu, which creates these groups; barY comes from the constructor.
		for ( int i = 0; i < scenes.length; i++ )
		{
			scenes[i].bounds.width = ( short ) screenWidth;
			scenes[i].bounds.height = barY;
		}
	}

	public void showMenu()
	{
		overlayShown = false;
		replaceScene( mainMenu );
	}

	public void openOverlay( ActiveComponent screen )
	{
		replaceScene( screen );
	}

	public void enter()
	{
		Audio.play( 0, 0, true );
	}

	public void leave()
	{
		Audio.stop( 0 );
	}

	public void update()
	{
		tick();

		// a focus group's items follow the group as it slides
		if ( active instanceof FocusGroup )
			active.layout();

		// UP or DOWN held scrolls the help text
		if ( active == help && ( keyState & 0x09 ) != 0 )
		{
			help.view.scroll( ( keyState & 0x01 ) != 0 ? 0x30000 : -0x30000 );
			help.indicator.scrollTo( -help.view.scrollOffset );
		}
	}

	public static void updateSplash()
	{
		if ( Application.instance.loaded )
			GameApp.showMainMenu();
	}

	public void setState( int state )
	{
		super.setState( state );

		// scenes come in from the right and leave to the left; each move ends with onAction(1)
		if ( state != 1 && active != null )
		{
			slideIn( active, state == 0 ? 0x11 : 0, 0, SLIDE_TIME );
			// The timer lasts as long as the slide, so action 1 arrives once the slide has ended.
			addTimer( 1, SLIDE_TIME );
		}
	}

	public void enterScene( ActiveComponent scene )
	{
		scene.bounds.x = 0;
		scene.bounds.y = 0;

		// bit 1: the right soft key goes back; bit 2: the left soft key selects
		actionFlags = ( scene == mainMenu ) ? 2 : ( scene == help ) ? 1 : 3;

		if ( scene == help )
			help.view.addText( textFont, Strings.get( 11 ) );
	}

	public void onScenesClosed()
	{
		// Set while a dialog is open over the match; closing then returns to the match (mode 2)
		// instead of the main menu.
		if ( overlayShown )
		{
			overlayShown = false;
			GameApp.setMode( 2 );
		}
		else
			showMenu();
	}

	public void onItemSelected( FocusGroup group, FocusItem item )
	{
		if ( item == quickItem || item == challengeItem )
		{
			int mode = ( item == quickItem ) ? 0 : 1;
			GameView.state = new Gameplay( mode );
			// The same mode index picks the game and its save: the state is set first, then the
			// save is loaded, then play begins.
			GameApp.loadGameSave( mode );
			GameApp.setMode( 2 );
		}
		else if ( item == exitItem )
			showMessage( Strings.get( 12 ), EXIT_ACTION, 2, false );
		else if ( item == soundItem )
		{
			soundEnabled = !soundEnabled;
			// Audio is switched before play, so the sound on switch-on runs under the new setting.
			Audio.setEnabled( soundEnabled );
			if ( soundEnabled )
				Audio.play( 0, 4, false );
			item.label = soundEnabled ? 8 : 9;
			// Persists soundEnabled through writeOptions.
			GameApp.saveOptions();
		}
		else if ( item == languageItem )
		{
			// Flips between locales 0 and 1 and reloads the table. Items keep their indices and
			// pick up the new text.
			Strings.locale ^= 1;
			Strings.load( "/ml.bin" );
			GameApp.saveLocale();
		}
		else if ( item == resumeItem )
			setState( 3 );
		else if ( item == mainMenuItem )
		{
			// The match is saved before it is left.
			GameApp.saveAll();
			GameApp.showMainMenu();
		}
		// Refreshes the group after a label change.
		group.update();
	}

	public void onAction( int action )
	{
		// The exit prompt's yes gives EXIT_ACTION; any other action, including the slide timer's
		// 1, goes to SceneManager.
		if ( action == EXIT_ACTION )
			Application.instance.destroyApp( true );
		else
			super.onAction( action );
	}

	public void render( Graphics g )
	{
		if ( FrameStrip.clipDirty )
		{
			// Twice the screen size, so no part of the screen stays clipped.
			g.setClip( 0, 0, screenWidth << 1, screenHeight << 1 );
			FrameStrip.clipDirty = false;
		}

		// a dialog opened over the match shows the match behind it
		if ( overlayShown )
			GameApp.gameScreen.render( g );
		else
		{
			g.setColor( 0xFFFFFF );
			g.fillRect( 0, 0, screenWidth, screenHeight );
		}
		super.render( g );

		if ( active != null )
		{
			if ( ( actionFlags & 2 ) != 0 )
				drawCaption( g, 0, Strings.get( 13 ), barY, 0, 0 );
			if ( ( actionFlags & 1 ) != 0 )
				drawCaption( g, 1, Strings.get( 14 ), barY, 0, 1 );
		}
	}

	/**
	 * Reads fields in the order writeOptions writes them; a field added to one must be added to
	 * the other.
	 */
	public static void readOptions( DataInputStream in ) throws IOException
	{
		soundEnabled = in.readBoolean();
	}

	public static void writeOptions( DataOutputStream out ) throws IOException
	{
		out.writeBoolean( soundEnabled );
	}
}
