/*
 * Backs a list of teams, showing each team's logo, name and city, and marks one selected team with
 * an apply label. The list passed in is kept by reference and handed back by getSrcList, so
 * changes a caller makes to it show after notifyDataSetChanged. The selection is held in selectT;
 * setSelectT refreshes the list, and getView shows the apply label only on the row whose team is
 * that same object. Logos load through the shared ImageLoader singleton, with options that cache
 * them in memory and on disk.
 */
package com.eldarix.happypingpang.oldandroid.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.business.dto.DTOTeam;
import com.eldarix.happypingpang.oldandroid.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TeamAdapter extends BaseAdapter {

    private List<DTOTeam> mTeamList;
    private LayoutInflater mInflater;
    private Resources mResources;
    private ImageLoader mImageCacheManager;
    private DisplayImageOptions options = new DisplayImageOptions.Builder().
            cacheInMemory(true).cacheOnDisc(true).build();
    /**
     * Compared by reference in getView, so it must be the very instance held in the list; an equal
     * but separate DTOTeam selects no row.
     */
    private DTOTeam selectT;

    public DTOTeam getSelectT() {
        return selectT;
    }

    public void setSelectT(DTOTeam selectT) {
        this.selectT = selectT;
        this.notifyDataSetChanged();
    }

    public TeamAdapter(Context context, List<DTOTeam> teams) {
        this.mTeamList = teams;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mResources = context.getResources();
        mImageCacheManager = ImageLoader.getInstance();
        this.mTeamList = teams;
        // A null list becomes an empty one, so getCount and getView never work on null.
        if (null == teams) {
            mTeamList = new ArrayList<DTOTeam>();
        }
    }

    public int getCount() {
        return this.mTeamList.size();
    }

    public Object getItem(int position) {
        return this.mTeamList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public List<DTOTeam> getSrcList() {
        return this.mTeamList;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.team_list_item, null);
            holder.iv_logo = (ImageView) convertView
                    .findViewById(R.id.iv_logo);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_team_name);
            holder.tv_city=(TextView)convertView.findViewById(R.id.tv_city);
            holder.tv_apply=(TextView)convertView.findViewById(R.id.tv_apply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DTOTeam team = mTeamList.get(position);
        // The default logo is set first so that a recycled row does not keep the previous team's
        // picture; it is also what stays when the logo URL fails Utils.ifUrlValid.
        holder.iv_logo.setImageResource(R.drawable.team_logo);

        if (Utils.ifUrlValid(team.getLogo())) {
            mImageCacheManager.displayImage(team.getLogo(), holder.iv_logo, options);
        }
        holder.tv_name.setText(team.getName());
        // Skips empty text and the literal string "null". In those cases the view is cleared.
        if(team.getCityText() != null && !TextUtils.isEmpty(team.getCityText())
                && !"null".equals(team.getCityText())){
            holder.tv_city.setText(team.getCityText());
        } else {
            holder.tv_city.setText("");
        }
        // Both branches set the visibility because rows are recycled between teams.
        if ((DTOTeam) getItem(position) == selectT) {
            holder.tv_apply.setVisibility(View.VISIBLE);
        } else {
            holder.tv_apply.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {

        public ImageView iv_logo;
        public TextView tv_name;
        public TextView tv_city;
        public TextView tv_apply;

    }

}
