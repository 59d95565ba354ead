/*
 * Parses and draws one line of an OptionBox's text. parse splits the line into text tokens and
 * '#'-delimited codes: value codes become text taken from the current item, colour codes tint the
 * token that follows, and any other code becomes an icon Button held by a "$" placeholder. measure
 * then sizes the tokens, and wrapLines, when the line is wider than the owner's maxWidth,
 * re-splits them into render tokens with "&" breaks and per-line heights. draw takes the wrapped
 * path when lineHeights exists and the plain one otherwise, sharing OptionBox's static font and
 * restoring its colour after each tinted token.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLine {
    /**
     * Read for the separator colour, position, padding, widths, mode, maxWidth and text style.
     */
    private OptionBox owner;
    /**
     * Up to 15 null-terminated pieces filled by parse; "$" holds the place of an icon, and
     * OptionBox.getSelectedText returns entry 0.
     */
    public String[] tokens;
    /**
     * Filled only by wrapLines: up to 20 pieces, where "&" marks a line break.
     */
    private String[] renderTokens;
    /**
     * Up to 5 icons, taken in order by each "$" token.
     */
    private Button[] icons;
    /**
     * Parallel with colors: entry j names the token index that colors[j] tints; -1 marks unused
     * slots until wrapLines reallocates both tables with 20 slots indexed by render tokens.
     */
    private int[] colorIndices;
    private int[] colors;
    public int width;
    public int height;
    /**
     * Null unless wrapLines split the line; draw uses its presence to choose between the two
     * drawing paths.
     */
    private int[] lineHeights;
    /**
     * Next free slot in colorIndices and colors, bounded by their 10 entries.
     */
    private int colorCount;

    /** Component of OptionBox. Each one of these handle text lines */
    public TextLine( OptionBox owner )
    {
        this.owner = owner;
    }

    /**
     * Draws with (x, y) as the top-left of the line, advancing x by each token's width so tokens
     * sit side by side.
     */
    public final void draw(Graphics g, int x, int y) {
        int startX = x;
        int color = 0;

        int k;

        // Wrapped path: walks the render tokens, where "&" returns x to startX and moves y down by
        // the height of the row just finished.
        if ( lineHeights != null ) {
            int lineBase = 0;
            int iconIndex = 0;

            for ( int i = 0; i < 20 && renderTokens[ i ] != null; ++i ) {
                // A separator spans from the owner's left edge plus padding to contentWidth - 9
                // beyond it, and y then moves 3 px so later tokens sit below the line.
                if ( renderTokens[ i ].equals( "-" ) ) {
                    k = g.getColor();
                    g.setColor( owner.separatorColor );
                    g.drawLine( owner.posX + owner.padding, y, owner.posX + owner.padding + owner.contentWidth - 9, y );
                    g.setColor( k );
                    y += 3;
                } else if ( renderTokens[ i ] == "&" ) {
                    x = startX;
                    y += lineHeights[ lineBase ];
                    ++lineBase;
                } else if ( renderTokens[ i ] == "$" ) {
                    ( icons[ iconIndex ] ).bounds.x = (short) x;
                    ( icons[ iconIndex ] ).bounds.y = (short) y;
                    ( icons[ iconIndex ] ).setPosition( x, y );
                    ( icons[ iconIndex ] ).paint( g );
                    x += ( icons[ iconIndex ] ).bounds.width;
                    ++iconIndex;
                } else {
                    boolean usedColor = false;

                    int j;

                    // Unused slots of the 20-entry tables hold 0 and uncoloured pieces hold -1;
                    // the > 0 test skips both, so a colour of exactly 0 is never applied on this
                    // path.
                    for ( j = 0; j < 20; ++j ) {
                        if ( colorIndices[ j ] == i && colors[ j ] > 0 ) {
                            color = OptionBox.font.getForeColor();
                            OptionBox.font.setForeColor( colors[ j ] );
                            usedColor = true;
                            break;
                        }
                    }

                    // Subtraction binds before the shift, so text is centred in its row: row
                    // height 16 with line spacing 12 draws the text 2 px below the row top.
                    j = y + ( lineHeights[ lineBase ] - OptionBox.font.getLineSpacing() >> 1 );
                    OptionBox.font.drawStringStyle( g, renderTokens[ i ], x, j, owner.getTextStyle() );
                    x += OptionBox.font.getStringWidth( renderTokens[ i ] );
                    // Restores the shared font colour so the next token and other lines keep the
                    // default.
                    if ( usedColor ) {
                        OptionBox.font.setForeColor( color );
                    }
                }
            }

            return;
        }

        // Unwrapped path: every token goes on one row at y.
        int iconIndex = 0;

        for ( k = 0; k < 15 && tokens[ k ] != null; ++k ) {
            if ( tokens[ k ].equals( "-" ) ) {
                int previous = g.getColor();
                g.setColor( owner.separatorColor );
                // Mode 3 sizes the separator from the owner's bounds, matching OptionBox.paint,
                // which places such boxes by their bounds.
                if ( owner.mode == 3 ) {
                    g.drawLine( owner.posX + owner.padding, y, owner.posX + owner.padding + owner.bounds.width - 9, y );
                } else {
                    g.drawLine( owner.posX + owner.padding, y, owner.posX + owner.padding + owner.contentWidth - 9, y );
                }
                g.setColor( previous );
            } else if ( tokens[ k ] == "$" ) {
                ( icons[ iconIndex ] ).bounds.x = (short) x;
                ( icons[ iconIndex ] ).bounds.y = (short) y;
                ( icons[ iconIndex ] ).paint( g );
                x += ( icons[ iconIndex ] ).bounds.width;
                ++iconIndex;
            } else {
                boolean usedColor = false;

                // Here any colour >= 0 applies, including 0; unused slots hold -1 and are skipped.
                for ( int j = 0; j < 10; ++j ) {
                    if ( colorIndices[ j ] == k && colors[ j ] >= 0 ) {
                        int previousColor = OptionBox.font.getForeColor();
                        OptionBox.font.setForeColor( colors[ j ] );
                        color = previousColor;
                        usedColor = true;
                        break;
                    }
                }

                OptionBox.font.clearBackColor();
                // Centres the text vertically in the line's height, so it lines up with taller
                // icons.
                int textY = y + ( height - OptionBox.font.getLineSpacing() >> 1 );
                OptionBox.font.drawStringStyle( g, tokens[ k ], x, textY, owner.getTextStyle() );
                x += OptionBox.font.getStringWidth( tokens[ k ] );
                if ( usedColor ) {
                    OptionBox.font.setForeColor( color );
                }
            }
        }
    }

    /**
     * Rebuilds every table from scratch, so a line may be parsed again after release. A code runs
     * from '#' to the next '#'; text between codes becomes tokens.
     */
    public final void parse(String str) {
        this.icons = new Button[ 5 ];
        this.tokens = new String[ 15 ];
        this.renderTokens = new String[ 20 ];
        this.colorIndices = new int[ 10 ];
        this.colors = new int[ 10 ];

        for (int i = 0; i < 10; i++) {
            this.colorIndices[i] = -1;
            this.colors[i] = -1;
        }

        this.colorCount = 0;

        // Hold the value text of the last value code handled.
        String defaultValue = "0";
        String lvStr = "0";

        boolean scanningCode = false;
        // start marks where pending text begins; end always equals i, since both advance together.
        int start = 0, end = 0, tokenCount = 0, iconCount = 0; // offset, end, number of tokens, number of icons

        char c;
        String token;
        String subToken;
        int len = str.length();

        for ( int i = 0; i < len; i++, end++ )
        {
            c = str.charAt( i );

            if ( c == '#' ) // #xxx#
            {
                if ( scanningCode == false ) // Not already inside a code
                {
                    // A code at the start, or right after another code, adds no empty text token,
                    // only the placeholder; continue also skips the end-of-text check for this
                    // character.
                    if( start == end )
                    {
                        this.tokens[ tokenCount++ ] = "$";

                        start = end;
                        scanningCode = true;
                        continue; // The end-of-text check is skipped here
                    }

                    // Flushes the text before the code, then adds the placeholder slot that the
                    // closing '#' fills or removes.
                    this.tokens[ tokenCount++ ] = str.substring( start, end );
                    this.tokens[ tokenCount++ ] = "$";

                    start = end;
                    scanningCode = true;
                }
                else
                {
                    // Includes both '#' characters; parseIcon receives this whole string.
                    token = str.substring( start, end + 1 );

                    // Process the token
                    subToken = token.substring( 1, token.length() - 1 );

                    int idx = -1;

                    if ( subToken.equals( "lv" ) )
                    {
                        // Every value code casts BaseScreen.currentItem to ItemSlot, so one may
                        // only appear while that is the current item.
                        int lv = BuffPool.getRequiredLevel( ( (ItemSlot) BaseScreen.currentItem ).item );
                        int heroLevel = game.GameCanvas.hero.stats[ 19 ];

                        lvStr = Integer.toString( lv );
                        // Overwrites the placeholder with the value and tints that same slot:
                        // required level 12 shows "12" in green for heroLevel 12 or more, red
                        // below it.
                        this.tokens[ tokenCount - 1 ] = lvStr;

                        this.colorIndices[ this.colorCount ] = tokenCount - 1;
                        if ( heroLevel >= lv ) this.colors[ this.colorCount++ ] = 0x00FF00;
                        else this.colors[ this.colorCount++ ] = 0xFF0000;

                        // idx equals tokenCount, so the value keeps its slot and the null write
                        // below only clears the next, still empty slot.
                        idx = tokenCount;
                    }
                    else if ( subToken.equals( "def" ) )
                    {
                        Equipment eq = ( (ItemSlot) BaseScreen.currentItem ).item;
                        // Each stat code shows "???" instead of a number when shortStats[9] is
                        // 1000.
                        if ( eq.shortStats[ 9 ] == 1000 )
                        {
                            defaultValue = "???";
                        }
                        else
                        {
                            defaultValue = Integer.toString( BuffPool.getDefense( eq ) );
                        }
                        this.tokens[ tokenCount - 1 ] = defaultValue;

                        idx = tokenCount;
                    }
                    else if ( subToken.equals( "atk" ) )
                    {
                        Equipment eq = ( (ItemSlot) BaseScreen.currentItem ).item;
                        if ( eq.shortStats[ 9 ] == 1000 )
                        {
                            defaultValue = "???";
                        }
                        else
                        {
                            defaultValue = Integer.toString( BuffPool.getAttack( eq ) );
                        }
                        this.tokens[ tokenCount - 1 ] = defaultValue;

                        idx = tokenCount;
                    }
                    else if ( subToken.equals( "hit" ) )
                    {
                        Equipment eq = ( (ItemSlot) BaseScreen.currentItem ).item;
                        if ( eq.shortStats[ 9 ] == 1000 )
                        {
                            defaultValue = "???";
                        }
                        else
                        {
                            defaultValue = Integer.toString( BuffPool.getHit( eq ) );
                        }
                        this.tokens[ tokenCount - 1 ] = defaultValue;

                        idx = tokenCount;
                    }
                    else if ( subToken.equals( "cri" ) )
                    {
                        Equipment eq = ( (ItemSlot) BaseScreen.currentItem ).item;
                        if ( eq.shortStats[ 9 ] == 1000 )
                        {
                            defaultValue = "???";
                        }
                        else
                        {
                            defaultValue = Integer.toString( BuffPool.getCritical( eq ) );
                            // The number is read as tenths of a percent: "57" becomes "5.7%" and
                            // "5" becomes "0.5%".
                            if ( defaultValue.length() <= 1 ) defaultValue = "0." + defaultValue + "%";
                            else defaultValue = defaultValue.substring( 0, defaultValue.length() - 1 ) + "." + defaultValue.substring( defaultValue.length() - 1, defaultValue.length() ) + "%";
                        }
                        this.tokens[ tokenCount - 1 ] = defaultValue;

                        idx = tokenCount;
                    }
                    else if ( subToken.equals( "hp" ) )
                    {
                        Equipment eq = ( (ItemSlot) BaseScreen.currentItem ).item;
                        if ( eq.shortStats[ 9 ] == 1000 )
                        {
                            defaultValue = "???";
                        }
                        else
                        {
                            defaultValue = Integer.toString( BuffPool.getHp( eq ) );
                        }
                        this.tokens[ tokenCount - 1 ] = defaultValue;

                        idx = tokenCount;
                    }
                    else if ( subToken.equals( "mp" ) )
                    {
                        Equipment eq = ( (ItemSlot) BaseScreen.currentItem ).item;
                        if ( eq.shortStats[ 9 ] == 1000 )
                        {
                            defaultValue = "???";
                        }
                        else
                        {
                            defaultValue = Integer.toString( BuffPool.getMp( eq ) );
                        }
                        this.tokens[ tokenCount - 1 ] = defaultValue;

                        idx = tokenCount;
                    }
                    else if ( subToken.equals( "dge" ) )
                    {
                        Equipment eq = ( (ItemSlot) BaseScreen.currentItem ).item;
                        if ( eq.shortStats[ 9 ] == 1000 )
                        {
                            defaultValue = "???";
                        }
                        else
                        {
                            defaultValue = Integer.toString( BuffPool.getDodge( eq ) );
                        }
                        this.tokens[ tokenCount - 1 ] = defaultValue;

                        idx = tokenCount;
                    }
                    else if ( subToken.equals( "Equip_1" ) )
                    {
                        // Colour codes point idx at the placeholder, so tokenCount steps back over
                        // it and the next text token takes that slot and the colour:
                        // "AB#Equip_1#CD" gives tokens "AB" and "CD" with "CD" tinted.
                        idx = tokenCount - 1;
                        this.colorIndices[ this.colorCount ] = idx;
                        this.colors[ this.colorCount++ ] = 0xFFFFFF;
                    }
                    else if ( subToken.equals( "Equip_2" ) )
                    {
                        idx = tokenCount - 1;
                        this.colorIndices[ this.colorCount ] = idx;
                        this.colors[ this.colorCount++ ] = 0x11E5E8;
                    }
                    else if ( subToken.equals( "Equip_3" ) )
                    {
                        idx = tokenCount - 1;
                        this.colorIndices[ this.colorCount ] = idx;
                        this.colors[ this.colorCount++ ] = 0xC12EFF;
                    }
                    else if ( subToken.equals( "Equip_4" ) )
                    {
                        idx = tokenCount - 1;
                        this.colorIndices[ this.colorCount ] = idx;
                        this.colors[ this.colorCount++ ] = 0xF0A458;
                    }
                    else if ( subToken.equals( "Equip_5" ) )
                    {
                        idx = tokenCount - 1;
                        this.colorIndices[ this.colorCount ] = idx;
                        this.colors[ this.colorCount++ ] = 0xFF8400;
                    }
                    else if ( subToken.equals( "Equip_Damnation" ) )
                    {
                        idx = tokenCount - 1;
                        this.colorIndices[ this.colorCount ] = idx;
                        this.colors[ this.colorCount++ ] = 0x666666;
                    }
                    else if ( subToken.equals( "Equip_Suit" ) )
                    {
                        idx = tokenCount - 1;
                        this.colorIndices[ this.colorCount ] = idx;
                        this.colors[ this.colorCount++ ] = 0x0CD40C;
                    }
                    else if ( subToken.equals( "Equip_Common" ) )
                    {
                        idx = tokenCount - 1;
                        this.colorIndices[ this.colorCount ] = idx;
                        this.colors[ this.colorCount++ ] = 0xF4932B;
                    }
                    else if ( subToken.equals( "Equip_Red" ) )
                    {
                        idx = tokenCount - 1;
                        this.colorIndices[ this.colorCount ] = idx;
                        this.colors[ this.colorCount++ ] = 0xFF0000;
                    }
                    else if ( subToken.equals( "Equip_Green" ) )
                    {
                        idx = tokenCount - 1;
                        this.colorIndices[ this.colorCount ] = idx;
                        this.colors[ this.colorCount++ ] = 0x00FF00;
                    }
                    else if ( subToken.equals( "INFO" ) )
                    {
                        idx = tokenCount - 1;
                        this.colorIndices[ this.colorCount ] = idx;
                        this.colors[ this.colorCount++ ] = 0xFF658D;
                    }

                    // Value codes keep their slot, colour codes drop the placeholder, anything else is an icon
                    if ( idx != -1 )
                    {
                        tokenCount = idx;
                        this.tokens[ idx ] = null;
                    }
                    else
                    {
                        // Any unknown code keeps its "$" and fills the next icon slot.
                        this.parseIcon( token, iconCount++ );
                    }

                    // Resumes pending text after the closing '#'.
                    start = end + 1;
                    scanningCode = false;
                }
            }

            // At the last character the remaining text is flushed; when the string ends with a
            // closing '#', start is end + 1 and nothing is added.
            if ( i == len - 1 )
            {
                if ( start <= end )
                {
                    this.tokens[ tokenCount++ ] = str.substring( start, end + 1 );
                }
            }
        }

        // measure gives the unwrapped size, which wrapLines compares with the owner's maxWidth.
        this.measure();
        this.wrapLines();
    }

    /**
     * Drops the token, icon and colour tables, so parse must run again before draw, measure or
     * wrapLines; lineHeights is kept.
     */
    public final void release()
    {
        int i;
        for ( i = 0; i < 15; i++)
        {
            if ( this.tokens[ i ] != null )
            {
                this.tokens[ i ] = null;
            }
        }
        for ( i = 0; i < 20; i++)
        {
            if ( this.renderTokens[ i ] != null )
            {
                this.renderTokens[ i ] = null;
            }
        }

        this.tokens = null;
        this.renderTokens = null;

        for ( i = 0; i < 5; i++)
        {
            if ( this.icons[ i ] != null )
            {
                this.icons[ i ] = null;
            }
        }

        this.icons = null;

        if ( this.colorIndices != null ) this.colorIndices = null;

        this.colorIndices = null;
        this.colors = null;
    }

    /**
     * Reads up to three comma-separated integers from a '#'-delimited code into sprite, layer and
     * palette, and stores the Button at index; further fields are ignored.
     */
    private void parseIcon( String str, int index )
    {
        int spriteID = -1;
        int layer = -1;
        int pal = -1;

        int i = 0, x = 0;
        int start = 0, end = 0;

        String token;

        char c;
        try
        {
            // Each field runs from just after the previous separator up to the current one, with
            // the token's last character also acting as a separator.
            for (i = 0; i < str.length(); ++i, end++) {
                c = str.charAt( i );
                if ( c == ',' || i == str.length() - 1) {
                    token = str.substring( ( start + 1 ), end );

                    start = end;

                    switch ( x++ )
                    {
                        case 0: spriteID = Integer.parseInt( token ); break;
                        case 1: layer    = Integer.parseInt( token ); break;
                        case 2: pal      = Integer.parseInt( token ); break;
                    }
                }
            }

            this.icons[ index ] = new Button( spriteID, layer, pal );
        }
        catch( Exception ex )
        {
            System.out.println( ex.toString() );
        }
    }

    /**
     * Runs only when the measured width exceeds the owner's maxWidth. Each text token is cut
     * before the character that would overflow: with maxWidth 40 and six-pixel characters,
     * "ABCDEFGH" becomes "ABCDEF", "&", "GH".
     */
    private void wrapLines() {
        if (this.width > 0) {
            if (this.width > this.owner.maxWidth) {
                int cIdx = 0;
                // Keeps the original per-token colour tables, since the tables are about to be
                // rebuilt per render token.
                int[] nC = new int[10];
                int[] nCR = new int[10];

                int i;
                for(i = 0; i < 10; ++i) {
                    nC[i] = this.colorIndices[i];
                    nCR[i] = this.colors[i];
                }
                this.colorIndices = new int[20]; // the colours now name render tokens, one slot each
                this.colors = new int[20];

                this.lineHeights = new int[10];
                i = 0;
                int maxH = 0;
                int iconIndex = 0;
                int index = 0;
                int yTotal = 0;

                int width;

                for(int x = 0;
                        x < 15 && this.tokens[x] != null;
                        ++x) {
                    // An icon that overflows still goes on the current row, with the break emitted
                    // after it.
                    if (this.tokens[x] == "$") {
                        // Each row's height is the tallest item placed on it.
                        if (maxH < (this.icons[iconIndex]).bounds.height) {
                            maxH = (this.icons[iconIndex]).bounds.height;
                        }

                        if (i + (this.icons[iconIndex]).bounds.width > this.owner.maxWidth) {
                            this.renderTokens[index++] = "$";
                            this.renderTokens[index++] = "&";
                            this.lineHeights[yTotal++] = maxH;
                            maxH = 0;
                        } else {
                            this.renderTokens[index++] = "$";
                        }

                        i += (this.icons[iconIndex++]).bounds.width;
                    } else {
                        width = 0;
                        int offset = 0;
                        int start = 0;
                        int color = -1; // the colour that a code gave token x
                        for(int j = 0; j < 10; ++j) {
                            if (nC[j] == x) color = nCR[j];
                        }

                        for(int c = 0; c < this.tokens[x].length(); ++c) {
                            int charWidth = OptionBox.font.getCharWidth(this.tokens[x], c);
                            // The piece up to this character ends the row; its height is at least
                            // the font line spacing, and the cut piece keeps the colour of its
                            // source token.
                            if (i + width + charWidth > this.owner.maxWidth) {
                                this.renderTokens[index++] = this.tokens[x].substring(offset, start);
                                this.colorIndices[cIdx] = index - 1;
                                this.colors[cIdx++] = color;
                                this.renderTokens[index++] = "&";
                                width = 0;
                                i = 0;
                                if (maxH < OptionBox.font.getLineSpacing()) {
                                    maxH = OptionBox.font.getLineSpacing();
                                }

                                this.lineHeights[yTotal++] = maxH;
                                maxH = 0;
                                offset = start;
                            }

                            width += charWidth;
                            // The last character emits the rest of the token as the final piece on
                            // the current row.
                            if (c == this.tokens[x].length() - 1 && offset <= start) {
                                this.renderTokens[index++] = this.tokens[x].substring(offset, start + 1);
                                this.colorIndices[cIdx] = index - 1;
                                this.colors[cIdx++] = color;
                                i += width; // the next token goes on in this line
                                if (maxH < OptionBox.font.getLineSpacing()) maxH = OptionBox.font.getLineSpacing();
                            }

                            ++start;
                        }
                    }
                }
                this.lineHeights[yTotal++] = maxH; // the last line

                width = 0;

                // The wrapped height is the sum of the row heights, and the width becomes
                // maxWidth, so OptionBox.computeSize never sees this line wider than maxWidth.
                for(i = 0; i < this.lineHeights.length; ++i) {
                    if (this.lineHeights[i] != 0) {
                        width += this.lineHeights[i];
                    }
                }

                this.height = width;
                this.width = this.owner.maxWidth;
            }
        }
    }

    /**
     * Width is the sum of the token and icon widths; height is the tallest icon or the font line
     * spacing.
     */
    private void measure() {
        int i = 0;
        int k = 0;
        int iconIndex = 0; // Index of the next icon

        for(int x = 0; x < 15 && this.tokens[x] != null; ++x) {
            if (this.tokens[x] == "$") {
                if (k < (this.icons[iconIndex]).bounds.height) {
                    k = (this.icons[iconIndex]).bounds.height;
                }

                i += (this.icons[iconIndex++]).bounds.width;
            } else if (this.tokens[x].equals("-")) {
                i += OptionBox.font.getStringWidth(this.tokens[x]);
                // A separator sets the height to 2 outright rather than taking a maximum, so a
                // line holding only "-" is 2 px tall.
                k = 2;
            } else {
                i += OptionBox.font.getStringWidth(this.tokens[x]);
                if (k < OptionBox.font.getLineSpacing()) {
                    k = OptionBox.font.getLineSpacing();
                }
            }
        }

        this.width = i;
        this.height = k;
    }
}
