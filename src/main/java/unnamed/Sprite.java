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

	static void loadImage(Sprite[] paramArrayOfSprite, int paramInt, byte[] paramArrayOfByte, DataInputStream paramDataInputStream)
	{
		Image localImage = ResourceLoader.getImageData(paramInt, paramArrayOfByte);
		for (int i = 0; i < paramArrayOfSprite.length; i++)
			paramArrayOfSprite[i].image = localImage;
	}

	void load(short[] paramArrayOfShort)
	{
		this.xOffset = paramArrayOfShort[0];
		this.yOffset = paramArrayOfShort[1];
		this.srcX = paramArrayOfShort[2];
		this.srcY = paramArrayOfShort[3];
		this.frameWidth = paramArrayOfShort[4];
		this.frameHeight = paramArrayOfShort[5];
		this.anchorX = paramArrayOfShort[6];
		this.anchorY = paramArrayOfShort[7];
		// Entry 8 packs the frame index into its low 15 bits and a flag into its top bit, so
		// 0x0005 gives frame 5. The short is sign-extended before the shift, so flags becomes -1,
		// not 1, when the top bit is set.
		this.frameIndex = ((short) (paramArrayOfShort[8] & 0x7FFF));
		this.frameDelay = paramArrayOfShort[9];
		this.flags = ((byte) (paramArrayOfShort[8] >>> 15));
	}

	public void draw(Graphics paramGraphics, int xC, int yC, int xS)
	{
		// Bit 0x2 of xS mirrors horizontally and bit 0x1 mirrors vertically. Example: xOffset 3,
		// width 10, xC 100 gives 87 when mirrored, 103 when not.
		int i = xC + ((xS & 0x2) == 0 ? this.xOffset : -(this.xOffset + this.frameWidth));
		int j = yC + ((xS & 0x1) == 0 ? this.yOffset : -(this.yOffset + this.frameHeight));
		int k = this.frameWidth;
		int m = this.frameHeight;
		int n = this.srcX;
		int i1 = this.srcY;
		// Empty frames are skipped before drawRegion is called.
		if ((k <= 0) || (m <= 0))
			return;
		paramGraphics.drawRegion(this.image, n, i1, k, m, xS, i, j, 20);
	}
}
