/*
 * Login screen. It skips straight to MainActivity when Preferences already reports a login.
 * Otherwise it checks that both fields are non-empty after trimming, calls get_login, and on a
 * "200" status stores the account's department id, name, auth token and department before opening
 * MainActivity and finishing.
 */
package com.garnoro.poltekkes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garnoro.poltekkes.api.RestAdapter;
import com.garnoro.poltekkes.api.callbacks.CallbackAccount;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    private EditText username, password;
    private Preferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        username = findViewById(R.id.username);
        password = findViewById(R.id.password);

        pref = new Preferences(getApplicationContext());

        if (pref.isLogin()) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }

        findViewById(R.id.login).setOnClickListener(view -> {
            String user = username.getText().toString().trim();
            String pass = password.getText().toString().trim();

            // Whitespace-only input counts as empty because both values were trimmed.
            if (user.isEmpty() || pass.isEmpty()) {
                Toast.makeText(LoginActivity.this, "Masukkan username dan password anda", Toast.LENGTH_SHORT).show();
            } else {
                login(user, pass);
            }
        });
    }

    private void login(String user, String pass) {
        // The progress dialog is dismissed first in both onResponse and onFailure, so it never
        // stays up after the call ends.
        ProgressDialog pd = new ProgressDialog(LoginActivity.this);
        pd.setMessage("Loading");
        pd.show();

        RestAdapter.Apiku().get_login(user, pass).enqueue(new Callback<CallbackAccount>() {
            @Override
            public void onResponse(Call<CallbackAccount> call, Response<CallbackAccount> response) {
                pd.dismiss();
                if (response.isSuccessful()) {
                    CallbackAccount result = response.body();
                    if (result.status.equals("200")) {
                        // These stored values are what later screens send as session and
                        // department.
                        pref.setLogin(true, result.data.id_dept, result.data.nama, result.data.auth, result.data.dept);
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "Username/ password salah, silahkan coba kembali", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An HTTP error shows the server's message, while a non-200 status inside a
                    // successful response shows the wrong-credentials message.
                    Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CallbackAccount> call, Throwable t) {
                pd.dismiss();
                Toast.makeText(LoginActivity.this,
                        "Maaf! anda sedang tidak terhubung dengan sistem, silahkan coba kembali",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
