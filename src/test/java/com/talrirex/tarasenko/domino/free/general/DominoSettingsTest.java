/*
 * Covers the settings activity under Robolectric. Each test builds it with setup and seeds the
 * shared preferences or the records database directly. It then clicks views and reads back
 * checkboxes, the records ListView through its adapter, dialogs through ShadowDialog and started
 * intents through the activity shadow. restart destroys the activity and builds a fresh one, so
 * whatever it shows afterwards must come from saved state.
 */
package com.talrirex.tarasenko.domino.free.general;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrirex.tarasenko.domino.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;

@RunWith(RobolectricTestRunner.class)
public class DominoSettingsTest {
    private ActivityController<DominoSettings> controller;
    private DominoSettings settings;

    private void start() {
        controller = Robolectric.buildActivity(DominoSettings.class).setup();
        settings = controller.get();
    }

    private void restart() {
        controller.pause().stop().destroy();
        start();
    }

    /** Stores the records A (score 300), B (score 500) and C (score 100). */
    private void storeThreeRecords() {
        Records records = new Records(RuntimeEnvironment.getApplication());
        // The second argument is the time, the third the score and the fourth the date, as the row
        // checks for C show. The three differ in every field, so each order is distinct: by score
        // 500 300 100, by time 100 500 300, by date 100 300 500.
        records.insertRecord(new Record(0, 125450L, 300, 2000000L));
        records.insertRecord(new Record(0, 90000L, 500, 1000000L));
        records.insertRecord(new Record(0, 60005L, 100, 3000000L));
        records.close();
    }

    private long storedCount() {
        Records records = new Records(RuntimeEnvironment.getApplication());
        long count = records.getRecordCount();
        records.close();
        return count;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private View view(int id) {
        return settings.findViewById(id);
    }

    private boolean checked(int id) {
        return ((CheckBox) view(id)).isChecked();
    }

    private ListView list() {
        return (ListView) view(R.id.records_list);
    }

    /** The scores of the listed records, in list order. */
    private String scores() {
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            order.append(((Record) list().getAdapter().getItem(i)).getScore()).append(' ');
        }
        return order.toString().trim();
    }

    private String sortLabel() {
        return ((Button) view(R.id.sort)).getText().toString();
    }

    private View row(int position) {
        // getView with no view to reuse builds a fresh row from the adapter, so it reflects the
        // current data without the list being laid out.
        return list().getAdapter().getView(position, null, list());
    }

    /**
     * Searches depth first for the first TextView whose text equals the string resource. It
     * returns null if none matches, which would make the caller's click throw.
     */
    private View findByText(View root, int text) {
        if (root instanceof TextView
                && ((TextView) root).getText().toString().equals(settings.getString(text))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private AlertDialog dialog() {
        // ShadowDialog keeps the most recently shown dialog; the cast holds while the screen uses
        // the support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        // Idling the main looper lets the button's handler and any work it posts finish before the
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    // Job 1: style and deal boxes act as radio groups; all choices are saved and shown again.
    @Test
    public void choicesAreSavedAndShownAgain() {
        start();
        // Light style, computer deal and backlight are the defaults when no preferences are saved.
        assertTrue(checked(R.id.ch_card_light));
        assertTrue(checked(R.id.ch_comp));
        assertTrue(checked(R.id.ch_backlight));
        // card_gold and its checkbox are clicked in turn, and the player box twice, to show that
        // clicking a checked box leaves it checked.
        view(R.id.card_gold).performClick();
        view(R.id.ch_card_gold).performClick();
        view(R.id.ch_gamer).performClick();
        view(R.id.ch_gamer).performClick();
        view(R.id.ch_backlight).performClick();
        assertTrue("a checked box stays checked", checked(R.id.ch_card_gold));
        assertFalse(checked(R.id.ch_card_light));
        assertTrue(checked(R.id.ch_gamer));
        assertFalse(checked(R.id.ch_comp));

        restart();
        // Choices are saved as strings: style 2 for gold and deal 1 for the player box, with the
        // backlight flag saved as false.
        assertEquals("2", prefs().getString("style_preference", null));
        assertEquals("1", prefs().getString("establishes_preference", null));
        assertFalse(prefs().getBoolean("blacklight_preference", true));
        assertTrue(checked(R.id.ch_card_gold));
        assertFalse(checked(R.id.ch_card_black));
        assertTrue(checked(R.id.ch_gamer));
        assertFalse(checked(R.id.ch_backlight));
        view(R.id.ch_card_black).performClick();
        assertTrue(checked(R.id.ch_card_black));
        assertFalse(checked(R.id.ch_card_gold));
    }

    // Job 2: rows show time, score and date; the sort button cycles score, time and date, and the
    // order is kept; with fewer than two records it does nothing.
    @Test
    public void recordsListAndSortOrders() {
        storeThreeRecords();
        start();
        // With no sort saved the list is ordered by score, highest first.
        assertEquals(settings.getString(R.string.score_sort), sortLabel());
        assertEquals("500 300 100", scores());
        View row = row(2);
        // 60005 ms shows as minutes, seconds and milliseconds: 01 : 00 : 005. The date uses the
        // default date-time format.
        assertEquals("Time: 01 : 00 : 005",
                ((TextView) row.findViewById(R.id.r_time)).getText().toString());
        assertEquals("Score: 100", ((TextView) row.findViewById(R.id.r_score)).getText().toString());
        assertEquals("Date: " + DateFormat.getDateTimeInstance().format(3000000L),
                ((TextView) row.findViewById(R.id.r_date)).getText().toString());

        view(R.id.sort).performClick();
        assertEquals(settings.getString(R.string.time_sort), sortLabel());
        assertEquals("shortest first", "100 500 300", scores());
        view(R.id.sort).performClick();
        assertEquals(settings.getString(R.string.date_sort), sortLabel());
        assertEquals("newest first", "100 300 500", scores());
        view(R.id.sort).performClick();
        assertEquals(settings.getString(R.string.score_sort), sortLabel());
        // A fourth click wraps round to time, and that choice must survive the restart as
        // sort_preference 1.
        view(R.id.sort).performClick();

        restart();
        assertEquals(1, prefs().getInt("sort_preference", 0));
        assertEquals(settings.getString(R.string.time_sort), sortLabel());
        assertEquals("100 500 300", scores());

        Records records = new Records(settings);
        records.deleteAll();
        records.insertRecord(new Record(0, 1000L, 10, 1L));
        records.close();
        restart();
        view(R.id.sort).performClick();
        assertEquals(settings.getString(R.string.score_sort), sortLabel());
    }

    // Job 3: the remove icon asks; cancel keeps the row, OK removes it from list and database.
    @Test
    public void deletingOneRecordAsksFirst() {
        storeThreeRecords();
        start();
        // Row 0 is the 500 record in score order; its remove icon opens a confirm dialog.
        row(0).findViewById(R.id.r_remove).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("500 300 100", scores());
        assertEquals(3, storedCount());

        row(0).findViewById(R.id.r_remove).performClick();
        assertEquals(settings.getString(R.string.delete_current_record),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("300 100", scores());
        assertEquals(2, storedCount());
        Records records = new Records(settings);
        // The removed record must be gone from the database, not just from the adapter.
        for (Record left : records.getAllRecords()) {
            assertTrue(left.getScore() != 500);
        }
        records.close();
    }

    // Job 4: delete all asks, then empties list and database and resets the sort to score; with
    // no records nothing is asked.
    @Test
    public void deletingAllRecordsAsksFirst() {
        start();
        findByText(view(R.id.records_layout), R.string.delete_all).performClick();
        // With an empty database the click must open no dialog, so nothing has been shown in this
        // test.
        assertNull("nothing to ask about", ShadowDialog.getLatestDialog());

        storeThreeRecords();
        restart();
        // Switching to the time sort first shows that delete all also puts the sort back to score.
        view(R.id.sort).performClick();
        findByText(view(R.id.records_layout), R.string.delete_all).performClick();
        assertEquals(settings.getString(R.string.delete_all_records),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(0, storedCount());
        assertEquals(settings.getString(R.string.score_sort), sortLabel());
    }

    // Job 5: the up/down button spreads the records panel over the screen and puts it back.
    @Test
    public void recordsPanelSpreadsAndComesBack() {
        start();
        View panel = view(R.id.records_layout);
        // The up/down button is the first child of the panel's first child.
        ImageButton upDown = (ImageButton) ((ViewGroup) ((ViewGroup) panel).getChildAt(0))
                .getChildAt(0);
        // Y and layout height are kept so the second click can be checked to restore them exactly.
        float y = panel.getY();
        int height = panel.getLayoutParams().height;
        upDown.performClick();
        assertEquals(View.INVISIBLE, view(R.id.bar_settings).getVisibility());
        assertEquals(0f, panel.getY(), 0.01);
        // When spread, the panel moves to the top and takes the display's full pixel height, while
        // the settings bar is hidden.
        assertEquals(settings.getResources().getDisplayMetrics().heightPixels,
                panel.getLayoutParams().height);
        assertEquals(R.drawable.top_down, shadowOf(upDown.getDrawable()).getCreatedFromResId());

        upDown.performClick();
        assertEquals(View.VISIBLE, view(R.id.bar_settings).getVisibility());
        assertEquals(y, panel.getY(), 0.01);
        assertEquals(height, panel.getLayoutParams().height);
        assertEquals(R.drawable.top_up, shadowOf(upDown.getDrawable()).getCreatedFromResId());
    }

    // Job 6: help, mail, get-pro, exit and back.
    @Test
    public void helpMailMarketExitAndBack() {
        start();
        view(R.id.domino_help).performClick();
        assertEquals(settings.getString(R.string.domino_help),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        view(R.id.domino_mail).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@app.example", mail.getDataString());
        view(R.id.get_pro).performClick();
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals("market", market.getData().getScheme());
        // From here Robolectric throws when no activity resolves a started intent, as on a device
        // with no mail app. The test passes only if the mail click copes with that without
        // throwing or finishing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view(R.id.domino_mail).performClick();
        assertFalse("no mail app: the tap does nothing", settings.isFinishing());

        findByText(view(R.id.bar_settings), R.string.exit).performClick();
        assertTrue(settings.isFinishing());
        // A fresh activity is needed because the previous one is finishing.
        start();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }
}
