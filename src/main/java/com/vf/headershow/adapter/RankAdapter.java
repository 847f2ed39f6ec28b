/*
 * Binds one Person per leaderboard row: a picture about 50 dp square, the nickname, city, score
 * and a rank taken from the row position. Taps on the whole row and on the share view go to the
 * OnItemClicklistener set through setOnItemClicklistener, if one is set. A null entry binds
 * nothing and gets no listeners.
 */
package com.vf.headershow.adapter;

import android.support.v4.app.Fragment;
import android.view.View;

import com.vf.headershow.R;
import com.vf.headershow.adapter.base.CommonAdapter;
import com.vf.headershow.adapter.base.CommonViewHolder;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.DensityUtils;

import java.util.List;

/**
 * 排行
 */
public class RankAdapter extends CommonAdapter<Person> {

    public RankAdapter(List<Person> mList, int layoutId, Fragment fragment) {
        super(mList, layoutId, fragment);
    }

    @Override
    public void bindHolder(CommonViewHolder holer, final Person person, final int postition) {
        if (person != null){
            // Both picture dimensions are 50 passed through DensityUtils.dp2px with the fragment's
            // context, so the size follows the screen density.
            holer.setImageView(R.id.iv_header, person.getHeaderImgUrl(), DensityUtils.dp2px(mFragment.getContext(), 50), DensityUtils.dp2px(mFragment.getContext(), 50))
            .setTextView(R.id.tv_nickName, person.getNickName())
            .setTextView(R.id.tv_content, person.getCity())
            .setTextView(R.id.tv_total, person.getScore() + "");
            // Positions start at zero, so position 0 shows rank "1" and position 9 shows "10".
            holer.setTextView(R.id.tv_rank,(postition + 1) + ""); //排行从1开始
            // A tap on the whole row and a tap on the share view both pass the position and the
            // Person, and each handler checks for a listener when tapped.
            holer.getmConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClicklistener != null){
                        onItemClicklistener.clickItem(postition, person);
                    }
                }
            });

            View tv_sharev = (View)holer.getView(R.id.tv_share);
            tv_sharev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClicklistener != null){
                        onItemClicklistener.clickShare(postition,person);
                    }
                }
            });
        }
    }

    private OnItemClicklistener onItemClicklistener;

    public void setOnItemClicklistener(OnItemClicklistener onItemClicklistener) {
        this.onItemClicklistener = onItemClicklistener;
    }

    public interface OnItemClicklistener{
        void clickItem(int postition, Person person);
        void clickShare(int postition, Person person);
    }
}
