/*
 * Immutable holder for a single account string, with value equality.
 */
package see.rfd.door.models

data class Account(
    val account: String
)
