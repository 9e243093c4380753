/*
 * Extends the banner library's click listener with a callback that also receives a page type.
 */
package com.renvelio.mfb.course.listener;

import com.youth.banner.listener.OnBannerListener;

public interface IOnBannerListener<T> extends OnBannerListener<T> {
  void OnBannerClick (T t, int position, int pageType);
}
