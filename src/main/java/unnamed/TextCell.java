/*
 * Draws a short text string with a bitmap font built from the digits image inside bounds taken
 * from a frame rectangle. The font is a static shared by every TextCell and is created by the
 * first constructor call. Alignment 3 centres the text horizontally.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.GameCanvas;

public final class TextCell extends BaseSprite
{
    public final void release()
    {
        super.release();
        if(font != null)
        {
        }
        text = null;
    }
    /**
     * Shared by every instance; release does not clear it.
     */
    private static BitmapFont font = null;
    public String text;
    public int color;

    public TextCell(int group, int unit)
    {
        if(TextCell.font == null)
            TextCell.font = new BitmapFont(GameCanvas.digitsImage);
        bounds = new Bounds(Frames.getRect(group,unit));
        align = 3;
        visible = true;
        color = 2;
    }
    public TextCell(int group, int unit, String text, int color)
    {
        if(TextCell.font == null)
            TextCell.font = new BitmapFont(GameCanvas.digitsImage);
        bounds = new Bounds(Frames.getRect(group,unit));
        align = 3;
        visible = true;
        this.text = text;
        this.color = color;
    }
    public final void setText(String text)
    {
        this.text = text;
    }
    public final int getType()
    {
        return 7;
    }

    public final void paint(Graphics g)
    {
        if(!visible)
			return;
        if(text == null || text == "")
			return;
        int x = bounds.x;
        int y = bounds.y;
		// For alignment 3, x is shifted by half the free width; with width 60, 4 characters and
		// char width 6 that is (60 - 24) >> 1 = 18, and y drops by a quarter of the height.
		switch(align)
		{
			case 3:
				//centre horizontally, drop a quarter of the height
				x += (bounds.width - (text.length() * font.getCharWidth())) >> 1;
				y += bounds.height >> 2;
				break;
			default:
				break;
		}
        font.drawText(g, text, x, y, color);
    }
}
