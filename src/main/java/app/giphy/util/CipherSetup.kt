package app.giphy.util

import javax.crypto.Cipher

/**
 * An AES-CTR decryption cipher positioned at the block holding the wanted start position, and the
 * offset of that position inside the block (0..15): the reader skips [length] decrypted bytes
 * before the wanted data (see ContactsUpdater.createCtrCipher).
 */
class CipherSetup(val length: Int, val cipher: Cipher)
