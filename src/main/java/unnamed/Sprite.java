/*
 * Sprite frame drawn as a region of a shared image, with offsets measured from the draw point.
 */
package unnamed;

import java.io.DataInputStream;

public class Sprite extends Drawable
{
	Image image;
	short srcX;
	short srcY;
	public short frameWidth;
	public short frameHeight;
	public short frameIndex;
	public short frameDelay;
	public short xOffset;
	public short yOffset;
	public short anchorX;
	public short anchorY;
	public byte flags;
	private static int FORMAT_MAGIC = 55524;

	Sprite()
	{
	}

	static void loadImage(Sprite[] sprites, int id, byte[] archive, DataInputStream input)
	{
		// Every sprite in the array gets the same Image object.
		Image image = ResourceLoader.getImageData(id, archive);
		for (int i = 0; i < sprites.length; i++)
			sprites[i].image = image;
	}

	void load(short[] values)
	{
		this.xOffset = values[0];
		this.yOffset = values[1];
		this.srcX = values[2];
		this.srcY = values[3];
		this.frameWidth = values[4];
		this.frameHeight = values[5];
		this.anchorX = values[6];
		this.anchorY = values[7];
		// Slot 8 packs the frame index and a flag. The low 15 bits are the index. The top bit
		// makes flags -1 through sign extension before >>> 15, or 0 when it is clear. For example,
		// 0x8005 gives index 5 and flags -1.
		this.frameIndex = ((short) (values[8] & 0x7FFF));
		this.frameDelay = values[9];
		this.flags = ((byte) (values[8] >>> 15));
	}

	public void draw(Graphics g, int x, int y, int transform)
	{
		// Bit 0x2 of transform mirrors horizontally and bit 0x1 mirrors vertically. Example:
		// xOffset 3, width 10, x 100 gives 87 when mirrored, 103 when not.
		int left = x + ((transform & 0x2) == 0 ? this.xOffset : -(this.xOffset + this.frameWidth));
		int top = y + ((transform & 0x1) == 0 ? this.yOffset : -(this.yOffset + this.frameHeight));
		// Empty frames are skipped. Anchor 20 is MIDP's TOP | LEFT, so left and top give the
		// region's top-left corner.
		if ((this.frameWidth <= 0) || (this.frameHeight <= 0))
			return;
		g.drawRegion(this.image, this.srcX, this.srcY, this.frameWidth, this.frameHeight, transform, left, top, 20);
	}
}
