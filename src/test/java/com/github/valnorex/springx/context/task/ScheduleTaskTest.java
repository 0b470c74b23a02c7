/*
 * Drives ScheduleTask by hand, calling handleTask once per simulated manager tick and recording on
 * which ticks the work runs. It also checks the duration formats that DurationStyle accepts.
 */
package com.github.valnorex.springx.context.task;

import com.github.valnorex.springx.utils.DurationStyle;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ScheduleTaskTest {

    private static List<Integer> runsInTicks(String period, int ticks) {
        List<Integer> runs = new ArrayList<>();
        ScheduleTask task = new ScheduleTask(period, () -> { });
        for (int tick = 1; tick <= ticks; tick++) {
            int current = tick;
            // current copies the loop counter so that the lambda captures an effectively final
            // value.
            task.handleTask(() -> runs.add(current));
        }
        return runs;
    }

    @Test
    void aTaskRunsOnceEveryPeriodOfManagerTicks() {
        // A 3s period runs on every third tick, so 7 ticks give runs at 3 and 6. A period below a
        // second runs on every tick. A bare 2500 is milliseconds and runs on every second tick, so
        // partial ticks are dropped.
        assertEquals(List.of(3, 6), runsInTicks("3s", 7));
        assertEquals(List.of(1, 2, 3), runsInTicks("500ms", 3));
        assertEquals(List.of(2, 4), runsInTicks("2500", 5));
    }

    @Test
    void periodsParse() {
        assertEquals(Duration.ofMillis(500), DurationStyle.detectAndParse("500ms"));
        assertEquals(Duration.ofSeconds(3), DurationStyle.detectAndParse("3s"));
        assertEquals(Duration.ofMinutes(2), DurationStyle.detectAndParse("2m"));
        assertEquals(Duration.ofHours(1), DurationStyle.detectAndParse("1h"));
        assertEquals(Duration.ofDays(1), DurationStyle.detectAndParse("1d"));
        assertEquals(Duration.ofSeconds(3), DurationStyle.detectAndParse("PT3S"));
        assertEquals(Duration.ofMillis(1500), DurationStyle.detectAndParse("1500"));
        // An unknown unit suffix is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> DurationStyle.detectAndParse("3x"));
    }
}
