package com.torvinor.module.platform.zxing.bean;

import java.io.Serializable;

/**
 * The texts of the scan screen, in the caller's language.
 */
public class UINoticeWords implements Serializable {
    private final String title;
    private final String goSetting;
    private final String scanNotice;
    private final String cameraSettingTitle;
    private final String permissionNotice;
    private final String cancel;
    private final String cameraPermissionTip;

    public UINoticeWords(String title, String goSetting, String scanNotice, String cameraSettingTitle,
                         String permissionNotice, String cancel, String cameraPermissionTip) {
        this.title = title;
        this.goSetting = goSetting;
        this.scanNotice = scanNotice;
        this.cameraSettingTitle = cameraSettingTitle;
        this.permissionNotice = permissionNotice;
        this.cancel = cancel;
        this.cameraPermissionTip = cameraPermissionTip;
    }

    public String getTitle() {
        return title;
    }

    public String getGoSetting() {
        return goSetting;
    }

    public String getScanNotice() {
        return scanNotice;
    }

    public String getCameraSettingTitle() {
        return cameraSettingTitle;
    }

    public String getPermissionNotice() {
        return permissionNotice;
    }

    public String getCancel() {
        return cancel;
    }

    public String getCameraPermissionTip() {
        return cameraPermissionTip;
    }
}
