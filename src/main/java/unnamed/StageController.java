package unnamed;

public final class StageController {
    public byte dy;
    public Fighter state = null; 
    public static byte laneCount = 6;
    public static byte slotCount = 3;
    public byte dx;

	public StageController(Fighter state) {
        this.state = state;
    }
    
    // Thresholds are cumulative shares (18%, +22%, +28%) of the given value
    public final void updateStage(int value) {
        // Each share is truncated separately, so value 250 gives stops 45, 100 and 170. The phase
        // advances only when the sprite's y is strictly greater than its stop.
        final int firstStop = 18 * value / 100;
        final int secondStop = firstStop + 22 * value / 100;
        final int thirdStop  = secondStop + 28 * value / 100;
        // The phase moves at most one step per call, and phase 3 or any other value is left
        // unchanged.
        switch (state.action) {
            case 0:
                if (state.y > firstStop) {
                    state.setState(1);
                }
                break;
            case 1:
                if (state.y > secondStop) {
                    state.setState(2);
                }
                break;
            case 2:
                if (state.y > thirdStop) {
                    state.setState(3);
                }
                break;
        }
    }
    
    public final void tick() {
        switch (state.action) {
            case 0:
                state.advance();
                break;
            case 1:
                if (state.isFinished()) {
                    state.setState(0);
                }
                break;
            // Phases 2 and 3 advance first, then test this controller's vertical speed dy rather than
            // the sprite's y.
            case 2:
                state.advance();
                if (dy > 0) {
                    state.setState(1);
                }
                break;
            case 3:
                state.advance();
                if (dy > -12) {
                    state.setState(2);
                }
                break;
        }
    }

    public final void reset() {
    	state.x = -1;
        state.setState(1);
    }
	
}
