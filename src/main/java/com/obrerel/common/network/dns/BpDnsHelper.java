/*
 * Resolves host names through Google's public DNS-over-HTTPS JSON endpoint and caches the A-record
 * addresses for each host. resolveIp answers only from a valid, unexpired cache entry; on a miss
 * it starts an asynchronous query and returns null, so the first lookup of a host goes to the
 * caller's fallback. The custom map merges a response's A records into one string joined by "---",
 * and a 10-minute timer then marks the entry expired and clears its addresses. A synchronized set
 * keeps at most one query per host in flight.
 */
package com.obrerel.common.network.dns;

import android.text.TextUtils;

import com.obrerel.lib.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.network.ResponseCodeInterceptor;
import io.reactivex.functions.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class BpDnsHelper {

    /**
     * Synchronized wrapper around BpHashMap that maps a host name to its DnsInfo; every put goes
     * through the merging put below.
     */
    private Map cache = null;
    private Gson gson = null;
    /**
     * Hosts with a query in flight; a host is removed on failure and after every response, whether
     * it succeeded or not.
     */
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Shared by all queries and created on the first one.
     */
    private static OkHttpClient httpClient;


    public BpDnsHelper() {

        cache = Collections.synchronizedMap(new BpHashMap<>());
        gson = new Gson();

    }

    private OkHttpClient createHttpClient() {

        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .addInterceptor(new ResponseCodeInterceptor())
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS).build();
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * ensures there is only one.
     */
    private static class InstanceHolder {
        public static final BpDnsHelper instance = new BpDnsHelper();
    }

    public static BpDnsHelper getInstance() {
        return InstanceHolder.instance;
    }



    private void parseGoogleAnswer(String data, String hostStr) {
        try {
            DnsInfo dnsInfo = null;
            JSONObject dataJson = new JSONObject(data);
            // A response with no Answer array leaves the cache untouched and schedules no expiry.
            if (dataJson.has("Answer")) {
                Logger.log("BpDnsHelper ", "answer data =" + dataJson.get("Answer").toString());

                List<GoogleDnsInfo> list = gson.fromJson(dataJson.get("Answer").toString(), new TypeToken<List<GoogleDnsInfo>>() {
                }.getType());
                // Each A record is put separately, so the merging put joins them: records X and Y
                // on a host with no entry store X, then X---Y; an unexpired old entry Z gives
                // Z---X---Y.
                for (GoogleDnsInfo info : list
                ) {
                    if (info.getType() == 1) {//A类型
                        dnsInfo = new DnsInfo();
                        dnsInfo.setIpStr(info.getData());
                        dnsInfo.setValid(true);
                        dnsInfo.setExpired(false);
                        cache.put(hostStr, dnsInfo);

                    }
                }

                // The expiry timer starts only if at least one A record was stored, and each
                // successful parse starts its own timer.
                if (dnsInfo != null)
                    scheduleExpiry(hostStr);

            }


        } catch (Exception e) {
            // Parse failures are only logged.
            Logger.log("BpDnsHelper ", "parse googleDns answer data fail");
        }

    }

    /**
     * dnsInfo 过期时效 定为10分钟
     * @param hostStr
     */
    private void scheduleExpiry(String hostStr) {

        // Fires once after 600 s on the io scheduler. The entry is kept but marked expired with an
        // empty address string, and because the new value is expired, the merging put stores it
        // without joining.
        Observable.timer(10 * 60, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        DnsInfo dnsInfo = (DnsInfo) cache.get(hostStr);
                        if (dnsInfo != null) {
                            dnsInfo.setExpired(true);
                            dnsInfo.setIpStr("");
                            cache.put(hostStr, dnsInfo);

                            Logger.log("BpDnsHelper ", "hostStr=" + hostStr + " IpExpired");
                        }
                    }

                });

    }


    private void queryGoogleDns(final String hostStr) {

        String urlStr = "https://dns.google/resolve?name=" + hostStr + "&amp;type=A";

        Request httpRequest = new Request.Builder()
                .url(urlStr)
                .build();

        // A call for a host whose query is already in flight returns here without sending a
        // request.
        if (!pending.add(hostStr)) {
            return;
        }

        if (httpClient == null) {
            httpClient = createHttpClient();
        }

        // The call runs asynchronously; resolveIp does not wait for it.
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                pending.remove(hostStr);
                Logger.log("BpDnsHelper ", "googleDns fail,e=" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    InputStream inputStream = response.body().byteStream();
                    String data = readStream(inputStream);
                    if (data != null)
                        parseGoogleAnswer(data, hostStr);

                    Logger.log("BpDnsHelper ", "googleDns data="
                            + data);

                } catch (Exception e) {


                } finally {
                    // The response is closed and the pending mark cleared even when reading or
                    // parsing throws.
                    response.close();
                    pending.remove(hostStr);
                }

            }
        });

    }


    //返回null，则还是走系统dns
    public String resolveIp(String hostStr) {

        // A null or empty host returns null without a query.
        if (!TextUtils.isEmpty(hostStr)) {

            DnsInfo dnsInfo = (DnsInfo) cache.get(hostStr);

            // The returned string may hold several addresses joined by "---"; a missing, invalid
            // or expired entry starts a background query instead.
            if (dnsInfo!=null&&dnsInfo.isValid() && !dnsInfo.isExpired()) {
                return dnsInfo.getIpStr();
            } else {
                queryGoogleDns(hostStr);

            }

        }

        return null;
    }


    /**
     * Reads the stream to its end in 1 KB chunks and decodes the bytes with the platform default
     * charset; any exception while reading gives null instead.
     */
    public String readStream(InputStream inputStream) throws IOException {

        try {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            for (int len; (len = inputStream.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
            }

            out.close();

            return out.toString();

        } catch (Exception e) {


        }
        return null;


    }


    /**
     * Merging put: when the host already has an entry and the new DnsInfo is not expired, the old
     * address string is put in front of the new one before storing, so fresh addresses build up
     * until the expiry timer clears them. An expired value, like the one the timer puts, replaces
     * the entry as it is.
     */
    private class BpHashMap<K, V> extends HashMap<K, V> {

        @Override
        public V put(K key, V value) {

            if (containsKey(key)) {

                // Values must be DnsInfo, since put casts them.
                DnsInfo dnsInfo = (DnsInfo) value;
                if(!dnsInfo.isExpired()) {//新的 dnsInfo 未过期时 需要将旧的结果合并进去
                    DnsInfo oldDnsInfo = (DnsInfo) get(key);
                    String oldIps = oldDnsInfo.getIpStr();
                    //将 IP 合并，链接符为 "---"
                    if (!TextUtils.isEmpty(oldIps)) {
                        oldIps += "---" + dnsInfo.getIpStr();
                    } else {
                        // After expiry the old string is empty, so the first fresh record starts a
                        // new list.
                        oldIps = dnsInfo.getIpStr();
                    }
                    dnsInfo.setIpStr(oldIps);
                }


            }
            return super.put(key, value);
        }
    }
}
