/*
 * Shows the signed-in user's profile for editing and saves it through a chain of background calls.
 * onCreate binds the views and then fills them from the current HSUser. Tapping the header's right
 * icon runs update, which checks nickname, city and connectivity, dims and disables that icon, and
 * posts runnable to run 3000 ms later. The runnable looks up the Person linked to the user and
 * saves the form onto it. Only after that save succeeds does it save the same fields onto the
 * HSUser and close the screen; every failure branch restores the icon so the user can retry.
 */
package com.vf.headershow.activity.me;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.DroiCondition;
import com.ixvirex.sdk.core.DroiQuery;
import com.ixvirex.sdk.core.DroiQueryCallback;
import com.vf.headershow.R;
import com.vf.headershow.activity.base.ToolbarActivity;
import com.vf.headershow.fragment.MeFragment;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.AnimationUtil;
import com.vf.headershow.util.NetUtils;
import com.vf.headershow.util.StringUtil;
import com.vf.headershow.view.CommonHeaderView;

import java.util.List;

public class MeActivity extends ToolbarActivity {
    private EditText etName;
    /**
     * rd0 and rd1 form the sex choice: rd1 stands for "女" (female) and rd0 for every other value,
     * saved back as "男" (male).
     */
    private RadioButton rd0;
    private RadioButton rd1;
    private EditText etCity;
    private EditText etPhoneNumber;
    private EditText etQQ;
    private EditText etWeiXin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        // initView must run before updateUI, since updateUI writes into the view fields that
        // initView assigns.
        initView();
        updateUI();

    }

    private void updateUI() {
        // With no signed-in user nothing is filled and the views stay as inflated.
        HSUser hsUser = HSUser.getCurrentUser(HSUser.class);
        if (hsUser != null) {
            // Null profile values are shown as empty strings so setText never receives null.
            etName.setText(hsUser.getNickName() == null ? "" : hsUser.getNickName());
            // Example: sex "女" checks rd1, while "男", an empty string or null all check rd0, so
            // one of the two buttons ends up checked.
            if (!StringUtil.isEmpty(hsUser.getSex())) {
                if (hsUser.getSex().equals("女")) {
                    rd1.setChecked(true);
                } else {
                    rd0.setChecked(true);
                }
            } else {
                rd0.setChecked(true);
            }
            etCity.setText(hsUser.getCity() == null ? "" : hsUser.getCity());
            etPhoneNumber.setText(hsUser.getMobileNumber() == null ? "" : hsUser.getMobileNumber());
            etQQ.setText(hsUser.getQqNumber() == null ? "" : hsUser.getQqNumber());
            etWeiXin.setText(hsUser.getWeiXinNumber() == null ? "" : hsUser.getWeiXinNumber());

        }


    }


    private void initView() {

        etName = (EditText) findView(R.id.etName);
        rd0 = (RadioButton) findView(R.id.rd0);
        rd1 = (RadioButton) findView(R.id.rd1);
        etCity = (EditText) findView(R.id.etCity);
        etPhoneNumber = (EditText) findView(R.id.et_mobile_phone);
        etQQ = (EditText) findView(R.id.et_qq);
        etWeiXin = (EditText) findView(R.id.et_wei_xin);
        // Both header icons are shown: the left one closes the screen without saving, and the
        // right one, drawn with the backup icon, starts the save.
        commonHeaderView.setIvVisibity(true, true);
        commonHeaderView.setIvRight(R.drawable.ic_backup_black_24dp);
        commonHeaderView.setHeaderClickListener(new CommonHeaderView.HeaderClickListener() {
            @Override
            public void clickLeft() {
                finish();
            }

            @Override
            public void clickRight() {
                update();
            }
        });
    }

    private void update() {
        String nickName = etName.getText().toString();
        String city = etCity.getText().toString();
        // Nickname and city are the only required fields. The error is placed on the first empty
        // one, nickname before city, and nothing is sent.
        if (StringUtil.isEmpty(nickName)) {
            etName.setError("昵称不能为空");
        } else if (StringUtil.isEmpty(city)) {
            etCity.setError("城市不能为空");
        }else if(NetUtils.isConnected(this)){
            // Dimming and disabling the right icon blocks a second save until one of the callbacks
            // in the chain re-enables it.
            AnimationUtil.showAlphaAnimation(commonHeaderView.getRightView(),true);
            commonHeaderView.getRightView().setClickable(false);
            // The save chain starts only after a 3000 ms delay, while the icon stays disabled.
            handler.postDelayed(runnable,3000);

        }else{
            showToast("网络已断开，请检查网络连接!");
        }
    }

    /**
     * Entry point of the delayed save chain; it runs the query step, updatePerson().
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updatePerson();
        }
    };
    /**
     * Last step of the chain, reached only after the Person save succeeds. Nickname, sex and city
     * are always overwritten from the form. Phone, QQ and weiXin are written only when their
     * trimmed text is non-empty, and then untrimmed, so clearing one of those fields keeps the
     * stored value.
     */
    private void updateUser() {
        final HSUser hsUser = HSUser.getCurrentUser(HSUser.class);
        hsUser.setNickName(etName.getText().toString().trim());
        if (rd0.isChecked()) {
            hsUser.setSex("男");
        } else {
            hsUser.setSex("女");
        }
        hsUser.setCity(etCity.getText().toString().trim());
        if (!StringUtil.isEmpty(etPhoneNumber.getText().toString().trim())) {
            hsUser.setMobileNumber(etPhoneNumber.getText().toString());
        }
        if (!StringUtil.isEmpty(etQQ.getText().toString().trim())) {
            hsUser.setQqNumber(etQQ.getText().toString());
        }
        if (!StringUtil.isEmpty(etWeiXin.getText().toString().trim())) {
            hsUser.setWeiXinNumber(etWeiXin.getText().toString());
        }
        hsUser.saveInBackground(new DroiCallback<Boolean>() {
            @Override
            public void result(Boolean aBoolean, DroiError droiError) {

                // On success the static flag on MeFragment is raised and the screen closes. On
                // either outcome the right icon is restored afterwards.
                if(droiError.isOk()){
                    showToast("更新完成");
                    MeFragment.isNeesRefresh = true;
                    finish();
                }else{
                    showToast("修改失败，请重试");
                }

                AnimationUtil.showAlphaAnimation(commonHeaderView.getRightView(),false);
                commonHeaderView.getRightView().setClickable(true);
            }
        });
    }

    private void updatePerson() {
        // Matches Person rows whose user._Id equals the current user's object id; exactly one
        // match is expected.
        DroiCondition cond = DroiCondition.cond("user._Id","EQ",HSUser.getCurrentUser(HSUser.class).getObjectId());
        DroiQuery query = DroiQuery.Builder.newBuilder().query(Person.class).where(cond).build();
        query.runQueryInBackground(new DroiQueryCallback<Person>() {
            @Override
            public void result(List<Person> list, DroiError droiError) {
                if(droiError.isOk()){
                    // Zero matches and several matches are both treated as bad data: a toast is
                    // shown, the icon is restored and nothing is saved.
                    if(list.size()==1){
                        updatePerson(list.get(0));
                    }else if(list.size()==0){
                       showToast("数据异常");
                        AnimationUtil.showAlphaAnimation(commonHeaderView.getRightView(),false);
                        commonHeaderView.getRightView().setClickable(true);
                    }else{
                        showToast("数据异常");
                        AnimationUtil.showAlphaAnimation(commonHeaderView.getRightView(),false);
                        commonHeaderView.getRightView().setClickable(true);
                    }
                }else{
                    showToast("修改失败，请重试");
                    AnimationUtil.showAlphaAnimation(commonHeaderView.getRightView(),false);
                    commonHeaderView.getRightView().setClickable(true);
                }
            }
        });

    }

    /**
     * Copies nickname, sex and city onto the fetched Person, links it to the current user and
     * saves it. Only a successful save continues to updateUser, so in this chain the HSUser is
     * saved only after its Person.
     */
    private void updatePerson(Person person) {
        person.setNickName(etName.getText().toString().trim());
        if(rd0.isChecked()){
            person.setSex("男");
        }else{
            person.setSex("女");
        }
        person.setCity(etCity.getText().toString().trim());
        person.setUser(HSUser.getCurrentUser(HSUser.class));
        person.saveInBackground(new DroiCallback<Boolean>() {
            @Override
            public void result(Boolean aBoolean, DroiError droiError) {
                if (droiError.isOk()) {
                    updateUser();
                }else{
                    showToast("更新失败");
                    AnimationUtil.showAlphaAnimation(commonHeaderView.getRightView(),false);
                    commonHeaderView.getRightView().setClickable(true);

                }
            }
        });
    }

    @Override
    public String getTitleContent() {
        return "我的个人资料";
    }
}
