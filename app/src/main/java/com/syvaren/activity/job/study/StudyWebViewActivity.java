package com.syvaren.activity.job.study;

import com.syvaren.activity.today.news.NewsWebViewActivity;

/**
 * The article page opened from the study and news lists. It is the news article page: the
 * article of the "vo" extra (a NewsInfoVO) in a web view, with the WeChat share.
 */
public class StudyWebViewActivity extends NewsWebViewActivity {
}
