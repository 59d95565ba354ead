/*
 * Keeps one shared 320x240 viewport, stored as its centre (camX, camY) and its top-left corner
 * (scrollX, scrollY). moveCamera derives the wanted corner from the centre and clamps it, first to
 * the optional limits rectangle and then to the current map size. It then either snaps the corner
 * there or eases it partway. Finally it publishes the visible rectangle in bounds for other code
 * to read.
 */
package unnamed;

public final class Camera {
    public static int camX = 160;
    public static int camY = 120;
    public static int scrollX = 0;
    public static int scrollY = 0;
    /**
     * Left, top, right and bottom of the visible area, rewritten at the end of every moveCamera.
     */
    public static short[] bounds = new short[4];
    /**
     * Left, top, right and bottom edges in map pixels; they are read only when bounded is true.
     */
    public static short[] limits = new short[4];
    public static boolean bounded = false;

    private static Actor target;

    /**
     * Only stores the actor; moveCamera does not read it.
     */
    public static void setTarget(Actor actor) {
        target = actor;
    }

    public static Actor getTarget() {
        return target;
    }

    public static void moveCamera(boolean smooth) {
        // The centre minus half the screen gives the top-left corner, so the default centre of
        // 160,120 gives corner 0,0.
        int viewX = camX - 160;
        int viewY = camY - 120;

        if (bounded) {
            if (bounded) {
                if (viewX < limits[0]) {
                    viewX = limits[0];
                }

                // This keeps viewX + 320 below limits[2]: with limits[2] = 1000 the largest corner
                // is 679. If the limits span less than 321 pixels, this clamp runs second and
                // wins.
                if (viewX >= limits[2] - 320) {
                    viewX = limits[2] - 320 - 1;
                }

                if (viewY < limits[1]) {
                    viewY = limits[1];
                }

                if (viewY >= limits[3] - 240) {
                    viewY = limits[3] - 240 - 1;
                }
            }

            // The map clamps run after the limit clamps, so the map edges take precedence. On a
            // map narrower than 321 pixels, viewX ends up negative.
            if (viewX < 0) {
                viewX = 0;
            }

            if (viewX >= game.GameCanvas.mapRenderer.map.width - 320) {
                viewX = game.GameCanvas.mapRenderer.map.width - 320 - 1;
            }

            if (viewY < 0) {
                viewY = 0;
            }

            if (viewY >= game.GameCanvas.mapRenderer.map.height - 240) {
                viewY = game.GameCanvas.mapRenderer.map.height - 240 - 1;
            }
        } else {
            if (viewX < 0) {
                viewX = 0;
            }

            if (viewX >= game.GameCanvas.mapRenderer.map.width - 320) {
                viewX = game.GameCanvas.mapRenderer.map.width - 320 - 1;
            }

            if (viewY < 0) {
                viewY = 0;
            }

            if (viewY >= game.GameCanvas.mapRenderer.map.height - 240) {
                viewY = game.GameCanvas.mapRenderer.map.height - 240 - 1;
            }
        }

        // In smooth mode only scrollX and scrollY move toward the target; camX and camY keep their
        // values.
        if (smooth) {
            int dx = viewX - scrollX;
            int dy = viewY - scrollY;
            int absDx = dx >= 0 ? dx : -dx;
            int absDy = dy >= 0 ? dy : -dy;
            // limit the longer axis to 30 pixels and scale the other one by the same slope
            if (absDx > absDy) {
                if (absDx > 30) {
                    int step = 30;
                    if (dx <= 0) {
                        step = -step;
                    }

                    // The slope is in 8.8 fixed point. For dx=100, dy=50: slope=128, and the delta
                    // becomes 30,15. When absDx equals absDy, neither branch caps the delta.
                    int slope = (dy << 8) / dx;
                    dx = step;
                    dy = step * slope >> 8;
                }
            } else if (absDx < absDy && absDy > 30) {
                int step = 30;
                if (dy <= 0) {
                    step = -step;
                }

                int slope = (dx << 8) / dy;
                dy = step;
                dx = step * slope >> 8;
            }

            // Halving makes each call close at most about half the gap. Integer division truncates
            // toward zero, so a gap of 1 pixel is never closed.
            scrollX += dx / 2;
            scrollY += dy / 2;
        } else {
            // Snapping also writes the clamped centre back, so camX and camY stay consistent with
            // the clamps.
            scrollX = viewX;
            scrollY = viewY;
            camX = viewX + 160;
            camY = viewY + 120;
        }

        // The values are narrowed to short, so coordinates above 32767 wrap.
        bounds[0] = (short) scrollX;
        bounds[1] = (short) scrollY;
        bounds[2] = (short) (scrollX + 320);
        bounds[3] = (short) (scrollY + 240);
    }

    /**
     * Changes only the centre; the view follows on the next moveCamera.
     */
    public static void setView(int x, int y) {
        camX = x;
        camY = y;
    }
}
