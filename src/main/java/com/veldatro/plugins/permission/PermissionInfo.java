/*
 * Holds one permission's manifest name, display name, education text and required flag. Whether
 * the permission was ever requested is persisted in a shared-preferences file keyed by that name,
 * so it survives restarts.
 */
package com.veldatro.plugins.permission;

import android.content.Context;

import com.veldatro.plugins.utilities.Util;

public class PermissionInfo {
    /**
     * Preferences file holding one int per permission name: 1 once asked, and read as 0 when
     * absent.
     */
    private static final String FILE_SHARED_PREF =
            "rg_permission_values_native"; //permission storage file for shared prf

    private boolean canShowRationalDialog;
    private String displayableName, name, educationMessage;
    private boolean hasAskedAlready, isRequired;

    public PermissionInfo(String name) {
        this.name = name;
    }

    public PermissionInfo(String name, String educationMessage) {
        this(name);
        this.educationMessage = educationMessage;
    }

    public PermissionInfo(
            String name,
            String displayableName,
            String educationMessage,
            boolean isRequired) {
        this(name, educationMessage);
        this.isRequired = isRequired;
        this.displayableName = displayableName;
    }

    public String getDisplayableName() {
        return displayableName;
    }

    public String getEducationMessage() {
        return educationMessage;
    }

    public String getName() {
        return name;
    }

    public boolean isCanShowRationalDialog() {
        return canShowRationalDialog;
    }

    /**
     * Reads the persisted value rather than the hasAskedAlready field, so it reflects requests
     * recorded in earlier sessions.
     */
    public boolean isHasAskedAlready(Context context) {
        return Util.getIntFromPrefrences(context, FILE_SHARED_PREF, getName(), 0) == 1;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setCanShowRationalDialog(boolean canShowRationalDialog) {
        this.canShowRationalDialog = canShowRationalDialog;
    }

    /**
     * Updates both the field and the stored value; the boolean overload below changes only the
     * field, which toString reports.
     */
    public void setHasAskedAlready(Context context) {
        this.hasAskedAlready = true;
        Util.putIntInPrefrences(context, FILE_SHARED_PREF, getName(), 1);
    }

    public void setHasAskedAlready(boolean hasAskedAlready) {
        this.hasAskedAlready = hasAskedAlready;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    @Override
    public String toString() {
        return "PermissionInfo{" +
                "displayableName='" + displayableName + '\'' +
                ", name='" + name + '\'' +
                ", educationMessage='" + educationMessage + '\'' +
                ", hasAskedAlready=" + hasAskedAlready +
                ", isRequired=" + isRequired +
                ", canShowRationalDialog=" + canShowRationalDialog +
                '}';
    }
}
