/*
 * Binds a list of TribuneMessageBean rows to two row layouts: push messages show a title, and
 * reply messages show the replier's avatar and name, a label, the quoted original subject and the
 * reply text. getItemViewType picks the layout from the bean's type string. getView creates or
 * reuses a row's ViewHolder, fills it, and wires taps to the OnMessageClickListener set through
 * setOnMessageClickListener. A long press builds a delete popup with initPopWindow1 and shows it
 * over the row with showPop1; both use the single popupWindow field, so a popup must be built
 * before it is shown.
 */
package com.eldarix.happypingpang.oldandroid.message.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.message.OnMessageClickListener;
import com.eldarix.happypingpang.oldandroid.message.bean.TribuneMessageBean;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.eldarix.happypingpang.oldandroid.widget.GifTextView;
import com.eldarix.happypingpang.oldandroid.widget.image.RoundedRectangleImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TribuneMessageAdapter extends BaseAdapter{
	/**
	 * View type ids returned by getItemViewType. They must stay in 0..TYPE_MAX_COUNT-1 because
	 * ListView uses them to index its pools of recycled views.
	 */
	private static final int TYPE_NEWS = 0;
	private static final int TYPE_COMMENT = 1;
	/**
	 * Number of row layouts, 2, reported by getViewTypeCount.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_COMMENT + 1;

	private Context context;
	private ArrayList<TribuneMessageBean> data;
	private OnMessageClickListener listener;
	/**
	 * Holds the most recently built popup. Each long press replaces it, and showPop1 and showPop2
	 * show whatever it holds at that moment.
	 */
	private PopupWindow popupWindow;
	
	public TribuneMessageAdapter(Context context, ArrayList<TribuneMessageBean> data) {
		this.data = data;
		this.context = context;
	}
	
	/**
	 * Must be set before any row or popup item is tapped, because every click handler calls the
	 * listener directly.
	 */
	public void setOnMessageClickListener(OnMessageClickListener listener){
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return data == null? 0: data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Maps "push" to TYPE_NEWS and "reply" to TYPE_COMMENT. A null or any other type also
		// falls back to TYPE_NEWS, so unknown messages use the title layout.
		TribuneMessageBean bean = data.get(position);
		String type = bean.getType();
		if(type != null && "push".equals(type)){
			return TYPE_NEWS;
		}else if(type != null && "reply".equals(type)){
            return TYPE_COMMENT;
        }
		return TYPE_NEWS;
	}
		
	/**
	 * Caches the child views of one row. Only the fields of that row's own layout are filled.
	 */
	static class ViewHolder{
		//type1
		TextView view1_title;
		
		//type2
        GifTextView view2_comment;
        TextView view2_origin;
        TextView view2_name;
        TextView view2_type;
        RoundedRectangleImage avatar;
        
		/**
		 * Unread marker and time label, found under the same ids in both layouts.
		 */
		View hint;
		TextView time;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// ListView hands back a recycled view only of the same view type, because getViewTypeCount
		// reports both types, so a reused holder has the fields this position needs.
		if(convertView == null){
			holder = new ViewHolder();
			int type = getItemViewType(position);
			switch(type){
				case TYPE_NEWS:{
					convertView = LayoutInflater.from(context).inflate(R.layout.message_item_type1, null);
					holder.view1_title = (TextView) convertView.findViewById(R.id.title);
					break;
				}
                case TYPE_COMMENT:{
                    convertView = LayoutInflater.from(context).inflate(R.layout.message_item_type2, null);
                    holder.view2_comment = (GifTextView) convertView.findViewById(R.id.comment);
                    holder.view2_origin = (TextView) convertView.findViewById(R.id.link);
                    holder.view2_name = (TextView) convertView.findViewById(R.id.name);
                    holder.view2_type = (TextView) convertView.findViewById(R.id.type);
                    holder.avatar = (RoundedRectangleImage) convertView.findViewById(R.id.avatar);
                    break;
                }
			}
			// Looked up after the switch because both layouts define these ids.
			holder.hint = convertView.findViewById(R.id.hint);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final TribuneMessageBean bean = data.get(position);
		int type = getItemViewType(position);
		// Binding runs on every call, for new and recycled rows alike, so each listener is
		// replaced to capture the current position and bean.
		switch(type){
			case TYPE_NEWS:{
				holder.time.setText(bean.getShow());
				// When the message is read, the marker is INVISIBLE rather than GONE, so it keeps
				// its space and the row layout does not shift.
				holder.hint.setVisibility("yes".equals(bean.getUnread()) ? View.VISIBLE : View.INVISIBLE);
				holder.view1_title.setText(bean.getSubject());
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onOpen(position);
					}
				});
				break;
			}
            case TYPE_COMMENT:{
                // Caches the avatar in memory and on disk so the image loader can reuse it when
                // the row is bound again.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
                
                // Expects getUserInfo() to be non-null for reply messages.
                ImageLoader.getInstance().displayImage(bean.getUserInfo().getImg(), holder.avatar, options);
                holder.view2_name.setText(bean.getUserInfo().getNickname());
                
                // Labels the row 你的评论 (your comment) when the message's user id equals the
                // signed-in user's id, and 回复你 (replied to you) otherwise.
                String typeText = SportsApp.mAppInstance.getUserId() == bean.getUser_id() ? "你的评论" : "回复你";
                holder.view2_type.setText(typeText);
                holder.view2_origin.setText("[原文] " + bean.getSubject());
                holder.view2_comment.setExpress(true);
                // The offsets mark boundaries in the combined text. For example, content "Hi",
                // nickname "Bob" and content "ok" give "Hi || Bob: ok". Here 2+4=6 is where the
                // nickname starts, 2+6+3=11 is where the second content starts, and 11+2=13 is the
                // end of the text.
                if(bean.getSecond() != null){
                    String second = " || " + bean.getSecond().nickname + ": " + bean.getSecond().content;
                    holder.view2_comment.setSpanText(bean.getContent() + second, 
                                                     new int[]{bean.getContent().length() + 4, 
                                                               bean.getContent().length() + 6 + bean.getSecond().nickname.length(), 
                                                               bean.getContent().length() + 6 + bean.getSecond().nickname.length() + bean.getSecond().content.length()},
                                                     new int[]{0, R.style.gif_textview_blue, R.style.gif_textview_grey});
                    
                }else{
                    // Appending "" turns a null content into the text "null" instead of passing
                    // null.
                    holder.view2_comment.setSpanText(bean.getContent() + "");
                }
                holder.time.setText(bean.getShow());
                holder.hint.setVisibility("yes".equals(bean.getUnread()) ? View.VISIBLE : View.INVISIBLE);
                // In reply rows, tapping the text opens the message, tapping the quoted original
                // goes to it, and tapping anywhere else reports onRead. Each clickable child
                // consumes its own tap, so the row's listener does not also fire.
                holder.view2_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            listener.onOpen(position);
                    }
                });
                holder.view2_origin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onGotoOrigin(position);
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onRead(position);
                    }
                });
                break;
            }
		}
		
		// Copied into a final local so the anonymous long-click listener can capture it.
		final ViewHolder holder1 = holder; 
		// Returning true consumes the long press, so no click follows it.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// The popup is rebuilt on every long press so its delete action carries this row's
				// position. It must be built before showPop1, which reads the field.
				initPopWindow1(bean, position);
				switch(getItemViewType(position)){
					case TYPE_NEWS:{
						showPop1(holder1.view1_title);
						break;
					}
					case TYPE_COMMENT:{
						showPop1(holder1.view2_comment);
						break;
					}
				}
				return true;
			}
		});
		return convertView;
	}
	
	/**
	 * Builds a popup with delete, go-to-source and open actions for the given position. Each
	 * action notifies the listener and then closes the popup.
	 */
	private void initPopWindow2(TribuneMessageBean bean, final int position){
		View view = LayoutInflater.from(context).inflate(R.layout.message_popup2, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the window a transparent background drawable, which PopupWindow on older Android
        // needs before an outside touch or the back key can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		TextView delete = (TextView) view.findViewById(R.id.delete);
		TextView source = (TextView) view.findViewById(R.id.source);
		TextView comment = (TextView) view.findViewById(R.id.comment);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onDelete(position);
				popupWindow.dismiss();
			}
		});
		source.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onGotoOrigin(position);
				popupWindow.dismiss();
			}
		});
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onOpen(position);
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * Shows the current popup 30 pixels right of the anchor's left edge, with the same upward
	 * vertical offset as showPop1.
	 */
	public void showPop2(View anchor){
		popupWindow.showAsDropDown(anchor, 
                                   30, 
                                   -anchor.getHeight() / 3 -  Utils.dip2px(context, 44));
		// Focus and outside-touch flags are set after the popup is shown, so update() applies them
		// to the window that is already visible.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	
	/**
	 * Builds a popup whose only action is delete for the given position. The popup closes itself
	 * after notifying the listener.
	 */
	private void initPopWindow1(TribuneMessageBean bean, final int position){
		View view = LayoutInflater.from(context).inflate(R.layout.message_popup1, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		TextView delete = (TextView) view.findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onDelete(position);
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * The popup is placed horizontally 80 pixels left of the anchor's centre; a 600-pixel-wide
	 * anchor gives 300-80=220. A negative y moves the popup up from the anchor's bottom edge; a
	 * 90-pixel-high anchor gives -30, minus Utils.dip2px(context, 44).
	 */
	public void showPop1(View anchor){
		popupWindow.showAsDropDown(anchor, 
                                   anchor.getWidth() / 2 - 80, 
                                   -anchor.getHeight() / 3 -  Utils.dip2px(context, 44));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
}
