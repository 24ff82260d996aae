/*
 * Drives MainActivity under Robolectric through StartApp.launch and checks what its screen shows:
 * the default image, the article fragment, the fragment placed in main_container and the
 * navigation drawer. The online config is a JSON file in a per-test temporary folder, and its file
 * URL goes into the system property the config agent reads, so rewriting the file and resuming the
 * activity feeds in new params. Tests seed and inspect the user through the activity's own
 * SharedPreferences file. Sign-in goes through the community SDK's login unless a test swaps the
 * SDK out. The helpers find views and fragments by id, tap navigation items and run the main
 * looper so that posted work finishes before the asserts.
 */
package com.veldavex.ifastmsg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The activity puts this prefix before news and notice text, and the asserts compare the whole
     * shown string, so it must match exactly.
     */
    private static final String DISCLAIMER = "(以下内容皆源自交易所公告内容以及各大财经网站,不作为荐股理由,据此交易,概不负责)\n\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void writeFirstConfig() throws Exception {
        // Runs before every test, so each launch reads a config that has both keys.
        writeConfig("{\"newsContent\":\"要闻一\",\"noticeContent\":\"公告一\"}");
    }

    @Test
    public void launchShowsDefaultImageAndFetchesConfig() throws Exception {
        MainActivity activity = StartApp.launch().get();

        // The image is the nickname entry point, so it stays shown and tappable while no user is
        // signed in.
        assertTrue(defaultImage(activity).isShown() && defaultImage(activity).isClickable());
        assertTrue(article(activity).isHidden());
        // Nothing sits in main_container before sign-in.
        assertNull(feeds(activity));
        // The agent keeps received params in its own prefs, so this value shows that launch
        // already read the config file.
        assertEquals("要闻一", OnlineConfigAgent.getInstance().getConfigParams(activity, "newsContent"));
    }

    @Test
    public void aboutShowsVersionName() throws Exception {
        MainActivity activity = StartApp.launch().get();
        pick(activity, R.id.nav_more);

        // The expected text is aboutMe plus a version line carrying the app's version name, here
        // 1.0.
        assertEquals(MainActivity.aboutMe + "当前版本号：1.0\n", articleText(activity));
        assertTrue(article(activity).isVisible());
        assertFalse(defaultImage(activity).isShown());
    }

    @Test
    public void backClosesOpenDrawerThenLeaves() throws Exception {
        MainActivity activity = StartApp.launch().get();
        DrawerLayout drawer = openDrawer(activity);

        // With the drawer open, the first back press only closes it.
        activity.onBackPressed();
        // Lets the close animation end so that isDrawerOpen reports false.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // With the drawer closed, back falls through and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuIsInflatedIntoToolbar() throws Exception {
        Toolbar toolbar = StartApp.launch().get().findViewById(R.id.toolbar);

        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
    }

    @Test
    public void newsTabShowsNewsAndClosesDrawer() throws Exception {
        MainActivity activity = StartApp.launch().get();
        // The drawer is opened first so the test can see that choosing an item closes it again.
        DrawerLayout drawer = openDrawer(activity);
        pick(activity, R.id.nav_news);
        settle(drawer);

        // The shown text is the disclaimer followed by the newsContent param from the first
        // config.
        assertEquals(DISCLAIMER + "要闻一", articleText(activity));
        assertTrue(article(activity).isVisible());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void noticesTabShowsNotices() throws Exception {
        MainActivity activity = StartApp.launch().get();
        pick(activity, R.id.nav_note);

        assertEquals(DISCLAIMER + "公告一", articleText(activity));
    }

    @Test
    public void configOnResumeRefreshesPickedTabUnlessKeyMissing() throws Exception {
        ActivityController<MainActivity> controller = StartApp.launch();
        pick(controller.get(), R.id.nav_note);

        writeConfig("{\"newsContent\":\"要闻二\",\"noticeContent\":\"公告二\"}");
        // The text changes only after a new file and a pause/resume cycle, so resuming reads the
        // config again and refreshes the picked tab, here notices.
        controller.pause().resume();
        assertEquals(DISCLAIMER + "公告二", articleText(controller.get()));

        // This config has no noticeContent, and the agent stub only adds keys to its prefs, so the
        // kept notice stays the second one.
        writeConfig("{\"newsContent\":\"要闻三\"}");
        controller.pause().resume();
        assertEquals(DISCLAIMER + "公告二", articleText(controller.get()));
    }

    @Test
    public void nicknameSavesUserAndShowsFeeds() throws Exception {
        MainActivity activity = StartApp.launch().get();
        enterNickname(activity, "小明");

        // Confirming the dialog stores the name and a generated, non-empty id in the activity's
        // prefs.
        assertEquals("小明", userPrefs().getString(MainActivity.PREFS_USER_NAME, null));
        assertFalse(userPrefs().getString(MainActivity.PREFS_USER_ID, "").isEmpty());
        // feedsText reads the community fragment's user line, which names the signed-in user.
        assertTrue(feedsText(activity).contains("小明"));
        assertFalse(defaultImage(activity).isShown() || defaultImage(activity).isClickable());
    }

    @Test
    public void emptyNicknameOrFailedSignInKeepsDefaultImage() throws Exception {
        MainActivity activity = StartApp.launch().get();
        // An empty nickname stores nothing.
        enterNickname(activity, "");
        assertFalse(userPrefs().contains(MainActivity.PREFS_USER_NAME));

        Field sdk = MainActivity.class.getDeclaredField("mCommSDK");
        sdk.setAccessible(true);
        // Swaps the activity's private SDK for one whose login reports 500, not SUCCESS (200),
        // without calling onStart or keeping the user.
        sdk.set(activity, new CommunitySDK() {
            @Override
            public void loginToUmengServer(Context context, CommUser user, LoginListener listener) {
                listener.onComplete(500, user);
            }
        });
        enterNickname(activity, "小明");
        // A failed sign-in adds no fragment and leaves the image ready for another try.
        assertNull(feeds(activity));
        assertTrue(defaultImage(activity).isShown() && defaultImage(activity).isClickable());
    }

    @Test
    public void returningUserIsSignedInWithoutDialog() throws Exception {
        // Both id and name are stored, which load needs, so launch can sign in with them.
        userPrefs().edit().putString(MainActivity.PREFS_USER_ID, "id-1").putString(MainActivity.PREFS_USER_NAME, "老王").commit();
        ActivityController<MainActivity> controller = StartApp.launch();
        MainActivity activity = controller.get();

        // No dialog was shown in this test, so no nickname was asked for.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The default image is gone from main_container, not just hidden.
        assertNull(defaultImage(activity));
        assertTrue(feedsText(activity).contains("老王"));

        // A sign-in that completes after the user left
        controller.pause().stop();
        // No assert follows, so the test passes as long as login, run after onStop with the stored
        // user, throws nothing.
        activity.login(activity.load());
    }

    @Test
    public void communityTabShowsFeedsWhenSignedIn() throws Exception {
        userPrefs().edit().putString(MainActivity.PREFS_USER_ID, "id-1").putString(MainActivity.PREFS_USER_NAME, "老王").commit();
        MainActivity activity = StartApp.launch().get();
        pick(activity, R.id.nav_news);
        // Picking news keeps the feeds fragment but hides it.
        assertFalse(feeds(activity).isVisible());

        // Picking the community item shows the feeds again and hides the article.
        pick(activity, R.id.nav_find);
        assertTrue(feeds(activity).isVisible());
        assertTrue(article(activity).isHidden());
    }

    @Test
    public void loadNeedsIdAndNameAndSaveFillsDefaults() throws Exception {
        MainActivity activity = StartApp.launch().get();
        // save(null) fills in the fixed default name and a generated id, and load reads them back.
        activity.save(null);
        assertEquals("匿名", activity.load().name);
        assertFalse(activity.load().id.isEmpty());

        // Without an id, load returns null even though the name is still stored.
        userPrefs().edit().remove(MainActivity.PREFS_USER_ID).commit();
        assertNull(activity.load());
    }

    private void writeConfig(String json) throws Exception {
        // Each call writes the same config.json in this test's folder, so each call replaces the
        // previous config.
        File file = new File(folder.getRoot(), "config.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The agent stub reads this property on every updateOnlineConfig, so the next read sees
        // this file.
        System.setProperty(OnlineConfigAgent.URL_PROPERTY, file.toURI().toString());
    }

    private static SharedPreferences userPrefs() {
        // This is the same prefs file and mode the activity uses, so tests can seed or check the
        // stored user.
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_FILE, Context.MODE_PRIVATE);
    }

    private static DrawerLayout openDrawer(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens without animation, so the drawer is open at once and needs no settle.
        drawer.openDrawer(GravityCompat.START, false);
        return drawer;
    }

    private static void pick(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // performIdentifierAction runs the menu's item handling as a tap would. Idling then runs
        // what that handling posted, such as fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** DrawerLayout's animation and its callbacks do not run by themselves here. */
    private static void settle(DrawerLayout drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the clock has moved past the animation, computeScroll moves the drawer to its end
        // so that DrawerLayout updates its open state. The next idle runs the callbacks this
        // posts.
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enterNickname(MainActivity activity, String name) {
        // Fails with a NullPointerException when no default image is left to tap.
        defaultImage(activity).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入昵称", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText(name);
        // The dialog is expected to carry the nickname title. The name goes into the dialog's
        // EditText view before the positive button confirms it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the sign-in and any fragment change finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View defaultImage(MainActivity activity) {
        ViewGroup container = activity.findViewById(R.id.main_container);
        // Returns the first ImageView directly under main_container; null means the default image
        // was removed.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof android.widget.ImageView) {
                return container.getChildAt(i);
            }
        }
        return null;
    }

    private static ArticleFragment article(MainActivity activity) {
        // This fragment exists from launch on and is only shown or hidden.
        return (ArticleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_article_fragment);
    }

    private static String articleText(MainActivity activity) {
        return ((TextView) article(activity).getView().findViewById(R.id.article_text)).getText().toString();
    }

    private static Fragment feeds(MainActivity activity) {
        // Whatever fragment sits in main_container; null until the activity adds one.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static String feedsText(MainActivity activity) {
        assertTrue(feeds(activity).isVisible());
        // Child 1 of the community fragment's layout is the user line, after the back button at
        // child 0.
        return ((TextView) ((ViewGroup) feeds(activity).getView()).getChildAt(1)).getText().toString();
    }
}
