/*
 * Plays frame-based animations from an AnimationData table for one sprite and draws its parts.
 * setAction picks an action and resets the timer and frame index. update, called once per tick,
 * adds 3 to a timer (1 in slow motion) and steps the frame forward, or backward when bit 2 is set,
 * refreshing the transform box values on each step; bits 4 and 8 mark and clamp the end of a
 * sequence. paintPose decodes the packed part records of a frame and draws each one through an
 * ItemGroup, optionally mirrored or with a growing shake. A static table of 15 slots lets
 * updateAll tick, retire and paint sprites together.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.GameUtils;

public abstract class SpriteAnimator 
{
	/**
	 * Bit set read by hasFlag. Bit 1 keeps update from advancing the timer. Bit 2 plays frames in
	 * reverse. Bit 4 is set when a sequence runs past its end, and on every update while bit 1 is
	 * set; it makes updateAll drop the sprite. Bit 8 stops at the end frame instead of wrapping.
	 */
	private int  m_flags;
	/**角色数据*/
    public AnimationData    m_actorData;

    /**动作ID*/
	public int  m_actionID;

    /**动作序列ID*/
	public int  m_actionSequenceID;

    /**动作时间*/
    private int  m_timer;

    /**当前帧的额外延时*/
    private int m_delay;

    /**朝向 1:朝右    -1:朝左*/
    private int m_facing;
    
    /**当前帧的包围盒数据*/
    public short transform[] = new short[12];
    /**
     * Global slow-motion switch. When it or the instance field slow is true, getTimerStep returns
     * 1 instead of 3, so every frame lasts three times as many updates.
     */
    public static boolean slowMotion= false;
    
    /**
     * Leaves m_actorData null, so setData must run before setAction, update or painting.
     */
    public SpriteAnimator()
    {  	
    	
    }
    
    /**
     * After this, setAction and frame steps in update must not run, since updateBoxes writes into
     * transform.
     */
    public void release()
    {
    	if (transform!=null){
			transform=null;
			
		}
    }
    public SpriteAnimator(AnimationData data)
    {	
        this.m_actorData = data;
        
    }

    /**
     * 数据
     */
    public final AnimationData getData()
    {
        return this.m_actorData;
    }
    
    /**
     * 设置数据
     */
    public final void setData(AnimationData data)
    {
    	this.m_actorData  = data;
    }

    /**
     * 设置动作ID
     */
    public final void setActionID(int value)
    {
        this.m_actionID = value;
    }

    /**
     * 得到动作ID
     */
    public final int getActionId()
    {
        return this.m_actionID;
    }

    /**
     * 设置动作序列ID
     */
    public final void setSequenceIndex(int value)
    {
        this.m_actionSequenceID = value;
    }

    /**
     * 得到动作序列ID
     */
    public final int getSequenceIndex()
    {
        return this.m_actionSequenceID;
    }

    /**
     * 设置动作延时
     */
    public final void setDelay(int value)
    {
        this.m_delay = value;
    }

    /**
     * 得到动作时间
     */
    public final int getTimer()
    {
        return this.m_timer;
    }

    /**
     * 设置标志位
     */
    public final void setFlag(int value)
    {
        // ORs bits in and never clears any.
        m_flags |= value;
    }

    /**
     * 查询标志位
     */
    public final boolean hasFlag(int flag)
    {
        // True only when every bit of flag is set, so hasFlag(0) is always true and hasFlag(3)
        // needs both bit 1 and bit 2.
        if ((m_flags & flag) == flag)
        {
            return true;
        }
        return false;
    }

    /**
     * 清除标志位
     */
    public final void clearFlag(int flag)
    {
        m_flags &= ~flag;
    }

    /**
     * 清除动作
     */
    public final void clearAction()
    {
        // 0x0f clears bits 1, 2, 4 and 8 together. m_actionID is kept, and facing drops to 0,
        // which updateBoxes lays out like facing right.
        clearFlag(0x0f);
        
        /**动作时间*/
        m_timer = 0;

        /**动作序列ID*/
        m_actionSequenceID = 0;

        /**额外延时*/
        m_delay = 0;

        /**朝向*/
        m_facing = 0;
    }

    /**
     * 设置动作并停在指定的序列帧
     */
    public final void start(int action,int seq)
    {
        // Bit 1 is set before setAction so the timer starts at -1. seq is applied afterwards
        // because setAction resets the index, and the boxes that setAction computed still belong
        // to frame 0, or to the last frame when bit 2 is set.
        setFlag(1);
        setAction(action);
        m_actionSequenceID = seq;
    }
    
    /**
     * 设置动作
     */
    public final boolean setAction(int value)
    {
        // Negative IDs are rejected with nothing changed. Non-negative values must be below the
        // number of actions in m_actorData.
        if (value < 0)
        {
            return false;
        }

        int oldActionID = m_actionID;
        m_actionID = value;

        /**反向播放时从最后一帧开始*/
        if (hasFlag(2))
        {
            // Reverse play starts at index count - 1, for example 6 for a 7-frame action.
            m_actionSequenceID = m_actorData.actionFrameCounts[m_actionID] - 1;
        }
        else
        {
            m_actionSequenceID = 0;
        }

        if (hasFlag(1))
        {
            // A timer of -1 keeps update's comparison false, because the threshold (duration +
            // m_delay) * 3 is never negative while m_delay is non-negative.
            m_timer = -1;
        }
        else
        {
            m_timer = 0;
        }

        // Clearing bit 4 stops updateAll from treating the new action as finished.
        clearFlag(4);

        /**更新包围盒*/
        updateBoxes();

        return true;
    }    
  
   
    /**
     * Fills the 12 transform slots for the current frame. Slots 0-3 come from the group 1 box and
     * 4-7 from the group 2 box; 8 and 9 repeat the group 1 horizontal edges; 10 is their midpoint
     * and 11 is the midpoint of slots 1 and 3. For facing -1 the horizontal values are negated and
     * elements 0 and 2 swap: box {-10,-40,6,0} gives slot 0 = -6, slot 2 = 10 and slot 10 = 2,
     * against -10, 6 and -2 facing right. setFacing takes effect here only on the next action
     * change or frame step.
     */
    private void updateBoxes()
    {
        
        // Group 1 and group 2 are returned in different static buffers, so spriteSet0 and
        // spriteSet1 do not overwrite each other.
        short[] spriteSet0 = getFrameBox((byte)1, m_actionID, m_actionSequenceID);
        short[] spriteSet1 = getFrameBox((byte)2, m_actionID, m_actionSequenceID);

        setBox(1, spriteSet0[1]);
        setBox(3, spriteSet0[3]);
        setBox(5, spriteSet1[1]);
        setBox(7, spriteSet1[3]);
        // >> 1 halves with rounding toward negative infinity: (-40 + 0) >> 1 is -20 and -5 >> 1 is
        // -3.
        setBox(0xb, ((spriteSet0[1] + spriteSet0[3]) >> 1));

        if (m_facing == -1)
        {
        	setBox(0, -spriteSet0[2]);
            setBox(2, -spriteSet0[0]);
            setBox(4, -spriteSet1[2]);
            setBox(6, -spriteSet1[0]);
            setBox(8, -spriteSet0[2]);
            setBox(9, -spriteSet0[0]);
            setBox(0xa, -((spriteSet0[2] + spriteSet0[0]) >> 1));
        }
        else
        {
        	setBox(0, spriteSet0[0]);
            setBox(2, spriteSet0[2]);
            setBox(4, spriteSet1[0]);
            setBox(6, spriteSet1[2]);
            setBox(8, spriteSet0[2]);
            setBox(9, spriteSet0[0]);
            setBox(0xa, (spriteSet0[2] + spriteSet0[0]) >> 1);
        }
    }
    
    /**
     * The value is narrowed to short, so anything outside -32768..32767 wraps.
     */
    public final void setBox(int key, int val)
    {
    	transform[key] = (short)val;
    }

    /**
     * 设置朝向
     * @param value 1   为朝右
     * -1 为朝左
     */
    public final void setFacing(int value)
    {
        // updateBoxes only tests for -1; every other value lays boxes out as facing right.
        m_facing = value;
    }

    /**
     * 得到朝向
     */
    public final int getFacing()
    {
        return m_facing;
    }

    /**
     * 得到动作时序帧数
     */
    public final int getActionDuration(int actionID)
    {
        // Sums the 5-bit duration field, bits 10-14 of each frame's first groupData entry, so
        // durations 2, 3 and 4 give 9. At the normal step of 3, a frame of duration d lasts d
        // updates (at least one), not counting m_delay.
        int totalTime = 0;
        // Each action takes two groupData entries per frame, starting at partOffsets[actionID].
        // The first entry holds the frame ID in its low 10 bits and the duration above them; the
        // second holds the nibbles read by the getSequence methods.
        for (int i = 0; i < m_actorData.actionFrameCounts[actionID]; i ++)
        {
            totalTime += ((m_actorData.groupData[m_actorData.partOffsets[actionID] + (i << 1)] >> 10) & 31);
        }
        return totalTime;
    }

    /**
     * 得到动作序列帧数
     */
    public final int getFrameCount(int actionID)
    {
        return m_actorData.actionFrameCounts[actionID];
    }

    /**
     * 包围盒的共用缓冲
     */
    private static short s0[] = new short[4];
    /**
     * Static buffers shared by all instances and returned directly, so a returned box is
     * overwritten by the next call for the same group from any sprite.
     */
    private static short s1[] = new short[4];

    /**
     * 取帧的包围盒数据，group 为 1 或 2
     */
    public final short[] getFrameBox(byte group, int actionID, int indexID)
    {
        // The frame ID is the low 10 bits of the frame's first entry. frameData holds two bytes
        // per frame ID: the first indexes four-short boxes in boxData, the second in altBoxData.
        // For ID 5, frameData[10] = 3 copies boxData[12..15].
        int id = ((m_actorData.groupData[m_actorData.partOffsets[actionID]
                + ((indexID << 1) + 0)]) ) & 1023;

        switch (group)
        {
            case 1:
                int pos0 = (id << 1) + 0;
                int id0 = m_actorData.frameData[pos0] & 255;
                int idx0 = id0 << 2;
                System.arraycopy(m_actorData.boxData, idx0, s1, 0, 4);
                return s1;
            case 2:
                pos0 = (id << 1) + 1;
                id0 = m_actorData.frameData [pos0] & 255;
                idx0 = id0 << 2;
                System.arraycopy(m_actorData.altBoxData, idx0, s0, 0, 4);
                return s0;
            // Groups other than 1 and 2 give null; updateBoxes asks only for 1 and 2.
            default:
                return null;
        }
    }


    /**
     * 得到动作包围盒
     */
    public final byte[] getMotion()
    {
       
    	// keyData holds 5-byte records indexed by partTypes[m_actionID]. Only the first 4 bytes
    	// are copied, into a new array on each call.
    	byte[] d = m_actorData.keyData;
    	int d_idx = m_actorData.partTypes[m_actionID]*5;
    	byte[]ret = new byte[4];
    	System.arraycopy(d,d_idx,ret , 0, ret.length);
    	
    	return ret;
    }
    
    
    /**
     * When it is not -1, the non-shaking draw in paintPose passes this value to draw in place of
     * each part's flip code.
     */
    public int overrideFrame = -1;
    /**
     * Together with shakeStart this arms the shake mode of paintPose, which then continues on
     * every paint while this stays true.
     */
    public boolean looping   = false;
    public boolean shakeStart = false;
    /**
     * Becomes true once paintPose has allocated shakeX and shakeY; from then on, looping alone
     * selects the shake path.
     */
    private boolean shakeReady=false;
    private int[] shakeX;
    private int[] shakeY;
    /**
     * Incremented on each paintPose; paintTick % 4 replaces the flip code while shaking.
     */
    private int paintTick=0;
    /**
     * First remaps each of the entryCount resources from the override or work buffer, then decodes
     * the frame's parts and draws them in order at originX, originY. xFlip mirrors the parts about
     * originX.
     */
    public final void paintPose(Graphics graphics, int actionID, int actionSequenceID, int originX, int originY, boolean xFlip,short overrideData[])
    {	
    	short[] renderData = overrideData==null?m_actorData.workBuffer:overrideData;
    	
    	for (int i = 0; i < m_actorData.entryCount; i++ )
        {   
                
                // High byte picks the variant: 0 keeps entryIds[i], and n uses neighbors[i][n-1].
                // The low byte is the level passed to remapFrom.
                int variant = ((renderData[i]) >> 8) & 0xFF;
                int level = (renderData[i] ) & 0xFF;
                
                if (variant==0)
                	m_actorData.entryIndex[i] = m_actorData.entryIds[i];
                else
                	m_actorData.entryIndex[i] = m_actorData.neighbors[i][variant-1];
                
                // Only entryIds[i] is bound-checked; entryIndex[i] must also be a valid resources
                // index.
                if (m_actorData.entryIds[i] < AnimationData.resources.length)
                AnimationData.resources[m_actorData.entryIndex[i]].remapFrom(AnimationData.resources[m_actorData.entryIds[i]], level);
        }
    	
    	
    	AnimationData data = this.m_actorData;
        int hit_index0, hit_index1;
        int hit_entryID;
        
        int[] hitDatas = data.hitData;
        int[] table_AISdata = data.dataValues;

        paintTick+=1;

        // Each frame takes two groupData entries, so frame n of the action starts at partOffsets +
        // 2n.
        int frameIndex = data.partOffsets[actionID]+ (actionSequenceID<<1);
        
        int   frameID = data.groupData[frameIndex]&1023;

        // 抖动开始时为每个部件分配偏移
        if (looping&&shakeStart&&!shakeReady){
            // The arrays are sized to the part count of the frame being drawn on this call.
            shakeX = new int[data.frameIndex[frameID]];
            shakeY = new int[data.frameIndex[frameID]];
            // Bit 1 stops update from adding to this sprite's timer and makes it set bit 4 on each
            // call.
            setFlag(1);
        }

        int frameCount = data.frameIndex[frameID];
        
        for ( int i = 0; i<frameCount ; i++)
        {
            hit_index0 = data.frameOffsets[frameID] + i;
            // Each hitData word packs a dataValues index in bits 18-27, a signed 9-bit x in bits
            // 9-17, a signed 9-bit y in bits 0-8 and a 3-bit flip code in bits 28-30.
            hit_index1 = (hitDatas[hit_index0] >> 18) & 1023;
            int x     = ((hitDatas[hit_index0] >> 9)&511);
            int y      = ( hitDatas[hit_index0]  &511);
            int flip      = ( hitDatas[hit_index0]  );
            flip = (flip >> (27+1)) & 7;

            // Sign-extends the 9-bit fields to -256..255: 300 becomes 300 - 512 = -212, and 511
            // becomes -1.
            if ( (x & 256) != 0 ) x |= 0xFFFFFE00;
            if ( (y & 256) != 0 ) y |= 0xFFFFFE00;

            ItemGroup fontPack;
            // A dataValues word holds the ItemGroup ID in its high 16 bits and the entry within
            // that group in its low 16 bits.
            int battleParticleSetID = (table_AISdata[hit_index1] >> 16) & 65535;
            hit_entryID      = table_AISdata[hit_index1] & 65535;

            // Parts whose group is missing or has no image are skipped, and the clip reset below
            // is skipped with them.
            if ((fontPack = data.getEntry(battleParticleSetID)) == null || fontPack.image == null) continue;

            if (xFlip)
            {
                // Mirroring swaps flip codes 0 and 4, swaps 2 and 5, and maps 1 to 6 and 3 to 7;
                // codes 6, 7 and any others stay as they are.
                switch (flip)
                {
                    case 0:
                        flip = 4; break;
                    case 4:
                        flip = 0; break;
                    case 2:
                        flip = 5; break;
                    case 5:
                        flip = 2; break;
                    case 1:
                        flip = 6; break;
                    case 3:
                        flip = 7; break;
                    case 6:
                    case 7:
                    default:
                }
                // x is reflected about the origin by its far edge: x = 10 with width 16 gives -26,
                // so the part covers -26..-10 instead of 10..26. Codes 6 and 7 use the entry
                // height as that extent.
                if ((flip == 6) || (flip == 7)) x = -x - fontPack.getHeight(hit_entryID);
                else x = -x - fontPack.getWidth(hit_entryID);
            }

            // This reduces to looping && !(shakeStart && !shakeReady). The call that arms the
            // shake draws normally and only seeds offsets; later looping calls take this path.
            if (looping && (!looping ||(!(shakeStart&&!shakeReady))))
    		{
            	if (shakeX[i]==0){
    	        	// The offset is randomInRange(0, 4) - 2, redrawn until it is non-zero so the
    	        	// doubling below always moves the part.
    	        	shakeX[i] = GameUtils.randomInRange(0, 5-1)-4/2;
        	        while(shakeX[i] == 0)
        	    		shakeX[i] = GameUtils.randomInRange(0, 5-1)-4/2;
            	}
        		
            	if (shakeY[i]==0){
            		shakeY[i] = GameUtils.randomInRange(0, 5-1)-4/2;
                	while(shakeY[i] ==0 )
        				shakeY[i] = GameUtils.randomInRange(0, 5-1)-4/2;
            	}
        	
    		
             	// A part is skipped only when it lies outside both 0..320 horizontally and 0..240
             	// vertically; skipped parts keep their offsets, so those stop doubling.
             	if ( (originX + x + shakeX[i] > 320|| originX + x + shakeX[i] < 0) &&(originY + y + shakeY[i] > 240 || originY + y + shakeY[i] < 0))
                    	continue;
        	
    		    // Here the fifth argument is paintTick % 4 rather than the flip code, and
    		    // overrideFrame is ignored.
    		    fontPack.draw(graphics, hit_entryID, originX + x + shakeX[i], originY + y + shakeY[i],paintTick%4);
    		    // Doubling makes each offset grow geometrically (2, 4, 8, ...). After 31 doublings
    		    // of ±2 the int wraps to 0, and a new offset is drawn on the next paint.
    		    shakeX[i] += shakeX[i];
    		    shakeY[i] += shakeY[i];
    		
    		}
    		else
    		{	
            if (overrideFrame!=-1)
            {
            	fontPack.draw(graphics, hit_entryID, originX + x, originY + y,overrideFrame);
            }
            else
            	fontPack.draw(graphics, hit_entryID, originX + x, originY + y,flip);
            
            // Once the arrays exist, each normal draw reseeds both offsets with fresh non-zero
            // values for the shake path.
            if (shakeX!=null){
	        	shakeX[i] = GameUtils.randomInRange(0, 5-1)-4/2;
		        while(shakeX[i] == 0)
		    		shakeX[i] = GameUtils.randomInRange(0, 5-1)-4/2;
	    		do{
		    		shakeY[i] = GameUtils.randomInRange(0, 5-1)-4/2;
	    		}while(shakeY[i] == 0);
            }
    		}
    		// Resets the clip to the 320 by 240 area after each drawn part.
    		graphics.setClip(0,0,320,240);
        }
        
        // Disarms the trigger after the arming call, so from the next paint the shake path is
        // taken while looping holds.
        if (looping&&shakeStart&&!shakeReady){
        	shakeStart = false;
        	shakeReady = true;
        }
    }
    /**
     * Draws a frame by frame ID at x, y, using the same part decoding and mirroring as paintPose
     * but without resource remapping, shaking, overrideFrame or clip reset.
     */
    public final void paintFrame(Graphics graphics, int frameID , int x, int y,boolean xFlip){
    	 
    	AnimationData data = this.m_actorData;
    	 int hit_index0, hit_index1;
         int hit_entryID;
         
         int[] hitDatas = data.hitData;
         int[] table_AISdata = data.dataValues;
         int frameCount = data.frameIndex[frameID];

         for (int i = 0; i < frameCount; i++)
         {
             hit_index0 = data.frameOffsets[frameID] + i;
             hit_index1 = (hitDatas[hit_index0] >> 18) & 1023;
             int x_ = ((hitDatas[hit_index0] >> 9)&511);
             int y_      = ( hitDatas[hit_index0]  &511);
             int flip      = ( hitDatas[hit_index0]  );
             flip = (flip >> 28) & 7;
  
             if ( (x_ & 256) != 0 ) x_ |= 0xFFFFFE00;
             if ( (y_ & 256) != 0 ) y_ |= 0xFFFFFE00;

             ItemGroup fontPack;
             int battleParticleSetID = (table_AISdata[hit_index1] >> 16) & 65535;
             hit_entryID = table_AISdata[hit_index1] & 65535;

             if ((fontPack = data.getEntry(battleParticleSetID)) == null || fontPack.image == null) continue;

             if (xFlip)
             {
                 switch (flip)
                 {
                     case 0:
                         flip = 4; break;
                     case 4:
                         flip = 0; break;
                     case 2:
                         flip = 5; break;
                     case 5:
                         flip = 2; break;
                     case 1:
                         flip = 6; break;
                     case 3:
                         flip = 7; break;
                     case 6:
                     case 7:
                     default:
                 }
                 if ((flip == 6) || (flip == 7)) x_ = -x_ - fontPack.getHeight(hit_entryID);
                 else x_ = -x_ - fontPack.getWidth(hit_entryID);
             }
             fontPack.draw(graphics,hit_entryID, x + x_, y + y_,flip);

         }
    }

    /**
     * 检查是否关联关键帧
     */
    public final boolean isLastFrame(int actionID, int indexID)
    {
    	
    	 // True when the frame's second groupData entry is non-zero, that is when any of its
    	 // nibble fields or higher bits is set.
    	 int off = m_actorData.partOffsets[actionID];
        
        if ((m_actorData.groupData[off + ((indexID << 1) + 1)]) != 0) return true;
        return false;
    }

    /**
     * 得到此帧关联的 水平方向 输入键的类型
     */
    public final int getSequenceLow(int actionID, int indexID)
    {   	
    	
    	 int off = m_actorData.partOffsets[actionID];
        // Bits 0-3 of the second entry. For 0x1234 this gives 4, getSequenceHigh gives 3,
        // getSequenceThird 2 and getSequenceTop 1.
        return (m_actorData.groupData[off + ((indexID << 1) + 1)]) & 15;
    }

    /**
     * 得到此帧关联的 垂直方向 输入键的类型
     */
    public final int getSequenceHigh(int actionID, int indexID)
    {
    	
    	 int off = m_actorData.partOffsets[actionID];
    	
        return ((m_actorData.groupData[off + ((indexID << 1) + 1)]) & 240) >> 4;
    }

    /**
     * 得到此帧关联的 Z方向  输入键的类型
     */
    public final int getSequenceThird(int actionID, int indexID)
    {
    	
    	 int off = m_actorData.partOffsets[actionID];
    	
        return ((m_actorData.groupData[off + ((indexID << 1) + 1)]) & 3840) >> 8;
    }

    /**
     * 得到此帧关联的 A方向  输入键的类型
     */
    public final int getSequenceTop(int actionID, int indexID)
    {
    	
    	 int off = m_actorData.partOffsets[actionID];
    	
        return ((m_actorData.groupData[off + ((indexID << 1) + 1)]) & 61440) >> 12;
    }    

    /**
     * 每次更新的计时步长，慢动作时为1
     */
    private int getTimerStep() {
        if (!slow && !slowMotion)
            return 3;
        else
            return 1;
    }
    /**
     * The frame threshold is (duration + m_delay) * 3: for duration 4 that is 12, reached after 4
     * updates at step 3 or 12 in slow motion. On reaching it, the timer resets and the index moves
     * one frame in the play direction. Past the end, bit 4 is set and the index either returns to
     * the end frame (bit 8) or wraps to the other end.
     */
    public final void update()
    {
        // A negative action ID, which setAction never stores, leaves the sprite idle.
        if (m_actionID < 0) return;

        if (!hasFlag(2))
        {
            if (!hasFlag(1))
                m_timer += getTimerStep();
            else
                setFlag(4);

            if(m_actorData!=null&&m_actorData.partOffsets!=null){
            short off = m_actorData.partOffsets[m_actionID];

            try
            {
                // m_delay lasts only for the frame on which it was set.
                if (m_timer >= ((((m_actorData.groupData[off + (m_actionSequenceID <<1)] >> 10) & 31)+m_delay)*3))
                    m_delay = 0;
                else
                    return;
            }
            catch(Exception ex)
            {        
                // After logging, execution falls through and the frame still advances.
                ex.printStackTrace();
                System.out.println("***m_actionID="+m_actionID);
                System.out.println("m_actionSequenceID ="+m_actionSequenceID);
                System.out.println("offset ="+off);
                System.out.println("count="+m_actorData.actionFrameCounts[m_actionID]);
            }
            
            
            m_timer = 0;     
           
            m_actionSequenceID += 1;           
            
            if (m_actionSequenceID < m_actorData.actionFrameCounts[m_actionID])
            {
                updateBoxes();
            }
            else
            {
                // Bit 4 is set on running past the last frame, whether the sprite then holds or
                // wraps.
                setFlag(4);
                
                if (hasFlag(8))
                {
                    // With bit 8 the index returns to the last frame, and the boxes are left as
                    // they are because they already match it.
                    m_actionSequenceID -= 1;
                    return;
                }     
           
                m_actionSequenceID = 0;
                updateBoxes();
            }
            }
        }
        else
        {
            if (!hasFlag(1))
                m_timer += getTimerStep();
            else
                setFlag(4);
            
            
            short off = m_actorData.partOffsets[m_actionID];
            
            try
            {
            
                if (m_timer >= ((((m_actorData.groupData[off + (m_actionSequenceID <<1)] >> 10) & 31) +m_delay)*3))
                    m_delay = 0;
                else
                    return;
                  
            }
            
            catch(Exception ex)
            {        
            	ex.printStackTrace();
            	System.out.println("***m_actionID="+m_actionID+"$m_actorID==");
                System.out.println("m_actionSequenceID ="+m_actionSequenceID);
                System.out.println("offset ="+off);
                System.out.println("count="+m_actorData.actionFrameCounts[m_actionID]);
            }
            
            m_timer = 0;
            // Reverse play moves toward index 0 and is finished once the index goes below it.
            m_actionSequenceID -= 1;
            
            if (m_actionSequenceID >= 0)
            {
                updateBoxes();
            }
            else
            {
                setFlag(4);

                if (hasFlag(8))
                {
                    m_actionSequenceID += 1;
                    return;
                }
                // Wraps to the last frame, for example index 6 for a 7-frame action.
                m_actionSequenceID = m_actorData.actionFrameCounts[m_actionID] - 1;
                updateBoxes();
            }
        }
    }
    public boolean slow;
    /**
     * Shared slots ticked and painted by updateAll; null marks an empty slot.
     */
    public    static PositionedSprite[] actors = new PositionedSprite[15];

    /**
     * For each occupied slot: update it, and if bit 4 is set, clear its action and empty the slot
     * before painting, so a finished sprite is not drawn on that pass. A sprite holding bit 1 gets
     * bit 4 on its first update and is removed at once.
     */
    public static void updateAll(Graphics g)
    {
        for (int i = 0; i < actors.length; i++)
        {
            if (actors[i] != null)
            {
     
                actors[i].update();       
                
                if (actors[i].hasFlag(4))
                {
                    actors[i].clearAction();
                    actors[i] = null;
                }

                // 绘制
                if (actors[i]!=null)
                actors[i].paint(g, null);
            }
        }
    }      
    
}
