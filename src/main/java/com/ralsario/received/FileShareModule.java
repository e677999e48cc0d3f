/*
 * Exposes three share actions to uni-app JavaScript. Each one builds an Android send intent, wraps
 * it in a system chooser started from the page's context, and answers once through the callback.
 * Local files become content Uris through the app's own FileProvider on Android 7.0 and later,
 * with a read grant flag, and plain file Uris on older versions. shareFile and shareContent reply
 * with a JSON object whose code is 0 when the chooser starts, -1 with the exception text on any
 * failure, and -2 when a file path does not exist; shareMultipleImages replies with a plain string
 * or null instead.
 */
package com.ralsario.received;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.util.ArrayList;

public class FileShareModule extends UniModule {

    @UniJSMethod(uiThread = false)
    public void shareFile(String content, String type, UniJSCallback uniJSCallback) {
        // Built before the type is known, but only the file branches use it, so a text share never
        // touches the file system.
        File target = new File(content);
        try{
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // A missing file calls the callback with code -2 and nothing is shared.
            if (type.equalsIgnoreCase("image")) {
                if (!handleContent(content,uniJSCallback)) return;
                shareIntent.setType("image/*");
            } else if (type.equalsIgnoreCase("video")) {
                if (!handleContent(content,uniJSCallback)) return;
                shareIntent.setType("video/*");
            }

            if (type.equalsIgnoreCase("text")) {
                // Here content is the text itself, not a path.
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                Intent chooserIntent = Intent.createChooser(shareIntent, "分享文件");
                mWXSDKInstance.getContext().startActivity(chooserIntent);
                return;
            }else {
                // Image and video already have their type and checked file.
                if (shareIntent.getType() == null) {
                    // Only an unrecognized type reaches this check, so each file path is checked
                    // exactly once per call.
                    if (!handleContent(content,uniJSCallback)) return;
                    shareIntent.setType("application/*");
                }
                Uri uri = null;
                // The authority is the package name plus ".fileprovider" and must match the
                // provider the app declares. getUriForFile throws IllegalArgumentException for a
                // file outside that provider's configured paths, and the catch reports this as
                // code -1.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //此为与页面打交道的上下文Context对象
                    uri = FileProvider.getUriForFile(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getPackageName() + ".fileprovider", target);
                    // Lets the receiving app read the content Uri; the older file Uri branch sets
                    // no grant.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                else {
                    uri = Uri.fromFile(target);
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                Intent chooserIntent = Intent.createChooser(shareIntent, "分享文件");
                mWXSDKInstance.getContext().startActivity(chooserIntent);
            }
            // Code 0 only means the chooser activity was started; it does not say whether the user
            // picked a target.
            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("message", "分享成功");
            uniJSCallback.invoke(result);
        }catch (Exception e){
            JSONObject result = new JSONObject();
            result.put("code", -1);
            result.put("message", "分享失败"+e.getMessage());
            uniJSCallback.invoke(result);
        }
    }


    //当文件不存在时回调错误，并返回 false
    public boolean handleContent(String path,UniJSCallback uniJSCallback){
        // Returns true when the path exists. On false the -2 callback has already been sent, so
        // callers must return at once to avoid a second reply.
        File maybeNoneFile = new File(path);
        if (!maybeNoneFile.exists()){
            JSONObject result = new JSONObject();
            result.put("code", -2);
            result.put("message", "文件不存在");
            uniJSCallback.invoke(result);
            return false;
        }
        return true;
    }

    @UniJSMethod(uiThread = false)
    public void shareContent(String content, String type, UniJSCallback uniJSCallback) {
        try{
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (type.equalsIgnoreCase("image")) {
                File target = new File(content);
                if (!target.exists()){
                    JSONObject result = new JSONObject();
                    result.put("code", -2);
                    result.put("message", "文件不存在");
                    uniJSCallback.invoke(result);
                    return;
                }
                shareIntent.setType("image/*");
                Uri uri = null;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //此为与页面打交道的上下文Context对象
                    uri = FileProvider.getUriForFile(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getPackageName() + ".fileprovider", target);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                else {
                    uri = Uri.fromFile(target);
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else if (type.equalsIgnoreCase("video")) {
                File target = new File(content);
                if (!target.exists()){
                    JSONObject result = new JSONObject();
                    result.put("code", -2);
                    result.put("message", "文件不存在");
                    uniJSCallback.invoke(result);
                    return;
                }
                shareIntent.setType("video/*");
                Uri uri = null;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //此为与页面打交道的上下文Context对象
                    uri = FileProvider.getUriForFile(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getPackageName() + ".fileprovider", target);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                else {
                    uri = Uri.fromFile(target);
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else if (type.equalsIgnoreCase("text")) {
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            }else {
                File target = new File(content);
                if (!target.exists()){
                    JSONObject result = new JSONObject();
                    result.put("code", -2);
                    result.put("message", "文件不存在");
                    uniJSCallback.invoke(result);
                    return;
                }
                shareIntent.setType("application/*");
                Uri uri = null;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //此为与页面打交道的上下文Context对象
                    uri = FileProvider.getUriForFile(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getPackageName() + ".fileprovider", target);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                else {
                    uri = Uri.fromFile(target);
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            // Reached by every branch that did not return on a missing file.
            Intent chooserIntent = Intent.createChooser(shareIntent, "分享内容");
            mWXSDKInstance.getContext().startActivity(chooserIntent);

            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("message", "分享成功");
            uniJSCallback.invoke(result);
        }catch (Exception e){
            JSONObject result = new JSONObject();
            result.put("code", -1);
            result.put("message", "分享失败"+e.getMessage());
            uniJSCallback.invoke(result);
        }
    }

    /**
     * Checks every path before building the intent, so one missing file stops the whole share: the
     * callback gets a message string naming that path and no chooser opens. Success invokes the
     * callback with null and failure with the exception message, unlike the JSON results of the
     * other methods. An empty list still starts the chooser, with no streams.
     */
    @UniJSMethod(uiThread = false)
    public void shareMultipleImages(ArrayList<String> files, UniJSCallback uniJSCallback) {
        Log.d("SharePlugin", "Sharing multiple images...");

        ArrayList<Uri> uris = new ArrayList<>();
        for (String filePath : files) {
            File file = new File(filePath);
            if (!file.exists()) {
                uniJSCallback.invoke("文件 " + filePath + " 不存在");
                return;
            }

            // Uris are built before the try block, so an exception from getUriForFile here is not
            // passed to the callback.
            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(
                        mWXSDKInstance.getContext(),
                        mWXSDKInstance.getContext().getPackageName() + ".fileprovider",
                        file
                );
            } else {
                fileUri = Uri.fromFile(file);
            }
            uris.add(fileUri);
        }

        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Set once for the whole intent, so it covers each content Uri in the EXTRA_STREAM
            // list.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooserIntent = Intent.createChooser(shareIntent, "分享多张图片");
            mWXSDKInstance.getContext().startActivity(chooserIntent);
            uniJSCallback.invoke(null);
        } catch (Exception e) {
            uniJSCallback.invoke(e.getMessage());
        }
    }
}
