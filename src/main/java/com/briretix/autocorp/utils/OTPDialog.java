package com.briretix.autocorp.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.briretix.autocorp.R;
import com.briretix.autocorp.font.EditTextLato;
import com.briretix.autocorp.font.TextViewLatoBold;

/**
 * Asks for the pickup OTP and checks it locally against the code given by setOtp. Only a match
 * reaches the listener; the dialog stays open either way and the caller dismisses it.
 */
public class OTPDialog extends Dialog {

    private String otp;
    private OTPStatusListener otpStatusListener;

    public OTPDialog(Context context) {
        super(context, R.style.Theme_Dialog);
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setOtpStatusListener(OTPStatusListener otpStatusListener) {
        this.otpStatusListener = otpStatusListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_otp);
        final EditTextLato etOtp = (EditTextLato) findViewById(R.id.et_otp);
        TextViewLatoBold tvVerify = (TextViewLatoBold) findViewById(R.id.tv_verify);
        tvVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String typed = etOtp.getText().toString().trim();
                // An unset code matches nothing, not even an empty entry.
                if (otp != null && typed.length() > 0 && typed.equals(otp.trim())) {
                    if (otpStatusListener != null) {
                        otpStatusListener.onSuccess();
                    }
                } else {
                    etOtp.setError("Invalid OTP");
                    etOtp.requestFocus();
                }
            }
        });
    }

    public interface OTPStatusListener {
        void onSuccess();
    }
}
