/*
 * Plain JUnit tests of FaceActionDetector, driven frame by frame through onFrame with millisecond
 * timestamps. frame sends one face with chosen yaw, pitch, eye and smile values, and acting brings
 * a detector to state 1 with a chosen first action. The tests cover the stillness needed before
 * actions start, two-step actions, per-action and overall timeouts, extra faces, and action orders
 * fixed by the seed.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class FaceActionDetectorTest {
    /** A centred, upright face with open eyes, a neutral mouth and the given changes. */
    static void frame(FaceActionDetector d, long t, float yaw, float pitch, float eye, float smile) {
        // The second argument is 1 face, and the same eye value is passed twice.
        d.onFrame(t, 1, yaw, pitch, eye, eye, smile, 0.5f, 0.5f, 0.5f);
    }

    /** Holds still from t=0 until the first action (set to action) starts at t=800. */
    static FaceActionDetector acting(int action) {
        // The first argument is the seed that theSeedFixesTheOrderAndEveryOrderHasAHeadAction
        // varies.
        FaceActionDetector d = new FaceActionDetector(1, 0);
        // Overwriting the first slot of actionOrder picks which action the test exercises.
        d.actionOrder[0] = action;
        for (long t = 0; t <= 800; t += 100) frame(d, t, 0, 0, 0.9f, 0.5f);
        return d;
    }

    @Test
    public void actionsStartOnlyAfterTheFaceHoldsStillFor700ms() {
        FaceActionDetector d = new FaceActionDetector(1, 0);
        // Frames at 0 to 600 ms cover only 600 ms of stillness, so the state stays 0.
        for (long t = 0; t < 700; t += 100) frame(d, t, 0, 0, 0.9f, 0.2f);
        assertEquals(0, d.state);
        // A yaw of 30 breaks stillness. The 650 ms from 650 to 1300 falls short, and the 700 ms
        // from 1300 to 2000 reaches state 1.
        frame(d, 650, 30, 0, 0.9f, 0.2f);
        frame(d, 1300, 0, 0, 0.9f, 0.2f);
        assertEquals(0, d.state);
        frame(d, 2000, 0, 0, 0.9f, 0.2f);
        assertEquals(1, d.state);
    }

    @Test
    public void eachActionNeedsBothSteps() {
        // Rows are actions 0 to 3: eyes closed then open, yaw 25 then 5, pitch 15 then 2, and a
        // neutral frame then a smile of 0.9.
        float[][] steps = { // yaw, pitch, eye, smile of the first step, then of the second
            {0, 0, 0.1f, 0.2f, 0, 0, 0.9f, 0.2f},
            {25, 0, 0.9f, 0.2f, 5, 0, 0.9f, 0.2f},
            {0, 15, 0.9f, 0.2f, 0, 2, 0.9f, 0.2f},
            {0, 0, 0.9f, 0.2f, 0, 0, 0.9f, 0.9f},
        };
        for (int action = 0; action < 4; action++) {
            float[] s = steps[action];
            FaceActionDetector d = acting(action);
            // Showing the second step alone does not count; only the first step followed by the
            // second moves actionIndex to 1.
            frame(d, 900, s[4], s[5], s[6], s[7]);
            assertEquals(0, d.actionIndex);
            frame(d, 1000, s[0], s[1], s[2], s[3]);
            assertEquals(0, d.actionIndex);
            frame(d, 1100, s[4], s[5], s[6], s[7]);
            assertEquals("action " + action, 1, d.actionIndex);
            assertEquals("好", d.message);
        }
    }

    @Test
    public void actionAndOverallTimeoutsFail() {
        FaceActionDetector d = acting(0);
        // The action started at 800, so 9800 is still allowed and 9801 fails in state 3 with that
        // action's message.
        frame(d, 9800, 0, 0, 0.9f, 0.2f);
        assertEquals(1, d.state);
        frame(d, 9801, 0, 0, 0.9f, 0.2f);
        assertEquals(3, d.state);
        assertEquals("没有看到「眨一下眼」这个动作", d.message);

        d = new FaceActionDetector(1, 0);
        frame(d, 100, 0, 0, 0.9f, 0.2f);
        // With a face seen, a frame at 40 001 ms ends with the overall timeout message.
        d.onFrame(40_001, 1, 0, 0, 1, 1, 0, 0.5f, 0.5f, 0.5f);
        assertEquals("超时了，动作没有做完", d.message);
        d = new FaceActionDetector(1, 0);
        // With a face count of 0 throughout, the same time gives the no-face message and finishes
        // the detector.
        d.onFrame(40_001, 0, 0, 0, -1, -1, -1, 0, 0, 0);
        assertEquals("一直没有看到人脸", d.message);
        assertTrue(d.isFinished());
    }

    @Test
    public void twoFacesAreRefusedAndStopTheActionAfter1500ms() {
        FaceActionDetector d = acting(0);
        // Two faces bring the one-person message; 1500 ms of them keeps state 1, and one more
        // millisecond drops back to state 0.
        d.onFrame(900, 2, 0, 0, 1, 1, 0, 0.5f, 0.5f, 0.5f);
        assertEquals("画面里只能有一个人", d.message);
        d.onFrame(2400, 2, 0, 0, 1, 1, 0, 0.5f, 0.5f, 0.5f);
        assertEquals(1, d.state);
        d.onFrame(2401, 2, 0, 0, 1, 1, 0, 0.5f, 0.5f, 0.5f);
        assertEquals(0, d.state);
    }

    @Test
    public void theSeedFixesTheOrderAndEveryOrderHasAHeadAction() {
        // For 200 seeds, the same seed gives the same order, and every order contains action 1 or
        // 2.
        for (long seed = 0; seed < 200; seed++) {
            int[] order = new FaceActionDetector(seed, 0).actionOrder;
            assertArrayEquals(order, new FaceActionDetector(seed, 0).actionOrder);
            boolean head = false;
            for (int a : order) head |= a == 1 || a == 2;
            assertTrue(head);
        }
    }
}
