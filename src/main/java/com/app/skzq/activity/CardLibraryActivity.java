/*
 * Shows the logged-in user's card collection as an expandable list, grouped by each card's group
 * name, with an extra leading group for cards not yet turned over. initView requests the user's
 * cards as task 1, and updateUI builds groupMap, groupList and the static cardMap of owned counts,
 * then installs the adapter and expands every group. Each group has one child row holding a grid
 * whose adapter reads those same shared collections by group name. Tapping an unturned card sends
 * task 2, animates it and raises the counts here and in PrizeExchangeActivity.cardMap. Tapping any
 * other card opens a detail dialog with request code 4, and a result of 1 opens the share popup
 * for the card saved on that tap.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TCard;
import com.app.skzq.bean.TUserCard;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.CardRotateAnimation;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.SkzqShareTool;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卡牌库
 */
public class CardLibraryActivity extends CommonActivity {
    
    /**
     * One header is shown per entry in groupList, and each header has a single grid row under it.
     */
    private ExpandableListView expandable;
    
    /**
     * Maps a group name to its cards in the order the server sent them; it is filled in updateUI
     * and looked up by name from the grid adapters.
     */
    private Map<String, List<TCard>> groupMap;

    /**
     * Kept so onResume and card taps can call notifyDataSetChanged; it stays null until a load
     * succeeds.
     */
    private ExpandableBaseAdapter adapter;
    
    /**
     * 记录每种卡的用户拥有数量
     */
    public static Map<String, Integer> cardMap;
    
    private RelativeLayout tips_relative;
    
    /**
     * Group names in first-seen order, with turnCard inserted at index 0 when unturned cards
     * exist, so a group's position here is its position in the list.
     */
    private List<String> groupList;
    
    private Toast mToast;
    
    /**
     * User cards whose state was 0 at load time. Turned cards stay in this list with state set to
     * 1, so positions in the turn-over group never shift. It stays null when the user has no
     * cards.
     */
    private List<TUserCard> unknownCard;

    /**
     * Header text for the extra group, also used as a key: any group name equal to it is read from
     * unknownCard instead of groupMap.
     */
    private String turnCard = "我要翻牌";
    
    /**
     * 弹窗
     */
    private PopupWindow popupWindow;
    
    /**
     * maskV is shown while the share popup is open and hidden by the popup's dismiss listener;
     * parentV is the view the popup is anchored to.
     */
    private View maskV;
    private View parentV;
    
    /**
     * Used as both the title and the description for the share targets.
     */
    private String shareTitle = "欧洲杯球星卡免费送!集齐8张就能召唤iPhone6!";
    /**
     * cardId and shareImg are overwritten on each card tap before the detail dialog opens, so a
     * later share result always shares the most recently tapped card.
     */
    private String cardId;
    private String shareImg;
    
    /**
     * A static flag that other screens can set; onResume refreshes the list once and then clears
     * it.
     */
    public static boolean updateAdapter = false;
    
    /**
     * Request parameters reused for every state update; only USERCARDID is overwritten on each
     * tap.
     */
    private HashMap<String, String> hashMap;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initView runs after both, so the views it
        // looks up, including the base-class title text, are already in place.
        setContentView(R.layout.activity_cardlibrary);
        super.onCreate(savedInstanceState);
        initView();
    }
    
    private void initView(){
        this.findViewById(R.id.cardLibrary_top).setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
        
        commonTitle_title_tv.setText("卡牌库");
        expandable = (ExpandableListView) findViewById(R.id.cardLibrary_expandable);
        tips_relative = (RelativeLayout) findViewById(R.id.cardLibary_tips_relative);
        
        //弹窗
        maskV = findViewById(R.id.cardLibrary_maskV);
        parentV = findViewById(R.id.cardLibrary_parentV);
        
        // Without a user only a toast is shown and no request is sent, so the list stays empty and
        // adapter stays null.
        if(WelcomeActivity.USER == null){//用户未登录
            mToast = ToastUtil.ToastActivity(mToast, "您还没有登录,请返回登录", CardLibraryActivity.this);
        }else{
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("USERID", WelcomeActivity.USER.getUserId());
            // Task id 1 routes the reply to case 1 in updateUI and updateUINoData.
            getData(this, UrlUtils.url("prizeExchange_getUserCards"), map, 1, true);
        }
        
        // Returning true consumes every group click, so groups cannot be collapsed and stay
        // expanded as updateUI left them.
        expandable.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }
    
    @Override
    protected void updateUI(int whichtask, String result) {
        super.updateUI(whichtask, result);
        // Task 1 is the initial card load, and task 2 is the state update sent when a card is
        // turned.
        switch (whichtask) {
        case 1:
            ReturnData returnData = JSON.parseObject(result, ReturnData.class);
            switch (returnData.getRETURN_CODE()) {
            // Only RETURN_CODE "0001" builds the list; any other code shows the failure toast and
            // logs the code.
            case "0001":
                JSONObject jsObj = JSONObject.parseObject(returnData.getDATA());
                List<TCard> card_list = JSON.parseArray(jsObj.getString("card"), TCard.class);
                List<TUserCard> userCard_list = JSON.parseArray(jsObj.getString("userCard"), TUserCard.class);
                //将card分组
                groupMap = new HashMap<String, List<TCard>>();
                groupList = new ArrayList<String>();
                cardMap = new HashMap<String, Integer>();
                for(int i=0; i<card_list.size(); i++){
                    TCard card = card_list.get(i);
                    String groupName = card.getGroupName();
                    List<TCard> list = groupMap.get(groupName);
                    // A name is appended to groupList only when it is first seen, so groups keep
                    // the order of their first card.
                    if(list == null){
                        groupList.add(groupName);
                        list = new ArrayList<TCard>();
                    }
                    list.add(card);
                    groupMap.put(groupName, list);
                    // Every known card starts at 0, so the increments below and the grid's zero
                    // check have a value to work with.
                    cardMap.put(card.getCardId(), 0);
                }
                //将userCard分组
                if(userCard_list !=null && userCard_list.size() != 0){
                    unknownCard = new ArrayList<TUserCard>();
                    for(int i =0; i<userCard_list.size(); i++){
                        TUserCard userCard = userCard_list.get(i);
                        // State 0 cards go to the turn-over group without being counted, and any
                        // other state adds one. Example: two turned copies of card X make cardMap
                        // X = 2.
                        if(userCard.getState() == 0){//未翻牌
                            unknownCard.add(userCard);
                        }else{
                            Integer number = cardMap.get(userCard.getCardId());
                            number+=1;
                            cardMap.put(userCard.getCardId(), number);
                        }
                    }
                }
                // The turn-over group goes first, which shifts every other group down by one
                // position.
                if(unknownCard != null && unknownCard.size() != 0){
                    groupList.add(0, turnCard);
                }
                tips_relative.setVisibility(View.VISIBLE);
                adapter = new ExpandableBaseAdapter();
                expandable.setAdapter(adapter);
                // Each group is expanded once here; because group clicks are consumed, they stay
                // open.
                for (int i = 0; i < groupList.size(); i++) {
                    expandable.expandGroup(i);
                }
                
                break;
            default:
                mToast = ToastUtil.ToastActivity(mToast, "拉取卡牌失败,请返回重试", CardLibraryActivity.this);
                System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
                break;
            }
            break;
        // The reply to a state update is only logged. The tap has already changed the local state
        // whatever the server answers.
        case 2:
            ReturnData returnData2 = JSON.parseObject(result, ReturnData.class);
            System.out.println("RETURN_CODE():" + returnData2.getRETURN_CODE());
            break;
        }
    }
    
    @Override
    protected void updateUINoData(int whichtask) {
        super.updateUINoData(whichtask);
        // A task that yields no data shows the failure toast for the card load and only logs for
        // the state update.
        switch (whichtask) {
        case 1:
            mToast = ToastUtil.ToastActivity(mToast, "拉取卡牌失败,请返回重试", CardLibraryActivity.this);
            break;
        case 2:
            System.out.println("--e2--");
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4 is the detail dialog opened from a card tap; a result of 1 from it opens the
        // share panel.
        if(requestCode == 4 && resultCode ==1){//分享
            // The first share builds the popup, and later ones show the same instance again at the
            // same anchor.
            if(popupWindow == null){
                ShowPopupWindow();
            }else{
                popupWindow.showAtLocation(parentV, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
            }
            maskV.setVisibility(View.VISIBLE);
        }
    }
    
    /** 展示PopupWindow */
    private void ShowPopupWindow() {
        View popupView = LayoutInflater.from(CardLibraryActivity.this).inflate(R.layout.popupwindow_share, null);
        // The popup is full width, and its height wraps the share layout.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Being focusable and touchable outside, with a background drawable set, lets a tap
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(parentV, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
        // The mask is hidden however the popup closes, whether by cancel, an outside tap or back.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskV.setVisibility(View.GONE);
            }
        });
        popupView.findViewById(R.id.sharePopup_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        // Each share link is the card_getCardWithHtml URL plus a CARDID query, and the image is
        // the getImage URL plus shareImg. Both are read at click time, so they follow the latest
        // tapped card.
        popupView.findViewById(R.id.sharePopup_weixin_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 分享到微信
                SkzqShareTool.weixin2(CardLibraryActivity.this, shareTitle, shareTitle, UrlUtils.url("getImage")+shareImg, UrlUtils.url("card_getCardWithHtml")+"?CARDID="+cardId);
            }
        });
        popupView.findViewById(R.id.sharePopup_pengyouquan_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 分享到朋友圈
                SkzqShareTool.pengyouquan2(CardLibraryActivity.this, shareTitle, shareTitle, UrlUtils.url("getImage")+shareImg, UrlUtils.url("card_getCardWithHtml")+"?CARDID="+cardId);
            }
        });
        // This target gets the title and link joined into one text, plus the image URL.
        popupView.findViewById(R.id.sharePopup_weibo_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 分享到微博
                SkzqShareTool.weibo(CardLibraryActivity.this, shareTitle+UrlUtils.url("card_getCardWithHtml")+"?CARDID="+cardId, UrlUtils.url("getImage")+shareImg);
            }
        });
        popupView.findViewById(R.id.sharePopup_qq_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 分享到QQ
                SkzqShareTool.qq2(CardLibraryActivity.this,shareTitle,shareTitle, UrlUtils.url("getImage")+shareImg, UrlUtils.url("card_getCardWithHtml")+"?CARDID="+cardId);
            }
        });
        popupView.findViewById(R.id.sharePopup_kongjian_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 分享到空间
                SkzqShareTool.kongjian2(CardLibraryActivity.this,shareTitle,shareTitle, UrlUtils.url("getImage")+shareImg, UrlUtils.url("card_getCardWithHtml")+"?CARDID="+cardId);
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is consumed here, so a refresh happens at most once per setting.
        if(updateAdapter){
            if(adapter !=null){
                adapter.notifyDataSetChanged();
            }
            updateAdapter = false;
        }
        // Starts analytics page tracking, which is paired with the end calls in onPause.
        MobclickAgent.onPageStart("关于我们");
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关于我们");
        MobclickAgent.onPause(this);
    }
    
    /**
     * Builds one group per groupList entry, and each group has exactly one child holding the card
     * grid.
     */
    private class ExpandableBaseAdapter extends BaseExpandableListAdapter{

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        /**
         * Views are built from groupList by position, so no item objects or distinct ids are
         * returned, and hasStableIds is false.
         */
        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String groupName = groupList.get(groupPosition);
            GroupViewHolder groupViewHolder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(CardLibraryActivity.this).inflate(R.layout.item_cardlibrary_group, null);
                groupViewHolder = new GroupViewHolder(convertView);
                convertView.setTag(groupViewHolder);
            }else{
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            groupViewHolder.initView(groupName);
            return convertView;
        }
        
        @SuppressWarnings("unused")
        private class GroupViewHolder{
            private TextView teamName_text;
            public GroupViewHolder(View convertView){
                teamName_text = (TextView) convertView.findViewById(R.id.itemCardLibraryGroup_teamName_text);
            }
            private void initView(String groupName){
                teamName_text.setText(groupName);
            }
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            String groupName = groupList.get(groupPosition);
            ChildViewHolder childViewHolder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(CardLibraryActivity.this).inflate(R.layout.item_cardlibrary_child, null);
                childViewHolder = new ChildViewHolder(convertView);
                convertView.setTag(childViewHolder);
            }else{
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            childViewHolder.initView(groupName);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
        
        @SuppressWarnings("unused")
        private class ChildViewHolder{
            private NoScrollGridView nsGrid;
            public ChildViewHolder(View convertView){
                nsGrid = (NoScrollGridView) convertView.findViewById(R.id.itemCardLibraryChild_nsGrid);
            }
            private void initView(String groupName){
                nsGrid.setAdapter(new ExpandableChildBaseAdapter(groupName));
            }
        }
    }
    
    /**
     * Feeds one group's grid: the turn-over group reads unknownCard, and every other group reads
     * its list from groupMap.
     */
    private class ExpandableChildBaseAdapter extends BaseAdapter{
        
        private String groupName;
        
        public ExpandableChildBaseAdapter(String groupName){
            super();
            this.groupName=groupName;
        }

        @Override
        public int getCount() {
            int count;
            // The turn-over group's count includes cards already turned in this session, since
            // they remain in unknownCard.
            if(groupName.equals(turnCard)){
                count = unknownCard.size();
            }else{
                count = groupMap.get(groupName).size();
            }
            return count;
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
            ViewHolder viewHolder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(CardLibraryActivity.this).inflate(R.layout.item_cardlibrary_childitem, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.initView(position);
            return convertView;
        }
        
        private class ViewHolder{
            private ImageView card_image;
            private TextView cardNum_text;
            private View cardcover;
            public ViewHolder(View convertView){
                card_image = (ImageView) convertView.findViewById(R.id.itemCardlibraryChildItem_card_image);
                cardNum_text = (TextView) convertView.findViewById(R.id.itemCardlibraryChildItem_cardNum_text);
                cardcover = convertView.findViewById(R.id.itemCardlibraryChildItem_cardcover);
            }
            /**
             * In normal groups this loads the image and shows either the owned count or the cover.
             * In the turn-over group an image is loaded only once the card's state is 1.
             */
            private void initView(final int position){
                if(!groupName.equals(turnCard)){
                    final TCard card = groupMap.get(groupName).get(position);
                    DownloadPicUtils.getCardPic(card.getImgAddress(), card_image);
                    Integer cardNum = cardMap.get(card.getCardId());
                    // A count of 0 means the card is not owned, so the cover is shown and the
                    // count hidden. Example: a value of 2 hides the cover and shows "2".
                    if(cardNum == 0){//未拥有
                        cardNum_text.setVisibility(View.GONE);
                        cardcover.setVisibility(View.VISIBLE);
                    }else{
                        cardcover.setVisibility(View.GONE);
                        cardNum_text.setText(cardNum.toString());
                        cardNum_text.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(unknownCard.get(position).getState() == 1){//已翻牌
                        DownloadPicUtils.getCardPic(unknownCard.get(position).getImgAddress(), card_image);
                    }
                }
                card_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(groupName.equals(turnCard)){//翻牌分组
                            TUserCard tUserCard = unknownCard.get(position);
                            // Turning a card sends the state update as task 2, plays the flip
                            // animation, loads the card's image and marks it state 1 in place. It
                            // then adds one to its owned count.
                            if(tUserCard.getState() == 0){
                                if(hashMap == null){
                                    hashMap = new HashMap<String, String>();
                                }
                                hashMap.put("USERCARDID", tUserCard.getUserCardId());
                                getData(CardLibraryActivity.this, UrlUtils.url("sign_updateUserCardState"), hashMap, 2, false);
                                // The flip pivots on the image's centre; a 200×300 view gives a
                                // pivot of (100, 150).
                                float cX = card_image.getWidth()/2.0f;  
                                float cY = card_image.getHeight()/2.0f;
                                CardRotateAnimation rotateAnim = new CardRotateAnimation(cX, cY,true);  
                                card_image.startAnimation(rotateAnim);
                                DownloadPicUtils.getCardPic(tUserCard.getImgAddress(), card_image);
                                tUserCard.setState(1);
                                unknownCard.set(position, tUserCard);
                                Integer newNum = cardMap.get(tUserCard.getCardId());
                                newNum += 1;
                                cardMap.put(tUserCard.getCardId(), newNum);
                                // The prize exchange map is updated only if it has already been
                                // built there; a card missing from it starts at 1.
                                if(PrizeExchangeActivity.cardMap !=null){
                                    Integer exchangeMapInteger = PrizeExchangeActivity.cardMap.get(tUserCard.getCardId());
                                    if(exchangeMapInteger !=null){
                                        exchangeMapInteger += 1;
                                        PrizeExchangeActivity.cardMap.put(tUserCard.getCardId(), exchangeMapInteger);
                                    }else{
                                        PrizeExchangeActivity.cardMap.put(tUserCard.getCardId(), 1);
                                    }
                                }
                                // The refresh rebuilds every grid, so the turned card's own group
                                // now shows the raised count and no cover.
                                adapter.notifyDataSetChanged();
                            }else if(tUserCard.getState() == 1){//已翻牌
                                // An already-turned card opens the same detail dialog as a card in
                                // a normal group.
                                Intent intent = new Intent(CardLibraryActivity.this, DialogCardDetailActivity.class);
                                intent.putExtra("flag", 2);
                                intent.putExtra("image", tUserCard.getImgAddress());
                                intent.putExtra("cardNum", cardMap.get(tUserCard.getCardId()));
                                intent.putExtra("cardId", tUserCard.getCardId());
                                cardId = tUserCard.getCardId();
                                shareImg = tUserCard.getImgAddress();
                                // REORDER_TO_FRONT brings an existing dialog instance forward
                                // instead of stacking a new one.
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivityForResult(intent, 4);
                            }
                        }else{
                            //传进去未拥有和已拥有的
                            TCard tCard = groupMap.get(groupName).get(position);
                            // Normal groups open the dialog even when the count is 0, passing
                            // owned and unowned cards alike.
                            Intent intent = new Intent(CardLibraryActivity.this, DialogCardDetailActivity.class);
                            intent.putExtra("flag", 2);
                            intent.putExtra("image", tCard.getImgAddress());
                            intent.putExtra("cardNum", cardMap.get(tCard.getCardId()));
                            intent.putExtra("cardId", tCard.getCardId());
                            cardId = tCard.getCardId();
                            shareImg = tCard.getImgAddress();
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivityForResult(intent, 4);
                        }
                    }
                });
            }
        }
    }
}
