package com.talrirex.tarasenko.domino.free;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DominoGameTest {

    @Test
    public void launcherStartsAndFirstDealLaysTheBoard() throws Exception {
        Activity game = StartGame.launch();
        ViewGroup panel = game.findViewById(R.id.game_panel);
        assertEquals(28, panel.getChildCount());
        for (int slot = 0; slot < 28; slot++) {
            DominoCard card = (DominoCard) panel.getChildAt(slot);
            assertEquals("slot " + slot + " covered", slot != 0 && slot < 21, card.isFront());
        }
    }
}
