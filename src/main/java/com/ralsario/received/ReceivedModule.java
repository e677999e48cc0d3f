/*
 * Reads whatever the hosting activity was launched with as a share and reports it to uni-app
 * JavaScript as one JSON object. The object holds code and message plus, when known, data,
 * FileName and a type flag. handleReceivedContent takes a stream extra or EXTRA_TEXT from
 * ACTION_SEND, or the data Uri from any other action. It hands content Uris to handleContentUri
 * and everything else to handlePlainText, and both fill the object through setResult. After
 * answering, it strips the reported extra or data from the intent, so a later call on the same
 * intent does not report it again.
 */
package com.ralsario.received;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

public class ReceivedModule extends UniModule {

    private static final Object MODE_PRIVATE = 0;

    private static final String TAG = "receivedModule";

    private Context mContext;
    /**
     * Kept across calls: when the page context is not an Activity, a later call reuses the intent
     * from an earlier one.
     */
    private Intent intent = null;

    private List<String> receivedFilePaths;

    private UniJSCallback receiveCallBack;
    private static final String[] REQUIRED_PERMISSIONS = new String[] {
            "android.permission.READ_EXTERNAL_STORAGE"};
    private static final int REQUEST_CODE_PERMISSIONS = 100;

    /**
     * 处理接收到的分享内容
     * @param callback 结果回调
     */
    @UniJSMethod(uiThread = false)
    public void handleReceivedContent(final UniJSCallback callback) {
        // Any exception is logged and answered with code -1.
        try {
            mContext = mWXSDKInstance.getContext();
            Boolean usedParcelable = false;
            JSONObject result = new JSONObject();
            // 获得意图和意图的动作
            if (mContext instanceof Activity) {
                intent = ((Activity) mContext).getIntent();
            }
            if (intent == null) {
                setResult(result, -1, "未接收到分享内容", null, null);
                callback.invoke(result);
            } else {

                String action = intent.getAction();
                String type = intent.getType();

                Uri contentUri;
                String receivedData;

                if (Intent.ACTION_SEND.equals(action)) {
                    // 如果接收到的是一个文件
                    Bundle extras = intent.getExtras();
                    // getExtras() can be null for ACTION_SEND with no extras; that throws and the
                    // catch answers with code -1.
                    contentUri = extras.getParcelable(Intent.EXTRA_STREAM);
                    // Marks which part of the intent to clear afterwards: extras for ACTION_SEND,
                    // data for other actions.
                    usedParcelable = true;
                    if (contentUri != null) {
                        receivedData = contentUri.toString();
                    } else {
                        // 分享的是文本
                        receivedData = intent.getStringExtra(Intent.EXTRA_TEXT);
                    }
                } else {
                    // Any other action is read from the intent's data Uri and its string form.
                    contentUri = intent.getData();
                    receivedData = intent.getDataString();
                }
                // An empty or missing payload, for example ACTION_SEND with neither stream nor
                // text, gets code -1 and leaves the intent untouched.
                if (receivedData == null || "".equals(receivedData)) {
                    setResult(result, -1, "未收到分享内容", null, null);
                    callback.invoke(result);
                } else {
                    receivedData = Uri.decode(receivedData);
                    if (receivedData.contains("content://")) {
                        //分享的是文件
                        handleContentUri(result, receivedData, contentUri, type, mContext);
                        callback.invoke(result);
                        if (usedParcelable) {
                            intent.removeExtra(Intent.EXTRA_STREAM);
                        } else {
                            intent.setData(null);
                        }
                    } else {
                        //分享的是文本
                        handlePlainText(result, receivedData, type);
                        callback.invoke(result);

                        //重置intent数据
                        if (usedParcelable) {
                            // A text share through ACTION_SEND reaches here with its EXTRA_TEXT.
                            intent.removeExtra(Intent.EXTRA_TEXT);
                        } else {
                            intent.setData(null);
                        }
                    }
                }
            }

        }catch (Exception e){
            Log.e(TAG,"handleReceivedContent failed.",e);
            JSONObject result = new JSONObject();
            setResult(result, -1, "处理分享内容失败", null, null);
            callback.invoke(result);
        }
    }

    // 处理 Content URI
    private void handleContentUri(JSONObject result,String receivedData, Uri contentUri, String type,Context context) throws JSONException {
        String filePath = null;
        // Both kinds are resolved through FileUtils: Uris whose string lacks ".fileprovider/"
        // report type 2, FileProvider Uris report type 1.
        if (!receivedData.contains(".fileprovider/")){
            filePath=FileUtils.getFilePathFromContentUri(context, contentUri);
            result.put("type",2);
            Log.d(TAG,"filePath from contentUri: "+filePath);
        }else {
            //文件来自FileProvider
            filePath = FileUtils.getFilePathFromContentUri(context, contentUri);
            result.put("type",1);
            Log.d(TAG,"filePath from fileProviderUri: "+filePath);
        }
        // A null filePath gives a null fileName, and setResult then leaves both keys out of the
        // result.
        String fileName=FileUtils.getFileName(filePath);
        // 没有 MIME 类型时按空类型处理
        if (type == null) {
            type = "";
        }
        //如果是文本
        if ("text/plain".equals(type)) {
            setResult(result,0,"收到分享内容",intent.getStringExtra(Intent.EXTRA_TEXT),null);
        }
        // 处理其他类型，例如图片、视频等
        else if (type.startsWith("image/")) {
            setResult(result,0,"收到分享内容",filePath, fileName);
        } else if (type.startsWith("audio/")) {
            setResult(result,0,"收到分享内容",filePath, fileName);
        } else if (type.startsWith("video/")) {
            setResult(result,0,"收到分享内容",filePath, fileName);
        }else if (type.equals("application/pdf") || type.equals("application/msword") || type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") || type.equals("application/vnd.ms-excel") || type.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            setResult(result,0,"收到分享内容",filePath, fileName);
        } else if (type.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation") || type.isEmpty()&&filePath.endsWith(".pptx")) {
            setResult(result,0,"收到分享内容",filePath, fileName);
        } else if (type.isEmpty()) {
            // 过滤没有后缀的文件类型
            setResult(result,0,"收到分享内容",filePath, fileName);
        } else if (type.equals("application/zip")) {
            // 过滤压缩文件类型
            setResult(result,0,"收到分享内容",filePath, fileName);
        } else if (type.equals("application/x-rar-compressed")) {
            // 过滤压缩文件类型
            setResult(result,0,"收到分享内容",filePath, fileName);
        } else if (type.equals("application/rar")) {
            // 过滤压缩文件类型
            setResult(result,0,"收到分享内容",filePath, fileName);
        } else if (type.equals("application/x-7z-compressed")) {
            // 过滤压缩文件类型
            setResult(result,0,"收到分享内容",filePath, fileName);
        } else if (type.equals("application/3ox")) {
            // 过滤压缩文件类型
            setResult(result,0,"收到分享内容",filePath, fileName);
        }  else if (type.equals("application/3oxz")) {
            // 过滤压缩文件类型
            setResult(result,0,"收到分享内容",filePath, fileName);
        } else if (type.equals("application/7z")) {
            // 过滤压缩文件类型
            setResult(result,0,"收到分享内容",filePath, fileName);
        } else if (type.isEmpty()) {
            //过滤没有后缀的文件类型
            setResult(result,0,"没有后缀的文件类型的数据",filePath, fileName);
        }else {
            // Any other MIME type, such as "text/html", gets code -1 with no data, though the type
            // flag put earlier stays in the object.
            setResult(result,-1,"未知分享内容类型",null, null);
        }
    }

    // 处理纯文本
    private void handlePlainText(JSONObject result,String receivedData, String type) throws JSONException {
        // Only the exact MIME type "text/plain" is accepted; a null type or "text/html" gets code
        // -1.
        if ("text/plain".equals(type)) {
            setResult(result,0,"收到分享内容",receivedData,null);
        } else {
            setResult(result,-1,"未知分享内容类型",null,null);
        }
    }

    /**
     * Writes into the caller's object and replaces code and message on reuse. data and FileName
     * are added only when non-null, so a failure result carries just code and message plus any
     * type key added earlier.
     */
    private void setResult(JSONObject result,int code, String message, String data, String fileName) throws JSONException {
        result.put("code", code);
        result.put("message", message);
        if (data != null) {
            result.put("data", data);
        }
        if (fileName != null) {
            result.put("FileName",fileName);
        }
    }

}
