/*
 * Holds account, old password, new password and confirmation; nothing here checks that they match.
 */
package see.rfd.door.models

data class Password(
    val account: String,
    val oldPassword: String,
    val password: String,
    val passwordConfirm: String
)
