/*
 * Swaps the main container between three views: an article fragment declared in the layout, a
 * community feeds fragment, and a clickable default image that asks for a nickname. Article text
 * comes from online config parameters, both when a drawer item is picked and when fresh config
 * data arrives. At startup showCommunity logs in with the user in memory or in preferences, or
 * else shows the image. Tapping the image opens a dialog, then save and login run, and the login
 * callback shows the feeds or the image again. The drawer's content type is shared with the config
 * listener, so new data refreshes the section picked last.
 */
package com.veldavex.ifastmsg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.sdkmanager.LocationSDKManager;
import com.umeng.comm.ui.fragments.CommunityMainFragment;
import com.umeng.comm.ui.location.DefaultLocationImpl;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.OnlineConfigLog;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,ArticleFragment.OnFragmentInteractionListener
{
    /**
     * The file and keys used by load and save; save always writes both keys, and load needs both
     * to be non-empty.
     */
    protected static final String PREFS_FILE = "user.xml";
    protected static final String PREFS_USER_ID = "user_id";
    protected static final String PREFS_USER_NAME = "user_name";
    /**
     * Shown by the "more" drawer item with a version line appended.
     */
    public static String aboutMe = "您好，欢迎使用快股。我们将尽最大努力，让您最短时间内知晓一天内影响股市的热点消息。\n\n\n\n" +
            "1、实时热点，个股收集，理财学习，应有尽有；\n\n" +
            "2、每天盘前股市要闻摘选，摘选当天影响股市的消息要闻，并概括个股；\n\n" +
            "3、每天盘前两市公告摘要。\n\n \n\n" +
            "这是本应用的第一个版本，缺点肯定不少，请大家多给建议，可以通过微信或email反馈。\n\n\n\n" +
            "微信：      example_wechat\n\n" +
            "微信公众号：示例公众号\n\n" +
            "新浪微博：  示例账号\n\nemail：      contact@mail.example\n\n";

    /**
     * Holds the feeds fragment once it is added, and is the parent the default image is added to.
     */
    private ViewGroup mContentView = null;
    /**
     * Built on the first showDefaultImage call and reused after that; null means the image has
     * never been shown.
     */
    private ImageView mImageView = null;
    private TextView mTextView = null;

    /**
     * Key into the online config parameters; drawer items change it and the config listener reads
     * it. The default matches the news item.
     */
    private String mContentType = "newsContent";
    /**
     * Set only by the login callback; showCommunity shows the feeds only while it is true.
     */
    private Boolean mIsLogin = false;
    private CommUser mCommUser = null;
    private CommunitySDK mCommSDK = null;
    private ArticleFragment mArticleFragment = null;
    /**
     * Created in onCreate but added to the container only the first time showCommunity runs while
     * logged in; isAdded tells which case applies.
     */
    private CommunityMainFragment mFeedsFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        mContentView = findViewById(R.id.main_container);

        mArticleFragment = (ArticleFragment)getSupportFragmentManager().findFragmentById(R.id.main_article_fragment);
        // The article fragment comes from the layout, so it exists from the start; hiding it at
        // once leaves the screen to the feeds or the default image chosen by showCommunity below.
        getSupportFragmentManager().beginTransaction().hide(mArticleFragment).commit();

        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        OnlineConfigAgent.getInstance().setDebugMode(true);

        // On new data, reads the value for the current mContentType, adds the disclaimer and
        // pushes it to the article fragment even while that fragment is hidden. If the key is
        // absent, org.json throws JSONException, which is only printed, so the article stays as it
        // was.
        UmengOnlineConfigureListener configureListener = new UmengOnlineConfigureListener() {
            @Override
            public void onDataReceived(JSONObject json) {
                OnlineConfigLog.d("OnlineConfig", "json=" + json);
                if (json != null) {
                    try {
                        String article = json.getString(mContentType);
                        article = "(以下内容皆源自交易所公告内容以及各大财经网站,不作为荐股理由,据此交易,概不负责)\n\n" + article;
                        mArticleFragment.setArticle(article);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        OnlineConfigAgent.getInstance().setOnlineConfigListener(configureListener);

        // Must be set up before showCommunity, because that call can reach login, which uses
        // mCommSDK.
        mCommSDK = CommunityFactory.getCommSDK(this);
        mCommSDK.initSDK(this);

        LocationSDKManager.getInstance().addAndUse(new DefaultLocationImpl());
        mFeedsFragment = new CommunityMainFragment();
        mFeedsFragment.setBackButtonVisibility(View.INVISIBLE);
        // mIsLogin is still false here, so this either starts a login with a saved user or shows
        // the default image.
        showCommunity();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        String article = "";

        // News and notice items set mContentType, so later config updates refresh the same
        // section. The find item goes through the login check. An unknown id changes nothing, but
        // the drawer still closes.
        if (id == R.id.nav_news) {
            mContentType = "newsContent";
            // Concatenating with "" makes the result a String; a null value becomes the text
            // "null".
            article =  "" + OnlineConfigAgent.getInstance().getConfigParams(this, mContentType);
            article = "(以下内容皆源自交易所公告内容以及各大财经网站,不作为荐股理由,据此交易,概不负责)\n\n" + article;
            showArticle(article);
        } else if (id == R.id.nav_note) {
            mContentType = "noticeContent";
            article = "" + OnlineConfigAgent.getInstance().getConfigParams(this, mContentType);
            article = "(以下内容皆源自交易所公告内容以及各大财经网站,不作为荐股理由,据此交易,概不负责)\n\n" + article;
            showArticle(article);
        } else if (id == R.id.nav_find) {
            showCommunity();
        } else if (id == R.id.nav_more) {
            // For example, with version name "1.0" the text ends with the version label followed
            // by "1.0" and a newline.
            article = aboutMe + "当前版本号：" +   getAppVersionName(this) + "\n";
            showArticle(article);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every return to the foreground, so the config listener may replace the article
        // text shown.
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * 获取版本名称
     * @param context
     * @return 当前应用的版本名称
     */
    public static String getAppVersionName(Context context) {
        // Returns "1.0" when the package has no version name, and "" if the lookup throws, in
        // which case the exception is logged.
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                versionName = "1.0";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * Returns null unless both id and name are stored and non-empty. For example, an id saved
     * without a name gives null, and showCommunity then shows the default image.
     */
    public CommUser load() {
        CommUser commUser = null;
        SharedPreferences prefs= getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        String id = prefs.getString(PREFS_USER_ID, null);
        String name = prefs.getString(PREFS_USER_NAME, null);
        if ((id != null && id.length() != 0) &&
                (name != null && name.length() != 0)) {
            commUser = new CommUser();
            commUser.name = name;
            commUser.id = id;
        }

        return commUser;
    }

    /**
     * A null user counts as an empty one. A missing id is replaced by generateUserId and a missing
     * name by the anonymous placeholder, so a load after save always finds a user. commit writes
     * synchronously.
     */
    public void save(CommUser commUser) {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);

        if (commUser == null) {
            commUser = new CommUser();
        }

        String id = commUser.id;
        if (id == null || id.length() == 0) {
            id = generateUserId();
        }

        String name = commUser.name;
        if (name == null || name.length() == 0) {
            name = "匿名";
        }

        prefs.edit().putString(PREFS_USER_ID, id).putString(PREFS_USER_NAME, name).commit();
    }

    /**
     * A name-based UUID from ANDROID_ID is the same on each call on one device; the random
     * fallback differs on every call.
     */
    public String generateUserId(){
        String androidId =  Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
        } else {
            return UUID.randomUUID().toString();
        }
    }

    public void login(CommUser commUser) {
        // The result arrives through the listener; until onComplete runs, mIsLogin keeps its old
        // value.
        mCommSDK.loginToUmengServer(this, commUser, new LoginListener(){
            @Override
            public void onStart() {
                Log.d("login", "onStart");
            }

            @Override
            public void onComplete(int stCode, CommUser commUser) {
                // Only a successful login shows the feeds; a failed one shows the default image, so
                // a nickname can be entered again.
                Log.d("login", "onComplete:" + stCode + ":" + commUser);
                // Example: any code other than CommunitySDK.SUCCESS sets the flag false and brings
                // back the nickname image.
                mIsLogin = stCode == CommunitySDK.SUCCESS;
                if (mIsLogin) {
                    showCommunity();
                } else {
                    showDefaultImage();
                }
            }
        });
    }

    /**
     * An empty entry does nothing but close the dialog. A non-empty one replaces mCommUser with a
     * new user, stores it and starts a login.
     */
    public void showLoginView() {
        final EditText et = new EditText(this);
        new AlertDialog.Builder(this).setTitle("请输入昵称").setView(et).
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Concatenating with "" turns the dialog's Editable text into a String.
                        String name = "" + et.getText();
                        if (name.length() > 0) {
                            mCommUser = new CommUser();
                            mCommUser.name = ""+et.getText();
                            mCommUser.id = generateUserId();
                            save(mCommUser);
                            login(mCommUser);
                        }
                    }
                }).show();
    }

    /**
     * Hides the default image first, so it no longer covers the article, then sets the text and
     * swaps the feeds fragment for the article fragment.
     */
    public void showArticle(String article) {
        hideDefaultImage();
        mArticleFragment.setArticle(article);
        if (mFeedsFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(mFeedsFragment).show(mArticleFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().hide(mFeedsFragment).show(mArticleFragment).commit();
        }
    }

    /**
     * Logged in: show the feeds. Otherwise retry login with the user in memory, then with a stored
     * user, and as a last resort show the image with both fragments hidden.
     */
    public void showCommunity() {
        if (mIsLogin == true) {
            hideDefaultImage();

            if (mFeedsFragment.isAdded() == false) {
                // The first display adds the feeds to the container in the same transaction that
                // hides the article. commitAllowingStateLoss lets it commit even after the
                // activity state has been saved, as can happen when a late login callback calls
                // this.
                getSupportFragmentManager().beginTransaction().add(R.id.main_container, mFeedsFragment).
                        hide(mArticleFragment).show(mFeedsFragment).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().hide(mArticleFragment).show(mFeedsFragment).commitAllowingStateLoss();
            }
        } else {
            if (mCommUser != null) {
                login(mCommUser);
            } else {
                mCommUser = load();
                if (mCommUser != null) {
                    login(mCommUser);
                } else {
                    showDefaultImage();
                    getSupportFragmentManager().beginTransaction().hide(mArticleFragment).hide(mFeedsFragment).commit();
                }
            }
        }
    }

    /**
     * The image is built and added to the container only once. Every call makes it visible and
     * clickable again and hides both fragments.
     */
    public void showDefaultImage() {
        if (mImageView == null) {
            mImageView = new ImageView(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            mImageView.setLayoutParams(layoutParams);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setImageResource(R.drawable.bg_default);

            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("test", "onClick");
                    // A tap on the image opens the nickname dialog that leads to save and login.
                    showLoginView();
                }
            });

            mContentView.addView(mImageView);
        }

        mImageView.setVisibility(View.VISIBLE);
        mImageView.setClickable(true);
        getSupportFragmentManager().beginTransaction().hide(mArticleFragment).hide(mFeedsFragment).commitAllowingStateLoss();
    }

    /**
     * The image stays in the container and is only made invisible and not clickable; before the
     * first showDefaultImage there is nothing to hide.
     */
    public void hideDefaultImage() {
        if (mImageView != null) {
            mImageView.setVisibility(View.INVISIBLE);
            mImageView.setClickable(false);
        }
    }
}
