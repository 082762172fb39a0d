/*
 * Covers the merchant web features: the shop tab of BeauticianMainActivity with its page tabs,
 * FoundActivity reached from MineActivity, the store card in CodeActivity and the WmdWebActivity
 * page. Each test logs in and gives canned features, slides, articles or merchant responses. It
 * then clicks through the screens and checks either their text or the addresses handed to
 * WebViews. The FoundActivity test also triggers a pull to refresh, which logs in again as another
 * merchant and moves the list requests to another host. The static Constants.PROLISTURL is
 * restored afterwards.
 */
package com.syvaren.chat;

import static com.syvaren.Screens.sent;
import static com.syvaren.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.syvaren.R;
import com.syvaren.activity.BeauticianMainActivity;
import com.syvaren.activity.CodeActivity;
import com.syvaren.activity.FoundActivity;
import com.syvaren.activity.WmdWebActivity;
import com.syvaren.activity.today.MineActivity;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.fragment.beautician.NewFoundFragment;
import com.syvaren.fragment.beautician.WmdWebFragment;
import com.syvaren.help.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The mall: the shop tab's pages, the mall screen with its re-login, the store card, and a web page with share. */
public class MallTest extends ShopTestCase {

    /**
     * Three merchant pages: their names become the three tab labels, and their addresses are
     * loaded by the three web fragments.
     */
    static final String PAGES = "{\"content\":[{\"name\":\"商城\",\"pageUrl\":\"http://127.0.0.1/mall/home\"},"
            + "{\"name\":\"订单\",\"pageUrl\":\"http://127.0.0.1/mall/orders\"},{\"name\":\"会员\",\"pageUrl\":\"http://127.0.0.1/mall/members\"}]}";

    @Test
    public void theShopTabLogsInAndShowsTheMerchantsPages() throws Exception {
        shopLogin("m1");
        give("pro/api/features/merchant.json", PAGES);
        final BeauticianMainActivity main = launch(BeauticianMainActivity.class);
        main.findViewById(R.id.id_beautician_main_item_study).performClick();
        final View tab = view(main, NewFoundFragment.class);
        // Waiting for the third label means the whole page list has been applied.
        waitFor(() -> "会员".equals(text(tab, R.id.id_cost_radio_third)));
        // The request names merchant m1 and role S1207.
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/pro/api/features/merchant")
                && "m1".equals(r.fields.get("mchId")) && "S1207".equals(r.fields.get("role"))));
        assertEquals("商城", text(tab, R.id.id_cost_radio_first));
        assertEquals("订单", text(tab, R.id.id_cost_radio_second));
        tab.findViewById(R.id.id_cost_radio_third).performClick();
        // The third label selects page index 2.
        assertEquals(2, ((ViewPager) tab.findViewById(R.id.id_cost_viewPager)).getCurrentItem());
        // Waits until the third page is loaded, then requires the first two as well.
        waitFor(() -> loaded(main).contains("http://127.0.0.1/mall/members"));
        assertTrue(loaded(main).containsAll(List.of("http://127.0.0.1/mall/home", "http://127.0.0.1/mall/orders")));
        assertEquals("me", SPUtiles.getString(main, "nickname"));

        // With merchant id null the tab shows the empty picture and label and hides the tab bar.
        shopLogin("null");
        final View none = view(launch(BeauticianMainActivity.class), NewFoundFragment.class);
        waitFor(() -> none.findViewById(R.id.emptyPic).getVisibility() == View.VISIBLE);
        assertEquals("商城", text(none, R.id.onlyText));
        assertEquals(View.GONE, none.findViewById(R.id.id_cost_radioGroup).getVisibility());
    }

    @Test
    public void theMallScreenListsSlidesFeaturesAndArticlesAndReloadsForTheMerchantOnPull() throws Exception {
        shopLogin("m1");
        give("pro/api/slides.json", "{\"content\":[{\"imageUrl\":\"http://127.0.0.1/slide.png\",\"hyperlink\":\"http://127.0.0.1/s/1\"}]}");
        give("pro/api/features.json", "{\"content\":[{\"displayName\":\"商品管理\",\"pageUrl\":\"http://127.0.0.1/mall/goods\"}]}");
        give("pro/api/articles.json", "{\"content\":[{\"title\":\"春季护肤\",\"description\":\"补水\",\"beginTime\":\"2024-03-01 10:00\","
                + "\"readNum\":12,\"accessUrl\":\"http://127.0.0.1/a/1\"}]}");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.id_mine_shop).performClick();
        // startNext gives the activity that the shop entry started.
        final FoundActivity found = (FoundActivity) startNext();
        final GridView grid = found.findViewById(R.id.gridview);
        final ListView articles = found.findViewById(R.id.mylistView);
        waitFor(() -> grid.getAdapter().getCount() == 1 && articles.getAdapter().getCount() == 1);
        // Here the features request sends the role as roles, unlike the shop tab's role field.
        assertEquals("S1207", first("/pro/api/features").fields.get("roles"));
        assertEquals("商品管理", text(grid.getAdapter().getView(0, null, grid), R.id.name));
        View article = articles.getAdapter().getView(0, null, articles);
        // The date shows only the part of beginTime before the space, and readNum is shown as its
        // text.
        assertEquals("2024-03-01", text(article, R.id.date));
        assertEquals("12", text(article, R.id.readNum));
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent page = shadowOf(found).getNextStartedActivity();
        assertEquals("http://127.0.0.1/mall/goods", page.getStringExtra("url"));

        // The re-login response switches to merchant m2 with token token-2.
        give("GO_LOGIN.json", "{\"token\":\"token-2\",\"appId\":\"app-2\",\"mchId\":\"m2\",\"organPermissionList\":[\"P1\"],\"userInfo\":{}}");
        give("api/slides.json", "{\"content\":[]}");
        // PROLISTURL is static, so its value is saved and then restored in finally, even when the
        // wait fails, which keeps later tests on the original host.
        String listUrl = Constants.PROLISTURL;
        try {
            // SwipeRefreshLayout keeps its listener in the private field mListener, so calling
            // onRefresh directly acts as a pull.
            Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
            pull.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) pull.get(found.findViewById(R.id.id_custom_refresh))).onRefresh();
            // The refresh counts as done once slides are requested from the host named for
            // merchant m2.
            waitFor(() -> backend.requests().stream().anyMatch(r -> "m2.shop.mall.example".equals(r.host) && r.path.equals("/api/slides")));
        } finally {
            Constants.PROLISTURL = listUrl;
        }
        // The GO_LOGIN call asks for getUserInfo and sends the old token token-1.
        assertEquals("getUserInfo", sent("GO_LOGIN", "command"));
        assertEquals("token-1", sent("GO_LOGIN", "token"));
        // The new merchant id and token are stored, and the shop login runs again with token-2.
        assertEquals("m2", SPUtiles.getString(found, "mchId"));
        assertEquals("token-2", SPUtiles.getString(found, "intoken"));
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/shop/api/login") && r.body.contains("\"token\":\"token-2\"")));
    }

    @Test
    public void theStoreCardShowsTheMerchantOrLeadsToItsRegistration() throws Exception {
        shopLogin("m1");
        // The QR code address points at the backend, so its fetch can be observed.
        give("pro/api/merchant/m1.json", "{\"content\":{\"storeTitle\":\"一店\",\"telephone\":\"0571-8888\",\"province\":\"浙江\","
                + "\"city\":\"杭州\",\"area\":\"西湖区\",\"address\":\"文三路1号\",\"homeQRCode\":\"" + backend.url() + "qr.png\"}}");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.id_mine_code).performClick();
        final CodeActivity card = (CodeActivity) startNext();
        waitFor(() -> card.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("一店", text(card.getWindow().getDecorView(), R.id.name));
        assertEquals("0571-8888", text(card.getWindow().getDecorView(), R.id.telephone));
        // The address line joins province, city, area and street with no separator.
        assertEquals("浙江杭州西湖区文三路1号", text(card.getWindow().getDecorView(), R.id.address));
        waitFor(() -> first("/qr.png") != null);

        // With a blank mchId the code entry only toasts and opens the merchant registration page
        // instead of the card.
        SPUtiles.setString(mine, "mchId", "");
        mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.id_mine_code).performClick();
        assertEquals("你还没开通店铺，二维码无法生成！", ShadowToast.getTextOfLatestToast());
        WmdWebActivity register = (WmdWebActivity) startNext();
        WebView web = register.findViewById(R.id.popwebview);
        assertEquals("http://shop.storefront.example/register/merchant/index", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aWebPageShowsItsTitleAndOffersSharing() throws Exception {
        shopLogin("m1");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WmdWebActivity.class)
                .putExtra("url", "http://127.0.0.1/a/1").putExtra("isShare", "Yes");
        WmdWebActivity page = Robolectric.buildActivity(WmdWebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.popwebview);
        assertEquals("http://127.0.0.1/a/1", shadowOf(web).getLastLoadedUrl());
        // The title arrives through the chrome client's callback, which the test calls directly.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "春季护肤");
        assertEquals("春季护肤", text(page.getWindow().getDecorView(), R.id.head_title));
        page.findViewById(R.id.head_more).performClick();
        // Share with no WeChat client present ends in a toast.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // Links followed inside the page load in the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/a/2");
        assertEquals("http://127.0.0.1/a/2", shadowOf(web).getLastLoadedUrl());

        intent.putExtra("isShare", "No");
        page = Robolectric.buildActivity(WmdWebActivity.class, intent).setup().get();
        // With isShare set to No the share button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.head_more).getVisibility());
    }

    /** The addresses the embedded web pages were given. */
    static List<String> loaded(BeauticianMainActivity main) {
        List<String> urls = new ArrayList<String>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped, since they have no WebView to read.
            if (f instanceof WmdWebFragment && f.getView() != null) {
                urls.add(shadowOf((WebView) f.getView()).getLastLoadedUrl());
            }
        }
        return urls;
    }
}
