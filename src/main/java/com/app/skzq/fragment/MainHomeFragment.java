/*
 * Shows one channel's posts in a pull-to-refresh list, with a carousel header that is filled only
 * on channel 0, and opens a detail screen when a post or carousel image is tapped. onCreateView
 * inflates the layout once, and initView wires the listeners and calls chooseWhichToShow, which
 * picks the request from the "which_channel" argument. Each request goes through getData with a
 * task number (1 carousel, 2 post page, 3 and 4 carousel post detail), and that same number is
 * what updateUI and updateUINoData switch on. Refresh, load-more and the result handlers share
 * pageNO, lastPageNo, refreshLoad and lastSize. refreshLoad must be set before a request so the
 * answer knows whether to replace the list or append to it.
 */
package com.app.skzq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.activity.EditSubscribeActivity;
import com.app.skzq.activity.GroupPostsActivity;
import com.app.skzq.activity.LoginRegisterActivity;
import com.app.skzq.activity.MainHomeActivity;
import com.app.skzq.activity.PostsActivity;
import com.app.skzq.activity.WelcomeActivity;
import com.app.skzq.adapter.MainHomeAdapter;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TCarousel;
import com.app.skzq.bean.TPost;
import com.app.skzq.common.CommonFragment;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.SharedPreferencesUtil;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页：帖子查看模块
 */
public class MainHomeFragment extends CommonFragment {
    /**
     * Kept across onCreateView calls so the list, its adapter and the loaded posts survive when
     * the fragment's view is recreated.
     */
    private View rootView;// 缓存Fragment view
    private Button subscribe_btn;
    /**
     * Parameters for the post page requests, reused by every request. Each put overwrites its key,
     * and keys set by an earlier request stay in the map.
     */
    private HashMap<String, String> map;
    private PullToRefreshListView ptrLv;
    private AdView adView;

    /**
     * Filled by the task 1 answer; onImageClick reads it by the position the AdView reports.
     */
    private List<TCarousel> carouselList;

    /**
     * The adapter holds this same list, so it is cleared or appended to in place and then
     * notifyDataSetChanged redraws the rows.
     */
    private ArrayList<TPost> allPostList;
    private MainHomeAdapter adapter;
    private Map<String, String> carouselMap;

    /**
     * Created lazily and reused; every open overwrites all the extras it sets before starting the
     * activity.
     */
    private Intent intentPost, intentGroup;
    private Bundle bundle;
    /**
     * pageNO is the 1-based page to request. lastPageNo keeps the page from before a refresh so a
     * failed refresh can restore it. lastSize is the size of the last successful page: it starts
     * at -1, and 0 stops load-more.
     */
    private int pageNO = 1, lastSize = -1, lastPageNo;
    /**
     * True for a pull-down refresh and false for load-more; the result handlers read it to choose
     * between replacing and appending.
     */
    private boolean refreshLoad = false;
    private Toast mToast;
    /**
     * Read from shared preferences in chooseWhichToShow and passed to EditSubscribeActivity.
     */
    private String keyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate and wire listeners only on the first call; later calls reuse the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, null);
            this.initView();
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initView() {
        ptrLv = (PullToRefreshListView) rootView.findViewById(R.id.fragmentHome_ptrLv);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_homefragment, null);
        subscribe_btn = (Button) rootView.findViewById(R.id.fragmentHome_addSubscribe_btn);
        adView = (AdView) headerView.findViewById(R.id.homeFragment_adView);

        // The header sits after the pull-to-refresh header, which shifts every post row by two
        // positions in item clicks.
        ptrLv.getRefreshableView().addHeaderView(headerView);

        map = new HashMap<String, String>();

        allPostList = new ArrayList<TPost>();
        adapter = new MainHomeAdapter(getActivity(), allPostList);
        ptrLv.setAdapter(adapter);

        // getInt on these arguments gives 0 when "which_channel" is absent, which selects the
        // recommend channel.
        bundle = getArguments();

        // Called after the adapter is set so that the first results have a list to land in.
        chooseWhichToShow();

        adView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Keeps the carousel at 48% of its width, e.g. a width of 1080 gives 518 after the
                // int cast drops the .4. The listener stays registered and runs again on each
                // layout pass.
                int viewHeight = (int) (adView.getWidth() * 0.48);
                ViewGroup.LayoutParams params = adView.getLayoutParams();
                params.height = viewHeight;
                adView.setLayoutParams(params);
            }
        });
        subscribe_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Without a logged-in user, the login screen opens instead of the subscription
                // editor.
                if (WelcomeActivity.USER == null) {
                    startActivity(new Intent(getActivity(), LoginRegisterActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else {
                    Intent intent = new Intent(getActivity(), EditSubscribeActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("keyword", keyword);
                    startActivity(intent);
                }
            }
        });

        ptrLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 前两项为下拉刷新头和轮播头
                if (position > 1) {
                    // Removes the two header rows, e.g. position 5 maps to allPostList index 3.
                    int p = position - 2;
                    if (intentPost == null) {
                        intentPost = new Intent(getActivity(), PostsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    // The channel name comes from the activity's pager's current page, not from
                    // this fragment's argument.
                    intentPost.putExtra("which_post",
                            MainHomeActivity.userChannelList.get(MainHomeActivity.viewPager.getCurrentItem()).getName());
                    intentPost.putExtra("date", String.valueOf(allPostList.get(p).getPostDate().getTime()));
                    intentPost.putExtra("comefrom", allPostList.get(p).getSource());
                    intentPost.putExtra("title", allPostList.get(p).getTitle());
                    intentPost.putExtra("postId", allPostList.get(p).getPostId());
                    intentPost.putExtra("label", allPostList.get(p).getLabel());
                    intentPost.putExtra("followNum", "" + allPostList.get(p).getFollowNum());
                    intentPost.putExtra("treadNum", "" + allPostList.get(p).getTreadNum());
                    intentPost.putExtra("replyNum", "" + allPostList.get(p).getReplyNum());
                    intentPost.putExtra("summary", allPostList.get(p).getSummary());
                    intentPost.putExtra("postbarId", allPostList.get(p).getPostBarId());
                    intentPost.putExtra("readNum", "" + allPostList.get(p).getReadNum());
                    intentPost.putExtra("comefromurl", "" + allPostList.get(p).getSourceUrl());
                    // An empty image address sends an empty imgurl. Otherwise only the first
                    // "|"-separated segment is appended to the image endpoint.
                    if (allPostList.get(p).getImgAddress().equals("")) {
                        intentPost.putExtra("imgurl", "");
                    } else {
                        intentPost.putExtra("imgurl", UrlUtils.url("getImage") + getImgAddress(allPostList.get(p).getImgAddress()).get(0));
                    }
                    intentPost.putExtra("userid", allPostList.get(p).getUserId());
                    startActivity(intentPost);
                }

            }
        });

        ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh saves the current page and restarts from page 1, so a failed answer
                // can put the old page back.
                refreshLoad = true;
                lastPageNo = pageNO;
                pageNO = 1;
                // Same dispatch as chooseWhichToShow: 0 recommend, 1 subscribe, and any other
                // value is an index into the user's channel list.
                switch (bundle.getInt("which_channel")) {
                    case 0:
                        getRecommendData();
                        break;
                    case 1:
                        getSubscribeData();
                        break;
                    default:
                        getPostsData();
                        break;
                }
            }
        });

        ptrLv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Load-more request, so a successful answer appends rather than replaces.
                refreshLoad = false;
                // Only a page that came back empty stops paging. While lastSize is -1 or positive,
                // the next page is requested.
                if (lastSize == 0) {
                    mToast = ToastUtil.ToastActivity(mToast, "没有更多内容了", getActivity());
                } else {
                    // Advanced before the request; the failure paths in updateUI and
                    // updateUINoData step it back.
                    pageNO++;
                    switch (bundle.getInt("which_channel")) {
                        case 0:
                            getRecommendData();
                            break;
                        case 1:
                            getSubscribeData();
                            break;
                        default:
                            getPostsData();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Reads the saved keyword and starts the requests that fit the channel in the arguments:
     * channel 0 hides the subscribe button and loads the carousel (task 1, no parameters) and
     * recommended posts; channel 1 shows the button, loads subscribed posts only when a keyword is
     * saved, and resets MainHomeActivity.isChange so onResume does not rerun this; any other
     * channel loads that channel's news. onResume calls it again after a channel change. Any
     * exception is printed and stops the remaining steps.
     */
    private void chooseWhichToShow() {
        try {
            keyword = SharedPreferencesUtil.search(getActivity(), "keyword");
            switch (bundle.getInt("which_channel")) {
                case 0:
                    subscribe_btn.setVisibility(View.GONE);
                    getData(getActivity(), UrlUtils.url("carousel_getCarousels"), null, 1, false);
                    getRecommendData();
                    break;
                case 1:
                    subscribe_btn.setVisibility(View.VISIBLE);
                    if (!keyword.isEmpty()) {
                        getSubscribeData();
                    }
                    MainHomeActivity.isChange = false;
                    break;
                default:
                    subscribe_btn.setVisibility(View.GONE);
                    getPostsData();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取推荐信息
     */
    private void getRecommendData() {
        // Recommended posts need only the page number.
        map.put("PAGENO", String.valueOf(pageNO));
        getData(getContext(), UrlUtils.url("post_getRecommendPosts"), map, 2, false);
    }

    /**
     * 获取定制信息
     */
    private void getSubscribeData() {
        if (WelcomeActivity.USER != null) {
            // The keyword is read from shared preferences again here, so a change made in the
            // editor is sent even if the keyword field is stale.
            map.put("PAGENO", String.valueOf(pageNO));
            map.put("USERID", WelcomeActivity.USER.getUserId());
            map.put("KEYWORD", SharedPreferencesUtil.search(getActivity(), "keyword"));
            getData(getContext(), UrlUtils.url("post_getSubscribes"), map, 2, false);
        } else {
            // No request without a user: end the refresh and undo the page step as a failed load does.
            updateUINoData(2);
        }
    }

    /**
     * 除推荐和定制以外的每个频道的资讯
     */
    private void getPostsData() {
        map.put("PAGENO", String.valueOf(pageNO));
        // The channel argument is used directly as an index into the user's channel list; "TYPE"
        // is always "0" on this request.
        map.put("POSTBARID", MainHomeActivity.userChannelList.get(bundle.getInt("which_channel")).getChannelId());
        map.put("TYPE", "0");
        getData(getContext(), UrlUtils.url("post_getNews"), map, 2, false);
    }

    /**
     * 按 "|" 拆分图片地址
     */
    private List<String> getImgAddress(String imageAddress) {
        // Splits on "|", e.g. "a.jpg|b.jpg" gives ["a.jpg", "b.jpg"], "a.jpg|" gives ["a.jpg"],
        // "a||b" gives ["a", "", "b"], and an empty string gives an empty list.
        StringBuilder sb = new StringBuilder();
        char[] c = imageAddress.toCharArray();
        List<String> imgAddress = new ArrayList<>();
        for (int i = 0; i < c.length; i++) {
            if (!String.valueOf(c[i]).equals("|")) {
                sb.append(c[i]);
                // The last character closes the final segment, since no "|" follows it.
                if (i == c.length - 1)
                    imgAddress.add(sb.toString());
            } else {
                imgAddress.add(sb.toString());
                sb.delete(0, sb.length());
            }
        }
        return imgAddress;
    }

    @Override
    protected void updateUI(int whichtask, String result) {
        // The base class handling runs first, then the task number picks the branch.
        super.updateUI(whichtask, result);
        switch (whichtask) {
            case 1:
                // Carousel answer. Only RETURN_CODE "0001" counts as success; any other code, or
                // an empty list, leaves the AdView as it is.
                ReturnData dataCarousel = JSON.parseObject(result, ReturnData.class);
                if (dataCarousel.getRETURN_CODE().equals("0001")) {
                    carouselList = JSON.parseArray(dataCarousel.getDATA(), TCarousel.class);
                    if (carouselList != null && !carouselList.isEmpty()) {
                        ArrayList<String> urlList = new ArrayList<>(), titleList = new ArrayList<>();
                        for (TCarousel tCarousel : carouselList) {
                            urlList.add(tCarousel.getImgAddress());
                            titleList.add(tCarousel.getTitle());
                        }
                        // Titles and URLs are parallel lists in carouselList order, so a click
                        // position indexes carouselList directly.
                        adView.setImageResources(titleList, urlList, adViewListener);
                        adView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 2:
                ReturnData postData = JSON.parseObject(result, ReturnData.class);
                if (postData.getRETURN_CODE().equals("0001")) {
                    List<TPost> postList = JSON.parseArray(postData.getDATA(), TPost.class);
                    // A refresh replaces the list only when the new page has posts, so an empty
                    // refresh keeps the old ones on screen.
                    if (refreshLoad && !postList.isEmpty()) {
                        allPostList.clear();
                    }
                    // Load-more appends. A refresh appends to the list it has just cleared.
                    allPostList.addAll(postList);
                    adapter.notifyDataSetChanged();
                    // Recorded for onLastItemVisible; a page of 0 posts blocks further load-more.
                    lastSize = postList.size();
                } else {
                    // Failed answer: a refresh restores the page from before it, while load-more
                    // steps back one page, e.g. 3 to 2. Page 1 is never lowered.
                    if (refreshLoad) {
                        pageNO = lastPageNo;
                    } else {
                        if (pageNO > 1)
                            pageNO--;
                    }
                }
                // Only a pull-down shows the refresh indicator, so only a refresh ends it.
                if (refreshLoad)
                    ptrLv.onRefreshComplete();
                break;
            case 3:
                // Detail for a carousel item of type 0. Success fills the PostsActivity extras the
                // same way a list click does and returns; any other code falls through to the
                // retry toast.
                ReturnData carouselNews = JSON.parseObject(result, ReturnData.class);
                switch (carouselNews.getRETURN_CODE()) {
                    case "0001":
                        TPost carouselNewsPost = JSON.parseObject(carouselNews.getDATA(), TPost.class);
                        if (intentPost == null) {
                            intentPost = new Intent(getActivity(), PostsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        intentPost.putExtra("which_post",
                                MainHomeActivity.userChannelList.get(MainHomeActivity.viewPager.getCurrentItem()).getName());
                        intentPost.putExtra("date", String.valueOf(carouselNewsPost.getPostDate().getTime()));
                        intentPost.putExtra("comefrom", carouselNewsPost.getSource());
                        intentPost.putExtra("title", carouselNewsPost.getTitle());
                        intentPost.putExtra("postId", carouselNewsPost.getPostId());
                        intentPost.putExtra("label", carouselNewsPost.getLabel());
                        intentPost.putExtra("followNum", String.valueOf(carouselNewsPost.getFollowNum()));
                        intentPost.putExtra("treadNum", String.valueOf(carouselNewsPost.getTreadNum()));
                        intentPost.putExtra("replyNum", String.valueOf(carouselNewsPost.getReplyNum()));
                        intentPost.putExtra("summary", carouselNewsPost.getSummary());
                        intentPost.putExtra("postbarId", carouselNewsPost.getPostBarId());
                        intentPost.putExtra("readNum", String.valueOf(carouselNewsPost.getReadNum()));
                        intentPost.putExtra("comefromurl", String.valueOf(carouselNewsPost.getSourceUrl()));
                        if (carouselNewsPost.getImgAddress().isEmpty()) {
                            intentPost.putExtra("imgurl", "");
                        } else {
                            intentPost.putExtra("imgurl", UrlUtils.url("getImage") + getImgAddress(carouselNewsPost.getImgAddress()).get(0));
                        }
                        intentPost.putExtra("userid", carouselNewsPost.getUserId());
                        startActivity(intentPost);
                        return;
                }
                mToast = ToastUtil.ToastActivity(mToast, "获取失败,请重试", getActivity());
                break;
            case 4:
                // Detail for a carousel item of type 1, opened in GroupPostsActivity with its own
                // extra names. The count fields are converted with toString, and success returns
                // before the retry toast.
                ReturnData carouselCircle = JSON.parseObject(result, ReturnData.class);
                switch (carouselCircle.getRETURN_CODE()) {
                    case "0001":
                        TPost carouselCirclePost = JSON.parseObject(carouselCircle.getDATA(), TPost.class);
                        if (intentGroup == null) {
                            intentGroup = new Intent(getActivity(), GroupPostsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        intentGroup.putExtra("postid", carouselCirclePost.getPostId());
                        intentGroup.putExtra("posttitle", carouselCirclePost.getTitle());
                        intentGroup.putExtra("userlogo", carouselCirclePost.getUserLogo());
                        intentGroup.putExtra("time", String.valueOf(carouselCirclePost.getPostDate().getTime()));
                        intentGroup.putExtra("username", carouselCirclePost.getUserName());
                        intentGroup.putExtra("postbarname", carouselCirclePost.getPostBarName());
                        intentGroup.putExtra("readcount", carouselCirclePost.getReadNum().toString());
                        intentGroup.putExtra("replycount", carouselCirclePost.getReplyNum().toString());
                        intentGroup.putExtra("followcount", carouselCirclePost.getFollowNum().toString());
                        intentGroup.putExtra("summary", carouselCirclePost.getSummary());
                        intentGroup.putExtra("userid", carouselCirclePost.getUserId());
                        intentGroup.putExtra("postbarid", carouselCirclePost.getPostBarId());
                        if (carouselCirclePost.getImgAddress().isEmpty()) {
                            intentGroup.putExtra("imgurl", "");
                        } else {
                            intentGroup.putExtra("imgurl", UrlUtils.url("getImage") + getImgAddress(carouselCirclePost.getImgAddress()).get(0));
                        }
                        startActivity(intentGroup);
                        return;
                }
                mToast = ToastUtil.ToastActivity(mToast, "获取失败,请重试", getActivity());
                break;
            default:
                break;
        }

    }

    @Override
    protected void updateUINoData(int whichtask) {
        // Runs when a task returns no data; the task numbers match those in updateUI.
        super.updateUINoData(whichtask);
        switch (whichtask) {
            case 2:
                // The page counter is rolled back as on a failed answer in updateUI.
                if (refreshLoad) {
                    pageNO = lastPageNo;
                    ptrLv.onRefreshComplete();
                } else if (pageNO > 1)
                    pageNO--;
                break;
            // Carousel detail requests, tasks 3 and 4, only show a retry toast; a carousel request
            // (task 1) with no data changes nothing.
            case 3:
                mToast = ToastUtil.ToastActivity(mToast, "获取失败,请重试", getActivity());
                break;
            case 4:
                mToast = ToastUtil.ToastActivity(mToast, "获取失败,请重试", getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Tapping a carousel image fetches the full post by the item's number. Type 0 uses task 3,
     * which opens a normal post, and type 1 uses task 4, which opens a group post; any other type
     * does nothing. Both call the same endpoint with the true flag that list pages do not pass.
     */
    private AdView.AdViewListener adViewListener = new AdView.AdViewListener() {

        @Override
        public void onImageClick(int position, View imageView) {
            if (carouselList != null && !carouselList.isEmpty()) {
                // The map is reused and cleared, so each click sends only the POSTID.
                if (carouselMap == null) {
                    carouselMap = new HashMap<String, String>();
                } else {
                    carouselMap.clear();
                }
                String id = carouselList.get(position).getNumber();
                switch (carouselList.get(position).getType()) {
                    case 0:
                        carouselMap.put("POSTID", id);
                        getData(getActivity(), UrlUtils.url("post_getPost"), carouselMap, 3, true);
                        break;
                    case 1:
                        carouselMap.put("POSTID", id);
                        getData(getActivity(), UrlUtils.url("post_getPost"), carouselMap, 4, true);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // Image loading for carousel pages is delegated to DownloadPicUtils.
            DownloadPicUtils.homeDownloadImage(imageURL, imageView);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // A channel change clears the posts and reruns the channel setup from page 1.
        if (MainHomeActivity.isChange) {
            allPostList.clear();
            adapter.notifyDataSetChanged();
            pageNO = 1;
            chooseWhichToShow();
        }
        // The carousel cycles only while visible, which means channel 0 after a successful
        // carousel answer.
        if (adView.getVisibility() == View.VISIBLE) {
            adView.startImageCycle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with startImageCycle in onResume, under the same visibility check.
        if (adView.getVisibility() == View.VISIBLE) {
            adView.pushImageCycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same call as in onPause, made again when the fragment is destroyed while the carousel is
        // visible.
        if (adView.getVisibility() == View.VISIBLE) {
            adView.pushImageCycle();
        }
    }
}
