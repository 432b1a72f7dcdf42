/*
 * Plain stand-in for Razorpay checkout, a billing service that is not rebuilt here: it never
 * takes a payment, and every checkout ends unpaid with an error reported to the activity.
 */
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** Opens a checkout; in this build every checkout is reported as not paid. */
public class Checkout {

    /** The options are missing or hold no positive amount. */
    private static final int INVALID_OPTIONS = 3;
    /** No payment can be taken in this build. */
    private static final int PAYMENT_UNAVAILABLE = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int imageResource;

    /** Sets the drawable shown as the merchant logo. */
    public void setImage(int imageResource) {
        this.imageResource = imageResource;
    }

    /**
     * Starts a checkout for the options. No payment is taken: an activity that implements
     * {@link PaymentResultListener} gets onPaymentError posted on the main thread.
     */
    public void open(final Activity activity, JSONObject options) {
        if (activity == null) {
            throw new NullPointerException("activity must not be null");
        }
        final int code;
        final String message;
        if (options == null || options.optLong("amount", 0L) <= 0L) {
            code = INVALID_OPTIONS;
            message = "Invalid options: a positive amount is required";
        } else {
            code = PAYMENT_UNAVAILABLE;
            message = "Payment is not available in this build";
        }
        if (!(activity instanceof PaymentResultListener)) {
            return;
        }
        final PaymentResultListener listener = (PaymentResultListener) activity;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPaymentError(code, message);
            }
        });
    }
}
