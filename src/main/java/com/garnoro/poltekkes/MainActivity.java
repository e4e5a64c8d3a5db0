/*
 * Home screen listing events. It sends a user without a stored login back to LoginActivity.
 * Otherwise it shows a greeting by hour and the stored name, fetches events with get_acara using
 * the session, and displays them through AcaraAdapter. Pull-to-refresh repeats the fetch, and the
 * logout menu item clears the stored login.
 */
package com.garnoro.poltekkes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnoro.poltekkes.adapter.AcaraAdapter;
import com.garnoro.poltekkes.api.RestAdapter;
import com.garnoro.poltekkes.api.callbacks.CallbackAbsensi;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    private RecyclerView data;
    private AcaraAdapter pAdapter;
    private SwipeRefreshLayout swipe;
    private TextView username, welcome;
    private Preferences pref;
    private View lyt_failed, lyt_no_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pref = new Preferences(getApplicationContext());

        // The return stops the rest of setup, which would otherwise call the API without a
        // session.
        if (!pref.isLogin()) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            return;
        }

        welcome = findViewById(R.id.welcome);
        username = findViewById(R.id.username);
        swipe = findViewById(R.id.swipe);
        data = findViewById(R.id.data);

        lyt_no_item = findViewById(R.id.lyt_no_item_home);
        lyt_failed = findViewById(R.id.lyt_failed_home);

        // The greeting depends on the hour: 4–11 morning, 12–14 midday, 15–17 afternoon, anything
        // else evening. For example, 14 gives Selamat Siang and 2 gives Selamat Malam.
        int timeNow = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        if (timeNow >= 4 && timeNow < 12) {
            welcome.setText("Selamat Pagi");
        } else if (timeNow >= 12 && timeNow < 15) {
            welcome.setText("Selamat Siang");
        } else if (timeNow >= 15 && timeNow < 18) {
            welcome.setText("Selamat Sore");
        } else {
            welcome.setText("Selamat Malam");
        }

        username.setText(pref.getNama());

        data = findViewById(R.id.data);
        data.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty adapter so the list is attached before the first response arrives.
        pAdapter = new AcaraAdapter(MainActivity.this, new ArrayList<>());
        data.setAdapter(pAdapter);

        requestAPI();
        swipe.setOnRefreshListener(() -> requestAPI());
    }

    private void requestAPI() {
        swipe.setRefreshing(true);
        RestAdapter.Apiku().get_acara(pref.getSession()).enqueue(new Callback<CallbackAbsensi>() {
            @Override
            public void onResponse(Call<CallbackAbsensi> call, Response<CallbackAbsensi> response) {
                if (response.isSuccessful()) {
                    CallbackAbsensi acara = response.body();
                    swipe.setRefreshing(false);
                    // As in the staff screen, status is compared as the string "200".
                    if (acara.status.equals("200")) {
                        lyt_failed.setVisibility(View.GONE);
                        lyt_no_item.setVisibility(View.GONE);
                        data.setVisibility(View.VISIBLE);
                        // Each successful fetch installs a new adapter built with the application
                        // context, replacing the initial empty one.
                        data.setAdapter(new AcaraAdapter(getApplicationContext(), acara.data));
                    } else {
                        lyt_no_item.setVisibility(View.VISIBLE);
                        lyt_failed.setVisibility(View.GONE);
                    }
                } else {
                    // HTTP errors only show a toast, and the layouts stay as they were.
                    swipe.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CallbackAbsensi> call, Throwable t) {
                // A network failure shows the failed layout and hides the empty-state layout.
                swipe.setRefreshing(false);
                lyt_failed.setVisibility(View.VISIBLE);
                lyt_no_item.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout stores false with null fields, so isLogin fails on the next start and
        // LoginActivity opens.
        if (item.getItemId() == R.id.logout) {
            pref.setLogin(false, null, null, null, null);
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning true keeps the menu displayed every time it is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
}
