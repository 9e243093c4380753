/*
 * One image's local file path and remote address. It is Serializable, so it can sit inside other
 * Serializable data, and either field is null until it is set.
 */
package com.renvelio.mfb.course.bean;

import java.io.Serializable;

/**
 * 图片的本地路径和远程地址
 */
public class MediaInfoBean implements Serializable {
    private String localPath;
    private String remotePath;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }
}
