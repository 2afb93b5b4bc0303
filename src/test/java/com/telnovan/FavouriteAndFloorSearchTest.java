/*
 * Calls the favourite message and brand tasks and the floor brand search directly, blocking on
 * each with `get()`, and checks the broadcast each one leaves behind. The results come from the
 * server's state, so a second delete of the same message fails where the first one succeeded.
 */
package com.telnovan;

import android.content.Intent;

import com.telnovan.GlobalUtils.SharePreferencesUtility;
import com.telnovan.GlobalUtils.SharedFunctions;
import com.telnovan.PostAsync.AddMyFavoriteMsgAsync;
import com.telnovan.PostAsync.DeleteMyFavoriteBrandsAsync;
import com.telnovan.PostAsync.DeleteMyFavoriteMsgAsync;
import com.telnovan.PostAsync.SearchFloorBrandAsync;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourite message and brand calls and the floor search, answered by the server's state. */
public class FavouriteAndFloorSearchTest extends AppTestBase {

    private static final String CARD = "8860000000000011";
    private static final String MSG = "<T9900><T990001>msg</T990001><T990002>N001</T990002></T9900>";

    /** The last broadcast sent, as "action code". */
    private String lastBroadcast() {
        // Only the newest broadcast is read. This assumes every call before the check has sent at
        // least one, because an empty list would throw here.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        String code = last.getStringExtra("ApiResponseCode");
        // Favourite replies carry their status in action-specific extras. The first non-null one
        // of the three is used, and if all are missing the result ends in `null`.
        if (code == null) code = last.getStringExtra("GetAddMyFavoriteStatus");
        if (code == null) code = last.getStringExtra("GetDeleteMyFavoriteStatus");
        return last.getAction() + " " + code;
    }

    @Test
    public void favouriteMessageIsStoredThenRemoved() throws Exception {
        // `execute().get()` blocks until the task is done, so the broadcast is already recorded
        // when `lastBroadcast` reads it.
        new AddMyFavoriteMsgAsync(context, CARD, "A123456789", "Abc12345", MSG).execute().get();
        assertEquals("GET_ADD_MY_FAVORITE_RETURN_BS 00", lastBroadcast());
        new DeleteMyFavoriteMsgAsync(context, CARD, "A123456789", "Abc12345", MSG).execute().get();
        assertEquals("GET_DELETE_MY_FAVORITE_RETURN_BS 00", lastBroadcast());
        // The message was removed just before, so the same delete must now fail with code 25.
        new DeleteMyFavoriteMsgAsync(context, CARD, "A123456789", "Abc12345", MSG).execute().get();
        assertEquals("API_RESPONSE_CODE_FAILED 25", lastBroadcast());
    }

    @Test
    public void favouriteBrandIsRemoved() throws Exception {
        String brand = "<T4213><T421305>BR001</T421305></T4213>";
        new DeleteMyFavoriteBrandsAsync(context, CARD, "A123456789", "Abc12345", brand).execute().get();
        assertEquals("GET_DELETE_MY_FAVORITE_RETURN_BS 00", lastBroadcast());
    }

    @Test
    public void floorSearchGivesTheReplyOrEmptyAndTheFailure() throws Exception {
        // The floor search reads the member card number from preferences, so it is stored before
        // the search runs.
        SharePreferencesUtility.setMemberCardNumber(context, SharedFunctions.mMemberCardNumber, CARD);
        String reply = new SearchFloorBrandAsync(context, "BR002").execute().get();
        assertTrue(reply, reply.contains("<T3900>00</T3900>"));
        // An unknown brand makes the task return an empty string rather than null, and report the
        // failure through a broadcast.
        assertEquals("", new SearchFloorBrandAsync(context, "BR999").execute().get());
        assertTrue(lastBroadcast().startsWith("API_RESPONSE_CODE_FAILED "));
    }
}
