/*
 * Shows the prize exchange screen: a header with the activity period, the logged-in user's avatar,
 * name, points and card count, and a two-page pager that switches between a points page and a card
 * page. onCreate sets the layout and calls initView. initView starts a background thread that
 * compares network time with the mall's start and end dates to set the static activityState. When
 * a user is logged in, it also requests that user's cards as task 1. updateUI turns the reply into
 * the static cardNum and cardMap, which other classes can read, and asks the card fragment to
 * refresh if it exists. The tab buttons and the pager are kept in step through onClick and
 * MyOnPageChangeListener.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TUserCard;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.fragment.PrizeExchangeCardFragment;
import com.app.skzq.fragment.PrizeExchangeIntegralFragment;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DateFormatUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动主界面
 */
public class PrizeExchangeActivity extends CommonActivity implements View.OnClickListener{

    /**用来存储Activity(当前App的唯一性)*/
    public static PrizeExchangeActivity instance;

    /**
     * Pager pages in order: index 0 is the points fragment and index 1 is the card fragment.
     * onClick and onPageSelected use these same indexes, so reordering the list breaks both.
     */
    private List<Fragment> myFragmentList;

    /**当前所持兑换卡的数量及种类*/
    public static Map<String, Integer> cardMap = null;
    /**当前所持兑换卡的总数*/
    public static int cardNum = 0;
    /**标记当前活动是否开放  1:开放   0:即将开放   2:结束 */
    public static int activityState = 1;
    /**活动期限*/
    private TextView timeLimit_tv;
    /**按当前积分显示*/
    private TextView integral_text;
    /**积分*/
    private Button integral_btn;
    /**卡牌*/
    private Button card_btn;
    /**
     * Unlike the two tab buttons, this one never changes the pager page; it opens the card
     * library, or the login screen when no user is logged in.
     */
    private Button cardLib_btn;
    /**
     * Holds the two fragments in myFragmentList; its selected page drives the tab button styling.
     */
    private ViewPager viewPager;
    /**按钮文字的未被选中的颜色*/
    private int uncheck;

    /**
     * The layout is set and super.onCreate runs before initView, which uses the inherited
     * commonTitle_ views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_prizeexchange);
        super.onCreate(savedInstanceState);

        // Each new creation overwrites this static reference, so it points at the most recently
        // created screen.
        instance = this;

        initView();
    }

    /**
     * Binds views, starts the activity-state check, fills the header and starts the card request
     * when logged in. It then wires the buttons and builds the pager, starting on page 0.
     */
    private void initView(){
        commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
        commonTitle_title_tv.setText("奖品兑换");
        commonTitle_right_tv.setText("兑换记录");
        commonTitle_right_tv.setVisibility(View.VISIBLE);

        timeLimit_tv = (TextView)findViewById(R.id.prizeExchange_timeLimit_tv);
        CircleImageView head_clImage = (CircleImageView)findViewById(R.id.prizeExchange_head_clImage);
        TextView userName_text = (TextView)findViewById(R.id.prizeExchange_userName_text);
        integral_text = (TextView)findViewById(R.id.prizeExchange_integral_text);
        viewPager = (ViewPager)findViewById(R.id.prizeExchange_viewPager);
        integral_btn = (Button)findViewById(R.id.prizeExchange_integral_btn);
        card_btn = (Button)findViewById(R.id.prizeExchange_card_btn);
        cardLib_btn = (Button)findViewById(R.id.prizeExchange_cardLib_btn);


        //按网络时间判断活动状态
        new Thread(new Runnable() {
            // Runs off the main thread. Until it finishes, activityState keeps its previous value,
            // which is 1 on first load.
            public void run() {
                //获取网络时间
                long nowTime = DateFormatUtils.getNetworkTime();
                // Dates are compared as millisecond values. With start 100 and end 200, a time of
                // 50 gives 0, 150 gives 1 and 250 gives 2. A time equal to the start or the end
                // falls to the else branch and counts as open.
                if (nowTime < MainFoundActivity.mall.getStartDate().getTime())
                    activityState = 0;
                else if (nowTime > MainFoundActivity.mall.getEndDate().getTime())
                    activityState = 2;
                else
                    activityState = 1;
            }
        }).start();

        // MainFoundActivity.mall is dereferenced without a check, so it must be set before this
        // screen opens.
        timeLimit_tv.setText("活动期限:"+DateFormatUtils.getDateString(MainFoundActivity.mall.getStartDate())
                +" ~ "+DateFormatUtils.getDateString(MainFoundActivity.mall.getEndDate()));

        // With no user, the avatar, name and card request are skipped, and cardNum and cardMap
        // keep whatever static values they already had.
        if (WelcomeActivity.USER != null){
            //若用户有头像，则设置上该头像
            if (WelcomeActivity.USER.getImgAddress() != null && !WelcomeActivity.USER.getImgAddress().isEmpty()) {
                //重设用户头像
                DownloadPicUtils.refreshUserHeadPortrait(WelcomeActivity.USER.getImgAddress(),head_clImage);
            }

            // Only the name is set unconditionally; the avatar is replaced only when the image
            // address is non-empty.
            userName_text.setText(WelcomeActivity.USER.getName());

            //加载卡牌信息
            HashMap<String, String> map = new HashMap<>();
            // The request is keyed by user id; its reply comes back through updateUI with task id
            // 1.
            map.put("USERID", WelcomeActivity.USER.getUserId());
            getData(this, UrlUtils.url("prizeExchange_getUserCards"), map, 1, true);
        }

        // Opens the exchange record screen for a logged-in user and the login screen otherwise.
        // The check runs at click time, not at creation.
        commonTitle_right_tv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                //判断用户是否已登录，若已登录则转向兑换记录界面，若未登录则转向登录界面
                if (WelcomeActivity.USER != null){
                    Intent intentRecordExchange = new Intent(PrizeExchangeActivity.this,RecordExchangeActivity.class);
                    intentRecordExchange.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intentRecordExchange);
                }
                else{
                    startActivity(new Intent(PrizeExchangeActivity.this,LoginRegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
            }
        });
        integral_btn.setOnClickListener(this);
        card_btn.setOnClickListener(this);
        cardLib_btn.setOnClickListener(this);
        // A new list and new fragment instances are built on each initView call; the adapter reads
        // from this list.
        myFragmentList = new ArrayList<>();
        PrizeExchangeIntegralFragment integralFragment = new PrizeExchangeIntegralFragment();
        PrizeExchangeCardFragment cardFragment = new PrizeExchangeCardFragment();
        myFragmentList.add(integralFragment);
        myFragmentList.add(cardFragment);
        // Grey text colour for the unselected tab; the selected tab uses white.
        uncheck = Color.rgb(150,150,160);
        MyFragmentAdapter myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myFragmentAdapter);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        // Page 0 starts selected, so its button is made unclickable to match what
        // onPageSelected(0) sets.
        viewPager.setCurrentItem(0);
        integral_btn.setClickable(false);
    }

    /**
     * Only task 1, the user card list, is handled. Any other RETURN_CODE than "0001" is just
     * printed, leaving cardNum and cardMap unchanged.
     */
    @Override
    protected void updateUI(int whichtask, String result) {
        super.updateUI(whichtask, result);

        ReturnData returnData;

        switch (whichtask) {
            default:
                break;
            case 1:
                returnData = JSON.parseObject(result, ReturnData.class);

                switch (returnData.getRETURN_CODE()) {
                    case "0001":
                        // DATA holds a JSON object whose "userCard" field is the card array.
                        List<TUserCard> userCard_list = JSON.parseArray(JSONObject.parseObject(returnData.getDATA()).getString("userCard"), TUserCard.class);
                        // cardNum counts every returned record, while cardMap below counts only
                        // state 1. For cards A(state 1), A(state 1) and B(state 0), cardNum is 3
                        // and cardMap is {A=2}.
                        cardNum = userCard_list.size();
                        // USER was non-null when the request was sent, since the request is only
                        // made for a logged-in user.
                        integral_text.setText("积分:"+WelcomeActivity.USER.getIntegral()+"     卡牌:"+cardNum+"张");
                        // A fresh map replaces the old one, so counts never carry over from an
                        // earlier reply.
                        cardMap = new HashMap<>();
                        /**过滤卡牌类型、数量，封入Map对象中*/
                        for (int i = 0; i < userCard_list.size(); i++){
                            TUserCard card = userCard_list.get(i);
                            if (card.getState() == 1){
                                if (cardMap.get(card.getCardId()) == null)
                                    cardMap.put(card.getCardId(),1);
                                else{
                                    // Repeated card ids raise the stored count by one; the first
                                    // occurrence is stored as 1 above.
                                    Integer integer = cardMap.get(card.getCardId());
                                    integer ++;
                                    cardMap.put(card.getCardId(),integer);
                                }
                            }
                        }
                        // Pecf is a static fragment reference. When it is still null, the card
                        // page is not told to refresh here.
                        if (PrizeExchangeCardFragment.Pecf != null) {
                            PrizeExchangeCardFragment.Pecf.UpdateAdapter();
                        }
                        break;

                    default:
                        System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
                        break;
                }
                break;
        }
    }

    /**
     * No task is handled beyond the base class, so a no-data reply leaves the header and card data
     * as they were.
     */
    @Override
    protected void updateUINoData(int whichtask) {
        super.updateUINoData(whichtask);

        switch (whichtask) {
            default:
                break;
        }
    }

    /**
     * The tab buttons only move the pager; their colours and clickability change in
     * onPageSelected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.prizeExchange_integral_btn:
                viewPager.setCurrentItem(0);
                break;
            case R.id.prizeExchange_card_btn:
                viewPager.setCurrentItem(1);
                break;
            case R.id.prizeExchange_cardLib_btn:
                if (WelcomeActivity.USER != null){
                    startActivity(new Intent(this,CardLibraryActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else{
                    startActivity(new Intent(this,LoginRegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                }
                break;
        }
    }


    /**
     * Re-reads USER's points and the static cardNum each time the screen returns, so the header
     * shows values changed elsewhere. integral_text is already bound because onCreate runs first.
     */
    @Override
    public void onResume(){
        super.onResume();

        if (WelcomeActivity.USER != null) {
            integral_text.setText("积分:"+WelcomeActivity.USER.getIntegral()+"     卡牌:"+cardNum+"张");
        }

        // Pairs with the onPause call below for analytics session tracking.
        MobclickAgent.onResume(PrizeExchangeActivity.this);
    }

    @Override
    public void onPause(){
        super.onPause();

        MobclickAgent.onPause(PrizeExchangeActivity.this);
    }

    /**
     * Serves the fixed fragments from myFragmentList. FragmentPagerAdapter keeps created fragments
     * in the FragmentManager and calls getItem only for a page it has not yet created.
     */
    private class MyFragmentAdapter extends FragmentPagerAdapter{

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return myFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return myFragmentList.size();
        }

        @Override
        public int getItemPosition(Object object){
            // Defers to the base class, which by default reports every page as unchanged, so the
            // pager does not re-create pages on notifyDataSetChanged.
            return super.getItemPosition(object);
        }
    }

    /**
     * Restyles the two tab buttons whenever a page becomes selected, by either swiping or a button
     * click. Only the scrolled-to page matters; the scroll callbacks are empty.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0:
                    //在选中积分页时，积分按钮的背景色及文字颜色要相应更改
                    integral_btn.setBackgroundResource(R.drawable.prizeexchange_selectedtab_bg);
                    card_btn.setBackgroundResource(R.drawable.bg_prizeexchange_unchecktab);
                    integral_btn.setTextColor(ColorUtils.WHITE);
                    card_btn.setTextColor(uncheck);

                    // The button of the selected page is disabled so clicking it again does
                    // nothing, and the other is re-enabled.
                    integral_btn.setClickable(false);
                    card_btn.setClickable(true);

                    break;
                case 1:
                    //在选中卡牌页时，卡牌按钮的背景色及文字颜色要相应更改
                    card_btn.setBackgroundResource(R.drawable.prizeexchange_selectedtab_bg);
                    integral_btn.setBackgroundResource(R.drawable.bg_prizeexchange_unchecktab);
                    card_btn.setTextColor(ColorUtils.WHITE);
                    integral_btn.setTextColor(uncheck);

                    card_btn.setClickable(false);
                    integral_btn.setClickable(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}
