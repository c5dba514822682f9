/*
 * Stand-in for the permission library com.yanzhenjie.permission (the version the app calls is not
 * served). It asks no one: a request is granted or denied from Android's real permission state.
 * install() hands an APK file to the system installer.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * with(context) gives Options, and permissionSetting(context) gives a SettingService; runtime(),
 * permission(...) and install() build one-shot requests that act inside start(). A permission
 * request reports before start() returns, with no system dialog, unlike the library, which reports
 * after the user answers.
 */
public class AndPermission {

    public static Options with(Context context) {
        return new Options(context);
    }

    /**
     * @return true when a permission is denied and the system would no longer show its rationale
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !(context instanceof Activity && ((Activity) context).shouldShowRequestPermissionRationale(permission)))
                return true;
        }
        return false;
    }

    public static SettingService permissionSetting(Context context) {
        return new SettingService(context);
    }

    public static class Options {
        private final Context context;

        Options(Context context) {
            this.context = context;
        }

        public PermissionRequest runtime() {
            return new PermissionRequest(context);
        }

        public PermissionRequest permission(String... permissions) {
            return new PermissionRequest(context).permission(permissions);
        }

        public InstallRequest install() {
            return new InstallRequest(context);
        }
    }

    /**
     * Hands an APK to the system installer. From Android 7 the file goes through the app's
     * FileProvider with authority "<package>.file.path".
     */
    public static class InstallRequest {
        private final Context context;
        private File file;

        InstallRequest(Context context) {
            this.context = context;
        }

        public InstallRequest file(File file) {
            this.file = file;
            return this;
        }

        public void start() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".file.path", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static class PermissionRequest {
        private final Context context;
        private final List<String> permissions = new ArrayList<>();
        private Action<List<String>> granted;
        private Action<List<String>> denied;
        private Rationale<List<String>> rationale;

        PermissionRequest(Context context) {
            this.context = context;
        }

        public PermissionRequest permission(String... permissions) {
            this.permissions.addAll(Arrays.asList(permissions));
            return this;
        }

        public PermissionRequest rationale(Rationale<List<String>> rationale) {
            this.rationale = rationale;
            return this;
        }

        public PermissionRequest onGranted(Action<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public PermissionRequest onDenied(Action<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        public void start() {
            List<String> deniedList = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    deniedList.add(permission);
            }
            if (deniedList.isEmpty()) {
                if (granted != null) granted.onAction(permissions);
            } else if (rationale != null) {
                rationale.showRationale(context, deniedList, new RequestExecutor() {
                    // Going on still ends in onDenied with the same list, as cancel does, whereas
                    // the library's execute asks the system again and may end in onGranted.
                    public void execute() {
                        if (denied != null) denied.onAction(deniedList);
                    }

                    public void cancel() {
                        if (denied != null) denied.onAction(deniedList);
                    }
                });
            } else if (denied != null) {
                denied.onAction(deniedList);
            }
        }
    }

    /** Opens the app's page in the system settings. */
    public static class SettingService {
        private final Context context;

        SettingService(Context context) {
            this.context = context;
        }

        public void execute() {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
