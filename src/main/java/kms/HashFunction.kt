/*
 * Wraps KmsRepository.sha256Hex as a function value from string to hex string.
 */
package kms

class HashFunction : (String) -> String {
    override fun invoke(iMessage: String): String {
        return KmsRepository.sha256Hex(iMessage)
    }
}
