/*
 * Static factory returning a DefaultTransport built from the method and args strings.
 */
package unnamed;

public abstract class ActionFactory {
  public static Transport createTransport(String method, String args) {
    return new DefaultTransport(method, args);
  }

  
}
