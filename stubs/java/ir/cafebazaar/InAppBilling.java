// Stand-in for the app store's in-app billing service, which is not rebuilt: it answers unpaid, so
// no purchase goes through and the app owns nothing. Only test code calls setPaid(true); then a
// purchase goes through and is owned until consumed, with a token made from its order id, sku,
// time and developer payload (the SHA-256 hex of "orderId|sku|time|payload").
package ir.cafebazaar;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class InAppBilling {
    private static boolean paid;
    private static int orders;
    /** Owned purchases: {orderId, sku, time, payload, token}. */
    private static final List<String[]> owned = new ArrayList<String[]>();

    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** The receipt {orderId, sku, time, payload, token} of a purchase, or null when it is not paid. */
    public static synchronized String[] purchase(String sku, String payload) {
        if (!paid)
            return null;
        String orderId = "order-" + (++orders);
        String time = String.valueOf(System.currentTimeMillis());
        String[] receipt = {orderId, sku, time, payload, token(orderId + "|" + sku + "|" + time + "|" + payload)};
        owned.add(receipt);
        return receipt;
    }

    public static synchronized List<String[]> getPurchases() {
        return new ArrayList<String[]>(owned);
    }

    public static synchronized boolean consume(String token) {
        for (String[] receipt : owned)
            if (receipt[4].equals(token))
                return owned.remove(receipt);
        return false;
    }

    private static String token(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
