/*
 * Shows one tribune channel's topics in a pull-to-refresh list. It loads them 20 at a time by page
 * through one Load helper and merges each JSON reply into a single list that the adapter renders.
 * Pulling down clears the list and reloads page 1. Reaching the last row asks for the next page,
 * unless a load is running or the last reply signalled no more data. Rows use one layout for
 * DTOTribuneItem entries and another for all other entries. Managed topics open a popup whose
 * delete and stick actions call the server after confirmation and then edit the same list in
 * place.
 */
package com.eldarix.happypingpang.oldandroid.tribune;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.activities.business.Load;
import com.eldarix.happypingpang.oldandroid.business.ICallback;
import com.eldarix.happypingpang.oldandroid.business.RequestDeleteTopic;
import com.eldarix.happypingpang.oldandroid.business.RequestGetChannelItemstList;
import com.eldarix.happypingpang.oldandroid.business.RequestSetStick;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOBase;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOChannelItem;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOTribuneItem;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOTribuneItemBase;
import com.eldarix.happypingpang.oldandroid.business.dto.ResultGetDefaultList;
import com.eldarix.happypingpang.oldandroid.utils.DialogHelper;
import com.eldarix.happypingpang.oldandroid.utils.Screen;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.ListViewFootView;
import com.eldarix.happypingpang.oldandroid.widget.PostImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChannelItemFragment extends Fragment {
    private PullToRefreshListView listview;

    private ImageLoader loader;
    /**
     * Shared by every image the adapter shows; avatars are cached in memory and on disk, so rows
     * rebound while scrolling do not fetch again.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();
    /**
     * Channel read from the fragment arguments; its id and type go into every page request.
     */
    private DTOChannelItem item;

    /**
     * Handed to the adapter by reference, so loads, refresh, delete and stick change what is shown
     * by editing this list and calling notifyDataSetChanged.
     */
    private List<DTOTribuneItemBase> list = new ArrayList<DTOTribuneItemBase>();
    private ChannelItemAdapter adapter;
    /**
     * One Load instance, configured in onCreate, sends the page, delete and stick requests.
     */
    private Load mLoad;
    /**
     * Pages are 1-based. Refresh resets this to 1, and each successful load sets it to the page
     * that load asked for.
     */
    private int pageIndex = 1;
    private ListViewFootView footView;
    /**
     * Set before a request starts and cleared in its callback, so the last-row listener cannot
     * start overlapping page requests.
     */
    private boolean isLoading = false;
    private Screen screen;
    /**
     * True once a reply suggests there are no further pages; the last-row listener then shows the
     * empty footer instead of loading.
     */
    private boolean isEmpty = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoad = new Load(getActivity());
        // Requests go out as POST without a progress dialog, so the pull indicator and footer are
        // the only loading feedback.
        mLoad.ifNoCheck(true);
        mLoad.setHttpMethod("POST");
        mLoad.setProgressDialogVisiility(false);
        // Precondition: the arguments hold a DTOChannelItem under "channel"; otherwise a null
        // bundle fails here, or a null item fails in loadData.
        item = (DTOChannelItem) getArguments().getSerializable("channel");
        loader = ImageLoader.getInstance();
        screen = new Screen(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.channel_item_fragment, container, false);
        listview = (PullToRefreshListView) root.findViewById(R.id.channel_item_listView);
        // Only pull-down is enabled; further pages come from the last-item listener, not from a
        // pull-up gesture.
        listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        footView = new ListViewFootView(getActivity());
        // The footer is added before onViewCreated sets the adapter, an order that older ListView
        // versions require for footers.
        listview.getRefreshableView().addFooterView(footView);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }
        });
        adapter = new ChannelItemAdapter(getActivity(), list);
        listview.setAdapter(adapter);
        // The list field outlives the view. When the view is rebuilt while data is already held,
        // the old rows are shown again without a new request.
        if (list.isEmpty()) {
            isLoading = true;
            loadData(pageIndex);
        }
        listview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Example: after a full page of 20 entries isEmpty is false, so reaching the end
                // asks for pageIndex + 1. After a short page, reaching the end only switches the
                // footer to its empty state.
                if (!isLoading && !isEmpty) {
                    isLoading = true;
                    footView.setEmpty(false);
                    loadData(pageIndex + 1);
                } else if (isEmpty) {
                    footView.setEmpty(true);
                }
            }
        });
    }

    public void refresh() {
        // Clearing and notifying first removes old rows at once. Setting isLoading keeps the
        // last-row listener from starting a second request while page 1 loads.
        list.clear();
        adapter.notifyDataSetChanged();
        pageIndex = 1;
        isLoading = true;
        loadData(pageIndex);
    }

    /**
     * The field pageIndex follows page only when the request succeeds, so a failed page is asked
     * for again.
     */
    private void loadData(final int page) {
        RequestGetChannelItemstList request = new RequestGetChannelItemstList();
        // Each request asks for 20 entries; the callback compares the reply against the same 20 to
        // decide isEmpty.
        request.limit = "20";
        request.page = page + "";
        request.id = item.getId();
        request.type = item.getType();
        mLoad.load(request, new ICallback() {
            @Override
            public void callback(boolean ok, String result) {
                // The body is parsed twice, first as DTOBase to read the status, then as
                // ResultGetDefaultList for the data. A reply that parses to null or is not ok
                // leaves the list, pageIndex and isEmpty unchanged.
                DTOBase base = new Gson().fromJson(result, new TypeToken<DTOBase>() {
                }.getType());
                if (base != null && base.isOk()) {
                    pageIndex = page;
                    ResultGetDefaultList resultGetDefaultList = new Gson().fromJson(result, new TypeToken<ResultGetDefaultList>() {
                    }.getType());
                    if (resultGetDefaultList.getData() != null) {
                        // Hot entries sit at the head of the list. On the first fill they are
                        // added. On later pages they overwrite the first hotList.size() positions
                        // in place, for example indices 0 to 2 for three hot entries. If the list
                        // is shorter than the hot list, they are dropped.
                        List<? extends DTOTribuneItemBase> hotList = resultGetDefaultList.getData().getHot();
                        if (hotList != null && hotList.size() > 0) {
                            if (list.isEmpty()) {
                                list.addAll(hotList);
                            } else if (list.size() >= hotList.size()) {
                                for (int i = 0; i < hotList.size(); i++) {
                                    list.set(i, hotList.get(i));
                                }
                            }
                        }else{
                            // May be overridden just below when the reply also carries a list.
                            isEmpty = true;
                        }

                        // When a list is present, its size plus the hot count decides isEmpty.
                        // Example: 18 list entries plus 2 hot makes 20, which is not under 20, so
                        // isEmpty is false. 15 entries and no hot makes 15, so isEmpty is true.
                        if (resultGetDefaultList.getData().getList() != null) {
                            int hotCount = hotList != null ? hotList.size() : 0;
                            if(resultGetDefaultList.getData().getList().size() + hotCount < 20){
                                isEmpty = true;
                            }else{
                                isEmpty = false;
                            }
                            // Entries equal to incoming ones, by their equals method, are removed
                            // before the page is appended. A topic that reappears therefore moves
                            // to the end instead of showing twice.
                            list.removeAll(resultGetDefaultList.getData().getList());
                            list.addAll(resultGetDefaultList.getData().getList());
                        }else{
                            isEmpty = true;
                        }
                    }else{
                        isEmpty = true;
                    }
                    adapter.notifyDataSetChanged();
                }
                // Both are reset whatever the outcome.
                isLoading = false;
                listview.onRefreshComplete();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the pull indicator in case a load is still pending when the view is torn down.
        listview.onRefreshComplete();
    }

    /**
     * Adapter over the fragment's list; getItemViewType picks the row layout for each entry.
     */
    private class ChannelItemAdapter extends BaseAdapter {

        static final int TYPE_TRI = 0;
        static final int TYPE_HOT = 1;
        LayoutInflater inflater;
        List<DTOTribuneItemBase> list;

        public ChannelItemAdapter(Context context, List<DTOTribuneItemBase> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getViewTypeCount() {
            // With two view types, ListView recycles a view only into a row of the same type, so a
            // non-null convertView already has the layout for this row.
            return 2;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            if (list.get(position) instanceof DTOTribuneItem) {
                return TYPE_TRI;
            } else {
                return TYPE_HOT;
            }
        }

        /**
         * Row views are looked up again on every getView call and held in these fields only while
         * that row is bound.
         */
        private TextView msgCount;
        private TextView dec;
        private ImageView sex;
        private ImageView portrait;
        private TextView title;
        private TextView nickName;
        private TextView time;
        private PostImageView postImageView;
        private LinearLayout guanliLinear;
        private TextView hotName;

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final Object obj = getItem(position);
            if (view == null) {
                // A null convertView is inflated with the layout for this row's type, using
                // viewGroup only for layout params (attach is false).
                if (getItemViewType(position) == TYPE_TRI) {
                    view = inflater.inflate(R.layout.channel_list_item, viewGroup, false);
                } else if (getItemViewType(position) == TYPE_HOT) {
                    view = inflater.inflate(R.layout.channel_list_hot_item, viewGroup, false);
                }
            }
            if (getItemViewType(position) == TYPE_TRI) {
                portrait = (ImageView) view.findViewById(R.id.channel_list_item_portrait);
                sex = (ImageView) view.findViewById(R.id.channel_list_item_sex);
                sex.setVisibility(View.GONE);
                nickName = (TextView) view.findViewById(R.id.channel_list_item_nickName);
                time = (TextView) view.findViewById(R.id.channel_list_item_time);
                msgCount = (TextView) view.findViewById(R.id.channel_list_item_msg_count);
                title = (TextView) view.findViewById(R.id.channel_list_item_title);
                dec = (TextView) view.findViewById(R.id.channel_list_item_content);
                postImageView = (PostImageView) view.findViewById(R.id.channel_list_item_postImageView);
                guanliLinear = (LinearLayout) view.findViewById(R.id.channel_list_item_guanli_linear);
            } else if (getItemViewType(position) == TYPE_HOT) {
                hotName = (TextView) view.findViewById(R.id.channel_list_hot_item_name);
            }

            if (getItemViewType(position) == TYPE_TRI) {
                final DTOTribuneItem tItem = (DTOTribuneItem) obj;
                if (tItem.getUser() != null) {
                    loader.displayImage(tItem.getUser().getImg(), portrait, options);
                    portrait.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    if ("1".equals(tItem.getUser().getSex())) {
                        sex.setEnabled(true);
                    } else {
                        sex.setEnabled(false);
                    }
                    nickName.setText(tItem.getUser().getNickname());
                }
                // The time starts blank and stays blank if created is not numeric. created holds
                // seconds and is multiplied by 1000 for Date; for example "1500000000" becomes
                // 1500000000000 ms.
                time.setText("");
                try {
                    Long i = Long.valueOf(tItem.getCreated());
                    time.setText(Utils.getDateStringNoYear(new Date(i * 1000)));
                } catch (Exception e) {
                }
                msgCount.setText(tItem.getNum_of_reply());
                title.setText(tItem.getSubject());
                dec.setText(tItem.getIntroduction());
                postImageView.setUrls(tItem.getImages(), tItem.getImages());
                // The manage area appears only if the topic can be stuck or can_delete is
                // positive.
                if (tItem.isCan_stick() || tItem.getCan_delete() > 0) {
                    guanliLinear.setVisibility(View.VISIBLE);
                } else {
                    guanliLinear.setVisibility(View.GONE);
                }
                guanliLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new popup is built on each click. Its two actions close over this
                        // row's topic and list entry.
                        EditPopupWindow editPopupWindow = new EditPopupWindow(getActivity(), listview) {
                            @Override
                            protected void onDeleteClick() {
                                MobclickAgent.onEvent(getActivity(), "Button_CHANNEL_DELETE");
                                RequestDeleteTopic requestDeleteTopic = new RequestDeleteTopic();
                                requestDeleteTopic.id = tItem.getId();
                                requestDeleteTopic.liaobaId = tItem.getLiaobaId();
                                requestDeleteTopic.userId = "" + SportsApp.mAppInstance.getUserId();
                                mLoad.load(requestDeleteTopic, new ICallback() {
                                    @Override
                                    public void callback(boolean ok, String result) {
                                        DTOBase base = new Gson().fromJson(result, new TypeToken<DTOBase>() {
                                        }.getType());
                                        if (base != null && base.isOk()) {
                                            // Removal is by equality with the entry bound to this
                                            // row and happens only after the server reports
                                            // success.
                                            list.remove(obj);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }

                            @Override
                            protected void onTopClick() {
                                MobclickAgent.onEvent(getActivity(), "2051");
                                RequestSetStick requestSetStick = new RequestSetStick();
                                requestSetStick.id = tItem.getId();
                                requestSetStick.liaobaId = tItem.getLiaobaId();
                                requestSetStick.userId = "" + SportsApp.mAppInstance.getUserId();
                                mLoad.load(requestSetStick, new ICallback() {
                                    @Override
                                    public void callback(boolean ok, String result) {
                                        DTOBase base = new Gson().fromJson(result, new TypeToken<DTOBase>() {
                                        }.getType());
                                        if (base != null && base.isOk()) {
                                            // Collects the non-DTOTribuneItem entries, which form
                                            // the head block, takes them out of the list, and puts
                                            // a DTOTribuneItemBase built from the stuck topic
                                            // first. At most three of the block are put back at
                                            // the front. Example: with hot entries A, B and C, the
                                            // block becomes T, A, B and C leaves the list. With
                                            // none, T is simply inserted at index 0.
                                            List<DTOTribuneItemBase> tmp = new ArrayList<DTOTribuneItemBase>();
                                            list.remove(obj);
                                            for (int i = 0; i < list.size(); i++) {
                                                if (!(list.get(i) instanceof DTOTribuneItem)) {
                                                    tmp.add(list.get(i));
                                                }
                                            }

                                            if (tmp.isEmpty()) {
                                                list.add(0, new DTOTribuneItemBase(tItem));
                                            } else {
                                                list.removeAll(tmp);
                                                tmp.add(0, new DTOTribuneItemBase(tItem));
                                                List<DTOTribuneItemBase> tmpLast = tmp;
                                                if (tmp.size() > 3) {
                                                    tmpLast = tmp.subList(0, 3);
                                                }
                                                list.addAll(0, tmpLast);
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        };
                        // Drawn at the left edge just below the status bar; with the height set in
                        // EditPopupWindow, it covers the rest of the screen.
                        editPopupWindow.showAtLocation(listview, Gravity.NO_GRAVITY, 0, screen.getStatusBarHeight(listview));
                    }
                });
            } else if (getItemViewType(position) == TYPE_HOT) {
                hotName.setText(((DTOTribuneItemBase) obj).getSubject());
            }

            // The position is captured at bind time, so the click reads id, liaoba id and subject
            // from whatever entry sits at that index when it is tapped.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "2052");
                    Intent intent = new Intent(getActivity(), TribuneTieActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    intent.putExtra("liaoba", list.get(position).getLiaobaId());
                    intent.putExtra("subject", list.get(position).getSubject());
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * Popup with cancel, delete and stick buttons; each instance supplies what delete and stick
     * do.
     */
    private abstract class EditPopupWindow extends PopupWindow {

        private Context context;
        private Button cancelBtn;
        private Button deleteBtn;
        private Button topBtn;

        public EditPopupWindow(Context context, View view) {

            this.context = context;

            setFocusable(true);
            // The translucent black background dims the list behind. Focusability lets the popup
            // take key input such as back.
            setBackgroundDrawable(new ColorDrawable(0x99000000));
            View root = LayoutInflater.from(context).inflate(
                    R.layout.channel_item_popup_view, null);
            this.setContentView(root);
            this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            // The height is the screen height minus the status bar, which matches the y offset
            // that showAtLocation uses.
            this.setHeight(screen.getHeight() - screen.getStatusBarHeight(view));
            initViews(root);
            bindListeners();

        }

        private void initViews(View root) {
            cancelBtn = (Button) root.findViewById(R.id.channel_item_popup_cancelBtn);
            deleteBtn = (Button) root.findViewById(R.id.channel_item_popup_delBtn);
            topBtn = (Button) root.findViewById(R.id.channel_item_popup_topBtn);
        }

        private void bindListeners() {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditPopupWindow.this.dismiss();
                }
            });

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each action first asks for confirmation. Only the positive button dismisses
                    // the popup and runs the action, and the negative button is given no listener.
                    DialogHelper.showAlertPositiveNegative(getActivity(),
                            "提示", "你确定删除此贴？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    EditPopupWindow.this.dismiss();
                                    onDeleteClick();
                                }
                            }, null);
                }
            });

            topBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogHelper.showAlertPositiveNegative(getActivity(),
                            "提示", "你确定置顶此贴？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    EditPopupWindow.this.dismiss();
                                    onTopClick();
                                }
                            }, null);
                }
            });
        }

        protected abstract void onTopClick();

        protected abstract void onDeleteClick();
    }
}
