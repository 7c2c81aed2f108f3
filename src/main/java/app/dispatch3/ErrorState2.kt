/*
 * Holds an error code and an optional message as a Step, printed in the form Error(errorCode=…,
 * message=…).
 */
package app.dispatch3

data class ErrorState2(val errorCode: Int, val message: String?): Step {
    override fun toString(): String = "Error(errorCode=$errorCode, message=$message)"
}
