/*
 * Runs today's news and the study centre under Robolectric, with canned replies whose article URLs
 * point at the stub backend. The news test checks the grouped list, opens the first article in the
 * web screen, and checks the click-count request and the share toast. The study tests check the
 * slider dots, the feed list, the article list and the category filter, before and after the
 * activity is recreated. lists() reads the pager's child ListViews by index.
 */
package com.syvaren.today;

import static com.syvaren.Screens.sent;
import static com.syvaren.Screens.text;
import static com.syvaren.Screens.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.syvaren.AppTestCase;
import com.syvaren.R;
import com.syvaren.activity.StudyActivity;
import com.syvaren.activity.job.study.StudyWebViewActivity;
import com.syvaren.activity.today.news.TodayNewsActivity;
import com.syvaren.vo.today.news.NewsInfoVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Today's news with its article pages, and the study centre: slider, feed and the two article lists. */
public class NewsStudyTest extends AppTestCase {

    /**
     * Builds one article JSON object whose url is the backend's news/<acid>.html, so loaded URLs
     * can be compared with backend.url(). Arguments are inserted as they are, so they must not
     * contain quotes or backslashes.
     */
    static String article(String acid, String title, String summary) {
        return "{\"acid\":\"" + acid + "\",\"title\":\"" + title + "\",\"author\":\"小编\",\"summary\":\"" + summary
                + "\",\"channelname\":\"资讯\",\"url\":\"" + backend.url() + "news/" + acid + ".html\"}";
    }

    @Test
    public void todaysNewsOpensTheArticleAndCountsTheClick() throws Exception {
        loggedIn(user("S1207"));
        give("QUERY_NEWS.json", "[{\"groupid\":\"g1\",\"publishtime\":\"2024-03-05 09:00\",\"list\":["
                + article("a1", "护肤要点", "补水为先") + "," + article("a2", "店庆预告", "周末店庆") + "]}]");
        give("NEWS_CILCK_TIMES.json", "{}");
        TodayNewsActivity news = Robolectric.buildActivity(TodayNewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.id_news_listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The news list is requested with 4 rows.
        assertEquals("4", sent("QUERY_NEWS", "rows"));
        View group = list.getAdapter().getView(0, null, list);
        assertEquals("护肤要点", text(group, R.id.item_news_list_title));
        assertEquals("2024-03-05 09:00", text(group, R.id.item_news_time));
        ListView more = group.findViewById(R.id.item_news_listView);
        assertEquals("周末店庆", text(more.getAdapter().getView(0, null, more), R.id.item_news_list_summary));

        group.findViewById(R.id.item_news_first).performClick();
        StudyWebViewActivity page = (StudyWebViewActivity) startNext();
        // The web screen appends ?articleid=<acid> to the article's url.
        assertEquals(backend.url() + "news/a1.html?articleid=a1", shadowOf((WebView) page.findViewById(R.id.popwebview)).getLastLoadedUrl());
        waitFor(() -> backend.last("NEWS_CILCK_TIMES") != null);
        assertEquals("a1", sent("NEWS_CILCK_TIMES", "acid"));
        page.findViewById(R.id.head_more).performClick();
        // Sharing when the app it needs is not installed shows only a toast.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studyCentreShowsSliderFeedAndBothLists() throws Exception {
        loggedIn(user("S1207"));
        give("QUERY_STUDY_SLIDER.json", "[" + article("s1", "新品培训", "培训") + "]");
        // The feed endpoint is served under its own path, not as a .json action.
        give("feed/api/@default/feed/syndication-wraps", "[" + article("f1", "收银指南", "三步") + "]");
        give("QUERY_NEWS.json", "[{\"groupid\":\"g2\",\"publishtime\":\"2024-03-05\",\"list\":[" + article("p1", "沟通话术", "先倾听") + "]}]");
        StudyActivity study = Robolectric.buildActivity(StudyActivity.class).setup().get();
        ViewGroup dots = study.findViewById(R.id.id_study_viewGroup);
        ViewPager pages = study.findViewById(R.id.id_study_list);
        // One dot per slider entry, so one dot means the slider reply is applied. The news reply
        // is awaited separately.
        waitFor(() -> dots.getChildCount() == 1 && pages.getAdapter() != null && backend.last("QUERY_NEWS") != null);
        waitFor(() -> lists(pages)[1].getAdapter().getCount() == 1);
        assertEquals("美软助手", text(study.getWindow().getDecorView().findViewById(R.id.id_study_tab_item0), R.id.id_tab_text));
        ListView[] lists = lists(pages);
        assertEquals(1, lists[0].getAdapter().getCount());
        assertEquals("收银指南", ((NewsInfoVO) lists[0].getAdapter().getItem(0)).title);
        // The article list is requested under channel 603.
        assertEquals("603", sent("QUERY_NEWS", "channel"));

        study.findViewById(R.id.id_study_tab_item1).findViewById(R.id.id_tab_image).performClick();
        // Filter item 2 adds category 1604 to the news request and keeps the channel.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> backend.last("QUERY_NEWS").datamap.has("category"));
        assertEquals("1604", sent("QUERY_NEWS", "category"));
        assertEquals("603", sent("QUERY_NEWS", "channel"));

        // An item click on the second list opens that article in the web screen.
        lists[1].performItemClick(null, 0, 0);
        StudyWebViewActivity page = (StudyWebViewActivity) startNext();
        assertEquals(backend.url() + "news/p1.html?articleid=p1", shadowOf((WebView) page.findViewById(R.id.popwebview)).getLastLoadedUrl());
    }

    @Test
    public void studyCentreListsAndFiltersAfterTheScreenTurns() throws Exception {
        loggedIn(user("S1207"));
        give("QUERY_STUDY_SLIDER.json", "[]");
        give("feed/api/@default/feed/syndication-wraps", "[" + article("f1", "收银指南", "三步") + "]");
        give("QUERY_NEWS.json", "[{\"groupid\":\"g2\",\"publishtime\":\"2024-03-05\",\"list\":[" + article("p1", "沟通话术", "先倾听") + "]}]");
        ActivityController<StudyActivity> study = Robolectric.buildActivity(StudyActivity.class).setup();
        waitFor(() -> ((ViewPager) study.get().findViewById(R.id.id_study_list)).getAdapter() != null);
        settle();
        // recreate rebuilds the activity the way a configuration change does. The pager and lists
        // must be read again from the new instance.
        study.recreate();
        ViewPager pages = study.get().findViewById(R.id.id_study_list);
        waitFor(() -> pages.getAdapter() != null);
        settle();

        // The filter must still reach the new instance's list, one article after the category
        // request.
        study.get().findViewById(R.id.id_study_tab_item1).findViewById(R.id.id_tab_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        settle();
        assertEquals("1604", sent("QUERY_NEWS", "category"));
        assertEquals(1, lists(pages)[1].getAdapter().getCount());
    }

    /** The two article lists in the study pager, in page order. */
    private static ListView[] lists(ViewPager pages) {
        // The pager's children are taken in child order and each is cast to ListView, so a child
        // of any other type fails the cast.
        ListView[] lists = new ListView[pages.getChildCount()];
        for (int i = 0; i < lists.length; i++) {
            lists[i] = (ListView) pages.getChildAt(i);
        }
        return lists;
    }

}
