/*
 * Three-way outcome marker: Success, Error, or Other for anything else.
 */
package see.rfd.door.models

enum class QueryState{
    Success,Error,Other
}
