/*
 * Decides which runtime permissions the game needs and adds the fragments that request them,
 * caching the result in static state shared across calls. The set comes from a JSON list sent by
 * Unity (stored by askOnlyOptionalPermissions) when one is present. Otherwise it comes from the
 * required and optional comma-separated lists in the application's meta-data. Each entry must be
 * declared in the manifest and have a bundled display name. getPermissionsMap builds the map once
 * and then reuses it, so a list must be supplied before the first build to take effect;
 * sendGameLaunchAckToUnity removes the start-up fragment and tells Unity to start the game.
 */
package com.veldatro.plugins.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldatro.plugins.R;
import com.veldatro.plugins.utilities.UnityController;

import java.util.ArrayList;
import java.util.HashMap;

public class PermissionManager {

    /**
     * Meta-data keys whose values are comma-separated permission names; spaces and newlines are
     * stripped during parsing.
     */
    private static final String KEY_REQUIRED_PERMISSIONS = "rg_permissions_required";
    private static final String KEY_OPTIONAL_PERMISSIONS = "rg_permissions_optional";
    /**
     * Set on every askOnlyOptionalPermissions call, before the start-up fragment is added.
     */
    static boolean askOnlyOptionalPermissions;
    /**
     * Cache keyed by manifest permission name; once non-null it is never rebuilt.
     */
    private static HashMap<String, PermissionInfo> permissionsMap;
    /**
     * Permissions from Unity; when non-empty they replace the meta-data lists and are all parsed
     * as optional.
     */
    private static ArrayList<String> permissionsToAskList;

    public static void askOnlyOptionalPermissions(
            final Context context,
            String permissionsJson,
            boolean askOnlyOptionalPermissions) {
        // A null or empty JSON, or one that fails to parse, leaves any earlier list in place.
        if (permissionsJson != null && !permissionsJson.isEmpty()) {
            try {
                Gson gson = new Gson();
                permissionsToAskList =
                        gson.fromJson(permissionsJson, new TypeToken<ArrayList<String>>() {
                        }.getType());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        PermissionManager.askOnlyOptionalPermissions = askOnlyOptionalPermissions;
        askPermissions(context);
    }

    public static void askOnlyOptionalPermissions(
            final Context context,
            boolean askOnlyOptionalPermissions) {
        askOnlyOptionalPermissions(context, null, askOnlyOptionalPermissions);
    }

    public static void askPermissions(final Context context) {
        // The context must be an Activity; the fragment goes over the content view under a fixed
        // tag so that sendGameLaunchAckToUnity can find and remove it.
        FragmentManager manager = ((Activity) context).getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment permissionFragment = new PermissionOnStartFragment();
        transaction
                .add(android.R.id.content, permissionFragment, PermissionOnStartFragment.FRAGMENT_NAME)
                .commit();
    }

    public static void askPermissions(final Context context, Bundle bundle) {
        FragmentManager manager = ((Activity) context).getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        PermissionOnStartFragment permissionFragment = new PermissionOnStartFragment();
        permissionFragment.setArguments(bundle);
        transaction
                .add(android.R.id.content, permissionFragment, PermissionOnStartFragment.FRAGMENT_NAME)
                .commit();
    }

    public static void askSelectivePermission(
            final Context context,
            String gameObject,
            String functionName,
            String eduMessg,
            String settingsMessage,
            String permission) {
        Bundle bundle = new Bundle();
        bundle.putString("permissionName", permission);
        bundle.putString("gameObject", gameObject);
        bundle.putString("functionName", functionName);
        bundle.putString("educationalMessage", eduMessg);
        bundle.putString("appSettingsMessage", settingsMessage);

        // A separate fragment type from the start-up flow, added under its own tag, so that one
        // permission can be requested on demand.
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.setArguments(bundle);
        FragmentManager manager = ((Activity) context).getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction
                .add(android.R.id.content, fragment, PermissionRequestFragment.FRAGMENT_NAME)
                .commit();
    }

    /**
     * True only when the permission is not granted and a request could still show the system
     * dialog: rationale shown gives true, never asked (rationale false, stored flag 0) gives true,
     * and denied permanently (rationale false, flag 1) gives false.
     */
    public static boolean canAskPermission(final Context context, String permissionName) {
        PermissionInfo info = new PermissionInfo(permissionName);
        if (isPermissionGranted(context, info.getName())) {
            return false;
        } else {
            boolean canShowRationalDialog =
                    canShowRationalDialog((Activity) context, info.getName());
            return canShowRationalDialog || !info.isHasAskedAlready(context);
        }
    }

    public static boolean canShowRationalDialog(
            final Activity context,
            String permissionName) {
        return ActivityCompat.shouldShowRequestPermissionRationale(context, permissionName);
    }

    /**
     * Returns null when the key is absent or the lookup fails; a missing meta-data bundle throws
     * inside the try and is caught, so callers get a string or null.
     */
    private static String getMetaData(final Context context, String key) {
        String value = null;
        try {
            ApplicationInfo ai =
                    context.getPackageManager()
                            .getApplicationInfo(
                                    context.getPackageName(),
                                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            value = bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            printLog("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (Exception e) {
            printLog(
                    "Failed to load meta-data, Message: " + e.getMessage());
        } catch (Error e) {
            printLog("Failed to load meta-data, Message: " + e.getMessage());
        }
        return value;
    }

    private static String getPermissionDescription(final Context context, String permission) {
        // Null pointer will be thrown if Context is null
        switch (permission) {
            case "android.permission.WRITE_EXTERNAL_STORAGE": {
                return context.getString(R.string.rg_perm_desc_write_external_storage);
            }
            case "android.permission.ACCESS_COARSE_LOCATION":
            case "android.permission.ACCESS_FINE_LOCATION": {
                return context.getString(R.string.rg_perm_desc_access_location);
            }
            case "android.permission.BLUETOOTH": {
                return context.getString(R.string.rg_perm_desc_bluetooth);
            }
            case "android.permission.CAMERA": {
                return context.getString(R.string.rg_perm_desc_camera);
            }
            case "android.permission.READ_PHONE_STATE": {
                return context.getString(R.string.rg_perm_desc_read_phone_state);
            }
            case "android.permission.GET_ACCOUNTS": {
                return context.getString(R.string.rg_perm_desc_get_accounts);
            }
            case "android.permission.RECORD_AUDIO": {
                return context.getString(R.string.rg_perm_desc_record_audio);
            }
            default:
                return null;
        }
    }

    private static String getPermissionName(final Context context, String permission) {
        // Null pointer will be thrown if Context is null
        switch (permission) {
            case "android.permission.WRITE_EXTERNAL_STORAGE": {
                return context.getString(R.string.rg_perm_name_write_external_storage);
            }
            case "android.permission.ACCESS_COARSE_LOCATION":
            case "android.permission.ACCESS_FINE_LOCATION": {
                return context.getString(R.string.rg_perm_name_access_location);
            }
            case "android.permission.BLUETOOTH": {
                return context.getString(R.string.rg_perm_name_bluetooth);
            }
            case "android.permission.CAMERA": {
                return context.getString(R.string.rg_perm_name_camera);
            }
            case "android.permission.READ_PHONE_STATE": {
                return context.getString(R.string.rg_perm_name_read_phone_state);
            }
            case "android.permission.GET_ACCOUNTS": {
                return context.getString(R.string.rg_perm_name_get_accounts);
            }
            case "android.permission.RECORD_AUDIO": {
                return context.getString(R.string.rg_perm_name_record_audio);
            }
            default:
                return null;
        }
    }

    protected static HashMap<String, PermissionInfo> getPermissionsMap(Context context) {
        // Built only on first use; later changes to permissionsToAskList or the meta-data are not
        // picked up.
        if (permissionsMap == null) {
            permissionsMap = parseAllPermissionsFromManifest(context);
        }

        return permissionsMap;
    }

    public static boolean isAllRequiredPermissionsGranted(final Context context) {
        // Below API 23 permissions are granted at install, so there is nothing to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (permissionsMap == null) {
            permissionsMap = getPermissionsMap(context);
        }

        if (permissionsMap == null) {
            PermissionManager.printLog("Permission Map is Null, So cannot check Permissions");
            return true;
        }

        // Returns false at the first required permission not granted; on API 25 or higher a
        // missing required WRITE_EXTERNAL_STORAGE is logged and skipped, while a missing required
        // CAMERA returns false. A map built from the Unity list has nothing required, so the
        // result is true.
        for (PermissionInfo info : permissionsMap.values()) {

            if (info.isRequired() && !isPermissionGranted(context, info.getName())) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                        && info.isRequired()
                        && info.getName()
                        .equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE")) {

                    PermissionManager.printLog(
                            "Will not ask Write external Storage permission, device API is >= 25");
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isPermissionExistInManifest(Context context, String permissionName) {
        try {
            PackageInfo info =
                    context.getPackageManager()
                            .getPackageInfo(
                                    context.getPackageName(),
                                    PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none, and any lookup error
            // also yields false.
            if (info.requestedPermissions != null) {
                for (String item : info.requestedPermissions) {
                    if (item.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    protected static boolean isPermissionGranted(final Context context, String permissionName) {
        return ActivityCompat.checkSelfPermission(context, permissionName)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static HashMap<String, PermissionInfo> parseAllPermissionsFromManifest(Context context) {
        // Unity's list is joined with commas so it goes through the same parser as the meta-data
        // strings.
        if (permissionsToAskList != null && permissionsToAskList.size() > 0) {
            StringBuilder permissionToAsk = new StringBuilder();
            for (int i = 0; i < permissionsToAskList.size(); i++) {
                permissionToAsk.append(permissionsToAskList.get(i));
                // This test holds for every index, so a comma follows each entry including the
                // last; String.split in parsePermissions drops the trailing empty piece.
                if (i - 1 < permissionsToAskList.size()) {
                    permissionToAsk.append(",");
                }
            }
            PermissionManager.printLog("permissionsToAskFrom Unity: " + permissionToAsk.toString());
            // Writes the static map directly as well as returning it.
            permissionsMap = parsePermissions(context, permissionToAsk.toString(), false);
        } else {
            String required = getMetaData(context, KEY_REQUIRED_PERMISSIONS);
            String optional = getMetaData(context, KEY_OPTIONAL_PERMISSIONS);

            HashMap<String, PermissionInfo> requiredMap =
                    parsePermissions(context, required, true);

            HashMap<String, PermissionInfo> optionalMap =
                    parsePermissions(context, optional, false);

            permissionsMap = new HashMap<>();
            permissionsMap.putAll(requiredMap);
            // Optional entries are added last, so a permission listed under both keys ends up
            // marked optional.
            permissionsMap.putAll(optionalMap);

        }
        return permissionsMap;
    }

    private static HashMap<String, PermissionInfo> parsePermissions(
            final Context context,
            String permissions,
            boolean isRequired) {
        HashMap<String, PermissionInfo> permissionMap = new HashMap<>();

        // Null input, such as absent meta-data, gives an empty map rather than an error.
        if (permissions == null) {
            return permissionMap;
        }
        // remove all spaces and line breaks from the string
        permissions = permissions.replaceAll(" ", "").replaceAll("\n", "");

        String[] permissionsArray = permissions.split(",");

        for (String item : permissionsArray) {

            // An entry is kept only if the manifest declares it and a display name exists; each
            // rejection is logged and skipped.
            boolean permissionExistInManifest = isPermissionExistInManifest(context, item);
            if (permissionExistInManifest) {
                String permissionName = PermissionManager.getPermissionName(context, item);

                String permissionDescription =
                        PermissionManager.getPermissionDescription(context, item);

                if (permissionName != null) {
                    PermissionInfo info =
                            new PermissionInfo(
                                    item,
                                    permissionName,
                                    permissionDescription,
                                    isRequired);
                    // Copies the persisted asked flag into the field so the in-memory state and
                    // toString match storage.
                    boolean hasAskedAlready = info.isHasAskedAlready(context);
                    info.setHasAskedAlready(hasAskedAlready);
                    permissionMap.put(item, info);
                } else {
                    printLog("Permission description is not exist in Plugin, Please add in Jar file");
                }
            } else {
                printLog("Permission is not declared in manifest, Permission: " + item);
            }
        }
        return permissionMap;
    }

    private static void printLog(String text) {
        Log.d("RG_Permission", text);
    }

    protected static void sendGameLaunchAckToUnity(final Context context) {
        FragmentManager manager = ((Activity) context).getFragmentManager();
        // Finds the start-up fragment by the tag askPermissions used, removes it, then sends Unity
        // the start-game message.
        Fragment fragment = manager.findFragmentByTag(PermissionOnStartFragment.FRAGMENT_NAME);

        manager.beginTransaction().remove(fragment).commit();
        UnityController.sendMessageToUnity(
                "RGPermissionPluginObject",
                "OnAllRequiredPermissionGrantedCallback",
                "StartGameFromAndroid");
        printLog("Send Game Launch message to unity");
    }
}
