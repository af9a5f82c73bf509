/*
 * Checks whether the Play store holds an active subscription and reports it to a listener on the
 * main thread. Each hasSubscriptions call opens its own billing connection, queries subscription
 * purchases, keeps those in state PURCHASED, ends the connection and then posts the result. The
 * purchase listener given to the builder does nothing, so only the query's answer is ever used.
 */
package com.maven.mavenflip.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Consulta as assinaturas ativas na loja (Play Billing)
 */
public class BillingUtil {

	/**
	 * On a successful setup both methods are called, getPurchaseProducts first; on a failed setup
	 * only hasSubscription(false) is called.
	 */
	public interface OnQueryPurchaseListener {
		void getPurchaseProducts(List<? extends Purchase> purchases);

		void hasSubscription(boolean hasSubscription);
	}

	private final BillingClient billingClient;
	/**
	 * Bound to the main looper so results from whatever thread the billing callbacks use reach the
	 * listener on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BillingUtil(Activity activity) {
		// The Play Billing builder requires a purchases-updated listener and pending purchases
		// enabled before build(); the empty lambda drops every purchase update.
		billingClient = BillingClient.newBuilder(activity)
				.setListener((billingResult, purchases) -> { })
				.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
				.build();
	}

	/**
	 * Answers on the main thread. Only purchases in state PURCHASED count as a subscription; a
	 * failed setup (no store) or a failed query answers false.
	 */
	public void hasSubscriptions(final OnQueryPurchaseListener listener) {
		// The disconnect callback below is empty, so a dropped connection is not retried.
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					billingClient.endConnection();
					mainHandler.post(() -> listener.hasSubscription(false));
					return;
				}
				QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
						.setProductType(BillingClient.ProductType.SUBS)
						.build();
				billingClient.queryPurchasesAsync(params, (result, purchases) -> {
					// On a failed query or a null list this stays empty, so the listener gets an
					// empty list and false; for three purchases with one PENDING, two are kept and
					// the answer is true.
					final List<Purchase> active = new ArrayList<>();
					if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
						for (Purchase purchase : purchases) {
							if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
								active.add(purchase);
							}
						}
					}
					// Ended only after the purchases are copied into active.
					billingClient.endConnection();
					mainHandler.post(() -> {
						listener.getPurchaseProducts(active);
						listener.hasSubscription(!active.isEmpty());
					});
				});
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}
}
