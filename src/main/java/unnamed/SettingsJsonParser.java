/*
 * Builds settings data from JSON by reading the integer "settings_version" and handing the JSON
 * and source to a transform. Version 3 gets SettingsV3Transform, and any other version is logged
 * and gets DefaultSettingsTransform.
 */
package unnamed;

import org.json.JSONObject;

public class SettingsJsonParser {

  public final SettingsSource source;

  public SettingsJsonParser(SettingsSource source) {
    this.source = source;
  }

  public static SettingsTransform getTransform(int settingsVersion) {
    switch (settingsVersion) {
      case 3:
        return new SettingsV3Transform();
      default:
        CrashlyticsLogger.getLogger()
            .d(
                "Could not determine SettingsJsonTransform for settings version "
                    + settingsVersion
                    + ". Using default settings values.");
        return new DefaultSettingsTransform();
    }
  }

  public SettingsData parse(JSONObject json) {
    // A missing or non-integer settings_version makes getInt throw JSONException; that exception,
    // and anything the transform throws, leaves unchanged through sneakyThrow.
    try {
      final int settingsVersion = json.getInt("settings_version");
      return getTransform(settingsVersion).buildFromJson(source, json);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
