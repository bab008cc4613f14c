/*
 * Hosts the navigation drawer and swaps the content fragment to match the menu item picked,
 * keeping the banner ad in step with the remove-ads preference and the network. A drawer tap runs
 * only changeFragment, which records the new tag, title and fragment and sets fragmentChanged. The
 * swap itself happens in loadFragment after the drawer has finished closing. currentTag stops the
 * fragment already shown from being rebuilt. The same tags are how onActivityResult finds the
 * level and info fragments to forward results to, and the shown fragment and toolbar title are
 * saved in the instance state for recreation.
 */
package com.tallafen.englishlearninglounge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.tallafen.englishlearninglounge.fragments.GamesFragment;
import com.tallafen.englishlearninglounge.fragments.HomeFragment;
import com.tallafen.englishlearninglounge.fragments.InfoFragment;
import com.tallafen.englishlearninglounge.fragments.LevelFragment;
import com.tallafen.englishlearninglounge.fragments.SocialShareFragment;
import com.tallafen.englishlearninglounge.utils.ConnectivityReceiver;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ConnectivityReceiver.ConnectivityListener {

    /**
     * Khởi tạo giao diện
     */
    private void initView() {
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    /**
     * Thay fragment hiện tại
     * @param item đối tượng kích hoạt
     */
    private void changeFragment(MenuItem item) {
        // Each case compares against currentTag first, so picking the item already shown leaves
        // fragmentChanged false and the later loadFragment call does nothing.
        switch (item.getItemId()) {
            case R.id.nav_level:
                if (!currentTag.equals("level")) {
                    currentTag = "level";
                    toolbar.setTitle(getResources().getString(R.string.level_fragment));
                    fragmentChanged = true;
                    currentFragment = new LevelFragment();
                }
                break;
            case R.id.nav_my_app:
                if (!currentTag.equals("my_app")) {
                    currentTag = "my_app";
                    toolbar.setTitle(getResources().getString(R.string.my_app_fragment));
                    fragmentChanged = true;
                    currentFragment = new HomeFragment();
                }
                break;
            case R.id.nav_games: //nút games
                //Sao chép database ra thư mục riêng của ứng dụng ở bộ nhớ ngoài
                File externalFilesDir = getExternalFilesDir(null);
                File databaseFile = getDatabasePath("TheLearningLounge.sqlite");
                try {
                    // The copy is skipped when the external directory is null or not writable, or
                    // when the database file does not exist yet; in all these cases the fragment
                    // switch below still takes place.
                    if (externalFilesDir != null && externalFilesDir.canWrite()) {
                        File databaseCopy = new File(externalFilesDir, "TheLearningLounge.sqlite");
                        if(databaseFile.exists()){
                            // try-with-resources closes both channels; opening the
                            // FileOutputStream truncates any earlier copy, and transferFrom then
                            // writes src.size() bytes starting at offset 0.
                            try (FileChannel src = new FileInputStream(databaseFile).getChannel();
                                 FileChannel dst = new FileOutputStream(databaseCopy).getChannel()) {
                                dst.transferFrom(src, 0, src.size());
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //Kết thúc sao chép database
                if (!currentTag.equals("games")) {
                    currentTag = "games";
                    toolbar.setTitle(getResources().getString(R.string.games_fragment));
                    fragmentChanged = true;
                    currentFragment = new GamesFragment();
                }
                break;
            case R.id.nav_social:
                //nút social
                if (!currentTag.equals("social")) {
                    currentTag = "social";
                    toolbar.setTitle(getResources().getString(R.string.social_fragment));
                    fragmentChanged = true;
                    currentFragment = new SocialShareFragment();
                }
                break;
            case R.id.nav_info:    //nút info
                if (!currentTag.equals("info")) {
                    currentTag = "info";
                    toolbar.setTitle(getResources().getString(R.string.info_fragment));
                    fragmentChanged = true;
                    currentFragment = new InfoFragment();
                }
                break;
        }
        //Đóng trình đơn
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Load fragment
     */
    private void loadFragment() {
        // fragmentChanged is the hand-off from changeFragment; clearing it after the commit means
        // a later drawer close with no new choice does not replace the fragment again.
        if (fragmentChanged) {
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            // Replacing with the tag is what lets findFragmentByTag in onActivityResult locate the
            // level or info fragment later.
            fragmentTransaction.replace(R.id.frame_container, currentFragment, currentTag);
            fragmentTransaction.commit();
            fragmentChanged = false;
        }
    }

    /**
     * Gọi khi chạm vào một mục
     *
     * @param item đối tượng kích hoạt
     * @return giá trị logic
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        changeFragment(item);
        // Returning true tells NavigationView to show the tapped item as selected, even when the
        // fragment does not change.
        return true;
    }

    /**
     * Sau khi sử dụng xong fragment trong activity
     *
     * @param requestCode nguồn gọi
     * @param resultCode  mã trả về
     * @param data        dữ liệu trả về
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request codes 1001 and 1005 are forwarded by tag to the level and info
        // fragments. When no fragment with that tag is attached, the result is dropped, and other
        // codes go only to super.
        if (requestCode == 1001) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("level");
            if (fragment != null) {
                ((LevelFragment) fragment).onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1005) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("info");
            if (fragment != null) {
                ((InfoFragment) fragment).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Hanh động khi nhấn nút trở về
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Create Main Activity
     *
     * @param bundle trạng thái đã lưu
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initView();
        adView = (AdView) findViewById(R.id.ad_view);
        preferences = getSharedPreferences("learning_app", Context.MODE_PRIVATE);
        // On recreation the fragment saved under the key fragment is fetched back, and currentTag
        // is taken from its tag so the duplicate check in changeFragment keeps working; no new
        // transaction is made for it.
        if (bundle != null) {
            currentFragment = getSupportFragmentManager().getFragment(bundle, "fragment");
            currentTag = currentFragment.getTag();
        } else {
            // On first launch the level fragment is added under currentTag's default value level,
            // matching the first drawer item checked below.
            currentFragment = new LevelFragment();
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.frame_container, currentFragment, currentTag);
            fragmentTransaction.commit();
        }
        // The toggle ties the toolbar's menu button to the drawer, and syncState sets the button's
        // icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        //Mặc định chọn fragment đầu tiên
        navigationView.getMenu().getItem(0).setChecked(true);
        // Only the closed callback does work: the fragment swap waits until the drawer has
        // finished closing.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public final void onDrawerSlide(View view, float offset) {
            }

            @Override
            public final void onDrawerOpened(View view) {
            }

            @Override
            public final void onDrawerClosed(View view) {
                loadFragment();
            }

            @Override
            public final void onDrawerStateChanged(int state) {

            }
        });
    }

    /**
     * Khi phục hồi giá trị từ Saved Instance State
     *
     * @param bundle trạng thái đã lưu
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // Runs after onCreate when the activity is recreated; a toggle is built and added again,
        // and the title saved in onSaveInstanceState is put back on the toolbar.
        super.onRestoreInstanceState(bundle);
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // Reads the key tool_bar_title written in onSaveInstanceState; the two key strings must
        // stay identical.
        toolbar.setTitle(bundle.getString("tool_bar_title"));
    }

    /**
     * Khi activity resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Only the existence of the key matters, as in LevelActivity, since both read the same
        // preference file.
        if (!preferences.contains("com.englishlearninglounge.removeads")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            //Thiết lập kết nối
            Application.getInstance().setConnectivityListener(this);
            // After registering, the current connectivity is applied at once so the banner's
            // visibility is right before any change is reported.
            setAdVisible(ConnectivityReceiver.isConnected());
        } else {//nếu mua không quảng cáo
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Khi lưu instance state
     *
     * @param bundle trạng thái cần lưu
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the title text for onRestoreInstanceState. The fragment stored next is looked up
        // from the container rather than taken from currentFragment, so it is the one actually
        // displayed even when a new choice is still waiting for the drawer to close.
        bundle.putString("tool_bar_title", toolbar.getTitle().toString());
        //Lưu fragment đang hiện; hàm có PersistableBundle chỉ được gọi khi activity lưu qua khởi động lại
        getSupportFragmentManager().putFragment(bundle, "fragment", getSupportFragmentManager().findFragmentById(R.id.frame_container));
    }

    /**
     * Save Instance State
     */
    @Override
    public void onSaveInstanceState(Bundle bundle, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(bundle, outPersistentState);
        // Stores currentFragment under the same key fragment that onCreate reads back on
        // recreation.
        getSupportFragmentManager().putFragment(bundle, "fragment", currentFragment);
    }

    /**
     * Set connectivity changed
     *
     * @param isConnected biến logic
     */
    @Override
    public final void onConnectivityChanged(boolean isConnected) {
        // Hides or shows the banner as the network state changes, once onResume has registered
        // this activity.
        setAdVisible(isConnected);
    }

    /**
     * Xuất hiện hoặc ẩn quảng cáo
     * @param visible biến logic
     */
    private void setAdVisible(boolean visible) {
        if (visible) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private Toolbar toolbar;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    //Quản lý fragment
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Set by changeFragment or recovered in onCreate; until loadFragment commits it, it can differ
     * from the fragment on screen.
     */
    private Fragment currentFragment = null;
    /**
     * Doubles as the fragment tag; its starting value level matches the fragment added on first
     * launch.
     */
    private String currentTag = "level";
    /**
     * Set by changeFragment and cleared by loadFragment after it commits.
     */
    private boolean fragmentChanged = false;
    private AdView adView;    //Quảng cáo
    private SharedPreferences preferences;    //Thông tin lưu
}
