/*
 * Declares WritePath, a subclass that adds nothing to DataPath's inherited behavior.
 */
package cyvaVel;

public class WritePath extends DataPath {
}
