/*
 * Shows the staff list for one event chosen on the previous screen, with a search box and
 * pull-to-refresh. The id_apel, nama and waktu extras supply the event id and the header text.
 * requestAPI fetches the list using the stored session and department, replaces the master list
 * absen, and pushes it to PegawaiAdapter. filter narrows absen into a new list on each edit of the
 * search box, and the adapter can also trigger requestAPI itself.
 */
package com.garnoro.poltekkes;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnoro.poltekkes.adapter.PegawaiAdapter;
import com.garnoro.poltekkes.api.RestAdapter;
import com.garnoro.poltekkes.api.callbacks.CallbackAbsensi;
import com.garnoro.poltekkes.api.models.Absensi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListPegawaiActivity extends AppCompatActivity {
    private RecyclerView data;
    private PegawaiAdapter pAdapter;
    private EditText cari;
    private View lyt_failed;
    private View lyt_no_item;
    private SwipeRefreshLayout swipe_refresh;
    private Preferences pref;
    /**
     * Event id taken from the launching intent and sent with every staff request and to the
     * adapter.
     */
    private String idApel = "";
    /**
     * Full unfiltered list that filter searches. It is replaced wholesale after each successful
     * fetch.
     */
    private List<Absensi> absen = new ArrayList<>();
    private TextView toptitle, topsubtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_pegawai);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        idApel = getIntent().getStringExtra("id_apel");

        pref = new Preferences(getApplicationContext());

        toptitle = findViewById(R.id.top_title);
        topsubtitle = findViewById(R.id.top_subtitle);

        toptitle.setText(getIntent().getStringExtra("nama"));
        topsubtitle.setText(getIntent().getStringExtra("waktu"));

        cari = findViewById(R.id.cari);

        lyt_no_item = findViewById(R.id.lyt_no_item_home);
        lyt_failed = findViewById(R.id.lyt_failed_home);

        swipe_refresh = findViewById(R.id.swipe);
        swipe_refresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);

        data = findViewById(R.id.data);
        data.setLayoutManager(new LinearLayoutManager(this));

        // Passing requestAPI lets the adapter reload the list, for example after it changes an
        // item.
        pAdapter = new PegawaiAdapter(ListPegawaiActivity.this, absen, idApel, this::requestAPI);
        data.setAdapter(pAdapter);

        requestAPI();
        swipe_refresh.setOnRefreshListener(this::requestAPI);

        cari.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable editable) {
                filter(editable.toString());
            }
        });
    }

    /**
     * Case-insensitive substring match on nama. For example, "AB" matches "xaby", and empty text
     * keeps every item.
     */
    private void filter(String text) {
        List<Absensi> filteredList = new ArrayList<>();

        for (Absensi item : absen) {
            if (item.nama.toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        pAdapter.filterList(filteredList);
    }

    private void requestAPI() {
        swipe_refresh.setRefreshing(true);
        // The session token, department id and event id all come from stored preferences or the
        // intent, so login must have filled Preferences first.
        RestAdapter.Apiku().get_pegawai(pref.getSession(), pref.getIdDept(), idApel).enqueue(new Callback<CallbackAbsensi>() {
            @Override
            public void onResponse(Call<CallbackAbsensi> call, Response<CallbackAbsensi> response) {
                if (response.isSuccessful()) {
                    CallbackAbsensi pegawai = response.body();
                    swipe_refresh.setRefreshing(false);

                    // The status field is compared as a string. Any value other than "200" shows
                    // the empty-state layout.
                    if (pegawai.status.equals("200")) {
                        lyt_failed.setVisibility(View.GONE);
                        lyt_no_item.setVisibility(View.GONE);
                        data.setVisibility(View.VISIBLE);

                        // The new list goes to the adapter as is, so any current search text is
                        // not applied until the next edit.
                        absen = pegawai.data;
                        pAdapter.filterList(absen);
                    } else {
                        lyt_no_item.setVisibility(View.VISIBLE);
                        lyt_failed.setVisibility(View.GONE);
                    }
                } else {
                    swipe_refresh.setRefreshing(false);
                    Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CallbackAbsensi> call, Throwable t) {
                // A network failure shows the failed layout and hides the empty-state layout.
                swipe_refresh.setRefreshing(false);
                lyt_failed.setVisibility(View.VISIBLE);
                lyt_no_item.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts as the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
