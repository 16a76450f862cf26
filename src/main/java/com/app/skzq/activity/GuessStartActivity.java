/*
 * Shows one quiz as a list of questions with tappable options, collects the user's picks and
 * submits them as one answer string. initView parses the TGuessing from the launching Intent into
 * questionList and a parallel selectedList of per-option flags. QuestionAdapter and OptionAdapter
 * render from those lists, and the option click handlers change the flags in place. onClick walks
 * both lists to build and check the answer, then sends it with getData as task 1. updateUI or
 * updateUINoData handle the reply for that task, opening GuessNoResultActivity on success.
 */
package com.app.skzq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.skzq.R;
import com.app.skzq.bean.MyGuessQuestion;
import com.app.skzq.bean.ReturnData;
import com.app.skzq.bean.TGuessing;
import com.app.skzq.common.CommonActivity;
import com.app.skzq.util.ColorUtils;
import com.app.skzq.util.ToastUtil;
import com.app.skzq.util.UrlUtils;
import com.app.skzq.view.LoadingDialog;
import com.app.skzq.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 竞猜答题
 */
@SuppressLint("InflateParams")
public class GuessStartActivity extends CommonActivity implements View.OnClickListener {

    private TGuessing      guessing;                     //竞猜信息
    private String         startDate, endDate;
    private String[]       split;
    private List<MyGuessQuestion> questionList;          //问题列表
    /**
     * One list per question, parallel to questionList, with one flag per option: -1 means
     * unselected and 0 means selected. The option adapters and the submit walk all read these same
     * list objects.
     */
    private List<List<Integer>>   selectedList;          //选项选中集合

    /**
     * Request parameters, filled on the first submit that passes validation; later submits only
     * replace ANSWER.
     */
    private HashMap<String, String>   parms;              // 参数
    private Toast       mToast;
    /**
     * Answer string built by onClick, reused across clicks and read again by updateUI to hand the
     * submitted answer to the result screen.
     */
    private StringBuilder builder;
    private LoadingDialog dialog;

    private int uncheckTextColor;                       //未选中字体颜色

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guessstart);

        super.onCreate(savedInstanceState);
        dialog = new LoadingDialog(this);
        // The quiz and its date range come from the launching Intent; the dates are sent unchanged
        // as STARTDATE and ENDDATE on submit.
        guessing = (TGuessing) getIntent().getSerializableExtra("guessing");
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        initView();
        dialog.dismiss();

    }

    @SuppressWarnings("unchecked")
    private void initView() {
        commonTitle_bg_relative.setBackgroundColor(ColorUtils.BG_FOUNDTITLE);
        commonTitle_title_tv.setText("竞猜");
        // Questions are separated by '|' and the parts of a question by '#'. For example, "Who
        // wins?#A#B#0" gives title "Who wins?", options [A, B], type 0 and flags [-1, -1].
        split = guessing.getContent().split("\\|");
        selectedList = new ArrayList<List<Integer>>();
        questionList = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            String[] split1 = split[i].split("#");
            MyGuessQuestion mgq = new MyGuessQuestion();
            mgq.setTitle(split1[0]);
            // The last '#' part must parse as an integer or parseInt throws. The click and submit
            // code treat 0 as single choice and 1 as multiple choice.
            mgq.setQuestionType(Integer.parseInt(split1[split1.length - 1]));
            List<String> optionsList = new ArrayList<>();
            List<Integer> list = new ArrayList<Integer>();
            // Every part between the title and the type is an option, and each one starts
            // unselected at -1.
            for (int j = 1; j < split1.length - 1; j++) {
                list.add(-1);
                optionsList.add(split1[j]);
            }
            mgq.setOptions(optionsList);
            questionList.add(mgq);
            selectedList.add(list);
        }
        TextView name_text = (TextView) findViewById(R.id.guessStart_name_text);
        ListView nsList = (ListView) findViewById(R.id.guessMatch_nsList);
        findViewById(R.id.guessMatch_commit_btn).setOnClickListener(this);

        name_text.setText(guessing.getTitle());
        uncheckTextColor = getResources().getColor(R.color.text_dark_grey);
        nsList.setAdapter(new QuestionAdapter());
    }

    /**
     * 竞猜内容
     */
    private class QuestionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return questionList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Row views are recycled through the ViewHolder tag. Every bind reruns
         * ViewHolder.initView, so a reused row shows the question for its new position.
         */
        @Override
        public View getView(final int group, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(GuessStartActivity.this).inflate(R.layout.item_guessmatch_question, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.initView(group);
            return convertView;
        }

        private class ViewHolder {

            private TextView questionNum_text, title_text;
            private NoScrollGridView nsGrid;

            public ViewHolder(View convertView) {
                questionNum_text = (TextView) convertView.findViewById(R.id.guessStart_questionNum_text);
                title_text = (TextView) convertView.findViewById(R.id.itemGuessMatchQuestion_title_text);
                nsGrid = (NoScrollGridView) convertView.findViewById(R.id.itemGuessMatchQuestion_nsGrid);
            }

            private void initView(final int group) {
                final MyGuessQuestion mgq = questionList.get(group);
                questionNum_text.setText(Integer.toString(group + 1));
                title_text.setText(mgq.getTitle());
                // 配置选项部分设配器
                final OptionAdapter optionAdapter = new OptionAdapter(mgq.getOptions(), selectedList.get(group));
                nsGrid.setAdapter(optionAdapter);
                nsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        List<Integer> list = selectedList.get(group);
                        Integer integer = list.get(position);
                        // Multiple choice: each tap toggles the tapped option between -1 and 0.
                        if (mgq.getQuestionType() == 1) {//多选
                            if (integer == -1) {
                                list.set(position, 0);
                            } else {
                                list.set(position, -1);
                            }
                            optionAdapter.notifyDataSetChanged();
                        } else if(mgq.getQuestionType() == 0){//单选
                            // Single choice: a tap on the selected option does nothing, so an
                            // answer can be changed but not cleared. A tap on another option
                            // clears the first 0 found and marks the tapped one; for example,
                            // flags [-1,0,-1] and a tap on position 2 give [-1,-1,0]. Taps on
                            // questions of any other type change nothing.
                            if (integer == -1) {
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i) == 0) {
                                        list.set(i, -1);
                                        break;
                                    }
                                }
                                list.set(position, 0);
                                optionAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Renders one question's options from the texts and selection flags passed in. It keeps the
     * given list references, so notifyDataSetChanged after a flag change redraws the new state.
     */
    private class OptionAdapter extends BaseAdapter {
        private List<String> option;
        private List<Integer> optionSelected;

        public OptionAdapter(List<String> option, List<Integer> optionSelected) {
            this.option = option;
            this.optionSelected = optionSelected;
        }

        @Override
        public int getCount() {
            return option.size();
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
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(GuessStartActivity.this).inflate(R.layout.item_guessmatch_questionoption, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.initView(position);
            return convertView;
        }

        private class ViewHolder {

            private RelativeLayout questionOptinon_relative;
            private TextView       questionOptinon_text;

            public ViewHolder(View convertView) {
                questionOptinon_relative = (RelativeLayout) convertView.findViewById(R.id.itemGuessMatch_questionOptinon_relative);
                questionOptinon_text = (TextView) convertView.findViewById(R.id.itemGuessMatch_questionOptinon_text);
            }

            @SuppressWarnings("deprecation")
            private void initView(int position) {
                questionOptinon_text.setText(option.get(position));
                // Any flag other than -1 is drawn as selected, with white text.
                if (optionSelected.get(position) == -1) {
                    questionOptinon_relative.setBackgroundResource(R.drawable.bg_questionoptions_uncheck);
                    questionOptinon_text.setTextColor(uncheckTextColor);
                } else {
                    questionOptinon_relative.setBackgroundResource(R.drawable.bg_questionoptions_selected);
                    questionOptinon_text.setTextColor(ColorUtils.WHITE);
                }
            }

        }
    }

    /**
     * 数据处理
     * 
     * @param whichtask
     * @param result
     */
    protected void updateUI(int whichtask, String result) {
        super.updateUI(whichtask, result);
        // The reply is parsed before the task check, so a result for any task goes through
        // ReturnData parsing.
        ReturnData data = JSON.parseObject(result, ReturnData.class);
        switch (whichtask) {
        case 1:// 提交竞猜
            dialog.dismiss();
            switch (data.getRETURN_CODE()) {
            case "0001":
                // On success, the result screen receives the submitted answer string, the raw
                // question content, the id and the whole quiz object.
                Intent noResultIntent = new Intent(this, GuessNoResultActivity.class);
                noResultIntent.putExtra("mResult", builder.toString());
                noResultIntent.putExtra("question", guessing.getContent());
                noResultIntent.putExtra("guessingid", guessing.getGuessingId());
                noResultIntent.putExtra("guess", guessing);
                noResultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(noResultIntent);
                // Closes the details screen through its static instance, as well as this screen.
                GuessDetailsActivity.instance.finish();
                finish();
                return;
            case"0022":
                mToast = ToastUtil.ToastActivity(mToast, "活动未开始,请耐心等待", this);
                return;
            case"0023":
                mToast = ToastUtil.ToastActivity(mToast, "活动已结束,请期待我们的下次活动", this);
                return;
            // Any other code leaves the inner switch and falls through to the failure toast, and
            // the code is printed to stdout.
            default:
                break;
            }
            mToast = ToastUtil.ToastActivity(mToast, "提交失败,请重试", this);
            System.out.println("RETURN_CODE():" + data.getRETURN_CODE());
            break;

        default:
            break;
        }
    }

    /**
     * Handles task 1 when it returns no data: hides the dialog and shows the same failure toast as
     * an unknown return code.
     */
    protected void updateUINoData(int whichtask) {
        super.updateUINoData(whichtask);
        switch (whichtask) {
        case 1:
            dialog.dismiss();
            mToast = ToastUtil.ToastActivity(mToast, "提交失败,请重试", this);
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.guessMatch_commit_btn:
            boolean all;
            // A fresh dialog replaces the field on each click. It is dismissed below when nothing
            // is sent, and otherwise by updateUI or updateUINoData.
            dialog = new LoadingDialog(this);
            if (builder == null) {
                builder = new StringBuilder();
            } else {
                builder.setLength(0);
            }
            // Builds the answer in question order: '|' between questions and '#' between the picks
            // of a multiple-choice question. For example, B picked in a single-choice question and
            // X and Z picked in a multiple-choice one give "B|X#Z".
            for (int i = 0; i < selectedList.size(); i++) {
                all = false;
                int questionType = questionList.get(i).getQuestionType();
                List<String> options = questionList.get(i).getOptions();
                List<Integer> selectedOption = selectedList.get(i);
                boolean flag = true;
                for (int j = 0; j < selectedOption.size(); j++) {
                    // Single choice takes only the first selected option and stops scanning that
                    // question.
                    if (questionType == 0) {
                        if (selectedOption.get(j) == 0) {
                            all = true;
                            builder.append(options.get(j));
                            if (i != selectedList.size() - 1) {
                                builder.append("|");
                            }
                            break;
                        }
                    } else if (questionType == 1) {
                        if (selectedOption.get(j) == 0) {
                            all = true;
                            if (flag) {
                                builder.append(options.get(j));
                                flag = false;
                            } else {
                                builder.append("#" + options.get(j));
                            }
                        }
                        // The '|' goes after the last option of each multiple-choice question,
                        // whether or not that option is picked, and never after the final
                        // question.
                        if (j == selectedOption.size() - 1 && i != selectedList.size() - 1) {
                            builder.append("|");
                        }
                    }
                }
                // A question with no pick, including one with no options, empties the builder and
                // stops the walk, so the toast names the first unanswered question.
                if (all == false) {
                    builder.setLength(0);
                    mToast = ToastUtil.ToastActivity(mToast, "您第 " + (i + 1) + " 题还没有作答", this);
                    break;
                }
            }

            // An empty builder means validation failed, so no request is sent.
            if (builder.length() != 0) {
                // The fixed fields are read only on the first send; the user and quiz values from
                // that moment are reused afterwards.
                if (parms == null) {
                    parms = new HashMap<String, String>();
                    parms.put("GUESSINGID", guessing.getGuessingId());
                    parms.put("USERID", WelcomeActivity.USER.getUserId());
                    parms.put("STARTDATE", startDate);
                    parms.put("ENDDATE", endDate);
                    parms.put("APPNAME", WelcomeActivity.USER.getName());
                    parms.put("PRIZETYPE", Integer.toString(guessing.getPrizeType()));
                }
                parms.put("ANSWER", builder.toString());

                // Task id 1 routes the reply to the case 1 branches of updateUI and
                // updateUINoData.
                getData(this, UrlUtils.url("guessing_setUserGuessing"), parms, 1, false);
            } else {
                dialog.dismiss();
            }
            break;
        default:
            break;
        }

    }
    
    @Override
    public void onResume() {
    	// Starts MobclickAgent page and session tracking for this screen; onPause ends both with
    	// the same page name.
    	super.onResume();
    	MobclickAgent.onPageStart("竞猜-开始答题");
    	MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("竞猜-开始答题");
    	MobclickAgent.onPause(this);
    }
}
