/*
 * Forwards Person writes and reads to the session from DaoManager. The first call to
 * getPersonUtilInstance initializes DaoManager with its context; later calls reuse the instance
 * and their context is not used. The write methods report success as a boolean and print any
 * exception instead of throwing it.
 */
package com.vf.headershow.dao.util;

import android.content.Context;

import com.vf.headershow.dao.DaoManager;
import com.vf.headershow.model.Person;

import java.util.List;

/**
 * Process-wide singleton wrapping the Person cache through the shared DaoManager session.
 */
public class PersonUtil {
    private DaoManager mManager = DaoManager.getInstance();

    private static PersonUtil personUtilInstance;

    public static PersonUtil getPersonUtilInstance(Context context) {
        if (personUtilInstance == null) {
            synchronized (PersonUtil.class) {
                if (personUtilInstance == null) {
                    personUtilInstance = new PersonUtil(context);
                }
            }
        }
        return personUtilInstance;
    }

    private PersonUtil(Context context) {
        mManager.init(context);
    }

    /**
     * 在一个事务中插入或替换多条记录
     */
    public boolean insertMultPerson(final List<Person> persons) {
        boolean flag = false;
        try {
            // runInTx runs all the inserts in one transaction; if one throws, the exception
            // reaches the catch and the method returns false.
            mManager.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (Person person : persons) {
                        // insertOrReplace overwrites a row with the same key, so for duplicate
                        // keys in persons the last one is kept.
                        mManager.getDaoSession().insertOrReplace(person);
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
     * 删除所有记录
     */
    public boolean deleteAll() {
        boolean flag = false;
        try {
            mManager.getDaoSession().deleteAll(Person.class);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 查询所有记录
     */
    public List<Person> queryAllPerson() {
        // Unlike the write methods, this is not wrapped in try, so a database error reaches the
        // caller.
        return mManager.getDaoSession().loadAll(Person.class);
    }
}
