/*
 * Lists finished downloads, those in SUCCESS state, and opens each one in a player. The list is
 * built once in onCreateView by scanning every entry of the shared download manager, so downloads
 * that finish later appear only when the view is created again. A tap sends type "1" entries to
 * the video player with the saved file path, and every other type to the slide player with the
 * entry's picture URL.
 */
package com.teltalia.xxwkt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltalia.xxwkt.activity.PptPlayActivity;
import com.teltalia.xxwkt.activity.VideoPlayActivity2;
import com.teltalia.xxwkt.adapter.DownloadedAdapter;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.domain.DownloadInfo;
import com.teltalia.xxwkt.serivce.DownloadService;
import com.teltalia.xxwkt.utils.DownloadManager;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.List;

public class DownloadedFragment extends Fragment {
    private DownloadManager downloadManager;
    private DownloadedAdapter adapter;
    private List<DownloadInfo> data;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView view = new ListView(getActivity());
        data = new ArrayList<>();
        downloadManager = DownloadService.getDownloadManager(getActivity());
        // Index-based scan over the manager; entries in any other state are left out of this list.
        for (int i=0;i<downloadManager.getDownloadInfoListCount();i++){
            DownloadInfo info = downloadManager.getDownloadInfo(i);
            if (info.getState() == HttpHandler.State.SUCCESS){
                data.add(info);
            }
        }

        // Prints the save path and file name of each completed download to standard output.
        for (DownloadInfo info:data){
            System.out.println("filepath:"+info.getFileSavePath());
            System.out.println("filename:"+info.getFileName());
        }
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadInfo info = (DownloadInfo) parent.getItemAtPosition(position);
                if ("1".equals(info.getType())){
                    // Sets the app-wide flag before the video player is started.
                    MyApp.myApp.flag = true ;
					Intent intent = new Intent(getActivity(), VideoPlayActivity2.class);
					intent.putExtra("filePath", data.get(position).getFileSavePath()) ;
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(getActivity(), PptPlayActivity.class);
                    intent.putExtra("picurl",info.getPicUrl());
                    startActivity(intent);
                }

            }
        });
        // The adapter gets the same filtered data list that the click handler indexes.
        adapter = new DownloadedAdapter(getActivity(),data);
        view.setAdapter(adapter);
        return view;
    }


}
