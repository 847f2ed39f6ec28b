/*
 * Shows the home list of paired people, one row per pair, and lets the user vote for either side
 * of a pair. Rows start from the local database cache and are reloaded on refresh or load-more
 * through checkUserIsExit. That method makes sure the signed-in user owns exactly one Person
 * record; then refreashData counts all Persons and queryPerson fetches one page. A vote goes
 * through commitLeftScore or commitRightScore, which record the pair's result in a DareResult, and
 * then startSubmit, which raises the chosen person's score and redraws the row. mapList is shared
 * by every path and must stay in the adapter's row order, because click handlers look rows up by
 * position; onDestroy writes it back to the local cache.
 */
package com.vf.headershow.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixvirex.sdk.DroiCallback;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.DroiCondition;
import com.ixvirex.sdk.core.DroiQuery;
import com.ixvirex.sdk.core.DroiQueryCallback;
import com.ixvirex.sdk.core.TaskDispatcher;
import com.vf.headershow.R;
import com.vf.headershow.activity.DetailActivity;
import com.vf.headershow.activity.KdoubiActivity;
import com.vf.headershow.activity.MainActivity;
import com.vf.headershow.activity.ScreenshotActivity;
import com.vf.headershow.activity.base.BaseActivity;
import com.vf.headershow.adapter.HomeAdapter;
import com.vf.headershow.config.MyActivityManager;
import com.vf.headershow.dao.util.PersonUtil;
import com.vf.headershow.dialog.DialogFactory;
import com.vf.headershow.dialog.ShareDialog;
import com.vf.headershow.fragment.base.CommonFragment;
import com.vf.headershow.model.DareResult;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.AnimationUtil;
import com.vf.headershow.util.BitmapUtil;
import com.vf.headershow.util.DensityUtils;
import com.vf.headershow.util.MapPersonParseUtil;
import com.vf.headershow.util.NetUtils;
import com.vf.headershow.util.StringUtil;
import com.vf.headershow.view.CommonHeaderView;
import com.vf.headershow.view.recyclerViewConfig.RefreashRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeFragment extends CommonFragment {
    private static final String TAG = "HomeFragment";
    private HomeAdapter adapter;
    private static final int LIMIT = 10;
    /**
     * Server offset of the current page. queryPerson chooses it, and moves it back by LIMIT when a
     * load-more fails or returns nothing.
     */
    private int indexNum = 0;
    /**
     * True for a pull-to-refresh or a sort change, false for load-more. queryPerson reads it to
     * pick the offset and to replace rather than append rows. It is set before each
     * checkUserIsExit call and read later in async callbacks, so the latest gesture decides.
     */
    private boolean mIsRefresh = true;

    private RefreashRecyclerView refreashRecyclerView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private CircleImageView circleImageView;
    private CommonHeaderView headerView;
    private ShareDialog shareDialog;
    private View popView;
    private View leftOrderByView;
    private View rightByView;

    /**
     * Whether the scroll-to-top button is shown. It keeps the open/close animation to one run per
     * change of state instead of one per scroll event.
     */
    private boolean isShowFab = false;
    /**
     * Whether the sort pop-up is open. clickRight toggles it, and both sort options close it.
     */
    private boolean isShow = false;
    /**
     * Sort field passed to the server query, or null for no ordering. Only setOrderByParmas
     * changes it.
     */
    private String orderByType = null;
    private TextView feedbackView;
    public static final int REQUEST_CODE = 200;
    public static final int SCREENSHOT_REQUEST_CODE = 201;
    private View entryView;
    private ImageView ivHeaderRefresh;
    /**
     * Rows in adapter order; each map pairs a left Person (key) with a right Person (value). A
     * refresh assigns a new list, and it is handed to the adapter again through updateListData.
     */
    private List<Map<Person, Person>> mapList;

    @Override
    public int getLayout() {
        return R.layout.fragment_home;
    }

    @Override
    public void handleEvent() {
        // initView must run first because the later steps use the views it finds. initAdapter must
        // run before setListener, which attaches the item listener to the adapter.
        initView();
        initAdapter();
        setListener();
        firstLoadData();
        updateLoadGif();
    }

    private void updateLoadGif() {
        BitmapUtil.loadImage(ivHeaderRefresh, R.mipmap.load, this);
    }

    /**
     * When online, this shows the refresh spinner and starts the load chain. When offline, it
     * clears both indicators so neither spinner is left running.
     */
    private void firstLoadData() {
        if (!NetUtils.isConnected(getContext())) {
            showToast("网络已断开，请检查网络连接!");
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
        } else {
            swipeToLoadLayout.setRefreshing(true);
            checkUserIsExit();
        }
    }

    private void setListener() {
        // Refresh and load-more both go through checkUserIsExit; only the mIsRefresh flag they set
        // differs.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsRefresh = true;
                checkUserIsExit();
            }
        });

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mIsRefresh = false;
                checkUserIsExit();
            }
        });

        adapter.setOnItemClickListener(new HomeAdapter.OnItemClickListener() {
            @Override
            public void clickHeader(int position) {

            }

            @Override
            public void clickLeftIvHeader(String imgUrl) {
                openImageBrowseActivity(imgUrl);
            }

            @Override
            public void clickRightIvHeader(String imgUrl) {
                openImageBrowseActivity(imgUrl);
            }

            @Override
            public void clickLeftNickName(Person person) {
                ((BaseActivity) getActivity()).start(DetailActivity.class, person);
            }

            @Override
            public void clickRightNickName(Person person) {
                ((BaseActivity) getActivity()).start(DetailActivity.class, person);
            }

            @Override
            public void clickShare(int position, Person left, Person right) {
                ((BaseActivity) getActivity()).startActivityForResult(ScreenshotActivity.class, left, right, SCREENSHOT_REQUEST_CODE);
            }

            @Override
            public void clickFavoriteLeftBtn(int position, View leftHeaderView, View view, View pbLeft, TextView tvSocerLeft) {
                Person lp = null;
                Person rp = null;
                // Walks the row's map entries and keeps the last one, so lp is its key and rp its
                // value. Rows built by startSubmit hold exactly one entry.
                Iterator<Map.Entry<Person, Person>> iterator = mapList.get(position).entrySet().iterator();
                while (iterator.hasNext()) {
                    lp = iterator.next().getKey();
                    rp = mapList.get(position).get(lp);
                }
                commitLeftScore(lp, rp, position, leftHeaderView, view, pbLeft, tvSocerLeft);
            }

            @Override
            public void clickFavoriteRightBtn(int position, View rightHeaderView, View view, View pbRight, TextView tvSocerRight) {
                Person lp = null;
                Person rp = null;
                Iterator<Map.Entry<Person, Person>> iterator = mapList.get(position).entrySet().iterator();
                while (iterator.hasNext()) {
                    lp = iterator.next().getKey();
                    rp = mapList.get(position).get(lp);
                }
                commitRightScore(lp, rp, position, rightHeaderView, view, pbRight, tvSocerRight);
            }
        });
        headerView.setHeaderClickListener(new CommonHeaderView.HeaderClickListener() {
            @Override
            public void clickLeft() {
                ((MainActivity) getActivity()).startCamera();
            }

            @Override
            public void clickRight() {
                // Toggles the sort pop-up and keeps isShow matching what is on screen.
                if (isShow) {
                    AnimationUtil.showOrCloseAnimation(popView, false);
                    isShow = false;
                } else {
                    AnimationUtil.showOrCloseAnimation(popView, true);
                    isShow = true;
                }
            }
        });
        leftOrderByView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtil.showOrCloseAnimation(popView, false);
                isShow = false;
                // Sorting by creation time restarts the list as a refresh. queryPerson still picks
                // a random start offset, so the sorted page begins at a random point in the
                // ordering.
                setOrderByParmas(1);
                mIsRefresh = true;
                checkUserIsExit();
            }
        });
        rightByView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtil.showOrCloseAnimation(popView, false);
                isShow = false;
                // Option 2 clears the sort field, so the next refresh queries without ordering.
                setOrderByParmas(2);
                mIsRefresh = true;
                checkUserIsExit();
            }
        });
        // Converted to pixels once, because the scroll listener compares it against raw pixel
        // deltas on every scroll event.
        final int mScrollThreshold = DensityUtils.dp2px(getContext(), 50);
        refreashRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The scroll-to-top button appears once the estimated distance reaches 200dp and
                // hides below that.
                int distance = getScollYDistance(recyclerView);
                if (distance >= DensityUtils.dp2px(getContext(), 200)) {
                    if (!isShowFab) {
                        isShowFab = true;
                        AnimationUtil.showOpenOrCloseAnimation(circleImageView, isShowFab);
                    }
                } else {
                    if (isShowFab) {
                        isShowFab = false;
                        AnimationUtil.showOpenOrCloseAnimation(circleImageView, isShowFab);
                    }
                }
                // A jump of more than 50dp down calls onScrollUp, and more than 50dp up calls
                // onScrollDown; smaller moves call neither.
                boolean isSignificatDelta = dy > mScrollThreshold;
                if (isSignificatDelta) {
                    onScrollUp();
                } else if (dy < -mScrollThreshold) {
                    onScrollDown();
                }
            }
        });

        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreashRecyclerView.scrollToPosition(0);
            }
        });
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back to onActivityResult under REQUEST_CODE.
                startActivityForResult(new Intent(getContext(), KdoubiActivity.class), REQUEST_CODE);
            }
        });
    }

    private void onScrollUp() {
    }

    private void onScrollDown() {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == KdoubiActivity.RESULT_CODE) {
            Person parcelableExtra = data.getParcelableExtra(Person.class.getSimpleName());
        } else if (requestCode == SCREENSHOT_REQUEST_CODE && resultCode == ScreenshotActivity.RESULT_CODE) {
            // ScreenshotActivity returns the saved image path under "key"; an empty or missing
            // path opens no share dialog.
            String imgPath = data.getStringExtra("key");
            if (!StringUtil.isEmpty(imgPath)) {
                AnimationUtil.showCameraAnimation(((MainActivity) getActivity()).cameraTopView, ((MainActivity) getActivity()).camreaBottomView, true);
                showShareDialog(imgPath);
            }
        }
    }

    private void showShareDialog(final String impPath) {
        // The dialog previews the screenshot as a Drawable loaded straight from the file path.
        shareDialog = DialogFactory.getShareDialog(getContext(), Drawable.createFromPath(impPath));
        shareDialog.setShareDialogListener(new ShareDialog.ShareDialogListener() {
            @Override
            public void clickLeft() {
                showToast("您取消了分享...");
            }

            @Override
            public void clickRight(int position) {
                // The full bitmap is decoded only when a share target is picked. position
                // identifies that target and is passed on to MainActivity.startShare.
                Bitmap newBitmap1 = BitmapFactory.decodeFile(impPath);
                ((MainActivity) getActivity()).startShare(newBitmap1, position);
            }
        });
        shareDialog.show();
    }

    /**
     * Estimates how far the list has scrolled: the rows above the first visible one times that
     * row's height, plus the part of it scrolled off the top. It assumes all rows share one
     * height. For example, position 3, height 400 px and top -120 give 3*400 + 120 = 1320 px. It
     * returns 0 when no view is laid out for that position.
     */
    public int getScollYDistance(RecyclerView recyclerView) {
        // The cast relies on the LinearLayoutManager that initAdapter sets on this list.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        if (firstVisiableChildView == null) {
            return 0;
        }
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }

    /**
     * Records a vote for the left person. A new DareResult stores lp as red with a 1:0 score, or
     * one is added to lp's side of the existing record; startSubmit then continues with clickIndex
     * 1. The pressed view stays unclickable and pbLeft stays visible for the whole request, and
     * every failure path restores both.
     */
    private void commitLeftScore(final Person lp, final Person rp, final int position, final View leftOrRightHeaderView, final View view, final View pbLeft, final TextView tvSocerLeft) {
        if (!NetUtils.isConnected(getContext())) {
            showToast("网络已断开，请检查网络连接!");
            return;
        }
        view.setClickable(false);
        pbLeft.setVisibility(View.VISIBLE);
        // Built in advance for the case where the pair has no record yet: lp is red and rp is
        // blue.
        final DareResult dareResult = new DareResult(lp, lp.getNickName(), lp.getSex(), lp.getCity(), rp, rp.getNickName(), rp.getSex(), rp.getCity());
        dareResult.setRedScore(1);
        dareResult.setBlueScore(0);
        // Matches the pair in either order, (red = lp and blue = rp) or (red = rp and blue = lp),
        // so A against B and B against A share one record.
        DroiCondition cond = DroiCondition.eq("userRed._Id", lp.getObjectId()).and(DroiCondition.eq("userBlue._Id", rp.getObjectId())).or(DroiCondition.eq("userRed._Id", rp.getObjectId()).and(DroiCondition.eq("userBlue._Id", lp.getObjectId())));
        DroiQuery query = DroiQuery.Builder.newBuilder().query(DareResult.class).where(cond).build();
        query.runQueryInBackground(new DroiQueryCallback<DareResult>() {
            @Override
            public void result(List<DareResult> list, DroiError droiError) {
                if (droiError.isOk()) {
                    // No record yet means this vote is the first for the pair, so the new record
                    // is saved with the 1:0 score set above. Exactly one record means the score of
                    // the side that lp is stored on is incremented on the server. More than one
                    // record breaks the one-record-per-pair rule, so nothing is written.
                    if (list.size() == 0) {
                        setPermission(dareResult);
                        dareResult.saveInBackground(new DroiCallback<Boolean>() {
                            @Override
                            public void result(Boolean aBoolean, DroiError droiError) {
                                if (droiError.isOk()) {
                                    startSubmit(lp, rp, position, leftOrRightHeaderView, view, 1, pbLeft, tvSocerLeft);
                                } else {
                                    Log.i(TAG, "result: errorCode ====> " + droiError.getCode() + ", " + droiError.toString());
                                    view.setClickable(true);
                                    pbLeft.setVisibility(View.GONE);
                                    showToast("请求失败");
                                }
                            }
                        });

                    } else if (list.size() == 1) {
                        // lp may be stored on either side of the record. If lp is the red user,
                        // redScore is raised; otherwise blueScore is. For example, red = rp and
                        // blue = lp gives blueScore + 1.
                        list.get(0).atomicAddInBackground(lp.getObjectId().equals(list.get(0).getUserRed().getObjectId()) ? "redScore" : "blueScore", 1, new DroiCallback<Boolean>() {
                            @Override
                            public void result(Boolean aBoolean, DroiError droiError) {
                                if (droiError.isOk()) {
                                    startSubmit(lp, rp, position, leftOrRightHeaderView, view, 1, pbLeft, tvSocerLeft);
                                } else {
                                    showToast("请求失败");
                                    pbLeft.setVisibility(View.GONE);
                                    view.setClickable(true);
                                    Log.i(TAG, "result: error===> " + droiError.toString() + ", code ==> " + droiError.getCode());
                                }
                            }
                        });
                    } else {
                        view.setClickable(true);
                        pbLeft.setVisibility(View.GONE);
                        showToast("数据异常");
                    }
                } else {
                    Log.i(TAG, "result: errorCode ====> " + droiError.getCode() + ", " + droiError.toString());
                    showToast("请求失败");
                    pbLeft.setVisibility(View.GONE);
                    view.setClickable(true);
                }
            }
        });
    }

    /**
     * Mirror of commitLeftScore for the right person. A new record stores lp as red and rp as blue
     * with a 0:1 score, or one is added to rp's side of the existing record; startSubmit then
     * continues with clickIndex 2.
     */
    private void commitRightScore(final Person lp, final Person rp, final int position, final View leftOrRightHeaderView, final View view, final View pbRight, final TextView tvSocer) {
        view.setClickable(false);
        pbRight.setVisibility(View.VISIBLE);
        final DareResult dareResult = new DareResult(lp, lp.getNickName(), lp.getSex(), lp.getCity(), rp, rp.getNickName(), rp.getSex(), rp.getCity());
        dareResult.setRedScore(0);
        dareResult.setBlueScore(1);
        DroiCondition cond = DroiCondition.eq("userRed._Id", lp.getObjectId()).and(DroiCondition.eq("userBlue._Id", rp.getObjectId())).or(DroiCondition.eq("userRed._Id", rp.getObjectId()).and(DroiCondition.eq("userBlue._Id", lp.getObjectId())));
        DroiQuery query = DroiQuery.Builder.newBuilder().query(DareResult.class).where(cond).build();
        query.runQueryInBackground(new DroiQueryCallback<DareResult>() {
            @Override
            public void result(List<DareResult> list, DroiError droiError) {
                if (droiError.isOk()) {
                    if (list.size() == 0) {
                        setPermission(dareResult);
                        dareResult.saveInBackground(new DroiCallback<Boolean>() {
                            @Override
                            public void result(Boolean aBoolean, DroiError droiError) {
                                if (droiError.isOk()) {
                                    startSubmit(lp, rp, position, leftOrRightHeaderView, view, 2, pbRight, tvSocer);
                                } else {
                                    Log.i(TAG, "result: errorCode ====> " + droiError.getCode() + ", " + droiError.toString());
                                    view.setClickable(true);
                                    pbRight.setVisibility(View.GONE);
                                    showToast("请求失败");
                                }
                            }
                        });

                    } else if (list.size() == 1) {
                        // Compares rp, not lp, with the stored red user, so the point goes to
                        // whichever side rp occupies in the record.
                        list.get(0).atomicAddInBackground(rp.getObjectId().equals(list.get(0).getUserRed().getObjectId()) ? "redScore" : "blueScore", 1, new DroiCallback<Boolean>() {
                            @Override
                            public void result(Boolean aBoolean, DroiError droiError) {
                                if (droiError.isOk()) {
                                    startSubmit(lp, rp, position, leftOrRightHeaderView, view, 2, pbRight, tvSocer);
                                } else {
                                    showToast("请求失败");
                                    view.setClickable(true);
                                    pbRight.setVisibility(View.GONE);
                                    Log.i(TAG, "result: error===> " + droiError.toString() + ", code ==> " + droiError.getCode());
                                }
                            }
                        });
                    } else {
                        view.setClickable(true);
                        pbRight.setVisibility(View.GONE);
                        showToast("数据异常");
                    }
                } else {
                    Log.i(TAG, "result: errorCode ====> " + droiError.getCode() + ", " + droiError.toString());
                    showToast("请求失败");
                    view.setClickable(true);
                    pbRight.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Second step of a vote: raises the chosen person's own score on the server, lp for clickIndex
     * 1 and rp for 2, then redraws the row. Callers pass only 1 or 2.
     */
    private void startSubmit(final Person lp, final Person rp, final int position, final View leftHeaderView, final View view, int clickIndex, final View progressBar, final TextView tvSocer) {
        switch (clickIndex) {
            case 1:
                lp.atomicAddInBackground("score", 1, new DroiCallback<Boolean>() {
                    @Override
                    public void result(Boolean aBoolean, final DroiError droiError) {
                        // The SDK callback is moved onto the MainThread dispatcher before it
                        // touches views, mapList or the adapter.
                        TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                            @Override
                            public void run() {
                                if (droiError.isOk()) {
                                    lp.setAlreadyFavorite(true);
                                    // A fresh one-entry map replaces the row so that mapList and
                                    // the adapter both hold the Person marked alreadyFavorite. The
                                    // flag passed to updateChildItem is true for the left side.
                                    Map<Person, Person> newMap = new HashMap<>();
                                    newMap.put(lp, rp);
                                    mapList.set(position, newMap);
                                    adapter.updateChildItem(newMap, position, true);
                                    AnimationUtil.showAnimation(leftHeaderView, view, null);
                                    AnimationUtil.showAnimation2("颜值: " + lp.getScore(), tvSocer);
                                    view.setClickable(true);
                                } else {
                                    showToast("请求失败，请重试");
                                    view.setClickable(true);
                                }
                                progressBar.setVisibility(View.GONE);
                            }
                        });

                    }
                });
                // Called as soon as the score request starts, not when it completes, so it counts
                // even if the score update fails.
                addConfident(lp);
                break;
            case 2:
                rp.atomicAddInBackground("score", 1, new DroiCallback<Boolean>() {
                    @Override
                    public void result(Boolean aBoolean, final DroiError droiError) {
                        TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                            @Override
                            public void run() {
                                if (droiError.isOk()) {
                                    rp.setAlreadyFavorite(true);
                                    Map<Person, Person> newMap = new HashMap<>();
                                    newMap.put(lp, rp);
                                    mapList.set(position, newMap);
                                    adapter.updateChildItem(newMap, position, false);
                                    AnimationUtil.showAnimation(leftHeaderView, view, null);
                                    AnimationUtil.showAnimation2("颜值: " + rp.getScore(), tvSocer);
                                    view.setClickable(true);
                                } else {
                                    showToast("请求失败，请重试");
                                    view.setClickable(true);
                                }
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                addConfident(rp);
                break;
        }
    }

    /**
     * Adds one to the signed-in user's confident count when the voted person belongs to that user.
     * Nothing happens when no user is signed in or the person belongs to someone else.
     */
    private void addConfident(Person person) {
        HSUser hsUser = HSUser.getCurrentUser(HSUser.class);
        if (null != hsUser) {
            // Persons uploaded through KdoubiActivity have no user
            if (person.getUser() != null && person.getUser().getObjectId().equals(hsUser.getObjectId())) {
                hsUser.atomicAdd("confident", 1);
            }
        }
    }

    private void initAdapter() {
        // The local cache fills mapList before the adapter is built, so cached rows show before
        // the first server page arrives.
        mapList = new ArrayList<>();
        readLocalDbData();
        adapter = new HomeAdapter(mapList, R.layout.item_face_lay, getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        refreashRecyclerView.setLayoutManager(layoutManager);
        refreashRecyclerView.setAdapter(adapter);
    }

    /**
     * Keeps only the stored Persons marked HOME_TYPE and pairs them into rows through
     * parseRandomData.
     */
    private void readLocalDbData() {
        List<Person> personList = PersonUtil.getPersonUtilInstance(getContext()).queryAllPerson();
        List<Person> resultList = new ArrayList<>();
        int size = personList.size();
        for (int i = 0; i < size; i++) {
            if (personList.get(i).getDbSaveType() == Person.HOME_TYPE) {
                resultList.add(personList.get(i));
            }
        }
        mapList.addAll(MapPersonParseUtil.parseRandomData(resultList));
    }

    /**
     * Replaces the stored Persons with the flattened current rows. It is skipped when mapList is
     * empty, so an empty screen leaves the previous cache in place.
     */
    private void saveCacheToDbData() {
        if (!mapList.isEmpty()) {
            PersonUtil.getPersonUtilInstance(getContext()).deleteAll();
            PersonUtil.getPersonUtilInstance(getContext()).insertMultPerson(MapPersonParseUtil.parseMap(mapList));
        }
    }

    private void initView() {
        refreashRecyclerView = findView(R.id.swipe_target);
        swipeToLoadLayout = findView(R.id.swipeToLoadLayout);
        headerView = findView(R.id.commonHeaderView);
        popView = findView(R.id.pop_view);
        leftOrderByView = findView(R.id.tv_leftOrderByView);
        rightByView = findView(R.id.tv_rightOrderByView);
        feedbackView = findView(R.id.feedback);
        circleImageView = findView(R.id.fab);
        ivHeaderRefresh = findView(R.id.iv_gif);
        entryView = findView(R.id.entryView);
        // Stays hidden until a load finishes with no rows.
        entryView.setVisibility(View.GONE);
    }

    /**
     * Counts all Person records on the server, then passes the total to queryPerson so it can
     * choose an offset. When offline, it shows a toast and dismisses the loading dialog.
     */
    private void refreashData() {
        if (!NetUtils.isConnected(getContext())) {
            ((BaseActivity) getActivity()).showToast("网络已断开，请检查网络连接!");
            mLoadingDialog.dismiss();
        } else {
            DroiQuery query = DroiQuery.Builder.newBuilder().query(Person.class).build();
            query.countInBackground(new DroiCallback<Integer>() {
                @Override
                public void result(final Integer integer, final DroiError droiError) {
                    // The count result is handled on the MainThread dispatcher, because both
                    // branches touch views.
                    TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                        @Override
                        public void run() {
                            if (droiError.isOk() && integer != null) { //请求成功
                                queryPerson(integer);
                            } else {//请求出现异常
                                Log.i(TAG, "result: 请求失败");
                                swipeToLoadLayout.setRefreshing(false);
                                swipeToLoadLayout.setLoadingMore(false);
                                mLoadingDialog.dismiss();
                            }
                        }
                    });

                }
            });
        }
    }

    private void queryPerson(int totalCount) {
        // A refresh starts the page at a random offset so each refresh shows different people;
        // load-more goes on with the next LIMIT people after the page already shown.
        if (!mIsRefresh) {
            // Load-more continues from the current page. For example, an offset of 7 becomes 17.
            indexNum += LIMIT;
        } else if (totalCount <= LIMIT) {
            // Ten or fewer people fit on one page, so the page starts at 0.
            indexNum = 0;
        } else {
            // For example, with totalCount 25, Math.random()*16 lies in 0..15.99 and is cast to
            // 0..15, so a page of 10 never runs past index 24.
            indexNum = (int) (Math.random() * (totalCount - LIMIT + 1));
        }
        DroiQuery query = getDroiQuery();
        query.runQueryInBackground(new DroiQueryCallback<Person>() {
            @Override
            public void result(final List<Person> list, final DroiError droiError) {
                TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                    @Override
                    public void run() {
                        // A failed or empty load-more gives its offset back, so the next one asks
                        // for the same people again instead of skipping them.
                        if (!mIsRefresh && (!droiError.isOk() || list.isEmpty())) {
                            indexNum -= LIMIT;
                        }
                        if (droiError.isOk()) {
                            List<Person> resultList = new ArrayList<>();
                            for (Person p : list) {
                                // Tagging fetched Persons HOME_TYPE lets readLocalDbData find them
                                // after saveCacheToDbData writes them.
                                p.setDbSaveType(Person.HOME_TYPE);
                                resultList.add(p);
                            }
                            if (mIsRefresh) {
                                // A refresh replaces all rows; load-more appends the newly paired
                                // rows after the existing ones.
                                mapList = MapPersonParseUtil.parseRandomData(resultList);
                            } else {
                                mapList.addAll(MapPersonParseUtil.parseRandomData(resultList));
                            }
                            adapter.updateListData(mapList);
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                        } else {
                            showToast("请求失败");
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                        }
                        // The entry view is shown whenever no rows remain, including after a
                        // failed refresh on an empty cache.
                        if (mapList.isEmpty()) {
                            setEntryViewVisibity(true, entryView);
                        } else {
                            setEntryViewVisibity(false, entryView);
                        }
                        // The loading dialog is dismissed on both the success and failure paths.
                        mLoadingDialog.dismiss();
                    }
                });

            }
        });
    }

    private DroiQuery getDroiQuery() {
        DroiQuery query = null;
        if (orderByType == null) {
            // offset is the start chosen in queryPerson: random on a refresh, so each refresh
            // fetches up to LIMIT people from a different slice, and the next slice on load-more.
            query = DroiQuery.Builder.newBuilder().query(Person.class).offset(indexNum).limit(LIMIT).build();
        } else {
            // With a sort field, the query uses the same offset and limit window and adds
            // orderBy(orderByType, false).
            query = DroiQuery.Builder.newBuilder().query(Person.class).offset(indexNum).limit(LIMIT).orderBy(orderByType, false).build();
        }
        return query;
    }

    /**
     * 1 sorts by _CreationTime and 2 clears the sort; any other value leaves orderByType
     * unchanged.
     */
    private void setOrderByParmas(int orderBySiwtch) {
        switch (orderBySiwtch) {
            case 1:
                orderByType = "_CreationTime";
                break;
            case 2:
                orderByType = null;
                break;
        }
    }

    /**
     * Gate before every load: the device must be online, a user must be signed in, and that user
     * must own exactly one Person. Zero records leads to saveOnePersonData, which creates one and
     * then loads. One record leads to refreashData. More than one shows "数据异常", dismisses the
     * dialog and calls MyActivityManager.removeAllActivity. Offline or with no user, both
     * indicators are cleared and nothing loads.
     */
    private void checkUserIsExit() {
        if (!NetUtils.isConnected(getContext())) {
            showToast("网络已断开，请检查网络连接!");
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
        } else {
            HSUser hsUser = (HSUser) HSUser.getCurrentUser();
            if (hsUser == null) {
                showToast("请先登录");
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            } else {
                // Selects the Persons whose user pointer is the signed-in user.
                DroiCondition condition = DroiCondition.cond("user._Id", "EQ", hsUser.getObjectId());
                DroiQuery query = DroiQuery.Builder.newBuilder().query(Person.class).where(condition).build();
                query.runQueryInBackground(new DroiQueryCallback<Person>() {
                    @Override
                    public void result(final List<Person> list, final DroiError droiError) {
                        TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                            @Override
                            public void run() {
                                if (droiError.isOk()) {
                                    if (list.isEmpty()) {
                                        saveOnePersonData();
                                    } else if (list.size() > 1) {
                                        mLoadingDialog.dismiss();
                                        showToast("数据异常");
                                        MyActivityManager.removeAllActivity();
                                    } else if (list.size() == 1) {
                                        refreashData();
                                    }
                                } else {
                                    Log.i(TAG, "run: errorMsg ===> " + droiError.getCode() + ", " + droiError.toString());
                                    showToast("请求失败");
                                    mLoadingDialog.dismiss();
                                    swipeToLoadLayout.setRefreshing(false);
                                    swipeToLoadLayout.setLoadingMore(false);
                                }
                            }
                        });

                    }
                });
            }
        }
    }

    /**
     * Retry path for saveOnePersonData. onDestroy removes any pending run.
     */
    private Handler handler = new Handler();
    private Runnable checkUserRunnable = new Runnable() {
        @Override
        public void run() {
            checkUserIsExit();
        }
    };

    /**
     * Builds the user's own Person from the HSUser profile fields and saves it; success goes on to
     * refreashData. On failure the whole checkUserIsExit runs again after 3 s, so the lookup is
     * repeated before another save, and a record that does exist is loaded rather than created
     * again. It relies on checkUserIsExit having found a signed-in user.
     */
    private void saveOnePersonData() {
        HSUser hsUser = HSUser.getCurrentUser(HSUser.class);
        Person person = new Person(hsUser.getNickName(), hsUser.getSex(), hsUser.getAvatar(), hsUser.getCity(), hsUser);
        setPermission(person);
        person.saveInBackground(new DroiCallback<Boolean>() {
            @Override
            public void result(Boolean aBoolean, DroiError droiError) {
                if (droiError.isOk()) {
                    refreashData();
                } else {
                    handler.postDelayed(checkUserRunnable, 3000);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels a pending retry so checkUserIsExit cannot run after the fragment is gone, then
        // saves the current rows to the cache.
        handler.removeCallbacks(checkUserRunnable);
        saveCacheToDbData();
        super.onDestroy();
    }
}
