/*
 * Shows the score of one corrected homework as text and as a 1-to-5 star image, and its button
 * opens the analysis for that homework.
 */
package com.renvelio.mfb.course.ui.activity.homework;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.base.BaseActivity;

public class HomeworkScoreActivity extends BaseActivity {

    private int score;
    private int homeworkId;
    private TextView scoreTv;
    private TextView scanTv;
    private ImageView scoreIv;

    /**
     * The extra keys must match the keys initData reads.
     */
    public static void startActivity(Context context, int id, int score) {
        Intent intent = new Intent(context, HomeworkScoreActivity.class);
        intent.putExtra("homeworkId", id);
        intent.putExtra("currentScore", score);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homework_score;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.color_4578FC;
    }

    @Override
    protected void onCreate() {
        initView();
        initData();
    }

    @Override
    protected void destroy() {

    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener((v) -> finish());
        scanTv = findViewById(R.id.tv_homework_score_btn);
        scoreTv = findViewById(R.id.tv_homework_score_score);
        scoreIv = findViewById(R.id.iv_homework_score);
        // Finishing after the launch means going back from the analysis skips this screen.
        scanTv.setOnClickListener((v) -> {
            HomeworkAnalysisActivity.startActivity(HomeworkScoreActivity.this, homeworkId);
            finish();
        });
    }

    private void initData() {
        if (getIntent() != null) {
            homeworkId = getIntent().getIntExtra("homeworkId", -1);
            // A missing score defaults to 0, which shows the first star image.
            score = getIntent().getIntExtra("currentScore", 0);
        }
        showScore();
    }

    private void showScore() {
        scoreTv.setText(String.format(getString(R.string.homework_current_page), score));
        // Each band of 20 points takes one image, with upper bounds inclusive: 20 gives stars_1,
        // 55 gives stars_3, 81 and anything higher give stars_5, and negative scores give stars_1.
        if (score <= 20) {
            scoreIv.setImageResource(R.mipmap.ic_homework_stars_1);
        } else if (score <= 40)
            scoreIv.setImageResource(R.mipmap.ic_homework_stars_2);
        else if (score <= 60)
            scoreIv.setImageResource(R.mipmap.ic_homework_stars_3);
        else if (score <= 80)
            scoreIv.setImageResource(R.mipmap.ic_homework_stars_4);
        else
            scoreIv.setImageResource(R.mipmap.ic_homework_stars_5);
    }
}
