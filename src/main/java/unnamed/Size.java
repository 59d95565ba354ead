/*
 * Mutable width and height pair, zero unless given in the constructor or set later.
 */
package unnamed;

public final class Size {
  private int width;
  private int height;

  public final int getWidth() {
    return width;
  }

  public final void setWidth(int width) {
    this.width = width;
  }

  public final void setHeight(int height) {
    this.height = height;
  }

  public final int getHeight() {
    return height;
  }

  public Size() {
    width = 0;
    height = 0;
  }

  public Size(int initialWidth, int initialHeight) {
    width = initialWidth;
    height = initialHeight;
  }

  public final void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Compares both dimensions by value; a null argument throws NullPointerException.
   */
  public final boolean isSameSize(Size other) {
    if (width == other.width && height == other.height)
      return true;
    return false;
  }
}
