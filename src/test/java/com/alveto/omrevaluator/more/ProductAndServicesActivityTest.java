/*
 * Checks the plans screen when the billing store offers no products. Buying is disabled, and a
 * purchase attempt through launchPurchase ends with no active purchase while the account stays on
 * the free plan. The enterprise learn-more button opens the subscription details screen.
 */
package com.alveto.omrevaluator.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.alveto.omrevaluator.R;
import com.android.billingclient.api.TestProducts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.BillingManager;
import unnamed.Constants;
import unnamed.OmrEvaluatorUtils;

@RunWith(RobolectricTestRunner.class)
public class ProductAndServicesActivityTest {

    @Test
    public void aPurchaseAttemptLeavesThePlanUnpaid() throws Exception {
        Online.start("owner@school.example");
        ProductAndServicesActivity activity = Robolectric.buildActivity(ProductAndServicesActivity.class).setup().get();
        new BillingManager(activity);
        // The store has no products: the connection-error dialog, nothing to buy.
        Online.await(() -> activity.productDetails != null);
        // With no product details from the store, the professional plan cannot be bought.
        assertFalse(activity.buyProfessionalButton.isEnabled());
        Dialog noProducts = ShadowDialog.getLatestDialog();

        activity.launchPurchase(TestProducts.product("teachers_01", "₹999"));
        // The attempt is over when a dialog other than the no-products one is showing and the
        // loading dialog has closed.
        Online.await(() -> ShadowDialog.getLatestDialog() != noProducts && !activity.loadingDialog.progressDialog.isShowing());
        ShadowLooper.idleMainLooper();
        assertFalse(OmrEvaluatorUtils.hasActivePurchase(activity));
        // The purchase account is stored only after a backend reply, so it is awaited before its
        // type is read.
        Online.await(() -> OmrEvaluatorUtils.loadPurchaseAccount(activity) != null);
        assertEquals(Constants.FREE_ACCOUNT_1, OmrEvaluatorUtils.loadPurchaseAccount(activity).getAccountType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_purchase_info).getVisibility());

        activity.findViewById(R.id.bt_learn_more_enterprise).performClick();
        assertEquals(SubscriptionDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
