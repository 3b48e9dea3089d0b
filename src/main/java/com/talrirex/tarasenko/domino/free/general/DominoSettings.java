/*
 * Settings screen that keeps the card style, the deal mode and the backlight option in shared
 * preferences and lists stored game records with delete and sort actions. onCreate binds the views
 * and loads the records, onStart copies the saved preferences into the checkboxes and re-sorts the
 * list by the saved sort mode, and onPause writes the choices back. The activity and its adapter
 * share one record list, so sorting or clearing it followed by notifyDataSetChanged updates the
 * rows. The adapter exists only when loading found at least one record, which is why every adapter
 * call sits behind a non-empty check.
 */
package com.talrirex.tarasenko.domino.free.general;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrirex.tarasenko.domino.free.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DominoSettings extends AppCompatActivity implements OnClickListener {
    private CheckBox compCheck, gamerCheck, lightCheck, blackCheck, goldCheck;
    /**
     * Codes kept in sync with the checkboxes: style "0" light, "1" black, anything else gold; deal
     * mode "0" computer, anything else player.
     */
    private String dealMode = "0", style = "0";
    private Button sortButton;
    ListView recordsList;
    private RecordAdapter adapter;
    /**
     * 0 sorts by score, 1 by time, anything else by date; the same mapping is used by cycleSort
     * and onStart.
     */
    private int sortMode = 0;
    boolean recordsShown = false;
    /**
     * savedHeight and savedY hold the records panel's layout before moveRecords expands it, so the
     * next call can restore it.
     */
    int savedHeight;
    float savedY;
    /**
     * Kept so onDestroy can dismiss a delete confirmation that is still showing.
     */
    private Dialog dialog = null;
    private SharedPreferences prefs;
    private ArrayList<Record> records = new ArrayList<>();
    private CheckBox backlightCheck;

    private class RecordAdapter extends ArrayAdapter<Record> {
        private Context context;
        /**
         * This is the same list object loadRecords passes in, so removals here also change the
         * activity's records.
         */
        private List<Record> records;

        RecordAdapter(Context context, int resource, List<Record> objects) {
            super(context, resource, objects);
            this.context = context;
            this.records = objects;
        }

        /**
         * Rows cannot be selected; deletion goes only through each row's remove button.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert inflater != null;
            View itemRecord = inflater.inflate(R.layout.records_data, parent, false);
            itemRecord.setBackgroundColor(getResources().getColor(R.color.list_records));
            RecordHolder holder = new RecordHolder();
            holder.timeView = (TextView) itemRecord.findViewById(R.id.r_time);
            holder.scoreView = (TextView) itemRecord.findViewById(R.id.r_score);
            holder.dateView = (TextView) itemRecord.findViewById(R.id.r_date);
            holder.removeButton = (ImageView) itemRecord.findViewById(R.id.r_remove);
            holder.removeButton.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog = new AlertDialog.Builder(DominoSettings.this)
                                    .setTitle(R.string.app_name)
                                    .setMessage(R.string.delete_current_record)
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Records data = new Records(DominoSettings.this);
                                            // The row is removed from the list only when the
                                            // database reports at least one deleted row; otherwise
                                            // the list is left as it was. The Records helper is
                                            // closed either way.
                                            if (data.deleteById(records.get(position).getId()) > 0) {
                                                records.remove(position);
                                                notifyDataSetChanged();
                                            }
                                            data.close();
                                        }
                                    }).setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                            dialog.show();
                        }
                    });
            try {
                long timed = records.get(position).getTime();
                // The stored time is in milliseconds. For 125034 ms: minutes = 125034 / 60000 = 2,
                // seconds = 125 % 60 = 5, milliseconds = 34, shown as "02 : 05 : 034" after the
                // time label.
                int minutes = (int) (timed / (1000 * 60));
                int seconds = (int) (timed / 1000) % 60;
                int milliseconds = (int) (timed % 1000);
                String minStr = String.format(Locale.US, "%02d ", minutes);
                String secStr = String.format(Locale.US, ": %02d ", seconds);
                String milliSecStr = String.format(Locale.US, ": %03d", milliseconds);
                holder.timeView.setText(getResources().getString(R.string.time_label)
                        .concat(minStr.concat(secStr)).concat(milliSecStr));
                holder.scoreView.setText(getResources().getString(R.string.score_label)
                        .concat(String.valueOf(records.get(position).getScore())));
                String dateTimed =
                        DateFormat.getDateTimeInstance().format(records.get(position).getDate());
                holder.dateView.setText(getResources().getString(R.string.date_label)
                        .concat(dateTimed));
            } catch (IndexOutOfBoundsException e) {
                // The record was removed while the row was being bound.
            }
            return itemRecord;
        }
    }

    /**
     * Newest first, because rhs is compared to lhs. It is a raw Comparator, so every element must
     * be a Record.
     */
    public class DateComparator implements Comparator {
        /**
         * Comparing rhs to lhs reverses the natural order, so later dates come first.
         */
        public int compareByDate(Record lhs, Record rhs) {
            return rhs.getDate().compareTo(lhs.getDate());
        }

        @Override
        public int compare(Object a, Object b) {
            return compareByDate((Record) a, (Record) b);
        }
    }

    public class TimeComparator implements Comparator {
        /**
         * Ascending, so the shortest game time is listed first.
         */
        public int compareByTime(Record lhs, Record rhs) {
            return lhs.getTime().compareTo(rhs.getTime());
        }

        @Override
        public int compare(Object a, Object b) {
            return compareByTime((Record) a, (Record) b);
        }
    }

    public class ScoreComparator implements Comparator {
        public int compareByScore(Record lhs, Record rhs) {
            // Descending: for scores 30 (lhs) and 50 (rhs) the result is 20, so 50 is placed
            // before 30.
            return rhs.getScore() - lhs.getScore();
        }

        @Override
        public int compare(Object a, Object b) {
            return compareByScore((Record) a, (Record) b);
        }
    }

    /**
     * Keeps exactly one of the three style boxes checked, like a radio group. Tapping an already
     * checked box first toggles it off, and this call checks it again.
     */
    private void applyStyleSelection(String newStyle) {
        switch (newStyle) {
            case "0":
                lightCheck.setChecked(true);
                blackCheck.setChecked(false);
                goldCheck.setChecked(false);
                break;
            case "1":
                lightCheck.setChecked(false);
                blackCheck.setChecked(true);
                goldCheck.setChecked(false);
                break;
            default:
                lightCheck.setChecked(false);
                blackCheck.setChecked(false);
                goldCheck.setChecked(true);
                break;
        }
        style = newStyle;
    }

    /**
     * Same radio-group handling for the two deal-mode boxes; any code other than "0" selects the
     * player box.
     */
    private void applyDealMode(String newDealMode) {
        switch (newDealMode) {
            case "0":
                compCheck.setChecked(true);
                gamerCheck.setChecked(false);
                break;
            default:
                compCheck.setChecked(false);
                gamerCheck.setChecked(true);
                break;
        }
        dealMode = newDealMode;
    }

    private void showHelp(String msg) {
        AlertDialog hintBox =
                new AlertDialog.Builder(DominoSettings.this).setTitle(getResources().getString(R.string.app_name))
                        .setMessage(msg)
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).create();
        hintBox.show();
    }

    /**
     * The backlight box gets no listener; its state is read only in onPause.
     */
    private void bindViews() {
        findViewById(R.id.card_light).setOnClickListener(this);
        findViewById(R.id.card_black).setOnClickListener(this);
        findViewById(R.id.card_gold).setOnClickListener(this);
        lightCheck = (CheckBox) findViewById(R.id.ch_card_light);
        lightCheck.setOnClickListener(this);
        blackCheck = (CheckBox) findViewById(R.id.ch_card_black);
        blackCheck.setOnClickListener(this);
        goldCheck = (CheckBox) findViewById(R.id.ch_card_gold);
        goldCheck.setOnClickListener(this);
        compCheck = (CheckBox) findViewById(R.id.ch_comp);
        compCheck.setOnClickListener(this);
        gamerCheck = (CheckBox) findViewById(R.id.ch_gamer);
        gamerCheck.setOnClickListener(this);
        backlightCheck = (CheckBox) findViewById(R.id.ch_backlight);
        findViewById(R.id.domino_help).setOnClickListener(this);
        findViewById(R.id.get_pro).setOnClickListener(this);
        sortButton = (Button) findViewById(R.id.sort);
        sortButton.setOnClickListener(this);
        findViewById(R.id.domino_mail).setOnClickListener(this);
    }

    /**
     * Immersive sticky mode: the system bars stay hidden and reappear only briefly after a swipe
     * from the screen edge.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * With no records the method returns before creating the adapter, so adapter and recordsList
     * stay null.
     */
    private void loadRecords() {
        Records data = new Records(this);
        records = data.getAllRecords();
        data.close();
        if (records.size() == 0) {
            return;
        }

        adapter = new RecordAdapter(this, R.layout.records_data, records);
        recordsList = (ListView) findViewById(R.id.records_list);
        recordsList.setAdapter(adapter);
        recordsList.setCacheColorHint(0);
    }

    private int getRealScreenHeight() {

        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();

        // getRealSize is looked up by reflection and includes the system bar areas; if the call
        // fails in any way, the height falls back to the system display metrics.
        try {
            Point realSize = new Point();
            Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
            return realSize.y;
        }
        catch (Exception ignored) {
        }
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * An empty list shows no dialog and leaves the adapter untouched.
     */
    public void deleteAllRecords(View view) {
        if (records.isEmpty()) {
            return;
        }
        dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name)
                .setMessage(R.string.delete_all_records).setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Records data = new Records(DominoSettings.this);
                        // After a successful delete the sort mode returns to score, and the button
                        // label is reset to match.
                        if (data.deleteAll() > 0) {
                            records.clear();
                            sortMode = 0;
                            sortButton.setText(getResources().getString(R.string.score_sort));
                            adapter.notifyDataSetChanged();
                        }
                        data.close();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    /**
     * Goes through onBackPressed so the fade transition is applied here too.
     */
    public void exitGame(@SuppressWarnings("UnusedParameters") View view) {
        onBackPressed();
    }

    public void openMarket() {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.example.domino"));
        // If no installed app can open the link, the exception is ignored and the tap does
        // nothing.
        try {
            startActivity(marketIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * The next mode is chosen from the button's current label, not from sortMode: score goes to
     * time, time goes to date, and anything else goes to score. Callers must ensure the adapter
     * exists.
     */
    public void cycleSort() {
        String sort = sortButton.getText().toString();
        if (sort.equals(getResources().getString(R.string.score_sort))) {
            Collections.sort(records, new TimeComparator());
            sortButton.setText(getResources().getString(R.string.time_sort));
            sortMode = 1;
        }
        else if (sort.equals(getResources().getString(R.string.time_sort))) {
            Collections.sort(records, new DateComparator());
            sortButton.setText(getResources().getString(R.string.date_sort));
            sortMode = 2;
        }
        else {
            Collections.sort(records, new ScoreComparator());
            sortButton.setText(getResources().getString(R.string.score_sort));
            sortMode = 0;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The two branches alternate on recordsShown. The first call saves the panel's height and Y
     * before moving it to the top at full screen height and hiding the settings bar; the second
     * restores those saved values. The flag is flipped only at the end.
     */
    public void moveRecords(View view) {
        ImageButton butUpDown = (ImageButton) view;
        if (!recordsShown) {
            findViewById(R.id.bar_settings).setVisibility(View.INVISIBLE);
            android.view.ViewGroup.LayoutParams params = findViewById(R.id.records_layout).getLayoutParams();
            savedHeight = params.height;
            savedY = findViewById(R.id.records_layout).getY();
            findViewById(R.id.records_layout).setY(0);
            params.height = getRealScreenHeight();
            findViewById(R.id.records_layout).setLayoutParams(params);
            butUpDown.setImageResource(R.drawable.top_down);
        }
        else {
            android.view.ViewGroup.LayoutParams params = findViewById(R.id.records_layout).getLayoutParams();

            findViewById(R.id.records_layout).setY(savedY);
            params.height = savedHeight;
            findViewById(R.id.records_layout).setLayoutParams(params);
            butUpDown.setImageResource(R.drawable.top_up);
            findViewById(R.id.bar_settings).setVisibility(View.VISIBLE);
        }
        recordsShown = !recordsShown;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        // Each style card image and its checkbox share one case, so tapping either one selects
        // that style.
        switch (v.getId()) {
            case R.id.card_light:
            case R.id.ch_card_light:
                applyStyleSelection("0");
                break;
            case R.id.card_black:
            case R.id.ch_card_black:
                applyStyleSelection("1");
                break;
            case R.id.card_gold:
            case R.id.ch_card_gold:
                applyStyleSelection("2");
                break;
            case R.id.ch_comp:
                applyDealMode("0");
                break;
            case R.id.ch_gamer:
                applyDealMode("1");
                break;
            case R.id.domino_help:
                showHelp(getResources().getString(R.string.domino_help));
                break;
            case R.id.domino_mail:
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:feedback@app.example"));
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Domino game");
                try {
                    // As in openMarket, the tap does nothing when no installed app handles mail.
                    startActivity(mailIntent);
                } catch (Exception ignored) {
                }
                break;
            case R.id.get_pro:
                openMarket();
                break;
            case R.id.sort:
                // Sorting needs at least two records; this also skips the call when there are none
                // and the adapter was never created.
                if (records.size() > 1) {
                    cycleSort();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before bindViews looks up its views, and prefs
        // must be loaded before onStart reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_settings);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        hideSystemUi();
        bindViews();
        loadRecords();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed so it is not left attached to the destroyed
        // activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        // The keys written here are the ones DominoCard reads, and apply saves them in the
        // background.
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("establishes_preference", dealMode);
        ed.putString("style_preference", style);
        ed.putBoolean("blacklight_preference", backlightCheck.isChecked());
        ed.putInt("sort_preference", sortMode);
        ed.apply();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreate and again each time the screen returns, so the checkboxes always
        // reflect the saved preferences.
        style = prefs.getString("style_preference", "0");
        dealMode = prefs.getString("establishes_preference", "0");

        applyStyleSelection(style);
        applyDealMode(dealMode);

        backlightCheck.setChecked(prefs.getBoolean("blacklight_preference", true));
        sortMode = prefs.getInt("sort_preference", 0);
        // Re-sorts the shared list and sets the button label to match the saved mode; with fewer
        // than two records both are left as they are.
        if (records.size() > 1) {
            switch (sortMode) {
                case 0:
                    Collections.sort(records, new ScoreComparator());
                    sortButton.setText(getResources().getString(R.string.score_sort));
                    break;
                case 1:
                    Collections.sort(records, new TimeComparator());
                    sortButton.setText(getResources().getString(R.string.time_sort));
                    break;
                default:
                    Collections.sort(records, new DateComparator());
                    sortButton.setText(getResources().getString(R.string.date_sort));
                    break;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hiding the system bars again after focus returns, for example when a dialog closes,
        // keeps the screen full-screen.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    private static class RecordHolder {
        TextView timeView, scoreView, dateView;
        ImageView removeButton;
    }
}
