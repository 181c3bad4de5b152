package com.torvinor.module.platform.zxing.bean;

import java.io.Serializable;

/**
 * How the scan screen scans and whom it tells what it read.
 */
public class ZxingConfig implements Serializable {
    /**
     * Told the text of each code read; the scan screen waits until the answer says whether the
     * code is valid (it then closes) or not (it scans again).
     */
    public interface ScanResult {
        void onScanResult(String text, Object finish);
    }

    /** Whether the whole picture is scanned, or only the square in its middle. */
    private boolean fullScreenScan = true;
    private ScanResult scanResult;
    private UINoticeWords noticeWords;

    public boolean isFullScreenScan() {
        return fullScreenScan;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public UINoticeWords getNoticeWords() {
        return noticeWords;
    }

    public void setNoticeWords(UINoticeWords noticeWords) {
        this.noticeWords = noticeWords;
    }
}
