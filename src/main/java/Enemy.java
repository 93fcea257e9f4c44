/*
 * An enemy sprite whose behaviour code, set by setState, chooses its timing values, which flags it
 * may raise and how it animates, moves and attacks. Each frame the caller feeds target data
 * through faceTarget, canStrike and tryAttack, which set the charging and attacking flags. animate
 * then reads those flags to choose one animation routine. The routines share currentFrame,
 * tickCounter and delayCounter, so counts carry over when the mode changes. Positions are kept
 * both on screen and in world space, where world space is screen position plus the viewport offset
 * passed to placeAt and moveTo. setFrames and, for attacking states, spawnEffect must be called
 * before animate runs.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Enemy extends Sprite
{
    /**
     * Behaviour code from setState; only 120 to 127 set anything, and any other value leaves
     * canAttack, alwaysFlip and stationary false.
     */
    private int state;

    // Frame range constants for sprite sheet animation layout
    private int frameStart, frameRange;
    private int attackStart, attackCount;
    private int hitStart, hitCount;
    private int strikeFrame, releaseFrame;
    private int deathStart, deathCount;
    private int offsetX;
    private int offsetY;

    // Combat and movement tuning
    private int reachRange;
    private int attackRange;
    private int velocityX;

    // Current animation frame and timing counters
    private int currentFrame;
    private int tickCounter;
    private int delayCounter;
    private int animSpeed;
    private int frameDelay;
    private int actionLength;
    private int altFrameDelay;

    // Half-dimensions used for hitbox center calculations
    private int halfWidth;
    private int halfHeight;

    // AI behavior flags
    public boolean onScreen;
    private boolean chasing;
    public boolean targetOnRight;
    public boolean dying;
    public boolean facingRight;
    public boolean attacking;
    public boolean charging;
    private boolean canAttack;
    private boolean alwaysFlip;
    private boolean stationary;

    /**
     * Null until spawnEffect runs; animateHit dereferences it in states 120, 121, 125, 126 and
     * 127, so those states need spawnEffect first.
     */
    public Projectile effect;

    // World coordinates ( screen pos + screen viewport pos)
    public int worldX;
    public int worldY;

    /**
     * World x passed in by the caller at the last flip in flipIfNeeded; faceTarget compares the
     * enemy and the target against it to decide whether to turn around.
     */
    private int turnPoint;

    public boolean hitLanded;
    /**
     * Horizontal distance from the sprite centre to targetX, always non-negative, written by
     * faceTarget and read by canStrike and tryAttack.
     */
    public int distanceToTarget;

    /**
     * Used as the step size in walk and also as the countdown in animateDeath, which resets it to
     * 4 when the death animation ends.
     */
    public int speed;
    public int spriteWidth;
    public int spriteHeight;

    public int health;
    public int maxHealth;

    /**
     * The sprite starts hidden until updateVisibility finds it inside the screen; the half sizes
     * come from shifts, so a 24-pixel frame gives halfWidth 12.
     */
    public Enemy(Image image, int frameWidth, int frameHeight, int velocityX, int reachRange, int attackRange, int health, int maxHealth)
    {
        super(image, frameWidth, frameHeight);
        this.setVisible(false);
        this.health = health;
        this.maxHealth = maxHealth;
        this.velocityX = velocityX;
        this.reachRange = reachRange;
        this.attackRange = attackRange;
        this.spriteWidth = super.getWidth();
        this.spriteHeight = super.getHeight();
        this.halfWidth = spriteWidth >> 1;
        this.halfHeight = spriteHeight >> 1;
        effect = null;
        facingRight = true;
        onScreen = false;
        dying = false;
        hitLanded = false;
        attacking = false;
        chasing = false;
        speed = 4;
        turnPoint = 0;
        distanceToTarget = 0;
        currentFrame = 0;
        delayCounter = 0;
        tickCounter = 0;
        frameDelay = 0;
        altFrameDelay = 0;
    }

    // Initializes AI parameters (speed, range, facing direction) for the given behavior state
    public final void setState(int state)
    {
        canAttack = false;
        alwaysFlip = false;
        stationary = false;
        this.state = state;
        switch (state) {
            case 120:
                animSpeed = 1;
                frameDelay = 2;
                actionLength = 15;
                altFrameDelay = 1;
                // Starting at actionLength means the first shot comes after one warm-up call in
                // animateHit, not after a full period.
                tickCounter = actionLength;

                canAttack = true;
                alwaysFlip = true;
                return;

            case 121:
                animSpeed = 1;
                frameDelay = 2;

                actionLength = 20;
                altFrameDelay = 2;
                tickCounter = actionLength;

                canAttack = true;
                return;

            case 122:
                animSpeed = 5;
                frameDelay = 1;
                stationary = true;
                return;

            case 123:
                animSpeed = 4;
                frameDelay = 3;
                return;

            case 124:
                animSpeed = 8;
                frameDelay = 4;
                return;

            case 125:
                // Turret states fix the facing direction and set attacking at once, so animate
                // sends every call to animateHit, where these states never clear the flag.
                this.facingRight = true;

                actionLength = 30;
                altFrameDelay = 0;
                tickCounter = actionLength;

                canAttack = true;
                stationary = true;
                attacking = true;
                return;

            case 126:
                this.facingRight = false;

                actionLength = 30;
                altFrameDelay = 0;
                tickCounter = actionLength;

                canAttack = true;
                stationary = true;
                attacking = true;
                return;

            case 127:
                animSpeed = 1;
                frameDelay = 2;

                actionLength = 15;
                altFrameDelay = 2;
                tickCounter = actionLength;

                canAttack = true;
            default:
                return;
        }
    }

    // Spawns a new projectile effect sprite for this enemy
    public final void spawnEffect(Image image, int frameWidth, int frameHeight, int speed)
    {
        this.effect = new Projectile(image, frameWidth, frameHeight, speed);
        // The projectile is added to the shared GameCanvas.layers list at index 3 so it is drawn
        // with the scene.
        GameCanvas.layers.insert(this.effect, 3);
    }

    // Sets the frame index ranges for the enemy's animation states
    public final void setFrames(int frameStart, int frameRange, int attackStart, int attackCount, int hitStart, int hitCount, int deathStart, int deathCount, int strikeFrame, int releaseFrame)
    {

        this.frameStart = frameStart;
        this.frameRange = frameRange;
        this.attackStart = attackStart;
        this.attackCount = attackCount;
        this.strikeFrame = strikeFrame;
        this.hitStart = hitStart;
        this.hitCount = hitCount;
        this.releaseFrame = releaseFrame;
        this.deathStart = deathStart;
        this.deathCount = deathCount;

        // Shows the first walk frame at once, before any animate call.
        super.setFrame(this.frameStart);
    }

    // Shifts the enemy by the change in offset and updates its world coordinates
    public final void moveTo(int x, int y)
    {
        // Moving by the old offset minus the new one keeps the enemy fixed in the world while the
        // viewport scrolls: offset 100 to 110 moves the sprite 10 left, and worldX stays the same.
        move(this.offsetX - x, this.offsetY - y);
        offsetX = x;
        offsetY = y;
        worldX = x + this.getX();
        worldY = y + this.getY();
        checkOnScreen();
    }

    // Initializes the enemy's position and offset
    public final void placeAt(int x, int y, int offsetX, int offsetY)
    {
        // Raises the sprite so its bottom lines up with the bottom of a 32-pixel row starting at
        // y; for a sprite 48 high, the top is set to y-16.
        this.setPosition(x, y - ((spriteHeight) - 32));
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.worldX = offsetX + this.getX();
        this.worldY = offsetY + this.getY();
    }

    // Updates the sprite transform flag to mirror horizontally based on facing direction
    public final void updateTransform()
    {
        // Sprite.setTransform can shift the sprite's position, so the position is saved first and
        // restored after mirroring.
        int x = this.getX();
        int y = this.getY();
        if (facingRight) {
            this.setTransform(TRANS_NONE);
        } else {
            this.setTransform(TRANS_MIRROR);
        }
        this.setPosition(x, y);
    }

    // State machine: advances the enemy animation based on its current behavior state
    public final void animate()
    {
        // Modes are checked in priority order: state 122 always cycles, then dying, then charging
        // (wind-up), then attacking, and otherwise the walk cycle.
        updateTransform();
        if (state == 122) {
            animateCycle(frameStart);
            return;
        }

        if (dying) {
            animateDeath(deathStart, deathCount);
            return;
        }
        if (charging) {
            animateAttack(attackStart, attackCount);
            return;
        }
        if (attacking) {
            animateHit(hitStart, hitCount, releaseFrame);
            return;
        }

        animateRange(frameStart, frameRange);
    }

    // Loops through a three-frame cyclic animation (used by state 122)
    private void animateCycle(int start)
    {
        if (currentFrame == start) {
            // Each call while a frame is shown counts one tick. Frames are held for about
            // 2×animSpeed+1, animSpeed+1 and 3×animSpeed+1 calls; with animSpeed 5 that is 11, 6
            // and 16 calls.
            if (tickCounter > (animSpeed << 1)) {
                currentFrame = start + 1;
                tickCounter = 0;
            }

        } else if (currentFrame == start + 1) {
            if (tickCounter > animSpeed) {
                currentFrame = start + 2;
                tickCounter = 0;
            }

        } else if (currentFrame == start + 2) {
            if (tickCounter > ((animSpeed << 1) + animSpeed)) {
                currentFrame = start;
                tickCounter = 0;
            }
        }

        tickCounter++;
        super.setFrame(currentFrame);
    }

    // Animates the movement cycle; does nothing if the enemy has no horizontal velocity
    private void animateRange(int start, int count)
    {
        if (velocityX == 0) {
            return;
        }

        // After the last frame, currentFrame equals start+count, so the next call wraps back to
        // start.
        if (currentFrame < start || currentFrame >= start + count)
            currentFrame = start;

        // A frame is held for frameDelay+1 calls; with frameDelay 2, each walk frame lasts 3
        // calls.
        if (delayCounter == 0) {
            super.setFrame(currentFrame++);
            delayCounter = frameDelay;
        } else {
            delayCounter--;
        }
    }

    // Animates the attack wind-up animation, then clears the charging flag
    private void animateAttack(int start, int count)
    {
        // Shows the first wind-up frame for animSpeed+1 calls, then steps through the frames.
        // charging is cleared once currentFrame has passed the last frame, which ends wind-up mode
        // in animate.
        if (tickCounter > animSpeed) {
            if (currentFrame == start + count) {
                charging = false;
                tickCounter = 0;
            }

            if (currentFrame < start || currentFrame >= start + count)
                currentFrame = start;

            if (delayCounter == 0) {
                super.setFrame(currentFrame++);
                delayCounter = frameDelay;
            } else {
                delayCounter--;
            }
        } else {
            tickCounter++;
            super.setFrame(start);
        }
    }

    // Animates the hit frames and fires the projectile effect on the release frame
    private void animateHit(int start, int count, int releaseFrame)
    {
        // Cleared on each call, so it is true only on the call where the release frame was just
        // shown.
        hitLanded = false;

        switch (state) {
            case 120:
                // attacking is cleared at once, so this routine runs again only when tryAttack
                // sets the flag. tickCounter carries the wait between calls.
                attacking = false;
                if (tickCounter > actionLength) {
                    if (currentFrame == start + count)
                        tickCounter = 0;

                    if (currentFrame < start || currentFrame >= start + count)
                        currentFrame = start;

                    if (delayCounter == 0) {
                        super.setFrame(currentFrame++);
                        delayCounter = altFrameDelay;

                    } else {
                        delayCounter--;
                    }

                    // The check uses the frame actually displayed, so it can only match on a call
                    // where the delay countdown let the frame advance.
                    if (this.getFrame() == releaseFrame) {
                        this.effect.launch(facingRight, 0, 7, worldX, worldY);
                        hitLanded = true;
                        return;
                    }

                } else {
                    tickCounter++;
                    super.setFrame(start);
                }
            break;

            case 121:
            case 127:
                attacking = false;
                if (tickCounter > actionLength) {
                    if (currentFrame == start + count)
                        tickCounter = 0;

                    if (currentFrame < start || currentFrame >= start + count)
                        currentFrame = start;

                    if (delayCounter == 0) {
                        super.setFrame(currentFrame++);
                        delayCounter = altFrameDelay;

                    } else {
                        delayCounter--;
                    }

                    if (this.getFrame() == releaseFrame) {
                        hitLanded = true;
                        int x = 0;

                        // The second launch argument is 0 when facing left and the projectile's
                        // width when facing right.
                        if (this.facingRight)
                            x = this.effect.width;

                        this.effect.launch(this.facingRight, x, 4, this.worldX, this.worldY);
                        return;
                    }

                } else {
                    tickCounter++;
                    super.setFrame(start);
                }
            break;

            case 125:
            case 126:
                // Turrets fire on a fixed timer whatever the target does. With actionLength 30,
                // the counter restarts at 1 after each shot and reaches 31 thirty calls later, so
                // they fire once every 31 calls.
                if (tickCounter > actionLength) {
                    tickCounter = 0;
                    int x = -7;
                    if (this.facingRight)
                        x = 7 + this.effect.width;

                    this.effect.launch(this.facingRight, x, 2, this.worldX, this.worldY);
                }
                tickCounter++;

            case 122:
            case 123:
            case 124:
            default:
                return;
        }
    }

    // Plays the death animation by stepping through death frames until the speed counter runs out
    private void animateDeath(int start, int count)
    {
        // Entered from a frame below deathStart, the first call jumps to deathStart without
        // counting. After that each call decrements speed and clamps to the last death frame. From
        // speed 4 with deathStart 10 and deathCount 3, the frames shown are 10, 11, 12, 12 and 12,
        // after which dying is cleared and speed is set back to 4.
        int lastFrame = 0;

        if (currentFrame < start) {
            currentFrame = start;
        } else {
            lastFrame = start + count - 1;
            if (currentFrame > lastFrame) {
                currentFrame = lastFrame;
            }

            speed--;
        }

        super.setFrame(currentFrame++);

        if (speed == 0) {
            dying = false;
            speed = 4;
            currentFrame = 0;
        }
    }

    private void checkOnScreen()
    {
        // Uses a 32-pixel margin beyond the screen, wider than the bounds in updateVisibility, so
        // onScreen can be true while the sprite is still hidden.
        onScreen = getX() <= GameCanvas.screenWidth + 32
                && getX() >= -spriteWidth - 32
                && getY() <= GameCanvas.screenHeight + 32
                && getY() >= -spriteHeight - 32;
    }

    // Toggles visibility based on whether the enemy is within the visible screen bounds
    public final void updateVisibility()
    {
        this.setVisible(this.getX() < GameCanvas.screenWidth
                && this.getX() > -this.spriteWidth
                && this.getY() < GameCanvas.screenHeight
                && this.getY() > -this.spriteHeight);
    }

    // Flips the enemy to face the opposite direction and records the turn point for range-based logic
    public final void flipIfNeeded(boolean blocked, boolean bounds, int turnPoint)
    {
        boolean shouldFlip = false;

        // With alwaysFlip, set only by state 120, the bounds flag is ignored and only a block
        // turns the enemy. In every case the sprite then moves by velocityX.
        if (alwaysFlip) {
            shouldFlip = blocked;
        } else {
            shouldFlip = (blocked || bounds);
        }

        if (shouldFlip) {
            velocityX = -velocityX;
            facingRight = !facingRight;
            this.turnPoint = turnPoint;
        }

        move(velocityX, 0);
    }

    // Moves the enemy by its speed (leftward when facing right, rightward otherwise), unless blocked by terrain or bounds
    public final void walk(boolean blocked, boolean bounds)
    {
        boolean shouldWalk = false;

        // Here a true flag cancels the step; the enemy moves only when neither counted condition
        // holds.
        if (alwaysFlip) {
            shouldWalk = blocked;
        } else {
            shouldWalk = (blocked || bounds);
        }

        if (!shouldWalk) {
            if (facingRight) {
                move(-speed, 0);
                return;
            } else {
                move(speed, 0);
                return;
            }
        }
    }

    // Returns the X coordinate of this enemy's visual center
    public final int getCenterX()
    {
        return this.getX() + halfWidth;
    }

    // Returns the Y coordinate of this enemy's visual center
    public final int getCenterY()
    {
        return this.getY() + halfHeight;
    }

    // Returns true if the enemy is in a state where it can safely move
    public final boolean canMove()
    {
        // Zero velocity marks an enemy that never walks, so it never reports that it can move.
        if (velocityX == 0) {
            return false;
        }

        if (charging) {
            return false;
        }

        if (attacking) {
            return false;
        }

        return true;
    }

    // Determines facing direction and chase state based on the target's X position
    public final void faceTarget(int targetX, int targetWidth)
    {
        int centerX = getCenterX();
        int distX = targetX - centerX;

        // chasing becomes true only when the target is behind the enemy. While it is set,
        // canStrike returns false and tryAttack does nothing, unless canStrike's earlier
        // close-range check for mobile enemies has already returned.
        chasing = false;

        if (distX > 0) {
            this.distanceToTarget = distX;
            this.targetOnRight = true;

            // Facing left with the target on the right, the enemy turns if it is already right of
            // turnPoint or if the target's right edge is still left of turnPoint.
            if (!this.facingRight) {
                this.chasing = true;

                if (worldX > turnPoint) {
                    flipDirection();
                    return;
                }

                if (targetX + targetWidth < turnPoint) {
                    flipDirection();
                    return;
                }
            }

        } else {
            this.distanceToTarget = -distX;
            this.targetOnRight = false;

            if (this.facingRight) {
                this.chasing = true;

                if (worldX < turnPoint) {
                    flipDirection();
                    return;
                }

                if (targetX + targetWidth > turnPoint) {
                    flipDirection();
                    return;
                }
            }
        }
    }

    private void flipDirection()
    {
        this.velocityX = -velocityX;
        this.facingRight = !this.facingRight;
    }

    // Returns true if the enemy's hitbox vertically overlaps with the target's Y range
    public final boolean overlapsVertically(int targetY, int targetHeight)
    {
        // Turret states force targetOnRight to the side they face and never report vertical
        // overlap. takeDamage uses targetOnRight to decide which side a hit must come from.
        if (state == 126) {
            this.targetOnRight = false;
            return false;
        }

        if (state == 125) {
            this.targetOnRight = true;
            return false;
        }

        return targetY + targetHeight > getY() && targetY < getY() + spriteHeight;
    }

    // Returns true if the enemy is in range and its frame matches the strike frame for dealing damage
    public final boolean canStrike(boolean alternateStrike)
    {
        if (state == 126 || state == 125) {
            return false;
        }

        // Within 2 pixels, a mobile enemy leaves the result to the caller's flag and skips the
        // chasing and frame checks.
        if (this.distanceToTarget < 2 && !this.stationary)
            return alternateStrike;

        if (this.chasing)
            return false;

        // Inside reachRange, the enemy starts its wind-up unless it is dying. Damage counts only
        // while the displayed frame is strikeFrame, or for state 122 also the frame after it.
        if (this.distanceToTarget < reachRange) {
            if (!dying)
                charging = true;

            if (state == 122) {
                if (this.getFrame() == strikeFrame || this.getFrame() == strikeFrame + 1)
                    return true;

                return false;
            } else {
                if (this.getFrame() == strikeFrame)
                    return true;

                return false;
            }
        } else {
            return false;
        }
    }

    // Starts an attack if the enemy isn't chasing, is stationary or at least 64 pixels away,
    // and the target is inside the attack range threshold
    public final void tryAttack()
    {
        if (!canAttack)
            return;

        if (this.chasing)
            return;

        // Mobile enemies attack only from a distance band: with attackRange 100, the target must
        // be 64 to 99 pixels away. Stationary enemies need only be inside attackRange.
        if (!this.stationary && this.distanceToTarget < 64)
            return;

        if (this.distanceToTarget < attackRange) {
            attacking = true;
        }
    }

    // Applies damage if the attacker is facing this enemy; returns true if a hit lands
    public final boolean takeDamage(boolean facingTarget, int damage)
    {
        // Stationary enemies cannot be damaged.
        if (stationary)
            return false;

        // A hit counts only when facingTarget differs from targetOnRight: facingTarget true needs
        // the target on the left, and false needs it on the right.
        if (facingTarget && this.targetOnRight)
            return false;

        if (!facingTarget && !this.targetOnRight)
            return false;

        // A dying enemy still reports the hit but loses no health. Health is not clamped, so it
        // can drop below zero.
        if (!dying) {
            charging = false;
            health -= damage;
        }

        return true;
    }

    // Returns true if the enemy has an active, visible projectile effect
    public final boolean isEffectVisible()
    {
        // States that cannot attack return false without touching effect.
        if (!canAttack)
            return false;

        return effect.isVisible();
    }
}
