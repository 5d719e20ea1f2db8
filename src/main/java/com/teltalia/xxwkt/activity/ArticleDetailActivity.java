/*
 * Shows one article's playable items, lets the user bookmark it, and queues slide pictures for
 * download. initView reads aid, title and flag from the launching Intent and builds the Collection
 * record that both the bookmark toggle and the history entry use. The callback from
 * initDataCallBack fills the list with video and slide items, records history, broadcasts an
 * update and wires each row's download button to a second request for that item's pictures. Row
 * taps open the video or slide player, chosen by the item's mtype.
 */
package com.teltalia.xxwkt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.adapter.SelectionAdapter2;
import com.teltalia.xxwkt.adapter.SelectionAdapter2.OnDownloadClickListener;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.db.dao.CollectionDao;
import com.teltalia.xxwkt.db.dao.HistoryDao;
import com.teltalia.xxwkt.domain.ArticleDetail;
import com.teltalia.xxwkt.domain.ArticleDetail.ArticleDetailItem;
import com.teltalia.xxwkt.domain.Collection;
import com.teltalia.xxwkt.domain.PPT;
import com.teltalia.xxwkt.domain.PPT.PptItem;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.ArticleParser;
import com.teltalia.xxwkt.parser.PptParser;
import com.teltalia.xxwkt.serivce.DownloadService;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ArticleDetailActivity extends BaseActivity{

	private ListView lv_selection;
	private RequestVo vo;
	private DataCallBack<ArticleDetail> callback;
	private ImageView iv_pic;
	private String aid;
	private TextView  tv_title;
	private ImageView iv_collection;
	private CollectionDao dao;
	/**
	 * Built once in initView and reused for bookmark saves and the history entry; its imageurl is
	 * only set once the detail response arrives.
	 */
	private Collection collection;
	private SimpleDateFormat format;
	private HistoryDao hisdao;
	/**
	 * Read from the Intent; "1" selects the first endpoint and marks the record as type 2, which
	 * CollectionActivity turns back into flag "1".
	 */
	private String flag;

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case  R.id.banner_back:
			this.finish();
			break;
			case R.id.iv_collection:
				// 判断是否已经存在
				if(iv_collection.isSelected()){
					iv_collection.setSelected(false);
					dao.delete(collection.aid);
					MyApp.myApp.showToast("取消收藏成功！");
				}else {
					iv_collection.setSelected(true);
					// 当前时间
					Date date = new Date();
					// Restamps with the moment of saving, replacing the time set when the screen
					// opened.
					collection.time = format.format(date);
					dao.Add(collection);
				    MyApp.myApp.showToast("收藏成功！");
				}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_articledetail);
		
		lv_selection = (ListView) findViewById(R.id.lv_selection);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		tv_title = (TextView) findViewById(R.id.banner_title);
		iv_collection = (ImageView) findViewById(R.id.iv_collection);
		// 获取传递过来的数据
		String title = getIntent().getStringExtra("title");
		flag = getIntent().getStringExtra("flag");
		
		if(title != null){ 
			tv_title.setText(title);
		}	
		
		dao = new CollectionDao(context);
		hisdao = new HistoryDao(context);
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		aid = getIntent().getStringExtra("aid");
		collection = new Collection();
		collection.aid = aid;
		collection.title = title;
		if("1".equals(flag)){
			collection.type = 2;
		}
		// 当前时间
		Date date = new Date();
		collection.time = format.format(date);
		// 判断是否已经存在
		iv_collection.setSelected(dao.contains(collection.aid));
		
		findViewById(R.id.banner_back).setOnClickListener(this);
		iv_collection.setOnClickListener(this);
	}

	@Override
	protected void initRequestVo() {
		System.out.println("aid::::::::::::::::::::::" +aid);
		if("1".equals(flag)){
		// Both branches send the same parameters and parser; only the endpoint differs. Reads aid
		// and flag, so initView must have run first.
		vo = new RequestVo("https://learn.example/api/rest/articledetails", this, ParamsMapUtil.getVideo(this,aid,"12"), new ArticleParser());}else {
			vo = new RequestVo("https://learn.example/api/rest/articledetails2", this, ParamsMapUtil.getVideo(this,aid,"12"), new ArticleParser());}
	}

	@Override
	protected void initDataCallBack() {
		callback = new DataCallBack<ArticleDetail>() {
			
		

			@Override
			public void processData(final ArticleDetail object) {
				// Only result "1" counts as success; any other value just shows a loading toast.
				if ("1".equals(object.result)) {
					List<ArticleDetailItem> list = new ArrayList<ArticleDetail.ArticleDetailItem>();
					// 选取视频和ppt
					for (ArticleDetailItem item : object.list) {
						if("6".equals(item.mtype) || "5".equals(item.mtype)){
							list.add(item);
						}
					}
					// 加载图片
					String picurl = object.list.get(0).covpath;
					loader.displayImage(picurl, iv_pic,options,listener);
					collection.imageurl = picurl;
					// Each successful load records the article in history, then announces the
					// change with the update action.
					hisdao.Add(collection);
					Intent intent = new Intent();
					intent.setAction("com.teltalia.xxwkt.update");
					sendBroadcast(intent);

					SelectionAdapter2 adapter = new SelectionAdapter2(ArticleDetailActivity.this, list);
					lv_selection.setAdapter(adapter);
					adapter.setOnDownloadClickListener(new OnDownloadClickListener() {
						
						@Override
						public void onPptDownload(final int position) {
							//调用ppt列表接口
							RequestVo pptVo = new RequestVo("https://learn.example/api/rest/plist", context, ParamsMapUtil.getPpt(context, list.get(position).aid, "12"), new PptParser());
							pptVo.setShowDialog(false);
							DataCallBack<PPT> pptCallback = new DataCallBack<PPT>() {
								//得到ppt列表接口返回结果
								@Override
								public void processData(PPT ppt) {
									// Requires success and at least one picture, which also
									// guarantees the trailing '#' removed below.
									if("1".equals(ppt.result) && !ppt.list.isEmpty()){
										// 先缓存列表图片
										ImageLoader loader = ImageLoader.getInstance();
										StringBuilder sb = new StringBuilder();

										for (PptItem item : ppt.list) {
											loader.loadImage(item.picurl,options,listener);
											// Each picture is loaded into the cache now and joined
											// with '#': pictures a and b give "a#b#", trimmed to
											// "a#b" for addPptDownload.
											sb.append(item.picurl).append("#");
										}
										String picurl = sb.toString();
										picurl =picurl.substring(0, picurl .length()-1);
										try {
											String name = list.get(position).title;
											boolean result = DownloadService
													.getDownloadManager(context).addPptDownload(
															name, picurl, "2");
											// false means the download manager already had this
											// entry.
											if (!result) {
												MyApp.myApp
														.showToast("已添加到下载目录，无须重复添加");
											} else {
												MyApp.myApp
														.showToast("已添加到下载目录");
											}
										} catch (Exception e) {
											LogUtils.e(e.getMessage(), e);
										}
									}else {
										MyApp.myApp.showToast("下载失败");
									}
								}
							};
							try {
								getDataServer(pptVo, pptCallback);
								
								MobclickAgent.onEvent(context, "z_3_23");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});
				}else {
					MyApp.myApp.showToast("内容读取中...");
				}
			}
		};
	}

	@Override
	protected void initListener() {
		lv_selection.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArticleDetailItem item = (ArticleDetailItem) parent.getItemAtPosition(position);
				// mtype "6" plays by URL and "5" opens the slide player by aid; other values only
				// show a toast.
				if ("6".equals(item.mtype)) {
					Intent intent = new Intent(getApplicationContext(),VideoPlayActivity2.class);
					intent.putExtra("playurl", item.playurl);
					startActivity(intent);
				}else if("5".equals(item.mtype)){
					Intent intent = new Intent(getApplicationContext(),PptPlayActivity.class);
					intent.putExtra("aid", item.aid);
					startActivity(intent);
				}else {
					MyApp.myApp.showToast("无法打开~");
				}
				
			}
		});
		
	}

	@Override
	protected void initData() {
		try {
			// vo and callback must already exist, so initRequestVo and initDataCallBack need to
			// run before this.
			getDataServer(vo, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 统计进入选集列表界面
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onEvent(ArticleDetailActivity.this, "z_3_16");
	}

}
