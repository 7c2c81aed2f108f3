package com.dormeren.smartms.lib.vcard.syncml.pim.vcard

import com.taltarel.android.syncml.pim.vcard.VCardException
import vcardbuilder.VDataBuilder
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.Locale

/**
 * Reads vCard 2.1 and 3.0 text into a [VDataBuilder]: folded lines are joined (a line starting
 * with a space or tab, a line without ':' inside a BASE64 value, or a QUOTED-PRINTABLE soft break),
 * QUOTED-PRINTABLE values are decoded with their CHARSET (UTF-8 by default), BASE64 values are kept
 * as base64 text.
 */
class VCardParser {

    @Throws(VCardException::class)
    fun parse(text: String, builder: VDataBuilder) {
        val lines = unfold(text)
        var node: VDataBuilder.VNode? = null
        for (line in lines) {
            if (line.isBlank()) continue
            val colon = line.indexOf(':')
            if (colon < 0) throw VCardException("Invalid vCard line: \"$line\"")
            val head = line.substring(0, colon).trim()
            val value = line.substring(colon + 1)
            val parts = head.split(';')
            // A group prefix ("item1.TEL") is dropped.
            val name = parts[0].substringAfterLast('.').uppercase(Locale.ROOT)
            when {
                name == "BEGIN" && value.trim().equals("VCARD", ignoreCase = true) -> {
                    if (node != null) throw VCardException("BEGIN:VCARD inside an open vCard")
                    node = VDataBuilder.VNode("VCARD")
                }
                name == "END" && value.trim().equals("VCARD", ignoreCase = true) -> {
                    builder.vNodeList.add(node ?: throw VCardException("END:VCARD without BEGIN:VCARD"))
                    node = null
                }
                else -> {
                    val card = node ?: throw VCardException("Expected String \"BEGIN:VCARD\" did not come (Instead, \"$line\" came)")
                    val params = HashMap<String, String>()
                    for (param in parts.drop(1)) {
                        val eq = param.indexOf('=')
                        if (eq < 0) {
                            params["TYPE"] = params["TYPE"]?.let { "$it,$param" } ?: param
                        } else {
                            params[param.substring(0, eq).trim().uppercase(Locale.ROOT)] = param.substring(eq + 1).trim()
                        }
                    }
                    card.propList.add(VDataBuilder.PropertyNode(name, decode(value, params), params))
                }
            }
        }
        if (node != null) throw VCardException("END:VCARD did not come")
    }

    /** Joins folded and continued lines into one line per property. */
    private fun unfold(text: String): List<String> {
        val result = ArrayList<String>()
        var inBase64 = false
        var softBreak = false
        for (raw in text.replace("\r\n", "\n").replace('\r', '\n').split('\n')) {
            val last = result.size - 1
            when {
                softBreak && last >= 0 -> result[last] = result[last].dropLast(1) + raw
                last >= 0 && (raw.startsWith(" ") || raw.startsWith("\t")) -> result[last] = result[last] + raw.substring(1)
                last >= 0 && inBase64 && raw.isNotBlank() && raw.indexOf(':') < 0 -> result[last] = result[last] + raw.trim()
                else -> {
                    result.add(raw)
                    val head = raw.substringBefore(':', "").uppercase(Locale.ROOT)
                    inBase64 = head.contains("BASE64") || head.contains("ENCODING=B")
                }
            }
            val current = result[result.size - 1]
            softBreak = current.substringBefore(':', "").uppercase(Locale.ROOT).contains("QUOTED-PRINTABLE") && current.endsWith("=")
        }
        return result
    }

    private fun decode(value: String, params: Map<String, String>): String {
        if (!params["ENCODING"].equals("QUOTED-PRINTABLE", ignoreCase = true)) return value
        val charset = params["CHARSET"]?.let { runCatching { Charset.forName(it) }.getOrNull() } ?: Charsets.UTF_8
        val out = ByteArrayOutputStream()
        var i = 0
        while (i < value.length) {
            val c = value[i]
            if (c == '=' && i + 3 <= value.length) {
                val byte = value.substring(i + 1, i + 3).toIntOrNull(16)
                if (byte != null) {
                    out.write(byte)
                    i += 3
                    continue
                }
            }
            out.write(c.toString().toByteArray(charset))
            i++
        }
        return String(out.toByteArray(), charset)
    }
}
