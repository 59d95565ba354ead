/*
 * Shows the post-stage result screen: it reports the clear time, difficulty, best combo and hits
 * taken, turns the combo and hit counts into a number of chests, and lets the player open that
 * many reward slots. init builds one CellGrid of side cells and five item slots, all hidden or
 * inactive, and works out the chest count. update then reveals them as a chain, each triggered
 * cell activating the next, and only after the last slot triggers does it take keys and call the
 * base update. Opening an empty slot rolls a drop from chestLevel and spends one chest, and
 * leaving to screen 4 is refused while chests remain.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChestPage extends BaseScreen
{
	
	/**
	 * Level passed to Actor.rollDrop each time a chest is opened in update; being static, it is
	 * shared by every instance of the page.
	 */
	public static int chestLevel;
	private Button claimButton;
	private Button timeLabel;
	private TextBox difficultyLabel;
	private Button keyButton;
	private TextBox comboLabel;
	private Button backButton;
	private TextBox hitsTakenLabel;
	private Button chestButton;
	private TextBox clearTimeLabel;
	private TextBox countLabel;
	private Equipment[ ] chestSlots;
	private ItemSlot[ ] itemSlots;
	/**
	 * Guards the opening effect so it plays once, even across later ticks in which the claim
	 * button still reports triggered.
	 */
	private boolean chestOpened;
	/**
	 * Counts update calls; tickCounter % 4 gives the 0-3 frame cycle used for cells that are ready
	 * but not yet triggered.
	 */
	private int tickCounter;
	/**
	 * Chests still to open: set from the rank in init, decremented for each filled slot, and it
	 * must reach 0 before the back key leaves the screen.
	 */
	private int chestCount;
	

	public ChestPage ( )
	{
		super( );
		tickCounter = 0;
		chestOpened = false;
		chestCount=0;
		init( );
	}

	public final void init( ){
		// Animation data for object type 23 is loaded only when missing, by pointing stageIds at a
		// one-element array holding 23.
		if (game.GameData.objectTypes[ 23 ] == null){
			game.GameCanvas.stageIds = null;
			game.GameCanvas.stageIds = new int[ 1 ];
			game.GameCanvas.stageIds[ 0 ] = 23;
			AnimationData.load( "animation.bin", game.GameCanvas.stageIds, game.GameData.objectTypes, game.GameData.itemTypes );
		}
		// Splits frameCount into units of 3600 and 60 with no zero padding. For example, 7384
		// gives 2, then (7384-7200)/60 = 3, then 7384-7200-180 = 4, shown as 2:3:4.
		final int i = game.GameCanvas.frameCount / 3600;
		final int i2 = ( game.GameCanvas.frameCount - i * 3600 ) / 60;
		final int i3 = game.GameCanvas.frameCount - i * 3600 - i2 * 60;
		final String timeText = new StringBuffer().append( "" ).append( i ).append( ":" ).append( i2 ).append( ":" ).append( i3 ).toString();

		super.init( );
		chestSlots = new Equipment[ 5 ];
		itemSlots = new ItemSlot[ 5 ];
		for ( int i4 = 0; i4 < 5; i4++ )
			chestSlots[ i4 ] = Equipment.createInstance( ( byte )0, (short)game.GameUtils.randomInRange(0, 10) );
		
		menus = new CellGrid[ 1 ];
		menus[ 0 ] = new CellGrid( 0, 5, 1, 18 );
		
		menus[0].addSideCell( new Button( 12, 1 ) );
		
		timeLabel = ( Button )menus[ 0 ].addSideCell( new Button( 12, 2 ) );
		timeLabel.slideIn( ( short )320, timeLabel.bounds.getY( ), timeLabel.bounds.getWidth( ), timeLabel.bounds.getHeight( ), 7 );

		keyButton = ( Button )menus[ 0 ].addSideCell( new Button( 12, 3 ) );
		keyButton.slideIn( ( short )320, keyButton.bounds.getY( ), keyButton.bounds.getWidth( ), keyButton.bounds.getHeight( ), 7 );
		keyButton.setActive( false );
		
		// Difficulty 0, 1 and 2 each pick a name; any other value leaves the text empty.
		String s = "";
		switch (game.GameCanvas.instance.stageDifficulty)
		{
		case 0:
			s = "简单";
			break;
		case 1:
			s = "噩梦";
			break;
		case 2:
			s = "地狱";
			break;
		default:
			break;
		}
		// When coming from the difficulty page, which sets isDialogOpen and lastSlot, the cleared
		// difficulty plus one is recorded in slotTable, so difficulty 2 is stored as 3.
		if(game.GameCanvas.isDialogOpen &&game.GameCanvas.selectedSlot !=-1&&game.GameCanvas.lastSlot !=-1)
			{
			game.GameCanvas.slotTable[game.GameCanvas.selectedSlot][game.GameCanvas.lastSlot]=(byte)(game.GameCanvas.instance.stageDifficulty +1);
			}
		

		backButton = ( Button )menus[ 0 ].addSideCell( new Button( 12, 4 ) );
		backButton.slideIn( ( short )320, backButton.bounds.getY( ), backButton.bounds.getWidth( ), backButton.bounds.getHeight( ), 7 );
		backButton.setActive( false );

		chestButton = ( Button )menus[ 0 ].addSideCell( new Button( 12, 5 ) );
		chestButton.slideIn( ( short )320, chestButton.bounds.getY( ), chestButton.bounds.getWidth( ), chestButton.bounds.getHeight( ), 7 );
		chestButton.setActive( false );

		claimButton = ( Button )menus[ 0 ].addSideCell( new Button( 12, 6 ) );
		// The claim button slides in from off the left edge (x is minus its width), while the
		// other cells start at x 320.
		claimButton.slideIn( ( short )-claimButton.bounds.getWidth( ), claimButton.bounds.getY( ), claimButton.bounds.getWidth( ), claimButton.bounds.getHeight( ), 15 );

		clearTimeLabel = ( TextBox )menus[0].addSideCell(new TextBox(12, 2, new StringBuffer().append("通关时间: ").append(timeText).toString()));		
		clearTimeLabel.slideIn((short)320, clearTimeLabel.bounds.getY(), clearTimeLabel.bounds.getWidth(), clearTimeLabel.bounds.getHeight(), 7);
		
		difficultyLabel = ( TextBox )menus[0].addSideCell(new TextBox(12, 3, new StringBuffer().append("当前难度: ").append(s).toString()));		
		difficultyLabel.slideIn((short)320, difficultyLabel.bounds.getY(), difficultyLabel.bounds.getWidth(), difficultyLabel.bounds.getHeight(), 7);
		// The three stat labels start hidden and are made visible one by one in update as the
		// button chain triggers.
		difficultyLabel.setVisible(false);
		
		comboLabel = ( TextBox )menus[0].addSideCell( new TextBox(12, 4, new StringBuffer().append("最大连击数: ").append(game.GameCanvas.instance.maxCombo).toString()));
		comboLabel.slideIn((short)320, comboLabel.bounds.getY(), comboLabel.bounds.getWidth(), comboLabel.bounds.getHeight(), 7);		
		comboLabel.setVisible(false);
		
		hitsTakenLabel = ( TextBox )menus[0].addSideCell( new TextBox(12, 5, new StringBuffer().append("被击数: ").append(game.GameCanvas.instance.hitsTaken).toString()));
		hitsTakenLabel.slideIn((short)320, hitsTakenLabel.bounds.getY(), hitsTakenLabel.bounds.getWidth(), hitsTakenLabel.bounds.getHeight(), 7);
		hitsTakenLabel.setVisible(false);
		
		claimButton.setMode( 1 );
		claimButton.setActive( false );
		
		countLabel = ( TextBox )menus[0].addSideCell( new TextBox(12, 12) );	
		
		// rankScore raises both sets of thresholds by 0, 5 or 10 for difficulty 0, 1 or 2.
		int rankScore = 0;
		final int highScore = game.GameCanvas.instance.maxCombo;
		final int bestScore = game.GameCanvas.instance.hitsTaken;
		switch (game.GameCanvas.instance.stageDifficulty)
		{
		case 0:
			rankScore = 0;
			break;
		case 1:
			rankScore = 5;
			break;
		case 2:
			rankScore = 10;
			break;
		default:
			break;
		}

		// combo and hit ratings together decide how many chests are granted
		int minRank = 0;
		int maxRank = 0;

		// The combo rating goes up one point for every 10 combos above rankScore+10, capped at 5,
		// and stays 0 below rankScore+10.
		if (highScore >= rankScore + 50)
			minRank = 5;
		else if (highScore >= rankScore + 40 && highScore < rankScore + 50)
			minRank = 4;
		else if (highScore >= rankScore + 30 && highScore < rankScore + 40)
			minRank = 3;
		else if (highScore >= rankScore + 20 && highScore < rankScore + 30)
			minRank = 2;
		else if (highScore >= rankScore + 10 && highScore < rankScore + 20)
			minRank = 1;

		// The hit rating falls as hitsTaken rises: at most rankScore+25 gives 5, each further 5
		// hits costs one point, and anything above rankScore+45 gives 0.
		if (bestScore <= rankScore + 25)
			maxRank = 5;
		else if (bestScore <= rankScore + 30)
			maxRank = 4;
		else if (bestScore <= rankScore + 35)
			maxRank = 3;
		else if (bestScore <= rankScore + 40)
			maxRank = 2;
		else if (bestScore <= rankScore + 45)
			maxRank = 1;

		// Worked case: difficulty 1 (rankScore 5), a combo of 37 rates 3 and 33 hits rate 3, so
		// totalRank 6 falls in the 4-6 band, giving 2 chests and reward frame 2.
		final int totalRank = minRank + maxRank;

		// totalRank ranges from 0 to 10 and every band grants at least one chest; rewardIndex 0-4
		// picks the claim button frame, with 0 for the best band.
		int rewardIndex = 0;
		if (totalRank >= 9)
		{
			chestCount = 3;
			rewardIndex = 0;
		}
		else if (totalRank >= 7)
		{
			chestCount = 2;
			rewardIndex = 1;
		}
		else if (totalRank >= 4)
		{
			chestCount = 2;
			rewardIndex = 2;
		}
		else if (totalRank >= 2)
		{
			chestCount = 1;
			rewardIndex = 3;
		}
		else
		{
			chestCount = 1;
			rewardIndex = 4;
		}
		
		claimButton.setFrame( rewardIndex );
		countLabel.setText(new StringBuffer().append( "").append(chestCount).append("个").toString());
		
		//宝箱物品 装备
		itemSlots[ 0 ] = ( ItemSlot )menus[ 0 ].addCell( new ItemSlot(7) );
		// The five slots use frames 7-11 and slide in with values falling from 6 to 2; all start
		// inactive and hidden, and update activates them in order.
		itemSlots[ 0 ].slideIn( ( short )320, itemSlots[ 0 ].bounds.getY( ), itemSlots[ 0 ].bounds.getWidth( ), itemSlots[ 0 ].bounds.getHeight( ), 6 );
		itemSlots[ 0 ].setActive( false );
		itemSlots[ 0 ].setVisible(false);
		itemSlots[ 0 ].refresh( );

		itemSlots[ 1 ] = ( ItemSlot )menus[ 0 ].addCell( new ItemSlot(8));
		itemSlots[ 1 ].slideIn( ( short )320, itemSlots[ 1 ].bounds.getY( ), itemSlots[ 1 ].bounds.getWidth( ), itemSlots[ 1 ].bounds.getHeight( ), 5 );
		itemSlots[ 1 ].setActive( false );
		itemSlots[ 1 ].refresh( );
		itemSlots[ 1 ].setVisible(false);

		itemSlots[ 2 ] = ( ItemSlot )menus[ 0 ].addCell( new ItemSlot(9) );
		itemSlots[ 2 ].slideIn( ( short )320, itemSlots[ 2 ].bounds.getY( ), itemSlots[ 2 ].bounds.getWidth( ), itemSlots[ 2 ].bounds.getHeight( ), 4 );
		itemSlots[ 2 ].setActive( false );
		itemSlots[ 2 ].refresh( );
		itemSlots[ 2 ].setVisible(false);
		
		itemSlots[ 3 ] = ( ItemSlot )menus[ 0 ].addCell( new ItemSlot(10) );
		itemSlots[ 3 ].slideIn( ( short )320, itemSlots[ 3 ].bounds.getY( ), itemSlots[ 3 ].bounds.getWidth( ), itemSlots[ 3 ].bounds.getHeight( ), 3 );
		itemSlots[ 3 ].setActive( false );
		itemSlots[ 3 ].refresh( );
		itemSlots[ 3 ].setVisible(false);

		itemSlots[ 4 ] = ( ItemSlot )menus[ 0 ].addCell( new ItemSlot(11));
		itemSlots[ 4 ].slideIn( ( short )320, itemSlots[ 4 ].bounds.getY( ), itemSlots[ 4 ].bounds.getWidth( ), itemSlots[ 4 ].bounds.getHeight( ), 2 );
		itemSlots[ 4 ].setActive( false );
		itemSlots[ 4 ].refresh( );
		itemSlots[ 4 ].setVisible(false);
		// Built only after every cell is added, because cells[0][0] is read next as the starting
		// item.
		menus[ 0 ].buildCellData( );
		
		// The cursor stays hidden until the last item slot triggers in update.
		ScreenManager.cursor.setVisible( false );
		currentItem = menus[ 0 ].cells[ 0 ][ 0 ];
		// The stage-clear achievement is unlocked only when potionUsed is false; the difficulty
		// page resets that flag when it starts a stage.
		if(!game.GameCanvas.potionUsed)
			{
			game.GameCanvas.achievementLog.markUnlocked( ( short )game.AchievementManager.stageClearId );
			}
		}

	public final void paint( Graphics g )
	{
		super.paint( g );
		// The heading is drawn over the base paint, then the cursor and overlays go on top, so a
		// shown panel covers both.
		game.GameCanvas.textRenderer.drawText( g, "可开启宝箱数", 120, 159, 20, 0xFFA200, 0x960014, ( byte )1 );	
		ScreenManager.cursor.paint( g );
		paintOverlays( g );
	    }

	public final void update( )
	{
		tickCounter++;
		// Reveal chain: each triggered cell activates the next one and shows one stat label, and
		// the sound plays only while the next cell reports not ready.
		if ( timeLabel.isTriggered( ) )
		{
			if ( !keyButton.isReady( ) )
				game.GameCanvas.instance.playEffect( 3, 3, 0 );
			keyButton.setActive( true );
			difficultyLabel.setVisible(true);
		}
		if ( keyButton.isTriggered( ) )
		{
			if ( !backButton.isReady( ) )
				game.GameCanvas.instance.playEffect( 3, 3, 0 );
			backButton.setActive( true );
			comboLabel.setVisible(true);
		}
		if ( backButton.isTriggered( ) )
		{
			if ( !chestButton.isReady( ) )
				 game.GameCanvas.instance.playEffect( 3, 3, 0 );
			chestButton.setActive( true );
			hitsTakenLabel.setVisible(true);
		}
		if ( chestButton.isTriggered( ) )
		{
			if ( !claimButton.isReady( ) )
				game.GameCanvas.instance.playEffect( 3, 3, 0 );
			claimButton.setActive( true );
		}
		// While the claim button waits to be triggered its sprite cycles frames 0-3; setting -1
		// ends the override.
		if ( claimButton.isReady( ) && !claimButton.isTriggered( ) ) claimButton.sprite.overrideFrame = tickCounter % 4;
		if ( claimButton.isTriggered( ) )
		{
			if ( !chestOpened )
			{
				claimButton.sprite.overrideFrame = -1;
				game.GameCanvas.instance.playEffect( 5, 7, 7 );
				chestOpened = true;
			}
			// Opening the chest starts the item-slot chain, which follows the same pattern: a
			// triggered slot activates the next and stops its own frame cycle.
			itemSlots[ 0 ].setActive( true );
		}
		if ( itemSlots[ 0 ].isTriggered( ) )
		{
			itemSlots[ 1 ].setActive( true );
			itemSlots[ 0 ].sprite.overrideFrame = -1;
		}
		else if ( !itemSlots[ 0 ].isTriggered( ) && itemSlots[ 0 ].isReady( ) ) itemSlots[ 0 ].sprite.overrideFrame = tickCounter % 4;
		if ( itemSlots[ 1 ].isTriggered( ) )
		{
			itemSlots[ 2 ].setActive( true );
			itemSlots[ 1 ].sprite.overrideFrame = -1;
		}
		else if ( !itemSlots[ 1 ].isTriggered( ) && itemSlots[ 1 ].isReady( ) ) itemSlots[ 1 ].sprite.overrideFrame = tickCounter % 4;
		if ( itemSlots[ 2 ].isTriggered( ) )
		{
			itemSlots[ 3 ].setActive( true );
			itemSlots[ 2 ].sprite.overrideFrame = -1;
		}
		else if ( !itemSlots[ 2 ].isTriggered( ) && itemSlots[ 2 ].isReady( ) ) itemSlots[ 2 ].sprite.overrideFrame = tickCounter % 4;
		if ( itemSlots[ 3 ].isTriggered( ) )
		{
			itemSlots[ 4 ].setActive( true );
			itemSlots[ 3 ].sprite.overrideFrame = -1;
		}
		else if ( !itemSlots[ 3 ].isTriggered( ) && itemSlots[ 3 ].isReady( ) ) itemSlots[ 3 ].sprite.overrideFrame = tickCounter % 4;
		// gen is true only on ticks where the last slot has triggered; before that, the method
		// ends without handling keys or calling super.update.
		boolean gen = false;
		if ( itemSlots[ 4 ].isTriggered( ) )
		{
			itemSlots[ 4 ].sprite.overrideFrame = -1;
			ScreenManager.cursor.setVisible( true );
			gen = true;
		}
		else if ( !itemSlots[ 4 ].isTriggered( ) && itemSlots[ 4 ].isReady( ) ) itemSlots[ 4 ].sprite.overrideFrame = tickCounter % 4;
		if ( gen )
		{
			// Resetting frameCounter restarts the count that the detail-panel check below compares
			// with 10.
			if ( KeyState.isPressed( 16384 ) )
			{
				frameCounter = 0;
				// With no chests left, a notice is shown (only if the panel is not already up) and
				// nothing else happens.
				if ( chestCount <= 0 )
				{
					if ( !fadePanel.visible ) 	fadePanel.showCentered("可开启宝箱数为0,|按右软件返回游戏!");
					return;
				}
				// Only an empty slot is filled, so confirming on a filled slot spends no chest.
				// The drop type and id come from rollDrop(chestLevel), the item is applied via
				// Actor.applyItem, and the count label is refreshed.
				if ( (( ItemSlot )currentItem).getItem( ) == null )
				{
					int[ ] sid = Actor.rollDrop(chestLevel);
					Equipment g = Equipment.createByDropType( 
						( byte )sid[ 0 ], 
						( short )sid[ 1 ] );
					(( ItemSlot )currentItem).setItem( g );
					Actor.applyItem( g );
					chestCount--;
					countLabel.setText(new StringBuffer().append( "").append(chestCount).append("个").toString());
				}
				return;
			}
			else if ( KeyState.isPressed( 8192 ) )
			{
				// Leaving is blocked while chestCount is above 0; otherwise the overlays are
				// hidden, the timer flag is cleared and screen 4 is set.
				if ( chestCount>0 )
				{
					if ( !fadePanel.visible )
						fadePanel.showCentered("您还有宝箱未开启!");
					return;
				}

				exitScreen( );
				game.GameCanvas.isTimerOn = false;
				game.GameCanvas.setScreen( 4 );
				return;
			}
			
			// When frameCounter is exactly 10 and no main panel is up, a type-4 cell holding an
			// item shows its detail text at its anchor point 3.
			if ( frameCounter == 10 )
			{
				if ( !mainPanel.visible && currentItem.getType( ) == 4 )
				{
					if ( (( ItemSlot )currentItem).getItem( ) != null )
					{
						short[ ] corners = currentItem.bounds.getAnchorPoint( 3 );
						mainPanel.showAtStyled( (( ItemSlot )currentItem).getItem( ).getDetailText( ), corners[ 0 ], corners[ 1 ], (( ItemSlot )currentItem).getItem( ) );
					}	
				}
			}
			// The base update runs only in this final phase, after every slot has been revealed.
			super.update( );
			return;
		}
	}

	/**
	 * Hides both overlays; called just before switching away on the back key.
	 */
	private void exitScreen( )
	{
		hideMainOverlay( );
		hideAuxOverlay( );
	}

	public final void dispose( )
	{
		super.dispose( );
	}
}
