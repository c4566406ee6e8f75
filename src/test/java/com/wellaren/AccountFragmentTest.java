package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.forum.Account;
import com.wellaren.forum.account.AccountFragment;
import com.youtube.abone.kasmaa.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountFragmentTest extends AppTest {
    private AccountFragment fragment;

    private Account account() {
        return app().forumManager.getAccount(3);
    }

    // Shows the forum module signed in as the given user (none: signed out) and waits for the cards
    private void open(String username, String password) throws InterruptedException {
        app().credentialStore.setUsername(account(), username);
        app().credentialStore.setPassword(account(), password);
        fragment = show(2);
        awaitLoad();
    }

    private void awaitLoad() throws InterruptedException {
        await(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    private List<String> rows(int card) {
        List<String> labels = new ArrayList<String>();
        ViewGroup view = activity.findViewById(card);
        for (int i = 1; i < view.getChildCount(); i++) {
            labels.add(((TextView) view.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return labels;
    }

    private View row(int card, String label) {
        int index = rows(card).indexOf(label);
        assertTrue("No row " + label + " in " + rows(card), index >= 0);
        return ((ViewGroup) activity.findViewById(card)).getChildAt(index + 1);
    }

    private String header() {
        TextView title = activity.findViewById(R.id.card_header_title);
        return title == null ? null : title.getText().toString();
    }

    private MenuItem menu(int id) {
        RoboMenu menu = new RoboMenu(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        return menu.findItem(id);
    }

    @Test
    public void loadSignsInAgainWithStoredCredentials() throws InterruptedException {
        open("alice", "wonderland");
        assertEquals("1", account().forumConfig.signUpEnabled);
        assertEquals(1, account().user.userId);
        assertEquals("alice", header());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_account).getVisibility());
    }

    @Test
    public void accountCardFollowsSignInAndConfig() throws InterruptedException {
        open(null, null);
        assertEquals("Account", header());
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
        SimpleDraweeView avatar = activity.findViewById(R.id.card_header_ico);
        assertTrue(avatar.getController().toString()
                .contains("uri=" + UriUtil.getUriForResourceId(R.drawable.default_avatar_light) + ","));

        account().forumConfig.signUpEnabled = "0";
        fragment.onOptionsItemSelected(menu(R.id.menu_refresh));
        await(() -> rows(R.id.card_account).equals(Arrays.asList("Sign in")));

        open("alice", "wonderland");
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(R.id.card_account));
        account().forumConfig.messagingEnabled = "0";
        account().forumConfig.conversationEnabled = "0";
        fragment.onOptionsItemSelected(menu(R.id.menu_refresh));
        await(() -> rows(R.id.card_account).equals(Arrays.asList("Profile", "Sign out")));
    }

    @Test
    public void forumCardShowsPeopleByConfigSignInAndRestriction() throws InterruptedException {
        open(null, null);
        assertEquals("Forum", ((TextView) ((ViewGroup) activity.findViewById(R.id.card_forum))
                .getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
        assertEquals(Arrays.asList("Statistics"), rows(R.id.card_forum));
        account().forumConfig.peopleEnabled = "1";
        fragment.onOptionsItemSelected(menu(R.id.menu_refresh));
        await(() -> rows(R.id.card_forum).equals(Arrays.asList("People", "Statistics")));

        open("alice", "wonderland");
        assertEquals(Arrays.asList("People", "Statistics"), rows(R.id.card_forum));
        account().user = null;
        app().forumManager.session = null;
        open("bob", "builder");
        assertTrue(account().isRestricted());
        assertEquals(Arrays.asList("Statistics"), rows(R.id.card_forum));
    }

    @Test
    public void tapsOpenTheirScreens() throws InterruptedException {
        open("alice", "wonderland");
        row(R.id.card_forum, "Statistics").performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForumStatisticsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getLongExtra("ARG_MODULE_ID", 0));
        row(R.id.card_account, "Profile").performClick();
        started = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForumProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("alice", started.getStringExtra("ARG_USER_NAME"));
        assertEquals(1, started.getLongExtra("ARG_USER_ID", 0));
        for (String label : new String[]{"Messages", "Conversations", "People"}) {
            row(label.equals("People") ? R.id.card_forum : R.id.card_account, label).performClick();
            started = shadowOf(app()).getNextStartedActivity();
            assertTrue(started.getComponent().getClassName().endsWith(label.replaceAll("s$", "") + "Activity"));
            assertEquals(3, started.getLongExtra("ARG_MODULE_ID", 0));
        }
    }

    @Test
    public void signInStoresCredentialsAndTheReloadSignsIn() throws InterruptedException {
        open(null, null);
        row(R.id.card_account, "Sign up").performClick();
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        row(R.id.card_account, "Sign in").performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        Intent request = started.intent;
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request).setup().get();
        ((EditText) signIn.findViewById(R.id.username)).setText("alice");
        ((EditText) signIn.findViewById(R.id.password)).setText("wonderland");
        signIn.findViewById(R.id.sign_in).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("alice", app().credentialStore.getUsername(account()));

        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        fragment = (AccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        await(() -> "alice".equals(header()));
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(R.id.card_account));
    }

    @Test
    public void wrongPasswordLeavesItSignedOut() throws InterruptedException {
        open("alice", "mirror");
        assertFalse(account().isSignedIn());
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
    }

    @Test
    public void signOutAsksThenForgetsTheUserAndEndsTheSession() throws Exception {
        open("alice", "wonderland");
        String cookies = app().forumManager.cookies;
        row(R.id.card_account, "Sign out").performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("alice", header());
        assertEquals("wonderland", app().credentialStore.getPassword(account()));

        row(R.id.card_account, "Sign out").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Account".equals(header()));
        assertNull(app().credentialStore.getUsername(account()));
        assertNull(app().forumManager.session);
        HttpURLConnection user = (HttpURLConnection) new URL(account().url + "/user").openConnection();
        user.setRequestProperty("Cookie", cookies);
        assertEquals(401, user.getResponseCode());
    }

    @Test
    public void refreshWaitsForARunningLoadAndResult111Reloads() throws InterruptedException {
        open(null, null);
        CardViewNative card = activity.findViewById(R.id.card_account);
        fragment.onOptionsItemSelected(menu(R.id.menu_refresh));
        Object running = ReflectionHelpers.getField(fragment, "loadTask");
        fragment.onOptionsItemSelected(menu(R.id.menu_refresh));
        assertSame(running, ReflectionHelpers.getField(fragment, "loadTask"));
        awaitLoad();

        Object shown = card.getCard();
        fragment.onActivityResult(5, Activity.RESULT_OK, null);
        idle();
        assertSame(shown, card.getCard());
        fragment.onActivityResult(111, Activity.RESULT_OK, null);
        await(() -> card.getCard() != shown);
    }

    @Test
    public void searchShowsForGuestsWhenAllowedOrSignedInAndOpensTheSearch() throws InterruptedException {
        open(null, null);
        assertFalse(menu(R.id.menu_search).isVisible());
        account().forumConfig.guestSearchEnabled = "1";
        MenuItem search = menu(R.id.menu_search);
        assertTrue(search.isVisible());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());

        search.expandActionView();
        assertTrue(fragment.onQueryTextSubmit("cards"));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("cards", started.getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());

        app().configManager.config.ActionBarBgColor = "#212121";
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu(R.id.menu_search).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }
}
