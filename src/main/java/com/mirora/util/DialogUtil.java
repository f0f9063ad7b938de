/*
 * Gathers static helpers that share no state. The AlertDialog builders go through build, so
 * titles, messages, views and buttons are wired the same way. The rest are whole-file byte reads
 * and writes (getFileMd5 reads through readFile), an APK icon loader, an active-network classifier
 * and dp-to-pixel rounding.
 */
package com.mirora.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/** Dialogs, toasts, whole-file reads and writes, file MD5, APK icons, network state, dp to px. */
public class DialogUtil {
    /** checkNetworkState results. */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WIFI = 2;

    /** A dialog (no title) showing view; the caller shows it. */
    public static Dialog createDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }

    /** A message dialog with an OK button; the caller shows it. */
    public static Dialog createDialog(Activity activity, String message) {
        // The OK button gets no listener, so pressing it only closes the dialog.
        return build(activity, null, message, null, activity.getString(android.R.string.ok), null, null);
    }

    /** Builds and shows a dialog; negative may be null for a single button. */
    public static Dialog createChoiceDialog(Activity activity, String title, String message, String positive, String negative,
            DialogInterface.OnClickListener listener) {
        Dialog dialog = build(activity, title, message, null, positive, negative, listener);
        dialog.show();
        return dialog;
    }

    public static void showConfirmDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
        createChoiceDialog(activity, title, message, activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel), listener);
    }

    public static void showNormalDialog(Activity activity, String title, String message, View view, String positive, String negative,
            DialogInterface.OnClickListener listener) {
        build(activity, title, message, view, positive, negative, listener).show();
    }

    /** Shows dialog unless the activity is finishing; cancelOnTouchOutside says whether a touch outside closes it. */
    public static void showDialog(Activity activity, Dialog dialog, boolean cancelOnTouchOutside) {
        // A null dialog is skipped too, so callers may pass one that was never created.
        if (dialog != null && !activity.isFinishing()) {
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            dialog.show();
        }
    }

    private static AlertDialog build(Context context, String title, String message, View view, String positive, String negative,
            DialogInterface.OnClickListener listener) {
        // The same listener serves both buttons; its which argument, BUTTON_POSITIVE or
        // BUTTON_NEGATIVE, tells them apart, as PoiLinkConfirmListener does.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(view)
                .setPositiveButton(positive, listener);
        if (negative != null) {
            builder.setNegativeButton(negative, listener);
        }
        return builder.create();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5 px, where truncating 4.5 would give 4.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            // read may return fewer bytes than asked, so the loop keeps reading into the unfilled
            // tail until the buffer is full.
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                // At end of stream reading stops; any bytes not reached stay zero in the returned
                // array.
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return data;
        } finally {
            in.close();
        }
    }

    /** Writes data to path, replacing the file (or appending when replace is false); false on failure. */
    public static boolean writeFile(String path, byte[] data, boolean replace) {
        try {
            // The second argument means append, hence the negation: replace true truncates the
            // file, and replace false adds data at its end.
            FileOutputStream out = new FileOutputStream(path, !replace);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            // Failures to open, write or close all land here as false; no exception reaches the
            // caller.
            return false;
        }
    }

    /** The file's MD5 as 32 lower-case hex digits. */
    public static String getFileMd5(String path) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(readFile(new File(path)));
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Masking with 0xff makes the byte non-negative, so a byte of -1 formats as ff and
                // each of the 16 bytes gives exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // A missing MD5 provider is reported through the method's IOException, so callers
            // handle one exception type.
            throw new IOException(e);
        }
    }

    /** The icon of an APK file as a BitmapDrawable; IOException when the file is not a readable APK. */
    public static Drawable getApkIcon(Context context, String apkPath) throws IOException {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            throw new IOException("not an APK: " + apkPath);
        }
        ApplicationInfo app = info.applicationInfo;
        // Pointing both source paths at the archive lets loadIcon read the icon from the APK's own
        // resources rather than from an installed package.
        app.sourceDir = apkPath;
        app.publicSourceDir = apkPath;
        Drawable icon = app.loadIcon(pm);
        if (icon instanceof BitmapDrawable) {
            return icon;
        }
        // Drawables without a natural size report -1, so each side is raised to at least 1 pixel,
        // as createBitmap needs positive sizes.
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, w, h);
        icon.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** NETWORK_NONE, NETWORK_MOBILE or NETWORK_WIFI for the active network. */
    public static int checkNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Every connected type other than Wi-Fi, such as ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }
}
