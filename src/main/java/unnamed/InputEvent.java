package unnamed;

/**
 * One queued pointer event of MouseInput: position, type (1 press, 2 move, 3 release), the pointer
 * it came from and its time as an offset from MouseInput's start time.
 */
public class InputEvent
{
	short x;
	short y;
	byte type;
	byte source;
	int time;
}
