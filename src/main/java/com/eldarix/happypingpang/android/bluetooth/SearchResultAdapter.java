/*
 * List adapter for a Bluetooth LE scan screen that lets the user bind or unbind a device. It works
 * in two modes. While bindedMac is empty it shows one row per ScanResult with a bind button; once
 * bindedMac is set it shows a single row with bindedName, an unbind button and the connection
 * state from setConnected. Button clicks go to OnBindListener, and the button text is switched to
 * an in-progress label. None of the setters refreshes the list, so new values appear only when the
 * views are next drawn.
 */
package com.eldarix.happypingpang.android.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so items it adds or removes show up in the next
     * getCount and getView calls.
     */
    private ArrayList<ScanResult> mList;

    private Context mContext;

    private OnBindListener listener;

    /**
     * A non-empty value switches the adapter into single-row bound mode.
     */
    private String bindedMac;

    private String bindedName;

    /**
     * Read only in bound mode, to choose between the connected and not-connected label.
     */
    private boolean isConnected = false;

    public SearchResultAdapter(Context context, ArrayList<ScanResult> list, OnBindListener onBindListener) {
        mContext = context;
        mList = list;
        listener = onBindListener;
    }

    @Override
    public int getCount() {


        // For example, with five scan results and bindedMac set, the count is 1, so only position
        // 0 is drawn and it shows the bound device.
        if (!TextUtils.isEmpty(bindedMac)) {
            return 1;
        }

        // A null list gives zero rows instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public String getBindedMac() {
        return bindedMac;
    }

    public void setBindedMac(String bindedMac) {
        this.bindedMac = bindedMac;
    }

    public String getBindedName() {
        return bindedName;
    }

    public void setBindedName(String bindedName) {
        this.bindedName = bindedName;
    }

    @Override
    public Object getItem(int position) {
        // Rows are never looked up by position from outside; each click handler captures its data
        // inside getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * ScanResult belongs to the android.bluetooth.le package added in API 21, so this method is
     * marked for LOLLIPOP.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in the tag; new rows are inflated without a
        // parent and get the holder attached.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_bluetooth_search_result, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.bind = (TextView) convertView.findViewById(R.id.btn_bind);
            holder.connected = (TextView) convertView.findViewById(R.id.tv_contected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Bound mode returns before mList is read, so it works even when the scan list is empty or
        // null.
        if (!TextUtils.isEmpty(bindedMac)) {
            holder.name.setText(bindedName);
            holder.bind.setText("解绑");

            final ViewHolder finalHolder = holder;
            // With a null listener, a click does nothing and the label stays unchanged; the
            // in-progress text lasts until the next getView rewrites it.
            holder.bind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUnBind(bindedMac);
                        finalHolder.bind.setText("解绑中...");
                    }
                }
            });
            holder.connected.setVisibility(View.VISIBLE);
            holder.connected.setText(isConnected ? "已连接" : "未连接");
            return convertView;
        }

        final ScanResult item = mList.get(position);
        // The connection label is hidden here because a recycled view may still show it from bound
        // mode.
        holder.connected.setVisibility(View.GONE);
        holder.name.setText(item.getDevice().getName());
        if (item.getDevice().getAddress().equalsIgnoreCase(bindedMac)) {
            holder.bind.setText("解绑");

            final ViewHolder finalHolder = holder;
            // The unbind handler passes the stored bindedMac rather than the row's own address.
            holder.bind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUnBind(bindedMac);
                        finalHolder.bind.setText("解绑中...");
                    }
                }
            });
        } else {
            // A fresh click handler is set on every bind, replacing any handler left on a recycled
            // view; it hands the captured ScanResult to onBind.
            holder.bind.setText("绑定");

            final ViewHolder finalHolder = holder;
            holder.bind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBind(item);
                        finalHolder.bind.setText("绑定中...");
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * onBind receives the chosen scan result; onUnBind receives the bound MAC string.
     */
    public interface OnBindListener {

        void onBind(ScanResult scanResult);

        void onUnBind(String mac);
    }

    /**
     * Caches the row's three text views so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        TextView name;
        TextView bind;
        TextView connected;
    }
}
