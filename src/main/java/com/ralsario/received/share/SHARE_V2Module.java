/*
 * Exposes two JS-callable methods to a uni-app page that share local files through Android send
 * intents. Each copies the requested files into a subdirectory of the app's code cache, turns
 * every copy into a content Uri (API 23 and up, via the app's FileProvider authority) or a file
 * Uri, and starts an activity with them. sharetoMail builds a mail intent with recipient, subject
 * and body and opens a chooser; share either targets a fixed component when the qq or wx flag is 1
 * or opens a chooser whose type comes from getFileType. copy and isDirExist serve both methods,
 * share also empties its directory first with deleteAllFiles, and results reach JS through the
 * callback as a code/msg object.
 */
package com.ralsario.received.share;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Holds no state of its own; the inherited mWXSDKInstance supplies the context used for the cache
 * directory, the package name and startActivity.
 */
public class SHARE_V2Module extends UniModule {

    /**
     * Reads path, title, body, tip and tos from options, each keeping its default when the key is
     * absent; tos is a single string, so only one address goes into EXTRA_EMAIL. The callback gets
     * code 200 even when no file was copied, in which case the intent carries no EXTRA_STREAM.
     */
    @UniJSMethod(uiThread = true)
    public void sharetoMail(JSONObject options, UniJSCallback cb){
        // 分享的文件路径
        JSONArray objecturls = new JSONArray();
        if(options.containsKey("path")){
            objecturls = options.getJSONArray("path");
        }
        String subject="";
        if(options.containsKey("title")){
            subject = options.getString("title");
        }
        String bodyText="";
        if(options.containsKey("body")){
            bodyText = options.getString("body");
        }
        String title="请选择邮件发送软件";
         if (options.containsKey("tip")) {
             title = options.getString("tip");
         }
        String reci="";
        if(options.containsKey("tos")){
            reci = options.getString("tos");
        }

        //文件复制的目标目录
        String destDirPath = ContextCompat.getCodeCacheDir(mWXSDKInstance.getContext()) + "/fsyang_share2/";
        // Unlike share, this directory is not emptied first, so copies from earlier calls stay and
        // a file with the same name is overwritten.
        isDirExist(destDirPath);

        // This action is replaced below when attachments exist; with none it stays
        // ACTION_SEND_MULTIPLE.
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[]{reci});
        emailIntent.putExtra(Intent.EXTRA_CC,new String[]{""});
        emailIntent.putExtra(Intent.EXTRA_BCC,new String[]{""});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,subject);

        //判断长度到底是android 传多附件还是单附件
        ArrayList<Uri> uriList = new ArrayList<>();  //存放文件Uri
        for (int i = 0; i < objecturls.size(); i++) {
            String filepath = objecturls.getString(i);
            File file = new File(filepath);
            // Only the file name is kept, so a/x.pdf and b/x.pdf both land on the same target: the
            // second copy overwrites the first, and both Uris point to that one file.
            String newPath = destDirPath+file.getName();
            // 复制失败（源文件不存在或不可读）的文件不分享
            if (copy(filepath,newPath) != 0) continue;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //高版本通过FileProvider生成文件Uri
                String packageName = mWXSDKInstance.getContext().getPackageName();
                // The authority is the package name plus .dc.fileprovider; getUriForFile needs a
                // provider declared with that authority whose paths cover the code cache
                // directory, and throws otherwise.
                uriList.add(FileProvider.getUriForFile(mWXSDKInstance.getContext(), packageName + ".dc.fileprovider", new File(newPath)));
            } else {
                uriList.add(Uri.fromFile(new File(newPath)));
            }
        }
        JSONObject result = new JSONObject();
        if (uriList.size() > 0) {
            //设置新的严苛模式VmPolicy
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();

            // One Uri goes out with ACTION_SEND and a single EXTRA_STREAM value; more go as an
            // ArrayList under ACTION_SEND_MULTIPLE, which is the form receivers read for each
            // action.
            if (uriList.size() > 1) {
                emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            } else {
                emailIntent.setAction(Intent.ACTION_SEND);
            }
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The grant flags let the chosen app open the content Uris created above.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            emailIntent.setType("*/*");
            if (uriList.size() > 1) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, uriList);
            } else {
                emailIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
            }
        }
        emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText);// 正文
        emailIntent.setType("message/rfc822");
        mWXSDKInstance.getContext().startActivity(Intent.createChooser(emailIntent, title));// 选择邮箱客户端
        result.put("code", 200);
        result.put("msg", "启动分享成功");
        cb.invoke(result);
    }


    /**
     * 分享文件
     */
    @UniJSMethod(uiThread = true)
    public void share(JSONObject options, UniJSCallback cb) {
        // 分享的文件路径
        JSONArray objecturls = new JSONArray();
        // Reads path, qq, wx and type; qq and wx count only when equal to 1, and qq is checked
        // first, so it wins when both are set.
        if(options.containsKey("path")){
            objecturls = options.getJSONArray("path");
        }

        // 是否分享到qq
        int shareToQQ = 0;
        if (options.containsKey("qq")) {
            shareToQQ = options.getIntValue("qq");
        }
        // 是否分享到wechat
        int shareToWeChat = 0;
        if (options.containsKey("wx")) {
            shareToWeChat = options.getIntValue("wx");
        }

        String extraType = "";
        if (options.containsKey("type")) {
            extraType = options.getString("type");
        }

        //文件复制的目标目录
        String destDirPath = ContextCompat.getCodeCacheDir(mWXSDKInstance.getContext()) + "/hdshare/";
        isDirExist(destDirPath);
        // Clearing the directory means only files from this call remain; the files inside it are
        // deleted, while the directory itself stays.
        deleteAllFiles(new File(destDirPath));

        //判断长度到底是android 传多附件还是单附件
        ArrayList<Uri> uriList = new ArrayList<>();  //存放文件Uri
        for (int i = 0; i < objecturls.size(); i++) {
            String filepath = objecturls.getString(i);
            File file = new File(filepath);
            String newPath = destDirPath+file.getName();
            // 复制失败（源文件不存在或不可读）的文件不分享
            if (copy(filepath,newPath) != 0) continue;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //高版本通过FileProvider生成文件Uri
                String packageName = mWXSDKInstance.getContext().getPackageName();
                uriList.add(FileProvider.getUriForFile(mWXSDKInstance.getContext(), packageName + ".dc.fileprovider", new File(newPath)));
            } else {
                uriList.add(Uri.fromFile(new File(newPath)));
            }
        }
        JSONObject result = new JSONObject();
        // Code 201 results when path is absent or empty, or when every copy failed.
        if (!(uriList.size() > 0)) {
            result.put("code", 201);
            result.put("msg", "没有可以分享的文件");
        } else {
            //设置新的严苛模式VmPolicy
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();

            Intent shareIntent = new Intent();
            if (uriList.size() > 1) {
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            } else {
                shareIntent.setAction(Intent.ACTION_SEND);
            }
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (uriList.size() > 1) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriList);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
            }
            if (shareToQQ == 1) {
                shareIntent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
                if (extraType.equals("video")) {
                    shareIntent.setType("video/*");
                } else if (extraType.equals("image")) {
                    shareIntent.setType("image/*");
                } else {
                    shareIntent.setType("*/*");
                }

                mWXSDKInstance.getContext().startActivity(shareIntent);
                return;
            }

            // The same handling applies to wx, reached only when qq is not 1.
            if (shareToWeChat == 1) {
                shareIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                if (extraType.equals("video")) {
                    shareIntent.setType("video/*");
                } else if (extraType.equals("image")) {
                    shareIntent.setType("image/*");
                } else {
                    shareIntent.setType("*/*");
                }
                mWXSDKInstance.getContext().startActivity(shareIntent);
                return;
            }
            if (uriList.size() > 1) {
                shareIntent.setType("*/*");
                mWXSDKInstance.getContext().startActivity(Intent.createChooser(shareIntent, "分享多个文件"));
            } else {
                shareIntent.setType(getFileType(uriList.get(0).toString()));
                mWXSDKInstance.getContext().startActivity(Intent.createChooser(shareIntent, "分享单个文件"));
            }

            result.put("code", 200);
            result.put("msg", "启动分享成功");
        }
        cb.invoke(result);
    }

    /**
     * 根据文件后缀名获取MIME类型
     */
    private String getFileType(String fileUri) {

        String str = "";// 文件的后缀名
        int start = fileUri.lastIndexOf(".");
        int end = fileUri.length();
        str = fileUri.substring(start + 1, end).toLowerCase();
        String type = "*/*";
        if (str.equals("m4a") || str.equals("mp3") || str.equals("mid") || str.equals("xmf") || str.equals("ogg") || str.equals("wav")) {
            type = "audio/*";//音频
        } else if (str.equals("3gp") || str.equals("mp4")) {
            type = "video/*";//视频
        } else if (str.equals("jpg") || str.equals("gif") || str.equals("png") || str.equals("jpeg") || str.equals("bmp")) {
            type = "image/*";//图片
        } else if (str.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else if (str.equals("ppt")) {
            type = "application/vnd.ms-powerpoint";
        } else if (str.equals("xls")) {
            type = "application/vnd.ms-excel";
        } else if (str.equals("doc")) {
            type = "application/msword";
        } else if (str.equals("pdf")) {
            type = "application/pdf";
        } else if (str.equals("chm")) {
            type = "application/x-chm";
        } else if (str.equals("txt")) {
            type = "text/plain";
        } else {
            type = "*/*";
        }

        return type;
    }

    /**
     * Recurses into each subdirectory before deleting it, since File.delete removes a directory
     * only when it is empty. The root itself is kept, a null from listFiles (for example, a
     * missing or unreadable path) does nothing, and delete failures are ignored.
     */
    private void deleteAllFiles(File root) {
        File files[] = root.listFiles();
        if (files != null) {

            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * 判断文件夹是否存在,如果不存在则建立文件夹
     */
    public static void isDirExist(String dirPath) {
        File dir = new File(dirPath);
        // Returns early when the path exists, even if it is a regular file; the result of mkdirs
        // is not checked, so a directory that cannot be created makes each later copy into it
        // return -1.
        if (dir.exists()) {
            return;
        }
        dir.mkdirs();
    }

    /**
     * 拷贝文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return int 成功返回0，失败返回-1
     */
    public int copy(String oldPath, String newPath) {
        int byteread = 0;
        // 出错时两个流也会关闭
        try (FileInputStream inStream = new FileInputStream(oldPath); //读入原文件
             FileOutputStream fs = new FileOutputStream(newPath)) {
            byte[] buffer = new byte[1024];
            // Reads up to 1024 bytes at a time until read returns -1 at end of file; a 2500-byte
            // file takes writes of 1024, 1024 and 452 bytes.
            while ((byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            }
        } catch (Exception e) {
            // Any failure, such as a missing source or an unwritable target, yields -1; a partly
            // written target may remain on disk.
            return -1;
        }
        return 0;
    }

}
