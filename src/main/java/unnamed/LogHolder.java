/*
 * Subclass of AlphaRectPainter that adds only a private TAG set to null.
 */
package unnamed;

public class LogHolder extends AlphaRectPainter
{
    private static final String TAG = null;
}
