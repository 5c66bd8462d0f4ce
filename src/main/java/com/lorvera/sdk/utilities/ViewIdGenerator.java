/*
 * Hands out view IDs: the platform generator from API 17 on, and below that an atomic counter that
 * mirrors it.
 */
package com.lorvera.sdk.utilities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {
    private final static AtomicInteger nextId = new AtomicInteger(1);

    @SuppressLint("NewApi")
    public static int generateViewId() {
        // Compare-and-set loop: if another thread advanced the counter first, this one rereads and
        // retries, so no two callers get the same ID before wrap-around. IDs run from 1 to
        // 0x00FFFFFF.
        if (Build.VERSION.SDK_INT < 17) {
            for (;;) {
                final int result = nextId.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) {
                    newValue = 1; // Roll over to 1, not 0.
                }
                if (nextId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }
}
