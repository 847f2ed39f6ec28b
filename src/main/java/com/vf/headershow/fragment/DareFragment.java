/*
 * Shows a paged, pull-to-refresh list of dare results from a cloud query and lets a logged-in user
 * vote once for either side of a result. The list is kept in a local database between sessions. It
 * starts from the cached rows, then refreashData fetches pages of LIMIT rows ordered by
 * modification time, either replacing the list or appending to it. indexNum and mIsRefresh are
 * shared by the listeners that start each request. Every network callback moves back to the main
 * thread through the SDK dispatcher before touching views or the list. A vote first counts
 * existing Mate records for the user and result, and only when there are none does it add to the
 * score and save a new Mate.
 */
package com.vf.headershow.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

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
import com.vf.headershow.activity.MainActivity;
import com.vf.headershow.activity.ScreenshotDareActivity;
import com.vf.headershow.activity.base.BaseActivity;
import com.vf.headershow.adapter.DareAdapter;
import com.vf.headershow.dao.util.DareResultUtil;
import com.vf.headershow.fragment.base.CommonFragment;
import com.vf.headershow.model.DareResult;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.model.Mate;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.AnimationUtil;
import com.vf.headershow.util.BitmapUtil;
import com.vf.headershow.util.DensityUtils;
import com.vf.headershow.util.NetUtils;
import com.vf.headershow.view.CommonHeaderView;
import com.vf.headershow.view.recyclerViewConfig.RefreashRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class DareFragment extends CommonFragment {
    private RefreashRecyclerView refreashRecyclerView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private CommonHeaderView headerView;
    private DareAdapter adapter;
    /**
     * Backing list for the adapter. A refresh replaces it with the query's list, while load-more
     * and votes change it in place; after each change it is handed to the adapter again through
     * updateListData.
     */
    private List<DareResult> dareList;
    private CircleImageView circleImageView;
    private ImageView ivHeaderRefresh;
    private View entryView;

    /**
     * Page size, and also the multiplier that turns indexNum into the query offset.
     */
    private static final int LIMIT = 10;
    /**
     * Zero-based page index; refresh and header refresh reset it to 0, load-more increments it
     * before querying and a failed or empty load-more decrements it again.
     */
    private int indexNum = 0;

    /**
     * Tells the shared query callback whether to replace the list (true) or append to it (false).
     * It starts true so the first load replaces the cached rows.
     */
    private boolean mIsRefresh = true;
    /**
     * Tracks whether the scroll-to-top button is currently shown, so its animation runs only when
     * that state flips.
     */
    private boolean isShowFab = false;

    private static final String TAG = "DareFragment";

    @Override
    public int getLayout() {
        return R.layout.fragment_dare;
    }

    @Override
    public void handleEvent() {
        initView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initAdapter and setListener use the views found in initView, so those fields must
        // already be set. The adapter must exist before setListener registers its item listener.
        initAdapter();
        setListener();
        firstLoadData();
        updateLoadGif();
    }

    private void updateLoadGif() {
        BitmapUtil.loadImage(ivHeaderRefresh,R.mipmap.load,this);
    }

    private void firstLoadData() {
        // With no connection, both spinner states are cleared and the cached rows stay on screen.
        // Otherwise the refresh indicator is shown and page 0 is fetched in replace mode, since
        // indexNum and mIsRefresh still hold their initial values.
        if (!NetUtils.isConnected(getContext())) {
            ((BaseActivity) getActivity()).showToast("网络已断开，请检查网络连接!");
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
        } else {
            swipeToLoadLayout.setRefreshing(true);
            refreashData();
        }
    }

    private void setListener() {
        headerView.setHeaderClickListener(new CommonHeaderView.HeaderClickListener() {
            @Override
            public void clickLeft() {
                ((MainActivity) getActivity()).startCamera();
            }

            @Override
            public void clickRight() {
                if (!NetUtils.isConnected(getContext())) {
                    ((BaseActivity) getActivity()).showToast("网络已断开，请检查网络连接!");
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                } else {
                    // Same reset as pull-to-refresh: back to page 0 in replace mode, plus a jump
                    // to the top only when the list has visible children.
                    mIsRefresh = true;
                    indexNum = 0;
                    swipeToLoadLayout.setRefreshing(true);
                    if (refreashRecyclerView.getChildCount() > 0) {
                        refreashRecyclerView.scrollToPosition(0);
                    }
                    refreashData();

                }
            }
        });

        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetUtils.isConnected(getContext())) {
                    ((BaseActivity) getActivity()).showToast("网络已断开，请检查网络连接!");
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                } else {
                    mIsRefresh = true;
                    indexNum = 0;
                    refreashData();
                }
            }
        });

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!NetUtils.isConnected(getContext())) {
                    ((BaseActivity) getActivity()).showToast("网络已断开，请检查网络连接!");
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                } else {
                    // Append mode, so the callback adds the page to the list instead of replacing
                    // it.
                    mIsRefresh = false;
                    // The page index is advanced before the query; a failed or empty load-more
                    // rolls it back, so the next attempt asks for the same page again.
                    indexNum = indexNum + 1;
                    refreashData();
                }
            }
        });

        adapter.setOnItemClickListener(new DareAdapter.OnItemClickListener() {
            @Override
            public void clickHeader(int aPos) {

            }

            @Override
            public void clickLeftIvHeader(String url) {
                startImageBroswerActivity(url);
            }

            @Override
            public void clickRightIvHeader(String url) {
                startImageBroswerActivity(url);
            }

            @Override
            public void clickLeftNickName(Person p) {
                ((BaseActivity) getActivity()).start(DetailActivity.class, p);
            }

            @Override
            public void clickRightNickName(Person p) {
                ((BaseActivity) getActivity()).start(DetailActivity.class, p);
            }


            @Override
            public void clickShare(int p, Person lp, Person rp, DareResult dareResult) {
                // Fallback people built from the result's own fields, used only when the adapter
                // passes a null left or right person.
                Person p1 = new Person(dareResult.getRedNickName(), dareResult.getRedSex(), dareResult.getUserRedHeaderImgUrl(),
                        dareResult.getRedCity(), dareResult.getRedScore());
                Person p2 = new Person(dareResult.getBlueNickName(), dareResult.getBlueSex(), dareResult.getUserBlueHeaderImgUrl(),
                        dareResult.getBlueCity(), dareResult.getBlueScore());
                ((BaseActivity) getActivity()).startActivityForResult(ScreenshotDareActivity.class, lp != null ? lp : p1, rp != null ? rp : p2, HomeFragment.SCREENSHOT_REQUEST_CODE);
            }

            @Override
            public void clickFavoriteLeftBtn(final int aPos, final View leftHeaderView, final View view, final View scoverView) {
                // Voting needs a logged-in user; without one the tap does nothing. The connection
                // check runs before the button is disabled, so an offline tap never leaves it
                // unclickable.
                HSUser user = HSUser.getCurrentUser(HSUser.class);
                if (user != null) {
                    if (!NetUtils.isConnected(getContext())) {
                        ((BaseActivity) getActivity()).showToast("网络已断开，请检查网络连接!");
                        return;
                    } else {
                        // The button stays unclickable until one of the branches below finishes,
                        // so a second tap cannot start a parallel count. Every branch re-enables
                        // it.
                        view.setClickable(false);
                        DroiQuery query = getDroiQueryCondition(aPos, user);
                        // Counts Mate records that pair this user with this result. A count of 0
                        // means no vote yet; any other count is treated as already voted.
                        query.countInBackground(new DroiCallback<Integer>() {
                            @Override
                            public void result(final Integer integer, final DroiError droiError) {
                                TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (droiError.isOk()) {
                                            if (integer == 0) {
                                                // Both the result's redScore and the red user's
                                                // score are incremented. Only the second call takes
                                                // a callback, and its outcome decides the UI update.
                                                dareList.get(aPos).atomicAdd("redScore", 1);
                                                dareList.get(aPos).getUserRed().atomicAddInBackground("score", 1, new DroiCallback<Boolean>() {
                                                    @Override
                                                    public void result(Boolean aBoolean, final DroiError droiError) {
                                                        TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                view.setClickable(true);
                                                                if (droiError.isOk()) {
                                                                    // On success the red user is flagged, the list is
                                                                    // redrawn, the vote is animated and a Mate record is
                                                                    // saved, so the next count for this user and result
                                                                    // is non-zero.
                                                                    dareList.get(aPos).getUserRed().setAlreadyFavorite(true);
                                                                    adapter.updateListData(dareList);
                                                                    AnimationUtil.showAnimation(leftHeaderView, view, scoverView);
                                                                    saveOneDataToMte(dareList.get(aPos).getObjectId());
                                                                } else {
                                                                    showToast("请求失败");
                                                                }
                                                            }
                                                        });

                                                    }
                                                });
                                            } else {
                                                showToast("你已经点评过");
                                                view.setClickable(true);
                                            }
                                        } else {
                                            showToast("请求失败，请重试");
                                            Log.i(TAG, "result: errorCode ===》 " + droiError.getCode() + ", " + droiError.toString());
                                            view.setClickable(true);
                                        }

                                    }
                                });
                            }
                        });
                    }

                }
            }

            @Override
            public void clickFavoriteRightBtn(final int aPos, final View rightHeaderView, final View view, final View scoverView) {
                // Mirrors the left-button flow for the blue side, using blueScore and the blue
                // user. On a count error it shows the toast without logging.
                HSUser user = HSUser.getCurrentUser(HSUser.class);
                if (user != null) {
                    if (!NetUtils.isConnected(getContext())) {
                        ((BaseActivity) getActivity()).showToast("网络已断开，请检查网络连接!");
                        return;
                    }
                    view.setClickable(false);
                    DroiQuery query = getDroiQueryCondition(aPos, user);
                    query.countInBackground(new DroiCallback<Integer>() {
                        @Override
                        public void result(final Integer integer, final DroiError droiError) {
                            TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                                @Override
                                public void run() {
                                    if (droiError.isOk()) {
                                        if (integer == 0) {
                                            dareList.get(aPos).atomicAdd("blueScore", 1);
                                            dareList.get(aPos).getUserBlue().atomicAddInBackground("score", 1, new DroiCallback<Boolean>() {
                                                @Override
                                                public void result(Boolean aBoolean, final DroiError droiError) {
                                                    TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            view.setClickable(true);
                                                            if (droiError.isOk()) {
                                                                dareList.get(aPos).getUserBlue().setAlreadyFavorite(true);
                                                                adapter.updateListData(dareList);
                                                                AnimationUtil.showAnimation(rightHeaderView, view, scoverView);
                                                                saveOneDataToMte(dareList.get(aPos).getObjectId());
                                                            } else {
                                                                showToast("请求失败");
                                                            }
                                                        }
                                                    });

                                                }
                                            });
                                        } else {
                                            showToast("你已经点评过");
                                            view.setClickable(true);
                                        }
                                    } else {
                                        showToast("请求失败，请重试");
                                        view.setClickable(true);
                                    }
                                }
                            });

                        }
                    });

                }

            }
        });

        // Shows the scroll-to-top button once the estimated scroll offset reaches 200dp, and hides
        // it again below that.
        refreashRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (getScollYDistance(recyclerView) >= DensityUtils.dp2px(getContext(), 200)) {
                    // The isShowFab check means the animation runs only on a change of state, not
                    // on every scroll event.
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
            }
        });

        // Tapping the button jumps straight to the first row without animation.
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreashRecyclerView.scrollToPosition(0);
            }
        });
    }

    /**
     * Records that the current user voted on the given result. getDroiQueryCondition looks for
     * exactly this pair of keys. With no user, it only shows a toast.
     */
    private void saveOneDataToMte(final String objectId) {
        HSUser user = HSUser.getCurrentUser(HSUser.class);
        if (user == null) {
            showToast("请先登录");
        } else {
            Mate mate = new Mate();
            mate.setDareResultObjectKey(objectId);
            mate.setSubmitObjectKey(user.getObjectId());
            mate.saveInBackground(new DroiCallback<Boolean>() {
                @Override
                public void result(Boolean aBoolean, final DroiError droiError) {
                    TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                        @Override
                        public void run() {
                            if (droiError.isOk()) {
                                showToast("点评成功");
                            } else {
                                showToast("请求失败");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Matches Mate rows whose submitObjectKey is the user's id and whose dareResultObjectKey is
     * the id of the result at aPos in dareList, the same two keys that saveOneDataToMte writes.
     */
    private DroiQuery getDroiQueryCondition(int aPos, HSUser user) {
        DroiCondition cond = DroiCondition.cond("submitObjectKey", "EQ", user.getObjectId())
                .and(DroiCondition.cond("dareResultObjectKey", "EQ", dareList.get(aPos).getObjectId()));
        return DroiQuery.Builder.newBuilder().query(Mate.class)
                .where(cond).build();
    }

    /**
     * RecyclerVIew 滑动距离
     */
    public int getScollYDistance(RecyclerView rv) {
        // Casts to LinearLayoutManager, which is the manager that initAdapter installs.
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        // Returns 0 when no row is laid out, for example when the list is empty.
        if (firstVisiableChildView == null) {
            return 0;
        }
        int itemHeight = firstVisiableChildView.getHeight();
        // Estimates the offset as rows above times the first visible row's height, plus how far
        // that row is scrolled off the top. For example, position 3, height 300px and top -50px
        // give 3*300+50 = 950px. The figure is exact only when every row above has that same
        // height.
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }


    private void initAdapter() {
        dareList = new ArrayList<>();
        // Cached rows are loaded before the adapter is built, so they appear before the first
        // network result arrives.
        readLocalDbData();
        adapter = new DareAdapter(dareList, R.layout.item_compare_lay, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        refreashRecyclerView.setLayoutManager(layoutManager);
        refreashRecyclerView.setAdapter(adapter);
    }

    private void readLocalDbData() {
        dareList.addAll(DareResultUtil.getDareResultUtilInstance(getContext()).queryAllDareResult());
    }

    private void saveCacheToDbData() {
        // An empty list leaves the cache untouched. Otherwise the cache is wiped and rewritten, so
        // it holds exactly the rows in memory at destroy time.
        if (!dareList.isEmpty()) {
            DareResultUtil.getDareResultUtilInstance(getContext()).deleteAll();
            DareResultUtil.getDareResultUtilInstance(getContext()).insertMultDareResult(dareList);
        }
    }

    @Override
    public void onDestroy() {
        saveCacheToDbData();
        super.onDestroy();
    }

    private void initView() {
        refreashRecyclerView = (RefreashRecyclerView) findView(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) findView(R.id.swipeToLoadLayout);
        headerView = (CommonHeaderView) findView(R.id.commonHeaderView);
        circleImageView = (CircleImageView) findView(R.id.fab);
        ivHeaderRefresh = (ImageView) findView(R.id.iv_gif);
        entryView = (View)findView(R.id.entryView);

    }

    /**
     * Starts or stops the rotation on the header's right view while a query runs.
     */
    private void startOrStopLoadingAnim(boolean isShow) {
        if (isShow) {
            AnimationUtil.startRoanim(headerView.getRightView(), true);
        } else {
            AnimationUtil.startRoanim(headerView.getRightView(), false);
        }
    }

    private void refreashData() {
        if (!NetUtils.isConnected(getContext())) {
            ((BaseActivity) getActivity()).showToast("网络已断开，请检查网络连接!");
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
        } else {
            startOrStopLoadingAnim(true);
            // Rows come newest-modified first. The offset is indexNum*LIMIT, so indexNum 2 asks
            // for rows 21 to 30.
            DroiQuery query = DroiQuery.Builder.newBuilder().query(DareResult.class)
                    .orderBy("_ModifiedTime", false)
                    .offset(indexNum * LIMIT).limit(LIMIT).build();
            query.runQueryInBackground(new DroiQueryCallback<DareResult>() {
                @Override
                public void result(final List<DareResult> list, final DroiError droiError) {
                    TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                        @Override
                        public void run() {
                            if (droiError.isOk()) {
                                // A refresh swaps in the returned list itself rather than a copy,
                                // so later appends and votes change that list.
                                if (mIsRefresh) {
                                    dareList = list;
                                } else {
                                    if (list.isEmpty()) {
                                        // An empty load-more keeps the existing rows, shows a
                                        // notice and gives its page back.
                                        showToast("没有更多数据");
                                        indexNum = indexNum - 1;
                                    } else {
                                        dareList.addAll(list);
                                    }
                                }
                                // Fills each row's header URL fields from its red and blue users
                                // before the adapter sees the list.
                                handlerListData();
                                adapter.updateListData(dareList);
                            } else {
                                showToast("请求失败");
                                // Only a failed load-more gives its page back. A failed refresh
                                // leaves indexNum at 0 and keeps the old rows.
                                if (!mIsRefresh) {
                                    indexNum = indexNum - 1;
                                }
                            }
                            // Both spinners and the header animation are stopped on every outcome.
                            // The empty view is shown whenever the list ends up with no rows.
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            mLoadingDialog.dismiss();
                            startOrStopLoadingAnim(false);
                            if(dareList.isEmpty()){
                                setEntryViewVisibity(true,entryView);
                            }else{
                                setEntryViewVisibity(false,entryView);
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * Copies each side's user header image URL into the result's own fields, which clickShare
     * reads when it builds fallback people.
     */
    private void handlerListData() {
        for (int i = 0; i < dareList.size(); i++) {
            dareList.get(i).setUserRedHeaderImgUrl(dareList.get(i).getUserRed().getHeaderImgUrl());
            dareList.get(i).setUserBlueHeaderImgUrl(dareList.get(i).getUserBlue().getHeaderImgUrl());
        }
    }
}
