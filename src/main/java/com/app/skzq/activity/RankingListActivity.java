/*
 * Shows a league's team standings and top-scorer list. onCreate reads the TLeague from the intent
 * extra "LEAGUE" and picks a season string from the league name. It then requests standings as
 * task 1, only for type 0 leagues, and scorers as task 2, both with the same parameters. updateUI
 * and updateUINoData fill the two ListViews through their adapters and count finished tasks in
 * dialogState, dismissing the loading dialog when it reaches 2. A skipped standings request is
 * counted as finished up front, so the dialog still closes after the scorer reply alone. Both
 * adapters colour the first three rows with the main colour and the rest grey.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TLeague;
import com.app.skzq.bean.TPersonalData;
import com.app.skzq.bean.TTeamIntegral;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.DownloadPicUtils;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 排行榜界面
 */
public class RankingListActivity extends CommonActivity {

    /**加载对话框*/
    private LoadingDialog dialog;
    /**当前联赛*/
    private TLeague league;
    /**赛季*/
    private String season;
    /**球队积分数组*/
    private List<TTeamIntegral> teamRanking_array;
    /**射手榜数组*/
    private List<TPersonalData> personalData_array;
    /**
     * Title of the standings section; hidden together with ranking_linear when the league type is
     * not 0.
     */
    private TextView ranking_text;
    /**
     * Container of the standings section, hidden when no standings are requested.
     */
    private LinearLayout ranking_linear;
    /**
     * Team standings list; gets its adapter only on a "0001" reply to task 1.
     */
    private ListView teamRanking_NSlistview;
    /**
     * Top-scorer list; gets its adapter only on a "0001" reply to task 2.
     */
    private ListView topScorer_NSlistview;
    /**Dialog加载是否完毕的标记，当值为2时，证明两个界面都加载完毕，可以取消Dialog*/
    private int dialogState = 0;

    /**
     * The layout is set before super.onCreate, and the inherited title view is used after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rankinglist);
        super.onCreate(savedInstanceState);

        // The extra must be a non-null TLeague, since its name is read at once without a check.
        league = (TLeague) getIntent().getSerializableExtra("LEAGUE");
        commonTitle_title_tv.setText(league.getLeagueName());
        dialog = new LoadingDialog(RankingListActivity.this);

        // Views are bound before the type check below, because that branch hides ranking_text and
        // ranking_linear.
        initView();
        //若联赛为“中超”、“亚冠”或“欧洲杯”时，赛季会与其他联赛不同
        if (league.getLeagueName().equals("中超") || league.getLeagueName().equals("亚冠") || league.getLeagueName().equals("欧洲杯")){
            // "中超", "亚冠" and "欧洲杯" get "2016"; every other league name gets "2015-2016". The match
            // is by exact string equality.
            season = "2016";
        }
        else{
            season = "2015-2016";
        }

        //加载排行榜
        final HashMap<String,String> rankingParams = new HashMap<>();
        // Both requests send this same map of league name and season.
        rankingParams.put("LEAGUENAME",league.getLeagueName());
        rankingParams.put("COMPETITIONSEASON",season);
        //type为0时才加载“积分榜”,否则隐藏。
        if (league.getType() == 0){
            // Task 1's reply goes to updateUI or updateUINoData with whichtask 1.
            getData(RankingListActivity.this, UrlUtils.url("match_getTeamIntegrals"), rankingParams, 1, false);
        }
        else{
            ranking_text.setVisibility(View.GONE);
            ranking_linear.setVisibility(View.GONE);
            // Counts the skipped standings task as finished, so the single scorer reply brings
            // dialogState to 2.
            dialogState ++;
        }
        // Scorers are requested for every league type.
        getData(RankingListActivity.this, UrlUtils.url("match_getPersonalDatas"), rankingParams, 2, false);
    }

    private void initView(){
        ranking_text = (TextView)findViewById(R.id.rankingList_ranking_text);
        ranking_linear = (LinearLayout)findViewById(R.id.rankingList_ranking_linear);
        teamRanking_NSlistview = (ListView)findViewById(R.id.rankingList_teamRanking_NSlistview);
        topScorer_NSlistview = (ListView)findViewById(R.id.rankingList_topScorer_NSlistview);
    }

    /**
     * The reply is parsed once before the switch and used by both tasks. dialogState rises after
     * each task whether or not the code was "0001", so an error still lets the dialog close. For a
     * type 0 league, the first reply gives 1 and the second gives 2, in either order.
     */
    @Override
    protected void updateUI(int whichtask, String result) {
        super.updateUI(whichtask, result);

        ReturnData returnData = JSON.parseObject(result, ReturnData.class);

        switch (whichtask) {
            default:
                break;
            case 1:
                switch (returnData.getRETURN_CODE()){
                    case "0001":
                        // DATA is a JSON array of team standings, kept in list order, which
                        // becomes the displayed rank order.
                        teamRanking_array = JSON.parseArray(returnData.getDATA(), TTeamIntegral.class);
                        teamRanking_NSlistview.setAdapter(new TeamRankingAdapter());
                        break;
                    default:
                        // On an error code the list keeps no adapter and stays empty, and a short
                        // toast tells the user.
                        Toast.makeText(RankingListActivity.this, "排行榜加载出错", Toast.LENGTH_SHORT).show();
                        System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
                        break;
                }
                dialogState++;
                if (dialogState == 2) {
                    dialog.dismiss();
                }
                break;
            case 2:
                switch (returnData.getRETURN_CODE()){
                    case "0001":
                        // DATA is a JSON array of scorer records, shown in the order received.
                        personalData_array = JSON.parseArray(returnData.getDATA(), TPersonalData.class);
                        topScorer_NSlistview.setAdapter(new TopScorerAdapter());
                        break;
                    default:
                        Toast.makeText(RankingListActivity.this, "射手榜加载出错", Toast.LENGTH_SHORT).show();
                        System.out.println("RETURN_CODE():" + returnData.getRETURN_CODE());
                        break;
                }
                dialogState++;
                if (dialogState == 2) {
                    dialog.dismiss();
                }
                break;
        }
    }

    /**
     * A reply without data still counts toward dialogState, so the dialog closes even when one or
     * both lists stay empty.
     */
    @Override
    protected void updateUINoData(int whichtask) {
        super.updateUINoData(whichtask);

        switch (whichtask) {
            default:
                break;
            case 1:
                dialogState++;
                if (dialogState == 2) {
                    dialog.dismiss();
                }
                break;
            case 2:
                dialogState++;
                if (dialogState == 2) {
                    dialog.dismiss();
                }
                break;
        }
    }

    /**
     * Starts page tracking under "联赛排行榜"; onPause ends it with the same name, so the two strings
     * must stay equal.
     */
    @Override
    public void onResume(){
        super.onResume();

        MobclickAgent.onPageStart("联赛排行榜");
        MobclickAgent.onResume(RankingListActivity.this);
    }

    @Override
    public void onPause(){
        super.onPause();

        MobclickAgent.onPageEnd("联赛排行榜");
        MobclickAgent.onPause(RankingListActivity.this);
    }

    /**
     * Rows come only from getView; getItem and getItemId return null and 0 and carry no row data.
     */
    private class TeamRankingAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // The adapter is created only after teamRanking_array is assigned, so the list is set
            // when this runs.
            return teamRanking_array.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TTeamIntegral integral = teamRanking_array.get(position);
            ViewHolder holder;

            if (convertView == null){
                // Inflated with a null parent; the lint warning for this is suppressed above.
                convertView = LayoutInflater.from(RankingListActivity.this).inflate(R.layout.item_rankinglist_teamranking,null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }

            holder.initView(integral,position);

            return convertView;
        }

        /**
         * Caches the views of one standings row for reuse across positions.
         */
        private class ViewHolder{
            /**排名*/
            private TextView ranking_text;
            /**球队名*/
            private TextView teamName_text;
            /**胜*/
            private TextView win_text;
            /**平*/
            private TextView tie_text;
            /**负*/
            private TextView negative_text;
            /**积分*/
            private TextView integral_text;
            /**队标*/
            private ImageView logo_image;

            private ViewHolder (View convertView){
                ranking_text = (TextView)convertView.findViewById(R.id.itemRankingListTeamRanking_ranking_text);
                teamName_text = (TextView)convertView.findViewById(R.id.itemRankingListTeamRanking_teamName_text);
                win_text =(TextView)convertView.findViewById(R.id.itemRankingListTeamRanking_win_text);
                tie_text = (TextView)convertView.findViewById(R.id.itemRankingListTeamRanking_tie_text);
                negative_text = (TextView)convertView.findViewById(R.id.itemRankingListTeamRanking_negative_text);
                integral_text = (TextView)convertView.findViewById(R.id.itemRankingListTeamRanking_integral_text);
                logo_image = (ImageView)convertView.findViewById(R.id.itemRankingListTeamRanking_logo_image);
            }

            /**
             * Colours and text are set on every call because a recycled row may carry another
             * position's state. When the logo address is empty, or a stat field is null, the
             * matching view is left as it was.
             */
            private void initView(TTeamIntegral integral,int position){
                //显示球队队标
                String logoAddress = integral.getLogoAddress();
                if (logoAddress != null && logoAddress.length() != 0){
                    DownloadPicUtils.matchDownloadImage(integral.getLogoAddress(),logo_image);
                }


                // Positions 0 to 2 are ranks 1 to 3 and use the main colour. Position 3, rank 4,
                // switches every field back to grey.
                if (position < 3){
                    ranking_text.setBackgroundColor(getResources().getColor(R.color.main_color));
                    ranking_text.setTextColor(getResources().getColor(R.color.white));
                    teamName_text.setTextColor(getResources().getColor(R.color.main_color));
                    win_text.setTextColor(getResources().getColor(R.color.main_color));
                    tie_text.setTextColor(getResources().getColor(R.color.main_color));
                    negative_text.setTextColor(getResources().getColor(R.color.main_color));
                    integral_text.setTextColor(getResources().getColor(R.color.main_color));
                }
                else{
                    ranking_text.setBackgroundColor(getResources().getColor(R.color.bg_ranking_item));
                    ranking_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
                    teamName_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
                    win_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
                    tie_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
                    negative_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
                    integral_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
                }

                // The rank shown is list position plus one, not a value from the record.
                ranking_text.setText(String.valueOf(position+1));
                if(integral.getTeamName() != null)
                    teamName_text.setText(integral.getTeamName());
                if (integral.getWinNum() != null)
                    win_text.setText(String.valueOf(integral.getWinNum()));
                if (integral.getDrawNum() != null)
                    tie_text.setText(String.valueOf(integral.getDrawNum()));
                if (integral.getLoseNum() != null)
                    negative_text.setText(String.valueOf(integral.getLoseNum()));
                if (integral.getIntegral() != null)
                    integral_text.setText(String.valueOf(integral.getIntegral()));
            }
        }
    }

    /**
     * Same pattern as TeamRankingAdapter, over personalData_array, which is set before this
     * adapter is created.
     */
    private class TopScorerAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return personalData_array.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder in the view tag, as in the standings list.
            TPersonalData personalData = personalData_array.get(position);
            ViewHolder holder;

            if (convertView == null){
                // Inflated with a null parent, under the same suppressed lint warning.
                convertView = LayoutInflater.from(RankingListActivity.this).inflate(R.layout.item_rankinglist_topscorer,null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }

            holder.initView(personalData,position);

            return convertView;
        }

        /**
         * Caches the views of one scorer row: rank, name, team, goals, penalties and team logo.
         */
        private class ViewHolder{
            /**排名*/
            private TextView ranking_text;
            /**球员名*/
            private TextView footballer_text;
            /**球队*/
            private TextView team_text;
            /**进球*/
            private TextView goal_text;
            /**点球*/
            private TextView penalty_text;
            /**队标*/
            private ImageView logo_image;

            private ViewHolder (View convertView){
                ranking_text = (TextView)convertView.findViewById(R.id.itemDataRankingListTopScorer_ranking_text);
                footballer_text = (TextView)convertView.findViewById(R.id.itemDataRankingListTopScorer_footballer_text);
                team_text =(TextView)convertView.findViewById(R.id.itemDataRankingListTopScorer_team_text);
                goal_text = (TextView)convertView.findViewById(R.id.itemDataRankingListTopScorer_goal_text);
                penalty_text = (TextView)convertView.findViewById(R.id.itemDataRankingListTopScorer_penalty_text);
                logo_image = (ImageView)convertView.findViewById(R.id.itemDataRankingListTopScorer_logo_image);
            }

            /**
             * Every colour is set on each call for recycled rows. The logo is fetched only for a
             * non-empty address, and name and team are set only when non-null.
             */
            private void initView(TPersonalData personalData,int position){
                //显示球队队标
                String logoAddress = personalData.getLogoAddress();
                if (logoAddress != null && logoAddress.length() != 0){
                    DownloadPicUtils.matchDownloadImage(logoAddress,logo_image);
                }

                // The first three positions, ranks 1 to 3, get the main colour and a main-colour
                // rank background; from position 3 on, rows are grey.
                if (position < 3){
                    ranking_text.setBackgroundColor(getResources().getColor(R.color.main_color));
                    ranking_text.setTextColor(getResources().getColor(R.color.white));
                    footballer_text.setTextColor(getResources().getColor(R.color.main_color));
                    team_text.setTextColor(getResources().getColor(R.color.main_color));
                    goal_text.setTextColor(getResources().getColor(R.color.main_color));
                    penalty_text.setTextColor(getResources().getColor(R.color.main_color));
                }
                else{
                    ranking_text.setBackgroundColor(getResources().getColor(R.color.bg_ranking_item));
                    ranking_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
                    footballer_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
                    team_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
                    goal_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
                    penalty_text.setTextColor(getResources().getColor(R.color.text_dark_grey));
                }

                // Rank comes from list position plus one, so it follows the order the server
                // returned.
                ranking_text.setText(String.valueOf(position+1));
                if (personalData.getName() != null)
                    footballer_text.setText(personalData.getName());
                if (personalData.getTeamName() != null)
                    team_text.setText(personalData.getTeamName());
                if (String.valueOf(personalData.getGoalNum()) != null)
                    goal_text.setText(String.valueOf(personalData.getGoalNum()));
                if (String.valueOf(personalData.getPenaltyNum()) != null)
                    penalty_text.setText(String.valueOf(personalData.getPenaltyNum()));
            }
        }
    }
}
