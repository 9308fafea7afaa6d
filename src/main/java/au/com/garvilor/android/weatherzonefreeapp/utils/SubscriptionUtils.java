package au.com.garvilor.android.weatherzonefreeapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppPreferences;

/**
 * Store receipts of the user's subscriptions and the subscription state derived from them.
 */
public class SubscriptionUtils {
    static final String PREFS = "subscriptions";
    static final String KEY_RECEIPTS = "receipts";
    static final String KEY_PRO = "pro";
    static final String KEY_SUBSCRIPTION_PROPERTY = "subscription_property";

    public static class Receipt {
        private final JSONObject json = new JSONObject();

        Receipt(String purchaseJson, String signature) {
            try {
                json.put("receipt", purchaseJson);
                json.put("signature", signature);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        public String toJSONString() {
            return json.toString();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Receipt createReceipt(String purchaseJson, String signature) {
        return new Receipt(purchaseJson, signature);
    }

    public static void addReceipt(String receipt, Context context) {
        JSONArray receipts = getReceipts(context);
        receipts.put(receipt);
        prefs(context).edit().putString(KEY_RECEIPTS, receipts.toString()).apply();
    }

    public static JSONArray getReceipts(Context context) {
        try {
            return new JSONArray(prefs(context).getString(KEY_RECEIPTS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static void clearReceipts(Context context) {
        prefs(context).edit().remove(KEY_RECEIPTS).apply();
    }

    public static void setPro(Context context, boolean pro) {
        prefs(context).edit().putBoolean(KEY_PRO, pro).apply();
        AppPreferences.setProUser(context, pro);
    }

    public static void setFirebasePropertyAdFree(Context context) {
        setSubscriptionProperty(context, "adfree");
    }

    public static void setFirebasePropertyPro(Context context) {
        setSubscriptionProperty(context, "pro");
    }

    public static void setFirebasePropertyNo(Context context) {
        setSubscriptionProperty(context, "no");
    }

    private static void setSubscriptionProperty(Context context, String value) {
        prefs(context).edit().putString(KEY_SUBSCRIPTION_PROPERTY, value).apply();
    }
}
