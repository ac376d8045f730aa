/*
 * Decodes successful bodies with Gson, reading status from "code" and errors from "message".
 */
package see.rfd.door.models

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.lang.reflect.Type

class GsonConvert(): DoorDefaultConvert("0","code","message") {

    val gson: Gson = GsonBuilder().serializeNulls().create()

    override fun <S : Any?> parseBody(s: String, succeed: Type): S? {
        // Returned as S without a runtime type check.
        return gson.fromJson(s, succeed)
    }

}
