/*
 * Shows downloads that have not reached SUCCESS and redraws them whenever a "refresh" broadcast
 * arrives. onCreate registers the receiver on the activity context, and onDestroy unregisters it
 * through that same stored context, so the two calls stay paired. onCreateView filters the shared
 * download manager's entries into a list that stays fixed while the view exists; a broadcast only
 * makes the adapter redraw that list.
 */
package com.teltalia.xxwkt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teltalia.xxwkt.adapter.DownloadingAdapter;
import com.teltalia.xxwkt.domain.DownloadInfo;
import com.teltalia.xxwkt.serivce.DownloadService;
import com.teltalia.xxwkt.utils.DownloadManager;
import com.lidroid.xutils.http.HttpHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFragment extends Fragment {
    private DownloadManager downloadManager;
    private DownloadingAdapter adapter;
    private Context context;
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws rows from the list built in onCreateView; this handler adds and removes
            // nothing.
            adapter.notifyDataSetChanged();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView view = new ListView(getActivity());
        downloadManager = DownloadService.getDownloadManager(getActivity());

        List<DownloadInfo> list = new ArrayList<>();
        System.out.println("-----------------"+downloadManager.getDownloadInfoListCount());
        for (int i=0;i<downloadManager.getDownloadInfoListCount();i++){
            // Any state other than SUCCESS, failed or cancelled ones included, counts as still
            // downloading here.
            if (HttpHandler.State.SUCCESS!=downloadManager.getDownloadInfo(i).getState()){
                list.add(downloadManager.getDownloadInfo(i));
            }
        }
        adapter = new DownloadingAdapter(getActivity(),list);
        view.setAdapter(adapter);
        return view;
    }
	public void onResume() {
		super.onResume();
		// Page timing starts here and ends in onPause under the same page name, so the two names
		// must stay the same.
		MobclickAgent.onPageStart("MainScreen"); //统计页面
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen"); 
	}
	public void onDestroy() {
		context.unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		context.registerReceiver(refreshReceiver, new IntentFilter("refresh"));
	}
}
