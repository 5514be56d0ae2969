/*
 * Draws game list rows: status label and color, status icon, a colored time line, region,
 * enrollment count, date range and a round placard image. getView maps game.status to an index
 * with Game.getStatusInt and reads Game's text and color arrays with it, while the time line color
 * comes from comparing the raw status string. Placards are loaded through the ImageLoader and
 * framed with ImageUtils.createAnnulus. The view's tag holds the URL each row expects, so late
 * results for recycled rows are dropped. onClick handles taps on the chat view, whose tag must be
 * a Game, and joins that game's chat room after a login check.
 */
package com.eldarix.happypingpang.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.activities.business.Load;
import com.eldarix.happypingpang.android.activities.utils.LoginHelper;
import com.eldarix.happypingpang.android.business.Game;
import com.eldarix.happypingpang.android.chat.JoinChatRoom;
import com.eldarix.happypingpang.android.utils.ImageUtils;
import com.eldarix.happypingpang.android.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater mInflater;
    private Resources res;
    private List<Game> list;
    private ImageLoader mImageCacheManager;
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .build();

    public int longClick = -1;
    private Activity activity;
    /**
     * Made once per adapter and passed to JoinChatRoom on every chat tap.
     */
    private Load mLoad;
    private SimpleDateFormat dateFormat;

    public GameAdapter(Activity context, List<Game> list) {
        activity = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = context.getResources();
        this.list = list;
        if (list == null) {
            this.list = new ArrayList<Game>();
        }
        this.mLoad = new Load(activity);
        // Formats year, month and day without zero padding, each followed by its Chinese unit
        // character, using the default locale.
        this.dateFormat = new SimpleDateFormat("yyyy年M月d日");
        mImageCacheManager = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing.
        return position >= list.size() ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Game> getGameList() {
        return list;
    }

    @Override
    public View getView(int id, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.game_list_item, null);
            holder = new ViewHolder();
            holder.iv_avater = (ImageView) convertView.findViewById(R.id.iv_game_avater);
            holder.tv_mode = (TextView) convertView.findViewById(R.id.tv_game_mode);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_game_date);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_game_name);
            holder.linear_content = (LinearLayout) convertView.findViewById(R.id.linear_content);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.persons = (TextView) convertView.findViewById(R.id.persons);
            holder.guesses = (TextView) convertView.findViewById(R.id.guesses);
            holder.photos = (TextView) convertView.findViewById(R.id.photos);
            holder.time_color = (ImageView) convertView.findViewById(R.id.time_color);
            holder.game_status = convertView.findViewById(R.id.game_status);
            holder.game_pre_state = (ImageView) convertView.findViewById(R.id.game_pre_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Game game = list.get(id);

        // The size passed to createAnnulus for both the placeholder and the loaded placard.
        int widht = Utils.dip2px(activity, 40);
        // getStatusInt must return an index inside both GAME_STATUS_TEXT and
        // GAME_STATUS_TEXT_COLOR.
        int statusInt = Game.getStatusInt(game.status);
        holder.tv_mode.setText(Game.GAME_STATUS_TEXT[statusInt]);
        // Only open and closed games get an icon. The icon is hidden otherwise, so a recycled row
        // does not keep it.
        if (statusInt == Game.STATUS_OPEN) {
            holder.game_pre_state.setImageResource(R.drawable.game_enroll);
            holder.game_pre_state.setVisibility(View.VISIBLE);
        } else if (statusInt == Game.STATUS_CLOSED) {
            holder.game_pre_state.setImageResource(R.drawable.game_pause);
            holder.game_pre_state.setVisibility(View.VISIBLE);
        } else {
            holder.game_pre_state.setVisibility(View.GONE);
        }

        holder.location.setText(game.region);
        holder.guesses.setVisibility(View.GONE);
        // Shows the count followed by a fixed label; for example, 12 enrollments give "12人报名".
        holder.persons.setText(game.enrollCount + "人报名");

        // Compares the raw status string, so game.status must be non-null. Any value other than
        // open, closed or started gets the gray line.
        if (game.status.equals("open")) {
            holder.time_color.setImageResource(R.drawable.bule_line);
        } else if (game.status.equals("closed")) {
            holder.time_color.setImageResource(R.drawable.red_line);
        } else if (game.status.equals("started")) {
            holder.time_color.setImageResource(R.drawable.orange_line);
        } else {
            holder.time_color.setImageResource(R.drawable.gray_line);
        }

        holder.game_status.setBackgroundColor(res.getColor(Game.GAME_STATUS_TEXT_COLOR[statusInt]));
        holder.tv_name.setText(game.name);
        // The range is shown only when both dates exist; otherwise the no-time text is shown.
        if (null != game.scheduledStartDate && null != game.scheduledEndDate) {
            String start = dateFormat.format(game.scheduledStartDate);
            String end = dateFormat.format(game.scheduledEndDate);
            holder.tv_date.setText(res.getString(R.string.game_date, start, end));
        } else {
            holder.tv_date.setText(res.getString(R.string.game_no_time));
        }

        // The placeholder and tag are reset on each bind, so a recycled row without a placard
        // neither keeps the old image nor accepts the old callback.
        holder.iv_avater.setImageResource(R.drawable.game_avatar);
        holder.iv_avater.setTag(null);

        if (Utils.ifUrlValid(game.placard)) {
            // The tag records the URL this row now expects, and the callback checks it.
            holder.iv_avater.setTag(game.placard);
            final int d = Utils.dip2px(activity, 1);
            final ImageView image = holder.iv_avater;
            final String url = game.placard;
            // The placeholder is shown framed in a white ring right away, before the placard
            // loads.
            Bitmap map = ImageUtils.createAnnulus(BitmapFactory.decodeResource(activity.getResources(), R.drawable.game_avatar), d, Color.WHITE,
                    widht);
            image.setImageBitmap(map);
            // loadImage does not bind the bitmap to the view, so the callback below sets the
            // framed bitmap itself.
            mImageCacheManager.loadImage(game.placard, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap) {
                    // If the row was bound to another game meanwhile, its tag holds a different
                    // URL or null, and the result is discarded. For example, a late bitmap for
                    // game A is dropped once the row shows game B.
                    if (!url.equals(image.getTag())) {
                        return;
                    }
                    // The loaded placard gets the same framing with a fixed color value in place
                    // of the placeholder's white.
                    Bitmap map = ImageUtils.createAnnulus(paramBitmap, d, -12236983, widht);
                    image.setImageBitmap(map);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView iv_avater;
        public TextView tv_mode;
        public TextView tv_date;
        public TextView tv_name;
        public LinearLayout linear_content;
        public TextView location;
        public TextView persons;
        public TextView guesses;
        public TextView photos;
        public ImageView time_color;
        public View game_status;
        public ImageView game_pre_state;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat:
                // Joins only when checkLoginDialog returns false.
                if (!LoginHelper.checkLoginDialog(activity)) {
                    Game game = (Game) v.getTag();
                    JoinChatRoom.joinRoom(mLoad, activity, game.id);
                }
                break;
            default:
                break;
        }
    }
}
