/*
 * Shows a window of rows x cols sprite cells onto a longer list of entries (achievements, quests
 * or equipment), scrolled one row at a time, with a cursor for keypad navigation and a progress
 * marker showing the scroll position. Cells must first be placed with addCell or setCell, then
 * buildCellData records each slot's bounds; every later refill copies those saved bounds onto
 * whatever sprite takes the slot. setItems, loadSection and setEntries build the items list and
 * fill the window from row scrollOffset. moveUp and moveDown stop at the ends, while the private
 * scrollUp and scrollDown, used by moveLeft and moveRight, wrap around.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.Achievement;
import game.GameCanvas;

public final class CellGrid
{
	/**
	 * Releases every side cell, grid cell and item, then drops cellData so a later buildCellData
	 * call rebuilds it; the indicator is reset but kept.
	 */
	public final void release()
	{
		if(sideCells != null)
		{
			for(int i = 0; i < sideCells.length; i++)
			{
				if(sideCells[i] != null)
				{
					sideCells[i].release();
					sideCells[i] = null;
				}
			}
			sideCells = null;
		}
		if(cells != null)
		{
			for(int j = 0; j < cells.length; j++)
			{
				for(int i = 0; i < cells[j].length; i++)
				{
					if(cells[j][i] != null)
					{
						cells[j][i].release();
						cells[j][i] = null;
					}
				}
				cells[j] = null;
			}
			cells = null;
		}
		if(items != null)
		{
			for(int i = 0; i < items.length; i++)
			{
				if(items[i] != null)
				{
					items[i].release();
					items[i] = null;
				}
			}
		}
		items = null;
		if(cellData != null)
		{
			for(int i = 0; i < cellData.length; i++)
			{
				cellData[i] = null;
			}
			cellData = null;
		}
		entries = null;
		if(indicator != null)
			indicator.reset();
	}
	/**
	 * The grid is stored row-major as cells[row][col]; side cells exist only when sideCount is
	 * above zero, so addSideCell needs a positive sideCount.
	 */
	public CellGrid(int id, int cols, int rows, int sideCount)
	{
		gridId = (short)id;
		this.cols = cols;
		this.rows = rows;
		cells = new BaseSprite[rows][cols];
		if(sideCount > 0)
			sideCells = new BaseSprite[sideCount];
		scrollOffset = 0;
	}
	/**
	 * Runs only once while cellData is null; slot i maps to row i/cols and column i%cols, so with
	 * cols 3 slot 4 is cells[1][1]. Slots still null get no bounds, so every displayed slot must
	 * be placed before this call.
	 */
	public final void buildCellData()
	{
		if(cellData == null)
		{
			//create an entry for every cell, and copy over its bounds
			cellData = new Bounds[rows * cols];
			for(int i = 0; i < cellData.length; i++)
			{
				if(cells[i/cols][i%cols] != null)
				cellData[i] = new Bounds(cells[i/cols][i%cols].bounds);
			}
		}
	}
	/**
	 * Any existing marker is discarded and replaced, so both branches end with a fresh
	 * ProgressMarker.
	 */
	public final void setIndicator(int rectGroup, int rectIndex, String imagePath)
	{
		if(indicator == null)
			indicator = new ProgressMarker(rectGroup, rectIndex, imagePath);
		else
		{
			indicator = null;
			indicator = new ProgressMarker(rectGroup, rectIndex, imagePath);
		}
	}
	/**
	 * Builds one TextBox per Achievement in vector order: rewarded ones get a fixed suffix on the
	 * name and colour 0x0cd40c, others colour 0xff8400. scrollOffset is not reset here, so the
	 * window is filled from the current scroll row.
	 */
	public final void setItems(Vector v)
	{
		int j = 0;
		items = null;
		items = new BaseSprite[v.size()];
		int i = 0;
		for(int x = 0; x < v.size(); x++)
		{
			Achievement a = (Achievement)v.elementAt(x);
			items[j] = new TextBox(0,0);
			((TextBox)items[j]).clear();
			if(a.rewarded)
			{
				((TextBox)items[j]).setText(a.name + "(已完成)");
			}
			else ((TextBox)items[j]).setText(a.name);
			((TextBox)items[j]).setDescription(a.description);
			if(a.rewarded)
				((TextBox)items[j]).setColor(0x0cd40c);
			else
				((TextBox)items[j]).setColor(0xff8400);
			j++;
		}
		for(int y = 0; y < rows; y++)
		{
			for(int x = 0; x < cols; x++)
			{
				// Slot i shows items[i + scrollOffset*cols]; slots past the list are emptied and
				// their tag cleared instead of being replaced.
				if(i + (scrollOffset * cols) >= items.length)
				{
					if(cells[y][x].getType() == 4)
						((ItemSlot)cells[y][x]).item = null;
					else if(cells[y][x].getType() == 6)
					{
						((TextBox)cells[y][x]).setText(null);
						((TextBox)cells[y][x]).setDescription((String)null);
					}
					cells[y][x].tag = null;
				}
				else
				{
					cells[y][x].tag = items[i + (scrollOffset * cols)].tag;
					// Type 4 cells take the item's equipment and type 6 cells copy text,
					// description and colour; other cell types only get the tag and bounds.
					if(cells[y][x].getType() == 4)
						((ItemSlot)cells[y][x]).item = ((ItemSlot)items[i + (scrollOffset * cols)]).getItem();
					else if(cells[y][x].getType() == 6)
					{
						((TextBox)cells[y][x]).clear();
						((TextBox)cells[y][x]).setText(((TextBox)items[i + (scrollOffset * cols)]).text);
						((TextBox)cells[y][x]).setDescription(((TextBox)items[i + (scrollOffset * cols)]).getDescription());
						((TextBox)cells[y][x]).setColor(((TextBox)items[i + (scrollOffset * cols)]).getColor());
					}
					cells[y][x].bounds.copyFrom(cellData[i]);
				}
				i++;
			}
		}

	}
	/**
	 * Loads main (0) or side (1) quests: the window returns to the top, counts are refreshed, and
	 * the manager's quest array is sorted in place by ascending status before quests with non-zero
	 * status become TextBoxes.
	 */
	public final void loadSection(int type)
	{
		scrollOffset = 0;
        GameCanvas.questManager.refreshCounts();
        QuestManager m = GameCanvas.questManager;
        Quest[] qs = null;
        switch(type) {
        case 0: //MAIN QUEST
        	qs = m.mainQuests;
            break;
        case 1: //SIDE QUEST
        	qs = m.sideQuests;
            break;
        default:
            break;
        }
        // Exchange sort: each position x ends up holding the lowest status among the remaining
        // entries, so status 0 quests come first and are then skipped below.
        if(qs != null) {
            for (int x = 0; x < qs.length; x++) {
                for (int y = x + 1; y < qs.length; y++) {
                    if (qs[x].getStatus() > qs[y].getStatus()) {
                        Quest temp = qs[y];
                        qs[y] = qs[x];
                        qs[x] = temp;
                    }
                }
            }
        }
        // The items array is sized from the three refreshed counters, so their sum must equal the
        // number of quests with non-zero status for every slot to be filled.
        int count = 0;
        switch(type) {
        case 0:
        	count = m.mainInProgress + m.mainSubmitted + m.mainCompleted;
            break;
        case 1:
        	count = m.sideInProgress + m.sideSubmitted + m.sideCompleted;
            break;
        default:
            break;
        }
        int i = 0;
        int j = 0;
        items = null;
        items = new BaseSprite[count];
        m = GameCanvas.questManager;
        qs = null;
        switch(type) {
        case 0: //MAIN QUEST
        	qs = m.mainQuests;
            break;
        case 1: //SIDE QUEST
        	qs = m.sideQuests;
            break;
        default:
            break;
        }
        for(int x = 0; x < qs.length; x++) {
            if(qs[x].getStatus() != 0) {
                items[j] = new TextBox(0,0);
                ((TextBox)items[j]).clear();
                ((TextBox)items[j]).setText(qs[x].getStatusText());
                ((TextBox)items[j]).setDescription(qs[x].getDescription());
                ((TextBox)items[j]).setColor(qs[x].getStatusColor());
                j++;
            }
        }
		// Same window fill as in setItems, reading from the quest TextBoxes just built.
		for(int y = 0; y < rows; y++)
		{
			for(int x = 0; x < cols; x++)
			{
				if(i + (scrollOffset * cols) >= items.length)
				{
					if(cells[y][x].getType() == 4)
						((ItemSlot)cells[y][x]).item = null;
					else if(cells[y][x].getType() == 6)
					{
						((TextBox)cells[y][x]).setText(null);
						((TextBox)cells[y][x]).setDescription((String)null);
					}
					cells[y][x].tag = null;
				}
				else
				{
					cells[y][x].tag = items[i + (scrollOffset * cols)].tag;
					if(cells[y][x].getType() == 4)
						((ItemSlot)cells[y][x]).item = ((ItemSlot)items[i + (scrollOffset * cols)]).getItem();
					else if(cells[y][x].getType() == 6)
					{
						((TextBox)cells[y][x]).clear();
						((TextBox)cells[y][x]).setText(((TextBox)items[i + (scrollOffset * cols)]).text);
						((TextBox)cells[y][x]).setDescription(((TextBox)items[i + (scrollOffset * cols)]).getDescription());
						((TextBox)cells[y][x]).setColor(((TextBox)items[i + (scrollOffset * cols)]).getColor());
					}
					cells[y][x].bounds.copyFrom(cellData[i]);
				}
				i++;
			}
		}
	}
	/**
	 * Shows a table of Equipment as ItemSlots sorted by uid. The call is skipped when the same
	 * table is passed again and init is false; passing null blanks the visible slots.
	 */
	public final void setEntries(Hashtable h, boolean init, boolean showName)
	{
		if(entries == h && !init)
			return;
		if(h == null)
		{
			entries = null;
			int i = scrollOffset * cols;
			// Stops early at the first null cell in row-major order, so only placed slots are
			// blanked.
			for(int x = 0; i < scrollOffset * cols + (cols * rows) && cells[x/cols][x%cols] != null; x++)
			{
				cells[x/cols][x%cols] = null;
				cells[x/cols][x%cols] = new BaseSprite();
				cells[x/cols][x%cols].bounds.copyFrom(cellData[x]);
				i++;
			}
			return;
		}
		entries = h;
		items = null;
		BaseSprite[] temp = new BaseSprite[entries.size()];
		items = new BaseSprite[entries.size()];
		int i = 0;
		Enumeration e = entries.keys();
		while(e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			Equipment eq = ((Equipment)entries.get(key));
			temp[i] = new ItemSlot(1, 8, eq);
			((ItemSlot)temp[i++]).setShowName(showName);
		}
		i = 0;
		for(int x=0; x < temp.length; x++)
		{
			// Selection by smallest uid: each pass picks the unplaced slot with the lowest uid and
			// marks it placed, so uids must be below this starting bound to be chosen; otherwise
			// bestLoc stays 0.
			int bestVal = 268435455;
			int bestLoc = 0;
			for(int y=0; y < temp.length; y++)
			{
				if(!temp[y].placed && ((ItemSlot)temp[y]).item.getUid() < bestVal)
				{
					bestLoc = y;
					bestVal = ((ItemSlot)temp[y]).item.getUid();
				}
			}
			items[i] = temp[bestLoc];
			items[i++].placed = true;
		}
		// x is the window slot and i the item index; x + scrollOffset*cols equals i, so slots past
		// the end of the list get blank sprites.
		i = scrollOffset * cols;
		for(int x = 0; i < scrollOffset * cols + (cols * rows) && cells[x/cols][x%cols] != null; x++)
		{
			if(x + (scrollOffset * cols) >= items.length)
			{
				cells[x/cols][x%cols] = null;
				cells[x/cols][x%cols] = new BaseSprite();
				cells[x/cols][x%cols].bounds.copyFrom(cellData[x]);
				i++;
			}
			else
			{
				cells[x/cols][x%cols] = null;
				cells[x/cols][x%cols] = items[i++];
				cells[x/cols][x%cols].bounds.copyFrom(cellData[x]);
				cells[x/cols][x%cols].setColor(items[i-1].getColor());
			}
		}
	}
	/**
	 * Redisplays the current window from items without rebuilding them, useful after the item
	 * sprites changed.
	 */
	public final void refreshItems()
	{
		if(items != null)
		{
			int i = scrollOffset * cols;
			for(int x = 0; i < scrollOffset * cols + (cols * rows) && cells[x/cols][x%cols] != null; x++)
			{
				if(i >= items.length)
				{
					cells[x/cols][x%cols] = null;
					cells[x/cols][x%cols] = new BaseSprite();
					cells[x/cols][x%cols].bounds.copyFrom(cellData[x]);
					i++;
				}
				else
				{
					cells[x/cols][x%cols] = null;
					cells[x/cols][x%cols] = items[i++];
					cells[x/cols][x%cols].bounds.copyFrom(cellData[x]);
					cells[x/cols][x%cols].setColor(items[i-1].getColor());
				}
			}
		}
	}
	/**
	 * Places bs in the first null slot in row-major order and records its column and row; returns
	 * null when every slot is taken.
	 */
	public final BaseSprite addCell(BaseSprite bs)
	{
		for(int y = 0; y < cells.length; y++)
		{
			for(int x = 0; x < cells[y].length; x++)
			{
				if(cells[y][x] == null)
				{
					cells[y][x] = bs;
					cells[y][x].setGridPos(x,y);
					return bs;
				}
			}
		}
		return null;
	}
	/**
	 * Here x indexes the row and y the column, and the sprite's grid position is recorded as (y,
	 * x), that is column first.
	 */
	public final BaseSprite setCell(BaseSprite b, int x, int y)
	{
		if(y < cols && x < rows)
		{
		}
		cells[x][y] = b;
		cells[x][y].setGridPos(y,x);
		return b;
	}
	/**
	 * Returns bs whether or not a free side slot was found; it is stored only in the first empty
	 * one, with grid position (i, 0).
	 */
	public final BaseSprite addSideCell(BaseSprite bs)
	{
		for(int i = 0; i < sideCells.length; i++)
		{
			if(sideCells[i] == null)
			{
				sideCells[i] = bs;
				sideCells[i].setGridPos(i,0);
				return bs;
			}
		}
		return bs;
	}
	/**
	 * Like moveDown but wraps: past the last page it jumps back to offset 0 and row 0 and returns
	 * false.
	 */
	private boolean scrollDown()
	{
		//if you're in the bottom row
		if(rowCursor == cells.length - 1)
		{
			//don't scroll past the edge
			int edge = 0;
			if(items != null)
			{
				// edge adds one row for a partly filled last row; the largest offset is items/cols
				// - rows + edge, e.g. 10 items, cols 3, rows 2 gives 3 - 2 + 1 = 2.
				if(items.length % (cols) != 0)
					edge = 1;
			}
			// A grid that cannot scroll reports success without moving the cursor or the window.
			if(!scrollable)
				return true;
			//don't do anything if we have no items
			if(items == null || rows == 0)
			{
				rowCursor = 0;
				return false;
			}
			if(scrollOffset >= (items.length / (cols)) - rows + edge)
			{
				//hit bottom. wrap around
				scrollOffset = 0;
				int i = scrollOffset * cols;
				for(int x = 0; i < scrollOffset * cols + (cols * rows) && cells[x/cols][x%cols] != null; x++)
				{
					if(i >= items.length)
					{
						if(items != null)
						{
							cells[x/cols][x%cols] = null;
							cells[x/cols][x%cols] = new BaseSprite();
						}
						cells[x/cols][x%cols].bounds.copyFrom(cellData[x]);
					}
					else
					{
						cells[x/cols][x%cols] = null;
						cells[x/cols][x%cols] = items[i];
						cells[x/cols][x%cols].bounds.copyFrom(cellData[x]);
						cells[x/cols][x%cols].setColor(items[i].getColor());
					}
					i++;
				}
				rowCursor = 0;
				return false;
			}

			scrollOffset++;
			int i = scrollOffset * cols;
			for(int x = 0; i < scrollOffset * cols + (cols * rows) && cells[x/cols][x%cols] != null; x++)
			{
				if(i >= items.length)
				{
					cells[x/cols][x%cols] = null;
					cells[x/cols][x%cols] = new BaseSprite();
					cells[x/cols][x%cols].bounds.copyFrom(cellData[x]);
				}
				else
				{
					cells[x/cols][x%cols] = null;
					cells[x/cols][x%cols] = items[i];
					cells[x/cols][x%cols].bounds.copyFrom(cellData[x]);
					cells[x/cols][x%cols].setColor(items[i].getColor());
				}
				i++;
			}
			return true;
		}
		//if the row below is empty and has slots, adjust cursor
		while(cells[rowCursor+1][colCursor] == null || !cells[rowCursor+1][colCursor].isVisible())
		{
			if(colCursor == 0 && cells[rowCursor+1][colCursor] == null)
				return false;
			if(--colCursor <= 0)
				colCursor = 0;
			if(cells[rowCursor+1][colCursor] != null && !cells[rowCursor+1][colCursor].isVisible())
			{
				if(cells.length > rowCursor + 2 && cells[rowCursor+2][colCursor] != null && cells[rowCursor+2][colCursor].isVisible())
				{
					rowCursor++;
					break;
				}
				break;
			}
		}

		if(!cells[rowCursor+1][colCursor].isVisible())
			return false;
		//move
		rowCursor++;

		return true;
	}
	/**
	 * Moves the cursor down one row, or at the bottom row scrolls the window down one row; returns
	 * false once the last page is reached, without wrapping.
	 */
	public final boolean moveDown()
	{
		//if you're in the bottom row
		if(rowCursor == cells.length - 1)
		{
			//don't scroll past the edge
			int edge = 0;
			if(items != null)
			{
				if(items.length % (cols) != 0)
					edge = 1;
			}
			if(!scrollable)
				return true;
			//don't do anything if we have no items
			if(items == null || rows == 0)
				return false;
			if(scrollOffset >= (items.length / (cols)) - rows + edge)
			{
				return false;
			}

			scrollOffset++;
			int i = scrollOffset * cols;
			for(int x = 0; i < scrollOffset * cols + (cols * rows) && cells[x/cols][x%cols] != null; x++)
			{
				if(i >= items.length)
				{
					cells[x/cols][x%cols] = null;
					cells[x/cols][x%cols] = new BaseSprite();
					cells[x/cols][x%cols].bounds.copyFrom(cellData[x]);
				}
				else
				{
					cells[x/cols][x%cols] = null;
					cells[x/cols][x%cols] = items[i];
					cells[x/cols][x%cols].bounds.copyFrom(cellData[x]);
					cells[x/cols][x%cols].setColor(items[i].getColor());
				}
				i++;
			}
			return true;
		}
		//if the row below is empty and has slots, adjust cursor
		while(cells[rowCursor+1][colCursor] == null || !cells[rowCursor+1][colCursor].isVisible())
		{
			if(colCursor == 0 && cells[rowCursor+1][colCursor] == null)
				return false;
			if(--colCursor <= 0)
				colCursor = 0;
			if(cells[rowCursor+1][colCursor] != null && !cells[rowCursor+1][colCursor].isVisible())
			{
				if(cells.length > rowCursor + 2 && cells[rowCursor+2][colCursor] != null && cells[rowCursor+2][colCursor].isVisible())
				{
					rowCursor++;
					break;
				}
				break;
			}
		}

		if(!cells[rowCursor+1][colCursor].isVisible())
			return false;
		//move
		rowCursor++;

		return true;
	}
	/**
	 * Needs at least two rows. At the top row it either scrolls up one row or, at offset 0, wraps
	 * to the last page and puts the cursor on the bottom row, returning false for the wrap.
	 */
	private boolean scrollUp()
	{
		boolean success = false;

		//if there's only one row, it doesn't scroll
		if(rows <= 1)
			return success;
		//if there's still room above the cursor, move it up
		//see if you're on the edge
		if(rowCursor == 0)
		{
			//at the top of the window. wrap around to the end.
			if(scrollOffset == 0)
			{
				if(items == null)
					scrollOffset = 0;
				else
					scrollOffset = (items.length / cols) + ((items.length % cols == 0) ? 0 : 1) - rows;
				if(scrollOffset < 0)
					scrollOffset = 0;
				int i = scrollOffset * cols;
				for(int x = 0; i < scrollOffset * cols + (cols * rows) && cells[x/cols][x%cols] != null; x++)
				{
					if(items == null || i >= items.length)
					{
						if(items != null)
						{
							cells[x/cols][x%cols] = null;
							cells[x/cols][x%cols] = new BaseSprite();
						}
						cells[x/cols][x%cols].bounds.copyFrom(cellData[x]);
					}
					else
					{
						cells[x/cols][x%cols] = null;
						cells[x/cols][x%cols] = items[i];
						cells[x/cols][x%cols].bounds.copyFrom(cellData[x]);
						cells[x/cols][x%cols].setColor(items[i].getColor());
					}
					i++;
				}
				rowCursor = rows - 1;
				return success;
			}
			//scroll up one row
			scrollOffset--;
			int index = 0;
			// Unlike the other refills, this loop covers all cols*rows slots without stopping at a
			// null cell.
			for(int j = scrollOffset * cols; j < (scrollOffset*cols) + (cols * rows); ++index,++j)
			{
				if(j >= items.length)
				{
					cells[index/cols][index%cols] = null;
					cells[index/cols][index%cols] = new BaseSprite();
					cells[index/cols][index%cols].bounds.copyFrom(cellData[index]);

				}
				else
				{
					cells[index/cols][index%cols] = null;
					cells[index/cols][index%cols] = items[j];
					cells[index/cols][index%cols].bounds.copyFrom(cellData[index]);
					cells[index/cols][index%cols].setColor(items[j].getColor());
				}
			}
			return true;
		}
		//if the row above is empty and has slots, adjust cursor
		while(cells[rowCursor-1][colCursor] == null || !cells[rowCursor-1][colCursor].isVisible())
		{
			if(colCursor > 0)
				colCursor--;
			if(colCursor == 0)
				break;
		}

		rowCursor--;

		return true;
	}
	/**
	 * Mirror of moveDown: at the top row it scrolls up one row unless already at offset 0, and
	 * never wraps.
	 */
	public final boolean moveUp()
	{
		//if there's still room above the cursor, move it up
		//see if you're on the edge
		if(rowCursor == 0)
		{
			if(scrollOffset == 0)
				return false;
			//scroll up one row
			scrollOffset--;
			int i = scrollOffset * cols;
			for(int x = 0; i < scrollOffset * cols + (cols * rows) && cells[x/cols][x%cols] != null; x++)
			{
				if(i >= items.length)
				{
					cells[x/cols][x%cols] = null;
					cells[x/cols][x%cols] = new BaseSprite();
					cells[x/cols][x%cols].bounds.copyFrom(cellData[x]);
				}
				else
				{
					cells[x/cols][x%cols] = null;
					cells[x/cols][x%cols] = items[i];
					cells[x/cols][x%cols].bounds.copyFrom(cellData[x]);
					cells[x/cols][x%cols].setColor(items[i].getColor());
				}
				i++;
			}
			return true;
		}
		//if the row above is empty and has slots, adjust cursor
		while(cells[rowCursor-1][colCursor] == null || !cells[rowCursor-1][colCursor].isVisible())
		{
			if(--colCursor <= 0)
				colCursor = 0;
			if(cells[rowCursor-1][colCursor] != null && !cells[rowCursor-1][colCursor].isVisible())
			{
				if(rowCursor >= 2 && cells[rowCursor-2][colCursor] != null && cells[rowCursor-2][colCursor].isVisible())
				{
					rowCursor--;
					break;
				}
				break;
			}
		}

		rowCursor--;
		return true;
	}
	/**
	 * Steps right to the next placed cell; at the end of a row it scrolls down, possibly wrapping,
	 * and puts the cursor on the first visible cell of the row.
	 */
	public final void moveRight()
	{
		if(colCursor + 1 < cols && cells[rowCursor][colCursor+1] != null)
			colCursor++;
		else
		{
			scrollDown();
			int i = 0;
			while(cells[rowCursor][i] == null || !cells[rowCursor][i].visible)
				i++;
			colCursor = i;
			return;
		}
		// Skips over empty or hidden cells; if none remain to the right, the scroll-and-reset path
		// below is taken.
		while(colCursor < cols-1 && (cells[rowCursor][colCursor] == null || !cells[rowCursor][colCursor].visible))
		{
			colCursor++;
		}
		if(colCursor == cols-1 && (cells[rowCursor][colCursor] == null || !cells[rowCursor][colCursor].visible))
		{
			scrollDown();
			int i = 0;
			while(cells[rowCursor][i] == null || !cells[rowCursor][i].visible)
				i++;
			colCursor = i;
		}
	}
	/**
	 * Mirror of moveRight: at the row start it scrolls up, possibly wrapping, and lands on the
	 * last visible cell of the row.
	 */
	public final void moveLeft()
	{
		if(colCursor - 1 >= 0 && cells[rowCursor][colCursor-1] != null)
			colCursor--;
		else
		{
			scrollUp();
			int i = cols-1;
			while(cells[rowCursor][i] == null || !cells[rowCursor][i].visible)
			{
				i--;
				if(i < 0)
				{
					i = 0;
					break;
				}
			}
			colCursor = i;
			// After a wrap the bottom row may hold only blanks, so the cursor climbs until it
			// reaches a visible cell in that column.
			while(cells[rowCursor][colCursor] == null || !cells[rowCursor][colCursor].visible)
			{
				rowCursor--;
			}
			return;
		}
		while(colCursor > 0 && (cells[rowCursor][colCursor] == null || !cells[rowCursor][colCursor].visible))
		{
			colCursor--;
		}
		if(colCursor == 0 && (cells[rowCursor][colCursor] == null || !cells[rowCursor][colCursor].visible))
		{
			scrollUp();
			int i = cols-1;
			while(cells[rowCursor][i] == null)
				i--;
			colCursor = i;
		}
	}
	/**
	 * A grid marked not scrollable draws nothing at all, side cells included.
	 */
	public final void paint(Graphics g)
	{
		if(!scrollable)
			return;
		//paint our objects
		if(sideCells != null)
		{
			for(int i = 0; i < sideCells.length; i++)
			{
				if(sideCells[i] != null)
					sideCells[i].paint(g);
			}
		}
		for(int y = 0; y < cells.length; y++)
		{
			for(int x = 0; x < cells[y].length; x++)
			{
				if(cells[y][x] != null)
					cells[y][x].paint(g);
			}
		}

		//paint the indicator
		if(indicator != null && items != null && items.length != 0)
		{
			int edge = 0;
			if(items.length % (cols) == 0)
				edge = 0;
			else edge = 1;

			// The marker shows scrollOffset out of the largest offset, clamped so it never runs
			// past the end; with 10 items, cols 3 and rows 2 the range is 0 to 2.
			int amountDown = (items.length / (cols)) - rows + edge;

			if(scrollOffset > amountDown)
			{
				indicator.setProgress(amountDown, amountDown);
			}
			else
				indicator.setProgress(scrollOffset, amountDown);

			indicator.paint(g);
		}
	}
	/**
	 * Saved bounds for each window slot, indexed row-major, copied onto any sprite moved into that
	 * slot.
	 */
	private Bounds[] cellData;
	public BaseSprite[][] cells;
	/**
	 * The full list being browsed; cells holds only the visible part of it.
	 */
	public BaseSprite[] items;

	/**
	 * scrollOffset counts whole rows scrolled, so the first visible item index is scrollOffset *
	 * cols.
	 */
	public int rows, cols, rowCursor = 0, colCursor = 0, scrollOffset = 0;
	public boolean scrollable = true;
	private short gridId;
	private ProgressMarker indicator;
	private BaseSprite[] sideCells;
	/**
	 * The last table given to setEntries, kept so an identical call can return early.
	 */
	private Hashtable entries;
}
