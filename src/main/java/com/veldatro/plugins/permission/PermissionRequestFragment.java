/*
 * Runs a single-permission request for a caller named by the gameObject and functionName
 * arguments. onCreate reads the permission name and HTML messages, and each onResume or permission
 * result calls showDialog to choose the next step. That step is an immediate reply if granted, an
 * education dialog whose Proceed triggers the system request, or a settings dialog when the
 * permission can no longer be asked. Replies go through sendPermissionStatusToUnity, which sends
 * the permission as a one-element JSON array and then removes this fragment by tag, ending the
 * flow.
 */
package com.veldatro.plugins.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.veldatro.plugins.R;
import com.veldatro.plugins.utilities.UnityController;
import com.veldatro.plugins.utilities.Util;

import java.util.Arrays;

public class PermissionRequestFragment extends Fragment {

    final static String FRAGMENT_NAME = "PermissionRequestFragment";
    /**
     * Matched in onRequestPermissionsResult; another code skips the state update but showDialog
     * still runs.
     */
    private static final int REQUEST_CODE = 1234598966;
    private AlertDialog appSettingsDialog, educationDialog;
    /**
     * Built from the "permissionName" argument; stays null when arguments are missing.
     */
    private PermissionInfo permissionInfo;
    /**
     * The first two name the reply target; the two messages are HTML shown in the dialogs.
     */
    private String functionName, gameObjectName, educationMessage, appSettingsMessage;

    public PermissionRequestFragment() {
    }

    private void askPermissions() {
        String[] permissionStringArray = new String[]{permissionInfo.getName()};
        requestPermissions(permissionStringArray, REQUEST_CODE);
    }

    /**
     * Askable means ungranted and either a rationale would show or it was never asked. Unlike the
     * start-up flow, required and optional permissions are not distinguished.
     */
    private static boolean canAskPermission(Activity activity, PermissionInfo permissionInfo) {
        boolean canAsk = false;
        if (!isPermissionGranted(activity, permissionInfo.getName())) {
            canAsk = PermissionManager.canShowRationalDialog(activity, permissionInfo.getName()) || !permissionInfo.isHasAskedAlready(activity);
        }
        return canAsk;
    }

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

    protected static boolean isPermissionGranted(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void printLog(String s) {
        Log.d("RG_Permission", s);
    }

    /**
     * Removes the instance registered under FRAGMENT_NAME; if nothing is found under that tag,
     * nothing is removed.
     */
    private void removeFragment() {
        FragmentManager fm = getActivity().getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_NAME);
        if (null != fragment) {
            fm.beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * The payload is the Gson JSON of a one-element PermissionInfo array, or a JSON-encoded empty
     * string when permissionInfo is null. Removal afterwards ends the request.
     */
    private void sendPermissionStatusToUnity() {
        if (permissionInfo != null) {
            PermissionInfo[] permissionArray = new PermissionInfo[]{permissionInfo};
            printLog("Returning " + new Gson().toJson(permissionArray));
            UnityController.sendMessageToUnity(gameObjectName, functionName, new Gson().toJson(permissionArray));
        } else {
            printLog("Returning null");
            UnityController.sendMessageToUnity(gameObjectName, functionName, new Gson().toJson(""));
        }
        removeFragment();
    }

    /**
     * "Not now" replies with the current status and ends the flow. The settings button leaves it
     * open, so onResume runs showDialog again on return.
     */
    private void showAppSettingDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        alertBuilder.setMessage(Html.fromHtml(appSettingsMessage));
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(R.string.app_settings_popup_title);
        alertBuilder.setPositiveButton(R.string.rg_app_settings, new AppSettingsPopupDialogListener());
        alertBuilder.setNegativeButton(R.string.rg_not_now, new AppSettingsPopupDialogListener());
        appSettingsDialog = alertBuilder.create();
        appSettingsDialog.setOnKeyListener(getOnKeyListener());
        appSettingsDialog.show();
    }

    /**
     * Does nothing while either dialog is showing, so repeated resumes do not stack dialogs.
     * Order: granted leads to a reply, askable to the education dialog, otherwise the settings
     * dialog.
     */
    private void showDialog() {
        if ((educationDialog == null || !educationDialog.isShowing()) &&
                (appSettingsDialog == null || !appSettingsDialog.isShowing())) {
            printLog("PermissionRequestFragment.showDialog()");
            if (isPermissionGranted(getActivity(), permissionInfo.getName())) {
                sendPermissionStatusToUnity();
            } else {
                if (canAskPermission(getActivity(), permissionInfo)) {
                    if (educationDialog == null || !educationDialog.isShowing())
                        showEducationDialog();
                } else {
                    if (appSettingsDialog == null || !appSettingsDialog.isShowing())
                        showAppSettingDialog();
                    else
                        sendPermissionStatusToUnity();
                }
            }
        }
    }

    /**
     * Proceed requests the permission; Not now replies with the ungranted status.
     */
    private void showEducationDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        alertBuilder.setMessage(Html.fromHtml(educationMessage));
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(R.string.education_popup_title);
        alertBuilder.setPositiveButton(R.string.rg_proceed, new EducationPopupDialogListener());
        alertBuilder.setNegativeButton(R.string.rg_not_now, new EducationPopupDialogListener());
        educationDialog = alertBuilder.create();
        educationDialog.setOnKeyListener(getOnKeyListener());
        educationDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments permissionInfo stays null, so onResume never calls showDialog.
        if (getArguments() != null) {
            gameObjectName = getArguments().getString("gameObject");
            functionName = getArguments().getString("functionName");
            educationMessage = getArguments().getString("educationalMessage");
            appSettingsMessage = getArguments().getString("appSettingsMessage");
            permissionInfo = new PermissionInfo(getArguments().getString("permissionName"));
        } else {
            printLog("Arguments are null, so cannot show permission dialog");
            sendPermissionStatusToUnity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        printLog("PermissionRequestFragment.onCreateView()");
        View view = new View(getActivity());
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    /**
     * Dismissed dialogs report not showing, so showDialog on the next resume can build them again.
     */
    @Override
    public void onPause() {
        printLog("Called pause: " + toString());
        super.onPause();
        if (educationDialog != null) {
            educationDialog.dismiss();
        }

        if (appSettingsDialog != null) {
            appSettingsDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        printLog("PermissionRequestFragment.onRequestPermissionsResult()->>called, Permissions: " + Arrays.toString(permissions));
        if (requestCode == REQUEST_CODE) {
            // E.g. after a denial that still allows a rationale, showDialog shows the education
            // dialog again; if no rationale is allowed and the permission was asked,
            // canAskPermission is false and the settings dialog appears.
            permissionInfo.setCanShowRationalDialog(PermissionManager.canShowRationalDialog(getActivity(), permissionInfo.getName()));
            permissionInfo.setHasAskedAlready(getActivity());
        } else {
            printLog("Request Code is not matched: " + requestCode);
        }
        showDialog();
    }

    @Override
    public void onResume() {
        printLog("Called Resume: " + toString());
        super.onResume();
        if (permissionInfo != null) showDialog();
    }

    /**
     * Positive dismisses before opening settings; negative dismisses and then replies, which ends
     * the flow.
     */
    private class AppSettingsPopupDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    printLog("BUTTON_POSITIVE Pressed");
                    dialog.dismiss();
                    Util.openAppSettings(getActivity());
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    printLog("BUTTON_NEUTRAL Pressed");
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    sendPermissionStatusToUnity();
                    printLog("BUTTON_NEGATIVE Pressed");
                    break;
            }
        }
    }

    /**
     * Positive breaks to the shared dismiss at the end. Negative and unknown buttons return early,
     * so negative is not dismissed twice.
     */
    private class EducationPopupDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    printLog("BUTTON_POSITIVE Pressed");
                    askPermissions();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    printLog("BUTTON_NEUTRAL Pressed");
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    sendPermissionStatusToUnity();
                    printLog("BUTTON_NEGATIVE Pressed");
                    return;
                default:
                    return;
            }
            // Reached only after the positive or neutral case.
            dialog.dismiss();
        }
    }
}
