/*
 * Drives a two-form player fighter. Each form owns one animated sprite in slot 0 or 1,
 * `currentIndex` picks the active one, and the other slot is parked at frame 0. Frame codes come
 * in odd/even pairs, and `(f - 1) % 2` recovers the pair offset so every transition keeps it.
 * Input methods set frames directly or queue a follow-up in `pendingSequence`. `updateFrames` then
 * runs each tick in a fixed order: advance animations and pay for queued skills, run timers and
 * form switches, process actions, land attack hits on enemies, clamp to the current segment and
 * keep both sprites on one spot.
 */
package unnamed;

public class CombatUnit extends SceneBase {
	/**
	 * Milliseconds spent while form 0 shows frame 41/42. Each time it passes 1000 in
	 * `updateTimers` it grants health and energy, and `chooseSkillA` zeroes it when that frame is
	 * queued.
	 */
	private int regenTimer;
	/**
	 * Milliseconds from `Actions.stage.frameTicks`. Form 1 spends them in 1000 ms steps and form 0
	 * in 2000 ms steps, and the remainder carries over.
	 */
	private int energyTimer;
	/**
	 * When true, `updateFrames` keeps the active sprite's x between the current segment's bounds.
	 */
	private boolean clampToView;
	private boolean actionSet;
	private int actionCode;
	/**
	 * Movement speed in pixels per 1000 ms of frame time; see `moveUp` for the step size.
	 */
	private int speedBase;
	/**
	 * Copied from `GameProgress.selRow` at construction; it gates combo links, damage bonuses and
	 * energy rules.
	 */
	private int world;

	public CombatUnit() {
		// Resets the shared segment index, so the clamping in `updateFrames` starts from the first
		// segment.
		SceneBase.currentId = 0;
		clampToView = true;
		actionSet = false;
		actionCode = -1;
		world = GameProgress.selRow;
		this.maxHealth = 100;
		// `maxHealth` gains 25 for each row i below `world` whose `choices[i][1]` is set. For
		// example, world 3 with rows 0 and 2 set gives 100 + 50 = 150.
		for (int i = 0; i < world; i++) {
			if (GameProgress.choices[i][1])
				this.maxHealth += 25;
		}
		this.maxEnergy = 100;
		this.health = this.maxHealth;
		this.energy = this.maxEnergy;
		this.currentIndex = 0;
		this.energyTimer = 0;
		// Two slots: slot 0 for form 0 and slot 1 for form 1.
		this.allocate(2);
		// Form 0 is added with 1 and form 1 with 0, the value the rest of the class treats as the
		// unused form. Both get the same position argument taken from the map bounds.
		addAnimSprite(4099, 4096, 1, 0, GameEngine.map.bounds[0]
				+ GameEngine.map.bounds[1] / 2);
		addAnimSprite(4101, 4098, 0, 0, GameEngine.map.bounds[0]
				+ GameEngine.map.bounds[1] / 2);
		SceneBase.setPlayer(this);
		speedBase = 180;
	}

	/**
	 * Replays an action: switches forms if needed, then queues the fixed frame sequence for the
	 * action code. On a form change the new form goes to frame 1, and the old one gets a one-step
	 * sequence holding frame 0 for 1000 ms. Codes not in the table queue nothing but are still
	 * stored in `actionCode`.
	 */
	public void applyAction(int index, int action) {
		this.actionSet = true;
		this.actionCode = action;
		if (index != this.currentIndex) {
			if (index == 0) {
				setFrame(0, 1);
				setFrameSeq(1, 0, 1000);
			} else {
				setFrameSeq(0, 0, 1000);
				setFrame(1, 1);
			}
			this.currentIndex = index;
		}
		if (index == 0) {
			switch (action) {
			case 19:
				enqueueBasic();
				break;
			case 21:
				enqueueDouble();
				break;
			case 23:
				enqueueTriple();
				break;
			case 25:
				enqueueQuad();
				break;
			case 27:
				enqueueQuint();
				break;
			case 33:
				enqueueHeavy();
				break;
			case 37:
				enqueueGuard();
				break;
			case 35:
				enqueueSpecial();
				break;
			case 29:
				enqueueRush();
				break;
			case 31:
				enqueueRushPlus();
				break;
			case 41:
				enqueueFinisher();
				break;
			case 39:
				enqueueBurst();
				break;
			}
		} else {
			switch (action) {
			case 19:
				enqueueAltBasic();
				break;
			case 21:
				enqueueAltDouble();
				break;
			case 23:
				enqueueAltTriple();
				break;
			case 25:
				enqueueAltQuad();
				break;
			case 27:
				enqueueAltQuint();
				break;
			case 33:
				enqueueAltHeavy();
				break;
			case 37:
				enqueueAltGuard();
				break;
			case 35:
				enqueueAltSpecial();
				break;
			case 29:
				enqueueAltRush();
				break;
			case 31:
				enqueueAltRushPlus();
				break;
			case 41:
				enqueueAltFinisher();
				break;
			case 39:
				enqueueAltBurst();
				break;
			}
		}
	}

	/**
	 * Each enqueue method passes `setFrameSeqs` a list of frame codes and a matching list of
	 * per-step limits in ms. `updateAll` moves to the next step when that step's animation
	 * finishes or its limit runs out, whichever comes first.
	 */
	public void enqueueBasic() {
		setFrameSeqs(0, new int[] { 19, 0 }, new int[] { 250, 1000 });
	}

	public void enqueueDouble() {
		setFrameSeqs(0, new int[] { 19, 21, 1 }, new int[] { 250, 250, 1000 });
	}

	public void enqueueTriple() {
		setFrameSeqs(0, new int[] { 19, 21, 23, 1 }, new int[] { 250, 250, 250,
				1000 });
	}

	public void enqueueQuad() {
		setFrameSeqs(0, new int[] { 19, 21, 23, 25, 1 }, new int[] { 250, 250,
				250, 400, 1000 });
	}

	/**
	 * Longest form-0 chain: steps 19 to 27 last at most 250+250+250+400+770 = 1920 ms before the
	 * closing frame.
	 */
	public void enqueueQuint() {
		setFrameSeqs(0, new int[] { 19, 21, 23, 25, 27, 1 }, new int[] { 250,
				250, 250, 400, 770, 1000 });
	}

	public void enqueueHeavy() {
		setFrameSeqs(0, new int[] { 19, 33, 1 }, new int[] { 250, 850, 1000 });
	}

	public void enqueueGuard() {
		setFrameSeqs(0, new int[] { 19, 21, 37, 1 }, new int[] { 250, 250,
				1300, 1000 });
	}

	public void enqueueSpecial() {
		setFrameSeqs(0, new int[] { 19, 21, 35, 1 }, new int[] { 250, 250, 640,
				1000 });
	}

	public void enqueueRush() {
		setFrameSeqs(0, new int[] { 29, 1 }, new int[] { 750, 1000 });
	}

	public void enqueueRushPlus() {
		setFrameSeqs(0, new int[] { 29, 31, 1 }, new int[] { 750, 600, 1000 });
	}

	/**
	 * Mirrors the live chain in `onEnter`, where 41 is always followed by 43.
	 */
	public void enqueueFinisher() {
		setFrameSeqs(0, new int[] { 29, 31, 41, 43, 1 }, new int[] { 750, 600,
				300, 700, 1000 });
	}

	public void enqueueBurst() {
		setFrameSeqs(0, new int[] { 29, 39, 1 }, new int[] { 750, 500, 1000 });
	}

	/**
	 * Form-1 variants use the same codes on slot 1 with their own timings. Here the finisher runs
	 * 19, 21, 23 before 41 instead of going through the rush frames.
	 */
	public void enqueueAltBasic() {
		setFrameSeqs(1, new int[] { 19, 1 }, new int[] { 250, 1000 });
	}

	public void enqueueAltDouble() {
		setFrameSeqs(1, new int[] { 19, 21, 1 }, new int[] { 250, 300, 1000 });
	}

	public void enqueueAltTriple() {
		setFrameSeqs(1, new int[] { 19, 21, 23, 1 }, new int[] { 250, 300, 620,
				1000 });
	}

	public void enqueueAltQuad() {
		setFrameSeqs(1, new int[] { 19, 21, 23, 25, 1 }, new int[] { 250, 300,
				620, 900, 1000 });
	}

	public void enqueueAltQuint() {
		setFrameSeqs(1, new int[] { 19, 21, 23, 25, 27, 1 }, new int[] { 250,
				300, 620, 900, 900, 1000 });
	}

	public void enqueueAltHeavy() {
		setFrameSeqs(1, new int[] { 19, 33, 1 }, new int[] { 250, 850, 1000 });
	}

	public void enqueueAltGuard() {
		setFrameSeqs(1, new int[] { 19, 21, 37, 1 }, new int[] { 250, 300,
				1000, 1000 });
	}

	public void enqueueAltSpecial() {
		setFrameSeqs(1, new int[] { 19, 21, 35, 1 }, new int[] { 250, 300, 1200,
				1000 });
	}

	public void enqueueAltRush() {
		setFrameSeqs(1, new int[] { 29, 1 }, new int[] { 1150, 1000 });
	}

	public void enqueueAltRushPlus() {
		setFrameSeqs(1, new int[] { 29, 31, 1 }, new int[] { 1150, 1000, 1000 });
	}

	public void enqueueAltFinisher() {
		setFrameSeqs(1, new int[] { 19, 21, 23, 41, 1 }, new int[] { 250, 300,
				620, 950, 1000 });
	}

	public void enqueueAltBurst() {
		setFrameSeqs(1, new int[] { 29, 39, 1 }, new int[] { 1150, 1600, 1000 });
	}

	/**
	 * Moves only while the frame is below 7, and idle frames 1/2 first switch to 3/4. The step is
	 * `speedBase * min(frameTime, 70) / 1000` in integer math: at 180 with a 33 ms frame it is
	 * 5940/1000 = 5 pixels, and a 200 ms frame is capped at 12.
	 */
	public void moveUp() {
		if (frames[currentIndex] < 7) {
			if (frames[currentIndex] < 3) {
				setFrame(currentIndex, frames[currentIndex] + 2);
			}
			if (SceneBase.frameTime > 70) {
				setSpriteOffset(currentIndex, getSpriteX(currentIndex),
						getSpriteY(currentIndex) - (speedBase * 70) / 1000);
			} else {
				setSpriteOffset(currentIndex, getSpriteX(currentIndex),
						getSpriteY(currentIndex)
								- (speedBase * SceneBase.frameTime) / 1000);
			}
		}
	}

	/**
	 * Mirror of `moveUp`, adding the same capped step to y.
	 */
	public void moveDown() {
		if (frames[currentIndex] < 7) {
			if (frames[currentIndex] < 3) {
				setFrame(currentIndex, frames[currentIndex] + 2);
			}
			if (SceneBase.frameTime > 70) {
				setSpriteOffset(currentIndex, getSpriteX(currentIndex),
						getSpriteY(currentIndex) + (speedBase * 70) / 1000);
			} else {
				setSpriteOffset(currentIndex, getSpriteX(currentIndex),
						getSpriteY(currentIndex)
								+ (speedBase * SceneBase.frameTime) / 1000);
			}
		}
	}

	/**
	 * Switches to frame 6 unless already there or on a frame of 7 and up, which hits, attacks and
	 * form changes use.
	 */
	public void walkLeft() {
		if ((frames[currentIndex] != 6)
				&& (frames[currentIndex] < 7)) {
			setFrame(currentIndex, 6);
		}
	}

	/**
	 * Same rule as `walkLeft`, with frame 5.
	 */
	public void walkRight() {
		if ((frames[currentIndex] != 5)
				&& (frames[currentIndex] < 7)) {
			setFrame(currentIndex, 5);
		}
	}

	/**
	 * Returns moving frames 3 to 6 to idle and keeps the pair offset: 3 and 5 go to 1, 4 and 6 go
	 * to 2.
	 */
	public void stand() {
		if ((frames[currentIndex] > 2)
				&& (frames[currentIndex] < 7)) {
			setFrame(currentIndex, 1 + (frames[currentIndex] - 1) % 2);
		}
	}

	/**
	 * Drops walk frames 5/6 back to 3/4, keeping the pair offset.
	 */
	public void resetStep() {
		if ((frames[currentIndex] == 5)
				|| (frames[currentIndex] == 6)) {
			setFrame(currentIndex, 3 + (frames[currentIndex] - 1) % 2);
		}
	}

	/**
	 * Starts the switch to form 1 only with full energy while slot 1 is parked. Both slots show
	 * 15/16, and `updateTimers` completes the switch when that animation ends.
	 */
	public void powerUp() {
		if ((energy == maxEnergy) && (frames[1] == 0)
				&& (frames[1] == 0)) {
			setFrame(0, 15 + (frames[currentIndex] - 1) % 2);
			setFrame(1, 15 + (frames[currentIndex] - 1) % 2);
		}
	}

	/**
	 * Puts both slots on 17/18, and `updateTimers` hands control back to form 0 when the animation
	 * ends. `updateTimers` also calls this when form 1 runs dry.
	 */
	public void powerDown() {
		setFrame(0, 17 + (frames[currentIndex] - 1) % 2);
		setFrame(1, 17 + (frames[currentIndex] - 1) % 2);
	}

	/**
	 * From frames below 7 this starts attack 19/20 and sets `changed` so `onEnter` can land a hit.
	 * During an attack it instead queues the next link in `pendingSequence`, keyed by the frame
	 * minus its offset (19 and 20 both give 19). Frame + 2 keeps the offset. Each link needs a
	 * higher `world`, and form 1 unlocks each one a step earlier. For example, with world 2, form
	 * 0 can chain 19, 21, 23 but not 25.
	 */
	public void chooseSkillA() {
		if (frames[currentIndex] < 7) {
			changed = true;
			setFrame(currentIndex, 19 + (frames[currentIndex] - 1) % 2);
		} else {
			if (currentIndex == 0) {
				switch (frames[currentIndex] - ((frames[currentIndex] - 1) % 2)) {
				case 19:
					pendingSequence = frames[currentIndex] + 2;
					break;
				case 21:
					if (world > 1) {
						pendingSequence = frames[currentIndex] + 2;
					}
					break;
				case 23:
					if (world > 2) {
						pendingSequence = frames[currentIndex] + 2;
					}
					break;
				case 25:
					if (world > 3) {
						pendingSequence = frames[currentIndex] + 2;
					}
					break;
				case 29:
					if ((world > 0) && GameProgress.flags[7][0]) {
						pendingSequence = 39 + (frames[currentIndex] - 1) % 2;
					}
					break;
				case 31:
					if ((world > 3) && GameProgress.flags[11][0]) {
						pendingSequence = 41 + (frames[currentIndex] - 1) % 2;
						// Restarts the regen clock, so the first health and energy tick comes only
						// after more than 1000 ms on that frame.
						this.regenTimer = 0;
					}
					break;
				}
			} else {
				switch (frames[currentIndex] - ((frames[currentIndex] - 1) % 2)) {
				case 19:
					pendingSequence = frames[currentIndex] + 2;
					break;
				case 21:
					if (world > 0) {
						pendingSequence = frames[currentIndex] + 2;
					}
					break;
				case 23:
					if (world > 1) {
						pendingSequence = frames[currentIndex] + 2;
					}
					break;
				case 25:
					if (world > 2) {
						pendingSequence = frames[currentIndex] + 2;
					}
					break;
				case 29:
					if ((world > 0) && GameProgress.flags[7][1]) {
						pendingSequence = 39 + (frames[currentIndex] - 1) % 2;
					}
					break;
				}
			}
		}
	}

	/**
	 * Starts attack 29/30 from frames below 7; otherwise it queues a branch. 19 leads to 33; 21
	 * leads to 35 if `flags[9]` is set, else to 37 if `flags[8]` is set; 29 leads to 31; in form
	 * 1, 23 also leads to 41. The `world` threshold and flag column depend on the form. Queued
	 * skills are paid for later, in `useSkill`.
	 */
	public void chooseSkillB() {
		if (frames[currentIndex] < 7) {
			changed = true;
			setFrame(currentIndex, 29 + (frames[currentIndex] - 1) % 2);
		} else {
			if (currentIndex == 0) {
				switch (frames[currentIndex] - ((frames[currentIndex] - 1) % 2)) {
				case 19:
					pendingSequence = 33 + (frames[currentIndex] - 1) % 2;
					break;
				case 21:
					if (world > 2) {
						if (GameProgress.flags[9][0]) {
							pendingSequence = 35 + (frames[currentIndex] - 1) % 2;
						} else if (GameProgress.flags[8][0]) {
							pendingSequence = 37 + (frames[currentIndex] - 1) % 2;
						}
					}
					break;
				case 29:
					if (world > 0) {
						pendingSequence = 31 + (frames[currentIndex] - 1) % 2;
					}
					break;
				}
			} else {
				switch (frames[currentIndex] - ((frames[currentIndex] - 1) % 2)) {
				case 19:
					pendingSequence = 33 + (frames[currentIndex] - 1) % 2;
					break;
				case 21:
					if (world > 1) {
						if (GameProgress.flags[9][1]) {
							pendingSequence = 35 + (frames[currentIndex] - 1) % 2;
						} else if (GameProgress.flags[8][1]) {
							pendingSequence = 37 + (frames[currentIndex] - 1) % 2;
						}
					}
					break;
				case 23:
					if ((world > 3) && GameProgress.flags[11][1]) {
						pendingSequence = 41 + (frames[currentIndex] - 1) % 2;
					}
					break;
				case 29:
					if (world > 2) {
						pendingSequence = 31 + (frames[currentIndex] - 1) % 2;
					}
					break;
				}
			}
		}
	}

	/**
	 * Timers are skipped while frames 11 to 14 show, though `energyTimer` keeps growing then. Form
	 * 1 loses 2 energy per full second. Energy is floored only after going below zero, so from 2
	 * it reaches 0 and stays in form 1. The next second then clamps it and calls `powerDown`.
	 */
	public void updateTimers() {
		this.energyTimer += Actions.stage.frameTicks;
		if ((frames[currentIndex] < 11)
				|| (frames[currentIndex] > 14)) {
			if (currentIndex == 1) {
				if (this.energyTimer >= 1000) {
					this.energyTimer -= 1000;
					this.energy -= 2;
					// With `world` above 1 and `choices[0][0]` set, form 1 also heals 2 per
					// second, up to `maxHealth`.
					if ((world > 1) && GameProgress.choices[0][0]) {
						this.health += 2;
						if (this.health > this.maxHealth) {
							this.health = this.maxHealth;
						}
					}
					if (this.energy < 0) {
						this.energy = 0;
						powerDown();
					}
				}
			} else {
				// Form 0 regains 12 health and 8 energy per second while slot 0 shows 41/42, on
				// top of the base 2 energy every 2000 ms.
				if (frames[0] == (41 + (frames[currentIndex] - 1) % 2)) {
					this.regenTimer += Actions.stage.frameTicks;
					if (this.regenTimer > 1000) {
						this.regenTimer -= 1000;
						this.health += 12;
						this.energy += 8;
						if (this.health > this.maxHealth) {
							this.health = this.maxHealth;
						}
						if (this.energy > this.maxEnergy) {
							this.energy = this.maxEnergy;
						}
					}
				}
				if (this.energyTimer >= 2000) {
					this.energyTimer -= 2000;
					this.energy += 2;
					if (this.energy > this.maxEnergy) {
						this.energy = this.maxEnergy;
					}
				}
			}
		}
		// Once the active animation has finished, form changes and recoveries are settled.
		if (animSprites[currentIndex].getLoops() == 0) {
			if (frames[currentIndex] == 15 + (frames[currentIndex] - 1) % 2) {
				// `currentIndex` changes first, so the offset below is read from slot 1, which
				// `powerUp` set to the same 15/16 as slot 0.
				currentIndex = 1;
				setFrame(0, 0);
				setFrame(1, 1 + (frames[currentIndex] - 1) % 2);
				// Entering form 1 costs 40 energy, or 20 with `world` above 0 and `choices[0][0]`.
				if ((world > 0) && GameProgress.choices[0][0]) {
					this.energy -= 20;
				} else {
					this.energy -= 40;
				}
			} else if (frames[currentIndex] == 17 + (frames[currentIndex] - 1) % 2) {
				currentIndex = 0;
				setFrame(0, 1 + (frames[currentIndex] - 1) % 2);
				setFrame(1, 0);
			} else if ((frames[currentIndex] >= 7)
					&& (frames[currentIndex] <= 10)) {
				setFrame(currentIndex, 1 + (frames[currentIndex] - 1) % 2);
			} else if ((frames[currentIndex] >= 11)
					&& (frames[currentIndex] <= 12)) {
				setFrame(currentIndex, 13 + (frames[currentIndex] - 1) % 2);
			}
		}
	}

	/**
	 * Resolves the active attack for frames 19 to 47 of a shape-2 sprite. While `changed` is set,
	 * each enemy whose bounds collide takes the damage for the current pair and form, and
	 * `changed` is cleared. Later frames of that step therefore hit nothing, but enemies tested
	 * later in the same pass can still be hit. For example, form 0 on frame 28 gives pair 27: 90
	 * damage with `world` above 2 and `choices[2][0]`, else 45.
	 */
	public void onEnter() {
		if ((sprites[currentIndex] 
				.getShape() == 2)
				&& (frames[currentIndex] > 18)
				&& (frames[currentIndex] < 48)) {
			if (changed) {
				animSprites[currentIndex].collisionType = 3;
				if (SceneBase.enemies != null) {
					for (int i = 0; i < SceneBase.enemies 
							.length; i++) {
						if (animSprites[currentIndex].collides(
										SceneBase.enemies[i]
										.getBounds(
										SceneBase.enemies[i]
												.currentIndex,
												0))) {
							changed = false;
							if (currentIndex == 0) {
								switch (frames[currentIndex] - (frames[currentIndex] - 1)
										% 2) {
								case 19:
									SceneBase.enemies[i].takeDamage(15);
									break;
								case 21:
									SceneBase.enemies[i].takeDamage(15);
									break;
								case 23:
									SceneBase.enemies[i].takeDamage(20);
									break;
								case 25:
									SceneBase.enemies[i].takeDamage(25);
									break;
								case 27:
									if ((world > 2)
											&& GameProgress.choices[2][0]) {
										SceneBase.enemies[i].takeDamage(90);
									} else {
										SceneBase.enemies[i].takeDamage(45);
									}
									break;
								case 29:
									SceneBase.enemies[i].takeDamage(25);
									break;
								case 31:
									if ((world > 2)
											&& GameProgress.choices[2][0]) {
										SceneBase.enemies[i].takeDamage(80);
									} else {
										SceneBase.enemies[i].takeDamage(40);
									}
									break;
								case 33:
									SceneBase.enemies[i].takeDamage(55);
									break;
								case 41:
									SceneBase.enemies[i].takeDamage(80);
									break;
								case 43:
									SceneBase.enemies[i].takeDamage(40);
									break;
								}
							} else {
								switch (frames[currentIndex] - (frames[currentIndex] - 1)
										% 2) {
								case 19:
									SceneBase.enemies[i].takeDamage(20);
									break;
								case 21:
									SceneBase.enemies[i].takeDamage(25);
									break;
								case 23:
									SceneBase.enemies[i].takeDamage(35);
									break;
								case 25:
									SceneBase.enemies[i].takeDamage(30);
									break;
								case 27:
									SceneBase.enemies[i].takeDamage(50);
									break;
								case 29:
									SceneBase.enemies[i].takeDamage(30);
									break;
								case 31:
									SceneBase.enemies[i].takeDamage(80);
									break;
								case 33:
									SceneBase.enemies[i].takeDamage(60);
									break;
								case 35:
									SceneBase.enemies[i].takeDamage(200);
									break;
								case 37:
									SceneBase.enemies[i].takeDamage(140);
									break;
								case 41:
									SceneBase.enemies[i].takeDamage(60);
									// Pair 41 in form 1 also returns 8 energy, capped at
									// `maxEnergy`.
									this.energy += 8;
									if (this.energy > this.maxEnergy) {
										this.energy = this.maxEnergy;
									}
									break;
								}
							}
						}
					}
				}
			}
			// When the step's animation ends, form 0's 41/42 chains into 43/44 via
			// `pendingSequence`, and every other attack falls back to idle 1/2.
			if (animSprites[currentIndex].getLoops() == 0) {
				boolean chained = false;
				if ((currentIndex == 0)
						&& (frames[currentIndex] == 41 + (frames[currentIndex] - 1) % 2)) {
					pendingSequence = 43 + (frames[currentIndex] - 1) % 2;
					chained = true;
				}
				if (!chained) {
					setFrame(currentIndex, 1 + (frames[currentIndex] - 1) % 2);
				}
			}
		}
	}

	/**
	 * Processes actions and zones only while this unit's `group` equals `SceneBase.currentId` and
	 * it is not on frames 0 to 2.
	 */
	@Override
	public void updateActors() {
		if (SceneBase.currentId == this.group
				&& (frames[currentIndex] > 2)) {
			processActions();
			processZones();
		}
	}

	/**
	 * Ignored during form changes (frames 15 to 18). Otherwise it drains `cost` energy, floored at
	 * 0, before applying the damage.
	 */
	public void takeHit(int amt, int cost) {
		if ((frames[currentIndex] < 15)
		|| (frames[currentIndex] > 18)) {
			this.energy -= cost;
			if (this.energy < 0) {
				this.energy = 0;
			}
			takeDamage(amt);
		}
	}

	/**
	 * Ignored on frames 15 to 18. Each hit also gives 4 energy, or 12 with `world` above 3 and
	 * `choices[3][0]`, capped. A survivable hit alternates between 7/8 and 9/10, so back-to-back
	 * hits each start a fresh animation. At 0 or below, health is set to 0 and 11/12 is started
	 * only once.
	 */
	@Override
	protected void takeDamage(int amt) {
		if ((frames[currentIndex] < 15)
				|| (frames[currentIndex] > 18)) {
			this.health -= amt;
			if ((world > 3) && GameProgress.choices[3][0]) {
				this.energy += 12;
			} else {
				this.energy += 4;
			}
			if (this.energy > this.maxEnergy) {
				this.energy = this.maxEnergy;
			}
			if (this.health > 0) {
				if (frames[currentIndex] == 7 + (frames[currentIndex] - 1) % 2) {
					setFrame(currentIndex, 9 + (frames[currentIndex] - 1) % 2);
				} else {
					setFrame(currentIndex, 7 + (frames[currentIndex] - 1) % 2);
				}
			} else {
				this.health = 0;
				if (frames[currentIndex] != 11 + (frames[currentIndex] - 1) % 2) {
					setFrame(currentIndex, 11 + (frames[currentIndex] - 1) % 2);
				}
			}
		}
	}

	/**
	 * Shows pose 49/50 with the current pair offset.
	 */
	public void startVictoryPose() {
		setFrame(currentIndex, 49 + (frames[currentIndex] - 1) % 2);
	}
	/**
	 * True only after the dying animation has settled on 13 or 14, not as soon as health reaches
	 * 0.
	 */
	public boolean isDefeated() {
		if ((this.health <= 0)
				&& ((frames[currentIndex] == 13) 
				|| (frames[currentIndex] == 14))) {
			return true;
		}
		return false;
	}

	// Pushes the active sprite back out of the overlapping area.
	@Override
	protected void onHit() {
		boolean pushVertically = false;
		boolean pushHorizontally = false;
		// Relies on `Hitbox.scratchA` and `scratchB` already holding the two boxes; their
		// intersection is written into `overlap`.
		this.overlap.intersectionOf(Hitbox.scratchA, Hitbox.scratchB);
		// An overlap spanning a whole box's width means the boxes are stacked, so the push is
		// vertical. A whole height means a horizontal push. Otherwise the push goes along the
		// thinner side, so a 10x4 overlap moves 4 vertically.
		if ((this.overlap.width == Hitbox.scratchA.width)
				|| (this.overlap.width == Hitbox.scratchB.width)) {
			pushVertically = true;
		} else if ((this.overlap.height == Hitbox.scratchA.height)
				|| (this.overlap.height == Hitbox.scratchB.height)) {
			pushHorizontally = true;
		} else {
			if (this.overlap.width > this.overlap.height) {
				pushVertically = true;
			} else {
				pushHorizontally = true;
			}
		}
		if (pushHorizontally) {
			// The intersection never starts left of `scratchA`. So `scratchA.x` < `overlap.x`
			// moves the sprite left by the overlap width, and equal x moves it right.
			if (Hitbox.scratchA.x < this.overlap.x) {
				animSprites[currentIndex].setX(animSprites[currentIndex].getX()
						- this.overlap.width);
			} else if (Hitbox.scratchA.x == this.overlap.x) {
				animSprites[currentIndex].setX(animSprites[currentIndex].getX()
						+ this.overlap.width);
			}
		}
		if (pushVertically) {
			// Same rule on the y axis, using the overlap height.
			if (Hitbox.scratchA.y < this.overlap.y) {
				animSprites[currentIndex].setY(animSprites[currentIndex].getY()
						- this.overlap.height);
			} else if (Hitbox.scratchA.y == this.overlap.y) {
				animSprites[currentIndex].setY(animSprites[currentIndex].getY()
						+ this.overlap.height);
			}
		}
	}

	public void setClampToView(boolean clamp) {
		this.clampToView = clamp;
	}

	/**
	 * Advances each slot. With a queued sequence, a step first switches the frame to its code. On
	 * later ticks the shape-2 animation runs and the step's limit counts down. The step advances
	 * when the animation finishes or the limit goes negative, and both can happen in one tick.
	 * Without a sequence, a finished animation hands any pending skill to `useSkill`.
	 */
	public void updateAll() {
		if (!isPaused()) {
			for (int i = 0; i < this.count; i++) {
				if (sprites[i] == null)
					continue;
				if ((frameSeqs[i] != null) && (frameIndex[i] >= 0)
						&& (frameIndex[i] < frameSeqs[i].length)) {
					if (frames[i] != frameSeqs[i][frameIndex[i]]) {
						setFrame(i, frameSeqs[i][frameIndex[i]]);
					} else {
						if (sprites[i].getShape() == 2) {
							animSprites[i].advance(SceneBase.frameTime);
							if (animSprites[i].getLoops() == 0) {
								frameIndex[i]++;
							}
						}
						// Checked again because the index may have just moved past the end.
						if (frameIndex[i] < frameSeqs[i].length) {
							frameDelays[i][frameIndex[i]] -= SceneBase.frameTime;
							if (frameDelays[i][frameIndex[i]] < 0) {
								frameIndex[i]++;
							}
						}
					}
				} else if (sprites[i].getShape() == 2) {
					animSprites[i].advance(SceneBase.frameTime);
					if ((animSprites[i].getLoops() == 0)
							&& (pendingSequence != -1)) {
						useSkill(i);
					}
				}
			}
		}
	}

	/**
	 * Pays the queued skill's energy cost and starts it on the slot, or drops it when energy is
	 * short; `pendingSequence` is cleared either way. Form 0: 33 and 37 cost 25, 35 costs 30, 39
	 * costs 20. Form 1: 33 costs 5, 35 and 41 cost 30, 37 costs 15, 39 costs 10. Other links are
	 * free. For example, form 0 with 22 energy and pending 34 looks up 33, needs 25 and is
	 * dropped.
	 */
	public void useSkill(int index) {
		boolean beginSequence = true;
		if (currentIndex == 0) {
			switch (pendingSequence - (frames[currentIndex] - 1) % 2) {
			case 33:
				if (this.energy >= 25) {
					this.energy -= 25;
				} else {
					beginSequence = false;
				}
				break;
			case 35:
				if (this.energy >= 30) {
					this.energy -= 30;
				} else {
					beginSequence = false;
				}
				break;
			case 37:
				if (this.energy >= 25) {
					this.energy -= 25;
				} else {
					beginSequence = false;
				}
				break;
			case 39:
				if (this.energy >= 20) {
					this.energy -= 20;
				} else {
					beginSequence = false;
				}
				break;
			}
		} else {
			switch (pendingSequence - (frames[currentIndex] - 1) % 2) {
			case 33:
				if (this.energy >= 5) {
					this.energy -= 5;
				} else {
					beginSequence = false;
				}
				break;
			case 35:
				if (this.energy >= 30) {
					this.energy -= 30;
				} else {
					beginSequence = false;
				}
				break;
			case 37:
				if (this.energy >= 15) {
					this.energy -= 15;
				} else {
					beginSequence = false;
				}
				break;
			case 39:
				if (this.energy >= 10) {
					this.energy -= 10;
				} else {
					beginSequence = false;
				}
				break;
			case 41:
				if (this.energy >= 30) {
					this.energy -= 30;
				} else {
					beginSequence = false;
				}
				break;
			}
		}
		if (beginSequence) {
			// Sets `changed` so `onEnter` can land a hit with the new step. The frame is written
			// directly and the sprite is told which sequence to play.
			changed = true;
			frames[index] = pendingSequence;
			pendingSequence = -1;
			animSprites[index].setSequence(frames[index]);
		} else {
			pendingSequence = -1;
		}
	}
	/**
	 * Animations and queued skills advance before the timers can switch forms, and `onEnter` then
	 * judges hits on this tick's frame. The active x is clamped to the range from 0 (or
	 * `segmentEnds[id-1]`) up to `segmentEnds[id]`. The slot parked at frame 0 is then moved onto
	 * the other, so a form switch starts in place.
	 */
	@Override
	public void updateFrames() {
		updateAll();
		updateTimers();
		updateActors();
		onEnter();
		if (this.clampToView) {
			if (animSprites[currentIndex].getX() < (SceneBase.currentId == 0 ? 0
					: segmentEnds[SceneBase.currentId - 1])) {
				animSprites[currentIndex].setX(SceneBase.currentId == 0 ? 0
						: segmentEnds[SceneBase.currentId - 1]);
			} else if (animSprites[currentIndex].getX() > segmentEnds[SceneBase.currentId]) {
				animSprites[currentIndex].setX(segmentEnds[SceneBase.currentId]);
			}
		}
		if (frames[0] != 0) {
			animSprites[1].setX(animSprites[0].getX());
			animSprites[1].setY(animSprites[0].getY());
		} else {
			animSprites[0].setX(animSprites[1].getX());
			animSprites[0].setY(animSprites[1].getY());
		}
	}

}
