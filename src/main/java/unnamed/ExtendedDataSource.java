/*
 * Marker subtype of DataSource that declares no extra members.
 */
package unnamed;

public interface ExtendedDataSource extends DataSource {

}
