/*
 * Fills a RecyclerView with games and drives each row's download button through a per-game
 * DownloadItem. bindGame finds or creates the item for the game, registers the row's holder as its
 * listener, and turns a per-game state code kept in AppConfig.counters into the button text. A tap
 * either asks DownloadRequest for a download URL (code 0), or starts, pauses, resumes, installs or
 * opens according to the code. onRequestCompleted takes the returned URL, updates the visible row
 * and starts the matching item, while the holder's onStateChanged writes new codes back, so
 * AppConfig.counters, AppConfig.items and downloadTasks are state shared by binds and callbacks.
 */
package com.evrelio.android.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.PrefsHelper;
import com.evrelio.android.app.AppConfig;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.core.ApkFileManager;
import com.evrelio.android.app.core.DownloadDatabase;
import com.evrelio.android.app.core.DownloadFacade;
import com.evrelio.android.app.core.DownloadInfo;
import com.evrelio.android.app.core.DownloadProgressListener;
import com.evrelio.android.app.core.DownloadItem;
import com.evrelio.android.app.dialog.DialogUntil;
import com.evrelio.android.app.entity.GameEntity;
import com.evrelio.android.app.helper.DownloadRequest;
import com.evrelio.android.app.util.DensityUtil;
import com.evrelio.android.app.util.NetworkMonitor;
import com.evrelio.android.app.util.StorageUtils;
import com.evrelio.android.app.widget.DownloadProgressButton;
import com.evrelio.android.app.widget.TipsGroupView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 为游戏列表提供的适配器
 */
public class GameListAdapter extends RecyclerView.Adapter implements
		DownloadRequest.OnDownloadRequestListener {

	/**
	 * Receives the adapter position of a tapped row; while it is null, row taps do nothing.
	 */
	private OnItemClickListener itemClickListener;
	
	private List<String> pendingNames = new ArrayList<String>();
	private Context context;
	/** APK 安装工具 */
	private final ApkFileManager packageInstaller;
	/** DownloadFacade 工具类 */
	private final DownloadFacade downloadFacade;
	/** 游戏列表 LIST */
	public List<GameEntity> games;
	/** 游戏下载请求 */
	private DownloadRequest downloadRequest;
	/** 游戏Id LIST */
	private List<Integer> gameIds;
	/**
	 * Download records, read on each bind and state change to restore a paused item's total and
	 * current bytes by key.
	 */
	private final DownloadDatabase downloadDatabase;
	/** 布局解析工具 */
	private LayoutInflater inflater;
	/**
	 * Searched by onRequestCompleted for the on-screen holder bound to a game, since that callback
	 * gets only a game id.
	 */
	private XRecyclerView recyclerView;
	
	private int position = 0;
	/** 游戏下载任务列表 */
	public List<DownloadItem> downloadTasks;

	/**
	 * The lists are stored by reference; bindGame later replaces downloadTasks with
	 * AppConfig.items when it adds an item there.
	 */
	public GameListAdapter(final Context context, List<GameEntity> games,
			XRecyclerView recyclerView, List<DownloadItem> downloadTasks) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.games = games;
		this.recyclerView = recyclerView;
		this.downloadTasks = downloadTasks;

		// One request helper per adapter, so a game's PREPARING state is seen by every row's tap
		// handler and by onRequestCompleted.
		this.downloadRequest = new DownloadRequest();
		
		gameIds = new ArrayList<Integer>();
		downloadDatabase = new DownloadDatabase(context);
		packageInstaller = ApkFileManager.getInstance(context);
		downloadFacade = DownloadFacade.getInstance(context);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.itemClickListener = onItemClickListener;
	}

	

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		GameViewHolder gameViewHolder = (GameViewHolder) holder;
		bindGame(gameViewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createGameViewHolder(parent, viewType);
	}

	@Override
	public int getItemCount() {
		// A null game list shows zero rows instead of failing.
		return games == null ? 0 : games.size();
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public GameViewHolder createGameViewHolder(ViewGroup parent, int viewType) {

		// Inflating against the parent with attach false gives the row the parent's layout params
		// while leaving the attaching to RecyclerView.
		View itemView = inflater.inflate(R.layout.homepage_list_item, parent,
				false);

		return new GameViewHolder(itemView);

	}

	public void bindGame(final GameViewHolder holder, final int position) {

		final GameEntity entity = games.get(position);
		// Read here only so that state code 4 can show stored progress.
		List<DownloadInfo> downloadInfos = downloadDatabase.queryAll();

		DownloadItem task = null;
		// 查找该游戏对应的下载任务，没有则创建并加入AppConfig.items
		boolean isDownloaded = false;

		// Matches by game id; if several tasks match, the last one is kept.
		for (int i = 0; i < downloadTasks.size(); i++) {
			if (downloadTasks.get(i).getId() == entity.getGameId()) {
				task = downloadTasks.get(i);
				isDownloaded = true;
			}
		}

		// With no item yet, one is built from the game's id, URL, name, icon and package and added
		// to AppConfig.items. Its code starts at 2 when the package is already installed,
		// otherwise 0.
		if (!isDownloaded) {
			AppConfig.items.add(downloadFacade
					.createRequest(entity.getGameId(),
							entity.getGameDownloadUrl(), entity.getGameName())
					.setIcon(entity.getGameIcon())
					.setPackageName(entity.getGamePackageName()).build());

			if(StorageUtils.isPackageInstalled(context,entity.getGamePackageName())){
				AppConfig.counters.put(String.valueOf(entity.getGameId()),
						2);
			}else {
				AppConfig.counters.put(String.valueOf(entity.getGameId()),
						0);
			}

			holder.setGameKey(String.valueOf(entity.getGameId()));
			// Switching to AppConfig.items makes the newly added item visible to this adapter, and
			// the loop below picks it up by id.
			downloadTasks = AppConfig.items;
			
			for (int i = 0; i < downloadTasks.size(); i++) {
				if (downloadTasks.get(i).getId() == entity.getGameId()) {
					task = downloadTasks.get(i);
				}
			}
		}

		// The item's own key replaces the game-id key set above; onStateChanged compares incoming
		// keys against this value.
		holder.setGameKey(task.getKey());
		// The holder now receives this item's state and progress callbacks, which is how the row's
		// button follows the download.
		task.setListener(holder);
		
		
		// Read later by row clicks, onProgressChanged and onRequestCompleted to link the holder
		// back to its game.
		holder.position = position;
		holder.titleText.setText(entity.getGameName());
		holder.icon.setImageURI(entity.getGameIcon());
		if (CommonUtils.isEmpty(entity.getDiscount())) {
			holder.discountText.setVisibility(View.GONE);
		} else {
			holder.discountText.setVisibility(View.VISIBLE);
			holder.discountText.setText(entity.getDiscount());
		}
		holder.typeText.setText(entity.getGameTypeName());
		holder.sizeText.setText(entity.getGameSize());
		holder.downloadButton
				.setTag(Integer.valueOf((games.get(position).getGameId())));
		holder.downloadCountText.setText(entity.getGameDownloadCount()
				+ "下载");
		holder.introText.setText(entity.getGameIntroduction());
		// Code 0 shows 下载 (download); 2 shows 打开 (open) or 安装 (install) depending on whether the
		// package is installed right now; 3 shows 重试 (retry); 4 shows 继续 (continue); 5 shows 等待
		// (wait); any other code leaves the button as it was.
		switch (AppConfig.counters.get(String.valueOf(entity.getGameId()))) {
		case 0:
			holder.downloadButton.setState(0);
			holder.downloadButton.setCurrentText("下载");
			break;
		case 2:
			String packageName = task.getPackageName();
			boolean installed = StorageUtils.isPackageInstalled(context, packageName);
			if (installed) {
				holder.downloadButton.setState(0);
				holder.downloadButton.setCurrentText("打开");
			} else {
				holder.downloadButton.setState(0);
				holder.downloadButton.setCurrentText("安装");
			}
			break;
		case 3:
			holder.downloadButton.setState(0);
			holder.downloadButton.setCurrentText("重试");
			break;
		case 4:
			holder.downloadButton.setCurrentText("继续");
			// The record whose key equals the game id gives the progress; with no such record the
			// button only shows 继续 with no progress.
			for (int i = 0; i < downloadInfos.size(); i++) {
				if (downloadInfos.get(i).key
						.equals(String.valueOf(entity.getGameId()))) {
					holder.downloadButton.setState(2);
					holder.downloadButton
							.setMaxProgress((int) downloadInfos.get(i).totalBytes);
					holder.downloadButton.setProgressText("继续",
							downloadInfos.get(i).currentBytes);
				}
			}
			break;
		case 5:
			holder.downloadButton.setState(0);
			holder.downloadButton.setCurrentText("等待");
			break;
		default:
			break;
		}

		// Mark 1 shows the advert corner and 2 the recommend corner; any other non-zero mark
		// leaves the corner visible with no drawable.
		if (entity.getGameMark() != 0) {
			holder.cornerMark.setVisibility(View.VISIBLE);
			Drawable recommandDrawable = null;
			switch (entity.getGameMark()) {
			case 1:
				recommandDrawable = context.getResources().getDrawable(
						R.drawable.corner_adver);
				break;
			case 2:
				recommandDrawable = context.getResources().getDrawable(
						R.drawable.corner_recommend);
				break;
			default:
				break;
			}
			holder.cornerMark.setImageDrawable(recommandDrawable);
		} else {
			holder.cornerMark.setVisibility(View.GONE);
		}

		holder.downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@AfterPermissionGranted(123)
			public void onClick(View v) {
				// Code 0 means no URL has been fetched yet, so the tap goes through startDownload;
				// any other code acts on the existing item.
				if (AppConfig.counters.get(String.valueOf(games.get(position)
						.getGameId())) == 0) {
					startDownload();
					
				} else {
					
					DownloadItem item = null;

					// Keeps the last task whose id matches; item stays null if none matches.
					for (int i = 0; i < downloadTasks.size(); i++) {
						item = (downloadTasks.get(i).getId() == games
								.get(position).getGameId()) ? downloadTasks
								.get(i) : item;
					}
					// Codes 0 and 3 start the item once storage write permission is held,
					// otherwise they request it; 1 and 5 pause; 2 opens or installs; 4 resumes.
					switch (AppConfig.counters.get(String
							.valueOf(games.get(position).getGameId()))) {
					case 0:
					case 3:
						// Request code 123 is the same value given in the @AfterPermissionGranted
						// annotation on this method.
						if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(),
								"android.permission.WRITE_EXTERNAL_STORAGE")) {
							item.start();
						} else {
							// Do not have permissions, request them now
							EasyPermissions.requestPermissions(
									(Activity) context,
									context.getString(R.string.evrelio_permission_read_write_external_storge_and_read_phone_state),
									123, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
						}

						break;
					case 1:
					case 5:
						item.pause();
						break;
					case 2:
						String packageName = item.getPackageName();
						// An empty package name falls back to the APK's own before the installed
						// check.
						if (CommonUtils.isEmpty(packageName)) {
							packageName = StorageUtils.getArchivePackageName(context,
									item.getPath());
						}
						boolean installed = StorageUtils.isPackageInstalled(context,
								packageName);

						// An installed package is launched through its launch intent; otherwise
						// the APK at the item's path is handed to ApkFileManager.
						if (installed) {
							Intent intent = context.getPackageManager()
									.getLaunchIntentForPackage(packageName);
							context.startActivity(intent);
						} else {
							packageInstaller.openFile(item.getPath());
						}
						break;
					case 4:
						item.resume();
						break;
					default:
						break;
					}
				}
			}

			// On Wi-Fi the URL is requested at once. Otherwise the DOWNLOAD_NOLY_WIFI preference,
			// which defaults to true, decides whether a confirm dialog comes first. Every path
			// shows a toast and sends nothing while the game is PREPARING, so repeated taps do not
			// send a second request.
			private void startDownload() {
				if (NetworkMonitor.getInstance(EvrelioApplication.getInstance())
						.isWifiConnected()) {
					// WIFI下，执行下载请求
					if (downloadRequest.getState(entity.getGameId()) == DownloadRequest.PREPARING) {
						Toast.makeText(context, "资源准备中，稍后开始下载", Toast.LENGTH_SHORT)
								.show();
					} else {
						downloadRequest.requestDownloadUrl(entity.getGameId(),
								GameListAdapter.this);
						// Shows 准备中 (preparing) right away; onRequestCompleted updates the row
						// when the answer arrives.
						holder.updateButtonText(DownloadRequest.PREPARING);

					}
				} else {
					// 读取用户WIFI下载设置
					PrefsHelper prefsHelper = PrefsHelper.getInstance();
					if (prefsHelper.getBoolean("DOWNLOAD_NOLY_WIFI", true)) {
						// 显示Dialog
						new DialogUntil(context)
								.builder()
								.setTitle(
										context.getString(R.string.dialog_title_wifi_download))
								.setMsg(
										context.getString(R.string.dialog_content_wifi_download))
								.setLeftButton("取消",
										new View.OnClickListener() {
											// Cancel sends no request, so the button keeps its
											// current text.
											@Override
											public void onClick(View v) {
											}
										})
								.setRightButton("继续",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (downloadRequest.getState(entity.getGameId()) == DownloadRequest.PREPARING) {
													Toast.makeText(context,
															"资源准备中，稍后开始下载",
															Toast.LENGTH_SHORT)
															.show();
												} else {
													downloadRequest
															.requestDownloadUrl(
																	entity.getGameId(),
																	GameListAdapter.this);
													holder.updateButtonText(DownloadRequest.PREPARING);
												}
											}
										}).setCancelable(true).show();
					} else {
						if (downloadRequest.getState(entity.getGameId()) == DownloadRequest.PREPARING) {
							Toast.makeText(context, "资源准备中，稍后开始下载",
									Toast.LENGTH_SHORT).show();
						} else {
							downloadRequest.requestDownloadUrl(
									entity.getGameId(), GameListAdapter.this);
							holder.updateButtonText(DownloadRequest.PREPARING);
						}
					}
				}
			}
		});

		// The flag holds entries separated by ';'. Each tip name is the text before the first '$'
		// and each content is the text after the first '|', so "New$1|Fresh" gives name "New" and
		// content "Fresh". An empty flag hides the tips view.
		List<String> temps = new ArrayList<String>();
		List<String> tipsName = new ArrayList<String>();
		List<String> tipsContent = new ArrayList<String>();
		String flag = entity.getGameFlag();

		if (!flag.equals("")) {
			String[] temp = flag.split(";");
			for (String str : temp) {
				temps.add(str);
			}
			for (int i = 0; i < temps.size(); i++) {
				tipsName.add(temps
						.get(i)
						.toString()
						.substring(
								0,
								temps.get(i).toString()
										.indexOf("$")));
			}
			for (int i = 0; i < temps.size(); i++) {
				tipsContent.add(temps
						.get(i)
						.toString()
						.substring(
								temps.get(i).toString()
										.indexOf("|") + 1,
								temps.get(i).toString()
										.length()));
			}
			holder.tipsView.setVisibility(View.VISIBLE);
			holder.tipsView.setTips(tipsName, tipsContent);
		}else {
			holder.tipsView.setVisibility(View.GONE);
		}
	}



	/**
	 * Called by DownloadRequest with the game id and URL. Only positive ids are looked up, and
	 * index is the game's position in games, matched against holder positions below.
	 */
	@Override
	public void onRequestCompleted(long gameId, int requests, int state,
			String url) {
		GameEntity entity = null;
		int index = -1;

		// 查找对应的游戏，并更新按钮状态
		if (gameId > 0) {
			Iterator<GameEntity> iterator = games.iterator();
			while (iterator.hasNext()) {
				GameEntity entity2 = iterator.next();
				if (entity2.getGameId() == gameId) {
					entity = entity2;
					index = games.indexOf(entity2);
					break;
				}
			}
		}

		if (entity != null && gameId == entity.getGameId()) {
			// The shown row bound to this game's index, if any; header and footer rows are not
			// game rows.
			GameViewHolder holder = null;
			for (int i = 0; i < recyclerView.getChildCount(); i++) {
				RecyclerView.ViewHolder child = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
				if (child instanceof GameViewHolder && ((GameViewHolder) child).position == index) {
					holder = (GameViewHolder) child;
				}
			}

			if (holder != null) {
				// PREPARING shows 准备中, RETRY shows 重试, and NOTFOUND or COMPLETED show 下载.
				holder.updateButtonText(downloadRequest.getState(gameId));
			}

			// Only COMPLETED goes further, and a blank URL returns without touching any item.
			switch (downloadRequest.getState(gameId)) {
			case DownloadRequest.COMPLETED:
				if (!CommonUtils.isNotEmpty(url)) {
					return;
				}
				// The first task with this id gets the URL and is then driven by its state code
				// the same way as a tap; the inner break stops after that task.
				for (int i = 0; i < downloadTasks.size(); i++) {
					if (gameId == downloadTasks.get(i).getId()) {
						downloadTasks.get(i).setUrl(url);

						DownloadItem task = downloadTasks.get(i);

						switch (AppConfig.counters.get(String.valueOf(task
								.getId()))) {
						case 0:
						case 3:
							if (EasyPermissions.hasPermissions(EvrelioApplication.getInstance(),
									"android.permission.WRITE_EXTERNAL_STORAGE")) {
								task.start();
							} else {
								// Do not have permissions, request them now
								EasyPermissions.requestPermissions(
										(Activity) context,
										context.getString(R.string.evrelio_permission_read_write_external_storge_and_read_phone_state),
										123, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
							}
							break;
						case 1:
						case 5:
							task.pause();
							break;
						case 4:
							task.resume();
							break;
						default:
							break;
						}
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * One list row. It also listens to its DownloadItem, so download events update this row's
	 * button directly.
	 */
	public class GameViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener, DownloadProgressListener {
		public int position;
		public SimpleDraweeView icon;
		public TextView titleText;
		public TextView discountText;
		public TextView typeText;
		public TextView sizeText;
		public TextView downloadCountText;
		public TextView introText;
		public DownloadProgressButton downloadButton;
		public ImageView cornerMark;
		public TipsGroupView tipsView;
		/**
		 * Key of the item bound in bindGame; state events with any other key are ignored.
		 */
		public String gameKey;

		public GameViewHolder(View itemView) {
			super(itemView);
			icon = (SimpleDraweeView) itemView.findViewById(R.id.game_image);
			titleText = (TextView) itemView.findViewById(R.id.game_title);
			discountText = (TextView) itemView.findViewById(R.id.lable_discount);
			typeText = (TextView) itemView.findViewById(R.id.game_type);
			sizeText = (TextView) itemView.findViewById(R.id.game_size);
			downloadCountText = (TextView) itemView
					.findViewById(R.id.game_downloads);
			introText = (TextView) itemView.findViewById(R.id.game_introduce);
			downloadButton = (DownloadProgressButton) itemView
					.findViewById(R.id.download_btn);
			downloadButton.setButtonRadius(8.0F);
			// Text size is given in dp and converted to pixels for this context.
			downloadButton.setTextSize(DensityUtil.dpToPx(context, 14.0F));
			downloadButton.postInvalidate();
			cornerMark = (ImageView) itemView
					.findViewById(R.id.corner_recommend);
			tipsView = (TipsGroupView) itemView.findViewById(R.id.tips_gv);
			itemView.setOnClickListener(this);
		}

		/**
		 * Maps DownloadRequest states to button text; any other state leaves the text unchanged.
		 */
		public void updateButtonText(int state) {

			switch (state) {
			case DownloadRequest.NOTFOUND:
				downloadButton.setCurrentText("下载");
				break;
			case DownloadRequest.PREPARING:
				downloadButton.setCurrentText("准备中");
				break;
			case DownloadRequest.RETRY:
				downloadButton.setCurrentText("重试");
				break;
			case DownloadRequest.COMPLETED:
				downloadButton.setCurrentText("下载");
				break;
			default:
				break;
			}
		}

		@Override
		public void onClick(View v) {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(position);
			}
		}

		/**
		 * 设置相应的Key
		 * 
		 * @param key
		 *            键
		 */
		void setGameKey(String key) {
			gameKey = key;
		}

		@Override
		public void onStateChanged(String key, int state) {
			// Events for other items are dropped, because a holder can receive callbacks from an
			// item it was bound to.
			if (key.equals(gameKey)) {
				List<DownloadInfo> downloadInfos = downloadDatabase.queryAll();

				// 查询对应的下载Task

				boolean installed = false;

				// If the package of the item with this key is installed, the code is forced to 2
				// whatever state was reported, so the button shows 打开.
				for (int i = 0; i < downloadTasks.size(); i++) {
					if (key.equals(downloadTasks.get(i)
							.getKey())) {
						String packageName = downloadTasks.get(i).getPackageName();
						installed = StorageUtils.isPackageInstalled(context,
								packageName);
					}
				}
				if (installed) {
					AppConfig.counters.put(key,
							2);
				} else {
					AppConfig.counters.put(key, state);
				}

				// Same mapping as bindGame, except that code 5 shows 等待中... here.
				switch (AppConfig.counters.get(key)) {
				case 0:
					downloadButton.setState(0);
					downloadButton.setCurrentText("下载");
					break;
				case 2:
					if (installed) {
						downloadButton.setState(0);
						downloadButton.setCurrentText("打开");
					} else {
						downloadButton.setState(0);
						downloadButton.setCurrentText("安装");
					}
					break;
				case 3:
					downloadButton.setState(0);
					downloadButton.setCurrentText("重试");
					break;
				case 4:
					for (int i = 0; i < downloadInfos.size(); i++) {
						if (downloadInfos.get(i).key.equals(key)) {
							downloadButton.setState(2);
							downloadButton
									.setMaxProgress((int) downloadInfos.get(i).totalBytes);
							downloadButton.setProgressText("继续",
									downloadInfos.get(i).currentBytes);
						}
					}
					break;
				case 5:
					downloadButton.setState(0);
					downloadButton.setCurrentText("等待中...");
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void onProgressChanged(String key, long currentBytes,
				long totalBytes) {
			// Checks the key against the game id at this holder's position rather than gameKey; an
			// empty list returns early before any index is read.
			if (games.size() == 0) {
				return;
			} else if (!key.equals((String.valueOf(games.get(position)
					.getGameId())))) {
				return;
			}

			// Progress is shown with 暂停 (pause) as the label, and total bytes are cast to int as
			// the maximum.
			downloadButton.setState(1);
			downloadButton.setMaxProgress((int) totalBytes);
			downloadButton.setProgressText("暂停", currentBytes);
			
		}
	}
}
