/*
 * Passes "0", "Code" and "Message" to DoorDefaultConvert and deserializes bodies with a
 * null-serializing Gson into the caller-given reflective Type.
 */
package see.rfd.door.models

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.lang.reflect.Type

class RfidConvert : DoorDefaultConvert("0", "Code", "Message") {
    val gson: Gson = GsonBuilder().serializeNulls().create()
    override fun <S> parseBody(s: String, succeed: Type): S? {
        return gson.fromJson<S>(s, succeed)
    }
}
