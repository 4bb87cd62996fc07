package unnamed;

import android.content.Context;

import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzhy;
import com.google.android.gms.internal.play_billing.zzic;
import com.google.android.gms.internal.play_billing.zzio;
import com.google.android.gms.internal.play_billing.zziu;
import com.google.android.gms.internal.play_billing.zziv;
import com.google.android.gms.internal.play_billing.zziz;

/**
 * Builds billing log entries, attaching the client info when present, and hands them to a
 * log writer.
 */

public final class BillingLogger
        implements
        BillingEventLogger {

    /**
     * One writer is made per logger from the context. clientInfo may be null, and is then left out
     * of every entry.
     */
    public final BillingLogWriter logger;
    public final zzio clientInfo;

    public BillingLogger(Context context, zzio clientInfo) {
        this.logger = new BillingLogWriter(context);
        this.clientInfo = clientInfo;
    }

    /**
     * Logs a query result.
     * <p>
     * This does not throw an exception if it's unable to log correctly for any reason.
     *
     */
    @Override
    public final void onQueryResult(zzhy queryResult) {
        // A null result is dropped without logging anything.
        if (queryResult == null) {
            return;
        }
        // Any Throwable from building or writing the entry is caught and logged as a warning, so a
        // failed log does not reach the billing caller.
        try {
            zziu logBuilder = zziv.zzv();
            zzio clientInfo = this.clientInfo;
            if (clientInfo != null) {
                // Client info is added to each entry only when present. Only the result field
                // matching this event is set: zzi here, zzl for purchases, zzj for consumes.
                logBuilder.zzk(clientInfo);
            }
            logBuilder.zzi(queryResult);

            logger.log((zziv) logBuilder.zzc());
        } catch (Throwable t) {
            zzb.zzk("BillingLogger", "Unable to log.");
        }
    }

    /**
     * Logs a purchase result.
     * <p>
     * This does not throw an exception if it's unable to log correctly for any reason.
     *
     */
    @Override
    public final void onPurchaseResult(zziz purchaseResult) {
        // Same flow as onQueryResult, with the purchase result stored through zzl.
        if (purchaseResult == null) {
            return;
        }
        try {
            zziu logBuilder = zziv.zzv();
            zzio clientInfo = this.clientInfo;
            if (clientInfo != null) {
                logBuilder.zzk(clientInfo);
            }
            logBuilder.zzl(purchaseResult);

            logger.log((zziv) logBuilder.zzc());
        } catch (Throwable t) {
            zzb.zzk("BillingLogger", "Unable to log.");
        }
    }

    /**
     * Logs a consume result.
     * <p>
     * This does not throw an exception if it's unable to log correctly for any reason.
     *
     */
    @Override
    public final void onConsumeResult(final zzic consumeResult) {
        // Same flow as onQueryResult, with the consume result stored through zzj.
        if (consumeResult == null) {
            return;
        }
        try {
            zziu logBuilder = zziv.zzv();
            zzio clientInfo = this.clientInfo;
            if (clientInfo != null) {
                logBuilder.zzk(clientInfo);
            }
            logBuilder.zzj(consumeResult);

            logger.log((zziv) logBuilder.zzc());
        } catch (Throwable t) {
            zzb.zzk("BillingLogger", "Unable to log.");
        }
    }
}
