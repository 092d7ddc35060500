package unnamed;

/**
 * Spawns opponent units into the lanes and drives the movement and
 * turn/animation state of one playerSprite.
 */
public final class UnitController {

    /** x of a unit that is off the board. */
    private static final int OFFSCREEN_X = -999;

    /** Spawn tick accumulator, compared against ANIMAL_STATS[type][7]. */
    public       int     elapsed      = 0;
    /** While set, movement is 1.5x faster and the standing animation does not end. */
    public static boolean  speedBoost   = false;
    /** Set to 20 whenever a unit is placed in a lane. */
    public byte    cooldown     = 0;
    public short   throwDelay   = 0;
    public Fighter playerSprite = null;
    /**
     * Starts at 0; tick moves the fighter only while this is 2 or 3.
     */
    public byte    heldDirection; // 2 = left, 3 = right

    /**
     * Starts at 0, so the first left-key frame while flipped skips the entry step of
     * leftWhileFlipped and acts at once.
     */
    private byte  turnCase    = 0; // last direction/facing case run by onDirectionKey
    /**
     * Shared by all four cases. The entry steps of cases 0 and 3 keep it while it is still above
     * ANIMAL_STATS[..][6].
     */
    private short counter     = 0; // frame counter for the current animation phase

    public UnitController(Fighter fighter, byte mode) {
        this.playerSprite  = fighter;
        this.elapsed  = 0;
        // speedBoost is static, so creating any controller clears it for every controller.
        speedBoost  = false;
    }

    //  One-time lane initialisation
    /**
     * Fills the enemy grid with the three units of every lane and parks them
     * all off the board.
     */
    public static void initLanes(StageController[] laneA,
                                 StageController[] laneB,
                                 StageController[] laneC) {
        MainCanvas.enemyRow  = new byte[laneA.length];
        // laneB and laneC are read with the same index, so they must be at least as long as laneA.
        MainCanvas.enemyGrid = new StageController[laneA.length][3]; // each lane has 3 slots

        for (int i = 0; i < MainCanvas.enemyGrid.length; i++) {
            MainCanvas.enemyRow[i]      = 1; // default column = 1
            MainCanvas.enemyGrid[i][0] = laneA[i];
            // Every slot starts off the board, so placeUnit sees every lane as free.
            MainCanvas.enemyGrid[i][0].state.x = OFFSCREEN_X;
            MainCanvas.enemyGrid[i][1] = laneB[i];
            MainCanvas.enemyGrid[i][1].state.x = OFFSCREEN_X;
            MainCanvas.enemyGrid[i][2] = laneC[i];
            MainCanvas.enemyGrid[i][2].state.x = OFFSCREEN_X;
        }
    }
    
    
    
    //  Unit spawn / placement
    
    /**
     * Advances the spawn counter for {@code colIdx}. Once the counter has
     * reached the threshold of {@code preference} nothing is placed and true
     * is returned. Otherwise the unit of column {@code colIdx} is put into the
     * first lane whose three slots are all off the board.
     *
    @param colIdx      column (unit slot) to use in the lane
    @param preference  species index whose threshold is checked
    @return            TRUE if the spawn counter reached its threshold;
                        FALSE otherwise
     */
    public final boolean placeUnit(int colIdx, byte preference) {
        // The counter is advanced before the lane search. Nothing here lowers elapsed, so once the
        // threshold is reached every later call returns true.
        if (tryAdvance(colIdx, preference)) {
            return true; // counter reached the threshold
        }

        for (int row = 0; row < MainCanvas.enemyGrid.length; row++) {
            // A lane is free only when all three slots are off the board; one unit on the board
            // blocks the whole lane.
            if (MainCanvas.enemyGrid[row][0].state.x == OFFSCREEN_X
                    && MainCanvas.enemyGrid[row][1].state.x == OFFSCREEN_X
                    && MainCanvas.enemyGrid[row][2].state.x == OFFSCREEN_X) {

                // Place the unit in this lane on the requested column.
                MainCanvas.enemyRow[row] = (byte) colIdx;
                // colIdx must be 0 to 2 to index the lane. For any column but 1 the unit is parked
                // again below, so the lane stays free while enemyRow keeps colIdx and cooldown is
                // still set.
                MainCanvas.enemyGrid[row][MainCanvas.enemyRow[row]].state.x = 0;

                // Column 1 starts animation 8 (14 when preference is not the
                // selected level); any other column is sent off the board again.
                if (preference == MainCanvas.selectedLevelA) {
                    if (colIdx == 1) MainCanvas.enemyGrid[row][MainCanvas.enemyRow[row]].state.setState(8);
                    else             MainCanvas.enemyGrid[row][MainCanvas.enemyRow[row]].state.x = OFFSCREEN_X;
                } else {
                    if (colIdx == 1) MainCanvas.enemyGrid[row][MainCanvas.enemyRow[row]].state.setState(14);
                    else             MainCanvas.enemyGrid[row][MainCanvas.enemyRow[row]].state.x = OFFSCREEN_X;
                }

                this.cooldown = 20;
                return false;
            }
        }
        // The same false comes back whether a unit was placed or no lane was free.
        return false; // no empty lane available
    }

    // ------------------------------------------------------------------ //
    //  Bulk-lane animation utilities
    // ------------------------------------------------------------------ //

    /**
     * Sets animation 12 (15 when {@code targetAnim} is 12) on the current
     * unit of the last on-board lane that does not already show it.
     *
     * Note: only the current enemyRow column is updated, and only one lane
     * changes per call.
     */
    public static void dropLastPiece(byte targetAnim) {
        // Toggles between the two values: a target of 12 gives 15, and any other target gives 12.
        int switchFlag = 12;
        if (targetAnim == 12) {
            switchFlag = 15;
        }
        // Iterate lanes from the last one; exit after the FIRST lane that needs a change.
        for (int j = MainCanvas.enemyGrid.length - 1; j >= 0; j--) {
            // Only the slot at enemyRow is checked. Units already showing switchFlag are passed
            // over, so repeated calls work down from the last lane, one lane per call.
            if (MainCanvas.enemyGrid[j][MainCanvas.enemyRow[j]].state.x != OFFSCREEN_X
                    && MainCanvas.enemyGrid[j][MainCanvas.enemyRow[j]].state.action != switchFlag) {
                MainCanvas.enemyGrid[j][MainCanvas.enemyRow[j]].state.setState(switchFlag);
                return; // one update per call
            }
        }
    }
    
    //resets a lane 
    public static void resetLane(int lane) {
    	// action is written directly, not through setState, and enemyRow keeps its column.
    	// Parking all three slots makes the lane free for placeUnit.
    	MainCanvas.enemyGrid[lane][0].state.action = 4;
    	MainCanvas.enemyGrid[lane][1].state.action = 4;
    	MainCanvas.enemyGrid[lane][2].state.action = 4;
    	MainCanvas.enemyGrid[lane][0].state.x = OFFSCREEN_X;
    	MainCanvas.enemyGrid[lane][1].state.x = OFFSCREEN_X;
    	MainCanvas.enemyGrid[lane][2].state.x = OFFSCREEN_X;
    }

    /*  Spawn-interval gate
     */
    /**
     * Adds the column's step (7 for column 0, 4 for column 1, 10 for
     * column 2) to the spawn counter, unless
     * {@code MainCanvas.shieldActive} is set.
     *
     * @return TRUE  the counter has reached ANIMAL_STATS[preference][7]
     *         FALSE it is still below that threshold
     */
    private boolean tryAdvance(int colIdx, byte preference) {
        // A colIdx outside 0 to 2 adds nothing.
        int laneSpeed = 0;
        switch (colIdx) {
            case 0:  laneSpeed = 7;  break;
            case 1:  laneSpeed = 4;  break;
            case 2: laneSpeed = 10; break;
        }
        // While the shield is active the counter is frozen, but the threshold is still checked.
        if (!MainCanvas.shieldActive) {
            this.elapsed += laneSpeed;
        }
        // Example: a threshold of 20 on column 1 (step 4) is reached on the fifth call.
        if (this.elapsed >= GameConstants.ANIMAL_STATS[preference][7]) return true;
        return false;
    }

    /**
     * @return number of lanes that contain at least one unit on the board.
     */
    public static int countActiveLanes() {
        int count = 0;
        for (int row = 0; row < MainCanvas.enemyGrid.length; row++) {
            // Any slot on the board counts, not just the one at enemyRow, so the result is at most
            // enemyGrid.length.
            if (MainCanvas.enemyGrid[row][0].state.x != OFFSCREEN_X
                    || MainCanvas.enemyGrid[row][1].state.x != OFFSCREEN_X
                    || MainCanvas.enemyGrid[row][2].state.x != OFFSCREEN_X) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return TRUE if the current unit of any lane is on the board with
     *         action 12.
     */
    public static boolean hasDroppingPiece() {
        for (int row = 0; row < MainCanvas.enemyGrid.length; row++) {
            if (MainCanvas.enemyGrid[row][MainCanvas.enemyRow[row]].state.x != OFFSCREEN_X
                    && MainCanvas.enemyGrid[row][MainCanvas.enemyRow[row]].state.action == 12) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves {@code playerSprite.x} by ANIMAL_STATS[selectedLevelA][1] pixels
     * (1.5x while {@code speedBoost}), keeping GameConstants.EDGE_MARGIN away from
     * either screen edge.
     *
     * @param direction 2 = left, 3 = right
     */
    public final void moveUnit(byte direction) {
        switch (direction) {
            case 2: // left
                // The margin is checked before the step, so x can end up to one step past it.
                // With EDGE_MARGIN 30, x 32 and step 6, x becomes 26.
                if (this.playerSprite.x > GameConstants.EDGE_MARGIN) {
                    // Integer maths: a step of 5 becomes 5*3/2 = 7.
                    if (speedBoost) this.playerSprite.x -= GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][1]*3/2;
                    else        this.playerSprite.x -= GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][1];
                }
                break;
            case 3: // right
                // 240 is the layout width.
                if (this.playerSprite.x < 240 - GameConstants.EDGE_MARGIN) {
                    if (speedBoost) this.playerSprite.x += GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][1]*3/2;
                    else        this.playerSprite.x += GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][1];
                }
                break;
        }
    }

    /**
     * Sets animation 0 when no lane is active, otherwise animation 1.
    */
    public final void updateAnimation() {
        byte animIdx  = 1;
        if (countActiveLanes() == 0) {
            animIdx = 0;
        }
        playerSprite.setState(animIdx);
    }
    
    
 // ------ //
    //  Per-frame input handler — continuous hold
    /**
     * Handles a held direction key: moves the fighter, then runs one step of
     * the turn/animation state that belongs to the key and the current facing.
     *
     * 0    — left, flipped
     * 1    — left, not flipped
     * 2    — right, flipped
     * 3    — right, not flipped
     *
     * @param direction   2 = left, 3 = right
     */
    public final void onDirectionKey(byte direction) {
        // Any other direction neither moves the fighter nor changes state.
        switch (direction) {
            case 2:
                // The move runs on every call, before the animation step and whatever that step
                // does.
                moveUnit((byte) 2);
                if (playerSprite.flipped) {
                    leftWhileFlipped();
                    return;
                }
                leftWhileUnflipped();
                return;
            case 3:
                moveUnit((byte) 3);
                if (playerSprite.flipped) {
                    rightWhileFlipped();
                    return;
                }
                rightWhileUnflipped();
                break;
            default:
                break;
        }
    }

    /** Left key while flipped. */
    private void leftWhileFlipped() {
        // Case changed since last frame — transition into this scenario.
        if (this.turnCase != 0) {
            // The first frame of a new case only records it and maybe reloads the counter. The
            // animation step starts on the next frame.
            this.turnCase = 0;
            // A counter still above ANIMAL_STATS[..][6] is kept.
            if (this.counter <= GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][6]) {
                this.counter = GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][2];
            }
            return;
        }

        // While the key is held, 0, 1 and 2 start animation 3. Animation 3 runs out into 4, and 4
        // runs out into 5. Animation 5 and above restart 3.
        switch (playerSprite.action) {
        case 0:
        case 1:
            playerSprite.flipped = true;
            break;
        
        case 2:
            this.counter--;
            if (this.counter > 0) return;
            playerSprite.flipped = true;
            break;
        case 3:
            this.counter--;
            if (this.counter > 0) return;
            this.counter = GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][4];
            playerSprite.setState(4);
            return;

        case 4:
            this.counter--;
            if (this.counter > 0) return;
            // While speedBoost is set, the counter keeps falling below 0 and animation 4 holds.
            // The first frame after speedBoost clears goes to 5.
            if (speedBoost) return;
            playerSprite.setState(5);
            return;

        default:
            break;
        }

        // Start animation 3 with a fresh counter.
        this.counter = GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][3];
        playerSprite.setState(3);
    }

    /**
     * Left key while not flipped: turns the fighter to flipped once the
     * current animation phase allows it.
     */
    private void leftWhileUnflipped() {
        // Case changed since last frame — transition into this scenario.
        if (this.turnCase != 1) {
            this.turnCase = 1;
            // Unlike cases 0 and 3, entering this case always reloads the counter.
            this.counter = GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][6];
            return;
        }

        // 0 and 1 turn at once, and 2 turns when its counter runs out. 3 turns and starts
        // animation 2, and 4 drops back to 3. 5 and above do nothing.
        switch (playerSprite.action) {
            case 0:
            case 1:
                break;
                
            case 2:
				this.counter--;
                if (this.counter > 0) return; // wait until the counter runs out
                break;
                
            case 3:
                this.counter--;
                if (this.counter > 0) return;
                playerSprite.flipped = true;
                this.counter = GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][2];
                playerSprite.setState(2);
                return;
            case 4:
                this.counter--;
                if (this.counter > 0) return;
                this.counter = GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][5];
                playerSprite.setState(3);
                return;
            default:
                return;
        }
        playerSprite.flipped = true;
    }

    /** Right key while flipped.
        Mirror of leftWhileUnflipped, turning the fighter back to not flipped. */
    private void rightWhileFlipped() {
        // Case changed since last frame — transition into this scenario.
        if (this.turnCase != 2) {
            this.turnCase = 2;
            this.counter = GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][6];
            return;
        }

        switch (playerSprite.action) {
            case 0:
            case 1:
                break;
                
            case 2:
				this.counter--;
                if (this.counter > 0) return; // wait until the counter runs out
                break;
                
            case 3:
                this.counter--;
                if (this.counter > 0) return;
                playerSprite.flipped = false;
                this.counter = GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][2];
                playerSprite.setState(2);
                return;
            case 4:
                this.counter--;
                if (this.counter > 0) return;
                this.counter = GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][5];
                playerSprite.setState(3);
                return;
            default:
                return;
        }
        playerSprite.flipped = false;
    }

    /** Right key while not flipped.
        Mirror of leftWhileFlipped. */
    private void rightWhileUnflipped() {
        // Case changed since last frame — transition into this scenario.
        if (this.turnCase != 3) {
            this.turnCase = 3;
            if (this.counter <= GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][6]) {
                 this.counter = GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][2];
            }
            return;
        }

        switch (playerSprite.action) {
        case 0:
        case 1:
            playerSprite.flipped = false;
            break;
            
        case 2:
			// Unlike case 0, flipped is cleared on every countdown frame, not only when the
			// countdown ends.
			this.counter--;
            playerSprite.flipped = false;
            if (this.counter > 0) return;
            playerSprite.flipped = false;
            break;
            
        case 3:
            this.counter--;
            if (this.counter > 0) return;
            this.counter = GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][4];
            playerSprite.setState(4);
            return;
            
        case 4:
            this.counter--;
            if (this.counter > 0) return;
            if (speedBoost) return;
            playerSprite.setState(5);
            return;
            
        default:
            break;
        }
        
        // Start animation 3 with a fresh counter.
        this.counter = GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][3];
        playerSprite.setState(3);
    }
    
    
    // ------------------------------------------------------------------ //
    //  Main tick — called once per game frame
    // ------------------------------------------------------------------ //
    /**
     * Per-frame update of the playerSprite.
     *
     *   - action 3: when the counter runs out, go to animation 4 if all
     *     three lanes are active, else refresh the animation; the held
     *     direction in {@code heldDirection} keeps moving the playerSprite.
     *   - action 4: when the counter runs out (and not {@code speedBoost}),
     *     go to animation 5; the held direction keeps moving the playerSprite.
     *   - action 0/1: nothing.
     *   - otherwise: turn around if any lane is active or the fighter is at
     *     least 36 pixels inside the margins, then refresh the animation.
     */
	public final void tick() {
        // 0 and 1 are the two animations updateAnimation sets; tick leaves them alone.
        switch (playerSprite.action) {
            case 0:
            case 1:
                return; // nothing to update

            case 3:
                this.counter--;
                if (this.counter <= 0) {
                    // Needs exactly three active lanes. Otherwise the counter is reloaded and
                    // updateAnimation picks 0 or 1.
                    if (countActiveLanes() == 3) {
                        this.counter = GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][4];
                        playerSprite.setState(4);
                    } else {
                        this.counter = GameConstants.ANIMAL_STATS[MainCanvas.selectedLevelA][6];
                        this.updateAnimation();
                    }
                }
                // Keep moving in the held direction
                switch (this.heldDirection) {
                // The movement runs in the same frame as any animation change above.
                case 2:
                    this.moveUnit((byte) 2);
                    return;
                case 3:
                    this.moveUnit((byte) 3);
                    break;
                }
                return;

            case 4:
                this.counter--;
                // The counter is not reloaded here, so it keeps falling while speedBoost holds
                // animation 4.
                if (this.counter <= 0 && !speedBoost) {
                    playerSprite.setState(5);
                }
                // Keep moving in the held direction
                switch (this.heldDirection) {
                    case 2:
                        this.moveUnit((byte) 2);
                        return;
                    case 3:
                        this.moveUnit((byte) 3);
                        return;
                }
                return;

            default:
                // Turns whenever a lane is active. With no lane active, it turns only at least 36
                // px inside the margins, e.g. x 66 to 174 with EDGE_MARGIN 30.
                if (countActiveLanes() != 0 || 
                   (playerSprite.x >= GameConstants.EDGE_MARGIN + 36 && 
                    playerSprite.x <= 240 - GameConstants.EDGE_MARGIN - 36)) {
                    playerSprite.flipped = !playerSprite.flipped;
                }
                // Sets 0 or 1, so the next tick returns early and this branch runs only once.
                this.updateAnimation();
        }
    }
}
