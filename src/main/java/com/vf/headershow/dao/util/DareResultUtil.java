/*
 * Wraps greenDAO access to DareResult records behind one lazily created shared instance, whose
 * constructor initializes the DaoManager with a Context before any call reaches its DaoSession.
 * Callers must obtain the instance through getDareResultUtilInstance, since the constructor is
 * private. Most write methods catch exceptions and return false, but the single insert lets them
 * propagate and reports failure only through a -1 row id. Read methods pass exceptions through.
 */
package com.vf.headershow.dao.util;

import android.content.Context;
import android.util.Log;

import com.vf.headershow.dao.DaoManager;
import com.vf.headershow.dao.DareResultDao;
import com.vf.headershow.model.DareResult;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DareResultUtil {
    private static final String TAG = "DareResultUtil";
    private DaoManager mManager = DaoManager.getInstance();

    private static DareResultUtil DareResultUtilInstance;

    /**
     * The Context is used only on the first call, and later calls return the existing instance
     * with whatever Context they pass ignored.
     */
    public static DareResultUtil getDareResultUtilInstance(Context context) {
        if (DareResultUtilInstance == null) {
            synchronized (DareResultUtil.class) {
                if (DareResultUtilInstance == null) {
                    DareResultUtilInstance = new DareResultUtil(context);
                }
            }
        }
        return DareResultUtilInstance;
    }

    private DareResultUtil(Context context) {
        mManager.init(context);
    }

    /**
     * 插入一条记录
     */
    public boolean insertDareResult(DareResult dareResult) {
        boolean flag = false;
        // The DAO insert returns the new row id, so a result of -1 becomes false.
        flag = mManager.getDaoSession().getDareResultDao().insert(dareResult) == -1 ? false : true;
        Log.i(TAG, "insert DareResult :" + flag + "-->" + dareResult.toString());
        return flag;
    }

    /**
     * 在一个事务中插入或替换多条记录
     */
    public boolean insertMultDareResult(final List<DareResult> dareResults) {
        boolean flag = false;
        try {
            // Because every record goes through one transaction, an exception on any record rolls
            // back the whole batch and returns false; an empty list still returns true.
            mManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (DareResult dareResult : dareResults) {
                        // Records whose key already exists are replaced rather than causing a
                        // failure.
                        mManager.getDaoSession().insertOrReplace(dareResult);
                    }
                }
            });
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 修改一条记录
     */
    public boolean updateDareResult(DareResult dareResult) {
        boolean flag = false;
        try {
            mManager.getDaoSession().update(dareResult);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除单条记录
     */
    public boolean deleteDareResult(DareResult dareResult) {
        boolean flag = false;
        try {
            // 按照id删除
            mManager.getDaoSession().delete(dareResult);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除所有记录
     */
    public boolean deleteAll() {
        boolean flag = false;
        try {
            mManager.getDaoSession().deleteAll(DareResult.class);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 查询所有记录
     */
    public List<DareResult> queryAllDareResult() {
        return mManager.getDaoSession().loadAll(DareResult.class);
    }

    /**
     * 根据主键id查询记录
     */
    public DareResult queryDareResultById(long key) {
        return mManager.getDaoSession().load(DareResult.class, key);
    }

    /**
     * 使用native sql进行查询操作
     */
    public List<DareResult> queryDareResultByNativeSql(String sql, String[] conditions) {
        // The sql text is appended after greenDAO's generated SELECT, such as a WHERE clause, and
        // conditions fill its ? placeholders in order.
        return mManager.getDaoSession().queryRaw(DareResult.class, sql, conditions);
    }

    public List<DareResult> queryDareResultByQueryBuilder(long id) {
        QueryBuilder<DareResult> queryBuilder = mManager.getDaoSession().queryBuilder(DareResult.class);
        // When nothing matches, this returns an empty list, whereas queryDareResultById returns
        // null.
        return queryBuilder.where(DareResultDao.Properties._id.eq(id)).list();
    }
}
