package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Sprite animator that keeps its own position and an optional per-sprite copy of the animation
 * work buffer used as overrides.
 */
public final class PositionedSprite extends SpriteAnimator {

	private int posX;
	private int posY;
	private short[] frameData;

	public PositionedSprite() {
	}

	public PositionedSprite(final AnimationData data) {
		super(data);
	}

	public final void release() {
		super.release();
		if (this.frameData != null) {
			this.frameData = null;
		}
	}

	public PositionedSprite(final AnimationData data, final int x, final int y) {
		super(data);
		this.posX = x;
		this.posY = y;
	}

	public PositionedSprite(final AnimationData data, final int x, final int y, final int action) {
		super(data);
		this.posX = x;
		this.posY = y;
		this.setAction(action);
	}

	public final void setPosition(final int x, final int y) {
		this.posX = x;
		this.posY = y;
	}

	public final void setFrameData(final short[] data) {
		this.frameData = data;
	}

	public final short[] getFrameData() {
		return this.frameData;
	}

	/**
	 * The buffer is copied from the animation data on first use, so edits stay with this sprite.
	 * Values of 999 or more are ignored, and others are stored shifted left by 8, so 3 becomes
	 * 768.
	 */
	public final void setFrame(final int index, final int value) {
		if (this.frameData == null) {
			this.frameData = this.m_actorData.copyWorkBuffer();
		}
		if (this.frameData == null) {
			return;
		}
		if (value >= 999) {
			return;
		}
		this.frameData[index] = (short) (value << 8);
	}

	/**
	 * This overload subtracts the camera scroll, treating the position as world coordinates, while
	 * the other paint methods draw at the stored position unchanged. A facing of -1 draws the pose
	 * mirrored.
	 */
	public final void paint(final Graphics g, final short[] overrides) {
		final boolean flipped = this.getFacing() == -1;
		this.paintPose(g, m_actionID, m_actionSequenceID, this.posX - Camera.scrollX, this.posY - Camera.scrollY, flipped, overrides);
	}

	public final void paint(final Graphics g) {
		final boolean flipped = this.getFacing() == -1;
		this.paintPose(g, m_actionID, m_actionSequenceID, this.posX, this.posY, flipped, null);
	}

	public final void paintWith(final Graphics g, final short[] overrides) {
		final boolean flipped = this.getFacing() == -1;
		this.paintPose(g, m_actionID, m_actionSequenceID, this.posX, this.posY, flipped, overrides);
	}

	public final void paintFrame(final Graphics g, final int frameId) {
		final boolean flipped = this.getFacing() == -1;
		this.paintFrame(g, frameId, this.posX, this.posY, flipped);
	}
}
