package unnamed;

import android.content.Context;
import android.content.Intent;

import com.alveto.omrevaluator.more.ProductAndServicesActivity;

/**
 * Opens the plans and purchases screen from any context.
 */
public class PurchaseNavigator {

    public static void openPurchaseScreen(Context context) {
        Intent intent = new Intent(context, ProductAndServicesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
