/*
 * Stand-in for EasyPermissions (pub.devrel.easypermissions), written from this project's callers.
 * A dialog that sends the user to this app's system settings page to grant a permission denied for good.
 */
package pub.devrel.easypermissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public class AppSettingsDialog {

    private final Fragment mHost;
    private final String mRationale;
    private final String mTitle;
    private final String mPositiveButton;
    private final String mNegativeButton;
    private final DialogInterface.OnClickListener mNegativeListener;
    private final int mRequestCode;

    private AppSettingsDialog(Builder builder) {
        mHost = builder.mHost;
        mRationale = builder.mRationale;
        mTitle = builder.mTitle;
        mPositiveButton = builder.mPositiveButton;
        mNegativeButton = builder.mNegativeButton;
        mNegativeListener = builder.mNegativeListener;
        mRequestCode = builder.mRequestCode;
    }

    /**
     * The positive button opens the app's settings page with startActivityForResult(requestCode), so the
     * host's onActivityResult hears the return.
     */
    public void show() {
        final Context context = mHost.getActivity();
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(mTitle)
                .setMessage(mRationale)
                .setPositiveButton(mPositiveButton != null ? mPositiveButton : context.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        .setData(Uri.fromParts("package", context.getPackageName(), null));
                                mHost.startActivityForResult(intent, mRequestCode);
                            }
                        })
                .setNegativeButton(mNegativeButton != null ? mNegativeButton : context.getString(android.R.string.cancel),
                        mNegativeListener)
                .show();
    }

    public static class Builder {
        private final Fragment mHost;
        private final String mRationale;
        private String mTitle;
        private String mPositiveButton;
        private String mNegativeButton;
        private DialogInterface.OnClickListener mNegativeListener;
        private int mRequestCode = -1;

        public Builder(Fragment host, String rationale) {
            mHost = host;
            mRationale = rationale;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setPositiveButton(String positiveButton) {
            mPositiveButton = positiveButton;
            return this;
        }

        public Builder setNegativeButton(String negativeButton, DialogInterface.OnClickListener listener) {
            mNegativeButton = negativeButton;
            mNegativeListener = listener;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
