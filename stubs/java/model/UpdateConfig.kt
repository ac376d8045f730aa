// Stand-in for UpdateAppUtils' UpdateConfig: the update's settings. Only downloading is offered here
// (nothing installs the file), so isDownloadOnly is carried for the call form.
package model

data class UpdateConfig(val isDownloadOnly: Boolean = false)
