/*
 * Drives the domino game activity end to end under Robolectric. Each test launches it through the
 * launcher intent and reaches the 28 card views of game_panel by child index. It forces values
 * with setNum to build exact boards, then taps, drags or clicks before checking visibility, score
 * text, stored records and the sound and image shadows. Slots run row by row from the single top
 * card, slot 0, to the bottom row, slots 21 to 27, and isFront() true marks a covered card. Time
 * moves only through passTime and StartGame's looper idling, and private fields are read by
 * reflection.
 */
package com.talrirex.tarasenko.domino.free;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.talrirex.tarasenko.domino.free.general.DominoSettings;
import com.talrirex.tarasenko.domino.free.general.Record;
import com.talrirex.tarasenko.domino.free.general.Records;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DominoGameTest {
    /** Value of each tile image dominoN, by N, as the image groups give it. */
    private static final int[] IMAGE_VALUES =
            {0, 1, 2, 2, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 10, 10, 11, 12};

    private ActivityController<? extends Activity> controller;
    private Activity game;

    private void start() throws Exception {
        controller = StartGame.launch();
        game = controller.get();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private View view(int id) {
        return game.findViewById(id);
    }

    /**
     * Slot numbers are child indexes of game_panel; the cast fails if that layout holds anything
     * but DominoCard views.
     */
    private DominoCard card(int slot) {
        return (DominoCard) ((ViewGroup) view(R.id.game_panel)).getChildAt(slot);
    }

    private void tap(int slot) {
        card(slot).performClick();
    }

    /** Gives the two cards values that make 12 and taps them, the first one first. */
    private void removePair(int first, int second) throws Exception {
        // A zero wait means no clock time passes between pairs, so each such pair scores the full
        // 100, which the score sums in the undo tests expect.
        removePair(first, second, 0);
    }

    /** The same, with the given time passing on the game's clock between the two taps. */
    private void removePair(int first, int second, long millisBetween) throws Exception {
        // Overwriting both values makes a pair whatever was dealt; both cards must already be open
        // for the taps to count.
        card(first).setNum(5);
        card(second).setNum(7);
        tap(first);
        if (millisBetween > 0) {
            passTime(millisBetween);
        }
        tap(second);
    }

    private void setAll(int value) {
        for (int slot = 0; slot < 28; slot++) {
            card(slot).setNum(value);
        }
    }

    private boolean selectedAny() {
        for (int slot = 0; slot < 28; slot++) {
            if (card(slot).isFirst() || card(slot).isSecond()) {
                return true;
            }
        }
        return false;
    }

    private int score() {
        return Integer.parseInt(((TextView) view(R.id.game_score)).getText().toString());
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Returns the entry name of the drawable the card's back image came from, a dominoN name, or
     * that name plus _black with the black style.
     */
    private String imageName(int slot) {
        ImageView back = card(slot).findViewById(R.id.card_back);
        return game.getResources().getResourceEntryName(
                shadowOf(back.getDrawable()).getCreatedFromResId());
    }

    /** Advances the clock while the game's clock runs, and lets its clock task read it once. */
    private void passTime(long millis) throws Exception {
        // Running the private timerTask by hand lets the game read the advanced clock without
        // idling the looper, so game time moves by exactly millis; it throws if the field is
        // renamed or is not a Runnable.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        ((Runnable) field("timerTask")).run();
    }

    /** Takes the focus away, which pauses the game's clock, so the looper can be idled. */
    private void idleWithClockPaused(long millis) {
        // Used before reading SoundPool playbacks: posted work runs for millis while the game's
        // clock stays still.
        controller.windowFocusChanged(false);
        StartGame.idle(millis);
    }

    /**
     * Field.get throws IllegalArgumentException unless the launched activity is a DominoGame, and
     * NoSuchFieldException if the name changes.
     */
    private Object field(String name) throws Exception {
        Field f = DominoGame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game);
    }

    private void assertBoardLaid() {
        assertEquals(28, ((ViewGroup) view(R.id.game_panel)).getChildCount());
        for (int slot = 0; slot < 28; slot++) {
            // At a fresh deal only the top card and the seven bottom cards are open; every slot
            // from 1 to 20 is covered.
            assertEquals("slot " + slot + " covered", slot != 0 && slot < 21, card(slot).isFront());
            assertEquals(View.VISIBLE, card(slot).getVisibility());
        }
    }

    private boolean openPairOnBoard() {
        // These are the cards open at a fresh deal. The a < b test pairs each two once and never a
        // card with itself, so a lone 6 does not count.
        int[] open = {0, 21, 22, 23, 24, 25, 26, 27};
        for (int a : open) {
            for (int b : open) {
                if (a < b && card(a).getNum() + card(b).getNum() == 12) {
                    return true;
                }
            }
        }
        return false;
    }

    // Job 1 (and the start): the launcher deals 28 distinct tiles into seven rows.
    @Test
    public void launcherStartsAndDealsTheBoardAutomatically() throws Exception {
        start();
        assertBoardLaid();
        Set<String> images = new HashSet<>();
        // Entry k is the first slot of row k and the last entry is the total, so row k spans
        // rowStarts[k] to rowStarts[k + 1] - 1 and holds k + 1 cards; row 3, for example, is slots
        // 6 to 9.
        int[] rowStarts = {0, 1, 3, 6, 10, 15, 21, 28};
        for (int row = 0; row < 7; row++) {
            for (int slot = rowStarts[row]; slot < rowStarts[row + 1]; slot++) {
                String name = imageName(slot);
                images.add(name);
                // N is parsed from the image name, so IMAGE_VALUES needs one entry per tile image,
                // indexed from 0.
                assertEquals(IMAGE_VALUES[Integer.parseInt(name.substring("domino".length()))],
                        card(slot).getNum());
                // Cards of a row share one Y, and each row must sit lower, at a greater Y, than
                // the row above.
                assertEquals(card(rowStarts[row]).getY(), card(slot).getY(), 0.01);
                if (row > 0) {
                    assertTrue(card(slot).getY() > card(rowStarts[row - 1]).getY());
                }
            }
        }
        assertEquals(28, images.size());
        assertEquals(View.VISIBLE, view(R.id.bt_refrech).getVisibility());
    }

    // Job 2: in hand deal mode each dragged card goes to the next slot; a board with no open pair
    // shows the stop message at once.
    @Test
    public void handDealPlacesEachReleasedCardAndShowsStopWhenNoPair() throws Exception {
        // Value 1 selects the hand deal; the settings screen writes the same value when its player
        // box is checked.
        prefs().edit().putString("establishes_preference", "1").commit();
        start();
        ViewGroup panel = (ViewGroup) view(R.id.game_panel);
        assertEquals(28, panel.getChildCount());
        // All zeros leave no pair, since 0 + 0 is not 12, which brings up the stop message once
        // the last card lands.
        setAll(0);
        float previousRow = -1;
        // Children are dragged from the last to the first. Each gesture is a down, a move of 45 by
        // 55 pixels and an up at that point, and the 500 ms idle lets the card settle before the
        // next drag.
        for (int i = 27; i >= 0; i--) {
            View dealt = panel.getChildAt(i);
            long now = android.os.SystemClock.uptimeMillis();
            dealt.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            dealt.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 60, 0));
            dealt.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 60, 0));
            StartGame.idle(500);
            // Released cards fill the slots in order: one at the top, then two a row down.
            if (i == 27) {
                assertEquals(0f, dealt.getTranslationY(), 0.01);
            } else if (i >= 25) {
                assertTrue(dealt.getTranslationY() > 0);
                assertTrue(previousRow < 0 || previousRow == dealt.getTranslationY());
                previousRow = dealt.getTranslationY();
            }
        }
        StartGame.idle(1000);
        assertBoardLaid();
        assertEquals(View.VISIBLE, view(R.id.layout_message).getVisibility());
        assertEquals(game.getString(R.string.game_stop), text(R.id.text_message));
    }

    // Job 3: a tap lights the card and its open partners; a tap on a partner removes the pair.
    @Test
    public void selectingAndRemovingAPair() throws Exception {
        start();
        setAll(0);
        tap(1);
        assertFalse("a covered card is not selected", selectedAny());
        // A 4 needs an 8, so both bottom-row 8s light as partners, while 23 keeps its 0 and stays
        // unlit.
        card(0).setNum(4);
        card(21).setNum(8);
        card(22).setNum(8);
        tap(0);
        assertTrue(card(0).isFirst() && card(0).isBacklightOn());
        assertTrue(card(21).isSecond() && card(21).isBacklightOn());
        assertTrue(card(22).isSecond() && card(22).isBacklightOn());
        assertFalse(card(23).isSecond());
        assertEquals(View.VISIBLE, view(R.id.game_time).getVisibility());

        tap(22);
        assertEquals(View.GONE, card(0).getVisibility());
        assertEquals(View.GONE, card(22).getVisibility());
        // No clock time has passed since the first selection, so the pair earns the full 100.
        assertEquals(100, score());
        assertEquals(View.VISIBLE, view(R.id.game_score).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.bt_undo).getVisibility());
        // Slot 0 was the only card above slots 1 and 2, so removing it opens both.
        assertFalse(card(1).isFront());
        assertFalse(card(2).isFront());
        assertFalse(selectedAny());

        tap(23);
        assertFalse("a card with no partner is not selected", selectedAny());
    }

    // Job 4: undo brings the pair back, open and lit, covers again what it freed and costs 110.
    @Test
    public void undoBringsTheLastPairBack() throws Exception {
        start();
        removePair(0, 21);
        assertFalse(card(1).isFront());
        view(R.id.bt_undo).performClick();
        for (int slot : new int[] {0, 21}) {
            assertEquals(View.VISIBLE, card(slot).getVisibility());
            assertFalse(card(slot).isFront());
            assertTrue(card(slot).isBacklightOn());
        }
        assertTrue(card(1).isFront());
        assertTrue(card(2).isFront());
        // The first undo of a game costs 110, so the 100 just earned becomes -10.
        assertEquals(100 - 110, score());
        // With the undo stack empty the button is INVISIBLE; a new deal sets it GONE instead.
        assertEquals(View.INVISIBLE, view(R.id.bt_undo).getVisibility());
    }

    // Job 5: with no open pair left the stop message shows over a dimmed board, with the end
    // sound; undo clears it.
    @Test
    public void stuckShowsTheStopMessageAndUndoClearsIt() throws Exception {
        // The preference is written before launch so the game has sound on from the start and
        // plays the end sound.
        prefs().edit().putBoolean("sound", true).commit();
        start();
        setAll(0);
        removePair(0, 21);
        assertEquals(View.VISIBLE, view(R.id.layout_message).getVisibility());
        assertEquals(game.getString(R.string.game_stop), text(R.id.text_message));
        assertEquals(R.drawable.you_over, shadowOf(view(R.id.over_image).getBackground())
                .getCreatedFromResId());
        // The dimmed board shows as a panel alpha of 0.4 while the message is up, and 1 again
        // after undo.
        assertEquals(0.4f, view(R.id.game_panel).getAlpha(), 0.01);
        idleWithClockPaused(500);
        assertTrue(shadowOf((SoundPool) field("soundPool")).wasResourcePlayed(R.raw.end));

        view(R.id.bt_undo).performClick();
        assertEquals(View.GONE, view(R.id.layout_message).getVisibility());
        assertEquals(1f, view(R.id.game_panel).getAlpha(), 0.01);
    }

    // Job 6: clearing all 28 shows the game-over message and stores one record, which the
    // settings screen then lists.
    @Test
    public void winningShowsGameOverAndStoresARecord() throws Exception {
        start();
        // The order keeps every tapped card open. Clearing the bottom row opens row 5, removing
        // slot 0 opens 1 and 2, and so on, until all 28 cards go in 14 pairs.
        int[][] pairs = {{21, 22}, {23, 24}, {25, 26}, {27, 0}, {15, 16}, {17, 18}, {19, 20},
                {1, 2}, {10, 11}, {12, 13}, {14, 3}, {4, 5}, {6, 7}, {8, 9}};
        for (int[] pair : pairs) {
            // Each pair comes 1000 ms after the previous one, one whole second, so each scores
            // 100. The 14 pairs give 1400 points and a game time of 14 × 1000 = 14000 ms, the
            // values the record must hold.
            removePair(pair[0], pair[1], 1000);
        }
        assertEquals(View.VISIBLE, view(R.id.layout_message).getVisibility());
        assertEquals(game.getString(R.string.game_over), text(R.id.text_message));
        assertEquals(game.getString(R.string.time_label) + text(R.id.game_time),
                text(R.id.game_msg_time));
        assertEquals(game.getString(R.string.score_label) + 1400, text(R.id.game_msg_score));
        for (int id : new int[] {R.id.button_exit, R.id.button_start, R.id.button_rate}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        Records records = new Records(game);
        List<Record> stored = records.getAllRecords();
        records.close();
        assertEquals(1, stored.size());
        assertEquals(1400, stored.get(0).getScore());
        assertEquals(14000L, stored.get(0).getTime().longValue());

        view(R.id.button_start).performClick();
        assertEquals(View.GONE, view(R.id.layout_message).getVisibility());
        view(R.id.bt_settings).performClick();
        // The started intent is built into a real DominoSettings, so its list reads the record
        // just stored.
        DominoSettings settings = Robolectric.buildActivity(DominoSettings.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        ListView list = settings.findViewById(R.id.records_list);
        assertEquals("the settings screen lists the won game", 1, list.getAdapter().getCount());
        assertEquals(1400, ((Record) list.getAdapter().getItem(0)).getScore());
    }

    // Job 7: a new deal starts from a fresh state; every third deal shows a loaded interstitial.
    @Test
    public void newDealStartsFreshAndEveryThirdShowsTheInterstitial() throws Exception {
        start();
        setAll(0);
        // All zeros with one forced pair leave nothing after it, so the stop message is up before
        // the new deal.
        removePair(0, 21);
        assertEquals(View.VISIBLE, view(R.id.layout_message).getVisibility());

        view(R.id.bt_refrech).performClick();
        assertEquals(View.GONE, view(R.id.layout_message).getVisibility());
        // A new deal hides the clock and clears its text, hides the score and sets undo GONE; the
        // 5000 ms idle lets the deal finish.
        assertEquals(View.GONE, view(R.id.game_time).getVisibility());
        assertEquals("", text(R.id.game_time));
        assertEquals(View.INVISIBLE, view(R.id.game_score).getVisibility());
        assertEquals(View.GONE, view(R.id.bt_undo).getVisibility());
        StartGame.idle(5000);
        assertBoardLaid();
        removePair(0, 21);
        // The result is 100, not 200, because the score starts from zero with the new deal.
        assertEquals(100, score());

        // The checks treat a shown ad as no longer loaded. The launch is deal 1 and the stop
        // loaded an ad; deals 2 and 3 leave it loaded, and deal 4 shows it.
        InterstitialAd ad = (InterstitialAd) field("interstitialAd");
        assertTrue("the stop loaded an ad", ad.isLoaded());
        view(R.id.bt_refrech).performClick();
        StartGame.idle(5000);
        assertTrue("the third deal shows none", ad.isLoaded());
        view(R.id.bt_refrech).performClick();
        StartGame.idle(5000);
        assertFalse("the fourth deal shows it", ad.isLoaded());
    }

    // Job 8: the sound button toggles sound, the bar sets the volume, both are kept, and sounds
    // play at volume / 100.
    @Test
    public void soundButtonVolumeBarAndKeptSettings() throws Exception {
        start();
        ImageView soundButton = (ImageView) view(R.id.bt_sound);
        // The first click turns the icon on and the second turns it off again, so sound starts off
        // when no preference is stored.
        soundButton.performClick();
        assertEquals(R.drawable.ic_volume_on,
                shadowOf(soundButton.getDrawable()).getCreatedFromResId());
        soundButton.performClick();
        assertEquals(R.drawable.ic_volume_of,
                shadowOf(soundButton.getDrawable()).getCreatedFromResId());

        View bar = view(R.id.sound_bar);
        soundButton.performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Idling first lets the bar be laid out, so getHeight() gives its real height for the
        // touch points.
        StartGame.idle(100);
        long now = android.os.SystemClock.uptimeMillis();
        // A touch at the bar's full height, its bottom, sets volume 0. The later touch a quarter
        // of the height from the top sets 75, which the playback check reads as 75 / 100 = 0.75.
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5,
                bar.getHeight(), 0));
        soundButton.performClick();
        assertEquals("the bottom is 0, which turns sound off", R.drawable.ic_volume_of,
                shadowOf(soundButton.getDrawable()).getCreatedFromResId());

        soundButton.performLongClick();
        StartGame.idle(100);
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5,
                bar.getHeight() / 4f, 0));
        soundButton.performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(R.drawable.ic_volume_on,
                shadowOf(soundButton.getDrawable()).getCreatedFromResId());

        removePair(0, 21);
        idleWithClockPaused(500);
        ShadowSoundPool.Playback played = shadowOf((SoundPool) field("soundPool"))
                .getResourcePlaybacks(R.raw.ok).get(0);
        assertEquals(0.75f, played.leftVolume, 0.001);

        // Destroying and relaunching shows that the volume and on state were stored, not just held
        // by the activity.
        controller.pause().stop().destroy();
        start();
        assertEquals(75, ((android.widget.SeekBar) view(R.id.sound_bar)).getProgress());
        assertEquals(R.drawable.ic_volume_on, shadowOf(((ImageView) view(R.id.bt_sound))
                .getDrawable()).getCreatedFromResId());
    }

    // Job 9: settings opens DominoSettings; back on the game a new style redraws the cards with
    // the same values, and turning the backlight off clears highlights and selections.
    @Test
    public void settingsChangesStyleAndBacklight() throws Exception {
        start();
        // Values and image names are recorded before opening settings, then slots 0 and 21 are
        // overwritten with a 4 and 8 pair, so the records are kept in step.
        int[] values = new int[28];
        String[] images = new String[28];
        for (int slot = 0; slot < 28; slot++) {
            values[slot] = card(slot).getNum();
            images[slot] = imageName(slot);
        }
        card(0).setNum(4);
        card(21).setNum(8);
        tap(0);
        assertTrue(card(0).isBacklightOn());
        values[0] = 4;
        values[21] = 8;

        controller.windowFocusChanged(false);
        view(R.id.bt_settings).performClick();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(DominoSettings.class.getName(), opened.getComponent().getClassName());
        ActivityController<DominoSettings> settings =
                Robolectric.buildActivity(DominoSettings.class, opened).setup();
        settings.get().findViewById(R.id.card_black).performClick();
        // The backlight box starts checked, so this click turns the backlight off.
        settings.get().findViewById(R.id.ch_backlight).performClick();
        // This order mimics a return from settings: the game stops, settings is destroyed, and the
        // game goes through restart, start and resume, where it must pick up the new style and
        // backlight.
        controller.pause().stop();
        settings.pause().stop().destroy();
        controller.restart().start().resume();

        for (int slot = 0; slot < 28; slot++) {
            assertEquals(values[slot], card(slot).getNum());
            assertEquals(images[slot] + "_black", imageName(slot));
        }
        assertFalse(card(0).isBacklightOn());
        assertFalse(selectedAny());

        tap(0);
        assertTrue(card(0).isFirst());
        assertFalse("the backlight is off", card(0).isBacklightOn());
        tap(21);
        // Pairing still works without the backlight: 4 + 8 removes slot 21.
        assertEquals(View.GONE, card(21).getVisibility());
    }

    // Job 10: rate opens the market link; exit leaves the game.
    @Test
    public void rateOpensTheMarketAndExitLeaves() throws Exception {
        start();
        view(R.id.button_rate).performClick();
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market", market.getData().getScheme());
        view(R.id.button_exit).performClick();
        assertTrue(game.isFinishing());
    }

    // Rules: values pair when they sum to 12, and a 6 needs a second 6.
    @Test
    public void pairingNeedsASumOfTwelve() throws Exception {
        start();
        setAll(0);
        card(0).setNum(6);
        card(21).setNum(5);
        tap(0);
        assertFalse("6 and 5 make no pair, and a 6 does not pair with itself", selectedAny());
        // A second 6 in an open bottom slot makes 6 + 6 = 12, so the same tap now selects 0 and
        // lights 22, while 21, holding a 5, stays unlit.
        card(22).setNum(6);
        tap(0);
        assertTrue(card(0).isFirst());
        assertTrue(card(22).isSecond());
        assertFalse(card(21).isSecond());
    }

    // Rules: a covered card opens when both next-row neighbours are gone, or when its
    // previous-row neighbours are gone; undo covers it again unless the other route still holds.
    @Test
    public void openingRoutesAndCoveringAgainOnUndo() throws Exception {
        start();
        // With 21 and 22 gone, slot 15 opens from below, while 16 still sits on 23.
        removePair(21, 22);
        assertFalse("both cards below gone", card(15).isFront());
        assertTrue(card(16).isFront());
        // Removing 0 opens 1 and 2 from above. Slot 15 goes too, so the undo can be seen leaving
        // it open.
        removePair(0, 15);
        assertFalse("the card above gone", card(1).isFront());
        assertFalse(card(2).isFront());
        view(R.id.bt_undo).performClick();
        assertTrue(card(1).isFront());
        assertTrue(card(2).isFront());
        // Undo restores 0 and 15. Slots 1 and 2 close again because 0 stands, but 15 stays open
        // because 21 and 22 are still gone.
        assertFalse("15 keeps its own route", card(15).isFront());
        view(R.id.bt_undo).performClick();
        assertTrue(card(15).isFront());

        // Slot 1 opened by its next row (3 and 4) is covered again when they come back while
        // slot 0 still stands over it.
        int[][] pairs = {{21, 22}, {23, 24}, {25, 26}, {15, 16}, {17, 18}, {19, 10}, {11, 12},
                {13, 6}, {7, 8}, {3, 4}};
        // Each pair uses cards opened by the pairs before it; checking that the second card is
        // GONE shows both taps were accepted.
        for (int[] pair : pairs) {
            removePair(pair[0], pair[1]);
            assertEquals(View.GONE, card(pair[1]).getVisibility());
        }
        assertFalse(card(1).isFront());
        view(R.id.bt_undo).performClick();
        assertTrue(card(1).isFront());
    }

    // Rules: points by the whole seconds since the previous pair.
    @Test
    public void pointsFollowTheTimeSinceTheLastPair() throws Exception {
        start();
        int[][] pairs = {{21, 22}, {23, 24}, {25, 26}, {27, 0}, {15, 16}};
        // Points go by whole seconds from one pair to the next. 2999 ms truncates to 2 s and still
        // scores 100; 3 s gives 80, 5 s 60, 7 s 40 and 9 s 20. No time passes between pairs, so
        // each wait is the whole gap.
        long[] waits = {2999, 3000, 5000, 7000, 9000};
        int[] points = {100, 80, 60, 40, 20};
        int total = 0;
        for (int i = 0; i < pairs.length; i++) {
            removePair(pairs[i][0], pairs[i][1], waits[i]);
            total += points[i];
            assertEquals("after " + waits[i] + " ms", total, score());
        }
    }

    // Rules: each undo costs 10 more than the one before, from 110 again once none is left.
    @Test
    public void undoCostsRiseWithinAGame() throws Exception {
        start();
        removePair(21, 22);
        removePair(23, 24);
        removePair(25, 26);
        assertEquals(300, score());
        // Costs rise 110, 120, 130 while pairs remain on the undo stack, 360 in all, leaving 300 -
        // 360 = -60.
        view(R.id.bt_undo).performClick();
        assertEquals(300 - 110, score());
        view(R.id.bt_undo).performClick();
        assertEquals(300 - 110 - 120, score());
        view(R.id.bt_undo).performClick();
        assertEquals(300 - 110 - 120 - 130, score());
        assertEquals(View.INVISIBLE, view(R.id.bt_undo).getVisibility());
        // After the undos 21 and 22 are back on the board, so the same pair can be removed again
        // for 100.
        removePair(21, 22);
        view(R.id.bt_undo).performClick();
        assertEquals("the stack was empty, so it starts again at 110",
                300 - 360 + 100 - 110, score());

        // A new deal resets both the score and the undo cost.
        view(R.id.bt_refrech).performClick();
        StartGame.idle(5000);
        removePair(21, 22);
        view(R.id.bt_undo).performClick();
        assertEquals("a new game starts again at 110", 100 - 110, score());
    }

    // Rules: only open cards count as a pair left; a covered partner does not.
    @Test
    public void stuckOnlyWhenNoOpenPairIsLeft() throws Exception {
        start();
        // All 1s make no pair, since 1 + 1 is 2; card 1 gets an 11 so that opening it creates one.
        setAll(1);
        card(1).setNum(11);
        removePair(0, 21);
        assertEquals("1, now open, pairs with the 1s below", View.GONE,
                view(R.id.layout_message).getVisibility());
        card(1).setNum(2);
        // Once 23 and 24 go, the open cards are slot 1 holding 2, and slots 2, 17, 22 and 25 to 27
        // holding 1. The 11 in slot 3 would pair with them but stays covered while 1 stands and 6
        // and 7 remain.
        card(3).setNum(11);
        removePair(23, 24);
        assertEquals("3 is covered", View.VISIBLE, view(R.id.layout_message).getVisibility());
    }

    // Rules: the automatic deal starts with an open pair, deal after deal.
    @Test
    public void automaticDealsStartWithAnOpenPair() throws Exception {
        start();
        for (int deal = 0; deal < 3; deal++) {
            // Each deal, the first from launch and two from the refresh button, must leave a pair
            // among slots 0 and 21 to 27.
            assertTrue(openPairOnBoard());
            view(R.id.bt_refrech).performClick();
            StartGame.idle(5000);
        }
    }
}
