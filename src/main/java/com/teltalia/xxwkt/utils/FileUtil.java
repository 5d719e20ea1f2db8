/*
 * Sizes files in megabytes, unzips or reads local files, and downloads a question package.
 * download clears DIR_TESTPAGE and fetches the file there with xUtils HttpUtils. On a worker
 * thread it then reads the file as one string, stores it in MyApp.myApp.pagejson, parses it with
 * Gson into a TestQuestion and hands that to the listener before emptying the folder.
 * SetOnFileListener must be called before download for any result to be heard. deleteAll serves
 * both the clear before the download and the cleanup after parsing.
 */
package com.teltalia.xxwkt.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.domain.TestQuestion;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {
    public static final String TAG = "FileUtil";
    /**
     * Read at each callback rather than captured, so replacing it during a download redirects
     * later callbacks; while null, results are dropped silently.
     */
    private FileListener listener;
    /** 获取文件大小（MB） */
    public static float getFileMb(File file) {
        // Example: 1,000,000 bytes is 0.9537 MB; times 100 rounds to 95, giving 0.95, so the
        // result keeps two decimals.
        float fSize = file.length()/1024f/1024f;
        return Math.round(fSize * 100) / 100f;
    }
    /** 转换文件大小 */
    public static float toMb(float bytes) {
        // Same two-decimal rounding as getFileMb; for example, 5,242,880 bytes gives exactly 5.0.
        float fSize = bytes/1024f/1024f;
        return Math.round(fSize * 100) / 100f;
    }

    /** 转换文件大小 */
    public static float toMb(long bytes) {
        // bytes/1024L is integer division, so the sub-kilobyte remainder is dropped before the
        // float step: 1,049,000 bytes becomes 1024 KB and then 1.0 MB.
        float fSize = bytes/1024L/1024f;
        return Math.round(fSize * 100) / 100f;
    }

    /** 解压压缩包中的第一个文件到同一目录，并以指定文件名保存 */
    public static String unzipSingleFileHereWithFileName(String zipFilePath, String newFileName)
            throws IOException {
        // The output goes beside the archive. The returned path is built the same way, so it is
        // returned even when nothing was written.
        File zipFile = new File(zipFilePath);
        File unzipFile = new File(zipFile.getParent() + "/" + newFileName);
        FileInputStream fis = null;
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(fis);
            // Only the first entry is read. For an archive with no entries getNextEntry returns
            // null, and the isDirectory call then throws NullPointerException.
            ZipEntry zipEntry = zis.getNextEntry();
            // If the first entry is a directory, no file is written, yet the method still returns
            // the target path.
            if (!zipEntry.isDirectory()) {
                fos = new FileOutputStream(unzipFile);
                byte[] bf = new byte[4096];
                int len = -1;
                while ((len = zis.read(bf)) != -1) {
                    fos.write(bf, 0, len);
                }
            }
            return zipFile.getParent() + "/" + newFileName;
        } finally {
            if (fos != null) {
                fos.close();//关闭该zip文件输出流
            }
            if (zis != null) {
                // Closing the ZipInputStream also closes the wrapped FileInputStream.
                zis.close();//关闭该zipInputStream
            }
            System.out.println("finally-------------------------");
        }
    }

    /**
     * 读取本地文件中的所有内容
     */
    public static String readFile(String Filepath) throws Exception {
        StringBuilder sb = new StringBuilder();
        File file = new File(Filepath);
        //先判断文件是否存在
        boolean result = file.exists();
        if(result){
            BufferedReader reader = new BufferedReader(new FileReader(file));
            //逐行读取
            String line = null;
            // Line breaks are dropped, so a multi-line file comes back as one line; an existing
            // empty file gives an empty string.
            while((line = reader.readLine())!=null){
                sb.append(line);
            }
            //end while
            reader.close();
            return sb.toString();
        }
        return null;
    }
    /**
     * 读取本地文件中的所有内容
     */
    public static String readFile(String Filepath,String ecode) throws Exception {
        StringBuilder sb = new StringBuilder();
        File file = new File(Filepath);
        //先判断文件是否存在
        boolean result = file.exists();
        if(result){
            // Decodes with the charset named by ecode. Returns null when the file does not exist.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),ecode));
            //逐行读取
            String line = null;
            while((line = reader.readLine())!=null){
                sb.append(line);
            }
            //end while
            reader.close();
            return sb.toString();
        }
        return null;
    }

    //下载文件
    public void download(Context mContext,String downurl) {
        HttpUtils http = new HttpUtils();
        // A null URL reports failure at once, on the caller's thread, and starts no request.
        if(downurl == null){
            if(listener != null){
                listener.onFileDownladFailed();
            }
        }else{
            //获取到文件名字
            int lastIndexOf = downurl.lastIndexOf("/");
            String fileName = downurl.substring(lastIndexOf+1);
            String target =  Constants.DIR_TESTPAGE + fileName;
            //下载之前，删除之前存储习题包
            File testPageDir = new File(Constants.DIR_TESTPAGE);
            // isDirectory is checked first because list() returns null for a missing folder.
            // deleteAll then empties the folder but keeps it, so the target's parent still exists.
            if (testPageDir.isDirectory() && testPageDir.list().length > 0) {
                deleteAll(testPageDir);
            }
            http.configRequestThreadPoolSize(3);
            http.download(
                    downurl,
                    target,
                    new RequestCallBack<File>() {
                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            // Parsing runs on a new thread, so onFileZipSuccess arrives off the
                            // thread that delivered onSuccess; a failure is posted back to the
                            // main thread, where onFailure also reports it.
                            final File file = responseInfo.result;
                            // parentPath is DIR_TESTPAGE without its trailing separator; capturing
                            // it here lets the worker clear the folder after parsing.
                            final String path = file.getAbsolutePath();
                            final String parentPath = file.getParent();
                            try {
                                new Thread(){
                                    @Override
                                    public void run() {
                                        try{
                                            // readFile returns null for a missing file. endsWith
                                            // then throws, and the catch below reports it as a
                                            // failed download, as it does a file that is no JSON.
                                            String result = readFile(path);
                                            //如果结尾不是"}"，就拼接一个"}"
                                            if(!result.endsWith("}")){
                                                // readFile has already stripped line breaks, so a
                                                // trailing newline cannot hide a closing brace from
                                                // the check above.
                                                result = result.concat("}");
                                            }
                                            // The raw text is stored on the application object
                                            // before parsing, so it stays there even when Gson
                                            // rejects it and failure is reported.
                                            MyApp.myApp.pagejson = result;
                                            Gson gson = new Gson();
                                            TestQuestion testQuestion = gson.fromJson(MyApp.myApp.pagejson, TestQuestion.class);
                                            if(listener != null){
                                                // Runs on this worker thread, before the folder is
                                                // cleared; an exception thrown by the listener is
                                                // caught below and reported as a failed download
                                                // too.
                                                listener.onFileZipSuccess(testQuestion);
                                            }
                                            System.out.println("______________result:"+result);
                                            //删除所有文件
                                            File file = new File(parentPath);
                                            // Removes the downloaded file and any other entries,
                                            // but keeps the folder itself, because it is not empty
                                            // at this point.
                                            deleteAll(file);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            if(listener != null){
                                                // A Handler on the main looper is needed because
                                                // this plain worker thread has no looper of its own.
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        listener.onFileDownladFailed();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            System.out.println("error------------------"+msg);
                            if(listener != null){
                                listener.onFileDownladFailed();
                            }
                        }
                    });
        }
    }

    /**
     * One listener per FileUtil instance; a later call replaces the earlier one.
     */
    public void SetOnFileListener(FileListener listener){
        this.listener = listener;
    }

    /**
     * onFileZipSuccess arrives on the worker thread. onFileDownladFailed can come from the calling
     * thread for a null URL, from onFailure, or from the main looper after a read or parse error.
     */
    public interface FileListener{
        public void onFileZipSuccess(TestQuestion testQuestion);
        public void onFileDownladFailed();
    }
    /**
     * 删除文件夹下所有文件
     */
    public static void deleteAll(File file) {
        // A file or an empty folder is deleted directly. For a path that does not exist, list()
        // returns null and this line throws, so the argument must exist.
        if (file.isFile() || file.list().length == 0) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteAll(f);
                // For a plain child, deleteAll has already removed it and this delete just returns
                // false; for a subfolder it removes the now-empty folder. The top folder itself is
                // never deleted in this branch.
                f.delete();
            }
        }
    }
}
