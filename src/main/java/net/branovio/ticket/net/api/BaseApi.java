/*
 * Base for the API singletons: its constructor builds one OkHttpClient and one Retrofit per
 * instance and creates the ApiService from them. Every request first passes a header interceptor
 * that adds fixed client headers, device details from Build and, when AuthSession reports it
 * valid, the session access token; interceptors from createInterceptors run after it. The
 * constructor calls the overridable getBaseUrl and createInterceptors, so overrides must not rely
 * on the subclass's own fields, which are not yet set.
 */
package net.branovio.ticket.net.api;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.branovio.ticket.base.AuthSession;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 用于加载不同的baseurl地址
 */
public abstract class BaseApi {

    private ApiService apiService;
    private Retrofit retrofit;
    protected final String className = getClass().getName();


    /**
     * 返回基本的请求域名
     */
    public String getBaseUrl() {
        // Subclasses must override this; the constructor passes the result straight to Retrofit's
        // baseUrl, which does not accept null.
        return null;
    }

    /**
     * 创建拦截器
     *
     * @return 返回创建的Interceptor列表
     */
    protected List<Interceptor> createInterceptors() {
        // Returns a new mutable list on each call so a subclass can add to the result of super.
        return new ArrayList();
    }

    /**
     * 初始化当前服务
     */
    public BaseApi() {
        //设置一些公用参数
        Interceptor headerInterceptor = chain -> {
            Request request = chain.request()
                    .newBuilder()
                    .header("appversion", "1.1")
                    .header("clienttype", "android")
                    .header("version", "v1")
                    .header("systemversion", Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE)
                    .header("guid", Build.MODEL)
                    .header("build", "1801291833")
                    .build();
            // Checked on every request, so a token obtained after construction is still sent; with
            // no valid token the header is left out.
            if (AuthSession.getInstance().isTokenValid()) {
                request = request.newBuilder().header("access-token-id", AuthSession.getInstance().accessToken).build();
            }
            return chain.proceed(request);
        };

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder().addInterceptor(headerInterceptor);
        List<Interceptor> interceptors = createInterceptors();
        if (!interceptors.isEmpty()) {
            for (Interceptor interceptor : interceptors) {
                httpClient.addInterceptor(interceptor);
            }
        }

        httpClient.connectTimeout(15L, TimeUnit.SECONDS);
        httpClient.readTimeout(20L, TimeUnit.SECONDS);
        httpClient.writeTimeout(20L, TimeUnit.SECONDS);
        // 错误重连
        httpClient.retryOnConnectionFailure(true);
        OkHttpClient client = httpClient.build();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
        retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }


    public Retrofit getRetrofit() {
        return retrofit;
    }


    public ApiService getApiService() {
        return apiService;
    }
}
