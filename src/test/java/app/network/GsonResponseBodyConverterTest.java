/*
 * Calls GsonResponseBodyConverter directly on in-memory CommonCode bodies, and gets the
 * request-body converter from a Retrofit built with GsonConverterFactory2. Codes 0 and 12, or no
 * code at all, give a bean. Codes 1 and 5 give ResultException, 2022 gives UpdateUserInfoException
 * with the user name, and unparseable text gives -2. Bodies made with CryptoUtils.encrypt show
 * that decryption happens before parsing. The test runs on the plain Application class.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.obrerel.lib.util.CryptoUtils;
import com.obrerel.model.net.CommonCode;
import com.obrerel.net.ResultException;
import com.obrerel.net.UpdateUserInfoException;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.Retrofit;

/** The response converter: envelope to bean, error envelope to ResultException; a bean sent as a request body goes as JSON. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GsonResponseBodyConverterTest {

    private final GsonResponseBodyConverter<CommonCode> converter =
            new GsonResponseBodyConverter<>(new Gson(), CommonCode.class);

    private static ResponseBody body(String text) {
        return ResponseBody.create(MediaType.parse("application/json"), text);
    }

    private ResultException failure(String text) throws IOException {
        // fail is placed after the try, so a body that converts without throwing fails the test.
        // The return null only satisfies the compiler.
        try {
            converter.convert(body(text));
        } catch (ResultException e) {
            return e;
        }
        fail("no ResultException for " + text);
        return null;
    }

    @Test
    public void successAndCode12EnvelopesBecomeBeans() throws IOException {
        assertEquals("ok", converter.convert(body("{\"code\":0,\"desc\":\"ok\"}")).getDesc());
        assertEquals(12, converter.convert(body("{\"code\":12,\"desc\":\"partial\"}")).getCode());
        assertEquals("no code field is a plain bean", "x",
                converter.convert(body("{\"desc\":\"x\"}")).getDesc());
    }

    @Test
    public void errorEnvelopesBecomeResultExceptions() throws IOException {
        ResultException e = failure("{\"code\":1,\"desc\":\"Incorrect password\"}");
        assertEquals(1, e.getCode());
        assertEquals("Incorrect password", e.getDesc());

        e = failure("{\"code\":2022,\"desc\":\"taken\",\"userName\":\"ann2\"}");
        assertTrue(e instanceof UpdateUserInfoException);
        assertEquals("ann2", ((UpdateUserInfoException) e).getUserName());

        assertEquals("text that is neither json nor cipher text", -2, failure("<html>").getCode());
    }

    @Test
    public void encryptedResponsesAreDecryptedFirst() throws IOException {
        String cipherText = CryptoUtils.encrypt("{\"code\":0,\"desc\":\"secret\"}");
        assertEquals("secret", converter.convert(body(cipherText)).getDesc());
        assertEquals(5, failure(CryptoUtils.encrypt("{\"code\":5,\"desc\":\"no\"}")).getCode());
    }

    @Test
    public void aBeanSentAsRequestBodyIsWrittenAsJson() throws IOException {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://localhost/")
                .addConverterFactory(GsonConverterFactory2.createDefault()).build();
        CommonCode sent = new CommonCode();
        sent.setDesc("hello");
        // Empty annotation arrays ask Retrofit for the factory's plain request converter for
        // CommonCode.
        RequestBody body = retrofit.<CommonCode>requestBodyConverter(CommonCode.class, new Annotation[0], new Annotation[0]).convert(sent);
        Buffer written = new Buffer();
        body.writeTo(written);
        // Only desc was set, yet the expected JSON includes code 0, so the default int field is
        // written as well.
        assertEquals("{\"code\":0,\"desc\":\"hello\"}", written.readUtf8());
    }
}
