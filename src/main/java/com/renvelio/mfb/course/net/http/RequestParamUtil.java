/*
 * Turns alternating key and value arguments into a key-sorted map of request parameters.
 */
package com.renvelio.mfb.course.net.http;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.toast.ToastHelp;

import java.util.Map;
import java.util.TreeMap;

/**
 * @Description: 本地参数生成
 */
public class RequestParamUtil {

  /**
   * 本地参数创建
   * @param params  参数
   */
  public static Map<String, String> createLocalParams(String... params) {
    if(params.length%2 !=0){
      ToastHelp.showShort(R.string.base_request_params_error);
    }
    TreeMap<String, String> map = new TreeMap<>();
    for (int i = 0; i < params.length; i++) {
      // ++i moves past the value, so each pass stores one pair; a repeated key keeps its last
      // value.
      map.put(params[i], params[++i]);
    }
    return map;
  }

}
