/*
 * Iterator that forwards hasNext and next to whichever iterator the subclass's delegate method
 * returns, asking for it again on every call.
 */
package unnamed;

import java.util.Iterator;

public abstract class DelegatingIterator extends ForwardingBase
    implements Iterator {

  public abstract Iterator delegate();

  @Override
  public boolean hasNext() {
    return delegate().hasNext();
  }

  @Override
  public Object next() {
    return delegate().next();
  }
}
