package app.download;

/**
 * Task runner interface
 */
public interface TaskRunner {

    /**
     * Run the specified task
     *
     * @param task task to be run
     * @return the result of the task
     */
    Object run(Task task);

}
