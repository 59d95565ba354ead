/*
 * Loads one map's tile layers, walk nodes, edge data and the tile-set resources it uses from a
 * single packed data stream, and answers tile queries on the collision layer. load walks several
 * offset directories in order, skipping to the chosen record in each and then past the rest, so
 * every read depends on the one before. Node and edge IDs are recorded as bits in a mark set, and
 * only marked entries of the shared static frames array are loaded. getInstance hands out one
 * instance, and reset empties it and releases the loaded frames.
 */
package unnamed;

import java.io.DataInputStream;

import game.GameData;

/**
 * 地图行走层
 *
 */
public final class TileMap
{
    /**地图宽度*/
    public  int width ;

    /**地图高度*/
    public int height;

    /**地图块矩阵中的列数量*/
    public  int  columns ;

    /**地图块矩阵中的行数量*/
    public  int  rows;

    public int layerCount = 3;

    /**地图背景层  ID号*/
    public byte[] baseLayer;
    
    /**地图场景层  ID号*/
    public byte[] detailLayer;

    /**地图行走层  ID号*/
    public byte[] collisionLayer;

    /**单例*/
    private static TileMap instance;
        
    /**
     * Static tile-set slots indexed by resource ID. They are not allocated here and must hold at
     * least GameData.mapFrameCount entries before load or reset run.
     */
    public static ItemGroup[] 	  frames ;
    
    /**
     * Allocated once with mapFrameCount / 64 + 1 longs, one bit per resource ID, so 130 IDs need 3
     * longs; load uses its length to size each map's own mark set.
     */
    public static long[]		m_markTable;
    
    /**一个地图中能走的节点数量*/
    private byte 	 nodeCount;  

    /**可走点ID集合*/
    private short[] 	 nodeIds;  

    /**
     * Row i holds the short list read for nodeIds[i].
     */
    private short[][] nodeLinks;

    /**左边界数据*/
    protected byte[] 	 leftTable;
    
    /**右边界数据*/
    protected byte[] 	 rightTable; 
    
    /**一个地图中能走的边界数量*/
    private byte edgeCount;
    
    /**边界点ID集合*/
    private short[] edgeIds;
    
    /**每个边界所连的边界ID号*/
    private short[][] edgeLinks;
    
    /**边界数据*/
    protected byte[] 	 topTable;
    
    /**边界分组数据*/
    protected byte[][] bottomTable;
    
    /**
     * Static, so the latest load sets them for all users; they are read as signed bytes.
     */
    static byte tileWidth;
    static byte tileHeight;
    
    private TileMap()
    {
    
    }
    public static  TileMap getInstance()
    {
    	if (instance == null)
    	{
    		instance = new TileMap();
    	}
    	return instance;
    }

    /**
     * 加载一个地图
     * @param tileMapIndex 地图ID
     * @param dataTableName  数据文件名
     */
    public final  TileMap load(int tileMapIndex, String dataTableName)
    {

        byte[] buffer;
        int index;
        int[] fileHeadTable0 = null;
        int[] fileHeadTable1 = null;

        try
        {                             
            if(m_markTable==null)
                m_markTable = new long[(GameData.mapFrameCount /64)+1 ]; 
         
            // 本地图用到的资源标记
            long[] new_markTable = new long[m_markTable.length];
                   
            // The stream opens with two directories, each a byte count n followed by n+1 ints; the
            // second directory's offsets locate the map records.
            DataInputStream dis = ResourceLoader.openStream(dataTableName);
            //读取第一组的目录
            fileHeadTable0 = new int[ dis.readByte() + 1];
            for ( int i = 0; i < fileHeadTable0.length; i++)
                fileHeadTable0[i] = dis.readInt();    

            //读取第二组的目录
            int k;
            fileHeadTable1 = new int[ (k= dis.readUnsignedByte()) + 1]; 
            for ( int i = 0; i < fileHeadTable1.length; i++)
                fileHeadTable1[i] = dis.readInt();    

            //跳到本地图的数据
            index = fileHeadTable1[tileMapIndex];
            // skipBytes is relative, so the offset counts bytes from just after the directory, and
            // each record runs up to the next offset.
            dis.skipBytes(index);

            //地图的列数
            this.columns = dis.readShort();
            //地图的行数
            this.rows    = dis.readShort();     
            //瓦块宽度
            tileWidth  = dis.readByte();   
            //瓦块高度
            tileHeight = dis.readByte();   
            //地图的宽度
            this.width	 = (short)(columns * tileWidth);
            //地图的高度
            this.height  = (short)(rows    * tileHeight);

            //节点与边界数据的索引
            byte layerID0 = dis.readByte();     
            // layerID0 and this value select this map's records in the node and edge directories
            // read later.
            byte layerID1 = dis.readByte();     
            //背景层                   
            baseLayer = new byte[this.columns * this.rows];
            // Each layer holds columns * rows bytes in row-major order, matching the index used by
            // getTile.
            dis.readFully(baseLayer);
               
            //场景层
            detailLayer = new byte[this.columns * this.rows];
            dis.readFully(detailLayer);    

            //行走层  
            collisionLayer = new byte[this.columns * this.rows];    

            dis.readFully(collisionLayer);    

            // Collision codes 12 and 13 are rewritten to 10 and 6; 0 and all other codes keep
            // their values.
            for (int i = 0; i < collisionLayer.length; i++)      
            {
               if (collisionLayer[i] ==0)          	  
            	   collisionLayer[i]= 0;
               else if (collisionLayer[i] ==12)
            	   collisionLayer[i]= 10;
               else if (collisionLayer[i] ==13)
            	   collisionLayer[i]= 6;
            }

            //跳过第二组剩余数据
            dis.skipBytes(fileHeadTable1[k] - fileHeadTable1[tileMapIndex + 1]);            

            //节点数据的目录
            k = dis.readByte()&0xFF;
            
            // Before this, the stream skips from the end of this map's record to the end of the
            // section: with offsets {0, 100, 250} and map 0 it reads 100 bytes and then skips 150.
            int[] fileHeadTable2 = new int[ k + 1];
            for (int i = 0; i < fileHeadTable2.length; i++)
                fileHeadTable2[i] = dis.readInt();    
            dis.skipBytes(fileHeadTable2[layerID0]);

            //地图行走节点信息
            nodeCount = dis.readByte();
            // nodeCount is a signed byte, so node counts are limited to 0..127.
            this.nodeIds = new short[nodeCount];
            this.nodeLinks = new short[nodeCount][];
            for (int i = 0; i < nodeCount; i++)     	
            {      	
                nodeIds[i] = dis.readShort();  
                // Sets bit id % 64 of word id / 64, so ID 130 sets bit 2 of word 2. IDs must be
                // non-negative and fit within the mark set.
                new_markTable [nodeIds[i] / 64] |= (1L << (nodeIds[i] % 64));
            }
            for (int i = 0; i < nodeCount; i++)
            {      
                // Each link list is a short length followed by that many shorts.
                int len = dis.readShort();      	
                nodeLinks[i] = new short[len];
                for (int j = 0; j < len; j++)
                        nodeLinks[i][j] = dis.readShort();
            }

            //地图边界start
            int span= dis.readByte()&0xff;
            // The span is read unsigned, and each unit stands for two bytes of table data.
            leftTable = new byte[span << 1];   
            dis.readFully(leftTable);   
            span= dis.readByte()&0xff;
            rightTable = new byte[span << 1];    
            dis.readFully(rightTable);
            //地图边界over

            dis.skipBytes(fileHeadTable2[k] - fileHeadTable2[layerID0 + 1]);
            //边界数据的目录
            k = dis.readByte();
            fileHeadTable1 = new int[ k + 1];
            for (int i = 0; i < fileHeadTable1.length; i++)
                fileHeadTable1[i] = dis.readInt();  
            
            dis.skipBytes(fileHeadTable1[layerID1]);      
            
            //行走边界start
            this.edgeCount = dis.readByte();
            this.edgeIds = new short[this.edgeCount];
            this.edgeLinks = new short[this.edgeCount][];    	                                    
            for (int i = 0; i < edgeCount; i++)        	
            {     
                edgeIds[i] = dis.readShort();  
                new_markTable [edgeIds[i] / 64] |= (1L << (edgeIds[i] % 64));
            }
            for (int i = 0; i < edgeCount; i++)
            {    
                int len = dis.readShort();       	
                edgeLinks[i] = new short[len];
                for (int j = 0; j < len; j++)
                    edgeLinks[i][j] = dis.readShort();
            }
            
               // Here the span and the group count are signed bytes, and each bottomTable group
               // takes 4 bytes per unit.
               span= dis.readByte();
             topTable = new byte[span << 1];
             dis.readFully(topTable);
             byte groupCount= dis.readByte();
             this.bottomTable = new byte[groupCount][];
             for (int i = 0; i < bottomTable.length; i++)
             {
               span= dis.readByte(); 
                 this.bottomTable[i] = new byte[span << 2];
                 
                 dis.readFully(bottomTable[i]); 
             }
            
            dis.skipBytes(fileHeadTable1[k] - fileHeadTable1[layerID1 + 1]);

            //加载本地图用到的资源，其余跳过
            fileHeadTable0 = new int[GameData.mapFrameCount + 1];

            // These mapFrameCount + 1 offsets give each resource's byte length as the difference
            // of neighbours. Unmarked resources are skipped by that length, so ItemGroup.load must
            // read exactly its own record.
            for (int i = 0; i < fileHeadTable0.length; i++)
            {
                fileHeadTable0[i] = dis.readInt();
            }
                
            for (int i = 0 ; i < GameData.mapFrameCount ; i++)
            {
                if(  ( ( new_markTable[i/64] & (1L << (i%64) ) ) != 0))
                {  	        	
                    frames[ i ] =  ItemGroup.load(dis);
                }    
                else
                {
                    dis.skipBytes(fileHeadTable0[i+1]-fileHeadTable0[i]);
                }
            }       
            dis.close();

        }
        catch (Exception ex)
        {
            buffer = null;
            ex.printStackTrace();
        }

        // Always returns null; the map lives in this instance's fields. Any exception is printed
        // and swallowed, which can leave the fields partly filled from the new map.
        return null;
    }

    /**
     * 重置地图内容
     */
    public final void reset()
    {
        
        // width, height, the tile sizes and the link arrays are not cleared here.
        columns = 0;
        rows  = 0;
        baseLayer = null;
        detailLayer = null;
        collisionLayer = null;

        nodeIds = null;
        leftTable = null;
        rightTable = null;
        nodeCount = 0;

        edgeIds = null;
        topTable = null;
         bottomTable = null;
        edgeCount = 0;   
        // Releases and empties every filled slot, so frames must already be allocated.
        for (int i= 0; i<frames.length; i++)         
         {        	         	 
        	 if(frames[i]!=null)
        	 {        		 
        		 frames[i].release();
        		 frames[i] = null;

        	 }  
         }	
    }
    
    /**
     * 得到行走层的类型，超出地图时为11
     */
    public final int getTile(int x,int y)
    {
    	
    	// Any cell outside the grid reports code 11.
    	if (x<0||x>=columns||y<0||y>=rows)
    		return 11;
    	
    	// Row-major indexing: with 20 columns, (3, 2) reads index 43. & 0x7f drops the sign bit,
    	// so results are 0..127.
    	return this.collisionLayer[(columns*y)+x]&0x7f;
    }
   
}
