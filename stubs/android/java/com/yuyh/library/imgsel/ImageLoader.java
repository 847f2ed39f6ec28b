// Stand-in for the ImgSel image selector library (not served): loads a picture file into a picker cell.
package com.yuyh.library.imgsel;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
