// Stand-in for com.kingja.loadsir:loadsir, written for this app: holds the app's load-state callbacks and wraps views with them.
package com.kingja.loadsir.core;

import android.view.View;

import com.kingja.loadsir.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class LoadSir {
    private static LoadSir sDefault;
    private final List<Callback> mCallbacks;
    private final Class<? extends Callback> mDefaultCallback;

    private LoadSir(Builder builder) {
        mCallbacks = builder.mCallbacks;
        mDefaultCallback = builder.mDefaultCallback;
    }

    public static LoadSir getDefault() {
        if (sDefault == null) sDefault = new LoadSir(new Builder());
        return sDefault;
    }

    public static Builder beginBuilder() {
        return new Builder();
    }

    /** Puts a container where target was and returns the service that switches it between target and the state views. */
    public LoadService<Object> register(View target, Callback.OnReloadListener onReloadListener) {
        return new LoadService<>(target, mCallbacks, mDefaultCallback, onReloadListener);
    }

    public static class Builder {
        private final List<Callback> mCallbacks = new ArrayList<>();
        private Class<? extends Callback> mDefaultCallback;

        private Builder() {
        }

        public Builder addCallback(Callback callback) {
            mCallbacks.add(callback);
            return this;
        }

        public Builder setDefaultCallback(Class<? extends Callback> defaultCallback) {
            mDefaultCallback = defaultCallback;
            return this;
        }

        /** Makes this configuration the one getDefault() returns. */
        public void commit() {
            sDefault = new LoadSir(this);
        }
    }
}
