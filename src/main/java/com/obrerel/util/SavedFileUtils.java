/*
 * Manages a "Saved" folder under the app cache and sends fire-and-forget GET requests. fetchUrl
 * builds one OkHttpClient lazily and reuses it for later calls. It reads each response body fully
 * and discards it. The static lastUrl suppresses an immediate repeat of the same URL.
 * clearSavedFiles empties the folder recursively but keeps the folder itself.
 */
package com.obrerel.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.network.ResponseCodeInterceptor;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;

public class SavedFileUtils {

  public static final String TAG = "SavedFileUtils";

  /**
   * Written when a request is queued, not when it succeeds.
   */
  public static String lastUrl;

  private static OkHttpClient httpClient;

  /**
   * Deletes the directory's contents but not the directory itself. A missing path does nothing,
   * and so does a null listing, which occurs for non-directories or read errors.
   */
  private static void clearDirectory(File file) throws IOException {
    if (!file.exists()) {
      return;
    }
    File[] files = file.listFiles();
    if (files == null) {
      return;
    }
    for (File f : files) {
      deleteRecursively(f);
    }
  }

  /**
   * getSavedDir recreates the folder if it is missing, so afterwards the folder exists and is
   * empty, unless a deletion throws partway through.
   */
  public static void clearSavedFiles(Context context) throws IOException {
    File logDir = getSavedDir(context);
    clearDirectory(logDir);
  }

  /**
   * Sets no retries on connection failure and 10-second connect, read and write timeouts. Every
   * call passes through ResponseCodeInterceptor.
   */
  private static OkHttpClient createHttpClient() {
    OkHttpClient.Builder builder =
        new OkHttpClient.Builder()
            .retryOnConnectionFailure(false)
            .addInterceptor(new ResponseCodeInterceptor())
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .connectTimeout(10, TimeUnit.SECONDS);

    return builder.build();
  }

  /**
   * Regular files are deleted directly. Anything else is treated as a directory and emptied first,
   * because File.delete fails on a non-empty directory.
   */
  private static void deleteRecursively(File file) throws IOException {
    if (file.isFile() && file.exists()) {
      deleteFile(file);
    } else {
      clearDirectory(file);
      deleteFile(file);
    }
  }

  /**
   * A file that is already gone is not an error. A failed delete throws, which stops the rest of
   * the clearing.
   */
  private static void deleteFile(File file) throws IOException {
    if (file.exists() && !file.delete()) {
      throw new IOException(String.format("File %s can't be deleted", file.getAbsolutePath()));
    }
  }

  public static File getSavedDir(Context context) {
    String logFilePath =
        context.getCacheDir() + File.separator + "Saved";
    File file = new File(logFilePath);
    if (!file.exists()) {
      file.mkdirs();
    }

    String msg = "file.getAbsolutePath() : " + file.getAbsolutePath();

    return file;
  }

  /**
   * Only the immediately previous URL is compared, so the sequence A, B, A fetches A twice. The
   * request runs asynchronously, and this method returns once it is queued.
   */
  public static void fetchUrl(String url) {
    String msg = "url : " + url;
    msg = "lastUrl : " + lastUrl;
    if (url.equals(lastUrl)) {
      return;
    }

    if (httpClient == null) {
      httpClient = createHttpClient();
    }

    // The Connection: close header asks the server not to keep the connection open after the
    // response.
    Request request = new Request.Builder().addHeader("Connection", "close").url(url).get().build();

    httpClient
        .newCall(request)
        .enqueue(
            new Callback() {
              @Override
              public void onFailure(Call call, IOException e) {
                // A failure only builds a message; nothing is retried, and lastUrl still holds
                // this URL.
                String msg = "onFailure: " + e.getMessage();
              }

              @Override
              public void onResponse(Call call, Response response) throws IOException {
                String msg = "successful: " + response.isSuccessful();
                // read to the end before closing: the local proxy stops caching once its client leaves
                try (ResponseBody body = response.body()) {
                  body.source().readAll(Okio.blackhole());
                }
              }
            });

    // Because lastUrl is set here rather than in the callback, a repeat call with the same URL
    // returns early even if the first fetch fails.
    lastUrl = url;
  }
}
