/*
 * Shows a paged list of matches that pull-to-refresh can extend in both directions. The first load
 * asks for page 1 as task 1. Pulling down asks for earlier pages (-1, -2, ...) as task 2 and puts
 * them on top; pulling up asks for later pages (2, 3, ...) as task 3 and appends them. Each
 * request goes through getData, and its answer comes back to updateUI with the same task number,
 * or to updateUINoData; both roll the page cursor back when a fetch fails. All rows live in
 * allMatch, which the adapter, the date label and the click handler share, so list positions index
 * it directly.
 */
package com.app.skzq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.activity.MatchDetailActivity;
import com.app.skzq.adapter.MatchScheduleAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TMatch;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 赛事 - 赛程
 */
public class MatchScheduleFragment extends CommonFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Inflated once and kept, so coming back to this fragment reuses the loaded list instead of
     * fetching again.
     */
    private View rootView;

    private PullToRefreshView refreshView;//下拉刷新
    private ListView schedule_lv;//赛程列表
    private TextView date_tv;//日期
    private LinearLayout failure_ll;//刷新失败
    private ImageView failure_iv;
    private TextView failure_tv;

    private MatchScheduleAdapter adapter;
    private Toast mToast;
    /**
     * The single backing list for the adapter; earlier and later pages are added to this same
     * list, so list positions equal its indices.
     */
    private List<TMatch> allMatch;
    /**
     * Shared request parameters; each caller overwrites PAGENUM and PAGESIZE before calling
     * getData.
     */
    private Map<String, String> paramMap;

    /**
     * Kept as a string because the request parameters are a string-to-string map.
     */
    private final String PAGESIZE = "20";
    /**
     * Last page requested upward; it starts at 0 and is decremented before each pull-down, so the
     * first pull-down asks for page -1.
     */
    private int headerPageNum = 0;
    /**
     * Last page requested downward; page 1 is the initial load, so the first pull-up asks for page
     * 2.
     */
    private int footerPageNum = 1;
    /**
     * Size of the latest earlier page: -1 means none fetched yet, and 0 means the server returned
     * nothing, so further pull-downs only show a toast.
     */
    private int headerLastSize = -1;
    /**
     * Same as headerLastSize, but for the later pages fetched by pull-up.
     */
    private int footerLastSize = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_match_schedule, null);
            allMatch = new ArrayList<TMatch>();
            initView();
            paramMap = new HashMap<>();
            paramMap.put("PAGENUM", "1");
            paramMap.put("PAGESIZE", PAGESIZE);
            getData(getActivity(), UrlUtils.url("match_getMatchsByPageNum"), paramMap, 1, true);
        } else {
            // A view can have only one parent, so the kept root is detached from its previous
            // container before it is returned again.
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 初始化
     */
    private void initView() {
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.matchSchedule_refreshView);
        schedule_lv = (ListView) rootView.findViewById(R.id.matchSchedule_schedule_lv);
        date_tv = (TextView) rootView.findViewById(R.id.matchSchedule_date_tv);
        failure_ll = (LinearLayout) rootView.findViewById(R.id.matchSchedule_failure_ll);
        failure_iv = (ImageView) rootView.findViewById(R.id.matchSchedule_failure_iv);
        failure_tv = (TextView) rootView.findViewById(R.id.matchSchedule_failure_tv);

        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        rootView.findViewById(R.id.matchSchedule_refresh_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads page 1 from scratch; the task-1 success path clears the list and resets
                // all four cursors.
                paramMap.put("PAGENUM", "1");
                paramMap.put("PAGESIZE", PAGESIZE);
                getData(getActivity(), UrlUtils.url("match_getMatchsByPageNum"), paramMap, 1, true);
            }
        });

        schedule_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //修改当前可见的赛程对应的时间
                if (allMatch.size() < 2) {//没有比赛场次或者只有一场比赛都不显示时间
                    date_tv.setVisibility(View.GONE);
                } else {
                    // Shows the date of the topmost visible row; for example, with rows 5 onward
                    // on screen it shows the date of allMatch.get(5).
                    date_tv.setText(DateFormatUtils.getDateAndWeek(allMatch.get(firstVisibleItem).getMatchDate()));
                }
            }
        });

        schedule_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MatchDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The position indexes allMatch directly because the adapter displays that same
                // list.
                intent.putExtra("match", allMatch.get(position));
                startActivity(intent);
            }
        });

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // The date label is hidden during a pull-down and shown again when task 2 finishes, in
        // either updateUI or updateUINoData.
        date_tv.setVisibility(View.GONE);
        if (allMatch == null) {//不成功重新加载
            getData(getActivity(), UrlUtils.url("match_getMatchsByPageNum"), paramMap, 1, true);
        } else {
            if (headerLastSize == 0) {//没有内容了
                refreshView.onHeaderRefreshComplete();
                mToast = ToastUtil.ToastActivity(mToast, "没有内容了", getActivity());
            } else {//到前面拿数据
                // The cursor steps back before the request; a failed answer adds one back, so 0
                // becomes -1 and returns to 0, and the next pull-down retries the same page.
                headerPageNum--;
                paramMap.put("PAGENUM", String.valueOf(headerPageNum));
                paramMap.put("PAGESIZE", PAGESIZE);
                getData(getActivity(), UrlUtils.url("match_getMatchsByPageNum"), paramMap, 2, false);
            }
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (allMatch == null) {//不成功重新加载
            getData(getActivity(), UrlUtils.url("match_getMatchsByPageNum"), paramMap, 1, true);
        } else {
            if (footerLastSize == 0) {
                refreshView.onFooterRefreshComplete();
                mToast = ToastUtil.ToastActivity(mToast, "没有内容了", getActivity());
            } else {//到后面取内容
                // The cursor steps forward before the request; a failed answer subtracts one, so 1
                // becomes 2 and returns to 1, and the next pull-up retries the same page.
                footerPageNum++;
                paramMap.put("PAGENUM", String.valueOf(footerPageNum));
                paramMap.put("PAGESIZE", PAGESIZE);
                getData(getActivity(), UrlUtils.url("match_getMatchsByPageNum"), paramMap, 3, false);
            }
        }
    }

    @Override
    protected void updateUI(int whichtask, String data) {
        super.updateUI(whichtask, data);
        // RETURN_CODE "0001" marks success, and the page rows are then parsed from the DATA field.
        ReturnData returnData = JSON.parseObject(data, ReturnData.class);
        switch (whichtask) {
            case 1://加载 初始化
                switch (returnData.getRETURN_CODE()) {
                    case "0001":
                        List<TMatch> subMatch = JSON.parseArray(returnData.getDATA(), TMatch.class);
                        if (!subMatch.isEmpty()) {
                            // A non-empty first page replaces every row and resets the cursors, so
                            // a reload also forgets earlier pulls in both directions.
                            allMatch.clear();
                            //初始化游标
                            headerPageNum = 0;footerPageNum = 1;headerLastSize = -1;footerLastSize = -1;
                            allMatch.addAll(subMatch);
                            if (adapter == null) {//如果为null，则构建adapter对象，如果不为null，则直接刷新
                                failure_ll.setVisibility(View.GONE);
                                date_tv.setVisibility(View.VISIBLE);
                                refreshView.setVisibility(View.VISIBLE);
                                // The adapter gets allMatch itself, so later additions need only
                                // notifyDataSetChanged.
                                adapter = new MatchScheduleAdapter(allMatch, getActivity());
                                schedule_lv.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            schedule_lv.setSelection(0);//列表到顶部
                        } else {
                            //占位图
                            if (adapter == null) {
                                // This placeholder appears only if no list has been shown yet; an
                                // empty reload keeps the old rows on screen.
                                failure_iv.setImageResource(R.drawable.icon_contentno);
                                failure_tv.setText("暂时没有内容");
                                failure_ll.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    default:
                        // As with no answer: the failure view only while no list has been shown.
                        if (adapter == null) {
                            failure_ll.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                break;
            case 2://刷新 前面的数据
                switch (returnData.getRETURN_CODE()) {
                    case "0001":
                        List<TMatch> subMatchList_before = JSON.parseArray(returnData.getDATA(), TMatch.class);
                        if (!subMatchList_before.isEmpty()) {
                            // The earlier page is reversed and placed in front of the current
                            // first row.
                            Collections.reverse(subMatchList_before);
                            allMatch.addAll(0, subMatchList_before);
                            adapter.notifyDataSetChanged();
                            // Selecting the new page's size keeps the previous top row in view; 20
                            // new rows move it to index 20.
                            schedule_lv.setSelection(subMatchList_before.size());
                        }
                        // Recorded even when empty, so a 0-row page stops further pull-downs.
                        headerLastSize = subMatchList_before.size();
                        break;
                    default://获取前面数据失败
                        // Undoes the decrement from onHeaderRefresh.
                        headerPageNum++;
                        break;
                }
                refreshView.onHeaderRefreshComplete();
                date_tv.setVisibility(View.VISIBLE);
                break;
            case 3://刷新 后面的数据
                switch (returnData.getRETURN_CODE()) {
                    case "0001":
                        List<TMatch> matchList_after = JSON.parseArray(returnData.getDATA(), TMatch.class);
                        if (!matchList_after.isEmpty()) {
                            allMatch.addAll(matchList_after);
                            adapter.notifyDataSetChanged();
                            // Scrolls to five rows before the first new row; with 20 old and 20
                            // new rows this is 40 - 20 - 5 = 15.
                            schedule_lv.setSelection(allMatch.size() - matchList_after.size() - 5);
                        }
                        // Recorded even when empty, so a 0-row page stops further pull-ups.
                        footerLastSize = matchList_after.size();
                        break;
                    default://获取后面数据失败
                        // Undoes the increment from onFooterRefresh.
                        footerPageNum--;
                        break;
                }
                refreshView.onFooterRefreshComplete();
                break;
        }
    }

    @Override
    protected void updateUINoData(int whichtask) {
        super.updateUINoData(whichtask);
        // When no answer arrives, each task gets the same handling as a failed return code: the
        // failure view, or a cursor rollback plus completing the refresh.
        switch (whichtask) {
            case 1:
                if (adapter == null) {
                    failure_ll.setVisibility(View.VISIBLE);
                }
                break;
            case 2:headerPageNum++;refreshView.onHeaderRefreshComplete();date_tv.setVisibility(View.VISIBLE);break;
            case 3:footerPageNum--;refreshView.onFooterRefreshComplete();break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics library times this page only while it
        // is visible.
        MobclickAgent.onPageStart("赛事-赛程");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("赛事-赛程");
    }

}
