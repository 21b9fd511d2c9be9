/*
 * Gates game launch on runtime permissions. Each onResume uses the map loaded in onCreate to
 * either send the launch acknowledgement, show an education dialog that leads to a system
 * permission request, or show a settings dialog when nothing can be asked again. The result
 * handler records each asked permission's rationale and asked state, then either acknowledges
 * launch or sets isErrorInPermission and shows a dialog again. Dialogs are built on demand, kept
 * in fields and dismissed in onPause, so every resume re-evaluates. An optional-only mode, driven
 * by PermissionManager.askOnlyOptionalPermissions and a shared-preference marker, asks optional
 * permissions once and then acknowledges launch whatever the outcome.
 */
package com.veldatro.plugins.permission;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.veldatro.plugins.R;
import com.veldatro.plugins.utilities.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PermissionOnStartFragment extends Fragment {

    static final String FRAGMENT_NAME = "RGPermissionManagerFragment";
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; a result with
     * another code skips the per-permission bookkeeping but still runs the launch-or-dialog
     * decision.
     */
    private final static int REQUEST_CODE = 12345698;
    /**
     * Set when a normal (not optional-only) result leaves required permissions ungranted; it
     * switches the education dialog to the settings wording with Retry and Quit buttons.
     */
    private boolean isErrorInPermission = false;
    /**
     * Keyed by permission name; onRequestPermissionsResult looks up each returned name here.
     */
    private HashMap<String, PermissionInfo> permissionsMap;
    private AlertDialog appSettingsDialog, educationDialog;
    /**
     * Set by onResume in optional-only mode; makes the result handler acknowledge launch instead
     * of enforcing required permissions.
     */
    private boolean isAskingOptionalPermissionOnly;

    public PermissionOnStartFragment() {
    }

    /**
     * When nothing qualifies, no system request is made, so no result callback will arrive and
     * launch is acknowledged here directly.
     */
    private void askPermissions() {
        String[] permissionArray = getPermissionsToAsk();
        if (permissionArray.length > 0) {
            requestPermissions(permissionArray, REQUEST_CODE);
        } else {
            PermissionManager.sendGameLaunchAckToUnity(getActivity());
        }
    }

    /**
     * Only ungranted permissions qualify. A required one qualifies if the system would show a
     * rationale or it was never asked; e.g. required, asked before and now without rationale gives
     * false || false = false. An optional one qualifies only if never asked.
     */
    private boolean canAskPermission(PermissionInfo permissionInfo) {
        boolean canAsk = false;
        if (!PermissionManager.isPermissionGranted(getActivity(), permissionInfo.getName())) {
            if (permissionInfo.isRequired()) {
                canAsk = canShowRationalDialog(permissionInfo.getName()) || !permissionInfo.isHasAskedAlready(getActivity());
            } else {
                canAsk = !permissionInfo.isHasAskedAlready(getActivity());
            }
        }
        return canAsk;
    }

    /**
     * True as soon as one entry qualifies; an empty map gives false.
     */
    private boolean canAskPermissions(HashMap<String, PermissionInfo> permissionsMap) {
        boolean canAsk = false;
        for (PermissionInfo permissionInfo : permissionsMap.values()) {
            if (canAskPermission(permissionInfo)) {
                canAsk = true;
                break;
            }
        }
        return canAsk;
    }

    private boolean canShowRationalDialog(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
    }

    private void closeGame() {
        getActivity().finish();
    }

    /**
     * Back shows a toast, and returning true for every key consumes all key events, so keys cannot
     * close the dialog.
     */
    private DialogInterface.OnKeyListener getOnKeyListener() {
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Util.showToast(getActivity(), "Sorry! You Cannot Go Back At This Stage", Toast.LENGTH_SHORT);
                }
                return true;
            }
        };
    }

    /**
     * Required permissions are included every time they are ungranted. Optional ones use the
     * stored rationale flag set in onRequestPermissionsResult, not a live check. Array order
     * follows HashMap iteration order.
     */
    private String[] getPermissionsToAsk() {
        List<String> permissionsToAsk = new ArrayList<>();
        for (PermissionInfo permissionInfo : permissionsMap.values()) {
            if (!PermissionManager.isPermissionGranted(getActivity(), permissionInfo.getName())) {
                if (permissionInfo.isRequired()) {
                    //Required permission, so asking each and every time
                    permissionsToAsk.add(permissionInfo.getName());
                } else {
                    //Optional permission, asked only if not asked before and no rationale is pending
                    if (!permissionInfo.isCanShowRationalDialog() && !permissionInfo.isHasAskedAlready(getActivity())) {
                        permissionsToAsk.add(permissionInfo.getName());
                    }
                }
            }
        }
        return permissionsToAsk.toArray(new String[permissionsToAsk.size()]);
    }

    /**
     * A stored value of 1 marks the optional-only round as done; written by
     * setOptionalPermissionAlreadyAsked after that round's result.
     */
    private boolean isOptionalPermissionAlreadyAsked() {
        return Util.getIntFromSharedPref(getActivity(), "rg_permission_pref_optional_asked") == 1;
    }

    /**
     * Each ungranted permission becomes "<br/><b>name</b>: message". Required entries come first
     * and optional never-asked ones are appended after them. A null map gives an empty string.
     */
    private String prepareTextForEducationPopup(HashMap<String, PermissionInfo> permissionsMap) {
        StringBuilder str = new StringBuilder();
        StringBuilder optionalPermissionsStr = new StringBuilder();
        if (permissionsMap != null) {
            for (PermissionInfo permissionInfo : permissionsMap.values()) {
                if (!PermissionManager.isPermissionGranted(getActivity(), permissionInfo.getName())) {
                    if (permissionInfo.isRequired()) {
                        str.append("<br/>").append("<b>" + permissionInfo.getDisplayableName() + "</b>").append(": ").append(permissionInfo.getEducationMessage());
                    } else {
                        if (!permissionInfo.isHasAskedAlready(getContext())) {
                            optionalPermissionsStr.append("<br/>").append("<b>" + permissionInfo.getDisplayableName() + "</b>").append(": ").append(permissionInfo.getEducationMessage());
                        }
                    }
                }
            }
        }
        str.append(optionalPermissionsStr);
        return str.toString();
    }

    private static void printLog(String s) {
        Log.d("RG_Permission", s);
    }

    private void setOptionalPermissionAlreadyAsked() {
        Util.putIntInSharedPref(getActivity(), "rg_permission_pref_optional_asked", 1);
    }

    /**
     * Used when no permission can be asked again: positive opens app settings, negative finishes
     * the activity; on return, onResume checks again.
     */
    private void showAppSettingsDialog() {
        String message = getString(R.string.app_settings_popup_message) + prepareTextForEducationPopup(permissionsMap);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        alertBuilder.setTitle(R.string.app_settings_popup_title);
        // The message mixes resource text with the HTML from prepareTextForEducationPopup, so it
        // is rendered with Html.fromHtml.
        alertBuilder.setMessage(Html.fromHtml(message));
        alertBuilder.setPositiveButton(R.string.rg_app_settings, new AppSettingsPopupDialogListener());
        alertBuilder.setNegativeButton(R.string.rg_quit, new AppSettingsPopupDialogListener());
        alertBuilder.setCancelable(false);

        appSettingsDialog = alertBuilder.create();
        appSettingsDialog.setOnKeyListener(getOnKeyListener());
        appSettingsDialog.show();
    }

    /**
     * In the first round only OK is offered, which leads to askPermissions. After a failed
     * required request, Retry asks again and Quit finishes the activity.
     */
    private void showEducationDialog() {
        String message = isErrorInPermission ? getString(R.string.app_settings_popup_message) : getString(R.string.education_popup_message);
        message += prepareTextForEducationPopup(permissionsMap);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        alertBuilder.setMessage(Html.fromHtml(message));
        alertBuilder.setCancelable(false);
        if (isErrorInPermission) {
            alertBuilder.setTitle(R.string.app_settings_popup_title);
            alertBuilder.setPositiveButton(R.string.rg_retry, new EducationPopupDialogListener());
            alertBuilder.setNegativeButton(R.string.rg_quit, new EducationPopupDialogListener());
        } else {
            alertBuilder.setTitle(R.string.education_popup_title);
            alertBuilder.setPositiveButton(android.R.string.ok, new EducationPopupDialogListener());
        }

        educationDialog = alertBuilder.create();
        educationDialog.setOnKeyListener(getOnKeyListener());
        educationDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map must be loaded before onResume and the dialogs read it; onCreate always runs
        // first.
        permissionsMap = PermissionManager.getPermissionsMap(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty transparent view: the fragment shows nothing itself, and all interaction goes
        // through the dialogs.
        View view = new View(getActivity());
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    /**
     * Dialogs are dismissed when paused, e.g. when the settings screen opens; onResume rebuilds
     * whichever one is still needed.
     */
    @Override
    public void onPause() {
        printLog("Called pause");
        super.onPause();
        if (appSettingsDialog != null) {
            appSettingsDialog.dismiss();
        }
        if (educationDialog != null) {
            educationDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        printLog("onRequestPermissionsResult()->>called, Permissions: " + Arrays.toString(permissions));
        if (requestCode == REQUEST_CODE) {
            // Each returned name is expected to be a key of permissionsMap, because only names
            // taken from it are requested.
            for (String permissionAsked : permissions) {
                PermissionInfo permissionInfo = permissionsMap.get(permissionAsked);
                // The rationale state is captured right after the result; getPermissionsToAsk
                // later reads it for optional permissions.
                permissionInfo.setCanShowRationalDialog(canShowRationalDialog(permissionInfo.getName()));
                permissionInfo.setHasAskedAlready(getActivity());
            }
        } else {
            printLog("Request Code is not matched: " + requestCode);
        }
        for (PermissionInfo permissionInfo : permissionsMap.values()) {
            printLog("Permission Check: " + permissionInfo.toString());
        }
        // The optional-only round ends here: mark it done and acknowledge launch regardless of
        // grant results.
        if (isAskingOptionalPermissionOnly) {
            setOptionalPermissionAlreadyAsked();
            PermissionManager.sendGameLaunchAckToUnity(getActivity());
        } else {
            if (PermissionManager.isAllRequiredPermissionsGranted(getActivity())) {
                printLog("All Required Permissions Granted, Allowing game to Procees");
                PermissionManager.sendGameLaunchAckToUnity(getActivity());
            } else {
                // E.g. a required permission denied while a rationale is still allowed leads to
                // the education dialog with Retry; if it can no longer be asked, the settings
                // dialog follows.
                isErrorInPermission = true;
                if (canAskPermissions(permissionsMap)) {
                    showEducationDialog();
                } else {
                    printLog("Show App settings dialog");
                    showAppSettingsDialog();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //Runtime permissions exist only from API 23 onwards
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PermissionManager.sendGameLaunchAckToUnity(getActivity());
        } else {
            // Optional-only mode runs only until the shared-preference marker is written.
            if (PermissionManager.askOnlyOptionalPermissions && !isOptionalPermissionAlreadyAsked()) {
                //First time asking optional permission
                isAskingOptionalPermissionOnly = true;
                // The isShowing checks keep a second dialog from being stacked if one is still
                // visible.
                if (canAskPermissions(permissionsMap) && (educationDialog == null || !educationDialog.isShowing())) {
                    showEducationDialog();
                } else {
                    PermissionManager.sendGameLaunchAckToUnity(getActivity());
                }
            } else {

                // Normal mode re-evaluates on every resume, including the return from the settings
                // screen.
                if (PermissionManager.isAllRequiredPermissionsGranted(getActivity())) {
                    PermissionManager.sendGameLaunchAckToUnity(getActivity());
                } else {
                    if (canAskPermissions(permissionsMap)) {
                        if (educationDialog == null || !educationDialog.isShowing())
                            showEducationDialog();
                    } else {
                        if (appSettingsDialog == null || !appSettingsDialog.isShowing())
                            showAppSettingsDialog();
                    }
                }
            }
        }
    }

    /**
     * Positive opens settings, and the game continues through onResume on return. Neutral is only
     * logged; this dialog sets no neutral button.
     */
    private class AppSettingsPopupDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    printLog("BUTTON_POSITIVE Pressed");
                    Util.openAppSettings(((AlertDialog) dialog).getContext());
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    printLog("BUTTON_NEUTRAL Pressed");
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    printLog("BUTTON_NEGATIVE Pressed");
                    closeGame();
                    break;
            }
        }
    }

    /**
     * Positive starts the system request before dismissing; the outcome arrives in
     * onRequestPermissionsResult.
     */
    private class EducationPopupDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    printLog("BUTTON_POSITIVE Pressed");
                    askPermissions();
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    printLog("BUTTON_NEUTRAL Pressed");
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    closeGame();
                    printLog("BUTTON_NEGATIVE Pressed");
                    break;
            }
        }
    }
}
