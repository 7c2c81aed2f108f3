package app.download;

import java.io.IOException;

/**
 * Task interface
 */
public interface Task {


    /**
     * Execute the action and return result
     *
     * @return result of the execution
     */
    Object execute() throws IOException;
}
