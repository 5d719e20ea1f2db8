/*
 * Holds shared constants: REST base URLs, per-request tokens, integer status codes and folders
 * under external storage. As interface fields they are implicitly public, static and final, so
 * other classes read them as Constants.NAME, as FileUtil does with DIR_TESTPAGE.
 */
package com.teltalia.xxwkt.utils;

import android.os.Environment;

import java.io.File;

/**
 * The three folder paths are computed once, when the interface is first initialised, from the
 * external storage root. Each ends with a separator, so a file name can be appended directly, as
 * in DIR_TESTPAGE + fileName.
 */
public interface Constants {
  public   static  String SERVER_URL = "https://host.example/tpwkt/rest/";
    public   static  String SERVER_URL2 = "https://host.example/tpwkt/rest/";

    String execnum_token="<EXECNUM_TOKEN>";//累计刷题人次
    String exame_submit_token="<EXAME_SUBMIT_TOKEN>";//模拟考试
    String exame_token="<EXAME_TOKEN>";//模拟考试
    String pager_list_token="<PAGER_LIST_TOKEN>";//下载记录列表
    String category_token="<CATEGORY_TOKEN>";
    String category_item_token="<CATEGORY_ITEM_TOKEN>";
    String deviceinfo_token="<DEVICEINFO_TOKEN>";
    String exame_pager_token="<EXAME_PAGER_TOKEN>";//模拟考试记录
    String exuserauth_token="<EXUSERAUTH_TOKEN>";
    String exame_pager_list_token="<EXAME_PAGER_LIST_TOKEN>";
    String practice_random_token="<PRACTICE_RANDOM_TOKEN>";
    String practice_order_token="<PRACTICE_ORDER_TOKEN>";
    String simulate_token="<SIMULATE_TOKEN>";
    String simulate_pager_token="<SIMULATE_PAGER_TOKEN>";



    int SUCCESS=200;
    int FAILED=-1;
    int LOCAL_SUCCESS=100;
    int NET_SUCCESS=1;
    int NET_FAILED=0;
    //公共视频
    /** android设备下共享文件夹路径 */
    String DIR_VIDEO= Environment.getExternalStorageDirectory()+ File.separator+"xxwkt"+File.separator+"video"+ File.separator;
    /** android设备下共享习题文件夹路径 */
    String DIR_TESTPAGE= Environment.getExternalStorageDirectory()+ File.separator+"xxwkt"+File.separator+"testpage"+ File.separator;

    //升级
    /** android设备下共享升级文件夹路径 */
    String UPDATE_TESTPAGE=Environment.getExternalStorageDirectory()+ File.separator+"xxwkt"+File.separator+"update"+ File.separator;

}
