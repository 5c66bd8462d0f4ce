package com.branerex.jobs.tix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import com.branerex.app.R;
import com.branerex.fragment.TmbHomeFragment;
import com.branerex.fragment.TmbLoginFragment;
import com.branerex.fragment.TmbTixGroupFragment;
import com.branerex.fragment.web.WebViewFragment;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Job 20: log in with user name and password, Facebook, Google; sign up; log out. */
public class LoginTest extends TixTestBase {

  /**
   * Wraps the test activity in its Robolectric shadow, which records activities started for a
   * result and lets the test hand a result back.
   */
  private ShadowActivity shadow() {
    return org.robolectric.Shadows.shadowOf(activity);
  }

  @Test
  public void mistakesAreCaughtThenTheUserLogsInAndOut() throws Exception {
    startApp();
    tapDrawerHeader(R.id.menu_header_login);
    assertTrue(current() instanceof TmbLoginFragment);

    // no password: the button stays off and nothing is sent
    submitLogin("demo", "");
    // dialog() returns null when no dialog is showing, so the next assert proves that no answer
    // came back from a login request.
    assertFalse(current().getView().findViewById(R.id.login_loginButton).isEnabled());
    assertNull(dialog());
    assertTrue(current() instanceof TmbLoginFragment);

    submitLogin("demo", "wrong");
    assertEquals("Wrong user name or password", dialogTexts().get(0));
    okDialog();
    assertTrue(current() instanceof TmbLoginFragment);

    submitLogin("demo", "demo1234");
    assertEquals("Logged in.", dialogTexts().get(0));
    okDialog();
    assertTrue(current() instanceof TmbHomeFragment);
    assertEquals("demo", drawerUser());

    // While someone is logged in, the same header entry asks to log out instead of opening the
    // login screen.
    tapDrawerHeader(R.id.menu_header_login);
    assertEquals("Log out?", dialogTexts().get(0));
    okDialog();
    assertEquals("Logged out.", dialogTexts().get(0));
    okDialog();
    assertEquals("Log in", drawerUser());
    // the server ended the session too
    tapDrawerHeader(R.id.menu_header_tickets);
    // The tickets screen still shows the logged-out prompt, so the check covers the session that
    // screen sees, not only the drawer label.
    assertTrue(texts().contains("Please log in to see your tickets"));
  }

  @Test
  public void aScreenThatNeedsALoginOpensAfterIt() throws Exception {
    startApp();
    // The target screen travels in the url query parameter, encoded so its own ":" and "//" stay
    // inside the parameter; after login the app opens it instead of home.
    open("tmb://login?url=" + android.net.Uri.encode("tmb://tix"));
    assertTrue(current() instanceof TmbLoginFragment);
    submitLogin("demo", "demo1234");
    okDialog();
    assertTrue(current() instanceof TmbTixGroupFragment);
    assertTrue(texts().contains("Harbour Jazz Night"));
  }

  @Test
  public void googleAndFacebookAnswerNotSignedIn() throws Exception {
    startApp();
    tapDrawerHeader(R.id.menu_header_login);

    tapText("Sign in with Google");
    ShadowActivity.IntentForResult google = shadow().getNextStartedActivityForResult();
    // The intent Google sign-in started is run in a real SignInHubActivity built by Robolectric,
    // and whatever result code and intent that activity sets are handed back as the sign-in
    // answer.
    Activity signIn = Robolectric.buildActivity(SignInHubActivity.class, google.intent).setup().get();
    shadow().receiveResult(google.intent, org.robolectric.Shadows.shadowOf(signIn).getResultCode(),
        org.robolectric.Shadows.shadowOf(signIn).getResultIntent());
    api.idle();
    assertEquals("Google sign-in is not available.", dialogTexts().get(0));
    okDialog();

    current().getView().findViewById(R.id.fbLoginButton).performClick();
    ShadowActivity.IntentForResult facebook = shadow().getNextStartedActivityForResult();
    // Facebook login is started as an activity for a result, so the test checks its target class
    // and then answers it.
    assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());
    // Facebook's screen closes without an account
    shadow().receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
    api.idle();

    // After the cancel the user stays on the login screen and the drawer still shows no user.
    assertTrue(current() instanceof TmbLoginFragment);
    assertEquals("Log in", drawerUser());
  }

  @Test
  public void signUpOpensTheJoinPage() throws Exception {
    startApp();
    tapDrawerHeader(R.id.menu_header_login);
    TextView signUp = current().getView().findViewById(R.id.login_signup);
    assertEquals("Sign up", signUp.getText().toString());
    ((Spanned) signUp.getText()).getSpans(0, signUp.length(), ClickableSpan.class)[0].onClick(signUp);
    api.idle();
    assertTrue(current() instanceof WebViewFragment);
    assertEquals("http://app.prd-server.example/v1/join.php", webUrl());
  }
}
