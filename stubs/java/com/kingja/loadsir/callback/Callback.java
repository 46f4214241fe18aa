// Stand-in for com.kingja.loadsir:loadsir, written for this app: one load state (loading, empty, error) and its layout.
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.View;

public abstract class Callback {
    /** The layout of this state's view. */
    public abstract int onCreateView();

    /** Called when the state view is tapped; returning true keeps the tap from reaching the OnReloadListener. */
    public boolean onReloadEvent(Context context, View view) {
        return false;
    }

    /** Called each time the state view is shown. */
    public void onAttach(Context context, View view) {
    }

    public interface OnReloadListener {
        void onReload(View v);
    }
}
