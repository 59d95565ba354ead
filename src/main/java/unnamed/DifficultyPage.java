/*
 * Lists up to three entries from the active mission and lets the player pick one, then a
 * difficulty, before starting it. init reads row MissionTrigger.activeIndex of
 * MissionTrigger.table, keeps the entries whose quest reward status is above 0, and records in
 * rowEntry which entry each shown row stands for. update works in two phases keyed on
 * selectButton.isReady: first it moves the highlighted row, then it chooses a difficulty index
 * and, on confirm, stores lastSlot, difficulty and the entry's sub id before switching to screen
 * 101. ChestPage later reads the isDialogOpen and lastSlot values set here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DifficultyPage extends BaseScreen
{
	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;
	private short[ ] optionRect;
	private Button selectButton;
	/**
	 * True while the difficulty box is open; paint uses it to draw the box and its options.
	 */
	private boolean selecting;
	private TextBox titleLabel;
    /**
     * Highlighted row, from 0 to optionTotal-1, wrapping at both ends; it indexes rowEntry.
     */
    private int cursorRow;
	private TextBox easyLabel;
	private TextBox normalLabel;
	private TextBox hardLabel;
	/**
	 * Difficulty choice, clamped to 0..optionCount-1 and copied to GameCanvas.difficulty on
	 * confirm.
	 */
	private int selectedIndex;
	/**
	 * Number of rows listed, fixed by init.
	 */
	private int optionTotal;
	/**
	 * Number of difficulty options drawn and selectable; set to 3 when the box opens.
	 */
	private int optionCount;	
	private int[] rowEntry = new int[3]; // the entry (0-2) of the mission that each shown row stands for

	public DifficultyPage ( )
	{
		super( );
		cursorRow = 0;
		optionTotal = 0;
		optionCount = 0;
		optionRect = null;
		firstButton = null;
		secondButton = null;
		thirdButton = null;
		selecting = false;
		init( );
	}

	public final void init( )
	{
		// Frames are reset before the base init and released again when update starts a stage.
		Frames.reset();
		super.init( );
		
		titleLabel =
			new TextBox( 14, 4 );

		easyLabel =
			new TextBox( 14, 1 );
		normalLabel =
			new TextBox( 14, 2 );
		hardLabel =
			new TextBox( 14, 3 );

		selectButton = new Button( 17, 1 );
		selectButton.setActive( false );
		selectButton.setFrame( 0 );
		selectButton.setMode( 1 );

		
		if ( MissionTrigger.active )
		{
			// This local hides the field of the same name, so the field keeps its constructor
			// value of 0 here and is set only when the selection box opens.
			int optionCount = MissionTrigger.table[MissionTrigger.activeIndex][4];
			titleLabel.setText( game.GameData.stringsB[MissionTrigger.table[MissionTrigger.activeIndex][0]] );

			int visibleCount = 0;
			// Each entry's quest id sits six columns apart (8, 14, 20), with its name two columns
			// before (6, 12, 18) and its sub id one column after (9, 15, 21).
			final int challengeIdx = MissionTrigger.table[MissionTrigger.activeIndex][8];
			final int survivalIdx = MissionTrigger.table[MissionTrigger.activeIndex][14];
			final int classicIdx = MissionTrigger.table[MissionTrigger.activeIndex][20];

			// An entry is listed when its id is not -1 and its reward status is above 0. A marker
			// button is made only for a status other than 100 with type 0, at frame 5 plus the
			// rows already listed; with the first entry hidden, entries 1 and 2 give rowEntry {1,
			// 2} and buttons at frames 5 and 6.
			if ( challengeIdx != -1 && QuestTable.rewards[challengeIdx].status > 0 )
			{
				if (QuestTable.rewards[challengeIdx].status != 100)
				{
					if ( QuestTable.rewards[challengeIdx].type == 0 )
					{
						firstButton = new Button( 14, 5 );
					}
				}
				rowEntry[visibleCount++] = 0;
			}
			if ( survivalIdx != -1 && QuestTable.rewards[survivalIdx].status > 0 )
			{
				if (QuestTable.rewards[survivalIdx].status != 100)
				{
					if ( QuestTable.rewards[survivalIdx].type == 0 )
					{
						secondButton = new Button( 14, 5 + visibleCount );
					}
				}
				rowEntry[visibleCount++] = 1;
			}
			if ( classicIdx != -1 && QuestTable.rewards[classicIdx].status > 0 )
			{
				if (QuestTable.rewards[classicIdx].status != 100)
				{
					if ( QuestTable.rewards[classicIdx].type == 0 )
					{
						thirdButton = new Button( 14, 5 + visibleCount );
					}
				}
				rowEntry[visibleCount++] = 2;
			}
			// The count from the table is replaced by the number of rows actually listed.
			if ( optionCount != visibleCount )
			{
				optionCount = visibleCount;
			}
			optionTotal = optionCount;
			// Row labels take their names from column 6 + 6 * entry. The first row starts red to
			// match cursorRow 0, and unused rows get empty text.
			switch ( optionCount )
			{
				case 0:
					easyLabel.setText( "" );
					normalLabel.setText( "" );
					hardLabel.setText( "" );
					break;
				case 1:
					easyLabel.setText( game.GameData.stringsB[MissionTrigger.table[MissionTrigger.activeIndex][6 + 6 * rowEntry[0]]] );
					easyLabel.setColor( 0xff0000 );
					normalLabel.setText( "" );
					hardLabel.setText( "" );
					break;
				case 2:
					easyLabel.setText( game.GameData.stringsB[MissionTrigger.table[MissionTrigger.activeIndex][6 + 6 * rowEntry[0]]] );
					easyLabel.setColor( 0xff0000 );
					normalLabel.setText( game.GameData.stringsB[MissionTrigger.table[MissionTrigger.activeIndex][6 + 6 * rowEntry[1]]] );
					hardLabel.setText( "" );
					break;
				case 3:
					easyLabel.setText( game.GameData.stringsB[MissionTrigger.table[MissionTrigger.activeIndex][6 + 6 * rowEntry[0]]] );
					easyLabel.setColor( 0xff0000 );
					normalLabel.setText( game.GameData.stringsB[MissionTrigger.table[MissionTrigger.activeIndex][6 + 6 * rowEntry[1]]] );
					hardLabel.setText( game.GameData.stringsB[MissionTrigger.table[MissionTrigger.activeIndex][6 + 6 * rowEntry[2]]] );
					break;
				default:
					break;
			}
		}
		selectedIndex = 0;
	}
	

	public final void dispose( )
	{
		super.dispose( );

		titleLabel.release( );
		titleLabel=null;

		easyLabel.release();
		easyLabel=null;
		normalLabel.release( );
		normalLabel=null;
		hardLabel.release( );
		hardLabel=null;
		
		// The three markers and the select button may be null, so each is checked before release.
		if ( firstButton != null )
			firstButton.release( );
		firstButton=null;
		if ( secondButton != null )
			secondButton.release( );
		secondButton=null;
		if ( thirdButton != null )
			thirdButton.release( );
		thirdButton=null;
		
		if ( selectButton != null )
			selectButton.release( );
		selectButton=null;

		selecting = false;
	}

	public final void update( )
	{
		game.GameCanvas.refreshHud( );
		// Phase one, box closed: keys 1 and 2 move cursorRow with wraparound, so with two rows 1+1
		// passes 1 and wraps to 0. Red marks the highlighted label and yellow the rest.
		if ( !selectButton.isReady( ) )
		{
			if ( KeyState.isPressed( 2 ) )
			{
				cursorRow++;
				cursorRow = cursorRow > optionTotal - 1 ? 0 : cursorRow;
				switch ( cursorRow )
				{
					case 0:
						easyLabel.setColor( 0xFF0000 );
						normalLabel.setColor( 0xFFFF00 );
						hardLabel.setColor( 0xFFFF00 );
						break;
					case 1:
						easyLabel.setColor( 0xFFFF00 );
						normalLabel.setColor( 0xFF0000 );
						hardLabel.setColor( 0xFFFF00 );
						break;
					case 2:
						easyLabel.setColor( 0xFFFF00 );
						normalLabel.setColor( 0xFFFF00 );
						hardLabel.setColor( 0xFF0000 );
						break;
						default:
						break;
				}
				return;
			}
			if ( KeyState.isPressed( 1 ) )
			{				
				cursorRow--;
				cursorRow = cursorRow < 0 ? optionTotal - 1 : cursorRow;
				switch ( cursorRow )
				{
					case 0:
						easyLabel.setColor( 0xFF0000 );
						normalLabel.setColor( 0xFFFF00 );
						hardLabel.setColor( 0xFFFF00 );
						break;
					case 1:
						easyLabel.setColor( 0xFFFF00 );
						normalLabel.setColor( 0xFF0000 );
						hardLabel.setColor( 0xFFFF00 );
						break;
					case 2:
						easyLabel.setColor( 0xFFFF00 );
						normalLabel.setColor( 0xFFFF00 );
						hardLabel.setColor( 0xFF0000 );
						break;
						default:
						break;
				}
				return;
			}
		}
		// Phase two, box open: selectedIndex moves without wrapping, and the method always returns
		// at the end of this block, so the open and back keys below are not read.
		if ( selectButton.isReady( ) ){
			if ( KeyState.isPressed( 1 ) )
			{
				selectedIndex--;
				if ( selectedIndex < 0 )
				{
					selectedIndex = 0;
				}
			}

			if ( KeyState.isPressed( 2 ) )
			{
				selectedIndex++;
				if ( selectedIndex >= optionCount - 1 )
				{
					selectedIndex =optionCount - 1;
				}
			}
				
				
			// Confirm maps the row to its entry and reads that entry's sub id, and starts the
			// stage only if it is not -1. It sets the flags ChestPage checks afterwards and clears
			// potionUsed for the stage-clear achievement.
			if ( KeyState.isPressed( 20480 ) )
			{
				int subID = -1;
				game.GameCanvas.lastSlot=rowEntry[cursorRow];
				switch ( rowEntry[cursorRow] )
				{
					case 0:
						subID = MissionTrigger.table[MissionTrigger.activeIndex][9];
						break;
					case 1:
						subID = MissionTrigger.table[MissionTrigger.activeIndex][15];
						break;
					case 2:
						subID = MissionTrigger.table[MissionTrigger.activeIndex][21];
						break;
					default:
						break;
				}
				if ( subID != -1 )
				{
					game.GameCanvas.isDialogOpen = true;
					game.GameCanvas.difficulty = selectedIndex;
					ConstData.params[ 1 ] =( short )subID;
					game.GameCanvas.setScreen( 101 );
					Frames.release( );
					game.GameCanvas.instance.initTime( );
					game.GameCanvas.isTipsEnabled=false;
					game.GameCanvas.potionUsed = false;
				}
			}
			
			// Back closes the box and returns to row selection.
			if ( KeyState.isPressed( 8192 ) )
			{
				selectButton.setActive( false );
				selecting = false;
			}
			return;
		}
		// Opening the box already records the row's entry in lastSlot and resets the choice to the
		// first of three options.
		if ( KeyState.isPressed( 16384 ) )
		{
			selectButton.setActive( true );
			selecting = true;
			game.GameCanvas.lastSlot=rowEntry[cursorRow];
			selectedIndex = 0;
			selectButton.setFrame( selectedIndex );
			selectButton.setMode( 1 );
			optionCount = 3;
		}
		if ( KeyState.isPressed( 8192 ) )
		{
			// Back from row selection leaves for screen 4.
			game.GameCanvas.setScreen( 4 );
		}
	}

	public final void paint( Graphics g )
	{
		super.paint( g );

		titleLabel.paint( g );
		
		easyLabel.paint( g );
		normalLabel.paint( g );
		hardLabel.paint( g );

		// Marker buttons exist only for rows that got one in init.
		if ( firstButton != null )
		{
			firstButton.paint( g );
		}
		if ( secondButton != null )
		{
			secondButton.paint( g );
		}
		if ( thirdButton != null )
		{
			thirdButton.paint( g );
		}

		g.setColor( 0xffffff );
		g.drawString( "\u8FD4\u56DE", 318, 238, Graphics.BOTTOM | Graphics.RIGHT );
		
		paintOverlays( g );
		// The highlight effect is drawn behind selectButton, and the heading and options are drawn
		// after it so they appear on top.
		if ( selecting )
		{
			game.GameCanvas.drawEffect( g, 0, selectButton.bounds.getX( ), selectButton.bounds.getY( ), selectButton.bounds.getWidth( ), selectButton.bounds.getHeight( ) );
		}

		selectButton.paint( g );
		
		if ( selecting )
		{
			optionRect = Frames.getRect( 17, 2 );
			game.GameCanvas.textRenderer.drawText( g, "选择难度", optionRect[ 0 ] + optionRect[ 2 ] / 2, optionRect[ 1 ] + optionRect[ 3 ] / 2, 17, 0xC8A46D, 0x3E2103, ( byte )1 );

			// Options are centered in frames 3 onward of set 17; the selected one uses the orange
			// colours and the others share the heading's colours.
			for ( int i = 0; i < optionCount; i++ )
			{
				if ( i == selectedIndex )
				{
					optionRect = Frames.getRect( 17, i + 3 );
					game.GameCanvas.textRenderer.drawText( g, TextTable.difficulties[ i ], optionRect[ 0 ] + optionRect[ 2 ] / 2, optionRect[ 1 ] + optionRect[ 3 ] / 2, 17, 0xFFA200, 0x960014, ( byte )1 );
				}
				else
				{
					optionRect = Frames.getRect( 17, i + 3 );
					game.GameCanvas.textRenderer.drawText( g, TextTable.difficulties[ i ], optionRect[ 0 ] + optionRect[ 2 ] / 2, optionRect[ 1 ] + optionRect[ 3 ] / 2, 17, 0xC8A46D, 0x3E2103, ( byte )1 );
				}
			}
		}
	}
}
