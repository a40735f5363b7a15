/*
 * Keeps the app-wide route tables and turns URI strings into page launches or static method calls.
 * loadRouters fills both tables from two asset JSON lists, one of class names and one of method
 * descriptors, reading hosts and login flags from their annotations. routeUrl and routeUri first
 * try the built-in routes in routeInternal. They then dispatch by scheme to openActivityByUri or
 * invokeMethodByUri, and each checks login before acting. Launches use the app's current activity
 * as their context, and the top-level page stored through setActivity limits what the back route
 * may finish.
 */
package net.branovio.ticket.router;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import dalvik.system.DexFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.branovio.core.router.MethodMap;
import net.branovio.core.router.RouteTarget;
import net.branovio.core.router.RouterMap;
import net.branovio.core.router.RouterMethodMap;
import net.branovio.ticket.R;
import net.branovio.ticket.base.APP;
import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.base.BaseActivity;
import net.branovio.ticket.config.Constants;
import net.branovio.ticket.util.ToastUtil;

public class RouterManager {

    private final String tag = this.getClass().getName();

    /**
     * Maps a lower-cased host to its page target. Registering the same host again logs an error
     * and replaces the earlier entry.
     */
    private Map<String, RouteTarget> activityRoutes = new HashMap<>();
    /**
     * Maps a lower-cased host to its static-method descriptor and follows the same overwrite rule
     * as the page table.
     */
    private Map<String, MethodMap> methodRoutes = new HashMap<>();

    private RouterManager() {
    }

    /**
     * Holder class idiom: the single instance is created by class initialization the first time
     * getInstance runs.
     */
    private static class InstanceHolder {
        private static final RouterManager instance = new RouterManager();
    }

    public static RouterManager getInstance() {
        return InstanceHolder.instance;
    }

    private BaseActivity activity; //当前的一级页面

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Keys are lower-cased because the lookups lower-case the URI host, so matching ignores case.
     * A null key or null target is ignored.
     */
    public void registerActivity(String key, RouteTarget target) {
        if (key == null || target == null) {
            return;
        }
        String keyStr = key.toLowerCase();
        if (activityRoutes.get(keyStr) != null) {
            Log.e(tag, "overwrite activity key =" + keyStr);
        }
        activityRoutes.put(keyStr, target);
    }

    public void registerMethod(String key, MethodMap method) {
        if (key == null || method == null) {
            return;
        }
        String keyStr = key.toLowerCase();
        if (methodRoutes.get(keyStr) != null) {
            Log.e(tag, "overwrite method key =" + keyStr);
        }
        methodRoutes.put(keyStr, method);
    }

    /**
     * Returns null for a null URI, a null or empty host, or an unregistered host. For example, a
     * host of Clip_Pic is looked up as "clip_pic".
     */
    public RouteTarget findActivity(Uri url) {
        String host = null;
        if (url != null && url.getHost() != null) {
            host = url.getHost().toLowerCase();
        }
        return (!TextUtils.isEmpty(host)) ? activityRoutes.get(host) : null;
    }

    /**
     * Uses the same host rule as findActivity but searches the method table, so one host can name
     * both a page and a method.
     */
    public MethodMap findMethod(Uri url) {
        String host = null;
        if (url != null && url.getHost() != null) {
            host = url.getHost().toLowerCase();
        }
        return (!TextUtils.isEmpty(host))
                ? methodRoutes.get(host)
                : null;
    }

    /**
     * Calls the static no-argument method named by REGISTER_ROUTER_METHOD on each class. The catch
     * sits outside the loop, so the first class that lacks the method or throws ends the loop.
     */
    public void registerRouters(Class<?>[] classes) {
        try {
            if (classes != null) {
                for (Class registerRouterClass : classes) {
                    Method m = registerRouterClass.getMethod(RouterUtils.REGISTER_ROUTER_METHOD);
                    if (m != null) m.invoke(null);
                }
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lines from each asset are joined without separators. If the first file fails to open, both
     * contents stay empty. If only the second fails, the class list is still parsed and the method
     * list is empty.
     */
    public void loadRouters() {
        AssetManager assetManager = APP.getInstance().getAssets();
        String strContent = "";
        String methodcontent_string;
        try {
            InputStream inputStream = assetManager.open("json.data");
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer fileContent = new StringBuffer();
            String line;
            while ((line = in.readLine()) != null) {
                fileContent.append(line);
            }
            in.close();

            strContent = fileContent.toString();

            InputStream methodstream = assetManager.open("methodjson.data");
            BufferedReader methodin = new BufferedReader(new InputStreamReader(methodstream));
            StringBuffer methodcontent = new StringBuffer();
            String methodline;

            while ((methodline = methodin.readLine()) != null) {
                methodcontent.append(methodline);
            }
            methodin.close();
            methodcontent_string = methodcontent.toString();
        } catch (IOException e) {
            e.printStackTrace();
            methodcontent_string = "";
        }

        // Each entry is a fully qualified class name. A class that can't be found is skipped, and
        // each host in its RouterMap gets its own RouteTarget carrying the class and its login
        // flag.
        List<String> classMaps = JSON.parseArray(strContent, String.class);//将json字符串转换成对象
        if (classMaps != null && classMaps.size() > 0) {
            for (String classPath : classMaps) { //遍历注解到 RouterMap 的类文件列表
                try {
                    Class targetClass = Class.forName(classPath);
                    if (targetClass.isAnnotationPresent(RouterMap.class)) { //RouterMap 通过 host() 注册页面， 通过 needlogin() 指定是否需要登录
                        RouterMap routeMap = (RouterMap) targetClass.getAnnotation(RouterMap.class);
                        if (routeMap.host() != null && routeMap.host().length > 0) { //注册页面
                            for (String host : routeMap.host()) {
                                getInstance().registerActivity(host, new RouteTarget(targetClass, routeMap.needlogin()));
                            }
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Each descriptor names a class and a public method taking a JSONObject. That method's
        // RouterMethodMap annotation supplies the host key and the login flag, which is written
        // into the descriptor before it is stored.
        List<MethodMap> methodMaps = JSON.parseArray(methodcontent_string, MethodMap.class);//将json字符串转换成对象
        if (methodMaps != null && methodMaps.size() > 0) {
            for (int i = 0, len = methodMaps.size(); i < len; i++) {
                MethodMap methodMap = methodMaps.get(i);
                String method = methodMap.method;
                String clazz = methodMap.clazz;
                Class targetClass;
                try {
                    targetClass = Class.forName(clazz);
                    Method targetMethod = targetClass.getMethod(method, JSONObject.class);
                    RouterMethodMap routeMap = targetMethod.getAnnotation(RouterMethodMap.class);
                    methodMap.needLogin = routeMap.needlogin();
                    getInstance().registerMethod(routeMap.host(), methodMap);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Collects every class name in the dex file at the given path that contains the package
     * string, logging each entry it sees. On IOException it returns whatever it collected before
     * the failure.
     */
    private List<String> scanDexEntries(String packagename, String packageCodePath) {
        Log.d(tag, packagename);
        Log.d(tag, packageCodePath);
        List<String> classNames = new ArrayList<>();
        try {
            //通过DexFile查找当前的APK中可执行文件
            DexFile df = new DexFile(packageCodePath);
            //获取df 中的元素 这里包含了所有可执行的类名 该类名包含了包名+类名的方式
            Enumeration<String> entries = df.entries();
            while (entries.hasMoreElements()) {
                String className = entries.nextElement();
                //在当前所有可执行的类里面查找包含有该包名的所有类
                if (className.contains(packagename)) {
                    classNames.add(className);
                }
                Log.d(tag, className);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return classNames;
    }

    /**
     * Login goes through the normal routing path, so it passes through routeInternal and the page
     * table like any other host.
     */
    public void openLogin() {
        routeUrl(RouterUtils.buildUrl(Constants.Host.LOGIN.getHost()));
    }

    public void openMain() {
        openMainWithParams(null);
    }

    public void openMainWithParams(HashMap<String, Object> params) {
        String urlString = RouterUtils.buildUrlWithParams("main", params);
        routeUrl(urlString);
    }

    public void openPhotoChooser(int selectedMaxCount, boolean prepareMessage) {
        openPhotoChooserForResult(selectedMaxCount, prepareMessage, -1);
    }

    /**
     * 以startActivityForResult方式打开选择图片的页面
     *
     * @param selectedMaxCount 最多选择图片的数量
     * @param prepareMessage   是否准备消息
     * @param requestCode      startActivityForResult的请求码
     */
    public void openPhotoChooserForResult(int selectedMaxCount, boolean prepareMessage, int requestCode) {
        // Negative codes, including the -1 passed by openPhotoChooser, add no request_code, so the
        // chooser is started without waiting for a result. The code is stored as a string because
        // openActivityByUri reads it back as a String.
        HashMap<String, Object> params = new HashMap<>();
        if (requestCode > -1) {
            params.put(RouterUtils.REQUEST_CODE, "" + requestCode);
        }
        params.put("selected_maxcount", selectedMaxCount);
        params.put("prepare_message", prepareMessage);
        routeUrl(RouterUtils.buildUrlWithParams("choosephotonc", params));
    }


    /**
     * 以startActivityForResult方式打开裁剪图片的页面
     *
     * @param clip_type  裁剪类型
     * @param clip_url   需要裁剪的图片路径
     * @param requestCode startActivityForResult的请求码
     */
    public void openClipPic(int clip_type, String clip_url, int requestCode) {
        // Same request_code rule as the photo chooser: only codes of zero or more are put into the
        // body.
        HashMap<String, Object> params = new HashMap<>();
        if (requestCode > -1) {
            params.put(RouterUtils.REQUEST_CODE, "" + requestCode);
        }
        params.put("clip_type", clip_type);
        params.put("clip_url", clip_url);
        routeUrl(RouterUtils.buildUrlWithParams("clip_pic", params));
    }

    /**
     * Empty input shows the not-found toast and returns null. Otherwise it returns routeUri's
     * result, which can be non-null only when a routed method returns a value.
     */
    public Object routeUrl(String urlStr) {
        if (TextUtils.isEmpty(urlStr)) {
            ToastUtil.showToast(APP.getInstance(), R.string.page_is_not_exist);
            return null;
        }
        Log.d(tag, "urlString = " + urlStr);
        Uri uri = Uri.parse(urlStr);
        if (uri == null) {
            ToastUtil.showToast(APP.getInstance(), R.string.page_is_not_exist);
            return null;
        } else {
            return routeUri(uri);
        }
    }

    public Object routeUri(Uri uri) {
        if (uri == null) {
            ToastUtil.showToast(APP.getInstance(), R.string.page_is_not_exist);
            return null;
        }
        // A one-element array lets routeInternal report whether it handled the URI alongside its
        // return value. When it did, the scheme dispatch below is skipped.
        Boolean[] status = new Boolean[]{false};
        Object result = routeInternal(uri, status);
        if (status[0]) {
            return result;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            ToastUtil.showToast(APP.getInstance(), R.string.page_is_not_exist);
            return null;
        }
        // Only the two app schemes lead to a table lookup; any other scheme shows the toast and
        // returns null.
        switch (scheme.toLowerCase()) {
            case RouterUtils.SCHEME_BRANOVIO:
                return openActivityByUri(uri);
            case RouterUtils.SCHEME_BRANOVIO_FUNC:
                return invokeMethodByUri(uri);
            default:
                ToastUtil.showToast(APP.getInstance(), R.string.page_is_not_exist);
                return null;
        }
    }

    /*
     * 处理内置路由：主页 Tab、返回以及 http/https 链接；已处理时 status[0] 为 true
     */
    private Object routeInternal(Uri uri, Boolean[] status) {
        // Set first so that the early exit for a missing scheme or host counts as handled, and
        // routeUri does not show a second toast.
        status[0] = true;
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            ToastUtil.showToast(APP.getInstance(), R.string.page_is_not_exist);
            return null;
        }
        switch (scheme.toLowerCase()) {
            case RouterUtils.SCHEME_BRANOVIO: {
                // The ticket and setting hosts open main tabs 0 and 1, and they never reach the
                // page table.
                switch (host.toLowerCase()) {
                    case "ticket":
                        return openMainTab(0);
                    case "setting":
                        return openMainTab(1);
                }
                // Any other app host falls through to the http check below, which doesn't match.
                // status then ends false and routeUri does the table lookup.
                break;
            }
            case RouterUtils.SCHEME_BRANOVIO_FUNC:
                switch (host.toLowerCase()) {
                    case "back":
                        return goBack();
                }
                break;
            default:
        }
        switch (scheme.toLowerCase()) {
            case "http":
            case "https": {
                HashMap<String, Object> params = new HashMap<>();
                String urlString = uri.toString();
                try {
                    //对url字符串进行编码
                    urlString = URLEncoder.encode(urlString, StandardCharsets.UTF_8.name());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.put("url", urlString);
                return openActivityByUri(Uri.parse(RouterUtils.buildUrlWithParams(Constants.Host.WEB.toString(), params)));
            }
        }
        status[0] = false;
        return null;
    }

    private Object goBack() {
        // Finishes whichever activity is current, unless it is the top-level page set through
        // setActivity.
        if (APP.getInstance().getCurrentActivity() != this.activity) {
            APP.getInstance().getCurrentActivity().finish();
        }
        return null;
    }

    /**
     * 主页的Tab 0：工单  1:设置
     */
    private Object openMainTab(int index) {
        // Indexes other than 0, 1, 3 and 4 leave the map empty, so main opens with no body.
        HashMap<String, Object> params = new HashMap<>();
        switch (index) {
            case 0:
                params.put(Constants.Host.MAIN.toString(), 0);
                break;
            case 1:
                params.put(Constants.Host.MAIN.toString(), 1);
                break;
            case 3:
                params.put(Constants.Host.MAIN.toString(), 3);
                break;
            case 4:
                params.put(Constants.Host.MAIN.toString(), 4);
                break;
        }
        openMainWithParams(params);
        return null;
    }

    private Object openActivityByUri(Uri uri) {
        if (uri == null) {
            ToastUtil.showToast(APP.getInstance(), R.string.page_is_not_exist);
            return null;
        }
        RouteTarget target = getInstance().findActivity(uri);
        if (target == null) {
            ToastUtil.showToast(APP.getInstance(), R.string.page_is_not_exist);
            return null;
        }
        if (target.getNeedLogin() && !AuthSession.getInstance().isTokenValid()) {
            openLogin();
            return null;
        }
        // A request_code that isn't an integer throws NumberFormatException before any launch; the
        // exception is caught below and nothing is started.
        try {
            JSONObject ret = RouterUtils.parseUriParams(uri);
            String requestCode = null;
            if (ret != null) {
                requestCode = (String) ret.get(RouterUtils.REQUEST_CODE);
            }
            // The current activity is both the Intent's context and the caller, so any result goes
            // to that activity's onActivityResult.
            Intent intent = new Intent(APP.getInstance().getCurrentActivity(), target.getTargetClass());
            intent.setData(uri);
            if (TextUtils.isEmpty(requestCode)) {
                APP.getInstance().getCurrentActivity().startActivity(intent);
            } else {
                APP.getInstance().getCurrentActivity().startActivityForResult(intent, Integer.valueOf(requestCode));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Object invokeMethodByUri(Uri uri) {
        if (uri == null) {
            ToastUtil.showToast(APP.getInstance(), R.string.page_is_not_exist);
            return null;
        }
        MethodMap methodMap = getInstance().findMethod(uri);
        if (methodMap == null) {
            ToastUtil.showToast(APP.getInstance(), R.string.page_is_not_exist);
            return null;
        }
        if (methodMap.needLogin && !AuthSession.getInstance().isTokenValid()) {
            openLogin();
            return null;
        }
        try {
            // The class and method are resolved by name on every call. The call succeeds only if
            // the method is static, because it is invoked with a null receiver, and it receives
            // the parsed URI params. Any failure is printed and yields null.
            Class clazz = Class.forName(methodMap.clazz);
            Method method = clazz.getMethod(methodMap.method, JSONObject.class);
            if (method != null) {
                return method.invoke(null, RouterUtils.parseUriParams(uri));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
