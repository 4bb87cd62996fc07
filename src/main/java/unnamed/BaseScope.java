/*
 * Abstract subclass of ClosableStore that declares no members of its own.
 */
package unnamed;

public abstract class BaseScope extends ClosableStore {
    
}
