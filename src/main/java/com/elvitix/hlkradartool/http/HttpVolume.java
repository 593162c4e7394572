/*
 * Wraps the app's server traffic behind one lazily created instance: app and firmware version
 * lookups, firmware list and code queries, firmware file downloads into the app cache directory,
 * user feedback, help content and module-info uploads. OkGo requests that need signing get Nonce,
 * Signature and TimeStamp values from getHttpParameter, which hashes them with getSha1, and most
 * also carry the cn/en code from getSystemLanguage. Response bodies are parsed with org.json or
 * Gson and handed to an HttpHelperCallBack. Help and module-info calls go through ApiRetrofit with
 * RxJava, subscribing on the io scheduler and delivering on the Android main thread. Downloads run
 * on a plain worker thread and report through HttpDownloadCallBack.
 */
package com.elvitix.hlkradartool.http;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.google.gson.Gson;
import com.elvitix.hlkradartool.activity.DemoApplication;
import com.elvitix.hlkradartool.data.CheckAppVersionBean;
import com.elvitix.hlkradartool.data.DeviceState;
import com.elvitix.hlkradartool.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HttpVolume {
    /**
     * Log tag shared by every method here, including the static helpers.
     */
    private static String TAG = "HttpUtl";
    /**
     * Holds the single instance returned by getInstance; every OkGo request is tagged with it.
     */
    private static HttpVolume httpVolume;
    //用户反馈接口的签名密钥
    private final String FEEDBACK_SECRET_KEY = "YOUR_SECRET_KEY_KF";

    //签名密钥
    private final String API_SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HttpVolume getInstance() {
        if (null == httpVolume) {
            httpVolume = new HttpVolume();
        }
        return httpVolume;
    }

    /**
     * Result sink for every request method. The Object passed to onSuccess depends on the method:
     * a NewAppInfoCache, CheckAppVersionBean, FirmwareListBean, FirmwareCodeBean, HelperInfoBean
     * or a plain message String. The success code also differs per method, so callers should not
     * assume one fixed value.
     */
    public interface HttpHelperCallBack {
        /**
         * 成功
         *
         * @param code
         * @param strInfo
         */
        void onSuccess(int code, Object strInfo);

        /**
         * 错误
         *
         * @param code
         * @param strInfo
         */
        void onError(int code, String strInfo);
    }


    /**
     * Callback for onDownloadFirmware. onSuccess receives the local file path as its Object, and
     * error codes are always 0 in the shown code.
     */
    public interface HttpDownloadCallBack {
        /**
         * 成功
         *
         * @param code
         * @param strFilePath
         */
        void onSuccess(int code, Object strFilePath);

        /**
         * Receives the download percentage rounded to an int. It is called on the download thread
         * once per buffer read.
         */
        void onProgress(int code);

        /**
         * 错误
         *
         * @param code
         * @param strInfo
         */
        void onError(int code, String strInfo);
    }



    /**
     * 获取最新的APP版本
     */
    public  void getNewAPPInfoByServer(HttpHelperCallBack listener) {
        // Builds the address through ApiConstant.server, then sends a plain GET with no signing
        // headers.
        String url =ApiConstant.server("http://firmware.example:9191/photoServer/apiv2/getFirmware?typeId=45");
        Log.e(TAG, "getNewAPPInfoByServer，url===" + url);
        GetRequest<String> getRequest = OkGo.<String>get(url);
        // Tagging with the singleton means every request from this class shares one OkGo tag.
        getRequest.tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e(TAG, "getNewAPPInfoByServer，body===" + response.body());
                        // Only HTTP 200 is treated as a reply to parse; any other code goes
                        // straight to onError with the HTTP status text.
                        if (response.code() == 200) {
                            String strInfo = "";
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // optString returns an empty string when "result" is missing, and
                                // that string is what Gson receives. The nested result object, not
                                // the whole body, is mapped onto NewAppInfoCache.
                                strInfo = jsonObject.optString("result");
                                Gson gson = new Gson();
                                NewAppInfoCache appInfoCache = gson.fromJson(strInfo, NewAppInfoCache.class);
                                listener.onSuccess(0, appInfoCache);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onError(response.code(), e.getMessage());
                            }
                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A code of -1 gets the fixed network-error text instead of the response
                        // message; any other failure code passes its HTTP message through.
                        if (response.code() == -1) {
                            listener.onError(response.code(), "网路异常");

                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }
                });
    }
    public void checkappversion(HttpHelperCallBack listener, String appversion)
    {
        // The log text names a different method, so search logs by that text when tracing this
        // call.
        String url=ApiConstant.server("https://api.example/api/v1/http2/GetAppVersion");
        Log.e(TAG, "getFreshNewFirmwareInfoByServer，url===" + url);
        PostRequest<String> postRequest = OkGo.<String>post(url);
        // Computed once per request: index 0 is the nonce, 1 the signature and 2 the timestamp,
        // and the headers below must use them in that order.
        String[]strings = getHttpParameter(API_SECRET_KEY);
        // The package name is sent as BoundId and AType is always 1. The server checks the version
        // given by the caller.
        postRequest.tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Nonce",strings[0])
                .headers("Signature",strings[1])
                .headers("TimeStamp",strings[2])
                .headers("Lng",getSystemLanguage())
                .params("BoundId",DemoApplication.getInstance().getPackageName())
                .params("AType",1)
                .params("Version",appversion)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e(TAG, "getFreshNewFirmwareInfoByServer，body===" + response.body());
                        if (response.code() == 200) {
                            Gson gson = new Gson();
                            Log.e(TAG, "," + "onSuccess，Info:" + response.body());
                            CheckAppVersionBean checkAppVersionBean = gson.fromJson(response.body(), CheckAppVersionBean.class);
                            // A business code of 1 counts as success, and that code, not 0, is
                            // passed to onSuccess together with the whole parsed bean.
                            if (checkAppVersionBean.getCode() == 1) {
                                listener.onSuccess(checkAppVersionBean.getCode(), checkAppVersionBean);
                            } else {
                                // A null server message becomes an empty string, so onError never
                                // receives null from this branch.
                                String strMessage = "";
                                if (checkAppVersionBean.getMessage() != null)
                                    strMessage = checkAppVersionBean.getMessage().toString();
                                listener.onError(checkAppVersionBean.getCode(), strMessage);
                            }
                        } else {
                            Log.e(TAG, "," + "response,code:" + response.code() + "，Info:" + response.message());
                            listener.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (response.code() == -1) {
                            listener.onError(response.code(), "网路异常");

                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }
                });
    }

    /**
     * 获取最新的固件版本
     *
     */
    public  void getFreshNewFirmwareInfoByServer(HttpHelperCallBack listener, String deviceType) {
        // Same GET-and-parse flow as getNewAPPInfoByServer, but with a different fixed type id in
        // the query. The deviceType argument does not affect the request.
        String url = ApiConstant.server("http://firmware.example:9191/photoServer/apiv2/getFirmware?typeId=55");
        Log.e(TAG, "getFreshNewFirmwareInfoByServer，url===" + url);
        GetRequest<String> getRequest = OkGo.<String>get(url);
        getRequest.tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e(TAG, "getFreshNewFirmwareInfoByServer，body===" + response.body());
                        if (response.code() == 200) {
                            String strInfo = "";
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                strInfo = jsonObject.optString("result");
                                Gson gson = new Gson();
                                NewAppInfoCache appInfoCache = gson.fromJson(strInfo, NewAppInfoCache.class);
                                listener.onSuccess(0, appInfoCache);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onError(response.code(), e.getMessage());
                            }
                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (response.code() == -1) {
                            listener.onError(response.code(), "网路异常");

                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }
                });


    }

    /**
     * Picks one of four fixed type ids from two flags. For example, deviceType "2410B" with
     * isOnlyTest false selects the second URL below. deviceType must not be null because equals is
     * called on it.
     */
    public  void getFirmwareInfoByServer(HttpHelperCallBack listener, String deviceType) {
        String url = "";
        // Any value other than exactly "2410B", including other case spellings, takes the else
        // branch.
        if (deviceType.equals("2410B")) {
            if(DemoApplication.getInstance().isOnlyTest()){
                url = ApiConstant.server("http://firmware.example:9191/photoServer/apiv2/getFirmware?typeId=48");
            }else{
                url = ApiConstant.server("http://firmware.example:9191/photoServer/apiv2/getFirmware?typeId=47");
            }
        } else {
            if(DemoApplication.getInstance().isOnlyTest()){
                url = ApiConstant.server("http://firmware.example:9191/photoServer/apiv2/getFirmware?typeId=49");
            }else{
                url = ApiConstant.server("http://firmware.example:9191/photoServer/apiv2/getFirmware?typeId=50");
            }
        }

        Log.e(TAG, "getFirmwareInfoByServer，url===" + url);
        GetRequest<String> getRequest = OkGo.<String>get(url);
        getRequest.tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e(TAG, "getFirmwareInfoByServer，body===" + response.body());
                        if (response.code() == 200) {
                            String strInfo = "";
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                strInfo = jsonObject.optString("result");
                                Gson gson = new Gson();
                                NewAppInfoCache appInfoCache = gson.fromJson(strInfo, NewAppInfoCache.class);
                                listener.onSuccess(0, appInfoCache);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onError(response.code(), e.getMessage());
                            }
                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Unlike the other GET methods, this one has no special case for code -1:
                        // every failure passes the raw response message.
                        listener.onError(response.code(), response.message());
                    }
                });

    }


    /**
     * 下载固件
     *
     * @param fileName
     * @param sizeKB
     * @param strUrl
     * @param listener
     */
    public  void onDownloadFirmware(String fileName, long sizeKB, String strUrl, HttpDownloadCallBack listener) {
        // The target file always sits in the app cache directory under the caller's fileName. That
        // name can contain path parts, which is why the next check exists.
        String filePath = DemoApplication.getAppCacheDirPath() + "/" + fileName;
        File aFile = new File(filePath);
        Log.e(TAG, "onDownloadFirmware: " + fileName + "," + filePath);
        // Rejects names that resolve outside the cache directory, for example "../x.bin". In that
        // case onError runs synchronously and no thread is started.
        if (!isInsideDir(new File(DemoApplication.getAppCacheDirPath()), aFile)) {
            listener.onError(0, "文件名无效");
            return;
        }

        // Cache reuse: an existing file whose length matches sizeKB is returned at once on the
        // caller's thread with code 1. sizeKB is compared directly with the file's length in
        // bytes.
        if (aFile.exists()) {
            // Example: sizeKB 40960 and a 40960-byte file gives a cache hit; a 40000-byte file is
            // deleted and downloaded again.
            if (sizeKB == aFile.length()) {
                Log.e(TAG, "returnBitMap: 固件本地缓存已有，则直接使用！");
                listener.onSuccess(1, filePath);
                return;
            } else {
                //大小不一致，删除后重新下载
                Log.e(TAG, "returnBitMap: 固件本地缓存已有，但大小不一样，要删了重新下");
                aFile.delete();
            }
        }
        // The network read runs on a new thread, so onProgress, onSuccess and onError for a real
        // download are all called off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url ="";
                //只能在子线程中执行
                InputStream is = null;
                OutputStream os = null;
                try {
                    url = strUrl;
                    Log.e(TAG, "returnBitMap: 开始加载:" + url);

                    // Opens the caller-supplied URL as is; any connection or read failure jumps to
                    // the catch block below.
                    HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    is = conn.getInputStream();

                    // The Content-Length header value, kept as a float so the percentage below is
                    // computed in floating point.
                    float length = conn.getContentLength();
                    int temp = 0;// 已经下载的大小
                    os = new FileOutputStream(filePath);
                    byte[] buffer = new byte[1024];
                    // 读取到的数据长度
                    int len;
                    // 下载总量为19字节时视为下载失败
                    int beer = 19;
                    float progress = 0;
                    // 开始读取
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        temp += len;
                        //计算已经下载的百分比
                        progress = temp / (length * 1.0f) * 100;
                        //更新进度

                        Log.e(TAG, "，文件下载：" + temp + "/" + length + "，进度：" + progress + "%");
                        // Progress is bytes written so far divided by length times 100, then
                        // rounded. For example, 512 of 2048 bytes gives 25, so callers get 25.
                        listener.onProgress(Math.round(progress));
                    }
                    is.close();
                    os.close();
                    os.flush();


                    // A download whose total is exactly 19 bytes is deleted and reported as a
                    // failure. Any other total, including 0, goes on to the existence check.
                    if (temp == beer) {
                        File aFile = new File(filePath);
                        if (aFile.exists()) {
                            aFile.delete();
                        }
                        listener.onError(0, "文件下载失败");
                    } else {
                        // The file was written with FileOutputStream at filePath, so the existence
                        // check confirms it is there before onSuccess(1, path).
                        File aFile = new File(filePath);
                        if (!aFile.exists()) {
                            Log.e(TAG, "returnBitMap: 网络文件加载完成,但存入本地缓存时失败啦...");
                            listener.onError(0, "存入本地缓存时失败");
                        } else//下载完成
                        {
                            Log.e(TAG, "returnBitMap: 网络文件加载完成,并存入本地缓存！");
                            listener.onSuccess(1, filePath);
                        }
                    }


                } catch (Exception e) {
                    // Any exception during connect, read or write ends with onError(0). A partly
                    // written file is not deleted on this path.
                    e.printStackTrace();
                    e.getMessage();
                    Log.e(TAG, "returnBitMap: 网络文件加载失败：" + e.getMessage());
                    Log.e(TAG, "returnBitMap: 怀疑该文件的网络路径不存在：" + url);
                    listener.onError(0, "文件下载失败");
                } finally {
                    // The streams may already be closed by the normal path; closing them again
                    // here also covers the exception path.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (null != os) {
                            os.close();
                            os.flush();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();


    }

    /**
     * Checks containment by comparing canonical paths, which resolve ".." segments and symbolic
     * links. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // Adding the separator stops a sibling such as "/data/cache2" from matching base
            // "/data/cache". It also means the base directory itself is not counted as inside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // For example, base "/a/cache" gives prefix "/a/cache/"; a target "/a/cache/fw.bin"
            // passes, while "/a/fw.bin" fails.
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取固件版本列表
     *
     * @param listener
     * @param name
     */
    public  void getFirmwareListInfoByServer(HttpHelperCallBack listener, String name) {
        // Signed POST that sends the firmware name as a form field; the parsed FirmwareListBean is
        // delivered with success code 0.
        String url = ApiConstant.server("https://api.example/api/v1/http2/GetFirmwareList");
        PostRequest<String> postRequest = OkGo.<String>post(url);
        String[] strings =getHttpParameter(API_SECRET_KEY);
        postRequest.tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Nonce",strings[0])
                .headers("Signature",strings[1])
                .headers("TimeStamp",strings[2])
                .headers("Lng",getSystemLanguage())
                .params("Name",name)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e(TAG, "getFirmwareListInfoByServer：" + response.body());
                        if (response.code() == 200) {
                            Gson gson = new Gson();
                            FirmwareListBean firmwareListBean = gson.fromJson(response.body(), FirmwareListBean.class);
                            // Success needs both HTTP 200 and a body code of 1. Otherwise the
                            // bean's own code and message go to onError.
                            if (firmwareListBean.code == 1) {
                                listener.onSuccess(0, firmwareListBean);
                            } else {
                                listener.onError(firmwareListBean.code, firmwareListBean.message);
                            }
                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (response.code() == -1) {
                            listener.onError(response.code(), "网路异常");

                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }
                });
    }
    /**
     * 获取固件代码列表
     */
    public void getFirmwareCodeList(String firmwareCode, String module, HttpHelperCallBack listener) {
        String url = ApiConstant.server("https://api.example/api/v1/http2/GetFirmwareCode");
        PostRequest<String> postRequest = OkGo.<String>post(url);
        String[]strings = getHttpParameter(API_SECRET_KEY);
        postRequest.tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Nonce",strings[0])
                .headers("Signature",strings[1])
                .headers("TimeStamp",strings[2])
                .headers("Lng",getSystemLanguage())
                .params("FirmwareCode",firmwareCode)
                .params("GuJianModule",module)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e(TAG, "getFirmwareCodeList: " + response.body());
                        if (response.code() == 200) {
                            Gson gson = new Gson();
                            FirmwareCodeBean firmwareCodeBean = gson.fromJson(response.body(), FirmwareCodeBean.class);
                            // Same signed POST pattern as the firmware list, but a body code of 1
                            // is reported with onSuccess code 1, not 0.
                            if (firmwareCodeBean.code == 1) {
                                listener.onSuccess(1, firmwareCodeBean);
                            } else {
                                listener.onError(firmwareCodeBean.code, firmwareCodeBean.message);
                            }
                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (response.code() == -1) {
                            listener.onError(response.code(), "网路异常");
                        } else {
                            listener.onError(response.code(), response.message());
                        }
                    }
                });
    }


    /**
     * 提交用户反馈信息
     *
     * @param question
     * @param email
     * @param MName
     * @param httpHelperCallBack
     */

    public void submitFeedback(String question, String email, String MName, HttpVolume.HttpHelperCallBack httpHelperCallBack) {
        // Signed with the feedback key instead of the API key. The language goes in a form field
        // called Lng, not in a header as in the other signed calls.
        String url = ApiConstant.server("https://support.example/api/v1/http2/sendquestion");
        PostRequest<String> postRequest = OkGo.post(url);
        // Each call creates a new nonce and timestamp, so a signature is never reused between two
        // submissions.
        String[] strings = getHttpParameter(FEEDBACK_SECRET_KEY);
        String lng = getSystemLanguage();
        postRequest.tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Nonce", strings[0])
                .headers("Signature", strings[1])
                .headers("TimeStamp", strings[2])
                .params("Question", question)
                .params("Email", email)
                .params("MName", MName)
                .params("AppInfo", getAppInfo())
                .params("Lng", lng)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                Log.e(TAG, url + "," + "onSuccess，Info:" + jsonObject);
                                int code = jsonObject.optInt("Code");
                                String message = jsonObject.optString("Message");
                                String data = jsonObject.optString("Data");
                                // Reads Code with optInt, so a missing or non-numeric Code becomes
                                // 0 and is reported as an error. On success the server's Message
                                // string is the onSuccess payload.
                                if (code == 1) {
                                    httpHelperCallBack.onSuccess(code, message);
                                } else {
                                    httpHelperCallBack.onError(code, message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }

                        } else {
                            Log.e(TAG, url + "," + "response,code:" + response.code() + "，Info:" + response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e(TAG, url + "," + "onError,code:" + response.code() + "，Info:" + response.message());
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });

    }

    /**
     * Same request and result handling as the four-argument submitFeedback, plus a FirmwareVersion
     * form field.
     */
    public void submitFeedback(String question, String email, String MName,String firmwareVersion, HttpVolume.HttpHelperCallBack httpHelperCallBack) {
        String url = ApiConstant.server("https://support.example/api/v1/http2/sendquestion");
        PostRequest<String> postRequest = OkGo.post(url);
        String[] strings = getHttpParameter(FEEDBACK_SECRET_KEY);
        String lng = getSystemLanguage();
        postRequest.tag(this)
                .cacheMode(CacheMode.DEFAULT)
                .headers("Nonce", strings[0])
                .headers("Signature", strings[1])
                .headers("TimeStamp", strings[2])
                .params("Question", question)
                .params("Email", email)
                .params("MName", MName)
                .params("AppInfo", getAppInfo())
                .params("Lng", lng)
                .params("FirmwareVersion",firmwareVersion)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                Log.e(TAG, url + "," + "onSuccess，Info:" + jsonObject);
                                int code = jsonObject.optInt("Code");
                                String message = jsonObject.optString("Message");
                                String data = jsonObject.optString("Data");
                                if (code == 1) {
                                    httpHelperCallBack.onSuccess(code, message);
                                } else {
                                    httpHelperCallBack.onError(code, message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }

                        } else {
                            Log.e(TAG, url + "," + "response,code:" + response.code() + "，Info:" + response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e(TAG, url + "," + "onError,code:" + response.code() + "，Info:" + response.message());
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });

    }

    /**
     * The language code picks the help content type id: "cn" sends "1001" and anything else sends
     * "1002". The result arrives on the main thread through the Rx subscriber.
     */
    public void getHelperInfo(final HttpVolume.HttpHelperCallBack httpHelperCallBack) {
        String lng = getSystemLanguage();
        Log.e(TAG, "getHelperInfo: " + lng);
        String typeId = "";
        if (lng.equals("cn")) {
            typeId = "1001";
        } else {
            typeId = "1002";
        }
        // subscribeOn(io) runs the Retrofit call off the main thread, and observeOn(mainThread)
        // delivers onNext and onError on the UI thread, so listeners here may touch views.
        ApiRetrofit.getInstance().getApiService()
                .getHelpInfo(typeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HelperInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("请求失败1", String.valueOf(e.getMessage()));
                        httpHelperCallBack.onError(-1, "网路异常");
                    }

                    @Override
                    public void onNext(HelperInfoBean loginInfoBean) {
                        // The bean counts as a success only when its msg is exactly "OK", which
                        // gives onSuccess code 0; any other msg is passed to onError with code 1.
                        if (loginInfoBean.getMsg().equals("OK")) {
                            Log.e("请求成功", loginInfoBean.toString());
                            httpHelperCallBack.onSuccess(0, loginInfoBean);
                        } else {
                            Log.e("请求失败2", loginInfoBean.toString());
                            httpHelperCallBack.onError(1, loginInfoBean.getMsg());
                        }
                    }
                });
    }

    /**
     * Builds the three signing values. A nonce and a millisecond timestamp are sorted together
     * with the secret key, joined, and hashed with SHA-1. The secret key itself is never returned,
     * only the hash.
     */
    public static String[] getHttpParameter(String SECRET_KEY)
    {
        String[]strings = new String[3];
        String nonce="";
        String signature="";
        String timeStamp="";
        Random random = new Random();
        // nextInt(9999) gives 0 to 9998 with no zero padding, so the nonce is 1 to 4 digits long.
        int randomNumber = random.nextInt(9999);
        nonce= ""+randomNumber;
        timeStamp=""+System.currentTimeMillis();
        String[]strings2= new String[3];
        strings2[0]=timeStamp;
        strings2[1]=nonce;
        strings2[2]=SECRET_KEY;
        // Sorts by String natural order, character by character, so the server must concatenate in
        // the same order. For example, a timestamp starting with "1" sorts before a nonce "5"
        // because '1' is less than '5'.
        Arrays.sort(strings2);
        StringBuilder sb=new StringBuilder();
        for (String s:strings2)
        {
            sb.append(s);
        }
        try {
            // If SHA-1 is unavailable, the signature stays an empty string and the request is
            // still sent.
            signature=getSha1(sb.toString().getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The returned order (nonce, signature, timestamp) differs from the sorted array used for
        // hashing; callers index it by this order.
        strings[0]=nonce;
        strings[1]=signature;
        strings[2]=timeStamp;
        for (String s:strings)
        {
            Log.e(TAG, "getHttpParameter: "+s );
        }
        return strings;
    }

    public static String getSha1(byte[]value) throws NoSuchAlgorithmException {
        String sign="";
        // Hashes the given bytes once. The returned value is the hexString built below, not the
        // sign variable.
        MessageDigest digest = MessageDigest.getInstance("SHA1");

        digest.update(value);

        byte[]messageDigest = digest.digest();

        sign=bytesToHexString(messageDigest);


        StringBuffer hexString=new StringBuffer();

        for (int i=0;i<messageDigest.length;i++)

        {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, which
            // pads each byte to two lowercase digits. For example, byte 0x0a gives 266, then
            // "10a", then "0a". A 20-byte SHA-1 digest gives 40 characters.
            hexString.append(Integer.toString((messageDigest[i]&0xff)+0x100,16).substring(1));

        }
        return hexString.toString();

}
    /**
     * Converts bytes to lowercase hex, two characters per byte. It returns null, not an empty
     * string, for null or zero-length input.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255. For example, -1 becomes 255
            // and then "ff", while 5 becomes "5" and is padded to "05".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();

    }
    /**
     * Looks only at the first locale in the system list, not the app's own locale. Any language
     * code containing "zh" maps to "cn" and everything else maps to "en".
     */
    public static String getSystemLanguage() {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        Locale defaultLocale = locales.get(0);
        Log.e(TAG, "getSystemLanguage: " + defaultLocale.getLanguage());
        if (defaultLocale.getLanguage().contains("zh")) {
            return "cn";
        } else {
            return "en";
        }
    }

    /**
     * Builds a comma-separated device description, for example
     * "Android,<release>,<model>,V<versionName>". A null versionName shows up as "Vnull" through
     * string concatenation.
     */
    public String getAppInfo() {
        String versionName = getVersionCode();
        String strInfo = "Android," + Build.VERSION.RELEASE + "," + Build.MODEL + ",V" + versionName;
        return strInfo;
    }
    /**
     * Despite its name, this returns the package versionName string. It returns null if the
     * package lookup throws NameNotFoundException.
     */
    public static String getVersionCode() {
        PackageManager packageManager = DemoApplication.getInstance().getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(DemoApplication.getInstance().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 上传研发人员模组信息
     */
    public void uploadModuleInfo(DeviceState mDeviceSPLOutInfo) {
        String strMotionTriggerParamArray = "";
        String strStillnessTriggerParamArray = "";
        // Joins the list values with commas and no trailing separator. For example, [3, 5, 7]
        // gives "3,5,7", and an empty list gives "".
        for (int i = 0; i < mDeviceSPLOutInfo.getSportDoorSPLList().size(); i++) {
            strMotionTriggerParamArray += String.valueOf(mDeviceSPLOutInfo.getSportDoorSPLList().get(i));
            if (i + 1 != mDeviceSPLOutInfo.getSportDoorSPLList().size()) {
                strMotionTriggerParamArray += ",";
            }
        }
        for (int i = 0; i < mDeviceSPLOutInfo.getStaticDoorSPLList().size(); i++) {
            strStillnessTriggerParamArray += String.valueOf(mDeviceSPLOutInfo.getStaticDoorSPLList().get(i));
            if (i + 1 != mDeviceSPLOutInfo.getStaticDoorSPLList().size()) {
                strStillnessTriggerParamArray += ",";
            }
        }

        // Mixes values from the DeviceState argument with the currently selected device held by
        // DemoApplication. nowSelectDevice must be set before this call.
        UploadModuleInfoBean uploadModuleInfoBean = new UploadModuleInfoBean();
        uploadModuleInfoBean.setmac(mDeviceSPLOutInfo.getStrMAC());//设备MAC
        uploadModuleInfoBean.setPhoneModel(Build.MODEL);//手机型号
        uploadModuleInfoBean.setSysVersion(Build.VERSION.RELEASE);//系统版本
        uploadModuleInfoBean.setAppVersion(Utils.getVersion(DemoApplication.getInstance()));//APP版本
        // The Bluetooth name and firmware version come from nowSelectDevice, not from the
        // DeviceState argument.
        uploadModuleInfoBean.setDevBleName(DemoApplication.getInstance().nowSelectDevice.getDevName());//设备蓝牙名
        uploadModuleInfoBean.setDevModel("LD2410");//设备模组型号
        uploadModuleInfoBean.setFirmwareVersion(DemoApplication.getInstance().nowSelectDevice.getStrVerInfo());//设备固件版本
        uploadModuleInfoBean.setTriggerSpacing(mDeviceSPLOutInfo.getStrDoorDPIHttp());//触发间距参数
        uploadModuleInfoBean.setUnDuration(String.valueOf(mDeviceSPLOutInfo.getIKeepTime()));//无人持续时间
        uploadModuleInfoBean.setDetectionNum(String.valueOf(mDeviceSPLOutInfo.getISportDoorNum()));//检测次数
        uploadModuleInfoBean.setPhotosensitive(String.valueOf(mDeviceSPLOutInfo.getPhotosensitiveThresholdValue()));
        uploadModuleInfoBean.setPhotosensitiveStatus(mDeviceSPLOutInfo.getPhotosensitiveStateHttp());//光敏状态
        uploadModuleInfoBean.setDefaultLevel(mDeviceSPLOutInfo.getFrequentHttp());//参数档位
        uploadModuleInfoBean.setDetectMotion(strMotionTriggerParamArray);//移动触发参数
        uploadModuleInfoBean.setDetectStillness(strStillnessTriggerParamArray);//静止触发参数
        // The upload result is only logged: no callback is given, so callers cannot tell whether
        // the upload succeeded.
        ApiRetrofit.getInstance().getApiService()
                .uploadModuleInfo(uploadModuleInfoBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResultBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Failures are logged under a separate tag and otherwise ignored.
                    @Override
                    public void onError(Throwable e) {
                        Log.e("uploadModuleInfoError", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onNext(HttpResultBean httpResultBean) {
                        Log.e("uploadModuleInfo", httpResultBean.toString());

                    }
                });
    }
}
