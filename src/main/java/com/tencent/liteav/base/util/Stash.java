/*
 * Lazily fills a value from a Callable on the first get and caches it, using an unlocked read
 * followed by a locked recheck; set can supply the value directly instead.
 */
package com.tencent.liteav.base.util;

import android.text.TextUtils;

import java.util.concurrent.Callable;

// 缓存由 mSource 提供的值，首次获取时才调用 mSource，之后直接返回缓存的值。
public class Stash<T> {
    private static final String TAG = "Stash";
    private Callable<T> mSource;
    /**
     * This is volatile so the unlocked read in get sees a value written under the lock.
     */
    private volatile T  mValue;

    public Stash(Callable<T> callable) {
        mSource = callable;
    }

    // 主动设定初始值
    public void set(T value) {
        synchronized (this) {
            mValue = value;
        }
    }

    public T get() {
        // 检查值是否已经有了值，已经有了就直接返回
        T value = mValue;
        // An empty string counts as missing, like null, so the source is called again.
        if (value instanceof String) {
            if (!TextUtils.isEmpty((String) value)) {
                return mValue;
            }
        } else if (value != null) {
            return value;
        }

        // The recheck under the lock stops concurrent callers from each invoking the source.
        synchronized (this) {
            T lockedValue = mValue;
            if (lockedValue instanceof String) {
                if (!TextUtils.isEmpty((String) lockedValue)) {
                    return mValue;
                }
            } else if (lockedValue != null) {
                return lockedValue;
            }
            try {
                mValue = mSource.call();
            } catch (Exception e) {
                e.printStackTrace();
                LiteavLog.e(TAG, "Get value failed. msg:" + e.getMessage());
            }
            return mValue;
        }
    }
}
