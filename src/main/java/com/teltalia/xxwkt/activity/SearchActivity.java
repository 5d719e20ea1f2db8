/*
 * Searches learning material by keyword. The search button builds a new request from the typed
 * text and the stored user id, and the callback fills the list and a "共搜到 N 个学习资料" count. Tapping
 * a row opens PptPlayActivity with its aid and priority when mtype is "5", and otherwise opens
 * VideoPlayActivity2 with the whole row. Each row's download action fetches that row's slide list,
 * queues its images to load, and hands a '#'-joined picurl string to DownloadService. All wiring
 * is done in onCreate, and the search button relies on callback having been set by
 * initDataCallBack.
 */
package com.teltalia.xxwkt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltalia.xxwkt.R;
import com.teltalia.xxwkt.adapter.SearchResultAdapter;
import com.teltalia.xxwkt.application.MyApp;
import com.teltalia.xxwkt.base.BaseActivity;
import com.teltalia.xxwkt.domain.PPT;
import com.teltalia.xxwkt.domain.SearchResult;
import com.teltalia.xxwkt.net.RequestVo;
import com.teltalia.xxwkt.parser.PptParser;
import com.teltalia.xxwkt.parser.SearchResultParser;
import com.teltalia.xxwkt.serivce.DownloadService;
import com.teltalia.xxwkt.utils.ParamsMapUtil;
import com.teltalia.xxwkt.view.pullrefreshview.PullToRefreshScrollView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class SearchActivity extends BaseActivity {
	private EditText edit_search;
	private boolean debug = true;
	private TextView tv_result;
	private ListView lv_search_result;
	private String search;
	private RequestVo vo;
	private DataCallBack<SearchResult> callback;
	private String userid;
	private SearchResult result;
	private ScrollView mscrollview;
	private PullToRefreshScrollView scrollview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_search2);
			PushAgent.getInstance(this).onAppStart();
			// Falls back to "1" when no user id has been stored.
			userid = MyApp.myApp.sp.getString("userid", "1");
			edit_search = (EditText) findViewById(R.id.et_search);
			tv_result = (TextView) findViewById(R.id.tv_result);
			lv_search_result = (ListView) findViewById(R.id.lv_search_result);
			lv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads the result field that the callback last stored, whose list also backs
					// the adapter, so the row position lines up with it.
					SearchResult.ResultDetail search = result.list
							.get(position);
					// mtype "5" rows open as slides, and priority tells PptPlayActivity which page
					// to start on.
					if ("5".equals(search.mtype)) {
						Intent intent = new Intent(getApplicationContext(),
								PptPlayActivity.class);
						intent.putExtra("aid", search.aid);
						intent.putExtra("priority", search.priority);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getApplicationContext(),
								VideoPlayActivity2.class);
						intent.putExtra("search", search);
						startActivity(intent);
					}
				}
			});

			findViewById(R.id.banner_back).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
			findViewById(R.id.iv_search).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (userid == null) {
								MyApp.myApp.showToast("请先登录~");
								return;
							}
							// The keyword is read at click time, and each click builds a fresh
							// request with it.
							search = edit_search.getText().toString();
							if (TextUtils.isEmpty(search)) {
								MyApp.myApp.showToast("搜索关键字不能为空");
								return;
							}
							vo = new RequestVo("https://learning.example/rest/slist", context,
									ParamsMapUtil.getSearch(context, userid,
											search, "1", "5"),
									new SearchResultParser());
							try {
								getDataServer(vo, callback);
								MobclickAgent.onEvent(context, "z_3_32");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initRequestVo() {
	}

	@Override
	protected void initDataCallBack() {
		callback = new DataCallBack<SearchResult>() {

			@Override
			public void processData(SearchResult object) {
				// A non-success result and an empty list show the same toast.
				if (!"1".equals(object.result) || object.list.isEmpty()) {
					MyApp.myApp.showToast("没有找到相应记录");
					return;
				}
				// result is replaced only by a success with rows, so a failed or empty search keeps
				// the previous list and its row mapping.
				result = object;
				// The check above guarantees the list is not empty, so get(0) exists.
				System.out.println("result_code::::::::::"
						+ object.list.get(0).result_seconds);
				tv_result.setVisibility(View.VISIBLE);
				tv_result.setText("共搜到" + object.list.size() + "个学习资料");
				SearchResultAdapter adapter = new SearchResultAdapter(context,
						object.list);

				lv_search_result.setAdapter(adapter);
				adapter.setOnPptDownloadClickListener(new SearchResultAdapter.OnPptDownloadClickListener() {

					@Override
					public void onPptDownload(int position) {
						// Uses this callback's object, so position refers to a row of the adapter
						// built from it.
						RequestVo pptVo = new RequestVo("https://learning.example/rest/plist", context,
								ParamsMapUtil.getPpt(context,
										object.list.get(position).aid, "12"),
								new PptParser());
						// The fetch runs with no dialog because it only feeds the download queue.
						pptVo.setShowDialog(false);
						DataCallBack<PPT> pptCallback = new DataCallBack<PPT>() {

							@Override
							public void processData(PPT ppt) {
								if ("1".equals(ppt.result) && !ppt.list.isEmpty()) {
									ImageLoader loader = ImageLoader
											.getInstance();
									StringBuilder sb = new StringBuilder();
									// 加载大图
									for (PPT.PptItem pptItem : ppt.list) {
										// Each picture is requested through ImageLoader with the
										// shared options and listener while its URL is appended
										// with a '#' separator.
										loader.loadImage(pptItem.picurl,
												options, listener);
										sb.append(pptItem.picurl + "#");
									}
									String picurl = sb.toString();
									// Drops the trailing '#': for example, "a#b#" becomes "a#b"; a
									// non-empty list guarantees there is at least one character to
									// drop.
									picurl = picurl.substring(0,
											picurl.length() - 1);
									try {
										String name = object.list
												.get(position).title;
										boolean result = DownloadService
												.getDownloadManager(context)
												.addPptDownload(
														name,
														picurl,
														"2");
										// addPptDownload returns false for an entry that is
										// already queued, which gets the "no need to add again"
										// toast.
										if (!result) {
											MyApp.myApp
													.showToast("已添加到下载目录，无须重复添加");
											return;
										} else {
											MyApp.myApp.showToast("已添加到下载目录");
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
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			}

        };
	}
	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
	}

}
