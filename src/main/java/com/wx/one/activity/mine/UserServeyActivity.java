/*
 * Survey screen: it loads the questions from the survey service into a list under a fixed header,
 * lets the user tick options through QuestionAdapter, and posts the answers when the submit button
 * in the title bar is tapped. QuestionCallback creates the adapter, and submitAnswers reads it
 * through buildAnswersJson. SubmitCallback then shows the server's message and closes the screen.
 */
package com.wx.one.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.wx.one.R;
import com.wx.one.adapter.QuestionAdapter;
import com.wx.one.base.BaseActivity;
import com.wx.one.bean.BaseBean;
import com.wx.one.bean.QuestAnser;
import com.wx.one.bean.ServeyQuestion;
import com.wx.one.callback.HttpCallback;
import com.wx.one.util.ApiUrls;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户调查
 */
public class UserServeyActivity extends BaseActivity implements View.OnClickListener {
    private View rootView;
    ListView listView;
    QuestionAdapter adapter;
    /**
     * Filled by QuestionCallback and handed to the adapter it creates.
     */
    ArrayList<ServeyQuestion> questions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_user_servey, null);
        setContentView(rootView);
        initViews();
        loadData();
    }

    private void initViews() {
        initTitle();
        title_name.setText(R.string.mine_text72);
        title_right_tv.setText(R.string.common_submit);
        title_right_tv.setTextColor(getResources().getColor(R.color.m66));
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setOnClickListener(this);
        View header = View.inflate(this, R.layout.user_servey_header, null);
        listView = (ListView) getView(R.id.listview);
        // The header is added before any adapter is set, because ListView on older Android
        // versions accepts headers only before setAdapter.
        listView.addHeaderView(header);
    }

    private void loadData() {
        requestQuestions();
    }

    private void requestQuestions() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty body; the reply is read as the full list of questions.
        HttpUtil.post(ApiUrls.SURVEY_URL + "allQuestion", map, createQuestionCallback());

    }

    private HttpCallback createQuestionCallback() {
        return new QuestionCallback(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv:
                try {
                    submitAnswers();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void submitAnswers() throws JSONException {
        // No questions yet (their request is still out or failed): there is nothing to submit.
        if (adapter == null) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        // All answers go as one JSON text under the single key "data".
        map.put("data", buildAnswersJson());
        HttpUtil.post(ApiUrls.SURVEY_URL + "uploadAnswers", map, createSubmitCallback());
    }

    private HttpCallback createSubmitCallback() {
        return new SubmitCallback(this);
    }

    private String buildAnswersJson() throws JSONException {
        // submitAnswers only calls this once the questions have arrived and adapter is assigned.
        ArrayList<QuestAnser> questAnsers = adapter.getAnswers();
        ArrayList<JSONObject> jsonObjects = new ArrayList<>();
        for (int i = 0; i < questAnsers.size(); i++) {
            QuestAnser questAnser = questAnsers.get(i);
            // Sent as id + 1, so an id of 0 becomes "1".
            Integer id = questAnser.id;
            List<Boolean> flags = questAnser.anser;
            List<String> optionNumbers = new ArrayList<>();
            // Ticked flags become one-based option numbers, so [true, false, true] gives ["1",
            // "3"].
            for (int j = 0; j < flags.size(); j++) {
                if (flags.get(j)) {
                    optionNumbers.add(String.valueOf(j + 1));
                }
            }
            String qid = String.valueOf(id + 1);
            JSONObject answerJson = new JSONObject();
            // Arrays.toString gives the text "[1, 3]", stored here as a string value.
            answerJson.put("answers", Arrays.toString(optionNumbers.toArray(new String[optionNumbers.size()])));
            answerJson.put("id", qid);
            jsonObjects.add(answerJson);
        }
        // With one answer this gives [{"answers":"[1, 3]","id":"1"}], with keys in whatever order
        // JSONObject writes them.
        String json = jsonObjects.toString();
        // Removing the quotes around the bracketed text turns answers into a real array,
        // {"answers":[1, 3],"id":"1"}; no ticked options gives an empty array, and the outer
        // brackets stay because no quote touches them.
        json = json.replace("\"[", "[").replace("]\"", "]");
        return json;
    }

    /** The questions, each with its options to tick. */
    static class QuestionCallback extends HttpCallback {
        private final UserServeyActivity activity;

        QuestionCallback(UserServeyActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(BaseBean bean) {
            // Clearing first keeps a repeated response from doubling the questions.
            activity.questions.clear();
            activity.questions.addAll(bean.getArrayList(ServeyQuestion.class));
            // A new adapter is made each time; submitAnswers does nothing until this has run.
            activity.adapter = new QuestionAdapter(activity, activity.questions);
            activity.listView.setAdapter(activity.adapter);
        }
    }

    /** The answers were kept: thanks, and the survey closes. */
    static class SubmitCallback extends HttpCallback {
        private final UserServeyActivity activity;

        SubmitCallback(UserServeyActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(BaseBean bean) {
            // Shows the server's message, then closes the survey.
            CommonUtils.showToast(bean.getMessage());
            activity.finish();
        }
    }
}
