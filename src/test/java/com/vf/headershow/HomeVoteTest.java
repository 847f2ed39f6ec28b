/*
 * Robolectric tests that sign in, save Person records on the test server, open MainActivity and
 * tap one side of the single pair the home feed shows, then read the stored DareResult, Person and
 * _User records to check the scores. Neither test assumes which side a person lands on in the row.
 * Each first reads the left info text and then picks every expected left/right view and red/blue
 * field from that. waitFor polls until the asynchronous saves and view updates have landed.
 */
package com.vf.headershow;

import static com.vf.headershow.HomeFeedTest.list;
import static com.vf.headershow.HomeFeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vf.headershow.activity.MainActivity;
import com.vf.headershow.model.DareResult;
import com.vf.headershow.model.HSUser;
import com.vf.headershow.model.Person;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Home vote: a tap on a side of a pair records the vote on the server and marks the row. */
public class HomeVoteTest extends ServerTestBase {

    /**
     * Waits until the feed holds exactly one pair and its first row is bound, because
     * findViewHolderForAdapterPosition returns null before that and the last line would fail on
     * it.
     */
    private View showOnePair() throws Exception {
        final RecyclerView rv = list(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && rv.findViewHolderForAdapterPosition(0) != null);
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * Reads the score from the server's copy rather than the local object, so a vote saved by the
     * app is seen; optInt gives 0 when the field is absent.
     */
    private int score(Person p) {
        return server.get("Person", p.getObjectId()).optInt("score");
    }

    @Test
    public void voteOnNewPairForOwnPersonCreatesResultAndRaisesConfident() throws Exception {
        // No own Person is saved here; the own Person's id is read later from inside the new
        // result.
        HSUser user = signIn("小明", "男", "北京");
        Person other = new Person("p0", "女", "http://127.0.0.1:1/p0.png", "上海", 5);
        assertTrue(other.save().isOk());
        final View row = showOnePair();
        // tv_userInfo1 is the left side's info, so this prefix tells whether the signed-in user's
        // Person is on the left.
        final boolean ownLeft = text(row, R.id.tv_userInfo1).startsWith("姓名:小明");

        row.findViewById(ownLeft ? R.id.tv_left : R.id.tv_right).performClick();
        // The header image on the tapped side becoming visible is the sign that the vote was
        // recorded.
        waitFor(() -> row.findViewById(ownLeft ? R.id.iv_left_header : R.id.iv_right_header).getVisibility() == View.VISIBLE);

        // A new pair has no stored result, so the tap must create exactly one. For example, with
        // the own Person on the left: redScore 1, blueScore 0, and the other Person is stored as
        // userBlue.
        List<JSONObject> results = server.all("DareResult");
        assertEquals(1, results.size());
        JSONObject r = results.get(0);
        assertEquals(ownLeft ? 1 : 0, r.getInt("redScore"));
        assertEquals(ownLeft ? 0 : 1, r.getInt("blueScore"));
        assertEquals(other.getObjectId(), r.getJSONObject(ownLeft ? "userBlue" : "userRed").getString("_Id"));
        String ownId = r.getJSONObject(ownLeft ? "userRed" : "userBlue").getString("_Id");
        assertEquals(1, server.get("Person", ownId).getInt("score"));
        // confident on the _User record is raised asynchronously, so it is polled rather than
        // asserted at once.
        waitFor(() -> server.get("_User", user.getObjectId()).optInt("confident") == 1);
        assertEquals("他更帅+1", text(row, ownLeft ? R.id.tv_left : R.id.tv_right));
        assertEquals("颜值: 1", text(row, ownLeft ? R.id.tvYanZhiLeft : R.id.tvYanZhiRight));

        // a second tap on the row only tells the pair was already chosen
        row.findViewById(ownLeft ? R.id.tv_right : R.id.tv_left).performClick();
        // The second tap leaves the other Person's seeded score of 5 alone and adds no result.
        assertEquals("您已经选择了该组数据", ShadowToast.getTextOfLatestToast());
        assertEquals(5, score(other));
        assertEquals(1, server.all("DareResult").size());
    }

    @Test
    public void voteOnExistingPairStoredInTheOtherOrderRaisesTheTappedPersonsSide() throws Exception {
        HSUser user = signIn("小明", "男", "北京");
        Person own = new Person("小明", "男", null, "北京", user);
        Person other = new Person("p0", "女", "http://127.0.0.1:1/p0.png", "上海", 5);
        assertTrue(own.save().isOk() && other.save().isOk());
        final View row = showOnePair();
        // A p0 prefix means the other Person is shown on the left.
        final boolean otherLeft = text(row, R.id.tv_userInfo1).startsWith("姓名:p0");
        // stored with red and blue the other way round from the row
        DareResult existing = otherLeft ? new DareResult(own, "小明", "男", "北京", other, "p0", "女", "上海")
                : new DareResult(other, "p0", "女", "上海", own, "小明", "男", "北京");
        // Seeded as red 2 and blue 3; the tap must add 1 to whichever stored colour holds the
        // tapped Person, whatever side the row shows it on.
        existing.setRedScore(2);
        existing.setBlueScore(3);
        assertTrue(existing.save().isOk());

        row.findViewById(otherLeft ? R.id.tv_left : R.id.tv_right).performClick();
        // The other Person's server score goes from 5 to 6.
        waitFor(() -> score(other) == 6 && row.findViewById(otherLeft ? R.id.iv_left_header : R.id.iv_right_header).getVisibility() == View.VISIBLE);

        JSONObject r = server.get("DareResult", existing.getObjectId());
        assertEquals(1, server.all("DareResult").size());
        // Trace: other on the left means it was stored as blue, so blue goes 3 to 4 and red stays
        // 2; other on the right means it was stored as red, so red goes 2 to 3 and blue stays 3.
        assertEquals(otherLeft ? 2 : 3, r.getInt("redScore"));
        assertEquals(otherLeft ? 4 : 3, r.getInt("blueScore"));
        // Voting for the other side leaves the own score and confident at 0, unlike the first
        // test.
        assertEquals(0, score(own));
        assertEquals(0, server.get("_User", user.getObjectId()).optInt("confident"));
        assertEquals("颜值: 6", text(row, otherLeft ? R.id.tvYanZhiLeft : R.id.tvYanZhiRight));
    }
}
