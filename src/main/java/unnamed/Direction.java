/*
 * Maps an actor's tile and a target position to one of four compass codes, horizontal first, using
 * 16-pixel tiles on 8.8 fixed-point positions.
 */
package unnamed;

public final class Direction {
    /**
     * The tables list offsets for codes 0 to 7 clockwise from up, with a zero offset at index 8;
     * the codes 0, 2, 4 and 6 returned below mean up, right, down and left.
     */
    private static final byte[] DIR_DX = new byte[]{0, 1, 1, 1, 0, -1, -1, -1, 0};
    private static final byte[] DIR_DY = new byte[]{-1, -1, 0, 1, 1, 1, 0, -1, 0};
    private static final byte[] SIMPLE_DX = new byte[]{1, 0, -1, 0};
    private static final byte[] SIMPLE_DY = new byte[]{0, 1, 0, -1};
    private static byte lastDir;

    // Direction from the actor's tile towards the target tile, or -1 when both are on the same tile.
    public static byte directionTo(Actor actor, int targetX, int targetY) {
        int x = actor.posX;
        int y = actor.posY;
        // posX is 8.8 fixed point, so >>8 gives pixels and /16 gives the tile.
        int tileX = (actor.posX >> 8) / 16;
        int tileY = (actor.posY >> 8) / 16;
        int targetTileX = (targetX >> 8) / 16;
        int targetTileY = (targetY >> 8) / 16;
        if (tileX == targetTileX && tileY == targetTileY) {
            return -1;
        } else {
            // Any column difference decides first, so a diagonal target is reported as left or
            // right.
            if (targetTileX != tileX) {
                if (targetTileX < tileX) {
                    lastDir = 6;
                } else {
                    lastDir = 2;
                }
            } else if (tileY != targetTileY) {
                if (tileY < targetTileY) {
                    lastDir = 4;
                } else {
                    lastDir = 0;
                }
            }

            return lastDir;
        }
    }
}
