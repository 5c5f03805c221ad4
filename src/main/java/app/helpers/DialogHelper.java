/*
 * Static helpers that build and show the app's dialogs and toasts, and open the dialer.
 * showLogoutRequiredDialog, showOtpDialog and showAlertDialog share one setup: untitled, centred,
 * full-screen, transparent-backed and not cancelable, so the user leaves each through its single
 * listener-wired button. The two builder methods return unshown dialog builders whose cancel does
 * nothing, leaving buttons and show() to the caller. placeCall bumps a shared-preferences call
 * counter and logs an analytics event before opening the dialer.
 */
package app.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.ui.listeners.DialogActionListener;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.data_model.AlertDialogContent;

public final class DialogHelper {
    @SuppressLint({"StaticFieldLeak"})
    public static void placeCall(Context context, String str, String str2) {
        new CommonHelper();
        if (!TextUtils.isEmpty(str2)) {
            str2 = str2.replaceAll("[^0-9+]+", "");
        }
        if (str != null && !TextUtils.isEmpty(str)) {
            str.replaceAll("[^0-9+]+", "");
        }
        // The counter advances only while in-app review is enabled, and commit() writes it
        // synchronously before the dialer opens.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
        if (sharedPreferences.getBoolean("is_in_app_review_enabled", false)) {
            sharedPreferences.edit().putInt("call_made_count", sharedPreferences.getInt("call_made_count", 0) + 1).commit();
        }
        AnalyticsTracker.getInstance(context).logEvent("Call Via", "Carrier", "");
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent = new Intent("android.intent.action.DIAL");
        intent.setData(Uri.parse("tel:" + str2));
        context.startActivity(intent);
    }

    public static void showToast(Context context, String str) {
        // A null context or message is ignored instead of throwing; duration 0 is
        // Toast.LENGTH_SHORT.
        if (context == null || str == null) {
            return;
        }
        Toast.makeText(context, str, 0).show();
    }

    public static AlertDialog.Builder createDeleteReminderDialog(Context context) {
        // A null context fails fast with a descriptive NullPointerException before any builder is
        // created.
        if (context == null) {
            throw new NullPointerException("Context should not be null");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Do you want to remove this \nreminder?").setTitle("Delete Reminder");
        builder.setOnCancelListener(new NoOpCancelListener());
        return builder;
    }

    public static void showLogoutRequiredDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView or
        // Android raises an error.
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_logout_required);
        Window window = dialog.getWindow();
        // Gravity 17 is CENTER, and the later -1 by -1 layout is MATCH_PARENT both ways, so the
        // transparent window shows only what the layout draws.
        window.setGravity(17);
        dialog.setCanceledOnTouchOutside(false);
        // Back presses and outside touches are ignored, so the Logout button is the user's only
        // exit.
        dialog.setCancelable(false);
        window.setLayout(-1, -1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        LatoTextView latoTextView = (LatoTextView) dialog.findViewById(R.id.description);
        LatoTextView latoTextView2 = (LatoTextView) dialog.findViewById(R.id.dialog_button);
        latoTextView.setText("An extra layer of security to the anywhere.app App with two-step authentication has been added. Please logout & re-login");
        latoTextView2.setText("Logout");
        // DialogActionListener is given action 2 plus the activity and dialog it acts on.
        latoTextView2.setOnClickListener(new DialogActionListener(2, activity, dialog));
        dialog.show();
    }

    public static void showOtpDialog(Activity activity, String str) {
        Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.otp_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setGravity(17);
        window.setLayout(-1, -1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Both views are cast to LatoTextView, so the OTP layout must declare them with that type
        // or a ClassCastException follows.
        TextView textView = (LatoTextView) dialog.findViewById(R.id.otp_value);
        TextView textView2 = (LatoTextView) dialog.findViewById(R.id.otp_message);
        LatoTextView latoTextView = (LatoTextView) dialog.findViewById(R.id.dialog_button);
        textView.setText("OTP Verification");
        textView2.setText(str);
        latoTextView.setText("Okay");
        latoTextView.setOnClickListener(new FinishClickListener(activity, dialog));
        dialog.show();
    }

    public static void showAlertDialog(Activity activity, AlertDialogContent alertDialogContent) {
        Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.requestWindowFeature(1);
        // Reuses the OTP layout; when getShowDefaultContent() is true, the layout's own texts stay
        // as they are.
        dialog.setContentView(R.layout.otp_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setGravity(17);
        window.setLayout(-1, -1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        if (!alertDialogContent.getShowDefaultContent()) {
            ((LatoTextView) dialog.findViewById(R.id.otp_value)).setText(alertDialogContent.getPTitle());
            ((LatoTextView) dialog.findViewById(R.id.otp_message)).setText(String.format(alertDialogContent.getPContent(), activity.getResources().getString(R.string.app_name)));
            ((LatoTextView) dialog.findViewById(R.id.dialog_button)).setText(alertDialogContent.getPButtonText());
        }
        // Default and custom content share the same LogoutClickListener, so the button acts the
        // same either way.
        dialog.findViewById(R.id.dialog_button).setOnClickListener(new LogoutClickListener(activity, dialog));
        dialog.show();
    }

    public static android.app.AlertDialog.Builder createLogoutDialogBuilder(Context context) {
        // Uses the framework AlertDialog builder, not the AppCompat one that
        // createDeleteReminderDialog returns.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setMessage("Do you want to logout?").setTitle("Logout");
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
            }
        });
        return builder;
    }

    public static Dialog showMessageDialog(Context context, String str) {
        // No theme is passed, so this dialog takes the context's default dialog theme and is not
        // stretched full-screen like the others.
        Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.message_dialog_layout);
        // Back presses and outside touches do not close it and no button is wired here, so the
        // caller must keep the returned dialog and dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.message)).setText(str);
        dialog.show();
        return dialog;
    }
}
