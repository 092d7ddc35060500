package unnamed;

public final class StageController {
    public byte score;
    public Fighter state = null; 
    public static byte startA = 6;
    public static byte startB = 3;
    public byte stageA;

	public StageController(Fighter state) {
        this.state = state;
    }
    
    // Thresholds are cumulative shares (18%, +22%, +28%) of the given value
    public final void updateStage(int value) {
        // Each share is truncated separately, so value 250 gives stops 45, 100 and 170. The phase
        // advances only when the score is strictly greater than its stop.
        final int diamondaStop = 18 * value / 100;
        final int diamondbStop = diamondaStop + 22 * value / 100;
        final int diamondzStop  = diamondbStop + 28 * value / 100;
        // The phase moves at most one step per call, and phase 3 or any other value is left
        // unchanged.
        switch (state.phase) {
            case 0:
                if (state.score > diamondaStop) {
                    state.setPhase(1);
                }
                break;
            case 1:
                if (state.score > diamondbStop) {
                    state.setPhase(2);
                }
                break;
            case 2:
                if (state.score > diamondzStop) {
                    state.setPhase(3);
                }
                break;
        }
    }
    
    public final void tick() {
        switch (state.phase) {
            case 0:
                state.countDown();
                break;
            case 1:
                if (state.isFinished()) {
                    state.setPhase(0);
                }
                break;
            // Phases 2 and 3 count down first, then test this controller's own score rather than
            // the fighter's.
            case 2:
                state.countDown();
                if (score > 0) {
                    state.setPhase(1);
                }
                break;
            case 3:
                state.countDown();
                if (score > -12) {
                    state.setPhase(2);
                }
                break;
        }
    }

    public final void restart() {
    	state.lastInput = -1;
        state.setPhase(1);
    }
	
}
