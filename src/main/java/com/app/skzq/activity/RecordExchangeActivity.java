/*
 * Shows the user's prize-exchange records as a paged list that can be reset from the top and
 * extended from the bottom. initView sends the first page request only when WelcomeActivity.USER
 * is set, using that user's id and the find id of MainFoundActivity.mall. updateUI clears the list
 * when pageNum is 1, appends non-empty pages, and advances pageNum after every successful
 * response. onHeaderRefresh resets pageNum to 1 and reloads. onFooterRefresh fetches the next page
 * only while the last non-empty page held at least 10 records.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TUserPrizeExchange;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 兑奖记录界面
 */
public class RecordExchangeActivity extends CommonActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private Toast mToast;
    private PullToRefreshView refreshView;
    private ListView listView;
    private RecordAdapter recordAdapter;
    private List<TUserPrizeExchange> all;
    /**
     * pageNum is the next page to request; lastSize is the size of the last non-empty page and
     * starts at 0, so a footer pull before any data has arrived fetches nothing.
     */
    private int pageNum = 1, lastSize = 0;
    /**
     * Stays null when no user is signed in, which onHeaderRefresh checks before requesting.
     */
    private HashMap<String, String> hashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recordexchange);
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
        commonTitle_title_tv.setText("兑奖记录");

        listView = (ListView) findViewById(R.id.recordExchange_listView);
        refreshView = (PullToRefreshView) findViewById(R.id.recordExchange_refreshView);
        // Without a signed-in user, all and hashMap are never created, no request is sent and no
        // adapter is set.
        if (WelcomeActivity.USER != null) {
            all = new ArrayList<>();
            hashMap = new HashMap<>();
            hashMap.put("USERID", WelcomeActivity.USER.getUserId());
            hashMap.put("FINDID", MainFoundActivity.mall.getFindId());
            hashMap.put("PAGENO", "1");
            getData(this, UrlUtils.url("prizeExchange_getUserPrizeExchanges"), hashMap, 1, true);
        } else {
            mToast = ToastUtil.ToastActivity(mToast, "您还没有登录，请返回主页登录", RecordExchangeActivity.this);
        }
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                TUserPrizeExchange tUserPrizeExchange = all.get(arg2);
                // Routes on prize type alone with no phone-number check: 0 and 1 open order
                // details with the record attached, 2 opens the card library, and other types are
                // ignored.
                switch (tUserPrizeExchange.getPrizeType()) {
                    case 0:
                        Intent intentOrderReality = new Intent(RecordExchangeActivity.this, OrderRealityDetailsActivity.class);
                        intentOrderReality.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intentOrderReality.putExtra("userPrizeExchange", tUserPrizeExchange);
                        startActivity(intentOrderReality);
                        break;
                    case 1:
                        Intent intentOrderVirtual = new Intent(RecordExchangeActivity.this, OrderVirtualDetailsActivity.class);
                        intentOrderVirtual.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intentOrderVirtual.putExtra("userPrizeExchange", tUserPrizeExchange);
                        startActivity(intentOrderVirtual);
                        break;
                    case 2:
                        startActivity(new Intent(RecordExchangeActivity.this, CardLibraryActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        break;
                }
            }
        });
    }

    @Override
    protected void updateUI(int whichtask, String result) {
        super.updateUI(whichtask, result);
        // The response is parsed before the task switch, so the body is decoded even for task ids
        // that are not handled.
        ReturnData returnData = JSON.parseObject(result, ReturnData.class);
        switch (whichtask) {
            case 1:
                switch (returnData.getRETURN_CODE()) {
                    case "0001":
                        // Both indicators are closed because this response may answer either a
                        // header reload or a footer pull.
                        refreshView.onHeaderRefreshComplete();
                        refreshView.onFooterRefreshComplete();
                        List<TUserPrizeExchange> array = JSON.parseArray(returnData.getDATA(), TUserPrizeExchange.class);
                        if (array.size() != 0) {
                            // A header reload sets pageNum to 1, so its first non-empty page
                            // replaces the list instead of extending it.
                            if (pageNum == 1) {
                                all.clear();
                            }
                            all.addAll(array);
                            if (recordAdapter == null) {
                                recordAdapter = new RecordAdapter();
                                listView.setAdapter(recordAdapter);
                            } else {
                                recordAdapter.notifyDataSetChanged();
                            }
                            // Example: a reload that returns 10 records clears the list, adds the
                            // 10, sets lastSize 10 and moves pageNum to 2, so the next footer pull
                            // requests page 2.
                            lastSize = array.size();
                        } else {
                            // An empty result with no adapter yet means the first load found
                            // nothing, so a no-records message is shown instead of the end-of-list
                            // one.
                            if (recordAdapter == null) {
                                mToast = ToastUtil.ToastActivity(mToast, "您还没有兑换记录", RecordExchangeActivity.this);
                            } else {
                                mToast = ToastUtil.ToastActivity(mToast, "没有内容了", RecordExchangeActivity.this);
                            }
                        }
                        // pageNum advances after every successful response, including an empty
                        // one, and lastSize is left as it was.
                        pageNum++;
                        return;
                }
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                mToast = ToastUtil.ToastActivity(mToast, "获取内容失败,请重试", RecordExchangeActivity.this);
                System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
                break;

        }
    }

    @Override
    protected void updateUINoData(int whichtask) {
        super.updateUINoData(whichtask);
        switch (whichtask) {
            case 1:
                // Only the footer indicator is closed here before the failure toast is shown.
                refreshView.onFooterRefreshComplete();
                mToast = ToastUtil.ToastActivity(mToast, "获取内容失败,请重试", RecordExchangeActivity.this);
                break;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Example: a first page of 7 sets lastSize 7, so footer pulls show "没有内容了" without a
        // request until a header reload brings back a page of 10 or more.
        if (lastSize < 10) {
            refreshView.onFooterRefreshComplete();
            mToast = ToastUtil.ToastActivity(mToast, "没有内容了", RecordExchangeActivity.this);
        } else {
            hashMap.put("PAGENO", Integer.toString(pageNum));
            getData(this, UrlUtils.url("prizeExchange_getUserPrizeExchanges"), hashMap, 1, false);
        }

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Not logged in: no request parameters were set up
        if (hashMap == null) {
            refreshView.onHeaderRefreshComplete();
            return;
        }
        // Resetting pageNum to 1 makes updateUI clear the old records before it adds the first
        // page again.
        pageNum = 1;
        hashMap.put("PAGENO", Integer.toString(pageNum));
        getData(this, UrlUtils.url("prizeExchange_getUserPrizeExchanges"), hashMap, 1, false);
    }

    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return all.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(RecordExchangeActivity.this).inflate(R.layout.item_recordexchange, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.initView(position);
            return convertView;
        }

        private class ViewHolder {
            ImageView image;
            TextView name_tv, time_tv;

            public ViewHolder(View convertView) {
                image = (ImageView) convertView.findViewById(R.id.itemRecordExchange_image);
                name_tv = (TextView) convertView.findViewById(R.id.itemRecordExchange_name_tv);
                time_tv = (TextView) convertView.findViewById(R.id.itemRecordExchange_time_tv);
            }

            private void initView(int position) {
                TUserPrizeExchange userPrizeExchange = all.get(position);
                // The prize image is loaded by DownloadPicUtils into this row's ImageView from the
                // record's image address.
                DownloadPicUtils.getPrizePic(userPrizeExchange.getImgAddress(), image);
                name_tv.setText(userPrizeExchange.getPrizeName());
                // The date is formatted without seconds, unlike the draw records, which use a
                // date-and-time format.
                time_tv.setText(DateFormatUtils.getDateTimeNoSecondsString(userPrizeExchange.getRegisterDate()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking for this screen starts in onResume and ends in onPause under the same
        // name.
        MobclickAgent.onPageStart("兑换记录");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("兑换记录");
        MobclickAgent.onPause(this);
    }
}
