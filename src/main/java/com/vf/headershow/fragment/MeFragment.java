/*
 * Shows the signed-in user's profile page: avatar, nickname, sex icon, score (颜值), confidence, a
 * rank label, and eight menu rows that open other screens. handleEvent binds the views and renders
 * from the current HSUser, the locally stored Person and the stored rank. It then loads the user's
 * Person from the server, and that in turn triggers two count queries that compute the rank.
 * Tapping the avatar opens an image picker. The picked image is uploaded through a chain of
 * background saves (user file, user avatar URL, server Person), each step posting back to the
 * "MainThread" dispatcher before touching views.
 */
package com.vf.headershow.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.DroiProgressCallback;
import com.ixvirex.sdk.core.DroiCondition;
import com.ixvirex.sdk.core.DroiFile;
import com.ixvirex.sdk.core.DroiQuery;
import com.ixvirex.sdk.core.DroiQueryCallback;
import com.ixvirex.sdk.core.TaskDispatcher;
import com.makeramen.roundedimageview.RoundedImageView;
import com.vf.headershow.R;
import com.vf.headershow.activity.DetailActivity;
import com.vf.headershow.activity.base.BaseActivity;
import com.vf.headershow.activity.me.AboutActivity;
import com.vf.headershow.activity.me.CheckUpdateActivity;
import com.vf.headershow.activity.me.FeedbackActivity;
import com.vf.headershow.activity.me.HelpActivity;
import com.vf.headershow.activity.me.MeActivity;
import com.vf.headershow.activity.me.NotifactionActivity;
import com.vf.headershow.activity.me.SettingActivity;
import com.vf.headershow.activity.me.TellMeActivity;
import com.vf.headershow.config.Constant;
import com.vf.headershow.fragment.base.CommonFragment;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.BitmapUtil;
import com.vf.headershow.util.DensityUtils;
import com.vf.headershow.util.NetUtils;
import com.vf.headershow.util.SPUtils;
import com.vf.headershow.util.StringUtil;
import com.vf.headershow.view.CommonHeaderView;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.util.List;

import static android.Manifest.permission.CAMERA;

public class MeFragment extends CommonFragment {
    /**
     * Request code for the camera permission request, matched again in onRequestPermissionsResult.
     */
    private static final int WRITE_COARSE_LOCATION_REQUEST_CODE = 0xfa;
    private RoundedImageView headerIv;
    private CommonHeaderView headerView;
    /**
     * Colour resources that the pull-to-refresh spinner cycles through, applied in initView.
     */
    private int[] color = new int[]{R.color.red, R.color.blue, R.color.orange, R.color.green, R.color.black};

    /**
     * Request code for the image picker; onActivityResult ignores results carrying any other code.
     */
    private static final int REQUEST_CODE = 0x101;
    private static final String TAG = MeFragment.class.getSimpleName();
    /**
     * Copy of the last Person fetched from the server, rebuilt by updateUI. When it is still null,
     * the share row builds a substitute from HSUser fields.
     */
    private Person currentPerson;

    private SwipeRefreshLayout refreshLayout;
    private ImageView ivSex;
    private TextView tvProgress;
    private TextView tvYanZhi;
    private TextView tvZiXin;
    private TextView tvRank;
    private TextView tvNickName;
    private TextView tvItem0;
    private TextView tvItem1;
    private TextView tvItem2;
    private TextView tvItem3;
    private TextView tvItem4;
    private TextView tvItem5;
    private TextView tvItem6;
    private TextView tvItem7;
    private ImageView ivSetting;
    /**
     * SharedPreferences key, written through SPUtils, under which the last computed rank string is
     * kept between launches.
     */
    private static final String KEY = "rank_key";
    /**
     * When set to true, the next onStart re-renders from local data only and clears the flag.
     */
    public static boolean isNeesRefresh = false;

    @Override
    public int getLayout() {
        return R.layout.fragment_me;
    }

    @Override
    public void handleEvent() {
        // initView must run first, because updateUI, setListener and the network calls all
        // dereference the bound views. updateUI(null, null) paints the cached values before any
        // network result arrives.
        initView();
        updateUI(null, null);
        setListener();
        reauestNetData();
        requestPermission();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reading and then clearing the flag means one request causes exactly one re-render. No
        // network call is made here.
        if (isNeesRefresh) {
            updateUI(null, null);
            isNeesRefresh = false;
        }
    }

    /**
     * Asks for the camera only when it is not yet granted; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{CAMERA},
                    WRITE_COARSE_LOCATION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array (a cancelled request) is treated the same as a denial. A grant
        // produces no message.
        if (WRITE_COARSE_LOCATION_REQUEST_CODE == requestCode
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            showToast("授权失败, 将不能使用相机功能，需要到设置界面设置");
        }

    }

    /**
     * Single entry point for the network load, shared by handleEvent and pull-to-refresh.
     */
    private void reauestNetData() {
        requestPerson();
    }

    /**
     * First half of the rank computation: after the connectivity and login checks, it counts every
     * Person record on the server and passes the total to requestMySocer.
     */
    private void requestRankData(final Person person) {
        if (!NetUtils.isConnected(getContext())) {
            showToast("网络已断开，请检查网络连接!");
        } else {
            refreshLayout.setRefreshing(true);
            HSUser user = HSUser.getCurrentUser(HSUser.class);
            if (user == null || user.getObjectId() == null) {
                showToast("请先登录");
                refreshLayout.setRefreshing(false);
            } else {
                DroiQuery query = DroiQuery.Builder.newBuilder().query(Person.class).build();
                query.countInBackground(new DroiCallback<Integer>() {
                    @Override
                    public void result(Integer integer, DroiError droiError) {
                        // On success with a null count, nothing happens and no message is shown.
                        if (droiError.isOk()) {
                            if (integer != null) {
                                requestMySocer(integer, person);
                            }
                        } else {
                            showToast("请求失败");
                        }
                    }
                });
            }
        }
    }

    /**
     * Counts the Person records whose score is strictly greater than the given person's score. The
     * ratio of that count to totalPerson decides the rank.
     */
    private void requestMySocer(final int totalPerson, Person person) {
        DroiCondition condition = DroiCondition.cond("score", "GT", person.getScore());
        DroiQuery query = DroiQuery.Builder.newBuilder().query(Person.class).where(condition).build();
        query.countInBackground(new DroiCallback<Integer>() {
            @Override
            public void result(final Integer integer, DroiError droiError) {
                if (droiError.isOk()) {
                    if (integer != null) {
                        // The count callback is handed to the "MainThread" dispatcher before
                        // updateUI touches any views.
                        TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                            @Override
                            public void run() {
                                // Fraction of users who scored higher. For example, 30 higher out
                                // of 100 gives 0.3.
                                float rate = (float) integer / (float) totalPerson;
                                Log.i(TAG, "result: thanMyCoreCount=====> " + integer);
                                Log.i(TAG, "result: totalPerson=====> " + totalPerson);
                                // Buckets: above 0.8 is 低, (0.5, 0.8] is 偏低, (0.2, 0.5] is 一般, and
                                // anything else is 高. So 0.3 gives 一般 and 0.1 gives 高. A non-null
                                // rank makes updateUI store it under KEY.
                                if (rate > .8) {
                                    updateUI(null, "低");
                                } else if (rate > .5 && rate <= 0.8) {
                                    updateUI(null, "偏低");
                                } else if (rate <= .5 && rate > 0.2) {
                                    updateUI(null, "一般");
                                } else {
                                    updateUI(null, "高");
                                }
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Fetches the server Person whose user._Id equals the current user's objectId. Only a result
     * of exactly one record is rendered and used for ranking; zero or several matches leave the
     * screen as it was.
     */
    private void requestPerson() {
        if (!NetUtils.isConnected(getContext())) {
            showToast("网络已断开，请检查网络连接!");
            refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setRefreshing(true);
            final HSUser user = HSUser.getCurrentUser(HSUser.class);
            if (user == null || user.getObjectId() == null) {
                showToast("请先登录");
                refreshLayout.setRefreshing(false);
            } else {
                DroiCondition condition = DroiCondition.cond("user._Id", "EQ", user.getObjectId());
                DroiQuery query = DroiQuery.Builder.newBuilder().query(Person.class).where(condition).build();
                query.runQueryInBackground(new DroiQueryCallback<Person>() {
                    @Override
                    public void result(final List<Person> list, final DroiError droiError) {
                        TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                            @Override
                            public void run() {
                                if (droiError.isOk()) {
                                    // The rank request waits for this record because
                                    // requestMySocer needs its score.
                                    if (list != null && list.size() == 1) {
                                        updateUI(list.get(0), null);
                                        requestRankData(list.get(0));
                                    }
                                }
                                // Runs after requestRankData, so it also clears the spinner that
                                // requestRankData has just switched on. It runs on both success
                                // and error.
                                refreshLayout.setRefreshing(false);
                            }
                        });

                    }
                });
            }

        }
    }

    private void setListener() {

        // The right header button opens MeActivity; the left button does nothing.
        headerView.setHeaderClickListener(new CommonHeaderView.HeaderClickListener() {
            @Override
            public void clickRight() {
                ((BaseActivity) getActivity()).start(MeActivity.class);
            }

            @Override
            public void clickLeft() {

            }
        });
        // Tapping the avatar starts the pick, crop and upload flow.
        headerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImgSelectActivity();
            }
        });
        tvItem0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).start(FeedbackActivity.class);
            }
        });
        tvItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).start(CheckUpdateActivity.class);
            }
        });
        tvItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpActivity.startWebActivity(getContext(), Constant.HELP_URL);
            }
        });
        tvItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).start(NotifactionActivity.class);
            }
        });
        // Share row: requires a signed-in user. If no Person has been fetched yet, it builds one
        // from the user's nickname, sex, avatar and city, keeps it in currentPerson, and passes it
        // to DetailActivity.
        tvItem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HSUser user = HSUser.getCurrentUser(HSUser.class);
                if (user == null) {
                    showToast("请先登录");
                } else {
                    if (currentPerson == null) {
                        currentPerson = new Person(user.getNickName(), user.getSex(), user.getAvatar(), user.getCity(), user);
                    }
                    ((BaseActivity) getActivity()).start(DetailActivity.class, currentPerson);
                }
            }
        });
        tvItem5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).start(SettingActivity.class);
            }
        });
        tvItem6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).start(AboutActivity.class);
            }
        });
        tvItem7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).start(TellMeActivity.class);
            }
        });
        // Pull-to-refresh reruns the whole load: the person first, then the rank.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reauestNetData();
            }
        });
    }


    /**
     * Renders the profile. A non-null person means fresh server data, and a non-null rank means a
     * freshly computed rank. When both are null, everything comes from the current HSUser, the
     * local Person store and SPUtils. With no signed-in user, only the nickname label is changed.
     */
    private void updateUI(Person person, String rank) {
        HSUser user = HSUser.getCurrentUser(HSUser.class);
        if (user == null) {
            showToast("请登录");
            tvNickName.setText("未登录");
        } else {
            if (person != null) {
                // Builds a fresh copy in which null strings become "", so later readers of
                // currentPerson get non-null text. The score is copied as is.
                currentPerson = new Person();
                currentPerson.setHeaderImgUrl(person.getHeaderImgUrl() == null ? "" : person.getHeaderImgUrl());
                currentPerson.setNickName(person.getNickName() == null ? "" : person.getNickName());
                currentPerson.setSex(person.getSex() == null ? "" : person.getSex());
                currentPerson.setCity(person.getCity() == null ? "" : person.getCity());
                currentPerson.setScore(person.getScore());
                // "女" selects the woman icon, and null or any other value selects the man icon.
                // The user's own sex, applied a few lines below, overrides this icon.
                ivSex.setImageResource(person.getSex() == null ? R.drawable.ic_man : person.getSex().equals("女") ? R.drawable.ic_woman : R.drawable.ic_man);
            }
            String avgImgUrl = user.getAvatar();
            String nickName;
            if (StringUtil.isEmpty(user.getNickName())) {
                nickName = "这个人很懒，未设置昵称";
            } else {
                nickName = user.getNickName();
            }
            // The avatar always comes from the user's avatar URL (not the Person's), loaded at
            // 50dp square.
            BitmapUtil.loadImage2(headerIv, avgImgUrl, getContext(), this, DensityUtils.dp2px(getContext(), 50), DensityUtils.dp2px(getContext(), 50));
            tvNickName.setText(nickName);
            ivSex.setImageResource(user.getSex() == null ? R.drawable.ic_man : user.getSex().equals("女") ? R.drawable.ic_woman : R.drawable.ic_man);
            // Hides and resets the upload status label, so each render clears any earlier progress
            // or failure text.
            tvProgress.setVisibility(View.GONE);
            tvProgress.setText("");
            tvProgress.setTextColor(Color.GREEN);
            tvZiXin.setText("自信: " + user.getConfident());
            // Fresh data shows its score and replaces the local copy. Without fresh data, the
            // cached Person's score is shown. If nothing is cached, the score label keeps whatever
            // it showed before.
            if (person != null) {
                tvYanZhi.setText("颜值: " + person.getScore());
                savePersonToStronge(person);
            } else {
                Person queryPerson = queryPersonForMe();
                if (queryPerson != null) {
                    tvYanZhi.setText("颜值: " + queryPerson.getScore());
                }
            }
            // A fresh rank is persisted; otherwise the stored rank is read, with "__" as the
            // default when none was ever saved.
            if (rank != null) {
                SPUtils.put(getContext(), KEY, rank);
            } else {
                rank = (String) SPUtils.get(getContext(), KEY, "__");
            }
            tvRank.setText("级别: " + (rank == null ? "__" : rank));
        }


    }

    /**
     * Keeps a single local Person: the old copy is deleted only when exactly one exists, because
     * queryPersonForMe returns null for zero or several. The local store is queried twice here.
     */
    private void savePersonToStronge(Person person) {
        if (queryPersonForMe() != null) {
            queryPersonForMe().delete();
        }
        person.setLocalStorage(true);
        person.save();
    }

    /**
     * Synchronous query of the local store only. It returns null on error, on a null list, or when
     * the count is not exactly one.
     */
    private Person queryPersonForMe() {
        DroiQuery query = DroiQuery.Builder.newBuilder().localStorage().query(Person.class).build();
        DroiError error = new DroiError();
        List<Person> list = query.runQuery(error);
        return error.isOk() && list != null && list.size() == 1 ? list.get(0) : null;
    }

    /**
     * Binds every view used by this fragment and sets the menu labels; the labels' order matches
     * the listeners in setListener.
     */
    private void initView() {
        headerIv = findView(R.id.iv_header);
        tvProgress = findView(R.id.tv_progress);
        tvNickName = findView(R.id.tv_nickName);
        headerView = findView(R.id.commonHeaderView);
        tvYanZhi = findView(R.id.tvYanZhi);
        tvZiXin = findView(R.id.tv_confident);
        tvRank = findView(R.id.tv_rank);
        ivSex = findView(R.id.iv_sex);
        refreshLayout = findView(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(color);

        tvItem0 = findView(R.id.item0);
        tvItem1 = findView(R.id.item1);
        tvItem2 = findView(R.id.item2);
        tvItem3 = findView(R.id.item3);
        tvItem4 = findView(R.id.item4);
        tvItem5 = findView(R.id.item5);
        tvItem6 = findView(R.id.item6);
        tvItem7 = findView(R.id.item7);

        tvItem0.setText("意见反馈");
        tvItem1.setText("检测升级");
        tvItem2.setText("帮助");
        tvItem3.setText("消息推送");
        tvItem4.setText("分享我的");
        tvItem5.setText("设置");
        tvItem6.setText("关于");
        tvItem7.setText("联系我们");


    }

    /**
     * Loader that the picker uses to draw images from local paths at 200dp square.
     */
    private ImageLoader loader = new ImageLoader() {
        @Override
        public void displayImage(final Context context, final String path, final ImageView imageView) {
            BitmapUtil.loadImageFormLocalStronge(imageView, path, context, null, DensityUtils.dp2px(context, 200), DensityUtils.dp2px(context, 200));
        }
    };

    /**
     * Picker configuration: one image only, no memory of earlier picks, a camera entry, and a
     * forced 1:1 crop to 200dp square. The result comes back to onActivityResult under
     * REQUEST_CODE.
     */
    private void startImgSelectActivity() {
        ImgSelConfig config = new ImgSelConfig.Builder(getContext(), loader)
                .multiSelect(false)
                .rememberSelected(false)
                .btnBgColor(Color.GRAY)
                .btnTextColor(Color.BLUE)
                .statusBarColor(getResources().getColor(com.vf.headershow.R.color.colorAccent))
                .backResId(com.vf.headershow.R.drawable.ic_back)
                .title("选择图片")
                .titleColor(getResources().getColor(R.color.white))
                .titleBgColor(getResources().getColor(R.color.colorAccent))
                .cropSize(1, 1, DensityUtils.dp2px(getContext(), 200), DensityUtils.dp2px(getContext(), 200))
                .needCrop(true)
                .needCamera(true)
                .maxNum(1)
                .build();
        ImgSelActivity.startActivity(this, config, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Connectivity is checked before the request code, so being offline shows the toast for
        // any activity result.
        if (!NetUtils.isConnected(getContext())) {
            showToast("网络已断开，请检查网络连接!");
        } else {
            if (requestCode == REQUEST_CODE && data != null) {
                // The picker returns its paths under the "result" extra; an upload starts only
                // when exactly one path is returned.
                List<String> pathList = data.getStringArrayListExtra("result");
                if (pathList.size() == 1) {
                    uploadImg(pathList.get(0));
                }
            }
        }

    }

    /**
     * Upload chain: save the user with the picked file, then updateUserAndPersonImg saves the
     * file's URI as the avatar, then updatePerson finds the server Person and saves the same URL
     * on it, then updateUI runs. Any failing step shows 上传失败 in red on tvProgress.
     */
    private void uploadImg(String path) {
        HSUser user = HSUser.getCurrentUser(HSUser.class);
        if (user == null) {
            showToast("未登录");
        } else {
            // Created as final so the progress listener attached below can reach the same file
            // object.
            final DroiFile file = new DroiFile(new File(path));
            user.setHeaderImgFile(file);
            // The status label is made visible in green before the save starts; the progress
            // callbacks then fill it with a percentage.
            tvProgress.setVisibility(View.VISIBLE);
            tvProgress.setTextColor(Color.GREEN);
            user.saveInBackground(new DroiCallback<Boolean>() {
                @Override
                public void result(final Boolean aBoolean, final DroiError droiError) {
                    TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                        @Override
                        public void run() {
                            // On success, the URL is read back from the current user's header
                            // file, now that the save has given that file a URI.
                            if (aBoolean) {
                                HSUser user = HSUser.getCurrentUser(HSUser.class);
                                String imgUrl = user.getHeaderImgFile().getUri().toString();
                                updateUserAndPersonImg(imgUrl);
                            } else {
                                showToast("上传失败，请重试");
                                tvProgress.setText("上传失败");
                                tvProgress.setTextColor(Color.RED);
                                Log.i(TAG, "run: droiErrorTostring====> " + droiError.toString());
                            }
                        }
                    });

                }
            });
            // Integer percentage of the bytes sent. For example, current 512 of max 2048 gives
            // 51200 / 2048 = 25, shown as "25%".
            file.setProgressListener(new DroiProgressCallback() {
                @Override
                public void progress(Object source, final long current, final long max) {
                    TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                        @Override
                        public void run() {
                            tvProgress.setText((current * 100) / max + "%");
                        }
                    });

                }
            });

        }

    }

    /**
     * Stores the uploaded file's URL as the user's avatar. Only when that save succeeds does it go
     * on to update the server Person.
     */
    private void updateUserAndPersonImg(final String imgUrl) {
        HSUser user = HSUser.getCurrentUser(HSUser.class);
        user.setAvatar(imgUrl);
        user.saveInBackground(new DroiCallback<Boolean>() {
            @Override
            public void result(final Boolean aBoolean, final DroiError droiError) {
                TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                    @Override
                    public void run() {
                        if (droiError.isOk()) {
                            updatePerson(imgUrl);
                        } else {
                            showToast("上传失败，请重试");
                            tvProgress.setText("上传失败");
                            tvProgress.setTextColor(Color.RED);
                        }
                    }
                });

            }
        });
        // The new avatar is drawn straight away, without waiting for the avatar save to finish.
        BitmapUtil.loadImage2(headerIv, imgUrl, getContext(), this, DensityUtils.dp2px(getContext(), 50), DensityUtils.dp2px(getContext(), 50));

    }

    /**
     * Looks up the current user's server Person again. Exactly one match is required; anything
     * else is reported as a failed upload.
     */
    private void updatePerson(final String imgUrl) {
        DroiCondition condition = DroiCondition.cond("user._Id", "EQ", HSUser.getCurrentUser(HSUser.class).getObjectId());
        DroiQuery query = DroiQuery.Builder.newBuilder().query(Person.class).where(condition).build();
        query.runQueryInBackground(new DroiQueryCallback<Person>() {
            @Override
            public void result(final List<Person> list, final DroiError droiError) {
                TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                    @Override
                    public void run() {
                        if (droiError.isOk() && list != null && list.size() == 1) {
                            updatePerson(list.get(0), imgUrl);
                        } else {
                            showToast("请求失败");
                            tvProgress.setText("上传失败");
                            tvProgress.setTextColor(Color.RED);
                        }
                    }
                });

            }
        });

    }

    /**
     * Writes the new header URL onto the fetched Person and saves it. On success, updateUI(null,
     * null) rerenders from the stored data, which also hides the progress label. A null person
     * stops with the failure text.
     */
    private void updatePerson(Person person, String imgUrl) {
        if (person == null) {
            showToast("更新失败，请重试");
            tvProgress.setText("上传失败");
            tvProgress.setTextColor(Color.RED);

            return;
        }
        person.setHeaderImgUrl(imgUrl);
        person.saveInBackground(new DroiCallback<Boolean>() {
            @Override
            public void result(Boolean aBoolean, final DroiError droiError) {
                TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                    @Override
                    public void run() {
                        if (droiError.isOk()) {
                            showToast("上传成功");
                            updateUI(null, null);
                        } else {
                            showToast("更新失败，请重试");
                            tvProgress.setText("上传失败");
                            tvProgress.setTextColor(Color.RED);
                        }
                    }
                });

            }
        });

    }


}
