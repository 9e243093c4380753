package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Stand-in for Android-PickerView's CustomListener: gets the inflated custom layout so the app can
 * bind its own views in it.
 */
public interface CustomListener {
    void customLayout(View v);
}
