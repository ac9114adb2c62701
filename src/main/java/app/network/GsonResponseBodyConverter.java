/*
 * Turns a raw HTTP body into the requested type. Text that does not look like JSON is first passed
 * through decryption. An optional integer code field is then checked before the text goes to Gson.
 * Codes 0 and 12, or no code at all, yield the parsed value, while 2022 and every other code
 * become exceptions that carry the server's desc text.
 */
package app.network;

import android.text.TextUtils;
import android.util.Base64;

import com.obrerel.net.ResultException;
import com.obrerel.net.UpdateUserInfoException;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    public GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() reads the whole body into memory and closes it, so the body cannot be read a
        // second time.
        String response = value.string();

        try {
            if (!response.startsWith("{") && !response.startsWith("[")) {
                // Decryption returns null on any failure, and the empty check then keeps the
                // original text, so a body that is neither JSON nor decryptable still reaches the
                // parse below and ends as the -2 error.
                String decrypted = ResponseDecryptor.decrypt(response, Base64.NO_WRAP);
                if (!TextUtils.isEmpty(decrypted)) {
                    response = decrypted;
                }
            }

            // String targets skip the object parse, so array or plain-text bodies can still be
            // read as text.
            if(type == String.class){
                return (T)response;
            }
            // For every other type the top level must be a JSON object; an array body fails here
            // and becomes the -2 error.
            JSONObject jsonObject = new JSONObject(response);
            if (!jsonObject.has("code")) {
                return gson.fromJson(response, type);
            }
            int code = jsonObject.getInt("code");

            if (code == 0) {
                return gson.fromJson(response, type);
            } else if (code != 12) {  //使用特定的code码返回错误码12时，需要利用正常返回逻辑去做

                if (code ==2022){
                    String des = jsonObject.getString("desc");
                    // userName stays empty when the field is absent, while a missing desc throws
                    // JSONException, which is reported as -2.
                    String userName="";
                    if (jsonObject.has("userName")){
                        userName=jsonObject.getString("userName");
                    }
                    throw new UpdateUserInfoException(code,des,userName);
                }else{
                    throw new ResultException(code, jsonObject.getString("desc"));
                }
            } else {
                return gson.fromJson(response, type);
            }
        } catch (JSONException json) {
            throw new ResultException(-2, "Response json format error.");
        }
    }
}
