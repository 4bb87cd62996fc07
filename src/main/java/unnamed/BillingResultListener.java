/*
 * Callback contract for three billing outcomes: query, purchase and consume, each delivered as its
 * own result object.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzhy;
import com.google.android.gms.internal.play_billing.zzic;
import com.google.android.gms.internal.play_billing.zziz;

public interface BillingResultListener {

  void onQueryResult(zzhy result);

  void onPurchaseResult(zziz result);

  void onConsumeResult(zzic result);

}
