// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi) written for this app: an image given as a drawable resource or as a view.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class BitmapDescriptor {
    private final int resourceId;
    private final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }

    /** The view to put on the map: the given view, or an ImageView of the resource. */
    View toView(Context context) {
        if (view != null) return view;
        ImageView image = new ImageView(context);
        image.setImageResource(resourceId);
        return image;
    }
}
