/*
 * Lays out up to six image paths as square thumbnails in two rows of three, each with a delete
 * button. setStringList rebuilds both rows from the given list and keeps that same list object as
 * pathList, so deletions made here also change the caller's list. Pressing a delete button removes
 * its path, rebuilds the rows from what remains, and passes the updated list to the
 * ImageTotalListener if one is set.
 */
package com.vf.headershow.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vf.headershow.R;
import com.vf.headershow.util.BitmapUtil;
import com.vf.headershow.util.DensityUtils;
import com.vf.headershow.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoGroupLinearLayout extends FrameLayout {
    private LinearLayout group0;
    private LinearLayout group1;
    private  View view;
    private List<String> pathList=new ArrayList<>();
    private  ImageTotalListener imageTotalListener;

    public PhotoGroupLinearLayout(Context context) {
        this(context,null);
    }

    public PhotoGroupLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        view=LayoutInflater.from(context).inflate(R.layout.photo_group,null);
        group0=view.findViewById(R.id.group0);
        group1=view.findViewById(R.id.group1);
        addView(view);

    }

    public List<String> getPathList() {
        return pathList;
    }

    public void setStringList(final List<String> stringList, final Activity activity){
       // A list longer than six only triggers a toast, and the current thumbnails and pathList
       // stay as they were.
       if(stringList!=null&&stringList.size()>6){
           ToastUtil.showToast(activity,"最多只能选6张图片");
       }else {
           pathList=stringList;
           group0.removeAllViews();
           group1.removeAllViews();
           invalidate();
           final int len=pathList.size();
           for(int i=0;i<len;i++){
               final View view=LayoutInflater.from(getContext()).inflate(R.layout.img_item_lay,null);
               final  ImageView iv=view.findViewById(R.id.iv_photo);
               final ImageView ivDelete=view.findViewById(R.id.iv_delete);
               ivDelete.setTag(pathList.get(i));
               // Each cell is a square whose side is one third of the screen width after
               // subtracting 60dp. On a 1080-pixel-wide screen where 60dp is 180 pixels, the side
               // is (1080-180)/3 = 300 pixels.
               LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams
                       ((getResources().getDisplayMetrics().widthPixels-DensityUtils.dp2px(getContext(),60))/3,
                               (getResources().getDisplayMetrics().widthPixels-DensityUtils.dp2px(getContext(),60))/3,
                               -1);

               // Positions 0 to 2 fill the first row and positions 3 to 5 fill the second.
               if(i<3){
                   group0.addView(view, layoutParams);
               }else {
                  group1.addView(view, layoutParams);
               }
               loadImage(pathList.get(i),iv);
               setListener(activity,len,view,ivDelete);
           }
       }
    }

    private void setListener(final Activity activity, final int len, final View view, final ImageView ivDelete) {
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds this cell's path. The loop scans the first len entries, where len
                // is the list size when the cell was built, and keeps the last matching position
                // to pick the row. If the path is no longer in the list, the rows are still
                // rebuilt and the listener still notified.
                String tag= (String) ivDelete.getTag();
                if(pathList.contains(tag)){
                    int index=-1;
                    for(int i=0;i<len;i++){
                        if(tag.equals(pathList.get(i))){
                           index=i;
                        }
                    }
                    if(index<3){
                        group0.removeView(view);
                    }else {
                        group1.removeView(view);
                    }
                    // Only the first occurrence of the path is removed. The rebuild below then
                    // lays out the rest from position 0, so after deleting the second of four
                    // images, the remaining three all sit in the first row.
                    pathList.remove(tag);
                }
                invalidate();
                setStringList(pathList,activity);
                if(imageTotalListener!=null){
                    imageTotalListener.deleteListener(pathList);
                }
            }
        });
    }

    private void loadImage(String path, ImageView iv) {
        // Passes 50dp, converted to pixels, as both size arguments for loading the thumbnail.
        BitmapUtil.loadImageFormLocalStronge(iv,path, getContext(),null, DensityUtils.dp2px(getContext(),50),DensityUtils.dp2px(getContext(),50));
    }

    public PhotoGroupLinearLayout(Context context, AttributeSet attrs) {
       this(context,attrs,0);
    }

    public void setImageTotalListener(ImageTotalListener imageTotalListener) {
        this.imageTotalListener = imageTotalListener;
    }

    public interface ImageTotalListener{
        void deleteListener(List<String> pathList);
    }
}
