/*
 * Shows the list of levels read from the shared database and opens a statistics screen for the
 * tapped level after a short delay. onCreate opens the database, reads the categories into the
 * levels field, and hands that same list to the adapter. It then closes the database again, so the
 * click listener later reads level names from the list in memory. onResume decides, each time the
 * screen comes back, whether the banner ad is loaded. The banner stays hidden once the remove-ads
 * preference key exists; otherwise its visibility follows the connectivity callbacks.
 */
package com.tallafen.englishlearninglounge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.tallafen.englishlearninglounge.adapter.CategoryAdapter;
import com.tallafen.englishlearninglounge.utils.Category;
import com.tallafen.englishlearninglounge.utils.ConnectivityReceiver;
import com.tallafen.englishlearninglounge.utils.DatabaseManager;
import com.tallafen.englishlearninglounge.utils.SpacingItemDecoration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Becomes the connectivity listener only in the ads branch of onResume, so with the remove-ads key
 * present this class never registers itself for onConnectivityChanged.
 */
public class LevelActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener {

    /**
     * Xuất hiện hoặc ẩn quảng cáo
     *
     * @param visible biến logic
     */
    private void setAdVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden banner also gives up its layout space.
        if (visible) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Set connectivity changed
     *
     * @param isConnected biến logic
     */
    @Override
    public final void onConnectivityChanged(boolean isConnected) {
        // Receives the new network state once onResume has registered this activity: losing the
        // connection hides the banner, and regaining it shows the banner again without a new load
        // request.
        setAdVisible(isConnected);
    }

    /**
     * Phương thức hoạt động ngược về
     */
    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling, which finishes this activity and returns to
        // the previous screen.
        super.onBackPressed();
    }

    /**
     * Create Level Activity
     *
     * @param savedInstanceState trạng thái đã lưu
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //Hiển thị nút trở về
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adView = (AdView) findViewById(R.id.ad_view);
        String preferencesName = "learning_app";
        // Mode 0 is MODE_PRIVATE, and MainActivity opens the same preference file name, so both
        // screens see the same remove-ads key.
        preferences = getSharedPreferences(preferencesName, 0);
        levelManager = DatabaseManager.getInstance(getApplicationContext());
        levels = new ArrayList<>();
        // open, getCategories and close run in this order: the rows are read while the database is
        // open, and close comes only after the adapter has been given the list.
        levelManager.open();
        // Replaces the empty list made just above; from here on levels and the adapter refer to
        // the same list, so an adapter position indexes levels directly.
        levels = levelManager.getCategories();
        adapter = new CategoryAdapter(getApplicationContext(), levels);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(5));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        levelManager.close();
        // The touch listener turns a tap into the adapter position, which the callback below uses
        // as an index into levels.
        recyclerView.addOnItemTouchListener(new CategoryAdapter.RecyclerItemClickListener(getApplicationContext(), recyclerView, new CategoryAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                Bundle bundle = new Bundle();
                // The next screen receives only the level name, under the key level_name; for
                // example, tapping row 2 sends levels.get(2).name.
                bundle.putString("level_name", levels.get(position).name);
                final Intent intent = new Intent(LevelActivity.this, StatisticsOfLevelActivity.class);
                intent.putExtras(bundle);
                // The start is posted 200 ms later on handler, which was created on the main
                // thread when this activity was constructed, so startActivity still runs on the UI
                // thread.
                handler.postDelayed(new Runnable() {
                    public final void run() {
                        startActivity(intent);
                    }
                }, 200L);
            }
        }));
    }

    /**
     * Khi lựa chọn mục trong menu
     *
     * @param menuItem đối tượng kích hoạt
     * @return giá trị logic
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handle;
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, reports android.R.id.home and is
            // handled exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                handle = true;
                break;
            default:
                handle = super.onOptionsItemSelected(menuItem);
        }
        return handle;
    }

    /**
     * Khi activity resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Tests only whether the key exists, not its value, so any stored value under it keeps ads
        // off.
        if (!preferences.contains("com.englishlearninglounge.removeads")) {
            //Yêu cầu tìm quảng cáo
            AdRequest adRequest = new AdRequest.Builder().build();
            // A fresh ad request is made on every resume while ads are on.
            adView.loadAd(adRequest);
            //Thiết lập kết nối
            Application.getInstance().setConnectivityListener(this);
            setAdVisible(ConnectivityReceiver.isConnected());
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Filled in onCreate from the database; indexed by adapter position in the click callback.
     */
    private ArrayList<Category> levels;
    private AdView adView;
    /**
     * Initialised during construction on the main thread, so posted runnables run on that thread.
     */
    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    private SharedPreferences preferences;
    private DatabaseManager levelManager;
    private CategoryAdapter adapter;
}
