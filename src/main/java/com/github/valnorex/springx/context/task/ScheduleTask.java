package com.github.valnorex.springx.context.task;

import com.github.valnorex.springx.utils.DurationStyle;

public class ScheduleTask implements Runnable{
    private final Long period;
    private final Runnable task;
    private Long round;
    public ScheduleTask(Long period, Runnable task) {
        this.period = period;
        this.task = task;
        resetRound();
    }
    public ScheduleTask(String period, Runnable task) {
        // The text is parsed by DurationStyle and kept as milliseconds.
        this(DurationStyle.detectAndParse(period).toMillis(), task);
    }
    private boolean canRun(){
        // Runs when the countdown reaches 1, so a task fires once every round ticks of the
        // manager.
        return round <= 1;
    }
    private void resetRound(){
        // Ticks between runs: at or below ONE_PERIOD it runs every tick; otherwise
        // period/ONE_PERIOD, truncated. For example, 2500 with ONE_PERIOD 1000 gives 2, so it runs
        // every 2000.
        round = this.period<=ScheduleTaskManager.ONE_PERIOD?1:this.period/ScheduleTaskManager.ONE_PERIOD;
    }

    /**
     * Runs the given runnable and restarts the countdown when due; otherwise only counts down by
     * one tick.
     */
    void handleTask(Runnable runnable){
        if(canRun()){
            resetRound();
            runnable.run();
        }else{
            this.round--;
        }
    }

    /**
     * When an object implementing interface <code>Runnable</code> is used
     * to create a thread, starting the thread causes the object's
     * <code>run</code> method to be called in that separately executing
     * thread.
     * <p>
     * The general contract of the method <code>run</code> is that it may
     * take any action whatsoever.
     *
     * @see Thread#run()
     */
    @Override
    public void run() {
        task.run();
    }

    public String getTaskName() {
        return task.getClass().getName();
    }
}
