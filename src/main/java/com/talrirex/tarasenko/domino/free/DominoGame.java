/*
 * Runs a pyramid solitaire with 28 domino tiles, in which the player removes open pairs whose
 * values add up to 12. A refresh tap resets the game and builds 28 cards with random faces in a
 * grid. The cards are scattered for two seconds. Then the game either deals them into a seven-row
 * pyramid itself, after a greedy trial solve of the shuffled list, or lets the player drag each
 * card in. Either way, arrangeBoard fixes the final layout and opens the top card and the bottom
 * row. Taps go through onClick: one tap selects a card and lights its partners, and a second tap
 * removes a pair, opens the cards it frees, scores by elapsed time, records the pair for undo and
 * checks for a win or a dead end. After dealing, panel child index, tag and pyramid slot are the
 * same number, and every neighbour table relies on that.
 */
package com.talrirex.tarasenko.domino.free;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.talrirex.tarasenko.domino.free.general.DominoSettings;
import com.talrirex.tarasenko.domino.free.general.Record;
import com.talrirex.tarasenko.domino.free.general.Records;
import com.talrirex.tarasenko.domino.free.general.SoundSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for board cards and as the touch listener for dragging cards in
 * manual deal mode. Every other button gets an anonymous listener in initViews.
 */
public class DominoGame extends AppCompatActivity
  implements View.OnClickListener, View.OnTouchListener {
  /**
   * A permutation of 0–27 filled by shuffleDealOrder. Entry i is an index into the current style's
   * tile list for the i-th card built, so it fixes that card's face, its stored imageRand and its
   * value.
   */
  private Integer[] dealOrder = new Integer[28];
  /**
   * The 28 cards of the current deal, in creation order until dealBoard shuffles them. In auto
   * mode the shuffled order becomes the panel order and therefore the slot numbers.
   */
  private ArrayList<DominoCard> cards = new ArrayList<>();
  /**
   * Grid points recorded while dealNewBoard builds the cards. scatterCards shuffles them, so each
   * tick sends every card to some grid point other than its own.
   */
  private ArrayList<Point> cardPositions = new ArrayList<>();
  /**
   * Tags of removed cards, pushed two per match: the card tapped second goes in first, then its
   * first-selected partner. undoLastMove reads and pops them as a pair from the end.
   */
  private ArrayList<Object> undoStack = new ArrayList<>();
  /**
   * Difference between the card's position and the raw finger position at ACTION_DOWN. The
   * ACTION_MOVE case adds it back to keep the drag anchored.
   */
  float touchOffsetX;
  float touchOffsetY;
  /**
   * Number of deals whose cards reached the panel. onStart restyles only when it is above zero,
   * and the refresh handler tests it against multiples of 3 to decide whether to show an ad.
   */
  private int dealCount = 0;
  /**
   * Number of successful first selections in the current game. The clock starts only when this is
   * still zero, that is, on the first selection.
   */
  private int moveCount = 0;
  /**
   * Scales the undo penalty of 100 + 10 × multiplier. It starts at 1, the undo button adds 1 after
   * each undo, and undoLastMove drops it to 0 once the stack empties.
   */
  private int undoMultiplier = 1;
  private int score = 0;
  /**
   * Next pyramid slot that placeDealtCard will fill. resetGame sets it to 0, each placement
   * advances it, and reaching 28 schedules arrangeBoard.
   */
  private int dealIndex = 0;
  SoundSeekBar soundBar;
  private ImageButton soundButton;
  private ImageButton undoButton;
  private ImageButton refreshButton;
  private RelativeLayout gamePanel;
  private LinearLayout messageLayout;
  private LinearLayout topBar;
  private TextView timeText;
  private TextView scoreText;
  private TextView scoreLabel;
  private TextView messageTimeText;
  private TextView messageText;
  private TextView messageScoreText;
  /**
   * Game time in milliseconds of the most recent removal. calculatePoints measures the gap from
   * it, and resetGame sets it back to 0 so the first match is timed from the start of the clock.
   */
  private long lastMatchTime = 0L;
  private boolean soundOn = false;
  /**
   * Starts true, so focus changes before the first deal never resume the timer. resetGame clears
   * it, and onClick sets it from allCardsRemoved after each match.
   */
  private boolean gameOver = true;
  /**
   * False while cards are being built, scattered and dealt. onClick ignores every tap until
   * arrangeBoard sets it.
   */
  private boolean boardReady = false;
  private boolean backlightEnabled;
  /**
   * Preference value that selects the deal mode. The code branches on "0" (the game deals the
   * cards itself after a trial solve) and "1" (cards are added at once and the player drags each
   * one into place).
   */
  private String dealMode = "0";
  /**
   * Preference value: "0" selects the light tiles, "1" the black tiles, and any other value the
   * gold tiles, both for the face lists and for the plain backgrounds.
   */
  private String cardStyle = "0";
  private SharedPreferences prefs;
  /**
   * Runs timerTask on the main looper. resetTimer and pauseTimer remove the task, and startTimer
   * and the focus handler post it again.
   */
  private Handler timerHandler = new Handler();
  /**
   * Milliseconds since the clock last started or resumed. pauseTimer folds it into
   * accumulatedTime.
   */
  private long sessionTime = 0L;
  /**
   * Game time gathered before the latest pause. startTimer and resetTimer zero it.
   */
  private long accumulatedTime = 0L;
  /**
   * Uptime at the latest start or resume. The focus handler resets it on return, so time spent
   * without focus is not counted.
   */
  private long timerStartTime = 0L;
  /**
   * Game time shown on the clock and used for scoring and for the saved record: accumulatedTime +
   * sessionTime. It only changes while timerTask runs.
   */
  private long totalTime = 0L;
  /**
   * True when no game clock is running for the current deal. It stays true from resetTimer until
   * the first selection calls startTimer.
   */
  private boolean timerStopped = true;
  /**
   * Volume from 0 to 100, taken from the sound bar when it closes. playSound divides it by 100.
   */
  int volume = 60;
  /**
   * Flip animators, reloaded by every flipCardViews call. Each flip therefore gets its own pair,
   * and one flip never retargets another flip that is still running.
   */
  private AnimatorSet outAnimator;
  private AnimatorSet inAnimator;
  /**
   * Holds the five effects loaded in initViews. onDestroy releases it.
   */
  private SoundPool soundPool;
  private int soundMix;
  private int soundEnd;
  private int soundFinalGame;
  private int soundOk;
  private int soundKey;
  /**
   * Set when an interstitial finishes loading and cleared when one is closed. Game end requests a
   * new ad only while this is false.
   */
  private boolean adLoaded = false;
  private InterstitialAd interstitialAd;
  /**
   * Recomputes the game time and redraws the clock, then reposts itself with zero delay. It
   * therefore runs on every pass of the main looper until removeCallbacks stops it.
   */
  private Runnable timerTask = new Runnable() {
    public void run() {
      DominoGame.this.sessionTime = (SystemClock.uptimeMillis() - DominoGame.this.timerStartTime);
      DominoGame.this.totalTime = (DominoGame.this.accumulatedTime + DominoGame.this.sessionTime);
      // Example: a totalTime of 187400 ms is 187 s, which is 3 minutes and 7 seconds, shown as "03
      // : 07". Minutes are not wrapped into hours.
      int totalSeconds = (int)(DominoGame.this.totalTime / 1000L);
      int minutes = totalSeconds / 60;
      totalSeconds %= 60;
      String minText = String.format(Locale.US, "%02d ", minutes);
      String secText = String.format(Locale.US, ": %02d", totalSeconds);
      DominoGame.this.timeText.setText(minText.concat(secText));
      DominoGame.this.timerHandler.postDelayed(this, 0L);
    }
  };

  /**
   * Candidate pair counts for the trial deal. dealBoard shuffles the list and reads its head, so
   * the target is 4 in 8 cases out of 17, 3 in 4, 2 in 3, and 1 or 10 in one case each.
   */
  List<Integer> pairTargets = Arrays.asList(4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 3, 3, 2, 2, 2, 1, 10);
  /**
   * Light tile drawables grouped by value: every id in lightTileIdsN gives a card the value N. For
   * N = 0 to 12 the groups hold 1, 1, 2, 2, 3, 3, 4, 3, 3, 2, 2, 1 and 1 tiles, 28 in all, and a
   * value N pairs with 12 − N.
   */
  Integer[] lightTileIds0 = { Integer.valueOf(R.drawable.domino0) };
  Integer[] lightTileIds1 = { Integer.valueOf(R.drawable.domino1) };
  Integer[] lightTileIds2 = { Integer.valueOf(R.drawable.domino2), Integer.valueOf(R.drawable.domino3) };
  Integer[] lightTileIds3 = { Integer.valueOf(R.drawable.domino4), Integer.valueOf(R.drawable.domino5) };
  Integer[] lightTileIds4 = { Integer.valueOf(R.drawable.domino6), Integer.valueOf(R.drawable.domino7), Integer.valueOf(R.drawable.domino8) };
  Integer[] lightTileIds5 = { Integer.valueOf(R.drawable.domino9), Integer.valueOf(R.drawable.domino10), Integer.valueOf(R.drawable.domino11) };
  Integer[] lightTileIds6 = { Integer.valueOf(R.drawable.domino12), Integer.valueOf(R.drawable.domino13), Integer.valueOf(R.drawable.domino14), Integer.valueOf(R.drawable.domino15) };
  Integer[] lightTileIds7 = { Integer.valueOf(R.drawable.domino16), Integer.valueOf(R.drawable.domino17), Integer.valueOf(R.drawable.domino18) };
  Integer[] lightTileIds8 = { Integer.valueOf(R.drawable.domino19), Integer.valueOf(R.drawable.domino20), Integer.valueOf(R.drawable.domino21) };
  Integer[] lightTileIds9 = { Integer.valueOf(R.drawable.domino22), Integer.valueOf(R.drawable.domino23) };
  Integer[] lightTileIds10 = { Integer.valueOf(R.drawable.domino24), Integer.valueOf(R.drawable.domino25) };
  Integer[] lightTileIds11 = { Integer.valueOf(R.drawable.domino26) };
  Integer[] lightTileIds12 = { Integer.valueOf(R.drawable.domino27) };
  /**
   * Black tiles, with the same grouping and group sizes as the light set. A list index from
   * getStyleTileIds therefore means the same value in every style.
   */
  Integer[] blackTileIds0 = { Integer.valueOf(R.drawable.domino0_black) };
  Integer[] blackTileIds1 = { Integer.valueOf(R.drawable.domino1_black) };
  Integer[] blackTileIds2 = { Integer.valueOf(R.drawable.domino2_black), Integer.valueOf(R.drawable.domino3_black) };
  Integer[] blackTileIds3 = { Integer.valueOf(R.drawable.domino4_black), Integer.valueOf(R.drawable.domino5_black) };
  Integer[] blackTileIds4 = { Integer.valueOf(R.drawable.domino6_black), Integer.valueOf(R.drawable.domino7_black), Integer.valueOf(R.drawable.domino8_black) };
  Integer[] blackTileIds5 = { Integer.valueOf(R.drawable.domino9_black), Integer.valueOf(R.drawable.domino10_black), Integer.valueOf(R.drawable.domino11_black) };
  Integer[] blackTileIds6 = { Integer.valueOf(R.drawable.domino12_black), Integer.valueOf(R.drawable.domino13_black), Integer.valueOf(R.drawable.domino14_black), Integer.valueOf(R.drawable.domino15_black) };
  Integer[] blackTileIds7 = { Integer.valueOf(R.drawable.domino16_black), Integer.valueOf(R.drawable.domino17_black), Integer.valueOf(R.drawable.domino18_black) };
  Integer[] blackTileIds8 = { Integer.valueOf(R.drawable.domino19_black), Integer.valueOf(R.drawable.domino20_black), Integer.valueOf(R.drawable.domino21_black) };
  Integer[] blackTileIds9 = { Integer.valueOf(R.drawable.domino22_black), Integer.valueOf(R.drawable.domino23_black) };
  Integer[] blackTileIds10 = { Integer.valueOf(R.drawable.domino24_black), Integer.valueOf(R.drawable.domino25_black) };
  Integer[] blackTileIds11 = { Integer.valueOf(R.drawable.domino26_black) };
  Integer[] blackTileIds12 = { Integer.valueOf(R.drawable.domino27_black) };
  /**
   * Gold tiles, grouped the same way, which is what lets applyCardStyle switch styles without
   * recomputing card values.
   */
  Integer[] goldTileIds0 = { Integer.valueOf(R.drawable.domino0_gold) };
  Integer[] goldTileIds1 = { Integer.valueOf(R.drawable.domino1_gold) };
  Integer[] goldTileIds2 = { Integer.valueOf(R.drawable.domino2_gold), Integer.valueOf(R.drawable.domino3_gold) };
  Integer[] goldTileIds3 = { Integer.valueOf(R.drawable.domino4_gold), Integer.valueOf(R.drawable.domino5_gold) };
  Integer[] goldTileIds4 = { Integer.valueOf(R.drawable.domino6_gold), Integer.valueOf(R.drawable.domino7_gold), Integer.valueOf(R.drawable.domino8_gold) };
  Integer[] goldTileIds5 = { Integer.valueOf(R.drawable.domino9_gold), Integer.valueOf(R.drawable.domino10_gold), Integer.valueOf(R.drawable.domino11_gold) };
  Integer[] goldTileIds6 = { Integer.valueOf(R.drawable.domino12_gold), Integer.valueOf(R.drawable.domino13_gold), Integer.valueOf(R.drawable.domino14_gold), Integer.valueOf(R.drawable.domino15_gold) };
  Integer[] goldTileIds7 = { Integer.valueOf(R.drawable.domino16_gold), Integer.valueOf(R.drawable.domino17_gold), Integer.valueOf(R.drawable.domino18_gold) };
  Integer[] goldTileIds8 = { Integer.valueOf(R.drawable.domino19_gold), Integer.valueOf(R.drawable.domino20_gold), Integer.valueOf(R.drawable.domino21_gold) };
  Integer[] goldTileIds9 = { Integer.valueOf(R.drawable.domino22_gold), Integer.valueOf(R.drawable.domino23_gold) };
  Integer[] goldTileIds10 = { Integer.valueOf(R.drawable.domino24_gold), Integer.valueOf(R.drawable.domino25_gold) };
  Integer[] goldTileIds11 = { Integer.valueOf(R.drawable.domino26_gold) };
  Integer[] goldTileIds12 = { Integer.valueOf(R.drawable.domino27_gold) };

  /**
   * Puts the cards on the panel in list order. After dealBoard's shuffle, list position, tag and
   * child index then agree and name the pyramid slot. It also makes visible again any card the
   * trial solve left GONE.
   */
  private void addCardsToPanel() {
    this.gamePanel.removeAllViews();

    for (int i = 0; i < 28; i++) {
      DominoCard child = this.cards.get(i);

      child.setVisibility(View.VISIBLE);
      // Replaces the creation-order tag with the slot number, which every neighbour table and the
      // undo stack use.
      child.setTag(i);
      this.gamePanel.addView(child);
    }

    // Counts the deal here in auto mode. Manual mode counts it in dealNewBoard instead.
    this.dealCount += 1;
  }

  /**
   * Final layout once all 28 cards are dealt. It moves each child to its pyramid slot, sizes the
   * card and both of its images, and marks every card covered. It then flips the top card and the
   * bottom row open and switches the cards from drag handling to tap handling.
   */
  @SuppressLint({"ClickableViewAccessibility"})
  private void arrangeBoard()
  {
    int containerWidth = getDisplayWidth();
    int containerHeight = getDisplayHeight();
    // Rows start 16 px from the top, and 16 px are left under the last row, hence a margin of 32.
    int margin = 32;
    int usableHeight = containerHeight - margin;
    // Seven rows fill the height, and tiles are half as wide as they are tall. With a 2200 px
    // height: (2200 − 32) / 7 = 309 px tall and 154 px wide.
    int cardHeight = usableHeight / 7;
    int cardWidth = cardHeight / 2;
    int centerX = containerWidth / 2;
    // leftX is the left edge of two tiles centred on the screen, and every x below is an offset
    // from it, by half a tile for rows with an odd count. With 1080 px and 154 px tiles, leftX =
    // 386, and the bottom row starts at 386 − 308 − 77 = 1 and ends at 1079.
    int leftX = centerX - cardWidth;

    for (int i = 0; i < 28; i++) {
      // Reads by child index, which after dealing is also the slot number.
      DominoCard child = (DominoCard)this.gamePanel.getChildAt(i);

      // Removes the drag listener from manual dealing, so the cards now respond only to taps.
      child.setOnTouchListener(null);
      child.setOnClickListener(this);
      child.setLayoutParams(new RelativeLayout.LayoutParams(cardWidth, cardHeight));

      // FrameLayout params for the two images inside the card, matching the card's new size.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth, cardHeight);
      ImageView back = (ImageView)child.findViewById(R.id.card_back);
      ImageView front = (ImageView)child.findViewById(R.id.card_front);

      back.setLayoutParams(params);
      front.setLayoutParams(params);
      // Every card starts covered, and only the slots picked below are flipped open.
      child.setFront(true);

      // Row r, from 0 to 6, sits at y = r × cardHeight + 16 and holds r + 1 centred tiles. Slots
      // 0, 1–2, 3–5, 6–9, 10–14, 15–20 and 21–27 form the pyramid.
      switch (i) {
      case 0:
        child.setY(16);

        child.setX(centerX - cardWidth / 2);

        break;
      case 1:
        child.setY(cardHeight + 16);

        child.setX(leftX);

        break;
      case 2:
        child.setY(cardHeight + 16);

        child.setX(leftX + cardWidth);

        break;
      case 3:
        child.setY(cardHeight * 2 + 16);

        child.setX(leftX - cardWidth / 2);

        break;
      case 4:
        child.setY(cardHeight * 2 + 16);

        child.setX(leftX + cardWidth / 2);

        break;
      case 5:
        child.setY(cardHeight * 2 + 16);

        child.setX(cardWidth / 2 + leftX + cardWidth);

        break;
      case 6:
        child.setY(cardHeight * 3 + 16);

        child.setX(leftX - cardWidth);

        break;
      case 7:
        child.setY(cardHeight * 3 + 16);

        child.setX(leftX);

        break;
      case 8:
        child.setY(cardHeight * 3 + 16);

        child.setX(leftX + cardWidth);

        break;
      case 9:
        child.setY(cardHeight * 3 + 16);

        child.setX(leftX + cardWidth * 2);

        break;
      case 10:
        child.setY(cardHeight * 4 + 16);

        child.setX(leftX - cardWidth - cardWidth / 2);

        break;
      case 11:
        child.setY(cardHeight * 4 + 16);

        child.setX(leftX - cardWidth / 2);

        break;
      case 12:
        child.setY(cardHeight * 4 + 16);

        child.setX(leftX + cardWidth / 2);

        break;
      case 13:
        child.setY(cardHeight * 4 + 16);

        child.setX(cardWidth / 2 + leftX + cardWidth);

        break;
      case 14:
        child.setY(cardHeight * 4 + 16);

        child.setX(cardWidth / 2 + leftX + cardWidth * 2);

        break;
      case 15:
        child.setY(cardHeight * 5 + 16);

        child.setX(leftX - cardWidth * 2);

        break;
      case 16:
        child.setY(cardHeight * 5 + 16);

        child.setX(leftX - cardWidth);

        break;
      case 17:
        child.setY(cardHeight * 5 + 16);

        child.setX(leftX);

        break;
      case 18:
        child.setY(cardHeight * 5 + 16);

        child.setX(leftX + cardWidth);

        break;
      case 19:
        child.setY(cardHeight * 5 + 16);

        child.setX(leftX + cardWidth * 2);

        break;
      case 20:
        child.setY(cardHeight * 5 + 16);

        child.setX(leftX + cardWidth * 3);

        break;
      case 21:
        child.setY(cardHeight * 6 + 16);

        child.setX(leftX - cardWidth * 2 - cardWidth / 2);

        break;
      case 22:
        child.setY(cardHeight * 6 + 16);

        child.setX(leftX - cardWidth - cardWidth / 2);

        break;
      case 23:
        child.setY(cardHeight * 6 + 16);

        child.setX(leftX - cardWidth / 2);

        break;
      case 24:
        child.setY(cardHeight * 6 + 16);

        child.setX(leftX - cardWidth / 2 + cardWidth);

        break;
      case 25:
        child.setY(cardHeight * 6 + 16);

        child.setX(leftX - cardWidth / 2 + cardWidth * 2);

        break;
      case 26:
        child.setY(cardHeight * 6 + 16);

        child.setX(leftX - cardWidth / 2 + cardWidth * 3);

        break;
      case 27:
        child.setY(cardHeight * 6 + 16);

        child.setX(leftX - cardWidth / 2 + cardWidth * 4);
      }

      // Only the top card and the bottom row are flipped
      if ((i == 0) || (i > 20)) {
        child.setFront(false);

        // The front image holds the plain background and the back image holds the tile face.
        // Flipping the front out and the back in therefore shows the face.
        flipCardViews(front, back);
      }

      // Grows each tile vertically from 85 % to full height about its own centre over 500 ms.
      // setFillAfter keeps the final state once the animation ends.
      ScaleAnimation scale = new ScaleAnimation(1.0F, 1.0F, 0.85F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F,
          Animation.RELATIVE_TO_SELF, 0.5F);

      scale.setDuration(500L);
      scale.setFillAfter(true);
      child.setAnimation(scale);
    }
    this.refreshButton.setVisibility(View.VISIBLE);
    // From here on onClick accepts taps.
    this.boardReady = true;

    // Manual dealing runs no trial solve, so the arranged board is checked at once, and a deal
    // with no open pair shows the stop message right away.
    if ((this.dealMode.equals("1")) && (noMovesLeft())) {
      this.messageLayout.setVisibility(View.VISIBLE);
      this.gamePanel.setAlpha(0.3F);
      this.messageText.setText(getResources().getString(R.string.game_stop));
      this.topBar.setAlpha(1.0F);
    }
  }

  /**
   * Repaints the current cards in a newly chosen style without dealing again. Values stay correct
   * because every style list has the same group layout, so the stored imageRand index still names
   * a tile of the same value.
   */
  private void applyCardStyle() {
    List<Integer> bg = getStyleTileIds(this.cardStyle);

    for (int i = 0; i < 28; i++) {
      DominoCard dc = (DominoCard)this.gamePanel.getChildAt(i);
      ImageView back = (ImageView)dc.findViewById(R.id.card_back);
      ImageView front = (ImageView)dc.findViewById(R.id.card_front);

      int background;

      // Cards whose isBacklightOn returns true keep their current front image, and only the others
      // get the style's plain background.
      if (!dc.isBacklightOn()) {
        switch (this.cardStyle) {
        case "0":
          background = R.drawable.fon_light;

          front.setImageResource(background);

          break;
        case "1":
          background = R.drawable.fon_black;

          front.setImageResource(background);

          break;
        default:
          background = R.drawable.fon_gold;

          front.setImageResource(background);
        }
      }

      // imageRand is the card's position in the style list, so the card gets the matching face of
      // the new style.
      back.setImageResource(bg.get(dc.getImageRand()));
    }
  }

  /**
   * Stops and blanks the clock before a new deal. timerStopped keeps onWindowFocusChanged from
   * starting it again before the first selection.
   */
  private void resetTimer() {
    this.accumulatedTime = 0L;
    this.timerStartTime = SystemClock.uptimeMillis();
    this.timeText.setText("");
    this.timerHandler.removeCallbacks(this.timerTask);
    this.timerStopped = true;
  }

  /**
   * Called on the first selection of a game. It zeroes the saved time, stamps the start and posts
   * timerTask.
   */
  private void startTimer() {
    this.accumulatedTime = 0L;
    this.timerStartTime = SystemClock.uptimeMillis();
    this.timerHandler.postDelayed(this.timerTask, 0L);
    this.timerStopped = false;
  }

  /**
   * Adds the running session to accumulatedTime and stops the task. Any resume must reset
   * timerStartTime, or the paused gap would be counted.
   */
  private void pauseTimer() {
    this.accumulatedTime += this.sessionTime;
    this.timerHandler.removeCallbacks(this.timerTask);
  }

  /**
   * Requests immersive sticky full screen, with the status and navigation bars hidden and the
   * layout done as if they were absent. It is applied again whenever the window regains focus.
   */
  private void hideSystemUi()
  {
    getWindow().getDecorView()
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
  }

  /**
   * Reverses the last match. It shows both cards again and restores them as the first and second
   * selection, so tapping the second card removes the pair again. It re-covers neighbours that
   * only their removal had opened and charges the penalty.
   */
  private void undoLastMove()
  {
    // A full pair must be on the stack. With 0 or 1 entries nothing changes and no penalty is
    // charged.
    if (this.undoStack.isEmpty()) {
      return;
    }

    if (this.undoStack.size() < 2) {
      return;
    }

    // tag1 is the first-selected card of the last match, pushed last, and tag2 is the card that
    // was tapped second.
    Object tag1 = this.undoStack.get(this.undoStack.size() - 1);
    Object tag2 = this.undoStack.get(this.undoStack.size() - 2);

    for (int i = 0; i < this.gamePanel.getChildCount(); i++)
    {
      // Compares tag objects by reference. This finds the card because tags 0–27 were boxed by
      // Integer.valueOf, which returns one cached object per small value.
      if (tag1 != this.gamePanel.getChildAt(i).getTag()) {
        continue;
      }

      // The card was open when it was removed, and its isFront flag did not change, so it comes
      // back open.
      this.gamePanel.getChildAt(i).setVisibility(View.VISIBLE);
      ((DominoCard)this.gamePanel.getChildAt(i)).setFirst(true);
      ((DominoCard)this.gamePanel.getChildAt(i)).applyBacklight();
      // Covers again the cards in the next row that its removal had opened, then those in the
      // previous row, each only while the card is still blocked on its other side.
      coverNeighborsBelow(this.gamePanel.getChildAt(i));
      coverNeighborsAbove(this.gamePanel.getChildAt(i));

      if (!this.undoStack.isEmpty()) {
        this.undoStack.remove(this.undoStack.size() - 1);
      }
      break;
    }

    for (int i = 0; i < this.gamePanel.getChildCount(); i++)
    {
      if (tag2 != this.gamePanel.getChildAt(i).getTag()) {
        continue;
      }

      this.gamePanel.getChildAt(i).setVisibility(View.VISIBLE);
      ((DominoCard)this.gamePanel.getChildAt(i)).setSecond(true);
      ((DominoCard)this.gamePanel.getChildAt(i)).applyBacklight();
      coverNeighborsBelow(this.gamePanel.getChildAt(i));
      coverNeighborsAbove(this.gamePanel.getChildAt(i));

      if (!this.undoStack.isEmpty()) {
        this.undoStack.remove(this.undoStack.size() - 1);
      }
      break;
    }

    // Penalty: with undoMultiplier 1 the first undo costs 110 and the next one 120. The score is
    // not clamped, so it can fall below zero.
    int deduction = this.undoMultiplier * 10 + 100;

    this.score -= deduction;

    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);

    this.scoreText.setText(String.valueOf(this.score));
    this.scoreText.startAnimation(anim);

    // Nothing left to undo, so the button is hidden. The button then adds 1, so the next undo
    // costs 110 again.
    if (this.undoStack.isEmpty()) {
      // The undo button disappears once no removed pair is left to restore.
      this.undoButton.setVisibility(View.INVISIBLE);
      this.undoMultiplier = 0;
    }
  }

  /**
   * Creates and requests a new interstitial. The listener tracks whether one is ready, so game end
   * asks for another only when none is loaded.
   */
  private void loadInterstitialAd()
  {
    this.interstitialAd = new InterstitialAd(this);

    this.interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

    AdRequest ar = new AdRequest.Builder().build();

    this.interstitialAd.loadAd(ar);

    // onAdLoaded marks an ad ready for the refresh handler, and onAdClosed clears the mark so the
    // next game end asks for a new one.
    this.interstitialAd.setAdListener(new AdListener()
    {
      public void onAdClosed()
      {
        DominoGame.this.adLoaded = false;
      }

      public void onAdLoaded()
      {
        DominoGame.this.adLoaded = true;
      }
    });
  }

  /**
   * Reshuffles the cards until a greedy trial (removeOnePass) clears the number of pairs at the
   * head of pairTargets, or 30 trials have failed, when the last shuffle is kept. The trial leaves
   * cards GONE and front flags changed. addCardsToPanel resets visibility, and shuffleCards and
   * arrangeBoard reset the flags, before any tap is accepted. The method always returns true.
   */
  private boolean dealBoard()
  {
    // Picks one pair target per deal, and it stays fixed for all 30 trials.
    Collections.shuffle(this.pairTargets);

    int triesLeft = 30;
    boolean solved = false;

    // Each trial reshuffles the list and resets the flags before running the greedy pass again.
    // The loop ends on the first success or after the last allowed trial.
    while ((!solved) && (triesLeft != 0)) {
      shuffleCards();
      solved = removeOnePass();
      triesLeft--;
    }
    return true;
  }

  private void shuffleCards()
  {
    // Shuffling reassigns every card to a new slot, because list position stands for the slot
    // until addCardsToPanel runs.
    Collections.shuffle(this.cards);

    for (int i = 0; i < 28; i++) {
      this.cards.get(i).setVisibility(View.VISIBLE);
      // Matches the opening state that arrangeBoard will set: positions 0 and 21–27 open,
      // positions 1–20 covered.
      if ((i != 0) && (i <= 20))
        this.cards.get(i).setFront(true);
      else
        this.cards.get(i).setFront(false);
    }
  }

  /**
   * Greedy solve on the shuffled list. It takes each open, VISIBLE card, removes it together with
   * the first open partner summing to 12, opens whatever that frees, and rescans. It returns true
   * when it reaches another open card after pairTarget pairs are gone, and false when a scan ends
   * first.
   */
  private boolean removeOnePass()
  {
    // Uses the head that dealBoard's shuffle left in place.
    int pairTarget = this.pairTargets.get(0);
    int pairsRemoved = 0;
    for (int i = 0; i < this.cards.size(); i++) {
      // Skips covered cards and cards already removed in this trial.
      if ((this.cards.get(i).isFront()) || (this.cards.get(i).getVisibility() != View.VISIBLE)) {
        continue;
      }
      // The target is checked only when the next open card is reached, so meeting it with no open
      // card left still returns false.
      if (pairsRemoved >= pairTarget) {
        return true;
      }
      // Removes the partner first, and the scanned card is removed only if a partner was found.
      if (removeMatchingCard(this.cards.get(i), this.cards.get(i).getNum())) {
        this.cards.get(i).setVisibility(View.GONE);
        // Opens cards freed from below, then cards freed from above, as a real match would.
        updateTrialCoversFromBelow();
        updateTrialCoversFromAbove();
        pairsRemoved++;
        // Restarts the scan after a removal, and after the loop's i++ it resumes at position 1.
        i = 0;
      }

    }

    return false;
  }

  /**
   * Trial form of a match. It hides the first other open card that is not GONE and whose value
   * adds up to 12 with num, and reports whether it found one. Tag equality excludes dca itself, so
   * a 6 needs a second 6.
   */
  private boolean removeMatchingCard(DominoCard dca, int num)
  {
    for (int i = 0; i < this.cards.size(); i++) {
      if ((this.cards.get(i).getTag().equals(dca.getTag())) || (this.cards.get(i).isFront()) || (this.cards.get(i).getVisibility() == View.GONE))
      {
        continue;
      }

      if (this.cards.get(i).getNum() + num != 12)
        continue;
      this.cards.get(i).setVisibility(View.GONE);

      return true;
    }

    return false;
  }

  /**
   * Trial-deal form of refreshCoversFromBelow. The opening rule is the same, but it works on the
   * cards list by list position and plays no flip. The cards are not on the panel yet, so list
   * position stands for the slot.
   */
  private void updateTrialCoversFromBelow()
  {
    DominoCard dc0 = this.cards.get(0);
    DominoCard dc1 = this.cards.get(1);
    DominoCard dc2 = this.cards.get(2);
    DominoCard dc3 = this.cards.get(3);
    DominoCard dc4 = this.cards.get(4);
    DominoCard dc5 = this.cards.get(5);
    DominoCard dc6 = this.cards.get(6);
    DominoCard dc7 = this.cards.get(7);
    DominoCard dc8 = this.cards.get(8);
    DominoCard dc9 = this.cards.get(9);
    DominoCard dc10 = this.cards.get(10);
    DominoCard dc11 = this.cards.get(11);
    DominoCard dc12 = this.cards.get(12);
    DominoCard dc13 = this.cards.get(13);
    DominoCard dc14 = this.cards.get(14);
    DominoCard dc15 = this.cards.get(15);
    DominoCard dc16 = this.cards.get(16);
    DominoCard dc17 = this.cards.get(17);
    DominoCard dc18 = this.cards.get(18);
    DominoCard dc19 = this.cards.get(19);
    DominoCard dc20 = this.cards.get(20);

    DominoCard dc21 = this.cards.get(21);
    DominoCard dc22 = this.cards.get(22);
    DominoCard dc23 = this.cards.get(23);
    DominoCard dc24 = this.cards.get(24);
    DominoCard dc25 = this.cards.get(25);
    DominoCard dc26 = this.cards.get(26);
    DominoCard dc27 = this.cards.get(27);

    // Same rule as refreshCoversFromBelow: a covered card opens once both cards in the next row
    // under it are GONE. Slot 20, for example, needs list positions 26 and 27 gone.
    if ((dc27.getVisibility() == View.GONE) && (dc26.getVisibility() == View.GONE) && (dc20.isFront())) {
      dc20.setFront(false);
    }

    if ((dc25.getVisibility() == View.GONE) && (dc26.getVisibility() == View.GONE) && (dc19.isFront())) {
      dc19.setFront(false);
    }

    if ((dc25.getVisibility() == View.GONE) && (dc24.getVisibility() == View.GONE) && (dc18.isFront())) {
      dc18.setFront(false);
    }

    if ((dc23.getVisibility() == View.GONE) && (dc24.getVisibility() == View.GONE) && (dc17.isFront())) {
      dc17.setFront(false);
    }

    if ((dc23.getVisibility() == View.GONE) && (dc22.getVisibility() == View.GONE) && (dc16.isFront())) {
      dc16.setFront(false);
    }

    if ((dc21.getVisibility() == View.GONE) && (dc22.getVisibility() == View.GONE) && (dc15.isFront())) {
      dc15.setFront(false);
    }

    if ((dc20.getVisibility() == View.GONE) && (dc19.getVisibility() == View.GONE) && (dc14.isFront())) {
      dc14.setFront(false);
    }

    if ((dc18.getVisibility() == View.GONE) && (dc19.getVisibility() == View.GONE) && (dc13.isFront())) {
      dc13.setFront(false);
    }

    if ((dc18.getVisibility() == View.GONE) && (dc17.getVisibility() == View.GONE) && (dc12.isFront())) {
      dc12.setFront(false);
    }

    if ((dc16.getVisibility() == View.GONE) && (dc17.getVisibility() == View.GONE) && (dc11.isFront())) {
      dc11.setFront(false);
    }

    if ((dc16.getVisibility() == View.GONE) && (dc15.getVisibility() == View.GONE) && (dc10.isFront())) {
      dc10.setFront(false);
    }

    if ((dc13.getVisibility() == View.GONE) && (dc14.getVisibility() == View.GONE) && (dc9.isFront())) {
      dc9.setFront(false);
    }

    if ((dc13.getVisibility() == View.GONE) && (dc12.getVisibility() == View.GONE) && (dc8.isFront())) {
      dc8.setFront(false);
    }

    if ((dc11.getVisibility() == View.GONE) && (dc12.getVisibility() == View.GONE) && (dc7.isFront())) {
      dc7.setFront(false);
    }

    if ((dc11.getVisibility() == View.GONE) && (dc10.getVisibility() == View.GONE) && (dc6.isFront())) {
      dc6.setFront(false);
    }

    if ((dc8.getVisibility() == View.GONE) && (dc9.getVisibility() == View.GONE) && (dc5.isFront())) {
      dc5.setFront(false);
    }

    if ((dc8.getVisibility() == View.GONE) && (dc7.getVisibility() == View.GONE) && (dc4.isFront())) {
      dc4.setFront(false);
    }

    if ((dc6.getVisibility() == View.GONE) && (dc7.getVisibility() == View.GONE) && (dc3.isFront())) {
      dc3.setFront(false);
    }

    if ((dc4.getVisibility() == View.GONE) && (dc5.getVisibility() == View.GONE) && (dc2.isFront())) {
      dc2.setFront(false);
    }

    if ((dc4.getVisibility() == View.GONE) && (dc3.getVisibility() == View.GONE) && (dc1.isFront())) {
      dc1.setFront(false);
    }

    // The top card opens when both row-1 cards have been removed.
    if ((dc1.getVisibility() == View.GONE) && (dc2.getVisibility() == View.GONE) && (dc0.isFront()))
      dc0.setFront(false);
  }

  /**
   * Trial-deal form of refreshCoversFromAbove, again by list position and without animation.
   */
  private void updateTrialCoversFromAbove()
  {
    DominoCard dc0 = this.cards.get(0);
    DominoCard dc1 = this.cards.get(1);
    DominoCard dc2 = this.cards.get(2);
    DominoCard dc3 = this.cards.get(3);
    DominoCard dc4 = this.cards.get(4);
    DominoCard dc5 = this.cards.get(5);
    DominoCard dc6 = this.cards.get(6);
    DominoCard dc7 = this.cards.get(7);
    DominoCard dc8 = this.cards.get(8);
    DominoCard dc9 = this.cards.get(9);
    DominoCard dc10 = this.cards.get(10);
    DominoCard dc11 = this.cards.get(11);
    DominoCard dc12 = this.cards.get(12);
    DominoCard dc13 = this.cards.get(13);
    DominoCard dc14 = this.cards.get(14);
    DominoCard dc15 = this.cards.get(15);
    DominoCard dc16 = this.cards.get(16);
    DominoCard dc17 = this.cards.get(17);
    DominoCard dc18 = this.cards.get(18);
    DominoCard dc19 = this.cards.get(19);
    DominoCard dc20 = this.cards.get(20);

    // Removing the top card opens both cards in row 1.
    if (dc0.getVisibility() == View.GONE)
    {
      if (dc1.isFront()) {
        dc1.setFront(false);
      }

      if (dc2.isFront()) {
        dc2.setFront(false);
      }
    }

    // Edge slots (3, 5, 6, 9, 10, 14, 15 and 20) need only their single card above gone, and inner
    // slots need both.
    if ((dc1.getVisibility() == View.GONE) && (dc3.isFront())) {
      dc3.setFront(false);
    }

    if ((dc1.getVisibility() == View.GONE) && (dc2.getVisibility() == View.GONE) && (dc4.isFront())) {
      dc4.setFront(false);
    }

    if ((dc2.getVisibility() == View.GONE) && (dc5.isFront())) {
      dc5.setFront(false);
    }

    if ((dc3.getVisibility() == View.GONE) && (dc6.isFront())) {
      dc6.setFront(false);
    }

    if ((dc3.getVisibility() == View.GONE) && (dc4.getVisibility() == View.GONE) && (dc7.isFront())) {
      dc7.setFront(false);
    }

    if ((dc4.getVisibility() == View.GONE) && (dc5.getVisibility() == View.GONE) && (dc8.isFront())) {
      dc8.setFront(false);
    }

    if ((dc5.getVisibility() == View.GONE) && (dc9.isFront())) {
      dc9.setFront(false);
    }

    if ((dc6.getVisibility() == View.GONE) && (dc10.isFront())) {
      dc10.setFront(false);
    }

    if ((dc6.getVisibility() == View.GONE) && (dc7.getVisibility() == View.GONE) && (dc11.isFront())) {
      dc11.setFront(false);
    }

    if ((dc7.getVisibility() == View.GONE) && (dc8.getVisibility() == View.GONE) && (dc12.isFront())) {
      dc12.setFront(false);
    }

    if ((dc8.getVisibility() == View.GONE) && (dc9.getVisibility() == View.GONE) && (dc13.isFront())) {
      dc13.setFront(false);
    }

    if ((dc9.getVisibility() == View.GONE) && (dc14.isFront())) {
      dc14.setFront(false);
    }

    if ((dc10.getVisibility() == View.GONE) && (dc15.isFront())) {
      dc15.setFront(false);
    }

    if ((dc10.getVisibility() == View.GONE) && (dc11.getVisibility() == View.GONE) && (dc16.isFront())) {
      dc16.setFront(false);
    }

    if ((dc12.getVisibility() == View.GONE) && (dc11.getVisibility() == View.GONE) && (dc17.isFront())) {
      dc17.setFront(false);
    }

    if ((dc12.getVisibility() == View.GONE) && (dc13.getVisibility() == View.GONE) && (dc18.isFront())) {
      dc18.setFront(false);
    }

    if ((dc13.getVisibility() == View.GONE) && (dc14.getVisibility() == View.GONE) && (dc19.isFront())) {
      dc19.setFront(false);
    }

    if ((dc14.getVisibility() == View.GONE) && (dc20.isFront()))
      dc20.setFront(false);
  }

  /**
   * Points for a match, from the seconds since the previous match, or since the clock started for
   * the first match. Under 3 s gives 100, under 5 s 80, under 7 s 60, under 9 s 40, and anything
   * longer 20.
   */
  private int calculatePoints(long time)
  {
    long delta = this.totalTime - time;
    // The cast applies to delta before the division, which truncates. Example: a totalTime of
    // 16500 and a time of 12000 give 4500 ms, which is 4 s and scores 80 points.
    int seconds = (int)delta / 1000;

    if (seconds < 3) {
      return 100; }

    if (seconds < 5) {
      return 80; }

    if (seconds < 7) {
      return 60; }

    if (seconds < 9) {
      return 40;
    }
    return 20;
  }

  /**
   * Builds the 28 drawable ids of one style, grouped by value from 0 to 12. dealOrder and
   * imageRand both index into this list.
   */
  private List<Integer> getStyleTileIds(String style)
  {
    List<Integer> tileIds = new ArrayList<>();

    switch (style) {
    case "0":
      Collections.addAll(tileIds, this.lightTileIds0);
      Collections.addAll(tileIds, this.lightTileIds1);
      Collections.addAll(tileIds, this.lightTileIds2);
      Collections.addAll(tileIds, this.lightTileIds3);
      Collections.addAll(tileIds, this.lightTileIds4);
      Collections.addAll(tileIds, this.lightTileIds5);
      Collections.addAll(tileIds, this.lightTileIds6);
      Collections.addAll(tileIds, this.lightTileIds7);
      Collections.addAll(tileIds, this.lightTileIds8);
      Collections.addAll(tileIds, this.lightTileIds9);
      Collections.addAll(tileIds, this.lightTileIds10);
      Collections.addAll(tileIds, this.lightTileIds11);
      Collections.addAll(tileIds, this.lightTileIds12);
      break;
    case "1":
      Collections.addAll(tileIds, this.blackTileIds0);
      Collections.addAll(tileIds, this.blackTileIds1);
      Collections.addAll(tileIds, this.blackTileIds2);
      Collections.addAll(tileIds, this.blackTileIds3);
      Collections.addAll(tileIds, this.blackTileIds4);
      Collections.addAll(tileIds, this.blackTileIds5);
      Collections.addAll(tileIds, this.blackTileIds6);
      Collections.addAll(tileIds, this.blackTileIds7);
      Collections.addAll(tileIds, this.blackTileIds8);
      Collections.addAll(tileIds, this.blackTileIds9);
      Collections.addAll(tileIds, this.blackTileIds10);
      Collections.addAll(tileIds, this.blackTileIds11);
      Collections.addAll(tileIds, this.blackTileIds12);
      break;
    default:
      Collections.addAll(tileIds, this.goldTileIds0);
      Collections.addAll(tileIds, this.goldTileIds1);
      Collections.addAll(tileIds, this.goldTileIds2);
      Collections.addAll(tileIds, this.goldTileIds3);
      Collections.addAll(tileIds, this.goldTileIds4);
      Collections.addAll(tileIds, this.goldTileIds5);
      Collections.addAll(tileIds, this.goldTileIds6);
      Collections.addAll(tileIds, this.goldTileIds7);
      Collections.addAll(tileIds, this.goldTileIds8);
      Collections.addAll(tileIds, this.goldTileIds9);
      Collections.addAll(tileIds, this.goldTileIds10);
      Collections.addAll(tileIds, this.goldTileIds11);
      Collections.addAll(tileIds, this.goldTileIds12);
    }

    return tileIds;
  }

  /**
   * Sets the card's value from its drawable id by finding the group that holds that id. Only the
   * groups of the given style are searched, so the style must be the one the id came from.
   */
  private void assignCardValue(int back, DominoCard dc, String cardStyle)
  {
    switch (cardStyle) {
    case "0":
      // Example: in the light style, list index 6 holds domino6, which belongs to lightTileIds4,
      // so the card gets the value 4.
      if (back == this.lightTileIds0[0].intValue())
        dc.setNum(0);

      if (back == this.lightTileIds1[0].intValue())
        dc.setNum(1);

      if ((back == this.lightTileIds2[0].intValue()) || (back == this.lightTileIds2[1].intValue())) {
        dc.setNum(2);
      }
      if ((back == this.lightTileIds3[0].intValue()) || (back == this.lightTileIds3[1].intValue())) {
        dc.setNum(3);
      }
      if ((back == this.lightTileIds4[0].intValue()) || (back == this.lightTileIds4[1].intValue()) || (back == this.lightTileIds4[2].intValue())) {
        dc.setNum(4);
      }
      if ((back == this.lightTileIds5[0].intValue()) || (back == this.lightTileIds5[1].intValue()) || (back == this.lightTileIds5[2].intValue())) {
        dc.setNum(5);
      }
      if ((back == this.lightTileIds6[0].intValue()) || (back == this.lightTileIds6[1].intValue()) || (back == this.lightTileIds6[2].intValue()) || (back == this.lightTileIds6[3].intValue()))
      {
        dc.setNum(6);
      }
      if ((back == this.lightTileIds7[0].intValue()) || (back == this.lightTileIds7[1].intValue()) || (back == this.lightTileIds7[2].intValue()))
      {
        dc.setNum(7);
      }
      if ((back == this.lightTileIds8[0].intValue()) || (back == this.lightTileIds8[1].intValue()) || (back == this.lightTileIds8[2].intValue()))
      {
        dc.setNum(8);
      }
      if ((back == this.lightTileIds9[0].intValue()) || (back == this.lightTileIds9[1].intValue())) {
        dc.setNum(9);
      }
      if ((back == this.lightTileIds10[0].intValue()) || (back == this.lightTileIds10[1].intValue()))
      {
        dc.setNum(10);
      }
      if (back == this.lightTileIds11[0].intValue())
        dc.setNum(11);

      if (back != this.lightTileIds12[0].intValue())
        break;
      dc.setNum(12);

      break;
    case "1":
      if (back == this.blackTileIds0[0].intValue())
        dc.setNum(0);

      if (back == this.blackTileIds1[0].intValue())
        dc.setNum(1);

      if ((back == this.blackTileIds2[0].intValue()) || (back == this.blackTileIds2[1].intValue())) {
        dc.setNum(2);
      }
      if ((back == this.blackTileIds3[0].intValue()) || (back == this.blackTileIds3[1].intValue())) {
        dc.setNum(3);
      }
      if ((back == this.blackTileIds4[0].intValue()) || (back == this.blackTileIds4[1].intValue()) || (back == this.blackTileIds4[2].intValue())) {
        dc.setNum(4);
      }
      if ((back == this.blackTileIds5[0].intValue()) || (back == this.blackTileIds5[1].intValue()) || (back == this.blackTileIds5[2].intValue())) {
        dc.setNum(5);
      }
      if ((back == this.blackTileIds6[0].intValue()) || (back == this.blackTileIds6[1].intValue()) || (back == this.blackTileIds6[2].intValue()) || (back == this.blackTileIds6[3].intValue()))
      {
        dc.setNum(6);
      }
      if ((back == this.blackTileIds7[0].intValue()) || (back == this.blackTileIds7[1].intValue()) || (back == this.blackTileIds7[2].intValue()))
      {
        dc.setNum(7);
      }
      if ((back == this.blackTileIds8[0].intValue()) || (back == this.blackTileIds8[1].intValue()) || (back == this.blackTileIds8[2].intValue()))
      {
        dc.setNum(8);
      }
      if ((back == this.blackTileIds9[0].intValue()) || (back == this.blackTileIds9[1].intValue())) {
        dc.setNum(9);
      }
      if ((back == this.blackTileIds10[0].intValue()) || (back == this.blackTileIds10[1].intValue()))
      {
        dc.setNum(10);
      }
      if (back == this.blackTileIds11[0].intValue())
        dc.setNum(11);

      if (back != this.blackTileIds12[0].intValue())
        break;
      dc.setNum(12);

      break;
    default:
      if (back == this.goldTileIds0[0].intValue())
        dc.setNum(0);

      if (back == this.goldTileIds1[0].intValue())
        dc.setNum(1);

      if ((back == this.goldTileIds2[0].intValue()) || (back == this.goldTileIds2[1].intValue())) {
        dc.setNum(2);
      }
      if ((back == this.goldTileIds3[0].intValue()) || (back == this.goldTileIds3[1].intValue())) {
        dc.setNum(3);
      }
      if ((back == this.goldTileIds4[0].intValue()) || (back == this.goldTileIds4[1].intValue()) || (back == this.goldTileIds4[2].intValue())) {
        dc.setNum(4);
      }
      if ((back == this.goldTileIds5[0].intValue()) || (back == this.goldTileIds5[1].intValue()) || (back == this.goldTileIds5[2].intValue())) {
        dc.setNum(5);
      }
      if ((back == this.goldTileIds6[0].intValue()) || (back == this.goldTileIds6[1].intValue()) || (back == this.goldTileIds6[2].intValue()) || (back == this.goldTileIds6[3].intValue()))
      {
        dc.setNum(6);
      }
      if ((back == this.goldTileIds7[0].intValue()) || (back == this.goldTileIds7[1].intValue()) || (back == this.goldTileIds7[2].intValue()))
      {
        dc.setNum(7);
      }
      if ((back == this.goldTileIds8[0].intValue()) || (back == this.goldTileIds8[1].intValue()) || (back == this.goldTileIds8[2].intValue()))
      {
        dc.setNum(8);
      }
      if ((back == this.goldTileIds9[0].intValue()) || (back == this.goldTileIds9[1].intValue())) {
        dc.setNum(9);
      }
      if ((back == this.goldTileIds10[0].intValue()) || (back == this.goldTileIds10[1].intValue()))
      {
        dc.setNum(10);
      }
      if (back == this.goldTileIds11[0].intValue())
        dc.setNum(11);

      if (back != this.goldTileIds12[0].intValue())
        break;
      dc.setNum(12);
    }
  }

  /**
   * After undo restores a slot, covers again the one or two cards in the next row under it, but
   * only those still blocked from below, because a card stays open while either side is clear. vK
   * is child K+1: slot 0 touches children 1 and 2, and slot 14 touches children 19 and 20. Slots
   * 15–27 have no case.
   */
  private void coverNeighborsBelow(View v)
  {
    View v0 = this.gamePanel.getChildAt(1);
    View v1 = this.gamePanel.getChildAt(2);
    View v2 = this.gamePanel.getChildAt(3);
    View v3 = this.gamePanel.getChildAt(4);
    View v4 = this.gamePanel.getChildAt(5);
    View v5 = this.gamePanel.getChildAt(6);
    View v6 = this.gamePanel.getChildAt(7);
    View v7 = this.gamePanel.getChildAt(8);
    View v8 = this.gamePanel.getChildAt(9);
    View v9 = this.gamePanel.getChildAt(10);
    View v10 = this.gamePanel.getChildAt(11);
    View v11 = this.gamePanel.getChildAt(12);
    View v12 = this.gamePanel.getChildAt(13);
    View v13 = this.gamePanel.getChildAt(14);
    View v14 = this.gamePanel.getChildAt(15);
    View v15 = this.gamePanel.getChildAt(16);
    View v16 = this.gamePanel.getChildAt(17);
    View v17 = this.gamePanel.getChildAt(18);
    View v18 = this.gamePanel.getChildAt(19);
    View v19 = this.gamePanel.getChildAt(20);

    // The tag is the slot number that addCardsToPanel or dealNewBoard set.
    int tag = (Integer)v.getTag();

    switch (tag) {
    case 0:
      if ((v0 instanceof DominoCard)) {
        // An open card is covered again only while a card under it is still VISIBLE.
        if ((!((DominoCard)v0).isFront()) && (hasVisibleNeighborsBelow(v0))) {
          ImageView frontImage = (ImageView)v0.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v0.findViewById(R.id.card_back);

          // Flips the face out and the background in, the reverse of an opening flip.
          flipCardViews(backImage, frontImage);

          ((DominoCard)v0).setFront(true);
        }

      }

      if ((v1 instanceof DominoCard)) {
        if ((!((DominoCard)v1).isFront()) && (hasVisibleNeighborsBelow(v1))) {
          ImageView frontImage = (ImageView)v1.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v1.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v1).setFront(true);
        }

      }

      break;
    case 1:
      if ((v2 instanceof DominoCard)) {
        if ((!((DominoCard)v2).isFront()) && (hasVisibleNeighborsBelow(v2))) {
          ImageView frontImage = (ImageView)v2.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v2.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v2).setFront(true);
        }
      }

      if ((v3 instanceof DominoCard)) {
        if ((!((DominoCard)v3).isFront()) && (hasVisibleNeighborsBelow(v3))) {
          ImageView frontImage = (ImageView)v3.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v3.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v3).setFront(true);
        }
      }
      break;
    case 2:
      if ((v3 instanceof DominoCard)) {
        if ((!((DominoCard)v3).isFront()) && (hasVisibleNeighborsBelow(v3))) {
          ImageView frontImage = (ImageView)v3.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v3.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v3).setFront(true);
        }

      }

      if ((v4 instanceof DominoCard)) {
        if ((!((DominoCard)v4).isFront()) && (hasVisibleNeighborsBelow(v4))) {
          ImageView frontImage = (ImageView)v4.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v4.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v4).setFront(true);
        }

      }

      break;
    case 3:
      if ((v5 instanceof DominoCard)) {
        if ((!((DominoCard)v5).isFront()) && (hasVisibleNeighborsBelow(v5))) {
          ImageView frontImage = (ImageView)v5.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v5.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v5).setFront(true);
        }

      }

      if ((v6 instanceof DominoCard)) {
        if ((!((DominoCard)v6).isFront()) && (hasVisibleNeighborsBelow(v6))) {
          ImageView frontImage = (ImageView)v6.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v6.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v6).setFront(true);
        }

      }

      break;
    case 4:
      if ((v6 instanceof DominoCard)) {
        if ((!((DominoCard)v6).isFront()) && (hasVisibleNeighborsBelow(v6))) {
          ImageView frontImage = (ImageView)v6.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v6.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v6).setFront(true);
        }

      }

      if ((v7 instanceof DominoCard)) {
        if ((!((DominoCard)v7).isFront()) && (hasVisibleNeighborsBelow(v7))) {
          ImageView frontImage = (ImageView)v7.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v7.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v7).setFront(true);
        }

      }

      break;
    case 5:
      if ((v7 instanceof DominoCard)) {
        if ((!((DominoCard)v7).isFront()) && (hasVisibleNeighborsBelow(v7))) {
          ImageView frontImage = (ImageView)v7.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v7.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v7).setFront(true);
        }

      }

      if ((v8 instanceof DominoCard)) {
        if ((!((DominoCard)v8).isFront()) && (hasVisibleNeighborsBelow(v8))) {
          ImageView frontImage = (ImageView)v8.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v8.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v8).setFront(true);
        }

      }

      break;
    case 6:
      if ((v9 instanceof DominoCard)) {
        if ((!((DominoCard)v9).isFront()) && (hasVisibleNeighborsBelow(v9))) {
          ImageView frontImage = (ImageView)v9.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v9.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v9).setFront(true);
        }

      }

      if ((v10 instanceof DominoCard)) {
        if ((!((DominoCard)v10).isFront()) && (hasVisibleNeighborsBelow(v10))) {
          ImageView frontImage = (ImageView)v10.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v10.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v10).setFront(true);
        }

      }

      break;
    case 7:
      if ((v10 instanceof DominoCard)) {
        if ((!((DominoCard)v10).isFront()) && (hasVisibleNeighborsBelow(v10))) {
          ImageView frontImage = (ImageView)v10.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v10.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v10).setFront(true);
        }

      }

      if ((v11 instanceof DominoCard)) {
        if ((!((DominoCard)v11).isFront()) && (hasVisibleNeighborsBelow(v11))) {
          ImageView frontImage = (ImageView)v11.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v11.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v11).setFront(true);
        }

      }

      break;
    case 8:
      if ((v11 instanceof DominoCard)) {
        if ((!((DominoCard)v11).isFront()) && (hasVisibleNeighborsBelow(v11))) {
          ImageView frontImage = (ImageView)v11.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v11.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v11).setFront(true);
        }

      }

      if ((v12 instanceof DominoCard)) {
        if ((!((DominoCard)v12).isFront()) && (hasVisibleNeighborsBelow(v12))) {
          ImageView frontImage = (ImageView)v12.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v12.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v12).setFront(true);
        }

      }

      break;
    case 9:
      if ((v12 instanceof DominoCard)) {
        if ((!((DominoCard)v12).isFront()) && (hasVisibleNeighborsBelow(v12))) {
          ImageView frontImage = (ImageView)v12.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v12.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v12).setFront(true);
        }

      }

      if ((v13 instanceof DominoCard)) {
        if ((!((DominoCard)v13).isFront()) && (hasVisibleNeighborsBelow(v13))) {
          ImageView frontImage = (ImageView)v13.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v13.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v13).setFront(true);
        }

      }

      break;
    case 10:
      if ((v14 instanceof DominoCard)) {
        if ((!((DominoCard)v14).isFront()) && (hasVisibleNeighborsBelow(v14))) {
          ImageView frontImage = (ImageView)v14.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v14.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);
          ((DominoCard)v14).setFront(true);
        }

      }

      if ((v15 instanceof DominoCard)) {
        if ((!((DominoCard)v15).isFront()) && (hasVisibleNeighborsBelow(v15))) {
          ImageView frontImage = (ImageView)v15.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v15.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);
          ((DominoCard)v15).setFront(true);
        }

      }

      break;
    case 11:
      if ((v15 instanceof DominoCard)) {
        if ((!((DominoCard)v15).isFront()) && (hasVisibleNeighborsBelow(v15))) {
          ImageView frontImage = (ImageView)v15.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v15.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v15).setFront(true);
        }

      }

      if ((v16 instanceof DominoCard)) {
        if ((!((DominoCard)v16).isFront()) && (hasVisibleNeighborsBelow(v16))) {
          ImageView frontImage = (ImageView)v16.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v16.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v16).setFront(true);
        }

      }

      break;
    case 12:
      if ((v16 instanceof DominoCard)) {
        if ((!((DominoCard)v16).isFront()) && (hasVisibleNeighborsBelow(v16))) {
          ImageView frontImage = (ImageView)v16.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v16.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v16).setFront(true);
        }

      }

      if ((v17 instanceof DominoCard)) {
        if ((!((DominoCard)v17).isFront()) && (hasVisibleNeighborsBelow(v17))) {
          ImageView frontImage = (ImageView)v17.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v17.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v17).setFront(true);
        }

      }

      break;
    case 13:
      if ((v17 instanceof DominoCard)) {
        if ((!((DominoCard)v17).isFront()) && (hasVisibleNeighborsBelow(v17))) {
          ImageView frontImage = (ImageView)v17.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v17.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v17).setFront(true);
        }

      }

      if ((v18 instanceof DominoCard)) {
        if ((!((DominoCard)v18).isFront()) && (hasVisibleNeighborsBelow(v18))) {
          ImageView frontImage = (ImageView)v18.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v18.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v18).setFront(true);
        }

      }

      break;
    case 14:
      if ((v18 instanceof DominoCard)) {
        if ((!((DominoCard)v18).isFront()) && (hasVisibleNeighborsBelow(v18))) {
          ImageView frontImage = (ImageView)v18.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v18.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v18).setFront(true);
        }

      }

      if ((v19 instanceof DominoCard))
        if ((!((DominoCard)v19).isFront()) && (hasVisibleNeighborsBelow(v19))) {
          ImageView frontImage = (ImageView)v19.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v19.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v19).setFront(true);
        }
      break;
    }
  }

  /**
   * Sends one card to the next pyramid slot with a 400 ms move. The tiles are sized for eleven
   * rows, so this pyramid is smaller than arrangeBoard's final one. It is called once per card by
   * the auto-deal runnables, or on each drop in manual mode, and the 28th call schedules
   * arrangeBoard.
   */
  private void placeDealtCard(DominoCard d)
  {
    int displayWidth = getDisplayWidth();
    int displayHeight = getDisplayHeight();
    int distanceFromTop = 16;
    int totalRows = 11;
    int cardHeight = displayHeight - distanceFromTop;

    // Example: a 2200 px height gives (2200 − 16) / 11 = 198 px tiles that are 99 px wide. The
    // division is already an integer division.
    cardHeight = Math.round(cardHeight / totalRows);

    int cardWidth = Math.round(cardHeight / 2);
    int centerX = displayWidth / 2;
    int leftX = centerX - cardWidth;
    // Reads the slot before dealIndex is advanced below.
    int index = this.dealIndex;

    d.setLayoutParams(new RelativeLayout.LayoutParams(cardWidth, cardHeight));

    // Slot k goes to its row index × cardHeight from the top, with the same half-tile x offsets
    // from leftX that arrangeBoard uses. An index above 27 moves nothing but still advances
    // dealIndex.
    switch (index) {
    case 0:
      animateCardTo(d, 0, centerX - cardWidth / 2);

      break;
    default:
      break;
    case 1:
      animateCardTo(d, cardHeight, leftX);

      break;
    case 2:
      animateCardTo(d, cardHeight, centerX);
      break;
    case 3:
      cardHeight *= 2;
      leftX -= cardWidth / 2;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 4:
      cardHeight *= 2;
      leftX += cardWidth / 2;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 5:
      cardHeight *= 2;
      leftX += cardWidth;
      leftX += cardWidth / 2;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 6:
      cardHeight *= 3;
      leftX -= cardWidth;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 7:
      cardHeight *= 3;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 8:
      cardHeight *= 3;
      leftX += cardWidth;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 9:
      cardHeight *= 3;
      leftX += cardWidth;
      leftX += cardWidth;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 10:
      cardHeight *= 4;
      leftX -= cardWidth;
      leftX -= cardWidth / 2;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 11:
      cardHeight *= 4;
      leftX -= cardWidth / 2;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 12:
      cardHeight *= 4;
      leftX += cardWidth / 2;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 13:
      cardHeight *= 4;
      leftX += cardWidth / 2;
      leftX += cardWidth;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 14:
      cardHeight *= 4;
      leftX += cardWidth / 2;
      leftX += cardWidth;
      leftX += cardWidth;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 15:
      cardHeight *= 5;
      leftX -= cardWidth;
      leftX -= cardWidth;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 16:
      cardHeight *= 5;
      leftX -= cardWidth;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 17:
      cardHeight *= 5;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 18:
      cardHeight *= 5;
      leftX += cardWidth;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 19:
      cardHeight *= 5;
      leftX += cardWidth;
      leftX += cardWidth;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 20:
      cardHeight *= 5;
      leftX += cardWidth;
      leftX += cardWidth;
      leftX += cardWidth;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 21:
      cardHeight *= 6;
      leftX -= cardWidth;
      leftX -= cardWidth;
      leftX -= cardWidth / 2;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 22:
      cardHeight *= 6;
      leftX -= cardWidth;
      leftX -= cardWidth / 2;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 23:
      cardHeight *= 6;
      leftX -= cardWidth / 2;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 24:
      cardHeight *= 6;
      leftX -= cardWidth / 2;
      leftX += cardWidth;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 25:
      cardHeight *= 6;
      leftX -= cardWidth / 2;
      leftX += cardWidth;
      leftX += cardWidth;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 26:
      cardHeight *= 6;
      leftX -= cardWidth / 2;
      leftX += cardWidth;
      leftX += cardWidth;
      leftX += cardWidth;
      animateCardTo(d, cardHeight, leftX);

      break;
    case 27:
      cardHeight *= 6;
      leftX -= cardWidth / 2;
      leftX += cardWidth;
      leftX += cardWidth;
      leftX += cardWidth;
      leftX += cardWidth;
      animateCardTo(d, cardHeight, leftX);
    }

    this.dealIndex += 1;
    int rotate = 180;

    // Rotation depends on the position the card was dealt to
    if (index % 3 == 0)
      d.setRotation(rotate);
    else {
      d.setRotation(0.0F);
    }

    // In manual mode each drop also plays the key sound 400 ms later.
    if (this.dealMode.equals("1")) {
      Handler asHandler = new Handler();

      asHandler.postDelayed(new Runnable()
      {
        public void run() {
          DominoGame.this.playSound(DominoGame.this.soundKey);
        }
      }
      , 400L);
    }

    // The 700 ms delay lets the last 400 ms move finish before arrangeBoard repositions every
    // card.
    if (this.dealIndex == 28) {
      Handler arHandler = new Handler();

      arHandler.postDelayed(new Runnable()
      {
        public void run() {
          DominoGame.this.arrangeBoard();
        }
      }
      , 700L);
    }
  }

  /**
   * Animates translation, so the targets are offsets from the card's layout position. The two axes
   * run together for 400 ms.
   */
  private void animateCardTo(DominoCard card, int topY, int leftX)
  {
    ObjectAnimator animatorY = ObjectAnimator.ofFloat(card, "translationY", topY);

    animatorY.setDuration(400L);
    animatorY.start();

    ObjectAnimator animatorX = ObjectAnimator.ofFloat(card, "translationX", leftX);

    animatorX.setDuration(400L);
    animatorX.start();
  }

  /**
   * True if any other open, VISIBLE card pairs with num.
   */
  private boolean hasMatchingCard(DominoCard dca, int num)
  {
    // Scans all 28 children by index and skips covered cards, removed cards and dca itself.
    for (int i = 0; i < 28; i++) {
      View v = this.gamePanel.getChildAt(i);
      if ((!(v instanceof DominoCard)) || (((DominoCard)v).isFront()) || (v.getTag().equals(dca.getTag())) || (v.getVisibility() == View.GONE))
      {
        continue;
      }

      if (((DominoCard)v).getNum() + num == 12) {
        return true;
      }
    }
    return false;
  }

  /**
   * Plays a sound only while sound is on, at volume / 100 on both channels (60 gives 0.6), with
   * priority 0, no loop and normal rate.
   */
  private void playSound(int sound) {
    if (this.soundOn) {
      float fp = this.volume / 100.0F;
      this.soundPool.play(sound, fp, fp, 0, 0, 1.0F);
    }
  }

  /**
   * Counterpart of coverNeighborsBelow for the previous row. After undo brings back slot t, the
   * one or two lower-index cards above it are covered again while hasVisibleNeighborsAbove still
   * finds a card over them. vK is child K+1: slot 3 touches child 1, slot 4 touches children 1 and
   * 2, and slot 27 touches child 20.
   */
  private void coverNeighborsAbove(View v)
  {
    View v0 = this.gamePanel.getChildAt(1);
    View v1 = this.gamePanel.getChildAt(2);
    View v2 = this.gamePanel.getChildAt(3);
    View v3 = this.gamePanel.getChildAt(4);
    View v4 = this.gamePanel.getChildAt(5);
    View v5 = this.gamePanel.getChildAt(6);
    View v6 = this.gamePanel.getChildAt(7);
    View v7 = this.gamePanel.getChildAt(8);
    View v8 = this.gamePanel.getChildAt(9);
    View v9 = this.gamePanel.getChildAt(10);
    View v10 = this.gamePanel.getChildAt(11);
    View v11 = this.gamePanel.getChildAt(12);
    View v12 = this.gamePanel.getChildAt(13);
    View v13 = this.gamePanel.getChildAt(14);
    View v14 = this.gamePanel.getChildAt(15);
    View v15 = this.gamePanel.getChildAt(16);
    View v16 = this.gamePanel.getChildAt(17);
    View v17 = this.gamePanel.getChildAt(18);
    View v18 = this.gamePanel.getChildAt(19);
    View v19 = this.gamePanel.getChildAt(20);

    int tag = (Integer)v.getTag();

    // Slots 0, 1 and 2 have no case, so restoring them covers nothing above.
    switch (tag) {
    case 3:
      if ((v0 instanceof DominoCard))
        if ((!((DominoCard)v0).isFront()) && (hasVisibleNeighborsAbove(v0))) {
          ImageView frontImage = (ImageView)v0.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v0.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v0).setFront(true);
        }
      break;
    case 4:
      if ((v0 instanceof DominoCard)) {
        if ((!((DominoCard)v0).isFront()) && (hasVisibleNeighborsAbove(v0))) {
          ImageView frontImage = (ImageView)v0.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v0.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v0).setFront(true);
        }
      }

      if ((v1 instanceof DominoCard)) {
        if ((!((DominoCard)v1).isFront()) && (hasVisibleNeighborsAbove(v1))) {
          ImageView frontImage = (ImageView)v1.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v1.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v1).setFront(true);
        }
      }
      break;
    case 5:
      if ((v1 instanceof DominoCard)) {
        if ((!((DominoCard)v1).isFront()) && (hasVisibleNeighborsAbove(v1))) {
          ImageView frontImage = (ImageView)v1.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v1.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v1).setFront(true);
        }

      }

      break;
    case 6:
      if ((v2 instanceof DominoCard)) {
        if ((!((DominoCard)v2).isFront()) && (hasVisibleNeighborsAbove(v2))) {
          ImageView frontImage = (ImageView)v2.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v2.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v2).setFront(true);
        }

      }

      break;
    case 7:
      if ((v2 instanceof DominoCard)) {
        if ((!((DominoCard)v2).isFront()) && (hasVisibleNeighborsAbove(v2))) {
          ImageView frontImage = (ImageView)v2.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v2.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v2).setFront(true);
        }
      }

      if ((v3 instanceof DominoCard)) {
        if ((!((DominoCard)v3).isFront()) && (hasVisibleNeighborsAbove(v3))) {
          ImageView frontImage = (ImageView)v3.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v3.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v3).setFront(true);
        }

      }

      break;
    case 8:
      if ((v3 instanceof DominoCard)) {
        if ((!((DominoCard)v3).isFront()) && (hasVisibleNeighborsAbove(v3))) {
          ImageView frontImage = (ImageView)v3.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v3.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v3).setFront(true);
        }

      }

      if ((v4 instanceof DominoCard)) {
        if ((!((DominoCard)v4).isFront()) && (hasVisibleNeighborsAbove(v4))) {
          ImageView frontImage = (ImageView)v4.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v4.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v4).setFront(true);
        }

      }

      break;
    case 9:
      if ((v4 instanceof DominoCard)) {
        if ((!((DominoCard)v4).isFront()) && (hasVisibleNeighborsAbove(v4))) {
          ImageView frontImage = (ImageView)v4.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v4.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v4).setFront(true);
        }

      }

      break;
    case 10:
      if ((v5 instanceof DominoCard)) {
        if ((!((DominoCard)v5).isFront()) && (hasVisibleNeighborsAbove(v5))) {
          ImageView frontImage = (ImageView)v5.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v5.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v5).setFront(true);
        }

      }

      break;
    case 11:
      if ((v5 instanceof DominoCard)) {
        if ((!((DominoCard)v5).isFront()) && (hasVisibleNeighborsAbove(v5))) {
          ImageView frontImage = (ImageView)v5.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v5.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v5).setFront(true);
        }

      }

      if ((v6 instanceof DominoCard)) {
        if ((!((DominoCard)v6).isFront()) && (hasVisibleNeighborsAbove(v6))) {
          ImageView frontImage = (ImageView)v6.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v6.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v6).setFront(true);
        }

      }

      break;
    case 12:
      if ((v6 instanceof DominoCard)) {
        if ((!((DominoCard)v6).isFront()) && (hasVisibleNeighborsAbove(v6))) {
          ImageView frontImage = (ImageView)v6.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v6.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v6).setFront(true);
        }
      }

      if ((v7 instanceof DominoCard)) {
        if ((!((DominoCard)v7).isFront()) && (hasVisibleNeighborsAbove(v7))) {
          ImageView frontImage = (ImageView)v7.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v7.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v7).setFront(true);
        }

      }

      break;
    case 13:
      if ((v7 instanceof DominoCard)) {
        if ((!((DominoCard)v7).isFront()) && (hasVisibleNeighborsAbove(v7))) {
          ImageView frontImage = (ImageView)v7.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v7.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v7).setFront(true);
        }

      }

      if ((v8 instanceof DominoCard)) {
        if ((!((DominoCard)v8).isFront()) && (hasVisibleNeighborsAbove(v8))) {
          ImageView frontImage = (ImageView)v8.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v8.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v8).setFront(true);
        }

      }

      break;
    case 14:
      if ((v8 instanceof DominoCard)) {
        if ((!((DominoCard)v8).isFront()) && (hasVisibleNeighborsAbove(v8))) {
          ImageView frontImage = (ImageView)v8.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v8.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v8).setFront(true);
        }

      }

      break;
    case 15:
      if ((v9 instanceof DominoCard)) {
        if ((!((DominoCard)v9).isFront()) && (hasVisibleNeighborsAbove(v9))) {
          ImageView frontImage = (ImageView)v9.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v9.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v9).setFront(true);
        }

      }

      break;
    case 16:
      if ((v9 instanceof DominoCard)) {
        if ((!((DominoCard)v9).isFront()) && (hasVisibleNeighborsAbove(v9))) {
          ImageView frontImage = (ImageView)v9.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v9.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v9).setFront(true);
        }

      }

      if ((v10 instanceof DominoCard)) {
        if ((!((DominoCard)v10).isFront()) && (hasVisibleNeighborsAbove(v10))) {
          ImageView frontImage = (ImageView)v10.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v10.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v10).setFront(true);
        }

      }

      break;
    case 17:
      if ((v10 instanceof DominoCard)) {
        if ((!((DominoCard)v10).isFront()) && (hasVisibleNeighborsAbove(v10))) {
          ImageView frontImage = (ImageView)v10.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v10.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v10).setFront(true);
        }

      }

      if ((v11 instanceof DominoCard)) {
        if ((!((DominoCard)v11).isFront()) && (hasVisibleNeighborsAbove(v11))) {
          ImageView frontImage = (ImageView)v11.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v11.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);
          ((DominoCard)v11).setFront(true);
        }

      }

      break;
    case 18:
      if ((v11 instanceof DominoCard)) {
        if ((!((DominoCard)v11).isFront()) && (hasVisibleNeighborsAbove(v11))) {
          ImageView frontImage = (ImageView)v11.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v11.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v11).setFront(true);
        }

      }

      if ((v12 instanceof DominoCard)) {
        if ((!((DominoCard)v12).isFront()) && (hasVisibleNeighborsAbove(v12))) {
          ImageView frontImage = (ImageView)v12.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v12.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v12).setFront(true);
        }

      }

      break;
    case 19:
      if ((v12 instanceof DominoCard)) {
        if ((!((DominoCard)v12).isFront()) && (hasVisibleNeighborsAbove(v12))) {
          ImageView frontImage = (ImageView)v12.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v12.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v12).setFront(true);
        }

      }

      if ((v13 instanceof DominoCard)) {
        if ((!((DominoCard)v13).isFront()) && (hasVisibleNeighborsAbove(v13))) {
          ImageView frontImage = (ImageView)v13.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v13.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v13).setFront(true);
        }

      }

      break;
    case 20:
      if ((v13 instanceof DominoCard)) {
        if ((!((DominoCard)v13).isFront()) && (hasVisibleNeighborsAbove(v13))) {
          ImageView frontImage = (ImageView)v13.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v13.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v13).setFront(true);
        }

      }

      break;
    case 21:
      if ((v14 instanceof DominoCard)) {
        if ((!((DominoCard)v14).isFront()) && (hasVisibleNeighborsAbove(v14))) {
          ImageView frontImage = (ImageView)v14.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v14.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v14).setFront(true);
        }

      }

      break;
    case 22:
      if ((v15 instanceof DominoCard)) {
        if ((!((DominoCard)v15).isFront()) && (hasVisibleNeighborsAbove(v15))) {
          ImageView frontImage = (ImageView)v15.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v15.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v15).setFront(true);
        }

      }

      if ((v14 instanceof DominoCard)) {
        if ((!((DominoCard)v14).isFront()) && (hasVisibleNeighborsAbove(v14))) {
          ImageView frontImage = (ImageView)v14.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v14.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v14).setFront(true);
        }

      }

      break;
    case 23:
      if ((v16 instanceof DominoCard)) {
        if ((!((DominoCard)v16).isFront()) && (hasVisibleNeighborsAbove(v16))) {
          ImageView frontImage = (ImageView)v16.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v16.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v16).setFront(true);
        }

      }

      if ((v15 instanceof DominoCard)) {
        if ((!((DominoCard)v15).isFront()) && (hasVisibleNeighborsAbove(v15))) {
          ImageView frontImage = (ImageView)v15.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v15.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v15).setFront(true);
        }

      }

      break;
    case 24:
      if ((v17 instanceof DominoCard)) {
        if ((!((DominoCard)v17).isFront()) && (hasVisibleNeighborsAbove(v17))) {
          ImageView frontImage = (ImageView)v17.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v17.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v17).setFront(true);
        }

      }

      if ((v16 instanceof DominoCard)) {
        if ((!((DominoCard)v16).isFront()) && (hasVisibleNeighborsAbove(v16))) {
          ImageView frontImage = (ImageView)v16.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v16.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v16).setFront(true);
        }

      }

      break;
    case 25:
      if ((v18 instanceof DominoCard)) {
        if ((!((DominoCard)v18).isFront()) && (hasVisibleNeighborsAbove(v18))) {
          ImageView frontImage = (ImageView)v18.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v18.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v18).setFront(true);
        }

      }

      if ((v17 instanceof DominoCard)) {
        if ((!((DominoCard)v17).isFront()) && (hasVisibleNeighborsAbove(v17))) {
          ImageView frontImage = (ImageView)v17.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v17.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v17).setFront(true);
        }

      }

      break;
    case 26:
      if ((v19 instanceof DominoCard)) {
        if ((!((DominoCard)v19).isFront()) && (hasVisibleNeighborsAbove(v19))) {
          ImageView frontImage = (ImageView)v19.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v19.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v19).setFront(true);
        }

      }

      if ((v18 instanceof DominoCard)) {
        if ((!((DominoCard)v18).isFront()) && (hasVisibleNeighborsAbove(v18))) {
          ImageView frontImage = (ImageView)v18.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v18.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v18).setFront(true);
        }

      }

      break;
    case 27:
      if ((v19 instanceof DominoCard)) {
        if ((!((DominoCard)v19).isFront()) && (hasVisibleNeighborsAbove(v19))) {
          ImageView frontImage = (ImageView)v19.findViewById(R.id.card_front);
          ImageView backImage = (ImageView)v19.findViewById(R.id.card_back);

          flipCardViews(backImage, frontImage);

          ((DominoCard)v19).setFront(true);
        }

      }

      break;
    }
  }

  /**
   * Removes one card of a match. It hides the card, plays the fade, stamps lastMatchTime for the
   * next scoring gap and plays the ok sound 300 ms later.
   */
  private void removeCardWithFade(DominoCard card)
  {
    Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);

    card.setVisibility(View.GONE);
    card.startAnimation(fadeOut);
    // onClick must compute the points before this runs, because this moves the reference point
    // used by calculatePoints.
    this.lastMatchTime = this.totalTime;

    Handler asHandler = new Handler();

    asHandler.postDelayed(new Runnable()
    {
      public void run() {
        DominoGame.this.playSound(DominoGame.this.soundOk);
      }
    }
    , 300L);
  }

  /**
   * Used by scatterCards during the shuffle. It gives the card a random rotation from 0 to 359
   * degrees and moves it to the given point over 400 ms.
   */
  private void animateCardRandomly(DominoCard card, int topY, int leftX)
  {
    int min = 0;
    int max = 360;
    int rotate = (int)Math.floor(Math.random() * (max - min) + min);

    card.setRotation(rotate);

    ObjectAnimator animator1 = ObjectAnimator.ofFloat(card, "translationY", topY);

    animator1.setDuration(400L);
    animator1.start();

    ObjectAnimator animator2 = ObjectAnimator.ofFloat(card, "translationX", leftX);

    animator2.setDuration(400L);
    animator2.start();
  }

  /**
   * Shows the exit, start and rate buttons on the win message and hides them on the stuck message.
   */
  private void setMenuButtonsVisible(boolean visible)
  {
    if (visible) {
      findViewById(R.id.button_exit).setVisibility(View.VISIBLE);

      findViewById(R.id.button_start).setVisibility(View.VISIBLE);

      findViewById(R.id.button_rate).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.button_exit).setVisibility(View.GONE);

      findViewById(R.id.button_start).setVisibility(View.GONE);

      findViewById(R.id.button_rate).setVisibility(View.GONE);
    }
  }

  /**
   * Marks every open partner of dca as a second selection and lights it, then returns whether any
   * partner exists. A tapped 6 with another open 6 marks that card, while a lone open 6 marks
   * nothing.
   */
  private boolean markMatchingCards(DominoCard dca, int num)
  {
    int fcount = 0;

    for (int i = 0; i < 28; i++) {
      View v = this.gamePanel.getChildAt(i);
      if ((!(v instanceof DominoCard)) || (((DominoCard)v).isFront()) || (v.getTag().equals(dca.getTag())) || (v.getVisibility() == View.GONE))
      {
        continue;
      }

      if (((DominoCard)v).getNum() + num != 12) {
        continue;
      }

      ((DominoCard)v).setSecond(true);
      ((DominoCard)v).applyBacklight();
      fcount++;
    }

    return fcount > 0;
  }

  /**
   * Returns the first-selected open card that pairs with num, or null if there is none. onClick
   * uses it to confirm that the tapped partner belongs to the current selection.
   */
  private DominoCard findMatchingFaceUpCard(DominoCard dca, int num)
  {
    for (int i = 0; i < 28; i++) {
      View v = this.gamePanel.getChildAt(i);
      if ((!(v instanceof DominoCard)) || (((DominoCard)v).isFront()) || (v.getTag().equals(dca.getTag())) || (v.getVisibility() == View.GONE) || (!((DominoCard)v).isFirst()))
      {
        continue;
      }

      if (((DominoCard)v).getNum() + num == 12)
      {
        return (DominoCard)v;
      }
    }

    return null;
  }

  /**
   * For slots 1–20, returns true while either card in the next row under the slot is VISIBLE. vK
   * is child K+3, so slot 1 checks children 3 and 4 and slot 20 checks children 26 and 27. Slot 0
   * and slots 21–27 have no case and return false.
   */
  private boolean hasVisibleNeighborsBelow(View v)
  {
    boolean flag = false;
    View v0 = this.gamePanel.getChildAt(3);
    View v1 = this.gamePanel.getChildAt(4);
    View v2 = this.gamePanel.getChildAt(5);
    View v3 = this.gamePanel.getChildAt(6);
    View v4 = this.gamePanel.getChildAt(7);
    View v5 = this.gamePanel.getChildAt(8);
    View v6 = this.gamePanel.getChildAt(9);
    View v7 = this.gamePanel.getChildAt(10);
    View v8 = this.gamePanel.getChildAt(11);
    View v9 = this.gamePanel.getChildAt(12);
    View v10 = this.gamePanel.getChildAt(13);
    View v11 = this.gamePanel.getChildAt(14);
    View v12 = this.gamePanel.getChildAt(15);
    View v13 = this.gamePanel.getChildAt(16);
    View v14 = this.gamePanel.getChildAt(17);
    View v15 = this.gamePanel.getChildAt(18);
    View v16 = this.gamePanel.getChildAt(19);
    View v17 = this.gamePanel.getChildAt(20);
    View v18 = this.gamePanel.getChildAt(21);
    View v19 = this.gamePanel.getChildAt(22);
    View v20 = this.gamePanel.getChildAt(23);
    View v21 = this.gamePanel.getChildAt(24);
    View v22 = this.gamePanel.getChildAt(25);
    View v23 = this.gamePanel.getChildAt(26);
    View v24 = this.gamePanel.getChildAt(27);

    // The tag holds the slot number, so the switch below reads the fixed pyramid adjacency.
    int tag = (Integer)v.getTag();

    switch (tag) {
    case 1:
      flag = (v0.getVisibility() == View.VISIBLE) || (v1.getVisibility() == View.VISIBLE);
      break;
    case 2:
      flag = (v1.getVisibility() == View.VISIBLE) || (v2.getVisibility() == View.VISIBLE);
      break;
    case 3:
      flag = (v3.getVisibility() == View.VISIBLE) || (v4.getVisibility() == View.VISIBLE);
      break;
    case 4:
      flag = (v4.getVisibility() == View.VISIBLE) || (v5.getVisibility() == View.VISIBLE);
      break;
    case 5:
      flag = (v5.getVisibility() == View.VISIBLE) || (v6.getVisibility() == View.VISIBLE);
      break;
    case 6:
      flag = (v7.getVisibility() == View.VISIBLE) || (v8.getVisibility() == View.VISIBLE);
      break;
    case 7:
      flag = (v8.getVisibility() == View.VISIBLE) || (v9.getVisibility() == View.VISIBLE);
      break;
    case 8:
      flag = (v9.getVisibility() == View.VISIBLE) || (v10.getVisibility() == View.VISIBLE);
      break;
    case 9:
      flag = (v10.getVisibility() == View.VISIBLE) || (v11.getVisibility() == View.VISIBLE);
      break;
    case 10:
      flag = (v12.getVisibility() == View.VISIBLE) || (v13.getVisibility() == View.VISIBLE);
      break;
    case 11:
      flag = (v13.getVisibility() == View.VISIBLE) || (v14.getVisibility() == View.VISIBLE);
      break;
    case 12:
      flag = (v14.getVisibility() == View.VISIBLE) || (v15.getVisibility() == View.VISIBLE);
      break;
    case 13:
      flag = (v15.getVisibility() == View.VISIBLE) || (v16.getVisibility() == View.VISIBLE);
      break;
    case 14:
      flag = (v16.getVisibility() == View.VISIBLE) || (v17.getVisibility() == View.VISIBLE);
      break;
    case 15:
      flag = (v18.getVisibility() == View.VISIBLE) || (v19.getVisibility() == View.VISIBLE);
      break;
    case 16:
      flag = (v19.getVisibility() == View.VISIBLE) || (v20.getVisibility() == View.VISIBLE);
      break;
    case 17:
      flag = (v20.getVisibility() == View.VISIBLE) || (v21.getVisibility() == View.VISIBLE);
      break;
    case 18:
      flag = (v21.getVisibility() == View.VISIBLE) || (v22.getVisibility() == View.VISIBLE);
      break;
    case 19:
      flag = (v22.getVisibility() == View.VISIBLE) || (v23.getVisibility() == View.VISIBLE);
      break;
    case 20:
      flag = (v23.getVisibility() == View.VISIBLE) || (v24.getVisibility() == View.VISIBLE);
      break;
    }

    return flag;
  }

  /**
   * For slots 1–20, true while a previous-row card sitting over this slot is VISIBLE. Each vK here
   * is child K+1; slots 1 and 2 lie under slot 0. Edge slots (1, 2, 3, 5, 6, 9, 10, 14, 15, 20)
   * have one such card and the others have two. Slot 0 has no case and gives false.
   */
  private boolean hasVisibleNeighborsAbove(View v)
  {
    View v0 = this.gamePanel.getChildAt(1);
    View v1 = this.gamePanel.getChildAt(2);
    View v2 = this.gamePanel.getChildAt(3);
    View v3 = this.gamePanel.getChildAt(4);
    View v4 = this.gamePanel.getChildAt(5);
    View v5 = this.gamePanel.getChildAt(6);
    View v6 = this.gamePanel.getChildAt(7);
    View v7 = this.gamePanel.getChildAt(8);
    View v8 = this.gamePanel.getChildAt(9);
    View v9 = this.gamePanel.getChildAt(10);
    View v10 = this.gamePanel.getChildAt(11);
    View v11 = this.gamePanel.getChildAt(12);
    View v12 = this.gamePanel.getChildAt(13);
    View v13 = this.gamePanel.getChildAt(14);

    int tag = (Integer)v.getTag();

    switch (tag) {
    case 1:
    case 2:
      return this.gamePanel.getChildAt(0).getVisibility() == View.VISIBLE;
    case 3:
      return v0.getVisibility() == View.VISIBLE;
    case 4:
      return v0.getVisibility() == View.VISIBLE || v1.getVisibility() == View.VISIBLE;
    case 5:
      return v1.getVisibility() == View.VISIBLE;
    case 6:
      return v2.getVisibility() == View.VISIBLE;
    case 7:
      return v2.getVisibility() == View.VISIBLE || v3.getVisibility() == View.VISIBLE;
    case 8:
      return v3.getVisibility() == View.VISIBLE || v4.getVisibility() == View.VISIBLE;
    case 9:
      return v4.getVisibility() == View.VISIBLE;
    case 10:
      return v5.getVisibility() == View.VISIBLE;
    case 11:
      return v5.getVisibility() == View.VISIBLE || v6.getVisibility() == View.VISIBLE;
    case 12:
      return v6.getVisibility() == View.VISIBLE || v7.getVisibility() == View.VISIBLE;
    case 13:
      return v7.getVisibility() == View.VISIBLE || v8.getVisibility() == View.VISIBLE;
    case 14:
      return v8.getVisibility() == View.VISIBLE;
    case 15:
      return v9.getVisibility() == View.VISIBLE;
    case 16:
      return v9.getVisibility() == View.VISIBLE || v10.getVisibility() == View.VISIBLE;
    case 17:
      return v10.getVisibility() == View.VISIBLE || v11.getVisibility() == View.VISIBLE;
    case 18:
      return v11.getVisibility() == View.VISIBLE || v12.getVisibility() == View.VISIBLE;
    case 19:
      return v12.getVisibility() == View.VISIBLE || v13.getVisibility() == View.VISIBLE;
    case 20:
      return v13.getVisibility() == View.VISIBLE;
    }

    return false;
  }

  /**
   * Finds the views, builds the SoundPool, loads the five effects and wires every button. It runs
   * once from onCreate, before the first deal.
   */
  private void initViews()
  {
    this.topBar = ((LinearLayout)findViewById(R.id.topBar));
    this.gamePanel = ((RelativeLayout)findViewById(R.id.game_panel));
    this.messageLayout = ((LinearLayout)findViewById(R.id.layout_message));
    this.timeText = ((TextView)findViewById(R.id.game_time));
    this.scoreText = ((TextView)findViewById(R.id.game_score));
    this.scoreLabel = ((TextView)findViewById(R.id.score_label));
    this.messageText = ((TextView)findViewById(R.id.text_message));
    this.messageTimeText = ((TextView)findViewById(R.id.game_msg_time));
    this.messageScoreText = ((TextView)findViewById(R.id.game_msg_score));

    this.soundBar = ((SoundSeekBar)findViewById(R.id.sound_bar));

    // Marks these sounds as game sound effects for the audio system.
    AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

    this.soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).build();

    // Each load returns the sound id that playSound is given later.
    this.soundMix = this.soundPool.load(this, R.raw.mix, 1);
    this.soundEnd = this.soundPool.load(this, R.raw.end, 1);
    this.soundFinalGame = this.soundPool.load(this, R.raw.final_game, 1);
    this.soundOk = this.soundPool.load(this, R.raw.ok, 1);
    this.soundKey = this.soundPool.load(this, R.raw.key, 1);
    this.refreshButton = ((ImageButton)findViewById(R.id.bt_refrech));
    // Starts a whole new deal: it resets the game, builds the cards and may show an ad. It then
    // scatters the cards for 2 s and either deals them automatically or hands them to the player
    // to drag into place.
    this.refreshButton.setOnClickListener(new View.OnClickListener()
    {
      @SuppressLint({"ClickableViewAccessibility"})
      public void onClick(View v)
      {
        DominoGame.this.resetGame();
        DominoGame.this.dealNewBoard();

        // In mode 0, dealCount is raised by the posted addCardsToPanel, which runs after this
        // check, so the check sees the previous count and the very first deal sees 0. In mode 1,
        // dealNewBoard has already raised it, so deals 3, 6 and 9 pass. An ad is shown only if one
        // is loaded.
        if ((DominoGame.this.dealCount % 3 == 0) && (DominoGame.this.interstitialAd != null) && (DominoGame.this.interstitialAd.isLoaded())) {
          DominoGame.this.interstitialAd.show();
        }

        // In auto mode the button stays hidden until arrangeBoard shows it again.
        if (DominoGame.this.dealMode.equals("0")) {
          DominoGame.this.refreshButton.setVisibility(View.GONE);
        }

        DominoGame.this.playSound(DominoGame.this.soundMix);

        // Ticks every 100 ms for 2 s, and each tick reshuffles the scatter, so about twenty
        // scatters run before onFinish.
        new CountDownTimer(2000L, 100L)
        {
          @SuppressLint({"ClickableViewAccessibility"})
          public void onFinish() {
            if (DominoGame.this.dealMode.equals("0")) {
              Handler arrHandler = new Handler();

              // Card i is placed after i × 100 ms, so card 27 moves at 2700 ms. placeDealtCard
              // fills slots in call order, and card index i therefore goes to slot i.
              for (int i = 0; i < 28; i++)
              {
                final int index = i;

                arrHandler.postDelayed(new Runnable()
                {
                  public void run() {
                    DominoCard dc = DominoGame.this.cards.get(index);

                    DominoGame.this.placeDealtCard(dc);
                  }
                }
                , i * 100);
              }
            } else {
              // Manual mode: every card becomes draggable, and onTouch places it on release.
              for (int i = 0; i < 28; i++)
                DominoGame.this.cards.get(i).setOnTouchListener(DominoGame.this);
            }
          }

          public void onTick(long millisUntilFinished) {
            DominoGame.this.scatterCards();
          }
        }.start();
      }
    });
    // Opens the settings screen. Changed preferences take effect in onStart when this activity
    // comes back.
    findViewById(R.id.bt_settings).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        DominoGame.this.hideSoundBar();

        Intent intent = new Intent(DominoGame.this, DominoSettings.class);

        DominoGame.this.startActivity(intent);
        DominoGame.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      }
    });
    this.soundButton = ((ImageButton)findViewById(R.id.bt_sound));

    // When the volume bar is shown, a tap closes it and commits its value. Otherwise the tap
    // toggles sound, and the on icon appears only when turning sound on with a volume above zero.
    this.soundButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        ImageButton ib = (ImageButton)v;

        if (DominoGame.this.soundBar.getVisibility() == View.VISIBLE)
        {
          DominoGame.this.hideSoundBar();
        } else {
          ib.setImageResource((!DominoGame.this.soundOn) && (DominoGame.this.volume > 0) ? R.drawable.ic_volume_on : R.drawable.ic_volume_of);

          DominoGame.this.soundOn = (!DominoGame.this.soundOn);
        }
      }
    });
    // A long press opens the volume bar, and the next tap or hideSoundBar call closes it.
    this.soundButton.setOnLongClickListener(new View.OnLongClickListener()
    {
      public boolean onLongClick(View v) {
        DominoGame.this.soundBar.setVisibility(View.VISIBLE);

        return true;
      }
    });
    this.undoButton = ((ImageButton)findViewById(R.id.bt_undo));

    // Hidden until the first match gives undo something to restore.
    this.undoButton.setVisibility(View.INVISIBLE);

    // Clears any stuck message and any highlights before undoing. The multiplier rises afterwards,
    // so the charge just made used the old value.
    this.undoButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        DominoGame.this.gamePanel.setAlpha(1.0F);
        DominoGame.this.messageLayout.setVisibility(View.GONE);

        DominoGame.this.resetAllCards();
        DominoGame.this.undoLastMove();
        DominoGame.this.undoMultiplier += 1;
      }
    });
    findViewById(R.id.button_exit).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        DominoGame.this.close(v);
      }
    });
    findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        DominoGame.this.refreshButton.performClick();
      }
    });

    // Opens the store listing, and a failure to start the activity is silently ignored.
    findViewById(R.id.button_rate).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.domino.free"));
        try
        {
          DominoGame.this.startActivity(intent);
        } catch (Exception e) {
        }
      }
    });
  }

  /**
   * Returns every per-game field and the top bar to their starting state before a new deal. The
   * clock, score and undo button stay hidden until play needs them.
   */
  private void resetGame() {
    resetTimer();
    this.topBar.setVisibility(View.VISIBLE);
    this.messageLayout.setVisibility(View.GONE);
    this.undoButton.setVisibility(View.GONE);
    this.timeText.setVisibility(View.GONE);
    this.scoreText.setVisibility(View.INVISIBLE);
    this.scoreLabel.setVisibility(View.INVISIBLE);
    this.topBar.setAlpha(1.0F);
    this.gamePanel.setAlpha(1.0F);
    this.lastMatchTime = 0L;
    this.score = 0;
    this.moveCount = 0;
    this.undoMultiplier = 1;
    this.gameOver = false;
    // Blocks taps until the new board is arranged.
    this.boardReady = false;
    this.dealIndex = 0;

    hideSoundBar();
  }

  /**
   * Closing the bar commits its position: 0 turns sound off and any other value turns it on. The
   * method does nothing while the bar is hidden.
   */
  private void hideSoundBar() {
    if (this.soundBar.getVisibility() == View.VISIBLE) {
      this.soundBar.setVisibility(View.GONE);

      this.volume = this.soundBar.getProgress();

      if (this.volume == 0) {
        this.soundOn = false;

        this.soundButton.setImageResource(R.drawable.ic_volume_of);
      }
      else {
        this.soundButton.setImageResource(R.drawable.ic_volume_on);

        this.soundOn = true;
      }
    }
  }

  /**
   * Inflates a fresh pair of flip animators from resources.
   */
  private void loadAnimators() {
    this.outAnimator = ((AnimatorSet)AnimatorInflater.loadAnimator(this, R.animator.out_animation));
    this.inAnimator = ((AnimatorSet)AnimatorInflater.loadAnimator(this, R.animator.in_animation));
  }

  /**
   * Full screen width from Display.getRealSize, looked up by reflection, falling back to the
   * system display metrics if that call fails. Board sizes come from the screen, not from the
   * panel.
   */
  private int getDisplayWidth()
  {
    Display display = getWindowManager().getDefaultDisplay();
    try
    {
      Point size = new Point();
      Display.class.getMethod("getRealSize", Point.class).invoke(display, size);

      return size.x;
    } catch (Exception e) {
    }
    return Resources.getSystem().getDisplayMetrics().widthPixels;
  }

  /**
   * Full screen height, found the same way as the width. It drives every card size and row
   * position.
   */
  private int getDisplayHeight()
  {
    Display display = getWindowManager().getDefaultDisplay();
    try
    {
      Point size = new Point();
      Display.class.getMethod("getRealSize", Point.class).invoke(display, size);

      return size.y;
    } catch (Exception e) {
    }
    return Resources.getSystem().getDisplayMetrics().heightPixels;
  }

  /**
   * Shuffles the 28 grid points and sends card i to point i, so the cards trade places on every
   * tick.
   */
  private void scatterCards()
  {
    Collections.shuffle(this.cardPositions);

    for (int i = 0; i < this.cardPositions.size(); i++) {
      animateCardRandomly(this.cards.get(i), this.cardPositions.get(i).y, this.cardPositions.get(i).x);
    }
  }

  /**
   * Calls applyStyle on each card and closes the volume bar. Taps and undo run it before they
   * change any selection.
   */
  private void resetAllCards() {
    for (int i = 0; i < 28; i++) {
      View v = this.gamePanel.getChildAt(i);

      if ((v instanceof DominoCard)) {
        ((DominoCard)v).applyStyle();
      }
    }
    hideSoundBar();
  }

  /**
   * Clears the first and second selection marks on every card, leaving visibility and covers as
   * they are.
   */
  private void clearSelections() {
    for (int i = 0; i < 28; i++) {
      View v = this.gamePanel.getChildAt(i);

      if ((v instanceof DominoCard)) {
        ((DominoCard)v).setFirst(false);
        ((DominoCard)v).setSecond(false);
      }
    }
  }

  /**
   * Fills dealOrder with a random permutation of 0–27 by drawing until an unused value comes up.
   * Late positions need more draws: the last one waits for the single value left, with 1 chance in
   * 28 per draw.
   */
  private void shuffleDealOrder()
  {
    for (int i = 0; i < 28; i++) {
      int min = 0;
      int max = 28;
      boolean found = false;
      int cardId;
      do
      {
        // floor(random × 28) gives a value from 0 to 27.
        cardId = (int)Math.floor(Math.random() * (max - min) + min);
        found = false;

        for (int j = 0; j < i; j++) {
          if (cardId == this.dealOrder[j]) {
            found = true;
          }
        }
      }
      while (found);
      this.dealOrder[i] = cardId;
    }
  }

  // Returns true when no remaining card has a partner that sums to 12
  private boolean noMovesLeft()
  {
    for (int i = 0; i < 28; i++) {
      View v = this.gamePanel.getChildAt(i);
      if ((v.getVisibility() == View.GONE) || (!(v instanceof DominoCard))) {
        continue;
      }
      // Only open cards count, and hasMatchingCard looks only at open partners, so a covered card
      // never makes a move possible.
      if ((!((DominoCard)v).isFront()) && 
        (hasMatchingCard((DominoCard)v, ((DominoCard)v).getNum()))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true once no card is VISIBLE. onClick uses it to detect a win.
   */
  private boolean allCardsRemoved() {
    for (int i = 0; i < 28; i++) {
      View v = this.gamePanel.getChildAt(i);

      if ((v instanceof DominoCard)) {
        if (v.getVisibility() == View.VISIBLE) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Appends the finished game to the records store with the next row id (the current count + 1),
   * the total time, the score and the current wall-clock time.
   */
  private void saveScore() {
    Records dh = new Records(this);
    long rowId = dh.getRecordCount() + 1L;
    Record record = new Record(rowId, this.totalTime, this.score, System.currentTimeMillis());
    dh.insertRecord(record);
    dh.close();
  }

  /**
   * After a match, opens each covered card in rows 0–5 whose two cards in the next row are both
   * GONE, and flips it to show its face. Here vK is child K, so slot 20 opens when children 26 and
   * 27 are gone.
   */
  private void refreshCoversFromBelow()
  {
    View v0 = this.gamePanel.getChildAt(0);
    View v1 = this.gamePanel.getChildAt(1);
    View v2 = this.gamePanel.getChildAt(2);
    View v3 = this.gamePanel.getChildAt(3);
    View v4 = this.gamePanel.getChildAt(4);
    View v5 = this.gamePanel.getChildAt(5);
    View v6 = this.gamePanel.getChildAt(6);
    View v7 = this.gamePanel.getChildAt(7);
    View v8 = this.gamePanel.getChildAt(8);
    View v9 = this.gamePanel.getChildAt(9);
    View v10 = this.gamePanel.getChildAt(10);
    View v11 = this.gamePanel.getChildAt(11);
    View v12 = this.gamePanel.getChildAt(12);
    View v13 = this.gamePanel.getChildAt(13);
    View v14 = this.gamePanel.getChildAt(14);
    View v15 = this.gamePanel.getChildAt(15);
    View v16 = this.gamePanel.getChildAt(16);
    View v17 = this.gamePanel.getChildAt(17);
    View v18 = this.gamePanel.getChildAt(18);
    View v19 = this.gamePanel.getChildAt(19);
    View v20 = this.gamePanel.getChildAt(20);
    View v21 = this.gamePanel.getChildAt(21);
    View v22 = this.gamePanel.getChildAt(22);
    View v23 = this.gamePanel.getChildAt(23);
    View v24 = this.gamePanel.getChildAt(24);
    View v25 = this.gamePanel.getChildAt(25);
    View v26 = this.gamePanel.getChildAt(26);

    View v27 = this.gamePanel.getChildAt(27);

    if ((v27.getVisibility() == View.GONE) && (v26.getVisibility() == View.GONE) && ((v20 instanceof DominoCard)) && 
      (((DominoCard)v20).isFront())) {
      ImageView backImage = (ImageView)v20.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v20.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v20).setFront(false);
    }

    if ((v25.getVisibility() == View.GONE) && (v26.getVisibility() == View.GONE) && ((v19 instanceof DominoCard)) && 
      (((DominoCard)v19).isFront())) {
      ImageView backImage = (ImageView)v19.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v19.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v19).setFront(false);
    }

    if ((v25.getVisibility() == View.GONE) && (v24.getVisibility() == View.GONE) && ((v18 instanceof DominoCard)) && 
      (((DominoCard)v18).isFront())) {
      ImageView backImage = (ImageView)v18.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v18.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v18).setFront(false);
    }

    if ((v23.getVisibility() == View.GONE) && (v24.getVisibility() == View.GONE) && ((v17 instanceof DominoCard)) && 
      (((DominoCard)v17).isFront())) {
      ImageView backImage = (ImageView)v17.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v17.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v17).setFront(false);
    }

    if ((v23.getVisibility() == View.GONE) && (v22.getVisibility() == View.GONE) && ((v16 instanceof DominoCard)) && 
      (((DominoCard)v16).isFront())) {
      ImageView backImage = (ImageView)v16.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v16.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v16).setFront(false);
    }

    if ((v21.getVisibility() == View.GONE) && (v22.getVisibility() == View.GONE) && ((v15 instanceof DominoCard)) && 
      (((DominoCard)v15).isFront())) {
      ImageView backImage = (ImageView)v15.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v15.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v15).setFront(false);
    }

    if ((v20.getVisibility() == View.GONE) && (v19.getVisibility() == View.GONE) && ((v14 instanceof DominoCard)) && 
      (((DominoCard)v14).isFront())) {
      ImageView backImage = (ImageView)v14.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v14.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v14).setFront(false);
    }

    if ((v18.getVisibility() == View.GONE) && (v19.getVisibility() == View.GONE) && ((v13 instanceof DominoCard)) && 
      (((DominoCard)v13).isFront())) {
      ImageView backImage = (ImageView)v13.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v13.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v13).setFront(false);
    }

    if ((v18.getVisibility() == View.GONE) && (v17.getVisibility() == View.GONE) && ((v12 instanceof DominoCard)) && 
      (((DominoCard)v12).isFront())) {
      ImageView backImage = (ImageView)v12.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v12.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v12).setFront(false);
    }

    if ((v16.getVisibility() == View.GONE) && (v17.getVisibility() == View.GONE) && ((v11 instanceof DominoCard)) && 
      (((DominoCard)v11).isFront())) {
      ImageView backImage = (ImageView)v11.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v11.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v11).setFront(false);
    }

    if ((v16.getVisibility() == View.GONE) && (v15.getVisibility() == View.GONE) && ((v10 instanceof DominoCard)) && 
      (((DominoCard)v10).isFront())) {
      ImageView backImage = (ImageView)v10.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v10.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v10).setFront(false);
    }

    if ((v13.getVisibility() == View.GONE) && (v14.getVisibility() == View.GONE) && ((v9 instanceof DominoCard)) && 
      (((DominoCard)v9).isFront())) {
      ImageView backImage = (ImageView)v9.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v9.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v9).setFront(false);
    }

    if ((v13.getVisibility() == View.GONE) && (v12.getVisibility() == View.GONE) && ((v8 instanceof DominoCard)) && 
      (((DominoCard)v8).isFront())) {
      ImageView backImage = (ImageView)v8.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v8.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v8).setFront(false);
    }

    if ((v11.getVisibility() == View.GONE) && (v12.getVisibility() == View.GONE) && ((v7 instanceof DominoCard)) && 
      (((DominoCard)v7).isFront())) {
      ImageView backImage = (ImageView)v7.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v7.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v7).setFront(false);
    }

    if ((v11.getVisibility() == View.GONE) && (v10.getVisibility() == View.GONE) && ((v6 instanceof DominoCard)) && 
      (((DominoCard)v6).isFront())) {
      ImageView backImage = (ImageView)v6.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v6.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v6).setFront(false);
    }

    if ((v8.getVisibility() == View.GONE) && (v9.getVisibility() == View.GONE) && ((v5 instanceof DominoCard)) && 
      (((DominoCard)v5).isFront())) {
      ImageView backImage = (ImageView)v5.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v5.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v5).setFront(false);
    }

    if ((v8.getVisibility() == View.GONE) && (v7.getVisibility() == View.GONE) && ((v4 instanceof DominoCard)) && 
      (((DominoCard)v4).isFront())) {
      ImageView backImage = (ImageView)v4.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v4.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v4).setFront(false);
    }

    if ((v6.getVisibility() == View.GONE) && (v7.getVisibility() == View.GONE) && ((v3 instanceof DominoCard)) && 
      (((DominoCard)v3).isFront())) {
      ImageView backImage = (ImageView)v3.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v3.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v3).setFront(false);
    }

    if ((v4.getVisibility() == View.GONE) && (v5.getVisibility() == View.GONE) && ((v2 instanceof DominoCard)) && 
      (((DominoCard)v2).isFront())) {
      ImageView backImage = (ImageView)v2.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v2.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v2).setFront(false);
    }

    if ((v4.getVisibility() == View.GONE) && (v3.getVisibility() == View.GONE) && ((v1 instanceof DominoCard)) && 
      (((DominoCard)v1).isFront())) {
      ImageView backImage = (ImageView)v1.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v1.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v1).setFront(false);
    }

    // The top card opens when both row-1 cards are gone.
    if ((v1.getVisibility() == View.GONE) && (v2.getVisibility() == View.GONE) && ((v0 instanceof DominoCard)) && 
      (((DominoCard)v0).isFront())) {
      ImageView backImage = (ImageView)v0.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v0.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v0).setFront(false);
    }
  }

  /**
   * After a match, opens covered cards whose cards above are all GONE. Both row-1 cards open when
   * slot 0 is gone, edge slots open when their single card above is gone, and inner slots open
   * when both cards above are gone.
   */
  private void refreshCoversFromAbove() {
    View v0 = this.gamePanel.getChildAt(0);
    View v1 = this.gamePanel.getChildAt(1);
    View v2 = this.gamePanel.getChildAt(2);
    View v3 = this.gamePanel.getChildAt(3);
    View v4 = this.gamePanel.getChildAt(4);
    View v5 = this.gamePanel.getChildAt(5);
    View v6 = this.gamePanel.getChildAt(6);
    View v7 = this.gamePanel.getChildAt(7);
    View v8 = this.gamePanel.getChildAt(8);
    View v9 = this.gamePanel.getChildAt(9);
    View v10 = this.gamePanel.getChildAt(10);
    View v11 = this.gamePanel.getChildAt(11);
    View v12 = this.gamePanel.getChildAt(12);
    View v13 = this.gamePanel.getChildAt(13);
    View v14 = this.gamePanel.getChildAt(14);
    View v15 = this.gamePanel.getChildAt(15);
    View v16 = this.gamePanel.getChildAt(16);
    View v17 = this.gamePanel.getChildAt(17);
    View v18 = this.gamePanel.getChildAt(18);
    View v19 = this.gamePanel.getChildAt(19);

    View v20 = this.gamePanel.getChildAt(20);

    // Removing the top card uncovers both cards in row 1.
    if (v0.getVisibility() == View.GONE) {
      if ((v1 instanceof DominoCard)) {
        if (((DominoCard)v1).isFront()) {
          ImageView backImage = (ImageView)v1.findViewById(R.id.card_back);
          ImageView frontImage = (ImageView)v1.findViewById(R.id.card_front);
          flipCardViews(frontImage, backImage);
          ((DominoCard)v1).setFront(false);
        }

      }

      if ((v2 instanceof DominoCard)) {
        if (((DominoCard)v2).isFront()) {
          ImageView backImage = (ImageView)v2.findViewById(R.id.card_back);
          ImageView frontImage = (ImageView)v2.findViewById(R.id.card_front);
          flipCardViews(frontImage, backImage);
          ((DominoCard)v2).setFront(false);
        }
      }
    }
    // Slot 3 is the left edge of row 2 and has only slot 1 above it.
    if ((v1.getVisibility() == View.GONE) && 
      ((v3 instanceof DominoCard)) && 
      (((DominoCard)v3).isFront())) {
      ImageView backImage = (ImageView)v3.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v3.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v3).setFront(false);
    }

    if ((v1.getVisibility() == View.GONE) && (v2.getVisibility() == View.GONE) && ((v4 instanceof DominoCard)) && 
      (((DominoCard)v4).isFront())) {
      ImageView backImage = (ImageView)v4.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v4.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v4).setFront(false);
    }

    if ((v2.getVisibility() == View.GONE) && 
      ((v5 instanceof DominoCard)) && 
      (((DominoCard)v5).isFront())) {
      ImageView backImage = (ImageView)v5.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v5.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v5).setFront(false);
    }

    if ((v3.getVisibility() == View.GONE) && ((v6 instanceof DominoCard)) && 
      (((DominoCard)v6).isFront())) {
      ImageView backImage = (ImageView)v6.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v6.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v6).setFront(false);
    }

    if ((v3.getVisibility() == View.GONE) && (v4.getVisibility() == View.GONE) && ((v7 instanceof DominoCard)) && 
      (((DominoCard)v7).isFront())) {
      ImageView backImage = (ImageView)v7.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v7.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v7).setFront(false);
    }

    if ((v4.getVisibility() == View.GONE) && (v5.getVisibility() == View.GONE) && ((v8 instanceof DominoCard)) && 
      (((DominoCard)v8).isFront())) {
      ImageView backImage = (ImageView)v8.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v8.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v8).setFront(false);
    }

    if ((v5.getVisibility() == View.GONE) && ((v9 instanceof DominoCard)) && 
      (((DominoCard)v9).isFront())) {
      ImageView backImage = (ImageView)v9.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v9.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v9).setFront(false);
    }

    if ((v6.getVisibility() == View.GONE) && ((v10 instanceof DominoCard)) && 
      (((DominoCard)v10).isFront())) {
      ImageView backImage = (ImageView)v10.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v10.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v10).setFront(false);
    }

    if ((v6.getVisibility() == View.GONE) && (v7.getVisibility() == View.GONE) && ((v11 instanceof DominoCard)) && 
      (((DominoCard)v11).isFront())) {
      ImageView backImage = (ImageView)v11.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v11.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v11).setFront(false);
    }

    if ((v7.getVisibility() == View.GONE) && (v8.getVisibility() == View.GONE) && ((v12 instanceof DominoCard)) && 
      (((DominoCard)v12).isFront())) {
      ImageView backImage = (ImageView)v12.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v12.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v12).setFront(false);
    }

    if ((v8.getVisibility() == View.GONE) && (v9.getVisibility() == View.GONE) && ((v13 instanceof DominoCard)) && 
      (((DominoCard)v13).isFront())) {
      ImageView backImage = (ImageView)v13.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v13.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v13).setFront(false);
    }

    if ((v9.getVisibility() == View.GONE) && ((v14 instanceof DominoCard)) && 
      (((DominoCard)v14).isFront())) {
      ImageView backImage = (ImageView)v14.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v14.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v14).setFront(false);
    }

    if ((v10.getVisibility() == View.GONE) && ((v15 instanceof DominoCard)) && 
      (((DominoCard)v15).isFront())) {
      ImageView backImage = (ImageView)v15.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v15.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v15).setFront(false);
    }

    if ((v10.getVisibility() == View.GONE) && (v11.getVisibility() == View.GONE) && ((v16 instanceof DominoCard)) && 
      (((DominoCard)v16).isFront())) {
      ImageView backImage = (ImageView)v16.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v16.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v16).setFront(false);
    }

    if ((v11.getVisibility() == View.GONE) && (v12.getVisibility() == View.GONE) && ((v17 instanceof DominoCard)) && 
      (((DominoCard)v17).isFront())) {
      ImageView backImage = (ImageView)v17.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v17.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v17).setFront(false);
    }

    if ((v12.getVisibility() == View.GONE) && (v13.getVisibility() == View.GONE) && ((v18 instanceof DominoCard)) && 
      (((DominoCard)v18).isFront())) {
      ImageView backImage = (ImageView)v18.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v18.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v18).setFront(false);
    }

    if ((v13.getVisibility() == View.GONE) && (v14.getVisibility() == View.GONE) && ((v19 instanceof DominoCard)) && 
      (((DominoCard)v19).isFront())) {
      ImageView backImage = (ImageView)v19.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v19.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v19).setFront(false);
    }

    if ((v14.getVisibility() == View.GONE) && 
      ((v20 instanceof DominoCard)) && 
      (((DominoCard)v20).isFront())) {
      ImageView backImage = (ImageView)v20.findViewById(R.id.card_back);
      ImageView frontImage = (ImageView)v20.findViewById(R.id.card_front);
      flipCardViews(frontImage, backImage);
      ((DominoCard)v20).setFront(false);
    }
  }

  /**
   * Builds 28 new cards with random faces, lays them out as a four-by-seven grid in the lower part
   * of the screen and records those points for the scatter. Auto mode then runs the trial deal and
   * adds the shuffled list to the panel, while manual mode adds the cards as they are built.
   */
  @SuppressLint({"InflateParams"})
  private void dealNewBoard()
  {
    this.gamePanel.removeAllViews();
    this.undoStack.clear();
    this.cardPositions.clear();
    this.cards.clear();

    int containerWidth = getDisplayWidth();
    int containerHeight = getDisplayHeight();

    int number = 11;
    // Example for a 2200 × 1080 screen: cards are 200 × 100 px, and the grid top is at 2200 − 814
    // = 1386.
    int cardHeight = Math.round(containerHeight / number);
    int cardWidth = Math.round(cardHeight / 2);
    int topY = containerHeight - (int)(containerHeight / 2.7D);

    List<Integer> bg = getStyleTileIds(this.cardStyle);

    shuffleDealOrder();

    LayoutInflater inflater = getLayoutInflater();

    for (int i = 0; i < 28; i++)
    {
      // Inflated with no parent, so the layout params are set explicitly next.
      DominoCard dc = (DominoCard)inflater.inflate(R.layout.domino_card, null);
      dc.setFront(true);
      ImageView back = (ImageView)dc.findViewById(R.id.card_back);
      ImageView front = (ImageView)dc.findViewById(R.id.card_front);

      dc.setLayoutParams(new RelativeLayout.LayoutParams(cardWidth, cardHeight));
      // A provisional tag that lets the trial deal tell cards apart. addCardsToPanel replaces it
      // in auto mode.
      dc.setTag(i);

      int background;

      switch (this.cardStyle) {
      case "0":
        background = R.drawable.fon_light;

        front.setImageResource(background);

        break;
      case "1":
        background = R.drawable.fon_black;

        front.setImageResource(background);

        break;
      default:
        background = R.drawable.fon_gold;

        front.setImageResource(background);
      }

      // dealOrder[i] picks a list position, and the face, the stored imageRand and the value all
      // follow from it.
      int foreground = bg.get(this.dealOrder[i]);
      dc.setImageRand(this.dealOrder[i]);
      back.setImageResource(foreground);
      assignCardValue(foreground, dc, this.cardStyle);

      // The gap between the seven columns and at both edges: (1080 − 700) / 8 = 47 px in the
      // example, so column c starts at 47 + c × 147.
      int rightX = cardWidth * 7;
      int space = (containerWidth - rightX) / 8;
      // Card i goes to row i / 7 and column i % 7. Only the last grid row, cards 21–27, starts
      // open.
      switch (i) {
      case 0:
        dc.setY(topY);

        dc.setX(space + 0 * cardWidth + 0 * space);

        break;
      case 1:
        dc.setY(topY);

        dc.setX(space + 1 * cardWidth + 1 * space);

        break;
      case 2:
        dc.setY(topY);

        dc.setX(space + 2 * cardWidth + 2 * space);

        break;
      case 3:
        dc.setY(topY);

        dc.setX(space + 3 * cardWidth + 3 * space);

        break;
      case 4:
        dc.setY(topY);

        dc.setX(space + 4 * cardWidth + 4 * space);

        break;
      case 5:
        dc.setY(topY);

        dc.setX(space + 5 * cardWidth + 5 * space);

        break;
      case 6:
        dc.setY(topY);

        dc.setX(space + 6 * cardWidth + 6 * space);

        break;
      case 7:
        dc.setY(topY + cardHeight);

        dc.setX(space + 0 * cardWidth + 0 * space);

        break;
      case 8:
        dc.setY(topY + cardHeight);

        dc.setX(space + 1 * cardWidth + 1 * space);

        break;
      case 9:
        dc.setY(topY + cardHeight);

        dc.setX(space + 2 * cardWidth + 2 * space);

        break;
      case 10:
        dc.setY(topY + cardHeight);

        dc.setX(space + 3 * cardWidth + 3 * space);

        break;
      case 11:
        dc.setY(topY + cardHeight);

        dc.setX(space + 4 * cardWidth + 4 * space);

        break;
      case 12:
        dc.setY(topY + cardHeight);

        dc.setX(space + 5 * cardWidth + 5 * space);

        break;
      case 13:
        dc.setY(topY + cardHeight);

        dc.setX(space + 6 * cardWidth + 6 * space);

        break;
      case 14:
        dc.setY(cardHeight * 2 + topY);

        dc.setX(space + 0 * cardWidth + 0 * space);

        break;
      case 15:
        dc.setY(cardHeight * 2 + topY);

        dc.setX(space + 1 * cardWidth + 1 * space);

        break;
      case 16:
        dc.setY(cardHeight * 2 + topY);

        dc.setX(space + 2 * cardWidth + 2 * space);

        break;
      case 17:
        dc.setY(cardHeight * 2 + topY);

        dc.setX(space + 3 * cardWidth + 3 * space);

        break;
      case 18:
        dc.setY(cardHeight * 2 + topY);

        dc.setX(space + 4 * cardWidth + 4 * space);

        break;
      case 19:
        dc.setY(cardHeight * 2 + topY);

        dc.setX(space + 5 * cardWidth + 5 * space);

        break;
      case 20:
        dc.setY(cardHeight * 2 + topY);

        dc.setX(space + 6 * cardWidth + 6 * space);

        break;
      case 21:
        dc.setY(cardHeight * 3 + topY);

        dc.setX(space + 0 * cardWidth + 0 * space);

        dc.setFront(false);

        break;
      case 22:
        dc.setY(cardHeight * 3 + topY);

        dc.setX(space + 1 * cardWidth + 1 * space);

        dc.setFront(false);

        break;
      case 23:
        dc.setY(cardHeight * 3 + topY);

        dc.setX(space + 2 * cardWidth + 2 * space);

        dc.setFront(false);

        break;
      case 24:
        dc.setY(cardHeight * 3 + topY);

        dc.setX(space + 3 * cardWidth + 3 * space);

        dc.setFront(false);

        break;
      case 25:
        dc.setY(cardHeight * 3 + topY);

        dc.setX(space + 4 * cardWidth + 4 * space);

        dc.setFront(false);

        break;
      case 26:
        dc.setY(cardHeight * 3 + topY);

        dc.setX(space + 5 * cardWidth + 5 * space);

        dc.setFront(false);

        break;
      case 27:
        dc.setY(cardHeight * 3 + topY);

        dc.setX(space + 6 * cardWidth + 6 * space);

        dc.setFront(false);
      }

      this.cards.add(dc);
      this.cardPositions.add(new Point((int)dc.getX(), (int)dc.getY()));

      // Manual mode shows the cards at once so they can be dragged.
      if (this.dealMode.equals("1"))
        this.gamePanel.addView(dc);
    }
    if (this.dealMode.equals("0")) {
      Handler addViewHandler = new Handler();
      // Posted rather than run inline, so dealBoard and addCardsToPanel run on a later pass of the
      // looper.
      addViewHandler.postDelayed(new Runnable()
      {
        public void run() {
          if (DominoGame.this.dealBoard())
            DominoGame.this.addCardsToPanel();
        }
      }
      , 0L);
    }
    else
      this.dealCount += 1;
  }

  /**
   * Plays the out animation on outView and the in animation on inView at the same time. Fresh sets
   * from loadAnimators keep concurrent flips, such as the eight in arrangeBoard, from retargeting
   * one another.
   */
  public void flipCardViews(ImageView outView, ImageView inView)
  {
    loadAnimators();
    this.outAnimator.setTarget(outView);
    this.inAnimator.setTarget(inView);
    this.outAnimator.start();
    this.inAnimator.start();
  }

  /**
   * The exit button goes through the normal back handling.
   */
  public void close(View v)
  {
    onBackPressed();
  }

  /**
   * Handles taps on board cards in two steps. Tapping an open card that has an open partner makes
   * it the first selection and lights its partners. Tapping a lit partner removes the pair, scores
   * it and checks for a win or a dead end.
   */
  public void onClick(View v)
  {
    if (!this.boardReady) {
      return;
    }

    DominoCard dca = (DominoCard)v;

    // Clears highlights first, so every tap starts from the plain style.
    resetAllCards();

    // A tap on a covered card cancels any selection.
    if (dca.isFront())
    {
      clearSelections();
      return;
    }

    if (dca.getVisibility() == View.GONE) {
       clearSelections();
      return;
    }

    // A card not marked as a partner starts a new selection.
    if (!dca.isSecond())
    {
      clearSelections();
      boolean found = markMatchingCards(dca, dca.getNum());

      // With no partner nothing is selected, and the tap changes nothing beyond the cleared
      // selection.
      if (found) {
        this.topBar.setAlpha(0.5F);
        dca.setFirst(true);
        dca.applyBacklight();

        // The clock starts on the first selection, not when the deal ends.
        if (this.moveCount == 0) {
          startTimer();
          this.timeText.setVisibility(View.VISIBLE);
        }

        this.moveCount += 1;
      }
    } else {
      if (!dca.isSecond())
      {
        clearSelections();
        return;
      }

      // Confirms that the tapped partner pairs with the current first selection.
      DominoCard card = findMatchingFaceUpCard(dca, dca.getNum());

      if (card != null)
      {
        // The points are computed before removeCardWithFade updates lastMatchTime. In the other
        // order the gap would always be 0 and every match would score 100.
        this.score += calculatePoints(this.lastMatchTime);
        this.scoreText.setVisibility(View.VISIBLE);
        this.scoreLabel.setVisibility(View.VISIBLE);

        removeCardWithFade(dca);
        removeCardWithFade(card);
        // Order matters for undoLastMove: the tapped card is pushed first and the first-selected
        // card last.
        this.undoStack.add(dca.getTag());
        this.undoStack.add(card.getTag());

        // Opens cards freed from below and from above before the board is checked.
        refreshCoversFromBelow();
        refreshCoversFromAbove();

        clearSelections();

        Animation moveAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);

        this.scoreText.setText(String.valueOf(this.score));
        this.scoreText.startAnimation(moveAnim);

        this.undoButton.setVisibility(View.VISIBLE);
        // The game is won only when every card is gone.
        this.gameOver = allCardsRemoved();

        if (this.gameOver) {
          pauseTimer();
          this.messageLayout.setVisibility(View.VISIBLE);

          setMenuButtonsVisible(true);

          this.gamePanel.setAlpha(0.4F);

          ImageView image = (ImageView)findViewById(R.id.over_image);

          image.setBackgroundResource(R.drawable.you_von);

          this.messageText.setText(getResources().getString(R.string.game_over));

          String mintext = getResources().getString(R.string.time_label);
          // Reuses the clock text exactly as shown, such as "03 : 07".
          String sectext = this.timeText.getText().toString();

          mintext = mintext.concat(sectext);

          this.messageTimeText.setText(mintext);

          mintext = getResources().getString(R.string.score_label);
          mintext = mintext.concat(String.valueOf(this.score));
          this.messageScoreText.setText(mintext);
          this.messageTimeText.setVisibility(View.VISIBLE);
          this.messageScoreText.setVisibility(View.VISIBLE);

          this.topBar.setVisibility(View.GONE);

          this.scoreText.clearAnimation();

          saveScore();

          Handler ehHandler = new Handler();
          ehHandler.postDelayed(new Runnable()
          {
            public void run()
            {
              DominoGame.this.playSound(DominoGame.this.soundFinalGame);
            }
          }
          , 400L);

          // Requests a new ad only when none is ready. onAdClosed clears the flag after one has
          // been shown.
          if (!this.adLoaded)
            loadInterstitialAd();
        }
        else
        {
          // Not won yet: if no open pair remains, the stop message appears without the menu
          // buttons, and the top bar's undo and refresh buttons stay visible.
          boolean stuck = noMovesLeft();

          if (stuck) {
            this.messageLayout.setVisibility(View.VISIBLE);

            setMenuButtonsVisible(false);

            this.gamePanel.setAlpha(0.4F);
            this.messageTimeText.setVisibility(View.GONE);
            this.messageScoreText.setVisibility(View.GONE);
            this.messageText.setText(getResources().getString(R.string.game_stop));

            ImageView image = (ImageView)findViewById(R.id.over_image);
            image.setBackgroundResource(R.drawable.you_over);

            this.topBar.setAlpha(1.0F);
            this.scoreText.clearAnimation();

            Handler ehHandler = new Handler();
            ehHandler.postDelayed(new Runnable()
            {
              public void run()
              {
                DominoGame.this.playSound(DominoGame.this.soundEnd);
              }
            }
            , 400L);

            if (!this.adLoaded)
              loadInterstitialAd(); 
          }
        }
      }
    }
  }

  /**
   * Sets the theme before super.onCreate and the content view, then initialises ads, hides the
   * system bars, locks portrait, loads an ad and wires the views. The first deal waits for the
   * panel's first layout pass.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    // The theme must be set before any view is inflated.
    setTheme(R.style.AppTheme);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_game);

    MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

    hideSystemUi();

    this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    loadInterstitialAd();
    initViews();

    ViewTreeObserver observer = this.gamePanel.getViewTreeObserver();

    if (observer.isAlive())
      observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
      {
        public void onGlobalLayout() {
          // Removes itself so that only the first layout starts a deal. onStart has already read
          // dealMode and cardStyle from preferences by then.
          DominoGame.this.gamePanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          DominoGame.this.refreshButton.performClick();
        }
      });
  }

  /**
   * Saves sound on/off and the volume, which onStart reads back under the same keys.
   */
  public void onPause()
  {
    SharedPreferences.Editor prefEditor = this.prefs.edit();

    prefEditor.putBoolean("sound", this.soundOn);
    prefEditor.putInt("sound_volume", this.volume);
    prefEditor.apply();

    super.onPause();
  }

  /**
   * Releases the sound pool that onCreate built, so that a recreated activity leaves none behind.
   */
  public void onDestroy()
  {
    this.soundPool.release();
    super.onDestroy();
  }

  /**
   * Reloads preferences each time the activity becomes visible, including on return from settings.
   */
  public void onStart()
  {
    super.onStart();

    String prevCardStyle = this.cardStyle;
    this.cardStyle = this.prefs.getString("style_preference", "0");

    // A changed style repaints the current board, and before the first deal there is nothing to
    // repaint.
    if ((!prevCardStyle.equals(this.cardStyle)) && 
      (this.dealCount > 0)) {
      applyCardStyle();
    }

    boolean prevBacklightMode = this.backlightEnabled;
    this.backlightEnabled = this.prefs.getBoolean("blacklight_preference", true);

    // Turning backlight off clears highlights and selections. backlightEnabled starts false, so
    // the first onStart never does this.
    if ((!this.backlightEnabled) && (prevBacklightMode)) {
      resetAllCards();

      clearSelections();
    }

    // Read on every start, so a changed deal mode applies from the next refresh.
    this.dealMode = this.prefs.getString("establishes_preference", "0");
    this.soundOn = this.prefs.getBoolean("sound", false);
    this.volume = this.prefs.getInt("sound_volume", 60);
    // Keeps the bar's position matching the saved volume, so closing it does not change the volume
    // by itself.
    this.soundBar.setProgress(this.volume);

    if ((this.soundOn) && (this.volume > 0)) {
      this.soundButton.setImageResource(R.drawable.ic_volume_on);
    }
    else
      this.soundButton.setImageResource(R.drawable.ic_volume_of);
  }

  /**
   * Drag handler for manual dealing: the card follows the finger and, on release, goes to the next
   * slot.
   */
  @SuppressLint({"ClickableViewAccessibility"})
  public boolean onTouch(View view, MotionEvent motionEvent)
  {
    DominoCard dc = (DominoCard)view;

    switch (motionEvent.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      // The offset between card and finger keeps the grab point under the finger
      // during moves.
      this.touchOffsetX = view.getX() - motionEvent.getRawX();

      this.touchOffsetY = view.getY() - motionEvent.getRawY();

      break;
    case MotionEvent.ACTION_MOVE:
      view.setY(motionEvent.getRawY() + this.touchOffsetY);
      view.setX(motionEvent.getRawX() + this.touchOffsetX);

      break;
    case MotionEvent.ACTION_UP:
      // The drop position does not matter, because the card goes to the next free slot.
      placeDealtCard(dc);

      // Removes the listener so each card is placed only once.
      dc.setOnTouchListener(null);

      break;
    default:
      // Other actions are not consumed.
      return false;
    }

    hideSoundBar();

    return true;
  }

  /**
   * Pauses the clock when the window loses focus and resumes it on return. The resume is skipped
   * before the first selection, after the game ends, or when no time has been saved.
   */
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);

    if (hasFocus) {
      hideSystemUi();
      if ((this.timerStopped) || (this.gameOver) || (this.accumulatedTime == 0L)) {
        return;
      }
      // A fresh start time keeps the unfocused gap out of the game time.
      this.timerStartTime = SystemClock.uptimeMillis();
      this.timerHandler.postDelayed(this.timerTask, 0L);
    }
    else if (!this.timerStopped)
      pauseTimer();
  }
}
