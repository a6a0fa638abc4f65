// Stand-in for the ONE store IAP purchase client (obfuscated b.a.b.a.v): purchases live in memory, unpaid until a test adds one.
package b.a.b.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Every purchase must carry a valid signature (SHA1withRSA over the purchase JSON, base64) for
 * the key the client was built with. Owned purchases are a static store, empty here: the
 * stand-in answers unpaid. Listeners are called on the main looper; a call made while not
 * connected gets b() (service unavailable).
 */
public class v {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BAD_REQUEST = 41;
    public static final int RESULT_NOT_OWNED = 42;
    public static final int RESULT_VERIFICATION_FAILED = 43;
    public static final int RESULT_BAD_PURCHASE_DATA = 44;

    /** Action of the store's purchase screen, started for a result. */
    public static final String ACTION_PURCHASE = "com.onestore.PURCHASE";
    /** Action of the store app's update page. */
    public static final String ACTION_UPDATE = "com.onestore.UPDATE";
    /** The purchase screen's reply extras. */
    public static final String EXTRA_PURCHASE_DATA = "purchaseData";
    public static final String EXTRA_SIGNATURE = "signature";

    /** Errors every listener gets: a(h) store error, b() service unavailable, c() app not allowed, d() store app needs an update. */
    public interface e {
        void a(b.a.b.a.h result);

        void b();

        void c();

        void d();
    }

    /** Connection: a() connected, b() disconnected, c() store app needs an update. */
    public interface j {
        void a();

        void b();

        void c();
    }

    /** Billing supported. */
    public interface a_2 extends e {
        void a();
    }

    /** Product details. */
    public interface g extends e {
        void a(List<b.a.b.a.j> productDetails);
    }

    /** Purchase finished. */
    public interface f extends e {
        void a(x purchase);
    }

    /** Owned purchases; the token continues a long list and is null here. */
    public interface h extends e {
        void a(List<x> purchases, String continuationToken);
    }

    /** Consume finished. */
    public interface b_2 extends e {
        void a(x purchase);
    }

    // Owned purchases as {json, signature}.
    private static final List<String[]> owned = new ArrayList<>();

    private final Context context;
    private final String base64PublicKey;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private f purchaseListener;

    public v(Context context, String base64PublicKey) {
        this.context = context;
        this.base64PublicKey = base64PublicKey;
    }

    private static int indexOfToken(String purchaseToken) {
        for (int i = 0; i < owned.size(); i++) {
            try {
                if (new x(owned.get(i)[0]).d().equals(purchaseToken)) {
                    return i;
                }
            } catch (JSONException ignored) {
                // An unreadable entry has no token.
            }
        }
        return -1;
    }

    /** Opens the store app's update page, if one is installed. */
    public static void a(Activity activity) {
        try {
            activity.startActivity(new Intent(ACTION_UPDATE));
        } catch (ActivityNotFoundException ignored) {
            // No store app to update.
        }
    }

    /** Connects to the store service. */
    public void a(final j listener) {
        // Connecting always succeeds here, at once and without the store app: only a() is posted,
        // and c() or b() never come. The real client binds to the store app's service and can
        // report that the app needs an update or that the service went away.
        connected = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
    }

    /** Terminates the connection; a pending purchase gets no answer. */
    public void a() {
        connected = false;
        purchaseListener = null;
    }

    /** Billing supported check. */
    public void a(int apiVersion, final a_2 listener) {
        if (!checkConnected(listener)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
    }

    /** Product details: every requested id is an in-app product named after its id. */
    public void a(int apiVersion, ArrayList<String> productIds, String type, final g listener) {
        if (!checkConnected(listener)) {
            return;
        }
        if (productIds == null || productIds.isEmpty() || !b.a.b.a.g.IN_APP.a().equals(type)) {
            postError(listener, new b.a.b.a.h(RESULT_BAD_REQUEST, "No product ids or unknown product type"));
            return;
        }
        final List<b.a.b.a.j> details = new ArrayList<>();
        for (String productId : productIds) {
            // Any id comes back as an in-app product named after itself. The real store answers
            // only for products registered for the app, with their set names and prices.
            details.add(new b.a.b.a.j(productId, productId, type));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.a(details);
            }
        });
    }

    /** Starts the store's purchase screen; its reply goes to a(Intent). */
    public void a(int apiVersion, Activity activity, int requestCode, String productId, String productName,
                  String type, String payload, String gameUserId, boolean promotion, final f listener) {
        if (!checkConnected(listener)) {
            return;
        }
        if (TextUtils.isEmpty(productId)) {
            postError(listener, new b.a.b.a.h(RESULT_BAD_REQUEST, "No product id"));
            return;
        }
        Intent intent = new Intent(ACTION_PURCHASE)
                .putExtra("packageName", context.getPackageName())
                .putExtra("productId", productId)
                .putExtra("productName", productName)
                .putExtra("productType", type)
                .putExtra("developerPayload", payload)
                .putExtra("gameUserId", gameUserId)
                .putExtra("promotion", promotion);
        purchaseListener = listener;
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            purchaseListener = null;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.b();
                }
            });
        }
    }

    /**
     * Handles the purchase screen's reply. False when no purchase is pending or the reply has no
     * purchase data; otherwise the pending listener gets the purchase or an error.
     */
    public boolean a(Intent data) {
        final f listener = purchaseListener;
        purchaseListener = null;
        if (listener == null || data == null) {
            return false;
        }
        String purchaseJson = data.getStringExtra(EXTRA_PURCHASE_DATA);
        String signature = data.getStringExtra(EXTRA_SIGNATURE);
        if (purchaseJson == null || signature == null) {
            return false;
        }
        if (!verify(purchaseJson, signature)) {
            postError(listener, new b.a.b.a.h(RESULT_VERIFICATION_FAILED, "Purchase signature verification failed"));
            return true;
        }
        try {
            final x purchase = new x(purchaseJson);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.a(purchase);
                }
            });
        } catch (JSONException e) {
            postError(listener, new b.a.b.a.h(RESULT_BAD_PURCHASE_DATA, "Unreadable purchase data"));
        }
        return true;
    }

    /** Owned purchases of the type; one that fails verification fails the query. */
    public void a(int apiVersion, String type, final h listener) {
        if (!checkConnected(listener)) {
            return;
        }
        List<String[]> entries;
        synchronized (v.class) {
            // Nothing in this stub ever fills the owned list, so this query always answers with an
            // empty list and consume always answers not owned. The real store returns the
            // account's purchases that have not been consumed.
            entries = new ArrayList<>(owned);
        }
        final List<x> purchases = new ArrayList<>();
        if (b.a.b.a.g.IN_APP.a().equals(type)) {
            for (String[] entry : entries) {
                if (!verify(entry[0], entry[1])) {
                    postError(listener, new b.a.b.a.h(RESULT_VERIFICATION_FAILED, "Owned purchase signature verification failed"));
                    return;
                }
                try {
                    purchases.add(new x(entry[0]));
                } catch (JSONException e) {
                    postError(listener, new b.a.b.a.h(RESULT_BAD_PURCHASE_DATA, "Unreadable purchase data"));
                    return;
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.a(purchases, null);
            }
        });
    }

    /** Consumes an owned purchase, found by its purchase token. */
    public void a(int apiVersion, final x purchase, final b_2 listener) {
        if (!checkConnected(listener)) {
            return;
        }
        boolean removed;
        synchronized (v.class) {
            int index = indexOfToken(purchase.d());
            removed = index >= 0;
            if (removed) {
                owned.remove(index);
            }
        }
        if (!removed) {
            postError(listener, new b.a.b.a.h(RESULT_NOT_OWNED, "Purchase not owned: " + purchase.c()));
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.a(purchase);
            }
        });
    }

    private boolean checkConnected(final e listener) {
        if (connected) {
            return true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.b();
            }
        });
        return false;
    }

    private void postError(final e listener, final b.a.b.a.h result) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.a(result);
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    private boolean verify(String purchaseJson, String signature) {
        if (TextUtils.isEmpty(purchaseJson) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(base64PublicKey)) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            verifier.update(purchaseJson.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
