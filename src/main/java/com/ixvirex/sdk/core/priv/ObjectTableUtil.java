/*
 * Maps a class to its table name: DroiUser and its subclasses all use "_User", and every other
 * class uses its simple name.
 */
package com.ixvirex.sdk.core.priv;

import com.ixvirex.sdk.core.DroiUser;

public class ObjectTableUtil
{
    public static String getTableName(Class<?> objClass)
    {
        return DroiUser.class.isAssignableFrom(objClass) ? "_User" : objClass.getSimpleName();
    }
}
