// The sign-in stand-ins' own screen (Google sign-in, Facebook login and VTC GoPlay are sign-in services that are
// not rebuilt): the person enters the account id (edit) and signs in (button1), or cancels (button2 or back).
// By default the screen answers its starter with the typed id; a stand-in may answer in its own way instead.
package signinstandin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import io.jsonwebtoken.Jwts;

public class SignInActivity extends Activity {
    public static final String EXTRA_PROVIDER = "signin_standin_provider";
    public static final String EXTRA_ACCOUNT_ID = "signin_standin_account_id";

    private EditText accountIdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("Sign in with " + getIntent().getStringExtra(EXTRA_PROVIDER) + " (stand-in)");
        layout.addView(title);

        accountIdEdit = new EditText(this);
        accountIdEdit.setId(android.R.id.edit);
        accountIdEdit.setHint("account id");
        layout.addView(accountIdEdit);

        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            String accountId = accountIdEdit.getText().toString().trim();
            if (accountId.isEmpty()) {
                accountIdEdit.setError("Enter the account id");
                return;
            }
            onSignedIn(accountId);
            finish();
        });
        layout.addView(signIn);

        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> onBackPressed());
        layout.addView(cancel);

        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        onCanceled();
        finish();
    }

    /** Answers the starter with its own intent's extras and the typed account id. */
    protected void onSignedIn(String accountId) {
        Intent data = new Intent();
        if (getIntent().getExtras() != null) data.putExtras(getIntent().getExtras());
        data.putExtra(EXTRA_ACCOUNT_ID, accountId);
        setResult(RESULT_OK, data);
    }

    protected void onCanceled() {
        setResult(RESULT_CANCELED);
    }

    /** An unsigned JWT ("alg":"none") carrying the claims: a plain token the server stand-in can read back. */
    public static String unsignedJwt(JSONObject claims) {
        return Jwts.builder().setPayload(claims.toString()).compact();
    }
}
