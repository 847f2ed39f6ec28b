/*
 * Adapter for ranking rows that binds each Person's avatar, nickname, city and score into the
 * item_rank_lay layout, and loads images bound to the given fragment.
 */
package com.vf.headershow.adapter;

import android.support.v4.app.Fragment;

import com.vf.headershow.R;
import com.vf.headershow.adapter.base.CommonAdapter;
import com.vf.headershow.adapter.base.CommonViewHolder;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.DensityUtils;

import java.util.List;

/**
 * 排行: plain rows of the ranking, without click handling.
 */
public class RankMoreAdapter extends CommonAdapter<Person> {

    public RankMoreAdapter(List<Person> mList, Fragment fragment) {
        super(mList, R.layout.item_rank_lay, fragment);
    }

    @Override
    public void bindHolder(CommonViewHolder holer, Person person, int postition) {
        if (person != null) {
            // The avatar is requested at 50 dp square converted to pixels. The rank is the row
            // position plus one, so it follows list order: position 0 shows 1.
            holer.setImageView(R.id.iv_header, person.getHeaderImgUrl(), DensityUtils.dp2px(mContext, 50), DensityUtils.dp2px(mContext, 50))
                    .setTextView(R.id.tv_nickName, person.getNickName())
                    .setTextView(R.id.tv_content, person.getCity())
                    .setTextView(R.id.tv_total, person.getScore() + "")
                    .setTextView(R.id.tv_rank, (postition + 1) + "");
        }
    }
}
