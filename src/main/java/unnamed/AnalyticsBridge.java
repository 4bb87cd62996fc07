package unnamed;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

/**
 * Registers a measurement event listener on the given SDK and keeps the analytics listener
 * that the registered listener reads.
 */
public final class AnalyticsBridge {

    public AppMeasurementSdk measurementSdk;
    public MeasurementListener eventListener;
    public AnalyticsConnection.Listener analyticsListener;


    public AnalyticsBridge(AppMeasurementSdk measurementSdk, AnalyticsConnection.Listener analyticsListener) {
        this.analyticsListener = analyticsListener;
        this.measurementSdk = measurementSdk;
        this.eventListener = new MeasurementListener(this);

        // Registered last, after both fields are set, so a callback arriving during registration
        // already finds them assigned.
        this.measurementSdk.registerOnMeasurementEventListener(eventListener);
    }

    public static AnalyticsConnection.Listener analyticsListenerOf(AnalyticsBridge bridge) {
        return bridge.analyticsListener;
    }

}
