/*
 * Provides the app's HTTP helpers: it fetches app and firmware update info, downloads a firmware
 * file into the app cache with progress, posts user feedback with signed headers, fetches help
 * content and uploads a device's settings. The OkGo-based calls parse the reply's "result" field
 * with Gson into NewAppInfoCache. The Retrofit calls run on an io scheduler and deliver on the
 * main thread. Most calls report back through HttpHelperCallBack or HttpDownloadCallBack with an
 * int code and either a payload or a message. getHttpParameter, getSha1, getAppInfo and
 * getSystemLanguage supply the nonce, signature and timestamp headers, the app info and the
 * language that the feedback and help requests send.
 */
package com.elvitix.hlkradartool.http;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.elvitix.hlkradartool.activity.DemoApplication;
import com.elvitix.hlkradartool.data.DeviceState;
import com.elvitix.hlkradartool.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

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
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Holds no per-request state. The single instance from getInstance is also the OkGo request tag,
 * so every OkGo request started here shares one tag.
 */
public class HttpVolume {
    private static HttpVolume httpVolume;

    private static String TAG = "HttpUtl";


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HttpVolume getInstance() {
        if (httpVolume == null) {
            httpVolume = new HttpVolume();
        }
        return httpVolume;
    }

    /**
     * Fetches app update info for a fixed type id. On a 200 reply the JSON "result" value is
     * mapped by Gson into NewAppInfoCache and passed to onSuccess with code 0.
     */
    public void getNewAPPInfoByServer(HttpHelperCallBack httpHelperCallBack) {
        String url = "http://firmware.vendor.example:9191/photoServer/apiv2/getFirmware?typeId=45";
        Log.e(TAG, "getNewAPPInfoByServer，url===" + url);
        // Tagging with this groups the request under this helper, so OkGo can cancel it by that
        // tag.
        OkGo.<String>get(url).tag(this).cacheMode(CacheMode.DEFAULT).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e(TAG, "getNewAPPInfoByServer，body===" + response.body());
                // Only a 200 response is parsed. Any other status goes to onError with the HTTP
                // status code and message.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject JsonResult = new JSONObject(response.body());
                        String replyResult = JsonResult.optString("result");
                        Gson gson = new Gson();
                        NewAppInfoCache fileCache = gson.fromJson(replyResult, NewAppInfoCache.class);
                        httpHelperCallBack.onSuccess(0, fileCache);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        httpHelperCallBack.onError(response.code(), e.getMessage());
                    }
                } else {
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Code -1 is taken as a network failure with no HTTP status, so a fixed
                // network-error text replaces the status message.
                if (response.code() == -1) {
                    httpHelperCallBack.onError(response.code(), "网路异常");
                } else {
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }
        });
    }

    /**
     * Uses the same request and reply handling as getNewAPPInfoByServer and differs only in the
     * fixed type id in the query.
     */
    public void getFreshNewFirmwareInfoByServer(HttpHelperCallBack httpHelperCallBack, String firmwareType) {
        String url = "http://firmware.vendor.example:9191/photoServer/apiv2/getFirmware?typeId=55";
        Log.e(TAG, "getFreshNewFirmwareInfoByServer，url===" + url);
        OkGo.<String>get(url).tag(this).cacheMode(CacheMode.DEFAULT).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e(TAG, "getFreshNewFirmwareInfoByServer，body===" + response.body());
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject JsonResult = new JSONObject(response.body());
                        String replyResult = JsonResult.optString("result");
                        Gson gson = new Gson();
                        NewAppInfoCache fileCache = gson.fromJson(replyResult, NewAppInfoCache.class);
                        httpHelperCallBack.onSuccess(0, fileCache);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        httpHelperCallBack.onError(response.code(), e.getMessage());
                    }
                } else {
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (response.code() == -1) {
                    httpHelperCallBack.onError(response.code(), "网路异常");
                } else {
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }
        });
    }

    /**
     * Chooses one of four type ids from two inputs: whether firmwareType is exactly "2410B", and
     * whether the application is in test-only mode. For example, "2410B" outside test mode uses
     * 47, and any other type in test mode uses 49. A null firmwareType throws NullPointerException
     * before any request is made.
     */
    public void getFirmwareInfoByServer(HttpHelperCallBack httpHelperCallBack, String firmwareType) {
        String url = "";
        if (firmwareType.equals("2410B")) {
            if (DemoApplication.getInstance().isOnlyTest()) {
                url = "http://firmware.vendor.example:9191/photoServer/apiv2/getFirmware?typeId=48";
            } else {
                url = "http://firmware.vendor.example:9191/photoServer/apiv2/getFirmware?typeId=47";
            }
        } else {
            if (DemoApplication.getInstance().isOnlyTest()) {
                url = "http://firmware.vendor.example:9191/photoServer/apiv2/getFirmware?typeId=49";
            } else {
                url = "http://firmware.vendor.example:9191/photoServer/apiv2/getFirmware?typeId=50";
            }
        }
        Log.e(TAG, "getFirmwareInfoByServer，url===" + url);
        OkGo.<String>get(url).tag(this).cacheMode(CacheMode.DEFAULT).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e(TAG, "getFirmwareInfoByServer，body===" + response.body());
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject JsonResult = new JSONObject(response.body());
                        String replyResult = JsonResult.optString("result");
                        Gson gson = new Gson();
                        NewAppInfoCache fileCache = gson.fromJson(replyResult, NewAppInfoCache.class);
                        httpHelperCallBack.onSuccess(0, fileCache);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        httpHelperCallBack.onError(response.code(), e.getMessage());
                    }
                } else {
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (response.code() == -1) {
                    httpHelperCallBack.onError(response.code(), "网路异常");
                } else {
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }
        });
    }

    /**
     * Downloads a firmware image into the app cache as a file named strVersion and reports
     * progress through the callback. mLocal chooses which of two download endpoints strID is
     * appended to. A cached file is reused only when its length equals lSize exactly; otherwise it
     * is deleted and fetched again. The copy runs on a new plain thread, so the download callbacks
     * arrive off the caller's thread.
     */
    public void onDownloadFirmware(boolean mLocal, String strVersion, long lSize, String strID, HttpDownloadCallBack httpDownloadCallBack) {
        Log.e(TAG, "onDownloadFirmware: " + mLocal + "," + strVersion + "," + lSize + "," + strID);
        String strFilePath = "https://firmware.vendor.example:9191/photoServer/apiv2/downloadFirmware?typeId=" + strID;
        if (!mLocal) {
            strFilePath = "https://firmware.vendor.example/photoServer/apiv2/downloadFirmwareById?firmwareId=" + strID;
        }
        // The cache path depends only on strVersion, so two images with the same version string
        // share one file.
        File fileCache = new File(DemoApplication.getAppCacheDirPath() + "/" + strVersion);
        if (fileCache.exists()) {
            if (lSize == fileCache.length()) {
                Log.e(TAG, "returnBitMap: 固件本地缓存已有，则直接使用！");
                // Code 1 marks success both for a cached file and for a fresh download, so callers
                // cannot tell the two apart by code.
                httpDownloadCallBack.onSuccess(1, "文件已存在");
                return;
            } else {
                Log.e(TAG, "returnBitMap: 固件本地缓存已有，但大小不一样，要删了重新下");
                fileCache.delete();
            }
        }
        // Copied into a final local so the anonymous Runnable can capture it.
        final String strURL = strFilePath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream fis = null;
                OutputStream op = null;
                try {
                    Log.e(TAG, "returnBitMap: 开始加载:" + strURL);
                    HttpURLConnection conn = (HttpURLConnection) new URL(strURL).openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    fis = conn.getInputStream();
                    // Uses the server's Content-Length when it is positive, otherwise the caller's
                    // lSize, as the progress total. It is a float so the percentage keeps its
                    // fraction. For example, 512 of 2048 bytes gives 512 / 2048 * 100 = 25.0,
                    // reported as 25.
                    float iTotalSize = conn.getContentLength() > 0 ? conn.getContentLength() : lSize;
                    String strSavePath = DemoApplication.getAppCacheDirPath() + "/" + strVersion;
                    op = new FileOutputStream(strSavePath);
                    // Copies in 1024-byte chunks and calls onProgress once per chunk read, so a
                    // large file produces many progress callbacks.
                    byte[] data = new byte[1024];
                    int i = 0;
                    int iCurrentLength = 0;
                    // read returns -1 at end of stream. A shorter read writes only the i bytes
                    // actually received.
                    while ((i = fis.read(data)) != -1) {
                        op.write(data, 0, i);
                        iCurrentLength += i;
                        // This is float division because iTotalSize is a float, so small ratios
                        // are not truncated to 0.
                        final float iTempPer = iCurrentLength / iTotalSize * 100;
                        Log.e(TAG, "，文件下载：" + iCurrentLength + "/" + iTotalSize + "，进度：" + iTempPer + "%");
                        httpDownloadCallBack.onProgress(Math.round(iTempPer));
                    }
                    fis.close();
                    op.close();
                    op.flush();
                    if (iCurrentLength == 19) {// 19 字节的下载视为无效：删除文件并抛出异常
                        File downloadedFile = new File(strSavePath);
                        if (downloadedFile.exists()) {
                            downloadedFile.delete();
                        }
                        // Integer.parseInt on an empty string throws NumberFormatException, which
                        // the catch below turns into an onError call carrying that exception's
                        // message.
                        Integer.parseInt("");
                    }
                    // Success is judged only by the file existing after the copy. Its length is
                    // not compared with lSize at this point.
                    File downloadedFile = new File(DemoApplication.getAppCacheDirPath() + "/" + strVersion);
                    if (downloadedFile.exists()) {
                        Log.e(TAG, "returnBitMap: 网络文件加载完成,并存入本地缓存！");
                        httpDownloadCallBack.onSuccess(1, "并存入本地缓存！");
                    } else {
                        Log.e(TAG, "returnBitMap: 网络文件加载完成,但存入本地缓存时失败啦...");
                        httpDownloadCallBack.onError(0, "存入本地缓存时失败");
                    }
                } catch (Exception e) {
                    // Every failure ends here with code 0: connection errors, a 4xx or 5xx status
                    // (HttpURLConnection throws IOException from getInputStream), write errors and
                    // the 19-byte rejection.
                    e.printStackTrace();
                    Log.e(TAG, "returnBitMap: 网络文件加载失败：" + e.getMessage());
                    Log.e(TAG, "returnBitMap: 怀疑该文件的网络路径不存在：" + strURL);
                    httpDownloadCallBack.onError(0, e.getMessage());
                } finally {
                    // Closes the streams on the exception path as well. Errors raised while
                    // closing are only printed.
                    try {
                        if (fis != null) fis.close();
                        if (op != null) {
                            op.close();
                            op.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Fetches the firmware list for strModule through the Retrofit API service. A reply whose msg
     * is "OK" passes its result to onSuccess with code 0. Any other msg goes to onError with code
     * 1, and transport failures use code -1.
     */
    public void getFirmwareListInfoByServer(HttpHelperCallBack httpHelperCallBack, String strModule) {
        String url = "http://firmware.vendor.example/photoServer/apiv2/queryFirmwareByType?typeId=" + strModule;
        Log.e(TAG, "getFirmwareListInfoByServer，url===" + url);

        // subscribeOn runs the request on an io thread, and observeOn delivers onNext and onError
        // on the main thread, so the callback may update UI directly.
        ApiRetrofit.getInstance().getApiService().getFirmwareInfo(strModule)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetFirmwareInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("获取固件列表信息失败1", "" + e.getMessage());
                        httpHelperCallBack.onError(-1, e.getMessage());
                    }

                    @Override
                    public void onNext(GetFirmwareInfoBean getFirmwareInfoBean) {
                        if (getFirmwareInfoBean.getMsg().equals("OK")) {
                            Log.e("获取固件列表信息成功", getFirmwareInfoBean.toString());
                            httpHelperCallBack.onSuccess(0, getFirmwareInfoBean.getResult());
                        } else {
                            Log.e("获取固件列表信息失败2", getFirmwareInfoBean.toString());
                            httpHelperCallBack.onError(1, getFirmwareInfoBean.getMsg());
                        }
                    }
                });
    }

    /**
     * Posts a feedback form containing the question, email, name, app info and language, plus the
     * Nonce, Signature and TimeStamp headers from getHttpParameter. The server's JSON Code decides
     * the outcome. Only Code 1 is success. Any other value goes to onError with the Message text,
     * including 0 when Code is absent, because optInt then defaults to 0.
     */
    public void submitFeedback(String mQuestion, String mEmail, String mName, HttpHelperCallBack httpHelperCallBack) {
        // Header values are read by index in the order getHttpParameter fills them: 0 is the
        // nonce, 1 the signature and 2 the timestamp.
        String[] httpParameter = getHttpParameter();
        String strLng = getSystemLanguage();
        OkGo.<String>post("https://support.vendor.example/api/v1/http2/sendquestion").tag(this).cacheMode(CacheMode.DEFAULT)
                .headers("Nonce", httpParameter[0]).headers("Signature", httpParameter[1]).headers("TimeStamp", httpParameter[2])
                .params("Question", mQuestion).params("Email", mEmail).params("MName", mName).params("AppInfo", getAppInfo()).params("Lng", strLng)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            try {
                                JSONObject JsonResult = new JSONObject(response.body());
                                Log.e(TAG, "https://support.vendor.example/api/v1/http2/sendquestion" + ",onSuccess，Info:" + JsonResult);
                                int iCode = JsonResult.optInt("Code");
                                String strMessage = JsonResult.optString("Message");
                                if (iCode == 1) {
                                    httpHelperCallBack.onSuccess(iCode, strMessage);
                                } else {
                                    httpHelperCallBack.onError(iCode, strMessage);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                httpHelperCallBack.onError(response.code(), e.getMessage());
                            }
                        } else {
                            Log.e(TAG, "https://support.vendor.example/api/v1/http2/sendquestion" + ",response,code:" + response.code() + "，Info:" + response.message());
                            httpHelperCallBack.onError(response.code(), response.message());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e(TAG, "https://support.vendor.example/api/v1/http2/sendquestion" + ",onError,code:" + response.code() + "，Info:" + response.message());
                        httpHelperCallBack.onError(response.code(), response.message());
                    }
                });
    }



    /**
     * Works like the four-argument submitFeedback but adds a FirmwareVersion form param. Response
     * handling is identical.
     */
    public void submitFeedback(String mQuestion, String mEmail, String mName, String mFirmwareVersion, HttpHelperCallBack httpHelperCallBack) {
        String[] httpParameter = getHttpParameter();
        String strLng = getSystemLanguage();
        OkGo.<String>post("https://support.vendor.example/api/v1/http2/sendquestion").tag(this).cacheMode(CacheMode.DEFAULT)
                .headers("Nonce", httpParameter[0]).headers("Signature", httpParameter[1]).headers("TimeStamp", httpParameter[2])
                .params("Question", mQuestion).params("Email", mEmail).params("MName", mName).params("AppInfo", getAppInfo()).params("Lng", strLng)
                .params("FirmwareVersion", mFirmwareVersion).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject JsonResult = new JSONObject(response.body());
                        Log.e(TAG, "https://support.vendor.example/api/v1/http2/sendquestion" + ",onSuccess，Info:" + JsonResult);
                        int iCode = JsonResult.optInt("Code");
                        String strMessage = JsonResult.optString("Message");
                        if (iCode == 1) {
                            httpHelperCallBack.onSuccess(iCode, strMessage);
                        } else {
                            httpHelperCallBack.onError(iCode, strMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        httpHelperCallBack.onError(response.code(), e.getMessage());
                    }
                } else {
                    Log.e(TAG, "https://support.vendor.example/api/v1/http2/sendquestion" + ",response,code:" + response.code() + "，Info:" + response.message());
                    httpHelperCallBack.onError(response.code(), response.message());
                }
            }

            @Override
            public void onError(Response<String> response) {
                Log.e(TAG, "https://support.vendor.example/api/v1/http2/sendquestion" + ",onError,code:" + response.code() + "，Info:" + response.message());
                httpHelperCallBack.onError(response.code(), response.message());
            }
        });
    }

    /**
     * Maps the system language to a help-content id: "cn" (any Chinese locale, see
     * getSystemLanguage) becomes 1001 and every other language becomes 1002. When msg is "OK", the
     * whole HelperInfoBean, not a result field, is passed to onSuccess with code 0.
     */
    public void getHelperInfo(HttpHelperCallBack httpHelperCallBack) {
        String strLng = getSystemLanguage();
        Log.e(TAG, "getHelperInfo: " + strLng);
        if (strLng.equals("cn"))
            strLng = "1001";
        else strLng = "1002";
        ApiRetrofit.getInstance().getApiService().getHelpInfo(strLng)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HelperInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("请求失败1", "" + e.getMessage());
                        httpHelperCallBack.onError(-1, e.getMessage());
                    }

                    @Override
                    public void onNext(HelperInfoBean helperInfoBean) {
                        if (helperInfoBean.getMsg().equals("OK")) {
                            Log.e("请求成功", helperInfoBean.toString());
                            httpHelperCallBack.onSuccess(0, helperInfoBean);
                        } else {
                            Log.e("请求失败2", helperInfoBean.toString());
                            httpHelperCallBack.onError(1, helperInfoBean.getMsg());
                        }
                    }
                });
    }

    /**
     * Sends the device's settings and the phone's details in one upload bean. The reply and any
     * failure are only logged, and nothing is reported back to the caller. The device name and
     * firmware version come from the application's nowSelectDevice rather than from mDeviceState,
     * so the record mixes both sources.
     */
    public void uploadModuleInfo(DeviceState mDeviceState) {

        // Joins getSportDoorSPLList values with commas and no trailing comma. For example, [10,
        // 20, 30] becomes "10,20,30", and an empty list gives an empty string.
        String strSportSPL = "";
        for (int i = 0; i < mDeviceState.getSportDoorSPLList().size(); i++) {
            strSportSPL += String.valueOf(mDeviceState.getSportDoorSPLList().get(i));
            if ((i + 1) != mDeviceState.getSportDoorSPLList().size()) {
                strSportSPL += ",";
            }
        }
        // Joins getStaticDoorSPLList values the same way.
        String strStaticSPL = "";
        for (int i = 0; i < mDeviceState.getStaticDoorSPLList().size(); i++) {
            strStaticSPL += String.valueOf(mDeviceState.getStaticDoorSPLList().get(i));
            if ((i + 1) != mDeviceState.getStaticDoorSPLList().size()) {
                strStaticSPL += ",";
            }
        }
        UploadModuleInfoBean mUploadModuleInfoBean = new UploadModuleInfoBean();
        mUploadModuleInfoBean.setmac(mDeviceState.getStrMAC());
        mUploadModuleInfoBean.setPhoneModel(Build.MODEL);
        mUploadModuleInfoBean.setSysVersion(Build.VERSION.RELEASE);
        mUploadModuleInfoBean.setAppVersion(Utils.getVersion(DemoApplication.getInstance()));
        mUploadModuleInfoBean.setDevBleName(DemoApplication.getInstance().nowSelectDevice.getDevName());
        // The device model is always sent as the fixed string "LD2410", whichever device is
        // selected.
        mUploadModuleInfoBean.setDevModel("LD2410");
        mUploadModuleInfoBean.setFirmwareVersion(DemoApplication.getInstance().nowSelectDevice.getStrVerInfo());
        mUploadModuleInfoBean.setTriggerSpacing(mDeviceState.getStrDoorDPIHttp());
        mUploadModuleInfoBean.setUnDuration(String.valueOf(mDeviceState.getIKeepTime()));
        mUploadModuleInfoBean.setDetectionNum(String.valueOf(mDeviceState.getISportDoorNum()));
        mUploadModuleInfoBean.setPhotosensitive(String.valueOf(mDeviceState.getPhotosensitiveThresholdValue()));
        mUploadModuleInfoBean.setPhotosensitiveStatus(mDeviceState.getPhotosensitiveStateHttp());
        mUploadModuleInfoBean.setDefaultLevel(mDeviceState.getFrequentHttp());
        mUploadModuleInfoBean.setDetectMotion(strSportSPL);
        mUploadModuleInfoBean.setDetectStillness(strStaticSPL);

        // Runs the upload on an io thread and observes on the main thread, so the log calls in the
        // subscriber run there.
        ApiRetrofit.getInstance().getApiService().uploadModuleInfo(mUploadModuleInfoBean).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResultBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("uploadModuleInfoError", "" + e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResultBean mHttpResultBean) {
                        Log.e("uploadModuleInfo", mHttpResultBean.toString());
                    }
                });
    }


    /**
     * 获取http请求必须参数
     *
     * @return 返回获取的数据String[]
     */
    public static String[] getHttpParameter() {
        // Builds the signature from the timestamp, the nonce and the fixed signing key. These are
        // sorted as Strings, concatenated and hashed with SHA-1 to hex. Sorting is lexicographic,
        // not numeric: for example, a timestamp starting with "1" comes before the nonce "42"
        // because '1' precedes '4'.
        String strHttpParameter[] = new String[3];
        Random rand = new Random();
        // nextInt(9999) yields 0 to 9998, written without padding, so the nonce has one to four
        // digits.
        int intNonce = rand.nextInt(9999);
        String strNonce = "" + intNonce;
        long lTimeStamp = System.currentTimeMillis();
        String strTimeStamp = "" + lTimeStamp;
        String strSigningKey = "YOUR_SIGNING_KEY";
        String[] strParts = new String[]{strTimeStamp, strNonce, strSigningKey};
        Arrays.sort(strParts);
        String str = "";
        for (String strPart : strParts) {
            str += strPart;
        }
        String strCode = "";
        try {
            // getBytes uses the platform default charset. If SHA1 is unavailable, the signature
            // stays an empty string and the headers are still returned.
            strCode = getSha1(str.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        strHttpParameter[0] = strNonce;
        strHttpParameter[1] = strCode;
        strHttpParameter[2] = strTimeStamp;
        for (String strParameter : strHttpParameter) {
            Log.e(TAG, "getHttpParameter: " + strParameter);
        }
        return strHttpParameter;
    }


    /**
     * 用SHA1算法生成安全签名
     *
     * @param arrByteToken 字节数组
     * @return 安全签名
     * @throws NoSuchAlgorithmException
     */
    public static String getSha1(byte[] arrByteToken) throws NoSuchAlgorithmException {
        // Each byte is masked to 0–255 and offset by 0x100, so toString always gives three hex
        // digits, and dropping the first digit keeps exactly two. For example, 0x0a becomes 0x10a,
        // then "10a", then "0a". A SHA-1 digest therefore yields a 40-character lowercase hex
        // string.
        MessageDigest md = MessageDigest.getInstance("SHA1");
        byte[] digest = md.digest(arrByteToken);
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < digest.length; i++)
            hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
        return hexString.toString();
    }

    /**
     * 将字节数组转换为十六进制字符串
     *
     * @param src 字节数组
     * @return 十六进制字符串，空输入返回 null
     */
    public static String bytesToHexString(byte[] src) {
        // Produces lowercase hex and pads values below 16 with a leading 0. For example, {0x05,
        // 0xAB} gives "05ab".
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    /**
     * 获得APP版本情况
     *
     * @return 版本情况
     */
    public String getAppInfo() {
        // Joins the platform, OS release, device model and "V" plus the version name with commas,
        // as "Android,<release>,<model>,V<versionName>". If the version lookup fails, the string
        // ends in "Vnull".
        return "Android" + "," + Build.VERSION.RELEASE + "," + Build.MODEL + "," + "V" + getVersionCode();
    }


    /**
     * 获得当前app的版本号
     */
    public static String getVersionCode() {
        // Returns versionName, not the integer version code, and stays null when the package
        // lookup fails.
        PackageManager packageManager = DemoApplication.getInstance().getPackageManager();
        PackageInfo packageInfo;
        String versionCode = null;
        try {
            packageInfo = packageManager.getPackageInfo(DemoApplication.getInstance().getPackageName(), 0);
            versionCode = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * On API 24 and above it reads the first locale of the system configuration; on older versions
     * it falls back to Locale.getDefault. Any language containing "zh" collapses to "cn". Other
     * languages are returned as their plain language code, for example "en".
     */
    public static String getSystemLanguage() {
        java.util.Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = java.util.Locale.getDefault();
        }
        Log.e(TAG, "getSystemLanguage: " + locale.getLanguage());
        if (!locale.getLanguage().contains("zh"))
            return locale.getLanguage();
        else
            return "cn";
    }


    /**
     * The result contract shared by the request methods. The onSuccess payload type depends on the
     * call: NewAppInfoCache, the firmware list result, a HelperInfoBean or a message String. The
     * onError code may be an HTTP status, -1, 1, or the server's Code.
     */
    public interface HttpHelperCallBack {
        void onSuccess(int code, Object object);

        void onError(int code, String msg);
    }

    /**
     * The download contract. onProgress receives a rounded percentage from the download thread.
     * onSuccess runs on the caller's thread only when the cached file is reused; otherwise
     * onSuccess and onError run on the download thread.
     */
    public interface HttpDownloadCallBack {
        void onSuccess(int code, Object object);

        void onProgress(int iPro);

        void onError(int code, String msg);
    }
}
