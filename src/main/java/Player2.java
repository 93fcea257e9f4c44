/*
 * Animates and moves a player sprite one tick at a time: each frame the game calls moveGround or
 * moveAir with the requested horizontal move and vertical speed, then applies the returned
 * horizontal distance. A private state byte plus frameIndex, frameToggle and frameStep carry each
 * animation across calls, and takeHit stores a knockback that the next move call consumes.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Player2 extends Sprite {

	public boolean active, facingRight, attacking, throwing, canMove, landed,
			crouching, grounded, turning, stunned;
	public int frameIndex = 0, frameToggle, frameStep, reach, speed, energy,
			hitCount, lives, knockbackDirection, coins, turnStep = 1;
	/**
	 * State codes used here: 1 ground, 2 to 4 airborne poses, 5 ground attack, 6 air attack, 7
	 * throw, 8 knockback, 9 death, 10 crouch, 11 turn.
	 */
	private byte state;

	public Player2(Image img, int width, int height) {
		super(img, width, height);
		this.frameToggle = 1;
		this.grounded = true;
		this.turning = false;
		this.stunned = false;
		this.coins = 0;
		this.state = 1;
		this.speed = 4;
		this.crouching = this.attacking = this.throwing = false;
		this.canMove = true;
		this.knockbackDirection = 0;
		this.active = false;
		this.setVisible(true);
		this.reach = 35;
	}

	public final void respawn() {
		facingRight = true;
		setFrame(1);
		this.setPosition(32, 48);
		landed = false;
	}

	/**
	 * setTransform pivots on the reference pixel and can shift the top-left corner, so the saved
	 * position is restored to keep the sprite in place.
	 */
	private void applyFacing() {
		int ax = getX();
		int ay = getY();
		if (facingRight) {
			setTransform(TRANS_NONE);
		} else {
			setTransform(TRANS_MIRROR);
		}
		this.setPosition(ax, ay);
	}

	/**
	 * Branches are checked in priority order: vertical speed, knockback, crouch, throw, attack,
	 * then walking.
	 */
	public final int moveGround(int inputMovement, int verticalSpeed) {
		applyFacing();
		int moveX = inputMovement;
		canMove = true;
		if (verticalSpeed != 0) {
			state = 2;
			setFrame(16);
		} else {
			// A pending knockback is consumed once as a 4-pixel push, then frame 44 is held one
			// more tick. State 8 ends only on a tick with zero input; until then canMove stays
			// false, but the input is still returned as movement.
			if ((knockbackDirection != 0) || (state == 8)) {
				canMove = false;
				if (knockbackDirection != 0) {
					frameIndex = 0;
					moveX = 4;
					if (knockbackDirection == -1) {
						moveX = -4;
					}
					state = 8;
					setFrame(44);
					knockbackDirection = 0;
				} else if (frameIndex < 1) {
					frameIndex++;
					setFrame(44);
				} else if (moveX == 0) {
					state = 1;
					frameIndex = 0;
					setFrame(2);
				}
			} else {
				if (crouching || (state == 10)) {
					moveX = 0; //can't move while in crouch animation :-)
					if (crouching && (state == 10)) {
						// The first crouch tick only switches to state 10; later ticks show frame
						// 52 once, then frame 53.
						if (frameIndex++ < 1) {
							setFrame(52);
						} else {
							setFrame(53);
						}
					} else if (crouching) {
						state = 10;
						frameIndex = 0;
					} else {
						state = 1;
						frameIndex = 0;
						setFrame(0);
					}
				} else {
					if (throwing || (state == 7)) {
						moveX = 0; //can't move while in throw animation :-)
						if (throwing) {
							frameIndex = 0;
							frameToggle = 0;
							state = 7;
							setFrame(36);
						} else if (frameIndex < 7) {
							frameIndex++;
							setFrame(frameIndex + 36);
						} else {
							state = 1;
							frameIndex = 0;
							setFrame(2);
						}
					} else {
						if (attacking || (state == 5)) {
							if (attacking) {
								frameStep = 1;
								frameToggle = 0;
								frameIndex = 0;
								state = 5;
								if (facingRight) {
									moveX = 4;
								} else {
									moveX = -4;
								}
								setFrame(20);
							} else if (frameIndex < 7) {
								// Frame 25 is held for two ticks. Indices 0 to 5 give frames 20 to
								// 25, index 5 repeats, indices 6 and 7 give frames 26 and 27, and
								// the next tick returns to state 1.
								if (frameToggle == 0) {
									if (getFrame() == 25) {
										frameStep = 0;
										frameToggle = 1;
									}
								} else {
									frameStep = 1;
								}
								frameIndex += frameStep;
								setFrame(frameIndex + 20);
							} else {
								state = 1;
								frameIndex = 0;
								setFrame(2);
							}
						} else {
							if (state != 1) {
								frameIndex = 0;
								state = 1;
							}
							// Inputs beyond 4 in either direction use frames 8 to 15, and smaller
							// ones use frames 0 to 7.
							if (inputMovement < -4) {
								setFrame(frameIndex + 8);
								facingRight = false;
							} else if ((inputMovement >= -4) && (inputMovement < 0)) {
								setFrame(frameIndex);
								facingRight = false;
							} else if (inputMovement == 0) {
								setFrame(2);
							} else if ((inputMovement > 0) && (inputMovement <= 4)) {
								setFrame(frameIndex);
								facingRight = true;
							} else if (inputMovement > 4) {
								setFrame(frameIndex + 8);
								facingRight = true;
							}
							// frameIndex advances every second call and wraps after 7, even while
							// idle on frame 2.
							if (frameToggle == 0) {
								frameIndex++;
							}
							frameToggle = (frameToggle + 1) % 2;
							if (frameIndex > 7) {
								frameIndex = 0;
							}
						}
					}
				}
			}
		}
		return moveX;
	}

	public final int moveAir(int inputMovement, int verticalSpeed) {
		applyFacing();
		int moveX = inputMovement;
		canMove = true;
		if ((knockbackDirection != 0) || (state == 8)) {
			canMove = false;
			if (knockbackDirection != 0) {
				frameIndex = 0;
				moveX = 6;
				if (knockbackDirection == -1) {
					moveX = -6;
				}
				state = 8;
				setFrame(44);
				knockbackDirection = 0;
			} else if (frameIndex < 1) {
				frameIndex++;
				setFrame(44 + frameIndex);
			} else if (moveX == 0) {
				state = 2;
				frameIndex = 0;
				setFrame(18);
			}
		} else {
			if (!turning && (throwing || attacking || (state == 6))) {
				if (inputMovement > 0) {
					facingRight = true;
				} else if (inputMovement < 0) {
					facingRight = false;
				}
				if (throwing || attacking) {
					frameStep = 1;
					frameToggle = 0;
					frameIndex = 0;
					state = 6;
					setFrame(28);
				} else if (frameIndex < 7) {
					if (frameToggle == 0) {
						if (getFrame() == 25) {
							frameStep = 0;
							frameToggle = 1;
						}
					} else {
						frameStep = 1;
					}
					frameIndex += frameStep;
					setFrame(frameIndex + 28);
				} else {
					state = 1;
					frameIndex = 0;
					setFrame(18);
				}
			} else if (turning) {
				// turning is cleared on each turn tick, so the caller must set it again to
				// continue the turn.
				turning = false;
				if (state != 11) {
					frameIndex = 0;
					frameToggle = 0;
					turnStep = 1;
					state = 11;
					setFrame(54);
				} else {
					// Frames 54 to 56 play forward then back, two ticks each, and stay frozen
					// while verticalSpeed is -1. Stepping past index 2 flips facingRight.
					if (verticalSpeed != -1) {
						if (frameToggle == 0) {
							frameIndex += turnStep;
						}
						frameToggle = (frameToggle + 1) % 2;
						if (turnStep < 0) {
							if (frameIndex < 0) {
								frameIndex = 0;
								turnStep = 1;
							}
						} else {
							if (frameIndex > 2) {
								frameIndex = 2;
								turnStep = -1;
								facingRight = !facingRight;
							}
						}
						setFrame(frameIndex + 54);
					}
				}
			} else {
				if (inputMovement > 0) {
					facingRight = true;
				} else if (inputMovement < 0) {
					facingRight = false;
				}
				// When stunned at vertical speed -11, only frame 18 is set and the state is kept.
				if (!stunned || (verticalSpeed != -11)) {
					if (verticalSpeed < 0) {
						state = 2;
						setFrame(16);
					} else if (verticalSpeed > 1) {
						state = 4;
						setFrame(18);
					} else {
						state = 3;
						setFrame(17);
					}
				} else {
					setFrame(18);
				}
			}
		}
		return moveX;
	}

	public final int getCenterX() {
		return getX() + 16;
	}

	public final int getCenterY() {
		return getY() + 16;
	}

	/**
	 * distance must be below reach: with the default reach of 35, a distance of 34 hits and 35
	 * does not.
	 */
	public final boolean canHit(int distance) {
		if ((state != 5) && (state != 6)) {
			return false;
		}
		if (state == 5) {
			if ((distance < reach) && (getFrame() == 25)) {
				return true;
			}
		}
		else if (state == 6) {
			if ((distance < reach) && (getFrame() == 32)) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Returns -1 at 0 energy or less and 0 while canMove is false. Otherwise it returns 1 after
	 * costing 5 energy, so 3 energy becomes -2.
	 */
	public final int takeHit(boolean toTheRight) {
		if (energy <= 0) {
			return -1;
		}
		if (canMove) {
			if (toTheRight) {
				knockbackDirection = 1;
			} else {
				knockbackDirection = -1;
			}
			energy -= 5;
			return 1;
		}
		return 0;
	}

	/**
	 * Frame 44 shows for one call and frames 45 to 51 for two calls each, then frameIndex counts
	 * on by one per call. From a fresh start, the 38th call is the first to return true.
	 */
	public final boolean playDeathAnimation() {
		if (state != 9) {
			state = 9;
			setFrame(44);
			frameIndex = 0;
			frameToggle = 0;
		}
		if (frameIndex <= 7) {
			setFrame(44 + frameIndex);
			if (frameToggle == 0) {
				frameIndex++;
			}
			frameToggle = (frameToggle + 1) % 2;
		} else {
			frameIndex++;
		}
		if (frameIndex > 30) {
			return true;
		}
		return false;
	}

	public final boolean canBeHit() {
		if ((state != 5) && (state != 6)) {
			return true;
		}
		return false;
	}

	public final boolean isTurning() {
		if (state == 11) {
			return true;
		}
		return false;
	}
}
