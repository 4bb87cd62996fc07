/*
 * Contract for finding a Long id from a key string and for registering PreferenceEntity objects.
 */
package unnamed;

public interface MarkLookup {
    Long findIdByKey(String markMessage);

    void register(PreferenceEntity preferenceEntity);
}
