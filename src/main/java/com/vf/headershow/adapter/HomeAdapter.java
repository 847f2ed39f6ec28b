/*
 * Binds rows whose item is a Map holding a left Person as key and the right Person as its value.
 * bindHolder and isAlready take that pair out of the map, and updateChildItem flags one side as
 * favorited and stores a fresh map at that position. Taps on the row's views pass through
 * setListener to the OnItemClickListener set by setOnItemClickListener. Favorite taps are refused
 * with a toast once either side of the pair is flagged.
 */
package com.vf.headershow.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vf.headershow.R;
import com.vf.headershow.adapter.base.CommonAdapter;
import com.vf.headershow.adapter.base.CommonViewHolder;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.StringUtil;
import com.vf.headershow.util.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeAdapter extends CommonAdapter<Map<Person, Person>> {

    public HomeAdapter(List<Map<Person, Person>> mList, int layoutId, Context context) {
        super(mList, layoutId, context);
    }

    public HomeAdapter(List<Map<Person, Person>> mList, int layoutId, Fragment fragment) {
        super(mList, layoutId, fragment);
    }

    /**
     * The loop keeps the last entry, which with the expected single-entry map is the only pair.
     * isLeft chooses which Person is flagged, and the pair is then stored at position as a new
     * HashMap. This method triggers no redraw itself.
     */
    public void updateChildItem(Map<Person, Person> updateMap, int position, boolean isLeft) {
        Person lp = null;
        Person rp = null;
        for (Map.Entry<Person, Person> entry : mList.get(position).entrySet()) {
            lp = entry.getKey();
            rp = mList.get(position).get(lp);
        }

        if (isLeft) {
            lp.setAlreadyFavorite(true);
        } else {
            rp.setAlreadyFavorite(true);
        }
        // 更新数据
        Map<Person, Person> newMap = new HashMap<>();
        newMap.put(lp, rp);
        mList.set(position, newMap);
    }

    /**
     * Takes the first key as the left Person and looks up its value as the right one. Captions and
     * backgrounds follow the sex rule: an empty sex or "男" gives "他更帅" with bottom_man, and
     * anything else gives "她更美" with bottom_woman.
     */
    @Override
    public void bindHolder(CommonViewHolder holer, Map<Person, Person> map, final int postition) {
        Iterator<Map.Entry<Person, Person>> iterator = map.entrySet().iterator();
        Person lefPerson = null;
        if (iterator.hasNext()) {
            lefPerson = iterator.next().getKey();
        }
        final Person rigPerson = map.get(lefPerson);
        holer.setImageView(R.id.iv_left, lefPerson.getHeaderImgUrl(), 200, 200)
                .setImageView(R.id.iv_right, rigPerson.getHeaderImgUrl(), 200, 200)
                .setTextView(R.id.tv_left, StringUtil.isEmpty(lefPerson.getSex()) ? "他更帅" : lefPerson.getSex().equals("男") ? "他更帅": "她更美")
                .setTextView(R.id.tv_right, StringUtil.isEmpty(rigPerson.getSex()) ? "他更帅" : rigPerson.getSex().equals("男") ? "他更帅": "她更美")
                .setTextVeiwColor(R.id.left_content_bottom, StringUtil.isEmpty(lefPerson.getSex()) ? R.drawable.bottom_man : (lefPerson.getSex().equals("男") ? R.drawable.bottom_man : R.drawable.bottom_woman))
                .setTextVeiwColor(R.id.right_content_bottom, StringUtil.isEmpty(rigPerson.getSex()) ? R.drawable.bottom_man : (rigPerson.getSex().equals("男") ? R.drawable.bottom_man : R.drawable.bottom_woman))
                .setTextView(R.id.tv_userInfo1, parsePerson(lefPerson))
                .setTextView(R.id.tv_userInfo2, parsePerson(rigPerson))
                .setTextView(R.id.tvYanZhiLeft, "颜值: " + lefPerson.getScore())
                .setTextView(R.id.tvYanZhiRight, "颜值: " + rigPerson.getScore());

        // A side flagged favorite shows its header marker and gets "+1" appended to its caption;
        // an unflagged side has its marker hidden.
        if (lefPerson.isAlreadyFavorite()) {
            holer.setVisibity(R.id.iv_left_header, true);
            holer.appendTextView(R.id.tv_left, "+1");
        } else {
            holer.setVisibity(R.id.iv_left_header, false);
        }

        if (rigPerson.isAlreadyFavorite()) {
            holer.setVisibity(R.id.iv_right_header, true);
            holer.appendTextView(R.id.tv_right, "+1");
        } else {
            holer.setVisibity(R.id.iv_right_header, false);
        }

        /**
         *  设置点击事件
         */
        setListener((View) holer.getView(R.id.tv_userInfo1), (View) holer.getView(R.id.tv_userInfo2), (ImageView) holer.getView(R.id.iv_left), (ImageView) holer.getView(R.id.iv_right), (View) holer.getView(R.id.tv_left), (View) holer.getView(R.id.tv_right), postition,
                (View) holer.getView(R.id.iv_left_header), (View) holer.getView(R.id.iv_right_header),(View) holer.getView(R.id.progressbarLeft),(View) holer.getView(R.id.progressbarRight),(TextView) holer.getView(R.id.tvYanZhiLeft),(TextView) holer.getView(R.id.tvYanZhiRight),(ImageView)holer.getView(R.id.tvShare), lefPerson, rigPerson);
    }

    /**
     *  设置相关点击事件
     */
    private void setListener(View viewLeft, View viewRight, ImageView ivLeft, ImageView ivRight, View leftView, View rightView, final int position, final View leftHeaderView, final View rightHeaderView, final View progressBarLeft, final View progressBarRight, final TextView tvSocerLeft, final TextView tvSocerRight,ImageView ivShear, final Person leftPerson, final Person rightPerson) {
        // Handlers read onItemClickListener when tapped. Unlike the share callback, the favorite
        // callbacks also receive that side's progress bar and 颜值 TextView, so the listener can
        // update them.
        viewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    onItemClickListener.clickLeftNickName(leftPerson);
                }
            }
        });

        viewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    onItemClickListener.clickRightNickName(rightPerson);
                }
            }
        });

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    // The url comes only from the Person here, with no fallback value.
                    onItemClickListener.clickLeftIvHeader(leftPerson.getHeaderImgUrl());
                }
            }
        });

        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    onItemClickListener.clickRightIvHeader(rightPerson.getHeaderImgUrl());
                }
            }
        });

        ivShear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    onItemClickListener.clickShare(position, leftPerson, rightPerson);
                }
            }
        });

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    // isAlready is checked at tap time against mList, so a flag set by
                    // updateChildItem after this row was bound still blocks the vote.
                    if (isAlready(position)){
                        ToastUtil.showToast(mContext, "您已经选择了该组数据");
                    }else{
                        onItemClickListener.clickFavoriteLeftBtn(position, leftHeaderView, v, progressBarLeft, tvSocerLeft);
                    }
                }
            }
        });

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    if (isAlready(position)){
                        ToastUtil.showToast(mContext, "您已经选择了该组数据");
                    }else{
                        onItemClickListener.clickFavoriteRightBtn(position, rightHeaderView, v, progressBarRight, tvSocerRight);
                    }

                }
            }
        });
    }

    /**
     * Pulls the pair out of the current map at position and returns true when either side is
     * flagged, which allows one vote per pair. Example: with the left side flagged and the right
     * not, the result is true.
     */
    private boolean isAlready(int position){
        Person lp = null;
        Person rp = null;
        for (Map.Entry<Person, Person> entry : mList.get(position).entrySet()) {
            lp = entry.getKey();
            rp = mList.get(position).get(lp);
        }
        return lp.isAlreadyFavorite() == true || rp.isAlreadyFavorite() == true;
    }

    /**
     * Formats name, sex and city on three lines, with null fields shown as empty strings.
     */
    private String parsePerson(Person person){
        return "姓名:" + ((person.getNickName() == null) ? "" : person.getNickName()) + "\n" +
                "性别:" + ((person.getSex() == null) ? "" : person.getSex()) + "\n" +
                "城市:" + ((person.getCity() == null) ? "" : person.getCity());
    }

    /**
     * Single callback target for all rows; while it is null, taps do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void clickLeftNickName(Person person);
        void clickRightNickName(Person person);
        void clickLeftIvHeader(String imgStr);
        void clickRightIvHeader(String imgStr);
        void clickFavoriteLeftBtn(int position, View headerView, View view, View progressbar, TextView socerView);
        void clickFavoriteRightBtn(int position, View headerView, View view, View progressbar, TextView socerView);
        void clickHeader(int position);
        void clickShare(int position, Person leftPerson, Person rightPerson);
    }
}
