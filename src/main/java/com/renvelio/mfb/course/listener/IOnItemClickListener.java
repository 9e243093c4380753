/*
 * Callback for an item click, receiving the item and its position.
 */
package com.renvelio.mfb.course.listener;

public interface IOnItemClickListener<T> {
  void onItemClick (T t, int position);
}
