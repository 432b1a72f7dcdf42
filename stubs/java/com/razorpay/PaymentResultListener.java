/*
 * Plain stand-in for Razorpay checkout, a billing service that is not rebuilt here: the
 * callback an activity implements to hear how a checkout ended.
 */
package com.razorpay;

/** Implemented by the activity that opens a {@link Checkout}. */
public interface PaymentResultListener {
    /** The payment went through. */
    void onPaymentSuccess(String razorpayPaymentID);

    /** The payment did not go through. */
    void onPaymentError(int code, String response);
}
