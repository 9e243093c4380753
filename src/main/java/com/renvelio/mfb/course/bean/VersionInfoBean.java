/*
 * Read-only result of a version check: the update and forced flags, the package url, the note
 * lines and the version string.
 */
package com.renvelio.mfb.course.bean;

/**
 * 版本检查结果
 */
public class VersionInfoBean {
    //是否有新版本
    private boolean update;
    //是否强制更新
    private boolean must;
    //安装包地址
    private String url;
    //更新说明
    private String[] remarks;
    private String version;

    public boolean isUpdate() {
        return update;
    }

    public boolean isMust() {
        return must;
    }

    public String getUrl() {
        return url;
    }

    public String[] getRemarks() {
        // Returns the array itself, not a copy, so a caller that changes it changes what later
        // readers see.
        return remarks;
    }

    public String getVersion() {
        return version;
    }
}
