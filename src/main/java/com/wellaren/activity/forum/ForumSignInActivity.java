package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.Account;
import com.youtube.abone.kasmaa.R;

// Takes the forum credentials and stores them for the module's account; the host signs in with
// them when it reloads.
public final class ForumSignInActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        final ApplicationContext context = (ApplicationContext) getApplicationContext();
        final Account account = context.forumManager.getAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.credentialStore.setUsername(account, ((EditText) findViewById(R.id.username)).getText().toString());
                context.credentialStore.setPassword(account, ((EditText) findViewById(R.id.password)).getText().toString());
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
