package pub.devrel.easypermissions;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Stand-in for easypermissions' framework-Fragment API (served 3.0.0 is AndroidX-only): dialog that opens the app's settings page. */
public class AppSettingsDialog {
    private final Context context;
    private final CharSequence title;
    private final CharSequence rationale;
    private final CharSequence positiveButton;

    private AppSettingsDialog(Context context, CharSequence title, CharSequence rationale, CharSequence positiveButton) {
        this.context = context;
        this.title = title;
        this.rationale = rationale;
        this.positiveButton = positiveButton;
    }

    /**
     * Opens the settings page straight from this dialog, and no result comes back to the caller;
     * easypermissions starts that page with startActivityForResult, so the caller gets
     * onActivityResult with the settings request code when the user returns.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence rationale;
        private CharSequence positiveButton;

        public Builder(Fragment fragment) {
            this.context = fragment.getActivity();
        }

        public Builder setTitle(int resId) {
            title = context.getString(resId);
            return this;
        }

        public Builder setRationale(int resId) {
            rationale = context.getString(resId);
            return this;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setPositiveButton(int resId) {
            positiveButton = context.getString(resId);
            return this;
        }

        public AppSettingsDialog build() {
            CharSequence button = positiveButton != null ? positiveButton : context.getString(android.R.string.ok);
            return new AppSettingsDialog(context, title, rationale, button);
        }
    }
}
