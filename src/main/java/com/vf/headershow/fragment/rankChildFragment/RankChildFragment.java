/*
 * Shows a ranking list of Person records sorted by score from highest to lowest, filtered by sex
 * unless the page is the combined ranking. The title in mParam1 chooses the layout and the sex
 * filter. handleEvent then wires the views, seeds the list from the local database and starts a
 * network load. Pull-to-refresh replaces the list with the first page of ten, while load-more
 * appends the next page, with INDEX tracking the page number. Fetched rows are tagged with a save
 * type for this tab and written back to the local database when the fragment is destroyed.
 */
package com.vf.headershow.fragment.rankChildFragment;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.core.DroiCondition;
import com.ixvirex.sdk.core.DroiQuery;
import com.ixvirex.sdk.core.DroiQueryCallback;
import com.ixvirex.sdk.core.TaskDispatcher;
import com.vf.headershow.R;
import com.vf.headershow.activity.DetailActivity;
import com.vf.headershow.activity.base.BaseActivity;
import com.vf.headershow.adapter.RankAdapter;
import com.vf.headershow.adapter.RankMoreAdapter;
import com.vf.headershow.dao.util.PersonUtil;
import com.vf.headershow.fragment.base.CommonFragment;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.BitmapUtil;
import com.vf.headershow.util.NetUtils;
import com.vf.headershow.util.StringUtil;
import com.vf.headershow.view.recyclerViewConfig.RefreashRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RankChildFragment extends CommonFragment {

    private RefreashRecyclerView refreashRecyclerView;
    private SwipeToLoadLayout swipeToLoadLayout;

    private ImageView ivHeaderRefresh;
    private RankMoreAdapter rankMoreAdapter;
    private RankAdapter adapter;
    private List<Person> personList;
    private static final int LIMIT = 10;  //一页拿10个元素
    /**
     * This is the zero-based page number, and the query offset is INDEX * LIMIT, so page 2 starts
     * at row 20.
     */
    private int INDEX = 0;
    /**
     * True means a pull-to-refresh, which resets to page 0 and replaces the list; false means a
     * load-more, which moves to the next page and appends. Each listener sets it just before
     * calling refreashData.
     */
    private boolean mIsRefresh = true;
    /**
     * This value is matched against Person.SEX; null means no sex filter, which is the case for
     * the combined ranking.
     */
    private String sex = "男";
    private View entryView;

    @Override
    public int getLayout() {
        // The combined-ranking title gets its own layout, and every other title uses the common
        // one.
        return mParam1.equals("综合榜") ? R.layout.fragment_common_chile_jinpai_rank : R.layout.fragment_common_chile_rank;
    }

    @Override
    public void handleEvent() {
        // Order matters here: the views must be found first, sex must be set before initAdapter
        // reads the local database filtered by it, and setListener needs the adapter that
        // initAdapter creates.
        initView();
        setParmas();
        initAdapter();
        setListener();
        firstLoadData();
        updateLoadGif();
    }

    private void setParmas() {
        // An empty title falls back to the men's filter, and a title matching neither single-sex
        // ranking clears the filter.
        if (StringUtil.isEmpty(mParam1)) {
            sex = "男";
        } else if (mParam1.equals("男神榜")) {
            sex = "男";
        } else if (mParam1.equals("女神榜")) {
            sex = "女";
        }else{
            sex=null;
        }
    }

    private void updateLoadGif() {
        BitmapUtil.loadImage(ivHeaderRefresh, R.mipmap.load, this);
    }

    private void firstLoadData() {
        // When offline, both spinners are stopped so the layout is not left in a loading state;
        // otherwise the refresh indicator is shown before the request starts.
        if (!NetUtils.isConnected(getContext())) {
            showToast("网络已断开，请检查网络连接!");
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
        } else {
            swipeToLoadLayout.setRefreshing(true);
            refreashData();
        }

    }

    private void refreashData() {
        if (!NetUtils.isConnected(getContext())) {
            showToast("网络已断开，请检查网络连接!");
            swipeToLoadLayout.setRefreshing(false);
            swipeToLoadLayout.setLoadingMore(false);
        } else {
            // This condition only reaches the query in the branch where sex is not null.
            DroiCondition condition = DroiCondition.cond(Person.SEX, "EQ",
                    sex);
            // Example: after a refresh INDEX is 0 and the offset is 0; two load-mores raise it to
            // 2, so the query asks for rows 20 to 29.
            if (mIsRefresh) {
                INDEX = 0;
            } else {
                INDEX++;
            }
            DroiQuery queryOne = null;
            if(sex==null){
                queryOne = DroiQuery.Builder.newBuilder().query(Person.class)
                        .orderBy(Person.SCORE, false)
                        .limit(LIMIT).offset(INDEX * LIMIT).build();
            }else{
                queryOne = DroiQuery.Builder.newBuilder().query(Person.class)
                        .where(condition).orderBy(Person.SCORE, false)
                        .limit(LIMIT).offset(INDEX * LIMIT).build();
            }

            queryOne.runQueryInBackground(new DroiQueryCallback<Person>() {

                @Override
                public void result(final List<Person> list, final DroiError droiError) {
                    // The callback's data is handed to the dispatcher named MainThread before the
                    // adapter and views are touched.
                    TaskDispatcher.getDispatcher("MainThread").enqueueTask(new Runnable() {
                        @Override
                        public void run() {
                            if (droiError.isOk()) {
                                if (list != null) {
                                    // An empty page leaves personList unchanged; an empty
                                    // load-more rolls back INDEX, so the next load-more asks for
                                    // this page again.
                                    if (list.isEmpty()) {
                                        showToast("没有更多数据");
                                        if (!mIsRefresh) {
                                            INDEX--;
                                        }
                                    } else {
                                        for (int i = 0; i < list.size(); i++) {
                                            // Each row is tagged with this tab's save type: null
                                            // sex gives TOTAL_TYPE, 男 gives MAN_TYPE and 女 gives
                                            // WOMAN_TYPE. This is the same mapping
                                            // readLocalPersonDb filters by.
                                            list.get(i).setDbSaveType(sex == null ? Person.TOTAL_TYPE : (sex.equals("男") ? Person.MAN_TYPE : Person.WOMAN_TYPE));
                                        }
                                        if (mIsRefresh) {
                                            // A refresh swaps in the returned list object as a
                                            // whole, and later load-mores append to that object.
                                            personList = list;
                                        } else {
                                            personList.addAll(list);
                                        }
                                        adapter.updateListData(personList);
                                    }
                                }
                            } else {
                                showToast("请求失败");
                                // A failed load-more gives its page back, so the next one asks
                                // for it again.
                                if (!mIsRefresh) {
                                    INDEX--;
                                }
                            }
                            // 加载对话框消失
                            mLoadingDialog.dismiss();
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            // The empty view is shown whenever no rows are held after the request,
                            // including when a request fails and nothing was cached.
                            if (personList.isEmpty()) {
                                setEntryViewVisibity(true, entryView);
                            } else {
                                setEntryViewVisibity(false, entryView);
                            }
                        }
                    });
                }
            });
        }
    }

    private void initView() {
        refreashRecyclerView = (RefreashRecyclerView) findView(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) findView(R.id.swipeToLoadLayout);
        ivHeaderRefresh = (ImageView) findView(R.id.iv_gif);
        entryView = (View) findView(R.id.entryView);
    }

    private void initAdapter() {
        personList = new ArrayList<Person>();
        // The new empty list is replaced at once by rows read from the local database, so cached
        // results appear before the network answers.
        personList = readLocalPersonDb();
        adapter = new RankAdapter(personList, R.layout.item_rank_lay, this);
        rankMoreAdapter = new RankMoreAdapter(personList, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        refreashRecyclerView.setLayoutManager(linearLayoutManager);
        refreashRecyclerView.setAdapter(adapter);
    }


    /**
     * Loads every stored Person and keeps only those whose save type matches this tab's sex
     * filter, so each tab restores just the rows it saved.
     */
    private List<Person> readLocalPersonDb() {
        List<Person> temperSaveList = PersonUtil.getPersonUtilInstance(getContext()).queryAllPerson();
        List<Person> thisResultPersonList = new ArrayList<Person>();
        for (int i = 0, length = temperSaveList.size(); i < length; i++) {
            if (temperSaveList.get(i).getDbSaveType() == (sex == null ? Person.TOTAL_TYPE : (sex.equals("男") ? Person.MAN_TYPE : Person.WOMAN_TYPE))) {
                thisResultPersonList.add(temperSaveList.get(i));
            }
        }
        return thisResultPersonList;
    }

    @Override
    public void onDestroy() {
        // The list is saved before super.onDestroy, whether it was refreshed or extended, so that
        // readLocalPersonDb can restore it the next time this tab is built.
        savePersonDataToDb();
        super.onDestroy();
    }

    private void savePersonDataToDb() {
        // An empty list skips the write entirely, so the database is not touched.
        if (!personList.isEmpty()) {
            PersonUtil.getPersonUtilInstance(getContext()).insertMultPerson(personList);
        }
    }

    private void setListener() {
        // Both listeners set mIsRefresh before calling refreashData, which reads it to choose
        // between resetting INDEX and advancing it.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsRefresh = true;
                refreashData();
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mIsRefresh = false;
                refreashData();
            }
        });
        adapter.setOnItemClicklistener(new RankAdapter.OnItemClicklistener() {
            @Override
            public void clickItem(int position, Person perosn) {

            }

            @Override
            public void clickShare(int position, Person perosn) {
                ((BaseActivity) getActivity()).start(DetailActivity.class, perosn);
            }
        });

    }

}
