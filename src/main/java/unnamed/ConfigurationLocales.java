/*
 * Reads and writes the locale list of a Configuration through LocaleListWrapper. Api24Impl makes
 * the direct calls to the API 24 Configuration locale methods.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.LocaleList;

public abstract class ConfigurationLocales {

    public static LocaleListWrapper getLocales(final Configuration configuration) {
        return LocaleListWrapper.wrap(Api24Impl.getLocales(configuration));
    }

    public static void setLocales(final Configuration configuration,
                           final LocaleListWrapper locales) {
        Api24Impl.setLocales(configuration, locales);
    }

    public abstract static class Api24Impl {

        public static LocaleList getLocales(final Configuration configuration) {
            return configuration.getLocales();
        }

        public static void setLocales(final Configuration configuration,
                               final LocaleListWrapper locales) {
            // The wrapper's unwrapped value is cast to LocaleList, so it must hold a platform
            // LocaleList or a ClassCastException follows.
            configuration.setLocales((LocaleList) locales.unwrap());
        }
    }
}
