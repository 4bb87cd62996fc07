/*
 * Builds a fixed SettingsData with constant dimensions, flags and numbers, ignoring the supplied
 * JSON entirely.
 */
package unnamed;

import org.json.JSONObject;

public class DefaultSettingsTransform implements SettingsTransform {
    public static SettingsData createConfig(SettingsSource settingsSource) {
        SettingsData.Dimensions dimensions = new SettingsData.Dimensions(8, 4);
        SettingsData.Flags flags = new SettingsData.Flags(true, false, false);
        // 3600000 ms puts the expiry one hour past the source's own clock.
        long expiryTime = settingsSource.getCurrentTimeMillis() + 3600000;
        int unused1 = 0;
        int unused2 = 3600;
        return new SettingsData(expiryTime, dimensions, flags, unused1, unused2, 10, 1.2, 60);
    }

    @Override
    public SettingsData buildFromJson(SettingsSource settingsSource, JSONObject settingsJson) {
        return createConfig(settingsSource);
    }
}
