/*
 * Declares a single callback that receives an item and its position.
 */
package com.renvelio.mfb.course.listener;

public interface IOnItemLongClickListener<T> {
  void onItemClick (T t, int position);
}
