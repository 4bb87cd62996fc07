// Stand-in for Firebase Auth's ActionCodeSettings: where an emailed sign-in link points and how the app handles it.
package com.google.firebase.auth;

public class ActionCodeSettings {

    private final String url;
    private final boolean handleCodeInApp;
    private final String iOSBundle;
    private final String androidPackageName;
    private final boolean androidInstallApp;
    private final String androidMinimumVersion;

    private ActionCodeSettings(Builder builder) {
        this.url = builder.url;
        this.handleCodeInApp = builder.handleCodeInApp;
        this.iOSBundle = builder.iOSBundle;
        this.androidPackageName = builder.androidPackageName;
        this.androidInstallApp = builder.androidInstallApp;
        this.androidMinimumVersion = builder.androidMinimumVersion;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    public boolean canHandleCodeInApp() {
        return handleCodeInApp;
    }

    public String getIOSBundle() {
        return iOSBundle;
    }

    public String getAndroidPackageName() {
        return androidPackageName;
    }

    public boolean getAndroidInstallApp() {
        return androidInstallApp;
    }

    public String getAndroidMinimumVersion() {
        return androidMinimumVersion;
    }

    /**
     * Unlike the real Builder, this one has no setDynamicLinkDomain, so the FirebaseAuth stub
     * builds every link from setUrl's URL.
     */
    public static class Builder {
        private String url;
        private boolean handleCodeInApp;
        private String iOSBundle;
        private String androidPackageName;
        private boolean androidInstallApp;
        private String androidMinimumVersion;

        private Builder() {
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setHandleCodeInApp(boolean status) {
            this.handleCodeInApp = status;
            return this;
        }

        public Builder setIOSBundleId(String iOSBundleId) {
            this.iOSBundle = iOSBundleId;
            return this;
        }

        public Builder setAndroidPackageName(String androidPackageName, boolean installIfNotAvailable, String minimumVersion) {
            this.androidPackageName = androidPackageName;
            this.androidInstallApp = installIfNotAvailable;
            this.androidMinimumVersion = minimumVersion;
            return this;
        }

        public ActionCodeSettings build() {
            if (url == null) {
                throw new IllegalArgumentException("Cannot build ActionCodeSettings with null URL. Call #setUrl(String) before calling build()");
            }
            return new ActionCodeSettings(this);
        }
    }
}
