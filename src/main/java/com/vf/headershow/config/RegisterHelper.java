/*
 * Hands each of the six model classes to DroiObject.registerCustomClass. This must run before the
 * cloud data is read, and any new model class needs its own line here.
 */
package com.vf.headershow.config;

import com.ixvirex.sdk.core.DroiObject;
import com.vf.headershow.model.Communic;
import com.vf.headershow.model.DareResult;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.model.Mate;
import com.vf.headershow.model.Person;
import com.vf.headershow.model.Suggesstion;

/**
 * Registers every cloud model so that query results come back as these classes.
 */
public class RegisterHelper {

    public static void registerAppModel() {
        DroiObject.registerCustomClass(Person.class);
        DroiObject.registerCustomClass(DareResult.class);
        DroiObject.registerCustomClass(Mate.class);
        DroiObject.registerCustomClass(Suggesstion.class);
        DroiObject.registerCustomClass(Communic.class);
        DroiObject.registerCustomClass(HSUser.class);
    }
}
