package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.LruCache;

/**
 * Provides a font object with specific typeface, style, and size attributes.
 */
public final class TextFont {

	/** Cache of created fonts. */
	private static LruCache cache = new LruCache(5);

	/** The paint object used to draw the string. */
	private Paint paint;

	/** The font face preference. */
	private int face;

	/** The style preference for the font. */
	private int style;

	/** Font size preference. */
	private int size;
	
	/** String representation of the current instance. */
	private String description;

	/**
	 * Android specific data.
	 */
	private Paint.FontMetricsInt metrics;

	private Rect bounds;

	private char[] chars;

	/**
	 * Creates a new instance of a font object.
	 * 
	 * @param face
	 *            the face to use: 0 system, 32 monospace or 64 proportional
	 * @param style
	 *            combination of the style flags: 1 bold, 2 italic, 4 underlined (0 plain)
	 * @param size
	 *            size: 8 small, 0 medium or 16 large
	 */
	private TextFont(int face, int style, int size) {
		
		paint = new Paint();

		// applyStyle builds on the typeface set by applyFace, so face must be applied first.
		applyFace(face);
		applyStyle(style);
		setSize(size);

		this.face = face;
		this.style = style;
		this.size = size;
		metrics = new Paint.FontMetricsInt();
		bounds = new Rect();
		chars = new char[1];
		Platform.register(this);
	}

	/**
	 * Applies the correct typeface using the user specified face.
	 * @param face
	 */
	private void applyFace(int face) {
		switch (face)
		{
		case 32: // monospace
			paint.setTypeface(Typeface.MONOSPACE);
			break;
		case 64: // proportional
			paint.setTypeface(Typeface.SANS_SERIF);
			break;
		case 0: // system
			paint.setTypeface(Typeface.SERIF);
			break;
		default:
			// An unknown face throws, so getFont throws as well and caches nothing.
			throw new IllegalArgumentException("Font face is not a known type");
		}
	}

	/**
	 * Applies the correct style flag based on the specified user style.
	 * @param style
	 */
	private void applyStyle(int style) {
		// Underline is a paint flag, not part of the typeface. Style 4 alone keeps the face's
		// typeface unchanged.
		if (style == 0) { // plain
			paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.NORMAL));
		} else {
			if ((style & 4) == 4) { // underlined
				paint.setUnderlineText(true);
			}
			boolean bold = (style & 1) == 1;
			boolean italic = (style & 2) == 2;
			
			// support both bold and italic
			if (bold && italic) {
				paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD_ITALIC));
				
			// if bold
			} else if (bold) {
				paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
				
			// if italic
			} else if (italic) {
				paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.ITALIC));
			}
		}
	}

	/**
	 * Only single flags have names. A combination such as 3 prints as STYLE_PLAIN.
	 */
	private String styleName(int s) {
		String ss;
		switch (s)
		{
		case 1:
			ss = "STYLE_BOLD";
			break;
		case 2:
			ss = "STYLE_ITALIC";
			break;
		case 4:
			ss = "STYLE_UNDERLINED";
			break;
		default:
			ss = "STYLE_PLAIN";
			break;
		}
		return ss;
	}

	private String sizeName(int index) {
		String e;
		switch (index)
		{
		case 16:
			e = "SIZE_LARGE";
			break;
		case 0:
			e = "SIZE_MEDIUM";
			break;
		default:
			e = "SIZE_SMALL";
		}
		return e;
	}

	private String faceName(int number) {
		String result;
		switch (number) {
		case 32:
			result = "FACE_MONOSPACE";
			break;
		case 64:
			result = "FACE_PROPORTIONAL";
			break;
		default:
			result = "FACE_SYSTEM";
		}
		return result;
	}

	/**
	 * Gets the singleton font instance for the specified combination of attributes.
	 * 
	 * @param face
	 *            the face to use: 0 system, 32 monospace or 64 proportional
	 * @param style
	 *            combination of the style flags: 1 bold, 2 italic, 4 underlined (0 plain)
	 * @param size
	 *            size: 8 small, 0 medium or 16 large
	 * @return the singleton font instance for the specified combination
	 * @throws IllegalArgumentException if the face is not a known type
	 */
	public static TextFont getFont(int face, int style, int size) {
		// Face (32, 64), style (1, 2, 4) and size (8, 16) use separate bits, so OR-ing them gives
		// a unique key. For example, 32|1|16 = 49.
		int key = face | style | size;
		TextFont result = (TextFont) cache.get(key);
		if (result == null) {
			result = new TextFont(face, style, size);
			cache.put(key, result);
		}
		return result;
	}

	/**
	 * Gets the singleton Font default instance
	 * (system face, plain style, medium size).
	 * 
	 * @return the singleton font default instance.
	 */
	public static TextFont getDefaultFont() {
		// Key 0 is the same entry that getFont(0, 0, 0) uses.
		TextFont result = (TextFont) cache.get(0);
		if (result == null) {
			result = new TextFont(0, 0, 0);
			cache.put(0, result);
		}		
		return result;
	}

	private void setSize(int size) {
		// Sizes other than 8, 0 and 16 leave the Paint's text size unchanged.
		if (size == 8) { // small
			paint.setTextSize(12);			
		} else if (size == 0) { // medium
			paint.setTextSize(16);			
		} else if (size == 16) { // large
			paint.setTextSize(22);
		}
	}
	
	/**
	 * Gets the length of the specified char array for this font object in pixels.
	 * 
	 * @param ch
	 *            the data to use
	 * @param beginIndex
	 *            the start index
	 * @param len
	 *            the length of the string
	 * @return the length of the specified char array in pixels
	 */
	public int stringWidth(char[] ch, int beginIndex, int len) {
		// This is the width of the glyph bounding box, not the text advance, so it can differ from
		// Paint.measureText.
		paint.getTextBounds(ch, beginIndex, len, bounds);
		return bounds.width();
	}	

	@Override
	public boolean equals(Object arg) {
		// The same three fields that hashCode combines must all match.
		return arg != null && arg instanceof TextFont 
				? ((TextFont) arg).face != face ? false 
		: ((TextFont) arg).style != style ? false 
		: ((TextFont) arg).size == size
		: false;
	}

	/**
	 * Gets the height in pixels for this font object.
	 * 
	 * @return the height in pixels for this font object
	 */
	public int getHeight() {
		paint.getFontMetricsInt(metrics);
		// Ascent is negative, so ascent -15, descent 4 and leading 0 give 19.
		return metrics.descent - metrics.ascent + metrics.leading;
	}

	/**
	 * Gets the associated paint object.
	 * 
	 * @return the paint object
	 */
	protected Paint getPaint() {
		return paint;
	}

	@Override
	public int hashCode() {
		return face | style | size;
	}

	/**
	 * Gets the baseline position of this font.
	 * 
	 * @return the baseline position of this font, the ascent of the font metrics.
	 */
	public int getBaseline() {
		paint.getFontMetricsInt(metrics);
		// Negating the ascent gives the distance from the top down to the baseline.
		return -metrics.ascent;
	}

	/**
	 * Gets a String representation for this font.
	 * @return a String representation for this font
	 */
	@Override
	public String toString() {
		// The text is built once and cached, since face, style and size never change after
		// construction.
		if (description == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("Font.getFont(").append("Font.").append(faceName(face)).append(", Font.") 
					.append(styleName(style)).append(", Font.") 
					.append(sizeName(size)).append(")");
			description = sb.toString();
		}
		return description;
	}

}
