/*
 * Abstract base for CommandFlow implementations; it declares no members of its own.
 */
package unnamed;

public abstract class CommandFlowBase implements CommandFlow {}
