/*
 * Builds a single-sprite menu control whose behaviour is fixed by `setMode`: music toggle, about
 * request, language cycle, quit request, three-step door, or a plain animation. Modes 0 to 2 react
 * through `takeDamage` and modes 3 and 4 through `onHit`. Those handlers only change frames or
 * raise `GameProgress` flags, and `updateFrames` finishes each transition when its animation
 * completes.
 */
package unnamed;

public class ToggleUnit extends Minion {
	private int mode;
	public ToggleUnit() {
		mode = -1;
	}
	/**
	 * Allocates the sprite, so it must run before use. Mode 2 picks the odd resting frame for the
	 * current strings id, and an unknown id adds no sprite.
	 */
	public void setMode(int value) {
		mode = value;
		allocate(1);
		switch (mode) {
		case 0:
			addAnimSprite(2055, 2049, (GameEngine.musicOn ? 1 : 3), 0, 0);
			break;
		case 1:
			addAnimSprite(2056, 2050,0, 0, 0);
			break;
		case 2:
			switch (GameEngine.stringsId) {
			case 0x5000:
				addAnimSprite(2058, 2052,1, 0, 0);
				break;
			case 0x5001:
				addAnimSprite(2058, 2052,3, 0, 0);
				break;
			case 0x5002:
				addAnimSprite(2058, 2052,7, 0, 0);
				break;
			case 0x5003:
				addAnimSprite(2058, 2052,5, 0, 0);
				break;
			case 0x5004:
				addAnimSprite(2058, 2052,9, 0, 0);
				break;
			}
			break;
		case 3:
			addAnimSprite(2057, 2051,0, 0, 0);
			setPaused(true);
			break;
		case 4:
			addAnimSprite(0x4816, 0x4805,0, 0, 0);
			setPaused(true);
			break;
		case 5:
			addAnimSprite(0x4817, 0x4810,0, 0, 0);
			break;
		case 6:
			addAnimSprite(0x4817, 0x4813,0, 0, 0);
			break;
		}
	}
	protected void onHit() {
		switch (mode) {
		case 3:
			requestQuitPrompt();
			break;
		case 4:
			stepDoor();
			break;
		}
	}
	/**
	 * Acts only on resting frames: on (1) goes to 2 and off (3) goes to 0. `updateFrames` then
	 * stops or starts the music and settles on 3 or 1.
	 */
	private void toggleMusic() {
		if (frames[currentIndex] == 3) {
			setFrame(currentIndex,0);
		} else if (frames[currentIndex] == 1) {
			setFrame(currentIndex,2);
		}
	}
	private void requestAbout() {
		GameProgress.aboutRequested = true;
	}
	/**
	 * Only from an odd resting frame, this moves to the next strings id in the order 0x5000,
	 * 0x5001, 0x5003, 0x5002, 0x5004. It shows the even frame just before that id's resting frame;
	 * for example, 0x5001 shows 2, and `updateFrames` moves it to 3.
	 */
	private void cycleLanguage() {
		if (frames[currentIndex] % 2 == 1) {
			switch (GameEngine.stringsId) {
			case 0x5000:
				GameEngine.instance.setStrings(0x5001);
				setFrame(currentIndex,2);
				break;
			case 0x5001:
				GameEngine.instance.setStrings(0x5003);
				setFrame(currentIndex,4);
				break;
			case 0x5002:
				GameEngine.instance.setStrings(0x5004);
				setFrame(currentIndex,8);
				break;
			case 0x5003:
				GameEngine.instance.setStrings(0x5002);
				setFrame(currentIndex,6);
				break;
			case 0x5004:
				GameEngine.instance.setStrings(0x5000);
				setFrame(currentIndex,0);
				break;
			}
			Actions.stage.textTable = GameEngine.strings;
		}
	}
	private void requestQuitPrompt() {
		GameProgress.quitRequested = true;
	}
	/**
	 * Each hit advances the door. 0 goes to 1, 1 goes to 2 only while the animation is on its last
	 * frame, and 2 raises `doorOpened`.
	 */
	private void stepDoor() {
		switch (frames[currentIndex]) {
		case 0:
			setFrame(currentIndex,1);
			break;
		case 1:
			if (animSprites[currentIndex].getFrameIndex() == animSprites[currentIndex].getFrameCount() - 1) {
				setFrame(currentIndex,2);
			}
			break;
		case 2:
			GameProgress.doorOpened = true;
			break;
		}
	}
	@Override
	protected void takeDamage(int amt) {
		switch (mode) {
		case 0:
			toggleMusic();
			break;
		case 1:
			requestAbout();
			break;
		case 2:
			cycleLanguage();
			break;
		}
	}
	/**
	 * Same step logic as the fighter's update but for every sprite shape, with a pending sequence
	 * applied as soon as an animation finishes. The mode switch afterwards completes transitions.
	 */
	public void updateFrames() {
		if (!finished) {
			for (int i = 0; i < count; i++) {
				if (sprites[i] != null) {
					if ((frameSeqs[i] != null) && (frameIndex[i] >= 0) && (frameIndex[i] < frameSeqs[i].length)) {
						if (frames[i] != frameSeqs[i][frameIndex[i]]) {
							setFrame(i,frameSeqs[i][frameIndex[i]]);
						} else {
							animSprites[i].advance(frameTime);
							if (animSprites[i].getLoops() == 0) {
								frameIndex[i]++;
							}
							if (frameIndex[i] < frameSeqs[i].length) {
								frameDelays[i][frameIndex[i]] -= frameTime;
								if (frameDelays[i][frameIndex[i]] < 0) {
									frameIndex[i]++;
								}
							}
						}
					} else {
						animSprites[i].advance(frameTime);
					}
					if ((animSprites[i].getLoops() == 0)
							&& (pendingSequence != -1)) {
						changed = true;
						frames[i] = pendingSequence;
						pendingSequence = -1;
						animSprites[i].setSequence(frames[i]);
					}
				} // type if
			} // units for
		} // pause if
		switch (mode) {
		case 0:
			if (animSprites[currentIndex].getLoops() == 0) {
				if (frames[currentIndex] == 2) {
					GameEngine.instance.stopMusic();
					setFrame(currentIndex,3);
				} else if (frames[currentIndex] == 0) { // music on
					GameEngine.instance.loadMusic(0);
					GameEngine.instance.startMusic();
					setFrame(currentIndex,1);
				}
			}
			break;
		case 4:
			// A door left on 1 without a well-timed hit plays 3 and then returns to 0.
			if (animSprites[currentIndex].getLoops() == 0) {
				if (frames[currentIndex] == 1) {
					setFrame(currentIndex,3);
				} else if (frames[currentIndex] == 3) {
					setFrame(currentIndex,0);
				} 
			}
			break;
		default:
			// Other modes step to the next frame code when the animation ends; this turns the
			// language control's even frame into its odd resting one.
			if (animSprites[currentIndex].getLoops() == 0) {
				setFrame(currentIndex,frames[currentIndex] + 1);
			}
			break;
		}
	}
}
