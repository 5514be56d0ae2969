/*
 * Shows a pull-to-refresh list whose rows use either a singles layout with two player slots or a
 * doubles layout with four. onCreate sets up a shared Load helper and the image loader,
 * onCreateView inflates the layout, and onViewCreated wires the list, adapter and listeners, then
 * calls loadData when no items are held. Subclasses fetch data and handle refresh, next page and
 * clicks, pick each item's row type and fill the row holders. The adapter only inflates and caches
 * row views and hands binding back to them. The list field is the adapter's data, so subclasses
 * change it and then call notifyDataSetChanged.
 */
package com.eldarix.happypingpang.android.guess2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.widget.image.HexagonImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞猜-基类
 * 实现了拉下刷新，滑动加载
 */
public abstract class GuessGroupBaseFragment<T> extends Fragment {

	protected ImageLoader cacheManager;
	/**
	 * Assigned in initViews, so it is null until onViewCreated runs; subclass code that touches
	 * it, such as onRefreshComplete, must run after that.
	 */
	protected PullToRefreshListView listView;
	/**
	 * 适配器数据源
	 */
	protected List<T> list = new ArrayList<T>();
	/**
	 * Built in initViews around the same list instance, so notifyDataSetChanged picks up any add
	 * or clear that subclasses make on list.
	 */
	protected GuessGroupAdapter guessGroupAdapter;
	/**
	 * ListView的类型--单打
	 */
	public static final int TYPE_SINGLES = 0;
	/**
	 * ListView的类型--双打
	 */
	public static final int TYPE_DOUBLES = 1;
	/**
	 * 初始化图片加载
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).build();
	/**
	 * 布局
	 */
	protected View content;

	/**
	 * 第一页从1开始
	 */
	private int page = 1;

	public int getPage() {
		return page;
	}

	/**
	 * Pre-increments: with page at 1 this stores and returns 2, so the caller requests the new
	 * page and later getPage calls see it too.
	 */
	public int getNextPage() {
		return ++page;
	}

	/**
	 * No range check; subclasses reset it to 1 on refresh.
	 */
	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * 总页数
	 */
	private int pageCount;

	/**
	 * Only stored and returned here; subclasses set and read it.
	 */
	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	// 联网模块
	protected Load mLoad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is non-null in onCreate because the fragment is already attached; every
		// request subclasses send through mLoad uses the settings below: progress dialog shown,
		// not cancelable, sent as POST.
		mLoad = new Load(getActivity());
		mLoad.setProgressDialogVisiility(true);
		mLoad.setCancelable(false);
		mLoad.ifShowToast(false);
		mLoad.ifNoCheck(true);
		mLoad.setHttpMethod("POST");
		// Shared singleton; subclasses use it with options, which caches images in memory and on
		// disc, to fill the HexagonImage avatars.
		cacheManager = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the view; content is kept for
		// the findViewById calls in initViews.
		content = inflater.inflate(R.layout.guess_group_base_fragment, container, false);
		return content;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must run first, since initListeners sets listeners on listView, which
		// initViews assigns.
		initViews();
		initListeners();
		// If the view is rebuilt for a fragment instance that still holds items, they are shown
		// again without a new request.
		if (list.isEmpty()) {
			loadData();
		}
	}

	private void initViews() {
		listView = (PullToRefreshListView) content.findViewById(R.id.guess_group_base_listView);
		// Only pulling down from the top refreshes; later pages come from the last-item listener
		// instead.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// The anonymous subclass routes the adapter's per-item type question to the fragment's
		// abstract getListAdapterItemViewType.
		guessGroupAdapter = new GuessGroupAdapter(list) {

			@Override
			protected int getAdapterItemViewType(T data) {

				return getListAdapterItemViewType(data);
			}
		};

		listView.setAdapter(guessGroupAdapter);
	}

	private void initListeners() {
		// 刷新事件通知
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onListViewRefresh(refreshView);

			}
		});

		// 加载下一页
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				onLastViewVisible();

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position from the wrapped ListView counts the header row the pull-to-refresh
				// list puts before the data, so subtracting 1 gives an index into list; the first
				// data row arrives as 1 and becomes 0.
				onListViewItemClick(parent, view, position - 1, id);
			}
		});
	}

	/**
	 * 加载数据
	 */
	protected void loadData() {
		// The base version only redraws the current items; subclasses override it to fetch data.
		guessGroupAdapter.notifyDataSetChanged();
	}

	/**
	 * 列表点击事件处理
	 */
	protected abstract void onListViewItemClick(AdapterView<?> parent, View view, int position, long id);

	/**
	 * 下拉刷新，重新加载数据
	 */
	protected abstract void onListViewRefresh(PullToRefreshBase<ListView> refreshView);

	/**
	 * 滑动加载下一页
	 */
	protected abstract void onLastViewVisible();

	/**
	 * 匹配listView item对应的类型（TYPE_SINGLES 或 TYPE_DOUBLES）
	 */
	protected abstract int getListAdapterItemViewType(T data);

	/**
	 * 初始化双打视图
	 */
	protected abstract void initDoublesView(DoublesViewHolder viewHolder, int position);

	/**
	 * 初始化单打视图
	 */
	protected abstract void initSinglesView(SinglesViewHolder viewHolder, int position);

	/**
	 * 列表适配器数据绑定
	 * 
	 */
	protected abstract class GuessGroupAdapter extends BaseAdapter {

		/**
		 * The same instance as the fragment's list field, passed in from initViews; inside the
		 * adapter it hides that field.
		 */
		private List<T> list;
		private LayoutInflater inflater;

		public GuessGroupAdapter(List<T> list) {
			super();
			this.list = list;
			// Takes the inflater from the activity, so the adapter must be built while the
			// fragment is attached.
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids move when the list contents change.
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// The type is worked out from the item on every call, so a changed item can switch
			// layouts on the next redraw.
			return getAdapterItemViewType(list.get(position));
		}

		/**
		 * 每个列表项对应的item布局类型
		 */
		protected abstract int getAdapterItemViewType(T data);

		@Override
		public int getViewTypeCount() {
			// Must stay 2 to cover TYPE_SINGLES (0) and TYPE_DOUBLES (1): ListView requires every
			// getItemViewType value to be below this count. It recycles convertView only between
			// rows of the same type, which is what makes the tag casts below match.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			// A new row inflates the layout for its type, looks up each child view once and stores
			// the holder as the view's tag so recycled rows skip the lookups.
			if (convertView == null) {
				switch (type) {

				case TYPE_SINGLES:
					convertView = inflater.inflate(R.layout.guess_group_singles_list_item, parent, false);
					singlesViewHolder = new SinglesViewHolder();
					singlesViewHolder.titleLinear = (LinearLayout) convertView
							.findViewById(R.id.guess_group_base_title_linear);
					singlesViewHolder.betLinear = (LinearLayout) convertView
							.findViewById(R.id.guess_group_base_bet_linear);
					singlesViewHolder.resultLinear = (LinearLayout) convertView
							.findViewById(R.id.guess_group_base_result_linear);
					singlesViewHolder.titleTxt = (TextView) convertView
							.findViewById(R.id.guess_group_base_title_time);
					singlesViewHolder.player1 = (HexagonImage) convertView
							.findViewById(R.id.guess_group_base_player1);
					// The transparent border is set only when the row is created; recycled rows
					// keep it.
					singlesViewHolder.player1.setSideColor(getResources().getColor(R.color.transparent));
					singlesViewHolder.player1Name = (TextView) convertView
							.findViewById(R.id.guess_group_base_player1_name);
					singlesViewHolder.player2 = (HexagonImage) convertView
							.findViewById(R.id.guess_group_base_player2);
					singlesViewHolder.player2.setSideColor(getResources().getColor(R.color.transparent));
					singlesViewHolder.player2Name = (TextView) convertView
							.findViewById(R.id.guess_group_base_player2_name);
					singlesViewHolder.betButton = (TextView) convertView
							.findViewById(R.id.guess_group_base_bet_btn);
					singlesViewHolder.betNum = (TextView) convertView
							.findViewById(R.id.guess_group_base_bet_num);
					singlesViewHolder.result = (TextView) convertView.findViewById(R.id.guess_group_base_result);
					singlesViewHolder.score = (TextView) convertView.findViewById(R.id.guess_group_base_score);
					singlesViewHolder.time = (TextView) convertView.findViewById(R.id.guess_group_base_time);
					singlesViewHolder.endButton = (TextView) convertView
							.findViewById(R.id.guess_group_base_end_btn);
					convertView.setTag(singlesViewHolder);
					break;

				case TYPE_DOUBLES:

					convertView = inflater.inflate(R.layout.guess_group_doubles_list_item, parent, false);
					doublesViewHolder = new DoublesViewHolder();
					doublesViewHolder.titleLinear = (LinearLayout) convertView
							.findViewById(R.id.guess_group_base_doubles_title_linear);
					doublesViewHolder.betLinear = (LinearLayout) convertView
							.findViewById(R.id.guess_group_base_doubles_bet_linear);
					doublesViewHolder.resultLinear = (LinearLayout) convertView
							.findViewById(R.id.guess_group_base_doubles_result_linear);
					doublesViewHolder.titleText = (TextView) convertView
							.findViewById(R.id.guess_group_base_doubles_title_time);
					doublesViewHolder.player1 = (HexagonImage) convertView
							.findViewById(R.id.guess_group_base_doubles_player1);
					doublesViewHolder.player1.setSideColor(getResources().getColor(R.color.transparent));
					doublesViewHolder.player1Name = (TextView) convertView
							.findViewById(R.id.guess_group_base_doubles_player1_name);
					doublesViewHolder.player2 = (HexagonImage) convertView
							.findViewById(R.id.guess_group_base_doubles_player2);
					doublesViewHolder.player2.setSideColor(getResources().getColor(R.color.transparent));
					doublesViewHolder.player2Name = (TextView) convertView
							.findViewById(R.id.guess_group_base_doubles_player2_name);
					doublesViewHolder.player3 = (HexagonImage) convertView
							.findViewById(R.id.guess_group_base_doubles_player3);
					doublesViewHolder.player3.setSideColor(getResources().getColor(R.color.transparent));
					doublesViewHolder.player3Name = (TextView) convertView
							.findViewById(R.id.guess_group_base_doubles_player3_name);
					doublesViewHolder.player4 = (HexagonImage) convertView
							.findViewById(R.id.guess_group_base_doubles_player4);
					doublesViewHolder.player4.setSideColor(getResources().getColor(R.color.transparent));
					doublesViewHolder.player4Name = (TextView) convertView
							.findViewById(R.id.guess_group_base_doubles_player4_name);
					doublesViewHolder.betButton = (TextView) convertView
							.findViewById(R.id.guess_group_base_doubles_bet_btn);
					doublesViewHolder.betNum = (TextView) convertView
							.findViewById(R.id.guess_group_base_doubles_bet_num);
					doublesViewHolder.endButton = (TextView) convertView
							.findViewById(R.id.guess_group_base_doubles_end_btn);
					doublesViewHolder.result = (TextView) convertView
							.findViewById(R.id.guess_group_base_doubles_result);
					doublesViewHolder.score = (TextView) convertView
							.findViewById(R.id.guess_group_base_doubles_score);
					doublesViewHolder.time = (TextView) convertView.findViewById(R.id.guess_group_base_doubles_time);
					convertView.setTag(doublesViewHolder);
					break;
				}
			} else {
				// A recycled view's tag holds a holder of the same type. Its avatars are reset to
				// the placeholder so the previous row's picture does not stay while the image
				// loader fetches the new one.
				switch (type) {

				case TYPE_SINGLES:
					singlesViewHolder = (SinglesViewHolder) convertView.getTag();
					singlesViewHolder.player1.setImageResource(R.drawable.guess_main_head_bg);
					singlesViewHolder.player2.setImageResource(R.drawable.guess_main_head_bg);

					break;

				case TYPE_DOUBLES:
					doublesViewHolder = (DoublesViewHolder) convertView.getTag();
					doublesViewHolder.player1.setImageResource(R.drawable.guess_main_head_bg);
					doublesViewHolder.player2.setImageResource(R.drawable.guess_main_head_bg);
					doublesViewHolder.player3.setImageResource(R.drawable.guess_main_head_bg);
					doublesViewHolder.player4.setImageResource(R.drawable.guess_main_head_bg);

					break;
				}
			}

			// Binding runs for new and recycled rows alike, after the holder for this call is
			// ready.
			switch (type) {

			case TYPE_SINGLES:
				initSinglesView(singlesViewHolder, position);
				break;

			case TYPE_DOUBLES:
				initDoublesView(doublesViewHolder, position);
				break;
			}
			return convertView;
		}

		/**
		 * These fields only carry the current call's holder from the inflate or recycle step to
		 * the binding step; each getView call overwrites them.
		 */
		private SinglesViewHolder singlesViewHolder;
		private DoublesViewHolder doublesViewHolder;
	}

	/**
	 * 双打视图ViewHolder
	 */
	public class DoublesViewHolder {
		/**
		 * 标题
		 */
		LinearLayout titleLinear;
		TextView titleText;
		/**
		 * 投注按钮
		 */
		TextView betButton;
		TextView betNum;
		/**
		 * 结果
		 */
		LinearLayout resultLinear;
		TextView result;
		/**
		 * 比分
		 */
		TextView score;
		/**
		 * 结束按钮
		 */
		TextView endButton;
		/**
		 * 时间
		 */
		TextView time;
		/**
		 * 下注布局
		 */
		LinearLayout betLinear;
		/**
		 * 双打选手
		 */
		HexagonImage player1;
		/**
		 * Four avatar slots; getView looks up each by its own id and gives each a transparent
		 * border.
		 */
		HexagonImage player2;
		HexagonImage player3;
		HexagonImage player4;
		/**
		 * 双打选手名
		 */
		TextView player1Name;
		/**
		 * Name labels pair with the avatars of the same number.
		 */
		TextView player2Name;
		TextView player3Name;
		TextView player4Name;

	}

	/**
	 * 单打视图ViewHolder
	 */
	public class SinglesViewHolder {
		/**
		 * 标题
		 */
		TextView titleTxt;
		/**
		 * 标题线性布局
		 */
		LinearLayout titleLinear;
		/**
		 * 结果线性布局
		 */
		LinearLayout resultLinear;
		/**
		 * 下注线性布局
		 */
		LinearLayout betLinear;
		/**
		 * 投注按钮
		 */
		TextView betButton;
		/**
		 * Sits with betButton in the bet area; getView looks it up but this class never writes to
		 * it.
		 */
		TextView betNum;
		/**
		 * 结果
		 */
		TextView result;
		/**
		 * 比分
		 */
		TextView score;
		/**
		 * 结束按钮
		 */
		TextView endButton;
		/**
		 * 时间
		 */
		TextView time;
		/**
		 * 选手1头像
		 */
		HexagonImage player1;
		/**
		 * 选手2头像
		 */
		HexagonImage player2;
		/**
		 * 选手1名字
		 */
		TextView player1Name;

		/**
		 * 选手2名字
		 */
		TextView player2Name;
	}
}
