/*
 * Runs the main queue screen: a strip of table-type tabs above a ViewPager with one TableFragment
 * per type, plus a history tab added last. Queue results arrive in onEventMainThread as event 258,
 * are parsed with Gson into QueueInfo and posted through MainActivityHandler to dispatchMessage.
 * The first usable result builds the tabs and pages, and later results refresh the current page
 * and the tab titles. The selected type's c_ncode is kept in Preferences under
 * SP_CHOOSE_TABLE_TYPE, and every page change asks TableQueueRequester for the queue again.
 * Take-number and zero-reset requests go out through executeTask, and their replies are matched by
 * request id.
 */
package com.zalrilio.hquc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lib.slidingmenu.SlidingMenu;
import com.lib.volley.net.model.NetResult;
import com.lib.volley.net.task.JsonTask;
import com.lib.volley.net.task.StringTask;
import com.zalrilio.hquc.R;
import com.zalrilio.hquc.SpeechPrintHelper;
import com.zalrilio.hquc.TaiUApplication;
import com.zalrilio.hquc.TaiUFragmentActivity;
import com.zalrilio.hquc.activity.main.FragmentListPagerAdapter;
import com.zalrilio.hquc.activity.main.TableFragment;
import com.zalrilio.hquc.activity.model.QueueInfo;
import com.zalrilio.hquc.activity.model.TableTypeInfoModel;
import com.zalrilio.hquc.activity.model.TakeNumberInfo;
import com.zalrilio.hquc.base.ParamBase;
import com.zalrilio.hquc.core.HeartService;
import com.zalrilio.hquc.core.TableQueueRequester;
import com.zalrilio.hquc.queue.DealTask;
import com.zalrilio.hquc.queue.TakeNumTask;
import com.zalrilio.hquc.utils.AppUtils;
import com.zalrilio.hquc.utils.Preferences;
import com.zalrilio.hquc.utils.Toaster;
import com.zalrilio.hquc.view.ColumnHorizontalScrollView;
import com.zalrilio.hquc.view.SlidingMenuBuilder;
import com.zalrilio.hquc.view.numview.NumberOperListener;
import com.zalrilio.hquc.view.numview.NumberView;
import com.zalrilio.hquc.view.sliding.SlidingTitleMenu;
import com.zalrilio.hquc.view.sliding.TabClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主页面
 */
public class MainActivity extends TaiUFragmentActivity implements View.OnClickListener {

	/**
	 * One TableFragment per entry of tableTypes, in the same order, rebuilt by setupPager, so a
	 * page index is also a tab index.
	 */
	private List<Fragment> fragments;
	/**
	 * Tab views created by fillTabTypes in tableTypes order; updateQueue retitles them in place
	 * instead of recreating them.
	 */
	private List<SlidingTitleMenu> titleMenus;
	/**
	 * Created in initData, before any queue event can be handled.
	 */
	private MainActivityHandler handler;

	/**
	 * Stays true until a successful result with tabletypeinfo arrives, and picks message 1 (build
	 * tabs and pages) over 2 (refresh).
	 */
	private boolean firstLoad;

	/**
	 * Server table types with a history entry appended last; null until fillTabTypes first runs.
	 */
	private List<TableTypeInfoModel> tableTypes;

	/**
	 * Non-null only while the heart service runs; clearing it makes a second stopHeartService call
	 * (back key, then onDestroy) do nothing.
	 */
	private Intent heartIntent;
	/**
	 * Time of the back press that showed the exit hint; 0 at start, so the first press always
	 * shows the hint.
	 */
	private long lastBackTime;

	/**
	 * 侧边栏
	 */
	protected SlidingMenu slidingMenu;

	/**
	 * 自定义HorizontalScrollView
	 */
	private ColumnHorizontalScrollView columnScrollView;

	/**
	 * 横向LinearLayout
	 */
	private LinearLayout radioGroup;

	/***
	 * 左阴影部分
	 */
	public ImageView shadeLeft;
	/**
	 * 右阴影部分
	 */
	public ImageView shadeRight;

	/**
	 * 整个Column
	 */
	private RelativeLayout columnLayout;

	/***
	 * 其他业务 更多业务按钮
	 */
	private View moreInfoView;
	private ImageView moreArrow;

	/**
	 * 内容布局
	 */
	private ViewPager viewPager;

	/**
	 * 屏幕宽度
	 */
	private int screenWidth = 0;
	/**
	 * Item宽度
	 */
	private int itemWidth = 0;

	private ImageView slideButton;
	private TextView searchView;

	/**
	 * 顶部菜单布局
	 */
	private TextView takeNumberText, moreText;
	private View moreView;
	private NumberView numberView;

	/**
	 * Stays -1 until setupPager sets it to 0; while it is -1, updateQueue refreshes no fragment
	 * and no tab title.
	 */
	private int currentIndex = -1;

	/**
	 * ViewPager页面切换监听
	 */
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Records the page, stores that type's code, recentres the tab strip and then requests
			// a fresh queue for the new type.
			currentIndex = position;
			Preferences.getInstance().putString("SP_CHOOSE_TABLE_TYPE", tableTypes.get(position).c_ncode);
			scrollToTab(position);
			viewPager.setCurrentItem(position);
			new TableQueueRequester().requestQueue();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		initViews();

		initSlidingMenu();

		// 初始化对象
		Preferences.getInstance().putString("SP_CHOOSE_TABLE_TYPE", "");
		// The type code is blanked and firstLoad set before initData, so the first queue result
		// builds the tabs from scratch.
		firstLoad = true;
		initData();

		SpeechPrintHelper.initTts(MainActivity.this, new Handler());
	}

	@Override
	public void onEventMainThread(ParamBase paramBase) {

		// Id 150 closes this screen and opens LoginActivity with NEW_TASK and CLEAR_TOP; id 152
		// only closes it.
		switch (paramBase.id) {
		case 150:
			finish();
			Intent intentBind = new Intent(this, LoginActivity.class);
			intentBind.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentBind);
			break;
		case 152:
			finish();
			break;
		case 258:
			// 列表刷新
			NetResult result = (NetResult) paramBase.data;
			if (result.isSuccess()) {
				// A success without tabletypeinfo returns here without dismissing the loading
				// dialog and without clearing firstLoad, so the next good result still builds.
				QueueInfo queue = (new Gson()).fromJson(result.getData().toString(), QueueInfo.class);
				if (queue == null || queue.tabletypeinfo == null) {
					return;
				}
				Message msg = new Message();
				// Example: the first good result sends what 1 and builds the tabs and pages, and
				// every later one sends what 2 and refreshes them.
				msg.what = firstLoad ? 1 : 2;
				msg.obj = queue;
				handler.sendMessage(msg);
				// 仅首次进入成功获取数据时，设置为非首次加载
				if (firstLoad) {
					firstLoad = false;
				}
			} else {
				Message msg = new Message();
				// 如果获取失败，首次加载状态不变
				msg.what = firstLoad ? 1 : 2;
				// dispatchMessage ignores a null queue under what 1, but under what 2 updateQueue
				// passes null to the current fragment's refreshList.
				msg.obj = null;
				handler.sendMessage(msg);
			}
			dismissLoading();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TaiUApplication.getInstance().exitApp();
		stopHeartService();
	}

	/**
	 * Runs on the handler's thread and shares its lock with updateQueue; fillTabTypes must come
	 * before setupPager because setupPager sizes the pages from tableTypes.
	 */
	public synchronized void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// 重新获取队列数据
			QueueInfo queue = (QueueInfo) msg.obj;
			if (queue == null || queue.tabletypeinfo == null) {
				break;
			}
			// 填充类型数据
			fillTabTypes(queue);
			// 添加Fragment并填充队列数据
			setupPager(queue);
			dismissLoading();
			if (numberView != null) {
				numberView.clearInputs();
			}
			break;
		case 2:
			// 刷新队列数据
			updateQueue((QueueInfo) msg.obj);
			dismissLoading();
			break;
		default:
			break;
		}
	}

	/**
	 * <ul>
	 * <li>获取当前屏幕参数</li>
	 * <li>通过XML获取控件</li>
	 * <li>初始化点击事件</li>
	 * </ul>
	 */
	private void initViews() {
		// Example: a screen 1080 px wide gives tabs 216 px wide, before the 5 px side margins
		// added in fillTabTypes.
		screenWidth = AppUtils.getScreenWidth(this);
		/**
		 * 每个选项所占的长度
		 */
		itemWidth = screenWidth / 5;

		/***
		 * 左，右阴影
		 */
		shadeLeft = (ImageView) findViewById(R.id.shade_left);
		shadeRight = (ImageView) findViewById(R.id.shade_right);

		/**
		 * 上方滑块
		 */
		columnScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);

		/**
		 * Tab具体内容
		 */
		radioGroup = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		/**
		 * 整个Tab
		 */
		columnLayout = (RelativeLayout) findViewById(R.id.rl_column);

		/**
		 * Fragment 显示内容面板
		 */
		viewPager = (ViewPager) findViewById(R.id.mViewPager);

		View v = findViewById(R.id.title);
		slideButton = (ImageView) v.findViewById(R.id.btn_slideslip);
		slideButton.setOnClickListener(this);
		searchView = (TextView) v.findViewById(R.id.iv_search);
		searchView.setOnClickListener(this);

		View moreButton = findViewById(R.id.rl_more_btn);
		// 获取存储按钮状态，初始化
		boolean moreHidden = Preferences.getInstance().getBoolean("SP_MORE_BUTTON_STATUS", false);
		// 标记保存下一次点击后要显示的状态
		moreButton.setTag(!moreHidden);
		// The tag holds the hidden state the next click applies. Example: stored false (panel
		// shown) sets tag true, so the first click hides the panel, turns the arrow 180, sets the
		// tag to false and stores true.
		moreButton.setOnClickListener(this);

		moreInfoView = findViewById(R.id.v_more_info);
		moreArrow = (ImageView) findViewById(R.id.iv_arrow_more);
		// Restores the arrow and panel from the stored flag, so the panel keeps its state across
		// launches.
		moreArrow.setRotation(moreHidden ? 180 : 0);
		moreInfoView.setOnClickListener(this);
		moreInfoView.setVisibility(moreHidden ? View.GONE : View.VISIBLE);

		takeNumberText = (TextView) findViewById(R.id.tv_take_num_btn);
		takeNumberText.setOnClickListener(this);
		moreText = (TextView) findViewById(R.id.tv_more_btn);
		moreText.setOnClickListener(this);

		TextView autoTakeNumber = (TextView) findViewById(R.id.tv_auto_take_num_btn);
		autoTakeNumber.setOnClickListener(this);

		TextView waitSeatText = (TextView) findViewById(R.id.tv_wait_seat_btn);
		waitSeatText.setOnClickListener(this);
		TextView zeroResetText = (TextView) findViewById(R.id.tv_dual_zero_btn);
		zeroResetText.setOnClickListener(this);

		moreView = findViewById(R.id.v_more_view);
		numberView = (NumberView) findViewById(R.id.v_number_view);
		numberView.setClerktype(this, "S");
		// Only the take-number callbacks act on this screen; onSearch is left empty.
		numberView.setNumberOperListener(new NumberOperListener() {

			@Override
			public void onSearch(String tableTypeCode, String searchText) {
			}

			@Override
			public void onTakeNumberWithClerk(String personNumber, String mobileNumber, String clerkType) {
				sendTakeNumber(personNumber, mobileNumber, clerkType);
			}

			@Override
			public void onAutoTakeNumber() {
				// 跳转到自助取号页面
				Intent intent = new Intent(MainActivity.this, TakeNumberActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_slideslip:
			if (slidingMenu.isMenuShowing()) {
				slidingMenu.showContent();
			} else {
				slidingMenu.showMenu();
			}
			break;
		case R.id.iv_search:
			openSearch();
			break;
		case R.id.rl_more_btn:
			// The tag is always set in initViews, so the cast finds a Boolean; it is the state
			// applied now, and its inverse becomes the next one.
			boolean moreHidden = (boolean) v.getTag();
			v.setTag(!moreHidden);
			moreArrow.setRotation(moreHidden ? 180 : 0);
			moreInfoView.setVisibility(moreHidden ? View.GONE : View.VISIBLE);
			// 隐藏其他界面自动清除
			if (!moreHidden) {
				// Runs only when this click makes the panel visible.
				if (numberView != null) {
					numberView.clearInputs();
				}
			}
			// 设置按钮状态
			Preferences.getInstance().putBoolean("SP_MORE_BUTTON_STATUS", moreHidden);
			break;
		case R.id.tv_auto_take_num_btn:
			openTakeNumber();
			break;
		case R.id.tv_wait_seat_btn:
			openWaitSeat();
			break;
		case R.id.tv_dual_zero_btn:
			sendZeroReset();
			break;
		case R.id.tv_take_num_btn:
			// The two top buttons switch between the number view and the more view, so exactly one
			// of them is visible.
			setTabState(true, false);
			break;
		case R.id.tv_more_btn:
			setTabState(false, true);
			break;
		}
	}

	/**
	 * 启动心跳服务
	 */
	private void startHeartService() {
		heartIntent = new Intent(this, HeartService.class);
		startService(heartIntent);
	}

	/**
	 * 关闭心跳服务
	 */
	private void stopHeartService() {
		if (heartIntent != null) {
			stopService(heartIntent);
			heartIntent = null;
		}
	}

	public void setTabState(boolean showTakeNumber, boolean showMore) {
		// The active button gets color_ff4800 and the other color_333333; initData calls this with
		// take-number active.
		this.takeNumberText.setTextColor(showTakeNumber ? ContextCompat.getColor(this, R.color.color_ff4800) : ContextCompat.getColor(this, R.color.color_333333));
		numberView.setVisibility(showTakeNumber ? View.VISIBLE : View.GONE);
		this.moreText.setTextColor(showMore ? ContextCompat.getColor(this, R.color.color_ff4800) : ContextCompat.getColor(this, R.color.color_333333));
		this.moreView.setVisibility(showMore ? View.VISIBLE : View.GONE);
	}

	private void openTakeNumber() {
		startActivity(new Intent(this, TakeNumberActivity.class));
	}

	private void openSearch() {
		Intent search = new Intent(this, SearchActivity.class);
		// Includes the trailing history entry, which SearchActivity removes; tableTypes is still
		// null before the first queue result.
		search.putParcelableArrayListExtra("INTENT_FOR_TABLE_DATA", (ArrayList) tableTypes);
		startActivity(search);
	}

	private void openWaitSeat() {
		startActivity(new Intent(this, WaitSeatActivity.class));
	}

	/**
	 * 双零重置功能，发送归零指令
	 */
	private void sendZeroReset() {
		// The reply comes back through onJsonTaskResult under the same id, and shows a success
		// toast or the server message.
		DealTask reset = new DealTask();
		// The request id routes the reply: it must match the case in onJsonTaskResult.
		reset.setRequestId(261);
		reset.prepareBody();
		reset.setPriority(1);
		reset.setTag("正在发送数据，请稍候……");
		executeTask(reset);
	}

	/**
	 * 发送取号指令
	 */
	private void sendTakeNumber(String personNumber, String mobileNumber, String clerkType) {
		TakeNumTask numTask = new TakeNumTask();
		// 272 also routes the reply to the matching case in onJsonTaskResult or
		// onStringTaskResult.
		numTask.setRequestId(272);
		numTask.setParams(personNumber, mobileNumber, clerkType);
		numTask.setPriority(1);
		numTask.setTag("正在发送数据，请稍候……");
		executeTask(numTask);
	}

	/***
	 * 初始化数据
	 */
	private void initData() {

		// Lists and handler are created here, after initViews, so setTabState below finds its
		// views.
		fragments = new ArrayList<Fragment>();
		titleMenus = new ArrayList<SlidingTitleMenu>();
		handler = new MainActivityHandler(this);

		// The loading dialog stays up until a queue result reaches dispatchMessage or
		// onEventMainThread dismisses it.
		showLoading(false, "页面初始化中，请稍等...");
		setTabState(true, false);

		// 启用心跳服务
		startHeartService();
	}

	@Override
	public void onJsonTaskResult(JsonTask task, NetResult result) {
		// Replies are told apart by the value passed to setRequestId when the task was created.
		switch (task.getRequestId()) {
		case 261:
			if (result.isSuccess()) {
				showToast("号码归零操作成功！");
			} else {
				showToast(result.getMessage());
			}
			break;
		case 272:
			if (result.isSuccess()) {
				// The prompt joins jhno, ntype and shifttime; a null parse skips both the toast
				// and the printing, but the inputs are still cleared and the queue still
				// refreshed.
				TakeNumberInfo data = (new Gson()).fromJson(result.getData().toString(), TakeNumberInfo.class);
				if (data != null) {
					String prompt = data.jhno + data.ntype + "取号成功\n就餐时间：" + data.shifttime;
					showToast(prompt);
				}
				if (numberView != null) {
					numberView.clearInputs();
				}

				// 刷新排队列表,成功收到返回信息
				new TableQueueRequester().requestQueue();

				// 语音与打印
				if (data != null) {
					SpeechPrintHelper.printData(this, data.prndata, data.prnurl, data.prnTips);
				}
			} else {
				showToast(result.getMessage());
			}
			break;
		}
	}

	@Override
	public void onStringTaskResult(StringTask task, NetResult result) {
		switch (task.getRequestId()) {
		case 272:// 其他业务：取号
			if (result.isSuccess()) {
				// On success, data that is not a Map does nothing at all; values are joined with a
				// leading "", so a missing key shows as "null".
				if (result.getData() instanceof Map<?, ?>) {
					Map<?, ?> data = (Map<?, ?>) result.getData();
					String prompt = "" + data.get("jhno") + data.get("ntype") + "取号成功\n就餐时间：" + data.get("shifttime");
					showToast(prompt);

					if (numberView != null) {
						numberView.clearInputs();
					}

					// 刷新排队列表,成功收到返回信息
					new TableQueueRequester().requestQueue();

					// 语音与打印
					String prnurl = (String) data.get("prnurl");
					// The scan hint is printed only when prnurl is not empty.
					SpeechPrintHelper.printData(this, (String) data.get("prndata"), prnurl, TextUtils.isEmpty(prnurl) ? "" : "扫码实时查询排队情况");
				}
			} else {
				showToast(result.getMessage());
			}
			break;
		}
	}

	/**
	 * 填充餐厅排队类型数据
	 * @param queue 队列数据
	 */
	private void fillTabTypes(QueueInfo queue) {
		// Rebuilds the strip from scratch each time, so calling it again replaces every earlier
		// tab.
		radioGroup.removeAllViews();

		tableTypes = new ArrayList<>();
		if (queue.tabletypeinfo != null) {
			tableTypes.addAll(queue.tabletypeinfo);
		}
		// 末尾添加历史栏
		tableTypes.add(TableTypeInfoModel.initHistoryTable());

		final int count = tableTypes.size();
		// 初始化Tab布局参数
		columnScrollView.setParam(this, screenWidth, radioGroup, shadeLeft, shadeRight, columnLayout);

		titleMenus.clear();
		for (int i = 0; i < count; i++) {
			// 创建菜单
			SlidingTitleMenu slidingTitleMenu = createTitleMenu(i, tableTypes.get(i).c_ntype, i == 0, i < count - 1, tableTypes.get(i).pdnum);
			titleMenus.add(slidingTitleMenu);
			// 设置宽高
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			// 添加至Tab栏
			radioGroup.addView(slidingTitleMenu, i, params);
		}
	}

	/**
	 * 创建一个菜单项
	 * @param index      索引值
	 * @param text       显示文字
	 * @param selected   初始是否被选中
	 * @param hasRight   是否有右边框
	 * @param leftAmount 数量
	 * @return 菜单项
	 */
	private SlidingTitleMenu createTitleMenu(final int index, String text, boolean selected, boolean hasRight, int leftAmount) {

		SlidingTitleMenu titleMenu = new SlidingTitleMenu(this);
		titleMenu.setSwitchIndex(index);
		titleMenu.setMenuTitle(text, selected, hasRight, leftAmount);
		// Changing the page through setCurrentItem also fires onPageSelected, which again stores
		// the code and requests the queue; tapping the tab already shown changes no page.
		titleMenu.setOnMenuTabClick(new TabClickListener() {

			@Override
			public void onTabClick(int position) {
				currentIndex = position;
				viewPager.setCurrentItem(position);
				Preferences.getInstance().putString("SP_CHOOSE_TABLE_TYPE", tableTypes.get(position).c_ncode);
			}
		});

		return titleMenu;
	}

	private void scrollToTab(int position) {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			View childView = radioGroup.getChildAt(position);
			int childWidth = childView.getMeasuredWidth();
			// Scrolls so the tab's centre sits at the screen's centre. Example: left 900, width
			// 216, screen 1080 gives 900 + 108 - 540 = 468; early tabs give negative values, which
			// the scroll view clamps to 0.
			int length = childWidth / 2;
			length = childView.getLeft() + length - screenWidth / 2;
			columnScrollView.smoothScrollTo(length, 0);
		}
		// 判断当前的位置
		for (int j = 0; j < radioGroup.getChildCount(); j++) {
			// Only the tab at position gets the bottom line, and every other tab has it removed.
			SlidingTitleMenu checkView = (SlidingTitleMenu) radioGroup.getChildAt(j);
			if (position == j) {
				checkView.setBottomLine(true);
			} else {
				checkView.setBottomLine(false);
			}
		}
	}

	/**
	 * 填充主界面Pager
	 */
	private void setupPager(QueueInfo queue) {
		// Builds one empty-argument TableFragment per type, replaces the adapter, then fills page
		// 0 from the same queue through updateQueue.
		fragments.clear();// 清空
		int count = tableTypes.size();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			TableFragment tableFragment = new TableFragment();
			tableFragment.setActivity(this);
			tableFragment.setArguments(data);
			fragments.add(tableFragment);
		}
		FragmentListPagerAdapter pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		currentIndex = 0;
		// 填充首次数据
		updateQueue(queue);
	}

	/**
	 * 刷新数据，填充数据至Fragment(当前)
	 * @param queue 队列数据
	 */
	public synchronized void updateQueue(QueueInfo queue) {
		// Only the page being shown gets the list; its second argument is true only when that page
		// is the history tab, the last one.
		if (currentIndex != -1 && fragments != null && fragments.size() > currentIndex) {
			((TableFragment) fragments.get(currentIndex)).refreshList(queue != null ? queue.queueinfo : null, currentIndex == fragments.size() - 1);
		}
		// 变更Tab数据
		if (queue != null && queue.tabletypeinfo != null) {
			// The list object is kept and refilled, so the history entry is appended again on
			// every refresh.
			tableTypes.clear();
			tableTypes.addAll(queue.tabletypeinfo);
			tableTypes.add(TableTypeInfoModel.initHistoryTable());
			// 更新Tab按钮文字
			if (currentIndex != -1 && titleMenus != null && titleMenus.size() > currentIndex) {
				// Only the tabs built in fillTabTypes are updated; a type added since gets none.
				for (int i = 0; i < tableTypes.size() && i < titleMenus.size(); i++) {
					// Example: with currentIndex 1, tab 1 is drawn selected, and each tab except
					// the last entry of tableTypes gets a right border.
					titleMenus.get(i).setMenuTitle(tableTypes.get(i).c_ntype, i == currentIndex, i < tableTypes.size() - 1, tableTypes.get(i).pdnum);
				}
			}
		}
	}

	/**
	 * 初始化侧边栏
	 */
	protected void initSlidingMenu() {
		SlidingMenuBuilder menuBuilder = new SlidingMenuBuilder(this);
		slidingMenu = menuBuilder.build();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open side menu; otherwise two presses within 2000 ms exit.
			// Example: a press at t shows the hint, t + 1500 exits, and t + 2500 shows the hint
			// again and restarts the timer.
			if (slidingMenu.isMenuShowing() || slidingMenu.isSecondaryMenuShowing()) {
				slidingMenu.showContent();
				return true;// 不执行父类
			}
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				Toaster.show(this, "再按一次退出系统");
				lastBackTime = System.currentTimeMillis();
			} else {

				stopHeartService();
				TaiUApplication.getInstance().exitApp();
				finish();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key is consumed and does nothing.
			return true;// 不执行父类
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 退出后台标记
		Preferences.getInstance().putBoolean("SP_LIFECYCLE_MAIN", firstLoad);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Preferences.getInstance().putBoolean("SP_LIFECYCLE_MAIN", true);
	}

	/**
	 * Static, with a weak reference, so that queued messages do not hold the activity; a message
	 * that arrives after the activity is collected is dropped.
	 */
	private static class MainActivityHandler extends Handler {

		private WeakReference<MainActivity> activityRef;

		public MainActivityHandler(MainActivity activity) {
			activityRef = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = activityRef.get();
			if (activity != null) {
				activity.dispatchMessage(msg);
			}
		}
	}

}
