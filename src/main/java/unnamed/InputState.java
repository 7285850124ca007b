/*
 * Holds a byte code and three public flags, with no behaviour of its own.
 */
package unnamed;

class InputState
{
	public byte code;
	public boolean dirty;
	public boolean pressed;
	public boolean visible;
}
