/*
 * Checks the social features against the in-process server: likes and dislikes on a photo news,
 * posting and answering comments, comments closed by an editor, and voting in a poll. logIn drives
 * the login screen and waits on the session, and other test classes use it too. The other helpers
 * build a screen from an intent or a deep link and wait for its list to load. Server counters such
 * as likes, dislikes and pollVotes confirm that each tap reached the server, while view texts,
 * written in Persian digits, confirm what the screen shows.
 */
package com.dalvenor.app;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.app.Application.MainApplication;
import com.dalvenor.app.Model.NewsItem;
import com.dalvenor.app.Comments.CommentsActivity;
import com.dalvenor.app.Comments.CommentsAdapter;
import com.dalvenor.app.NewsDetail.NewsDetailActivity;
import com.dalvenor.app.NewsDetail.NewsDetailEditActivity;
import com.dalvenor.app.model.Comment;
import com.dalvenor.app.NewsDetail.NewsPhotoActivity;
import com.dalvenor.app.Poll.PollActivity;
import com.dalvenor.app.User.LoginActivity;
import com.dalvenor.app.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.dalvenor.app.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialTest extends ServerTestCase {



    /** Logs the seeded user in through the login screen. */
    static void logIn() throws Exception {
        // Fills in the seeded user's credentials and waits, up to five seconds, until the session
        // reports a login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("sara@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(await(() -> MainApplication.getUserSession().isLoggedIn()));
    }

    /** The photo news screen of a news with two pictures. */
    static NewsPhotoActivity photos() {
        // A news with id 1005 and two images, passed in the "newsItem" extra.
        NewsItem news = new NewsItem();
        news.setId("1005");
        news.setTitle("پرتاب ماهواره پژوهشی");
        news.addImage("http://127.0.0.1:1/a.png");
        news.addImage("http://127.0.0.1:1/b.png");
        return Robolectric.buildActivity(NewsPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsPhotoActivity.class).putExtra("newsItem", news)).setup().get();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void photoNewsLikeThenDislikeLeavesOneDislikeAndNoLike() throws Exception {
        NewsPhotoActivity screen = photos();
        Button like = (Button) screen.findViewById(R.id.like_button);
        // The like button only shows once the news has loaded.
        assertTrue(await(() -> like.getVisibility() == View.VISIBLE));
        // Two images give a page total of two, and the comment button shows zero.
        assertEquals("/۲", text(screen, R.id.total_page));
        assertEquals("۰", text(screen, R.id.comment_button));

        // without a user, a like asks for the login
        like.performClick();
        // Without a session, the like starts the login screen and leaves the count at zero.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("۰", like.getText().toString());

        logIn();
        like.performClick();
        // The count rises on screen at once; the await then checks the server tally separately.
        assertEquals("۱", like.getText().toString());
        assertTrue(await(() -> server.likes("1005") == 1));
        // A dislike after a like moves the vote: the like count falls back to zero, the dislike
        // shows one, and the server ends with one dislike and no like.
        screen.findViewById(R.id.dislike_button).performClick();
        assertEquals("۰", like.getText().toString());
        assertEquals("۱", text(screen, R.id.dislike_button));
        assertTrue(await(() -> server.dislikes("1005") == 1 && server.likes("1005") == 0));

        // the bottom bar opens the detail of the news
        screen.findViewById(R.id.actionbar_bottom).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the same news, checked by its id.
        assertEquals("1005", ((NewsItem) detail.getParcelableExtra("newsItem")).getId());
    }

    private static CommentsActivity comments(String link) {
        // Opens the comments through a deep link that carries the news id.
        return Robolectric.buildActivity(CommentsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    private static ListView commentList(CommentsActivity screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.comments);
        // The adapter is only set once the comments have loaded, so its presence marks the end of
        // the request.
        assertTrue(await(() -> list.getAdapter() != null));
        return list;
    }

    private static void post(CommentsActivity screen, String message) {
        ((EditText) screen.findViewById(R.id.comment_message)).setText(message);
        screen.findViewById(R.id.comment_send).performClick();
    }

    @Test
    public void aPostedCommentShowsAndRaisesTheCountAndAnAnswerNamesItsUser() throws Exception {
        // AppConfig.options is a static map; sorting newest first puts the posted comment at index
        // 0 for the check below.
        AppConfig.options.put("comment_sort", "newest");
        logIn();
        CommentsActivity screen = comments("dalvenor://comments?id=1003");
        assertEquals(2, commentList(screen).getAdapter().getCount());
        assertEquals("۲ نظر", text(screen, R.id.comments_count));

        // a tap on a comment opens it; its reply button starts an answer
        ListView list = commentList(screen);
        // Tapping the comment at position 1 opens a dialog; the first child of its button row
        // starts an answer and fills the reply label with that comment's author.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.buttons_wrapper)).getChildAt(0).performClick();
        assertEquals("پاسخ به سارا رضایی", text(screen, R.id.reply_to));

        post(screen, "موافقم");
        assertTrue(await(() -> "۳ نظر".equals(text(screen, R.id.comments_count))));
        Comment newest = ((CommentsAdapter) commentList(screen).getAdapter()).getComment(0);
        // The stored message starts with a reply marker ahead of the typed text, and once the
        // comment is sent the reply label hides.
        assertEquals("[@#1] موافقم", newest.getMessage());
        assertEquals(View.GONE, screen.findViewById(R.id.reply_to).getVisibility());

        // the flood check: a second comment at once is refused on the phone
        post(screen, "باز هم");
        // A second post right after the first is refused on the device with the flood toast, and
        // the count stays at three.
        assertEquals(screen.getString(R.string.comment_flood), ShadowToast.getTextOfLatestToast());
        assertEquals("۳ نظر", text(screen, R.id.comments_count));
    }

    @Test
    public void anItemWhoseCommentsAnEditorClosedRefusesComments() throws Exception {
        logIn();
        NewsDetailEditActivity editor = Robolectric.buildActivity(NewsDetailEditActivity.class,
                new Intent().putExtra("id", "1006").putExtra("title", "نشست وزیران خارجه منطقه")).setup().get();
        // The editor closes comments on news 1006; any toast marks that the request has answered.
        editor.findViewById(R.id.comment_disable).performClick();
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));

        CommentsActivity screen = comments("dalvenor://comments?id=1006");
        commentList(screen);
        EditText input = (EditText) screen.findViewById(R.id.comment_message);
        // The comment box is disabled and shows the closed hint, and the count shows the
        // no-comment text.
        assertFalse(input.isEnabled());
        assertEquals("نظرات بسته است.", input.getHint().toString());
        assertEquals(screen.getString(R.string.no_comment), text(screen, R.id.comments_count));
    }

    @Test
    public void aVoteChangesTheTalliesAndShowsTheResults() throws Exception {
        logIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dalvenor://poll?id=501&title=x"));
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves which activity the app declares for the poll link and addresses the intent to
        // it; if no declared filter matched, resolveActivity would return null here.
        link.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.getComponentName());
        PollActivity poll = Robolectric.buildActivity(PollActivity.class, link).setup().get();
        ViewGroup options = (ViewGroup) poll.findViewById(R.id.radios);
        assertTrue(await(() -> options.getChildCount() == 3));

        // no option chosen: the server refuses and counts nothing
        poll.findViewById(R.id.submit).performClick();
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        // Submitting with no option chosen is refused, and the seeded tallies still sum to 5 + 3 +
        // 2 = 10.
        assertEquals(5 + 3 + 2, server.pollVotes("501", "1") + server.pollVotes("501", "2") + server.pollVotes("501", "3"));

        // Choosing the second radio votes for option "2", raising its tally from 3 to 4.
        options.getChildAt(1).performClick();
        poll.findViewById(R.id.submit).performClick();
        ViewGroup results = (ViewGroup) poll.findViewById(R.id.results);
        // The results hold two views for each of the three options plus one more, so seven
        // children.
        assertTrue(await(() -> results.getChildCount() == 3 * 2 + 1));
        assertEquals(4, server.pollVotes("501", "2"));
        // Child 2 begins the second option's pair and carries the own-vote mark; child 6, the
        // last, shows the new total of 5 + 4 + 2 = 11.
        assertTrue(text(results.getChildAt(2)).endsWith("(رای شما)"));
        assertTrue(text(results.getChildAt(6)).contains("۱۱"));
        boolean sent = false;
        // The analytics hit is found among the log lines Robolectric captures under the "GAv4"
        // tag.
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("GAv4"))
            sent |= hit.msg.contains("شرکت در نظرسنجی");
        assertTrue(sent);

        // opened again, the poll shows the results
        PollActivity again = Robolectric.buildActivity(PollActivity.class, link).setup().get();
        // Reopened after voting, the poll goes straight to its seven result views.
        assertTrue(await(() -> ((ViewGroup) again.findViewById(R.id.results)).getChildCount() == 7));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
