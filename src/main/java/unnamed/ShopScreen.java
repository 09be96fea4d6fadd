/*
 * Runs a three-tab screen whose layout comes from the bounding rectangles of sprite 0 in a
 * SpriteLayer: rectangles 0 to 3 are four slots, 4 is a text and clip area, 5 a label area, 7 the
 * player anchor and 8 to 10 the tab buttons. update first builds the screen across several frames
 * through the loadStep, prepareStep and buildUI countdowns, then hands each frame's input to one
 * handler per tab. Tab 0 draws slot states from GameProgress.flags and applies actions to the
 * player, tab 1 draws them from GameProgress.choices, and tab 2 shows a combined text built from
 * the choices. Every handler shares the batch, params and selection fields, so each redraw rereads
 * rectangles before using params.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ShopScreen extends Stage {
	/**
	 * Ranges over 0 to 2; it picks the tab label in tabLabelIds, the tab rectangle 8 + selectedTab
	 * and the background frame 12 + selectedTab.
	 */
	private int selectedTab;
	/**
	 * Index 0 to 3 into the slot rectangles; every tab switch resets it to 0.
	 */
	private int selectedSlot;
	/**
	 * Read once when the screen is constructed. Slot k counts as open only when unlockLevel > k,
	 * so a value of 2 opens slots 0 and 1 and shows slots 2 and 3 with the locked frame 17.
	 */
	private int unlockLevel = GameProgress.selRow;
	protected CombatUnit player;
	/**
	 * Four entries, filled by prepareStep; they are active on tabs 0 and 1 and deactivated by
	 * drawDescription on tab 2.
	 */
	protected MenuNavigator[] effects;
	private static int[] tabLabelIds = { 47, 48, 18 };
	/**
	 * Entries 0 to 3 are per-slot texts, and the last entry is the shared alternative text used
	 * when a slot's first choice is not set.
	 */
	private static int[] passiveTextIds = { 50, 51, 52, 53, 49 };
	/**
	 * Bottom-centre of rectangle 7, reapplied to the player every frame in update.
	 */
	private int playerX;
	private int playerY;
	private TextPanel textPanel;

	public ShopScreen() {
	}

	/**
	 * Does one step per call. Entered with subStep 0, case 0 seeds the countdown at 15, and every
	 * later case decrements it, so cases 15 down to 1 each run once on successive frames. After
	 * case 1 leaves 0, update moves to the next phase instead of re-entering case 0.
	 */
	public void loadStep() {
		switch (subStep) {
		case 0:
			batch = new SpriteLayer();
			subStep = 15;
			batch.allocate(subStep - 1);
			break;
		case 1:
			addItem(batch);
			subStep--;
			break;
		case 2:
			subStep--;
			break;
		case 3:
			// Sets sprite 6 to frame 3, overriding the frame 11 it was given in case 9.
			batch.setFrame(6, 3);
			subStep--;
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			// The expression 8 - subStep maps cases 8 to 4 onto rectangles 0 to 4 of sprite 6,
			// placing five frame-3 sprites in a row.
			params = batch.getBoundsArray(6, 8 - subStep);
			batch.addSprite(3077, 3072, 3, params[0], params[1]);
			subStep--;
			break;
		case 9:
			params = batch.getBoundsArray(0, 5);
			// Centred horizontally on rectangle 5: left + width / 2, at its top edge.
			batch.addSprite(3077, 3072, 11, params[0] + params[2] / 2,
					params[1]);
			subStep--;
			break;
		case 10:
			selectedSlot = 0;
			params = batch.getBoundsArray(0, selectedSlot);
			batch.addSprite(3077, 3072, 4, params[0], params[1]);
			subStep--;
			break;
		case 11:
			params = batch.getBoundsArray(0, 3);
			batch.appendSprite(3077);

			// Slot frame rule, repeated in drawSkillsTab and drawDescription: 17 when locked, 15
			// when the first flag is set, 16 when only the second flag is set, 18 otherwise; keep
			// all copies in step.
			if (unlockLevel < 4)
				batch.setFrame(4, 17);
			else if (GameProgress.flags[11][0])
				batch.setFrame(4, 15);
			else if (GameProgress.flags[11][1])
				batch.setFrame(4, 16);
			else
				batch.setFrame(4, 18);

			batch.setSpriteOffset(4, params[0], params[1]);
			subStep--;
			break;
		case 12:
			params = batch.getBoundsArray(0, 2);
			batch.appendSprite(3077);

			if (unlockLevel < 3)
				batch.setFrame(3, 17);
			else if (GameProgress.flags[8][0])
				batch.setFrame(3, 15);
			else if (GameProgress.flags[9][0])
				batch.setFrame(3, 16);
			else
				batch.setFrame(3, 18);

			batch.setSpriteOffset(3, params[0], params[1]);
			subStep--;
			break;
		case 13:
			params = batch.getBoundsArray(0, 1);
			batch.appendSprite(3077);

			if (unlockLevel < 2)
				batch.setFrame(2, 17);
			else if (GameProgress.flags[8][1])
				batch.setFrame(2, 15);
			else if (GameProgress.flags[9][1])
				batch.setFrame(2, 16);
			else
				batch.setFrame(2, 18);

			batch.setSpriteOffset(2, params[0], params[1]);
			subStep--;
			break;
		case 14:
			params = batch.getBoundsArray(0, 0);
			batch.appendSprite(3077);

			if (unlockLevel == 0)
				batch.setFrame(1, 17);
			else if (GameProgress.flags[7][0])
				batch.setFrame(1, 15);
			else if (GameProgress.flags[7][1])
				batch.setFrame(1, 16);
			else
				batch.setFrame(1, 18);

			batch.setSpriteOffset(1, params[0], params[1]);
			subStep--;
			break;
		case 15:
			selectedTab = 0;
			// Runs first in the countdown, placing the background at the fixed point (180, 320)
			// with the frame for the current tab.
			batch.addSprite(3077, 3072, 12 + selectedTab, 180, 320);
			subStep--;
			break;
		}
	}

	/**
	 * Draws the player, then active effects, then the tutorial dialog on top; the player is
	 * skipped on tab 2.
	 */
	public void paint(Graphics g) {
		if (selectedTab != 2 && player != null) {
			player.paintLayer(g);
		}

		if (effects != null) {
			for (int i = 0; i < effects.length; i++) {
				if (effects[i] != null && effects[i].isActive()) {
					effects[i].paintLayer(g);
				}
			}
		}

		if (GameProgress.tutorialOn) {
			textPanel.paint(g);
		}
	}

	/**
	 * Countdown like loadStep: case 0 builds the player and sets the counter to 5, cases 5 to 2
	 * create effects[3] down to effects[0], and case 1 draws the first tab.
	 */
	public void prepareStep() {
		switch (prepareSubStep) {
		case 0:
			params = batch.getBoundsArray(0, 7);
			player = new CombatUnit();
			// Anchor example: rectangle (20, 40, 100, 60) gives playerX 20 + 50 = 70 and playerY
			// 40 + 60 = 100.
			playerX = params[0] + params[2] / 2;
			playerY = params[1] + params[3];
			player.setSpriteOffset(player.currentIndex, playerX, playerY);

			params = batch.getBoundsArray(0, 4);
			// Clips both player layers to rectangle 4, the same area the effects are clipped to.
			player.setClipRect(0, params);
			player.setClipRect(1, params);

			prepareSubStep = 5;
			effects = new MenuNavigator[4];
			break;
		case 1:
			// Runs after all four effects exist, since drawSkillsTab dereferences every entry;
			// during the tutorial handleConfirmInput draws it instead.
			if (!GameProgress.tutorialOn)
				drawSkillsTab();
			prepareSubStep--;
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			// prepareSubStep - 2 yields indexes 3, 2, 1, 0, and each effect's mode equals its
			// index; params still holds rectangle 4 from case 0.
			effects[prepareSubStep - 2] = new MenuNavigator();
			effects[prepareSubStep - 2].setMode(prepareSubStep - 2);
			effects[prepareSubStep - 2].setClipRect(0, params);
			prepareSubStep--;
			break;
		}
	}

	/**
	 * One styled item labels the current tab inside its tab rectangle; the tutorial branch adds a
	 * dialog that takes input first.
	 */
	public void buildUI() {
		menu = new TextPanel();
		menu.allocateItems(1);
		params = batch.getBoundsArray(0, 8 + selectedTab);
		menu.addItemStyled(tabLabelIds[selectedTab], params[0], params[1],
				params[2], params[3]);

		menu.setVisible(true);
		menu.setActive(true);
		addItem(menu);

		if (GameProgress.tutorialOn) {
			textPanel = new TextPanel();
			textPanel = new Dialog();
			textPanel.loadFrame(0);
			textPanel.setText(textTable.get(57));

			// A single option, id 18, which handleConfirmInput accepts as confirmation.
			int[] itemIds = { 18 };
			textPanel.setListSize(itemIds.length);
			textPanel.setItemIds(itemIds);
			textPanel.layout();
			textPanel.setVisible(true);
			textPanel.setActive(true);

			// Deactivating the menu leaves the dialog as the only active panel until the player
			// confirms.
			menu.setActive(false);
		}
	}

	/**
	 * Handles input only while the tutorial is shown: keys 14 and 17 move the dialog selection,
	 * and a pointer press confirms when the selected id is 18.
	 */
	private void handleConfirmInput()
    {
        boolean confirmed = false;
        if(navigator.wasPressed(14))
            textPanel.scrollUp();
        else
        if(navigator.wasPressed(17))
            textPanel.scrollDown();
        // Refreshed every frame, after any scroll, so the dialog shows the current selection.
        textPanel.refresh();
        if(Actions.input.pressed[0])
            switch(textPanel.getSelectedId())
            {
            case 18:
                confirmed = true;
                break;
            }
        if(confirmed)
        {
            // Hands input back to the menu and clears tutorialOn, so the next update uses the tab
            // handlers and paint stops drawing the dialog.
            textPanel.setActive(false);
            menu.setActive(true);
            GameProgress.tutorialOn = false;
            drawSkillsTab();
    		GameEngine.drawGrid = true;
        }
    }

	/**
	 * Redraws tab 0 from scratch: background, slot frames from GameProgress.flags, the highlight
	 * at the selected slot, the menu text, the player anchor and the clip areas. Callers follow it
	 * with updateSlotIcons for the indicator row.
	 */
	public void drawSkillsTab() {
		batch.setFrame(0, 12 + selectedTab);
		for (int i = 0; i < effects.length; i++) {
			effects[i].setActive(true);
		}

		params = batch.getBoundsArray(0, 0);
		if (unlockLevel == 0)
			batch.setFrame(1, 17);
		else if (GameProgress.flags[7][0])
			batch.setFrame(1, 15);
		else if (GameProgress.flags[7][1])
			batch.setFrame(1, 16);
		else
			batch.setFrame(1, 18);
		batch.setSpriteOffset(1, params[0], params[1]);

		params = batch.getBoundsArray(0, 1);
		if (unlockLevel < 2)
			batch.setFrame(2, 17);
		else if (GameProgress.flags[8][1])
			batch.setFrame(2, 15);
		else if (GameProgress.flags[9][1])
			batch.setFrame(2, 16);
		else
			batch.setFrame(2, 18);
		batch.setSpriteOffset(2, params[0], params[1]);

		params = batch.getBoundsArray(0, 2);
		if (unlockLevel < 3)
			batch.setFrame(3, 17);
		else if (GameProgress.flags[8][0])
			batch.setFrame(3, 15);
		else if (GameProgress.flags[9][0])
			batch.setFrame(3, 16);
		else
			batch.setFrame(3, 18);
		batch.setSpriteOffset(3, params[0], params[1]);

		params = batch.getBoundsArray(0, 3);
		if (unlockLevel < 4)
			batch.setFrame(4, 17);
		else if (GameProgress.flags[11][0])
			batch.setFrame(4, 15);
		else if (GameProgress.flags[11][1])
			batch.setFrame(4, 16);
		else
			batch.setFrame(4, 18);
		batch.setSpriteOffset(4, params[0], params[1]);

		// Sprite 5 is the selection highlight and moves to the selected slot's rectangle.
		params = batch.getBoundsArray(0, selectedSlot);
		batch.setFrame(5, 4);
		batch.setSpriteOffset(5, params[0], params[1]);

		if (menu != null) {
			menu.setText(textTable.get(0));
		}

		params = batch.getBoundsArray(0, 7);
		// Recomputed here because params was overwritten by the slot rectangles above.
		playerX = params[0] + params[2] / 2;
		playerY = params[1] + params[3];
		player.setSpriteOffset(player.currentIndex, playerX, playerY);

		params = batch.getBoundsArray(0, 4);
		player.setClipRect(0, params);
		player.setClipRect(1, params);

		for (int i = 0; i < 4; i++) {
			effects[i].setClipRect(0, params);
		}
	}

	/**
	 * Same layout as drawSkillsTab, but slot frames come from GameProgress.choices and the
	 * indicator sprites 6 to 11 are all set to frame 3. The label text is set afterwards by
	 * drawSelectedLabel.
	 */
	public void drawPassivesTab() {
		batch.setFrame(0, 12 + selectedTab);
		for (int i = 0; i < effects.length; i++) {
			effects[i].setActive(true);
		}

		params = batch.getBoundsArray(0, 0);
		if (unlockLevel == 0)
			batch.setFrame(1, 17);
		else if (GameProgress.choices[0][0])
			batch.setFrame(1, 15);
		else if (GameProgress.choices[0][1])
			batch.setFrame(1, 16);
		else
			batch.setFrame(1, 18);
		batch.setSpriteOffset(1, params[0], params[1]);

		params = batch.getBoundsArray(0, 1);
		if (unlockLevel < 2)
			batch.setFrame(2, 17);
		else if (GameProgress.choices[1][0])
			batch.setFrame(2, 15);
		else if (GameProgress.choices[1][1])
			batch.setFrame(2, 16);
		else
			batch.setFrame(2, 18);
		batch.setSpriteOffset(2, params[0], params[1]);

		params = batch.getBoundsArray(0, 2);
		if (unlockLevel < 3)
			batch.setFrame(3, 17);
		else if (GameProgress.choices[2][0])
			batch.setFrame(3, 15);
		else if (GameProgress.choices[2][1])
			batch.setFrame(3, 16);
		else
			batch.setFrame(3, 18);
		batch.setSpriteOffset(3, params[0], params[1]);

		params = batch.getBoundsArray(0, 3);
		if (unlockLevel < 4)
			batch.setFrame(4, 17);
		else if (GameProgress.choices[3][0])
			batch.setFrame(4, 15);
		else if (GameProgress.choices[3][1])
			batch.setFrame(4, 16);
		else
			batch.setFrame(4, 18);
		batch.setSpriteOffset(4, params[0], params[1]);

		params = batch.getBoundsArray(0, selectedSlot);
		batch.setFrame(5, 4);
		batch.setSpriteOffset(5, params[0], params[1]);

		for (int i = 6; i < 12; i++) {
			batch.setFrame(i, 3);
		}

		params = batch.getBoundsArray(0, 7);
		playerX = params[0] + params[2] / 2;
		playerY = params[1] + params[3];
		player.setSpriteOffset(player.currentIndex, playerX, playerY);

		params = batch.getBoundsArray(0, 4);
		player.setClipRect(0, params);
		player.setClipRect(1, params);

		for (int i = 0; i < 4; i++) {
			effects[i].setClipRect(0, params);
		}
	}

	/**
	 * Builds tab 2: slot frames follow the same flag rule as tab 0, while the text joins one entry
	 * per open slot from GameProgress.choices. The effects are deactivated, and touch zones are
	 * set on the text area.
	 */
	public void drawDescription() {
		String text = "";
		for (int i = 0; i < effects.length; i++) {
			effects[i].setActive(false);
		}

		params = batch.getBoundsArray(0, 0);
		if (unlockLevel == 0) {
			batch.setFrame(1, 17);
		} else {
			if (GameProgress.flags[7][0])
				batch.setFrame(1, 15);
			else if (GameProgress.flags[7][1])
				batch.setFrame(1, 16);
			else
				batch.setFrame(1, 18);

			// Example: with unlockLevel 2, choices[0][0] and choices[1][1] set, text becomes entry
			// 0 + "\n\n" + entry 4 + "\n\n"; a slot with neither choice adds nothing.
			if (GameProgress.choices[0][0])
				text += textTable.get(passiveTextIds[0]) + "\n\n";
			else if (GameProgress.choices[0][1])
				text += textTable.get(passiveTextIds[4]) + "\n\n";
		}
		batch.setSpriteOffset(1, params[0], params[1]);

		params = batch.getBoundsArray(0, 1);
		if (unlockLevel < 2) {
			batch.setFrame(2, 17);
		} else {
			if (GameProgress.flags[8][1])
				batch.setFrame(2, 15);
			else if (GameProgress.flags[9][1])
				batch.setFrame(2, 16);
			else
				batch.setFrame(2, 18);

			if (GameProgress.choices[1][0]) {
				text += textTable.get(passiveTextIds[1]) + "\n\n";
			} else if (GameProgress.choices[1][1])
				text += textTable.get(passiveTextIds[4]) + "\n\n";
		}
		batch.setSpriteOffset(2, params[0], params[1]);

		params = batch.getBoundsArray(0, 2);
		if (unlockLevel < 3) {
			batch.setFrame(3, 17);
		} else {
			if (GameProgress.flags[8][0])
				batch.setFrame(3, 15);
			else if (GameProgress.flags[9][0])
				batch.setFrame(3, 16);
			else
				batch.setFrame(3, 18);

			if (GameProgress.choices[2][0]) {
				text += textTable.get(passiveTextIds[2]) + "\n\n";
			} else if (GameProgress.choices[2][1])
				text += textTable.get(passiveTextIds[4]) + "\n\n";
		}
		batch.setSpriteOffset(3, params[0], params[1]);

		params = batch.getBoundsArray(0, 3);
		if (unlockLevel < 4) {
			batch.setFrame(4, 17);
		} else {
			if (GameProgress.flags[11][0])
				batch.setFrame(4, 15);
			else if (GameProgress.flags[11][1])
				batch.setFrame(4, 16);
			else
				batch.setFrame(4, 18);

			if (GameProgress.choices[3][0]) {
				text += textTable.get(passiveTextIds[3]) + "\n\n";
			} else if (GameProgress.choices[3][1])
				text += textTable.get(passiveTextIds[4]) + "\n\n";
		}
		batch.setSpriteOffset(4, params[0], params[1]);

		// Starts at 5, so the selection highlight is set to frame 3 along with the indicators.
		for (int i = 5; i < 12; i++) {
			batch.setFrame(i, 3);
		}

		params = batch.getBoundsArray(0, 4);
		menu.setTextArea(text, params[0], params[1], params[2], params[3]);
		// split the text area into an upper and a lower touch region
		Actions.input.clearRegions();
		// Example: rectangle (10, 100, 200, 80) gives a top zone (10, 100, 200, 40), then y moves
		// to 140 for the bottom zone (10, 140, 200, 40).
		params[3] /= 2;
		Actions.input.addTopZone(params);
		params[1] += params[3];
		Actions.input.addBottomZone(params);
	}

	/**
	 * Shows the state of the selected slot on tab 0: when the slot is open and one of its flags is
	 * set, the matching action goes to the player and sprites 6 to 11 get a frame pattern.
	 * Otherwise sprite 6 gets frame 7 and the rest frame 3.
	 */
	public void updateSlotIcons() {
		params = batch.getBoundsArray(0, 5);

		switch (selectedSlot) {
		default:
			break;

		case 0:
			// unlockLevel > 0 is the same open test used for the slot frames; the first flag wins
			// over the second, and each break skips the fallback below.
			if (unlockLevel > 0 && GameProgress.flags[7][0]) {
				player.applyAction(0, 39);
				batch.setFrame(6, 8);
				batch.setFrame(7, 6);
				batch.setFrame(8, 5);
				for (int i = 9; i < 12; i++)
					batch.setFrame(i, 3);
				break;
			}

			if (unlockLevel > 0 && GameProgress.flags[7][1]) {
				player.applyAction(1, 39);
				batch.setFrame(6, 8);
				batch.setFrame(7, 6);
				batch.setFrame(8, 5);
				for (int i = 9; i < 12; i++)
					batch.setFrame(i, 3);
				break;
			}
			batch.setFrame(6, 7);
			for (int i = 7; i < 12; i++)
				batch.setFrame(i, 3);
			break;

		case 1:
			if (unlockLevel > 1 && GameProgress.flags[8][1]) {
				player.applyAction(1, 37);
				batch.setFrame(6, 9);
				batch.setFrame(7, 5);
				batch.setFrame(8, 5);
				batch.setFrame(9, 6);
				for (int i = 10; i < 12; i++)
					batch.setFrame(i, 3);
				break;
			}

			if (unlockLevel > 1 && GameProgress.flags[9][1]) {
				player.applyAction(1, 35);
				batch.setFrame(6, 9);
				batch.setFrame(7, 5);
				batch.setFrame(8, 5);
				batch.setFrame(9, 6);
				for (int i = 10; i < 12; i++)
					batch.setFrame(i, 3);
				break;
			}
			batch.setFrame(6, 7);
			for (int i = 7; i < 12; i++)
				batch.setFrame(i, 3);
			break;

		case 2:
			if (unlockLevel > 2 && GameProgress.flags[8][0]) {
				player.applyAction(0, 37);
				batch.setFrame(6, 9);
				batch.setFrame(7, 5);
				batch.setFrame(8, 5);
				batch.setFrame(9, 6);
				for (int i = 10; i < 12; i++)
					batch.setFrame(i, 3);
				break;
			}

			if (unlockLevel > 2 && GameProgress.flags[9][0]) {
				player.applyAction(0, 35);
				batch.setFrame(6, 9);
				batch.setFrame(7, 5);
				batch.setFrame(8, 5);
				batch.setFrame(9, 6);
				for (int i = 10; i < 12; i++)
					batch.setFrame(i, 3);
				break;
			}
			batch.setFrame(6, 7);
			for (int i = 7; i < 12; i++)
				batch.setFrame(i, 3);
			break;

		case 3:
			if (unlockLevel > 3 && GameProgress.flags[11][0]) {
				player.applyAction(0, 41);
				batch.setFrame(6, 9);
				batch.setFrame(7, 6);
				batch.setFrame(8, 6);
				batch.setFrame(9, 5);
				for (int i = 10; i < 12; i++)
					batch.setFrame(i, 3);
				break;
			}

			// This state sets every sprite from 6 to 11 explicitly, with a longer pattern than the
			// other branches.
			if (unlockLevel > 3 && GameProgress.flags[11][1]) {
				player.applyAction(1, 41);
				batch.setFrame(6, 10);
				batch.setFrame(7, 5);
				batch.setFrame(8, 5);
				batch.setFrame(9, 5);
				batch.setFrame(10, 6);
				batch.setFrame(11, 3);
				break;
			}
			batch.setFrame(6, 7);
			for (int i = 7; i < 12; i++)
				batch.setFrame(i, 3);
			break;
		}
	}

	/**
	 * Sets the label text for the selected slot on tab 1: the slot's own entry when its first
	 * choice is set, else the shared last entry. It then rebuilds the touch zones on rectangle 5.
	 */
	public void drawSelectedLabel() {
		params = batch.getBoundsArray(0, 5);
		System.out.println("width = " + params[2]);
		switch (selectedSlot) {
		default:
			break;

		case 0:
			if (GameProgress.choices[0][0]) {
				menu.setTextArea(textTable.get(passiveTextIds[selectedSlot]),
						params[0], params[1], params[2], params[3]);
				break;
			} else {
				// passiveTextIds.length - 1 is 4, the shared entry also used by drawDescription.
				menu.setTextArea(
						textTable.get(passiveTextIds[passiveTextIds.length - 1]),
						params[0], params[1], params[2], params[3]);
				break;
			}

		case 1:
			if (GameProgress.choices[1][0]) {
				menu.setTextArea(textTable.get(passiveTextIds[selectedSlot]),
						params[0], params[1], params[2], params[3]);
				break;
			} else {
				menu.setTextArea(
						textTable.get(passiveTextIds[passiveTextIds.length - 1]),
						params[0], params[1], params[2], params[3]);
				break;
			}

		case 2:
			if (GameProgress.choices[2][0]) {
				menu.setTextArea(textTable.get(passiveTextIds[selectedSlot]),
						params[0], params[1], params[2], params[3]);
				break;
			} else {
				menu.setTextArea(
						textTable.get(passiveTextIds[passiveTextIds.length - 1]),
						params[0], params[1], params[2], params[3]);
				break;
			}

		case 3:
			if (GameProgress.choices[3][0]) {
				menu.setTextArea(textTable.get(passiveTextIds[selectedSlot]),
						params[0], params[1], params[2], params[3]);
				break;
			} else {
				menu.setTextArea(
						textTable.get(passiveTextIds[passiveTextIds.length - 1]),
						params[0], params[1], params[2], params[3]);
				break;
			}
		}

		// split the text area into an upper and a lower touch region
		Actions.input.clearRegions();
		// Halves rectangle 5 the same way drawDescription halves rectangle 4.
		params[3] /= 2;
		Actions.input.addTopZone(params);
		params[1] += params[3];
		Actions.input.addBottomZone(params);
	}

	/**
	 * Tab 0 input: a tap on an open slot first selects it and a second tap on the same slot
	 * toggles its choice, while a tap on another tab switches tabs. Locked slots ignore taps.
	 */
	public void handleSkillsTouch() {
		boolean tabChanged = false;
		boolean slotChanged = false;
		boolean slotPressed = false;

		if (Actions.input.pressed[0]) {
			// Turns the pointer into a 1x1 rectangle so hitTestRect can return the index of the
			// layout rectangle under it, or -1.
			params[0] = Actions.input.getPointerX(0);
			params[1] = Actions.input.getPointerY(0);
			params[2] = 1;
			params[3] = 1;
			int hitIndex = batch.hitTestRect(0, params);
			if (hitIndex != -1 && hitIndex < 4) {
				// frame 17 marks a locked slot
				if (batch.getFrame(hitIndex + 1) != 17) {
					if (selectedSlot != hitIndex) {
						selectedSlot = hitIndex;
						slotChanged = true;
					} else {
						slotPressed = true;
					}
				}
			} else if (hitIndex > 7 && hitIndex < 11
					&& selectedTab != hitIndex - 8) {
				selectedTab = hitIndex - 8;
				tabChanged = true;
			}
		}

		// The same tab-switch block appears in all three input handlers: tab 0 redraws with its
		// icons, tab 1 with its label, tab 2 with the description.
		if (tabChanged) {
			selectedSlot = 0;
			batch.setFrame(0, 12 + selectedTab);
			params = batch.getBoundsArray(0, 8 + selectedTab);
			menu.setItemStyled(0, textTable.get(tabLabelIds[selectedTab]),
					params[0], params[1], params[2], params[3]);

			switch (selectedTab) {
			default:
				break;

			case 0:
				drawSkillsTab();
				updateSlotIcons();
				break;

			case 1:
				drawPassivesTab();
				drawSelectedLabel();
				break;

			case 2:
				drawDescription();
				break;
			}

			GameEngine.drawGrid = true;
		} else if (slotChanged) {
			for (int i = 0; i < effects.length; i++) {
				// Resets every effect to frame 0 before redrawing.
				effects[i].setFrame(0, 0);
			}
			drawSkillsTab();
			updateSlotIcons();
			return;
		} else if (slotPressed) {
			for (int i = 0; i < effects.length; i++) {
				effects[i].setFrame(0, 0);
			}

			// Each case tests the same first flag that gives the slot frame 15: applyChoice gets 1
			// when it is set and 0 otherwise, with -1 as the third argument.
			switch (selectedSlot) {
			case 0:
				if (GameProgress.flags[7][0]) {
					GameEngine.settings.applyChoice(selectedSlot, 1, -1);
				} else {
					GameEngine.settings.applyChoice(selectedSlot, 0, -1);
				}
				break;

			case 1:
				if (GameProgress.flags[8][1]) {
					GameEngine.settings.applyChoice(selectedSlot, 1, -1);
				} else {
					GameEngine.settings.applyChoice(selectedSlot, 0, -1);
				}
				break;

			case 2:
				if (GameProgress.flags[8][0]) {
					GameEngine.settings.applyChoice(selectedSlot, 1, -1);
				} else {
					GameEngine.settings.applyChoice(selectedSlot, 0, -1);
				}
				break;

			case 3:
				if (GameProgress.flags[11][0]) {
					GameEngine.settings.applyChoice(selectedSlot, 1, -1);
				} else {
					GameEngine.settings.applyChoice(selectedSlot, 0, -1);
				}
				break;
			}

			drawSkillsTab();
			updateSlotIcons();
			return;
		}
	}

	/**
	 * Tab 1 input with the same tap rules as handleSkillsTouch, but a repeat tap on the same slot
	 * toggles GameProgress.choices instead of the flags.
	 */
	public void handlePassivesTouch() {
		boolean tabChanged = false;
		boolean slotChanged = false;
		boolean slotPressed = false;

		if (Actions.input.pressed[0]) {
			params[0] = Actions.input.getPointerX(0);
			params[1] = Actions.input.getPointerY(0);
			params[2] = 1;
			params[3] = 1;
			int hitIndex = batch.hitTestRect(0, params);
			if (hitIndex != -1 && hitIndex < 4) {
				if (batch.getFrame(hitIndex + 1) == 17) {
				} else if (selectedSlot != hitIndex) {
					selectedSlot = hitIndex;
					slotChanged = true;
				} else {
					slotPressed = true;
				}
			} else if (hitIndex > 7 && hitIndex < 11
					&& selectedTab != hitIndex - 8) {
				selectedTab = hitIndex - 8;
				tabChanged = true;
			}
		}

		if (tabChanged) {
			selectedSlot = 0;
			batch.setFrame(0, 12 + selectedTab);
			params = batch.getBoundsArray(0, 8 + selectedTab);
			menu.setItemStyled(0, textTable.get(tabLabelIds[selectedTab]),
					params[0], params[1], params[2], params[3]);
			switch (selectedTab) {
			default:
				break;

			case 0:
				drawSkillsTab();
				updateSlotIcons();
				break;

			case 1:
				drawPassivesTab();
				drawSelectedLabel();
				break;

			case 2:
				drawDescription();
				break;
			}
			GameEngine.drawGrid = true;
		} else if (slotChanged) {
			for (int i = 0; i < effects.length; i++) {
				effects[i].setFrame(0, 0);
			}
			drawPassivesTab();
			drawSelectedLabel();
			return;
		} else if (slotPressed) {

			// Here the second argument is -1 and the third is 0 when the slot's second choice is
			// set, else 1.
			switch (selectedSlot) {
			default:
				break;

			case 0:
				if (GameProgress.choices[0][1]) {
					GameEngine.settings.applyChoice(selectedSlot, -1, 0);
				} else {
					GameEngine.settings.applyChoice(selectedSlot, -1, 1);
				}
				break;

			case 1:
				if (GameProgress.choices[1][1]) {
					GameEngine.settings.applyChoice(selectedSlot, -1, 0);
				} else {
					GameEngine.settings.applyChoice(selectedSlot, -1, 1);
				}
				break;

			case 2:
				if (GameProgress.choices[2][1]) {
					GameEngine.settings.applyChoice(selectedSlot, -1, 0);
				} else {
					GameEngine.settings.applyChoice(selectedSlot, -1, 1);
				}
				break;

			case 3:
				if (GameProgress.choices[3][1]) {
					GameEngine.settings.applyChoice(selectedSlot, -1, 0);
				} else {
					GameEngine.settings.applyChoice(selectedSlot, -1, 1);
				}
				break;
			}
			drawPassivesTab();
			drawSelectedLabel();
		}
	}

	/**
	 * Tab 2 input: keys 14 and 17 scroll the menu text, and only when neither was pressed is a
	 * pointer press tested against the tab rectangles and rectangle 5.
	 */
	public void handleKeyInput() {
		boolean tabChanged = false;
		boolean startPressed = false;

		if (navigator.wasPressed(14)) {
			menu.scrollUp();
		} else if (navigator.wasPressed(17)) {
			menu.scrollDown();
		} else if (Actions.input.pressed[0]) {
			params[0] = Actions.input.getPointerX(0);
			params[1] = Actions.input.getPointerY(0);
			params[2] = 1;
			params[3] = 1;
			int hitIndex = batch.hitTestRect(0, params);
			if (hitIndex > 7 && hitIndex < 11) {
				if (selectedTab != hitIndex - 8) {
					selectedTab = hitIndex - 8;
					tabChanged = true;
				}
			} else if (hitIndex == 5) {
				startPressed = true;
			}
		}

		if (tabChanged) {
			selectedSlot = 0;
			batch.setFrame(0, 12 + selectedTab);
			params = batch.getBoundsArray(0, 8 + selectedTab);
			menu.setItemStyled(0, textTable.get(tabLabelIds[selectedTab]),
					params[0], params[1], params[2], params[3]);
			switch (selectedTab) {
			default:
				break;

			case 0:
				drawSkillsTab();
				updateSlotIcons();
				break;

			case 1:
				drawPassivesTab();
				drawSelectedLabel();
				break;

			case 2:
				drawDescription();
				break;
			}
			GameEngine.drawGrid = true;
		} else if (startPressed) {
			navigator.post((short) 9);
			return;
		}
	}

	/**
	 * During the transition each call advances at most one build step per frame. Afterwards, input
	 * goes to the tutorial dialog while it is on, and otherwise to the current tab's handler after
	 * the animations step.
	 */
	public void update() {
		super.update();

		if (transitioning) {
			switch (phase) {
			case 0:
				loadStep();
				if (subStep == 0) {
					phase++;
				}
				return;

			case 1:
				prepareStep();
				if (prepareSubStep == 0) {
					phase++;
				}
				return;

			case 2:
				buildUI();
				phase++;
				return;

			case 3:
				// Runs once, after every item has been added, then falls into phase 4 in the same
				// frame.
				trim();
				sortByDepth();
				phase++;
				// no break;

			case 4:
				transitioning = false;
				GameEngine.needsRedraw = true;
				GameEngine.drawGrid = true;
				return;

			default:
				return;
			}
		}

		if (GameProgress.tutorialOn) {
			handleConfirmInput();
			return;
		}

		SceneBase.frameTime = frameTicks;
		player.updateFrames();
		// Reapplies the anchor to whichever sprite index is current after updateFrames.
		player.setSpriteOffset(player.currentIndex, playerX, playerY);

		for (int i = 0; i < effects.length; i++) {
			effects[i].updateFrames();
		}

		// Tab 2 uses handleKeyInput, the only handler that reads the scroll keys outside the
		// tutorial.
		switch (selectedTab) {
		case 0:
			handleSkillsTouch();
			break;
		case 1:
			handlePassivesTouch();
			break;

		case 2:
			handleKeyInput();
			break;
		}
	}
}
