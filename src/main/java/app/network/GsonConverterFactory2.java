/*
 * Retrofit converter factory that decodes response bodies with GsonResponseBodyConverter, which
 * can decrypt the text and check a result code. Request bodies are encoded exactly as Retrofit's
 * stock Gson converter would encode them. Both directions share the one Gson the factory holds.
 */
package app.network;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GsonConverterFactory2 extends Converter.Factory {
    private final Gson gson;

    /**
     * A null Gson is rejected here, so both converters can use the field without further checks.
     */
    private GsonConverterFactory2(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static GsonConverterFactory2 createDefault() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static GsonConverterFactory2 create(Gson gson) {
        return new GsonConverterFactory2(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        // A new converter is made on each call for the requested type, and it may throw a
        // ResultException instead of returning a value.
        return new GsonResponseBodyConverter<>(gson, type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // A stock GsonConverterFactory is built on each call around the same Gson, so request
        // serialization follows its rules and any configuration of the Gson passed to create.
        return GsonConverterFactory.create(gson).requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
