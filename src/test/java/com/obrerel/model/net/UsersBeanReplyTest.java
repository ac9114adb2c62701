/*
 * Feeds a JSON reply through the app's Gson response converter into a UsersBean and checks the
 * People it holds. The numeric afid comes back as the string item id, the bean type is "USER", and
 * rcmdEngine is carried through from the reply.
 */
package com.obrerel.model.net;

import static org.junit.Assert.assertEquals;

import app.network.GsonResponseBodyConverter;

import com.google.gson.Gson;
import com.obrerel.model.People;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A server reply becomes model objects whose id and bean type key the caches and events. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UsersBeanReplyTest {

    @Test
    public void likeUsersReplyGivesPeopleKeyedByAfid() throws IOException {
        // Two users, and only the first has rcmdEngine; the second omits it and still parses with
        // its own id.
        String reply = "{\"code\":0,\"desc\":\"ok\",\"users\":["
                + "{\"afid\":7,\"userName\":\"ann\",\"rcmdEngine\":\"e1\"},"
                + "{\"afid\":9,\"userName\":\"bob\"}]}";
        UsersBean bean = new GsonResponseBodyConverter<UsersBean>(new Gson(), UsersBean.class)
                .convert(ResponseBody.create(MediaType.parse("application/json"), reply));

        // Both entries of the users array must become People, in reply order.
        assertEquals(2, bean.getUsers().size());
        People first = bean.getUsers().get(0);
        assertEquals("7", first.getItemID());
        assertEquals("USER", first.getBeanType());
        assertEquals("e1", first.getRcmdEngine());
        assertEquals("9", bean.getUsers().get(1).getItemID());
    }
}
