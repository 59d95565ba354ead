/*
 * Builds the hero's attribute page: one CellGrid whose side cells hold text taken from hero.stats
 * and hero.buffThreshold, plus a static attribute panel whose active state refreshSkillStates sets
 * from the buff pool. paint draws the cells, the panel, the cursor and overlays, then the fixed
 * row headings. update lets the base handle navigation and, while the first menu is current,
 * switches the surrounding scene on keys 8 and 4.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class StatsPage extends BaseScreen
{

	private short[] attrValues;
	private static Button attrPanel;
	private static int panelX;
	private static int panelY;
	
	public StatsPage ( ) {
		super();
		attrValues=null;
		init( ); }

	public final void init( )
	{
		super.init( );
		menus = new CellGrid[1];		
		menus[0] = new CellGrid( 0, 1, 1,18 );
		menus[0].addCell( new ActionItem ( 0, 2, 0,6));
		menus[0].addSideCell( new Button( 0, 1 ) );
		menus[0].addSideCell( new TextCell( 0, 4,Integer.toString( game.GameCanvas.hero.stats[19]), 1 ) );		
		// Three cells join two stats with a slash, so stats of 40 and 100 show as 40/100.
		menus[0].addSideCell( new TextCell( 0, 15,Integer.toString( game.GameCanvas.hero.stats[1]) + "/" + Integer.toString( game.GameCanvas.hero.stats[2]), 2 ) );
		menus[0].addSideCell( new TextCell( 0, 16,Integer.toString( game.GameCanvas.hero.stats[3])+"/"+Integer.toString( game.GameCanvas.hero.stats[4]), 2 ) );
		menus[0].addSideCell( new TextCell( 0, 17,Integer.toString( game.GameCanvas.hero.stats[7])+"/"+Integer.toString( game.GameCanvas.hero.stats[15]), 2 ) );
		menus[0].addSideCell( new TextCell( 0, 6,Integer.toString( game.GameCanvas.hero.stats[5]), 2 ) );
		menus[0].addSideCell( new TextCell( 0, 12,Integer.toString( game.GameCanvas.hero.stats[6]), 2 ) );
		menus[0].addSideCell( new TextCell( 0, 5,Integer.toString( game.GameCanvas.hero.stats[8]), 2 ) );
		menus[0].addSideCell( new TextCell( 0, 13,Integer.toString( game.GameCanvas.hero.stats[9]), 2 ) );
		String critStr=Integer.toString( game.GameCanvas.hero.stats[10]);
		// the value is stored in tenths of a percent
		if(critStr.length()<=1)
		 {
			// Worked cases: 7 gives 0.7%, and 125 splits into 12 and 5, giving 12.5%.
			critStr="0."+critStr+"%";
		 }
		else
		 {
			critStr=critStr.substring(0,critStr.length()-1)+"."+critStr.substring(critStr.length()-1,critStr.length())+"%"; 
		 }
		menus[0].addSideCell( new TextCell( 0, 14,critStr , 2 ) );
		menus[0].addSideCell( new TextCell( 0, 7,Integer.toString( game.GameCanvas.hero.buffThreshold[0]) , 2 ) );
		menus[0].addSideCell( new TextCell( 0, 8,Integer.toString( game.GameCanvas.hero.buffThreshold[1]) , 2 ) );
		menus[0].addSideCell( new TextCell( 0, 9,Integer.toString( game.GameCanvas.hero.buffThreshold[2]) , 2 ) );
		menus[0].addSideCell( new TextCell( 0, 10,Integer.toString(game.GameCanvas.hero.buffThreshold[3]) , 2 ) );
		menus[0].addSideCell( new TextCell( 0, 11,Integer.toString(game.GameCanvas.hero.buffThreshold[4]) , 2 ) );
		// The panel must exist before refreshSkillStates, which sets its active state; its center
		// x and bottom y are kept in panelX and panelY.
		attrPanel = new Button( 0, 3,21,5);
		attrPanel.anchor=33; 
		panelX = attrPanel.bounds.getX( ) + ( attrPanel.bounds.getWidth( ) >> 1 );
		panelY = attrPanel.bounds.getY( ) + attrPanel.bounds.getHeight( );
		refreshSkillStates();
		// Built after every cell is added, and cells[0][0] becomes the starting item.
		menus[0].buildCellData();
		currentItem=menus[0].cells[0][0];
	}

	public final void paint( Graphics g )
	{
		super.paint( g );
		// AnimationData.resources points at the item types only for the onBattleStart call and is
		// then restored, so later drawing keeps its usual resources.
		ItemGroup[ ] swap = AnimationData.resources;
		AnimationData.resources = game.GameData.itemTypes;
		game.GameCanvas.hero.onBattleStart( );
		AnimationData.resources = swap;
		attrPanel.paint( g );
		ScreenManager.cursor.paint( g );
		paintOverlays( g );
		game.GameUtils.drawInCellLeft(g, "等级", 0, 20, 0xC8A46D, 0x3E2103);
		game.GameUtils.drawInCellLeft(g, "生命", 0, 21, 0xC8A46D, 0x3E2103);
		game.GameUtils.drawInCellLeft(g, "怒气", 0, 22, 0xC8A46D, 0x3E2103);
		game.GameUtils.drawInCellLeft(g, "经验", 0, 23, 0xC8A46D, 0x3E2103);
		game.GameUtils.drawInCellLeft(g, "攻击", 0, 25, 0xC8A46D, 0x3E2103);
		game.GameUtils.drawInCellLeft(g, "防御", 0, 31, 0xC8A46D, 0x3E2103);
		game.GameUtils.drawInCellLeft(g, "命中", 0, 32, 0xC8A46D, 0x3E2103);
		game.GameUtils.drawInCellLeft(g, "闪避", 0, 33, 0xC8A46D, 0x3E2103);
		game.GameUtils.drawInCellLeft(g, "暴击", 0, 34, 0xC8A46D, 0x3E2103);
		game.GameUtils.drawInCellLeft(g, "中毒", 0, 26, 0xC8A46D, 0x3E2103);
		game.GameUtils.drawInCellLeft(g, "冰冻", 0, 27, 0xC8A46D, 0x3E2103);
		game.GameUtils.drawInCellLeft(g, "眩晕", 0, 28, 0xC8A46D, 0x3E2103);
		game.GameUtils.drawInCellLeft(g, "吸血", 0, 29, 0xC8A46D, 0x3E2103);
		game.GameUtils.drawInCellLeft(g, "灼热", 0, 30, 0xC8A46D, 0x3E2103);
		attrValues = Frames.getRect(0, 24);
		game.GameCanvas.textRenderer.drawText( g, "属性", attrValues[0] + attrValues[2] / 2, attrValues[1] + attrValues[3] / 2, 3, 0xE28344, 0x3E2103, ( byte )0 );
		attrValues = Frames.getRect(0, 35);
		game.GameCanvas.textRenderer.drawText( g, "属性", attrValues[0] + attrValues[2] / 2, attrValues[1] + attrValues[3] / 2, 3, 0xE28344, 0x3E2103, ( byte )0 );
    }

	public final void update()
	{
		super.update();
		// Keys 8 and 4 switch pages only while menu 0 is current, and only after the base update
		// has run.
		if(KeyState.isPressed( 8 )&&currentMenu==0)
		{
		ScreenManager scene = SceneScreen.scene;
		scene.switchTo(1);
		return;
		}
		else if(KeyState.isPressed(4)&&currentMenu==0)
		{	
		ScreenManager scene = SceneScreen.scene;
		scene.switchTo(3);
		return;
		}
	}

public final void dispose( )
	{
	super.dispose();
	// attrPanel is static, so it is cleared here instead of being left on the class.
	attrPanel = null;
	}

private static void refreshSkillStates( )
	{
		Enumeration keys = BuffPool.entries.keys( );
		Hashtable skillStates = BuffPool.entries;
		while( keys.hasMoreElements( ) )
		{
		Equipment wstate = ( Equipment )skillStates.get( ( String )keys.nextElement( ) );
		// Only entries whose intStats[7] is 1 affect the panel, which then mirrors
		// hero.needsRefresh; with no such entry, its state is left as created.
		if ( wstate.intStats[7] == 1 )
		{
			short[][] atkValues = GameData.equipStats;
			wstate.getSubKind();
			short[][] magicatkValues = GameData.equipPower;
			wstate.getSubKind();
			attrPanel.setActive( game.GameCanvas.hero.needsRefresh );
		}
		}
	}

}
