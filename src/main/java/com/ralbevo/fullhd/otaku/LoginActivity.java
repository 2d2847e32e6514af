/*
 * The sign-in screen, which POSTs the email and password to api/login. On success it stores the
 * answer's name, usertoken and id through AccessChecker together with the typed credentials, shows
 * a welcome toast and finishes with RESULT_OK. On failure it shows the server's "error" text if
 * the error body has one, and otherwise a generic message.
 */
package com.ralbevo.fullhd.otaku;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.ralbevo.helpers.ApiConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The sign-in screen: the server checks the email and password, and AccessChecker keeps the user it
 * answers with. A refusal shows the server's message and stores nothing.
 */
public class LoginActivity extends Activity {

    EditText emailInput;
    EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailInput = findViewById(R.id.login_email);
        passwordInput = findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the email is trimmed; spaces in the password are sent as typed.
                signIn(emailInput.getText().toString().trim(), passwordInput.getText().toString());
            }
        });
    }

    void signIn(final String email, final String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        ApiConfig.send(this, Request.Method.POST, "api/login", params, new ApiConfig.Reply() {
            @Override
            public void onResponse(String json) {
                JsonObject user = ApiConfig.GSON.fromJson(json, JsonObject.class);
                String name = user.get("name").getAsString();
                // The user is stored before finish, so the calling screen already sees a signed-in
                // user when it resumes.
                AccessChecker.store(LoginActivity.this, email, password, user.get("usertoken").getAsString(),
                        user.get("id").getAsInt(), name);
                Toast.makeText(LoginActivity.this, getString(R.string.login_welcome, name), Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                String message = getString(R.string.login_failed);
                // networkResponse is null when no HTTP answer came back, such as on a timeout or
                // without a connection, and the generic message stays.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    JsonObject answer = ApiConfig.GSON.fromJson(new String(error.networkResponse.data), JsonObject.class);
                    // Gson returns null for an empty body, hence the null check before
                    // has("error").
                    if (answer != null && answer.has("error")) message = answer.get("error").getAsString();
                }
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
