/*
 * Lists teams from a DTOTeam list, showing each team's logo, name and city, and marks one chosen
 * team by showing its apply label. The choice is held as a reference in selectT. setSelectT stores
 * it and redraws the list, and getView compares each row's team to it by identity, so only that
 * exact object is marked and an equal copy is not.
 */
package com.eldarix.happypingpang.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.business.dto.DTOTeam;
import com.eldarix.happypingpang.android.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TeamAdapter extends BaseAdapter {

    private List<DTOTeam> mTeamList;
    private LayoutInflater mInflater;
    private ImageLoader mImageCacheManager;
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true).build();
    private Resources mResources;
    private DTOTeam selectT;

    /**
     * A null list becomes an empty one so getCount and getView need no null checks; otherwise the
     * caller's list object is kept, and getSrcList returns that same object.
     */
    public TeamAdapter(Context context, List<DTOTeam> list) {
        this.mTeamList = list;
        this.mInflater = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mResources = context.getResources();
        mImageCacheManager = ImageLoader.getInstance();
        mTeamList = list;
        if (list == null) {
            mTeamList = new ArrayList<DTOTeam>();
        }
    }
    
    public DTOTeam getSelectT() {
        return selectT;
    }

    public void setSelectT(DTOTeam selectT) {
        
        this.selectT = selectT;
        
        notifyDataSetChanged();
    }

    private class ViewHolder {

        ImageView iv_logo;
        TextView tv_name;
        TextView tv_city;
        TextView tv_apply;
        
    }

    public int getCount() {
        return this.mTeamList.size();
    }

    public Object getItem(int position) {
        return mTeamList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Callers that change this list must call notifyDataSetChanged themselves for the rows to
     * update.
     */
    public List<DTOTeam> getSrcList() {
        return mTeamList;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.team_list_item,
                    (ViewGroup) null);
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_team_name);
            holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
            holder.tv_apply = (TextView) convertView.findViewById(R.id.tv_apply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DTOTeam team = mTeamList.get(position);

        // set team logo
        holder.iv_logo.setImageResource(R.drawable.team_logo);
        if (Utils.ifUrlValid(team.getLogo())) {
            mImageCacheManager.displayImage(team.getLogo(), holder.iv_logo,
                    options);
        }

        // set team name
        holder.tv_name.setText(team.getName());

        // set team city
        if (team.getCityText() != null
                && !TextUtils.isEmpty(team.getCityText())
                && !"null".equals(team.getCityText())) {
            holder.tv_city.setText(team.getCityText());
        } else {
            holder.tv_city.setText("");
        }

        DTOTeam p = (DTOTeam) this.getItem(position);
        // This compares references, so when selectT is null no row shows the apply label.
        if (p == selectT){
            holder.tv_apply.setVisibility(View.VISIBLE);
        }else{
            holder.tv_apply.setVisibility(View.GONE);
        }
        
        return convertView;
    }

}
