/*
 * Lazily built singleton. On first use it reads the environment name, the host and the
 * agora_app_id resource once, then derives the HTTP and socket base addresses from them. The
 * values stay fixed for the rest of the process.
 */
package com.renvelio.mfb.course.config;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseApplication;

/**
 * 环境配置：按字符串 server_envir 选择接口、socket 地址与声网 appId。
 * DEV 指向 server_host（本机）上的开发后端。
 */
public class EvmHelp {
    private static EvmHelp instance;
    private String url;
    private String host;
    private String socketUrl;
    private String agroaId;

    private EvmHelp() {
        String envir = BaseApplication.getInstance().getString(R.string.server_envir);
        host = BaseApplication.getInstance().getString(R.string.server_host);
        agroaId = BaseApplication.getInstance().getString(R.string.agora_app_id);
        if ("DEV".equals(envir)) {
            url = "http://" + host + ":8866/";
            socketUrl = "ws://" + host + ":8867/";
        } else {
            url = "https://" + host + "/";
            socketUrl = "wss://" + host + "/ws";
        }
    }

    public static synchronized EvmHelp getInstance() {
        if (instance == null) {
            instance = new EvmHelp();
        }
        return instance;
    }

    public String getUrl() {
        return url;
    }

    public String getHost() {
        return host;
    }

    public String getSocketUrl() {
        return socketUrl;
    }

    public String getAgroaId() {
        return agroaId;
    }
}
