/*
 * Stand-in for the TedPermission library, which no registry serves: checks a set of runtime
 * permissions and reports which are granted.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/** Entry point: {@code TedPermission.with(context)...check()}. */
public final class TedPermission {

    private TedPermission() {
    }

    /** Starts a permission check for the context. */
    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Collects the permissions and the listener, then runs the check. */
    public static final class Builder {
        private final Context context;
        private PermissionListener listener;
        private String deniedMessage;
        private String[] permissions = new String[0];

        Builder(Context context) {
            this.context = context;
        }

        /** Sets the listener that receives the result. */
        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        /** Sets the message shown as a toast when a permission is refused. */
        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        /** Sets the permissions to check. */
        public Builder setPermissions(String... permissions) {
            this.permissions = permissions != null ? permissions : new String[0];
            return this;
        }

        /**
         * Checks every permission and calls the listener: granted when all are, denied with the
         * refused ones otherwise (showing the denied message, when one is set).
         *
         * @throws IllegalStateException when no listener was set
         */
        public void check() {
            if (listener == null) {
                throw new IllegalStateException("setPermissionListener must be called before check");
            }
            List<String> denied = new ArrayList<String>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
                return;
            }
            if (!TextUtils.isEmpty(deniedMessage)) {
                Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
            }
            listener.onPermissionDenied(denied);
        }
    }
}
