package unnamed;

import game.GameCanvas;
import game.GameUtils;
import javax.microedition.lcdui.Graphics;

public final class OptionBox extends BaseSprite
{
	public int posX; // x-coordinate (pixels)
	private int posY; // y-coordinate (pixels)
	private int anchorX; // Reference x-coordinate (causes re-centering)
	private int anchorY; // Reference y-coordinate
	public int contentWidth; // Calculated total width of the box (padding included)
	public int contentHeight; // Total height
	public int padding = 2; // Offset to draw border (pixels)
	public int maxWidth; // Max width (causes text to wrap)
	private int lineSpacing = 1; // Spacing between lines (pixels)
	private int highlightColor; // Selection highlight color
	public int windowId = -1; // Block ID

	/* Text */
	public static PixelFont font; // Font used for text.

	private TextLine[] lines; // Array of parsed text lines
	private int lineCount; // Number of valid entries
	public int optionCount; // Number of selectable options detected
	private int selectedIndex; // Currently highlighted line
	public int selectedOption; // Currently selected option (0-9)
	private int[] optionIndices; // Indices of the lines containing @
	
	/* Flags */
	public boolean showBackground; // Draws a filled, outlined background over the bounds
	public byte mode; // 1 highlights the selected line, 3 follows the bounds position
	private int textColor = -1; // Colour of the first line (-1 keeps the font colour)
	private int layoutMode; // 3 centres each line
	public int separatorColor = 0x650407;
	private byte textStyle = 0; // Text style passed to the font

	/**
	 * Needs at least one option in the current text. With none, optionIndices is null or holds -1,
	 * and the lookup throws.
	 */
	public final String getSelectedText() {
		return lines[optionIndices[selectedOption]].tokens[0]; // First token of the selected line
	}

	public final byte getTextStyle()
	{
		return textStyle;
	}

	public final void setOutlined()
	{
		textStyle = 1;
	}

	public OptionBox(int frameSet, int frameIndex, int layout) {
        this.bounds = new Bounds( Frames.getRect(frameSet, frameIndex) );
        this.lines = new TextLine[ 20 ];

        // Check for static resource
        if ( OptionBox.font == null ) OptionBox.font = GameCanvas.textRenderer;

        // The font is shared, so this also resets the text colour for boxes already built.
        OptionBox.font.setForeColor(0xC0A482);

        // Text wraps at the frame's width.
        this.maxWidth = this.bounds.width;
        this.highlightColor = 0xFFFFFF;
        this.visible = false;
        this.mode = 3;
        this.layoutMode = layout;
    }

	public OptionBox( byte mode, int layout )
	{		
		maxWidth = 300; // Maximum width before wrapping (pixels)

		/** Init vars */
		lines = new TextLine[ 20 ];

		// Check for static resource
		if ( OptionBox.font == null ) OptionBox.font = new PixelFont( "font.bin" );

		OptionBox.font.setForeColor( 0xC0A482 );

		// Wrap width is nine font line spacings: a spacing of 12 gives 108 pixels.
		maxWidth = OptionBox.font.getLineSpacing() * 9;
		highlightColor = 0xFFFFFF;
		visible = false;

		this.mode = mode; // 1 highlights the selected line, 3 follows the bounds position
		layoutMode = layout; // 3 centres each line
	}

	public final void clearOptions()
	{
		// Lines are filled from index 0 without gaps, so the first null ends the used part.
		for ( int i = 0; i < 20 && lines[ i ] != null; i ++ )
		{
			lines[ i ].release();
			lines[ i ] = null;
		}

		lineCount = 0;
		optionCount = 0;
		selectedIndex = 0;
		textColor = -1;

		if ( optionIndices != null )
		{
			for ( int i = 0; i < optionIndices.length; i ++ ) optionIndices[ i ] = -1;
		}
	}

	public final void dispose()
	{
		for ( int i = 0; i < 20; i ++ )
		{
			if ( lines[ i ] != null )
			{
				lines[ i ].release();
				lines[ i ] = null;
			}
		}

		// After this the box can't be shown again, because clearOptions would dereference the null
		// array.
		lines = null;
	}

	public final void showCentered( String text )
	{
		clearOptions();
		lineCount = 0;
		parseText( text ); // Populates lines array
		computeSize();  // Calc total size

		posY = 120 - ( contentHeight >> 1 );  // Center vertically (120 is the screen center)
		posX = 160 - ( contentWidth >> 1 );    // Center horizontally (160 is the screen center)
		visible = true;

		// Modes other than 3 register the box with BlockGrid and keep the id for hide and
		// setVisible. Mode 3 registers nothing, so windowId keeps its previous value.
		if ( mode == 0 ) this.windowId = BlockGrid.addBlock( posX - 3, posY - 3, posX - 3, posY - 3, contentWidth + 1, contentHeight + 1, 1, BlockGrid.checksum, true, 1 );
		else if ( mode == 3 )
		{
			posY = this.bounds.y;
			posX = this.bounds.x;
		}
		else if ( mode == 2 ) this.windowId = BlockGrid.addBlock( posX - 3, posY - 3, posX - 3, posY - 3, contentWidth + 1, contentHeight + 1, 1, BlockGrid.checksum, true, 1 );
		else
		{
			this.windowId = BlockGrid.addBlock( posX - 3, posY - 3, posX - 3, posY - 3, contentWidth + 1, contentHeight + 1, 1, BlockGrid.checksum, true, 1 );
			// Only this branch restarts the selection at the first option; modes 0 and 2 keep the
			// previous selectedOption.
			selectedOption = 0;
		}
	}

	public final void showAt( String text, int x, int y )
	{
		clearOptions();
		lineCount = 0;

		parseText( text );

		anchorX = x;
		anchorY = y;
		computeSize();

		posY = anchorY;
		posX = anchorX - ( contentWidth >> 1 );
		this.visible = true;

		if ( mode == 0 )
		{
			windowId = BlockGrid.placeBlock( anchorX, anchorY, contentWidth, contentHeight, 20, BlockGrid.checksum, false, 1 );

			// The anchor-based position is replaced by fields 1 and 2 of the grid entry, inset by
			// 3 pixels.
			posX = BlockGrid.blocks[ windowId ][ 1 ] + 3;
			posY = BlockGrid.blocks[ windowId ][ 2 ] + 3;
		}
		else if ( mode == 3 )
		{
			posY = this.bounds.y;
			posX = this.bounds.x;
		}
		else if ( mode == 2 ) this.windowId = BlockGrid.addBlock( posX - 3, posY - 3, posX - 3, posY - 3, contentWidth + 1, contentHeight + 1, 1, BlockGrid.checksum, true, 1 );
		else
		{
			windowId = BlockGrid.placeBlock( anchorX, anchorY, contentWidth, contentHeight, 5, BlockGrid.checksum, false, 1 );

			selectedOption = 0;
			posX = BlockGrid.blocks[ windowId ][ 1 ];
			posY = BlockGrid.blocks[ windowId ][ 2 ];
		}
	}

	public final void showAtStyled( String text, int x, int y, Equipment eq )
	{
		clearOptions();
		lineCount = 0;

		parseText( text );

		anchorX = x;
		anchorY = y;
		computeSize();

		posY = anchorY;
		posX = anchorX - ( contentWidth >> 1 );
		this.visible = true;

		if ( mode == 0 )
		{
			windowId = BlockGrid.placeBlock( anchorX, anchorY, contentWidth, contentHeight, 5, BlockGrid.checksum, false, 1 );

			posX = BlockGrid.blocks[ windowId ][ 1 ] + 3;
			posY = BlockGrid.blocks[ windowId ][ 2 ] + 3;
		}
		else if ( mode == 3 )
		{
			posY = this.bounds.y;
			posX = this.bounds.x;
		}
		else if ( mode == 2 ) this.windowId = BlockGrid.addBlock( posX - 3, posY - 3, posX - 3, posY - 3, contentWidth + 1, contentHeight + 1, 1, BlockGrid.checksum, true, 1 );
		else
		{
			windowId = BlockGrid.placeBlock( anchorX, anchorY, contentWidth, contentHeight, 5, BlockGrid.checksum, false, 1 );

			selectedOption = 0;
			posX = BlockGrid.blocks[ windowId ][ 1 ];
			posY = BlockGrid.blocks[ windowId ][ 2 ];
		}

		// This runs after clearOptions reset textColor to -1. Bits 12-15 of the uid pick the first
		// line's colour: uid 0x2ABC gives 2. Values 5 to 15 keep the font colour.
		if ( eq != null && eq.getKind() == 10 )
		{
			switch ( ( eq.getUid() & 0xF000 ) >> 12 )
			{
				case 0: textColor = 0xFFFFFF; break;
				case 1: textColor = 0x00FF00; break;
				case 2: textColor = 0xFF5400; break;
				case 3: textColor = 0xA800FF; break;
				case 4: textColor = 0xC39100; break;
			}
		}
	}

	public final void showAtPoint( String text, int x, int y )
	{
		clearOptions();
		// These stay set on this box for later show calls. They are set before computeSize so the
		// size includes them.
		padding = 5;
		lineSpacing = 3;

		lineCount = 0;
		parseText( text );

		anchorX = x;
		anchorY = y;
		computeSize();

		posY = anchorY;
		posX = anchorX - ( contentWidth >> 1 );
		this.visible = true;

		if ( mode == 0 )
		{
			windowId = BlockGrid.placeBlock( anchorX, anchorY, contentWidth, contentHeight, 20, BlockGrid.checksum, false, 1 );
			// Unlike showAt, mode 0 here uses the grid position without the 3-pixel inset.
			posX = BlockGrid.blocks[ windowId ][ 1 ];
			posY = BlockGrid.blocks[ windowId ][ 2 ];
		}
		else if ( mode == 3 )
		{
			posY = this.bounds.y;
			posX = this.bounds.x;
		}
		else if ( mode == 2 ) this.windowId = BlockGrid.addBlock( posX - 3, posY - 3, posX - 3, posY - 3, contentWidth + 1, contentHeight + 1, 1, BlockGrid.checksum, true, 1 );
		else
		{
			windowId = BlockGrid.placeBlock( anchorX, anchorY, contentWidth, contentHeight, 5, BlockGrid.checksum, true, 1 );
			selectedOption = 0;

			posX = BlockGrid.blocks[ windowId ][ 1 ];
			posY = BlockGrid.blocks[ windowId ][ 2 ];
		}
	}

	private void parseText( String str )
	{
		int start1 = 0;
		int start2 = 0;
		int x = 0;
		int n = 0;
		int i = 0;

		while ( i < str.length() )
		{
			if ( str.charAt( i ) == '@' ) // Option marker
			{
			 	// An '@' drops whatever comes before it on its line. On the first line start1
			 	// jumps past it; on later lines start1 sits on it and the +1 at the line end skips
			 	// it. "@Yes|@No" gives lines "Yes" and "No" with optionIndices 0 and 1.
			 	if ( x == 0 ) start1 = start2 + 1;
				else start1 = start2;

				// Allocated on first use
				if( optionIndices == null )
				{
					// Allocated once and kept across texts; only clearOptions resets it to -1. It
					// holds 10 slots, so an 11th '@' throws ArrayIndexOutOfBoundsException.
					optionIndices = new int[ 10 ];
					for( int j = 0; j < 10; j ++ ) optionIndices[ j ] = -1;
				}

                // Record the line holding this option
				optionIndices[ n++ ] = x;
			}

            // End of a line: '|' or the last character
			if ( str.charAt( i ) == '|' || i == str.length() - 1 )
			{
				// The +1 skips the '|' or '@' that start1 points at, except on the first line,
				// which starts at 0 or already past its '@'.
				if ( x > 0 ) start1 = start1 + 1;
				// The last character belongs to the line, so the end index moves past it.
				if ( i == str.length() - 1 ) start2 = start2 + 1;

                // Substring(start1, start2)
				String sub = str.substring( start1, start2 );
                
                // Creates a new TextLine instance
				this.lines[ x ] = new TextLine( this );

                // Parses the substring
				this.lines[ x ].parse( sub );

				start1 = start2;
				// The lines array holds 20, so a 21st line throws ArrayIndexOutOfBoundsException.
				x++;
			}

			i++;
			start2++;
		}

		this.lineCount = x;
		this.optionCount = n;
		// A text without '@' reads -1 here if an earlier text allocated the array, so no line is
		// highlighted.
		if ( this.optionIndices != null ) this.selectedIndex = this.optionIndices[ 0 ];
	}

	public final void nextOption()
	{
		if ( optionIndices == null ) return; // No box with options shown yet

		selectedOption++;

		// Wraps to the first option after slot 9 or at the first unused (-1) slot, so 3 options
		// cycle 0, 1, 2, 0.
		if ( selectedOption < optionIndices.length && optionIndices[ selectedOption ] != -1 ) selectedIndex = optionIndices[ selectedOption ];
		else
		{
			selectedOption = 0;

			selectedIndex = optionIndices[ selectedOption ];
		}
	}

	public final void previousOption()
	{
		if ( optionIndices == null ) return; // No box with options shown yet

		selectedOption--;

		// Stepping back from 0 scans down from slot 9 to the last used slot. With 3 options, 0
		// goes to 2. If no slot is used the scan stops at 0.
		if ( selectedOption < 0 || optionIndices[ selectedOption ] == -1 ) // Out of possible range
		{
			int i = 9;
			while ( optionIndices[ i ] == -1 )
			{
				i--;
				if ( i == 0 ) break;
			}

			selectedOption = i;
		}

		// With no options in the current text every slot is -1, so selectedIndex becomes -1 and
		// paint highlights nothing.
		selectedIndex = optionIndices[ selectedOption ];
	}

	private void computeSize()
	{
		int i = 0; // width
		int h = 0; // height

		for ( int x = 0; x < 20; x++ ) // Check up to 20 lines
        {
			if ( lines[ x ] == null ) break;
			if ( i < lines[ x ].width ) i = lines[ x ].width;
			h += lines[ x ].height;
		}

		contentWidth = i;
		if ( this.mode != 0 ) {}
		contentHeight = h;

		int padding2 = padding << 1;
		contentWidth += padding2;

		int v1 = lineSpacing << 1;
		// lineCount must already be set by parseText; the first null line ends the sum.
		int v2 = lineCount;
		int v3 = v1 * v2;
		contentHeight += v3;
	}

	public final void paint( Graphics g )
	{
		if ( this.visible )
		{
			this.pushState();

            // Mode 3 follows the bounds position
			if ( this.mode == 3 )
			{
				this.posY = this.bounds.y;
				this.posX = this.bounds.x;
			}

			if ( showBackground )
			{
				GameUtils.fillQuad( g, bounds.x, bounds.y, bounds.width, bounds.height, 0xFF000000 );

				g.setColor( 0x000000 );
				g.drawRect( bounds.x, bounds.y, bounds.width - 1, bounds.height - 1 );
			}

			int curX = posX;
			// The first line starts lineSpacing+1 below posY.
			int curY = posY + lineSpacing + 1;
			int x = curX;

			for ( int i = 0; i < 20; i++ ) // Check up to 20 lines
			{
				curX = x;

				if ( lines[ i ] == null ) break;

				// Centre each line
				if ( layoutMode == 3 )
				{
					if ( this.mode == 3 )
					{
						// Mode 3 centres within bounds.width. Other modes centre within
						// contentWidth, which includes both paddings, so contentWidth 64 and a
						// 40-wide line shift it by 12.
						int left = bounds.width - lines[ i ].width;
						curX = curX + ( left >> 1 );
					}
					else
					{
						int right = contentWidth - lines[ i ].width;
						curX = curX + ( right >> 1 );
					}
				}

				// Filled before the text is drawn, so the text stays on top.
				if ( selectedIndex == i && mode == 1 )
				{
					g.setColor( highlightColor );
					g.fillRect( curX, curY, lines[ i ].width, lines[ i ].height );
				}

                // The first line may use its own text colour
				int defaultColor = 0;
				// The font is static and shared by every box, so the colour is set only for this
				// draw and restored right after it.
				if ( textColor != -1 && i == 0 )
				{
					defaultColor = OptionBox.font.getForeColor(); // Save previous color
					OptionBox.font.setForeColor( textColor );
				}

				lines[ i ].draw( g, curX, curY );

				if ( textColor != -1 && i == 0 ) OptionBox.font.setForeColor( defaultColor ); // Restores previous color.

				curY += lines[ i ].height + ( lineSpacing << 1 );

				if ( i == 0 && mode != 0 ) {}
			}

			this.popState();
		}
	}

	public final void hide()
	{
		this.visible = false;

		if ( this.windowId != -1 ) BlockGrid.removeBlock( this.windowId );
	}

	public final void reset()
	{
		this.hide();
	}

	public final boolean handleInput()
	{
		if ( this.visible )
		{
			if ( KeyState.isPressed( 1 ) )
			{
				this.previousOption();

				return true;
			}
			else if ( KeyState.isPressed( 2 ) )
			{
				this.nextOption();

				return true;
			}
			else if ( KeyState.isPressed( 4 ) ) return true;
			else if ( KeyState.isPressed( 8 ) ) return true;
			else if ( KeyState.isPressed( 8192 ) )
			{
				this.visible = false;
				BlockGrid.removeBlock( this.windowId );

				return true;
			}
			else if ( KeyState.isPressed( 16384 ) )
			{
				// Otherwise this key falls through and false is returned, so the caller sees it as
				// not consumed.
				if ( this.optionCount - 1 == this.selectedOption ) // Last option selected
				{
					this.visible = false;
					BlockGrid.removeBlock( this.windowId );

					return true;
				}
			}
		}

		return false;
	}

	public final void setVisible( boolean flag )
	{
		super.setVisible( flag );

		if ( !flag 	) BlockGrid.removeBlock( this.windowId );
	}
}
