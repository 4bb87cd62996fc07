/*
 * ConfigWrapper built from a Config with CosNames.PRESET as its second argument.
 */
package unnamed;

public class PresetWrapper extends ConfigWrapper {
    public PresetWrapper(Config defConfiguration) {
        super(defConfiguration, CosNames.PRESET);
    }
}
