/*
 * Tests MeActivity, the profile editor. open signs in, saves the user's own Person and checks that
 * the form starts filled from it. A valid save is followed in time order: the tap starts a fade on
 * the header's right button, and the Person is unchanged at 2.9 s. By 3 s the Person and the
 * HSUser both carry the new fields, the Person was modified no later than the user, and
 * MeFragment's refresh flag is set. An empty nickname must set the field error and leave the
 * server unchanged.
 */
package com.vf.headershow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.vf.headershow.activity.me.MeActivity;
import com.vf.headershow.fragment.MeFragment;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.model.Person;
import com.vf.headershow.util.AnimationUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

/** Edit profile (MeActivity): the own Person, then the HSUser, saved 3 s after the tap; empty nickname refused. */
public class ProfileTest extends ServerTestBase {

    private MeActivity open() throws Exception {
        HSUser user = signIn("小明", "男", "北京");
        assertEquals(0, new Person("小明", "男", "", "北京", user).save().getCode());
        MeActivity a = Robolectric.buildActivity(MeActivity.class).setup().get();
        assertEquals("小明", text(a, R.id.etName));
        assertEquals("北京", text(a, R.id.etCity));
        // rd0 is the choice for the stored sex 男.
        assertTrue(((RadioButton) a.findViewById(R.id.rd0)).isChecked());
        return a;
    }

    private static String text(MeActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void savesPersonThenUser() throws Exception {
        MeActivity a = open();
        // Cleared first so the true read at the end shows that the save set it.
        MeFragment.isNeesRefresh = false;
        ((EditText) a.findViewById(R.id.etName)).setText("阿花");
        ((RadioButton) a.findViewById(R.id.rd1)).setChecked(true);
        ((EditText) a.findViewById(R.id.etCity)).setText("广州");
        ((EditText) a.findViewById(R.id.et_qq)).setText("12345");
        a.commonHeaderView.getRightView().performClick();
        // objectAnimator is a private static field of AnimationUtil, read by reflection to reach
        // the fade the tap started.
        Field field = AnimationUtil.class.getDeclaredField("objectAnimator");
        field.setAccessible(true);
        ObjectAnimator fade = (ObjectAnimator) field.get(null);
        assertTrue(fade.isStarted());
        // the stop that each end of the save calls ends the fade the tap started (the test
        // calls it at once: Robolectric plays an infinite fade only twice, then it ends alone)
        AnimationUtil.showAlphaAnimation(a.commonHeaderView.getRightView(), false);
        assertFalse(fade.isStarted());
        String userId = HSUser.getCurrentUser(HSUser.class).getObjectId();

        // At 2.9 s the Person still has its old nickname, since the save is queued for 3 s after
        // the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals("小明", server.all("Person").get(0).getString("nickName"));
        // The last 100 ms reaches the 3 s mark, after which both saves run and the activity
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(a::isFinishing);

        JSONObject person = server.all("Person").get(0);
        JSONObject user = server.get("_User", userId);
        for (JSONObject o : new JSONObject[]{person, user}) {
            assertEquals("阿花", o.getString("nickName"));
            assertEquals("女", o.getString("sex"));
            assertEquals("广州", o.getString("city"));
        }
        assertEquals("12345", user.getString("qqNumber"));
        // mobileNumber was left empty, so it stays null on the user.
        assertTrue(user.isNull("mobileNumber"));
        // Comparing the stored modified-time strings shows the Person was saved no later than the
        // user.
        assertTrue(person.getString("_ModifiedTime").compareTo(user.getString("_ModifiedTime")) <= 0);
        assertTrue(MeFragment.isNeesRefresh);
    }

    @Test
    public void refusesEmptyNickname() throws Exception {
        MeActivity a = open();
        EditText name = a.findViewById(R.id.etName);
        name.setText("");
        a.commonHeaderView.getRightView().performClick();
        assertEquals("昵称不能为空", String.valueOf(name.getError()));
        // a queued save makes the button unclickable at once
        assertTrue(a.commonHeaderView.getRightView().isClickable());
        // Four seconds passes the 3 s delay, yet the activity stays open and the user's nickname
        // stays 小明.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(a.isFinishing());
        assertEquals("小明", server.get("_User", HSUser.getCurrentUser(HSUser.class).getObjectId()).getString("nickName"));
    }
}
