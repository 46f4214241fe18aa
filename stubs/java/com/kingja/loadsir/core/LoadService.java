// Stand-in for com.kingja.loadsir:loadsir, written for this app: a container in the target's place that shows the target or a state view.
package com.kingja.loadsir.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadService<T> {
    private final FrameLayout mContainer;
    private final View mTarget;
    private final List<Callback> mCallbacks;
    private final Callback.OnReloadListener mOnReloadListener;
    private final Map<Class<? extends Callback>, View> mStateViews = new HashMap<>();

    LoadService(View target, List<Callback> callbacks, Class<? extends Callback> defaultCallback,
                Callback.OnReloadListener onReloadListener) {
        mTarget = target;
        mCallbacks = callbacks;
        mOnReloadListener = onReloadListener;
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeViewAt(index);
        mContainer = new FrameLayout(target.getContext());
        parent.addView(mContainer, index, params);
        mContainer.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (defaultCallback != null) showCallback(defaultCallback);
    }

    /**
     * Runs on the calling thread, whereas LoadSir posts a call made off the main thread to the
     * main thread.
     */
    public void showCallback(Class<? extends Callback> callbackClass) {
        Callback callback = null;
        for (Callback c : mCallbacks) {
            if (c.getClass() == callbackClass) callback = c;
        }
        if (callback == null) throw new IllegalArgumentException(callbackClass.getName() + " was not added to LoadSir");
        View view = mStateViews.get(callbackClass);
        if (view == null) {
            final Callback tapped = callback;
            view = LayoutInflater.from(mContainer.getContext()).inflate(callback.onCreateView(), mContainer, false);
            view.setOnClickListener(v -> {
                if (!tapped.onReloadEvent(v.getContext(), v) && mOnReloadListener != null) mOnReloadListener.onReload(v);
            });
            mStateViews.put(callbackClass, view);
            mContainer.addView(view);
        }
        show(view);
        callback.onAttach(view.getContext(), view);
    }

    public void showSuccess() {
        show(mTarget);
    }

    private void show(View view) {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            child.setVisibility(child == view ? View.VISIBLE : View.GONE);
        }
    }
}
