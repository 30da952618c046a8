/*
 * Stands in for the device's au Market app (package com.kddi.market): install() puts the package
 * into Robolectric's package manager and answers the au billing library's bind with the market's
 * service (a Messenger, answering on the main looper). The service keeps the receipts it issued
 * and the app has not consumed: a receipt check gives the app's first such receipt (0) or -24 when
 * there is none; a consume gives 0 for such a receipt, else -24. A purchase waits on the market's
 * purchase screen until the user pays (pay(): 0 with the signed receipt), cancels (cancel(): -20)
 * or the payment fails (fail(code)): only these calls settle it. installSilent() installs a market
 * that leaves every request waiting (it answers none by itself; fail(code) ends the one waiting).
 * Call pay, cancel and fail on the test's (main) thread: they let the main looper run until a
 * request waits, and deliver the answer.
 */
package libmonsterstrike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

public final class AuMarket {

    public static final String PACKAGE = "com.kddi.market";
    private static final int CANCELLED = -20;
    private static final int NO_RECEIPT = -24;
    private static final int ISSUE_RECEIPT = 1;
    private static final int CHECK_RECEIPT = 2;

    private static Market market;
    private static KeyPair key;

    private AuMarket() {}

    public static void install() { install(true); }

    public static void installSilent() { install(false); }

    private static void install(boolean answers) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        market = new Market(answers);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.kddi.market.alml.BIND").setPackage(PACKAGE),
                new ComponentName(PACKAGE, PACKAGE + ".BillingService"), new Messenger(market).getBinder());
    }

    /** The user pays on the purchase screen: the market issues and signs the receipt. */
    public static void pay() throws Exception {
        Message purchase = waiting();
        Bundle request = purchase.getData();
        String json = new JSONObject().put("orderId", String.format("AU.%08d", ++market.orders))
                .put("packageName", request.getString("packageName")).put("itemId", request.getString("itemId"))
                .put("purchaseTime", System.currentTimeMillis()).put("payload", request.getString("payload")).toString();
        if (key == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            key = generator.generateKeyPair();
        }
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        market.receipts.put(request.getString("packageName") + "/" + request.getString("itemId"), new String[] { json, signature });
        answer(purchase, 0, json, signature);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the purchase screen. */
    public static void cancel() throws Exception { fail(CANCELLED); }

    /** The waiting request fails with the market's code (on the purchase screen: the payment). */
    public static void fail(int code) throws Exception {
        answer(waiting(), code, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until a request waits on the market, and takes it. */
    private static Message waiting() throws InterruptedException {
        for (int i = 0; i < 1000 && market.waiting == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (market.waiting == null) {
            throw new IllegalStateException("No request waits on au Market");
        }
        Message request = market.waiting;
        market.waiting = null;
        return request;
    }

    private static void answer(Message request, int code, String json, String signature) throws RemoteException {
        Message answer = Message.obtain(null, request.what, code, 0);
        answer.getData().putString("receipt", json);
        answer.getData().putString("signature", signature);
        request.replyTo.send(answer);
    }

    private static final class Market extends Handler {
        final boolean answers;
        /** Unconsumed receipts: "package/itemId" -> {receipt JSON, signature}. */
        final Map<String, String[]> receipts = new LinkedHashMap<String, String[]>();
        /** The request waiting for the user (or, in a silent market, for anything). */
        Message waiting;
        int orders;

        Market(boolean answers) {
            super(Looper.getMainLooper());
            this.answers = answers;
        }

        @Override
        public void handleMessage(Message request) {
            if (!answers || request.what == ISSUE_RECEIPT) {
                waiting = Message.obtain(request);
                return;
            }
            String app = request.getData().getString("packageName") + "/";
            try {
                if (request.what == CHECK_RECEIPT) {
                    for (Map.Entry<String, String[]> receipt : receipts.entrySet()) {
                        if (receipt.getKey().startsWith(app)) {
                            answer(request, 0, receipt.getValue()[0], receipt.getValue()[1]);
                            return;
                        }
                    }
                    answer(request, NO_RECEIPT, null, null);
                } else {
                    String[] receipt = receipts.remove(app + request.getData().getString("itemId"));
                    answer(request, receipt != null ? 0 : NO_RECEIPT, null, null);
                }
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
