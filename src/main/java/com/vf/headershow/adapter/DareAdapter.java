/*
 * Binds each DareResult, a red-versus-blue pair, into one list row: pictures, captions chosen by
 * sex, info text, both scores and a marker for the higher score. bindHolder uses the two Person
 * objects when both exist. When either is missing it falls back to the red and blue fields stored
 * on the DareResult itself. Every bind then wires the row's views through setListener to the
 * single OnItemClickListener given to setOnItemClickListener. Favorite taps first ask isAlready,
 * which reads mList at click time, so a pair that has already been voted on gets a toast instead
 * of a callback.
 */
package com.vf.headershow.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.vf.headershow.R;
import com.vf.headershow.adapter.base.CommonAdapter;
import com.vf.headershow.adapter.base.CommonViewHolder;
import com.vf.headershow.model.DareResult;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.StringUtil;
import com.vf.headershow.util.ToastUtil;

import java.util.List;

/**
 * 挑战
 *
 */
public class DareAdapter extends CommonAdapter<DareResult> {

    /**
     * Both constructors pass the list, layout id and host straight to CommonAdapter; one takes a
     * Context, the other a Fragment.
     */
    public DareAdapter(List<DareResult> mList, int layoutId, Context context) {
        super(mList, layoutId, context);
    }

    public DareAdapter(List<DareResult> mList, int layoutId, Fragment fragment) {
        super(mList, layoutId, fragment);
    }

    /**
     * Both branches write the same set of view ids, including the two header markers. Each bind
     * therefore sets every field the row shows, whichever data source is used.
     */
    @Override
    public void bindHolder(CommonViewHolder holer, final DareResult dareResult, final int postition) {
        final Person lefPerson = dareResult.getUserRed();
        final Person rigPerson = dareResult.getUserBlue();
        // Both Persons are required. If either is null, the whole row switches to the DareResult's
        // flat red and blue fields, even if the other Person exists.
        if(lefPerson != null && rigPerson != null){
            // Caption and background rule per side: an empty sex or "男" gives "他更帅" with
            // bottom_man, and any other value, for example "女", gives "她更美" with bottom_woman. The
            // 颜值 labels show each Person's own score, separate from the group scores in
            // tv_score_red and tv_score_blue.
            holer.setImageView(R.id.iv_left, lefPerson.getHeaderImgUrl(), 200, 200)
                    .setImageView(R.id.iv_right, rigPerson.getHeaderImgUrl(), 200, 200)
                    .setTextView(R.id.tv_left, StringUtil.isEmpty(lefPerson.getSex()) ? "他更帅" : lefPerson.getSex().equals("男") ? "他更帅": "她更美")
                    .setTextView(R.id.tv_right, StringUtil.isEmpty(rigPerson.getSex()) ? "他更帅" : rigPerson.getSex().equals("男") ? "他更帅": "她更美")
                    .setTextVeiwColor(R.id.left_content_bottom, StringUtil.isEmpty(lefPerson.getSex()) ? R.drawable.bottom_man : (lefPerson.getSex().equals("男") ? R.drawable.bottom_man : R.drawable.bottom_woman))
                    .setTextVeiwColor(R.id.right_content_bottom, StringUtil.isEmpty(rigPerson.getSex()) ? R.drawable.bottom_man : (rigPerson.getSex().equals("男") ? R.drawable.bottom_man : R.drawable.bottom_woman))
                    .setTextView(R.id.tv_userInfo1, parsePerson(lefPerson))
                    .setTextView(R.id.tv_userInfo2, parsePerson(rigPerson))
                    .setTextView(R.id.tv_score_red, dareResult.getRedScore() + "")
                    .setTextView(R.id.tv_score_blue, dareResult.getBlueScore() + "")
                    .setTextView(R.id.tvYanZhiLeft, "颜值: " + lefPerson.getScore())
                    .setTextView(R.id.tvYanZhiRight, "颜值: " + rigPerson.getScore())
            ;
            // A side already flagged favorite shows its header marker and gets "+1" appended to
            // its caption through appendTextView. An unflagged side has the marker hidden
            // explicitly.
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
        }else{
            // 获取独立评分数据
            holer.setImageView(R.id.iv_left, dareResult.getUserRedHeaderImgUrl(), 200, 200)
                    .setImageView(R.id.iv_right, dareResult.getUserBlueHeaderImgUrl(), 200, 200)
                    .setTextView(R.id.tv_left, StringUtil.isEmpty(dareResult.getRedSex()) ? "他更帅" : dareResult.getRedSex().equals("男") ? "他更帅": "她更美")
                    .setTextView(R.id.tv_right, StringUtil.isEmpty(dareResult.getBlueSex()) ? "他更帅" : dareResult.getBlueSex().equals("男") ? "他更帅": "她更美")
                    .setTextVeiwColor(R.id.left_content_bottom, StringUtil.isEmpty(dareResult.getRedSex()) ? R.drawable.bottom_man : (dareResult.getRedSex().equals("男") ? R.drawable.bottom_man : R.drawable.bottom_woman))
                    .setTextVeiwColor(R.id.right_content_bottom, StringUtil.isEmpty(dareResult.getBlueSex()) ? R.drawable.bottom_man : (dareResult.getBlueSex().equals("男") ? R.drawable.bottom_man : R.drawable.bottom_woman))
                    .setTextView(R.id.tv_userInfo1, parsePerson(new Person(dareResult.getRedNickName(), dareResult.getRedSex(),dareResult.getRedCity())))
                    .setTextView(R.id.tv_userInfo2, parsePerson(new Person(dareResult.getBlueNickName(), dareResult.getBlueSex(),dareResult.getBlueCity())))
                    .setTextView(R.id.tv_score_red, dareResult.getRedScore() + "")
                    .setTextView(R.id.tv_score_blue, dareResult.getBlueScore() + "")
                    .setTextView(R.id.tvYanZhiLeft, "颜值: " + dareResult.getRedScore())
                    .setTextView(R.id.tvYanZhiRight, "颜值: " + dareResult.getBlueScore())
            ;
            // The flat fields carry no favorite flag, so both markers are hidden here. The info
            // text came from a Person built from the red or blue nickname, sex and city, so
            // parsePerson can be reused. The 颜值 labels here repeat the group scores.
            holer.setVisibity(R.id.iv_left_header, false);
            holer.setVisibity(R.id.iv_right_header, false);

        }

        // 评分结果展示图标
        if (dareResult.getRedScore() > dareResult.getBlueScore()){
            // Score markers: red 7 against blue 5 shows only iv_compare_result, 5 against 5 hides
            // both, and 4 against 6 shows only iv_compare_result2.
            holer.setVisibity(R.id.iv_compare_result, true);
            holer.setVisibity(R.id.iv_compare_result2, false);
        }else if(dareResult.getRedScore() == dareResult.getBlueScore()){
            holer.setVisibity(R.id.iv_compare_result, false);
            holer.setVisibity(R.id.iv_compare_result2, false);
        }else{
            holer.setVisibity(R.id.iv_compare_result, false);
            holer.setVisibity(R.id.iv_compare_result2, true);
        }

        // 设置点击事件
        setListener((View)holer.getView(R.id.tv_userInfo1), (View)holer.getView(R.id.tv_userInfo2), (ImageView)holer.getView(R.id.iv_left), (ImageView)holer.getView(R.id.iv_right), (View)holer.getView(R.id.tv_left), (View)holer.getView(R.id.tv_right), postition,(View)holer.getView(R.id.iv_left_header), (View)holer.getView(R.id.iv_right_header),(View)holer.getView(R.id.tv_score_red), (View)holer.getView(R.id.tv_score_blue),(ImageView) holer.getView(R.id.tvShare), lefPerson, rigPerson, dareResult);
        // A tap elsewhere on the row reports only the position, through clickHeader. The listener
        // is set again on each bind, so it always holds this bind's position.
        holer.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    onItemClickListener.clickHeader(postition);
                }
            }
        });
    }

    /**
     * 设置相关点击事件
     */
    private void setListener(View viewLeft, View viewRight, ImageView ivLeft, ImageView ivRight, View leftView, View rightView, final int position, final View leftHeaderView, final View rightHeaderView, final View redSocerView, final View blueSocerView, ImageView ivShear, final Person leftPerson, final Person rightPerson, final DareResult dareResult) {
        // Each handler checks onItemClickListener when clicked, not when bound, so a listener set
        // after binding still receives taps. On the flat-field path leftPerson and rightPerson are
        // null, and the nickname and share callbacks receive them as null.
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
                    // The picture url prefers the DareResult's own red url. Only when that is null
                    // does it use leftPerson's url, and it gives "" when leftPerson is also null.
                    onItemClickListener.clickLeftIvHeader(dareResult.getUserRedHeaderImgUrl() == null ? leftPerson == null ? "" : leftPerson.getHeaderImgUrl() : dareResult.getUserRedHeaderImgUrl());
                }
            }
        });

        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    onItemClickListener.clickRightIvHeader(dareResult.getUserBlueHeaderImgUrl() == null ? rightPerson == null ? "" : rightPerson.getHeaderImgUrl() : dareResult.getUserBlueHeaderImgUrl());
                }
            }
        });

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    // isAlready blocks a second vote on the pair. Otherwise the callback gets the
                    // marker, the tapped caption and the score view so it can update them.
                    if (isAlready(position)){
                        ToastUtil.showToast(mContext, "您已经评选了该组数据");
                    }else{
                        onItemClickListener.clickFavoriteLeftBtn(position, leftHeaderView, v, redSocerView);
                    }
                }
            }
        });

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    if (isAlready(position)){
                        ToastUtil.showToast(mContext, "您已经评选了该组数据");
                    }else{
                        onItemClickListener.clickFavoriteRightBtn(position, rightHeaderView, v, blueSocerView);
                    }
                }
            }
        });

        ivShear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    // Share passes both Persons, which are possibly null, together with the whole
                    // DareResult, so the receiver can use either data source.
                    onItemClickListener.clickShare(position, leftPerson, rightPerson, dareResult);
                }
            }
        });
    }

    /**
     * True when either Person of the item at position is flagged favorite. A missing Person counts
     * as not favorited, so a flat-field row always returns false and its buttons always reach the
     * callback.
     */
    private boolean isAlready(int position){
        Person lp = mList.get(position).getUserRed();
        Person rp = mList.get(position).getUserBlue();
        return (lp != null && lp.isAlreadyFavorite() == true) || (rp != null && rp.isAlreadyFavorite() == true);
    }

    /**
     * Builds three lines, name, sex and city, with a null field shown as empty; a Person with only
     * city set gives "姓名:\n性别:\n城市:" followed by the city. The person itself must not be null.
     */
    private String parsePerson(Person person){
        return "姓名:" + ((person.getNickName() == null) ? "" : person.getNickName()) + "\n" +
                "性别:" + ((person.getSex() == null) ? "" : person.getSex()) + "\n" +
                "城市:" + ((person.getCity() == null) ? "" : person.getCity());
    }

    /**
     * One callback target shared by all rows; until it is set, every click handler in this adapter
     * does nothing.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Callbacks raised by row taps; each position is the one bindHolder received for that row.
     */
    public interface OnItemClickListener{
        void clickLeftNickName(Person person);
        void clickRightNickName(Person person);
        void clickLeftIvHeader(String imgStr);
        void clickRightIvHeader(String imgStr);
        void clickFavoriteLeftBtn(int position, View headerView, View view, View scoreView);
        void clickFavoriteRightBtn(int position, View headerView, View view, View scoreView);
        void clickHeader(int position);
        void clickShare(int position, Person leftPerson, Person rightPerson, DareResult dareResult);
    }
}
