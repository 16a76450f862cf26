/*
 * Feeds the home post list, where each row layout holds four alternative sections: no image, one
 * image, several images and one big image. getView inflates a row and builds its ViewHolder once,
 * then calls initView. initView reads the post's image address string and big-image flag, fills
 * exactly one section and hides the other three. timeDifference labels each post's time against
 * nowTime, the instant the adapter was built, so all rows of one adapter are measured from the
 * same moment. The big image height is measured on the first laid-out big image and then kept in
 * viewHeight, which all row holders share.
 */
package com.app.skzq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.skzq.R;
import com.app.skzq.bean.TPost;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

/**
 * 首页帖子列表适配器类
 *
 */
public class MainHomeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; the row count and each item come straight from the caller's list.
     */
    private List<TPost> list;
    /**
     * -1 (or 0, measured on a row whose big image is hidden) means the big image height is not yet
     * measured; once set, it is shared by all rows.
     */
    private int viewHeight = -1;
    /**
     * Year and day-of-month formatters that timeDifference compares to tell whether a post falls
     * in the current year or on the current day.
     */
    private SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
    private SimpleDateFormat formatDay = new SimpleDateFormat("dd");
    /**
     * Captured once at construction and never refreshed, so labels such as minutes-ago stay
     * relative to when the adapter was created, not to when a row is drawn.
     */
    private long nowTime = System.currentTimeMillis();

    public MainHomeAdapter(Context context, List<TPost> list) {
        this.context = context;
        this.list = list;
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
        // Ids are plain positions and shift whenever the list changes ahead of a row.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            // The holder is built once per inflated row and kept as its tag, so recycled rows skip
            // every findViewById lookup.
            view = LayoutInflater.from(context).inflate(R.layout.item_homepost, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The whole row is rebound each time, because a recycled view may still show the section
        // and content of another post.
        holder.initView(list.get(i));

        return view;
    }

    //计算发帖时间与当前时间的差，返回显示用的文字
    private String timeDifference(Date date) {
        String returnDate = "";
        long lastTime = date.getTime();
        // A difference of 60000 ms or less gives "刚刚", and so does any post date later than
        // nowTime, since its difference is negative.
        if (nowTime - lastTime <= 60000) {//1分钟内显示：刚刚
            returnDate = "刚刚";
        } else if (nowTime - lastTime > 60000 && nowTime - lastTime < (1000 * 60 * 60)) {//1小时内显示n分钟前
            // Joda counts whole minutes, so a post 150000 ms old reads "2分钟前".
            returnDate = Minutes.minutesBetween(new DateTime(lastTime), new DateTime(nowTime)).getMinutes() + "分钟前";
        } else if (nowTime - lastTime >= (1000 * 60 * 60) && nowTime - lastTime < (1000 * 60 * 60 * 24)) {//24小时内
            // From one to 24 hours, the year and day-of-month strings choose the format: same year
            // and same day uses getTimeString, same year but another day uses getDateAndTime, and
            // another year uses getDateString. Comparing the day of the month is enough here,
            // because two instants less than 24 hours apart on different days always differ in it.
            if (formatYear.format(date).equals(formatYear.format(nowTime))) {//同年
                if (formatDay.format(date).equals(formatDay.format(nowTime))) {//同一天
                    returnDate = DateFormatUtils.getTimeString(date);
                } else {
                    returnDate = DateFormatUtils.getDateAndTime(date);
                }
            } else {
                returnDate = DateFormatUtils.getDateString(date);
            }
        } else if (nowTime - lastTime >= (1000 * 60 * 60 * 24)) {//超过24小时
            // From 24 hours on, posts from the current year use getDateYD and older ones use
            // getDateString.
            if (formatYear.format(date).equals(formatYear.format(nowTime))) {//同年
                returnDate = DateFormatUtils.getDateYD(date);
            } else {
                returnDate = DateFormatUtils.getDateString(date);
            }
        } else {
            returnDate = DateFormatUtils.getDateString(date);
        }
        return returnDate;
    }

    /**
     * Holds one row's four sections and their child views; it stays bound to a single inflated row
     * for that row's lifetime.
     */
    private class ViewHolder {

        private RelativeLayout picNo_rl;//无图rl
        private TextView picNoTitle_tv, picNoTime_tv, picNoReadingNum_tv;
        private LinearLayout picSingle_ll;//单图ll
        private ImageView picSingle_iv;
        private TextView picSingleTitle_tv, picSingleTime_tv, picSingleReadingNum_tv;

        private LinearLayout picMany_ll;//多图ll
        private TextView picManyTitle_tv;
        private ImageView picManyPic1_iv, picManyPic2_iv, picManyPic3_iv;
        private TextView picManyTime_tv, picManyReadingNum_tv;

        private RelativeLayout bigPic_rl;//大图rl
        private ImageView bigPic_iv;
        private TextView bigPicTitle_tv;

        public ViewHolder(View view) {

            picNo_rl = (RelativeLayout) view.findViewById(R.id.itemHomePost_picNo_rl);
            picNoTitle_tv = (TextView) view.findViewById(R.id.itemHomePost_picNoTitle_tv);
            picNoTime_tv = (TextView) view.findViewById(R.id.itemHomePost_picNoTime_tv);
            picNoReadingNum_tv = (TextView) view.findViewById(R.id.itemHomePost_picNoReadingNum_tv);

            picSingle_ll = (LinearLayout) view.findViewById(R.id.itemHomePost_picSingle_ll);
            picSingle_iv = (ImageView) view.findViewById(R.id.itemHomePost_picSingle_iv);
            picSingleTitle_tv = (TextView) view.findViewById(R.id.itemHomePost_picSingleTitle_tv);
            picSingleTime_tv = (TextView) view.findViewById(R.id.itemHomePost_picSingleTime_tv);
            picSingleReadingNum_tv = (TextView) view.findViewById(R.id.itemHomePost_picSingleReadingNum_tv);

            picMany_ll = (LinearLayout) view.findViewById(R.id.itemHomePost_picMany_ll);
            picManyTitle_tv = (TextView) view.findViewById(R.id.itemHomePost_picManyTitle_tv);
            picManyPic1_iv = (ImageView) view.findViewById(R.id.itemHomePost_picManyPic1_iv);
            picManyPic2_iv = (ImageView) view.findViewById(R.id.itemHomePost_picManyPic2_iv);
            picManyPic3_iv = (ImageView) view.findViewById(R.id.itemHomePost_picManyPic3_iv);
            picManyTime_tv = (TextView) view.findViewById(R.id.itemHomePost_picManyTime_tv);
            picManyReadingNum_tv = (TextView) view.findViewById(R.id.itemHomePost_picManyReadingNum_tv);

            bigPic_rl = (RelativeLayout) view.findViewById(R.id.itemHomePost_bigPic_rl);
            bigPic_iv = (ImageView) view.findViewById(R.id.itemHomePost_bigPic_iv);
            bigPicTitle_tv = (TextView) view.findViewById(R.id.itemHomePost_bigPicTitle_tv);

            // The width is only known after layout, so the height is set there at 0.48 of the
            // width, for example 1000 px wide gives 480 px. The first width measured on a shown
            // big image is kept for all later rows.
            bigPic_iv.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            if (viewHeight <= 0) {
                                viewHeight = (int) (bigPic_iv.getWidth() * 0.48);
                            }
                            // The stored height is applied on each layout pass, so big images in
                            // rows inflated after the first measure get the same height.
                            ViewGroup.LayoutParams params = bigPic_iv.getLayoutParams();
                            params.height = viewHeight;
                            bigPic_iv.setLayoutParams(params);
                        }
                    });

        }

        private void initView(TPost tpost) {
            String imgAddress = tpost.getImgAddress();
            // A null or empty address selects the no-image section; its title, time and read count
            // are filled before the other sections are hidden.
            if (imgAddress == null || imgAddress.isEmpty()) {//无图
                picNoTitle_tv.setText(tpost.getTitle());
                picNoTime_tv.setText(timeDifference(tpost.getPostDate()));
                // String.valueOf turns the read count into the text passed to setText.
                picNoReadingNum_tv.setText(String.valueOf(tpost.getReadNum()));
                picSingle_ll.setVisibility(View.GONE);
                picMany_ll.setVisibility(View.GONE);
                bigPic_rl.setVisibility(View.GONE);
                picNo_rl.setVisibility(View.VISIBLE);
            } else {//有图
                String thumb = "";
                // The "&THUMB" marker is removed and "_thumb" is appended to each small-image
                // name. For example "a.jpg|b.jpg&THUMB" loads "a.jpg_thumb" and "b.jpg_thumb". The
                // big image always uses the plain name.
                if (imgAddress.contains("&THUMB")) {
                    imgAddress = imgAddress.replace("&THUMB", "");
                    thumb = "_thumb";
                }
                // The pipe is escaped because split takes a regular expression in which a bare "|"
                // would match the empty string; trailing empty pieces are dropped, so "a.jpg|"
                // gives a single piece.
                String[] img_split = imgAddress.split("\\|");
                // A big-image flag of 1 wins over the image count. Only the first address is
                // loaded, and the early return leaves time and read count unset, since this
                // section shows neither.
                if (tpost.getIsBigPic() == 1) {//大图
                    DownloadPicUtils.homeDownloadImage(img_split[0], bigPic_iv);
                    bigPicTitle_tv.setText(tpost.getTitle());
                    picNo_rl.setVisibility(View.GONE);
                    picSingle_ll.setVisibility(View.GONE);
                    picMany_ll.setVisibility(View.GONE);
                    bigPic_rl.setVisibility(View.VISIBLE);
                    return;
                }
                // Exactly one piece selects the single-image section, which shows title, time and
                // read count beside the image.
                if (img_split.length == 1) {//单图
                    DownloadPicUtils.homeDownloadImage(img_split[0] + thumb, picSingle_iv);
                    picSingleTitle_tv.setText(tpost.getTitle());
                    picSingleTime_tv.setText(timeDifference(tpost.getPostDate()));
                    picSingleReadingNum_tv.setText(String.valueOf(tpost.getReadNum()));
                    picNo_rl.setVisibility(View.GONE);
                    picMany_ll.setVisibility(View.GONE);
                    bigPic_rl.setVisibility(View.GONE);
                    picSingle_ll.setVisibility(View.VISIBLE);
                } else {//多图：最多显示3张
                    DownloadPicUtils.homeDownloadImage(img_split[0] + thumb, picManyPic1_iv);
                    DownloadPicUtils.homeDownloadImage(img_split[1] + thumb, picManyPic2_iv);
                    // With only two pieces the third slot is set INVISIBLE rather than GONE, so it
                    // still holds its space in the row.
                    if (img_split.length > 2) {
                        DownloadPicUtils.homeDownloadImage(img_split[2] + thumb, picManyPic3_iv);
                        picManyPic3_iv.setVisibility(View.VISIBLE);
                    } else {
                        picManyPic3_iv.setVisibility(View.INVISIBLE);
                    }
                    picManyTitle_tv.setText(tpost.getTitle());
                    picManyTime_tv.setText(timeDifference(tpost.getPostDate()));
                    picManyReadingNum_tv.setText(String.valueOf(tpost.getReadNum()));
                    picNo_rl.setVisibility(View.GONE);
                    bigPic_rl.setVisibility(View.GONE);
                    picSingle_ll.setVisibility(View.GONE);
                    picMany_ll.setVisibility(View.VISIBLE);
                }

            }

        }
    }

}
