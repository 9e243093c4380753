/*
 * Builds, once, the Retrofit instance that the Model enum turns into its API service, using an
 * OkHttp client that adds a bearer token to every request. getRequest and getRetrofit both create
 * lazily on first call, so the base URL and TLS settings are read from EvmHelp at that point and
 * kept afterwards. For an https base URL, the client checks certificates against the system trust
 * store and accepts only hostnames matching the configured host.
 */
package com.renvelio.mfb.course.net.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.config.EvmHelp;
import com.renvelio.mfb.course.model.Model;
import com.renvelio.mfb.course.net.http.gson.GsonHelp;
import com.renvelio.mfb.course.utils.HLog;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Request {
  private static Request request;
  private Retrofit retrofit;

  public static Request getRequest() {
    if (request == null) {
      request = new Request();
    }
    return request;
  }

  public Retrofit getRetrofit() {
    // init runs on the first call only; later changes to the configured URL or host do not reach
    // the cached instance.
    if (retrofit == null) {
      init();
    }
    return retrofit;
  }

  private void init() {
    Gson gson = GsonHelp.getInstance().createGson();
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    // 设置https证书
    if(EvmHelp.getInstance().getUrl().contains("https")){
      try {
        // 使用系统默认的证书校验
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        // Keeps the first trust manager from the default factory; if it is not an
        // X509TrustManager, the cast throws and the catch below leaves OkHttp's default TLS and
        // hostname checks in place.
        final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        builder.sslSocketFactory(sslSocketFactory, trustManager);
        builder.hostnameVerifier((hostname, session) -> {
          // An empty configured host makes every hostname fail; otherwise the hostname must
          // contain that host and then pass the platform's default verification.
          if(!TextUtils.isEmpty(EvmHelp.getInstance().getHost())){
            if(hostname.contains(EvmHelp.getInstance().getHost())){
              return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
          }
          return false;
        });
      } catch (Exception e) {
        HLog.e("okhttp:","https error --- "+e.getMessage());
      }
    }
    //公参拦截器
    builder.addInterceptor(new BaseParamInterceptor());
    OkHttpClient client = builder.build();
    retrofit = new Retrofit.Builder()
        .baseUrl(EvmHelp.getInstance().getUrl())
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build();
  }

  private static void logResponse(String resp) {
    HLog.e("okhttp:", "response:" + resp);
  }

  /**
   * 获取请求模型
   */
  public static Model getRequestModel() {
    return Model.INSTANCE;
  }

  static class BaseParamInterceptor implements Interceptor {
    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
      // Only the method, body and URL are copied into the new request, so other headers on the
      // incoming request are dropped. The token is read from UserCache on each call, so a new
      // login applies without rebuilding the client.
      okhttp3.Request request = chain.request();
      HttpUrl httpUrl = request.url()
          .newBuilder()
          .build();
      //设置公参
      okhttp3.Request authorizedRequest = new okhttp3.Request.Builder()
          .method(request.method(), request.body())
          .url(httpUrl)
          .header("Authorization", "Bearer " + UserCache.getInstance().getToken())
          .build();
      return chain.proceed(authorizedRequest);
    }
  }
}
