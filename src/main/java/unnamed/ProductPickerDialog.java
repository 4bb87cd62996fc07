package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Lists the given Play products with their prices as soon as it is constructed; the chosen
 * ProductDetails goes to the callback. Closing without a choice calls nothing.
 */
public class ProductPickerDialog {

    public ProductPickerDialog(Context context, final ActionCallback callback, final List<ProductDetails> products) {
        String[] labels = new String[products.size()];
        for (int i = 0; i < labels.length; i++) {
            ProductDetails product = products.get(i);
            String price = product.getOneTimePurchaseOfferDetails() == null ? "" : " : " + product.getOneTimePurchaseOfferDetails().getFormattedPrice();
            labels[i] = product.getProductId() + price;
        }
        new AlertDialog.Builder(context).setTitle(R.string.select_plan)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onAction(products.get(which));
                    }
                })
                .setNegativeButton(R.string.close, null)
                .show();
    }
}
