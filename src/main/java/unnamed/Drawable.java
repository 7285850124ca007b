package unnamed;

/**
 * Base of the things that draw themselves onto a Graphics, such as Sprite.
 */
public abstract class Drawable {
}
