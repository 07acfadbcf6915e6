// Stand-in for the Google Play store behind IInAppBillingService: it sells the products listed
// in play-store.properties (<type>.<sku>=<price>), but the user cancels every purchase, so
// nothing is ever bought. Only a test's own call to addPurchaseForTest makes it report one.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public final class LocalBillingService extends IInAppBillingService.Stub {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    static final LocalBillingService INSTANCE = new LocalBillingService();

    private final Properties catalogue = new Properties();
    /** Owned purchases: purchase token -> {type, sku}. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    private LocalBillingService() {
        try (InputStream in = LocalBillingService.class.getResourceAsStream("/play-store.properties")) {
            catalogue.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("play-store.properties is missing", e);
        }
    }

    /** Test hook: makes the store report the product as bought by this user. */
    public static void addPurchaseForTest(String type, String sku) {
        synchronized (INSTANCE) {
            INSTANCE.owned.put("token-" + type + "-" + sku, new String[]{type, sku});
        }
    }

    /** Test hook: forgets every purchase a test added. */
    public static void clearPurchasesForTest() {
        synchronized (INSTANCE) {
            INSTANCE.owned.clear();
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        boolean known = "inapp".equals(type) || "subs".equals(type);
        return apiVersion == 3 && known ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            String price = catalogue.getProperty(type + "." + sku);
            if (price != null) {
                // Only these four fields, with the SKU as title; Play also gives the price in
                // micros and its currency.
                details.add(json("productId", sku, "type", type, "price", price, "title", sku));
            }
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /** There is no purchase screen here: the user cancels, unless the product is owned or unknown. */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        if (catalogue.getProperty(type + "." + sku) == null) {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        } else if (owned.containsKey("token-" + type + "-" + sku)) {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
        } else {
            // Never RESULT_OK with a BUY_INTENT, as Play gives for a product on sale.
            answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        }
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            if (purchase.getValue()[0].equals(type)) {
                items.add(purchase.getValue()[1]);
                data.add(json("packageName", packageName, "productId", purchase.getValue()[1],
                        "purchaseToken", purchase.getKey(), "purchaseState", "0"));
                // Empty signatures here; Play signs each purchase's data.
                signatures.add("");
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String[] purchase = owned.get(purchaseToken);
        if (purchase == null || !"inapp".equals(purchase[0])) {
            return RESULT_ITEM_NOT_OWNED;
        }
        owned.remove(purchaseToken);
        return RESULT_OK;
    }

    private static String json(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }
}
