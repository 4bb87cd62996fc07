/*
 * Empty abstract base whose only role is to implement DataSource2.
 */
package unnamed;

public abstract class AbstractOptionBase implements DataSource2
{

}
