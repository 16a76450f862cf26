/*
 * Shows the signed-in user's prize-draw records as a paged list and routes taps to a detail screen
 * by prize type. initView sends the first page request for task 1 through the inherited getData,
 * and updateUI appends each returned page to allRecordList, which both the adapter and the click
 * handler index by position. pageNo advances only after a non-empty page, and listSize keeps the
 * size of the last page. onFooterRefresh uses listSize to decide whether to ask for the next page.
 * Pull-down only closes the header and does not reload.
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
import com.app.skzq.bean.TUserPrize;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description:抽奖记录界面
 * @File: RecordDrawActivity.java
 */
public class RecordDrawActivity extends CommonActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Points at the most recently created instance, assigned in onCreate.
     */
    public static RecordDrawActivity instance;
    private PullToRefreshView refreshView;
    private ListView lv;
    private List<TUserPrize> allRecordList;
    private RecordAdapter recordAdapter;
    private String userid, signid;
    private Toast mToast;
    /**
     * Number of the next page to fetch; it stays 1 until the first non-empty page arrives, because
     * the first request sends a literal "1".
     */
    private int pageNo = 1;
    /**
     * -1 means no page has been parsed yet; otherwise it is the size of the last parsed page, and
     * a value under 10 makes onFooterRefresh treat the list as finished.
     */
    private int listSize = -1;
    /**
     * Request parameters shared by the first load and every footer load; only PAGENO is rewritten
     * between calls.
     */
    private HashMap<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_drawrecord);
        // The layout is set before super.onCreate, and initView then relies on the inherited
        // commonTitle_bg_relative and commonTitle_title_tv fields.
        super.onCreate(savedInstanceState);
        instance = this;
        Intent intent = getIntent();
        userid = intent.getStringExtra("userid");
        signid = intent.getStringExtra("signid");
        initView();
    }

    private void initView() {
        commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
        commonTitle_title_tv.setText("中奖记录");

        lv = (ListView) findViewById(R.id.drawRecord_lv);
        refreshView = (PullToRefreshView) findViewById(R.id.drawRecord_refreshView);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes the same list the adapter renders, so rows and records line up
                // one to one.
                final TUserPrize userPrize = allRecordList.get(position);
                // Types 0 and 1 open an order-detail screen only once a phone number is present,
                // type 2 opens the card library, and any other type does nothing on tap.
                if (userPrize.getType() == 0) {
                    // A null or empty phone number shows a toast instead; this is the same
                    // condition that makes the row's add-info button visible.
                    if (userPrize.getTel() == null || userPrize.getTel().isEmpty()) {
                        mToast = ToastUtil.ToastActivity(mToast, "请补充完资料后查看", RecordDrawActivity.this);
                    } else {
                        Intent intent = new Intent(RecordDrawActivity.this, OrderRealityDetailsActivity.class);
                        // REORDER_TO_FRONT brings an existing instance of the target activity
                        // forward instead of stacking a second one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("userPrize", userPrize);
                        startActivity(intent);
                    }
                } else if (userPrize.getType() == 1) {
                    if (userPrize.getTel() == null || userPrize.getTel().isEmpty()) {
                        mToast = ToastUtil.ToastActivity(mToast, "请补充完资料后查看", RecordDrawActivity.this);
                    } else {
                        Intent intent = new Intent(RecordDrawActivity.this, OrderVirtualDetailsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("userPrize", userPrize);
                        startActivity(intent);
                    }
                } else if (userPrize.getType() == 2) {
                    startActivity(new Intent(RecordDrawActivity.this, CardLibraryActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
            }
        });

        allRecordList = new ArrayList<>();
        map = new HashMap<>();
        map.put("USERID", userid);
        map.put("SIGNID", signid);
        map.put("PAGENO", "1");
        // The first page passes true as the last argument, while footer loads pass false.
        getData(this, UrlUtils.url("sign_getUserPrizesById"), map, 1, true);
    }

    @Override
    protected void updateUI(int whichtask, String result) {
        super.updateUI(whichtask, result);
        switch (whichtask) {
            case 1:
                // Only RETURN_CODE "0001" is handled as success; any other code leaves the inner
                // switch and reaches the failure toast below.
                ReturnData returnData = JSON.parseObject(result, ReturnData.class);
                switch (returnData.getRETURN_CODE()) {
                    case "0001":
                        List<TUserPrize> recordList = JSON.parseArray(returnData.getDATA(), TUserPrize.class);
                        // listSize is recorded before the empty check, so an empty page (size 0)
                        // also stops later footer requests.
                        listSize = recordList.size();
                        allRecordList.addAll(recordList);
                        // An empty page shows "没有内容了" only once an adapter exists; an empty first
                        // load shows no message and sets no adapter.
                        if (recordList.isEmpty()) {
                            if (recordAdapter != null) {
                                mToast = ToastUtil.ToastActivity(mToast, "没有内容了", RecordDrawActivity.this);
                            }
                        } else {
                            if (recordAdapter == null) {
                                recordAdapter = new RecordAdapter();
                                lv.setAdapter(recordAdapter);
                            } else {
                                recordAdapter.notifyDataSetChanged();
                            }
                            // Example: a first page of 10 records sets listSize 10 and moves
                            // pageNo from 1 to 2, so the next footer pull asks for page 2; a later
                            // page of 4 sets listSize 4 and ends paging.
                            pageNo++;
                        }
                        // The footer spinner is closed on every success path, including the first
                        // load, which was not started by a footer pull.
                        refreshView.onFooterRefreshComplete();
                        return;
                }
                refreshView.onFooterRefreshComplete();
                mToast = ToastUtil.ToastActivity(mToast, "获取内容失败,请重试", RecordDrawActivity.this);
                System.out.println("RETURN_CODE()" + returnData.getRETURN_CODE());
                break;

        }
    }

    @Override
    protected void updateUINoData(int whichtask) {
        super.updateUINoData(whichtask);
        switch (whichtask) {
            case 1:
                // A failed first load leaves listSize at -1 and pageNo at 1, so the next footer
                // pull retries page 1.
                refreshView.onFooterRefreshComplete();
                mToast = ToastUtil.ToastActivity(mToast, "获取内容失败,请重试", RecordDrawActivity.this);
                break;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // -1 means no page has been parsed yet, so the request goes out with the current pageNo,
        // the same as for a full page.
        if (listSize != -1) {
            if (listSize < 10) {
                refreshView.onFooterRefreshComplete();
                mToast = ToastUtil.ToastActivity(mToast, "没有内容了", RecordDrawActivity.this);
            } else {
                map.put("PAGENO", Integer.toString(pageNo));
                getData(this, UrlUtils.url("sign_getUserPrizesById"), map, 1, false);
            }
        } else {
            map.put("PAGENO", Integer.toString(pageNo));
            getData(this, UrlUtils.url("sign_getUserPrizesById"), map, 1, false);
        }

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Only closes the header indicator; the list is neither cleared nor reloaded.
        refreshView.onHeaderRefreshComplete();
    }

    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allRecordList.size();
        }

        @Override
        public Object getItem(int position) {
            // The click listener reads allRecordList directly, so nothing in this activity relies
            // on getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, with the ViewHolder kept in the view tag so the child views are
            // looked up only once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(RecordDrawActivity.this).inflate(R.layout.item_winningrecord, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.initView(position);
            return convertView;
        }

        private class ViewHolder {
            private TextView time_text, name_text, remark_text;
            private ImageView btn_image;

            public ViewHolder(View convertView) {
                time_text = (TextView) convertView.findViewById(R.id.itemWinningRecord_time_text);
                btn_image = (ImageView) convertView.findViewById(R.id.itemWinningRecord_btn_image);
                name_text = (TextView) convertView.findViewById(R.id.itemWinningRecord_name_text);
                remark_text = (TextView) convertView.findViewById(R.id.itemWinningRecord_remark_text);
            }

            private void initView(int position) {
                final TUserPrize userPrize = allRecordList.get(position);
                time_text.setText(DateFormatUtils.getDateAndTime(userPrize.getRegisterDate()));
                // Type 3 rows put the "积分x" label in front of the prize name; all other types show
                // the name alone.
                if (userPrize.getType() == 3) {
                    name_text.setText("积分x" + userPrize.getPrizeName());
                } else {
                    name_text.setText(userPrize.getPrizeName());
                }
                // A null content empties remark_text, so a recycled row does not keep the
                // previous record's remark.
                if (userPrize.getContent() != null) {
                    remark_text.setText("备注:" + userPrize.getContent());
                } else {
                    remark_text.setText("");
                }
                // Only physical/virtual prizes without contact info show the "add info" button
                if (userPrize.getType() == 0 || userPrize.getType() == 1) {
                    if (userPrize.getTel() == null || userPrize.getTel().isEmpty()) {
                        btn_image.setVisibility(View.VISIBLE);
                    } else {
                        btn_image.setVisibility(View.GONE);
                    }
                } else {
                    btn_image.setVisibility(View.GONE);
                }
                // A new listener replaces the old one on each bind, so a recycled row opens
                // AddInfoActivity for the record now shown, with flag 2.
                btn_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RecordDrawActivity.this, AddInfoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("userPrize", userPrize);
                        intent.putExtra("flag", 2);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts and ends under the same page name in onResume and onPause, so each
        // visit is recorded as one page view.
        MobclickAgent.onPageStart("抽奖记录");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("抽奖记录");
        MobclickAgent.onPause(this);
    }
}
